/*
 * Produces a device identifier, cached in a static field and in preferences under Constant.UUID.
 * getUUID returns the cached value if there is one. Otherwise it uses ANDROID_ID, or falls back to
 * the phone device ID, the build serial, or a random UUID.
 */
package com.tellavex.redfingeros.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tellavex.redfingeros.MyApplication;
import com.tellavex.redfingeros.utils.PreferencesUtil;

import java.util.UUID;

/**
 * description: 设备工具类
 */


public class DeviceUtil {

    /**
     * This is read from preferences when the class first loads, so PreferencesUtil must be usable
     * before DeviceUtil is first touched.
     */
    private static String deviceUUID = (String) PreferencesUtil.getInstance().getObject(Constant.UUID);

    /**
     * 唯一标识
     * @return 设备标识
     */
    public static String getUUID() {

        if (!TextUtils.isEmpty(deviceUUID)) {
            return deviceUUID;
        }
        String myAndroidId = Settings.System.getString(MyApplication.getInstance().getContentResolver(), Settings.System.ANDROID_ID);
        String myDeviceid = null;

        try {
            if (!TextUtils.isEmpty(myAndroidId)) {
                // For this one ANDROID_ID value the code asks the telephony service instead, and
                // only when READ_PHONE_STATE is granted. Without that permission deviceUUID stays
                // empty and a random UUID is made below.
                if ("9774d56d682e549c".equals(myAndroidId)) {
                    TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        myDeviceid = tm.getDeviceId();
                        if (!TextUtils.isEmpty(myDeviceid)) {
                            deviceUUID = myDeviceid;
                        } else {
                            deviceUUID = Build.SERIAL;
                        }
                    }
                }else {
                    // Any other non-empty ANDROID_ID is returned directly, without caching or
                    // saving it.
                    return myAndroidId;
                }
            }
        } catch (Exception e) {
            // An exception here yields a random UUID, which is saved so later calls reuse it.
            deviceUUID = UUID.randomUUID().toString();  //没有相应权限的时候的处理
            PreferencesUtil.getInstance().saveParam(Constant.UUID, deviceUUID);
            return deviceUUID;
        }
        // An empty ANDROID_ID also ends up here with a new random UUID.
        if (TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = UUID.randomUUID().toString();
        }
        PreferencesUtil.getInstance().saveParam(Constant.UUID, deviceUUID);
        return deviceUUID;
    }
}
