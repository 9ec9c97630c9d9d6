/*
 * Runs on its own handler thread, asks the MSA identifier library for the device's OAID, VAID and
 * AAID, and passes them to an IMdidObserver. Once the looper is ready, a search message starts the
 * library call, and a tick every 100 ms counts toward a 2000 ms limit. A result, one of the listed
 * init error codes, or the timeout each ends in OnSupport, which clears pending messages and quits
 * the thread. Failure and timeout report three empty strings and drop the observer, so that path
 * notifies it at most once.
 */
package com.eltator.reportbus.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.eltator.reportbus.async.observer.IMdidObserver;

public class MdidObserver extends HandlerThread implements IIdentifierListener {

    private IMdidObserver IMdidObserver;
    private Context context;
    /**
     * Timeout budget in ms. The test is strictly greater-than, so the timeout fires when
     * TIME_COUNT reaches 2100, on the 21st tick, about 2.1 s after the search starts.
     */
    private final long TIME_LIMIT = 2000;
    private long TIME_COUNT = 0;
    private long TIME_COUNT_UNIT = 100;
    /**
     * Set when getDeviceIds begins, and used only to log how long init and the whole search took.
     */
    private long startTime = 0;

    /**
     * Created once in onLooperPrepared and set to null by removeMessages, so sendMessage does
     * nothing after shutdown and a second OnSupport does not quit the thread again.
     */
    private Handler handler;
    private final int MSG_TIME_COUNT = 0x100;
    private final int MSG_MDID_SEARCH = 0x101;


    public MdidObserver(Context context, IMdidObserver IMdidObserver) {
        super("MDID_THREAD");
        this.context = context;
        this.IMdidObserver = IMdidObserver;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        Log.d("eltator", "MdidObserver thread onLooperPrepared");

        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_TIME_COUNT:
                            // Each tick adds 100 ms. Past the limit, it reports the timeout as
                            // OnSupport(true, null), which has no supplier and so takes the
                            // empty-ids path.
                            TIME_COUNT += TIME_COUNT_UNIT;
                            if (TIME_COUNT > TIME_LIMIT) {
                                OnSupport(true, null);
                            } else {
                                sendMessage(MSG_TIME_COUNT, TIME_COUNT_UNIT);
                            }
                            break;
                        case MSG_MDID_SEARCH:
                            // The timeout tick is queued before the library call because that call
                            // runs on this same thread.
                            sendMessage(MSG_TIME_COUNT, TIME_COUNT_UNIT);
                            getDeviceIds();
                            break;
                    }
                }
            };
            // Starts the search with no delay once the handler exists.
            sendMessage(MSG_MDID_SEARCH, 0);
        }
    }

    private void sendMessage(int msgType, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(msgType, delay);
        }

    }

    private void removeMessages() {
        if (handler != null) {
            // Drops every pending tick so no timeout can fire after a result.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            quit();
            Log.d("eltator", "MdidObserver thread quit");
        }
    }

    public void getDeviceIds() {
        Log.d("eltator","MdidObserver getDeviceIds");
        int errCode;
        startTime = System.currentTimeMillis();
        // Android 9 and later go through MdidSdkHelper, and older versions build an MdidSdk and
        // call it directly. In both cases this object is the listener that receives the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            errCode = CallFromReflect(context);
        }else{
            errCode = DirectCall(context);
        }
        long endTime = System.currentTimeMillis();
        long run_time = endTime - startTime;

        Log.d("eltator", "MdidObserver return value: " + String.valueOf(errCode) + ", init offset :" + run_time);

        // These four return codes end the search at once with empty ids. Any other code leaves the
        // outcome to the listener callback or to the timeout.
        if (errCode == 1008612 ||
                errCode == 1008613 ||
                errCode == 1008611 ||
                errCode == 1008615) {
            OnSupport(false, null);
        }
    }

    private int CallFromReflect(Context context){
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int DirectCall(Context context) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(context, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // Runs first on every path, so the timeout cannot fire after a result and the thread
        // stops.
        removeMessages();
        if (isSupport && _supplier != null) {
            String oaid = _supplier.getOAID();
            String vaid = _supplier.getVAID();
            String aaid = _supplier.getAAID();
            StringBuilder builder = new StringBuilder();
            builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
            builder.append("p1: ").append(oaid).append("\n");
            builder.append("p2: ").append(vaid).append("\n");
            builder.append("p3: ").append(aaid).append("\n");
            final String idstext = builder.toString();
            Logger.d("MdidObserver idstext value: "+idstext);
            if (IMdidObserver != null) {
                IMdidObserver.MdidValid(oaid, vaid, aaid);
                long endTime = System.currentTimeMillis();
                long run_time = endTime - startTime;
                Log.d("eltator", "MdidObserver search offset: "+run_time);
            }

        }else {
            if (IMdidObserver != null){
                IMdidObserver.MdidValid("","","");
                // Clearing the observer stops a later failure or timeout from sending empty ids a
                // second time, and stops a late result from reaching it.
                IMdidObserver = null;
            }
        }
    }

}
