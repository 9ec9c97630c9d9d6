/*
 * Shows a non-cancelable prompt whose button opens a BindPhoneDialog and whose close icon
 * dismisses the prompt. initViews binds the views and registers the fragment on the
 * EventDispatcher bus, and onDestroy releases it again. initViews also applies the mode given
 * earlier through setMode, where mode 2 hides the close icon. Outside channel ids "1" and "68",
 * and when ChannelControlManager.isEltator() is false, the title and button get a fixed background
 * color.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.Marker;
import sdk.game.entry.net.config.AppConfig;
import com.eltator.gamesdk.manager.ChannelControlManager;
import app.support.ResUtil;
import event.dispatch.EventDispatcher;

public class BindPhoneSwitchDialog extends BaseDialogFragment {
    private ImageView closeButton;
    private TextView bindPhoneButton, titleText;
    private int mode;

    /**
     * Builds a new BindPhoneDialog with an empty Marker callback on every click.
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
     */
    private void showBindPhoneDialog() {
        BindPhoneDialog bindPhoneDialog = new BindPhoneDialog();
        bindPhoneDialog.setCallback(new Marker() {
        });
        bindPhoneDialog.setCancelable(false);
        if (!bindPhoneDialog.isAdded() && !bindPhoneDialog.isVisible() && !bindPhoneDialog.isRemoving())
            getActivity().getFragmentManager().beginTransaction().add(bindPhoneDialog, "twBindingPhoneDialog").commitAllowingStateLoss();
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_bind_phone_switch";
    }

    /**
     * Set this before the view is created, because initViews reads mode only once.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void initViews(View view) {
        setCancelable(false);
        EventDispatcher.getInstance().register(this);
        bindPhoneButton = (TextView) view.findViewById(ResUtil.getResourceId(getActivity(), "id", "eltator_tv_dialog_bind_phone"));

        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindPhoneDialog();
            }
        });
        closeButton = (ImageView) view.findViewById(ResUtil.getResourceId(getActivity(), "id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        if (mode == 2) {
            closeButton.setVisibility(View.GONE);
        }
        titleText = (TextView) view.findViewById(ResUtil.getResourceId(getActivity(), "id", "eltator_tv_dialog_title"));
        // The isEmpty check comes first, so a null or empty channelId never reaches the equals
        // calls.
        if (!TextUtils.isEmpty(AppConfig.channelId) && !AppConfig.channelId.equals("1") && !AppConfig.channelId.equals("68") && !ChannelControlManager.isEltator()) {
            if (titleText != null)
                titleText.setBackgroundColor(0xff3389ec);
            if (bindPhoneButton != null)
                bindPhoneButton.setBackgroundColor(0xff3389ec);
        }
        reportOnLayout(view, "140");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews, so the bus stops holding this fragment.
        EventDispatcher.getInstance().unregister(this);
    }
}
