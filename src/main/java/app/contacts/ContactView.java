/*
 * Contract for the contacts screen: list and search display, progress, permission alert, errors
 * and add-contact, plus the ContactActions dial routes.
 */
package app.contacts;

import base.BaseView;

import java.util.List;

import api.ApiError;

public interface ContactView extends BaseView, ContactActions {

    void showSearchResults(List contactList);

    void hideContactsProgress();

    void showError(ApiError error);

    void setPermissionAlertVisible(boolean visible);

    void openAddContact();

    void showContactsProgress();

    void showContacts(List contactList);
}
