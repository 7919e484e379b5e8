package by.melvono.etalonline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.lifecycle.ViewModelProviders;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import by.melvono.etalonline.DataClasses.SettingsHolder;
import stubs.StandInServer;

/**
 * Starts the stand-in server, points the app at it through the server_url setting and launches
 * MainActivity the way the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by every test of a class; a test that stops it must start it again.
     */
    protected static StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ViewModelEtalon viewModel;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the app learns it only through the server_url
        // setting.
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void unpay() {
        // The paid flag is set through a static call, so it is cleared after every test and the
        // next one starts unpaid.
        StandInServer.setPaid("test", false);
    }

    protected MainActivity launch() {
        // The view model factory keeps the first test's Application in a static field; each test
        // has an Application of its own.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // A static field: a test that lowers the history size would otherwise pass it on to the
        // tests after it.
        SettingsHolder.maxHistorySize = 50;
        // Done before the preferences are written and the activity is built.
        giveDataFolderWithoutUnderscore();
        RuntimeEnvironment.getApplication().getSharedPreferences("etalon_ini", 0).edit()
                .putString("server_url", server.getBaseUrl()).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        viewModel = ViewModelProviders.of(activity).get(ViewModelEtalon.class);
        idle();
        return activity;
    }

    /**
     * Robolectric names the app's data folder "Class_method"; the app takes a "_" in a document's
     * link for an old edition, so the app gets a folder named as on a device, without one.
     */
    private static void giveDataFolderWithoutUnderscore() {
        try {
            Context base = RuntimeEnvironment.getApplication().getBaseContext();
            java.lang.reflect.Field packageInfo = base.getClass().getDeclaredField("mPackageInfo");
            packageInfo.setAccessible(true);
            Object loadedApk = packageInfo.get(base);
            // A restart() finds the folder already swapped and keeps it, with its saved data, as
            // long as the temp path holds no "_".
            if (base.getDataDir().getPath().indexOf('_') < 0) return;
            java.lang.reflect.Field dataDir = loadedApk.getClass().getDeclaredField("mDataDirFile");
            dataDir.setAccessible(true);
            dataDir.set(loadedApk, java.nio.file.Files.createTempDirectory("robolectric-app").toFile());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new start of the app: a new activity with a new view model. */
    protected MainActivity restart() {
        // The old activity is torn down first so that only one MainActivity is live when launch()
        // builds the next.
        controller.pause().stop().destroy();
        return launch();
    }

    protected void idle() {
        // Five passes of 20 ms, about 100 ms in all, give work finished on other threads time to
        // post back to the main looper.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    protected void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 15 s, then fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // One more idle so the UI updates posted with the change settle before the caller
                // asserts.
                idle();
                return;
            }
            sleep(20);
        }
        fail("condition not reached");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected int destination() {
        return activity.navController.getCurrentDestination().getId();
    }

    protected void waitForDestination(int id) {
        waitFor(() -> destination() == id);
    }

    /** A row of a list, laid out as on the screen. */
    protected View row(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Measured and laid out large so the rows are bound; findViewHolderForAdapterPosition
        // gives null for a row that is not.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    protected void search(String text) {
        ((TextView) activity.findViewById(R.id.ff_search_simple)).setText(text);
        click(R.id.ff_button_search);
    }

    /** The texts of the visible views under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, so its texts are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
