/*
 * Supplies the welcome ViewPager with a fixed count of five fragments, taken from activity.pages
 * by position, so that list must hold at least five. Every page title is empty.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class WelcomePagerAdapter extends FragmentPagerAdapter {

   final WelcomeActivity activity;

   public WelcomePagerAdapter(WelcomeActivity activity, FragmentManager fragmentManager) {
      super(fragmentManager);
      this.activity = activity;
   }

   @Override
   public Fragment getItem(int position) {
      return (Fragment) activity.pages.get(position);
   }

   @Override
   public int getCount() {
      return 5;
   }

   @Override
   public CharSequence getPageTitle(int position) {

      switch (position) {

         case 0:
            return "";

         case 1:
            return "";

         case 2:
            return "";

         case 3:
            return "";

         case 4:
            return "";
      }

      // Positions outside 0 to 4 get null instead of an empty title.
      return null;
   }
}
