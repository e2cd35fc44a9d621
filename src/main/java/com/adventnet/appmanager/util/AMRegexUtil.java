package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expressions with compiled patterns kept for reuse.
 */
public class AMRegexUtil {

	/** A threshold condition: one comparison, or two joined by OR/AND, e.g. GT80ANDLT95. */
	public static final String THRESHOLD_REGEX = "(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+";
	private static final ConcurrentHashMap<String, Pattern> PATTERNS = new ConcurrentHashMap<String, Pattern>();

	public static Pattern getPattern(String regex) {
		return PATTERNS.computeIfAbsent(regex, Pattern::compile);
	}

	/** True when the whole value matches the expression. */
	public static boolean matches(String regex, String value) {
		if (regex == null || value == null) {
			return false;
		}
		return getPattern(regex).matcher(value).matches();
	}

	/**
	 * Groups of a threshold condition: [operator1, value1, decimals1, rest, joiner, operator2,
	 * value2, decimals2]; a single comparison gives [operator, value, decimals]. Null when the
	 * condition is neither.
	 */
	public static List<String> getThresholdGroups(String condition) {
		return getThresholdGroups(condition, false);
	}

	/** As getThresholdGroups(condition); withEmptyGroups keeps groups that did not match as "". */
	public static List<String> getThresholdGroups(String condition, boolean withEmptyGroups) {
		if (condition == null) {
			return null;
		}
		Matcher m = getPattern(THRESHOLD_REGEX).matcher(condition.trim());
		if (!m.matches()) {
			m = getPattern("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)").matcher(condition.trim());
			if (!m.matches()) {
				return null;
			}
		}
		List<String> groups = new ArrayList<String>();
		for (int i = 1; i <= m.groupCount(); i++) {
			String group = m.group(i);
			groups.add(group == null ? (withEmptyGroups ? "" : null) : group);
		}
		return groups;
	}
}
