/*
 * Finds the pre-configured monitor types in conf/PreCustomMonitors under the working directory and
 * maps each type's MonitorName to its file path. The first call scans the files and caches the map
 * in a static field under the class lock. Later calls return a copy of that cache, so callers can
 * change their map without affecting it.
 */
package com.adventnet.appmanager.server.framework.confparser;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parser of the pre-configured monitor types (working/conf/PreCustomMonitors/*.xml). The files
 * have the form of the conf monitor XML, so the parsing is ConfMonitorXMLParser's.
 */
public class PreConfMonitorXMLParser extends ConfMonitorXMLParser {

    /**
     * Null until the first scan and never reset after it, so files added later are not picked up.
     */
    private static HashMap<String, String> supportedTypes = null;

    public PreConfMonitorXMLParser() {
        super();
    }

    /**
     * The monitor types defined in PreCustomMonitors: MonitorName of each file's TYPE-DESCRIPTION
     * to the file's path. Read once.
     */
    public HashMap getPreConfMonitorListSupported() {
        // The cache is static, so the lock is on the class rather than on an instance.
        synchronized (PreConfMonitorXMLParser.class) {
            if (supportedTypes != null) {
                return new HashMap<String, String>(supportedTypes);
            }
            HashMap<String, String> types = new HashMap<String, String>();
            File dir = new File(new File(".").getAbsolutePath() + File.separator + "conf" + File.separator + "PreCustomMonitors"); //No I18N
            File[] files = dir.listFiles();
            // listFiles gives null when the directory is missing or unreadable, and an empty map
            // is then cached.
            if (files != null) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //No I18N
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    for (File file : files) {
                        // The suffix check ignores the dot and is case-sensitive: "a.XML" is
                        // skipped but "fooxml" is read.
                        if (!file.getName().endsWith("xml")) {
                            continue;
                        }
                        // Each file has its own try, so one unreadable file is logged and skipped
                        // and the rest are still read.
                        try {
                            Document document = builder.parse(file);
                            NodeList descriptions = document.getElementsByTagName("TYPE-DESCRIPTION"); //No I18N
                            if (descriptions.getLength() > 0) {
                                // Only the first TYPE-DESCRIPTION counts, and getAttribute gives
                                // an empty string when the attribute is absent.
                                String name = ((Element) descriptions.item(0)).getAttribute("MonitorName"); //No I18N
                                if (name != null && name.length() > 0) {
                                    // When two files share a MonitorName, the one listed later
                                    // wins, in listFiles order.
                                    types.put(name, file.getPath());
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("PreConfMonitorXMLParser : unable to read " + file.getName() + " : " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // If no builder can be made, no file is read and the empty map is still
                    // cached.
                    AMLog.debug("PreConfMonitorXMLParser : " + e.getMessage());
                }
            }
            supportedTypes = types;
            return new HashMap<String, String>(types);
        }
    }
}
