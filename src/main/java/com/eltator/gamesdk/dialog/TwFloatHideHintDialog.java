/*
 * Explains and toggles hiding the floating ball by a sensor gesture, kept as the SUPPORTSENSOR
 * preference. The button label reflects the stored flag when the view is built. A tap flips the
 * flag and registers or unregisters the sensor only if the device supports it; otherwise the tap
 * does nothing and the dialog stays open.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.floatView.TwFloatView;
import com.eltator.gamesdk.glide.Glide;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class TwFloatHideHintDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView eltator_iv_hide_float;
    private ImageView eltator_iv_close_dia;
    private TextView eltator_tv_dialog_hide_float;//确认隐藏

    @Override
    public String getLayoutId() {
        return "eltator_dialog_float_hide_hint";
    }

    @Override
    public void initView(View view) {
        eltator_iv_hide_float = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_hide_float"));
        eltator_iv_close_dia = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_tv_dialog_hide_float = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_hide_float"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_tv_dialog_hide_float.setOnClickListener(this);
        // The drawable id is looked up by name and boxed as an Integer so Glide treats it as a
        // resource id for the gesture animation.
        Glide.with(getActivity()).load(Integer.valueOf(TwUtils.addRInfo("drawable", "eltator_gif_gesture"))).into(eltator_iv_hide_float);

        // The preference defaults to false when absent, so a first showing offers to enable
        // hiding.
        Boolean isSupportSensor = (Boolean) SPUtils.get(mContext, SPUtils.SUPPORTSENSOR, false);
        if (isSupportSensor) {
            eltator_tv_dialog_hide_float.setText("取消隐藏");
        } else {
            eltator_tv_dialog_hide_float.setText("确认隐藏");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == eltator_iv_close_dia) {
            dismiss();
        }
        if (view == eltator_tv_dialog_hide_float) {
            // On a device without the sensor this check fails and the button click is ignored.
            if (TurnHideSensorUtils.getInstance().isSupportSensor(getActivity())) {
                Boolean isSupportSensor = (Boolean) SPUtils.get(mContext, SPUtils.SUPPORTSENSOR, false);
                if (isSupportSensor) {
                    // Turning off also unregisters the sensor at once, so the gesture stops
                    // working without a restart.
                    SPUtils.put(mContext, SPUtils.SUPPORTSENSOR, false);
                    TurnHideSensorUtils.getInstance().unRegisterSensor();
                    ToastUtils.toastShow(getActivity(),"关闭隐藏悬浮球功能");
                } else {
                    // The flag is written before initSensor(true) registers the sensor.
                    SPUtils.put(mContext, SPUtils.SUPPORTSENSOR, true);
                    TwFloatView.getInstance().initSensor(true);
                    ToastUtils.toastShow(getActivity(),"开启隐藏悬浮球功能");
                }
                dismiss();
            }
        }

    }
}
