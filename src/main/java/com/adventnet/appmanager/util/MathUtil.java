package com.adventnet.appmanager.util;

/**
 * Small arithmetic helpers.
 */
public class MathUtil {

	/** The next multiple of ten at or above the value, e.g. 21 gives 30 and 30 gives 30. */
	public static int roundOffNextNearestTen(int value) {
		return value % 10 == 0 ? value : (value / 10 + (value > 0 ? 1 : 0)) * 10;
	}

	/** A decimal value rounded to at most two places (as DBUtil.getFloatasString). */
	public static String getFloatasString(String value) {
		return DBUtil.getFloatasString(value);
	}
}
