/*
 * Shows the packages installed on this handset so the user can pick one to send. A single worker
 * thread runs loadInstalledApps, which filters by the user-app and system-app preferences and
 * sorts by label. ApplyAppsRunnable then copies the result into the apps list the adapter reads.
 * The options menu toggles those two preferences and reloads, and tapping a row opens
 * AppSendFragment for that package.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppPickerFragment extends android.support.v4.app.Fragment {

    /**
     * Never reassigned; the adapter holds this same list, and ApplyAppsRunnable refills it in
     * place.
     */
    List apps = new ArrayList(); // packageinfo list

    ListView listView;
    private TextView statusView;

    private Button refreshButton;

    private Thread worker;



    public AppPickerFragment() {
    }

    public static AppPickerFragment newInstance() {
        AppPickerFragment app = new AppPickerFragment();
        return app;
    }

    void startLoading(Context context) {
        // While a load is still running, further calls are ignored, including the reload after a
        // menu toggle.
        if(worker==null || !worker.isAlive()) {
            worker = new Thread(new LoadAppsRunnable(this, context));
            worker.start();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_picker, container, false);

        listView = ((ListView) rootView.findViewById(R.id.listViewAppPicker));
        statusView = ((TextView) rootView.findViewById(R.id.textViewAppPickerStatus));
        refreshButton = ((Button) rootView.findViewById(R.id.buttonAppPickerRefresh));

        refreshButton.setOnClickListener(refreshListener);

        listView.setOnItemClickListener(itemClickListener);

        android.support.v4.app.FragmentActivity context = getActivity();
        // The adapter and the first load are set up only when getActivity() returns non-null; otherwise the
        // list stays empty.
        if(context!=null) {
            listView.setAdapter(new AppPickerAdapter(this, context, apps, inflater));
            startLoading(context);
        }

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);

        return rootView;
    }




    public View.OnClickListener refreshListener = new AppPickerRefreshListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new AppPickerItemClickListener(this);




    /**
     * Loads the list of apps to display.
     */
    public List loadInstalledApps(Context context) {

        // Returns null without a context; ApplyAppsRunnable then leaves the current rows in place.
        if(context==null) return null;
        List apps = new ArrayList();

        PackageManager packageManager = context.getPackageManager();
        List packages = packageManager.getInstalledPackages(0);
        // Defaults: system apps off, user apps on.
        boolean showSystemApps = Prefs.getBoolean(context, "pref_key_system_apps_enabled", false);
        boolean showUserApps = Prefs.getBoolean(context, "pref_key_user_apps_enabled", true);

        for(int i=0; i<packages.size(); i++) {
            PackageInfo info = (PackageInfo) packages.get(i);

            // A package flagged FLAG_SYSTEM appears only when system apps are enabled.
            if(info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                if(showSystemApps) apps.add(info);
            }else if(info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1) {
                if(showSystemApps) apps.add(info);
            }else if(showUserApps || !showSystemApps) { // force user apps if all apps is unticked
                apps.add(info); // user apps
            }

        }
        // Sorted by lowercase label, with entries that lack application info last; this runs on
        // the worker thread, off the UI thread.
        Collections.sort(apps, new AppLabelComparator(this, context));

        return apps;
    }



	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}


     /*
  * Keep the stored prefs in sync with the view if possible
  */
     @Override
     public void onPrepareOptionsMenu(Menu menu) {
         super.onPrepareOptionsMenu(menu);

         Context c = getActivity();
         if(c != null) {
            boolean showUserApps = Prefs.getBoolean(c, "pref_key_user_apps_enabled", true); // default true
            boolean showSystemApps = Prefs.getBoolean(c, "pref_key_system_apps_enabled", false); // default false
            // With system apps off, the user tick is always shown checked, which matches
            // loadInstalledApps listing user apps in that case.
            menu.findItem(R.id.action_app_picker_show_user_apps).setChecked(showSystemApps ? showUserApps : true); // always show user apps if you switch off system
            menu.findItem(R.id.action_app_picker_show_system_apps).setChecked(showSystemApps);

            // if user disables both, keep user on
            if(!showUserApps && !showSystemApps) {
                Prefs.putBoolean(c, "pref_key_user_apps_enabled", true);
            }
         }
     }


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_app_picker, menu);

        Context c = getActivity();
         if(c != null) {
            boolean showUserApps = Prefs.getBoolean(c, "pref_key_user_apps_enabled", true); // default true
            boolean showSystemApps = Prefs.getBoolean(c, "pref_key_system_apps_enabled", false); // default false
            // Shows the raw stored values; the forced user tick is applied in onPrepareOptionsMenu.
            menu.findItem(R.id.action_app_picker_show_user_apps).setChecked(showUserApps);
            menu.findItem(R.id.action_app_picker_show_system_apps).setChecked(showSystemApps);
         }
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		android.support.v4.app.FragmentActivity c = getActivity();

        switch(item.getItemId()) {

            case R.id.action_app_picker_show_user_apps: // resource id
                // The tick is flipped by hand and its new state stored, then the list reloads; the
                // stored value decides what the next onPrepareOptionsMenu shows.
                item.setChecked(!item.isChecked()); // invert tickbox
                Prefs.putBoolean(c, "pref_key_user_apps_enabled", item.isChecked());
                startLoading(c); // update apps shown
                break;

            case R.id.action_app_picker_show_system_apps: // resource id
                item.setChecked(!item.isChecked()); // invert tickbox
                Prefs.putBoolean(c, "pref_key_system_apps_enabled", item.isChecked());
                startLoading(c); // update apps shown
                break;

            default:
                // Other menu items go to the superclass, and its result is returned.
                return super.onOptionsItemSelected(item);
        }

		// Returning true marks both toggles as handled.
		return true;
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
