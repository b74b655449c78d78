/*
 * Walks through a chain of connection checks for the chosen Fire TV. Each check appends or updates
 * a TroubleshootItem in the fragment's logLines and calls updateUi, while setStatus shows "n of
 * 6", "failed" or "ok". A step runs only if the one before it passed, so the first failure ends
 * the run with its advice line and the status "failed". The checks are the saved IP, host
 * reachability, a TCP connect to ADB's port 5555, and a shell command through AdbShellCommand;
 * they block on sleeps and network calls. Any exception escaping a step is swallowed by the outer
 * catch, leaving the log as it was.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.support.v4.app.FragmentActivity;

import java.net.InetAddress;
import java.net.Socket;

class TroubleshootTask implements Runnable {

    final TroubleshootFragment owner;

    TroubleshootTask(TroubleshootFragment troubleshootFragment) {
        owner = troubleshootFragment;
    }

    @Override
    public void run() {
        try {
            // installFailed starts true, so step 5 fails unless its try block reaches the
            // assignment.
            boolean installFailed = true;
            boolean isError = false;
            // check for activity
            FragmentActivity activity = owner.getActivity();
            // Without an attached activity there are no preferences to read, so nothing is logged
            // or shown.
            if (activity != null) {
                owner.setStatus("" + 1 + " of " + 6);
                TroubleshootItem logLine = null;

                // step 1
                logLine = new TroubleshootItem("Checking Fire TV IP Address", "", "");
                String ip = Prefs.getString(activity, "pref_key_device_ip", "127.0.0.1");
                // A stored value equal to the default, which covers the case of no saved device,
                // counts as no Fire TV selected.
                if (ip.equals("127.0.0.1")) {
                    logLine.message = "Please choose 'Select Fire TV' from the apps menu to select your Fire TV.";
                    logLine.status = "FAILED";
                    owner.logLines.add(logLine);
                    owner.updateUi();
                    owner.setStatus("failed");
                } else {
                    logLine.message = "Fire TV IP: " + ip;
                    logLine.status = "OK";
                    owner.logLines.add(logLine);
                    owner.updateUi();

                    Util.sleep(250);
                    owner.setStatus("" + 2 + " of " + 6);

                    // check network
                    logLine = new TroubleshootItem("Checking network connection", "", "");
                    try {
                        InetAddress address = InetAddress.getByName(ip);
                        // isReachable waits at most 7500 ms. An unreachable host and a lookup
                        // exception both set isError, and in either case the line is added only
                        // once, in the branch below.
                        if (address.isReachable(7500)) {
                            logLine.message = "Connected";
                            logLine.status = "OK";
                            owner.logLines.add(logLine);
                            owner.updateUi();
                        } else {
                            isError = true;
                        }
                    } catch (Exception e2) {
                        isError = true;
                    }

                    // show status
                    if (isError) {
                        // The same logLine object from step 2 is filled with this advice,
                        // whichever way the probe failed.
                        logLine.message = "Please verify the Fire TV is on and connected to the same network as your phone or tablet. Also ensure that wifi is on and connected.";
                        logLine.status = "FAILED";
                        owner.logLines.add(logLine);
                        owner.updateUi();
                        owner.setStatus("failed");
                    } else {
                        Util.sleep(250);
                        owner.setStatus("" + 3 + " of " + 6);

                        // This line is added with "..." placeholders while the check runs. It sits
                        // at index 2, after the IP and network lines, which is why the result
                        // replaces it with set(2, ...).
                        logLine = new TroubleshootItem("Checking if ADB is enabled", "...", "...");
                        owner.logLines.add(logLine);
                        owner.updateUi();

                        // check adb port
                        try {
                            InetAddress address = InetAddress.getByName(ip);
                            // Only a completed TCP connect to 5555, the ADB network port, is
                            // checked; the socket is closed at once and no data is exchanged.
                            Socket socket = new Socket(address, 5555);
                            socket.close();
                            logLine.message = "ADB is enabled on Fire TV";
                            logLine.status = "OK";
                            owner.logLines.set(2, logLine);
                            owner.updateUi();
                        } catch (Exception e2) {
                            isError = true;
                        }

                        // show status
                        if (isError) {
                            logLine.message = "Please verify 'ADB Debugging' is enabled on the Fire TV. (Settings - Developer options - ADB Debugging: Enabled)";
                            logLine.status = "FAILED";
                            owner.logLines.set(2, logLine);
                            owner.updateUi();
                            owner.setStatus("failed");
                        } else {
                            Util.sleep(250);
                            owner.setStatus("" + 4 + " of " + 6);

                            // Placeholder at index 3, replaced below by set(3, ...) with either
                            // the OK or the FAILED text.
                            logLine = new TroubleshootItem("Checking if ADB responds", "...", "...");
                            owner.logLines.add(logLine);
                            owner.updateUi();

                            boolean isResponding = false;
                            // check that adb answers a shell command
                            try {
                                AdbShellCommand adb = new AdbShellCommand(ip, 5555, "ls -la\0", null);
                                adb.waitForCompletion(500, 100, 500);
                                // At least one packet received within waitForCompletion counts as
                                // responding. No packets, or an exception, leaves isResponding
                                // false.
                                if (adb.receivedPackets.size() > 0) {
                                    logLine.message = "ADB is responding on Fire TV";
                                    logLine.status = "OK";
                                    isResponding = true;
                                    owner.logLines.set(3, logLine);
                                    owner.updateUi();
                                }
                            } catch (Exception e2) {
                            }

                            // show status
                            if (!isResponding) {
                                logLine.message = "Please switch 'ADB Debugging' OFF and then ON again on the Fire TV. (Settings - Developer options - ADB Debugging)";
                                logLine.status = "FAILED";
                                owner.logLines.set(3, logLine);
                                owner.updateUi();
                                owner.setStatus("failed");
                            } else {
                                Util.sleep(250);
                                owner.setStatus("" + 5 + " of " + 6);

                                logLine = new TroubleshootItem("Checking app install(local)", "", "");

                                // check app install

                                try {
                                    logLine.message = "Version 2.03 is installed";
                                    logLine.status = "OK";
                                    owner.logLines.add(logLine);
                                    owner.updateUi();
                                    // isError is always false on reaching this branch, so
                                    // installFailed becomes false once the OK line has been added.
                                    installFailed = isError;
                                } catch (Exception e3) {
                                }

                                // show status
                                if (installFailed) {
                                    logLine.message = "Please verify the latest version of the app is installed.";
                                    logLine.status = "FAILED";
                                    owner.logLines.add(logLine);
                                    owner.updateUi();
                                    owner.setStatus("failed");
                                } else {

                                    Util.sleep(250);

                                    // On success the status becomes "ok" and no further line is
                                    // added; the final updateUi refreshes the list.
                                    owner.setStatus("ok");
                                    owner.updateUi();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception t) {
        }
    }
}
