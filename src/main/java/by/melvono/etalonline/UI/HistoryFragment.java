/*
 * Shows the document history as a list grouped under date titles, built from the shared view
 * model's docsInHistory. onViewCreated flattens that list into title and document entries in
 * arrayItems and hands them to HistoryListAdapter. It also supplies a callback whose indices point
 * back into arrayItems: a title tap toggles its date group, and a document tap requests that
 * document's text. checkNoHistoryItems swaps between the empty-history text and the list.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.etalonline.Database.DocInHistory;
import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    private Context context;

    private ViewModelEtalon viewModel;

    private ArrayList<DocInHistory> arrayHistoryDocs;
    private ArrayList<ItemInHistory> arrayItems;

    private RecyclerView listHistory;
    private HistoryListAdapter adapterHistory;
    private RecyclerView.LayoutManager layoutManager;

    private TextView tNoItems;

    private HistoryListCallback historyListCallback;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this fragment shares one ViewModelEtalon with the activity's
        // other fragments; the fragment must be attached here.
        viewModel = ViewModelProviders.of(this.getActivity()).get(ViewModelEtalon.class);

        tNoItems = getActivity().findViewById(R.id.fh_text_no_items);
        listHistory = getActivity().findViewById(R.id.fh_listhistory);

        layoutManager = new LinearLayoutManager(context);
        listHistory.setLayoutManager(layoutManager);
        listHistory.setHasFixedSize(false);

        // Must already be non-null, since size() is called on it straight away.
        arrayHistoryDocs = viewModel.docsInHistory.getValue();

        // The flat list is built again with each view, so entries added to docsInHistory since
        // are shown. With no history, arrayItems stays null.
        if (arrayHistoryDocs.size() > 0) {
            arrayItems = new ArrayList<>();

            // Group documents under a title per saved date
            HistoryDocTitle docTitle = new HistoryDocTitle(arrayHistoryDocs.get(0).getDateSaved(), false);
            // The first title uses the first document's date, so the loop's first pass always
            // matches it.
            arrayItems.add(new ItemInHistory(docTitle, true));

            // A new title starts whenever a date differs from the last title's, so same-date
            // documents are grouped only when adjacent; e.g. dates A, A, B, A give titles A, B, A
            // holding 2, 1 and 1 documents.
            for (DocInHistory historyDoc: arrayHistoryDocs) {
                if (historyDoc.getDateSaved().equalsIgnoreCase(docTitle.getTitle())) {
                    arrayItems.add(new ItemInHistory(historyDoc, false));
                }
                else {
                    docTitle = new HistoryDocTitle(historyDoc.getDateSaved(), false);
                    arrayItems.add(new ItemInHistory(docTitle, true));
                    arrayItems.add(new ItemInHistory(historyDoc, false));
                }
            }
        }

        checkNoHistoryItems();

        historyListCallback = new HistoryListCallback() {
            @Override
            public void onExpandButtonClick(int arrayIndex) {

                // The index is the adapter position, which matches arrayItems because the adapter
                // holds this same list.
                HistoryDocTitle historyDocTitle = (HistoryDocTitle) arrayItems.get(arrayIndex).getItem();
                String dateSavedTitle = historyDocTitle.getTitle();
                historyDocTitle.setExpanded( !historyDocTitle.isExpanded() );

                for (int i=0; i<arrayItems.size(); i++) {

                    if (arrayItems.get(i).getType().equalsIgnoreCase("item"))  {

                        // Documents are matched by date, not by position under the title, so every
                        // document with that date takes on the toggled title's state.
                        if (((DocInHistory)arrayItems.get(i).getItem()).getDateSaved().equalsIgnoreCase(dateSavedTitle)) {
                            // Documents are hidden, not removed, so the indices passed by later
                            // taps stay valid.
                            arrayItems.get(i).setVisible(historyDocTitle.isExpanded());
                        }
                    }
                }

                // A full rebind updates both the title's arrow and the size of each document row.
                adapterHistory.notifyDataSetChanged();
            }

            @Override
            public void downloadDocument(int arrayIndex) {

                // Clears the favourites flag before the download starts.
                viewModel.saveToFavorites = false;
                viewModel.documentTextIsDownloading.setValue(true);
                DocInHistory docInHistory = (DocInHistory) arrayItems.get(arrayIndex).getItem();
                // The fourth argument is true only for documents whose status is Active.
                viewModel.getDocTextFromServer(docInHistory.getRegNumber(), docInHistory.getRevNumber(),
                        docInHistory.getTitle(), docInHistory.getStatus() == DocInHistory.HistoryStatus.Active, docInHistory.getActDescr());
            }
        };

        // With no history the adapter gets an empty list, since it reads its count at once; the
        // empty-history text is shown instead.
        adapterHistory = new HistoryListAdapter(arrayItems != null ? arrayItems : new ArrayList<ItemInHistory>(), context, historyListCallback);
        listHistory.setAdapter(adapterHistory);

        // Tied to the view's lifecycle, so the observer stops when the view is destroyed.
        viewModel.docsInHistory.observe(getViewLifecycleOwner(), new Observer<ArrayList<DocInHistory>>() {
            @Override
            public void onChanged(ArrayList<DocInHistory> docsInHistory) {

                // Only visibility is refreshed here; arrayItems is rebuilt with the next view.
                checkNoHistoryItems();
                adapterHistory.notifyDataSetChanged();
            }
        });
    }

    public void checkNoHistoryItems() {

        // A null arrayItems, left so when the history was empty at creation, counts as empty.
        if (arrayItems != null && arrayItems.size() > 0) {
            tNoItems.setVisibility(View.GONE);
            listHistory.setVisibility(View.VISIBLE);
        }
        else {
            tNoItems.setVisibility(View.VISIBLE);
            listHistory.setVisibility(View.GONE);
        }
    }
}
