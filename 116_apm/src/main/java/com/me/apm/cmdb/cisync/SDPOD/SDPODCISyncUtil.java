/*
 * Selects monitored resources to be synced as configuration items into a help desk CMDB, works out
 * which database tables and columns supply each help desk field, and copies those values onto
 * ConfigurationItem objects. getQuery (optionally narrowed by getConditionForFieldsUpdate) yields
 * the resources to sync, and getCI builds a CI for each one. getFieldsMetaInfo groups field
 * sources by table for one CI type, and addFieldsData then runs one query per table against a map
 * of CIs keyed by resource id. The only shared state is the static digit pattern. Exceptions are
 * printed and swallowed, so callers may get a null statement or condition, or a partly filled map.
 */
package com.me.apm.cmdb.cisync.SDPOD;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.CIManagedObject;
import com.me.apm.cmdb.cisync.FieldsMetadata;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.ConfigurationItem;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDPODCISyncUtil { // No I18N
	
	/**
	 * Matches only strings of one or more ASCII digits, for example "1234" but not "", "12a" or
	 * "-5". A digit-only attribute id marks a field stored in an extended attribute data table
	 * rather than a named column.
	 */
	static Pattern p = Pattern.compile("^[\\d]{1,}$"); //No I18N
	/**
	 * This utility method will return whether attribute Id is number or not 
	 *
	 * @return	boolean
	 * 	
	 */
	public static boolean isNumber(String attribute) {
		// Pattern.matcher throws NullPointerException for a null attribute, so callers must pass a
		// non-null id.
		Matcher m = p.matcher(attribute);
		return m.matches();
	}
	
	/**
	 * This utility method will return prepared statement for getting CI data
	 * 
	 * @param lastSyncTime
	 * 
	 * @return	PreparedStatement
	 */
	public static PreparedStatement getQuery(long lastSyncTime, long resId) {
		// A masId of 0 and a null condition switch those filters off, because getQuery applies
		// each filter only for a positive value or a non-empty condition.
		return getQuery(lastSyncTime, resId, 0, null);
	}
	
	/**
	 * This utility method will return prepared statement for getting CI data
	 * 
	 * @param lastSyncTime
	 * @param masId
	 * 
	 * @return	PreparedStatement
	 */
	public static PreparedStatement getQuery(long lastSyncTime, int masId) {
		// A resId of 0 leaves out the single-resource filter, so every resource in the masId range
		// is selected.
		return getQuery(lastSyncTime, 0, masId, null);
	}
	
	/**
	 * This utility method will return prepared statement for getting CI data
	 * 
	 * @param customCondition
	 * 
	 * @return	PreparedStatement
	 */
	public static PreparedStatement getQuery(String customCondition) {
		// With both numbers 0, the only filters are the base ones, the caller's condition and the
		// excluded monitor types.
		return getQuery(0, 0, 0, customCondition);
	}
	
	/**
	 * This utility method will return prepared statement for getting CI data
	 * 
	 * @param lastSyncTime
	 * 
	 * @return PreparedStatement
	 */
	public static PreparedStatement getQuery(long lastSyncTime, long resId, int masId, String customCondition) {
		// Stays null when building or binding throws, and callers receive that null instead of an
		// exception.
		PreparedStatement ps = null;
		try {
            // For virtual machines the monitor type itself acts as the APM type; for everything
            // else the resource type's subgroup does. The same expression is selected and joined
            // on, so the returned APM_TYPE is exactly the value matched in CMDB_TYPE_DETAILS.
            String subTypeClause = "(CASE WHEN AM_ManagedResourceType.SUBGROUP='VirtualMachine' THEN AM_ManagedObject.TYPE ELSE AM_ManagedResourceType.SUBGROUP END)"; //No I18N
			// The inner join drops resources whose APM type has no CMDB type row. The outer join
			// to AM_CMDB_CI leaves CIID null for resources that have no CI record yet.
			StringBuilder query = new StringBuilder("select AM_ManagedObject.RESOURCEID, ci.CIID, AM_ManagedObject.RESOURCENAME AS CINAME, AM_ManagedObject.TYPE AS MOTYPE, ").append(subTypeClause).append(" APM_TYPE, CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME AS HD_TYPE from AM_ManagedObject left join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE INNER JOIN CMDB_TYPE_DETAILS ON CMDB_TYPE_DETAILS.APM_TYPE = ").append(subTypeClause).append(" left outer join AM_CMDB_CI ci on AM_ManagedObject.RESOURCEID = ci.RESOURCEID ");
            query.append(" where TYPE not like '%TEMPLATE%' and AM_ManagedObject.RESOURCEID>10 and TYPE not like 'DUMMY' and AM_ManagedObject.DESCRIPTION not like 'Group of%' "); //No I18N
            if(lastSyncTime>0) {
            	// With a last sync time, only resources created after it that still have no CI row
            	// are picked, so already synced resources are not selected again.
            	query.append(" and (AM_ManagedObject.CREATIONTIME>").append(lastSyncTime).append(" and ci.CIID is NULL)"); //No I18N
            }
            if(resId>0) {
            	query.append(" and AM_ManagedObject.RESOURCEID = " + resId); //No I18N
            }
            if(masId > 0){
	        	// For masId 2 the filter keeps ids strictly between 2*RANGE and 3*RANGE, so both
	        	// boundary ids are excluded.
	        	int startRange = masId * EnterpriseUtil.RANGE ;
	            int endRange = startRange + EnterpriseUtil.RANGE;
				query.append(" and AM_ManagedObject.RESOURCEID > " + startRange + " and AM_ManagedObject.RESOURCEID < " + endRange); //No I18N
			}

            // Appended as is, so the caller's text must begin with its own connective such as "
            // and ", as getConditionForFieldsUpdate's result does.
            if(customCondition!=null && !"".equals(customCondition)){ // No I18N
            	query.append(customCondition); 
            }
            
            boolean isMonType = false;
            int size = 0;
            // The size is read once here and reused for binding, so the number of placeholders and
            // of bound values comes from the same list size.
            if(APMHDSettingsUtil.getCiSettingsCache().getExcludeFirstLevelMonitorTypes()!=null && !APMHDSettingsUtil.getCiSettingsCache().getExcludeFirstLevelMonitorTypes().isEmpty()){
            	isMonType = true;
            	size = APMHDSettingsUtil.getCiSettingsCache().getExcludeFirstLevelMonitorTypes().size();	
            	query.append(" and TYPE NOT ").append(DBQueryUtil.getInPreparedStmt(size)); //No I18N
            }
			
            // Every selected non-aggregate column is listed, so rows repeated by the joins
            // collapse into one row per resource and CI.
            query.append(" group by AM_ManagedObject.RESOURCENAME, AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE, ci.CIID, AM_ManagedResourceType.SUBGROUP, CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME order by APM_TYPE,CINAME"); //No I18N
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            // The excluded types are the only parameters in the statement, so they take indices 1
            // to size.
            if(isMonType){
            	List<String> typeListNoFetch = APMHDSettingsUtil.getCiSettingsCache().getExcludeFirstLevelMonitorTypes();
            	for(int i=0; i<size; i++){
            		ps.setString(i+1, typeListNoFetch.get(i));
            	}
            }
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ps;
	}
	
	/**
	 * This utility method will return condition for fields update based on lastSyncTime
	 * 
	 * @param masId
	 * @param lastSyncTime
	 * 
	 * @return String
	 */
	public static String getConditionForFieldsUpdate(int masId, long lastSyncTime) {
		// Left null if building the text throws.
		String condition = null;
		try {
			int startRange = masId * EnterpriseUtil.RANGE ;
        	int endRange = startRange + EnterpriseUtil.RANGE;
        	String resIdGT = " and RESOURCEID > ";	//No I18N
        	String resIdLT = " and RESOURCEID < "; //No I18N
        	// Picks resources with configuration data collected after the last sync, in either of
        	// two tables and within the installation's id range. The third part adds every id
        	// queued in AM_CMDB_TOSYNC_IDS with a positive update time, with no range limit. The
        	// text starts with " and " so it can be passed straight to getQuery as
        	// customCondition.
        	StringBuilder query = new StringBuilder(" and AM_ManagedObject.RESOURCEID IN ((select DISTINCT(RESOURCEID) from AM_CONFIGURATION_INFO where COLLECTIONTIME > ").append(lastSyncTime).append(resIdGT).append(startRange).append(resIdLT).append(endRange).append(") union ");	//No I18N
        	query.append("(select DISTINCT(RESOURCEID) from AM_HOST_CONFIG_INFO where COLLECTIONTIME > ").append(lastSyncTime).append(resIdGT).append(startRange).append(resIdLT).append(endRange).append(") union "); //No I18N
        	query.append("(select DISTINCT(RESOURCEID) from AM_CMDB_TOSYNC_IDS where LASTUPDATEDTIME > 0))"); //No I18N
        	condition = query.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return condition;
	}
		
	/**
	 * This utility method will return Map of AM table and fields list
	 * 
	 * @param ciType
	 * 
	 * @return Map<String, List<FieldsMetadata>>
	 */
	public static Map<String, List<FieldsMetadata>> getFieldsMetaInfo(String ciApmType, String ciType) {
		// Keyed by source table name; each list keeps the order in which rows came back.
		Map<String, List<FieldsMetadata>> fieldsMap = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isInheritParentFields = false;

		try {
			// Types that are not configuration monitors inherit fields from all parent CI types.
			// Configuration monitor types get only rows whose APM_TYPE equals ciApmType
			// (non-MySQL), or only their own type (MySQL).
			if(!ConfMonitorConfiguration.getInstance().isConfMonitor(ciApmType)) {
				isInheritParentFields = true;
			}
			AMLog.logCiSync("ciApmType: " + ciApmType + " isInheritParentFields: " + isInheritParentFields);
			if(!DBQueryUtil.isMysql()) {
				// Outside MySQL, a common table expression walks from ciType up the
				// PARENT_TYPE_NAME chain inside the database. PostgreSQL needs the RECURSIVE
				// keyword for this, so it is added only there.
				StringBuffer sb = new StringBuffer("WITH " + (DBQueryUtil.isPgsql() ? "RECURSIVE" : ""));
				// APM_ATTRIBUTE is compared as text, so the numeric ATTRIBUTEID is cast before the
				// join. Fields with no extended attribute row keep nulls in the AM_ATTRIBUTES_EXT
				// columns.
				sb.append(" TYPE_DETAILS (TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, DISPLAY_NAME, APM_TYPE) AS (SELECT TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, DISPLAY_NAME, APM_TYPE FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME= ? " +
						"UNION ALL SELECT rq.TYPE_INTERNAL_NAME, rq.PARENT_TYPE_NAME, rq.DISPLAY_NAME, rq.APM_TYPE FROM CMDB_TYPE_DETAILS rq INNER JOIN TYPE_DETAILS ON TYPE_DETAILS.PARENT_TYPE_NAME=rq.TYPE_INTERNAL_NAME) " +
						"SELECT CMDB_FIELDS.APM_ATTRIBUTE, CMDB_FIELDS.HD_FIELD_NAME, CMDB_FIELDS.TABLE_NAME, CMDB_FIELDS.COLUMN_NAME, AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.VALUE_COL, AM_ATTRIBUTES_EXT.RESID_COL, " +
						"AM_ATTRIBUTES_EXT.ATTID_COL, TYPE_DETAILS.APM_TYPE FROM CMDB_FIELDS INNER JOIN TYPE_DETAILS ON TYPE_DETAILS.TYPE_INTERNAL_NAME = CMDB_FIELDS.CI_TYPE_NAME LEFT OUTER JOIN AM_ATTRIBUTES_EXT ON CAST (AM_ATTRIBUTES_EXT.ATTRIBUTEID AS VARCHAR) = CMDB_FIELDS.APM_ATTRIBUTE ");
				sb.append((isInheritParentFields ? "" : "where APM_TYPE=? ") + "ORDER BY DATATABLE, TABLE_NAME" ); //No I18N
				ps = AMConnectionPool.getPreparedStatement(sb.toString());
				// Parameter 1 seeds the recursion. Parameter 2 exists only when the APM_TYPE
				// filter was appended, so it is bound under the same flag.
				ps.setString(1,ciType);
				if(!isInheritParentFields) {
					ps.setString(2,ciApmType);
				}
			} else {
				// On MySQL the hierarchy is resolved in Java with one lookup per level, and the
				// collected type names fill an IN list.
				List<String> ciTypeList = getCITypesFromHierarchy(ciType, isInheritParentFields); // No I18N
				ps = AMConnectionPool.getPreparedStatement("SELECT CMDB_FIELDS.APM_ATTRIBUTE, CMDB_FIELDS.HD_FIELD_NAME, CMDB_FIELDS.TABLE_NAME, CMDB_FIELDS.COLUMN_NAME, AM_ATTRIBUTES_EXT.DATATABLE, AM_ATTRIBUTES_EXT.VALUE_COL, AM_ATTRIBUTES_EXT.RESID_COL, " +
						"AM_ATTRIBUTES_EXT.ATTID_COL , CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME,CMDB_TYPE_DETAILS.APM_TYPE FROM CMDB_FIELDS INNER JOIN CMDB_TYPE_DETAILS ON CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME = CMDB_FIELDS.CI_TYPE_NAME LEFT OUTER JOIN AM_ATTRIBUTES_EXT ON AM_ATTRIBUTES_EXT.ATTRIBUTEID = CMDB_FIELDS.APM_ATTRIBUTE WHERE CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME " + DBQueryUtil.getInPreparedStmt(ciTypeList.size()) + " ORDER BY DATATABLE, TABLE_NAME");// No I18N
				for(int i=1;i<=ciTypeList.size();i++) {
					ps.setString(i,ciTypeList.get(i-1));
				}
			}
			rs = ps.executeQuery();
			while(rs.next()){
				String attributeId = rs.getString("APM_ATTRIBUTE");
                // Non-null table names from the row pass through
                // AMSecurityUtil.matchTableNamePattern; nulls stay null.
                String dataTable = rs.getString("DATATABLE") == null ? null : AMSecurityUtil.matchTableNamePattern(rs.getString("DATATABLE")); //No I18N
                String tablename = rs.getString("TABLE_NAME") == null ? null : AMSecurityUtil.matchTableNamePattern(rs.getString("TABLE_NAME")); //No I18N
				boolean isNum = isNumber(attributeId);
				// Numeric attribute "1234" takes its table from DATATABLE and its column from
				// VALUE_COL. A named attribute uses TABLE_NAME, or, when that is null, "AM_ARGS_"
				// followed by Constants.getTypeId of the row's APM type.
				String tableName = isNum ? dataTable : ( tablename == null ? "AM_ARGS_"+Constants.getTypeId(rs.getString("APM_TYPE")) : tablename ); // No I18N
				String columnName = (isNum ? rs.getString("VALUE_COL") : rs.getString("COLUMN_NAME"));
				String hdField = rs.getString("HD_FIELD_NAME"); //No I18N
				// Without a RESID_COL, the qualified AM_ManagedObject.RESOURCEID is used for
				// CollectData and InetService, because getQueryForFields joins those tables with
				// AM_ManagedObject. Every other table uses plain RESOURCEID.
				String resIdColumnName = (rs.getString("RESID_COL") == null ? ( ("CollectData".equalsIgnoreCase(columnName) || ("InetService".equalsIgnoreCase(tableName)) ) ? "AM_ManagedObject.RESOURCEID" : "RESOURCEID" ) : rs.getString("RESID_COL")); //No I18N
				// "-1" means there is no attribute-id column; getQueryForFields then selects the
				// field's own column instead.
				String attrIdColumnName = (rs.getString("ATTID_COL") == null ? "-1" : rs.getString("ATTID_COL")); //No I18N
				// Rows whose table name has characters other than letters, digits, hyphen,
				// underscore or space are only logged and left out of the map.
				if (!SecurityUtil.isValidPattern(tableName, "^[0-9a-zA-Z\\-_ ]+$")) {
		               AMLog.logCiSync("SDPODCISyncUtil.getFieldsMetaInfo() | Invalid table/column reference | tableName: " + tableName + ", columnName: " + columnName + ", resIdColumnName: " + resIdColumnName + ", attrIdColumnName: " + attrIdColumnName); // No I18N
				}else {
					// Grouping by table lets addFieldsData issue one query per table for all
					// fields of that table.
					if(!fieldsMap.containsKey(tableName)) {
						fieldsMap.put(tableName, new ArrayList<FieldsMetadata>());
					}
					fieldsMap.get(tableName).add(new FieldsMetadata(attributeId, hdField, columnName, resIdColumnName, attrIdColumnName));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.logCiSync("SDPODCISyncUtil.getFieldsMetaInfo() - fieldsMap - " + fieldsMap);
		return fieldsMap;
	}
	
	/**
	 * This utility method will fetch field values from the AM tables and add them to the CIs
	 * 
	 * @param fieldsMetaData
	 * @param resIdCIMap
	 * 
	 */
	public static void addFieldsData(Map<String, List<FieldsMetadata>> fieldsMetaData, Map<Long, ConfigurationItem> resIdCIMap) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		AMLog.logCiSync("resIdCIMap:"+resIdCIMap);
		// The same id order is bound into every table's query, and the row's id column maps values
		// back to the CI.
		Long[] resIds = resIdCIMap.keySet().toArray(new Long[resIdCIMap.size()]);
		for(String tableName : fieldsMetaData.keySet()) {
			if (!SecurityUtil.isValidPattern(tableName, "^[0-9a-zA-Z\\-_ ]+$") || tableName == null) {
				 AMLog.logCiSync("SDPODCISyncUtil.addFieldsData() | Invalid table name: " + tableName); // No I18N
					continue;
			}
			// The first entry decides the query shape for the whole table and supplies its column
			// names. Every entry of one table is therefore expected to share those columns.
			if(isNumber(fieldsMetaData.get(tableName).get(0).getAttributeId())) {
				FieldsMetadata field = fieldsMetaData.get(tableName).get(0);
        		int attrSize = fieldsMetaData.get(tableName).size();
        		Map<String, String> attrToField = new HashMap<>();	//Map of attributeId to hdFieldName
        		for(FieldsMetadata fmd : fieldsMetaData.get(tableName)) {
        			attrToField.put(fmd.getAttributeId(), fmd.getHdFieldName());
        		}
        		// One row per resource and attribute. LATEST=1 limits it to current values, and
        		// results are ordered by resource id.
        		String query = new StringBuffer("SELECT ").append(field.getResIdColumnaName()).append(", " + field.getAttrIdColumnName()) // No I18N
        				.append(", ").append(field.getColumnName()).append(" FROM ").append(tableName).append(" WHERE ") // No I18N
        				.append(field.getResIdColumnaName()).append(DBQueryUtil.getInPreparedStmt(resIds.length)).append(" AND ") // No I18N
        				.append(field.getAttrIdColumnName()).append(DBQueryUtil.getInPreparedStmt(attrSize)).append(" AND LATEST=1 "). // No I18N
        				append(" ORDER BY ").append(field.getResIdColumnaName()).toString(); // No I18N
        		AMLog.logCiSync("SDPODCISyncUtil - addFieldsData - query:"+query);
        		String hdFieldName = null;
        		try {
        			ps = AMConnectionPool.getPreparedStatement(query);
        			int i;
	        		// The loop leaves i at resIds.length + 1, so attribute ids continue from
	        		// there. With 3 resources and 2 attributes, resources bind to 1 to 3 and
	        		// attributes to 4 and 5.
	        		for(i=1; i<=resIds.length; i++) {
	        			ps.setLong(i, resIds[i-1]);
	        		}
	        		for(String attrId : attrToField.keySet()) {
	        			// An id that passed isNumber can still exceed int range; parseInt then
	        			// throws, and the catch skips the rest of this table.
	        			ps.setInt(i++, Integer.parseInt(attrId));
	        		}
	        		rs = ps.executeQuery();
	        		while(rs.next()) {
	        			hdFieldName = attrToField.get(rs.getString(field.getAttrIdColumnName()));
	        			String hdFieldValue = null;
	        			// For AM_ARGS_ tables the value column name is derived from the column and
	        			// the row's attribute id by DBQueryUtil.escapeColumn.
	        			String columnName = tableName.startsWith("AM_ARGS_") ? DBQueryUtil.escapeColumn(field.getColumnName(),rs.getString(field.getAttrIdColumnName())) : field.getColumnName();
	        			hdFieldValue = rs.getString(columnName);
	        			// Null or empty values are skipped, so the CI gets no entry for that field
	        			// rather than a blank one.
	        			if(hdFieldValue==null || "".equals(hdFieldValue)) {
	        				continue;
	        			} else {
		        			if("IP Address".equals(hdFieldName) || "txt_ip_address".equals(hdFieldName)) { // No I18N
		        				try {
		                			// A host name is replaced by its resolved address. If
		                			// resolution fails, the original text is kept and still added.
		                			InetAddress inetAddr = InetAddress.getByName(hdFieldValue);
		                			hdFieldValue = inetAddr.getHostAddress();
		                			AMLog.logCiSync("IP Address value after resolution - hdFieldName:"+hdFieldName+" hdFieldValue: "+hdFieldValue);
		                		} catch(Exception une) {
		                			une.printStackTrace();
		                		}
		         			} else if("Domain".equals(hdFieldName) && "(none)".equalsIgnoreCase(hdFieldValue)) { // No I18N
		         				AMLog.logCiSync("Domain is (none) so skipping this value"); // No I18N
		         				continue;
		         			} 
	        			}
	        			// The row's resource id was one of the bound keys, so the lookup finds the
	        			// CI built for it.
	        			resIdCIMap.get(rs.getLong(field.getResIdColumnaName())).addField(hdFieldName.trim(), hdFieldValue);
	                 }
        		} catch(Exception ex) {
        			ex.printStackTrace();
        		} finally {
        			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        		}
        	} else {
        		//All fields from one table
        		fieldsMetaData.get(tableName).get(0).getResIdColumnaName();
                // In tables with named columns, all fields come back as aliased columns of one row
                // per resource.
                String query = getQueryForFields(tableName, resIds.length, fieldsMetaData.get(tableName));
        		try {
					ps = AMConnectionPool.getPreparedStatement(query);
	        		for(int i=1; i<=resIds.length; i++) {
	        			// Ids are narrowed to int here, while the numeric branch binds them as
	        			// long.
	        			ps.setInt(i, resIds[i-1].intValue());
	        		}
	        		rs = ps.executeQuery();
	        		
	        		ResultSetMetaData rsMetaData = rs.getMetaData();
	        		int columnCount = rsMetaData.getColumnCount();
	        		// Keys are upper-cased so column labels the driver returns in a different case
	        		// still find the field name.
	        		Map<String, String> fieldToColumnValue = new HashMap<>();	//Map of ColumnName to HdFieldName
	        		for(FieldsMetadata fmd : fieldsMetaData.get(tableName)) {
	        			fieldToColumnValue.put(fmd.getHdFieldName().toUpperCase(), fmd.getHdFieldName());
	        		}
	        		 while(rs.next()) {
	        			// Column 1 is the resource id column placed first by getQueryForFields.
	        			String resId = rs.getString(1);
	        			ConfigurationItem ci = resIdCIMap.get(Long.parseLong(resId));
	        			// Columns from 2 on are the field aliases; empty or null values are
	        			// skipped just as in the numeric branch.
	        			for(int i=2; i<=columnCount; i++) {
	    					String value = rs.getString(i);
	    					if(value!=null && !"".equals(value)) {
    							String columnName = rsMetaData.getColumnName(i);
    							String fieldName = fieldToColumnValue.get(columnName.toUpperCase());
    							AMLog.logCiSync("[SDPODCISyncUtil][addFieldsData] tableName:"+tableName+" field key from DB:"+fieldName+" for columnName:"+columnName);
	    						ci.addField(fieldName.trim(), value);
	    					}
	        			}
	        			// Puts back the same CI object under the same key, so the map's contents
	        			// do not change.
	        			resIdCIMap.put(Long. parseLong(resId), ci);
	        			AMLog.logCiSync("resIdCIMap after setting fields: "+resIdCIMap);
	        		 }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
        	}
		}	
	}
	
	/**
	 * Builds SELECT id, table.column AS field, ... FROM table WHERE id IN (...). For fields "OS"
	 * and "Ram" from columns OSNAME and MEM in table T, with 2 ids, this is roughly SELECT
	 * RESOURCEID,T.OSNAME AS OS,T.MEM AS Ram FROM T WHERE RESOURCEID IN (?,?).
	 */
	private static String getQueryForFields(String table, int resIdCount, List<FieldsMetadata> fieldList) {
		StringBuffer query = new StringBuffer();
		query.append("SELECT ").append(fieldList.get(0).getResIdColumnaName()).append(",");
		for(FieldsMetadata fmd : fieldList) {
			String columnName = fmd.getAttrIdColumnName();
			String fieldName = fmd.getHdFieldName();
			// The source column is chosen per field: the escaped value column for AM_ARGS_ tables,
			// the field's column when there is no attribute-id column ("-1"), and the attribute-id
			// column name otherwise.
			if (table.startsWith("AM_ARGS_")) {
				columnName = DBQueryUtil.escapeDBColumn(fmd.getColumnName()); 
			} else if (columnName.equals("-1")) {
				columnName = fmd.getColumnName();
			}
			fieldName = DBQueryUtil.escapeDBColumn(fieldName);
			query.append(table).append(".").append(columnName).append(" AS ").append(fieldName).append(",");	//No I18N
		}
		// deleteCharAt drops the comma left after the last field. CollectData is matched to
		// AM_ManagedObject by RESOURCENAME, InetService by NAME.
		if ("CollectData".equalsIgnoreCase(table) || ("InetService".equalsIgnoreCase(table))) {
			query.deleteCharAt(query.length()-1).append(" FROM ").append(table).append(" JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME = ").append(table).append(".").append(("CollectData".equalsIgnoreCase(table) ? "RESOURCENAME" : "NAME")); // No I18N
		}
		else {
			query.deleteCharAt(query.length()-1).append(" FROM ").append(table);	// No I18N
		}
		// The id column named here is the first field's, so all fields of the table must share it.
		query.append(" WHERE ").append(fieldList.get(0).getResIdColumnaName()).append(DBQueryUtil.getInPreparedStmt(resIdCount));
		AMLog.logCiSync("[SDPODCISyncUtil] getQueryForFields - "+query);
		return query.toString();
	}
	
	/**
	 * This utility method will create ConfigurationItem object and return
	 * 
	 * @param ciName
	 * @param ciApmType
	 * @param ciHdType
	 * @param resId
	 * @param ciid
	 * 
	 * @return ConfigurationItem
	 */
	public static ConfigurationItem getCI(String ciName, String ciApmType, String ciHdType, long resId, long ciid) {
		// The CI's name comes from CIManagedObject.getCIResName. The resource id is narrowed to
		// int for that object but stored as long in the attributes.
		CIManagedObject ciMo = new CIManagedObject(ciName, ciName, (new Long(resId).intValue()), ciApmType);
		ConfigurationItem ci = new ConfigurationItem(ciMo.getCIResName(), ciHdType, HelpDeskConstants.Operation.add);
		ci.setAttribute("RESOURCEID", resId);
		ci.setAttribute("DATASOURCE", "APM");
		ci.setAttribute("SOURCEID", resId);
		// A ciid of 0 means the resource has no CI record yet, so CIID is left unset.
		if(ciid !=0) {
			ci.setAttribute("CIID", ciid);
		}
		return ci;
	}

	// Returns the list of type and its all parents
	public static List<String> getCITypesFromHierarchy(String ciType) {
		return getCITypesFromHierarchy(ciType, true);
	}

	/**
	 * Runs one lookup per level, adding a type only when its row exists. The walk stops on a
	 * missing row, a null parent or an exception. When not inheriting, it stops after ciType
	 * itself, so the list has at most one entry.
	 */
	public static List<String> getCITypesFromHierarchy(String ciType, boolean isInheritParentFields) { // No I18N
		boolean hasNext=false;  
		PreparedStatement ps = null;
		ResultSet rs = null;
		String currentCIType = ciType;
		List<String> ciTypeList = new ArrayList<String>();
		do {
			try {
				ps = AMConnectionPool.getPreparedStatement(getTypeDetailsQueryForMySql());
				ps.setString(1, currentCIType);
				rs = ps.executeQuery();
				if(rs.next()) {
					ciTypeList.add(currentCIType);
					String parentTypeName = rs.getString("PARENT_TYPE_NAME"); // No I18N
					// Without inheritance the loop ends after the first found type, and
					// currentCIType is not advanced.
					hasNext = parentTypeName != null && isInheritParentFields;
					if(isInheritParentFields) {
						currentCIType = parentTypeName;
					}
				} else {
					hasNext = false;
				}
			} catch(Exception e) {
				e.printStackTrace();
				hasNext = false;
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		} while(hasNext);
		return ciTypeList;
	}

	/**
	 * Shared with the MySQL hierarchy walk; its one parameter is the internal type name.
	 */
	public static String getTypeDetailsQueryForMySql() {
        return "SELECT PARENT_TYPE_NAME, DISPLAY_NAME FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME = ?"; // No I18N	
	}
}
