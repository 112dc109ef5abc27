package com.tellavex.redfingeros.utils;

import java.io.File;

public class DeleteFileUtil {

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Deletes one file.
     */
    public static boolean mdeleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
