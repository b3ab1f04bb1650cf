/*
 * Reusable compose transformers that run subscription work on the io scheduler and deliver results
 * on the Android main thread.
 */
package app.incomingcall

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    @JvmStatic
    fun <T> observableSchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable -> applyObservableSchedulers(observable) }
    }


    private fun <T> applyObservableSchedulers(comingObservable: Observable<T>): ObservableSource<T> {
        // The delayError flag true lets items already queued reach the main thread before an error
        // does. The Single version needs no such flag because a Single emits at most one result.
        return comingObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
    }

    @JvmStatic
    fun <T> singleSchedulers(): SingleTransformer<T, T> {
        return SingleTransformer { single -> applySingleSchedulers(single) }
    }

    private fun <T> applySingleSchedulers(single: Single<T>): SingleSource<T> {
        return single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


}
