/*
 * Pushes a local file to a remote path. The constructor sets up a PUSH connection, starts it, and
 * starts a PushRunner worker that does the transfer and reports through reportStatus. Callers can
 * block in waitForCompletion, which returns true only if the worker recorded SUCCESS.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.util.Log;

public class AdbPushCommand extends AdbConnectionThread {

    private volatile PushStatus status = PushStatus.UNKNOWN;
    String localPath;
    String remotePath;
    private PushCallback callback;
    private volatile Thread worker;

    public AdbPushCommand(Context context, String ipAddress, int port, String localPath, String remotePath, PushCallback callback) {
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.callback = callback;
        configure(ipAddress, port, ConnectionState.PUSH);
        start();
        startWorker(context);
    }

    /**
     * Progress statuses go only to the callback. FAIL and SUCCESS are also stored in the volatile
     * field, so isSuccess can read them from another thread.
     */
    void reportStatus(PushStatus newStatus, String description) {
        if (this.callback != null) {
            try {
                this.callback.onStatus(newStatus, description);
            } catch (Exception e) {
                Log.e("AdbCommandPush", "doCallback() Exception");
            }
        }
        if (newStatus == PushStatus.FAIL || newStatus == PushStatus.SUCCESS) {
            this.status = newStatus;
        }
    }

    public void startWorker(Context context) {
        this.worker = new Thread(new PushRunner(this));
        this.worker.start();
    }

    /**
     * Sleeps delayMs, then polls this connection's isAlive() every sleepAfterDoneMs until it ends,
     * with an optional final pause. If the status is still UNKNOWN at that point, the method
     * returns false.
     */
    public boolean waitForCompletion(int delayMs, int sleepAfterDoneMs, int sleepBeforeClosing) {
        Util.sleepQuietly(delayMs);
        while (true) {
            if (!this.isAlive()) {
                break;
            } else {
                Util.sleepQuietly(sleepAfterDoneMs);
            }
        }
        if (sleepBeforeClosing > 0) {
            Util.sleepQuietly(sleepBeforeClosing);
        }
        return this.isSuccess();
    }

    public boolean isSuccess() {
        return this.status == PushStatus.SUCCESS;
    }
}
