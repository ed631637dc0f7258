package com.velvirex;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric automatically uses Test&lt;ApplicationName&gt; from the test classpath instead of
 * the manifest's MainApplication. Under Robolectric ApplicationInfo.nativeLibraryDir is null, so
 * SoLoader.init() (called by ReactInstanceManager's constructor) would NPE on the UI thread.
 * Test mode turns SoLoader.loadLibrary into a no-op and makes SoLoader.init() skip its set-up.
 */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    // Test mode has to be on before super.onCreate(), which leads to SoLoader.init().
    SoLoader.setInTestMode();
    super.onCreate();
  }
}
