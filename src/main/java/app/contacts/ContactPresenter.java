package app.contacts;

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

public class ContactPresenter extends BasePresenter {

    private final ContactInteractor contactInteractor;

    private static AppLogger LOG = AppLogger.forClass(ContactPresenter.class);

    public ContactPresenter() {
        this.contactInteractor = new ContactInteractor();
    }

    public void reset() {
        if (this.isViewAttached()) {
            ((DialpadView) this.view).openAddContact();
        }
    }

    /**
     * Checks run in order: attached view, number validity, connectivity, then routing; each
     * failure shows its message and stops.
     */
    public void dialNumber(final String name, final String number) {

        if (!this.isViewAttached()){
            return;
        }

        final Context context = ((DialpadView) this.view).getContext();

        if (!PhoneNumbers.isValidNumber(number) && !SpecialNumbers.isSpecialNumber(number)) {
            ((DialpadView) this.view).showMessage(context.getResources().getString(R.string.no_number));
            return;
        }

        if (!RelayUtils.isNetworkConnected()) {
            ((DialpadView) this.view).showNetworkError(null);
            return;
        }

        // Compared as exact strings, so a number formatted with spaces or dashes falls through to
        // the generic dialer.
        if ("911".equals(number) || "8006763777".equals(number)) {
            ((DialpadView) this.view).openEmergencyCall(name, number);
            return;
        }

        if ("988".equals(number)) {
            ((DialpadView) this.view).openLifeline(name, number);
            return;
        }

        ((DialpadView) this.view).openDialer(name, number);
    }

    /**
     * Lookup never blocks the call: success and failure both end in dialNumber, keeping
     * fallbackName unless a contact is found.
     */
    public void lookupContact(final String fallbackName, final String query) {
        this.addDisposable(this.contactInteractor.getContactByPhoneNumber(query).subscribe((value) -> {
            Contact contact = (Contact) value;
            this.onContactResolved(query, fallbackName, contact);
        }, (error) -> {
            Throwable throwable = (Throwable) error;
            this.onLookupError(fallbackName, query, throwable);
        }));
    }

    public void loadContacts() {
        if (Permissions.hasContactsPermission()) {
            if (this.isViewAttached()) {
                ((DialpadView) this.view).clearSearch();
            }

            ((DialpadView) this.view).setLoading(false);
            // toList emits one list after every contact is mapped, so the view gets a single
            // update per load; any error in the chain goes to showContactsError.
            this.addSubscription(this.contactInteractor.getContacts().flatMap(ContactPresenter::observeContacts).map(this::mapContact).toList().subscribe(this::showContacts, this::showContactsError));
        } else if (this.isViewAttached()) {
            ((DialpadView) this.view).showEmptyState();
            ((DialpadView) this.view).setLoading(true);
            ((DialpadView) this.view).requestPermission("android.permission.READ_CONTACTS", 5002);
        }

    }

    public void loadCachedContacts(String query) {
        this.addSubscription(this.contactInteractor.getCachedContact(query).flatMap(ContactPresenter::observeCachedContacts).map(this::mapCachedContact).toList().subscribe(this::showCachedContacts, this::showCachedContactsError));
    }

    private static Observable<Contact> observeContacts(List<Contact> t) {
        return Observable.from(t);
    }

    private Contact mapContact(Contact entity) {
        return this.toContactItem(entity);
    }

    private void showContacts(List<Contact> items) {
        this.displayContacts(items);
    }

    private void showContactsError(Throwable throwable) {
        this.showError(throwable);
    }

    private static Observable<Contact> observeCachedContacts(List<Contact> t) {
        return Observable.from(t);
    }

    private Contact mapCachedContact(Contact entity) {
        return this.toContactItem(entity);
    }

    private void showCachedContacts(List<Contact> items) {
        this.displayCachedContacts(items);
    }

    private void showCachedContactsError(Throwable throwable) {
        this.showError(throwable);
    }

    private void showError(Throwable t) {
        ApiError ve = new ApiError();
        // A null throwable gets a generic message; otherwise the throwable's own message is passed
        // unchanged.
        ve.setMessage(t != null ? t.getMessage() : "Error while fetching contacts");
        if (this.view != null) {
            ((DialpadView) this.view).showError(ve);
        }

    }

    private void displayContacts(List<Contact> items) {
        // Results arriving after the view is gone are discarded.
        if (this.view != null) {
            ((DialpadView) this.view).showSearchResults(items);
            ((DialpadView) this.view).showEmptyState();
        }

    }

    private void displayCachedContacts(List<Contact> items) {
        if (this.view != null) {
            ((DialpadView) this.view).showContacts(items);
        }

    }

    private Contact toContactItem(Contact entity) {
        return new Contact(entity.getId(), entity.getName(), entity.getNumberType(), entity.getNumber(), entity.getPhotoUri(), entity.isFavorite());
    }

    /**
     * An empty contact id means no match, so the caller's fallback name is kept.
     */
    private void onContactResolved(String query, String fallbackName, Contact contact) {
        String resolvedName = fallbackName;
        if (!TextUtils.isEmpty(contact.getId())) {
            resolvedName = contact.getName();
        }

        this.dialNumber(resolvedName, query);
    }

    /**
     * The error is dropped; the call still goes ahead with the caller-supplied name.
     */
    private void onLookupError(String fallbackName, String query, @SuppressWarnings("unused") Throwable throwable) {
        this.dialNumber(fallbackName, query);
    }
}
