/*
 * Click handler for the picker's refresh button; it restarts the device scan through startScan.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final DevicePickerFragment fragment;

    RefreshClickListener(DevicePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Acts only on the refresh button's id.
        if (view.getId() == R.id.buttonDevicePickerRefresh) {
            this.fragment.startScan();
        }
    }
}
