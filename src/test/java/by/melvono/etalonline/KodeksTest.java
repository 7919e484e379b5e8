package by.melvono.etalonline;

import static by.melvono.etalonline.FavoritesTest.count;
import static by.melvono.etalonline.FavoritesTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class KodeksTest extends AppTestBase {

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this throws
     * NullPointerException for such a position.
     */
    private View row(int position) {
        return list(activity, R.id.fkl_list).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A row counts as marked only when the saved icon and the document date are both visible;
     * either one alone is not enough.
     */
    private boolean marked(int position) {
        View row = row(position);
        return row.findViewById(R.id.fkl_image_saved).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.fkl_document_date).getVisibility() == View.VISIBLE;
    }

    private void showCodes() {
        shadowOf(activity).clickMenuItem(R.id.main_menu_kodeks);
        waitForDestination(R.id.kodeksListFragment);
    }

    /** The code that opened is not saved until the save button is pressed. */
    private void saveShown(String regNumber) {
        // The wait ties the shown document to this registration number because an earlier tap's
        // document may still be on screen while the new text downloads.
        waitFor(() -> destination() == R.id.contentDocumentFragment && !viewModel.documentTextIsDownloading.getValue()
                && regNumber.equals(viewModel.docToShowLive.getValue().getRegNum()));
        idle();
        // Before the button is pressed there is neither a file nor a table row for the code, so
        // opening alone saves nothing.
        assertFalse(new File(activity.getFilesDir(), regNumber + ".html").exists());
        assertEquals(0, count(activity, "SELECT * FROM favorite_documents WHERE regNumber = ?", regNumber));
        click(R.id.fcd_to_saveddoc);
        // The file is written after the click returns, so the test polls for it instead of
        // asserting at once.
        waitFor(() -> new File(activity.getFilesDir(), regNumber + ".html").exists());
        activity.onBackPressed();
        waitForDestination(R.id.kodeksListFragment);
    }

    private void dialogButton(int which) {
        // This is the dialog the list raises when a code that is already saved is tapped; its
        // title text is checked before a button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.fkl_dialog_title), shadowOf(dialog).getMessage().toString());
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void codesDownloadThenOpenFromPhoneAndLoseTheMarkWhenDeleted() throws Exception {
        launch();
        showCodes();
        assertEquals(3, list(activity, R.id.fkl_list).getAdapter().getItemCount());
        assertEquals("Гражданский кодекс Республики Беларусь",
                ((TextView) row(0).findViewById(R.id.fkl_itemlayout_documenttitle)).getText().toString());

        // A tap on a row that is being bound again is dropped.
        View first = row(0);
        activity.<RecyclerView>findViewById(R.id.fkl_list).getAdapter().notifyDataSetChanged();
        first.performClick();
        idle();
        // The screen stays on the list, so the stale row's click started nothing.
        assertEquals(R.id.kodeksListFragment, destination());

        // A tap while a text is still coming is refused.
        row(1).performClick();
        row(2).performClick();
        assertEquals(activity.getString(R.string.fkl_doc_is_downloading), ShadowToast.getTextOfLatestToast());
        // Row 1's tap opened HK0000312. Row 2's refused tap opened nothing, so only that code is
        // saved here.
        saveShown("HK0000312");
        row(0).performClick();
        saveShown("HK9900296");
        // Rows 0 and 1 now carry the mark; row 2 was never saved and does not.
        assertTrue(marked(0) && marked(1) && !marked(2));
        assertEquals(2, viewModel.docsInFavorites.getValue().size());

        server.stop();
        try {
            row(0).performClick();
            idle();
            dialogButton(DialogInterface.BUTTON_NEGATIVE);
            waitForDestination(R.id.contentDocumentFragment);
            WebView web = activity.findViewById(R.id.webView);
            assertEquals("file://" + new File(activity.getFilesDir(), "HK9900296.html").getAbsolutePath(),
                    shadowOf(web).getLastLoadedUrl());
            activity.onBackPressed();
            waitForDestination(R.id.kodeksListFragment);
        } finally {
            // The finally block starts a server on a free port (port 0) and restarts the app
            // whether or not the steps above passed, so the shared server field is live again.
            server = stubs.StandInServer.start(0);
            restart();
        }

        // Downloaded again: the saved copy is replaced, not doubled.
        showCodes();
        assertTrue(marked(0));
        File saved = new File(activity.getFilesDir(), "HK9900296.html");
        // The file is deleted first so that waitFor(saved::exists) below can pass only after the
        // new download has written it again.
        assertTrue(saved.delete());
        row(0).performClick();
        idle();
        // The positive button downloads the code again instead of opening the saved copy.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForDestination(R.id.contentDocumentFragment);
        waitFor(saved::exists);
        assertEquals(2, viewModel.docsInFavorites.getValue().size());
        assertEquals(1, count(activity, "SELECT * FROM favorite_documents WHERE regNumber = ?", "HK9900296"));

        // Deleting the saved copy of the labour code clears its row's mark.
        shadowOf(activity).clickMenuItem(R.id.main_menu_favorite);
        waitForDestination(R.id.favoritesFragment);
        // The favorites order is not fixed by this test, so the labour code's position is looked
        // up: 0 when it comes first, else 1.
        int labour = viewModel.docsInFavorites.getValue().get(0).getRegNumber().equals("HK0000312") ? 0 : 1;
        // The long press comes first; the checkbox of the same row is then clicked, and the bottom
        // delete button removes the checked save.
        list(activity, R.id.ff_listfavorites).findViewHolderForAdapterPosition(labour).itemView.performLongClick();
        idle();
        list(activity, R.id.ff_listfavorites).findViewHolderForAdapterPosition(labour).itemView
                .findViewById(R.id.ff_itemlayout_checkbox).performClick();
        click(R.id.ff_bottom_delete);
        showCodes();
        // Row 0, still saved, keeps its mark; row 1 loses it.
        assertTrue(marked(0) && !marked(1));
    }

    @Test
    public void noNetworkSaysSoAndDownloadsNothing() {
        launch();
        showCodes();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info makes the shadow ConnectivityManager report no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(0).performClick();
        idle();
        assertEquals("Нет подключения к интернету", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.kodeksListFragment, destination());
        // The flag must be back to false, since a tap made while it is true is refused as still
        // downloading.
        assertEquals(false, viewModel.documentTextIsDownloading.getValue());
    }
}
