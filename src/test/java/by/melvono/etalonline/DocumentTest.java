package by.melvono.etalonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DocumentTest extends AppTestBase {

    private void openFromList(int listId, String regNum) {
        RecyclerView list = activity.findViewById(listId);
        // Laid out tall so the rows searched below are bound.
        list.layout(0, 0, 1000, 10000);
        int position = 0;
        while (!texts(list.findViewHolderForAdapterPosition(position).itemView).toString().contains(title(regNum))) position++;
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits for the download to finish too, so the page URL and title read next are the final
        // ones.
        waitFor(() -> !viewModel.documentTextIsDownloading.getValue() && destination() == R.id.contentDocumentFragment
                && regNum.equals(viewModel.docToShowLive.getValue().getRegNum()));
    }

    private static String title(String regNum) {
        // Any other registration number maps to "Гражданский".
        return regNum.equals("H12100105") ? "О защите прав" : regNum.equals("C22100640") ? "Положения о порядке" : "Гражданский";
    }

    private WebView web() {
        return activity.findViewById(R.id.webView);
    }

    /** A tap on a link, as the page would report it to the WebView's client. */
    private void tapLink(String url) {
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
        idle();
    }

    @Test
    public void opensActFromResultsWithTitleHistoryAndFragmentMessage() {
        launch();
        search("электронные услуги");
        waitForDestination(R.id.searchResultsFragment);
        openFromList(R.id.fsr_list, "H12100105");
        String url = shadowOf(web()).getLastLoadedUrl();
        // The act is shown from a local file, not loaded from the server.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/H12100105.html"));
        assertTrue(MainActivity.toolbarTitle.getText().toString().startsWith("О защите прав пользователей электронных услуг\nЗакон"));
        assertEquals("H12100105", viewModel.docsInHistory.getValue().get(0).getRegNumber());
        // Turned, the screen is built again with the act's title.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(MainActivity.toolbarTitle.getText().toString().startsWith("О защите прав пользователей электронных услуг\nЗакон"));
        // A guest gets a fragment of the text, and is told so.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Показан фрагмент документа. Полный текст"));
        // The turn left the way back as it was.
        activity.onBackPressed();
        idle();
        assertEquals(R.id.searchResultsFragment, destination());
        activity.onBackPressed();
        idle();
        // Past the results, back lands on the saved-documents screen.
        assertEquals(R.id.favoritesFragment, destination());
    }

    @Test
    public void contentsAndSearchInThemLineUp() {
        launch();
        search("электронные услуги");
        waitForDestination(R.id.searchResultsFragment);
        openFromList(R.id.fsr_list, "H12100105");
        click(R.id.fcd_show_content);
        ListView contents = activity.findViewById(R.id.fcd_list);
        assertEquals(View.VISIBLE, contents.getVisibility());
        int rows = contents.getAdapter().getCount();
        assertTrue(rows > 5);

        click(R.id.fcd_find_in_content);
        ((EditText) activity.findViewById(R.id.fcd_searchcontent_text_to_find)).setText("статья");
        TextView counter = activity.findViewById(R.id.fcd_searchcontent_finded_number);
        assertTrue(counter.getText().toString().startsWith("1 из "));
        // The counter reads "i из n"; "1 из " is 5 chars, so with 12 matches substring(5) gives
        // "12".
        int found = Integer.parseInt(counter.getText().toString().substring(5));
        // Exactly the rows whose heading holds the word are marked.
        int marked = 0;
        for (int i = 0; i < rows; i++) {
            View row = contents.getAdapter().getView(i, null, contents);
            boolean match = ((TextView) row.findViewById(R.id.fcd_item_content_text)).getText().toString().toLowerCase().contains("статья");
            int color = ((ColorDrawable) row.getBackground()).getColor();
            // Exactly the matching rows take the highlight colour; any other row must not have it.
            assertEquals(match, color == activity.getColor(R.color.colorHighlight));
            if (match) marked++;
        }
        assertEquals(found, marked);
        click(R.id.fcd_searchcontent_button_down);
        assertEquals("2 из " + found, counter.getText().toString());
        // One flag a row: stepping down past every match stops at the last one.
        for (int i = 0; i < rows; i++) click(R.id.fcd_searchcontent_button_down);
        assertEquals(found + " из " + found, counter.getText().toString());
        // Turned with the contents open, the text comes back with its toolbar.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
        // Looked up again: the list found before the recreate belongs to the old activity.
        contents = activity.findViewById(R.id.fcd_list);
        click(R.id.fcd_show_content);

        // A contents row opens that place in the text.
        contents.performItemClick(contents, 0, 0);
        idle();
        assertTrue(shadowOf(web()).getLastLoadedUrl().contains("/H12100105.html#chapter_"));
        // After that jump one back leaves a linked act.
        tapLink("file:///Document/?RN=HK9900296#&Article=4");
        waitFor(() -> "HK9900296".equals(viewModel.docToShowLive.getValue().getRegNum()));
        activity.onBackPressed();
        idle();
        assertEquals("H12100105", viewModel.docToShowLive.getValue().getRegNum());
    }

    @Test
    public void followsPlaceLinkOtherActAndInfoLinkAndComesBack() {
        launch();
        search("электронные услуги");
        waitForDestination(R.id.searchResultsFragment);
        openFromList(R.id.fsr_list, "H12100105");
        String link = viewModel.docToShowLive.getValue().getDocLink();
        // Saved first, so the saved list holds this act before the linked one is added.
        click(R.id.fcd_to_saveddoc);

        // A link into the same act loads in place with only the anchor added.
        tapLink(link + "#article_5");
        assertEquals(link + "#article_5", shadowOf(web()).getLastLoadedUrl());

        // A link to another act opens it in place at the linked article; back returns.
        tapLink("file:///Document/?RN=HK9900296#&Article=4");
        waitFor(() -> "HK9900296".equals(viewModel.docToShowLive.getValue().getRegNum()));
        assertTrue(shadowOf(web()).getLastLoadedUrl().endsWith("/HK9900296.html#article_4"));
        assertTrue(MainActivity.toolbarTitle.getText().toString().startsWith("Гражданский кодекс"));
        // Its linked-acts list left without a pick leaves the way back as it was.
        tapLink("file:///data/linkto=L2961");
        waitForDestination(R.id.infoLinkFragment);
        activity.onBackPressed();
        idle();
        // The act reached by the link can be saved too.
        click(R.id.fcd_to_saveddoc);
        // The newest save comes first in the list.
        assertEquals("HK9900296", viewModel.docsInFavorites.getValue().get(0).getRegNumber());
        assertEquals(2, viewModel.docsInFavorites.getValue().size());
        activity.onBackPressed();
        idle();
        assertEquals("H12100105", viewModel.docToShowLive.getValue().getRegNum());
        assertEquals(R.id.contentDocumentFragment, destination());

        // An info link lists the linked acts; one opens, and back walks to the list, then the act.
        tapLink("file:///data/linkto=L1051");
        waitForDestination(R.id.infoLinkFragment);
        // L1051 links two acts.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.fsr_list)).getAdapter().getItemCount());
        openFromList(R.id.fsr_list, "C22100640");
        activity.onBackPressed();
        idle();
        assertEquals(R.id.infoLinkFragment, destination());
        activity.onBackPressed();
        idle();
        assertEquals(R.id.contentDocumentFragment, destination());
        assertEquals("H12100105", viewModel.docToShowLive.getValue().getRegNum());
    }
}
