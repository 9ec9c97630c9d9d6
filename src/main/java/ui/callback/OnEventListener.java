/*
 * Callback with a single no-argument method, invoked when an event happens.
 */
package ui.callback;

public interface OnEventListener {
    void onEvent();
}
