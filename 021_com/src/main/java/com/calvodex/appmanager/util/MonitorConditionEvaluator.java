/*
 * Evaluates a small boolean expression language over string variables held in a Properties object,
 * for example $status == 'up' && parseFloat($cpu) > 90. evaluate hands the text to a Parser that
 * computes values while it parses by recursive descent: or calls and, and calls equality, equality
 * calls relation, relation calls unary, and unary recurses back into or for parentheses. The
 * Parser keeps the scan position and nesting depth as mutable state, so each evaluate call builds
 * a new one. Text length, nesting depth and method-chain length are capped. Each syntax, type or
 * missing-variable error surfaces as IllegalArgumentException.
 */
package com.calvodex.appmanager.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MonitorConditionEvaluator {

    /**
     * The caps are, in order: the condition length in characters, the number of unary calls open
     * at once, and the number of method calls chained on one variable.
     */
    private static final int MAX_LENGTH = 4096, MAX_DEPTH = 64, MAX_CALLS = 8;
    /**
     * A full decimal literal: optional sign, digits with an optional fraction or a leading-dot
     * fraction, then an optional exponent, as in -1.5e3, .5 or 7.
     */
    private static final Pattern DECIMAL = Pattern.compile(
            "[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?");
    /**
     * The same number shape plus signed Infinity. It is used with lookingAt to read a leading
     * number from text, so "12.5ms" yields 12.5.
     */
    private static final Pattern FLOAT_PREFIX = Pattern.compile(
            "[+-]?(?:Infinity|(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?)");

    private MonitorConditionEvaluator() {
    }

    /**
     * Null, whitespace-only or over-long input is rejected before parsing. The whole text must be
     * consumed and the result must be a Boolean, so a bare $name throws, and so does 1 < 2 < 3,
     * because its second comparison is left unread.
     */
    public static boolean evaluate(String condition, Properties values) {
        if (condition == null || condition.trim().isEmpty()
                || condition.length() > MAX_LENGTH || values == null) {
            throw new IllegalArgumentException("Missing or oversized monitor condition");
        }
        Parser parser = new Parser(condition, values);
        Object result = parser.or();
        // This lets the condition end with trailing whitespace.
        parser.space();
        if (parser.position != condition.length()) {
            throw parser.invalid();
        }
        return parser.bool(result);
    }

    /**
     * A single-use cursor over text. Its position only moves forward, and the token readers skip
     * whitespace before reading.
     */
    private static final class Parser {
        private final String text;
        private final Properties values;
        /**
         * Index of the next unread character; it is also quoted in every error message.
         */
        private int position;
        /**
         * Number of unary calls currently open, counting nesting through parentheses, '!' and
         * parseFloat.
         */
        private int depth;

        private Parser(String text, Properties values) {
            this.text = text;
            this.values = values;
        }

        /**
         * Left-associative ||. The non-short-circuit | calls bool on both operands, so both must
         * be Boolean, and true || 'x' throws.
         */
        private Object or() {
            Object left = and();
            while (take("||")) {
                Object right = and();
                left = bool(left) | bool(right);
            }
            return left;
        }

        /**
         * Works like or for &&. It binds tighter because each operand of or is a whole and chain.
         */
        private Object and() {
            Object left = equality();
            while (take("&&")) {
                Object right = equality();
                left = bool(left) & bool(right);
            }
            return left;
        }

        /**
         * Allows at most one == or != at this level, unlike the loops in or and and. A second one
         * is left unread and fails the end-of-input check in evaluate.
         */
        private Object equality() {
            Object left = relation();
            if (take("==")) return equal(left, relation());
            if (take("!=")) return !equal(left, relation());
            return left;
        }

        /**
         * Allows one comparison at most. Two string operands compare lexicographically, so $a < $b
         * with values "10" and "9" is true because '1' < '9'. Any other mix goes through number,
         * and a NaN on either side makes all four operators false.
         */
        private Object relation() {
            Object left = unary();
            String operator = null;
            // "<=" and ">=" are tried before "<" and ">"; otherwise "<=" would be read as "<"
            // followed by a stray "=".
            for (String candidate : new String[]{"<=", ">=", "<", ">"}) {
                if (take(candidate)) {
                    operator = candidate;
                    break;
                }
            }
            if (operator == null) return left;
            Object right = unary();
            double comparison;
            if (left instanceof String && right instanceof String) {
                comparison = ((String) left).compareTo((String) right);
            } else {
                double first = number(left);
                double second = number(right);
                if (Double.isNaN(first) || Double.isNaN(second)) return false;
                // Both paths are reduced to -1, 0 or 1 so the one switch below serves strings and
                // numbers.
                comparison = first == second ? 0 : first < second ? -1 : 1;
            }
            switch (operator) {
                case "<=":
                    return comparison <= 0;
                case ">=":
                    return comparison >= 0;
                case "<":
                    return comparison < 0;
                default:
                    return comparison > 0;
            }
        }

        /**
         * Parses one operand: a '!' negation, a parenthesised expression, a $variable with an
         * optional method chain, a quoted string, a number literal, parseFloat(...) or true/false.
         * depth rises on entry and falls on a normal return, so nesting beyond 64 levels throws.
         */
        private Object unary() {
            if (++depth > MAX_DEPTH) throw invalid();
            Object result;
            if (take("!")) {
                // '!' applies to a single operand, so !$a == 'x' negates the string $a and throws,
                // while !($a == 'x') works.
                result = !bool(unary());
            } else if (take("(")) {
                result = or();
                require(")");
            } else if (take("$")) {
                // Variable values are always strings from getProperty, and an unset name throws
                // rather than evaluating as empty.
                String name = identifier();
                String value = values.getProperty(name);
                if (value == null) throw new IllegalArgumentException(
                        "Missing monitor condition variable: " + name);
                result = value;
                int calls = 0;
                // Each '.' starts a method call on the current result. For example,
                // $list.split(',').indexOf('b') with list "a,b" gives [a, b] and then 1.0. A ninth
                // call in the chain throws.
                while (take(".")) {
                    if (++calls > MAX_CALLS) throw invalid();
                    result = call(result, identifier());
                }
            } else {
                // The next character decides the literal kind. A leading '-' or '+' is accepted
                // only as part of a number literal, so -$x is rejected.
                space();
                if (position < text.length() && (text.charAt(position) == '\'' || text.charAt(position) == '"')) {
                    result = string();
                } else if (position < text.length() && (text.charAt(position) == '-' || text.charAt(position) == '+'
                        || text.charAt(position) == '.' || digit(text.charAt(position)))) {
                    // region plus lookingAt matches the number starting at position without
                    // requiring the rest of the text to match, so in 5>3 it stops before '>'.
                    Matcher matcher = DECIMAL.matcher(text);
                    matcher.region(position, text.length());
                    if (!matcher.lookingAt()) throw invalid();
                    result = Double.valueOf(matcher.group());
                    position = matcher.end();
                } else {
                    // The only bare words allowed are parseFloat, true and false; any other
                    // identifier, including a variable name without '$', is rejected.
                    String name = identifier();
                    if ("parseFloat".equals(name)) {
                        require("(");
                        Object argument = unary();
                        require(")");
                        // The argument must be a string, such as a variable or a quoted literal; a
                        // number literal throws. Text with no leading number gives NaN: "abc"
                        // gives NaN, while "1e5x" gives 100000.0.
                        if (!(argument instanceof String)) throw invalid();
                        Matcher matcher = FLOAT_PREFIX.matcher(((String) argument).trim());
                        result = matcher.lookingAt() ? Double.valueOf(matcher.group()) : Double.NaN;
                    } else if ("true".equals(name) || "false".equals(name)) {
                        result = Boolean.valueOf(name);
                    } else {
                        throw invalid();
                    }
                }
            }
            depth--;
            return result;
        }

        /**
         * Arguments must be quoted string literals because string() reads them, and toUpperCase
         * takes none. The results are a double index, a Boolean, an upper-cased String or a list
         * of strings.
         */
        private Object call(Object receiver, String method) {
            require("(");
            Object result;
            if (receiver instanceof String) {
                String value = (String) receiver;
                switch (method) {
                    case "indexOf":
                        result = (double) value.indexOf(string());
                        break;
                    case "equalsIgnoreCase":
                        result = value.equalsIgnoreCase(string());
                        break;
                    case "toUpperCase":
                        result = value.toUpperCase(Locale.ROOT);
                        break;
                    case "split":
                        result = split(value, string());
                        break;
                    default:
                        throw invalid();
                }
            } else if (receiver instanceof List) {
                // Lists come only from split, so their elements are strings, which the join cast
                // depends on.
                List<?> list = (List<?>) receiver;
                switch (method) {
                    case "indexOf":
                        result = (double) list.indexOf(string());
                        break;
                    case "join":
                        result = String.join(string(), (Iterable<CharSequence>) list);
                        break;
                    default:
                        throw invalid();
                }
            } else {
                throw invalid();
            }
            require(")");
            return result;
        }

        /**
         * An empty separator splits into single characters. Otherwise Pattern.quote makes the
         * separator match literally, and limit -1 keeps trailing empty parts, so "a,b," split on
         * ',' gives [a, b, ""].
         */
        private List<String> split(String value, String separator) {
            if (separator.isEmpty()) {
                List<String> characters = new ArrayList<String>();
                for (int index = 0; index < value.length(); index++) {
                    characters.add(String.valueOf(value.charAt(index)));
                }
                return characters;
            }
            return new ArrayList<String>(Arrays.asList(value.split(
                    Pattern.quote(separator), -1)));
        }

        /**
         * Reads a single- or double-quoted literal, and the other quote mark needs no escape
         * inside it. The only valid escapes are \n, \r, \t, \', \" and \\; a raw line break or a
         * missing closing quote throws.
         */
        private String string() {
            space();
            if (position == text.length() || (text.charAt(position) != '\''
                    && text.charAt(position) != '"')) {
                throw invalid();
            }
            char quote = text.charAt(position++);
            StringBuilder result = new StringBuilder();
            while (position < text.length()) {
                char next = text.charAt(position++);
                if (next == quote) return result.toString();
                if (next == '\\') {
                    if (position == text.length()) throw invalid();
                    next = text.charAt(position++);
                    switch (next) {
                        case 'n':
                            next = '\n';
                            break;
                        case 'r':
                            next = '\r';
                            break;
                        case 't':
                            next = '\t';
                            break;
                        case '\'':
                        case '"':
                        case '\\':
                            break;
                        default:
                            throw invalid();
                    }
                } else if (next == '\n' || next == '\r') {
                    throw invalid();
                }
                result.append(next);
            }
            throw invalid();
        }

        /**
         * Reads letters and underscores, with digits allowed after the first character, so cpu_2
         * is read and 2cpu is not.
         */
        private String identifier() {
            space();
            int start = position;
            while (position < text.length()) {
                char next = text.charAt(position);
                if ((next >= 'a' && next <= 'z') || (next >= 'A' && next <= 'Z')
                        || next == '_' || (position > start && digit(next))) {
                    position++;
                } else {
                    break;
                }
            }
            if (position == start) throw invalid();
            return text.substring(start, position);
        }

        /**
         * There is no truthiness: only Boolean values pass, so a string "true" or a number used as
         * a condition throws.
         */
        private boolean bool(Object value) {
            if (!(value instanceof Boolean)) throw invalid();
            return (Boolean) value;
        }

        /**
         * Two strings or two booleans compare exactly, and any other pair is compared as numbers.
         * So $x == 5 is true for "5.0" and for " 5 ", while a non-numeric string against a number
         * gives NaN and is never equal.
         */
        private boolean equal(Object first, Object second) {
            if ((first instanceof String && second instanceof String)
                    || (first instanceof Boolean && second instanceof Boolean)) {
                return first.equals(second);
            }
            return number(first) == number(second);
        }

        /**
         * Booleans count as 1 and 0 and blank strings as 0. The signed Infinity words become
         * infinities, and any other string that is not a full DECIMAL match becomes NaN. Lists
         * throw.
         */
        private double number(Object value) {
            if (value instanceof Double) return (Double) value;
            if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
            if (!(value instanceof String)) throw invalid();
            String string = ((String) value).trim();
            if (string.isEmpty()) return 0;
            if ("Infinity".equals(string) || "+Infinity".equals(string)) {
                return Double.POSITIVE_INFINITY;
            }
            if ("-Infinity".equals(string)) return Double.NEGATIVE_INFINITY;
            if (!DECIMAL.matcher(string).matches()) return Double.NaN;
            return Double.parseDouble(string);
        }

        /**
         * Consumes the token only on a match. Otherwise position stays at the first non-blank
         * character, so the caller can try the next alternative.
         */
        private boolean take(String token) {
            space();
            if (!text.startsWith(token, position)) return false;
            position += token.length();
            return true;
        }

        private void require(String token) {
            if (!take(token)) throw invalid();
        }

        private void space() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }

        private boolean digit(char value) {
            return value >= '0' && value <= '9';
        }

        /**
         * Builds the exception with the current position, and callers throw it.
         */
        private IllegalArgumentException invalid() {
            return new IllegalArgumentException("Invalid monitor condition at position " + position);
        }
    }
}
