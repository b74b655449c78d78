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
