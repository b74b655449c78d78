/*
 * Runs on the UI thread to put a freshly queried daydream list into the fragment and redraw it.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

import java.util.List;

class DreamListUpdater implements Runnable {
    final DreamLoadTask loader;
    final List dreams;
    final ArrayAdapter adapter;

    DreamListUpdater(DreamLoadTask loader, List dreams, ArrayAdapter adapter) {
        this.loader = loader;
        this.dreams = dreams;
        this.adapter = adapter;
    }

    public void run() {
        try {
            // A null result leaves the current list as it is.
            if (dreams != null) {
                if (loader.fragment.dreams != null) {
                    // Refilled in place because the adapter was built on this same list object in
                    // onCreateView.
                    loader.fragment.dreams.clear();
                    loader.fragment.dreams.addAll(dreams);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }
}
