/*
 * Checks runtime AppLog filter strings against a small condition grammar and either returns them,
 * rewrites field display names into physical field names, or splices them into a saved query. Each
 * public entry point trims the input with prepare, then runs a Parser over it. The Parser walks
 * one shared cursor, position, through the input: expression reads atoms joined by AND/OR, atom
 * reads one condition, and end requires that nothing but spaces is left. Any failure becomes a
 * WidgetException built by invalid, carrying a reason for the "queryfilter" field.
 */
package com.me.apm.dashboard.server.widgets;

import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The OPERATOR alternation lists longer tokens first, such as NOTCONTAINS before CONTAINS, NOTIN
 * before IN and >= before >, because lookingAt takes the first alternative that matches.
 * CLAUSE_FIELD flags a field name when any dot-separated segment is an aggregation word, so
 * "count" and "a.sum.b" match but "counter" does not.
 */
public final class ApplogWidgetQueryFilter { private static final Pattern FIELD = Pattern.compile("[A-Za-z_][A-Za-z_0-9.]*"); private static final Pattern NUMBER = Pattern.compile("[-+]?[0-9]+(?:\\.[0-9]+)?"); private static final Pattern CLAUSE_FIELD = Pattern.compile("(?i)(?:^|\\.)(?:count_distinct|count|sum|sd|min|avg|max|groupby|date_groupby)(?:\\.|$)"); private static final Pattern OPERATOR = Pattern.compile("(?i)NOTCONTAINS|STARTSWITH|NOTEQUALS|CONTAINS|EQUALS|LIKE|NOTIN|IN|>=|<=|!=|=|>|<"); private static final Pattern LOGTYPE = Pattern.compile("(?i)^\\s*logtype\\s*[=:]\\s*\"[^\"\\\\]+\""); private static final Pattern QUERY_END = Pattern.compile("(?i)(?:\\|\\s*)?(?:count_distinct|count|sum|sd|min|avg|max|groupby|date_groupby|having|timeslice|limit|include|exclude|sort|orderby|histo|percentile|ratio|percentage)\\b"); private static final List<String> STRING_OPERATORS = Arrays.asList("CONTAINS", "STARTSWITH", "NOTCONTAINS", "LIKE", "NOTEQUALS", "EQUALS");
private ApplogWidgetQueryFilter(){}
/**
 * Grammar-only check with no field scope; unknown fields are accepted. Returns the trimmed filter,
 * or null for a null or blank input.
 */
public static String validate(String raw) throws WidgetException { raw = prepare(raw); if (raw != null) { Parser parser = new Parser(raw, null, false); parser.expression(); parser.end(); } return raw; }

/**
 * Parses against the field map built from scope and returns the filter with every display name
 * swapped for its physical name. A scope whose "fields" entry is missing or not a List is rejected
 * before any parsing.
 */
public static String validate(String raw, Properties scope) throws WidgetException { raw = prepare(raw); if (raw == null) return null; if (scope == null || !(scope.get("fields") instanceof List)) throw invalid("AppLog field metadata is unavailable"); Parser parser = new Parser(raw, fields(scope), false); parser.expression(); parser.end(); return parser.canonicalFields(); }

/**
 * The 512-character limit is tested on the untrimmed string, so leading and trailing spaces count
 * toward it.
 */
private static String prepare(String raw) throws WidgetException { if (raw == null || raw.trim().isEmpty()) return null; if (raw.length() > 512) throw invalid("Runtime AppLog filter exceeds 512 characters"); return raw.trim(); }
/**
 * Example: configured `logtype="x" AND a="b" | count` with runtime `c="d"` gives base
 * `logtype="x"`, existing ` AND (a="b")` and tail ` | count`, returning `logtype="x" AND (a="b")
 * AND (c="d") | count`. The saved criteria are parsed in configured mode, so type and value checks
 * are relaxed there. Text left after the criteria must open with a known query-end keyword. If
 * that text starts right at tailStart with no whitespace, it must start with '|'. A blank runtime
 * returns configured untouched, even when configured is null.
 */
public static String append(String configured, String runtime) throws WidgetException { runtime = validate(runtime); if (runtime == null) return configured; if (configured == null) throw invalid("Saved AppLog query is missing"); Matcher type = LOGTYPE.matcher(configured); if (!type.find()) throw invalid("Saved AppLog query must start with logtype"); Parser parser = new Parser(configured, null, true); parser.position = type.end(); String base = configured.substring(0, parser.position); int criteriaStart = -1; int criteriaEnd = parser.position; int tailStart = parser.position; parser.spaces(); if (parser.word("AND")) { parser.spaces(); criteriaStart = parser.position; parser.expression(); criteriaEnd = parser.position; tailStart = criteriaEnd; parser.spaces(); } if (parser.position < configured.length()) { if (parser.position == tailStart && configured.charAt(parser.position) != '|') throw invalid("Saved AppLog query-end clauses require a separator"); Matcher end = QUERY_END.matcher(configured); end.region(parser.position, configured.length()); if (!end.lookingAt()) throw invalid("Unsupported saved-query criteria or query-end syntax"); } String existing = criteriaStart < 0 ? "" : " AND (" + configured.substring(criteriaStart, criteriaEnd).trim() + ")"; String tail = configured.substring(tailStart); return base + existing + " AND (" + runtime + ")" + (tail.isEmpty() || Character.isWhitespace(tail.charAt(0)) ? tail : " " + tail); }
private static WidgetException invalid(String reason) { return new WidgetException(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE.setInfo("field", "queryfilter").setInfo("reason", reason)); }
private static final class Field { final String name; final boolean numeric; final List<String> values; Field(String name, boolean numeric, List<String> values) { this.name = name; this.numeric = numeric; this.values = values; } }
/**
 * Map keys are lowercased display names with spaces removed, falling back to the lowercased
 * physical name. Value lists are looked up by system_field, or else by the lowercased physical
 * name. A field with a value map gets those values as its allowed set unless validationDisabled is
 * TRUE, and it is never numeric. Date fields without a value map are left out entirely.
 * logpattern_name is added only when log_pattern holds more than one entry.
 */
private static Map<String, Field> fields(Properties scope) { Map<String, Field> result = new HashMap<>(); Object custom = scope.get("replace_id_keyval"); Map<?, ?> keyValues = custom instanceof Map ? (Map<?, ?>) custom : Collections.emptyMap(); for (Object item : (List<?>) scope.get("fields")) { if (!(item instanceof Map)) continue; Map<?, ?> definition = (Map<?, ?>) item; Object physical = definition.get("fieldName"); if (physical == null) continue; String type = String.valueOf(definition.get("fieldType")); String display = definition.get("display_name") == null ? physical.toString().toLowerCase(Locale.ENGLISH) : definition.get("display_name").toString().replace(" ", ""); String key = definition.get("system_field") == null ? physical.toString().toLowerCase(Locale.ENGLISH) : definition.get("system_field").toString(); Object values = keyValues.get(key); if ("date".equals(type) && !(values instanceof Map)) continue; List<String> allowed = null; if (values instanceof Map && !Boolean.TRUE.equals(definition.get("validationDisabled"))) { allowed = new ArrayList<>(); for (Object value : ((Map<?, ?>) values).values()) allowed.add(String.valueOf(value)); } result.put(display.toLowerCase(Locale.ENGLISH), new Field(physical.toString(), !(values instanceof Map) && ("number".equals(type) || "decimal".equals(type)), allowed)); } Object logPattern = scope.get("log_pattern"); if (logPattern instanceof List && ((List<?>) logPattern).size() > 1) { List<String> allowed = new ArrayList<>(); for (Object item : (List<?>) logPattern) if (item instanceof Map) allowed.add(String.valueOf(((Map<?, ?>) item).get("label"))); result.put("logpattern_name", new Field("logpattern_name", false, allowed)); } return result; }
/**
 * spans and names are filled in parallel: each int[] holds the start and end offsets of a field
 * name that was matched in input, and names holds the physical name that replaces it.
 */
private static final class Parser { final String input; final Map<String, Field> scope; final boolean configured; final List<int[]> spans = new ArrayList<>(); final List<String> names = new ArrayList<>(); int position; Parser(String input, Map<String, Field> scope, boolean configured) { this.input = input; this.scope = scope; this.configured = configured; }
void spaces() { while (position < input.length() && " \t\r".indexOf(input.charAt(position)) >= 0) position++; }
boolean take(char expected) { if (position < input.length() && input.charAt(position) == expected) { position++; return true; } return false; }
/**
 * Matches case-insensitively, and only when the next character is not a letter, digit, '_' or '.',
 * so "ANDROID" or "or_x" is not read as a connector.
 */
boolean word(String expected) { int end = position + expected.length(); if (end <= input.length() && input.regionMatches(true, position, expected, 0, expected.length()) && (end >= input.length() || (!Character.isLetterOrDigit(input.charAt(end)) && input.charAt(end) != '_' && input.charAt(end) != '.'))) { position = end; return true; } return false; }
/**
 * lookingAt anchors the match at the current position. On a mismatch the position is left
 * unchanged and the error reports that offset.
 */
String match(Pattern pattern) throws WidgetException { Matcher matcher = pattern.matcher(input); matcher.region(position, input.length()); if (!matcher.lookingAt()) throw invalid("Invalid AppLog filter at character " + position); position = matcher.end(); return matcher.group(); }
/**
 * A connector counts only when whitespace comes both before and after it. If no connector follows,
 * position is restored to where the last atom ended, so the trailing spaces are left for the
 * caller.
 */
void expression() throws WidgetException { atom(); while (true) { int before = position; spaces(); if (position > before && (word("AND") || word("OR"))) { int separator = position; spaces(); if (position == separator) throw invalid("Boolean connectors require whitespace"); atom(); } else { position = before; return; } } }
/**
 * Unless configured, the operator must suit the field's type. On a numeric field only =, !=, >,
 * >=, < and <= are allowed, with unquoted numbers. Other fields need word operators and quoted
 * values. In an IN list on an unknown field, `IN (1, "a")` fails: 1 sets bare, "a" sets
 * nonNumeric. Any value must appear in the field's allowed set when it has one. IsEmpty( and
 * IsNotEmpty( are matched case-sensitively and take only a field name.
 */
void atom() throws WidgetException { if (take('(')) { spaces(); expression(); spaces(); if (!take(')')) throw invalid("Unbalanced AppLog filter group"); return; } boolean isFunction = input.startsWith("IsEmpty(", position) || input.startsWith("IsNotEmpty(", position); if (isFunction) position = input.indexOf('(', position) + 1; int start = position; String name = match(FIELD); if ("logtype".equalsIgnoreCase(name)) throw invalid("Additional filters cannot select logtype"); if (!configured && CLAUSE_FIELD.matcher(name).find()) throw invalid("Field name is ambiguous to Java's AppLog clause handling: " + name); Field field = scope == null ? null : scope.get(name.toLowerCase(Locale.ENGLISH)); if (scope != null && field == null) throw invalid("Unknown or non-searchable AppLog field: " + name); if (field != null) { spans.add(new int[] { start, position }); names.add(field.name); } if (isFunction) { if (!take(')')) throw invalid("Invalid AppLog criteria function"); return; } int fieldEnd = position; spaces(); String operator = match(OPERATOR).toUpperCase(Locale.ENGLISH); boolean inList = "IN".equals(operator) || "NOTIN".equals(operator); if (inList && position - operator.length() == fieldEnd) throw invalid("IN requires whitespace after the field"); spaces(); boolean numericOperator = "= != > >= < <=".contains(operator) && operator.length() <= 2; if (field != null && !inList && field.numeric != numericOperator && !configured) throw invalid("Operator is not valid for AppLog field type: " + name); if (inList && !take('(')) throw invalid("IN requires a non-empty parenthesized list"); boolean bare = false, nonNumeric = false; do { spaces(); boolean quoted = position < input.length() && input.charAt(position) == '"'; String value = quoted ? quotedValue(inList, operator) : match(NUMBER); boolean numericValue = NUMBER.matcher(value).matches(); boolean numericField = field != null ? field.numeric : (!inList && numericOperator); if (!configured && (field != null || !inList) && (numericField ? !numericValue : !quoted)) throw invalid("Expected " + (numericField ? "numeric" : "double-quoted") + " AppLog value"); if (!configured && inList && field == null) { bare |= !quoted; nonNumeric |= !numericValue; if (bare && nonNumeric) throw invalid("Mixed IN-list types"); } if (field != null && field.values != null && !field.values.contains(value)) throw invalid("Value is not in the AppLog field's configured values"); if (!inList) break; spaces(); } while (take(',')); if (inList && !take(')')) throw invalid("Invalid AppLog IN list"); } String quotedValue(boolean inList, String operator) throws WidgetException { position++; int start = position; while (position < input.length() && input.charAt(position) != '"') { char current = input.charAt(position++); if (current == '\\' && position < input.length() && input.charAt(position) == '"') throw invalid("Escaped quotes are not supported by the Java parser"); if (inList && (current == ')' || current == ',' || current == '\'')) throw invalid("Java IN lists do not support quoted commas, closing parentheses or apostrophes"); } String value = input.substring(start, position); if (!take('"') || value.isEmpty()) throw invalid("Expected a non-empty double-quoted AppLog value"); if (!configured && inList && !value.equals(value.trim())) throw invalid("Java IN lists cannot preserve leading or trailing value whitespace"); if (!configured && !inList) { int ambiguous = STRING_OPERATORS.indexOf(operator); for (int index = 0; index < ambiguous; index++) if (value.toUpperCase(Locale.ENGLISH).contains(" " + STRING_OPERATORS.get(index) + " ")) throw invalid("Operator words in this value are ambiguous to the Java parser"); } return value; }
/**
 * Called after expression, which leaves trailing spaces unconsumed. Any other character remaining
 * fails here.
 */
void end() throws WidgetException { spaces(); if (position != input.length()) throw invalid("Only AppLog filter conditions are supported; invalid syntax at character " + position); }
/**
 * Replacement runs from the last span backwards, so earlier offsets stay valid even when a
 * physical name differs in length from the display name it replaces.
 */
String canonicalFields() { StringBuilder result = new StringBuilder(input); for (int index = spans.size() - 1; index >= 0; index--) { int[] span = spans.get(index); result.replace(span[0], span[1], names.get(index)); } return result.toString(); } } }
