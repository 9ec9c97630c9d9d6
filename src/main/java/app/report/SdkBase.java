package app.report;

import app.report.base.DelegatingListener;
import app.report.base.NoOpListener;

/**
 * 回调基类
 */
class SdkBase extends DelegatingListener {

    /**
     * Registering a no-op listener first means the list is never empty.
     */
    SdkBase() {
        // starts with a listener that ignores every callback
        addListener(new NoOpListener());
    }
}
