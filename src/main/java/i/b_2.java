package i;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Linked map whose iterators stay valid while entries are removed.
 */
public class b_2<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Open iterators, held weakly so an abandoned iterator drops out without unregistering; every
     * removal notifies each live one.
     */
    private final WeakHashMap<f_2, Boolean> f = new WeakHashMap<>();
    /**
     * Head of the doubly linked list; head and tail are both null exactly when the map is empty.
     */
    c_2<K, V> d;
    private c_2<K, V> e;
    private int g = 0;

    public Map.Entry<K, V> a() {
        return this.d;
    }

    /**
     * Linear scan from the head using equals on stored keys; returns null when the key is absent.
     */
    protected c_2<K, V> b(Object key) {
        c_2<K, V> node = this.d;
        while (node != null && !node.d.equals(key)) {
            node = node.f;
        }
        return node;
    }

    /**
     * Unlike iterator(), this one also reaches entries appended after it was created.
     */
    public d_2 c() {
        d_2 entryIterator = new d_2();
        this.f.put(entryIterator, Boolean.FALSE);
        return entryIterator;
    }

    public Map.Entry<K, V> d() {
        return this.e;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        b_3<K, V> backwardIterator = new b_3<>(this.e, this.d);
        this.f.put(backwardIterator, Boolean.FALSE);
        return backwardIterator;
    }

    /**
     * Appends at the tail without checking for an existing key; f is the duplicate-safe entry
     * point.
     */
    c_2<K, V> e(K key, V value) {
        c_2<K, V> node = new c_2<>(key, value);
        this.g++;
        c_2<K, V> last = this.e;
        if (last == null) {
            this.d = node;
        } else {
            last.f = node;
            node.g = last;
        }
        this.e = node;
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof b_2)) {
            return false;
        }
        // Order-sensitive: the same entries in a different order are not equal.
        b_2 other = (b_2) obj;
        if (size() != other.size()) {
            return false;
        }
        Iterator iterator = iterator();
        Iterator otherIterator = other.iterator();
        while (iterator.hasNext() && otherIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object next = otherIterator.next();
            if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                return false;
            }
        }
        return (iterator.hasNext() || otherIterator.hasNext()) ? false : true;
    }

    /**
     * Put-if-absent: an existing key keeps its old value, which is returned; null means a new
     * entry was appended.
     */
    public V f(K k, V v) {
        c_2<K, V> findNode = b(k);
        if (findNode != null) {
            return findNode.e;
        }
        e(k, v);
        return null;
    }

    public V g(Object obj) {
        c_2<K, V> findNode = b(obj);
        if (findNode == null) {
            return null;
        }
        this.g--;
        // Iterators are told before the node is unlinked, because they step off it through its f
        // and g links.
        if (!this.f.isEmpty()) {
            for (f_2 listener : this.f.keySet()) {
                listener.a(findNode);
            }
        }
        c_2<K, V> prev = findNode.g;
        c_2<K, V> next = findNode.f;
        if (prev != null) {
            prev.f = next;
        } else {
            this.d = next;
        }
        if (next != null) {
            next.g = prev;
        } else {
            this.e = prev;
        }
        findNode.f = null;
        findNode.g = null;
        return findNode.e;
    }

    /**
     * Sum of entry hashes: order-independent, yet still consistent with the order-sensitive
     * equals.
     */
    @Override
    public int hashCode() {
        int i = 0;
        for (Map.Entry<K, V> entry : this) {
            i += entry.hashCode();
        }
        return i;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        a_2<K, V> forwardIterator = new a_2<>(this.d, this.e);
        this.f.put(forwardIterator, Boolean.FALSE);
        return forwardIterator;
    }

    public int size() {
        return this.g;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            stringBuilder.append(((Map.Entry) iterator.next()).toString());
            if (iterator.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public abstract static class f_2<K, V> {
        abstract void a(c_2<K, V> node);
    }

    /**
     * Immutable entry; equals and hashCode call key and value methods directly, so a null key or
     * value throws NullPointerException.
     */
    static class c_2<K, V> implements Map.Entry<K, V> {
        final K d;
        final V e;
        c_2<K, V> f;
        c_2<K, V> g;

        c_2(K key, V value) {
            this.d = key;
            this.e = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof c_2)) {
                return false;
            }
            c_2 node = (c_2) obj;
            return this.d.equals(node.d) && this.e.equals(node.e);
        }

        @Override
        public K getKey() {
            return this.d;
        }

        @Override
        public V getValue() {
            return this.e;
        }

        @Override
        public int hashCode() {
            return this.d.hashCode() ^ this.e.hashCode();
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.d + "=" + this.e;
        }
    }

    /**
     * Walks a range fixed at creation, start to end, so entries appended later are never visited.
     * Subclasses choose direction through b (toward start) and c (toward end).
     */
    private abstract static class e_2<K, V>
            extends f_2<K, V>
            implements Iterator<Map.Entry<K, V>> {
        // last entry of the range
        c_2<K, V> d;
        // entry returned by the next call to next()
        c_2<K, V> e;

        e_2(c_2<K, V> start, c_2<K, V> end) {
            this.d = end;
            this.e = start;
        }

        /**
         * Returns null once the end entry has been handed out, or when the range is empty.
         */
        private c_2<K, V> e() {
            c_2<K, V> node = this.e;
            c_2<K, V> last = this.d;
            if (node == last || last == null) {
                return null;
            }
            return c(node);
        }

        /**
         * Runs before unlinking: a range shrinking to nothing clears both ends, a removed end
         * moves one step back, and a removed next entry is skipped.
         */
        @Override
        public void a(c_2<K, V> node) {
            if (this.d == node && node == this.e) {
                this.e = null;
                this.d = null;
            }
            if (this.d == node) {
                this.d = b(this.d);
            }
            if (this.e == node) {
                this.e = e();
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            c_2<K, V> node = this.e;
            this.e = e();
            return node;
        }

        @Override
        public boolean hasNext() {
            return this.e != null;
        }

        abstract c_2<K, V> b(c_2<K, V> node);

        abstract c_2<K, V> c(c_2<K, V> node);
    }

    /**
     * Cursor iterator: e means "before the head", d is the last returned entry. hasNext reads live
     * links, so later additions are seen.
     */
    public class d_2
            extends f_2<K, V>
            implements Iterator<Map.Entry<K, V>> {
        private c_2<K, V> d;
        private boolean e = true;

        d_2() {
        }

        /**
         * On removal of the current entry, step back to its predecessor; with none, return to the
         * before-head state so next() yields the new head.
         */
        @Override
        void a(c_2<K, V> node) {
            if (node == this.d) {
                this.d = this.d.g;
                this.e = this.d == null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            c_2<K, V> next;
            if (this.e) {
                this.e = false;
                b_2<K, V> map = b_2.this;
                next = map.d;
            } else {
                next = this.d != null ? this.d.f : null;
            }
            this.d = next;
            return this.d;
        }

        @Override
        public boolean hasNext() {
            boolean result = true;
            if (this.e) {
                b_2<K, V> map = b_2.this;
                if (map.d == null) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            if (this.d == null || this.d.f == null) {
                result = false;
            } else {
                result = true;
            }
            return result;
        }
    }

    /**
     * Forward: start is the head, end the tail; b steps to the previous entry, c to the next.
     */
    static class a_2<K, V>
            extends e_2<K, V> {
        a_2(c_2<K, V> start, c_2<K, V> end) {
            super(start, end);
        }

        @Override
        c_2<K, V> b(c_2<K, V> node) {
            return node.g;
        }

        @Override
        c_2<K, V> c(c_2<K, V> node) {
            return node.f;
        }
    }

    /**
     * Backward: f and g swap roles, so start is the tail and end the head.
     */
    private static class b_3<K, V>
            extends e_2<K, V> {
        b_3(c_2<K, V> start, c_2<K, V> end) {
            super(start, end);
        }

        @Override
        c_2<K, V> b(c_2<K, V> node) {
            return node.f;
        }

        @Override
        c_2<K, V> c(c_2<K, V> node) {
            return node.g;
        }
    }
}
