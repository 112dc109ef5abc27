/*
 * Extracts a .tar.gz archive into a directory by reading the file through buffered, gzip and tar
 * streams in turn. Each entry's path is checked with isInsideDir before anything is written. An
 * entry that resolves outside the output directory aborts the whole extraction with an
 * IOException, and entries already extracted stay on disk. writeFileToSDCard is a separate helper
 * that copies one file into an rf_dbg folder on external storage.
 */
package com.tellavex.redfingeros.util;

import android.os.Environment;

import com.tellavex.redfingeros.utils.log.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class FileOperations {

    public static void doUnTarGz(File tarGzFile, String outputDir)
            throws IOException {

// Open the file
        final byte[] buffer = new byte[1024];
        final FileInputStream fis = new FileInputStream(tarGzFile);
        final BufferedInputStream bis = new BufferedInputStream(fis);
        final GzipCompressorInputStream gzis = new GzipCompressorInputStream(
                bis);
//用Common-compress读取tar内容
        final TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(
                gzis);
//进行遍历
        try {
            // The canonical form resolves .. and symbolic links, so it can be compared with each
            // entry's canonical path.
            final String basePath = new File(outputDir + "/").getCanonicalPath();
            TarArchiveEntry entry;
            while ((entry = tarArchiveInputStream
                    .getNextTarEntry()) != null) {
                final File f = new File(outputDir + "/" + entry.getName());
                // For example, with outputDir /data/out an entry named ../x resolves to /data/x
                // and is rejected.
                if (!isInsideDir(basePath, f)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // mkdirs also returns false when the directory already exists, so a false
                    // result is only logged.
                    if (!f.mkdirs()) {
                        LogUtils.e("FileOperations", "doUnTarGz:f.mkdirs false="+entry.getName());
                    }
                } else {
                    // 确保父目录存在
                    final File parent = f.getParentFile();
                    if (!parent.exists()) {
                        if (!parent.mkdirs()) {
                            LogUtils.e("FileOperations", "doUnTarGz:parent.mkdirs false="+parent.getName());
                        }
                    }
                    final FileOutputStream fos = new FileOutputStream(f);
                    final BufferedOutputStream bos = new BufferedOutputStream(fos);
                    try {
                        int len;
                        // read on the tar stream returns -1 at the end of the current entry, not
                        // of the archive, so this loop copies exactly one file.
                        while ((len = tarArchiveInputStream.read(buffer)) != -1){
                            bos.write(buffer, 0, len);
                        }
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
            }
        } finally {
            // Closing in finally runs both after success and after a rejected or failing entry.
            tarArchiveInputStream.close();
        }
    }

    private static boolean isInsideDir(String basePath, File file) throws IOException {
        final String target = file.getCanonicalPath();
        // Appending the separator stops a sibling with the same prefix from matching: base
        // /data/out accepts /data/out/a but not /data/outer/a.
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The equality case lets an entry that names the output directory itself pass.
        return target.equals(basePath) || target.startsWith(prefix);
    }

    private void writeFileToSDCard(String path, String name) throws IOException {
        /*
        复制文件到SD卡的rf_dbg目录中，需要存储权限
         */
        File savePath = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"rf_dbg");
        savePath.mkdir();
        File appFile = new File(savePath.getAbsoluteFile(), name);
        FileOutputStream fos = new FileOutputStream(appFile);
        LogUtils.e("writeFileToSDCard", appFile.getAbsolutePath());
        appFile.createNewFile();
        InputStream is = new FileInputStream(new File(path, name));
        byte[] buffer = new byte[1024];
        int count = 0;
        // Copies in 1024-byte chunks until read returns zero or -1.
        while ((count = is.read(buffer)) > 0) {
            fos.write(buffer, 0, count);
        }
        fos.flush();
        is.close();
        fos.close();
        LogUtils.e("writeFileToSDCard", "成功");
    }



}
