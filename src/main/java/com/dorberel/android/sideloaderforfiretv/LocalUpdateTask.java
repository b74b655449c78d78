/*
 * Runs on the UI thread and copies a finished local listing into the fragment's entries list in
 * place, so the adapter that wraps it shows the new rows; a null listing changes nothing.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

class LocalUpdateTask implements Runnable {
	final LocalLoadTask loader;
	final ArrayList entries;
	final ArrayAdapter adapter;
	LocalUpdateTask(LocalLoadTask loader, ArrayList entries, ArrayAdapter adapter) {
		this.loader = loader;
		this.entries = entries;
		this.adapter = adapter;
	}
	@Override
	public void run() {
		try {
			if(entries != null) {
				if(loader.owner.entries != null) {
					loader.owner.entries.clear();
					loader.owner.entries.addAll(entries);
				}
				// Checked positions refer to the old rows, so they are cleared before the list is
				// redrawn.
				loader.owner.listView.clearChoices();
				adapter.notifyDataSetChanged();
			}
		} catch(Exception e) {}
	}
}
