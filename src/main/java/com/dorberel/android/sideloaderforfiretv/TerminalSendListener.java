/*
 * Handles the terminal's send button. Non-empty input becomes "shell:", the text and a NUL
 * terminator, so "ls" becomes "shell:ls\0" and goes to runCommandAsync. Empty input sends nothing,
 * and the input box is not cleared.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;

class TerminalSendListener implements View.OnClickListener
{
    final TerminalFragment fragment;

    TerminalSendListener(TerminalFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonTerminalSend:
            {
                String command = fragment.inputText.getText().toString();

                if (command.length() > 0)
                {
                    command = "shell:" + command + "\0";

                    fragment.runCommandAsync(command);
                }

                break;
            }
        }
    }
}
