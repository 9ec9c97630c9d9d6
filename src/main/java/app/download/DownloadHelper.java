/*
 * Downloads a file, normally an APK, through the system DownloadManager and then opens the package
 * installer on it. startDownload stores the context, callback and type on the one shared instance
 * and takes the file name from the URL's last path segment. If preferences mark an earlier copy as
 * complete, it installs that copy. Otherwise it registers a completion receiver, enqueues a
 * request and persists the new task id. On a completion broadcast, handleStatus looks up that same
 * stored id, and getDownloadProgress reads it for a percentage. A second startDownload therefore
 * replaces the context, callback and task of the first.
 */
package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.support.LogUtils;
import app.support.PrefsUtils;
import app.support.StorageUtils;
import common.event.DownloadProgress;
import event.dispatch.EventDispatcher;

import java.io.File;

/**
 * Process-wide singleton holding one download at a time. Every field below is overwritten by each
 * startDownload call.
 */
public class DownloadHelper {
    // 使用volatile关键字保证多线程访问的可见性
    private static volatile DownloadHelper instance;
    /**
     * Passed as the type argument of getExternalStoragePublicDirectory whenever usesAppDir is
     * false. UpdateChecker builds the same path from its own literal with the same value.
     */
    public String downloadDirName = "/TwDownload/";
    private DownloadCallback callback;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * DownloadManager id of the current task. It stays 0 until startDownload loads it from the
     * "downloadTaskId" preference, and it is replaced after each enqueue.
     */
    private long taskId;
    /**
     * Set only in startDownload. installApk checks only that it is non-empty and then rebuilds the
     * path itself from fileName.
     */
    private String filePath;
    private File downloadDir;
    private String fileName;
    /**
     * A value of "1" makes installApk return without opening the installer.
     */
    private String downloadType;
    /**
     * Lets unregisterReceiver skip the call when nothing is registered; unregistering an unknown
     * receiver throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * Fires for every ACTION_DOWNLOAD_COMPLETE broadcast, including other apps' downloads. It
     * ignores the intent's id and re-queries the stored taskId instead.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleStatus();
        }
    };

    /**
     * Acts only on the row for taskId. If the manager has no such row, nothing but closing the
     * cursor happens.
     */
    private void handleStatus() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(taskId);
        Cursor c = downloadManager.query(query);
        DownloadCallback downloadCallback;
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PENDING://等待
                    Log.i("GameSdk", "STATUS_PENDING");
                    break;
                case DownloadManager.STATUS_PAUSED://暂停
                    Log.i("GameSdk", "STATUS_PAUSED");
                    break;
                case DownloadManager.STATUS_RUNNING://运行中
                    Log.i("GameSdk", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL://下载完成
                    // Marks this name and id as complete, for example "game.apk" with id 42 gives
                    // key "game.apk42". startDownload reads the same key back to decide on reuse.
                    PrefsUtils.putPref(context, fileName + taskId, true);
                    Log.i("GameSdk", "STATUS_SUCCESSFUL");
                    File origin;
                    // Strips the last four characters, so "game.apk" becomes "game". If a file
                    // with that shorter name exists in the same directory, it is renamed to the
                    // full name installApk looks for.
                    if (fileName.contains(".apk")) {
                        String fileNewName = fileName.substring(0, fileName.length() - 4);
                        if (usesAppDir()) {
                            origin = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileNewName);
                        } else {
                            origin = new File(Environment.getExternalStoragePublicDirectory(downloadDirName), fileNewName);
                        }
                        if (origin.exists()) {
                            File renamed = new File(origin.getParentFile(), fileName);
                            origin.renameTo(renamed);
                        }
                    }
                    // Order is install, then stop listening, then notify. The receiver is off
                    // before the caller hears onFinished.
                    installApk();
                    unregisterReceiver();
                    downloadCallback = this.callback;
                    if (downloadCallback != null) {
                        downloadCallback.onFinished();
                        break;
                    }
                    break;
                // Failure shows a toast and reports onFinished, just like success. The caller
                // cannot tell the two apart.
                case DownloadManager.STATUS_FAILED://下载失败
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    downloadCallback = this.callback;
                    if (downloadCallback != null) {
                        downloadCallback.onFinished();
                        break;
                    }
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * 单例模式 双重校验锁
     */
    public static DownloadHelper getInstance() {
        // 第一次判断instance是否为null
        // 避免instance已经实例化后仍然进入同步代码块
        if (instance == null) {
            // 同步，只有一个线程可以进入
            synchronized (DownloadHelper.class) {
                // 第二次判断instance是否为null
                // 避免在进入同步代码块之前其他线程已经实例化了instance
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }
    
    /**
     * True on API levels above Q (29), when the app targets Q or later, or when StorageUtils
     * reports storage unavailable. In that case files go to the app-specific downloads folder
     * instead of the public one. startDownload, handleStatus and installApk all repeat this test
     * to find the same file.
     */
    private boolean usesAppDir() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q || StorageUtils.isStorageUnavailable(context);
    }

    /**
     * Does nothing before startDownload has set the context, and then leaves receiverRegistered
     * false.
     */
    private void registerReceiver() {
        if (context == null)
            return;
        receiverRegistered = true;
        //监听下载完成的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 a runtime receiver must declare whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The broadcast comes from the system's download provider, another app.
            context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(completeReceiver, filter);
        }
    }

    /**
     * Returns null when the task has no row, or when a column lookup throws
     * IllegalArgumentException. If downloadManager is still null, context must already be set.
     */
    public DownloadProgress getDownloadProgress() {

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(taskId);
        Cursor c = null;
        DownloadProgress progress = null;
        try {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int downloadedIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long total_size = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long dl_progress = c.getLong(downloadedIndex);
                // The total is unknown (-1) or 0 until the server has answered.
                int percent = total_size > 0 ? (int) (dl_progress * 100l / total_size) : 0;
                Log.i("GameSdk", "getDownloadPercent: ======>" + percent);
                progress = new DownloadProgress("", percent, 2, dl_progress, total_size);
                c.close();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("GameSdk", "getDownloadPercentPoJo:" + e.getMessage());
        }
        return progress;
    }

    public void startDownload(Context context, String downloadUrl, String type, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.downloadType = type;

        // Each early exit below still calls onFinished, so callers get one completion signal even
        // when nothing is downloaded.
        if (TextUtils.isEmpty(downloadUrl)) {
            callback.onFinished();
            return;
        }

        try {
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(fileName)) {
            callback.onFinished();
            return;
        }

        if (usesAppDir()) {
            downloadDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            downloadDir = Environment.getExternalStoragePublicDirectory(downloadDirName);
        }

        // getExternalFilesDir returns null when shared storage is not available.
        if (downloadDir == null) {
            callback.onFinished();
            return;
        }

        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        // Restores the id saved at the end of the previous enqueue. It is used both for the
        // completion flag below and for the running-task check.
        taskId = (Long) PrefsUtils.getPref(this.context, "downloadTaskId", 0L);
        filePath = downloadDir.getPath() + File.separator + fileName;

        // A copy is reused only if a file with exactly this name is in the directory and the
        // completion flag for this name plus the stored id is true. A leftover file from an
        // interrupted download has no flag and is downloaded again.
        boolean hasDownloaded = (boolean) PrefsUtils.getPref(this.context, fileName + taskId, false);
        File[] downloadFiles = downloadDir.listFiles();
        if (downloadFiles != null) {
            for (int i = 0; i < downloadFiles.length; i++) {
                String name = downloadFiles[i].getName();
                if (fileName.equals(name) && hasDownloaded) {
                    installApk();
                    callback.onFinished();
                    return;
                }
            }
        }

        try {
            // The receiver is registered before the provider check, so it is active on the browser
            // path too.
            registerReceiver();
            // getApplicationEnabledSetting throws for an unknown package; the outer catch logs
            // that. When the download provider is disabled, the URL is opened in a browser
            // instead, and taskId and preferences stay unchanged.
            int state = this.context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
            ) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                /* 将Url设置为Intent的data */
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(downloadUrl));
                this.context.startActivity(intent);
            } else {
                if (null == downloadManager) {
                    downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                }
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(taskId);
                Log.i("GameSdk", "downloadTask:" + taskId);
                Cursor c = downloadManager.query(query);

                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A stored task that is pending, running or paused blocks a second enqueue.
                    // The caller gets onAlreadyRunning instead of onFinished.
                    if ((DownloadManager.STATUS_PENDING == status) ||
                            (DownloadManager.STATUS_RUNNING == status) ||
                            (DownloadManager.STATUS_PAUSED == status)) {
                        c.close();
                        callback.onAlreadyRunning();

                        Toast.makeText(this.context, "后台正在下载中，无需重复下载", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                c.close();

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));// 请求下载的uri.
                request.setVisibleInDownloadsUi(true);// 通知栏可视操作
                // 设置下载的文件类型为APK
                request.setMimeType("application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    // 下载中及下载完成后均在通知栏显示
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }

                // 设置保存路径
                File filepath;
                // This is the same location as downloadDir above, built again through usesAppDir.
                if (usesAppDir()) {
                    filepath = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                } else {
                    filepath = new File(Environment.getExternalStoragePublicDirectory(downloadDirName), fileName);
                }
                request.setDestinationUri(Uri.fromFile(filepath));
                // The new id replaces the field and is persisted. The receiver and the next
                // startDownload, even after a restart, then see this task.
                taskId = downloadManager.enqueue(request);// 将下载请求放入队列

                PrefsUtils.putPref(this.context, "downloadTaskId", taskId);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Locates the file again from fileName and the current storage rule, rather than trusting
     * filePath.
     */
    public void installApk() {
        try {
            if (!TextUtils.isEmpty(downloadType) && downloadType.equals("1")) {
                return;
            }
            if (TextUtils.isEmpty(filePath)) {
                Toast.makeText(context, "APP安装文件不存在或已损坏", Toast.LENGTH_LONG).show();
                return;
            }
            File filepath;
            if (usesAppDir()) {
                filepath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            } else {
                filepath = new File(Environment.getExternalStoragePublicDirectory(downloadDirName), fileName);
            }
            if (!filepath.exists()) {
                Toast.makeText(context, "APP安装文件不存在或已损坏", Toast.LENGTH_LONG).show();
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri apkFileUri = null;
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安装apk
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String packageName = context.getPackageName();
                LogUtils.d("app package is: " + packageName);
                apkFileUri = FileProvider.getUriForFile(context, packageName + ".eltator.FileProvider", filepath);
            } else {
                apkFileUri = Uri.fromFile(filepath);
            }
            install.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
            context.startActivity(install);
            //发布下载完成事件
            EventDispatcher.getInstance().post(new DownloadProgress("", 100, 8));
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Public so the owner can stop listening, for example when it is torn down. Repeat calls do
     * nothing.
     */
    public void unregisterReceiver() {
        if (context != null && receiverRegistered) {
            context.unregisterReceiver(completeReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * onFinished covers success, failure and every early exit in startDownload. onAlreadyRunning
     * is reported only when the stored task is still pending, running or paused.
     */
    public interface DownloadCallback {
        void onFinished();

        void onAlreadyRunning();
    }
}
