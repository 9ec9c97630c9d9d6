/*
 * Confirms an account deletion step: the agree button notifies an optional listener and closes,
 * and the other button only closes.
 */
package com.eltator.gamesdk.dialog;

import app.dialog.BaseDialogFragment;
import android.view.View;
import android.widget.TextView;

import app.support.ResUtil;

public class TwDeleteAccountTipsDialog extends BaseDialogFragment implements View.OnClickListener {

  private TextView mTextViewNotAgree;
  private TextView mTextViewAgree;
  private OnButtonClickListener mButtonClickListener;

  public interface OnButtonClickListener {
    void onAgree();
  }

  @Override public String getLayoutName() {
    return "eltator_dialog_delete_account_tips";
  }

  @Override public void initViews(View view) {
    mTextViewNotAgree =
      (TextView) view.findViewById(ResUtil.getResId("id", "eltator_delete_account_tv_not_agree"));
    mTextViewAgree = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_delete_account_tv_agree"));

    mTextViewNotAgree.setOnClickListener(this);
    mTextViewAgree.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    if (v == mTextViewAgree) {
      // The listener is optional, but the dialog closes on agree whether or not one is set.
      // onAgree runs before dismiss.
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
