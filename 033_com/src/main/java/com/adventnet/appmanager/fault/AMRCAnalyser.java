/*
 * Performs root-cause analysis (RCA) for one resource attribute. It builds a tree of dependent
 * resource/attribute pairs from AM_RCAMAPPER, up to five levels deep, and refreshes each node's
 * severity and message from the event cache. It then evaluates nodes from the deepest level upward
 * against per-entity rule values from AM_RCARULESMAPPER, so each child's new severity is known
 * before its parent is judged. For each changed node it composes a numbered message of the
 * matching causes and raises events and repeated actions. Attribute IDs 17 and 18 are routed
 * through RuleAnalyser in processAllRules instead. The level vectors, entity map, key list, root
 * node and event text are instance fields that each applyRCA call rebuilds.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.nms.eventdb.Event;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
    This class is to analyse each monitor and its depending resources.
*/
public class AMRCAnalyser {

    /**
     * Pool used for rule-mapper lookups, for tree queries that do not use a temp table, and for
     * the rule-value update in the per-node applyRCA.
     */
    AMConnectionPool pool = null;

    /**
     * Severity codes compared against the SEVERITY field of cached events. Elsewhere in this
     * class, -1 marks an unknown severity.
     */
    private int CRITICAL = 1;
    private int WARNING = 4;
    private int CLEAR = 5;

    /**
     * Nodes grouped by tree depth: index 0 holds the analysed entity and index 4 the deepest
     * dependents. A node is appended once for every mapper row that names it, so the same node can
     * appear more than once.
     */
    private Vector level0Vector = new Vector();
    private Vector level1Vector = new Vector();
    private Vector level2Vector = new Vector();
    private Vector level3Vector = new Vector();
    private Vector level4Vector = new Vector();

    /**
     * The five level vectors in depth order. The size of this holder (5) is the depth limit for
     * both tree builders and for the bottom-up pass in applyRCA.
     */
    private Vector holder = new Vector(5);
    /**
     * Sentinel root with no user object. Its only child, at index 0, is the analysed entity, and
     * applyRCA returns that child's severity.
     */
    private DefaultMutableTreeNode rootNode = null;
    private final String SEPARATOR = " --> ";
    /**
     * Health-critical-because-down message, rebuilt at the start of every tree-based applyRCA. It
     * is the text used by addEventForSystemDown and by actions run for the availability-down case.
     */
    private String textForEvent = "";

    /**
     * Maps each "resourceID_attributeID" key to the RCAUserObject created for it in the current
     * call. updateStatus removes entries it finds in the event cache and marks the rest unknown.
     */
    private Hashtable entityUserObjectHash = null;
    /**
     * Quoted, comma-terminated list of every entity key created in the current call, for example
     * "'10_18','11_17',". updateStatus reads it back.
     */
    private StringBuffer eventQ = null;
    private Connection conn = null;
     /**
      * applyRCA does not take the maintenance-suppression early return for this attribute ID.
      */
     private static final int VMWARE_ESX_DATASTORE_HEALTH_ATTR = 7731;
     // If the entry in  RCARULESMAPPER table is not set, by default DEFAULT_RCA_MAPPER_CONDITION_VALUE is considered.
    private static final int DEFAULT_RCA_MAPPER_CONDITION_VALUE = -5;
    /**
     * Resource type of the analysed entity, set before tree building.
     * updateUserObjectWithProperValue reads it to decide the ORACLE-RAC refresh.
     */
    private String parentResourceType = "";
    /**
     * When true, isEntityValidForRCA keeps unmanaged resources. When false, an unmanaged resource
     * is kept only if ConfMonitorConfiguration reports it as an unmanaged child.
     */
    private boolean isFilterUnmanaged = false;
    /**
     * Above this many parent resource IDs, the temp-table tree builder loads the IDs into a
     * temporary table instead of an inline IN list.
     */
    private static final int MAX_RESOURCEID_COUNT_FOR_RCA_QUERY = 2000;
    /**
     * Temp table names are this prefix plus the monitor ID and the current milliseconds. On MSSQL
     * they also get a "##" prefix.
     */
    private static final String RCA_CONSTRUCTION_TEMP_TABLE_PREFIX = "RCA_CONSTRUCTION";

    /**
     * Uses the shared pool singleton. Tree-building options keep their defaults, with unmanaged
     * filtering off.
     */
    public AMRCAnalyser() {
        this(AMConnectionPool.getInstance());
        
    }

   /**
    * Delegates to the pool constructor, then records whether unmanaged resources should still be
    * kept in the tree.
    */
   public AMRCAnalyser(boolean filterUnManage) {
        this(AMConnectionPool.getInstance());
        this.isFilterUnmanaged = filterUnManage;
    }

    /**
     * Fills the holder before taking a connection. If getConnection throws, the exception is
     * printed, and the pool and level vectors are already set up.
     */
    public AMRCAnalyser(AMConnectionPool poolArg) {
        try {
            pool = poolArg;

            holder.add(level0Vector);
            holder.add(level1Vector);
            holder.add(level2Vector);
            holder.add(level3Vector);
            holder.add(level4Vector);
            conn = AMConnectionPool.getConnection();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    /**
        This method will use the resource ID and attribute ID to construct the tree
        and will apply rca and set the status to that node.
        @param int resourceID for which the analysis has to be done
        @param int attributeID of the attribute for which it has to be analysed
        @param long time at which the attribute was checked
    */
    public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, String downMessage) {
        // The down message becomes the extra event text appended to RCA messages. The full tree is
        // analysed, only type 2 nodes are evaluated, BA-health handling applies only for attribute
        // 18, and no severity is forced.
        return applyRCA(parentResID, parentAttributeID, dataCollectionTime, false, false, 2, parentAttributeID == 18,downMessage,-1);
    }
    
    /**
     * Same as the down-message overload, except that eventNewSeverity (unless -1) replaces the
     * computed severity of the level-0 node only.
     */
    public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, String extEventText, int eventNewSeverity) {
        return applyRCA(parentResID, parentAttributeID, dataCollectionTime, false, false, 2, parentAttributeID == 18,extEventText, eventNewSeverity);
    }

    /**
     * Full tree, attribute type 2. The five-argument overload passes stopAtLevel1 (false here) for
     * both of its flags.
     */
    public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime) {
        int output = applyRCA(parentResID,parentAttributeID,dataCollectionTime,false,2);
        return output;
    }

    /**
        This method will use the resource ID and attribute ID to construct the tree
        and will apply rca and set the status to that node.
        @param int resourceID for which the analysis has to be done
        @param int attributeID of the attribute for which it has to be analysed
        @param long time at which the attribute was checked
        @param boolean true, if the rca analysis has to stop at level 1 (that is dependents of the ma/Health/Availability will not be affected),
        false if the complete tree has to be constructed.
        @param int the type of attribute for which it has to be analysed
    */
    public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, int attributeType) {
        // One flag drives both stopping after level 1 and evaluating type 1 nodes. A level-1-only
        // analysis therefore also applies RCA to a type 1 level-0 node.
        return applyRCA(parentResID, parentAttributeID, dataCollectionTime, stopAtLevel1, stopAtLevel1, attributeType);
    }
    /**
        This method will use the resource ID and attribute ID to construct the tree
        and will apply rca and set the status to that node.
        @param int resourceID for which the analysis has to be done
        @param int attributeID of the attribute for which it has to be analysed
        @param long time at which the attribute was checked
        @param boolean true, if the rca analysis has to stop at level 1 (that is dependents of the ma/Health/Availability will not be affected),
        false if the complete tree has to be constructed.
        @param boolean shouldApplyRCAForAva  true, if the rca has to be applied for availability attribute type.
        @param int the type of attribute for which it has to be analysed
    */
    public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType) {
        // BA-health handling is switched on exactly when the attribute ID is 18.
        return applyRCA(parentResID,parentAttributeID, dataCollectionTime, stopAtLevel1,shouldApplyRCAForAva,attributeType, parentAttributeID == 18);
    }
    /**
        This method will use the resource ID and attribute ID to construct the tree
        and will apply rca and set the status to that node.
        @param int resourceID for which the analysis has to be done
        @param int attributeID of the attribute for which it has to be analysed
        @param long time at which the attribute was checked
        @param boolean true, if the rca analysis has to stop at level 1 (that is dependents of the ma/Health/Availability will not be affected),
        false if the complete tree has to be constructed.
        @param boolean shouldApplyRCAForAva  true, if the rca has to be applied for availability attribute type.
        @param int the type of attribute for which it has to be analysed
        @param boolean determines whether the parent witgh 18 attribute id is BA health (true for BA & subgroup health)
        @return int indicates the severity of the resource
    */
    public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType, boolean isBAHealth ){
        // No extra event text, and -1 so that no severity is forced on the root.
        return applyRCA(parentResID,parentAttributeID, dataCollectionTime,stopAtLevel1,shouldApplyRCAForAva,attributeType,isBAHealth,null,-1);
    }

    public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType, boolean isBAHealth, String extEventText, int eventNewSeverity ){
        // Events are raised with the generateEvent flag false, and maintenance suppression is
        // honoured.
        return applyRCA(parentResID,parentAttributeID, dataCollectionTime,stopAtLevel1,shouldApplyRCAForAva,attributeType,isBAHealth,extEventText,eventNewSeverity,false);
    }
    /**
     * Main entry point. It returns -1 when alerts are suppressed for maintenance. For attributes
     * 17/18 it returns the latest event severity after group rules run. Otherwise it returns the
     * analysed entity's severity after the tree pass. An availability-down shortcut can return 1
     * before any tree is built.
     */
    public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType, boolean isBAHealth, String extEventText, int eventNewSeverity, boolean generateEvent )
    {
        // Start time for the elapsed-time debug line at the end.
        long start = System.currentTimeMillis();
        // Passed to every action executed here so that each action sees the data collection time.
        Properties actionProps = new Properties();
        actionProps.setProperty("collectionTime",String.valueOf(dataCollectionTime));
		// Skipped for the special attribute ID, or when the caller forces event generation through
		// generateEvent.
		if ((parentAttributeID != VMWARE_ESX_DATASTORE_HEALTH_ATTR) && AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(parentResID)) && !generateEvent) {
			return -1;
		}
		try
		{
			if(parentAttributeID==17 || parentAttributeID == 18)// Applies all rules associated with the whole group.
			{
				try
				{
					// Customer and site IDs skip group rule processing but still report their
					// latest event severity.
					String parentResIDString = Integer.toString(parentResID);
					int severity=-1;
					if(!(DBUtil.isCustId(parentResIDString) || DBUtil.isSiteId(parentResIDString)))
                    {
                        AMLog.debug("[AMRCAnalyser][applyRCA] before processAllRules for attrib 17/18. ParentResID:"+parentResID);
                        processAllRules(parentResID, dataCollectionTime, extEventText);
                    }
					// Severity is read after the rules have run, so it reflects any events
					// processAllRules just raised. With no cached event, -1 is returned. An
					// exception here is printed and control falls through to the tree-based
					// analysis below.
					HashMap<String, String> eventInfo = FaultUtil.getLatestEvent(parentResID + "_" + parentAttributeID);
					if (eventInfo != null) {
                        severity = Integer.parseInt(eventInfo.get("SEVERITY"));
                    }
                    return severity;
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}	
		finally
		{
			// Runs on every exit from the group branch, including its return, so the thread-local
			// list of affected groups never outlives this call.
			MyThreadLocal.removeSeverityAffectedMGroupsList(); 
		}
        try {
            // Recreated per call because getNewRCAUserObject registers every node here and
            // updateStatus consumes both structures.
            entityUserObjectHash = new Hashtable();
            eventQ = new StringBuffer("");


	    	String resourceDisplayName = "";
	    	String attributeDisplayName = "";
	    	String resourceType = "";
            // Joins attribute and resource on matching resource type. If no row matches, the three
            // names stay empty and the messages below use empty strings.
            String q="select AM_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE from AM_ATTRIBUTES,AM_ManagedObject where AM_ManagedObject.RESOURCEID="+parentResID+" AND AM_ATTRIBUTES.ATTRIBUTEID="+parentAttributeID+" and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE";
			try
			{
				ResultSet res = AMConnectionPool.executeQueryStmt(q);
				if(res.next())
				{
					attributeDisplayName = res.getString(1);
					resourceDisplayName = res.getString(2);
					resourceType = res.getString(3);
                    // Normalises row-type and alias names, for example UrlEle becomes URL
                    // Sequences.
                    resourceType = processResourceType(resourceType);
				}
				AMConnectionPool.closeStatement(res);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

	  	   textForEvent = FaultUtil.getString("am.fault.rca.healthcriticalduetoserverdown.message",new Object[]{resourceDisplayName," "+FormatUtil.getString("am.common.attribute.resourcetype",new String[]{resourceType})});
           boolean isHealthForMonitor = false;
           boolean isAvailabilityADependency = false;
           boolean isResourceDown = false;
           // Availability-down shortcut, for monitor health only. allMonitorHealthIDs and
           // allMonitorAvaIDs are read as parallel lists: the availability ID sits at the same
           // index as the health ID.
           if(!isBAHealth) {
               int indexOfHealthID = FaultUtil.allMonitorHealthIDs.indexOf("" + parentAttributeID);
               if (indexOfHealthID != -1) {

                    String avaID = (String) FaultUtil.allMonitorAvaIDs.get(indexOfHealthID);
                    // Loads the availability pair's latest event right away (shouldUpdateStatus
                    // true). This object is not placed in the tree, but it is registered in
                    // entityUserObjectHash and eventQ, so updateStatus refreshes it as well.
                    RCAUserObject avaUserObject = getNewRCAUserObject(parentResID, Integer.parseInt(avaID), 10, 1, null, null, true,resourceType);
                    isHealthForMonitor = true;
                    ResultSet hasChildrenRes = null;
                    // The shortcut applies only when the cached availability severity is 1
                    // (critical).
                    if(avaUserObject.getSeverity()==CRITICAL) {
                        AMLog.debug("RCAAnalyser:Availability Down:"+parentResID);
                        isResourceDown = true;
                        try {
                            //checking whether availability is the dependent of the health attributes.
                            hasChildrenRes = AMConnectionPool.executeQueryStmt(
                                    "select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where PARENTRESOURCEID=" + parentResID + " AND PARENT_RESOURCEATTRIBUTEMAPPERID=" + parentAttributeID + " and CHILDRESOURCEID="+parentResID+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+avaID);
                            String qq = "select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where PARENTRESOURCEID=" + parentResID + " AND PARENT_RESOURCEATTRIBUTEMAPPERID=" + parentAttributeID + " and CHILDRESOURCEID="+parentResID+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+avaID;
                            // A row means the mapper lists this resource's own availability as a
                            // child of the health attribute, which is what lets availability drive
                            // health here.
                            if (hasChildrenRes.next()) {
                                isAvailabilityADependency = true;
                                // Health is loaded with its latest event so that both its current
                                // severity and its last message can be compared.
                                RCAUserObject healthUserObject = getNewRCAUserObject(parentResID, parentAttributeID, 10, 2, resourceDisplayName, attributeDisplayName, true,resourceType);
                                // Health not yet critical: a critical event with textForEvent is
                                // raised at once, repeat-action policy is applied, and 1 is
                                // returned without building the tree.
                                if (healthUserObject.getSeverity() != CRITICAL) {
                                    AMLog.debug("RCAAnalyser:Availability Down, making Health to Critical from "+healthUserObject.getSeverity()+" for " + parentResID + "_" + parentAttributeID);
                                    addEventForSystemDown(healthUserObject, dataCollectionTime, extEventText);
                                    boolean shouldRepeatAction = false;
                                    boolean shouldUpdateCount = false;
                                    int actionCount = 0;

                                    try {
                                        // checkRepeatHealthAction returns its three results as
                                        // strings, so each is parsed back to its type.
                                        Properties tmpProp = checkRepeatHealthAction(healthUserObject);
                                        shouldRepeatAction = Boolean.parseBoolean(tmpProp.getProperty("shouldRepeatAction"));
                                        actionCount = Integer.parseInt(tmpProp.getProperty("actionCount"));
                                        shouldUpdateCount = Boolean.parseBoolean(tmpProp.getProperty("shouldUpdateCount"));
                                        if (shouldRepeatAction) {
                                            AMActionExecuter.executeAction(healthUserObject.getResourceID(), healthUserObject.getAttributeID(), CRITICAL, textForEvent, actionProps);
                                            if (shouldUpdateCount) {
                                                DBUtil.updateActionCount(healthUserObject.getResourceID(), healthUserObject.getAttributeID(), healthUserObject.getSeverity(), actionCount + 1, false);
                                            }
                                        }
                                    } catch (Exception ee) {
                                        AMLog.debug("FAULT : Exception when executing repetitive actions");
                                        ee.printStackTrace();
                                    }
                                    // Returns CRITICAL because health was just forced to critical.
                                    return 1;
                                } else if (healthUserObject.getSeverity()!=CRITICAL || (Integer.parseInt(avaID)==400 && parentAttributeID==401) || (Integer.parseInt(avaID)==4214 && parentAttributeID==4215) || (Integer.parseInt(avaID)==9800 && parentAttributeID==9801) || (Integer.parseInt(avaID)==9860 && parentAttributeID==9861) || (Integer.parseInt(avaID)==7600 && parentAttributeID==7601) || (Integer.parseInt(avaID)==2200 && parentAttributeID==2201) || healthUserObject.getEventMessage().equals(textForEvent)) {
                                    AMLog.debug("RCAAnalyser:Availability Down, but health action were not triggered" + parentResID + "_" + parentAttributeID);
                                } else {
                                    // Health is critical but carries a different message, so it is
                                    // re-raised with textForEvent and the action runs without
                                    // consulting repeat counts.
                                    AMLog.debug("RCAAnalyser:Availability Down,  Health is already Critical:" + parentResID + " Hence executing action without checking Repeat Action/Count.");
                                    addEventForSystemDown(healthUserObject, dataCollectionTime, extEventText);
                                    AMActionExecuter.executeAction(healthUserObject.getResourceID(), healthUserObject.getAttributeID(), CRITICAL, textForEvent, actionProps);
                                    return 1;
                                }
                            }
                        } catch (Exception n) {
                            // Failures in the shortcut are printed and analysis continues with the
                            // normal tree.
                            n.printStackTrace();
                        } finally {
                            try {
                                AMConnectionPool.closeStatement(hasChildrenRes);
                            } catch (Exception rsexc) {
                                rsexc.printStackTrace();
                            }
                        }
                    }
                }
            }


            // The level vectors are instance state, so the previous call's nodes must be cleared
            // before a new tree is built.
            for (int h = 0; h < holder.size(); h++) {
                ((Vector) holder.get(h)).clear();
            }
            rootNode = new DefaultMutableTreeNode();
            // Stored for updateUserObjectWithProperValue, which checks it while child severities
            // are counted.
            parentResourceType = resourceType;
            // When true, populateTree is used, which moves more than 2000 parent IDs into a temp
            // table. Otherwise populateTreeByPartitions splits the IDs into batches of at most
            // 2000.
            boolean queryByTempTable = DBUtil.getGlobalConfigValueasBoolean("am.rca.mapper.queryByTempTable");
            AMLog.debug("AMRCAnalyser :: applyRCA :: queryByTempTable => " + queryByTempTable);

            if (queryByTempTable) {
              populateTree(parentResID,parentAttributeID,rootNode,attributeType,stopAtLevel1,resourceDisplayName,attributeDisplayName,isBAHealth,resourceType);
            } else {
              populateTreeByPartitions(parentResID,parentAttributeID,rootNode,attributeType,stopAtLevel1,resourceDisplayName,attributeDisplayName,isBAHealth,resourceType);
            }
            // Must run after the tree is built. It overwrites each registered node's severity,
            // message and time from the event cache, and sets nodes without a cached event to -1.
            updateStatus();
            // Dumps the constructed tree to the info log when this resource matches the configured
            // debug resource ID.
            if(String.valueOf(parentResID).equals(DBUtil.getGlobalConfigValue("am.rca.debug.resourceid"))) {
                StringBuilder sb = new StringBuilder();
                printTree(rootNode,"",true,sb);
                AMLog.info("RCA Tree constructed for "+ parentResID+"_"+parentAttributeID+"\n"+sb.toString());

            }

            HashMap<String, Integer>rcaRuleMappingValues = new HashMap<String, Integer>();
            // Fetches every needed rule value in batched queries, so the per-node applyRCA only
            // does map lookups.
            populateRuleMapperValues(holder,rcaRuleMappingValues);
            
            // Walks levels bottom-up. With five levels, level runs 5 down to 1 and reads vector
            // index level-1, so children are updated before their parents are evaluated.
            for (int level = holder.size(); level > 0; level--) {
            	
            	// With stopAtLevel1, only the level-0 vector, which holds the analysed entity, is
            	// evaluated.
            	if(stopAtLevel1 && level != 1) continue;

               // For BA health, the direct children (vector index 1) are not re-evaluated, so
               // their cached severities stand.
               if(isBAHealth && level == 2) continue;

                Vector levelVector = (Vector) holder.get(level - 1);
                for (int levelNodesCount = 0; levelNodesCount < levelVector.size(); levelNodesCount++) {
	                DefaultMutableTreeNode node = (DefaultMutableTreeNode) levelVector.get(levelNodesCount);
	                RCAUserObject obj = (RCAUserObject) node.getUserObject();
                    // Type 2 nodes are always evaluated. Type 1 nodes are evaluated only when the
                    // caller asked for availability RCA.
                    if (obj.getAttributeType() == 2 || (shouldApplyRCAForAva && obj.getAttributeType() == 1)) {
						int newSeverity = -1;
						// A caller-supplied severity overrides the rule result for the level-0
						// node only.
						if (eventNewSeverity != -1 && obj.getLevel() == 0) 
                                                        newSeverity = eventNewSeverity;
                                                else
                                                    newSeverity = applyRCA(node,rcaRuleMappingValues); 
                        // A change keeps the old value as previous severity and flags the node.
                        // generateEvent uses previous severity to suppress clear-to-clear events.
                        if (newSeverity != -1) {
                            if (newSeverity != obj.getSeverity()) {
                                obj.setPreviousSeverity(obj.getSeverity());
                                obj.setSeverity(newSeverity);
                                obj.setStatusChanged(true);
                            }
                        } else {
                            // -1 means no rule for the node or no threshold met. A node that had a
                            // known severity has its alerts deleted and is reset to unknown with
                            // no message.
                            int currSeverity = obj.getSeverity();
                            if (currSeverity == CRITICAL || currSeverity == WARNING || currSeverity == CLEAR) {
                                FaultUtil.deleteAlertsForEntity(obj.getEntity());
                                obj.setPreviousSeverity(currSeverity);
                                obj.setSeverity(-1);// Set it to unkown after deleting rule entry
                                obj.setEventMessage(null);//Removing previous event message
                            }
                        }
                	    // Removes children whose severity differs from the node's, so getTextFor
                	    // lists only causes that match the outcome. Iterating from the last index
                	    // keeps the unvisited indices stable. Example: for a critical parent with
                	    // children critical, clear and critical, only the clear child is dropped.
                	    for (int i = node.getChildCount(); i > 0; i--) {
                    		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i-1);
                    		RCAUserObject childUserObj = (RCAUserObject) childNode.getUserObject();
                            if (childUserObj.getSeverity() != obj.getSeverity()) {
                                node.remove(childNode);
                                childNode.removeFromParent();
                                childNode = null;
                            }
                        }
                        if (newSeverity != -1) {
                            String oldText = obj.getEventMessage();
                            String newText = null;
                            // getTextFor returns null for some combinations; the previous message
                            // is kept in that case. If there is no previous message either, the
                            // node is skipped.
                            newText = getTextFor(node, isBAHealth, extEventText);
                            if (newText == null)
                            {
                               newText = oldText; 
                            }
                            if (newText == null) {
                                continue;
                            }
                            // An unchanged message counts as already raised, which suppresses
                            // duplicate events below.
                            boolean eventAlreadyGenerated = ((newText.equals(oldText)));
                            boolean shouldRepeatAction = false;
                            boolean shouldUpdateCount = false;
                            int actionCount = 0;
                            // The text for repeated actions is captured before later branches can
                            // change state.
                            String repetitiveActionText = new String(newText);


                            // Repeat actions are considered only for a persisting alert: status
                            // unchanged and a previous message present. Type 2 critical/warning
                            // nodes follow the health policy, and type 1 critical nodes follow the
                            // global availability switch.
                            if(!(obj.isStatusChanged()) && oldText!=null) {
                                if((obj.getSeverity() == CRITICAL || obj.getSeverity() == WARNING) && obj.getAttributeType() == 2) {
                                    Properties tmpProp = checkRepeatHealthAction(obj);
                                    shouldRepeatAction = Boolean.parseBoolean(tmpProp.getProperty("shouldRepeatAction"));
                                    actionCount = Integer.parseInt(tmpProp.getProperty("actionCount"));
                                    shouldUpdateCount = Boolean.parseBoolean(tmpProp.getProperty("shouldUpdateCount"));
                                } else if(obj.getSeverity() == CRITICAL && obj.getAttributeType() == 1 && FaultUtil.REPEAT_ACTIONS_FOR_AVAILABILITY) {
                                    shouldRepeatAction = true;
                                }
                            }

                            // Only possible after the availability-down shortcut fell through. For
                            // the first node with new text, the system-down event is raised unless
                            // that text was already the stored message, the action count is reset,
                            // and policy-driven actions run with textForEvent.
                            if (!eventAlreadyGenerated && (isHealthForMonitor && isAvailabilityADependency && isResourceDown)) {
                                if(isRCAUserObjValidForItsLevel(obj)) {
                                    // to avoid duplicate events.
                                    if (oldText!=null && !oldText.equals(textForEvent)) {
                                        addEventForSystemDown(obj, dataCollectionTime, extEventText);
                                        DBUtil.updateActionCount(obj.getResourceID(), obj.getAttributeID(), obj.getSeverity(), 0, true);
                                    }
                                    try {
                                        Properties tmpProp = checkRepeatHealthAction(obj);
                                        shouldRepeatAction = Boolean.parseBoolean(tmpProp.getProperty("shouldRepeatAction"));
                                        actionCount = Integer.parseInt(tmpProp.getProperty("actionCount"));
                                        shouldUpdateCount = Boolean.parseBoolean(tmpProp.getProperty("shouldUpdateCount"));

                                    if (shouldRepeatAction) {
                                        AMActionExecuter.executeAction(obj.getResourceID(), obj.getAttributeID(), CRITICAL, textForEvent, actionProps);
                                        if (shouldUpdateCount) {
                                            DBUtil.updateActionCount(obj.getResourceID(), obj.getAttributeID(), obj.getSeverity(), actionCount + 1, false);
                                        }
                                    }
                                    } catch (Exception ee) {
                                        AMLog.debug("FAULT : Exception when executing repetitive actions");
                                        ee.printStackTrace();
                                    }
                                }
                                // Ends the scan of the current level's remaining nodes. The outer
                                // loop then moves on to the next level up.
                                break;
                            } else if (obj.isStatusChanged() || !eventAlreadyGenerated) {
                                // A changed group node with attribute ID 17 re-runs its group
                                // rules instead of raising a tree-based event.
                                if (obj.getAttributeID() == 17) {
                                	try {
                                            processAllRules(obj.getResourceID(), dataCollectionTime, extEventText);
                                	} catch (Exception e) {
                                            e.printStackTrace();
                                	}
                                } else {
                                    // Entities whose attribute belongs to a resource type in
                                    // Constants.resourceTypes raise events only when they are the
                                    // level-0 node.
                                    if (isRCAUserObjValidForItsLevel(obj)) {
                                        generateEvent(node, newText, dataCollectionTime, extEventText, generateEvent);
                                        obj.setStatusChanged(false);
                                        // On a type 2 severity change, the stored action count is
                                        // reset to 0 before the repeat policy is read. A change to
                                        // clear never schedules repeats.
                                        if(obj.getAttributeType() == 2 && obj.getSeverity()!=obj.getPreviousSeverity()) {
                                            DBUtil.updateActionCount(obj.getResourceID(),obj.getAttributeID(),obj.getSeverity(),0, true);
                                            Properties tmpProp = checkRepeatHealthAction(obj);
                                            shouldRepeatAction = Boolean.parseBoolean(tmpProp.getProperty("shouldRepeatAction"));
                                            actionCount = Integer.parseInt(tmpProp.getProperty("actionCount"));
                                            shouldUpdateCount = Boolean.parseBoolean(tmpProp.getProperty("shouldUpdateCount"));
                                            if(obj.getSeverity()==CLEAR) {
                                                shouldRepeatAction = false;
                                                shouldUpdateCount = false;
                                            }
                                        }
                                    }
                                }
                            }

                            // Runs the repeat action with the node's current severity and the
                            // captured text. The count is incremented only under the count-limited
                            // policy.
                            if(shouldRepeatAction && isRCAUserObjValidForItsLevel(obj)) {
                                try {
                                    AMActionExecuter.executeAction(obj.getResourceID(), obj.getAttributeID(), obj.getSeverity(), repetitiveActionText, actionProps);
                                    if (shouldUpdateCount) {
                                        DBUtil.updateActionCount(obj.getResourceID(), obj.getAttributeID(), obj.getSeverity(), actionCount + 1, false);
                                    }
                                } catch (Exception ee) {
                                    AMLog.debug("FAULT : Exception when executing repetitive actions");
                                    ee.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } finally{
			MyThreadLocal.removeSeverityAffectedMGroupsList();
		}
        long end = System.currentTimeMillis();
        AMLog.debug("AMRCAnalyser :: applyRCA :: TimeTaken " + (end-start) + "ms");
        // Severity of the analysed entity, which is rootNode's single child.
        return ((RCAUserObject)((DefaultMutableTreeNode) rootNode.getChildAt(0)).getUserObject()).getSeverity();
    }

    /**
     * Recursively appends one connector line and one label line per node, depth first. The last
     * child is passed isTail true so that its descendants' prefix gets blank padding.
     */
    private static void printTree(DefaultMutableTreeNode node,
                                  String prefix, boolean isTail, StringBuilder sb) {
        sb.append(prefix + (isTail ? "|   " : "|   ") + "\n");
        sb.append(prefix + (isTail ? "|---- " : "|---- ") + node.getUserObject() + "\n");
        for (int i = 0; i < node.getChildCount() - 1; i++) {
            printTree((DefaultMutableTreeNode) node.getChildAt(i), prefix + (isTail ? "    " : "│   "), false,sb);
        }
        if (node.getChildCount() > 0) {
            printTree((DefaultMutableTreeNode) node.getChildAt(node.getChildCount() - 1),prefix + (isTail ? "    " : "|   "), true,sb);
        }
    }
    /**
     * The level-0 node is always valid. Any deeper node is rejected when the resource type in
     * attribute detail index 5 is listed in Constants.resourceTypes.
     */
    private boolean isRCAUserObjValidForItsLevel(RCAUserObject obj) {
        String[] attrDetails=DBUtil.getAttributeDetails(obj.getAttributeID());
        if(obj.getLevel()!=0 && isTopLevelResource(attrDetails[5])){
            return false;
        }
        return true;

    }
    /**
     * Collects resource and attribute IDs of every type 1 or type 2 node from the deepest level
     * upward. A query is issued each time 2000 resource IDs accumulate, and again at each level-0
     * node. Results are keyed "col1_col2" with column 3 as the value. The final batch is sent only
     * if the level-0 node is type 1 or 2.
     */
    private void populateRuleMapperValues(Vector holder, HashMap<String, Integer>ruleMapping){
        ResultSet ruleMapperTempSet=null;
        int queryingPartitionSize=2000;
        HashSet<Integer>resIds=new HashSet<>();
        HashSet<Integer>attrIds=new HashSet<>();
        for(int i=holder.size()-1;i>=0;i--){
            Vector levelVector = (Vector) holder.get(i);
            for (int levelNodesCount = 0; levelNodesCount < levelVector.size(); levelNodesCount++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) levelVector.get(levelNodesCount);
                RCAUserObject obj = (RCAUserObject) node.getUserObject();
                if (obj.getAttributeType() == 2 || obj.getAttributeType() == 1) {
                    resIds.add(obj.getResourceID());
                    attrIds.add(obj.getAttributeID());
                    if(i==0 || resIds.size()==queryingPartitionSize) {
                        try {
                            // Set.toString gives "[3, 7]". Stripping the brackets leaves "3, 7"
                            // for the IN list. The set is never empty here because an ID was just
                            // added.
                            String resourceIDs = resIds.toString();
                            resourceIDs = resourceIDs.substring(1,resourceIDs.length()-1);
                            String attributeIDs = attrIds.toString();
                            attributeIDs =attributeIDs.substring(1,attributeIDs.length()-1);
                            // Resource and attribute lists are matched independently, so pairs not
                            // in the tree may be returned. Lookups use only tree node keys.
                            ruleMapperTempSet = pool.executeQueryStmt("SELECT * FROM AM_RCARULESMAPPER WHERE RESOURCEID IN (" + resourceIDs + ") AND ATTRIBUTE IN (" + attributeIDs + ")");
                            while(ruleMapperTempSet.next()){
                                ruleMapping.put(ruleMapperTempSet.getString(1)+"_"+ruleMapperTempSet.getString(2),ruleMapperTempSet.getInt(3));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally{
                            pool.closeResultSet(ruleMapperTempSet);
                        }
                        // Both sets restart after each query, so each batch holds at most 2000
                        // resource IDs.
                        resIds.clear();
                        attrIds.clear();
                    }

                }
            }
        }
    }

    /**
     * Checks three policies in order: repeat while the alarm is not picked, unrestricted repeats,
     * and count-limited repeats. Only the count-limited policy asks the caller to store the count.
     * Example: with a limit of 3 and a stored count of 2, it repeats and the caller writes 3, so
     * the next call stops.
     */
    private Properties checkRepeatHealthAction(RCAUserObject obj){
        Properties toRet = new Properties();
        boolean shouldRepeatAction = false;
        // Without the count-limited policy the count stays 1, so callers that do store it write 2.
        int actionCount = 1; //By default considering that atleast one action is executed
        boolean shouldUpdateCount = false;
        if (FaultUtil.repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED && !FaultUtil.isAlarmPicked(obj.getEntity())) {
            shouldRepeatAction = true;
        } else if (FaultUtil.REPEAT_ACTIONS_FOR_HEALTH && FaultUtil.repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH) {
            shouldRepeatAction = true;
        } else if (FaultUtil.REPEAT_ACTIONS_FOR_HEALTH && FaultUtil.repeat_ACTIONS_FOR_HEALTH_COUNT != 0) {
            actionCount = DBUtil.getActionCountForEntity(obj.getResourceID(), obj.getAttributeID(), obj.getSeverity());
            if(actionCount<FaultUtil.repeat_ACTIONS_FOR_HEALTH_COUNT) {
                shouldRepeatAction = true;
                shouldUpdateCount = true;
            }
        }
        toRet.setProperty("shouldRepeatAction",shouldRepeatAction+"");
        toRet.setProperty("actionCount",actionCount+"");
        toRet.setProperty("shouldUpdateCount",shouldUpdateCount+"");
        return toRet;
    }
    /**
     * Delegates to the three-argument applyRCA. When showTree is set, it opens a 500×500 Swing
     * window showing the tree under the analysed entity, which must be called where a display is
     * available.
     */
    protected int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, boolean showTree) {

        long start=System.currentTimeMillis();
        int toReturn=applyRCA(parentResID,parentAttributeID,dataCollectionTime);
        long end=System.currentTimeMillis();
        if(showTree) {
            DefaultTreeModel treeModel = new DefaultTreeModel(rootNode.getChildAt(0));
            JTree tree =new JTree(treeModel);
            JFrame frame=new JFrame();
            frame.getContentPane().setLayout(new BorderLayout());
            frame.getContentPane().add(new JScrollPane(tree),BorderLayout.CENTER);
            frame.setSize(500,500);
            frame.setVisible(true);
        }
        return toReturn;
    }
        
        /**
         * Breadth-first build from the analysed entity. Each pass queries the children of the
         * current frontier, and only type 1/2 children form the next frontier. The build stops
         * when a level adds no such child, after level 1 when stopAtLevel1 is set, or after level
         * 4.
         */
        private void populateTree(int resourceID,int attributeID,DefaultMutableTreeNode parentNode,int type, boolean stopAtLevel1, String resDispName, String attrDispName,boolean isBAHealth,String resourceType)
        {		
        		// Depth for first level nodes.
                int level = 0;
                RCAUserObject object = getNewRCAUserObject(resourceID, attributeID, level, type, resDispName, attrDispName,false, resourceType);
                DefaultMutableTreeNode firstNode = new DefaultMutableTreeNode();
                firstNode.setUserObject(object);
                			
				parentNode.add(firstNode);
                
				Vector level_0_Vector = (Vector) holder.get(level);
                level_0_Vector.add(firstNode);
				// Maps entity keys to nodes so that a repeated child reuses one node and each
				// mapper row can find its parent node.
				HashMap<String, DefaultMutableTreeNode> entityVsRCATreeNode = new HashMap<>();
				entityVsRCATreeNode.put(resourceID +"_"+ attributeID, firstNode);
                
                Set<Integer> resourceIds = new HashSet<>();
                resourceIds.add(resourceID);
                Set<Integer> attributeIds = new HashSet<>();
                attributeIds.add(attributeID);

                for(int currentLevel = 1; currentLevel < holder.size(); currentLevel++)
				{
                    Set<Integer> resourceIdsForNextIteration = new HashSet<>();
                    Set<Integer> attrIdsForNextIteration = new HashSet<>();
                    executeQueryAndPopulateVector(currentLevel, resourceID, resourceIds, attributeIds, resourceIdsForNextIteration, attrIdsForNextIteration, entityVsRCATreeNode);

                    // An empty frontier means no deeper mapper rows can exist, so the build stops.
                    if(resourceIdsForNextIteration.isEmpty())
                    {
                        break;
                    }

                    if(currentLevel == 1)
                    {
                    	if (stopAtLevel1)break; 
                    }
                    
                    resourceIds = resourceIdsForNextIteration;
                    attributeIds = attrIdsForNextIteration;                    
                }
        }
        
    /**
     * Adds one level. Parent IDs go inline when there are at most 2000 of them, otherwise into a
     * temporary table on a dedicated connection. The mapper is joined with attributes and managed
     * objects, and each valid child is attached under its parent node.
     */
    private void executeQueryAndPopulateVector(int currentLevel, int monitorID, Set<Integer> resourceIds, Set<Integer> attributeIds, Set<Integer> resourceIdsForNextIteration, Set<Integer> attrIdsForNextIteration, HashMap<String, DefaultMutableTreeNode> entityVsRCATreeNode) {
        boolean useTempTable = false;
        Connection tempTableConnection = null;
        ResultSet rs = null;
        String tempTableName = null;
        Vector<DefaultMutableTreeNode> levelVector = (Vector<DefaultMutableTreeNode>) holder.get(currentLevel);
        try {
            String commaSeperatedAttrIds = joinAll(attributeIds);
            String commaSeperatedResIds = null;

            if (resourceIds.size() <= MAX_RESOURCEID_COUNT_FOR_RCA_QUERY) {
              commaSeperatedResIds = joinAll(resourceIds);
            } else {
              PreparedStatement insertPS = null;
              Statement createStat = null;
              AMLog.debug("AMRCAnalyser :: populateTree :: temp-table resid size=" + resourceIds.size());

              // Monitor ID plus milliseconds keeps names distinct between analyses.
              tempTableName = RCA_CONSTRUCTION_TEMP_TABLE_PREFIX + "_" + monitorID + "_" + System.currentTimeMillis();
              String createTempTable = "CREATE TEMPORARY TABLE " + tempTableName + " (RESID BIGINT)";
              
              // MSSQL uses a plain CREATE TABLE with a "##" global-temporary name instead of
              // CREATE TEMPORARY TABLE.
              if(DBQueryUtil.isMssql()) {
            	  tempTableName = "##" + tempTableName;
            	  createTempTable = "CREATE TABLE " + tempTableName + " (RESID BIGINT)";
              }

              try {
                // The table is created, filled, queried and dropped on this one connection so it
                // remains visible for the whole sequence.
                tempTableConnection = AMConnectionPool.getConnection();
                createStat = tempTableConnection.createStatement();
                createStat.executeUpdate(createTempTable);

                String insertQuery = "INSERT INTO " + tempTableName + " VALUES (?)";
                insertPS = tempTableConnection.prepareStatement(insertQuery);
                for (Integer resourceId : resourceIds) {
                  insertPS.setInt(1, resourceId);
                  // All IDs are sent in a single batch.
                  insertPS.addBatch();
                }
                insertPS.executeBatch();

                // Set only after the batch insert completes. It decides which connection runs the
                // query and whether the table is dropped.
                useTempTable = true;
              } catch (Exception e) {
                e.printStackTrace();
              } finally {
                try {
                  if (createStat != null) {
                    createStat.close();
                  }
                  if (insertPS != null) {
                    insertPS.close();
                  }
                } catch (SQLException e) {
                  e.printStackTrace();
                }
              }

              // The IN clause becomes a subquery on the temp table instead of a literal list.
              commaSeperatedResIds = "SELECT RESID FROM " + tempTableName;
            }

            StringBuilder query = new StringBuilder();
            // DUMMY_ATTRIBUTE ranks type 1 as 0, type 2 as 1 and others as 2. When rca_sorting is
            // on, availability children come first, then health, then the rest, which fixes the
            // order of lines in getTextFor.
            query.append("select PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID, CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID, AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES.DISPLAYNAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, CASE WHEN AM_ATTRIBUTES.TYPE=2 THEN 1 WHEN AM_ATTRIBUTES.TYPE=1 THEN 0 ELSE 2 END AS DUMMY_ATTRIBUTE from AM_RCAMAPPER,AM_ATTRIBUTES,AM_ManagedObject where PARENTRESOURCEID IN (").append(commaSeperatedResIds).append(") AND PARENT_RESOURCEATTRIBUTEMAPPERID IN (").append(commaSeperatedAttrIds)
              .append(") and CHILD_RESOURCEATTRIBUTEMAPPERID=AM_ATTRIBUTES.ATTRIBUTEID and CHILDRESOURCEID=AM_ManagedObject.RESOURCEID");
            if (DBUtil.hasGlobalConfigValue("rca_sorting") && DBUtil.getGlobalConfigValueasBoolean("rca_sorting")) {
              query.append(" ORDER BY DUMMY_ATTRIBUTE,AM_ATTRIBUTES.ATTRIBUTE,AM_ManagedObject.DISPLAYNAME,CHILD_RESOURCEATTRIBUTEMAPPERID");
            }

            if(useTempTable) {
              rs = tempTableConnection.createStatement().executeQuery(query.toString());
            } else {
              rs = pool.executeQueryStmt(query.toString());
            }

            while(rs.next()) {
                int parentResourceId = rs.getInt(1);
                int parentAttrId = rs.getInt(2);
                int childResourceId = rs.getInt(3);
                int childAttrId = rs.getInt(4);
                int attrType = rs.getInt(5);

                String attributeName = rs.getString(6);
                String moDisplayName = rs.getString(7);
				String moType = rs.getString(8);
                // Filtered entities are neither attached nor expanded.
                if(!isEntityValidForRCA(childResourceId, childAttrId, attrType))
                {
                    continue;
                }

                // A child already in the map, from this or an earlier level, keeps its existing
                // node and level value.
                DefaultMutableTreeNode nodeForRcaObj = entityVsRCATreeNode.get(childResourceId + "_" + childAttrId);
                if (nodeForRcaObj == null)
                {
	                RCAUserObject rcaObject = getNewRCAUserObject(childResourceId, childAttrId, currentLevel, attrType, moDisplayName, attributeName, false,moType);
					nodeForRcaObj = new DefaultMutableTreeNode();
	                nodeForRcaObj.setUserObject(rcaObject);
	                entityVsRCATreeNode.put(childResourceId + "_" + childAttrId,nodeForRcaObj);
                }
				
                // DefaultMutableTreeNode.add detaches the node from any previous parent, so an
                // entity reached through several parents ends up under the last one processed.
                DefaultMutableTreeNode parentNode = entityVsRCATreeNode.get(parentResourceId + "_" + parentAttrId);      
                parentNode.add(nodeForRcaObj);
                // Appended on every matching row, so a shared child can be listed more than once
                // and be evaluated more than once in the bottom-up pass.
                levelVector.add(nodeForRcaObj);

                // Only availability/health style children (types 1 and 2) are expanded at the next
                // level.
                if(attrType==2 || attrType==1)
                {
                    resourceIdsForNextIteration.add(childResourceId);
                    attrIdsForNextIteration.add(childAttrId);
                }
            }
          } catch (Exception e) {
              e.printStackTrace();
          } finally {
              pool.closeResultSet(rs);
              // The temp table is dropped only if it was created and filled.
              if (useTempTable) {
                Statement dropStat = null;
                try {
                  dropStat = tempTableConnection.createStatement();
                  dropStat.executeUpdate("DROP TABLE " + tempTableName);
                } catch (SQLException e) {
                  e.printStackTrace();
                } finally {
                  try {
                    if (dropStat != null) {
                      dropStat.close();
                    }
                  } catch (Exception de) {
                    de.printStackTrace();
                  }
                }
              }
          }
    }
    
    /**
     * Same breadth-first build as populateTree. The frontier is kept as a list of partitions of at
     * most 2000 resource IDs, each queried with inline IN lists, so no temp table is needed.
     */
    private void populateTreeByPartitions(int resourceID,int attributeID,DefaultMutableTreeNode parentNode,
                                          int type, boolean stopAtLevel1, String resDispName, String attrDispName, boolean isBAHealth,
                                          String resourceType)
    {
		AMLog.debug("AMRCAnalyser :: populateTree :: by partitions");
        // Depth for first level nodes.
        int level = 0;
        RCAUserObject object = getNewRCAUserObject(resourceID, attributeID, level, type, resDispName, attrDispName,false, resourceType);
        DefaultMutableTreeNode firstNode = new DefaultMutableTreeNode();
        firstNode.setUserObject(object);
        rootNode.add(firstNode);
        Vector<DefaultMutableTreeNode> level_0_Vector = (Vector<DefaultMutableTreeNode>) holder.get(level);
        level_0_Vector.add(firstNode);
        HashMap<String, DefaultMutableTreeNode> entityVsRCATreeNode = new HashMap<>();
        entityVsRCATreeNode.put(resourceID +"_"+ attributeID, firstNode);
        Set<Integer> childMOIds = new HashSet<>();
        Set<Integer> childHealthAvailIds = new HashSet<>();
        childMOIds.add(resourceID);
        childHealthAvailIds.add(attributeID);
        // Partition maps use the keys "childMOIds" and "childAttributIds". The partitioned
        // executeQueryAndPopulateVector reads them with exactly these spellings.
        HashMap<String, Set<Integer>> resourceAndAttributeIDs = new HashMap<>();
        resourceAndAttributeIDs.put("childMOIds",childMOIds);
        resourceAndAttributeIDs.put("childAttributIds",childHealthAvailIds);
        ArrayList<HashMap<String, Set<Integer>>> listOfResourceAndAttributeIDs = new ArrayList<>();
        listOfResourceAndAttributeIDs.add(resourceAndAttributeIDs);
        for(int currentLevel = 1; currentLevel < holder.size(); currentLevel++)
        {
            ArrayList<HashMap<String, Set<Integer>>> nextPartitionedList = new ArrayList<>();
            executeQueryAndPopulateVector(currentLevel, listOfResourceAndAttributeIDs, nextPartitionedList, entityVsRCATreeNode);
            listOfResourceAndAttributeIDs = nextPartitionedList;

            // No partitions for the next level means no type 1/2 children were found, so the build
            // stops.
            if(listOfResourceAndAttributeIDs.isEmpty())
            {
                break;
            }

            if(currentLevel == 1)
            {
                if (stopAtLevel1)break;
            }
        }
    }

    /**
     * Runs one query per partition and attaches valid children. New type 1/2 children are gathered
     * into next-level partitions, each sealed at 2000 resource IDs, and the remainder is added
     * after all partitions are processed.
     */
    private void executeQueryAndPopulateVector(int currentLevel, ArrayList<HashMap<String, Set<Integer>>> currentPartitionedList, ArrayList<HashMap<String, Set<Integer>>> nextPartitionedList, HashMap<String, DefaultMutableTreeNode> entityVsRCATreeNode) {
        Vector<DefaultMutableTreeNode> levelVector = (Vector<DefaultMutableTreeNode>) holder.get(currentLevel);
        HashSet<Integer> childMOIdsForNextPartition = new HashSet<>();
        HashSet<Integer> childHealthAndAvailIdsForNextPartition = new HashSet<>();

        for(HashMap<String, Set<Integer>> resourceAttributes : currentPartitionedList)
        {
            HashSet<Integer> childMOIds = (HashSet<Integer>) resourceAttributes.get("childMOIds");
            HashSet<Integer> childHealthAvailIds = (HashSet<Integer>) resourceAttributes.get("childAttributIds");
            String commaSeperatedResIds = joinAll(childMOIds);
            String commaSeperatedAttrIds = joinAll(childHealthAvailIds);
            ResultSet rs = null;
            try {
                String query = "select PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID, CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID, AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE from AM_RCAMAPPER,AM_ATTRIBUTES,AM_ManagedObject  where PARENTRESOURCEID IN (" + commaSeperatedResIds + ") AND PARENT_RESOURCEATTRIBUTEMAPPERID IN (" + commaSeperatedAttrIds + ") and CHILD_RESOURCEATTRIBUTEMAPPERID=AM_ATTRIBUTES.ATTRIBUTEID and CHILDRESOURCEID=AM_ManagedObject.RESOURCEID";

                // With rca_sorting, the DUMMY_ATTRIBUTE rank orders availability, then health,
                // then other attribute types.
                if (DBUtil.hasGlobalConfigValue("rca_sorting") && DBUtil.getGlobalConfigValueasBoolean("rca_sorting")) {
                    query = "select PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID, CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID, AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES.DISPLAYNAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, CASE WHEN AM_ATTRIBUTES.TYPE=2 THEN 1 WHEN AM_ATTRIBUTES.TYPE=1 THEN 0 ELSE 2 END AS DUMMY_ATTRIBUTE from AM_RCAMAPPER,AM_ATTRIBUTES,AM_ManagedObject where PARENTRESOURCEID IN (" + commaSeperatedResIds + ") AND PARENT_RESOURCEATTRIBUTEMAPPERID IN (" + commaSeperatedAttrIds + ") and CHILD_RESOURCEATTRIBUTEMAPPERID=AM_ATTRIBUTES.ATTRIBUTEID and CHILDRESOURCEID=AM_ManagedObject.RESOURCEID ORDER BY DUMMY_ATTRIBUTE,AM_ATTRIBUTES.ATTRIBUTE,AM_ManagedObject.DISPLAYNAME,CHILD_RESOURCEATTRIBUTEMAPPERID";
                }
				AMLog.debug("AMRCAnalyser :: populateTree :: level:"+currentLevel+", partitioned query residSize=" + childMOIds.size());
                rs = pool.executeQueryStmt(query);
                while (rs.next()) {
                    int parentResourceId = rs.getInt(1);
                    int parentAttrId = rs.getInt(2);
                    int childResourceId = rs.getInt(3);
                    int childAttrId = rs.getInt(4);
                    int attrType = rs.getInt(5);

                    String attributeName = rs.getString(6);
                    String moDisplayName = rs.getString(7);
					String moType = rs.getString(8);
                    if (!isEntityValidForRCA(childResourceId, childAttrId, attrType)) {
                        continue;
                    }

                    DefaultMutableTreeNode nodeForRcaObj = entityVsRCATreeNode.get(childResourceId + "_" + childAttrId);
                    if (nodeForRcaObj == null) {
                        RCAUserObject rcaObject = getNewRCAUserObject(childResourceId, childAttrId, currentLevel, attrType, moDisplayName, attributeName, false,moType);
                        nodeForRcaObj = new DefaultMutableTreeNode();
                        nodeForRcaObj.setUserObject(rcaObject);
                        entityVsRCATreeNode.put(childResourceId + "_" + childAttrId, nodeForRcaObj);
                    }

                    DefaultMutableTreeNode parentNode = entityVsRCATreeNode.get(parentResourceId + "_" + parentAttrId);
                    parentNode.add(nodeForRcaObj);
                    levelVector.add(nodeForRcaObj);

                    if (attrType == 2 || attrType == 1) {
                        childMOIdsForNextPartition.add(childResourceId);
                        childHealthAndAvailIdsForNextPartition.add(childAttrId);
                    }

                    // The size check after every row seals a partition at exactly 2000 IDs and
                    // starts fresh sets. Its attribute set holds the attribute IDs gathered
                    // alongside.
                    if(childMOIdsForNextPartition.size() == 2000) {
                        HashMap<String, Set<Integer>> partitionedDetails = new HashMap<>();
                        partitionedDetails.put("childMOIds", childMOIdsForNextPartition);
                        partitionedDetails.put("childAttributIds", childHealthAndAvailIdsForNextPartition);
                        nextPartitionedList.add(partitionedDetails);
                        childMOIdsForNextPartition = new HashSet<>();
                        childHealthAndAvailIdsForNextPartition = new HashSet<>();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                pool.closeResultSet(rs);
            }
        }

        // Leftover IDs from the final partial batch become the last partition for the next level.
        if(!childMOIdsForNextPartition.isEmpty()) {
            HashMap<String, Set<Integer>> partitionedDetails = new HashMap<>();
            partitionedDetails.put("childMOIds", childMOIdsForNextPartition);
            partitionedDetails.put("childAttributIds", childHealthAndAvailIdsForNextPartition);
            nextPartitionedList.add(partitionedDetails);
            childMOIdsForNextPartition = new HashSet<>();
            childHealthAndAvailIdsForNextPartition = new HashSet<>();
        }
    }

    /**
     * Joins values with commas, for example {3, 7} gives "3,7". An empty set gives an empty
     * string.
     */
    private String joinAll(Set<Integer> values) {
        StringJoiner joiner = new StringJoiner(",");
        values.forEach(value -> joiner.add(value.toString()));
        return joiner.toString();
      }
      
      /**
       * Excludes a child from the tree in three cases. A type other than 2 is excluded when its
       * entity is missing from FaultUtil.getAllEntitys. An unmanaged resource is excluded unless
       * kept by the unmanaged rules. A resource on the maintenance list is always excluded.
       */
      private boolean isEntityValidForRCA(int resourceId, int attributeId, int attrType)
      {
          String entity = resourceId + "_" + attributeId;
          HashSet<String> entityList = FaultUtil.getAllEntitys(resourceId + "");

          if(entityList == null || !entityList.contains(entity))
          {
              // Type 2 entities pass even when not listed, so only other types need the listing.
              if(attrType != 2)
              	return false;
          }

          if(DBUtil.isUnManaged(resourceId+"") && !isFilterUnmanaged)
            {
                boolean isunmanagedfromParent=false;
                try{
                    // Lookup failures are printed and leave the flag false, which excludes the
                    // unmanaged resource.
                    isunmanagedfromParent= ConfMonitorConfiguration.getInstance().isUnManagedChild(Integer.toString(resourceId));

                }catch (Exception e){
                    e.printStackTrace();
                }
                if(!isunmanagedfromParent)
                	{
                                	return false;
                	}
            }

            if(!AMCacheHandler.underMaintenanceList.isEmpty() 
				&& AMCacheHandler.underMaintenanceList.contains(String.valueOf(resourceId)))
            {	
            	return false;
            }

	    return true;	
      }

    /**
     * Constants.resourceTypes is searched for the type wrapped in single quotes, for example
     * "'X'".
     */
    private static boolean isTopLevelResource(String resourceType) {
        return Constants.resourceTypes.contains("'"+resourceType + "'" );
    }

    /**
     * Creates a node payload with a localized attribute name and normalised resource type, and
     * registers its key in both entityUserObjectHash and eventQ so that updateStatus refreshes it.
     * A repeated key replaces the map entry but is appended to eventQ again.
     */
    private RCAUserObject getNewRCAUserObject(int resourceID, int attributeID, int level, int type, String resourceName,
                                             String attributeName, boolean shouldUpdateStatus, String resourceType) {
        RCAUserObject object = new RCAUserObject();
	    object.setResourceID(resourceID);
    	object.setAttributeID(attributeID);
        object.setLevel(level);
        object.setAttributeType(type);
        object.setResourceDisplayName(resourceName);
        object.setAttributeName(FormatUtil.getString(attributeName));
        resourceType = processResourceType(resourceType);
        object.setResourceType(resourceType);
        entityUserObjectHash.put(resourceID+"_"+attributeID,object);
        // The trailing comma is harmless because String.split discards trailing empty strings.
        eventQ = eventQ.append("'").append(resourceID).append("_").append(attributeID).append("',");
        // Only the shortcut objects read their event now. Tree nodes receive severities later in
        // updateStatus.
        if (shouldUpdateStatus) {
           try {
               HashMap<String, String> eventInfo = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
               if (eventInfo != null) {
                   int severity = Integer.parseInt(eventInfo.get("SEVERITY"));
                   object.setSeverity(severity);
                   object.setEventMessage(eventInfo.get("MESSAGE"));
               } else {
                   object.setSeverity(-1);// Set it to unkown.
                   object.setPreviousSeverity(-1);
               }
           }catch (Exception e){
               e.printStackTrace();
           }
        }
        return object;
    }

    /**
     * Counts the children's severities and compares them with the node's rule value. A missing
     * rule (-5) gives -1. A value of -1 requires all children. N requires at least N children,
     * checked critical first, then warning, then clear. Example with children critical, clear and
     * clear: -1 needs 3 and gives CLEAR only through the no-match fallback; 2 gives CLEAR; 1 gives
     * CRITICAL. A node with no children returns -1.
     */
    private int applyRCA(DefaultMutableTreeNode node, HashMap<String, Integer> ruleMapping) {
        int valToReturn = -1;

        Vector criticalVector = new Vector();
        Vector warningVector = new Vector();
        Vector clearVector = new Vector();
        Vector allVector = new Vector();

        RCAUserObject mainObj = (RCAUserObject) node.getUserObject();

        try {

            for (int i = 0; i < node.getChildCount(); i++) {
                RCAUserObject userObj = (RCAUserObject) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject();
                String childResId = "" + userObj.getResourceID();
                String childAttributeID = "" + userObj.getAttributeID();
                    // May refresh the child's severity from the cache in the ORACLE-RAC case
                    // before it is counted.
                    userObj = updateUserObjectWithProperValue(userObj);
                    int severity = userObj.getSeverity();
                    if (severity == CRITICAL) {
                        criticalVector.add(childResId + "_" + childAttributeID);
                    } else if (severity == WARNING) {
                        warningVector.add(childResId + "_" + childAttributeID);
                    } else if (severity == CLEAR) {
                        clearVector.add(childResId + "_" + childAttributeID);
                    }
                    // Children with unknown or other severities count only toward the total used
                    // by the -1 rule.
                    allVector.add(childResId + "_" + childAttributeID);
            }

            if (allVector.size() != 0) {
                int rcaVal = ruleMapping.getOrDefault(mainObj.getEntity(),DEFAULT_RCA_MAPPER_CONDITION_VALUE);
                if(rcaVal==DEFAULT_RCA_MAPPER_CONDITION_VALUE) return valToReturn;
                int tempRCAValue = rcaVal;
                // For attributes 17 and 18, a rule value larger than the child count could never
                // be met. It is lowered to 1 and the change is written back to AM_RCARULESMAPPER.
                if ((mainObj.getAttributeID() == 17 || mainObj.getAttributeID() == 18) && rcaVal > allVector.size()) {
                    rcaVal = 1;
                    pool.executeUpdateStmt("update AM_RCARULESMAPPER set ANYCONDITIONVALUE=" + rcaVal + " where RESOURCEID=" + mainObj.getResourceID() + " and ATTRIBUTE=" + mainObj.getAttributeID());
                }
                // Stores the rule value before -1 is expanded into the child count.
                mainObj.setRcaVal(rcaVal);
                if(rcaVal==-1)rcaVal=allVector.size();
                // A rule value of 0 is always met by the critical count, so such a node evaluates
                // to CRITICAL whenever it has children.
                if (criticalVector.size() >= rcaVal)// Check For critical.
                {
                    AMLog.debug("FAULT --> RCAnalyser --> Critical match found for " + mainObj.getResourceID() + " and " + mainObj.getAttributeID());
                    valToReturn = CRITICAL;
                } else if (warningVector.size() >= rcaVal) // Check for warning
                {
                    AMLog.debug("FAULT --> RCAnalyser --> Warning match found for " + mainObj.getResourceID() + " and " + mainObj.getAttributeID());
                    valToReturn = WARNING;
                } else if (clearVector.size() >= rcaVal) // Check for clear.
                {
                    AMLog.debug("FAULT --> RCAnalyser --> Clear match found for " + mainObj.getResourceID() + " and " + mainObj.getAttributeID());
                    valToReturn = CLEAR;
                } else if (tempRCAValue==-1) {
                    AMLog.debug("FAULT --> RCAnalyser --> No matches found for " + mainObj.getResourceID() + " and " + mainObj.getAttributeID());
                    valToReturn = CLEAR;
                }
            }
        } catch (Exception e) {
            AMLog.fatal("FAULT SQL Exception in RCAnalyser for " + mainObj.getResourceID() + " and " + mainObj.getAttributeID(), e);
        }

        return valToReturn;
    }

    /**
     * When the analysed resource is ORACLE-RAC and a child's severity is 0, a child whose type is
     * in DBServersCommonUtil.commonComponentsListRACInstance is re-read from the cache with its
     * severity and message.
     */
    private RCAUserObject updateUserObjectWithProperValue(RCAUserObject userObj) {
        if(userObj.getSeverity()==0 && "ORACLE-RAC".equals(parentResourceType)
                && DBServersCommonUtil.commonComponentsListRACInstance.contains(userObj.getResourceType())) {
            HashMap<String, String> eventFromCache = FaultUtil.getLatestEvent(userObj.getEntity(), true);
            userObj.setSeverity(Integer.parseInt(eventFromCache.get("SEVERITY")));
            userObj.setEventMessage(eventFromCache.get("MESSAGE"));
        }
        return userObj;
    }
    /**
     * Raises events with the generateEvent flag off.
     */
    private void generateEvent(DefaultMutableTreeNode nodeToAnalyse, String text, long dataCollectionTime, String extEventText) {
        generateEvent(nodeToAnalyse,text,dataCollectionTime,extEventText,false);
    }

    /**
     * Builds an event for the node's entity with its severity, the given text and the collection
     * time, and records the text as the node's message before raising it. A clear-to-clear
     * transition (both 5) only logs and raises nothing.
     */
    private void generateEvent(DefaultMutableTreeNode nodeToAnalyse, String text, long dataCollectionTime, String extEventText, boolean generateEvent) {
        try {
            RCAUserObject userObj = (RCAUserObject) nodeToAnalyse.getUserObject();
            Properties eventProp = new Properties();
            Event event = new Event();
            eventProp.put("node", "");
            eventProp.put("source", "" + userObj.getResourceID());
            eventProp.put("category", "" + userObj.getAttributeID());

            String groupName = FaultUtil.getEventGroup(userObj.getResourceID(),userObj.getAttributeType());
			
	    if(extEventText == null)
	    {	    
	    	eventProp.put("groupName", groupName);
	    }
			else if(userObj.getAttributeType() == 2)
			{
				eventProp.put("groupName",groupName);
			}
			else
			{
				eventProp.put("groupName",groupName);
			}	    
			eventProp.put("entity", userObj.getResourceID() + "_" + userObj.getAttributeID());
            eventProp.put("time", String.valueOf(dataCollectionTime));
            eventProp.put("severity", "" + userObj.getSeverity());
            eventProp.put("text", text);
            event.setProperties(eventProp);

            int previousSeverity = userObj.getPreviousSeverity();
            int currentSeverity = userObj.getSeverity();
            // The message is recorded even when no event is raised, so later comparisons see this
            // text.
            userObj.setEventMessage(text);
            if (currentSeverity == 5 && previousSeverity == 5) {
                AMLog.debug("Current RCA Message  : "+text);
                AMLog.debug("Previuos RCA Message  : "+extEventText);
                AMLog.debug("Event Not updated because the current severity and the previuos severity is clear");
            } else {
                FaultUtil.addEvent(event,-1, null,false, generateEvent);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Composes the RCA message for a node: a header by attribute type, then one numbered line per
     * matching cause found up to four levels below. Every append goes through
     * checkStringBufferLengthandAppend, and the text collected so far is returned as soon as the
     * length limit is hit. Some parent and leaf attribute combinations return null.
     */
    private String getTextFor(DefaultMutableTreeNode nodeToAnalyse, boolean isBAHealth,String extEventText) {

        StringBuffer toReturn = new StringBuffer();

        RCAUserObject parentUserObject = (RCAUserObject) nodeToAnalyse.getUserObject();
        String parentUserObjectResourceType = "";
        String lev1UserObjectResourceType = "";
        String lev2UserObjectResourceType = "";
        String lev3UserObjectResourceType = "";
        // With this flag, each name is followed by a localized resource-type suffix.
        if (DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage")) {
            parentUserObjectResourceType = " " + FormatUtil.getString("am.common.attribute.resourcetype", new String[]{parentUserObject.getResourceType()});
        }
        if (parentUserObject.getAttributeType() == 1) {
            if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{parentUserObject.getResourceDisplayName(), parentUserObjectResourceType, parentUserObject.getSeverityString()}), false, 0, false))
                return toReturn.toString();
        } else {
            // With the truncate flag, a clear health message is just the short header with no list
            // of children.
            if(DBUtil.getGlobalConfigValueasBoolean("am.rca.truncate.healthmessage.forclearalert") && parentUserObject.getSeverity() == CLEAR) {
                toReturn.append(FormatUtil.getString("am.fault.rca.healthmessage.forclear", new Object[]{parentUserObject.getAttributeName(), parentUserObject.getResourceDisplayName(), parentUserObject.getSeverityString()}));
                return toReturn.toString();
            }else if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{parentUserObject.getAttributeName(), parentUserObject.getResourceDisplayName(), parentUserObjectResourceType, parentUserObject.getSeverityString()}), false, 0, false))
                return toReturn.toString();
        }
        DefaultMutableTreeNode lev1childNode;
        RCAUserObject lev1childUserObj;
        int counter = 1;

        for (int i = 0; i < nodeToAnalyse.getChildCount(); i++) {//nodecount for 1 level
            lev1childNode = (DefaultMutableTreeNode) nodeToAnalyse.getChildAt(i);
            lev1childUserObj = (RCAUserObject) lev1childNode.getUserObject();
            if (DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage")) {
                lev1UserObjectResourceType = " " + FormatUtil.getString("am.common.attribute.resourcetype", new String[]{lev1childUserObj.getResourceType()});
            }
            if (lev1childNode.isLeaf()) {
                // Event-style leaf types are listed only when they carry a non-blank message.
                // Their text comes from addLeafLevelText.
                if (lev1childUserObj.getAttributeType() == 0
                        || lev1childUserObj.getAttributeType() == 3
                        || lev1childUserObj.getAttributeType() == 9
                        || lev1childUserObj.getAttributeType() == 8
                        || lev1childUserObj.getAttributeType() == 5
                        || lev1childUserObj.getAttributeType() == 6
                        || lev1childUserObj.getAttributeType() == 7
                        || lev1childUserObj.getAttributeType() == 19) {
                    if (lev1childUserObj.getEventMessage() != null && !("".equals(lev1childUserObj.getEventMessage().trim()))) {// If the user of floodlight module Ex.Trap, EventLog, File then it is true.
                        if(!checkStringBufferLengthandAppend(toReturn, addLeafLevelText(lev1childUserObj), true, counter++, false))
                            return toReturn.toString();
                    }
                } else if (lev1childUserObj.getAttributeType() == 1) {//Its either a monitor or group or parent group.
                    // For It360 the single-level line shows the child's event message instead of
                    // its severity string.
                    if (Constants.isIt360) {
                        if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev1childUserObj.getResourceDisplayName(), lev1UserObjectResourceType, lev1childUserObj.getEventMessage()}), true, counter++, true))
                            return toReturn.toString();
                    } else {
                        if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev1childUserObj.getResourceDisplayName(), lev1UserObjectResourceType, lev1childUserObj.getSeverityString()}), true, counter++, true))
                            return toReturn.toString();
                    }
                } else if (lev1childUserObj.getAttributeType() == 2) {//Its either a monitor or group or parent group.
                    if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new Object[]{lev1childUserObj.getAttributeName(), lev1childUserObj.getResourceDisplayName(), lev1UserObjectResourceType, lev1childUserObj.getSeverityString()}), true, counter++, true))
                        return toReturn.toString();
                }
            } else if (!lev1childNode.isLeaf() && lev1childUserObj.getAttributeType() == 1) {//Its an Application with depending availability attribute but severity not down.
                if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new Object[]{lev1childUserObj.getAttributeName(), lev1childUserObj.getResourceDisplayName(), "", lev1childUserObj.getSeverityString()}), true, counter++, true))
                    return toReturn.toString();
            } else if(!lev1childNode.isLeaf() && isBAHealth) {


                if(parentUserObject.getSeverity()==1){
                    boolean doSpecialHandlingAndManipulateMessageForBAHealth=false;
                    try {
                        RCAUserObject ob = (RCAUserObject) ((DefaultMutableTreeNode) lev1childNode.getChildAt(0)).getUserObject();
                        doSpecialHandlingAndManipulateMessageForBAHealth=(FaultUtil.allMonitorAvaIDs.indexOf(""+ob.getAttributeID())!=-1 && ob.getSeverity()==CRITICAL);
                    } catch (ArrayIndexOutOfBoundsException ee) {
                        ee.printStackTrace();
                    }
                  if(doSpecialHandlingAndManipulateMessageForBAHealth ){
                        if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.specialmessageformonitorgrouphealth", new Object[]{lev1childUserObj.getResourceDisplayName()}), true, counter++, true))
                            return toReturn.toString();

                  }else{
                      if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new Object[]{lev1childUserObj.getAttributeName(), lev1childUserObj.getResourceDisplayName(), "", lev1childUserObj.getSeverityString()}), true, counter++, true))
                          return toReturn.toString();

                  }
                }else{
                    if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new Object[]{lev1childUserObj.getAttributeName(), lev1childUserObj.getResourceDisplayName(), "", lev1childUserObj.getSeverityString()}), true, counter++, true))
                        return toReturn.toString();

                }
            }
            else {
                // Other non-leaf children are described through their own children, up to level 4.
                for (int j = 0; j < lev1childNode.getChildCount(); j++) {//ndecount for 2 level
                    DefaultMutableTreeNode lev2childNode = (DefaultMutableTreeNode) lev1childNode.getChildAt(j);
                    RCAUserObject lev2childUserObj = (RCAUserObject) lev2childNode.getUserObject();
                    if (DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage")) {
                        lev2UserObjectResourceType = " " + FormatUtil.getString("am.common.attribute.resourcetype", new String[]{lev2childUserObj.getResourceType()});
                    }


                        // Leaves at level 2 are described here. Non-leaves descend one more level.
                        if (lev2childNode.isLeaf()) {// For leaf nodes we donot need indexing but a Cumulative level track count.
                            if (lev2childUserObj.getAttributeID() == 3151) {
                                //For applying rule on MSSQL-DataBase
                                String db_status = "am.fault.rca.special.dbstatusonline";
                                // Selects the offline text key when the leaf is critical and the
                                // online key otherwise.
                                if (lev2childUserObj.getSeverity() == CRITICAL) //Only if db is down we need to prit a Dbstatus down.
                                    db_status = "am.fault.rca.special.dbstatusoffline";
                                if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString(db_status, new Object[]{lev2childUserObj.getResourceDisplayName(), lev2UserObjectResourceType}), true, counter++, true))
                                    return toReturn.toString();
                            } else {
                                // The counter is written into the text here, so the append below
                                // passes appendCounter false.
                                String txtToappend = "" + (counter++) + ". ";
                                if(lev2childUserObj.getAttributeType()==1){
                                    txtToappend=txtToappend.concat( FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev2childUserObj.getResourceDisplayName(), lev2UserObjectResourceType, lev2childUserObj.getSeverityString()}));
                                    // A critical type 1 leaf at this level is appended and ends
                                    // the scan of this child's remaining level-2 nodes.
                                    if (lev2childUserObj.getSeverity() == CRITICAL) {
                                        if (!checkStringBufferLengthandAppend(toReturn, txtToappend, false, 0, true)) {
                                            return toReturn.toString();
                                        } else break;
                                    }

                                }else{
                                    // Other leaf types are shown as a path "child --> " followed
                                    // by the leaf text.
                                    txtToappend=txtToappend.concat(lev1childUserObj.getResourceDisplayName() + lev1UserObjectResourceType + " --> ");

                                }
                                txtToappend=txtToappend.concat(addLeafLevelText(lev2childUserObj));
                                if (!checkStringBufferLengthandAppend(toReturn, txtToappend, false, 0, false)) {
                                    return toReturn.toString();
                                }
                            }

                        } else {
                            for (int k = 0; k < lev2childNode.getChildCount(); k++) {//ndecount for 3 level
                                DefaultMutableTreeNode lev3childNode = (DefaultMutableTreeNode) lev2childNode.getChildAt(k);
                                RCAUserObject lev3childUserObj = (RCAUserObject) lev3childNode.getUserObject();
                                if (DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage")) {
                                    lev3UserObjectResourceType = " " + FormatUtil.getString("am.common.attribute.resourcetype", new String[]{lev3childUserObj.getResourceType()});
                                }

                                    if (lev3childNode.isLeaf()) {// only if its a leaf node and we have a counter tracked by level
                                        String txtToAppend;
                                        if (parentUserObject.getAttributeID() == 405 && lev1childUserObj.getAttributeID() == 409 && lev2childUserObj.getAttributeID() == 408 && lev3childUserObj.getAttributeID() == 411) { // for Proxy servers the last node is ignored as its repeating .
                                            if (!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev2childUserObj.getResourceDisplayName(), lev2UserObjectResourceType, lev2childUserObj.getSeverityString()}), true, counter++, true))
                                                return toReturn.toString();
                                        }
                                        else if((parentUserObject.getAttributeID() == 701 || parentUserObject.getAttributeID() == 1101 || parentUserObject.getAttributeID() == 1371 || parentUserObject.getAttributeID() == 1471 ||
                                            parentUserObject.getAttributeID()==1001 || parentUserObject.getAttributeID()==1201 || parentUserObject.getAttributeID()==1301 || parentUserObject.getAttributeID()==1651 || parentUserObject.getAttributeID ()==801 || parentUserObject.getAttributeID ()==1351 || parentUserObject.getAttributeID ()==1391)
                                                && lev3childUserObj.getAttributeID()==403) {
                                            return null;//No need of Message
                                        } else {

                                            // A type 1 leaf at level 3 is shown as the level-1
                                            // name, then the single-level template for the leaf.
                                            if (lev3childUserObj.getAttributeType() == 1) {
                                                txtToAppend = lev1childUserObj.getResourceDisplayName() + " --> ";
                                                txtToAppend = txtToAppend.concat(FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev3childUserObj.getResourceDisplayName(),lev3UserObjectResourceType, lev3childUserObj.getSeverityString()}));

                                                    if (!checkStringBufferLengthandAppend(toReturn, txtToAppend, true, counter++, true)) {
                                                        return toReturn.toString();
                                                    }
                                            } else {
                                                // Other level-3 leaves get a manually numbered full
                                                // path of three names followed by the leaf text.
                                                txtToAppend = "" + counter++ + ". " + lev1childUserObj.getResourceDisplayName() + lev1UserObjectResourceType + " --> " + lev2childUserObj.getResourceDisplayName() + lev2UserObjectResourceType + " --> ";
                                                txtToAppend = txtToAppend.concat(addLeafLevelText(lev3childUserObj));
                                                if (!checkStringBufferLengthandAppend(toReturn, txtToAppend, false, 0, false)) {
                                                    return toReturn.toString();
                                                }
                                            }
                                        }
                                    } else {
                                        for (int l = 0; l < lev3childNode.getChildCount(); l++) {//ndecount for 4 level
                                            DefaultMutableTreeNode lev4childNode = (DefaultMutableTreeNode) lev3childNode.getChildAt(l);
                                            RCAUserObject lev4childUserObj = (RCAUserObject) lev4childNode.getUserObject();
                                            // Level-4 leaves get the full four-name path. Deeper
                                            // nodes are only logged, never described.
                                            if (lev4childNode.isLeaf()) {// counter tracked by l as its leaf
                                                String txtToAppend = "" + counter++ + ". " + lev1childUserObj.getResourceDisplayName() + lev1UserObjectResourceType + " --> " + lev2childUserObj.getResourceDisplayName() + lev2UserObjectResourceType + " --> " + lev3childUserObj.getResourceDisplayName() + lev3UserObjectResourceType + " --> ";
                                                txtToAppend = txtToAppend.concat(addLeafLevelText(lev4childUserObj));
                                                if (!checkStringBufferLengthandAppend(toReturn, txtToAppend, false, 0, false)) {
                                                    return toReturn.toString();
                                                }
                                            } else {
                                                AMLog.debug(" Fault : PPPPPPPPPPPPPPPPPPPPRRRRRRRROBBBBBBLLLLLEEMM : Level exceeded");
                                            }
                                        }
                                    }

                                }
                        }
                    }
                }
            }

            boolean addRuleText=false;

        // Caller-supplied text becomes the final numbered item.
        if(extEventText!=null){
            if(!checkStringBufferLengthandAppend(toReturn, extEventText, true, counter++, false)) {
                return toReturn.toString();
            }
        }
        return toReturn.toString();
    }

    /*
    @param: checkStringBufferLengthandAppend(StringBuffer toReturn,String txtToAppend,boolean appendCounter,int counter,boolean appendBR)
    Parameter 1 : toReturn=AppendString value
    Parameter 2: txtToAppend=Text to be appended
    Parameter 3: appendCounter=request to append counter value
    Parameter 4: value of counter to be appended
    Parameter 5: request  append new line at the end of text
    returns false if the text had to be truncated to the configured RCA limit, true otherwise
     */
    public boolean checkStringBufferLengthandAppend(StringBuffer toReturn,String txtToAppend,boolean appendCounter,int counter,boolean appendBR){
        if(toReturn==null) toReturn=new StringBuffer();
        int bufferStrLength=toReturn.length();
        StringBuffer finaltxtoAppened=new StringBuffer();
        if(appendCounter) {
            // The counter is inserted as "N. " before the text, and "<br>" is added at the end
            // when appendBR is set.
            finaltxtoAppened.append(counter);
            finaltxtoAppened.append(". ");
        }
        finaltxtoAppened.append(txtToAppend);
        if(appendBR)finaltxtoAppened.append("<br>");
        int appendStrLength = finaltxtoAppened.length();
        // Parsed before the enabled flag is checked, so the value is read on every call.
        int rcaLimit = Integer.parseInt(DBUtil.getGlobalConfigValue("rcaLimitValue"));
        if(DBUtil.getGlobalConfigValueasBoolean("rcaLimitEnabled")){
        if(bufferStrLength + appendStrLength <= rcaLimit) {
            toReturn.append(finaltxtoAppened);
            return true;
        }
        if(bufferStrLength < rcaLimit) {
            toReturn.append(finaltxtoAppened.substring(0,rcaLimit-bufferStrLength));
            toReturn.append("...");
            return false;
        }else{
            toReturn.append("...");
            return false;
        }

        }
        else{
            toReturn.append(finaltxtoAppened);
            return true;
        }
    }


    /**
     * Turns a leaf's event message into one display line ending in "<br>", choosing the format
     * from markers in the message, the attribute ID, the resource type or the attribute name.
     * Types outside the event-style list give just "<br>". Listed types with no message give an
     * empty string.
     */
    private String addLeafLevelText(RCAUserObject levelUserObj) {

        StringBuffer buffer = new StringBuffer();

        String mess = levelUserObj.getEventMessage();
        int resID = levelUserObj.getResourceID();
        String resType = DBUtil.getResourceType(resID+"");

        // Position of the custom-text marker, or -1 when there is no message or no marker. It is
        // used by the custom-text branch below.
        int indexOfCustomString = mess != null ? mess.indexOf(FaultUtil.customTextSplitterString) : -1;
        String resourceType ="";
        if(DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage")){
             resourceType= " "+ FormatUtil.getString("am.common.attribute.resourcetype",new String[]{levelUserObj.getResourceType()});
        }
        if (levelUserObj.getAttributeType() == 0 || levelUserObj.getAttributeType() == 3
            || levelUserObj.getAttributeType() == 9
            || levelUserObj.getAttributeType() == 8
            || levelUserObj.getAttributeType() == 5
            || levelUserObj.getAttributeType() == 6
            || levelUserObj.getAttributeType() == 7
            || levelUserObj.getAttributeType() == 19 ) {
            if(mess != null) {
            // A message with the business-hour splitter is shown as "<attribute> is Clear."
            // whatever its other content.
            if(mess.indexOf(FormatUtil.getString("am.threshold.bushinesshour.rca.splitter")) != -1) {
                        buffer.append(levelUserObj.getAttributeName());
                        buffer.append(" ");
                        buffer.append(FormatUtil.getString("am.webclient.is.text")+" ");                            
                        buffer.append(FormatUtil.getString("Clear"));
                        buffer.append(".<br>");
            }
            else if(mess.indexOf(FormatUtil.getString("am.fault.ml.splitterbeginning")) != -1){
		            String actualStr = FormatUtil.getString("am.fault.ml.splitterbeginning");
                int valueStartIndex = mess.indexOf(actualStr);
                valueStartIndex = valueStartIndex+actualStr.length()+1;
                String value = mess.substring(valueStartIndex,mess.indexOf(". <br>"));
                actualStr = FormatUtil.getString("am.webclient.rca.ml.type");
                int typeStartIndex = mess.indexOf(actualStr);
                typeStartIndex = typeStartIndex+(actualStr.indexOf(":"))+1;		            
                String type = mess.substring(typeStartIndex,mess.indexOf(",",typeStartIndex));
                actualStr = FormatUtil.getString("am.fault.ml.percentsplitterbeginning");
                int percentStartIndex = mess.indexOf(actualStr);
                percentStartIndex = percentStartIndex+actualStr.length()+1;
                String percentageDeviation = mess.substring(percentStartIndex,mess.indexOf(",",percentStartIndex));
                buffer.append(FormatUtil.getString("am.fault.ml.rca.message", new String[]{levelUserObj.getAttributeName(),type.toLowerCase(),value,percentageDeviation}));
                buffer.append(".<br>");
            }
            else if (mess.indexOf(FaultUtil.eventTextSplitterString) != -1) {

                String splitEnd = null;
				if (mess.indexOf(FaultUtil.eventTextSplitterEnd) == -1) {
					 splitEnd = FormatUtil.getString("am.fault.oldeventtextsplitterend");
					 }
					else
					{
					splitEnd = FaultUtil.eventTextSplitterEnd;
				}
				// For these file and database types, the resource name is prefixed so that several
				// files remain distinguishable.
				if(resType.equals("Data file") || resType.equals("Log file") || resType.equals("MSSQL-AvailabilityDataBase"))
				{
                    buffer.append(levelUserObj.getResourceDisplayName()+ " --> ");
				}
					buffer.append(levelUserObj.getAttributeName());
				
                buffer.append(" ");
                buffer.append(mess.substring(mess.indexOf(FaultUtil.eventTextSplitterString)+FaultUtil.eventTextSplitterString.length(),mess.indexOf(splitEnd)));
                buffer.append(" ");
                buffer.append(FaultUtil.getString("am.fault.rca.threshold.display"));
                buffer.append(".<br>");
			// When the message contains an html link, the anchor is copied with the staticlinks
			// class added after "<a".
			if(mess.indexOf("href") != -1 && mess.indexOf(".html") != -1)
			{
				buffer.append("<a class='staticlinks'");
				buffer.append(mess.substring(mess.indexOf("<a")+2, mess.indexOf("</a>")+4));
				buffer.append("<br>");
			}
			
	        } else if(levelUserObj.getAttributeID()==19604) {
                // For these attribute IDs, OpManager resource types and type 9, the message is
                // shown verbatim.
                buffer.append(mess+"<br>");
            } else if(levelUserObj.getAttributeID()==79600) {
                buffer.append(mess+"<br>");
            }else if(levelUserObj.getAttributeID()==45553) {
                buffer.append(mess+"<br>");
            }else if(levelUserObj.getAttributeID()==63217) {
                buffer.append(mess+"<br>");
            }else if(levelUserObj.getAttributeID()== 7885) {
                buffer.append(mess+"<br>");
            }else if(levelUserObj.getAttributeID()== 7938){
                buffer.append(mess+"<br>");
            }else if(levelUserObj.getAttributeID()==73103){
                buffer.append(mess+"<br>");
            }else if(levelUserObj.getAttributeID()==722){
                    buffer.append(mess+"<br>");
            } else if (levelUserObj.getAttributeID()== 768){
                    buffer.append(mess+"<br>");
            }else if (levelUserObj.getAttributeID() == 999){
                    buffer.append(mess+"<br>");
            }else if (levelUserObj.getAttributeID() == 998){
                    buffer.append(mess+"<br>");
            }else if(resType.contains("OpManager")) {
                buffer.append(mess + "<br>");
            } else if (levelUserObj.getAttributeType()== 9){
                buffer.append(mess+"<br>");
        } else if (levelUserObj.getAttributeID()==3300){
                    // This attribute ID uses the jmxnotification template with the attribute name,
                    // type suffix and resource name. The message text is not shown.
                    buffer.append(FaultUtil.getString("am.fault.rca.jmxnotification.text",new Object[]{levelUserObj.getAttributeName(),resourceType,levelUserObj.getResourceDisplayName()}));
                    buffer.append("<br>");
}

            else if(indexOfCustomString!=-1){
                        // Custom-text messages show the attribute name and only the text after the
                        // custom marker.
                        buffer.append(levelUserObj.getAttributeName());
                        buffer.append(" - ");
                        buffer.append(mess.substring(indexOfCustomString+FaultUtil.customTextSplitterString.length()));
                        buffer.append("<br>");
            }
            else if (levelUserObj.getAttributeName().length()>= 13 && levelUserObj.getAttributeName().substring(0, 13).equalsIgnoreCase("EventLog Rule")) {
               if((mess.indexOf("<br>"))!=-1){
                    buffer.append(mess.substring(0,mess.indexOf("<br>"))+"<br>");
               }else{
                   buffer.append(mess+"<br>");
               }
            }else if(levelUserObj.getAttributeName().contains("Trap Received")){
                if((mess.indexOf("<br>"))!=-1){
                    buffer.append(mess.substring(0,mess.indexOf("<br>"))+"<br>");
                }else{
                    buffer.append(mess+"<br>");
                }
            }
            else if(levelUserObj.getAttributeID()==3799 || levelUserObj.getAttributeID() ==3156 || levelUserObj.getAttributeID() ==3163 || levelUserObj.getAttributeID() ==721 || levelUserObj.getAttributeID()==3162 || levelUserObj.getAttributeID() ==3171 || levelUserObj.getAttributeID()==6244 || levelUserObj.getAttributeID() == 4840 || levelUserObj.getAttributeID()==3790 || levelUserObj.getAttributeID()==3084 || levelUserObj.getAttributeID()==8576|| levelUserObj.getAttributeID()==6016 || levelUserObj.getAttributeID()==78570 || levelUserObj.getAttributeID()==2642){
                if((mess.indexOf("<br>"))!=-1){
                    buffer.append(mess.substring(0,mess.indexOf("<br>"))+"<br>");
                }else{
                    buffer.append(mess).append("<br>");
                }
            }else if(levelUserObj.getAttributeID()==6050){
                // Prefixed with the localized query-failed text.
                buffer.append(FormatUtil.getString("am.queryMonitor.queryfailed")).append(mess+"<br>");
            }
            else if(levelUserObj.getAttributeID()==7503 || levelUserObj.getAttributeID()==7889 || levelUserObj.getAttributeID()==7874 || levelUserObj.getAttributeID()==7875 || levelUserObj.getAttributeID()==7884 || levelUserObj.getAttributeID()==7893 || levelUserObj.getAttributeID()==7823) {
                if((mess.indexOf("<br>"))!=-1){
                    buffer.append(mess.substring(0,mess.indexOf("<br>"))+"<br>");
                }else{
                    buffer.append(mess+"<br>");
                }
            } else if (levelUserObj.getAttributeID()==77047) {
                buffer.append(mess+"<br>");
            }
        else{
                        // Default form: "attribute name - message".
                        buffer.append(levelUserObj.getAttributeName());
                        buffer.append(" - ");
                        buffer.append(mess);
                        buffer.append("<br>");
            }
            }

	}
		
		else {
				buffer.append("<br>");
		}
        return buffer.toString();

    }

    /**
     * Raises the system-down event with no extra text.
     */
    private void addEventForSystemDown(RCAUserObject healthUserObject, long dataCollectionTime) {
        addEventForSystemDown(healthUserObject,dataCollectionTime,null);
    }

    /**
     * Forces the given object to severity 1, keeping its old severity as previous, and raises
     * textForEvent for it. The caller's object is modified, which later comparisons in applyRCA
     * rely on.
     */
    private void addEventForSystemDown(RCAUserObject healthUserObject, long dataCollectionTime, String extEventText) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode();
        healthUserObject.setPreviousSeverity(healthUserObject.getSeverity());
        healthUserObject.setSeverity(1);
        node.setUserObject(healthUserObject);
        generateEvent(node, textForEvent, dataCollectionTime, extEventText);
    }

    /**
     * Refreshes every entity created in this call. Each key in eventQ with a cached event gets
     * severity, message and time, and is then removed from the map, so repeated keys are applied
     * once. Entities left in the map have no cached event and become unknown (-1, previous -1).
     */
    private void updateStatus() {
        try {
             // For example, "'10_18','11_17'," splits into two quoted keys, and the quotes are
             // stripped next.
             String[] entitys = eventQ.toString().split(",");
             for (int i = 0; i < entitys.length; i++) {
                 entitys[i] = entitys[i].replace("'","");
                 Object object = entityUserObjectHash.get(entitys[i]);
                 HashMap<String, String> eventFromCache = FaultUtil.getLatestEvent(entitys[i], true);
                 if (object != null && eventFromCache != null) {
                    ((RCAUserObject) object).setSeverity(Integer.parseInt(eventFromCache.get("SEVERITY")));
			               ((RCAUserObject) object).setEventMessage(eventFromCache.get("MESSAGE"));
                    ((RCAUserObject) object).setModTime(eventFromCache.get("TIME"));
                    entityUserObjectHash.remove(entitys[i]);
                }
            }
            Enumeration enume = entityUserObjectHash.keys();
            while (enume.hasMoreElements()) {
                String enti = (String) enume.nextElement();
                ((RCAUserObject) entityUserObjectHash.get(enti)).setSeverity(-1);
                ((RCAUserObject) entityUserObjectHash.get(enti)).setPreviousSeverity(-1);
            }
        } catch (Exception sql) {
            sql.printStackTrace();
        }
    }

    /**
     * Processes both availability (17) and health (18) of the group.
     */
    public void processAllRules(int haid, long dataCollectionTime, String extEventText) {
        processAllRules(haid,dataCollectionTime,extEventText,false);
    }

    /**
     * Evaluates a group through RuleAnalyser and raises its availability (17, type 1) and health
     * (18, type 2) events. Each event is raised only when there was no previous event, the
     * severity differs, or the message differs. With isAvailability, the health event is skipped.
     */
    public void processAllRules(int haid, long dataCollectionTime, String extEventText, boolean isAvailability) {
        HashMap<String, String> result = null;
        RCAUserObject obj = new RCAUserObject();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode();
        obj.setResourceID(haid);
        // Index 0 is the display name and index 1 the group-type suffix, which is used only when
        // resource-type printing is enabled.
        ArrayList<String> haidDetails = getDisplaynameAndGrpname(haid);//avoiding additional queries
        obj.setResourceDisplayName(haidDetails.get(0));
        String grpName = "";
        if (DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage")) {
            grpName = haidDetails.get(1);
        }
        try {
        	AMLog.debug("AMRCAnalyser.processAllRules(): haid:"+haid+"\t\tMonitor group: " + obj.getResourceDisplayName());
            result = RuleAnalyser.processAllRules(String.valueOf(obj.getResourceID()), dataCollectionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String severityStr = result.get("severity");
        // An unknown result deletes the group's alerts, records the downtime, and hands processing
        // to the parent groups through FaultUtil.callMGroupProcessAllRules.
        if(severityStr.equalsIgnoreCase("unknown")){
            FaultUtil.deleteAlertsForResource(haid+"");
            DowntimeScheduleUtil.updateAM_MO_DowntimeData_MonitorDown(String.valueOf(haid),dataCollectionTime);
            FaultUtil.callMGroupProcessAllRules(String.valueOf(haid),dataCollectionTime);
            return;
        }
	    HashMap<String, String> lastEventInfo = new HashMap<>();
        String eventStr = null;
        String lastEventMessage = null;
        if (result.get("alertMessage") != null)//Happens only when rules are not satisfies.else it will be like "All the rules are satisfied."
        {
            eventStr = result.get("alertMessage");
        }
        // Down branch: the availability event is raised as critical. When
        // RuleAnalyser.suppressAlerts is 1, it is clear instead, with a dependent-device note.
        if (severityStr != null && severityStr.equalsIgnoreCase("Down")) {
            lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID() + "_17");
            if (lastEventInfo != null) {
                lastEventMessage = lastEventInfo.get("MESSAGE");
            }
            if (RuleAnalyser.suppressAlerts == 0) {
            eventStr = FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{obj.getResourceDisplayName(), "", FormatUtil.getString("am.fault.rca.status.down")}) + eventStr;
	    }else{
	    	eventStr = FaultUtil.getString("am.fault.threshold.availability.clear.message",new Object[]{obj.getResourceDisplayName()})+ FaultUtil.getString("am.webclient.dependentDevice.clear.alert");
	    }
            if (lastEventInfo == null || getSeverityInt(severityStr) != Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) || !(lastEventMessage.equals(eventStr))) {
                int availabilityStatus = 1;
                if(RuleAnalyser.suppressAlerts == 1){
                    availabilityStatus = 5;
                }
                obj.setAttributeID(17);
                obj.setAttributeType(1);
                obj.setSeverity(availabilityStatus);
                node.setUserObject(obj);
                generateEvent(node, eventStr, dataCollectionTime, extEventText);
            }


            try {
                // Health is evaluated by a second RuleAnalyser call with 2. Its message gets the
                // health header, and a Clear result gets the fixed health-is-clear text.
                result = RuleAnalyser.processAllRules(obj.getResourceID()+"", dataCollectionTime, 2);
                severityStr = result.get("severity");
                if(severityStr.equalsIgnoreCase("Clear")){
                    result.put("alertMessage",FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{FormatUtil.getString("Health"), obj.getResourceDisplayName()+grpName, "", FormatUtil.getString(severityStr)})+FormatUtil.getString("am.fault.rca.healthisclear.text"));
                }else {
                    result.put("alertMessage", FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{FormatUtil.getString("Health"), obj.getResourceDisplayName()+grpName, "", FormatUtil.getString(severityStr)}) + result.get("alertMessage"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isAvailability) {
                lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID() + "_18");
                if (lastEventInfo != null) {
                    lastEventMessage = lastEventInfo.get("MESSAGE");
                }
                if (lastEventInfo == null || getSeverityInt(severityStr) != Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) || !(lastEventMessage.equals(result.get("alertMessage")))) {
                    obj.setAttributeID(18);
                    obj.setAttributeType(2);
                    obj.setSeverity(getSeverityInt(severityStr));
                    node.setUserObject(obj);
                    generateEvent(node, result.get("alertMessage"), dataCollectionTime, extEventText);
                }
            }
        } else if (severityStr != null && severityStr.equalsIgnoreCase("Critical")) {
            lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID() + "_17");
            // Critical branch: availability is set back to clear only when it is missing or still
            // critical (1).
            if (lastEventInfo == null || Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) == 1) {
                obj.setAttributeID(17);
                obj.setAttributeType(1);
                obj.setSeverity(5);
                node.setUserObject(obj);
                generateEvent(node, FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{obj.getResourceDisplayName(), "", FormatUtil.getString("am.fault.rca.status.up")}) + FormatUtil.getString("am.fault.rca.resourceisup.text"), dataCollectionTime, extEventText);
            }

            if (!isAvailability) {
                lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID() + "_18");
                if (lastEventInfo != null) {
                    lastEventMessage = lastEventInfo.get("MESSAGE");
                }
                eventStr = (FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{FormatUtil.getString("Health"), obj.getResourceDisplayName()+grpName, "", FormatUtil.getString("am.fault.rca.status.critical")}) + result.get("alertMessage"));
                // Unlike the other branches, this comparison trims and ignores case.
                if (lastEventInfo == null || getSeverityInt(severityStr) != Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) || !(lastEventMessage.trim().equalsIgnoreCase((eventStr.trim())))) {
                    obj.setAttributeID(18);
                    obj.setAttributeType(2);
                    obj.setSeverity(1);
                    node.setUserObject(obj);
                    generateEvent(node, eventStr, dataCollectionTime, extEventText);
                }
            }

        } else if (severityStr != null && severityStr.equalsIgnoreCase("Warning")) {
            lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID() + "_17");
            // Warning branch: availability is restored to clear in the same way, and health is
            // raised as warning (4).
            if (lastEventInfo == null || Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) == 1) {
                obj.setAttributeID(17);
                obj.setAttributeType(1);
                obj.setSeverity(5);
                node.setUserObject(obj);
                generateEvent(node, FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{obj.getResourceDisplayName(), "", FormatUtil.getString("am.fault.rca.status.up")}) + FormatUtil.getString("am.fault.rca.resourceisup.text"), dataCollectionTime, extEventText);
            }

            if (!isAvailability) {
                lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID() + "_18");
                if (lastEventInfo != null) {
                    lastEventMessage = lastEventInfo.get("MESSAGE");
                }
                eventStr = (FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{FormatUtil.getString("Health"), obj.getResourceDisplayName()+grpName, "", FormatUtil.getString("am.fault.rca.status.warning")}) + result.get("alertMessage"));
                if (lastEventInfo == null || getSeverityInt(severityStr) != Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) || !(lastEventMessage.equals(eventStr))) {
                    obj.setAttributeID(18);
                    obj.setAttributeType(2);
                    obj.setSeverity(4);
                    node.setUserObject(obj);
                    generateEvent(node, eventStr, dataCollectionTime, extEventText);
                }
            }
        } else {
            lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID() + "_17");
            // Remaining results mean every rule is satisfied. Availability and health are cleared
            // unless already 5, then the group's rule state is cleared.
            if (lastEventInfo == null || Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) != 5) {
                obj.setAttributeID(17);
                obj.setAttributeType(1);
                obj.setSeverity(5);
                node.setUserObject(obj);
                generateEvent(node, FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{obj.getResourceDisplayName(), "", FormatUtil.getString("am.fault.rca.status.up")}) + FormatUtil.getString("am.fault.rca.resourceisup.text"), dataCollectionTime, extEventText);
            }

            if (!isAvailability) {
                lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID() + "_18");
                if (lastEventInfo == null || Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) != 5) {
                    obj.setAttributeID(18);
                    obj.setAttributeType(2);
                    obj.setSeverity(5);
                    node.setUserObject(obj);
                    generateEvent(node, FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{FormatUtil.getString("Health"), obj.getResourceDisplayName()+grpName, "", FormatUtil.getString("am.fault.rca.status.clear")}) + FormatUtil.getString("am.fault.rca.healthisclear.text"), dataCollectionTime, extEventText);
                }
            }
            RuleAnalyser.clearRules(obj.getResourceID() + "");
        }

		AMLog.debug("AMRCAnalyser.processAllRules(): haid:"+haid+"   \tprocessAllRules end......");
    }

    /**
     * Down and Critical map to 1 and Warning to 4. Any other string, including Clear, maps to 5.
     */
    private int getSeverityInt(String severityStr) {
        if (severityStr.equalsIgnoreCase("Down") || severityStr.equalsIgnoreCase("Critical")) {
            return 1;
        } else if (severityStr.equalsIgnoreCase("Warning")) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Normalises a resource type for display. A type containing "_ROW" yields its second "_"
     * token, for example "A_B_ROW" gives "B". Two URL types and two defacement types map to fixed
     * names. Errors, including a null type, are logged and the input is returned unchanged.
     */
    private String processResourceType(String resourceType) {
        try {
            if (resourceType.indexOf("_ROW") != -1) {
                StringTokenizer str = new StringTokenizer(resourceType);
                resourceType = str.nextToken("_") != null ? str.nextToken("_") : "";
            } else if (resourceType.equals("UrlEle") || resourceType.equals("UrlSeq")) {
                resourceType = "URL Sequences";
            } else if (resourceType.equals("WebsiteDefacementMonitor") || resourceType.equals("WebpageDefacementMonitor")) {
                resourceType = "Website Content Monitor";
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMRCAnalyser :: processResourceType() - Error occured, error message is : " + e.getMessage());
        }
        return resourceType;
    }

	/**
	 * Apply RCA for Child MOS not in Health Dependency
	 * @param resourceid
	 * @param healthAttrib
	 * @param dcTime
	 * @param childMOTypesToAddMOData
	 */
	public void applyRCAforChildMOsNotInHealthDependency(int resourceid, int healthAttrib, long dcTime, List<String> childMOTypesToAddMOData) {
		// Runs RCA for child monitors that have type 2 attributes (Script Monitor excluded) but
		// are not mapped under the given health attribute. For those whose type is in the given
		// list, it records availability severity and computed health in AM_ManagedObjectData.
		ResultSet childMoSet_RCAMapper = null;
		ResultSet childMoSet_PCMapper = null;
		Map<Long, Long> childMoDetails = new HashMap<>();
		String queryForChildDetails = null;
		long currentMoId = 0;
		try {
			queryForChildDetails = "SELECT ATTRIBUTEID,RESOURCEID FROM AM_ManagedObject,AM_ATTRIBUTES,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ATTRIBUTES.TYPE=2 AND AM_ManagedObject.TYPE <> 'Script Monitor'";
			childMoSet_PCMapper = AMConnectionPool.executeQueryStmt(queryForChildDetails);
			// Keyed by child resource ID. A child type with several type 2 attributes keeps only
			// the last row read.
			while (childMoSet_PCMapper.next()) {
				childMoDetails.put(childMoSet_PCMapper.getLong("RESOURCEID"), childMoSet_PCMapper.getLong("ATTRIBUTEID"));
			}
			String query = "SELECT CHILDRESOURCEID FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=" + resourceid + " AND PARENT_RESOURCEATTRIBUTEMAPPERID=" + healthAttrib;
			childMoSet_RCAMapper = AMConnectionPool.executeQueryStmt(query);
			while (childMoSet_RCAMapper.next()) {
				currentMoId = childMoSet_RCAMapper.getLong("CHILDRESOURCEID");

				// Children already mapped under this health attribute are removed, because the
				// normal tree analysis covers them.
				if (childMoDetails.containsKey(currentMoId)) {
					childMoDetails.remove(currentMoId);
				}
			}

			// With a null type list, nothing is analysed or inserted.
			if ( childMOTypesToAddMOData != null ) {
				for (Map.Entry<Long, Long> eachMo : childMoDetails.entrySet()) {
				    String resourceType = DBUtil.getResourceType(String.valueOf(eachMo.getKey()));
				    if(childMOTypesToAddMOData.contains(resourceType)) {
                        // A separate analyser gives each child its own tree and per-call state.
                        AMRCAnalyser rca = new AMRCAnalyser();
                        int health = rca.applyRCA(eachMo.getKey().intValue(), eachMo.getValue().intValue(), dcTime);
                        long availabilityId = AttributesGlobalCache.getAvailabilityId(resourceType);
                        // A child type without an availability attribute (-1) is analysed but not
                        // recorded.
                        if(availabilityId != -1){
                            HashMap<String, String> avail_status = FaultUtil.getLatestEvent(eachMo.getKey() + "_" + availabilityId, true);
                            AMConnectionPool.executeUpdateStmt("insert into AM_ManagedObjectData values(" + eachMo.getKey() + "," + Integer.parseInt(avail_status.get("SEVERITY")) + "," + health + "," + 1 + "," + dcTime + ")");
                        }
                    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(childMoSet_PCMapper);
			AMConnectionPool.closeResultSet(childMoSet_RCAMapper);
		}
	}


    /**
     * To fetch the displayName and Resource Group name for the provided haid which will be used in the RCA message display
     * an ArrayList is returned with the respective info(index 0 - displayName; index 1 - Group Type Name )
     * @param haid haid for which the fetch is needed.
     * @return an ArrayList with the respective details ( index 0 - displayNmae; index 1 - Group Type Name )
     */
    public static ArrayList<String> getDisplaynameAndGrpname(long haid){
        ArrayList<String> toReturn=new ArrayList<>();
        PreparedStatement qryToGetGrpName=null;
        ResultSet qryToGetGrpNameResultSet=null;
        String name="",grpName="";
        try{
            qryToGetGrpName=AMConnectionPool.getPreparedStatement("SELECT MGT.DISPLAYNAME,AM.DISPLAYNAME AS MGNAME FROM AM_MONITORGROUP_TYPES MGT JOIN AM_HOLISTICAPPLICATION HA ON MGT.TYPEID=HA.GROUPTYPE JOIN AM_ManagedObject AM ON AM.RESOURCEID=HA.HAID WHERE HA.HAID=?");
            qryToGetGrpName.setLong(1,haid);
            qryToGetGrpNameResultSet=AMConnectionPool.executeQuery(qryToGetGrpName);
            if(qryToGetGrpNameResultSet.next()){
               grpName=qryToGetGrpNameResultSet.getString( "DISPLAYNAME" );
                name= qryToGetGrpNameResultSet.getString( "MGNAME" );
                if(FormatUtil.getString("am.webclient.monitorgroupdetails.subgroup.text").equals(FormatUtil.getString(grpName)) ) {
                    grpName=" ("+FormatUtil.getString("am.monitortab.monitorgroupview.text")+")";
                }else{
                    grpName=getRespectiveGroupTypeNameForI18Displayname(grpName);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(qryToGetGrpNameResultSet,qryToGetGrpName);
        }
        toReturn.add(name);
        toReturn.add(grpName);
        return toReturn;
    }

    /**
     * Maps the known virtualization group-type keys to localized " (name)" suffixes. Any other key
     * is localized directly inside parentheses.
     */
    private static String getRespectiveGroupTypeNameForI18Displayname(String grpName) {
        if ("am.webclient.mg.type.vmdatacenter".equalsIgnoreCase(grpName)) {
            return " ("+FormatUtil.getString("am.webclient.vmware.mg.type.datacenter")+")";
        } else if ("am.webclient.mg.type.vmcluster".equalsIgnoreCase(grpName)) {
            return " ("+FormatUtil.getString("am.webclient.vmware.mg.type.cluster")+")";
        } else if ("am.webclient.mg.type.vmresourcepool".equalsIgnoreCase(grpName)) {
            return " ("+FormatUtil.getString("am.webclient.vmware.mg.type.rp")+")";
        } else if ("am.webclient.mg.type.xenResourcePool".equalsIgnoreCase(grpName)) {
            return " ("+FormatUtil.getString("am.webclient.citrix.mg.type.rp")+")";
        } else {
            return " (" + FormatUtil.getString(grpName) + ")";
        }
    }
}
