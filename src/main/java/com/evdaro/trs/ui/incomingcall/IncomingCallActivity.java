/*
 * Shows a full-screen incoming-call screen that can appear over the lock screen and passes the
 * user's accept or decline swipe to IncomingCallPresenter. onCreate sets the window up before the
 * layout is set, then initViews reads the call details from the launching intent and creates the
 * presenter, which must exist before loadCallDetails and attachView run. A receiver that is not
 * exported closes the screen when the finish action is broadcast. When the presenter calls
 * openTermsAndCondition, the same call extras go on to TermsAndConditionActivity. onDestroy ends
 * the call through the presenter, unregisters the receiver and marks the presenter inactive.
 */
package com.evdaro.trs.ui.incomingcall;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdaro.trs.R;
import com.evdaro.trs.ui.incomingcall.view.IncomingCallView;
import com.evdaro.trs.ui.termsandcondition.TermsAndConditionActivity;

import base.BaseActivity;
import incomingcall.IncomingCallPresenter;
import incomingcall.IncomingCallScreen;
import app.incomingcall.RelayUtils;

public class IncomingCallActivity extends BaseActivity implements IncomingCallScreen, IncomingCallView.ImageSliderChangedListener {

  private TextView contactNameText;
  private IncomingCallView incomingCallView;

  private IncomingCallPresenter presenter;
  /**
   * Filled from the launching intent in initViews and handed back to the presenter and the terms
   * screen; the strings stay null when an extra is absent.
   */
  private String callUcid, callerName, callerNumber;
  private long callTime;
  private int callType;

  private void bindSliderListener() {
    incomingCallView.setImageSliderChangedListener(this);
  }

  /**
   * Registered in onCreate and unregistered in onDestroy, so a finish broadcast closes the screen
   * only while the activity exists.
   */
  BroadcastReceiver finishReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.evdaro.trs.ACTION_FINISH_INCOMING_CALL_FULL_SCREEN")) {
        finish();
      }
    }
  };

  private void announceCallScreen() {
    // Gives accessibility services the screen's spoken description through the slider view;
    // onCreate runs it after a delay.
    RelayUtils.sendAccessibilityText(this, incomingCallView, getString(R.string.cd_incoming_call));
  }

  private void attachPresenter() {
    presenter.attachView(this);
  }

  /**
   * Runs in onCreate before setContentView. From API 27 the activity methods replace the
   * show-when-locked and turn-screen-on window flags. Keyguard dismissal uses KeyguardManager from
   * API 26.
   */
  private void showOverLockScreen() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true);
      setTurnScreenOn(true);
    } else {
      // Before API 27 window flags give the same behaviour; keep-screen-on and
      // allow-lock-while-screen-on are added only on this path.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
              WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
              WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
              WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).requestDismissKeyguard(this, null);
    } else {
      // Before API 26 a window flag dismisses the keyguard; addFlags ORs these into the flags
      // already set, so repeating show-when-locked and turn-screen-on changes nothing.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
              | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
              | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
  }

  private void initViews() {
    incomingCallView = findViewById(R.id.icv_call_response_view);
    contactNameText = findViewById(R.id.incoming_contact_name);
    bindSliderListener();
    Intent intent = getIntent();
    if (intent != null) {
      callerName = intent.getStringExtra("NAME");
      callerNumber = intent.getStringExtra("NUMBER");
      callUcid = intent.getStringExtra("UCID");
      // A missing TIME falls back to the moment the screen is built, and a missing CALL_TYPE falls
      // back to -1.
      callTime = intent.getLongExtra("TIME", System.currentTimeMillis());
      callType = intent.getIntExtra("CALL_TYPE", -1);
      // Only the formatted number is shown; the caller name is kept for the presenter and the
      // terms screen.
      contactNameText.setText(RelayUtils.formatPhoneNumber(callerNumber));
    }
    // The presenter is created here, so onCreate must call initViews before loadCallDetails and
    // attachPresenter.
    presenter = new IncomingCallPresenter();
    presenter.init(this);
  }

  @Override
  public void onDeclineSwipe() {
    presenter.declineCall(callUcid, callerNumber, callerName, callTime);
  }

  @Override
  public void onStateChanged(int state) {
    //Nothing to do here
  }

  @Override
  public void onAcceptSwipe() {
    // acceptCall takes no arguments; the call details reach the presenter through loadCallDetails
    // in onCreate.
    presenter.acceptCall();
  }

  @Override
  public void onCallError() {
    // A failure shows a generic message, then ends the call through the presenter.
    showMessage(getString(R.string.something_went_wrong));
    presenter.endCall();
  }

  @Override
  public void finishScreen() {
    finish();
  }

  @Override
  public void openTermsAndCondition() {
    Intent termsAndConditionsIntent = new Intent(this, TermsAndConditionActivity.class);
    termsAndConditionsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Extras are copied under the same keys this activity reads, so the terms screen receives the
    // call details unchanged before this screen finishes.
    termsAndConditionsIntent.putExtra("NAME", callerName);
    termsAndConditionsIntent.putExtra("NUMBER", callerNumber);
    termsAndConditionsIntent.putExtra("UCID", callUcid);
    termsAndConditionsIntent.putExtra("CALL_TYPE", callType);
    termsAndConditionsIntent.putExtra("TIME", callTime);
    startActivity(termsAndConditionsIntent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lock-screen setup runs first, and requestWindowFeature must come before setContentView.
    showOverLockScreen();
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_incoming);
    initViews();
    presenter.loadCallDetails(callUcid, callerNumber, callTime, callerName);
    attachPresenter();
    // RECEIVER_NOT_EXPORTED keeps other apps from delivering the finish action to this receiver.
    registerReceiver(finishReceiver,
            new IntentFilter("com.evdaro.trs.ACTION_FINISH_INCOMING_CALL_FULL_SCREEN"),
            Context.RECEIVER_NOT_EXPORTED);

    // The announcement is posted on the slider view to run 2.5 seconds later.
    incomingCallView.postDelayed(this::announceCallScreen, 2500);
  }

  @Override
  protected void onDestroy() {
    // endCall runs on every destruction, so each way the screen closes (finish broadcast,
    // finishScreen or the hand-off to the terms screen) also ends the call through the presenter.
    presenter.endCall();
    unregisterReceiver(finishReceiver);
    presenter.setActive(false);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

}
