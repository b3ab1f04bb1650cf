/*
 * Drives a relay call through its network services: dial obtains a UCID, status polling waits for
 * a connection, setup marks the call connected, exchange loops sending queued text, and hangup or
 * a failure ends the call. Each network chain runs on the io scheduler and delivers on the Android
 * main thread. Outcomes are written into one ConversationState, whose OnGoingCall callers read
 * back, including once a second through getOngoingCallRepeat. Timer fields and pendingMessage are
 * shared by the lambdas of running chains, so each polling method sets its own start mark when it
 * is called.
 */
package conversation;

import android.os.SystemClock;
import android.text.TextUtils;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.base.BaseResponse;
import com.evdaro.trs.core.conversation.ICallRepository;
import com.evdaro.trs.core.conversation.entities.CallHangupResponse;
import com.evdaro.trs.core.conversation.entities.CallRequest;
import com.evdaro.trs.core.conversation.entities.Conversation;
import com.evdaro.trs.core.conversation.entities.DialResponse;
import com.evdaro.trs.core.conversation.entities.ExchangeResponse;
import com.evdaro.trs.core.conversation.entities.NotifyResponse;
import com.evdaro.trs.core.conversation.entities.OnGoingCall;
import com.evdaro.trs.core.conversation.entities.SetupResponse;
import com.evdaro.trs.core.conversation.entities.StatusResponse;

import app.incomingcall.AppLogger;
import app.incomingcall.PhoneNumbers;
import app.incomingcall.RelayTypes.CallStatus;
import app.incomingcall.RelayUtils;
import app.incomingcall.RxSchedulers;
import app.incomingcall.UrlConstants;

import data.history.CallHistoryStore;


import app.incomingcall.DeviceUtils;

import userinfo.UserInfo;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("unchecked")
public class ConversationRepository implements ICallRepository {

    /**
     * These two values form the retry policy for status, dial and setup: up to 5 resubscriptions
     * after a thrown error, 2 seconds apart, so a failing request gives up after about 10 seconds
     * of delays.
     */
    private static final int RETRY_DELAY_SECONDS = 2; // Seconds
    private static final int RETRY_COUNT = 5; // Retry for 5 times
    private static AppLogger LOG = AppLogger.forClass(ConversationRepository.class);
    /**
     * shouldStopDialPolling consults this flag. While it is false, the dial chain ends after its
     * first response whatever its code.
     */
    private boolean dialStopped;
    private CallServiceProvider serviceProvider;
    private ConversationState conversationState;
    /**
     * Elapsed-realtime marks. The two status marks are set when their polling chain is built.
     * exchangeStartTime is set when the first of a run of exchange failures arrives.
     */
    private long incomingStatusStartTime, conversationStatusStartTime, exchangeStartTime;
    /**
     * True while exchange responses keep failing. A 200 response or a fresh exchange() call closes
     * the window.
     */
    private boolean exchangeErrorStarted = false;
    /**
     * Text taken from the head of the queue for the exchange in flight. It is cleared only once a
     * 200 confirms it was sent.
     */
    private String pendingMessage = "";

    public ConversationRepository() {
        serviceProvider = new CallServiceProvider();
        conversationState = new ConversationState();
    }

    // Timeout condition : 5 min
    private boolean isConversationStatusTimedOut() {
        // Passing the limit zeroes the start mark. Every later check then measures from boot
        // instead of from conversationStatusRepeat.
        if ((SystemClock.elapsedRealtime() - conversationStatusStartTime) <= 300000L) {
            return false;
        } else {
            // Reset counter
            conversationStatusStartTime = 0;
            return true;
        }

    }

    /* Returns true when the status response reports the call connected, when the
    * 5 min timeout occurs, or when the status response is an error.
    * */
    private boolean shouldStopStatusRequest(StatusResponse statusResponse) {
        boolean isToStopStatusRequest = false;
        // On a 200 the timeout is checked only while the call is not yet connected. A connected
        // reply stops polling without touching the counter.
        if (statusResponse.getStatus().getCode() == 200) {
            isToStopStatusRequest = statusResponse.getResponse().isCallConnected();
            if (!isToStopStatusRequest) {
                isToStopStatusRequest = isConversationStatusTimedOut();
            }
        } else {
            LOG.error("isToStopStatusRequest() getCode:" + statusResponse.getStatus().getCode());
            // 420 stops polling without recording an error on the call. Any other non-200 code is
            // stored as the call error.
            if (420 != statusResponse.getStatus().getCode()) {
                setCallError(statusResponse, null);
            }
            isToStopStatusRequest = true;
        }

        return isToStopStatusRequest;
    }

    /**
     * Decides after each exchange response whether the loop ends. A 200 closes any failure window
     * and continues, 420 or 405 ends at once, and other codes end only once failures have run for
     * more than 60000 ms since the first one. For example, failing replies at 0 s and 30 s
     * continue, while one at 61 s records the error and stops. Any stop also runs endCall.
     */
    private boolean shouldStopExchangeLoop(ExchangeResponse exchangeResponse) {
        boolean isStopExchangeLoop = false;
        if (exchangeResponse.getStatus().getCode() == 200) {
            exchangeErrorStarted = false;
        } else if (exchangeResponse.getStatus().getCode() == 420
                || exchangeResponse.getStatus().getCode() == 405) {
            isStopExchangeLoop = true;
        } else {
            // Only the first failure after a success or a fresh exchange() sets the mark, so the
            // 60 s counts from the start of the failing run.
            if (!exchangeErrorStarted) {
                // There is a failure
                exchangeErrorStarted = true;
                exchangeStartTime = SystemClock.elapsedRealtime();
            }

            if (SystemClock.elapsedRealtime() - exchangeStartTime > 60000L) {
                LOG.error("isToStopExchangeLoop() : set -> updateOnGoingOnError ");
                setCallError(exchangeResponse, null);
                isStopExchangeLoop = true;
            }
        }
        if (isStopExchangeLoop) {
            endCall();
        }
        LOG.debug("======= Is To Stop Exchange Loop: " + isStopExchangeLoop);
        return isStopExchangeLoop;
    }

    /**
     * 60000 ms is 60 s from when incomingCallStatusRepeat was built. After the reset to 0, elapsed
     * time counts from boot.
     */
    private boolean isIncomingStatusTimedOut() {
        boolean isStopStatusRequest = false;
        if ((SystemClock.elapsedRealtime() - incomingStatusStartTime) <= 60000L) {
            isStopStatusRequest = false;
        } else {
            // Reset counter
            incomingStatusStartTime = 0;
            isStopStatusRequest = true;
        }
        LOG.debug("isToStopIncomingCallStatusRequest()  Is To Stop Incoming(over 60s): " + isStopStatusRequest);

        return isStopStatusRequest;
    }

    // Repeating Status API for Incoming Call. This ends only with internet fail or incoming call not answered in 60 seconds
    @Override
    public Observable incomingCallStatusRepeat(String UCID, String VIN) {
        // Set before the chain is returned, so the 60 s runs from this call, not from
        // subscription.
        incomingStatusStartTime = SystemClock.elapsedRealtime();
        // retryWhen resubscribes a failed request, up to RETRY_COUNT times, RETRY_DELAY_SECONDS
        // seconds apart. repeatWhen reissues the request 1 s after each completion.
        return serviceProvider.getStatusDialService().status(UCID, VIN)
                // to update call status when response == 200 and the call is neither connected nor ringing
                .doOnNext(statusResponse -> {
                    // Every 200 that is neither connected nor "INCOMING CALL" sets CALL_DISCONNECTED
                    // again; a ringing call is not over.
                    if ((statusResponse.getStatus().getCode() == 200) && !(statusResponse.getResponse().isCallConnected())
                            && !StatusResponse.Response.STATUS_INCOMING_CALL.equalsIgnoreCase(statusResponse.getResponse().getConnectionStatus())) {
                        conversationState.setCallStatus(CallStatus.CALL_DISCONNECTED);
                    }
                })
                .retryWhen(RelayUtils.retryTransformer(RETRY_COUNT, RETRY_DELAY_SECONDS, TimeUnit.SECONDS))
                // loop only on correct responses
                .repeatWhen(observable -> observable.delay(1, TimeUnit.SECONDS))
                .map(statusResponse -> {
                    // Each response is tagged with whether the 60 s has passed. The takeUntil
                    // below runs the check a second time and ends on that result. Because it sits
                    // after repeatWhen, it cancels the repeating itself.
                    statusResponse.setStopRequestOnTimeElapsed(isIncomingStatusTimedOut());
                    return statusResponse;
                })
                // stop when 60s are over, i.e. not answered for 60s
                .takeUntil(statusResponse -> isIncomingStatusTimedOut())
                .doOnError(throwable -> {
                    LOG.error("incomingCallStatusRepeat() error ", throwable);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Observable.just evaluates its argument here, so the message is stored as soon as this method
     * is called, even if nothing subscribes. The emitted value is false for an empty message.
     */
    @Override
    public Observable addIncomingMessageToConversationList(Conversation conversation) {
        return Observable.just(conversationState.addToConversation(conversation));
    }

    @Override
    public Observable appendIncomingMessageToConversationList(Conversation conversation) {
        // As with the add above, the append happens at call time and only its result is emitted.
        return Observable.just(conversationState.appendMessage(conversation));
    }

    // Timeout conditions : 5 min or error
    // stop repeat on error(to provide error dialog only once & cleaning)
    // stop repeat on normal timeout (300 seconds)
    @Override
    public Observable conversationStatusRepeat() {
        // The start mark and STATUS_CONNECTING are set when the chain is built, not on
        // subscription.
        conversationStatusStartTime = SystemClock.elapsedRealtime();
        updateCallStatus(false); // conversation Connecting
        // UCID and VIN are read now and fixed for every repeat of this chain.
        return serviceProvider.getStatusDialService().status(conversationState.getOnGoingCall().getUCID(),
                conversationState.getOnGoingCall().getVIN())
                // to update call status when response = 200
                .doOnNext(statusResponse -> {
                    // Only a connected 200 promotes the status to STATUS_CONNECTED. A
                    // still-connecting reply leaves STATUS_CONNECTING in place.
                    if ((statusResponse.getStatus().getCode() == 200) && (statusResponse.getResponse().isCallConnected())) {
                        updateCallStatus(statusResponse.getResponse().isCallConnected());
                    }
                })
                .retryWhen(RelayUtils.retryTransformer(RETRY_COUNT, RETRY_DELAY_SECONDS, TimeUnit.SECONDS))
                // on correct response or error, stop polling depending on time set
                .repeatWhen(observable -> observable.delay(1, TimeUnit.SECONDS))
                .map(statusResponse -> {
                    statusResponse.setStopRequestOnTimeElapsed(isConversationStatusTimedOut());
                    return statusResponse;
                })
                // stop polling on call connected, error response or 300s over
                .takeUntil(statusResponse -> {
                    // takeUntil passes the stopping response downstream before completing, so
                    // subscribers see the final reply, error or connected.
                    boolean isToStop = shouldStopStatusRequest(statusResponse);
                    LOG.debug("conversationStatusRepeat() takeUntil isResponseError or 300s timeout:" + isToStop);
                    return isToStop;
                })
                .doOnError(throwable -> {
                    // This runs only after the retries are exhausted, because retryWhen upstream
                    // absorbs earlier failures. The error is stored and the call is ended.
                    LOG.error("conversationStatusRepeat() error", throwable);
                    setCallError(null, throwable);
                    endCall();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The steps run in this order: clear the error, record DIALING_START and the callee, post the
     * stripped number, then store the UCID on a 200 or end the call with the error otherwise.
     */
    @Override
    public Observable dial(CallRequest callRequest) {
        // Reset any previous error
        setCallError(null, null);

        // Get Info
        UserInfo user = CallHistoryStore.getInstance().getUserInfo();
        String userId = user.getUserId();
        String password = user.getPassword();

        // Set Dialing Start State
        onDialStart(callRequest);

        // Dials
        String phoneStripped = PhoneNumbers.stripNonDigits(callRequest.getPhoneNumber());
        LOG.debug("---- Dialing Start :" + callRequest.getPhoneNumber() + " : stripped number : " + phoneStripped);
        // takeUntil sits before retryWhen, so only thrown errors cause resubscription; non-200
        // replies are handled by onDialResponse and not retried. doOnError comes after retryWhen,
        // so it fires once, after the 5th retry fails.
        return serviceProvider.getStatusDialService().dial(userId,
                password,
                phoneStripped,
                callRequest.getCallServiceType().getLabel(),
                callRequest.getLanguage(),
                callRequest.getVin(),
                callRequest.getLat(),
                callRequest.getLon())
                .doOnNext(dialResponse -> onDialResponse(dialResponse))
                .takeUntil(dialResponse -> shouldStopDialPolling(dialResponse))
                //  return 5 retries and send error to update UI if DialService retries Fail for 5 times.
                .retryWhen(RelayUtils.retryTransformer(RETRY_COUNT, RETRY_DELAY_SECONDS, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> onDialError(throwable))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void onDialResponse(DialResponse dialResponse) {
        if (dialResponse.getStatus().getCode() == 200) {
            LOG.debug("---- Dialing End, UCID received :" + dialResponse.getResponse().getUCID());
            // status, setup, exchange and hangup later read this UCID from the ongoing call.
            conversationState.setUCID(dialResponse.getResponse().getUCID());
            conversationState.setCallStatus(CallStatus.DIALING_END);
        } else {
            // Error occurred..
            endCall();
            LOG.error("dial() : set -> updateOnGoingOnError ");
            setCallError(dialResponse, null);
        }
    }

    // dial() polling continues only on a non-200 response while dialStopped is set
    private Boolean shouldStopDialPolling(DialResponse dialResponse) {
        boolean isStopDialPolling;
        // Example: a 500 reply with dialStopped false returns true, so the chain completes after
        // that reply.
        if ((dialResponse.getStatus().getCode() == 200) || !dialStopped) {
            isStopDialPolling = true;
        } else {
            isStopDialPolling = false;
        }
        LOG.debug("======= Is To Stop Dial Polling: " + isStopDialPolling);
        return isStopDialPolling;
    }

    /**
     * Runs once the retries are exhausted. The call is ended locally and the throwable is kept as
     * the call error.
     */
    private void onDialError(Throwable throwable) {
        endCall();
        LOG.error("dial() : set -> updateOnGoingOnError " + throwable.getMessage());
        setCallError(null, throwable);
    }

    // Exchange Stops for error codes 405 and 420
    // Exchange Stops after 60 seconds of other error responses, and on doOnError()
    @Override
    public Observable exchange() {
        // CALL_EXCHANGE is set when exchange() is called, before any subscription. A failure
        // window left open by an earlier exchange does not carry over to this one.
        onExchangeStart();
        exchangeErrorStarted = false;
        // Captured once. exchangeMessage reads its UCID and VIN afresh on every request.
        OnGoingCall onGoingCall = conversationState.getOnGoingCall();

        // defer rebuilds the source on each subscription, which repeatWhen and retryWhen trigger,
        // so every round reads the current head of the queue. An empty queue sends an empty text.
        // Thrown errors are retried within a round before the next repeat is scheduled.
        return Observable.defer(() -> getPendingMessage())
                .map(s -> setPendingMessage(s))
                .flatMap(s -> exchangeMessage(onGoingCall, s))
                // retry failed polling in 1 second intervals, up to 60 times
                .retryWhen(RelayUtils.retryTransformer(60, 1, TimeUnit.SECONDS))
                .repeatWhen(observable -> observable.delay(1, TimeUnit.SECONDS))
                .doOnNext(exchangeResponse -> markExchangeMessageSent(exchangeResponse))
                .takeUntil(exchangeResponse -> shouldStopExchangeLoop(exchangeResponse))
                .doOnError(throwable -> onExchangeError(throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void onExchangeStart() {
        LOG.debug("onExchangeResponse() :: Setting Call Status as CALL_EXCHANGE ");
        SprintIPRelayApplication.getNotificationHelper().markExchangeStarted();
        conversationState.setCallStatus(CallStatus.CALL_EXCHANGE);
    }

    /**
     * Wrapped in an Observable so defer can call it each round. firstMessage returns "" when
     * nothing is queued.
     */
    private Observable<String> getPendingMessage() {
        return Observable.just(conversationState.firstMessage());
    }

    /**
     * Stores the head text in the shared field that markExchangeMessageSent checks when the
     * response arrives.
     */
    private String setPendingMessage(String s) {
        // Take the message at head.
        pendingMessage = s;
        return s;
    }

    private Observable<ExchangeResponse> exchangeMessage(OnGoingCall onGoingCall, String message) {
        return serviceProvider.getExchangeService()
                .exchange(message, onGoingCall.getUCID(), onGoingCall.getVIN());
    }

    /**
     * Mark Exchange Message is sent successfully.
     *
     * @param exchangeResponse ExchangeResponse
     */
    private void markExchangeMessageSent(ExchangeResponse exchangeResponse) {
        // Both conditions are needed, so a successful round with empty text adds nothing to the
        // conversation and dequeues nothing.
        if (exchangeResponse.getStatus().getCode() == 200 && !TextUtils.isEmpty(pendingMessage)) {
            // Success
            Conversation conversation = new Conversation(pendingMessage,
                    System.currentTimeMillis(), Conversation.MESSAGE_FROM.SEND);
            conversationState.addToConversation(conversation);
            exchangeResponse.setMessageSentWithExchangeRequest(true);
            pendingMessage = "";
            // Dequeuing only after success means a failed send keeps the text at the head, and the
            // next round resends it.
            conversationState.removeFirstMessage();
        }
    }

    /**
     * Only the error is stored. Unlike the status and dial failure paths, the call is not ended
     * here.
     */
    private void onExchangeError(Throwable throwable) {
        LOG.error("exchange() : set -> updateOnGoingOnError " + throwable.getMessage());
        setCallError(null, throwable);
    }

    @Override
    public Observable getOnGoingCallObject() {
        // Emits the shared OnGoingCall instance held by the state.
        return Observable.just(conversationState.getOnGoingCall())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public io.reactivex.Observable<OnGoingCall> getOngoingCallRepeat() {
        // Uses RxJava 2, unlike the other methods. It emits the shared OnGoingCall every second,
        // with the first emission after one second, until disposed.
        return io.reactivex.Observable.interval(1, TimeUnit.SECONDS)
                .map(aLong -> getOnGoingCallOnTick(aLong))
                .compose(RxSchedulers.observableSchedulers());
    }

    private OnGoingCall getOnGoingCallOnTick(Long aLong) {
        return conversationState.getOnGoingCall();
    }

    @Override
    public Observable hangup() {
        LOG.debug("Call Hangup start");
        OnGoingCall onGoingCall = conversationState.getOnGoingCall();
        return serviceProvider.getCallActionService()
                .hangupCall(onGoingCall.getUCID(), onGoingCall.getVIN())
                .doOnNext(callHangupResponse -> onHangupResponse(callHangupResponse))
                .doOnError(throwable -> onHangupError(throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The success and failure handlers both end the call locally. The UI reaches CALL_DISCONNECTED
     * even when the single hangup attempt fails, since this chain has no retryWhen.
     */
    private void onHangupResponse(CallHangupResponse callHangupResponse) {
        // Success Logic
        endCall();
    }

    private void onHangupError(Throwable throwable) {
        // Failure Logic
        endCall();
    }

    @Override
    public boolean isAllMessagesSent() {
        // True when no typed message is waiting to be exchanged.
        return conversationState.isMessagesEmpty();
    }

    @Override
    public Observable notifyIncomingCallAction(String vin, String ucid, UrlConstants.CallAction action) {
        // The ACCEPT status is recorded before the request is sent, whatever its outcome.
        if (UrlConstants.CallAction.accept == action) {
            onAcceptAction();
        }
        // map turns the reply into true only for code 200. A non-200 reply is emitted as false and
        // not retried, while thrown errors are retried up to 3 times, 2 s apart.
        return serviceProvider.getCallActionService().notifyCall(vin, ucid, action.name())
                .map(statusResponse -> isNotifySuccess(statusResponse))
                .retryWhen(RelayUtils.retryTransformer(3,
                        2,
                        TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Boolean isNotifySuccess(NotifyResponse notifyResponse) {
        return notifyResponse.getStatus().getCode() == 200;
    }

    @Override
    public Observable reset() {
        // The reset happens at call time because just evaluates eagerly. The emitted value is
        // always true.
        return Observable.just(resetConversation());
    }

    private boolean resetConversation() {
        conversationState.resetCall();
        return true;
    }

    @Override
    public Observable setExchangeMessage(String text) {
        // Queues the text for the exchange loop, which sends queued texts one per round in the
        // order they were added.
        return Observable.just(conversationState.addExchangeMessage(text));
    }

    @Override
    public void setIncomingCallData(String name, String number, String ucid, long callStartTime) {
        conversationState.setIncomingCallData(name, number, ucid, callStartTime);
    }

    @Override
    public Observable setup() {
        // User identity and callback number come from stored user info at call time. UCID and
        // callee number come from the ongoing call, filled earlier by dial or setIncomingCallData.
        UserInfo user = CallHistoryStore.getInstance().getUserInfo();
        String userId = user.getUserId();
        String yourPhone = user.getPhoneNumber();
        String yourName = user.getDisplayName();
        OnGoingCall onGoingCall = conversationState.getOnGoingCall();
        return serviceProvider.getStatusDialService()
                .setup(userId, onGoingCall.getUCID(),
                        onGoingCall.getCalleePhoneNumber(), onGoingCall.getVIN(), yourName, yourPhone)
                .doOnNext(setupResponse -> onSetupResponse(setupResponse))
                .retryWhen(RelayUtils.retryTransformer(RETRY_COUNT,
                        RETRY_DELAY_SECONDS,
                        TimeUnit.SECONDS))
                .doOnError(throwable -> onSetupError(throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A thrown error after retries stores the error but, unlike a non-200 reply, does not end the
     * call.
     */
    private void onSetupError(Throwable throwable) {
        LOG.error("setup() : set -> updateOnGoingOnError ", throwable);
        setCallError(null, throwable);
    }

    private void onSetupResponse(SetupResponse setupResponse) {
        // Check error...
        if (setupResponse.getStatus().getCode() == 200) {
            // Success
            onSetupConnected();
        } else {
            LOG.error("setup() : set -> updateOnGoingOnError " + setupResponse.getStatus().getCode());
            setCallError(setupResponse, null);
            endCall();
        }
    }

    private void onSetupConnected() {
        LOG.debug("updateOnGoingObjectOnSetupResponse() :: Setting Call Status as CALL_CONNECTED.");
        conversationState.setCallStatus(CallStatus.CALL_CONNECTED);
        // Replaces the dial-time start set by setDialRequest with the moment setup succeeded.
        setCallStartTime(System.currentTimeMillis());
    }

    private void onDialStart(CallRequest callRequest) {
        LOG.debug("updateOnGoingObjectOnDialRequest() :: Setting Call Status as DIALING_START.");
        conversationState.setCallStatus(CallStatus.DIALING_START);
        conversationState.setDialRequest(callRequest);
    }

    private void onAcceptAction() {
        conversationState.setCallStatus(CallStatus.CALL_NOTIFY_ACTION_ACCEPT);
    }

    /**
     * false maps to STATUS_CONNECTING and true maps to STATUS_CONNECTED.
     */
    private void updateCallStatus(boolean callStatus) {
        if (!callStatus) {
            conversationState.setCallStatus(CallStatus.STATUS_CONNECTING);
        } else {
            conversationState.setCallStatus(CallStatus.STATUS_CONNECTED);
        }

    }

    private void setCallStartTime(long callStartTime) {
        conversationState.setCallStartTime(callStartTime);
    }

    /**
     * dial passes null for both arguments before each new call. Every call here also clears the
     * notification helper's call state.
     */
    private void setCallError(BaseResponse baseResponse, Throwable throwable) {
        conversationState.setError(baseResponse, throwable);
        SprintIPRelayApplication.getNotificationHelper().clearCallState();
    }

    /**
     * Shared teardown for hangup, dial failures, setup non-200 replies, status errors and the end
     * of the exchange loop. It clears the notification state, marks the call CALL_DISCONNECTED,
     * drops the UCID and records the callee name in history.
     */
    private void endCall() {
        LOG.debug("updateOnGoingOnHangup() :: Setting Call Status as CALL_DISCONNECTED and UCID becomes null");
        // Clear off stored call state on Hangup
        SprintIPRelayApplication.getNotificationHelper().clearCallState();
        conversationState.setCallStatus(CallStatus.CALL_DISCONNECTED);
        conversationState.setUCID(null);


        // When the app is in the background, the call service is left running.
        if (!DeviceUtils.isAppInBackground()) {
            SprintIPRelayApplication.getNotificationHelper().stopCallService();
        }

        saveContactName();
    }

    /**
     * Only a non-empty callee name is written, and the history store pairs it with the callee's
     * number.
     */
    private void saveContactName() {

        OnGoingCall call = conversationState.getOnGoingCall();
        String name = call.getCalleeName();
        String phoneNumber = call.getCalleePhoneNumber();
        if (!TextUtils.isEmpty(name)) {
            CallHistoryStore.getInstance().updateContactName(name, phoneNumber);
        }
    }
}
