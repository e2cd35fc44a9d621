package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.server.audit.AuditUtil;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;

public final class FaultUtil {
    
    

    /**
     * Walks AM_RCAMAPPER downward from the ids in v and adds every descendant to hset, which is
     * both filled in place and returned. Recursion goes on only while a pass grows the set, so a
     * cycle in the mapping ends once every reachable id is already in hset.
     */
    public static HashSet getAllChildResids(Vector v, HashSet hset)
    {
        String query = "select distinct CHILDRESOURCEID from AM_RCAMAPPER where " + getCondition("PARENTRESOURCEID", v) + " order by CHILDRESOURCEID"; 
        int initCount = hset.size();
        ResultSet rs = null;
        boolean isChild = false;
        Vector childVector = new Vector();
        try
        {
            rs= AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                hset.add(rs.getString("CHILDRESOURCEID"));
                isChild =  true;
                // Compared against the size on entry, not the size before this row, so once one
                // new id appears every later row of this pass is queued for the next level too.
                if(hset.size() > initCount)
                {
                    childVector.add(rs.getString("CHILDRESOURCEID"));
                }
            }
            if(isChild && hset.size() > initCount)
            {
                getAllChildResids(childVector,hset);
            }            
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            // On a query failure the ids gathered so far are still returned, so callers cannot
            // tell a partial tree from a full one.
            return hset;
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return hset;
    }
    
      /** Clears all the alerts whose source is the given set of ResourceIDs */
    public static void deleteAlertsForResource (HashSet<String> hset){
        try
        {
            String[] residArray= (String[]) hset.toArray(new String[hset.size()]);
            Arrays.sort(residArray);
            for(int n=residArray.length-1;n>=0;n--)
            {
                String resid= residArray[n];
                deleteAlertsForResource(resid);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    
    /**Checks whether an Alarm is picked with Alarm id as input.
     * @param entity       -> Alarm ID for which to check the alarm picking
     * return true, if the alarms are picked  else returns false
     */
    public static boolean isAlarmPicked(String entity)
    {
        String query = "SELECT WHO FROM Alert where ENTITY=?";
        ResultSet rs=null;
        PreparedStatement ps = null;
        boolean toRet = false;
        try
        {
           ps = AMConnectionPool.getPreparedStatement(query);
           ps.setString(1, entity);
           rs =  AMConnectionPool.executeQuery(ps);
           // Only the first matching row is read. A WHO stored as the text "NULL", in any case,
           // counts as not picked.
           if(rs.next())
           {
               String val = rs.getString(1);
               if(val != null &&!val.equalsIgnoreCase("NULL"))
               {
                   toRet=true;
               }
           }
        }
        catch(Exception e)
        {
            AMLog.debug("[ClassName:FaultUtil, methodName:isAlarmPicked()] Error while checking whether the alarm is picked for the entity="+entity+"\n Error Message:"+e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toRet;
    }
    
    /**Gets the Source (Resource ID and Attribute) from Alert table with the severity anyone of  CRITICAL =1 &  WARNING=4.
     * @return Hashtable       -> Hashtable with attributeID and&resourceID values
     **/
    public static Hashtable getResourceIDAndAttributeFromAlert()
    {
        Hashtable toRet = null;
        ResultSet rs = null;
        String query = "SELECT SOURCE, CATEGORY FROM Alert where SEVERITY='1' OR SEVERITY='4'";
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            String resourceID;
            String attributeID;
            String resIdStr = "";
            String attrStr = "";
            // The two lists grow in step, so the i-th resource id belongs to the i-th attribute
            // id. Null is returned when no alert matches.
            while(rs.next())
            {
                resourceID = rs.getString(1);
                attributeID = rs.getString(2);
                if(resIdStr.equals(""))
                    resIdStr = resourceID;
                else
                {
                    resIdStr = resIdStr+","+resourceID;
                }
                if(attrStr.equals(""))
                    attrStr = attributeID;
                else
                {
                    attrStr = attrStr+","+attributeID;
                }
            }
            if(!attrStr.equals(""))
            {
                toRet = new Hashtable();
                toRet.put("resourceID",resIdStr);
                toRet.put("attributeID",attrStr);
            }
        }
        catch(Exception e)
        {
            AMLog.debug("[ClassName:FaultUtil, methodName:getResourceIDAndAttributeFromAlert()] Error while getting the source and category from Alert. \n Error Message:"+e.getMessage());
        }
        finally
        {
            if(rs != null)
                AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }
        
        public  static String getGroupName(String resourceType, int constant)
    {
        String groupName = getEventGroup(resourceType, constant);
        return groupName;
    }
    /**
     * Every display name is followed by a comma, including the last; an empty buffer means no
     * groups. Hashtable enumeration order is not fixed.
     */
    public static StringBuffer getAssociatedMG(ArrayList<String> resourceIdList){
        StringBuffer allGroups=new StringBuffer();
        try{
            
            Hashtable mgs = getAdminAssociatedMG(resourceIdList, null);
            Enumeration e = mgs.elements();
            while(e.hasMoreElements()){
                allGroups.append(e.nextElement()).append(",");
            }
            
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return allGroups;
    }
    
    /**
     * Returns only the first parent found, or null when there is none or the id is not a number.
     */
    public static String getParentIdForChildMo(String resourceid){
        
        ResultSet rs=null;
        PreparedStatement ps = null;
        String parentResId=null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=?");
            ps.setLong(1, Long.parseLong(resourceid));
            rs = AMConnectionPool.executeQuery(ps);
            
            if(rs.next()){
                parentResId=rs.getString("PARENTID");
            }
            
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return parentResId;
    }

	public static Hashtable getAdminAssociatedMG(String resourceid) {
		ArrayList<String> list = new ArrayList<>();
		list.add(resourceid);
		return getAdminAssociatedMG(list, null);
	}
       public static Hashtable getAdminAssociatedMG(String resourceId, HttpServletRequest request) {
		ArrayList<String> list = new ArrayList<>();
		list.add(resourceId);
		return getAdminAssociatedMG(list, request);
	}
    /**
     * Merges monitor groups from the admin server, asked only when this is a managed server and
     * the admin is marked running, with the local groups. Local entries are added last, so for the
     * same group id the local display name wins. A non-200 reply leaves only the local groups.
     */
    public static Hashtable getAdminAssociatedMG(ArrayList<String> resourceidList, HttpServletRequest request) {
            String res = null;
            JSONArray toReturn = null;
            HTTPClient.HTTPResponse rsp = null;
            StringBuffer allGroups=new StringBuffer();
            Hashtable mgIdVsDispName= new Hashtable();
            if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning()) {
                try {
                    String requestUri = "/AppManager/json/ApmAdminServices/adminMonitorGroup";
                    Map<String, String> paramMap = new HashMap<>();
                    String resStr = String.join(",", resourceidList);
                    paramMap.put("resId", resStr);
                        rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);

                    if (rsp.getStatusCode() == 200) {
                        byte[] data = rsp.getData();
                        res = new String(data);
                        toReturn = new JSONArray(res);
                        ArrayList associatedAdminMgs = DependentDeviceUtil.getInstance().convertJSONArraytoArrayList(toReturn);
                        HashMap mgs;
                        for (int i=0; i < associatedAdminMgs.size(); i++){
                            mgs = (HashMap) associatedAdminMgs.get(i);
                            // Hashtable rejects null keys and values, so an entry with no
                            // resourceid or displayname throws; the catch below keeps the groups
                            // already added.
                            mgIdVsDispName.put(mgs.get("resourceid"),mgs.get("displayname"));
                        }
                       
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof IOException) {
                        // An IOException marks the admin server as down, so later calls skip the
                        // remote lookup.
                        EnterpriseUtil.setAdminServerStatus(false);
                    } else if (e instanceof JSONException) {
                        AMLog.debug("FaultUtil.getAdminAssociatedMG() JSONException occured for res : " + res );
                    }
                } finally {
                    try {
                        if (rsp != null) {
                            rsp.getInputStream().close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        mgIdVsDispName.putAll(FaultUtil.getMonitorGroups(resourceidList));
        return mgIdVsDispName;
    }

    /**
     * Maps each HAI parent id to its display name for the given child ids, with one placeholder
     * per id. A non-numeric id throws while binding, which is caught, and an empty map is
     * returned.
     */
    public static Hashtable<String, String> getMonitorGroups(ArrayList<String> resourceList) {
         PreparedStatement ps = null;
         ResultSet mgRs = null;
         Hashtable mgIdVsDispName= new Hashtable();
         String haidquery= "select PARENTID,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE PARENTID=RESOURCEID and TYPE='HAI' and CHILDID"+DBQueryUtil.getInPreparedStmt(resourceList.size());
            try{
                 ps = AMConnectionPool.getPreparedStatement(haidquery);
                for(int i=0;i<resourceList.size();i++)
				{
					ps.setInt(i+1,Integer.parseInt(resourceList.get(i)));
				}
                mgRs = AMConnectionPool.executeQuery(ps);
                while(mgRs.next()){
                    mgIdVsDispName.put (mgRs.getString("PARENTID"),mgRs.getString("DISPLAYNAME"));
                }
            }    
             catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeStatement(mgRs);
            }
          return mgIdVsDispName;  
    }

    /**
     * Deletes the action from each table in turn; the first failing statement throws and leaves
     * the tables after it untouched.
     */
    public static void delWindowsServiceAction(long actionID) throws Exception{
        AMConnectionPool.executeUpdateStmt("delete from AM_ACTIONPROFILE where ID = "+actionID);
        AMConnectionPool.executeUpdateStmt("delete from AM_JREACTIONS where ID = "+actionID);
        AMConnectionPool.executeUpdateStmt("delete from AM_ACTION_ASSOCIATED_RESOURCES where ID = "+actionID);
        AMConnectionPool.executeUpdateStmt("delete from AM_WINSERVICEACTION_SERVICE_SELECTED where ID = "+actionID);
        AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = "+actionID);
    }

    /**
     * Returns the names of the actions this user may not delete, or null if anything fails. The
     * per-id config-user, action-time and audit steps run at once inside the loop, while the five
     * table deletes are only batched and run after it, so a later failure can leave those steps
     * done for ids whose rows still exist.
     */
    public static List<String> delWindowsServiceAction(String[] actionId, int remoteUserId) {
        PreparedStatement ps1 = null, 
            ps2 = null,
            ps3 = null,
            ps4 = null,
            ps5= null;
        int id;
        boolean isUserAllowToDeleteAction;
        List<String> actionNameList = new ArrayList<>();
        HashMap<Long, String> actionIdDetails = new HashMap<>();
        String name= "";
        try {
            ps1 = AMConnectionPool.getPreparedStatement("delete from AM_ACTIONPROFILE where ID=?");
            ps2 = AMConnectionPool.getPreparedStatement("delete from AM_JREACTIONS where ID=?");
            ps3 = AMConnectionPool.getPreparedStatement("delete from AM_ACTION_ASSOCIATED_RESOURCES where ID=?");
            ps4 = AMConnectionPool.getPreparedStatement("delete from AM_WINSERVICEACTION_SERVICE_SELECTED where ID=?");
            ps5 = AMConnectionPool.getPreparedStatement("delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = ?");
            actionIdDetails = getActionIdDetails(actionId);
            for (int i = 0; i < actionId.length; i++) {
                id = Integer.parseInt(actionId[i]);
                isUserAllowToDeleteAction = actionId[i] != null && DelegatedUserRoleUtil.isOwnedByDelegatedUser(id, remoteUserId, 2);
                // May be null when the id has no AM_ACTIONPROFILE row; that null then goes into
                // the audit text or the returned list.
                name = actionIdDetails.get(Long.parseLong(actionId[i]));
                if (isUserAllowToDeleteAction) {
                    ps1.setInt(1, id);
                    ps2.setInt(1, id);
                    ps1.addBatch();
                    ps2.addBatch();
                    ps3.setInt(1, id);
                    ps4.setInt(1, id);
                    ps5.setInt(1, id);
                    ps3.addBatch();
                    ps4.addBatch();
                    ps5.addBatch();
                    DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(Integer.parseInt(actionId[i]), 2);
                    DBUtil.deleteActionFromActionTimeMapper(actionId[i]);
                    AuditUtil auditUtil= new AuditUtil();
                    auditUtil.addChangestoAudit(234, id,"am.windowsserviceaction.delete.audit",new String[]{name,actionId[i]},System.currentTimeMillis());
                } else {
                    actionNameList.add(name);
                }
            }
            // Batches run in this fixed table order after every id is queued; a failure in one
            // skips the batches after it.
            ps1.executeBatch();
            ps2.executeBatch();
            ps3.executeBatch();
            ps4.executeBatch();
            ps5.executeBatch();
        } catch (Exception ex) {
            ex.printStackTrace();
            actionNameList = null;
        } finally {
            try {
                if (ps1 != null) {
                    ps1.close();
                    ps1 = null;
                }
                if (ps2 != null) {
                    ps2.close();
                    ps2 = null;
                }
                if (ps3 != null) {
                    ps3.close();
                    ps3 = null;
                }
                if (ps4 != null) {
                    ps4.close();
                    ps4 = null;
                }
                if (ps5 != null) {
                    ps5.close();
                    ps5 = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return actionNameList;
    }
	/**
	 * Maps action id to its AM_ACTIONPROFILE name in one IN query. Callers pass at least one id:
	 * the trailing comma of the last placeholder is stripped, so three ids give "?,?,?". A
	 * non-numeric id throws before any query runs.
	 */
	private static HashMap<Long, String> getActionIdDetails(String[] actionId) throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		HashMap<Long, String> actionDetails = new HashMap<>();
		for (int i = 0; i < actionId.length; i++) {
			stringBuilder.append("?,");
		}
		final String query = "SELECT ID, NAME FROM AM_ACTIONPROFILE WHERE ID IN ( " + stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString() + " )";
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < actionId.length; i++) {
			    preparedStatement.setLong(i + 1, Long.parseLong(actionId[i]));
			}
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
			    actionDetails.put(resultSet.getLong("ID"), resultSet.getString("NAME"));
			}
		} finally {
			AMConnectionPool.closeResultSet(resultSet);
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
		return actionDetails;
	}
    /**
     * Single-id form of the array version below.
     */
    public static boolean delSqlJobAction(long actionID)
    {
        return delSqlJobAction(new String[] {String.valueOf(actionID)});
    }
    /**
     * Returns false on any parse or SQL failure. Each id is queued in all five batches before any
     * batch runs, and the batches run in table order.
     */
    public static boolean delSqlJobAction(String[] actionId)
    {
        PreparedStatement ps1 = null, ps2 = null,ps3 = null,ps4 = null,ps5 = null;
        int id;
        try{
            ps1 = AMConnectionPool.getPreparedStatement("delete from AM_ACTIONPROFILE where ID=?");
            ps2 = AMConnectionPool.getPreparedStatement("delete from AM_JREACTIONS where ID=?");
            ps3 = AMConnectionPool.getPreparedStatement("delete from AM_ACTION_ASSOCIATED_RESOURCES where ID=?");
            ps4 = AMConnectionPool.getPreparedStatement("delete from AM_SQLJOBACTION where ID=?");
            ps5 = AMConnectionPool.getPreparedStatement("delete from AM_ATTRIBUTEACTIONMAPPER where ACTIONID = ?");
            for(int i=0;i<actionId.length;i++) {
                id=Integer.parseInt(actionId[i]);
                ps1.setInt(1, id);
                ps2.setInt(1, id);
                ps3.setInt(1, id);
                ps4.setInt(1, id);
                ps5.setInt(1, id);
                ps1.addBatch();
                ps2.addBatch();
                ps3.addBatch();
                ps4.addBatch();
                ps5.addBatch();
            }
            ps1.executeBatch();
            ps2.executeBatch();
            ps3.executeBatch();
            ps4.executeBatch();
            ps5.executeBatch();
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        finally{
            try{
                if (ps1 != null) {
                    ps1.close();
                    ps1 = null;
                }
                if (ps2 != null) {
                    ps2.close();
                    ps2 = null;
                }
                if (ps3 != null) {
                    ps3.close();
                    ps3 = null;
                } 
                if (ps4 != null) {
                    ps4.close();
                    ps4 = null;
                }
                if (ps5 != null) {
                    ps5.close();
                    ps5 = null;
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return true;
    }

	/**
	 * Severity 1, 4 and 5 select the critical, warning and info message column; any other severity
	 * has no column and yields null. Health and availability attributes always get "-". Null is
	 * also returned when no threshold is mapped for this resource and attribute.
	 */
	protected static Map getThresholdMessage(int resID, int attrID, int severity) throws Exception {
        Map<String, String> thresholdMsg = null;
        String thresholdMsgVal = null;
        String msgCol = null;
        if (severity == 1) {
            msgCol = "CRITICALTHRESHOLDMESSAGE";
        } else if (severity == 5) {
            msgCol = "INFOTHRESHOLDMESSAGE";
        } else if (severity == 4) {
            msgCol = "WARNINGTHRESHOLDMESSAGE";
        }
        ResultSet rs = null;
        if (isHealthId(Integer.toString(attrID)) || isAvailabilityId(Integer.toString(attrID))) {
            thresholdMsg = new HashMap<>(1);
            thresholdMsg.put("$THRESHOLDMESSAGE", "-");
        } else {
            try {
                String query = null;
                if (msgCol != null) {
                    // resID and attrID are ints, so only digits are concatenated into the query.
                    query = new StringBuilder("select ").append(msgCol).append(" from AM_THRESHOLDCONFIG tconf join AM_ATTRIBUTETHRESHOLDMAPPER tmap on tconf.ID=tmap.THRESHOLDCONFIGURATIONID where tmap.ID=").append(resID).append(" and tmap.ATTRIBUTE=").append(attrID).toString();
                    rs = AMConnectionPool.executeQueryStmt(query);
                    if (rs.next()) {
                        thresholdMsgVal = rs.getString(msgCol);
                        thresholdMsg = new HashMap<>(1);
                        thresholdMsg.put("$THRESHOLDMESSAGE", thresholdMsgVal);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
    			AMConnectionPool.closeStatement(rs);
    		}
        }
        return thresholdMsg;
    }

    /**
     * Builds the "$ATTRIBUTEVALUE" entry as the value followed by FormatUtil.getString of the
     * attribute's units. A units value of the text "null", in any case, counts as no units.
     */
    protected static Map<String, String> getAttributesValuesFromCache(int attrID, String valueForValidation) {
        Map<String, String> attributeValuesMap = null;
        String units = "";
        if (isHealthId(Integer.toString(attrID)) || isAvailabilityId(Integer.toString(attrID))) {
            attributeValuesMap = new HashMap<>(1);
            attributeValuesMap.put("$ATTRIBUTEVALUE", "-");
        }
        units = (String) AttributesGlobalCache.getAttributeDetails(attrID).get("UNITS");
        units = (units != null && !"null".equalsIgnoreCase(units.trim())) ? units : "";
        // These three attributes always use " KB", whatever units the cache holds.
        if (attrID == 3128 || attrID == 3129 || attrID == 3130) {
            units = " KB";
        }
        // The map is rebuilt here for every attribute, so the "-" set above for health and
        // availability ids does not reach the caller.
        attributeValuesMap = new HashMap<>(1);
        attributeValuesMap.put("$ATTRIBUTEVALUE", (new StringBuilder(valueForValidation).append(FormatUtil.getString(units))).toString());
        return attributeValuesMap;
    }
}
