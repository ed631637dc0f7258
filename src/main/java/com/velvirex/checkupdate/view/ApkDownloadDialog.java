/*
 * Shows a dialog that can't be cancelled and tracks the download of the APK described by
 * ApkUpdateResult, acting as FileDownloader's listener. startDownload fetches the url into a path
 * built from version_code. Each progress callback updates the labels and the bar. On finish or
 * failure it dismisses itself and posts a DownloadApkEvent on EventBus: without arguments on
 * success, with false on failure. The content view is inflated once in the constructor and reused
 * every time show is called.
 */
package com.velvirex.checkupdate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velvirex.R;
import com.velvirex.checkupdate.vo.ApkUpdateResult;
import com.velvirex.common.filedownloader.FileDownloader;
import com.velvirex.common.utility.PhoneHelper;
import com.velvirex.eventbus.DownloadApkEvent;

import org.greenrobot.eventbus.EventBus;

public class ApkDownloadDialog implements FileDownloader.DownloadListener {
    private Context mContext;
    private View contentView;
    private AlertDialog alertDlg;
    private TextView tvPercent;
    private TextView tvDownloadSize;
    private TextView tvTotalSize;
    private AppDownloadProgressbar progressbar;
    private ApkUpdateResult apkUpdateResult;

    public ApkDownloadDialog(Context mContext,ApkUpdateResult apkUpdateResult) {
        this.mContext = mContext;
        this.apkUpdateResult=apkUpdateResult;
        setupView();
    }
    private void setupView(){
        contentView= LayoutInflater.from(mContext).inflate(R.layout.tuotian_dialog_download_apk_view,null);
        tvPercent=(TextView)contentView.findViewById(R.id.download_percent);
        tvDownloadSize=(TextView)contentView.findViewById(R.id.tv_download_size);
        tvTotalSize=(TextView)contentView.findViewById(R.id.tv_total_size);
        progressbar=(AppDownloadProgressbar)contentView.findViewById(R.id.download_progressbar);
    }
    public void show(){
        // Closes any dialog still showing so repeated calls don't stack windows.
        dismiss();
        alertDlg=new AlertDialog.Builder(mContext).create();
        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();
        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        // A view can have only one parent, so it is detached from the previous dialog's window;
        // otherwise setContentView throws IllegalStateException.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);
    }
    public void startDownload(){
        // Builds a new downloader on each call; the caller is expected to call show separately.
        FileDownloader downloader=new FileDownloader(apkUpdateResult.url, PhoneHelper.apkDownloadFilePath(apkUpdateResult.version_code),this);
        downloader.start();
    }

    public void dismiss(){
        if(alertDlg!=null&&alertDlg.isShowing()){
            alertDlg.dismiss();
            // The reference is cleared only when the dialog was showing.
            alertDlg=null;
        }
    }

    @Override
    public void downloadProgress(long total,long current) {
        // For total 10485760 and current 5242880 this shows "50%", "10.00M" and "5.00M", and sets
        // the bar to 0.5.
        tvPercent.setText(String.format("%.0f%%",current * 1.0/total * 100));
        tvTotalSize.setText(String.format("%.2fM",total/1024.0/1024.0));
        tvDownloadSize.setText(String.format("%.2fM",current/1024.0/1024.0));
        progressbar.setProgress(current * 1.0f/total);
    }

    @Override
    public void downloadFinish() {
        dismiss();
        EventBus.getDefault().post(new DownloadApkEvent());
    }

    @Override
    public void downloadFailed() {
        dismiss();
        EventBus.getDefault().post(new DownloadApkEvent(false));
    }
}
