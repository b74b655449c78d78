/*
 * Handles taps in the local picker: a directory row, including "..", loads that directory and
 * shows its path as status. In APK_INSTALL mode, a file whose name ends in ".apk" in any case,
 * such as "App.APK", opens AppSendFragment in place of the picker with a back-stack entry; other
 * taps do nothing here.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;
import android.widget.AdapterView;

class LocalItemClickListener implements AdapterView.OnItemClickListener {
	final LocalFilePickerFragment owner;
	LocalItemClickListener(LocalFilePickerFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(this.owner.entries.size() > position) {
			FileEntry fe = (FileEntry)this.owner.entries.get(position);
			if(fe.directory) {
				this.owner.loadDirectory(fe.path);
				this.owner.showStatus(fe.path);
			}else if(fe.directory == false && this.owner.mode == PickerMode.APK_INSTALL) {
				if(fe.name.toLowerCase().endsWith(".apk")) {
					AppSendFragment frag = AppSendFragment.newInstance();
					frag.setApkSource(fe);

					this.owner.getActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, frag)
					.addToBackStack((String) null)
					.commit();
				}
			}
		}
	}
}
