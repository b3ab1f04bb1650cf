/*
 * Declares the operations behind a relay text call: setup, dialing, message exchange, repeated
 * status polling, hangup, incoming-call handling, and upkeep of the in-memory conversation. Most
 * results come back as RxJava 1 observables, with a few synchronous members, so an implementation
 * decides when and on which thread each request actually runs.
 */
package com.evdaro.trs.core.conversation;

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

public interface ICallRepository {

    Observable<SetupResponse> setup();

    Observable<DialResponse> dial(CallRequest callRequest);

    Observable<ExchangeResponse> exchange();

    Observable<StatusResponse> conversationStatusRepeat();

    Observable<CallHangupResponse> hangup();

    Observable<OnGoingCall> getOnGoingCallObject();

    Observable<Boolean> setExchangeMessage(String message);

    /**
     * Synchronous, unlike most members, so the incoming-call details are stored as soon as this
     * returns rather than when something subscribes.
     */
    void setIncomingCallData(String calleeName, String phoneNumber, String ucid, long callStartTime);

    Observable<StatusResponse> incomingCallStatusRepeat(String ucid, String vin);

    Observable<Boolean> notifyIncomingCallAction(String vin, String ucid, UrlConstants.CallAction callAction);

    /**
     * Plain boolean rather than an observable, so callers can check it inline without subscribing.
     */
    boolean isAllMessagesSent();

    Observable<Boolean> reset();

    Observable<Boolean> appendIncomingMessageToConversationList(Conversation conversation);

    Observable<Boolean> addIncomingMessageToConversationList(Conversation conversation);

    /**
     * The only member typed with the RxJava 2 Observable from io.reactivex; every other stream
     * here is rx.Observable, so combining it with them needs a conversion between the two
     * libraries.
     */
    io.reactivex.Observable<OnGoingCall> getOngoingCallRepeat();
}
