/*
 * Saves the address typed into the manual IP dialog as the current device when OK is pressed, then
 * shows a snackbar and calls MainActivity.openDrawerDelayed.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.widget.EditText;
import android.widget.Toast;

import java.net.InetAddress;

class ManualIpSaveListener implements DialogInterface.OnClickListener {
    final android.support.v4.app.FragmentActivity activity;
    final DevicePickerFragment fragment;
    final EditText ipInput;

    ManualIpSaveListener(DevicePickerFragment fragment, EditText ipInput, android.support.v4.app.FragmentActivity activity) {
        this.fragment = fragment;
        this.ipInput = ipInput;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        try {
            String ip = this.ipInput.getText().toString().trim();
            // Only a check: getByName throws for text it cannot parse or resolve, which skips all
            // saving below; host names that resolve pass too.
            InetAddress.getByName(ip);
            Prefs.putString(this.activity, "pref_key_device_ip", ip);
            // Fixed name, model and UDN values are stored with the IP, since no description is
            // fetched for a typed address.
            Prefs.putString(this.activity, "pref_key_device_name", "FireTV");
            Prefs.putString(this.activity, "pref_key_device_model", "FireTV");
            Prefs.putString(this.activity, "pref_key_device_udn", "00000000");
            // Duration 0 is Snackbar.LENGTH_LONG; the fragment's status view anchors the snackbar.
            Snackbar.make(this.fragment.statusText, "Saved " + ip + " as the current device..", 0).setAction("Action", null).show();
            ((MainActivity) this.activity).openDrawerDelayed();
        } catch (Exception e) {
            // Shown for any exception in the block; when getByName is what fails, nothing has been
            // saved.
            Toast.makeText(this.activity, "IP Address is not valid", Toast.LENGTH_SHORT).show();
        }
    }
}
