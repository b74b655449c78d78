/*
 * Worker-thread body for one package listing: it calls the blocking loadApps and hands the result
 * to the UI thread in an AppLaunchApplyRunnable.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

class AppLaunchListRunnable implements Runnable {

    final AppLaunchFragment fragment;
    final String command;

    AppLaunchListRunnable(AppLaunchFragment fragment, String command) {
        super();
        this.fragment = fragment;
        this.command = command;
    }




    @Override
    public void run() {
        try {

            android.support.v4.app.FragmentActivity context = fragment.getActivity();
            // The activity and adapter are read before the long call; if the activity was null,
            // the result is discarded, and any exception ends the run silently.
            ArrayAdapter adapter = (ArrayAdapter) fragment.listView.getAdapter();

            ArrayList result = fragment.loadApps(command); // long
            if(context != null)
                context.runOnUiThread(new AppLaunchApplyRunnable(this, result, adapter)); // move data back onto ui thread

        }catch(Exception e) {}
    }



}
