/*
 * Stand-in for the web security filter library (com.adventnet.iam.security): an entity resolver
 * that resolves every external entity to empty content, so no external file or URL is read
 * while parsing XML.
 */
package com.adventnet.iam.security;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DummyEntityResolver implements EntityResolver {
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
