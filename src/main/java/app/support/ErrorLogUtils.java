/*
 * Locates, reads and deletes one crash-log file named crash_log.ini. LogPaths chooses the folder
 * and the file from three things: the API level, the app's target SDK and whether storage is
 * available. Each public method builds a fresh LogPaths, so that choice is made again on every
 * call. Both methods check that external storage reports MEDIA_MOUNTED before they resolve any
 * paths, and they do nothing or return null otherwise.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ErrorLogUtils {

    /**
     * Holds the resolved folder and file. Both stay null until resolvePaths runs. resolvePaths
     * returns this, so construction and resolution chain in one expression.
     */
    private static class LogPaths {
        private Context context;
        private File dir;
        private File file;

        LogPaths(Context context) {
            this.context = context;
        }

        File getDir() {
            return dir;
        }

        File getFile() {
            return file;
        }

        /**
         * The package-named folder on the external storage root is used only on API 29 or lower,
         * with a target below 29 and the storage permission granted. Otherwise the app-specific Documents dir
         * is used (KITKAT+), or the internal files dir. Callers check that storage is mounted
         * first, because getExternalFilesDir can return null otherwise.
         */
        public LogPaths resolvePaths() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !StorageUtils.isStorageUnavailable(context)) {
                String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
                dir = new File(basePath);
                file = new File(basePath + "/crash_log.ini");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                } else {
                    dir = context.getFilesDir();
                }

                file = new File(dir.getPath() + "/crash_log.ini");
            }

            return this;
        }
    }

    /**
     * Deletes the log file if it is present. A missing folder or file is a silent no-op, and the
     * result of delete is ignored.
     */
    public static void clearCrashLog(Context c) {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        LogPaths logPaths = new LogPaths(c).resolvePaths();

        File dirPathFile = logPaths.getDir();
        File fileName = logPaths.getFile();

        if (!dirPathFile.exists()) {
            return;
        }
        if (fileName.exists()) {
            fileName.delete();
        }
    }

    /**
     * Returns the whole log as one string. It returns null when storage is not mounted, when the
     * folder or file is absent, or when reading throws.
     */
    public static String readCrashLog(Context c) {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        LogPaths logPaths = new LogPaths(c).resolvePaths();

        File dirPathFile = logPaths.getDir();
        File fileName = logPaths.getFile();

        // A missing folder is created so that a later writer finds it. It counts as having no log
        // yet, so null is returned.
        if (!dirPathFile.exists()) {
            //create the folder
            dirPathFile.mkdirs();
            return null;
        } else {
            if (!fileName.exists()) {
                return null;
            }
            // Any exception while opening or reading yields null instead of a partial log.
            try {
                BufferedReader br = new BufferedReader(new FileReader(fileName));
                String readline = "";
                StringBuilder sb = new StringBuilder();
                // readLine strips line terminators and none are added back, so a file with the
                // lines "a" and "b" comes back as "ab".
                while ((readline = br.readLine()) != null) {
                    sb.append(readline);
                }
                String error_log = sb.toString();
                br.close();
                return error_log;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
