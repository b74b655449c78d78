package com.dorberel.android.sideloaderforfiretv;

/**
 * Sets the status text of the picker, ignoring any failure
 * (for example when the view is no longer available).
 */
class ContentTextSetter implements Runnable {

	/**
	 * Holds the owner and text until run; statusText is read only when run executes.
	 */
	final String text;
	final LocalFilePickerFragment owner;

	ContentTextSetter(final LocalFilePickerFragment owner, final String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run() {
		try {
			owner.statusText.setText(text);
		} catch (Exception e) {
		}
	}
}
