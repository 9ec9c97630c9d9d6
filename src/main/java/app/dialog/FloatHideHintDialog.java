/*
 * Shows an animated gesture hint and a label that lets the player flip the saved supportSensor
 * pref, which the toasts tie to hiding the floating button. A tap on the label reads the current
 * pref and writes its opposite. Turning the pref off also unregisters the sensor; turning it on
 * refreshes the floating window's visibility. The dialog then closes. The close icon only
 * dismisses.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.support.FloatWindowManager;
import app.support.PrefsUtils;
import app.support.ResUtil;
import sdk.game.entry.ui.toast.ToastUtil;
import ui.floating.FloatingButtonWindow;

public class FloatHideHintDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView hideFloatIcon;
    private ImageView closeView;
    private TextView hideFloatText;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_float_hide_hint";
    }

    @Override
    public void initViews(View view) {
        hideFloatIcon = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_hide_float"));
        closeView = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(this);
        hideFloatText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_hide_float"));
        hideFloatText.setOnClickListener(this);

        // The drawable id is boxed as an Integer so Glide treats it as a resource to load, which
        // lets the gesture GIF animate.
        Glide.with(getActivity()).load(Integer.valueOf(ResUtil.getResId("drawable", "eltator_gif_gesture"))).into(hideFloatIcon);
        // The pref defaults to false, so a player who never set it sees the label for turning the
        // feature on.
        hideFloatText.setText((boolean) PrefsUtils.getPref(hostActivity, PrefsUtils.supportSensor, false) ? "取消隐藏" : "确认隐藏");
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
        }
        // Without an accelerometer the tap does nothing and the dialog stays open.
        if (v == hideFloatText && FloatWindowManager.getInstance().isSupportSensor(getActivity())) {
            if ((boolean) PrefsUtils.getPref(hostActivity, PrefsUtils.supportSensor, false)) {
                PrefsUtils.putPref(hostActivity, PrefsUtils.supportSensor, false);
                FloatWindowManager.getInstance().unregisterSensor();
                ToastUtil.show(getActivity(), "关闭隐藏悬浮球功能");
            } else {
                PrefsUtils.putPref(hostActivity, PrefsUtils.supportSensor, true);
                FloatingButtonWindow.getInstance().updateVisibility(true);
                ToastUtil.show(getActivity(), "开启隐藏悬浮球功能");
            }
            dismiss();
        }
    }
}
