package com.tellavex.redfingeros.zygote_service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyService1 extends Service {


    String TAG = "SHENG_myservice";

    /**
     * bonce limits the native start to once per service instance; a newly created instance calls
     * it again.
     */
    private boolean bonce = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"MyService1 onStartCommand");
        // 接收的Intent
        // A sticky service restarted by the system gets a null intent.
        String mName = intent == null ? null : intent.getStringExtra("name");
        // getStringExtra returns null when "name" is absent, so this then logs "namenull".
        Log.e(TAG,"name"+mName);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"MyService1 onCreate");
        if(bonce){
            startzygote_d("zygote_d");
            bonce = false;
        }
    }

    /**
     * Resolved from the libraries loaded in the static block below, which runs at class
     * initialization, before onCreate.
     */
    public native int startzygote_d(String name);
    static{
        // Android 中我们直接指定本地C代码的动态库的名字。不用写动态库的名字全称 系统会自动把
        //libnative-lib.so 的 lib和 .so 去掉 搜索 native-lib
        System.loadLibrary("native-lib");
        System.loadLibrary("native-activity");
    }
}
