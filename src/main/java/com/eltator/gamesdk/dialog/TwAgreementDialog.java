/*
 * Shows a non-cancelable agreement dialog whose title, message, linked phrase and URL must be set
 * through setAgreement before the view is built. Each occurrence of the phrase in the message
 * becomes a link that opens the URL in TwCommonWebActivity. Agreeing writes the INSTALL_TREATY
 * preference and closes the dialog. Declining closes it and ends the process.
 */
package com.eltator.gamesdk.dialog;

import app.dialog.BaseDialogFragment;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import android.util.Log;
import app.support.PrefsUtils;
import app.support.ResUtil;

import java.util.Arrays;
import java.util.regex.Pattern;

public class TwAgreementDialog extends BaseDialogFragment implements View.OnClickListener {
  private TextView mTextViewTitle;
  private TextView mTextViewMessage;
  private TextView mTextViewNotAgree;
  private TextView mTextViewAgree;

  private String mTitle;
  private String mMessage;
  private String mAgreement;
  private String mUrl;

  @Override public String getLayoutName() {
    return "eltator_dialog_agreement";
  }

  @Override public void initViews(View view) {
    // Back and outside touches cannot close it, so the user must use one of the two buttons.
    setCancelable(false);
    mTextViewTitle = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_agreement_tv_title"));
    mTextViewMessage = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_agreement_tv_message"));
    mTextViewNotAgree = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_agreement_tv_not_agree"));
    mTextViewNotAgree.setOnClickListener(this);
    mTextViewAgree = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_agreement_tv_agree"));
    mTextViewAgree.setOnClickListener(this);

    mTextViewTitle.setText(mTitle);
    mTextViewMessage.setText(getSpannableString(mMessage, mAgreement, mUrl));
    // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
    mTextViewMessage.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Makes every occurrence of agreement inside message clickable, each opening url. The agreement
   * is matched as plain text. On any exception the plain text is returned.
   */
  private SpannableString getSpannableString(String message, String agreement, final String url) {
    SpannableString spannableString = new SpannableString(message);
    try {
      // keep trailing empty parts so an agreement at the end of the message is linked too
      String[] messageSp = message.split(Pattern.quote(agreement), -1);
      Log.e("eltator", Arrays.toString(messageSp));
      if (messageSp.length > 1) {
        int end = 0;
        // Each part but the last is followed by one occurrence. For "Read A and A." split on "A"
        // the parts are "Read ", " and ", ".", giving end 6 then 12 and spans 5..6 and 11..12.
        for (int i = 0; i < messageSp.length - 1; i++) {
          end += messageSp[i].length() + agreement.length();
          spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              // Every span opens the same url captured from the arguments.
              getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", url));
            }
          }, end - agreement.length(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return spannableString;
  }

  public void setAgreement(String title, String message, String agreement, String url) {
    mTitle = title;
    mMessage = message;
    mAgreement = agreement;
    mUrl = url;
  }

  @Override public void onClick(View v) {
    if (v == mTextViewAgree) {
      // Only the agree path writes this preference. Declining writes nothing before exiting.
      PrefsUtils.putPref(getActivity(), "INSTALL_TREATY", ("install"));
      dismiss();
    } else if (v == mTextViewNotAgree) {
      dismiss();
      // Ends the whole process right after the dismiss, not just this dialog.
      System.exit(0); // 关闭APP
    }
  }
}
