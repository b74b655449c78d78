/*
 * Handles taps in the remote picker: a directory row, including "..", starts a listing of that
 * directory and shows its path as status; a tap on a file only toggles its check.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;
import android.widget.AdapterView;

class AdbItemClickListener implements AdapterView.OnItemClickListener {
	final AdbFilePickerFragment owner;
	AdbItemClickListener(AdbFilePickerFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(owner.entries.size() > position) {
			FileEntry fe = (FileEntry)owner.entries.get(position);
			if(fe.directory) {
				owner.loadDirectory(fe.path);
				owner.showStatus(fe.path);
			}
		}
	}
}
