/*
 * Stand-in for the SNMP library (com.adventnet.snmp.mibs): loads MIB modules from their SMI
 * text and translates between object identifiers and names. The reader is a light one: it takes
 * the module name, the OBJECT IDENTIFIER / OBJECT-TYPE / MODULE-IDENTITY / OBJECT-IDENTITY /
 * NOTIFICATION-TYPE / group assignments (with SYNTAX, ACCESS and INDEX of objects), and places
 * them under the well-known tree (iso.org.dod.internet ...) or under nodes of modules loaded
 * before or after. Textual conventions are not read: their values are taken as strings,
 * except the common numeric ones.
 */
package com.adventnet.snmp.mibs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

public class MibOperations {
    private static final Pattern MODULE = Pattern.compile("([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*(?:[A-Z ]*?)::=\\s*BEGIN");
    private static final Pattern ASSIGN = Pattern.compile(
            "(?<![\\w-])([a-z][\\w-]*)\\s+(OBJECT\\s+IDENTIFIER|OBJECT-TYPE|MODULE-IDENTITY|OBJECT-IDENTITY|NOTIFICATION-TYPE|OBJECT-GROUP|NOTIFICATION-GROUP|MODULE-COMPLIANCE|AGENT-CAPABILITIES)\\b((?:(?!::=).)*?)::=\\s*\\{([^}]*)\\}",
            Pattern.DOTALL);
    private static final Pattern SYNTAX = Pattern.compile("\\bSYNTAX\\s+(SEQUENCE\\s+OF\\s+[\\w-]+|OBJECT\\s+IDENTIFIER|OCTET\\s+STRING|BITS|[\\w-]+)");
    private static final Pattern ACCESS = Pattern.compile("\\b(?:MAX-)?ACCESS\\s+([\\w-]+)");
    private static final Pattern DESCRIPTION = Pattern.compile("\\bDESCRIPTION\\s+\"([^\"]*)\"");
    private static final Pattern ELEMENT = Pattern.compile("([a-zA-Z][\\w-]*)?(?:\\((\\d+)\\))?|(\\d+)");

    /** the unnamed root above ccitt, iso and joint-iso-ccitt */
    private final MibNode root = new MibNode("", 0, null);
    private final Map<String, MibNode> byLabel = new HashMap<String, MibNode>();
    private final Map<String, MibModule> modules = new LinkedHashMap<String, MibModule>();
    /** assignments whose parent is not known yet */
    private final List<Object[]> pending = new ArrayList<Object[]>();

    public MibOperations() {
        wellKnown("ccitt", 0, null);
        MibNode iso = wellKnown("iso", 1, null);
        wellKnown("joint-iso-ccitt", 2, null);
        MibNode org = wellKnown("org", 3, iso);
        MibNode dod = wellKnown("dod", 6, org);
        MibNode internet = wellKnown("internet", 1, dod);
        wellKnown("directory", 1, internet);
        MibNode mgmt = wellKnown("mgmt", 2, internet);
        MibNode mib2 = wellKnown("mib-2", 1, mgmt);
        wellKnown("transmission", 10, mib2);
        wellKnown("experimental", 3, internet);
        MibNode priv = wellKnown("private", 4, internet);
        wellKnown("enterprises", 1, priv);
        wellKnown("security", 5, internet);
        MibNode snmpV2 = wellKnown("snmpV2", 6, internet);
        wellKnown("snmpDomains", 1, snmpV2);
        wellKnown("snmpProxys", 2, snmpV2);
        wellKnown("snmpModules", 3, snmpV2);
    }

    private MibNode wellKnown(String label, long sub, MibNode parent) {
        MibNode n = new MibNode(label, sub, parent == null ? root : parent);
        byLabel.put(label, n);
        return n;
    }

    /**
     * Loads the MIB files named in the list (separated by blanks or commas); a name that is not
     * a file is looked for in the folder "mibs". A file of the list that holds no MIB module
     * (the callers list every file of the folder, a note beside the MIBs too) is passed over.
     *
     * @throws IOException when a file cannot be read
     */
    public synchronized void loadMibModules(String fileList) throws IOException {
        if (fileList == null) {
            return;
        }
        for (String name : fileList.trim().split("[\\s,]+")) {
            if (name.length() == 0) {
                continue;
            }
            File f = new File(name);
            if (!f.isFile()) {
                f = new File("mibs", name);
            }
            if (!f.isFile()) {
                throw new IOException("MIB file not found: " + name);
            }
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
            if (MODULE.matcher(stripComments(text)).find()) {
                load(text, f.getName());
            }
        }
    }

    /**
     * Loads one MIB file (a name that is not a file is looked for in the folder "mibs") and
     * gives its module.
     *
     * @throws IOException when the file cannot be read or holds no MIB module
     */
    public synchronized MibModule loadMibModule(String fileName) throws IOException {
        File f = new File(fileName);
        if (!f.isFile()) {
            f = new File("mibs", fileName);
        }
        if (!f.isFile()) {
            throw new IOException("MIB file not found: " + fileName);
        }
        return load(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1), f.getName());
    }

    private MibModule load(String text, String fileName) throws IOException {
        String src = stripComments(text);
        Matcher mm = MODULE.matcher(src);
        if (!mm.find()) {
            throw new IOException("No MIB module in " + fileName);
        }
        MibModule module = new MibModule(mm.group(1));
        modules.put(module.getName(), module);
        Matcher m = ASSIGN.matcher(src);
        while (m.find()) {
            pending.add(new Object[] { module, m.group(1), m.group(2).replaceAll("\\s+", " "), m.group(3), m.group(4) });
        }
        resolvePending();
        return module;
    }

    private static String stripComments(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (String line : text.split("\r?\n")) {
            int i = 0;
            boolean inComment = false;
            StringBuilder l = new StringBuilder();
            boolean inString = false;
            while (i < line.length()) {
                char c = line.charAt(i);
                if (!inComment && c == '"') {
                    inString = !inString;
                }
                if (!inString && i + 1 < line.length() && c == '-' && line.charAt(i + 1) == '-') {
                    inComment = !inComment;
                    i += 2;
                    continue;
                }
                if (!inComment) {
                    l.append(c);
                }
                i++;
            }
            sb.append(l).append('\n');
        }
        return sb.toString();
    }

    private void resolvePending() {
        boolean progress = true;
        while (progress) {
            progress = false;
            for (int i = 0; i < pending.size(); i++) {
                Object[] p = pending.get(i);
                if (place((MibModule) p[0], (String) p[1], (String) p[2], (String) p[3], (String) p[4])) {
                    pending.remove(i);
                    i--;
                    progress = true;
                }
            }
        }
    }

    private boolean place(MibModule module, String label, String kind, String body, String value) {
        String[] tokens = value.trim().split("\\s+");
        if (tokens.length < 2) {
            return true;
        }
        MibNode parent = null;
        for (int i = 0; i < tokens.length - 1; i++) {
            Matcher e = ELEMENT.matcher(tokens[i]);
            if (!e.matches()) {
                return true;
            }
            String name = e.group(1);
            String num = e.group(2) != null ? e.group(2) : e.group(3);
            if (i == 0) {
                parent = name != null ? byLabel.get(name) : null;
                if (parent == null && num != null && name == null) {
                    parent = childOf(root, Long.parseLong(num), null);
                }
                if (parent == null) {
                    return false;
                }
            } else {
                long sub = Long.parseLong(num);
                MibNode c = childOf(parent, sub, name);
                parent = c;
            }
        }
        long sub;
        try {
            sub = Long.parseLong(tokens[tokens.length - 1]);
        } catch (NumberFormatException ex) {
            return true;
        }
        MibNode node = null;
        for (MibNode c : parent.children) {
            if (c.subID == sub) {
                node = c;
            }
        }
        if (node == null) {
            node = new MibNode(label, sub, parent);
        }
        node.moduleName = module.getName();
        byLabel.put(label, node);
        module.definedNodes.add(node);
        if (kind.equals("OBJECT-TYPE")) {
            node.objectType = true;
            Matcher s = SYNTAX.matcher(body);
            if (s.find()) {
                String syn = s.group(1).replaceAll("\\s+", " ");
                if (syn.startsWith("SEQUENCE OF")) {
                    node.table = true;
                } else {
                    node.syntax = new LeafSyntax(syn, typeOf(syn));
                }
            }
            if (body.contains("INDEX") || body.contains("AUGMENTS")) {
                node.entry = true;
                node.syntax = null;
            }
            Matcher d = DESCRIPTION.matcher(body);
            if (d.find()) {
                node.description = d.group(1);
            }
            Matcher a = ACCESS.matcher(body);
            if (a.find()) {
                node.access = a.group(1);
            }
        }
        return true;
    }

    private MibNode childOf(MibNode parent, long sub, String label) {
        for (MibNode c : parent.children) {
            if (c.subID == sub) {
                return c;
            }
        }
        MibNode n = new MibNode(label == null ? String.valueOf(sub) : label, sub, parent);
        if (label != null && !byLabel.containsKey(label)) {
            byLabel.put(label, n);
        }
        return n;
    }

    private static byte typeOf(String syntax) {
        String s = syntax.trim();
        if (s.equals("INTEGER") || s.equals("Integer32") || s.equals("TruthValue") || s.equals("RowStatus")
                || s.equals("StorageType") || s.equals("InterfaceIndex") || s.equals("InterfaceIndexOrZero")) {
            return SnmpVar.INTEGER;
        }
        if (s.equals("Counter32") || s.equals("Counter")) {
            return SnmpVar.COUNTER;
        }
        if (s.equals("Gauge32") || s.equals("Gauge") || s.equals("Unsigned32")) {
            return SnmpVar.GAUGE;
        }
        if (s.equals("TimeTicks") || s.equals("TimeStamp") || s.equals("TimeInterval")) {
            return SnmpVar.TIMETICKS;
        }
        if (s.equals("IpAddress") || s.equals("NetworkAddress")) {
            return SnmpVar.IPADDRESS;
        }
        if (s.equals("OBJECT IDENTIFIER") || s.equals("AutonomousType") || s.equals("RowPointer") || s.equals("VariablePointer")) {
            return SnmpVar.OBJID;
        }
        if (s.equals("Counter64")) {
            return SnmpVar.COUNTER64;
        }
        if (s.equals("Opaque")) {
            return SnmpVar.OPAQUE;
        }
        return SnmpVar.STRING;
    }

    public synchronized void unloadAllMibModules() {
        modules.clear();
        pending.clear();
        for (MibNode n : new ArrayList<MibNode>(byLabel.values())) {
            if (n.moduleName != null) {
                byLabel.remove(n.label);
                if (n.parent != null) {
                    n.parent.children.remove(n);
                }
            }
        }
    }

    public synchronized Enumeration getMibModuleNames() {
        return Collections.enumeration(new ArrayList<String>(modules.keySet()));
    }

    /**
     * The loaded module of this name (or file name), or null.
     */
    public synchronized MibModule getMibModule(String name) {
        if (name == null) {
            return null;
        }
        MibModule m = modules.get(name);
        if (m == null) {
            String base = new File(name).getName();
            int dot = base.lastIndexOf('.');
            m = modules.get(dot > 0 ? base.substring(0, dot) : base);
        }
        return m;
    }

    /**
     * The module that defines the node, or null.
     */
    public synchronized MibModule getMibModule(MibNode node) {
        return node == null || node.moduleName == null ? null : modules.get(node.moduleName);
    }

    /**
     * The identifier for a numeric string (".1.3.6...") or a name, optionally with a module
     * prefix ("RFC1213-MIB::sysDescr"), a label path (".iso.org...sysDescr") and trailing instance
     * numbers ("sysDescr.0"); null when the name is not known.
     */
    public synchronized SnmpOID getSnmpOID(String name) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        String s = name.trim();
        int colons = s.indexOf("::");
        if (colons >= 0) {
            s = s.substring(colons + 2);
        }
        if (s.matches("\\.?\\d+(\\.\\d+)*")) {
            return new SnmpOID(s);
        }
        String[] parts = (s.startsWith(".") ? s.substring(1) : s).split("\\.");
        int last = -1;
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].matches("\\d+")) {
                last = i;
            }
        }
        MibNode node = byLabel.get(parts[last]);
        if (node == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(node.getNumberedOIDString());
        for (int i = last + 1; i < parts.length; i++) {
            sb.append('.').append(parts[i]);
        }
        return new SnmpOID(sb.toString());
    }

    /**
     * The node with exactly this identifier, or null.
     */
    public synchronized MibNode getMibNode(SnmpOID oid) {
        if (oid == null) {
            return null;
        }
        MibNode n = root;
        for (long sub : oid.toLongArray()) {
            MibNode next = null;
            for (MibNode c : n.children) {
                if (c.subID == sub) {
                    next = c;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            n = next;
        }
        return n == root ? null : n;
    }

    /**
     * The node for a numeric or named identifier (see getSnmpOID), or null.
     */
    public synchronized MibNode getMibNode(String name) {
        return getMibNode(getSnmpOID(name));
    }

    /**
     * The name of the identifier: the label of its deepest known node followed by the remaining
     * numbers ("sysUpTime.0"); the numbers alone when no node is known.
     */
    public synchronized String toString(SnmpOID oid) {
        if (oid == null) {
            return null;
        }
        long[] subs = oid.toLongArray();
        MibNode n = root;
        MibNode best = null;
        int depth = 0;
        for (int i = 0; i < subs.length; i++) {
            MibNode next = null;
            for (MibNode c : n.children) {
                if (c.subID == subs[i]) {
                    next = c;
                    break;
                }
            }
            if (next == null) {
                break;
            }
            n = next;
            best = n;
            depth = i + 1;
        }
        if (best == null) {
            return oid.toString();
        }
        StringBuilder sb = new StringBuilder(best.label);
        for (int i = depth; i < subs.length; i++) {
            sb.append('.').append(subs[i]);
        }
        return sb.toString();
    }

    /**
     * The value as text; an object identifier value is given by its name.
     */
    public String toString(SnmpVar var, SnmpOID oid) {
        if (var == null) {
            return null;
        }
        Object o = var.getVarObject();
        if (o instanceof SnmpOID) {
            return toString((SnmpOID) o);
        }
        return var.toString();
    }
}
