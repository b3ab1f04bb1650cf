/*
 * Keeps entries in a doubly linked list in insertion order and lets them be iterated while entries
 * are removed. Lookups scan the list linearly, so each one costs time in proportion to the size.
 * Every iterator the map hands out is registered in mIterators. remove calls supportRemove on each
 * of them before unlinking the node, so each iterator moves its cursor or range off the removed
 * entry. Ascending and descending iterators cover only the entries present when they were created,
 * while IteratorWithAdditions follows live links. Entries are immutable, so a new value for a key
 * needs remove and then putIfAbsent.
 */
package i;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Linked map whose iterators stay valid while entries are removed.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Open iterators, held weakly so an abandoned iterator drops out without unregistering; every
     * removal notifies each live one.
     */
    private final WeakHashMap<SupportRemove, Boolean> mIterators = new WeakHashMap<>();
    /**
     * Head of the doubly linked list; head and tail are both null exactly when the map is empty.
     */
    Entry<K, V> mStart;
    /**
     * Tail of the list; put appends here.
     */
    private Entry<K, V> mEnd;
    /**
     * Kept by put and remove, so size() never walks the list.
     */
    private int mSize = 0;

    /**
     * The head is the oldest entry still present; null when empty.
     */
    public Map.Entry<K, V> eldest() {
        return this.mStart;
    }

    /**
     * Linear scan from the head using equals on stored keys; returns null when the key is absent.
     */
    protected Entry<K, V> get(Object key) {
        Entry<K, V> node = this.mStart;
        // Stored keys must be non-null, because equals is called on them. Example: with keys a, b,
        // c, get(c) visits a, then b, and stops at c.
        while (node != null && !node.mKey.equals(key)) {
            node = node.mNext;
        }
        return node;
    }

    /**
     * Unlike iterator(), this one also reaches entries appended after it was created.
     */
    public IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions entryIterator = new IteratorWithAdditions();
        // Only the key of mIterators matters; the Boolean value is a placeholder.
        this.mIterators.put(entryIterator, Boolean.FALSE);
        return entryIterator;
    }

    /**
     * The tail is the most recently appended entry still present; null when empty.
     */
    public Map.Entry<K, V> newest() {
        return this.mEnd;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // The tail is passed as start and the head as end, so the walk runs backwards.
        DescendingIterator<K, V> backwardIterator =
                new DescendingIterator<>(this.mEnd, this.mStart);
        this.mIterators.put(backwardIterator, Boolean.FALSE);
        return backwardIterator;
    }

    /**
     * Appends at the tail without checking for an existing key; putIfAbsent is the
     * duplicate-safe entry point.
     */
    Entry<K, V> put(K key, V value) {
        Entry<K, V> node = new Entry<>(key, value);
        // No iterator is notified here, so ascending and descending iterators keep their old end.
        // Example: put(a) on an empty map finds mEnd null and makes a both head and tail. A later
        // put(b) links a and b both ways, and b becomes the tail.
        this.mSize++;
        Entry<K, V> last = this.mEnd;
        if (last == null) {
            this.mStart = node;
        } else {
            last.mNext = node;
            node.mPrevious = last;
        }
        this.mEnd = node;
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        // Order-sensitive: the same entries in a different order are not equal.
        SafeIterableMap other = (SafeIterableMap) obj;
        // Equal sizes are checked first, so the loop below only has to compare positions pairwise.
        if (size() != other.size()) {
            return false;
        }
        Iterator iterator = iterator();
        Iterator otherIterator = other.iterator();
        while (iterator.hasNext() && otherIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object next = otherIterator.next();
            // Entry.equals is used, so the other map's item must itself be an Entry with equal key
            // and value.
            if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                return false;
            }
        }
        // Reached with equal sizes, so both iterators normally run out together and the result is
        // true.
        return (iterator.hasNext() || otherIterator.hasNext()) ? false : true;
    }

    /**
     * Put-if-absent: an existing key keeps its old value, which is returned; null means a new
     * entry was appended.
     */
    public V putIfAbsent(K k, V v) {
        // The lookup uses the same equals-based scan, so a put of a key equal to a stored one
        // keeps the first entry.
        Entry<K, V> findNode = get(k);
        if (findNode != null) {
            return findNode.mValue;
        }
        put(k, v);
        return null;
    }

    public V remove(Object obj) {
        Entry<K, V> findNode = get(obj);
        if (findNode == null) {
            return null;
        }
        // The count drops before listeners run, so it already reflects the removal during
        // notification.
        this.mSize--;
        // Iterators are told before the node is unlinked, because they step off it through its
        // mNext and mPrevious links.
        if (!this.mIterators.isEmpty()) {
            for (SupportRemove listener : this.mIterators.keySet()) {
                listener.supportRemove(findNode);
            }
        }
        // Example: removing head b from b, c finds no previous entry, so mStart becomes c and c
        // loses its back link.
        Entry<K, V> prev = findNode.mPrevious;
        Entry<K, V> next = findNode.mNext;
        if (prev != null) {
            prev.mNext = next;
        } else {
            this.mStart = next;
        }
        if (next != null) {
            next.mPrevious = prev;
        } else {
            this.mEnd = prev;
        }
        // The detached node is left with no links into the list.
        findNode.mNext = null;
        findNode.mPrevious = null;
        return findNode.mValue;
    }

    /**
     * Sum of entry hashes: order-independent, yet still consistent with the order-sensitive
     * equals.
     */
    @Override
    public int hashCode() {
        // The sum wraps on int overflow, which still yields a stable value.
        int i = 0;
        for (Map.Entry<K, V> entry : this) {
            i += entry.hashCode();
        }
        return i;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The range is head to tail at this moment; later puts fall outside it.
        AscendingIterator<K, V> forwardIterator = new AscendingIterator<>(this.mStart, this.mEnd);
        this.mIterators.put(forwardIterator, Boolean.FALSE);
        return forwardIterator;
    }

    public int size() {
        return this.mSize;
    }

    @Override
    public String toString() {
        // Example: entries a=1 and b=2 give "[a=1, b=2]".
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

    /**
     * Callback every registered iterator implements; remove invokes it while the node is still
     * linked.
     */
    public abstract static class SupportRemove<K, V> {
        abstract void supportRemove(Entry<K, V> node);
    }

    /**
     * Immutable entry; equals and hashCode call key and value methods directly, so a null key or
     * value throws NullPointerException.
     */
    static class Entry<K, V> implements Map.Entry<K, V> {
        final K mKey;
        final V mValue;
        /**
         * Only the links change after construction; key and value are final.
         */
        Entry<K, V> mNext;
        Entry<K, V> mPrevious;

        Entry(K key, V value) {
            this.mKey = key;
            this.mValue = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Entry)) {
                return false;
            }
            Entry node = (Entry) obj;
            return this.mKey.equals(node.mKey) && this.mValue.equals(node.mValue);
        }

        @Override
        public K getKey() {
            return this.mKey;
        }

        @Override
        public V getValue() {
            return this.mValue;
        }

        @Override
        public int hashCode() {
            // Matches the Map.Entry formula of key hash XOR value hash for non-null key and value.
            return this.mKey.hashCode() ^ this.mValue.hashCode();
        }

        @Override
        public V setValue(V value) {
            // Values can't change in place; setValue always throws.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.mKey + "=" + this.mValue;
        }
    }

    /**
     * Walks a range fixed at creation, start to end, so entries appended later are never visited.
     * Subclasses choose direction through backward (toward start) and forward (toward end).
     */
    private abstract static class ListIterator<K, V>
            extends SupportRemove<K, V>
            implements Iterator<Map.Entry<K, V>> {
        // last entry of the range
        Entry<K, V> mExpectedEnd;
        // entry returned by the next call to next()
        Entry<K, V> mNext;

        /**
         * An empty map passes null for both, so hasNext is false from the start.
         */
        ListIterator(Entry<K, V> start, Entry<K, V> end) {
            this.mExpectedEnd = end;
            this.mNext = start;
        }

        /**
         * Returns null once the end entry has been handed out, or when the range is empty.
         */
        private Entry<K, V> nextNode() {
            Entry<K, V> node = this.mNext;
            Entry<K, V> last = this.mExpectedEnd;
            // Example: for range a..c, next returns a and moves to b, then b and moves to c. Then
            // it returns c, and node equals last, so mNext becomes null and iteration ends.
            if (node == last || last == null) {
                return null;
            }
            return forward(node);
        }

        /**
         * Runs before unlinking: a range shrinking to nothing clears both ends, a removed end
         * moves one step back, and a removed next entry is skipped.
         */
        @Override
        public void supportRemove(Entry<K, V> node) {
            // Example: with range a..c and mNext c, removing c clears both fields, and the two
            // checks below then find nothing to match.
            if (this.mExpectedEnd == node && node == this.mNext) {
                this.mNext = null;
                this.mExpectedEnd = null;
            }
            // Example: with range a..c and mNext b, removing c moves the end back to b, so
            // iteration stops after b.
            if (this.mExpectedEnd == node) {
                this.mExpectedEnd = backward(this.mExpectedEnd);
            }
            if (this.mNext == node) {
                // nextNode steps from the removed node, which still holds its links because this
                // runs before unlinking.
                this.mNext = nextNode();
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            Entry<K, V> node = this.mNext;
            this.mNext = nextNode();
            return node;
        }

        @Override
        public boolean hasNext() {
            return this.mNext != null;
        }

        abstract Entry<K, V> backward(Entry<K, V> node);

        abstract Entry<K, V> forward(Entry<K, V> node);
    }

    /**
     * Cursor iterator: mBeforeStart means "before the head", mCurrent is the last returned entry.
     * hasNext reads live links, so later additions are seen.
     */
    public class IteratorWithAdditions
            extends SupportRemove<K, V>
            implements Iterator<Map.Entry<K, V>> {
        private Entry<K, V> mCurrent;
        private boolean mBeforeStart = true;

        /**
         * Starts before the head, so the first next returns whatever the head is at that moment.
         */
        IteratorWithAdditions() {
        }

        /**
         * On removal of the current entry, step back to its predecessor; with none, return to the
         * before-head state so next() yields the new head.
         */
        @Override
        void supportRemove(Entry<K, V> node) {
            // Example: with a, b, c and the cursor on b, removing b moves the cursor to a, so the
            // next call reaches c. Removing the head a while the cursor is on it leaves no
            // predecessor, so the next call returns the new head.
            if (node == this.mCurrent) {
                this.mCurrent = this.mCurrent.mPrevious;
                this.mBeforeStart = this.mCurrent == null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            Entry<K, V> next;
            if (this.mBeforeStart) {
                this.mBeforeStart = false;
                SafeIterableMap<K, V> map = SafeIterableMap.this;
                next = map.mStart;
            } else {
                // A null cursor outside the before-head state means the end was passed; next keeps
                // returning null.
                next = this.mCurrent != null ? this.mCurrent.mNext : null;
            }
            this.mCurrent = next;
            return this.mCurrent;
        }

        @Override
        public boolean hasNext() {
            boolean result = true;
            if (this.mBeforeStart) {
                SafeIterableMap<K, V> map = SafeIterableMap.this;
                if (map.mStart == null) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            // mNext is read live, so an entry appended after the current tail makes hasNext true
            // again.
            if (this.mCurrent == null || this.mCurrent.mNext == null) {
                result = false;
            } else {
                result = true;
            }
            return result;
        }
    }

    /**
     * Forward: start is the head, end the tail; backward steps to the previous entry, forward to
     * the next.
     */
    static class AscendingIterator<K, V>
            extends ListIterator<K, V> {
        /**
         * iterator passes the head as start and the tail as end.
         */
        AscendingIterator(Entry<K, V> start, Entry<K, V> end) {
            super(start, end);
        }

        @Override
        Entry<K, V> backward(Entry<K, V> node) {
            return node.mPrevious;
        }

        @Override
        Entry<K, V> forward(Entry<K, V> node) {
            return node.mNext;
        }
    }

    /**
     * Backward: mNext and mPrevious swap roles, so start is the tail and end the head.
     */
    private static class DescendingIterator<K, V>
            extends ListIterator<K, V> {
        /**
         * descendingIterator passes the tail as start and the head as end.
         */
        DescendingIterator(Entry<K, V> start, Entry<K, V> end) {
            super(start, end);
        }

        @Override
        Entry<K, V> backward(Entry<K, V> node) {
            return node.mNext;
        }

        @Override
        Entry<K, V> forward(Entry<K, V> node) {
            return node.mPrevious;
        }
    }
}
