/*
 * Stand-in for the SNMP library (com.adventnet.snmp.mibs): one object of a loaded MIB, with its
 * place in the OID tree.
 */
package com.adventnet.snmp.mibs;

import java.util.Vector;

public class MibNode {
    final String label;
    final long subID;
    final MibNode parent;
    final Vector<MibNode> children = new Vector<MibNode>();
    String moduleName = null;
    LeafSyntax syntax = null;
    String access = null;
    boolean table = false;
    boolean entry = false;
    boolean objectType = false;
    String description = "";

    MibNode(String label, long subID, MibNode parent) {
        this.label = label;
        this.subID = subID;
        this.parent = parent;
        if (parent != null) {
            int i = 0;
            while (i < parent.children.size() && parent.children.get(i).subID < subID) {
                i++;
            }
            parent.children.add(i, this);
        }
    }

    /** The DESCRIPTION text of the object ("" when it has none). */
    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public int getSubID() {
        return (int) subID;
    }

    /**
     * The parent node (null for ccitt, iso and joint-iso-ccitt).
     */
    public MibNode getParent() {
        return parent != null && parent.parent == null ? null : parent;
    }

    /**
     * The child nodes, by sub-identifier.
     */
    public Vector getChildList() {
        return new Vector<MibNode>(children);
    }

    /**
     * The module that defines the node (null for the well-known nodes of the tree).
     */
    public String getModuleName() {
        return moduleName;
    }

    public LeafSyntax getSyntax() {
        return syntax;
    }

    public String getNumberedOIDString() {
        StringBuilder sb = new StringBuilder();
        for (MibNode n = this; n != null && n.parent != null; n = n.parent) {
            sb.insert(0, "." + n.subID);
        }
        return sb.toString();
    }

    /**
     * The path of labels from the root: ".iso.org.dod...".
     */
    public String getOIDString() {
        StringBuilder sb = new StringBuilder();
        for (MibNode n = this; n != null && n.parent != null; n = n.parent) {
            sb.insert(0, "." + n.label);
        }
        return sb.toString();
    }

    public boolean isTable() {
        return table;
    }

    public boolean isTableEntry() {
        return entry;
    }

    /**
     * An OBJECT-TYPE that is neither a table, an entry nor a column of a table.
     */
    public boolean isScalar() {
        return objectType && !table && !entry && !(parent != null && parent.entry);
    }

    public boolean isReadable() {
        return access != null && access.toLowerCase().contains("read");
    }

    public boolean isAncestorOf(MibNode node) {
        for (MibNode n = node == null ? null : node.parent; n != null; n = n.parent) {
            if (n == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a table (or its entry): the labels of the columns, by sub-identifier.
     */
    public Vector getTableItems() {
        MibNode e = entry ? this : null;
        if (table) {
            for (MibNode c : children) {
                if (c.entry) {
                    e = c;
                    break;
                }
            }
        }
        Vector<String> items = new Vector<String>();
        if (e != null) {
            for (MibNode c : e.children) {
                items.add(c.label);
            }
        }
        return items;
    }

    public String toString() {
        return label;
    }
}
