/*
 * Reuses the modern style's dot loop but changes the marking: an entered dot is fully opaque, the
 * others are at 30% alpha, and no background colour is set.
 */
package com.drarotra.lockscreen.photo.controller.basic;

import android.view.View;
import android.view.ViewGroup;

import com.drarotra.lockscreen.photo.controller.modern.ModernPasscodeView;

/**
 * Iphone style: the same dots as the modern style, turning opaque as digits are entered.
 */
public class IphonePasscodeView extends ModernPasscodeView {
  public IphonePasscodeView(ViewGroup rootView) {
    super(rootView);
  }

  @Override protected void markDot(View dot, boolean entered) {
    dot.setAlpha(entered ? 1f : 0.3f);
  }
}
