/*
 * Collects device facts as strings: CPU core count and maximum frequency from sysfs, hardware
 * name, screen size, and memory and storage sizes from ActivityManager, /proc/meminfo and StatFs.
 * Memory and storage figures are byte counts divided by unitDivisor.
 */
package app.support;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.util.regex.Pattern;

public class DeviceInfo {
    /**
     * Matches cpu followed by exactly one digit, so cpu0 to cpu9 are counted while names such as
     * cpufreq or cpu10 are not.
     */
    private static final FileFilter cpuFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return Pattern.matches("cpu[0-9]", file.getName());
        }
    };

    public static int getCpuCoreCount() {
        int result;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // listFiles yields null when the directory cannot be listed. The resulting exception
            // is caught and the count becomes 0.
            File[] files = dir.listFiles(cpuFileFilter);
            result = files.length;
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public static String getAvailableMemory(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(memInfo);
        }
        // Without the service, memInfo keeps its default availMem of 0, so "0" is returned.
        return String.valueOf(memInfo.availMem / unitDivisor);
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getScreenResolution(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getCpuMaxFreq() {
        String freq = "";
        try {
            String[] cmd = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            InputStream inputStream = processBuilder.start().getInputStream();
            byte[] re = new byte[24];
            String output = "";
            while (inputStream.read(re) != -1) {
                output = output + new String(re);
            }
            inputStream.close();
            // The sysfs value is in kHz, so dividing by 1000 gives MHz: 1800000 becomes 1800. Any
            // failure, including text that does not parse, leaves an empty string.
            freq = !TextUtils.isEmpty(output) ? String.valueOf((int) (Double.parseDouble(output) / 1000)) : output;
        } catch (Exception e) {
            // ignored
        }
        return freq.trim();
    }

    public static String getTotalMemory() {
        long size = 0;
        try {
            FileReader reader = new FileReader("/proc/meminfo");
            BufferedReader buffer = new BufferedReader(reader, 8192);
            // Only the first line is read, expected as MemTotal: 3891234 kB. The second token is
            // in kB, so multiplying by 1024 gives bytes. On failure the size stays 0.
            String[] lineInfo = buffer.readLine().split("\\s+");
            for (String num : lineInfo) {
            }
            size = Long.valueOf(lineInfo[1]) * 1024;
            buffer.close();
        } catch (Exception e) {
            // ignored
        }
        return String.valueOf(size / unitDivisor);
    }

    /**
     * 1024 on API 24 and lower, 1000 above, so the same byte count comes out in KiB on older
     * systems and in kB on newer ones.
     */
    private static final int unitDivisor = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ? 1024 : 1000;

    public static String getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        // The long-returning block count is used on API 18 and later. Both factors are long, so
        // 1000000 blocks of 4096 bytes give 4096000000 bytes, or "4096000" with divisor 1000.
        long availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getAvailableBlocksLong() : statFs.getAvailableBlocks();
        return String.valueOf(availableBlocks * blockSize / unitDivisor);
    }

	public static String getTotalStorage() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		// Same product over all blocks of the data partition instead of the free ones.
		long totalBlocks = statFs.getBlockCount();
		return String.valueOf(totalBlocks * blockSize / unitDivisor);
	}
}
