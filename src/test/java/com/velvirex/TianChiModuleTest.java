/*
 * Covers the device, date and image calls of the tianChi bridge module. pickImage and upload are
 * shared steps: one feeds a generated JPEG through the album chooser and returns the picId from
 * the imagePicked event, and the other uploads that id and returns the final event after the
 * "uploading" one. The tests check what the upload result carries, the camera path through the
 * FileProvider, and that a refused permission opens no picker.
 */
package com.velvirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class TianChiModuleTest extends AppTestBase {

  @Test
  public void deviceInfo() throws Exception {
    startApp();
    JsCallback callback = new JsCallback();
    tianChi.appVersion(callback);
    // The version comes from the built app, and initialize reports the same value.
    assertEquals("1.1.1", callback.args[0]);

    tianChi.initialize(callback);
    JSONObject init = new JSONObject((String) callback.args[0]);
    assertEquals("1.1.1", init.getString("appVersion"));
    // serverUrl is the local test server that the base class points the app at.
    assertEquals("http://127.0.0.1:" + server.getPort() + "/", init.getString("serverUrl"));
    assertTrue(init.getBoolean("fullScreen"));
    float density = activity.getResources().getDisplayMetrics().density;
    // initialize gives the screen width in dp, truncated, while baseParam gives it in raw pixels;
    // at 480 px and density 1.5 these are 320 and "480".
    assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels / density), init.getInt("screenW"));

    tianChi.baseParam(callback);
    JSONObject base = new JSONObject((String) callback.args[0]);
    assertEquals("android", base.getString("platform"));
    assertEquals("velvirex", base.getString("channel"));
    assertEquals(Build.VERSION.RELEASE, base.getString("osVersion"));
    assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), base.getString("screenW"));

    // 2024 is a leap year, so 27 Feb to 2 Mar passes the 28th and 29th: 4 days.
    tianChi.getDays("2024-02-27", "2024-03-02", callback);
    assertArrayEquals(new Object[] {4}, callback.args);
    tianChi.getDays("2024-03-02", "2024-02-27", callback);
    assertArrayEquals(new Object[] {-4}, callback.args);
    // An unparsable date answers 0.
    tianChi.getDays("2024-03-02", "soon", callback);
    assertArrayEquals(new Object[] {0}, callback.args);
  }

  private String pickImage() throws Exception {
    tianChi.selectImageFromAlbum("box");
    idle();
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
    // A 300 by 200 red JPEG in the cache directory stands for the photo the chooser returns.
    Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    File file = new File(activity.getCacheDir(), "picked.jpg");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // The result comes back as a file URI, and the module reports it under the group id given when
    // the chooser was opened.
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    List<String> picked = eventsNamed("tianchi.UploadPicNotification");
    // The last event is used because earlier picks in the same test also sent events.
    JSONObject event = new JSONObject(picked.get(picked.size() - 1));
    assertEquals("imagePicked", event.getString("status"));
    assertEquals("box", event.getString("groupId"));
    return event.getString("picId");
  }

  private JSONObject upload(String picId) throws Exception {
    int before = eventsNamed("tianchi.UploadPicNotification").size();
    tianChi.upload("box", picId);
    // Each upload adds exactly two events, "uploading" and then the outcome, so counting from
    // before tells when it is done.
    waitFor(() -> eventsNamed("tianchi.UploadPicNotification").size() == before + 2);
    List<String> sent = eventsNamed("tianchi.UploadPicNotification");
    assertEquals("uploading", new JSONObject(sent.get(before)).getString("status"));
    return new JSONObject(sent.get(before + 1));
  }

  @Test
  public void pickedImageIsUploaded() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    startApp();
    JSONObject complete = upload(pickImage());
    assertEquals("complete", complete.getString("status"));
    // The default server reply names both the image and its thumbnail, and both were stored under
    // the data directory.
    assertTrue(new File(data, complete.getString("image_path")).isFile());
    assertTrue(new File(data, complete.getString("thumb")).isFile());
  }

  @Test
  public void uploadNeedsFileNamesButNoThumbs() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    startApp();
    String picId = pickImage();
    replyServer(200, "{\"message\":\"ok\"}");
    // A 200 reply without file_names still counts as an error, with no image path.
    JSONObject error = upload(picId);
    assertEquals("error", error.getString("status"));
    assertFalse(error.has("image_path"));
    assertTrue(lastRequest.startsWith("POST /upload"));

    replyServer(200, "{\"file_names\":[\"a.jpg\"]}");
    JSONObject complete = upload(pickImage());
    assertEquals("complete", complete.getString("status"));
    assertEquals("a.jpg", complete.getString("image_path"));
    // With only file_names in the reply, the result has the name but no thumb.
    assertFalse(complete.has("thumb"));
  }

  @Test
  public void cameraPictureIsPicked() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    startApp();
    tianChi.selectImageFromCamera("cam");
    idle();
    ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    // The camera writes to a FileProvider content URI under the app's own directory, and the test
    // fills it through the content resolver as a camera would.
    Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals("content://com.velvirex.fileprovider/velvirex/tc_image.jpg", output.toString());
    try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // The capture result has no data intent, and the module reads the picture from the URI it
    // supplied.
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    JSONObject event = new JSONObject(eventsNamed("tianchi.UploadPicNotification").get(0));
    assertEquals("imagePicked", event.getString("status"));
    assertEquals("cam", event.getString("groupId"));
  }

  @Test
  public void deniedPermissionOpensNoPicker() throws Exception {
    startApp();
    tianChi.selectImageFromAlbum("box");
    idle();
    // With no permission granted, picking from the album first requests permission with code 1111.
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(1111, request.requestCode);
    shadowOf(activity).getNextStartedActivityForResult(); // the permission prompt
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
    // Denial, given as -1, stops there, and no chooser is started.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
  }
}
