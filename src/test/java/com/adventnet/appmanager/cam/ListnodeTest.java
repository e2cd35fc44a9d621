/*
 * Checks that Listnode.nodeslist cuts a large MIB off at its row limit instead of failing. A
 * generated MIB with more scalars than the list holds is written into ./mibs, listed by name, and
 * deleted in a finally block so that a failed assertion does not leave the file behind for later
 * runs.
 */
package com.adventnet.appmanager.cam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

/**
 * The list of a MIB's scalar and table nodes (Listnode.nodeslist, read from the MIB file in
 * ./mibs), which holds up to 5000 rows.
 */
class ListnodeTest {

    @Test
    void mibWithMoreNodesThanRowsIsListedUpToTheLimit() throws Exception {
        StringBuilder mib = new StringBuilder("LISTNODE-TEST-MIB DEFINITIONS ::= BEGIN\n"
                + "IMPORTS enterprises, OBJECT-TYPE FROM SNMPv2-SMI;\n"
                + "listnodeTest OBJECT IDENTIFIER ::= { enterprises 99817 }\n");
        // 5001 scalars is one more than the rows the list holds, so the last scalar has no row.
        for (int i = 1; i <= 5001; i++) {
            mib.append("scalar").append(i).append(" OBJECT-TYPE\n SYNTAX INTEGER\n MAX-ACCESS read-only\n STATUS current\n DESCRIPTION \"Scalar ")
                    .append(i).append("\"\n ::= { listnodeTest ").append(i).append(" }\n");
        }
        mib.append("END\n");
        Path file = Paths.get("mibs", "LISTNODE-TEST-MIB");
        Files.write(file, mib.toString().getBytes(StandardCharsets.ISO_8859_1));
        try {
            String[][] list = Listnode.nodeslist("LISTNODE-TEST-MIB");
            assertEquals("scalar1", list[0][0]);
            // Index 4999 is the 5000th row; holding scalar5000 there shows that the rows follow
            // MIB order up to the limit.
            assertEquals("scalar5000", list[4999][0]);
        } finally {
            Files.delete(file);
        }
    }
}
