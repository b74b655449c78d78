/*
 * Runs on the UI thread to append one command's output and an empty separator row to the
 * fragment's outputLines, then tells the adapter to redraw. A null output adds nothing and skips
 * the redraw.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.widget.ArrayAdapter;

class TerminalOutputUpdater implements Runnable
{
    final TerminalCommandRunner runner;
    final String output;
    final ArrayAdapter adapter;

    TerminalOutputUpdater(TerminalCommandRunner runner, String output, ArrayAdapter adapter)
    {
        this.runner = runner;
        this.output = output;
        this.adapter = adapter;
    }

    @Override
    public void run()
    {
        if (output != null)
        {
            if (runner.fragment.outputLines != null)
            {
                runner.fragment.outputLines.add(output);
                runner.fragment.outputLines.add(""); //blank line
            }

            adapter.notifyDataSetChanged();
        }
    }
}
