/*
 * showCount walks the children of the dots container and passes each one to markDot, together with
 * whether its index is below the count. With count 2 and four dots, the first two are marked
 * entered and the other two are not.
 */
package com.drarotra.lockscreen.photo.controller.modern;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.drarotra.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.PasscodeView;

/**
 * Modern style: the dots of core_passcode_layout turn green as digits are entered.
 */
public class ModernPasscodeView extends PasscodeView {
  public ModernPasscodeView(ViewGroup rootView) {
    super(rootView);
  }

  @Override protected void showCount(int count) {
    ViewGroup dots = rootView.findViewById(R.id.dots);
    for (int i = 0; i < dots.getChildCount(); i++) {
      markDot(dots.getChildAt(i), i < count);
    }
  }

  /**
   * Subclasses override this hook to change how a dot looks. The number of dots comes from the
   * layout, not from the passcode length.
   */
  protected void markDot(View dot, boolean entered) {
    dot.setBackgroundColor(entered ? Color.GREEN : Color.WHITE);
  }
}
