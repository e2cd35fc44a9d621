/*
 * Converts the filter text of an AppLog query into a Lucene query string in two passes. tokenize
 * splits the text into tokens; then a recursive descent, with expression handling joins and
 * parentheses and condition handling field, operator and value, builds the string, sharing a
 * one-element int array as the read position. convertQuery wraps the result in a Constraint and
 * stores it on ApplogSearchContext.ctx() before returning its query string. Malformed input raises
 * IllegalArgumentException.
 */
package com.adventnet.appmanager.util;

import com.adventnet.logsearch.search.Constraint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the filter part of an AppLog query into the log search's Lucene syntax, e.g.
 * {@code logtype="access" and status = 500 or not path contains "login"} into
 * {@code logtype:"access" AND status:"500" OR NOT path:*login*}. Conditions are
 * {@code field = value} (or EQUALS), {@code !=} (NOTEQUALS), {@code >}, {@code >=}, {@code <},
 * {@code <=}, CONTAINS, NOTCONTAINS, STARTSWITH (or "starts with"), LIKE (with * and ?),
 * IN (a, b) and NOTIN; they are joined with and/or/not and parentheses; a bare word or quoted
 * text is searched in the whole record. The conditions are kept on the request context for the
 * search.
 */
public class ApplogQueryParser {

    private static final ApplogQueryParser INSTANCE = new ApplogQueryParser();

    public static ApplogQueryParser getInstance() {
        return INSTANCE;
    }

    public String convertQuery(String input, String logType) throws IOException {
        Constraint constraint = parseTokens(tokenize(input), logType);
        // Stored as a one-element array on the current request's context, replacing whatever was
        // there.
        ApplogSearchContext.ctx().luceneConstraintArr = new Constraint[]{constraint};
        return constraint.toQueryString();
    }

    /** Words, operators, parentheses, commas and quoted strings (kept with their quotes). */
    public List<String> tokenize(String input) {
        List<String> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        int i = 0;
        while (i < input.length()) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                // Nothing inside quotes is escaped, so the next quote ends the token; "a b" stays
                // one token with its quotes.
                int end = input.indexOf('"', i + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("Unbalanced quotes in query");
                }
                tokens.add(input.substring(i, end + 1));
                i = end + 1;
            } else if (c == '(' || c == ')' || c == ',') {
                tokens.add(String.valueOf(c));
                i++;
            } else if (c == '!' && i + 1 < input.length() && input.charAt(i + 1) == '=') {
                tokens.add("!=");
                i += 2;
            } else if (c == '>' || c == '<') {
                boolean orEqual = i + 1 < input.length() && input.charAt(i + 1) == '=';
                tokens.add(orEqual ? c + "=" : String.valueOf(c));
                i += orEqual ? 2 : 1;
            } else if (c == '=' || c == ':') {
                tokens.add("=");
                i++;
            } else {
                int start = i;
                // A word stops at whitespace or any operator, quote or bracket character, so
                // status=500 splits into status, = and 500.
                while (i < input.length() && !Character.isWhitespace(input.charAt(i)) && "\"(),=!:<>".indexOf(input.charAt(i)) < 0) {
                    i++;
                }
                // Only a lone ! gets here with no progress; stepping past it keeps the loop from
                // spinning.
                if (i == start) {
                    i++;
                }
                tokens.add(input.substring(start, i));
            }
        }
        return tokens;
    }

    public Constraint parseTokens(List<String> tokens, String logType) throws IOException {
        // A one-element array lets nested expression and condition calls advance the same
        // position.
        int[] pos = {0};
        String query = expression(tokens, pos);
        // Left-over tokens mean a stray closing parenthesis, since expression stops at the first
        // unmatched ).
        if (pos[0] < tokens.size()) {
            throw new IllegalArgumentException("Unexpected '" + tokens.get(pos[0]) + "' in query");
        }
        return new Constraint(query);
    }

    public Constraint parseCondition(String input, int type) throws IOException {
        return parseTokens(tokenize(input), null);
    }

    private String expression(List<String> tokens, int[] pos) {
        StringBuilder sb = new StringBuilder();
        // After a term, a token other than and/or inserts an implicit AND: login error gives
        // _all:"login" AND _all:"error".
        boolean expectTerm = true;
        while (pos[0] < tokens.size()) {
            String token = tokens.get(pos[0]);
            if (")".equals(token)) {
                break;
            }
            if (!expectTerm) {
                if ("and".equalsIgnoreCase(token) || "or".equalsIgnoreCase(token)) {
                    sb.append(' ').append(token.toUpperCase()).append(' ');
                    pos[0]++;
                    expectTerm = true;
                    continue;
                }
                sb.append(" AND ");
            }
            // NOT does not complete a term, so the next token must be one; a not b gives _all:"a"
            // AND NOT _all:"b".
            if ("not".equalsIgnoreCase(token)) {
                sb.append("NOT ");
                pos[0]++;
                continue;
            }
            if ("(".equals(token)) {
                pos[0]++;
                // The inner call stops at ) without consuming it; this caller checks and consumes
                // it.
                String inner = expression(tokens, pos);
                if (pos[0] >= tokens.size() || !")".equals(tokens.get(pos[0]))) {
                    throw new IllegalArgumentException("Unbalanced parentheses in query");
                }
                pos[0]++;
                sb.append('(').append(inner).append(')');
            } else {
                sb.append(condition(tokens, pos));
            }
            expectTerm = false;
        }
        // A query ending in and, or or not fails here; empty input yields an empty string.
        if (expectTerm && sb.length() > 0) {
            throw new IllegalArgumentException("Query ends with an operator");
        }
        return sb.toString().trim();
    }

    private static final List<String> OPERATORS = java.util.Arrays.asList("=", "!=", ">", ">=", "<", "<=", "equals", "notequals",
            "contains", "notcontains", "starts", "startswith", "like", "in", "notin");

    private String condition(List<String> tokens, int[] pos) {
        String first = tokens.get(pos[0]++);
        String op = pos[0] < tokens.size() ? tokens.get(pos[0]).toLowerCase() : null;
        // When the next token is no operator, the first token is a bare term and the next token is
        // left for the caller loop.
        if (op == null || !OPERATORS.contains(op)) {
            return "_all:" + quote(first);
        }
        String field = first;
        pos[0]++;
        // Both "starts with" and a bare "starts" become startswith.
        if (op.equals("starts")) {
            if (pos[0] < tokens.size() && "with".equalsIgnoreCase(tokens.get(pos[0]))) {
                pos[0]++;
            }
            op = "startswith";
        }
        if (op.equals("in") || op.equals("notin")) {
            if (pos[0] >= tokens.size() || !"(".equals(tokens.get(pos[0]))) {
                throw new IllegalArgumentException("in needs a list: " + field + " in (a, b)");
            }
            pos[0]++;
            List<String> values = new ArrayList<>();
            // Commas are skipped; status in (200, 404) gives (status:"200" OR status:"404").
            while (pos[0] < tokens.size() && !")".equals(tokens.get(pos[0]))) {
                String v = tokens.get(pos[0]++);
                if (!",".equals(v)) {
                    values.add(field + ":" + quote(v));
                }
            }
            // Fails when the list has no closing parenthesis or no values.
            if (pos[0] >= tokens.size() || values.isEmpty()) {
                throw new IllegalArgumentException("in needs a list: " + field + " in (a, b)");
            }
            pos[0]++;
            String any = "(" + String.join(" OR ", values) + ")";
            // Negations are prefixed with *:* so a clause of only NOT still matches all records
            // except the listed ones.
            return op.equals("in") ? any : "(*:* NOT " + any + ")";
        }
        if (pos[0] >= tokens.size()) {
            throw new IllegalArgumentException("Missing value for " + field);
        }
        // Quotes are removed here; quote adds them back with inner quotes and backslashes escaped.
        String value = unquote(tokens.get(pos[0]++));
        switch (op) {
            case "=":
            case "equals":
                return field + ":" + quote(value);
            case "!=":
            case "notequals":
                return "(*:* NOT " + field + ":" + quote(value) + ")";
            case ">":
                // Curly braces exclude the bound and square brackets include it; status > 500
                // gives status:{"500" TO *].
                return field + ":{" + quote(value) + " TO *]";
            case ">=":
                return field + ":[" + quote(value) + " TO *]";
            case "<":
                return field + ":[* TO " + quote(value) + "}";
            case "<=":
                return field + ":[* TO " + quote(value) + "]";
            case "contains":
                // The value is lowercased and its special characters, spaces included, escaped;
                // path contains "Log in" gives path:*log\ in*.
                return field + ":*" + escape(value.toLowerCase()) + "*";
            case "notcontains":
                return "(*:* NOT " + field + ":*" + escape(value.toLowerCase()) + "*)";
            case "like":
                // The escapes that escape added to * and ? are removed again, so the user's
                // wildcards survive: a*b? stays a*b?.
                return field + ":" + escape(value.toLowerCase()).replace("\\*", "*").replace("\\?", "?");
            // Only startswith reaches here, giving a prefix query: name startswith "ab" gives
            // name:ab*.
            default:
                return field + ":" + escape(value.toLowerCase()) + "*";
        }
    }

    private static String unquote(String token) {
        // One pair of surrounding quotes is stripped, and only when both ends have one.
        return token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"") ? token.substring(1, token.length() - 1) : token;
    }

    private static String quote(String token) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again.
        return "\"" + unquote(token).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Space is in the set, so a value with several words stays a single term.
            if ("+-&|!(){}[]^\"~*?:\\/ ".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
