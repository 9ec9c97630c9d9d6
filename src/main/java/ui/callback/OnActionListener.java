/*
 * Callback with a single no-argument method, invoked when an action happens.
 */
package ui.callback;

public interface OnActionListener {
    void onAction();
}
