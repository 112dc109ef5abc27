/*
 * Gathers helpers for setting up and running the virtual system: copying assets, joining split
 * parts, into files; starting shell commands; detecting 64-bit support through a hidden system
 * property; listing user apps with whether the virtual system has a copy; and restarting or ending
 * the app. existApp relies on the activity list that MyApplication keeps.
 */
package com.tellavex.redfingeros.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Process;
import android.text.TextUtils;

import com.tellavex.redfingeros.MyApplication;
import com.tellavex.redfingeros.utils.FileUtils;
import com.tellavex.redfingeros.utils.Utils;
import com.tellavex.redfingeros.utils.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GeneralUtil {

    /**
     * Copies the asset into dest, making its folders. An asset stored split, as name.0, name.1, ...,
     * is joined in that order.
     */
    public static void copySplitRootfs(String dest, String name, AssetManager assets, Context context) {
        // The parent folder must exist before FileOutputStream opens dest.
        FileUtils.createOrExistsDir(new File(dest).getParentFile());
        try (OutputStream out = new FileOutputStream(dest)) {
            // Listing "" gives only top-level assets, so name and its parts must sit at the top
            // level.
            List<String> list = Arrays.asList(assets.list(""));
            if (list.contains(name)) {
                // A whole asset is written first, and any parts found are appended after it into
                // the same stream.
                copyAsset(assets, name, out);
            }
            // Parts are looked up from .0 upward and the loop stops at the first missing index,
            // e.g. with name.0, name.1 and name.3 only the first two are joined; with no asset at
            // all dest is left empty.
            for (int i = 0; list.contains(name + "." + i); i++) {
                copyAsset(assets, name + "." + i, out);
            }
        } catch (IOException e) {
            LogUtils.e("GeneralUtil", "copy " + name + " failed: " + e.getMessage());
        }
    }

    private static void copyAsset(AssetManager assets, String name, OutputStream out) throws IOException {
        try (InputStream in = assets.open(name)) {
            FileUtils.copyStream(in, out);
        }
    }

    public static void copyAsset(String dest, String name, Context context) {
        // Goes through copySplitRootfs, so split parts of the asset are joined too.
        copySplitRootfs(dest, name, context.getAssets(), context);
    }

    /**
     * Starts the command through the shell in dir and does not wait for it to end.
     */
    public static void RunLocalUserCommand(String dir, String command, StringBuffer buffer) {
        // The command is recorded in the buffer before it runs, even when exec then fails.
        buffer.append(command);
        try {
            // exec returns once the process starts; its output and exit code are not read here, so
            // errors from the command itself go unseen.
            Runtime.getRuntime().exec(new String[]{"sh", "-c", command}, null, new File(dir));
        } catch (IOException e) {
            LogUtils.e("GeneralUtil", command + " failed: " + e.getMessage());
        }
    }

    public static String getArchType() {
        String abiList64 = null;
        try {
            // SystemProperties is not public API, so it is reached by reflection, and any failure
            // leaves abiList64 null.
            abiList64 = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, Constant.CPU_ARCHITECTURE_KEY_64);
        } catch (Exception e) {
            LogUtils.e("GeneralUtil", "getArchType: " + e);
        }
        // An empty or missing 64-bit ABI list means 32-bit.
        return TextUtils.isEmpty(abiList64) ? Constant.CPU_ARCHITECTURE_TYPE_32 : Constant.CPU_ARCHITECTURE_TYPE_64;
    }

    /**
     * One map for each installed app that is not a system app, with whether the virtual system
     * already holds its copy.
     */
    public static List<HashMap<String, Object>> getItems(Context context, ApplicationInfo appInfo) {
        PackageManager manager = context.getPackageManager();
        List<HashMap<String, Object>> items = new ArrayList<>();
        for (PackageInfo info : manager.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            // Only apps without FLAG_SYSTEM are listed.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("appimage", app.loadIcon(manager));
                map.put("appName", app.loadLabel(manager).toString());
                map.put("publicSourceDir", app.publicSourceDir);
                map.put("packageName", info.packageName);
                // Stored as the text true or false.
                map.put("strHave", String.valueOf(Utils.getAppCopy(info.packageName, appInfo).exists()));
                items.add(map);
            }
        }
        return items;
    }

    /**
     * 重启app: starts its launch activity anew and ends the old process.
     */
    public static void restartAPP(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK drops the old task's activities so the launch activity starts afresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    /**
     * 退出app: ends its activities and its process.
     */
    public static void existApp() {
        // Iterates over a copy because finishing an activity leads onActivityDestroyed to remove
        // it from the list.
        for (Activity activity : new ArrayList<>(MyApplication.getInstance().activities)) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
