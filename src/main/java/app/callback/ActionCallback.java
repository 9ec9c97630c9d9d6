/*
 * Callback with one no-argument method that signals a finished action.
 */
package app.callback;

public interface ActionCallback {

    /**
     * 完成回调
     */
    void onDone();

}
