package com.adventnet.appmanager.server.datacollection.websphere;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver for the PMI XML of a WebSphere server: the DTD and other external entities the
 * document names are read as empty, so parsing never fetches them from the server or the disk.
 */
public class RSSResolver implements EntityResolver {
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
