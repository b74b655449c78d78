/*
 * Runnable that sets the owner fragment's status view to the given text, skipping a null view and
 * ignoring exceptions; because it changes a view, it has to run on the UI thread.
 */
package com.dorberel.android.sideloaderforfiretv;

class StatusTextUpdater implements Runnable {
    final AppSendFragment owner;
    final String text;

    StatusTextUpdater(AppSendFragment owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            if (this.owner.statusView != null) {
                this.owner.statusView.setText(this.text);
            }
        } catch (Exception e) {
        }
    }
}
