/*
 * Drives the info screen, opened from the main menu, through one test. It checks that the web view
 * received a page and that the call button sends a dial intent. It checks that the two social
 * buttons open their pages, and that the menu item and Back both return to the info page. It ends
 * with the close item.
 */
package by.melvono.etalonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

public class InfoTest extends AppTestBase {

    @Test
    public void infoPageDialsAndOpensSocialPagesThatGoBack() {
        launch();
        // No speech recognizer here: the microphone hides and the search box stays.
        assertEquals(View.GONE, activity.findViewById(R.id.ff_button_speak).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.main_menu_info);
        idle();
        assertEquals(R.id.infoProgramFragment, destination());
        // The info page is put in as data rather than a URL. More than 100 characters only shows
        // that some text was loaded.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.finfo_webView)).getLastLoadData().data.length() > 100);

        click(R.id.finfo_btn);
        // Robolectric records started activities instead of running them. Only the tel: scheme of
        // the dial intent is checked, not the number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().startsWith("tel:"));

        click(R.id.finfo_instagram);
        assertEquals(R.id.socialNetworkFragment, destination());
        assertEquals(activity.getString(R.string.instagram_address),
                shadowOf((WebView) activity.findViewById(R.id.fsn_webView)).getLastLoadedUrl());
        assertEquals("Instagram", MainActivity.toolbarTitle.getText().toString());
        // The info item from a social page goes back to the info page.
        shadowOf(activity).clickMenuItem(R.id.main_menu_info);
        idle();
        assertEquals(R.id.infoProgramFragment, destination());

        click(R.id.finfo_facebook);
        assertEquals(activity.getString(R.string.facebook_address),
                shadowOf((WebView) activity.findViewById(R.id.fsn_webView)).getLastLoadedUrl());
        // Back from the Facebook page lands on the info page too, as the menu item did from
        // Instagram.
        activity.onBackPressed();
        idle();
        assertEquals(R.id.infoProgramFragment, destination());

        shadowOf(activity).clickMenuItem(R.id.main_menu_close_program);
        // isFinishing becomes true once finish() has been called, so the close item ends the
        // activity.
        assertTrue(activity.isFinishing());
    }
}
