/*
 * Opens an AppSendFragment for the tapped daydream, replacing the picker in the container and
 * adding the change to the back stack.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

class DreamItemClickListener implements AdapterView.OnItemClickListener {

    final DreamPickerFragment fragment;

    DreamItemClickListener(DreamPickerFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps beyond the list's current size do nothing.
        if (this.fragment.dreams.size() > position) {
            AppSendFragment asf = AppSendFragment.newInstance();
            // The placeholder row from queryDreamServices carries this package name, and it
            // switches the send screen to setting the default daydream.
            if ("daydream.default".equals(((ResolveInfo) this.fragment.dreams.get(position)).resolvePackageName)) {
                asf.setUseDefaultDaydream(true);
            }
            asf.setDreamInfo((ResolveInfo) this.fragment.dreams.get(position));

            android.support.v4.app.FragmentActivity ac = this.fragment.getActivity();

            ac.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.container, asf).addToBackStack((String) null).commit();

        }
    }
}
