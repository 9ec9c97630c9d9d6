/*
 * Lists the logged-in user's recharge records. initViews binds the views, builds an adapter that
 * maps each PayRecordItem to its title, time and money, and starts a first load. loadRecords sends
 * the "get_yb_list" request and shows a loading dialog until the reply arrives. It then fills the
 * adapter on success or shows a toast with the failure message. The select icon opens
 * SelectPayRecordDateDialog, which posts a DateSelection on the bus. This dialog listens for it
 * from onAttach to onDestroy and reloads for the picked month.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.CommonAdapter;
import app.adapter.ViewHolder;
import sdk.game.entry.net.config.AppConfig;
import app.data.model.PayRecordItem;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import sdk.game.entry.ui.toast.ToastUtil;
import com.eltator.gamesdk.manager.ChannelControlManager;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.LoadingDialog;
import event.DateSelection;
import event.dispatch.EventDispatcher;

/**
 * 充值记录
 */
public class PayRecordDialog extends BaseDialogFragment {
    private ImageView selectButton, closeButton;
    private RelativeLayout recordLayout;
    private TextView dateText, moneyText, titleText;

    protected CommonAdapter<PayRecordItem> adapter;

    private ListView recordList;

    @Override
    public String getLayoutName() {
        return "eltator_dialog_pay_record";
    }

    /**
     * 拉取充值记录
     */
    private void loadRecords(String type) {
        // The loading dialog is dismissed in both onSuccess and onFailure, so every finished
        // request closes it.
        LoadingDialog.show(hostActivity, "", false);
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setTag("get_yb_list");
        // Needs AppConfig.loginResponse to be set, so the user must have logged in before this
        // dialog loads.
        requestBuilder.addParam("uname", AppConfig.loginResponse.getUname());
        requestBuilder.addParam("type", type);
        requestBuilder.build().start(new ResponseCallback<PayRecordItem.ListResponse>(PayRecordItem.ListResponse.class) {
            @Override
            protected void onSuccess(PayRecordItem.ListResponse response) {
                LoadingDialog.dismiss();
                // Replaces the whole list with the reply, so each load shows only the records for
                // that type.
                adapter.setData(response.getData());
            }

            @Override
            protected void onFailure(int code, String message) {
                LoadingDialog.dismiss();
                ToastUtil.show(hostActivity, message);
            }
        });
    }

    /**
     * The month picked in SelectPayRecordDateDialog: shown and its records loaded.
     */
    public void onEventMainThread(DateSelection selection) {
        // Pads months below 10 with a zero. Year Y with month 3 gives "Y-03", and month 11 gives
        // "Y-11". The same string is shown and sent as the request type.
        String date = selection.getYear() + "-" + (selection.getMonth() < 10 ? "0" : "") + selection.getMonth();
        dateText.setText(date);
        loadRecords(date);
    }

    @Override
    public void initViews(View view) {
        dateText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_pay_record_date"));

        recordLayout = (RelativeLayout) view.findViewById(ResUtil.getResId("id", "eltator_rl_payrecord"));
        titleText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));

        if (!AppConfig.channelId.equals("1") && !AppConfig.channelId.equals("68") &&  titleText != null && !ChannelControlManager.isEltator()) {
            // Clearing the background resource first lets the plain color take the place of the
            // layout's drawable.
            titleText.setBackgroundResource(0);
            titleText.setBackgroundColor(0xff3389ec);
        }
        moneyText = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_pay_record_money"));
        // The color resource is looked up by name through ResUtil and passed to getColor.
        moneyText.setTextColor(getResources().getColor(ResUtil.getResId("color","eltator_main_text_hint")));

        recordList = (ListView) view.findViewById(ResUtil.getResId("id", "eltator_lv_pay_record"));

        selectButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_img_select"));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPayRecordDateDialog dialog = new SelectPayRecordDateDialog();
                dialog.show(getFragmentManager(), "TwSelectPayRecordDialog");

            }
        });
        closeButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayRecordDialog.this.dismiss();
            }
        });

        adapter = new CommonAdapter<PayRecordItem>(hostActivity, ResUtil.getResId("layout","eltator_item_pay_record")) {
            @Override
            public void convert(ViewHolder item, PayRecordItem payRecordItem, int position, View view) {
                item.setText(ResUtil.getResId("id", "eltator_pay_record_title"), payRecordItem.getTitle());
                item.setText(ResUtil.getResId("id", "eltator_pay_record_time"), payRecordItem.getTime());
                item.setTextColor(ResUtil.getResId("id", "eltator_pay_record_time"),ResUtil.getResId("color","eltator_main_text_hint"));
                // Appends ".00" to the money text, so an amount of 30 shows as "30.00".
                item.setText(ResUtil.getResId("id", "eltator_tv_pay_record_money"), payRecordItem.getMoney() + "" + ".00");
            }
        };
        recordList.setAdapter(adapter);
        // The first load sends an empty type. Later loads send the picked year and month.
        String type = "";
        loadRecords(type);

    }

    @Override
    public void onAttach(Activity activity) {
        // Registers at attach time, before the view exists, and stays registered until onDestroy.
        EventDispatcher.getInstance().register(this);
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
    }
}
