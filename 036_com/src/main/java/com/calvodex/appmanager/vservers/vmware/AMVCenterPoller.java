/*
 * Polls one vCenter monitor. When it is enabled, managed and outside maintenance, it first mirrors
 * the vCenter inventory into monitor groups and child monitors, then reads datacenter and cluster
 * properties and stores cluster metrics. updateInventory turns each new non-host element into a
 * sub-group (clusters also get a dashboard) and each new ESX host into a monitor with stored
 * arguments and a scheduled key-value collector; it re-parents known elements whose parent
 * changed. getDataFromVCenter makes one property-collector call from the root folder and flattens
 * each returned object into a Hashtable keyed by lowercased type plus property name.
 * insertVCenterData finds each cluster's resource id by name, applies thresholds for nine
 * attributes, runs RCA and batch-inserts the values. The inventory step runs before the fetch so
 * clusters created in this pass already exist when their ids are looked up by name.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.VimPortType;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance serves one vCenter resource, whose id is kept in resourceid; every database and
 * vCenter call below works from that id and the connection details passed to initiateDC.
 */
public class AMVCenterPoller implements MGMoPollerInf {
	
    /**
     * Holds the id as a string and is parsed with Integer.parseInt inside initiateDC, so it must
     * be numeric before a poll runs; otherwise the parse throws and the catch block there only
     * prints the trace.
     */
    private String resourceid = null;
    public String collecttime = "";
    private String resourcename = null;
    protected Scheduler schedular = null;
    private String type = null;
    public String nextdc = ""; //NO I18N
    /**
     * Instance pool handle; only updateManagedApplicationResources uses it, the other methods call
     * the pool's static methods.
     */
    AMConnectionPool cp= AMConnectionPool.getInstance();
    /**
     * Gates initiateDC: when false, a call returns without touching vCenter or the database.
     * active is only stored and returned.
     */
    private boolean enabled = true;
    private boolean active = true;
    /**
     * Set to the wall-clock start of each initiateDC call that passes the enabled check.
     */
    private long collectiontime = -1L;
    private long time = 0L;
    /**
     * Passed as the attribute id to the maintenance check in initiateDC.
     */
    private int availabilityID = 9000;
    
    private static Log log = LogFactory.getLog("DataCollection.script"); //NO I18N 
    
    public AMVCenterPoller() {
		
	}
    
    /**
     * Binds the poller to a resource at construction; the no-argument form needs setResID before
     * initiateDC.
     */
    public AMVCenterPoller(String resourceid) {
        this.resourceid = resourceid;
    }
    
    public void setResID(String resID){
    	this.resourceid=resID;
    }
    
    public boolean isEnabled(){return this.enabled;}
    public void setEnabled(boolean enabled){this.enabled = enabled;}

    public boolean isActive(){return this.active;}
    public void setActive(boolean active){ this.active = active;}

    /**
     * Entry point for one poll: reads connection details from the argument map, skips unmanaged or
     * in-maintenance resources, then runs inventory sync, property fetch and metric insert in that
     * order. All failures end in the single catch, which prints the trace and stores nothing
     * further.
     */
    public void initiateDC(HashMap arguments) {
        if (isEnabled()){
            this.collectiontime = System.currentTimeMillis();
            int pollinterval=5;
            String hostname = null;
            int port = -1;
            String username = "";
            String password = "";
            boolean getAndInsertData = false;
			try {
				Hashtable values = new Hashtable();
				hostname = (String)arguments.get("HOSTNAME");
				// PORT and pollinterval must be Integer values; a missing key unboxes null,
				// throws, and the whole poll is abandoned in the catch below.
				port = (Integer)arguments.get("PORT");
				username = (String)arguments.get("USERNAME");
				password = (String)arguments.get("PASSWORD");
				
				pollinterval = (Integer)arguments.get("pollinterval");
				// Scaled by 1000, so 300 becomes 300000; that scaled value is what updateInventory
				// writes as the poll interval of each new host row in AM_ScriptArgs.
				pollinterval*=1000;
				getAndInsertData = true;
				// Checked before any vCenter contact, using the current time, so a resource in a
				// maintenance window is neither re-inventoried nor measured.
				if(DataCollectionControllerUtil.isUnManaged(String.valueOf(this.resourceid)) ||DataCollectionControllerUtil.underMaintenance(this.resourceid, this.availabilityID, System.currentTimeMillis())){
					return;
				}
				if(getAndInsertData){
					// Runs first so that groups for new datacenters and clusters exist under their
					// names before insertVCenterData resolves cluster ids by RESOURCENAME.
					updateInventory(Integer.parseInt(this.resourceid),hostname,port,username,password,pollinterval,hostname);
					// When retrieval fails the result is an empty Hashtable, and insertVCenterData
					// then finds neither list and inserts nothing.
					values= getDataFromVCenter(hostname,port,username,password);
					insertVCenterData(Integer.parseInt(resourceid),values);
				}
				
			} catch (Exception ee) {
				ee.printStackTrace();
			}
        }
    }

	/**
	 * Opens a session through VMWareSessionHandler, builds one property filter from the discovery
	 * property map starting at the root folder, and makes a single retrieveProperties call. Each
	 * returned object becomes one Hashtable; objects of type Datacenter go to the "datacenter"
	 * list and all others to the "cluster" list. Every failure is printed and leads to a partial
	 * or empty result, never an exception to the caller.
	 */
	private Hashtable getDataFromVCenter(String hostname, int port, String username, String password){
		AMLog.debug("AMVCenterPoller : getDataFromVCenter :  hostname="+hostname+" port="+port);
		Hashtable retHash = new Hashtable();
		ArrayList dcRetList = new ArrayList();
		ArrayList clusterRetList = new ArrayList();
		Map vmwareEntityProps = VMMonitorDBUtil.getVCenterPropsForDiscovery();
		VimPortType vimService  = null;
		try {
			// If no session is obtained, vimService stays null, the retrieveProperties call below
			// throws inside its own try, oc stays null, and the method returns an empty Hashtable.
			vimService = VMWareSessionHandler.getInstance().getVimService(hostname, String.valueOf(port), username, password, false);
		}catch (Exception ee) {
			ee.printStackTrace();
		}
		ObjectContent oc[]=null;
		try{
			// The property map from VMMonitorDBUtil decides which types and properties come back,
			// so the keys read later in insertVCenterData must be among them.
			TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(vmwareEntityProps);
			tSpecBuilder.setObjectRef ( VMWareAPIUtil.getRootFolderRef(hostname) );
			PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();
			ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(hostname);
			 oc = vimService.retrieveProperties(propCollectorRef, new PropertyFilterSpec[]{pfSpec});
		}catch (Exception e){
			e.printStackTrace();
		}
		try{
			if(oc!= null){ 
				AMLog.debug("AMVCenterPoller:getDataFromVCenter ############### oc.length="+oc.length);;
				int size=oc.length;
				for(int i=0;i<size;i++){
					Hashtable elementDetails = new Hashtable();
		            System.out.println("AMVCenterPoller : MOR.type  --> "+oc[i].getObj().getType());
		            System.out.println("AMVCenterPoller : MOR.val   --> "+oc[i].getObj().getVal());
		            System.out.println("AMVCenterPoller : MOR.getClass  --> "+oc[i].getObj().getClass()+"\n");
		            
		            // propSet holds one name/value pair per requested property of this object.
		            Object[] propSet = oc[i].getPropSet();
			       	int len = propSet.length;
			        String objectType = oc[i].getObj().getType();
			        // Only the type is lowercased, not the property path: type
			        // ClusterComputeResource with property summary.numHosts gives the key
			        // clustercomputeresource.summary.numHosts, which is the exact key
			        // insertVCenterData parses.
			        String entityName = objectType.toLowerCase()+".";
			        String clusterName = null;
			        for(int j=0;j<len;j++) {
			            String propName = (String)oc[i].propSet[j].name;
			           	Object val = (Object)oc[i].propSet[j].val;
			           	propName = entityName+propName;
			           	// Network and datastore arrive as arrays of object references and are
			           	// reduced to their count as an Integer: three datastore references give 3,
			           	// a null array gives 0. insertVCenterData reads these two with toString
			           	// before parsing, since they are not strings.
			           	if("clustercomputeresource.network".equals(propName) || "clustercomputeresource.datastore".equals(propName)){
			           		ArrayOfManagedObjectReference aMOR = (ArrayOfManagedObjectReference)val;
			           		if(aMOR.getManagedObjectReference() !=null){
			           			elementDetails.put(propName, aMOR.getManagedObjectReference().length);
			           		}else{
			           			elementDetails.put(propName, 0) ;
			           		}
			           	}else{
			           		// Every other value is kept in its toString form, which is why the
			           		// summary figures are parsed back with Double.parseDouble when stored.
			           		elementDetails.put(propName, val.toString());
			           	}
			           	
		            	if(elementDetails.get("clustercomputeresource.name")!=null) {
		            		clusterName = (String)elementDetails.get("clustercomputeresource.name");
		            	}
		            }
			        // The type is compared case-insensitively; any type other than datacenter, not
			        // only clusters, ends up in the cluster list.
			        if("datacenter".equals(objectType.toLowerCase())){
			        	dcRetList.add(elementDetails);
			        }else{
			        	 clusterRetList.add(elementDetails);
			        }
				}
				// Both keys are added only when the call returned objects, so a failed retrieval
				// yields a Hashtable with neither key.
				retHash.put("datacenter", dcRetList);
				retHash.put("cluster", clusterRetList);
				
			}
		 }catch(Exception ee){
			ee.printStackTrace();
		 }
		AMLog.debug("AMVCenterPoller:getDataFromVCenter ############################ retHash"+retHash);
        return retHash;
	}
	/**
	 * Takes the map from getDataFromVCenter. Datacenter entries are only resolved to a resource id
	 * and logged. For each cluster whose name matches a managed object, it parses nine figures,
	 * applies a threshold to each, runs RCA and queues nine rows on one batch statement, then
	 * writes the whole batch with a single executeBatch.
	 */
	private void insertVCenterData(int vcenterID,Hashtable valuesToInsert){
		int resid=-1;
		PreparedStatement ps = null;
		String residQuery = "";
		String elementName="";
		Hashtable elementDetails = null;
		ResultSet rs = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		ArrayList dcValuetList=new ArrayList();
		ArrayList clusterValueList=new ArrayList();
		// One timestamp for the whole pass, so every threshold, RCA call and stored row from this
		// poll carries the same time.
		long curtime = System.currentTimeMillis();
		AMLog.debug("AMVCenterPoller : insertVCenterData : valuesToInsert=============>"+valuesToInsert);	
			try {
				// Prepared once and reused for every cluster; the insert lists no columns, so the
				// five bound values must match the table's column order: resource id, attribute
				// id, value, value again, time.
				ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_VMWARECLUSTER_METRICS values (?,?,?,?,?)");
				
				if(valuesToInsert.get("datacenter")!=null){
					resid=-1;
					dcValuetList = (ArrayList)valuesToInsert.get("datacenter");
					AMLog.debug("AMVCenterPoller : insertVCenterData : dcValuetList=============>"+dcValuetList);	
					// For datacenters the resolved id feeds only the debug log.
					for(int i=0;i<dcValuetList.size();i++){
						 elementDetails = (Hashtable)dcValuetList.get(i);
						elementName = (String)elementDetails.get("datacenter.name");
						// Looks up by name alone and takes the first matching row; when the name
						// is absent resid keeps its previous value.
						residQuery="select RESOURCEID from AM_ManagedObject where RESOURCENAME=?";
						try{
							PreparedStatement residPs = AMConnectionPool.getConnection().prepareStatement(residQuery);
							residPs.setString(1, elementName);
							rs = residPs.executeQuery();
							if(rs.next()){
								resid = rs.getInt("RESOURCEID");
							}
						}catch(Exception ee){
							ee.printStackTrace();
						}finally{
							AMConnectionPool.closeStatement(rs);
						}
						AMLog.debug("AMVCenterPoller : insertVCenterData : DC: elementName="+elementName+" resid=============>"+resid);	
					} //for
				}//datacenter
				if(valuesToInsert.get("cluster")!=null){
					clusterValueList = (ArrayList)valuesToInsert.get("cluster");
					AMLog.debug("AMVCenterPoller : insertVCenterData : clusterValueList=============>"+clusterValueList);	
					for(int i=0;i<clusterValueList.size();i++){
						// Reset for each cluster so a failed lookup cannot reuse the previous
						// cluster's id; rows are queued only when this lookup succeeds.
						resid=-1;
						 elementDetails = (Hashtable)clusterValueList.get(i);	
						AMLog.debug("AMVCenterPoller : insertVCenterData : Clusters:elementDetails=============>"+elementDetails);	
						elementName = (String)elementDetails.get("clustercomputeresource.name");
						residQuery="select RESOURCEID from AM_ManagedObject where RESOURCENAME=?";
						AMLog.debug("AMVCenterPoller : insertVCenterData : Clusters:residQuery=============>"+residQuery);	
						try{
							PreparedStatement residPs = AMConnectionPool.getConnection().prepareStatement(residQuery);
							residPs.setString(1, elementName);
							rs = residPs.executeQuery();
							if(rs.next()){
							 resid = rs.getInt("RESOURCEID");
							}
						}catch(Exception ee){
							ee.printStackTrace();
						}finally{
							AMConnectionPool.closeStatement(rs);
						}
						AMLog.debug("AMVCenterPoller : insertVCenterData : Clusters: elementName="+elementName+" resid=============>"+resid);
						if(resid!=-1){
							// These summary keys must be present and numeric: a missing or
							// non-numeric value throws, the outer catch takes over, executeBatch
							// is not reached, and no cluster rows from this pass are stored.
							double numHosts=Double.parseDouble((String)elementDetails.get("clustercomputeresource.summary.numHosts"));
							double totalCpu = Double.parseDouble((String)elementDetails.get("clustercomputeresource.summary.totalCpu"));
							// totalMemory is divided by 1024*1024 just below, so 17179869184
							// becomes 16384.0; that scaled value is what both the threshold check
							// and the stored row receive.
							double totalMemory = Double.parseDouble((String)elementDetails.get("clustercomputeresource.summary.totalMemory"));
								// bytes to MB
								totalMemory = totalMemory/(1024*1024);
							double effectiveCpu =  Double.parseDouble((String)elementDetails.get("clustercomputeresource.summary.effectiveCpu"));
							double effectiveMemory = Double.parseDouble((String)elementDetails.get("clustercomputeresource.summary.effectiveMemory"));
							double numCpuCores = Double.parseDouble((String)elementDetails.get("clustercomputeresource.summary.numCpuCores"));
							double numCpuThreads =  Double.parseDouble((String)elementDetails.get("clustercomputeresource.summary.numCpuThreads"));
							double network = Double.parseDouble((elementDetails.get("clustercomputeresource.network").toString()) );
							double datastore = Double.parseDouble((elementDetails.get("clustercomputeresource.datastore").toString()) );
							// Attribute ids 7911 to 7919 are paired in order with numHosts,
							// totalCpu, totalMemory, effectiveCpu, effectiveMemory, numCpuCores,
							// numCpuThreads, network and datastore; the batch rows below repeat
							// the same pairing, so a change to one list must be made in both.
							AMThresholdApplier apply = new AMThresholdApplier();
							apply.applyThreshold(resid, 7911, numHosts, curtime);
							apply.applyThreshold(resid, 7912, totalCpu, curtime);
							apply.applyThreshold(resid, 7913, totalMemory, curtime);
							apply.applyThreshold(resid, 7914, effectiveCpu, curtime);
							apply.applyThreshold(resid, 7915, effectiveMemory, curtime);
							apply.applyThreshold(resid, 7916, numCpuCores, curtime);
							apply.applyThreshold(resid, 7917, numCpuThreads, curtime);
							apply.applyThreshold(resid, 7918, network, curtime);
							apply.applyThreshold(resid, 7919, datastore, curtime);
							
							// RCA on attribute 18 of the cluster; a result of 0 sets attribute 17
							// to 1 and raises a severity-5 event for the cluster before its rows
							// are queued.
							int health1 = new AMRCAnalyser().applyRCA(resid, 18, curtime);
							AMLog.debug("AMVCenterPoller : insertVCenterData : health1 ===================>"+health1+" resid="+resid+" curtime="+curtime);
							if(health1 == 0){
								apply.applyThreshold(resid, 17, 1L, System.currentTimeMillis());
								Properties eventProp = new Properties();
								Event event = new Event();
								
								eventProp.put("node", "");
								eventProp.put("source", resid+"");
								eventProp.put("category", "18");
								eventProp.put("groupName",  "AppManager");
								// Entity joins the resource id and the category, so resource 10045
								// gives 10045_18.
								eventProp.put("entity", resid+"_18");
								eventProp.put("time", String.valueOf(curtime));
								eventProp.put("severity", String.valueOf(5));
								eventProp.put("text", "");
								event.setProperties(eventProp);
								FaultUtil.addEvent(event, 2, "HAI");
							}
							
							
							// Each block binds the same figure to both value columns and the
							// shared curtime; nothing reaches the database until executeBatch.
							ps.setInt(1, resid); //MO-resid
							ps.setInt(2, 7911); //RAID
							ps.setDouble(3, numHosts);//Value
							ps.setDouble(4, numHosts);//SUM
							ps.setLong(5, curtime);
							ps.addBatch();
							
							ps.setInt(1, resid); //MO-resid
							ps.setInt(2, 7912); //RAID
							ps.setDouble(3, totalCpu);//Value
							ps.setDouble(4, totalCpu);//SUM
							ps.setLong(5, curtime);
							ps.addBatch();
							
							ps.setInt(1, resid); //MO-resid
							ps.setInt(2, 7913); //RAID
							ps.setDouble(3, totalMemory);//Value
							ps.setDouble(4, totalMemory);//SUM
							ps.setLong(5, curtime);
							ps.addBatch();
							
							ps.setInt(1, resid); //MO-resid
							ps.setInt(2, 7914); //RAID
							ps.setDouble(3, effectiveCpu);//Value
							ps.setDouble(4, effectiveCpu);//SUM
							ps.setLong(5, curtime);
							ps.addBatch();
							
							ps.setInt(1, resid); //MO-resid
							ps.setInt(2, 7915); //RAID
							ps.setDouble(3, effectiveMemory);//Value
							ps.setDouble(4, effectiveMemory);//SUM
							ps.setLong(5, curtime);
							ps.addBatch();
							
							ps.setInt(1, resid); //MO-resid
							ps.setInt(2, 7916); //RAID
							ps.setDouble(3, numCpuCores);//Value
							ps.setDouble(4, numCpuCores);//SUM
							ps.setLong(5, curtime);
							ps.addBatch();
							
							ps.setInt(1, resid); //MO-resid
							ps.setInt(2, 7917); //RAID
							ps.setDouble(3, numCpuThreads);//Value
							ps.setDouble(4, numCpuThreads);//SUM
							ps.setLong(5, curtime);
							ps.addBatch();
							
							ps.setInt(1, resid); //MO-resid
							ps.setInt(2, 7918); //RAID
							ps.setDouble(3, network);//Value
							ps.setDouble(4, network);//SUM
							ps.setLong(5, curtime);
							ps.addBatch();
							
							ps.setInt(1, resid); //MO-resid
							ps.setInt(2, 7919); //RAID
							ps.setDouble(3, datastore);//Value
							ps.setDouble(4, datastore);//SUM
							ps.setLong(5, curtime);
							ps.addBatch();
							
						}
						
					}
					// One executeBatch covers every resolved cluster; if no cluster resolved, the
					// batch is empty. A failure here is printed without stopping the finally block
					// from closing ps.
					try{
						ps.executeBatch();
					}catch(Exception exc){
						exc.printStackTrace();
					}
				}//cluster
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			try{
				if(ps!=null){
					ps.close();
				}
			}catch(Exception exp) {
				exp.printStackTrace();
			}
		} 
	}

	/**
	 * Fetches the vCenter inventory as a list of Hashtables with NAME, TYPE, PARENT, PARENTTYPE
	 * (and UUID for hosts). Non-host elements that isNewElement reports as new become sub-groups;
	 * new HostSystem elements become ESX monitors with arguments, dependencies, parent mapping and
	 * a scheduled collector. Known elements may be re-parented inside isNewElement. Errors for one
	 * host are mostly caught per step, while an error outside those inner blocks ends the whole
	 * loop.
	 */
	private void updateInventory(int vchaid,String vHost,int vPort,String userName,String passWord,int poll_interval,String displayname){
		try{
			AMThresholdApplier apply = new AMThresholdApplier();
			VCenterDataCollector vCenterDC = new VCenterDataCollector(vHost,String.valueOf(vPort),userName,passWord,null);
			ArrayList inventoryList = VCenterDataCollector.toElementList(vCenterDC.fetchInventory());
			AMLog.debug("AMVCenterPoller : configureVCenterDiscovery :inventoryList =============>"+inventoryList);
			// Maps names of groups created in this pass to their new ids, so a child later in the
			// list can attach to them; a parent created in an earlier poll is not in it, and its
			// children fall back to vchaid.
			Hashtable parentIDs=new Hashtable();
			for(int i=0;i<inventoryList.size();i++){
				Hashtable inventoryElement = (Hashtable)inventoryList.get(i);
				String elementName= (String)inventoryElement.get("NAME");
				String elementType = (String)inventoryElement.get("TYPE");
				String elementParent = (String)inventoryElement.get("PARENT");
				String elementParentType = (String)inventoryElement.get("PARENTTYPE");
				// HostSystem elements become monitors; every other type becomes a sub-group.
				if(!elementType.equals("HostSystem")){
					if(isNewElement(elementName,"",elementType,elementParent,elementParentType)){
						// Parent defaults to the vCenter's own id. Example: datacenter DC1 created
						// this pass as 10050, then cluster C1 with PARENT DC1 and PARENTTYPE
						// Datacenter gets haid "10050"; if DC1 came from an earlier poll, C1
						// attaches to vchaid.
						int parentID = vchaid;
						String gType="1009";
						String desc = "Datacenter in Virtual Infrastructure "+displayname;
						if(elementParentType.equals("Datacenter") && parentIDs.get(elementParent)!=null){
							parentID = (Integer)parentIDs.get(elementParent);
						}
						// Only ClusterComputeResource gets group type 1010 and the cluster
						// description; any other non-host type keeps 1009 and the datacenter
						// description.
						if(elementType.equals("ClusterComputeResource")){
							gType="1010";
							desc = "Cluster in Datacenter "+elementParent;
						}
						// The empty owner array means createGroup writes no owner rows; locationid
						// "-1" parses as a number, so a location row with -1 is still inserted.
						HashMap hashmap1 = new HashMap();
						hashmap1.put("name", elementName);
						hashmap1.put("description", desc);
						hashmap1.put("locationid", "-1");
						hashmap1.put("haid", String.valueOf(parentID));
						hashmap1.put("selectedowners_list", new String[0]);
						hashmap1.put("subGroupType", gType);
							// chID is -1 when group creation fails, and that value is what gets
							// stored in parentIDs and passed on below.
							int chID = createSubGroup(hashmap1);
						
						parentIDs.put(elementName,chID);
						try{
							// Only clusters get a dashboard; a dashboard failure is printed and
							// does not stop the threshold call that follows.
							if("1010".equals(gType)){//No I18N
								DashboardUtil.createVMWareClusterDashboard(chID,elementName);
							}
						}catch(Exception ee){
							ee.printStackTrace();
						}
						// Attribute 17 of the new group is set to 1 at creation time.
						apply.applyThreshold(chID, 17, 1L, System.currentTimeMillis());	
					}
				}else{
					
					// The UUID lets isNewElement also match an ESX monitor already present under
					// another name through VMMonitorDBUtil.isESXpresent.
					String uuid = (String)inventoryElement.get("UUID");
					if(isNewElement(elementName,uuid,elementType,elementParent,elementParentType)){
						AMLog.debug("========== AMVCenterPoller : configureVCenterDiscovery :elementName HOST============="+elementName);
						int parentID = vchaid;
						// Unlike groups, a host takes a parent from parentIDs whatever the
						// parent's type, so a host under a cluster created this pass attaches to
						// that cluster.
						if(parentIDs.get(elementParent)!=null){
							parentID = (Integer)parentIDs.get(elementParent);
						}
						ResultSet basetypedescset = null;
				    	int baseid=0;
				    	String delimiter=null;
						String amcreated = null;
						String dctype = null;
						String dcclass = null;
						String basetype = null;
						String childmonitortype = "VMWare ESX/ESXi"; //NO I18N
						String basetypeqry = "";
						try {
							// The monitor type row supplies baseid, which picks the AM_ARGS_ table
							// used by insertArgumentsforResource; if the row is missing, baseid
							// stays 0 and the collector settings stay null.
							basetypeqry = "select * from AM_MONITOR_TYPES where TYPENAME='"+childmonitortype+"'"; //NO I18N
							basetypedescset = AMConnectionPool.executeQueryStmt(basetypeqry);
							if(basetypedescset.next()) {
								baseid = basetypedescset.getInt("TYPEID");
								delimiter = basetypedescset.getString("OPDELIMITER");
								amcreated = basetypedescset.getString("AMCREATED");
								dctype = basetypedescset.getString("DCTYPE");
								dcclass = basetypedescset.getString("DCCLASS");
								basetype = basetypedescset.getString("BASETYPE");
							}
						}catch(Exception exc) {
							exc.printStackTrace();
							System.err.println("Unable to add child resources for type "+childmonitortype); //NO I18N
						}finally{
							AMConnectionPool.closeStatement(basetypedescset);
						}
						
						int childresourceid = 0;
						AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
						PreparedStatement ps = null;
						try{
							// A non-positive id skips to the next inventory element, so no
							// arguments, dependencies, parent link or collector are created for
							// that host; the finally block still runs.
							childresourceid = NewMonitorUtil.mocreate(elementName,elementName,childmonitortype,-1);
							if(childresourceid > 0){
							}else{
								System.out.println("Unable to add child resource "+displayname+" for type "+childmonitortype); //NO I18N
								continue;
							}
							// Twelve positional values with no column list, so their order must
							// match the AM_ScriptArgs table; the host name is bound twice and the
							// scaled poll interval goes in the ninth position.
							ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
							ps.setInt(1, childresourceid);
							ps.setString(2, elementName);
							ps.setString(3, "");
							ps.setString(4, "");
							ps.setString(5, "=");
							ps.setInt(6, 120);
							ps.setString(7, "");
							ps.setString(8, elementName);
							ps.setInt(9, poll_interval);
							ps.setString(10, "");
							ps.setString(11, "");
							ps.setString(12, "");
							ps.executeUpdate();
							
							adder.addInterDependentAttributes(childresourceid);
						}catch(Exception ee){
							ee.printStackTrace();
						}finally{
							try{
								if(ps!=null){
									ps.close();
								}
							}catch(Exception exp) {
								exp.printStackTrace();
							}
						}			
						// Writes host name, port, user and the encoded password into AM_ARGS_
						// followed by baseid, so with baseid 42 the row goes to AM_ARGS_42.
						insertArgumentsforResource(elementName,String.valueOf(vPort),userName,passWord,childresourceid,baseid); //NO I18N
						try {
							// Looks up the resource group configured for the ESX type and adds the
							// new host as a dependent of the first managed object of that group
							// type.
							String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype='"+childmonitortype+"'";
							ResultSet rs = null;
							ResultSet rs1 = null;
							try{
								rs=AMConnectionPool.executeQueryStmt(qry);
								if(rs.next()){
									String group = rs.getString(1);
									if(group!=null){
										qry="select resourceid from AM_ManagedObject where type='"+group+"'";
										rs1=AMConnectionPool.executeQueryStmt(qry);
										if(rs1.next()){
											int resid=rs1.getInt(1);
											adder.addDependentAttributes(resid, childresourceid);
	
										}
									}
								}
							} catch (Exception ee) {
								ee.printStackTrace();
							}finally{
								AMConnectionPool.closeStatement(rs);
								AMConnectionPool.closeStatement(rs1);
							}	
							// Links the new host under its parent group; the insert statements
							// collected in forUpdate are then appended to file through
							// EnterpriseUtil.
							String[] resources = {String.valueOf(childresourceid)};
							Vector forUpdate = new Vector();
							updateManagedApplicationResources(String.valueOf(parentID),"xyz", resources, forUpdate);
							if (forUpdate != null) {
								for (int k = 0; k < forUpdate.size(); k++) {
									EnterpriseUtil.addUpdateQueryToFile(forUpdate.get(k)+"");
								}
							}
							DataCollectionControllerUtil.updateUnManageMonitors(new String[0],String.valueOf(childresourceid));
							AM_KeyValueDataCollector amkv = null;
								// The collector is built from the type's attribute properties and
								// the type row read above, queued on the KeyValue_Monitor
								// scheduler to run at once.
								Properties p = DataCollectionControllerUtil.getAttributeProps(childmonitortype);
								amkv = new AM_KeyValueDataCollector(String.valueOf(childresourceid),elementName,childmonitortype,basetype,baseid, p, amcreated, dcclass, dctype);   		
								Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());  //NO I18N
							// Registering under the host id lets other code reach the running
							// collector by resource id.
							AMScriptProcess.resid_instance.put(String.valueOf(childresourceid),amkv);
							
							AMLog.debug("Datacollection Triggering for ESX-->"+elementName+" discovered through vcenter "+displayname+" completed");
					    }catch(Exception exc) {
							exc.printStackTrace();
							System.err.println("Unable to parse and add the resource "+elementName+" for type "+childmonitortype);    //NO I18N
					    }
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Unpacks the group settings from the map and hands them to createGroup; returns -1 when
	 * createGroup throws, and otherwise the id it returns, which is "-1" when the group object was
	 * not created.
	 */
	private int createSubGroup(HashMap hashmap) {
		String applicationName = (String)hashmap.get("name");
		String description = (String)hashmap.get("description");
		String locationID = (String)hashmap.get("locationid");
		String haid = (String)hashmap.get("haid");
		String[] owner = (String[])hashmap.get("selectedowners_list");
		String mgtype = (String)hashmap.get("subGroupType");
		String subhaid = "-1";
		try {
			subhaid = createGroup(haid, applicationName, description, mgtype, locationID, owner);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return Integer.parseInt(subhaid);
	}
	
	/**
	 * Creates the group object as a sub-group, then runs four independent steps, each in its own
	 * try: seed a min/max/avg row for attribute 17, map the location, link the group under haid
	 * with its dependent attributes, and add owner rows. A failure in one step is printed and the
	 * next still runs; the returned id is "-1" only if the managed object itself was not created.
	 */
	private String createGroup(String haid, String applicationName, String description, String mgtype, String locationID, String[] owner) throws Exception {
		int subhaid = -1;
			try {	
				AMConnectionPool cp = AMConnectionPool.getInstance();
				AMManagedObject ammo = createManagedApplication(applicationName, description, "", null, null, true, Integer.parseInt(mgtype)); //NO I18N
				if(ammo!=null) {	
					subhaid = ammo.getRESOURCEID();	
					try {	
						AMConnectionPool.executeUpdateStmt("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) values('"+System.currentTimeMillis()+"', '"+subhaid+"', '-1','17','0','0','0','1')"); //NO I18N
					} catch (Exception exp) {
						exp.printStackTrace();
					} 
					
					try {
						// A non-numeric location takes the NumberFormatException branch and skips
						// the location row; "-1" is numeric, so it is inserted.
						int loc = Integer.parseInt(locationID);
						String query = "insert into AM_GMapCountryResourceRel values("+subhaid+","+loc+")";
						AMConnectionPool.executeUpdateStmt(query);
					}catch(NumberFormatException e) {
						System.out.println("***************No location or Invalid location specified.");
					}catch (Exception ee) {
						ee.printStackTrace();
					}
					int result1 = 0;
					
					 try {
						Vector forUpdate = new Vector();
						// haid must be numeric; DBUtil.insertParentChildMapper records the
						// parent-child link, and the dependent attributes then tie the new group
						// to its parent.
						long id = DBUtil.insertParentChildMapper(Integer.parseInt(haid),subhaid);
						String query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values("+id+","+haid+","+subhaid+")";
						forUpdate.add(query);
						
						AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
						adder.addDependentAttributes(Integer.parseInt(haid),subhaid);
					}catch(Exception exp) {
						exp.printStackTrace();
					}	
					try{
						// Owner values are concatenated unquoted, so each is expected to be a
						// numeric id; one row is inserted per owner.
						if(owner!=null) {
							for(int i=0;i<owner.length;i++){
								String insQuery="insert into AM_HOLISTICAPPLICATION_OWNERS values("+subhaid+","+owner[i]+")";
								AMConnectionPool.executeUpdateStmt(insQuery);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			return String.valueOf(subhaid);
		}
	
	/**
	 * Stores connection arguments for a new host in the per-type table AM_ARGS_ followed by
	 * baseid. Id, host, port and user are bound; the encoded password is placed into the SQL text
	 * itself, and the last column is the literal '2'. Failures are printed and not reported to the
	 * caller.
	 */
	private static void insertArgumentsforResource(String hostname,String port,String username,String password, int resourceid,int baseid){
		Properties arg = new Properties();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String qry ="insert into AM_ARGS_"+baseid+" values(?,?,?,?,"+DBQueryUtil.encode(password)+",'2')";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			ps.setInt(1, resourceid);
			ps.setString(2, hostname);
			ps.setString(3, port);
			ps.setString(4, username);
			ps.executeUpdate();
		}catch(Exception exc) {
			exc.printStackTrace();
		}finally{
			try{
				if(ps!=null){
					ps.close();
				}
			}catch(Exception exp) {
				exp.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds each distinct resource as a child of the group id in applicationname, unless that id is
	 * a site and the child already belongs to one. Each insert statement is also added to vect,
	 * dependent attributes follow under the same rule, and then the group's modified date is
	 * updated and RCA is run on attributes 17 and 18. Returns 1 on success, the SQL error code on
	 * SQLException, -404 on other errors.
	 */
	private int updateManagedApplicationResources(String applicationname, String displayname,String[] resourcesArg,Vector vect) throws SQLException{
		PreparedStatement ps = null;
		Connection con = null;		
		try{	
			con = cp.getConnection();
			Vector resources = new Vector();
			// Removes duplicates while keeping order: {"5","7","5"} becomes ["5","7"]; a null
			// array gives an empty list.
			for(int i=0;resourcesArg !=null && i<resourcesArg.length;i++){
				if(!resources.contains(resourcesArg[i])){
					resources.add(resourcesArg[i]);
				}
			}
			String query ="";
			for(int i=0;i<resources.size();i++){
				System.out.println("AMVCenterPoller : DBUtil Print 1 : Counter="+i+" applicationname="+applicationname+" resources.get(i)="+resources.get(i));
				String resource=(String)resources.get(i);
				System.out.println("AMVCenterPoller : DBUtil.isSiteId(applicationname) ====>"+DBUtil.isSiteId(applicationname));
				// A child already assigned to a site is not mapped to a second site; for non-site
				// groups the mapping is always inserted.
				if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource)){
					System.out.println(resource+"is already added to a Site. So Will not be added again to a different site.");
				}
				else{
					long id = DBUtil.insertParentChildMapper(Integer.parseInt(applicationname),Integer.parseInt(resource));
					if(vect!=null){
						query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "+id+","+applicationname+","+resource+" )";
						vect.add(query);
					}
				}				
			}	
			
			// Same site rule as the mapping loop, so dependent attributes are added only for
			// children that were actually mapped.
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			for(int i=0;i<resources.size();i++){
				System.out.println("AMVCenterPoller : DBUtil Print 2 : Counter="+i+" applicationname="+applicationname+" resources.get(i)="+resources.get(i));
				System.out.println("AMVCenterPoller : DBUtil.isSiteId(applicationname) ====>"+DBUtil.isSiteId(applicationname));
				if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded((String)resources.get(i))){
				}else{	
					adder.addDependentAttributes(Integer.parseInt(applicationname),Integer.parseInt((String)resources.get(i)));
				}
			}
			// Modified date and RCA run after all children are linked, so the RCA covers the new
			// children.
			updateDate(applicationname);
			AMRCAnalyser amra = new AMRCAnalyser();
			amra.applyRCA(Integer.parseInt(applicationname),17,System.currentTimeMillis(),true,true,1);	
			amra.applyRCA(Integer.parseInt(applicationname),18,System.currentTimeMillis(),true,false,2);	
			try{
				// Sync details are updated only on an admin server; a failure here is printed and
				// the method still returns 1.
				if(EnterpriseUtil.isAdminServer()){
					DowntimeScheduleUtil.updateMASSYNCHDETAILS(applicationname,"edit"); //NO I18N
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
			return 1;
		}catch(SQLException se){
			con.rollback();
			se.printStackTrace();
			vect=null;
			return se.getErrorCode();
		}catch(Exception e){
			e.printStackTrace();
			con.rollback();
			vect=null;
			return -404;
		}finally{
			try
			{
				if(ps!=null)
				{
					ps.close();
				}
			}
			catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates a managed object of type HAI through the DAO, then uses its generated RESOURCEID for
	 * the AM_HOLISTICAPPLICATION row, a managed-object data row and the default rules.
	 * SQLException is rethrown; any other exception is printed and null is returned, which
	 * createGroup treats as failure.
	 */
	private AMManagedObject createManagedApplication(String applicationname, String description, String owner, String[] resources, String[] j2eeapps, boolean isSubGroup, int groupType) throws Exception {
	    try {
	      AMManagedObject ammo = new AMManagedObject();
	      ammo.setRESOURCENAME(applicationname);
	      ammo.setType("HAI"); //NO I18N
	      ammo.setDISPLAYNAME(applicationname);
	      ammo.setDESCRIPTION(description);
	      AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
	      dao.create(ammo);
	      new Date(System.currentTimeMillis()).toString();
	      String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + 
	        ammo.getRESOURCEID() + ",'" + owner + "'," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",0," + groupType + ")";
	      // The sub-group flag only changes the TYPE column from 0 to 1; createGroup always passes
	      // true.
	      if (isSubGroup)
	        haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + 
	          ammo.getRESOURCEID() + ",'" + owner + "'," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",1," + groupType + ")";
	      AMConnectionPool cp = AMConnectionPool.getInstance();
	      AMConnectionPool.executeUpdateStmt(haidinsert);
	      
	      
	      // Seeds the managed-object data row for the new id with the current time.
	      String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + "," + "1,5,-1," + System.currentTimeMillis() + ")";
	      
	      AMConnectionPool cp1 = AMConnectionPool.getInstance();
	      AMConnectionPool.executeUpdateStmt(ammodatainsert);
	      try {
		      System.out.println("Inserting Default Values Starts Here");
		      // A failure to insert default rules is only printed; the object is still returned.
		      if(!RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(), isSubGroup))
		    	  System.out.println("Inserting Default Rules Fails");
		      System.out.println("Inserting Default Values Ends Here"); 
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      }
	      return ammo;
	    } catch (SQLException se) {
	      throw se;
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return null;
	  }
	
	/**
	 * Stamps the group's modifieddate with the current time; errors are printed, not thrown.
	 */
	private void updateDate(String haid) throws Exception {
	    try {
	      AMConnectionPool cp = AMConnectionPool.getInstance();
	      AMConnectionPool.executeUpdateStmt("update AM_HOLISTICAPPLICATION set modifieddate=" + System.currentTimeMillis() + " where haid=" + haid);
	    } catch (Exception e) {
	      e.printStackTrace();
	    } 
	  }
	
	/**
	 * Returns true only when no managed object matches the element: by name and type, and for
	 * hosts also by UUID through isESXpresent. A match whose first parent has the same name
	 * returns false unchanged. A match under another parent returns false and, if the new parent
	 * is found by name and type, moves the element there through updateParent.
	 */
	private boolean isNewElement(String elementName,String uuid,String elementType,String elementParent,String elementParentType){
		
		boolean returnVal = true;
		ResultSet rs=null;
		ResultSet rs2 =null;
		String resourcetype = "VMWare ESX/ESXi"; //NO I18N
		String elementRESID=null;
		String parentID = null;
		// Groups are looked up with type HAI, the type createManagedApplication gives every group,
		// so groups created in earlier polls are found here.
		if(!elementType.equals("HostSystem")){
			resourcetype="HAI"; //NO I18N
		}
		String query1="select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?";
		PreparedStatement pss = null;
		try{
			pss = AMConnectionPool.getConnection().prepareStatement(query1);
			pss.setString(1, elementName);
			pss.setString(2, resourcetype);
			rs=pss.executeQuery();
			if(rs.next()){
				elementRESID = rs.getString("RESOURCEID");
			}
			if(elementType.equals("HostSystem")){
				// The UUID match is used only when the name lookup found nothing.
				String tempRESID = VMMonitorDBUtil.isESXpresent(uuid,elementName);
				if(elementRESID==null) {
					elementRESID = tempRESID;
				}
			}
			// A null id or "0" counts as not present, so the element is reported as new.
			if(elementRESID!=null && !"0".equals(elementRESID)){
				String query2 = "select mo.RESOURCEID ,mo.RESOURCENAME,mo.DISPLAYNAME,mo.TYPE from AM_PARENTCHILDMAPPER as pc,AM_ManagedObject as mo where mo.RESOURCEID=pc.PARENTID and pc.CHILDID=?";
				AMConnectionPool.closeStatement(rs);
				pss = AMConnectionPool.getConnection().prepareStatement(query2);
				pss.setInt(1, Integer.parseInt(elementRESID));
				rs = pss.executeQuery();
				// Only the first parent row is compared, by RESOURCENAME against the inventory's
				// PARENT name.
				if(rs.next()){
					rs.getString("TYPE");
					String existingParent = rs.getString("RESOURCENAME");
					// Same parent name: the element is known and unmoved, so it returns false with
					// no update; the finally block still closes both result sets.
					if(elementParent.equals(existingParent)){
						return false;
					}
					returnVal = false;
					String parentType="VMWare ESX/ESXi"; //NO I18N
					// The new parent is looked up as an ESX monitor when its inventory type is
					// HostSystem, otherwise as a HAI group.
					if(!elementParentType.equals("HostSystem")){
						parentType="HAI"; //NO I18N
					}
					String query3="select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?";
					try{
						pss = AMConnectionPool.getConnection().prepareStatement(query3);
						pss.setString(1, elementParent);
						pss.setString(2, parentType);
						rs2 = pss.executeQuery();
						if(rs2.next()){
							parentID = rs2.getString("RESOURCEID");
						}
					}catch(Exception ee){
						ee.printStackTrace();
					}
				}
				// an element that already exists is never new, even without a mapped parent
				returnVal = false;
			}
			// parentID is set only when the parent name differed and the new parent was found, so
			// re-parenting happens only in that case.
			if(parentID!=null){
				updateParent(elementRESID,parentID);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rs2);
		}
		return returnVal;
	}
	
	/**
	 * Finds the element's current parent among groups of type 3, 1009 or 1010 and, if one exists,
	 * points both the parent-child mapping and the matching RCA mapping row at the new parent,
	 * then reruns RCA on the new parent at attribute 18. An element with no such group parent is
	 * left as it is.
	 */
	private void updateParent(String elementRESID,String parentID){
		ResultSet rs=null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		boolean isUpdate = false;
		// Covers the group types 1009 and 1010 that updateInventory assigns, plus type 3; only the
		// first matching parent is moved.
		String curParentQuery = "select HAID from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where GROUPTYPE in (3,1009,1010) and  HAID=PARENTID and CHILDID="+elementRESID; 
		try{
			String existingParentID=null;
			rs = AMConnectionPool.executeQueryStmt(curParentQuery);
			if(rs.next()){
				isUpdate = true;
				existingParentID = rs.getString("HAID");
			}
			// Only the row for the old parent is rewritten, so other parent links of the same
			// child stay as they are.
			if(isUpdate){
				String pcmUpdateQuery = "update AM_PARENTCHILDMAPPER set PARENTID="+parentID+" where CHILDID="+elementRESID+" and PARENTID="+existingParentID;
				AMConnectionPool.executeUpdateStmt(pcmUpdateQuery);
				AMLog.debug(" AMVCenterPoller : Updated PARENTID "+existingParentID+" in AM_PARENTCHILDMAPPER for following MO "+elementRESID+" with  resid "+parentID);
				// The RCA mapping row for this fixed child/parent attribute pair moves with the
				// parent-child mapping, keeping the two tables pointing at the same parent.
				String rcmUpdateQuery = "update AM_RCAMAPPER set PARENTRESOURCEID="+parentID+" where CHILDRESOURCEID="+elementRESID+" and CHILD_RESOURCEATTRIBUTEMAPPERID = 7501 and PARENT_RESOURCEATTRIBUTEMAPPERID = 18";
				AMConnectionPool.executeUpdateStmt(rcmUpdateQuery);
				AMLog.debug(" AMVCenterPoller : Updated PARENTRESOURCEID in AM_RCAMAPPER for following MO "+elementRESID+" with  resid "+parentID);
				AMRCAnalyser amra = new AMRCAnalyser();
				amra.applyRCA(Integer.parseInt(parentID),18,System.currentTimeMillis());
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
		
}
