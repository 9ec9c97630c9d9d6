/*
 * Shows an update prompt built from fragment arguments. On confirm it either hands the download
 * path to an external app or starts TwDownLoadService to download it. The UpdateType argument sets
 * how strict the prompt is. Type 3 hides the close button and keeps the dialog open after opening
 * the path, and types 2 and 3 add a progress dialog when downloading in-app. Argument lookups in
 * the click handler sit inside try/catch, so a missing value there leaves the dialog open rather
 * than crashing.
 */
package app.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.Service.TwDownLoadService;
import app.support.ResUtil;

public class VersionUpdateDialog extends BaseDialogFragment{
    public static String DOWNLOAD_TYPE_KEY = "downloadType";
    private TextView messageView;

    private TextView confirmButton;

    private ImageView closeButton;

    //弹出提示框
    private void openDownloadPath() {

        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // ACTION_VIEW on the downloadPath URI lets the system choose an app to open it; if no
            // app matches, startActivity throws and the catch skips the tips dialog.
            Uri uri = Uri.parse(getArguments().getString("downloadPath"));
            intent.setData(uri);
            getActivity().startActivity(intent);
            final DialogFragment fragment = new DownloadTipsDialog();
            // The tips fragment was just created, so it is added under the tag tipsDialog.
            if (!fragment.isAdded() && !fragment.isVisible() && !fragment.isRemoving()) {
                getFragmentManager().beginTransaction().add(fragment, "tipsDialog").commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public String getLayoutName() {
        return "tw_view_versionundate";
    }

    @Override
    public void initViews(View rootView) {
        // Non-cancelable, so only the buttons can close it.
        setCancelable(false);
        messageView = (TextView)rootView.findViewById(ResUtil.getResId("id", "eltator_tv_version_upgrade"));
        messageView.setText(getArguments().getString("UpdateTip"));
        confirmButton = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_tv_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A download type of "1" opens the path externally; any other value downloads
                    // in-app through startDownloadService.
                    if (getArguments().getString(DOWNLOAD_TYPE_KEY).equals("1")) {
                        openDownloadPath();
                        // For type 3 the dialog is not dismissed after opening the path, so the
                        // prompt is still showing when the user comes back.
                        if(getArguments().getString("UpdateType").equals("3")) {
                            return;
                        }
                    }else{
                        startDownloadService();
                    }
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        closeButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // UpdateType must be present here, since equals is called on it outside any try.
        if(getArguments().getString("UpdateType").equals("3")){
            closeButton.setVisibility(View.GONE);
        }

    }
    public void startDownloadService(){

        String updateType = getArguments().getString("UpdateType");

        // Types 2 and 3 get a progress dialog carrying the same tip text; other types download
        // without one.
        if (updateType != null && (updateType.equals("2") || updateType.equals("3"))) {

            DownloadDialog progressDialog = new DownloadDialog();

            progressDialog.setMessage(getArguments().getString("UpdateTip"));
            if (!progressDialog.isAdded() && !progressDialog.isVisible() && !progressDialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(progressDialog, "downLoadDialog").commitAllowingStateLoss();
            }
        }
        //启动下载任务
        Intent intent = new Intent(hostActivity, TwDownLoadService.class);
        // The service receives the download path and the update type as its task id and task type.
        intent.putExtra("downloadTaskId",getArguments().getString("downloadPath"));
        intent.putExtra("downloadTaskType",getArguments().getString("UpdateType"));
        hostActivity.startService(intent);

    }

}
