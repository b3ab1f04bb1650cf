package email.verification;

import base.BaseView;

public interface EmailVerificationView extends BaseView {
    void showCodeNotFoundError();

    void showNetworkError();

    /**
     * The argument is the e-mail address of the saved address form.
     */
    void showEmail(String email);

    void showEmailVerificationPrompt();

    void openNextScreen();

    void showCodeExpiredError();

    void showLogoutPrompt(String email);

    void showVerifiedState();

    void showAlreadyVerified();

    void showResendResult(Boolean status);
}
