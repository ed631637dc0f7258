/*
 * Shows a full-width, dismissible confirmation panel and reports a confirm tap to a React Native
 * callback. Views are inflated and wired once in the constructor. show() stores the callback and
 * opens a new AlertDialog each time. A click on the top area, cancel or affirm closes it, and only
 * affirm calls back.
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

public class DialDialog implements View.OnClickListener {

    private Context mContext;
    private AlertDialog alertDlg;
    private View contentView;
    private TextView tvCancel;
    private TextView tvAffirm;
    private String mTitle;

    private View topView;

    public DialDialog(Context context) {
        mContext = context;
        setupViews();
        setupListener();
    }


    private void setupViews() {

        contentView = LayoutInflater.from(mContext).inflate(R.layout.dial_dialog_layout, null);

        topView = contentView.findViewById(R.id.call_phone_top_view);
        tvAffirm = (TextView) contentView.findViewById(R.id.dialog_button_affirm);
        tvCancel = (TextView) contentView.findViewById(R.id.dialog_button_cancel);

    }

    private Callback callback;

    private void setupListener() {
        topView.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View btn) {
        // Any of the three clickable views closes the dialog first, so the callback can fire at
        // most once per display.
        alertDlg.dismiss();
        alertDlg = null;

        try {
            if (btn == tvAffirm) {
                // The callback receives 0; cancel, the top view and back or outside taps call
                // nothing.
                callback.invoke(0);//返回的值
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
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);


        // Stretches the window to the full screen width reported by PhoneHelper, after it is
        // shown.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneHelper.getScreenWidth(mContext);
        window.setAttributes(lp);

    }

    public void dismiss() {
        if (alertDlg != null && alertDlg.isShowing()) {
            alertDlg.dismiss();

            alertDlg = null;
        }
    }

    /**
     * Despite the name, the text goes onto the affirm button; it can be called before or after
     * show() because the view is shared.
     */
    public void setTitle(String title) {
        mTitle = title;
        tvAffirm.setText(mTitle);

    }
}
