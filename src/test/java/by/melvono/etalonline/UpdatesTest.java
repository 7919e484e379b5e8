package by.melvono.etalonline;

import static by.melvono.etalonline.Database.DocInFavorites.FavoritesStatus.Active;
import static by.melvono.etalonline.Database.DocInFavorites.FavoritesStatus.NeedForUpdate;
import static by.melvono.etalonline.Database.DocInFavorites.FavoritesStatus.NonActive;
import static by.melvono.etalonline.FavoritesTest.count;
import static by.melvono.etalonline.FavoritesTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;


import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import by.melvono.etalonline.Database.DocInFavorites;
import by.melvono.etalonline.Database.DocInHistory;
import stubs.StandInServer;

public class UpdatesTest extends AppTestBase {
    /**
     * Text put into an act's current edition; finding it in a saved file shows the file came from
     * the updated text.
     */
    private static final String MARK = "Изменённый абзац";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File data;

    /** Each test edits its own copy of the stand-in's data. */
    @Before
    public void ownData() throws Exception {
        data = temp.newFolder("data");
        Path from = new File("stubs/data").toPath();
        // Files.walk lists a folder before its contents, so Files.copy creates each subfolder,
        // such as acts, before the files inside it. The root itself is skipped because the target
        // folder already exists.
        for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
            if (!p.equals(from)) Files.copy(p, data.toPath().resolve(from.relativize(p).toString()));
        }
        server.stop();
        server = StandInServer.start(0, data);
    }

    /** Replaces the last `from` in the act's file: the current edition's text comes last. */
    private void edit(String regNumber, String from, String to) throws Exception {
        Path file = new File(data, "acts/" + regNumber + ".xml").toPath();
        String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // When from does not occur, at is -1 and substring throws, so a wrong search text fails
        // the test at once.
        int at = xml.lastIndexOf(from);
        Files.write(file, (xml.substring(0, at) + to + xml.substring(at + from.length())).getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the first n codes from the codes list and saves each with the save button. */
    private void saveCodes(int n) {
        shadowOf(activity).clickMenuItem(R.id.main_menu_kodeks);
        for (int i = 0; i < n; i++) {
            waitForDestination(R.id.kodeksListFragment);
            list(activity, R.id.fkl_list).findViewHolderForAdapterPosition(i).itemView.performClick();
            // Position i of the list is taken to hold the i-th entry of R.array.kodeks_regnumbers;
            // the wait below checks that against the shown document.
            String code = activity.getResources().getStringArray(R.array.kodeks_regnumbers)[i];
            waitFor(() -> destination() == R.id.contentDocumentFragment && !viewModel.documentTextIsDownloading.getValue()
                    && code.equals(viewModel.docToShowLive.getValue().getRegNum()));
            click(R.id.fcd_to_saveddoc);
            // The lambda below needs an effectively final value, so the changing loop variable i
            // is copied.
            int saved = i + 1;
            // Each save must bring the number of rows with a textNU to i + 1 before Back is
            // pressed, so two saves never overlap.
            waitFor(() -> count(activity, "SELECT * FROM favorite_documents WHERE textNU IS NOT NULL") == saved);
            activity.onBackPressed();
        }
        shadowOf(activity).clickMenuItem(R.id.main_menu_favorite);
        waitForDestination(R.id.favoritesFragment);
    }

    private int at(String regNumber) {
        List<DocInFavorites> docs = viewModel.docsInFavorites.getValue();
        // Gives -1 for an act not among the favorites; status() then throws on get(-1), and row()
        // gets a null holder.
        for (int i = 0; i < docs.size(); i++) if (docs.get(i).getRegNumber().equals(regNumber)) return i;
        return -1;
    }

    private Object status(String regNumber) {
        return viewModel.docsInFavorites.getValue().get(at(regNumber)).getStatus();
    }

    private View row(String regNumber) {
        return list(activity, R.id.ff_listfavorites).findViewHolderForAdapterPosition(at(regNumber)).itemView;
    }

    private String savedText(String regNumber) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), regNumber + ".html").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Registration numbers of the favorites in NeedForUpdate status, in the view model's order.
     */
    private List<String> outdated() {
        return viewModel.docsInFavorites.getValue().stream().filter(d -> d.getStatus() == NeedForUpdate)
                .map(DocInFavorites::getRegNumber).collect(Collectors.toList());
    }

    @Test
    public void changedActsAreMarkedThenUpdatedOneByRowTheOtherByUpdateAll() throws Exception {
        launch();
        saveCodes(3);
        for (String regNumber : new String[]{"HK9900296", "HK0000312"}) {
            edit(regNumber, "<![CDATA[", "<![CDATA[\n<p class=\"newncpi\">" + MARK + "</p>");
        }
        // No menu item is used here: the two outdated marks arrive after restart() alone.
        restart();
        waitFor(() -> outdated().size() == 2);
        // The history size is taken now so the later check counts only what the following steps
        // add.
        int history = viewModel.docsInHistory.getValue().size();
        assertEquals(Arrays.asList("HK0000312", "HK9900296"), outdated());
        // In the table an outdated row has status 2; after both updates all three rows reach
        // status 0.
        assertEquals(2, count(activity, "SELECT * FROM favorite_documents WHERE status = 2"));
        assertEquals(View.VISIBLE, row("HK9900296").findViewById(R.id.ff_image_update).getVisibility());
        assertEquals(View.GONE, row("HK0800425").findViewById(R.id.ff_image_update).getVisibility());

        // A tap asks first, and asks still after a turn of the screen; "open" shows the saved, old copy.
        row("HK9900296").performClick();
        idle();
        // recreate() rebuilds the activity as a configuration change would. activity must be
        // re-read from the controller, and the dialog's button is then pressed on the new
        // instance, so the question has to come back.
        controller.recreate();
        activity = controller.get();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForDestination(R.id.contentDocumentFragment);
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/files/HK9900296.html"));
        // Opening did not update anything: the saved file still lacks the mark.
        assertFalse(savedText("HK9900296").contains(MARK));
        activity.onBackPressed();
        waitForDestination(R.id.favoritesFragment);

        // The row's update icon updates only that act; the other stays outdated and the screen
        // stays on favorites.
        row("HK9900296").findViewById(R.id.ff_image_update).performClick();
        waitFor(() -> status("HK9900296") == Active);
        assertEquals(NeedForUpdate, status("HK0000312"));
        assertEquals(R.id.favoritesFragment, destination());

        shadowOf(activity).clickMenuItem(R.id.main_menu_updateallfavorites);
        // The test also waits for mutualUpdate to be false, so the toast and history checks below
        // run once update-all has ended.
        waitFor(() -> status("HK0000312") == Active && !viewModel.mutualUpdate);
        assertEquals(R.id.favoritesFragment, destination());
        assertEquals("Сохранённые документы обновлены", ShadowToast.getTextOfLatestToast());
        assertEquals(history + 1, viewModel.docsInHistory.getValue().size()); // the saved copy opened above
        waitFor(() -> count(activity, "SELECT * FROM favorite_documents WHERE status = 0") == 3);

        // After the server is stopped, opening HK0000312 still loads the local file, and both
        // files hold the mark, so each kind of update rewrote the saved copy.
        server.stop();
        restart();
        row("HK0000312").performClick();
        waitForDestination(R.id.contentDocumentFragment);
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/files/HK0000312.html"));
        assertTrue(savedText("HK0000312").contains(MARK) && savedText("HK9900296").contains(MARK));
        server = StandInServer.start(0, data);
    }

    @Test
    public void anActThatLostForceEndsNonActiveAndAFailedUpdateKeepsTheMark() throws Exception {
        launch();
        saveCodes(2);
        edit("HK9900296", "inforce=\"1\"", "inforce=\"0\" lostforce=\"01.01.2025\"");
        edit("HK0000312", "</p>", "</p><p>" + MARK + "</p>");
        // Here the menu's check item, not a restart, finds the two changes.
        shadowOf(activity).clickMenuItem(R.id.main_menu_check_updates);
        waitFor(() -> outdated().size() == 2);

        server.stop();
        // With the server down, the row's update fails with a toast. The act stays outdated, and
        // the download flag is cleared so a later download is not refused.
        row("HK9900296").findViewById(R.id.ff_image_update).performClick();
        waitFor(() -> "Нет связи с сервером".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(NeedForUpdate, status("HK9900296"));
        assertEquals(false, viewModel.documentTextIsDownloading.getValue());

        server = StandInServer.start(0, data);
        restart();
        waitFor(() -> outdated().size() == 2);
        // Updated from an open act: that act stays the shown one, and it is the one saved.
        search("земле");
        waitForDestination(R.id.searchResultsFragment);
        row(R.id.fsr_list, 0).performClick();
        waitFor(() -> destination() == R.id.contentDocumentFragment && !viewModel.documentTextIsDownloading.getValue());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Update-all is chosen through the drawer's listener while that search result is on
        // screen.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_updateallfavorites));
        waitFor(() -> status("HK9900296") == NonActive && status("HK0000312") == Active);
        assertEquals(R.id.contentDocumentFragment, destination());
        // The save button now stores the shown search result, not one of the updated acts, and
        // that act comes first in the favorites.
        click(R.id.fcd_to_saveddoc);
        assertEquals("HK0800425", viewModel.docsInFavorites.getValue().get(0).getRegNumber());
        shadowOf(activity).clickMenuItem(R.id.main_menu_favorite);
        waitForDestination(R.id.favoritesFragment);
        // For the act that lost force, the row's ff_itemlayout_document_active view is visible.
        assertEquals(View.VISIBLE, row("HK9900296").findViewById(R.id.ff_itemlayout_document_active).getVisibility());

        // The saved copy opened now goes to the history as not in force.
        row("HK9900296").performClick();
        waitForDestination(R.id.contentDocumentFragment);
        // get(0) is taken as the entry this opening just added.
        assertEquals(DocInHistory.HistoryStatus.NonActive, viewModel.docsInHistory.getValue().get(0).getStatus());
    }
}
