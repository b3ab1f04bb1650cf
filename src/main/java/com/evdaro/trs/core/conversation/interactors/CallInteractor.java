/*
 * Gives callers one object for every call operation by forwarding each request to an
 * ICallRepository taken from the application when the interactor is built. No method adds logic:
 * dialing, setup, message exchange, status polling, hangup, reset and incoming-call notification
 * all return the repository's result unchanged, so their order and any shared call state are
 * whatever the repository keeps.
 */
package com.evdaro.trs.core.conversation.interactors;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.conversation.ICallRepository;
import com.evdaro.trs.core.conversation.entities.CallHangupResponse;
import com.evdaro.trs.core.conversation.entities.CallRequest;
import com.evdaro.trs.core.conversation.entities.Conversation;
import com.evdaro.trs.core.conversation.entities.DialResponse;
import com.evdaro.trs.core.conversation.entities.ExchangeResponse;
import com.evdaro.trs.core.conversation.entities.OnGoingCall;
import com.evdaro.trs.core.conversation.entities.SetupResponse;
import com.evdaro.trs.core.conversation.entities.StatusResponse;

import app.incomingcall.UrlConstants;

import rx.Observable;

public class CallInteractor {

    /**
     * Fetched once in the constructor, so an existing instance keeps this repository even if the
     * application supplies a different one later.
     */
    ICallRepository mCallRepository;

    public CallInteractor() {
        mCallRepository = SprintIPRelayApplication.getCallRepository();
    }

    /**
     * Returns an RxJava 2 Observable, while the other stream methods here return RxJava 1
     * rx.Observable, so subscribers must use the matching library.
     */
    public io.reactivex.Observable<OnGoingCall> getOngoingCallRepeat() {
        return mCallRepository.getOngoingCallRepeat();
    }

    public Observable<Boolean> sendNotifyRequest(String vin, String ucid, UrlConstants.CallAction callAction) {
        return mCallRepository.notifyIncomingCallAction(vin, ucid, callAction);
    }

    public Observable<Boolean> addIncomingMessageToConversation(Conversation conversation) {
        return mCallRepository.addIncomingMessageToConversationList(conversation);
    }

    public Observable<Boolean> appendIncomingMessageToConversation(Conversation conversation) {
        return mCallRepository.appendIncomingMessageToConversationList(conversation);
    }

    public Observable<DialResponse> dial(CallRequest callRequest) {
        return mCallRepository.dial(callRequest);
    }

    public Observable<OnGoingCall> getOnGoingCallObject() {
        return mCallRepository.getOnGoingCallObject();
    }

    public Observable<StatusResponse> incomingCallStatusRepeat(String ucid, String vin) {
        return mCallRepository.incomingCallStatusRepeat(ucid, vin);
    }

    /**
     * Synchronous, unlike most methods here: it answers from the repository at once instead of
     * returning a stream.
     */
    public boolean isAllMessagesSent() {
        return mCallRepository.isAllMessagesSent();
    }

    public Observable<CallHangupResponse> requestCallHangup() {
        return mCallRepository.hangup();
    }

    public Observable<SetupResponse> requestCallSetup() {
        return mCallRepository.setup();
    }

    public Observable<ExchangeResponse> requestMessageExchange() {
        return mCallRepository.exchange();
    }

    public Observable<Boolean> reset() {
        return mCallRepository.reset();
    }

    /**
     * Also synchronous and returns nothing; the name, phone number, ucid and start time go
     * straight to the repository.
     */
    public void setIncomingCallData(String name, String phoneNumber, String ucid, long callStartTime) {
        mCallRepository.setIncomingCallData(name, phoneNumber, ucid, callStartTime);
    }

    public Observable<Boolean> setMessageForSending(String message) {
        return mCallRepository.setExchangeMessage(message);
    }

    public Observable<StatusResponse> statusRepeatConversation() {
        return mCallRepository.conversationStatusRepeat();
    }
}
