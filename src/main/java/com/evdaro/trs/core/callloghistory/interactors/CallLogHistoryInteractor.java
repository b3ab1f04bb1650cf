/*
 * Passes call-log reads and writes to the repository it gets from the application class in its
 * constructor. It also offers sign-out and message exchange, fetching the authentication and call
 * repositories on every call instead of keeping them. Each method returns the repository's RxJava
 * 1 Observable unchanged, so the caller decides scheduling and when to subscribe.
 */
package com.evdaro.trs.core.callloghistory.interactors;

import android.net.Uri;

import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.authentication.logout.entities.LogoutResponse;
import com.evdaro.trs.core.callloghistory.ICallLogHistoryRepository;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;
import com.evdaro.trs.core.conversation.entities.ExchangeResponse;

import java.util.List;

import rx.Observable;

public class CallLogHistoryInteractor {

    /**
     * Package-private and not final, so code in the same package can replace it after
     * construction.
     */
    ICallLogHistoryRepository mCallLogRepository;

    public CallLogHistoryInteractor() {
        mCallLogRepository = SprintIPRelayApplication.getCallLogHistoryRepository();
    }

    public Observable<List<CallLogHistory>> getCallLogHistory(final boolean isRefresh) {
        return mCallLogRepository.getCallLogHistory(isRefresh);
    }

    public Observable<Boolean> deleteAllCallLogHistory() {
        return mCallLogRepository.deleteAllCallLogHistory();
    }

    public Observable<Boolean> deleteCallLogHistory(final long id) {
        return mCallLogRepository.deleteCallLogHistory(id);
    }

    public Observable<Boolean> insertIntoCallLogHistory(final CallLogHistory callLogHistory){
        return mCallLogRepository.insertCallLogHistory(callLogHistory);
    }

    public Observable<Boolean> updateCallLogTable(Uri contactUri, int callLogId, String phoneNumber) {

        return mCallLogRepository.updateContactFromUri(contactUri, callLogId, phoneNumber);
    }

    public Observable<LogoutResponse> signOut() {
        return SprintIPRelayApplication.getAuthenticationRepository().performSignOut();
    }

    public Observable<ExchangeResponse>  exchangeMessage(){
        return SprintIPRelayApplication.getCallRepository().exchange();
    }
}
