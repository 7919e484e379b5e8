/*
 * Covers saving acts for offline reading, deleting saved acts by swipe and by multi-selection, and
 * refusing to save an older edition. Saves are checked by reading the app's etalon_db SQLite file
 * directly, through the tableofcontent and favorite_documents tables, and by looking for the act's
 * html file in the files folder. list() gives a RecyclerView a fixed size and layout, so its view
 * holders exist and have real coordinates for the touch events used in the swipe. count opens a
 * read-only connection for each query.
 */
package by.melvono.etalonline;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.StandInServer;

public class FavoritesTest extends AppTestBase {

    /**
     * Static and parameterised by activity so it does not depend on the current test's fields.
     * Measure and layout at 320 by 2000 pixels place the rows before they are read or touched.
     */
    static RecyclerView list(MainActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(2000, EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    /** On the results screen: opens hit `position`, saves it, comes back. */
    private String save(int position) {
        // save opens result `position`, saves it and waits for the work to finish. It returns the
        // saved regRev.
        row(R.id.fsr_list, position).performClick();
        waitForDestination(R.id.contentDocumentFragment);
        click(R.id.fcd_to_saveddoc);
        String regRev = viewModel.docToShowLive.getValue().getRegRev();
        // Saving finishes in the background. The test waits until one contents row and one
        // favorite row with non-null textNU exist for that regRev before going back.
        waitFor(() -> count(activity, "SELECT * FROM tableofcontent WHERE regRev = ?", regRev) == 1
                && count(activity, "SELECT * FROM favorite_documents WHERE regRev = ? AND textNU IS NOT NULL", regRev) == 1);
        activity.onBackPressed();
        waitForDestination(R.id.searchResultsFragment);
        return regRev;
    }

    static int count(MainActivity activity, String sql, String... args) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("etalon_db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, args)) {
            // Returns the number of rows the query matched. try-with-resources closes both the
            // cursor and the database.
            return c.getCount();
        }
    }

    private File file(String regRev) {
        // A saved act's text is stored as its regRev plus ".html" in the app's files folder.
        return new File(activity.getFilesDir(), regRev + ".html");
    }

    private void showSaved() {
        shadowOf(activity).clickMenuItem(R.id.main_menu_favorite);
        waitForDestination(R.id.favoritesFragment);
    }

    private boolean gone(String regRev) {
        // An act counts as gone only when its file is missing and both tables hold zero rows for
        // it.
        return !file(regRev).exists() && count(activity, "SELECT * FROM favorite_documents WHERE regRev = ?", regRev)
                + count(activity, "SELECT * FROM tableofcontent WHERE regRev = ?", regRev) == 0;
    }

    private void touch(RecyclerView list, int action, float x, float y) {
        // Each event uses down time 0 and no meta state. It is sent to the list, so the list's
        // touch handling sees it.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void savedActsOpenOfflineWithTheirContents() throws Exception {
        launch();
        search("кодекс");
        waitForDestination(R.id.searchResultsFragment);
        String first = save(0);
        assertEquals(activity.getString(R.string.fcd_toast_docsaved), ShadowToast.getTextOfLatestToast());
        search("электронные услуги");
        // Waits for all five hits to be laid out before saving the one at position 3.
        waitFor(() -> list(activity, R.id.fsr_list).getAdapter().getItemCount() == 5);
        String second = save(3);

        // With the server stopped, both acts must open from the device alone.
        server.stop();
        try {
            // The most recently saved act appears first in the saved list.
            String[] rows = {second, first};
            for (int i = 0; i < 2; i++) {
                showSaved();
                row(R.id.ff_listfavorites, i).performClick();
                String regRev = rows[i];
                waitFor(() -> destination() == R.id.contentDocumentFragment && regRev.equals(viewModel.docToShowLive.getValue().getRegRev()));
                // The text comes from the local file, not from the network.
                assertEquals("file://" + file(regRev).getAbsolutePath(), shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
                click(R.id.fcd_show_content);
                assertTrue(((ListView) activity.findViewById(R.id.fcd_list)).getAdapter().getCount() > 2);
                activity.onBackPressed();
                activity.onBackPressed();
            }
        } finally {
            // Starts a new server on a free port and stores it in the static field, so the class
            // teardown and later tests still have one.
            server = StandInServer.start(0);
        }
    }

    @Test
    public void deletedBySwipeAndBySelectionTheRestSurvivesRestart() {
        launch();
        search("кодекс");
        waitForDestination(R.id.searchResultsFragment);
        // Saves the first three "кодекс" hits, in that order.
        String[] saved = {save(0), save(1), save(2)};
        showSaved();

        // Swipe row 0 (the last saved) open past its button, let go, tap the button (SwipeController).
        RecyclerView list = list(activity, R.id.ff_listfavorites);
        // Drawing the list after each move lets its drawing code follow the swipe, as it would on
        // screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 2000, Bitmap.Config.ARGB_8888));
        View first = row(R.id.ff_listfavorites, 0);
        float y = first.getTop() + first.getHeight() / 2f, right = first.getRight();
        touch(list, ACTION_DOWN, right - 10, y);
        // Eleven moves step left by 20 pixels, from 30 to 230 pixels in from the right edge.
        for (float x = right - 30; x > right - 250; x -= 20) {
            touch(list, ACTION_MOVE, x, y);
            list.draw(canvas);
        }
        touch(list, ACTION_UP, right - 250, y);
        // Advances the main looper by one second so the release finishes settling before the list
        // is drawn again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(canvas);
        // A tap 20 pixels from the right edge hits the button revealed by the swipe.
        touch(list, ACTION_DOWN, right - 20, y);
        touch(list, ACTION_UP, right - 20, y);
        idle();
        // Row 0 was the last saved act, saved[2]. Two rows remain.
        waitFor(() -> gone(saved[2]));
        assertEquals(2, list.getAdapter().getItemCount());

        // Long press starts the selection: none chosen deletes nothing; all but row 0 deletes row 1.
        row(R.id.ff_listfavorites, 0).performLongClick();
        click(R.id.ff_bottom_selectall);
        click(R.id.ff_bottom_deselectall);
        click(R.id.ff_bottom_delete);
        assertEquals(2, list.getAdapter().getItemCount());
        row(R.id.ff_listfavorites, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ff_bottom_layout).getVisibility());
        click(R.id.ff_bottom_selectall);
        // Unchecking row 0, saved[1], leaves only row 1, saved[0], chosen for deletion.
        row(R.id.ff_listfavorites, 0).findViewById(R.id.ff_itemlayout_checkbox).performClick();
        click(R.id.ff_bottom_delete);
        waitFor(() -> gone(saved[0]));
        // The bottom bar hides once the selected rows are deleted.
        assertEquals(View.GONE, activity.findViewById(R.id.ff_bottom_layout).getVisibility());
        assertTrue(file(saved[1]).exists());

        // After a restart with a new activity and view model, only saved[1] is still listed, read
        // back from storage.
        restart();
        assertEquals(1, list(activity, R.id.ff_listfavorites).getAdapter().getItemCount());
        assertEquals(saved[1], viewModel.docsInFavorites.getValue().get(0).getRegRev());
    }

    @Test
    public void anOlderEditionIsNotSaved() {
        StandInServer.setPaid("test", true);
        launch();
        viewModel.tryLogin("test", "test", false);
        // stateLogin 1 marks the paid account as signed in, which the editions list requires.
        waitFor(() -> viewModel.stateLogin == 1);
        search("электронные услуги");
        waitForDestination(R.id.searchResultsFragment);
        row(R.id.fsr_list, 3).performClick();
        waitForDestination(R.id.contentDocumentFragment);
        click(R.id.fcd_show_more);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.fcd_menu_revisions));
        ListView editions = activity.findViewById(R.id.fcd_list);
        waitFor(() -> editions.getAdapter() != null && editions.getAdapter().getCount() == 5);
        // A null view is enough here: the click picks the edition at position 3.
        editions.performItemClick(null, 3, 3);
        waitFor(() -> viewModel.docToShowLive.getValue().getRegRev().startsWith("H12100105_"));
        click(R.id.fcd_to_saveddoc);
        // Saving an older edition is refused with a toast. No file, no favorite in the view model
        // and no database row is left behind.
        assertEquals(activity.getString(R.string.fcd_only_actual_edition), ShadowToast.getTextOfLatestToast());
        assertFalse(file(viewModel.docToShowLive.getValue().getRegRev()).exists());
        assertEquals(0, viewModel.docsInFavorites.getValue().size());
        assertEquals(0, count(activity, "SELECT * FROM favorite_documents"));
    }
}
