package app.incomingcall

import h3.n_2
import h3.r_2
import h3.s_2
import h3.v_2
import h3.x_2
import h3.y_2

/**
 * Every caller of observableSchedulers and singleSchedulers gets the same subscribe-side and
 * observe-side schedulers.
 */
object RxSchedulers {
    @JvmStatic
    fun <T> observableSchedulers(): s_2<T, T> {
        return s_2 { observable -> applyObservableSchedulers(observable) }
    }


    /**
     * Upstream work runs through subscribeOn and results are delivered through observeOn; the true
     * flag goes to observeOn.
     */
    private fun <T> applyObservableSchedulers(comingObservable: n_2<T>): r_2<T> {
        return comingObservable
                .subscribeOn(e4.a_2.b())
                .observeOn(j3.a_2.a(), true)
    }

    @JvmStatic
    fun <T> singleSchedulers(): y_2<T, T> {
        return y_2 { single -> applySingleSchedulers(single) }
    }

    private fun <T> applySingleSchedulers(single: v_2<T>): x_2<T> {
        return single
                .n(e4.a_2.b())
                .k(j3.a_2.a())
    }


}
