package com.evdaro.trs.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;

/**
 * Hands every received intent, with its context, to Analytics.processReferrer and does no filtering of its own.
 */
public class GPBroadcastReceiver extends BroadcastReceiver {
  public GPBroadcastReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Analytics.processReferrer(context, intent);
  }
}
