/*
 * A List base whose remove(int) and size() are final and forward to the abstract removeAt and
 * getSize, which subclasses implement.
 */
package util.collections;

import java.util.AbstractList;
import java.util.List;

import markers.IndexedList;

public abstract class AbstractIndexedList extends AbstractList implements List, IndexedList {

    @Override
    public final Object remove(int index) {
        return removeAt(index);
    }

    @Override
    public final int size() {
        return getSize();
    }

    protected AbstractIndexedList() {}

    public abstract int getSize();

    public abstract Object removeAt(int index);
}
