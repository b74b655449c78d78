/*
 * Callback interface that reports a view together with a boolean flag.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;

public interface ViewVisibilityListener {
    void onVisibilityChanged(View view, boolean z);
}
