/*
 * Shows a download notice that the confirm button closes.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

public class TwDownloadTipsDialog extends BaseDialogFragment {

    private TextView eltator_tv_confirm;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_download_tips";
    }

    @Override
    public void initView(View view) {
        eltator_tv_confirm = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        eltator_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss still closes the dialog after the host's state has been
                // saved, where dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
    }
}
