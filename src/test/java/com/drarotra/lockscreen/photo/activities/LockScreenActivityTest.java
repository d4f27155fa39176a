/*
 * Runs LockScreenActivity under Robolectric once per test. A style is stored first, then the test
 * presses keypad keys, sends broadcasts or moves the lifecycle through the kept controller.
 * "Shown" means the lock screen's root view is among the views added to the window manager, so
 * hiding and finishing are checked separately.
 */
package com.drarotra.lockscreen.photo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarotra.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.StylePreferences;
import com.drarotra.lockscreen.photo.controller.basic.ClassicPasscodeView;
import com.drarotra.lockscreen.photo.controller.basic.IphonePasscodeView;
import com.drarotra.lockscreen.photo.controller.modern.ModernPasscodeView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
  /**
   * The activity reads preferences through the same application, so a style stored with this
   * context is the one it loads.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private ActivityController<LockScreenActivity> controller;

  /**
   * The style is stored before the activity is built so that creation picks it up. The controller
   * is kept so tests can pause, resume or destroy the same activity.
   */
  private LockScreenActivity start(int style) {
    StylePreferences.setStyle(style, context);
    controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
    return controller.get();
  }

  private boolean shown(LockScreenActivity activity) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Uses the keypad's root view because the lock screen is a window of its own. Robolectric
    // records every view added to the window manager, and a removed window drops out of that list.
    return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(activity.findViewById(R.id.keypad).getRootView());
  }

  /**
   * Presses the keypad's keys for the given digits; 'x' is the delete key.
   */
  private static void press(LockScreenActivity activity, String keys) {
    // Every keypad child matching a character is clicked, and characters with no matching key are
    // skipped. "129x3" presses 1, 2, 9, delete and 3.
    ViewGroup keypad = (ViewGroup) activity.findViewById(R.id.keypad);
    for (char key : keys.toCharArray()) {
      for (int i = 0; i < keypad.getChildCount(); i++) {
        TextView view = (TextView) keypad.getChildAt(i);
        if (key == 'x' ? view.getId() == R.id.key_delete : view.getText().equals("" + key)) {
          view.performClick();
        }
      }
    }
  }

  private String text(LockScreenActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private void send(Intent intent) {
    context.sendBroadcast(intent);
    // sendBroadcast only queues delivery, so the main looper is idled to run the activity's
    // receivers before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test public void eachStoredStyleShowsItsLayoutAndPasscodeView() {
    Class<?>[] views = {ClassicPasscodeView.class, ModernPasscodeView.class,
        IphonePasscodeView.class};
    // Style 0 is the only layout with tv_passcode. The controller is destroyed at the end of each
    // pass, so the next start builds a fresh activity with the newly stored style.
    for (int style = 0; style < 3; style++) {
      LockScreenActivity activity = start(style);
      assertEquals(views[style], ReflectionHelpers.getField(activity, "passcodeView").getClass());
      assertEquals(style == 0, activity.findViewById(R.id.tv_passcode) != null);
      assertTrue(shown(activity));
      assertTrue(text(activity, R.id.tv_time).matches("\\d\\d:\\d\\d"));
      assertTrue(text(activity, R.id.tv_date).matches("\\w+, \\d\\d \\w+"));
      controller.destroy();
      assertFalse(shown(activity));
    }
  }

  @Test public void storedPasscodeUnlocks() {
    // No passcode is stored here, so the default 1234 from StylePreferences unlocks. isLocked
    // turns false only once the activity is destroyed, not as soon as it finishes.
    LockScreenActivity activity = start(0);
    assertTrue(LockScreenActivity.isLocked);
    press(activity, "1234");
    assertFalse(shown(activity));
    assertTrue(activity.isFinishing());
    controller.destroy();
    assertFalse(LockScreenActivity.isLocked);
  }

  @Test public void wrongPasscodeVibratesAndTheEntryStartsAgain() {
    LockScreenActivity activity = start(1);
    // A wrong four-digit entry vibrates and clears the buffer. Because no stale digits remain,
    // 1234 afterwards unlocks straight away.
    press(activity, "1111");
    assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    assertFalse(activity.isFinishing());
    press(activity, "1234");
    assertTrue(activity.isFinishing());
  }

  @Test public void deleteTakesTheLastDigitBackAndTheCheckWaitsForTheFullLength() {
    LockScreenActivity activity = start(2);
    // The buffer goes 1, 12, 129, 12, 123, so it is only three digits long and nothing is checked.
    // The later 4 makes 1234, which unlocks.
    press(activity, "129x3");
    assertFalse(activity.isFinishing());
    press(activity, "4");
    assertTrue(activity.isFinishing());
  }

  @Test public void closeCommandHidesTheLockScreenOthersAreIgnored() {
    LockScreenActivity activity = start(0);
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
    Intent intent = new Intent(LockScreenActivity.ACTION_LOCK_FILTER);
    // An intent without a command, and then one with COMMAND_SHOW, must both leave the lock screen
    // up. putExtra rewrites this same intent, so each later send carries only the newest command,
    // and sendBroadcastSync delivers it before returning.
    manager.sendBroadcastSync(intent);
    manager.sendBroadcastSync(intent.putExtra(LockScreenActivity.COMMAND_EXTRA,
        LockScreenActivity.COMMAND_SHOW));
    assertTrue(shown(activity));
    assertFalse(activity.isFinishing());

    manager.sendBroadcastSync(intent.putExtra(LockScreenActivity.COMMAND_EXTRA,
        LockScreenActivity.COMMAND_CLOSE));
    assertFalse(shown(activity));
    assertTrue(activity.isFinishing());

    // After the close, a hide followed by two shows in a row still leaves the window added, so
    // repeating a show must not fail.
    activity.hideLockScreen();
    activity.showLockScreen();
    activity.showLockScreen();
    assertTrue(shown(activity));
  }

  @Test public void timeTickAndResumeRefreshTheClock() {
    LockScreenActivity activity = start(0);
    TextView time = (TextView) activity.findViewById(R.id.tv_time);
    // Clearing the text first proves that the tick, and later the pause and resume, write the time
    // again.
    time.setText("");
    send(new Intent(Intent.ACTION_TIME_TICK));
    assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));

    time.setText("");
    controller.pause().resume();
    assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
  }

  @Test public void screenOffStopsTheStatusIndicatorAndScreenOnStartsIt() {
    LockScreenActivity activity = start(0);
    // Only the level is sent, so the scale defaults to 100 and the indicator shows the level
    // unchanged.
    send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
    assertEquals("80%", text(activity, R.id.status_indicator));

    send(new Intent(Intent.ACTION_SCREEN_OFF));
    // Screen off has stopped the indicator, so this 50 is never received and 80% stays.
    send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
    assertEquals("80%", text(activity, R.id.status_indicator));

    send(new Intent(Intent.ACTION_SCREEN_ON));
    send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60));
    assertEquals("60%", text(activity, R.id.status_indicator));
  }

  @Test public void statusBarIsCollapsedUntilTheLockScreenIsPaused() {
    start(0);
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // The looper is advanced a second each time. While the activity is resumed a task is still
    // queued afterwards, and after pause nothing is queued, which getNextScheduledTaskTime reports
    // as zero.
    looper.idleFor(Duration.ofSeconds(1));
    assertNotEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    controller.pause();
    looper.idleFor(Duration.ofSeconds(1));
    assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
  }
}
