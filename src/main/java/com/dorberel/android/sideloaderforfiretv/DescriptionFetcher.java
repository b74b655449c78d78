/*
 * Fetches one device's UPnP description XML over HTTP on its own thread and keeps it only if it
 * contains an include keyword and no exclude keyword. A kept device is reported to the scanner's
 * listener as one ':::'-joined string. SsdpScanner creates and starts one of these per qualifying
 * search reply, and the keyword lists and listener are read from that scanner. Any failure, from
 * the request to the tag parsing, ends the run silently with no report.
 */
package com.dorberel.android.sideloaderforfiretv;

import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

class DescriptionFetcher implements Runnable {
    final SsdpScanner scanner;
    final String url;

    DescriptionFetcher(SsdpScanner scanner, String url) {
        this.scanner = scanner;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // BasicResponseHandler throws on status 300 or above, so that device is skipped. The
            // client's connections are closed either way.
            DefaultHttpClient client = new DefaultHttpClient();
            String result;
            try {
                result = (String) client.execute(new HttpGet(this.url), new BasicResponseHandler());
            } finally {
                client.getConnectionManager().shutdown();
            }
            // Plain substring match against the whole XML: one hit from the include list is
            // enough, e.g. 'Amazon' anywhere in the text.
            boolean include = false;
            Iterator it = this.scanner.includeKeywords.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (result.contains((String) it.next())) {
                    include = true;
                    break;
                }
            }
            // One exclude hit rejects the device even when an include keyword matched.
            boolean excluded = false;
            Iterator keywords = this.scanner.excludeKeywords.iterator();
            while (true) {
                if (!keywords.hasNext()) {
                    break;
                } else if (result.contains((String) keywords.next())) {
                    excluded = true;
                    break;
                }
            }
            if (include && !excluded) {
                String host = this.url.replace("http://", "").split("/")[0].split(":")[0];
                String hostport = this.url.replace("http://", "").split("/")[0];
                // A missing tag makes indexOf return -1, so the end index falls before the start,
                // substring throws, and the catch below skips the device.
                String name = result.substring(result.indexOf("<friendlyName>") + "<friendlyName>".length(), result.indexOf("</friendlyName>"));
                String manufacturer = result.substring(result.indexOf("<manufacturer>") + "<manufacturer>".length(), result.indexOf("</manufacturer>"));
                String model = result.substring(result.indexOf("<modelName>") + "<modelName>".length(), result.indexOf("</modelName>"));
                String udn = result.substring(result.indexOf("<UDN>") + "<UDN>".length(), result.indexOf("</UDN>"));
                if (this.scanner.listener != null) {
                    this.scanner.listener.onDeviceFound(hostport.replace(":", ":::") + ":::" + name + ":::" + manufacturer + ":::" + model + ":::" + udn);
                }
            }
        } catch (Exception e) {
        }
    }
}
