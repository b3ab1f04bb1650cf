package coroutine.thread

import k4.e_2
import s4.p_2

/**
 * Implements b to return the c0_2 state unchanged, ignoring every element.
 */
internal object KeepStateFold : p_2<c0_2, e_2.a_2, c0_2> {
  override fun b(state: c0_2, element: e_2.a_2): c0_2 {
    return state
  }

}
