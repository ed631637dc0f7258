/*
 * Compares the running device's API level with a given one, counting equal as at least.
 */
package com.velvirex.common.utility;

import android.os.Build;

/**
 * 系统版本判断
 */
public class SystemVersion {
    public static boolean atLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
