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

	/** The share of total that value is, in percent (0 when total is 0 or less). */
	public static double calculatePercentage(int value, int total) {
		return total <= 0 ? 0 : value * 100.0 / total;
	}

	/** The same, rounded down to a whole percent. */
	public static int calculatePercentageInt(int value, int total) {
		return (int) calculatePercentage(value, total);
	}
}
