/*
 * Moves an upload percentage onto the progress bar and the status line on the UI thread.
 */
package com.dorberel.android.sideloaderforfiretv;

class ProgressRunnable implements Runnable {

	final AppSendFragment fragment;
	final String percent;



	ProgressRunnable(final AppSendFragment fragment, final String percent) {
		super();
		this.fragment = fragment;
		this.percent = percent;
	}




    @Override
    public void run() {
    	try{
	        if(fragment.progressBar != null) {
	            // Text that is not a whole number throws here, and the catch drops the whole
	            // update.
	            fragment.progressBar.setProgress(Integer.valueOf(percent));
	            fragment.showStatus(percent);
	        }
        }catch(Exception e) { }
    }


}
