package sdk.base.util;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the Application that SdkManager.init received, for code that has no context of its own.
 */
public class ContextHolder {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    /**
     * Returns null until init has run.
     */
    public static Context getContext() {
        return application;
    }
}
