/*
 * Mediates between DialpadView and ContactInteractor. searchContacts turns cached matches into a
 * list of new Contact objects for the view. lookupContact finds a contact name for the number when
 * none is given, then handleCall chooses the outcome: an invalid-number message, a network error,
 * the emergency dialog, the lifeline or the dialer. Each callback to the view first checks
 * isViewAttached, so results that arrive while no view is attached are dropped.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.evdaro.trs.R;
import com.evdaro.trs.core.contacts.entities.Contact;
import com.evdaro.trs.core.contacts.interactors.ContactInteractor;

import app.incomingcall.PhoneNumbers;
import app.incomingcall.RelayUtils;
import app.incomingcall.SpecialNumbers;

import base.BasePresenter;

import java.util.List;


import rx.Observable;

import api.ApiError;

public class DialpadPresenter extends BasePresenter<DialpadView> {
    /**
     * Each presenter builds its own interactor.
     */
    private final ContactInteractor contactInteractor;

    public DialpadPresenter() {
        super();
        contactInteractor = new ContactInteractor();
    }

    private static Observable<Contact> toObservable(List<Contact> list) {
        return Observable.from(list);
    }

    /**
     * Each cached match is mapped to a Contact and gathered back into a single list for the
     * view.
     */
    public void searchContacts(String term) {
        // toList emits a single list when the source completes; no matches gives an empty list,
        // which makes the fragment show the add-to-contacts row.
        addSearchSubscription(
                contactInteractor
                        .getCachedContact(term)
                        .flatMap(DialpadPresenter::toObservable)
                        .map(this::toContactItem)
                        .toList()
                        .subscribe(this::notifyContacts, this::showError));
    }

    public void addContact() {
        if (isViewAttached()) {
            view.openAddContact();
        }
    }

    public void lookupContact(String contactName, String phoneNumber) {
        // A null or empty name triggers a lookup by number; a given name is trusted as is.
        if (TextUtils.isEmpty(contactName)) {
            addDisposable(
                    contactInteractor
                            .getContactByPhoneNumber(phoneNumber)
                            .subscribe(
                            data -> onContactFound(phoneNumber, data),
                            throwable -> onContactLookupFailed(phoneNumber, throwable)));
        } else {
            handleCall(contactName, phoneNumber);
        }
    }

    private void onContactFound(String phoneNumber, Contact data) {
        // A result with an empty id counts as no match, so the call goes ahead with an empty name.
        String contactName = TextUtils.isEmpty(data.getId()) ? "" : data.getName();
        handleCall(contactName, phoneNumber);
    }

    private void onContactLookupFailed(String phoneNumber, Throwable throwable) {
        // A failed lookup does not stop the call; it goes ahead without a name.
        handleCall("", phoneNumber);
    }

    private void handleCall(String contactName, String phoneNumber) {
        if (isViewAttached()) {
            Context context = view.getContext();
            // Number validity is checked first, then the network, then the specific numbers. A
            // number rejected by both checks only gets the message.
            if (!PhoneNumbers.isValidNumber(phoneNumber)
                    && !SpecialNumbers.isSpecialNumber(phoneNumber)) {
                view.showMessage(context.getResources().getString(R.string.no_number));
            } else if (RelayUtils.isNetworkConnected()) {
                // These two numbers open a confirmation dialog before anything else happens.
                if ("911".equals(phoneNumber) || "8005550100".equals(phoneNumber)) {
                    view.openEmergencyCall(contactName, phoneNumber);
                } else if ("988".equals(phoneNumber)) {
                    // "988" goes to the lifeline flow; any other valid number opens the dialer.
                    view.openLifeline(contactName, phoneNumber);
                } else {
                    view.openDialer(contactName, phoneNumber);
                }
            } else {
                view.showNetworkError(null);
            }
        }
    }

    private void showError(Throwable throwable) {
        ApiError error = new ApiError();
        // Uses a fixed fallback message when there is no throwable.
        error.setMessage(throwable != null ? throwable.getMessage() : "Error while fetching contacts");
        if (isViewAttached()) {
            view.showError(error);
        }
    }

    private void notifyContacts(List<Contact> contacts) {
        if (isViewAttached()) {
            view.showContactList(contacts);
        }
    }

    private Contact toContactItem(Contact contact) {
        // Builds a new Contact field by field from the cached one.
        return new Contact(contact.getId(),
                            contact.getName(),
                            contact.getNumberType(),
                            contact.getNumber(),
                            contact.getPhotoUri(), contact.isFavorite());
    }
}
