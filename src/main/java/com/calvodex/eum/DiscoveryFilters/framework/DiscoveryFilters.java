package com.calvodex.eum.DiscoveryFilters.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Discovery filter of child monitors: a comma separated list of conditions
 * "ARGUMENT=regex", where the arguments are those the monitor type allows (e.g.
 * TABLESPACE_NAME, VIRTUALMACHINE_NAME). An argument is "&lt;TYPE&gt;_&lt;ATTRIBUTE&gt;"; a child of
 * TYPE is discovered only when each of its attributes that has conditions matches one of them
 * (the whole value must match).
 */
public class DiscoveryFilters {

    private final String filter;
    private final List<String> allowedArguments;
    private final Map<String, List<Pattern>> conditions = new HashMap<String, List<Pattern>>();
    private boolean parsed = false;

    public DiscoveryFilters(String filter, List<String> allowedArguments) {
        this.filter = filter == null ? "" : filter.trim();
        this.allowedArguments = allowedArguments != null ? new ArrayList<String>(allowedArguments) : new ArrayList<String>();
    }

    /**
     * Splits the filter into conditions: a comma begins a new condition only when an allowed
     * argument and "=" follow it, so a regex may hold commas.
     */
    private List<String[]> split() {
        List<String[]> result = new ArrayList<String[]>();
        String rest = filter;
        while (rest.length() > 0) {
            int eq = rest.indexOf('=');
            if (eq <= 0) {
                result.add(new String[]{rest.trim(), null});
                break;
            }
            String argument = rest.substring(0, eq).trim();
            String afterEq = rest.substring(eq + 1);
            int next = -1;
            int from = 0;
            while (true) {
                int comma = afterEq.indexOf(',', from);
                if (comma == -1) {
                    break;
                }
                String tail = afterEq.substring(comma + 1).trim();
                boolean startsCondition = false;
                for (String arg : allowedArguments) {
                    if (tail.startsWith(arg) && tail.substring(arg.length()).trim().startsWith("=")) {
                        startsCondition = true;
                        break;
                    }
                }
                if (startsCondition) {
                    next = comma;
                    break;
                }
                from = comma + 1;
            }
            if (next == -1) {
                result.add(new String[]{argument, afterEq.trim()});
                break;
            }
            result.add(new String[]{argument, afterEq.substring(0, next).trim()});
            rest = afterEq.substring(next + 1).trim();
        }
        return result;
    }

    /**
     * "Status" success or failed; when failed, "ErrorMessage" tells why.
     */
    public Properties isValidRegexPattern() {
        Properties result = new Properties();
        conditions.clear();
        parsed = false;
        if (filter.length() == 0) {
            result.setProperty("Status", "failed");
            result.setProperty("ErrorMessage", "The discovery filter is empty"); // No I18N
            return result;
        }
        for (String[] condition : split()) {
            String argument = condition[0];
            if (condition[1] == null || !allowedArguments.contains(argument)) {
                result.setProperty("Status", "failed");
                result.setProperty("ErrorMessage", "Invalid condition '" + argument + "'; use ARGUMENT=regex with one of " + allowedArguments); // No I18N
                return result;
            }
            try {
                conditions.computeIfAbsent(argument, k -> new ArrayList<Pattern>()).add(Pattern.compile(condition[1]));
            } catch (PatternSyntaxException e) {
                result.setProperty("Status", "failed");
                result.setProperty("ErrorMessage", "Invalid regular expression for " + argument + " : " + e.getDescription()); // No I18N
                return result;
            }
        }
        parsed = true;
        result.setProperty("Status", "success");
        return result;
    }

    /**
     * True when the child of that type passes the filter.
     *
     * @param type            the argument prefix of the child type (e.g. "TABLESPACE")
     * @param attributeValues argument -&gt; the child's value
     */
    public boolean doesDiscoveryPatternMatches(String type, HashMap<String, String> attributeValues) {
        if (!parsed) {
            Properties status = isValidRegexPattern();
            if (!"success".equals(status.getProperty("Status"))) {
                return true;
            }
        }
        String prefix = type + "_";
        for (Map.Entry<String, List<Pattern>> condition : conditions.entrySet()) {
            if (!condition.getKey().startsWith(prefix)) {
                continue;
            }
            String value = attributeValues != null ? attributeValues.get(condition.getKey()) : null;
            if (value == null) {
                value = "";
            }
            boolean matched = false;
            for (Pattern pattern : condition.getValue()) {
                if (pattern.matcher(value).matches()) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }
}
