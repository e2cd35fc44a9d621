/*
 * Builds help-desk ConfigurationItem and ConfigurationItemType objects from CMDB database rows for
 * the ServiceNow sync. For a single resource, the item comes from the first row of the shared
 * SDPOD query, and its field values are then filled in through SDPODCISyncUtil. For a type, a
 * recursive CTE walks from the requested type up through its parents, and the result becomes a
 * doubly linked chain of type nodes. Each node gets the attributes loaded by a second CTE query
 * joined to CMDB_FIELDS. On any exception the stack trace is printed and whatever was built so far
 * is returned, possibly null, and statements and result sets are closed in finally blocks.
 */
package com.me.apm.cmdb.cisync.ServiceNow;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.cmdb.CIManagedObject;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.CITypeAttribute;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceNowCISyncUtil {
	
	     public static ConfigurationItem getConfigurationItem(long resourceId) {
	    	 ConfigurationItem ci = null;
	    	 PreparedStatement ps = null;
	    	 ResultSet rs = null;
	 		try {
	 	     ps = SDPODCISyncUtil.getQuery(0L, resourceId);
			 rs = AMConnectionPool.executeQuery(ps);
	 		// Only the first row is read; when the query returns no row, the method returns null.
	 		if (rs.next()) {
	 			String hdType = rs.getString("HD_TYPE");
	 			String apmType = rs.getString("APM_TYPE");
	 			// MOTYPE is what is passed on as the APM type, while APM_TYPE is only used below
	 			// to look up field metadata.
	 			ci = getConfigurationItem(rs.getString("CINAME"), rs.getString("MOTYPE"), hdType, resourceId, rs.getString("SYSID"));
	 			// addFieldsData works on a map keyed by resource id, so a one-entry map lets it
	 			// fill this single item in place.
	 			Map<Long, ConfigurationItem> resIdCIMap = new HashMap<Long, ConfigurationItem>();
	 			resIdCIMap.put(resourceId, ci);
	 			SDPODCISyncUtil.addFieldsData(SDPODCISyncUtil.getFieldsMetaInfo(apmType, hdType), resIdCIMap);
	 			
             }
	 		
	 		}
		catch (Exception e) {
			// After a failure the caller gets null or an item whose field data may be only partly
			// filled.
			e.printStackTrace();
			}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	 		 return ci;
	    }
	    
	 	    
	    public static ConfigurationItem getConfigurationItem(String ciName, String ciApmType, String ciHdType, long resId, String ciid) {
	        // The resource id is narrowed to int here, so ids beyond the int range wrap, and the
	        // same name is passed as both name arguments.
	        CIManagedObject ciMo = new CIManagedObject(ciName, ciName, new Long(resId).intValue(),ciApmType);
	        ConfigurationItem ci = new ConfigurationItem(ciMo.getCIResName(),ciHdType, HelpDeskConstants.Operation.add);
	        ci.setAttribute("RESOURCEID", resId);
	        // CIID is set only when a sys id is present, so new items carry just RESOURCEID.
	        if(ciid != null) {
	        ci.setAttribute("CIID", ciid);
	        }
	        return ci;
	    }
	    
	
	
	    public static ConfigurationItemType getConfigurationItemType(String ciType) {
	        ConfigurationItemType configurationItemType = null;
	        ResultSet typeHierarchy = null;
	 		PreparedStatement ps = null;
	        try  {

        	   // Maps each type name returned by the hierarchy query to its PARENT_TYPE_NAME; a
        	   // repeated type name keeps its last parent.
        	   Map<String, String> parentMapping = new HashMap<>();
        	   
	           ps = AMConnectionPool.getPreparedStatement(getCTEQueryForTypeHierarchy());
        	   ps.setString(1, ciType);
        	   AMLog.logCiSync("ServiceNowCISyncUtil.getConfigurationItemType() | Prepared statement : " + ps.toString());
	           typeHierarchy = AMConnectionPool.executeQuery(ps);
	            
	            
	            while (typeHierarchy.next()) {
	            	String typeName = typeHierarchy.getString("TYPE_INTERNAL_NAME");
	            	parentMapping.put(typeName, typeHierarchy.getString("PARENT_TYPE_NAME"));
	            }
	            configurationItemType = new ConfigurationItemType();
	            configurationItemType.setCiType(ciType);
	            
	                        
	            // One query loads the attributes of every type in the hierarchy, keyed by type
	            // name, so no per-level queries are needed in the loop.
	            Map<String, List<CITypeAttribute>> attributesMap = getAttributes(ciType);
	            addAttributesComposite(configurationItemType,attributesMap.get(ciType));
	            ConfigurationItemType currentObject = configurationItemType;
	            // Runs one time fewer than the number of distinct types, because the requested
	            // type already has its node. For rows server, hardware and base the loop runs
	            // twice, creating hardware and then base, and the top row's parent name never
	            // becomes a node.
	            for (int i = 1; i < parentMapping.size(); i++) {
	            	String parentName = parentMapping.get(currentObject.getCiType());
	                ConfigurationItemType parentType = new ConfigurationItemType();
	                parentType.setCiType(parentName);
	                // A parent type with no CMDB_FIELDS rows gets a node with no attributes.
	                if(attributesMap.get(parentName) !=null) {
	                	addAttributesComposite(parentType,attributesMap.get(parentName));
	                }
	                // Links are set in both directions so the chain can be walked up from the
	                // requested type or down from the top.
	                parentType.setChildCIType(currentObject);
	                currentObject.setParentCIType(parentType);
	                currentObject = parentType;
	            }
	            
	            
	            
	        }catch(Exception sqe) {
	            sqe.printStackTrace();
	            // Returns null if the failure happened before the root node was created, otherwise
	            // the partly linked chain.
	            return configurationItemType;
	        } finally {
	            AMConnectionPool.closeResultSetandPrepStmt(typeHierarchy,ps);
	        }
	        return configurationItemType;
	    }
	    
	    // Recursive CTE that walks from the given type up through its parent types
	    private static String getCTEQueryForTypeHierarchy() {
	    	// On PostgreSQL, RECURSIVE is added and DISTINCT goes inside both CTE branches; on
	    	// other databases DISTINCT goes on the outer select instead, so duplicate hierarchy
	    	// rows are removed either way.
	    	return new StringBuilder("WITH ")
	    			.append(DBQueryUtil.isPgsql() ? "RECURSIVE":"")
	    			.append(" TYPE_DETAILS (TYPE_INTERNAL_NAME, PARENT_TYPE_NAME) AS ")
	    			.append("(SELECT ").append(DBQueryUtil.isPgsql() ? "distinct":"")
	    			.append(" TYPE_INTERNAL_NAME, PARENT_TYPE_NAME FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME = ? UNION ALL")
	    			.append(" SELECT ").append(DBQueryUtil.isPgsql() ? "distinct":"")
	    			.append(" rq.TYPE_INTERNAL_NAME, rq.PARENT_TYPE_NAME FROM CMDB_TYPE_DETAILS rq INNER JOIN TYPE_DETAILS ON ")
	    			.append("TYPE_DETAILS.PARENT_TYPE_NAME = rq.TYPE_INTERNAL_NAME)")
	    			.append(" SELECT ").append(DBQueryUtil.isPgsql() ? "":"distinct")
	    			.append(" * FROM TYPE_DETAILS")
	    			.toString();
	    }
	    
	    /**
	     * Reuses the same hierarchy CTE and joins its types to CMDB_FIELDS, giving every mapped
	     * field of the requested type and of all its ancestors, grouped into one list per
	     * CI_TYPE_NAME.
	     */
	    private static Map<String,List<CITypeAttribute>> getAttributes(String ciType) {
	        Map<String,List<CITypeAttribute>> attributeList = new HashMap<>();
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        try {
	        	// The left join on AM_ATTRIBUTES, with the attribute id cast to text, finds a
	        	// display name only when APM_ATTRIBUTE holds a numeric attribute id; other rows
	        	// keep a null DISPLAYNAME.
	        	ps = AMConnectionPool.getPreparedStatement("WITH "+(DBQueryUtil.isPgsql() ? "RECURSIVE":"")+" TYPE_DETAILS (TYPE_INTERNAL_NAME, PARENT_TYPE_NAME) AS ("
	        			+ "SELECT "+(DBQueryUtil.isPgsql() ? "distinct":"")
	        			+ " TYPE_INTERNAL_NAME, PARENT_TYPE_NAME FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME= ? UNION ALL "
	        			+ "SELECT "+(DBQueryUtil.isPgsql() ? "distinct":"")
	        			+ " rq.TYPE_INTERNAL_NAME, rq.PARENT_TYPE_NAME FROM CMDB_TYPE_DETAILS rq INNER JOIN TYPE_DETAILS ON TYPE_DETAILS.PARENT_TYPE_NAME=rq.TYPE_INTERNAL_NAME)"
	        			+ " SELECT "+(DBQueryUtil.isPgsql() ? "":"distinct")
	        			+ " CI_TYPE_NAME, APM_ATTRIBUTE, AM_ATTRIBUTES.DISPLAYNAME, HD_FIELD_NAME, FIELD_TYPE FROM CMDB_FIELDS JOIN TYPE_DETAILS"
	        			+ " ON TYPE_DETAILS.TYPE_INTERNAL_NAME = CMDB_FIELDS.CI_TYPE_NAME LEFT OUTER JOIN AM_ATTRIBUTES ON CMDB_FIELDS.APM_ATTRIBUTE = CAST (AM_ATTRIBUTES.ATTRIBUTEID AS VARCHAR ) ORDER BY CI_TYPE_NAME");
	               ps.setString(1, ciType);
	               AMLog.logCiSync("ServiceNowCISyncUtil.getAttributes() | Prepared statement : " + ps.toString());
	        		rs = AMConnectionPool.executeQuery(ps);
	        		while (rs.next()) {
	        			String typeName = rs.getString("CI_TYPE_NAME");
	        			String attributeName = rs.getString("APM_ATTRIBUTE");
	                    // A numeric APM_ATTRIBUTE is replaced by its localized display name, and
	                    // any other value is used as the attribute name unchanged.
	                    attributeName = SDPODCISyncUtil.isNumber(attributeName) ? FormatUtil.getString(rs.getString("DISPLAYNAME")) : attributeName;
	        			if(!attributeList.containsKey(typeName)) {
	        				attributeList.put(typeName, new ArrayList<>());
	        			}
	        			CITypeAttribute typeAttr = new CITypeAttribute();
	        			typeAttr.setAttributeName(attributeName);
	        			typeAttr.setHdFieldName(rs.getString("HD_FIELD_NAME"));
	        			typeAttr.setType(rs.getString("FIELD_TYPE"));
	        			attributeList.get(typeName).add(typeAttr);

	        		}
	        		}catch (Exception e) {
	        			e.printStackTrace();
	        		}
	    		finally {
	    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    	}
	    	// Returns an empty map when there are no rows or the query fails, which leaves every
	    	// node in the chain without attributes.
	    	return attributeList;
	    }
	    
	    private static void addAttributesComposite(ConfigurationItemType ciType, List<CITypeAttribute> attributeList) {
	    	// A null list means the type has no mapped fields and is skipped without error.
	    	if (attributeList != null) 
	    	{
	        Iterator<CITypeAttribute> itr = attributeList.iterator();
	       
	            while (itr.hasNext()) {
	                ciType.addCITypeAttribute((CITypeAttribute)itr.next());
	            }
	   }
	    }
}
