/*
 * Static facade for map helpers that extends MapsKtBase. checkCapacity forwards to IntUtils, and
 * the four map methods forward to MapsImpl, each passing arguments and results through unchanged.
 */
package util.collections;

import java.util.Map;

public abstract class MapsKt extends MapsKtBase {
    public static int checkCapacity(int capacity) {
        return IntUtils.checkCapacity(capacity);
    }

    public static Map emptyMap() {
        return MapsImpl.emptyMap();
    }

    public static Map toMap(Iterable iterable) {
        return MapsImpl.toMap(iterable);
    }

    public static Map optimizeReadOnlyMap(Map map) {
        return MapsImpl.optimizeReadOnlyMap(map);
    }

    public static Map toMutableMap(Map map) {
        return MapsImpl.toMutableMap(map);
    }
}
