/*
 * Reloads the local picker's current directory when the refresh button is clicked; loadDirectory
 * ignores this while another load is still running.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;

class LocalRefreshListener implements View.OnClickListener {
	final LocalFilePickerFragment owner;
	LocalRefreshListener(LocalFilePickerFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buttonFilePickerRefresh) {
			owner.loadDirectory(owner.currentPath);
		}
	}
}
