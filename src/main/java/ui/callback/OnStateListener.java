package ui.callback;

public interface OnStateListener {
    void onStart();

    void onFinish();
}
