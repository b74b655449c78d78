/*
 * Keeps the welcome screen's five page dots and its Previous, Next and Finish buttons in step with
 * the page the ViewPager selects. The scroll callbacks do nothing.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.support.v4.view.ViewPager;
import android.view.View;

class WelcomePageChangeListener implements ViewPager.OnPageChangeListener {

    final WelcomeActivity activity;

    WelcomePageChangeListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // update the indicator
        for (int i = 0; i < 5; i++) {
            // All five dots are reset first, so exactly one shows as selected. activity.dots needs
            // at least five entries, and position must index one of them.
            activity.dots[i].setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_unselected));
        }
        activity.dots[position].setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_selected));

        // setup button display

        // first page
        if (position == 0) {
            // The first page shows only Next.
            activity.previousButton.setVisibility(View.GONE);
            activity.nextButton.setVisibility(View.VISIBLE);
            activity.finishButton.setVisibility(View.GONE);
        }

        // all pages except last
        else if (position < (5 - 1)) {
            // Positions 1 to 3, below the last index 4, show both Previous and Next.
            activity.previousButton.setVisibility(View.VISIBLE);
            activity.nextButton.setVisibility(View.VISIBLE);
            activity.finishButton.setVisibility(View.GONE);
        }

        // last page
        else {
            // Position 4, the last page, shows only Finish.
            activity.previousButton.setVisibility(View.GONE);
            activity.nextButton.setVisibility(View.GONE);
            activity.finishButton.setVisibility(View.VISIBLE);
        }
    }
}
