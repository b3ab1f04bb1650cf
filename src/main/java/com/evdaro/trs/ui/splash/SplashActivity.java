package com.evdaro.trs.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evdaro.trs.R;
import com.evdaro.trs.ui.termsandcondition.TermsAndConditionActivity;

import base.BaseActivity;
import app.incomingcall.AppLogger;

/**
 * Splash screen that opens the terms screen after a fixed delay. A stop cancels the delay and a
 * restart starts it again.
 */
public class SplashActivity extends BaseActivity {

  private static AppLogger logger = AppLogger.forClass(SplashActivity.class);

  private final long delayMillis = 3000;

  /**
   * Navigation happens only while the field is still set; cancelTimeout clears it at destroy, so a
   * message handled after onDestroy does nothing.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (handler != null) {
        navigateToTerms();
      }
      super.handleMessage(msg);
    }
  };

  private void navigateToTerms() {
    Intent intent = new Intent(this, TermsAndConditionActivity.class);
    startActivityWithTransition(intent, true, false);
    setTransition(true, true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logger.info("onCreate() ");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    // Starts the 3000 ms delay; handleMessage ignores msg.what, so the 0 carries no meaning.
    handler.sendEmptyMessageDelayed(0, delayMillis);
  }

  /**
   * onDestroy calls this; the null check makes a second call do nothing.
   */
  private void cancelTimeout() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  @Override
  protected void onDestroy() {
    cancelTimeout();
    super.onDestroy();
  }

  @Override
  protected void onStop() {
    logger.info("onStop() ");
    super.onStop();
    handler.removeCallbacksAndMessages(null);
    setTransition(false, false);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    handler.sendEmptyMessageDelayed(0, delayMillis);
  }

  @Override
  public void onStatusChanged(int status) {
    //no need to listen to status changes in splash screen
  }
}
