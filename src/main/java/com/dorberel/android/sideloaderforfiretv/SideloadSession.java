/*
 * Starts an ADB list operation. The constructor configures the inherited connection thread for
 * ConnectionState.LIST with packet collection on and starts it, then starts a separate worker
 * running AdbListRunner on this session. Progress reaches the caller's ListCallback through the
 * static updateStatus bridge. items is the list handed back by getItems. isRunning tracks only the
 * worker thread.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;

import java.util.ArrayList;

/**
 * A connection thread set up for ConnectionState.LIST with packet collection, plus a worker running
 * AdbListRunner. The constructor starts both.
 */
public class SideloadSession
        extends AdbConnectionThread
{
    private volatile ListStatus status = ListStatus.UNKNOWN;
    ArrayList items = new ArrayList();
    String apkFileName;
    private ListCallback callback;
    private Thread workerThread;
    
    public SideloadSession(Context context, String ipAddress, int port, String apkFileName, ListCallback callback)
    {
        this.apkFileName = apkFileName;
        this.callback = callback;
        configure(ipAddress, port, ConnectionState.LIST);
        setCollectPackets(true);
        start();
        startWorker(context);
    }
    
    private void updateStatus(ListStatus status, String message) {
        if (this.callback != null) {
            try
            {
                this.callback.onStatus(status, message);
            }
            catch (Exception ignored) {}
        }
        // Only the terminal values FAIL and SUCCESS are stored, so later progress messages never
        // overwrite a final result; every status still goes to the callback, and any exception the
        // callback throws is dropped.
        if ((status == ListStatus.FAIL) || (status == ListStatus.SUCCESS)) {
            this.status = status;
        }
    }
    

    /**
     * Static form of the private updateStatus, callable from other classes in the package.
     */
    static void updateStatus(SideloadSession session, ListStatus status, String message) {
        session.updateStatus(status, message);
    }

    public void startWorker(Context context)
    {
        workerThread = new Thread(new AdbListRunner(this));
        workerThread.start();
    }
    

    public boolean isRunning()
    {
        try
        {
            // False before startWorker has run and once the worker thread has finished, whatever
            // the connection thread is doing.
            if ((this.workerThread == null) || (!this.workerThread.isAlive()))
            {
                return false;
            }
            return true;
        }
        catch (Exception ignored) {}
        return false;
    }
    
    public ArrayList getItems()
    {
        return this.items;
    }
}
