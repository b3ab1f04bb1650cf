/*
 * Static facade over array helpers. Each method passes its arguments unchanged to ArraysUtilsKt or
 * to the inherited ArraysBase and returns that result, with no checks or logic of its own.
 */
package util.collections;

import java.util.List;

import kotlin.sequences.Sequence;

public abstract class ArraysKt extends ArraysBase {
    public static List asList(Object[] array) {
        return util.collections.ArraysUtilsKt.asList(array);
    }

    public static byte[] copyInto(byte[] source, byte[] destination, int offset, int start, int end) {
        return util.collections.ArraysUtilsKt.copyInto(source, destination, offset, start, end);
    }

    /**
     * mask and marker are forwarded untouched, and ArraysUtilsKt decides what they select.
     */
    public static byte[] copyRangeTo(byte[] source, byte[] destination, int offset, int start, int end, int mask, Object marker) {
        return util.collections.ArraysUtilsKt.copyRangeTo(source, destination, offset, start, end, mask, marker);
    }

    public static byte[] copyOfRange(byte[] source, int from, int to) {
        return util.collections.ArraysUtilsKt.copyOfRange(source, from, to);
    }

    public static void fill(Object[] array, Object value, int from, int to) {
        util.collections.ArraysUtilsKt.fill(array, value, from, to);
    }

    public static void fillRange(int[] array, int value, int from, int to, int mask, Object marker) {
        util.collections.ArraysUtilsKt.fillRange(array, value, from, to, mask, marker);
    }

    public static void fillIndexed(Object[] array, Object value, int from, int to, int mask, Object marker) {
        util.collections.ArraysUtilsKt.fillIndexed(array, value, from, to, mask, marker);
    }

    /**
     * The ArraysBase qualifier is needed: these methods hide the superclass statics of the same
     * signature, so an unqualified call could resolve to this method itself and recurse.
     */
    public static List toListCopy(Object[] array) {
        return ArraysBase.toListCopy(array);
    }

    public static Sequence asSequence(Object[] array) {
        return ArraysBase.asSequence(array);
    }

    public static int lastIndex(Object[] array) {
        return ArraysBase.lastIndex(array);
    }

    public static Object elementAt(Object[] array, int index) {
        return ArraysBase.elementAt(array, index);
    }

    public static char singleChar(char[] chars) {
        return ArraysBase.singleChar(chars);
    }

    public static Object firstElement(Object[] array) {
        return ArraysBase.firstElement(array);
    }

    public static List filterNotNullList(Object[] array) {
        return ArraysBase.filterNotNullList(array);
    }

    public static List requireNoNulls(Object[] array) {
        return ArraysBase.requireNoNulls(array);
    }
}
