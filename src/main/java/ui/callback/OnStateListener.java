/*
 * Callback with two no-argument hooks, one for a confirmed login and one for an automatic-login
 * retry.
 */
package ui.callback;

public interface OnStateListener {
    void onLoginConfirmed();

    void onAutoLoginRetry();
}
