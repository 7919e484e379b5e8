/*
 * Hosts the app's navigation graph inside a drawer layout and routes the toolbar, drawer menu and
 * options menu to its destinations. It observes LiveData in a shared ViewModelEtalon: the login
 * flag rebuilds the drawer menu, new search results, link results, cards and documents trigger
 * navigation, and three download flags drive one progress bar. Back presses on the document screen
 * walk a document stack held in the view model before leaving it. A speech recognizer is created
 * in onStart and destroyed in onStop, and it fills the simple search field. The replaying flag
 * makes the navigating observers ignore values that are delivered again between a recreation and
 * onResume.
 */
package by.melvono.etalonline;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import by.melvono.etalonline.DataClasses.CardToShow;
import by.melvono.etalonline.DataClasses.DocInSearchResults;
import by.melvono.etalonline.DataClasses.DocToShow;
import by.melvono.etalonline.UI.ContentDocumentFragment;
import by.melvono.etalonline.UI.FavoritesFragment;
import by.melvono.etalonline.UI.SearchResultsFragment;
import by.melvono.etalonline.UI.ToastEtalon;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, NavController.OnDestinationChangedListener
{

    /**
     * Built from the whole graph with the drawer attached, so the graph's start destination counts
     * as top level and shows the drawer toggle instead of an up arrow.
     */
    AppBarConfiguration appBarConfiguration;
    /**
     * Set in onCreate from the NavHostFragment, so it is null until onCreate has run.
     */
    public NavController navController;
    private ViewModelEtalon viewModel;
    /**
     * Static so it can be reached without an activity instance; onCreate assigns it on every
     * creation and onDestroy clears it.
     */
    public static Toolbar toolbar;
    DrawerLayout drawer;
    NavigationView navigationView;
    ProgressBar progressBar;
    /**
     * The toolbar's own title view, found by scanning its children in onCreate; its size and line
     * count change between document and other screens.
     */
    public static TextView toolbarTitle;
    /**
     * Sizes passed to TextView.setTextSize, which reads them as sp: the larger one for single-line
     * titles, the smaller one for the three-line document title.
     */
    public static float toolbarTitleTextSize;
    public static float toolbarTitleTextSizeSmall;
    /**
     * Shown or hidden for each destination, mainly by onDestinationChanged.
     */
    public CardView simpleSearchBar;

    /**
     * Created in onStart and destroyed in onStop; it stays null if recognition was never available
     * or creation threw.
     */
    SpeechRecognizer speechRecognizer;
    /**
     * Decides whether the microphone button starts listening or cancels a session in progress.
     */
    public boolean speechIsOn = false;
    EditText simpleSearch;
    ImageView btnSpeak;
    /**
     * Request code handed to requestPermissions when asking for RECORD_AUDIO.
     */
    public final static int RECORD_AUDIO_REQUEST_CODE = 100;
    // True from a recreation until onResume: the observers then hear again the values the
    // previous activity has already acted on.
    private boolean replaying;


    /**
     * The order matters: the toolbar, title view and search bar must exist before the destination
     * listener is added, because that listener uses them, and the view model must exist before any
     * observer is attached to its LiveData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A non-null bundle means this instance is a recreation, so the LiveData values about to
        // be delivered again have already been handled.
        replaying = savedInstanceState != null;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.colorWhite));

        setSupportActionBar(toolbar);

        this.simpleSearchBar = findViewById(R.id.bar_card_search);

        // Runs after setSupportActionBar and takes the first TextView child as the title; if the
        // toolbar has no TextView child, toolbarTitle is left unchanged.
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView)
            {
                toolbarTitle = (TextView) view;
                break;
            }
        }
        toolbarTitleTextSize = 19;
        toolbarTitleTextSizeSmall = 12;

        drawer = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The cast requires the navigation_fragment container to hold a NavHostFragment.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)).getNavController();

        appBarConfiguration =
                new AppBarConfiguration.Builder(navController.getGraph()).setDrawerLayout(drawer).build();

        // Installs NavigationUI's own icon and click handling; the two calls below run afterwards
        // so that their icon and click listener replace the ones set here.
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration);

        toolbar.setNavigationIcon(R.drawable.ic_toggle_white);

        // On the document screen the toolbar button acts like Back, so it walks the document stack
        // in onBackPressed; elsewhere navigateUp with the drawer opens the drawer at the top level
        // or goes up one destination.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (navController.getCurrentDestination().getId() == R.id.contentDocumentFragment)
                {
                    onBackPressed();
                } else
                {
                    NavigationUI.navigateUp(navController, drawer);
                }
            }
        });


        // Favorites is the initial title; onDestinationChanged sets titles for the other
        // destinations it knows.
        getSupportActionBar().setTitle(R.string.fragment_favorites);

        // Создаём модель представления
        // After a recreation the listener below fires at once and reads it.
        viewModel = ViewModelProviders.of(this).get(ViewModelEtalon.class);
        // A recreated screen sets the toolbar itself; a list open over the text is not restored.
        if (replaying) viewModel.tolbarVisibleState = View.VISIBLE;

        // Added after simpleSearchBar and toolbarTitle are assigned, since onDestinationChanged
        // uses both, and after NavigationUI's listener, so on favorites its icon choice overrides
        // NavigationUI's.
        navController.addOnDestinationChangedListener(this);

        progressBar = findViewById(R.id.progress_bar);

        // Скрываем клавиатуру при выдвижении бокового меню
        drawer.addDrawerListener(
                new DrawerLayout.DrawerListener()
                {
                    @Override
                    public void onDrawerSlide(@NonNull View drawerView,
                                              float slideOffset)
                    {
                        // Called on every slide step; hideKeyboard does nothing once no view has
                        // focus.
                        hideKeyboard();
                    }

                    @Override
                    public void onDrawerOpened(@NonNull View drawerView)
                    {

                    }

                    @Override
                    public void onDrawerClosed(@NonNull View drawerView)
                    {

                    }

                    @Override
                    public void onDrawerStateChanged(int newState)
                    {

                    }
                }
        );

        // Keeps the soft keyboard closed when the window first gets focus, even if an edit field
        // takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Clearing and reinflating the menu creates new action views, so the social-network click
        // listeners must be set again on every change. The value is unboxed, so userIsLogged must
        // always hold a non-null Boolean.
        viewModel.userIsLogged.observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(@Nullable Boolean data)
            {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.activity_main_drawer);

                boolean userIsLogged = viewModel.userIsLogged.getValue();
                navigationView.getMenu().findItem(R.id.nav_cabinet_exit).setVisible(userIsLogged);
                navigationView.getMenu().findItem(R.id.nav_cabinet).setVisible(!userIsLogged);
                navigationView.getMenu().findItem(R.id.nav_paysms).setVisible(userIsLogged);

                // Both social-network buttons live in the action view of the Instagram item; each
                // one skips navigation when the social screen is already shown, so the screen is
                // never stacked on itself.
                MenuItem itemInstargam = navigationView.getMenu().findItem(R.id.nav_instagram);
                itemInstargam.getActionView().findViewById(R.id.drawer_socnet_instagram).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (Objects.requireNonNull(navController.getCurrentDestination()).getId() != R.id.socialNetworkFragment)
                        {
                            // Name and address are stored before navigating because
                            // onDestinationChanged reads socialNetworkName for the toolbar title.
                            viewModel.socialNetworkName = getString(R.string.instagram);
                            viewModel.socialNetworkAddress = getString(R.string.instagram_address);
                            navController.navigate(R.id.socialNetworkFragment);
                            drawer.closeDrawer(GravityCompat.START);
                        }
                    }
                });
                itemInstargam.getActionView().findViewById(R.id.drawer_socnet_facebook).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (Objects.requireNonNull(navController.getCurrentDestination()).getId() != R.id.socialNetworkFragment)
                        {
                            viewModel.socialNetworkName = getString(R.string.facebook);
                            viewModel.socialNetworkAddress = getString(R.string.facebook_address);
                            navController.navigate(R.id.socialNetworkFragment);
                            drawer.closeDrawer(GravityCompat.START);
                        }
                    }
                });

                // showToastLogin marks a change caused by a login attempt, so the toast appears
                // only then; it is reset afterwards, so a later delivery of the same value, as
                // after a recreation, shows nothing. A successful login also leaves the login
                // screen with navigateUp.
                if (viewModel.userIsLogged.getValue())
                {
                    if (viewModel.showToastLogin)
                    {
                        new ToastEtalon(MainActivity.this, getResources().getString(R.string.flogin_register_success)).show();
                    }
                    if (navController.getCurrentDestination().getId() == R.id.loginCabinetFragment)
                    {
                        navController.navigateUp();
                    }
                    viewModel.showToastLogin = false;
                } else
                {
                    // On logout or failed login the stored cookie and client ID are overwritten
                    // with empty values and the in-memory cookie is cleared as well.
                    if (viewModel.showToastLogin)
                    {
                        new ToastEtalon(MainActivity.this, getResources().getString(R.string.flogin_register_failed)).show();
                    }
                    viewModel.showToastLogin = false;
                    viewModel.saveCookieAndClientID("", "", false, 0);
                    viewModel.etalonCookie = "";
                }

            }
        });

        // Создаём наблюдателя за изменением данных результатов поиска
        final Observer<ArrayList<DocInSearchResults>> searchResultsObserver = new Observer<ArrayList<DocInSearchResults>>()
        {
            @Override
            public void onChanged(@Nullable ArrayList<DocInSearchResults> data)
            {
                // The data argument is not read; the observer only decides where to navigate.
                if (replaying) return;

                // When results are already on screen, onViewCreated is run again on the current
                // fragment to rebuild it in place instead of pushing a second results screen;
                // getPrimaryNavigationFragment returns the fragment the NavHostFragment marks as
                // current.
                if (navController.getCurrentDestination().getId() == R.id.searchResultsFragment)
                {
                    Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
                    SearchResultsFragment searchResultsFragment = (SearchResultsFragment) navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
                    searchResultsFragment.onViewCreated(searchResultsFragment.getView(), searchResultsFragment.getArguments());
                } else
                {
                    navController.navigate(R.id.searchResultsFragment);
                }
            }
        };
        viewModel.searchResults.observe(this, searchResultsObserver);

        // Создаём наблюдателя за изменением данных ссылок документа
        final Observer<ArrayList<DocInSearchResults>> infoLinkResultsObserver = new Observer<ArrayList<DocInSearchResults>>()
        {
            @Override
            public void onChanged(@Nullable ArrayList<DocInSearchResults> data)
            {
                if (replaying) return;
                // Every new link result opens the link screen, even when it is already shown.
                navController.navigate(R.id.infoLinkFragment);
            }
        };
        viewModel.infoLinkResults.observe(this, infoLinkResultsObserver);

        // Создаём наблюдателя за изменением данных Карточки
        final Observer<CardToShow> cardToShowObserver = new Observer<CardToShow>()
        {
            @Override
            public void onChanged(@Nullable CardToShow data)
            {
                if (replaying) return;

                // A null card means the server had none for the document, so a toast replaces
                // navigation; in both cases cardIsDownloading is cleared, which lets the progress
                // bar hide once the other loads are idle.
                if (data != null)
                {
                    navController.navigate(R.id.cardFragment);
                } else
                {
                    new ToastEtalon(getApplicationContext(), getResources().getString(R.string.fsr_no_card_for_document), Toast.LENGTH_LONG).show();
                }
                viewModel.cardIsDownloading.setValue(false);
            }
        };
        viewModel.cardToShow.observe(this, cardToShowObserver);


        // Создаём наблюдателя за изменением показываемого документа
        final Observer<DocToShow> docToShowObserver = new Observer<DocToShow>()
        {
            @Override
            public void onChanged(@Nullable DocToShow data)
            {
                if (replaying) return;
                // During a mutual update each delivered document only advances the chain through
                // updateNext; no toast, navigation or flag reset happens on that path.
                if (viewModel.mutualUpdate)
                {
                    viewModel.updateNext();
                } else
                {
                    // A null document or empty text counts as no text; this branch shows a toast
                    // and does not reset the download and mode flags.
                    if (data == null || "".equals(data.getDocText()))
                    {
                        new ToastEtalon(getApplicationContext(), getResources().getString(R.string.fsr_no_text_for_document)).show();
                    } else
                    {
                        // Documents fetched for a refresh or only for saving are not displayed;
                        // the flags below are still reset for them.
                        if (!viewModel.isUpdate && !viewModel.forSaveOnly)
                        {
                            // If the document screen is already current, its WebView is refreshed
                            // and retitled in place instead of navigating again; the fragment is
                            // found by exact class among the NavHostFragment's children.
                            if (navController.getCurrentDestination().getId() == R.id.contentDocumentFragment)
                            {
                                Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
                                ContentDocumentFragment contentFragment = null;
                                List<Fragment> fragmentList = navHostFragment.getChildFragmentManager().getFragments();
                                for (Fragment fragment : fragmentList)
                                {
                                    if (fragment.getClass() == ContentDocumentFragment.class)
                                    {
                                        contentFragment = (ContentDocumentFragment) fragment;
                                        break;
                                    }
                                }
                                if (contentFragment != null)
                                {
                                    contentFragment.updateWebView();
                                    setContentFragmentTitle();
                                }
                            } else
                            {
                                navController.navigate(R.id.contentDocumentFragment);
                            }
                        }
                    }
                    // Reset after every displayed, refreshed or saved document, so the next fetch
                    // starts in plain display mode and the progress bar can hide.
                    viewModel.documentTextIsDownloading.setValue(false);
                    viewModel.isUpdate = false;
                    viewModel.forSaveOnly = false;
                }
            }
        };
        viewModel.docToShowLive.observe(this, docToShowObserver);


        // Индикатор прогресса виден, пока идёт хотя бы одна из загрузок
        final Observer<Boolean> cardIsDownloadingObserver = new Observer<Boolean>()
        {
            @Override
            public void onChanged(@Nullable Boolean isDownloading)
            {
                // Each of the three progress observers shows the bar while its own flag is true
                // and hides it only when all three flags are false. Example: search ends while a
                // card is still loading, so the bar stays visible until cardIsDownloading turns
                // false. All three values are unboxed and must be non-null.
                if (viewModel.cardIsDownloading.getValue())
                {
                    progressBar.setVisibility(View.VISIBLE);
                } else
                {
                    if (!viewModel.searchInProgress.getValue() && !viewModel.cardIsDownloading.getValue() && !viewModel.documentTextIsDownloading.getValue())
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };
        viewModel.cardIsDownloading.observe(this, cardIsDownloadingObserver);

        final Observer<Boolean> searchInProgressObserver = new Observer<Boolean>()
        {
            @Override
            public void onChanged(@Nullable Boolean isSearching)
            {
                if (viewModel.searchInProgress.getValue())
                {
                    progressBar.setVisibility(View.VISIBLE);
                } else
                {
                    if (!viewModel.searchInProgress.getValue() && !viewModel.cardIsDownloading.getValue() && !viewModel.documentTextIsDownloading.getValue())
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };
        viewModel.searchInProgress.observe(this, searchInProgressObserver);


        final Observer<Boolean> documentTextIsDownloadingObserver = new Observer<Boolean>()
        {
            @Override
            public void onChanged(@Nullable Boolean isDownloading)
            {
                if (viewModel.documentTextIsDownloading.getValue())
                {
                    progressBar.setVisibility(View.VISIBLE);
                } else
                {
                    if (!viewModel.searchInProgress.getValue() && !viewModel.cardIsDownloading.getValue() && !viewModel.documentTextIsDownloading.getValue())
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };
        viewModel.documentTextIsDownloading.observe(this, documentTextIsDownloadingObserver);


        viewModel.readCookieAndClientID();
        viewModel.getSMSPricesAndCheckUpdates();

        // Reassigned on every creation, so the view model always points at the current activity
        // instance.
        viewModel.activity = this;

        //Получить разрешения на запись
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST_CODE);
        }

        // Looked up here because onStart, which runs after onCreate, attaches the speech listeners
        // to these views.
        simpleSearch = findViewById(R.id.ff_search_simple);
        btnSpeak = findViewById(R.id.ff_button_speak);

     }


    /**
     * Marks speech as off, cancels the current recognition and restores the idle microphone icon;
     * speechRecognizer must be non-null when this is called.
     */
    public void stopSpeech()
    {
        speechIsOn = false;
        speechRecognizer.cancel();
        btnSpeak.setImageResource(R.drawable.ff_microphone);
    }

    @Override
    public boolean onSupportNavigateUp()
    {


        // Lets the navigation controller pop first and falls back to the default behaviour when
        // there is nothing to go up to.
        return navController.navigateUp()
                || super.onSupportNavigateUp();
    }

    /**
     * Checks in priority order: an open drawer is closed first, then favorites leaves edit mode,
     * then the document screen closes its contents or editions panel or steps back through
     * documentsStack, and only otherwise does the default Back run.
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        } else if (navController.getCurrentDestination().getId() == R.id.favoritesFragment)
        {
            Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
            FavoritesFragment favoritesFragment = null;
            List<Fragment> fragmentList = navHostFragment.getChildFragmentManager().getFragments();
            for (Fragment fragment : fragmentList)
            {
                if (fragment.getClass() == FavoritesFragment.class)
                {
                    favoritesFragment = (FavoritesFragment) fragment;
                    break;
                }
            }
            // When the favorites list reports edit mode, Back calls switchToEditMode and stays on
            // the screen.
            if ((favoritesFragment != null) && favoritesFragment.checkEditMode())
            {
                favoritesFragment.switchToEditMode();
            } else
            {
                if (navController.getCurrentDestination().getId() == R.id.contentDocumentFragment)
                {
                    navHostFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
                    ContentDocumentFragment contentFragment = null;
                    fragmentList = navHostFragment.getChildFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList)
                    {
                        if (fragment.getClass() == ContentDocumentFragment.class)
                        {
                            contentFragment = (ContentDocumentFragment) fragment;
                            break;
                        }
                    }

                    if ((contentFragment != null) && contentFragment.checkOpenContentOrEditions())
                    {
                        contentFragment.closeContentOrEditions();
                    } else
                    {
                        if (viewModel.documentsStack.size() > 0)
                        {
                            DocToShow docToShow = viewModel.documentsStack.get(viewModel.documentsStack.size() - 1);
                            if (docToShow == null)
                            {
                                viewModel.documentsStack.remove(viewModel.documentsStack.size() - 1);
                                DocToShow docBelowMarker = viewModel.documentsStack.get(viewModel.documentsStack.size() - 1);
                                viewModel.docToShowLive.setValue(docBelowMarker);
                                viewModel.documentsStack.remove(viewModel.documentsStack.size() - 1);
                                super.onBackPressed();
                            } else
                            {
                                viewModel.docToShowLive.setValue(docToShow);
                                viewModel.documentsStack.remove(viewModel.documentsStack.size() - 1);
                            }
                        } else
                        {
                            super.onBackPressed();
                        }
                    }
                } else
                {
                    super.onBackPressed();
                }
            }
        } else if (navController.getCurrentDestination().getId() == R.id.contentDocumentFragment)
        {
            Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
            ContentDocumentFragment contentFragment = null;
            List<Fragment> fragmentList = navHostFragment.getChildFragmentManager().getFragments();
            for (Fragment fragment : fragmentList)
            {
                if (fragment.getClass() == ContentDocumentFragment.class)
                {
                    contentFragment = (ContentDocumentFragment) fragment;
                    break;
                }
            }

            // An open contents or editions panel takes Back first, so the document itself stays on
            // screen.
            if ((contentFragment != null) && contentFragment.checkOpenContentOrEditions())
            {
                contentFragment.closeContentOrEditions();
            } else
            {
                // A non-null top entry is an earlier document shown on this same screen: it is
                // posted to docToShowLive, which the observer redraws in place, and popped. A null
                // entry is a marker: it is removed, the document under it is posted and removed
                // too, then the screen is left. Example: with stack [A, null, B], one Back shows B
                // and leaves [A, null]; the next removes null and A, posts A and leaves the
                // screen. A null marker must have an entry below it.
                if (viewModel.documentsStack.size() > 0)
                {
                    DocToShow docToShow = viewModel.documentsStack.get(viewModel.documentsStack.size() - 1);
                    if (docToShow == null)
                    {
                        viewModel.documentsStack.remove(viewModel.documentsStack.size() - 1);
                        DocToShow docBelowMarker = viewModel.documentsStack.get(viewModel.documentsStack.size() - 1);
                        viewModel.docToShowLive.setValue(docBelowMarker);
                        viewModel.documentsStack.remove(viewModel.documentsStack.size() - 1);
                        super.onBackPressed();
                    } else
                    {
                        viewModel.docToShowLive.setValue(docToShow);
                        viewModel.documentsStack.remove(viewModel.documentsStack.size() - 1);
                    }
                } else
                {
                    super.onBackPressed();
                }
            }
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs each time the menu is prepared, including after invalidateOptionsMenu on logout;
        // login and exit items swap with the login flag, while favorite-edit and update-check stay
        // hidden here.
        menu.findItem(R.id.main_menu_cabinet).setVisible(!viewModel.userIsLogged.getValue());
        menu.findItem(R.id.main_menu_cabinet_exit).setVisible(viewModel.userIsLogged.getValue());

        menu.findItem(R.id.main_menu_paysms).setVisible(viewModel.userIsLogged.getValue());

        menu.findItem(R.id.main_menu_favorite).setVisible(true);
        menu.findItem(R.id.main_menu_favorite_edit).setVisible(false);
        menu.findItem(R.id.main_menu_check_updates).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu choice closes the keyboard first.
        hideKeyboard();

        switch (item.getItemId())
        {
            case R.id.main_menu_a_search:
                // Visibility set before navigating matters only when no navigation happens;
                // otherwise onDestinationChanged sets it again for the new destination.
                simpleSearchBar.setVisibility(View.GONE);
                navController.navigate(R.id.advancedSearchFragment);
                return true;

            case R.id.main_menu_cabinet:
                simpleSearchBar.setVisibility(View.GONE);
                if (navController.getCurrentDestination().getId() != R.id.loginCabinetFragment)
                {
                    navController.navigate(R.id.loginCabinetFragment);
                }
                return true;

            case R.id.main_menu_cabinet_exit:
                new ToastEtalon(MainActivity.this, getResources().getString(R.string.flogin_exited)).show();
                // Logging out on favorites or search results keeps the search bar visible, since
                // no navigation follows to reset it.
                if ((navController.getCurrentDestination().getId() == R.id.favoritesFragment) || (navController.getCurrentDestination().getId() == R.id.searchResultsFragment))
                {
                    simpleSearchBar.setVisibility(View.VISIBLE);
                }
                // Cleared before userIsLogged is set, so the login observer, which runs on
                // setValue, shows no failure toast and only wipes the stored credentials.
                viewModel.showToastLogin = false;
                viewModel.userIsLogged.setValue(false);
                invalidateOptionsMenu();
                return true;

            case R.id.main_menu_paysms:
                simpleSearchBar.setVisibility(View.GONE);
                navController.navigate(R.id.paySmsFragment);
                return true;

            case R.id.main_menu_favorite:
                simpleSearchBar.setVisibility(View.VISIBLE);
                if (navController.getCurrentDestination().getId() != R.id.favoritesFragment)
                {
                    navController.navigate(R.id.favoritesFragment);
                }
                return true;

            case R.id.main_menu_favorite_edit:
                // Relies on viewModel.favFragment being set to the favorites screen.
                viewModel.favFragment.editFavorites();
                return true;


            case R.id.main_menu_history:
                simpleSearchBar.setVisibility(View.VISIBLE);
                if (navController.getCurrentDestination().getId() != R.id.historyFragment)
                {
                    navController.navigate(R.id.historyFragment);
                }
                return true;

            case R.id.main_menu_check_updates:
                viewModel.checkUpdates();
                return true;

            case R.id.main_menu_updateallfavorites:
                viewModel.updateAllFavorites();
                return true;

            case R.id.main_menu_settings:
                simpleSearchBar.setVisibility(View.GONE);
                navController.navigate(R.id.settingsFragment);
                return true;

            case R.id.main_menu_info:
                if (navController.getCurrentDestination().getId() == R.id.infoProgramFragment)
                    return true;
                // From the social screen the info item pops back instead of pushing the info
                // screen on top.
                if (navController.getCurrentDestination().getId() == R.id.socialNetworkFragment)
                {
                    navController.popBackStack();
                    return true;
                }
                navController.navigate(R.id.infoProgramFragment);
                return true;

            case R.id.main_menu_close_program:
                finish();
                return true;

            case R.id.main_menu_kodeks:
                if (navController.getCurrentDestination().getId() != R.id.kodeksListFragment)
                {
                    simpleSearchBar.setVisibility(View.VISIBLE);
                    navController.navigate(R.id.kodeksListFragment);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The drawer is closed at the end of every path; the two early returns for the info item
        // close it themselves.
        drawer = findViewById(R.id.drawer_layout);

        if (id == R.id.nav_cabinet)
        {
            simpleSearchBar.setVisibility(View.GONE);
            navController.navigate(R.id.loginCabinetFragment);
        } else if (id == R.id.nav_cabinet_exit)
        {
            simpleSearchBar.setVisibility(View.GONE);
            // Setting the flag runs the login observer, which clears the stored cookie and client
            // ID.
            viewModel.userIsLogged.setValue(false);
            new ToastEtalon(MainActivity.this, getResources().getString(R.string.flogin_exited)).show();
            viewModel.showToastLogin = false;
            invalidateOptionsMenu();
        } else if (id == R.id.nav_kodeks)
        {
            if (navController.getCurrentDestination().getId() != R.id.kodeksListFragment)
            {
                simpleSearchBar.setVisibility(View.VISIBLE);
                navController.navigate(R.id.kodeksListFragment);
            }
        } else if (id == R.id.nav_a_search)
        {
            simpleSearchBar.setVisibility(View.GONE);
            navController.navigate(R.id.advancedSearchFragment);
        } else if (id == R.id.nav_settings)
        {
            simpleSearchBar.setVisibility(View.GONE);
            navController.navigate(R.id.settingsFragment);
        } else if (id == R.id.nav_paysms)
        {
            simpleSearchBar.setVisibility(View.GONE);
            navController.navigate(R.id.paySmsFragment);
        } else if (id == R.id.nav_info)
        {
            // Same rules as the info item in the options menu: no-op on the info screen, pop back
            // from the social screen.
            if (navController.getCurrentDestination().getId() == R.id.infoProgramFragment)
            {
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
            if (navController.getCurrentDestination().getId() == R.id.socialNetworkFragment)
            {
                navController.popBackStack();
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
            navController.navigate(R.id.infoProgramFragment);
        } else if (id == R.id.nav_favorite)
        {
            simpleSearchBar.setVisibility(View.VISIBLE);
            if (navController.getCurrentDestination().getId() != R.id.favoritesFragment)
            {
                navController.navigate(R.id.favoritesFragment);
            }

        } else if (id == R.id.nav_history)
        {
            simpleSearchBar.setVisibility(View.VISIBLE);
            if (navController.getCurrentDestination().getId() != R.id.historyFragment)
            {
                navController.navigate(R.id.historyFragment);
            }
        } else if (id == R.id.nav_check_updates)
        {
            viewModel.checkUpdates();
        } else if (id == R.id.nav_updateallfavorites)
        {
            viewModel.updateAllFavorites();
        } else if (id == R.id.nav_close_programm)
        {
            finish();
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The search bar is first made visible and then hidden for destinations that do not use it;
     * the toolbar title is set here only for the destinations listed, and others keep the title
     * the toolbar already has.
     */
    @Override
    public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments)
    {

        // Скрываем клавиатуру при переключении фрагментов
        hideKeyboard();

        simpleSearchBar.setVisibility(View.VISIBLE);

        if (destination.getId() == R.id.favoritesFragment)
        {
            // Restores the custom toggle icon on favorites, where NavigationUI would otherwise
            // show its own.
            toolbar.setNavigationIcon(R.drawable.ic_toggle_white);
            toolbar.setVisibility(View.VISIBLE);
        }
        if (destination.getId() == R.id.paySmsFragment)
        {
            simpleSearchBar.setVisibility(View.GONE);
        }

        if (destination.getId() == R.id.searchResultsFragment)
        {
            simpleSearchBar.setVisibility(View.VISIBLE);
        }
        if (destination.getId() == R.id.advancedSearchFragment)
        {
            simpleSearchBar.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.fragment_asearch);
        }
        if (destination.getId() == R.id.kodeksListFragment)
        {
            simpleSearchBar.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(R.string.fragment_kodeks);
        }
        if (destination.getId() == R.id.loginCabinetFragment)
        {
            simpleSearchBar.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.fragment_login);
        }
        if (destination.getId() == R.id.registrationFragment)
        {
            simpleSearchBar.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.fragment_registration);
        }
        if (destination.getId() == R.id.settingsFragment)
        {
            simpleSearchBar.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.fragment_settings);
        }
        if (destination.getId() == R.id.infoProgramFragment)
        {
            simpleSearchBar.setVisibility(View.VISIBLE);
        }
        if (destination.getId() == R.id.socialNetworkFragment)
        {
            simpleSearchBar.setVisibility(View.GONE);
            // Uses the name stored just before navigating from the drawer.
            getSupportActionBar().setTitle(viewModel.socialNetworkName);
        }
        // setContentFragmentTitle switches the title to small multi-line text, so every other
        // destination must restore the large single-line style.
        if (destination.getId() == R.id.contentDocumentFragment)
        {
            simpleSearchBar.setVisibility(View.GONE);
            setContentFragmentTitle();
        } else
        {
            toolbarTitle.setTextSize(toolbarTitleTextSize);
            toolbarTitle.setSingleLine(true);

        }

    }


    /**
     * docToShowLive must hold a document. With a description present the title is the title, a
     * line break and the description; otherwise the title alone, shown in the small size on at
     * most three lines.
     */
    private void setContentFragmentTitle()
    {
        String title;
        if (viewModel.docToShowLive.getValue().getActDescr() != null)
        {
            title = viewModel.docToShowLive.getValue().getTitle() + "\n" + viewModel.docToShowLive.getValue().getActDescr();
        } else
        {
            title = viewModel.docToShowLive.getValue().getTitle();
        }
        toolbarTitle.setTextSize(toolbarTitleTextSizeSmall);
        toolbarTitle.setSingleLine(false);
        toolbarTitle.setMaxLines(3);
        toolbarTitle.setText(title);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // From here on the observers act on new values again.
        replaying = false;
        // Restores the visibility saved in onStop, or VISIBLE when onCreate reset it after a
        // recreation.
        toolbar.setVisibility(viewModel.tolbarVisibleState);
    }

    @Override
    protected void onStop()
    {
        // Saved in the view model so onResume can restore it, since the view model outlives this
        // activity instance.
        viewModel.tolbarVisibleState = toolbar.getVisibility();
        super.onStop();
        // Paired with the new recognizer that onStart creates on each start.
        if (speechRecognizer != null) speechRecognizer.destroy();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The static views would keep this activity alive after it is gone.
        toolbar = null;
        toolbarTitle = null;
    }

    @Override
    protected void onStart()
    {
        // A fresh listener and recognizer are built on every start, because onStop destroys the
        // previous recognizer.
        super.onStart();

        // Обработчик голосовых команд

        RecognitionListener listener = new RecognitionListener()
        {
            @Override
            public void onReadyForSpeech(Bundle params)
            {

            }

            @Override
            public void onBeginningOfSpeech()
            {

            }

            @Override
            public void onRmsChanged(float rmsdB)
            {

            }

            @Override
            public void onBufferReceived(byte[] buffer)
            {

            }

            @Override
            public void onEndOfSpeech()
            {

            }

            @Override
            public void onError(int error)
            {
                // Any recognition error returns the button, hint and flag to the idle state and
                // cancels the session.
                btnSpeak.setImageResource(R.drawable.ff_microphone);
                simpleSearch.setHint(R.string.ffavorites_hint);
                speechIsOn = false;
                speechRecognizer.cancel();
            }

            @Override
            public void onResults(Bundle results)
            {
                // The intent asks for at most one result, so only the first match is written into
                // the search field.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                if (matches != null)
                {
                    simpleSearch.setText(matches.get(0));
                }

                // Stops the session and restores the idle icon after results arrive.
                stopSpeech();
            }

            @Override
            public void onPartialResults(Bundle partialResults)
            {

            }

            @Override
            public void onEvent(int eventType, Bundle params)
            {

            }
        };


        try
        {
            // If creation throws, the exception is logged and speechRecognizer keeps its previous
            // value.
            if (SpeechRecognizer.isRecognitionAvailable(this))
            {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
                speechRecognizer.setRecognitionListener(listener);
            } else
            {
                Log.d("!!!", "Speech recognition not supported");
                // Without a recognition service the microphone button is hidden.
                btnSpeak.setVisibility(View.GONE);
            }
        } catch (Exception exc)
        {
            Log.d("!!!SpeechExc", exc.getMessage());
        }

        btnSpeak.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts only when speech is off and a recognizer exists; any other click,
                // including one with no recognizer, restores the idle state instead.
                if (!speechIsOn && speechRecognizer != null)
                {
                    btnSpeak.setImageResource(R.drawable.ff_microphone_green);
                    simpleSearch.setHint(R.string.speech_say);
                    simpleSearch.setText("");
                    speechIsOn = true;
                    // Cancels any session still in progress before starting a new one.
                    if (speechRecognizer != null) speechRecognizer.cancel();
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

                    speechRecognizer.startListening(intent);
                } else
                {
                    btnSpeak.setImageResource(R.drawable.ff_microphone);
                    simpleSearch.setHint(R.string.ffavorites_hint);
                    speechIsOn = false;
                    if (speechRecognizer != null) speechRecognizer.cancel();
                }

            }
        });


    }

    //Спрятать клавиатуру, считываем токен текущего фокуса и прячем клавиатуру
    private void hideKeyboard()
    {
        // With no focused view there is no window token to use, so nothing is hidden.
        View v = getCurrentFocus();
        if (v != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


}
