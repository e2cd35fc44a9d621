/*
 * Stand-in for the web security filter library (com.adventnet.iam.security): a named regular
 * expression of SecurityFilterProperties.
 */
package com.adventnet.iam.security;

public class RegexRule {
    private final String name;
    private final String value;

    RegexRule(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * The regular expression.
     */
    public String getValue() {
        return value;
    }
}
