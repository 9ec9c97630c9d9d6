/*
 * Shows a gift code passed in through the arguments and lets the player copy it to the clipboard,
 * which also closes the dialog. The close icon only closes it. Title and button colors follow the
 * same channel rule as the other dialogs.
 */
package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.game.entry.net.config.AppConfig;
import app.support.ResUtil;

public class GiftCodeDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeView;
    private TextView giftCodeText;
    private Button copyButton;
    private TextView titleView;

    /**
     * Set from the arguments in initViews and read by the copy listener.
     */
    private String giftCode;

    /**
     * The code travels in the arguments, so the framework can recreate the dialog through the empty
     * constructor.
     */
    public GiftCodeDialog() {
    }

    public GiftCodeDialog(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("giftCode", code);
        setArguments(bundle);
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_getgift_code";
    }

    @Override
    public void initViews(View view) {
        closeView = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(this);
        giftCodeText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_giftcode"));
        // Read from the arguments each time the views are built, so a dialog rebuilt by the
        // framework shows the same code.
        giftCode = getArguments().getString("giftCode");
        giftCodeText.setText(giftCode);
        copyButton = (Button) view.findViewById(ResUtil.getResId("id", "eltator_getgiftcode_copy"));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code itself is written to the log on each copy.
                Log.i("gamesdk_getgiftcode_copy", "code=" + giftCode);
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces the clipboard's primary clip with the code as plain text, under the
                // label "kkk".
                cmb.setPrimaryClip(ClipData.newPlainText("kkk", giftCode));
                Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
                // Copying closes the dialog right after the toast.
                dismiss();
            }
        });

        titleView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));
        // Channels "1" and "68" and the main channel keep the layout colors; every other case gets a blue
        // title and copy button.
        if (!AppConfig.channelId.equals("1")&&
                !AppConfig.channelId.equals("68")&&
                !ChannelControlManager.isEltator()){
            titleView.setBackground(null);
            titleView.setBackgroundColor(Color.parseColor("#ff3389ec"));
            copyButton.setBackgroundColor(Color.parseColor("#ff3389ec"));
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener; the copy button has its own, so no
        // view check is needed here.
        dismiss();
    }
}
