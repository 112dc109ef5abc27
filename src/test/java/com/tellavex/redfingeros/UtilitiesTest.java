/*
 * Runs the app's helper classes under Robolectric, each test on its own: dialogs, the countdown
 * button, tar.gz extraction, preferences, joining the split ROM asset, screen sizes, folder
 * deletion and logging. Before each test, setUp takes the application from Phone.newPhone. The
 * JUnit temporary folder gives each test fresh files and folders.
 */
package com.tellavex.redfingeros;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.tellavex.redfingeros.util.DeviceUtil;
import com.tellavex.redfingeros.util.DialogUitl;
import com.tellavex.redfingeros.util.FileOperations;
import com.tellavex.redfingeros.util.GeneralUtil;
import com.tellavex.redfingeros.util.TimeCountUtil;
import com.tellavex.redfingeros.utils.DeleteFileUtil;
import com.tellavex.redfingeros.utils.PreferencesUtil;
import com.tellavex.redfingeros.utils.Utils;
import com.tellavex.redfingeros.utils.log.LogUtils;
import com.tellavex.redfingeros.view.ErrorMessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The button in the countdown test is built on this application, so the app must be set
        // before any test runs.
        app = Phone.newPhone();
    }

    @Test
    public void theProgressDialogShowsAndIsDismissed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUitl.showProgressDialog(activity, "loading");
        // The dialog may be shown on another thread, so the test waits for it rather than checking
        // straight after the call.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's private mHandler leads to the looper the dialog runs on, and so to that
        // looper's thread. The test then checks that the thread ends after dismissal.
        Thread thread = ((Handler) ReflectionHelpers.getField(dialog, "mHandler")).getLooper().getThread();
        DialogUitl.dismissProgressDialog();
        Phone.waitFor(() -> !dialog.isShowing());
        thread.join(5000);
        // The thread gets up to five seconds to end; dismissProgressDialog must stop its looper,
        // or the thread outlives the dialog.
        assertFalse("the dialog's thread still runs", thread.isAlive());
        // Dismissed right after the show, whether or not its thread has run yet, no dialog stays.
        DialogUitl.showProgressDialog(activity, "again");
        DialogUitl.dismissProgressDialog();
        // This gives the dialog's thread time to run any late show before the check.
        Thread.sleep(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDialogWithoutBuilderShowsAndTakesItsTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorMessageDialog dialog = new ErrorMessageDialog(activity);
        dialog.show();
        // The message is set after show, so setMessage must work on a dialog that is already
        // showing and built without a builder.
        dialog.setMessage("text");
        assertEquals("text", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
    }

    @Test
    public void theButtonCountsDownThenIsClickableAgain() {
        TextView button = new TextView(app);
        new TimeCountUtil(3000, 1000, button).start();
        // With 3000 ms in all and a 1000 ms tick, one second of main-looper time leaves about 2000
        // ms, shown as the two-digit 02 in the countdown text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("02后重试", button.getText().toString());
        assertFalse(button.isClickable());
        // By now 3500 ms have passed, past the 3000 ms total, so the finish has run: the text is
        // reset and the button can be clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    /**
     * Builds a one-entry gzip tar holding the two bytes "ok" under the given entry name.
     */
    private File tarGz(String entry) throws IOException {
        File file = folder.newFile();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(file)))) {
            TarArchiveEntry tarEntry = new TarArchiveEntry(entry);
            // The tar header records the entry size before the data, so it must match the 2 bytes
            // written below.
            tarEntry.setSize(2);
            out.putArchiveEntry(tarEntry);
            out.write("ok".getBytes());
            out.closeArchiveEntry();
        }
        return file;
    }

    @Test
    public void aTarGzIsExtractedInsideItsFolderOnly() throws Exception {
        File out = folder.newFolder();
        FileOperations.doUnTarGz(tarGz("a/b.txt"), out.getPath());
        assertEquals("ok", Phone.read(new File(out, "a/b.txt")));
        try {
            // An entry whose path climbs out with ../ must be refused with an IOException, and
            // nothing may be written next to the target folder.
            FileOperations.doUnTarGz(tarGz("../evil.txt"), out.getPath());
            fail("an entry outside the folder was extracted");
        } catch (IOException expected) {
            assertFalse(new File(out.getParentFile(), "evil.txt").exists());
        }
    }

    @Test
    public void theDeviceIdStaysTheSame() {
        String id = DeviceUtil.getUUID();
        assertFalse(id.isEmpty());
        assertEquals(id, DeviceUtil.getUUID());
        // The id must also be stored under the preference key uuid, which is why repeated calls
        // return the same value.
        assertEquals(id, PreferencesUtil.getInstance().getObject("uuid"));
    }

    @Test
    public void settingsKeepTheirTypes() {
        PreferencesUtil preferences = PreferencesUtil.getInstance();
        // Each row holds a key, a value and a default of the same type, so every supported type
        // (String, int, boolean, float, long) makes a round trip.
        Object[][] values = {{"s", "text", ""}, {"i", 7, 0}, {"b", true, false}, {"f", 1.5f, 0f}, {"l", 9L, 0L}};
        for (Object[] value : values) {
            preferences.saveParam((String) value[0], value[1]);
            assertEquals(value[1], preferences.getParam((String) value[0], value[2]));
        }
        // A key that was never saved returns the default that was passed.
        assertEquals(3, preferences.getParam("missing", 3));
    }

    @Test
    public void theSplitRomAssetIsJoinedWhole() throws Exception {
        File joined = new File(folder.getRoot(), "osimg/os.tar.gz");
        // The osimg folder does not exist under the temporary root, so the call must create it.
        // The joined parts must match target/rootfs.zip byte for byte.
        GeneralUtil.copySplitRootfs(joined.getPath(), "rootfs.zip", app.getAssets(), app);
        assertArrayEquals(Files.readAllBytes(Paths.get("target/rootfs.zip")), Files.readAllBytes(joined.toPath()));
    }

    @Test
    public void theScreenGivesFourValuesAndTheSystemItsScale() {
        // Under Robolectric's default activity, both pairs come back as the 320x470 size passed
        // in.
        int[] wh = Utils.getNotchScreenWH(Robolectric.buildActivity(Activity.class).setup().get(), new int[]{320, 470});
        assertArrayEquals(new int[]{320, 470, 320, 470}, wh);
        wh[2] = 720;
        wh[3] = 1280;
        float[] scale = new float[2];
        int[] system = new int[2];
        // getWH takes the system size from wh[2] and wh[3] and each scale as first size over
        // system size, for example 320/720 ≈ 0.444 and 470/1280 ≈ 0.367.
        Utils.getWH(wh, scale, system);
        assertArrayEquals(new int[]{720, 1280}, system);
        assertArrayEquals(new float[]{320 / 720f, 470 / 1280f}, scale, 0.0001f);
        // A valid MAC is six lowercase hex pairs joined by colons.
        assertTrue(Utils.getRandomMac().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
    }

    @Test
    public void aFolderIsDeletedWithAllItHolds() throws Exception {
        File root = folder.newFolder();
        // Nesting a file two folders deep makes delete go down through every level before the root
        // can be removed.
        assertTrue(new File(root, "a/b").mkdirs() && new File(root, "a/b/c").createNewFile());
        assertTrue(DeleteFileUtil.delete(root.getPath()));
        assertFalse(root.exists());
    }

    @Test
    public void logsPrintThroughTheLogPrinter() {
        LogUtils.d("tag", "shown");
        // A call with only a message logs under the default tag SHENG.
        LogUtils.e("default tag");
        assertEquals("shown", ShadowLog.getLogsForTag("tag").get(0).msg);
        assertEquals("default tag", ShadowLog.getLogsForTag("SHENG").get(0).msg);
    }
}
