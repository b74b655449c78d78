/*
 * Holds two process-wide lists that any class can read or change directly; 5 is only the starting
 * capacity, not a limit.
 */
package com.dorberel.android.sideloaderforfiretv;

import java.util.ArrayList;

public class PendingQueues {

    public static ArrayList fileQueue = new ArrayList(5);
    public static ArrayList resultQueue = new ArrayList(5);

    public static boolean isFileQueueEmpty() {
        return fileQueue.isEmpty();
    }

    public static boolean isResultQueueEmpty() {
        return resultQueue.isEmpty();
    }
}
