/*
 * Loads the advanced report component definitions from an XML file once, in the constructor of a
 * lazily created singleton. It then serves them as a read-only map keyed by each Component
 * element's id. A missing or unparsable file only logs a message and leaves the map empty, and
 * nothing reloads it later.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The component definitions of the advanced reports (conf/AdvancedReports/AdvancedReportsConfig.xml,
 * one Component element per component, with an "id" attribute), read once at start-up.
 */
public class AdvancedReportsConfigParser {

    /**
     * Resolved once at class load from the webnms.rootdir system property, falling back to the
     * working directory.
     */
    public static final String CONFIG_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "conf" + File.separator // No I18N
            + "AdvancedReports" + File.separator + "AdvancedReportsConfig.xml"; // No I18N

    private static AdvancedReportsConfigParser instance = null;

    /**
     * Keeps the components in document order; only load fills it.
     */
    private final Map<String, Element> components = new LinkedHashMap<String, Element>();

    private AdvancedReportsConfigParser() {
        load();
    }

    public static synchronized AdvancedReportsConfigParser getInstance() {
        if (instance == null) {
            instance = new AdvancedReportsConfigParser();
        }
        return instance;
    }

    private void load() {
        File file = new File(CONFIG_FILE);
        if (!file.isFile()) {
            AMLog.debug("AdvancedReportsConfigParser :: " + CONFIG_FILE + " not present");
            return;
        }
        try {
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            Document doc = builder.parse(file);
            NodeList list = doc.getElementsByTagName("Component"); // No I18N
            for (int i = 0; i < list.getLength(); i++) {
                Element component = (Element) list.item(i);
                // A duplicate id replaces the earlier element but keeps the position where that id
                // first appeared.
                components.put(component.getAttribute("id"), component); // No I18N
            }
            AMLog.debug("AdvancedReportsConfigParser :: components loaded : " + components.size());
        } catch (Exception e) {
            AMLog.debug("AdvancedReportsConfigParser :: " + CONFIG_FILE + " : " + e.getMessage());
        }
    }

    /**
     * The definitions by component id.
     */
    public Map<String, Element> getComponents() {
        // Callers get a view that rejects changes but reflects this map; since loading ends in the
        // constructor, the contents stay fixed.
        return Collections.unmodifiableMap(components);
    }
}
