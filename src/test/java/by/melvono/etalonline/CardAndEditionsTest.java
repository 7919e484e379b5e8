/*
 * Checks who may use the document screen's "more" popup, the card screen reached from that popup
 * and from a results row's card control, and the editions list. Paid status is set per user on
 * StandInServer before signing in, and the base class clears it after each test. signIn goes
 * through the view model and waits for the login state. open searches, taps the row with the
 * wanted registration number, then waits for the document screen and for docToShowLive to hold
 * that act. more() tells a popup apart from a refusal by checking whether the latest popup
 * changed.
 */
package by.melvono.etalonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import by.melvono.etalonline.DataClasses.DocInSearchResults;
import by.melvono.etalonline.UI.GestureWebView;
import stubs.StandInServer;

/** The document's "more" button, its card, the results' card control and the editions list. */
public class CardAndEditionsTest extends AppTestBase {

    private void signIn() {
        viewModel.tryLogin("test", "test", false);
        // Waits both for the logged flag and for stateLogin to leave 0. A paid account ends with
        // stateLogin 1.
        waitFor(() -> viewModel.userIsLogged.getValue() && viewModel.stateLogin != 0);
    }

    /** The results row of the act, found after a search. */
    private RecyclerView.ViewHolder row(String regNum) {
        RecyclerView list = activity.findViewById(R.id.fsr_list);
        List<DocInSearchResults> results = viewModel.searchResults.getValue();
        // Finds the adapter position by matching registration numbers in the view model's results,
        // then returns the view holder at that position. Throws AssertionError carrying the number
        // if the act is not listed.
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getRegNumber().equals(regNum)) return list.findViewHolderForAdapterPosition(i);
        }
        throw new AssertionError(regNum);
    }

    private void open(String query, String regNum) {
        search(query);
        waitForDestination(R.id.searchResultsFragment);
        row(regNum).itemView.performClick();
        waitForDestination(R.id.contentDocumentFragment);
        // Navigation can finish before the document is set, so the test also waits for
        // docToShowLive.
        waitFor(() -> regNum.equals(viewModel.docToShowLive.getValue().getRegNum()));
    }

    /** Searches; whether the results row of C22100640 shows its card control. */
    private int cardControl(String query) {
        search(query);
        waitForDestination(R.id.searchResultsFragment);
        return row("C22100640").itemView.findViewById(R.id.fsr_itemlayout_card).getVisibility();
    }

    /** Presses "more"; the popup it opened, or null with the toast it gave instead. */
    private PopupMenu more() {
        // ShadowPopupMenu remembers the last popup shown. If the same object is still the latest
        // after the press, no popup opened and null is returned.
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        // Clearing toasts first means the caller reads only the toast from this press.
        ShadowToast.reset();
        click(R.id.fcd_show_more);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup == before ? null : popup;
    }

    private void choose(PopupMenu popup, int item) {
        // Calls the popup's listener with the menu item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void moreButtonGateGuestUnpaidPaid() {
        launch();
        open("электронные", "H12100105");
        // A guest gets no popup, only the sign-in toast.
        assertNull(more());
        assertEquals(activity.getString(R.string.fcd_toast_only_auth_user), ShadowToast.getTextOfLatestToast());
        signIn();
        // A signed-in account without payment gets no popup and the payment toast, and its results
        // rows hide the card control.
        assertNull(more());
        assertEquals(activity.getString(R.string.fcd_toast_only_auth_user_withpayment), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cardControl("электронные"));
        StandInServer.setPaid("test", true);
        signIn();
        // After paying and signing in again, stateLogin is 1 and the popup opens.
        assertEquals(1, viewModel.stateLogin);
        open("электронные", "H12100105");
        assertNotNull(more());
    }

    @Test
    public void cardsFromPopupAndResults() {
        StandInServer.setPaid("test", true);
        launch();
        // Before sign-in, the card control stays hidden even for a paid account.
        assertEquals(View.GONE, cardControl("электронные"));
        signIn();
        open("электронные", "H12100105");
        choose(more(), R.id.fcd_menu_card);
        waitForDestination(R.id.cardFragment);
        assertEquals("2/2815", text(R.id.fcard_numNRValue));
        assertTrue(text(R.id.fcard_titleValue), text(R.id.fcard_titleValue).contains("О защите прав пользователей электронных услуг"));
        // The first back leaves the card, the second leaves the document for the results.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        waitForDestination(R.id.searchResultsFragment);

        View card = row("C22100640").itemView.findViewById(R.id.fsr_itemlayout_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        waitForDestination(R.id.cardFragment);
        assertEquals("5/49620", text(R.id.fcard_numNRValue));
        activity.onBackPressed();
        waitForDestination(R.id.searchResultsFragment);

        ShadowToast.reset();
        // R92300118 has no card: pressing its control gives a toast and leaves navigation on the
        // results screen.
        row("R92300118").itemView.findViewById(R.id.fsr_itemlayout_card).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.fsr_no_card_for_document), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.searchResultsFragment, destination());
    }

    @Test
    public void editionsListOpensAnOlderEditionAndBackReturns() {
        StandInServer.setPaid("test", true);
        launch();
        signIn();
        open("электронные", "H12100105");
        choose(more(), R.id.fcd_menu_revisions);
        ListView list = activity.findViewById(R.id.fcd_list);
        // Editions load asynchronously. The list counts as ready only once its adapter holds all
        // five.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(activity.getString(R.string.fcd_revisions), text(R.id.fcd_false_toolbar_text));

        // Position 3 is an older edition, whose regRev carries a '_' suffix after the number.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        waitFor(() -> "H12100105_05.01.2022".equals(viewModel.docToShowLive.getValue().getRegRev()));
        GestureWebView web = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("H12100105_05.01.2022"));
        // Opening an older edition pushes the current one onto documentsStack and hides the like
        // toolbar.
        assertEquals(1, viewModel.documentsStack.size());
        assertEquals(View.GONE, activity.findViewById(R.id.fcd_like_toolbar).getVisibility());

        // Back pops the stack: the current edition's file loads again and the stack is empty.
        activity.onBackPressed();
        idle();
        assertEquals(R.id.contentDocumentFragment, destination());
        assertEquals("H12100105", viewModel.docToShowLive.getValue().getRegRev());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/H12100105.html"));
        assertTrue(viewModel.documentsStack.isEmpty());

        // An act with one edition has no list to show.
        activity.onBackPressed();
        waitForDestination(R.id.searchResultsFragment);
        open("кодекс", "HK0000312");
        ShadowToast.reset();
        choose(more(), R.id.fcd_menu_revisions);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An act with a single edition gets the no-revisions toast in place of a list.
        assertEquals(activity.getString(R.string.fcd_no_revisions), ShadowToast.getTextOfLatestToast());
    }
}
