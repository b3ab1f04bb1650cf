/*
 * Collects an e-mail address on a username-recovery screen and hands it to ForgotUsernamePresenter
 * in two steps. Pressing OK disables the button and asks the presenter to validate the trimmed
 * address; onSubmit then builds a CredentialRecoveryRequest and calls recoverUsername. The
 * invalid-input and error callbacks mark the field or show a dialog and re-enable OK, while
 * showSuccess shows an info dialog whose OK finishes the screen. A LoadingDialog covers the
 * request, and the presenter is attached in onCreate and detached in onDestroy.
 */
package com.evdaro.trs.ui.credentialrecovery.username;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdaro.trs.R;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryRequest;

import dialog.MessageDialog;
import dialog.MessageDialog.AlertBuilder;
import dialog.MessageDialog.AlertInfo;
import dialog.MessageDialog.AlertListener;
import base.BaseActivity;
import api.ApiError;
import forgotusername.ForgotUsernamePresenter;
import forgotusername.ForgotUsernameView;
import app.notify.LoadingDialog;
import app.incomingcall.RelayUtils;

/**
 * View Activity appearance and handle click events for ForgotUsernameView.
 */
public class ForgotUsernameActivity extends BaseActivity implements
        ForgotUsernameView, View.OnClickListener {

    private ProgressBar progressBar;

    private Button backButton;

    private Button okButton;

    private TextView titleView;

    private View toolbarBackButton;

    /**
     * Created in onCreate; showProgress and hideProgress check isShowing, so repeated calls
     * neither stack dialogs nor dismiss one that is not up.
     */
    private LoadingDialog progressDialog;

    private ForgotUsernamePresenter presenter;

    private EditText emailField;

    /**
     * Any earlier field error is cleared first so a stale message does not linger; the request
     * pairs the fixed string below with the same trimmed address that onClick passed to
     * validateEmail.
     */
    private void submitForm() {
        emailField.setError(null);
        String email = emailField.getText().toString().trim();
        CredentialRecoveryRequest credentialRecoveryRequest = new CredentialRecoveryRequest("ANDROID-APP-PROD-2017", email);
        presenter.recoverUsername(credentialRecoveryRequest);
    }

    @Override
    public void showProgress(int current, int total) {
        // The announcement is tied to the dialog actually appearing, so it is spoken once per
        // showing; the current and total arguments are not used.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            RelayUtils.sendAccessibilityText(this, titleView, getString(R.string.cd_recovering_username));
        }
    }

    @Override
    public void showSuccess(String email) {
        // The e-mail address is placed into the format string. Pressing OK finishes this screen;
        // the OK button stays disabled on this path.
        new AlertBuilder(MessageDialog.AlertType.INFO)
                .setTitle(getString(R.string.recover_msg_sent_title))
                .setMessage(String.format(getString(R.string.recover_user_name_sent_msg), email))
                .setPositiveButton(getString(R.string.dialog_positive_OK))
                .setListener(new AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        super.onPositiveClick();
                        ForgotUsernameActivity.this.finish();
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "");
    }

    @Override
    public void showInvalidEmail() {
        // Focus moves to the field so its error is visible, and OK is re-enabled because onClick
        // disabled it before validation.
        emailField.requestFocus();
        emailField.setError(getString(R.string.error_invalid_email));
        okButton.setEnabled(true);

    }

    @Override
    public void onErrorCleared(int errorCode) {

    }

    @Override
    public void showEmptyFieldError() {
        // Same steps as showInvalidEmail, with the required-field message instead.
        emailField.requestFocus();
        emailField.setError(getString(R.string.error_field_required));
        okButton.setEnabled(true);

    }

    /**
     * Validate ForgotUsername email pattern in Presenter
     */
    @Override
    public void onSubmit() {
        submitForm();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(AlertInfo alertInfo) {
        // OK is re-enabled before the base class shows the error, so the user can try again.
        okButton.setEnabled(true);
        super.showError(alertInfo);
    }

    @Override
    public void showErrorDialog(ApiError error, AlertInfo alertInfo) {
        okButton.setEnabled(true);
        // Only the negative button is overridden, and it routes to contactSupport in the base
        // activity.
        AlertListener alertListener = new AlertListener() {
            @Override
            public void onNegativeClick() {
                super.onNegativeClick();
                ForgotUsernameActivity.this.contactSupport();
            }
        };

        // The contact-support button is added only when error.showsContactCare() is true; it
        // opens an e-mail to support.
        RelayUtils.showErrorDialog(this,
                error.getMessage(),
                getSupportFragmentManager(),
                alertListener,
                error.showsContactCare());
    }

    @Override
    public void onClick(View v) {
        // The toolbar back view and the bottom back button both close the screen.
        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.button_back:
                finish();
                break;
            case R.id.button_ok:
                // OK stays disabled until one of the invalid-input or error callbacks re-enables
                // it, so repeated taps cannot validate again in the meantime.
                okButton.setEnabled(false);
                presenter.validateEmail(emailField.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_username);
        presenter = new ForgotUsernamePresenter();
        presenter.attachView(this);

        progressBar = findViewById(R.id.progressbar_creds_recovery);
        backButton = findViewById(R.id.button_back);
        okButton = findViewById(R.id.button_ok);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        titleView = findViewById(R.id.toolbar_title);
        toolbarBackButton = findViewById(R.id.btnBack);
        toolbarBackButton.setOnClickListener(this);

        // Runs after titleView is looked up, so the setTitle override below also copies the text
        // into the toolbar.
        setTitle(getString(R.string.forgot_user_name));
        emailField = findViewById(R.id.edit_text_email);
        progressDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the activity is torn down.
        presenter.detachView(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up-navigation finishes the screen, but the item is still passed on to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The null check covers calls that arrive before onCreate has looked up the toolbar title
        // view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
