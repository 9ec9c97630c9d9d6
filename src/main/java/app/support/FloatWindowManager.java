/*
 * Detects the phone being turned face down and then face up again with the accelerometer, and
 * toggles a shown/hidden flag for a single listener. isSupportSensor must be called first: it
 * stores the context and looks up the sensor, and registerSensor does nothing without them.
 * registerSensor attaches the sensor listener and a screen on/off receiver. The receiver keeps
 * screenOn current, so flips are ignored while the screen is off. The sensor callback is a
 * two-state machine over reverseState and reverseTime, and unregisterSensor detaches everything
 * and drops the listener.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;

public class FloatWindowManager {

    public FlipListener flipListener; // 正反面显示切换
    public volatile boolean screenOn = true; // 屏幕亮灭状态
    /**
     * -1 means waiting for face down; 0 means face down was seen at reverseTime.
     */
    public int reverseState = -1; // 手机翻转状态
    public long reverseTime = 0;
    private SensorManager sensorManager;
    private Sensor sensor;
    private ScreenReceiver screenReceiver;

    private Context context;
    private boolean flipped; // 正反面显示切换


    /**
     * Created eagerly when the class loads, so every caller shares the same sensor, listener and
     * flip state.
     */
    private static FloatWindowManager INSTANCE = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public interface FlipListener {
        void onFlip(boolean flipped);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // values[2] is the z-axis acceleration in m/s², about +9.8 when lying screen up and -9.8
        // screen down. Face down at 1000 ms and face up at 3500 ms gives 2500 ms, so flipped
        // toggles. Face up at 4500 ms instead gives 3500 ms, and the flip is dropped.
        @Override
        public void onSensorChanged(SensorEvent evt) {
            // 当重力加速度绝对值大于9.8时认为处于顿上状态
            if (evt.values[2] <= -9.8f && FloatWindowManager.this.reverseState < 0) {
                Log.d("FlipSensor", "Received onSensorChanged Message:" + evt.values[2]);
                FloatWindowManager.this.reverseState = 0;
                FloatWindowManager.this.reverseTime = System.currentTimeMillis();
            } else if (evt.values[2] >= 9.8f
                    && FloatWindowManager.this.reverseState == 0) {
                // The state is reset before any check. A late, screen-off or listener-less flip is
                // therefore consumed, and a new flip must start face down again.
                FloatWindowManager.this.reverseState = -1;

                // 手机处于顿上到从新放正的时间大于3s，则视为无效翻转
                long time = System.currentTimeMillis()
                        - FloatWindowManager.this.reverseTime;
                if (time > 3000L) {
                    Log.i("FlipSensor", "Reverse time more than 3s.");
                    return;
                }
                Log.i("FlipSensor", "mSensorCallback onSensorChanged");
                if (FloatWindowManager.this.flipListener == null
                        || screenOn == false) { // 屏幕熄灭，忽略翻转事件
                    return;
                }
                // The flag toggles only for accepted flips. setFlipped lets a caller bring it back
                // in line with what is shown.
                FloatWindowManager.this.flipped = !FloatWindowManager.this.flipped;
                FloatWindowManager.this.flipListener
                        .onFlip(FloatWindowManager.this.flipped);
                Log.i("FlipSensor", "mSensorCallback onReverseUp");
                // 震动提示
                Vibrator vibrator = (Vibrator) FloatWindowManager.this.context
                        .getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        }
    };

    private class ScreenReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            Log.d("FlipSensor", "ScreenOnReceiver");
            if (intent == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                screenOn = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOn = false;
            }
        }
    }

    private void registerScreenReceiver() {
        IntentFilter ScreenOnFilter = new IntentFilter();
        ScreenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        ScreenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        // Without a context from isSupportSensor, the receiver object is built but never
        // registered.
        if (context != null) {
            context.registerReceiver(screenReceiver, ScreenOnFilter);
        } else {
            Log.w("FlipSensor",
                    "registerScreenOnReceiver failed, mContext is null");
        }

    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null && context != null) {
            // unregisterReceiver throws if the receiver was never registered, and the reference is
            // cleared only when the call succeeds.
            try {
                context.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            } catch (Exception e) {
                Log.w("FlipSensor",
                        "mScreenOnReceiver not register, unregister failed");
            }
        }
    }

    public void unregisterSensor() {
        Log.i("FlipSensor", "unRegisterSensor");
        // Nothing was registered without a sensor, so there is nothing to undo.
        if (sensorManager == null || sensor == null) {
            return;
        }
        this.flipListener = null;
        sensorManager.unregisterListener(sensorListener, sensor);
        unregisterScreenReceiver();
    }

    public void registerSensor(FlipListener listener) {
        Log.i("FlipSensor", "registerSensor");
        try {
            // When a listener is already set, the sensor and receiver are taken as registered and
            // only the listener is swapped, so nothing is registered twice.
            if (this.flipListener != null) {
                this.flipListener = listener;
                return;
            }
            if (sensorManager == null || sensor == null) {
                return;
            }
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            this.flipListener = listener;
            registerScreenReceiver();
        } catch (Exception e) {
            Log.w("FlipSensor", "registerSensor meet exception");
        }
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Besides answering whether a sensor exists, this caches the context, the sensor manager and
     * the default accelerometer. The sensor lookup runs only until it succeeds, while the context
     * is replaced on every non-null call.
     */
    public boolean isSupportSensor(Context context) {
        if (context == null) {
            return false;
        }

        this.context = context;
        if (sensor == null) {
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
        Log.i("FlipSensor", "isSupportSensor:"
                + (sensor != null));
        return sensor != null;
    }
}
