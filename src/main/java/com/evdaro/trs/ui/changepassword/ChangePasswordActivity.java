/*
 * Runs a change-password screen with three fields for the old, new and confirmation passwords.
 * Each field is checked when it loses focus, and the save button is re-evaluated on every
 * keystroke. Submitting, from the save button or the keyboard's Done action on the confirmation
 * field, runs the checks in a fixed order and stops at the first failure. It then checks
 * connectivity, shows the loading dialog and passes the trimmed old and new passwords to the
 * presenter. The presenter reports back through onPasswordChanged or onPasswordChangeFailed, and
 * every field error is both shown on its layout and announced through
 * RelayUtils.sendAccessibilityText.
 */
package com.evdaro.trs.ui.changepassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.evdaro.trs.R;

import app.incomingcall.RelayUtils;
import app.notify.LoadingDialog;
import base.BaseActivity;
import password.ChangePasswordPresenter;
import password.ChangePasswordView;
import dialog.MessageDialog;
import api.ApiError;

public class ChangePasswordActivity extends BaseActivity
        implements ChangePasswordView, View.OnClickListener {

    /**
     * Created and attached in initActivity; attachView must run before changePassword is called
     * from submitPasswordChange.
     */
    private ChangePasswordPresenter presenter;

    private TextInputLayout oldPasswordLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmPasswordLayout;
    private Button saveButton;
    /**
     * Null until initActivity builds it, so showProgress and hideProgress check for null before
     * touching it.
     */
    private LoadingDialog progressDialog;
    private TextView toolbarTitle;
    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initActivity();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before destruction so it is not left showing over a
        // destroyed activity.
        hideProgress();
        RelayUtils.hideKeyboard(this, confirmPasswordLayout);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the back button and the save button are routed here; clicks on any other view are
        // ignored.
        switch (view.getId()) {
        case R.id.btnBack:
            presenter.onBackClicked();
        break;

        case R.id.btn_save_password:
            submitPasswordChange();
        break;
    }
    }

    @Override
    public void onPasswordChanged() {
        // The activity is not finished when this dialog appears; it finishes only when the user
        // taps the positive button.
        new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setTitle(getString(R.string.success_msg))
                .setMessage(getString(R.string.message_password_change_success))
                .setPositiveButton(getString(R.string.dialog_positive_OK))
                .setListener(new MessageDialog.AlertListener() {
                    @Override
                    public void onPositiveClick() {
                        super.onPositiveClick();
                        ChangePasswordActivity.this.finish();
                    }
                }).build().show(getSupportFragmentManager(), "");
    }

    @Override
    public void showProgress(int contentMessage, int delay) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMessage(int errorMessage) {
    }

    @Override
    public void navigateBack() {
        super.onBackPressed();
    }

    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * Only the Done action submits. Returning false leaves the action unconsumed, so the
     * platform's default handling for it still runs.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            submitPasswordChange();
        }
        return false;
    }

    /**
     * Views must be looked up first because the presenter, listeners and setSaveEnabled all use
     * them. Save starts disabled because all three fields start empty.
     */
    private void initActivity() {
        initViews();
        presenter = new ChangePasswordPresenter();
        presenter.attachView(this);
        progressDialog = new LoadingDialog(this);
        setupListeners();
        setSaveEnabled(false);
    }

    private void initViews() {
        toolbarTitle = findViewById(R.id.toolbar_title);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        setTitle(getString(R.string.cd_change_password));
        oldPasswordLayout = findViewById(R.id.ti_layout_old_pass);
        newPasswordLayout = findViewById(R.id.ti_layout_new_pass);
        confirmPasswordLayout = findViewById(R.id.ti_layout_new_pass_retry);
        saveButton = findViewById(R.id.btn_save_password);
        saveButton.setOnClickListener(this);
        // Done on the confirmation field submits even while the save button is disabled;
        // submitPasswordChange repeats its own validation, so that stays consistent.
        confirmPasswordLayout.getEditText().setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Validates only on losing focus, so errors do not appear while typing. Recomputing the button
     * state afterwards makes a newly set or cleared error enable or disable save.
     */
    private void onOldPasswordFocusChanged(View unused, boolean hasFocus) {
        if (!hasFocus) {
            String oldPassword = oldPasswordLayout.getEditText().getText().toString().trim();
            if (TextUtils.isEmpty(oldPassword)) {
                showOldFieldBlankError();
            } else {
                oldPasswordLayout.setError(null);
            }
            updateSaveButtonState();
        }
    }

    /**
     * Checks run blank first, then format. When the confirmation field already has text, the match
     * is rechecked too. For example, changing new to "abc123" while confirm holds "abc124" puts a
     * mismatch error on the confirmation field.
     */
    private void onNewPasswordFocusChanged(View unused, boolean hasFocus) {
        if (!hasFocus) {
            String newPassword = newPasswordLayout.getEditText().getText().toString().trim();
            String confirmPassword = confirmPasswordLayout.getEditText().getText().toString().trim();
            if (TextUtils.isEmpty(newPassword)) {
                showNewFieldBlankError();
            } else if (!RelayUtils.isValidPassword(newPassword)) {
                showNewIncorrectError();
            } else if (TextUtils.isEmpty(confirmPassword) || !RelayUtils.isValidPassword(newPassword)) {
                newPasswordLayout.setError(null);
            } else {
                newPasswordLayout.setError(null);
                validateConfirmPassword(newPassword, confirmPassword);
            }
            updateSaveButtonState();
        }
    }

    /**
     * Compares against the current new-password text, so the result follows whatever that field
     * holds now.
     */
    private void onConfirmPasswordFocusChanged(View unused, boolean hasFocus) {
        if (!hasFocus) {
            String newPassword = newPasswordLayout.getEditText().getText().toString().trim();
            String confirmPassword = confirmPasswordLayout.getEditText().getText().toString().trim();
            validateConfirmPassword(newPassword, confirmPassword);
            updateSaveButtonState();
        }
    }

    private void setupListeners() {
        oldPasswordLayout.getEditText().setOnFocusChangeListener(
                (v, hasFocus) -> onOldPasswordFocusChanged(v, hasFocus));
        newPasswordLayout.getEditText().setOnFocusChangeListener(
                (v, hasFocus) -> onNewPasswordFocusChanged(v, hasFocus));
        confirmPasswordLayout.getEditText().setOnFocusChangeListener(
                (v, hasFocus) -> onConfirmPasswordFocusChanged(v, hasFocus));

        // The watcher only recomputes the button state and never clears errors. A field's error
        // therefore keeps save disabled until that field loses focus again or the errors are
        // cleared.
        TextWatcher fieldWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        oldPasswordLayout.getEditText().addTextChangedListener(fieldWatcher);
        newPasswordLayout.getEditText().addTextChangedListener(fieldWatcher);
        confirmPasswordLayout.getEditText().addTextChangedListener(fieldWatcher);
    }

    /**
     * Values are trimmed, so "   " counts as empty. TextUtils.isEmpty treats both a null error and
     * an empty error as no error.
     */
    private void updateSaveButtonState() {
        String oldPassword = oldPasswordLayout.getEditText().getText().toString().trim();
        String newPassword = newPasswordLayout.getEditText().getText().toString().trim();
        String confirmPassword = confirmPasswordLayout.getEditText().getText().toString().trim();

        boolean allFilled = !TextUtils.isEmpty(oldPassword)
                && !TextUtils.isEmpty(newPassword)
                && !TextUtils.isEmpty(confirmPassword);

        boolean noErrors = TextUtils.isEmpty(oldPasswordLayout.getError())
                && TextUtils.isEmpty(newPasswordLayout.getError())
                && TextUtils.isEmpty(confirmPasswordLayout.getError());

        setSaveEnabled(allFilled && noErrors);
    }

    /**
     * The announcement comes first, then one check at a time in this order: old blank, new blank,
     * new format, confirm blank, mismatch, confirm format. Each failure sets one error and
     * returns.
     */
    private void submitPasswordChange() {
        RelayUtils.sendAccessibilityText(this, toolbarTitle,
                getString(R.string.cd_resetting_your_password));
        String oldPassword = oldPasswordLayout.getEditText().getText().toString().trim();
        String newPassword = newPasswordLayout.getEditText().getText().toString().trim();
        String confirmPassword = confirmPasswordLayout.getEditText().getText().toString().trim();

        if (TextUtils.isEmpty(oldPassword)) {
            showOldFieldBlankError();
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            showNewFieldBlankError();
            return;
        }
        if (!RelayUtils.isValidPassword(newPassword)) {
            showNewIncorrectError();
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            showConfirmFieldBlankError();
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            showConfirmMismatchError();
            return;
        }
        if (!RelayUtils.isValidPassword(confirmPassword)) {
            showConfirmIncorrectError();
            return;
        }

        // Errors are cleared only after every check passes and before the connectivity check, so a
        // no-connection result leaves the fields free of errors.
        clearErrors();

        if (!RelayUtils.isNetworkConnected()) {
            showNoConnectionError(null);
            return;
        }

        // showProgress ignores both values passed here.
        showProgress(-1, -1);
        // Only the old and new passwords go to the presenter; the confirmation value is used
        // solely for local checks.
        presenter.changePassword(oldPassword, newPassword);
    }

    /**
     * Covers only blank and mismatch; the password format of the confirmation is checked only in
     * submitPasswordChange.
     */
    private void validateConfirmPassword(String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(confirmPassword)) {
            showConfirmFieldBlankError();
        } else if (!newPassword.equals(confirmPassword)) {
            showConfirmMismatchError();
        } else {
            confirmPasswordLayout.setError(null);
        }
    }

    private void clearErrors() {
        newPasswordLayout.setError(null);
        oldPasswordLayout.setError(null);
        confirmPasswordLayout.setError(null);
    }

    /**
     * The spoken text is the field's description string followed by the same error string shown on
     * the layout.
     */
    private void showConfirmFieldBlankError() {
        confirmPasswordLayout.setError(getString(R.string.error_field_blank));
        RelayUtils.sendAccessibilityText(this,
                confirmPasswordLayout,
                getString(R.string.cd_error_confirm_password) + getString(R.string.error_field_blank));
    }

    private void showConfirmIncorrectError() {
        confirmPasswordLayout.setError(getString(R.string.error_incorrect_password));
        RelayUtils.sendAccessibilityText(this,
                confirmPasswordLayout,
                getString(R.string.cd_error_confirm_password) + getString(R.string.error_incorrect_password));
    }

    private void showConfirmMismatchError() {
        confirmPasswordLayout.setError(getString(R.string.error_password_not_match));
        RelayUtils.sendAccessibilityText(this,
                confirmPasswordLayout,
                getString(R.string.cd_error_confirm_password) + getString(R.string.error_password_not_match));
    }

    private void showNewFieldBlankError() {
        newPasswordLayout.setError(getString(R.string.error_field_blank));
        RelayUtils.sendAccessibilityText(this,
                newPasswordLayout,
                getString(R.string.cd_error_new_password) + getString(R.string.error_field_blank));
    }

    private void showNewIncorrectError() {
        newPasswordLayout.setError(getString(R.string.error_incorrect_password));
        RelayUtils.sendAccessibilityText(this,
                newPasswordLayout,
                getString(R.string.cd_error_new_password) + getString(R.string.error_incorrect_password));
    }

    private void showOldFieldBlankError() {
        oldPasswordLayout.setError(getString(R.string.error_field_blank));
        RelayUtils.sendAccessibilityText(this,
                oldPasswordLayout,
                getString(R.string.cd_error_old_password) + getString(R.string.error_field_blank));
    }

    /**
     * Emptying the fields fires the text watcher, which disables save because the fields are now
     * empty. Errors are cleared before the API error is shown.
     */
    @Override
    public void onPasswordChangeFailed(ApiError apiError) {
        newPasswordLayout.getEditText().setText("");
        oldPasswordLayout.getEditText().setText("");
        confirmPasswordLayout.getEditText().setText("");
        clearErrors();
        showApiError(apiError, null);
    }

    @Override
    public void showApiError(ApiError error, MessageDialog.AlertInfo customAlertInfo) {
        // A 401 is handled here with an error dialog and moves focus to the old-password field;
        // every other code goes to the base activity's handling.
        if (error.getCode() == 401) {
            RelayUtils.showErrorDialog(this, error.getMessage(), getSupportFragmentManager(), customAlertInfo, error.showsContactCare());
            oldPasswordLayout.getEditText().requestFocus();
        } else {
            super.showApiError(error, customAlertInfo);
        }
    }
}
