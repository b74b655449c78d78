package com.dorberel.android.sideloaderforfiretv;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Sends an APK to the selected device and sets a dream as the screensaver, or only sets the
 * built-in daydream. Progress arrives through the push and shell callbacks.
 */
public class AppSendFragment extends android.support.v4.a.m implements PushCallback, ShellCallback {

    private TextView contentView;
    TextView statusView;
    private Thread installThread;
    ProgressBar progressBar;
    private Thread daydreamThread;
    String apkPath;
    ResolveInfo dreamInfo;
    private FileEntry fileSelection;
    private DeviceDiscovery adbSession;
    boolean useDefaultDaydream = false;
    /**
     * The wake lock keeps the device awake during a transfer and is released at the end of each
     * task and when the fragment is torn down.
     */
    WakeLockHelper keepAwake = new WakeLockHelper();


    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment AppSendFragment.
     */
    public static AppSendFragment newInstance() {
        AppSendFragment fragment = new AppSendFragment();
        return fragment;
    }

    public AppSendFragment() {
        // Required empty public constructor
    }

    /**
     * A selected file takes priority over the dream's source APK. A dream without applicationInfo
     * gives an empty path, which then has to pass the readable-file check before any install.
     */
    private void updateApkPath() {
        if (dreamInfo != null && dreamInfo.serviceInfo != null) {
            apkPath = dreamInfo.serviceInfo.applicationInfo != null ?
                    dreamInfo.serviceInfo.applicationInfo.sourceDir : "";
        }
        if (fileSelection != null) {
            apkPath = fileSelection.path;
        }
    }

    public View.OnClickListener startClickListener = new AppSendClickListener(this);

    /**
     * Synchronized together with the isAlive check, so at most one daydream task runs and repeated
     * taps are ignored while it is running.
     */
    final synchronized void setDaydreamDefault() {
        if (daydreamThread == null || !daydreamThread.isAlive()) {
            daydreamThread = new Thread(new DaydreamSetTask(this));
            daydreamThread.start();
        }

    }

    /**
     * Works the same way for installs, so only one install thread can be alive at a time.
     */
    synchronized void startInstall(String filePath) {
        if (installThread == null || !installThread.isAlive()) {
            installThread = new Thread(new ApkInstallTask(this, filePath));
            installThread.start();
        }
    }

    /**
     * Called from worker threads; the text is posted to the UI thread. The fragment must still be
     * attached, or b() fails.
     */
    void showStatus(String text) {
        final String statusText = text;
        b().runOnUiThread(new StatusTextUpdater2(this, statusText));
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_send, container, false);
        contentView = (TextView) view.findViewById(R.id.textViewAppSendContent);
        statusView = (TextView) view.findViewById(R.id.textViewAppSendStatus);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarAppSendProgress);
        view.findViewById(R.id.buttonAppSendStart).setOnClickListener(startClickListener);

        // A new discovery session is created each time the view is built and stopped in k().
        adbSession = new DeviceDiscovery(b());
        String labelText = dreamInfo != null && dreamInfo.serviceInfo != null &&
                dreamInfo.serviceInfo.applicationInfo != null ?
                b().getPackageManager().getApplicationLabel(dreamInfo.serviceInfo.applicationInfo).toString() : "";
        // The placeholder has no APK, so a fixed component string is shown instead of a label,
        // path and size.
        if (useDefaultDaydream) {
            contentView.setText("The default Fire TV daydream\n" +
                    "com.amazon.bueller.photos/.daydream.ScreenSaverService");
        } else {
            contentView.setText(labelText + "\n" + apkPath + "\n" + FileUtils.formatFileSize(apkPath));
        }
        return view;
    }


    @Override
    public void a(Activity activity) {
        super.a(activity);
    }

    /**
     * Re-derives apkPath at once, so call this after any file selection has been set.
     */
    public void setDreamInfo(ResolveInfo dreamInfo) {
        this.dreamInfo = dreamInfo;
        updateApkPath();
    }

    /**
     * Push callbacks arrive on the transfer thread, so every update is posted to the UI thread.
     */
    @Override
    public void onStatus(PushStatus status, String message) {

        switch (status) {
            // For this status the message is the percentage as text, which ProgressUpdater parses
            // as an integer.
            case ADB_DATA_PERCENT:
                b().runOnUiThread(new ProgressUpdater(this, message));
                break;
            case TCP_CONNECTED:
                showStatus("connected");
                break;
            case TCP_TIMEOUT:
                showStatus("connection timed out");
                break;
            case ADB_TIMEOUT:
                showStatus("please verify adb debugging is enabled");
                break;
            case ADB_CONNECTED:
                showStatus("connected to fire tv");
                break;
            case FAIL:
                showStatus("failed");
                break;
            case SUCCESS:
                showStatus("done");
                break;

        }
    }

    /**
     * Shell results map to the same wording as push results, so the user sees one status stream.
     */
    @Override
    public void onStatus(ShellStatus status, String message) {

        switch (status) {
            case TCP_CONNECTED:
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
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    public void setUseDefaultDaydream(boolean use) {
        this.useDefaultDaydream = use;
    }


    @Override
    public void h() {
        super.h();

    }

    @Override
    public void k() {
        super.k();
        // Stops the session and releases the wake lock, so an interrupted transfer does not keep
        // the device awake.
        if (adbSession!=null)
        {
            adbSession.stop();
        }
        if (keepAwake!=null){
            keepAwake.releaseWakeLock(b());
        }

    }


    @Override
    public void o() {
        super.o();
    }
}
