// Stand-in for the vendor framework's host resource definitions: per operating system the
// commands, measurements and the protocol class to run them, read from the definitions file
// conf/application/HostResources.xml (OS, its CATEGORY elements with their command, each
// category's ENTITY elements with the PARSE entries that pick values from the output).
package com.adventnet.nms.appln.hostresource.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;

import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HostResourceUtil
{
    private static HostResourceUtil instance = null;

    /** The definitions file. */
    static final String DEFINITIONS_FILE = "conf/application/HostResources.xml";

    private final Map<String, Properties> catVsCmd = new HashMap<>();
    private final Map<String, Vector> entities = new HashMap<>();
    private final Map<String, String> protocolClass = new HashMap<>();

    private HostResourceUtil()
    {
        File file = new File(DEFINITIONS_FILE);
        if (!file.exists())
        {
            return;
        }
        try
        {
            NodeList oses = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getElementsByTagName("OS");
            for (int i = 0; i < oses.getLength(); i++)
            {
                Element os = (Element) oses.item(i);
                String osName = os.getAttribute("name");
                protocolClass.put(osName, os.getAttribute("protocolClass"));
                Properties cmds = new Properties();
                catVsCmd.put(osName, cmds);
                NodeList cats = os.getElementsByTagName("CATEGORY");
                for (int j = 0; j < cats.getLength(); j++)
                {
                    Element cat = (Element) cats.item(j);
                    String catId = cat.getAttribute("id");
                    cmds.setProperty(catId, cat.getAttribute("command"));
                    Vector list = new Vector();
                    NodeList ents = cat.getElementsByTagName("ENTITY");
                    for (int k = 0; k < ents.getLength(); k++)
                    {
                        Element e = (Element) ents.item(k);
                        EntityObject eo = new EntityObject(e.getAttribute("id"), attr(e, "entityName"), catId, attr(e, "applyThresholdOver"), attr(e, "storeValue"),
                                number(e, "entityToken"), number(e, "linesToSkip"), "true".equals(e.getAttribute("parseAll")));
                        NodeList parses = e.getElementsByTagName("PARSE");
                        for (int m = 0; m < parses.getLength(); m++)
                        {
                            Element pe = (Element) parses.item(m);
                            eo.addParse(number(pe, "line"), pe.getAttribute("name"), number(pe, "token"));
                        }
                        list.addElement(eo);
                    }
                    entities.put(osName + "\t" + catId, list);
                }
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot read " + DEFINITIONS_FILE + ": " + e.getMessage(), e);
        }
    }

    private static String attr(Element e, String name)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static int number(Element e, String name)
    {
        return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : 0;
    }

    public static synchronized HostResourceUtil getInstance()
    {
        if (instance == null)
        {
            instance = new HostResourceUtil();
        }
        return instance;
    }

    /**
     * @return category id to command of the operating system (empty when it has none)
     */
    public Properties getCategoryIdVsCmdForOs(String os)
    {
        Properties cmds = catVsCmd.get(os);
        return cmds != null ? cmds : new Properties();
    }

    /**
     * @return the measurement definitions (EntityObject) of the operating system's category
     */
    public Vector getEntitiyObjectsForOsAndCategory(String os, String categoryId)
    {
        Vector list = entities.get(os + "\t" + categoryId);
        return list != null ? list : new Vector();
    }

    /**
     * @return the class that runs commands on hosts of the operating system, null when none
     */
    public PerformDataCollectionIfc getProtocolClass(String os)
    {
        String name = protocolClass.get(os);
        if (name == null || name.length() == 0)
        {
            return null;
        }
        try
        {
            PerformDataCollectionIfc p = (PerformDataCollectionIfc) Class.forName(name).getDeclaredConstructor().newInstance();
            p.initialize(new Properties());
            return p;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public String getInitialCommand(String os)
    {
        return null;
    }

    /**
     * @return the most sessions to open to a host of the operating system, null for no limit
     */
    public String getMaxSessions(String os)
    {
        return null;
    }

    public boolean isProcessId(String processId)
    {
        return false;
    }

    /**
     * @return the process search definitions (SearchObject) for the processes
     */
    public Vector getSearchObjects(String os, String processId, Vector processList)
    {
        return new Vector();
    }
}
