/*
 * A non-cancelable tap verification. A random four-character run from charPool is shown as text
 * and handed to TapVerificationView. The view's result callback either reports onDone and
 * dismisses, or reports onCancel and draws a new run. The refresh button also draws a new run and
 * resets the view. Events are tracked on show, on success and on failure.
 */
package app.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.callback.ChoiceListener;
import app.callback.StateCallback;
import app.report.ReportSdk;
import app.support.ResUtil;
import com.eltator.gamesdk.defineview.TapVerificationView;

import java.util.Random;

public class VerificationDialog extends BaseDialogFragment {

    private TapVerificationView verifyView;

    private TextView verifyTextView;
    private Button refreshButton;
    private ChoiceListener callback;

    private String charPool = "\u609b\u918d\u8e9e\u7a02\u6019\u6076\u74dc\u6cb1\u72d6\u72ec\u6cd7\u8581\u81e7\u9f89\u9f83\u814c\u5484\u5704\u782d\u9741\u9488\u5949\u9955\u7023\u572d\u5176\u7f5a\u7acb\u8f6d\u7284\u65f6\u5b53\u6c14\u89ce\u9f2f\u7ef5\u9876\u5a1c\u65ee\u9190\u800b\u5b51\u8621\u5a09\u704c\u74de\u81e2\u81ec\u5f0a\u8885\u9f99\u4e3a\u5476\u8004\u8315\u884c\u8e3d\u89ca\u89d2\u65ef\u867a\u8e40\u992e\u6c86\u6d95\u4f11\u965f\u83a0\u8f69\u6ec2\u56f9\u4e0d\u5a77\u5426\u9f98\u55df";


    private void generateVerifyText() {
        try {
            Random random = new Random();
            // The bound is the length minus five, so the index runs from 0 to the length minus 6;
            // with a ten-character pool, nextInt(5) gives 0 to 4, and the last possible run covers
            // positions 4 to 7. Pools shorter than six characters make nextInt throw, which the
            // catch absorbs, leaving the previous text in place.
            int index = random.nextInt(charPool.length() - 4 - 1);
            String text = charPool.substring(index, index + 4);
            verifyView.setVerifyText(text);
            verifyTextView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_verification";
    }

    @Override
    public void initViews(View rootView) {
        verifyView = (TapVerificationView) rootView.findViewById(ResUtil.getResId("id", "tapVerificationView"));
        verifyView.setVerifyListener(new StateCallback() {
            @Override
            public void onSelect(boolean isSuccess) {
                if (isSuccess) {
                    // The success event is tracked only when a callback is set; the same holds for
                    // the failure event below.
                    if (callback != null) {
                        callback.onDone();
                        ReportSdk.getInstance().trackEvent("690");
                    }
                    dismiss();
                } else {
                    if (callback != null) {
                        callback.onCancel();
                        ReportSdk.getInstance().trackEvent("700");
                    }
                    // A failed attempt draws a fresh text, so each retry faces a new sequence.
                    generateVerifyText();
                }

            }
        });
        verifyTextView = (TextView) rootView.findViewById(ResUtil.getResId("id", "tvVerifyText"));
        refreshButton = (Button) rootView.findViewById(ResUtil.getResId("id", "btnRefreshVerify"));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateVerifyText();
                verifyView.reset();
            }
        });
        // Non-cancelable, so the dialog closes only after a successful verification.
        setCancelable(false);
        generateVerifyText();
        ReportSdk.getInstance().trackEvent("680");
    }


    public void setCallback(ChoiceListener callback) {
        this.callback = callback;
    }


    /**
     * Must be called before initViews to affect the first text; a pool needs at least six
     * characters for generateVerifyText to produce one.
     */
    public void setCharPool(String charPool) {
        this.charPool = charPool;
    }
}
