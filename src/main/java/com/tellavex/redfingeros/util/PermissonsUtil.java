/*
 * Requests at run time every permission in the app's manifest whose base protection level is
 * dangerous and that is not yet granted, all in one request with request code 1. Unknown
 * permission names are logged and skipped.
 */
package com.tellavex.redfingeros.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;

import com.tellavex.redfingeros.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissonsUtil {

    /**
     * 动态申请权限: asks for the manifest's dangerous permissions that are not granted yet.
     */
    public static void verifyForegroundPermissions(Activity activity) {
        PackageManager manager = activity.getPackageManager();
        List<String> missing = new ArrayList<>();
        try {
            for (String permission : manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                try {
                    // The mask strips flag bits, so a dangerous level combined with extra flags
                    // still compares as dangerous.
                    if ((manager.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                            && ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.e("PermissonsUtil", "unknown permission " + permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("PermissonsUtil", e.getMessage());
        }
        // With all granted nothing is requested; otherwise the answer arrives in the activity's
        // onRequestPermissionsResult with code 1.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }
}
