/*
 * Holds one screen-waking wake lock for a timed span and releases it on request; both calls drop
 * any exception.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {

    private PowerManager.WakeLock wakeLock = null;

    public void releaseWakeLock(final Context context) {
        try {
            // Nothing is done once the timeout has already freed the lock.
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
        } catch (final Exception e3) {
        }
    }

    @SuppressWarnings("deprecation")
    public void acquireWakeLock(final Context context, final int timeOutMillis) {
        try {
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            this.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLockHelper");
            // The lock is not reference counted, so a single release frees it however many times
            // it was acquired; otherwise the timeout frees it.
            this.wakeLock.setReferenceCounted(false);
            this.wakeLock.acquire((long) timeOutMillis);
        } catch (final Exception e) {
        }
    }

}
