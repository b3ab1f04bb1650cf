package coroutine.thread

import kotlin.coroutines.jvm.internal.d_2

public abstract class s_2 : a5.a_2(), d_2
