package com.eltator.gamesdk.twpermissions;

/**
 * 权限申请回调：每个权限的结果先经 onNext 送出，然后 onGranted（全部授予）或 onDenied，
 * 最后 onComplete 收到未授予权限的列表（逗号分隔，全部授予时为空串）
 */
public interface PermissionsObserver {

    void onGranted();

    void onDenied();

    void onNext(Permission permission);

    /**
     * Comma-separated with no spaces; empty when every permission was granted.
     */
    void onComplete(String permissionsNotGranted);
}
