/*
 * The presenter calls into this interface to submit fields, flag blank input, show the question,
 * toggle OK, show the new-password form or the success dialog, report errors, and go back.
 */
package presenter;

import api.ApiError;
import base.BaseView;
import dialog.MessageDialog;

/**
 * The three steps of the forgot-password screen (ForgotPasswordActivity).
 */
public interface ForgotPasswordView extends BaseView {

    void submitUserId();

    void submitSecurityAnswer();

    void showUserIdError();

    void showSecurityAnswerError();

    void showSecurityQuestion(String securityQuestion);

    void setOkButtonEnabled(boolean isEnabled);

    void showChangePasswordForm();

    void showResetSuccessDialog();

    void showMessage(ApiError apiError, MessageDialog.AlertInfo dialogInfo);

    void navigateBack();
}
