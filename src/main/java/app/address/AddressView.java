/*
 * A view contract shared by both address screens. The abstract members are the ones both fragments
 * implement. The empty defaults let each fragment override only the callbacks its own presenter
 * sends, so a callback meant for the other screen does nothing. onStatesLoaded takes a raw List,
 * which EditAddressFragment adds straight into its List of States.
 */
package app.address;

import java.util.List;

import app.address2.AddressForm;
import base.BaseView;

/**
 * The address screens: registration step one (RegistrationAddressFragment with
 * AddressRegistrationPresenter) and the address update (EditAddressFragment with
 * AddressUpdatePresenter). Members only one of the two screens has are empty by default.
 */
public interface AddressView extends BaseView {
    void fillAddress(AddressForm address);

    void onStatesLoaded(List states);

    void showStateProgress();

    void hideStateProgress();

    void showVerifiedAddress(AddressForm address);

    void setNextEnabled(boolean enabled);

    void showZipError();

    default void showStateError(String error) {
    }

    default void showEmailProgress() {
    }

    default void hideEmailProgress() {
    }

    default void clearEmailDrawable() {
    }

    default void onEmailValid() {
    }

    default void showEmailRequired() {
    }

    default void showEmailError(String error) {
    }

    default void showEmailInUse() {
    }

    default void showPhoneRequired() {
    }

    default void showPhoneInvalid() {
    }

    default void showDatePicker() {
    }

    default void showTermsDialog() {
    }

    default void showSecurityStep() {
    }

    default void navigateBack() {
    }

    default void refreshAddress() {
    }

    default void refreshAddressAgain() {
    }

    default void showLoading() {
    }

    default void hideZipError() {
    }

    default void setUserName(String userName) {
    }

    default void onAddressUpdateSuccess() {
    }

    default void showNoChanges() {
    }
}
