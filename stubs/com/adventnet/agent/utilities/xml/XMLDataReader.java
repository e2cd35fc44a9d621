/*
 * Stand-in for the agent utilities library (com.adventnet.agent.utilities.xml): reads an XML
 * document into XMLNode elements. A document that cannot be read or parsed gives no root node
 * (null); the reason is printed.
 */
package com.adventnet.agent.utilities.xml;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLDataReader {
    private XMLNode rootNode = null;

    /**
     * Reads the document from the stream (the stream is not closed).
     */
    public XMLDataReader(InputStream in) {
        try {
            if (in == null) {
                throw new IllegalArgumentException("no XML input");
            }
            Document doc = newBuilder(false).parse(in);
            rootNode = new XMLNode(doc.getDocumentElement());
        } catch (Exception e) {
            System.err.println("XMLDataReader: cannot read the XML document: " + e);
        }
    }

    /**
     * Reads the document from the file, checked against its DTD when validate is true.
     */
    public XMLDataReader(String fileName, boolean validate) {
        try {
            Document doc = newBuilder(validate).parse(new File(fileName));
            rootNode = new XMLNode(doc.getDocumentElement());
        } catch (Exception e) {
            System.err.println("XMLDataReader: cannot read the XML file " + fileName + ": " + e);
        }
    }

    private static DocumentBuilder newBuilder(boolean validate) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setValidating(validate);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        if (!validate) {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        return factory.newDocumentBuilder();
    }

    /**
     * The document element, or null when the document could not be read.
     */
    public XMLNode getRootNode() {
        return rootNode;
    }
}
