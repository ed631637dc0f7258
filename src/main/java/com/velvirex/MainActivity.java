/*
 * Hosts the React Native component "velvirex" and connects native features to it. A layout
 * listener reports keyboard height and changes in the visible height as device events. Camera or
 * album selection asks for runtime permissions, then starts the picker, decodes the returned image
 * and queues it for upload under the stored containerId. CheckUpdateApkHandler checks for updates
 * at creation. Focus changes are posted on EventBus and come back to onForegroundEvent, which
 * checks again only after onStop has marked the app as backgrounded.
 */
package com.velvirex;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.google.gson.Gson;
import com.velvirex.common.utility.ImageUtils;
import com.velvirex.common.utility.PermissionManager;
import com.velvirex.common.utility.PhoneHelper;
import com.velvirex.common.utility.SystemBarCompat;
import com.velvirex.common.utility.SystemBarUtils;
import com.velvirex.eventbus.ForegroundEvent;
import com.velvirex.module.vo.KeyboardVO;
import com.velvirex.module.vo.ScreenHeightVO;
import com.velvirex.module.vo.UploadPicManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends ReactActivity {
  /**
   * Set in onCreate and cleared in onDestroy, so it is null while no activity is alive and callers
   * must check it.
   */
  public static MainActivity instance = null;
  /**
   * Request codes for startActivityForResult; onActivityResult matches them to route results.
   */
  private static final int NEED_CAMERA = 200;
  private static final int RESULT_PICK = 201;
  /**
   * Stored by selectImageFromCamera or selectImageFromAlbum and read only when the image comes
   * back, so a second selection started before the first returns overwrites it.
   */
  private String containerId = null;
  /**
   * Last bottom edge of the visible frame seen by the layout listener; 0 means nothing has been
   * measured yet.
   */
  private int mVisibleHeight = 0;
  private CheckUpdateApkHandler checkUpdateHandler;
  /**
   * Content URI for the camera output on the Android 7 branch, kept so dealCameraImage can read
   * the same file back.
   */
  private Uri contentUri;
  /**
   * Set in onStop and cleared by onForegroundEvent, so only a real trip to the background triggers
   * a new update check.
   */
  private boolean wentToBackground = false;

  public MainActivity() {
    // Created in the constructor so the handler already exists when onCreate calls
    // onActivityCreate and checkUpdate.
    checkUpdateHandler=new CheckUpdateApkHandler(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    // Needed for onForegroundEvent to receive ForegroundEvent; onDestroy balances it with
    // unregister.
    EventBus.getDefault().register(this);
    SystemBarCompat.setTranslucentOnKitkat(this);
    SystemBarCompat.setTranslucentAfterKitkat(this);
    final View decorView = getWindow().getDecorView();
    decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int screenHeight = decorView.getRootView().getHeight();
        // Keyboard height is the gap between the root view height and the bottom of the visible
        // frame, e.g. 1920 - 1200 = 720 means shown, and 1920 - 1920 = 0 means hidden. An event is
        // sent on every layout pass, even when nothing changed.
        int heightDifference = screenHeight - r.bottom;
        Log.e("globalLayout", "decorViewHeight: " + screenHeight);
        KeyboardVO keyboardVO = new KeyboardVO();
        keyboardVO.keyboardHeight = heightDifference;
        Gson gson = new Gson();
        String mapJson = gson.toJson(keyboardVO);
        String keyboardState = "keyboardIsShownAndroid";
        if (heightDifference <= 0) {
          keyboardState = "keyboardIsHiddenAndroid";
        }
        MainApplication.sendDeviceEvent(keyboardState, mapJson);
        int visibleHeight = r.bottom;
        Log.e("globalLayout", "visibleHeight: " + visibleHeight);
        // The first pass only records the height. Later passes send onGlobalLayout only when the
        // height changed, divided by PhoneHelper.scale(); with a scale of 3.0, 1200 becomes 400.
        if (mVisibleHeight > 0 && mVisibleHeight != visibleHeight) {
          mVisibleHeight = visibleHeight;
          try {
            ScreenHeightVO screenHeightVO = new ScreenHeightVO();
            screenHeightVO.height = (int) (visibleHeight / PhoneHelper.scale());
            mapJson = gson.toJson(screenHeightVO);
            MainApplication.sendDeviceEvent("onGlobalLayout", mapJson);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          mVisibleHeight = visibleHeight;
        }
      }
    });
    // onActivityCreate runs before the first checkUpdate call.
    checkUpdateHandler.onActivityCreate();
    checkUpdateHandler.checkUpdate();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    instance = null;
    EventBus.getDefault().unregister(this);
    checkUpdateHandler.onActivityDestroy();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Marks the app as backgrounded so the next focus gain rechecks for updates.
    wentToBackground = true;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    Log.d("tuotian", "hasFocus:" + hasFocus);
    // Every focus change is posted, including ones caused by dialogs; onForegroundEvent does the
    // filtering.
    EventBus.getDefault().post(new ForegroundEvent(hasFocus));
  }

  @Override
  protected String getMainComponentName() {
    return "velvirex";
  }

  public void selectImageFromCamera(String containerId) {
    Log.d("tuotian", "selectImageFromCamera");
    this.containerId = containerId;
    // Camera capture needs both permissions. Request code 104 comes back through
    // onRequestPermissionsResult, and only a grant starts the camera.
    PermissionManager.sharedInstance().requestPermissions(this,
      new String[]{
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
      },
      104,
      new PermissionManager.Listener() {
        @Override
        public void onGranted(int requestCode) {
          startCamera();
        }

        @Override
        public void onDenied(int requestCode) {
          Toast.makeText(MainActivity.this, "\u9700\u8981\u76f8\u673a\u548c\u8bfb\u5199\u6587\u4ef6\u6743\u9650", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAlwaysDenied(int requestCode, List<String> permissionsNeverAsked) {
          // Permissions the user blocked from being asked again are passed to PermissionManager's
          // dialog.
          PermissionManager.sharedInstance().showAlwaysDeniedDialog(
            MainActivity.this,
            permissionsNeverAsked);
        }
      });
  }

  public void selectImageFromAlbum(String containerId) {
    Log.d("tuotian", "selectImageFromAlbum");
    this.containerId = containerId;
    // The album only needs storage access, requested under code 1111.
    PermissionManager.sharedInstance().requestPermissions(this,
      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
      1111,
      new PermissionManager.Listener() {
        @Override
        public void onGranted(int requestCode) {
          startPickPhoto();
        }

        @Override
        public void onDenied(int requestCode) {
          Toast.makeText(MainActivity.this, "\u9700\u8981\u76f8\u518c\u8bfb\u53d6\u6743\u9650", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAlwaysDenied(int requestCode, List<String> permissionsNeverAsked) {
          PermissionManager.sharedInstance().showAlwaysDeniedDialog(
            MainActivity.this,
            permissionsNeverAsked);
        }
      });
  }

  private void startCamera() {
    Log.d("tuotian", "startCamera");
    // Writes to a fixed file under external storage. Any old copy is deleted first so an earlier
    // photo can't be read back. dealCameraImage rebuilds the same path.
    File path = new File(Environment.getExternalStorageDirectory(), "velvirex");
    if (!path.exists()) {
      path.mkdirs();
    }
    File file = new File(path, "tc_image.jpg");
    //delete if already exists
    file.delete();

    if (PhoneHelper.isAndroid7()) {
      contentUri = FileProvider.getUriForFile(
        this,
        "com.velvirex.fileprovider",
        file);
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
      startActivityForResult(intent, NEED_CAMERA);
    } else {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      Uri imageUri = Uri.fromFile(file);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      startActivityForResult(intent, NEED_CAMERA);
    }
  }

  private void startPickPhoto() {
    // Wraps ACTION_PICK on external images in a chooser; the result comes back under RESULT_PICK.
    startActivityForResult(
      Intent.createChooser(
        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
        "\u8bf7\u9009\u62e9\u56fe\u7247"),
      RESULT_PICK);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Forwarded so PermissionManager can call the listener that matches requestCode.
    PermissionManager.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled camera or album results are ignored. The unknown-app-sources request always goes
    // on to the install check, whatever result code the settings screen returns.
    if (resultCode == RESULT_OK || requestCode == CheckUpdateApkHandler.GET_UNKNOWN_APP_SOURCES) {
      switch (requestCode) {
        case NEED_CAMERA:
          Log.d("tuotian", "camera resultCode: " + resultCode);
          dealCameraImage();
          break;
        case RESULT_PICK:
          dealLibraryImage(data);
          break;
        case CheckUpdateApkHandler.GET_UNKNOWN_APP_SOURCES:
          checkUpdateHandler.checkIsAndroidOAndInstallApk();
          break;
      }
    }
  }

  private void dealLibraryImage(Intent data) {
    try {
      // Turns the picked content URI into a file path through PhoneHelper and decodes that file.
      // Any exception, such as one from null data, is printed and swallowed.
      Uri originalUri = data.getData();
      String imagePath = PhoneHelper.getRealFilePath(getApplicationContext(), originalUri);
      Log.d("tuotian", "photo path: " + imagePath);
      Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
      if (bitmap != null) {
        Log.d("tuotian", "get photo library bitmap");
      }
      uploadBitmap(bitmap);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void dealCameraImage() {
    // Must take the same branch as startCamera: on Android 7 it reads through the stored
    // contentUri, otherwise it reopens the fixed file path.
    if (PhoneHelper.isAndroid7()) {
      ContentResolver contentResolver = getContentResolver();
      try {
        ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(contentUri, "r");
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        pfd.close();
        if (bitmap != null) {
          Log.d("tuotian", "get camera bitmap");
          uploadBitmap(bitmap);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      File path = new File(Environment.getExternalStorageDirectory(), "velvirex");
      File file = new File(path, "tc_image.jpg");
      // Declared outside the try so the finally block can close the stream even when decoding
      // fails.
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        if (bitmap != null) {
          Log.d("tuotian", "get camera bitmap");
          uploadBitmap(bitmap);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (fis != null) {
            fis.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void uploadBitmap(Bitmap bitmap) {
    // Queued under the containerId from the latest selection call.
    Bitmap rotated = ImageUtils.rotateBitmapByDegree(bitmap, 0);
    UploadPicManager.sharedInstance().addTask(containerId, rotated);
  }

  public void setDarkStatusBar() {
    // Only acts on KitKat and later; passes true here and false in setLightStatusBar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Log.d("tuotian", "MainActivity setDarkStatusBar");
      SystemBarUtils.setStatusTextColor(true, this);
    }
  }

  public void setLightStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Log.d("tuotian", "MainActivity setLightStatusBar");
      SystemBarUtils.setStatusTextColor(false, this);
    }
  }

  @Subscribe
  public void onForegroundEvent(ForegroundEvent event) {
    // focus also comes back after a dialog closes: check again only when the app was in the background
    if (event.isForeground() && wentToBackground) {
      // Reset before checking so later focus events without another onStop don't start a second
      // check.
      wentToBackground = false;
      Log.d("tuotian", "app is foreground");
      checkUpdateHandler.checkUpdate();
    }
  }
}
