/*
 * Lists one local directory on a background thread. It first records the path as currentPath, then
 * posts the listing to the UI thread through LocalUpdateTask if the fragment had an activity, then
 * shows the path as status; an exception leaves the list as it was.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;

class LocalLoadTask implements Runnable {
	final LocalFilePickerFragment owner;
	final String path;
	LocalLoadTask(LocalFilePickerFragment owner, String path) {
		this.owner = owner;
		this.path = path;
	}
	@Override
	public void run() {
		try {
			owner.currentPath = this.path;
			android.support.v4.app.FragmentActivity activity = owner.getActivity();
			ArrayAdapter adapter = (ArrayAdapter)owner.listView.getAdapter();
			ArrayList entries = owner.listFiles(new File(this.path));
			if(activity != null)
				activity.runOnUiThread(new LocalUpdateTask(this, entries, adapter));
			owner.showStatus(this.path);
		} catch(Exception e) {}
	}
}
