/*
 * Runs a tap-to-verify challenge in a dialog the user cannot cancel. A random four-character run
 * from `baseText` is shown as text and handed to `TapVerificationView`. A successful result
 * notifies the listener, reports and dismisses. A failed result notifies, reports and picks a new
 * run; the refresh button picks a new run and redraws the view.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.gamesdk.callback.OnVerifyListener;
import com.eltator.gamesdk.callback.VerifyAfterListern;
import com.eltator.gamesdk.defineview.TapVerificationView;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

import java.util.Random;

public class VerificationDialog extends BaseDialogFragment {

    private TapVerificationView tapVerificationView;
    private TextView tvVerifyText;
    private Button btnRefreshVerify;
    private VerifyAfterListern verifyAfterListern;
    public void setVerifyAfterListern(VerifyAfterListern verifyAfterListern ){
        this.verifyAfterListern = verifyAfterListern;
    }
    /**
     * Character pool for the challenge; `setBaseText` can replace it. It needs at least 6
     * characters, or `nextInt` gets a non-positive bound and the text stays unchanged.
     */
    private String baseText = "\u609b\u918d\u8e9e\u7a02\u6019\u6076\u74dc\u6cb1\u72d6\u72ec\u6cd7\u8581\u81e7\u9f89\u9f83\u814c\u5484\u5704\u782d\u9741\u9488\u5949\u9955\u7023\u572d\u5176\u7f5a\u7acb\u8f6d\u7284\u65f6\u5b53\u6c14\u89ce\u9f2f\u7ef5\u9876\u5a1c\u65ee\u9190\u800b\u5b51\u8621\u5a09\u704c\u74de\u81e2\u81ec\u5f0a\u8885\u9f99\u4e3a\u5476\u8004\u8315\u884c\u8e3d\u89ca\u89d2\u65ef\u867a\u8e40\u992e\u6c86\u6d95\u4f11\u965f\u83a0\u8f69\u6ec2\u56f9\u4e0d\u5a77\u5426\u9f98\u55df";

    @Override
    public String getLayoutId() {
        return "eltator_dialog_verification";
    }

    public void setBaseText(String baseText) {
        this.baseText = baseText;
    }

    @Override
    public void initView(View view) {
        tapVerificationView = (TapVerificationView) view.findViewById(TwUtils.addRInfo("id", "tapVerificationView"));
        tapVerificationView.setVerifyListener(new OnVerifyListener() {
            @Override
            public void onResult(boolean verifyOk) {
                // The report calls sit inside the listener checks, so nothing is reported when no
                // listener is set.
                if (verifyOk) {
                    if (verifyAfterListern!=null){
                        verifyAfterListern.verifySuccessfully();
                        LogReportUtils.getDefault().onIntervalReport("690");
                    }
                    dismiss();
                } else {
                    if (verifyAfterListern!=null){
                        verifyAfterListern.verificationFailed();
                        LogReportUtils.getDefault().onIntervalReport("700");
                    }
                    // A failure keeps the dialog open with a fresh challenge; only success
                    // dismisses it.
                    setVerifyText();
                }
            }
        });
        tvVerifyText = (TextView) view.findViewById(TwUtils.addRInfo("id", "tvVerifyText"));
        btnRefreshVerify = (Button) view.findViewById(TwUtils.addRInfo("id", "btnRefreshVerify"));
        btnRefreshVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVerifyText();
                tapVerificationView.reDrew();
            }
        });

        // With cancel disabled, the only way out shown here is a successful verification.
        setCancelable(false);//防止用户取消弹窗
        setVerifyText();
        //上报
        LogReportUtils.getDefault().onIntervalReport("680");
    }

    private void setVerifyText(){
        try {
            Random random = new Random();
            // The start is drawn from 0 to length-6, so start+4 stays inside the pool. Example:
            // with 10 characters, nextInt(5) gives 0–4 and the run ends at index 8 at most.
            int startIndex = random.nextInt(baseText.length()-4-1);
            int endIndex = startIndex+4;
            String verifyText = baseText.substring(startIndex, endIndex);
            tapVerificationView.setVerifyText(verifyText);

            tvVerifyText.setText(verifyText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
