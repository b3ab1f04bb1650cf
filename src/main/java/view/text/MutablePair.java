/*
 * A pair whose two slots can be overwritten in place with set, and whose equality and hash depend
 * on both values.
 */
package view.text;

public class MutablePair {
    Object first;
    Object second;

    /**
     * Simple comparison function.
     */
    private static boolean equal(Object a, Object b) {
        // Uses a reference check first, so two nulls are equal. A non-null value uses its own
        // equals.
        return a == b || (a != null && a.equals(b));
    }

    public void set(Object a, Object b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MutablePair)) {
            return false;
        }
        MutablePair p = (MutablePair) o;
        return equal(p.first, first) && equal(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes with null as 0, so (a, b) and (b, a) hash alike. Calling set after
        // the pair is placed in a hashed collection changes its hash.
        return ((first == null) ? 0 : first.hashCode())
                ^ ((second == null) ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
