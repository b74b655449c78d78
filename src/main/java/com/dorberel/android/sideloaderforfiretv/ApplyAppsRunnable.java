/*
 * Runs on the UI thread to put a finished installed-app scan into the picker's list and redraw the
 * adapter.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

import java.util.List;

class ApplyAppsRunnable implements Runnable {

	final LoadAppsRunnable loader;

    final List apps;
    final ArrayAdapter adapter;



    ApplyAppsRunnable(final LoadAppsRunnable loader, final List apps, final ArrayAdapter adapter ) {
        super();
        this.loader = loader;
        this.apps = apps;
        this.adapter = adapter;
    }



    @Override
    public void run() {
        try {

            // loadInstalledApps returns null without a context; then neither the list nor the
            // adapter changes, and any exception is dropped.
            if(apps != null) {

                if(loader.fragment.apps!=null) { // keep using the same object
                    loader.fragment.apps.clear();
                    loader.fragment.apps.addAll(apps);
                }
                adapter.notifyDataSetChanged();
            }

        }catch(Exception e) {}
    }


}
