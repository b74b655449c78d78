package com.dorberel.android.sideloaderforfiretv;

class DaydreamSetTask implements Runnable {

    final AppSendFragment fragment;

    DaydreamSetTask(AppSendFragment fragment) {
        this.fragment = fragment;
    }


    public void run() {
        String ip = Prefs.getString(this.fragment.getActivity(), "pref_key_device_ip", "127.0.0.1");
        if (ip == null || ip.equals("127.0.0.1")) {
            this.fragment.showStatus("select a fire tv via the apps menu");
            return;
        }
        if (this.fragment.progressBar != null) {
            this.fragment.progressBar.setProgress(0);
        }
        this.fragment.showStatus("connecting");
        this.fragment.wakeLock.acquireWakeLock(this.fragment.getActivity(), 60000);
        String issueCommandBueller = "shell:settings put secure screensaver_components com.amazon.bueller.photos/.daydream.ScreenSaverService\u0000";
        Util.sleepQuietly(1000);

        new AdbShellCommand(
                ip,
                5555,
                issueCommandBueller, this.fragment).waitForCompletion(1000, 1000, 5000);

        this.fragment.wakeLock.releaseWakeLock(this.fragment.getActivity());
    }
}
