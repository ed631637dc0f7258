/*
 * Checks the server for a newer app version, then downloads and installs the package. checkUpdate
 * waits briefly, requests "/version", parses the reply into apkUpdateResult and compares its
 * version_code with the installed one. In silent mode it downloads first and prompts afterwards;
 * otherwise it prompts first. FileDownloader callbacks post a DownloadApkEvent on the EventBus,
 * and onDownloadApkEvent reacts to it, so onActivityCreate must be called before a download and
 * onActivityDestroy afterwards. Accepting the update dialog leads to installApk, which on Android
 * 8.0 and later first needs the unknown-sources permission.
 */
package com.velvirex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.velvirex.checkupdate.view.ApkDownloadDialog;
import com.velvirex.checkupdate.view.AppVersionUpdateDialog;
import com.velvirex.checkupdate.vo.ApkUpdateResult;
import com.velvirex.common.datacontroller.DataController;
import com.velvirex.common.filedownloader.FileDownloader;
import com.velvirex.common.network.nethandler.NetHandler;
import com.velvirex.common.utility.MyLogger;
import com.velvirex.common.utility.PermissionManager;
import com.velvirex.common.utility.PhoneHelper;
import com.velvirex.control.CustomAlertDialog;
import com.velvirex.control.DialogDismissListener;
import com.velvirex.eventbus.DownloadApkEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class CheckUpdateApkHandler implements FileDownloader.DownloadListener {
    /**
     * Request code passed to startActivityForResult when opening the unknown-app-sources settings
     * screen.
     */
    public static final int GET_UNKNOWN_APP_SOURCES = 10002;
    /**
     * The last parsed server reply, set in checkUpdateApk. The dialogs, downloadApk and installApk
     * read it, so they only work after a successful check.
     */
    private ApkUpdateResult apkUpdateResult;
    /**
     * A weak reference, so this handler does not keep the activity alive. get() returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private MyLogger mLogger = MyLogger.getLogger(getClass().getName());
    /**
     * Non-null while an update dialog exists. showApkUpdateDialog checks it so that only one
     * dialog is open at a time, and the dialog's onCancel clears it.
     */
    private AppVersionUpdateDialog updateDialog = null;
    /**
     * True means download quietly first, then show the dialog. False means show the dialog first.
     * It starts true, and nothing shown changes it.
     */
    private boolean isSilentApkInstall = true;
    /**
     * Keeps downloadApk from starting a second download. downloadFinish and downloadFailed clear
     * it.
     */
    private boolean isApkDownloading = false;

    /**
     * In silent mode a finished download opens the update dialog, and a failure is ignored.
     * Otherwise a success goes straight to installing, and a failure shows a toast.
     */
    @Subscribe
    public void onDownloadApkEvent(DownloadApkEvent event) {
        if (this.isSilentApkInstall) {
            if (event.isSucceed()) {
                showApkUpdateDialog(this.apkUpdateResult);
                return;
            }
            return;
        }
        if (event.isSucceed()) {
            checkIsAndroidOAndInstallApk();
        } else {
            Toast.makeText(this.activityRef.get(), "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void downloadProgress(long totalSize, long downloadSize) {
    }

    @Override
    public void downloadFinish() {
        this.mLogger.d("CheckUpdateApkHandler downloadFinish");
        this.isApkDownloading = false;
        // Posted with no argument, while downloadFailed explicitly passes false.
        EventBus.getDefault().post(new DownloadApkEvent());
    }

    @Override
    public void downloadFailed() {
        this.isApkDownloading = false;
        EventBus.getDefault().post(new DownloadApkEvent(false));
    }

    /**
     * Must run before any download completes, or its event is never delivered to
     * onDownloadApkEvent.
     */
    public void onActivityCreate() {
        EventBus.getDefault().register(this);
    }

    public void onActivityDestroy() {
        EventBus.getDefault().unregister(this);
    }

    public CheckUpdateApkHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void checkUpdate() {
        if (this.activityRef.get() != null) {
            // Runs after 20 ms on the UI thread through the decor view. All three channel branches
            // end in checkUpdateApk.
            this.activityRef.get().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isBaiduChannel()) {
                        checkUpdateApkForBaidu();
                    } else if (isXiaoMiChannel()) {
                        checkUpdateApkForXiaoMi();
                    } else {
                        checkUpdateApk();
                    }
                }
            }, 20L);
        }
    }

    private void checkUpdateApkForBaidu() {
        checkUpdateApk();
    }

    private void checkUpdateApkForXiaoMi() {
        checkUpdateApk();
    }

    private void checkUpdateApk() {
        // Network errors are ignored. A parse failure is only printed, so apkUpdateResult keeps
        // its previous value, which is null on the first check.
        NetHandler.sharedInstance().sendGetRequest("/version", null, new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                try {
                    apkUpdateResult = gson.fromJson(response.toString(), ApkUpdateResult.class);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Proceeds only when the server's version is newer. For example, server 4 against
                // installed 3 continues, while 3 against 3 does nothing.
                if (apkUpdateResult != null && apkUpdateResult.version_code > PhoneHelper.getAppVersionCode()) {
                    // Storage permissions (request code 107) are requested before any download or
                    // install. Denial shows a toast, and permanent denial shows the permission
                    // manager's dialog.
                    PermissionManager.sharedInstance().requestPermissions(activityRef.get(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 107, new PermissionManager.Listener() {
                        @Override
                        public void onGranted(int requestCode) {
                            if (isSilentApkInstall) {
                                // If a file for this version_code already exists, the download is
                                // skipped and the dialog is shown straight away.
                                if (PhoneHelper.IsApkExits(apkUpdateResult.version_code)) {
                                    showApkUpdateDialog(apkUpdateResult);
                                    return;
                                } else {
                                    downloadApk();
                                    return;
                                }
                            }
                            showApkUpdateDialog(apkUpdateResult);
                        }

                        @Override
                        public void onDenied(int requestCode) {
                            Toast.makeText(MainApplication.getAppContext(), "授权失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAlwaysDenied(int requestCode, List<String> permissions) {
                            PermissionManager.sharedInstance().showAlwaysDeniedDialog(activityRef.get(), permissions);
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(NetworkResponse error) {
            }
        });
    }

    public void showApkUpdateDialog(final ApkUpdateResult apkUpdateResult) {
        // Nothing is shown if a dialog is already open or if the channel's delay rule says to
        // wait.
        if (this.updateDialog == null && !shouldShowUpdateDlgDelay(apkUpdateResult)) {
            // Forced updates are always shown. Otherwise DataController decides based on this
            // version_code.
            if (apkUpdateResult.force || DataController.shouldShowFreeUpdateDialog(apkUpdateResult.version_code)) {
                this.updateDialog = new AppVersionUpdateDialog(this.activityRef.get(), apkUpdateResult, new DialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Uses the field rather than the parameter. It installs if the file exists
                        // and otherwise opens the download dialog.
                        if (PhoneHelper.IsApkExits(CheckUpdateApkHandler.this.apkUpdateResult.version_code)) {
                            checkIsAndroidOAndInstallApk();
                        } else {
                            showApkDownloadDialog(CheckUpdateApkHandler.this.apkUpdateResult);
                        }
                    }

                    @Override
                    public void onCancel() {
                        updateDialog = null;
                    }
                });
                this.updateDialog.show();
            }
        }
    }

    /**
     * Only the Huawei and Baidu-group channels can delay the dialog, and DataController decides
     * per version_code. All other channels return false.
     */
    private boolean shouldShowUpdateDlgDelay(ApkUpdateResult apkUpdateResult) {
        if (isHuaWeiChannel() || isBaiduChannel()) {
            return DataController.shouldShowUpdateDialog(apkUpdateResult.version_code);
        }
        return false;
    }

    public void downloadApk() {
        if (!this.isApkDownloading) {
            this.isApkDownloading = true;
            // The target path is derived from version_code, which lets IsApkExits find the file
            // later. This handler receives the finish and failure callbacks.
            FileDownloader downloadTask = new FileDownloader(this.apkUpdateResult.url, PhoneHelper.apkDownloadFilePath(this.apkUpdateResult.version_code), this);
            downloadTask.start();
        }
    }

    /**
     * This dialog runs its own download and does not touch isApkDownloading.
     */
    public void showApkDownloadDialog(ApkUpdateResult apkUpdateResult) {
        ApkDownloadDialog downloadDialog = new ApkDownloadDialog(this.activityRef.get(), apkUpdateResult);
        downloadDialog.show();
        downloadDialog.startDownload();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void checkIsAndroidOAndInstallApk() {
        // Before Android 8.0 there is no per-app install permission. From 8.0 on,
        // canRequestPackageInstalls must be true; otherwise a dialog offers to open the settings
        // screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            installApk();
        } else if (this.activityRef.get().getPackageManager().canRequestPackageInstalls()) {
            installApk();
        } else {
            CustomAlertDialog dialog = new CustomAlertDialog(this.activityRef.get(), "温馨提示", "请设置安装未知应用权限以完成安装", "取消", "去设置", new DialogDismissListener() {
                @Override
                public void onDismiss() {
                    // Confirming opens the unknown-sources settings for this package. The result
                    // goes back to the activity under GET_UNKNOWN_APP_SOURCES, and nothing in this
                    // class resumes the install.
                    Uri packageURI = Uri.parse("package:" + activityRef.get().getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    activityRef.get().startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        }
    }

    private void installApk() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 7.0, file URIs cannot be shared with the installer, so a FileProvider
            // content URI with a read grant is used. Older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Both branches locate the file by version_code, the same way downloadApk named
                // it.
                File file = new File(PhoneHelper.downloadDirectory(), PhoneHelper.apkDownloadFileName(this.apkUpdateResult.version_code));
                Uri apkUri = FileProvider.getUriForFile(this.activityRef.get(), this.activityRef.get().getResources().getString(R.string.provider_auth), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(PhoneHelper.apkDownloadFilePath(this.apkUpdateResult.version_code))), "application/vnd.android.package-archive");
            }
            this.activityRef.get().startActivity(intent);
        } catch (Exception e) {
            this.mLogger.d("安装发生错误，用浏览器下载安装APP");
            e.printStackTrace();
            if (this.updateDialog != null) {
                this.updateDialog.dismiss();
            }
            String content = "由于您手机系统原因，无法自动更新安装，请去应用商店下载安装APP";
            CustomAlertDialog dialog = new CustomAlertDialog(this.activityRef.get(), "重要提示", content, "我知道了", new DialogDismissListener() {
                @Override
                public void onDismiss() {
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        }
    }

    private boolean isBaiduChannel() {
        String channel = PhoneHelper.getChannelName();
        // These three channel names, compared case-insensitively, count as the Baidu group.
        if ("zhushou91".equalsIgnoreCase(channel) || "anzhuostore".equalsIgnoreCase(channel) || "baiduzhushou".equalsIgnoreCase(channel)) {
            return true;
        }
        return false;
    }

    private boolean isXiaoMiChannel() {
        String channel = PhoneHelper.getChannelName();
        if ("xiaomi".equalsIgnoreCase(channel)) {
            return true;
        }
        return false;
    }

    private boolean isHuaWeiChannel() {
        String channel = PhoneHelper.getChannelName();
        if ("huawei".equalsIgnoreCase(channel)) {
            return true;
        }
        return false;
    }
}
