/*
 * Holds the VMware property lists and database lookups for ESX host, virtual machine, cluster and
 * datastore monitors. A static block fills fixed lists of vSphere property paths and performance
 * counter names per entity type, and getters hand these out directly; the poll-property lists
 * instead come from pooled prepared statements and load on first use. Two uuid data table names
 * are read once from AM_ATTRIBUTES_EXT and cached, and isESXpresent uses the host one to find an
 * ESX monitor by uuid before trying its name. The last three methods write and read
 * AM_DATASTORE_RESOURCE_MAPPING, which links a datastore uuid to the resources that use it.
 */
package com.calvodex.appmanager.vservers.util;

import com.adventnet.appmanager.db.AMConnectionPool;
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
     * Statement ids for the pool in NmsUtil.relapi; the last three, which start at -1, are passed
     * to getPropsToPoll by the lazy getters below.
     */
    static int prepStmtToGetDiscoveryProps =-1;
    static int prepStmtToGetHostPerfProps = -1;
    static int prepStmtToGetVMPerfProps = -1;
    static int prepStmtToGetCommonHostProps = -1;

    /**
     * Maps an entity key to its ordered property paths; filled once in the static block and
     * returned as the same object, not a copy.
     */
    static Map<String,List> vmwareEntityProp = new HashMap<String,List>();
    /**
     * Caches of getPropsToPoll rows; an empty list means not loaded, so a query that returns no
     * rows is run again on the next call.
     */
    static List<Map> hostPropsToPoll = new ArrayList<Map>();
    static List<Map> vmPropsToPoll = new ArrayList<Map>();
    static List<Map> hostCommonPropsToPoll = new ArrayList<Map>();
    /**
     * Holds the very Datacenter and Cluster list objects that vmwareEntityProp holds, so a change
     * through one map shows in the other.
     */
    private static Map<String,List> vcenterPollingProps = new HashMap<String,List>();
    private static List<String> clusterDCProps = new ArrayList<String>();
    /**
     * Cached DATATABLE names; null means not loaded, and an empty or failed lookup leaves null so
     * the next call queries again.
     */
    private static String vmUUIDTable = null;
    private static String hostUUIDTable = null;

    static {

        // Each string is a vSphere property path with dots for nested fields; list order is the
        // order getEntityDiscoveryProps returns.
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
        vmachineProps.add("config.uuid");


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

        // The _ChildPerf lists hold performance counter names in group.name.rollup form, such as
        // cpu.usage.average, not property paths.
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

        List hostSystemChildProps = new ArrayList();
        hostSystemChildProps.add("name");
        hostSystemChildProps.add("overallStatus");
        hostSystemChildProps.add("summary.hardware.memorySize");
        hostSystemChildProps.add("summary.hardware.numCpuThreads");
        hostSystemChildProps.add("summary.hardware.numCpuCores");
        hostSystemChildProps.add("summary.hardware.cpuMhz");
        hostSystemChildProps.add("vm");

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

        List datastoreProps = new ArrayList(15);//NO I18N
        datastoreProps.add("capability");
        datastoreProps.add("host");
        datastoreProps.add("summary.name");
        datastoreProps.add("summary.accessible");
        datastoreProps.add("summary.capacity");
        datastoreProps.add("summary.freeSpace");
        datastoreProps.add("summary.type");

        List datacenterProps = new ArrayList(15);   //NO I18N
        datacenterProps.add("name");
        datacenterProps.add("parent");
        datacenterProps.add("overallStatus");
        datacenterProps.add("network");
        datacenterProps.add("datastore");

        List clusterProps = new ArrayList(15);   //NO I18N
        clusterProps.add("name");
        clusterProps.add("parent");
        clusterProps.add("overallStatus");
        clusterProps.add("summary.numHosts");
        clusterProps.add("summary.totalCpu");
        clusterProps.add("summary.totalMemory");
        clusterProps.add("summary.effectiveCpu");
        clusterProps.add("summary.effectiveMemory");
        clusterProps.add("summary.numCpuCores");
        clusterProps.add("summary.numCpuThreads");
        clusterProps.add("network");
        clusterProps.add("datastore");

        // getEntityDiscoveryProps looks up by these exact nine keys, so a managed object type name
        // such as ClusterComputeResource has no entry.
        vmwareEntityProp.put("HostSystem",hostSystemProps);
        vmwareEntityProp.put("Datacenter",datacenterProps);
        vmwareEntityProp.put("Cluster",clusterProps);
        vmwareEntityProp.put("Datastore",datastoreProps);
        vmwareEntityProp.put("VirtualMachine",vmachineProps);
        vmwareEntityProp.put("VirtualMachine_Child",vmachineChildProps);
        vmwareEntityProp.put("VirtualMachine_ChildPerf",vmachineChildPerfProps);
        vmwareEntityProp.put("HostSystem_Child",hostSystemChildProps);
        vmwareEntityProp.put("HostSystem_ChildPerf",hostSystemChildPerfProps);

        List hostSysDiscvryProps = new ArrayList();
        hostSysDiscvryProps.add("name");
        hostSysDiscvryProps.add("summary.hardware.uuid");

        List vmachineDiscvryProps = new ArrayList();
        vmachineDiscvryProps.add("name");
        vmachineDiscvryProps.add("summary.config.uuid");
        vmachineDiscvryProps.add("summary.guest.hostName");
        vmachineDiscvryProps.add("summary.guest.ipAddress");

        vcenterPollingProps.put("Datacenter",datacenterProps);
        vcenterPollingProps.put("Cluster",clusterProps);

        // Cluster-level counter names, returned as the same list object by getVCenterPropsForDC.
        clusterDCProps.add("clusterServices.cpufairness.latest");
        clusterDCProps.add("clusterServices.memfairness.latest");
        clusterDCProps.add("clusterServices.effectivecpu.average");
        clusterDCProps.add("clusterServices.effectivemem.average");

    }

    /**
     * Loads through getPropsToPoll on first use and then returns the cached list; the next two
     * getters follow the same pattern with their own statement id.
     */
    public static List<Map> getHostPropsToPoll(){

        if(hostPropsToPoll.isEmpty()){
            hostPropsToPoll = getPropsToPoll(prepStmtToGetHostPerfProps);
        }
        return hostPropsToPoll;
    }

    public static List<Map> getVMPropsToPoll(){

        if(vmPropsToPoll.isEmpty()){
            vmPropsToPoll = getPropsToPoll(prepStmtToGetVMPerfProps);
        }
        return vmPropsToPoll;
    }

    public static List<Map> getCommonHostPropsToPoll(){

        if(hostCommonPropsToPoll.isEmpty()){
            hostCommonPropsToPoll = getPropsToPoll(prepStmtToGetCommonHostProps);
        }
        return hostCommonPropsToPoll;
    }

    /**
     * Checks out the pooled statement by id, runs it and turns each row into a map keyed
     * ENTITY_TYPE, VAR_PATH, SRC_ENTITY and POLL_INTERVAL, the interval boxed as Integer. A null
     * result set gives an empty list; an exception while reading returns the rows read so far.
     */
    private static List getPropsToPoll(int prepStmtId){

        PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepStmtId);
        ResultSet rs = null;
        PreparedStatement preparedStmt = null;
        List result = new ArrayList(29);
        try{
            preparedStmt = ps.getPreparedStatement();
            rs = NmsUtil.relapi.executeQuery(preparedStmt);
            if(rs!=null){

                result = new ArrayList(29);
                while(rs.next()){

                    Map pollProp = new HashMap(10);
                    String entityName = rs.getString("ENTITY_TYPE");
                    String varPath = rs.getString("VAR_PATH");
                    String srcEntity = rs.getString("SRC_ENTITY");
                    int interval = rs.getInt("POLL_INTERVAL");

                    pollProp.put("ENTITY_TYPE",entityName);
                    pollProp.put("VAR_PATH",varPath);
                    pollProp.put("SRC_ENTITY",srcEntity);
                    pollProp.put("POLL_INTERVAL",interval);

                    result.add(pollProp);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {

            if(rs!=null){
                try{
                    rs.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The statement goes back to the pool on every path, including after a failure.
            NmsUtil.relapi.returnPreparedStatement(ps);
        }
        return result;
    }

    /**
     * Both branches return the same static map, so callers always get the shared map itself.
     */
    public static Map getEnityPropsForDiscovery(){

        if(!vmwareEntityProp.isEmpty()){
            return vmwareEntityProp;
        }
        return vmwareEntityProp;
    }

    public static Map getVCenterPropsForDiscovery(){

        return vcenterPollingProps;
    }

    public static List getVCenterPropsForDC(){

        return clusterDCProps;
    }

    /**
     * A new two-element array on each call, so a caller changing it affects no other caller.
     */
    public static String[] getVMDiscoveryProps(){

        String[] vmDiscoveryProps = new String[2];
        vmDiscoveryProps[0] = "name";
        vmDiscoveryProps[1] = "summary.config.uuid";

        return vmDiscoveryProps;
    }

    /**
     * type must be one of the nine keys of vmwareEntityProp; any other gives a null list and a
     * NullPointerException at propList.size(). Example: Datastore gives seven strings, starting
     * with capability and ending with summary.type.
     */
    public static String[] getEntityDiscoveryProps(String type){

        String[] props=null;
        List propList = vmwareEntityProp.get(type);
        props = (String[])propList.toArray(new String[propList.size()]);
        return props;
    }

    /**
     * Reads the DATATABLE of attribute 7611 once and keeps it in the static field; only the first
     * row is used.
     */
    public static  String getVMUUIDTable(){
    
        if(vmUUIDTable==null){
            String dataTableQuery = "select DATATABLE from AM_ATTRIBUTES_EXT where ATTRIBUTEID=7611"; //NO I18N
            AMConnectionPool pool=AMConnectionPool.getInstance();
            ResultSet rs=null;
            try{
            rs = pool.executeQueryStmt(dataTableQuery);
            if (rs.next()){
                vmUUIDTable = rs.getString(1);
            }
            }catch(Exception ee)
            {
                ee.printStackTrace();
            }
            finally{
                pool.closeStatement(rs);
            }
        }
        return vmUUIDTable;
    }

    /**
     * The same lazy lookup as getVMUUIDTable for attribute 7535, the attribute whose VALUE
     * isESXpresent matches against the uuid.
     */
    public static  String getHostUUIDTable(){
    
        if(hostUUIDTable==null)
        {    
            String dataTableQuery = "select DATATABLE from AM_ATTRIBUTES_EXT where ATTRIBUTEID=7535"; //NO I18N
            AMConnectionPool pool=AMConnectionPool.getInstance();
            ResultSet rs=null;
            try{
                rs = pool.executeQueryStmt(dataTableQuery);
                if (rs.next()){
                    hostUUIDTable = rs.getString(1);
                }
            }catch(Exception ee){
                ee.printStackTrace();
            }
            finally{
                pool.closeStatement(rs);
            }
            
        }
        return hostUUIDTable;
    }
    
    
    /**
     * Returns, as text, the RESOURCEID of an ESX monitor: first by uuid in the host uuid data
     * table, then by exact resource name with TYPE VMWare ESX/ESXi. "0" means neither matched or
     * the lookup failed. Example: a uuid with no row but a monitor named esx01 of that type
     * returns esx01's id.
     */
    public static String isESXpresent(String uuid, String esxName)
    {
    	 String retID = "0";
    	 // This local shadows the static field; it holds the table name returned by
    	 // getHostUUIDTable, which is placed straight into the FROM clause.
    	 String hostUUIDTable = getHostUUIDTable();
         boolean isUUIDPresent = false;
        String dataTableQuery = "select DISTINCT mo.RESOURCEID from AM_ManagedObject as mo ,"+hostUUIDTable+" as dat where mo.RESOURCEID=dat.RESOURCEID and ATTRIBUTEID=7535 and VALUE='"+escapeSql(uuid)+"'"; //NO I18N
        AMConnectionPool pool=AMConnectionPool.getInstance();
        ResultSet rs=null;
        try{
            rs = pool.executeQueryStmt(dataTableQuery);
            // Only the first row is read, so one resource id is returned even when several
            // monitors carry the uuid.
            if(rs.next())
            {
                retID = rs.getString(1);
                isUUIDPresent = true;
            }
            if(!isUUIDPresent)
            {
            	String isMOQuery = "select RESOURCEID from AM_ManagedObject where RESOURCENAME='"+escapeSql(esxName)+"' and TYPE='VMWare ESX/ESXi'"; //NO I18N
            	// The first result set is closed and rs cleared before the second query so that,
            	// if that query fails, finally does not close the first one again.
            	pool.closeStatement(rs);
            	rs = null;
            	rs = pool.executeQueryStmt(isMOQuery);
            	if(rs.next())
            	{
            		retID = rs.getString(1);
            	}
            }
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
        finally{
            pool.closeStatement(rs);
        }
        return retID;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value)
    {
        // Example: ds'01 becomes ds''01, which SQL reads back as ds'01.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Records that the datastore (its monitor's resource name, the datastore uuid) is used by the
     * resource (an ESX host), in AM_DATASTORE_RESOURCE_MAPPING; an existing mapping is kept.
     */
    public static void insertDatastoreResourceMapper(String dsUUID, int resourceId, String resourceType, long time) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Check first, then insert: two calls with the same dsUUID and resourceId leave one
            // row, keeping the resourceType and time of the first call.
            ps = AMConnectionPool.getPreparedStatement("SELECT DS_UUID FROM AM_DATASTORE_RESOURCE_MAPPING WHERE DS_UUID=? AND RESOURCEID=?");
            ps.setString(1, dsUUID);
            ps.setInt(2, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            boolean mapped = rs.next();
            // The select statement is closed and both references cleared so that finally closes
            // only the insert statement, or nothing when no insert ran.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;
            if (!mapped) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DATASTORE_RESOURCE_MAPPING (DS_UUID, RESOURCEID, RESOURCETYPE, CREATIONTIME) VALUES (?,?,?,?)");
                ps.setString(1, dsUUID);
                ps.setInt(2, resourceId);
                ps.setString(3, resourceType);
                ps.setLong(4, time);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * The datastore monitors of the ESX host that other resources use as well (mapped to more
     * than one resource in AM_DATASTORE_RESOURCE_MAPPING).
     */
    public static ArrayList<Integer> getDependentDatastoresOfESX(int esxId) {
        ArrayList<Integer> datastores = new ArrayList<Integer>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // A datastore child of the host counts only when its RESOURCENAME, the datastore uuid,
            // is mapped to at least two distinct resources. Example: a uuid mapped to resources 10
            // and 11 has a count of 2, so a datastore monitor of that name under host 10 is
            // returned.
            ps = AMConnectionPool.getPreparedStatement("SELECT AM_ManagedObject.RESOURCEID FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.RESOURCENAME IN (SELECT DS_UUID FROM AM_DATASTORE_RESOURCE_MAPPING GROUP BY DS_UUID HAVING COUNT(DISTINCT RESOURCEID) > 1)");
            ps.setInt(1, esxId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                datastores.add(rs.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Empty when nothing matches or the query fails.
        return datastores;
    }

    /**
     * The text added to a datastore's alert: links to the resources that use the datastore.
     */
    public static String genUrlforDatastore(int datastoreId) {
        StringBuilder links = new StringBuilder();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Finds the datastore monitor by id, matches its RESOURCENAME to DS_UUID in the
            // mapping, then joins to each mapped resource for its display name.
            ps = AMConnectionPool.getPreparedStatement("SELECT mo.RESOURCEID, mo.DISPLAYNAME FROM AM_ManagedObject mo, AM_DATASTORE_RESOURCE_MAPPING map, AM_ManagedObject ds WHERE ds.RESOURCEID=? AND map.DS_UUID=ds.RESOURCENAME AND mo.RESOURCEID=map.RESOURCEID");
            ps.setInt(1, datastoreId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // The first link gets a leading <br> and each later one a comma and space; angle
                // brackets in the name are escaped and a null name prints as null. Example: rows
                // (5,a) and (6,b) give <br><a ...resourceid=5...>a</a>, <a
                // ...resourceid=6...>b</a>.
                links.append(links.length() == 0 ? "<br>" : ", ").append("<a href=\"/showresource.do?resourceid=").append(rs.getLong(1)).append("&method=showResourceForResourceID\">").append(String.valueOf(rs.getString(2)).replace("<", "&lt;").replace(">", "&gt;")).append("</a>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // An empty string when no resource is mapped or the query fails.
        return links.toString();
    }
}
