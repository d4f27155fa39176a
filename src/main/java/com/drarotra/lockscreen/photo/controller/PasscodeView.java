/*
 * Keypad clicks arrive in onClick, which edits a digit buffer, has the subclass redraw the count
 * through showCount and tells the listener, then checks the buffer once its length equals the
 * passcode's. setPasscode and setListener must both be called before the first key press, because
 * onClick reads both without a null check. release unhooks the keys and drops the listener.
 */
package com.drarotra.lockscreen.photo.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarotra.lockscreen.photo.R;

/**
 * Key handling shared by every lock screen style: digits from the keypad are collected until as
 * many as the passcode has are in, then checked. Subclasses only show the entered count.
 */
public abstract class PasscodeView implements View.OnClickListener {

  public interface PasscodeListener {
    void onUnlock(String passcode);

    void onInputChanged(int count);

    void onWrongPasscode(String passcode);

    void onKeyPressed(String key);
  }

  protected final ViewGroup rootView;
  private final ViewGroup keypad;
  private final StringBuilder entry = new StringBuilder();
  private String passcode;
  private PasscodeListener listener;

  /**
   * Calls showCount directly rather than changeInput because no listener is set yet. Subclass
   * fields are not assigned at this point, so showCount may rely only on rootView.
   */
  public PasscodeView(ViewGroup rootView) {
    this.rootView = rootView;
    keypad = rootView.findViewById(R.id.keypad);
    setKeyListener(this);
    showCount(0);
  }

  public void setPasscode(String passcode) {
    this.passcode = passcode;
  }

  public void setListener(PasscodeListener listener) {
    this.listener = listener;
  }

  public void release() {
    setKeyListener(null);
    listener = null;
  }

  private void setKeyListener(View.OnClickListener keyListener) {
    for (int i = 0; i < keypad.getChildCount(); i++) {
      keypad.getChildAt(i).setOnClickListener(keyListener);
    }
  }

  @Override public void onClick(View key) {
    if (key.getId() == R.id.key_delete) {
      if (entry.length() > 0) {
        entry.setLength(entry.length() - 1);
      }
    } else {
      String digit = ((TextView) key).getText().toString();
      listener.onKeyPressed(digit);
      entry.append(digit);
    }
    changeInput();
    // With passcode 1234, the keys 1, 2, 9, delete, 3, 4 give 1, 12, 129, 12, 123, 1234, and only
    // the last reaches length 4. The buffer is emptied and reported as 0 before onUnlock or
    // onWrongPasscode runs.
    if (entry.length() == passcode.length()) {
      String entered = entry.toString();
      entry.setLength(0);
      changeInput();
      if (entered.equals(passcode)) {
        listener.onUnlock(entered);
      } else {
        listener.onWrongPasscode(entered);
      }
    }
  }

  private void changeInput() {
    showCount(entry.length());
    listener.onInputChanged(entry.length());
  }

  /**
   * Shows how many digits are entered, each style its own way.
   */
  protected abstract void showCount(int count);
}
