/*
 * Checks for app and ROM updates on a background thread: it sends the installed app version code
 * and the stored ROM version to the server, parses the answer into CustomResult and compares each
 * offered version. A newer app is downloaded and handed to ApkInstallListener; a newer ROM zip is
 * downloaded, its path saved under haveROMZIP, and EventBus messages report HAVE_UPDATE then
 * UPDATE_DOWNLOAD_SUCCESS. NO_UPDATE is posted when neither is newer, and FAILURE_UPDATE on any
 * exception.
 */
package com.tellavex.redfingeros.updateutils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.tellavex.redfingeros.http.HttpManager;
import com.tellavex.redfingeros.util.Constant;
import com.tellavex.redfingeros.util.EventBusMessage;
import com.tellavex.redfingeros.util.GsonUtil;
import com.tellavex.redfingeros.utils.PreferencesUtil;
import com.tellavex.redfingeros.utils.log.LogUtils;
import com.xuexiang.xupdate.entity.CustomResult;
import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.listener.OnInstallListener2;

import java.io.File;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * 检查更新: asks the server for the newest app and ROM and posts what it answered.
 */
public class MyUpdateUtils {

    public static void checkUpdate(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                // Stays 0 if the package cannot be found, so any offered app version above 0
                // counts as newer.
                int appVersion = 0;
                try {
                    appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.e("MyUpdateUtils", e.getMessage());
                }
                // VersionHelper.saveRomVersion writes this key; until then the default 0 is sent.
                int romVersion = (int) PreferencesUtil.getInstance().getParam("romVersion", 0);
                HttpManager http = HttpManager.getInstance();
                try {
                    CustomResult result = GsonUtil.GsonToBean(http.request(http.getBaseUrl()
                            + "update?appVersion=" + appVersion + "&romVersion=" + romVersion, null), CustomResult.class);
                    // A missing app or rom section gives null, which isNewer treats as no update;
                    // a missing data section throws and ends in FAILURE_UPDATE.
                    CustomResult.UpdateInfo app = result.data.app == null ? null : result.data.app.update;
                    CustomResult.UpdateInfo rom = result.data.rom == null ? null : result.data.rom.update;
                    boolean newApp = isNewer(app, appVersion);
                    boolean newRom = isNewer(rom, romVersion);
                    if (!newApp && !newRom) {
                        EventBus.getDefault().post(new EventBusMessage(Constant.NO_UPDATE));
                    }
                    if (newApp) {
                        // Downloads are named by version code in the app's private files folder,
                        // e.g. app-12.apk for versionCode 12.
                        File apk = new File(activity.getFilesDir(), "app-" + app.versionCode + ".apk");
                        http.download(app.downloadUrl, apk);
                        OnInstallListener2 listener = new ApkInstallListener();
                        // The listener is called directly, outside the update library, with a
                        // one-item download list holding the saved path.
                        if (listener.onInstallApk(activity, result, Collections.singletonList(new DownloadEntity(app.downloadUrl, apk.getPath())))) {
                            listener.onInstallApkSuccess();
                        }
                    }
                    if (newRom) {
                        File zip = new File(activity.getFilesDir(), "rom-" + rom.versionCode + ".zip");
                        http.download(rom.downloadUrl, zip);
                        // Posted once the ROM is here, so that a failed download saves no new version
                        EventBus.getDefault().post(new EventBusMessage(result, Constant.HAVE_UPDATE));
                        PreferencesUtil.getInstance().saveParam("haveROMZIP", zip.getPath());
                        EventBus.getDefault().post(new EventBusMessage(zip.getPath(), Constant.UPDATE_DOWNLOAD_SUCCESS));
                    }
                } catch (Exception e) {
                    LogUtils.e("MyUpdateUtils", "checkUpdate failed: " + e);
                    // Any failure here, a bad answer, a parse error or a failed download, posts
                    // FAILURE_UPDATE; an app update that was already handed to the installer stays
                    // handed over.
                    EventBus.getDefault().post(new EventBusMessage(Constant.FAILURE_UPDATE));
                }
            }
        }.start();
    }

    /**
     * Whether the server offers a version above the one this phone has.
     */
    static boolean isNewer(CustomResult.UpdateInfo update, int version) {
        // Example: offered 5 against installed 4 is newer, while 4 against 4 is not.
        return update != null && update.versionCode > version;
    }
}
