package callui;

import com.evdaro.trs.core.conversation.entities.OnGoingCall;

import app.chat.OnScrollListener;
import app.contacts.ContactActions;
import base.BaseView;
import api.ApiError;

public interface ConversationView extends BaseView, HamburgerMenuView, OnScrollListener, CallLogView, ContactActions {

    void showContact(ApiError errorInfo);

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
     * show progress
     */
    void showLoading();

    void hideLoading();

    void showError();

    void hideError();

    void showCallEnded();

    void showCallInProgress();

    void showCallConnected();

    void showReconnecting();
}
