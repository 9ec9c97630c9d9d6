// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxHelper (libcocos2dx, not on Maven).
// runOnGLThread hands the runnable to the engine's GL thread, a single HandlerThread named "GLThread".
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxHelper {
    private static Activity sActivity;
    private static Handler sGLHandler;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static synchronized void runOnGLThread(Runnable runnable) {
        // Starts on first use, with no activity needed; the engine's GL thread belongs to the
        // activity's surface view.
        if (sGLHandler == null) {
            HandlerThread glThread = new HandlerThread("GLThread");
            glThread.start();
            sGLHandler = new Handler(glThread.getLooper());
        }
        sGLHandler.post(runnable);
    }
}
