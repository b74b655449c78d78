/*
 * Runnable that puts a given text into the fragment's status view; any exception, such as a null
 * statusText, is dropped.
 */
package com.dorberel.android.sideloaderforfiretv;

class TroubleshootStatusUpdater implements Runnable {

    final TroubleshootFragment owner;
    final String text;

    TroubleshootStatusUpdater(TroubleshootFragment troubleshootFragment, String text) {
        owner = troubleshootFragment;
        this.text = text;
    }

    @Override
    public void run() {
        // set text
        try {
            owner.statusText.setText(text);
        } catch (Exception t) {
        }
    }
}
