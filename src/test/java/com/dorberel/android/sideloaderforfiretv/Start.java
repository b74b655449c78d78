/*
 * Launches MainActivity under Robolectric with native graphics, using the MAIN/LAUNCHER intent a
 * home screen sends, then reports what the first screen holds. It sets the search target first,
 * builds and sets up the activity, and waits until the app picker list has rows before reading
 * anything. It then prints any activity started on top, the toolbar title, the visible drawer
 * items, the picker rows and the status line, and finally draws the whole window into
 * target/main-screen.png.
 */
package com.dorberel.android.sideloaderforfiretv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine, where Robolectric plays Android: launches MainActivity as a
 * launcher would, prints what the screen shows and writes target/main-screen.png. Not part of the
 * test run; README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The Fire TV search goes to this machine only.
        AppTestSupport.searchOnThisMachine("127.0.0.1");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppTestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.listViewAppPicker)).getCount() > 0);

        // The shadow records started intents; null here means the activity opened nothing over
        // itself during setup or the wait.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("Opened over it: " + (opened == null ? "nothing" : opened.getComponent().getShortClassName()));
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        System.out.println("Drawer:");
        printMenu(menu, "  ");
        ListView list = (ListView) activity.findViewById(R.id.listViewAppPicker);
        System.out.println("Sideload App (" + list.getCount() + " installed apps):");
        // getCount above counts every adapter row, but only rows laid out as children are printed,
        // so a long list prints fewer rows than its count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.textViewAppPickerItemName) + " | "
                    + text(row, R.id.textViewAppPickerItem2) + " | " + text(row, R.id.textViewAppPickerItem3));
        }
        System.out.println("Status: " + text(activity.getWindow().getDecorView(), R.id.textViewAppPickerStatus));

        View screen = activity.getWindow().getDecorView();
        // Width and height come from the layout done by setup(); createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; the target folder must already exist, or the
        // stream constructor throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * Recurses into submenus with two more spaces of indent; a hidden item is skipped together
     * with its whole submenu.
     */
    private static void printMenu(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println(indent + item.getTitle());
                if (item.hasSubMenu()) {
                    printMenu(item.getSubMenu(), indent + "  ");
                }
            }
        }
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // A missing view gives an empty cell, while a found view whose text is null prints as
        // null; an id that is not a TextView throws ClassCastException.
        return view == null ? "" : String.valueOf(view.getText());
    }
}
