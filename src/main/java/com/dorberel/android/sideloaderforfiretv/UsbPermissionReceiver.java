/*
 * Receives the broadcast that answers UsbAdbClient's permission request and ignores null intents
 * and other actions. It only logs the intent and whether permission was granted; UsbAdbClient.run
 * learns of the grant by polling hasPermission instead.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

class UsbPermissionReceiver extends BroadcastReceiver {

    final UsbAdbClient host;

    UsbPermissionReceiver(UsbAdbClient usbHostClient) {
        host = usbHostClient;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {


        if (intent == null)
            return;


        // if action is the app package
        final String action = intent.getAction();
        if (action == null || !action
                .equals((context.getPackageName() + ".USB_HOST_PERMISSION")))
            return;


        // A missing extra reads as false, that is, not granted.
        final boolean isGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

        Log.d("UsbHostClient", "BroadcastReceiver intent=" + intent.toString());
        Log.d("UsbHostClient", "BroadcastReceiver isGranted=" + isGranted);
    }

}
