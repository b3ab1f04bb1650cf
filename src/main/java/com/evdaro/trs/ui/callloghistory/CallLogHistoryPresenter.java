/*
 * Runs the call log history screen: it loads, sorts, deletes and relabels call log entries, routes
 * taps on entries to contact forms or call screens, and drives the side menu, emergency info,
 * logout and app version check. Ongoing calls are watched through RxJava streams whose status
 * handlers update the view's call banner and error dialogs as side effects. Shared state links the
 * flows: loggingOut gates history loading, callExchangeActive is written by the status watch and
 * read when a hung-up call is reset, and authSubscription holds the current call watch so a new
 * check replaces it. Each stream is registered with the base presenter through addSubscription or
 * addDisposable, and most callbacks check isViewAttached before touching the view.
 */
package com.evdaro.trs.ui.callloghistory;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.authentication.login.entities.LoginRequest;
import com.evdaro.trs.core.authentication.login.entities.LoginResponse;
import com.evdaro.trs.core.authentication.login.interactors.LoginInteractor;
import com.evdaro.trs.core.authentication.logout.entities.LogoutResponse;
import com.evdaro.trs.core.base.BaseResponse;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;
import com.evdaro.trs.core.callloghistory.entities.HamburgerMenuUserDetails;
import com.evdaro.trs.core.callloghistory.interactors.CallLogHistoryInteractor;
import com.evdaro.trs.core.contacts.entities.Contact;
import com.evdaro.trs.core.contacts.interactors.ContactInteractor;
import com.evdaro.trs.core.conversation.entities.CallHangupResponse;
import com.evdaro.trs.core.conversation.entities.OnGoingCall;
import com.evdaro.trs.core.conversation.interactors.CallInteractor;
import com.evdaro.trs.core.settings.interactors.SettingInteractor;
import com.evdaro.trs.core.userinfodata.entities.UserPreferenceRequest;
import com.evdaro.trs.core.userinfodata.entities.UserPreferencesResponse;
import com.evdaro.trs.core.userinfodata.interactor.UserInfoInteractor;

import base.BasePresenter;

import callui.CallLogHistoryView;

import app.incomingcall.AppLogger;
import app.incomingcall.AppPrefs;
import app.incomingcall.Permissions;
import app.incomingcall.RelayTypes;
import app.incomingcall.RelayUtils;

import io.reactivex.Flowable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Publisher;


import api.ApiError;
import userinfo.UserInfo;

import preferences.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;

/**
 * Presenter bound to a CallLogHistoryView; the view field and the subscription helpers come from
 * BasePresenter.
 */
public class CallLogHistoryPresenter extends BasePresenter<CallLogHistoryView> {

    /**
     * One static logger shared by the static and instance callbacks below.
     */
    private static AppLogger logger = AppLogger.forClass(CallLogHistoryPresenter.class);
    /**
     * Set true by updateCallLogContact, passed to getCallLogHistory on the next load, and set back
     * to false when a load finishes or fails while the view is attached.
     */
    private boolean loadingHistory = false;
    private CallLogHistoryInteractor callLogHistoryInteractor = new CallLogHistoryInteractor();
    private CallInteractor callInteractor = new CallInteractor();
    private final ContactInteractor contactInteractor = new ContactInteractor();
    /**
     * Set by logout before any request starts; the sign-out result or error decides whether it
     * stays set.
     */
    private boolean loggingOut;

    private UserInfoInteractor userInfoInteractor = new UserInfoInteractor();
    /**
     * Written on every status by handleCallStatusUpdate and read by resetOngoingCall to decide
     * whether the stored call may be reset.
     */
    private boolean callExchangeActive;
    private LoginInteractor loginInteractor = new LoginInteractor();
    /**
     * Holds the running authentication and call watch so checkAuthentication can dispose of it
     * before starting another.
     */
    private Disposable authSubscription;

    /**
     * Package-private, so only code in this package can create the presenter.
     */
    CallLogHistoryPresenter() {
    }


    /**
     * @see CallLogHistoryPresenter#updateCallLogContact
     */
    private static void onCallLogUpdated(Boolean aBoolean) {
    }

    /**
     * @see CallLogHistoryPresenter#updateCallLogContact
     */
    private static void onCallLogUpdateError(Throwable throwable) {
        // Update failures only reach the log; the view gets no message.
        logger.error("onContactAddUpdateSuccessFul", throwable);
    }

    /**
     * @see CallLogHistoryPresenter#lookupContactByNumber
     */
    private void openContactForm(CallLogHistory selectedCallLog, Contact contact) {
        if (isViewAttached()) {
            // An empty id means no contact matched, so the add form opens; "-1" shows the edit
            // error; any other id is parsed as an integer for the edit form, so it has to be
            // numeric.
            if (!TextUtils.isEmpty(contact.getId())) {
                if (contact.getId().equals("-1")) {
                    view.showContactEditError();
                } else {
                    view.editContact(Integer.valueOf(contact.getId()), selectedCallLog);
                }
            } else {
                view.addContact(selectedCallLog);
            }
        }
    }


    /**
     * @see CallLogHistoryPresenter#lookupContactByNumber
     */
    private static void onEditContactError(Throwable throwable) {
        logger.error("onEditContactClicked", throwable);
    }

    /**
     * A null setting or a detached view does nothing. The network is checked only after the
     * setting loads, so offline users get the network error instead of either info screen.
     */
    private void onUserSettingLoaded(UserInfo userSetting) {
        if (userSetting != null) {
            if (isViewAttached()) {
                if (RelayUtils.isNetworkConnected()) {
                    String language = userSetting.getLanguage();
                    // The label is compared ignoring case. A null or empty language takes the
                    // showEnglishEmergencyInfo path.
                    if (!TextUtils.isEmpty(language) && RelayTypes.Language.SPANISH.getLabel().equalsIgnoreCase(language)) {
                        view.showSpanishEmergencyInfo();
                    } else {
                        view.showEnglishEmergencyInfo();
                    }
                } else {
                    view.showNetworkError(null);
                }
            }
        }
    }

    /**
     * @see CallLogHistoryPresenter#loadUserSetting
     */
    private static void onEmergencyServiceInfoError(Throwable throwable) {
        logger.error("Exception : onEmergencyServiceInfoClicked() ", throwable);
    }


    /**
     * @see CallLogHistoryPresenter#loadCustomerCareContact
     */
    private void callContactOrCare(Contact contact) {
        // A matched contact supplies its own stored name and number; with no match, the fixed care
        // label and number are used instead.
        if (!TextUtils.isEmpty(contact.getId())) {
            view.openEmergencyCall(contact.getName(), contact.getNumber());
        } else {
            // @apiNote no contact found
            view.openEmergencyCall(view.getContext().getString(R.string.tmo_accessibility_care),
                    "8005550100");
        }
    }

    /**
     * @apiNote callback for see {@link CallLogHistoryPresenter#loadCustomerCareContact}
     */
    private void onContactLookupError(Throwable throwable) {
        // A failed lookup falls back to the same fixed care entry as the no-match case, so the
        // care call still opens.
        logger.error("onSideMenuCustomerCareClicked", throwable);
        view.openEmergencyCall(view.getContext().getString(R.string.tmo_accessibility_care),
                "8005550100");
    }


    /**
     * @see CallLogHistoryPresenter#watchOngoingCall
     */
    private void updateCallMenuState(OnGoingCall call) {
        if (isViewAttached()) {
            // A non-empty UCID marks a call in progress, and the settings screen is opened with
            // that flag.
            boolean isOnCall = !TextUtils.isEmpty(call.getUCID());
            view.openSettings(isOnCall);
        }
    }


    /**
     * @apiNote callback for see {@link CallLogHistoryPresenter#watchOngoingCall}
     */
    private static void onSideMenuSettingError(Throwable throwable) {
        logger.error("onSideMenuSettingClicked", throwable);
    }

    /**
     * @apiNote callback for see {@link CallLogHistoryPresenter#logout}
     */
    private static void onFcmUnregistered(Boolean responseBaseResponse) {
        // The unregister result is only logged; sign-out does not wait for it.
        logger.debug("unregisterFcm() " + responseBaseResponse);
    }

    /**
     * @apiNote callback for see {@link CallLogHistoryPresenter#logout}
     */
    private static void onFcmUnregisterError(Throwable throwable) {
        logger.error("unregisterFcm() ", throwable);
    }

    /**
     * @apiNote callback for see {@link CallLogHistoryPresenter#loadUserDetails}
     */
    private void onUserMenuInfoError(Throwable throwable) {
        // On failure the menu still opens, just without the user details.
        logger.error("updateUserMenuInfo", throwable);
        if (isViewAttached()) {
            view.showMenu();
        }
    }

    /**
     * @see CallLogHistoryPresenter#loadUserDetails
     */
    private void showUserMenuInfo(UserInfo userDetails) {
        if (isViewAttached()) {
            // Only the display name and phone number reach the menu header.
            view.showMenuUserDetails(new HamburgerMenuUserDetails(userDetails.getDisplayName(),
                    userDetails.getPhoneNumber()));
        }
    }

    /**
     * @see CallLogHistoryPresenter#validateApplication
     */
    private static LoginRequest buildLoginRequest(String fcmRegistrationId, UserInfo userDetails) {
        // Combines the registration token produced by the zip in validateApplication with the
        // stored credentials, email and the app version prefix.
        logger.verbose("validateApplication() fcmToken:" + fcmRegistrationId);
        return new LoginRequest(userDetails.getUserName(), userDetails.getPassword(),
                userDetails.getEmail(), fcmRegistrationId, "YOUR_APP_CONSUMER_ID",
                RelayUtils.getAppVersionPrefix(SprintIPRelayApplication.getAppContext()));
    }

    /**
     * @see CallLogHistoryPresenter#validateApplication
     */
    private Publisher validateAppRequest(LoginRequest loginRequest) {
        // The Single is turned into a Flowable so it fits the flatMap chain in
        // validateApplication.
        return loginInteractor.validateApp(loginRequest).toFlowable();
    }


    /**
     * @see CallLogHistoryPresenter#validateApplication
     */
    private Publisher handleLoginResponse(Pair<LoginRequest, LoginResponse> pp) {
        // The pair comes from the result selector in validateApplication: the request that was
        // sent and the response it produced.
        LoginRequest loginRequest = pp.first;
        LoginResponse loginResponse = pp.second;

        logger.debug("validateApplication() loginRequest:" + loginRequest.getAppVersion()
                + " code:" + loginResponse.getStatus().getCode());

        // On 201, the upgrade prompt is shown at most once per week, and the time it was shown is
        // stored.
        if (loginResponse.getStatus().getCode() == 201) {
            if (isViewAttached()) {
                long lastTime = AppPrefs.getVersionLastMillis(view.getContext());
                if (RelayUtils.isOlderThanWeek(lastTime)) {
                    view.showUpgradePrompt();
                    AppPrefs.saveVersionLastMillis(view.getContext(), System.currentTimeMillis());
                }
            }
        } else if (loginResponse.getStatus().getCode() == 410) {
            if (isViewAttached()) {
                view.showVersionNotSupported();
            }
            return Flowable.error(new Exception("app version not support"));

        } else {
            // Any code other than 201 or 410 resets the stored prompt time to zero.
            AppPrefs.saveVersionLastMillis(view.getContext(), 0);
        }

        // Reached for 201 and the other non-410 codes; the request's own user name and password
        // are reused to fetch preferences.
        return fetchUserPreference(loginRequest.getUserName(), loginRequest.getPassword()).toFlowable();
    }

    /**
     *
     * @see CallLogHistoryPresenter#validateApplication
     */
    private Publisher updateUserPreferences(UserPreferencesResponse userPreferencesResponse) {
        // Only status 200 with non-null display preferences leads to a DB write. Any other code
        // ends the chain with its code in the message; for example, 500 gives "response
        // error:500".
        if (userPreferencesResponse != null) {

            userPreferencesResponse.logResponse();

            int code = userPreferencesResponse.getStatus().getCode();

            if (code == 200) {
                boolean isDeaf = userPreferencesResponse.getResponse().isDeafBlind();
                UserPreferences response = userPreferencesResponse.getResponse().getDisplayPreferences();
                if (response != null) {
                    // The deaf-blind flag lives on the outer response, so it is copied onto the
                    // display preferences before they are converted to UserInfo and stored.
                    response.setDeafBlind(isDeaf);
                    return userInfoInteractor.updateUserSettingInDB(response.toUserInfo()).toFlowable();
                }
            }

            return Flowable.error(new Exception("response error:" + code));

        } else {
            return Flowable.error(new Exception("No userPreferencesResponse"));
        }
    }

    /**
     * @see CallLogHistoryPresenter#validateApplication
     */

    private static void onUserSettingUpdated(Boolean isUpdateuserSettingInDB) {
        logger.debug("validateApplication() isUpdateuserSettingInDB:" + isUpdateuserSettingInDB);
    }

    /**
     * @see CallLogHistoryPresenter#validateApplication
     */

    private static void onValidateApplicationError(Throwable throwable) {
        logger.error("validateApplication() error", throwable);
    }

    /**
     * Opens the add form directly, with no contact lookup first.
     */
    public void addContactFromHistory(CallLogHistory selectedCallLog) {
        if (isViewAttached()) {
            view.addContact(selectedCallLog);
        }
    }

    public void handleCallLogItemClick(CallLogHistory callLogHistory) {
        // The network is checked before the ongoing call is read; offline, nothing else happens.
        if (!RelayUtils.isNetworkConnected()) {
            if (isViewAttached()) {
                view.showNetworkError(null);
            }
            return;
        }

        // Reads the ongoing call once, so handleCallLogClick can tell whether a call is already
        // running.
        addSubscription(callInteractor.getOnGoingCallObject()
                .subscribe(call -> handleCallLogClick(callLogHistory, call),
                        CallLogHistoryPresenter::onCallButtonError)
        );
    }

    public void checkConversation() {
        // Reads the stored call once and resets it when at most one participant is in its
        // conversation.
        addSubscription(callInteractor.getOnGoingCallObject()
                .subscribe(this::resetCallIfSingleParticipant,
                        CallLogHistoryPresenter::onCheckConversationError)
        );
    }


    /**
     * A null call is not finished, so the exchange watch keeps listening. Only NO_STATUS and
     * CALL_DISCONNECTED end it, and they clear the banner.
     */
    private boolean isCallFinished(OnGoingCall call) {
        if (call == null) {
            return false;
        }

        boolean finished = false;

        switch (call.getCallStatus()) {
            case DIALING_START:
            case DIALING_END:
            case STATUS_CONNECTING:
            case SETUP_START:
            case STATUS_CONNECTED:
            case CALL_CONNECTED:
            case CALL_EXCHANGE:
                // In-progress statuses can still carry an error, so it is shown here as well.
                showCallError(call);
                // keep watching.
                break;
            case NO_STATUS:
            case CALL_DISCONNECTED:
                if (isViewAttached()) {
                    view.clearOnGoingCall();
                }
                // The banner is cleared before the error dialog opens. CALL_NOTIFY_ACTION_ACCEPT
                // is not listed in this switch, so it falls to default, logs, and keeps the watch
                // going.
                showCallError(call);
                finished = true;

                break;
            default:
                logger.error("Strange thing, OnGoingCall should have a state " );
                break;

        }
        return finished;
    }


    /**
     * Two-phase watch. takeUntil emits the item that ends the first phase, and flatMap sends every
     * item through waitForCallEnd. For example, with DIALING_START, CALL_CONNECTED, CALL_EXCHANGE,
     * the first two pass through as single items; the third ends phase one and opens a second
     * stream that runs until NO_STATUS or CALL_DISCONNECTED.
     */
    private io.reactivex.Observable ongoingCallStream() {
        return callInteractor
                .getOngoingCallRepeat()
                .takeUntil(this::handleCallStatusUpdate)
                .flatMap(this::waitForCallEnd);
    }

    private Single fetchUserPreference(String userName, String password) {
        // An empty user name or password fails at once, without sending any request.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            UserPreferenceRequest userPreferenceRequest = new UserPreferenceRequest(userName, password,
                    "YOUR_APP_CONSUMER_ID");
            return userInfoInteractor.getUserPreference(userPreferenceRequest);
        } else {
            return Single.error(new Exception("No userName or password"));
        }
    }

    /**
     * A failed hangup request becomes an empty response, so the following reset step still runs.
     */
    private static CallHangupResponse fallbackHangupResponse(Throwable throwable) {
        logger.warn("hangUpOnGoingCall() requestCallHangup error", throwable);
        return new CallHangupResponse();
    }

    private void onSignOutError(Throwable throwable) {
        logger.error("handleLogoutError", throwable);
        // Clearing the flag allows history loads again after a failed sign-out; code 703 is mapped
        // to the shown error.
        loggingOut = false;
        if (isViewAttached()) {
            view.hideProgress();
            view.showApiError(ApiError.fromCode(703));
        }
    }

    /**
     * The view is cleared either way. During an active exchange the stored call is kept, so its
     * transcript can still be seen, and false is emitted. Otherwise the call reset runs.
     */
    private Observable<Boolean> resetOngoingCall() {
        // Returns the older rx.Observable type, which is the type the flatMap in hangUpOngoingCall
        // receives.
        if (isViewAttached()) {
            view.clearOnGoingCall();
            view.hideProgress();
        }
        if (!callExchangeActive) {
            return callInteractor.reset();
        } else {
            return Observable.just(false);
        }
    }

    private void onSignOutResponse(LogoutResponse response) {
        // The flag stays true only on 200, so a refused sign-out lets loadCallLogHistory run
        // again.
        loggingOut = response.getStatus().getCode() == 200;
        if (isViewAttached()) {
            view.hideProgress();
            int code = response.getStatus().getCode();
            // Only 200 counts as signed out. Any other code is mapped through ApiError.fromCode.
            if (code == 200) {
                view.showSignedOut();
            } else {
                view.showApiError(ApiError.fromCode(code));
            }
        }
    }

    /**
     * Feeds takeUntil, so a true result ends the watch and false keeps it going. It also updates
     * the view and callExchangeActive as a side effect of each status.
     */
    private boolean handleCallStatusUpdate(OnGoingCall call) {
        // A null call returns true, which ends the first phase of ongoingCallStream.
        if (call == null) {
            return true;
        }

        switch (call.getCallStatus()) {
            case DIALING_START:
            case DIALING_END:
            case STATUS_CONNECTING:
            case SETUP_START:
            case STATUS_CONNECTED:
            case CALL_CONNECTED:
                // Every status except exchange and accept clears the flag, so a later hangup
                // resets the stored call.
                callExchangeActive = false;
                if (isViewAttached()) {
                    view.updateOnGoingCall(call);
                }
                // keep watching.
                return false;

            case NO_STATUS:
            case CALL_DISCONNECTED:
                callExchangeActive = false;
                if (isViewAttached()) {
                    view.clearOnGoingCall();
                    showCallError(call);
                }
                // stop watching.
                return true;

            case CALL_EXCHANGE:
            case CALL_NOTIFY_ACTION_ACCEPT:
                // Marks an active exchange, so resetOngoingCall keeps the stored call after a
                // hangup.
                callExchangeActive = true;
                if (isViewAttached()) {
                    view.showOnGoingCall(call);
                }
                // stop watching.
                return true;

            default:
                callExchangeActive = false;
                // keep watching.
                return false;
        }
    }

    /**
     * @see #checkConversation()
     */

    private void resetCallIfSingleParticipant(OnGoingCall call) {
        // A conversation with one or no participants is treated as dead: the call object is reset
        // and its error cleared. Otherwise the view is told a call is in progress.
        if (call.getConversation().size() <= 1) {
            call.reset();
            call.setErrorResponse(null, null);
        } else if (isViewAttached()) {
            view.showCallInProgress();
        }
    }

    /**
     * @see #checkConversation()
     */

    private static void onCheckConversationError(Throwable throwable) {
        logger.error("checkConversation", throwable);
    }


    /**
     * For exchange or accept statuses, a second stream is opened that runs until isCallFinished is
     * true. Every other status passes through as a single item.
     */
    private ObservableSource waitForCallEnd(OnGoingCall call) {
        // Receives each item from the first phase of ongoingCallStream, including the exchange or
        // accept item that ended it.
        switch (call.getCallStatus()) {
            case CALL_EXCHANGE:
            case CALL_NOTIFY_ACTION_ACCEPT:
                // listen until the call is finished.
                return callInteractor.getOngoingCallRepeat()
                        .takeUntil(this::isCallFinished);
            default:
                return io.reactivex.Observable.just(call);
        }
    }

    /**
     * @see CallLogHistoryPresenter#deleteCallLog
     */

    private void onCallLogDeleted(int index, Boolean aBoolean) {
        // The row is removed only when the delete reports true and the view is attached; the index
        // must still match the view's list.
        logger.debug("deleteCallLogHistory: " + aBoolean);
        if (isViewAttached() && aBoolean) {
            view.removeCallLogAt(index);
        }
    }

    /**
     * @see CallLogHistoryPresenter#deleteCallLog
     */
    private void onDeleteCallLogError(Throwable throwable) {
        logger.error("deleteCallLogHistory: " + throwable);
        if (isViewAttached()) {
            view.showCallLogError(new ApiError(700,
                    view.getContext().getString(R.string.error_delete_call_log_history), false));
        }
    }

    /**
     * @see CallLogHistoryPresenter#loadCallLogHistory
     */
    private void onCallLogHistoryLoaded(List<CallLogHistory> logHistories) {

        // Both comparators order newest first; for example, timestamps 100, 300, 200 become 300,
        // 200, 100. Comparator.comparing is used only above API level M, and older levels use the
        // hand-written comparator.
        Comparator<CallLogHistory> comparator = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
                Comparator.comparing(CallLogHistory::getTimestamp).reversed() :
                new TimestampDescComparator();

        // Sorts the received list in place; the view gets a copy of it.
        Collections.sort(logHistories, comparator);

        if (isViewAttached()) {
            view.hideProgress();
            view.showCallLogs(new ArrayList<>(logHistories));
            // Cleared only while the view is attached, like the progress indicator.
            loadingHistory = false;
        }
    }

    /**
     * @see CallLogHistoryPresenter#loadCallLogHistory
     */
    private void onCallLogHistoryError(Throwable throwable) {
        // A failed load is shown as code 700 with the load error text.
        logger.warn("getCallLogHistory() error" + throwable);
        if (isViewAttached()) {
            view.hideProgress();
            view.showCallLogError(new ApiError(700,
                    view.getContext().getString(R.string.error_get_call_log_history), false));
            loadingHistory = false;
        }
    }

    /**
     * @apiNote callback for
     * @see CallLogHistoryPresenter#hangUpOngoingCall
     */
    private static void onHangupResult(Boolean aBoolean) {
        // The hangup outcome is only logged; the view was already updated by resetOngoingCall.
        logger.debug("hangUpOnGoingCall() onNext aBoolean:"+ aBoolean);
    }

    /**
     * @apiNote callback for
     * @see CallLogHistoryPresenter#hangUpOngoingCall
     */
    private Observable<Boolean> resetAfterHangup(CallHangupResponse callHangupResponse) {
        // The hangup response is ignored; a real or a fallback response both lead to the same
        // reset.
        return resetOngoingCall();
    }

    /**
     * @apiNote callback for
     * @see CallLogHistoryPresenter#hangUpOngoingCall
     */
    private static void onHangupError(Throwable throwable) {
        // Reached only if the reset stream fails, since hangup request errors are already turned
        // into a fallback response.
        logger.warn("hangUpOnGoingCall() error", throwable);
    }


    /**
     * Marker type: onInitError sends the user to login only for this error, while other errors are
     * just logged.
     */
    private class NotAuthorizedException extends Exception {
        public NotAuthorizedException() {
        }
    }

    /**
     * @apiNote callback for
     * @see CallLogHistoryPresenter#checkAuthentication
     */
    private static void logCallStatus(OnGoingCall onGoingCall) {
        // Items from the watch are only logged here; view updates happen inside
        // handleCallStatusUpdate and isCallFinished as the items pass.
        if (onGoingCall != null) {
            logger.debug("init() callStatus:" + onGoingCall.getCallStatus());
        }
    }

    /**
     * @apiNote callback for
     * @see CallLogHistoryPresenter#checkAuthentication
     */
    private ObservableSource startCallCheck(Boolean isLoggedIn) {
        // A logged-in user starts the call watch; otherwise the stream fails with the marker
        // exception.
        if (isLoggedIn) {
            logger.debug("init() call checkForCall() ");
            return ongoingCallStream();
        }
        return io.reactivex.Observable.error(new NotAuthorizedException());
    }

    /**
     * @apiNote callback for
     * @see CallLogHistoryPresenter#checkAuthentication
     */
    private void onInitError(Throwable throwable) {
        logger.warn("init() error ", throwable);
        // Other errors only reach the log, and the watch stays stopped until checkAuthentication
        // runs again.
        if (isViewAttached() && throwable instanceof NotAuthorizedException) {
            view.returnToLogin();
        }
    }





    /**
     * @apiNote callback for
     * @see CallLogHistoryPresenter#handleCallLogItemClick
     */
    private void handleCallLogClick(CallLogHistory callLogHistory, OnGoingCall call) {
        if (isViewAttached()) {
            // The UCID of the ongoing call read in handleCallLogItemClick; it is non-empty while a
            // call is active.
            String uCID = call.getUCID();
            // Numbers are routed only when no call is ongoing (empty UCID). 911 and the care
            // number go to the emergency screen, 988 to the lifeline screen, and all others to the
            // conversation screen.
            if (TextUtils.isEmpty(uCID)) {
                if ("911".equals(callLogHistory.getPhoneNumber()) || "8005550100".equals(callLogHistory.getPhoneNumber())) {
                    String name = callLogHistory.getName();
                    view.openEmergencyCall(name, callLogHistory.getPhoneNumber());
                } else if ("988".equals(callLogHistory.getPhoneNumber())) {
                    view.openLifeline(callLogHistory.getName(), callLogHistory.getPhoneNumber());
                } else {
                    view.startConversation(callLogHistory);
                }

            } else {
                // With a call already running, the tap hides the ongoing call banner and starts no
                // new call.
                view.hideOnGoingCall();
            }
        }
    }

    /**
     * @apiNote callback for
     * @see CallLogHistoryPresenter#handleCallLogItemClick
     */
    private static void onCallButtonError(Throwable throwable) {
        logger.error("onCallButtonClicked", throwable);
    }

    /**
     * @apiNote callback for
     * @see CallLogHistoryPresenter#updateCallLogContact
     */
    private void refreshCallLogList(Boolean aBoolean) {
        // The list is refreshed only when the table update reports true.
        if (aBoolean && isViewAttached()) {
            view.refreshCallLog();
        }
    }

  /*  UTILITY CLASS   */

    private static class TimestampDescComparator implements Comparator<CallLogHistory> {
        @Override
        public int compare(CallLogHistory lhs, CallLogHistory rhs) {
            // Comparing rhs to lhs, not lhs to rhs, gives descending order.
            return rhs.getTimestamp().compareTo(lhs.getTimestamp());
        }
    }

    /*  PUBLIC METHODS   */

    public void updateCallLogContact(Intent data, int callLogId, String phoneNumber) {
        // Set before the permission check, so the next history load passes true even when
        // permission is missing.
        loadingHistory = true;
        if (Permissions.hasContactsPermission()) {
            // The Intent's data Uri identifies the contact picked for this call log entry.
            Uri contactUri = data.getData();
            addSubscription(
                    callLogHistoryInteractor.updateCallLogTable(contactUri, callLogId, phoneNumber)
                            .doOnNext(this::refreshCallLogList)
                            .subscribe(CallLogHistoryPresenter::onCallLogUpdated, CallLogHistoryPresenter::onCallLogUpdateError));

        } else if (isViewAttached()) {
            // Without contacts permission nothing is updated; the view is asked for READ_CONTACTS
            // with request code 5002.
            view.requestPermission(Manifest.permission.READ_CONTACTS, 5002);
        }
    }

    public void lookupContactByNumber(CallLogHistory callLog) {
        if (Permissions.hasContactsPermission()) {
            // The contact matched by number decides between the add, edit and error paths in
            // openContactForm.
            addDisposable(
                    contactInteractor.getContactByPhoneNumber(callLog.getPhoneNumber())
                            .subscribe(contact -> openContactForm(callLog, contact),
                                    throwable -> onEditContactError(throwable)));
        } else if (isViewAttached()) {
            // The selected entry is handed to the view before the permission request, which uses
            // request code 5005.
            view.selectCallLog(callLog);
            view.requestPermission(Manifest.permission.READ_CONTACTS, 5005);
        }
    }

    public void deleteCallLog(long timestamp, int index) {
        // The entry is deleted by its timestamp; the index is used only to remove the row from the
        // view.
        addSubscription(
                callLogHistoryInteractor.deleteCallLogHistory(timestamp)
                        .subscribe(result -> onCallLogDeleted(index, result),
                                this::onDeleteCallLogError));
    }


    public void loadUserSetting() {
        // A new SettingInteractor is created on each call.
        addSubscription(
                new SettingInteractor().getUserSetting()
                        .subscribe(this::onUserSettingLoaded,
                                CallLogHistoryPresenter::onEmergencyServiceInfoError));
    }

    public void loadCallLogHistory() {
        // Once logout has started, history loads are ignored, until a sign-out that fails or is
        // refused clears loggingOut.
        if (loggingOut) {
            return;
        }

        if (isViewAttached()) {
            // Progress is shown before the load, and hidden by both result callbacks.
            view.showProgress(-1, -1);
        }
        addSubscription(
                callLogHistoryInteractor.getCallLogHistory(loadingHistory)
                        .subscribe(this::onCallLogHistoryLoaded, this::onCallLogHistoryError));
    }

    public void loadCustomerCareContact() {
        // Nothing happens while the view is detached, not even the network check.
        if (isViewAttached()) {
            if (!RelayUtils.isNetworkConnected()) {
                view.showNetworkError(null);
                return;
            }

            addDisposable(
                    contactInteractor.getContactByPhoneNumber("8005550100")
                            .subscribe(contact -> callContactOrCare(contact),
                                    throwable -> onContactLookupError(throwable)));
        }
    }

    public void watchOngoingCall() {
        addSubscription(
                callInteractor.getOnGoingCallObject()
                        .subscribe(this::updateCallMenuState,
                                CallLogHistoryPresenter::onSideMenuSettingError));
    }

    public void logout() {
        // Set before the requests start, so loads asked for during sign-out are skipped.
        loggingOut = true;
        if (isViewAttached()) {
            view.showProgress(-1, -1);
        }
        // FCM unregistration and sign-out are separate subscriptions with no ordering between
        // them.
        addSubscription(
                userInfoInteractor.unregisterFcm()
                        .subscribe(CallLogHistoryPresenter::onFcmUnregistered, CallLogHistoryPresenter::onFcmUnregisterError));
        addSubscription(
                callLogHistoryInteractor.signOut()
                        .subscribe(this::onSignOutResponse, this::onSignOutError));
    }


    @Override
    protected void showCallError(OnGoingCall call) {
        if (isViewAttached()) {
            // Order of checks: an error response with a status maps its code; no error at all
            // returns without clearing anything; a plain error maps to 700 when online, or to the
            // network message when offline.
            BaseResponse errorResponse = call.getErrorResponse();
            if (null != errorResponse && errorResponse.getStatus() != null) {
                view.showCallErrorDialog(ApiError.fromCode(errorResponse.getStatus().getCode()));
            } else if (call.getError() == null) {
                return;
            } else if (RelayUtils.isNetworkConnected()) {
                view.showCallErrorDialog(ApiError.fromCode(700));
            } else if (isViewAttached()) {

                ApiError err = new ApiError();
                err.setMessage(view.getContext().getString(R.string.network_error));

                view.showCallErrorDialog(err);
            }
            // Clearing the error keeps the same dialog from opening again on the next status of
            // the same call.
            call.setErrorResponse(null, null);
        }
    }

    public void hangUpOngoingCall() {
        if (isViewAttached()) {
            // Progress is hidden in resetOngoingCall once the hangup completes.
            view.showProgress(-1, -1);
        }
        addSubscription(
                callInteractor.requestCallHangup()
                        .onErrorReturn(CallLogHistoryPresenter::fallbackHangupResponse)
                        .flatMap(this::resetAfterHangup)
                        .subscribe(CallLogHistoryPresenter::onHangupResult, CallLogHistoryPresenter::onHangupError));
    }


    public void loadUserDetails() {
        addDisposable(userInfoInteractor.getUserDetails()
                .subscribe(userDetails -> showUserMenuInfo(userDetails),
                        throwable -> onUserMenuInfoError(throwable)));
    }

    public void checkAuthentication() {

        // Disposes of the previous watch so only one authentication and call watch runs at a time.
        if (null != authSubscription) {
            unsubscribe(authSubscription);
        }

        // The authentication result picks the branch in startCallCheck: the call watch or the
        // marker error.
        final io.reactivex.Observable callWatch = userInfoInteractor.isUserAuthenticated()
                .toObservable()
                .flatMap(isLoggedIn -> startCallCheck(isLoggedIn));


        addDisposable(
                authSubscription = callWatch
                        .subscribe(call -> logCallStatus((OnGoingCall) call),
                                throwable -> onInitError((Throwable) throwable)));
    }

    /**
     * The call-error dialog's OK: watch the ongoing call again.
     */
    public void retry() {
        // Restarts the whole check, including authentication, not just the call watch.
        checkAuthentication();
    }

    public void validateApplication() {

        // zip pairs the registration id with the stored user details to build one LoginRequest.
        final Flowable loginRequest = Flowable.zip(loginInteractor.getNotificationRegistrationId(),
                userInfoInteractor.getUserDetails().toFlowable(),
                (token, userDetails) -> buildLoginRequest((String) token, (UserInfo) userDetails));

        addDisposable(
                loginRequest
                        .flatMap(request -> validateAppRequest((LoginRequest) request),
                                Pair::new)
                        .flatMap(info -> handleLoginResponse((Pair<LoginRequest, LoginResponse>) info))
                        .flatMap(userPreferencesResponse -> updateUserPreferences((UserPreferencesResponse) userPreferencesResponse))
                        .subscribe(isUpdated -> onUserSettingUpdated((Boolean) isUpdated),
                                throwable -> onValidateApplicationError((Throwable) throwable)));
    }


}
