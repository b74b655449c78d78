/*
 * Drives MainActivity under Robolectric. The first test checks that each navigation-drawer item
 * puts its screen in the container, resumed and with the drawer closed, and that the remaining
 * items start the expected intents. The second test launches the activity twice to show that the
 * welcome screen starts only once and that a preference records this. Both tests read started
 * intents through getNextStartedActivity, which removes each intent it returns, so every assertion
 * sees only what was started since the previous one.
 */
package com.dorberel.android.sideloaderforfiretv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before each test builds an activity, so the setting is in place from the first
        // launch.
        AppTestSupport.searchOnThisMachine("127.0.0.1");
    }

    @Test
    public void everyDrawerItemOpensItsScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric gives each test a fresh application, so the first launch starts the welcome
        // screen. This assertion also consumes that intent, so later checks don't see it.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The drawer header item shows the device's model name.
        assertEquals(android.os.Build.MODEL, menu.findItem(R.id.nav_header_device_1).getTitle());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // Pairs of menu item id and the fragment class it must show. Two items, nav_sideload_apk
        // and nav_sd_card, share LocalFilePickerFragment.
        Object[][] screens = {
                {R.id.nav_sideload_apk, LocalFilePickerFragment.class},
                {R.id.nav_sideload_daydream, DreamPickerFragment.class},
                {R.id.nav_sd_card, LocalFilePickerFragment.class},
                {R.id.nav_select_fire_tv, DevicePickerFragment.class},
                {R.id.nav_sd_card_fire_tv, AdbFilePickerFragment.class},
                {R.id.nav_remote, RemoteFragment.class},
                {R.id.nav_app_launcher, AppLaunchFragment.class},
                {R.id.nav_shell_command, TerminalFragment.class},
                {R.id.nav_troubleshoot, TroubleshootFragment.class},
                {R.id.nav_sideload_app, AppPickerFragment.class},
        };
        for (Object[] screen : screens) {
            // The drawer is opened and frames are run before each click, so the later check that
            // the drawer closed is meaningful.
            drawer.openDrawer(Gravity.START);
            AppTestSupport.runFrames(drawer);
            // performIdentifierAction returns true only when the item was handled.
            assertTrue(menu.performIdentifierAction((Integer) screen[0], 0));
            AppTestSupport.runFrames(drawer);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screen[1], shown.getClass());
            assertTrue(shown.isResumed());
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }

        menu.performIdentifierAction(R.id.nav_quick_start, 0);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_website, 0);
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://vendor.example/support/", website.getDataString());
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + activity.getPackageName()));
        menu.performIdentifierAction(R.id.nav_tools, 0);
        // clickMenuItem reaches the options menu. The null result shows that neither nav_tools nor
        // Settings started an activity, since every earlier intent was already consumed.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void welcomeShowsOnTheFirstLaunchOnly() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Both activities share one application, so the second sees the preference the first
        // wrote.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
        // With a default of true, a missing key would fail this check; only a stored false passes.
        assertFalse(Prefs.getBoolean(RuntimeEnvironment.getApplication(), "pref_key_show_help", true));
    }
}
