/*
 * Fills each row of the device list with the name, model and IP of a DeviceInfo taken from the
 * list the adapter was built with.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DevicePickerAdapter extends ArrayAdapter {

    LayoutInflater inflater;
    final DevicePickerFragment fragment;
    private List devices;

    public DevicePickerAdapter(DevicePickerFragment fragment, Context context, List objects, LayoutInflater inflater) {
        // The -1 resource id is never used, because getView inflates device_picker_item itself.
        super(context, -1, objects);
        this.fragment = fragment;
        this.devices = objects;
        this.inflater = inflater;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused; a new one is inflated only when none is given.
        if (v == null) {
            v = inflater.inflate(R.layout.device_picker_item, null);
        }
        // Past the end of the list, the row is returned with whatever text it already had.
        if (devices.size() > position) {
            DeviceInfo entry = (DeviceInfo) this.devices.get(position);
            ((TextView) v.findViewById(R.id.textViewDevicePickerItemName)).setText(entry.deviceName);
            ((TextView) v.findViewById(R.id.textViewDevicePickerItemModel)).setText(entry.model);
            ((TextView) v.findViewById(R.id.textViewDevicePickerItemIp)).setText(entry.ip);

        }

        return v;

    }


}
