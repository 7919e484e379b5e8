/*
 * Lists search results from the activity-scoped view model in a RecyclerView, using the context
 * saved in onAttach for the layout manager and the adapter.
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

public class SearchResultsFragment extends Fragment {
    private ViewModelEtalon viewModel;
    private RecyclerView listSearchResults;
    private RecyclerView.LayoutManager layoutManager;
    private SearchResultsListAdapter adapter;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);
        // Opening this screen clears searchInProgress; setValue is synchronous and allowed here
        // because onViewCreated runs on the main thread.
        viewModel.searchInProgress.setValue(false);

        listSearchResults = getActivity().findViewById(R.id.fsr_list);
        layoutManager = new LinearLayoutManager(context);
        listSearchResults.setLayoutManager(layoutManager);

        // The adapter gets the searchResults value current at this moment, together with the view
        // model and context; this fragment registers no observer for later values.
        adapter = new SearchResultsListAdapter(viewModel.searchResults.getValue(), viewModel, context);
        listSearchResults.setAdapter(adapter);

    }



}
