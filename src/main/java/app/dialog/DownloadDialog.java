/*
 * Shows the progress of a download, then swaps it for an install button. initViews binds the
 * views, shows the message given through setMessage and registers on the EventDispatcher bus. Each
 * DownloadProgress event then updates the bar, the percentage and the size text. A click on the
 * confirm button calls DownloadHelper.installApk, and onDestroy unregisters.
 */
package app.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.DownloadHelper;
import common.event.DownloadProgress;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.TwLoadingProgress;
import event.dispatch.EventDispatcher;

public class DownloadDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView confirmButton, percentText, hintText;
    private TwLoadingProgress progressBar;
    private TextView sizeText;
    private String message;
    private LinearLayout progressLayout;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_download";
    }

    @Override
    public void initViews(View view) {
        EventDispatcher.getInstance().register(this);
        progressLayout = (LinearLayout) view.findViewById(ResUtil.getResId("id", "eltator_ll_progress"));
        progressBar = (TwLoadingProgress) view.findViewById(ResUtil.getResId("id", "eltator_progress"));
        confirmButton = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_confirm"));
        hintText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_hint"));
        percentText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_percent"));
        sizeText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_zise"));
        hintText.setText(message);
        confirmButton.setOnClickListener(this);
        // Not cancelable, so the back key cannot close the dialog while the download runs.
        setCancelable(false);
    }

    /**
     * Progress of the download, posted by DownloadHelper on the event bus.
     */
    public void onEventMainThread(DownloadProgress progress) {
        // Events can arrive before initViews has bound the views.
        if (null != progressBar && null != progress) {
            progressBar.setProgress(progress.getProgress());
            percentText.setText(progress.getProgress() + "%");
            // Megabytes with two decimals, capped at the rounded-down total.
            float downloaded = progress.getDownloadedBytes() * 100L / 1024 / 1024 / 100f;
            // Integer division floors the total. For example, 15,000,000 bytes gives 14, so a
            // finished download of 14.30 exceeds it and is shown as "14.0M/14M".
            int total = (int) (progress.getTotalBytes() / 1024 / 1024);
            float shown = (downloaded > total) ? (float) total : downloaded;
            sizeText.setText(shown + "M/" + total + "M");
            // Status 8 (finished) or 100 % shows the install button instead of the progress.
            if (progress.getStatus() == 8 || progress.getProgress() == 100) {
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMessage(String msg) {
        message = msg;
    }


    @Override
    public void onClick(View v) {
        // confirmButton is the only view wired to this listener, so this is the one case.
        if (v == confirmButton) {
            DownloadHelper.getInstance().installApk();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
    }
}
