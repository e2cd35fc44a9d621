package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.me.apm.cmdb.CIUpdateThread;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

import org.joor.Reflect;

public final class DBUtil {
    		
    public static Properties getResourceNameandType(Long resourceID){
    	Properties resourceDetails = new Properties();
    	ResultSet resultSet = null;
    	try{
			String queryString = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID = " + resourceID;
    		resultSet = AMConnectionPool.executeQueryStmt(queryString);
    		if(resultSet.next()){
    			resourceDetails.put("resourceID", resultSet.getString("RESOURCEID"));
    			resourceDetails.put("targetAddress", resultSet.getString("RESOURCENAME"));
    			resourceDetails.put("type", resultSet.getString("TYPE"));
    		}
    	}catch(Exception e) {
    		AMLog.debug("DBUtil :: getResourceNameandType :: Exception occured while getting the Resource name and type for resourceid - "+resourceID+" :: Error - "+e.getMessage());
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(resultSet);
    	}
    	return resourceDetails;
    }
    
    //Returns those of the given action ids whose action profile has the given type
	public static List<String> getSpecificActionIds(String[] overallActionIds, Long type) {
		ResultSet rs = null;
		List<String> ids = new ArrayList<>();
		PreparedStatement psQuery = null;
		try {
			int idLen = overallActionIds.length;
			if(idLen>0) {
				psQuery = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_ACTIONPROFILE WHERE ID" + DBQueryUtil.getInPreparedStmt(idLen) + "AND TYPE=?");
				for (int i = 0; i < idLen; i++) {
					psQuery.setLong(i+1, Long.parseLong(overallActionIds[i]));
				}
				psQuery.setLong(idLen+1, type);
				rs = AMConnectionPool.executeQuery(psQuery);
				while (rs.next()) {
					ids.add(rs.getString("ID"));
				}
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getSpecificActionIds :: Exception occured while getting the specific action Ids - OverallIDs : "+ overallActionIds + " | Type : " + type + " | Error - " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return ids;
	}
   
    public static List<String> getAllEmailActionTypeId(String[] overallId) {
		return getSpecificActionIds(overallId, 1L);
	}

    
	public static ArrayList<String> getValueofColumnFromMOTable(Vector<String> resourceids, String columnname) {
		ArrayList<String> actualDSResName = new ArrayList<String>(); // No I18N
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ArrayList<String> resourceidList = Collections.list(resourceids.elements());
			ps = AMConnectionPool.getPreparedStatement("SELECT "+ columnname+ " FROM AM_ManagedObject " + 
			"WHERE RESOURCEID "+ DBQueryUtil.getInPreparedStmt(resourceidList.size()));  // No I18N
			for (int i=0; i<resourceidList.size(); i++) {
				ps.setLong(i+1, Long.parseLong(resourceidList.get(i)));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				actualDSResName.add(rs.getString(1));
			}
		} catch (Exception e ) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}				
		return actualDSResName;
	}



    public  static void deletePCMapperEntry(long parentid, long childid) {

        try {
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+ parentid+ " AND CHILDID="+ childid );
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void checkAndInsertGlobalConfigValue(String key,String value) {
        if (!hasGlobalConfigValue(key)) {
            try {
                insertIntoGlobalConfig(key, value);
            }catch(Exception e) {
                AMLog.debug("DBUtil :: checkAndInsertGlobalConfigValue():: "+ key + " :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }

        }
    }


    public static boolean isParentMonitor(int moResId) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND mo.RESOURCEID="+ moResId);
            if(!rs.next()) {
                return false;
            }
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

    }

    public static List<String> getChildMonitorTypes(long resourceId) {
        List<String> childMonitors = new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT mo.TYPE FROM AM_ManagedObject mo INNER JOIN AM_PARENTCHILDMAPPER pc ON pc.CHILDID=mo.RESOURCEID INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE AND pc.PARENTID=? GROUP BY mo.TYPE";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childMonitors.add(rs.getString("TYPE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return childMonitors;
    }

    private static Scheduler getCIUpdateScheduler(){
        Scheduler schedular=null;
        try {
            schedular=Scheduler.getScheduler("CIUpdateTask");
            if(schedular==null){
                schedular=Scheduler.createScheduler("CIUpdateTask");
                schedular.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schedular;
    }

    private static boolean isHelpDeskIntegratedWithCISync() {
        Reflect apmHelpDeskUtil = Reflect.on("com.me.apm.cmdb.APMHelpDeskUtil");
        boolean isHDIntegrated = (boolean) apmHelpDeskUtil.call("isHDIntegrated").get();
        if (isHDIntegrated) {
            Reflect ciSettingsCache = Reflect.on("com.me.apm.cmdb.APMHDSettingsUtil").call("getCiSettingsCache");
            return (boolean) ciSettingsCache.call("iscISyncEnabled").get();
        }
        return false;
    }

    public static void updateCIUsingScheduler(int resourceid) {
        updateCIUsingScheduler(resourceid,false);
    }
    
    
    public static void updateCIUsingScheduler(int resourceid,boolean isArgsUpdate) {
        if (isHelpDeskIntegratedWithCISync()) {
            Scheduler scheduler = getCIUpdateScheduler();
            scheduler.scheduleTask(new CIUpdateThread(resourceid,isArgsUpdate), System.currentTimeMillis() + 4*1000);
        }
    }

    public static void updateCIUsingScheduler(ArrayList<String> resIds) {
        updateCIUsingScheduler(resIds,false);
    }
    
    public static void updateCIUsingScheduler(ArrayList<String> resIds,boolean isArgsUpdate) {
        if (isHelpDeskIntegratedWithCISync()) {
            Scheduler scheduler = getCIUpdateScheduler();
            for(int i =0;i < resIds.size();i++){
                int resourceId = Integer.parseInt(resIds.get(i));
                scheduler.scheduleTask(new CIUpdateThread(resourceId,isArgsUpdate),System.currentTimeMillis() + 4*1000);
            }
        }
    }

    public static void deleteCIUsingScheduler(int resourceid, String resType) {
        if (isHelpDeskIntegratedWithCISync()) {
            Scheduler scheduler = getCIUpdateScheduler();
            scheduler.scheduleTask(new CIUpdateThread(resourceid, false, "deleteCI", resType), System.currentTimeMillis() + 4 * 1000);
        }
    }


    public static HashMap<String,Object> getConfMonitorTypeDetails(String monType){
        PreparedStatement ps =null;
        ResultSet rs = null;

        HashMap<String,Object> returnHash = new HashMap<String,Object>();

        try{
            String basetypeqry ="SELECT TYPEID, OPDELIMITER, AMCREATED, DCTYPE, DCCLASS, BASETYPE FROM AM_MONITOR_TYPES WHERE TYPENAME=?";
            ps =AMConnectionPool.getPreparedStatement(basetypeqry);
            ps.setString(1, monType);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                returnHash.put("TYPEID",rs.getInt("TYPEID"));
                returnHash.put("OPDELIMITER",rs.getString("OPDELIMITER"));
                returnHash.put("AMCREATED",rs.getString("AMCREATED"));
                returnHash.put("DCTYPE",rs.getString("DCTYPE"));
                returnHash.put("DCCLASS",rs.getString("DCCLASS"));
                returnHash.put("BASETYPE",rs.getString("BASETYPE"));
            }

        }catch(Exception exc){
            exc.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return returnHash;
    }

    public static String getUserName(HttpServletRequest request){
        int userId = DelegatedUserRoleUtil.getLoginUserid(request);
        String userName="";
        if (userId != -1) {
            userName = UserUtil.getUserNameForIds(String.valueOf(userId));
        }else{
            userName = "System Operation";
        }
        return userName;
    }

    public static int getParentHaid(int resourceid, int groupType) {
    	PreparedStatement ps =null;
        ResultSet rs = null;
        int parentId = -1;
        try{
			StringBuilder sb = new StringBuilder("SELECT HAID FROM AM_PARENTCHILDMAPPER PCM, AM_HOLISTICAPPLICATION HA WHERE PCM.CHILDID=? AND PCM.PARENTID=HA.HAID ");
			if (groupType == -1) {
				sb.append(" AND HA.GROUPTYPE=?");
			}
			ps =AMConnectionPool.getPreparedStatement(sb.toString());
        	ps.setInt(1, resourceid);
        	if (groupType == -1) {
        		ps.setInt(2, groupType);
        	}
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				parentId = rs.getInt("HAID");
			}
		} catch (NmsStorageException | UserTransactionException | SQLException e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
        return parentId;
    }
	
	//Recursively adds the ids of all child monitors under the given parents to resids
	public static HashSet getAllChildMonitorIds (Vector parentIds, HashSet resids) {
		 Vector childVector = new Vector();
		 int initialCount = resids.size();
		 ResultSet rs = null;
		 boolean isChild = false;
		 String condition = getRequiredCondn("PARENTID", parentIds);
		 String query = "Select CHILDID, mo.TYPE from AM_PARENTCHILDMAPPER pcm "+
                "INNER JOIN AM_ManagedObject mo on mo.RESOURCEID = pcm.CHILDID " + 
				"INNER JOIN AM_ManagedResourceType mrt on mrt.RESOURCETYPE = mo.TYPE " + 
                "where  "+ condition;
		try {
			rs = AMConnectionPool.getPreparedStatement(query).executeQuery();
			 while(rs.next()){
				resids.add(String.valueOf(rs.getLong(1)));
				if(resids.size() > initialCount){
					if (ConfMonitorConfiguration.getInstance().getChildType(rs.getString(2)) != null || "HAI".equals(rs.getString(2))) {
						childVector.add(String.valueOf(rs.getLong(1)));
						initialCount = resids.size();
						isChild = true;
					}
				}
			 }
			 if (isChild){
					getAllChildMonitorIds(childVector,resids);
		     }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		 return resids;
	}
    
    public static long getCPUCoreCountForResourceId(int resourceId) {
        long cpuCoreCount =1;
        PreparedStatement ps =null;
        ResultSet rs = null;
        
        try{
            String basetypeqry ="SELECT count(*) FROM AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_MANAGEDOBJECT.TYPE='CPU Core' AND AM_PARENTCHILDMAPPER.PARENTID=? AND AM_PARENTCHILDMAPPER.CHILDID = AM_ManagedObject.RESOURCEID";
            ps =AMConnectionPool.getPreparedStatement(basetypeqry);
            ps.setInt(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
               cpuCoreCount = rs.getInt(1);
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return cpuCoreCount;
    }
        
    public static void updateDisabeDatacollectionCache() {
        Hashtable<String, String> table = new Hashtable<String, String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBAL_DISABLECOLLECTION");
            while (rs.next()) {
                String key = rs.getString(1) + "#" + rs.getString(2);
                String value = rs.getString(3);
                table.put(key, value);
            }
            EnterpriseUtil.setDisableTable(table);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Disable data collection component cache update failed | table :" + table + " exception :" + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }   
    
    public static boolean checkIfResourceExists(String resourcename) {
        boolean exists = false;
        PreparedStatement ps =null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select * from CollectData where resourcename=?");
            ps.setString(1, resourcename);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                exists = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return exists;
    }

    public static void updatePollInterval(String pollinterval,String resourcename) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update CollectData set pollinterval=? where resourcename=?");
            ps.setLong(1, Long.parseLong(pollinterval));
            ps.setString(2, resourcename);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps);
        }

    }

    public static Properties getArgColumnValue(String montype, String[] colNames, long resourceid){
         Properties toReturn = new Properties();
         ResultSet rs =null;
         try{
             String typeId = Constants.getTypeId(montype);
             if(!"-1".equals(typeId)){
                 AMConnectionPool.getInstance();
                 String sc = DBQueryUtil.getSpecialCharToAppend();
                 StringBuilder query = new StringBuilder();
                 query.append("SELECT ");
                 for(int i=0;i<colNames.length;i++){
                    String colName = sc+colNames[i]+sc;
                    if(i!=0){
                        query.append(",");
                    }
                    query.append(colName);
                 }
                 query.append(" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID='"+resourceid+"'");

                 rs=AMConnectionPool.executeQueryStmt(query.toString());
                 if(rs.next()){
                     for(int i=0;i<colNames.length;i++){
                        String colValue = rs.getString(colNames[i]);
                        toReturn.put(colNames[i],colValue!=null?colValue:"");
                     }
                 } 
             }
         }catch(Exception exc){
             AMLog.debug("DBUtil :: getArgColumnValue() :: Exception while getting args value :: resourceid :: "+resourceid+" :: Columns :: "+colNames+" :: Message :: "+exc.getMessage());
             exc.printStackTrace();
         }finally{
             AMConnectionPool.closeResultSet(rs);
         }
         return toReturn;
     }

    public static void insertVirtualIPConfigDetails(Properties props){
        PreparedStatement ps =null;
        try{
            if(deleteVirtualIPConfigValue()){
            ps = AMConnectionPool.getPreparedStatement("insert into AM_VIRTUAL_IP_CONFIG  VALUES (?,?)");
            Enumeration enumKeys = props.keys();
            String key = null;
            while(enumKeys.hasMoreElements()){
                key = (String)enumKeys.nextElement();
                ps.setString(1, key);
                if(key.equalsIgnoreCase("publicIP.retryCount") || key.equalsIgnoreCase("publicIP.retryinterval")){
                    ps.setInt(2, Integer.parseInt(props.getProperty(key)));
                }else{
                    ps.setString(2, props.getProperty(key));
                }
                ps.addBatch();
            }
            if(!props.isEmpty()){
                AMConnectionPool.executeBatch(ps);
            }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static boolean deleteVirtualIPConfigValue(){
        int result = -1;
        try{
            String delQry = "delete from AM_VIRTUAL_IP_CONFIG";
            result = AMConnectionPool.executeUpdateStmt(delQry);
        }catch(Exception e){
            e.printStackTrace();
        }
        return (result==-1) ? false : true;
    }

    public static Properties getVirtualIPConfigValues(){
    	Properties virtualIPConfigDetails = new Properties();
    	ResultSet resultSet = null;
    	try{
			String queryString = "SELECT NAME, VALUE FROM AM_VIRTUAL_IP_CONFIG";
    		resultSet = AMConnectionPool.executeQueryStmt(queryString);
    		while(resultSet.next()){
    			virtualIPConfigDetails.setProperty(resultSet.getString("NAME"), resultSet.getString("VALUE"));
    		}
    	}catch(Exception e) {
    		AMLog.debug("DBUtil :: getVirtualIPConfigValues :: Exception occured while getting values from AM_VIRTUAL_IP_CONFIG :: Error - "+e.getMessage());
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(resultSet);
    	}
    	return virtualIPConfigDetails;
    }
    
    public static String getDataAsString(String qry) {
        String val =new String();
        ResultSet rs = null;
        PreparedStatement ps=null;
        try{
            ps = AMConnectionPool.getPreparedStatement(qry);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                val = rs.getString(1);
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        val = (val == null) ? "" : val;
        return val;
    }
    
    	public static int getDataAsInt(String qry) {
		Integer val=null;
		ResultSet rs = null;
		PreparedStatement ps=null;
		try{
			ps = AMConnectionPool.getPreparedStatement(qry);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				val = rs.getInt(1);
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return val;
    }
    
    public static String getArgsTableMonitorsCount(String monType, String condition) {
        String count = null;

        try {
            String baseId = Constants.getTypeId(monType);
            condition = condition != null ? condition : "";

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(*) FROM AM_ARGS_");
            sb.append(baseId);
            sb.append(condition);

            String query = sb.toString();
            count =  getSingleDataFromDB(query);
        } catch (Exception e) {
            AMLog.debug("DBUtil :: getArgsTableMonitorsCount :: Exception occured while getting count of monitors in Args table :: Error - " + e.getMessage());
            e.printStackTrace();
        }
        return count != null ? count : "0";
    }
}
