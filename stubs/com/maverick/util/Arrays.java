/*
 * Stand-in for the Maverick SSH library's com.maverick.util.Arrays: the array helper the
 * server uses, with the behaviour of java.util.Arrays.
 */
package com.maverick.util;

import java.util.List;

public class Arrays {
    private Arrays() {
    }

    /**
     * A fixed-size list backed by the array.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... a) {
        return java.util.Arrays.asList(a);
    }
}
