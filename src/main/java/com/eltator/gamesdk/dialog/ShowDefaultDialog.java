/*
 * A two-button message dialog kept as one shared instance through getDefault. Callers chain the
 * setters for title, content, the three listeners, one-button mode and cancelability, then call
 * show. initView reads those fields only when the view is built, so they must be set before
 * showing. Because the instance is shared, values from an earlier use stay in place until they are
 * overwritten. The two buttons fall back to dismissing the dialog when no listener is given.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.utils.TwUtils;

public class ShowDefaultDialog extends BaseDialogFragment {
    private boolean isShowOneBtn = false;
    private TextView eltator_tv_dialog_title;
    private String title;
    private String content;
    private TextView eltator_tv_dialog_content;
    private TextView eltator_tv_dialog_lift;
    private TextView eltator_tv_dialog_right;
    private View.OnClickListener liftClickListener;
    private View.OnClickListener rightClickListener;
    private View.OnClickListener eltator_Click_titleListern;
    /**
     * Set only by getDefault and never cleared, so every caller of getDefault gets the same
     * dialog.
     */
    private static ShowDefaultDialog defaultInstance = null;

    /**
     * The first check avoids taking the lock once the instance exists. The second check, inside
     * the class lock, keeps two racing first calls from creating two instances.
     */
    public static ShowDefaultDialog getDefault() {
        if (null == defaultInstance) {
            synchronized (ShowDefaultDialog.class) {
                if (null == defaultInstance) {
                    defaultInstance = new ShowDefaultDialog();
                }
            }
        }
        return defaultInstance;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_showdefault";
    }

    /**
     * Calls DialogFragment's setCancelable and returns this, so it can be chained with the other
     * setters.
     */
    public ShowDefaultDialog setDiaCancelable(boolean isCancelable) {
        super.setCancelable(isCancelable);
        return this;
    }

    public ShowDefaultDialog setShowOneBtn(boolean showOneBtn) {
        isShowOneBtn = showOneBtn;
        return this;
    }

    public ShowDefaultDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShowDefaultDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ShowDefaultDialog setLiftClickListener(View.OnClickListener liftClickListener) {
        this.liftClickListener = liftClickListener;
        return this;
    }

    public ShowDefaultDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public ShowDefaultDialog setClickTitleListern(View.OnClickListener eltator_Click_titleListern) {
        this.eltator_Click_titleListern = eltator_Click_titleListern;
        return this;
    }

    @Override
    public void initView(View view) {
        eltator_tv_dialog_title = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_title"));
        // A null or empty title leaves whatever text the layout already has.
        if (!TextUtils.isEmpty(title)) {
            eltator_tv_dialog_title.setText(title);
        }
        if (null != eltator_Click_titleListern) {
            eltator_tv_dialog_title.setOnClickListener(eltator_Click_titleListern);
        }
        eltator_tv_dialog_content = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_content"));
        eltator_tv_dialog_content.setText(content);
        eltator_tv_dialog_lift = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_lift"));
        // The left and right labels are fixed here, so callers can change the buttons' actions but
        // not their text.
        eltator_tv_dialog_lift.setText("确定");
        if (null != liftClickListener) {
            eltator_tv_dialog_lift.setOnClickListener(liftClickListener);
        } else {
            eltator_tv_dialog_lift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        eltator_tv_dialog_right = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_right"));
        eltator_tv_dialog_right.setText("取消");
        if (null != rightClickListener) {
            eltator_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            eltator_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // GONE rather than INVISIBLE, so the hidden right button takes up no space.
        if (isShowOneBtn) {
            eltator_tv_dialog_right.setVisibility(View.GONE);
        }
        // Reads the channel id from metadata as text; channels 1 and 68, or any for which isEltator
        // is true, keep the default title background.
        String ChannelId = "" + TWHttpUtils.getIntFromMateData(getActivity(), "ELTATOR_CHANNELID");
        if (!"1".equals(ChannelId) && !"68".equals(ChannelId) && !ChannelControlManager.isEltator()) {
            if (eltator_tv_dialog_title != null) {
                eltator_tv_dialog_title.setBackgroundColor(0xFF3389EC);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when already added, since the shared instance cannot be added twice.
        if (!isAdded()) {
            super.show(manager, tag);

        }

    }
}
