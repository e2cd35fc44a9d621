/*
 * Stand-in for the web security filter library (com.adventnet.iam.security): the security
 * settings of a web application. The named regular expressions are read from
 * WEB-INF/security-regex-rules.xml under the application folder, from elements
 * <regex name="..." value="..."/>; without that file there is none. URIs keep their trailing
 * slash and no prefix is removed.
 */
package com.adventnet.iam.security;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SecurityFilterProperties {
    private static final Map<String, SecurityFilterProperties> instances = new HashMap<String, SecurityFilterProperties>();

    private final Map<String, RegexRule> regexRules = new HashMap<String, RegexRule>();

    private SecurityFilterProperties(String webContext) {
        File rules = new File(new File(webContext == null ? "." : webContext, "WEB-INF"), "security-regex-rules.xml");
        if (rules.isFile()) {
            try {
                DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
                Document doc = builder.parse(rules);
                NodeList list = doc.getElementsByTagName("regex");
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    String name = e.getAttribute("name");
                    if (name.length() > 0) {
                        regexRules.put(name, new RegexRule(name, e.getAttribute("value")));
                    }
                }
            } catch (Exception e) {
                throw new IAMSecurityException("Cannot read " + rules + ": " + e.getMessage());
            }
        }
    }

    /**
     * The settings of the web application in this folder (read once).
     */
    public static synchronized SecurityFilterProperties getInstance(String webContext) {
        String key = webContext == null ? "." : webContext;
        SecurityFilterProperties props = instances.get(key);
        if (props == null) {
            props = new SecurityFilterProperties(key);
            instances.put(key, props);
        }
        return props;
    }

    /**
     * The named regular expression, or null when it is not defined.
     */
    public RegexRule getRegexRule(String name) {
        return regexRules.get(name);
    }

    public boolean ignoreTrailingSlash() {
        return false;
    }

    /**
     * URI prefixes removed before a URL rule is looked up.
     */
    public List<String> getURIPrefixToRemove() {
        return Collections.emptyList();
    }
}
