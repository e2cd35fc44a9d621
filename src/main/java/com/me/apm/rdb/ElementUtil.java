package com.me.apm.rdb;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the elements (resources) of the organisation map.
 */
public class ElementUtil {

    /** The list cut into consecutive batches of at most size elements, in order. */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> batches = new ArrayList<List<T>>();
        for (int from = 0; from < list.size(); from += size) {
            batches.add(list.subList(from, Math.min(from + size, list.size())));
        }
        return batches;
    }
}
