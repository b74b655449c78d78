/*
 * Runs one shell command on its own thread. It waits for TCP, sends CNXN, then sends OPEN with the
 * command text as its payload, and reports SUCCESS as soon as the OPEN is acknowledged. Each wait
 * here passes 10 as its limit, and a failure or exception ends with that stage's status.
 */
package com.dorberel.android.sideloaderforfiretv;

class ShellRunner implements Runnable {
    final AdbShellCommand command;

    ShellRunner(AdbShellCommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        try {
            boolean result = command.awaitConnectedFor(10);
            if (!result) {
                command.reportStatus(ShellStatus.TCP_TIMEOUT, "TCP_TIMEOUT");
                return;
            }
            command.reportStatus(ShellStatus.TCP_CONNECTED, "TCP_CONNECTED");

            Packet sm = new Packet(1314410051 /* CNXN */, 0x01000000, 4096, "".getBytes(), "".length());
            command.writePacket(sm);

            result = command.awaitAckFor(10);
            if (!result) {
                command.reportStatus(ShellStatus.ADB_TIMEOUT, "ADB_TIMEOUT");
                return;
            }
            command.reportStatus(ShellStatus.ADB_CONNECTED, "ADB_CONNECTED");
            Packet sm_open = new Packet(1313165391 /* OPEN */, command.getSequence(), command.getSessionId(), command.shellCommand.getBytes(), command.shellCommand.length());
            command.writePacket(sm_open);
            result = command.awaitOpenFor(10);
            if (!result) {
                command.reportStatus(ShellStatus.FAIL, "failed");
                return;
            }
            command.reportStatus(ShellStatus.SUCCESS, "SUCCESS");
            // The thread stays alive 250 ms after SUCCESS, or 550 ms for commands starting with
            // shell:/system/bin/input.
            Thread.sleep(250);
            if (command.shellCommand.startsWith("shell:/system/bin/input")) {
                Thread.sleep(300);
            }
        } catch (Exception e) {
            command.reportStatus(ShellStatus.FAIL, "exception");
        }
    }
}
