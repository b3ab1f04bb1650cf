/*
 * Checks and stores terms acceptance and hands the permission step to the view. Once location is
 * held, it routes once by sign-in state and launch arguments, and then closes the screen. start
 * records whether a call should open and must come before proceedWithNumber, which reads that flag
 * in route.
 */
package v2;

import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evdaro.trs.core.contacts.interactors.ContactInteractor;
import com.evdaro.trs.core.termsandcondition.interactors.TermsConditionInteractor;

import app.incomingcall.AppLogger;
import app.incomingcall.Permissions;
import base.BasePresenter;

/**
 * Gates the app's start: the terms are accepted once (stored through TermsConditionInteractor), the
 * permissions are asked for, then the user goes on to login, the call history or a conversation, and the
 * terms screen closes.
 */
public class TermsAndConditionPresenter extends BasePresenter<TermsAndConditionView> {

    private static final AppLogger logger = AppLogger.forClass(TermsAndConditionPresenter.class);

    private final TermsConditionInteractor interactor = new TermsConditionInteractor();
    /**
     * Set by start and read only by route; a true value sends a signed-in user to the call from
     * the launching intent.
     */
    private boolean initiateCall;
    /**
     * True only after this presenter stored the acceptance, so route can tell terms accepted just
     * now from terms accepted earlier.
     */
    private boolean acceptedNow;
    /**
     * Set before the check so that repeated calls start at most one routing. It is cleared only
     * when the terms turn out not to be accepted.
     */
    private boolean proceeding;

    /** Shows the terms until they are accepted; once accepted, goes on to the permission step. */
    public void start(String phoneNumber, boolean initiateCall) {
        logger.debug("start() number:" + phoneNumber + " initiateCall:" + initiateCall);
        this.initiateCall = initiateCall;
        addSubscription(interactor.isTnCAccepted().subscribe(this::onTermsChecked, this::onError));
    }

    private void onTermsChecked(Boolean accepted) {
        if (!isViewAttached()) {
            return;
        }
        // Terms accepted earlier skip the terms screen and go straight to the permission step with
        // the current location permission.
        if (accepted) {
            view.onLocationPermissionChecked(Permissions.hasLocationPermission());
        } else {
            view.showTermsScreen();
        }
    }

    public void acceptTerms() {
        addSubscription(interactor.acceptTnC().subscribe(this::onTermsStored, this::onError));
    }

    private void onTermsStored(Boolean stored) {
        if (!isViewAttached()) {
            return;
        }
        // A false result from storing counts as a failure just like a thrown error and shows the
        // terms error.
        if (stored) {
            acceptedNow = true;
            view.onLocationPermissionChecked(Permissions.hasLocationPermission());
        } else {
            view.onTermsError();
        }
    }

    private void onError(Throwable throwable) {
        logger.error("terms error", throwable);
        if (isViewAttached()) {
            view.onTermsError();
        }
    }

    /** Contacts permission was just granted: the contact cache is read again. */
    public void onContactsPermissionGranted() {
        // The refresh result is only logged and is not added to the presenter's subscriptions.
        new ContactInteractor().updateCachedContactList(ContactsContract.Contacts.CONTENT_URI)
                .subscribe(refreshed -> logger.debug("contacts refreshed " + refreshed),
                        throwable -> logger.error("contacts refresh failed", throwable));
    }

    /** Location is held: with the terms accepted, goes on once to the screen the start asks for. */
    public void proceedWithNumber(String phoneNumber) {
        if (proceeding) {
            return;
        }
        proceeding = true;
        // Re-reads acceptance from the interactor instead of relying on earlier state, then checks
        // sign-in.
        addSubscription(interactor.isTnCAccepted().subscribe(accepted -> {
            if (accepted) {
                addDisposable(interactor.isUserAuthenticated()
                        .subscribe(authenticated -> route(authenticated, phoneNumber), this::onError));
            } else {
                proceeding = false;
            }
        }, this::onError));
    }

    private void route(boolean authenticated, String phoneNumber) {
        if (!isViewAttached()) {
            return;
        }
        // Sign-in is checked first. Among signed-in starts, an initiated call beats a number. For
        // example, signed in, initiateCall false and "5551230001" opens that conversation, while a
        // null or empty number opens the call history.
        if (!authenticated) {
            if (acceptedNow) {
                view.onTermsAcceptedSuccessfully();
            } else {
                view.onUserNotAuthenticated();
            }
        } else if (initiateCall) {
            view.launchConversationFromIntent();
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            view.launchConversationWithNumber(phoneNumber);
        } else {
            view.onTermsAccepted();
        }
        // Every routed outcome ends by closing the terms screen.
        view.closeScreen();
    }

    public void exitApplication() {
        if (isViewAttached()) {
            view.closeScreen();
        }
    }
}
