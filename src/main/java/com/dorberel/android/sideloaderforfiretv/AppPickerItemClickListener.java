/*
 * Opens the send screen for the tapped package: it builds an AppSendFragment, gives it the chosen
 * PackageInfo and swaps it into the container.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;

// on item click
class AppPickerItemClickListener implements AdapterView.OnItemClickListener {

    final AppPickerFragment fragment;

    AppPickerItemClickListener(AppPickerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView adapterview, View view, final int i, long l) {

        // i = position
        android.support.v4.app.FragmentActivity context = fragment.getActivity();

        // The position is checked against the current list. Nothing happens without a value from
        // getActivity().
        if(fragment.apps.size() > i && context!=null) {

            // setPackageInfo derives the APK path from the package's sourceDir, so it must run
            // before the fragment is shown.
            AppSendFragment newFragment = AppSendFragment.newInstance();
            PackageInfo info = ((PackageInfo) fragment.apps.get(i));
            newFragment.setPackageInfo(info);

            // Adding the transaction to the back stack lets Back return to the picker list.
            context.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.container, newFragment).addToBackStack((String) null).commit();
        }

    }

}
