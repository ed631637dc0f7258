/*
 * Builds a non-cancelable message dialog with an optional title, body, sub-content and one or two
 * buttons, and reports which button closed it through DialogDismissListener. Every constructor
 * overload funnels into the six-argument constructor, which inflates the layout and wires both
 * buttons once. The static show() helpers build and display in one call. Styling setters act on
 * the inflated views, so they can be called before or after show(). Each show() creates a fresh
 * AlertDialog and moves the same content view into it.
 */
package com.velvirex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvirex.MainActivity;
import com.velvirex.R;
import com.velvirex.common.utility.PhoneHelper;

public class CustomAlertDialog implements View.OnClickListener
{
    private Context mContext;
    private DialogDismissListener mListener;

    private AlertDialog alertDlg;

    private View contentView;
    private LinearLayout dlgContentView;
    private ImageView imgTitle;
    private ImageView imgCartoon;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvContentTitle;
    private TextView tvAffirm;
    private TextView tvCancel;
    private View seperator;


    /**
     * Missing arguments are passed down as null, which setupView treats as absent: (context,
     * content) becomes title null, cancel null and affirm null.
     */
    public CustomAlertDialog(Context context, String content) {
        this(context, content, null);
    }


    public CustomAlertDialog(Context context, String content, DialogDismissListener listener) {
        this(context, null, content, listener);
    }


    public CustomAlertDialog(Context context, String title, String content, DialogDismissListener listener) {
        this(context, title,content, null, listener);
    }


    public CustomAlertDialog(Context context,String title, String content,String affirmText, DialogDismissListener listener) {

        this(context, title, content, null, affirmText,listener);
    }


    public CustomAlertDialog(Context context, String title, String content, String cancelText, String affirmText, DialogDismissListener listener) {
        mContext = context;
        mListener = listener;

        setupView(title, content, cancelText, affirmText);
        setupListener();
    }

    public static void show(Context context, String content) {

        new CustomAlertDialog(context, content).show();
    }


    public static void show(Context context, String content, DialogDismissListener listener) {

        new CustomAlertDialog(context, content, listener).show();
    }

    public static void show(Context context,String title, String content, DialogDismissListener listener) {

        new CustomAlertDialog(context, title,content, listener).show();
    }

    public static void show(Context context,String title, String content,String affirmText, DialogDismissListener listener) {

        new CustomAlertDialog(context,title, content,affirmText, listener).show();
    }


    public static void show(Context context,String title, String content, String cancelText, String affirmText, DialogDismissListener listener) {

        new CustomAlertDialog(context, title,content, cancelText, affirmText, listener).show();
    }


    private void setupView(String title, String content, String cancelText, String affirmText) {

        contentView = LayoutInflater.from(mContext).inflate(R.layout.common_custom_alert_dialog_layout, null);
        dlgContentView = (LinearLayout) contentView.findViewById(R.id.dialog_content_view);
        imgCartoon = (ImageView) contentView.findViewById(R.id.dialog_img_cartoon);
        tvTitle = (TextView) contentView.findViewById(R.id.dialog_title);
        imgTitle = (ImageView) contentView.findViewById(R.id.dialog_title_icon);
        tvContentTitle = (TextView) contentView.findViewById(R.id.dialog_content_title);
        tvContent = (TextView) contentView.findViewById(R.id.dialog_content);
        tvAffirm = (TextView) contentView.findViewById(R.id.dialog_button_affirm);
        tvCancel = (TextView) contentView.findViewById(R.id.dialog_button_cancel);
        seperator = contentView.findViewById(R.id.dialog_seperator);

        // An empty or null title hides the title text entirely instead of leaving a blank row.
        if (TextUtils.isEmpty(title))//没有标题
        {
            tvTitle.setVisibility(View.GONE);
        } else
        {
            tvTitle.setText(title);
        }
        tvContent.setText(content);

        //只有一个按钮时，统一显示为确认按钮
        if (TextUtils.isEmpty(cancelText)||TextUtils.isEmpty(affirmText))
        {
            // When only one label is given, it goes to the affirm button whichever argument it
            // came in as. For example, cancel "No" with affirm null gives a single affirm button
            // reading "No". With neither label, the affirm button gets the default label.
            if (TextUtils.isEmpty(affirmText))
            {
                affirmText=cancelText;
            }
            cancelText=null;
            if (TextUtils.isEmpty(affirmText))
            {
                affirmText="确定";
            }

        }
        tvAffirm.setText(affirmText);

        // In the single-button layout, the cancel button and its separator are removed and the
        // affirm text takes color C12; a later setAffirmTextColor overrides that color.
        if (TextUtils.isEmpty(cancelText))
        {
            tvCancel.setVisibility(View.GONE);
            seperator.setVisibility(View.GONE);

            tvAffirm.setTextColor( mContext.getResources().getColor(R.color.C12));
        } else {
            tvCancel.setText(cancelText);
        }
    }


    private void setupListener() {
        tvCancel.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View btn) {
        // Any button click closes the dialog before the listener runs, so the listener sees it
        // already dismissed.
        alertDlg.dismiss();
        alertDlg = null;

        try {
            if (mListener != null) {
                // Affirm maps to onDismiss, and the only other wired view, the cancel button, maps
                // to onCancel; exceptions thrown by the listener are swallowed.
                if (btn == tvAffirm) {
                    mListener.onDismiss();
                } else {
                    mListener.onCancel();
                }
            }
        } catch (Exception ex) {

        }
    }



    /**
     * Takes a resolved color value, not a resource id.
     */
    public void setAffirmTextColor (int color) {

        tvAffirm.setTextColor(color);
    }
    /**
     * In single-button mode the cancel button is GONE, so this has no visible effect there.
     */
    public void setCancelTextColor (int color) {

        tvCancel.setTextColor(color);
    }
    public void setTitleColor (int color) {

        tvTitle.setTextColor(color);
    }

    //设置确认标题
    public void setAsConfirmAlert () {

        // The image title replaces the text title; calling setAsWarningAlert afterwards just swaps
        // the image.
        tvTitle.setVisibility(View.GONE);
        imgTitle.setVisibility(View.VISIBLE);
        imgTitle.setImageResource(R.mipmap.alert_confirm_title);
    }

    public void setAsWarningAlert () {

        tvTitle.setVisibility(View.GONE);
        imgTitle.setVisibility(View.VISIBLE);
        imgTitle.setImageResource(R.mipmap.alert_warning_title);
    }

    public void setSubContent (String str) {

        // Empty input hides the sub-content line, so passing null removes one set earlier.
        if (TextUtils.isEmpty(str))
        {
            tvContentTitle.setVisibility(View.GONE);
        }
        else {
            tvContentTitle.setVisibility(View.VISIBLE);
            tvContentTitle.setText(str);
        }
    }

    public void show() {
        // Closes any dialog this instance already shows, keeping one on screen; a new AlertDialog
        // is built on every call.
        dismiss();

        alertDlg = new AlertDialog.Builder(mContext).create();
        // 点击Dialog外的地方或返回键都不关闭Dialog
        alertDlg.setCancelable(false);
        alertDlg.setCanceledOnTouchOutside(false);

        // The dialog is displayed only when MainActivity.instance is set; otherwise the created
        // dialog is left unshown and alertDlg still refers to it.
        if (MainActivity.instance != null) {
            alertDlg.show();

            Window window = alertDlg.getWindow();
            window.setBackgroundDrawableResource(R.color.ColorTransparent);
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            // Set after show() so the custom layout replaces the window content the AlertDialog
            // installed.
            window.setContentView(contentView);
        }
    }

    public void dismiss() {
        if (alertDlg != null && alertDlg.isShowing()) {
            alertDlg.dismiss();

            alertDlg = null;
        }
    }

    /**
     * cartoon是否显示，用以区分开区分alert
     */
    public void showCartoon (boolean b)
    {
        // The cast requires dlgContentView to sit inside a RelativeLayout. With the cartoon, the
        // margins are 40 dip left and right and 50 dip on top, leaving room for the image; without
        // it, the top margin is 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dlgContentView.getLayoutParams();
        if (b)
        {
            params.setMargins(PhoneHelper.dip2px(40) ,PhoneHelper.dip2px(50), PhoneHelper.dip2px(40),0);
            imgCartoon.setVisibility(View.VISIBLE);
        }
        else
        {
            imgCartoon.setVisibility(View.GONE);
            params.setMargins(PhoneHelper.dip2px(40) ,0, PhoneHelper.dip2px(40),0);
        }
        dlgContentView.setLayoutParams(params);
    }
}
