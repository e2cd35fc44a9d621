/*
 * Parses an XML document from a stream, a local file or a URL into a tree of XMLNode objects
 * rooted at getRootNode. Each constructor gets a DocumentBuilder from newBuilder, parses, and
 * passes the DOM to load, which converts the document element recursively through toNode. Any
 * failure is caught and printed to standard error, so the root stays null and nothing is thrown.
 */
package com.adventnet.nms.util;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML document into XMLNode elements. A document that cannot be read gives no root
 * node; the error is printed.
 */
public class XMLDataReader
{
    /**
     * Null until load succeeds; getRootChildNodes turns null into an empty Vector.
     */
    private XMLNode rootNode = null;

    public XMLDataReader(InputStream in)
    {
        try
        {
            load(newBuilder(false).parse(in));
        }
        catch (Exception e)
        {
            System.err.println("XMLDataReader : could not read the XML data : " + e);
        }
    }

    /**
     * @param fileName path or URL of the document
     * @param validate whether to validate against the document's DTD
     */
    public XMLDataReader(String fileName, boolean validate)
    {
        try
        {
            DocumentBuilder builder = newBuilder(validate);
            File f = new File(fileName);
            // An existing file is parsed as a File; any other string goes to parse as a URI, so a
            // relative path that does not exist fails there.
            load(f.exists() ? builder.parse(f) : builder.parse(fileName));
        }
        catch (Exception e)
        {
            System.err.println("XMLDataReader : could not read " + fileName + " : " + e);
        }
    }

    private static DocumentBuilder newBuilder(boolean validate) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validate);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Doctype declarations are rejected unless validating, because validation needs the DTD
        // that the doctype names.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", !validate);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }

    private void load(Document doc)
    {
        Element root = doc.getDocumentElement();
        if (root != null)
        {
            rootNode = toNode(root);
        }
    }

    private static XMLNode toNode(Element element)
    {
        XMLNode node = new XMLNode(element.getTagName());
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Node a = attrs.item(i);
            node.setAttribute(a.getNodeName(), a.getNodeValue());
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node c = children.item(i);
            // Only element children become XMLNodes; text, comments and the entity reference nodes
            // left unexpanded above are dropped, so text content is lost.
            if (c.getNodeType() == Node.ELEMENT_NODE)
            {
                node.addChildNode(toNode((Element) c));
            }
        }
        return node;
    }

    public XMLNode getRootNode()
    {
        return rootNode;
    }

    /**
     * @return the child elements of the root, empty when there is no root
     */
    public Vector getRootChildNodes()
    {
        // Returns the root's own Vector, so changes made through it alter the tree.
        return (rootNode != null) ? rootNode.getChildNodes() : new Vector();
    }
}
