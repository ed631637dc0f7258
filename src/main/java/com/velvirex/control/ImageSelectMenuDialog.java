/*
 * Offers a full-width, dismissible menu for choosing an image source and reports the choice to a
 * React Native callback. The layout and click handlers are set up once in the constructor. show()
 * saves the callback and opens a fresh AlertDialog with the shared view. Each click closes the
 * menu; then the photo library reports 0 and the camera reports 1.
 */
package com.velvirex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.velvirex.R;
import com.velvirex.common.utility.PhoneHelper;

public class ImageSelectMenuDialog implements View.OnClickListener {

    private Context mContext;
    private AlertDialog alertDlg;
    private View contentView;
    private TextView tvPhotoLibrary;
    private TextView tvCamera;
    private TextView tvCancel;
    private String mTitle;

    private View topView;

    public ImageSelectMenuDialog(Context context) {
        mContext = context;
        setupViews();
        setupListener();
    }


    private void setupViews() {

        contentView = LayoutInflater.from(mContext).inflate(R.layout.image_select_menu_dialog_layout, null);

        topView = contentView.findViewById(R.id.call_phone_top_view);
        tvPhotoLibrary = (TextView) contentView.findViewById(R.id.dialog_button_library);
        tvCamera = (TextView) contentView.findViewById(R.id.dialog_button_camera);
        tvCancel = (TextView) contentView.findViewById(R.id.dialog_button_cancel);

    }

    /**
     * Replaced on every show() and read only by onClick.
     */
    private Callback callback;

    private void setupListener() {
        topView.setOnClickListener(this);
        tvPhotoLibrary.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View btn) {
        // All four clickable views close the menu first, so one display yields at most one
        // callback.
        alertDlg.dismiss();
        alertDlg = null;

        try {
            // The library gives 0 and the camera gives 1. Cancel and the top area close the menu
            // without calling back, as do back and outside taps, so the caller gets no result for
            // a cancel.
            if (btn == tvPhotoLibrary) {
                callback.invoke(0);//返回的值
            } else if (btn == tvCamera) {

                callback.invoke(1);//返回的值
            }
        } catch (Exception ex) {

        }
    }


    public void show(Callback completeCallback) {
        dismiss();

        alertDlg = new AlertDialog.Builder(mContext).create();
        alertDlg.setCancelable(true);
        alertDlg.setCanceledOnTouchOutside(true);
        alertDlg.show();

        callback = completeCallback;

        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        // The view is reused across shows and may still belong to the previous window; a view can
        // have only one parent.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);


        WindowManager.LayoutParams lp =  window.getAttributes();
        lp.width=PhoneHelper.getScreenWidth(mContext);
        window.setAttributes(lp);

    }

    public void dismiss() {
        if (alertDlg != null && alertDlg.isShowing()) {
            alertDlg.dismiss();

            alertDlg = null;
        }
    }
}
