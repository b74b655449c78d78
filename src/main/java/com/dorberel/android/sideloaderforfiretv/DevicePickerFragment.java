/*
 * Screen that searches the local network for Fire TV devices and lists them. startScan clears
 * earlier results, stops any previous SsdpScanner and starts a fresh one on a new thread. The
 * scanner's callbacks arrive on background threads, and onDeviceFound moves them to the UI thread
 * before adding one list entry per new host. Status text changes go through posted runnables,
 * onPause stops the scanner, and the options menu offers a dialog for storing an IP address by
 * hand.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class DevicePickerFragment extends android.support.v4.app.Fragment implements DeviceListener {
    /**
     * Backing list handed to the adapter in onCreateView; onDeviceFound adds entries and startScan
     * clears them.
     */
    List devices = new LinkedList<>();
    ListView deviceListView;
    private AdapterView.OnItemClickListener itemClickListener = new DevicePickerItemClickListener(this);
    /**
     * Hosts already listed, keyed by the first field of a device string (the address without its
     * port), so repeat answers from one host add no second entry.
     */
    private LinkedHashSet foundHosts = new LinkedHashSet<>(10);
    /**
     * The running scan, or null; startScan replaces it and onPause stops and clears it.
     */
    private SsdpScanner scanner = null;
    TextView statusText;
    public View.OnClickListener refreshClickListener = new RefreshClickListener(this);

    public static DevicePickerFragment newInstance() {
        return new DevicePickerFragment();
    }

    private void showManualIpDialog() {
        android.support.v4.app.FragmentActivity act = super.getActivity();
        if (act != null) {
            EditText card = new EditText(act);
            // Adds 20 dp of left padding, converted to pixels, to the input's default padding.
            card.setPadding(card.getPaddingLeft() + ((int) Util.dpToPx(act, 20.0f)), card.getPaddingTop(), card.getPaddingRight(), card.getPaddingBottom());
            // Prefilled from the same key that ManualIpSaveListener writes.
            card.setText(Prefs.getString(act, "pref_key_device_ip", ""));
            new AlertDialog.Builder(act).setTitle("Manual IP Address").setMessage("Enter the IP Address of the Fire TV").setView(card).setPositiveButton("ok", new ManualIpSaveListener(this, card, act)).setNegativeButton("cancel", new CancelClickListener(this)).show();
        }
    }

    /**
     * Called from onCreateView and from the refresh button; resets all results first so the list
     * shows only this scan's devices.
     */
    final void startScan() {
        try {
            if (this.foundHosts != null) {
                this.foundHosts.clear();
            }
            if (this.devices != null) {
                this.devices.clear();
            }
            if (this.deviceListView != null) {
                ArrayAdapter dsItems = (ArrayAdapter) this.deviceListView.getAdapter();
                if (dsItems != null) {
                    dsItems.clear();
                    dsItems.notifyDataSetChanged();
                }
            }
            // The old scanner is stopped first so that its socket closes and its NSD discovery
            // ends before a new one starts.
            if (this.scanner != null) {
                this.scanner.stop();
                this.scanner = null;
            }
            showStatus("searching..");
            // The SSDP multicast group, unless a setting names another; search packets go here on
            // port 1900.
            this.scanner = new SsdpScanner(InetAddress.getByName(Prefs.getString(super.getActivity(), "pref_key_ssdp_address", "239.255.255.250")), this);
            // Target of the second search in each round, which ScanLoop sends next to the one for
            // the configured address.
            this.scanner.broadcastAddress = Prefs.getString(super.getActivity(), "pref_key_ssdp_broadcast_address", "255.255.255.255");
            this.scanner.addIncludeKeywords(SsdpScanner.FIRE_TV_KEYWORDS);
            this.scanner.addExcludeKeywords(SsdpScanner.IGNORE_KEYWORDS);
            android.support.v4.app.FragmentActivity act = super.getActivity();
            // NSD discovery is set up only while an activity is attached, and it must be set
            // before the thread below starts, because SsdpScanner.run is what starts it.
            if (act != null) {
                this.scanner.startNsdDiscovery(act, SsdpScanner.AMAZON_SERVICE_TYPE);
            }
            // Runs the receive loop; an exception anywhere above, such as an unresolvable address
            // setting, ends startScan silently with 'searching..' already shown.
            new Thread(this.scanner).start();
        } catch (Exception e) {
        }
    }

    /**
     * Posts the text to the status view's queue so background callers can use it; before
     * onCreateView the view is null and nothing is shown.
     */
    private void showStatus(String msg) {
        try {
            if (this.statusText != null) {
                this.statusText.post(new DevicePickerStatusUpdater(this, msg));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_picker, container, false);
        this.deviceListView = (ListView) rootView.findViewById(R.id.listViewDevicePicker);
        this.statusText = (TextView) rootView.findViewById(R.id.textViewDevicePickerStatus);
        // The adapter is set before startScan runs below, so the first scan's clearing and
        // additions reach it.
        this.deviceListView.setAdapter(new DevicePickerAdapter(this, super.getActivity(), this.devices, inflater));
        this.deviceListView.setOnItemClickListener(this.itemClickListener);
        rootView.findViewById(R.id.buttonDevicePickerRefresh).setOnClickListener(this.refreshClickListener);
        super.setHasOptionsMenu(true);
        startScan();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_device_picker, menu);
    }

    /**
     * Each description fetch calls in from its own thread, and the call is handed to the UI thread,
     * which alone changes the list and the host set that back the adapter (startScan clears them
     * there too). Entries with fewer than six fields are dropped.
     */
    @Override // com.dorberel.android.sideloaderforfiretv.DeviceListener
    public synchronized void onDeviceFound(final String deviceInfo) {
        // Off the UI thread, the call is reposted to the list view and this call returns; the
        // reposted call then passes this check on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper() && this.deviceListView != null) {
            this.deviceListView.post(new Runnable() {
                public void run() {
                    onDeviceFound(deviceInfo);
                }
            });
            return;
        }
        try {
            String[] parts = deviceInfo.split(":::");
            // Strings with fewer fields, such as one built from a URL without a port, are ignored.
            if (parts.length >= 6) {
                // add returns false for a host that is already listed, so duplicates leave both
                // the list and the status unchanged.
                if (this.foundHosts.add(parts[0])) {
                    this.devices.add(new DeviceInfo(deviceInfo));
                    if (this.deviceListView != null) {
                        new DevicePickerRefresher(this).run();
                    }
                    // E.g. one device gives 'searching.. 1 device found' and three give
                    // 'searching.. 3 devices found'.
                    showStatus(this.devices.size() == 1 ? "searching.. " + this.devices.size() + " device found" : "searching.. " + this.devices.size() + " devices found");
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_device_picker_manual_ip:
                showManualIpDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override // com.dorberel.android.sideloaderforfiretv.DeviceListener
    public synchronized void onScanFinished() {
        try {
            showStatus(this.devices.size() == 1 ? this.devices.size() + " device found" : this.devices.size() + " devices found");
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping closes the scan socket and NSD discovery while the screen is paused; onResume
        // does not restart the scan.
        if (this.scanner != null) {
            this.scanner.stop();
            this.scanner = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
