/*
 * Shows the kodeks list held in the activity-scoped view model and decides what a tap does. While
 * a document text download runs, a tap only shows a toast. Otherwise the tapped entry becomes
 * kodeksToShow: an entry with a saved date opens KodeksFragmentDialog, and an unsaved one is
 * downloaded at once if checkNetwork allows. The context kept in onAttach builds the layout
 * manager and the toast.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

public class KodeksListFragment extends Fragment {

    private ViewModelEtalon viewModel;
    private RecyclerView listKodeks;
    private RecyclerView.LayoutManager layoutManager;
    private KodeksListAdapter adapter;
    private KodeksListCallback kodeksListCallback;
    private Context context;
    private static final int KODEKS_DIALOG = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kodeks_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);
        listKodeks = getActivity().findViewById(R.id.fkl_list);
        layoutManager = new LinearLayoutManager(context);
        listKodeks.setLayoutManager(layoutManager);

        kodeksListCallback = new KodeksListCallback() {
            @Override
            public void onKodeksClick(int position) {
                // getValue reads the flag at once; the same flag is raised below with postValue
                // just before a download starts.
                if (viewModel.documentTextIsDownloading.getValue()) {
                    new ToastEtalon(context, getString(R.string.fkl_doc_is_downloading), Toast.LENGTH_SHORT).show();
                } else {
                    // kodeksToShow must be set before the dialog is shown, because
                    // KodeksFragmentDialog reads it in its button handlers.
                    viewModel.kodeksToShow = viewModel.arrayKodeks.get(position);
                    if (viewModel.kodeksToShow.getDateSaved() != null) {
                        DialogFragment dialog = new KodeksFragmentDialog();
                        dialog.show(getFragmentManager(), "kodeks_dialog");
                    } else {
                        viewModel.saveToFavorites = false;
                        if (viewModel.checkNetwork()) {
                            // postValue applies true on the main thread later, not immediately.
                            viewModel.documentTextIsDownloading.postValue(true);
                            viewModel.downloadKodeks(viewModel.kodeksToShow.getTitle(), viewModel.kodeksToShow.getRegNumber());
                        } else {
                            // Without a network nothing is started and the downloading flag is
                            // left as it was.
                            return;
                        }
                    }
                }
            }
        };

        adapter = new KodeksListAdapter(viewModel.arrayKodeks, kodeksListCallback);
        listKodeks.setAdapter(adapter);
        // setHasFixedSize lets RecyclerView skip measuring itself again when item contents change.
        listKodeks.setHasFixedSize(true);
    }
}
