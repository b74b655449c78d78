/*
 * Sets the send screen's status text; because it changes a view, it belongs on the UI thread.
 */
package com.dorberel.android.sideloaderforfiretv;

class SendStatusTextUpdater implements Runnable {

    final AppSendFragment fragment;
    final String statusText;

    SendStatusTextUpdater(AppSendFragment fragment, String statusText) {
        this.fragment = fragment;
        this.statusText = statusText;
    }


    public void run() {
        try {
            // Before the view exists, the text is dropped rather than kept for later.
            if (this.fragment.statusView != null) {
                this.fragment.statusView.setText(this.statusText);
            }
        } catch (Exception ignored) {
        }
    }
}
