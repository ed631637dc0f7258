/*
 * Gathers static helpers for the device and the app: screen metrics, build constants, the device's
 * Android ID, turning a file or content Uri into a path, and the location of downloaded APK files
 * named by version code. Methods without a Context parameter go through MainApplication's static
 * instance, so they need the application to have been created first.
 */
package com.velvirex.common.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velvirex.BuildConfig;
import com.velvirex.MainApplication;

import java.io.File;

/**
 * 设备与应用信息
 */
public class PhoneHelper {

    /**
     * 屏幕密度（dp 到 px 的倍数）
     */
    public static float scale() {
        return MainApplication.getAppResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 10dp at density 2.75 is
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale() + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 包含状态栏和导航栏的屏幕高度
     */
    public static int getFullScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the whole display, unlike getMetrics, which can leave out the
        // navigation bar.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static boolean isAndroid7() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * file 或 content Uri 对应的文件路径，查不到时返回 null
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // Asks the content provider for the media DATA column; if there is no cursor, no row or no
        // such column, null is returned.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;
    }

    public static int getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getChannelName() {
        return BuildConfig.FLAVOR;
    }

    public static String getUdid() {
        // The Android ID from secure settings, read through MainApplication's context rather than
        // a passed one.
        return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * APK 下载目录（FileProvider 的 external-path 覆盖它）
     */
    public static String downloadDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/velvirex/apk";
    }

    public static String apkDownloadFileName(int versionCode) {
        // e.g. version code 12 gives velvirex_12.apk under downloadDirectory.
        return "velvirex_" + versionCode + ".apk";
    }

    public static String apkDownloadFilePath(int versionCode) {
        return downloadDirectory() + "/" + apkDownloadFileName(versionCode);
    }

    public static boolean IsApkExits(int versionCode) {
        // Only checks that a file exists at the versioned path; a partial download with that name
        // also counts.
        return new File(apkDownloadFilePath(versionCode)).exists();
    }
}
