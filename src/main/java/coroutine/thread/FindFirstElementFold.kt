/*
 * Implements b by returning the accumulated value as given, null or not, without reading the
 * element.
 */
package coroutine.thread

import a5.t0_2
import k4.e_2
import s4.p_2

internal object FindFirstElementFold : p_2<t0_2<*>?, e_2.a_2, t0_2<*>?> {
  override fun b(found: t0_2<*>?, element: e_2.a_2): t0_2<*>? {
    when {
      found != null -> return found
      else -> return null
    }
  }
}
