package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

/**
 * Refreshes the troubleshoot list after owner.logLines changes. Any exception is swallowed.
 */
class ListRefreshTask implements Runnable {

    final TroubleshootFragment owner;

    ListRefreshTask(TroubleshootFragment troubleshootFragment) {
        owner = troubleshootFragment;
    }

    @Override
    public void run() {
        // notify adapter
        try {
            // Null until the list view exists; the refresh is skipped then.
            if (owner.troubleshootList != null) {
                ArrayAdapter adapter = (ArrayAdapter) owner.troubleshootList.getAdapter();
                if (adapter != null) {
                    // The adapter's own list changes here on the UI thread only, refilled from the
                    // lines written so far (addAll copies the synchronized list under its lock).
                    adapter.clear();
                    adapter.addAll(owner.logLines);
                    // refresh and scroll to the last item
                    adapter.notifyDataSetChanged();
                    // Scrolls to the newest line so the latest check is visible.
                    owner.troubleshootList.setSelection(owner.logLines.size() - 1);
                }
            }
        } catch (Exception t) {
        }
    }
}
