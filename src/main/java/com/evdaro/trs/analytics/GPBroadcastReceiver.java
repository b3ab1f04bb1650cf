package com.evdaro.trs.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.d_2;

/**
 * Hands every received intent, with its context, to d_2.b and does no filtering of its own.
 */
public class GPBroadcastReceiver extends BroadcastReceiver {
  public GPBroadcastReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    d_2.b(context, intent);
  }
}
