@file:JvmName("y_2")

package coroutine.thread

import a5.t0_2
import k4.e_2
import s4.p_2

@JvmField
public val a_5: u_2 = u_2("NO_THREAD_ELEMENTS")

private val b_4: p_2<Any?, e_2.a_2, Any?> = KeepAccumulatorFold
private val c_4: p_2<t0_2<*>?, e_2.a_2, t0_2<*>?> = FindFirstElementFold
private val d: p_2<c0_2, e_2.a_2, c0_2> = KeepStateFold

public fun a(context: e_2, oldState: Any?) {
  when (oldState) {
    a_5 -> return // very fast path
    is c0_2 -> oldState.a(context)
    else -> {
      val element = context.K(null, c_4)!!
      android.support.v4.media.session.b_2.a(element)
      throw NullPointerException()
    }
  }
}

public fun b(context: e_2): Any = context.K(0, b_4)!!

public fun c(context: e_2, oldState: Any?): Any? {
  val countOrElement = oldState ?: b(context)
  return when (countOrElement) {
    0 -> return a_5
    is Int -> {
      context.K(c0_2(context, countOrElement as Int), d)
    }
    else -> {
      android.support.v4.media.session.b_2.a(countOrElement)
      throw NullPointerException()
    }
  }
}
