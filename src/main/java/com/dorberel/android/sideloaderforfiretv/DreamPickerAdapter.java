/*
 * Draws each daydream row. For the placeholder entry it shows fixed Fire TV texts and the app's
 * launcher icon; for a real service it shows its app label, package name, service name and icon,
 * loaded through the PackageManager.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DreamPickerAdapter extends ArrayAdapter {

    LayoutInflater inflater;
    private PackageManager pm;
    final DreamPickerFragment fragment;
    /**
     * The same list object the fragment refills, so notifyDataSetChanged shows the new entries.
     */
    private List dreams;

    public DreamPickerAdapter(DreamPickerFragment fragment, Context context, List objects, LayoutInflater inflater) {
        // The -1 resource id is unused, because getView inflates dream_picker_item itself.
        super(context, -1, objects);
        this.fragment = fragment;
        this.dreams = objects;
        this.inflater = inflater;
        // Kept so that labels and icons can be loaded for each row.
        this.pm = context.getPackageManager();

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused; a new one is inflated only when none is given.
        if (v == null) {
            v = inflater.inflate(R.layout.dream_picker_item, null);
        }
        // Positions past the list's end return the row unchanged.
        if (dreams.size() > position) {
            ResolveInfo entry = (ResolveInfo) this.dreams.get(position);

            // The placeholder has no serviceInfo, so it has to be caught here before any
            // serviceInfo field is read; its third line names the built-in screensaver component
            // that DaydreamSetTask writes.
            if ("daydream.default".equals(entry.resolvePackageName)) {


                ((TextView) v.findViewById(R.id.textViewDreamPickerItemName)).setText("Fire TV");
                ((TextView) v.findViewById(R.id.textViewDreamPickerItem2)).setText("Select to set the default daydream");
                ((TextView) v.findViewById(R.id.textViewDreamPickerItem3)).setText("com.amazon.bueller.photos/.daydream.ScreenSaverService");
                ((ImageView) v.findViewById(R.id.imageviewDreamPickerItemImage)).setImageResource(R.mipmap.ic_launcher);

            } else {

                ((TextView) v.findViewById(R.id.textViewDreamPickerItemName)).setText(entry.serviceInfo.applicationInfo != null ? pm.getApplicationLabel(entry.serviceInfo.applicationInfo) : "");

                ((TextView) v.findViewById(R.id.textViewDreamPickerItem2)).setText(entry.serviceInfo.packageName);
                ((TextView) v.findViewById(R.id.textViewDreamPickerItem3)).setText(entry.serviceInfo != null ? entry.serviceInfo.name : "");
                ((ImageView) v.findViewById(R.id.imageviewDreamPickerItemImage)).setImageDrawable(entry.serviceInfo.applicationInfo != null ? entry.serviceInfo.applicationInfo.loadIcon(pm) : null);


            }


        }

        return v;

    }


}
