package com.tellavex.redfingeros.zygote_service;

import android.content.Context;
import android.content.Intent;

import com.tellavex.redfingeros.MyApplication;

public class ManagerServiceUtil {

    /**
     * Starts the zygote services, each in the process the manifest gives it.
     */
    public static void ManagerService() {
        Context context = MyApplication.getInstance();
        context.startService(new Intent(context, MyService1.class).putExtra("name", "MyService1"));
        context.startService(new Intent(context, MyService10.class).putExtra("name", "MyService10"));
    }
}
