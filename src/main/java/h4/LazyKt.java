/*
 * Holds one static factory that builds a Lazy from a Function0 initializer.
 */
package h4;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public abstract class LazyKt
        extends k_2 {
    /**
     * Static factory that hands source straight to j_2.a.
     */
    public static Lazy lazy(Function0 source) {
        return j_2.a(source);
    }
}
