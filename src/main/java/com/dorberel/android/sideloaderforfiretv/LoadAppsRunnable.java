package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

class LoadAppsRunnable implements Runnable {

	final AppPickerFragment fragment;
    final Context context;



    LoadAppsRunnable(final AppPickerFragment fragment, final Context context ) {
        super();
        this.fragment = fragment;
        this.context = context;
    }




    @Override
    public void run() {
        try {

            // The adapter is taken before the slow scan. The context must be an
            // android.support.v4.app.FragmentActivity, or the cast throws and the result is dropped silently.
            ArrayAdapter adapter = (ArrayAdapter) fragment.listView.getAdapter();

            List result = fragment.loadInstalledApps(context); // slow
            if(context!=null)
                ((android.support.v4.app.FragmentActivity) context).runOnUiThread(new ApplyAppsRunnable(this, result, adapter));

        }catch(Exception e) {}
    }


}
