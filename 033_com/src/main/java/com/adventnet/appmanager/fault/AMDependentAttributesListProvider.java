/*
 * Builds the option lists of dependent attributes offered when a fault condition is configured for
 * a resource attribute. Each option is a String array holding a label such as "Used (MB)(db1)" and
 * a "resourceId:attributeId" key, sometimes followed by a display type.
 * getAllPossibleDependentAttributes visits the resource and its children from
 * AM_PARENTCHILDMAPPER, picks a per-type source of candidate attributes, and keeps those allowed
 * by AM_ATTRIBUTESDEPENDENCY for the parent attribute, caching labels and lookups per monitor type
 * within one call. getDependentAttributes instead reads the pairs already saved in AM_RCAMAPPER,
 * applying similar hidden, excluded and Windows SNMP-mode filters, and getAnyConditionCount reads
 * a single rule value.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Keeps no state between calls beyond the pool reference; each method rebuilds its result from the
 * database.
 */
public class AMDependentAttributesListProvider {

	/**
	 * Connection pool obtained once per instance and used for the plain queries and the prepared
	 * statement; some queries go through the static AMConnectionPool calls instead.
	 */
	AMConnectionPool pool = AMConnectionPool.getInstance();

	/**
	 * This method is used for getting the list of possible attributes, for drop down in fault configuration dialog, 
	 * whose value can be set along with a fault for a resource, when that attribute matches the set condition.
	 *
	 * This method gets all the possible attributes for display in dependent attributes dropdown.
	 * It is different from getDependentAttributes() method whose purpose is to get only those possible
	 * attributes which were selected by user in a for a particular attribute of a particular resource.
	 * @param parentResourceID The Resource ID,for which fault configuration is being done
	 * @param parentAttributeID The Attribute Id,for which fault configuration is being done
	 */
	public Vector getAllPossibleDependentAttributes(int parentResourceID, int parentAttributeID) throws NmsStorageException, UserTransactionException, SQLException {
		// Per-call cache keyed by monitor type: maps each type already processed to its attribute
		// ID to label map, whose labels lack the resource suffix, so a later child of that type
		// skips the attribute query.
		HashMap previousEntries=new HashMap();
		// Per-call cache of dependency lookups keyed "parentAttributeID_childAttributeID", holding
		// the PARENTID found or the marker "notpresent"; with parent 100 and child 200 the key is
		// "100_200". The key leaves out the resource because the parent attribute is fixed for the
		// call.
		HashMap ParentIdMap=new HashMap();
		Vector dataVector = new Vector();
		// Resources whose attributes are offered: the configured resource first, then its distinct
		// children.
		Vector childResourceIDs = new Vector();
		// Resources whose type contains OpManager or OpStor get an empty list; an ID of 0 skips
		// the type lookup and falls through.
		if(parentResourceID!=0 && (DBUtil.getResourceType(parentResourceID+"").indexOf("OpManager")!=-1 ||  DBUtil.getResourceType(parentResourceID+"").indexOf("OpStor")!=-1)) {
			return dataVector;		
		}
		// Attribute 2501 takes its own path: two fixed entries for the resource, then every custom
		// attribute of types 0 to 3 shown on its screens, with no dependency table check, and the
		// method returns without visiting children.
		if(parentAttributeID == 2501) {
			ResultSet chi = pool.executeQueryStmt("select TYPE,DISPLAYNAME from AM_ManagedObject where RESOURCEID="+parentResourceID);
			// Expects the managed object row to exist; only the display name in column 2 is used
			// for the labels.
			chi.next();
			String parentResDisplayName = (chi.getString(2));
			chi.close();
			// Key format is "resourceId:attributeId", so resource 5000 gives "5000:2500".
			dataVector.add(new String[]{ "Availability("+parentResDisplayName+")",parentResourceID+":"+2500});
			dataVector.add(new String[]{"Response Time (ms)("+parentResDisplayName+")",parentResourceID+":"+2502});
		
			String oldquery = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID FROM  AM_CAM_SCREEN join AM_CAM_SCREEN_ATTRIBUTE_MAPPING on AM_CAM_SCREEN.SCREENID  = AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID join AM_CAM_DC_ATTRIBUTES on AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  =  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID  = AM_CAM_DC_GROUPS.GROUPID join AM_ManagedObject on AM_CAM_DC_GROUPS.RESOURCEID  = AM_ManagedObject.RESOURCEID LEFT OUTER JOIN  AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID  = AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID WHERE AM_CAM_SCREEN.CAMID = "+parentResourceID+" AND	(AM_CAM_DC_ATTRIBUTES.TYPE  = 0 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 1 OR AM_CAM_DC_ATTRIBUTES.TYPE =2 OR AM_CAM_DC_ATTRIBUTES.TYPE =3)ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";
			String query ="SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID FROM  AM_CAM_SCREEN join AM_CAM_SCREEN_ATTRIBUTE_MAPPING on AM_CAM_SCREEN.SCREENID  = AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID join AM_CAM_DC_ATTRIBUTES on AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  =  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID  = AM_CAM_DC_GROUPS.GROUPID join AM_ManagedObject on AM_CAM_DC_GROUPS.RESOURCEID  = AM_ManagedObject.RESOURCEID LEFT OUTER JOIN  AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID  = AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID WHERE AM_CAM_SCREEN.CAMID = "+parentResourceID+" AND	(AM_CAM_DC_ATTRIBUTES.TYPE  = 0 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 1 OR AM_CAM_DC_ATTRIBUTES.TYPE =2 OR AM_CAM_DC_ATTRIBUTES.TYPE =3)ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";
			FormatUtil.printQueryChange("AMDependentAttributesListProvider.java", oldquery , query);
			// Rows come ordered by TABLEATTRIBUTEID of the optional column mapping, and columns 3
			// and 4 name the resource that owns each attribute's data collection group, which may
			// differ from the configured one.
			ResultSet childAttributeIDs = pool.executeQueryStmt(query);
			while(childAttributeIDs.next()){
				int childAttributeID = childAttributeIDs.getInt(1);
				StringBuilder str = new StringBuilder(""+childAttributeIDs.getString(2));
				try{
					String[] childAttDet = DBUtil.getAttributeDetails(childAttributeID);
					String childAttDetAttUnits = childAttDet[2];
					// Units are appended only when non-blank and not the text "null"; for display
					// name "Used" with units "MB" on resource "db1" the label becomes "Used
					// (MB)(db1)". A failed detail lookup is printed and the label kept without
					// units.
					if( (childAttDetAttUnits != null) && (!"".equals(childAttDetAttUnits.trim())) && (!"null".equalsIgnoreCase(childAttDetAttUnits.trim())) && (!" ".equalsIgnoreCase(childAttDetAttUnits.trim()))){
						str.append(" (").append(childAttDetAttUnits.trim()).append(")");
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				String childResDispName = childAttributeIDs.getString(3);
				int childResId = childAttributeIDs.getInt(4);
				str.append("(").append(childResDispName).append(")");
				dataVector.add(new String[]{""+str.toString(), (childResId+":"+childAttributeID)});
				str.setLength(0);
			}
			childAttributeIDs.close();
			return dataVector;
		}
		// The configured resource is checked first so its own attributes come before those of its
		// children; contains() keeps a child listed twice in the mapper from being processed
		// twice.
		childResourceIDs.add(new Integer(parentResourceID));
		ResultSet childResourceIDsSet = pool.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+parentResourceID);
		while(childResourceIDsSet.next()){
			int childReID = childResourceIDsSet.getInt(1);
			if(!childResourceIDs.contains(new Integer(childReID))){
				childResourceIDs.add(new Integer(childReID));
			}
		}
		childResourceIDsSet.close();
		// For each resource exactly one type branch below chooses the candidates; branches that
		// add fixed entries or query AM_ATTRIBUTES directly bypass the dependency table, while
		// rows placed in childAttributeIDs are filtered through it further down.
		for(int i = 0;i<childResourceIDs.size();i++){
			// Set only when the type was already handled earlier in this call, which switches
			// processing to the cached path.
			Boolean previousEntriesPresent = false;
			int childResID = ((Integer)childResourceIDs.get(i)).intValue();
			ResultSet chi = pool.executeQueryStmt("select TYPE,DISPLAYNAME from AM_ManagedObject where RESOURCEID="+childResID);
			String childType = "";
			String childResDisplayName = "";
			// A child listed in the mapper without a managed object row is reported and skipped.
			if(chi.next()){
				childType = chi.getString(1);
				childResDisplayName = chi.getString(2);
				System.out.println("childType=="+childType);
				System.out.println("childResDisplayName=="+childResDisplayName);
				chi.close();
				// Stays empty unless a branch fills it, in which case the dependency loop further
				// down runs for this resource.
				ArrayList childAttributeIDs = new ArrayList();				
				if((childType.equals("SYBASE-DB-server")) && (parentAttributeID == 8501)){
					dataVector.add(new String[]{"Error("+childResDisplayName+")",childResID+":"+8576});
				}else if((childType.equals("Script Monitor") && (parentAttributeID == 2201))){
					// Script monitors get their per-resource attributes from the mapper table plus
					// four fixed entries; the mapper rows are filtered by dependency later while
					// the fixed entries are not.
					childAttributeIDs = DBUtil.getRows("select AM_ATTRIBUTES.ATTRIBUTEID,DISPLAYNAME from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where RESOURCETYPE='Script Monitor' and AM_Script_Resource_Attributes_Mapper.resourceid="+childResID+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid");
					dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+2200});
					dataVector.add(new String[]{"Response Time (ms)("+childResDisplayName+")",childResID+":"+2202});
					dataVector.add(new String[]{"Error("+childResDisplayName+")",childResID+":"+2204});
					dataVector.add(new String[]{"Severity control("+childResDisplayName+")",childResID+":"+2205});
				}else if((childType.equals("SAP-CCMS") && (parentAttributeID == 4001))){
					dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+4000});
					dataVector.add(new String[]{"Connection Time (ms)("+childResDisplayName+")",childResID+":"+4002});
				}else if((childType.equals("JMX1.2-MX4J-RMI") && (parentAttributeID == 1861))){
					// For this and the next three branches only the attribute rows are skipped for
					// a repeated type; the fixed entries are added for every matching resource.
					// The rows are read from screens of the configured resource ID, not of the
					// child.
					if(previousEntries.get(childType)!=null)
						previousEntriesPresent=true;
					else
					childAttributeIDs = DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
					dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+1860});
					dataVector.add(new String[]{"Response Time (ms)("+childResDisplayName+")",childResID+":"+1862});
				}else if((childType.equals("SNMP") && (parentAttributeID == 1751))){
					if(previousEntries.get(childType)!=null)
						previousEntriesPresent=true;
					else
					childAttributeIDs = DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
					dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+1750});
					dataVector.add(new String[]{"Response Time (ms)("+childResDisplayName+")",childResID+":"+1752});
				}else if((childType.equals("RMI") && (parentAttributeID == 1851))){
					if(previousEntries.get(childType)!=null)
						previousEntriesPresent=true;
					else
					childAttributeIDs = DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
					dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+1850});
					dataVector.add(new String[]{"Response Time (ms)("+childResDisplayName+")",childResID+":"+1852});
				}else if((childType.equals("WEBLOGIC-server") && (parentAttributeID == 218)) || (childType.equals("JBOSS-server") && (parentAttributeID == 309)) ||(childType.equals("WebSphere-server") && (parentAttributeID == 527))){
					if(previousEntries.get(childType)!=null)
						previousEntriesPresent=true;
					else
					childAttributeIDs = DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
					// Runs for every matching server, cached or not, since the else above covers
					// only the preceding statement; rows with ID below 10000 and TYPE other than 2
					// are added directly with units, skipping the dependency check.
					String tmpQuery = "select ATTRIBUTEID,DISPLAYNAME,UNITS from AM_ATTRIBUTES where RESOURCETYPE='"+childType+"' and ATTRIBUTEID < 10000 and TYPE!=2";
					ResultSet set = pool.executeQueryStmt(tmpQuery);
					while(set.next()){
						int attrID = set.getInt(1);
						StringBuilder childAttrStr = new StringBuilder(""+FormatUtil.getString(set.getString(2)));
						try{
							String childAttrUnits = set.getString(3);
							if( (childAttrUnits != null) && (!"".equals(childAttrUnits.trim())) && (!"null".equalsIgnoreCase(childAttrUnits.trim())) ){
								childAttrStr.append(" (").append(childAttrUnits.trim()).append(")");
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						childAttrStr.append("(").append(childResDisplayName).append(")");
						dataVector.add(new String[]{""+childAttrStr.toString(),(childResID+":"+attrID)});
						childAttrStr.setLength(0);
					}
					set.close();
				}else if(Constants.resourceTypesEUM.contains(childType)){
					ResultSet set = null;
					try{
					String tmpQuery = "select ATTRIBUTEID,DISPLAYNAME from AM_ATTRIBUTES where RESOURCETYPE='"+childType+"'"+" and TYPE=1";
					set = pool.executeQueryStmt(tmpQuery);
					if(set.next()){
						int attrID = set.getInt(1);
						String childAttrStr = set.getString(2);
						if(attrID != parentAttributeID || childResID != parentResourceID){ 
							dataVector.add(new String[]{(childAttrStr+"("+childResDisplayName+")"),(childResID+":"+attrID)});
						}
					}
					}catch(Exception ex){
						ex.printStackTrace();
					}finally{
						// Closes the result set on both success and failure.
						AMConnectionPool.closeStatement(set);
					}
				}else{
					// Any other type: when not seen yet, its AM_ATTRIBUTES rows, including the
					// ATTRIBUTE column, are loaded through a prepared statement bound to the type
					// name; a failure is printed and leaves the list empty.
					if(previousEntries.get(childType)!=null)
						previousEntriesPresent=true;
					else
					{	
						PreparedStatement ps_childAttributeIDs=null;
			            try {
			            	ps_childAttributeIDs = pool.getPreparedStatement("select ATTRIBUTEID,DISPLAYNAME,ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE=?");
			            	ps_childAttributeIDs.setString(1, childType);
			        		childAttributeIDs = DBUtil.getRows(ps_childAttributeIDs);
			        	}catch (Exception e) { e.printStackTrace();}
			        	finally {pool.closePreparedStatement(ps_childAttributeIDs);}
					}
				}
				// OS server types get attribute 721 added directly when the parent attribute
				// equals that type's health ID from Constants; a failure reading its details is
				// printed and the entry dropped.
				if(Constants.serverTypesArray.contains(childType.toLowerCase())){
					if((parentAttributeID == Integer.parseInt(Constants.getHealthIDForOS(childType)))){
						try{
							String[] errDet = DBUtil.getAttributeDetails(721);
							StringBuilder errDetAttName = new StringBuilder(""+errDet[1]);
							try{
								String errDetAttUnits = errDet[2];
								if( (errDetAttUnits != null) && (!"".equals(errDetAttUnits.trim())) && (!"null".equalsIgnoreCase(errDetAttUnits.trim())) && (!" ".equalsIgnoreCase(errDetAttUnits.trim()))){
									errDetAttName.append(" (").append(errDetAttUnits.trim()).append(")");
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
							errDetAttName.append("(").append(childResDisplayName).append(")");
							dataVector.add(new String[]{""+errDetAttName.toString(), (childResID+":"+721)});
							errDetAttName.setLength(0);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
				// Collects attribute ID to unit-bearing label for this resource, stored in the
				// type cache after the loop.
				HashMap listChildAttributeID = new HashMap();
				// Reuse the attributes already collected for a monitor of the same type
				if(previousEntriesPresent)
				{
					// Labels here lack the resource name, which is appended per resource, so one
					// cached map serves every monitor of the type.
					HashMap localMap=(HashMap)previousEntries.get(childType);
							Iterator it=localMap.keySet().iterator();
					while(it.hasNext())
					{
						Boolean ParentIdPresent=false;
						String attributedisptype="";
						int childAttributeID = (Integer) it.next();
						String str =(String)localMap.get(childAttributeID);
						
						// A cached value, including "notpresent", avoids querying the dependency
						// table again for the same attribute pair.
						String ParentID=(String)ParentIdMap.get(parentAttributeID+"_"+childAttributeID);
						if(ParentID!=null)
							ParentIdPresent=true;
						System.out.println(ParentID+"ParentID=="+ParentIdPresent);
						
						ResultSet allowedAttibs=null;
						if(ParentID!=null)
							ParentIdPresent=true;
						else
						 allowedAttibs = pool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+ parentAttributeID +" AND CHILDID="+childAttributeID);
						
						// Keeps the attribute when the pair was found and is not marked
						// "notpresent", and for 40552 only when the Windows parent check allows
						// it; the display type stays empty on this path.
						if((ParentIdPresent || allowedAttibs.next()) && !(ParentID.trim().equals("notpresent")) && (childAttributeID != 40552 || isWindowsParentModeAllowed(childResID))){
							// Attributes 17 and 18 are not offered for the resource that is itself
							// being configured; the fresh path below applies the same rule.
							if((childAttributeID == 17 && childResID == parentResourceID) || (childAttributeID == 18 && childResID == parentResourceID)){
								
							} else {
								dataVector.add(new String[]{""+str+"("+childResDisplayName+")", (childResID+":"+childAttributeID),attributedisptype});
							}
							
						}
						if(allowedAttibs!=null)
						allowedAttibs.close();
					}	
				}
				// Fresh path: filters the loaded rows, records each kept label for reuse, and adds
				// those allowed by AM_ATTRIBUTESDEPENDENCY.
				if(childAttributeIDs.size()>0 ){
					ArrayList<String> attribsToBeExcluded = new ArrayList<String>();
					// These two IDs stay eligible even if the monitor type configuration lists
					// them as hidden.
					List<String> errAttribsToBeIncluded = Arrays.asList("7885","7938");
				    // For configurable monitor types, the hidden attribute IDs of the type are
				    // excluded below.
				    if(ConfMonitorConfiguration.getInstance().isConfMonitor(childType)) {
				    	ConfMonitorConfiguration.getInstance();
				        attribsToBeExcluded = ConfMonitorConfiguration.getMonTypeVsHiddenAttids(childType);
				        
				    }
					
					for(int z = 0;z<childAttributeIDs.size();z++){
						ArrayList childDet = (ArrayList)childAttributeIDs.get(z);
						// Column 0 of each row is the attribute ID as a string, column 1 its
						// display name.
						int childAttributeID = Integer.parseInt((String)childDet.get(0));
						// Attribute 723 is skipped when the parent host is monitored in SNMP mode
						if(childAttributeID == 723) {
							boolean isParentSnmpModeMonitor = false;
							ResultSet rs = null;							
							// Looks for a parent of the configured resource, not of the child,
							// that has an AM_HOSTINFO row in SNMP mode; a query failure is logged
							// and the attribute kept.
							String query = "SELECT AM_PARENTCHILDMAPPER.PARENTID FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND CHILDID="+parentResourceID+" INNER JOIN AM_HOSTINFO ON AM_HOSTINFO.RESOURCEID=AM_ManagedObject.RESOURCEID AND MODE='SNMP'";
							try {
								rs = AMConnectionPool.executeQueryStmt(query);
								if(rs.next()) {
									isParentSnmpModeMonitor = true;
								}
							} catch(SQLException sqe) {
								AMLog.warning("Exception when checking the parent monitor is snmp mode. Message :"+sqe.getMessage());
							} finally {
								AMConnectionPool.closeResultSet(rs);
							}
							if(isParentSnmpModeMonitor) {
								continue;
							}
						}
						if(!errAttribsToBeIncluded.contains(Integer.toString(childAttributeID))) {
							if(attribsToBeExcluded.size() > 0 && attribsToBeExcluded.contains(Integer.toString(childAttributeID))) {
								continue;
							}
						}
						StringBuilder str = new StringBuilder(""+FormatUtil.getString((String)childDet.get(1)));
						// IDs in this list and ID -1 are neither labelled, cached nor offered.
						List<String> attribsToBeExcludedWDM = Arrays.asList("73103","73107","73108","73109","73110","73111","73112","81521","81522","81523","81524","81526","81527","81528","81529","81530","81531","81557","81558","81559");
						if( (childAttributeID != -1) && (!attribsToBeExcludedWDM.contains(Integer.toString(childAttributeID))) ){
							try{
								String[] childAttDet = DBUtil.getAttributeDetails(childAttributeID);
								String childAttDetAttUnits = childAttDet[2];
								if( (childAttDetAttUnits != null) && (!"".equals(childAttDetAttUnits.trim())) && (!"null".equalsIgnoreCase(childAttDetAttUnits.trim())) && (!" ".equalsIgnoreCase(childAttDetAttUnits.trim()))){
									str.append(" (").append(childAttDetAttUnits.trim()).append(")");
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
							
							// Recorded before the dependency check, so the cache holds every
							// loaded attribute and the check is redone from ParentIdMap on reuse.
							listChildAttributeID.put(
									(Integer)childAttributeID,""+str.toString());
							String attributedisptype = "";
							int colcount=childDet.size();
							// Only the generic type query selects a third column; its ATTRIBUTE
							// value becomes the entry's third element.
							if(colcount >=3)
							attributedisptype = (String)childDet.get(2);
							
							
						// Any row for this parent and child pair means the child may depend on the
						// parent attribute.
						ResultSet allowedAttibs = pool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+ parentAttributeID +" AND CHILDID="+childAttributeID);
							Boolean toAdd = true;
							// Attribute 40552 is only offered when the parent Windows host is in SNMP mode
							if(childAttributeID == 40552) {
								ResultSet res = null;
								try {
									res = AMConnectionPool.executeQueryStmt("SELECT AM_HOSTINFO.MODE FROM AM_HOSTINFO INNER JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID="+childResID+""
												+ " INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID"
												+ " WHERE AM_HOSTINFO.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE LIKE 'Windows%'");
									// With no Windows parent row the attribute is kept; errors are
									// printed and also keep it.
									if(res.next()) {
										if(!"SNMP".equals(res.getString("MODE"))) {
											toAdd = false;
										}
									}
								} catch (Exception e) {
								   e.printStackTrace();
								} finally {
									AMConnectionPool.closeResultSet(res);
								}
							}
							// The outcome is cached either way, the PARENTID when found and
							// "notpresent" otherwise, so later monitors of this type reuse it.
							if(allowedAttibs.next()){
								String parentID= allowedAttibs.getString(1);
								ParentIdMap.put(parentAttributeID+"_"+childAttributeID, parentID);
								// Skipped entries still have their lookup cached; only the list
								// entry is withheld.
								if((childAttributeID == 17 && childResID == parentResourceID) || (childAttributeID == 18 && childResID == parentResourceID) || !toAdd){
									
								} else {
									str.append("(").append(childResDisplayName).append(")");
									dataVector.add(new String[]{str.toString(), (childResID+":"+childAttributeID),attributedisptype});
								}
							}else
								{
							ParentIdMap.put(parentAttributeID+"_"+childAttributeID, "notpresent");
								}
							allowedAttibs.close();
							str.setLength(0);
						
						}
					}
					// Stored only when rows were loaded, so a type whose query returned nothing is
					// queried again for the next resource of that type.
					previousEntries.put(childType, listChildAttributeID);
					System.out.println("previousEntries========="+previousEntries);
				}
			}else{
				System.out.println("******** Unable to get entry in AM_ManagedObject table for id="+childResID+", This entry is present as a child id in the AM_PARENTCHILDMAPPER table for the parent id="+parentResourceID+" ********");
				chi.close();
			}
		}
		// Entries keep insertion order: the configured resource's entries first, then each child
		// in mapper order.
		return dataVector;
	}

	/**
	 * Returns the dependent attributes already saved for this resource and attribute in
	 * AM_RCAMAPPER, in the same String array form, with the raw attribute display name as third
	 * element.
	 */
	public Vector getDependentAttributes(int parentResourceID, int parentAttributeID) throws NmsStorageException, UserTransactionException,SQLException {

		Vector dataVector = new Vector();
		List<String> attribsToBeExcludedWDM = Arrays.asList("73103","73107","73108","73109","73110","73111","73112","81521","81522","81523","81524","81526","81527","81528","81529","81530","81531","81557","81558","81559");
	    // Unlike the full list, 8576 is also exempt from the hidden list here.
	    List<String> errAttribsToBeIncluded = Arrays.asList("7885","7938","8576");
	    ResultSet rs = null;		
	    String resType = DBUtil.getResourceType(Integer.toString(parentResourceID));
	    ArrayList<String> hiddenAttribList = new ArrayList<String>();
	    // Hidden IDs come from the type of the configured resource, not of each child row.
	    if((ConfMonitorConfiguration.getInstance().isConfMonitor(resType))) {
		  	ConfMonitorConfiguration.getInstance();
		  	hiddenAttribList = ConfMonitorConfiguration.getMonTypeVsHiddenAttids(resType);
		   }
	    try {
		// For 4001 only the children saved with attribute 4000 or 4002 are read.
		if(parentAttributeID == 4001) {
			rs = AMConnectionPool.executeQueryStmt("select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID, "
					+ "AM_ManagedObject.DISPLAYNAME  as MANAGEDOBJECT_DISPLAYNAME, AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE_DISPLAYNAME, AM_ATTRIBUTES.UNITS"
					+ " as ATTRIBUTE_UNITS, AM_ATTRIBUTES.ATTRIBUTE from AM_RCAMAPPER left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=CHILDRESOURCEID left outer "
					+ "join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=CHILD_RESOURCEATTRIBUTEMAPPERID where PARENTRESOURCEID="+parentResourceID+" AND PARENT_RESOURCEATTRIBUTEMAPPERID=4001 "
					+ "AND CHILD_RESOURCEATTRIBUTEMAPPERID in (4000,4002) "
					+ " order by ATTRIBUTE_DISPLAYNAME, MANAGEDOBJECT_DISPLAYNAME");
		} else {
			
			rs = AMConnectionPool.executeQueryStmt("select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID, "
					+ "AM_ManagedObject.DISPLAYNAME  as MANAGEDOBJECT_DISPLAYNAME, AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE_DISPLAYNAME, AM_ATTRIBUTES.UNITS"
					+ " as ATTRIBUTE_UNITS, AM_ATTRIBUTES.ATTRIBUTE from AM_RCAMAPPER left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=CHILDRESOURCEID left outer "
					+ "join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=CHILD_RESOURCEATTRIBUTEMAPPERID where PARENTRESOURCEID="+parentResourceID+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttributeID
					+ " order by ATTRIBUTE_DISPLAYNAME, MANAGEDOBJECT_DISPLAYNAME");
		}
		// Reused for each row and cleared at the end of the iteration.
		StringBuilder attdispNameWithUnits = new StringBuilder("");
		String attUnits = "";
		while(rs.next()) {
			// A row is skipped when hidden and not exempt, when its child attribute is -1, or when
			// it is in the excluded list.
			if((!errAttribsToBeIncluded.contains(Integer.toString(rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID"))) && hiddenAttribList.contains(Integer.toString(rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID")))) || rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID") == -1 || attribsToBeExcludedWDM.contains(Integer.toString(rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID")))) {
				continue;
			}
			// 40552 is dropped when the configured resource has a Windows parent not in SNMP mode;
			// the continue still runs the finally block, which closes the lookup.
			if (rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID") == 40552){
				ResultSet res = null;		
				try{			
					res = AMConnectionPool.executeQueryStmt("SELECT AM_HOSTINFO.MODE FROM AM_HOSTINFO INNER JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID="+parentResourceID+""
						+ " INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID"
						+ " WHERE AM_HOSTINFO.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE LIKE 'Windows%'");			
					if(res.next()){
						if(!"SNMP".equals(res.getString("MODE"))){
							continue;
						}
					}
				}catch(Exception e){
				e.printStackTrace();
				}finally{
				AMConnectionPool.closeResultSet(res);
				}
		    }
			attdispNameWithUnits.append(FormatUtil.getString(rs.getString("ATTRIBUTE_DISPLAYNAME")));
			attUnits = FormatUtil.getString(rs.getString("ATTRIBUTE_UNITS"));
			// Units are added when non-blank and not "null"; for "Response Time" with "ms" on
			// "app1" the label reads "Response Time (ms)(app1)".
			if(attUnits!=null && !"".equals(attUnits.trim()) && !"null".equalsIgnoreCase(attUnits.trim())) {
				attdispNameWithUnits.append(" (").append(attUnits).append(")");
			}
			// The configured resource's own Availability attribute is inserted at index 0 so it
			// heads the list; other rows keep the query order by attribute then resource display
			// name.
			if(rs.getInt("CHILDRESOURCEID") == parentResourceID && "Availability".equals(rs.getString("ATTRIBUTE"))){
				attdispNameWithUnits.append("(").append(rs.getString("MANAGEDOBJECT_DISPLAYNAME")).append(")");
				dataVector.insertElementAt(new String[]{""+attdispNameWithUnits.toString(), (rs.getInt("CHILDRESOURCEID")+":"+rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID")),rs.getString("ATTRIBUTE_DISPLAYNAME")}, 0);
			}else {
				attdispNameWithUnits.append("(").append(rs.getString("MANAGEDOBJECT_DISPLAYNAME")).append(")");
				dataVector.add(new String[]{""+attdispNameWithUnits.toString(), (rs.getInt("CHILDRESOURCEID")+":"+rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID")),rs.getString("ATTRIBUTE_DISPLAYNAME")});
			}
			attdispNameWithUnits.setLength(0);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		AMConnectionPool.closeStatement(rs);
		return dataVector;
	}
	
	/**
	 * Returns ANYCONDITIONVALUE of the first rule row for the resource and attribute, or -1 when
	 * no row exists or the query fails; the finally block closes the statement even after the
	 * early return.
	 */
	public int getAnyConditionCount(int resourceId,int attributeId) {
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID="+ resourceId +" AND ATTRIBUTE="+attributeId);
			if(result.next()){
				return result.getInt("ANYCONDITIONVALUE");				
			}
		} catch (Exception e) {
		   e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
		return -1;
	}

	/**
	 * Returns false when the Windows parent host of the resource is not in SNMP mode.
	 */
	private boolean isWindowsParentModeAllowed(int childResID) {
		// Defaults to true, so no Windows parent row, or a failed query, leaves the attribute
		// allowed.
		boolean allowed = true;
		ResultSet res = null;
		try {
			res = AMConnectionPool.executeQueryStmt("SELECT AM_HOSTINFO.MODE FROM AM_HOSTINFO INNER JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID="+childResID+""
						+ " INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID"
						+ " WHERE AM_HOSTINFO.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE LIKE 'Windows%'");
			if(res.next() && !"SNMP".equals(res.getString("MODE"))) {
				allowed = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(res);
		}
		return allowed;
	}
}
