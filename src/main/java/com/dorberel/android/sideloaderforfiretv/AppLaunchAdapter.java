/*
 * Binds AppItem rows into the launch list: each row shows the package name and hides its second
 * text line. It reads the fragment's own apps list, so in-place updates followed by
 * notifyDataSetChanged refresh the rows.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AppLaunchAdapter extends ArrayAdapter {

	final AppLaunchFragment fragment;

    private List items;
    private LayoutInflater inflater;



    public AppLaunchAdapter(final AppLaunchFragment fragment, Context context, List items,
            LayoutInflater inflater) {
        super(context, -1, items);
        this.fragment = fragment;

        this.items = items;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null one is inflated from app_launch_item.
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.app_launch_item, null);
        }

        // A position at or beyond the list's size returns the row without rebinding it.
        if (items.size() > position) {

            AppItem item = (AppItem) items.get(position);

            TextView nameView = (TextView) rowView.findViewById(R.id.textViewAppLaunchItemName);
            nameView.setText(item.packageName);

            TextView detailsView = (TextView) rowView.findViewById(R.id.textViewAppLaunchItem2);
            detailsView.setVisibility(View.GONE);

        }

        return rowView;
    }


}
