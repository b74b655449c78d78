/*
 * Saves the tapped device as the current target in preferences, confirms it with a snackbar and
 * reopens the drawer.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;

class DevicePickerItemClickListener implements AdapterView.OnItemClickListener {

    final DevicePickerFragment fragment;

    DevicePickerItemClickListener(DevicePickerFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        android.support.v4.app.FragmentActivity ac = fragment.getActivity();
        // A detached fragment has no activity, so the tap is ignored.
        if (ac != null) {
            Prefs.putString(ac, "pref_key_device_ip", ((DeviceInfo) fragment.devices.get(position)).ip);
            Prefs.putString(ac, "pref_key_device_name", ((DeviceInfo) fragment.devices.get(position)).deviceName);
            Prefs.putString(ac, "pref_key_device_model", ((DeviceInfo) fragment.devices.get(position)).model);
            Prefs.putString(ac, "pref_key_device_udn", ((DeviceInfo) fragment.devices.get(position)).udn);

            Snackbar.make(view, "Saved " + ((DeviceInfo) fragment.devices.get(position)).ip + " as the current device..", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

            ((MainActivity) ac).openDrawerDelayed();
        }
    }
}
