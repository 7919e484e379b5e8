/*
 * The advanced search screen. When the view is created, the fields are bound, the kind and body
 * fields get suggestions and name-to-id maps, the date fields get input watchers, and the sort
 * spinner is filled. Pressing the button reads every field, stops with a toast if nothing was
 * entered, and otherwise builds a SearchForm. The form goes to the activity's view model together
 * with the sort kind and direction picked by the spinner position.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import by.melvono.etalonline.API.SearchForm;
import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The advanced search form: it fills a SearchForm with the fields the user filled and hands it to
 * the view model, which shows the results as for a simple search.
 */
public class AdvancedSearchFragment extends Fragment {

    /**
     * Set in onAttach and used to build the spinner and suggestion adapters.
     */
    private Context context;
    private ViewModelEtalon viewModel;

    private EditText tText;
    private EditText tTitle;
    private EtalonAutocompleteTextView tKinds;
    private EtalonAutocompleteTextView tBodies;
    private EditText tNumber;
    private EditText tAdoptFrom;
    private EditText tAdoptTo;
    private EditText tRegFrom;
    private EditText tRegTo;
    private CheckBox cbInForce;
    private CheckBox cbNormsOnly;
    private Spinner spSort;
    private Button btnSearch;

    /**
     * Suggestion names, lower-cased, to their ids; the arrays hold items as "id|name".
     */
    private HashMap<String, Integer> kindIds;
    private HashMap<String, Integer> bodyIds;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advanced_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model belongs to the activity, so other screens of the same activity share it
        // and can read the search it starts.
        viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);

        // The views are looked up through the activity, so this works only once this fragment's
        // layout is attached to it.
        tText = getActivity().findViewById(R.id.fas_text);
        tTitle = getActivity().findViewById(R.id.fas_title);
        tKinds = getActivity().findViewById(R.id.fas_kinds);
        tBodies = getActivity().findViewById(R.id.fas_bodies);
        tNumber = getActivity().findViewById(R.id.fas_number);
        tAdoptFrom = getActivity().findViewById(R.id.fas_adopt_date_from);
        tAdoptTo = getActivity().findViewById(R.id.fas_adopt_date_to);
        tRegFrom = getActivity().findViewById(R.id.fas_reg_date_from);
        tRegTo = getActivity().findViewById(R.id.fas_reg_date_to);
        cbInForce = getActivity().findViewById(R.id.fas_in_force_only);
        cbNormsOnly = getActivity().findViewById(R.id.fas_norms_only);
        spSort = getActivity().findViewById(R.id.fas_sort);
        btnSearch = getActivity().findViewById(R.id.fas_btn_search);

        kindIds = new HashMap<>();
        bodyIds = new HashMap<>();
        // The maps must exist before setSuggestions fills them. getIds reads them when a search
        // runs.
        setSuggestions(tKinds, R.array.asearch_kinds, kindIds);
        setSuggestions(tBodies, R.array.asearch_bodies, bodyIds);

        // Each date field needs a watcher of its own: the watcher remembers the field's last
        // length.
        tAdoptFrom.addTextChangedListener(new AdvancedSearchDateWatcher());
        tAdoptTo.addTextChangedListener(new AdvancedSearchDateWatcher());
        tRegFrom.addTextChangedListener(new AdvancedSearchDateWatcher());
        tRegTo.addTextChangedListener(new AdvancedSearchDateWatcher());

        // The spinner's positions must match the entries of asearch_sort_kinds and
        // asearch_sort_directs, which performSearch reads by the same index.
        spSort.setAdapter(ArrayAdapter.createFromResource(context, R.array.asearch_sort, android.R.layout.simple_spinner_dropdown_item));

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });
    }

    private void setSuggestions(EtalonAutocompleteTextView field, int arrayId, HashMap<String, Integer> ids) {
        ArrayList<String> names = new ArrayList<>();
        for (String item : getResources().getStringArray(arrayId)) {
            // Each item must have an integer before its '|'; otherwise substring or
            // Integer.valueOf throws. Example: "4|Decree" shows "Decree" and maps "decree" to 4.
            int i = item.indexOf('|');
            names.add(item.substring(i + 1));
            // Names are lower-cased so getIds matches any case the user types. Two names that
            // differ only in case keep the later id.
            ids.put(item.substring(i + 1).toLowerCase(), Integer.valueOf(item.substring(0, i)));
        }
        field.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, names));
        // The tokenizer lets a field hold several names in a row.
        field.setTokenizer(new AdvancedSearchTokenizer());
        // Suggestions appear after the first character is typed.
        field.setThreshold(1);
    }

    /**
     * Ids of the names in a field that the tokenizer filled as "name;\n..."; names that are not
     * in the list are not sent.
     */
    private ArrayList<Integer> getIds(EditText field, HashMap<String, Integer> ids) {
        ArrayList<Integer> result = new ArrayList<>();
        // Example: "Law; law;\n" splits into "Law", " law" and "\n", which become "law", "law" and
        // "". The id of "law" is added once, and the empty piece matches nothing.
        for (String name : field.getText().toString().split(";")) {
            Integer id = ids.get(name.trim().toLowerCase());
            if (id != null && !result.contains(id)) result.add(id);
        }
        return result;
    }

    /**
     * A date goes to the form only when it is typed out as dd-mm-yyyy.
     */
    private String getDate(EditText field) {
        String date = field.getText().toString();
        return (date.length() == 10) ? date : null;
    }

    private String getText(EditText field) {
        // Whitespace-only input counts as empty and gives null, so that field is left out of the
        // form.
        String text = field.getText().toString().trim();
        return (text.length() > 0) ? text : null;
    }

    private void performSearch() {
        // The keyboard is hidden first, so it also closes when the form turns out to be empty.
        hideKeyboard();

        String text = getText(tText);
        String title = getText(tTitle);
        String number = getText(tNumber);
        ArrayList<Integer> kinds = getIds(tKinds, kindIds);
        ArrayList<Integer> bodies = getIds(tBodies, bodyIds);
        String adoptFrom = getDate(tAdoptFrom);
        String adoptTo = getDate(tAdoptTo);
        String regFrom = getDate(tRegFrom);
        String regTo = getDate(tRegTo);

        // Every field is read before the form is built. If all are empty and both boxes are
        // unchecked, a toast is shown and nothing is sent.
        if (text == null && title == null && number == null && kinds.isEmpty() && bodies.isEmpty()
                && adoptFrom == null && adoptTo == null && regFrom == null && regTo == null
                && !cbInForce.isChecked() && !cbNormsOnly.isChecked()) {
            new ToastEtalon(getActivity(), getString(R.string.fas_empty_form)).show();
            return;
        }

        SearchForm form = new SearchForm();
        // The same bases as the simple search.
        form.setBanks(new ArrayList<>(Arrays.asList(0, 1, 2, 7, 25, 50)));
        // Empty text fields and incomplete dates are passed as null. Kinds and bodies are passed
        // as lists, which may be empty but are never null.
        form.setAkt_text(text);
        form.setAkt_name(title);
        form.setAkts_kinds(kinds);
        form.setOrgans(bodies);
        form.setNum_pr(number);
        form.setDate_pr_start(adoptFrom);
        form.setDate_pr_end(adoptTo);
        form.setR_date_start(regFrom);
        form.setR_date_end(regTo);
        // Each checkbox is sent as 1 when checked and 0 otherwise.
        form.setAkt_in_force_only(cbInForce.isChecked() ? 1 : 0);
        form.setNorm_only(cbNormsOnly.isChecked() ? 1 : 0);

        // The sort items are paired by position with the kind and direction the server takes.
        int position = spSort.getSelectedItemPosition();
        // Both arrays need an entry for every spinner item, or indexing them by the position
        // throws.
        int sortKind = getResources().getIntArray(R.array.asearch_sort_kinds)[position];
        int sortDirect = getResources().getIntArray(R.array.asearch_sort_directs)[position];

        viewModel.doAdvancedSearch(form, sortKind, sortDirect);
    }

    private void hideKeyboard() {

        // With no focused view there is no keyboard to hide, so nothing is done.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
