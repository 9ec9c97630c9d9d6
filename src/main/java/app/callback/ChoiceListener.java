/*
 * Two-way choice listener: onDone on confirm, onCancel on cancel.
 */
package app.callback;

/**
 * 确认/取消回调
 */

public interface ChoiceListener {

    void onDone();

    void onCancel();
}
