package com.dorberel.android.sideloaderforfiretv;

class ApkInstallTask implements Runnable {

    final AppSendFragment fragment;
    final String deviceIp;

    ApkInstallTask(AppSendFragment fragment, String filePath) {
        this.fragment = fragment;
        this.deviceIp = filePath;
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
        this.fragment.wakeLock.acquireWakeLock(this.fragment.getActivity(), 600000);

        boolean pushed = new AdbPushCommand(this.fragment.getActivity(),
                ip, 5555,
                this.deviceIp,
                "/data/local/tmp/daydream-install.apk", this.fragment).waitForCompletion(1000, 500, 2000);

        String setAsDefaultDaydream = "settings put secure screensaver_components " + this.fragment.dreamInfo.serviceInfo.packageName + "/" + this.fragment.dreamInfo.serviceInfo.name;
        String runDaydream = "am startservice -n " + this.fragment.dreamInfo.serviceInfo.packageName + "/" + this.fragment.dreamInfo.serviceInfo.name;
        String islpBefore = "shell:pm install -r /data/local/tmp/daydream-install.apk && " + setAsDefaultDaydream + "\u0000";
        Util.sleepQuietly(1000);

        // Without the pushed file, pm would install whatever an earlier push left there.
        if (pushed) {
            new AdbShellCommand(
                    ip,
                    5555,
                    islpBefore, this.fragment).waitForCompletion(1000, 1000, 5000);
        }

        this.fragment.wakeLock.releaseWakeLock(this.fragment.getActivity());
    }
}
