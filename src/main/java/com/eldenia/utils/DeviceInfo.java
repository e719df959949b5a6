/*
 * Reports device memory and storage: total RAM in bytes from the activity manager, and free or
 * total space on the internal data partition and on primary external storage as formatted text.
 * Each storage method asks StatFs for block size and block count, multiplies them into bytes, and
 * passes the product to formatSize, which scales it and adds thousands separators. The external
 * queries check the mount state first and return "---" when storage is not mounted.
 */
package com.eldenia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DeviceInfo {

    public static long getRAMSize(Activity activity) {
        ActivityManager actManager = (ActivityManager)
                activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // The result is raw bytes, unlike the storage methods, which return formatted strings.
        return memInfo.totalMem;
    }

    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @SuppressLint("NewApi")
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    @SuppressLint("NewApi")
    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);
    }

    @SuppressLint("NewApi")
    public static String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "---";
        }
    }

    @SuppressLint("NewApi")
    public static String getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        } else {
            return "---";
        }
    }

    /**
     * Divides by 1024 at most twice using integer division, so MB is the largest unit and
     * fractions are dropped; for example, 5,368,709,120 bytes becomes 5120 and then "5,120MB".
     * Values under 1024 get no suffix at all.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // For "1234567" (length 7), commas go in at index 4 and then index 1, giving "1,234,567".
        // Inserting from right to left keeps the smaller offsets valid.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

}
