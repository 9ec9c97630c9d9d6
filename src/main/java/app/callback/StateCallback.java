/*
 * Callback that reports one boolean selection state through onSelect.
 */
package app.callback;

/**
 * 选择回调
 */

public interface StateCallback {
    void onSelect(boolean selected);
}
