package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.eventdb.Event;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Derives the severity of a parent entity from its child entities in AM_RCAMAPPER and raises
 * events. Each call builds a tree of RCAUserObject nodes and evaluates it bottom-up against
 * AM_RCARULESMAPPER; the matching children become the event text. Entities are keyed
 * "resourceID_attributeID".
 */
public class AMRCAnalyser {

	AMConnectionPool pool = null;

	/**
	 * These codes match getSeverityInt: 1 critical, 4 warning, 5 clear. -1 marks no status.
	 */
	private int CRITICAL = 1;

	private int WARNING = 4;

	private int CLEAR = 5;

	private Vector level0Vector = new Vector();

	private Vector level1Vector = new Vector();

	private Vector level2Vector = new Vector();

	private Vector level3Vector = new Vector();

	private Vector level4Vector = new Vector();

	private Vector holder = new Vector(5);

	private DefaultMutableTreeNode rootNode = null;

	private final String SEPARATOR = " --> ";

	private String textForEvent = "";

	private Hashtable entityUserObjectHash = null;

	/**
	 * Comma-separated, quoted entity keys of every user object created in a call; read by
	 * updateStatus.
	 */
	private StringBuffer eventQ = null;

	private Connection conn = null;
	private int queryid, rulesmapperid;
	private PreparedStatement stmt = null, rulesmapperstmt = null;


	public AMRCAnalyser() {
		this(AMConnectionPool.getInstance());				
	}

	public AMRCAnalyser(AMConnectionPool poolArg) {
		try {
			pool = poolArg;
			// The index in holder equals the tree depth whose nodes that vector collects.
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
	 * @param parentResID - the ResourceID of the parent resource to apply RCA rules for
	 * @param parentAttributeID - the AttributeID of the entity of the parent resource to apply RCA rules for
	 * @param dataCollectionTime - the time used for the generated events.
	 * @return severity - The severity of the parent entity should be returned by the
	 * application of RCA rules.
	 * 
	 * 
	 * This function looks up all child ResourceID and AttributeID pairs in the RCA mapper
	 * and derives the severity of the parent entity from them.
	 */
	public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, String downMessage){
		// Defaults: full tree, rules for health nodes only, attribute type 2, and monitor-group
		// health when the attribute is 18.
		return applyRCA(parentResID,parentAttributeID,dataCollectionTime,false,false,2, (parentAttributeID == 18), downMessage, -1);
	}
	/**
	 * @param parentResID - the ResourceID of the parent resource to apply RCA rules for
	 * @param parentAttributeID - the AttributeID of the entity of the parent resource to apply RCA rules for
	 * @param dataCollectionTime - the time used for the generated events.
	 * @return severity - The severity of the parent entity should be returned by the
	 * application of RCA rules.
	 * 
	 * 
	 * This function looks up all child ResourceID and AttributeID pairs in the RCA mapper
	 * and derives the severity of the parent entity from them.
	 */
	public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, String extEventText, int eventNewSeverity){
		return applyRCA(parentResID,parentAttributeID,dataCollectionTime,false,false,2, (parentAttributeID == 18), extEventText, eventNewSeverity);
	}

	/**
	 * @param parentResID - the ResourceID of the parent resource to apply RCA rules for
	 * @param parentAttributeID - the AttributeID of the entity of the parent resource to apply RCA rules for
	 * @param dataCollectionTime - the time used for the generated events.
	 * @return severity - The severity of the parent entity should be returned by the
	 * application of RCA rules.
	 * 
	 * 
	 * This function looks up all child ResourceID and AttributeID pairs in the RCA mapper
	 * and derives the severity of the parent entity from them.
	 */

	public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime){

		// Full tree with attribute type 2; availability rules follow stopAtLevel1.
		int output = applyRCA(parentResID, parentAttributeID, dataCollectionTime, false , 2 );
		return output;
	}


	/**
	 * @param parentResID - the ResourceID of the parent resource to apply RCA rules for
	 * @param parentAttributeID - the AttributeID of the entity of the parent resource to apply RCA rules for
	 * @param dataCollectionTime - the time used for the generated events.
	 * @return severity - The severity of the parent entity should be returned by the
	 * application of RCA rules.
	 * @param stopAtLevel1 - boolean parameter to say whether the tree should be constructed till level 1.
	 * If this parameter is true, the tree will be constructed upto level 1 starting from the parent entity.
	 * 
	 * This function looks up all child ResourceID and AttributeID pairs in the RCA mapper
	 * and derives the severity of the parent entity from them.
	 */

	public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, int attributeType){
		// Availability nodes get rules only in the level-1 case.
		return this.applyRCA(
				parentResID,
				parentAttributeID,
				dataCollectionTime,
				stopAtLevel1,
				stopAtLevel1, //shouldApplyRCAForAva
				attributeType);
	}


	/**
	 * @param parentResID - the ResourceID of the parent resource to apply RCA rules for
	 * @param parentAttributeID - the AttributeID of the entity of the parent resource to apply RCA rules for
	 * @param dataCollectionTime - the time used for the generated events.
	 * @return severity - The severity of the parent entity should be returned by the
	 * application of RCA rules.
	 * @param stopAtLevel1 - boolean parameter to say whether the tree should be constructed till level 1.
	 * If this parameter is true, the tree will be constructed upto level 1 starting from the parent entity.
	 * 
	 * This function looks up all child ResourceID and AttributeID pairs in the RCA mapper
	 * and derives the severity of the parent entity from them.
	 */
	public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType){
		// Monitor-group health is inferred from attribute 18.
		return this.applyRCA(
				parentResID,
				parentAttributeID,
				dataCollectionTime,
				stopAtLevel1,
				shouldApplyRCAForAva,
				attributeType,
				parentAttributeID==18);
	}

	/**
	 * @param parentResID - the ResourceID of the parent resource to apply RCA rules for
	 * @param parentAttributeID - the AttributeID of the entity of the parent resource to apply RCA rules for
	 * @param dataCollectionTime - the time used for the generated events.
	 * @return severity - The severity of the parent entity should be returned by the
	 * application of RCA rules.
	 * @param stopAtLevel1 - boolean parameter to say whether the tree should be constructed till level 1.
	 * If this parameter is true, the tree will be constructed upto level 1 starting from the parent entity.
	 * 
	 * This function looks up all child ResourceID and AttributeID pairs in the RCA mapper
	 * and derives the severity of the parent entity from them.
	 */
	public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType, boolean isBAHealth){
		// No external text and -1, so the rule-derived severity is used.
		return this.applyRCA(parentResID,parentAttributeID,dataCollectionTime,stopAtLevel1,shouldApplyRCAForAva,attributeType,isBAHealth,null, -1);
	}

	/**
	 * extEventText, if set (and not "Ext Device Down"), is used as the event text;
	 * eventNewSeverity, if not -1, is used instead of the computed severity.
	 */
	public int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType, boolean isBAHealth, String extEventText, int eventNewSeverity){
		try{
			// Attributes 17 and 18 skip the tree: processAllRules raises their events, and the
			// severity is read back from the latest event, or -1 if there is none. An exception
			// here falls through to the tree-based analysis below.
			if(parentAttributeID == 17 || parentAttributeID == 18) {
				int severity = -1;
				this.processAllRules(parentResID, dataCollectionTime, extEventText);
				HashMap<String, String> eventInfo = FaultUtil.getLatestEvent(parentResID+"_"+parentAttributeID);
				if(eventInfo != null)
				{
					severity = Integer.parseInt(eventInfo.get("SEVERITY"));
				}
				return severity;
			}

		}catch(Exception e1){
			e1.printStackTrace();
		}

		try{
			// When anomaly support is off, type 9 children are left out of the tree.
			String query = "select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID,AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME from AM_RCAMAPPER,AM_ATTRIBUTES,AM_ManagedObject where PARENTRESOURCEID=? AND PARENT_RESOURCEATTRIBUTEMAPPERID=? and CHILD_RESOURCEATTRIBUTEMAPPERID=AM_ATTRIBUTES.ATTRIBUTEID and CHILDRESOURCEID=AM_ManagedObject.RESOURCEID";
			if(!Constants.isAnomalyAllowed){
				query = "select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID,AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME from AM_RCAMAPPER,AM_ATTRIBUTES,AM_ManagedObject where PARENTRESOURCEID=? AND PARENT_RESOURCEATTRIBUTEMAPPERID=? and CHILD_RESOURCEATTRIBUTEMAPPERID=AM_ATTRIBUTES.ATTRIBUTEID and CHILDRESOURCEID=AM_ManagedObject.RESOURCEID and AM_ATTRIBUTES.TYPE != 9";
			}
			String rulesmapperquery = "select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID=? and ATTRIBUTE=?";
			AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
			// The statements and their ids are kept in fields because populateTree and
			// applyRCA(node) read them. They must be set before the tree is built, and the finally
			// block releases them.
			queryid = statementHandler.getPSId(query);
			rulesmapperid = statementHandler.getPSId(rulesmapperquery);
			stmt = statementHandler.getPreparedStatement(queryid);
			rulesmapperstmt = statementHandler.getPreparedStatement(rulesmapperid);
			entityUserObjectHash = new Hashtable();
			eventQ = new StringBuffer("");

			String resourceDisplayName = "", attributeDisplayName = "";

			// The display names stay empty if this lookup finds no row or fails, and are still
			// used in the event texts.
			String q = "select AM_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME from AM_ATTRIBUTES,AM_ManagedObject where AM_ManagedObject.RESOURCEID="+parentResID+" AND AM_ATTRIBUTES.ATTRIBUTEID="+parentAttributeID+" and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE";
			try
			{
				ResultSet res = pool.executeQueryStmt(q);
				if(res.next())
				{
					attributeDisplayName = res.getString(1);
					resourceDisplayName = res.getString(2);
				}
				AMConnectionPool.closeStatement(res);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			// Computed once per call. addEventForSystemDown always uses it, and later checks
			// compare stored messages with it to recognise a server-down event.
			textForEvent = FaultUtil.getString("am.fault.rca.healthcriticalduetoserverdown.message", new String[] { resourceDisplayName });
			boolean isHealthForMonitor =false, isAvailabilityADependency=false, isResourceDown=false;
			// allMonitorHealthIDs and allMonitorAvaIDs are matched by index, so the health ID's
			// position gives the same monitor's availability ID.
			if(!isBAHealth && FaultUtil.allMonitorHealthIDs.indexOf(""+parentAttributeID) != -1){
				int indexOfHealthID = FaultUtil.allMonitorHealthIDs.indexOf(""+parentAttributeID);
				String avaID = (String)(FaultUtil.allMonitorAvaIDs.get(indexOfHealthID));
				// This also registers the availability entity in entityUserObjectHash and eventQ,
				// so updateStatus refreshes it as well.
				RCAUserObject avaUserObject = this.getNewRCAUserObject(parentResID, Integer.parseInt(avaID), 10, 1, null, null, true);
				isHealthForMonitor = true;
				ResultSet hasChildrenRes = null;
				if(avaUserObject.getSeverity() == CRITICAL){
					isResourceDown = true;
					try{
						// Checks whether the monitor's own availability is mapped as a child of
						// its health. Only then does a down monitor force the health to critical.
						hasChildrenRes = pool.executeQueryStmt("select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where PARENTRESOURCEID="+parentResID+" AND PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttributeID+" and CHILDRESOURCEID="+parentResID+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+avaID);
						String qq = "select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where PARENTRESOURCEID="+parentResID+" AND PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttributeID+" and CHILDRESOURCEID="+parentResID+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+avaID;
						if(hasChildrenRes.next()){
							isAvailabilityADependency = true;
							RCAUserObject healthUserObject = getNewRCAUserObject(parentResID, parentAttributeID, 10, 2, resourceDisplayName, attributeDisplayName, true);
							// Health is not yet critical: raise it to critical with the
							// server-down text and return without building the tree.
							if(healthUserObject.getSeverity() != 1){
								this.addEventForSystemDown(healthUserObject, dataCollectionTime, extEventText);
								return 1;
							}
							if(healthUserObject.getSeverity() == 1){
								if( (Integer.parseInt(avaID) == 400 && parentAttributeID == 401) ||
										(Integer.parseInt(avaID) == 4214 && parentAttributeID == 4215) ||
										(Integer.parseInt(avaID) == 9800 && parentAttributeID == 9801) ||
										(Integer.parseInt(avaID) == 9860 && parentAttributeID == 9861) ||
										(Integer.parseInt(avaID) == 7600 && parentAttributeID == 7601) ||
										(Integer.parseInt(avaID) == 2200 && parentAttributeID == 2201)){
									// Availability and health of the monitor are the same entity; nothing to do
								}else{
									// Health is already critical but with another message, so it
									// is raised again with the server-down text.
									if(!healthUserObject.getEventMessage().equals(textForEvent)){
										this.addEventForSystemDown(healthUserObject, dataCollectionTime, extEventText);
										return 1;
									}
								}
							}
						}
					}catch(Exception n){
						n.printStackTrace();
					}finally{
						try{
							pool.closeStatement(hasChildrenRes);
						}catch(Exception rsexc){
							rsexc.printStackTrace();
						}
					}
				}
			}
			for(int h = 0 ; h < holder.size() ; h++){
				((Vector)holder.get(h)).clear();
			}
			rootNode = new DefaultMutableTreeNode();
			populateTree(parentResID, parentAttributeID, rootNode,0, attributeType, stopAtLevel1, resourceDisplayName, attributeDisplayName, isBAHealth);
			updateStatus();

			// Levels are processed deepest first, 4 down to 0. That way every child's severity is
			// final before its parent counts it in applyRCA(node).
			for(int level = holder.size() ; level>0 ; level--){
				if(stopAtLevel1 && level != 1) continue;//If the tree is built till level1, level 1 will have the required entity. So set for only that.
				if(isBAHealth && level == 2){
					continue;
				}

				Vector levelVector = (Vector) holder.get(level-1);
				for(int levelNodesCount = 0 ; levelNodesCount < levelVector.size() ; levelNodesCount++){
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)levelVector.get(levelNodesCount);
					RCAUserObject obj = (RCAUserObject)node.getUserObject();

					// Rules apply to health nodes (type 2), and to availability nodes (type 1)
					// only when shouldApplyRCAForAva is set.
					if((obj.getAttributeType()==2) || ((shouldApplyRCAForAva) && obj.getAttributeType() == 1)){

						int newSeverity = -1;
						// A caller-supplied eventNewSeverity replaces the rule result for every
						// evaluated node.
						if(eventNewSeverity != -1)
							newSeverity = eventNewSeverity;
						if(eventNewSeverity == -1)
							newSeverity = this.applyRCA(node);
						if(newSeverity != -1){
							//i.e update the severity for the node, if only some value is returned.
							if(newSeverity != obj.getSeverity()){
								obj.setPreviousSeverity(obj.getSeverity());
								obj.setSeverity(newSeverity);
								obj.setStatusChanged(true);
							}
						}else{
							// Severities other than critical, warning and clear, such as -1, are
							// left as they are.
							int currSeverity = obj.getSeverity();

							// No rule result: drop the existing alert and reset the entity's status
							if((currSeverity == CRITICAL || currSeverity == WARNING || currSeverity == CLEAR)){  
								String entityName = obj.getEntity();
								FaultUtil.deleteAlertsForEntity(entityName);
								obj.setPreviousSeverity(currSeverity);
								obj.setSeverity(-1);
								obj.setEventMessage(null);
							}
						}

						// Walks from the last index down, so removing index i-1 leaves the lower,
						// still unvisited indices in place. After pruning, only children sharing
						// the node's severity remain, and getTextFor lists just those as causes.
						for(int i = node.getChildCount() ; i>0 ; i--){//Remove child nodes whose severity differs from the parent's. node counting starting from 0.
							DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i-1);
							RCAUserObject childUserObj = (RCAUserObject)childNode.getUserObject();
							if(childUserObj.getSeverity() != obj.getSeverity()){
								node.remove(childNode);
								childNode.removeFromParent();
								childNode = null;
							}
						}

						/**
						 * now from the updated tree, get the critical value and the node which has been matched
						 * that node's user object has the required eventInformation.
						 */

						if(newSeverity != -1){
							String oldText = obj.getEventMessage();
							String newText = null;
							// External text becomes the event text, except "Ext Device Down", for
							// which the cause list is built instead.
							if(extEventText != null && !extEventText.equals("Ext Device Down")) {
								newText = extEventText;
							}
							else {
								newText = this.getTextFor(node, isBAHealth);
							}
							// getTextFor returns null for some parent and child combinations. The
							// old message is then kept, which also counts the event as already
							// generated. If there is no old message either, the node is skipped.
							if(newText == null){
								newText = oldText;
							}
							if(newText == null){
								continue;
							}
							boolean eventAlreadyGenerated = newText.equals(oldText);
							boolean shouldRepeatAction = false;
							String repetitiveActionText = new String(newText);
							// Actions repeat only when the severity is unchanged and an earlier
							// message exists. This covers critical availability or health, or
							// warning health, each behind its FaultUtil switch.
							if(!obj.isStatusChanged() && oldText != null){
								if(obj.getSeverity() == 1){
									if(obj.getAttributeType() == 1){
										if(FaultUtil.REPEAT_ACTIONS_FOR_AVAILABILITY){
											shouldRepeatAction = true;
										}
									}else if(obj.getAttributeType() == 2){
										if(FaultUtil.REPEAT_ACTIONS_FOR_HEALTH){
											shouldRepeatAction = true;
										}
									}
								}else if(obj.getSeverity() == 4){ //In case of WARNING
									if(obj.getAttributeType() == 2){
										if(FaultUtil.REPEAT_ACTIONS_FOR_HEALTH){
											shouldRepeatAction = true;
										}
									}
								}
							}

							// The monitor is down and its availability feeds its health, so the
							// server-down event is kept instead of the rule text. The break leaves
							// the remaining nodes of this level unprocessed; lower levels are
							// still visited.
							if(!eventAlreadyGenerated && isHealthForMonitor && isAvailabilityADependency && isResourceDown){
								// Raised again only if the stored text is not already the
								// server-down text, so that event is not repeated.
								if(oldText != null && !oldText.equals(textForEvent)){
									this.addEventForSystemDown(obj, dataCollectionTime, extEventText);
								}

								/******************* Execution of Repetitive Actions for dependent health monitors ****************/
								if(FaultUtil.REPEAT_ACTIONS_FOR_HEALTH){
									try{
										AMActionExecuter.executeAction(obj.getResourceID(), obj.getAttributeID(), 1, textForEvent);
									}catch(Exception ee){
										AMLog.debug("FAULT : Exception when executing repetitive actions");
										ee.printStackTrace();
									}
								}
								/**************************************************************************************************/
								break;
							}

							// Attributes 17 and 18 are raised through processAllRules rather than
							// generateEvent, and their status-changed flag stays set.
							if(obj.isStatusChanged() || !eventAlreadyGenerated){//If the same event has already been generated, no need to generate again
								if(obj.getAttributeID() == 17 || obj.getAttributeID() == 18){
									try{
										this.processAllRules(obj.getResourceID(), dataCollectionTime, extEventText);
									}catch(Exception e){
										e.printStackTrace();
									}
								}else{
									this.generateEvent(node, newText, dataCollectionTime, extEventText);
									obj.setStatusChanged(false);
								}
							}
							/******************* Execution of Repetitive Actions ****************/
							if(shouldRepeatAction){
								try{
									AMActionExecuter.executeAction(obj.getResourceID(), obj.getAttributeID(), obj.getSeverity(), repetitiveActionText);
								}catch(Exception ee){
									AMLog.debug("FAULT : Exception when executing repetitive actions");
									ee.printStackTrace();
								}
							}
							/*********************************************************************/
						}
					}
				}
			}

		}finally{
			AMPreparedStatementHandler.getInstance().remove(queryid);
			AMPreparedStatementHandler.getInstance().remove(rulesmapperid);
		}

		// populateTree adds the analysed entity as the only child of rootNode, so child 0 holds
		// its final severity. The early returns above give 1 without building the tree.
		return ((RCAUserObject)((DefaultMutableTreeNode)rootNode.getChildAt(0)).getUserObject()).getSeverity();
	}





	/**
	 * Runs the default analysis and, when showTree is set, shows the built tree from the analysed
	 * entity in a Swing frame.
	 */
	protected int applyRCA(int parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, boolean showTree){
		long startTime = System.currentTimeMillis();
		int toReturn =  this.applyRCA(parentResID, parentAttributeID, dataCollectionTime);
		long endTime = System.currentTimeMillis();
		if(showTree){
			DefaultTreeModel treeModel = new DefaultTreeModel(rootNode.getChildAt(0));
			JTree tree = new JTree(treeModel);
			JFrame frame = new JFrame();
			frame.getContentPane().setLayout(new BorderLayout());
			frame.getContentPane().add(new JScrollPane(tree),"Center");
			frame.setSize(500,500);
			frame.setVisible(true);
		}
		return toReturn;
	}

	/**
	 * @param resourceID
	 * @param attributeID
	 * @param parentNode The parent node is the node to which the children nodes have to added to.
	 * This parent node is either the rootNode or some other node and the rootNode need not necessarily be
	 * passed as the parent node, though the same can be passed.
	 * @param levelCompleted
	 * @param type
	 * @param stopAtLevel1 - boolean parameter to say whether the tree should be constructed till level 1.
	 * If this parameter is true, the tree will be constructed upto level 1 starting from the parent entity.
	 * 
	 * This function populates the TreeNode/entity identified by a resource/attribute_mapperid pair.
	 * Thus a call to this function recursively populates tree/leaf nodes from any resource/attribute pair from where this function is called.
	 * This function is used to get the representaion of the structure of the RCA mapper table programatically.
	 */

	private void populateTree(int resourceID, int attributeID, DefaultMutableTreeNode parentNode, int levelCompleted, int type, boolean stopAtLevel1, String resDispName, String attrDispName, boolean isBAHealth){
		try{
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(resDispName+"#"+attrDispName);
			RCAUserObject obj = (RCAUserObject)getNewRCAUserObject(resourceID, attributeID, levelCompleted, type,resDispName,attrDispName,false);
			childNode.setUserObject(obj);
			((Vector)holder.get(levelCompleted)).add(childNode);
			parentNode.add(childNode);
			// Monitor-group health trees always stop at level 1; other trees stop there only when
			// stopAtLevel1 is set.
			if(!isBAHealth){
				if(levelCompleted == 1 && stopAtLevel1) return;
			}else{
				if(levelCompleted == 1) return;
			}
			//Children are not looked up for attribute types 0 and 3
			if(!(type == 0 || type == 3)){
				stmt.setInt(1, resourceID);
				stmt.setInt(2, attributeID);
				ResultSet hasChildrenRes = stmt.executeQuery();
				// All rows are read into memory before recursing. The recursive calls re-execute
				// the same shared statement, and re-executing a JDBC statement closes its open
				// result set.
				ArrayList queryoutput = new ArrayList();
				while(hasChildrenRes.next()){
					ArrayList singlerow = new ArrayList(5);
					for(int j=1; j<=5; j++){
						singlerow.add(hasChildrenRes.getString(j));
					}
					queryoutput.add(singlerow);
				}
				hasChildrenRes.close();
				int levels = levelCompleted+1;
				for(int i=0; i<queryoutput.size();i++){
					ArrayList row = (ArrayList)queryoutput.get(i);
					int chResId = Integer.parseInt((String)row.get(0));
					int chAttrId = Integer.parseInt((String)row.get(1));
					String entity = chResId+"_"+chAttrId;

					HashSet<String> entityList = FaultUtil.getAllEntitys(chResId+"");
					int attrType = Integer.parseInt((String)row.get(2));  
					// A child is followed when FaultUtil lists its entity for the resource, or
					// whenever it is a health attribute (type 2), listed or not.
					if((entityList != null) && entityList.contains(entity)|| (attrType == 2)){ 
						// An unmanaged child is skipped unless it is unmanaged through its parent.
						// If that check throws, the child is skipped too.
						if(DBUtil.isUnManaged(chResId+"")){
							boolean isunmanagedfromParent = false;
							try {
								isunmanagedfromParent = ConfMonitorConfiguration.getInstance().isUnManagedChild(Integer.toString(chResId));
							} catch (Exception e) {
								e.printStackTrace();
							}

							if(!isunmanagedfromParent) 
								continue;
						}
						String attrName = (String)row.get(3);
						String resName = (String)row.get(4);
						this.populateTree(chResId,chAttrId,childNode,levels, attrType, stopAtLevel1, resName, attrName, isBAHealth);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private RCAUserObject getNewRCAUserObject(int resourceID, int attributeID, int level, int type, String resourceName, String attributeName, boolean shouldUpdateStatus) {
		RCAUserObject object = new RCAUserObject();
		object.setResourceID(resourceID);
		object.setAttributeID(attributeID);
		object.setLevel(level);
		object.setAttributeType(type);
		object.setResourceDisplayName(resourceName);
		object.setAttributeName(FormatUtil.getString(attributeName));
		// Registers the object under "resourceID_attributeID", the key updateStatus uses. eventQ
		// gets the quoted key plus a comma, e.g. resource 12 and attribute 34 append '12_34', to
		// it.
		entityUserObjectHash.put(resourceID+"_"+ attributeID, object);
		eventQ = eventQ.append("'").append(resourceID).append("_").append(attributeID).append("'").append(",");


		// Without shouldUpdateStatus the severity is left for updateStatus to set.
		if(shouldUpdateStatus){
			try{
				int severity;
				HashMap<String, String> eventInfo = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
				if(eventInfo != null){
					severity = Integer.parseInt(eventInfo.get("SEVERITY"));
					object.setSeverity(severity);
					object.setEventMessage(eventInfo.get("MESSAGE"));
				}else{
					object.setSeverity(-1);
					object.setPreviousSeverity(-1);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return object;
	}

	/**
	 * @param node The node is the node from the tree whose status should be set based
	 * on the status of the childNodes. This function checks the status of all
	 * children and decides the status of this node accordingly.
	 * This function cannot decide the event message and that should be derived the UserObject of
	 * the child node that matched the criteria specified in the RCARules table.
	 * @return the new severity of the node, or -1 if no rule matched
	 */

	private int applyRCA(DefaultMutableTreeNode node){
		int valToReturn = -1;
		Vector criticalVector = new Vector();
		Vector warningVector = new Vector();
		Vector clearVector = new Vector();
		Vector allVector = new Vector();

		RCAUserObject mainObj = (RCAUserObject)node.getUserObject();

		try{
			for(int i=0 ; i<node.getChildCount() ; i++){
				RCAUserObject userObj = (RCAUserObject)((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject();
				String childResId = ""+userObj.getResourceID();
				String childAttributeID = ""+userObj.getAttributeID();
				int severity = userObj.getSeverity();
				if(severity == CRITICAL){
					criticalVector.add(childResId + "_" +childAttributeID);
				}else if(severity == WARNING){
					warningVector.add(childResId + "_" +childAttributeID);
				}
				else if(severity == CLEAR){
					clearVector.add(childResId + "_" +childAttributeID);
				}
				allVector.add(childResId + "_" +childAttributeID);
			}


			// ANYCONDITIONVALUE is the number of children that must share a severity; -1 means all
			// of them. Critical is tested before warning and clear, so the worst satisfied
			// severity wins. Example: with 3 children, 2 critical and 1 clear, a value of 2 gives
			// CRITICAL. A value of -1 needs 3 matches, finds none and falls back to CLEAR. The
			// result stays -1 when the node has no children, no rule row exists, or a positive
			// value is met by no severity.
			if(allVector.size()!=0){
				rulesmapperstmt.setInt(1, mainObj.getResourceID());
				rulesmapperstmt.setInt(2, mainObj.getAttributeID());
				ResultSet rcaValSet = rulesmapperstmt.executeQuery();
				if(rcaValSet.next()){
					int rcaVal=rcaValSet.getInt(1);
					int tempRCAValue=rcaVal;//If the value is -1, it holds -1 here.
					// For attributes 17 and 18, a rule value larger than the child count could
					// never be met. It is lowered to 1 and written back to AM_RCARULESMAPPER, e.g.
					// a value of 5 with 3 children becomes 1.
					if((mainObj.getAttributeID() == 17 || mainObj.getAttributeID() == 18) && (rcaVal>allVector.size())){
						rcaVal=1;
	    					pool.executeUpdateStmt("update AM_RCARULESMAPPER set ANYCONDITIONVALUE="+rcaVal+" where RESOURCEID="+mainObj.getResourceID()+" and ATTRIBUTE="+mainObj.getAttributeID());  //No I18N
	    				}
					mainObj.setRcaVal(rcaVal);
					if(rcaVal==-1){
						rcaVal =allVector.size();//If the value is -1, it means all should match, so we assign value of allVector's size.
					}
					// A rule value of 0 is met by any set of children, so it yields CRITICAL.
					// Children whose severity is none of the three count only toward the total.
					if(criticalVector.size() >= rcaVal) {
						AMLog.debug("FAULT --> RCAnalyser --> Critical match found for "+ mainObj.getResourceID() +" and " + mainObj.getAttributeID()  );
						valToReturn = CRITICAL;
					}else if(warningVector.size() >= rcaVal){
						AMLog.debug("FAULT --> RCAnalyser --> Warning match found for "+ mainObj.getResourceID() +" and " + mainObj.getAttributeID());
						valToReturn = WARNING;
					}
					else if(clearVector.size() >= rcaVal){
						AMLog.debug("FAULT --> RCAnalyser --> Clear match found for "+ mainObj.getResourceID() +" and " + mainObj.getAttributeID());
						valToReturn = CLEAR;
					}
					else if(tempRCAValue==-1){
						AMLog.debug("FAULT --> RCAnalyser --> No matches found for "+ mainObj.getResourceID() +" and " + mainObj.getAttributeID());
						valToReturn = CLEAR;
					}
				}
				rcaValSet.close();
			}

		}catch(Exception e){
			AMLog.fatal("FAULT SQL Exception in RCAnalyser for "+ mainObj.getResourceID() +" and " + mainObj.getAttributeID(),e);
		}

		
		return valToReturn;
	}

	/**
	 * @param nodeToAnalyse
	 * 
	 * generates the event with the given text for the resource/attribute that is present in that node(userobject).
	 */
	private void generateEvent(DefaultMutableTreeNode nodeToAnalyse, String text, long dataCollectionTime){
		this.generateEvent(nodeToAnalyse, text, dataCollectionTime, null);
	}


	private void generateEvent(DefaultMutableTreeNode nodeToAnalyse, String text, long dataCollectionTime, String extEventText){

		try{
			RCAUserObject userObj = (RCAUserObject)nodeToAnalyse.getUserObject();
			Properties eventProp = new Properties();
			Event event = new Event();
			eventProp.put("node", "");
			eventProp.put("source", ""+userObj.getResourceID());
			eventProp.put("category", ""+ userObj.getAttributeID());
			String groupName = FaultUtil.getEventGroup(userObj.getResourceID(), userObj.getAttributeType());

			if(extEventText == null)
			{
				eventProp.put("groupName", groupName);
			}		
			else
			{
				if(userObj.getAttributeType() == 2)
					eventProp.put("groupName", groupName);
				else
					eventProp.put("groupName", groupName);
			}
			eventProp.put("entity",userObj.getResourceID()+"_"+ userObj.getAttributeID());
			eventProp.put("time",String.valueOf(dataCollectionTime));
			eventProp.put("severity",""+ userObj.getSeverity());
			eventProp.put("text",text); 
			event.setProperties(eventProp);
			int previousseverity=userObj.getPreviousSeverity();
			// The message is stored on the user object before the event is added, so later
			// comparisons in applyRCA see the new text.
			userObj.setEventMessage(text);

			FaultUtil.addEvent(event);
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	/**
	 * Builds a header for the node followed by a numbered list of causes, walking up to four
	 * levels of already pruned children. Returns null for one combination below, which callers
	 * treat as keeping the old text.
	 */
	private String getTextFor(DefaultMutableTreeNode nodeToAnalyse, boolean isBAHealth){
		StringBuffer toReturn = new StringBuffer();
		RCAUserObject parentUserObject = (RCAUserObject)nodeToAnalyse.getUserObject();
		if(parentUserObject.getAttributeType() == 1){
			toReturn.append(FaultUtil.getString("am.fault.rca.availabilitymessage.start", new String[]{parentUserObject.getResourceDisplayName(),parentUserObject.getSeverityString()}));
		}else{
			toReturn.append(FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new String[]{parentUserObject.getAttributeName(),parentUserObject.getResourceDisplayName(),parentUserObject.getSeverityString()}));
		}
		int counter = 0;
		for(int i=0;i<nodeToAnalyse.getChildCount(); i++){
			DefaultMutableTreeNode lev1childNode = (DefaultMutableTreeNode)nodeToAnalyse.getChildAt(i);
			RCAUserObject lev1childUserObj = (RCAUserObject)lev1childNode.getUserObject();
			if(lev1childNode.isLeaf()){
				if(lev1childUserObj.getAttributeType()==0 || lev1childUserObj.getAttributeType()==3 || lev1childUserObj.getAttributeType()==9){
					toReturn.append(++counter+". ");
					addLeafLevelText(lev1childUserObj, toReturn);
				}else if(lev1childUserObj.getAttributeType() == 1){
					toReturn.append(++counter+". ");
					toReturn.append(FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new String[]{lev1childUserObj.getResourceDisplayName(), lev1childUserObj.getSeverityString() }));
					toReturn.append("<br>");
				}else if(lev1childUserObj.getAttributeType() == 2){
					toReturn.append(++counter+". ");
					toReturn.append(FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new String[]{lev1childUserObj.getAttributeName(), lev1childUserObj.getResourceDisplayName(), lev1childUserObj.getSeverityString() }));
					toReturn.append("<br>");
				}
			}else if( !(lev1childNode.isLeaf()) && lev1childUserObj.getAttributeType() == 1){//In case the child node is of availability and the parent node isStatusChanged for ex going from monitor to monitor group
				toReturn.append(++counter+". ");
				toReturn.append(FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new String[]{lev1childUserObj.getAttributeName(), lev1childUserObj.getResourceDisplayName(), lev1childUserObj.getSeverityString() }));
				toReturn.append("<br>");
			}else if( !(lev1childNode.isLeaf()) && isBAHealth){//Non-leaf child of a monitor group health
				if(parentUserObject.getSeverity() == 1){
					boolean doSpecialHandlingAndManipulateMessageForBAHealth = false;
					try{
						// getChildAt throws ArrayIndexOutOfBoundsException for a node without
						// children. The generic template is then used.
						RCAUserObject ob = (RCAUserObject)((DefaultMutableTreeNode)lev1childNode.getChildAt(0)).getUserObject();
						doSpecialHandlingAndManipulateMessageForBAHealth = 
							(FaultUtil.allMonitorAvaIDs.indexOf("" + ob.getAttributeID()) != -1)
							&& (ob.getSeverity() == 1);
					}catch(ArrayIndexOutOfBoundsException ee){
						ee.printStackTrace();
					}
					if(doSpecialHandlingAndManipulateMessageForBAHealth){
						toReturn.append(++counter+". ");
						toReturn.append(FaultUtil.getString("am.fault.rca.specialmessageformonitorgrouphealth", new String[]{lev1childUserObj.getResourceDisplayName()}));
						toReturn.append("<br>");
					}else{
						toReturn.append(++counter+". ");
						toReturn.append(FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new String[]{lev1childUserObj.getAttributeName(), lev1childUserObj.getResourceDisplayName(), lev1childUserObj.getSeverityString() }));
						toReturn.append("<br>");
         					}
				}else{
					toReturn.append(++counter+". ");
					toReturn.append(FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new String[]{lev1childUserObj.getAttributeName(), lev1childUserObj.getResourceDisplayName(), lev1childUserObj.getSeverityString() }));
					toReturn.append("<br>");
         			}
			}else{
				for(int j=0;j<lev1childNode.getChildCount();j++){
					DefaultMutableTreeNode lev2childNode = (DefaultMutableTreeNode)lev1childNode.getChildAt(j);
					RCAUserObject lev2childUserObj = (RCAUserObject)lev2childNode.getUserObject();
					if(lev2childNode.isLeaf()){
						//SPECIAL CASE DB Status
						if(lev2childUserObj.getAttributeID() == 3151){
							toReturn.append(++counter+". ");
							String db_status = "am.fault.rca.special.dbstatusonline"; //ONLINE
							if(lev2childUserObj.getSeverity() == 1){//OFFLINE
								db_status = "am.fault.rca.special.dbstatusoffline";
							}
							toReturn.append(FaultUtil.getString(db_status, new String[]{lev2childUserObj.getResourceDisplayName()}));
							toReturn.append(" <br>");
						}else{
							toReturn.append(++counter+". ");
							if(lev2childUserObj.getAttributeType() == 1 && 
									(lev2childUserObj.getAttributeID() == 715 ||
											lev2childUserObj.getAttributeID() ==  2015 ||
											lev2childUserObj.getAttributeID() ==  3400 ||
											lev2childUserObj.getAttributeID() ==  731 ||
											lev2childUserObj.getAttributeID() ==  7600 ||
											lev2childUserObj.getAttributeID() ==  4214 ||
											lev2childUserObj.getAttributeID() ==  9800 ||
											lev2childUserObj.getAttributeID() == 9860 ||
											lev2childUserObj.getAttributeID() == 6244 ||
											lev2childUserObj.getAttributeID() == 3504
									)
							){
								toReturn.append(FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new String[]{lev2childUserObj.getResourceDisplayName(), lev2childUserObj.getSeverityString() }));
								if(lev2childUserObj.getSeverity() == 1){//OFFLINE
									toReturn.append(" <br>");
									// A listed availability that is critical ends the listing of
									// this child's remaining children.
									break;
								}
							}else{
								toReturn.append(lev1childUserObj.getResourceDisplayName() + SEPARATOR );
							}
							addLeafLevelText(lev2childUserObj, toReturn);
						}
					}else{
						for(int k=0;k<lev2childNode.getChildCount();k++){
							DefaultMutableTreeNode lev3childNode = (DefaultMutableTreeNode)lev2childNode.getChildAt(k);
							RCAUserObject lev3childUserObj = (RCAUserObject)lev3childNode.getUserObject();
							if(lev3childNode.isLeaf()){
								if(parentUserObject.getAttributeID() == 405 && lev1childUserObj.getAttributeID() == 409
										&& lev2childUserObj.getAttributeID() == 408 && lev3childUserObj.getAttributeID() == 411){
									toReturn.append(++counter+". ");
									toReturn.append(FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new String[]{lev2childUserObj.getResourceDisplayName(), lev2childUserObj.getSeverityString() }));
									toReturn.append("<br>");
								}else if((parentUserObject.getAttributeID() == 701 || 
										parentUserObject.getAttributeID() == 1101 ||
										parentUserObject.getAttributeID() == 1371 ||
										parentUserObject.getAttributeID() == 1471 ||
										parentUserObject.getAttributeID() == 1001 ||
										parentUserObject.getAttributeID() == 1201 ||
										parentUserObject.getAttributeID() == 1301 ||
										parentUserObject.getAttributeID() == 1651 ||
										parentUserObject.getAttributeID() == 801 ||
										parentUserObject.getAttributeID() == 1351 ||
										parentUserObject.getAttributeID() == 1391
								) && (lev3childUserObj.getAttributeID() == 403)){
									// Abandons the whole message; the caller then keeps the
									// previous text.
									return null;
								}
								else{
									toReturn.append(++counter+". ");
									toReturn.append(lev1childUserObj.getResourceDisplayName() + SEPARATOR+lev2childUserObj.getResourceDisplayName() + SEPARATOR  );
									addLeafLevelText(lev3childUserObj, toReturn);
								}
							}else{
								for(int l=0;l<lev3childNode.getChildCount();l++){
									DefaultMutableTreeNode lev4childNode = (DefaultMutableTreeNode)lev3childNode.getChildAt(l);
									RCAUserObject lev4childUserObj = (RCAUserObject)lev4childNode.getUserObject();
									if(lev4childNode.isLeaf()){
										toReturn.append(++counter+". ");
										toReturn.append( lev1childUserObj.getResourceDisplayName() + SEPARATOR+lev2childUserObj.getResourceDisplayName() + SEPARATOR  + lev3childUserObj.getResourceDisplayName() + SEPARATOR  );
										addLeafLevelText(lev4childUserObj, toReturn);
									}
									else{
										// Entities deeper than level 4 below the node are only
										// logged, not listed.
										AMLog.debug(" Fault : PPPPPPPPPPPPPPPPPPPPRRRRRRRROBBBBBBLLLLLEEMM : Level exceeded");
									}
								}
							}
						}
					}
				}
			}
		}
		boolean	addRuleText = false;
		return toReturn.toString();
	}

	private void addLeafLevelText(RCAUserObject levelUserObj, StringBuffer buffer){
		String mess = levelUserObj.getEventMessage();
		// Only types 0, 3 and 9 with a stored message contribute text; other types add just a line
		// break. A failure message for an attribute not named below adds nothing.
		if(levelUserObj.getAttributeType()==0 || levelUserObj.getAttributeType()==3 || levelUserObj.getAttributeType()==9){
			if(mess != null){
				if(mess.indexOf(FaultUtil.eventTextSplitterString) != -1){
					buffer.append(levelUserObj.getAttributeName());
					buffer.append(" ");
					// Shows the part of the message between eventTextSplitterString and
					// eventTextSplitterEnd, after the attribute name.
					buffer.append(mess.substring(mess.indexOf(FaultUtil.eventTextSplitterString)+FaultUtil.eventTextSplitterString.length(),mess.indexOf(FaultUtil.eventTextSplitterEnd)));
					buffer.append(" "+FaultUtil.getString("am.fault.rca.threshold.display"));
					buffer.append(".<br>");
				}else if(levelUserObj.getAttributeType() == 9){
					buffer.append(mess + "<br>");
				}else{//Failure event
					if(levelUserObj.getAttributeID() == 3300){
						buffer.append(FaultUtil.getString("am.fault.rca.jmxnotification.text", new String[]{levelUserObj.getAttributeName(), levelUserObj.getResourceDisplayName()}));
						buffer.append("<br>");
					}
					else if ((levelUserObj.getAttributeName().length() >= 13) && (levelUserObj.getAttributeName().substring(0, 13).equalsIgnoreCase("EventLog Rule"))){
						buffer.append(mess.substring(0,mess.indexOf("<br>")) + "<br>");
					}else if(levelUserObj.getAttributeID() == 3799 || levelUserObj.getAttributeID() == 3156 || levelUserObj.getAttributeID() == 3158 || levelUserObj.getAttributeID() == 721 || levelUserObj.getAttributeID() == 3162 || levelUserObj.getAttributeID() == 6244 || levelUserObj.getAttributeID() == 4840){
						buffer.append(mess.substring(0,mess.indexOf("<br>"))+"<br>");
					}
				}
			}
		}else{//check for specific cases like Availability of a resource.
			buffer.append("<br>");
		}

	}

	private void addEventForSystemDown(RCAUserObject healthUserObject, long dataCollectionTime) {
		addEventForSystemDown(healthUserObject, dataCollectionTime, null);
	}

	/**
	 * Forces the object to critical, keeps its old severity as the previous one, and raises the
	 * server-down text on a node made only for this call.
	 */
	private void addEventForSystemDown(RCAUserObject healthUserObject, long dataCollectionTime, String extEventText) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		healthUserObject.setPreviousSeverity(healthUserObject.getSeverity());
		healthUserObject.setSeverity(1);
		node.setUserObject(healthUserObject);
		this.generateEvent(node, textForEvent, dataCollectionTime, extEventText);
	}

	/**
	 * Entities that have a latest event take its severity and message and are removed from the
	 * hash. Those left without one are reset to -1. Splitting on commas drops the trailing empty
	 * part left by eventQ.
	 */
	private void updateStatus(){
		try{
			String[] entitys = eventQ.toString().split(",");
			for(int i=0;i<entitys.length;i++){
				// Strips the quotes added by getNewRCAUserObject to recover the hash key.
				entitys[i] = entitys[i].replace("'", "");
				Object object = entityUserObjectHash.get(entitys[i]);
				HashMap<String, String> eventFromCache = FaultUtil.getLatestEvent(entitys[i]);

				if(object != null && eventFromCache != null){
					((RCAUserObject)object).setSeverity(Integer.parseInt(eventFromCache.get("SEVERITY")));
					((RCAUserObject)object).setEventMessage(eventFromCache.get("MESSAGE"));  //MUST NOT GET NULL
					entityUserObjectHash.remove(entitys[i]);					
				}
			}
			Enumeration enume = entityUserObjectHash.keys();
			while(enume.hasMoreElements()){
				String enti = (String)enume.nextElement();
				((RCAUserObject)entityUserObjectHash.get(enti)).setSeverity(-1);
				((RCAUserObject)entityUserObjectHash.get(enti)).setPreviousSeverity(-1);
			}
		}catch (Exception sql) {
			sql.printStackTrace();
		}
	}

	/**
	 * Turns the rule result for a resource into events for its availability (17) and health (18).
	 * Each event is raised only when there is no latest event or its severity or message differs,
	 * so repeated runs add nothing. An "unknown" result deletes the resource's alerts and stops.
	 */
	public void processAllRules(int haid, long dataCollectionTime, String extEventText) {

		HashMap<String, String> result = null;
		RCAUserObject obj = new RCAUserObject();
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		obj.setResourceID(haid);
		obj.setResourceDisplayName(DBUtil.getDisplaynameforResourceID(haid+""));
		try {
			result = RuleAnalyser.processAllRules(obj.getResourceID()+"", dataCollectionTime);			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.out.println("Result------->"+Thread.currentThread()+"$$$$$$$$$$$"+result);
		String severityStr =result.get("severity");
		if (severityStr.equalsIgnoreCase("unknown")) {
			FaultUtil.deleteAlertsForResource(haid+"");
			return;
		}
		
		HashMap<String, String> lastEventInfo = new HashMap<String, String>();
		String eventStr = null;
		String lastEventMessage = null;
		if(result.get("alertMessage")!=null){
			eventStr=result.get("alertMessage");
		}
		// Down: availability goes critical with the rule text, then health is evaluated by a
		// second RuleAnalyser call.
		if (severityStr != null && severityStr.equalsIgnoreCase("Down")) {
			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_17");
			if(lastEventInfo != null){
				lastEventMessage = lastEventInfo.get("MESSAGE");
			}
			eventStr=FaultUtil.getString("am.fault.rca.availabilitymessage.start", new String[]{obj.getResourceDisplayName(),FormatUtil.getString("am.fault.rca.status.down")})+ eventStr;
			if(lastEventInfo == null || getSeverityInt(severityStr) != Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) || !lastEventMessage.equals(eventStr)){
				obj.setAttributeID(17);
				obj.setAttributeType(1);
				obj.setSeverity(1);
				node.setUserObject(obj);
				this.generateEvent(node, eventStr, dataCollectionTime, extEventText);
			}
			
			try{
				result = RuleAnalyser.processAllRules(obj.getResourceID()+"", dataCollectionTime, 2);
				severityStr = result.get("severity");
				if(severityStr.equalsIgnoreCase("Clear")){
					result.put("alertMessage", FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new String[]{FormatUtil.getString("Health"),obj.getResourceDisplayName(),FormatUtil.getString(severityStr)})+FormatUtil.getString("am.fault.rca.healthisclear.text"));
				}else{
					result.put("alertMessage", FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new String[]{FormatUtil.getString("Health"),obj.getResourceDisplayName(),FormatUtil.getString(severityStr)})+result.get("alertMessage"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_18");
			if(lastEventInfo != null){
				lastEventMessage = lastEventInfo.get("MESSAGE");
			}
			if(lastEventInfo == null || getSeverityInt(severityStr) != Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) || !lastEventMessage.equals(result.get("alertMessage"))){
				obj.setAttributeID(18);
				obj.setAttributeType(2);
				obj.setSeverity(getSeverityInt(severityStr));
				node.setUserObject(obj);
				this.generateEvent(node, result.get("alertMessage"), dataCollectionTime, extEventText);
			}
		} else if (severityStr != null && severityStr.equalsIgnoreCase("Critical")) {
			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_17");
			// Availability is set back to up (5) only if it has no event or was critical.
			if(lastEventInfo == null || Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) == 1){
				obj.setAttributeID(17);
				obj.setAttributeType(1);
				obj.setSeverity(5);
				node.setUserObject(obj);
				this.generateEvent(node, FaultUtil.getString("am.fault.rca.availabilitymessage.start", new String[]{obj.getResourceDisplayName(),FormatUtil.getString("am.fault.rca.status.up")})+FormatUtil.getString("am.fault.rca.resourceisup.text"), dataCollectionTime, extEventText);			
			}

			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_18");
			if(lastEventInfo != null){
				lastEventMessage = lastEventInfo.get("MESSAGE");
			}
			eventStr=FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new String[]{FormatUtil.getString("Health"),obj.getResourceDisplayName(),FormatUtil.getString("am.fault.rca.status.critical")})+result.get("alertMessage");
			if(lastEventInfo == null || getSeverityInt(severityStr) != Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) || !lastEventMessage.equals(eventStr)){
				obj.setAttributeID(18);
				obj.setAttributeType(2);
				obj.setSeverity(1);
				node.setUserObject(obj);
				this.generateEvent(node, eventStr, dataCollectionTime, extEventText);
			}
			
		} else if (severityStr != null && severityStr.equalsIgnoreCase("Warning")) {
			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_17");
			if(lastEventInfo == null || Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) == 1){
				obj.setAttributeID(17);
				obj.setAttributeType(1);
				obj.setSeverity(5);
				node.setUserObject(obj);
				this.generateEvent(node, FaultUtil.getString("am.fault.rca.availabilitymessage.start", new String[]{obj.getResourceDisplayName(),FormatUtil.getString("am.fault.rca.status.up")})+FormatUtil.getString("am.fault.rca.resourceisup.text"), dataCollectionTime, extEventText);			
			}

			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_18");
			if(lastEventInfo != null){
				lastEventMessage = lastEventInfo.get("MESSAGE");
			}
			eventStr=FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new String[]{FormatUtil.getString("Health"),obj.getResourceDisplayName(),FormatUtil.getString("am.fault.rca.status.warning")})+result.get("alertMessage");
			if(lastEventInfo == null || getSeverityInt(severityStr) != Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) || !lastEventMessage.equals(eventStr)){
				obj.setAttributeID(18);
				obj.setAttributeType(2);
				obj.setSeverity(WARNING);
				node.setUserObject(obj);
				this.generateEvent(node, eventStr, dataCollectionTime, extEventText);
			}
		} else {
			// Anything else counts as clear: both entities go to 5 unless already there, and the
			// resource's rules are cleared.
			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_17");
			if(lastEventInfo == null || Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) != 5){
				obj.setAttributeID(17);
				obj.setAttributeType(1);
				obj.setSeverity(5);
				node.setUserObject(obj);
				this.generateEvent(node, FaultUtil.getString("am.fault.rca.availabilitymessage.start", new String[]{obj.getResourceDisplayName(),FormatUtil.getString("am.fault.rca.status.up")})+FormatUtil.getString("am.fault.rca.resourceisup.text"), dataCollectionTime, extEventText);			
			}

			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_18");
			if(lastEventInfo == null || Integer.parseInt(lastEventInfo.get("SEVERITY").toString()) != 5){
				obj.setAttributeID(18);
				obj.setAttributeType(2);
				obj.setSeverity(5);
				node.setUserObject(obj);
				this.generateEvent(node, FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new String[]{FormatUtil.getString("Health"),obj.getResourceDisplayName(),FormatUtil.getString("am.fault.rca.status.clear")})+FormatUtil.getString("am.fault.rca.healthisclear.text"), dataCollectionTime, extEventText);
			}
			RuleAnalyser.clearRules(obj.getResourceID()+"");
		}
	}

	/**
	 * Maps to the severity codes used above: Down and Critical give 1, Warning gives 4, and
	 * anything else, including unknown names, gives 5.
	 */
	private int getSeverityInt(String severityStr) {
		//Down->Critical->Warning->Clear
		if (severityStr.equalsIgnoreCase("Down") || severityStr.equalsIgnoreCase("Critical")) {
			return 1;
		} else if (severityStr.equalsIgnoreCase("Warning")) {
			return 4;
		} else {
			return 5;
		}
	}

	public static void main(String[] args) throws Exception {

		// Needs a resource ID, an attribute ID and an attribute type; otherwise prints the usage
		// and exits with status 0.
		if(args.length != 3){
			System.out.println("Usage : java <classname> <resourceID> <attributeID> <attributeType 1 or 2>");
			System.exit(0);
		}
		AMConnectionPool pool = AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13326/AMDB", "root", "<db-password>", "org.gjt.mm.mysql.Driver" );
		AMRCAnalyser rcaAnalyser = new AMRCAnalyser(pool);
		int resourceID = Integer.parseInt(args[0]);
		int attributeID = Integer.parseInt(args[1]);
		int attributeType = Integer.parseInt(args[2]);
		long start = System.currentTimeMillis();
		System.out.println(" Output is ..."+rcaAnalyser.applyRCA(resourceID,attributeID,System.currentTimeMillis(), true, true, true));
		long end = System.currentTimeMillis();
		long time = end - start;
		System.out.println(" Time to apply RCA including constructing tree..."+time+"milli seconds");
	}

}
