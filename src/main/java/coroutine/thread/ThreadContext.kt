/*
 * Two functions meant to be used as a pair around a context e_2: updateThreadContext returns a
 * state and restoreThreadContext takes that state back for the same context. When the context's
 * fold from 0 yields 0 the state is NO_THREAD_ELEMENTS and restore returns at once; a count yields
 * a c0_2 state, which restore hands the context to.
 */
@file:JvmName("ThreadContextKt")

package coroutine.thread

import a5.t0_2
import k4.e_2
import s4.p_2

@JvmField
public val NO_THREAD_ELEMENTS: u_2 = u_2("NO_THREAD_ELEMENTS")

private val countAll: p_2<Any?, e_2.a_2, Any?> = KeepAccumulatorFold
private val findOne: p_2<t0_2<*>?, e_2.a_2, t0_2<*>?> = FindFirstElementFold
private val updateState: p_2<c0_2, e_2.a_2, c0_2> = KeepStateFold

public fun restoreThreadContext(context: e_2, oldState: Any?) {
  when (oldState) {
    NO_THREAD_ELEMENTS -> return // very fast path
    is c0_2 -> oldState.a(context)
    else -> {
      val element = context.K(null, findOne)!!
      android.support.v4.media.session.b_2.a(element)
      throw NullPointerException()
    }
  }
}

/**
 * Folds the context starting from 0 with countAll; the result is compared against 0 and Int by
 * updateThreadContext.
 */
public fun threadContextElements(context: e_2): Any = context.K(0, countAll)!!

public fun updateThreadContext(context: e_2, oldState: Any?): Any? {
  // A non-null oldState is used as the count instead of folding the context again.
  val countOrElement = oldState ?: threadContextElements(context)
  return when (countOrElement) {
    // Returns the marker so restoreThreadContext takes its fast path.
    0 -> return NO_THREAD_ELEMENTS
    is Int -> {
      // Folds updateState over a new c0_2 built from the context and count, and that fold's result
      // is the state to restore later.
      context.K(c0_2(context, countOrElement), updateState)
    }
    else -> {
      android.support.v4.media.session.b_2.a(countOrElement)
      throw NullPointerException()
    }
  }
}
