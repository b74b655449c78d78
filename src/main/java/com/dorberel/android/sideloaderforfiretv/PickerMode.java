package com.dorberel.android.sideloaderforfiretv;

/**
 * Modes the file picker can act in.
 */
enum PickerMode {
	/**
	 * Values are exclusive: a PickerMode variable holds exactly one of these modes.
	 */
	FILE, FILE_AND_FOLDER, APK_INSTALL
}
