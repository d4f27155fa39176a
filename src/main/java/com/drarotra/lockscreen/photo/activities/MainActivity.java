/*
 * Hosts the main settings screen: HomeFragment goes into R.id.root on first creation, and an
 * overlay widget provides a back action that runs the normal activity back handling. When the app
 * cannot draw over other apps, it opens the system overlay settings under request code 123.
 * onActivityResult matches that code and shows a message if the permission is still missing.
 * canDrawOverlays uses Settings.canDrawOverlays from API 21 and falls back to an AppOps query
 * through reflection when that method is absent.
 */
package com.drarotra.lockscreen.photo.activities;

import overlay.widget.core.OverlayListener;
import overlay.widget.core.OverlayWidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.aes.aesadsnetwork.CrossAppsDialog;
import com.drarotra.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.fragments.HomeFragment;
import com.drarotra.lockscreen.photo.utils.PasscodeUtils;

import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity {
  private static final String TAG = MainActivity.class.getSimpleName();

  private CrossAppsDialog crossAppsDialog=null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setupOverlayWidget();

    // Runs only on first creation, so after recreation the fragment restored by the fragment
    // manager keeps its state.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.root, new HomeFragment()).commit();
    }

    if (!canDrawOverlays(this)) {
      // The request code 123 is matched again in onActivityResult.
      requestOverlayPermission(this, 123);
    }
  }

  /**
   * Opens the overlay settings page for this app's package; the outcome arrives in the calling
   * activity's onActivityResult.
   */
  @SuppressLint("InlinedApi")
  public static void requestOverlayPermission(Activity activity, int requestCode) {
    // request ACTION_MANAGE_OVERLAY_PERMISSION permission
    activity.startActivityForResult(
        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.getPackageName())), requestCode);
  }

  /**
   * Any exception from creating or showing the dialog is only printed.
   */
  public void showCrossAppsDialog() {
    try {
      crossAppsDialog=new CrossAppsDialog();
      crossAppsDialog.show(getSupportFragmentManager(),"crossAppsDialog");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 123) {
      if (!canDrawOverlays(this)) {
        PasscodeUtils.showMessage(this, "You need to enable overlay setting to make screen lock working!");
      }
    }
  }

  /**
   * The widget's ACTION_BACK calls the superclass back handling directly. Going through this
   * class's onBackPressed would first ask OverlayWidget.handleBackPressed again.
   */
  private void setupOverlayWidget() {
    OverlayWidget.with(this)
        .setType(OverlayWidget.TYPE_BACK)
        .setGravity(1)
        .setPriority(99)
        .setVisible(true).setDraggable(false)
        .setListener(new OverlayListener() {
      @Override public void onAction(int id) {
        if (id == OverlayWidget.ACTION_BACK) {
          try {
            MainActivity.super.onBackPressed();
          } catch (Exception e) {

          }
        }
      }
    }).show();
  }

  @Override public void onBackPressed() {
    Log.d(TAG, "onBackPress");
    // A true result means the widget consumed the press; otherwise the normal back behaviour runs.
    if (!OverlayWidget.handleBackPressed(this)) {
      super.onBackPressed();
    }
  }

  @SuppressLint("NewApi")
  public static boolean canDrawOverlays(Context context) {

    // Below API 21 drawing overlays is assumed to be allowed
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return true;
    } else {
      try {
        // Settings.canDrawOverlays exists from API 23, so a NoSuchMethodError on older devices
        // sends the check to the reflection path.
        return Settings.canDrawOverlays(context);
      } catch (NoSuchMethodError e) {
        return canDrawOverlaysUsingReflection(context);
      }
    }
  }

  /**
   * Calls AppOpsManager.checkOp(op, uid, package) by reflection. Only MODE_ALLOWED counts as
   * permitted, and any exception, including a missing method, returns false.
   */
  public static boolean canDrawOverlaysUsingReflection(Context context) {

    try {

      AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      Method checkOpMethod =
          AppOpsManager.class.getMethod("checkOp", new Class[] {int.class, int.class, String.class });

      //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
      int mode = (int) checkOpMethod.invoke(manager, new Object[] {24, Binder.getCallingUid(),
          context.getApplicationContext().getPackageName() });
      return AppOpsManager.MODE_ALLOWED == mode;
    } catch (Exception e) {
      return false;
    }
  }
}
