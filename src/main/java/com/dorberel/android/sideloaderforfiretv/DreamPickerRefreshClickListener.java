/*
 * Restarts the daydream query when the refresh button is tapped; startLoadingDreams ignores the
 * tap while a load is still running.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;

class DreamPickerRefreshClickListener implements View.OnClickListener {

    final DreamPickerFragment fragment;

    DreamPickerRefreshClickListener(DreamPickerFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonDreamPickerRefresh) {
            fragment.startLoadingDreams();
        }
    }
}
