/*
 * Stateless static helpers for the lock screen: window flags, a short vibration after a wrong
 * passcode, an OK dialog, a short toast and the screen size.
 */
package com.drarotra.lockscreen.photo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

public class PasscodeUtils {

  /**
   * Flags of the lock screen window: full screen, shown over the keyguard, screen kept on.
   */
  public static int getWindowFlags(Context context) {
    // The flags are separate bits joined with OR. FLAG_LAYOUT_IN_SCREEN additionally lets the
    // window lay out over the whole screen.
    return WindowManager.LayoutParams.FLAG_FULLSCREEN
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
  }

  public static void notifyWrongPasscode(Context context) {
    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
  }

  public static void showMessage(Activity activity, String message) {
    // The OK button has a null listener, so pressing it only dismisses the dialog.
    new AlertDialog.Builder(activity).setMessage(message)
        .setPositiveButton(android.R.string.ok, null).show();
  }

  public static void showToast(Activity activity, int resId) {
    Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
  }

  /**
   * {width, height} of the screen in pixels.
   */
  public static int[] getScreenSize(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    // The metrics are filled into a fresh DisplayMetrics, and every call returns a new array.
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return new int[] {metrics.widthPixels, metrics.heightPixels};
  }
}
