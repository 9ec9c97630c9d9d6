/*
 * Lets the user pick a year and month for the pay records and posts the choice as a DateSelection.
 * initViews shows the current year and month, stores them in selectedDate and registers on the
 * bus. After the first layout, it creates a SelectDatePopup sized from the year row. Tapping a row
 * records which row was tapped in selection and drops the popup below it. The popup's
 * DatePositionEvent updates the text and selectedDate. Confirm posts selectedDate and closes the
 * dialog, and onDismiss unregisters.
 */
package app.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.game.entry.net.config.AppConfig;
import com.eltator.gamesdk.manager.ChannelControlManager;
import app.support.ResUtil;
import event.DatePositionEvent;
import event.DateSelection;
import event.dispatch.EventDispatcher;

import java.util.Calendar;

/**
 * 选择充值记录时间的对话框
 */
public class SelectPayRecordDateDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private RelativeLayout yearLayout, monthLayout;
    private TextView yearText, monthText, titleText;
    /**
     * Names the row that opened the popup, either "year" or "moon". It stays null until the first
     * tap.
     */
    private String selection = null;
    private Button confirmButton;
    private SelectDatePopup datePopup;
    /**
     * Created only when null, so a later initViews on the same fragment keeps the picked values.
     */
    private DateSelection selectedDate;


    @Override
    public String getLayoutName() {
        return "eltator_dialog_select_payrecord_date";
    }

    @Override
    public void initViews(View view) {
        EventDispatcher.getInstance().register(this);

        closeButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        yearLayout = (RelativeLayout) view.findViewById(ResUtil.getResId("id", "eltator_rl_select_year"));
        monthLayout = (RelativeLayout) view.findViewById(ResUtil.getResId("id", "eltator_rl_select_moon"));

        yearText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_select_year"));
        yearText.setTextColor(getResources().getColor(ResUtil.getResId("color","eltator_dec_text_black_color")));
        yearText.setText(Calendar.getInstance().get(Calendar.YEAR) + "");
        monthText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_select_moon"));
        monthText.setTextColor(getResources().getColor(ResUtil.getResId("color","eltator_dec_text_black_color")));
        // Calendar.MONTH counts from 0, so adding 1 shows 1 to 12 without padding.
        monthText.setText(Calendar.getInstance().get(Calendar.MONTH) + 1 + "");
        Log.i("gamesdk", Calendar.getInstance().get(Calendar.MONTH ) + "" + 1);
        confirmButton = (Button) view.findViewById(ResUtil.getResId("id", "eltator_btn_getselect_payrecord_date"));
        confirmButton.setOnClickListener(this);

        yearLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);

        titleText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));
        if (!AppConfig.channelId.equals("1") && !AppConfig.channelId.equals("68") && !ChannelControlManager.isEltator()) {
            titleText.setBackgroundColor(0xff3389ec);
            confirmButton.setBackgroundColor(0xff3389ec);
        }

        yearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Built after layout because the row's width is 0 before then. The width is used
                // for both size arguments, so the popup is square.
                datePopup = new SelectDatePopup(getActivity(), yearLayout.getWidth(), yearLayout.getWidth());
                yearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        if (selectedDate == null) {
            selectedDate = new DateSelection();
            selectedDate.setYear(Calendar.getInstance().get(Calendar.YEAR));
            selectedDate.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        }

    }

    /**
     * The row picked in SelectDatePopup: a year counts back from this year, a month from January.
     */
    public void onEventMainThread(DatePositionEvent event) {
        if ("year".equals(selection)) {
            // Position 0 is the current year, matching the popup's newest-first list, so position
            // 2 means two years back.
            int year = Calendar.getInstance().get(Calendar.YEAR) - event.getPosition();
            yearText.setText(year + "");
            selectedDate.setYear(year);
        } else {
            // Any selection other than "year", including null, is treated as a month, and position
            // 0 is January.
            int month = event.getPosition() + 1;
            monthText.setText(month + "");
            selectedDate.setMonth(month);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == yearLayout) {
            selection = "year";
        } else if (v == monthLayout) {
            selection = "moon";
        } else if (confirmButton == v) {
            // Posts the same DateSelection object each time, and PayRecordDialog formats it and
            // reloads.
            EventDispatcher.getInstance().post(selectedDate);
            dismiss();
            return;
        }
        // Reached only after a year or month tap, because confirm returns above.
        datePopup.setType(selection);
        datePopup.showAsDropDown(selection.equals("year") ? yearLayout : monthLayout);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregisters on dismiss rather than in onDestroy.
        EventDispatcher.getInstance().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        // For example, a 1920x1080 screen uses its 1920 side in either orientation, giving a
        // window of 864 by 672.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //宽高分别设置为屏幕长边的 45% 和 35%
        if (getDialog() != null && getDialog().getWindow() != null)
            if (metrics.widthPixels > metrics.heightPixels)
                getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.45),
                        (int) (metrics.widthPixels * 0.35));
            else
                getDialog().getWindow().setLayout((int) (metrics.heightPixels * 0.45),
                        (int) (metrics.heightPixels * 0.35));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Logs the tag at error level after showing.
        Log.e("gamesdk", tag);
    }
}
