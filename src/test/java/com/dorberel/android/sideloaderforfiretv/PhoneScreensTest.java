/*
 * Exercises the screens that work without a TV: the welcome pager, the installed-app list and its
 * filter menu, the phone's file browser with copy and paste, and the daydream list. Tests first
 * seed state, using install for packages with sized APKs and file for sized files on storage. They
 * then launch MainActivity into the activity field and reach screens through open. Rows are read
 * with column, which asks the adapter for every row view, so the checks don't depend on which rows
 * are laid out. Lists may fill after launch returns, so checks wait with AppTestSupport.waitFor
 * before reading.
 */
package com.dorberel.android.sideloaderforfiretv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs that run on the phone alone: welcome pager, app list, local files, daydreams. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

    /**
     * Set by launch. Every non-static helper needs it set first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.searchOnThisMachine("127.0.0.1");
        // PendingQueues holds static lists, so entries from one test could otherwise carry into
        // the next. The paste check also relies on resultQueue starting empty.
        PendingQueues.fileQueue.clear();
        PendingQueues.resultQueue.clear();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Chooses the drawer item directly on the menu, without opening the drawer. It then runs
     * frames so the fragment change and layout finish before the list is looked up.
     */
    private ListView open(int navId, int listId) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        AppTestSupport.runFrames(activity.getWindow().getDecorView());
        return (ListView) activity.findViewById(listId);
    }

    /**
     * Builds each row fresh with a null convert view and reads one TextView from it. The result
     * therefore covers all rows in adapter order, whether or not they are on screen.
     */
    private static List<String> column(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Uses the position as the row id as well.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The toolbar's menu, where AppCompat puts the options menu. */
    private Menu optionsMenu() {
        // Invalidating and then running frames makes the activity rebuild and prepare the menu.
        // Visibility and checked state then match current state, such as the paste item after
        // resultQueue changes.
        activity.invalidateOptionsMenu();
        AppTestSupport.runFrames(activity.getWindow().getDecorView());
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * setLength gives the file an exact size without writing content. For example, 1536 bytes
     * later shows as 1.5 KB in the app list.
     */
    private static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Gives the package a real APK file of apkSize bytes in the cache directory, so the app list
     * has a size to show. The flags decide whether it counts as a system or a user app.
     */
    private static void install(String packageName, String label, int flags, int apkSize) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = file(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk", apkSize).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Reads which drawable resource the page's dot was created from, to tell selected from
     * unselected dots.
     */
    private static int dotResource(WelcomeActivity welcome, int page) {
        return shadowOf(((ImageView) welcome.dots[page]).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void welcomePagesStepToFinish() {
        // Recreated, as after a rotation: the pager gets its pages back from the saved state.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().recreate().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.container);
        assertNotNull(AppTestSupport.findText(pager, "Hello"));
        // Five pages, at positions 0 to 4.
        assertEquals(5, pager.getAdapter().getCount());
        // On the first page only the next button is shown.
        assertEquals(View.GONE, welcome.previousButton.getVisibility());
        assertEquals(View.VISIBLE, welcome.nextButton.getVisibility());
        assertEquals(View.GONE, welcome.finishButton.getVisibility());
        assertEquals(R.drawable.dot_selected, dotResource(welcome, 0));

        // Running frames after each click lets the pager finish its page change before the
        // position is read.
        welcome.nextButton.performClick();
        AppTestSupport.runFrames(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.dot_selected, dotResource(welcome, 1));
        assertEquals(R.drawable.dot_unselected, dotResource(welcome, 0));
        assertEquals(View.VISIBLE, welcome.previousButton.getVisibility());
        assertEquals(View.VISIBLE, welcome.nextButton.getVisibility());
        assertEquals(View.GONE, welcome.finishButton.getVisibility());
        assertNotNull(AppTestSupport.findText(pager, "ADB Debugging"));

        welcome.previousButton.performClick();
        AppTestSupport.runFrames(pager);
        assertEquals(0, pager.getCurrentItem());
        // Four next clicks from page 0 reach page 4, the last.
        for (int i = 0; i < 4; i++) {
            welcome.nextButton.performClick();
            AppTestSupport.runFrames(pager);
        }
        assertEquals(4, pager.getCurrentItem());
        // On the last page both stepping buttons hide and the finish button shows.
        assertEquals(View.GONE, welcome.previousButton.getVisibility());
        assertEquals(View.GONE, welcome.nextButton.getVisibility());
        assertEquals(View.VISIBLE, welcome.finishButton.getVisibility());
        // Finish closes the welcome activity.
        welcome.finishButton.performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void appListShowsInstalledAppsSortedByLabel() throws Exception {
        // Zeta's 1536-byte APK is 1536 / 1024 = 1.5 KB, which is checked on its row below.
        install("com.example.zeta", "Zeta", 0, 1536);
        install("com.example.alpha", "alpha", 0, 10);
        install("com.example.system", "Settings", ApplicationInfo.FLAG_SYSTEM, 10);
        launch();
        ListView list = (ListView) activity.findViewById(R.id.listViewAppPicker);
        // Three rows: the two user apps and Sideloader, which this test doesn't install. The
        // system app Settings is filtered out by default.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        // The lowercase alpha sorts before Sideloader and Zeta, so the order ignores case. A
        // case-sensitive sort would put it last, because lowercase letters come after uppercase.
        assertEquals("[alpha, Sideloader, Zeta]", column(list, R.id.textViewAppPickerItemName).toString());
        assertEquals("com.example.zeta", column(list, R.id.textViewAppPickerItem2).get(2));
        assertEquals("1.5 KB", column(list, R.id.textViewAppPickerItem3).get(2));

        install("com.example.beta", "Beta", 0, 10);
        // Beta, installed after launch, appears only once refresh is pressed, which raises the
        // count to four.
        activity.findViewById(R.id.buttonAppPickerRefresh).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void appMenuTicksFilterUserAndSystemApps() throws Exception {
        install("com.example.system", "Settings", ApplicationInfo.FLAG_SYSTEM, 10);
        launch();
        ListView list = (ListView) activity.findViewById(R.id.listViewAppPicker);
        // One row at first, Sideloader, because Settings is hidden as a system app.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.action_app_picker_show_user_apps).isChecked());
        assertFalse(menu.findItem(R.id.action_app_picker_show_system_apps).isChecked());

        // Ticking system apps on adds Settings to the list and stores the choice.
        menu.performIdentifierAction(R.id.action_app_picker_show_system_apps, 0);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(Prefs.getBoolean(activity, "pref_key_system_apps_enabled", false));

        // With user apps off, only the system app Settings remains.
        menu.performIdentifierAction(R.id.action_app_picker_show_user_apps, 0);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Settings", column(list, R.id.textViewAppPickerItemName).get(0));

        // Both off brings the user apps back, and the menu stores that.
        menu.performIdentifierAction(R.id.action_app_picker_show_system_apps, 0);
        // The count would already be 1 before the change, with Settings, so the wait also checks
        // the name.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1
                && "Sideloader".equals(column(list, R.id.textViewAppPickerItemName).get(0)));
        // The menu is fetched again so the re-ticked state is read after the rebuild.
        menu = optionsMenu();
        assertTrue(menu.findItem(R.id.action_app_picker_show_user_apps).isChecked());
        assertTrue(Prefs.getBoolean(activity, "pref_key_user_apps_enabled", false));
    }

    @Test
    public void localFilesBrowseCheckAndCopy() throws Exception {
        // Sets up directories b and Movies and files Z.bin and a.txt. Movies holds film.mp4 for
        // the descent below.
        File root = Environment.getExternalStorageDirectory();
        file(new File(root, "Movies"), "film.mp4", 5);
        new File(root, "b").mkdirs();
        file(root, "Z.bin", 2048);
        file(root, "a.txt", 3);
        launch();
        ListView list = open(R.id.nav_sd_card, R.id.listViewFilePicker);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        // The up entry comes first, then folders, then files, each group sorted ignoring case: b
        // before Movies, and a.txt before Z.bin.
        assertEquals("[.., b, Movies, a.txt, Z.bin]", column(list, R.id.textViewFilePickerItemName).toString());
        assertEquals(AbsListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
        // Paste is hidden while resultQueue is empty, as setUp leaves it.
        assertFalse(optionsMenu().findItem(R.id.action_file_picker_paste).isVisible());

        // Rows 3 and 4 are a.txt and Z.bin.
        list.setItemChecked(3, true);
        list.setItemChecked(4, true);
        optionsMenu().performIdentifierAction(R.id.action_file_picker_copy, 0);
        // The copy reports its file count in a message, which is searched for in the window.
        AppTestSupport.waitFor(() -> AppTestSupport.findText(activity.getWindow().getDecorView(), "copied 2 files to clipboard") != null);
        assertEquals(2, PendingQueues.fileQueue.size());
        // Entries are queued in list order, so a.txt is first.
        assertEquals("a.txt", ((FileEntry) PendingQueues.fileQueue.get(0)).name);

        // Row 2 is Movies. Tapping a folder opens it, and its listing also starts with the up
        // entry.
        tap(list, 2);
        AppTestSupport.waitFor(() -> column(list, R.id.textViewFilePickerItemName).contains("film.mp4"));
        assertEquals("..", column(list, R.id.textViewFilePickerItemName).get(0));
        // Tapping the up entry returns to the root, where Movies is listed again.
        tap(list, 0);
        AppTestSupport.waitFor(() -> column(list, R.id.textViewFilePickerItemName).contains("Movies"));

        // Any entry in resultQueue makes paste visible once the menu is rebuilt.
        PendingQueues.resultQueue.add(new FileEntry());
        assertTrue(optionsMenu().findItem(R.id.action_file_picker_paste).isVisible());
    }

    @Test
    public void apkPickerHasNoChecksNoMenuAndIgnoresOtherFiles() throws Exception {
        // A non-APK file, which is listed but not sent.
        file(Environment.getExternalStorageDirectory(), "notes.txt", 3);
        launch();
        ListView list = open(R.id.nav_sideload_apk, R.id.listViewFilePicker);
        AppTestSupport.waitFor(() -> column(list, R.id.textViewFilePickerItemName).contains("notes.txt"));
        // Rows in this picker can't be checked, and its menu has no copy item.
        assertEquals(AbsListView.CHOICE_MODE_NONE, list.getChoiceMode());
        assertEquals(null, optionsMenu().findItem(R.id.action_file_picker_copy));
        // Tapping the text file leaves the picker in place instead of moving to another screen.
        tap(list, column(list, R.id.textViewFilePickerItemName).indexOf("notes.txt"));
        AppTestSupport.runFrames(activity.getWindow().getDecorView());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(LocalFilePickerFragment.class, shown.getClass());
    }

    @Test
    public void daydreamListPutsTheFireTvDefaultFirst() throws Exception {
        install("com.example.dreams", "Dreams", 0, 10);
        // Registers a service under the installed package, with the DreamService intent filter, so
        // it resolves as a dream.
        ServiceInfo service = new ServiceInfo();
        service.packageName = "com.example.dreams";
        service.name = "com.example.dreams.Clock";
        service.applicationInfo = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo("com.example.dreams", 0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateService(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(
                new ComponentName(service.packageName, service.name), new IntentFilter("android.service.dreams.DreamService"));
        launch();
        ListView list = open(R.id.nav_sideload_daydream, R.id.listViewDreamPicker);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // The built-in entry is listed first, ahead of the one registered dream.
        assertEquals("[Fire TV, Dreams]", column(list, R.id.textViewDreamPickerItemName).toString());
        // The third column shows the dream's service class name.
        assertEquals("com.example.dreams.Clock", column(list, R.id.textViewDreamPickerItem3).get(1));
    }
}
