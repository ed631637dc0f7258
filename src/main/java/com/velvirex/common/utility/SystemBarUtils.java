/*
 * Switches the status bar icon colour by toggling one system UI flag on the decor view, keeping
 * any other flags already set.
 */
package com.velvirex.common.utility;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏文字颜色
 */
public class SystemBarUtils {

    /**
     * @param dark true 为深色文字（浅色状态栏），false 为浅色文字；6.0 以下不支持
     */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // The current flags are read first so that layout flags set elsewhere, such as those
            // from SystemBarCompat, are preserved.
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
