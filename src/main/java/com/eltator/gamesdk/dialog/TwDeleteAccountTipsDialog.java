package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * Confirmation dialog. Agree notifies the listener, then dismisses. Not agree only dismisses.
 */
public class TwDeleteAccountTipsDialog extends BaseDialogFragment implements View.OnClickListener {

  private TextView mTextViewNotAgree;
  private TextView mTextViewAgree;
  private OnButtonClickListener mButtonClickListener;

  public interface OnButtonClickListener {
    void onAgree();
  }

  @Override public String getLayoutId() {
    return "eltator_dialog_delete_account_tips";
  }

  @Override public void initView(View view) {
    mTextViewNotAgree =
      (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_delete_account_tv_not_agree"));
    mTextViewAgree = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_delete_account_tv_agree"));

    mTextViewNotAgree.setOnClickListener(this);
    mTextViewAgree.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    if (v == mTextViewAgree) {
      // The listener is optional. With none set, agree behaves like not agree.
      if (mButtonClickListener != null) {
        mButtonClickListener.onAgree();
      }
      dismiss();
    } else if (v == mTextViewNotAgree) {
      dismiss();
    }
  }

  public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
    this.mButtonClickListener = buttonClickListener;
  }
}
