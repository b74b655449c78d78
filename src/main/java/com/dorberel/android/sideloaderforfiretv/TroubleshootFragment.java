package com.dorberel.android.sideloaderforfiretv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Troubleshooting screen. A background TroubleshootTask fills logLines; the adapter shows a copy
 * that ListRefreshTask renews on the UI thread, where status updates run too.
 */
public class TroubleshootFragment extends android.support.v4.app.Fragment
{
    ListView troubleshootList;
    TextView statusText;

    Thread refreshThread;

    List logLines = Collections.synchronizedList(new LinkedList());

    public static TroubleshootFragment newInstance()
    {
        return new TroubleshootFragment();
    }

    public View.OnClickListener refreshClickListener = new TroubleshootRefreshListener(this);

    /**
     * Replaces refreshThread on every call. The refresh button checks that thread so a second run
     * never starts while one is alive.
     */
    final synchronized void startRefresh()
    {
        refreshThread = new Thread(new TroubleshootTask(this));
        refreshThread.start();
    }

    /**
     * Callable from any thread. It does nothing if getActivity() returns null and swallows failures.
     */
    final void updateUi()
    {
        try
        {
            android.support.v4.app.FragmentActivity activity = getActivity();

            if (activity == null)
                return;

            activity.runOnUiThread(new ListRefreshTask(this));
        }
        catch (Exception ee)
        {
        }
    }

    /**
     * Hands the text to the activity's UI thread, so background threads may call it and the updates
     * run in the order they were made, attached view or not. It does nothing before the view exists.
     */
    void setStatus(String message)
    {
        try
        {
            if (statusText != null)
                getActivity().runOnUiThread(new TroubleshootStatusUpdater(this, message));
        }
        catch (Exception ee)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_troubleshoot, container, false);

        troubleshootList = (ListView) view.findViewById(R.id.listViewTroubleshoot);
        statusText = (TextView) view.findViewById(R.id.textViewTroubleshootStatus);

        troubleshootList.setAdapter(new TroubleshootAdapter(this, getActivity(), new ArrayList(), inflater));

        view.findViewById(R.id.buttonTroubleshootRefresh).setOnClickListener(refreshClickListener);

        // A refresh starts every time the view is created, on a cleared list, unless one is still
        // running: its lines then show in the new view as it goes on.
        if (refreshThread == null || !refreshThread.isAlive()) {
            logLines.clear();
            startRefresh();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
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
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
