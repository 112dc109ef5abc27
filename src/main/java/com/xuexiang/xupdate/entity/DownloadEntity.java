package com.xuexiang.xupdate.entity;

/**
 * One downloaded file of an update.
 */
public class DownloadEntity {
    public String downloadUrl;
    public String filePath;

    public DownloadEntity(String downloadUrl, String filePath) {
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
    }
}
