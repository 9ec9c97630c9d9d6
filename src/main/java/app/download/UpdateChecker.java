/*
 * Asks the update endpoint whether a new version exists. A code of 1 with update type "2" or "3"
 * shows an update dialog built from the response. Type "1" starts a download service and shows the
 * dialog only if the file is already in the download directory. The activity is kept on the shared
 * instance so the asynchronous callback and helpers can use it. Request errors are ignored.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import app.dialog.VersionUpdateDialog;
import app.domain.DomainManager;
import app.net.model.UpdateInfo;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import app.support.StorageUtils;

import com.eltator.gamesdk.Service.TwDownLoadService;

import java.io.File;

/**
 * 更新检查工具类
 * 封装版本更新检查逻辑
 */
public class UpdateChecker {
    // 单例实例
    private static UpdateChecker instance;
    /**
     * Replaced on each checkUpdate and read later from the response callback. Overlapping checks
     * therefore show their dialogs on the latest activity.
     */
    private Activity activity;
    private File downloadDir;
    
    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }
    
    /**
     * 检查更新
     */
    public void checkUpdate(Activity activity) {
        this.activity = activity;
        RequestBuilder builder = RequestManager.getInstance().newRequestBuilder();
        builder.setUrl(DomainManager.updateUrl);
        builder.setTag("update");

        builder.build().start(new ResponseCallback<UpdateInfo>(UpdateInfo.class) {
            @Override
            protected void onSuccess(UpdateInfo response) {
                // Any exception here, such as a null update type, is printed and dropped. No
                // dialog is shown in that case.
                try {
                    if (response.getCode() == 1) {
                        if (response.getUpdateType().equals("2") || response.getUpdateType().equals("3")) {
                            showUpdateDialog(response);
                        } else if (response.getUpdateType().equals("1")) {
                            downloadUpdate(response);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(int errorCode, String message) {

            }
        });
    }
    
    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(UpdateInfo response) {
        VersionUpdateDialog fragment = new VersionUpdateDialog();
        // These keys carry the response fields to the dialog.
        Bundle args = new Bundle();
        args.putString("UpdateTip", response.getUpdateTip());
        args.putString("downloadPath", response.getDownloadPath());
        args.putString("versionName", response.getVersionName());
        args.putString("UpdateType", response.getUpdateType());
        args.putString(VersionUpdateDialog.DOWNLOAD_TYPE_KEY, response.getDownloadType());
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "versionUpdateDialog");
    }
    
    /**
     * 静默下载更新
     */
    private void downloadUpdate(UpdateInfo response) {
        // The service is started before the URL is checked, with the download URL under the key
        // "downloadTaskId" and the update type under "downloadTaskType".
        Intent intent = new Intent(activity, TwDownLoadService.class);
        intent.putExtra("downloadTaskId", response.getDownloadPath());
        intent.putExtra("downloadTaskType", response.getUpdateType());
        activity.startService(intent);

        String downloadUrl = response.getDownloadPath();

        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        String fileName = null;

        try {
            fileName = response.getDownloadPath().substring(response.getDownloadPath().lastIndexOf("/") + 1, response.getDownloadPath().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // Mirrors DownloadHelper.usesAppDir, so this existence check looks in the folder
        // DownloadHelper saves to. Both tests have to change together.
        boolean usesAppDir = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q || StorageUtils.isStorageUnavailable(activity);

        if (usesAppDir) {
            downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            String downloadDirName = "/TwDownload/";
            downloadDir = Environment.getExternalStoragePublicDirectory(downloadDirName);
        }

        if (downloadDir == null) {
            return;
        }

        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        File[] downloadFiles = downloadDir.listFiles();
        if (downloadFiles != null) {
            for (int i = 0; i < downloadFiles.length; i++) {
                String name = downloadFiles[i].getName();
                // Matches on the file name alone. Unlike DownloadHelper.startDownload, it does not
                // check the completion preference.
                if (fileName.equals(name)) {
                    // Switching to type "2" sends the response down the dialog path that
                    // checkUpdate uses for type "2".
                    response.setUpdateType("2");
                    showUpdateDialog(response);
                    return;
                }
            }
        }
    }
}
