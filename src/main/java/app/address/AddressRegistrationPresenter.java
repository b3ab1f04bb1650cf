/*
 * Presenter behind registration step one: the view calls it from field events and button clicks,
 * and each request reports back through a callback that first checks the view is still attached.
 * Next is enabled only when every field check passes and the current e-mail equals availableEmail,
 * which the saved address or a successful server check sets. Confirming sends the form to be
 * formatted and shows the result; saving stores the address and opens the security step. Network
 * failures show the network error, and all other failures show the generic 700 error.
 */
package app.address;

import android.content.Context;
import android.text.TextUtils;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userregistration.entities.EmailAvailableResponse;
import com.evdaro.trs.core.userregistration.entities.FormattedAddressResponse;
import com.evdaro.trs.core.userregistration.entities.StateListResponse;
import com.evdaro.trs.core.userregistration.interactor.UserRegistrationInteractor;

import app.address2.AddressForm;
import base.BasePresenter;
import api.ApiError;
import app.incomingcall.AppLogger;
import app.incomingcall.PhoneNumbers;
import app.incomingcall.RelayUtils;

/**
 * Registration step one: states, the saved address, field checks, e-mail availability, the
 * server-formatted address, and saving the address before the security step.
 */
public class AddressRegistrationPresenter extends BasePresenter<AddressView> {

    private static AppLogger LOG = AppLogger.forClass(AddressRegistrationPresenter.class);

    private UserRegistrationInteractor interactor = new UserRegistrationInteractor();
    private Context context = SprintIPRelayApplication.getAppContext();

    /**
     * The last e-mail the server reported available (or the one of the saved address). Next stays
     * disabled while the form holds another one.
     */
    private String availableEmail;

    AddressRegistrationPresenter() {
    }

    void loadStateList() {
        if (isViewAttached()) {
            view.showStateProgress();
        }
        // showStateProgress before the call and hideStateProgress in both callbacks mean the
        // progress indicator never stays visible after either outcome.
        interactor.getStateList().subscribe(this::onStatesReceived, this::onStatesError);
    }

    private void onStatesReceived(StateListResponse response) {
        if (isViewAttached()) {
            view.hideStateProgress();
            if (response.getStatus().getCode() == 200) {
                view.onStatesLoaded(response.getResponse().getStateList());
            } else {
                // A non-200 answer uses the server's status description as the error text.
                view.showStateError(response.getStatus().getDescription());
            }
        }
    }

    private void onStatesError(Throwable throwable) {
        LOG.debug("loadStateList", throwable);
        if (isViewAttached()) {
            view.hideStateProgress();
            // Failures here show the throwable's own message, unlike the generic 700 error the
            // other calls use.
            view.showStateError(throwable.getMessage());
        }
    }

    void loadSavedAddress() {
        interactor.getUserAddress(context).subscribe(this::onSavedAddress, this::onError);
    }

    private void onSavedAddress(AddressForm address) {
        // An empty saved address fills nothing and leaves availableEmail null, so the e-mail must
        // be checked with the server before Next can be enabled.
        if (address != null && !address.isEmpty() && isViewAttached()) {
            // Accepting the saved e-mail means checkEmail sends no availability request for it.
            availableEmail = address.getEmail();
            view.fillAddress(address);
        }
    }

    /**
     * Checks the phone number field.
     */
    void validatePhoneNumber(String phone) {
        // Only shows errors; nothing here clears an earlier one.
        if (isViewAttached()) {
            if (TextUtils.isEmpty(phone)) {
                view.showPhoneRequired();
            } else if (!PhoneNumbers.isValidNumber(phone)) {
                view.showPhoneInvalid();
            }
        }
    }

    void validateZip(String zip) {
        if (!isValidZip(zip) && isViewAttached()) {
            view.showZipError();
        }
    }

    /**
     * Five digits, optionally followed by the four of ZIP+4 (with or without a hyphen).
     */
    boolean isValidZip(String zip) {
        // The value is trimmed before matching, e.g. "12345", "12345-6789" and "123456789" pass,
        // while "1234" and "12345-67" fail; null fails.
        return zip != null && zip.trim().matches("\\d{5}(-?\\d{4})?");
    }

    /**
     * Gaining focus clears the availability mark; losing it checks the address and then asks the
     * server whether it is still free.
     */
    void checkEmail(String email, boolean hasFocus) {
        if (!isViewAttached()) {
            return;
        }
        if (hasFocus) {
            view.clearEmailDrawable();
        } else if (TextUtils.isEmpty(email)) {
            view.showEmailRequired();
        } else if (!RelayUtils.isValidEmail(email)) {
            view.showEmailError("");
        } else if (!email.equals(availableEmail)) {
            view.showEmailProgress();
            interactor.isEmailAvailable(email)
                    .subscribe(response -> onEmailAvailability(email, response), this::onEmailError);
        }
    }

    private void onEmailAvailability(String email, EmailAvailableResponse response) {
        if (isViewAttached()) {
            view.hideEmailProgress();
            int code = response.getStatus().getCode();
            // availableEmail changes only on a 200 that reports the address free; the in-use and
            // 402 answers leave it as it was.
            if (code == 200 && response.getResponse().isEmailAvailable()) {
                availableEmail = email;
                view.onEmailValid();
            } else if (code == 200) {
                view.showEmailInUse();
            } else if (code == 402) {
                view.showEmailError(response.getStatus().getDescription());
            } else {
                view.showServerError(ApiError.fromCode(code), null);
            }
        }
    }

    private void onEmailError(Throwable throwable) {
        if (isViewAttached()) {
            view.hideEmailProgress();
        }
        // Hides the e-mail spinner first, then falls through to the shared handling, which also
        // dismisses the main progress dialog.
        onError(throwable);
    }

    void updateNextButton(AddressForm address) {
        if (isViewAttached()) {
            // Every check must pass, and the e-mail must equal availableEmail exactly
            // (case-sensitive String.equals), so editing it after a successful check disables Next
            // until it is checked again; AddressForm's isValid and isVerified must also hold.
            view.setNextEnabled(!TextUtils.isEmpty(address.getFirstName())
                    && !TextUtils.isEmpty(address.getLastName())
                    && !TextUtils.isEmpty(address.getAddressStreet())
                    && !TextUtils.isEmpty(address.getCity())
                    && !TextUtils.isEmpty(address.getStateAbbrev())
                    && isValidZip(address.getZip())
                    && PhoneNumbers.isValidNumber(address.getPhoneNumber())
                    && address.getEmail() != null && address.getEmail().equals(availableEmail)
                    && address.isValid() && address.isVerified());
        }
    }

    /**
     * Back on step one leaves registration and forgets what was saved of it.
     */
    void resetFields() {
        // navigateBack follows straight away in the same call, with no callback in between.
        interactor.resetRegistration(context);
        if (isViewAttached()) {
            view.navigateBack();
        }
    }

    void confirmAddress(AddressForm address) {
        if (isViewAttached()) {
            view.showProgress(-1, -1);
        }
        // The form is captured so the formatted answer is written into the same object the view
        // passed in.
        interactor.getFormattedAddress(address.toFormattedRequest())
                .subscribe(response -> onFormattedAddress(address, response), this::onError);
    }

    private void onFormattedAddress(AddressForm address, FormattedAddressResponse response) {
        if (isViewAttached()) {
            view.dismissProgress();
            int code = response.getStatus().getCode();
            if (code == 200) {
                // The same form object given to confirmAddress is updated from the response and
                // then shown for confirmation.
                address.populateFrom(response);
                view.showVerifiedAddress(address);
            } else {
                view.showServerError(ApiError.fromCode(code), null);
            }
        }
    }

    void saveRegistrationProgress(AddressForm address) {
        interactor.storeFormattedAddress(context, address).subscribe(saved -> {
            // A false result leaves the user on step one with no message.
            if (saved && isViewAttached()) {
                view.showSecurityStep();
            }
        }, this::onError);
    }

    void showTermsDialog() {
        if (isViewAttached()) {
            view.showTermsDialog();
        }
    }

    void showDatePicker() {
        if (isViewAttached()) {
            view.showDatePicker();
        }
    }

    private void onError(Throwable throwable) {
        LOG.debug("onError", throwable);
        if (isViewAttached()) {
            view.dismissProgress();
            // Non-network failures get fromCode(700), so their dialog offers contact support.
            if (RelayUtils.isNetworkError(throwable)) {
                view.showNetworkError(null);
            } else {
                view.showServerError(ApiError.fromCode(700), null);
            }
        }
    }
}
