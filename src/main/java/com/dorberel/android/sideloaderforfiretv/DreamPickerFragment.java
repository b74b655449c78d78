/*
 * Lists the daydream services installed on this device and lets the user pick one to send.
 * onCreateView binds a DreamPickerAdapter to the dreams list and starts a loader thread.
 * DreamLoadTask calls queryDreamServices off the UI thread, and DreamListUpdater copies the result
 * into dreams on the UI thread. Each loaded list starts with a placeholder for the built-in
 * daydream, which the adapter and the click listener recognise by its package name.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DreamPickerFragment extends android.support.v4.app.Fragment {


    ListView dreamListView;
    /**
     * Shared with the adapter and refilled in place, so replacing this reference would leave the
     * adapter showing the old list.
     */
    List dreams = new ArrayList();

    private TextView statusView;

    /**
     * The last loader started, kept only to avoid running two at once.
     */
    private Thread loadThread;

    private AdapterView.OnItemClickListener onItemClickListener = new DreamItemClickListener(this);


    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment DreamPickerFragment.
     */


    public static DreamPickerFragment newInstance() {
        DreamPickerFragment fragment = new DreamPickerFragment();
        return fragment;
    }

    public DreamPickerFragment() {
        // Required empty public constructor
    }

    final void startLoadingDreams() {
        // A new load starts only if none is running, so refresh taps during a load are ignored
        // rather than queued.
        if (loadThread == null || !loadThread.isAlive()) {
            loadThread = new Thread(new DreamLoadTask(this));
            loadThread.start();
        }
    }

    /**
     * Runs on the worker thread, and it needs the fragment to be attached because it calls getActivity().
     */
    @TargetApi(17)
    final List queryDreamServices() {
        // GET_META_DATA asks the package manager to also fill in each service's meta-data.
        List<ResolveInfo> dreamServices = getActivity().getPackageManager().queryIntentServices(new Intent("android.service.dreams.DreamService"),
                PackageManager.GET_META_DATA);

        int i = 0;
        for (ResolveInfo di : dreamServices) {
            if (di.serviceInfo == null) {
                dreamServices.remove(i);
                i++;
            } else {
                i++;
            }
        }

        // placeholder entry standing for the built-in Fire TV daydream
        ResolveInfo info = new ResolveInfo();
        // The adapter and DreamItemClickListener compare against this marker name; the entry
        // carries no serviceInfo.
        info.resolvePackageName = "daydream.default";
        // Index 0 puts the placeholder at the top of the list.
        dreamServices.add(0, info);

        return dreamServices;

    }

    public View.OnClickListener refreshClickListener = new DreamPickerRefreshClickListener(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dream_picker, container, false);
        dreamListView = (ListView) view.findViewById(R.id.listViewDreamPicker);
        statusView = (TextView) view.findViewById(R.id.textViewDreamPickerStatus);
        // The adapter wraps the dreams list itself, not a copy.
        dreamListView.setAdapter(new DreamPickerAdapter(DreamPickerFragment.this, getActivity(), dreams, inflater));
        dreamListView.setOnItemClickListener(onItemClickListener);
        view.findViewById(R.id.buttonDreamPickerRefresh).setOnClickListener(refreshClickListener);
        // Each new view triggers a load, so returning to this screen refreshes the list.
        startLoadingDreams();
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
