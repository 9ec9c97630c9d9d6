/*
 * Keeps a single static Dialog reference, and does all its work on the main thread. show runs its
 * task at once when already on the main thread and otherwise posts it to the activity. That task
 * first closes any dialog still held, then builds and shows a new one. dismiss runs closeDialog
 * directly on the main thread and posts it through a main-looper Handler from any other thread.
 * closeDialog hides the held dialog if it is showing and then clears the reference, so the next
 * show or dismiss starts with nothing held.
 */
package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.ResUtil;

/**
 * The SDK's one "please wait" dialog (layout eltator_dialog_loading, text tv_loadview_msg). At most
 * one shows at a time: a new show replaces the one on screen, and dismiss closes it from any
 * thread.
 */
public class LoadingDialog {

    /**
     * Read and written only inside main-thread tasks, because both show and dismiss route their
     * work there.
     */
    private static Dialog loadingDialog;

    /**
     * @param cancelable whether the back key may close it
     */
    public static void show(final Activity activity, final String msg, final boolean cancelable) {
        // A null or finishing activity gets no dialog, and whatever dialog is already held stays
        // as it is.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Runnable showTask = new Runnable() {
            @Override
            public void run() {
                // Closes the earlier dialog before the field is overwritten, so a showing dialog
                // is never left without a reference.
                closeDialog();
                View loadingView = LayoutInflater.from(activity).inflate(ResUtil.getResourceId(activity, "layout", "eltator_dialog_loading"), null);
                TextView tvMsg = (TextView) loadingView.findViewById(ResUtil.getResourceId(activity, "id", "tv_loadview_msg"));
                // A null or empty message hides the text line entirely.
                if (TextUtils.isEmpty(msg)) {
                    tvMsg.setVisibility(View.GONE);
                } else {
                    tvMsg.setText(msg);
                }
                Dialog dialog = new Dialog(activity, ResUtil.getResourceId(activity, "style", "tw_CustomDialog"));
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(loadingView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                dialog.show();
                loadingDialog = dialog;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showTask.run();
        } else {
            activity.runOnUiThread(showTask);
        }
    }

    public static void dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            closeDialog();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                }
            });
        }
    }

    private static void closeDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                // the window is already gone with its activity
                e.printStackTrace();
            }
            // Cleared even when dismiss throws, so a dialog whose activity has gone is not kept.
            loadingDialog = null;
        }
    }
}
