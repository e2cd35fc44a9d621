/*
 * Loads the failover settings once per JVM into in-memory tables. The private constructor reads
 * the root children of the XML file and sorts each child, by its element name, into the matching
 * collection. getInstance builds that single reader on first use. Callers then read the role and
 * the per-section attribute tables through the getters. The getters return the live collections,
 * so a change one caller makes is seen by every other caller. Element names match without regard
 * to case, and unknown elements are skipped.
 */
package com.adventnet.nms.admin;

import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the failover settings of rootDir/conf/BEFailOver.xml. Without the file the server is a
 * primary with the default intervals. The root element holds:
 * <pre>
 * &lt;MAIN ROLE="PRIMARY|STANDBY" HEART_BEAT_INTERVAL="seconds"/&gt;
 * &lt;STANDBY FAIL_OVER_INTERVAL="seconds" RETRY_COUNT="n"/&gt;
 * &lt;BACKUP ENABLED="true|false" BACKUP_INTERVAL="seconds"/&gt;
 * &lt;EMAIL SMTP_SERVER="host" TO_ADDRESS="a,b" FROM_ADDRESS="x" SUBJECT="..." BODY="..."/&gt;  (any number)
 * &lt;HOTSTANDBY PROCESS="class name"/&gt;                                                      (any number)
 * &lt;COMMON NAME="value" .../&gt;
 * </pre>
 */
public class FailOverXMLReader
{
    /**
     * Shared instance, created lazily under the class lock. Once set it is never rebuilt, so later
     * edits to the XML file are not read again in this JVM.
     */
    private static FailOverXMLReader reader = null;

    /**
     * Starts as true, so a missing file, or a MAIN element without ROLE, leaves this server a
     * primary.
     */
    private boolean primaryRole = true;
    private Hashtable mainValues = new Hashtable();
    private Hashtable standbyValues = new Hashtable();
    private Hashtable backUpValues = new Hashtable();
    private Vector emailValues = new Vector();
    private Vector hotStandbyProcesses = new Vector();
    private Properties commonValues = new Properties();

    private FailOverXMLReader()
    {
        // rootDir is joined directly to "conf", so it must already end with a separator for the
        // path to be right.
        File file = new File(PureUtils.rootDir + "conf" + File.separator + "BEFailOver.xml");
        if (!file.exists())
        {
            // Without the file, every table stays empty and primaryRole stays true.
            return;
        }
        XMLDataReader xml = new XMLDataReader(file.getPath(), false);
        Vector children = xml.getRootChildNodes();
        for (int i = 0; i < children.size(); i++)
        {
            XMLNode node = (XMLNode) children.elementAt(i);
            // Upper-casing lets "main" or "Main" reach the same branch as "MAIN".
            String name = node.getNodeName().toUpperCase();
            Hashtable attrs = node.getAttributeList();
            if (name.equals("MAIN"))
            {
                // putAll merges, so when there are two MAIN elements, later attributes overwrite
                // earlier ones of the same name, and the last MAIN decides primaryRole.
                mainValues.putAll(attrs);
                String role = (String) attrs.get("ROLE");
                // Only a ROLE equal to STANDBY, ignoring case and surrounding spaces, makes this
                // server a standby. For example, ROLE=" standby " gives false, while ROLE="BACKUP"
                // or no ROLE keeps true.
                primaryRole = (role == null) || !role.trim().equalsIgnoreCase("STANDBY");
            }
            else if (name.equals("STANDBY"))
            {
                standbyValues.putAll(attrs);
            }
            else if (name.equals("BACKUP"))
            {
                backUpValues.putAll(attrs);
            }
            else if (name.equals("EMAIL"))
            {
                // Each EMAIL element gets its own copy of its attributes, kept in document order,
                // so the settings of several elements stay apart.
                emailValues.addElement(new Hashtable(attrs));
            }
            else if (name.equals("HOTSTANDBY"))
            {
                Object process = attrs.get("PROCESS");
                // A HOTSTANDBY element without PROCESS is dropped instead of being stored as null.
                if (process != null)
                {
                    hotStandbyProcesses.addElement(((String) process).trim());
                }
            }
            else if (name.equals("COMMON"))
            {
                for (Enumeration e = attrs.keys(); e.hasMoreElements();)
                {
                    String key = (String) e.nextElement();
                    // Attribute names become property keys. When several COMMON elements repeat a
                    // name, the last value wins.
                    commonValues.setProperty(key, (String) attrs.get(key));
                }
            }
        }
    }

    /**
     * synchronized, so two threads calling at once cannot each build a reader.
     */
    public static synchronized FailOverXMLReader getInstance()
    {
        if (reader == null)
        {
            reader = new FailOverXMLReader();
        }
        return reader;
    }

    public boolean isPrimaryRole()
    {
        return primaryRole;
    }

    public Hashtable getMainValues()
    {
        return mainValues;
    }

    public Hashtable getStandbyValues()
    {
        return standbyValues;
    }

    public Hashtable getBackUpValues()
    {
        return backUpValues;
    }

    public Vector getEmailValues()
    {
        return emailValues;
    }

    public Vector getHotStandbyProcesses()
    {
        return hotStandbyProcesses;
    }

    public Properties getCommonValues()
    {
        return commonValues;
    }
}
