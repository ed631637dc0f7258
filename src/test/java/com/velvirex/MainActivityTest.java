/*
 * Checks that the activity starts under the test application, reports the keyboard state to JS on
 * a layout pass, and switches the status bar text colour when JS asks.
 */
package com.velvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import org.junit.Test;

public class MainActivityTest extends AppTestBase {

  @Test
  public void startsAndSendsKeyboardEventsToJs() throws Exception {
    startApp();
    assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
    assertTrue(activity.getApplication() instanceof MainApplication);

    // A global layout pass with no keyboard up sends exactly one hidden event with height 0.
    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    assertEquals(1, eventsNamed("keyboardIsHiddenAndroid").size());
    assertTrue(eventsNamed("keyboardIsHiddenAndroid").get(0).contains("\"keyboardHeight\":0"));
  }

  @Test
  public void statusBarTextFollowsJs() throws Exception {
    startApp();
    View decor = activity.getWindow().getDecorView();
    tianChi.setupDarkStatusBar();
    idle();
    // The dark call sets the light-status-bar flag, which draws dark icons; the light call clears
    // it.
    assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    tianChi.setupLightStatusBar();
    idle();
    assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }
}
