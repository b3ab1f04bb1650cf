/*
 * Drives the three forgot-password steps. The click handlers only ask the view to submit its
 * fields. Each request method checks its input, shows progress and subscribes through
 * addSubscription. Every server response passes through hideProgressIfOk, which hides the progress
 * and reports any non-200 status before the step's own action runs. Thrown errors go to onError
 * instead.
 */
package presenter;

import android.text.TextUtils;

import com.evdaro.trs.core.authentication.credentialrecovery.entities.GetSecurityQuestionResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.ResetPasswordResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.interactors.CredentialRecoveryInteractor;
import com.evdaro.trs.core.base.BaseResponse;

import api.ApiError;
import app.incomingcall.AppLogger;
import base.BasePresenter;

/**
 * Forgot password in three steps: the user id gives the security question, a correct answer opens
 * the new-password form, and the new password is set with the same answer.
 */
public class ForgotPasswordPresenter extends BasePresenter {
    private static final AppLogger logger = AppLogger.forClass(ForgotPasswordPresenter.class);

    private final CredentialRecoveryInteractor interactor = new CredentialRecoveryInteractor();

    public void onNextClicked() {
        if (isViewAttached()) {
            ((ForgotPasswordView) view).submitUserId();
        }
    }

    public void onOkClicked() {
        if (isViewAttached()) {
            ((ForgotPasswordView) view).submitSecurityAnswer();
        }
    }

    public void onBackClicked() {
        if (isViewAttached()) {
            ((ForgotPasswordView) view).navigateBack();
        }
    }

    /**
     * TextUtils.isEmpty is true for null or "", so whitespace counts as text. For example, userId
     * "bob" with answer " " enables OK, but verifySecurityAnswer then rejects the trimmed answer.
     */
    public void onSecurityAnswerChanged(String userId, String answer) {
        if (isViewAttached()) {
            ((ForgotPasswordView) view).setOkButtonEnabled(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(answer));
        }
    }

    public void loadSecurityQuestion(String userId) {
        if (!isViewAttached()) {
            return;
        }
        // Trimming turns an id of "   " into "", so only whitespace shows the error and sends no
        // request. userId must not be null.
        if (TextUtils.isEmpty(userId.trim())) {
            ((ForgotPasswordView) view).showUserIdError();
            return;
        }
        ((ForgotPasswordView) view).showProgress(-1, -1);
        // The subscription is kept by the base presenter; the response arrives later in
        // onSecurityQuestion.
        addSubscription(interactor.getSecurityQuestion(userId)
                .subscribe(this::onSecurityQuestion, this::onError));
    }

    /**
     * Checks the answer alone (no new password); a correct one opens the new-password form.
     */
    public void verifySecurityAnswer(String userId, String answer) {
        if (!isViewAttached()) {
            return;
        }
        // Applies the same blank rule to the answer, for example "  " shows the answer error. The
        // userId is sent untrimmed.
        if (TextUtils.isEmpty(answer.trim())) {
            ((ForgotPasswordView) view).showSecurityAnswerError();
            return;
        }
        ((ForgotPasswordView) view).showProgress(-1, -1);
        addSubscription(interactor.sendSecurityAnswer(userId, answer)
                .subscribe(this::onAnswerVerified, this::onError));
    }

    /**
     * Sends the request directly, with no attach check, blank check or progress call. The response
     * still goes through hideProgressIfOk.
     */
    public void resetPassword(String userId, String answer, String newPassword) {
        addSubscription(interactor.resetPassword(userId, answer, newPassword)
                .subscribe(this::onPasswordReset, this::onError));
    }

    private void onSecurityQuestion(GetSecurityQuestionResponse response) {
        if (hideProgressIfOk(response.getStatus())) {
            ((ForgotPasswordView) view).showSecurityQuestion(response.getResponse().getSecurityQuestion());
        }
    }

    private void onAnswerVerified(ResetPasswordResponse response) {
        if (hideProgressIfOk(response.getStatus())) {
            ((ForgotPasswordView) view).showChangePasswordForm();
        } else if (isViewAttached()) {
            ((ForgotPasswordView) view).setOkButtonEnabled(true);
        }
    }

    private void onPasswordReset(ResetPasswordResponse response) {
        if (hideProgressIfOk(response.getStatus())) {
            ((ForgotPasswordView) view).showResetSuccessDialog();
        }
    }

    /**
     * Hides the progress; any code but 200 shows the server's reason (an unknown user, a wrong
     * answer). True when the step succeeded.
     */
    private boolean hideProgressIfOk(BaseResponse.ResponseStatus status) {
        if (!isViewAttached()) {
            return false;
        }
        ((ForgotPasswordView) view).hideProgress();
        // The dialog carries the server's own code and description rather than a mapped message.
        if (status.getCode() != 200) {
            ((ForgotPasswordView) view).showMessage(new ApiError(status.getCode(), status.getDescription(), true), null);
        }
        // Only exactly 200 lets the caller go on. A detached view also yields false, with nothing
        // shown.
        return status.getCode() == 200;
    }

    private void onError(Throwable error) {
        logger.error("forgot password", error);
        if (isViewAttached()) {
            ((ForgotPasswordView) view).hideProgress();
            ((ForgotPasswordView) view).showMessage(ApiError.fromCode(700), null);
        }
    }
}
