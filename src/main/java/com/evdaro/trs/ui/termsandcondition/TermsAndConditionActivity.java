/*
 * Acts as the view for TermsAndConditionPresenter and turns the presenter's callbacks into screens
 * and activity launches. On create it either asks the presenter to exit, for the exit action, or
 * starts it with the destination number and a call flag read from the intent. The presenter then
 * asks for the terms screen and reports the outcome of acceptance, which leads to login, the call
 * log or a conversation. Location permission is checked on every resume and again after a
 * permission request. The phoneNumber field is filled while reading the intent and is reused for
 * login and proceedWithNumber.
 */
package com.evdaro.trs.ui.termsandcondition;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.login.LoginActivity;

import base.BaseActivity;
import app.incomingcall.AppLogger;
import app.incomingcall.Permissions;

import v2.TermsAndConditionPresenter;
import v2.TermsAndConditionView;

public class TermsAndConditionActivity extends BaseActivity implements View.OnClickListener,
    TermsAndConditionView {

  private static AppLogger logger = AppLogger.forClass(TermsAndConditionActivity.class);

  private TermsAndConditionPresenter presenter;

  private String phoneNumber;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    logger.info("onCreate() ");
    super.onCreate(savedInstanceState);
    initialize();
  }

  private void initialize() {
    presenter = new TermsAndConditionPresenter();
    presenter.attachView(this);
    // For the exit action the presenter exits and start is never called, so phoneNumber is never
    // read from the intent.
    String intentAction = getIntent().getAction();
    if (!TextUtils.isEmpty(intentAction) && "com.evdaro.trs.ACTION_EXIT_APPLICATION"
        .equals(intentAction)) {
      presenter.exitApplication();
      return;
    }
    // This must run before start because it is what fills phoneNumber.
    boolean initiateCall = shouldInitiateCall();
    presenter.start(phoneNumber, initiateCall);
  }

  // Reads the destination number from the intent and decides whether a call should be started
  private boolean shouldInitiateCall() {
    Intent intent = getIntent();
    phoneNumber = intent.getStringExtra("NUMBER");
    int callType = intent.getIntExtra("CALL_TYPE", -1);
    // Only CALL_TYPE 0 starts a call; a missing extra reads as -1, which gives false.
    boolean shouldInitiateCall = (callType == 0);
    // A launch from recents still carries the first launch's extras, so the number and call flag
    // are cleared to avoid repeating that call.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
      logger.debug("init() - launched from recent");
      phoneNumber = "";
      shouldInitiateCall = false;
    }
    return shouldInitiateCall;
  }

  @Override
  protected void onDestroy() {
    logger.info("onDestroy() ");
    presenter.detachView(true);
    super.onDestroy();
  }

  @Override
  public void showTermsScreen() {
    // The layout is inflated without a parent so the slide animation can be started on it before
    // it becomes the content view.
    View termsView = getLayoutInflater().inflate(R.layout.activity_term_and_condition, null, false);
    termsView.startAnimation(
        AnimationUtils.loadAnimation(TermsAndConditionActivity.this, R.anim.slide_from_right));
    setContentView(termsView);
    Button acceptBtn = findViewById(R.id.btn_accept);
    acceptBtn.setOnClickListener(this);
    TextView tcTextView = findViewById(R.id.termsNCondition);
    tcTextView.setMovementMethod(new ScrollingMovementMethod());
    tcTextView.setMovementMethod(new LinkMovementMethod());
  }

  @Override
  public void closeScreen() {
    finish();
  }

  @Override
  public void onClick(View v) {
    // btn_accept lives in the terms layout and set_permission_btn in the location permission
    // layout; both layouts send their clicks here.
    switch (v.getId()) {
      case R.id.btn_accept:
        presenter.acceptTerms();
        break;
      case R.id.set_permission_btn:
        Permissions.requestLocationPermission(this, 5006);
        break;
    }
  }

  @Override
  public void onDismiss() {

  }

  /**
   * Both this callback and onTermsAcceptedSuccessfully lead to the login screen.
   */
  @Override
  public void onUserNotAuthenticated() {
    logger.debug("termsAndCondition Accepted. User not Authenticated. Launch Login Screen");
    launchLogin();
  }

  @Override
  public void onTermsAcceptedSuccessfully() {
    logger.debug("termsAndCondition Accepted Successful.");
    launchLogin();
  }

  /**
   * An authenticated user goes straight to the call log instead of login.
   */
  @Override
  public void onTermsAccepted() {
    logger.debug("termsAndCondition Accepted. User Authenticated. Launch Call Log Screen");
    launchCallLog();
    setTransition(true, true);
  }

  @Override
  public void onTermsError() {
    logger.error("Error While accepting the TnC");
  }

  @Override
  public void onProgressChanged(int value, int max) {
  }

  /**
   * The number passed on may be null when the intent had none, or empty after a launch from
   * recents.
   */
  private void launchLogin() {
    Intent intent = new Intent(this, LoginActivity.class);
    intent.putExtra("NUMBER", phoneNumber);
    startActivity(intent);
    setTransition(true, true);
  }

  /**
   * Copies the conversation extras from the launching intent. TIME defaults to the current time
   * and CALL_TYPE to -1 when they are absent.
   */
  @Override
  public void launchConversationFromIntent() {
    Intent intent = getIntent();
    String name = intent.getStringExtra("NAME");
    String number = intent.getStringExtra("NUMBER");
    String ucid = intent.getStringExtra("UCID");
    long time = intent.getLongExtra("TIME", System.currentTimeMillis());
    int callType = intent.getIntExtra("CALL_TYPE", -1);
    launchConversation(name, number, ucid, time, callType);
  }

  private void launchConversation(String name, String dest, String ucid, long time, int callType) {
    Intent intent = new Intent(this, ConversationActivity.class);
    intent.putExtra("NAME", name);
    intent.putExtra("NUMBER", dest);
    intent.putExtra("UCID", ucid);
    intent.putExtra("CALL_TYPE", callType);
    intent.putExtra("TIME", time);
    startActivity(intent);
    setTransition(true, true);
  }

  private void showLocationPermissionScreen() {
    View locationView = getLayoutInflater()
        .inflate(R.layout.activity_location_permission, null, false);
    locationView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_from_right));
    setContentView(locationView);
    Button button = findViewById(R.id.set_permission_btn);
    button.setOnClickListener(this);
  }

  private void launchCallLog() {
    Intent intent = new Intent(this, CallLogHistoryActivity.class);
    startActivity(intent);
    setTransition(true, true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This is a quiet check: with location granted the presenter proceeds, and without it nothing
    // new is shown.
    checkPermissionAndProceed(false);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the request code used in onLocationPermissionChecked is handled. The contacts observer
    // and onContactsPermissionGranted run only when contacts permission is held.
    if (requestCode == 5000) {
      // After the prompt closes the check runs again with liveCheck, so a denial shows the
      // location permission screen.
      checkPermissionAndProceed(true);
      if (Permissions.hasContactsPermission()) {
        SprintIPRelayApplication.registerContactsObserver();
        presenter.onContactsPermissionGranted();
      }
    }

  }

  @Override
  public void onLocationPermissionChecked(Boolean granted) {
    // granted is unboxed, so it must not be null.
    if (granted) {
      checkPermissionAndProceed(true);
      return;
    }
    // Asks for the full required permission set under request code 5000, the only code
    // onRequestPermissionsResult handles.
    ActivityCompat.requestPermissions(this,
        Permissions.getRequiredPermissions(),
        5000);
  }

  @Override
  public void onStatusChanged(int status) {
  }

  /**
   * With location granted the presenter proceeds with the stored number. Without it, the
   * permission screen appears only when liveCheck is true.
   */
  private void checkPermissionAndProceed(Boolean liveCheck) {
    boolean locationGranted = Permissions.hasLocationPermission();
    if (locationGranted) {
      presenter.proceedWithNumber(phoneNumber);
      return;
    }
    if (liveCheck) {
      showLocationPermissionScreen();
    }
  }

  @Override
  public void launchConversationWithNumber(String number) {
    // Only NUMBER is passed, unlike launchConversation, which also sends name, UCID, time and call
    // type.
    Intent intent = new Intent(this, ConversationActivity.class);
    intent.putExtra("NUMBER", number);
    startActivity(intent);
    setTransition(true, true);
  }
}
