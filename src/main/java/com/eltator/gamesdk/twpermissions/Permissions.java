/*
 * Checks and requests Android runtime permissions for an activity or a fragment and reports
 * results to a PermissionsObserver. A PermissionsFragment is found or added on first use.
 * requestImplementation asks it which permissions are granted or revoked, reports those at once
 * through onNext, and passes the remaining names to the fragment for a system request. When
 * nothing is left to request, this class calls onGranted or onDenied and then onComplete with the
 * comma-joined names that were not granted.
 */
package com.eltator.gamesdk.twpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission requests go through a headless fragment with tag "eltator", so results come back to
 * that fragment rather than the caller.
 */
public class Permissions {
    private static final String TAG = "eltator";
    /**
     * Finds or creates the fragment only on the first get, so constructing Permissions alone
     * changes nothing in the fragment manager.
     */
    Lazy<PermissionsFragment> mPermissionsFragment;

    @FunctionalInterface
    public interface Lazy<V> {
        V get();
    }

    public Permissions(Activity activity) {
        mPermissionsFragment = getLazySingleton(activity.getFragmentManager());
    }

    public Permissions(Fragment fragment) {
        // getChildFragmentManager exists only from API 17, so below that no fragment holder is
        // set.
        if (isJellyBeanMR1()) {
            mPermissionsFragment = getLazySingleton(fragment.getChildFragmentManager());
        }
    }

    public void ensureEach(PermissionsObserver permissionsObserver, String... permissions) {
        requestImplementation(permissionsObserver, permissions);
    }

    /**
     * Below API 23 every permission counts as granted: onGranted, then onComplete with an empty
     * list. With no permissions it returns with no callback at all.
     */
    private void requestImplementation(PermissionsObserver permissionsObserver, String... permissions) {
        if (!isMarshMallow()) {
            permissionsObserver.onGranted();
            permissionsObserver.onComplete("");
            return;
        }
        if (permissions == null || permissions.length == 0) {
            return;
        }
        mPermissionsFragment.get().setOnPermissionCallback(permissionsObserver);
        List<String> unrequestedPermissions = new ArrayList<>();
        Boolean isGranted = true;
        StringBuilder notGranted = new StringBuilder();
        // Example: with A granted, B revoked and C neither, and C not yet recorded, onNext fires
        // for A (granted) and B (not granted), notGranted becomes "B,C", and only C is sent for a
        // request.
        for (String permission : permissions) {
            mPermissionsFragment.get().log("Requesting permission " + permission);

            if (isGranted(permission)) {
                Permission grantedPermnission = new Permission(permission, true, false);
                permissionsObserver.onNext(grantedPermnission);
                continue;
            }
            // Builds the comma list without a leading comma, giving "B" and then "B,C".
            if (notGranted.length() == 0) {
                notGranted.append(permission);
            } else {
                notGranted.append(",").append(permission);
            }
            isGranted = false;
            // A revoked permission is reported as not granted right away and is not added to this
            // request.
            if (isRevoked(permission)) {
                mPermissionsFragment.get().log("Requesting permission isRevoked" + permission);
                Permission revokedPermission = new Permission(permission, false, false);
                permissionsObserver.onNext(revokedPermission);
                isGranted = false;
                continue;
            }
            isGranted = false;
            // A name the fragment has already recorded is neither requested again nor reported
            // here. A new name is recorded before the request is made.
            if (!mPermissionsFragment.get().containsPermission(permission)) {
                unrequestedPermissions.add(permission);
                mPermissionsFragment.get().addPermission(permission);
            }
        }
        // Every name was granted, revoked or already recorded, so the summary is final here.
        // Otherwise no onGranted, onDenied or onComplete call is made by this method.
        if (unrequestedPermissions.isEmpty()) {
            if (isGranted) {
                permissionsObserver.onGranted();
            } else {
                permissionsObserver.onDenied();
            }
            permissionsObserver.onComplete(notGranted.toString());
        } else {
            requestPermissionsFromFragment(unrequestedPermissions.toArray(new String[unrequestedPermissions.size()]));
        }
    }

    private void requestPermissionsFromFragment(String[] permissions) {
        if (!isMarshMallow()) {
            return;
        }
        String message = "requestPermissionsFromFragment " + TextUtils.join(", ", permissions);
        if (mPermissionsFragment != null) {
            mPermissionsFragment.get().log(message);
            mPermissionsFragment.get().requestPermissions(permissions);
        }
    }

    private Lazy<PermissionsFragment> getLazySingleton(final FragmentManager fragmentManager) {
        return new Lazy<PermissionsFragment>() {

            // Cached per Permissions instance. get is synchronized, so concurrent first calls look
            // up or add the fragment only once.
            private PermissionsFragment permissionsFragment;

            @Override
            public synchronized PermissionsFragment get() {
                if (permissionsFragment == null) {
                    permissionsFragment = getPermissionsFragment(fragmentManager);
                    permissionsFragment.setLogging(true);
                }
                return permissionsFragment;
            }
        };
    }

    private PermissionsFragment getPermissionsFragment(FragmentManager fragmentManager) {

        PermissionsFragment permissionsFragment = null;
        try {
            // If a fragment with this tag is not a PermissionsFragment, the cast throws. The
            // exception is printed and a new fragment is added under the same tag.
            permissionsFragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isNewInstance = permissionsFragment == null;
        if (isNewInstance) {
            permissionsFragment = new PermissionsFragment();
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction()
                    .add(permissionsFragment, TAG);
            // The fragment must be attached before it is used. API 24 and up commit synchronously,
            // while older versions commit and then flush pending transactions. Both variants allow
            // state loss.
            if (isNougat()) {
                transaction.commitNowAllowingStateLoss();
            } else {
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
        return permissionsFragment;
    }

    public boolean isGranted(String permission) {
        // Below API 23 every permission counts as granted without touching the fragment.
        return !isMarshMallow() || mPermissionsFragment.get().isGranted(permission);
    }

    public boolean isRevoked(String permission) {
        // Below API 23 nothing counts as revoked.
        return isMarshMallow() && mPermissionsFragment.get().isRevoked(permission);
    }

    boolean isMarshMallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
