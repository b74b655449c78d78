/*
 * Shows the files to transfer and their destination, and on a button click copies them between
 * this phone and the selected Fire TV over adb. A worker thread walks sourceFiles in order,
 * pushing or pulling each entry depending on transferDirection. It holds a wake lock while it
 * runs. The adb commands report back through the two onStatus callbacks, which update statusView
 * and progressBar on the UI thread. setTransferDirection, setDestinationPath and setSourceFiles
 * must be called before onCreateView, since the summary text is built from them there.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class TransferFragment extends android.support.v4.app.Fragment implements PullCallback, PushCallback {

    private TextView contentView;
    TextView statusView;
    ProgressBar progressBar;

    /**
     * Folder on the receiving side; each file's name is appended to it to form the target path.
     */
    String destinationPath;
    /**
     * Holds FileEntry objects; the transfer loop and onCreateView both cast each element to
     * FileEntry.
     */
    ArrayList sourceFiles = new ArrayList();
    private Thread transferThread;
    WakeLockHelper wakeLock = new WakeLockHelper();
    /**
     * Stays UNKNOWN unless set; then each file only gets the "connecting" status and nothing is
     * transferred.
     */
    ConnectionState transferDirection  = ConnectionState.UNKNOWN;

    /**
     * Takes no arguments; all configuration comes through the setters afterwards.
     */
    public static TransferFragment newInstance() {
        final TransferFragment fragment = new TransferFragment();
        return fragment;
    }

    public View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonFileTransferStart:
                    startTransfer();
                    break;
            }
        }
    };

    /**
     * Synchronized with the alive check, so clicks while a transfer thread is still running start
     * nothing new.
     */
    final synchronized void startTransfer() {

        if (transferThread == null || !transferThread.isAlive()) {

            transferThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // activity's context
                    android.support.v4.app.FragmentActivity context = getActivity();

                    // A fragment detached from its activity makes the thread end quietly without
                    // transferring.
                    if (context != null) {

                        String ipAddr = Prefs.getString(context, "pref_key_device_ip", "127.0.0.1");

                        if (ipAddr != null && !ipAddr.equals("127.0.0.1")) {

                            // prevent CPU sleep during file transfer
                            wakeLock.acquireWakeLock(context, 30 * 60 * 1000);

                            // Files are handled one at a time; each command finishes before the
                            // next file starts.
                            for (Object obj : sourceFiles) {

                                FileEntry fileEntry = (FileEntry) obj;

                                if (progressBar != null) progressBar.setProgress(0);

                                showStatus("connecting");

                                if (transferDirection == ConnectionState.PUSH) {

                                    String srcFile = fileEntry.path;
                                    // E.g. destinationPath "/sdcard/Download" and name "app.apk"
                                    // give "/sdcard/Download/app.apk".
                                    String destFile = destinationPath + File.separator + fileEntry.name;

                                    // standard adb tcp port
                                    new AdbPushCommand(context, ipAddr, 5555, srcFile, destFile, TransferFragment.this).waitForCompletion(500, 1000, 1000);

                                } else if (transferDirection == ConnectionState.PULL) {

                                    String srcFile = fileEntry.path;
                                    String destFile = destinationPath + File.separator + fileEntry.name;

                                    // standard adb tcp port
                                    AdbPullCommand pullCommand = new AdbPullCommand(context, ipAddr, 5555, fileEntry, srcFile, destFile, TransferFragment.this);

                                    // Waits half a second for the command to start, then polls
                                    // once a second until isRunning turns false.
                                    Util.sleepQuietly(500);
                                    while (pullCommand.isRunning()) {
                                        Util.sleepQuietly(1000);
                                    }
                                }
                            }

                            // Reached only after the loop ends. onPause releases the lock when the
                            // fragment goes through that step.
                            wakeLock.releaseWakeLock(context);
                        } else {
                            showStatus("select a fire tv via the apps menu");
                        }
                    }
                }
            });

            transferThread.start();

        }
    }

    /**
     * Posts the text to the UI thread because it is called from the worker thread and adb
     * callbacks. It does nothing once the fragment has no activity, and any exception while
     * setting text is dropped.
     */
    private void showStatus(final String text) {
        android.support.v4.app.FragmentActivity context = getActivity();
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (statusView != null) {
                            statusView.setText(text);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    // builds the view listing the source files and the destination
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_file_transfer, container, false);
        contentView = (TextView) fragmentView.findViewById(R.id.textViewFileTransferContent);
        statusView = (TextView) fragmentView.findViewById(R.id.textViewFileTransferStatus);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBarFileTransferProgress);
        fragmentView.findViewById(R.id.buttonFileTransferStart).setOnClickListener(buttonListener);

        // Only PUSH counts this phone (Build.MODEL) as the source; PULL and UNKNOWN both label the
        // Fire TV as the source.
        String srcLabel = transferDirection == ConnectionState.PUSH ? Build.MODEL : "Fire TV";
        String destLabel = transferDirection == ConnectionState.PUSH ? "Fire TV" : Build.MODEL;
        String textDump = "\nSource Files (" + srcLabel + "):\n";
        for (Object obj : sourceFiles) {
            FileEntry fileEntry = (FileEntry) obj;
            textDump = textDump + fileEntry.path + "\n";

        }
        textDump = textDump + "\n\nDestination (" + destLabel + "):\n" + destinationPath;
        contentView.setText(textDump);
        // Lets the summary text scroll when the file list is longer than the view.
        contentView.setMovementMethod(new ScrollingMovementMethod());

        return fragmentView;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    /**
     * Turns each pull status into a short status line; statuses not handled here leave the text
     * unchanged.
     */
    @Override
    public void onStatus(PullStatus status, String msg) {
        switch (status) {
            case SUCCESS:
                showStatus("done");
                break;

            case FAIL:
                showStatus("failed");
                break;

            case ADB_CONNECTED:
                showStatus("connected to fire tv");
                break;

            // msg carries the percent as text, e.g. "42" sets the bar to 42 and shows "42". A
            // non-numeric msg throws in Integer.valueOf and the exception is dropped, so nothing
            // changes.
            case ADB_DATA_PERCENT:

                android.support.v4.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressBar != null) {
                                    progressBar.setProgress(Integer.valueOf(msg));
                                    showStatus(msg);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
                break;

            case ADB_TIMEOUT:
                showStatus("please verify adb debugging is enabled");
                break;

            case TCP_CONNECTED:
                showStatus("connected");
                break;

            case TCP_TIMEOUT:
                showStatus("connection timed out");
                break;

        }
    }

    /**
     * Same mapping as the pull callback, applied to push statuses.
     */
    @Override
    public void onStatus(PushStatus status, String msg) {
        switch (status) {
            case SUCCESS:
                showStatus("done");
                break;

            case FAIL:
                showStatus("failed");
                break;

            case ADB_CONNECTED:
                showStatus("connected to fire tv");
                break;

            case ADB_DATA_PERCENT:

                android.support.v4.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressBar != null) {
                                    progressBar.setProgress(Integer.valueOf(msg));
                                    showStatus(msg);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
                break;

            case ADB_TIMEOUT:
                showStatus("please verify adb debugging is enabled");
                break;

            case TCP_CONNECTED:
                showStatus("connected");
                break;

            case TCP_TIMEOUT:
                showStatus("connection timed out");
                break;

        }
    }

    public void setTransferDirection(ConnectionState transferDirection) {
        this.transferDirection = transferDirection;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    /**
     * Stores the caller's list itself, so later changes to that list change what is shown and
     * transferred.
     */
    public void setSourceFiles(ArrayList sourceFiles) {
        this.sourceFiles = sourceFiles;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // releases the wake lock held for a running transfer
    @Override
    public void onPause() {
        // The transfer thread is not stopped here; it keeps running and releases the lock again
        // when its loop ends.
        super.onPause();
        if (wakeLock != null) {
            android.support.v4.app.FragmentActivity context = getActivity();
            if (context != null) {
                wakeLock.releaseWakeLock(context);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only delegates; cleanup of the wake lock happens in onPause and at the end of the
        // transfer thread.
        super.onDestroy();
    }

}
