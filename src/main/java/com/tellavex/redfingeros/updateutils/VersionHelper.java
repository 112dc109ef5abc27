package com.tellavex.redfingeros.updateutils;

import com.tellavex.redfingeros.utils.PreferencesUtil;

public class VersionHelper {

    /**
     * 保存Rom版本: the code under "romVersion", which the update check sends, and its name.
     */
    public static void saveRomVersion(int versionCode, String versionName) {
        PreferencesUtil.getInstance().saveParam("romVersion", versionCode);
        PreferencesUtil.getInstance().saveParam("romVersionName", versionName);
    }
}
