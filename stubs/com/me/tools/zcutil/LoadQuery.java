/*
 * Stand-in for the maker's usage tracking library (com.me.tools.zcutil): the queries of the
 * tracking service's query view, by section. The view is an element with one child element per
 * section, each holding one child element per query (element name: the query's name, text: the
 * query).
 */
package com.me.tools.zcutil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadQuery {

    private final Map<String, Properties> sections = new HashMap<String, Properties>();

    public LoadQuery(Element queryView) {
        if (queryView == null) {
            return;
        }
        NodeList sectionNodes = queryView.getChildNodes();
        for (int i = 0; i < sectionNodes.getLength(); i++) {
            Node section = sectionNodes.item(i);
            if (section.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Properties queries = new Properties();
            NodeList queryNodes = section.getChildNodes();
            for (int j = 0; j < queryNodes.getLength(); j++) {
                Node query = queryNodes.item(j);
                if (query.getNodeType() == Node.ELEMENT_NODE) {
                    queries.setProperty(query.getNodeName(), query.getTextContent().trim());
                }
            }
            sections.put(section.getNodeName(), queries);
        }
    }

    /**
     * The queries of the section (query name vs query), or null when the view has no such
     * section.
     */
    public Properties getLoadQuery(String sectionName) {
        return sections.get(sectionName);
    }
}
