/*
 * Shows a fixed tips layout whose only wired control, a confirm button, closes the dialog.
 */
package app.dialog;

import android.view.View;
import android.widget.TextView;

import app.support.ResUtil;

public class DownloadTipsDialog extends BaseDialogFragment {

    private TextView confirmButton;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_download_tips";
    }

    @Override
    public void initViews(View view) {
        confirmButton = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the tap close the dialog even after the host has saved
                // its state, where plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
    }
}
