/*
 * Adapts CallHistoryStore's synchronous methods to the Observables of ICallLogHistoryRepository.
 * Each method wraps one store call in onStore, which defers it, so nothing touches the store until
 * something subscribes, and every subscription runs the work again. Results are whatever the store
 * returns: the entry list, or a Boolean for the writes.
 */
package callloghistory;

import android.net.Uri;

import com.evdaro.trs.core.callloghistory.ICallLogHistoryRepository;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;

import java.util.List;
import java.util.concurrent.Callable;

import data.history.CallHistoryStore;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The call history lives on the device: each call reads or writes CallHistoryStore on the io
 * scheduler when subscribed, and delivers on the main thread.
 */
public class CallLogHistoryRepository implements ICallLogHistoryRepository {

    /**
     * The store is read on every call, so a refresh needs nothing more.
     */
    @Override
    public Observable<List<CallLogHistory>> getCallLogHistory(final boolean isRefresh) {
        return onStore(() -> CallHistoryStore.getInstance().getHistory());
    }

    @Override
    public Observable<Boolean> deleteAllCallLogHistory() {
        return onStore(() -> CallHistoryStore.getInstance().clearHistory());
    }

    @Override
    public Observable<Boolean> deleteCallLogHistory(final long id) {
        // The id is captured by the lambda and read only when subscribed.
        return onStore(() -> CallHistoryStore.getInstance().deleteHistoryEntry(id));
    }

    @Override
    public Observable<Boolean> insertCallLogHistory(final CallLogHistory callLogHistory) {
        return onStore(() -> CallHistoryStore.getInstance().addHistory(callLogHistory));
    }

    /**
     * Puts the name of the contact at contactUri on the entry with that id and on the entries of the
     * number.
     */
    @Override
    public Observable<Boolean> updateContactFromUri(Uri contactUri, int callLogId, String phoneNumber) {
        return onStore(() -> CallHistoryStore.getInstance().updateContactFromUri(contactUri, callLogId, phoneNumber));
    }

    /**
     * fromCallable emits the single return value, or sends an exception thrown by work to onError;
     * subscribeOn moves the work to io and observeOn moves either signal to the main thread.
     */
    private static <T> Observable<T> onStore(Callable<T> work) {
        return Observable.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
