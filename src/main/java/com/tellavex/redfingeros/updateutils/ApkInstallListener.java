/*
 * Implements the update library's install listener by opening the first downloaded .apk with an
 * ACTION_VIEW intent through the app's FileProvider, so the system installer handles it.
 * MyUpdateUtils calls it directly after its own download.
 */
package com.tellavex.redfingeros.updateutils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.tellavex.redfingeros.utils.log.LogUtils;
import com.xuexiang.xupdate.entity.CustomResult;
import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.listener.OnInstallListener2;

import java.io.File;
import java.util.List;

/**
 * Hands a downloaded APK to the system's package installer.
 */
public class ApkInstallListener implements OnInstallListener2 {

    @Override
    public boolean onInstallApk(Context context, CustomResult updateEntity, List<DownloadEntity> updateDownload) {
        for (DownloadEntity download : updateDownload) {
            if (download.filePath.endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file is shared as a content URI under the authority package name plus
                // .fileprovider, which has to match the provider declared for the app; only the
                // first .apk in the list is used.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                        new File(download.filePath)), "application/vnd.android.package-archive");
                // NEW_TASK lets a non-activity context start the installer, and the read grant
                // lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                return true;
            }
        }
        // False when no downloaded path ends in .apk, so the caller skips the success callback.
        return false;
    }

    @Override
    public void onInstallApkSuccess() {
        LogUtils.d("ApkInstallListener", "the installer has the new version");
    }
}
