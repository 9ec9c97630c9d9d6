/*
 * A reusable confirm dialog with a title, scrollable content and up to two buttons, configured
 * through chained setters before it is shown. getInstance hands out one shared instance, so every
 * setting stays in place for later shows until it is set again. initViews applies the stored
 * settings, falling back to default button labels and to plain dismissal when no click listener
 * was given. onStart sizes the window from the screen's dimensions and orientation. show and
 * dismiss use the state-loss-tolerant fragment calls, so they do not throw after the activity has
 * saved its state.
 */
package app.dialog;

import android.app.FragmentManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.support.ResUtil;

public class CommonDialog extends BaseDialogFragment {

    /**
     * Single shared dialog returned by getInstance; because it is reused, the fields below keep
     * the values from the previous configuration.
     */
    private static CommonDialog instance;

    private TextView titleView;

    private View.OnClickListener titleClickListener;

    private TextView contentView;

    private TextView leftButton;

    private View.OnClickListener leftClickListener;

    private TextView rightButton;

    private View.OnClickListener rightClickListener;

    private String title;

    private String content;

    /**
     * -1 means keep the layout's text size; any other value is applied in dp.
     */
    private int contentTextSize = -1;

    private String leftText;

    private String rightText;

    private boolean hideRightButton = false;

    /**
     * 1 makes a landscape window three quarters of the screen width; any other value sizes a
     * landscape window from the screen height (see onStart).
     */
    private int windowMode = 0;



    /**
     * The null check is repeated inside the lock so two threads racing past the first check create
     * only one instance.
     */
    public static CommonDialog getInstance() {
        if (null == instance) {
            synchronized (CommonDialog.class) {
                if (null == instance) {
                    instance = new CommonDialog();
                }
            }
        }

        return instance;
    }

    public CommonDialog setContentTextSize(int contentTextSize){
        this.contentTextSize = contentTextSize;
        return  this;
    }

    public CommonDialog setTitleClickListener(View.OnClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
        return this;
    }

    public CommonDialog setContent(String content) {

        this.content = content;
        return this;
    }

    /**
     * Forwards to setCancelable and returns this so it can sit in the setter chain.
     */
    public CommonDialog setCancelableFlag(boolean flag) {

        super.setCancelable(flag);
        return this;
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_commom";
    }

    @Override
    public void initViews(View rootView) {
        // The defaults are written into the fields, so on the shared instance they remain as the
        // labels for later shows until replaced by a setter.
        if (TextUtils.isEmpty(leftText)) {
            leftText = "确定";
        }
        if (TextUtils.isEmpty(rightText)) {
            rightText = "取消";
        }

        titleView = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_title"));
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (null != titleClickListener) {
            titleView.setOnClickListener(titleClickListener);
        }

        contentView = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_content"));
        if(contentTextSize != -1){
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentTextSize);
        }
        contentView.setText(content);
        // Scrolling movement lets long content scroll inside the fixed-size window set in onStart.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        leftButton = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_lift"));
        leftButton.setText(leftText);
        // Without a listener the button just dismisses; a supplied listener replaces that
        // behaviour, so it must dismiss the dialog itself if closing is wanted.
        if (null != leftClickListener) {
            leftButton.setOnClickListener(leftClickListener);
        } else {
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        rightButton = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_dialog_right"));
        rightButton.setText(rightText);
        if (null != rightClickListener) {
            rightButton.setOnClickListener(rightClickListener);
        } else {
            rightButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // GONE removes the right button from the layout entirely rather than leaving an empty
        // slot.
        if (hideRightButton) {
            rightButton.setVisibility(View.GONE);
        }


    }


    public CommonDialog setWindowMode(int windowMode){
        this.windowMode = windowMode;
        return this;
    }


    public CommonDialog setLeftClickListener(View.OnClickListener leftClickListener){
        this.leftClickListener = leftClickListener;
        return this;
    }

    public CommonDialog setRightClickListener(View.OnClickListener rightClickListener){
        this.rightClickListener = rightClickListener;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setLeftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public CommonDialog setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }



    public CommonDialog setHideRightButton(boolean hideRightButton) {
        this.hideRightButton = hideRightButton;
        return this;
    }


    /**
     * Routed to dismissAllowingStateLoss, so every dismissal, including the default button
     * handlers, works even after the activity has saved its state.
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Example: a 1920x1080 landscape screen gives 810x756 in mode 0 and 1440x756 in mode 1; a
     * 1080x1920 portrait screen gives 810x756, since both sides come from the width.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The layout is applied only once the dialog and its window exist.
        if (null != getDialog() && null != getDialog().getWindow()) {
            if (dm.widthPixels > dm.heightPixels) {
                if (windowMode == 1) {
                    getDialog().getWindow().setLayout((int) (dm.widthPixels * .75),
                            (int) (dm.heightPixels * .7));
                } else {
                    getDialog().getWindow().setLayout((int) (dm.heightPixels * .75),
                            (int) (dm.heightPixels * .7));
                }

            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * .75),
                        (int) (dm.widthPixels * .7));
            }

        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips the show if this fragment is already added or another fragment already holds the
        // tag, which keeps the shared instance from being added twice.
        if (!isAdded() && manager.findFragmentByTag(tag) == null) {
            if (getActivity() != null) {
                // isDestroyed exists from API 17, so older versions check only isFinishing; these
                // checks run only when the fragment already has an activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
            }
            // On API 24 and later the add is committed synchronously; earlier versions commit and
            // then flush pending transactions, so in both cases the dialog is attached before show
            // returns.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                manager.beginTransaction().add(this, tag).commitNowAllowingStateLoss();
            } else {
                manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
        }
    }
}
