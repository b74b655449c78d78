/*
 * Shows a status line in the device picker; because it changes a view, it belongs on the UI
 * thread.
 */
package com.dorberel.android.sideloaderforfiretv;

class DevicePickerStatusUpdater implements Runnable {

    final DevicePickerFragment fragment;
    final String text;

    DevicePickerStatusUpdater(DevicePickerFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }


    public void run() {
        // Any failure, such as statusText not yet being set, is dropped.
        try {
            fragment.statusText.setText(text);
        } catch (Exception e) {
        }
    }
}
