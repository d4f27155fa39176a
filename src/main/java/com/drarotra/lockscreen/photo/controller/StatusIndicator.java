/*
 * Registers itself for the battery broadcast between start and stop and writes each reported level
 * as a percentage into the TextView. The started flag makes repeated start or stop calls do
 * nothing, so the receiver is never registered twice or unregistered when absent.
 */
package com.drarotra.lockscreen.photo.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the battery level in a TextView, kept current from start() until stop().
 */
public class StatusIndicator extends BroadcastReceiver {
  private final TextView view;
  private boolean started;

  public StatusIndicator(View view) {
    this.view = (TextView) view;
  }

  public void start() {
    if (!started) {
      started = true;
      view.getContext().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
  }

  public void stop() {
    if (started) {
      started = false;
      view.getContext().unregisterReceiver(this);
    }
  }

  @Override public void onReceive(Context context, Intent intent) {
    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    // Integer percent: level 4 with scale 5 gives 80%. Missing extras fall back to level 0 and
    // scale 100, so an intent carrying only level 80 reads 80%.
    view.setText(level * 100 / scale + "%");
  }
}
