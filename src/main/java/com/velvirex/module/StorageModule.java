/*
 * Stores and reads string values for JavaScript in one private SharedPreferences file named by
 * preferenceKey, and reports the server address from DataController.
 */
package com.velvirex.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.velvirex.MainApplication;
import com.velvirex.common.datacontroller.DataController;
import com.velvirex.control.CommitLoadingDialog;

/**
 * 类描述：存储模块
 */
public class StorageModule extends ReactContextBaseJavaModule {
  private static final String REACT_CLASS = "StorageModule";
  /**
   * Public and mutable: changing it points later setValue and getValue calls at a different
   * preferences file.
   */
  public static String preferenceKey = "CarRentFileCache";
  private static CommitLoadingDialog loadingDialog = null;

  public StorageModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * apply() updates the in-memory preferences at once and writes to disk in the background, so the
   * callback fires before the value is persisted, though a later getValue already sees it.
   */
  @ReactMethod
  public void setValue(String key, String value, Callback callback) {
    Context context = MainApplication.getAppContext();
    SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedpreferences.edit();
    try {
      editor.putString(key, value);
    } catch (Exception e) {
    }
    editor.apply();
    callback.invoke();
  }

  @ReactMethod
  public void getValue(String key, Callback callback) {
    Context context = MainApplication.getAppContext();
    SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
    // Missing keys yield null to the callback.
    String content = sharedpreferences.getString(key, null);
    callback.invoke(content);
  }

  @ReactMethod
  public void getServerUrl(Callback callback) {
    String apiServer = DataController.getServerAddress();
    callback.invoke(apiServer);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
