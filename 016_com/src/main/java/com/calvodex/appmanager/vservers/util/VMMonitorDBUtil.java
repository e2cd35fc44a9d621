/*
 * Supplies the property paths and performance counter names that VMware discovery and polling ask
 * for, grouped by entity type. At class load, a static block fills a fixed map from entity type to
 * property list, which getEntityDiscoveryProps and getEnityPropsForDiscovery read. The poll lists
 * for hosts, virtual machines and common host properties are instead read from the database
 * through pooled prepared statements. Each of these lists is cached in a static field after its
 * first non-empty load. Every row becomes a map with four keys: entity type, variable path, source
 * entity and poll interval.
 */
package com.calvodex.appmanager.vservers.util;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VMMonitorDBUtil {

    /**
     * Pool ids of the prepared statements that getPropsToPoll fetches; each stays -1 unless it is
     * assigned outside this class, and getPropsToPoll passes it unchanged to
     * fetchPreparedStatement.
     */
    static int prepStmtToGetDiscoveryProps = -1;
    static int prepStmtToGetHostPerfProps = -1;
    static int prepStmtToGetVMPerfProps = -1;
    static int prepStmtToGetCommonHostProps = -1;

    /**
     * Maps entity type to a list of property paths; the static block puts seven keys: HostSystem,
     * Datastore, VirtualMachine, and the _Child and _ChildPerf variants of the last two.
     */
    static Map<String, List> vmwareEntityProp = new HashMap<String, List>();
    /**
     * Caches for getPropsToPoll results; an empty list means not loaded yet.
     */
    static List<Map> hostPropsToPoll = new ArrayList<Map>();
    static List<Map> vmPropsToPoll = new ArrayList<Map>();
    static List<Map> hostCommonPropsToPoll = new ArrayList<Map>();
    static {
        // Dotted paths name nested host properties such as summary.hardware.memorySize; "vm" gives
        // the host's virtual machine references.
        List hostSystemProps = new ArrayList();
        hostSystemProps.add("name");
        hostSystemProps.add("overallStatus");
        hostSystemProps.add("vm");
        hostSystemProps.add("summary.config.product.version");
        hostSystemProps.add("summary.config.product.build");
        hostSystemProps.add("summary.config.product.vendor");
        hostSystemProps.add("summary.hardware.vendor");
        hostSystemProps.add("summary.hardware.model");
        hostSystemProps.add("summary.hardware.uuid");
        hostSystemProps.add("runtime.connectionState");
        hostSystemProps.add("runtime.powerState");
        hostSystemProps.add("runtime.inMaintenanceMode");
        hostSystemProps.add("runtime.bootTime");
        hostSystemProps.add("summary.hardware.cpuMhz");
        hostSystemProps.add("summary.hardware.numCpuCores");
        hostSystemProps.add("summary.hardware.numCpuThreads");
        hostSystemProps.add("summary.hardware.cpuMhz");
        hostSystemProps.add("summary.hardware.cpuModel");
        hostSystemProps.add("summary.hardware.memorySize");
        hostSystemProps.add("summary.hardware.numHBAs");
        hostSystemProps.add("summary.hardware.numNics");
        hostSystemProps.add("config.network.vswitch");
        hostSystemProps.add("config.network.portgroup");
        hostSystemProps.add("config.network.pnic");
        hostSystemProps.add("config.storageDevice.hostBusAdapter");
        hostSystemProps.add("config.storageDevice.scsiLun");
        hostSystemProps.add("config.storageDevice.scsiTopology");
        hostSystemProps.add("config.storageDevice.multipathInfo");
        hostSystemProps.add("config.network.vnic");

        // Full property set for a virtual machine, including its CPU and memory allocation
        // settings and its disk, datastore and network layout.
        List vmachineProps = new ArrayList();
        vmachineProps.add("name");
        vmachineProps.add("summary.config.uuid");
        vmachineProps.add("summary.guest.hostName");
        vmachineProps.add("summary.guest.ipAddress");
        vmachineProps.add("config.guestFullName");
        vmachineProps.add("summary.runtime.powerState");
        vmachineProps.add("summary.runtime.connectionState");
        vmachineProps.add("summary.runtime.bootTime");
        vmachineProps.add("guest.guestFullName");
        vmachineProps.add("summary.config.vmPathName");
        vmachineProps.add("guest.toolsVersion");
        vmachineProps.add("summary.config.numCpu");
        vmachineProps.add("config.cpuAffinity");
        vmachineProps.add("summary.config.memorySizeMB");
        vmachineProps.add("summary.config.numVirtualDisks");
        vmachineProps.add("guest.net");
        vmachineProps.add("layout.disk");
        vmachineProps.add("config.cpuAllocation.limit");
        vmachineProps.add("config.cpuAllocation.reservation");
        vmachineProps.add("config.cpuAllocation.expandableReservation");
        vmachineProps.add("config.cpuAllocation.shares.level");
        vmachineProps.add("config.cpuAllocation.shares");
        vmachineProps.add("config.memoryAllocation.limit");
        vmachineProps.add("config.memoryAllocation.reservation");
        vmachineProps.add("config.memoryAllocation.expandableReservation");
        vmachineProps.add("config.memoryAllocation.shares.level");
        vmachineProps.add("config.memoryAllocation.shares");
        vmachineProps.add("guest.disk");
        vmachineProps.add("datastore");

        // Smaller property set for a virtual machine polled as a child entity.
        List vmachineChildProps = new ArrayList();
        vmachineChildProps.add("name");
        vmachineChildProps.add("summary.config.uuid");
        vmachineChildProps.add("overallStatus");
        vmachineChildProps.add("guest.guestFullName");
        vmachineChildProps.add("guest.guestFamily");
        vmachineChildProps.add("guest.guestState");
        vmachineChildProps.add("guestHeartbeatStatus");
        vmachineChildProps.add("runtime.powerState");
        vmachineChildProps.add("summary.config.numCpu");

        // Counter names follow the group.counter.rollup form, so cpu.usage.average is the averaged
        // CPU usage counter; the summation entries count events, such as disk reads, per interval.
        List vmachineChildPerfProps = new ArrayList();
        vmachineChildPerfProps.add("cpu.usage.average");
        vmachineChildPerfProps.add("mem.usage.average");
        vmachineChildPerfProps.add("disk.usage.average");
        vmachineChildPerfProps.add("net.usage.average");
        vmachineChildPerfProps.add("cpu.usagemhz.average");
        vmachineChildPerfProps.add("mem.active.average");
        vmachineChildPerfProps.add("mem.vmmemctl.average");
        vmachineChildPerfProps.add("mem.overhead.average");
        vmachineChildPerfProps.add("mem.shared.average");
        vmachineChildPerfProps.add("mem.swapped.average");
        vmachineChildPerfProps.add("mem.granted.average");
        vmachineChildPerfProps.add("disk.read.average");
        vmachineChildPerfProps.add("disk.write.average");
        vmachineChildPerfProps.add("disk.numberRead.summation");
        vmachineChildPerfProps.add("disk.numberWrite.summation");
        vmachineChildPerfProps.add("net.received.average");
        vmachineChildPerfProps.add("net.transmitted.average");
        vmachineChildPerfProps.add("net.packetsRx.summation");
        vmachineChildPerfProps.add("net.packetsTx.summation");

        // Host counterpart of the child set; "vm" lets the host's virtual machines be found from
        // it.
        List hostSystemChildProps = new ArrayList();
        hostSystemChildProps.add("name");
        hostSystemChildProps.add("overallStatus");
        hostSystemChildProps.add("summary.hardware.memorySize");
        hostSystemChildProps.add("summary.hardware.numCpuThreads");
        hostSystemChildProps.add("summary.hardware.numCpuCores");
        hostSystemChildProps.add("summary.hardware.cpuMhz");
        hostSystemChildProps.add("vm");

        // Host counters; besides those shared with virtual machines, it adds host-only memory
        // counters such as mem.consumed, mem.heap and mem.sysUsage.
        List hostSystemChildPerfProps = new ArrayList();
        hostSystemChildPerfProps.add("cpu.usage.average");
        hostSystemChildPerfProps.add("mem.usage.average");
        hostSystemChildPerfProps.add("disk.usage.average");
        hostSystemChildPerfProps.add("net.usage.average");
        hostSystemChildPerfProps.add("cpu.usagemhz.average");
        hostSystemChildPerfProps.add("mem.consumed.average");
        hostSystemChildPerfProps.add("mem.active.average");
        hostSystemChildPerfProps.add("mem.overhead.average");
        hostSystemChildPerfProps.add("mem.reservedCapacity.average");
        hostSystemChildPerfProps.add("mem.shared.average");
        hostSystemChildPerfProps.add("mem.granted.average");
        hostSystemChildPerfProps.add("mem.swapused.average");
        hostSystemChildPerfProps.add("mem.heap.average");
        hostSystemChildPerfProps.add("mem.sysUsage.average");
        hostSystemChildPerfProps.add("disk.read.average");
        hostSystemChildPerfProps.add("disk.write.average");
        hostSystemChildPerfProps.add("disk.numberRead.summation");
        hostSystemChildPerfProps.add("disk.numberWrite.summation");
        hostSystemChildPerfProps.add("net.received.average");
        hostSystemChildPerfProps.add("net.transmitted.average");
        hostSystemChildPerfProps.add("net.packetsRx.summation");
        hostSystemChildPerfProps.add("net.packetsTx.summation");

        // The initial capacity of 15 is only a sizing hint; the list holds seven paths.
        List datastoreProps = new ArrayList(15);
        datastoreProps.add("capability");
        datastoreProps.add("host");
        datastoreProps.add("summary.name");
        datastoreProps.add("summary.accessible");
        datastoreProps.add("summary.capacity");
        datastoreProps.add("summary.freeSpace");
        datastoreProps.add("summary.type");

        // Registers each list under its type key; getEntityDiscoveryProps works only for keys put
        // here.
        vmwareEntityProp.put("HostSystem", hostSystemProps);
        vmwareEntityProp.put("Datastore", datastoreProps);
        vmwareEntityProp.put("VirtualMachine", vmachineProps);
        vmwareEntityProp.put("VirtualMachine_Child", vmachineChildProps);
        vmwareEntityProp.put("VirtualMachine_ChildPerf", vmachineChildPerfProps);
        vmwareEntityProp.put("HostSystem_Child", hostSystemChildProps);
        vmwareEntityProp.put("HostSystem_ChildPerf", hostSystemChildPerfProps);
    }

    /**
     * Loads once and then serves the cached list; if the query returned no rows, the list stays
     * empty and each later call queries again.
     */
    public static List<Map> getHostPropsToPoll() {
        if(hostPropsToPoll.isEmpty()) {
            hostPropsToPoll = getPropsToPoll(prepStmtToGetHostPerfProps);
        }
        return hostPropsToPoll;
    }

    /**
     * Same lazy load as the host list, using the virtual machine statement id.
     */
    public static List<Map> getVMPropsToPoll() {
        if(vmPropsToPoll.isEmpty()) {
            vmPropsToPoll = getPropsToPoll(prepStmtToGetVMPerfProps);
        }

        return vmPropsToPoll;
    }

    /**
     * Same lazy load, using the common host statement id.
     */
    public static List<Map> getCommonHostPropsToPoll() {
        if(hostCommonPropsToPoll.isEmpty()) {
            hostCommonPropsToPoll = getPropsToPoll(prepStmtToGetCommonHostProps);
        }

        return hostCommonPropsToPoll;
    }

    /**
     * Runs the pooled statement and turns each row into a map; after a query failure the rows read
     * so far are returned, and a null result set gives an empty list.
     */
    private static List getPropsToPoll(int prepStmtId) {
        PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepStmtId);
        ResultSet rs = null;
        List result = new ArrayList(29);
        try {
            PreparedStatement preparedStmt = ps.getPreparedStatement();
            rs = NmsUtil.relapi.executeQuery(preparedStmt);
            if(rs != null) {
                // Replaces the list made above with a fresh one of the same size hint before rows
                // are added.
                result = new ArrayList(29);
                while (rs.next()) {
                    Map pollProp = new HashMap(10);
                    String entityName = rs.getString("ENTITY_TYPE");
                    String varPath = rs.getString("VAR_PATH");
                    String srcEntity = rs.getString("SRC_ENTITY");
                    int interval = rs.getInt("POLL_INTERVAL");
                    pollProp.put("ENTITY_TYPE",entityName);
                    pollProp.put("VAR_PATH",varPath);
                    pollProp.put("SRC_ENTITY",srcEntity);
                    // POLL_INTERVAL is stored as a boxed Integer; a SQL NULL reads as 0.
                    pollProp.put("POLL_INTERVAL",interval);
                    result.add(pollProp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null){
                try {
                    rs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns the statement to the pool in finally, so a failed query does not keep
            // holding it.
            NmsUtil.relapi.returnPreparedStatement(ps);
        }
        return result;
    }

    /**
     * Both branches return the same shared static map, so any change a caller makes to it is seen
     * by every later caller.
     */
    public static Map getEnityPropsForDiscovery(){
        if(!vmwareEntityProp.isEmpty()) {
            return vmwareEntityProp;
        }
        return vmwareEntityProp;
    }

    /**
     * Builds a new two-entry array on each call, so callers may change it freely.
     */
    public static String[] getVMDiscoveryProps() {
        String[] vmDiscoveryProps = new String[2];
        vmDiscoveryProps[0] = "name";
        vmDiscoveryProps[1] = "summary.config.uuid";
        return vmDiscoveryProps;
    }

    /**
     * type must be one of the keys set in the static block; an unknown type makes get return null,
     * and toArray then throws a NullPointerException. For "Datastore" the result is the seven
     * datastore paths in insertion order.
     */
    public static String[] getEntityDiscoveryProps(String type) {
        List propList = vmwareEntityProp.get(type);
        String[] props = (String[]) propList.toArray(new String[propList.size()]);
        return props;
    }
}
