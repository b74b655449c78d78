/*
 * Sends a KE command when the home button is long-pressed; returning true consumes the press, so
 * the normal click does not also fire, while any other view returns false.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.annotation.TargetApi;
import android.view.View;

class RemoteLongClickListener implements View.OnLongClickListener
{
    final RemoteFragment fragment;

    RemoteLongClickListener(RemoteFragment fragment)
    {
        this.fragment = fragment;
    }

    @TargetApi(11)
    @Override
    public boolean onLongClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonNavHome:
            fragment.remoteSender.checkNoDeviceSelected("KE:::187");
            return true;
        }

        return false;
    }
}
