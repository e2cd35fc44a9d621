/*
 * Builds parent-to-child hierarchies from the database: customers with their sites, or service
 * groups of types BSG0/BSG1 with their children. It also returns a flat customer list and reads
 * integration identifiers. getObjectsInHierarchy sends the customer-list request to
 * getCustomerList and every other type to getBSGsInHierarchy. That method runs a joined query and
 * getObjectsTable folds its rows into a "parents" list and a "childs" table keyed by parent id.
 * getBVIdsForResouceIds reads one column for a comma-separated id string, which toIdList first
 * reduces to numbers; all methods are static and share no state.
 */
package com.calvodex.it360.sp.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class It360SPUtil implements It360SPConstants{
	/*
	 * Returns the HashMap Object which contains Map1 which is having the list of Parent BSGs/Selected Customer/Customer List.
	 * and Map2 which contains the List of Childs for each Parent Object.
	 * Each Child is stored as a List of RESOURCEID and DISPLAYNAME
	 * so the return object will look as follows
	 * HashMap
	 * 	Map1
	 * 		Parent
	 * 			parentList [ (parent1id, parent1displayName, parent1type), (parent2id, parent2displayName, parent2type),...]
	 * 		Child
	 * 			parent1id [ (child1id, child1displayName), (child2id, child2displayName),.....]
	 * 			parent2id [ (child1id, child1displayName), (child2id, child2displayName),......]
	 * 			....
	 * REQ-TYPE values : customerlist, selectedcustomer, allbsgs, allcustomers
	 * For "customerlist" only the customer list is returned, under "customerTable".
	 */
	public static HashMap getObjectsInHierarchy(String reqType, boolean selectedObj, String selectedCustId){
		AMLog.debug("[SP-UM-It360SPUtil] REQUEST-TYPE : " + reqType + " SELECTED-OBJECT : " + selectedObj + " SELECTED-CUSTOMERID : " + selectedCustId);
		// The "customerlist" type returns before selectedObj and selectedCustId are looked at, so
		// both are ignored for it.
		if("customerlist".equals(reqType)){//CustomerList
		    return getCustomerList();
		}
		return getBSGsInHierarchy(reqType, selectedObj,selectedCustId );
	}
	
	
	/**
	 * Returns null when reqType does not fit the selectedObj flag (for example "allbsgs" with
	 * selectedObj true) or when the query throws before objTable is assigned. An empty or null
	 * customer id returns an empty map instead.
	 */
	public static HashMap getBSGsInHierarchy(String reqType, boolean selectedObj, String selectedCustId) {
		ArrayList list = new ArrayList();//Output-list from DB.
		ArrayList parentList = new ArrayList();
		HashMap objTable = null;
		if(selectedObj){
			if("selectedcustomer".equals(reqType)){//SelectedCustomer
				try{
					String selecCust = new String();
//					Getting the given Customer and its Sites.
					if(selectedCustId == null || selectedCustId.equals("")){
						return new HashMap();
					}
					// Single quotes in the id are doubled so the value stays inside the SQL string
					// literal. The inner join on ext2 keeps only rows whose child is a SITE, so a
					// customer with no site child yields no row at all.
					selecCust = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' where parent.RESOURCEID=ha.HAID and parent.RESOURCEID='"+selectedCustId.replace("'", "''")+"'";
					list = DBUtil.getRows(selecCust);
					AMLog.debug("[SP-UM-It360SPUtil] LIST FROM SELECTED-CUSTOMER BLOCK : "+list);
					objTable = new HashMap();
					objTable = getObjectsTable(list, "selectedcustomer");
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		else{
			if("allbsgs".equals(reqType)){//AllBSGS.
				try{
//					Getting list of All Business-Service-Groups and their child BSs/CMs
					String allBsgs = new String();
					// Unlike the customer queries, ext is an inner join here, so only BSG0/BSG1
					// parents appear. ext2 is a left join, so a child that is not BSG1 still gives
					// a row, with null in column 6. Rows are ordered by parent id.
					allBsgs = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('BSG0', 'BSG1') left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID left join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='BSG1' where parent.RESOURCEID=ha.HAID order by parent.RESOURCEID";
					list = DBUtil.getRows(allBsgs);
					AMLog.debug("[SP-UM-It360SPUtil] LIST FROM ALL-BSGS BLOCK : "+list);
					objTable = new HashMap();
					objTable = getObjectsTable(list, "allbsgs");
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			if("allcustomers".equals(reqType)){
				try{
//					Getting the list of All Customers and for each customer, its corresponding Sites
					String allCustomer = new String();
					// This is the same query as the selected-customer one, but without the filter
					// on a single parent id.
					allCustomer = "select parent.RESOURCEID, parent.DISPLAYNAME, parent.RESOURCENAME, ext.APP_TYPE, mapper.CHILDID, child.DISPLAYNAME, ext2.APP_TYPE from AM_ManagedObject as parent, AM_HOLISTICAPPLICATION as ha left join AM_HOLISTICAPPLICATION_EXT as ext on ext.RESOURCEID=ha.HAID and APP_TYPE in ('CUSTOMER', 'SITE') left outer join AM_PARENTCHILDMAPPER mapper on mapper.PARENTID=ext.RESOURCEID left outer join AM_ManagedObject as child on child.RESOURCEID=mapper.CHILDID join AM_HOLISTICAPPLICATION_EXT ext2 on child.RESOURCEID=ext2.RESOURCEID and ext2.APP_TYPE='SITE' where parent.RESOURCEID=ha.HAID";
					list = DBUtil.getRows(allCustomer);
					AMLog.debug("[SP-UM-It360SPUtil] LIST FROM ALL-CUSTOMERS BLOCK : "+list);
					objTable = new HashMap();
					objTable = getObjectsTable(list, "allcustomers");
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		AMLog.debug("[SP-UM-It360SPUtil] OBJECT-IN-HIRARCHY : "+objTable);
		return objTable;
	}
	
	/**
	 * Expects rows in the column order of the queries above: parent id, display name, resource
	 * name, type, child id, child name, child type. For example, rows (10,A,r,CUSTOMER,20,S1,SITE)
	 * and (10,A,r,CUSTOMER,21,S2,SITE) give parents [[10,A,CUSTOMER]] and childs
	 * {10:[[20,S1],[21,S2]]}.
	 */
	public static HashMap getObjectsTable(ArrayList list, String reqType){
		ArrayList parentList = new ArrayList();
		// childMOsForMG collects children whose type equals cType. childMOs collects other
		// children, plus an empty placeholder for a parent whose first row had no usable child.
		Hashtable childMOsForMG = new Hashtable();
		Hashtable childMOs = new Hashtable();
		Hashtable finalChillMOs = null;
		Hashtable parentTable = null;
		HashMap objTable = null;
		String pType = "";
		String cType = "";
		// Any other reqType leaves cType empty, so every typed child lands in childMOs.
		if("allbsgs".equals(reqType)){
			pType = "BSG0";
			cType = "BSG1";
		}
		else if("selectedcustomer".equals(reqType) || "allcustomers".equals(reqType)){
			pType = "CUSTOMER";
			cType = "SITE";
		}
		for(int i=0;i<list.size();i++){
			ArrayList row = (ArrayList)list.get(i);
			String parentId = (String)row.get(0);
			String parentName = (String)row.get(1);
			String parentType = (String)row.get(3);
			String childId = (String) row.get(4);
			String childName = (String) row.get(5);
			String childType = (String) row.get(6);
			// A parent counts as seen once either table holds its id, so each distinct parent id
			// enters parentList exactly once. That entry is made on its first row.
			if(!childMOsForMG.containsKey(parentId) && !childMOs.containsKey(parentId)){//If Parent not in the childMOs Hashtable, we are making the entry for current-parent.
				ArrayList childMO1 = new ArrayList();
				ArrayList singleRow1 = new ArrayList();
				// The literal text "null" is treated like a missing child id.
				if(childId!=null && !childId.equalsIgnoreCase("null") && childType!=null){
					singleRow1.add(childId);
					singleRow1.add(childName);
					childMO1.add(singleRow1);
					if(childType.equals(cType)){
						childMOsForMG.put(parentId, childMO1);
					}
					else{
						childMOs.put(parentId, childMO1);
					}
				}
				else{
					ArrayList dummylist = new ArrayList();
					childMOs.put(parentId, dummylist);
				}
				ArrayList singleMG = new ArrayList();
				singleMG.add(parentId);
				singleMG.add(parentName);
				singleMG.add(parentType);
				parentList.add(singleMG);
			}
			else{
				ArrayList childMO = null;
				// Later rows with a null child type add nothing, because the child list is picked
				// by type.
				if(childType!=null){
					if(childType.equals(cType)){//child is completely managed, if type is BSG1 or SITE.
						if(childMOsForMG.get(parentId)!=null ){
							childMO = (ArrayList)childMOsForMG.get(parentId);
						}
						else{
							childMO = new ArrayList();
							childMOsForMG.put(parentId, childMO);
						}
					}
					else{
						if(childMOs.get(parentId)!=null ){
							childMO = (ArrayList)childMOs.get(parentId);
						}
						else{
							childMO = new ArrayList();
							childMOs.put(parentId, childMO);
						}
					}
					ArrayList singleRow = new ArrayList();
					if(childId!=null && !childId.equalsIgnoreCase("null")){
						if(childMO!=null){
							singleRow.add(childId);
							singleRow.add(childName);
							// The same child seen on two rows is added twice; there is no
							// duplicate check.
							childMO.add(singleRow);
						}
					}
				}
			}
		}
		finalChillMOs = new Hashtable();
		// Children of type cType come first, then the others, in row order. mosInOrder is the same
		// list object held in childMOsForMG, so appending grows that list too.
		for(int i=0; i<parentList.size(); i++){//Finally, adding both managed and monitored childList for particular Parent.
			ArrayList row1 = (ArrayList)parentList.get(i);
			String pId = (String) row1.get(0);
			ArrayList mosInOrder = new ArrayList();
			if(childMOsForMG.get(pId)!=null){
				mosInOrder = (ArrayList)childMOsForMG.get(pId);
			}
			if(childMOs.get(pId)!=null){
				ArrayList monitors = (ArrayList)childMOs.get(pId);
				for(int w=0;w<monitors.size();w++){
					mosInOrder.add(monitors.get(w));
				}
			}
			// A parent with no children is left out of "childs" but stays in parentList.
			if(mosInOrder!=null && mosInOrder.size()>0){
				finalChillMOs.put(pId, mosInOrder);
			}
		}
		parentTable = new Hashtable();
		parentTable.put("parentList", parentList);
		objTable = new HashMap();
		objTable.put("parents", parentTable);
		objTable.put("childs", finalChillMOs);
		return objTable;
	}

	public static HashMap getCustomerList() {
		// Only rows typed CUSTOMER are read, and the id/name rows from DBUtil are stored as
		// returned under "customerList".
		ArrayList list = DBUtil.getRows("select ammo.RESOURCEID, ammo.DISPLAYNAME from AM_ManagedObject ammo join AM_HOLISTICAPPLICATION_EXT haext on haext.RESOURCEID=ammo.RESOURCEID and haext.APP_TYPE='CUSTOMER'");
		HashMap custListMap = new HashMap();
		Hashtable custTable = new Hashtable();
		custTable.put("customerList", list);
		custListMap.put("customerTable", custTable);
		AMLog.debug("[SP-UM-It360SPUtil] CUSTOMER-LIST : "+custListMap);
		return custListMap;
	}


	/**
	 * Returns null when either argument is null or the result set is null. "nfabvids" reads IG_ID
	 * and "opmbvnames" reads BV_NAME. Any other listType leaves the column name empty; the lookup
	 * on it throws, the exception is printed, and the list, if already created, comes back empty.
	 */
	public static ArrayList getBVIdsForResouceIds(String resIds, String listType) {
		ArrayList toReturn = null;
		ResultSet rs = null;
		if(resIds!=null && listType!=null){
			String colName = new String();
			if(listType.equals("nfabvids")){
				colName = "IG_ID";
			}else if(listType.equals("opmbvnames")){
				colName = "BV_NAME";
			}
			// Ids go through toIdList, so only parsed numbers reach the SQL. If none parse, the IN
			// list is empty.
			String query = "select BV_NAME, IG_ID from BS_Integ_Info where BS_ID in ("+toIdList(resIds)+")";
			AMLog.debug("[SP-UM-It360SPUtil] BS_INTEG_QUERY : "+query);
			AMLog.debug("[SP-UM-It360SPUtil] BS_INTEG_COL_NAME : "+colName);
			try{
				// The instance returned here is discarded, and the query runs through the static
				// executeQueryStmt.
				AMConnectionPool.getInstance();
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs!=null){
					toReturn = new ArrayList();
					while(rs.next()){
						// Null and empty column values are skipped, so the list holds only
						// non-empty strings.
						if(rs.getString(colName)!=null && !rs.getString(colName).equals("")){
							toReturn.add(rs.getString(colName));
						}
					}
				}
				AMLog.debug("[SP-UM-It360SPUtil] BS_INTEG_COL_NAME_LIST : "+toReturn);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				try{
					// The result set is closed in finally, so it is released even when reading
					// throws.
					if(rs!=null){
						rs.close();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return toReturn;
	}

	/**
	 * Splits on commas, trims each part and keeps only values that Long.parseLong accepts, joined
	 * by single commas. For example, "12, abc ,7" gives "12,7" and logs "abc". A sign such as "-3"
	 * is kept because parseLong accepts it.
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		String[] parts = ids.split(",");
		for(int i=0; i<parts.length; i++){
			String id = parts[i].trim();
			try{
				long value = Long.parseLong(id);
				if(sb.length()>0){
					sb.append(",");
				}
				sb.append(value);
			}
			catch(NumberFormatException e){
				AMLog.debug("[SP-UM-It360SPUtil] IGNORING INVALID BS_ID : "+id);
			}
		}
		return sb.toString();
	}

}
