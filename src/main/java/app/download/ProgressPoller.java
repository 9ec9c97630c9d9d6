/*
 * A ContentObserver that turns change notifications into a steady once-per-second tick. The first
 * change starts a fixed-rate task on a single background thread. Each tick sends message 1 to the
 * handler while the poller is not stopped. stop shuts down the executor and drops the handler,
 * after which start can no longer schedule anything.
 */
package app.download;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 下载进度轮询
 * 处理实时进度更新
 */
public class ProgressPoller extends ContentObserver {
    private Handler handler;
    private boolean stopped = false;
    private ScheduledExecutorService scheduler;
    private boolean scheduled = false;
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            notifyChange();
        }
    };

    public ProgressPoller(Handler handler) {
        super(handler);
        this.handler = handler;
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    private void notifyChange() {
        if (handler != null && !stopped) {
            // Called from the scheduler thread. Sending through the handler moves the work onto
            // the handler's own thread.
            handler.sendMessage(handler.obtainMessage(1, ""));
        }
    }

    public void stop() {
        stopped = true;
        // After shutdownNow, isShutdown stays true, so a later start or onChange only clears
        // stopped and adds no task.
        scheduler.shutdownNow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void start() {
        stopped = false;
        // One fixed-rate task serves every later change; scheduling again would add a second ticker.
        if (!scheduled && !scheduler.isShutdown()) {
            scheduled = true;
            scheduler.scheduleAtFixedRate(pollTask, 0, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        start();
    }
}
