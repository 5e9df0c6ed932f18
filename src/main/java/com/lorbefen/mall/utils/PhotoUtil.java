package com.lorbefen.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Camera and album pickers for the ID photos. The camera is started with request code 1 and
 * writes to getSaveFile; the album picker uses request code 2.
 */
public class PhotoUtil {
    private static final String SAVE_DIR = "/sdcard/brilelia/upload/";
    // Remembered from the last picker call, for the fallback folder in getSavePath.
    private static Context appContext;

    public static void takePhotoByCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getSaveFile(activity)));
        activity.startActivityForResult(intent, 1);
    }

    public static void choosePhoto(Activity activity) {
        appContext = activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2);
    }

    /**
     * The file the camera writes to.
     */
    public static File getSaveFile(Context context) {
        appContext = context.getApplicationContext();
        return new File(getSavePath(SAVE_DIR), "camera.jpg");
    }

    /**
     * Creates dir and returns it, ending in "/". A path under /sdcard is taken in the shared
     * storage folder that Environment names. When it cannot be written (no shared storage), the
     * app's own external files folder, or else its cache folder, is used instead.
     */
    public static String getSavePath(String dir) {
        File folder = dir.startsWith("/sdcard/")
                ? new File(Environment.getExternalStorageDirectory(), dir.substring("/sdcard/".length()))
                : new File(dir);
        if ((folder.isDirectory() || folder.mkdirs()) && folder.canWrite()) {
            return folder.getPath() + "/";
        }
        if (appContext != null) {
            File base = appContext.getExternalFilesDir(null);
            if (base == null) {
                base = appContext.getCacheDir();
            }
            folder = new File(base, "upload");
            folder.mkdirs();
            return folder.getPath() + "/";
        }
        return dir;
    }
}
