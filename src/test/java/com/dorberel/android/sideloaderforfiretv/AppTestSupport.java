package com.dorberel.android.sideloaderforfiretv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: settings that keep runs on this machine, and waiting for the UI. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Points the app's Fire TV searches at an address of this machine. */
    static void searchOnThisMachine(String address) {
        Prefs.putString(RuntimeEnvironment.getApplication(), "pref_key_ssdp_address", address);
        Prefs.putString(RuntimeEnvironment.getApplication(), "pref_key_ssdp_broadcast_address", address);
    }

    /** Runs the main looper until the condition holds; fails after 60 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Waits up to 60 s without running the main looper, so the UI thread has not yet taken up what other threads did. */
    static void waitOffTheUiThread(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Pumps frames, so that drawers and pagers settle (Robolectric never draws the window). */
    static void runFrames(View root) {
        for (int frame = 0; frame < 60; frame++) {
            computeScrollAll(root);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    private static void computeScrollAll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScrollAll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
