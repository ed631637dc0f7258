/*
 * Runs Android runtime permission requests through one shared instance. requestPermissions filters
 * out permissions already held and then either answers at once or asks the system, storing the
 * listener under the request code. The host activity must forward its onRequestPermissionsResult
 * here, where the listener is removed and told one of three outcomes. showAlwaysDeniedDialog
 * offers a way to the app's settings page once the user has blocked further prompts.
 */
package com.velvirex.common.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.velvirex.control.CustomAlertDialog;
import com.velvirex.control.DialogDismissListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限申请：结果由 Activity.onRequestPermissionsResult 转回这里
 */
public class PermissionManager {

    public interface Listener {
        void onGranted(int requestCode);

        void onDenied(int requestCode);

        /**
         * @param permissions 被拒绝且不再询问的权限
         */
        void onAlwaysDenied(int requestCode, List<String> permissions);
    }

    private static PermissionManager mInstance = null;
    /**
     * Pending listeners are keyed by request code; a second request with the same code replaces
     * the earlier listener, which then never hears back.
     */
    private Map<Integer, Listener> mListeners = new HashMap<>();
    /**
     * Only the activity of the latest request is kept, and only weakly, so a pending request does
     * not keep a destroyed activity alive.
     */
    private WeakReference<Activity> mActivityRef = new WeakReference<>(null);

    public static PermissionManager sharedInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }
        return mInstance;
    }

    /**
     * 已全部授权时立即回调 onGranted，否则向系统申请未授权的权限
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, Listener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // Nothing to ask: onGranted runs synchronously before this method returns, and no listener
        // is stored.
        if (denied.isEmpty()) {
            listener.onGranted(requestCode);
            return;
        }
        mActivityRef = new WeakReference<>(activity);
        mListeners.put(requestCode, listener);
        // Only the missing permissions are requested, e.g. asking for camera and storage while
        // camera is already held sends just storage.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removing the listener means each code is answered once; results for an unknown code are
        // ignored.
        Listener listener = mListeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        // An empty result array counts as not granted.
        boolean granted = grantResults.length > 0;
        List<String> neverAsked = new ArrayList<>();
        Activity activity = mActivityRef.get();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // A denied permission for which the system would no longer show a rationale is
                // treated as permanently denied; if the activity has been collected, nothing is
                // classed this way and the plain denied path is taken.
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAsked.add(permissions[i]);
                }
            }
        }
        // The outcomes are checked in order: all granted, then denied with every refusal still
        // askable, then permanently denied with only the never-ask permissions listed.
        if (granted) {
            listener.onGranted(requestCode);
        } else if (neverAsked.isEmpty()) {
            listener.onDenied(requestCode);
        } else {
            listener.onAlwaysDenied(requestCode, neverAsked);
        }
    }

    /**
     * 权限被永久拒绝：提示去设置页开启
     */
    public void showAlwaysDeniedDialog(final Activity activity, List<String> permissions) {
        if (activity == null) {
            return;
        }
        String content = "请在设置中开启以下权限：\n" + TextUtils.join("\n", permissions);
        new CustomAlertDialog(activity, "权限申请", content, "取消", "去设置", new DialogDismissListener() {
            @Override
            public void onDismiss() {
                // The dismiss callback opens this app's system settings page, while cancelling
                // does nothing.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }
}
