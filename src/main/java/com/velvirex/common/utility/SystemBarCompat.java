/*
 * Lets an activity draw under the status bar: on 4.4 it uses the translucent flag, and on 5.0 and
 * later it lays the content out full screen and paints the bar transparent. getStatusBarHeight
 * gives the height that content must leave free at the top. The two setters cover separate version
 * ranges, so calling both has no conflicting effect.
 */
package com.velvirex.common.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容延伸到透明的状态栏下面
 */
public class SystemBarCompat {

    /**
     * 4.4 上使用半透明状态栏
     */
    public static void setTranslucentOnKitkat(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 5.0 及以上使用全透明状态栏
     */
    public static void setTranslucentAfterKitkat(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag stops setStatusBarColor from taking effect, so it is cleared
            // first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Content is laid out behind the status bar, and the stable flag keeps the insets
            // constant as the bars hide and show.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Required for the window to paint the bar with the colour set next.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // The system's own dimension is looked up by name; 0 is returned if the platform lacks it.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
