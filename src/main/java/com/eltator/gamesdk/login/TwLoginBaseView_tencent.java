/*
 * Sizes this LinearLayout as a square whose side is the smaller of the screen width and height
 * from TwUtils, overriding the parent's measure specs.
 */
package com.eltator.gamesdk.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.eltator.gamesdk.utils.TwUtils;

public class TwLoginBaseView_tencent extends LinearLayout {

  public TwLoginBaseView_tencent(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TwLoginBaseView_tencent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TwLoginBaseView_tencent(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A 1280 by 720 landscape screen yields 720 by 720; a 720 by 1280 portrait screen yields the
    // same.
    if (TwUtils.getScreenWidth(getContext()) > TwUtils.getScreenHeight(getContext())) {
      setMeasuredDimension((int) TwUtils.getScreenHeight(getContext()),
          (int) TwUtils.getScreenHeight(getContext()));
    } else {
      setMeasuredDimension((int) TwUtils.getScreenWidth(getContext()),
          (int) TwUtils.getScreenWidth(getContext()));
    }
    // Passes EXACTLY specs of the chosen side to LinearLayout so its children are measured against
    // the square.
    super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
  }
}
