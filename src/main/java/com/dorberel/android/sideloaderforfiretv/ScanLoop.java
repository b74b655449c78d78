/*
 * Sends the scanner's two search packets every 5 seconds until the scan ends or the time limit
 * passes, then tells the listener the scan is finished.
 */
package com.dorberel.android.sideloaderforfiretv;

class ScanLoop implements Runnable {
    final SsdpScanner scanner;

    ScanLoop(SsdpScanner scanner) {
        this.scanner = scanner;
    }

    @Override // java.lang.Runnable
    public void run() {
        while (this.scanner.scanning) {
            try {
                this.scanner.sendSearch();
                this.scanner.sendSearchTo(this.scanner.broadcastAddress);
                Util.sleep(5000);
                this.scanner.elapsedMillis += 5000;
                // The check first passes on the seventh round (35000 > 30000), so seven rounds are
                // sent; clearing running also ends the receive loop once its current receive
                // returns.
                if (this.scanner.elapsedMillis > 30000) {
                    this.scanner.elapsedMillis = 30000;
                    this.scanner.scanning = false;
                    this.scanner.running = false;
                }
            } catch (Exception e) {
            }
        }
        // Also reached when run clears scanning after its receive loop ends, e.g. after stop
        // closes the socket.
        if (this.scanner.listener != null) {
            this.scanner.listener.onScanFinished();
        }
        this.scanner.running = false;
    }
}
