/*
 * Abstract class with no body; all it does comes from its supertypes.
 */
package coroutine.thread

import kotlin.coroutines.jvm.internal.d_2

public abstract class ScopeCoroutine : a5.a_2(), d_2
