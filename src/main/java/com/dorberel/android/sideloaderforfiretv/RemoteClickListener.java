/*
 * Turns clicks on the remote screen's buttons and touchpad labels into text commands, matched by
 * view id and sent through the fragment's current remoteSender. A command is fields joined by
 * ":::": key buttons send KE with a number, and the four scroll labels send ML with two signed
 * offsets. The toggle button sends nothing and instead flips the fragment's mouseMode and which
 * layouts are shown. An id with no case does nothing.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;

class RemoteClickListener implements View.OnClickListener
{
    final RemoteFragment fragment;

    RemoteClickListener(RemoteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // Each case reads fragment.remoteSender at click time, so clicks go to whichever sender
        // the latest onResume() created.
        switch (v.getId())
        {
            case R.id.buttonMediaRewind:
            {
                fragment.remoteSender.checkNoDeviceSelected("KE:::89"); // KEYCODE_MEDIA_REWIND

                break;
            }

            case R.id.buttonMediaPlayPause:
            {
                fragment.remoteSender.checkNoDeviceSelected("KE:::85"); // KEYCODE_MEDIA_PLAY_PAUSE

                break;
            }

            case R.id.buttonMediaFastForward:
            {
                fragment.remoteSender.checkNoDeviceSelected("KE:::90"); // KEYCODE_MEDIA_FAST_FORWARD

                break;
            }

            case R.id.textViewTouchPadScrollLeft:
            {
                // Each scroll label moves 600 along one axis: left gives (600, 0), right (-600,
                // 0), up (0, 600), down (0, -600).
                fragment.remoteSender.checkNoDeviceSelected("ML:::600:::0");

                break;
            }

            case R.id.textViewTouchPadScrollRight:
            {
                fragment.remoteSender.checkNoDeviceSelected("ML:::-600:::0");

                break;
            }

            case R.id.textViewTouchPadScrollUp:
            {
                fragment.remoteSender.checkNoDeviceSelected("ML:::0:::600");

                break;
            }

            case R.id.textViewTouchPadScrollDown:
            {
                fragment.remoteSender.checkNoDeviceSelected("ML:::0:::-600");

                break;
            }

            case R.id.textViewTouchPadPageUp:
            {
                fragment.remoteSender.checkNoDeviceSelected("KE:::92");

                break;
            }

            case R.id.textViewTouchPadPageDown:
            {
                fragment.remoteSender.checkNoDeviceSelected("KE:::93");

                break;
            }


            case R.id.buttonNavBack:
            {
                fragment.remoteSender.checkNoDeviceSelected("KE:::4");

                break;
            }

            case R.id.buttonNavHome:
            {
                fragment.remoteSender.checkNoDeviceSelected("KE:::3");

                break;
            }

            case R.id.buttonNavMenu:
            {
                fragment.remoteSender.checkNoDeviceSelected("KE:::82");

                break;
            }

            case R.id.buttonToggle:
            {
                // Starting from true, one click sets mouseMode false, labels the button "Remote",
                // hides the media and remote layouts and shows only the touchpad; a second click
                // restores them. handleKeyDown reads the same flag to pick which layout takes
                // focus.
                fragment.mouseMode = !fragment.mouseMode;

                fragment.toggleButton.setText(fragment.mouseMode ? "Mouse" : "Remote");
                fragment.mediaLayout.setVisibility(fragment.mouseMode ? View.VISIBLE : View.GONE);
                fragment.remoteLayout.setVisibility(fragment.mouseMode ? View.VISIBLE : View.GONE);
                fragment.touchpadLayout.setVisibility(!fragment.mouseMode ? View.VISIBLE : View.GONE);

                break;
            }
        }
    }
}
