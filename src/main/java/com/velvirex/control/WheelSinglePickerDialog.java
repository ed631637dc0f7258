/*
 * Shows a wheel list of strings in an AlertDialog and passes the confirmed row index to a React
 * Native callback. The constructor inflates one content view and wires its listeners once. Callers
 * then use setTitles, and show rebuilds the wheel adapter and attaches that same view to a fresh
 * dialog. onChanged tracks the selection, and onClick reads it.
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
import com.velvirex.common.wheelpicker.ArrayWheelAdapter;
import com.velvirex.common.wheelpicker.OnWheelChangedListener;
import com.velvirex.common.wheelpicker.WheelView;

import java.util.ArrayList;

public class WheelSinglePickerDialog implements
		View.OnClickListener, OnWheelChangedListener {
	private Context mContext;
	private AlertDialog alertDlg;
	private Callback callback;
	private ArrayList<String> mTitles;
	/**
	 * Index into mTitles of the row under the wheel; reset to 0 by every reloadAllRows and updated
	 * by onChanged.
	 */
	private int tmpSelectedRow;

	private View empty;
	private TextView tvAffirm;
	private TextView tvCancel;
	private WheelView viewPicker; 
	private View contentView;
	
	public WheelSinglePickerDialog(Context context) {
		this.mContext = context;
		setupViews();
		setupListener();
	}

	private void setupViews() {
		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.whell_single_picker_layout, null);
		
		empty = contentView.findViewById(R.id.whell_top_empty);
		tvAffirm = (TextView)contentView.findViewById(R.id.dialog_button_affirm);
		tvCancel = (TextView)contentView.findViewById(R.id.dialog_button_cancel);
		viewPicker = (WheelView)contentView.findViewById(R.id.gender_picker_wheel);
	}

	private void setupListener() {
		empty.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvAffirm.setOnClickListener(this);
		viewPicker.addChangingListener(this);
	}
	
	/**
	 * A null or empty title list is replaced by a one-element list holding an empty string, so the
	 * wheel always has a row. The caller's list object is swapped out here, not filled.
	 */
	public void reloadAllRows() {
		// init wheel
		if (mTitles == null || mTitles.size() <= 0) {
			mTitles = new ArrayList<String>();
			mTitles.add("");
		}
		
		viewPicker.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mTitles.toArray(new String[mTitles.size()])));
		viewPicker.setCurrentItem(0);
		tmpSelectedRow = 0;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		tmpSelectedRow = newValue;
	}
	
	/**
	 * Tapping the blank area, cancel or confirm all close the dialog, and only confirm invokes the
	 * callback with the row index. Back press or an outside touch cancels without reaching here,
	 * so the callback then never fires.
	 */
	@Override
	public void onClick(View btn) {
		alertDlg.dismiss();
		alertDlg = null;
		
		try {
			if (btn == tvAffirm) {
				callback.invoke(tmpSelectedRow);
			}
	    } catch (Exception e) {
	    	
	    }
	}
	
	public void show(Callback callback) {
		dismiss();
		alertDlg = new AlertDialog.Builder(mContext).create();
		alertDlg.setCancelable(true);
		alertDlg.setCanceledOnTouchOutside(true);
		alertDlg.show();
		this.callback = callback;
		
		//load view
		reloadAllRows();
		Window window = alertDlg.getWindow();
		window.setBackgroundDrawableResource(R.color.ColorTransparent);
		// contentView is reused across show calls, and a view that still has a parent cannot be
		// added again, so it is detached from the previous dialog's window first.
		if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		// Set after alertDlg.show(), once the dialog has built its own layout, so this view
		// replaces it.
		window.setContentView(contentView);
		
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneHelper.getScreenWidth(mContext);
        window.setAttributes(lp);
	}
	
	public void dismiss() {
		if (alertDlg!=null && alertDlg.isShowing()) {
			alertDlg.dismiss();
			alertDlg = null;
		}
	}
	
	public void setTitles(ArrayList<String> arrTitles) {
		mTitles = arrTitles;
	}
}
