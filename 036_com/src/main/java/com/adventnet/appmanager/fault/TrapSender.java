/*
 * Sends SNMP traps and notifications in v1, v2c and v3 form, each public method building a fresh
 * SnmpTarget, setting target host, port and credentials, and then sending once. Each returns true
 * when the send call returns without an exception, and otherwise logs the Exception and returns
 * false. Both v3 paths turn an engine ID written as 0x-prefixed hex into raw bytes with
 * getHexValue, and the credential-based v3 path also registers a USM user with keys through
 * createUSMTable before sending.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import com.adventnet.snmp.snmp2.usm.USMUtils;

import java.util.Properties;

public class TrapSender {

    /**
     * Passed to setDebug by the v1, v2c and credential-based v3 senders; the Properties-based v3
     * sender never calls setDebug.
     */
    private static final boolean debug = false;

    /**
     * genericType and specificType arrive as text and are parsed to ints at send time, so a
     * non-numeric value throws NumberFormatException, which is caught and yields false.
     */
    public boolean sendV1Trap(String targetAddress, int targetPort, String community, String mibNames, String[] objectIDList, String enterprise, String agenthost, String genericType, String specificType, long uptime, String[] varbinds) {
        try {
            SnmpTarget snmptarget = new SnmpTarget();
            snmptarget.setCharacterEncoding("UTF-8");
            snmptarget.setLoadFromCompiledMibs(false); // No I18N
            snmptarget.setDebug(debug);
            snmptarget.setTargetHost(targetAddress); // No I18N
            snmptarget.setTargetPort(targetPort);
            snmptarget.setCommunity(community); // No I18N
            snmptarget.setObjectIDList(objectIDList);
            snmptarget.snmpSendTrap(enterprise, agenthost, Integer.parseInt(genericType), Integer.parseInt(specificType), uptime, varbinds);
            return true;
        } catch (Exception ex) {
            AMLog.fatal("FAULT --> Problem sending V1 Trap -->", ex);
        }
        return false;
    }

    /**
     * Sends a v2c notification whose trap OID is snmpTrapOID, passing uptime and varbinds through
     * unchanged.
     */
    public boolean sendV2CTrap(String targetAddress, int targetPort, String community, String mibNames, String[] objectIDList, long uptime, String snmpTrapOID, String[] varbinds) {
        try {
            SnmpTarget snmptarget = new SnmpTarget();
            snmptarget.setCharacterEncoding("UTF-8");
            snmptarget.setLoadFromCompiledMibs(false); // No I18N
            snmptarget.setDebug(debug);
            snmptarget.setTargetHost(targetAddress); // No I18N
            snmptarget.setTargetPort(targetPort);
            snmptarget.setSnmpVersion(1); // SNMP v2c
            snmptarget.setCommunity(community); // No I18N
            snmptarget.setObjectIDList(objectIDList);
            snmptarget.snmpSendNotification(uptime, snmpTrapOID, varbinds);
            return true;
        } catch (Exception ex) {
            AMLog.fatal("FAULT --> Problem sending V2 Trap -->", ex);
        }
        return false;
    }

    /**
     * Takes all settings from hostProperties: hostName, userName and contextName default to empty
     * and targetPort to 162, while engineID and trapOID have no default. A missing engineID makes
     * startsWith throw NullPointerException, and a non-numeric targetPort throws
     * NumberFormatException; both are caught and return false. This overload sets only the
     * principal and adds no USM entry or keys.
     */
    public boolean sendV3Trap(Properties hostProperties, String[] objectIDList, long uptime, String[] varbinds) {
        try {
            SnmpTarget snmpTarget = new SnmpTarget();
            snmpTarget.setCharacterEncoding("UTF-8");
            snmpTarget.setLoadFromCompiledMibs(false); // No I18N
            snmpTarget.setLoadFromCompiledMibs(false); // No I18N
            snmpTarget.setTargetHost(hostProperties.getProperty("hostName", "")); // No I18N
            snmpTarget.setTargetPort(Integer.parseInt(hostProperties.getProperty("targetPort", "162")));
            snmpTarget.setSnmpVersion(3); // SNMP v3
            snmpTarget.setPrincipal(hostProperties.getProperty("userName", ""));
            snmpTarget.setContextName(hostProperties.getProperty("contextName", ""));
            String engineID = hostProperties.getProperty("engineID");
            // An engine ID starting with "0x" or "0X" is read as hex digits, so "0x0102" gives the
            // two bytes 1 and 2. Any other value is used as its own string bytes. ISO-8859-1 keeps
            // each byte as it is (an engine ID usually begins with 0x80).
            if(engineID.startsWith("0x")||engineID.startsWith("0X")) {
                engineID = new String(getHexValue(engineID), java.nio.charset.StandardCharsets.ISO_8859_1);
            }
            snmpTarget.setEngineID(engineID.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            snmpTarget.loadMibs(FaultUtil.getMibsToLoad());
            snmpTarget.setObjectIDList(objectIDList);
            String snmpTrapOID = hostProperties.getProperty("trapOID");
            snmpTarget.snmpSendNotification(uptime, snmpTrapOID, varbinds);
            return true;
        } catch (Exception ex) {
            AMLog.fatal("FAULT --> Sending V3 Trap -->", ex);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Picks the authentication protocol by name, case-insensitively; any name other than SHA or
     * MD5 means no authentication. A null authProtocol, engineID or principal throws
     * NullPointerException, which is caught and returned as false.
     */
    public boolean sendV3Trap(String targetAddress, int targetPort, String community, String mibNames, String[] objectIDList, long uptime, String snmpTrapOID, String[] varbinds, String principal, String authProtocol, String authPassword, String privPassword, String engineID) {
        try {
            SnmpTarget snmptarget = new SnmpTarget();
            snmptarget.setCharacterEncoding("UTF-8");
            snmptarget.setLoadFromCompiledMibs(false); // No I18N
            snmptarget.setDebug(debug);
            snmptarget.setTargetHost(targetAddress); // No I18N
            snmptarget.setTargetPort(targetPort);
            snmptarget.setSnmpVersion(3); // SNMP v3

            // 22 = SHA, 21 = MD5, 20 = no authentication
            int authProto;
            if (authProtocol.equalsIgnoreCase("SHA")) {
                snmptarget.setAuthProtocol(authProto = 22);
            } else if (authProtocol.equalsIgnoreCase("MD5")) {
                snmptarget.setAuthProtocol(authProto = 21);
            } else {
                snmptarget.setAuthProtocol(authProto = 20);
            }
            // Same hex rule as the Properties overload: with a 0x or 0X prefix the digits become
            // bytes, otherwise the string itself is used.
            String engID=engineID;
			if(engineID.startsWith("0x")||engineID.startsWith("0X")){
						engID = new String(getHexValue(engineID), java.nio.charset.StandardCharsets.ISO_8859_1);
					}

            snmptarget.setCommunity(community); // No I18N
            snmptarget.setPrincipal(principal);
            // The user name is encoded with the platform default charset, while the engine ID uses
            // ISO-8859-1 so each character maps to exactly one byte.
            createUSMTable(principal.getBytes(), engID.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), authProto, authPassword, privPassword, snmptarget);
            snmptarget.loadMibs(FaultUtil.getMibsToLoad());
            snmptarget.setObjectIDList(objectIDList);
            snmptarget.snmpSendNotification(uptime, snmpTrapOID, varbinds);
            return true;
        } catch (Exception ex) {
            AMLog.fatal("FAULT --> Sending V3 Trap -->", ex);
        }
        return false;
    }
	
	/**
	 * Yields length/2 - 1 bytes, one per two hex digits after the prefix, so "0x80ff" (length 6)
	 * gives 2 bytes, -128 and -1. An odd number of digits makes substring run past the end and
	 * throw, and a non-hex digit throws NumberFormatException; both public callers catch these.
	 */
	private byte[] getHexValue (String hexString) {
		
        byte[] result = new byte[(hexString.length() / 2) - 1];
        String hex = hexString.substring(2);
        for (int i= 0; i< hex.length(); i= i+2) {
            String str = hex.substring(i, i+2);
            Byte b = Byte.valueOf((byte) Integer.parseInt(str, 16));
            result[i/2] = b.byteValue();
        }

        return result;
    }

    /**
     * Adds one USM user, keyed by user name and engine ID, to the target's USM table, then sets
     * the target's SNMP engine ID to the same bytes. The level ends as 0 when authProtocol is 20
     * or authPassword is null, 1 with authentication only, and 3 when a non-empty privPassword is
     * also given, so privacy is never set without authentication.
     */
    private void createUSMTable(byte[] userName, byte[] engineID, int authProtocol, String authPassWord, String privPassword, SnmpTarget snmptarget) {
        // 0 = no security, 1 = auth without privacy, 2 = privacy flag
        byte securityLevel = 0;

        USMUserTable usmusertable = snmptarget.getUSMTable();

        USMUserEntry usmuserentry = new USMUserEntry(userName, engineID);
        usmuserentry.setAuthProtocol(authProtocol);
        if (authProtocol != 20) {
            if (authPassWord != null) {
                byte[] authKey = USMUtils.password_to_key(authProtocol, authPassWord.getBytes(), authPassWord.getBytes().length, engineID);
                usmuserentry.setAuthKey(authKey);
                securityLevel = 1;
                if (privPassword != null && privPassword.length() > 0) {
                    // Only the first 16 bytes are kept, so arraycopy needs password_to_key to
                    // return at least 16.
                    byte[] privKeyCopy = USMUtils.password_to_key(authProtocol, privPassword.getBytes(), privPassword.getBytes().length, engineID);
                    byte[] privKey = new byte[16];
                    System.arraycopy(privKeyCopy, 0, privKey, 0, 16);
                    usmuserentry.setPrivKey(privKey);
                    securityLevel |= 2;
                }
            }
        }
        usmuserentry.setSecurityLevel(securityLevel);
        usmusertable.addEntry(usmuserentry);
        snmptarget.setSnmpEngineID(engineID);
    }

    /**
     * Sends a v1, a v2c and a Properties-based v3 trap, prints a line for each that returns true,
     * then ends the JVM with status 0.
     */
    public static void main(String args[]) {
        TrapSender trapSender = new TrapSender();
        if (trapSender.sendV1Trap("trap-host.example", 163, "public", "./mibs/APPLICATION-MANAGER-MIB ./mibs/RFC1213-MIB ./mibs/APPLICATION-MANAGER-MIB", // No I18N
                new String[]{".1.3.6.1.4.1.2162.1.1.2.1"}, ".1.3.6.1.4.1.2162", "agent-host.example", "0", "0", 10000, // No I18N
                new String[]{" Trap-host sent this message as trap"})) { // No I18N
            System.out.println("  Hurray!!! V1 trap sent successfully....");
        }

        if (trapSender.sendV2CTrap("trap-host.example", 163, "public", "./mibs/RFC1213-MIB", new String[]{".1.3.6.1.2.1.1.6.0"}, 10000, "1.5.0", new String[]{"1.6.0 Trap-host sent this message as trap"})) { // No I18N
            System.out.println(" Hurray!!! V2c Trap sent successfully ....");
        }
        Properties trapToSendProperties = new Properties();
        trapToSendProperties.setProperty("hostName", "localhost");
        trapToSendProperties.setProperty("targetPort", "1630");
        trapToSendProperties.setProperty("userName", "authUser");
        trapToSendProperties.setProperty("contextName", "auth");
        trapToSendProperties.setProperty("authProtocol", "MD5");
        trapToSendProperties.setProperty("authPassword", "authUser");
        // "abcd" has no 0x prefix, so its four ISO-8859-1 bytes become the engine ID.
        trapToSendProperties.setProperty("engineID", "abcd");
        trapToSendProperties.setProperty("trapOID", ".1.3.6");

        if (trapSender.sendV3Trap(trapToSendProperties, new String[]{".1.3.6.1.2.1.1.6.0"}, 0, new String[]{"Sample v3 trap generated."})) {
            System.out.println(" Hurray!!! V3 Trap sent successfully ....");
        }
        System.exit(0);
    }
}
