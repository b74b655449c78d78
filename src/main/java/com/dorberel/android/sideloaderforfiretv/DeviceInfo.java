/*
 * Parses one ":::"-separated device discovery message into its IP, name, model and UDN fields.
 */
package com.dorberel.android.sideloaderforfiretv;

public class DeviceInfo {
    String deviceName = "";
    String model = "";
    String ip = "";
    String udn = "";

    public DeviceInfo(String msg) {

        // Needs at least six fields or indexing throws; e.g. "a:::b:::c:::d:::e:::f" gives ip a,
        // name c, model e, udn f.
        final String[] segments = msg.split(":::");

        deviceName = (segments[2] == null) ? "" : segments[2];
        model = (segments[4] == null) ? "" : segments[4];      // model name
        ip = (segments[0] == null) ? "127.0.0.1" : segments[0];
        udn = (segments[5] == null) ? "" : segments[5];
    }
}
