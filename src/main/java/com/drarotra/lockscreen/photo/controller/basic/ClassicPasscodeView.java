/*
 * Renders the count as that many filled circles in tv_passcode, so 3 gives three circles and 0
 * clears the text.
 */
package com.drarotra.lockscreen.photo.controller.basic;

import android.view.ViewGroup;
import android.widget.TextView;

import com.drarotra.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.PasscodeView;

/**
 * Classic style: the entered digits show as a row of dots in one TextView.
 */
public class ClassicPasscodeView extends PasscodeView {
  public ClassicPasscodeView(ViewGroup rootView) {
    super(rootView);
  }

  /**
   * The TextView is looked up on every call because the first call comes from PasscodeView's
   * constructor, before any field of this class could hold it.
   */
  @Override protected void showCount(int count) {
    StringBuilder dots = new StringBuilder();
    for (int i = 0; i < count; i++) {
      dots.append('\u25CF');
    }
    ((TextView) rootView.findViewById(R.id.tv_passcode)).setText(dots);
  }
}
