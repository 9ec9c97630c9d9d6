/*
 * Requests a caller-supplied list of permission groups one at a time, in list order. It reports
 * each group through onNext, then a final onGranted or onDenied, followed by onComplete. Progress
 * lives in mPermissionIndex, and the asynchronous dialog and system callbacks resume the walk by
 * calling NextPermission. AppConfig.policyPermissionSwitch decides whether an explanation dialog
 * comes before each system request. Below API 23 everything is marked granted at once.
 */
package com.eltator.gamesdk.manager;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import app.dialog.CommonDialog;
import com.eltator.gamesdk.twpermissions.Permissions;
import com.eltator.gamesdk.twpermissions.PermissionsObserver;

import java.util.Arrays;
import java.util.List;

import sdk.game.entry.net.config.AppConfig;
import sdk.main.GameSdk;

public class PolicyPermissionRequestManager {

    private List<Permission> mPermissions;
    private OnPermissionResultListener mOnPermissionResultListener;
    /**
     * Index of the next entry to examine. It advances as soon as an entry is handed to a dialog or
     * request, so async callbacks use their captured index instead. requestPermission does not
     * reset it, so a second call on one instance continues from where the first stopped.
     */
    private int mPermissionIndex;
    private int mSwitch;

    public void requestPermission(List<Permission> permissions, OnPermissionResultListener onPermissionResultListener) {
        this.mPermissions = permissions;
        this.mOnPermissionResultListener = onPermissionResultListener;
        // Read once per call: 1 puts an explanation dialog before each system prompt, and any
        // other value requests directly.
        this.mSwitch = AppConfig.policyPermissionSwitch;
        // Below API 23 every entry is marked granted and reported without asking. With a null
        // listener nothing is marked or reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mOnPermissionResultListener != null) {
                for (int i = 0; i < mPermissions.size(); i++) {
                    mPermissions.get(i).granted = true;
                    mOnPermissionResultListener.onNext(mPermissions.get(i));
                }
                mOnPermissionResultListener.onGranted();
                mOnPermissionResultListener.onComplete(mPermissions);
            }
        } else {
            NextPermission();
        }

    }

    /**
     * Entries already granted are reported and skipped synchronously by recursion. An ungranted
     * one is dispatched and this method returns, leaving its callback to call NextPermission
     * again. The listener must be non-null here because it is called unchecked. Example with two
     * entries, the first granted and the switch at 0: entry 0 is reported and the index moves to
     * 1. Entry 1 is requested and the index moves to 2. Its denial calls back here, 2 equals the
     * size, and onDenied then onComplete fire.
     */
    private void NextPermission() {
        if (mPermissionIndex < mPermissions.size()) {
            // Only the first permission of each group decides whether the group counts as already
            // granted.
            if (ActivityCompat.checkSelfPermission(GameSdk.getInstance().getActivity(), mPermissions.get(mPermissionIndex).permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                mPermissions.get(mPermissionIndex).granted = true;
                mOnPermissionResultListener.onNext(mPermissions.get(mPermissionIndex));
                mPermissionIndex++;
                NextPermission();
            } else {
                if(mSwitch == 1){
                    showTipsDialog(mPermissions.get(mPermissionIndex),mPermissionIndex);
                }else{
                    NormalRequestPermission(mPermissions.get(mPermissionIndex), mPermissionIndex);
                }
                mPermissionIndex ++ ;
            }
        } else {
            // onGranted fires only when every entry is granted, and an empty list gives onGranted
            // at once. onComplete always follows the verdict.
            boolean granted = true;
            for (int i = 0; i < mPermissions.size(); i++) {
                if (!mPermissions.get(i).granted)
                    granted = false;
            }
            if (granted) {
                mOnPermissionResultListener.onGranted();
            } else {
                mOnPermissionResultListener.onDenied();
            }
            mOnPermissionResultListener.onComplete(mPermissions);
        }
    }

    private void showTipsDialog(Permission permission, int index) {
        CommonDialog commomDialog = new CommonDialog();
        commomDialog.setTitle(permission.title)
                .setContent(permission.content)
                .setCancelableFlag(false)
                .setRightText("同意")
                .setLeftText("拒绝")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commomDialog.dismiss();
                        NormalRequestPermission(mPermissions.get(index), index);
                    }
                })
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commomDialog.dismiss();
                        // No system prompt runs on refusal, so this path reports onNext itself
                        // before moving on.
                        mPermissions.get(index).granted = false;
                        mPermissions.get(index).setShouldShowRequestPermissionRationale(true);
                        if (mOnPermissionResultListener != null) {
                            mOnPermissionResultListener.onNext(mPermissions.get(index));
                        }
                        NextPermission();
                    }
                });
        commomDialog.show(GameSdk.getInstance().getActivity().getFragmentManager(), permission.permissions[0]);
    }

    private void NormalRequestPermission(Permission permission, int index) {
        Permissions rxPermissions = new Permissions(GameSdk.getInstance().getActivity());
        // onNext copies the library's granted and rationale values into the entry and forwards it.
        // onGranted or onDenied then set the group's final granted value and resume the walk.
        rxPermissions.ensureEach(new PermissionsObserver() {

            @Override
            public void onGranted() {
                mPermissions.get(index).granted = true;
                NextPermission();
            }

            @Override
            public void onDenied() {
                mPermissions.get(index).granted = false;
                NextPermission();
            }

            @Override
            public void onNext(com.eltator.gamesdk.twpermissions.Permission permission) {
                mPermissions.get(index).setGranted(permission.granted);
                mPermissions.get(index).setShouldShowRequestPermissionRationale(permission.shouldShowRequestPermissionRationale);
                if (mOnPermissionResultListener != null) {
                    mOnPermissionResultListener.onNext(mPermissions.get(index));
                }
            }

            @Override
            public void onComplete(String permissionsNotGranted) {

            }
        }, permission.permissions);
    }


    public interface OnPermissionResultListener {
        public void onNext(Permission permission);

        public void onComplete(List<Permission> permissions);

        public void onGranted();

        public void onDenied();
    }

    /**
     * The setters for granted and shouldShowRequestPermissionRationale are private, so only the
     * enclosing manager writes those results. Callers fill in the texts and permission names.
     */
    public static class Permission {
        private String title;
        private String content;
        private String content2;
        /**
         * The first element is the one checked for grant state and used as the dialog tag.
         */
        private String[] permissions;
        private boolean granted;
        private boolean shouldShowRequestPermissionRationale;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent2() {
            return content2;
        }

        public void setContent2(String content2) {
            this.content2 = content2;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public void setPermissions(String[] permissions) {
            this.permissions = permissions;
        }

        public boolean isGranted() {
            return granted;
        }

        private void setGranted(boolean granted) {
            this.granted = granted;
        }

        public boolean isShouldShowRequestPermissionRationale() {
            return shouldShowRequestPermissionRationale;
        }

        private void setShouldShowRequestPermissionRationale(boolean shouldShowRequestPermissionRationale) {
            this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
        }

        @Override
        public String toString() {
            return "Permission{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", content2='" + content2 + '\'' +
                    ", permissions=" + Arrays.toString(permissions) +
                    ", granted=" + granted +
                    ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                    '}';
        }
    }
}
