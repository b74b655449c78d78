/*
 * Runnable that opens the given drawer from its start edge (left or right depending on layout
 * direction) each time it is run.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

class DrawerCloser implements Runnable {
    final MainActivity activity;
    final DrawerLayout drawer;

    DrawerCloser(final MainActivity activity, final DrawerLayout drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    @Override
    public void run() {
        drawer.openDrawer(Gravity.START);
    }
}
