/*
 * Storage contract for call-log entries as RxJava 1 Observables. It covers reading the list with a
 * refresh flag, deleting one entry or all entries, inserting an entry and linking an entry to a
 * contact URI; the write operations emit a Boolean.
 */
package com.evdaro.trs.core.callloghistory;

import android.net.Uri;

import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;

import java.util.List;

import rx.Observable;

public interface ICallLogHistoryRepository {

    Observable<List<CallLogHistory>> getCallLogHistory(final boolean isRefresh);

	Observable<Boolean> deleteAllCallLogHistory();

    Observable<Boolean> deleteCallLogHistory(final long id);

    Observable<Boolean> insertCallLogHistory(final CallLogHistory callLogHistory);

    Observable<Boolean> updateContactFromUri(Uri contactUri, int callLogId, String phoneNumber);
}
