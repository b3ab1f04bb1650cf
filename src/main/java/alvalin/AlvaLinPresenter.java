/*
 * Drives the identity step as a chain of asynchronous calls: stored credentials, then the stored
 * address, then the fraud-score check, then the number reservation, each started from the previous
 * call's success callback. The presenter extends the raw BasePresenter, so each view call casts
 * view to AlvaLinView. Every failure goes to onError, which hides progress and then either
 * requests exit on a network error or shows the generic 700 error. Each callback checks that the
 * view is still attached before touching it, because answers can arrive after the screen is gone.
 */
package alvalin;

import android.content.Context;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userregistration.entities.GetPhoneNumberResponse;
import com.evdaro.trs.core.userregistration.entities.VerifyUserFraudScoreResponse;
import com.evdaro.trs.core.userregistration.interactor.UserRegistrationInteractor;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;
import api.ApiError;
import app.address2.AddressForm;
import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;
import base.BasePresenter;

/**
 * Identity step: the fraud-score check of the registered user and the phone number given on step
 * one, then a relay number reserved in that phone's area code. A number that cannot be reserved
 * there leads to the area-code step.
 */
class AlvaLinPresenter extends BasePresenter {
    private static AppLogger LOG = AppLogger.forClass(AlvaLinPresenter.class);

    private UserRegistrationInteractor interactor = new UserRegistrationInteractor();
    private Context context = SprintIPRelayApplication.getAppContext();
    /**
     * Set in onCredentialsLoaded; both server calls and the views shown in onNumberReserved and
     * onAddressAlertConfirmed read it, so they depend on the credentials having loaded first.
     */
    private LoginCredentials credentials;

    AlvaLinPresenter() {
    }

    /**
     * The view calls this to begin the chain; nothing else in the presenter starts it.
     */
    void start() {
        interactor.getUserCredentials(context).subscribe(this::onCredentialsLoaded, this::onError);
    }

    private void onCredentialsLoaded(LoginCredentials credentials) {
        // A missing stored login goes to onError with a null throwable instead of continuing with
        // no user name.
        if (credentials == null) {
            onError(null);
            return;
        }
        this.credentials = credentials;
        interactor.getUserAddress(context).subscribe(this::verifyIdentity, this::onError);
    }

    private void verifyIdentity(AddressForm address) {
        // Checked before any request is made: when offline, the view is asked to exit instead of
        // being shown an error.
        if (!RelayUtils.isNetworkConnected()) {
            if (isViewAttached()) {
                ((AlvaLinView) view).onExitRequested(null);
            }
            return;
        }
        if (isViewAttached()) {
            ((AlvaLinView) view).showProgress(-1, -1);
        }
        // A missing address sends a null phone to the fraud check; reserveNumber later turns that
        // into an empty area code.
        String phone = address != null ? address.getPhoneNumber() : null;
        // The phone is captured in the lambda so that the same value reaches reserveNumber after
        // the verified flag is stored.
        interactor.verifyUserFraudScore(credentials.getUserName(), credentials.getPassword(), phone)
                .subscribe(response -> onFraudScore(phone, response), this::onError);
    }

    /**
     * 200 with the address verified goes on to the number; 200 without it offers the address
     * update; 419 and 203 go through the service-error routing; any other code offers a retry.
     */
    private void onFraudScore(String phone, VerifyUserFraudScoreResponse response) {
        if (!isViewAttached()) {
            return;
        }
        ((AlvaLinView) view).hideProgress();
        response.logResponse();
        int code = response.getStatus().getCode();
        // Boolean.TRUE.equals treats a null verified flag as false, which leads to the
        // address-update branch instead of a NullPointerException.
        if (code == 200 && Boolean.TRUE.equals(response.getResponse().isUserAddressVerified())) {
            // The number is reserved only from this save's success callback, so the verified flag
            // is always stored first.
            interactor.setIsUserVerified(context, true).subscribe(saved -> reserveNumber(phone), this::onError);
        } else if (code == 200) {
            ((AlvaLinView) view).showAddressError();
        } else if (code == 203 || code == 419) {
            ((AlvaLinView) view).handleServiceError(ApiError.fromCode(code), null);
        } else {
            ((AlvaLinView) view).showValidationError(ApiError.fromCode(code));
        }
    }

    private void reserveNumber(String phone) {
        if (isViewAttached()) {
            ((AlvaLinView) view).showProgress(-1, -1);
        }
        // The first three characters are the area code, e.g. "2025550123" gives "202"; a null
        // phone or one shorter than three characters sends an empty string.
        String areaCode = phone != null && phone.length() >= 3 ? phone.substring(0, 3) : "";
        interactor.getPhoneNumber(credentials.getUserName(), credentials.getPassword(), areaCode)
                .subscribe(this::onNumberReserved, this::onError);
    }

    /**
     * 200 stores the number and shows the next steps; 203 stores it and shows the "register
     * address" alert first; 425 (none in that area code) leads to the area-code step.
     */
    private void onNumberReserved(GetPhoneNumberResponse response) {
        if (!isViewAttached()) {
            return;
        }
        ((AlvaLinView) view).hideProgress();
        response.logResponse();
        int code = response.getStatus().getCode();
        // Both codes store the number first; inside the save callback, the captured code then
        // chooses between the next steps (200) and the 203 alert routed through
        // handleServiceError.
        if (code == 200 || code == 203) {
            String number = response.getResponse().getPhoneNumber();
            interactor.setUserNPANumber(context, number).subscribe(saved -> {
                // Attachment is checked again because the save finishes after the outer check has
                // already run.
                if (isViewAttached() && code == 200) {
                    ((AlvaLinView) view).showNextSteps(credentials.getUserName(), number);
                } else if (isViewAttached()) {
                    ((AlvaLinView) view).handleServiceError(ApiError.fromCode(code), null);
                }
            }, this::onError);
        } else if (code == 425) {
            ((AlvaLinView) view).showAreaCodeStep();
        } else {
            ((AlvaLinView) view).showServerError(ApiError.fromCode(code));
        }
    }

    /**
     * After the "register address" alert: continues with the number stored before it.
     */
    void onAddressAlertConfirmed() {
        // Reads back the number stored in onNumberReserved's 203 branch instead of keeping it in a
        // field.
        interactor.getUserNPANumber(context).subscribe(number -> {
            if (isViewAttached()) {
                ((AlvaLinView) view).showNextSteps(credentials.getUserName(), number);
            }
        }, this::onError);
    }

    private void onError(Throwable throwable) {
        LOG.debug("onError", throwable);
        if (isViewAttached()) {
            ((AlvaLinView) view).hideProgress();
            // Network failures request exit, as the offline check in verifyIdentity does; anything
            // else becomes 700 through fromCode, so the dialog offers contact support.
            if (RelayUtils.isNetworkError(throwable)) {
                ((AlvaLinView) view).onExitRequested(null);
            } else {
                ((AlvaLinView) view).handleServiceError(ApiError.fromCode(700), null);
            }
        }
    }
}
