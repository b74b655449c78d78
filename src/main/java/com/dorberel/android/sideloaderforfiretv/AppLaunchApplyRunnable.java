/*
 * Runs on the UI thread to copy a finished package listing into the launch fragment's list and
 * tell the adapter to redraw.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

class AppLaunchApplyRunnable implements Runnable {

	final AppLaunchListRunnable refresher;

    final ArrayList result;
    final ArrayAdapter adapter;



    AppLaunchApplyRunnable(final AppLaunchListRunnable refresher, final ArrayList apps,
    					   final ArrayAdapter adapter) {
        super();
        this.refresher = refresher;
        this.result = apps;
        this.adapter = adapter;
    }




    @Override
    public void run() {
        try {

            // A null result, which loadApps returns when no device ip is set, leaves the shown
            // list and the adapter untouched.
            if(result != null) {

                if(refresher.fragment.apps!=null) {
                    refresher.fragment.apps.clear();
                    refresher.fragment.apps.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }

        }catch(Exception e) {}
    }


}
