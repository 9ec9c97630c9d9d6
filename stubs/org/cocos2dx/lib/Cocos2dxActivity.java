// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (libcocos2dx, not on Maven).
// The engine activity owns the game's render view and its GL thread; here the render view is a plain
// FrameLayout and the GL thread is a HandlerThread that runs what the game queues for it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    /** Queues the runnable on the engine's GL thread (the engine: GLSurfaceView.queueEvent). */
    public void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}
