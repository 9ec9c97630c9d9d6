/*
 * Fetches the OAID, VAID and AAID identifiers through the MDID library on its own HandlerThread
 * and passes them to a Callback. After start(), onLooperPrepared builds a handler that begins the
 * request and a 100 ms polling tick. OnSupport stops the thread and reports either the ids or
 * three empty strings. It can be called by the library, by the return-code check in
 * requestDeviceIds, or by the tick after about two seconds. LibraryInitializer is a separate
 * static step for API 29 and later.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidHelper extends HandlerThread implements IIdentifierListener {
    private Callback callback;
    private Context context;
    private Handler handler;
    /**
     * Running total of polling ticks in ms; each tick adds pollIntervalMs, and above 2000 the wait
     * ends. startTimeMs only feeds the timing logs.
     */
    private long elapsedTime = 0;
    private long pollIntervalMs = 100;
    private long startTimeMs = 0;

    public interface Callback {
        void onIdsReady(String oaid, String vaid, String aaid);
    }

    public MdidHelper(Context context, Callback callback) {
        super("MDID_THREAD");
        this.context = context;
        this.callback = callback;
    }

    /**
     * Removing pending messages keeps the timeout tick from firing after a result. Nulling handler
     * makes later calls do nothing, so quit() runs once.
     */
    private void stopThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            quit();
            Log.d("GameSdk", "MDIDHelper thread quit");
        }
    }

    private void sendDelayedMessage(int what, long delayMs) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMs);
        }
    }

    private int initWithHelper(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int initMdidSdk(Context context) {
        MdidSdk sdk = new MdidSdk();
        int result = sdk.InitSdk(context, this);
        return result;
    }

    /**
     * Runs on whichever thread calls it: the library's, or this HandlerThread for the timeout and
     * for the return codes checked in requestDeviceIds. The thread is stopped before anything is
     * reported.
     */
    @Override
    public void OnSupport(boolean supported, IdSupplier supplier) {
        stopThread();

        if (supported && supplier != null) {
            String oaid = supplier.getOAID();
            String vaid = supplier.getVAID();
            String aaid = supplier.getAAID();

            StringBuilder builder = new StringBuilder();
            builder.append("support: ").append(supported ? "true" : "false").append("\n");
            builder.append("p1: ").append(oaid).append("\n");
            builder.append("p2: ").append(vaid).append("\n");
            builder.append("p3: ").append(aaid).append("\n");
            Log.d("GameSdk", "MDIDHelper idstext value: " + builder.toString());

            if (callback != null) {
                callback.onIdsReady(oaid, vaid, aaid);
                long endTimeMs = System.currentTimeMillis();
                Log.d("GameSdk", "MDIDHelper search offset: " + (endTimeMs - startTimeMs));
            }
        } else {
            // 不支持或未获取到ID
            if (callback != null) {
                // The timeout also arrives here, since it passes a null supplier. Clearing
                // callback means a later failure or timeout delivers nothing more.
                callback.onIdsReady("", "", "");
                callback = null;
            }
        }
    }

    public static class LibraryInitializer {
        public static void initLibrary(Context context) {
            // InitEntry is called only on API 29 and later; exceptions are printed, not rethrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    JLibrary.InitEntry(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void requestDeviceIds(Context ctx) {
        Log.d("GameSdk", "MDIDHelper getDeviceIds");

        startTimeMs = System.currentTimeMillis();
        // API 28 and later use MdidSdkHelper with true as its second argument; older versions use
        // an MdidSdk instance. Either way this object is the listener that receives OnSupport.
        int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? initWithHelper(ctx)
                : initMdidSdk(ctx);

        long endTimeMs = System.currentTimeMillis();

        Log.d("GameSdk", "MDIDHelper return value: "
                + String.valueOf(result) + ", init offset :"
                + (endTimeMs - startTimeMs));

        int code = result;

        // These four return codes report failure at once through OnSupport. Any other code leaves
        // the outcome to the listener or to the timeout.
        if (code == 1008612 ||
                code == 1008613 ||
                code == 1008611 ||
                code == 1008615) {
            OnSupport(false, null);
        }
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        Log.d("GameSdk", "MDIDHelper thread onLooperPrepared");
        if (handler == null) {
            // Bound to this thread's looper, so both message kinds and requestDeviceIds run on
            // this thread.
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0x100:
                            // Each tick adds 100 ms. The 20th reaches exactly 2000 and
                            // reschedules; the 21st reaches 2100 and gives up, about 2.1 s after
                            // the request began.
                            elapsedTime += pollIntervalMs;
                            if (elapsedTime > 2000) {
                                OnSupport(true, null);
                            } else {
                                sendDelayedMessage(256, pollIntervalMs);
                            }
                            break;
                        case 0x101:
                            // The first tick is queued before requestDeviceIds, which may itself
                            // call OnSupport; stopThread then removes that tick again.
                            sendDelayedMessage(256, pollIntervalMs);
                            requestDeviceIds(context);
                            break;

                    }
                }
            };
            // 257 is 0x101, so the request starts as soon as the looper runs. 256, used for the
            // ticks, is 0x100.
            handler.sendEmptyMessageDelayed(257, 0);
        }
    }
}
