/*
 * The call log screen as its presenter sees it: on top of BaseView and the menu, scroll, call log
 * and contact interfaces, it shows, updates, hides and clears an ongoing call, offers an upgrade
 * or refuses an unsupported version, shows emergency information in English or Spanish, returns to
 * login and refreshes the log.
 */
package callui;

import com.evdaro.trs.core.conversation.entities.OnGoingCall;

import app.chat.OnScrollListener;
import app.contacts.ContactActions;
import base.BaseView;
import api.ApiError;

public interface CallLogHistoryView extends BaseView, HamburgerMenuView, OnScrollListener, CallLogView, ContactActions {

    void showCallErrorDialog(ApiError errorInfo);

    /**
     * Show ongoing call
     */
    void showOnGoingCall(OnGoingCall onGoingCall);

    /**
     * Hide ongoing call
     */
    void hideOnGoingCall();

    /**
     * update the ongoing call
     */
    void updateOnGoingCall(OnGoingCall onGoingCall);

    void clearOnGoingCall();

    /**
     * offer the upgrade of an older app version
     */
    void showUpgradePrompt();

    void showVersionNotSupported();

    void showContactEditError();

    void showEnglishEmergencyInfo();

    void returnToLogin();

    void showCallInProgress();

    void refreshCallLog();

    void showSpanishEmergencyInfo();
}
