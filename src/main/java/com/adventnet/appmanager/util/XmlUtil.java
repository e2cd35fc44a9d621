package com.adventnet.appmanager.util;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * XML text to a dom4j document.
 */
public class XmlUtil {

	private XmlUtil() {
	}

	/** Parses the text; throws DocumentException when it is no well-formed XML. */
	public static Document parseXml(String xml) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // No I18N
		return reader.read(new StringReader(xml));
	}
}
