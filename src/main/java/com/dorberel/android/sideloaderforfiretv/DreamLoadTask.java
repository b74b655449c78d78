/*
 * Queries the installed daydream services off the UI thread and hands the result to a
 * DreamListUpdater that runs on it.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

import java.util.List;

class DreamLoadTask implements Runnable {

    final DreamPickerFragment fragment;

    DreamLoadTask(DreamPickerFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        try {
            android.support.v4.app.FragmentActivity ac = fragment.getActivity();
            final ArrayAdapter listAdapter = (ArrayAdapter) fragment.dreamListView.getAdapter();
            final List dreams = fragment.queryDreamServices();
            // When the fragment has lost its activity the result is dropped; any exception, for
            // example from the query, ends the task silently.
            if (ac != null) {

                ac.runOnUiThread(new DreamListUpdater(this, dreams, listAdapter));
            }

        } catch (Exception e) {

        }
    }
}
