/*
 * Lists the third-party packages on the selected device and launches them. A background thread
 * sends a package-listing shell command over adb and parses the replies into sorted AppItem
 * entries. AppLaunchApplyRunnable then copies them into the apps list on the UI thread, and the
 * adapter and click listener read that same list. Status text reaches statusView through
 * StatusRunnable, and only one listing thread runs at a time.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLaunchFragment extends android.support.v4.app.Fragment {

    /**
     * Shared with the adapter and both runnables; it is only cleared and refilled in place, so the
     * adapter keeps seeing the current rows.
     */
    List apps = new ArrayList();

    ListView listView;
    TextView statusView;

    private TextView headerView;
    private Thread worker;

    public AppLaunchFragment() {
    }

    public static AppLaunchFragment newInstance() {
        AppLaunchFragment app = new AppLaunchFragment();
        return app;
    }

    void startListing(String command) {
        // A request made while the previous listing thread is still alive is dropped, not queued.
        if(worker==null || !worker.isAlive()) {
            worker = new Thread(new AppLaunchListRunnable(this, command));
            worker.start();
        }
    }

    void postStatus(String status) {
        try {
            // Posting hands the text to the view's thread; before onCreateView sets statusView the
            // call does nothing, and any exception is swallowed.
            if(statusView!=null) statusView.post(new StatusRunnable(this, status));
        }catch(Exception e) {}
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_launch, container, false);

        listView = ((ListView) rootView.findViewById(R.id.listViewAppLaunch));

        headerView = ((TextView) rootView.findViewById(R.id.textViewAppLaunchHeader));
        statusView = ((TextView) rootView.findViewById(R.id.textViewAppLaunchStatus));

        listView.setAdapter(new AppLaunchAdapter(this, getActivity(), apps, inflater));
        listView.setOnItemClickListener(itemClickListener);
        rootView.findViewById(R.id.buttonAppLaunchRefresh).setOnClickListener(refreshListener);

        headerView.setText("");
        startListing("shell:pm list packages -3\0"); // don't show system apps

        return rootView;
    }




    public View.OnClickListener refreshListener = new AppLaunchRefreshListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new AppLaunchItemClickListener(this);





    /**
     * Loads the list of apps to display.
     */
    public ArrayList loadApps(String command) {

        ArrayList output = new ArrayList(64);

        android.support.v4.app.FragmentActivity context = getActivity();
        if(context==null)
            return output;

        // get the device ip
        String ip = Prefs.getString(context, "pref_key_device_ip", "127.0.0.1");
        // Without a stored device ip, or with the loopback default, null is returned; a missing
        // activity gives an empty list instead, which AppLaunchApplyRunnable applies and so clears
        // the rows.
        if(ip==null || ip.equals("127.0.0.1")) {
            return null; // bail if no ip
        }

        // run the shell command and collect its output
        AdbShellCommand task = new AdbShellCommand(ip, 5555, command, null);
        Util.sleepQuietly(100); // small delay
        // Blocks the calling thread and polls every 100 ms until the command stops running, so
        // this must stay on the worker thread; the packets are read only after that.
        while(task.isAlive()) {
            Util.sleepQuietly(100);
        }
        ArrayList packets = task.receivedPackets;

        StringBuilder sb = new StringBuilder(20 * 1024);
        for(Packet packet : (ArrayList<Packet>) packets) {
            switch(packet.getCommand()) {
            	case 1163154007 : // adb WRTE packet
                    int len = packet.getDataLength();
                    if(len > 0) {
                        String data = new String(packet.getData(), 24, len);
                        sb.append(data);
                    }
                    break;
            }
        }
        String data = sb.toString();
        // Output lines end in CRLF; for "package:com.example.app" the prefix is stripped to leave
        // "com.example.app", while a bare "package:" line or any other line is skipped.
        String[] split = data.split("\r\n");
        for(String line : split) {
            String packagePrefix = "package:";
            String packageName = "";
            if(line.startsWith(packagePrefix)) {
                if(line.length() > packagePrefix.length()) {
                    packageName = line.replaceFirst("package:", "");
                    output.add(new AppItem(packageName));
                }
            }
        }

        if(output.size() > 0)
            Collections.sort(output);

        return output;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
