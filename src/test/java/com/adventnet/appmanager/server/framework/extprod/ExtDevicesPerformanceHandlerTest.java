/*
 * Checks that collectAndSynchData, run as a managed IT360 server, writes AM_ManagedObjectData rows
 * only for the external device associated with the OpManager product. start inserts two products,
 * a resource of type ExtDevTest for each, an attribute for that type, the product associations and
 * one details row per device. stop deletes these rows, child tables first, and clears the two
 * static flags that the test sets.
 */
package com.adventnet.appmanager.server.framework.extprod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The hourly copy of the associated external devices' status on a managed IT360 server: only the
 * devices of OpManager are copied.
 */
class ExtDevicesPerformanceHandlerTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // Both devices get the same statuses, so only the associated product separates them.
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_INTEGRATEDPRODUCTS (ID,PRODUCT_NAME) values (9005431,'OpManager'),(9005432,'ServiceDesk')");
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10005431,'extopm','ExtDevTest','extopm'),(10005432,'extsdp','ExtDevTest','extsdp')");
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (9005431,'ExtDevTest','Health',2,'Health','')");
            st.execute("insert into AM_AssociatedExtDevices (RESID,PRODUCTID) values (10005431,9005431),(10005432,9005432)");
            st.execute("insert into ExternalDeviceDetails (PRODUCTID,NAME,AVASTATUS,HEALTHSTATUS) values (9005431,'extopm','1','5'),(9005432,'extsdp','1','5')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // The flags are static, so they are reset before cleanup to keep later classes in this JVM
        // from running as a managed IT360 server.
        Constants.isIt360 = false;
        EnterpriseUtil.isManagedServer = false;
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Deleting in the reverse of the insert order removes rows that refer to a resource or
            // product before the resource or product itself.
            st.execute("delete from AM_ManagedObjectData where RESID in (10005431,10005432)");
            st.execute("delete from ExternalDeviceDetails where NAME in ('extopm','extsdp')");
            st.execute("delete from AM_AssociatedExtDevices where RESID in (10005431,10005432)");
            st.execute("delete from AM_ATTRIBUTES where ATTRIBUTEID=9005431");
            st.execute("delete from AM_ManagedObject where RESOURCEID in (10005431,10005432)");
            st.execute("delete from AM_INTEGRATEDPRODUCTS where ID in (9005431,9005432)");
        }
        BackEnd.stop();
    }

    @Test
    void aManagedIt360ServerCopiesOnlyTheOpManagerDevices() throws Exception {
        Constants.isIt360 = true;
        EnterpriseUtil.isManagedServer = true;
        ExtDevicesPerformanceHandler.collectAndSynchData();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("select RESID from AM_ManagedObjectData where RESID in (10005431,10005432) group by RESID order by RESID")) {
            assertEquals(true, rs.next());
            assertEquals(10005431L, rs.getLong(1));
            assertEquals(false, rs.next());
        }
    }
}
