/*
 * Item-click listener for the terminal output list, bound to one TerminalFragment; it compares the
 * clicked position with the size of outputLines.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;
import android.widget.AdapterView;

class TerminalItemClickListener implements AdapterView.OnItemClickListener
{
    final TerminalFragment fragment;

    TerminalItemClickListener(TerminalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (fragment.outputLines.size() > position)
        {
        }
    }
}
