/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * the external cache directory. getTotalCacheSize sums file sizes recursively and formats them;
 * clearAllCache deletes everything inside both directories but keeps the directories themselves.
 */
package com.zenvenor.finddoctor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部和外部缓存目录）的大小与清理
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // The external cache is counted only when storage is mounted, and clearAllCache uses the
        // same check, so the size shown matches what gets cleared.
        if (isExternalMounted()) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (isExternalMounted()) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A null or missing file counts 0. When listFiles returns null, as it does for a plain file,
     * the file's own length is counted; a directory's size is the sum over its children.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Deletes depth-first: each subdirectory is emptied before it is deleted, because File.delete
     * removes only empty directories. The dir passed in is kept.
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    /** 0K、12.50KB、3.20MB、1.05GB */
    private static String getFormatSize(long size) {
        // Under 1024 bytes gives "0K". For example, 13312 bytes is 13 KB, giving "13.00KB";
        // 3355443 bytes is 3276.8 KB, which divided by 1024 gives "3.20MB".
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB"};
        int i = 0;
        // Stops at GB, so sizes of 1024 GB or more are still shown in GB.
        while (kb >= 1024 && i < units.length - 1) {
            kb /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", kb, units[i]);
    }
}
