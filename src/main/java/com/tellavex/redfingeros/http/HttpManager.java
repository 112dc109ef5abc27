/*
 * Holds a singleton that talks HTTP to the server whose base address comes from app resources.
 * request is the single call path for text: reportAppList builds a JSON body from the device id
 * and the app list and posts it on its own thread, and MyUpdateUtils uses request and download for
 * the update check. getBaseUrl needs MyApplication to have been created.
 */
package com.tellavex.redfingeros.http;

import android.content.Context;

import com.tellavex.redfingeros.MyApplication;
import com.tellavex.redfingeros.R;
import com.tellavex.redfingeros.util.APPListUtil;
import com.tellavex.redfingeros.util.DeviceUtil;
import com.tellavex.redfingeros.util.GsonUtil;
import com.tellavex.redfingeros.utils.FileUtils;
import com.tellavex.redfingeros.utils.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 与更新和上报服务器的通讯. The server's base address is the setting R.string.server_url.
 */
public class HttpManager {
    private static final HttpManager instance = new HttpManager();

    public static HttpManager getInstance() {
        return instance;
    }

    public String getBaseUrl() {
        return MyApplication.getInstance().getString(R.string.server_url);
    }

    /**
     * 上报app列表, in the background, with the device id. A failed report is only logged.
     */
    public void reportAppList(final Context context) {
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> report = new HashMap<>();
                report.put("uuid", DeviceUtil.getUUID());
                // Gson turns the map into a JSON object with uuid and apps fields.
                report.put("apps", APPListUtil.getAppList(context));
                try {
                    LogUtils.d("HttpManager", "reportAppList: " + request(getBaseUrl() + "report", GsonUtil.GsonString(report)));
                } catch (IOException e) {
                    LogUtils.e("HttpManager", "reportAppList failed: " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * GETs the url, or POSTs the JSON body where there is one, and returns the answer's text.
     */
    public String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 5 s and each read up to 10 s before a SocketTimeoutException,
        // which is an IOException, is thrown.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // A null body keeps the default GET; setting doOutput makes HttpURLConnection send a POST.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getInputStream throws an IOException for error status codes, so callers get an exception
        // rather than the error page's text.
        try (InputStream in = connection.getInputStream()) {
            FileUtils.copyStream(in, out);
        }
        // Decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }

    /**
     * Saves what the url serves as the file.
     */
    public void download(String url, File file) throws IOException {
        // Both streams close whether the copy ends normally or throws; opening the
        // FileOutputStream creates or truncates the file.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            FileUtils.copyStream(in, out);
        }
    }
}
