package com.adventnet.appmanager.server.framework.confparser;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads the SNMP definitions of the conf monitor types (the files of
 * ConfMonitorConfiguration.getSNMPFileMap, monitor type to file): every element with an OID
 * attribute gives an attribute name (its name attribute, else its tag) and its OID. The result is
 * kept per monitor type in snmpOIDMap.
 */
public class ConfSNMPXMLParser {

    /** Monitor type to (attribute name to OID), in file order. */
    public static final Map<String, LinkedHashMap<String, String>> snmpOIDMap = new HashMap<String, LinkedHashMap<String, String>>();

    public void parseSNMPXML() {
        HashMap fileMap = ConfMonitorConfiguration.getInstance().getSNMPFileMap();
        if (fileMap == null) {
            return;
        }
        DocumentBuilder builder;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //No I18N
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();
        } catch (Exception e) {
            AMLog.debug("ConfSNMPXMLParser : " + e.getMessage());
            return;
        }
        for (Object key : fileMap.keySet()) {
            Object value = fileMap.get(key);
            File file = value instanceof File ? (File) value : new File(String.valueOf(value));
            LinkedHashMap<String, String> oids = new LinkedHashMap<String, String>();
            try {
                Document document = builder.parse(file);
                NodeList elements = document.getElementsByTagName("*");
                for (int i = 0; i < elements.getLength(); i++) {
                    Element element = (Element) elements.item(i);
                    String oid = attribute(element, "OID"); //No I18N
                    if (oid == null) {
                        continue;
                    }
                    String name = attribute(element, "NAME"); //No I18N
                    oids.put(name != null ? name : element.getTagName(), oid);
                }
            } catch (Exception e) {
                AMLog.debug("ConfSNMPXMLParser : unable to read " + file + " : " + e.getMessage());
                continue;
            }
            synchronized (snmpOIDMap) {
                snmpOIDMap.put(String.valueOf(key), oids);
            }
        }
    }

    /** An attribute of the element whatever the case of its name; null when absent or empty. */
    private static String attribute(Element element, String name) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attributes.item(i).getNodeName().equalsIgnoreCase(name)) {
                String value = attributes.item(i).getNodeValue();
                return value == null || value.trim().length() == 0 ? null : value.trim();
            }
        }
        return null;
    }
}
