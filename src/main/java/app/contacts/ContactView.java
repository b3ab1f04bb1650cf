package app.contacts;

import base.BaseView;

import java.util.List;

import api.ApiError;

/**
 * Pairs search display with the calling actions from ContactActions.
 */
public interface ContactView extends BaseView, ContactActions {

    void showContacts(List contactList);

    void showEmptyState();

    void showError(ApiError error);

    void setLoading(boolean loading);

    void openAddContact();

    void clearSearch();

    void showSearchResults(List contactList);
}
