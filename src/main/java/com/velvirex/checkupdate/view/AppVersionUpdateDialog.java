/*
 * Shows a dialog that can't be cancelled, announcing a new version with the version and message
 * from ApkUpdateResult. The cancel button and its separator are hidden, so only the confirm button
 * is visible. Clicks are passed to DialogDismissListener: confirm calls onDismiss and leaves the
 * dialog open for the listener to handle, while the other path calls onCancel and then dismisses.
 * show and dismiss reuse one inflated view, as ApkDownloadDialog does.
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
import com.velvirex.control.DialogDismissListener;

public class AppVersionUpdateDialog implements View.OnClickListener {

    private Context mContext;
    private AlertDialog alertDlg;
    private View contentView;
    private TextView msgTitle;
    private TextView message;
    private TextView cancel;
    private View seperatorV;
    private TextView affirm;
    private ApkUpdateResult result;

    private DialogDismissListener mListener;

    public AppVersionUpdateDialog(Context context,ApkUpdateResult result, DialogDismissListener listener) {
        mContext = context;
        mListener = listener;
        this.result=result;
        setupView();
        setupListener();
    }

    private void setupView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.update_view_layout, null);
        msgTitle = (TextView) contentView.findViewById(R.id.tuotian_message_title);
        cancel = (TextView) contentView.findViewById(R.id.tuotian_message_cancl);
        affirm = (TextView) contentView.findViewById(R.id.tuotian_message_ok);
        message = (TextView) contentView.findViewById(R.id.tuotian_message);
        seperatorV = contentView.findViewById(R.id.seperator_v);

        cancel.setVisibility(View.GONE);
        seperatorV.setVisibility(View.GONE);
        // Puts the formatted version on a first line, followed by the server-provided message
        // text.
        message.setText(String.format("\u65b0\u7248\u672c\u7279\u6027_%s\n",result.version)+result.message);
    }

    private void setupListener() {
        affirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Confirm does not close the dialog itself.
            if (v == affirm) {
                mListener.onDismiss();
            } else {
                mListener.onCancel();
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        dismiss();
        alertDlg = new AlertDialog.Builder(mContext).create();
        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();
        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        // Detaches the reused view from the previous window, since a view can have only one
        // parent.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);
    }

    public void dismiss() {
        if (alertDlg != null && alertDlg.isShowing()) {
            alertDlg.dismiss();
            // The reference is cleared only when the dialog was showing.
            alertDlg = null;
        }
    }
}
