/*
 * Static helpers read and write two values in the app's private lock_screen preferences, and each
 * call fetches the preferences from the Context it is given.
 */
package com.drarotra.lockscreen.photo.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the lock screen style index (0 classic, 1 modern, 2 iphone) and the passcode.
 */
public class StylePreferences {
  private static final String PREFS_NAME = "lock_screen";
  private static final String KEY_STYLE = "style";
  private static final String KEY_PASSCODE = "passcode";

  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static int getStyle(Context context) {
    return preferences(context).getInt(KEY_STYLE, 0);
  }

  public static void setStyle(int style, Context context) {
    // apply updates the in-memory values at once and writes to disk later, so a following getStyle
    // already sees the new index. No range check is made on the stored value.
    preferences(context).edit().putInt(KEY_STYLE, style).apply();
  }

  /**
   * Nothing in the app stores a passcode, so "1234" unlocks until one is stored.
   */
  public static String getPasscode(Context context) {
    return preferences(context).getString(KEY_PASSCODE, "1234");
  }
}
