/*
 * Forwards each touchpad motion event to the fragment's gesture detector once onResume() has built
 * it, and always returns true so the view keeps getting the rest of each gesture.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.MotionEvent;
import android.view.View;

class RemoteTouchListener implements View.OnTouchListener
{
    final RemoteFragment fragment;

    RemoteTouchListener(RemoteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (fragment.gestureDetector != null)
            fragment.gestureDetector.onTouchEvent(event);

        return true;
    }
}
