/*
 * Builds parent-to-child maps of groups, customers, sites and resellers from the database for a
 * request type. It also returns a flat customer list and looks up integration values by
 * business-service id. getObjectsInHierarchy sends "customerlist" to getCustomerList and every
 * other type to getBSGsInHierarchy. That method runs one SQL join whose rows share a seven-column
 * layout (parent id, parent display name, parent resource name, parent type, child id, child name,
 * child type) and passes them to getObjectsTable, which groups them into a parent list and a child
 * table. getBVIdsForResouceIds relies on toNumericIdList to keep its id list numeric before it
 * goes into SQL; nothing is cached between calls.
 */
package com.calvodex.it360.sp.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class It360SPUtil implements It360SPConstants {
	/**
	 * Unknown request types also go through getBSGsInHierarchy, which returns null when no branch
	 * there matches.
	 */
	public static HashMap getObjectsInHierarchy(String reqType, boolean selectedObj, String selectedCustId) {
		AMLog.debug("[SP-UM-It360SPUtil] REQUEST-TYPE : "+reqType+" SELECTED-OBJECT : "+selectedObj+" SELECTED-CUSTOMERID : "+selectedCustId);
		if("customerlist".equals(reqType)) {
			return getCustomerList();
		} else {
			return getBSGsInHierarchy(reqType, selectedObj, selectedCustId);
		}
	}
	
	/**
	 * Returns the "parents"/"childs" map from getObjectsTable, or an empty map when a selected id
	 * is missing or rejected. It returns null when reqType fits no branch or a query throws, since
	 * exceptions are printed and swallowed. selectedObj true accepts only the two selected-* types
	 * and false only the three all-* types, so a mismatched pair also yields null.
	 */
	public static HashMap getBSGsInHierarchy(String reqType, boolean selectedObj, String selectedCustId) {
		ArrayList toReturnList = new ArrayList();
		String query = null;
		HashMap objTable = null;
		if(selectedObj) {
			if("selectedcustomer".equals(reqType)) {
				try {
					String selecCust = new String();
					// An empty map, not null, signals that no customer was chosen.
					if(selectedCustId == null || selectedCustId.equals("")) {
						return new HashMap();
					} else {
						// The id is quoted with each single quote doubled, so a value like O'Hara
						// stays one literal. The inner join on ext2 keeps only rows whose child is
						// a SITE, so a customer without sites gives no rows and an empty parent
						// list.
						selecCust = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha "+
								"left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') "+
								"left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID "+
								"left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID "+
								"join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' "+
								"where parent.RESOURCEID=ha.HAID and parent.RESOURCEID='"+selectedCustId.replace("'", "''")+"'";
						toReturnList = DBUtil.getRows(selecCust); // NO I18N
						AMLog.debug("[SP-UM-It360SPUtil] LIST FROM SELECTED-CUSTOMER BLOCK : "+toReturnList); //NO I18N
						objTable = new HashMap();
						objTable = getObjectsTable(toReturnList, reqType);
                    }
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			if("selectedreseller".equals(reqType)) {
				try{
					// The string is built before the id check below, and it is simply discarded
					// when that check fails.
					query = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha "+
							"left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') "+
							"left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID "+
							"left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID "+
							"join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' "+
							"where parent.RESOURCEID=ha.HAID AND parent.RESOURCEID IN (SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING WHERE RESELLERID="+selectedCustId+")";
					// the reseller id goes into the query unquoted, so only numeric ids are accepted
					if(selectedCustId == null || selectedCustId.equals("") || !selectedCustId.matches("-?\\d+")) {
						return new HashMap();
					} else {
						toReturnList = DBUtil.getRows(query); // NO I18N
						AMLog.debug("[SP-UM-It360SPUtil] LIST FROM SELECTED-RESELLER BLOCK : "+toReturnList); //NO I18N
						objTable = new HashMap();
						objTable = getObjectsTable(toReturnList, reqType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} else if("allbsgs".equals(reqType)) {
			try{
				// The left join on ext2 keeps children that are not BSG1 with a null type, and
				// getObjectsTable sorts those by type. The ordering by parent id keeps each
				// parent's rows adjacent in the log output.
				query = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha "+
						"join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('BSG0', 'BSG1') "+
						"left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID "+
						"left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID "+
						"left join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='BSG1' "+
						"where parent.RESOURCEID=ha.HAID order by parent.RESOURCEID";
				toReturnList = DBUtil.getRows(query); // NO I18N
				AMLog.debug("[SP-UM-It360SPUtil] LIST FROM ALL-BSGS BLOCK : "+toReturnList); //NO I18N
				objTable = new HashMap();
				objTable = getObjectsTable(toReturnList, reqType);
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else if("allcustomers".equals(reqType)) {
			try{
				// Picks only customers that appear in no reseller mapping.
				query = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha "+
						"left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') "+
						"left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID "+
						"left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID "+
						"join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' "+
						"where parent.RESOURCEID=ha.HAID AND parent.RESOURCEID NOT IN (SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING)";
				toReturnList = DBUtil.getRows(query); // NO I18N
				AMLog.debug("[SP-UM-It360SPUtil] LIST FROM ALL-CUSTOMERS BLOCK : "+toReturnList); //NO I18N
				objTable = new HashMap();
				objTable = getObjectsTable(toReturnList, reqType);
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else if("allresellers".equals(reqType)) {
			try{
				// Starts from customers that belong to some reseller. The loop below then appends
				// one synthetic row per reseller-customer pair in the same seven-column shape, so
				// getObjectsTable can treat resellers as parents.
				query = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha "+
						"left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') "+
						"left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID "+
						"left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID "+
						"join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' "+
						"where parent.RESOURCEID=ha.HAID AND parent.RESOURCEID IN (SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING)";
				toReturnList = DBUtil.getRows(query); // NO I18N
				ResultSet reseller=null;
				ResultSet cust=null;
				try {
					String resellerSelQuery = "SELECT * FROM RESELLERINFO WHERE RESELLERID IN(SELECT RESELLERID FROM CUSTOMERTORESELLERMAPPING)";
					String custSelQuery = null;
                    AMLog.debug("CUST:QRY resellerSelQuery()" + query);
                    reseller = AMConnectionPool.executeQueryStmt(resellerSelQuery);
                    String resellerName = null;
                    String resellerId = null;
                    String custName = null;
                    String custId = null;
                    String parentType = "RESELLER";
                    String childType = null;
                    // Seven matches the SQL column count, so getObjectsTable's reads of indexes 0
                    // to 6 line up for synthetic rows too.
                    int columncount = 7;
                   	ArrayList row = new ArrayList(columncount);
                    while (reseller.next()) {
                        resellerName = reseller.getString("RESELLERNAME");
                       	resellerId = reseller.getString("RESELLERID");
                       	custSelQuery = "SELECT * FROM CUSTOMERINFO WHERE CUSTOMERID IN"
                       			+ "(SELECT CUSTOMERID FROM CUSTOMERTORESELLERMAPPING where RESELLERID="+resellerId+") AND CUSTOMERID IN (SELECT CUSTOMERID FROM SITEINFO)";
                       	// Closes the statement behind the previous reseller's customer result
                       	// before cust is reassigned, so at most one customer query is open per
                       	// loop pass.
                       	AMConnectionPool.closeStatement(cust);
                       	cust = AMConnectionPool.executeQueryStmt(custSelQuery);
                       	// A reseller whose customers have sites gets one row per customer. A
                       	// reseller with none gets the single row in the else branch, whose child
                       	// fields are still null from the reset at the end of the previous pass.
                       	if (cust.next()) {
							do {
								childType = "CUSTOMER";
								custName = cust.getString("CUSTOMERNAME");
								custId = cust.getString("CUSTOMERID");
								row = new ArrayList(columncount);
								// The reseller name fills both the display-name and resource-name
								// columns.
								row.add(resellerId);
								row.add(resellerName);
								row.add(resellerName);
								row.add(parentType);
								row.add(custId);
								row.add(custName);
								row.add(childType);
								toReturnList.add(row);
							} while (cust.next());
						} else {
							row = new ArrayList(columncount);
							row.add(resellerId);
							row.add(resellerName);
							row.add(resellerName);
							row.add(parentType);
							row.add(custId);
							row.add(custName);
							row.add(childType);
							toReturnList.add(row);
						}
                        // Clearing these keeps one reseller's customer from leaking into the next
                        // reseller's childless row.
                        resellerName = null;
                        resellerId = null;
                        custName = null;
                        custId = null;
                        childType = null;
                    }
				} catch (Exception ex) {
					// After the finally closes both result sets, the rethrown exception reaches
					// the outer catch, which prints it and leaves objTable null.
					throw ex;
				} finally {
					try {
                        if (reseller != null) {
                            reseller.close();
                        }
                        if (cust != null) {
                            cust.close();
                        }
                    } catch (Exception ex) {
                        AMLog.debug("Exception : "+ex.getMessage());
					}
				}
				AMLog.debug("[SP-UM-It360SPUtil] LIST FROM ALL-RESELLERS BLOCK : "+toReturnList); //NO I18N
				objTable = new HashMap();
				objTable = getObjectsTable(toReturnList, reqType);
			}catch (Exception e) {
				e.printStackTrace();
			} //END OF CATCH(EXCEPTION)						
		} //END OF RESELLERS
		AMLog.debug("[SP-UM-It360SPUtil] OBJECT-IN-HIRARCHY : "+objTable); //NO I18N
		return objTable;
	} //END OF GETBSGSINHIERARCHY()
	
	/**
	 * The first row seen for a parent id adds [id, name, type] to parentList, so parents keep
	 * their encounter order. Children whose type equals cType go into childMOsForMG and all others
	 * into childMOs, and the two are then joined per parent with the cType children first.
	 * "childs" maps parent id to a list of [childId, childName] pairs.
	 */
	public static HashMap getObjectsTable(ArrayList list, String reqType) {
		ArrayList parentList = new ArrayList();
		ArrayList singleMG = null;
		Hashtable childMOsForMG = new Hashtable();
		Hashtable childMOs = new Hashtable();
		Hashtable childTable = null;
		Hashtable parentTable = null;
		HashMap objTable = null;
		ArrayList dummylist=null;
		String pType = "";
		String cType = "";
		// "allcustomers" and unknown types match no branch, so cType stays empty and every typed
		// child lands in childMOs.
		if("allbsgs".equals(reqType)) {
			pType = "BSG0";
			cType = "BSG1";
		} else if("selectedcustomer".equals(reqType) || "allbsgs".equals(reqType) || "selectedreseller".equals(reqType)) {
			pType = "CUSTOMER";
			cType = "SITE";
		} else if("allresellers".equals(reqType)) {
			pType = "RESELLER";
			cType = "CUSTOMER";
		}
		for(int i=0; i<list.size(); i++) {
			ArrayList row = (ArrayList)list.get(i);
			String parentId = (String)row.get(0); //parent.RESOURCEID
			String parentName = (String)row.get(1); //parent.DISPLAYNAME
			String parentType = (String)row.get(3); //ext.APP_TYPE
			String childId = (String)row.get(4); //mapper.CHILDID
			String childName = (String)row.get(5); //child.DISPLAYNAME
			String childType = (String)row.get(6); //ext2.APP_TYPE
			// A parent counts as new only when neither map has its key. The empty list stored at
			// 232 marks a parent whose first row had no child, so its later rows are still treated
			// as repeats.
			if(!(childMOsForMG.containsKey(parentId)) && !(childMOs.containsKey(parentId))) {
				ArrayList childMO1 = new ArrayList(); //will be put into childMOsForMG or childMOs below!!
				ArrayList singleRow1 = new ArrayList();
				// Both a null id and the text "null" count as having no child.
				if(childId!=null && !(childId.equalsIgnoreCase("null")) && childType!=null) {
					singleRow1.add(childId);
					singleRow1.add(childName);
					childMO1.add(singleRow1);
					// Example: with cType SITE, the row (10, Acme, Acme, CUSTOMER, 21, Branch,
					// SITE) stores [[21, Branch]] under 10 in childMOsForMG.
					if(childType.equals(cType)) {
						childMOsForMG.put(parentId, childMO1);
					} else {
						childMOs.put(parentId, childMO1);					
					}
				} else {
					 dummylist=new ArrayList();
					 childMOs.put(parentId,dummylist);
				}
				singleMG = new ArrayList();
				singleMG.add(parentId);
				singleMG.add(parentName);
				singleMG.add(parentType);
				parentList.add(singleMG);
			} else {
				ArrayList childMO = null;
				// On repeat rows a null child type skips the row entirely. On a first row, a null
				// type instead records an empty child list.
				if(childType != null) {
					if(childType.equals(cType)) {
						if(childMOsForMG.get(parentId) != null) {
							childMO = (ArrayList)childMOsForMG.get(parentId);
						} else {
							childMO = new ArrayList();
							childMOsForMG.put(parentId, childMO);
						}
					} else {
						if(childMOs.get(parentId)!=null) {
							childMO = (ArrayList)childMOs.get(parentId);
						} else {
							childMO = new ArrayList();
							childMOs.put(parentId, childMO);
						}
					}
					ArrayList singleRow = new ArrayList();
					// A null or "null" id adds nothing, though the per-parent list may already
					// have been created above.
					if(childId != null && !(childId.equalsIgnoreCase("null")) && childMO!=null) {
						singleRow.add(childId); //CHILDID
						singleRow.add(childName); //CHILDNAME
						childMO.add(singleRow);
					}
				}
			}
		}
		childTable = new Hashtable();
		for(int i=0; i<parentList.size(); i++) {
			ArrayList row1 = (ArrayList)parentList.get(i);
			String pId = (String)row1.get(0);
			ArrayList mosInOrder = new ArrayList();
			// mosInOrder is the stored childMOsForMG list itself, so the appends below extend that
			// list too. Example: SITE children [21], [22] plus other children [30] give [21, 22,
			// 30] for parent 10.
			if(childMOsForMG.get(pId)!=null) {
				mosInOrder = (ArrayList)childMOsForMG.get(pId);
			}
			if(childMOs.get(pId)!=null) {
				ArrayList monitors = (ArrayList)childMOs.get(pId);
				for(int w=0; w<monitors.size(); w++) {
					mosInOrder.add(monitors.get(w));
				}
			}
			// Parents with no children get no key, so callers must read a missing key as an empty
			// list.
			if(mosInOrder!=null && mosInOrder.size()>0) {
				childTable.put(pId, mosInOrder);				
			}
		}
		parentTable = new Hashtable();
		parentTable.put("parentList", parentList);
		objTable = new HashMap();
		objTable.put("parents", parentTable);
		objTable.put("childs", childTable);
		return objTable;
	}

	public static HashMap getCustomerList() {
		// Lists every resource typed CUSTOMER as [RESOURCEID, DISPLAYNAME] rows, with or without
		// resellers or sites, nested as "customerTable" -> "customerList".
		ArrayList list = DBUtil.getRows("select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT haext on haext.RESOURCEID=ammo.RESOURCEID and haext.APP_TYPE='CUSTOMER'");
		HashMap custListMap = new HashMap();
		Hashtable custTable = new Hashtable();
		custTable.put("customerList", list);
		custListMap.put("customerTable", custTable);
		AMLog.debug("[SP-UM-It360SPUtil] CUSTOMER-LIST : "+custListMap);
		return custListMap;
	}

	/**
	 * For a comma-separated list of BS_ID values, "nfabvids" collects IG_ID and "opmbvnames"
	 * collects BV_NAME, skipping null and empty values. It returns null when resIds or listType is
	 * null, when any id is not numeric, or when the query gives no result set. An exception after
	 * the list is created leaves whatever was gathered so far.
	 */
	public static ArrayList getBVIdsForResouceIds(String resIds, String listType) {
		ArrayList toReturn = null;
		ResultSet rs = null;
		String query = null;
		String colName = null;
		// Example: " 4, 7,,9 " becomes "4,7,9", while "4,x" becomes null and no query runs.
		String idList = (resIds != null) ? toNumericIdList(resIds) : null;
		if(idList!=null && listType!=null) {
			colName = new String();
			if(listType.equals("nfabvids")){
				colName = "IG_ID"; //NO I18N
			} else if(listType.equals("opmbvnames")) {
				colName = "BV_NAME"; //NO I18N
			}
			query = "select BV_NAME, IG_ID from BS_Integ_Info where BS_ID in ("+idList+")";
			AMLog.debug("[SP-UM-It360SPUtil] BS_INTEG_QUERY : "+query);
			AMLog.debug("[SP-UM-It360SPUtil] BS_INTEG_COL_NAME : "+colName);
			try {
				AMConnectionPool.getInstance();
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs!=null) {
					toReturn = new ArrayList();
					while(rs.next()) {
						// Duplicates are kept, so two BS_IDs sharing a BV_NAME add it twice.
						if(rs.getString(colName)!=null && !rs.getString(colName).equals("")) {
							toReturn.add(rs.getString(colName));
						}
					}
				}
				AMLog.debug("[SP-UM-It360SPUtil] BS_INTEG_COL_NAME_LIST : "+toReturn);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(rs!=null) {
						rs.close();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return toReturn;
	}

	/**
	 * Trims each comma-separated part and skips blank ones. It returns null as soon as a part is
	 * not an optionally signed integer, so the result can go into an unquoted IN list. It also
	 * returns null when nothing remains: both "" and ",," give null.
	 */
	private static String toNumericIdList(String ids) {
		String[] parts = ids.split(",");
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<parts.length; i++) {
			String id = parts[i].trim();
			if(id.length() == 0) {
				continue;
			}
			if(!id.matches("-?\\d+")) {
				return null;
			}
			if(sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
}
