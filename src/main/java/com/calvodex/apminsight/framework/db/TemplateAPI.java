package com.calvodex.apminsight.framework.db;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The named SQL templates of the APM Insight module and the filling of their placeholders.
 *
 * <p>A template file is XML in which every element with a "name" attribute holds one template as
 * its text, for example
 * <pre>
 * &lt;queries&gt;
 *     &lt;query name="get.application.byname"&gt;SELECT RESOURCEID FROM apm_applications WHERE APPLICATIONNAME='{0}'&lt;/query&gt;
 * &lt;/queries&gt;
 * </pre>
 * A later file, or a later element, with the same name replaces the earlier template.
 *
 * <p>Placeholders are "{0}", "{1}" ... for values given as an array, and "{name}" for values given
 * as a map. A placeholder inside a quoted SQL literal, as in '{0}', receives the value's text with
 * each single quote doubled, so the value stays inside the literal. A placeholder outside quotes
 * receives the value's text as it is: table names, id lists, column lists and sub queries are
 * passed that way, and the caller is responsible for them. A null value gives NULL outside quotes
 * and an empty text inside.
 */
public class TemplateAPI {

    /**
     * Query name to template text, for every file loaded so far.
     */
    public static final Map<String, String> configMap = new ConcurrentHashMap<String, String>();

    private TemplateAPI() {
    }

    /**
     * Reads one template file. Elements without a name attribute are only searched for named
     * elements below them.
     */
    public static void loadFile(String fileName) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new File(fileName));
        collect(doc.getDocumentElement());
    }

    private static void collect(Element element) {
        String name = element.getAttribute("name");
        if (name != null && !name.trim().isEmpty()) {
            configMap.put(name.trim(), element.getTextContent().trim());
            return;
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                collect((Element) child);
            }
        }
    }

    /**
     * The template text for the name. An unknown name throws IllegalArgumentException.
     */
    public static String getTemplate(String queryName) {
        String template = queryName == null ? null : configMap.get(queryName);
        if (template == null) {
            throw new IllegalArgumentException("No SQL template is loaded with the name " + queryName);
        }
        return template;
    }

    /**
     * Fills "{0}", "{1}" ... from the array. A template without placeholders needs no values; a
     * placeholder whose index is outside the array throws IllegalArgumentException.
     */
    public static String fill(String template, final Object[] params) {
        return fill(template, new ValueSource() {
            @Override
            public Object get(String key) {
                int idx;
                try {
                    idx = Integer.parseInt(key);
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException("Placeholder {" + key + "} needs a named value, but values were given by position");
                }
                if (params == null || idx < 0 || idx >= params.length) {
                    throw new IllegalArgumentException("No value is given for placeholder {" + key + "}");
                }
                return params[idx];
            }
        });
    }

    /**
     * Fills "{name}" from the map. The key is looked up as written, then ignoring case. A
     * placeholder with no key in the map throws IllegalArgumentException; a key present with a
     * null value is a null value.
     */
    public static String fill(String template, final Map<?, ?> params) {
        return fill(template, new ValueSource() {
            @Override
            public Object get(String key) {
                if (params != null) {
                    if (params.containsKey(key)) {
                        return params.get(key);
                    }
                    for (Map.Entry<?, ?> entry : params.entrySet()) {
                        if (entry.getKey() != null && key.equalsIgnoreCase(entry.getKey().toString())) {
                            return entry.getValue();
                        }
                    }
                }
                throw new IllegalArgumentException("No value is given for placeholder {" + key + "}");
            }
        });
    }

    private interface ValueSource {
        Object get(String key);
    }

    private static String fill(String template, ValueSource values) {
        StringBuilder sb = new StringBuilder(template.length() + 64);
        boolean inLiteral = false;
        int i = 0;
        int len = template.length();
        while (i < len) {
            char c = template.charAt(i);
            if (c == '\'') {
                // A doubled quote inside a literal is an escaped quote and keeps the literal open.
                if (inLiteral && i + 1 < len && template.charAt(i + 1) == '\'') {
                    sb.append("''");
                    i += 2;
                    continue;
                }
                inLiteral = !inLiteral;
                sb.append(c);
                i++;
                continue;
            }
            if (c == '{') {
                int end = template.indexOf('}', i + 1);
                if (end > i + 1) {
                    String key = template.substring(i + 1, end).trim();
                    if (isPlaceholderKey(key)) {
                        Object value = values.get(key);
                        if (inLiteral) {
                            sb.append(value == null ? "" : String.valueOf(value).replace("'", "''"));
                        } else {
                            sb.append(value == null ? "NULL" : String.valueOf(value));
                        }
                        i = end + 1;
                        continue;
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isPlaceholderKey(String key) {
        if (key.isEmpty()) {
            return false;
        }
        if (!(Character.isLetterOrDigit(key.charAt(0)) || key.charAt(0) == '_')) {
            return false;
        }
        for (int i = 1; i < key.length(); i++) {
            char ch = key.charAt(i);
            if (!(Character.isLetterOrDigit(ch) || ch == '_' || ch == '.')) {
                return false;
            }
        }
        return true;
    }
}
