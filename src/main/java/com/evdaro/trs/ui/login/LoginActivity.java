/*
 * Runs the login screen: it collects the username and password, enables sign-in only while both
 * hold non-blank text, and leaves checks and navigation choices to LoginPresenter, which calls
 * back through the LoginView methods here. The number from the launching intent is kept and dialed
 * through the presenter after login succeeds, or when the user cancels the upgrade prompt. The
 * screen also offers username and password recovery, registration (with a bottom sheet when a
 * registration is already in progress), support and privacy web pages. The typed fields and the
 * remember-me box survive recreation through onSaveInstanceState; on a fresh start the presenter
 * may supply remembered credentials instead. Each time the screen resumes, the presenter checks
 * authentication again.
 */
package com.evdaro.trs.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evdaro.trs.R;
import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;
import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;
import com.evdaro.trs.ui.conversation.ConversationActivity;
import com.evdaro.trs.ui.credentialrecovery.password.ForgotPasswordActivity;
import com.evdaro.trs.ui.credentialrecovery.username.ForgotUsernameActivity;
import com.evdaro.trs.ui.userregistration.UserRegistrationActivity;

import base.BaseActivity;
import dialog.MessageDialog;
import api.ApiError;
import com.evdaro.trs.ui.font.FontManager;
import app.notify.LoadingDialog;
import login.LoginView;
import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener {
  private static final AppLogger logger = AppLogger.forClass(LoginActivity.class);

  private EditText usernameField, passwordField;
  private CheckBox rememberMeCheckBox;
  private Button signInButton;
  private LoadingDialog loadingDialog;
  /**
   * Taken from the NUMBER extra; may be null, and is passed to the presenter for dialing after
   * login or when the upgrade prompt is cancelled.
   */
  private String dialedNumber;
  private BottomSheetDialog registrationSheet;
  private RadioGroup registrationRadioGroup;
  private LoginPresenter loginPresenter;
  private TextView usernameLabel, passwordLabel, registerLabel, supportLabel, privacyNoticeLabel, privacyControlLabel, dnssLabel;


  /**
   * Applies the app font to the two choices of the registration-in-progress sheet; both ids must
   * exist in the inflated layout.
   */
  private void styleRegistrationRadios(RadioGroup group) {
    RadioButton first = group.findViewById(R.id.finish_registration);
    RadioButton second = group.findViewById(R.id.create_new_profile);
    Typeface typeface = FontManager.getInstance().getTypeface(this);
    first.setTypeface(typeface);
    second.setTypeface(typeface);
  }

  private void bindClickListeners() {
    // The four recovery, register and support labels use their own handlers, while the two privacy
    // labels and the dnss label share onClick with the sign-in button.
    usernameLabel.setOnClickListener(this::onUsernameLabelClick);
    passwordLabel.setOnClickListener(this::onPasswordLabelClick);
    registerLabel.setOnClickListener(this::onRegisterLabelClick);
    supportLabel.setOnClickListener(this::onSupportLabelClick);
    privacyNoticeLabel.setOnClickListener(this);
    privacyControlLabel.setOnClickListener(this);
    dnssLabel.setOnClickListener(this);

  }

  private void onRegisterLabelClick(View view) {
    loginPresenter.checkRegistrationProgress();
  }

  private void onSupportLabelClick(View view) {
    contactSupport();
  }

  private void onUsernameLabelClick(View view) {
    loginPresenter.onForgotUsernameClicked();
  }

  private void onPasswordLabelClick(View view) {
    loginPresenter.onForgotPasswordClicked();
  }

  private void initViews(Bundle savedInstanceState) {
    // The presenter is created and attached first, because the restore branch and the upgrade
    // check below call into it.
    loginPresenter = new LoginPresenter();
    loginPresenter.attachView(this);
    // Logged for debugging; the number is used again only when dialing.
    dialedNumber = getIntent().getStringExtra("NUMBER");
    logger.debug("Phone number to dial : " + dialedNumber);
    RelativeLayout root = findViewById(R.id.activity_layout_root);
    // Touching empty space hides the keyboard; returning false leaves the touch unconsumed.
    root.setOnTouchListener(this::onRootTouch);
    usernameField = findViewById(R.id.username);
    passwordField = findViewById(R.id.password);
    rememberMeCheckBox = findViewById(R.id.chkbxRememberMe);
    rememberMeCheckBox.setTypeface(FontManager.getInstance().getTypeface(this));
    signInButton = findViewById(R.id.btnSignIn);
    // Sign-in starts disabled; credentialsWatcher enables it once both fields hold non-blank text.
    signInButton.setEnabled(false);
    loadingDialog = new LoadingDialog(this);
    usernameField.addTextChangedListener(credentialsWatcher);
    passwordField.addTextChangedListener(credentialsWatcher);
    usernameLabel = findViewById(R.id.username_textView_login);
    passwordLabel = findViewById(R.id.password_textView_login);
    registerLabel = findViewById(R.id.register_for_relay_text);
    supportLabel = findViewById(R.id.support_textView);
    privacyNoticeLabel = findViewById(R.id.privacy_notice_textView);
    privacyControlLabel = findViewById(R.id.privacy_control_textView);
    dnssLabel = findViewById(R.id.dnss_textView);
    rememberMeCheckBox.setChecked(false);
    // After recreation the typed values and the checkbox come from the saved bundle; on a fresh
    // start the presenter may instead fill them through onRememberedCredentials.
    if (savedInstanceState != null) {
      usernameField.setText(savedInstanceState.getString("userid", ""));
      passwordField.setText(savedInstanceState.getString("password", ""));
      rememberMeCheckBox.setChecked(savedInstanceState.getBoolean("Is_Checked", false));
    } else {
      loginPresenter.checkRememberMe();
    }
    signInButton.setOnClickListener(this);
    // Runs on every creation, after all views and listeners are ready.
    loginPresenter.checkLoginOnUpgrade();
  }

  private boolean onRootTouch(View view, MotionEvent motionEvent) {
    RelayUtils.hideKeyboard(this, view);
    return false;
  }

  private void onRegistrationCancelClick(View view) {
    registrationSheet.dismiss();
  }

  private void onRegistrationOkClick(View view) {
    loginPresenter.onRegistrationChoiceConfirmed();
  }

  private TextWatcher credentialsWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // One watcher serves both fields and reads both each time; trimming means whitespace-only
      // input keeps sign-in disabled.
      String password = passwordField.getText().toString().trim();
      String userId = usernameField.getText().toString().trim();
      if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(userId)) {
        signInButton.setEnabled(true);
      } else {
        signInButton.setEnabled(false);
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  @Override
  public void fillCredentials(LoginCredentials credentials) {
    // Setting the text fires credentialsWatcher; login is then submitted at once with the current
    // remember-me state, after which the presenter is told to clear the old stored login data.
    usernameField.setText(credentials.getUserName());
    passwordField.setText(credentials.getPassword());
    loginPresenter.onLoginClicked(usernameField.getText().toString(),
            passwordField.getText().toString(), rememberMeCheckBox.isChecked());
    loginPresenter.clearOldLoginData();
  }

  @Override
  public void showProgress(int progressMessage, int cancelButtonText) {
    // Nothing happens when the dialog is already showing, so repeated calls neither stack dialogs
    // nor repeat the announcement; the two message arguments are not used here.
    if (loadingDialog != null && !loadingDialog.isShowing()) {
      loadingDialog.show();
      RelayUtils.sendAccessibilityText(this, signInButton, getString(R.string.cd_logging_in));
    }
  }

  @Override
  public void showRegistrationInProgress() {
    // A new sheet is built on each call and kept in registrationSheet so that the cancel and
    // selection handlers can dismiss it.
    registrationSheet = new BottomSheetDialog(this);
    registrationSheet.setTitle(getResources().getString(R.string.registration_in_progress));
    LayoutInflater inflater = getLayoutInflater();
    // Inflated without a parent; setContentView below attaches it to the sheet.
    View view = inflater.inflate(R.layout.layout_registration_in_progress_dialog, null);
    Button negativeButton = view.findViewById(R.id.bottom_sheet_button_negative);
    Button okButton = view.findViewById(R.id.bottom_sheet_button_ok);
    negativeButton.setOnClickListener(this::onRegistrationCancelClick);
    okButton.setOnClickListener(this::onRegistrationOkClick);
    registrationRadioGroup = view.findViewById(R.id.registration_in_progress_radio_group);
    styleRegistrationRadios(registrationRadioGroup);
    registrationSheet.setContentView(view);
    registrationSheet.show();
  }

  @Override
  public void onOldVersion() {
    RelayUtils.showUpgradeDialog(this, getSupportFragmentManager());
  }

  @Override
  public void showOldVersionDialog() {
    logger.debug("Login Successful but Using old version");
    new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
            .setTitle(getString(R.string.upgrade_app))
            .setMessage(getString(R.string.older_app_version))
            .setPositiveButton(getString(R.string.dialog_positive_upgrade))
            .setNegativeButton(getString(R.string.label_cancel))
            .setListener(new MessageDialog.AlertListener() {
              @Override
              public void onPositiveClick() {
                // Upgrading leads to the store listing; cancelling goes on to dial the number on
                // the current version.
                RelayUtils.openPlayStore(LoginActivity.this);

              }

              @Override
              public void onNegativeClick() {
                loginPresenter.dialPhoneNumber(dialedNumber);
              }
            })
            .build()
            .show(getSupportFragmentManager(), "");
  }

  @Override
  public void openPasswordRecovery() {
    Intent intent = new Intent(this, ForgotPasswordActivity.class);
    startActivity(intent);
  }

  @Override
  public void onStateChanged(int state) {
  }

  @Override
  public void onError(ApiError error) {

    // Error dialog whose only button opens contact support.
    new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR)
            .setMessage(error.getMessage())
            .setTitle(getString(R.string.dialog_title_error))
            .setPositiveButton(getString(R.string.contact_support_label))
            .setListener(new MessageDialog.AlertListener() {
              @Override
              public void onPositiveClick() {
                LoginActivity.this.contactSupport();
              }
            })
            .build()
            .show(getSupportFragmentManager(), "");
  }

  @Override
  public void openCallLog() {
    Intent intent = new Intent(this, CallLogHistoryActivity.class);
    startActivity(intent);
  }

  @Override
  public void onRememberedCredentials(LoginCredentials credentials) {
    // Remembered values tick the checkbox and fill the fields, which lets the watcher enable
    // sign-in; unlike fillCredentials, no login is submitted here.
    rememberMeCheckBox.setChecked(true);
    usernameField.setText(credentials.getUserName());
    passwordField.setText(credentials.getPassword());
  }

  @Override
  public void showPasswordRequired() {
    passwordField.requestFocus();
    passwordField.setError(getString(R.string.error_field_required));
    String errMsg = getString(R.string.error_field_required);
    RelayUtils.sendAccessibilityText(this, passwordField, errMsg);
    // Sign-in is re-enabled because onClick disabled it before submitting.
    signInButton.setEnabled(true);
  }

  @Override
  public void showUsernameRequired() {
    usernameField.requestFocus();
    usernameField.setError(getString(R.string.error_field_required));
    String errMsg = getString(R.string.error_field_required);
    RelayUtils.sendAccessibilityText(this, usernameField, errMsg);
    signInButton.setEnabled(true);
  }

  @Override
  public void hideProgress() {
    // Every hide re-enables sign-in, including the one in onDestroy.
    signInButton.setEnabled(true);
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void openRegistration() {
    Intent intent = new Intent(this, UserRegistrationActivity.class);
    startActivity(intent);
  }

  @Override
  public void showErrorDialog(ApiError error, MessageDialog.AlertInfo info) {
    // The progress dialog is dismissed before the error dialog shows. Whether the contact-support
    // button is added comes from the error.
    hideProgress();
    // Contact support is bound to the negative-button callback, after the default handling in
    // super.onNegativeClick.
    RelayUtils.showErrorDialog(this, error.getMessage(), getSupportFragmentManager(),
            new MessageDialog.AlertListener() {
              @Override
              public void onNegativeClick() {
                super.onNegativeClick();
                LoginActivity.this.contactSupport();
              }

            }, error.showsContactCare());
  }


  @Override
  public void onRegistrationSelected() {
    registrationSheet.dismiss();
    // The checked radio id, or -1 when nothing is selected, decides the presenter's next step.
    loginPresenter.handleMenuAction(registrationRadioGroup.getCheckedRadioButtonId());
  }

  @Override
  public void onLoginSuccess() {
    logger.debug("Login Successful");
    // The stored number is dialed, then the login screen closes.
    loginPresenter.dialPhoneNumber(dialedNumber);
    finish();
  }

  @Override
  public void openUsernameRecovery() {
    Intent intent = new Intent(this, ForgotUsernameActivity.class);
    startActivity(intent);
  }

  @Override
  public void onLoginError(ApiError error) {
    logger.debug("Login Failed:: Error = " + error.getCode());
    // No extra alert info is passed; only the error's message and its contact-care setting are
    // used.
    showErrorDialog(error, null);
  }

  @Override
  public void openConversation(String number) {
    Intent intent = new Intent(this, ConversationActivity.class);
    intent.putExtra("NUMBER", number);
    startActivity(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results from started screens are also forwarded to the presenter.
    loginPresenter.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.btnSignIn:
        // Disabled before submitting so a second tap cannot resend; hideProgress or the
        // field-required callbacks enable it again.
        signInButton.setEnabled(false);
        loginPresenter.onLoginClicked(usernameField.getText().toString(),
                passwordField.getText().toString(), rememberMeCheckBox.isChecked());
        break;

      case R.id.privacy_control_textView:
        // Each privacy link opens its URL with a matching page title taken from resources.
        openWebPage(getString(R.string.privacy_center_url), getString(R.string.setting_option_privacy_center));
        break;
      case R.id.privacy_notice_textView:
        openWebPage(getString(R.string.privacy_notice_url), getString(R.string.setting_option_privacy_notice));
        break;
      case R.id.dnss_textView:
        openWebPage(getString(R.string.dnss_url), getString(R.string.personal_information));
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    initViews(savedInstanceState);
    bindClickListeners();
    // Announces the login page to accessibility services once the views exist.
    RelayUtils.sendAccessibilityText(this, signInButton, getString(R.string.cd_loginpage));
  }

  @Override
  protected void onDestroy() {
    // The progress dialog is dismissed before the activity goes away, and the presenter is marked
    // inactive.
    hideProgress();
    loginPresenter.setActive(false);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so coming back from the recovery or registration screens checks
    // authentication again.
    loginPresenter.checkAuthentication();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // These keys must match the ones initViews reads back: userid, password and Is_Checked.
    outState.putString("userid", usernameField.getText().toString());
    outState.putString("password", passwordField.getText().toString());
    outState.putBoolean("Is_Checked", rememberMeCheckBox.isChecked());
    super.onSaveInstanceState(outState);
  }

}
