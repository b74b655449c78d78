/*
 * Callback interface with one method that receives an int position.
 */
package com.dorberel.android.sideloaderforfiretv;

public interface PositionListener {
    void onPositionSelected(int i);
}
