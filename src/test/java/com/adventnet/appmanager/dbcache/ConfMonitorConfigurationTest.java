/*
 * Writes one generated monitor definition into conf/CustomMonitors before any test runs and
 * deletes it after all of them, then reads its settings back through the ConfMonitorConfiguration
 * singleton. The definition has two arguments, two scalar attributes and two tables, Disks and its
 * child Partitions. Each attribute has its own id, so every getter's result can be traced to one
 * XML attribute. The last test bypasses the singleton and loads a broken file from the temp folder
 * with ConfMonitorXMLParser directly.
 */
package com.adventnet.appmanager.dbcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParseException;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The settings of a conf monitor type as ConfMonitorConfiguration reads them from the type's
 * definition file in conf/CustomMonitors: type, table, attribute and argument settings.
 */
class ConfMonitorConfigurationTest {

    /**
     * Used both as MonitorName and as the file name base, ConfTestType.xml.
     */
    private static final String TYPE = "ConfTestType";
    private static File definition;

    @BeforeAll
    static void writeDefinition() throws Exception {
        // Builds an inline DTD that declares every element with content ANY and every listed
        // attribute as CDATA #IMPLIED, so the DOCTYPE accepts any mix of these attributes on any
        // of these elements. An attribute used in the XML must appear in this list.
        String[] elements = {"MONITOR", "TYPE-DESCRIPTION", "ARGUMENTS", "ARGUMENT", "ATTRIBUTES", "SCALAR", "TABLES", "TABLE", "NUMERIC", "STRING", "ATTRIBUTE"};
        String[] attributes = {"MonitorName", "Type", "DisplayName", "Periodicity", "ResponseTimeArchivalTable", "SNMPFile", "Name", "Mandatory", "Unique",
            "RestAPIKey", "Id", "Display", "Raw", "DCComponent", "DataTable", "Config", "DataType", "TrimSize", "I18N", "PrimaryColumn", "PollCount",
            "RetainAllRows", "ArchivalTable", "ClearAlert", "ParentTable", "PrimaryColumnDelimiter", "Create-MO"};
        StringBuilder dtd = new StringBuilder();
        for (String element : elements) {
            dtd.append("<!ELEMENT ").append(element).append(" ANY>\n<!ATTLIST ").append(element);
            for (String attribute : attributes) {
                dtd.append(' ').append(attribute).append(" CDATA #IMPLIED");
            }
            dtd.append(">\n");
        }
        // Periodicity Daily, the Unique host argument with its RestAPIKey, the Raw, Config and
        // ClearAlert flags, the PollCount and the ParentTable are each set on exactly one item, so
        // each assertion below can single it out.
        String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE MONITOR [\n" + dtd + "]>\n<MONITOR>\n"
            + "<TYPE-DESCRIPTION MonitorName=\"" + TYPE + "\" Type=\"Custom\" DisplayName=\"Conf test\" Periodicity=\"Daily\""
            + " ResponseTimeArchivalTable=\"AM_CONFTEST_RESPONSE\" SNMPFile=\"conftest-snmp.xml\"/>\n"
            + "<ARGUMENTS>\n"
            + "<ARGUMENT Name=\"host\" Type=\"0\" Mandatory=\"YES\" Unique=\"YES\" RestAPIKey=\"hostname\"/>\n"
            + "<ARGUMENT Name=\"port\" Type=\"1\" Mandatory=\"YES\"/>\n"
            + "</ARGUMENTS>\n<ATTRIBUTES>\n<SCALAR>\n"
            + "<NUMERIC><ATTRIBUTE Name=\"requests\" Id=\"990001\" Raw=\"YES\" DCComponent=\"Perf\" DataTable=\"AM_CONFTEST_REQUESTS\"/></NUMERIC>\n"
            + "<STRING><ATTRIBUTE Name=\"version\" Id=\"990002\" Config=\"YES\" DataType=\"VARCHAR(1000)\" TrimSize=\"20\" I18N=\"YES\"/></STRING>\n"
            + "</SCALAR>\n<TABLES>\n"
            + "<TABLE Name=\"Disks\" PrimaryColumn=\"name\" PollCount=\"3\" RetainAllRows=\"YES\">\n"
            + "<NUMERIC><ATTRIBUTE Name=\"used\" Id=\"990011\" ArchivalTable=\"AM_CONFTEST_DISK\" Raw=\"YES\" ClearAlert=\"YES\" DCComponent=\"DiskPerf\"/></NUMERIC>\n"
            + "<STRING><ATTRIBUTE Name=\"status\" Id=\"990012\"/></STRING>\n"
            + "</TABLE>\n"
            + "<TABLE Name=\"Partitions\" PrimaryColumn=\"name\" ParentTable=\"Disks\" PrimaryColumnDelimiter=\"#\" Create-MO=\"NO\">\n"
            + "<NUMERIC><ATTRIBUTE Name=\"size\" Id=\"990021\"/></NUMERIC>\n"
            + "</TABLE>\n"
            + "</TABLES>\n</ATTRIBUTES>\n</MONITOR>\n";
        // The path is relative to the working directory; mkdirs creates the folder when it is
        // missing and does nothing when it is already there.
        File folder = new File("conf" + File.separator + "CustomMonitors");
        folder.mkdirs();
        definition = new File(folder, "ConfTestType.xml");
        Files.writeString(definition.toPath(), xml);
    }

    @AfterAll
    static void removeDefinition() {
        definition.delete();
    }

    @Test
    void typeAndArgumentSettingsAreReadFromTheDefinition() {
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        assertTrue(conf.getConfSupportedMonTypes().contains(TYPE));
        // The type comes from Periodicity="Daily" on TYPE-DESCRIPTION.
        assertTrue(conf.getMonitorTypesDaily().contains(TYPE));
        assertEquals("AM_CONFTEST_RESPONSE", conf.getResponseTimeArchivalTable(TYPE));
        assertEquals("conftest-snmp.xml", conf.getSNMPFileMap().get(TYPE));
        // Only host has Unique="YES"; port is mandatory but not unique, so it is absent.
        assertEquals(List.of("host"), conf.getUniqueParams(TYPE));
        assertEquals(Map.of("host", "hostname"), conf.getUniqueParamsVsRestAPIKey(TYPE));
        // A type no definition names has none of these.
        assertFalse(conf.getMonitorTypesDaily().contains("NoSuchType"));
        // For an unknown type the archival table is null, while the unique parameter list is empty
        // rather than null.
        assertNull(conf.getResponseTimeArchivalTable("NoSuchType"));
        assertTrue(conf.getUniqueParams("NoSuchType").isEmpty());
    }

    @Test
    void attributeSettingsAreReadFromTheDefinition() {
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        // Only version has Config="YES", and it also carries the DataType, I18N and TrimSize
        // settings checked next.
        assertEquals(List.of("990002"), conf.getConfigidsList(TYPE));
        assertEquals(Map.of("990002", "VARCHAR(1000)"), conf.getDataType(TYPE));
        assertEquals(List.of("990002"), conf.getI18NidsList(TYPE));
        assertEquals("20", conf.getAttIdVsTrimSize("990002"));
        // requests has no TrimSize, so null comes back.
        assertNull(conf.getAttIdVsTrimSize("990001"));

        HashMap handling = conf.getDatahandlingMap(TYPE);
        // Raw attributes are split by where they sit: requests, in SCALAR, goes to the scalar
        // list; used, in table Disks, goes to the tabular list and to the per-table map.
        assertEquals(List.of("990001"), handling.get("SCALARRAWATTRIBUTELIST"));
        assertEquals(List.of("990011"), handling.get("TABULARRAWATTRIBUTELIST"));
        assertEquals(Map.of("Disks", List.of("990011")), conf.getRawattsintablemap(TYPE));
        // The keys here are Integer ids, 990011, while the other maps use String ids; the value is
        // the attribute name.
        assertEquals(Map.of(990011, "used"), conf.getAttrwithClearAlert(TYPE));

        Properties dataTables = conf.getAttWithNoUnlimitedDataVsDTable(TYPE);
        assertEquals("AM_CONFTEST_REQUESTS", dataTables.getProperty("990001"));
        // Only requests has a DataTable; used has an ArchivalTable instead, so this map holds a
        // single entry.
        assertEquals(1, dataTables.size());
        // Every attribute of the table is listed, "" where it has no archival table of its own.
        Properties archival = conf.getAttributeIdVsArchivalTableName(TYPE + "#Disks");
        assertEquals("AM_CONFTEST_DISK", archival.getProperty("990011"));
        assertEquals("", archival.getProperty("990012"));
        assertEquals(2, archival.size());
        // Partitions has no attribute with an ArchivalTable, and for it the whole result is null
        // rather than a map of blanks.
        assertNull(conf.getAttributeIdVsArchivalTableName(TYPE + "#Partitions"));

        // The DCComponent Perf on the scalar requests maps to a Properties entry whose
        // MappedAttributes list holds its id.
        assertEquals(List.of("990001"), ((Properties) conf.getPerformanceDataCollectionMap(TYPE).get("Perf")).get("MappedAttributes"));
        // For a table, DCComponent maps the component name to a single String id; Partitions has
        // none, so its map is empty.
        assertEquals(Map.of("DiskPerf", "990011"), conf.getDCComponentinTableAttr(TYPE, "Disks"));
        assertTrue(conf.getDCComponentinTableAttr(TYPE, "Partitions").isEmpty());
    }

    @Test
    void tableSettingsAreReadFromTheDefinition() {
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        // Only Disks has a PollCount; Partitions is absent from the map, and getTablePollCount
        // gives 0 for it.
        assertEquals(Map.of("Disks", 3), conf.getTableWithPollCount(TYPE));
        assertEquals(3, conf.getTablePollCount(TYPE, "Disks"));
        assertEquals(0, conf.getTablePollCount(TYPE, "Partitions"));
        assertEquals("Disks", conf.getParentTable(TYPE, "Partitions"));
        // A table without ParentTable gives "" rather than null.
        assertEquals("", conf.getParentTable(TYPE, "Disks"));
        assertTrue(conf.isParentTable(TYPE, "Disks"));
        assertFalse(conf.isParentTable(TYPE, "Partitions"));
        assertTrue(conf.isMonitorHasParentTable(TYPE));
        // Partitions, the table with a ParentTable, is the only secondary table listed.
        assertEquals(new ArrayList<>(List.of("Partitions")), conf.getAllSecondaryMOTableName(TYPE));
        assertEquals("#", conf.getPrimaryColumnDelimiter(TYPE, "Partitions"));
        // Create-MO="NO" gives false for Partitions; Disks has no Create-MO and gives true.
        assertFalse(conf.createNewMOForRows(TYPE, "Partitions"));
        assertTrue(conf.createNewMOForRows(TYPE, "Disks"));
        // Row settings are keyed as type, "_", table and "_ROW". RetainAllRows="YES" becomes
        // "true", and since only Disks sets it, the map has one entry.
        Properties rows = (Properties) conf.getRowhandlingMap(TYPE).get(TYPE + "_Disks_ROW");
        assertEquals("true", rows.getProperty("retainAllRows"));
        assertEquals(1, conf.getRowhandlingMap(TYPE).size());
    }

    @Test
    void anUnclosedDefinitionReportsItsParseError() throws Exception {
        // The file is written to the temp folder, not conf/CustomMonitors, and loaded directly
        // through the parser.
        File bad = File.createTempFile("conftest", ".xml");
        try {
            // The MONITOR element is never closed, so parsing has to fail.
            Files.writeString(bad.toPath(), "<?xml version=\"1.0\"?>\n<MONITOR>\n");
            ConfMonitorParseException e = assertThrows(ConfMonitorParseException.class, () -> new ConfMonitorXMLParser().loadConfiguration(bad));
            // The wrapped cause is checked, so the test fails when it is a NullPointerException
            // instead of the parse failure itself.
            assertFalse(e.getCause() instanceof NullPointerException, String.valueOf(e.getCause()));
        } finally {
            bad.delete();
        }
    }
}
