/*
 * Shows upload progress: one text sets both the progress bar and the status line.
 */
package com.dorberel.android.sideloaderforfiretv;

class ProgressUpdater implements Runnable {

    final AppSendFragment fragment;
    final String percentText;

    ProgressUpdater(AppSendFragment fragment, String percentText) {
        this.fragment = fragment;
        this.percentText = percentText;
    }

    public void run() {
        try {
            if (this.fragment.progressBar != null) {
                // The text must be a whole number such as "42"; anything else throws, is caught,
                // and leaves both bar and status unchanged.
                this.fragment.progressBar.setProgress(Integer.valueOf(this.percentText));
                this.fragment.showStatus(this.percentText);
            }
        } catch (Exception ignored) {
        }
    }
}
