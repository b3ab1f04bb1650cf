package coroutine.thread

import k4.e_2
import s4.p_2

/**
 * Implements b to return the accumulator unchanged, ignoring every element passed in.
 */
internal object KeepAccumulatorFold : p_2<Any?, e_2.a_2, Any?> {
  override fun b(accumulator: Any?, element: e_2.a_2): Any? {
    return accumulator
  }

}
