/*
 * Stand-in for the agent utilities library (com.adventnet.agent.utilities.xml): one element of
 * an XML document read by XMLDataReader, with its name, attributes, text and child elements.
 */
package com.adventnet.agent.utilities.xml;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNode {
    private final String nodeName;
    private final String nodeValue;
    private final Hashtable attributes = new Hashtable();
    private final Vector<XMLNode> children = new Vector<XMLNode>();

    XMLNode(Element element) {
        nodeName = element.getTagName();
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            attributes.put(a.getNodeName(), a.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                children.add(new XMLNode((Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        nodeValue = text.toString().trim().length() == 0 ? null : text.toString();
    }

    /**
     * The element's tag name.
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * The element's own text (CDATA included), or null when it has none but white space.
     */
    public String getNodeValue() {
        return nodeValue;
    }

    /**
     * The value of the attribute (a String), or null when the element does not have it.
     */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * All attributes, name to value.
     */
    public Hashtable getAttributeList() {
        return (Hashtable) attributes.clone();
    }

    /**
     * The child elements, in document order.
     */
    public Vector<XMLNode> getChildNodes() {
        return new Vector<XMLNode>(children);
    }

    /**
     * The first child element with this name, or null.
     */
    public XMLNode getChildNode(String name) {
        for (XMLNode child : children) {
            if (child.nodeName.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Whether the element has no child element.
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }

    public String toString() {
        return "<" + nodeName + " " + attributes + (nodeValue == null ? "" : " " + nodeValue) + ">";
    }
}
