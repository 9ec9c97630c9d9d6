/*
 * Every entry point ends in makeText. makeText drops a call that has no context. It shows the
 * toast directly when already on the main looper and posts it there otherwise.
 */
package sdk.game.entry.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The one toast helper of the SDK. A call from a worker thread is posted to the main thread.
 */
public class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so a post from any thread runs on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, CharSequence msg) {
        makeText(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence msg) {
        makeText(context, msg, Toast.LENGTH_LONG);
    }

    public static void showMessage(Context context, CharSequence msg) {
        show(context, msg);
    }

    public static void showError(Context context, CharSequence msg) {
        show(context, msg);
    }

    public static void showToast(Context context, CharSequence msg) {
        show(context, msg);
    }

    public static void toastShow(Context context, CharSequence msg) {
        show(context, msg);
    }

    public static void toastLongShow(Context context, CharSequence msg) {
        showLong(context, msg);
    }

    private static void makeText(final Context context, final CharSequence msg, final int duration) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The application context is used, so the toast does not keep the passed activity
            // alive.
            Toast.makeText(context.getApplicationContext(), msg, duration).show();
        } else {
            // The toast is shown later, so the call returns before it appears.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), msg, duration).show();
                }
            });
        }
    }
}
