/*
 * Reaches an ADB interface on a USB-attached device from the Android host. The constructor gets
 * the UsbManager and registers permissionReceiver. run then finds the first device with an ADB
 * interface, requests and polls for permission if needed, and opens and claims that interface with
 * its bulk endpoints. run reports the result once through UsbDataListener.onOpenResult and, on
 * success, reads packets in a loop, handing each to onDataReceived until a read fails. read and
 * write use the endpoints that open sets, so they return -1 before a successful open.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

@TargetApi(12)
public class UsbAdbClient extends Thread {
    private UsbEndpoint mUsbEndpointIn; // endpoint data in
    private UsbEndpoint mUsbEndpointOut; // endpoint data out
    private UsbDeviceConnection mUsbDeviceConnection; // device connection - can do opened functions (bulkTransfer, etc..)
    private UsbManager mUsbManager; // usb manager
    private UsbInterface mUsbInterface; // i-face. memory location - talk to setup in/out etc..
    private UsbDevice mUsbDevice; // hardware device. memory location - talk to, connect to who intended to connect to.


    /**
     * Formats the first length bytes as two hex digits plus a space, e.g. {0x0A, -1} gives "0A
     * FF ". length must not exceed the array length.
     */
    public static String debugBufferInHex(byte[] buffer, int length, String label) {
        StringBuilder hex = new StringBuilder();
        // The loop runs until i reaches length, then logs and returns the built string; a length
        // of 0 gives an empty string.
        for (int i = 0; ; i++) {
            if (i >= length) {
                Log.e("UsbHostClient", "debugBufferInHex(" + label + ")=" + hex.toString());
                return hex.toString();
            }
            hex.append(String.format("%02X ", new Object[]{Byte.valueOf(buffer[i])}));
        }
    }


    private PendingIntent mUsbPermissionIntent;

    private UsbDataListener listener;

    public UsbAdbClient(Context context, UsbDataListener listener) {
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // setup pending and receive intents for USB permissions
        mUsbPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(context.getPackageName() + ".USB_HOST_PERMISSION"), 0);
        // The same action string is used for the PendingIntent, so the outcome of
        // requestPermission is broadcast to permissionReceiver. close must undo this registration.
        context.registerReceiver(permissionReceiver, new IntentFilter(context.getPackageName() + ".USB_HOST_PERMISSION"));
        this.listener = listener;
    }

    /**
     * Leaves mUsbManager null, so the methods that list devices or check permission need an
     * instance built with the Context constructor.
     */
    public UsbAdbClient() {
    }

    // find the bulk in/out endpoints of the interface
    private boolean findEndpoints(UsbInterface usbInterface) {
        // If several bulk endpoints match, the last one of each direction wins.
        boolean bool = false;

        Log.d("UsbHostClient", "getEndpoints() count=" + usbInterface.getEndpointCount());
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);

            // bulk transfer endpoint
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                // Bulk endpoints are sorted by direction: OUT becomes the write endpoint and IN
                // the read endpoint. Endpoints of other types are ignored.
                if (endpoint.getDirection() != UsbConstants.USB_DIR_OUT) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        this.mUsbEndpointIn = endpoint;
                    }
                } else {
                    this.mUsbEndpointOut = endpoint;
                }
            }
        }

        // Both directions are needed: out for write(), in for read().
        if ((this.mUsbEndpointOut != null) && (this.mUsbEndpointIn != null)) {
            bool = true;

            Log.d("UsbHostClient", "getEndpoints()=true");
        } else {
            bool = false;

            Log.e("UsbHostClient", "getEndpoints()=false");
        }

        return bool;
    }


    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor registers it.
     */
    public BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(UsbAdbClient.this); //UsbHostClient

    // interface and endpoint setup
    private UsbInterface findAdbInterface(UsbDevice device) {
        int i = device.getInterfaceCount();

        Log.d("UsbHostClient", "findAdbInterface() count=" + i);
        // Interfaces are checked in index order and the first match is returned; null means the
        // device has no ADB interface.
        for (int j = 0; j < i; j++) {
            // ADB interface: class 0xff, subclass 0x42, protocol 0x1
            UsbInterface usbInterface = device.getInterface(j);
            // 66 is the decimal form of the 0x42 subclass noted above.
            if ((usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC) && (usbInterface.getInterfaceSubclass() == 66) && (usbInterface.getInterfaceProtocol() == 1)) {
                Log.d("UsbHostClient", "findAdbInterface() found ADB interface " + usbInterface.toString());
                return usbInterface;
            }
        }
        Log.d("UsbHostClient", "findAdbInterface() return null");
        return null;
    }

    // open the adb i/o endpoint of the first device with an ADB interface
    @TargetApi(21)
    private boolean open() {
        boolean isOpenSuccessful = false;

        // Only the first device with an ADB interface is tried. The method returns that device's
        // outcome even if a later device would have worked, and returns false when no device
        // matches.
        Iterator iterator = getDeviceList().iterator();
        while (iterator.hasNext()) {

            UsbDevice device = (UsbDevice) iterator.next();
            UsbInterface usbInterface = findAdbInterface(device);
            if (usbInterface != null) {
                this.mUsbDevice = device;
                this.mUsbInterface = usbInterface;

                Log.d("UsbHostClient", "mUsbInterface=" + this.mUsbInterface.toString());

                // open the usbDeviceConnection
                this.mUsbDeviceConnection = mUsbManager.openDevice(device);
                // A null connection, a refused claim or missing endpoints each return false. The
                // claim passes force=true, which detaches any kernel driver bound to the
                // interface.
                if (this.mUsbDeviceConnection == null) {

                    Log.e("UsbHostClient", "open() mUsbDeviceConnection == null so return false");

                    isOpenSuccessful = false;
                } else if (!this.mUsbDeviceConnection.claimInterface(this.mUsbInterface, true)) {
                    isOpenSuccessful = false;

                    Log.e("UsbHostClient", "open() claimInterface()=false so return false");

                } else if (!findEndpoints(this.mUsbInterface)) {
                    isOpenSuccessful = false;

                    Log.e("UsbHostClient", "open() getEndpoints()=false so return false");
                } else {
                    isOpenSuccessful = true;

                    Log.d("UsbHostClient", "open()=true");
                }
                return isOpenSuccessful;
            }
        }
        return isOpenSuccessful;
    }


    @TargetApi(21)
    private ArrayList getDeviceList() {


        // The manager's map values are copied into a list. HashMap iteration order decides which
        // device counts as first in open, findAdbDevice and isAdbAvailable.
        HashMap deviceMap = this.mUsbManager.getDeviceList();
        Iterator iterator = deviceMap.values().iterator();

        Log.d("UsbHostClient", "deviceList.size()=" + deviceMap.size());


        while (iterator.hasNext()) {

            UsbDevice device = (UsbDevice) iterator.next();
            Log.d("UsbHostClient", "device=" + device.getDeviceName() + " product=" + device.getProductName());
            Log.d("UsbHostClient", "device.toString()=" + device.toString());

        }

        return new ArrayList(deviceMap.values());
    }

    @TargetApi(18)
    public int read(byte[] buffer, int length) {
        int i = -1;

        // The buffer is zeroed first, so bytes past the returned count read as 0 rather than as
        // data left from an earlier read.
        Arrays.fill(buffer, (byte) 0);

        if ((this.mUsbDeviceConnection == null) || (this.mUsbEndpointIn == null)) {

            Log.e("UsbHostClient", "read() return -1");

            // if can't connect endpoints, connection or invalid responses
        } else {
            // Waits up to 8000 ms. The result is bulkTransfer's byte count, or a negative value on
            // failure, which run uses to end its loop.
            i = this.mUsbDeviceConnection.bulkTransfer(this.mUsbEndpointIn, buffer, length, 8000);

            Log.d("UsbHostClient", "read() return readNumBytes=" + i);
        }

        return i;

    }

    /**
     * Same choice as open: the first device with an ADB interface, or null.
     */
    public UsbDevice findAdbDevice() {
        UsbDevice device = null;

        Iterator iterator = getDeviceList().iterator();

        while (iterator.hasNext()) {
            device = (UsbDevice) iterator.next();
            if (findAdbInterface(device) != null) {
                return device;
            }
        }


        return null;
    }

    public boolean close(Context context) {

        // Always returns true. The interface is released before the connection is closed.
        boolean b = true;

        if ((this.mUsbDeviceConnection != null) && (this.mUsbInterface != null)) {
            this.mUsbDeviceConnection.releaseInterface(this.mUsbInterface);
        }
        if (this.mUsbDeviceConnection != null) {
            this.mUsbDeviceConnection.close();
        }


        // unregisterReceiver throws if the receiver is not registered, so close suits a single
        // call on an instance built with a Context.
        context.unregisterReceiver(permissionReceiver);


        return b;
    }

    public boolean hasPermission(UsbDevice device) {
        if (device == null) {
            return false;
        }
        return this.mUsbManager.hasPermission(device);
    }

    // write: the 24 byte header first, then the rest
    @TargetApi(18)
    public int write(byte[] buffer, int length) {
        int i = -1;
        if ((this.mUsbDeviceConnection == null) || (this.mUsbEndpointOut == null)) {
            // if can't connect endpoints, connection or invalid responses
            // -1
        } else {

            Log.e("UsbHostClient", debugBufferInHex(buffer, length, "write"));

            // Sends bytes 0 to 23 as the message header, so buffer must hold at least 24 bytes
            // even when length is smaller. Each transfer waits up to 3000 ms.
            i = this.mUsbDeviceConnection.bulkTransfer(this.mUsbEndpointOut, buffer, 0, 24, 3000);
            // A failed transfer (-1) is the result, never part of a byte count.
            if (i >= 0 && length > 24) {
                int j = this.mUsbDeviceConnection.bulkTransfer(this.mUsbEndpointOut, buffer, 24, length - 24, 3000);
                // Example: a length of 56 sends 24 and then 32 bytes and returns 56. If the second
                // transfer fails, its negative value is returned instead.
                i = j < 0 ? j : i + j;
            }
        }
        return i;
    }

    public void requestPermission(UsbDevice device) {
        // Null is ignored; findAdbDevice returns null when no device has an ADB interface.
        if (device == null) {
            return;
        }

        // request permission
        this.mUsbManager.requestPermission(device, this.mUsbPermissionIntent);
    }

    public boolean isAdbAvailable() {
        Iterator iterator = getDeviceList().iterator();
        // Returns true at the first device whose interfaces include an ADB one, and false once the
        // list is exhausted, including when it is empty.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            // get the interface
        } while (findAdbInterface((UsbDevice) iterator.next()) == null);
        return true;
    }


    @Override
    public void run() {
        super.run();

        boolean isOpenSuccessful = false;
        // There are three outcomes. If permission is already granted, the device is opened at
        // once. If a device is present but not permitted, permission is requested and polled for.
        // If there is no ADB device at all, the open fails.
        if (isAdbAvailable() && hasPermission(findAdbDevice()))
        // if runtime permission is already granted
        {
            isOpenSuccessful = open();

            if (isOpenSuccessful) {

                Log.d("UsbHostClient", "run(1) open=true");

                // open success


            } else {
                isOpenSuccessful = false;

                Log.d("UsbHostClient", "run(2) open=false");

            }
        } else if (isAdbAvailable()) {
            // try and grant permission
            requestPermission(findAdbDevice());



			/* wait for permission to be granted */
            int cycle = 0;
            int cycleLen = 2000;
            int max = 8000;
            // Polls every 2000 ms while cycle is at most 8000, so up to five sleeps, about 10
            // seconds, before the final check below. The device is looked up again on each check,
            // and an interrupted sleep is ignored.
            while (cycle <= max && !hasPermission(findAdbDevice())) {

                Log.d("UsbHostClient", "run(3) sleep(" + cycleLen + ")");

                try {
                    Thread.sleep(cycleLen);
                } catch (Exception e) {
                }
                cycle += cycleLen;
            }

            if (hasPermission(findAdbDevice()))
            // if runtime permission has been granted
            {
                isOpenSuccessful = open();
                if (isOpenSuccessful) {

                    Log.d("UsbHostClient", "run(4) open=true");

                    // open succeeded, so go ahead
                } else {
                    isOpenSuccessful = false;

                    Log.d("UsbHostClient", "run(5) open=false");

                }

            } else {
                isOpenSuccessful = false;

                Log.d("UsbHostClient", "run() isPermissionForUsbDevice=false even after waiting");

            }

        } else {
            isOpenSuccessful = false;

            Log.d("UsbHostClient", "run() isAdbInterfaceAvailable=false - ask user to re-connect cable and try again");

        }

        // The listener hears the open result once per run, success or not.
        if ((listener != null)) {
            listener.onOpenResult(isOpenSuccessful);
        }

        if (isOpenSuccessful) {


            Log.d("UsbHostClient", "mUsbEndpointIn getMaxPacketSize()=" + this.mUsbEndpointIn.getMaxPacketSize());


            // A single read never asks for more than the IN endpoint's maximum packet size.
            byte[] bulkBuffer = new byte[this.mUsbEndpointIn.getMaxPacketSize()];
            // receiving loop - also lets the usb dispatch the message to the callback
            while (true) {
                int numBytesRead = read(bulkBuffer, bulkBuffer.length);

                Log.d("UsbHostClient", "numBytesRead=" + numBytesRead);


                // stop when the read fails
                if (numBytesRead < 0)
                    break;

                // Logs the full buffer, so zero padding beyond numBytesRead shows in the hex dump.
                UsbAdbClient.debugBufferInHex(bulkBuffer, bulkBuffer.length, "read");

                Log.e("UsbHostClient", "recv msg=" + new String(bulkBuffer));


                if ((listener != null)) {
                    // The same array is refilled by the next read, so a listener that keeps the
                    // data must copy the first len bytes before returning.
                    listener.onDataReceived(bulkBuffer, numBytesRead);
                }
            }
        }
    }
}
