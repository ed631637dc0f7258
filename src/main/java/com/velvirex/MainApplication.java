/*
 * Serves as the Android application object that boots React Native: onCreate records the instance
 * and loads native libraries, and the host builds the JS runtime from three packages. The static
 * instance lets code without a Context reach the app context and resources, which only works after
 * onCreate has run. sendDeviceEvent pushes device events to JS through a static React context that
 * is set from elsewhere, and it drops events while that context is null.
 */
package com.velvirex;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.velvirex.module.TianChiPackage;
import com.velvirex.view.MyWebViewPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Set in onCreate; before that, getAppContext returns null and getAppResources throws a
   * NullPointerException.
   */
  private static MainApplication instance;
  /**
   * Set by TianChiModule.setupReactContext once JS is running; device events reach JS through it.
   */
  public static ReactContext reactContext;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Developer support is enabled only in debug builds.
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // The core React Native package comes first, followed by the app's own two packages.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new MyWebViewPackage(),
          new TianChiPackage()
      );
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // SoLoader must be initialised before React Native loads its native libraries; false turns off
    // native exopackage loading.
    SoLoader.init(this, /* native exopackage */ false);
  }

  public static Context getAppContext() {
    return instance;
  }

  public static Resources getAppResources() {
    return instance.getResources();
  }

  /**
   * Emits a device event with a JSON string to JS; dropped until JS has handed over its context.
   */
  public static void sendDeviceEvent(String eventName, String json) {
    if (reactContext != null) {
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, json);
    }
  }
}
