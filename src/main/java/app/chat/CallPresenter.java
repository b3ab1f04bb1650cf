/*
 * Runs one relay text-call screen: it turns user actions and intent data into CallInteractor
 * requests and pushes the results to a ChatView, guarding view calls with isViewAttached. An
 * outgoing call runs dialCall, then reset, dial, repeated status polling, setup and finally a
 * long-running message exchange; each step starts from the previous step's success callback, and
 * resetAll cancels the stored subscriptions. Incoming exchange text is cut at word boundaries and
 * at standalone GA markers before it is added to the conversation, and with TalkBack on, chunks
 * are also held and released in batches. Row 0 of the shared conversation list is reserved for a
 * status line that updateCallStatusView and startIncomingCall rewrite. Transcripts, contact
 * lookup, call-log entries, settings and sign-out are side paths over the same interactors.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdaro.trs.R;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.authentication.logout.entities.LogoutResponse;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;
import com.evdaro.trs.core.callloghistory.interactors.CallLogHistoryInteractor;
import com.evdaro.trs.core.contacts.entities.Contact;
import com.evdaro.trs.core.contacts.interactors.ContactInteractor;
import com.evdaro.trs.core.conversation.entities.CallHangupResponse;
import com.evdaro.trs.core.conversation.entities.CallRequest;
import com.evdaro.trs.core.conversation.entities.Conversation;
import com.evdaro.trs.core.conversation.entities.DialResponse;
import com.evdaro.trs.core.conversation.entities.ExchangeResponse;
import com.evdaro.trs.core.conversation.entities.OnGoingCall;
import com.evdaro.trs.core.conversation.entities.SetupResponse;
import com.evdaro.trs.core.conversation.entities.StatusResponse;
import com.evdaro.trs.core.conversation.interactors.CallInteractor;
import com.evdaro.trs.core.settings.interactors.SettingInteractor;
import com.evdaro.trs.core.userinfodata.interactor.UserInfoInteractor;

import app.incomingcall.AppLogger;
import app.incomingcall.Permissions;
import app.incomingcall.PropertiesLoader;
import app.incomingcall.RelayTypes;
import app.incomingcall.RelayUtils;
import app.incomingcall.UrlConstants;

import base.BasePresenter;

import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;


import dialog.MessageDialog;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import api.ApiError;
import userinfo.UserInfo;

import app.view.Language;

import preferences.UserPreferences;

public class CallPresenter extends BasePresenter<ChatView> {

    private static AppLogger log = AppLogger.forClass(CallPresenter.class);

    private Context context;

    /**
     * Handles for the outgoing-call pipeline's in-flight requests; resetAll and
     * unsubscribeExchange cancel them and null them, and the dial, status and setup callbacks also
     * unsubscribe their own handle when they move on.
     */
    private Subscription dialSubscription, statusSubscription, setupSubscription, exchangeSubscription;

    private CallInteractor callInteractor;

    private SettingInteractor settingInteractor;

    private final CallLogHistoryInteractor callLogInteractor;

    private final ContactInteractor contactInteractor;

    private final UserInfoInteractor userInfoInteractor;

    /**
     * Starts as null, so the first status drawn for a call always gets a row.
     */
    private RelayTypes.CallStatus lastCallStatus;

    /**
     * Set only by dialCall; onUserSettingForDial writes the call language into it before it is
     * dialed.
     */
    private CallRequest request;

    /**
     * Text of the last pending-status row; statuses other than DIALING_START, STATUS_CONNECTING
     * and STATUS_CONNECTED reuse it rather than building their own.
     */
    private String lastStatusText;

    /**
     * The current call's conversation list as handed over by initFromIntent and edited in place
     * here; it is raw typed, so elements are cast to Conversation where read, and
     * startIncomingCall skips its status row while it is still null.
     */
    private List conversation;

    /**
     * Set from checkUserAuthenticated and false until then, which keeps onBackPressedCallStatus
     * from navigating away from a call that is still active.
     */
    private boolean canEndCall;

    /**
     * When on, outgoing messages and built transcripts are lowercased; loaded preferences may turn
     * it off.
     */
    private boolean lowercaseEnabled;

    /**
     * Only stored and read through the accessors here; onBackPressed resets it to an empty string.
     */
    private String sessionText;

    private UserPreferences userPreferences;

    private boolean settingsUpdatePending;

    /**
     * Chosen from TalkBack state at the start of each outgoing dial and each accepted incoming
     * call; it selects the batching branch of onExchangeMessage and makes flushBufferedText send
     * held text.
     */
    private boolean bufferingEnabled;

    /**
     * Incoming-text buffers: pendingWord is text whose words are complete, and pendingRemainder is
     * the trailing partial word, starting with its space, held back until a later chunk shows
     * where it ends.
     */
    private String pendingWord = "";
    private String pendingRemainder = "";
    private boolean isGaWord = false;

    /**
     * Batching counters: emptyCount counts empty chunks toward a forced send on the third, and
     * wordCount counts chunks since the last batch send. flushBufferedText and onCallDisconnected
     * clear both.
     */
    private int emptyCount = 0;
    private int wordCount = 0;

    /**
     * Twice the batch length: onExchangeMessage releases held text once wordCount reaches half of
     * it, so the default of 10 gives a send about every five chunks.
     */
    private static int messageBufferSize = 10;

    /**
     * Set by handleGaMarker when nothing follows the marker; the next unbatched chunk then goes
     * through sendIncomingMessage rather than appendMessage, and that chunk clears it.
     */
    boolean gaEnded;

    // Optional override of the message buffer size
    static {
        // The properties file is read only with storage permission; otherwise the default of 10
        // stays.
        if (Permissions.hasStoragePermission()) {
            String bufferCount =
                    PropertiesLoader.getInstance().getProperty("messageBufferCount");
            // A missing or empty property keeps 10; a non-numeric value makes parseInt throw while
            // the class is initialized.
            messageBufferSize =  !TextUtils.isEmpty(bufferCount) ? Integer.parseInt(bufferCount) : 10;
            // 1 and negative values become 2, so half the size is at least 1. 0 passes through,
            // and then wordCount >= 0 always holds, so every non-empty chunk first sends whatever
            // is held.
            if(messageBufferSize == 1 || messageBufferSize < 0){
                messageBufferSize = 2;
            }
        }
    }

    /**
     * Uses the application context and builds its own interactor instances; no settings update is
     * pending, and lowercase stays on until preferences say otherwise.
     */
    public CallPresenter() {
        this.context = SprintIPRelayApplication.getAppContext();
        this.callInteractor = new CallInteractor();
        this.settingInteractor = new SettingInteractor();
        this.callLogInteractor = new CallLogHistoryInteractor();
        this.contactInteractor = new ContactInteractor();
        this.userInfoInteractor = new UserInfoInteractor();
        this.settingsUpdatePending = false;
        this.lowercaseEnabled = true;
    }

    public String getSessionText() {
        return sessionText;
    }

    /**
     * Reads the current call on demand and hands an email share intent to the view; any failure
     * goes to notifyError.
     */
    public void startTranscriptEmail() {
        callInteractor.getOnGoingCallObject().subscribe(this::emailTranscript, this::notifyError);
    }

    /**
     * Builds the same transcript and subject as emailTranscript, but joins them with a newline and
     * puts them on the clipboard instead of sharing them.
     */
    private void copyTranscript(OnGoingCall onGoingCall) {
        String displayName;
        // Falls back to the phone number when there is no callee name; this value labels received
        // lines and fills the subject.
        if (!TextUtils.isEmpty(onGoingCall.getCalleeName())) {
            displayName = onGoingCall.getCalleeName();
        } else {
            displayName = onGoingCall.getCalleePhoneNumber();
        }
        String transcript = buildTranscript(onGoingCall.getConversation(), displayName);
        // The subject format string takes the display name first and the formatted call start time
        // second.
        String emailSubject = String.format(SprintIPRelayApplication.getAppContext()
                        .getString(R.string.email_Subject), displayName,
                RelayUtils.formatDate(onGoingCall.getCallStartTime()));
        if (isViewAttached()) {
            view.copyToClipboard(emailSubject + "\n" + transcript);
        }
    }

    public void startTranscriptCopy() {
        log.debug("transcripts: thread" + Thread.currentThread());
        callInteractor.getOnGoingCallObject().subscribe(this::copyTranscript, this::notifyError);
    }

    private void emailTranscript(OnGoingCall onGoingCall) {
        log.debug("transcripts: thread" + onGoingCall.hashCode() + "size" + onGoingCall.getConversation().size());
        String displayName;
        if (!TextUtils.isEmpty(onGoingCall.getCalleeName())) {
            displayName = onGoingCall.getCalleeName();
        } else {
            displayName = onGoingCall.getCalleePhoneNumber();
        }
        String transcript = buildTranscript(onGoingCall.getConversation(), displayName);
        String emailSubject = String.format(SprintIPRelayApplication.getAppContext()
                        .getString(R.string.email_Subject), displayName,
                RelayUtils.formatDate(onGoingCall.getCallStartTime()));

        if (isViewAttached()) {
            view.openIntent(buildShareIntent(emailSubject, transcript));
        }
    }

    private Intent buildShareIntent(String emailSubject, String transcript) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, transcript);
        shareIntent.setType("text/plain");
        // Only the last setType takes effect, so the intent goes out as message/rfc822, with the
        // subject and the transcript as extras.
        shareIntent.setType("message/rfc822");
        return shareIntent;
    }

    /**
     * Each entry becomes a blank line, a speaker label and the message: received rows use the
     * given name and sent rows the localized "me" string. A received "hi" and then a sent "ok"
     * give "\n\nname: hi\n\nme: ok". Status rows are stored as sent rows, so they appear here too.
     * With lowercase on, the whole result is lowercased, names included.
     */
    private String buildTranscript(List conversationList, String name) {
        String transcript = "";
        Context context = SprintIPRelayApplication.getAppContext();
        for (Object conversationObject : conversationList) {
            Conversation conversation = (Conversation) conversationObject;
            if (conversation.messageFrom().equals(Conversation.MESSAGE_FROM.RECEIVE)) {
                transcript = transcript.concat("\n\n" + name);
            } else {
                transcript = transcript.concat("\n\n" + context.getString(R.string.me));
            }
            transcript = transcript.concat(": " + conversation.getMessage());
        }
        if (lowercaseEnabled) {
            transcript = transcript.toLowerCase();
        }
        log.debug("Conversation Transcript:" + transcript);

        return transcript;
    }

    /**
     * Wipes the error and error response stored on the current call.
     */
    private void clearOnGoingCallError() {
        callInteractor.getOnGoingCallObject()
                .subscribe(onGoingCall -> clearCallError(onGoingCall));
    }

    /**
     * Picks the reaction by cause. With no connection, it shows an alert whose confirm runs
     * onBackPressed. With a connection but a network-type throwable, it shows a plain alert.
     * Otherwise it sends the generic code 700 through showErrorCode, the same code
     * onStatusResponse uses when polling runs out of time. Each path clears the call's stored
     * error, and while the view is detached nothing is shown or cleared.
     */
    private void notifyError(Throwable throwable) {
        if (!RelayUtils.isNetworkConnected()) {
            if (isViewAttached()) {
                view.showAlert(new MessageDialog.AlertListener() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        onBackPressed();
                    }
                });
                clearOnGoingCallError();
            }
        } else if (RelayUtils.isNetworkError(throwable)) {
            if (isViewAttached()) {
                clearOnGoingCallError();
                view.showAlert(new MessageDialog.AlertListener());
            }
        } else {
            showErrorCode(ApiError.fromCode(700));
        }
        log.error("notifyErrorToView()", throwable);
    }

    /**
     * Raised by toContactOption when a lookup finds no contact id; onContactError drops it without
     * reporting.
     */
    private class NoContactException extends Exception {
        public NoContactException() {
        }
    }

    /**
     * Cancels the four call-pipeline subscriptions. It leaves the text buffers and the
     * interactor's stored call alone; resetCallData handles the latter.
     */
    public void resetAll() {
        log.debug("resetAll() :: Unsubscribing call subscribers");
        if (dialSubscription != null && !dialSubscription.isUnsubscribed()) {
            dialSubscription.unsubscribe();
            dialSubscription = null;
        }
        if (statusSubscription != null && !statusSubscription.isUnsubscribed()) {
            statusSubscription.unsubscribe();
            statusSubscription = null;
        }
        if (setupSubscription != null && !setupSubscription.isUnsubscribed()) {
            setupSubscription.unsubscribe();
            setupSubscription = null;
        }
        if (exchangeSubscription != null && !exchangeSubscription.isUnsubscribed()) {
            exchangeSubscription.unsubscribe();
            exchangeSubscription = null;
        }
        lastCallStatus = null;
    }

    public void resetCallData() {
        log.debug("resetCallData()");
        // Fire-and-forget reset of the interactor's call data; the outcome is not observed.
        callInteractor.reset().subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public void setSessionText(String sessionText) {
        this.sessionText = sessionText;
    }

    /**
     * Lowercases the text when enabled, then hands it to the interactor with setMessageForSending
     * and ignores the result.
     */
    public void sendMessage(String messageText) {
        String message = lowercaseEnabled ? messageText.toLowerCase() : messageText;
        callInteractor.setMessageForSending(message).subscribe();
    }

    /**
     * The answer sets canEndCall and the back-button visibility; the disposable is tracked by the
     * base presenter.
     */
    public void checkUserAuthenticated() {
        addDisposable(userInfoInteractor.isUserAuthenticated()
                .subscribe(this::setCanEndCall, CallPresenter::logBackButtonError));
    }

    public boolean isLowercaseEnabled() {
        return lowercaseEnabled;
    }

    /**
     * Shows progress, then starts the FCM unregister call and the sign-out call independently. The
     * unregister result is only logged, and both the success and the failure of sign-out end on
     * the login screen.
     */
    public void signOut() {
        if (isViewAttached()) {
            view.showProgress(-1, -1);
        }
        addSubscription(userInfoInteractor.unregisterFcm().subscribe(CallPresenter::logFcmUnregister, CallPresenter::logFcmError));
        addSubscription(callLogInteractor.signOut().subscribe(this::onSignOutSuccess, this::onLogoutError));
    }

    private void onSignOutSuccess(LogoutResponse logoutResponse) {
        log.debug("Sign-Out Successful");
        if (isViewAttached()) {
            view.dismissProgress();
            view.openLogin();
        }
    }

    private static void logFcmError(Throwable throwable) {
        log.error("unregisterFcm() ", throwable);
    }

    private static void logFcmUnregister(Boolean aBoolean) {
        log.debug("unregisterFcm() " + aBoolean);
    }

    private void onLogoutError(Throwable throwable) {
        log.error("handleLogoutError", throwable);
        if (isViewAttached()) {
            view.dismissProgress();
            view.openLogin();
        }
    }

    /**
     * Ignored when the UCID is empty. Otherwise it stores the caller on the interactor and puts
     * the call-connected status in row 0 when initCall has set the list, inserting the row if the
     * list is empty. It then focuses the input and opens the message exchange, skipping dialing,
     * polling and setup.
     */
    public void startIncomingCall(String callerName, String phoneNumber, String ucid, long callStartTime) {
        log.debug("startIncomingCall() ");
        if (!TextUtils.isEmpty(ucid)) {
            callInteractor.setIncomingCallData(callerName, phoneNumber, ucid, callStartTime);
            if (conversation != null) {
                if (conversation.size() > 0) conversation.remove(0);
                conversation.add(0, new Conversation(context.getString(R.string.call_connected),
                        callStartTime,
                        Conversation.MESSAGE_FROM.SEND));
                if (isViewAttached()) {
                    view.refreshLastMessage("");
                }
            }
            onCallConnected();
            startMessageExchange();
        }
    }

    /**
     * Preferences reach this presenter only through setUserPreferences; a failure goes to
     * notifyError.
     */
    public void loadUserSetting() {
        settingInteractor.getUserSetting().map(UserInfo::getPreferences)
                .subscribe(this::setUserPreferences, this::notifyError);
    }

    /**
     * Preferences are stored only while a view is attached. Until a delivery made while attached,
     * buildTranscript and sendMessage keep the lowercase default, which is on.
     */
    private void setUserPreferences(UserPreferences userPreferences) {
        if (isViewAttached()) {
            this.userPreferences = userPreferences;
            view.applySettings(userPreferences);
            lowercaseEnabled = this.userPreferences.isLowercaseEnabled();
        }
    }

    /**
     * Needs loaded preferences, a pending change and a connection. The flag is cleared as soon as
     * the request is sent, whatever the result.
     */
    public void saveUserSetting() {
        if (userPreferences != null && settingsUpdatePending && RelayUtils.isNetworkConnected()) {
            settingInteractor.updateUserPreferenceSetting(userPreferences)
                    .subscribe(CallPresenter::onSettingSaved, CallPresenter::onSettingSaveError);
            settingsUpdatePending = false;
        }
    }

    private static void onSettingSaved(Boolean aBoolean) {
    }

    private static void onSettingSaveError(Throwable throwable) {
    }

    /**
     * Empty or null text is dropped. Other text is timestamped now and passed to
     * appendIncomingMessageToConversation, and the returned boolean sets the send control in
     * onMessageAppended.
     */
    public void appendMessage(String message, Conversation.MESSAGE_FROM messageFrom) {
        if (!TextUtils.isEmpty(message)) {
            Conversation conversation = new Conversation(message, System.currentTimeMillis(), messageFrom);
            callInteractor.appendIncomingMessageToConversation(conversation)
                    .subscribe(this::onMessageAppended,
                            CallPresenter::logAppendError);
        }
    }

    private void onMessageAppended(Boolean isMessageAppended) {
        // The flag is inverted: a true result disables sending and false enables it.
        setSendEnabled(!isMessageAppended);
    }

    private static void logAppendError(Throwable throwable) {
        log.error("Exception appendMessageToConversation() ", throwable);
    }

    /**
     * Clears the session text, then lets the current call decide whether to discard it or only
     * leave the screen.
     */
    public void onBackPressed() {
        log.debug("backPressed()");
        sessionText = "";
        callInteractor.getOnGoingCallObject()
                .subscribe(this::onBackPressedCallStatus, this::notifyError);
    }

    /**
     * The call is reset and the conversation deleted only when there is no UCID and the call is
     * disconnected. Otherwise it is kept and scrolled to the end.
     */
    private void onBackPressedCallStatus(OnGoingCall onGoingCall) {
        if (TextUtils.isEmpty(onGoingCall.getUCID())
                && onGoingCall.getCallStatus().equals(RelayTypes.CallStatus.CALL_DISCONNECTED)) {
            log.debug("backPressed() " + "Deleting Conversation as UCID is null and Call has been disconnected.");
            resetCallData();
            SprintIPRelayApplication.getNotificationHelper().clearCallState();
            deleteConversation();
        } else {
            log.debug("backPressed() " + "Ending Conversation. UCID : " + onGoingCall.getUCID() +
                    ", Call Status : " + onGoingCall.getCallStatus());
            // Leaves only once checkUserAuthenticated has reported true; otherwise the back press
            // has no visible effect.
            if (isViewAttached() && canEndCall) {
                view.navigateToParent();
            }
        }
    }

    @Override
    protected void showCallError(OnGoingCall onGoingCall) {
        log.debug("checkError() "
                + "Error:" + onGoingCall.getError()
                + " Response:" + onGoingCall.getErrorResponse());
        super.showCallError(onGoingCall);
    }

    /**
     * Keeps the handle for unsubscribeExchange and also registers it with the base presenter's
     * subscriptions.
     */
    public void startMessageExchange() {
        log.debug("callExchangeRequest() ");
        exchangeSubscription =
                callInteractor.requestMessageExchange()
                        .subscribe(this::onExchangeResponse, this::onExchangeError);
        addSubscription(exchangeSubscription);
    }

    /**
     * Stops the exchange, shows either the no-connection alert or notifyError's reaction, then
     * hangs up. hangUp flushes held text first, so text received before the failure still reaches
     * the conversation.
     */
    private void onExchangeError(Throwable throwable) {
        log.error("callExchangeRequest() Error in Exchange:" + throwable.getMessage());
        unsubscribeExchange();
        if (isViewAttached()) {
            if (!RelayUtils.isNetworkConnected()) {
                view.showAlert(null);
                clearOnGoingCallError();
            } else {
                notifyError(throwable);
            }
        }
        hangUp();
    }

    private void onExchangeResponse(ExchangeResponse exchangeResponse) {
        // Progress is hidden only after an exchange that carried queued outgoing text and left
        // nothing unsent.
        if (callInteractor.isAllMessagesSent() && exchangeResponse.isMessageSentWithExchangeRequest()) {
            showExchangeView();
        }
        exchangeResponse.logResponse();
        String message = exchangeResponse.getResponse().getMessage();
        isGaWord = false;
        // 420 and 405 end the exchange and are handled as a disconnect, after held text is sent.
        // Any other non-200 code is ignored and the exchange goes on.
        if (exchangeResponse.getStatus().getCode() == 200) {
            onExchangeMessage(message);
        } else if (exchangeResponse.getStatus().getCode() == 420 || exchangeResponse.getStatus().getCode() == 405) {
            // Must come before onCallDisconnected, which drops the buffers without sending them.
            flushBufferedText();
            unsubscribeExchange();
            onCallDisconnected();
        }
    }

    /**
     * Works in two modes. Without batching, each chunk is cut at its last space and the completed
     * words go out at once, through handleGaMarker when they hold a GA marker. With batching
     * (TalkBack on), completed words pile up in pendingWord and go out when wordCount reaches half
     * the buffer size or on the third empty chunk.
     */
    private void onExchangeMessage(String message) {
        int messageLength = message.length();
        if (bufferingEnabled) {
            // Empty chunks are only counted; the third one sends what is held and restarts the
            // count.
            if (TextUtils.isEmpty(message)) {
                emptyCount++;
                if(emptyCount == 3){
                    sendIncomingMessage(pendingWord);
                    pendingWord = "";
                    emptyCount = 0;
                }
            } else if (wordCount >= messageBufferSize / 2) {
                // The count is checked before this chunk is added, so the batch holds only earlier
                // chunks. With size 10, once five chunks (empty ones included) are counted, the
                // next non-empty chunk first releases what they left in pendingWord.
                isGaWord = containsGaMarker(pendingWord);
                if (isGaWord) {
                    handleGaMarker(pendingWord);
                } else {
                    sendIncomingMessage(pendingWord);
                }
                pendingWord = "";
                wordCount = 0;
            }
            // Everything before the last space is complete and joins pendingWord behind the
            // previous remainder, and the text from the last space on becomes the new remainder.
            // With remainder " th" and chunk "ere we go", pendingWord gains " there we" and the
            // remainder becomes " go". With a GA marker, the space at the cut is kept so " GA "
            // stays matchable.
            if (message.contains(" ") && !containsExcludedPhrase(message)) {
                int endPoint = message.lastIndexOf(" ");
                if (containsGaMarker(message)) {
                    pendingWord = pendingWord.concat(pendingRemainder + message.substring(0, endPoint + 1));
                } else {
                    pendingWord = pendingWord.concat(pendingRemainder + message.substring(0, endPoint));
                }

                pendingRemainder = message.substring(endPoint, messageLength);
            } else {
                // The chunk has no usable space or holds an excluded GA phrase, so it joins whole;
                // then the last word of all held text is moved back to the remainder. Held "hi",
                // remainder " th" and chunk "ere" leave "hi" and " there". The split test looks at
                // the chunk, not the held text, for excluded phrases.
                pendingWord = pendingWord.concat(pendingRemainder + message);
                pendingRemainder = "";

                if (pendingWord.contains(" ") && !containsExcludedPhrase(message)) {
                    int startPoint = pendingWord.lastIndexOf(" ");
                    String tmpPendingWord = pendingWord;
                    pendingWord = pendingWord.substring(0, startPoint);
                    pendingRemainder = tmpPendingWord.substring(startPoint, tmpPendingWord.length());
                }
            }
            wordCount++;
        } else {
            // Here pendingWord is rebuilt from this chunk alone, replacing whatever it held
            // before.
            bufferTextChunk(message, messageLength);
            // This chunk is not checked for a GA marker; it only consumes the flag.
            if (gaEnded) {
                sendIncomingMessage(pendingWord);
                gaEnded = false;
            } else {
                isGaWord = containsGaMarker(pendingWord);
                if (isGaWord) {
                    handleGaMarker(pendingWord);
                } else {
                    appendMessage(pendingWord, Conversation.MESSAGE_FROM.RECEIVE);
                }
            }
        }
    }

    /**
     * Uses the same word-boundary split as the batching branch of onExchangeMessage, but assigns
     * pendingWord instead of adding to it.
     */
    private void bufferTextChunk(String message, int messageLength) {
        if (message.contains(" ") && !containsExcludedPhrase(message)) {
            int startPoint = message.lastIndexOf(" ");
            if (containsGaMarker(message)) {
                pendingWord = pendingRemainder + message.substring(0, startPoint + 1);
            } else {
                pendingWord = pendingRemainder + message.substring(0, startPoint);
            }
            pendingRemainder = message.substring(startPoint, messageLength);
        } else {
            pendingWord = pendingRemainder + message;
            pendingRemainder = "";

            if (pendingWord.contains(" ") && !containsExcludedPhrase(message)) {
                int endPoint = pendingWord.lastIndexOf(" ");
                String tmpPendingWord = pendingWord;
                pendingWord = pendingWord.substring(0, endPoint);
                pendingRemainder = tmpPendingWord.substring(endPoint, tmpPendingWord.length());
            }
        }
    }

    /**
     * Phrases that mention GA rather than use it as a turn marker. Matching is case-sensitive and
     * needs the exact spacing, and a chunk containing one is not split at its last space and is
     * not treated as holding a marker.
     */
    private boolean containsExcludedPhrase(String text) {
        return text.contains(" GA to SK ") || text.contains(" GA or SK ") ||
                text.contains(" \"GA\" ") || text.contains(" GA o SK ");
    }

    /**
     * Splits held text at the first standalone GA, trying uppercase before lowercase, and appends
     * everything up to and including the space after it. The text after the marker is put in front
     * of the remainder. Its part up to the last space goes out at once as a separate incoming
     * message, and its last word stays held.
     */
    private void handleGaMarker(String message) {
        // Stays 0 when neither form is present, a case each caller rules out with containsGaMarker
        // first.
        int mark = 0;
        if (message.contains(" GA ")) {
            // position of the standalone marker, not of a word that starts with it
            mark = message.indexOf(" GA ") + 1;
        } else if (message.contains(" ga ")) {
            mark = message.indexOf(" ga ") + 1;
        }
        // For "yes GA hi " with remainder " th": mark is 4, "yes GA " is appended, the rest
        // becomes "hi  th", "hi  " is sent, and " th" stays held.
        String relayMessage = message.substring(0, mark + 3);
        pendingRemainder = message.substring(mark + 3, message.length()) + pendingRemainder;
        String[] separatedMessage = message.split(" ");
        String lastWord = separatedMessage[separatedMessage.length - 1];
        // True when the marker is the last word or when at most one space follows it; in the
        // example above it is false because "hi" follows.
        gaEnded = lastWord.equals("GA") || lastWord.equals("ga") || TextUtils.isEmpty(pendingRemainder) || pendingRemainder.equals(" ");

        appendMessage(relayMessage, Conversation.MESSAGE_FROM.RECEIVE);

        if (pendingRemainder.contains(" ")) {
            int idx = pendingRemainder.lastIndexOf(" ");
            pendingWord = pendingRemainder.substring(0, idx + 1);
            pendingRemainder = pendingRemainder.substring(idx, pendingRemainder.length());
        } else {
            pendingWord = pendingRemainder;
        }

        // A lone space is not sent; with "ok GA " only the space after the marker is left, so
        // nothing goes out after the appended turn.
        if (!pendingWord.equals(" ")) {
            sendIncomingMessage(pendingWord);
        }

        // Whatever was sent is cleared, and the remainder keeps the last partial word.
        pendingWord = "";
    }

    /**
     * Needs a space on both sides, so GA at the very start of the text or with no following space
     * is not a marker.
     */
    private boolean containsGaMarker(String text) {
        return (text.contains(" GA ") || text.contains(" ga ")) && !containsExcludedPhrase(text);
    }

    /**
     * Timestamped now and passed to addIncomingMessageToConversation; failures are only logged.
     */
    private void sendIncomingMessage(String incomingMessage) {
        Conversation conversation = new Conversation(incomingMessage, System.currentTimeMillis(),
                Conversation.MESSAGE_FROM.RECEIVE);
        callInteractor.addIncomingMessageToConversation(conversation)
                .subscribe(this::onIncomingMessageAdded, CallPresenter::logAddConversationError);
    }

    /**
     * Only ever enables sending; a false result leaves the control as it was.
     */
    private void onIncomingMessageAdded(Boolean isSendEnabled) {
        if (isSendEnabled) {
            setSendEnabled(true);
        }
    }

    private static void logAddConversationError(Throwable throwable) {
        log.error("Exception : addNewConversation()", throwable);
    }

    private void setSendEnabled(boolean enable) {
        if (isViewAttached()) {
            view.onMessageReceived(enable);
        }
    }

    private void showExchangeView() {
        if (isViewAttached()) {
            view.hideProgress();
        }
    }

    private void setCanEndCall(Boolean isUserAuthenticated) {
        canEndCall = isUserAuthenticated;
        if (isViewAttached()) {
            view.showBackButton(isUserAuthenticated);
        }
    }

    private static void logBackButtonError(Throwable throwable) {
        log.error("setBackButtonStatus() error", throwable);
    }

    private void unsubscribeExchange() {
        if (exchangeSubscription != null && !exchangeSubscription.isUnsubscribed()) {
            exchangeSubscription.unsubscribe();
            exchangeSubscription = null;
        }
    }

    /**
     * Held text is released before the hangup request, because both hangup outcomes go on to
     * onCallDisconnected, which clears the buffers.
     */
    public void hangUp() {
        flushBufferedText();
        callInteractor.requestCallHangup()
                .subscribe(this::onHangupResponse, this::onHangupError);
    }

    /**
     * Only batching mode sends anything here. Text with a GA marker goes through handleGaMarker;
     * otherwise the held words plus the remainder go out as one message, so "hello there" with "
     * fri" sends "hello there fri". Both modes end with all buffers and counters cleared.
     */
    private void flushBufferedText() {
        if (bufferingEnabled) {
            if (TextUtils.isEmpty(pendingWord) && TextUtils.isEmpty(pendingRemainder)) {
                // Nothing to do here...
            } else if (containsGaMarker(pendingWord)) {
                handleGaMarker(pendingWord);
            } else {
                if (!TextUtils.isEmpty(pendingRemainder)) {
                    pendingWord = pendingWord + pendingRemainder;
                }
                sendIncomingMessage(pendingWord);
            }
        }
        pendingRemainder = "";
        pendingWord = "";
        wordCount = 0;
        emptyCount = 0;
    }

    /**
     * Success and failure take the same path, so a failed hangup still leaves the screen ended and
     * the pipeline cancelled.
     */
    private void onHangupResponse(CallHangupResponse callHangupResponse) {
        callHangupResponse.logResponse();
        onCallDisconnected();
        resetAll();
    }

    private void onHangupError(Throwable throwable) {
        onCallDisconnected();
        resetAll();
        log.error("Error in Hangup:" + throwable.getMessage());
    }

    private void onCallConnected() {
        log.info("notifyOnCallConnected() Call Connected Successfully");
        if (isViewAttached()) {
            view.focusMessageBox();
        }
    }

    /**
     * Drops held text unsent; callers that need it delivered flush it first.
     */
    private void onCallDisconnected() {
        log.info("Call Disconnected Successfully");
        if (isViewAttached()) {
            view.onCallEnded();
            view.dismissProgress();
        }
        pendingRemainder = "";
        pendingWord = "";
        wordCount = 0;
        emptyCount = 0;
    }

    /**
     * Shows progress, then ends the call according to its current stored status.
     */
    public void endCall() {
        if (isViewAttached()) {
            view.showProgress(-1, -1);
        }
        callInteractor.getOnGoingCallObject()
                .subscribe(this::endCall, this::notifyError);
    }

    private void endCall(OnGoingCall onGoingCall) {
        // During the exchange, the stream is stopped first so no more text arrives while hanging
        // up; in any earlier state the screen closes at once. Both cases then send the hangup.
        if (onGoingCall.getCallStatus() == RelayTypes.CallStatus.CALL_EXCHANGE) {
            unsubscribeExchange();
        } else {
            if (isViewAttached()) {
                view.navigateToParent();
                view.dismissProgress();
            }
        }

        hangUp();
    }

    /**
     * Cancels the call subscriptions and leaves the screen.
     */
    public void deleteConversation() {
        log.debug("deleteConversation()");
        resetAll();
        if (isViewAttached()) {
            view.navigateToParent();
        }
    }

    public void checkShortConversation() {
        callInteractor.getOnGoingCallObject().subscribe(this::deleteIfShort, this::notifyError);
    }

    /**
     * A size of 1 or less means at most the status row at position 0 exists.
     */
    private void deleteIfShort(OnGoingCall onGoingCall) {
        if (onGoingCall.getConversation().size() <= 1) {
            deleteConversation();
        }
    }

    /**
     * Starts the outgoing pipeline. Settings give the call language, a call-log entry of type 1 is
     * written, TalkBack state fixes batching, the interactor is reset, and only then does
     * onResetDone dial.
     */
    public void dialCall(CallRequest callRequest) {
        this.request = callRequest;
        settingInteractor.getUserSetting().subscribe(userInfo -> onUserSettingForDial(callRequest, userInfo), this::notifyError);
    }

    private void onUserSettingForDial(CallRequest callRequest, UserInfo userInfo) {
        request.setLanguage(toLanguage(userInfo.getLanguage()));
        addCallLogEntry(callRequest.getPhoneNumber(), 1, System.currentTimeMillis());
        resetCallSession();
    }

    /**
     * Any code other than the English one, null included, maps to Spanish.
     */
    public RelayTypes.Language toLanguage(String language) {
        return Language.ENGLISH.getCode().equals(language) ? RelayTypes.Language.ENGLISH : RelayTypes.Language.SPANISH;
    }

    private void addCallLogEntry(String phoneNumber, int callType, long callTimeStamp) {
        callLogInteractor.insertIntoCallLogHistory(new CallLogHistory(phoneNumber,
                callType, callTimeStamp))
                .subscribe(CallPresenter::logCallLogAdded, CallPresenter::logCallLogError);
    }

    private static void logCallLogAdded(Boolean aBoolean) {
        log.debug("Is Call Log Entry Added:" + aBoolean);
    }

    private static void logCallLogError(Throwable throwable) {
        log.error("Error While Adding to callLog");
    }

    private void resetCallSession() {
        bufferingEnabled = RelayUtils.isTalkBackEnabled(SprintIPRelayApplication.getAppContext());
        callInteractor.reset().subscribe(this::onResetDone, CallPresenter::logResetError);
    }

    private static void logResetError(Throwable throwable) {
        log.error("dialCall() :: Error in reset() :: ", throwable);
    }

    /**
     * DIALING_START draws the connecting row before the dial goes out; the returned handle is kept
     * for resetAll.
     */
    private void onResetDone(Boolean aBoolean) {
        updateCallStatusView(RelayTypes.CallStatus.DIALING_START);
        dialSubscription = callInteractor.dial(request)
                .subscribe(this::onDialResponse, this::onDialError);
    }

    private void onDialError(Throwable throwable) {
        log.error("dialCall() error dial", throwable);
        notifyError(throwable);
    }

    /**
     * The dial handle is released on any answer. Only a 200 moves on to status polling; any other
     * code goes straight to the view as an API error, leaving the status at DIALING_END.
     */
    private void onDialResponse(DialResponse dialResponse) {
        dialResponse.logResponse();
        dialSubscription.unsubscribe();
        updateCallStatusView(RelayTypes.CallStatus.DIALING_END);
        if (dialResponse.getStatus().getCode() == 200) {
            startStatusPolling();
        } else {
            if (isViewAttached()) {
                showErrorCode(ApiError.fromCode(dialResponse.getStatus().getCode()));
            }
        }
    }

    /**
     * Opens one long-running stream; each StatusResponse lands in onStatusResponse until it
     * unsubscribes.
     */
    private void startStatusPolling() {
        updateCallStatusView(RelayTypes.CallStatus.STATUS_CONNECTING);
        statusSubscription = callInteractor.statusRepeatConversation()
                .subscribe(this::onStatusResponse, this::onStatusError);
    }

    /**
     * A 200 that reports a connection stops polling and starts setup. A 200 without one keeps
     * polling until the response says its time has elapsed, then fails with code 700. A non-200
     * answer fails with its own code.
     */
    private void onStatusResponse(StatusResponse response) {
        response.logResponse();
        int code;
        if (response.getStatus().getCode() == 200) {

            if (response.getResponse().isCallConnected()) {
                statusSubscription.unsubscribe();
                updateCallStatusView(RelayTypes.CallStatus.STATUS_CONNECTED);
                startCallSetup();
                return;
            } else if (!response.isToStopOnTimeElapsed()) {
                // Repeats the same status, so after the first poll updateCallStatusView leaves the
                // row alone.
                updateCallStatusView(RelayTypes.CallStatus.STATUS_CONNECTING);
                return;
            } else {
                code = 700;
            }
        } else {
            code = response.getStatus().getCode();
        }

        showErrorCode(ApiError.fromCode(code));
    }

    private void onStatusError(Throwable throwable) {
        log.error("callStatusRequest() error statusRepeatConversation", throwable);
        notifyError(throwable);
    }

    private void startCallSetup() {
        updateCallStatusView(RelayTypes.CallStatus.SETUP_START);
        setupSubscription = callInteractor.requestCallSetup()
                .subscribe(this::onCallSetupResponse, this::onSetupError);
    }

    private void onSetupError(Throwable throwable) {
        log.error("callSetupRequest() error requestCallSetup", throwable);
        notifyError(throwable);
    }

    /**
     * Only a 200 finishes connecting: it stops the setup stream, marks the call connected for the
     * notification helper and opens the exchange. Other codes are shown as API errors.
     */
    private void onCallSetupResponse(SetupResponse setupResponse) {
        setupResponse.logResponse();

        int code = setupResponse.getStatus().getCode();
        if (code == 200) {
            setupSubscription.unsubscribe();
            updateCallStatusView(RelayTypes.CallStatus.CALL_CONNECTED);
            this.onCallConnected();

            SprintIPRelayApplication.getNotificationHelper().markCallConnected();

            startMessageExchange();
        } else {
            showErrorCode(ApiError.fromCode(code));
        }
    }

    private void showErrorCode(ApiError apiError) {
        if(isViewAttached()){
            view.handleApiError(apiError,null);
            clearOnGoingCallError();
        }
    }

    /**
     * Reads the status from the interactor's call, not from lastCallStatus; errors are only
     * logged.
     */
    public void refreshCallStatus() {
        callInteractor.getOnGoingCallObject().subscribe(this::updateCallStatus, CallPresenter::logStatusError);
    }

    private void updateCallStatus(OnGoingCall onGoingCall) {
        log.debug("getCallStatus() " + " getCallStatus:" + onGoingCall.getCallStatus());
        if (isViewAttached()) {
            view.showCallStatus(onGoingCall.getCallStatus());
        }
    }

    private static void logStatusError(Throwable throwable) {
        log.warn("getCallStatus() " + " Error", throwable);
    }

    /**
     * Looks up the contact, copies it when it has an id, and shows it. An unknown number ends in
     * NoContactException, which is not reported.
     */
    public void lookupContact(String phoneNumber) {
        addDisposable(contactInteractor.getContactByPhoneNumber(phoneNumber)
                .flatMap(this::toContactOption)
                .subscribe(this::showContact, this::onContactError));
    }

    /**
     * Rebuilds the contact from its fields, so the view receives a new object rather than the one
     * the interactor returned.
     */
    private Single<Contact> toContactOption(Contact contact) {
        if (!TextUtils.isEmpty(contact.getId())) {
            Contact contactCopy = new Contact(contact.getId(), contact.getName(),
                    contact.getNumberType(), contact.getNumber(), contact.getPhotoUri(), contact.isFavorite());
            return Single.just(contactCopy);
        } else {
            Exception error = new NoContactException();
            return Single.error(error);
        }
    }

    private void showContact(Contact contact) {
        if (isViewAttached()) {
            view.setUserProfile(contact);
        }
    }

    private void onContactError(Throwable throwable) {
        if (!(throwable instanceof NoContactException)) {
            log.warn("getContactFromNumber() error getContactByPhoneNumber", throwable);
            notifyError(throwable);
        }
    }

    /**
     * Uses its own interactor instance and ignores the result. The int is the call-log type: 0
     * after an accepted incoming call, and 2 where a missed caller is also recorded.
     */
    private void insertCallLog(String phoneNumber, long callTimestamp, int callType) {
        new CallLogHistoryInteractor().insertIntoCallLogHistory(new CallLogHistory(
                phoneNumber, callType, callTimestamp)).subscribe();
    }

    /**
     * Must run before status drawing and startIncomingCall, because it sets the conversation list
     * they edit.
     */
    public void initCall(Intent intent) {
        callInteractor.getOnGoingCallObject().subscribe(onGoingCall -> initFromIntent(intent, onGoingCall),
                this::notifyError);
    }

    /**
     * A non-null UCID means a call is already in progress, and it is shown as it stands; an empty
     * UCID string also counts as present here. Without one, the stored status decides: a
     * disconnected call shows as ended, no status starts a call from the intent, and the three
     * pre-connection states redraw their status row.
     */
    private void initFromIntent(Intent intent, OnGoingCall onGoingCall) {
        log.debug("init() " + "onGoingCall.getCalleeName:" + onGoingCall.getCalleeName());
        conversation = onGoingCall.getConversation();
        if (isViewAttached()) {
            view.showConversation(conversation);
        }
        String phoneNumber = intent.getStringExtra("NUMBER");
        log.debug("init() phoneNumber: " + " " + phoneNumber);
        log.debug("init() call conversationStatusRepeat: " + " " + onGoingCall.getCallStatus());
        if (onGoingCall.getUCID() != null) {
            updateViewWithOngoingCall(onGoingCall);
        } else {
            SprintIPRelayApplication.getNotificationHelper().resetCallState();
            log.debug("init() " + "ucid:" + onGoingCall.getUCID());
            if (RelayTypes.CallStatus.CALL_DISCONNECTED == onGoingCall.getCallStatus()) {
                unsubscribeExchange();
                updateViewOnCallDisconnect(onGoingCall);
            } else if (RelayTypes.CallStatus.NO_STATUS == onGoingCall.getCallStatus()) {
                log.debug("init() " + "Call conversationStatusRepeat ideal - initiate new or check for incoming call");
                int callType = intent.getIntExtra("CALL_TYPE", -1);
                log.debug("init() " + "callType:" + callType + " 0:INCOMING_CALL, 1:OUTGOING_CALL, 3 Miss_call ");
                // CALL_TYPE 0 with a number is an incoming call. The stored error is cleared
                // either way, and the call is accepted only when the intent also carries a UCID.
                if (!TextUtils.isEmpty(phoneNumber) && callType == 0) {
                    String incomingCallUcid = intent.getStringExtra("UCID");
                    log.debug("init() " + "connecting incoming call " + " incomingCallUcid:" + incomingCallUcid);
                    clearCallError(onGoingCall);
                    if (incomingCallUcid != null)
                        handleIncomingCall(intent);
                } else {
                    // Any other call type with a number starts a call: two short numbers take the
                    // emergency path, one fixed number takes the customer-care path, and the rest
                    // are normal calls. Nothing starts while the view is detached.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        if (isViewAttached()) {
                            if ("911".equals(phoneNumber) ||
                            "988".equals(phoneNumber)) {
                                log.debug("init() initiate new emergency call");
                                view.startEmergencyCall(phoneNumber);
                            }
                            else if("8005550100".equals(phoneNumber)){
                                log.debug("init() initiate new customer care call");
                                view.startCustomerCareCall();
                            }
                            else {
                                log.debug("init() initiate user call");
                                view.startNewCall();
                            }
                        }
                    } else if (onGoingCall.getConversation().size() > 1) {
                        // No number, but more than the status row, so the call is shown as ended.
                        log.debug("init() call has conversion list show call end view");
                        if (isViewAttached()) {
                            view.showEndedCall(onGoingCall.getCalleeName(), onGoingCall.getCalleePhoneNumber(), onGoingCall.getConversation());
                        }
                    } else {
                        if (isViewAttached()) {
                            view.navigateToParent();
                        }
                        log.error("init()- You should not be here!!!:");
                    }
                }
            } else if (RelayTypes.CallStatus.DIALING_START == onGoingCall.getCallStatus() ||
                    RelayTypes.CallStatus.STATUS_CONNECTING == onGoingCall.getCallStatus() ||
                    RelayTypes.CallStatus.STATUS_CONNECTED == onGoingCall.getCallStatus()) {
                updateCallStatusView(onGoingCall.getCallStatus());
            } else {
                log.error("init() " + "state not handled !! : " + onGoingCall.getCallStatus());
            }
        }
    }

    private static void clearCallError(OnGoingCall onGoingCall) {
        onGoingCall.setErrorResponse(null, null);
    }

    /**
     * With a connection, the caller is stored and an accept notification is sent. Without one, no
     * request is made: the call is logged as missed with type 2 and an alert is shown.
     */
    private void handleIncomingCall(Intent intent) {
        log.debug("notifyAccept()");
        String phoneNumber = intent.getStringExtra("NUMBER");
        String incomingCallName = intent.getStringExtra("NAME");
        String incomingCallUcid = intent.getStringExtra("UCID");
        if (isViewAttached()) {
            view.incomingCallReceived();
        }

        if (RelayUtils.isNetworkConnected()) {
            callInteractor.setIncomingCallData(incomingCallName, phoneNumber, incomingCallUcid, System.currentTimeMillis());
            callInteractor.sendNotifyRequest("YOUR_APP_ID", incomingCallUcid, UrlConstants.CallAction.accept)
                    .subscribe(isNotifySuccess -> onNotifyAcceptResult(incomingCallName, phoneNumber, incomingCallUcid, isNotifySuccess),
                            throwable -> onNotifyAcceptError(phoneNumber, incomingCallName, throwable));
        } else {
            SprintIPRelayApplication.getNotificationHelper().setMissedCaller(incomingCallName);
            insertCallLog(phoneNumber, System.currentTimeMillis(), 2);

            if (isViewAttached()) {
                view.showAlert(new MessageDialog.AlertListener());
            }
        }
    }

    private void onNotifyAcceptResult(String incomingCallName, String phoneNumber, String incomingCallUcid, Boolean isNotifySuccess) {
        log.debug("notifyAccept() isNotifySuccess:" + isNotifySuccess);
        // On acceptance, batching is fixed from TalkBack state, the exchange starts through
        // startIncomingCall, and the call is logged with type 0. A refused accept is recorded like
        // a decline and tells the user the call ended.
        if (isNotifySuccess) {
            bufferingEnabled = RelayUtils.isTalkBackEnabled(SprintIPRelayApplication.getAppContext());
            startIncomingCall(incomingCallName, phoneNumber, incomingCallUcid, System.currentTimeMillis());
            insertCallLog(phoneNumber, System.currentTimeMillis(), 0);
        } else {
            recordDeclinedCall(phoneNumber, incomingCallName, System.currentTimeMillis());

            if (isViewAttached()) {
                view.showCallEndedAlert();
            }
        }
    }

    /**
     * A failed accept is reported, then recorded as declined, which also cancels the call
     * subscriptions.
     */
    private void onNotifyAcceptError(String phoneNumber, String incomingCallName, Throwable throwable) {
        log.warn("notifyAccept()  Error", throwable);
        notifyError(throwable);
        recordDeclinedCall(phoneNumber, incomingCallName, System.currentTimeMillis());
    }

    /**
     * Marks the caller as missed, logs type 2 at the given time and cancels all call
     * subscriptions.
     */
    private void recordDeclinedCall(String phoneNumber, String incomingCallName, long callStartTime) {
        SprintIPRelayApplication.getNotificationHelper().setMissedCaller(incomingCallName);
        insertCallLog(phoneNumber, callStartTime, 2);
        resetAll();
    }

    /**
     * Shows the existing call's conversation; the input is focused only when the call is in the
     * exchange state.
     */
    private void updateViewWithOngoingCall(OnGoingCall onGoingCall) {
        log.debug("updateViewWithOngoingCall() ucid " + onGoingCall.getUCID());
        if (isViewAttached()) {
            log.debug("updateViewWithOngoingCall() another call is in progress " + onGoingCall.getUCID());
            view.showExistingCall(onGoingCall.getCalleeName(), onGoingCall.getCalleePhoneNumber(), onGoingCall.getConversation());
            if (onGoingCall.getCallStatus() == RelayTypes.CallStatus.CALL_EXCHANGE) {
                view.focusMessageBox();
            }
        }
    }

    /**
     * Held text is flushed before the error and the ended view are shown. With only the status row
     * left, the screen goes through onBackPressed, which may discard the call.
     */
    private void updateViewOnCallDisconnect(OnGoingCall onGoingCall) {
        log.debug("updateViewOnCallDisconnect() call disconnected ");
        flushBufferedText();
        showCallError(onGoingCall);

        if (isViewAttached()) {
            if (onGoingCall.getConversation().size() > 1) {

                log.debug("updateViewOnCallDisconnect() call has conversation ");
                view.showEndedCall(onGoingCall.getCalleeName(), onGoingCall.getCalleePhoneNumber(), onGoingCall.getConversation());

            } else {
                log.debug("updateViewOnCallDisconnect() " + "No conversation exists after call disconnect.");
                onBackPressed();
            }
        }
    }

    /**
     * Rewrites the status line kept at position 0 of the conversation. This reads request and
     * conversation, so dialCall and initCall must have set them first.
     */
    private void updateCallStatusView(RelayTypes.CallStatus callStatus) {
        log.debug("---- Current Call Status:" + callStatus);

        // Emergency numbers show exactly as dialed. A named callee shows the name plus the
        // formatted number, and otherwise the formatted number stands for both; when name and
        // number are equal, they appear only once.
        String displayName, displayNumber = "";
        if ("911".equals(request.getPhoneNumber()) ||
                "988".equals(request.getPhoneNumber())) {
            displayName = displayNumber = request.getPhoneNumber();
        } else if (!TextUtils.isEmpty(request.getCalleeName())) {
            displayName = request.getCalleeName();
            displayNumber = RelayUtils.formatPhoneNumber(request.getPhoneNumber());
        } else {
            displayName = displayNumber = RelayUtils.formatPhoneNumber(request.getPhoneNumber());
        }

        String warning = context.getString(R.string.high_volume_warning_message);
        // Month name, day, year and 12-hour time in US English, whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd,yyyy hh:mm a", Locale.US);
        String currentDate = sdf.format(new Date(System.currentTimeMillis()));

        // The connecting line ends in a newline, so the dialing string follows on its own line.
        String connectingTo = context.getString(R.string.connecting_to) + displayName +
                (displayName.equals(displayNumber) ? "" : " " + displayNumber) +
                " at " + currentDate + "\n";
        String dialing = connectingTo + context.getString(R.string.dialing);
        String callConnected = context.getString(R.string.call_connected);

        // Other statuses keep the previous status text and do not refresh the view
        boolean isPending = true;
        String statusText = dialing;

        if (callStatus == RelayTypes.CallStatus.STATUS_CONNECTED) {
            statusText = callConnected;
            lastStatusText = statusText;
        } else if (callStatus == RelayTypes.CallStatus.DIALING_START) {
            lastStatusText = statusText;
        } else if (callStatus == RelayTypes.CallStatus.STATUS_CONNECTING) {
            // While polling, the high-volume warning comes before the dialing text.
            statusText = warning + "\n" + dialing;
            lastStatusText = statusText;
        } else {
            isPending = false;
        }

        // The row is rewritten only when the status changes. Repeated STATUS_CONNECTING polls
        // therefore do not add rows, and resetAll clears lastCallStatus to force a redraw.
        boolean isToShow = lastCallStatus == null || lastCallStatus != callStatus;
        if (isToShow) {
            if (conversation.size() > 0) conversation.remove(0);
            conversation.add(0, new Conversation(lastStatusText,
                    System.currentTimeMillis(),
                    Conversation.MESSAGE_FROM.SEND));
            // The view is refreshed only for the three pending statuses; other rows change without
            // a refresh.
            if(isViewAttached() && isPending)
                view.refreshLastMessage("");
            lastCallStatus = callStatus;
        }
    }
}
