/*
 * Pulls one remote file into a local file. The constructor starts the connection and a PullRunner
 * worker, and this object, as the ResultListener, receives incoming packets in onResult. onResult
 * feeds packet bytes into a FramedBuffer, writes each frame's body to output (which PullRunner
 * opens) and reports percent progress. It sets done once the buffer holds only a final 8-byte
 * start header, and PullRunner polls that flag to finish.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;

public class AdbPullCommand extends AdbConnectionThread implements ResultListener {

    File localFile;
    OutputStream output;

    /**
     * done is set by onResult and polled by PullRunner. writeFailed is set here on a local write
     * error and checked by PullRunner after the transfer.
     */
    boolean done = false;
    volatile boolean writeFailed = false;
    private FileEntry sink;
    private long totalSize;
    private int bytesReceived;
    private float percent;
    private PullStatus status = PullStatus.UNKNOWN;
    private PullCallback callback;
    private FramedBuffer buffer = new FramedBuffer();
    private String localPath;

    public AdbPullCommand(Context context, String ipAddress, int port, FileEntry entry, String remotePath, String localPath, PullCallback callback) {
        this.sink = entry;

        this.totalSize = entry.size;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.callback = callback;
        configure(ipAddress, port, ConnectionState.PULL);
        setListener(this);
        this.localFile = new File(this.localPath);
        start();
        startWorker(context);
    }

    /**
     * Every status reaches the callback, and any exception the callback throws is logged and
     * dropped. Only FAIL and SUCCESS are kept in status.
     */
    void reportStatus(PullStatus newStatus, String description) {
        if (this.callback != null) {
            try {
                this.callback.onStatus(newStatus, description);
            } catch (Exception e) {
                Log.e("AdbCommandPull", "doCallback() Exception");
            }
        }
        if (newStatus == PullStatus.FAIL || newStatus == PullStatus.SUCCESS) {
            this.status = newStatus;
        }
    }

    public void startWorker(Context context) {
        this.thread = new Thread(new PullRunner(this));
        this.thread.start();
    }

    private Thread thread;
    String remotePath;

    @Override
    public void onResult(Packet packet) {
        if (packet.getDataLength() > 0) {
            buffer.read(packet.getData(), 24, packet.getDataLength());
        }
        while (buffer.hasFrameAvailable()) {
            byte[] frame = buffer.readFrame();
            // Frames of 8 bytes or less carry no file data, and longer ones have their first 8
            // bytes skipped. A 4104-byte frame writes 4096 bytes, which for a 16384-byte file
            // moves progress by 25.
            if (frame != null && (frame.length > 8)) {

                try {
                    output.write(frame, 8, frame.length - 8);
                } catch (Exception e) {
                    // The local file lacks these bytes: they are not counted, and the pull fails.
                    writeFailed = true;
                    continue;
                }
                bytesReceived = bytesReceived + frame.length - 8;
                this.percent = ((float) bytesReceived / (float) totalSize) * 100.0f;
                reportStatus(PullStatus.ADB_DATA_PERCENT, "" + (int) percent);
            }
        }
        if (buffer.available() == 8) {
            if (buffer.hasStartHeader()) {
                done = true;
            }
        }
    }

    public boolean isRunning() {
        try {
            return this.thread != null && this.thread.isAlive();
        } catch (Exception e) {
        }
        return false;
    }
}
