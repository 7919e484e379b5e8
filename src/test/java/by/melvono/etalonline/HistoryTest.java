/*
 * Tests the history screen: its empty-state text, rows grouped under date rows that fold and
 * unfold, and trimming to a smaller maximum size that survives a restart. database() opens the
 * app's etalon_db through Room with main-thread queries allowed, so a test can seed or count rows.
 * Each test closes it before the app relies on its own connection. openAct opens the first hit of
 * a search and waits until the download ends, so that the history entry exists.
 */
package by.melvono.etalonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import by.melvono.etalonline.Database.DocInHistory;
import by.melvono.etalonline.Database.EtalonDatabase;

public class HistoryTest extends AppTestBase {

    private EtalonDatabase database() {
        // Uses the same database name as the app, so seeded rows appear in its history.
        return Room.databaseBuilder(RuntimeEnvironment.getApplication(), EtalonDatabase.class, "etalon_db")
                .allowMainThreadQueries().build();
    }

    private RecyclerView openHistory() {
        shadowOf(activity).clickMenuItem(R.id.main_menu_history);
        idle();
        RecyclerView list = activity.findViewById(R.id.fh_listhistory);
        // Laying the list out creates the view holders read by the assertions.
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    private void openAct(String query) {
        search(query);
        waitForDestination(R.id.searchResultsFragment);
        row(R.id.fsr_list, 0).performClick();
        // Waiting for the download to end lets the visit reach the history before the next step.
        waitFor(() -> destination() == R.id.contentDocumentFragment && !viewModel.documentTextIsDownloading.getValue());
    }

    @Test
    public void emptyHistoryShowsItsText() {
        launch();
        openHistory();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fh_text_no_items).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fh_listhistory).getVisibility());
    }

    @Test
    public void rowsAreGroupedByDateThatFoldAndOpen() {
        EtalonDatabase db = database();
        // Seeds one visit with a fixed earlier saved date, so the list gets a second date group.
        db.DocInHistoryDao().insertDoc(new DocInHistory("P32100287", null, "О мерах по развитию электронных услуг",
                "01.12.2026", DocInHistory.HistoryStatus.Active, "Указ"));
        db.close();
        launch();
        openAct("Трудовой кодекс");
        RecyclerView list = openHistory();
        // Four rows: today's date row, today's act, the seeded date row and the seeded act.
        assertEquals(4, list.getAdapter().getItemCount());
        // The date row shows the same text as the newest entry's saved date.
        String today = viewModel.docsInHistory.getValue().get(0).getDateSaved();
        assertEquals(today, texts(row(R.id.fh_listhistory, 0)).get(0));
        assertEquals("01.12.2026", texts(row(R.id.fh_listhistory, 2)).get(0));
        // Rows start folded; a date row unfolds its own rows only, and folds them again.
        assertEquals(View.GONE, row(R.id.fh_listhistory, 3).findViewById(R.id.fh_itemlayout_layout).getVisibility());
        // Tapping the seeded date row unfolds only row 3. Today's act in row 1 stays folded.
        row(R.id.fh_listhistory, 2).performClick();
        assertEquals(View.VISIBLE, row(R.id.fh_listhistory, 3).findViewById(R.id.fh_itemlayout_layout).getVisibility());
        assertEquals(View.GONE, row(R.id.fh_listhistory, 1).findViewById(R.id.fh_itemlayout_layout).getVisibility());
        assertTrue(texts(row(R.id.fh_listhistory, 3)).contains("О мерах по развитию электронных услуг"));

        // A document row opens its act again from the server.
        row(R.id.fh_listhistory, 3).performClick();
        waitFor(() -> destination() == R.id.contentDocumentFragment
                && "P32100287".equals(viewModel.docToShowLive.getValue().getRegNum()));
        // The saved-documents screen left behind no longer watches its list.
        assertFalse(viewModel.docsInFavorites.hasObservers());
        // Back on the history, the act just opened is listed.
        activity.onBackPressed();
        waitForDestination(R.id.historyFragment);
        // Reopening the seeded act adds a new entry under today, giving two date rows and three
        // acts.
        assertEquals(5, activity.<RecyclerView>findViewById(R.id.fh_listhistory).getAdapter().getItemCount());
    }

    @Test
    public void smallerHistorySizeDropsOldestRowsAndIsKept() {
        launch();
        openAct("Трудовой кодекс");
        openAct("земле");
        assertEquals(2, viewModel.docsInHistory.getValue().size());
        shadowOf(activity).clickMenuItem(R.id.main_menu_settings);
        idle();
        ((EditText) activity.findViewById(R.id.fset_max_history_size)).setText("1");
        click(R.id.fset_btn_save);
        assertEquals(1, viewModel.docsInHistory.getValue().size());
        assertEquals("HK0800425", viewModel.docsInHistory.getValue().get(0).getRegNumber());

        restart();
        // After a restart the trimmed history is read back. waitFor allows for the asynchronous
        // load.
        waitFor(() -> viewModel.docsInHistory.getValue().size() == 1);
        assertEquals("HK0800425", viewModel.docsInHistory.getValue().get(0).getRegNumber());
        openAct("Трудовой кодекс");
        assertEquals(1, viewModel.docsInHistory.getValue().size());
        EtalonDatabase db = database();
        // The database write happens in the background, so its row count is polled until it
        // settles at 1.
        waitFor(() -> db.DocInHistoryDao().getRecordsNumber() == 1);
        db.close();
    }
}
