package app.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A background thread that runs tasks after a delay. A task posted again under the same id
 * replaces the one still waiting.
 */
public class TaskWorker {

    private final Handler handler;

    public TaskWorker(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void postDelayed(int id, Runnable task, long delayMillis) {
        // Drops a task with this id that is still waiting, so only the latest runs. A task already
        // running is not stopped.
        handler.removeMessages(id);
        Message message = Message.obtain(handler, task);
        // what carries the id, which is what removeMessages matches on.
        message.what = id;
        handler.sendMessageDelayed(message, delayMillis);
    }
}
