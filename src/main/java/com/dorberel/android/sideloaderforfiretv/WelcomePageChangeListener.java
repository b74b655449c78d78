package com.dorberel.android.sideloaderforfiretv;

import android.support.v4.view.ViewPager;

/**
 * Keeps the page dots and buttons in step with the 5 welcome pages.
 */
class WelcomePageChangeListener implements ViewPager.OnPageChangeListener {

    final WelcomeActivity activity;

    WelcomePageChangeListener(WelcomeActivity paramWelcomeActivity) {
        activity = paramWelcomeActivity;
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
            activity.dots[i].setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_unselected));
        }
        activity.dots[position].setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_selected));

        // setup button display

        // first page
        if (position == 0) {
            // 8 is View.GONE and 0 is View.VISIBLE. The first page shows only Next.
            activity.previousButton.setVisibility(8);
            activity.nextButton.setVisibility(0);
            activity.finishButton.setVisibility(8);
        }

        // all pages except last
        else if (position < (5 - 1)) {
            // Pages 1 to 3 show Previous and Next.
            activity.previousButton.setVisibility(0);
            activity.nextButton.setVisibility(0);
            activity.finishButton.setVisibility(8);
        }

        // last page
        else {
            // Page 4 shows only Finish.
            activity.previousButton.setVisibility(8);
            activity.nextButton.setVisibility(8);
            activity.finishButton.setVisibility(0);
        }
    }
}
