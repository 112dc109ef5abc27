/*
 * Runs LauncherActivity against a local HTTP server on port 8765 that offers ROM and app files
 * copied from target/rootfs.zip. The tests check that a newer ROM is unpacked and started, that a
 * later start reuses it, that a ROM downloaded earlier is set up, that a newer APK goes to the
 * installer, and that a failed check either retries or ends the app. Each file's version is taken
 * from its name, such as rom-2.zip.
 */
package com.tellavex.redfingeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.tellavex.redfingeros.utils.PreferencesUtil;
import com.tellavex.stubs.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Rule
    public TemporaryFolder offered = new TemporaryFolder();
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = Phone.newPhone();
    }

    @After
    public void tearDown() {
        // Stopping the server frees port 8765 for the next test.
        if (server != null) server.stop(0);
    }

    private void offer(String name) throws Exception {
        Files.copy(Paths.get("target/rootfs.zip"), new File(offered.getRoot(), name).toPath());
        // The server is started only once per test, and later offers just add files to the same
        // folder.
        if (server == null) server = UpdateServer.start(offered.getRoot(), 8765);
    }

    @Test
    public void firstStartSetsUpTheNewerRomAndTheNextStartOnlyStartsIt() throws Exception {
        offer("rom-2.zip");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Bundle extras = Phone.started(FullActivity.class).getExtras();
        // With no IS_LCD saved, the screen size passed to FullActivity is 320x470.
        assertEquals("320x470", extras.getString("sw") + "x" + extras.getString("sh"));
        File osimg = LauncherActivity.rootFile;
        assertTrue(new File(osimg, "r/ot01/init").exists());
        for (String script : new String[]{"deroot01.sh", "patch.sh", "run_init01_js.sh", "run_init01_js2.sh"}) {
            assertTrue(script, new File(osimg, script).exists());
        }
        // The last line of the script must be "./init 320 470", then one word, then 0, then six
        // colon-separated pairs of hex digits.
        assertTrue(Phone.read(new File(osimg, "run_init01.sh")).matches("(?s).*\n\\./init 320 470 \\w+ 0 ([0-9a-f]{2}:){5}[0-9a-f]{2}\n"));
        assertTrue(new File(osimg, "patch_done").exists() && new File(osimg.getParent(), "Update106").exists());
        // The saved version is 2, the one from the offered name rom-2.zip.
        assertEquals(2, PreferencesUtil.getInstance().getParam("romVersion", 0));
        File started = new File(osimg, "r/ot01/init.args");
        // init.args appearing shows that init was actually run, which happens after FullActivity
        // starts.
        Phone.waitFor(started::exists);

        // Started again at 720p with nothing newer on offer: no unpacking, init gets the forced size.
        new File(osimg, "os.tar.gz").delete();
        started.delete();
        // IS_LCD 1 makes the next start use 720x1280 instead of the default size.
        PreferencesUtil.getInstance().saveParam("IS_LCD", 1);
        // Static state has to be reset here, because otherwise the second start would see the
        // first start's values.
        AppRunner.newProcess();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        extras = Phone.started(FullActivity.class).getExtras();
        assertEquals("720x1280", extras.getString("sw") + "x" + extras.getString("sh"));
        // On this start init receives 720, 1280, 320 and 0 as its first four arguments.
        Phone.waitFor(() -> started.exists() && Phone.read(started).startsWith("720 1280 320 0 "));
        assertFalse(new File(osimg, "os.tar.gz").exists());
    }

    @Test
    public void aDownloadedRomIsSetUpAfterARestart() throws Exception {
        Phone.withDownloadedRom(app);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Phone.started(FullActivity.class);
        assertTrue(new File(LauncherActivity.rootFile, "r/ot01/init").exists());
        // After setup the stored path is cleared to "", so the next start does not set the same
        // ROM up again.
        assertEquals("", PreferencesUtil.getInstance().getParam("haveROMZIP", "x"));
    }

    @Test
    public void aNewerAppIsHandedToTheInstaller() throws Exception {
        offer("app-2.apk");
        // Both versions are offered, and only the higher one, app-2, is expected to go to the
        // installer.
        offer("app-1.apk");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent[] installer = new Intent[1];
        // The one-element array lets the lambda pass out the intent it found.
        Phone.waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(installer[0].getData().getPath().endsWith("/app-2.apk"));
    }

    @Test
    public void aFailedCheckWithoutRomAsksAgainAndTheAnswerIsSetUp() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // With no ROM and nothing offered, the check fails and the dialog asks the user to connect
        // and retry.
        Phone.waitFor(() -> "请联网安装ROM包,或者重新打开APP".equals(Phone.dialogMessage()));
        // The ROM is offered only after the failure, so setup succeeds only if the button click
        // makes the app check again.
        offer("rom-1.zip");
        Phone.clickDialogButton();
        Phone.started(FullActivity.class);
        assertEquals(1, PreferencesUtil.getInstance().getParam("romVersion", 0));
    }

    @Test
    public void withoutNetworkOrRomTheDialogEndsTheApp() throws Exception {
        // 4 GB of memory but no active network, and no ROM on the phone.
        AppRunner.phone(app, null, 4, false);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("请联网安装ROM包,或者重新打开APP", Phone.dialogMessage());
        Phone.clickDialogButton();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
