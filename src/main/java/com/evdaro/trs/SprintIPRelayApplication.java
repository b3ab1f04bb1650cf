/*
 * Android Application subclass that keeps app-wide services in static fields so any class can
 * fetch them without a context. Most of them are built lazily by their getter on first call, and
 * later calls return that same object. onCreate must run first: it stores the static instance,
 * sets up the analytics user id and AppLogger, builds the contact repository and contacts
 * observer, registers the observer, and adds activity lifecycle callbacks. onTerminate unregisters
 * the observer and clears incoming-call subscriptions if that manager was ever created.
 */
package com.evdaro.trs;

import app.contacts2.ContactRepositoryImpl;
import app.chat.CallPresenter;
import app.incomingcall.AppLogger;
import app.incomingcall.IncomingCallManager;
import app.incomingcall.Permissions;
import app.notify.NotificationHelper;
import app.relay.RelayPreferenceRepository;
import app.userprefs.UserInfoRepository;
import conversation.ConversationRepository;
import lifecycle.ActivityLifecycleObserver;
import observer.ContactsObserver;
import analytics.AnalyticsEvent;
import di.AnalyticsEventImpl;
import authentication.AuthenticationRepository;
import userregistration.UserRegistrationRepositoryImpl;
import callloghistory.CallLogHistoryRepository;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleObserver;

import com.adobe.mobile.Analytics;
import com.evdaro.trs.core.authentication.IAuthenticationRepository;
import com.evdaro.trs.core.callloghistory.ICallLogHistoryRepository;
import com.evdaro.trs.core.contacts.IContactRepository;
import com.evdaro.trs.core.conversation.ICallRepository;
import com.evdaro.trs.core.relaypreference.IRelayPreferenceProviderRepository;
import com.evdaro.trs.core.userinfodata.IUserInfoProviderRepository;
import com.evdaro.trs.core.userregistration.IUserRegistrationRepository;

public class SprintIPRelayApplication extends Application implements LifecycleObserver {
    /**
     * Tag passed to AppLogger.init in onCreate.
     */
    private final String logTag = "IpRelay";
    /**
     * Set in onCreate. getAppContext, getNotificationHelper and registerContactsObserver dereference it,
     * so they can only be used after onCreate has run.
     */
    private static SprintIPRelayApplication instance;

    /**
     * These statics live as long as the process; each is filled lazily by its getter, except
     * contactRepository, contactsObserver and logger, which only onCreate assigns.
     */
    private static NotificationHelper notificationHelper;
    private static ICallLogHistoryRepository callLogHistoryRepository;
    private static RelayPreferenceRepository relayPreferenceProviderRepository;
    private static UserInfoRepository userInfoProviderRepository;
    private static UserRegistrationRepositoryImpl userRegistrationRepository;
    private static ConversationRepository callRepository;
    private static IContactRepository contactRepository;
    private static AuthenticationRepository authenticationRepository;
    private static CallPresenter callPresenter;
    private static IncomingCallManager incomingCallManager;
    private static ContactsObserver contactsObserver;
    private static AppLogger logger;
    /**
     * Per-instance, unlike the statics; set in onCreate, so getComponent returns null before that.
     */
    private AnalyticsEvent component;

    /**
     * Lazy getter: the first call creates the repository and later calls return the same object;
     * the other getters with a null check work the same way.
     */
    public static IAuthenticationRepository getAuthenticationRepository() {
        if (authenticationRepository == null) {
            authenticationRepository = new AuthenticationRepository();
        }
        return authenticationRepository;
    }

    public static ICallLogHistoryRepository getCallLogHistoryRepository() {
        if (callLogHistoryRepository == null) {
            callLogHistoryRepository = new CallLogHistoryRepository();
        }
        return callLogHistoryRepository;
    }

    public static ICallRepository getCallRepository() {
        if (callRepository == null) {
            callRepository = new ConversationRepository();
        }
        return callRepository;
    }

    /**
     * Not created lazily, so this returns null until onCreate has assigned the
     * ContactRepositoryImpl.
     */
    public static IContactRepository getContactRepository() {
        return contactRepository;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static CallPresenter getCallPresenter() {
        if (callPresenter == null) {
            callPresenter = new CallPresenter();
        }
        return callPresenter;
    }

    public static IncomingCallManager getIncomingCallManager() {
        if (incomingCallManager == null) {
            incomingCallManager = new IncomingCallManager();
        }
        return incomingCallManager;
    }

    /**
     * The first call hands the static instance to the helper, so it must come after onCreate; an
     * earlier call would pass null.
     */
    public static NotificationHelper getNotificationHelper() {
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(instance);
        }
        return notificationHelper;
    }

    public static IRelayPreferenceProviderRepository getRelayPreferenceProviderRepository() {
        if (relayPreferenceProviderRepository == null) {
            relayPreferenceProviderRepository = new RelayPreferenceRepository();
        }
        return relayPreferenceProviderRepository;
    }

    public static IUserInfoProviderRepository getUserInfoProviderRepository() {
        if (userInfoProviderRepository == null) {
            userInfoProviderRepository = new UserInfoRepository();
        }
        return userInfoProviderRepository;
    }

    public static IUserRegistrationRepository getUserRegistrationRepository() {
        if (userRegistrationRepository == null) {
            userRegistrationRepository = new UserRegistrationRepositoryImpl();
        }
        return userRegistrationRepository;
    }

    /**
     * Runs early in onCreate, before the logger exists. It reads the stored identifier and writes
     * it back, so an id already set is kept, and an empty one is replaced by the tracking
     * identifier.
     */
    private void initAnalytics() {
        com.adobe.mobile.Config.setContext(this);
        com.adobe.mobile.Config.setUserIdentifier(getAnalyticsUserId());
    }

    /**
     * Registers nothing without contacts permission. Because it is public and static, a caller can
     * invoke it again once permission exists. Passing true also reports changes on URIs below the
     * contacts URI.
     */
    public static void registerContactsObserver() {
        if (Permissions.hasContactsPermission()) {
            instance.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        }
    }

    private String getAnalyticsUserId() {
        String mUserId = com.adobe.mobile.Config.getUserIdentifier();

        // TextUtils.isEmpty treats null as empty, so a null or zero-length id falls back to
        // Analytics.getTrackingIdentifier().
        if (!TextUtils.isEmpty(mUserId)) {
            return  com.adobe.mobile.Config.getUserIdentifier();
        } else {
            return Analytics.getTrackingIdentifier();
        }

    }

    public AnalyticsEvent getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because later steps and every static helper that uses instance depend on it.
        instance = this;
        initAnalytics();
        // Must precede forClass below, which creates the logger this method and onTerminate use.
        AppLogger.init(this, logTag, Integer.MAX_VALUE);
        logger = AppLogger.forClass(SprintIPRelayApplication.class);
        logger.info("onCreate() Logger initialized;");
        component = new AnalyticsEventImpl();
        // The repository gets the Application itself as its context.
        contactRepository = new ContactRepositoryImpl(instance);
        logger.debug("onCreate()) registerContentObserver" );
        // A no-argument Handler binds to the looper of the current thread, and onCreate runs on
        // the main thread, so observer callbacks arrive there.
        contactsObserver = new ContactsObserver(new Handler());
        // The observer is created on the line above, so it is not null when it is registered.
        registerContactsObserver();
        // Lifecycle callbacks get the application context rather than an activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleObserver(getApplicationContext()));
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on devices this
        // cleanup may never run.
        logger.debug("onTerminate() unregisterContentObserver" );
        instance.getContentResolver().unregisterContentObserver(contactsObserver);
        // The incoming-call manager exists only if something asked for it.
        if (incomingCallManager != null) {
            incomingCallManager.clearSubscriptions();
        }
        super.onTerminate();
    }
}
