package email.verification;

import base.BaseView;

public interface EmailVerificationView extends BaseView {
    void showCodeNotFoundError();

    void showNetworkError();

    /**
     * The argument is the address the presenter reads from getPhoneNumber.
     */
    void showEmail(String phoneNumber);

    void showEmailVerificationPrompt();

    void openNextScreen();

    void showCodeExpiredError();

    void showLogoutPrompt(String email);

    void showVerifiedState();

    void showAlreadyVerified();

    void showResendResult(Boolean status);
}
