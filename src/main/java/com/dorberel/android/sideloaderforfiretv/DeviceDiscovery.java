package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceDiscovery implements DeviceListener {

    private SsdpScanner discovery;

    private LinkedHashSet seenDevices = new LinkedHashSet(10);
    private Context context;
    private InetAddress deviceAddress = null;
    private String deviceIp;
    private DatagramSocket socket;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /** The port the device receives remote commands on. */
    static final int REMOTE_PORT = 8899;

    public DeviceDiscovery(Context context) {
        this.context = context;

        deviceIp = Prefs.getString(this.context, "pref_key_device_ip", "127.0.0.1");

        // If either call fails, socket or deviceAddress stays null, but discovery still starts.
        try {
            socket = new DatagramSocket();
            deviceAddress = InetAddress.getByName(deviceIp);
        } catch (Exception e) {
            // unable to create socket or resolve address
        }

        startDiscovery();
    }

    /**
     * Called by the scanner for each discovered device message. Stores the device
     * if none is selected yet, or updates the IP of the selected device.
     *
     * @param msg The discovery message, fields separated by ":::".
     */
    @Override
    public synchronized void onDeviceFound(String msg) {
        try {
            final String[] segments = msg.split(":::");
            // Messages with fewer than six fields are dropped here, before DeviceInfo reads index
            // 5.
            if (segments.length >= 6) {

                DeviceInfo deviceInfo = new DeviceInfo(msg);

                // Each IP is handled once per instance. Repeated messages from the same address
                // are ignored.
                if (seenDevices.add(deviceInfo.ip)) {
                    // only overwrite user selected ip if it is 127.0.0.1
                    if (!Prefs.getString(context, "pref_key_device_ip", "127.0.0.1").equals("127.0.0.1")) {

                        String myIp = Prefs.getString(context, "pref_key_device_ip", "127.0.0.1");
                        String udn = Prefs.getString(context, "pref_key_device_udn", "");
                        // The stored device is matched by UDN, so a known device that moved to a
                        // new IP is followed. Other devices never replace it.
                        if (udn.equals(deviceInfo.udn) && !myIp.equals(deviceInfo.ip)) {
                            Prefs.putString(context, "pref_key_device_ip", deviceInfo.ip);
                            refreshDeviceAddress();
                        }

                    } else {
                        // update current in-use IP from discovery
                        if (deviceIp != null && deviceIp.equals("127.0.0.1")) {
                            // The first device found becomes the selection when none was set.
                            deviceIp = deviceInfo.ip;
                        }
                        Prefs.putString(context, "pref_key_device_ip", deviceInfo.ip);
                        Prefs.putString(context, "pref_key_device_name", deviceInfo.deviceName);
                        Prefs.putString(context, "pref_key_device_model", deviceInfo.model);
                        Prefs.putString(context, "pref_key_device_udn", deviceInfo.udn);
                        refreshDeviceAddress();
                    }
                }
            }
        } catch (Exception e) {
            // don't care
        }
    }

    @Override
    public synchronized void onScanFinished() {}

    public void stop() {
        try {
            if (discovery != null) {
                discovery.stop();
            }
            sender.shutdown();
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            // don't care
        }
    }

    /**
     * Sends a remote command to the selected device as one UDP datagram, in order, off the UI
     * thread. Nothing is sent while no device is selected.
     */
    public void checkNoDeviceSelected(final String data) {
        if (deviceIp != null && !deviceIp.equals("127.0.0.1") && socket != null) {
            final InetAddress address = deviceAddress;
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] bytes = data.getBytes("UTF-8");
                        socket.send(new DatagramPacket(bytes, bytes.length, address, REMOTE_PORT));
                    } catch (Exception e) {
                        // don't care
                    }
                }
            });
        }
    }

    public void startDiscovery() {
        try {
            // SSDP multicast group, unless a setting names another. Any failure here leaves
            // discovery null, and stop copes with that.
            discovery = new SsdpScanner(InetAddress.getByName(Prefs.getString(context, "pref_key_ssdp_address", "239.255.255.250")), this);
            discovery.broadcastAddress = Prefs.getString(context, "pref_key_ssdp_broadcast_address", "255.255.255.255");
            discovery.addIncludeKeywords(SsdpScanner.FIRE_TV_KEYWORDS);
            discovery.addExcludeKeywords(SsdpScanner.IGNORE_KEYWORDS);
            discovery.startNsdDiscovery(context, SsdpScanner.AMAZON_SERVICE_TYPE);
            Thread discoveryThread = new Thread(discovery);
            discoveryThread.start();
        } catch (Exception e) {
            // unable to discover
        }
    }

    /**
     * Re-reads the preference. If the address fails to resolve, the old deviceAddress is kept.
     */
    public void refreshDeviceAddress() {
        deviceIp = Prefs.getString(context, "pref_key_device_ip", "127.0.0.1");
        try {
            deviceAddress = InetAddress.getByName(deviceIp);
        } catch (Exception e) {
            // don't care
        }
    }
}
