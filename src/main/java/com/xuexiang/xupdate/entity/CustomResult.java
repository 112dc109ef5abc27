/*
 * Plain serializable holder for an update query result: a numeric code and message, plus a payload
 * grouping app, rom and launcher entries, each pairing an exist flag with its own UpdateInfo
 * record.
 */
package com.xuexiang.xupdate.entity;

import java.io.Serializable;

public class CustomResult implements Serializable {

    public int code;
    public String msg;
    public AppUpdateBean data;

    /**
     * These nested classes are not static, so each instance holds a reference to an enclosing
     * CustomResult and can only be created through one.
     */
    public class AppUpdateBean implements Serializable {

        public AppEntity app;
        public RomEntity rom;
        public LauncherEntity launcher;
    }

    public class LauncherEntity implements Serializable {

        public boolean exist;
        public UpdateInfo update;

    }

    public class RomEntity implements Serializable {

        public boolean exist;
        public UpdateInfo update;

    }

    public class AppEntity implements Serializable {

        public boolean exist;
        public UpdateInfo update;

    }

    public class UpdateInfo implements Serializable {

        public String packageId;
        public String downloadUrl;
        public String updateContent;
        //版本号
        public int versionCode;
        //版本名称
        public String versionName;
        public long versionSize;
        public String md5;
        public int isForceUpdate;
        public int isSilent;
        public int isPartUpdate;
        public int isPromptUpdate;
        public String createTime;
    }
}
