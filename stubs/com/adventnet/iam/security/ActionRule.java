/*
 * Stand-in for the web security filter library (com.adventnet.iam.security): the rule of one
 * request action, with its custom attributes (e.g. "redirect-url").
 */
package com.adventnet.iam.security;

import java.util.HashMap;
import java.util.Map;

public class ActionRule {
    private final Map<String, String> customAttributes;

    public ActionRule(Map<String, String> customAttributes) {
        this.customAttributes = customAttributes == null ? new HashMap<String, String>()
                : new HashMap<String, String>(customAttributes);
    }

    /**
     * The value of a custom attribute of the rule, or null when the rule has none.
     */
    public String getCustomAttribute(String name) {
        return customAttributes.get(name);
    }
}
