package com.dorberel.android.sideloaderforfiretv;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pushes one APK to the selected device and installs it, an app's, a file's or a dream's (which it
 * then sets as the screensaver), or only sets the built-in daydream. As the callback it turns adb
 * progress and status events into text.
 */
public class AppSendFragment extends android.support.v4.app.Fragment implements PushCallback, ShellCallback {

    private Thread worker;
    private DeviceDiscovery adbSession;
    WakeLockHelper wakeLock = new WakeLockHelper();

    private PackageInfo packageInfo; // this package info source
    private FileEntry fileEntry;
    ResolveInfo dreamInfo;
    boolean useDefaultDaydream = false;

    String apkPath;
    private TextView contentView;

    ProgressBar progressBar;
    TextView statusView;




    /**
     * Creates a new instance of this fragment.
     */
    public static AppSendFragment newInstance() {
        AppSendFragment app = new AppSendFragment();
        return app;
    }

    /**
     * A file entry wins over package info or a dream when both are set, because it is applied
     * last. Package info or a dream without application info gives an empty path.
     */
    private void updateApkPath() {
        if(packageInfo != null) {
            apkPath = packageInfo.applicationInfo != null ? packageInfo.applicationInfo.sourceDir : "";
        }
        if (dreamInfo != null && dreamInfo.serviceInfo != null) {
            apkPath = dreamInfo.serviceInfo.applicationInfo != null ?
                    dreamInfo.serviceInfo.applicationInfo.sourceDir : "";
        }
        if(fileEntry != null) {
            apkPath = fileEntry.path; // actual path on disk
        }
    }


    /**
     * Synchronized, with a single worker: clicks while an install runs are ignored. A dream is
     * installed and then set as the screensaver.
     */
    synchronized void startInstall(String apkPath) {
        if(worker==null || !worker.isAlive()) {
            worker = new Thread(dreamInfo != null ? new ApkInstallTask(this, apkPath) : new InstallRunnable(this, apkPath));
            worker.start();
        }
    }

    /**
     * Sets the built-in daydream, on the same single worker.
     */
    final synchronized void setDaydreamDefault() {
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new DaydreamSetTask(this));
            worker.start();
        }
    }



    /**
     * Callbacks arrive off the UI thread, so the text is handed over to it. Once the user has left
     * the screen there is no activity, and the text is dropped.
     */
    void showStatus(String text) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new StatusTextUpdater(this, text));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_send, container, false);

        contentView = ((TextView) rootView.findViewById(R.id.textViewAppSendContent));
        statusView = ((TextView) rootView.findViewById(R.id.textViewAppSendStatus));
        progressBar = ((ProgressBar) rootView.findViewById(R.id.progressBarAppSendProgress));

        rootView.findViewById(R.id.buttonAppSendStart).setOnClickListener(startListener);

        adbSession = new DeviceDiscovery(getActivity());

        // A label exists only for package info or a dream; a file source shows an empty first line.
        String label = packageInfo!=null && packageInfo.applicationInfo != null ? getActivity().getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString() : "";
        if (dreamInfo != null && dreamInfo.serviceInfo != null && dreamInfo.serviceInfo.applicationInfo != null) {
            label = getActivity().getPackageManager().getApplicationLabel(dreamInfo.serviceInfo.applicationInfo).toString();
        }
        // The placeholder has no APK, so a fixed component string is shown instead of a label,
        // path and size.
        if (useDefaultDaydream) {
            contentView.setText("The default Fire TV daydream\n" +
                    "com.amazon.bueller.photos/.daydream.ScreenSaverService");
        } else {
            // apkPath is read only here, so the source must be set before this view is built.
            contentView.setText(label + "\n" + apkPath + "\n" + FileUtils.formatFileSize(apkPath));
        }

        return rootView;
    }


	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}




    // need a package name or a valid file path
    public void setPackageInfo(PackageInfo info) {
        this.packageInfo = info;

        updateApkPath();// check values
    }


    public void setApkSource(FileEntry entry) {
        this.fileEntry = entry;

        updateApkPath();// check values
    }

    /**
     * Re-derives apkPath at once, so call this after any file selection has been set.
     */
    public void setDreamInfo(ResolveInfo dreamInfo) {
        this.dreamInfo = dreamInfo;
        updateApkPath();
    }

    public void setUseDefaultDaydream(boolean use) {
        this.useDefaultDaydream = use;
    }





    // this is our callback from the cnxn session
    @Override
    public void onStatus(PushStatus event, String text) {

        switch(event) {

        	// The text must be a whole-number percent, because ProgressRunnable parses it.
        	case ADB_DATA_PERCENT :
				getActivity().runOnUiThread(new ProgressRunnable(this, text));
        		break;

            case TCP_CONNECTED :
        		showStatus("connected");
        		break;

            case TCP_TIMEOUT:
            	showStatus("connection timed out");
                break;

            case ADB_CONNECTED:
            	showStatus("connected to fire tv");
                break;

            case ADB_TIMEOUT:
            	showStatus("please verify adb debugging is enabled");
                break;

            case FAIL:
            	showStatus("failed");
                break;

            case SUCCESS:
            	showStatus("done");
                break;
        }
    }

    @Override
    public void onStatus(ShellStatus event, String text) {

        // Shows the same messages as the progress callback. Events not listed show nothing.
        switch(event) {


            case TCP_CONNECTED :
        		showStatus("connected");
        		break;

            case TCP_TIMEOUT:
            	showStatus("connection timed out");
                break;

            case ADB_CONNECTED:
            	showStatus("connected to fire tv");
                break;

            case ADB_TIMEOUT:
            	showStatus("please verify adb debugging is enabled");
                break;

            case FAIL:
            	showStatus("failed");
                break;

            case SUCCESS:
            	showStatus("done");
                break;
        }
    }


    public View.OnClickListener startListener = new AppSendClickListener(this);






    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the session and releases the wake lock. This may run before an install worker has
        // released its own hold.
        if(adbSession!=null) adbSession.stop();

        if(wakeLock != null)
            wakeLock.releaseWakeLock(getActivity());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
