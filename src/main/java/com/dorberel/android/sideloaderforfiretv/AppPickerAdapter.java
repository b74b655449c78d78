/*
 * Binds installed-package rows for the app picker, showing the label, icon, package name and file
 * size of each PackageInfo. It reads the fragment's apps list directly, which ApplyAppsRunnable
 * updates in place before it calls notifyDataSetChanged.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AppPickerAdapter extends ArrayAdapter {

	final AppPickerFragment fragment;

    private List items;
    LayoutInflater inflater;

    private PackageManager packageManager;



    public AppPickerAdapter(final AppPickerFragment fragment, Context context, List items,
            LayoutInflater inflater) {
        super(context, -1, items);
        this.fragment = fragment;

        this.items = items;
        this.inflater = inflater;

        // Fetched once here and reused for the label and icon of every row.
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a null convertView is inflated; a recycled row keeps its views, and the code below
        // overwrites them.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.app_picker_item, null);
        }



        if (items.size() > position) { // need this check to avoid inconsistent concurrency

            PackageInfo info = (PackageInfo) items.get(position);

            TextView nameView = (TextView) rowView.findViewById(R.id.textViewAppPickerItemName);
            // An entry without application info gets an empty label, no icon and an empty size,
            // but its package name is still shown.
            nameView.setText(info.applicationInfo != null ? packageManager.getApplicationLabel(info.applicationInfo) : ""); // use label

			ImageView imageView = (ImageView) rowView.findViewById(R.id.imageviewAppPickerItemImage);
			imageView.setImageDrawable(info.applicationInfo != null ? info.applicationInfo.loadIcon(packageManager) : null);

            TextView packageNameView = (TextView) rowView.findViewById(R.id.textViewAppPickerItem2);
            packageNameView.setText(info.packageName);

            TextView packageSizeView = (TextView) rowView.findViewById(R.id.textViewAppPickerItem3);
            // The size is derived from the APK path in sourceDir, not read from PackageInfo
            // itself.
            packageSizeView.setText(info.applicationInfo!=null?FileUtils.formatFileSize(info.applicationInfo.sourceDir):"");

        }

        return rowView;
    }


}
