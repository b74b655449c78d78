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

        String ip = PrefsHelper.getString2(fragment.b(), "pref_key_device_ip", "127.0.0.1");
        if(ip==null || ip.equals("127.0.0.1")) {
            fragment.showStatus("select a fire tv via the apps menu");
        }else{

            if(fragment.progressBar!=null)
                fragment.progressBar.setProgress(0);
            fragment.showStatus("connecting");

            // keep our process alive
            fragment.wakeLock.acquireWakeLock(fragment.b(), 30 * 60 * 1000); // 30 minutes

            // The wake lock above lasts 30 * 60 * 1000 = 1,800,000 ms. The APK goes to a fixed
            // temp path that is overwritten on every install.
            AdbPushTask task = new AdbPushTask(fragment.b(), ip, 5555, apkPath, "/data/local/tmp/app-install.apk", fragment);
            task.waitForCompletion(1000, 5000, 1000);

            // -r replaces an existing install of the same package. The fragment receives the
            // events of both tasks.
            AdbShellTask shell = new AdbShellTask(ip, 5555, "shell:pm install -r /data/local/tmp/app-install.apk\0", fragment);
            shell.waitForCompletion(1000, 5000, 1000);

            // turn off wake lock
            fragment.wakeLock.releaseWakeLock(fragment.b());
        }

    }


}
