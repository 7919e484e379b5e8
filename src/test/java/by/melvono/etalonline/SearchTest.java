package by.melvono.etalonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class SearchTest extends AppTestBase {

    /** The texts of every result row. */
    private String rows() {
        RecyclerView list = activity.findViewById(R.id.fsr_list);
        // A RecyclerView binds only the rows inside its height, so a tall layout binds every row
        // and lets all their texts be read.
        list.layout(0, 0, 1000, 10000);
        return String.join("|", texts(list));
    }

    @Test
    public void simpleSearchListsMatchingActsAndRefreshes() {
        launch();
        search("кодекс");
        waitForDestination(R.id.searchResultsFragment);
        RecyclerView list = activity.findViewById(R.id.fsr_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(rows().contains("Трудовой кодекс Республики Беларусь"));

        // A second search while the results are open refreshes them in place.
        search("электронные услуги");
        // The list is refreshed in place, so the test waits for five items rather than for a new
        // destination.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.fsr_list)).getAdapter().getItemCount() == 5);
        assertEquals(R.id.searchResultsFragment, destination());
        assertTrue(rows().contains("О защите прав пользователей электронных услуг"));
        assertTrue(rows().contains("Утратил силу"));
    }

    @Test
    public void blankAndUnmatchedQueriesSaySo() {
        launch();
        search("  ");
        assertEquals("Введите текст для поиска", ShadowToast.getTextOfLatestToast());
        search("нетакогослова ..");
        waitFor(() -> "Ничего не найдено".equals(ShadowToast.getTextOfLatestToast()));
        // An unmatched search leaves the start screen, the saved documents, where it was.
        assertEquals(R.id.favoritesFragment, destination());
        assertEquals(false, viewModel.searchInProgress.getValue());
    }
}
