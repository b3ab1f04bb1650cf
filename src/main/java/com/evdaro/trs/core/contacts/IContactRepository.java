/*
 * Contact access that mixes RxJava versions. Lists and cache updates return RxJava 1 Observables,
 * and phone-number lookup is offered both as an RxJava 2 Single and as an RxJava 1 Observable.
 */
package com.evdaro.trs.core.contacts;

import android.net.Uri;

import com.evdaro.trs.core.contacts.entities.Contact;

import io.reactivex.Single;

import java.util.List;

import rx.Observable;

public interface IContactRepository {
   Observable<List<Contact>> getContacts();
   Observable<List<Contact>> getCachedContact(final String query);
   Observable<Boolean> updateCachedContactList(final Uri uri);
   Single<Contact> getContactByPhoneNumber(final String query);
   Observable<Contact> getContactByPhoneNumberRx1(final String query);
}
