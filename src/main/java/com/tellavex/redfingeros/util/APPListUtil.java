/*
 * Builds two views of the installed apps. getAppList walks PackageManager's installed packages,
 * keeps those without the system flag, and wraps each in an AppInfo with its label. getAppItems
 * takes the maps from GeneralUtil.getItems and turns each into an appItemBean whose icon is a
 * URL-encoded Base64 PNG string.
 */
package com.tellavex.redfingeros.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tellavex.redfingeros.PackageList.AppInfo;
import com.tellavex.redfingeros.PackageList.appItemBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取应用的子列表
 */
public class APPListUtil {
    public static List<AppInfo> getAppList(Context context) {
        PackageManager sPackages = context.getPackageManager();
        //获取系统中所有的应用信息，参数0代表获取基本信息
        List<PackageInfo> pInfols = sPackages.getInstalledPackages(0);
        List<AppInfo> sApp = new ArrayList<AppInfo>();
        //遍历手机中的所有应用
        for (PackageInfo appItem: pInfols) {
            // Only apps whose FLAG_SYSTEM bit is clear in the application flags pass this test.
            if ((appItem.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfo app = new AppInfo(appItem, sPackages);
                try {

                    ApplicationInfo info = sPackages
                            .getApplicationInfo(appItem.packageName, PackageManager.GET_META_DATA);

                    // If the label lookup throws, the exception is swallowed and the app is still
                    // added with whatever name the AppInfo constructor set.
                    app.name = sPackages.getApplicationLabel(info).toString();
                } catch (Exception e){
                }
                sApp.add(app);
            }
        }
        return sApp;
    }

    //获取已安装应用的信息列表，图标编码为Base64
    public static List<appItemBean> getAppItems(Context context) {
        List<appItemBean> items1 = new ArrayList<>();
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            List<HashMap<String, Object>> items = GeneralUtil.getItems(context, appInfo);//存储的对象是hashMap
            for (HashMap<String, Object> Maps : items) {
                Drawable drawable = (Drawable) Maps.get("appimage");//图标
                // The icon goes from Drawable to PNG bytes, then to a Base64 string.
                String stringbase64 = EncodeUtils.base64Encode2String(ConvertUtils.drawable2Bytes(drawable, Bitmap.CompressFormat.PNG));
                // URL-encoding turns Base64 characters such as +, / and = into percent escapes.
                String iconFile = URLEncoder.encode(stringbase64, "utf-8");
                // Each map must hold appName, publicSourceDir, packageName and strHave, because a
                // missing key throws on toString and ends the loop.
                items1.add(new appItemBean(iconFile, Maps.get("appName").toString(), Maps.get("publicSourceDir").toString(), Maps.get("packageName").toString(), Maps.get("strHave").toString()));
            }
        } catch (Exception ex) {
            // A failure stops the loop, so the returned list keeps only the items built before it.
            ex.printStackTrace();
        }
        return items1;
    }
}
