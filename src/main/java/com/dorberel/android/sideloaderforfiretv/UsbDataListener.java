package com.dorberel.android.sideloaderforfiretv;

public interface UsbDataListener {

	/**
	 * call this when data is returned from usb.read() - byte buffer directly from the bufferUsb obj
	 */
	void onDataReceived(byte[] buffer, int len);
	
	/**
	 * Called once from UsbAdbClient.run(). Data callbacks follow only after true.
	 */
	void onOpenResult(boolean b);
}
