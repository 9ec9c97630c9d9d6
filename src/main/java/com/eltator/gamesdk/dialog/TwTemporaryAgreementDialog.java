/*
 * Shows a one-time agreement notice whose text links two keywords to web pages, with one or two
 * buttons. `setData` must supply the data before the views are built. A non-empty "agreement"
 * preference switches to the second text and a single button. Tapping a keyword opens
 * `TwCommonWebActivity` with the paired URL, and either button dismisses the dialog and then calls
 * the click listener. `onStart` sizes the window from the shorter screen side.
 */
package com.eltator.gamesdk.dialog;

import app.dialog.BaseDialogFragment;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import sdk.main.GameSdk;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import android.util.Log;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import app.support.PrefsUtils;
import app.support.ResUtil;

import java.util.Arrays;
import java.util.regex.Pattern;

public class TwTemporaryAgreementDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView mTextViewContent;
    private TextView mTextViewLeft;
    private TextView mTextViewRight;
    private InitBeforeBean.DataDTO  dataDTO;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_temporary_agreement";
    }

    public void setData(InitBeforeBean.DataDTO data){
        dataDTO = data;
    }

    InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetailDTO;

    @Override
    public void initViews(View view) {
        // Without data the method returns before finding views, so the buttons get no listeners
        // and the content keeps its layout default.
        userOnceDetailDTO = dataDTO == null ? null : dataDTO.getUserOnceDetail();
        if (userOnceDetailDTO == null) {
            Log.e("eltator","协议数据为 null");
            return;
        }
        mTextViewContent = view.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_content"));
        mTextViewLeft = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_lift"));
        mTextViewRight = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_right"));
        mTextViewLeft.setOnClickListener(this);
        mTextViewRight.setOnClickListener(this);

        // Stored values are not inspected: any non-empty string under "agreement" selects the
        // second text.
        String agreement = (String) PrefsUtils.getPref(GameSdk.getInstance().getActivity(), "agreement", "");
        String  content ;
        if(!TextUtils.isEmpty(agreement)){
            //已有协议记录，使用第二段文案
            content =  userOnceDetailDTO.getGameText2();
            //只保留一个按钮
            mTextViewLeft.setVisibility(View.GONE);
            mTextViewRight.setText("我知道了");
        }else {
            content =  userOnceDetailDTO.getGameText();

        }

        // Keywords and urls are paired by index, so the two arrays must stay in the same order and
        // length.
        String[] keywords = {userOnceDetailDTO.getGameService().getKeyWord(), userOnceDetailDTO.getGameSecret().getKeyWord()};
        String[] urls = {userOnceDetailDTO.getGameService().getUrl(), userOnceDetailDTO.getGameSecret().getUrl()};
        mTextViewContent.setText(getSpannableString(content,keywords,urls));
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        mTextViewContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Links every occurrence of each keyword by splitting the text on it and summing piece
     * lengths. Example: "ab KEY cd KEY" split on "KEY" gives ["ab ", " cd ", ""]; the first end is
     * 0+3+3=6, giving span 3..6, and the next is 6+4+3=13, giving span 10..13. An exception stops
     * span building but still returns the text with the spans set so far.
     */
    private SpannableString getSpannableString(String content,String[] keywords,String[] urls){
        SpannableString spannableString = new SpannableString(content);
        try {
            for (int k = 0; k < keywords.length; k++) {
                // The keyword is matched as plain text, and trailing empty pieces are kept so a
                // keyword at the very end of the text gets its link too.
                String[] spKeys = content.split(Pattern.quote(keywords[k]), -1);
                Log.e("eltator", Arrays.toString(spKeys));
                // One piece means the keyword does not occur, so no span is added.
                if(spKeys.length > 1){
                    int start = 0;
                    for (int i = 0; i < spKeys.length-1; i++) {
                        start = start + spKeys[i].length()+keywords[k].length();
                        // Copied so the anonymous span can capture the index for its URL lookup.
                        int finalK = k;
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url",urls[finalK]));
                            }
                        },start-keywords[k].length() ,start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return spannableString;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback, so the listener runs with the dialog already closing.
        if (v == mTextViewLeft) {//左
            dismiss();
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onLeftButtonClick();
            }
        } else if (v == mTextViewRight) {//右
            dismiss();
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onRightButtonClick();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(dmDisplayMetrics);
        if(getDialog() != null&&getDialog().getWindow() != null){
            if (dmDisplayMetrics.widthPixels> dmDisplayMetrics.heightPixels){
                // Example: on a 2340x1080 landscape screen the height 1080 is used, giving an
                // 864x896 window (0.8 and 0.83 of 1080, truncated).
                getDialog().getWindow().setLayout((int) ( dmDisplayMetrics.heightPixels*0.8),(int)((dmDisplayMetrics.heightPixels)*0.83));
            }else {
                getDialog().getWindow().setLayout((int) ( dmDisplayMetrics.widthPixels*0.8),(int)((dmDisplayMetrics.widthPixels)*0.83));
            }

        }
    }


    private OnButtonClickListener mOnButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
