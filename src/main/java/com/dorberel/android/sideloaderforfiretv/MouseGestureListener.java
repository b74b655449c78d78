/*
 * Turns touch gestures into remote-control messages sent through DeviceDiscovery: scrolls become
 * scaled relative moves, a confirmed single tap becomes "MS" and a long press "MH". Nothing is
 * sent until setRemote supplies a DeviceDiscovery.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MouseGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    /**
     * Static, so every listener shares the latest value set by any of them.
     */
    private static float sensitivity = 2.5f;
    private DeviceDiscovery remote = null;

    public MouseGestureListener(final Context context) {
        int sensitivityInt = Prefs.getInt(context, "pref_key_mouse_speed", 25);
        setSensitivity(sensitivityInt);
    }

    public static void setSensitivity(int sensi) {
        // Accepts settings 10 to 250 and divides by 10, giving 1.0 to 25.0; the default 25 becomes
        // 2.5. Out-of-range values leave the previous sensitivity in place.
        if (sensi >= 10 && sensi <= 250) {
            float sens = ((float) sensi) / 10f;
            if (sens >= 1f && sens <= 25f) {
                sensitivity = sens;
            }
        }
    }

    public void setRemote(DeviceDiscovery rem) {
        remote = rem;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true here keeps GestureDetector delivering the scroll and tap events that
        // follow this touch.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (remote != null) remote.checkNoDeviceSelected("MH");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {

        // With sensitivity 2.5, a scroll of dx 4 becomes 10.0 and is sent as "MR:::-10.0:::...".
        dx *= sensitivity;
        dy *= sensitivity;

        if (remote != null) {
            // GestureDetector reports dx and dy as the previous position minus the current one, so
            // negating them gives movement in the finger's direction.
            remote.checkNoDeviceSelected(new StringBuilder("MR:::").append(-dx).append(":::").append(-dy).toString());
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        return;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        if (remote != null) remote.checkNoDeviceSelected("MS");
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

}
