/*
 * Receives SNMP traps, turns each one into readable alarm text and raises events for it through
 * FaultUtil. receivedTrap decodes v1 traps and v2c traps or inform requests into host, OID and
 * varbind text, adding MIB labels when MIB modules are configured. It then matches the trap
 * against enabled trap-listener rows in the database and raises one event per matching row; if no
 * row matches, it raises an unsolicited event keyed by the sender's host name. The addEvent
 * overloads build the event properties under attribute 3200, and main registers a listener on port
 * 1062.
 */
package com.adventnet.appmanager.server.framework.traps;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.adventnet.snmp.beans.TrapEvent;
import com.adventnet.snmp.beans.TrapListener;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Has no fields, so each receivedTrap call builds its own threshold applier, MIB loader and string
 * locals and shares no state with other calls.
 */
public class TrapReceiver implements TrapListener {

    public void receivedTrap(TrapEvent trap) {
	SnmpTarget tg = new SnmpTarget();
        AMThresholdApplier apply = new AMThresholdApplier();
        tg.setCharacterEncoding("UTF-8");

        long uptime = 0L;
        long dataCollectionTime = System.currentTimeMillis();
        String remotehost = "";
        String remoteip = "";
        String snmpversion = "";
        String generictype = "";
        String specifictype = "";
        String trapoid = "";
        String trapoid_label = "";
        // Collects the text of every varbind, each piece ending in a space, and becomes the
        // varbind part of every event text built for this trap.
        String message = "";

        //Mibs
        String mibs = FaultUtil.getMibsToLoad();
        // MIB modules are loaded again for every trap; if loading fails the error is only printed
        // and mibs stays non-null, so the labelling branches below still run.
        MibOperations mibOps = new MibOperations();
        try {
            if (mibs != null) {
                mibOps.loadMibModules(mibs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts true and is cleared by the first config row that matches; if it is still true
        // after the row loop, the trap is recorded as unsolicited.
        boolean unsolicited_traps = true;
        // Indexed by the v1 generic trap type, so type 2 gives "linkDown" and type 6 gives
        // "enterpriseSpecific"; a value outside 0 to 6 throws an ArrayIndexOutOfBoundsException,
        // which the outer catch prints, and the trap is dropped.
        String type[] = {"coldStart", "warmStart", "linkDown", "linkUp",
            "authenticationFailure", "egpNeighborLoss", "enterpriseSpecific"};

        AMConnectionPool.getInstance();
        try {
            SnmpPDU pdu = trap.getTrapPDU();

            System.out.println("pdu.getCommand()" + pdu.getCommand());
            // -92: SNMPv1 trap
            if (pdu.getCommand() == -92) {
                snmpversion = "v1";
                // The canonical host name is what TRAPHOST is compared with and what keys
                // unsolicited events; when the reverse lookup fails, Java returns the IP text
                // instead.
                remotehost = InetAddress.getByName(trap.getRemoteHost()).getCanonicalHostName();
                remoteip = InetAddress.getByName(trap.getRemoteHost()).getHostAddress();
                generictype = type[trap.getTrapType()];
                specifictype = String.valueOf(trap.getSpecificType());
                trapoid = pdu.getEnterprise().toString();
                if (mibs != null) {
                    // The label carries its own leading and trailing spaces, so trapoid +
                    // trapoid_label reads as "oid (name) " in every message.
                    trapoid_label = " (" + mibOps.toString(pdu.getEnterprise()) + ") ";
                }
                uptime = trap.getUpTime();
                Enumeration e = pdu.getVariableBindings().elements();
                while (e.hasMoreElements()) {
                    SnmpVarBind varbind = (SnmpVarBind) e.nextElement();

                    SnmpOID snmpoid = varbind.getObjectID();
                    SnmpVar variable = varbind.getVariable();
                    if (mibs != null) {
                        // With MIBs loaded, each varbind adds "oid (name) value ", and without
                        // them "oid value ".
                        message = message + snmpoid.toTagString() + " (" + mibOps.toString(snmpoid) + ") " + variable.toTagString() + " ";
                    } else {
                        message = message + snmpoid.toTagString() + " " + variable.toTagString() + " ";
                    }
                }

                try {
                    // The SQL selects only enabled rows (TRAPSTATUS=1) for v1 (TRAPVERSION=0) with
                    // the same generic type; the enterprise OID, specific type and host are
                    // checked per row below.
                    String query = "select AM_TRAPLISTENERCONFIG.TRAPID, AM_TRAPLISTENERCONFIG.TRAPNAME, AM_TRAPLISTENERCONFIG.TRAPSTATUS, AM_TRAPLISTENERCONFIG.TRAPSEVERITY, AM_TRAPLISTENERCONFIG.TRAPHOST, AM_V1TRAPCONFIG.GENERICTYPE, AM_V1TRAPCONFIG.SPECIFICTYPE, AM_V1TRAPCONFIG.ENTERPRISEOID " + "from AM_TRAPLISTENERCONFIG, AM_V1TRAPCONFIG where AM_TRAPLISTENERCONFIG.TRAPID=AM_V1TRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPSTATUS=1 and AM_TRAPLISTENERCONFIG.TRAPVERSION=0 and AM_V1TRAPCONFIG.GENERICTYPE=" + trap.getTrapType();
                    ResultSet rs = AMConnectionPool.executeQueryStmt(query);

                    String text = "";
                    while (rs.next()) {
                        // An empty ENTERPRISEOID matches any enterprise, and otherwise the trap
                        // OID must start with it. The specific type is checked only for generic
                        // type 6, where "*" matches any value. A TRAPHOST of "-1" matches any
                        // sender. For example, a row with generic type 6, specific type "3", empty
                        // enterprise and host "-1" matches every enterprise-specific trap with
                        // specific type 3.
                        if (((rs.getString("ENTERPRISEOID").equalsIgnoreCase("")) || (trapoid.startsWith(rs.getString("ENTERPRISEOID")))) && ((rs.getInt("GENERICTYPE") != 6) || (rs.getString("SPECIFICTYPE").equals("*")) || (rs.getString("SPECIFICTYPE").equalsIgnoreCase(specifictype))) && ((rs.getString("TRAPHOST").equalsIgnoreCase("-1")) || (rs.getString("TRAPHOST").equalsIgnoreCase(remotehost)))) {

                            // Generic type 6 uses the message key that also shows the specific
                            // type.
                            if (rs.getInt("GENERICTYPE") == 6) {
                                text = FaultUtil.getString("am.fault.trapreceived.specifictype.message", new Object[]{generictype, remotehost, remoteip, FormatUtil.formatDT(dataCollectionTime + ""), trapoid + trapoid_label, specifictype, message});
                            } else {
                                text = FaultUtil.getString("am.fault.trapreceived.generictype.message", new Object[]{generictype, remotehost, remoteip, FormatUtil.formatDT(dataCollectionTime + ""), trapoid + trapoid_label, message});
                            }

                            unsolicited_traps = false;
                            // Severities 1 and 4 post an event at the configured severity, and 5
                            // takes the Alert-table branch below; any other value has its severity
                            // worked out by applyPatternMatcher from the varbind text.
                            if ((rs.getInt("TRAPSEVERITY") != 5) && (rs.getInt("TRAPSEVERITY") != 1) && (rs.getInt("TRAPSEVERITY") != 4)) {
                                // The computed severity also feeds the action executer, which runs
                                // only when FaultUtil.ACTIONS_ENABLED is set.
                                int severity = apply.applyPatternMatcher((rs.getInt("TRAPID")), 3200, message, dataCollectionTime, text);
                               
                                if (FaultUtil.ACTIONS_ENABLED) {
                                	AMActionExecuter.executeAction(rs.getInt("TRAPID"), 3200, severity, text);
                                }
                            } else if (rs.getInt("TRAPSEVERITY") != 5) {
                                // Goes through the six-argument overload, so actions run here too
                                // when they are enabled.
                                addEvent((rs.getInt("TRAPID")), (rs.getInt("TRAPSEVERITY")), remotehost, text, dataCollectionTime, unsolicited_traps);
                            } else {
                                // Stays true when no Alert row exists for entity "<TRAPID>_3200",
                                // and also when the Alert query fails.
                                boolean firstClearEvent = true;
                                try {
                                    query = "select * from Alert where ENTITY='" + (rs.getInt("TRAPID")) + "_3200'";
                                    ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
                                    while (rs1.next()) {
                                        firstClearEvent = false;
                                    }
                                    rs1.close();
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                                if (firstClearEvent) {
                                    // With no prior alert, a severity-1 event is posted without
                                    // actions, then the configured severity-5 event, and the
                                    // severity-1 Event row for that entity is deleted afterwards.
                                    addEvent((rs.getInt("TRAPID")), 1, remotehost, text, dataCollectionTime, unsolicited_traps, false);
                                    addEvent((rs.getInt("TRAPID")), (rs.getInt("TRAPSEVERITY")), remotehost, text, dataCollectionTime, unsolicited_traps);
                                    AMConnectionPool.executeUpdateStmt("delete from Event where ENTITY='" + (rs.getInt("TRAPID")) + "_3200' and SEVERITY='" + 1 + "'");
                                } else {
                                    addEvent((rs.getInt("TRAPID")), (rs.getInt("TRAPSEVERITY")), remotehost, text, dataCollectionTime, unsolicited_traps);
                                }
                            }
                            // A trap that matches several rows raises one event and one log line
                            // per row.
                            AMLog.debug("Trap received (v1) from " + remotehost + "(" + remoteip + ") at " + FormatUtil.formatDT(dataCollectionTime + "") + " with Enterprise Oid : " + trapoid + trapoid_label + "and Trap Varbinds : " + message);
                        }
                    }
                    rs.close();

                    if (unsolicited_traps) {
                        text = FaultUtil.getString("am.fault.trapreceived.unsolicitedtype.v1.message", new Object[]{remotehost, remoteip, FormatUtil.formatDT(dataCollectionTime + ""), trapoid + trapoid_label, specifictype, message});
                        // The three-argument overload keys the event by host name, not by trap ID.
                        addEvent(remotehost, text, dataCollectionTime);
                        AMLog.debug("Unsolicited trap received (v1) from " + remotehost + "(" + remoteip + ") at " + FormatUtil.formatDT(dataCollectionTime + "") + " with Enterprise Oid : " + trapoid + trapoid_label + ", Specific Type : " + specifictype + " and Trap Varbinds : " + message);
                    }
                } catch (Exception ex) {
                    // A database or formatting failure only prints the error; events for rows
                    // already handled stay posted, and the unsolicited check is skipped.
                    ex.printStackTrace();
                }
            } else if ((pdu.getCommand() == -90) || (pdu.getCommand() == -89)) {
                // -90: inform request, -89: SNMPv2c trap
                snmpversion = "v2c";
                remotehost = InetAddress.getByName(trap.getRemoteHost()).getCanonicalHostName();
                remoteip = InetAddress.getByName(trap.getRemoteHost()).getHostAddress();
                // v2c traps and informs are identified by the PDU's trap OID instead of an
                // enterprise OID and generic type.
                trapoid = pdu.getTrapOID().toString();
                if (mibs != null) {
                    trapoid_label = " (" + mibOps.toString(pdu.getTrapOID()) + ") ";
                }
                uptime = trap.getUpTime();
                Enumeration e = pdu.getVariableBindings().elements();
                while (e.hasMoreElements()) {
                    SnmpVarBind varbind = (SnmpVarBind) e.nextElement();

                    SnmpOID snmpoid = varbind.getObjectID();
                    SnmpVar variable = varbind.getVariable();
                    if (mibs != null) {
                        // Values of type OBJID are labelled through the MIB as well as their OIDs.
                        if (variable.getTypeString().equals("OBJID")) {
                            message = message + snmpoid.toTagString() + " (" + mibOps.toString(snmpoid) + ") " + variable.toTagString() + " (" + mibOps.toString(variable, snmpoid) + ") ";
                        } else {
                            message = message + snmpoid.toTagString() + " (" + mibOps.toString(snmpoid) + ") " + variable.toTagString() + " ";
                        }
                    } else {
                        message = message + snmpoid.toTagString() + " " + variable.toTagString() + " ";
                    }
                }
                try {
                    // The SQL matches the trap OID exactly, for enabled v2c rows (TRAPVERSION=1).
                    String query = "select AM_TRAPLISTENERCONFIG.TRAPID, AM_TRAPLISTENERCONFIG.TRAPNAME, AM_TRAPLISTENERCONFIG.TRAPSTATUS, AM_TRAPLISTENERCONFIG.TRAPSEVERITY, AM_TRAPLISTENERCONFIG.TRAPHOST, AM_V2CTRAPCONFIG.TRAPOID " + "from AM_TRAPLISTENERCONFIG, AM_V2CTRAPCONFIG where AM_TRAPLISTENERCONFIG.TRAPID=AM_V2CTRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPSTATUS=1 and AM_TRAPLISTENERCONFIG.TRAPVERSION=1 and AM_V2CTRAPCONFIG.TRAPOID='" + trapoid + "'";
                    ResultSet rs = AMConnectionPool.executeQueryStmt(query);

                    String text = "";
                    while (rs.next()) {
                        // Same host rule as v1: a TRAPHOST of "-1" matches any sender, and
                        // otherwise it must equal the canonical host name, ignoring case.
                        if ((rs.getString("TRAPOID").equalsIgnoreCase(trapoid)) && ((rs.getString("TRAPHOST").equalsIgnoreCase("-1")) || (rs.getString("TRAPHOST").equalsIgnoreCase(remotehost)))) {
                            text = FaultUtil.getString("am.fault.trapreceived.v2c.message", new Object[]{remotehost, remoteip, FormatUtil.formatDT(dataCollectionTime + ""), trapoid + trapoid_label, message});
                    
                            unsolicited_traps = false;
                            // v2c rows always post the configured severity directly, with no
                            // pattern matcher or Alert-table branch as in v1.
                            addEvent((rs.getInt("TRAPID")), (rs.getInt("TRAPSEVERITY")), remotehost, text, dataCollectionTime, unsolicited_traps);
                            AMLog.debug("Trap received (v2c) from " + remotehost + "(" + remoteip + ") at " + FormatUtil.formatDT(dataCollectionTime + "") + " with Trap Oid : " + trapoid + trapoid_label + "and Trap Varbinds : " + message);
                        }
                    }
                    rs.close();

                    if (unsolicited_traps) {
                        text = FaultUtil.getString("am.fault.trapreceived.unsolicitedtype.v2c.message", new Object[]{remotehost, remoteip, FormatUtil.formatDT(dataCollectionTime + ""), trapoid + trapoid_label, message});
                        addEvent(remotehost, text, dataCollectionTime);
                        AMLog.debug("Unsolicited Trap received (v2c) from " + remotehost + "(" + remoteip + ") at " + FormatUtil.formatDT(dataCollectionTime + "") + " with Trap Oid : " + trapoid + trapoid_label + "and Trap Varbinds : " + message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Any other PDU command value is only logged, and no event is raised.
                AMLog.debug("Unexpected SNMP message format recieved.");
            }
        } catch (Exception e) {
            // Catches failures raised outside the inner try, such as DNS lookups and the
            // generic-type index.
            e.printStackTrace();
        }
    }

    //When a Unsolicited Trap is received
    public void addEvent(String hostname, String message, long dataCollectionTime) {
        // Builds the unsolicited-trap event with source "-1", group "AppManager_Trap" and a fixed
        // severity of 4; sender "router1" gives entity "router1_3200". Failures are printed and
        // swallowed, and no action is run.
        try {
            int attributeID = 3200;//unsolicited traps
            Properties eventProp = new Properties();
            Event event = new Event();

            eventProp.put("node", "");
            eventProp.put("source", "-1");
            eventProp.put("category", "" + attributeID);//ALARM_CATEGORY
            eventProp.put("groupName", "AppManager_Trap");
            eventProp.put("entity", hostname + "_" + attributeID);
            eventProp.put("time", String.valueOf(dataCollectionTime));//recTime
            eventProp.put("statusChangedTime", String.valueOf(dataCollectionTime));//recTime
            eventProp.put("severity", String.valueOf(4));//SEVERITY
            eventProp.put("text", message);

            event.setProperties(eventProp);
            // Every event posted by this class is marked with a previousSeverity of -1.
            event.setUserProperty("previousSeverity", "-1");
            FaultUtil.addEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the seven-argument form with executeAction true, so actions run whenever
     * FaultUtil.ACTIONS_ENABLED is set.
     */
    public void addEvent(int resourceID, int severity, String hostname, String message, long dataCollectionTime, boolean unsolicited_traps) {
        addEvent(resourceID, severity, hostname, message, dataCollectionTime, unsolicited_traps, true);
    }

    /**
     * The entity is "<resourceID>_3200", so trap ID 17 gives "17_3200", the same string the
     * severity-5 branch searches for in Alert and deletes from Event. The action runs only after
     * the event has been added, and only when both ACTIONS_ENABLED and executeAction are true.
     */
    public void addEvent(int resourceID, int severity, String hostname, String message, long dataCollectionTime, boolean unsolicited_traps, boolean executeAction) {
        try {
            int attributeID = 3200;

            Properties eventProp = new Properties();
            Event event = new Event();

            eventProp.put("node", "");
            eventProp.put("source", "" + resourceID);
            eventProp.put("category", "" + attributeID);//ALARM_CATEGORY
            eventProp.put("groupName", "AppManager");
            eventProp.put("entity", resourceID + "_" + attributeID);
            eventProp.put("time", String.valueOf(dataCollectionTime));//recTime
            eventProp.put("statusChangedTime", String.valueOf(dataCollectionTime));//recTime
            eventProp.put("severity", String.valueOf(severity));//SEVERITY
            eventProp.put("text", message);

            event.setProperties(eventProp);
            event.setUserProperty("previousSeverity", "-1");
            FaultUtil.addEvent(event);
			if (FaultUtil.ACTIONS_ENABLED && executeAction) {
	            AMActionExecuter.executeAction(resourceID, attributeID, severity, message);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a listener, binds a trap-receiver bean to port 1062 and registers the listener with
     * it; main returns right after printing, and traps are then delivered to receivedTrap through
     * the bean.
     */
    public static void main(String[] args) {
        TrapReceiver listener = new TrapReceiver();
        SnmpTrapReceiver trapreceiver = new SnmpTrapReceiver();
        trapreceiver.setPort(1062);
        trapreceiver.addTrapListener(listener);
        System.out.println("Waiting to receive traps .......");
    }
}
