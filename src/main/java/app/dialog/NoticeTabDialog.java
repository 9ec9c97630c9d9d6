/*
 * Two-tab notice dialog that switches between a web fragment for new notices and a list fragment
 * for history inside one container. onCreate registers with the event dispatcher, then
 * setupFragments either adds both child fragments or, when restoring, finds them by tag. It then
 * requests the notice data straight away, and the result is posted through the dispatcher instead
 * of being passed to a fragment. Checking a tab hides one child, shows the other and reports an
 * event. For channels outside the listed ones it also recolours the tabs.
 */
package app.dialog;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import sdk.game.entry.net.config.AppConfig;
import com.eltator.gamesdk.manager.ChannelControlManager;
import event.dispatch.EventDispatcher;
import sdk.model.NoticeData;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import app.report.ReportSdk;
import app.support.ResUtil;
import ui.fragment.NoticeListFragment;
import ui.fragment.NoticeWebFragment;

/**
 * 公告/消息 切换弹窗
 */

public class NoticeTabDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Both children share one container, and tab switches only hide and show them, so each keeps
     * its own state.
     */
    private NoticeListFragment noticeListFragment;
    private NoticeWebFragment newMessageFragment;

    private RadioGroup tabGroup;

    private RadioButton newTab;
    private RadioButton historyTab;
    private ImageView closeButton;
    private TextView titleView;

    private void setupFragments(Bundle bundle) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (bundle != null) {
            // Found by the same tags that the fresh-start branch uses when adding them.
            noticeListFragment = (NoticeListFragment) getChildFragmentManager().findFragmentByTag("noticeListFragment");
            newMessageFragment = (NoticeWebFragment) getChildFragmentManager().findFragmentByTag("newMessageFragment");
        } else {
            newMessageFragment = new NoticeWebFragment();
            noticeListFragment = new NoticeListFragment();
            transaction.add(ResUtil.getResId("id", "eltator_fl_notice"), newMessageFragment, "newMessageFragment");
            transaction.add(ResUtil.getResId("id", "eltator_fl_notice"), noticeListFragment, "noticeListFragment");
        }
        transaction.commit();
        // Runs on every onCreate, restores included.
        loadNotices();
    }

    private void loadNotices() {
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setTag("get_gg");
        requestBuilder.addParam("type", "1");
        // No user is signed in when the dialog is restored after the process was killed.
        requestBuilder.addParam("uname", AppConfig.loginResponse != null ? AppConfig.loginResponse.getUserName() : "");
        ResponseCallback<NoticeData> callback = new ResponseCallback<NoticeData>(NoticeData.class) {
            @Override
            protected void onSuccess(NoticeData data) {
                // The response is broadcast as an event, so dispatcher subscribers receive it
                // without holding a reference to this dialog.
                EventDispatcher.getDefault().post(data);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
            }
        };
        requestBuilder.build().start(callback);
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_notice";
    }

    @Override
    public void initViews(View view) {
        tabGroup = (RadioGroup) view.findViewById(ResUtil.getResId("id", "eltator_rg_notice"));
        newTab = (RadioButton) view.findViewById(ResUtil.getResId("id", "eltator_rb_new_notice"));
        historyTab = (RadioButton) view.findViewById(ResUtil.getResId("id", "eltator_rb_select_history"));
        tabGroup.setOnCheckedChangeListener(this);
        // Checked after the listener is attached, so onCheckedChanged runs for the first tab
        // whenever this changes the checked state.
        newTab.setChecked(true);
        closeButton = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));

        // Channels other than "1", "68" and the main channel get a plain blue title instead of the
        // layout's background.
        if (!AppConfig.channelId.equals("1") && !AppConfig.channelId.equals("68") && !ChannelControlManager.isEltator()) {
            titleView.setBackground(null);
            titleView.setBackgroundColor(0xFF3389EC);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment hideFragment = null;
        Fragment showFragment = null;

        // Each tab reports its own event id ("470" for new, "490" for history) every time it
        // becomes checked.
        if (checkedId == newTab.getId()) {
            showFragment = newMessageFragment;
            hideFragment = noticeListFragment;
            ReportSdk.getInstance().trackEvent("470");
            //修改为白色字体
            if (!AppConfig.channelId.equals("1") && !AppConfig.channelId.equals("68") && !ChannelControlManager.isEltator()) {
                newTab.setBackgroundColor(0xFF3389EC);
                newTab.setTextColor(Color.WHITE);
                historyTab.setBackgroundColor(Color.WHITE);
                historyTab.setTextColor(0xFF3389EC);
            }
            transaction.hide(hideFragment).show(showFragment);
        } else if (checkedId == historyTab.getId()) {
            showFragment = noticeListFragment;
            hideFragment = newMessageFragment;
            ReportSdk.getInstance().trackEvent("490");
            //修改为白色字体
            if (!AppConfig.channelId.equals("1") && !AppConfig.channelId.equals("68") && !ChannelControlManager.isEltator()) {
                historyTab.setBackgroundColor(0xFF3389EC);
                historyTab.setTextColor(Color.WHITE);
                newTab.setBackgroundColor(Color.WHITE);
                newTab.setTextColor(0xFF3389EC);
            }
            transaction.hide(hideFragment).show(showFragment);
        } else {
            // Any other id returns without committing the empty transaction.
            return;
        }
        // Allowing state loss keeps a tab switch after the state save from throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (closeButton == v) {
            // Goes through the base dismiss, which picks the state-loss variant when state is
            // already saved.
            dismiss();
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        // Builds the child fragments after super.onCreate has restored them; onDestroy unregisters.
        EventDispatcher.getDefault().register(this);
        super.onCreate(bundle);
        setupFragments(bundle);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventDispatcher.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
