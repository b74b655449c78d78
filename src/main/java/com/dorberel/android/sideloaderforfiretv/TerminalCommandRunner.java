/*
 * Background job for one terminal command. It calls the fragment's executeCommand, which blocks
 * until the shell task ends, then posts the output to the UI thread to be appended. Any failure,
 * for example getActivity() returning null, is swallowed and shows nothing.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

class TerminalCommandRunner implements Runnable
{
    final TerminalFragment fragment;
    final String command;

    TerminalCommandRunner(TerminalFragment fragment, String command)
    {
        this.fragment = fragment;
        this.command = command;
    }

    @Override
    public void run()
    {
        try
        {
            // The adapter is read before the blocking call, and the UI update uses that instance.
            final ArrayAdapter adapter = (ArrayAdapter) fragment.terminalList.getAdapter();

            final String output = fragment.executeCommand(command);

            fragment.getActivity().runOnUiThread(new TerminalOutputUpdater(this, output, adapter));
        }
        catch (Exception e)
        {
        }
    }
}
