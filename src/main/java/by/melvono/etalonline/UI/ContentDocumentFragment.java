/*
 * Shows one document in the activity's gesture web view and puts three overlays on it: a table of
 * contents, a list of revisions, and text search on the page. onViewCreated reads the current
 * document from the activity-scoped view model and loads its link plus the stored place into the
 * web view. It then finds the activity's views and wires every button. The contents list, the
 * revisions list and the two search bars each take over by swapping visibility with the web view,
 * the main toolbar and the bottom bars. The view model and the shown document sit in static
 * fields, so the static background task can reach the view model when it reports a fragment-only
 * text.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import by.melvono.etalonline.DataClasses.ContentDocument;
import by.melvono.etalonline.DataClasses.DocToShow;
import by.melvono.etalonline.DataClasses.RevisionDocument;
import by.melvono.etalonline.Database.DocInFavorites;
import by.melvono.etalonline.Database.TableOfRevisions;
import by.melvono.etalonline.MainActivity;
import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class ContentDocumentFragment extends Fragment {

    private NavController navController;
    /**
     * The activity's web view, found by id rather than in this fragment's own layout;
     * onViewCreated gives it the view model, this fragment and the search bar.
     */
    public GestureWebView web;
    /**
     * The document now shown, re-read from the view model in onViewCreated and updateWebView; the
     * revisions list reads its title and registration number.
     */
    public static DocToShow docToShow;
    /**
     * Base link of the shown page; the stored place or a contents anchor is appended to it when
     * loading.
     */
    private String docToShowLink;
    /**
     * Set after a save tap completes, so further taps do nothing until updateWebView clears it for
     * the next document.
     */
    public boolean saveDocumentClicked;
    private EditText editTextSearch, editTextContentSearch;
    /**
     * Static so the static InformNoFullText task can read login state and the activity in
     * onPostExecute; each onViewCreated reassigns it.
     */
    private static ViewModelEtalon viewModel;
    private ImageView btnSave, btnContent, btnSearch, btnReturnToText, btnMore, btnUp, btnDwn,
            btnExitSearch, btnFindInContent, btnContentDwn, btnContentUp, btnContentExitSearch;
    /**
     * One-based position of the selected contents match, shown before the total; it is zero when
     * nothing matches.
     */
    private Integer currentHighlightedNumber;
    /**
     * One-based position of the current match on the page; each new query resets it to 1, so the
     * find listener shows the first match.
     */
    private int currentWordNumber;
    private TextView twContentFindedWordNumber, twFindedWordNumber;
    private TextView twFalseToolbarText;
    private RelativeLayout documentLayout, bottomLayout, bottomLayoutForContent,
            falseToolbar;
    private ListView listView;
    private ArrayList<ContentDocument> contentsArray = null;
    /**
     * List index of the selected contents match; it is -1 after a query that matched nothing.
     */
    private Integer currentHighlightedIndex;
    /**
     * One flag per contents item, read by the contents adapter to mark matches. The search buttons
     * walk this list by index, so it lines up with contentsArray.
     */
    private ArrayList<Boolean> highlightContentItems;
    private ContentDocumentFragmentContentAdapter adapterContent;
    /**
     * findedWordNumber is the match count the web view reports, and findedContentItemTotal counts
     * the contents titles that match.
     */
    private int findedWordNumber, findedContentItemTotal;
    public RelativeLayout searchInContentLayout = null, searchLayout = null;
    /**
     * One list view serves both overlays, so these flags record which one is open for
     * checkOpenContentOrEditions.
     */
    private boolean tableOfContentsVisible, revisionsVisible;
    /**
     * Lets showRevisions pass this fragment to askDates from code where this would name an inner
     * object.
     */
    public ContentDocumentFragment contentFragment = this;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_content_document, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so every fragment of that activity gets the same view model
        // instance.
        viewModel = ViewModelProviders.of(getActivity()).get(ViewModelEtalon.class);


        // The live value must be non-null here, because the link is read from it right away.
        docToShow = viewModel.docToShowLive.getValue();
        docToShowLink = docToShow.getDocLink();

        tableOfContentsVisible = false;
        revisionsVisible = false;
        saveDocumentClicked = false;
        navController = Navigation.findNavController(getActivity(), R.id.navigation_fragment);
        web = Objects.requireNonNull(getActivity()).findViewById(R.id.webView);
        web.getSettings().setBlockNetworkLoads(false);

        web.setViewModel(viewModel);
        web.setContentDocumentFragment(this);
        // The view model's stored place is appended unchanged, so the page reopens where that
        // value points.
        web.loadUrl(docToShowLink + viewModel.placeInDoc);

        //проверка - показан ли фрагмент документа?

        InformNoFullText informNoFullText = new InformNoFullText();
        // Reads the document text off the main thread; a toast appears only if the text looks
        // truncated.
        informNoFullText.execute(docToShow);


        falseToolbar = getActivity().findViewById(R.id.fcd_like_toolbar);
        bottomLayout = getActivity().findViewById(R.id.fcd_bottom_layout);
        // A long press hides the bottom bar; leaving search or returning from a list shows it
        // again.
        bottomLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bottomLayout.setVisibility(View.GONE);
                return true;
            }
        });
        bottomLayoutForContent = getActivity().findViewById(R.id.fcd_bottom_layout_forcontent);
        documentLayout = getActivity().findViewById(R.id.fcd_contentcocument_textlayout);
        btnContent = getActivity().findViewById(R.id.fcd_show_content);
        btnSave = getActivity().findViewById(R.id.fcd_to_saveddoc);
        btnSearch = getActivity().findViewById(R.id.fcd_find_in_document);
        btnReturnToText = getActivity().findViewById(R.id.fcd_close_false_toolbar);
        btnMore = getActivity().findViewById(R.id.fcd_show_more);
        listView = getActivity().findViewById(R.id.fcd_list);
        highlightContentItems = new ArrayList<>();
        twFalseToolbarText = getActivity().findViewById(R.id.fcd_false_toolbar_text);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //проверка наличия в активном списке

                String docLink = viewModel.docToShowLive.getValue().getDocLink();
                String actDescr = viewModel.docToShowLive.getValue().getActDescr();

                // A link containing an underscore is treated as a non-current edition, which only
                // gets a toast and is never saved.
                if (docLink.contains("_")) {
                    ToastEtalon toastNotActual = new ToastEtalon(getActivity(), getActivity().getResources().getString(R.string.fcd_only_actual_edition), Toast.LENGTH_SHORT);
                    toastNotActual.show();
                } else {
                    //сохранение документа

                    if (!saveDocumentClicked) {

                        boolean docIsPresentInFavorites = false;

                        ArrayList<DocInFavorites> docsFav = viewModel.docsInFavorites.getValue();

                        // A case-insensitive match on regRev means the document is already saved,
                        // so only the sync, the toast and the flag run below.
                        for (DocInFavorites doc : docsFav) {
                            if (doc.getRegRev().equalsIgnoreCase(viewModel.docToShowLive.getValue().getRegRev())) {
                                docIsPresentInFavorites = true;
                                break;
                            }
                        }

                        if (!docIsPresentInFavorites) {
                            // Inserted at the front so the newest saved item comes first; the
                            // stored object is the view model's docToDownload, not the live
                            // document.
                            docsFav.add(0, viewModel.docToDownload);

                            viewModel.docsInFavorites.setValue(docsFav);
                            // Writes the document, its contents, its text and its revision list to
                            // the database through the view model.
                            viewModel.db_insertDocIntoFavorites(viewModel.docToDownload);
                            viewModel.db_insertTableOfContent(viewModel.tableOfContentForCurrent);
                            viewModel.db_addTextNU(viewModel.docToDownload.getRegRev(),viewModel.docToDownload.getTextNU());

                            //сохранение списка редакций
                            viewModel.db_insertTableOfRevisions(new TableOfRevisions(viewModel.docToShowLive.getValue().getRegNum(),
                                    viewModel.docToShowLive.getValue().getRevisions()));
                        }

                        // Runs whether or not anything was added.
                        viewModel.synchronizeKodeksListWithFavorites();

                        ToastEtalon toastDocSave = new ToastEtalon(getActivity(), getString(R.string.fcd_toast_docsaved), Toast.LENGTH_SHORT);
                        toastDocSave.show();

                        saveDocumentClicked = true;
                    }
                }
            }
        });


        btnContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The headers are fetched again on each tap; null or empty gives the no-contents
                // toast.
                contentsArray = viewModel.docToShowLive.getValue().getContentHeaders();
                if (contentsArray != null && contentsArray.size() > 0) {
                    // Adds one false flag per header, so every row has a flag to read and starts
                    // unmarked.
                    for (int i = 0; i < contentsArray.size(); i++) {
                        highlightContentItems.add(false);
                    }

                    //получено хранилище, строим оглавление, создаём его слушателя
                    hideKeyboard();
                    // Closes the page search first, so its bar and highlights do not stay behind
                    // the list.
                    if (btnExitSearch != null) btnExitSearch.callOnClick();
                    tableOfContentsVisible = true;
                    // The adapter shares highlightContentItems, so later in-place changes followed
                    // by notifyDataSetChanged repaint the marks without a new adapter.
                    adapterContent = new ContentDocumentFragmentContentAdapter(getActivity(), contentsArray, highlightContentItems);
                    listView.setAdapter(adapterContent);

                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (searchInContentLayout.getVisibility() == View.VISIBLE) {
                                // When the user starts dragging the list while the contents
                                // search is open, the keyboard is hidden.
                                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) hideKeyboard();
                            }

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }
                    });

                    // Swaps the page for the list: hides the web view, the real toolbar and the
                    // normal bottom bar, and shows the look-alike toolbar and the contents bottom
                    // bar.
                    web.setVisibility(View.GONE);
                    MainActivity.toolbar.setVisibility(View.GONE);
                    falseToolbar.setVisibility(View.VISIBLE);
                    twFalseToolbarText.setText(R.string.fcd_text_content);
                    bottomLayout.setVisibility(View.GONE);
                    bottomLayoutForContent.setVisibility(View.VISIBLE);
                    btnReturnToText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);

                    // A tap closes the list and loads the base link plus "#" and the header's
                    // link, so the page opens at that section; a header link "p5" loads the
                    // document link followed by "#p5".
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            hideKeyboard();
                            tableOfContentsVisible = false;

                            MainActivity.toolbar.setVisibility(View.VISIBLE);
                            falseToolbar.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            web.loadUrl(docToShowLink + "#" + contentsArray.get(position).getLink());
                            web.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            bottomLayoutForContent.setVisibility(View.GONE);

                        }
                    });
                } else {

                    ToastEtalon toastNoTableOfContents = new ToastEtalon(getActivity(), getResources().getString(R.string.fcd_no_contents));
                    toastNoTableOfContents.show();
                }
            }
        });


        searchInContentLayout = getActivity().findViewById(R.id.fcd_searchincontent_layout);
        btnContentDwn = getActivity().findViewById(R.id.fcd_searchcontent_button_down);
        btnContentUp = getActivity().findViewById(R.id.fcd_searchcontent_button_up);
        btnContentExitSearch = getActivity().findViewById(R.id.fcd_searchcontent_cancel_search);
        editTextContentSearch = getActivity().findViewById(R.id.fcd_searchcontent_text_to_find);
        twContentFindedWordNumber = getActivity().findViewById(R.id.fcd_searchcontent_finded_number);


        btnFindInContent = getActivity().findViewById(R.id.fcd_find_in_content);
        // Opens the contents search bar; setting the text to empty fires afterTextChanged, which
        // clears the old marks and counter.
        btnFindInContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //обнуление строки ввода
                searchInContentLayout.setVisibility(View.VISIBLE);

                editTextContentSearch.requestFocus();
                editTextContentSearch.setText("");
                showKeyboard(editTextContentSearch);
            }
        });

        editTextContentSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each change rebuilds the counters and flags from scratch, adding flags in
                // contentsArray order so flag i always belongs to row i.
                findedContentItemTotal = 0;
                currentHighlightedNumber = 0;
                highlightContentItems.clear();

                // Both sides are lower-cased for a case-insensitive substring test; the length
                // check stops an empty query, which every title contains, from marking all rows.
                String str = s.toString().toLowerCase();
                try {
                    int i = 0;

                    for (ContentDocument doc : contentsArray) {
                        String contentItem = doc.getTitle().toLowerCase();

                        highlightContentItems.add(false);

                        if (contentItem.contains(str) && str.length() > 0) {
                            findedContentItemTotal++;
                            highlightContentItems.set(i, true);
                        }
                        i++;
                    }

                    adapterContent.notifyDataSetChanged();

                    // Example: titles "General", "Terms", "General rules" and query "gen" give
                    // flags true, false, true, a total of 2 and index 0, so row 0 is selected and
                    // the label reads 1 of 2.
                    currentHighlightedIndex = highlightContentItems.indexOf(true);

                    if (currentHighlightedIndex >= 0) {
                        currentHighlightedNumber = 1;
                        listView.setSelection(currentHighlightedIndex);
                    }


                    // With no matches the label is cleared and no row is selected.
                    if (findedContentItemTotal > 0)
                        twContentFindedWordNumber.setText("1 из " + String.valueOf(findedContentItemTotal));
                    else if (findedContentItemTotal == 0)
                        twContentFindedWordNumber.setText("");

                } catch (Exception ex) {
                }
            }
        });


        btnContentDwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans forward from the selected match for the next true flag and stops at the
                // end without wrapping. With flags true, false, true and index 0 it skips 1,
                // selects 2 and shows 2 of 2; a further tap runs past the end and changes nothing.
                int index = currentHighlightedIndex;
                while (true) {
                    index++;
                    if (index >= highlightContentItems.size()) break;
                    if (highlightContentItems.get(index)) {
                        listView.setSelection(index);
                        currentHighlightedIndex = index;
                        currentHighlightedNumber++;
                        twContentFindedWordNumber.setText(String.valueOf(currentHighlightedNumber) + " из " + String.valueOf(findedContentItemTotal));
                        hideKeyboard();
                        break;
                    }
                }
            }
        });


        btnContentUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans backward from the row before the selected one and stops below 0 without
                // wrapping, counting the shown position down by one.
                int index = currentHighlightedIndex - 1;
                while (true) {
                    if (index < 0) break;
                    if (highlightContentItems.get(index)) {
                        listView.setSelection(index);
                        currentHighlightedIndex = index;
                        currentHighlightedNumber--;
                        twContentFindedWordNumber.setText(String.valueOf(currentHighlightedNumber) + " из " + String.valueOf(findedContentItemTotal));
                        hideKeyboard();
                        break;
                    } else index--;
                }
            }
        });


        btnContentExitSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to one false flag per header rather than an empty list, so the adapter
                // still has a flag for every row.
                searchInContentLayout.setVisibility(View.GONE);
                highlightContentItems.clear();
                for (int i = 0; i < contentsArray.size(); i++) {
                    highlightContentItems.add(false);
                }
                adapterContent.notifyDataSetChanged();

                hideKeyboard();
            }
        });


        btnReturnToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears both flags, because this one button closes whichever list, contents or
                // revisions, is shown.
                tableOfContentsVisible = false;
                revisionsVisible = false;

                listView.setVisibility(View.GONE);
                web.setVisibility(View.VISIBLE);
                MainActivity.toolbar.setVisibility(View.VISIBLE);
                falseToolbar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayoutForContent.setVisibility(View.GONE);

                hideKeyboard();

            }
        });


        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //проверка активации
                if (viewModel.userIsLogged.getValue() && viewModel.stateLogin == 1) {
                    showPopupMenu(v);
                } else if (viewModel.stateLogin == 2) {
                    ToastEtalon toastIsNotUserWithPayment = new ToastEtalon(getActivity(), getActivity().getResources().getString(R.string.fcd_toast_only_auth_user_withpayment), Toast.LENGTH_SHORT);
                    toastIsNotUserWithPayment.show();
                } else {
                    ToastEtalon toastIsNotUserWithPayment = new ToastEtalon(getActivity(), getActivity().getResources().getString(R.string.fcd_toast_only_auth_user), Toast.LENGTH_SHORT);
                    toastIsNotUserWithPayment.show();
                }
            }
        });

        searchLayout = getActivity().findViewById(R.id.fcd_contentcocument_searchlayout);

        btnDwn = getActivity().findViewById(R.id.fcd_button_down);
        btnUp = getActivity().findViewById(R.id.fcd_button_up);
        btnExitSearch = getActivity().findViewById(R.id.fcd_button_cancel_search);
        editTextSearch = getActivity().findViewById(R.id.fcd_text_to_find);
        twFindedWordNumber = getActivity().findViewById(R.id.fcd_finded_number);


        web.setSearchLayout(searchLayout);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the contents search and resets the counters; setting the text to empty
                // fires onTextChanged, which searches for "" and clears old matches.
                searchInContentLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                findedWordNumber = 0;
                currentWordNumber = 1;

                //обнуление строки ввода
                editTextSearch.requestFocus();
                editTextSearch.setText("");
                showKeyboard(editTextSearch);
            }
        });


        web.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                // findAllAsync can report more than once as counting proceeds, and the label is
                // written only while still at the first match, so a late count does not overwrite
                // a position reached with the arrows.
                findedWordNumber = numberOfMatches;

                if (findedWordNumber > 0 && currentWordNumber == 1)
                    twFindedWordNumber.setText("1 из " + String.valueOf(findedWordNumber));
                else if (findedWordNumber == 0)
                    twFindedWordNumber.setText("");
            }
        });


        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new search over the page, from its first match.
                // Deleting all text searches for "", which clears the matches.
                currentWordNumber = 1;
                web.findAllAsync(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btnDwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves only while below the total, so the counter never wraps; at match 3 of 3 a
                // tap does nothing.
                if (currentWordNumber < findedWordNumber) {
                    hideKeyboard();
                    web.findNext(true);
                    currentWordNumber++;
                    twFindedWordNumber.setText(String.valueOf(currentWordNumber) + " из " + String.valueOf(findedWordNumber));
                }
            }
        });

        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves back only above the first match, keeping the counter in step with the web
                // view's position.
                if (currentWordNumber > 1) {
                    hideKeyboard();
                    web.findNext(false);
                    currentWordNumber--;
                    twFindedWordNumber.setText(String.valueOf(currentWordNumber) + " из " + String.valueOf(findedWordNumber));
                }
            }
        });

        btnExitSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the bottom bar, even one hidden by a long press, and searches for "" to
                // clear the highlights on the page.
                bottomLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                hideKeyboard();
                web.findAllAsync("");
            }
        });
    }


    /**
     * Called after the view model's document changes: reloads the page at the stored place, closes
     * any page search and runs the fragment check again.
     */
    public void updateWebView() {

        docToShow = viewModel.docToShowLive.getValue();
        // The save button works again for the document now shown.
        saveDocumentClicked = false;

        docToShowLink = docToShow.getDocLink();
        web.loadUrl(docToShowLink + viewModel.placeInDoc);

        closeSearch();

        //проверка - показан ли фрагмент документа?
        InformNoFullText informNoFullText = new InformNoFullText();
        informNoFullText.execute(docToShow);
    }

    /**
     * Loads only the link, without the stored place, and leaves docToShow, the save flag and the
     * fragment check unchanged; later contents anchors use this link.
     */
    public void setWebViewDoc(DocToShow doc) {
        docToShowLink = doc.getDocLink();

        web.loadUrl(docToShowLink);
    }


    /**
     * Background check whose result is true when the document's text looks like a fragment rather
     * than the full text.
     */
    public static class InformNoFullText extends AsyncTask<DocToShow, Void, Boolean> {

        @Override
        protected Boolean doInBackground(DocToShow... docs) {

            DocToShow doc = docs[0];
            String text = "";
            if (doc.getDocText() != null && !doc.getDocText().equalsIgnoreCase("from_db"))
                text = doc.getDocText();
            else {
                //чтение файла с текстом
                StringBuilder sb = new StringBuilder();
                String link = doc.getDocLink().replace("file://", "");
                File file = new File(link);

                FileReader fr = null;
                try {
                    fr = new FileReader(file);
                    BufferedReader reader = new BufferedReader(fr);
                    // Lines are joined without separators; this text is only scanned for markers.
                    // If reading fails, the text stays empty, the result is false and no toast
                    // appears.
                    String line = reader.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = reader.readLine();
                    }
                    text = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fr != null) {
                        try {
                            fr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            //проверка - показан ли фрагмент документа?
            if (text.contains("....") && !text.contains("....»")) {
                return true;
            } else return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the main thread. A logged-in user with state 1 is told the saved copy was
            // made while not authorised; anyone else is told the full text needs paid access.
            if (result) {
                if (viewModel.userIsLogged.getValue() && viewModel.stateLogin == 1) {
                    ToastEtalon toastInformIsFragmentText = new ToastEtalon(viewModel.activity, "Показан фрагмент документа, т.к. документ был сохранен неавторизованным пользователем");
                    toastInformIsFragmentText.show();
                } else {
                    ToastEtalon toastInformIsFragmentText = new ToastEtalon(viewModel.activity, "Показан фрагмент документа. Полный текст доступен при оплате доступа");
                    toastInformIsFragmentText.show();
                }
            }
        }
    }

    private void showPopupMenu(View view) {

        PopupMenu popMenu = new PopupMenu(getActivity(), view);

        MenuInflater inflater = popMenu.getMenuInflater();
        inflater.inflate(R.menu.fcd_bottom_menu, popMenu.getMenu());

        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {

                    case R.id.fcd_menu_print:

                        return true;

                    case R.id.fcd_menu_card:

                        // Sets the downloading flag before the card request by registration
                        // number.
                        viewModel.cardIsDownloading.setValue(true);
                        viewModel.getCard(viewModel.docToShowLive.getValue().getRegNum());
                        return true;

                    case R.id.fcd_menu_revisions:
                        // Closes the keyboard and the page search before the list replaces the
                        // page.
                        hideKeyboard();

                        if (btnExitSearch != null) btnExitSearch.callOnClick();

                        showRevisions();
                        return true;

                    default:
                        return false;
                }
            }

        });
        popMenu.show();
    }

    /**
     * Three cases: with no revisions held and a logged-in user, asks the server for them; with
     * more than two held, shows them in the shared list; otherwise shows a toast.
     */
    public void showRevisions() {
        ArrayList<RevisionDocument> revisionsToShow = viewModel.docToShowLive.getValue().getRevisions();
        if (viewModel.userIsLogged.getValue() && revisionsToShow == null) {
            //загрузка ссылок на редакцию с сервера

            String regNumber = viewModel.docToShowLive.getValue().getRegNum();

            //проверка - документ есть в сохраненных?
            boolean isSavedDoc = false;
            ArrayList<DocInFavorites> savedDocuments = viewModel.docsInFavorites.getValue();
            // A case-insensitive match on registration number tells askDates whether the document
            // is among the saved ones.
            for (DocInFavorites doc : savedDocuments) {
                if (doc.getRegNumber().equalsIgnoreCase(regNumber)) {
                    isSavedDoc = true;
                    break;
                }
            }

            viewModel.askDates(regNumber, viewModel.etalonCookie, isSavedDoc, contentFragment);

        } else if (revisionsToShow != null && revisionsToShow.size() > 2) {
            revisionsVisible = true;

            FragmentContentDocumentRevisionsAdapter contentDocumentRevisionsAdapter = new FragmentContentDocumentRevisionsAdapter(getActivity(), revisionsToShow);

            searchInContentLayout.setVisibility(View.GONE);
            listView.setAdapter(contentDocumentRevisionsAdapter);
            MainActivity.toolbar.setVisibility(View.GONE);
            web.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            btnReturnToText.setVisibility(View.VISIBLE);
            falseToolbar.setVisibility(View.VISIBLE);

            // Looked up again before the look-alike toolbar's title is set to the revisions label.
            twFalseToolbarText = getActivity().findViewById(R.id.fcd_false_toolbar_text);
            twFalseToolbarText.setText(R.string.fcd_revisions);
            listView.setVisibility(View.VISIBLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    listView.setVisibility(View.GONE);
                    btnReturnToText.setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);

                    bottomLayout.setVisibility(View.VISIBLE);
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    falseToolbar.setVisibility(View.GONE);

                    // недействующая редакция загружается без правок, "full" - с правками, "original" - без правок
                    boolean withEdition = !revisionsToShow.get(position).getState().equalsIgnoreCase("notAction");

                    if (revisionsToShow.get(position).getState().equalsIgnoreCase("full"))
                        withEdition = true;

                    if (revisionsToShow.get(position).getState().equalsIgnoreCase("original"))
                        withEdition = false;

                    // Only the first line of the title goes with the request: "Act\nsubtitle"
                    // becomes "Act".
                    String docTitle = docToShow.getTitle();

                    if (docTitle.contains("\n"))
                        docTitle = docTitle.substring(0, docTitle.indexOf("\n"));

                    // The document shown now is pushed onto the view model's stack before the
                    // revision text is requested.
                    viewModel.documentsStack.add(viewModel.docToShowLive.getValue());

                    revisionsVisible = false;

                    viewModel.getDocTextFromServer(docToShow.getRegNum(), revisionsToShow.get(position).getValue(), docTitle, withEdition, revisionsToShow.get(position).getEdition());
                    // The downloading flag is set after the request call has been made.
                    viewModel.documentTextIsDownloading.setValue(true);
                }
            });

        } else {
            ToastEtalon toastNoRevisionsLinks = new ToastEtalon(getActivity(), getResources().getString(R.string.fcd_no_revisions));
            toastNoRevisionsLinks.show();
        }
    }

    /**
     * Uses the window token of the activity's focused view and does nothing when no view has
     * focus.
     */
    void hideKeyboard() {

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called right after requestFocus, so the keyboard attaches to the field that was just
     * focused.
     */
    private void showKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 0);
    }

    /**
     * True while the contents list or the revisions list covers the page.
     */
    public boolean checkOpenContentOrEditions() {
        return tableOfContentsVisible || revisionsVisible;
    }

    /**
     * Clicks the return button, so closing takes the same path as a user tap.
     */
    public void closeContentOrEditions() {
        btnReturnToText.callOnClick();
    }

    public void closeSearch() {
        // btnExitSearch is assigned only in onViewCreated, so before that this call does nothing.
        if (btnExitSearch != null) btnExitSearch.callOnClick();
    }
}
