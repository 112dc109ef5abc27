package com.tellavex.redfingeros;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellavex.redfingeros.util.Constant;
import com.tellavex.redfingeros.util.DeviceUtil;
import com.tellavex.redfingeros.utils.PreferencesUtil;
import com.tellavex.redfingeros.view.ErrorMessageDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: runs the app as Android would, under Robolectric, doing the host's part: it starts the
 * activities and services the app starts and serves the main looper at real speed. Not part of the
 * test run:
 *   mvn -q test -Dtest=AppRunner -Drun.seconds=30 [-Drun.starts=2] [-Dphone.brand=huawei]
 *       [-Dphone.memoryGb=1] [-Dphone.network=off] [-Dphone.lcd=1] [-Dphone.apps=a.apk,b.apk]
 * run.starts starts the app again, as a new process, once the last start has ended or run.seconds
 * passed; a phone has 4 GB unless phone.memoryGb says otherwise; phone.apps installs apps named after
 * their APK files.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        phone(app, System.getProperty("phone.brand"), Double.parseDouble(System.getProperty("phone.memoryGb", "4")),
                !"off".equals(System.getProperty("phone.network")));
        for (String apk : System.getProperty("phone.apps", "").split(",")) {
            if (!apk.isEmpty()) {
                install(app, new File(apk).getName().replace(".apk", ""), apk);
            }
        }
        if (System.getProperty("phone.lcd") != null) {
            PreferencesUtil.getInstance().saveParam("IS_LCD", Integer.getInteger("phone.lcd"));
        }
        int starts = Integer.getInteger("run.starts", 1);
        for (int start = 1; start <= starts; start++) {
            System.out.println("RUNNER start " + start);
            newProcess();
            Robolectric.buildActivity(LauncherActivity.class).setup();
            if (serve(app, 1000L * Integer.getInteger("run.seconds", 30))) {
                starts++;
            }
        }
        System.out.println("RUNNER data folder " + app.getApplicationInfo().dataDir);
        try (Stream<Path> files = Files.walk(new File(app.getApplicationInfo().dataDir).toPath())) {
            files.forEach(path -> System.out.println("  " + path));
        }
    }

    /** Sets the phone up as the options give it: its brand, its memory and its network. */
    static void phone(Application app, String brand, double memoryGb, boolean network) {
        if (brand != null) {
            ShadowBuild.setBrand(brand);
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = (long) (memoryGb * (1L << 30));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        if (!network) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    /** Installs an app on the phone, whose APK is at that path. */
    static void install(Application app, String packageName, String apkPath) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.publicSourceDir = apkPath;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Gives the app's static state as a new process has it, since Robolectric keeps one JVM: a new
     * process has its own EventBus, socket thread, dialog builder and cached device id.
     */
    static void newProcess() throws Exception {
        ShadowProcess.clearKilledProcesses();
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(LauncherActivity.class, "mThreadVirtual", null);
        setStatic(ErrorMessageDialog.Builder.class, "mBuilder", null);
        setStatic(DeviceUtil.class, "deviceUUID", PreferencesUtil.getInstance().getObject(Constant.UUID));
        LauncherActivity.virtualStarted = 0;
        LauncherActivity.mAudioTrack = null;
        LauncherActivity.rootFile = new File(MyApplication.getInstance().getApplicationInfo().dataDir, "osimg");
        MyApplication.getInstance().systemIsLive = false;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Serves the main looper at real speed for that long, starting what the app starts and printing
     * each dialog that shows. Ends early when the app's process ends: true where it started itself anew.
     */
    static boolean serve(Application app, long millis) throws Exception {
        boolean restarted = false;
        Dialog shown = null;
        long last = System.nanoTime();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !ShadowProcess.wasKilled(Process.myPid())) {
            Thread.sleep(20);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                System.out.println("RUNNER activity started: " + intent + " " + intent.getExtras());
                restarted |= intent.getComponent() != null && intent.getComponent().getClassName().equals(LauncherActivity.class.getName());
                if (intent.getComponent() != null && !restarted) {
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                }
            }
            intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                System.out.println("RUNNER service started: " + intent + " " + intent.getExtras());
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != shown && dialog != null && dialog.isShowing()) {
                shown = dialog;
                System.out.println("RUNNER dialog shown: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        return restarted && ShadowProcess.wasKilled(Process.myPid());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
