/*
 * Drives the update check end to end: release 4 is prepared, the app downloads its APK, shows the
 * update dialog, retries the download once storage is back, and asks for the install-unknown-apps
 * setting before it sends the install intent. The other tests cover when a check runs, what a
 * refused storage permission does, and the once-per-version and once-per-day rules in
 * DataController.
 */
package com.velvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;
import com.velvirex.common.datacontroller.DataController;
import com.velvirex.common.utility.PhoneHelper;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

public class CheckUpdateTest extends AppTestBase {

  @Test
  public void newerReleaseIsDownloadedShownAndInstalled() throws Exception {
    // Release 4 is prepared before launch so that the launch check finds it, and the APK path
    // below is keyed by the same 4.
    writeRelease(4);
    // Both storage permissions are granted first, so the launch check downloads without prompting.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    startApp();
    File apk = new File(PhoneHelper.apkDownloadFilePath(4));
    // The length check that follows expects the whole 3000-byte APK to be on disk by the time the
    // dialog is up.
    waitFor(() -> latestDialog() != null);
    Dialog update = latestDialog();
    assertTrue(update.isShowing());
    assertEquals("新版本特性_9.9\nnew things",
        ((TextView) update.findViewById(R.id.tuotian_message)).getText().toString());
    assertEquals(3000, apk.length());

    // the APK is gone: affirm downloads it again with progress, once storage is there
    apk.delete();
    // With storage unmounted, affirm cannot download, so a failure dialog appears and then closes
    // by itself.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    update.findViewById(R.id.tuotian_message_ok).performClick();
    // This is read straight after the click, so the failure dialog is expected to show
    // synchronously.
    Dialog failed = latestDialog();
    waitFor(() -> !failed.isShowing());
    assertFalse(apk.exists());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The same update dialog is affirmed again, and this time a progress dialog downloads the APK
    // and closes at 100%.
    update.findViewById(R.id.tuotian_message_ok).performClick();
    Dialog download = latestDialog();
    assertNotNull(download.findViewById(R.id.download_percent));
    waitFor(() -> !download.isShowing());
    assertEquals("100%", ((TextView) download.findViewById(R.id.download_percent)).getText().toString());
    assertEquals(3000, apk.length());

    // installing needs the install permission first: settings answer with 10002
    update.findViewById(R.id.tuotian_message_ok).performClick();
    // With the APK present, affirm tries to install, but installs are not allowed yet, so an alert
    // asks for the setting.
    assertEquals("请设置安装未知应用权限以完成安装",
        ((TextView) latestDialog().findViewById(R.id.dialog_content)).getText().toString());
    click(R.id.dialog_button_affirm);
    ShadowActivity shadow = shadowOf(activity);
    ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
    assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.intent.getAction());
    assertEquals(10002, settings.requestCode);
    // Installs are allowed before the result is delivered, so the activity goes on to install when
    // request code 10002 comes back.
    shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
    shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);

    Intent install = shadow.getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals("content://com.velvirex.fileprovider/velvirex/apk/velvirex_4.apk", install.getData().toString());
    // The mask tests only the read-grant bit, because other flags may also be set.
    assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
  }

  @Test
  public void releaseNotNewerOrPermissionDeniedShowsNothing() throws Exception {
    // No release was prepared, so launch shows no dialog and requests no permission.
    startApp();
    settle();
    assertNull(latestDialog());
    assertNull(shadowOf(activity).getLastRequestedPermission());

    // a newer release is looked for when the app comes back from the background, not on every focus
    writeRelease(4);
    // Focus alone, with no trip to the background, does not start a check even though release 4
    // now exists.
    activity.onWindowFocusChanged(true);
    settle();
    assertNull(shadowOf(activity).getLastRequestedPermission());
    // Pausing, stopping and restarting counts as a return from the background, so the next focus
    // checks and asks for storage permission.
    controller.pause().stop().restart().start().resume();
    activity.onWindowFocusChanged(true);
    waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // -1 is PackageManager.PERMISSION_DENIED, given here for both permissions.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {-1, -1});
    idle();
    activity.onWindowFocusChanged(true);
    settle();
    // The same request object means no second request was made; the refusal instead leads to an
    // alert listing the permissions, and nothing is downloaded.
    assertSame(request, shadowOf(activity).getLastRequestedPermission());
    assertFalse(new File(PhoneHelper.apkDownloadFilePath(4)).exists());
    assertEquals("请在设置中开启以下权限：\n" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "\n"
        + Manifest.permission.READ_EXTERNAL_STORAGE,
        ((TextView) latestDialog().findViewById(R.id.dialog_content)).getText().toString());
  }

  @Test
  public void updateDialogRules() throws Exception {
    startApp();
    // The free-update dialog is offered once per version: a second ask for 7 is refused, while 8
    // is offered.
    assertTrue(DataController.shouldShowFreeUpdateDialog(7));
    assertFalse(DataController.shouldShowFreeUpdateDialog(7));
    assertTrue(DataController.shouldShowFreeUpdateDialog(8));

    assertFalse(DataController.shouldShowUpdateDialog(7));
    assertFalse(DataController.shouldShowUpdateDialog(7));
    // The check time is stored in seconds, so this is 86400 seconds back; commit writes
    // synchronously, so the next read sees it.
    long dayAgo = System.currentTimeMillis() / 1000 - 24 * 60 * 60;
    activity.getSharedPreferences("TuoTianFileCache", Context.MODE_PRIVATE).edit()
        .putLong("checkUpdateDate_7", dayAgo).commit();
    assertTrue(DataController.shouldShowUpdateDialog(7));
  }
}
