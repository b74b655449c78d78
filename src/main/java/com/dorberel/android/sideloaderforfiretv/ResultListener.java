package com.dorberel.android.sideloaderforfiretv;

/**
 * Implementations receive one Packet per call.
 */
public interface ResultListener {
	public void onResult(Packet message);
}
