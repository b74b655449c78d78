/*
 * Builds the remote-control screen and routes its input to a DeviceDiscovery held in remoteSender.
 * onCreateView inflates the layout and attaches the click, long-click and touch listeners, which
 * live in separate classes and read this fragment's package-level fields. onResume replaces
 * remoteSender and builds the gesture detector that feeds it; onPause releases the wake lock and
 * stops the sender. handleKeyDown is public and not a framework override, so hardware keys reach
 * it only when a caller forwards them; the custom remote view reports through onPositionSelected.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Remote-control screen. Every button, key and touchpad gesture becomes a text command passed to
 * remoteSender, which is replaced in onResume() and stopped in onPause().
 */
public class RemoteFragment extends android.support.v4.app.Fragment implements PositionListener
{
    private CustomRemoteView customRemoteView;

    /**
     * Null until the first onResume(); RemoteTouchListener checks for null before passing events
     * to it.
     */
    GestureDetector gestureDetector;
    /**
     * Replaced on every resume and stopped on pause; every listener here reads it when it fires,
     * not when it was created.
     */
    DeviceDiscovery remoteSender;

    /**
     * Starts true. RemoteClickListener flips it, and it decides both which layouts are visible and
     * which one handleKeyDown focuses.
     */
    volatile boolean mouseMode = true;
    WakeLockHelper keepAwakeLock = new WakeLockHelper();

    private Button navHomeButton;
    private Button navBackButton;
    private Button navMenuButton;

    FrameLayout remoteLayout;
    LinearLayout mediaLayout;
    LinearLayout touchpadLayout;
    Button toggleButton;

    private Button rewindButton;
    private Button playPauseButton;
    private Button fastForwardButton;

    private TextView scrollLeftText;
    private TextView scrollRightText;
    private TextView scrollUpText;
    private TextView scrollDownText;

    private TextView pageUpText;
    private TextView pageDownText;

    /**
     * One listener serves every clickable view and tells them apart by view id.
     */
    public View.OnClickListener clickListener = new RemoteClickListener(this);

    private View.OnLongClickListener longClickListener = new RemoteLongClickListener(this);

    private View.OnTouchListener touchListener = new RemoteTouchListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_remote, container, false);

        mediaLayout = (LinearLayout) view.findViewById(R.id.layoutMedia);
        remoteLayout = (FrameLayout) view.findViewById(R.id.layoutRemote);
        touchpadLayout = (LinearLayout) view.findViewById(R.id.layoutTouchpad);

        rewindButton = (Button) view.findViewById(R.id.buttonMediaRewind);
        playPauseButton = (Button) view.findViewById(R.id.buttonMediaPlayPause);
        fastForwardButton = (Button) view.findViewById(R.id.buttonMediaFastForward);

        customRemoteView = (CustomRemoteView) view.findViewById(R.id.customRemoteView);
        // The fragment receives position callbacks from the custom view through
        // onPositionSelected.
        customRemoteView.setOnViewUpdater(this);

        scrollLeftText = (TextView) view.findViewById(R.id.textViewTouchPadScrollLeft);
        scrollRightText = (TextView) view.findViewById(R.id.textViewTouchPadScrollRight);
        scrollUpText = (TextView) view.findViewById(R.id.textViewTouchPadScrollUp);
        scrollDownText = (TextView) view.findViewById(R.id.textViewTouchPadScrollDown);

        pageUpText = (TextView) view.findViewById(R.id.textViewTouchPadPageUp);
        pageDownText = (TextView) view.findViewById(R.id.textViewTouchPadPageDown);

        navBackButton = (Button) view.findViewById(R.id.buttonNavBack);
        navHomeButton = (Button) view.findViewById(R.id.buttonNavHome);
        navMenuButton = (Button) view.findViewById(R.id.buttonNavMenu);
        toggleButton = (Button) view.findViewById(R.id.buttonToggle);

        rewindButton.setOnClickListener(clickListener);
        playPauseButton.setOnClickListener(clickListener);
        fastForwardButton.setOnClickListener(clickListener);

        scrollLeftText.setOnClickListener(clickListener);
        scrollRightText.setOnClickListener(clickListener);
        scrollUpText.setOnClickListener(clickListener);
        scrollDownText.setOnClickListener(clickListener);

        pageUpText.setOnClickListener(clickListener);
        pageDownText.setOnClickListener(clickListener);

        navBackButton.setOnClickListener(clickListener);
        navHomeButton.setOnClickListener(clickListener);
        navMenuButton.setOnClickListener(clickListener);
        toggleButton.setOnClickListener(clickListener);

        // Gestures on the touchpad reach remoteSender only after onResume() has built gestureDetector.
        view.findViewById(R.id.textViewTouchPad).setOnTouchListener(touchListener);

        // Only the home button has long-click handling.
        navHomeButton.setOnLongClickListener(longClickListener);
        ((CustomRemoteView) view.findViewById(R.id.customRemoteView)).setOnViewUpdater(this);

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onPositionSelected(int delta)
    {
        // The delta becomes the number of a KE command unchanged; a delta of 7 sends "KE:::7".
        remoteSender.checkNoDeviceSelected("KE:::" + delta);
    }

    public void handleKeyDown(int keyCode, KeyEvent event)
    {
        // Focus moves to the visible layout before the key is handled.
        if (mouseMode)
            remoteLayout.requestFocus();
        else
            touchpadLayout.requestFocus();

        // These five keys send nothing.
        if ((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) || (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) || (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME) || (keyCode == KeyEvent.KEYCODE_MENU))
        {
            return;
        }
        else if (keyCode == KeyEvent.KEYCODE_DEL)
        {
            // Delete, enter and space each send a fixed KC number instead of the incoming keyCode.
            remoteSender.checkNoDeviceSelected("KC:::67");
            return;
        }
        else if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            // Enter also toggles the soft keyboard before its command is sent.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            remoteSender.checkNoDeviceSelected("KC:::66");

            return;
        }
        else if (keyCode == KeyEvent.KEYCODE_SPACE)
        {
            remoteSender.checkNoDeviceSelected("KC:::62");

            return;
        }

        // plain keys are sent as key codes
        if (!event.isAltPressed() && !event.isShiftPressed())
        {
            // A keyCode of 29 with no modifier sends "KC:::29".
            remoteSender.checkNoDeviceSelected("KC:::" + keyCode);

            return;
        }

        // modified keys are sent as typed text
        if (event.getUnicodeChar() != 0)
        {
            try
            {
                String text = Character.toString((char) event.getUnicodeChar());
                // The text is sent wrapped in double quotes, so a quote itself gets a backslash:
                // shift+a sends KT:::"A", while a typed quote sends KT:::"\"".
                if (text.equals("\""))
                    text = "\\\"";
                else if (text.equals("*"))
                {
                    // An asterisk is sent as KC 17 instead of as text.
                    remoteSender.checkNoDeviceSelected("KC:::" + 17);

                    return;
                }

                remoteSender.checkNoDeviceSelected("KT:::" + "\"" + text + "\"");
            }
            catch (Exception ee)
            {
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_remote, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // After sending KE 26 this case breaks out to return the superclass result; only the
            // keyboard item returns true itself.
            case R.id.action_remote_toggle_sleep:

                remoteSender.checkNoDeviceSelected("KE:::26"); //KEYCODE_POWER

                break;

            case R.id.action_remote_keyboard:

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Any previous sender is stopped before it is replaced, so at most one stays live after a
        // resume.
        if (remoteSender != null)
            remoteSender.stop();

        remoteSender = new DeviceDiscovery(getActivity());

        MouseGestureListener mouseListener = new MouseGestureListener(getActivity());
        // The detector is rebuilt with this resume's sender, so touchpad gestures go to the same
        // sender as the buttons.
        mouseListener.setRemote(remoteSender);
        gestureDetector = new GestureDetector(getActivity(), mouseListener);
        // Registering the listener for double taps as well makes the detector report them to it.
        gestureDetector.setOnDoubleTapListener(mouseListener);
    }

    /**
     * Releases the keep-awake lock and stops the session. onResume() creates a fresh session later.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (keepAwakeLock != null)
            keepAwakeLock.releaseWakeLock(getActivity());

        if (remoteSender != null)
            remoteSender.stop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
