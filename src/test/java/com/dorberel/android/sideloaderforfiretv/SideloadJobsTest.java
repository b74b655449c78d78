/*
 * Runs a FireTv server on a loopback address, builds small real APKs with aapt and checks the
 * app's send jobs end to end. A tap in a picker opens the send screen, and start pushes the APK to
 * the server's storage and installs it. assertInstalled then waits for the installed package, full
 * progress and a done status, and compares the pushed file byte for byte. Other cases cover a
 * deleted file, a missing device choice, a send screen detached while still reporting, installing
 * and setting a daydream, and the ADB key exchange. setUp chooses the server as the device before
 * any screen opens.
 */
package com.dorberel.android.sideloaderforfiretv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import firetv.FireTv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Sending apps, APK files and daydreams to the stand-in Fire TV, and the ADB key handshake. */
@RunWith(RobolectricTestRunner.class)
public class SideloadJobsTest {

    private static final String TV = "127.0.0.2";
    /**
     * Compared with each received packet's command in authTokens.
     */
    private static final int AUTH = 0x48545541;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FireTv tv;
    /**
     * Robolectric's package manager, where tests register apps and dream services before launch.
     */
    private final ShadowPackageManager packages =
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    @Before
    public void setUp() throws Exception {
        tv = new FireTv(TV, tmp.newFolder("tv"), null, null, null);
        tv.start();
        // The send screen searches too: to an address with no TV, so only the tests choose the device.
        AppTestSupport.searchOnThisMachine("127.0.0.1");
        // Stored before launch so every send screen targets the server.
        Prefs.putString(RuntimeEnvironment.getApplication(), "pref_key_device_ip", TV);
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void sideloadAppInstallsTheInstalledAppsApkOnTheTv() throws Exception {
        // The app entry points at the built APK, and the copy on the TV must match its bytes.
        File apk = tinyApk("com.example.tiny", tmp.newFile("base.apk"));
        packages.installPackage(packageInfo("com.example.tiny", apk));
        MainActivity activity = launch();
        AppPickerFragment picker = (AppPickerFragment) open(activity, R.id.nav_sideload_app);
        // The app list fills after launch, so the test waits for the package to appear before
        // tapping.
        AppTestSupport.waitFor(() -> indexOf(picker.apps, "com.example.tiny") >= 0);

        tap(picker.listView, indexOf(picker.apps, "com.example.tiny"));
        // App and APK sends both push to the same TV path.
        assertInstalled(start(activity), "com.example.tiny", "data/local/tmp/app-install.apk", apk);
    }

    @Test
    public void sideloadApkInstallsAFileOfThePhonesStorage() throws Exception {
        // tiny.apk is placed in external storage, where the APK picker lists files.
        File apk = tinyApk("com.example.tiny", storageFile("tiny.apk"));
        MainActivity activity = launch();
        LocalFilePickerFragment picker = (LocalFilePickerFragment) open(activity, R.id.nav_sideload_apk);
        AppTestSupport.waitFor(() -> fileIndex(picker, "tiny.apk") >= 0);

        tap(picker.listView, fileIndex(picker, "tiny.apk"));
        assertInstalled(start(activity), "com.example.tiny", "data/local/tmp/app-install.apk", apk);
    }

    @Test
    public void sideloadApkReportsAnUnreadableFileAndAMissingDevice() throws Exception {
        File apk = tinyApk("com.example.tiny", storageFile("gone.apk"));
        MainActivity activity = launch();
        LocalFilePickerFragment picker = (LocalFilePickerFragment) open(activity, R.id.nav_sideload_apk);
        AppTestSupport.waitFor(() -> fileIndex(picker, "gone.apk") >= 0);
        // The file is tapped while present and then deleted, so the error comes from reading it at
        // start.
        tap(picker.listView, fileIndex(picker, "gone.apk"));
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertTrue(apk.delete());

        // Starting with the file gone shows the read error as a toast.
        AppSendFragment send = start(activity);
        assertEquals("error reading file", ShadowToast.getTextOfLatestToast());

        // The file is restored and the device preference removed. commit writes synchronously, so
        // the next start finds no device.
        Files.write(apk.toPath(), bytes);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("pref_key_device_ip").commit();
        send.getView().findViewById(R.id.buttonAppSendStart).performClick();
        AppTestSupport.waitFor(() -> "select a fire tv via the apps menu".contentEquals(send.statusView.getText()));
        // Nothing reached the TV's install path.
        assertFalse(new File(tv.storage(), "data/local/tmp/app-install.apk").exists());

        // The user leaves for another screen while an install worker still reports.
        open(activity, R.id.nav_sideload_app);
        // Opening another screen detaches the send fragment, so getActivity is null.
        assertNull(send.getActivity());
        // The test passes only if this status call on a detached fragment doesn't throw.
        send.showStatus("connected");
    }

    @Test
    public void sideloadDaydreamInstallsADreamOrSetsTheTvsOwn() throws Exception {
        File apk = tinyApk("com.example.dream", tmp.newFile("dream.apk"));
        packages.installPackage(packageInfo("com.example.dream", apk));
        ComponentName dream = new ComponentName("com.example.dream", "com.example.dream.TinyDream");
        // addServiceIfNotPresent returns the service's info. Its sourceDir is pointed at the built
        // APK so the dream has a file to send.
        packages.addServiceIfNotPresent(dream).applicationInfo.sourceDir = apk.getPath();
        packages.addIntentFilterForService(dream, new IntentFilter("android.service.dreams.DreamService"));
        MainActivity activity = launch();
        DreamPickerFragment picker = (DreamPickerFragment) open(activity, R.id.nav_sideload_daydream);
        // Two entries: the TV's default and the registered dream.
        AppTestSupport.waitFor(() -> picker.dreams.size() == 2);
        // The default entry comes first and carries the resolvePackageName daydream.default.
        assertEquals("daydream.default", ((ResolveInfo) picker.dreams.get(0)).resolvePackageName);

        tap(picker.dreamListView, 1);
        // A dream is pushed to its own TV path. The TV's secure screensaver setting is then set to
        // the dream's flattened component name.
        assertInstalled(start(activity), "com.example.dream", "data/local/tmp/daydream-install.apk", apk);
        AppTestSupport.waitFor(() -> dream.flattenToString().equals(tv.setting("secure", "screensaver_components")));

        DreamPickerFragment again = (DreamPickerFragment) open(activity, R.id.nav_sideload_daydream);
        AppTestSupport.waitFor(() -> again.dreams.size() == 2);
        // Row 0, the default, sets the screensaver setting to the TV's built-in component.
        tap(again.dreamListView, 0);
        start(activity);
        AppTestSupport.waitFor(() -> "com.amazon.bueller.photos/.daydream.ScreenSaverService"
                .equals(tv.setting("secure", "screensaver_components")));
    }

    @Test
    public void adbAuthSendsTheKeyOnceThenSignsWithTheStoredKey() throws Exception {
        launch();
        // On the first connection the TV doesn't know the key. It answers the signature with a
        // second token, then receives the public key and stores it as its one known key.
        assertEquals(2, authTokens());
        assertEquals(1, tv.knownKeyCount());
        // On the second connection a single token is answered with a signature the TV accepts, and
        // no key is added.
        assertEquals(1, authTokens());
        assertEquals(1, tv.knownKeyCount());

        // The saved public key, compared after a restart to show that the pair is reused.
        String stored = Prefs.getString(RuntimeEnvironment.getApplication(), "pref_key_rsa_public", "");
        launch(); // a restart: KeyManager.init loads the stored pair
        assertEquals(stored, KeyManager.currentSource().publicKeyString);
        assertEquals(1, authTokens());
        assertEquals(1, tv.knownKeyCount());
    }

    /** Runs one shell command on the TV and counts the AUTH tokens it was sent. */
    private static int authTokens() throws Exception {
        // Connects to port 5555 on the server. The service string ends with a NUL byte, as ADB
        // expects.
        AdbShellCommand shell = new AdbShellCommand(TV, 5555, "shell:echo hi\0", null);
        shell.waitForCompletion(0, 50, 0);
        // Waits until the command has stopped before reading its packets.
        AppTestSupport.waitFor(() -> !shell.isRunning());
        int tokens = 0;
        for (Packet p : shell.receivedPackets) {
            // Counts AUTH packets whose first argument is 1.
            if (p.getCommand() == AUTH && p.getArg0() == 1) {
                tokens++;
            }
        }
        // The command must succeed, whatever the count.
        assertTrue(shell.isSuccess());
        return tokens;
    }

    private void assertInstalled(AppSendFragment send, String name, String tvPath, File apk) throws Exception {
        ProgressBar progress = send.progressBar;
        TextView status = send.statusView;
        // All three conditions must hold at once: the package is installed, progress has reached
        // 100 and the status reads done.
        AppTestSupport.waitFor(() -> tv.installedPackages().contains(name)
                && progress.getProgress() == 100 && "done".contentEquals(status.getText()));
        // The file pushed to tvPath in the server's storage must match the local APK byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(tv.storage(), tvPath).toPath()));
    }

    private static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyManager keys = KeyManager.currentSource();
        // The private key may not exist yet when setup returns. Waiting for it keeps later ADB
        // connections in the tests from starting without a key.
        AppTestSupport.waitFor(() -> keys.privateKey != null);
        return activity;
    }

    private static Fragment open(MainActivity activity, int item) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer is opened first, and frames are run so it is ready to take the click.
        drawer.openDrawer(Gravity.START);
        AppTestSupport.runFrames(drawer);
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0));
        AppTestSupport.runFrames(drawer);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tap(ListView list, int position) {
        // Uses the adapter's item id, then idles the main looper so work posted by the click, such
        // as a screen change, runs before the caller continues.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppSendFragment start(MainActivity activity) {
        // The cast relies on the previous tap having put the send screen in the container.
        AppSendFragment send = (AppSendFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        send.getView().findViewById(R.id.buttonAppSendStart).performClick();
        return send;
    }

    private static int indexOf(List<?> apps, String name) {
        for (int i = 0; i < apps.size(); i++) {
            if (name.equals(((PackageInfo) apps.get(i)).packageName)) {
                return i;
            }
        }
        // Returns -1 when the name is absent, which the waits treat as not listed yet.
        return -1;
    }

    private static int fileIndex(LocalFilePickerFragment picker, String name) {
        for (int i = 0; i < picker.entries.size(); i++) {
            if (name.equals(((FileEntry) picker.entries.get(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    private static File storageFile(String name) {
        File dir = Environment.getExternalStorageDirectory();
        // Creates the external storage directory if it doesn't exist yet.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        return new File(dir, name);
    }

    private static PackageInfo packageInfo(String name, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = apk.getPath();
        // A label so the app list has a name to show for the package.
        info.applicationInfo.nonLocalizedLabel = "Tiny " + name;
        return info;
    }

    /** Builds a real, resource-only APK of the package with Debian's aapt. */
    private File tinyApk(String name, File apk) throws Exception {
        File dir = tmp.newFolder();
        // A manifest with just the package name and an application label, which is enough for aapt
        // to package.
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"" + name + "\">"
                + "<application android:label=\"Tiny\"/></manifest>").getBytes(StandardCharsets.UTF_8));
        // Links against the framework resources at a fixed system path, with error output merged
        // into standard output.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        byte[] out = new byte[8192];
        // A single read takes up to 8192 bytes of output. n is -1 if there was none, hence
        // Math.max.
        int n = aapt.getInputStream().read(out);
        // Expects exit code 0 and shows aapt's output as the failure message.
        assertEquals(new String(out, 0, Math.max(n, 0), StandardCharsets.UTF_8), 0, aapt.waitFor());
        return apk;
    }
}
