/*
 * Watches the contacts provider and, on every change notification, starts a fresh cache refresh
 * whose outcome is only logged.
 */
package observer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.evdaro.trs.core.contacts.interactors.ContactInteractor;

import app.incomingcall.AppLogger;

/**
 * Registered by the application on the contacts provider: each change of the device's contacts
 * refreshes the app's contact cache.
 */
public class ContactsObserver extends ContentObserver {

    private static final AppLogger logger = AppLogger.forClass(ContactsObserver.class);

    /**
     * A non-null handler makes onChange run on that handler's thread.
     */
    public ContactsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        logger.debug("onChange() contacts changed: " + uri);
        // A null uri falls back to the whole contacts table, so the refresh always has a target.
        // Each notification builds a new interactor and a new subscription.
        new ContactInteractor()
                .updateCachedContactList(uri != null ? uri : ContactsContract.Contacts.CONTENT_URI)
                .subscribe(ContactsObserver::onRefreshed, ContactsObserver::onRefreshError);
    }

    private static void onRefreshed(Boolean refreshed) {
        logger.debug("onChange() contact cache refreshed: " + refreshed);
    }

    private static void onRefreshError(Throwable throwable) {
        logger.error("onChange() contact cache refresh failed", throwable);
    }
}
