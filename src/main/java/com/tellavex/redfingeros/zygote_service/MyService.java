/*
 * Starts the native zygote_d through a JNI method when the service is created. The static block
 * loads both native libraries as soon as the class is initialised, before any native call can run.
 */
package com.tellavex.redfingeros.zygote_service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started with the virtual system on Huawei phones, before zygote_mgr.
 */
public class MyService extends Service {

    String TAG = "SHENG_myservice";

    /**
     * Keeps startzygote_d from running a second time if onCreate is called again on this same
     * instance.
     */
    private boolean bonce = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "MyService onCreate");
        if (bonce) {
            startzygote_d("zygote_d");
            bonce = false;
        }
    }

    public native int startzygote_d(String name);

    static {
        // System.loadLibrary throws UnsatisfiedLinkError when a library is missing, which makes
        // class initialisation, and so the service's creation, fail.
        System.loadLibrary("native-lib");
        System.loadLibrary("native-activity");
    }
}
