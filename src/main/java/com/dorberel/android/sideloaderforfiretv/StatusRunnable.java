/*
 * Sets the launch screen's status text; it is posted to statusView, so the change happens on the
 * view's thread, and failures are ignored.
 */
package com.dorberel.android.sideloaderforfiretv;

class StatusRunnable implements Runnable {

    final AppLaunchFragment fragment;
    final String text;

    StatusRunnable(AppLaunchFragment fragment, String text) {
        super();
        this.fragment = fragment;
        this.text = text;
    }



    @Override
    public void run() {
        try {
            fragment.statusView.setText(text);
        }catch(Exception e) { }
    }



}
