/*
 * Copies the content behind a Uri into a file on disk through one static method, streaming it in 8
 * KB chunks and reporting any failure as a null result instead of an exception.
 */
package com.lorbefen.mall.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies the content at src to dirPath/fileName, replacing an older file. Returns null when the
     * copy fails.
     */
    public static File saveFile(Uri src, String dirPath, String fileName, Context context) {
        // A null src gives null before any folder is created.
        if (src == null) {
            return null;
        }
        File file = new File(dirPath, fileName);
        // Creates dirPath and any missing parents so the output stream can open the file; mkdirs
        // returning false because they already exist is harmless here.
        file.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(src);
            // FileOutputStream truncates an existing file, so older content is replaced, not
            // appended to.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, and a chunk can be shorter than 8192, so only its
            // first len bytes are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The finally block runs before the caller gets the file, so both streams are already
            // closed.
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
