/*
 * Provides file copying built on one stream copy loop with an 8 KB buffer, plus folder creation
 * and existence checks used across the app. copyFile makes the destination's folder first and
 * reports a failure as false after logging it.
 */
package com.tellavex.redfingeros.utils;

import com.tellavex.redfingeros.utils.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean copyFile(File srcFile, File destFile) {
        createOrExistsDir(destFile.getParentFile());
        try (InputStream in = new FileInputStream(srcFile); OutputStream out = new FileOutputStream(destFile)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            LogUtils.e("FileUtils", "copyFile failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean createOrExistsDir(String dirPath) {
        return createOrExistsDir(new File(dirPath));
    }

    public static boolean createOrExistsDir(File file) {
        // True when the folder exists or was made; false for null, for a failed mkdirs, or when a
        // plain file has that name.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at the end of the stream; the streams are not closed here, which the
        // callers do.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
