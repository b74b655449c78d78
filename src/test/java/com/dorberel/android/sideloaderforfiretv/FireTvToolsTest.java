package com.dorberel.android.sideloaderforfiretv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import firetv.FireTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Fire TV tools against the stand-in Fire TV: its SD card, copy both ways, apps, shell, troubleshooting. */
@RunWith(RobolectricTestRunner.class)
public class FireTvToolsTest {

    /** An address of its own, so runs beside other stand-ins on this machine do not collide. */
    private static final String TV = "127.0.0.46";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FireTv tv;
    private File sdcard;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.searchOnThisMachine("127.0.0.1");
        // The copy queues are static and shared, so clearing them keeps an earlier test's copy
        // from showing Paste.
        PendingQueues.fileQueue.clear();
        PendingQueues.resultQueue.clear();
        // No name, model or UDN: these tests address the TV by IP only.
        tv = new FireTv(TV, tmp.newFolder("tv"), null, null, null);
        tv.start();
        // The app's /sdcard paths on the TV map to this folder.
        sdcard = new File(tv.storage(), "sdcard");
        Prefs.putString(RuntimeEnvironment.getApplication(), "pref_key_device_ip", TV);
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void sdCardListsTheTvFolderAndWalksIntoAndOutOfDirectories() throws Exception {
        new File(sdcard, "Movies/Old").mkdirs();
        new File(sdcard, "music").mkdirs();
        Files.write(new File(sdcard, "b.txt").toPath(), "b".getBytes());
        Files.write(new File(sdcard, "A.apk").toPath(), "a".getBytes());
        List<String> movies = new ArrayList<>(Arrays.asList("..", "Old"));
        for (int i = 0; i < 200; i++) { // more entries than one ADB message holds
            // Zero-padded names make the sorted listing match the order they are added here.
            movies.add(String.format("clip%03d.mp4", i));
            Files.write(new File(sdcard, "Movies/" + movies.get(movies.size() - 1)).toPath(), "c".getBytes());
        }
        launch();
        AdbFilePickerFragment picker = open(R.id.nav_sd_card_fire_tv);
        // Expected order: .. first, then folders, then files.
        List<String> root = Arrays.asList("..", "Movies", "music", "A.apk", "b.txt");
        loaded(picker, root);
        // Row 1 is Movies; its detail line begins with a directory permission string.
        assertTrue(texts(picker.listView, R.id.textViewFilePickerItem2).get(1).startsWith("drwx"));

        tap(picker.listView, 1);
        loaded(picker, movies);
        assertEquals("/sdcard/Movies", picker.currentPath);
        View parentRow = picker.listView.getAdapter().getView(0, null, picker.listView); // ".." has no detail line
        // Passing the .. row as the recycled view checks that a reused row shows the detail line
        // again for a file.
        View fileRow = picker.listView.getAdapter().getView(2, parentRow, picker.listView);
        assertEquals(View.VISIBLE, fileRow.findViewById(R.id.textViewFilePickerItem2).getVisibility());

        tap(picker.listView, 0);
        // Tapping .. at row 0 returns to the root listing.
        loaded(picker, root);
    }

    @Test
    public void copyOnOneSideAndPasteOnTheOtherMovesFilesBothWays() throws Exception {
        File phone = Environment.getExternalStorageDirectory();
        phone.mkdirs();
        // Seeded random contents sized above one 64 KiB ADB sync data chunk, so each big copy
        // spans several chunks; the small files fit in one.
        byte[] big = bytes(200_000, 1), small = "to the tv".getBytes(), tvBig = bytes(150_000, 2), tvSmall = "to the phone".getBytes();
        Files.write(new File(phone, "big.bin").toPath(), big);
        Files.write(new File(phone, "note.txt").toPath(), small);
        new File(sdcard, "Movies").mkdirs();
        Files.write(new File(sdcard, "tv.bin").toPath(), tvBig);
        Files.write(new File(sdcard, "tv.txt").toPath(), tvSmall);
        launch();
        open(R.id.nav_sd_card);
        // Nothing has been copied yet, so Paste is hidden on both sides.
        assertFalse(menuItem(R.id.action_file_picker_paste).isVisible());

        AdbFilePickerFragment remote = open(R.id.nav_sd_card_fire_tv);
        assertFalse(menuItem(R.id.action_file_picker_paste).isVisible());
        loaded(remote, Arrays.asList("..", "Movies", "tv.bin", "tv.txt"));
        // Both TV files are checked and copied; the phone side then shows Paste.
        check(remote.listView, "tv.bin", "tv.txt");
        click(R.id.action_file_picker_copy);
        open(R.id.nav_sd_card);
        assertTrue(menuItem(R.id.action_file_picker_paste).isVisible());
        click(R.id.action_file_picker_paste);
        // The TV's files land in the phone's storage root under their own names.
        transfer(new File(phone, "tv.bin"), tvBig, new File(phone, "tv.txt"), tvSmall);

        LocalFilePickerFragment local = open(R.id.nav_sd_card);
        // The local list fills asynchronously, so the test waits for the phone's own file before
        // checking rows.
        AppTestSupport.waitFor(() -> names(local.listView).contains("note.txt"));
        check(local.listView, "big.bin", "note.txt");
        click(R.id.action_file_picker_copy);
        AdbFilePickerFragment remote2 = open(R.id.nav_sd_card_fire_tv);
        assertTrue(menuItem(R.id.action_file_picker_paste).isVisible());
        loaded(remote2, Arrays.asList("..", "Movies", "tv.bin", "tv.txt"));
        // Row 1 is Movies, still empty apart from .., so the paste goes into /sdcard/Movies.
        tap(remote2.listView, 1);
        loaded(remote2, Arrays.asList(".."));
        click(R.id.action_file_picker_paste);
        transfer(new File(sdcard, "Movies/big.bin"), big, new File(sdcard, "Movies/note.txt"), small);
    }

    @Test
    public void copyFromTheTvFailsWhenTheFileCannotBeWritten() throws Exception {
        Files.write(new File(sdcard, "tv.bin").toPath(), bytes(20_000, 3));
        launch();
        List<PullStatus> statuses = new CopyOnWriteArrayList<>();
        // A device that is always full: every write fails.
        AdbPullCommand pull = new AdbPullCommand(activity, TV, 5555, new FileEntry(new File(sdcard, "tv.bin")),
                "/sdcard/tv.bin", "/dev/full", (status, msg) -> statuses.add(status));
        AppTestSupport.waitFor(() -> !pull.isRunning());
        // The failed write must end the pull without a single progress report, and FAIL must be
        // the last status.
        assertFalse(statuses.contains(PullStatus.ADB_DATA_PERCENT));
        assertEquals(PullStatus.FAIL, statuses.get(statuses.size() - 1));
    }

    @Test
    public void transportReportsAFailedConnectAndPeeksWrappedBytesWhole() throws Exception {
        tv.stop();
        List<Boolean> states = new CopyOnWriteArrayList<>();
        TcpClient client = new TcpClient(TV, 5555, 1000, new SocketCallback() {
            public void onSocketDataReceived(byte[] data, int length) {
            }

            public void onConnectionChanged(boolean isConnected) {
                states.add(isConnected);
            }
        });
        client.join(20000);
        // Exactly one callback, reporting the connection down.
        assertEquals(Arrays.asList(false), states);

        // The received bytes wrap past the end of the ring's array: 9 at index 5, then 1 to 4.
        RingBuffer ring = new RingBuffer(8);
        ring.write(new byte[]{9, 9, 9, 9, 9, 9}, 0, 6);
        // Reading 5 of the 6 bytes leaves one 9 unread.
        ring.read(new byte[5], 0, 5);
        // With a capacity of 8, these four bytes run past the array's end and continue at its
        // start.
        ring.write(new byte[]{1, 2, 3, 4}, 0, 4);
        byte[] peeked = new byte[5];
        assertEquals(5, ring.peek(peeked, 0, 5));
        assertArrayEquals(new byte[]{9, 1, 2, 3, 4}, peeked);
        // Peeking copies without consuming: all five bytes are still held.
        assertEquals(5, ring.size());
    }

    @Test
    public void appLauncherListsTheTvAppsAndLaunchesTheTappedOne() throws Exception {
        Files.write(new File(tv.storage(), ".tv/packages").toPath(), "com.zeta.player\ncom.Alpha.tv\norg.mid.app\n".getBytes());
        launch();
        AppLaunchFragment launcher = open(R.id.nav_app_launcher);
        AppTestSupport.waitFor(() -> launcher.listView.getCount() == 3);
        // Rows come out sorted, not in the file's order.
        assertEquals(Arrays.asList("com.Alpha.tv", "com.zeta.player", "org.mid.app"), texts(launcher.listView, R.id.textViewAppLaunchItemName));

        // Row 1 of the sorted list is com.zeta.player.
        tap(launcher.listView, 1);
        AppTestSupport.waitFor(() -> tv.launches().contains("com.zeta.player"));
        assertEquals("starting com.zeta.player", launcher.statusView.getText().toString());
        // Exactly one launch, of the tapped app.
        assertEquals(Arrays.asList("com.zeta.player"), tv.launches());
    }

    @Test
    public void shellCommandShowsTheOutputAndSendsNothingForEmptyInput() throws Exception {
        launch();
        TerminalFragment terminal = open(R.id.nav_shell_command);
        activity.findViewById(R.id.buttonTerminalSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing Send with the input empty adds no terminal rows.
        assertEquals(0, terminal.terminalList.getCount());

        terminal.inputText.setText("echo hello there");
        activity.findViewById(R.id.buttonTerminalSend).performClick();
        AppTestSupport.waitFor(() -> terminal.terminalList.getCount() > 0);
        // The echo yields two rows, and the first row's output, trimmed, is the echoed text.
        assertEquals(2, terminal.terminalList.getCount());
        assertEquals("hello there", texts(terminal.terminalList, R.id.textViewTerminalOutput).get(0).trim());
    }

    @Test
    public void troubleshootPassesEveryCheckWithTheTvUp() throws Exception {
        launch();
        TroubleshootFragment troubleshoot = open(R.id.nav_troubleshoot);
        ListView list = troubleshoot.troubleshootList;
        // Waits for the first check's row before taking the count the next wait compares against.
        AppTestSupport.waitFor(() -> list.getCount() >= 1);
        int shown = list.getCount();
        // The checks write their next line off the UI thread; the list shows it only once told.
        AppTestSupport.waitOffTheUiThread(() -> troubleshoot.logLines.size() > shown);
        // Equal counts show the off-thread line has not yet been pushed into the adapter without
        // the ListView being told.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        AppTestSupport.waitFor(() -> "ok".equals(troubleshoot.statusText.getText().toString()));
        // Five checks, all passing, once the overall status reads ok.
        assertEquals(Arrays.asList("OK", "OK", "OK", "OK", "OK"), texts(troubleshoot.troubleshootList, R.id.textViewTroubleshootItemSub2));
    }

    @Test
    public void troubleshootFailsWithoutADeviceAndWithTheTvDown() throws Exception {
        Prefs.putString(RuntimeEnvironment.getApplication(), "pref_key_device_ip", "127.0.0.1");
        launch();
        TroubleshootFragment troubleshoot = open(R.id.nav_troubleshoot);
        AppTestSupport.waitFor(() -> "failed".equals(troubleshoot.statusText.getText().toString()));
        assertEquals(Arrays.asList("FAILED"), texts(troubleshoot.troubleshootList, R.id.textViewTroubleshootItemSub2));

        Prefs.putString(RuntimeEnvironment.getApplication(), "pref_key_device_ip", TV);
        // The right IP but a stopped TV: two checks pass before the third fails.
        tv.stop();
        activity.findViewById(R.id.buttonTroubleshootRefresh).performClick();
        AppTestSupport.waitFor(() -> troubleshoot.troubleshootList.getCount() == 3
                && "failed".equals(troubleshoot.statusText.getText().toString()));
        assertEquals(Arrays.asList("OK", "OK", "FAILED"), texts(troubleshoot.troubleshootList, R.id.textViewTroubleshootItemSub2));
    }

    private void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // KeyManager fills its keys on a background thread and cannot sign ADB tokens until then,
        // so every test waits for the private key first.
        AppTestSupport.waitFor(() -> KeyManager.currentSource().privateKey != null);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int navId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment now shown in the container, cast to whatever type the caller expects.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private MenuItem menuItem(int id) {
        // Runs pending main-looper work first so the menu reflects the screen just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void click(int menuId) {
        // The assertion fails when the toolbar menu did not handle the action.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the TV picker shows these rows and its load is over (a tap during a load is dropped). */
    private static void loaded(AdbFilePickerFragment picker, List<String> rows) throws Exception {
        AppTestSupport.waitFor(() -> names(picker.listView).equals(rows));
        ended(picker, "loadThread");
    }

    /** Presses Start on the transfer screen and waits until each file holds its bytes and the status is "done". */
    private void transfer(File first, byte[] firstBytes, File second, byte[] secondBytes) throws Exception {
        // After Paste the container must hold the transfer screen, or this cast fails.
        TransferFragment transfer = (TransferFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View start = activity.findViewById(R.id.buttonFileTransferStart);
        assertTrue(start.getHeight() >= start.getMinimumHeight() && start.getGlobalVisibleRect(new Rect(), null)
                && start.getBottom() <= ((View) start.getParent()).getHeight()); // the file list scrolls, Start stays whole
        start.performClick();
        AppTestSupport.waitFor(() -> same(first, firstBytes) && same(second, secondBytes)
                && "done".equals(transfer.statusView.getText().toString()));
        // A finished transfer leaves the progress bar full.
        assertEquals(100, transfer.progressBar.getProgress());
        ended(transfer, "transferThread");
    }

    /** Waits until the fragment's worker thread in this field has ended. */
    private static void ended(Fragment owner, String field) throws Exception {
        // The worker thread is held in a private field, read here by reflection.
        java.lang.reflect.Field thread = owner.getClass().getDeclaredField(field);
        thread.setAccessible(true);
        // The field must already hold a thread; the wait ends when it is no longer alive.
        AppTestSupport.waitFor(() -> !((Thread) thread.get(owner)).isAlive());
    }

    private static boolean same(File file, byte[] bytes) throws Exception {
        return file.isFile() && Arrays.equals(bytes, Files.readAllBytes(file.toPath()));
    }

    private static byte[] bytes(int size, long seed) {
        byte[] b = new byte[size];
        // A fixed seed gives the same bytes on each run; different seeds keep the files distinct.
        new Random(seed).nextBytes(b);
        return b;
    }

    private static void check(ListView list, String... rows) {
        for (String row : rows) {
            // Rows are found by their displayed name.
            list.setItemChecked(names(list).indexOf(row), true);
        }
    }

    private static void tap(ListView list, int pos) {
        // Builds a fresh row view for the position and passes the position as the item id too.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    private static List<String> names(ListView list) {
        return texts(list, R.id.textViewFilePickerItemName);
    }

    private static List<String> texts(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows come from the adapter rather than the ListView's children, so items off screen
            // or not yet laid out are included.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }
}
