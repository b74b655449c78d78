/*
 * Sorts PackageInfo entries for the app picker by the lowercase label the PackageManager gives
 * each application, and puts entries with no application info after those that have it.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

class AppLabelComparator implements Comparator {

	final AppPickerFragment fragment;
    final Context context;


    AppLabelComparator(AppPickerFragment fragment, Context context) {
        super();
        this.fragment = fragment;

        this.context = context;
    }


    // compares the lowercase application labels; packages without application info go last
    public int compareLabels(final PackageInfo a, final PackageInfo b) {
        PackageManager packageManager = context.getPackageManager();

        if(a.applicationInfo!=null && b.applicationInfo!=null) {
            String label1 = packageManager.getApplicationLabel(a.applicationInfo).toString().toLowerCase();
            String label2 = packageManager.getApplicationLabel(b.applicationInfo).toString().toLowerCase();

            return label1.compareTo(label2); 

        }
        // If a has info and b has none, -1 keeps a first; if only a lacks info, 1 moves it after
        // b; two entries without info count as equal.
        return a.applicationInfo != null ? -1 : (b.applicationInfo != null ? 1 : 0);
    }




    @Override
    public int compare(Object object1, Object object2) {
    	return compareLabels((PackageInfo) object1, (PackageInfo) object2);
    }
    


}
