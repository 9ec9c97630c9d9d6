/*
 * Offers an app update based on the arguments: a tip text, a download type, an update type and a
 * download path. The confirm button either opens the path in a browser, when the download type is
 * "1", or starts a download. Update type "3" hides the close icon and keeps the dialog open after
 * opening the browser, so that path never closes it. Update types "2" and "3" also show a progress
 * dialog before `TwDownLoadService` is started.
 */
package com.eltator.gamesdk.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.Service.TwDownLoadService;
import com.eltator.gamesdk.utils.TwUtils;

public class VersionUpdateDialog extends BaseDialogFragment {

    /**
     * Arguments keys; UPDATETYPE is read without a null check outside any try block, so it must
     * always be supplied.
     */
    public static String DOWNLOADTYPE="downloadType";//下载类型
    public static final String UPDATETYPE="UpdateType";//更新类型 3：强更
    public static final String VERSIONNAME="versionName";//版本名
    public static final String UPDATETIP="UpdateTip";//更新提示
    public static final String DOWNLOADPATH="downloadPath";//下载路径
    private TextView eltator_tv_version_upgrade;
    private TextView eltator_tv_confirm; //确定
    private ImageView eltator_iv_close_dia; //关闭


    @Override
    public String getLayoutId() {
        return "tw_view_versionundate";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        eltator_tv_version_upgrade = (TextView)view.findViewById(TwUtils.addRInfo("id", "eltator_tv_version_upgrade"));
        eltator_tv_version_upgrade.setText(getArguments().getString(UPDATETIP));
        eltator_tv_confirm = (TextView)view.findViewById(TwUtils.addRInfo("id", "eltator_tv_confirm"));
        eltator_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing downloadType throws here and is caught, so the tap then does
                    // nothing.
                    if (getArguments().getString(DOWNLOADTYPE).equals("1")){
                        openBrowser();
                        // For update type "3" the dialog stays up after the browser opens.
                        if (!getArguments().getString(UPDATETYPE).equals("3")){
                            dismissAllowingStateLoss();
                        }
                    }else {
                        // Every download type other than "1" takes the service path and closes the
                        // dialog.
                        startDownLoad();
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        eltator_iv_close_dia = (ImageView)view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Forced updates ("3") hide the close icon, and the dialog is non-cancelable, so
        // confirming is the only action left.
        if (getArguments().getString(UPDATETYPE).equals("3")){
            eltator_iv_close_dia.setVisibility(View.GONE);
        }
    }

    private void openBrowser() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            // The download path is used directly as the URI for an ACTION_VIEW intent; any failure
            // to start it is caught and the tips dialog is then skipped.
            uri = Uri.parse(getArguments().getString(DOWNLOADPATH));
            intent.setData(uri);
            getActivity().startActivity(intent);
            TwDownloadTipsDialog downloadTipsDialog=new TwDownloadTipsDialog();
            if (!downloadTipsDialog.isAdded() &&!downloadTipsDialog.isVisible()&&!downloadTipsDialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(downloadTipsDialog,"tipsDialog").commitAllowingStateLoss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public  void startDownLoad(){

        // Null or other update types skip the progress dialog, but the service below is still
        // started.
        String type = getArguments().getString(UPDATETYPE);
        if (type!=null){
            if (type.equals("2")||type.equals("3")){
                DownLoadDialog downLoadDialog=new DownLoadDialog();
                downLoadDialog.setTextHint(getArguments().getString(UPDATETIP));
                if (!downLoadDialog.isAdded() &&!downLoadDialog.isVisible()&&!downLoadDialog.isRemoving()) {
                    getFragmentManager().beginTransaction().add(downLoadDialog,"downLoadDialog").commitAllowingStateLoss();
                }

            }
        }
        // The service receives the download path as "downloadTaskId" and the update type as
        // "downloadTaskType".
        Intent intent = new Intent(mContext, TwDownLoadService.class);
        intent.putExtra("downloadTaskId",getArguments().getString(DOWNLOADPATH));
        intent.putExtra("downloadTaskType",getArguments().getString(UPDATETYPE));
        mContext.startService(intent);
    }
}
