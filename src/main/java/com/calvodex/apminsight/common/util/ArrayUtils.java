package com.calvodex.apminsight.common.util;

/**
 * Array helpers for query parameter lists.
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * A new array with the element put at the given index and the later elements moved up one:
     * {a, b} with x at 1 gives {a, x, b}. The index may be the length, which appends. The input
     * array is not changed.
     */
    public static Object[] insertElement(Object[] array, Object element, int index) {
        Object[] source = array == null ? new Object[0] : array;
        if (index < 0 || index > source.length) {
            throw new IndexOutOfBoundsException("Index " + index + " is outside 0.." + source.length);
        }
        Object[] result = new Object[source.length + 1];
        System.arraycopy(source, 0, result, 0, index);
        result[index] = element;
        System.arraycopy(source, index, result, index + 1, source.length - index);
        return result;
    }
}
