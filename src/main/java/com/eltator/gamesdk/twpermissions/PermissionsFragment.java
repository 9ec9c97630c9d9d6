/*
 * A headless fragment that makes the runtime permission request under its own request code and
 * turns the system's answer into PermissionsObserver calls. Callers record requested names with
 * addPermission and use containsPermission to avoid asking twice. They set the observer before
 * calling requestPermissions. When the answer arrives, each answered name leaves the pending set
 * and is reported through onNext. Then onGranted or onDenied runs, and finally onComplete gets the
 * denied names. The pending set and the observer live on the retained instance.
 */
package com.eltator.gamesdk.twpermissions;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Permissions 使用的无界面 Fragment：向系统申请权限，并把结果转给 PermissionsObserver
 */
public class PermissionsFragment extends Fragment {
    /**
     * Results that carry any other request code are ignored in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private static final String TAG = "eltator";

    private final Set<String> mPendingPermissions = new HashSet<>();
    private PermissionsObserver mPermissionsObserver;
    private boolean mLogging;

    public PermissionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its observer and pending set, across activity recreation, so a
        // result that arrives after a rotation still finds them.
        setRetainInstance(true);
    }

    public void setOnPermissionCallback(PermissionsObserver permissionsObserver) {
        mPermissionsObserver = permissionsObserver;
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    void log(String message) {
        if (mLogging) {
            Log.d(TAG, message);
        }
    }

    public boolean containsPermission(String permission) {
        return mPendingPermissions.contains(permission);
    }

    public void addPermission(String permission) {
        mPendingPermissions.add(permission);
    }

    /**
     * Requires API 23 or later, like the two checks below, so callers must test the version before
     * calling.
     */
    @TargetApi(Build.VERSION_CODES.M)
    void requestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isGranted(String permission) {
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isRevoked(String permission) {
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        boolean allGranted = true;
        StringBuilder notGranted = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            log("onRequestPermissionsResult  " + permissions[i]);
            mPendingPermissions.remove(permissions[i]);
            // A missing grantResults entry counts as denied. For example, two permissions with an
            // empty results array report both as not granted.
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                allGranted = false;
                if (notGranted.length() > 0) {
                    notGranted.append(",");
                }
                notGranted.append(permissions[i]);
            }
            if (mPermissionsObserver != null) {
                mPermissionsObserver.onNext(new Permission(permissions[i], granted,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
        }
        if (mPermissionsObserver != null) {
            if (allGranted) {
                mPermissionsObserver.onGranted();
            } else {
                mPermissionsObserver.onDenied();
            }
            // Gets an empty string when everything was granted; otherwise the denied names joined
            // by commas, for example "a,b".
            mPermissionsObserver.onComplete(notGranted.toString());
        }
    }
}
