/*
 * Callback contract for installing: it receives the whole CustomResult with a list of downloads,
 * returns a boolean, and reports success separately.
 */
package com.xuexiang.xupdate.listener;

import android.content.Context;
import android.support.annotation.NonNull;

import com.xuexiang.xupdate.entity.CustomResult;
import com.xuexiang.xupdate.entity.DownloadEntity;

import java.util.List;

public interface OnInstallListener2 {
    boolean onInstallApk(@NonNull Context context, @NonNull CustomResult updateEntity, List<DownloadEntity> updateDownload);

    void onInstallApkSuccess();
}
