/*
 * Bridges JavaScript calls to native UI and device information: pickers, alerts, a loading
 * spinner, toasts, image selection, status-bar style and startup parameters. Methods that touch
 * views post their work with runOnUiQueueThread and build dialogs on MainActivity.instance, so
 * they rely on that static being set. Data-only methods answer directly on the calling thread.
 * Results return through React Native callbacks, often as JSON strings built with Gson. The
 * loading dialog is a static shared by all module instances; showLoadingView creates it and
 * hideLoadingView clears it.
 */
package com.velvirex.module;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.velvirex.MainActivity;
import com.velvirex.MainApplication;
import com.velvirex.common.datacontroller.DataController;
import com.velvirex.common.utility.PhoneHelper;
import com.velvirex.common.utility.SystemBarCompat;
import com.velvirex.common.utility.SystemVersion;
import com.velvirex.control.CommitLoadingDialog;
import com.velvirex.control.CustomAlertDialog;
import com.velvirex.control.DialDialog;
import com.velvirex.control.DialogDismissListener;
import com.velvirex.control.ImageSelectMenuDialog;
import com.velvirex.control.WheelDatePickerDialog;
import com.velvirex.control.WheelDatePickerIIDialog;
import com.velvirex.control.WheelDoublePickerDialog;
import com.velvirex.control.WheelSinglePickerDialog;
import com.velvirex.module.vo.AlertVO;
import com.velvirex.module.vo.SinglePickerVO;
import com.velvirex.module.vo.UploadPicManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 类描述：天池模块
 */
public class TianChiModule extends ReactContextBaseJavaModule {
  private static final String REACT_CLASS = "TianChiModule";

  // dialog
  private static CommitLoadingDialog loadingDialog = null;
  private ReactContext reactContext;

  public TianChiModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Copies this module's context into the static MainApplication.reactContext; that field refers
   * to this context only after JavaScript calls this.
   */
  @ReactMethod
  public void setupReactContext() {
    MainApplication.reactContext = reactContext;
  }

  /**
   * The JSON's titles field becomes the wheel rows, and on confirm the callback receives the
   * chosen row index. A missing or empty titles list shows one blank row at index 0.
   */
  @ReactMethod
  public void showSingleWheelPicker(final String jsonParams, final Callback callback) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        WheelSinglePickerDialog dialog = new WheelSinglePickerDialog(MainActivity.instance);
        Gson gson = new Gson();
        SinglePickerVO pickerVO = gson.fromJson(jsonParams, SinglePickerVO.class);
        dialog.setTitles(pickerVO.titles);
        dialog.show(callback);
      }
    });
  }

  /**
   * JSON that fails to parse is ignored, and the picker still opens, just without setObjectInfo
   * having been called.
   */
  @ReactMethod
  public void showDoubleWheelPicker(final String jsonParams, final Callback callback) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        WheelDoublePickerDialog dialog = new WheelDoublePickerDialog(MainActivity.instance);
        try {
          JSONObject object = new JSONObject(jsonParams);
          dialog.setObjectInfo(object);
        } catch (Exception e) {
        }
        dialog.show(callback);
      }
    });
  }

  /**
   * jsonParams is not passed to the dialog; only the callback is.
   */
  @ReactMethod
  public void showDateWheelPicker(final String jsonParams, final Callback callback) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        WheelDatePickerDialog dialog = new WheelDatePickerDialog(MainActivity.instance);
        dialog.show(callback);
      }
    });
  }

  /**
   * Same flow as showDateWheelPicker but with WheelDatePickerIIDialog, and jsonParams again
   * unused.
   */
  @ReactMethod
  public void showFutureDateWheelPicker(final String jsonParams, final Callback callback) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        WheelDatePickerIIDialog dialog = new WheelDatePickerIIDialog(MainActivity.instance);
        dialog.show(callback);
      }
    });
  }

  /**
   * The JSON is parsed on the calling thread, before posting. With no confirmText the dialog is
   * built with a null confirm text, and both onDismiss and onCancel invoke the callback with 0.
   * With confirmText, only onDismiss invokes it. When MainActivity.instance is null nothing is
   * shown and the callback never fires.
   */
  @ReactMethod
  public void showAlertView(String jsonParams, final Callback callback) {
    Gson gson = new Gson();
    final AlertVO alertVO = gson.fromJson(jsonParams, AlertVO.class);
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(alertVO.confirmText)) {
          if (MainActivity.instance != null) {
            CustomAlertDialog alertDialog = new CustomAlertDialog(MainActivity.instance, alertVO.title, alertVO.message, alertVO.cancelText, null, new DialogDismissListener() {

              @Override
              public void onDismiss() {
                if (callback != null) {
                  callback.invoke(0);
                }
              }

              @Override
              public void onCancel() {
                if (callback != null) {
                  callback.invoke(0);
                }
              }
            });
            alertDialog.show();
          }
        } else {
          if (MainActivity.instance != null) {
            CustomAlertDialog alertDialog = new CustomAlertDialog(MainActivity.instance, alertVO.title, alertVO.message, alertVO.cancelText, alertVO.confirmText, new DialogDismissListener() {

              @Override
              public void onDismiss() {
                if (callback != null) {
                  callback.invoke(0);
                }
              }

              @Override
              public void onCancel() {
              }
            });
            alertDialog.show();
          }
        }
      }
    });
  }

  @ReactMethod
  public void showDialView(final String title, final Callback callback) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        DialDialog dialog = new DialDialog(MainActivity.instance);
        dialog.setTitle(title);
        dialog.show(callback);
      }
    });
  }

  /**
   * Runs on the UI queue, so the check and assignment of the static loadingDialog happen on one
   * thread. Repeated calls while a dialog exists do nothing, and nothing is created if
   * MainActivity.instance is null.
   */
  @ReactMethod
  public void showLoadingView() {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        if (loadingDialog == null && MainActivity.instance != null) {
          loadingDialog = new CommitLoadingDialog(MainActivity.instance);
          loadingDialog.show();
        }
      }
    });
  }

  /**
   * Clearing the static lets the next showLoadingView create a new dialog; calling this with none
   * shown does nothing.
   */
  @ReactMethod
  public void hideLoadingView() {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        if (loadingDialog != null) {
          loadingDialog.dismiss();
          loadingDialog = null;
        }
      }
    });
  }

  /**
   * Null or empty messages are skipped; the toast uses the application context rather than an
   * activity.
   */
  @ReactMethod
  public void showToast(final String message) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        if (!TextUtils.isEmpty(message)) {
          Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  @ReactMethod
  public void appVersion(Callback callback) {
    String version = PhoneHelper.getAppVersionName();
    callback.invoke(version);
  }

  /**
   * Returns a JSON string of startup values. Sizes are pixel counts divided by PhoneHelper.scale()
   * and truncated: a 1080-pixel width with a scale of 3.0 gives 360, and 1079 gives 359. debug is
   * always false.
   */
  @ReactMethod
  public void initialize(Callback callback) {
    HashMap<String, Object> params = new HashMap<>();
    String appVersion = PhoneHelper.getAppVersionName();
    params.put("appVersion", appVersion);
    params.put("fullScreen", SystemVersion.atLeast(Build.VERSION_CODES.KITKAT));
    params.put("statusbarHeight", (int) (SystemBarCompat.getStatusBarHeight(MainApplication.getAppContext()) / PhoneHelper.scale()));
    params.put("screenW", (int) (MainApplication.getAppResources().getDisplayMetrics().widthPixels / PhoneHelper.scale()));
    params.put("screenH", (int) (PhoneHelper.getFullScreenHeight(MainApplication.getAppContext()) / PhoneHelper.scale()));
    params.put("debug", false);

    String apiServer = DataController.getServerAddress();
    params.put("serverUrl", apiServer);

    Gson gson = new Gson();
    String content = gson.toJson(params);
    callback.invoke(content);
  }

  /**
   * Unlike initialize, screenW and screenH here are raw pixel counts, and every value is stored as
   * a string, so the JSON has only string fields.
   */
  @ReactMethod
  public void baseParam(Callback callback) {
    HashMap<String, String> baseParamInfo = new HashMap<>();
    baseParamInfo.put("platform", "android");
    baseParamInfo.put("channel", PhoneHelper.getChannelName());
    baseParamInfo.put("appVersion", PhoneHelper.getAppVersionName());
    baseParamInfo.put("osVersion", Build.VERSION.RELEASE);
    baseParamInfo.put("deviceId", PhoneHelper.getUdid());
    baseParamInfo.put("deviceModel", Build.MODEL);
    DisplayMetrics dm = MainApplication.getAppResources().getDisplayMetrics();
    baseParamInfo.put("screenW", String.valueOf(dm.widthPixels));
    baseParamInfo.put("screenH", String.valueOf(dm.heightPixels));
    Gson gson = new Gson();
    String content = gson.toJson(baseParamInfo);
    callback.invoke(content);
  }

  /**
   * The long day count is narrowed to int; unparseable dates give 0, because dateDiff then returns
   * its initial value.
   */
  @ReactMethod
  public void getDays(String start, String end, Callback callback) {
    int daynumber = (int) dateDiff(start, end, "yyyy-MM-dd");
    callback.invoke(daynumber);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  // 计算两个时间差，返回相差的天数
  public long dateDiff(String startTime, String endTime, String format) {
    // 按照传入的格式生成一个simpledateformate对象
    SimpleDateFormat sd = new SimpleDateFormat(format);
    // UTC has no daylight-saving days of 23 or 25 hours
    sd.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Each constant is a millisecond count; the largest, 86,400,000, still fits in int arithmetic
    // before being widened to long.
    long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
    long nh = 1000 * 60 * 60;// 一小时的毫秒数
    long nm = 1000 * 60;// 一分钟的毫秒数
    long ns = 1000;// 一秒钟的毫秒数
    long diff;
    long day = 0;
    // endTime is parsed first; if either parse throws ParseException, day stays 0.
    try {
      // 获得两个时间的毫秒时间差异
      diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
      // Integer division truncates toward zero: a difference of 345,600,000 ms gives 4, one of 36
      // hours gives 1, and an end before the start gives a negative count.
      day = diff / nd;// 计算差多少天
      long hour = diff % nd / nh;// 计算差多少小时
      long min = diff % nd % nh / nm;// 计算差多少分钟
      long sec = diff % nd % nh % nm / ns;// 计算差多少秒
      // 输出结果
      System.out.println("时间相差：" + day + "天" + hour + "小时" + min + "分钟" + sec + "秒。");
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return day;
  }

  /**
   * The callback is passed on unchanged to ImageSelectMenuDialog.show.
   */
  @ReactMethod
  public void showSelectImageMenu(final Callback callback) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        ImageSelectMenuDialog dialog = new ImageSelectMenuDialog(MainActivity.instance);
        dialog.show(callback);
      }
    });
  }

  /**
   * containerId is forwarded unchanged to MainActivity's camera handler on the UI thread.
   */
  @ReactMethod
  public void selectImageFromCamera(final String containerId) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        MainActivity.instance.selectImageFromCamera(containerId);
      }
    });
  }

  /**
   * containerId is forwarded unchanged to MainActivity's album handler on the UI thread.
   */
  @ReactMethod
  public void selectImageFromAlbum(final String containerId) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        MainActivity.instance.selectImageFromAlbum(containerId);
      }
    });
  }

  /**
   * Starts an upload through the shared UploadPicManager instance on the UI thread, passing
   * groupId and picId unchanged.
   */
  @ReactMethod
  public void upload(final String groupId, final String picId) {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        UploadPicManager.sharedInstance().upload(groupId, picId);
      }
    });
  }
  
  /**
   * Skipped when MainActivity.instance is null; setupDarkStatusBar makes the same check.
   */
  @ReactMethod
  public void setupLightStatusBar() {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        if (MainActivity.instance != null) {
          MainActivity.instance.setLightStatusBar();
        }
      }
    });
  }
  
  @ReactMethod
  public void setupDarkStatusBar() {
    reactContext.runOnUiQueueThread(new Runnable() {
      @Override
      public void run() {
        if (MainActivity.instance != null) {
          MainActivity.instance.setDarkStatusBar();
        }
      }
    });
  }
}
