/*
 * Launches the clicked package on the device by sending a monkey command with one launcher event
 * over adb, then reports it in the status line.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;
import android.widget.AdapterView;

class AppLaunchItemClickListener implements AdapterView.OnItemClickListener {

    final AppLaunchFragment fragment;


    AppLaunchItemClickListener(AppLaunchFragment fragment) {
        super();
        this.fragment = fragment;

    }

    @Override
    public void onItemClick(final AdapterView adapterview, View view, final int i, long l) {

        // A click on a position the list no longer holds is ignored.
        if(fragment.apps.size() > i) {
            String packageName = ((AppItem) fragment.apps.get(i)).packageName;

            String ip = Prefs.getString(fragment.getActivity(), "pref_key_device_ip", "127.0.0.1");

            String command = "shell:monkey -p " + packageName + " -c android.intent.category.LAUNCHER 1\0";
            // The command is not awaited and has no callback, so "starting" is posted whether or
            // not the launch succeeds.
            new AdbShellCommand(ip, 5555, command, null);

            fragment.postStatus("starting " + packageName);
        }
    }

}
