/*
 * Shows the saved favorite documents in a list, with a text search, swipe-to-delete and a checkbox
 * edit mode for bulk select and delete. The list data lives in the activity-scoped view model's
 * docsInFavorites live data. The fragment hands that same list object to the adapter, together
 * with a one-element isEditMode holder and the isChecked flag list, so both sides read the same
 * state. Row taps come back through RecycleViewCallBack and swipe deletes through
 * FavoritesSwipeCallback. Edit mode detaches the ItemTouchHelper, so swipes are off while the
 * boxes show, and isSwipeMode makes the next tap after a swipe only clear itself.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.etalonline.Database.DocInFavorites;
import by.melvono.etalonline.MainActivity;
import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

import java.io.File;
import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    private ViewModelEtalon viewModel;
    private Context context;
    private NavController navController;
    private RecycleViewCallBack recycleViewCallBack;
    private TextView textNoItems;
    private TextView textFavorites;
    /**
     * One flag per row of docsInFavorites, by list position, shared with the adapter;
     * switchToEditMode rebuilds it as all false each time edit mode turns on.
     */
    private ArrayList<Boolean> isChecked;
    /**
     * A single-element list rather than a boolean, so the adapter sees every change through the
     * shared reference; a boolean field passed to it would be copied.
     */
    private ArrayList<Boolean> isEditMode;
    private RelativeLayout bottomLayout;
    private ImageView btnSelectAll;
    private ImageView btnDeselectAll;
    private ImageView btnDeleteSelected;
    private RecyclerView listFavorites;
    private RecyclerView.LayoutManager layoutManager;
    private FavoritesListAdapter adapter;
    private FavoritesSwipeCallback favoritesSwipeCallback;
    private SwipeController swipeController;
    private ItemTouchHelper itemTouchhelper;
    private EditText simpleSearch;
    private ImageView btnSearch;

    /**
     * Set through showSwipeMode by the swipe controller; while true, the next long press, row tap
     * or update tap does nothing but clear it.
     */
    private boolean isSwipeMode;

    SpeechRecognizer speechRecognizer = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the layout manager, the adapter and the favorites' HTML files in the app's
        // files directory.
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navController= Navigation.findNavController(view);
        // Scoped to the activity, so docsInFavorites is the same object the dialog and other
        // screens use.
        viewModel= ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);
        isChecked = new ArrayList<>();
        isEditMode = new ArrayList<>();
        // The adapter reads index 0 while binding, so the holder must have its entry before the
        // adapter is set.
        isEditMode.add(false);
        // Gives the view model a handle on this fragment; onDestroyView clears it again.
        viewModel.favFragment=this;
        isSwipeMode=false;

        // Views are looked up through the activity, not the inflated view, so they must be in the
        // activity's current hierarchy when this runs.
        btnSearch = getActivity().findViewById(R.id.ff_button_search);

        textNoItems = getActivity().findViewById(R.id.ff_text_no_items);
        textFavorites = getActivity().findViewById(R.id.ff_text_favorites);

        recycleViewCallBack = new RecycleViewCallBack() {
            @Override
            public void onLongItemClick(int position) {
                // A long press right after a swipe only ends the swipe state; otherwise it toggles
                // edit mode on or off.
                if (isSwipeMode) {
                    isSwipeMode=false;
                    return;
                }
                else
                    switchToEditMode();
            }

            @Override
            public void onCheckBoxClick(int position, boolean checked) {
                // In edit mode a box tap stores the box's new state for that row; outside edit
                // mode the tap opens the document, like a row tap.
                if (isEditMode.get(0)) isChecked.set(position,checked);
                else {
                    showDocumentContent(position);
                }
            }

            @Override
            public void showDocumentContent(int position) {
                if (isSwipeMode) {
                    isSwipeMode=false;
                    return;
                }
                // Rows marked NeedForUpdate first ask, through a dialog, whether to update or
                // open; all other statuses open the stored text at once.
                if ((viewModel.docsInFavorites.getValue().get(position).getStatus()== DocInFavorites.FavoritesStatus.NeedForUpdate)) {
                    FavoritesFragmentDialog dialog = new FavoritesFragmentDialog(position);
                    dialog.show(getFragmentManager(), "favorites_dialog");
                }
                else {
                    String regRev = viewModel.docsInFavorites.getValue().get(position).getRegRev();
                    String regNumber = viewModel.docsInFavorites.getValue().get(position).getRegNumber();
                    String revNumber = viewModel.docsInFavorites.getValue().get(position).getRevNumber();
                    String title = viewModel.docsInFavorites.getValue().get(position).getTitle();
                    String actDescr = viewModel.docsInFavorites.getValue().get(position).getActDescr();
                    // The view model fetches the document text using these five fields of the row.
                    viewModel.db_getDocTextFile(regNumber,revNumber,regRev,title,actDescr);
                }
            }

            @Override
            public void updateDocument(int position) {
                if (isSwipeMode) {
                    isSwipeMode=false;
                    return;
                }

                DocInFavorites doc = viewModel.docsInFavorites.getValue().get(position);

                // Starts a refresh of this one document from its saved number, revision, text,
                // date, title and description.
                viewModel.updateOneDoc(doc.getRegNumber(),doc.getRevNumber(),doc.getTextNU(),doc.getDateSaved(),doc.getTitle(),doc.getActDescr());

            }
        };

        simpleSearch = getActivity().findViewById(R.id.ff_search_simple);
        simpleSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the keyboard's search action runs the search; other actions return false so
                // the default handling still applies.
                if (id== EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        listFavorites =getActivity().findViewById(R.id.ff_listfavorites);
        layoutManager=new LinearLayoutManager(context);
        listFavorites.setLayoutManager(layoutManager);

        // The adapter keeps the list object held at this moment, so changes show only as edits to
        // that same list followed by a notify.
        adapter = new FavoritesListAdapter(viewModel.docsInFavorites.getValue(),isChecked,recycleViewCallBack,isEditMode,context);
        listFavorites.setAdapter(adapter);

        listFavorites.setHasFixedSize(true);

        // On every redraw the swipe controller paints onto the list canvas; item decorations draw
        // this beneath the rows.
        listFavorites.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
        listFavorites.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state, including the start of a drag, hides the soft
                // keyboard.
                hideKeyboard();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        favoritesSwipeCallback = new FavoritesSwipeCallback() {
            @Override
            public void onDeleteClicked(int position) {
                deleteOneItem(position);
            }

            @Override
            public void showSwipeMode(boolean isSwipe) {
                isSwipeMode=isSwipe;
            }
        };
        // Swipe handling is attached here and stays attached until edit mode detaches it.
        swipeController = new SwipeController(favoritesSwipeCallback);
        itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(listFavorites);

        bottomLayout= getActivity().findViewById(R.id.ff_bottom_layout);
        btnSelectAll = getActivity().findViewById(R.id.ff_bottom_selectall);
        btnDeselectAll = getActivity().findViewById(R.id.ff_bottom_deselectall);
        btnDeleteSelected = getActivity().findViewById(R.id.ff_bottom_delete);

        btnDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loops up to the list size, so isChecked needs at least that many entries;
                // switchToEditMode creates them, and this button sits in the bar that shows only
                // in edit mode.
                for (int i=0;i<viewModel.docsInFavorites.getValue().size();i++) {
                    isChecked.set(i, false);

                }
                adapter.notifyDataSetChanged();
            }
        });

        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i=0;i<viewModel.docsInFavorites.getValue().size();i++) {
                    isChecked.set(i, true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        btnDeleteSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the checked rows and deletes each one's cached page named after its
                // regRev, so regRev "A1" removes A1.html in the files directory.
                ArrayList<DocInFavorites> docs = new ArrayList<>();
                ArrayList<DocInFavorites> allDocs = viewModel.docsInFavorites.getValue();
                for (int i=0;i<allDocs.size();i++) {
                    if (isChecked.get(i)) {
                        docs.add(allDocs.get(i));
                        File dfile = new File(context.getFilesDir(), allDocs.get(i).getRegRev() + ".html");
                        dfile.delete();
                    }
                }
                // The regRev keys also select the stored tables of contents to delete.
                DocInFavorites[] array= docs.toArray(new DocInFavorites[docs.size()]);
                String[] stringArray = new String[array.length];
                for (int i=0;i<array.length;i++) {
                    stringArray[i]=array[i].getRegRev();
                }
                // Removes the rows in place from the list object the adapter also holds, then
                // posts that same object so the observers run.
                allDocs.removeAll(docs);
                viewModel.synchronizeKodeksListWithFavorites();
                viewModel.docsInFavorites.postValue(allDocs);
                viewModel.db_deleteDocFromFavorites(array);
                viewModel.db_deleteTablesOfContent(stringArray);
                // Leaves edit mode directly: swipe comes back and the bottom bar hides, as in the
                // off branch of switchToEditMode.
                isEditMode.set(0,false);
                itemTouchhelper.attachToRecyclerView(listFavorites);
                bottomLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                checkDisplayingNoItems();
            }
        });

        // Observed with this view as owner, so the observer goes with the view.
        viewModel.docsInFavorites.observe(getViewLifecycleOwner(), new Observer<ArrayList<DocInFavorites>>() {
            @Override
            public void onChanged(ArrayList<DocInFavorites> arrayList) {
                // Every change of the favorites refreshes the empty-list text and redraws all
                // rows.
                checkDisplayingNoItems();
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always drops edit mode, with its bottom bar, and swiping comes back.
        if (isEditMode.get(0)) switchToEditMode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view model outlives this screen and must not keep it.
        viewModel.favFragment = null;
    }

    /**
     * Shows either the list or the "no items" text, by whether docsInFavorites is empty; the live
     * data must hold a list, not null.
     */
    private void checkDisplayingNoItems() {
        if (viewModel.docsInFavorites.getValue().size()>0) {
            listFavorites.setVisibility(View.VISIBLE);
            textNoItems.setVisibility(View.GONE);
        }
        else {
            listFavorites.setVisibility(View.GONE);
            textNoItems.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Removes one favorite after a swipe: its cached HTML file, its list entry and its database
     * rows and table of contents. position must be a valid index into docsInFavorites.
     */
    public void deleteOneItem(int position) {

        ArrayList<DocInFavorites> docs = viewModel.docsInFavorites.getValue();
        DocInFavorites doc = viewModel.docsInFavorites.getValue().get(position);
        File file = new File(context.getFilesDir(), doc.getRegRev() + ".html");
        file.delete();
        DocInFavorites[] array = {doc};
        String[] stringArray = {doc.getRegRev()};
        // Removing from the list the adapter holds, before the notify below, keeps the adapter's
        // rows in step with the data.
        docs.remove(position);
        viewModel.docsInFavorites.postValue(docs);
        viewModel.synchronizeKodeksListWithFavorites();
        viewModel.db_deleteDocFromFavorites(array);
        viewModel.db_deleteTablesOfContent(stringArray);
        adapter.notifyDataSetChanged();
        checkDisplayingNoItems();

    }

    /**
     * Same toggle as a long press on a row, for callers outside the list.
     */
    public void editFavorites() {
        switchToEditMode();
    }

    /**
     * Toggles edit mode, and does nothing while there are no favorites. Turning it on detaches
     * swipe handling, resets the flags and shows the bottom bar; turning it off hides the bar and
     * restores swipe.
     */
    public void switchToEditMode() {
        if (viewModel.docsInFavorites.getValue().size()>0) {
            if (!isEditMode.get(0)) {

                itemTouchhelper.attachToRecyclerView(null);
                isEditMode.set(0, true);
                isChecked.clear();
                // One false flag per current row, so 3 favorites give [false, false, false] and
                // the indices match positions.
                for (int i = 0; i < viewModel.docsInFavorites.getValue().size(); i++) {
                    isChecked.add(false);
                }
                bottomLayout.setVisibility(View.VISIBLE);

            }
            else {
                isEditMode.set(0, false);
                bottomLayout.setVisibility(View.GONE);
                itemTouchhelper.attachToRecyclerView(listFavorites);
            }
            adapter.notifyDataSetChanged();
        }


    }

    public boolean checkEditMode(){
        return isEditMode.get(0);
    }

    private void hideKeyboard() {

        // The window token comes from the focused view, so nothing happens when no view in the
        // activity has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    private void performSearch() {
        hideKeyboard();
        // The hosting activity must be MainActivity; any speech in progress stops before the
        // search.
        MainActivity main = (MainActivity)getActivity();
        if (main.speechIsOn) main.stopSpeech();
        String text = simpleSearch.getText().toString();
        // Input of exactly one or two spaces is also cleared in the field itself.
        if (text.equalsIgnoreCase(" ") || text.equalsIgnoreCase("  ")) {
            simpleSearch.setText("");
            text="";
        }
        // strip trailing spaces and dots
        while (text.length()>0 && (text.charAt(text.length()-1)==' '||text.charAt(text.length()-1)=='.')) {
            text=text.substring(0,text.length()-1);
        }
        // After trimming, "law .." becomes "law" and is searched, while "..." becomes empty and
        // shows a toast asking for search text.
        if (text.length()>0) {
            simpleSearch.setText(text);

            // Marks the search as running before it starts.
            viewModel.searchInProgress.setValue(true);
            viewModel.doSimpleSearch(text);
        }
        else {
            ToastEtalon toast = new ToastEtalon(getActivity(),"Введите текст для поиска");
            toast.show();
        }
    }

}
