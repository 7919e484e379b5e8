/*
 * Drives the advanced search form through Robolectric and checks the exact set of registration
 * numbers that each combination of criteria returns. Text goes into fields one character at a
 * time, so the fields' watchers react as they would to a keyboard. searchFound presses search,
 * waits for a new results value and returns the registration numbers sorted. The last part
 * serialises SearchForm objects directly, with no request sent.
 */
package by.melvono.etalonline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import by.melvono.etalonline.API.SearchForm;
import by.melvono.etalonline.DataClasses.DocInSearchResults;

public class AdvancedSearchTest extends AppTestBase {

    /** Types one character at a time, as a keyboard does. */
    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        // Appending to the Editable fires the field's text watchers on every character, which the
        // date fields need to insert their dashes.
        for (char c : text.toCharArray()) field.getText().append(c);
    }

    private List<String> searchFound() {
        // The waitFor below compares by reference, so it needs the results object from before the
        // press. A new list counts as a result even when its contents equal the old one.
        Object before = viewModel.searchResults.getValue();
        click(R.id.fas_btn_search);
        // If the search never posts a new value, waitFor fails after its 15 second limit.
        waitFor(() -> viewModel.searchResults.getValue() != before);
        List<String> found = new ArrayList<>();
        for (DocInSearchResults doc : viewModel.searchResults.getValue()) found.add(doc.getRegNumber());
        // Sorting makes the assertions independent of the order in which the server returns hits.
        java.util.Collections.sort(found);
        return found;
    }

    private void openForm() {
        shadowOf(activity).clickMenuItem(R.id.main_menu_a_search);
        idle();
        // Fails the test right away if the menu item led anywhere other than the form.
        assertEquals(R.id.advancedSearchFragment, destination());
    }

    @Test
    public void formsListExactlyTheMatchingActs() {
        launch();
        openForm();
        click(R.id.fas_btn_search);
        // With no criteria filled in, pressing search gives the empty-form toast.
        assertEquals(activity.getString(R.string.fas_empty_form), ShadowToast.getTextOfLatestToast());

        type(R.id.fas_kinds, "Постановление;\n");
        type(R.id.fas_bodies, "совет министров республики беларусь;\n");
        assertEquals(List.of("C22100640"), searchFound());
        // Waits for the results screen, so that openForm starts from there.
        waitForDestination(R.id.searchResultsFragment);

        openForm();
        // Dates are typed as digits; the watcher adds the dashes.
        type(R.id.fas_adopt_date_from, "01012021");
        type(R.id.fas_adopt_date_to, "31122021");
        // The eight digits typed come back as "01-01-2021", with dashes after the day and the
        // month.
        assertEquals("01-01-2021", ((EditText) activity.findViewById(R.id.fas_adopt_date_from)).getText().toString());
        assertEquals(List.of("C22100640", "H12100105", "P32100287"), searchFound());

        openForm();
        ((CheckBox) activity.findViewById(R.id.fas_in_force_only)).setChecked(true);
        assertEquals(List.of("C22100640", "H12100105", "HK0000312", "HK0800425", "HK9900296", "P32100287", "R92300118"),
                searchFound());

        // A single registration date, and tbd values on their own, reach the request.
        SearchForm byDate = new SearchForm();
        byDate.setR_date("01-01-2021");
        // A lone registration date is written under nrpa as r_date, inside root.
        assertEquals("<root><nrpa><r_date>01-01-2021</r_date></nrpa></root>", byDate.toXml());
        SearchForm byTbd = new SearchForm();
        byTbd.setTbds(new ArrayList<>(List.of(7)));
        // Each tbd value becomes a value element under tbd.
        assertEquals("<root><tbd><value>7</value></tbd></root>", byTbd.toXml());
    }
}
