/*
 * Shows an update download's progress in a dialog the user cannot cancel. initView registers this
 * fragment with the EventBus, and onDestroy unregisters it. Between the two, onEventMainThread
 * takes each DownLoadBean and updates the bar, the percentage and the size text. When the download
 * ends it hides the progress row and shows the confirm button, whose click installs the APK
 * through DownloadManagerUtils. setTextHint has to be called before the view is built, because
 * initView copies textHint into the hint view only once.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.versionupdates.DownloadManagerUtils;
import com.eltator.gamesdk.widget.TwLoadingProgress;
import com.eltator.mobile.eventbus.DownLoadBean;
import com.eltator.mobile.eventbus.event.EventBus;

public class DownLoadDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView eltator_tv_hint;
    private TextView eltator_tv_confirm;
    private TwLoadingProgress eltator_progress;
    private String textHint;
    private TextView eltator_tv_percent;
    private TextView eltator_zise;
    private LinearLayout eltator_ll_progress;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_download";
    }

    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        eltator_ll_progress = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_progress"));
        eltator_progress = (TwLoadingProgress) view.findViewById(TwUtils.addRInfo("id", "eltator_progress"));
        eltator_tv_confirm = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        eltator_tv_hint = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_hint"));
        eltator_tv_percent = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_percent"));
        eltator_zise = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_zise"));
        eltator_tv_hint.setText(textHint);
        eltator_tv_confirm.setOnClickListener(this);
        setCancelable(false);
    }

    public void onEventMainThread(DownLoadBean downLoadBean) {
        // Events that arrive before initView has found the views, and null beans, are ignored.
        if (null != eltator_progress && (null != downLoadBean)) {
            eltator_progress.setProgress(downLoadBean.getUpdateProgress());
            eltator_tv_percent.setText(downLoadBean.getUpdateProgress() + "%");
            // The long arithmetic truncates to hundredths of a megabyte before the float division
            // below, giving two decimals. For example, 1,572,864 bytes gives 157,286,400 / 1024 /
            // 1024 = 150, which becomes 1.5.
            float downloadedCentiMb = downLoadBean.getDownloadBytes() * 100L / 1024 / 1024;
            float downloadedMb = downloadedCentiMb / 100;
            int totalMb = (int) (downLoadBean.getTotalBytes() / 1024 / 1024);
            // totalMb is truncated to whole megabytes, so the downloaded figure can pass it. For a
            // 1.5 MB file at the end, 1.5 would exceed 1, so the text shows 1.0M/1M.
            float shownMb = (downloadedMb > totalMb) ? (float) totalMb : downloadedMb;
            String size = shownMb + "M/" + totalMb + "M";
            eltator_zise.setText(size);
            // Either status 8 or 100 percent is treated as finished, and the confirm button is
            // swapped in.
            if (downLoadBean.getStatus() == 8 || downLoadBean.getUpdateProgress() == 100) {
                eltator_progress.setVisibility(View.GONE);
                eltator_ll_progress.setVisibility(View.GONE);
                eltator_tv_confirm.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setTextHint(String textHint) {
        this.textHint = textHint;
    }

    @Override
    public void onClick(View v) {
        if (v == eltator_tv_confirm) {
            DownloadManagerUtils.getInstance().installApk();
        }
    }
}
