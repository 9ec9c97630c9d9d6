/*
 * Installs a singleton as the process-wide uncaught-exception handler. On a crash it records the
 * time in preferences, gathers the app version and Build fields into a shared static map, and
 * builds a text report with the stack trace of each chained cause. It sends the report through
 * EventTracker on a separate thread and waits only a bounded time for the result. A status other
 * than 200, a timeout or any failure writes the report to crash_log.ini instead. register must run
 * before any crash, because it supplies the Context that every later step uses; the process is
 * then killed.
 */
package sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import app.support.LogUtils;
import app.domain.EventTracker;
import app.support.PrefsUtils;
import app.support.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, so getInstance only returns the field. deviceInfo is static and shared, so
     * entries from earlier collections persist and are overwritten key by key.
     */
    private static CrashHandler instance = new CrashHandler();
    private static Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Formats the report time year first down to seconds, with hyphens between the fields.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * The handler that was installed before register. It is used only when handleException returns
     * false, which happens only for a null error.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public static String buildErrorReport(Map<String, String> deviceInfo, Throwable error) {
        StringBuffer sb = new StringBuffer();
        String time = dateFormat.format(new Date());
        // The header is the formatted time, followed by every device entry as key=value on its own
        // line.
        sb.append("ErrorTime(4.6.5)-(").append(time).append("):");
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        if (error != null) {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // Prints the trace of the error, then of each cause in turn, until getCause returns
            // null.
            Throwable cause = error;
            do {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            } while (cause != null);
            printWriter.close();
            sb.append(writer.toString());
        }
        return sb.toString();
    }

    /**
     * 写入文件
     */
    private void writeFile(String report, File fileDir, File reportFile) {
        // Creates missing directories first. createNewFile leaves an existing file in place, and
        // the non-appending stream then overwrites it, so only the latest report remains.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        try {
            reportFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(reportFile);
            fileOutputStream.write(report.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 外部文件
     */
    private void writeToExternalStorage(String report, String reportFileName) {
        // Gives the path <external storage root>/<package name>/crash_log.ini when saveCrashLog
        // picks this branch.
        String crashPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
        File fileDir = new File(crashPath);
        File reportFile = new File(crashPath + "/" + reportFileName);
        writeFile(report, fileDir, reportFile);
    }

    /**
     * 处理异常
     */
    private boolean handleException(Throwable error) {
        // Counts the time spent polling the report thread, in 500 ms steps.
        int waitedMillis = 0;
        if (error == null) {
            return false;
        }
        long logTime = System.currentTimeMillis();
        // Stores the crash time in milliseconds, as a string, under ERRORLOGTIME before the report
        // is built.
        PrefsUtils.putPref(context, "ERRORLOGTIME", logTime + "");
        collectDeviceInfo(context);
        final String report = buildErrorReport(deviceInfo, error);
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>() {

            @Override
            public Integer call() {
                return EventTracker.getTracker().reportError("CrashHandler", report);
            }
        });
        // The upload runs on its own thread so this thread can bound its wait; the FutureTask
        // holds the result for reading afterwards.
        new Thread(task).start();
        try {
            // Ends when the task is done, or after the seventh sleep, when waitedMillis reaches
            // 3500 and exceeds 3000. The get below can wait up to three more seconds, so the total
            // wait can reach about 6.5 seconds.
            while (!task.isDone()) {
                Thread.sleep(500);
                waitedMillis = waitedMillis + 500;
                if (waitedMillis > 3000) {
                    break;
                }
            }
            // A timeout or any other exception from get goes to the catch block, which also saves
            // the report locally.
            int reportRet = task.get(3, TimeUnit.SECONDS);
            // Any status other than 200 counts as a failed upload. The report is built again here,
            // so its timestamp can differ from the one that was sent.
            if (reportRet != 200) {
                saveCrashLog(buildErrorReport(deviceInfo, error));
            }
            LogUtils.info("CrashHandler", reportRet + "");
            return true;
        } catch (Exception exception) {
            LogUtils.error("CrashHandler", "error : ", exception);
            saveCrashLog(buildErrorReport(deviceInfo, error));
        }
        // Every non-null error therefore gives true, so uncaughtException kills the process
        // instead of delegating.
        return true;
    }


    /**
     * Puts versionName and versionCode from PackageManager into the static map, then every
     * declared field of Build, read reflectively. Fields that throw, including null values, are
     * skipped by the empty catch. Returns the shared map itself.
     */
    public static Map<String, String> collectDeviceInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is recorded as the text null.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
            }
        }
        return deviceInfo;
    }

    private void writeToFilesDir(String report, String reportFileName) {
        File fileDir;
        // From KitKat on, the report goes to the app-specific external Documents directory; on
        // earlier versions it goes to the internal files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            fileDir = context.getFilesDir();
        }
        File reportFile = new File(fileDir.getPath() + "/" + reportFileName);
        writeFile(report, fileDir, reportFile);
    }

    /**
     * 注册handler
     */
    public void register(Context context) {
        // Keeps the previous default handler so it can still be called, then installs this
        // singleton for all threads.
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 保存崩溃日志
     */
    public void saveCrashLog(String report) {
        // Nothing is written unless external storage is mounted, even when the app's own directory
        // would be chosen.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        final String reportFileName = "crash_log.ini";
        // The shared external path is used only up to API level Q, with a target SDK below Q and
        // storage reported as available by StorageUtils. Otherwise writeToFilesDir is used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !StorageUtils.isStorageUnavailable(context)) {
            writeToExternalStorage(report, reportFileName);
        } else {
            writeToFilesDir(report, reportFileName);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Delegates to the earlier handler only when handleException returns false and that
        // handler exists. Every other path kills this process and exits with status 1.
        if (!handleException(ex)) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
                return;
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

}
