/*
 * Drives an address-editing screen through an AddressView. It loads the state list and the
 * signed-in user's address, checks ZIP input, has the server format a changed address, and saves
 * the address locally and then on the server. Loading goes from credentials to a locally stored
 * address, and falls back to the server's user info when that is empty. Submitting either saves
 * directly or first fetches a formatted address; saving stores currentAddress locally and sends it
 * to the server only when the store reports true. Results come back through subscribe callbacks,
 * which share credentials, currentAddress and zipValid.
 */
package app.address;

import android.content.Context;
import android.text.TextUtils;

import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.userinfodata.entities.UserInfoResponse;
import com.evdaro.trs.core.userinfodata.interactor.UserInfoInteractor;
import com.evdaro.trs.core.userregistration.entities.FormattedAddressResponse;
import com.evdaro.trs.core.userregistration.entities.StateListResponse;
import com.evdaro.trs.core.userregistration.entities.UpdateAddressRequest;
import com.evdaro.trs.core.userregistration.entities.UpdateAddressResponse;
import com.evdaro.trs.core.userregistration.interactor.UserRegistrationInteractor;

import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;

import base.BasePresenter;

import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;

import dialog.MessageDialog;

import api.ApiError;

import app.address2.AddressForm;

public class AddressUpdatePresenter extends BasePresenter<AddressView> {

    private static AppLogger logger = AppLogger.forClass(AddressUpdatePresenter.class);

    private UserRegistrationInteractor addressInteractor = new UserRegistrationInteractor();
    private UserInfoInteractor userInfoInteractor = new UserInfoInteractor();

    /**
     * Set only by fetchUserAddress once stored credentials arrive. showUserName and the server
     * update read it without a null check, so loading must have got that far before they run.
     */
    private LoginCredentials credentials;
    /**
     * Empty until an address loads, so a submit before that (or after the user info fetch failed)
     * is formatted and saved as a new address.
     */
    private AddressForm currentAddress = new AddressForm();
    private Context appContext = SprintIPRelayApplication.getAppContext();

    /**
     * Result of the latest isValidZip call, kept as a side effect and read again by
     * updateSubmitEnabled.
     */
    private boolean zipValid;

    AddressUpdatePresenter() {}

    /**
     * A non-empty stored address is used as is. Otherwise the user info is requested from the
     * server with the credentials, and onUserInfoReceived builds and stores the address from it;
     * offline, only a network error is shown.
     */
    private void resolveAddress(LoginCredentials credentials, AddressForm addressForm) {
        if (addressForm != null && !addressForm.isEmpty()) {
            currentAddress = addressForm;
            if (isViewAttached()) {
                view.fillAddress(addressForm);
            }
        } else {
            if (isViewAttached()) {
                view.showLoading();
            }
            if (RelayUtils.isNetworkConnected()) {
                userInfoInteractor.getUserInfo(credentials.getUserName(), credentials.getPassword()).subscribe(this::onUserInfoReceived, this::onError);
            } else if(isViewAttached()){
                view.showNetworkError(null);
            }
        }
    }

    /**
     * Keeps the credentials for later calls before reading the stored address. Null credentials
     * skip the read and show the 700 fallback error.
     */
    private void fetchUserAddress(LoginCredentials credentials) {
        if (credentials != null) {
            this.credentials = credentials;
            addressInteractor.getUserAddress(appContext)
                    .subscribe(address -> resolveAddress(credentials, address), this::onError);
        } else {
            view.showServerError(ApiError.fromCode(700), null);
        }
    }

    /**
     * Receives the boolean from storing the address locally. Only true with an attached view leads
     * to a server update, so false or a detached view ends the save after the local store.
     */
    private void updateIfChanged(Boolean hasChanged) {
        if (hasChanged && isViewAttached()) {
            logger.debug("checkAddressChanged() : address is changed - updateAddress");
            if (RelayUtils.isNetworkConnected()) {
                updateUserAddress(currentAddress, credentials.getUserName(), credentials.getPassword());
            } else if(isViewAttached()){
                view.showNetworkError(null);
            }
        }
    }

    private void onFormattedAddressReceived(AddressForm requested, FormattedAddressResponse response) {
        handleFormattedAddress(requested, response);
    }

    /**
     * Fills the view only when the local store reports true; currentAddress was already replaced
     * either way.
     */
    private void onAddressStored(AddressForm addressForm, Boolean isStored) {
        if (isStored && isViewAttached()) {
            view.fillAddress(addressForm);
        }
    }

    /**
     * Closes the progress opened by saveAddress before branching on the status code.
     */
    private void onAddressUpdated(UpdateAddressResponse response) {
        if (isViewAttached()) {
            view.dismissProgress();
        }

        // For example, a 500 status is neither 200 nor 204, so it reaches ApiError.fromCode(500).
        int statusCode = response.getStatus().getCode();

        logger.debug("onFormattedAddressConfirmed: " + statusCode);

        // 200 means updated and 204 means the server saw nothing to change. Any other code is
        // mapped through ApiError.fromCode.
        if (200 == statusCode) {
            view.onAddressUpdateSuccess();
        } else if (204 == statusCode) {
            view.showNoChanges();
        } else {
            if (isViewAttached()) {
                view.showServerError(ApiError.fromCode(statusCode), null);
            }
        }
    }

    /**
     * Any thrown failure of the update call is reported with the 700 fallback, without the
     * network/server split that onError makes.
     */
    private void onAddressUpdateError(Throwable error) {
        logger.error("onFormattedAddressConfirmed: ", error);
        if (isViewAttached()) {
            view.dismissProgress();
            view.showServerError(ApiError.fromCode(700), null);
        }
    }

    /**
     * Shared failure handler for the loading, storing and formatting calls. It closes both
     * progress indicators because it cannot tell which request was running.
     */
    private void onError(Throwable throwable) {
        logger.warn("Exception : ", throwable);
        if (isViewAttached()) {
            view.hideStateProgress();
            view.dismissProgress();
            if (RelayUtils.isNetworkError(throwable)) {
                view.showNetworkError(null);
            } else {
                view.showServerError(ApiError.fromCode(700), null);
            }
        }
    }

    /**
     * Acts only on a non-null response with the view attached. The progress from
     * fetchFormattedAddress is dismissed before either branch.
     */
    private void handleFormattedAddress(AddressForm requested, FormattedAddressResponse response) {
        if (response != null) {
            response.logResponse();

            if (isViewAttached()) {
                view.dismissProgress();
                int responseCode = response.getStatus().getCode();
                if (200 == responseCode) {
                    // The proposed form is changed in place, so the object the user proposed is
                    // the one shown for verification.
                    requested.populateFrom(response);
                    view.showVerifiedAddress(requested);
                } else {
                    view.showServerError(ApiError.fromCode(response.getStatus().getCode()), new MessageDialog.AlertListener());
                }
            }
        }
    }

    /**
     * Status 200 hands the list to the view, 402 shows the server's own description text, and any
     * other code shows a mapped server error.
     */
    private void onStateListReceived(StateListResponse stateListResponse) {
        if (stateListResponse != null) {
            stateListResponse.logResponse();
            if (isViewAttached()) {
                view.hideStateProgress();
                int responseCode = stateListResponse.getStatus().getCode();
                if (200 == responseCode) {
                    view.onStatesLoaded(stateListResponse.getResponse().getStateList());
                } else if (402 == responseCode) {
                    view.showMessage(stateListResponse.getStatus().getDescription());
                } else {
                    view.showServerError(ApiError.fromCode(responseCode), new MessageDialog.AlertListener());
                }
            }
        }
    }

    /**
     * Builds a fresh AddressForm from the server's user fields. Date of birth is not among them,
     * so it stays as a new form holds it.
     */
    private void onUserInfoReceived(UserInfoResponse userInfoResponse) {
        if (userInfoResponse != null) {
            userInfoResponse.logResponse();
            if (isViewAttached()) {
                view.dismissProgress();
            }

            if (200 == userInfoResponse.getStatus().getCode()) {
                UserInfoResponse.Response userResponse = userInfoResponse.getResponse();

                AddressForm addressForm = new AddressForm();
                addressForm.setFirstName(userResponse.getFirstName());
                addressForm.setLastName(userResponse.getLastName());
                addressForm.setAddressStreet(userResponse.getAddressLine1());
                addressForm.setAddressApartment(userResponse.getAddressLine2());
                addressForm.setStateAbbrev(userResponse.getStateAbbrev());
                addressForm.setZip(userResponse.getZip());
                addressForm.setZip4(userResponse.getZip4());
                addressForm.setCity(userResponse.getCity());
                addressForm.setEmail(userResponse.getEmail());

                // Replaced only on status 200; other codes leave currentAddress untouched.
                currentAddress = addressForm;

                // The form is stored locally before the view sees it, and onAddressStored fills
                // the view only after that store reports true.
                addressInteractor.storeFormattedAddress(appContext, addressForm)
                        .subscribe(isStored -> onAddressStored(addressForm, isStored), this::onError);
            } else if (isViewAttached()) {
                view.showServerError(ApiError.fromCode(userInfoResponse.getStatus().getCode()), null);
            }
        }
    }

    /**
     * Builds the request from the form plus the stored user name and password. Results go to
     * onAddressUpdated and failures to onAddressUpdateError.
     */
    private void updateUserAddress(AddressForm addressForm, String userName, String password) {
        UpdateAddressRequest request = addressForm.toUpdateRequest(userName, password);
        addressInteractor.updateUserAddress(request)
                .subscribe(this::onAddressUpdated, this::onAddressUpdateError);
    }

    /**
     * First step of loading the address; its result goes on to fetchUserAddress.
     */
    private void loadUserCredentials() {
        addressInteractor.getUserCredentials(appContext)
                .subscribe(this::fetchUserAddress, this::onError);
    }

    /**
     * Compares street, apartment, city, state and 5-digit ZIP only. Differences in ZIP+4 or date of
     * birth alone count as the same address.
     */
    private boolean isSameAddress(AddressForm addressForm) {
        // The empty check comes first, so a form that never loaded always counts as different and
        // the submit goes through formatting.
        return currentAddress != null
                && !currentAddress.isEmpty()
                && currentAddress.getAddressStreet().equals(addressForm.getAddressStreet())
                && currentAddress.getAddressApartment().equals(addressForm.getAddressApartment())
                && currentAddress.getCity().equals(addressForm.getCity())
                && currentAddress.getStateAbbrev().equals(addressForm.getStateAbbrev())
                && currentAddress.getZip().equals(addressForm.getZip());
    }

    /**
     * Hides the state spinner, then falls through to the shared onError handling.
     */
    private void onStateListError(Throwable throwable) {
        if (isViewAttached()) {
            view.hideStateProgress();
        }
        onError(throwable);
    }

    /**
     * Sends the user's proposed form for formatting. The same object is passed on to the result
     * handler so it can be filled with the formatted values.
     */
    void fetchFormattedAddress(AddressForm proposed) {
        if (RelayUtils.isNetworkConnected()) {
            if (isViewAttached()) {
                view.showProgress(-1, -1);
            }
            addressInteractor.getFormattedAddress(proposed.toFormattedRequest())
                    .subscribe(address -> onFormattedAddressReceived(proposed, address), this::onError);
        } else if(isViewAttached()){
            view.showNetworkError(null);
        }
    }

    /**
     * Reads credentials directly, so it needs loadUserCredentials to have finished first.
     */
    public void showUserName() {
        if (isViewAttached()) {
            view.setUserName(credentials.getUserName());
        }
    }

    /**
     * Closes the progress of any earlier step before the update progress opens.
     */
    void saveAddress(AddressForm address) {
        view.dismissProgress();
        if (isViewAttached()) {
            view.showProgress(R.string.update_address, R.string.updating_address_wait);
        }
        // currentAddress (the loaded one, else an empty form) is updated in place, and the store
        // result then decides whether the server is updated.
        currentAddress.copyFrom(address);
        // The local store result decides the rest: true continues in updateIfChanged, and an error
        // ends in onError.
        addressInteractor.storeFormattedAddress(appContext, currentAddress)
                .subscribe(this::updateIfChanged, this::onError);
    }

    /**
     * For example, changing only the city makes isSameAddress false, so the new form is sent for
     * formatting before any save.
     */
    void submitAddress(AddressForm address) {
        // The date of birth is copied before the comparison, so a change of it alone skips
        // formatting and goes straight to saveAddress with the stored form, which keeps its ZIP+4.
        currentAddress.setDateOfBirth(address.getDateOfBirth());
        if (isSameAddress(address)) {
            saveAddress(currentAddress);
        } else {
            fetchFormattedAddress(address);
        }
    }

    /**
     * isValidZip also updates zipValid, so on an invalid ZIP zipValid is already false and the
     * next button is disabled. A valid ZIP only hides the error and leaves the button to
     * updateSubmitEnabled.
     */
    void onZipEntered(String zip) {
        if (!isValidZip(zip)) {
            if (isViewAttached()) {
                view.showZipError();
                view.setNextEnabled(zipValid);
            }
        } else {
            if (isViewAttached()) {
                view.hideZipError();
            }
        }
    }

    void updateSubmitEnabled(AddressForm address) {
        if (isViewAttached()) {
            // zipValid here still holds the previous isValidZip result, and the final isValidZip
            // call refreshes it for this ZIP. Example: street, city and state filled with ZIP
            // "1234" gives false at the length check.
            boolean enabled = !TextUtils.isEmpty(address.getAddressStreet())
                    && !TextUtils.isEmpty(address.getCity())
                    && !TextUtils.isEmpty(address.getZip())
                    && !TextUtils.isEmpty(address.getStateAbbrev())
                    && zipValid
                    && isValidZip(address.getZip());

            view.setNextEnabled(enabled);
        }
    }

    /**
     * Offline, the network error is shown and the state spinner hidden. Online, the spinner stays
     * until onStateListReceived or onStateListError runs.
     */
    void loadStates() {
        if (RelayUtils.isNetworkConnected()) {
            if (isViewAttached()) {
                view.showStateProgress();
            }
            addressInteractor.getStateList().subscribe(this::onStateListReceived, this::onStateListError);
        } else if(isViewAttached()){
            view.showNetworkError(null);
            view.hideStateProgress();
        }
    }

    /**
     * Starts both loads. The address side runs credentials, stored address and possibly user info
     * in turn, and does not depend on the state list.
     */
    void loadInitialData() {
        loadStates();
        loadUserCredentials();
    }

    // A ZIP code is valid with 5 digits or ZIP+4 without separator (9 digits).
    boolean isValidZip(String zip) {
        // Only emptiness and length are checked: "12345" and "123456789" pass, while "1234" and
        // "123456" fail. Null counts as empty through TextUtils.isEmpty.
        zipValid = !TextUtils.isEmpty(zip) && (zip.length() == 5 || zip.length() == 9);
        return zipValid;
    }
}
