/*
 * Fragment listing notices in a ListView. Its rows come from NoticeData events on the event
 * dispatcher, which it listens to between onCreateView and onDestroyView. Unread rows (read state
 * 0) and read rows (read state 1) get different text colours. Tapping a row opens its URL in the
 * web activity and reports the notice as read; on success it posts a NoticeEvent and redraws the
 * list. The first layout pass while the fragment is visible reports event code "500".
 */
package ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import app.sdk.message.event.NoticeEvent;
import event.dispatch.EventDispatcher;
import app.report.ReportSdk;
import app.adapter.CommonAdapter;
import app.adapter.ViewHolder;
import sdk.game.entry.net.bean.CheckResultBean;
import sdk.model.NoticeData;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import sdk.game.base.net.request.ResponseCallback;
import app.support.ResUtil;

import com.eltator.gamesdk.activity.TwCommonWebActivity;

public class NoticeListFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private ListView listView;
    private View rootView;
    private CommonAdapter<NoticeData.Notice> noticeAdapter;
    /**
     * Set by whichever onAttach overload the platform calls, so both older and newer callbacks
     * provide it.
     */
    private Context context;

    private void initListView() {
        listView = (ListView) rootView.findViewById(ResUtil.getResId("id", "listView"));
        if (listView != null) {
            listView.setBackgroundColor(Color.WHITE);
            listView.setCacheColorHint(Color.WHITE);
            listView.setVerticalFadingEdgeEnabled(false);// 取消竖直渐变边框
            listView.setHorizontalFadingEdgeEnabled(false);// 取消水平渐变边框
        }

        noticeAdapter = new CommonAdapter<NoticeData.Notice>(context, ResUtil.getResId("layout",
                "eltator_item_notice")) {

            @Override
            public void convert(ViewHolder holder, NoticeData.Notice notice, int pos, View view) {
                holder.setText(ResUtil.getResId("id", "eltator_tv_time"),notice.getTime());
                holder.setText(ResUtil.getResId("id","eltator_tv_title"),notice.getTitle());
                // Read states other than 0 or 1 leave the row's text colours unchanged.
                if(notice.getReadState() == 0){
                    Log.i("AcmeSdk", "第" + pos + "条消息未读");
                    int color = 0xffff9a17;
                    holder.setTextColor(ResUtil.getResId("id", "eltator_tv_time"), color);
                    holder.setTextColor(ResUtil.getResId("id","eltator_tv_title"), color);
                }else if(notice.getReadState() == 1){
                    Log.i("AcmeSdk", "第" + pos + "条消息已读");
                    int color = 0xff616161;
                    holder.setTextColor(ResUtil.getResId("id", "eltator_tv_time"), color);
                    holder.setTextColor(ResUtil.getResId("id","eltator_tv_title"), color);
                }
            }

        };
        listView.setAdapter(noticeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The notice is final so the callback below can log its id.
                final NoticeData.Notice notice = (NoticeData.Notice) parent.getAdapter().getItem(position);
                context.startActivity(new Intent(context, TwCommonWebActivity.class).putExtra("url", notice.getUrl()));

                // report the notice as read
                RequestBuilder builder = RequestManager.getInstance().newPassportBuilder();
                builder.setTag("notice_read");
                // The report uses the username from the current login response.
                builder.addParam("uname", AppConfig.loginResponse.getUsername());
                builder.addParam("notice_id", notice.getId());
                builder.build().start(new ResponseCallback<CheckResultBean>(CheckResultBean.class) {
                    @Override
                    protected void onSuccess(CheckResultBean checkResultBean) {
                        Log.i("AcmeSdk", "已读消息上报成功 : " + notice.getId());
                        // On success a NoticeEvent with "0" is posted and the existing rows are
                        // redrawn. A failed report changes nothing.
                        EventDispatcher.getInstance().post(new NoticeEvent("0"));
                        if (null != noticeAdapter)
                            noticeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(int errorCode, String message) {

                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventDispatcher.getInstance().register(this);
        // rootView is kept across view recreations. It must leave its old parent before it is
        // returned, because a view with a parent cannot be added again.
        if (rootView == null)
            rootView = inflater.inflate(ResUtil.getResId("layout", "eltator_fragment_notice_list"), null);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // This runs on each onCreateView and builds a new adapter, so the list stays empty until
        // the next NoticeData event.
        initListView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventDispatcher.getInstance().unregister(this);
    }

    // the notices loaded by the host dialog
    public void onEventMainThread(NoticeData noticeData) {
        // Data that arrives before the adapter exists is dropped.
        if (null != noticeAdapter)
            noticeAdapter.setData(noticeData.getNotices());
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes can happen before the fragment is visible, so the listener is removed only
        // after the first visible pass. That reports the event once per created view.
        if (isVisible()) {
            ReportSdk.getInstance().trackEvent("500");
            if (rootView != null)
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
