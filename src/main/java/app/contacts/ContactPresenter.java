/*
 * Runs the contacts screen: it loads device contacts or a cached search through the interactor,
 * copies each contact and sends the finished list to the attached view, and wraps failures in an
 * ApiError. dialNumber checks the number and network before it picks the emergency, lifeline or
 * ordinary dialer screen. lookupContact looks up a name for the number first and then calls
 * dialNumber on both success and error.
 */
package app.contacts;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.evdaro.trs.R;
import com.evdaro.trs.core.contacts.entities.Contact;
import com.evdaro.trs.core.contacts.interactors.ContactInteractor;

import base.BasePresenter;

import app.incomingcall.AppLogger;
import app.incomingcall.PhoneNumbers;
import app.incomingcall.Permissions;
import app.incomingcall.RelayUtils;
import app.incomingcall.SpecialNumbers;

import java.util.List;


import rx.Observable;

import api.ApiError;

public class ContactPresenter extends BasePresenter<ContactView> {

    private final ContactInteractor contactInteractor;

    private static AppLogger LOG = AppLogger.forClass(ContactPresenter.class);

    public ContactPresenter() {
        this.contactInteractor = new ContactInteractor();
    }

    public void addContact() {
        if (this.isViewAttached()) {
            this.view.openAddContact();
        }
    }

    /**
     * Checks run in this order. The number must be valid or special, and the network must be
     * connected. Then "911" and "8006763777" open the emergency call, "988" opens the lifeline,
     * and any other number opens the dialer.
     */
    public void dialNumber(final String name, final String number) {

        if (!this.isViewAttached()){
            return;
        }

        final Context context = this.view.getContext();

        if (!PhoneNumbers.isValidNumber(number) && !SpecialNumbers.isSpecialNumber(number)) {
            this.view.showMessage(context.getResources().getString(R.string.no_number));
            return;
        }

        if (!RelayUtils.isNetworkConnected()) {
            this.view.showNetworkError(null);
            return;
        }

        if ("911".equals(number) || "8006763777".equals(number)) {
            this.view.openEmergencyCall(name, number);
            return;
        }

        if ("988".equals(number)) {
            this.view.openLifeline(name, number);
            return;
        }

        this.view.openDialer(name, number);
    }

    /**
     * query is the number to dial; fallbackName is used unless a contact with an id is found.
     */
    public void lookupContact(final String fallbackName, final String query) {
        this.addDisposable(this.contactInteractor.getContactByPhoneNumber(query).subscribe(
                contact -> this.onContactResolved(query, fallbackName, contact),
                error -> this.onLookupError(fallbackName, query, error)));
    }

    public void loadContacts() {
        if (Permissions.hasContactsPermission()) {
            if (this.isViewAttached()) {
                this.view.showContactsProgress();
            }

            this.view.setPermissionAlertVisible(false);
            // toList emits one list after every contact is mapped, so the view gets a single
            // update per load; any error in the chain goes to showError.
            this.addSubscription(this.contactInteractor.getContacts().flatMap(ContactPresenter::observeContacts).map(this::toContactItem).toList().subscribe(this::displayContacts, this::showError));
        } else if (this.isViewAttached()) {
            // Without contacts permission, progress is hidden, the alert is shown and
            // READ_CONTACTS is requested with request code 5002.
            this.view.hideContactsProgress();
            this.view.setPermissionAlertVisible(true);
            this.view.requestPermission(Manifest.permission.READ_CONTACTS, 5002);
        }

    }

    /**
     * Same mapping chain as loadContacts, but results go to showSearchResults and progress is not
     * touched.
     */
    public void loadCachedContacts(String query) {
        this.addSubscription(this.contactInteractor.getCachedContact(query).flatMap(ContactPresenter::observeContacts).map(this::toContactItem).toList().subscribe(this::displayCachedContacts, this::showError));
    }

    private static Observable<Contact> observeContacts(List<Contact> t) {
        return Observable.from(t);
    }

    /**
     * A null throwable gets a fixed message, and the error is dropped if the view is detached.
     */
    private void showError(Throwable t) {
        ApiError ve = new ApiError();
        ve.setMessage(t != null ? t.getMessage() : "Error while fetching contacts");
        if (this.view != null) {
            this.view.showError(ve);
        }

    }

    /**
     * Progress is hidden only after the list is shown.
     */
    private void displayContacts(List<Contact> items) {
        if (this.view != null) {
            this.view.showContacts(items);
            this.view.hideContactsProgress();
        }

    }

    private void displayCachedContacts(List<Contact> items) {
        if (this.view != null) {
            this.view.showSearchResults(items);
        }

    }

    /**
     * Builds a new Contact with the same six fields, so the view gets copies rather than the
     * interactor's objects.
     */
    private Contact toContactItem(Contact entity) {
        return new Contact(entity.getId(), entity.getName(), entity.getNumberType(), entity.getNumber(), entity.getPhotoUri(), entity.isFavorite());
    }

    /**
     * TextUtils.isEmpty also treats a null id as empty, so a contact without an id counts as no
     * match and keeps the fallback name.
     */
    private void onContactResolved(String query, String fallbackName, Contact contact) {
        String resolvedName = fallbackName;
        if (!TextUtils.isEmpty(contact.getId())) {
            resolvedName = contact.getName();
        }

        this.dialNumber(resolvedName, query);
    }

    /**
     * The error is ignored, and dialing goes ahead with the fallback name.
     */
    private void onLookupError(String fallbackName, String query, @SuppressWarnings("unused") Throwable throwable) {
        this.dialNumber(fallbackName, query);
    }
}
