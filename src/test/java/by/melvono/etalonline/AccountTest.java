/*
 * Drives the app under Robolectric through the account flow: signing in with bad, wrong and
 * correct credentials, keeping the session across a restart, signing out, the remembered form, the
 * registration page and an SMS pay request. The helpers open the sign-in form from the toolbar
 * menu, fill it in and return the toast text. assertSignedIn checks that toolbar and drawer items
 * switch together with the signed-in state. Each test calls launch first, and the second one signs
 * in before restarting, so the pay screen opens with a restored session.
 */
package by.melvono.etalonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign in, sign out, the session at the next start, registration and pay by SMS. */
public class AccountTest extends AppTestBase {

    /**
     * Lets pending work finish before reading the menu, so item visibility reflects the latest
     * sign-in state; every menu check in this class goes through here.
     */
    private Menu options() {
        idle();
        return MainActivity.toolbar.getMenu();
    }

    private void openForm() {
        options().performIdentifierAction(R.id.main_menu_cabinet, 0);
        idle();
    }

    /**
     * Returns the toast text shown after pressing the sign-in button; the remember flag sets the
     * check box that decides whether the form is filled in on a later visit.
     */
    private String signIn(String login, String password, boolean remember) {
        openForm();
        ((TextView) activity.findViewById(R.id.textLogin)).setText(login);
        ((TextView) activity.findViewById(R.id.textPassword)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(remember);
        // Clearing earlier toasts stops the wait below from ending on a stale one, such as the
        // bad-info toast from the first attempt.
        ShadowToast.reset();
        click(R.id.buttonLogin);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each signed-in item must be visible exactly when in is true, and each signed-out item
     * exactly when it is false, in both the toolbar and the drawer, so a half-updated menu fails.
     */
    private void assertSignedIn(boolean in) {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(in, options().findItem(R.id.main_menu_cabinet_exit).isVisible());
        assertEquals(!in, options().findItem(R.id.main_menu_cabinet).isVisible());
        assertEquals(in, options().findItem(R.id.main_menu_paysms).isVisible());
        assertEquals(in, drawer.findItem(R.id.nav_cabinet_exit).isVisible());
        assertEquals(!in, drawer.findItem(R.id.nav_cabinet).isVisible());
        assertEquals(in, drawer.findItem(R.id.nav_paysms).isVisible());
    }

    @Test
    public void signInMessagesSessionRememberAndSignOut() {
        launch();
        // An empty password and a wrong password produce different toasts, and neither attempt
        // leaves the sign-in screen.
        assertEquals(activity.getString(R.string.flogin_bad_info), signIn("test", "", true));
        assertEquals(activity.getString(R.string.flogin_register_failed), signIn("test", "wrong", false));
        assertEquals(R.id.loginCabinetFragment, destination());
        assertSignedIn(false);

        assertEquals(activity.getString(R.string.flogin_register_success), signIn("test", "test", true));
        assertEquals(R.id.favoritesFragment, destination());
        assertSignedIn(true);
        // 2 is the stateLogin value after a successful sign-in; the cookie is saved so it can be
        // compared after the restart.
        assertEquals(2, viewModel.stateLogin);
        String cookie = viewModel.etalonCookie;
        assertTrue(cookie, cookie.startsWith("SessionId="));

        // The restart must restore the same cookie and state rather than begin a fresh session.
        restart();
        assertSignedIn(true);
        assertEquals(cookie, viewModel.etalonCookie);
        assertEquals(2, viewModel.stateLogin);

        options().performIdentifierAction(R.id.main_menu_cabinet_exit, 0);
        idle();
        assertEquals(activity.getString(R.string.flogin_exited), ShadowToast.getTextOfLatestToast());
        assertSignedIn(false);
        // Signing out empties the cookie, and after the next restart stateLogin is 0.
        assertEquals("", viewModel.etalonCookie);
        restart();
        assertSignedIn(false);
        assertEquals(0, viewModel.stateLogin);

        // "Remember" was on for the last sign-in: the form comes filled.
        openForm();
        assertEquals("test", ((TextView) activity.findViewById(R.id.textLogin)).getText().toString());
        assertEquals("test", ((TextView) activity.findViewById(R.id.textPassword)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void registrationPageAndPayBySms() {
        launch();
        openForm();
        // Registration opens a web page instead of a native form; going back returns to the
        // sign-in screen.
        click(R.id.buttonRegistration);
        assertEquals(R.id.registrationFragment, destination());
        WebView page = activity.findViewById(R.id.rf_webView);
        assertEquals("https://portal.example/registration/", shadowOf(page).getLastLoadedUrl());
        activity.onBackPressed();
        idle();

        // Remember is off here, and the toast returned by this sign-in is not checked.
        signIn("petrova", "qwerty12", false);
        // The restored session is the one the SMS request carries.
        restart();
        options().performIdentifierAction(R.id.main_menu_paysms, 0);
        idle();
        assertEquals(R.id.paySmsFragment, destination());
        String info = ((TextView) activity.findViewById(R.id.fsms_info)).getText().toString();
        assertTrue(info, info.startsWith("Доступ к полным текстам документов по SMS"));
        // Only the one-day button is visible on this pay screen, and pressing it produces a toast
        // carrying the request text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fsms_btn_day).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fsms_btn_week).getVisibility());
        ShadowToast.reset();
        click(R.id.fsms_btn_day);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("Заявка на доступ на 1 день принята. Отправьте SMS с текстом ET 10002"));
    }
}
