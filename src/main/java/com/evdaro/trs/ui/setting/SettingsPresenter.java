/*
 * Presenter for the settings screen: it loads and saves user preferences, clears call-log history
 * and watches the ongoing call, talking to interactors through Rx subscriptions and to the screen
 * through SettingsView. The loaded preferences are kept in currentSettings and are the baseline
 * that saveSettings compares new choices against. A successful server save also starts a
 * relay-preference update carrying the braille speed. Callbacks check isViewAttached before
 * calling the view, so results that arrive after detach do not reach it.
 */
package com.evdaro.trs.ui.setting;

import android.text.TextUtils;

import base.BasePresenter;
import app.incomingcall.AppLogger;
import app.incomingcall.RelayTypes;
import api.ApiError;
import userinfo.UserInfo;
import preferences.UserPreferences;
import app.view.SettingsView;

import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;
import com.evdaro.trs.core.callloghistory.interactors.CallLogHistoryInteractor;
import com.evdaro.trs.core.conversation.entities.OnGoingCall;
import com.evdaro.trs.core.conversation.interactors.CallInteractor;
import com.evdaro.trs.core.relaypreference.interactor.RelayPreferenceInteractor;
import com.evdaro.trs.core.settings.interactors.SettingInteractor;

class SettingsPresenter extends BasePresenter {

    private static final AppLogger logger = AppLogger.forClass(SettingsPresenter.class);

    /**
     * Null until onSettingsLoaded runs while attached; while it is null, saveSettings treats every
     * save as unchanged and only closes the screen.
     */
    private UserPreferences currentSettings;

    private SettingInteractor settingInteractor;

    private RelayPreferenceInteractor relayPreferenceInteractor;

    private CallLogHistoryInteractor callLogHistoryInteractor;
    private io.reactivex.disposables.Disposable callMonitorSubscription;
    private CallInteractor callInteractor;

    public SettingsPresenter() {
        this.settingInteractor = new SettingInteractor();
        this.relayPreferenceInteractor = new RelayPreferenceInteractor();
        this.callLogHistoryInteractor = new CallLogHistoryInteractor();
        this.callInteractor = new CallInteractor();
    }

    /**
     * <p> open the change password
     */
    public void openChangePassword() {
        if (isViewAttached()) {
            ((SettingsView) view).openChangePassword();
        }
    }

    public void clearCallHistory() {
        if (isViewAttached()) {
            ((SettingsView) view).showClearLogConfirmation();
        }
    }

    /**
     * Example: loaded English, user picks Español, so equals is false, the announcement plays and
     * persistUserSettings runs. With no change, or before settings have loaded, the screen closes
     * without a save.
     */
    public void saveSettings(UserPreferences newPrefs) {
        if (currentSettings != null && !currentSettings.equals(newPrefs)) {
            if (isViewAttached()) {
                ((SettingsView) view).showUpdatingPreferences();
            }
            persistUserSettings(newPrefs);
        } else {
            if (isViewAttached()) {
                ((SettingsView) view).closeScreen();
            }
        }
    }

    /**
     * The subscriber handles each item once. The stream ends on a NO_STATUS or CALL_DISCONNECTED
     * item.
     */
    public void startCallMonitor() {
        // The Disposable is kept so stopCallMonitor can end the stream from onDestroy. takeUntil
        // passes the matching item through before completing, so the final NO_STATUS or
        // CALL_DISCONNECTED update still reaches handleOnGoingCall. Errors are only logged.
        callMonitorSubscription = this.callInteractor.getOngoingCallRepeat()
                .takeUntil(onGoingCall -> onGoingCall.getCallStatus() == RelayTypes.CallStatus.NO_STATUS
                        || onGoingCall.getCallStatus() == RelayTypes.CallStatus.CALL_DISCONNECTED)
                .subscribe(
                        onGoingCall -> handleCallUpdate(onGoingCall),
                        error -> logCallMonitorError(error)
                );
    }

    private void handleCallUpdate(OnGoingCall onGoingCall) {
        handleOnGoingCall(onGoingCall);
    }

    private static void logCallMonitorError(Throwable error) {
        logger.error("subscribeToCallMonitor() error", error);
    }

    public void stopCallMonitor() {
        // Null when startCallMonitor never ran.
        if (callMonitorSubscription != null) {
            callMonitorSubscription.dispose();
        }
    }

    public void loadSettings() {
        if (isViewAttached()) {
            ((SettingsView) view).showProgress(-1,-1);
        }
        // The progress shown above is hidden again in onSettingsLoaded.
        this.settingInteractor.getUserSetting()
                .subscribe(
                        userInfo -> onSettingsLoaded(userInfo),
                        error -> onError(error)
                );
    }

    /**
     * Update the User Preferences
     */
    public void persistUserSettings(UserPreferences prefs) {
        if (isViewAttached()) {
            ((SettingsView) view).showProgress(-1,-1);
        }
        // map runs onUserSettingUpdated on the server's answer before the subscriber, so the relay
        // update starts before the save is reported. Example: true starts the relay update, then
        // onPrefsUpdateSuccess closes the screen; false skips the relay update and leads to
        // onPrefsUpdatedLocally; an error skips map and goes to onUserSettingSaveError.
        this.settingInteractor.updateUserPreferenceSetting(prefs)
                .map(result -> onUserSettingUpdated(prefs, result))
                .subscribe(
                        isUpdated -> onUserSettingSaved(isUpdated),
                        error -> onUserSettingSaveError(error)
                );
    }

    public void updateRelayPreferences(UserPreferences prefs) {
        if (isViewAttached()) {
            ((SettingsView) view).showProgress(-1,-1);
        }
        // Only the braille speed flag is sent; the progress shown here is hidden in
        // onRelayPreferencesUpdated.
        this.relayPreferenceInteractor.updateRelayPreferences(prefs.isStandardSpeed())
                .subscribe(
                        isUpdated -> onRelayPreferencesUpdated(isUpdated),
                        error -> onRelayPreferencesError(error)
                );
    }

    public void clearCallLogHistory() {
        // The Boolean result picks onCallLogCleared or onCallLogClearFailed; errors take the
        // shared onError path.
        this.callLogHistoryInteractor.deleteAllCallLogHistory()
                .subscribe(
                        result -> onClearCallLogResult(result),
                        error -> onError(error)
                );
    }

    private void onSettingsLoaded(UserInfo userInfo) {
        if (isViewAttached()) {
            ((SettingsView) view).hideProgress();
            // Stored only while attached, so a load that finishes after detach leaves the baseline
            // null.
            this.currentSettings = userInfo.getPreferences();
            ((SettingsView) view).bindSettings(this.currentSettings);
        }
    }

    private void onError(Throwable error) {
        logger.error("onError()", error);
        if (isViewAttached()) {
            ((SettingsView) view).showError(ApiError.fromCode(700), null);
        }
    }

    private void onClearCallLogResult(Boolean result) {
        if (result.booleanValue()) {
            // Runs after a successful delete whether or not the view is still attached.
            updateCallLogAfterClear();
            if (isViewAttached()) {
                ((SettingsView) view).onCallLogCleared();
            }
        } else {
            if (isViewAttached()) {
                ((SettingsView) view).onCallLogClearFailed();
            }
        }
    }

    private void updateCallLogAfterClear() {
        this.callInteractor.getOnGoingCallObject()
                .subscribe(
                        onGoingCall -> insertCallLogEntry(onGoingCall),
                        error -> logClearCallLogError(error)
                );
    }

    /**
     * Skips calls with an empty or null UCID or a call type of -1; otherwise inserts the callee
     * number, call type and start time, subscribing to the insert without handlers.
     */
    private void insertCallLogEntry(OnGoingCall onGoingCall) {
        if (TextUtils.isEmpty(onGoingCall.getUCID())) {
            return;
        }
        int callType = onGoingCall.getCallType();
        if (-1 == callType) {
            // Not a valid call type -- don't add the call log entry
            return;
        }
        CallLogHistory entry = new CallLogHistory(onGoingCall.getCalleePhoneNumber(), callType,
                onGoingCall.getCallStartTime());
        this.callLogHistoryInteractor.insertIntoCallLogHistory(entry).subscribe();
    }

    private static void logClearCallLogError(Throwable error) {
        logger.error("updateCallLogAfterClear()", error);
    }

    /**
     * Returns the flag unchanged so the subscriber still sees the server's answer; the relay
     * update is a side effect started only on true.
     */
    private Boolean onUserSettingUpdated(UserPreferences userPreference, Boolean isUpdated) {
        if (isUpdated.booleanValue()) {
            // Update relay preferences
            updateRelayPreferences(userPreference);
        }
        return isUpdated;
    }

    private void onUserSettingSaved(Boolean isUpdated) {
        if (isViewAttached()) {
            ((SettingsView) view).hideProgress();
            if (isUpdated.booleanValue()) {
                ((SettingsView) view).onPrefsUpdateSuccess();
            } else {
                ((SettingsView) view).onPrefsUpdatedLocally();
            }
        }
    }

    private void onUserSettingSaveError(Throwable error) {
        // A failed save is shown the same way as a false result: a local-update toast, then the
        // screen closes.
        if (isViewAttached()) {
            ((SettingsView) view).onPrefsUpdatedLocally();
        }
    }

    private void onRelayPreferencesUpdated(Boolean isUpdated) {
        // Only logs the outcome; the screen may already be finishing from onUserSettingSaved.
        if (isViewAttached()) {
            ((SettingsView) view).hideProgress();
            if (isUpdated.booleanValue()) {
                logger.debug("Relay preferences were updated");
            } else {
                logger.debug("Relay preferences update failed");
            }
        }
    }

    private void onRelayPreferencesError(Throwable error) {
        if (isViewAttached()) {
            logger.debug("Error updating relay preferences", error);
        }
    }

    /**
     * Every active or ending status listed goes to showCallError. Only NO_STATUS and
     * CALL_DISCONNECTED return true, the same statuses that end the monitor stream. Other statuses
     * are logged as errors, and a null call returns false.
     */
    private boolean handleOnGoingCall(OnGoingCall onGoingCall) {
        boolean result = false;
        if (onGoingCall == null) {
            return result;
        }
        switch (onGoingCall.getCallStatus()) {
            case DIALING_START:
            case DIALING_END:
            case STATUS_CONNECTING:
            case SETUP_START:
            case STATUS_CONNECTED:
            case CALL_CONNECTED:
            case CALL_EXCHANGE:
                showCallError(onGoingCall);
                break;
            case NO_STATUS:
            case CALL_DISCONNECTED:
                showCallError(onGoingCall);
                result = true;
                break;
            default:
                logger.error("Strange thing, OnGoingCall should have a state ");
                break;
        }
        return result;
    }


}
