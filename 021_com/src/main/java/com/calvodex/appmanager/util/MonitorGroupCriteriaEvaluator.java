/*
 * Evaluates criteria patterns such as 1 AND (2 OR 3), where each number is a 1-based index into a
 * list of Boolean criterion results. One shunting-yard pass in parse both checks the syntax and
 * computes the value, using one stack of values and one of pending operators and parentheses.
 * validate runs the same pass with no results, so it checks only syntax and reference range, while
 * evaluate supplies the list. Errors are reported as IllegalArgumentException.
 */
package com.calvodex.appmanager.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public final class MonitorGroupCriteriaEvaluator {

    private static final int MAX_PATTERN_LENGTH = 4000;

    private MonitorGroupCriteriaEvaluator() {
    }

    /**
     * With null criteria every reference evaluates as false, so only the pattern's shape and its
     * range against criteriaCount are checked.
     */
    public static void validate(String pattern, int criteriaCount) {
        parse(pattern, criteriaCount, null);
    }

    public static boolean evaluate(String pattern, List<Boolean> criteria) {
        if (criteria == null) {
            throw new IllegalArgumentException("Missing criterion results");
        }
        return parse(pattern, criteria.size(), criteria);
    }

    /**
     * expectOperand alternates between operand and operator positions. It stays true after '(' and
     * false after ')', so () and 1 2 are both rejected.
     */
    private static boolean parse(String pattern, int criteriaCount, List<Boolean> criteria) {
        if (pattern == null || pattern.isEmpty() || pattern.length() > MAX_PATTERN_LENGTH
                || criteriaCount < 1) {
            throw new IllegalArgumentException("Invalid criteria pattern or criterion count");
        }

        Deque<Boolean> values = new ArrayDeque<Boolean>();
        Deque<Character> operators = new ArrayDeque<Character>();
        boolean expectOperand = true;
        int position = 0;
        while (position < pattern.length()) {
            char token = pattern.charAt(position);
            if (Character.isWhitespace(token)) {
                position++;
                continue;
            }
            if (expectOperand) {
                if (token == '(') {
                    operators.push(token);
                    position++;
                } else if (token >= '0' && token <= '9') {
                    // Digits are read one at a time, and the number is rejected as soon as it
                    // passes criteriaCount, which keeps the long far from overflow. Leading zeros
                    // are allowed, so 01 is 1, while 0 alone throws.
                    long reference = 0;
                    while (position < pattern.length()) {
                        token = pattern.charAt(position);
                        if (token < '0' || token > '9') break;
                        reference = reference * 10 + token - '0';
                        if (reference > criteriaCount) {
                            throw new IllegalArgumentException("Criterion reference is out of range");
                        }
                        position++;
                    }
                    if (reference < 1) {
                        throw new IllegalArgumentException("Criterion references must be positive");
                    }
                    // reference lies between 1 and criteriaCount here, and criteriaCount is the
                    // list size in evaluate, so get stays in range. Only the entries a pattern
                    // references are checked for null.
                    Boolean value = criteria == null ? Boolean.FALSE : criteria.get((int) reference - 1);
                    if (value == null) {
                        throw new IllegalArgumentException("Missing criterion result");
                    }
                    values.push(value);
                    expectOperand = false;
                } else {
                    throw new IllegalArgumentException("Expected a criterion reference");
                }
            } else if (token == ')') {
                while (!operators.isEmpty() && operators.peek() != '(') {
                    apply(values, operators.pop());
                }
                if (operators.isEmpty()) {
                    throw new IllegalArgumentException("Unmatched closing parenthesis");
                }
                operators.pop();
                position++;
            } else {
                char operator;
                // Keywords are case-sensitive and need no surrounding spaces, so 1AND2 is accepted
                // and 1 and 2 is not.
                if (pattern.startsWith("AND", position)) {
                    operator = '&';
                    position += 3;
                } else if (pattern.startsWith("OR", position)) {
                    operator = '|';
                    position += 2;
                } else {
                    throw new IllegalArgumentException("Expected AND, OR or a closing parenthesis");
                }
                // AND binds tighter than OR, and both are left-associative. An incoming OR applies
                // every pending operator back to the nearest '(', while an incoming AND applies
                // only pending ANDs. For example, 1 OR 2 AND 3 with [true, false, false] keeps OR
                // pending, computes false AND false, then true OR false = true.
                while (!operators.isEmpty() && operators.peek() != '('
                        && (operator == '|' || operators.peek() == '&')) {
                    apply(values, operators.pop());
                }
                operators.push(operator);
                expectOperand = true;
            }
        }
        // A trailing operator, a lone '(' or a whitespace-only pattern ends up here.
        if (expectOperand) {
            throw new IllegalArgumentException("Incomplete criteria pattern");
        }
        while (!operators.isEmpty()) {
            char operator = operators.pop();
            if (operator == '(') {
                throw new IllegalArgumentException("Unmatched opening parenthesis");
            }
            apply(values, operator);
        }
        if (values.size() != 1) {
            throw new IllegalArgumentException("Invalid criteria pattern");
        }
        return values.pop();
    }

    /**
     * The right operand is on top of the stack, so it is popped before the left.
     */
    private static void apply(Deque<Boolean> values, char operator) {
        if (values.size() < 2) {
            throw new IllegalArgumentException("Missing criterion operand");
        }
        boolean right = values.pop(), left = values.pop();
        values.push(operator == '&' ? left && right : left || right);
    }
}
