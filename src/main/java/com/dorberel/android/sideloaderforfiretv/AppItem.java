/*
 * Holds one package name for the launch list and orders items by that name while ignoring case, so
 * Collections.sort in AppLaunchFragment gives alphabetical rows.
 */
package com.dorberel.android.sideloaderforfiretv;

public class AppItem implements Comparable {

    public String packageName;

    public AppItem(String packageName) {
        super();
        this.packageName = packageName;
    }


    public int compareByName(AppItem other) {
        // Both names are lowercased first: "Zeta" against "alpha" compares "zeta" with "alpha" and
        // gives a positive result, so alpha sorts first.
        int compare = packageName.toLowerCase().compareTo(other.packageName.toLowerCase());
        if(compare == 0) {
            return 0;
        }
        return compare;
    }


    @Override
    public int compareTo(Object another) {
        return compareByName((AppItem) another);
    }

}
