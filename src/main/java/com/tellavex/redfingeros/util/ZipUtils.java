/*
 * Unpacks a zip file entry by entry into a folder, making folders as needed and streaming each
 * file's bytes from the ZipInputStream.
 */
package com.tellavex.redfingeros.util;

import com.tellavex.redfingeros.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压: extracts every entry of the zip, folders included, under outPath.
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are joined to outPath as given, so a/b.txt lands in outPath/a/b.txt.
                File file = new File(outPathString, entry.getName());
                if (entry.isDirectory()) {
                    FileUtils.createOrExistsDir(file);
                    continue;
                }
                // Parent folders are made even when the zip lists no folder entries.
                FileUtils.createOrExistsDir(file.getParentFile());
                try (OutputStream out = new FileOutputStream(file)) {
                    // copyStream reads until the current entry ends, where the ZipInputStream
                    // returns -1; the zip stream stays open for the next getNextEntry.
                    FileUtils.copyStream(in, out);
                }
            }
        }
    }
}
