/*
 * Static helper that pairs a key and a value into a Pair.
 */
package h4;

import kotlin.Pair;

public abstract class TuplesKt {
    /**
     * Each call allocates a new Pair built from k and v.
     */
    public static final Pair to(Object k, Object v) {
        return new Pair(k, v);
    }
}
