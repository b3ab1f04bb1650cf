package app.chat;

import android.content.Intent;

import base.BaseView;

import app.incomingcall.RelayTypes;

import java.util.List;

import api.ApiError;
import dialog.MessageDialog;

import preferences.UserPreferences;
import com.evdaro.trs.core.contacts.entities.Contact;

/**
 * Contract for the chat screen. It combines the four chat listener callbacks with BaseView, so
 * one implementer receives all of them.
 */
public interface ChatView extends BaseView,OnRefreshListener,
        OnLoadingListener,OnMessageListener,OnScrollListener {

    /**
     * Set contact shown in the chat
     *
     * @param contact Contact
     */
    void setUserProfile(Contact contact);

    /**
     * Update view based on user preferences
     *
     * @param settings User preferences
     */
    void applySettings(UserPreferences settings);

    /**
     * Dial a new call to the number of the screen's intent
     */
    void startNewCall();

    /**
     * The conversation list is raw, so its element type is up to the caller and the implementer.
     */
    void showExistingCall( String name,String phoneNumber, List conversation);

    void showEndedCall( String name,String phoneNumber,  List conversation);

    void showConversation(List conversation);

    /**
     * Leave the call screen for its parent screen
     */
    void navigateToParent();

    /**
     * Dial the customer care number
     */
    void startCustomerCareCall();

    /**
     * Copy text to the clipboard
     *
     * @param text Text
     */
    void copyToClipboard(String text);

    /**
     * Dial an emergency number
     *
     * @param phoneNumber Emergency number
     */
    void startEmergencyCall(String phoneNumber);

    void incomingCallReceived();

    /**
     * Call states arrive as a call status value rather than as display text.
     */
    void showCallStatus(RelayTypes.CallStatus callStatus);

    void hideProgress();

    void showCallEndedAlert();

    /**
     * Open the sign-in screen
     */
    void openLogin();

    /**
     * Open an intent
     *
     * @param intent generic intent
     */
    void openIntent(Intent intent);

    /**
     * Put the focus in the message box
     */
    void focusMessageBox();

    /**
     * Show or hide the back button
     *
     * @param visible Back button visible
     */
    void showBackButton(boolean visible);

    /**
     * A received message was added (true) or merged into the last message (false).
     */
    void onMessageReceived(boolean notify);

    /**
     * Rewrites the status row at position 0.
     */
    void refreshLastMessage(String message);

    void onCallEnded();

    void showProgress(int titleRes, int messageRes);

    void dismissProgress();

    void showAlert(MessageDialog.AlertInfo alertInfo);

    void handleApiError(ApiError error, MessageDialog.AlertInfo alertInfo);

}
