/*
 * Connects the screens, the Retrofit server calls and the Room database, and publishes results
 * through MutableLiveData fields that the fragments observe. Retrofit callbacks arrive on the main
 * thread, all database work runs in order on one background thread, and results come back to the
 * main thread through onMain. Opening a document fetches its text and then its text version,
 * builds a DocToShow, writes it to a cache file, records a history row, prepares the row it would
 * be saved as and publishes it. Saved copies are files in the app's files directory plus database
 * rows, and an update chain walks the outdated ones through updateOneDoc and updateNext, guarded
 * by the isUpdate and mutualUpdate flags.
 */
package by.melvono.etalonline;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import org.jsoup.Jsoup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import by.melvono.etalonline.API.ApiRequests;
import by.melvono.etalonline.API.Constants;
import by.melvono.etalonline.API.ResponseCard;
import by.melvono.etalonline.API.ResponseDates;
import by.melvono.etalonline.API.ResponseDocument;
import by.melvono.etalonline.API.ResponseInfoDocument;
import by.melvono.etalonline.API.ResponseInfoSearch;
import by.melvono.etalonline.API.ResponseLogin;
import by.melvono.etalonline.API.ResponseNU;
import by.melvono.etalonline.API.ResponseSMS;
import by.melvono.etalonline.API.ResponseSearch;
import by.melvono.etalonline.API.ResponseShowSMS;
import by.melvono.etalonline.API.ResponseUpdateText;
import by.melvono.etalonline.API.ResponseUpdateTextArray;
import by.melvono.etalonline.API.SearchForm;
import by.melvono.etalonline.API.UpdateTextArrayItem;
import by.melvono.etalonline.DataClasses.CardToShow;
import by.melvono.etalonline.DataClasses.DocInSearchResults;
import by.melvono.etalonline.DataClasses.DocToShow;
import by.melvono.etalonline.DataClasses.SettingsHolder;
import by.melvono.etalonline.Database.DocInFavorites;
import by.melvono.etalonline.Database.DocInHistory;
import by.melvono.etalonline.Database.EtalonDatabase;
import by.melvono.etalonline.Database.Kodeks;
import by.melvono.etalonline.Database.TableOfContent;
import by.melvono.etalonline.Database.TableOfRevisions;
import by.melvono.etalonline.UI.ContentDocumentFragment;
import by.melvono.etalonline.UI.FavoritesFragment;
import by.melvono.etalonline.UI.ToastEtalon;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Joins the screens, the server and the database; it lives as long as the activity's task, so the
 * screens share the shown document, the lists and the login state through it.
 */
public class ViewModelEtalon extends AndroidViewModel {

    /**
     * Every preference read or written here lives in this one file: the login flag, cookie, client
     * id, login state, remembered login, history size and server address.
     */
    private static final String PREFS = "etalon_ini";
    /**
     * Sent as the page size with both first-page search requests.
     */
    private static final int PAGE_SIZE = 100;

    // Navigating LiveData starts unset: MainActivity navigates whenever they get a value.
    public MutableLiveData<Boolean> userIsLogged = new MutableLiveData<>(false);
    /**
     * The three progress flags are set to true before a request; failed() sets all three back to
     * false whenever a request fails.
     */
    public MutableLiveData<Boolean> searchInProgress = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> cardIsDownloading = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> documentTextIsDownloading = new MutableLiveData<>(false);
    public MutableLiveData<ArrayList<DocInSearchResults>> searchResults = new MutableLiveData<>();
    public MutableLiveData<ArrayList<DocInSearchResults>> infoLinkResults = new MutableLiveData<>();
    public MutableLiveData<CardToShow> cardToShow = new MutableLiveData<>();
    public MutableLiveData<DocToShow> docToShowLive = new MutableLiveData<>();
    // The screens keep these list objects, so they are filled in place, never replaced.
    public MutableLiveData<ArrayList<DocInFavorites>> docsInFavorites = new MutableLiveData<>(new ArrayList<DocInFavorites>());
    public MutableLiveData<ArrayList<DocInHistory>> docsInHistory = new MutableLiveData<>(new ArrayList<DocInHistory>());

    /**
     * The activity is set from outside; every use here checks it for null and otherwise falls back
     * to the application context or skips the step.
     */
    public MainActivity activity;
    public FavoritesFragment favFragment;
    /**
     * Documents left for another one are pushed here; a null entry marks a visit that came through
     * the linked-acts list.
     */
    public ArrayList<DocToShow> documentsStack = new ArrayList<>();
    public String placeInDoc = "";
    public String etalonCookie = "";
    // 1 - paid access, 2 - signed in without payment, 0 - guest
    public int stateLogin = 0;
    public boolean showToastLogin = false;
    public String socialNetworkName;
    public String socialNetworkAddress;
    public int tolbarVisibleState = View.VISIBLE;
    /**
     * mutualUpdate is true while updateAllFavorites is working through its queue; isUpdate makes
     * showDocument replace the saved copy instead of recording a visit.
     */
    public boolean mutualUpdate = false;
    public boolean isUpdate = false;
    public boolean forSaveOnly = false;
    /**
     * Passed by downloadKodeks as the save flag, so a code opened while it is true is also saved.
     */
    public boolean saveToFavorites = false;
    /**
     * The row the shown document would be saved as; showDocument creates it, and the constructor's
     * observer points it back at an earlier document when that one is shown again.
     */
    public DocInFavorites docToDownload;
    public TableOfContent tableOfContentForCurrent;
    /**
     * Filled from the database at start, then updated in place by
     * synchronizeKodeksListWithFavorites.
     */
    public ArrayList<Kodeks> arrayKodeks = new ArrayList<>();
    public Kodeks kodeksToShow;
    public String SMSInfoText = "";
    /**
     * Filled from the day value of the show-SMS response.
     */
    public int showSMS = 0;

    private final EtalonDatabase db;
    private final ApiRequests api;
    /**
     * One thread runs the database tasks one at a time in the order they were queued, so a
     * delete-then-insert pair or an insert followed by a trim never interleaves with another
     * write.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by updateAllFavorites and emptied from the front, one row per step, by updateNext.
     */
    private final ArrayList<DocInFavorites> updateQueue = new ArrayList<>();
    private DocToShow shownBeforeUpdate;
    // The row each document loaded from the server would be saved as; back navigation shows an
    // earlier document again, and the save button must then save that one.
    private final WeakHashMap<DocToShow, DocInFavorites> rowsToSave = new WeakHashMap<>();

    public ViewModelEtalon(@NonNull Application application) {
        super(application);
        SharedPreferences pref = prefs();
        // A size the user saved earlier replaces the default held by SettingsHolder;
        // setMaxHistorySize writes this key.
        SettingsHolder.maxHistorySize = pref.getInt("max_history_size", SettingsHolder.maxHistorySize);

        // Retrofit calls back on the main looper, on a device and under the host alike.
        Executor mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        // The server address can be overridden by the "server_url" preference. Retrofit tries
        // converters in the order they were added, so String responses come back as plain text
        // through the scalars converter and typed responses are parsed by SimpleXML.
        api = new Retrofit.Builder()
                .baseUrl(pref.getString("server_url", Constants.BASE_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .callbackExecutor(mainExecutor)
                .build()
                .create(ApiRequests.class);

        // By default Room refuses queries on the main thread, which is why every DAO call here
        // goes through dbExecutor.
        db = Room.databaseBuilder(application, EtalonDatabase.class, "etalon_db").build();
        // observeForever has no lifecycle, so it lasts as long as this object. When a
        // server-loaded document is shown again, for example after going back, the row to save and
        // the contents it refer to that document; saved copies opened offline have no entry and
        // leave both fields as they are.
        docToShowLive.observeForever(new Observer<DocToShow>() {
            @Override
            public void onChanged(DocToShow doc) {
                if (doc != null && rowsToSave.get(doc) != null) {
                    docToDownload = rowsToSave.get(doc);
                    tableOfContentForCurrent = new TableOfContent(doc.getRegNum(), doc.getRevNum(), doc.getContentHeaders());
                }
            }
        });
        loadFromDatabase();
    }

    private SharedPreferences prefs() {
        return getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void toast(String text) {
        // Uses the activity while one is set, otherwise the application context, so messages still
        // appear from callbacks that finish after the screen is gone.
        new ToastEtalon(activity != null ? activity : getApplication(), text).show();
    }

    private void onMain(Runnable runnable) {
        // LiveData.setValue must be called on the main thread, so results found on dbExecutor come
        // back through this handler.
        mainHandler.post(runnable);
    }

    private static String today() {
        // Day, month and four-digit year, with the day and month padded to two digits; history
        // rows and saved rows store this string.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date());
    }

    /**
     * Favorites and history are shown newest first; the codes list is seeded on the first start.
     */
    private void loadFromDatabase() {
        // Runs on dbExecutor. The list of codes is seeded only when its table is empty, pairing
        // the i-th title with the i-th registration number, so the two resource arrays must be the
        // same length and in the same order.
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<DocInFavorites> favorites = db.DocInFavoritesDao().getAllDocs();
                final List<DocInHistory> history = db.DocInHistoryDao().getAllDocs();
                if (db.KodeksDao().getRecordsNumber() == 0) {
                    String[] titles = getApplication().getResources().getStringArray(R.array.kodeks_titles);
                    String[] regNumbers = getApplication().getResources().getStringArray(R.array.kodeks_regnumbers);
                    ArrayList<Kodeks> seed = new ArrayList<>();
                    for (int i = 0; i < titles.length; i++) {
                        seed.add(new Kodeks(regNumbers[i], null, titles[i], null, DocInFavorites.FavoritesStatus.Active, null));
                    }
                    db.KodeksDao().insertKodeksList(seed);
                }
                final List<Kodeks> kodekses = db.KodeksDao().getAllKodekses();
                Collections.reverse(favorites);
                Collections.reverse(history);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // The rows are added to the existing list objects, and the same objects
                        // are set again only to notify observers.
                        docsInFavorites.getValue().addAll(favorites);
                        docsInFavorites.setValue(docsInFavorites.getValue());
                        docsInHistory.getValue().addAll(history);
                        docsInHistory.setValue(docsInHistory.getValue());
                        arrayKodeks.addAll(kodekses);
                        // This runs after the favorites have been added, so each code's saved
                        // date, edition and status reflect what is already saved.
                        synchronizeKodeksListWithFavorites();
                    }
                });
            }
        });
    }

    /**
     * Clears every progress flag and both update flags, so a failure during an update chain stops
     * it: updateOneDoc only moves on while mutualUpdate is true.
     */
    private void failed(Throwable t) {
        searchInProgress.setValue(false);
        cardIsDownloading.setValue(false);
        documentTextIsDownloading.setValue(false);
        mutualUpdate = false;
        isUpdate = false;
        toast("Нет связи с сервером");
    }

    // ---------------------------------------------------------------- session and account

    public void readCookieAndClientID() {
        SharedPreferences pref = prefs();
        // A session is restored only if a login was saved as successful; otherwise the fields keep
        // their guest defaults and userIsLogged does not change.
        if (pref.getBoolean("logged", false)) {
            etalonCookie = pref.getString("cookie", "");
            stateLogin = pref.getInt("state_login", 0);
            showToastLogin = false;
            userIsLogged.setValue(true);
        }
    }

    public void saveCookieAndClientID(String cookie, String clientId, boolean logged, int state) {
        // apply() writes in the background; stateLogin changes in memory at once, so code that
        // runs right after this sees the new state.
        prefs().edit().putString("cookie", cookie).putString("client_id", clientId)
                .putBoolean("logged", logged).putInt("state_login", state).apply();
        stateLogin = state;
    }

    public void saveLoginPassword(String login, String password, boolean remember) {
        // When remember is off, any login and password stored earlier are overwritten with empty
        // strings.
        prefs().edit().putBoolean("remember", remember)
                .putString("system1", remember ? login : "")
                .putString("system2", remember ? password : "").apply();
    }

    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline; the user is told and false
        // is returned.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            toast("Нет подключения к интернету");
            return false;
        }
        return true;
    }

    public void tryLogin(String login, String password, final boolean showToast) {
        api.checkLogin("login", login, password, true).enqueue(new Callback<ResponseLogin>() {
            @Override
            public void onResponse(Call<ResponseLogin> call, Response<ResponseLogin> response) {
                ResponseLogin body = response.body();
                showToastLogin = showToast;
                // Only states 1 and 2 count as signed in; any other state or a missing body
                // reports the user as not logged in.
                if (body != null && (body.getState() == 1 || body.getState() == 2)) {
                    // The session is the cookie the server set; later calls send it back.
                    StringBuilder cookie = new StringBuilder();
                    for (String header : response.headers().values("Set-Cookie")) {
                        if (cookie.length() > 0) cookie.append("; ");
                        // Only the name=value part of each Set-Cookie header is kept, dropping
                        // attributes, and several cookies are joined with "; ". For example,
                        // "SID=abc; Path=/" becomes "SID=abc".
                        cookie.append(header.split(";")[0]);
                    }
                    etalonCookie = cookie.toString();
                    saveCookieAndClientID(etalonCookie, body.getIdClient(), true, body.getState());
                    userIsLogged.setValue(true);
                } else {
                    userIsLogged.setValue(false);
                }
                // Redraws the options menu so it matches the new login state.
                if (activity != null) activity.invalidateOptionsMenu();
            }

            @Override
            public void onFailure(Call<ResponseLogin> call, Throwable t) {
                failed(t);
            }
        });
    }

    public void getSMSPricesAndCheckUpdates() {
        // The three requests run independently: the prices and show-SMS requests ignore failures,
        // and checkUpdates starts without waiting for either of them.
        api.getSMSPricesText("smsprices").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) SMSInfoText = response.body();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
        api.getShowSMS("showsms").enqueue(new Callback<ResponseShowSMS>() {
            @Override
            public void onResponse(Call<ResponseShowSMS> call, Response<ResponseShowSMS> response) {
                if (response.body() != null) showSMS = response.body().getShowDay();
            }

            @Override
            public void onFailure(Call<ResponseShowSMS> call, Throwable t) {
            }
        });
        checkUpdates();
    }

    public void sendSMS(String periodCode) {
        api.sendSMS("sendsms", periodCode, etalonCookie).enqueue(new Callback<ResponseSMS>() {
            @Override
            public void onResponse(Call<ResponseSMS> call, Response<ResponseSMS> response) {
                if (response.body() != null) toast(response.body().getSuccess());
            }

            @Override
            public void onFailure(Call<ResponseSMS> call, Throwable t) {
                failed(t);
            }
        });
    }

    // ---------------------------------------------------------------- search

    public void doSimpleSearch(String text) {
        searchInProgress.setValue(true);
        // Both kinds of search send their response to the same callback.
        api.firstPageSearch("search", PAGE_SIZE, null, new SearchForm(text).toXml()).enqueue(searchCallback);
    }

    public void doAdvancedSearch(SearchForm form, int sortKind, int sortDirect) {
        searchInProgress.setValue(true);
        api.advancedFirstPageSearch("advsearch", PAGE_SIZE, null, form.toXml(), sortKind, sortDirect).enqueue(searchCallback);
    }

    private final Callback<ResponseSearch> searchCallback = new Callback<ResponseSearch>() {
        @Override
        public void onResponse(Call<ResponseSearch> call, Response<ResponseSearch> response) {
            ArrayList<DocInSearchResults> results = new ArrayList<>();
            if (response.body() != null && response.body().getArrayDocuments() != null) {
                for (ResponseDocument doc : response.body().getArrayDocuments()) {
                    doc.setBooleanFields();
                    // Numbers run from 1 in response order, for example the third document becomes
                    // 3. The card control is offered only with paid access: logged in and state 1.
                    results.add(new DocInSearchResults(results.size() + 1, doc.getRegNum(), doc.getAktName(),
                            doc.isActive(), userIsLogged.getValue() && stateLogin == 1, doc.getAktDescr()));
                }
            }
            searchInProgress.setValue(false);
            // An empty result leaves searchResults unchanged, so its observers do not react to it;
            // only a message is shown.
            if (results.isEmpty()) {
                toast("Ничего не найдено");
            } else {
                searchResults.setValue(results);
            }
        }

        @Override
        public void onFailure(Call<ResponseSearch> call, Throwable t) {
            failed(t);
        }
    };

    // ---------------------------------------------------------------- documents

    /**
     * isActive is kept as the history row's status; a null revNumber asks for the current
     * edition.
     */
    public void getDocTextFromServer(String regNumber, String revNumber, String title, boolean isActive, String actDescr) {
        placeInDoc = "";
        // An act opened from the linked-acts list: the shown act and a marker go on the stack, so
        // back from it returns to the list, then to this act.
        if (activity != null && activity.navController.getCurrentDestination().getId() == R.id.infoLinkFragment) {
            documentsStack.add(docToShowLive.getValue());
            documentsStack.add(null);
        }
        loadDocument(regNumber, revNumber, title, isActive, actDescr, false);
    }

    /**
     * A link to another act: the shown one is kept on the stack so back returns to it.
     */
    public void seeDocLink(String regNumber) {
        // Unlike a visit through the linked-acts list, no null marker is pushed here, so back
        // returns straight to the act that held the link.
        documentsStack.add(docToShowLive.getValue());
        loadDocument(regNumber, null, null, true, null, false);
    }

    public void downloadKodeks(String title, String regNumber) {
        placeInDoc = "";
        // Passes saveToFavorites as the save flag, so showDocument also stores the code as a saved
        // copy when that field is true.
        loadDocument(regNumber, null, title, true, null, saveToFavorites);
    }

    private void loadDocument(final String regNumber, final String revNumber, final String title,
                              final boolean isActive, final String actDescr, final boolean save) {
        documentTextIsDownloading.setValue(true);
        // Two requests run one after the other: the text first, then its text version. An empty
        // string asks for the current edition. If only the version request fails, the document is
        // still shown with no version; only a failure to get the text goes to failed().
        api.getGZIPText("text", regNumber, etalonCookie, revNumber == null ? "" : revNumber).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A missing body becomes empty text. showDocument then builds no contents, cache
                // file, history row or save row, but still publishes the document.
                final String text = response.body() == null ? "" : response.body();
                api.getTextNU("textnu", regNumber, etalonCookie).enqueue(new Callback<ResponseNU>() {
                    @Override
                    public void onResponse(Call<ResponseNU> call, Response<ResponseNU> response) {
                        showDocument(regNumber, revNumber, title, isActive, actDescr, text,
                                response.body() == null ? null : response.body().getTextNU(), save);
                    }

                    @Override
                    public void onFailure(Call<ResponseNU> call, Throwable t) {
                        showDocument(regNumber, revNumber, title, isActive, actDescr, text, null, save);
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                failed(t);
            }
        });
    }

    private void showDocument(String regNumber, String revNumber, String title, boolean isActive,
                              String actDescr, String text, String textNU, boolean save) {
        // Callers that pass no title, such as seeDocLink, get the page's HTML title; Jsoup returns
        // an empty string when there is none.
        if (title == null) title = Jsoup.parse(text).title();
        DocToShow doc = new DocToShow(regNumber, revNumber, null, title, actDescr);
        doc.setDocText(text);
        if (text.length() > 0) {
            doc.createTableOfContents();
            doc.enableInfoLinks();
            File file = new File(getApplication().getCacheDir(), doc.getRegRev() + ".html");
            writeFile(file, doc.getDocText());
            doc.setDocLink("file://" + file.getAbsolutePath());
            tableOfContentForCurrent = new TableOfContent(regNumber, revNumber, doc.getContentHeaders());
            // Built now, with today's date and the text version, but written to the database only
            // by a save or an update.
            docToDownload = new DocInFavorites(regNumber, revNumber, title, today(),
                    isActive ? DocInFavorites.FavoritesStatus.Active : DocInFavorites.FavoritesStatus.NonActive, actDescr, textNU);
            rowsToSave.put(doc, docToDownload);
            // An update replaces a saved copy unseen, so it is no visit for the history.
            if (!isUpdate) addToHistory(regNumber, revNumber, title, actDescr, isActive);
        }
        // During an update the new text replaces the saved copy; a normal save needs non-empty
        // text. In both cases the document is still published afterwards.
        if (isUpdate) {
            replaceSavedDocument(doc);
        } else if (save && text.length() > 0) {
            saveShownDocument(doc);
        }
        docToShowLive.setValue(doc);
    }

    private void writeFile(File file, String text) {
        // Any exception is printed and not rethrown, so callers carry on whether or not the file
        // was written.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest row goes first and the list is trimmed in memory at once; the database insert and
     * its trim run in one task. For example, with a limit of 3 and 3 rows, the list grows to 4 and
     * loses its last row, and the database then counts 4 and deletes the oldest 1.
     */
    private void addToHistory(String regNumber, String revNumber, String title, String actDescr, boolean isActive) {
        final DocInHistory row = new DocInHistory(regNumber, revNumber, title, today(),
                isActive ? DocInHistory.HistoryStatus.Active : DocInHistory.HistoryStatus.NonActive, actDescr);
        final ArrayList<DocInHistory> history = docsInHistory.getValue();
        history.add(0, row);
        final int max = SettingsHolder.maxHistorySize;
        while (history.size() > max) history.remove(history.size() - 1);
        docsInHistory.setValue(history);
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                db.DocInHistoryDao().insertDoc(row);
                trimHistory(max);
            }
        });
    }

    private void trimHistory(int max) {
        // Called only inside dbExecutor tasks. A count at or below the limit gives no positive
        // excess, and nothing is deleted.
        int extra = db.DocInHistoryDao().getRecordsNumber() - max;
        if (extra > 0) db.DocInHistoryDao().deleteOldest(extra);
    }

    /**
     * A smaller size drops the oldest rows at once, from the list and the database.
     */
    public void setMaxHistorySize(final int size) {
        // Nothing here checks the size; the settings screen only passes values of 1 or more.
        SettingsHolder.maxHistorySize = size;
        prefs().edit().putInt("max_history_size", size).apply();
        ArrayList<DocInHistory> history = docsInHistory.getValue();
        while (history.size() > size) history.remove(history.size() - 1);
        docsInHistory.setValue(history);
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                trimHistory(size);
            }
        });
    }

    public void goInfoLink(String linkId) {
        // A document must be on screen, because its registration number is sent with the link id.
        final DocToShow shown = docToShowLive.getValue();
        searchInProgress.setValue(true);
        api.linkAkts("linkakts", shown.getRegNum(), linkId).enqueue(new Callback<ResponseInfoSearch>() {
            @Override
            public void onResponse(Call<ResponseInfoSearch> call, Response<ResponseInfoSearch> response) {
                ArrayList<DocInSearchResults> results = new ArrayList<>();
                if (response.body() != null && response.body().getArrayDocuments() != null) {
                    for (ResponseInfoDocument doc : response.body().getArrayDocuments()) {
                        doc.setBooleanFields();
                        results.add(new DocInSearchResults(results.size() + 1, doc.getRegNum(), doc.getAktName(),
                                doc.isActive(), userIsLogged.getValue() && stateLogin == 1, doc.getAktDescr()));
                    }
                }
                searchInProgress.setValue(false);
                if (results.isEmpty()) {
                    toast("Связанные документы не найдены");
                } else {
                    infoLinkResults.setValue(results);
                }
            }

            @Override
            public void onFailure(Call<ResponseInfoSearch> call, Throwable t) {
                failed(t);
            }
        });
    }

    public void getCard(String regNumber) {
        cardIsDownloading.setValue(true);
        api.getCard("card", regNumber).enqueue(new Callback<ResponseCard>() {
            @Override
            public void onResponse(Call<ResponseCard> call, Response<ResponseCard> response) {
                // A missing body publishes a null card.
                cardToShow.setValue(response.body() == null ? null : response.body().getCardToShow());
            }

            @Override
            public void onFailure(Call<ResponseCard> call, Throwable t) {
                failed(t);
            }
        });
    }

    public void askDates(final String regNumber, String cookie, final boolean isSaved, final ContentDocumentFragment fragment) {
        api.getDates("dates", regNumber, cookie).enqueue(new Callback<ResponseDates>() {
            @Override
            public void onResponse(Call<ResponseDates> call, Response<ResponseDates> response) {
                // The editions go into whichever document is shown when the reply arrives. For a
                // saved copy they are also stored by registration number, replacing the earlier
                // list.
                DocToShow doc = docToShowLive.getValue();
                // An empty list, not null, so showRevisions does not ask again.
                doc.setRevisions(new ArrayList<>());
                if (response.body() != null && response.body().getRawDates() != null) {
                    doc.addRevisions(response.body().getRawDates());
                }
                if (isSaved) db_insertTableOfRevisions(new TableOfRevisions(regNumber, doc.getRevisions()));
                fragment.showRevisions();
            }

            @Override
            public void onFailure(Call<ResponseDates> call, Throwable t) {
                failed(t);
            }
        });
    }

    // ---------------------------------------------------------------- saved documents

    /**
     * Writes the shown text as the saved copy, then the row; the file is what opens offline.
     */
    public void db_insertDocIntoFavorites(DocInFavorites doc) {
        // Uses the text of the document currently shown, so the row passed in must describe that
        // document.
        saveRowAndFile(doc, docToShowLive.getValue().getDocText());
    }

    private void saveRowAndFile(final DocInFavorites row, final String text) {
        // Saved copies live in the files directory, named after the registration key and edition.
        // The delete before the insert keeps at most one row per key, and both run after the file
        // is written.
        final File file = new File(getApplication().getFilesDir(), row.getRegRev() + ".html");
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                writeFile(file, text);
                db.DocInFavoritesDao().deleteByRegRev(row.getRegRev());
                db.DocInFavoritesDao().insertDoc(row);
            }
        });
    }

    /**
     * Deletes then inserts in one task, so a document has at most one contents table per key.
     */
    public void db_insertTableOfContent(final TableOfContent table) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                db.TableOfContentsDao().deleteTableOfContentByRegRev(table.getRegRev());
                db.TableOfContentsDao().insertTableOfContent(table);
            }
        });
    }

    public void db_addTextNU(final String regRev, final String textNU) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                db.DocInFavoritesDao().updateTextNU(regRev, textNU);
            }
        });
    }

    public void db_insertTableOfRevisions(final TableOfRevisions table) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                db.TableOfRevisionsDao().deleteTableOfRevisionsByRegNum(table.getRegNumber());
                db.TableOfRevisionsDao().insertTableOfRevisions(table);
            }
        });
    }

    /**
     * For each document, its row is removed by key and its editions by registration number.
     */
    public void db_deleteDocFromFavorites(final DocInFavorites[] docs) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (DocInFavorites doc : docs) {
                    db.DocInFavoritesDao().deleteByRegRev(doc.getRegRev());
                    db.TableOfRevisionsDao().deleteTableOfRevisionsByRegNum(doc.getRegNumber());
                }
            }
        });
    }

    public void db_deleteTablesOfContent(final String[] regRevs) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String regRev : regRevs) db.TableOfContentsDao().deleteTableOfContentByRegRev(regRev);
            }
        });
    }

    /**
     * Opens the saved copy with no server: the file, its saved contents and editions.
     */
    public void db_getDocTextFile(final String regNumber, final String revNumber, final String regRev,
                                  final String title, final String actDescr) {
        final File file = new File(getApplication().getFilesDir(), regRev + ".html");
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Both lookups run on dbExecutor; whether the file exists is checked back on the
                // main thread before anything is shown.
                final TableOfContent contents = db.TableOfContentsDao().getTableOfContentByRegRev(regRev);
                final TableOfRevisions revisions = db.TableOfRevisionsDao().getTableOfRevisions(regNumber);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!file.exists()) {
                            toast("Сохранённый текст документа не найден");
                            return;
                        }
                        DocToShow doc = new DocToShow(regNumber, revNumber, "file://" + file.getAbsolutePath(), title, actDescr);
                        // The text is the fixed marker "from_db" rather than the file's contents;
                        // the viewer reads the file through the link.
                        doc.setDocText("from_db");
                        if (contents != null) doc.setContentHeaders(contents.getContentDocuments());
                        if (revisions != null) doc.setRevisions(revisions.getRevisionsList());
                        tableOfContentForCurrent = contents;
                        placeInDoc = "";
                        // The status comes from the saved row with the same key, ignoring case.
                        // Without a match the document counts as in force, and a row that needs an
                        // update also counts as in force.
                        boolean active = true;
                        for (DocInFavorites saved : docsInFavorites.getValue()) {
                            if (saved.getRegRev().equalsIgnoreCase(regRev)) active = saved.getStatus() != DocInFavorites.FavoritesStatus.NonActive;
                        }
                        // Opening a saved copy is recorded in history just like a visit to a
                        // document from the server.
                        addToHistory(regNumber, revNumber, title, actDescr, active);
                        docToShowLive.setValue(doc);
                    }
                });
            }
        });
    }

    /**
     * The shown document goes to the saved ones as the save button puts it there; a copy saved
     * before under the same key is replaced.
     */
    private void saveShownDocument(DocToShow doc) {
        ArrayList<DocInFavorites> favorites = docsInFavorites.getValue();
        // Walks backwards so removing rows does not skip the next one; each row with the same key
        // is dropped before the new row goes to the top.
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (favorites.get(i).getRegRev().equalsIgnoreCase(doc.getRegRev())) favorites.remove(i);
        }
        favorites.add(0, docToDownload);
        docsInFavorites.setValue(favorites);
        // Reads docToDownload and tableOfContentForCurrent, which showDocument or the
        // constructor's observer point at this document.
        saveRowAndFile(docToDownload, doc.getDocText());
        db_insertTableOfContent(tableOfContentForCurrent);
        synchronizeKodeksListWithFavorites();
    }

    /**
     * Marks each code saved or not from the saved documents, and stores the list.
     */
    public void synchronizeKodeksListWithFavorites() {
        for (Kodeks kodeks : arrayKodeks) {
            DocInFavorites saved = null;
            for (DocInFavorites doc : docsInFavorites.getValue()) {
                // Matches by registration number, ignoring case, and takes the first match; the
                // list is newest first, so this is the most recently saved edition.
                if (doc.getRegNumber().equalsIgnoreCase(kodeks.getRegNumber())) {
                    saved = doc;
                    break;
                }
            }
            kodeks.setDateSaved(saved == null ? null : saved.getDateSaved());
            kodeks.setStatus(saved == null ? DocInFavorites.FavoritesStatus.Active : saved.getStatus());
            kodeks.setRevNumber(saved == null ? null : saved.getRevNumber());
            // A code with no saved copy goes back to its defaults: in force, no date or edition,
            // and a key equal to its registration number.
            kodeks.setRegRev(saved == null ? kodeks.getRegNumber() : saved.getRegRev());
            if (saved != null) kodeks.setActDescr(saved.getActDescr());
        }
        // The copy is taken on the main thread, so the background task writes this snapshot even
        // if the list changes later.
        final ArrayList<Kodeks> copy = new ArrayList<>(arrayKodeks);
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                db.KodeksDao().deleteAllKodekses();
                db.KodeksDao().insertKodeksList(copy);
            }
        });
    }

    // ---------------------------------------------------------------- updates

    /**
     * Sends the saved documents' text versions; those the server reports changed need an update.
     */
    public void checkUpdates() {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the rows from the database on dbExecutor rather than from the in-memory
                // list; if nothing is saved, no request is sent.
                List<DocInFavorites> saved = db.DocInFavoritesDao().getAllDocs();
                if (saved.isEmpty()) return;
                StringBuilder xml = new StringBuilder("<ListDoc>");
                for (DocInFavorites doc : saved) {
                    xml.append("<Doc><RegNum>").append(doc.getRegNumber()).append("</RegNum><TextNU>")
                            .append(doc.getTextNU() == null ? "" : doc.getTextNU()).append("</TextNU></Doc>");
                }
                xml.append("</ListDoc>");
                api.getUpdateTextArray("updatetextarray", xml.toString()).enqueue(new Callback<ResponseUpdateTextArray>() {
                    @Override
                    public void onResponse(Call<ResponseUpdateTextArray> call, Response<ResponseUpdateTextArray> response) {
                        if (response.body() == null || response.body().getArrayUpdates() == null) return;
                        ArrayList<DocInFavorites> favorites = docsInFavorites.getValue();
                        for (UpdateTextArrayItem item : response.body().getArrayUpdates()) {
                            // Only items that explicitly ask for an update count. Every saved row
                            // with the same registration number, ignoring case, is marked as
                            // needing an update.
                            if (!Boolean.TRUE.equals(item.getNeedUpdate())) continue;
                            for (DocInFavorites doc : favorites) {
                                if (doc.getRegNumber().equalsIgnoreCase(item.getRegNum())) {
                                    setStatus(doc, DocInFavorites.FavoritesStatus.NeedForUpdate);
                                }
                            }
                        }
                        docsInFavorites.setValue(favorites);
                        synchronizeKodeksListWithFavorites();
                    }

                    @Override
                    public void onFailure(Call<ResponseUpdateTextArray> call, Throwable t) {
                    }
                });
            }
        });
    }

    private void setStatus(final DocInFavorites doc, final DocInFavorites.FavoritesStatus status) {
        // The in-memory status changes at once; the database row is updated later, by key, with
        // the status's number.
        doc.setStatus(status);
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                db.DocInFavoritesDao().updateStatus(doc.getRegRev(), status.getStatusAsInt());
            }
        });
    }

    /**
     * Asks whether the saved text is outdated; if so the new text replaces the saved copy, which
     * is not shown.
     */
    public void updateOneDoc(final String regNumber, final String revNumber, String textNU, String dateSaved,
                             final String title, final String actDescr) {
        documentTextIsDownloading.setValue(true);
        api.getUpdateText("updatetext", regNumber, textNU, dateSaved).enqueue(new Callback<ResponseUpdateText>() {
            @Override
            public void onResponse(Call<ResponseUpdateText> call, Response<ResponseUpdateText> response) {
                ResponseUpdateText body = response.body();
                // A missing body or status counts as in force, as does status 1; any other value
                // means not in force.
                boolean active = body == null || body.getIntStatus() == null || body.getIntStatus() == 1;
                if (body != null && Boolean.TRUE.equals(body.getNeedUpdate())) {
                    // With isUpdate set, showDocument replaces the saved copy instead of recording
                    // a visit.
                    isUpdate = true;
                    loadDocument(regNumber, revNumber, title, active, actDescr, false);
                    return;
                }
                for (DocInFavorites doc : docsInFavorites.getValue()) {
                    if (doc.getRegNumber().equalsIgnoreCase(regNumber)) {
                        setStatus(doc, active ? DocInFavorites.FavoritesStatus.Active : DocInFavorites.FavoritesStatus.NonActive);
                    }
                }
                // No new text: the status of every saved row with this registration number is
                // updated, and the chain moves on while mutual updating is on.
                docsInFavorites.setValue(docsInFavorites.getValue());
                synchronizeKodeksListWithFavorites();
                documentTextIsDownloading.setValue(false);
                if (mutualUpdate) updateNext();
            }

            @Override
            public void onFailure(Call<ResponseUpdateText> call, Throwable t) {
                failed(t);
            }
        });
    }

    private void replaceSavedDocument(DocToShow doc) {
        for (DocInFavorites saved : docsInFavorites.getValue()) {
            if (saved.getRegNumber().equalsIgnoreCase(doc.getRegNum())) {
                final String oldRegRev = saved.getRegRev();
                // Every saved row with this registration number is moved to the edition just
                // loaded, taking its fields from docToDownload, which showDocument set just
                // before.
                saved.setRevNumber(docToDownload.getRevNumber());
                saved.setRegRev(docToDownload.getRegRev());
                saved.setDateSaved(docToDownload.getDateSaved());
                saved.setTextNU(docToDownload.getTextNU());
                saved.setStatus(docToDownload.getStatus());
                final DocInFavorites row = saved;
                final String text = doc.getDocText();
                final File file = new File(getApplication().getFilesDir(), row.getRegRev() + ".html");
                dbExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        writeFile(file, text);
                        // The row is found by its old key, and the old contents table is deleted
                        // in the same task. The new table's insert is queued afterwards, so when
                        // the key did not change, the delete still runs before the insert.
                        db.DocInFavoritesDao().updateDocAfterUpdate(oldRegRev, row.getRevNumber(), row.getRegRev(),
                                row.getDateSaved(), row.getTextNU(), row.getStatus().getStatusAsInt());
                        db.TableOfContentsDao().deleteTableOfContentByRegRev(oldRegRev);
                    }
                });
                db_insertTableOfContent(tableOfContentForCurrent);
            }
        }
        docsInFavorites.setValue(docsInFavorites.getValue());
        synchronizeKodeksListWithFavorites();
    }

    public void updateAllFavorites() {
        // Only rows already marked as needing an update are queued; shownBeforeUpdate remembers
        // the document on screen so it can be restored at the end.
        updateQueue.clear();
        for (DocInFavorites doc : docsInFavorites.getValue()) {
            if (doc.getStatus() == DocInFavorites.FavoritesStatus.NeedForUpdate) updateQueue.add(doc);
        }
        mutualUpdate = true;
        shownBeforeUpdate = docToShowLive.getValue();
        updateNext();
    }

    /**
     * Takes the next outdated document while mutual updating is on; the last one ends it.
     */
    public void updateNext() {
        // The final message also appears when the queue was empty from the start, that is, when
        // nothing needed updating.
        if (updateQueue.isEmpty()) {
            mutualUpdate = false;
            isUpdate = false;
            documentTextIsDownloading.setValue(false);
            // The updates went through docToShowLive; the act on screen becomes the current one
            // again, without being shown anew.
            if (shownBeforeUpdate != null && shownBeforeUpdate != docToShowLive.getValue()) {
                isUpdate = true;
                docToShowLive.setValue(shownBeforeUpdate);
            }
            toast("Сохранённые документы обновлены");
            return;
        }
        // Taken from the front, so rows are updated in list order, newest saved first.
        DocInFavorites doc = updateQueue.remove(0);
        updateOneDoc(doc.getRegNumber(), doc.getRevNumber(), doc.getTextNU(), doc.getDateSaved(), doc.getTitle(), doc.getActDescr());
    }
}
