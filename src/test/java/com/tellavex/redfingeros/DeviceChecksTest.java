/*
 * Checks what LauncherActivity does about the device it runs on. It refuses low memory and a cloud
 * phone model, starts the zygote services on a Huawei-brand phone, writes to the sound output, and
 * logs page events. Each test starts from a new phone and process and uses Phone to wait for the
 * looper at real speed.
 */
package com.tellavex.redfingeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.tellavex.redfingeros.zygote_service.MyService;
import com.tellavex.redfingeros.zygote_service.MyService1;
import com.tellavex.redfingeros.zygote_service.MyService10;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // newPhone resets the app's static state as if it were a new process and gives the phone 4
        // GB and a network. A test that calls AppRunner.phone again overrides these.
        app = Phone.newPhone();
    }

    @Test
    public void aPhoneWithTooLittleMemoryIsRefusedAndEnded() throws Exception {
        // 1.4 GB gives totalMem = (long)(1.4 * 2^30) = 1503238553 bytes. Together with the 1.5 GB
        // test, this places the refusal limit between those two sizes.
        AppRunner.phone(app, null, 1.4, true);
        Phone.withDownloadedRom(app);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("手机内存太小，无法使用虚拟大师", Phone.dialogMessage());
        Phone.clickDialogButton();
        // Clicking the dialog button must both finish the activity and kill the process.
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theCloudPhoneIsRefused() throws Exception {
        // The refusal here depends on the model name alone, with the default 4 GB of memory.
        ShadowBuild.setModel("Redfinger Cloud");
        Phone.withDownloadedRom(app);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals("虚拟大师不支持在红手指上运行", Phone.dialogMessage());
    }

    @Test
    public void aPhoneWithEnoughMemoryIsNotRefused() throws Exception {
        AppRunner.phone(app, null, 1.5, true);
        Phone.withDownloadedRom(app);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Reaching FullActivity shows that start-up went past the memory check, and the null
        // message afterwards shows no error dialog was shown.
        Phone.started(FullActivity.class);
        assertNull(Phone.dialogMessage());
    }

    @Test
    public void aHuaweiPhoneStartsTheZygoteServices() throws Exception {
        ShadowBuild.setBrand("HONOR");
        Phone.withDownloadedRom(app);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        List<Intent> services = new ArrayList<>();
        // Services are drained one per looper turn until three have been collected. Their order in
        // the list is the order the app started them.
        Phone.waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) services.add(intent);
            return services.size() == 3;
        });
        assertEquals(MyService1.class.getName(), services.get(0).getComponent().getClassName());
        assertEquals("MyService1", services.get(0).getStringExtra("name"));
        assertEquals(MyService10.class.getName(), services.get(1).getComponent().getClassName());
        assertEquals("MyService10", services.get(1).getStringExtra("name"));
        // MyService comes after both zygote services, as the third one started.
        assertEquals(MyService.class.getName(), services.get(2).getComponent().getClassName());
        // Restarted by the system after their process was killed, sticky services get no intent.
        Robolectric.buildService(MyService1.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        // These calls pass only if onStartCommand accepts a null intent without throwing.
        Robolectric.buildService(MyService10.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
    }

    @Test
    public void theSoundOutputIsOpenedAndWritten() throws Exception {
        List<byte[]> written = new ArrayList<>();
        // The listener receives each buffer written to any AudioTrack, so the first entry is the
        // app's first write.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Phone.waitFor(() -> !written.isEmpty());
        // The first write is expected to fill exactly one buffer of LauncherActivity.mbuffersize
        // bytes.
        assertEquals(LauncherActivity.mbuffersize, written.get(0).length);
    }

    @Test
    public void pagesAreReportedOnResumeAndPause() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        controller.pause();
        List<String> pages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            // Only the first two words of each INFO line under the MobclickAgent tag are kept, so
            // the check depends on event and page name and on their order.
            if (item.type == Log.INFO) pages.add(item.msg.split(" ")[0] + " " + item.msg.split(" ")[1]);
        }
        assertEquals(List.of("onResume LauncherActivity", "onPause LauncherActivity"), pages);
    }
}
