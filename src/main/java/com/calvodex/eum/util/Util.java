package com.calvodex.eum.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Properties;


import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Text helpers of the end-user monitoring (EUM) code.
 */
public class Util {

    private Util() {
    }

    /**
     * The host as it goes into a URL: an IPv6 literal in brackets, anything else as it is.
     */
    public static String getLiteralAddress(String host) {
        if (host == null) {
            return null;
        }
        String h = host.trim();
        if (h.indexOf(':') != -1 && !h.startsWith("[")) {
            return "[" + h + "]";
        }
        return h;
    }

    /**
     * Escapes the five XML special characters.
     */
    public static String escapeXML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Replaces every occurrence of find in text (literally, no regex).
     */
    public static String findReplace(String text, String find, String replace) {
        if (text == null || find == null || find.length() == 0) {
            return text;
        }
        return text.replace(find, replace == null ? "" : replace);
    }

    /**
     * Adds one value to a Row of a TABULAR table of the collector's DC document. Values are
     * matched to the header row by position.
     */
    public static void addRowElement(Document doc, Element row, String value) {
        Element column = doc.createElement("Column");
        column.appendChild(doc.createTextNode(value == null ? "" : value));
        row.appendChild(column);
    }

    /**
     * Puts the collector's DC document, as XML text, into the response map under "xmlResponse",
     * the form AgentUtil.getResultString reads. Returns the same map.
     */
    public static HashMap getReponseInMap(Document doc, HashMap response) {
        StringBuilder out = new StringBuilder();
        write(doc.getDocumentElement(), out);
        response.put("xmlResponse", out.toString());
        return response;
    }

    /**
     * Escapes the markup characters but leaves "&amp;" as it is: AgentUtil.getResultString escapes
     * every ampersand of the response before it reads it.
     */
    private static String escapeMarkup(String text) {
        return text == null ? "" : text.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Writes an element, its attributes, text and child elements as XML (any DOM implementation). */
    private static void write(org.w3c.dom.Node node, StringBuilder out) {
        if (node.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
            out.append(escapeMarkup(node.getNodeValue()));
            return;
        }
        if (node.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) {
            return;
        }
        out.append('<').append(node.getNodeName());
        org.w3c.dom.NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            out.append(' ').append(attributes.item(i).getNodeName()).append("=\"").append(escapeMarkup(attributes.item(i).getNodeValue())).append('"');
        }
        out.append('>');
        for (org.w3c.dom.Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            write(child, out);
        }
        out.append("</").append(node.getNodeName()).append('>');
    }

    /**
     * The value of a property, or the default when it is missing or blank.
     */
    public static String getProperty(Properties props, String key, String defaultValue) {
        String value = props == null ? null : props.getProperty(key);
        return (value == null || value.trim().length() == 0) ? defaultValue : value;
    }

    /**
     * The stack trace of an exception as text.
     */
    public static String getStackTrace(Exception e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /**
     * A new DC document (root element "DC") that a collector fills: scalar values as attributes
     * of the root, tables as TABULAR children.
     */
    public static Document newDCDocument() throws Exception {
        Document doc = javax.xml.parsers.DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement("DC"));
        return doc;
    }

    /**
     * Adds a TABULAR table to the DC document, its first Row holding the column names.
     */
    public static Element addTable(Document doc, String tableName, String... columns) {
        Element table = doc.createElement("TABULAR");
        table.setAttribute("tableName", tableName);
        addRow(doc, table, columns);
        doc.getDocumentElement().appendChild(table);
        return table;
    }

    /**
     * Adds one Row of values to a TABULAR table, in the order of its columns.
     */
    public static void addRow(Document doc, Element table, String... values) {
        Element row = doc.createElement("Row");
        for (String value : values) {
            addRowElement(doc, row, value);
        }
        table.appendChild(row);
    }
}
