package com.dorberel.android.sideloaderforfiretv;

/**
 * One line of the troubleshooting list. TroubleshootTask fills in message and status as each
 * check finishes.
 */
class TroubleshootItem {

    String title;
    String message;
    String status;

    TroubleshootItem(String title, String message, String status) {
        this.title = title;
        this.message = message;
        this.status = status;
    }
}
