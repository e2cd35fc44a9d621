/*
 * Builds a SOAP 1.1 request template for one web service operation and returns it indented.
 * getSOAPRequest joins three pieces: the envelope start tag from getsoapEnvelope, which binds the
 * caller's prefix to the target namespace; the body from getSOAPBody, whose elements all use that
 * prefix with a question mark as each value; and the closing tag. FormatWSDL then parses and
 * re-serializes the joined text, falling back to the unindented text on any failure.
 */
package com.adventnet.appmanager.server.wsm.util;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** Forms indented SOAP request templates for web service operations. */

public class SOAPUtil {

    /**
     * Left without its closing '>' so getsoapEnvelope can append the namespace declaration to the
     * same start tag.
     */
    public static String soapEnvelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"";


    public static String getSOAPRequest(HashMap operation,String prefix,String targetNamespace)
    {
        StringBuffer SOAPRequest = null;
            SOAPRequest = new StringBuffer();
            SOAPRequest.append(getsoapEnvelope(prefix, targetNamespace));
            SOAPRequest.append(getSOAPBody(operation,prefix));
            SOAPRequest.append("</soapenv:Envelope>");

            return FormatWSDL(SOAPRequest.toString());
    }

    /**
     * Needs "InputType" mapped to a String and "Input" mapped to a HashMap; a missing "Input"
     * throws NullPointerException. Child elements follow HashMap key order, which need not match
     * insertion order.
     */
    public static String getSOAPBody(HashMap operation,String prefix)
    {
        StringBuffer SOAPBody = new StringBuffer();
        String inputType = (String)operation.get("InputType");
        SOAPBody.append("<soapenv:Body>");
        SOAPBody.append("<").append(prefix).append(":").append(inputType).append(">");

        HashMap inputInfo = (HashMap)operation.get("Input");
        for(Iterator i = inputInfo.keySet().iterator();i.hasNext();)
        {
            String tag = (String)i.next();
            SOAPBody.append("<").append(prefix).append(":").append(tag).append(">");
            // placeholder value for each input element
            SOAPBody.append("?");
            SOAPBody.append("</").append(prefix).append(":").append(tag).append(">");
        }
        SOAPBody.append("</").append(prefix).append(":").append(inputType).append(">");
        SOAPBody.append("</soapenv:Body>");

        return SOAPBody.toString();
    }

    private static String getsoapEnvelope(String prefix,String targetNamespace)
        {
                StringBuffer toReturn = new StringBuffer();
                // A null namespace comes back null from escapeAttribute, and StringBuffer.append
                // writes it as the text null inside the quotes.
                toReturn.append(" xmlns:").append(prefix).append("=").append("\"").append(escapeAttribute(targetNamespace)).append("\"").append(">");
                return soapEnvelope + toReturn.toString();
    }

    private static String escapeAttribute(String value)
    {
        if(value == null)
        {
            return null;
        }
        // Ampersands are replaced first, or the &quot; just produced would become &amp;quot;; for
        // example a"b&c becomes a&quot;b&amp;c.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    public static String parseSOAPResponse()
    {
        return null;
    }

    public static String FormatWSDL(String xml)
        {

    StreamResult result = null;
    StringWriter writer = null;
    try
    {
           TransformerFactory tFactory = TransformerFactory.newInstance();
           Transformer transformer = tFactory.newTransformer();

           transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // This is an output key of the Xalan serializer; other transformer implementations
                // may ignore it.
                transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // With DOCTYPE declarations disallowed, a request carrying one fails to parse and
                // the catch below returns it unformatted.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(new ByteArrayInputStream(xml.getBytes()));

                DOMSource source = new DOMSource(document);
                writer = new StringWriter();
            result = new StreamResult(writer);

            transformer.transform(source, result);
    }
    catch(Exception e)
    {
        e.printStackTrace();
        return xml;
    }
            return writer.toString();
    }

}
