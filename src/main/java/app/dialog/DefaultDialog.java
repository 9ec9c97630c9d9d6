/*
 * A single shared confirm dialog that callers set up through chained setters and then show.
 * getInstance creates the one instance lazily. The setters only store the title, content,
 * listeners and hideRight, and initViews reads them when the view is built, so they must be called
 * before show. A button that has no listener simply dismisses the dialog. show does nothing while
 * the fragment is already attached, and onDestroy releases the shared reference.
 */
package app.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.manager.ChannelControlManager;
import app.support.ResUtil;
import sdk.util.MetaDataUtil;

public class DefaultDialog extends BaseDialogFragment {
    /**
     * Stays set from the first getInstance call until this instance's onDestroy.
     */
    private static DefaultDialog instance;
    private TextView titleText;
    private TextView contentText;
    private TextView leftText;
    private TextView rightText;

    private String content, title;
    private View.OnClickListener leftListener, rightListener;
    private View.OnClickListener titleListener;
    private boolean hideRight = false;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each making a dialog.
     */
    public static DefaultDialog getInstance() {
        if (instance == null) {
            synchronized (DefaultDialog.class) {
                if (instance == null) {
                    instance = new DefaultDialog();
                }
            }
        }
        return instance;
    }

    public DefaultDialog setLeftListener(View.OnClickListener onClickListener) {
        this.leftListener = onClickListener;
        return this;
    }


    public DefaultDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Wraps setCancelable, which returns void, so the call can sit in the setter chain.
     */
    public DefaultDialog applyCancelable(boolean isCancelable){
        super.setCancelable(isCancelable);
        return this;
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_showdefault";
    }

    @Override
    public void initViews(View view) {
        titleText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_title"));
        // A null or empty title leaves the text that the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (titleListener != null) {
            titleText.setOnClickListener(titleListener);
        }
        contentText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_content"));
        contentText.setText(content);
        leftText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_lift"));
        // The left button is fixed as the confirm label and the right button as the cancel label.
        // Only their listeners can be configured.
        leftText.setText("确定");

        // A supplied listener replaces the default dismiss, so that listener has to close the
        // dialog itself if that is wanted.
        if (leftListener != null) {
            leftText.setOnClickListener(leftListener);
        } else {
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        rightText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_right"));
        rightText.setText("取消");

        if (rightListener != null) {
            rightText.setOnClickListener(rightListener);
        } else {
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // GONE removes the right button from the layout, so only the left button remains.
        if (hideRight) {
            rightText.setVisibility(View.GONE);
        }

        // Reads the channel from the manifest metadata as an int and turns it into a string, so
        // channels compare as text with "1" and "68". The other dialogs read AppConfig.channelId
        // instead.
        String TANWANCHANNELID = "" + MetaDataUtil.getIntMeta(getActivity() ,"ELTATOR_CHANNELID");
        if (!"1".equals(TANWANCHANNELID) && !"68".equals(TANWANCHANNELID) && !ChannelControlManager.isEltator()) {
            if (titleText != null)
                titleText.setBackgroundColor(0xff3389ec);
        }

    }


    public DefaultDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public DefaultDialog setHideRight(boolean hide) {
        hideRight = hide;
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A manager is set from the moment show adds the fragment, before it is visible.
        if (getFragmentManager() == null)
            super.show(manager, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next getInstance starts afresh, holding no closed activity and no earlier settings.
        if (instance == this)
            instance = null;
    }


}
