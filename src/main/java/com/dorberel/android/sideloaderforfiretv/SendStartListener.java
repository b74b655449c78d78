/*
 * Starts the install when the send button is clicked, but only for a path that FileUtils reports
 * as readable; otherwise it shows a short error toast.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;
import android.widget.Toast;

class SendStartListener implements View.OnClickListener {

	final AppSendFragment fragment;


    SendStartListener(AppSendFragment fragment ) {
        super();
        this.fragment = fragment;
    }



    @Override
    public void onClick(View view) {
        switch(view.getId()) {

        	case R.id.buttonAppSendStart :

        		// need valid path
        		if(fragment.apkPath != null && FileUtils.isReadableFile(fragment.apkPath)) {
                    // startInstall ignores the click if an install is already running.
                    fragment.startInstall(fragment.apkPath);
                } else {
                    Toast.makeText(fragment.getActivity(), "error reading file", Toast.LENGTH_SHORT).show();
                }

        		break;
        }
    }

}
