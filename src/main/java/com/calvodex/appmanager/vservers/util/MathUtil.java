package com.calvodex.appmanager.vservers.util;

/**
 * Roll-ups of the samples of a performance counter series (average, summation, maximum,
 * minimum). An empty series gives -1, and 0 for a sum.
 */
public class MathUtil {

	public static long average(long[] values) {
		if (values == null || values.length == 0) {
			return -1;
		}
		return sum(values) / values.length;
	}

	public static long sum(long[] values) {
		long total = 0;
		if (values != null) {
			for (long v : values) {
				total += v;
			}
		}
		return total;
	}

	public static long max(long[] values) {
		if (values == null || values.length == 0) {
			return -1;
		}
		long m = values[0];
		for (long v : values) {
			m = Math.max(m, v);
		}
		return m;
	}

	public static long min(long[] values) {
		if (values == null || values.length == 0) {
			return -1;
		}
		long m = values[0];
		for (long v : values) {
			m = Math.min(m, v);
		}
		return m;
	}
}
