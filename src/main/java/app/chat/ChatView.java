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
     * Notify recycler view data has been changed
     */
    void notifyDataChanged();

    /**
     * The params list is raw, so its element type is up to the caller and the implementer.
     */
    void showConversationDialog( String warningMessage,String action, List params);

    void showSharedDialog( String title,String warningMessage,  List params);

    void showAttachments(List params);

    /**
     * Go to the bottom of the recycler view
     */
    void scrollToLatest();

    /**
     * Close Dialog
     */
    void dismissDialog();

    /**
     * Show snackbar message
     *
     * @param message Message
     */
    void showSnackbar(String message);

    /**
     * Show contact name
     *
     * @param name Contact name
     */
    void showTitle(String name);

    void clearInput();

    /**
     * Errors arrive as a call status value rather than as display text.
     */
    void showError(RelayTypes.CallStatus statusEvent);

    void hideProgress();

    void showEmptyState();

    /**
     * Hide keyboard
     */
    void hideKeyboard();

    /**
     * Paired with hideProgress; showEmptyState is a separate state.
     */
    void showLoading();

    /**
     * Open an intent
     *
     * @param intent generic intent
     */
    void openIntent(Intent intent);

    /**
     * Finish chat activity
     */
    void finishChat();

    /**
     * Enable or disable input
     *
     * @param enabled Input enabled
     */
    void setInputEnabled(boolean enabled);

    /**
     * A received message was added (true) or merged into the last message (false).
     */
    void onMessageReceived(boolean notify);

    /**
     * Rewrites the status row at position 0.
     */
    void refreshLastMessage(String message);

    void onDialReady();

    void onCallEnded();

    void showProgress(int titleRes, int messageRes);

    void dismissProgress();

    void showAlert(MessageDialog.AlertInfo alertInfo);

    void handleApiError(ApiError error, MessageDialog.AlertInfo alertInfo);

}
