/*
 * Runs MainActivity under Robolectric with the overlay permission granted or refused before
 * creation. The tests then check the home buttons, the permission request and its refusal dialog,
 * the reflection-based overlay check, back navigation through the overlay widget, and the style
 * grid's check marks, stored index and toasts. Fragment changes are committed asynchronously, so
 * the main looper is idled before each fragment lookup.
 */
package com.drarotra.lockscreen.photo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.app.IAppOpsService;
import com.drarotra.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.StylePreferences;
import com.drarotra.lockscreen.photo.fragments.HomeFragment;
import com.drarotra.lockscreen.photo.fragments.StyleFragment;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static MainActivity start(boolean canDrawOverlays) {
    // Sets what Settings.canDrawOverlays answers before the activity is built, since the
    // permission request is made during creation.
    ShadowSettings.setCanDrawOverlays(canDrawOverlays);
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static Fragment shown(MainActivity activity) {
    // Runs pending fragment transactions so the fragment in R.id.root is the one just committed.
    shadowOf(Looper.getMainLooper()).idle();
    return activity.getSupportFragmentManager().findFragmentById(R.id.root);
  }

  private static StyleFragment openStyle(MainActivity activity) {
    activity.findViewById(R.id.btn_style).performClick();
    return (StyleFragment) shown(activity);
  }

  /**
   * Answers every app op check with the given mode, as the system service would.
   */
  private static void setOpMode(Context context, final int mode) {
    // Replaces AppOpsManager's service field with a proxy that returns the given mode from every
    // call. This lets canDrawOverlaysUsingReflection be driven without a system service.
    ReflectionHelpers.setField(context.getSystemService(Context.APP_OPS_SERVICE), "mService",
        Proxy.newProxyInstance(IAppOpsService.class.getClassLoader(),
            new Class<?>[] {IAppOpsService.class}, (proxy, method, args) -> mode));
  }

  private static boolean checked(GridView grid, int position) {
    ImageView check = (ImageView) ((ViewGroup) grid.getChildAt(position)).getChildAt(1);
    // The check mark is the second child of a grid cell. A cell counts as checked only when that
    // image has a drawable with a positive intrinsic width.
    return check.getDrawable() != null && check.getDrawable().getIntrinsicWidth() > 0;
  }

  @Test public void homeScreenStartsAndOpensLockScreenAndMoreApps() {
    MainActivity activity = start(true);
    assertTrue(shown(activity) instanceof HomeFragment);

    activity.findViewById(R.id.btn_lock).performClick();
    // Robolectric records the started intent instead of launching it, so only the target class is
    // compared.
    assertEquals(LockScreenActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    activity.findViewById(R.id.btn_more_apps).performClick();
    // The more apps dialog is shown through a fragment transaction, so the looper must run before
    // the dialog exists.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test public void overlayPermissionIsAskedForAndExplainedWhenStillRefused() {
    MainActivity activity = start(false);
    // Refused permission sends the user to the system overlay setting for this package, with
    // request code 123, and a cancelled result brings up the explanatory dialog.
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
    assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
    assertEquals(123, request.requestCode);

    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    assertEquals("You need to enable overlay setting to make screen lock working!",
        message.getText().toString());

    // With the permission granted, no settings request is started.
    assertNull(shadowOf(start(true)).getNextStartedActivityForResult());
  }

  @Test public void reflectionCheckFollowsTheAppOpMode() {
    Context context = RuntimeEnvironment.getApplication();
    // Only MODE_ALLOWED makes the check pass; ignored and errored both count as refused.
    setOpMode(context, AppOpsManager.MODE_ALLOWED);
    assertTrue(MainActivity.canDrawOverlaysUsingReflection(context));
    setOpMode(context, AppOpsManager.MODE_IGNORED);
    assertFalse(MainActivity.canDrawOverlaysUsingReflection(context));
    setOpMode(context, AppOpsManager.MODE_ERRORED);
    assertFalse(MainActivity.canDrawOverlaysUsingReflection(context));
  }

  @Test public void backGoesThroughTheWidgetFromStyleToHomeThenFinishes() {
    MainActivity activity = start(true);
    openStyle(activity);
    ViewGroup content = activity.findViewById(android.R.id.content);
    // The overlay widget's back button is taken as the last child of the content frame. Clicking
    // it pops the style screen back to home, and a later back press with nothing left to pop
    // finishes the activity.
    content.getChildAt(content.getChildCount() - 1).performClick();
    assertTrue(shown(activity) instanceof HomeFragment);

    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test public void styleScreenShowsThreeCellsWithTheStoredStyleChecked() {
    MainActivity activity = start(true);
    // Style 2 is stored before the grid is built so its third cell carries the check.
    StylePreferences.setStyle(2, activity);
    openStyle(activity);
    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    assertEquals(activity.getString(R.string.style), toolbar.getTitle());

    GridView grid = activity.findViewById(R.id.grid_view);
    assertEquals(3, grid.getChildCount());
    // Each cell is sized to half the screen height.
    assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2,
        grid.getChildAt(0).getLayoutParams().height);
    assertFalse(checked(grid, 0));
    assertTrue(checked(grid, 2));

    ((View) ReflectionHelpers.getField(toolbar, "mNavButtonView")).performClick();
    assertTrue(shown(activity) instanceof HomeFragment);
  }

  @Test public void pickingAStyleMovesTheCheckStoresItAndToasts() {
    MainActivity activity = start(true);
    StyleFragment fragment = openStyle(activity);
    GridView grid = activity.findViewById(R.id.grid_view);
    // Clicking position 1 moves the check from the default cell 0 to cell 1, stores 1 and toasts
    // the modern style text.
    grid.performItemClick(grid.getChildAt(1), 1, 1);
    assertFalse(checked(grid, 0));
    assertTrue(checked(grid, 1));
    assertEquals(1, StylePreferences.getStyle(activity));
    assertEquals(activity.getString(R.string.modern_style_selected), ShadowToast.getTextOfLatestToast());

    // A view tagged 2 passed straight to onClick selects style 2, so onClick takes the style index
    // from the view's tag.
    View tagged = new View(activity);
    tagged.setTag(2);
    fragment.onClick(tagged);
    assertEquals(2, StylePreferences.getStyle(activity));
    assertEquals(activity.getString(R.string.iphone_style_selected), ShadowToast.getTextOfLatestToast());
  }
}
