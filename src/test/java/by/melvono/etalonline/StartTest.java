/*
 * Checks the first screen after launch. The saved documents page is shown with its empty text and
 * title. In the drawer, the account item is shown and the sign-out and SMS payment items are
 * hidden. The view model holds three codes.
 */
package by.melvono.etalonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void opensOnSavedDocumentsWithDrawerAndMenu() {
        launch();
        assertEquals(R.id.favoritesFragment, destination());
        // The no-items text shows because a fresh launch has nothing saved.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ff_text_no_items).getVisibility());
        assertEquals(activity.getString(R.string.fragment_favorites), MainActivity.toolbarTitle.getText().toString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        idle();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_cabinet).isVisible());
        assertFalse(menu.findItem(R.id.nav_cabinet_exit).isVisible());
        assertFalse(menu.findItem(R.id.nav_paysms).isVisible());
        assertEquals(3, viewModel.arrayKodeks.size());
    }
}
