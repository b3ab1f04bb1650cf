/*
 * Static facade of collection helpers. Each method forwards its arguments unchanged to one helper
 * class in this package and returns that helper's result. The helpers are CollectionsBase (the
 * superclass), ListsKt, CollectionsUtilsKt, IterablesKt, MutableListsKt and CollectionMutationsKt.
 * No method here checks arguments or adds logic, so null handling, limits and exceptions all come
 * from the target.
 */
package util.collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lambdas.Transform;

import kotlin.ranges.IntRange;

public abstract class CollectionsKt extends CollectionsBase {
    /**
     * The CollectionsBase qualifier matters here and below: these methods hide superclass statics
     * of the same name, so an unqualified call could resolve to this method itself and recurse
     * without end.
     */
    public static Appendable joinTo(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Transform transform, int partSize, Object obj) {
        return CollectionsBase.joinTo(iterable, buffer, separator, prefix, postfix, limit, truncated, transform, partSize, obj);
    }

    /**
     * limit, truncated, transform, partSize and obj are passed straight through, and
     * CollectionsBase decides their effect on the joined text.
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Transform transform, int partSize, Object obj) {
        return CollectionsBase.joinToString(iterable, separator, prefix, postfix, limit, truncated, transform, partSize, obj);
    }

    public static Object lastElement(List list) {
        return CollectionsBase.lastElement(list);
    }

    public static List plusCollection(Collection plus, Iterable elements) {
        return CollectionsBase.plusCollection(plus, elements);
    }

    public static List minusElement(Collection minus, Object element) {
        return CollectionsBase.minusElement(minus, element);
    }

    public static Object firstOrNullOf(Iterable firstOrNullOf) {
        return CollectionsBase.firstOrNullOf(firstOrNullOf);
    }

    public static List toList(Iterable toList) {
        return CollectionsBase.toList(toList);
    }

    public static List toMutableList(Collection toMutableList) {
        return CollectionsBase.toMutableList(toMutableList);
    }

    public static Set toSet(Iterable toSet) {
        return CollectionsBase.toSet(toSet);
    }

    public static List plusIterable(Iterable plus, Iterable elements) {
        return CollectionsBase.plusIterable(plus, elements);
    }

    /**
     * listOf and the list builders and searches that follow go to ListsKt and CollectionsUtilsKt
     * rather than CollectionsBase.
     */
    public static List listOf(Object element) {
        return ListsKt.listOf(element);
    }

    public static int binarySearchIn(List list, Comparable comparable, int fromIndex, int toIndex, int partSize, Object obj) {
        return CollectionsUtilsKt.binarySearchIn(list, comparable, fromIndex, toIndex, partSize, obj);
    }

    public static List emptyList() {
        return CollectionsUtilsKt.emptyList();
    }

    public static int lastIndexOfList(List list) {
        return CollectionsUtilsKt.lastIndexOfList(list);
    }

    public static List listOfVarargs(Object... elements) {
        return CollectionsUtilsKt.listOfVarargs(elements);
    }

    public static List mutableListOf(Object... elements) {
        return CollectionsUtilsKt.mutableListOf(elements);
    }

    public static List arrayListOf(Object... elements) {
        return CollectionsUtilsKt.arrayListOf(elements);
    }

    /**
     * shuffle and reverse take no collection; they only call the no-argument helpers of the same
     * name in CollectionsUtilsKt.
     */
    public static void shuffle() {
        CollectionsUtilsKt.shuffle();
    }

    public static void reverse() {
        CollectionsUtilsKt.reverse();
    }

    /**
     * The fully qualified name targets IterablesKt in this same package, and the int is forwarded
     * unchanged.
     */
    public static int indexOfOrMinus(Iterable iterable, int index) {
        return util.collections.IterablesKt.indexOfOrMinus(iterable, index);
    }

    public static void sortList(List list) {
        MutableListsKt.sortList(list);
    }

    /**
     * Both addAll variants forward to CollectionMutationsKt, one for an Iterable source and one
     * for an array, and return its boolean as is.
     */
    public static boolean addAllItems(Collection collection, Iterable filter) {
        return CollectionMutationsKt.addAllItems(collection, filter);
    }

    public static boolean addAllArray(Collection collection, Object[] filter) {
        return CollectionMutationsKt.addAllArray(collection, filter);
    }

    public static Object removeLastOrNull(List list) {
        return CollectionMutationsKt.removeLastOrNull(list);
    }

    /**
     * The remaining helpers go back to CollectionsBase, again through the explicit qualifier.
     */
    public static IntRange indicesRange(Iterable iterator) {
        return CollectionsBase.indicesRange(iterator);
    }

    public static boolean containsItem(Iterable contains, Object element) {
        return CollectionsBase.containsItem(contains, element);
    }

    public static List dropLast(List dropLast, int n) {
        return CollectionsBase.dropLast(dropLast, n);
    }

    public static Object firstElementOf(List list) {
        return CollectionsBase.firstElementOf(list);
    }

    public static Object lastElementOf(List list) {
        return CollectionsBase.lastElementOf(list);
    }
}
