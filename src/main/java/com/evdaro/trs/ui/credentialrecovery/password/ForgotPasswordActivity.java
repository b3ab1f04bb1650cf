/*
 * Runs a three-step password recovery screen. The user enters a user id, then answers a security
 * question loaded for that id, then picks and confirms a new password. The activity is the view
 * half of a presenter pair: clicks and edits go to the presenter, and the presenter drives the
 * screen through the view methods this class implements, such as revealing the question, switching
 * to the password form, showing errors, toggling progress or showing the success dialog. The
 * submitted userId and securityAnswer are stored in fields and reused by the final reset call, so
 * the steps must run in order. Text watchers and focus listeners keep the enabled state of each
 * button in step with the field contents.
 */
package com.evdaro.trs.ui.credentialrecovery.password;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdaro.trs.R;
import com.google.android.material.textfield.TextInputLayout;

import api.ApiError;
import base.BaseActivity;
import dialog.MessageDialog;
import presenter.ForgotPasswordPresenter;
import presenter.ForgotPasswordView;
import app.notify.LoadingDialog;
import app.incomingcall.RelayUtils;

public class ForgotPasswordActivity extends BaseActivity implements ForgotPasswordView, View.OnClickListener {
    private ForgotPasswordPresenter presenter;

    private View backButton;
    private TextView toolbarTitle;
    private LinearLayout forgotPasswordLayout;
    private LinearLayout securityQuestionLayout;
    private EditText userIdEditText;
    private EditText securityAnswerEditText;
    private Button resetNextButton;
    private LinearLayout changePasswordLayout;
    private Button resetOkButton;
    private Button changePasswordButton;

    private TextInputLayout userIdLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmPasswordLayout;
    private Button resetBackButton;
    private TextView securityQuestionText;
    /**
     * Stored untrimmed when the id is submitted. It is reused for both the answer check and the
     * password reset.
     */
    private String userId;
    /**
     * Set only when an answer is submitted. Once it is non-empty, setUserIdEnabled stops
     * re-enabling the user id field.
     */
    private String securityAnswer;

    /**
     * Created after the presenter is attached. The progress methods null-check it because they can
     * be reached from teardown.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initialize();
    }

    /**
     * Views are bound before the presenter exists. The watchers that call the presenter only fire
     * on later user edits, so the order is harmless.
     */
    private void initialize() {
        initViews();
        presenter = new ForgotPasswordPresenter();
        presenter.attachView(this);
        loadingDialog = new LoadingDialog(this);
    }

    private void initViews() {
        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        // setTitle is overridden below to also write the toolbar text, so toolbarTitle must
        // already be bound on the line above.
        setTitle(getString(R.string.forgot_password));
        securityQuestionLayout = findViewById(R.id.layout_security_question);
        forgotPasswordLayout = findViewById(R.id.layout_forgot_password);
        changePasswordLayout = findViewById(R.id.layout_change_password_setting);
        securityQuestionText = findViewById(R.id.tv_security_question);
        userIdLayout = findViewById(R.id.forget_pass_user_id);
        newPasswordLayout = findViewById(R.id.reset_new_pass);
        confirmPasswordLayout = findViewById(R.id.reset_confirm_pass);
        userIdEditText = findViewById(R.id.et_forgot_pass_user_id);
        securityAnswerEditText = findViewById(R.id.et_forgot_pass_security_answer);
        changePasswordButton = findViewById(R.id.btn_change_password);
        changePasswordButton.setOnClickListener(this);
        resetBackButton = findViewById(R.id.btn_reset_back);
        resetBackButton.setOnClickListener(this);
        resetOkButton = findViewById(R.id.btn_reset_ok);
        resetOkButton.setOnClickListener(this);
        resetNextButton = findViewById(R.id.btn_reset_next);
        resetNextButton.setOnClickListener(this);
        setupListeners();
    }

    private void setupListeners() {
        // All three action buttons start disabled and grey. The watchers and listeners below
        // enable them as input arrives.
        setNextButtonEnabled(false);
        setOkButtonEnabled(false);
        setChangeButtonEnabled(false);
        userIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing needs to be done
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only when the id has non-whitespace characters. For example, "
                // " trims to empty and keeps Next disabled.
                setNextButtonEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing needs to be done
            }
        });
        securityAnswerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing needs to happen here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads both fields again instead of using the changed text, so the presenter
                // always gets the trimmed id and answer. The presenter decides the OK button state
                // through setOkButtonEnabled.
                String userId = userIdEditText.getText().toString().trim();
                String securityAnswer = securityAnswerEditText.getText().toString().trim();
                presenter.onSecurityAnswerChanged(userId, securityAnswer);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing needs to happen here
            }
        });
        // Password rules are checked when a field loses focus, not on each keystroke. The
        // keystroke watcher below only re-reads the error state.
        newPasswordLayout.getEditText().setOnFocusChangeListener(
                (v, hasFocus) -> onNewPasswordFocusChanged(v, hasFocus));
        confirmPasswordLayout.getEditText().setOnFocusChangeListener(
                (v, hasFocus) -> onConfirmPasswordFocusChanged(v, hasFocus));

        // One watcher instance is shared by both password fields, so an edit in either one
        // rechecks the Change button.
        TextWatcher passwordTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing needs to happen here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing needs to happen here
            }
        };
        newPasswordLayout.getEditText().addTextChangedListener(passwordTextWatcher);
        confirmPasswordLayout.getEditText().addTextChangedListener(passwordTextWatcher);
    }

    /**
     * Change is enabled only when both trimmed passwords are non-empty and neither layout shows an
     * error. Errors are only set or cleared on focus loss. For example, if "abc" was flagged as
     * invalid and the user then types a valid password, the button stays disabled until focus
     * leaves the field and the error is cleared.
     */
    private void refreshSubmitState() {
        String newPassword = newPasswordLayout.getEditText().getText().toString().trim();
        String confirmPassword = confirmPasswordLayout.getEditText().getText().toString().trim();

        boolean allFieldsFilled = !TextUtils.isEmpty(newPassword)
                && !TextUtils.isEmpty(confirmPassword);

        boolean noErrors = TextUtils.isEmpty(newPasswordLayout.getError())
                && TextUtils.isEmpty(confirmPasswordLayout.getError());

        setChangeButtonEnabled(allFieldsFilled && noErrors);
    }

    /**
     * Acts only on focus loss. If the new password is empty or fails the rule check, an error is
     * set. Otherwise its error is cleared, and the confirm field is cross-checked only if it has
     * text.
     */
    private void onNewPasswordFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            String newPassword = newPasswordLayout.getEditText().getText().toString().trim();
            String confirmPassword = confirmPasswordLayout.getEditText().getText().toString().trim();

            if (TextUtils.isEmpty(newPassword)) {
                showNewPasswordEmptyError();
            } else if (!RelayUtils.isValidPassword(newPassword)) {
                showIncorrectPasswordError();
            } else if (!TextUtils.isEmpty(confirmPassword)
                    && RelayUtils.isValidPassword(newPassword)) {
                newPasswordLayout.setError(null);
                validatePasswords(newPassword, confirmPassword);
            } else {
                newPasswordLayout.setError(null);
            }

            // Needed because the text watcher ran before this handler changed the error state.
            refreshSubmitState();
        }
    }

    private void onConfirmPasswordFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            String confirmPassword = confirmPasswordLayout.getEditText().getText().toString().trim();
            String newPassword = newPasswordLayout.getEditText().getText().toString().trim();

            // The confirm field is validated only while the new password is valid. With an invalid
            // new password, any confirm error is left as it was. Leaving confirm empty under a
            // valid new password shows the required error.
            if (!TextUtils.isEmpty(newPassword) && RelayUtils.isValidPassword(newPassword)) {
                validatePasswords(newPassword, confirmPassword);
            }
            refreshSubmitState();
        }
    }

    /**
     * Focus is requested on the TextInputLayout, not directly on its EditText.
     */
    private void focusNewPasswordField() {
        newPasswordLayout.requestFocus();
    }

    // The user id field is only toggled while no security answer has been submitted yet.
    private void setUserIdEnabled(boolean isEnabled) {
        if (TextUtils.isEmpty(securityAnswer)) {
            userIdEditText.setEnabled(isEnabled);
        }
    }

    /**
     * Exact string comparison. Both focus handlers pass trimmed values, so "abc1 " and "abc1"
     * match here.
     */
    private void validatePasswords(String password, String confirmPw) {
        if (TextUtils.isEmpty(confirmPw)) {
            showConfirmPasswordEmptyError();
        } else if (!password.equals(confirmPw)) {
            showPasswordMismatchError();
        } else {
            confirmPasswordLayout.setError(null);
        }
    }

    @Override
    public void submitUserId() {
        // Stored without trimming, unlike the trimmed id that the answer watcher sends to the
        // presenter.
        userId = userIdEditText.getText().toString();
        presenter.loadSecurityQuestion(userId);
    }

    @Override
    public void submitSecurityAnswer() {
        securityAnswer = securityAnswerEditText.getText().toString();
        // Pairs the answer with the id stored by submitUserId.
        presenter.verifySecurityAnswer(userId, securityAnswer);
    }

    /**
     * Repeats the focus-time checks on untrimmed text and stops at the first failure. Here "abc1 "
     * and "abc1" count as a mismatch. On any early return the Change button stays disabled,
     * because onClick disabled it, until an edit or focus change runs refreshSubmitState.
     */
    public void submitNewPassword() {
        String newPassword = newPasswordLayout.getEditText().getText().toString();
        String confirmPassword = confirmPasswordLayout.getEditText().getText().toString();

        if (TextUtils.isEmpty(newPassword)) {
            showNewPasswordEmptyError();
            return;
        }
        if (!RelayUtils.isValidPassword(newPassword)) {
            showIncorrectPasswordError();
            return;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            showConfirmPasswordEmptyError();
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            showPasswordMismatchError();
            return;
        }
        newPasswordLayout.setError(null);
        confirmPasswordLayout.setError(null);

        // Both arguments are ignored by this activity's showProgress. It only shows the loading
        // dialog.
        showProgress(-1, -1);
        presenter.resetPassword(userId, securityAnswer, newPassword);
    }

    @Override
    public void showUserIdError() {
        userIdEditText.setError(getString(R.string.error_field_required));
        userIdEditText.requestFocus();
        // Re-enabled here because the Next click disabled the field while the question loaded.
        userIdEditText.setEnabled(true);
        RelayUtils.sendAccessibilityText(this, userIdEditText, getString(
                R.string.cd_error_user_id) + getString(R.string.error_field_required));
    }

    @Override
    public void showSecurityAnswerError() {
        securityAnswerEditText.setError(getString(R.string.error_field_required));
        securityAnswerEditText.requestFocus();
        RelayUtils.sendAccessibilityText(this, securityAnswerEditText, getString(
                R.string.cd_error_security_answer) + getString(R.string.error_field_required));
    }

    @Override
    public void showSecurityQuestion(String securityQuestion) {
        // The question appears under the id field, and the OK button replaces Next. The id field
        // stays disabled from the Next click.
        securityQuestionLayout.setVisibility(View.VISIBLE);
        resetNextButton.setVisibility(View.GONE);
        resetOkButton.setVisibility(View.VISIBLE);
        securityQuestionText.setText(securityQuestion);
        securityAnswerEditText.requestFocus();
    }

    @Override
    public void showChangePasswordForm() {
        // Hides the whole id and question block and shows only the new password form.
        forgotPasswordLayout.setVisibility(View.GONE);
        changePasswordLayout.setVisibility(View.VISIBLE);
    }

    public void showPasswordMismatchError() {
        confirmPasswordLayout.setError(getString(R.string.error_password_not_match));
        RelayUtils.sendAccessibilityText(this, confirmPasswordLayout, getString(
                R.string.cd_error_confirm_password)
                + getString(R.string.error_password_not_match));
    }

    public void showIncorrectPasswordError() {
        newPasswordLayout.setError(getString(R.string.error_incorrect_password));
        // Focus returns to the field 100 ms later through the layout's message queue rather than
        // at once. This method is also called from the focus-loss handler.
        newPasswordLayout.postDelayed(() -> focusNewPasswordField(), 100);
        RelayUtils.sendAccessibilityText(this, newPasswordLayout,
                getString(R.string.cd_error_password) + getString(R.string.error_incorrect_password));
    }

    public void showNewPasswordEmptyError() {
        newPasswordLayout.setError(getString(R.string.error_field_required));
        RelayUtils.sendAccessibilityText(this, newPasswordLayout,
                getString(R.string.cd_error_password)
                        + getString(R.string.error_field_required));
    }

    public void showConfirmPasswordEmptyError() {
        confirmPasswordLayout.setError(getString(R.string.error_field_required));
        RelayUtils.sendAccessibilityText(this, confirmPasswordLayout,
                getString(R.string.cd_error_confirm_password)
                        + getString(R.string.error_field_required));
    }

    public void setNextButtonEnabled(boolean isEnabled) {
        resetNextButton.setEnabled(isEnabled);
        // The same accent or grey pattern is used by all three button setters, so the text colour
        // tracks the enabled state.
        int color = isEnabled
                ? getResources().getColor(R.color.colorAccent)
                : getResources().getColor(R.color.color_grey_ring);
        resetNextButton.setTextColor(color);
    }

    @Override
    public void setOkButtonEnabled(boolean isEnabled) {
        resetOkButton.setEnabled(isEnabled);
        int color = isEnabled
                ? getResources().getColor(R.color.colorAccent)
                : getResources().getColor(R.color.color_grey_ring);
        resetOkButton.setTextColor(color);
    }

    public void setChangeButtonEnabled(boolean isEnabled) {
        changePasswordButton.setEnabled(isEnabled);
        int color = isEnabled
                ? getResources().getColor(R.color.colorAccent)
                : getResources().getColor(R.color.color_grey_ring);
        changePasswordButton.setTextColor(color);
    }

    @Override
    public void onDialogAction(MessageDialog.AlertInfo dialogInfo) {
        // Lets the user edit the id again, unless an answer was already submitted, before the base
        // class handles the dialog.
        setUserIdEnabled(true);
        super.onDialogAction(dialogInfo);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The toolbar back arrow and the reset form's Back button both go
        // to presenter.onBackClicked.
        switch (v.getId()) {
            case R.id.btnBack:
                presenter.onBackClicked();
                break;
            case R.id.btn_reset_next:
                RelayUtils.sendAccessibilityText(this, toolbarTitle,
                        getString(R.string.cd_loading_security_question));
                // Blocks edits to the id while its question loads. showUserIdError, showMessage
                // and onDialogAction can enable the field again.
                userIdEditText.setEnabled(false);
                presenter.onNextClicked();
                break;
            case R.id.btn_reset_ok:
                RelayUtils.sendAccessibilityText(this, toolbarTitle,
                        getString(R.string.cd_verifying_answers));
                // Disabled before verifying, so a second tap cannot send the answer twice. It is
                // enabled again only through setOkButtonEnabled.
                setOkButtonEnabled(false);
                presenter.onOkClicked();
                break;
            case R.id.btn_reset_back:
                presenter.onBackClicked();
                break;
            case R.id.btn_change_password:
                RelayUtils.sendAccessibilityText(this, toolbarTitle,
                        getString(R.string.cd_resetting_your_password));
                // Disabled directly rather than through setChangeButtonEnabled, so its text colour
                // stays accent while it is disabled.
                changePasswordButton.setEnabled(false);
                submitNewPassword();
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorCode(int errorCode) {

    }

    @Override
    public void showResetSuccessDialog() {
        // Confirming the success dialog finishes the activity and leaves the recovery flow.
        final MessageDialog messageDialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setTitle(getString(R.string.password_reset_success))
                .setMessage(getString(R.string.logged_in_message))
                .setPositiveButton(getString(R.string.dialog_positive_OK))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        finish();
                    }
                })
                .build();
        // Shown with an empty fragment tag.
        messageDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public Context getContext() {
        // The activity itself is the Context handed to the presenter through the view interface.
        return this;
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showProgress(int messageResourceId, int errorCode) {
        // Only shows the dialog if it is not already showing, so repeated calls do not stack
        // dialogs. Both parameters go unused.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void showMessage(ApiError apiError, MessageDialog.AlertInfo dialogInfo) {
        // The id is editable again after an error, unless an answer has already been submitted.
        // The Retry button delegates to handleRetry.
        setUserIdEnabled(true);
        RelayUtils.showErrorDialog(this, apiError.getMessage(), getSupportFragmentManager(),
                new MessageDialog.AlertListener() {
                    @Override
                    public void onRetry() {
                        super.onRetry();
                        handleRetry();
                    }
                }, apiError.showsContactCare());
    }

    @Override
    public void navigateBack() {
        // Calls the base back behaviour directly, so navigation runs only when the presenter asks
        // for it.
        super.onBackPressed();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Guards calls made before toolbarTitle is bound.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached first, so it no longer holds this view. Then the loading
        // dialog is dismissed before the activity is torn down.
        presenter.detachView(true);
        hideProgress();
        super.onDestroy();
    }
}
