/*
 * Passes contact lookups by phone number, cached-contact searches, full contact listing and cache
 * refreshes straight to a contact repository, adding no logic of its own.
 */
package com.evdaro.trs.core.contacts.interactors;

import android.net.Uri;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.contacts.IContactRepository;
import com.evdaro.trs.core.contacts.entities.Contact;

import io.reactivex.Single;

import java.util.List;

import rx.Observable;

public class ContactInteractor {

    private IContactRepository mContactRepository;

    /**
     * The repository is read from the application object once, here, so every call on this
     * interactor goes to whatever repository was returned at construction time.
     */
    public ContactInteractor() {
        mContactRepository = SprintIPRelayApplication.getContactRepository();
    }

    public Single<Contact> getContactByPhoneNumber(String phoneNumber) {
        return mContactRepository.getContactByPhoneNumber(phoneNumber);
    }

    public Observable<List<Contact>> getCachedContact(String query) {
        return mContactRepository.getCachedContact(query);
    }

    public Observable<List<Contact>> getContacts() {
        return mContactRepository.getContacts();
    }

    public Observable<Boolean> updateCachedContactList(Uri contactUri) {
        return mContactRepository.updateCachedContactList(contactUri);
    }
}
