/*
 * Parses the messages XML file once. Each Message element with a non-empty name attribute becomes
 * a map of all its attributes, the name included, and is registered with AMMessagesProvider under
 * that name. Elements without a name are skipped. A missing file or any failure is only logged, so
 * no exception leaves run.
 */
package com.me.apm.server.messages.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.server.messages.AMMessagesProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the definitions of the dashboard messages (conf/AMMessages.xml: one Message element per
 * message, with a "name" and its other attributes) and registers them with
 * {@link AMMessagesProvider}. Runs once on its own thread at start-up.
 */
public class AMMessageFramework implements Runnable {

    /**
     * Resolved once at class load from the webnms.rootdir system property, or from the working
     * directory when that property is not set.
     */
    public static final String MESSAGES_FILE = System.getProperty("webnms.rootdir", ".") + File.separator + "conf" + File.separator + "AMMessages.xml"; // No I18N

    public AMMessageFramework() {
    }

    @Override
    public void run() {
        File file = new File(MESSAGES_FILE);
        if (!file.isFile()) {
            AMLog.debug("AMMessageFramework :: " + MESSAGES_FILE + " not present");
            return;
        }
        try {
            Document doc = SecurityUtil.getDocumentBuilder().parse(file);
            NodeList messages = doc.getElementsByTagName("Message"); // No I18N
            int count = 0;
            for (int i = 0; i < messages.getLength(); i++) {
                Element message = (Element) messages.item(i);
                String name = message.getAttribute("name"); // No I18N
                // getAttribute returns an empty string when the attribute is absent, so the length
                // check is what skips unnamed elements.
                if (name == null || name.length() == 0) {
                    continue;
                }
                // A new map for each element; a later element with the same name replaces the
                // earlier definition in the provider.
                Map<String, String> definition = new HashMap<String, String>();
                NamedNodeMap attributes = message.getAttributes();
                for (int a = 0; a < attributes.getLength(); a++) {
                    Node attribute = attributes.item(a);
                    definition.put(attribute.getNodeName(), attribute.getNodeValue());
                }
                AMMessagesProvider.registerMessage(name, definition);
                // Counts only the registered messages, so skipped elements are not in the logged
                // total.
                count++;
            }
            AMLog.debug("AMMessageFramework :: messages registered : " + count);
        } catch (Exception e) {
            AMLog.debug("AMMessageFramework :: " + MESSAGES_FILE + " : " + e.getMessage());
        }
    }
}
