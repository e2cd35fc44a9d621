package com.adventnet.appmanager.server.oracle.datacollection;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Records the views declared under each permission group and formats the
 * groups as stored: "<GROUP> (<views joined by VIEW_SEPARATOR>)", the groups
 * joined by GROUP_SEPARATOR.
 */
public class OracleViewPermissions
{
    /** Separator between views in a recorded group's token. */
    public static final String VIEW_SEPARATOR = ", ";

    /** Separator between Permission Level tokens in the value stored for a row. */
    public static final String GROUP_SEPARATOR = ", ";

    public static final String VIEWS_OPEN = " (";
    public static final String VIEWS_CLOSE = ")";

    private final Map<String, String> byGroup = new HashMap<>();

    /**
     * Records the views just declared under a group, merged with those already
     * recorded for it, and returns the group's full list joined by
     * VIEW_SEPARATOR.
     */
    public String recordDeclaredViews(String permissionLevel, String declaredViews)
    {
        // Recorded views are merged before the new ones, so when two names match apart from case
        // or a SYS. prefix, the spelling already recorded is kept. The TreeSet returns the list
        // sorted, case-sensitively.
        Set<String> all = new TreeSet<String>();
        splitAndMergeInto(all, byGroup.get(permissionLevel), VIEW_SEPARATOR.trim());
        splitAndMergeInto(all, declaredViews, VIEW_SEPARATOR.trim());
        // An empty merge stores "", which format treats like an unrecorded group, falling back to
        // the stored value.
        byGroup.put(permissionLevel, String.join(VIEW_SEPARATOR, all));
        return byGroup.get(permissionLevel);
    }

    /**
     * Formats a set of groups as stored for the row: the views recorded for a
     * group, or, for a group without recorded views, the views the stored value
     * already carries for it.
     */
    public String format(Set<String> permissionLevelTokens, String storedValue)
    {
        StringBuilder value = new StringBuilder();
        for(String permissionLevel : permissionLevelTokens)
        {
            String views = byGroup.get(permissionLevel);
            if((views == null) || views.isEmpty())
            {
                views = storedViews(storedValue, permissionLevel);
            }
            // The group separator goes before every group but the first.
            value.append(value.length() > 0 ? GROUP_SEPARATOR : "").append(permissionLevel);
            if((views != null) && !views.isEmpty())
            {
                value.append(VIEWS_OPEN).append(views).append(VIEWS_CLOSE);
            }
        }
        return value.toString();
    }

    /**
     * Checks whether a group token is an entry of a stored value: it must
     * start the value or follow a comma separator, and be followed by the end
     * of the value, a comma or the opening of its view list.
     */
    public static boolean isGroupRecorded(String storedValue, String permissionLevel)
    {
        if((storedValue == null) || (permissionLevel == null) || permissionLevel.isEmpty())
        {
            return false;
        }
        // The search restarts one character past each hit, so a group that also appears inside a
        // longer token is still found. In "AB, A" for "A", the hit at 0 is followed by 'B' and
        // rejected; the hit at 4 follows ", " and reaches the end, so the result is true.
        for(int at = storedValue.indexOf(permissionLevel) ; at >= 0 ; at = storedValue.indexOf(permissionLevel, at + 1))
        {
            boolean cleanStart = (at == 0) || isAfterSeparator(storedValue, at);
            int after = at + permissionLevel.length();
            boolean cleanEnd = (after == storedValue.length()) || (storedValue.charAt(after) == ',') || storedValue.startsWith(VIEWS_OPEN, after);
            if(cleanStart && cleanEnd)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The view list of the entry a group holds in a stored value, '' when the
     * entry is not there or carries no views.
     */
    public static String storedViews(String storedValue, String permissionLevel)
    {
        if((storedValue == null) || storedValue.isEmpty())
        {
            return "";
        }
        String opening = permissionLevel + VIEWS_OPEN;
        for(int at = storedValue.indexOf(opening) ; at >= 0 ; at = storedValue.indexOf(opening, at + 1))
        {
            // at is never negative inside the loop, so this accepts a hit at the very start of the
            // value.
            if((at <= 0) || isAfterSeparator(storedValue, at))
            {
                int close = storedValue.indexOf(VIEWS_CLOSE, at);
                if(close > 0)
                {
                    // Returns the text up to the first ")" after the opening: for "A (x, y), B"
                    // and group "A" this is "x, y".
                    return storedValue.substring(at + opening.length(), close);
                }
            }
        }
        return "";
    }

    private static boolean isAfterSeparator(String storedValue, int at)
    {
        int before = at - 1;
        // One optional space is allowed between the comma and the token, so both "," and ", "
        // count as a separator.
        if((before >= 0) && (storedValue.charAt(before) == ' '))
        {
            before--;
        }
        return (before >= 0) && (storedValue.charAt(before) == ',');
    }

    /**
     * Splits a separated list into the set, trimmed and with the first
     * spelling of every name kept; names equal apart from case and a SYS.
     * prefix count as the same name.
     */
    private static void splitAndMergeInto(Set<String> into, String list, String separator)
    {
        if(list == null)
        {
            return;
        }
        for(String item : list.split(separator))
        {
            String name = item.trim();
            if(!name.isEmpty() && !isDuplicate(into, name))
            {
                into.add(name);
            }
        }
    }

    private static boolean isDuplicate(Set<String> into, String name)
    {
        String bare = withoutSysPrefix(name);
        for(String held : into)
        {
            if(withoutSysPrefix(held).equals(bare))
            {
                return true;
            }
        }
        return false;
    }

    private static String withoutSysPrefix(String name)
    {
        // Case is folded before the prefix test, so "sys.V$X" and "v$x" count as one name.
        String upper = name.toUpperCase();
        return upper.startsWith("SYS.") ? upper.substring("SYS.".length()) : upper;
    }

}
