package com.dorberel.android.sideloaderforfiretv;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import firetv.FireTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding the Fire TV: the Select Fire TV screen, a hand-typed IP, and discovery in the background. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /** A stand-in that counts the app's fetches of its device description. */
    static class CountingTv extends FireTv {
        /**
         * Read by the test thread while fetches raise it, so it is atomic.
         */
        final AtomicInteger served = new AtomicInteger();

        CountingTv(String address, File storage, String friendlyName, String modelName, String udn) {
            super(address, storage, friendlyName, modelName, udn);
        }

        @Override
        public String description() {
            served.incrementAndGet();
            return super.description();
        }
    }

    private static final String TV2 = "127.0.0.2", TV3 = "127.0.0.3", TV4 = "127.0.0.4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<FireTv> tvs = new ArrayList<>();
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        tv(TV2, "Living Room", "AFTMM", "uuid:tv-2");
        // MainActivity's own discovery searches here unless a test says otherwise.
        AppTestSupport.searchOnThisMachine("127.0.0.1");
    }

    @After
    public void tearDown() {
        closeAll();
        for (FireTv tv : tvs) {
            tv.stop();
        }
    }

    @Test
    public void selectFireTvListsTheTvOnceRefreshesAndSavesTheTappedRow() throws Exception {
        // Launched while its own discovery searches elsewhere, so only the tap stores the device.
        MainActivity activity = launch();
        AppTestSupport.searchOnThisMachine(TV2);
        open(activity, R.id.nav_select_fire_tv);
        ListView list = (ListView) activity.findViewById(R.id.listViewDevicePicker);
        TextView status = (TextView) activity.findViewById(R.id.textViewDevicePickerStatus);

        // Two searches a round for 7 rounds, all answered: one row.
        AppTestSupport.waitFor(() -> "1 device found".contentEquals(status.getText()));
        assertEquals(1, list.getCount());
        assertRow(list);

        // Taken before the refresh so the wait below can tell a fetch made by the new search from
        // earlier ones.
        int served = ((CountingTv) tvs.get(0)).served.get();
        activity.findViewById(R.id.buttonDevicePickerRefresh).performClick();
        // Refresh empties the list at once, before any reply arrives.
        assertEquals(0, list.getCount());
        // The reply is handled on a fetch thread; the list shows it only once told, on the UI thread.
        AppTestSupport.waitOffTheUiThread(() -> ((CountingTv) tvs.get(0)).served.get() > served);
        // Gives the fetch thread time to finish handling the reply while the main looper stays
        // unrun.
        Thread.sleep(500);
        // If the adapter's data had changed without the ListView being told on the UI thread,
        // their counts would differ; equal counts show the reply was not applied early.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        AppTestSupport.waitFor(() -> "searching.. 1 device found".contentEquals(status.getText()));
        View row = assertRow(list);

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        // The tap alone wrote all four device preferences from the row's TV.
        assertEquals(asList(TV2, "Living Room", "AFTMM", "uuid:tv-2"), device());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppTestSupport.findText(activity.getWindow().getDecorView(), "Saved " + TV2 + " as the current device.."));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Saving closes the drawer; after 2750 ms of main-looper time and a round of frames it is
        // open again.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2750));
        AppTestSupport.runFrames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void manualIpStoresAValidAddressOnly() {
        MainActivity activity = launch();
        open(activity, R.id.nav_select_fire_tv);

        // Bracketed, so Java rejects it itself instead of asking a name server.
        manualIp(activity, "[not an ip]");
        assertEquals("IP Address is not valid", ShadowToast.getTextOfLatestToast());
        // A rejected address writes none of the four preferences.
        assertEquals(asList(null, null, null, null), device());

        manualIp(activity, "127.0.0.7");
        // A typed IP stores FireTV as both name and model; its udn is not checked here.
        assertEquals(asList("127.0.0.7", "FireTV", "FireTV"), device().subList(0, 3));
    }

    @Test
    public void backgroundDiscoveryTakesTheFirstTvAndFollowsOnlyTheChosenOne() throws Exception {
        // No device chosen: the first TV found becomes the device.
        AppTestSupport.searchOnThisMachine(TV2);
        launch();
        AppTestSupport.waitFor(() -> TV2.equals(device().get(0)));
        assertEquals(asList(TV2, "Living Room", "AFTMM", "uuid:tv-2"), device());
        // Closing before the next phase keeps the first activity's discovery from running
        // alongside the next one's.
        closeAll();

        // A TV with another UDN changes nothing. Waits for the second round's fetches, so the
        // first round's replies have been handled.
        CountingTv other = tv(TV3, "Den", "AFTSS", "uuid:tv-3");
        AppTestSupport.searchOnThisMachine(TV3);
        launch();
        AppTestSupport.waitFor(() -> other.served.get() >= 3);
        assertEquals(asList(TV2, "Living Room", "AFTMM", "uuid:tv-2"), device());
        closeAll();

        // The chosen TV's UDN answering at another address: the stored IP follows it.
        Prefs.putString(app, "pref_key_device_udn", "uuid:tv-3");
        launch();
        AppTestSupport.waitFor(() -> TV3.equals(device().get(0)));
        assertEquals("uuid:tv-3", device().get(3));
    }

    @Test
    public void tvsWithoutAnIncludeKeywordOrWithAnExcludeKeywordAreNotListed() throws Exception {
        CountingTv plain = tv(TV3, "Den", "Box 3000", "uuid:tv-3");
        // Neither its model nor its manufacturer carries an include keyword.
        plain.manufacturer = "Acme";
        // Its friendly name is the first exclude keyword, while its model matches the first TV's.
        CountingTv ignored = tv(TV4, SsdpScanner.IGNORE_KEYWORDS[0], "AFTMM", "uuid:tv-4");
        MainActivity activity = launch();
        // The picker's two searches a round go one to each TV (both loopback).
        Prefs.putString(app, "pref_key_ssdp_address", TV3);
        Prefs.putString(app, "pref_key_ssdp_broadcast_address", TV4);
        open(activity, R.id.nav_select_fire_tv);
        ListView list = (ListView) activity.findViewById(R.id.listViewDevicePicker);

        // The second round's fetches: the first round's descriptions have been handled.
        AppTestSupport.waitFor(() -> plain.served.get() >= 2 && ignored.served.get() >= 2);
        assertEquals(0, list.getCount());
    }

    private CountingTv tv(String address, String name, String model, String udn) throws IOException {
        CountingTv tv = new CountingTv(address, folder.newFolder(), name, model, udn);
        tvs.add(tv);
        tv.start();
        return tv;
    }

    private MainActivity launch() {
        // setup takes the activity through create, start and resume; the controller is kept so
        // closeAll can end it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        return controller.get();
    }

    private void closeAll() {
        for (ActivityController<MainActivity> controller : launched) {
            controller.pause().stop().destroy();
        }
        // Clearing lets tearDown call closeAll again without ending an activity twice.
        launched.clear();
    }

    private static void open(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Frames are pumped so the drawer finishes closing and the new screen is laid out.
        AppTestSupport.runFrames(activity.findViewById(R.id.drawer_layout));
    }

    private static View assertRow(ListView list) {
        // Lays the list out first; without frames it has no child views to read.
        AppTestSupport.runFrames(list);
        View row = list.getChildAt(0);
        assertEquals("Living Room", text(row, R.id.textViewDevicePickerItemName));
        assertEquals("AFTMM", text(row, R.id.textViewDevicePickerItemModel));
        assertEquals(TV2, text(row, R.id.textViewDevicePickerItemIp));
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void manualIp(MainActivity activity, String ip) {
        shadowOf(activity).clickMenuItem(R.id.action_device_picker_manual_ip);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(ip);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dialog's posted work so the toast and preferences are in place before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored device: ip, name, model, udn. */
    private List<String> device() {
        List<String> values = new ArrayList<>();
        for (String key : new String[]{"ip", "name", "model", "udn"}) {
            // A null default lets unset keys show as null, which manualIp's rejection case
            // compares against.
            values.add(Prefs.getString(app, "pref_key_device_" + key, null));
        }
        return values;
    }
}
