/*
 * Shows the results of an info link in a list, reusing the search results layout and
 * SearchResultsListAdapter. It takes the activity-scoped view model, clears its searchInProgress
 * flag, and hands the adapter the value of infoLinkResults once. No observer is set, so this list
 * does not pick up later changes to that value.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

import java.util.Objects;

public class InfoLinkFragment extends Fragment {

    private Context context;

    private ViewModelEtalon viewModel;

    private RecyclerView listSearchResults;
    private SearchResultsListAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    public InfoLinkFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireNonNull throws if the fragment has no activity at this point.
        viewModel = ViewModelProviders.of(Objects.requireNonNull(this.getActivity())).get(ViewModelEtalon.class);
        viewModel.searchInProgress.setValue(false);

        listSearchResults = getActivity().findViewById(R.id.fsr_list);
        layoutManager = new LinearLayoutManager(context);
        listSearchResults.setLayoutManager(layoutManager);

        // The results are read once, as they stand when the view is created.
        adapter = new SearchResultsListAdapter(viewModel.infoLinkResults.getValue(), viewModel, context);

        listSearchResults.setAdapter(adapter);
    }
}
