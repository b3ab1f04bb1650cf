/*
 * Handles the forgot-user-id screen. validateEmail checks the typed address and, if it passes,
 * lets the view submit it. recoverUsername then sends the request through
 * CredentialRecoveryInteractor. The result comes back to onRecovered or onError, which hide the
 * progress and pick a success or error display. Every view call is guarded by isViewAttached, so a
 * result arriving after the screen detaches is dropped quietly.
 */
package forgotusername;

import android.text.TextUtils;

import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryRequest;
import com.evdaro.trs.core.authentication.credentialrecovery.entities.CredentialRecoveryResponse;
import com.evdaro.trs.core.authentication.credentialrecovery.interactors.CredentialRecoveryInteractor;

import api.ApiError;
import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;
import base.BasePresenter;

/**
 * Checks the e-mail typed on the forgot-user-id screen and asks the server to send the user id to
 * it.
 */
public class ForgotUsernamePresenter extends BasePresenter {
    private static final AppLogger logger = AppLogger.forClass(ForgotUsernamePresenter.class);

    /**
     * Each presenter builds its own interactor; none is shared or injected.
     */
    private final CredentialRecoveryInteractor interactor = new CredentialRecoveryInteractor();

    /**
     * An empty field is reported before a malformed address; a valid one is submitted by the view.
     */
    public void validateEmail(String email) {
        // Nothing is checked while no view is attached, since every outcome is a view call.
        if (!isViewAttached()) {
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ((ForgotUsernameView) view).showEmptyFieldError();
        } else if (!RelayUtils.isValidEmail(email)) {
            ((ForgotUsernameView) view).showInvalidEmail();
        } else {
            ((ForgotUsernameView) view).onSubmit();
        }
    }

    public void recoverUsername(CredentialRecoveryRequest request) {
        // With no connection no request is made; the view gets showError with no detail, the same
        // display onError uses for network failures.
        if (!RelayUtils.isNetworkConnected()) {
            if (isViewAttached()) {
                ((ForgotUsernameView) view).showError(null);
            }
            return;
        }
        // Progress is shown before the request starts; both result paths hide it again.
        if (isViewAttached()) {
            ((ForgotUsernameView) view).showProgress(-1, -1);
        }
        // The lambda captures request so the success dialog can name the address it was sent to.
        addSubscription(interactor.recoverUserName(request)
                .subscribe(response -> onRecovered(request, response), this::onError));
    }

    /**
     * The success dialog names the address the user id was sent to.
     */
    private void onRecovered(CredentialRecoveryRequest request, CredentialRecoveryResponse response) {
        if (!isViewAttached()) {
            return;
        }
        ((ForgotUsernameView) view).hideProgress();
        // A response that arrives is not yet success: only status code 200 shows the success
        // dialog. Any other code becomes an ApiError built from that code and its description.
        int code = response.getStatus().getCode();
        if (code == 200) {
            ((ForgotUsernameView) view).showSuccess(request.getEmailId());
        } else {
            ((ForgotUsernameView) view).showErrorDialog(new ApiError(code, response.getStatus().getDescription(), true), null);
        }
    }

    private void onError(Throwable error) {
        logger.error("recoverUsername()", error);
        if (isViewAttached()) {
            ((ForgotUsernameView) view).hideProgress();
            // A network failure gets the same plain error as the offline check; any other failure
            // gets the dialog for ApiError.fromCode(700).
            if (RelayUtils.isNetworkError(error)) {
                ((ForgotUsernameView) view).showError(null);
            } else {
                ((ForgotUsernameView) view).showErrorDialog(ApiError.fromCode(700), null);
            }
        }
    }
}
