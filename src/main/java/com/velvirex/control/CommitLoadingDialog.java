/*
 * Shows a blocking, undimmed loading overlay whose image runs a frame animation, sized to the full
 * screen width. The layout is inflated once in the constructor and reused by every show(). show()
 * first calls dismiss(), so at most one dialog from this instance is on screen. dismiss() stops
 * the animation before closing the window.
 */
package com.velvirex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velvirex.MainActivity;
import com.velvirex.R;
import com.velvirex.common.utility.PhoneHelper;

public class CommitLoadingDialog {

    private Context mContext;
    private AlertDialog alertDlg;
    private View contentView;
    private ImageView loadingImgView;

    public CommitLoadingDialog(Context context) {
        mContext = context;
        setupViews();
        setupListener();
    }


    private void setupViews() {
        // Without a context, contentView and loadingImgView stay null, and show() then fails
        // inside its try block and only prints the stack trace.
        if (mContext != null) {

            contentView = LayoutInflater.from(mContext).inflate(R.layout.common_commit_loading, null);
            loadingImgView = (ImageView) contentView.findViewById(R.id.loading_imgView);

        }
    }

    private void setupListener() {

    }

    public void show() {
        dismiss();

        try {

            // Nothing is shown unless MainActivity.instance is set.
            if (MainActivity.instance != null) {
                //无阴影背景
                alertDlg = new AlertDialog.Builder(mContext).create();
                // Neither the back key nor outside taps close it; only dismiss() does.
                alertDlg.setCancelable(false);
                alertDlg.setCanceledOnTouchOutside(false);
                alertDlg.show();
                Window window = alertDlg.getWindow();
                window.setBackgroundDrawableResource(R.color.ColorTransparent);
                window.setDimAmount(0f);
                // The reused view may still be attached to a previous dialog's window, and a view
                // can have only one parent.
                if (contentView.getParent() != null) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                window.setContentView(contentView);

                // The background of loading_imgView must be an AnimationDrawable, otherwise the
                // cast throws and is caught below.
                AnimationDrawable drawable = (AnimationDrawable) loadingImgView.getBackground();
                drawable.start();


                WindowManager.LayoutParams lp =  window.getAttributes();
                lp.width=PhoneHelper.getScreenWidth(mContext);
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismiss() {
        if (alertDlg != null && alertDlg.isShowing()) {

            AnimationDrawable drawable = (AnimationDrawable) loadingImgView.getBackground();
            drawable.stop();

            alertDlg.dismiss();

            alertDlg = null;
        }
    }
}
