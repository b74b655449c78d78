/*
 * Shows a five-page introduction in a ViewPager with a row of indicator dots and previous, next
 * and finish buttons. onCreate builds the pages in order, attaches the pager adapter and
 * page-change listener, and only then builds the dots, since their array size comes from the page
 * list. The finish button closes the screen.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class WelcomeActivity extends android.support.v7.app.AppCompatActivity {

    private WelcomePagerAdapter pagerAdapter;
    ImageButton previousButton, nextButton, finishButton;
    ImageView[] dots;
    /**
     * Filled once in onCreate; initDots sizes the dot array from it, so it must hold at least
     * pageCount pages when initDots runs.
     */
    ArrayList pages = new ArrayList();
    /**
     * Used as the dot count and as the limit for the next button, so it must match the five pages
     * added in onCreate.
     */
    private final int pageCount = 5;
    private ViewPager pager;

    private void initDots() {
        dots = new ImageView[pages.size()];
        LinearLayout ll = (LinearLayout) findViewById(R.id.layoutIndicator2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Margins are in pixels: 4 left and right, 20 above and below each dot.
        params.setMargins(4, 20, 4, 20);

        for(int i = 0; i < pageCount; i++){
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselected));
            ll.addView(dots[i], params);
        }

        // The first dot starts selected because the pager opens on page 0.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));
    }

    public void onClick(View v) {
        int id = v.getId();
        int current = pager.getCurrentItem();

        switch(id) {
            case R.id.btn_previous:
                // Previous stops at page 0 instead of going negative.
                pager.setCurrentItem(current > 0 ? current - 1 : 0, true);
                break;

            case R.id.btn_next:
                // Next advances while the current index is below pageCount; for example, page 2
                // moves to 3.
                pager.setCurrentItem(current < pageCount ? current + 1 : current, true);
                break;

            case R.id.btn_finish:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        previousButton = (ImageButton) findViewById(R.id.btn_previous);
        nextButton = (ImageButton) findViewById(R.id.btn_next);
        finishButton = (ImageButton) findViewById(R.id.btn_finish);

        // Each page is created with the same first and third arguments, 0 and an empty string;
        // only title, icon and body text differ.
        WelcomeFragment page1 = WelcomeFragment.newInstance(0, "Hello", "",
                R.drawable.ic_input_white_3x_48dp,
                "Thank you for purchasing Sideloader for Fire TV.");

        WelcomeFragment page2 = WelcomeFragment.newInstance(0, "ADB Debugging", "",
                R.drawable.ic_dvr_white_3x_48dp,
                "Enable 'ADB Debugging' on the Fire TV.\n" +
                        "Settings - Device - Developer options\n" +
                        "ADB Debugging: ON\n" +
                        "Apps from Unknown Sources: ON");

        WelcomeFragment page3 = WelcomeFragment.newInstance(0, "Select Device", "",
                R.drawable.ic_dvr_white_3x_48dp,
                "Choose your Fire TV from the apps navigation drawer.");

        WelcomeFragment page4 = WelcomeFragment.newInstance(0, "Send App", "",
                R.drawable.ic_tv_white_3x_48dp,
                "Select a existing app or a .apk file that has been downloaded.");

        WelcomeFragment page5 = WelcomeFragment.newInstance(0, "Need Help?", "",
                R.drawable.ic_help_outline_white_3x_48dp,
                "http://vendor.example/support/\n" +
                        "support@vendor.example");

        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        pages.add(page4);
        pages.add(page5);

        pagerAdapter = new WelcomePagerAdapter(this, getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new WelcomePageChangeListener(this));
        initDots();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
