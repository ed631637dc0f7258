/*
 * Shows a dependent two-wheel picker in an AlertDialog. The left wheel lists the keys of a
 * JSONObject given through setObjectInfo, and the right wheel lists the strings in the JSON array
 * stored under the selected key. Left keys are ordered by a fixed rank table parsed in the
 * constructor, with unranked keys after them. show() calls reloadAllRows each time, so
 * setObjectInfo must come first and each opening starts at the first left key and its first entry.
 * The affirm button returns leftTitle and rightTitle through the React Native Callback.
 */
package com.velvirex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelDoublePickerDialog implements View.OnClickListener, OnWheelChangedListener {

	private Context mContext;
	private AlertDialog alertDlg;

	private View contentView;
	private View empty;
	private TextView tvAffirm;
	private TextView tvCancel;
	private WheelView leftPicker;
	private WheelView rightPicker;

	/**
	 * Maps each left title to a JSON array of right titles.
	 */
	private JSONObject objectInfo;

	private Callback callback;
	/**
	 * Current selections passed to the callback on affirm.
	 */
	private String leftTitle;
	private String rightTitle;
	
	/**
	 * Fixed display rank for left titles that appear as keys here. Left titles not listed follow
	 * them in plain string order.
	 */
	private String sortCityString = "{\"北京\":\"1\",\"上海\":\"2\",\"天津\":\"3\",\"重庆\":\"4\",\"河北\":\"5\",\"山西\":\"6\",\"内蒙古\":\"7\",\"辽宁\":\"8\",\"吉林\":\"9\",\"黑龙江\":\"10\",\"江苏\":\"11\",\"浙江\":\"12\",\"安徽\":\"13\",\"福建\":\"14\",\"江西\":\"15\",\"山东\":\"16\",\"河南\":\"17\",\"湖北\":\"18\",\"湖南\":\"19\",\"广东\":\"20\",\"广西\":\"21\",\"海南\":\"22\",\"四川\":\"23\",\"贵州\":\"24\",\"云南\":\"25\",\"西藏\":\"26\",\"陕西\":\"27\",\"甘肃\":\"28\",\"青海\":\"29\",\"宁夏\":\"30\",\"新疆\":\"31\"}";
	
	/**
	 * Stays null if parsing fails, which leaves every left title unranked.
	 */
	private JSONObject sortCityDic = null;
	
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public WheelDoublePickerDialog(Context context) {
		mContext = context;
		try {
			sortCityDic = new JSONObject(sortCityString);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		setupViews();
		setupListener();
	}

	private void setupViews() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.whell_double_picker_layout, null);
		empty = contentView.findViewById(R.id.whell_top_empty);
		tvAffirm = (TextView) contentView.findViewById(R.id.dialog_button_affirm);
		tvCancel = (TextView) contentView.findViewById(R.id.dialog_button_cancel);
		leftPicker = (WheelView) contentView.findViewById(R.id.left_picker_wheel);
		rightPicker = (WheelView) contentView.findViewById(R.id.right_picker_wheel);
	}

	private void setupListener() {
		empty.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvAffirm.setOnClickListener(this);
		leftPicker.addChangingListener(this);
		rightPicker.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == leftPicker) {
			// leftTitles() rebuilds and re-sorts the list, giving the same order the wheel shows,
			// so newValue indexes it.
			leftTitle = leftTitles().get(newValue);
			// 设置右边adapter
			ArrayList<String> arrRightTitles = rightTitles(leftTitle);
			ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter<String>(mContext, arrRightTitles.toArray(new String[arrRightTitles.size()]));
			rightPicker.setViewAdapter(rightAdapter);
			// Needs a non-empty array under the chosen key, or get(0) throws.
			rightTitle = String.valueOf(arrRightTitles.get(0));
			rightPicker.setCurrentItem(0, true);
		} else if (wheel == rightPicker) {
			rightTitle = String.valueOf(rightTitles(this.leftTitle).get(newValue));
		}
	}

	/**
	 * 左边列表
	 * 
	 * @return
	 */
	private ArrayList<String> leftTitles() {
		ArrayList<String> arrTitles = new ArrayList<String>();
		
		// With no objectInfo the list is empty.
		if (objectInfo != null) {
			Iterator it = objectInfo.keys();
			while(it.hasNext()){
				try {
					String key = String.valueOf(it.next());	
					arrTitles.add(key);
				} catch (Exception e) {}
			}
		}
		// Ranked titles come first, the lower rank first; titles without a rank follow in string
		// order.
		Collections.sort(arrTitles, new Comparator<String>(){
			@Override
			public int compare(String str1, String str2) {
				String sort1 = "";
				String sort2 = "";
				try {
					// optString gives "" for a missing key; if sortCityDic is null the
					// NullPointerException is caught and both stay "", so string order applies.
					sort1 = sortCityDic.optString(str1);
					sort2 = sortCityDic.optString(str2);
				} catch (Exception e) {
				}
				if (TextUtils.isEmpty(sort1) &&  TextUtils.isEmpty(sort2)) {
					return str1.compareTo(str2);
				} else if (TextUtils.isEmpty(sort1) || TextUtils.isEmpty(sort2)) {
					// A ranked title sorts before an unranked one.
					return TextUtils.isEmpty(sort1) ? 1 : -1;
				} else {
					// Ranks compare as numbers: "2" comes before "10", which string order would
					// reverse.
					return Integer.valueOf(sort1).compareTo(Integer.valueOf(sort2));
				}
			}
		});
		return arrTitles;
	}
	
	/**
	 * 右边列表
	 * 
	 * @return
	 */
	private ArrayList<String> rightTitles(String leftTitle) {
		ArrayList<String> arrTitles = new ArrayList<String>();
		try {
			// A missing key, a non-array value or a null objectInfo throws; the catch returns the
			// entries gathered so far, possibly none.
			JSONArray jsonArray = objectInfo.getJSONArray(leftTitle);
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-string element throws ClassCastException, ending the list at that element.
				arrTitles.add((String) jsonArray.get(i));
			}
		} catch (Exception e) {
		}
		return arrTitles;
	}

	/**
	 * 重新加载视图
	 */
	public void reloadAllRows() {
		// 设置左边adapter
		ArrayWheelAdapter leftAdapter = new ArrayWheelAdapter<String>(mContext, leftTitles().toArray(new String[leftTitles().size()]));
		leftPicker.setViewAdapter(leftAdapter);
		// Requires at least one key in objectInfo, and a non-empty array under the first one.
		leftTitle = String.valueOf(leftTitles().get(0));

		// 设置右边adapter
		ArrayList<String> arrRightTitles = rightTitles(this.leftTitle);
		ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter<String>(mContext, arrRightTitles.toArray(new String[arrRightTitles.size()]));
		rightPicker.setViewAdapter(rightAdapter);
		rightTitle = String.valueOf(arrRightTitles.get(0));
	}

	@Override
	public void onClick(View btn) {
		alertDlg.dismiss();
		alertDlg = null;

		try {
			if (btn == tvAffirm) {
				// Non-affirm clicks only close the dialog; exceptions from the callback are
				// dropped.
				callback.invoke(leftTitle, rightTitle);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 显示
	 * 
	 * @param callback
	 */
	public void show(Callback callback) {
		// Closes a dialog still open from an earlier call.
		dismiss();
		alertDlg = new AlertDialog.Builder(mContext).create();
		alertDlg.setCancelable(true);
		alertDlg.setCanceledOnTouchOutside(true);
		alertDlg.show();

		this.callback = callback;
		// Rebuilt on every opening so the wheels reflect the latest setObjectInfo and start at the
		// first entries.
		reloadAllRows();

		Window window = alertDlg.getWindow();
		window.setBackgroundDrawableResource(R.color.ColorTransparent);
		// The reused content view must leave its old parent before it is set again.
		if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		window.setContentView(contentView);

		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the window to the full screen width.
		lp.width = PhoneHelper.getScreenWidth(mContext);
		window.setAttributes(lp);
	}

	/**
	 * 取消
	 */
	public void dismiss() {
		// A dialog closed by back or an outside tap keeps its reference until the next show().
		if (alertDlg != null && alertDlg.isShowing()) {
			alertDlg.dismiss();
			alertDlg = null;
		}
	}

	/**
	 * 设置对象
	 * 
	 * @param objectInfo
	 */
	public void setObjectInfo(JSONObject objectInfo) {
		// Takes effect at the next show(), which reloads both wheels.
		this.objectInfo = objectInfo;
	}
}
