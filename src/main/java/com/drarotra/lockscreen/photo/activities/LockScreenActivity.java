/*
 * Shows the lock screen as a full-screen system overlay window instead of the activity's own
 * content view. onCreate picks a passcode layout and controller from the stored style, adds the
 * inflated root to the WindowManager, and wires the clock, the status indicator and the receivers
 * to views found inside that root. A correct passcode, or a local broadcast carrying
 * COMMAND_CLOSE, removes the overlay and finishes the activity. While the activity is resumed, a
 * handler loop keeps collapsing the status bar panel, and the static isLocked flag stays true from
 * onCreate until onDestroy.
 */
package com.drarotra.lockscreen.photo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarotra.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.PasscodeView;
import com.drarotra.lockscreen.photo.controller.StatusIndicator;
import com.drarotra.lockscreen.photo.controller.StylePreferences;
import com.drarotra.lockscreen.photo.controller.basic.ClassicPasscodeView;
import com.drarotra.lockscreen.photo.controller.basic.IphonePasscodeView;
import com.drarotra.lockscreen.photo.controller.modern.ModernPasscodeView;
import com.drarotra.lockscreen.photo.utils.PasscodeUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LockScreenActivity extends AppCompatActivity {
  private static final String TAG = "thuckechsu";

  /**
   * Local broadcast action carrying lock screen commands.
   */
  public static final String ACTION_LOCK_FILTER = "com.bsoft.lock_screen.filter";

  /**
   * Int extra key read by commandReceiver; a broadcast without it yields -1 and is ignored.
   */
  public static final String COMMAND_EXTRA = "command";
  /**
   * The only command commandReceiver acts on: it removes the overlay and finishes the activity.
   */
  public static final int COMMAND_CLOSE = 0;
  public static final int COMMAND_SHOW = 1;
  /**
   * Static, so other components in the process can read it; set at the start of onCreate and
   * cleared in onDestroy.
   */
  public static boolean isLocked = false;
  public StatusIndicator statusIndicator;
  private WindowManager windowManager;
  private ViewGroup rootView;
  private TextView timeView;
  private TextView dateView;
  private WindowManager.LayoutParams layoutParams;
  private PasscodeView passcodeView;
  /**
   * Formats the weekday, two-digit day and month abbreviation in the default locale; shared by
   * initClock, the tick receiver and onResume.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM");
  ScreenStateReceiver screenStateReceiver = null;

  @Override public void onWindowFocusChanged(boolean hasFocus) {

    Log.d(TAG, "onWindowsFocusChanged");
    super.onWindowFocusChanged(hasFocus);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    Log.d(TAG, "onRestore Instance state");
  }

  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  private BroadcastReceiver timeTickReceiver = null;
  /**
   * Set by onPause and onStop and cleared together by onResume; the collapse loop runs and reposts
   * only while both are false.
   */
  boolean isPaused, isStopped;
  /**
   * Created on the first collapseStatusBar call and reused, so onPause can remove the loop's
   * pending callbacks from the same handler.
   */
  Handler handler;

  /**
   * Starts a loop on the handler: the first run comes after 300 ms and later runs come every 100
   * ms. Each run looks up the hidden StatusBarManager class and calls its collapse method by
   * reflection on the "statusbar" system service. The pause and stop flags are checked both before
   * the first post and at the end of each run, so the loop ends on the next tick after onPause or
   * onStop.
   */
  public void collapseStatusBar() {
    if (handler == null) {
      handler = new Handler();
    }
    if (!isPaused && !isStopped) {
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          Object statusBarService = getSystemService("statusbar");
          Class<?> statusBarManager = null;

          try {
            statusBarManager = Class.forName("android.app.StatusBarManager");
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          }

          Method collapseStatusBar = null;

          try {
            // Above API 16 the method is named collapsePanels; on API 16 and below it is named
            // collapse.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
              collapseStatusBar = statusBarManager.getMethod("collapsePanels");
            } else {
              collapseStatusBar = statusBarManager.getMethod("collapse");
            }
          } catch (NoSuchMethodException e) {
            e.printStackTrace();
          }

          collapseStatusBar.setAccessible(true);

          try {
            collapseStatusBar.invoke(statusBarService);
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
          } catch (InvocationTargetException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          }

          //keep collapsing it while neither paused nor stopped
          if (!isPaused && !isStopped) {
            // Reposting this same Runnable repeats the call every 100 ms without creating a new
            // object on each tick.
            handler.postDelayed(this, 100);
          }
        }
      }, 300);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    isLocked = true;
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    // The activity window receives these params at setAttributes. The type, size, format and flag
    // changes below come after that call, and the same object is then passed to addView for the
    // overlay.
    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
        WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
    // Replaces the activity-context WindowManager with the application context's one; addView and
    // removeView for rootView all go through this instance.
    windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    getWindow().setAttributes(layoutParams);
    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.format = PixelFormat.OPAQUE;

    // Replaces the TYPE_SYSTEM_ALERT given in the constructor: TYPE_PHONE from API 21,
    // TYPE_SYSTEM_ERROR below it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    } else {
      layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }
    // Replaces the two touch flags given in the constructor with the flag set from PasscodeUtils.
    layoutParams.flags = PasscodeUtils.getWindowFlags(this);

    // The stored style must be 0, 1 or 2, because every later step uses rootView and passcodeView.
    // Style 0 gets the classic layout, while styles 1 and 2 share core_passcode_layout and differ
    // only in their controller.
    switch (StylePreferences.getStyle(this)) {
      case 0:
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.core_passcode_layout_classic, null);
        passcodeView = new ClassicPasscodeView(rootView);
        break;
      case 1:
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.core_passcode_layout, null);
        passcodeView = new ModernPasscodeView(rootView);
        break;
      case 2:
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.core_passcode_layout, null);
        passcodeView = new IphonePasscodeView(rootView);
        break;
    }
    // The controller gets the stored passcode; the listener below reacts to a match through
    // onUnlock and to a mismatch through onWrongPasscode.
    passcodeView.setPasscode(StylePreferences.getPasscode(this));

    passcodeView.setListener(new PasscodeView.PasscodeListener() {
      @Override public void onUnlock(String passcode) {
        hideLockScreen();
        finish();
      }

      @Override public void onInputChanged(int count) {

      }

      @Override public void onWrongPasscode(String passcode) {
        PasscodeUtils.notifyWrongPasscode(getApplicationContext());
      }

      @Override public void onKeyPressed(String key) {

      }
    });
    // From this point the overlay is on screen, and every later view lookup goes through rootView.
    windowManager.addView(rootView, layoutParams);

    // findViewById is overridden to search rootView, so this finds the indicator inside the
    // overlay layout.
    statusIndicator = new StatusIndicator(findViewById(R.id.status_indicator));
    statusIndicator.start();

    initClock();

    registerScreenStateReceiver();

    // A local broadcast, so only senders inside this process reach commandReceiver; it is
    // unregistered in onDestroy.
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(commandReceiver, new IntentFilter(ACTION_LOCK_FILTER));
  }

  /**
   * Receiver handling the close command.
   */
  private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // A missing extra gives -1, which is skipped; any value other than COMMAND_CLOSE, including
      // COMMAND_SHOW, falls to the default case and does nothing.
      int command = intent.getIntExtra(COMMAND_EXTRA, -1);
      if (command != -1) {
        switch (command) {
          case COMMAND_CLOSE:
            hideLockScreen();
            break;
          default:
            break;
        }
      }
    }
  };

  /**
   * Screen-off and screen-on broadcasts stop and restart the status indicator; this receiver is
   * registered at runtime and removed in onDestroy.
   */
  private void registerScreenStateReceiver() {
    IntentFilter screenStateFilter = new IntentFilter();
    screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
    screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
    screenStateReceiver = new ScreenStateReceiver(this);
    registerReceiver(screenStateReceiver, screenStateFilter);
  }

  /**
   * Every view lookup in the activity searches the overlay root, so it must not run before
   * onCreate assigns rootView.
   */
  @Override public View findViewById(@IdRes int id) {
    return rootView.findViewById(id);
  }

  @Override protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume");
    // Both flags must be cleared before collapseStatusBar, because it posts nothing while either
    // one is set.
    isPaused = isStopped = false;
    collapseStatusBar();
    statusIndicator.start();
    // Refreshes the clock at once instead of waiting up to a minute for the next ACTION_TIME_TICK.
    try {
      dateView.setText(dateFormat.format(new Date()));
      timeView.setText(timeFormat.format(new Date()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    Log.d(TAG, "onPause");
    isPaused = true;
    // Drops the pending collapse, so a quick resume does not leave a second loop running.
    handler.removeCallbacksAndMessages(null);
    statusIndicator.stop();
  }

  @Override protected void onStop() {
    super.onStop();
    // Only marks the activity stopped; the collapse loop sees the flag on its next run and does
    // not post again.
    isStopped = true;
  }

  /**
   * Fills both clock fields now and then updates them on each ACTION_TIME_TICK, which the system
   * sends once a minute. That action reaches only receivers registered at runtime, like this one.
   */
  private void initClock() {
    dateView = rootView.findViewById(R.id.tv_date);
    timeView = rootView.findViewById(R.id.tv_time);
    dateView.setText(dateFormat.format(new Date()));
    timeView.setText(timeFormat.format(new Date()));
    timeTickReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
          try {
            dateView.setText(dateFormat.format(new Date()));
            timeView.setText(timeFormat.format(new Date()));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    };
    registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
  }

  @Override protected void onDestroy() {
    Log.d(TAG, "onDestroy lock acitivity");
    isLocked = false;
    // The null checks cover receivers that were never created before the activity was destroyed.
    if (timeTickReceiver != null) {
      unregisterReceiver(timeTickReceiver);
    }
    passcodeView.release();
    statusIndicator.stop();
    if (screenStateReceiver != null) {
      unregisterReceiver(screenStateReceiver);
    }
    if (commandReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
    }
    // Removes the overlay when the system destroys the activity without an unlock or close.
    if (rootView.getParent() != null) {
      windowManager.removeView(rootView);
    }

    super.onDestroy();
  }

  /**
   * Removal errors, such as the view no longer being attached, are swallowed, so a second call
   * still reaches finish.
   */
  public void hideLockScreen() {
    try {
      windowManager.removeView(rootView);
    } catch (Exception e) {

    }
    // Skips finish when the activity is already finishing, as after onUnlock or an earlier close
    // command.
    if (!isFinishing())
      finish();
    Log.d(TAG, "change locked = false");
  }

  /**
   * Re-adds the overlay with the current params; any failure, such as adding a view that is
   * already attached, is ignored.
   */
  public void showLockScreen() {
    try {
      windowManager.addView(rootView, layoutParams);
    } catch (Exception e) {
    }
  }

  /**
   * Holds the activity explicitly because the class is static. It reads statusIndicator directly,
   * and onCreate sets that field before registering this receiver.
   */
  private static class ScreenStateReceiver extends BroadcastReceiver {
    private LockScreenActivity activity;

    ScreenStateReceiver(LockScreenActivity activity) {
      this.activity = activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        Log.d(TAG, "screen OFF");
        activity.statusIndicator.stop();
      } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        Log.d(TAG, "screen ON");
        activity.statusIndicator.start();
      }
    }
  }
}
