/*
 * Click handler for the cancel button of the manual IP dialog that DevicePickerFragment builds;
 * its body is empty, so pressing the button runs no code here.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DevicePickerFragment fragment;

    CancelClickListener(DevicePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}
