package app.support;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

public class MediaUtils {

    /**
     * Asks the media scanner to add the file to the gallery.
     */
    public static void scanFile(Context context, File file) {
        // Null mime types let the scanner infer the type from the file. With a null callback,
        // nothing is told when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * The app's own Pictures folder on external storage (no permission needed), or the internal
     * files folder when external storage is not available.
     */
    public static String getPictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is not mounted.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
