/*
 * Exposes the contact cache as reactive streams: each public method wraps one ContactCache call in
 * fromCallable, so the work runs only on subscription. The RxJava 1 Observables run it on the IO
 * scheduler and deliver on the Android main thread, while getContactByPhoneNumber returns an
 * RxJava 2 Single whose threading comes from RxSchedulers.singleSchedulers. One cache is created
 * per instance and shared by all calls.
 */
package app.contacts2;

import android.content.Context;
import android.net.Uri;

import com.evdaro.trs.core.contacts.IContactRepository;
import com.evdaro.trs.core.contacts.entities.Contact;

import app.incomingcall.AppLogger;
import app.incomingcall.RxSchedulers;

import io.reactivex.Single;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactRepositoryImpl implements IContactRepository {
    private static AppLogger logger = AppLogger.forClass(ContactRepositoryImpl.class);
    private ContactCache contactCache;
    /**
     * Set just before and again after each refresh, so once a refresh completes it holds the time
     * it finished.
     */
    private long lastUpdateTime;
    private Context context;

    public ContactRepositoryImpl(Context context) {
        this.context = context;
        contactCache = new ContactCache(this.context);
    }

    private List<Contact> findContactsByName(String searchString) {
        return contactCache.searchContacts(searchString, true);
    }

    private Contact fetchContactByPhoneNumber(String phoneNumber) {
        return contactCache.getContactByNumber(phoneNumber);
    }

    private List<Contact> fetchContacts() {
        return contactCache.getContacts();
    }

    private Boolean refreshCachedContacts(Uri contactSourceURI) {
        logger.debug("updateCachedContactList() Refreshing the Cached contacts");
        lastUpdateTime = System.currentTimeMillis();
        boolean contactCacheRes = contactCache.refreshContacts(contactSourceURI);
        lastUpdateTime = System.currentTimeMillis();
        return contactCacheRes;
    }

    @Override
    public Observable<List<Contact>> getCachedContact(String searchString) {
        // The search reads only contacts already cached and does not load them, so it finds
        // nothing until getContacts has loaded the list.
        return Observable.fromCallable(() -> findContactsByName(searchString))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Contact> getContactByPhoneNumber(String phoneNumber) {
        return Single.fromCallable(() -> fetchContactByPhoneNumber(phoneNumber))
                .compose(RxSchedulers.singleSchedulers());
    }

    @Override
    public Observable<Contact> getContactByPhoneNumberRx1(String phoneNumber) {
        return Observable.fromCallable(() -> fetchContactByPhoneNumber(phoneNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<List<Contact>> getContacts() {
        return Observable.fromCallable(this::fetchContacts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> updateCachedContactList(Uri contactSourceURI) {
        return Observable.fromCallable(() -> this.refreshCachedContacts(contactSourceURI))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
