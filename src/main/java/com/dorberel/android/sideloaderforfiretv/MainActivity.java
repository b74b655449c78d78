/*
 * Hosts the navigation drawer and swaps one fragment at a time into R.id.container as drawer items
 * are chosen, clearing the fragment back stack first. onCreate sets up the toolbar, drawer toggle
 * and first fragment, starts a DeviceDiscovery that onDestroy stops, and opens WelcomeActivity on
 * first launch. Key presses other than back, home and menu are handed to the fragment tagged
 * "remoteFragment" when it is present, the same tag the remote drawer item uses.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends android.support.v7.app.AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DeviceDiscovery remoteManager;

    private void shareApp() {
        // The message ends with a store listing URL built from this app's package name.
        String message = "Check out the Sideloader for Fire TV app: \n\nhttps://play.google.com/store/apps/details?id="
                + getPackageName() + "\n";
        try {
            android.content.Intent sendIntent = new android.content.Intent();
            sendIntent.setAction(android.content.Intent.ACTION_SEND);
            CharSequence appLabel = this.getPackageManager().getApplicationLabel(this.getApplicationInfo());
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appLabel);
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            // The intent is wrapped in a chooser titled Share; any exception is logged and
            // swallowed instead of reaching the caller.
            startActivity(android.content.Intent.createChooser(sendIntent, "Share"));

        } catch(Exception e) {
            Log.e("startShare()", "Exception");
        }
    }

    public void openDrawerDelayed() {
        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Nothing is posted when the drawer is missing or already open; otherwise a DrawerCloser
        // built with this activity and the drawer runs after 2750 ms.
        if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.postDelayed(new DrawerCloser(this, mDrawerLayout), 2750L);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the activity when the drawer is closed
        // or absent.
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Orientation is fixed, ignoring the device sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle mDrawerToggle =  new android.support.v7.app.ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // The toggle follows drawer slides, and syncState() aligns its toolbar icon with the
        // drawer's current open or closed state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header item shows this device's model name.
        navigationView.getMenu().findItem(R.id.nav_header_device_1)
                .setTitle(android.os.Build.MODEL);

        // The app picker is the starting screen, the same fragment the nav_sideload_app item
        // shows.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                .replace(R.id.container, AppPickerFragment.newInstance())
                .commit();

        remoteManager = new DeviceDiscovery(this);

        KeyManager.init(this);
        // Below API 17 the daydream item is both disabled and hidden, so it cannot be chosen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final MenuItem item = navigationView.getMenu().findItem(R.id.nav_sideload_daydream);
            item.setEnabled(false).setVisible(false);
            mDrawerLayout.invalidate();
        }

        // The flag defaults to true, so the welcome screen opens on the first launch; it is
        // written false before starting, so it shows only once unless preferences are cleared.
        if (Prefs.getBoolean(this, "pref_key_show_help", true)) {
            Prefs.putBoolean(this, "pref_key_show_help", false);
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (remoteManager != null)
            remoteManager.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, home and menu always go to the default handling, so navigation keeps working while
        // the remote is shown.
        final boolean suspendDispatch = keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_HOME
                && keyCode != KeyEvent.KEYCODE_MENU;

        boolean result;
        if (suspendDispatch) {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            android.support.v4.app.Fragment fragment = null;
            // Finding the fragment by tag ties this to the "remoteFragment" tag given when the
            // remote item is selected.
            if (fm != null)
                fragment = fm.findFragmentByTag("remoteFragment");

            // Once the remote fragment is present the key counts as handled, whatever
            // handleKeyDown does.
            if (fragment != null) {
                ((RemoteFragment)fragment).handleKeyDown(keyCode, event);
                result = true;
            }
            else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // Flag 1 is POP_BACK_STACK_INCLUSIVE; with a null name it pops every back stack entry, so
        // each drawer choice starts from an empty stack.
        fragmentManager.popBackStack(null, 1);

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.nav_sideload_app) {
            // Each fragment branch replaces the container's fragment with the same fade
            // animations; quick start, website and share start activities instead.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, AppPickerFragment.newInstance())
                    .commit();
        }
        else if (id == R.id.nav_sideload_apk) {
            LocalFilePickerFragment fragment = LocalFilePickerFragment.newInstance();
            // The same picker class serves two items: APK_INSTALL mode here, FILE mode for the SD
            // card item.
            fragment.setPickerMode(PickerMode.APK_INSTALL);
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, fragment)
                    .commit();
        }

        else if (id == R.id.nav_sideload_daydream) {
            DreamPickerFragment fragment = DreamPickerFragment.newInstance();
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, fragment)
                    .commit();
        }
        else if (id == R.id.nav_sd_card) {
            LocalFilePickerFragment fragment = LocalFilePickerFragment.newInstance();
            fragment.setPickerMode(PickerMode.FILE);
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, fragment)
                    .commit();
        }
        else if (id == R.id.nav_tools) {

        }
        else if (id == R.id.nav_select_fire_tv) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, DevicePickerFragment.newInstance())
                    .commit();
        }
        else if (id == R.id.nav_sd_card_fire_tv) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, AdbFilePickerFragment.newInstance())
                    .commit();
        }
        else if (id == R.id.nav_remote) {
            // The tag is required, because onKeyDown finds this fragment by it to forward remote
            // key presses.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, new RemoteFragment(), "remoteFragment")
                    .commit();
        }
        else if (id == R.id.nav_app_launcher) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, AppLaunchFragment.newInstance())
                    .commit();
        }
        else if (id == R.id.nav_shell_command) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, TerminalFragment.newInstance())
                    .commit();
        }
        else if (id == R.id.nav_quick_start) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_troubleshoot) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    .replace(R.id.container, TroubleshootFragment.newInstance())
                    .commit();
        }
        else if (id == R.id.nav_website) {
            // Opens the support page in whatever app handles ACTION_VIEW for that URL.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/support/"));
            startActivity(browserIntent);
        }
        else if (id == R.id.nav_share) {
            shareApp();
        }

        // The drawer closes after every selection, even for ids with no branch, and returning true
        // marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
