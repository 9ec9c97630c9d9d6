/*
 * Builds a confirm alert whose positive button hands 1 to the callback given at construction.
 */
package sdk.game.entry.exit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks the player to confirm leaving the game. "退出" reports 1 to the callback; "取消" closes the
 * dialog and reports nothing.
 */
public class ExitDialog extends DialogFragment {

    public interface Callback {
        void onResult(int result);
    }

    private Callback callback;

    /**
     * Built this way, callback stays null, so the positive button only closes the dialog.
     */
    public ExitDialog() {
    }

    public ExitDialog(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("退出确认")
                .setMessage("确定要退出游戏吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The check lets the dialog work without a callback.
                        if (callback != null) {
                            callback.onResult(1);
                        }
                    }
                })
                .create();
    }
}
