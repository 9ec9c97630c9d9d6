/*
 * Hosts a PasswordFragment and a NumberCaseFragment stacked in one container and switched by a
 * two-button tab group. onCreate adds both fragments once, or finds them again by tag after a
 * restore. initViews then checks the gift tab, whose listener shows one fragment, hides the other
 * and restyles the tabs. Tab and title colors follow the same channel rule as the other dialogs.
 */
package app.dialog;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltator.gamesdk.manager.ChannelControlManager;
import sdk.game.entry.net.config.AppConfig;
import app.report.ReportSdk;
import app.support.ResUtil;

public class GiftBagDialog extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private FrameLayout contentLayout;
    //礼包兑换页面展示
    private PasswordFragment giftFragment;
    //我的卡号页面展示
    private NumberCaseFragment caseFragment;
    private RadioGroup tabGroup;
    private RadioButton giftRadio;
    private RadioButton caseRadio;
    private ImageView closeView;
    private TextView titleView;

    public GiftBagDialog() {
    }

    @Override
    public String getLayoutName() {
        return "eltator_dialog_gift_bag";
    }

    @Override
    public void initViews(View view) {
        tabGroup = (RadioGroup) view.findViewById(ResUtil.getResId("id", "eltator_rg_select_gift"));
        tabGroup.setOnCheckedChangeListener(this);
        giftRadio = (RadioButton) view.findViewById(ResUtil.getResId("id", "eltator_rb_select_gift"));
        caseRadio = (RadioButton) view.findViewById(ResUtil.getResId("id", "eltator_rb_select_case_number"));
        // The listener is set and both radios are looked up before this line, because checking the
        // gift tab fires onCheckedChanged, which restyles both buttons.
        giftRadio.setChecked(true);

        closeView = (ImageView) view.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeView.setOnClickListener(this);
        contentLayout = (FrameLayout) view.findViewById(ResUtil.getResId("id", "eltator_fl_gift_content"));
        titleView = (TextView) view.findViewById(ResUtil.getResId("id", "eltator_tv_top_title"));
        // This follows the same channel rule as the tab colors: only other channels replace the
        // title background with solid blue.
        if (!AppConfig.channelId.equals("1")&&
                !AppConfig.channelId.equals("68")&&
                !ChannelControlManager.isEltator()){
            titleView.setBackground(null);
            titleView.setBackgroundColor(Color.parseColor("#ff3389ec"));
        }

        reportOnLayout(view,"410");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A transaction is opened for every change but committed only for the two known tabs. Any
        // other id returns before the commit.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (checkedId == giftRadio.getId()) {
            // Tab colors change only outside channels "1" and "68" and the main channel; elsewhere the
            // layout's selector styles apply.
            if (!AppConfig.channelId.equals("1")&&
                    !AppConfig.channelId.equals("68")&&
                    !ChannelControlManager.isEltator()){
                giftRadio.setBackgroundColor(Color.parseColor("#ff3389ec"));
                giftRadio.setTextColor(Color.parseColor("#ffffffff"));
                caseRadio.setBackgroundColor(Color.parseColor("#ffffffff"));
                caseRadio.setTextColor(Color.parseColor("#ff3389ec"));
            }
            // Both fragments stay added; switching only hides and shows them, so each keeps its
            // view and state across tab changes.
            ft.hide(caseFragment);
            ft.show(giftFragment);
        } else if (checkedId == caseRadio.getId()) {
            ReportSdk.getInstance().trackEvent("440");
            if (!AppConfig.channelId.equals("1")&&
                    !AppConfig.channelId.equals("68")&&
                    !ChannelControlManager.isEltator()){
                caseRadio.setBackgroundColor(Color.parseColor("#ff3389ec"));
                caseRadio.setTextColor(Color.parseColor("#ffffffff"));
                giftRadio.setBackgroundColor(Color.parseColor("#ffffffff"));
                giftRadio.setTextColor(Color.parseColor("#ff3389ec"));
            }
            ft.show(caseFragment);
            ft.hide(giftFragment);
        } else {
            return;
        }
        // commitAllowingStateLoss lets a tab change go through even after the host has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, which the framework calls before creating any view, so the fragment
        // fields are set before initViews can check a tab.
        setupFragments(savedInstanceState);
    }

    private void setupFragments(Bundle savedInstanceState) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // After a restore the child manager already holds both fragments. They are looked up by
        // the tags used when adding them, because adding them again would stack duplicates.
        if (savedInstanceState != null) {
            giftFragment = (PasswordFragment) getChildFragmentManager().findFragmentByTag("twGiftBagFragment");
            caseFragment = (NumberCaseFragment) getChildFragmentManager().findFragmentByTag("twNumberCaseFrgment");
        } else {
            giftFragment = new PasswordFragment();
            caseFragment = new NumberCaseFragment();
            ft.add(ResUtil.getResId("id", "eltator_fl_gift_content"), giftFragment, "twGiftBagFragment");
            ft.add(ResUtil.getResId("id", "eltator_fl_gift_content"), caseFragment, "twNumberCaseFrgment");
        }
        // On restore nothing was added, so this commit is empty.
        ft.commit();

    }

}
