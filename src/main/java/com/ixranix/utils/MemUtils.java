/*
 * Writes memory figures to the Crashlytics log. printAvailableMem combines device-wide
 * ActivityManager data with this process's Java heap figures from the three Runtime getters, and
 * converts bytes to megabytes by dividing by 1048576. Any exception while gathering the figures is
 * logged rather than thrown.
 */
package com.ixranix.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class MemUtils {
    private static final String TAG = "MemUtils";
    public static void printAvailableMem (Context c) {
        try {
            ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryInfo      mi              = new MemoryInfo();

            activityManager.getMemoryInfo(mi);
            // availMem is in bytes and is divided down, while getLargeMemoryClass and
            // getMemoryClass already return megabytes and are logged as they are.
            Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Phone Available Memory: " + (mi.availMem / 1048576L) );
            Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Large Program Memory: " + (activityManager.getLargeMemoryClass()) );
            Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Program Memory: " + (activityManager.getMemoryClass()) );
            Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Program Total Memory: " + (getTotalMemorySize()/1048576L) );
            Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Program FreeMemory: " + (getFreeMemorySize()/1048576L) );
            Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: Program Used Memory: " + (getUsedMemorySize()/1048576L) );
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, TAG, "printAvailableMem: exception");
            Crashlytics.logException(e);
        }
    }

    /**
     * Used heap is total minus free; the two values are read in separate calls, so the difference
     * is approximate. The result stays -1 only if the Runtime calls throw.
     */
    public static long getUsedMemorySize() {
        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = -1L;

        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedSize;
    }

    /**
     * totalMemory is the heap the runtime has reserved so far, which can grow, not the device RAM;
     * the result is 0 if the call throws.
     */
    public static long getTotalMemorySize() {
        long totalSize = 0;
        try {
            Runtime info = Runtime.getRuntime();
            totalSize = info.totalMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * freeMemory counts only unused space inside that reserved heap, so it does not show how far
     * the heap can still grow; the result is 0 on failure.
     */
    public static long getFreeMemorySize() {
        long freeSize = 0;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeSize;
    }
}
