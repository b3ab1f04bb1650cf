/*
 * Callbacks that DialpadPresenter uses to show search results, errors and the add-contact screen.
 */
package app.contacts;

import base.BaseView;

import java.util.List;

import api.ApiError;

/**
 * Interface for the dial pad view.
 */
public interface DialpadView extends BaseView, ContactActions {
    void clearContacts();

    void showContactList(List contacts);

    void showError(ApiError error);

    void openAddContact();
}
