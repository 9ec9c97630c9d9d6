/*
 * Parses the java.version property once, when the class loads, and caches the major version that
 * isJava9OrLater compares against.
 */
package com.landebex.gson.util;

/**
 * 用以确定版本信息的实用程序类。
 *
 */
public class VersionUtils {
    private static final int majorJavaVersion = determineMajorJavaVersion();

    private static int determineMajorJavaVersion() {
        String javaVersion = System.getProperty("java.version");
        String[] parts = javaVersion.split("[._]"); // 如果这个格式badly这将会失败
        int firstVer = Integer.parseInt(parts[0]);
        // Older versions begin with "1.", so "1.8.0_202" splits into 1, 8, 0, 202 and yields 8.
        // Newer versions lead with the major number, so "11.0.2" yields 11.
        if (firstVer == 1 && parts.length > 1) {
            return Integer.parseInt(parts[1]);
        } else {
            return firstVer;
        }
    }

    public static int getMajorJavaVersion() {
        return majorJavaVersion;
    }

    public static boolean isJava9OrLater() {
        return majorJavaVersion >= 9;
    }
}
