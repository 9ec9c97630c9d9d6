/*
 * Runs a first-launch consent chain: a user-agreement dialog, then a log-consent dialog, then
 * runtime requests for storage and phone-state permissions, with the outcome reported to a
 * PermissionListern. Each passed step is saved in preferences under "agreement", "log", "first"
 * and each group's first permission name, so later runs skip it. Permission prompts are driven by
 * checkPermission. It is re-entered after every dialog click, system answer or return from the
 * settings screen, and picks the first ungranted group still eligible. When none is left it stores
 * "first" and reports success. The constructor builds the permission list from server data, and
 * initShowAgreementDialog starts the chain.
 */
package com.eltator.gamesdk.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import app.dialog.CommonDialog;
import app.support.PrefsUtils;
import com.eltator.gamesdk.dialog.TwTemporaryAgreementDialog;
import android.util.Log;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.twpermissions.Permission;
import com.eltator.gamesdk.twpermissions.Permissions;
import com.eltator.gamesdk.twpermissions.PermissionsObserver;
import sdk.main.GameSdk;

import java.util.ArrayList;
import java.util.List;

public class PermissionDataManager {
    /**
     * One entry per permission group, in scan order: storage first, then phone state. The list
     * stays empty when the FIRST preference is set or a server detail is missing, and then
     * checkPermission reports success at once.
     */
    private List<PermissionTips> mPermissionTips;
    private InitBeforeBean.DataDTO dataDTO;
    public final static String FIRST = "first";//用户首次登录
    public final static String AGREEMENT = "agreement";//用户协议
    public final static String LOG = "log";//是否同意日志

    /**
     * Codes handed to onPermissionSucc. 201 comes only from prepareStartActivity when the server
     * sent no save detail; every other success path uses 200.
     */
    public final static int SUCCESS_PERMISSION = 200;
    public final static int SUCCESS_AGREEMENT = 201;
    private PermissionListern permissionListern;

    /**
     * Builds the permission list right away, reading preferences through the current game
     * activity. The dialog chain itself starts only with initShowAgreementDialog.
     */
    public PermissionDataManager(InitBeforeBean.DataDTO dataDTO) {
        this.dataDTO = dataDTO;
        initPermissionData();
    }

    public void setPermissionListern(PermissionListern permissionListern) {
        this.permissionListern = permissionListern;
    }

    /**
     * Per-group state that changes while the chain runs. result is -100 before any answer, 1 after
     * a grant and -1 after a refusal. isRepeat lets a refused group bring back the settings dialog
     * until the user cancels it. isFirstRequest turns false once the group has been requested in
     * this run or an earlier one.
     */
    class PermissionTips {
        public String title;
        public String content;
        public String content2;
        public boolean isMust;
        public boolean isRepeat;
        public boolean isFirstRequest = true;
        public int result = -100;
        public String[] permissions;
        /**
         * 1 shows the explanation dialog before the system prompt and 0 goes straight to the
         * prompt; showPermissionTipsDialog does nothing for any other value.
         */
        public int isShowDialog = 1;//是否展示权限说明弹窗
    }

    public interface PermissionListern {
        void onPermissionSucc(int code, String msg);

        void onPermissionReject(int code, String msg);
    }

    /**
     * The arrays below run parallel to permissions: index 0 describes storage and index 1 phone
     * state, so their order must stay in step.
     */
    private void initPermissionData() {
        mPermissionTips = new ArrayList<>();
        List<String[]> permissions = new ArrayList<>();
        String[] permissionStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        String[] permissionPhone = {Manifest.permission.READ_PHONE_STATE};
        permissions.add(permissionStorage);
        permissions.add(permissionPhone);
        try {
            InitBeforeBean.DataDTO.SaveDetailDTO saveDetail = dataDTO.getSaveDetail();
            InitBeforeBean.DataDTO.DeviceDetailDTO deviceDetail = dataDTO.getDeviceDetail();
            // Both details are needed because each array takes one value from each. If either is
            // null, no entries are made.
            if (saveDetail != null && deviceDetail != null) {
                boolean[] musts = {
                        saveDetail.getIsMust() == 1,
                        deviceDetail.getIsMust() == 1
                };
                String[] titles = new String[]{
                        saveDetail.getGameTitle(),
                        deviceDetail.getGameTitle()
                };
                String[] tips = new String[]{
                        saveDetail.getGameText(),
                        deviceDetail.getGameText()
                };
                String[] tips2 = new String[]{
                        saveDetail.getDsResultDetail(),
                        deviceDetail.getDsResultDetail()
                };
                int[] diaCode = new int[]{
                        saveDetail.getWinSwitch(),
                        deviceDetail.getWinSwitch()
                };
                String first = (String) PrefsUtils.getPref(GameSdk.getInstance().getActivity(), FIRST, "");
                Log.e("eltator", "PermissionDataManager first = " + first);
                // Entries are built only before the first complete run. prepareStartActivity sets
                // FIRST, after which the list stays empty and no permission is asked again.
                if (TextUtils.isEmpty(first)) {
                    for (int i = 0; i < permissions.size(); i++) {
                        PermissionTips data = new PermissionTips();
                        data.title = titles[i];
                        data.content = tips[i];
                        data.content2 = tips2[i];
                        data.isMust = musts[i];
                        data.isRepeat = true;
                        data.permissions = permissions.get(i);
                        data.isShowDialog = diaCode[i];
                        // showPermissionDialog stores "request" under the group's first permission
                        // name. Any non-empty value marks the group as asked before, which changes
                        // the first branch of checkPermission.
                        String dataFirst = (String) PrefsUtils.getPref(GameSdk.getInstance().getActivity(), data.permissions[0], "");
                        if (!TextUtils.isEmpty(dataFirst)) {
                            data.isFirstRequest = false;
                        }
                        mPermissionTips.add(data);
                    }
                }
            }

        } catch (Exception e) {
            // A failure part-way leaves the list holding only the entries added before it, and the
            // chain continues with those.
            Log.e("eltator", "init_before权限信息错误 -> " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Entry point. Each consent step whose preference is already set is skipped, so a returning
     * user goes straight to checkPermission. Below API 23 runtime permissions do not exist, so
     * success is reported without checks and FIRST is not stored.
     */
    public void initShowAgreementDialog() {
        String agreement = (String) PrefsUtils.getPref(GameSdk.getInstance().getActivity(), AGREEMENT, "");
        if (TextUtils.isEmpty(agreement)) {
            showAgreementDialog();
        } else {
            String log = (String) PrefsUtils.getPref(GameSdk.getInstance().getActivity(), LOG, "");
            if (TextUtils.isEmpty(log)) {
                showLogDialog();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                } else if(permissionListern != null){
                    permissionListern.onPermissionSucc(SUCCESS_PERMISSION,"权限获取成功");
                }
            }
        }
    }

    /**
     * 用户协议弹窗
     */
    private void showAgreementDialog() {
        // winSwitch 1 shows the agreement dialog and 0 accepts silently; any other value shows
        // nothing and the chain stops here.
        if (dataDTO.getUserOnceDetail().getWinSwitch() == 1) {
            TwTemporaryAgreementDialog dialog = new TwTemporaryAgreementDialog();
            dialog.setData(dataDTO);
            dialog.setOnButtonClickListener(new TwTemporaryAgreementDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    // Declining the agreement terminates the process.
                    System.exit(0);
                }

                @Override
                public void onRightButtonClick() {
                    agreementResult();
                }
            });
            dialog.setCancelable(false);
            // The dialog is not cancelable, so only its two buttons can continue or end the flow.
            dialog.show(GameSdk.getInstance().getActivity().getFragmentManager(), "TwTemporaryAgreementDialog");
        } else if (dataDTO.getUserOnceDetail().getWinSwitch() == 0) {
            //不弹窗
            agreementResult();
        }

    }

    /**
     * Stores the agreement flag before moving on, then takes the same branch as the else side of
     * initShowAgreementDialog.
     */
    private void agreementResult() {
        PrefsUtils.putPref(GameSdk.getInstance().getActivity(), AGREEMENT, AGREEMENT);
        String log = (String) PrefsUtils.getPref(GameSdk.getInstance().getActivity(), LOG, "");
        if (TextUtils.isEmpty(log)) {
            showLogDialog();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission();
            } else if(permissionListern != null){
                permissionListern.onPermissionSucc(SUCCESS_PERMISSION,"权限获取成功");
            }
        }
    }

    /**
     * 日志授权弹窗
     */
    private void showLogDialog() {
        InitBeforeBean.DataDTO.LogDetailDTO logDetail = dataDTO.getLogDetail();
        // Without a log detail, or with its switch off, consent is recorded without asking.
        if (logDetail != null && logDetail.getWinSwitch() == 1) {
            CommonDialog commomDialog = new CommonDialog();
            commomDialog.setTitle(logDetail.getGameTitle())
                    .setContent(logDetail.getGameText())
                    .setCancelableFlag(false)
                    .setRightText("同意")
                    .setLeftText("拒绝")
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commomDialog.dismiss();
                            agreeLog();
                        }
                    })
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commomDialog.dismiss();
                            // When log consent is optional, refusing still goes through agreeLog,
                            // so the LOG flag is stored and the chain continues. A mandatory
                            // refusal exits the process.
                            if (logDetail.getIsMust() == 0) {//不强制
                                agreeLog();
                            } else {
                                System.exit(0);
                            }
                        }
                    });
            commomDialog.show(GameSdk.getInstance().getActivity().getFragmentManager(), "logdialog");
        } else {
            agreeLog();
        }
    }

    private void agreeLog() {
        // Any non-empty value counts as consent in the LOG checks.
        PrefsUtils.putPref(GameSdk.getInstance().getActivity(), LOG, AGREEMENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else if(permissionListern != null){
            permissionListern.onPermissionSucc(SUCCESS_PERMISSION,"权限获取成功");
        }
    }


    /**
     * Picks the first group whose first permission is still not granted and which is unasked,
     * mandatory or still repeatable, then shows the matching dialog. Example: storage is granted
     * and phone is refused but optional. Phone has result -1 and isRepeat true, so the settings
     * dialog appears. Cancelling it clears isRepeat, the rescan skips phone, st stays null and
     * success is reported.
     */
    private void checkPermission() {
        int index = -1;
        PermissionTips st = null;
        for (int i = 0; i < mPermissionTips.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(GameSdk.getInstance().getActivity(), mPermissionTips.get(i).permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                if (mPermissionTips.get(i).result == -100 || mPermissionTips.get(i).isMust || mPermissionTips.get(i).isRepeat) {
                    index = i;
                    st = mPermissionTips.get(i);
                    break;
                }
            }
        }
        if (st != null) {
            if (st.result == -100) {//初始状态
                if (st.isFirstRequest) {//第一次请求，先弹框提示用户同意后在去申请权限
                    showPermissionTipsDialog(st, index);
                } else {
                    // A group asked in an earlier run, for which the system offers no rationale,
                    // is treated as refused and sent straight to the settings dialog instead of
                    // the explanation.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(GameSdk.getInstance().getActivity(), st.permissions[0])) {//是否还会提示
                        mPermissionTips.get(index).result = -1;
                        st.result = -1;
                        showPermissionConfirmDialog(st, index);
                    } else {
                        showPermissionTipsDialog(st, index);// 再次请求，先提示用户同意后再申请权限
                    }
                }
            } else if (st.result == -1 && st.isRepeat) {
                showPermissionConfirmDialog(st, index);
            } else if (st.result == -1 && st.isMust) {
                showPermissionConfirmDialog(st, index);
            } else {
                // Reached when the picked group has result 1 but its first permission still reads
                // as not granted; the chain ends with success rather than asking again.
                prepareStartActivity();
            }
        } else {
            prepareStartActivity();
        }
    }

    private void prepareStartActivity() {
        // Setting FIRST makes later constructions build an empty list, so permission dialogs do
        // not return on later runs.
        PrefsUtils.putPref(GameSdk.getInstance().getActivity(), FIRST, FIRST);
        if (permissionListern != null) {
            // Without a save detail no entries were built, so only the agreement path counts as
            // passed.
            if (dataDTO.getSaveDetail() != null) {
                permissionListern.onPermissionSucc(SUCCESS_PERMISSION, "权限获取成功");
            } else {
                permissionListern.onPermissionSucc(SUCCESS_AGREEMENT, "协议通过");
            }
        }
    }

    private void showPermissionConfirmDialog(PermissionTips st, int index) {
        AlertDialog dialog = new AlertDialog.Builder(GameSdk.getInstance().getActivity())
                .setMessage(st.content2)
                .setCancelable(false)
                .setPositiveButton(st.isMust ? "关闭" : "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (st.isMust) {
                            System.exit(0);
                        } else {
                            mPermissionTips.get(index).isRepeat = false;
                            checkPermission();
                        }
                    }
                })
                .setNegativeButton("去开启权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", GameSdk.getInstance().getActivity().getPackageName(), null);
                        intent.setData(uri);
                        // The chain pauses here and resumes only when onActivityResult receives
                        // request code 200.
                        GameSdk.getInstance().getActivity().startActivityForResult(intent, 200);
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Refusing the explanation marks the group -1 and rescans. Because isRepeat is still true,
     * that leads straight to the settings dialog. The dialog tag is the group's first permission
     * name.
     */
    private void showPermissionTipsDialog(PermissionTips st, int i) {
        if (st.isShowDialog == 1) {
            CommonDialog commomDialog = new CommonDialog();
            commomDialog.setTitle(st.title)//标题
                    .setContent(st.content)//内容
                    .setCancelableFlag(false)
                    .setRightText("同意")
                    .setLeftText("拒绝")
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commomDialog.dismiss();
                            showPermissionDialog(st, i);
                        }
                    })
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commomDialog.dismiss();
                            mPermissionTips.get(i).result = -1;
                            checkPermission();
                        }
                    });
            commomDialog.show(GameSdk.getInstance().getActivity().getFragmentManager(), mPermissionTips.get(i).permissions[0]);
        } else if (st.isShowDialog == 0) {
            showPermissionDialog(st, i);
        }

    }

    private void showPermissionDialog(PermissionTips st, int i) {
        // The group is marked as requested in memory and in preferences before the prompt, so a
        // later run takes the rationale check instead of the explanation dialog.
        mPermissionTips.get(i).isFirstRequest = false;
        PrefsUtils.putPref(GameSdk.getInstance().getActivity(), st.permissions[0], "request");
        Permissions rxPermissions = new Permissions(GameSdk.getInstance().getActivity());
        // Only the overall grant or denial drives the chain: each sets result and rescans. The
        // per-permission callbacks are left empty.
        rxPermissions.ensureEach(new PermissionsObserver() {

            @Override
            public void onGranted() {
                mPermissionTips.get(i).result = 1;
                checkPermission();
            }

            @Override
            public void onDenied() {
                mPermissionTips.get(i).result = -1;
                checkPermission();
            }

            @Override
            public void onNext(Permission permission) {

            }

            @Override
            public void onComplete(String permissionsNotGranted) {

            }
        }, st.permissions);
    }


    /**
     * Any other request code is ignored; 20500 resumes the chain the same way as the settings
     * return code 200.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从系统设置页返回后重新检查权限
        if (requestCode == 200 || requestCode == 20500) {
            checkPermission();
        }
    }
}
