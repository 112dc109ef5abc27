package com.tellavex.redfingeros.zygote_service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyService10 extends Service {


    String TAG = "SHENG_myservice";

    /**
     * bonce keeps the native start to once per service instance; a recreated service calls it
     * again.
     */
    private boolean bonce = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"MyService10 onStartCommand");
        // 接收的Intent
        // A sticky service restarted by the system gets a null intent.
        String mName = intent == null ? null : intent.getStringExtra("name");
        // When the "name" extra is missing, mName is null and this logs "namenull".
        Log.e(TAG,"name"+mName);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"MyService10 onCreate");
        if(bonce){
            startzygote_d("zygote_d");
            bonce = false;
        }
    }

    /**
     * Bound to the libraries loaded in the static block below, which runs once at class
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
