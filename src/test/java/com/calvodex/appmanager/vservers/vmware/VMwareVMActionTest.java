package com.calvodex.appmanager.vservers.vmware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.AlarmActionsTest;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import serverstandin.VSphereStandIn;

/**
 * The VMware virtual machine actions (types 101 start, 102 stop, 103 restart; VMUtil and
 * VMWareUtil), run by a critical alarm of an ESX host monitor added and polled from the vSphere
 * API stand-in: each selected machine is powered on or off over the API, and the action's mail
 * (on the local mail server) holds the result of each.
 */
class VMwareVMActionTest {

    static final String TAG = UUID.randomUUID().toString().substring(0, 8);
    static VSphereStandIn esx;
    static int host;
    /** The VM monitors by name. */
    static final java.util.Map<String, Integer> vms = new java.util.HashMap<>();
    /** HttpsURLConnection's default host name check before the actions log in to the host. */
    static HostnameVerifier defaultVerifier;

    @BeforeAll
    static void start() throws Exception {
        defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        esx = new VSphereStandIn("root", "esxpass", String.join("\n",
                "object Folder ha-folder-root", "prop childEntity ArrayOfManagedObjectReference Datacenter:ha-datacenter",
                "object Datacenter ha-datacenter", "prop name xsd:string ha-datacenter", "prop hostFolder ManagedObjectReference Folder:ha-folder-host",
                "prop vmFolder ManagedObjectReference Folder:ha-folder-vm",
                "object Folder ha-folder-host", "prop childEntity ArrayOfManagedObjectReference ComputeResource:ha-compute-res",
                "object ComputeResource ha-compute-res", "prop host ArrayOfManagedObjectReference HostSystem:ha-host",
                "object HostSystem ha-host", "prop name xsd:string esx2.local", "prop runtime.powerState HostSystemPowerState poweredOn",
                "prop summary.config.product.vendor xsd:string VMware, Inc.", "prop summary.config.product.version xsd:string 6.7.0",
                "prop summary.hardware.vendor xsd:string Dell Inc.", "prop summary.hardware.model xsd:string PowerEdge R640",
                "prop summary.hardware.cpuModel xsd:string Xeon Gold 6130", "prop summary.hardware.cpuMhz xsd:int 2100", "prop summary.hardware.numCpuCores xsd:short 16",
                "object Folder ha-folder-vm", "prop childEntity ArrayOfManagedObjectReference VirtualMachine:11,VirtualMachine:12,VirtualMachine:13",
                "object VirtualMachine 13", "prop name xsd:string old01", "prop summary.runtime.powerState VirtualMachinePowerState poweredOff",
                "prop summary.config.vmPathName xsd:string [ds1] old01/old01.vmx",
                "object VirtualMachine 11", "prop name xsd:string app01", "prop summary.config.uuid xsd:string 4211a3b2-0011",
                "prop summary.runtime.powerState VirtualMachinePowerState poweredOn", "prop summary.config.vmPathName xsd:string [ds1] app01/app01.vmx",
                "object VirtualMachine 12", "prop name xsd:string batch01", "prop summary.config.uuid xsd:string 4211a3b2-0012",
                "prop summary.runtime.powerState VirtualMachinePowerState poweredOff", "prop summary.config.vmPathName xsd:string [ds1] batch01/batch01.vmx", ""));
        BackEnd.start();
        Monitors.Added added = Monitors.add("VMWare ESX/ESXi", "esx-actions", 1, VMwareESXMonitorTest.args(esx.port(), "esxpass"));
        assertTrue(added.resourceId > 0, added.log);
        host = added.resourceId;
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(host, 180000));
        for (List<String> vm : Monitors.rows("select m.DISPLAYNAME, m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID"
                + " and m.TYPE='VirtualMachine'", (long) host)) {
            vms.put(vm.get(0), Integer.valueOf(vm.get(1)));
        }
        assertEquals("[app01, batch01, old01]", new java.util.TreeSet<>(vms.keySet()).toString());
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_MAILSETTINGS (ID,HOST,PORT) select 1,'localhost','25' where not exists (select 1 from AM_MAILSETTINGS where ID=1)");
        }
    }

    /**
     * The VM action (its type, which machines: selection type and target, the wait for each task
     * in seconds) with its mail action, run at a critical value of the host's attribute; returns
     * the mail's text, its tags replaced by "|".
     */
    static String raise(int id, int attr, int type, int selection, int target, int delay) throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values (" + id + ",'esx" + id + "',1,'GT',90,'High','GT',80,'Busy','LE',80,'Fine')");
            st.execute("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (" + host + "," + attr + "," + id + ")");
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (" + id + ",'vms" + id + "'," + type + ")");
            st.execute("insert into AM_JREACTIONS (ID,TYPE,DELAY,EMAIL_ACTION_ID,TARGET_RESID) values (" + id + "," + selection + "," + delay + "," + (id + 1) + "," + target + ")");
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (" + (id + 1) + ",'apm@localhost','root+vm" + TAG
                    + "@localhost','VM " + id + " " + TAG + " on $MONITORNAME','Machines',2,1)");
            st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + host + "," + attr + ",1," + id + ")");
        }
        AMCacheHandler.setThresholdProfileinCache(String.valueOf(id));
        AMCacheHandler.setThresholdconfiguration(host + "_" + attr);
        assertEquals(1, new AMThresholdApplier().applyThreshold(host, attr, 95L, System.currentTimeMillis()));
        String mail = AlarmActionsTest.waitForMail("VM " + id + " " + TAG, 90000);
        // the alarm's values in the mail action's subject
        assertTrue(mail.contains("Subject: VM " + id + " " + TAG + " on esx-actions"), mail);
        return AlarmActionsTest.htmlBody(mail).replaceAll("<[^>]*>", "|").replaceAll("\\s*\\|[|\\s]*", "|");
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        esx.stop();
    }

    /**
     * Stop, for every machine of the host (selection 3, the host the target), waiting 30 s for
     * each task: the running one is powered off, the one already off gets its task's error.
     */
    @Test
    void alarmStopsTheHostsVirtualMachinesAndMailsEachResult() throws Exception {
        int app = vms.get("app01");
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(app, 180000));
        String body = raise(900102, 7503, 102, 3, host, 30);
        assertTrue(esx.powerCalls.containsAll(List.of("PowerOffVM_Task VirtualMachine:11", "PowerOffVM_Task VirtualMachine:12")), esx.powerCalls.toString());
        assertEquals("poweredOff", esx.powerState("11"));
        assertTrue(body.contains("|Action Name|vms900102|") && body.contains("|app01|Stop VM|Success|"), body);
        assertTrue(body.contains("|batch01|Stop VM|Failed|The attempted operation cannot be performed in the current state (Powered off).|"), body);
        assertSame(defaultVerifier, HttpsURLConnection.getDefaultHostnameVerifier());
        // the next poll of the machine finds it off
        long end = System.currentTimeMillis() + 150000;
        String availability;
        do {
            Thread.sleep(2000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) app);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
    }

    /** Start, for one machine (selection 4, the machine the target), which the host no longer has. */
    @Test
    void machineGoneFromTheHostFailsWithItsName() throws Exception {
        esx.remove("13");
        String body = raise(900104, 7504, 101, 4, vms.get("old01"), 30);
        assertTrue(body.contains("|old01|Start VM|Failed|No virtual machine old01|") && !body.contains("app01"), body);
        assertTrue(!esx.powerCalls.contains("PowerOnVM_Task VirtualMachine:13"), esx.powerCalls.toString());
    }
}
