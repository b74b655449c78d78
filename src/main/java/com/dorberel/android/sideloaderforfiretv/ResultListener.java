package com.dorberel.android.sideloaderforfiretv;

/**
 * Implementations receive one SyncMessage per call.
 */
public interface ResultListener {
	public void onResult(SyncMessage message);
}
