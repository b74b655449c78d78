package com.dorberel.android.sideloaderforfiretv;

class InstallRunnable implements Runnable {

	final AppSendFragment fragment;

    final String apkPath;


    InstallRunnable(final AppSendFragment fragment, final String apkPath) {
    	super();
    	this.fragment = fragment;
        this.apkPath = apkPath;
    }





    @Override
    public void run() {

        String ip = Prefs.getString(fragment.getActivity(), "pref_key_device_ip", "127.0.0.1");
        if(ip==null || ip.equals("127.0.0.1")) {
            fragment.showStatus("select a fire tv via the apps menu");
        }else{

            if(fragment.progressBar!=null)
                fragment.progressBar.setProgress(0);
            fragment.showStatus("connecting");

            // keep our process alive
            fragment.wakeLock.acquireWakeLock(fragment.getActivity(), 30 * 60 * 1000); // 30 minutes

            // The wake lock above lasts 30 * 60 * 1000 = 1,800,000 ms. The APK goes to a fixed
            // temp path that is overwritten on every install.
            AdbPushCommand task = new AdbPushCommand(fragment.getActivity(), ip, 5555, apkPath, "/data/local/tmp/app-install.apk", fragment);
            boolean pushed = task.waitForCompletion(1000, 5000, 1000);

            // -r replaces an existing install of the same package. The fragment receives the
            // events of both tasks. Without the pushed file, pm would install whatever an earlier
            // push left there.
            if (pushed) {
                AdbShellCommand shell = new AdbShellCommand(ip, 5555, "shell:pm install -r /data/local/tmp/app-install.apk\0", fragment);
                shell.waitForCompletion(1000, 5000, 1000);
            }

            // turn off wake lock
            fragment.wakeLock.releaseWakeLock(fragment.getActivity());
        }

    }


}
