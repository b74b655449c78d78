/*
 * Runs a FireTv server on a second loopback address for each test and checks what the remote
 * screen sends it. One test points the device preference at that server, then presses every
 * button, touches the d-pad and touchpad, sends key events and triggers a menu action. It then
 * compares the server's recorded commands with the expected list, in order. The other test leaves
 * no device chosen, listens on the loopback port a send would reach and expects silence. The
 * helpers share the activity, its controller and the gesture start time, so openRemote must run
 * before click, touch or assertMode.
 */
package com.dorberel.android.sideloaderforfiretv;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.List;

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

/** The remote screen: every control reaches the TV as the command the app builds for it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    private static final String TV = "127.0.0.2";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FireTv tv;
    /**
     * Kept so tearDown can pause, stop and destroy the activity before the server stops. It stays
     * null when a test never opens the remote.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Start time of the current gesture. It is set on each down event and reused for the moves and
     * the up that follow.
     */
    private long downTime;

    @Before
    public void setUp() throws Exception {
        // The server gets a fresh temporary folder in each test.
        tv = new FireTv(TV, folder.newFolder(), null, null, null);
        tv.start();
        AppTestSupport.searchOnThisMachine("127.0.0.1");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        tv.stop();
    }

    @Test
    public void everyControlSendsItsCommandToTheTv() throws Exception {
        // Chosen before the remote opens, so its commands go to the server.
        Prefs.putString(RuntimeEnvironment.getApplication(), "pref_key_device_ip", TV);
        openRemote();
        click(R.id.buttonNavBack, R.id.buttonNavHome, R.id.buttonNavMenu);
        // A long click on Home sends its own command, separate from the earlier click.
        activity.findViewById(R.id.buttonNavHome).performLongClick();
        click(R.id.buttonMediaRewind, R.id.buttonMediaPlayPause, R.id.buttonMediaFastForward);

        // Centre, then up, right, down and left, halfway between the inner and the outer circle.
        View dpad = activity.findViewById(R.id.customRemoteView);
        // For a 400 by 300 view, cx is 200, cy is 150 and d is 112.5, so every direction point
        // stays inside the view.
        float cx = dpad.getWidth() / 2f, cy = dpad.getHeight() / 2f, d = Math.min(cx, cy) * 3 / 4;
        // Centre, up, right, down, left, which match the five commands after the media ones in the
        // expected list.
        float[][] points = {{cx, cy}, {cx, cy - d}, {cx + d, cy}, {cx, cy + d}, {cx - d, cy}};
        for (float[] p : points) {
            touch(dpad, MotionEvent.ACTION_DOWN, p[0], p[1]);
            touch(dpad, MotionEvent.ACTION_UP, p[0], p[1]);
        }

        Button toggle = (Button) activity.findViewById(R.id.buttonToggle);
        // The toggle reads Mouse while the remote layouts are visible and Remote once the touchpad
        // shows.
        assertMode("Mouse", View.VISIBLE, View.GONE);
        toggle.performClick();
        assertMode("Remote", View.GONE, View.VISIBLE);
        // Runs frames so the touchpad, just made visible, is laid out before its controls are
        // used.
        AppTestSupport.runFrames(activity.findViewById(R.id.drawer_layout));
        click(R.id.textViewTouchPadScrollLeft, R.id.textViewTouchPadScrollRight, R.id.textViewTouchPadScrollUp,
                R.id.textViewTouchPadScrollDown, R.id.textViewTouchPadPageUp, R.id.textViewTouchPadPageDown);

        View pad = activity.findViewById(R.id.textViewTouchPad);
        // A drag of (-40, 20) and then (-4, 2) pixels. The expected list holds these moves as
        // -100.0, 50.0 and -10.0, 5.0, which is 2.5 times each step.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 120);
        touch(pad, MotionEvent.ACTION_MOVE, 56, 122);
        touch(pad, MotionEvent.ACTION_UP, 56, 122);
        // Moving the clock on between gestures lets each gesture's timers run out before the next
        // one starts.
        advance(1000);
        // A quick tap, expected as MS.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        advance(1000);
        // The finger is held past the long-press timeout, so the long press fires while it is
        // down; this is expected as MH.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        advance(ViewConfiguration.getLongPressTimeout() + 100);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        // Switching back checks that the toggle returns to the remote layouts.
        toggle.performClick();
        assertMode("Mouse", View.VISIBLE, View.GONE);

        // Key events go straight to the activity's onKeyDown.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        int shift = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
        // The shift key-down alone adds nothing to the expected list. With shift held, the 1 key
        // arrives as the text "!".
        activity.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, shift));
        activity.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1, 0, shift));
        shadowOf(activity).clickMenuItem(R.id.action_remote_toggle_sleep);

        // One entry per action above, in the order performed. The last entry is the sleep menu
        // item.
        List<String> expected = asList("KE:::4", "KE:::3", "KE:::82", "KE:::187", "KE:::89", "KE:::85", "KE:::90",
                "KE:::23", "KE:::19", "KE:::22", "KE:::20", "KE:::21",
                "ML:::600:::0", "ML:::-600:::0", "ML:::0:::600", "ML:::0:::-600", "KE:::92", "KE:::93",
                "MR:::-100.0:::50.0", "MR:::-10.0:::5.0", "MS", "MH",
                "KC:::29", "KC:::66", "KT:::\"!\"", "KE:::26");
        // Commands reach the server after the actions return. The test therefore waits for at
        // least the expected count, then compares the whole list, which also catches extra
        // commands or a wrong order.
        AppTestSupport.waitFor(() -> tv.remoteCommands().size() >= expected.size());
        assertEquals(expected, tv.remoteCommands());
    }

    @Test
    public void withNoDeviceSelectedAButtonSendsNothing() throws Exception {
        // Where a send to the "no device" address would land.
        try (DatagramSocket noDevice = new DatagramSocket(new InetSocketAddress("127.0.0.1", DeviceDiscovery.REMOTE_PORT))) {
            // Waits one second; a timeout is the passing case.
            noDevice.setSoTimeout(1000);
            RemoteFragment remote = openRemote();
            click(R.id.buttonNavBack);
            try {
                noDevice.receive(new DatagramPacket(new byte[64], 64));
                fail("a command was sent with no device selected");
            } catch (SocketTimeoutException expected) {
                // nothing sent
            }
            // The screen stays resumed, so the press neither crashed nor left the screen.
            assertTrue(remote.isResumed());
            assertTrue(tv.remoteCommands().isEmpty());
        }
    }

    /**
     * Builds a new activity, chooses the remote item and runs frames so the fragment is attached
     * before it is looked up by its tag.
     */
    private RemoteFragment openRemote() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_remote, 0);
        AppTestSupport.runFrames(activity.findViewById(R.id.drawer_layout));
        return (RemoteFragment) activity.getSupportFragmentManager().findFragmentByTag("remoteFragment");
    }

    private void click(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private void assertMode(String label, int remoteLayouts, int touchpad) {
        assertEquals(label, ((Button) activity.findViewById(R.id.buttonToggle)).getText().toString());
        assertEquals(remoteLayouts, activity.findViewById(R.id.layoutMedia).getVisibility());
        assertEquals(remoteLayouts, activity.findViewById(R.id.layoutRemote).getVisibility());
        assertEquals(touchpad, activity.findViewById(R.id.layoutTouchpad).getVisibility());
    }

    /**
     * MotionEvent.obtain takes the gesture's down time and the event time. Recycling returns the
     * event to the pool once it has been dispatched.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Moves the main looper's clock on, running what falls due (the gesture detector's timers). */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
