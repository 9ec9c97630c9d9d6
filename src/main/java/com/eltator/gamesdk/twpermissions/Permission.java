/*
 * An immutable result for a single permission: its name, whether it was granted, and whether the
 * system would show a rationale. PermissionsFragment builds one for each answered name.
 */
package com.eltator.gamesdk.twpermissions;

/**
 * 单个权限的申请结果
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        // Prints all three fields, for logging.
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
