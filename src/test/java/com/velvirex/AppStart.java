/*
 * Boots the real MainActivity under Robolectric and drives the main looper for up to about ten
 * seconds, acting as the user: every new permission request is granted and the result is reported
 * back to the activity. It stops at the first dialog that is showing and prints its visible texts,
 * or reports that none appeared. The server address is taken from the serverUrl system property
 * before the activity is built.
 */
package com.velvirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import com.velvirex.common.datacontroller.DataController;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start (start.sh; no test runs it): MainApplication and MainActivity in Robolectric, the
 * Android host, with the server setting pointed at -DserverUrl. The user grants what is asked.
 * Prints what the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    // Reports external storage as mounted, so code that checks its state goes on as it would on a
    // device.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Must run before the activity is built so that anything sent at start uses this address.
    DataController.setServerAddress(System.getProperty("serverUrl"));
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    say("MainApplication started " + activity.getComponentName().getShortClassName()
        + " (" + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity) + "), server "
        + DataController.getServerAddress());
    // Remembers the last request answered, because getLastRequestedPermission keeps returning the
    // same object until a new request is made.
    ShadowActivity.PermissionsRequest answered = null;
    for (int i = 0; i < 500; i++) {
      // The real sleep lets work on background threads, such as network replies, make progress;
      // idleFor then advances the looper clock by the same amount and runs whatever is due.
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
      // Identity comparison: a new request object means a new ask, even when it lists the same
      // permissions.
      if (request != null && request != answered) {
        answered = request;
        say("asks for " + Arrays.toString(request.requestedPermissions) + ": granted");
        // Both the shadow's permission state and the activity's result callback are updated, so
        // later checkSelfPermission calls also see the grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Calls the activity as the system would after the user answers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
      }
      Dialog dialog = ShadowDialog.getLatestDialog();
      // Only a dialog still on screen ends the run; a dismissed one is ignored.
      if (dialog != null && dialog.isShowing()) {
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        say("shows a dialog:" + texts);
        return;
      }
    }
    say("shows no dialog");
  }

  private static void collectTexts(View view, StringBuilder texts) {
    // Invisible or gone views are skipped together with their children, so only what the user
    // would see is printed.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Empty texts are skipped; each text found goes on its own indented line in brackets.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.append("\n  [").append(((TextView) view).getText()).append("]");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  private static void say(String what) {
    // The prefix makes the app's lines easy to pick out from Robolectric's own output.
    System.out.println("velvirex: " + what);
  }
}
