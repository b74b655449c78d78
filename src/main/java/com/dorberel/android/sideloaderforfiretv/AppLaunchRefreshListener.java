/*
 * Reruns the third-party package listing when the refresh button is clicked; startListing ignores
 * a click made while a listing is still running.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;

class AppLaunchRefreshListener implements View.OnClickListener {

    final AppLaunchFragment fragment;



    AppLaunchRefreshListener(AppLaunchFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.buttonAppLaunchRefresh) {
            fragment.startListing("shell:pm list packages -3\0");
        }
    }

}
