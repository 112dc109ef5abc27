package com.tellavex.redfingeros.PackageList;

/**
 * 发给虚拟机的应用项
 */
public class appItemBean {
    /** The icon, a PNG as URL-encoded Base64 */
    public String icon;
    public String appName;
    /** The APK's path */
    public String itemContent;
    public String packagename;
    /** Whether the virtual system already holds the app */
    public String strHave;

    public appItemBean(String icon, String appName, String itemContent, String packagename, String strHave) {
        this.icon = icon;
        this.appName = appName;
        this.itemContent = itemContent;
        this.packagename = packagename;
        this.strHave = strHave;
    }
}
