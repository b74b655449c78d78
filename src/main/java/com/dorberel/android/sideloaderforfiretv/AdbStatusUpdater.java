/*
 * Posted to the status TextView so that the text is set on the UI thread; any exception during the
 * update is swallowed.
 */
package com.dorberel.android.sideloaderforfiretv;

class AdbStatusUpdater implements Runnable {
	final AdbFilePickerFragment owner;
	final String text;
	AdbStatusUpdater(AdbFilePickerFragment owner, String text) {
		this.owner = owner;
		this.text = text;
	}
	@Override
	public void run() {
		try {
			owner.statusText.setText(text);
		} catch(Exception e) {}
	}
}
