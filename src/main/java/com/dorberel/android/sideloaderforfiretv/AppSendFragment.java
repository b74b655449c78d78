package com.dorberel.android.sideloaderforfiretv;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pushes one APK to the selected device and installs it. As the callback it turns adb progress and
 * status events into text.
 */
public class AppSendFragment extends android.support.v4.a.m implements ProgressCallback, StatusCallback {

    private Thread worker;
    private AdbSession adbSession;
    KeepAwakeLock wakeLock = new KeepAwakeLock();

    private PackageInfo packageInfo; // this package info source
    private FileEntry fileEntry;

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
     * A file entry wins over package info when both are set, because it is applied last. Package
     * info without application info gives an empty path.
     */
    private void updateApkPath() {
        if(packageInfo != null) {
            apkPath = packageInfo.applicationInfo != null ? packageInfo.applicationInfo.sourceDir : "";
        }
        if(fileEntry != null) {
            apkPath = fileEntry.path; // actual path on disk
        }
    }


    /**
     * Synchronized, with a single worker: clicks while an install runs are ignored.
     */
    synchronized void startInstall(String apkPath) {
        if(worker==null || !worker.isAlive()) {
            worker = new Thread(new InstallRunnable(this, apkPath));
            worker.start();
        }
    }



    /**
     * Callbacks arrive off the UI thread, so the text is handed over to it. b() must be non-null
     * here.
     */
    void showStatus(String text) {
        b().runOnUiThread(new StatusTextUpdater(this, text));
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_send, container, false);

        contentView = ((TextView) rootView.findViewById(R.id.textViewAppSendContent));
        statusView = ((TextView) rootView.findViewById(R.id.textViewAppSendStatus));
        progressBar = ((ProgressBar) rootView.findViewById(R.id.progressBarAppSendProgress));

        rootView.findViewById(R.id.buttonAppSendStart).setOnClickListener(startListener);

        adbSession = new AdbSession(b());

        // A label exists only for package info; a file source shows an empty first line.
        String label = packageInfo!=null && packageInfo.applicationInfo != null ? b().getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString() : "";
        // apkPath is read only here, so the source must be set before this view is built.
        contentView.setText(label + "\n" + apkPath + "\n" + ApkUtils.formatFileSize(apkPath));

        return rootView;
    }


	@Override
	public void a(final Activity activity) {
		super.a(activity);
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





    // this is our callback from the cnxn session
    @Override
    public void onStatus(ProgressEvent event, String text) {

        switch(event) {

        	// The text must be a whole-number percent, because ProgressRunnable parses it.
        	case ADB_DATA_PERCENT :
				b().runOnUiThread(new ProgressRunnable(this, text));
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
    public void onStatus(StatusEvent event, String text) {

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


    public View.OnClickListener startListener = new SendStartListener(this);






    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public void h() {
        super.h();
    }

    @Override
    public void k() {
        super.k();

        // Stops the session and releases the wake lock. This may run before an install worker has
        // released its own hold.
        if(adbSession!=null) adbSession.stop();

        if(wakeLock != null)
            wakeLock.releaseWakeLock(b());

    }

    @Override
    public void o() {
        super.o();
    }
}
