/*
 * Discovers a monitored resource at a host address and registers it. The resource is either the
 * host itself, after a credential check, or a service on a port chosen by a server-type string.
 * discoverHost reads the client's HOST_CONFIG and writes every outcome back into the shared dcprop
 * Properties; keys include name, id, discovered, resourceType, authentication and error, and the
 * caller and later steps read them from there. Service branches fill a discovery Properties and
 * call addMO, which probes the service through a ResourceTypeIfc loaded by name, checks
 * credentials through an AMDCInf collector class, then calls addInetService to add the topology
 * object and its type-specific database rows. getIfcName makes sure a topology node and interface
 * exist for the IP, and getAMMID polls AM_ManagedObject for the new resource id. Data collection
 * is then scheduled on a separate DataCollectionStarter thread, so discovery returns without
 * waiting for it.
 */
package com.adventnet.appmanager.server.discovery;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.statuspoll.ApplicationStatusPoller;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.applnfw.discovery.server.ApplnDiscovery;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.applnfw.statuspoll.server.StatusPollXmlParser;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.SnmpPing;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.snmp.beans.SnmpTarget;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The only instance state is the addasip flag, which discoverHost sets and getIfcName reads
 * through the same instance. The static helpers updateWTAConfig and enableStatusPolling touch no
 * instance state and can be called without one.
 */
public class HostDiscoveryHandler
{
    private static Log log = LogFactory.getLog( "Discovery" );

    /**
     * Set from dcprop's addasip key on each HOST_CONFIG entry. While it is true, WatchUtil DNS
     * lookups are switched off just before a node is added, and switched back on at each exit of
     * that section, both in discoverHost and in getIfcName.
     */
    boolean addasip = false;

    /**
     * Runs a full discovery rather than a test-only one by passing false for
     * isTestAvailabilityOnly, so a found resource is registered and its data collection is
     * started.
     */
    public boolean discoverHost(Hashtable dataFromClient, Properties dcprop)
    {
        return discoverHost(dataFromClient, dcprop, false);
    }

    /**
     * Returns true only when a resource was found and registered. With isTestAvailabilityOnly, the
     * typed service paths instead return true once the service answers and, where a collector
     * class is set, its credential check passes; the System path ignores this flag. The
     * HOST_CONFIG key must hold the IP before its first colon. The System type adds the host node
     * itself, and every other recognised type goes through addMO. All outcome details reach the
     * caller through dcprop, and any exception that escapes the branches is printed and turns into
     * false.
     */
    public boolean discoverHost(Hashtable dataFromClient, Properties dcprop, boolean isTestAvailabilityOnly)
    {
        // The logged copy goes through temporaryProperties on a clone, so password and community
        // keys are missing from the log line while dcprop itself keeps them for authentication.
        AMLog.debug("Calling discoverHost " + dataFromClient + "DC Props " + temporaryProperties((Properties) dcprop.clone()));
        // Start time for the duration that each branch logs as end minus start, in milliseconds;
        // for example, start 1000 and end 4500 are logged as 3500 ms.
        long discoveryStartTime = System.currentTimeMillis();
        try
        {
            // The topology API is used in the System path for node lookups, deletes, adds and
            // interface reads.
            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            String hostIp = null;
            String netmask = null;
            Properties hostProps = null;
            String servicePortList = null;
            boolean sslenabled = false;
            // Values are per-host Properties carrying SUBNET_MASK, PORT, SERVER_TYPE and
            // optionally givenhost and sslenabled. Each key must contain a colon, and only the
            // text before that colon is used as the IP.
            Hashtable hostConfig = (Hashtable) dataFromClient.get("HOST_CONFIG");
            if (hostConfig != null)
            {
                Enumeration en = hostConfig.keys();
                while (en.hasMoreElements())
                {
                    String hostIpString = (String) en.nextElement();
                    hostIp = hostIpString.substring(0, hostIpString.indexOf(":"));
                    hostProps = (Properties) hostConfig.get(hostIpString);
                    netmask = hostProps.getProperty("SUBNET_MASK");
                    servicePortList = hostProps.getProperty("PORT");
                    // givenhost is copied into dcprop so that getCustomIFName can later search by
                    // that name as well as by the IP.
                    if (hostProps.getProperty("givenhost") != null)
                    {
                        dcprop.setProperty("givenhost", hostProps.getProperty("givenhost"));
                    }
                    // sslenabled is true only for the exact text true; any other value, or no
                    // value, gives false.
                    sslenabled = "true".equals(hostProps.getProperty("sslenabled"));
                    // The flag is re-read on every entry. It also governs getIfcName, which addMO
                    // reaches later through this same instance, so its value holds for the whole
                    // call.
                    addasip = "true".equals(dcprop.getProperty("addasip"));
                    // HOST, netmask and PORT in dcprop are what addWTAMO later reads as the WTA
                    // address and default port, and what the collectors receive through dcprop.
                    dcprop.setProperty("HOST", hostIp);
                    dcprop.setProperty("netmask", netmask);
                    dcprop.setProperty("PORT", servicePortList);
                    // SERVER_TYPE chooses the branch below, compared ignoring case. It must be
                    // present, because equalsIgnoreCase is called on it directly.
                    String serverType = hostProps.getProperty("SERVER_TYPE");
                    if (hostIp != null && netmask != null)
                    {

                       // checking if it's an host:-

                        if (serverType.equalsIgnoreCase("System"))
                        {
                            // In the System branch, authentication is marked passed in advance. It
                            // is replaced by failed below if the host collector rejects the
                            // credentials carried in dcprop.
                            dcprop.setProperty("authentication", "passed");
                            String result = "false";
                            Properties authresult = null;
                            try
                            {

                                // The checker class is loaded by name and chosen by the os
                                // property: the AS400 collector replaces the host collector when
                                // os is AS400/iSeries. os must be present, since equals is called
                                // on it.
                                AMDCInf amdc = (AMDCInf) Class.forName("com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection").newInstance();
                                if (dcprop.getProperty("os").equals("AS400/iSeries"))
                                {
                                    amdc = (AMDCInf) Class.forName("com.adventnet.appmanager.server.as400.datacollection.ScheduleAS400DataCollection").newInstance();
                                }
                                // The checker reads its connection and credential settings from
                                // dcprop itself. At this point dcprop already carries HOST,
                                // netmask, PORT and any givenhost set above.
                                authresult = amdc.CheckAuthentication(dcprop);
                                result = authresult.getProperty("authentication");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // Any result other than passed ends the call with false. This includes
                            // the initial value "false", which is kept when CheckAuthentication
                            // threw.
                            if (!result.equals("passed"))
                            {
                                // On failure, dcprop gets authentication failed, the checker's
                                // error text, and the os value as resourceType before the method
                                // returns false.
                                dcprop.setProperty("authentication", "failed");
                                dcprop.setProperty("error", authresult.getProperty("error"));
                                dcprop.setProperty("resourceType", dcprop.getProperty("os"));
                                AMLog.debug("Discovery : Resource " + dcprop.getProperty("name") + "(" + dcprop.getProperty("resourceType") + ") discovery "
                                        + dcprop.getProperty("discovered"));
                                return false;
                            }
                            String checkalreadyexists = null;

                            try
                            {
                                // Checking whether the node is already added
                                checkalreadyexists = tapi.getNodeNameByIP(hostIp);
                                System.out.println("CHECKALREADYEXISTSSSSSSSS " + checkalreadyexists);
                                // A node that exists in the topology but has no AM_ManagedObject
                                // row with the same name is deleted so that it can be added again
                                // below. Clearing checkalreadyexists sends the code into the add
                                // path.
                                if ((checkalreadyexists != null) && (!checkInManagedObject(checkalreadyexists)))
                                {
                                    Node n = (Node) tapi.getByName(checkalreadyexists);
                                    boolean deleteStatus = tapi.deleteObject(n, false, false);
                                    System.out.println("Delete Object Status----->" + deleteStatus);
                                    checkalreadyexists = null;
                                }
                                if (checkalreadyexists == null)
                                {

                                    // Adding the node
                                    if (addasip) WatchUtil.setDNSEnabled(false);
                                    // The node is built from IP and netmask. When addasip is true,
                                    // DNS lookups were just turned off, and every exit from this
                                    // block turns them back on.
                                    Node node = new Node(hostIp, netmask);
                                    
                                    // AS400 hosts get their node type set explicitly before the
                                    // add, so the topology stores that type instead of whatever
                                    // addNode would assign.
                                    if (dcprop.getProperty("os").equals("AS400/iSeries"))
                                     node.setType("AS400/iSeries");
                                    
									try
                                    {
                                    	// checkHost must pass before addNode is called. On an
                                    	// address mismatch, checkHost has already written
                                    	// authentication failed and its error into dcprop, so this
                                    	// step only restores DNS and returns false.
                                    	if( ! checkHost(hostIp, dcprop)){
                                    		if (addasip) WatchUtil.setDNSEnabled(true);
                                    		return false;
                                    	}										
                                        // addNode reports a refusal through its returned string
                                        // rather than an exception. The text Cannot Add This Node
                                        // is turned into a localized error carrying the
                                        // troubleshooting link.
                                        String temp = tapi.addNode(node, false, true, false);
                                        if (temp != null && temp.indexOf("Cannot Add This Node") != -1)
                                        {
                                            dcprop.setProperty("authentication", "failed");

                                            dcprop.setProperty("error", FormatUtil.getString("am.webclient.discovery.checksystemreachable.text", new String[] { OEMUtil.getOEMString("company.troubleshoot.link") }));
                                            if (addasip) WatchUtil.setDNSEnabled(true);
                                            return false;
                                        }
                                        if (addasip) WatchUtil.setDNSEnabled(true);
                                    }
                                    catch (Exception e)
                                    {
                                        // Other add failures are only printed. The code still goes
                                        // on to look the node up by IP, and a node that is still
                                        // missing leaves checkalreadyexists null.
                                        e.printStackTrace();
                                        if (addasip) WatchUtil.setDNSEnabled(true);
                                    }
                                    // Pauses 1.5 seconds after the add before reading the node
                                    // name and the interface back from the topology.
                                    Thread.sleep(1500);
                                    checkalreadyexists = tapi.getNodeNameByIP(hostIp);
                                    System.out.println("CHECKALREADYEXISTSSSSSSSS 2222 " + checkalreadyexists);
                                    // Application discovery runs on the new interface. Its
                                    // failures are printed and do not stop host registration.
                                    IpAddress interfacename = tapi.getInterface(hostIp);
                                    try
                                    {
                                        ApplnDiscovery.getInstance().performApplnDiscovery("Added", interfacename);
                                    }
                                    catch (Exception exc)
                                    {
                                        exc.printStackTrace();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // If the node name is still null here, control leaves the System block
                            // and reaches the type dispatch below. There System matches no branch,
                            // so the final else reports that no resource was found.
                            if (checkalreadyexists != null)
                            {
								if(addasip) WatchUtil.setDNSEnabled(true);
                                Node obj = null;
                                String resourceName = null;
                                try
                                {
                                    // The resource takes the topology node's own name. getAMMID
                                    // then waits for the AM_ManagedObject row with that name and
                                    // the node's type; if it gives -1 after its retries, the call
                                    // ends with false.
                                    obj = (Node) tapi.getByName(checkalreadyexists);
                                	resourceName = obj.getName();
                                    dcprop.setProperty("name", resourceName);
                                    int id = getAMMID(obj.getName(), obj.getType());
                                    if (id == -1)
                                    {
                                        return false;
                                    }
                                    dcprop.setProperty("id", String.valueOf(id));
                                    dcprop.setProperty("discovered", "true");
                                    dcprop.setProperty("resourceType", dcprop.getProperty("os"));
                                    // starting data collection
                                    DataCollectionStarter starter = new DataCollectionStarter();
                                    // The starter thread gets dcprop itself, so the name, id,
                                    // discovered and resourceType values set just above travel
                                    // into data-collection scheduling. The method returns true
                                    // without waiting for the thread.
                                    starter.dcproperties = dcprop;
                                    starter.dcclass = "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";
                                    if (dcprop.getProperty("os").equals("AS400/iSeries"))
                                    {
                                        starter.dcclass = "com.adventnet.appmanager.server.as400.datacollection.ScheduleAS400DataCollection";
                                    }
                                    starter.start();
                                    // The logged duration covers authentication, the node add and
                                    // its 1.5 second pause, and the id lookup.
                                    long discoveryEndTime = System.currentTimeMillis();
                                    AMLog.debug("Discovery : For resource " + resourceName + " started @ " + FormatUtil.formatDT("" + discoveryStartTime) + " completed @ "
                                            + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");

                                    return true;
                                }
                                catch (Exception e)
                                {
                                    // Any failure while reading the node or starting collection
                                    // marks discovered false, sets resourceType from os, and
                                    // returns false.
                                    e.printStackTrace();
                                    dcprop.setProperty("discovered", "false");
                                    dcprop.setProperty("resourceType", dcprop.getProperty("os"));
                                    AMLog.debug("Discovery : Resource " + dcprop.getProperty("name") + "(" + dcprop.getProperty("resourceType")
                                            + ") discovery " + dcprop.getProperty("discovered"));
                                    return false;
                                }
                            }
                        }
                        // Only the unmatched-type path at the end reads this local variable. The
                        // typed branches pass their collector class to addMO inside the discovery
                        // Properties instead.
                        String dcclass = null;
                        System.out.println("Server Type is " + serverType);

                        Vector discServers = new Vector();

                        // Every typed branch below follows one pattern. It fills a fresh
                        // Properties with ipAddress, portList and resourceType, usually also
                        // discClass (the ResourceTypeIfc probe) and dcclass (the AMDCInf
                        // collector), plus userTestClass for status polling. It then calls addMO,
                        // logs the elapsed time and returns the addMO result.
                        if (serverType.equalsIgnoreCase("SERVICE") || serverType.equalsIgnoreCase("TELNET"))
                        {
                            Properties weblogicDiscProps = new Properties();
                            weblogicDiscProps.setProperty("ipAddress", hostIp);
                            weblogicDiscProps.setProperty("portList", servicePortList);
                            if (serverType.equalsIgnoreCase("SERVICE"))
                            {
                                // SERVICE and TELNET differ only in resourceType. Both use the
                                // port-monitor collector and the port discovery probe, with the
                                // whole PORT value as portList.
                                weblogicDiscProps.setProperty("resourceType", "Port-Test");
                                dcclass = "com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor";
                            }
                            if (serverType.equalsIgnoreCase("TELNET"))
                            {
                                weblogicDiscProps.setProperty("resourceType", "TELNET");
                                dcclass = "com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor";
                            }
                            weblogicDiscProps.setProperty("dcclass", dcclass);
                            weblogicDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.portmonitoring.discovery.PortDiscovery");
                            weblogicDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            // addMO also receives dcprop and writes name, id, discovered,
                            // authentication and error into it. This is how the caller learns the
                            // registered resource's details.
                            boolean discoveryStatus = addMO(weblogicDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("WebSphere"))
                        {
                            Properties weblogicDiscProps = new Properties();
                            dcclass = "com.adventnet.appmanager.server.datacollection.websphere.ScheduleWebSphereDataCollection";
                            weblogicDiscProps.setProperty("ipAddress", hostIp);
                            weblogicDiscProps.setProperty("dcclass", dcclass);
                            weblogicDiscProps.setProperty("portList", servicePortList);
                            weblogicDiscProps.setProperty("resourceType", "WebSphere-server");
                            weblogicDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.websphere.WebSphereDiscovery");
                            weblogicDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            // UpdateSOAP false is placed in dcprop before addMO, so it is already
                            // present in the Properties passed to credential checking and later to
                            // collection.
                            dcprop.setProperty("UpdateSOAP", "false");
                            boolean discoveryStatus = addMO(weblogicDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase(".Net"))
                        {
                            Properties weblogicDiscProps = new Properties();
                            dcclass = "com.adventnet.appmanager.server.dotnet.datacollection.ScheduleDotNetDataCollection";
                            weblogicDiscProps.setProperty("ipAddress", hostIp);
                            weblogicDiscProps.setProperty("dcclass", dcclass);
                            weblogicDiscProps.setProperty("portList", servicePortList);
                            // The .Net properties set no discClass. In addMO, Class.forName(null)
                            // throws and is caught, the probe is not called, and the result stays
                            // true, so only the .Net collector's credential check decides the
                            // outcome.
                            weblogicDiscProps.setProperty("resourceType", ".Net");
                            weblogicDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(weblogicDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("Exchange"))
                        {
                            Properties weblogicDiscProps = new Properties();
                            dcclass = "com.adventnet.appmanager.server.exchange.datacollection.ScheduleExchangeDataCollection";
                            weblogicDiscProps.setProperty("ipAddress", hostIp);
                            weblogicDiscProps.setProperty("dcclass", dcclass);
                            weblogicDiscProps.setProperty("portList", servicePortList);
                            weblogicDiscProps.setProperty("resourceType", "Exchange-server");
                            weblogicDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.exchange.discovery.ExchangeDiscovery");
                            weblogicDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(weblogicDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("WebLogic") || serverType.equalsIgnoreCase("WLI"))
                        {
                            Properties weblogicDiscProps = new Properties();
                            // WebLogic and WLI share one collector and one probe; only
                            // resourceType differs. version goes to addMO, which passes it to the
                            // probe as protocolVersion.
                            dcclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection";
                            weblogicDiscProps.setProperty("dcclass", dcclass);
                            weblogicDiscProps.setProperty("ipAddress", hostIp);
                            weblogicDiscProps.setProperty("portList", servicePortList);
                            if (serverType.equalsIgnoreCase("WLI"))
                            {
                                weblogicDiscProps.setProperty("resourceType", "WEBLOGIC-Integration");
                            }
                            else
                            {
                                weblogicDiscProps.setProperty("resourceType", "WEBLOGIC-server");
                            }
                            weblogicDiscProps.setProperty("version", dcprop.getProperty("version"));
                            weblogicDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.wlogic.WebLogicDiscovery");
                            weblogicDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(weblogicDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("JBoss"))
                        {

                            Properties jbossDiscProps = new Properties();

                            // The JBoss type reuses the WebLogic collector class, while its probe
                            // and resourceType are its own.
                            dcclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection";
                            jbossDiscProps.setProperty("ipAddress", hostIp);
                            jbossDiscProps.setProperty("dcclass", dcclass);
                            jbossDiscProps.setProperty("portList", servicePortList);
                            jbossDiscProps.setProperty("version", dcprop.getProperty("version"));
                            jbossDiscProps.setProperty("resourceType", "JBOSS-server");
                            jbossDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.jb.JBossDiscovery");
                            jbossDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            // sslenabled is added only when true. addMO copies it into the
                            // discovery info for the probe, and addInetService later stores the
                            // flag in AM_JBOSS_AUTHINFO, using false when it is absent.
                            if (sslenabled)
                                jbossDiscProps.setProperty("sslenabled", "true");

                            boolean discoveryStatus = addMO(jbossDiscProps, dcprop, netmask, isTestAvailabilityOnly);

                            // A WTA monitor is added only after the main resource was added,
                            // because addWTAMO links the id that addMO stored in dcprop to the new
                            // WTA id. WTEnabled must be present, since equals is called on it. The
                            // WTA outcome does not change the returned status.
                            if (discoveryStatus && dcprop.getProperty("WTEnabled").equals("true"))
                            {
                                AMLog.debug("Adding WTAMO...");
                                addWTAMO(serverType, dcprop, netmask, isTestAvailabilityOnly);
                            }

                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;

                        }
                        else if (serverType.equalsIgnoreCase("Tomcat"))
                        {
                            dcclass = "com.adventnet.appmanager.server.tomcat.datacollection.ScheduleTomcatDataCollection";
                            Properties tomcatDiscProps = new Properties();

                            tomcatDiscProps.setProperty("ipAddress", hostIp);
                            tomcatDiscProps.setProperty("dcclass", dcclass);
                            tomcatDiscProps.setProperty("portList", servicePortList);
                            tomcatDiscProps.setProperty("version", dcprop.getProperty("version"));
                            tomcatDiscProps.setProperty("resourceType", "Tomcat-server");
                            tomcatDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.tomcat.discovery.TomcatDiscovery");
                            tomcatDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            // Unlike the other types, Tomcat always sets sslenabled to either true
                            // or false. addMO then passes it on together with every entry of
                            // dcprop.
                            if (sslenabled)
                                tomcatDiscProps.setProperty("sslenabled", "true");
                            else
                                tomcatDiscProps.setProperty("sslenabled", "false");
                            boolean discoveryStatus = addMO(tomcatDiscProps, dcprop, netmask, isTestAvailabilityOnly);

                            if (discoveryStatus && dcprop.getProperty("WTEnabled").equals("true"))
                            {
                                AMLog.debug("Adding WTAMO...");
                                addWTAMO(serverType, dcprop, netmask, isTestAvailabilityOnly);
                            }
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("ORACLEAS"))
                        {
                            Properties discProps = new Properties();
                            discProps.setProperty("ipAddress", hostIp);
                            discProps.setProperty("portList", servicePortList);
                            String version = dcprop.getProperty("version");
                            String versiontoset = "";
                            if (version.equalsIgnoreCase("2"))
                            {
                                versiontoset = "10.1.2";
                            }
                            if (version.equalsIgnoreCase("3"))
                            {
                                versiontoset = "10.1.3";
                            }
                            // The raw version value from dcprop is what goes into discovery. addMO
                            // turns it into the protocolVersion user property for the probe.
                            discProps.setProperty("version", dcprop.getProperty("version"));
                            System.out.println("version in discovery is" + versiontoset);
                            discProps.setProperty("resourceType", "ORACLE-APP-server");
                            discProps.setProperty("discClass", "com.adventnet.appmanager.server.oracleas.discovery.OracleASDiscovery");
                            discProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            dcclass = "com.adventnet.appmanager.server.oracleas.datacollection.ScheduleOracleASDataCollection";
                            discProps.setProperty("dcclass", dcclass);
                            boolean discoveryStatus = addMO(discProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("WTA"))
                        {
                            // A stand-alone WTA type goes straight to addWTAMO with dcprop itself,
                            // so the WTA resource's own id, name and error land directly in
                            // dcprop.
                            boolean discoveryStatus = addWTAMO(serverType, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("SAP"))
                        {
                            Properties discProps = new Properties();
                            discProps.setProperty("ipAddress", hostIp);
                            discProps.setProperty("portList", servicePortList);
                            discProps.setProperty("resourceType", "SAP");
                            discProps.setProperty("discClass", "com.adventnet.appmanager.server.sap.discovery.SAPDiscovery");
                            discProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            // addMO reads logonClient, language and systemNumber for the probe
                            // from dcprop, together with optional username and password, not from
                            // these copies.
                            discProps.setProperty("logonClient", dcprop.getProperty("logonClient"));
                            discProps.setProperty("language", dcprop.getProperty("language"));
                            discProps.setProperty("systemNumber", dcprop.getProperty("systemNumber"));

                            dcclass = "com.adventnet.appmanager.server.sap.datacollection.ScheduleSAPDataCollection";
                            discProps.setProperty("dcclass", dcclass);
                            boolean discoveryStatus = addMO(discProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("RMI"))
                        {
                            Properties discProps = new Properties();
                            discProps.setProperty("ipAddress", hostIp);
                            discProps.setProperty("portList", servicePortList);
                            discProps.setProperty("resourceType", "RMI");
                            discProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.jmxrmi.JMXRMIDiscovery");
                            discProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            // The RMI, MX4J and SNMP types share the CAM collector; only their
                            // probes and their extra fields differ.
                            dcclass = "com.adventnet.appmanager.cam.CAMDataCollectionController";
                            discProps.setProperty("dcclass", dcclass);
                            boolean discoveryStatus = addMO(discProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("JMX1.2-MX4J-RMI"))
                        {
                            Properties discProps = new Properties();
                            discProps.setProperty("ipAddress", hostIp);
                            discProps.setProperty("portList", servicePortList);
                            discProps.setProperty("resourceType", "JMX1.2-MX4J-RMI");
                            // The MX4J probe needs jndiurl, which addMO copies from dcprop along
                            // with username and password when they are present.
                            discProps.setProperty("discClass", "com.adventnet.appmanager.cam.MX4JRMIDiscovery");
                            discProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            discProps.setProperty("jndiurl", dcprop.getProperty("jndiurl"));
                            dcclass = "com.adventnet.appmanager.cam.CAMDataCollectionController";
                            discProps.setProperty("dcclass", dcclass);
                            boolean discoveryStatus = addMO(discProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("JDK1.5"))
                        {
                            Properties discProps = new Properties();
                            discProps.setProperty("ipAddress", hostIp);
                            discProps.setProperty("portList", servicePortList);
                            discProps.setProperty("resourceType", "JDK1.5");
                            discProps.setProperty("discClass", "com.adventnet.appmanager.cam.MX4JRMIDiscovery");
                            discProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            discProps.setProperty("jndiurl", dcprop.getProperty("jndiurl"));
                            // JDK1.5 uses the MX4J probe with its own collector, and jndiurl
                            // reaches the probe through addMO in the same way as for the MX4J
                            // type.
                            dcclass = "com.adventnet.appmanager.server.jdk15.datacollection.ScheduleJDK15DataCollection";
                            discProps.setProperty("dcclass", dcclass);
                            boolean discoveryStatus = addMO(discProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("SNMP"))
                        {
                            Properties discProps = new Properties();
                            discProps.setProperty("ipAddress", hostIp);
                            discProps.setProperty("portList", servicePortList);
                            discProps.setProperty("resourceType", "SNMP");
                            discProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.snmp.SNMPDiscovery");
                            discProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            // The community string and timeout reach the probe through addMO. The
                            // community string is one of the keys that temporaryProperties removes
                            // before logging.
                            discProps.setProperty("snmpCommunityString", dcprop.getProperty("snmpCommunityString"));
                            discProps.setProperty("timeout", dcprop.getProperty("timeout"));
                            dcclass = "com.adventnet.appmanager.cam.CAMDataCollectionController";
                            discProps.setProperty("dcclass", dcclass);
                            boolean discoveryStatus = addMO(discProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("Web"))
                        {
                            // The Web type tries three probes in turn: WEB-server, then Apache,
                            // then IIS, each through a full addMO call. The first attempt that
                            // succeeds ends the chain, and dcprop's error then holds a message
                            // naming what was found.
                            Properties webServerDiscProps = new Properties();

                            webServerDiscProps.setProperty("ipAddress", hostIp);
                            webServerDiscProps.setProperty("portList", servicePortList);
                            webServerDiscProps.setProperty("resourceType", "WEB-server");
                            webServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.WebserverDiscovery");
                            webServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            // weborapacheoriis records the requested web type. It stays set even
                            // when a fallback type is the one that gets registered.
                            dcprop.setProperty("weborapacheoriis", "WEB-server");
                            if (sslenabled)
                                webServerDiscProps.setProperty("sslenabled", "true");
                            boolean discoveryStatus = addMO(webServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            // Each fallback overwrites resourceType, discClass, userTestClass and
                            // dcclass in the same Properties. The first attempt had no dcclass, so
                            // it skipped the credential check; the Apache and IIS attempts each
                            // run their own collector's check.
                            if (!discoveryStatus)
                            {
                                webServerDiscProps.setProperty("resourceType", "Apache-server");
                                webServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.ApacheDiscovery");
                                webServerDiscProps.setProperty("userTestClass", "com.adventnet.appmanager.server.framework.datacollection.ApacheDataCollector");
                                dcclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleApacheDataCollection";
                                webServerDiscProps.setProperty("dcclass", dcclass);
                                discoveryStatus = addMO(webServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                                if (!discoveryStatus)
                                {
                                    webServerDiscProps.setProperty("resourceType", "IIS-server");
                                    webServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.IISDiscovery");
                                    webServerDiscProps.setProperty("userTestClass", "com.adventnet.appmanager.server.framework.datacollection.IISDataCollector");
                                    dcclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleIISDataCollection";
                                    webServerDiscProps.setProperty("dcclass", dcclass);
                                    discoveryStatus = addMO(webServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                                    if (discoveryStatus)
                                    {
                                        // On success after a fallback, dcprop's error carries an
                                        // informational note that IIS was found, not a failure;
                                        // the return value is still true.
                                        dcprop.setProperty("error", FormatUtil.getString("am.webclient.discovery.iisdiscovered.text"));
                                    }
                                }
                                else
                                {
                                    dcprop.setProperty("error", FormatUtil.getString("am.webclient.discovery.apachediscovered.text"));
                                }
                            }
                            else
                            {
                                // The error key carries this success text when the first attempt
                                // works. Callers therefore have to read it together with the
                                // returned boolean.
                                dcprop.setProperty("error", "Monitoring Initiated Successfully.");
                            }
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;

                        }

                        else if (serverType.equalsIgnoreCase("IIS"))
                        {
                            // The IIS type tries IIS, then Apache, then the generic WEB-server
                            // probe, with the same message handling as the Web branch.
                            Properties webServerDiscProps = new Properties();

                            webServerDiscProps.setProperty("ipAddress", hostIp);
                            webServerDiscProps.setProperty("portList", servicePortList);
                            webServerDiscProps.setProperty("resourceType", "IIS-server");
                            webServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.IISDiscovery");
                            webServerDiscProps.setProperty("userTestClass", "com.adventnet.appmanager.server.framework.datacollection.IISDataCollector");
                            dcclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleIISDataCollection";
                            webServerDiscProps.setProperty("dcclass", dcclass);
                            dcprop.setProperty("weborapacheoriis", "IIS-server");
                            if (sslenabled)
                                webServerDiscProps.setProperty("sslenabled", "true");
                            boolean discoveryStatus = addMO(webServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            if (!discoveryStatus)
                            {
                                webServerDiscProps.setProperty("resourceType", "Apache-server");
                                webServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.ApacheDiscovery");
                                webServerDiscProps.setProperty("userTestClass", "com.adventnet.appmanager.server.framework.datacollection.ApacheDataCollector");
                                dcclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleApacheDataCollection";
                                webServerDiscProps.setProperty("dcclass", dcclass);
                                discoveryStatus = addMO(webServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                                if (!discoveryStatus)
                                {
                                    webServerDiscProps.setProperty("resourceType", "WEB-server");
                                    webServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.WebserverDiscovery");
                                    webServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                                    discoveryStatus = addMO(webServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                                    if (discoveryStatus)
                                    {
                                        dcprop.setProperty("error", FormatUtil.getString("am.webclient.discovery.webserverdiscovered.text"));
                                    }
                                }
                                else
                                {
                                    dcprop.setProperty("error", FormatUtil.getString("am.webclient.discovery.apachediscovered.text"));
                                }

                            }
                            else
                            {
                                dcprop.setProperty("error", "Monitoring Initiated Successfully.");
                            }
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("Apache"))
                        {
                            // The Apache type tries Apache, then IIS, then WEB-server, setting
                            // dcclass for each of the first two attempts.
                            Properties apacheServerDiscProps = new Properties();

                            apacheServerDiscProps.setProperty("ipAddress", hostIp);
                            apacheServerDiscProps.setProperty("portList", servicePortList);
                            apacheServerDiscProps.setProperty("resourceType", "Apache-server");
                            apacheServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.ApacheDiscovery");
                            apacheServerDiscProps.setProperty("userTestClass", "com.adventnet.appmanager.server.framework.datacollection.ApacheDataCollector");
                            dcclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleApacheDataCollection";
                            apacheServerDiscProps.setProperty("dcclass", dcclass);
                            dcprop.setProperty("weborapacheoriis", "Apache-server");
                            if (sslenabled)
                                apacheServerDiscProps.setProperty("sslenabled", "true");
                            boolean discoveryStatus = addMO(apacheServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            if (!discoveryStatus)
                            {
                                apacheServerDiscProps.setProperty("resourceType", "IIS-server");
                                apacheServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.IISDiscovery");
                                apacheServerDiscProps.setProperty("userTestClass", "com.adventnet.appmanager.server.framework.datacollection.IISDataCollector");
                                dcclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleIISDataCollection";
                                apacheServerDiscProps.setProperty("dcclass", dcclass);
                                discoveryStatus = addMO(apacheServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                                if (!discoveryStatus)
                                {
                                    apacheServerDiscProps.setProperty("resourceType", "WEB-server");
                                    apacheServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.WebserverDiscovery");
                                    apacheServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                                    discoveryStatus = addMO(apacheServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                                    if (discoveryStatus)
                                    {
                                        dcprop.setProperty("error", FormatUtil.getString("am.webclient.discovery.webserverdiscovered.text"));
                                    }
                                    // When LAMP equals 2, the error is replaced by the LAMP
                                    // message after the WEB-server try, whether or not that try
                                    // succeeded.
                                    if ((dcprop.getProperty("LAMP") != null) && (dcprop.getProperty("LAMP").equals("2")))
                                    {
                                        dcprop.setProperty("error", NmsUtil.GetString("lamp.linux.error"));
                                    }
                                }
                                else
                                {
                                    dcprop.setProperty("error", FormatUtil.getString("am.webclient.discovery.iisdiscovered.text"));
                                }

                            }
                            else
                            {
                                dcprop.setProperty("error", "Monitoring Initiated Successfully.");
                            }

                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("PHP"))
                        {
                            // For PHP, addInetService later fetches the page at phpPath from
                            // dcprop and stores the version details it returns in AM_PHPPATH.
                            Properties phpServerDiscProps = new Properties();

                            phpServerDiscProps.setProperty("ipAddress", hostIp);
                            phpServerDiscProps.setProperty("portList", servicePortList);
                            phpServerDiscProps.setProperty("resourceType", "PHP");
                            phpServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.PhpDiscovery");
                            phpServerDiscProps.setProperty("userTestClass", "com.adventnet.appmanager.server.framework.datacollection.PhpDataCollector");
                            dcclass = "com.adventnet.appmanager.server.framework.datacollection.SchedulePhpDataCollection";
                            phpServerDiscProps.setProperty("dcclass", dcclass);
                            if (sslenabled)
                                phpServerDiscProps.setProperty("sslenabled", "true");
                            boolean discoveryStatus = addMO(phpServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("SMTP"))
                        {
                            // SMTP and POP use library probes and set no dcclass, so addMO
                            // registers them after a successful probe without any credential
                            // check.
                            Properties smtpServerDiscProps = new Properties();

                            smtpServerDiscProps.setProperty("ipAddress", hostIp);
                            smtpServerDiscProps.setProperty("portList", servicePortList);
                            smtpServerDiscProps.setProperty("resourceType", "SMTP-server");
                            smtpServerDiscProps.setProperty("discClass", "com.adventnet.nms.appln.smtp.discovery.server.SmtpDiscovery");
                            smtpServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(smtpServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("POP"))
                        {
                            Properties popServerDiscProps = new Properties();

                            popServerDiscProps.setProperty("ipAddress", hostIp);
                            popServerDiscProps.setProperty("portList", servicePortList);
                            popServerDiscProps.setProperty("resourceType", "POP-server");
                            popServerDiscProps.setProperty("discClass", "com.adventnet.nms.appln.pop3.discovery.server.Pop3Discovery");
                            popServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(popServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("ORACLEDB"))
                        {
                            Properties oracleDBServerDiscProps = new Properties();

                            // Oracle database resources are named with the instance from dcprop
                            // before the port; see addInetService.
                            dcclass = "com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection";
                            oracleDBServerDiscProps.setProperty("ipAddress", hostIp);
                            oracleDBServerDiscProps.setProperty("dcclass", dcclass);
                            oracleDBServerDiscProps.setProperty("portList", servicePortList);
                            oracleDBServerDiscProps.setProperty("resourceType", "ORACLE-DB-server");
                            oracleDBServerDiscProps.setProperty("discClass", "com.adventnet.nms.appln.oracle.discovery.server.OracleDiscovery");
                            oracleDBServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(oracleDBServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else if (serverType.equalsIgnoreCase("MYSQLDB"))
                        {
                            dcclass = "com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection";
                            Properties mysqlDBServerDiscProps = new Properties();
                            mysqlDBServerDiscProps.setProperty("ipAddress", hostIp);
                            mysqlDBServerDiscProps.setProperty("dcclass", dcclass);
                            mysqlDBServerDiscProps.setProperty("portList", servicePortList);
                            mysqlDBServerDiscProps.setProperty("resourceType", "MYSQL-DB-server");
                            mysqlDBServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery");
                            mysqlDBServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(mysqlDBServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();

                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("MSSQLDB"))
                        {
                            dcclass = "com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection";
                            Properties mssqlDBServerDiscProps = new Properties();
                            // In SQL-manager mode, wusername and wpassword are copied only when
                            // both are present in dcprop.
                            boolean sqlmanager = Constants.sqlManager;
                            if (sqlmanager)
                            {
                                if (((dcprop.getProperty("wusername") != null) && (dcprop.getProperty("wpassword") != null)))
                                {
                                    mssqlDBServerDiscProps.setProperty("wusername", dcprop.getProperty("wusername"));
                                    mssqlDBServerDiscProps.setProperty("wpassword", dcprop.getProperty("wpassword"));
                                }
                            }
                            mssqlDBServerDiscProps.setProperty("ipAddress", hostIp);
                            mssqlDBServerDiscProps.setProperty("dcclass", dcclass);
                            mssqlDBServerDiscProps.setProperty("portList", servicePortList);
                            mssqlDBServerDiscProps.setProperty("resourceType", "MSSQL-DB-server");
                            mssqlDBServerDiscProps.setProperty("discClass", "com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery");
                            mssqlDBServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(mssqlDBServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("SYBASEDB"))
                        {
                            dcclass = "com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection";
                            Properties sybaseDBServerDiscProps = new Properties();
                            sybaseDBServerDiscProps.setProperty("ipAddress", hostIp);
                            sybaseDBServerDiscProps.setProperty("dcclass", dcclass);
                            sybaseDBServerDiscProps.setProperty("portList", servicePortList);
                            sybaseDBServerDiscProps.setProperty("resourceType", "SYBASE-DB-server");
                            sybaseDBServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.sybase.discovery.SybaseDiscovery");
                            sybaseDBServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(sybaseDBServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("DB2"))
                        {
                            dcclass = "com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection";
                            Properties DB2DBServerDiscProps = new Properties();
                            DB2DBServerDiscProps.setProperty("ipAddress", hostIp);
                            DB2DBServerDiscProps.setProperty("dcclass", dcclass);
                            DB2DBServerDiscProps.setProperty("portList", servicePortList);
                            DB2DBServerDiscProps.setProperty("resourceType", "DB2-server");
                            DB2DBServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.db2.discovery.DB2Discovery");
                            DB2DBServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(DB2DBServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }

                        else if (serverType.equalsIgnoreCase("MAIL"))
                        {
                            Properties mailServerDiscProps = new Properties();
                            mailServerDiscProps.setProperty("ipAddress", hostIp);
                            StringTokenizer st = new StringTokenizer(servicePortList, ":");
                            // The SMTP port comes from the host entry's PORT and the POP port from
                            // its popPort. pophost, the SMTP credentials, emailid and popenabled
                            // come from dcprop. addMO sends them all as user properties instead of
                            // setting a port number.
                            String smtpPort = hostProps.getProperty("PORT");
                            String popPort = hostProps.getProperty("popPort");
                            String popaddress = dcprop.getProperty("popHost");
                            mailServerDiscProps.setProperty("pophost", popaddress);
                            mailServerDiscProps.setProperty("smtpUserName", dcprop.getProperty("smtpUserName"));
                            mailServerDiscProps.setProperty("smtpPassword", dcprop.getProperty("smtpPassword"));
                            mailServerDiscProps.setProperty("emailid", dcprop.getProperty("emailid"));
                            mailServerDiscProps.setProperty("popenabled", dcprop.getProperty("popenabled"));
                            mailServerDiscProps.setProperty("popPort", popPort);
                            mailServerDiscProps.setProperty("smtpPort", smtpPort);
                            mailServerDiscProps.setProperty("resourceType", "MAIL-server");
                            mailServerDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.discovery.MailServerDiscovery");
                            mailServerDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");
                            boolean discoveryStatus = addMO(mailServerDiscProps, dcprop, netmask, isTestAvailabilityOnly);
                            long discoveryEndTime = System.currentTimeMillis();
                            AMLog.debug("Discovery : For  " + serverType + " and IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime)
                                    + " completed @ " + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");
                            return discoveryStatus;
                        }
                        else
                        {
                            /* IF UNKNOWN SERVER TYPE DETECTED, THEN GO FOR ALL */
                            Hashtable discProps = new Hashtable();
                            discProps.put("server_types", discServers);
                            discProps.put("ipAddress", hostIp);
                            discProps.put("ports", servicePortList);

                            Properties result = new Properties();

                            if (result.getProperty("discovered") != null && (result.getProperty("discovered").equals("true")))
                            {
                                String resname = result.getProperty("name");
                                String type = result.getProperty("type");
                                dcprop.setProperty("resourceType", type);

                                int id = getAMMID(resname, type);
                                if (id == -1)
                                {
                                    return false;
                                }
                                dcprop.setProperty("id", String.valueOf(id));
                                dcprop.setProperty("name", resname);
                                String pollinterval = dcprop.getProperty("pollinterval");

                                ResultSet set = null;
                                try
                                {
                                    if (type.equals("MAIL-server"))
                                    {
                                        String smtp = dcprop.getProperty("smtpPort");
                                        String pop = dcprop.getProperty("popPort");
                                        String user = dcprop.getProperty("username");
                                        String pass = dcprop.getProperty("password");

                                        String msg = dcprop.getProperty("mailMsg");

                                        String query = null;
                                        AMConnectionPool.getInstance();

                                        String emailid = dcprop.getProperty("emailid");
                                        String smtpUserName = dcprop.getProperty("smtpUserName");
                                        String smtpPassword = dcprop.getProperty("smtpPassword");

                                        query = "select * from AM_MailServerConfig where RESID=" + id;
                                        set = AMConnectionPool.executeQueryStmt(query);
                                        if (set.next())
                                        {
                                            query = "update AM_MailServerConfig set USERNAME='" + user + "' and PASSWORD='" + pass + "' and SMTPPORT=" + smtp
                                                    + " and POPPORT=" + pop + ",and TESTMESSAGE='" + msg + "'  where RESID=" + id;
                                            AMConnectionPool.executeUpdateStmt(query);
                                        }
                                        enableStatusPolling(String.valueOf(id), pollinterval);
                                    }
                                    else if (type.equals("WEB-server"))
                                    {
                                        enableStatusPolling(String.valueOf(id), pollinterval);
                                    }
                                    else if (type.equals("WebSphere-server"))
                                    {
                                        String user = dcprop.getProperty("username");
                                        String pass = dcprop.getProperty("password");
                                        String soap = dcprop.getProperty("soapport");
                                        dcprop.setProperty("id", String.valueOf(id));
                                        dcprop.setProperty("UpdateSOAP", "false");
                                    }
                                }
                                catch (Exception exp)
                                {
                                    exp.printStackTrace();
                                }
                                finally
                                {
                                    try
                                    {
                                        if (set != null)
                                        {
                                            set.close();
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                    }
                                }

                                if (dcclass != null)
                                {
                                    DataCollectionStarter starter = new DataCollectionStarter();
                                    starter.dcproperties = dcprop;
                                    starter.dcclass = dcclass;
                                    starter.start();
                                }
                                long discoveryEndTime = System.currentTimeMillis();
                                AMLog.debug("Discovery : For  IP " + hostIp + " started @ " + FormatUtil.formatDT("" + discoveryStartTime) + " completed @ "
                                        + FormatUtil.formatDT("" + discoveryEndTime) + " and took " + (discoveryEndTime - discoveryStartTime) + " ms");

                                return true;
                            }
                            else
                            {
                                // The requested server type is echoed as resourceType, and a
                                // localized no-resource error with the troubleshooting link is
                                // stored before returning false.
                                dcprop.setProperty("resourceType", serverType);
                                String errorString = FormatUtil.getString("am.webclient.noresource.error.text", new String[] { OEMUtil.getOEMString("company.troubleshoot.link") });
                                dcprop.setProperty("error", errorString);
                                return false;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any unexpected exception ends discovery with false, for example a host key without a
            // colon or a missing property that a branch calls equals on.
            e.printStackTrace();
            return false;
        }
        // Reached only when HOST_CONFIG is missing or empty, because every processed entry either
        // returns from a branch or throws.
        return false;
    }

    /**
     * Adds a WTA monitor at dcprop's HOST, registers it in the WTA tables, then requests package
     * settings over a socket from the new service's target name and port. For JBoss and Tomcat it
     * works on a clone without id, because addInetService writes id only when it is absent. The
     * WTA id then comes back in the clone while dcprop keeps the parent's id, and the two are
     * linked. A stand-alone WTA uses dcprop and is linked to itself. Returns the addMO result;
     * failures in the later database and socket steps are only logged.
     */
    private boolean addWTAMO(String serverType, Properties dcprop, String netmask, boolean testAvailabilityOnly)
    {
        // For JBoss and Tomcat the WTA monitor is added as a separate resource with its own id
        Properties tempProp = dcprop;

        if (serverType.equals("JBoss") || serverType.equals("Tomcat"))
        {
            tempProp = (Properties) dcprop.clone();
            tempProp.remove("id");
        }
        Properties wtaDiscProps = new Properties();

        // The default port is the host entry's PORT. For JBoss or Tomcat with useWebServerPort set
        // to false, it is replaced by wtaport, and useWebServerPort must then be present, since
        // equals is called on it.
        wtaDiscProps.setProperty("portList", dcprop.getProperty("PORT"));
        String dcclass = "com.adventnet.appmanager.server.wta.datacollection.ScheduleWTADataCollection";

        wtaDiscProps.setProperty("ipAddress", dcprop.getProperty("HOST"));
        wtaDiscProps.setProperty("dcclass", dcclass);
        wtaDiscProps.setProperty("resourceType", "WTA");
        wtaDiscProps.setProperty("discClass", "com.adventnet.appmanager.server.wta.discovery.WTADiscovery");
        wtaDiscProps.setProperty("userTestClass", "com.adventnet.nms.spp.application.statuspoll.ApplicationStatusPoller");

        if (serverType.equals("JBoss") || serverType.equals("Tomcat"))
        {
            wtaDiscProps.setProperty("useWebServerPort", dcprop.getProperty("useWebServerPort"));

            if (dcprop.getProperty("useWebServerPort").equals("false"))
            {
                wtaDiscProps.setProperty("portList", dcprop.getProperty("wtaport"));
            }
        }

        boolean success = addMO(wtaDiscProps, tempProp, netmask, testAvailabilityOnly);
        if (success)
        {
            String wta_id = tempProp.getProperty("id");

            if (serverType.equals("JBoss") || serverType.equals("Tomcat"))
            {
                // The WTA's own error text, passed through FormatUtil.getString, is exposed as
                // wta_error. This leaves dcprop's error for the parent resource.
                String wta_error = tempProp.getProperty("error");

                if (wta_error != null)
                    dcprop.setProperty("wta_error", FormatUtil.getString(wta_error));

                // wta_id and wta_name record in dcprop the id and name of the extra WTA resource
                // created for this server.
                dcprop.setProperty("wta_id", wta_id);
                dcprop.setProperty("wta_name", tempProp.getProperty("name"));

                String id = dcprop.getProperty("id");

                // Links the parent id to the WTA id; for example, parent 10001 and WTA 10002 give
                // values (10001,10002). A failed insert is logged as fatal but does not change
                // success.
                String query = "insert into AM_MANAGEDOBJECT_TO_WTA (RESOURCEID,WTARESOURCEID) values (" + id + ","
                        + wta_id + ")";
                try
                {
                    AMConnectionPool.executeUpdateStmt(query);
                }
                catch (SQLException e)
                {
                    AMLog.fatal("Exception inserting into AM_MANAGEDOBJECT_TO_WTA " + e);
                }

                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();

                // parseInt needs both ids to be numeric strings. They come from the getAMMID
                // results that addInetService wrote into the two Properties.
                adder.addDependentAttributes(Integer.parseInt(id), Integer.parseInt(wta_id));
            }
            else if (serverType.equals("WTA"))
            {

                // A stand-alone WTA is linked to itself, with the same id in both columns.
                String query = "insert into AM_MANAGEDOBJECT_TO_WTA (RESOURCEID,WTARESOURCEID) values (" + wta_id
                        + "," + wta_id + ")";

                try
                {
                    AMConnectionPool.executeUpdateStmt(query);
                }
                catch (SQLException e)
                {
                    AMLog.fatal("Exception inserting into AM_MANAGEDOBJECT_TO_WTA " + e);
                }
            }

            // Every successful WTA gets an AM_WTA_Config row, which is updated with PACKAGEINCLUDE
            // once the socket reply arrives.
            String query = "insert into AM_WTA_Config (RESOURCEID) values (" + wta_id + ")";

            try
            {
                AMConnectionPool.executeUpdateStmt(query);
            }
            catch (SQLException e)
            {
                AMLog.fatal("Exception inserting into AM_WTA_Config " + e);
            }

            // Update the default package list in DB
            String target = "";
            // Fallback port used when no InetService row matches the WTA resource; in that case
            // target stays an empty string.
            int port = 55555;

            try
            {
                // Find the target name
                ResultSet source = AMConnectionPool.executeQueryStmt("select InetService.TARGETNAME,"
                        + "InetService.PORTNO from InetService,AM_ManagedObject where AM_ManagedObject.RESOURCEID="
                        + wta_id + " and AM_ManagedObject.RESOURCENAME=" + "InetService.NAME");

                // The target name and port come from the InetService whose NAME equals the WTA's
                // AM_ManagedObject RESOURCENAME.
                if (source.first())
                {
                    target = source.getString("TARGETNAME");
                    port = source.getInt("PORTNO");
                }
                Hashtable configProps = new Hashtable();

                // The request is a serialized Hashtable with command loadProps. The reply must be
                // a Hashtable holding packageList and packageInclude.
                configProps.put("command", "loadProps");

                Socket soc = null;

                soc = new Socket(target, port);

                ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(soc.getOutputStream()));

                oos.writeObject(configProps);
                // flush sends the buffered request before this side creates its ObjectInputStream,
                // whose constructor blocks reading the stream header from the peer.
                oos.flush();

                ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(soc.getInputStream()));

                Hashtable hash = (Hashtable) ois.readObject();

                oos.close();
                ois.close();
                soc.close();

                ArrayList list = (ArrayList) hash.get("packageList");
                // packageInclude "true" becomes 1 and anything else 0. A missing entry throws, and
                // the catch below prints it, which also skips the package update.
                int packin = ((String) hash.get("packageInclude")).equals("true") ? 1 : 0;

                query = "update AM_WTA_Config set PACKAGEINCLUDE=" + packin + " where RESOURCEID=" + wta_id;
                AMConnectionPool.executeUpdateStmt(query);
                // updateWTAConfig replaces the stored package list, and removes from list every
                // name it finds already stored.
                updateWTAConfig(wta_id, list);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // On failure, only JBoss and Tomcat copy the WTA error across; a stand-alone WTA
            // already has its error in dcprop itself.
            if (serverType.equals("JBoss") || serverType.equals("Tomcat"))
            {
                String wta_error = tempProp.getProperty("error");

                if (wta_error != null)
                {
                    dcprop.setProperty("wta_error", FormatUtil.getString(wta_error));
                }
            }
        }

        return success;
    }

    /**
     * Replaces the package list stored for resourceid. It first deletes the resource's packages
     * and map rows, then inserts the names not yet in AM_WTA_Config_Package under new IDs, then
     * maps the resource to the IDs of those inserted names. packageList is changed in place and
     * loses every name already in the table, and an empty list only clears the old rows. SQL
     * errors from the deletes and lookups propagate to the caller, while errors in the map batch
     * are printed.
     */
    public static void updateWTAConfig(String resourceid, ArrayList packageList) throws Exception
    {
        // Packages reached through this resource's map rows are deleted first, and the map rows
        // after them. The order matters because the first delete finds the packages by joining
        // through those map rows.
        String query = "delete AM_WTA_Config_Package from AM_WTA_Config_Package,"
                + "AM_WTA_Config_Package_Map where AM_WTA_Config_Package_Map.RESOURCEID=" + resourceid
                + " and AM_WTA_Config_Package_Map.PACKAGEID=AM_WTA_Config_Package.ID";

        AMConnectionPool.executeUpdateStmt(query);
        query = "delete AM_WTA_Config_Package_Map from AM_WTA_Config_Package_Map where "
                + "AM_WTA_Config_Package_Map.RESOURCEID=" + resourceid + "";
        AMConnectionPool.executeUpdateStmt(query);

        // Drop the packages that already exist in DB from packageList
        if (!packageList.isEmpty())
        {
            StringBuffer sb = new StringBuffer("select NAME from AM_WTA_Config_Package where NAME IN (");
            int size = packageList.size();
            String packageStr = null;

            // Builds the IN clause; for a list [a, b] this gives NAME IN ('a','b'). Each name is
            // quoted and followed by a comma, except the last, which is followed by the closing
            // parenthesis.
            for (int i = 0; i < size; i++)
            {
                packageStr = (String) packageList.get(i);

                sb.append("'" + packageStr + "'");

                if (i == size - 1)
                {
                    sb.append(")");
                }
                else
                {
                    sb.append(",");
                }
            }

            query = sb.toString();

            ResultSet rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next())
            {
                // Names already stored are dropped from the list, so only new names are inserted
                // below.
                packageList.remove(rs.getString("NAME"));
            }

            rs.close();

            int size1 = packageList.size();

            if (size1 > 0)
            {
                StringBuffer sb1 = new StringBuffer("select ID from AM_WTA_Config_Package where NAME IN (");

                // Each remaining name is inserted under the next ID from getIncrementedID. The
                // same loop builds the IN list used to read those IDs back.
                for (int j = 0; j < size1; j++)
                {
                    // Insert it in DB.
                    query = "insert into AM_WTA_Config_Package values ("
                            + DBQueryUtil.getIncrementedID("ID", "AM_WTA_Config_Package") + "," + "'"
                            + packageList.get(j) + "'" + ")";
                    AMConnectionPool.executeUpdateStmt(query);

                    sb1.append("'" + (String) packageList.get(j) + "'");

                    if (j < size1 - 1)
                    {
                        sb1.append(",");
                    }
                    else
                    {
                        sb1.append(")");
                    }
                }

                PreparedStatement ps = null;

                try
                {
                    // One prepared insert, with the resource id fixed in its text, is batched once
                    // per ID read back and then run in a single executeBatch.
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_WTA_Config_Package_Map "
                            + "(RESOURCEID,PACKAGEID) values (" + resourceid + ",?)");
                    query = sb1.toString();
                    rs = AMConnectionPool.executeQueryStmt(query);

                    while (rs.next())
                    {
                        ps.setInt(1, rs.getInt("ID"));
                        ps.addBatch();
                    }

                    rs.close();
                    ps.executeBatch();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    ps.close();
                }
            }
        }
    }

    /**
     * Polls AM_ManagedObject for the RESOURCEID matching name and type and returns the first one
     * found. Each lookup that finds no row sleeps one second and is counted; after the eleventh
     * empty result the loop stops and -1 is returned, so a missing resource costs about 11
     * seconds. An exception is printed, and only empty results are counted.
     */
    public int getAMMID(String resname, String type)
    {
        String idquery = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=?"
                + " and AM_ManagedObject.TYPE=?";
        int id = -1;
        ResultSet rs = null;
        int count = 0;
        while (id == -1)
        {
            PreparedStatement ps = null;
            try
            {
                AMConnectionPool.getInstance();
                ps = AMConnectionPool.getPreparedStatement(idquery);
                ps.setString(1, resname);
                ps.setString(2, type);
                rs = ps.executeQuery();
                if (rs.next())
                {
                    id = rs.getInt(1);
                    return id;
                }
                else
                {
                    AMConnectionPool.closeStatement(rs);
                    Thread.sleep(1000);
                    count++;
                    if (count > 10)
                    {
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
                closeQuietly(ps);
            }
        }

        return id;
    }

    /**
     * Turns on status polling for the topology object named by the AM_ManagedObject row whose
     * RESOURCEID is resource. It stores the object's responseTime, Health and Availability
     * attribute ids and RESID as user properties, saves the object and runs one poll at once.
     * Errors are logged, and the elapsed time is logged in every case.
     */
    public static void enableStatusPolling(String resource, String pollinterval)
    {
        long startTime = System.currentTimeMillis();
        ResultSet set = null;
        String query = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=" + resource;
        AMConnectionPool.getInstance();
        try
        {
            set = AMConnectionPool.executeQueryStmt(query);
            String resourceName = null;

            if (set.next())
            {
                resourceName = set.getString(1);
            }

            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            ManagedObject mo = tapi.getByName(resourceName);

            if (mo != null)
            {
                mo.setStatusPollEnabled(true);

                // A missing interval defaults to 300. A non-numeric value makes parseInt throw,
                // which the outer catch logs as fatal.
                if (pollinterval == null)
                    pollinterval = "300";
                mo.setPollInterval(Integer.parseInt(pollinterval));
                mo.setTester("usertest");
                mo.setUClass("com.adventnet.appmanager.server.framework.statuspoll.ApplicationStatusPoller");

                ResultSet result = null;

                try
                {
                    // Attribute ids are looked up by the object's type and the attribute name. A
                    // type without a matching row leaves that user property unset and does not
                    // stop the others.
                    query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='" + mo.getType()
                            + "' and ATTRIBUTE='responseTime'";
                    result = AMConnectionPool.executeQueryStmt(query);
                    if (result.next())
                    {
                        mo.setUserProperty("RESPONSETIMEID", result.getInt(1) + "");
                    }
                    result.close();

                    query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='" + mo.getType()
                            + "' and ATTRIBUTE='Health'";
                    result = AMConnectionPool.executeQueryStmt(query);
                    if (result.next())
                    {
                        mo.setUserProperty("HEALTHID", result.getInt(1) + "");
                    }
                    result.close();

                    query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='" + mo.getType()
                            + "' and ATTRIBUTE='Availability'";
                    result = AMConnectionPool.executeQueryStmt(query);
                    if (result.next())
                    {
                        mo.setUserProperty("AVAILABILITYID", result.getInt(1) + "");
                    }
                    result.close();
                }
                catch (Exception exp)
                {
                    exp.printStackTrace();
                }
                finally
                {
                    try
                    {
                        result.close();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                // RESID ties the topology object back to its AM_ManagedObject id.
                mo.setUserProperty("RESID", resource);
                if (tapi != null)
                {
                    try
                    {
                        // The object is saved before the poll runs, so the stored object already
                        // carries the tester, poll class and ids that the poll is made with.
                        tapi.updateObject(mo, true, false);
                        ApplicationStatusPoller poller = new ApplicationStatusPoller();
                        poller.test(mo, tapi);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            AMLog.fatal("DataCollection : Cannot enable status polling for resource id =" + resource, ex);
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (set != null)
                {
                    set.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        long endTime = System.currentTimeMillis();
        AMLog.debug("StatusPolling : Polling for resource " + resource + " started @ " + FormatUtil.formatDT("" + startTime) + " completed @ "
                + FormatUtil.formatDT("" + endTime) + " and took " + (endTime - startTime) + " ms");
    }

    /**
     * Schedules data collection off the caller's thread. run loads dcclass by name, which must
     * implement AMDCInf, and calls ScheduleDataCollection with dcproperties. Both fields must be
     * set before start. dcproperties is the caller's Properties object itself, so the thread and
     * the caller share it. Failures are logged using a clone with credentials removed.
     */
    class DataCollectionStarter extends Thread
    {
        Properties dcproperties = null;
        String dcclass = null;

        public void run()
        {
            try
            {
                AMDCInf amdc = (AMDCInf) Class.forName(dcclass).newInstance();
                amdc.ScheduleDataCollection(dcproperties);
                AMLog.debug("DataCollection : Scheduled for" + temporaryProperties((Properties) dcproperties.clone()));
            }
            catch (Exception e)
            {
                AMLog.debug("DataCollection : Scheduling failed for " + temporaryProperties((Properties) dcproperties.clone()), e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a topology Node for hostIp and netmask on its own thread. Both fields must be set
     * before start, and a failing addNode is only printed.
     */
    class NodeAdder extends Thread
    {
        String hostIp = null;
        String netmask = null;

        public void run()
        {
            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            Node node = new Node(hostIp, netmask);
            try
            {
                tapi.addNode(node, false, true, false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Probes one service type described by discprop and registers it. Returns true when the
     * service is found and either added or, in a test-only run, confirmed. It fills a
     * DiscoveryInfo with the address, the port or mail settings, and type-specific user
     * properties, then runs the ResourceTypeIfc probe loaded from discClass. When dcclass is set,
     * it checks credentials through that AMDCInf class before calling addInetService and starting
     * collection. A failed probe yields an error with ping and service-lookup causes. All outcomes
     * are written into dcprop.
     */
    public boolean addMO(Properties discprop, Properties dcprop, String netmask, boolean isTestAvailabilityOnly)
    {
        DiscoveryInfo discInfo = new DiscoveryInfo();
        String targetAddress = discprop.getProperty("ipAddress");
        discInfo.setTargetAddress(targetAddress);

        Properties toreturn = null;
        String resourceType = discprop.getProperty("resourceType");
        String discClass = discprop.getProperty("discClass");
        String userTestClass = discprop.getProperty("userTestClass");
        String dcclass = discprop.getProperty("dcclass");
        String port = discprop.getProperty("portList");
        // dcprop's dcclass is overwritten by each attempt that carries one, so after a fallback
        // chain it names the last collector tried.
        if (dcclass != null)
            dcprop.setProperty("dcclass", dcclass);
        int portNo = -1;

        try
        {
            // A portList that is not a single whole number, such as an empty value or 80x, leaves
            // portNo at -1.
            portNo = Integer.parseInt(port);
        }
        catch (Exception e)
        {
        }
        // Mail servers carry their SMTP and POP settings as user properties and never set a port
        // number on the discovery info.
        if (resourceType.equals("MAIL-server"))
        {
            discInfo.setUserProperty("smtpPort", discprop.getProperty("smtpPort"));
            discInfo.setUserProperty("popPort", discprop.getProperty("popPort"));
            discInfo.setUserProperty("smtpUserName", discprop.getProperty("smtpUserName"));
            discInfo.setUserProperty("smtpPassword", discprop.getProperty("smtpPassword"));
            AMLog.debug("setting the userproperty " + discprop.getProperty("pophost"));
            discInfo.setUserProperty("pophost", discprop.getProperty("pophost"));
            discInfo.setUserProperty("popenabled", discprop.getProperty("popenabled"));
        }
        else
        {
            discInfo.setPortNo(portNo);
        }

        if (resourceType.equals("Tomcat-server"))
        {
            // Tomcat receives every dcprop entry as user properties, then protocolVersion from
            // version, and sslenabled when it is set.
            discInfo.setUserProperties(dcprop);
            discInfo.setUserProperty("protocolVersion", dcprop.getProperty("version"));
            if (discprop.getProperty("sslenabled") != null)
                discInfo.setUserProperty("sslenabled", discprop.getProperty("sslenabled"));
        }
        else if (resourceType.equals("Apache-server") || resourceType.equals("WEB-server") || resourceType.equals("IIS-server") || resourceType.equals("PHP"))
        {
            // The web types and PHP pass dcprop's hostdiscovery value to the probe; PHP also
            // passes phpPath.
            discInfo.setUserProperty("hostdiscovery", dcprop.getProperty("hostdiscovery"));
            if (discprop.getProperty("sslenabled") != null)
                discInfo.setUserProperty("sslenabled", discprop.getProperty("sslenabled"));
            if (resourceType.equals("PHP"))
            {
                discInfo.setUserProperty("phpPath", dcprop.getProperty("phpPath"));
            }
        }
        else if (resourceType.equals("WebSphere-server"))
        {
            if (dcprop.getProperty("version") != null)
                discInfo.setUserProperty("protocolVersion", dcprop.getProperty("version"));
            if (dcprop.getProperty("sslenabled") != null)
                discInfo.setUserProperty("sslenabled", dcprop.getProperty("sslenabled"));
            if (dcprop.getProperty("soapport") != null)
                discInfo.setUserProperty("soapPort", dcprop.getProperty("soapport"));
            // Credentials, ndport and ndhost are passed only when MODE is present in dcprop, and
            // each one only when it is not null.
            if (dcprop.getProperty("MODE") != null)
            {
                discInfo.setUserProperty("mode", dcprop.getProperty("MODE"));
                if (dcprop.getProperty("username") != null)
                    discInfo.setUserProperty("username", dcprop.getProperty("username"));
                if (dcprop.getProperty("password") != null)
                    discInfo.setUserProperty("password", dcprop.getProperty("password"));
                if (dcprop.getProperty("ndport") != null)
                    discInfo.setUserProperty("ndport", dcprop.getProperty("ndport"));
                if (dcprop.getProperty("ndhost") != null)
                    discInfo.setUserProperty("ndhost", dcprop.getProperty("ndhost"));
            }
        }
        else if (resourceType.equals("Exchange-server"))
        {
            if (dcprop.getProperty("version") != null)
                discInfo.setUserProperty("protocolVersion", dcprop.getProperty("version"));
        }
        else if (resourceType.equals("JBOSS-server"))
        {
            if (discprop.getProperty("sslenabled") != null)
                discInfo.setUserProperty("sslenabled", discprop.getProperty("sslenabled"));
            if (dcprop.getProperty("version") != null)
                discInfo.setUserProperty("protocolVersion", dcprop.getProperty("version"));
        }
        else if (resourceType.equals("WEBLOGIC-server") || resourceType.equals("WEBLOGIC-Integration"))
        {
            if (dcprop.getProperty("version") != null)
                discInfo.setUserProperty("protocolVersion", dcprop.getProperty("version"));
        }
        else if (resourceType.equals("ORACLE-APP-server"))
        {
            if (dcprop.getProperty("version") != null)
                discInfo.setUserProperty("protocolVersion", dcprop.getProperty("version"));
        }
        else if (resourceType.equals("SAP"))
        {
            discInfo.setUserProperty("logonClient", dcprop.getProperty("logonClient"));
            discInfo.setUserProperty("language", dcprop.getProperty("language"));
            discInfo.setUserProperty("systemNumber", dcprop.getProperty("systemNumber"));
            String username = dcprop.getProperty("username");
            if (username != null)
            {
                discInfo.setUserProperty("username", username);
            }
            String pass = dcprop.getProperty("password");
            if (pass != null)
            {
                discInfo.setUserProperty("password", pass);
            }
        }
        // This chain is separate from the one above. SNMP and the JMX types match none of the
        // earlier cases, so at most one block adds their fields.
        if (resourceType.equals("SNMP"))
        {
            discInfo.setUserProperty("snmpCommunityString", dcprop.getProperty("snmpCommunityString"));
            discInfo.setUserProperty("timeout", dcprop.getProperty("timeout"));
        }
        else if (resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("JDK1.5"))
        {
            discInfo.setUserProperty("jndiurl", dcprop.getProperty("jndiurl"));
            if (dcprop.getProperty("username") != null)
            {
                discInfo.setUserProperty("username", dcprop.getProperty("username"));
            }
            if (dcprop.getProperty("password") != null)
            {
                discInfo.setUserProperty("password", dcprop.getProperty("password"));
            }
        }
        discInfo.setResourceType(resourceType);

        ResourceTypeIfc resTypeIfc = null;
        try
        {
            // Instantiation errors are printed and leave resTypeIfc null. With discClass null, as
            // for .Net, forName fails the same way, and the probe is not called below.
            resTypeIfc = (ResourceTypeIfc) Class.forName(discClass).newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        boolean result = true;
        // MSSQL named instances skip the discovery check
        if (resourceType.equals("MSSQL-DB-server"))
        {
            // A named MSSQL instance, meaning an instance value that is not empty and not the text
            // null, skips the probe. result then stays true, and only the credential check
            // decides.
            if ((dcprop.getProperty("instance") != null && !dcprop.getProperty("instance").equals("")) && (!dcprop.getProperty("instance").equalsIgnoreCase("null")))
            {
                discClass = null;
            }
        }
        if (discClass != null)
        {
            // The probe gets the shared socket timeout. error_message and protocolVersion are read
            // back from discInfo after this call.
            result = resTypeIfc.checkResourceType(discInfo, Constants.socketTimeOut);
        }
        dcprop.setProperty("resourceType", resourceType);

        // A protocolVersion found in discInfo replaces dcprop's version, except for Tomcat and
        // Exchange, whose version from dcprop is kept.
        if (!resourceType.equals("Tomcat-server") && !resourceType.equals("Exchange-server") && (discInfo.getUserProperty("protocolVersion") != null))
            dcprop.setProperty("version", discInfo.getUserProperty("protocolVersion"));

        boolean inetserviceadded = true;

        // In LAMP category the host is checked first. This getIfcName call may already add the
        // node, and a "Lamp not Linux" answer fails discovery with the LAMP message before any
        // credential check.
        if (Constants.getCategorytype().equals("LAMP"))
        {
            String ifcname = getIfcName(discprop.getProperty("ipAddress"), netmask, dcprop);
            if (ifcname.equals("Lamp not Linux"))
            {
                dcprop.setProperty("error", NmsUtil.GetString("lamp.linux.error"));
                return false;
            }
        }

        if (result)
        {
            dcprop.setProperty("discovered", "true");
            if (dcclass != null)
            {

                AMDCInf checkauthentication = null;
                try
                {
                    checkauthentication = (AMDCInf) Class.forName(dcclass).newInstance();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // CheckAuthentication runs before anything is registered, so a test-only run or a
                // credential failure returns before addInetService adds an object.
                Properties authresult = checkauthentication.CheckAuthentication(dcprop);
                boolean sqlmanager = Constants.sqlManager;
                // The checker's hauthentication value is passed on only in SQL-manager mode.
                if (sqlmanager && (authresult.getProperty("hauthentication") != null))
                {
                    dcprop.setProperty("hauthentication", authresult.getProperty("hauthentication"));
                }
                if (authresult.getProperty("authentication").equals("passed") && isTestAvailabilityOnly)
                {
                    return true;
                }
                else if (!authresult.getProperty("authentication").equals("passed"))
                {
                    dcprop.setProperty("authentication", "failed");
                    dcprop.setProperty("error", authresult.getProperty("error"));
                    AMLog.debug("Discovery : For  " + targetAddress + "(" + resourceType + ") failed as " + dcprop.getProperty("error"));
                    return false;
                }
                else
                {
                    // Tomcat's protocolVersion is set again from dcprop's version just before
                    // addInetService, which copies the discInfo properties onto the new object.
                    if (resourceType.equals("Tomcat-server"))
                    {
                        discInfo.setUserProperty("protocolVersion", dcprop.getProperty("version"));
                    }
                    if (resourceType.equals("MAIL-server"))
                    {
                        // Mail services are named and registered under the SMTP port rather than
                        // portList.
                        inetserviceadded = addInetService(discInfo, getIfcName(discprop.getProperty("ipAddress"), netmask, dcprop), resourceType,
                                discprop.getProperty("smtpPort"), userTestClass, dcprop);
                    }
                    else
                    {
                        inetserviceadded = addInetService(discInfo, getIfcName(discprop.getProperty("ipAddress"), netmask, dcprop), resourceType, port,
                                userTestClass, dcprop);
                    }
                    if (inetserviceadded == false)
                    {
                        return false;
                    }
                    DataCollectionStarter starter = new DataCollectionStarter();
                    // update protocol version in InetService
                    if (resourceType.equals("Tomcat-server") || resourceType.equals("JBOSS-server"))
                    {
                        try
                        {
                            // For Tomcat and JBoss, the stored InetService gets dcprop's version
                            // as its protocol version when it has none or a different one. A 500
                            // ms pause follows the update, before collection starts.
                            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                            InetService object = (InetService) tapi.getByName(dcprop.getProperty("name"));
                            
                            if ((object != null) && (object.getProtocolVersion() == null || 
                            		!object.getProtocolVersion().equals(dcprop.getProperty("version"))))
                            {
                                object.setProtocolVersion(dcprop.getProperty("version"));
                                if (tapi != null)
                                {
                                    tapi.updateObject(object);
									Thread.sleep(500);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // starting the datacollection
                    starter.dcproperties = dcprop;
                    starter.dcclass = dcclass;
                    starter.start();
                    // authentication passed is written after start, on the same Properties object
                    // the collector thread holds.
                    dcprop.setProperty("authentication", "passed");
                    AMLog.debug("Discovery : For " + targetAddress + "(" + resourceType + ") succeeded");
                    return true;
                }

            }
            else
            {
                // Without a collector class there is no credential check. Test-only runs stop here
                // with true; other runs register the service and mark authentication passed even
                // before knowing whether the add succeeded.
                if (isTestAvailabilityOnly)
                    return true;
                else if (resourceType.equals("MAIL-server"))
                {
                    inetserviceadded = addInetService(discInfo, getIfcName(discprop.getProperty("ipAddress"), netmask, dcprop), resourceType,
                            discprop.getProperty("smtpPort"), userTestClass, dcprop);
                    dcprop.setProperty("authentication", "passed");
                    AMLog.debug("Discovery : For mail server in " + discprop.getProperty("ipAddress") + "(" + resourceType + ") succeeded");
                }
                else
                {
                    inetserviceadded = addInetService(discInfo, getIfcName(discprop.getProperty("ipAddress"), netmask, dcprop), resourceType, port,
                            userTestClass, dcprop);

                    dcprop.setProperty("authentication", "passed");
                    AMLog.debug("Discovery : For web server(!mail-server) in " + discprop.getProperty("ipAddress") + "(" + resourceType + ") succeeded");
                }
                if (inetserviceadded == false)
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            dcprop.setProperty("discovered", "false");
            dcprop.setProperty("resourceType", resourceType);
            String message = "";
            // The probe's own error_message wins; otherwise the generic service-not-running text
            // is used.
            if (discInfo.getUserProperty("error_message") == null)
            {
                message = FormatUtil.getString("am.webclient.discovery.servicenotrunning.text");
            }
            else
            {
                message = discInfo.getUserProperty("error_message");
            }

            // Except for SAP, availability stats add a root-cause heading, then the ping result,
            // or the service lookup result when ping gave none, each preceded by <br>. For
            // example, a ping result of P gives message<br>heading<br>P.
            if (!(resourceType.equals("SAP")))
            {
                Properties p = SystemAvailability.getSystemAvailabilityStats(discInfo);
                String pingresult = p.getProperty("pingresult");
                String servicelookupresult = p.getProperty("servicelookupresult");
                if ((pingresult != null) || (servicelookupresult != null))
                    message = message + "<br>" + FormatUtil.getString("am.webclient.hostdiscovery.rootcause");
                if (pingresult != null)
                    message = message + "<br>" + p.getProperty("pingresult");
                if ((pingresult == null) && (servicelookupresult != null))
                    message = message + "<br>" + p.getProperty("servicelookupresult");
            }
            dcprop.setProperty("error", message);
            AMLog.debug("Discovery : For  " + targetAddress + "(" + resourceType + ") failed as " + dcprop.getProperty("error"));
            return false;
        }
    }

    /**
     * Creates and adds the topology InetService for a discovered service, named from the
     * interface, type and port. It then waits for the service's AM_ManagedObject id and writes
     * type-specific rows: PHP details, mail and POP config, SSL flags and Apache settings. Returns
     * false when ifcName is null, when the add is refused or throws, or when no id appears. Errors
     * in the type-specific steps are only printed and still give true. dcprop gets name,
     * discovered, resourceType and, when absent, id.
     */
    public boolean addInetService(DiscoveryInfo discInfo, String ifcName, String resourceType, String portNo, String userTestClass, Properties dcprop)
    {
        // When the interface name is null and dcprop already has an error, such as one from
        // getIfcName or checkHost, that error is kept. Otherwise a generic unable-to-add-interface
        // error naming the address is written.
        if (ifcName == null)
        {
            if (dcprop.getProperty("error") != null)
            {
                dcprop.setProperty("authentication", "failed");
                return false;
            }
            AMLog.debug("Unable to add InetService for  " + resourceType + portNo + userTestClass + discInfo.getTargetAddress());
            dcprop.setProperty("authentication", "failed");
            dcprop.setProperty("error", FormatUtil.getString("am.webclient.discovery.unabletoddifc.text", new String[] { discInfo.getTargetAddress() }));
            return false;
        }
        AMLog.debug("Adding InetService for " + resourceType + portNo + userTestClass);
        AMLog.debug("Adding InetService for " + resourceType + portNo + userTestClass);
        InetService obj = new InetService();
        String resourceName = null;
        String dcclass = dcprop.getProperty("dcclass");
        if (resourceType.equalsIgnoreCase("MAIL"))
        {
            dcclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebAndMailDataCollection";
        }
        if (!(resourceType.equals("ORACLE-DB-server")))
        {
            resourceName = ifcName + "_" + resourceType + "_" + portNo;
            if (!(resourceType.equals("WebSphere-server")))
            {
                resourceName = ifcName + "_" + resourceType + "_" + portNo;
            }
            else
            {
                String mode = dcprop.getProperty("mode");
                if (mode == null)
                    mode = "BASE";
                if (mode.equals("ND"))
                {
                    resourceName = ifcName + "_" + resourceType + "_ND";
                }
                else
                {
                    resourceName = ifcName + "_" + resourceType + "_" + portNo;
                }
            }

            if (resourceType.equals(".Net"))
            {
                resourceName = ifcName + "_" + ".NET";
            }
            
            if (resourceType.equals("MSSQL-DB-server"))
            {
                if ((dcprop.getProperty("instance") != null && !dcprop.getProperty("instance").equals(""))
                		&& (!dcprop.getProperty("instance").equalsIgnoreCase("null")))
                {
                    resourceName = ifcName + "_" + resourceType + "_" + dcprop.getProperty("instance");
                }
            }
        }
        else
        {
            resourceName = ifcName + "_" + resourceType + "_" + dcprop.getProperty("instance") + "_" + portNo;
        }

        obj.setName(resourceName);
        // dcprop's name is set before the add, so a failed add still leaves the computed name in
        // dcprop.
        dcprop.setProperty("name", obj.getName());
        dcprop.setProperty("discovered", "true");
        dcprop.setProperty("resourceType", resourceType);
        Properties moProps = new Properties();
        moProps.setProperty("interfaceName", ifcName);
        String displayName = null;
        if (ifcName.startsWith("IF"))
        {
            displayName = ifcName.substring(ifcName.indexOf("-") + 1);
        }
        moProps.setProperty("targetName", displayName);
        moProps.setProperty("targetAddress", discInfo.getTargetAddress());
        if (resourceType.equals("ORACLE-DB-server"))
        {
            moProps.setProperty("displayName", displayName + "_" + resourceType + "_" + dcprop.getProperty("instance") + "_" + portNo);
        }
        else if (resourceType.equals(".Net"))
        {
            moProps.setProperty("displayName", displayName + "_" + ".NET");
        }
        else if (resourceType.equals("MSSQL-DB-server"))
        {
            if ((dcprop.getProperty("instance") != null && !dcprop.getProperty("instance").equals(""))
            		&& (!dcprop.getProperty("instance").equalsIgnoreCase("null")))
            {
                moProps.setProperty("displayName", displayName + "_" + resourceType + "_" + dcprop.getProperty("instance"));
            }
            else if (Constants.sqlManager)
            {
                try
                {
                    displayName = "";
                    displayName = InetAddress.getByName(discInfo.getTargetAddress()).getHostName();
                    try
                    {
                        Scanner s = new Scanner(displayName).useDelimiter("[.]");
                        if (s.hasNext() && !s.hasNextInt())
                        {
                            displayName = s.next();
                        }
                        s.close();
                    }
                    catch (Exception exp)
                    {
                        exp.printStackTrace();
                    }
                    if (portNo.trim().equals("1433"))
                        moProps.setProperty("displayName", displayName);
                    else
                        moProps.setProperty("displayName", displayName + "_" + portNo);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    displayName = ifcName.substring(ifcName.indexOf("-") + 1);
                    moProps.setProperty("displayName", displayName);
                }
            }
        }
        else if (resourceType.equals("Port-Test"))
        {
            moProps.setProperty("displayName", displayName + "-" + portNo);
        }
        else
        {
            moProps.setProperty("displayName", displayName + "_" + resourceType + "_" + portNo);
        }

        moProps.setProperty("type", resourceType);
        // The poll interval defaults to 120 here, while enableStatusPolling falls back to 300 when
        // it gets a null value.
        if (dcprop.getProperty("pollinterval") != null)
        {
            moProps.setProperty("pollInterval", dcprop.getProperty("pollinterval"));
        }
        else
        {
            moProps.setProperty("pollInterval", "120");
        }

        // Everything DiscoveryInfo.getProperties returns is copied onto the object's properties,
        // except resourceType, which is already set through type.
        Properties prop = discInfo.getProperties();
        Enumeration enu = prop.keys();
        while (enu.hasMoreElements())
        {
            String key = (String) enu.nextElement();
            if (key.equals("resourceType"))
            {
                continue;
            }
            moProps.setProperty(key, prop.getProperty(key));
        }
        try
        {
            // Types listed in the status-poll XML get user-test polling with userTestClass, and
            // their testInterval overrides the poll interval chosen above.
            Set resTypes = StatusPollXmlParser.getInstance().getResourceTypes();
            if (resTypes.contains(resourceType))
            {
                moProps.setProperty("tester", "usertest");
                moProps.setProperty("uClass", userTestClass);
                String pollInterval = StatusPollXmlParser.getInstance().getTestProperties(resourceType).getProperty("testInterval");
                if (pollInterval != null)
                    moProps.setProperty("pollInterval", pollInterval);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        moProps.putAll(new Properties());

        TopoAPI topoApi = NmsWrapperUtil.getTopoAPI();
        obj.setProperties(moProps);

        obj.setUserProperty("fromhostdiscovery", "true");
        if (resourceType.equals("Tomcat-server"))
            obj.setUserProperty("sslenabled", discInfo.getUserProperty("sslenabled"));
        try
        {
            boolean isAdded = topoApi.addObject(obj);
            if (!isAdded)
                return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // The id is read back by name and type because addObject returns only a boolean.
        int id = getAMMID(obj.getName(), resourceType);
        if (id == -1)
        {
            return false;
        }
        // An id already in dcprop is kept. addWTAMO relies on this by removing id from its clone,
        // so the WTA id lands only there.
        if (dcprop.getProperty("id") == null)
            dcprop.setProperty("id", String.valueOf(id));
        dcprop.setProperty("name", resourceName);
        String pollinterval = dcprop.getProperty("pollinterval");

        ResultSet set = null;
        try
        {
            if (resourceType.equals("PHP"))
            {
                String hostname = discInfo.getTargetAddress();
                int portnumber = discInfo.getPortNo();
                String phpPath = dcprop.getProperty("phpPath");
                String sslenabled = discInfo.getUserProperty("sslenabled");
                String http = "http";
                if ("true".equals(sslenabled))
                    http = "https";
                String conUrl = http + "://" + hostname + ":" + portnumber + phpPath;
                AMLog.debug("conUrl==>" + conUrl);
                URL url = new URL(conUrl);
                HTTPConnection con = new HTTPConnection(url);
                HTTPResponse rsp = con.Get(url.getFile(), "");
                String response = rsp.getText();
                StringTokenizer st = new StringTokenizer(response, "\n");
                if ((st.nextToken().trim()).equals("ApplicationsManager discovering php"))
                {
                    System.out.println("Php is enabled...");
                }
                else
                {
                    System.out.println("php is not enabled");
                }
                StringTokenizer st1 = null;
                StringTokenizer st2 = null;
                String relation = null;
                String relation_val = null;
                String version = null;
                String version_val = null;
                String os = null;
                String os_val = null;
                String temp = null;
                String temp1 = null;
                try
                {
                    st1 = new StringTokenizer(st.nextToken(), "=");
                    relation = st1.nextToken();
                    relation_val = st1.nextToken();
                    st2 = new StringTokenizer(st.nextToken(), "=");
                    version = st2.nextToken();
                    version_val = st2.nextToken();
                    st2 = new StringTokenizer(st.nextToken(), "=");
                    os = st2.nextToken();
                    os_val = st2.nextToken();
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
                // Values that could not be parsed stay null and are stored as the text null, since
                // String.valueOf turns a null reference into "null".
                String query = "insert into AM_PHPPATH values(" + id + ",?,?,?,?)";
                PreparedStatement phpStmt = AMConnectionPool.getPreparedStatement(query);
                try
                {
                    phpStmt.setString(1, String.valueOf(version_val));
                    phpStmt.setString(2, String.valueOf(relation_val));
                    phpStmt.setString(3, String.valueOf(os_val));
                    phpStmt.setString(4, String.valueOf(phpPath));
                    phpStmt.executeUpdate();
                }
                finally
                {
                    closeQuietly(phpStmt);
                }
            }

            if (resourceType.equals("MAIL-server"))
            {

                String smtp = dcprop.getProperty("smtpPort");
                String pop = dcprop.getProperty("popPort");
                String user = dcprop.getProperty("username");
                String pass = dcprop.getProperty("password");
                String msg = dcprop.getProperty("mailMsg");
                String pophost = dcprop.getProperty("popHost");
                String query = null;
                AMConnectionPool.getInstance();

                query = "select * from AM_MailServerConfig where RESID=" + id;
                set = AMConnectionPool.executeQueryStmt(query);
                // Mail config rows are written only when none exists for this id. POP config
                // follows only when popenabled is true, and status polling is enabled in either
                // case.
                if (!set.next())
                {
                    updateMailServerConfig(String.valueOf(id), dcprop.getProperty("emailid"), msg, discInfo.getTargetAddress(), smtp,
                            dcprop.getProperty("smtpUserName"), dcprop.getProperty("smtpPassword"));
                    String popenabled = dcprop.getProperty("popenabled");
                    if (popenabled.equals("true"))
                    {
                        updatePopConfig(String.valueOf(id), pophost, pop, user, pass);
                    }
                }
                enableStatusPolling(String.valueOf(id), pollinterval);
            }
            else if (resourceType.equals("WEB-server"))
            {
                // For WEB-server, status polling is enabled and no extra rows are written.
                enableStatusPolling(String.valueOf(id), pollinterval);
            }
            else if (resourceType.equals("Apache-server") || resourceType.equals("IIS-server") || resourceType.equals("PHP"))
            {
                String sslenabled = discInfo.getUserProperty("sslenabled");
                if (sslenabled == null)
                {
                    sslenabled = "false";
                }
                // The SSL flag is stored with an insert. An SQLException from that insert switches
                // to an update of the row for this resourceid.
                try
                {
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("insert into AM_JBOSS_AUTHINFO values(" + id + "," + "'" + sslenabled + "'" + ")");
                }
                catch (SQLException se)
                {
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("update AM_JBOSS_AUTHINFO set sslenabled='" + sslenabled + "'" + " where resourceid = " + id);
                }

                if (resourceType.equals("Apache-server"))
                {
                    String apacheauth = dcprop.getProperty("apacheauth");
                    if (apacheauth == null)
                    {
                        apacheauth = "false";
                    }
                    String isapacheurl = dcprop.getProperty("isapacheurl");
                    if (isapacheurl == null)
                    {
                        isapacheurl = "false";
                    }
                    String apacheusername = "";
                    String apachepassword = "";
                    String apacheurl = "";

                    System.out.println("apacheauth   " + apacheauth);
                    System.out.println("isapacheurl " + isapacheurl);
                    System.out.println("apacheusername   " + apacheusername);
                    System.out.println("apachepassword  " + apachepassword);
                    System.out.println("apacheurl   " + apacheurl);

                    // apacheauth and isapacheurl become 1 or 0. Credentials and the URL are taken
                    // from dcprop only when their flag is true; otherwise they stay empty strings.
                    if (apacheauth.equals("true"))
                    {
                        apacheauth = "1";
                        apacheusername = dcprop.getProperty("apacheusername");
                        apachepassword = dcprop.getProperty("apachepassword");
                    }
                    else
                    {
                        apacheauth = "0";
                    }

                    if (isapacheurl.equals("true"))
                    {
                        isapacheurl = "1";
                        apacheurl = dcprop.getProperty("apacheurl");
                    }
                    else
                    {
                        isapacheurl = "0";
                    }

                    try
                    {
                        // The encoded password is placed into the SQL text, while the user name
                        // and URL are bound as parameters.
                        String ins_query = "insert into AM_APACHE_CONFIG values(" + id + "," + apacheauth + ",?," + DBQueryUtil.encode(apachepassword) + ","
                                + isapacheurl + ",?)";
                        AMConnectionPool.getInstance();
                        PreparedStatement ps = AMConnectionPool.getPreparedStatement(ins_query);
                        ps.setString(1, String.valueOf(apacheusername));
                        ps.setString(2, String.valueOf(apacheurl));
                        ps.executeUpdate();
                        ps.close();
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }
                }
            }
            else if (resourceType.equals("WebSphere-server"))
            {
                String user = dcprop.getProperty("username");
                String pass = dcprop.getProperty("password");
                String soap = dcprop.getProperty("soapport");
                // For WebSphere, dcprop's id is overwritten with this id even when one was already
                // there, and UpdateSOAP is set to false.
                dcprop.setProperty("id", String.valueOf(id));
                dcprop.setProperty("UpdateSOAP", "false");
            }
            else if (resourceType.equals("JBOSS-server"))
            {
                // JBoss stores its SSL flag in the same insert-then-update way as the web types
                // above.
                String sslenabled = discInfo.getUserProperty("sslenabled");
                if (sslenabled == null)
                {
                    sslenabled = "false";
                }
                try
                {
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("insert into AM_JBOSS_AUTHINFO values(" + id + "," + "'" + sslenabled + "'" + ")");
                }
                catch (SQLException se)
                {
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("update AM_JBOSS_AUTHINFO set sslenabled='" + sslenabled + "'" + " where resourceid = " + id);
                }
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        finally
        {
            try
            {
                if (set != null)
                {
                    set.close();
                }
            }
            catch (Exception ex)
            {
            }
        }

        return true;
    }

    /**
     * Returns the topology interface name for hostIp. It adds the node when the topology has none,
     * and returns null when the node cannot be added, when checkHost fails, or when an exception
     * occurs. In LAMP category, a new node must answer SNMP with a qualifying sysoid; otherwise
     * the marker Lamp not Linux is returned instead of a name. A newly added node is polled for
     * its interface every 300 ms for up to 120 seconds, and getCustomIFName supplies a name when
     * none appears or when an existing node has no interface.
     */
    protected String getIfcName(String hostIp, String netmask, Properties dcprop)
    {
        String checkalreadyexists = null;
        TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");

        IpAddress interfacename = null;
        String ifname = null;

        try
        {
            // Checking whether the node is already added
            checkalreadyexists = tapi.getNodeNameByIP(hostIp);

            System.out.println("^^^^^^^^^^^^^^^^^^^^^^checkalreadyexists " + checkalreadyexists);

            if (checkalreadyexists == null)
            {
                if (addasip)
                    WatchUtil.setDNSEnabled(false);

                Node node = new Node(hostIp, netmask);

                /* lamp change */
                if (Constants.getCategorytype().equals("LAMP"))
                {
                    String sysoid = null;
                    try
                    {
                        boolean snmpv2c = false;
                        // The v2c setting maps to version value 1 on the SnmpTarget. The query for
                        // sysoid goes to port 161 with community public.
                        snmpv2c = Constants.snmpVersion.equals("v2c");
                        SnmpTarget target = new SnmpTarget();
                        target.setTargetHost(hostIp);
                        target.setTargetPort(161);
                        target.setCommunity("public");
                        if (snmpv2c)
                            target.setSnmpVersion(1);
                        target.setObjectID(".1.3.6.1.2.1.1.2.0");
                        sysoid = target.snmpGet();
                        System.out.println("The sysoid in the hostdiscoveryhandler is===>" + sysoid);
                        // The marker is returned unless sysoid contains one of the first two
                        // fragments, and also when it contains the third. A null sysoid or an SNMP
                        // error lands in the catch and returns the marker too.
                        if (sysoid.indexOf(".2021.250.10") == -1 && sysoid.indexOf(".8072.3.2") == -1)
                        {
                            if (addasip)
                                WatchUtil.setDNSEnabled(true);
                            return "Lamp not Linux";
                        }
                        if (sysoid.indexOf(".8072.3.2.3") != -1)
                        {
                            if (addasip)
                                WatchUtil.setDNSEnabled(true);
                            return "Lamp not Linux";
                        }
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                        if (addasip)
                            WatchUtil.setDNSEnabled(true);
                        return "Lamp not Linux";
                    }
                }
                /* lamp change ends */
                try
                {
                	// The SNMP address check runs before the add, so a mismatching agent leaves no
                	// node added.
                	if( ! checkHost(hostIp, dcprop)){
                		if (addasip)
                			WatchUtil.setDNSEnabled(true);
                		return null;
                	}										
                    boolean addInterfaceOnly = true;

                    // isAddHostAlsoEnabled decides whether addNode adds only the interface or the
                    // host as well.
                    if (Constants.isAddHostAlsoEnabled)
                    {
                        addInterfaceOnly = false;
                    }

                    String temp = tapi.addNode(node, false, true, false, addInterfaceOnly);
                    if (temp != null && temp.indexOf("Cannot Add This Node") != -1)
                    {
                        dcprop.setProperty("authentication", "failed");

                        dcprop.setProperty("error", FormatUtil.getString("am.webclient.discovery.systemadd.unable.text", new String[] { OEMUtil.getOEMString("company.troubleshoot.link") }));
                        if (addasip)
                            WatchUtil.setDNSEnabled(true);
                        return null;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Thread.sleep(1500);

                // After the first lookup, the interface is checked every 300 ms. Once more than
                // 120 seconds have passed, DNS is restored and the fallback name from
                // getCustomIFName is returned.
                long start = System.currentTimeMillis();
                interfacename = tapi.getInterface(hostIp);
                while (true)
                {
                    if (interfacename != null)
                    {
                        try
                        {
                            ApplnDiscovery.getInstance().performApplnDiscovery("Added", interfacename);
                        }
                        catch (Exception exc)
                        {
                            exc.printStackTrace();
                        }
                        if (addasip)
                            WatchUtil.setDNSEnabled(true);
                        ifname = interfacename.getName();
                        return ifname;
                    }
                    else
                    {
                        interfacename = tapi.getInterface(hostIp);
                        Thread.sleep(300);
                        if (System.currentTimeMillis() - start > 120 * 1000)
                        {
                            AMLog.debug("Node is added . But the interface is not found with IP as " + hostIp);
                            if (addasip)
                                WatchUtil.setDNSEnabled(true);
                            return getCustomIFName(hostIp, dcprop);
                        }
                    }
                }
            }
            else
            {
                // An existing node still gets application discovery on its interface. DNS is not
                // switched on this path.
                interfacename = tapi.getInterface(hostIp);
                if (interfacename == null)
                {
                    AMLog.debug("Node is added . But the interface is not found with IP as " + hostIp);
                    return getCustomIFName(hostIp, dcprop);
                }
                else
                {
                    try
                    {
                        ApplnDiscovery.getInstance().performApplnDiscovery("Added", interfacename);
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }
                    ifname = interfacename.getName();
                    return ifname;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Writes the SMTP settings for mail resource id. It inserts a new AM_SMTPServerConfig row
     * under the next free ID, then an AM_MailServerConfig row that points at that row and holds
     * the email address and msg, or points at -1 when the SMTP insert changed no rows. Errors are
     * printed and not reported to the caller.
     */
    private void updateMailServerConfig(String id, String emailid, String msg, String smtphost, String smtpport, String smtpUserName, String smtpPassword)
    {
        try
        {
            AMConnectionPool.getInstance();
            Connection c = AMConnectionPool.getConnection();

            int tableida = DBQueryUtil.getIncrementedID("ID", "AM_SMTPServerConfig");

            // The password goes into the SQL text through DBQueryUtil.encode, while host, port and
            // user are bound, each null becoming the text null.
            String smtpquery = "insert into AM_SMTPServerConfig (ID,HOST,PORT,USERNAME,PASSWORD) values (" + tableida + ",?,?,?,"
                    + DBQueryUtil.encode(smtpPassword) + ")";

            PreparedStatement smtpStmt = c.prepareStatement(smtpquery);
            smtpStmt.setString(1, String.valueOf(smtphost));
            smtpStmt.setString(2, String.valueOf(smtpport));
            smtpStmt.setString(3, String.valueOf(smtpUserName));
            int snmprowsupdated = smtpStmt.executeUpdate();
            smtpStmt.close();

            String que = "insert into AM_MailServerConfig values(" + id + "," + tableida + "," + (-1) + ",?,'Test from Application Manager',?)";

            if (snmprowsupdated == 0)
            {
                que = "insert into AM_MailServerConfig values(" + id + "," + (-1) + "," + (-1) + ",?,'Test from Application Manager',?)";
            }

            AMLog.debug("Enabling datacollection " + que);
            PreparedStatement mailStmt = c.prepareStatement(que);
            mailStmt.setString(1, String.valueOf(emailid));
            mailStmt.setString(2, String.valueOf(msg));
            mailStmt.executeUpdate();
            mailStmt.close();
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Inserts a POP server row under the next free ID with host, numeric port, user and encoded
     * password. It then links that row to the mail config of id, but only when username is not
     * empty. A port that is not a whole number after trimming throws before the insert, and errors
     * are printed.
     */
    private void updatePopConfig(String id, String pophost, String popport, String username, String password)
    {
        try
        {
            AMConnectionPool.getInstance();
            Connection c = AMConnectionPool.getConnection();

            int tableid = DBQueryUtil.getIncrementedID("ID", "AM_POPServerConfig");

            String smtpquery = "insert into AM_POPServerConfig (ID,HOST,PORT,USERNAME,PASSWORD) values (" + tableid + ",?,?,?,"+ DBQueryUtil.encode(password)+")";

            PreparedStatement popStmt = c.prepareStatement(smtpquery);
            popStmt.setString(1, String.valueOf(pophost));
            popStmt.setInt(2, Integer.parseInt(popport.trim()));
            popStmt.setString(3, String.valueOf(username));
            popStmt.executeUpdate();
            popStmt.close();

            Statement stmt = c.createStatement();

            String que = "update AM_MailServerConfig set POPID=" + tableid + " where RESID=" + id;

            if (!username.equals(""))
            {
                stmt.executeUpdate(que);
            }
            AMLog.debug("Enabling datacollection " + que);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Closes a statement, doing nothing for null and ignoring any SQLException raised on close.
     */
    private static void closeQuietly(Statement stmt)
    {
        if (stmt != null)
        {
            try
            {
                stmt.close();
            }
            catch (SQLException e)
            {
            }
        }
    }

    /**
     * Removes credential-bearing keys from temp in place and returns it for logging. Callers pass
     * a clone, so their own Properties keep the values.
     */
    private Properties temporaryProperties(Properties temp)
    {
        try
        {
            temp.remove("password");
            temp.remove("Password");
            temp.remove("snmpCommunityString");
            temp.remove("COMMUNITYSTRING");
            temp.remove("smtpPassword");
            temp.remove("SNMPCOMMUNITY");
            temp.remove("privateKey");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return temp;
    }


	public boolean checkHost(String ip, Properties dcprop){
		TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");

		try{
			Properties topoprop = tapi.getDiscoveryParameters();
			
			String snmp = topoprop.getProperty("ENABLE_SNMP_DISCOVERY");

			// Only the exact text false disables the check. A missing parameter or an error
			// reading the parameters falls through to the SNMP query.
			if( snmp != null && snmp.equals("false") ){
				return true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		SnmpPing ping = new SnmpPing();

		ping.host = ip;

		Hashtable ift = ping.getInterfaces();
		ping.cleanUp();

		String messages = FormatUtil.getString("am.webclient.discovery.snmpipdifference.text", new String[]{ip});

		// A null interface table is accepted like a match, and no error is written.
		if( ift == null ){
			return true;
		}

		Enumeration e = ift.keys();

		while(e.hasMoreElements()){

			String key = (String) e.nextElement();

			Hashtable v = (Hashtable) ift.get(key);

			String ipfromsnmp = (String) v.get("IPAddr");

			System.out.println("The Given IP is " + ip + " and the IP Address from Agent is" + ipfromsnmp);

			// The comparison is exact string equality, so the same address written differently
			// does not match.
			if( ipfromsnmp.equals(ip) ){
				return true;
			}
			
			messages += " " + ipfromsnmp + " ";
		}

		messages += FormatUtil.getString("am.webclient.discovery.snmpipdifference.help.text", new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});

		dcprop.setProperty("authentication","failed");
		dcprop.setProperty("error", messages);

		return false;
	}


    /**
     * Supplies an interface name when the topology has none for hostIp. It first inserts an
     * IpAddress row named IF- plus the IP, parented to the IP with a fixed netmask, and returns
     * that name. If the insert fails, it returns the NAME of an interface TopoObject with that
     * IPADDRESS, or else of an IpAddress row whose PARENTNODE is the IP or givenhost. The
     * ManagedObject and Node lookups after that only log what they find, and the method then
     * returns null.
     */
    public String getCustomIFName(String hostIp, Properties dcprop)
    {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        String ifname = null;
        String givenhost = dcprop.getProperty("givenhost");
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("insert into IpAddress(NAME,PARENTNODE,PARENTNET) values(?,?,'255.255.255.0')");
            ps.setString(1, "IF-" + hostIp);
            ps.setString(2, hostIp);
            ps.executeUpdate();
            closeQuietly(ps);
            return "IF-" + hostIp;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            closeQuietly(ps);
            ps = null;
            try
            {
                ps = AMConnectionPool.getPreparedStatement("select NAME from TopoObject   where IPADDRESS =? and ISINTERFACE ='true'");
                ps.setString(1, hostIp);
                rs = ps.executeQuery();
                if (rs.next())
                {
                    ifname = rs.getString("NAME");
                    rs.close();
                    AMLog.debug("getCustomIFName-Found Entry in TopoObject for IP : " + hostIp + " and interface name is " + ifname);
                    return ifname;
                }
                else
                {
                    AMLog.debug("getCustomIFName-Entries not found in  table TopoObject for IPAdress : " + hostIp);
                    rs.close();
                }
                closeQuietly(ps);
                ps = AMConnectionPool.getPreparedStatement("select NAME from IpAddress where PARENTNODE in (?,?)");
                ps.setString(1, hostIp);
                // A missing givenhost is bound as the text null, so in practice only the IP can
                // match.
                ps.setString(2, String.valueOf(givenhost));
                rs = ps.executeQuery();
                if (rs.next())
                {
                    ifname = rs.getString("NAME");
                    AMLog.debug("getCustomIFName-Found Entry in table IpAddress for IP : " + hostIp + " and interface name is " + ifname);
                    rs.close();
                    return ifname;
                }
                else
                {
                    AMLog.debug("getCustomIFName-Entries not found in  table IpAddress for IPAdress : " + hostIp);
                    rs.close();
                }
                closeQuietly(ps);
                ps = AMConnectionPool.getPreparedStatement("select NAME,TYPE from ManagedObject where NAME in (?,?)");
                ps.setString(1, hostIp);
                ps.setString(2, String.valueOf(givenhost));
                rs = ps.executeQuery();
                if (rs.next())
                {
                    String name = rs.getString("NAME");
                    String type = rs.getString("TYPE");
                    AMLog.debug("getCustomIFName-Entries found in table ManagedObject for IPAdress : " + hostIp + " found .Name and type are " + name + " : " + type);
                    rs.close();
                }
                else
                {
                    AMLog.debug("getCustomIFName-Entries not found in table ManagedObject for IPAdress : " + hostIp);
                    rs.close();
                }
                closeQuietly(ps);
                ps = AMConnectionPool.getPreparedStatement("select NAME from Node where NAME in (?,?)");
                ps.setString(1, hostIp);
                ps.setString(2, String.valueOf(givenhost));
                rs = ps.executeQuery();
                if (rs.next())
                {
                    String name = rs.getString("NAME");
                    AMLog.debug("getCustomIFName-Entries found in table Node for IPAdress : " + hostIp + " found .Name is " + name);
                    rs.close();
                }
                else
                {
                    AMLog.debug("getCustomIFName-Entries not found in table Node for IPAdress : " + hostIp);
                    rs.close();
                }
            }
            catch (Exception ex1)
            {
                ex1.printStackTrace();
            }
            finally
            {
                closeQuietly(ps);
            }
            return null;

        }
    }

    /**
     * Returns true when AM_ManagedObject has any row with this RESOURCENAME, and false when it has
     * none or when the query throws.
     */
    private boolean checkInManagedObject(String resourceName)
    {
        ResultSet result = null;
        PreparedStatement ps = null;
        System.out.println("ResourceName---->" + resourceName);
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_ManagedObject where RESOURCENAME=?");
            ps.setString(1, resourceName);
            result = ps.executeQuery();
            if (result.next()) return true;
            return false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(result);
            closeQuietly(ps);
        }
        return false;
    }
}
