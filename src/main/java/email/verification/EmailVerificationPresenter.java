/*
 * Runs the e-mail verification flow for an EmailVerificationView, calling
 * UserRegistrationInteractor for stored data and service requests and reporting results back to
 * the view. loadUserAddress starts a chain: the saved address supplies the email to display, then
 * the stored credentials are loaded, then the stored verified flag is read, and the verified state
 * is shown if the flag is set. verifyCode and resendCode pass the credentials field, which stays
 * null until that chain reaches onCredentialsLoaded. Server status codes are mapped to view calls,
 * and errors on any stream go to onError.
 */
package email.verification;

import android.content.Context;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userinfodata.interactor.UserInfoInteractor;
import com.evdaro.trs.core.userregistration.entities.EmailResendCodeResponse;
import com.evdaro.trs.core.userregistration.entities.EmailVerificationResponse;
import com.evdaro.trs.core.userregistration.interactor.UserRegistrationInteractor;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;

import app.address2.AddressForm;

import api.ApiError;

import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;

import base.BasePresenter;

class EmailVerificationPresenter extends BasePresenter {
    private static AppLogger LOG = AppLogger.forClass(EmailVerificationPresenter.class);
    private UserRegistrationInteractor registrationInteractor;
    private Context context;
    private String email = "";
    private String firstName = "";
    private UserInfoInteractor userInfoInteractor;
    /**
     * Set only by onCredentialsLoaded, and only with a non-null value. verifyCode and resendCode
     * pass it along as it is, including when it is still null.
     */
    private LoginCredentials credentials;

    EmailVerificationPresenter() {
        super();
        userInfoInteractor = new UserInfoInteractor();
        registrationInteractor = new UserRegistrationInteractor();
        context = SprintIPRelayApplication.getAppContext();
    }

    /**
     * A false flag leaves the code-entry screen as it is.
     */
    private void onEmailVerifiedStatus(Boolean verified) {
        if (verified) {
            ((EmailVerificationView) view).showVerifiedState();
        }
    }

    private void onCredentialsLoaded(LoginCredentials credentials) {
        // A null result ends the chain without feedback. Otherwise the credentials are kept, and
        // the stored verified flag decides whether to skip straight to the verified state.
        if(credentials != null) {
            this.credentials = credentials;
            registrationInteractor
                    .getEmailVerified(context)
                    .subscribe(verified ->
                                    onEmailVerifiedStatus(verified),
                            error -> onError(error));
        }
    }

    /**
     * The shown email and firstName come from the saved address form. A null or empty form
     * stops the chain, so credentials are never loaded.
     */
    private void onUserAddressLoaded(AddressForm addr) {
        if(addr != null && !addr.isEmpty()) {
            email = addr.getEmail();
            firstName = addr.getFirstName();
            ((EmailVerificationView) view).showEmail(email);

            // Credentials are requested only after the email is shown, so a failure at this point
            // still leaves the address visible.
            registrationInteractor
                    .getUserCredentials(context)
                    .subscribe(credentials ->
                                    onCredentialsLoaded(credentials),
                            error -> onError(error));
        }
    }

    private void onEmailVerifiedUpdated(Boolean updated) {
        // Showing the prompt needs both a true result from storing the flag and an attached view.
        if(updated && isViewAttached()) {
            ((EmailVerificationView) view).showEmailVerificationPrompt();
        }
    }

    /**
     * Dismisses the progress dialog first, then maps the status. 200 stores the verified flag
     * locally before prompting, 429 reports the account as already verified, 430 means the code
     * was not found, 431 means it expired, and any other code becomes a service error from
     * ApiError.fromCode. A null response only dismisses the dialog.
     */
    private void onVerifyResponse(EmailVerificationResponse response) {
        ((EmailVerificationView) view).hideProgress();
        if(response != null) {
            if(response.getStatus().getCode() == 200) {
                registrationInteractor
                        .setEmailVerified(context, true)
                        .subscribe(verified ->
                                        onEmailVerifiedUpdated(verified),
                                error -> onError(error));
            } else if(response.getStatus().getCode() == 429) {
                if (isViewAttached()) {
                    ((EmailVerificationView) view).showAlreadyVerified();
                }
            } else if(response.getStatus().getCode() == 430) {
                if(isViewAttached()) {
                    ((EmailVerificationView) view).showCodeNotFoundError();
                }
            } else if(response.getStatus().getCode() == 431) {
                if(isViewAttached()) {
                    ((EmailVerificationView) view).showCodeExpiredError();
                }
            }
            else {
                if(isViewAttached()) {
                    ((EmailVerificationView) view).handleServiceError(ApiError.fromCode(response.getStatus().getCode()), null);
                }
            }
        }
    }

    /**
     * Logs at debug level. If a view is attached, it dismisses the view's dialog, then either asks
     * the view to exit for network errors or shows the service error built from code 700.
     */
    private void onError(Throwable throwable) {
        LOG.debug("onError :: ", throwable);
        if(isViewAttached()) {
            ((EmailVerificationView) view).hideProgress();
            if(RelayUtils.isNetworkError(throwable)) {
                ((EmailVerificationView) view).onExitRequested(null);
            } else {
                ((EmailVerificationView) view).handleServiceError(ApiError.fromCode(700), null);
            }
        }
    }

    private void onResendResponse(EmailResendCodeResponse response) {
        ((EmailVerificationView) view).hideProgress();
        if(response != null) {
            if(response.getStatus().getCode() == 200) {
                if(isViewAttached()) {
                    ((EmailVerificationView) view).showResendResult(true);
                }
            } else if(response.getStatus().getCode() == 429) {
                if(isViewAttached()) {
                    ((EmailVerificationView) view).showAlreadyVerified();
                }
            } else {
                if(isViewAttached()) {
                    ((EmailVerificationView) view).showResendResult(false);
                    ((EmailVerificationView) view).handleServiceError(ApiError.fromCode(response.getStatus().getCode()), null);
                }
            }
        }
    }

    void resendCode() {
        // Checks connectivity before calling the service. Without a connection it dismisses the
        // dialog and shows a network error, while the fragment's countdown keeps running.
        if(RelayUtils.isNetworkConnected()) {
            if(isViewAttached()) {
                ((EmailVerificationView) view).showProgress(-1, -1);
            }
            registrationInteractor
                    .resendEmailCode(this.credentials)
                    .subscribe(response ->
                                    onResendResponse(response),
                            error -> {
                                onError(error);
                            });
        } else {
            ((EmailVerificationView) view).hideProgress();
            ((EmailVerificationView) view).showNetworkError();
        }
    }

    void verifyCode(String code) {
        // Only a code of exactly 6 characters is sent. For example, 12345, or 123456 with a
        // trailing space (length 7), is dropped without any feedback.
        if(code.length() == 6) {
            if(RelayUtils.isNetworkConnected()) {
                if(isViewAttached()) {
                    ((EmailVerificationView) view).showProgress(-1, -1);
                }
                registrationInteractor
                        .userEmailVerify(code, this.credentials)
                        .subscribe(response ->
                                        onVerifyResponse(response),
                                error -> onError(error));
            } else {
                ((EmailVerificationView) view).showNetworkError();
            }
        }
    }

    void loadUserAddress() {
        // Does nothing when no view is attached, so it must be called after attachView, as the
        // fragment's initPresenter does.
        if(isViewAttached()) {
            registrationInteractor
                    .getUserAddress(context)
                    .subscribe(addr ->
                                    onUserAddressLoaded(addr),
                            error -> onError(error));
        }
    }

    void onBackClicked() {
        if(isViewAttached()) {
            // The credentials may not have loaded yet, or never load when the address is empty.
            ((EmailVerificationView) view).showLogoutPrompt(this.credentials != null ? this.credentials.getUserName() : "");
        }
    }

    void onContinueClicked() {
        // Reached from the verified screen's next button and from the continue buttons of the
        // verification prompt and the already-verified dialog.
        if(isViewAttached()) {
            ((EmailVerificationView) view).openNextScreen();
        }
    }
}
