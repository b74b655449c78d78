/*
 * Restarts the troubleshooting run when the refresh button is clicked: it clears logLines, redraws
 * the now-empty list at once, then starts a new background task.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.view.View;

class TroubleshootRefreshListener implements View.OnClickListener
{
    final TroubleshootFragment fragment;

    TroubleshootRefreshListener(TroubleshootFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonTroubleshootRefresh:
            {
                try
                {
                    // A click does nothing if no run has started yet or one is still going;
                    // onCreateView starts the first run, so refresh works only after that run has
                    // ended.
                    if (fragment.refreshThread == null || fragment.refreshThread.isAlive())
                        break;

                    fragment.logLines.clear();
                    // Called directly rather than posted, because the click already runs on the UI
                    // thread.
                    new ListRefreshTask(fragment).run();
                    fragment.startRefresh();
                }
                catch (Exception ee)
                {
                }

                break;
            }
        }
    }
}
