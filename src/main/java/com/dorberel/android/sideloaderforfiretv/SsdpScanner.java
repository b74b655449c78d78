/*
 * Finds DIAL devices on the local network. run starts ScanLoop's thread, which repeats M-SEARCH
 * requests to the configured and broadcast addresses, and starts NSD discovery if set up, whose
 * resolved hosts get a unicast search. It then reads replies on the same socket, and each reply
 * that names the DIAL service and gives a LOCATION gets a DescriptionFetcher thread. The scanning
 * and running flags, read across threads, end the two loops, and stop closes the socket to break
 * the receive. A scanner's search thread cannot be started a second time, so each scan needs a new
 * scanner.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.os.Build;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

public class SsdpScanner implements DeviceFoundListener, Runnable {
    /**
     * Matched as plain substrings of the description XML, so any text containing e.g. 'AFT'
     * counts.
     */
    public static final String[] FIRE_TV_KEYWORDS = {"FireTV", "AFT", "Fire", "Amazon"};
    public static final String[] IGNORE_KEYWORDS = {"Some Ignore Device Text"};
    public static String ANDROID_TV_SERVICE_TYPE = "_androidtvremote._tcp";
    public static String AMAZON_SERVICE_TYPE = "_amzn-wplay._tcp";
    public static String CAST_SERVICE_TYPE = "_googlecast._tcp";
    /**
     * Destination of sendSearch; the fragment passes the multicast group from settings.
     */
    private final InetAddress address;
    /** Where ScanLoop broadcasts its second search. */
    String broadcastAddress = "255.255.255.255";
    DeviceListener listener;
    /**
     * Filled by the add methods before run; DescriptionFetcher threads read them.
     */
    ArrayList includeKeywords = new ArrayList<>(10);
    ArrayList excludeKeywords = new ArrayList<>(10);
    private volatile NsdDiscoverer nsdDiscoverer = null;
    private volatile int responseCount = 0;
    /**
     * Ends ScanLoop's loop; ScanLoop clears it at the time limit and run clears it when receiving
     * stops.
     */
    volatile boolean scanning = true;
    /**
     * Ends the receive loop in run; ScanLoop clears it at the time limit.
     */
    volatile boolean running = true;
    /**
     * Shared: ScanLoop and onHostFound send on it and run receives on it, so replies to every
     * search arrive in one loop.
     */
    private DatagramSocket socket;
    int elapsedMillis = 0;
    private Thread thread = null;

    public SsdpScanner(InetAddress address, DeviceListener listener) {
        this.running = true;
        this.address = address;
        this.listener = listener;
        try {
            this.socket = new DatagramSocket();
            this.socket.setBroadcast(true);
            this.socket.setSoTimeout(10000);
            this.elapsedMillis = 0;
            this.thread = new Thread(new ScanLoop(this));
        } catch (Exception e) {
        }
    }

    private DatagramPacket buildSearchPacket(int localPort) {
        // Searches for the DIAL service type; MX 2 lets devices delay their reply by up to 2
        // seconds.
        byte[] sendBuffer = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: urn:dial-multiscreen-org:service:dial:1\r\n\r\n".getBytes();
        return new DatagramPacket(sendBuffer, sendBuffer.length, this.address, 1900);
    }

    private void handleResponse(DatagramPacket packet) {
        try {
            this.responseCount++;
            String searchResponse = new String(packet.getData(), 0, packet.getLength()).trim();
            String locationHeader = null;
            boolean isDialService = false;
            for (String line : searchResponse.split("\r\n")) {
                String line2 = line.trim();
                if (line2.startsWith("LOCATION") || line2.startsWith("LOCATION".toLowerCase())) {
                    locationHeader = line2.substring("LOCATION".length() + 2).trim();
                }
                if (line2.startsWith("ST") || line2.startsWith("ST".toLowerCase())) {
                    String st = line2.substring("ST".length() + 2).trim();
                    if (st.equals("urn:dial-multiscreen-org:service:dial:1") || st.equals("urn:dial-multiscreen-org:service:dial:1".toUpperCase())) {
                        isDialService = true;
                    }
                }
            }
            // Both the DIAL search target and a LOCATION URL are needed before the description is
            // fetched.
            if (isDialService && locationHeader != null) {
                fetchDescription(locationHeader);
            }
        } catch (Exception e) {
        }
    }

    final void sendSearch() {
        try {
            this.socket.send(buildSearchPacket(this.socket.getLocalPort()));
        } catch (Exception e) {
        }
    }

    /**
     * Same request as sendSearch, sent to a named host or address on port 1900; lookup and send
     * failures are ignored.
     */
    void sendSearchTo(String host) {
        try {
            byte[] sendBuffer = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: urn:dial-multiscreen-org:service:dial:1\r\n\r\n".getBytes();
            this.socket.send(new DatagramPacket(sendBuffer, sendBuffer.length, InetAddress.getByName(host), 1900));
        } catch (Exception e) {
        }
    }

    private void fetchDescription(String url) {
        // One thread per qualifying reply, including repeats from the same device; the fragment
        // drops repeated hosts.
        new Thread(new DescriptionFetcher(this, url)).start();
    }

    /**
     * Closing the socket makes a blocked receive in run throw and end its loop; run also calls
     * this method on exit.
     */
    public synchronized void stop() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Exception e) {
        }
        try {
            if (this.nsdDiscoverer != null) {
                this.nsdDiscoverer.stopDiscovery();
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Only builds the discoverer; run starts it, so this must be called before run begins. Below
     * API 16 nothing is set up.
     */
    public void startNsdDiscovery(Context context, String serviceType) {
        if (Build.VERSION.SDK_INT >= 16) {
            this.nsdDiscoverer = new NsdDiscoverer(context, serviceType, this);
        }
    }

    @Override // com.dorberel.android.sideloaderforfiretv.DeviceFoundListener
    public synchronized void onHostFound(String host) {
        sendSearchTo(host);
    }

    public void addIncludeKeywords(String[] keywords) {
        this.includeKeywords.addAll(Arrays.asList(keywords));
    }

    public void addExcludeKeywords(String[] keywords) {
        this.excludeKeywords.addAll(Arrays.asList(keywords));
    }

    @Override // java.lang.Runnable
    public void run() {
        // One buffer is reused for every packet; handleResponse copies each reply into a String
        // before the next receive.
        byte[] buffer = new byte[4096];
        this.thread.start();
        if (this.nsdDiscoverer != null) {
            this.nsdDiscoverer.startDiscovery();
        }
        while (this.running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                this.socket.receive(packet);
                handleResponse(packet);
            } catch (InterruptedIOException e) {
                // receive timed out; keep listening
            } catch (Exception e) {
                // Any other error, such as the socket being closed, ends listening.
                break;
            }
        }
        // Once listening ends, this stops ScanLoop and closes the socket and NSD discovery.
        this.scanning = false;
        this.thread.interrupt();
        stop();
    }
}
