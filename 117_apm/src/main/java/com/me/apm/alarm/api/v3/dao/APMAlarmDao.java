/*
 * Reads alarm, event, attribute and monitor-hierarchy data for the v3 alarm API. getAlerts drives
 * the main path. frameQuery stitches an optional CUSTOMFIELDMONITORS CTE, the recursive
 * ManagedObjectHierarchy, ANNODETAILS and ALERTDETAILS into one WITH statement, and
 * setPreparedStatementValues then fills its placeholders. The SQL builders and the binder must
 * agree on placeholder count and order. getManagedObjectCTE stores the filtered resource ids back
 * into the request, and the binder reads them, so the query must be framed before values are
 * bound. The remaining methods are standalone lookups that open and close their own statements.
 */
package com.me.apm.alarm.api.v3.dao;

import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.struts.beans.ClientDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.alarm.api.v3.model.ListAlarmsRequestDTO;
import com.me.apm.alarm.api.v3.model.ListAlarmsResponseDTO;
import com.me.apm.alarm.api.v3.model.MoDetails;
import com.me.apm.alarm.api.v3.util.APMAlarmUtil;
import com.me.apm.common.api.request.APMPaginationRequestDTO;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.response.APMPaginationResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.ws.rs.core.Response;

/**
 * Declares no fields, so instances keep no state between calls; each method gets and releases its
 * own statements and result sets through AMConnectionPool.
 */
public class APMAlarmDao {
	
	/**
	 * Returns the threshold-enabled attributes of one resource type as maps with DISPLAYNAME and
	 * ATTRIBUTEID keys. Type 1 attributes and the attribute whose id is monitorHealthID are left
	 * out.
	 */
	public List<HashMap<String, String>> getAttributesForMoType(String moType, int monitorHealthID) {
		List<HashMap<String, String>> attributesList = new ArrayList<>();
		PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT attr.DISPLAYNAME,attr.ATTRIBUTEID FROM AM_ATTRIBUTES attr INNER JOIN AM_ATTRIBUTES_EXT ext ON attr.ATTRIBUTEID=ext.ATTRIBUTEID AND ext.ENABLE_THRESHOLD=1 AND attr.RESOURCETYPE=? AND attr.TYPE NOT IN (1) AND attr.ATTRIBUTEID NOT IN ("+monitorHealthID+") ORDER BY attr.DISPLAYNAME");
			ps.setString(1, moType);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				String displayName = rs.getString("DISPLAYNAME");
				Long attributeId = rs.getLong("ATTRIBUTEID");
				HashMap<String, String> attributeDetailsMap = new HashMap<>();
				attributeDetailsMap.put("DISPLAYNAME", FormatUtil.getString(displayName));
				attributeDetailsMap.put("ATTRIBUTEID", attributeId.toString());
				attributesList.add(attributeDetailsMap);
			}
		} catch (Exception e) {
			// On any error the stack trace is printed and the rows collected so far are still
			// returned, so callers may get a partial or empty list.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// SQL already orders by the raw column, but the map holds FormatUtil.getString output, so
		// the list is sorted again on those stored strings.
		if(!attributesList.isEmpty()) {
			Collections.sort(attributesList, new Comparator<HashMap<String, String>>() {
						@Override
						public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
							return o1.get("DISPLAYNAME").compareTo(o2.get("DISPLAYNAME"));
						}
					});
		}
		return attributesList;
	}
	
	/**
	 * Runs the caller's SQL text exactly as given. That SQL must return SEVERITY, TEXT and TTIME
	 * columns, where TTIME holds epoch milliseconds as a string.
	 */
	public List<HashMap<String, Object>> getEventHistory(String query) {
		List<HashMap<String, Object>> eventHistory = new ArrayList<>();
		PreparedStatement ps = null;
        ResultSet rs = null;
		 try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
        		String severity = rs.getString("SEVERITY");
        		String text = rs.getString("TEXT");
        		// TTIME is parsed as a long and formatted in the JVM's default locale with medium
        		// date and time styles; a non-numeric value throws and ends the loop.
        		String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(Long.parseLong(rs.getString("TTIME"))));
        		// Double quotes in the event text become single quotes before the text is put into
        		// the map.
        		text = text.replaceAll("\"", "'");
        		HashMap<String, Object> eventDetailsMap = new HashMap<>();
        		eventDetailsMap.put("SEVERITY", severity);
        		eventDetailsMap.put("TEXT", text);
        		eventDetailsMap.put("TTIME", time);
        		eventHistory.add(eventDetailsMap);
        	}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns whatever rows were read before the failure.
			return eventHistory;
		}
		 finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
		return eventHistory;
	}
	
	/**
	 * Lists the threshold-enabled attributes for the monitor type of resource `source`, found by
	 * joining AM_ManagedObject on its TYPE. Type 1 attributes are excluded in SQL.
	 */
	public List<Integer> getAttributeIds(Long source) {
		List<Integer> attributeIds = new ArrayList<>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT attr.TYPE,attr.ATTRIBUTEID FROM AM_ATTRIBUTES attr INNER JOIN AM_ATTRIBUTES_EXT ext ON attr.ATTRIBUTEID=ext.ATTRIBUTEID AND ext.ENABLE_THRESHOLD=1 AND attr.TYPE NOT IN (1) INNER JOIN AM_ManagedObject mo ON mo.TYPE=attr.RESOURCETYPE AND mo.RESOURCEID="+source);
			while (rs.next()) {
				int attrType = rs.getInt("TYPE");
				int attrId = rs.getInt("ATTRIBUTEID");
				// Type 2 attributes are dropped when DBUtil.isParentMonitor reports this resource
				// as a parent monitor; the check runs once per type 2 row.
				if( attrType == 2 && DBUtil.isParentMonitor(source.intValue())) {
						continue;
				}
				attributeIds.add(attrId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return attributeIds;
		}
		 finally{
				AMConnectionPool.closeResultSet(rs);
			}
		return attributeIds;
	}
	
	/**
	 * Counts Event rows for one source whose CATEGORY is any of the given attribute ids, built as
	 * an IN list. Returns 0 if the query fails or returns no row.
	 */
	public long getTotalEventCount(Long source, List<Integer>attributeIds) {
		long totalEventCount = 0;
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuffer queryBuffer = new StringBuffer();
		String prefix = "";
		try {
			queryBuffer.append("SELECT COUNT(ID) FROM Event");
			queryBuffer.append(" WHERE SOURCE="+source);
			queryBuffer.append(" AND CATEGORY IN (");
			for(Integer attributeId : attributeIds) {
				queryBuffer.append(prefix);
				// Each id is wrapped in single quotes, so CATEGORY is compared against string
				// literals, e.g. ids [5, 7] give "IN ('5','7')".
				queryBuffer.append("'"+attributeId+"'");
				prefix = ",";
			}
			queryBuffer.append(")");
			ps = AMConnectionPool.getPreparedStatement(queryBuffer.toString());
			rs = AMConnectionPool.executeQuery(ps);
			
			 if (rs.next()) {
				 // The count is read with getInt and widened to long.
				 totalEventCount = rs.getInt(1);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			return totalEventCount;
		}
		 finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
		return totalEventCount;
	}
	
	/**
	 * Walks the parent-child tree below resourceId depth-first, adding each child to moListMap
	 * under a type key. The same map is passed down every recursive call and returned, so one call
	 * collects the whole subtree. Child types in childMonitorTypes are excluded at every level.
	 */
	public static TreeMap<String, List<MoDetails>> getMoListForMonitor(Long resourceId, List<String> childMonitorTypes, TreeMap<String, List<MoDetails>> moListMap) {
		PreparedStatement ps = null, ps1 = null;
		ResultSet rs = null,rs1 = null;
		String parentName = "";
		String parentType = "";
		try {
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append("SELECT mo.RESOURCEID,mo.DISPLAYNAME,mo.TYPE FROM AM_ManagedObject mo ");
			queryBuffer.append("INNER JOIN AM_PARENTCHILDMAPPER pc ON pc.CHILDID=mo.RESOURCEID ");
			queryBuffer.append("AND pc.PARENTID=? ");
			// getInPreparedStmt supplies one placeholder per excluded type; these are bound from
			// index 2 onward, after the PARENTID placeholder at index 1.
			if(childMonitorTypes.size() > 0) {
				queryBuffer.append("AND mo.TYPE NOT"+DBQueryUtil.getInPreparedStmt(childMonitorTypes.size()));
			}
			queryBuffer.append("ORDER BY mo.TYPE,mo.DISPLAYNAME");
			
			// Looks up the parent's own name and type. If the row is missing, both stay empty and
			// no name trimming happens below.
			ps1 = AMConnectionPool.getPreparedStatement("SELECT RESOURCENAME,TYPE FROM AM_ManagedObject where RESOURCEID = ?");
			ps1.setLong(1, resourceId);
			rs1 = AMConnectionPool.executeQuery(ps1);
			if(rs1.next()) {
				parentName = rs1.getString("RESOURCENAME");
				parentType = rs1.getString("TYPE");
			} 
			
			ps = AMConnectionPool.getPreparedStatement(queryBuffer.toString());
			ps.setLong(1, resourceId);
			for(int i=0;i<childMonitorTypes.size();i++){
				ps.setString(i + 2, childMonitorTypes.get(i));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				Long moResId = rs.getLong("RESOURCEID");
				String moDisplayName = rs.getString("DISPLAYNAME");
				String moType = rs.getString("TYPE");
				String moTypeDispName = rs.getString("TYPE");
				// The grouping key is the segment after the first underscore, e.g. "A_B_C" gives
				// "B"; a type without an underscore is used as-is.
				moTypeDispName = moTypeDispName.indexOf("_")==-1 ? moTypeDispName : moTypeDispName.split("_")[1];
				if(!moListMap.containsKey(moTypeDispName)) {
					moListMap.put(moTypeDispName, new ArrayList<MoDetails>());
				}
				// For these operating-system parent types, the child's display name is trimmed of
				// a "parentName:type-" prefix.
				if((parentType.toLowerCase().indexOf("windows") != -1 || parentType.equals("Node") || parentType.equals("Linux") || parentType.equals("SUN") || parentType.equals("SUN PC") || parentType.equals("AIX") || parentType.equals("AS400/iSeries") || parentType.equals("HP-UX") || parentType.equals("HP-TRU64") || parentType.equals("FreeBSD") || parentType.equals("Mac OS") || parentType.toLowerCase().indexOf("novell") != -1)) {
					// Example: parent "host1", type "Disk", display "host1:DiskUtilization-C:".
					// The name does not contain "Disk -", so fullName becomes
					// "host1:DiskUtilization-" and the stored name is "C:".
					String fullName = parentName+":"+moType;
					if(moType.equals("Disk")) {
						fullName = parentName+":"+"DiskUtilization";
					}
					if(moDisplayName.contains(moType + " -")) {
						fullName = fullName + " -";
					}
					else {
						fullName = fullName + "-";
					}
					if(moDisplayName.contains(fullName)) {
						int index = moDisplayName.indexOf(fullName);
						moDisplayName = moDisplayName.substring(index+fullName.length());
					}
				}
				// Backslashes in the display name are doubled before it is stored.
				moDisplayName = moDisplayName.replace("\\","\\\\");
				moListMap.get(moTypeDispName).add(new MoDetails(moResId, moDisplayName, moType));
			// Recurses into the child with the same exclusion list and map. Each level issues its
			// own two queries, so work grows with the size of the subtree.
			getMoListForMonitor(moResId, childMonitorTypes, moListMap);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// An exception at any level returns the map as it stands. A parent call then carries
			// on with its next row.
			return moListMap;
		}
		 finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
				AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);		}
		return moListMap;
	} 
	
	/**
	 * Builds and runs the alarm list query, maps each row into a ListAlarmsResponseDTO, and
	 * attaches pagination metadata. SQL failures are rethrown as INTERNAL_DAO_ERROR and any other
	 * failure as INTERNAL_SERVER_ERROR, both with status 500.
	 */
	public APMAPIResponseDTO getAlerts(ListAlarmsRequestDTO params, APMPaginationRequestDTO paginationParams, APMUser userDetails) throws APMAPIException {
        APMAPIResponseDTO responseData = new APMAPIResponseDTO();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            List<ListAlarmsResponseDTO> alarms = new ArrayList<>();
            int totalRecords = 0;
	        // Framing must happen before binding, because getManagedObjectCTE records the filtered
	        // resource ids on params and setPreparedStatementValues reads them to decide which
	        // placeholders exist.
	        String query = frameQuery(params, paginationParams, userDetails);
	        ps = AMConnectionPool.getPreparedStatement(query);
	        setPreparedStatementValues(params, ps);
	        Long startTime = System.currentTimeMillis();
	        rs = AMConnectionPool.executeQuery(ps);
	        AMLog.debug("APMAlarmDao :: getAlerts() :: Query execution time :: " + (System.currentTimeMillis() - startTime));
    		while (rs.next()) {
	        	ListAlarmsResponseDTO alarmDetails = new ListAlarmsResponseDTO();
	        	long resourceId = rs.getLong("RESOURCEID");	
	        	alarmDetails.setResourceId(resourceId);
	        	alarmDetails.setDisplayName(rs.getString("DISPLAYNAME"));
	        	String monitorType = rs.getString("MONITORTYPE");
	        	// Falls back to the raw monitor type when the resource type has no display name.
	        	String monitorTypeDisplayName =rs.getString("TYPEDISPLAYNAME")!=null ? rs.getString("TYPEDISPLAYNAME") : monitorType;
	        	alarmDetails.setMonitorType(monitorType);	
	        	alarmDetails.setMonitorTypeDisplayName(FormatUtil.getString(monitorTypeDisplayName));	
	        	long parentResourceId = rs.getLong("PARENTMONITORID");
	        	// getLong returns 0 for a SQL NULL, so a top-level monitor, whose PARENTMONITORID
	        	// is NULL in the hierarchy CTE, is reported with parent id -1 and empty parent
	        	// name and type.
	        	if(parentResourceId == 0){
	        		alarmDetails.setParentResourceId(-1L);	
	            	alarmDetails.setParentMonitorName("");
	            	alarmDetails.setParentMonitorType("");
	        	}
	        	else{
	        		alarmDetails.setParentResourceId(parentResourceId);	
	            	alarmDetails.setParentMonitorName(rs.getString("PARENTMONITORNAME"));
	            	alarmDetails.setParentMonitorType(rs.getString("PARENTTYPE"));
	        	}
	        	// TOTALRECORDS comes from count(*) over() and has the same value on every row, so
	        	// keeping the last row's value is enough. With no rows the total stays 0.
	        	totalRecords = rs.getInt("TOTALRECORDS");
		        int severity = rs.getInt("SEVERITY");
		        int attributeType = rs.getInt("ATTRIBUTETYPE");
		        alarmDetails.setSeverity(severity);
	        	// The severity text depends on both the severity and the attribute type.
	        	alarmDetails.setSeverityText(APMAlarmUtil.getSeverityText(severity,attributeType));	
	        	alarmDetails.setAlertCreationTime(FormatUtil.formatDT(rs.getString("CREATETIME")));	
	        	long modTime = rs.getLong("MODTIME");
	        	alarmDetails.setAlertModifiedTimeInMillis(modTime);
	        	alarmDetails.setAlertModifiedTime(FormatUtil.formatDT(String.valueOf(modTime)));	
	        	alarmDetails.setPrettyTime(APMAlarmUtil.convertMillisToPrettyTime((System.currentTimeMillis() - modTime)));
	        	alarmDetails.setMessage(rs.getString("MMESSAGE"));	
	        	String technician = rs.getString("WHO");
	        	// An unacknowledged alert stores the string "NULL" in WHO; it is reported as an
	        	// empty technician.
	        	alarmDetails.setTechnician("NULL".equals(technician) ? "" : technician);
	        	alarmDetails.setAttributeId(rs.getLong("ATTRIBUTEID"));
	        	alarmDetails.setAttributeName(rs.getString("ATTRIBUTE"));	
	        	alarmDetails.setAttributeDisplayName(FormatUtil.getString(rs.getString("ATTRIBUTEDISPLAYNAME")));	
	        	// ANNODETAILS is left-joined, so COUNT is NULL when an alert has no annotation;
	        	// getInt then returns 0 and the flag is false.
	        	alarmDetails.setAnnotationAdded(rs.getInt("COUNT") > 0);
	        	String latestNote = rs.getString("LATESTNOTE");
	        	alarmDetails.setLatestNote(latestNote != null ? latestNote : "");	
	        		        	
	            String managedServerName = "";            
	            // The managed server name is looked up per row only when running as the admin
	            // server; otherwise it stays empty.
	            if (EnterpriseUtil.isAdminServer()){
	            	managedServerName = EnterpriseUtil.getManagedServerNameWithPort(String.valueOf(resourceId));		            	
	            }
	            alarmDetails.setManagedServerName(managedServerName);
	            alarms.add(alarmDetails);
        	}
    		APMPaginationResponseDTO paginationData = new APMPaginationResponseDTO();
    		paginationData.setPage(paginationParams.getPage());
    		paginationData.setRecords(alarms.size());
    		// records is the size of this page, while total is the count of all matching rows
    		// across pages.
    		paginationData.setTotal(totalRecords);
    		responseData.setData(alarms);
    		responseData.setMeta(paginationData);
        } catch (SQLException e){
            AMLog.debug("APMAlarmService :: getAlerts() :: Error occurred :: " + e.getMessage());
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_DAO_ERROR);
        } catch (Exception e){
            AMLog.debug("APMAlarmService :: getAlerts() :: Error occurred :: " + e.getMessage());
            e.printStackTrace();
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return responseData;
    }

	/**
	 * Assembles the full statement: "WITH" (plus "RECURSIVE" except on MSSQL), an optional
	 * CUSTOMFIELDMONITORS CTE, ManagedObjectHierarchy, ANNODETAILS, then ALERTDETAILS with its
	 * outer select, sorting and paging. The CTE order matters because each later CTE reads the
	 * earlier ones.
	 */
	public String frameQuery(ListAlarmsRequestDTO params, APMPaginationRequestDTO paginationParams, APMUser userDetails) {
        StringBuilder sql = new StringBuilder();
        sql.append("WITH ").append(DBQueryUtil.isMssql() ? "" : "RECURSIVE ");
		boolean customFieldFilterPresent = (params.getCustomFieldName() != null && params.getCustomFieldValue() != null && params.getCustomFieldType() != null);
        // The custom-field CTE is added only when name, value and type are all present.
        // getManagedObjectCTE then filters on CUSTOMFIELDMONITORS under the same condition.
        if(customFieldFilterPresent){
        	sql.append(getCustomFieldsCTE(params));
        	sql.append(", ");
        }
        sql.append(getManagedObjectCTE(params, userDetails));
        sql.append(", ");
        sql.append(getAnnotationCTE());
        sql.append(", ");
        StringBuilder coreQuery = new StringBuilder(getAlarmQuery(params));
        int page = paginationParams.getPage();
        int limit = paginationParams.getRows();
        // Example: page 3 with 25 rows gives offset (3-1)*25 = 50. A limit of 0 or less disables
        // paging, and the whole result is returned.
        int offset = (limit > 0) ? (page - 1)*limit : 0;
        coreQuery.append(APMAlarmDao.getSortByCondition(params));
        if (limit > 0) {
        		if(DBQueryUtil.isPgsql()) {
        			sql.append(DBQueryUtil.addLimit(coreQuery.toString(), offset, limit, "", true));
        		}
        		else {
        			// OFFSET ... FETCH needs an ORDER BY, so "ORDER BY (SELECT NULL)" is added
        			// when no sort column was requested. getSortByCondition contributes only a
        			// space in that case.
        			sql.append(coreQuery).append(params.getSortByColumn() == null ? "ORDER BY (SELECT NULL) " : "").append("OFFSET ").append(offset).append(" ROWS FETCH NEXT ").append(limit).append(" ROWS ONLY");
        		}
        }else {
        	sql.append(coreQuery);
        }
        AMLog.debug("APMAlarmDao :: frameQuery() :: query :: " + sql);
        return sql.toString();
    }
	
	/**
	 * Binds values in the order frameQuery emits placeholders. Order: two custom-field values,
	 * then the anchor type or category list, then the recursive-member type or category list, then
	 * the ALERTDETAILS type list and category list. Any change to a builder's placeholders must be
	 * mirrored here.
	 */
	public void setPreparedStatementValues(ListAlarmsRequestDTO params, PreparedStatement ps) throws Exception {
		int i = 1;
    	List<String> monitorTypes = params.getMonitorTypeList();
    	List<String> categories = params.getCategoryList();
        List<Long> resourceIds = params.getFilteredResourceIdsList();
        // Mirrors getCustomFieldsCTE, which writes its two placeholders only when the field type
        // maps to a non-blank table name. The first element is bound to the field display name and
        // the second to the value.
        if(params.getCustomFieldName() != null && params.getCustomFieldValue() != null && params.getCustomFieldType() != null
        		&& MyFieldUtil.FieldMETA.getTableName(params.getCustomFieldType()) != null && !MyFieldUtil.FieldMETA.getTableName(params.getCustomFieldType()).trim().isEmpty()){
    		String[] fieldDisplayNames = MyFieldUtil.getEtoNKeyNameFromDisplayName(params.getCustomFieldName(), params.getCustomFieldValue());
    		ps.setString(i++, fieldDisplayNames[0]);
    		ps.setString(i++, fieldDisplayNames[1]);
    	}
        // The anchor filters on type or category only when no resource ids survived filtering and
        // no custom field is set. A non-empty filtered id list is stored on params by
        // getManagedObjectCTE.
        if(resourceIds.isEmpty() && (params.getCustomFieldName() == null || params.getCustomFieldValue() == null || params.getCustomFieldType() == null)) {
        	if(monitorTypes != null && !monitorTypes.isEmpty()) {
            	for(String monitorType: monitorTypes) {
            		ps.setString(i++, monitorType);
            	}
            }
            else if(categories != null && !categories.isEmpty()) {
            	for(String category: categories) {
            		ps.setString(i++, category);
            	}
            }
        }
        // Matches the recursive member's IN list, which takes monitor types if present and
        // otherwise categories.
        if(monitorTypes != null && !monitorTypes.isEmpty()) {
        	for(String monitorType: monitorTypes) {
        		ps.setString(i++, monitorType);
        	}
        }
        else if(categories != null && !categories.isEmpty()) {
        	for(String category: categories) {
        		ps.setString(i++, category);
        	}
        }
   
        // ALERTDETAILS may filter on both lists, so both are bound here independently, types
        // first.
        if(monitorTypes != null && !monitorTypes.isEmpty()) {
        	for(String monitorType: monitorTypes) {
        		ps.setString(i++, monitorType);
        	}
        }
        if(categories != null && !categories.isEmpty()) {
        	for(String category: categories) {
        		ps.setString(i++, category);
        	}
        }
	}
	
	/**
	 * Builds the recursive ManagedObjectHierarchy CTE. The anchor selects top-level monitors
	 * matching the filters, and the recursive member follows AM_PARENTCHILDMAPPER down to
	 * children.
	 */
	public StringBuilder getManagedObjectCTE(ListAlarmsRequestDTO params, APMUser userDetails) {
		StringBuilder sql = new StringBuilder();
		List<Long> resourceIds = params.getResourceIdList();
		List<Long> monitorGroupIds = params.getMonitorGroupIdList();
        params.getAttributeIdList();
        List<String> monitorNames = params.getMonitorNameList();
		List<String> monitorGroups = params.getMonitorGroupList();
        List<String> monitorTypes = params.getMonitorTypeList();
        List<String> categories = params.getCategoryList();
        sql.append("ManagedObjectHierarchy AS ( ");
        sql.append("SELECT m.RESOURCEID, m.DISPLAYNAME, m.TYPE AS MONITORTYPE, mr.DISPLAYNAME AS TYPEDISPLAYNAME, ");
        if(DBQueryUtil.isMssql()) {
        	sql.append("CAST(NULL AS BIGINT) AS PARENTMONITORID, CAST(NULL AS NVARCHAR(515)) AS PARENTMONITORNAME, ");
        }
        else {
        	sql.append("NULL :: BIGINT AS PARENTMONITORID, NULL :: VARCHAR AS PARENTMONITORNAME, ");
        }
        // In anchor rows PARENTTYPE is the monitor's own type and LEVEL is 1; parent id and name
        // are typed NULLs so the union columns line up.
        sql.append("m.TYPE AS PARENTTYPE, mr.RESOURCEGROUP AS CATEGORY, 1 as LEVEL ");
        sql.append("FROM AM_ManagedObject m ");
        sql.append("INNER JOIN AM_ManagedResourceType mr on mr.RESOURCETYPE=m.TYPE ");
        boolean customFieldFilterPresent = (params.getCustomFieldName() != null && params.getCustomFieldValue() != null && params.getCustomFieldType() != null);
        if(customFieldFilterPresent){
        	// Limits anchor monitors to those returned by the CUSTOMFIELDMONITORS CTE.
        	sql.append("AND m.RESOURCEID IN (SELECT * FROM CUSTOMFIELDMONITORS) ");
        }      
        // Filtering by monitor names or ids excludes monitor groups (type HAI) from the anchor.
        if(!monitorNames.isEmpty() || !resourceIds.isEmpty()) {
        	sql.append("AND m.TYPE != 'HAI' ");
        }
        if(!monitorNames.isEmpty()) {
       		// Resolves names to ids and appends -1 so the list stays non-empty even when no name
       		// resolves, and the IN filter is still written.
       		resourceIds = DBUtil.getResourceIdsForDisplayNames(monitorNames);
       		resourceIds.add(-1L);
        }
        
		// Any monitor-group filter restricts the anchor to HAI rows.
		if (params.isOnlyMonitorGroups() || params.getMonitorGroup() != null || !monitorGroupIds.isEmpty()) {
            sql.append("AND m.TYPE = 'HAI' ");
        }
		 if(monitorGroups != null && !monitorGroups.isEmpty()) {
			 // Group names replace any ids resolved from monitor names, again with -1 appended.
			 resourceIds = DBUtil.getResourceIdsForDisplayNames(monitorGroups);
			 resourceIds.add(-1L);
		 }
		 if(monitorGroupIds != null && !monitorGroupIds.isEmpty()) {
			 resourceIds.addAll(monitorGroupIds);
		 }
		 if(resourceIds != null) {
			 // For DELEGATEDADMIN and OPERATOR roles, requested ids are kept only if ClientDBUtil
			 // lists them for the user. With no requested ids, the user's monitor groups are used,
			 // or just -1 when there are none.
			 boolean isPrevilegedUser = "DELEGATEDADMIN".equalsIgnoreCase(userDetails.getRole()) || "OPERATOR".equalsIgnoreCase(userDetails.getRole());
			 List<Long> filteredResourceIds = new ArrayList<>();
			
			 if(isPrevilegedUser){
		     	String userName = userDetails.getName();
		     	if(!resourceIds.isEmpty()){
					Vector<String> associatedResourceIds = ClientDBUtil.getResourceIdentity(userName); 
		            for(long resID : resourceIds) {
		             if(associatedResourceIds.contains(String.valueOf(resID))) {
		            	 	filteredResourceIds.add(resID);
		             	}
		            }
			    } else {
				    Vector<String> associatedGroupIds = ClientDBUtil.getAssociatedMonitorGroupsForOwner(userName);
				    for(String groupID : associatedGroupIds){
					    filteredResourceIds.add(Long.parseLong(groupID));
				    }
				    if(filteredResourceIds.isEmpty()){
					    filteredResourceIds.add(-1L);
				    }
			    }
				AMLog.debug("APMAlarmService :: getManagedObjectCTE() :: filteredResourceIds length :: " + filteredResourceIds.size());
				
			} else {
				filteredResourceIds.addAll(resourceIds);
			}
			 
			if(!filteredResourceIds.isEmpty()) {
		        // The list always starts with -1, e.g. ids [10, 20] produce "IN (-1,10,20)".
		        sql.append("AND m.RESOURCEID IN (-1,");
		        for(int i=0;i<filteredResourceIds.size();i++) {
		        	if(i > 0) {
		        		sql.append(",");
		        	}
		        	sql.append(filteredResourceIds.get(i));
		        }
	        	sql.append(") ");
	        	// Recording the ids here is what lets setPreparedStatementValues skip the anchor's
	        	// type or category placeholders.
	        	params.setFilteredResourceIdsList(filteredResourceIds);
		    }
			else{
				// With no surviving ids, the anchor falls back to a type or category filter;
				// monitor types take precedence over categories.
				if (!(params.getCustomFieldName() != null && params.getCustomFieldValue() != null && params.getCustomFieldType() != null)){
					if(monitorTypes != null && !monitorTypes.isEmpty()) {
			            sql.append("AND m.TYPE ").append(DBQueryUtil.getInPreparedStmt(monitorTypes.size()));
			        }
			        else if(categories != null && !categories.isEmpty()) {
			            sql.append("AND mr.RESOURCEGROUP ").append(DBQueryUtil.getInPreparedStmt(categories.size()));
			        }
				}
				// Ids were requested but none passed the role filter, so only -1 is allowed.
				if(!resourceIds.isEmpty()){
					sql.append("AND m.RESOURCEID IN (-1) ");
				}
			}
		 }
        // MSSQL requires UNION ALL between the anchor and the recursive member; other databases
        // use UNION, which removes duplicate rows.
        sql.append("UNION ").append(DBQueryUtil.isMssql() ? " ALL " : "");
        sql.append("SELECT pcm.CHILDID, m.DISPLAYNAME, m.TYPE AS MONITORTYPE, mr.DISPLAYNAME AS TYPEDISPLAYNAME, ");
        if(DBQueryUtil.isMssql()) {
        	// A child with its own managed resource type restarts as a top-level monitor with no
        	// parent. A child without one inherits the parent's id, name, type and category as a
        	// sub-component.
        	sql.append("CASE WHEN mr.RESOURCETYPE IS NOT NULL THEN CAST(NULL AS BIGINT) ELSE mh.RESOURCEID END AS PARENTMONITORID, ");
        	sql.append("CASE WHEN mr.RESOURCETYPE IS NOT NULL THEN CAST(NULL AS NVARCHAR(515)) ELSE mh.DISPLAYNAME END AS PARENTMONITORNAME, ");
        }
        else {
        	sql.append("CASE WHEN mr.RESOURCETYPE IS NOT NULL THEN NULL ELSE mh.RESOURCEID END AS PARENTMONITORID, ");
        	sql.append("CASE WHEN mr.RESOURCETYPE IS NOT NULL THEN NULL ELSE mh.DISPLAYNAME END AS PARENTMONITORNAME, ");
        }
        sql.append("CASE WHEN mr.RESOURCETYPE IS NOT NULL THEN m.TYPE ELSE mh.MONITORTYPE END AS PARENTTYPE, ");
			sql.append("COALESCE(mr.RESOURCEGROUP, mh.CATEGORY) AS CATEGORY, ");
			// Typed children restart at level 1 and sub-components add one, so the level counts
			// depth along chains of untyped sub-components.
			sql.append("CASE WHEN mr.RESOURCETYPE IS NOT NULL THEN 1 ELSE mh.LEVEL + 1 END AS LEVEL ");
	        sql.append("FROM AM_PARENTCHILDMAPPER pcm ");
	        sql.append("INNER JOIN ManagedObjectHierarchy mh ON pcm.PARENTID = mh.RESOURCEID ");
	        sql.append("INNER JOIN AM_ManagedObject m ON pcm.CHILDID = m.RESOURCEID ");
	        // Only with includeSubLevel is the resource type joined optionally, which is what lets
	        // untyped sub-components appear at all.
	        if(params.isIncludeSubLevel() != null && params.isIncludeSubLevel()) {
	        	if(DBQueryUtil.isMssql()) {
	        		sql.append("OUTER APPLY (SELECT * FROM AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCETYPE = m.TYPE) mr ");
	        	}
	        	else {
	        		sql.append("LEFT JOIN AM_ManagedResourceType mr on mr.RESOURCETYPE=m.TYPE ");
	        	}
	        }
	        else {
	        	sql.append("INNER JOIN AM_ManagedResourceType mr on mr.RESOURCETYPE=m.TYPE ");
	        }
	        // Rows deeper than level 15 are not expanded further.
	        sql.append("WHERE mh.LEVEL <= 15 ");
	            if(params.isOnlyMonitorGroups()) {
		            	sql.append("AND mr.RESOURCETYPE = 'HAI' ");
		            }
	            if(monitorTypes != null && !monitorTypes.isEmpty()) {
	            	// Keeps monitor groups, untyped sub-components (mapped to 'childmo') and
	            	// children of the listed types. The category branch compares RESOURCEGROUP the
	            	// same way.
	            	sql.append("AND COALESCE(mr.RESOURCETYPE, 'childmo') IN ('HAI', 'childmo'");
	            	for(int i=0;i<monitorTypes.size();i++) {
		            	sql.append(",?");
		            }
		            sql.append(") ");
	            }
	            else if(categories != null && !categories.isEmpty()) {
	            	sql.append("AND COALESCE(mr.RESOURCEGROUP, 'childmo') IN ('HAI', 'childmo'");
	            	for(int i=0;i<categories.size();i++) {
		            	sql.append(",?");
		            }
		            sql.append(") ");
	            }
	      
        sql.append(") ");
        return sql;
	}
	
	/**
	 * Returns an ORDER BY clause plus a trailing space, or only a space when no sort column is
	 * set. DISPLAYNAME sorts case-insensitively.
	 */
	public static String getSortByCondition(ListAlarmsRequestDTO params){
        StringBuilder condition = new StringBuilder();
        if (params.getSortByColumn() != null) {
            String sortBy = params.getSortByColumn();
            if(sortBy.equals("DISPLAYNAME")){
                condition.append("ORDER BY UPPER(DISPLAYNAME) ");
            } else {
              // MODTIME is matched case-insensitively; any other column sorts by SEVERITY.
              condition.append("ORDER BY ").append(sortBy.equalsIgnoreCase("MODTIME") ? "MODTIME " : "SEVERITY ");
          }
          condition.append(params.getSortByType().equalsIgnoreCase("ASC") ? "ASC" : "DESC");
        }
        // The sort direction is ASC only for "ASC" in any case, and DESC for every other value.
        return condition.append(" ").toString();
    }
	
	/**
	 * Builds the CUSTOMFIELDMONITORS CTE listing resource ids whose custom field, found by display
	 * name, has the given value. Returns an empty string unless name, value and type are all set.
	 */
	public static String getCustomFieldsCTE(ListAlarmsRequestDTO params) {
		StringBuilder sql = new StringBuilder();
		if(params.getCustomFieldName() != null && params.getCustomFieldValue() != null && params.getCustomFieldType() != null){
			String tableName = MyFieldUtil.FieldMETA.getTableName(params.getCustomFieldType());
			sql.append("CUSTOMFIELDMONITORS AS( ");
			if(tableName != null && ! tableName.trim().isEmpty()){
				sql.append("SELECT RESOURCEID ");
				sql.append("FROM ").append(tableName).append(" cm ");
				sql.append("INNER JOIN AM_MYFIELDS_TEMPLATEDATA mt ON mt.VALUEID = cm.VALUEID ");
				sql.append("INNER JOIN AM_MYFIELDS_METADATA mm ON mm.FIELDID=mt.FIELDID ");
				sql.append("WHERE mm.DISPLAYNAME = ? ");
				sql.append("AND mt.VALUE = ? ");
			} else {
				// When the field type has no table, the CTE yields the single id -1 and has no
				// placeholders, matching the binder's same table-name check.
				sql.append("SELECT -1 AS RESOURCEID");
			}
			sql.append(")");
		}
		return sql.toString();
	}
	
	
	/**
	 * Gives one row per annotated entity from its annotations at the latest MODTIME, with that
	 * note as LATESTNOTE. COUNT(*) counts only rows sharing that time and note, and getAlerts
	 * tests it only for being positive.
	 */
	public static String getAnnotationCTE() {
		return "ANNODETAILS AS (SELECT main.ENTITY, COUNT(*) AS COUNT, MAX(main.MODTIME) AS LATESTTIME, main.NOTES AS LATESTNOTE FROM ANNOTATION main JOIN (SELECT ENTITY, MAX(MODTIME) AS MAXTIME FROM ANNOTATION GROUP BY ENTITY) sub ON main.ENTITY = sub.ENTITY AND main.MODTIME = sub.MAXTIME GROUP BY main.ENTITY, main.MODTIME, main.NOTES ) ";
	}
	/**
	 * Builds ALERTDETAILS by joining alerts to the hierarchy on SOURCE and to attributes on
	 * CATEGORY, then the outer select with total count and severity filter.
	 */
	public static String getAlarmQuery(ListAlarmsRequestDTO params) {
		StringBuilder sql = new StringBuilder();
        List<String> monitorTypes = params.getMonitorTypeList();
        List<String> categories = params.getCategoryList();
        sql.append("ALERTDETAILS AS ( ");
        // On MSSQL the hierarchy uses UNION ALL, and DISTINCT over rows led by a.ENTITY collapses
        // repeated matches.
        sql.append(DBQueryUtil.isMssql() ? "SELECT DISTINCT a.ENTITY, " : "SELECT ");
		sql.append("mh.RESOURCEID, mh.DISPLAYNAME, mh.MONITORTYPE, mh.TYPEDISPLAYNAME, mh.PARENTMONITORID, mh.PARENTMONITORNAME, mh.PARENTTYPE, a.SEVERITY, a.CREATETIME, a.MODTIME, a.MMESSAGE, a.WHO, at.ATTRIBUTEID, at.TYPE AS ATTRIBUTETYPE, at.ATTRIBUTE, at.DISPLAYNAME AS ATTRIBUTEDISPLAYNAME, ad.COUNT, ad.LATESTNOTE, ");
		// Attributes of type 1 shift severity by 10, e.g. severity 1 becomes 11, so the final
		// filter can tell these apart from the same severity on other attributes.
		sql.append("a.SEVERITY + CASE WHEN at.TYPE = 1 THEN 10 ELSE 0 END AS TEMP_SEVERITY ");
        sql.append("FROM alert a ");
        sql.append("INNER JOIN ManagedObjectHierarchy mh on mh.RESOURCEID = a.SOURCE ");
        if(DBQueryUtil.isMssql()) {
        	sql.append("INNER JOIN AM_ATTRIBUTES at on at.ATTRIBUTEID = a.CATEGORY ");
        } else {
        	// Outside MSSQL the attribute id is cast to VARCHAR before comparing it with CATEGORY.
        	sql.append("INNER JOIN AM_ATTRIBUTES at on CAST(at.ATTRIBUTEID AS VARCHAR) = a.CATEGORY ");
        }
        sql.append("LEFT JOIN ANNODETAILS ad on ad.ENTITY = a.ENTITY ");
        sql.append("WHERE 1=1 ");
        if(monitorTypes != null && !monitorTypes.isEmpty()) {
        	sql.append("AND mh.PARENTTYPE ").append(DBQueryUtil.getInPreparedStmt(monitorTypes.size()));
        }
        if(categories != null && !categories.isEmpty()) {
        	sql.append("AND mh.CATEGORY ").append(DBQueryUtil.getInPreparedStmt(categories.size()));
        }
        // Acknowledgement is tested against the literal string 'NULL' in WHO, not a SQL NULL.
        if (params.isAcknowledged() != null){
            sql.append(params.isAcknowledged() ? "AND a.WHO != 'NULL' " : "AND a.WHO = 'NULL' ");
        }
        // Tokens are comma-separated; if the raw string contains "ALL", or there are three or more
        // distinct tokens, no type filter is added.
        if(params.getAttributeType() != null && !(params.getAttributeType().contains("ALL"))) {
	        Set<String> attributeTypes = new HashSet<>(Arrays.asList(params.getAttributeType().split(",")));
	        if(attributeTypes.size() < 3) {
	        	// With OTHERS, listed kinds are excluded by their opposite: "OTHERS,HEALTH" gives
	        	// NOT IN (1), "OTHERS,AVAILABILITY" gives NOT IN (2), and "OTHERS" alone gives NOT
	        	// IN (1,2).
	        	if(attributeTypes.contains("OTHERS")) {
	        		sql.append("AND at.TYPE NOT IN (");
	        		if(attributeTypes.contains("HEALTH")) {
	        			sql.append(1);
	        		}
	        		else if(attributeTypes.contains("AVAILABILITY")) {
	        			sql.append(2);
	        		}
	        		else {
	        			sql.append(1).append(",").append(2);
	        		}
	        		sql.append(") ");
		        }
	        	else {
	            // Without OTHERS, HEALTH maps to type 2 and any other token to type 1, e.g.
	            // "HEALTH,AVAILABILITY" gives IN (2,1) in set order.
	            sql.append("AND at.TYPE IN (");
	            int i=0;
	            for(String type : attributeTypes) {
		            sql.append(i > 0 ? "," : "").append(type.equals("HEALTH") ? 2 : 1);
		            i++;
	            }
	            sql.append(") ");
	        	}
	        }
        }
        List<Long> attributeIds = params.getAttributeIdList();
        if(attributeIds != null && !attributeIds.isEmpty()) {
        	sql.append("AND at.ATTRIBUTEID IN (");
        	for(int i=0;i<attributeIds.size();i++) {
        		sql.append(i > 0 ? "," : "").append(attributeIds.get(i));
        	}
        	sql.append(") ");
        }
        if(params.isOnlyMonitorGroups()) {
        		sql.append("AND mh.PARENTTYPE = 'HAI' ");
        }
        else if(params.isOnlyMonitors()) {
    			sql.append("AND mh.PARENTTYPE != 'HAI' ");
        }
        Long startTime = params.getStartTime();
        Long endTime = params.getEndTime();
        // A duration replaces any explicit start and end times with the range from
        // getTimeRangeInMillis.
        if(params.getDuration() != null) {
    			long[] timeRange = APMAlarmUtil.getTimeRangeInMillis(params.getDuration());
    			startTime = timeRange[0];
    			endTime = timeRange[1];
        }
        if(startTime != null) {
        		sql.append("AND a.MODTIME >= ").append(startTime).append(" ");
        }
        if(endTime != null) {
        		sql.append("AND a.MODTIME <= ").append(endTime).append(" ");
        }
        sql.append(")");
        // count(*) over() is evaluated after the severity WHERE but before paging, so every row
        // carries the total matching count.
        sql.append("SELECT count(*) over() AS TOTALRECORDS, * FROM ALERTDETAILS ");
        String severity = params.getSeverity();
        // getSeverityArray supplies the values compared with TEMP_SEVERITY.
        if (severity != null && !"ALL".equalsIgnoreCase(severity)){
            int[] severities = APMAlarmUtil.getSeverityArray(severity);
            sql.append("WHERE TEMP_SEVERITY IN (");
            for (int i=0; i < severities.length; i++){
                if (i > 0){
                    sql.append(",");
                }
                sql.append(severities[i]);
            }
            sql.append(") ");
        }
        return sql.toString();
	}

}
