/*
 * A popup that lists either years or months for the pay-record date picker. The constructor keeps
 * the given size and builds both lists. setType stores which list to use and then calls
 * initContent from the base class. initViews, which reads type, fills the adapter, sizes the popup
 * and makes it focusable. A row click posts only the row index, as a DatePositionEvent, and closes
 * the popup.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.CommonAdapter;
import app.adapter.ViewHolder;
import app.support.ResUtil;
import event.DatePositionEvent;
import event.dispatch.EventDispatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectDatePopup extends BasePopupWindow {

    private CommonAdapter<String> dateAdapter;

    private ListView dateList;
    private int width, height;
    private String type;

    /**
     * 年、月列表
     */
    private List<String> years, months;

    public SelectDatePopup(Activity activity, int width, int height) {
        super(activity);
        this.width = width;
        this.height = height;
        Log.i("gamesdk", "pop width : " + width);
        Log.i("gamesdk", "pop height : " + height);
        // Builds the lists once, from the current year at construction.
        populateDates(Calendar.getInstance().get(Calendar.YEAR));

    }

    /**
     * Months run from "01" to "12". Years count down from the given year to 2015, newest first, so
     * a year two past 2015 gives three entries. A year before 2015 gives an empty list.
     */
    private void populateDates(int year) {
        years = new ArrayList<String>();
        months = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            months.add((i < 10 ? ("0" + i) : ("" + i + "")) + "");
        }
        for (int i = 0; i <= (year - 2015); i++) {
            years.add((year - i) + "");
        }
    }

    @Override
    public String getLayoutName() {
        return "eltator_pop_select_payrecord_date";
    }

    @Override
    public void initViews(View view) {

        dateList = (ListView) view.findViewById(ResUtil.getResId("id", "eltator_ls_select_payrecord_data"));
        // 年、月列表
        dateAdapter = new CommonAdapter<String>(activity, ResUtil.getResId("layout","eltator_item_select_payrecord_date")) {
            @Override
            public void convert(ViewHolder item, String s, int position, View view) {
                item.setText(ResUtil.getResId("id", "eltator_tv_select_payrecord_data"), s);
                item.setTextColor(ResUtil.getResId("id","eltator_tv_select_payrecord_data"),ResUtil.getResId("color","eltator_dec_text_black_color"));
            }
        };

        dateList.setAdapter(dateAdapter);

        dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is posted, so the receiver depends on this order (newest year
                // first, January first) to turn the index back into a value.
                EventDispatcher.getInstance().post(new DatePositionEvent(position));
                dismiss();
            }
        });
        // 更新列表数据
        dateAdapter.setData(type.equals("year") ? years : months);
        setWidth(width);
        setHeight(height);
        // 设置弹窗显示背景为白色
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        // 设置弹窗获得焦点,点击返回键或者触碰至弹窗内容之外时弹窗消失
        setFocusable(true);
        // 设置弹窗显示的背景
        setBackgroundDrawable(dw);

    }

    public void setType(String type) {
        this.type = type;
        initContent();

    }
}
