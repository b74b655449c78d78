/*
 * Runs one shell command over ADB. The constructor configures a SHELL connection that collects
 * packets, starts it, and starts a ShellRunner worker. Status flows from ShellRunner through
 * reportStatus to the callback, and FAIL and SUCCESS are kept for isSuccess.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.util.Log;

public class AdbShellCommand extends AdbConnectionThread {

    private volatile ShellStatus status = ShellStatus.UNKNOWN;
    String shellCommand;
    private ShellCallback callback;
    private volatile Thread worker;

    public AdbShellCommand(String ipAddress, int port, String shellCommand, ShellCallback callback) {
        this.shellCommand = shellCommand;
        this.callback = callback;
        configure(ipAddress, port, ConnectionState.SHELL);
        setCollectPackets(true);
        start();
        startWorker();
    }

    void reportStatus(ShellStatus newStatus, String description) {
        if (this.callback != null) {
            try {
                this.callback.onStatus(newStatus, description);
            } catch (Exception e) {
                Log.e("AdbCommandShell", "doCallback() Exception");
            }
        }
        if (newStatus == ShellStatus.FAIL || newStatus == ShellStatus.SUCCESS) {
            this.status = newStatus;
        }
    }

    /**
     * Waits on the connection's own isAlive(), not on the worker, polling every sleepAfterDoneMs
     * after an initial delayMs.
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

    /**
     * Reflects only the worker thread, and the connection can outlive it. An exception from the
     * check is swallowed and read as not running.
     */
    public boolean isRunning() {
        try {
            return this.worker != null && this.worker.isAlive();
        } catch (Exception e) {
        }
        return false;
    }

    public void startWorker() {
        this.worker = new Thread(new ShellRunner(this));
        this.worker.start();
    }

    /**
     * True only once ShellRunner has reported SUCCESS, which it does after the OPEN is
     * acknowledged.
     */
    public boolean isSuccess() {
        return this.status == ShellStatus.SUCCESS;
    }

}
