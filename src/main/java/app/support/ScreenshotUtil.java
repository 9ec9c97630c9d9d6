/*
 * Captures a view into a bitmap and saves it as a PNG, or inserts a given bitmap into the shared
 * image collection. saveScreenshot writes either to a legacy folder on the external storage root,
 * which it then announces to the media scanner, or to the picture folder supplied by MediaUtils.
 * Both paths go through createFile and writePng. saveBitmapToGallery instead writes through the
 * content resolver and reports success as a boolean.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import sdk.game.base.app.AppUtil;

public class ScreenshotUtil {

    /**
     * Creates missing parent folders and an empty file. An existing file is reused, and writePng
     * then truncates it.
     */
    private static File createFile(Context context, String path, String fileName) throws IOException {
        File dirPathFile = new File(path);
        if (!dirPathFile.exists()) {
            dirPathFile.mkdirs();
        }
        File file = new File(path, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Falls back to internal app storage when external storage is not mounted.
     */
    private static String
    getStorageDir(Context context) {
        String path = null;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i("capture", "recAudioPath1 = " + path);
        } else {
            path = context.getFilesDir().getPath();
            Log.i("capture", "recAudioPath2 = " + path);
        }
        return path;
    }

    /**
     * Saves a picture of the view (as it is drawn on screen) as a PNG in the gallery folder.
     */
    public static void saveScreenshot(Activity activity, View view) throws IOException {
        // The bitmap matches the view's current laid-out size. A view with zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Files are named by whole seconds, so 12345678 ms gives 12345.png. Two shots in the same
        // second share one file, and the later one overwrites it.
        String fileName = System.currentTimeMillis() / 1000 + ".png";
        // The legacy location is used only on API 29 or lower, with a target below 29 and the
        // storage permission granted. In every other case the picture dir from MediaUtils is
        // used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !StorageUtils.isStorageUnavailable(activity)) {
            String storageDir = getStorageDir(activity);
            String AppName = AppUtil.getAppDirName(activity);
            String path = storageDir + "/" + AppName + "/";
            File file = createFile(activity, path, fileName);
            writePng(bitmap, file);
            // The file is both passed to MediaUtils.scanFile and announced with a scan broadcast.
            MediaUtils.scanFile(activity, file);

            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            activity.sendBroadcast(intent);
        } else {
            String pictureDir = MediaUtils.getPictureDir(activity);
            writePng(bitmap, createFile(activity, pictureDir, fileName));
        }
        // Frees the pixel memory once the PNG is written; the bitmap must not be used afterwards.
        bitmap.recycle();
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        // The stream is closed in finally, so a failing compress does not leave the file open.
        try {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * description becomes the display name. From API 29 (Q) on, RELATIVE_PATH places the image
     * under DCIM/<app folder>. Any exception, such as a failed insert or write, prints its trace
     * and yields false.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + AppUtil.getAppDirName(context));
        }
        boolean res = false;
        try {
            Uri uri;
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            res = true;
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        }
        return res;
    }
}
