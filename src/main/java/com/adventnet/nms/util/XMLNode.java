package com.adventnet.nms.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An element of an XML document: its name, attributes and child elements.
 */
public class XMLNode
{
    /** The kinds of node: an element (the only kind XMLDataReader gives) or a comment. */
    public static final int ELEMENT_NODE = 1;
    public static final int COMMENT_NODE = 4;

    private String nodeName;
    private Hashtable attributes = new Hashtable();
    private Vector childNodes = new Vector();
    private XMLNode parent = null;

    public XMLNode(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public int getNodeType()
    {
        return ELEMENT_NODE;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public Hashtable getAttributeList()
    {
        return attributes;
    }

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        if (name != null && value != null)
        {
            attributes.put(name, value);
        }
    }

    public Vector getChildNodes()
    {
        return childNodes;
    }

    public void addChildNode(XMLNode child)
    {
        child.parent = this;
        childNodes.addElement(child);
    }

    public XMLNode getParentNode()
    {
        return parent;
    }

    /**
     * @return true when the element has no child elements
     */
    public boolean isLeaf()
    {
        return childNodes.isEmpty();
    }

    public String toString()
    {
        return nodeName + attributes;
    }
}
