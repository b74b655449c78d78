package com.dorberel.android.sideloaderforfiretv;

import android.view.View;

class AppPickerRefreshListener implements View.OnClickListener {

    final AppPickerFragment fragment;




    AppPickerRefreshListener(AppPickerFragment fragment) {
        super();
        this.fragment = fragment;
    }




    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.buttonAppPickerRefresh) {
            // Reloads with the current value from getActivity(). It is ignored while a load is still
            // running.
            fragment.startLoading(fragment.getActivity());
        }
    }
    
    
}
