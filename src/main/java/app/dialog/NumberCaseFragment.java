/*
 * Fragment listing the signed-in user's gift codes. It inflates its root view once and builds an
 * adapter that fills each row with name, end time, content and code. It then requests the codes
 * and hands the returned list to the adapter. Tapping a row opens a dialog for that row's code. It
 * reports one view event on its first layout while visible, registers with the event dispatcher in
 * onCreateView and unregisters in onDestroy.
 */
package app.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.CommonAdapter;
import app.adapter.ViewHolder;
import sdk.game.entry.net.config.AppConfig;
import event.dispatch.EventDispatcher;
import app.model.GiftCode;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import app.report.ReportSdk;
import app.support.ResUtil;
import sdk.game.base.net.request.ResponseCallback;
import sdk.game.entry.ui.toast.ToastUtil;

/**
 * 礼包码Fragment
 */

public class NumberCaseFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set from the activity in onAttach and used for the adapter, the request and toasts.
     */
    private Context context;
    private View rootView;
    private ListView listView;
    protected CommonAdapter<GiftCode> adapter;

    private void requestGiftCodes() {
        RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
        requestBuilder.setTag("gamecode");
        // Reads the user name from the current login, so it needs a signed-in user; a null login
        // throws here.
        requestBuilder.addParam("uname", AppConfig.loginResponse.getUserName());
        requestBuilder.setLoading(false, (Activity) context);
        requestBuilder.build().start(new ResponseCallback<GiftCode.ListResponse>(GiftCode.ListResponse.class) {
            @Override
            protected void onSuccess(GiftCode.ListResponse response) {
                // Replaces the adapter's rows with the returned list.
                adapter.setData(response.getData());
            }

            @Override
            protected void onFailure(int code, String message) {
                // Failures show the server's message as a toast.
                ToastUtil.show(context, message);
            }
        });
    }

    private void initList() {
        listView = (ListView) rootView.findViewById(ResUtil.getResId("id", "eltator_lv_number_case"));
        // A new adapter is built on every initList, so each view creation starts empty and fetches
        // again.
        adapter = new CommonAdapter<GiftCode>(context, ResUtil.getResId("layout", "eltator_item_number_case")) {
            @Override
            public void convert(ViewHolder viewHolder, GiftCode code, int position, View convertView) {
                viewHolder.setText(ResUtil.getResId("id", "eltator_tv_gift_name"), code.getName());
                viewHolder.setText(ResUtil.getResId("id", "eltator_tv_end_time"), code.getEndTime());
                viewHolder.setText(ResUtil.getResId("id", "eltator_tv_gift_content"), code.getContent());
                viewHolder.setText(ResUtil.getResId("id", "eltator_tv_gift_code"), code.getCode());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 点击礼包码，获取礼包码
                GiftCode clickedData = (GiftCode) parent.getAdapter().getItem(position);
                // Only the tapped item's code is passed to the dialog.
                GiftCodeDialog dialog = new GiftCodeDialog(clickedData.getCode());
                dialog.show(getFragmentManager(), "twGetGiftCodeDialog");
            }
        });
        requestGiftCodes();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventDispatcher.getDefault().register(this);
        // The root view is inflated once and reused when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(ResUtil.getResId("layout", "eltator_fragment_number_case"), null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so it is detached from the old one before being
        // returned again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        initList();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getDefault().unregister(this);
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes before the fragment is visible are ignored, and the listener stays
        // registered.
        if (!this.isVisible()) {
            return;
        }
        ReportSdk.getInstance().trackEvent("450");
        if (rootView != null) {
            // Removing the listener makes the "450" report fire once per view creation.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
