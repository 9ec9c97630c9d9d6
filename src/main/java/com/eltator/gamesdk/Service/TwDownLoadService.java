package com.eltator.gamesdk.Service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.download.DownloadHelper;
import app.download.ProgressPoller;
import common.event.DownloadProgress;
import event.dispatch.EventDispatcher;

/**
 * Runs the update download. Extras (UpdateChecker, VersionUpdateDialog): "downloadTaskId" is the
 * download URL, "downloadTaskType" the update type ("1" silent: no install prompt). While the
 * download runs, a ProgressPoller wakes every second and the progress is posted on the event bus
 * for the download dialog; the service stops when DownloadHelper reports the download finished.
 */
public class TwDownLoadService extends Service {

    /**
     * The download provider's table. Observed with descendants, so a change to any single download
     * row wakes the poller.
     */
    private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    private ProgressPoller poller;

    /**
     * Runs on the main looper, so progress is posted on the main thread. The message content is
     * ignored: any message means read the progress again.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DownloadProgress progress = DownloadHelper.getInstance().getDownloadProgress();
            // Nothing is posted while no progress is available.
            if (progress != null) {
                EventDispatcher.getInstance().post(progress);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing URL ends this start at once.
        String url = intent == null ? null : intent.getStringExtra("downloadTaskId");
        String type = intent == null ? null : intent.getStringExtra("downloadTaskType");
        if (TextUtils.isEmpty(url)) {
            // stopSelf(startId) stops only if no newer start has arrived since.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Log.i("GameSdk", "TwDownLoadService start: " + url + " type " + type);
        // Polling starts first, so progress is also reported when an earlier download is already
        // running.
        startPolling();
        DownloadHelper.getInstance().startDownload(this, url, type, new DownloadHelper.DownloadCallback() {
            @Override
            public void onFinished() {
                stopPolling();
                // Stops the service whatever other starts are pending.
                stopSelf();
            }

            @Override
            public void onAlreadyRunning() {
                // The earlier download goes on; the poller keeps reporting its progress.
            }
        });
        // Not sticky: if the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    private void startPolling() {
        // Repeated starts reuse the one poller and observer.
        if (poller == null) {
            poller = new ProgressPoller(progressHandler);
            getContentResolver().registerContentObserver(DOWNLOADS_URI, true, poller);
            poller.start();
        }
    }

    private void stopPolling() {
        if (poller != null) {
            getContentResolver().unregisterContentObserver(poller);
            poller.stop();
            // Cleared so a later start registers a fresh observer.
            poller = null;
        }
    }

    @Override
    public void onDestroy() {
        // Also unregisters here, so the observer does not outlive a service stopped by other
        // means.
        stopPolling();
        super.onDestroy();
    }
}
