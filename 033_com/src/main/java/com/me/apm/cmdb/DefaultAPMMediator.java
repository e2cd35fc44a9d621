/*
 * Links monitored resources to a helpdesk CMDB. It builds configuration-item relationships from
 * the parent-child mapping tables, decides which monitors may be synced as CIs, and serves CI and
 * ticket settings from the settings caches. When the helpdesk goes down it persists pending alert
 * and CI work into static maps. When it comes back up it raises the held tickets, syncs the held
 * CIs in the background and then deletes the persisted rows. On both transitions, unless the desk
 * is an MSP desk or the v3 flag is already set, it schedules a MigrationTask that probes the
 * helpdesk API and may switch the CMDB XML path between v1 and v3; the static maps, the "hdDown",
 * "apiVersion" and "taskName" entries of additionalMap, and the mediator's retry counter are
 * shared across these paths.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.factory.handler.defaults.AbstractHelpDeskHandler;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;
import com.me.helpdesk.scheduler.CMDBActivityManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DefaultAPMMediator extends AbstractHelpDeskHandler implements Mediator, HelpDeskConstants{

	/**
	 * Set by hdSettingsChanged(), which changeXmlPath also calls after each API switch; read only
	 * through isHDSettingsChanged().
	 */
	private boolean hdSettingsChanged=false;
	/**
	 * Used for every relationship unless the resource group deciding the relationship is "HAI", in
	 * which case BSGRELATIONSHIP is used.
	 */
	private static final String DEFAULTRELATIONSHIP = "Uses";
	private static final String BSGRELATIONSHIP = "Hosted on";
	private static Logger logger = Logger.getLogger("CMDB");
	/**
	 * Work held while the helpdesk is down. These maps are static, so they are shared by every
	 * instance; each constructor call reloads them, and hdDown replaces them.
	 */
	private static Map<Integer, List<String>> alertDetails = null;
	private static Map<Integer, List<String>> ciDetails = null;
	private static Map<Integer, List<String>> ciUpdateDetails = null;
	/**
	 * Holds the "hdDown", "apiVersion" and "taskName" entries that hdDown, hdUp and MigrationTask
	 * read and write.
	 */
	private static Map<String, String> additionalMap = new ConcurrentHashMap<>();

	protected enum HdState{DOWN, UP};

	/**
	 * Limit on failed API probes: a probe reschedules itself while the counter is at or below this
	 * value.
	 */
	private static int retries = 10;
	/**
	 * Counts failed probes across every MigrationTask of this mediator; hdUp resets it to 0. It is
	 * volatile because scheduler threads read it.
	 */
	private volatile int retries_elapsed = 0;

	/**
	 * Reloads the three static maps from persisted data, so details saved by an earlier hdDown are
	 * available to the next hdUp.
	 */
	public DefaultAPMMediator(HandlerConf handlerConf) {
		super(handlerConf, null);		
		alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
		ciDetails = APMHDSettingsUtil.getCIDetailsDuringHDDown();
		ciUpdateDetails = APMHDSettingsUtil.getCIUpdateDetailsDuringHDDown();
	}

	/**
	 * Returns the existing scheduler of that name, or creates and starts one. If an exception
	 * occurs, it prints the trace and returns whatever it had obtained so far, which may be null.
	 */
	private static Scheduler startMigrateSDPV3TaskScheduler () {
		Scheduler schedular = null;
		try {
			schedular = Scheduler.getScheduler("MigrateSDPV3Task");
			if (schedular == null) {
				schedular = Scheduler.createScheduler("MigrateSDPV3Task");
				schedular.start();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return schedular;
	}

	@Override
	public ConfigurationItemType getConfigurationItemType(
			ConfigurationItemComposite ciComposite) {
		return CITypeUtil.getConfigurationItemType(ciComposite);
	}

	@Override
	public ConfigurationItemType getParentConfigurationItemType(
			ConfigurationItemType ciType) {
		// Looks up the parent type by the PARENTMONITORTYPE attribute string stored on the child
		// type.
		return CITypeUtil.getConfigurationItemType((String) ciType.getAttribute("PARENTMONITORTYPE"));
	}

	/**
	 * For a CI with a positive RESOURCEID, collects the child relationship, one relationship per
	 * parent, the dependent-device relationship and, for the SYS group, the running monitors,
	 * skipping any that come back null. A null CI or an id of 0 or less yields an empty list. A
	 * null RESOURCEID throws NullPointerException on unboxing.
	 */
	public List<CIRelationShip> getRelationShips(ConfigurationItem ci) {
		List<CIRelationShip> toReturn = new ArrayList<>();
		if(ci != null){
			int resourceId = (Integer) ci.getAttribute("RESOURCEID");
			if(resourceId > 0){
				CIRelationShip ciRel = getChildRelationShips(ci);
				if(ciRel != null) {
					toReturn.add(ciRel);
				}
				toReturn.addAll(getParentRelationShips(ci));
				CIRelationShip depCiRel = APMHelpDeskUtil.getDependentDeviceCIRelationShipObject(resourceId);
				if (depCiRel != null) {
					toReturn.add(depCiRel);
				}
				if("SYS".equalsIgnoreCase((String) ci.getAttribute("RESOURCEGROUP")))
				{
					CIRelationShip temp =  getMonitorsRunning(ci);            
					if(temp != null)
					{
						toReturn.add(temp);
					}
				}

			}
		}
		return toReturn;
	}
	/**
	 * Builds a single "Uses" relationship from this system CI to each monitor returned for user
	 * "admin", grouping child names by their CI type. The relationship is created on the first
	 * usable monitor, so an empty monitor list returns null. A failure on one monitor is logged
	 * and skipped, and the remaining monitors are still added.
	 */
	private CIRelationShip getMonitorsRunning(ConfigurationItem ci)
	{
		CIRelationShip toReturn = null;
		if(ci.getAttribute("RESOURCEGROUP").toString().equals("SYS")){
			try
			{
				List<Map<String,String>> list1 = RelationShipUtil.getAllMonitors( ci.getCiName(),Integer.toString((int)ci.getAttribute("RESOURCEID")), "admin");
				for(Map<String,String> temp : list1)
				{
					try {
						String resourceId = temp.get("RESOURCEID");
						Map<String, String> fieldsMap = APMHelpDeskUtil.getCIMandatoryFields(Integer.parseInt(resourceId));
						String childCIType = fieldsMap.get("CI Type");
						String childCIName = fieldsMap.get("Name");

						if (toReturn == null){
							toReturn = new CIRelationShip(ci.getCiName(), DEFAULTRELATIONSHIP, HelpDeskConstants.Operation.add);
						}
						// Children of the same CI type share one RelatedCIs entry, which is
						// created the first time that type appears.
						RelatedCIs relCIs = toReturn.getRelatedCIs(childCIType);

						if (relCIs == null) {
							relCIs = new RelatedCIs(childCIType);
							toReturn.setRelatedCIs(childCIType, relCIs);
						}

						relCIs.addRelatedCI(childCIName, null);
					}
					catch(Exception e)
					{
						logger.log(Level.WARNING, "Exception occured {0}",e);
					}
				}
			}
			catch(Exception e)
			{
				logger.log(Level.WARNING, "Exception occured {0}",e);
			}
		}
		return toReturn;
	}

	/**
	 * Returns one relationship per parent row, named after the parent's CI name. Each relationship
	 * holds this CI under its own CI type. Parents without an AM_CMDB_CI row are dropped by the
	 * inner join. A SQL failure is logged, and the relationships built so far are returned.
	 */
	private List<CIRelationShip> getParentRelationShips(ConfigurationItem ci){
		List<CIRelationShip> toReturn = new ArrayList<>();
		int resourceId = (Integer) ci.getAttribute("RESOURCEID");
		if(resourceId > 0){
			// For parents of type 'HAI' the type is derived from the holistic-application row.
			// With ha.TYPE 0 and GROUPTYPE 1 it is 'HAI'; with ha.TYPE 0 and another GROUPTYPE it
			// is the group type. With a nonzero ha.TYPE it is mgt.TYPE, except that 'HAI' becomes
			// 'HAI_SUB'. For example, ha.TYPE 1 with mgt.TYPE 'HAI' gives 'HAI_SUB'. resourceId is
			// an int, so only digits are concatenated into the query.
			String query = "select parent.RESOURCEID, cmdb.CINAME as RESOURCENAME,parent.DISPLAYNAME,case parent.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else (case mgt.TYPE when 'HAI' then 'HAI_SUB' else mgt.TYPE end) END) ELSE parent.TYPE END as PARENTRESTYPE,case parent.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(parentType.DISPLAYNAME,parent.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(parentType.DISPLAYNAME,parent.TYPE) END PARENTCITYPE,parentType.RESOURCEGROUP,parentType.SUBGROUP"+
					" from AM_ManagedObject parent " + 
					"join AM_PARENTCHILDMAPPER pc on pc.PARENTID=parent.RESOURCEID "+
					"join AM_ManagedObject child on child.RESOURCEID=pc.CHILDID "+
					"left join AM_ManagedResourceType parentType  on parent.TYPE=parentType.RESOURCETYPE "+
					"left join AM_HOLISTICAPPLICATION ha on ha.HAID=parent.RESOURCEID "+
					"left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE join "+
					"AM_CMDB_CI cmdb on cmdb.RESOURCEID = parent.RESOURCEID where child.RESOURCEID="+resourceId;
					ResultSet rs = null;
					try {
						rs = AMConnectionPool.executeQueryStmt(query);
						while(rs.next()){
							String parentResId = rs.getString("RESOURCEID");
							String parentDisplayName = rs.getString("DISPLAYNAME");
							String parentCiName = rs.getString("RESOURCENAME");
							String parentCIType = rs.getString("PARENTCITYPE");
							String parentResGrp = rs.getString("RESOURCEGROUP");
							String parentResType = rs.getString("PARENTRESTYPE");
							String parentSubGrp = rs.getString("SUBGROUP");
								CIManagedObject parCiMo = new CIManagedObject(parentCiName, parentDisplayName, Integer.parseInt(parentResId), parentResType);
							parCiMo.setResGrp(parentResGrp);
							parCiMo.setResSubGrp(parentSubGrp);
							parCiMo.setResTypeDisplayName(parentCIType);
							// The relationship type here follows the parent's resource group;
							// getChildRelationShips uses this CI's group instead.
							String relationshiptype = "HAI".equalsIgnoreCase(parentResGrp) ? BSGRELATIONSHIP : DEFAULTRELATIONSHIP;
							CIRelationShip rel = new CIRelationShip(parentCiName, relationshiptype, HelpDeskConstants.Operation.add);
							toReturn.add(rel);
							RelatedCIs relCIs = rel.getRelatedCIs(ci.getCiType());
							if (relCIs == null) {
								relCIs = new RelatedCIs(ci.getCiType());
								rel.setRelatedCIs(ci.getCiType(), relCIs);
							}
							// The name used is CIDISPLAYNAME if present, otherwise MGDISPLAYNAME,
							// otherwise the CI name. CIDISPLAYNAME is checked second, so it wins
							// when both are present.
							String fromCI	= ci.getCiName();
							if( ci.getFields().containsKey("MGDISPLAYNAME")) {
								fromCI	= (String) ci.getFields().get("MGDISPLAYNAME");
								logger.log(Level.FINE,"Setting MGDISPLAYNAME {0} in getParentRelationships ", fromCI);
							}
							if( ci.getFields().containsKey("CIDISPLAYNAME")) {
								fromCI	= (String) ci.getFields().get("CIDISPLAYNAME");
								logger.log(Level.FINE,"Setting CIDISPLAYNAME {0} in getParentRelationships ", fromCI);
							}
							relCIs.addRelatedCI(fromCI, null);
						}
					} catch (SQLException e) {
						logger.log(Level.WARNING, "Exception occured {0}",e);		
					}
					finally {
						// Runs on both success and SQLException, so the statement behind the
						// result set is released either way.
						AMConnectionPool.closeStatement(rs);
					}
		}
		return toReturn;
	}

	/**
	 * Returns one relationship named after this CI, or after its MGDISPLAYNAME when that field is
	 * set, listing each child CI grouped by type. The relationship is created on the first row, so
	 * a CI with no children returns null. A SQL failure is logged, and whatever was built so far
	 * is returned.
	 */
	private CIRelationShip getChildRelationShips(ConfigurationItem ci){
		CIRelationShip toReturn = null;
		int resourceId = (Integer) ci.getAttribute("RESOURCEID");
		if(resourceId > 0){
			StringBuilder query=new StringBuilder("select child.RESOURCEID, cmdb.CINAME as RESOURCENAME,child.DISPLAYNAME,case child.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else (case mgt.TYPE when 'HAI' then 'HAI_SUB' else mgt.TYPE end) END) ELSE child.TYPE END as CHILDRESTYPE,case child.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(childType.DISPLAYNAME,child.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(childType.DISPLAYNAME,child.TYPE) END CHILDCITYPE,childType.RESOURCEGROUP,childType.SUBGROUP"+
					" from AM_ManagedObject parent " + 
					"join AM_PARENTCHILDMAPPER pc on pc.PARENTID=parent.RESOURCEID "+
					"join AM_ManagedObject child on child.RESOURCEID=pc.CHILDID ");
			// When second-level monitor types are included, the join to AM_ManagedResourceType
			// becomes a left join, so children whose TYPE has no resource-type row are still
			// listed. Otherwise the inner join drops those children.
			if(APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes() != null && !APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes().isEmpty())
			{
				query.append(" left ");
			}			
			query.append(" join AM_ManagedResourceType childType on child.TYPE=childType.RESOURCETYPE "+
					"left join AM_HOLISTICAPPLICATION ha on ha.HAID=child.RESOURCEID "+
					"left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE join AM_CMDB_CI cmdb on cmdb.RESOURCEID = child.RESOURCEID where parent.RESOURCEID="+resourceId);
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query.toString());
				while(rs.next()){
					String childResId = rs.getString("RESOURCEID");
					String childCiName = rs.getString("RESOURCENAME");
					String childDispName = rs.getString("DISPLAYNAME");
					String childCIType = rs.getString("CHILDCITYPE");
					String childResType = rs.getString("CHILDRESTYPE");
					String childResGrp = rs.getString("RESOURCEGROUP");
					String childSubGrp = rs.getString("SUBGROUP");
					CIManagedObject childCiMo = new CIManagedObject(childCiName, childDispName, Integer.parseInt(childResId), childResType);
					childCiMo.setResGrp(childResGrp);
					childCiMo.setResSubGrp(childSubGrp);
					childCiMo.setResTypeDisplayName(childCIType);
					// Grouping uses the type that CIManagedObject derives from the fields set
					// above, replacing the raw CHILDCITYPE column value.
					childCIType = childCiMo.getCItype();

					//Check whether the relation between parent & child has to be created or it was already created.
					if (toReturn == null){
						// The relationship type follows this parent CI's resource group, so a
						// child of an "HAI" group is linked with "Hosted on".
						String relationshiptype = "HAI".equalsIgnoreCase((String) ci.getAttribute("RESOURCEGROUP")) ? BSGRELATIONSHIP : DEFAULTRELATIONSHIP;
						logger.log(Level.INFO,"MGDISPLAYNAME in getChildRelationShips? {0}", ci.getFields().containsKey("MGDISPLAYNAME"));
						toReturn = new CIRelationShip((ci.getFields().containsKey("MGDISPLAYNAME") ? (String) ci.getFields().get("MGDISPLAYNAME") : ci.getCiName()), relationshiptype, HelpDeskConstants.Operation.add);
					}

					RelatedCIs relCIs = toReturn.getRelatedCIs(childCIType);

					if(relCIs == null)
					{
						relCIs = new RelatedCIs(childCIType);
						toReturn.setRelatedCIs(childCIType,relCIs);
					}
					relCIs.addRelatedCI(childCiName, null);
				}
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}",e);				
			}finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}

	/**
	 * Only composites in the "HAI" group produce deletions: one "Hosted on" delete for each
	 * contained CI. Other composites get an empty list.
	 */
	public List<CIRelationShip> getDeleteRelationShips(
			ConfigurationItemComposite ciComposite) {
		List<CIRelationShip> toReturn = new ArrayList<>();
		if ("HAI".equalsIgnoreCase((String) ciComposite.getAttribute("RESOURCEGROUP"))){
			toReturn = new ArrayList<>();
			for (ConfigurationItem ci : ciComposite.getCis()){
				CIRelationShip rel = new CIRelationShip(ci.getCiName(), BSGRELATIONSHIP, HelpDeskConstants.Operation.delete);
				toReturn.add(rel);
			}
		}
		return toReturn;
	}

	public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
		return APMHelpDeskUtil.getHelpDeskConnectionSettings();
	}

	@Override
	public boolean isAllowed(ConfigurationItemComposite ciComposite) {
		boolean toReturn = true;
		if(ciComposite.getAttribute("MONITORTYPE") == null || ciComposite.getAttribute("LEVEL") == null)
		{
			throw new RuntimeException (" Manadatory Attributes MONITORTYPE/LEVEL  missing in ciComposite");
		}
		String monitorType = (String) ciComposite.getAttribute("MONITORTYPE");
		try{

			if ("Node".equalsIgnoreCase(monitorType)) {
				toReturn = false;
			}
			else
			{
				String level = (String) ciComposite.getAttribute("LEVEL");
				CISettings ciSettings = getCISettings();
				if("1".equals(level))
				{
					List<String> excludeFirstLevelMonitorTypes = ciSettings.getExcludeFirstLevelMonitorTypes();
					if(excludeFirstLevelMonitorTypes != null)
					{
						toReturn = !excludeFirstLevelMonitorTypes.contains(monitorType);
					}
				}			
				else if("2".equals(level))
				{
					List<String> includeSecondLevelMonitorTypes = ciSettings.getIncludeSecondLevelMonitorTypes();			
					toReturn = (includeSecondLevelMonitorTypes != null && includeSecondLevelMonitorTypes.contains(monitorType));
				}
				else
				{
					toReturn = false;
				}
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception occured {0}",e);
		}
		return toReturn;
	}

	@Override
	public CISettings getCISettings() {
		return APMHDSettingsUtil.getCiSettingsCache();
	}

	@Override
	public TicketSettings getTicketSettings() {
		return APMHDSettingsUtil.getTicketSettingsCache();
	}

	@Override
	public void hdDown() {

		if(getTicketSettings().isTicketingEnabled()) {
			//Persist Alert details
			alertDetails = APMHDSettingsUtil.persistAlertDetails();
			logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS DOWN: alertDetails:" +alertDetails);  
		}

		if(getCISettings().iscISyncEnabled()) {
			//Persist CI details for addition in future
			ciDetails = APMHDSettingsUtil.persistCIDetails();
			logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS DOWN: ciDetails: "+ciDetails);  

			//Persist CI details for updation in future
			ciUpdateDetails = APMHDSettingsUtil.persistCIUpdateTimeDetails();
			logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS DOWN: ciUpdateDetails: "+ciUpdateDetails);  
		}
		// Probes run only for non-MSP desks on which the v3 flag has not yet been recorded.
		if(!APMHDSettingsUtil.isMSPDesk() && !DBUtil.getGlobalConfigValueasBoolean("sdpApiVersionIsV3")) {
			Scheduler scheduler = Scheduler.getScheduler("MigrateSDPV3Task");
			scheduler = startMigrateSDPV3TaskScheduler();
			scheduler.scheduleTask(new MigrationTask(HdState.DOWN), System.currentTimeMillis());
		}
		if(additionalMap != null) {
			// A background sync started by an earlier hdUp checks this entry, and it keeps the
			// persisted CI rows while the entry reads "true".
			additionalMap.put("hdDown", "true");
		}
		APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, true);
	}

	@Override
	public void hdUp() {

		logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS RUNNING:alertDetails: "+alertDetails);
		APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
		// Settings 3 are deleted and the map is cleared right after the held alerts are ticketed,
		// so a later hdUp does not raise them again.
		APMHDSettingsUtil.deleteSettings(3);
		alertDetails = null;
		if(!APMHDSettingsUtil.isMSPDesk() && !DBUtil.getGlobalConfigValueasBoolean("sdpApiVersionIsV3")) {
			Scheduler scheduler = Scheduler.getScheduler("MigrateSDPV3Task");
			scheduler = startMigrateSDPV3TaskScheduler();
			scheduler.scheduleTask(new MigrationTask(HdState.UP), System.currentTimeMillis());
		}
		APMHelpDeskUtil.stopMailerTask();
		APMHelpDeskUtil.sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType.HD_PRODUCT_STATUS, false);
		if(additionalMap != null) {
			additionalMap.put("hdDown", "false");
		}
		// Runs in the background so that hdUp returns at once. New CIs are synced first. Updates
		// wait until the resync thread is AVAILABLE, polling every 30 seconds, and an interrupt
		// ends the wait and proceeds anyway. Persisted rows are deleted only after both syncs, and
		// only while the helpdesk has not gone down again.
		CompletableFuture.runAsync(()->{
			logger.log(Level.INFO, "------------- Async thread starts --------------------");
			logger.log(Level.INFO, "CMDB NOTIFICATION:SDP IS RUNNING:ciDetails: "+ciDetails);  
			APMHelpDeskUtil.syncCIsDuringHDDown(ciDetails);

			while(CMDBResyncThread.getInstance().getSyncState() != CMDBResyncThread.SyncState.AVAILABLE){
				try {
					logger.log(Level.INFO,"CMDB Thread not available. Sleep for 30 seconds");
					Thread.sleep(30*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}

			logger.log(Level.INFO, "CMDB NOTIFICATION: check for availability "+(CMDBResyncThread.getInstance().getSyncState() != CMDBResyncThread.SyncState.AVAILABLE) + " thread state: "+CMDBResyncThread.getInstance().getSyncState()+" ciUpdateDetails: "+ciUpdateDetails);  
			// The update map is synced only after the wait above ends, whether the resync thread
			// became AVAILABLE or the wait was interrupted.
			APMHelpDeskUtil.syncCIsDuringHDDown(ciUpdateDetails, true);

			logger.log(Level.INFO, "------------- Async thread ends --------------------");
			//Delete the details from db
			if(additionalMap == null || !"true".equals(additionalMap.get("hdDown"))) {
				APMHDSettingsUtil.deleteSettings(4);
				ciDetails = null;
				APMHDSettingsUtil.deleteSettings(5);
				ciUpdateDetails = null;
			}
		});
		// Locks on the mediator, the same lock incrementAndGetRetries holds, so the reset cannot
		// interleave with a probe's increment.
		synchronized (this) {
			retries_elapsed = 0;
		}

	}

	@Override
	public void hdSettingsChanged() {
		this.hdSettingsChanged = true;
	}

	@Override
	public boolean isHDSettingsChanged() {
		return this.hdSettingsChanged;
	}

	@Override
	public synchronized void setAdditionalMap(Map<String, String> map) {
		additionalMap = (ConcurrentHashMap<String, String>) map;	
	}

	@Override
	public synchronized Map<String, String> getAdditionalMap() {
		return additionalMap;
	}
	/**
	 * Probes the helpdesk API once, may switch the CMDB configuration between v1 and v3, and
	 * reschedules itself 30 seconds later after an error response. As an inner class, it counts
	 * its failures on the enclosing mediator.
	 */
	class MigrationTask implements Runnable {
		HdState hdState = HdState.DOWN;
		boolean testForV1 = false;

		public MigrationTask(HdState state) {
			this.hdState = state;
		}
		public MigrationTask(HdState state, boolean testForV1) {
			this.hdState = state;
			this.testForV1 = testForV1;
		}

		int statusCode = 0;

		public void run() {		
			testAndMigrateApiVersion(hdState);
		}

		/**
		 * versionFromTask comes from the "apiVersion" entry, or defaults to the current version.
		 * The current version is "v3" when the v3 flag is set or the system property already
		 * points at CMDB_SDPV3.xml; otherwise it is "v1".
		 */
		private void testAndMigrateApiVersion (HdState hdState) {

			int respCode = 0;

			String versionFromTask =  additionalMap.get("apiVersion");
			String version = SDPIntegConfig.isUseV3Api() || "./conf/CMDB_SDPV3.xml".equals(System.getProperty("cmdb.xml.path")) ? "v3" : "v1";
			String taskName = additionalMap.get("taskName");
			String monitorTaskName = "SDPV3MonitorTask";

			if(versionFromTask == null) {
				versionFromTask = version;
			}
			logger.log(Level.INFO,"apiVersion: {0}"
					+ ", taskName: {1}"
					+ ", versionFromTask: {2}"
					+ ", version saved in APM: {3}",
					new String[]{additionalMap.get("apiVersion"), taskName, versionFromTask, version});
			// On UP, no request is sent when the current version is v3 and the task agrees, or
			// when SDPV3MonitorTask reports v3; the v3 flag is recorded and the method returns.
			// For example, version "v3" with no "apiVersion" entry gives versionFromTask "v3" and
			// returns here.
			if(hdState==HdState.UP 
					&& ((version.equals("v3") && version.equals(versionFromTask)) 
							|| (monitorTaskName.equals(taskName) && versionFromTask.equals("v3")))) {
				logger.log(Level.FINE, "[From SDPV3MonitorTask] SDP API Version used is v3 and integration is working fine. No need to make a switch to a lower version.");
				try {
					DBUtil.insertOrUpdateGlobalConfigValue("sdpApiVersionIsV3", "true");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(true);
			Properties sdpConfig = SDPIntegConfig.getInstance().getSDeskInfo();
			String protocol = sdpConfig.getProperty("protocol");
			String hostName = sdpConfig.getProperty("host");
			String portNo = sdpConfig.getProperty("port");	
			String migrateToVersion = version;
			Properties proxyprop = ProxyUtil.getProxyProps();
			boolean isProxyReqd = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			// By default the probe is a v3 request to the priority endpoint, authenticated by the
			// API key in the Authtoken header.
			String requestURL = "/api/v3/requests/priority";
			HashMap<String, String> headers = new HashMap<>();
			String hdAPIKey = SDPIntegConfig.getInstance().getSdpRestApiKey();
			headers.put("Authtoken",  hdAPIKey);
			urlUtil.setHeaders(headers);

			// On DOWN, the v1 admin endpoint with form parameters is used instead, when this task
			// is a v1 retest or when the current version is v3 but the task reported v1.
			if(hdState == HdState.DOWN && (isTestForV1() || (("v3").equals(version) && "v1".equals(versionFromTask)))) {
				logger.log(Level.INFO,"setting v1 params");
				requestURL = "/sdpapi/admin/priority";
				HashMap<String, String> inputParams = new HashMap<String, String>();
				inputParams.put("TECHNICIAN_KEY", hdAPIKey);
				inputParams.put("format", "xml");
				inputParams.put("OPERATION_NAME", "GET_ALL");
				urlUtil.setFormSubmissionData("GET", inputParams);
			}

			// Any protocol containing "https" enables SSL. portNo must be numeric, because
			// parseInt throws otherwise and the method ends there.
			boolean isSslEnabled = (protocol != null && protocol.indexOf("https") != -1);
			logger.log(Level.INFO,"requestURL - "+requestURL);
			HashMap<String, Object> responseMap = urlUtil.getData(hostName, Integer.parseInt(portNo), isSslEnabled, "", "", requestURL, isProxyReqd, proxyprop);
			respCode = Integer.parseInt((String) responseMap.get("responsecode"));
			logger.log(Level.INFO, "respCode : {0}, response: {1}", new String[] {respCode+"", responseMap.toString()});
			String status = null;
			String statusCode = "4000";
			String message = null;
			int retriesValue = getRetries_elapsed();
			logger.log(Level.INFO,"retries_elapsed {0}",retriesValue);
			boolean stopMonitorTask=false;
			// On HTTP 200, status and status_code are read from response_status; status_code comes
			// from the first message when a messages array exists. If parsing fails, status and
			// message stay null and statusCode stays "4000", which yields v3.
			if(respCode == 200) {
				try {
					String reponse = (String) responseMap.get("htmlresponse");
					JSONObject resp = new JSONObject(reponse);
					logger.log(Level.INFO,"response object: "+ resp.toString());
					JSONObject responseObj = resp.getJSONObject("response_status");
					status = responseObj.getString("status");
					if(responseObj.has("messages")) {
						JSONObject messageObj = responseObj.getJSONArray("messages").getJSONObject(0);
						statusCode = messageObj.getString("status_code");
						message = messageObj.getString("message");
					}
					else {
						statusCode = responseObj.getString("status_code");
					}

				}
				catch(Exception e) {
					e.printStackTrace();
				}

				// The target is v1 when status is "failed", statusCode is "400", or the message
				// starts with "URL is invalid"; otherwise it is v3. For example, status "success"
				// with code "2000" gives v3.
				migrateToVersion = (!"failed".equalsIgnoreCase(status) && !"400".equals(statusCode) && (message == null || !message.startsWith("URL is invalid"))) ? "v3" : "v1";
				stopMonitorTask = true;
				if(!DBUtil.getGlobalConfigValueasBoolean("sdpApiVersionIsV3") && "v3".equals(migrateToVersion)) {
					logger.log(Level.FINE, "[After checking v3 API] SDP API Version used is v3 and integration is working fine. No need to make a switch to a lower version.");
					try {
						DBUtil.insertOrUpdateGlobalConfigValue("sdpApiVersionIsV3", "true");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			else if(respCode > 200) {
				boolean testForV1 = (!(respCode == 613) && !(respCode == 500) && (respCode == 404));
				logger.log(Level.INFO, "Before testAndMigrateApiVersion - testForV1 {0}", testForV1);
				migrateToVersion = (this.testForV1 && version.equals(versionFromTask) && version.equals("v1")) ? "v1" : migrateToVersion;
				try {
					retriesValue = incrementAndGetRetries();
					if (retriesValue <= retries && !this.testForV1) {
						logger.log(Level.INFO, "Start MigrateSDPV3Task in scheduler with retry: {0}", retriesValue); 
						Scheduler schedule = Scheduler.getScheduler("MigrateSDPV3Task");
						setTestForV1(testForV1);
						schedule.scheduleTask(this,  System.currentTimeMillis() + 30000);
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The path is switched only when the target differs from the current version, and only
			// after a 200 or once more than 10 attempts have failed. Without a 200 the target stays
			// the current version, so failed attempts never switch it on their own.
			if(!migrateToVersion.equals(version) && (retriesValue > retries || respCode == 200)) {
				changeXmlPath(migrateToVersion); // SDP API changed
			}	

			// This is set only after a 200 response; failing to stop the monitor task named by
			// "taskName" is logged and does not undo a switch.
			if(stopMonitorTask) {
				try {
					CMDBActivityManager.stopJob(additionalMap.get("taskName"));
				} 
				catch (Exception e) {
					logger.log(Level.WARNING, "Monitor task {0} could not be stopped - ", new String[] {additionalMap.get("taskName")});
				}
			}
		}

		private boolean isTestForV1 () {
			return this.testForV1;
		}
		private void setTestForV1(boolean testForV1) {
			this.testForV1 = testForV1;
		}
		/**
		 * Any value other than "v1" selects v3. Each branch sets the system property, marks the
		 * settings as changed, persists the path as a server config value and sets the v3 flag to
		 * match.
		 */
		private void changeXmlPath(String migrateToVersion) {
			if("v1".equals(migrateToVersion)) {
				System.setProperty("cmdb.xml.path", "./conf/CMDB.xml");
				logger.log(Level.FINE, "SDP API changed to V1 - cmdb.xml.path: {0}" , System.getProperty("cmdb.xml.path"));
				hdSettingsChanged();
				DBUtil.insertOrUpdateServerConfigValue("cmdb.xml.path", "./conf/CMDB.xml", 1);
				SDPIntegConfig.setUseV3Api(false);
			}
			else {
				System.setProperty("cmdb.xml.path", "./conf/CMDB_SDPV3.xml");
				logger.log(Level.FINE, "SDP API changed to V3 - cmdb.xml.path: {0}", System.getProperty("cmdb.xml.path"));
				hdSettingsChanged();
				DBUtil.insertOrUpdateServerConfigValue("cmdb.xml.path", "./conf/CMDB_SDPV3.xml", 1);
				SDPIntegConfig.setUseV3Api(true);
			}
		}

		/**
		 * Synchronizes on the task instance, not the mediator, although the counter belongs to the
		 * mediator.
		 */
		public synchronized int getRetries_elapsed() {
			return DefaultAPMMediator.this.retries_elapsed;
		}

		public synchronized void setRetries_elapsed(int retries_elapsed) {
			DefaultAPMMediator.this.retries_elapsed = retries_elapsed;
		}

		/**
		 * The increment is guarded by the enclosing mediator, which holds the counter.
		 */
		public synchronized int incrementAndGetRetries() {
			synchronized (DefaultAPMMediator.this) {
				// For example, after ten failed probes this returns 10, which still allows
				// rescheduling; the eleventh failure returns 11, which ends the retries and
				// satisfies the retry condition of the switch check.
				DefaultAPMMediator.this.retries_elapsed += 1;
				setRetries_elapsed(DefaultAPMMediator.this.retries_elapsed);
				return DefaultAPMMediator.this.retries_elapsed;
			}
		}
	}
}
