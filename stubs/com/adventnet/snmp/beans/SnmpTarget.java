/*
 * Stand-in for the SNMP library (com.adventnet.snmp.beans): queries one SNMP agent. SNMPv1
 * (version 0) and SNMPv2c (version 1) requests are real: GET of the object identifiers set, and
 * a walk (GETNEXT) of table columns, over UDP with the timeout (seconds) and retries set, and
 * sending traps (v1) and notifications (v2c) with the values of the object identifiers set.
 * SNMPv3 (version 3) requests are not available in this build: they fail with error code 43;
 * its notifications are sent without authentication and privacy (noAuthNoPriv), and refused
 * (43) for a user of the user table (getUSMTable) that has a security level.
 * After a failed request, getErrorCode/getErrorString tell why: the agent's error status (1 to
 * 18) when it answered with an error; 22 no answer in time; 35 unknown host; 36 network error;
 * 38 an answer that could not be decoded; 43 SNMPv3 request or security level.
 */
package com.adventnet.snmp.beans;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpCodec;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.usm.USMUserTable;

public class SnmpTarget {
    static final int ERR_TIMEOUT = 22;
    static final int ERR_UNKNOWN_HOST = 35;
    static final int ERR_NETWORK = 36;
    static final int ERR_DECODE = 38;
    static final int ERR_V3 = 43;
    private static final int MAX_ROWS = 10000;
    private static final AtomicInteger requestIds = new AtomicInteger((int) (System.nanoTime() & 0x3fffffff));
    private static final String[] ERROR_STATUS = { "noError", "tooBig", "noSuchName", "badValue", "readOnly", "genErr",
            "noAccess", "wrongType", "wrongLength", "wrongEncoding", "wrongValue", "noCreation", "inconsistentValue",
            "resourceUnavailable", "commitFailed", "undoFailed", "authorizationError", "notWritable", "inconsistentName" };

    private String targetHost = "localhost";
    private int targetPort = 161;
    private String community = "public";
    private int snmpVersion = 0;
    private int timeout = 5;
    private int retries = 0;
    private String[] objectIDs = new String[0];
    private Charset charset = StandardCharsets.UTF_8;
    private boolean attemptPartial = false;
    private String principal = null;
    private String contextName = null;
    private String authPassword = null;
    private String privPassword = null;
    private int authProtocol = 0;
    private int securityModel = 0;
    private boolean v3DatabaseFlag = false;
    private MibOperations mibOperations = null;
    private boolean loadFromCompiledMibs = true;
    private boolean debug = false;
    private byte[] engineID = null;
    /** the SNMPv3 users of the process's SNMP engine, shared by all targets */
    private static final USMUserTable usmTable = new USMUserTable();
    private static byte[] snmpEngineID = null;
    private int errorCode = 0;
    private String errorString = null;

    public SnmpTarget() {
    }

    // ---- settings ----

    public void setTargetHost(String host) {
        targetHost = host;
    }

    public String getTargetHost() {
        return targetHost;
    }

    public void setTargetPort(int port) {
        targetPort = port;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /**
     * 0 SNMPv1, 1 SNMPv2c, 3 SNMPv3.
     */
    public void setSnmpVersion(int version) {
        snmpVersion = version;
    }

    /**
     * Seconds to wait for each answer.
     */
    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public void setObjectID(String oid) {
        objectIDs = new String[] { oid };
    }

    public void setObjectIDList(String[] oids) {
        objectIDs = oids == null ? new String[0] : oids.clone();
    }

    /**
     * Character encoding of string values.
     */
    public void setCharacterEncoding(String encoding) {
        try {
            charset = Charset.forName(encoding);
        } catch (RuntimeException e) {
            charset = StandardCharsets.UTF_8;
        }
    }

    /**
     * With SNMPv1, whether a GET of several identifiers is retried without the one the agent
     * rejects (noSuchName), so the others still get values.
     */
    public void setAttemptPartial(boolean partial) {
        attemptPartial = partial;
    }

    public void setPrincipal(String user) {
        principal = user;
    }

    public void setContextName(String name) {
        contextName = name;
    }

    public void setAuthPassword(String password) {
        authPassword = password;
    }

    public void setPrivPassword(String password) {
        privPassword = password;
    }

    public void setAuthProtocol(int protocol) {
        authProtocol = protocol;
    }

    public void setSecurityModel(int model) {
        securityModel = model;
    }

    public void setV3DatabaseFlag(boolean flag) {
        v3DatabaseFlag = flag;
    }

    /**
     * Whether MIBs are read from compiled files; the stand-in always reads the MIB text.
     */
    public void setLoadFromCompiledMibs(boolean compiled) {
        loadFromCompiledMibs = compiled;
    }

    /**
     * Prints the messages sent and errors to the console.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The authoritative engine id of the SNMPv3 target.
     */
    public void setEngineID(byte[] id) {
        engineID = id == null ? null : id.clone();
    }

    /**
     * The engine id of the process's own SNMP engine.
     */
    public void setSnmpEngineID(byte[] id) {
        synchronized (usmTable) {
            snmpEngineID = id == null ? null : id.clone();
        }
    }

    /**
     * The SNMPv3 user table of the process's SNMP engine.
     */
    public USMUserTable getUSMTable() {
        return usmTable;
    }

    /**
     * Loads the MIB files named in the list into the target's MIB operations (see
     * MibOperations.loadMibModules).
     */
    public void loadMibs(String mibs) throws IOException {
        getMibOperations().loadMibModules(mibs);
    }

    /**
     * Prepares the SNMPv3 user entry of the target; SNMPv3 is not available in this build.
     */
    public void manage_v3_tables() {
        setError(ERR_V3, "SNMPv3 is not available in this build");
    }

    /**
     * The MIB operations of the target (created empty on first use; see MibOperations).
     */
    public synchronized MibOperations getMibOperations() {
        if (mibOperations == null) {
            mibOperations = new MibOperations();
        }
        return mibOperations;
    }

    /**
     * Releases what the target holds; each request uses its own socket, so nothing is left.
     */
    public void releaseResources() {
        mibOperations = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    private void setError(int code, String text) {
        errorCode = code;
        errorString = text;
    }

    // ---- requests ----

    /**
     * The value of the first object identifier, or null on failure.
     */
    public String snmpGet() {
        SnmpVarBind[] vbs = snmpGetVariableBindings();
        return vbs == null || vbs.length == 0 ? null : vbs[0].toString();
    }

    /**
     * The bindings of a GET of all object identifiers, or null on failure.
     */
    public SnmpVarBind[] snmpGetVariableBindings() {
        List<SnmpOID> oids = parseOIDs();
        if (oids == null) {
            return null;
        }
        List<SnmpOID> asked = new ArrayList<SnmpOID>(oids);
        while (true) {
            SnmpPDU rsp = request(SnmpPDU.GET_REQ_MSG, asked);
            if (rsp == null) {
                return null;
            }
            int status = rsp.getErrstat();
            if (status == 2 && attemptPartial && snmpVersion == 0 && asked.size() > 1) {
                int idx = SnmpCodec.errorIndex(rsp);
                if (idx >= 1 && idx <= asked.size()) {
                    asked.remove(idx - 1);
                    continue;
                }
            }
            if (status != 0) {
                setError(status, status < ERROR_STATUS.length ? ERROR_STATUS[status] : "error status " + status);
                return null;
            }
            List<SnmpVarBind> got = SnmpCodec.bindings(rsp);
            for (SnmpVarBind vb : got) {
                if (vb.getVariable().isException()) {
                    setError(2, vb.getObjectID() + ": " + vb.getVariable());
                    if (got.size() == 1) {
                        return null;
                    }
                }
            }
            return got.toArray(new SnmpVarBind[0]);
        }
    }

    /**
     * Walks the object identifiers as columns of one table: row i holds the i-th value of each
     * column. Null on failure or when the table is empty.
     */
    public String[][] snmpGetAllList() {
        List<SnmpOID> columns = parseOIDs();
        if (columns == null) {
            return null;
        }
        List<String[]> rows = new ArrayList<String[]>();
        List<SnmpOID> current = new ArrayList<SnmpOID>(columns);
        while (rows.size() < MAX_ROWS) {
            SnmpPDU rsp = request(SnmpPDU.GETNEXT_REQ_MSG, current);
            if (rsp == null) {
                return rows.isEmpty() ? null : rows.toArray(new String[0][]);
            }
            if (rsp.getErrstat() != 0) {
                if (rsp.getErrstat() != 2) {
                    setError(rsp.getErrstat(), "error status " + rsp.getErrstat());
                }
                break;
            }
            List<SnmpVarBind> got = SnmpCodec.bindings(rsp);
            if (got.size() != columns.size()) {
                setError(ERR_DECODE, "Answer with " + got.size() + " bindings for " + columns.size() + " columns");
                break;
            }
            String[] row = new String[columns.size()];
            boolean any = false;
            for (int i = 0; i < columns.size(); i++) {
                SnmpVarBind vb = got.get(i);
                if (vb.getObjectID().startsWith(columns.get(i)) && !vb.getVariable().isException()) {
                    row[i] = vb.toString();
                    current.set(i, vb.getObjectID());
                    any = true;
                }
            }
            if (!any) {
                break;
            }
            rows.add(row);
        }
        return rows.isEmpty() ? null : rows.toArray(new String[0][]);
    }

    // ---- traps ----

    /**
     * Sends an SNMPv1 trap of the enterprise from the agent address (host name or address; the
     * local host when empty), with the values of the object identifiers set as bindings.
     *
     * @throws IOException when the trap cannot be sent (the error is set too)
     */
    public void snmpSendTrap(String enterprise, String agentAddress, int genericType, int specificType, long upTime, String[] values) throws IOException {
        SnmpOID ent = toOID(enterprise);
        byte[] agent;
        try {
            InetAddress a = agentAddress == null || agentAddress.trim().length() == 0 ? InetAddress.getLocalHost() : InetAddress.getByName(agentAddress.trim());
            agent = a.getAddress().length == 4 ? a.getAddress() : new byte[4];
        } catch (UnknownHostException e) {
            setError(ERR_UNKNOWN_HOST, "Unknown host " + agentAddress);
            throw e;
        }
        send(SnmpCodec.encodeV1Trap(communityBytes(), ent, agent, genericType, specificType, upTime, bindings(values)));
    }

    /**
     * Sends an SNMPv2c notification (trap) with the trap identifier and the values of the
     * object identifiers set as bindings; for SNMPv3, to the engine id set (else the engine's
     * own) as the principal in the context name, without authentication: a user of the USM
     * table with a security level for them is refused (error 43).
     *
     * @throws IOException when the notification cannot be sent (the error is set too)
     */
    public void snmpSendNotification(long upTime, String trapOID, String[] values) throws IOException {
        SnmpOID oid = toOID(trapOID);
        if (snmpVersion == 3) {
            byte[] user = (principal == null ? "" : principal).getBytes(charset);
            byte[] engine = engineID != null ? engineID : snmpEngineID != null ? snmpEngineID : new byte[0];
            com.adventnet.snmp.snmp2.usm.USMUserEntry entry = usmTable.getEntry(user, engine);
            if (entry != null && entry.getSecurityLevel() != 0) {
                setError(ERR_V3, "SNMPv3 authentication and privacy are not available in this build");
                throw new IOException(errorString);
            }
            send(SnmpCodec.encodeV3Trap(engine, user, (contextName == null ? "" : contextName).getBytes(charset), requestIds.incrementAndGet() & 0x7fffffff, upTime, oid, bindings(values)));
            return;
        }
        send(SnmpCodec.encodeV2Trap(communityBytes(), requestIds.incrementAndGet() & 0x7fffffff, upTime, oid, bindings(values)));
    }

    private byte[] communityBytes() {
        return (community == null ? "" : community).getBytes(StandardCharsets.ISO_8859_1);
    }

    private SnmpOID toOID(String s) throws IOException {
        SnmpOID oid = null;
        try {
            oid = new SnmpOID(s);
        } catch (RuntimeException e) {
            if (mibOperations != null && s != null) {
                oid = mibOperations.getSnmpOID(s);
            }
        }
        if (oid == null) {
            setError(ERR_DECODE, "Unknown object identifier " + s);
            throw new IOException(errorString);
        }
        return oid;
    }

    /**
     * The object identifiers set, each with the value of the same index, typed by the MIB
     * syntax of the object when its MIB is loaded, else as a string.
     */
    private List<SnmpVarBind> bindings(String[] values) throws IOException {
        List<SnmpVarBind> vbs = new ArrayList<SnmpVarBind>();
        int n = values == null ? 0 : Math.min(values.length, objectIDs.length);
        for (int i = 0; i < n; i++) {
            SnmpOID oid = toOID(objectIDs[i]);
            byte type = SnmpVar.STRING;
            if (mibOperations != null) {
                com.adventnet.snmp.mibs.MibNode node = mibOperations.getMibNode(oid);
                if (node != null && node.getSyntax() != null) {
                    type = node.getSyntax().getType();
                }
            }
            try {
                vbs.add(new SnmpVarBind(oid, SnmpVar.createVariable(values[i], type)));
            } catch (IllegalArgumentException e) {
                setError(ERR_DECODE, e.getMessage());
                throw new IOException(errorString, e);
            }
        }
        return vbs;
    }

    private void send(byte[] msg) throws IOException {
        DatagramSocket s = null;
        try {
            InetAddress addr = InetAddress.getByName(targetHost);
            s = new DatagramSocket();
            s.send(new DatagramPacket(msg, msg.length, addr, targetPort));
            setError(0, null);
            if (debug) {
                System.out.println("SNMP trap of " + msg.length + " bytes sent to " + targetHost + ":" + targetPort);
            }
        } catch (UnknownHostException e) {
            setError(ERR_UNKNOWN_HOST, "Unknown host " + targetHost);
            throw e;
        } catch (IOException e) {
            setError(ERR_NETWORK, "Network error with " + targetHost + ": " + e.getMessage());
            throw e;
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }

    private List<SnmpOID> parseOIDs() {
        List<SnmpOID> oids = new ArrayList<SnmpOID>();
        for (String s : objectIDs) {
            SnmpOID oid = null;
            try {
                oid = new SnmpOID(s);
            } catch (IllegalArgumentException e) {
                if (mibOperations != null) {
                    oid = mibOperations.getSnmpOID(s);
                }
            }
            if (oid == null) {
                setError(ERR_DECODE, "Unknown object identifier " + s);
                return null;
            }
            oids.add(oid);
        }
        if (oids.isEmpty()) {
            setError(ERR_DECODE, "No object identifier set");
            return null;
        }
        return oids;
    }

    /**
     * Sends the request and returns the answer, or null (with the error set) when there is none.
     */
    private SnmpPDU request(byte type, List<SnmpOID> oids) {
        if (snmpVersion == 3) {
            setError(ERR_V3, "SNMPv3 is not available in this build");
            return null;
        }
        InetAddress addr;
        try {
            addr = InetAddress.getByName(targetHost);
        } catch (UnknownHostException e) {
            setError(ERR_UNKNOWN_HOST, "Unknown host " + targetHost);
            return null;
        }
        int id = requestIds.incrementAndGet() & 0x7fffffff;
        byte[] req = SnmpCodec.encodeRequest(snmpVersion == 1 ? 1 : 0,
                (community == null ? "" : community).getBytes(StandardCharsets.ISO_8859_1), type, id, oids);
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
            s.setSoTimeout(Math.max(1, timeout) * 1000);
            byte[] buf = new byte[65535];
            for (int attempt = 0; attempt <= retries; attempt++) {
                s.send(new DatagramPacket(req, req.length, addr, targetPort));
                long deadline = System.currentTimeMillis() + Math.max(1, timeout) * 1000L;
                while (System.currentTimeMillis() < deadline) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(p);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    SnmpPDU rsp;
                    try {
                        rsp = SnmpCodec.decode(p.getData(), p.getLength(), charset);
                    } catch (IOException | RuntimeException e) {
                        setError(ERR_DECODE, "Undecodable answer from " + targetHost + ": " + e.getMessage());
                        continue;
                    }
                    if (rsp.getCommand() == SnmpPDU.GET_RSP_MSG && SnmpCodec.requestId(rsp) == id) {
                        setError(0, null);
                        return rsp;
                    }
                }
            }
            setError(ERR_TIMEOUT, "Request timed out to " + targetHost + ":" + targetPort);
            return null;
        } catch (IOException e) {
            setError(ERR_NETWORK, "Network error with " + targetHost + ": " + e.getMessage());
            return null;
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }
}
