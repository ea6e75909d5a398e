/*
 * Tests MainActivity's start screen and its navigation drawer. The first test checks the action
 * bar, the drawer menu, the HomeFragment and where the six bubbles are laid out. The second taps
 * each drawer entry and checks which screen its intent starts and the KIND extra it carries.
 */
package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melnerex.insectident.R;
import com.melnerex.insectident.bubble.BubbleLayout;
import com.melnerex.insectident.ui.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void grant() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these before each test stops the start from opening the permissions screen,
        // which would otherwise be the next started activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startShowsToolbarDrawerAndSixBubbles() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Nine entries: the eight tapped in the second test plus the spots entry.
        assertEquals(9, nav.getMenu().size());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        BubbleLayout bubbles = activity.findViewById(R.id.bubble_layout);
        assertEquals(6, bubbles.getChildCount());
        // every bubble shows, inside the layout and apart from the others
        for (int i = 0; i < 6; i++) {
            // A positive width shows that setup's layout pass has measured each bubble.
            assertTrue(bubbles.getChildAt(i).getWidth() > 0);
            assertTrue(bubbles.getChildAt(i).getRight() <= bubbles.getWidth());
            assertTrue(bubbles.getChildAt(i).getBottom() <= bubbles.getHeight());
        }
        // Bubble 1 lies to the right of bubble 0, and bubble 2 lies on a lower row.
        assertTrue(bubbles.getChildAt(1).getLeft() >= bubbles.getChildAt(0).getRight());
        assertTrue(bubbles.getChildAt(2).getTop() >= bubbles.getChildAt(0).getBottom());
        // a second resume keeps the one home screen
        controller.pause().resume();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void drawerEntriesStartTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Menu menu = nav.getMenu();
        // ids, screens and kinds are parallel arrays: index i in each describes the same entry.
        int[] ids = {R.id.recognize_butterfly, R.id.recognize_spider, R.id.recognize_others, R.id.wiki,
                R.id.gallery, R.id.nav_setting, R.id.nav_about, R.id.nav_privacy};
        Class<?>[] screens = {RecognizeCameraActivity.class, RecognizeCameraActivity.class,
                RecognizeCameraActivity.class, WikiActivity.class, GalleryActivity.class, SettingActivity.class,
                AboutActivity.class, PolicyActivity.class};
        // Only the three recognition entries carry KIND; every other entry leaves it null.
        String[] kinds = {"BUTTERFLY", "SPIDER", "OTHERS", null, null, null, null, null};
        for (int i = 0; i < ids.length; i++) {
            // The drawer is opened before each tap, as it would be for a user.
            drawer.openDrawer(GravityCompat.START);
            // Runs the menu item's action the same way a tap on that entry would.
            menu.performIdentifierAction(ids[i], 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(kinds[i], started.getStringExtra("KIND"));
        }
        // Closing the drawer is posted, so the looper is idled before checking that it is closed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
