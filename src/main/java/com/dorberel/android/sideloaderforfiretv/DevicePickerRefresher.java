package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

/**
 * Runs on the UI thread to redraw the device list after its backing data has changed.
 */
class DevicePickerRefresher implements Runnable {
    final DevicePickerFragment fragment;

    DevicePickerRefresher(DevicePickerFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        try {
            // The view may already be destroyed when this runs, so a missing list or adapter is
            // skipped.
            if (fragment.deviceListView != null) {
                ArrayAdapter aa = (ArrayAdapter) fragment.deviceListView.getAdapter();
                if (aa != null) {
                    aa.notifyDataSetChanged();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
