/*
 * Acts when the send screen's start button is clicked: it sets the default daydream or installs
 * the chosen APK.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;
import android.widget.Toast;

class AppSendClickListener implements View.OnClickListener {

    final AppSendFragment fragment;

    AppSendClickListener(AppSendFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.buttonAppSendStart) {
            // Default-daydream mode skips the file check because no APK is sent; otherwise a null
            // or unreadable apkPath only shows a toast.
            if (this.fragment.useDefaultDaydream) {
                this.fragment.setDaydreamDefault();
            } else if (this.fragment.apkPath == null || !FileUtils.isReadableFile(this.fragment.apkPath)) {
                Toast.makeText(this.fragment.getActivity(), "error reading file", Toast.LENGTH_SHORT).show();
            } else {
                this.fragment.startInstall(this.fragment.apkPath);
            }
        }
    }
}
