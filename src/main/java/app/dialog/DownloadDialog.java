package app.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.DownloadHelper;
import app.util.ResUtil;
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
        progressLayout = (LinearLayout) view.findViewById(ResUtil.getResId("", "eltator_ll_progress"));
        progressBar = (TwLoadingProgress) view.findViewById(ResUtil.getResId("", "eltator_progress"));
        confirmButton = (TextView) view.findViewById(ResUtil.getResId("", "eltator_tv_confirm"));
        hintText = (TextView) view.findViewById(ResUtil.getResId("", "eltator_tv_hint"));
        percentText = (TextView) view.findViewById(ResUtil.getResId("", "eltator_tv_percent"));
        sizeText = (TextView) view.findViewById(ResUtil.getResId("", "eltator_zise"));
        hintText.setText(message);
        confirmButton.setOnClickListener(this);
        setCancelable(false);
    }

    public void setMessage(String msg) {
        message = msg;
    }


    @Override
    public void onClick(View v) {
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
