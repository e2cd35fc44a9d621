package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.appmanager.comm.HTTPResponse;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers over the alert and event cache in AMCacheHandler. Entities are keyed as
 * "resourceId_attributeId".
 */
public final class FaultUtil {

    /**
     * Must be assigned before isAvailabilityId is called; while it is null, that call throws
     * NullPointerException.
     */
    protected static Vector allMonitorAvaIDs;

	/**
	 * Returns "" on any failure, including a resourceId that does not parse as an int.
	 */
	public static String getHostNameForScriptMonitors(String resourceId){

    String hostName = "";
        try{
        int resid=Integer.parseInt(resourceId);
        if(EnterpriseUtil.isAdminServer){
            try{
            Properties masdetails=EnterpriseUtil.getMASDetailsOfResourceId(resid);
            if(masdetails!=null)
              {
                   Properties reqProps=new Properties();
                     reqProps.setProperty("apikey",masdetails.getProperty("apikey"));
                     reqProps.setProperty("probeID",masdetails.getProperty("probeID"));
                     reqProps.setProperty("resourceid",resourceId);
                     reqProps.setProperty("Content-Type","text/plain");
                     // On the admin server the host name is asked of the managing server over
                     // HTTPS. It is taken only on HTTP 200 with response-code 4000, from the first
                     // result element.
                     String url="https://"+masdetails.getProperty("host")+":"+masdetails.getProperty("port")+"/AppManager/json/GetRemoteHost";
                     HTTPResponse response=EnterpriseUtil.sendAsynchRequestToProbe(url, "Post",reqProps,new Properties(),0);
                     String result= response.getText().trim();
                     JSONObject json = new JSONObject(result);
                     AMLog.debug("FaultUtil:getHostNameForScriptMonitors: response from MAS: "+json);
                    if(response.getStatusCode()==200 && json.getInt("response-code")==4000){
                        JSONArray resultarr= json.getJSONObject("response").getJSONArray("result");
                        hostName=resultarr.getJSONObject(0).getString("hostname");

                     }
                    else
                    {
                  AMLog.debug("FaultUtil:getHostNameForScriptMonitors: Error while sending request to Probe ");
                    }

              }
     }catch(Exception ex){
         ex.printStackTrace();
     }}
        else{
       hostName = getRemoteHostName(resourceId);
        }
        }catch(Exception ex){
            ex.printStackTrace();
        }
       return hostName;
    }

    /**
     * If the name cannot be resolved, HOSTNAME falls back to the input and HOSTIP stays "".
     */
    public static Properties getResolvedHostDetails(String hostName) {
        
        String host = "";
        String hostIp = "";
        Properties hostNameAndIp = new Properties();
        try {
            host = InetAddress.getByName(hostName).getHostName();
            hostIp = InetAddress.getByName(hostName).getHostAddress();
        } catch (UnknownHostException ex) {
            AMLog.debug("FaultUtil:getHostNameForScriptMonitors:UnknownHostException:"+hostName);
            host = hostName;
        }
        hostNameAndIp.put("HOSTNAME", host);
        hostNameAndIp.put("HOSTIP", hostIp);
        return hostNameAndIp;
    }
    /**
     *
     * <p>Sort the properties order based on the value of key in that. </p>
     * 
     * @param resIdNameProp The <code>Properties</code> object that needs to be sorted.
     *                      The key in property object as String type.
     * 
	 * @return LinkedHashMap Object not an object of Properties Class
     */
	public static LinkedHashMap sortPropertiesByValue(Properties resIdNameProp) {

        LinkedHashMap sortedMap = new LinkedHashMap();
        List resIdList = new ArrayList(resIdNameProp.keySet());
        List resNameList = new ArrayList(resIdNameProp.values());

        Comparator<String> c = new Comparator<String>(){
            public int compare(String s1, String s2){
                return s1.compareToIgnoreCase(s2);
            }
        };

        Collections.sort(resNameList,c);

        Iterator resNameListItr = resNameList.iterator();
        String resName = null;
        while(resNameListItr.hasNext()){
            resName = (String)resNameListItr.next();

            String resId = null;
            Iterator resIdItr = resIdList.iterator();
            while(resIdItr.hasNext()){
                resId = (String)resIdItr.next();
                String resNameInProp = (String)resIdNameProp.get(resId);
                if(resName.equals(resNameInProp)){
                    sortedMap.put(resId,resName);
                    // Removing the matched id means each id is taken once, so equal names map to
                    // different ids. It also empties the caller's Properties for every matched
                    // entry.
                    resIdNameProp.remove(resId);
                    resIdList.remove(resId);
                    // Leaving the inner loop right after removing from resIdList stops the
                    // iterator from being used on the changed list.
                    break;
                }
            }
        }

        return sortedMap;
    }
    
    /**
     * Returns the group ids owned by the user, then the child ids of those groups minus the listed
     * types. There is no DISTINCT, so a child under two owned groups appears twice.
     */
    public static 	Vector getResourceIdentity(String owner){
		Vector v= new Vector();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query= "SELECT AM_HOLISTICAPPLICATION.HAID hd "
		+ "FROM AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where "
		+ "AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and "
		+ "AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID "
		+ "and AM_UserPasswordTable.USERNAME=?";
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, owner);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String haname= rs.getString("hd");
				v.add(haname); 
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		//child monitors of the owner's groups, skipping some sub-resource types
		query= "select CHILDID from AM_ManagedObject, AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION,"
			+"AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable WHERE"
			+" AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and"
			+" AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and"
			+" AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and"
			+" AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE"
			+" NOT IN ( 'VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume' )"
			+" and AM_UserPasswordTable.USERNAME=?";
			// This second query still runs when the first one fails, so the vector may hold only
			// child ids.
			try{
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, owner);
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					String id= rs.getString("CHILDID");
					v.add(id); 
				}
		
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
		return v;
	}
	
	/**
	 * Values are joined unquoted. For example, ("RESOURCEID", [5,7]) gives "RESOURCEID in (5,7)".
	 * A null or empty vector gives "in (-1) " so the SQL stays valid.
	 */
	public static String getCondition(String column, Vector v){
		String condition=column+" in (";
		if(v==null) return column+" in (-1) ";
		if(v!= null && v.size()==0) return column+" in (-1) ";
			for(int i=0;i<v.size();){
				if(i+1==v.size()) 
					condition=condition+v.get(i)+")";
			else condition=condition+v.get(i)+",";
			i++;
			}
			return condition;
	}
	
	/**
	 * Must be assigned before isHealthId is called; while it is null, that call throws
	 * NullPointerException.
	 */
	protected static Vector allMonitorHealthIDs;
	
	public static boolean isHealthId(String attributeId) {
		if(allMonitorHealthIDs.contains(attributeId)) return true;
		return false;
	}

	public static boolean isAvailabilityId(String attributeid) {
		return allMonitorAvaIDs.contains(attributeid);
	}

	public static String getQueryToFindOutLatestEvent(){

		String query = "SELECT SOURCE AS RESOURCE, MMESSAGE AS MESSAGE, SEVERITY,PREVIOUSSEVERITY,CATEGORY, ENTITY, MODTIME AS TIME "
					 + "FROM Alert WHERE ENTITY=?";
        // Callers read only the first row for the single ENTITY placeholder.
        query = DBQueryUtil.getTopNValues(query,"1");
		return query;
	}

    public static String getQueryToFindOutLatestEvent(int resourceID,int attributeID)
    {
        // Both ids are ints, so the quoted literals hold only digits and an optional minus sign.
        // The ordering puts the newest row first.
        String query = "select SEVERITY severity,TEXT as text,TTIME as time from Event where SOURCE='"+resourceID+"' AND CATEGORY='"+attributeID+"' ORDER BY ID DESC,TTIME DESC";
        query = DBQueryUtil.getTopNValues(query,"1");
        return query;
    }

	public static void cacheEvent(Event event){

		String entity = event.getEntity();
        // Events without an entity are not cached, because the entity is the cache key.
        if(entity != null) {
            HashMap<String, String> eventInfo = new HashMap<String, String>();
            eventInfo.put("RESOURCE", event.getSource());
            eventInfo.put("MESSAGE", event.getText());
            eventInfo.put("SEVERITY", event.getSeverity()+"");
            eventInfo.put("CATEGORY", event.getCategory());
            eventInfo.put("TIME",event.getTime()+"");
            setEventtoCache(event.getEntity(),eventInfo);
        }

	}

	private static void setEventtoCache(String entity, HashMap<String, String> eventInfo){

		AMCacheHandler.events.put(entity,eventInfo);
        AMLog.info("Modified Event Hash Size-------->"+AMCacheHandler.events.size());
		String resourceID = eventInfo.get("RESOURCE");
		HashSet<String> hset = null;
		try{
			// A resource with no set yet gives null here. The NullPointerException branch then
			// starts a new set, which the put below stores.
			hset = AMCacheHandler.entitysAdded.get(resourceID);
			hset.add(entity);
		}catch(NullPointerException exp){
			hset = new HashSet<String>();
			hset.add(entity);
		}catch(Exception e){
			e.printStackTrace();
		}
		AMCacheHandler.entitysAdded.put(resourceID,hset);
	}

	public static HashMap<String,String> getLatestEvent(String entity){
		return getLatestEvent(entity, false);
	}

	/**
	 * With the cache off, takeOnlyFromCache is ignored, and null is returned when Alert has no row
	 * for the entity.
	 */
	public static HashMap<String,String> getLatestEvent(String entity, boolean takeOnlyFromCache){

		HashMap<String,String> toReturn=null;
		if(!getStatusFromCache()){
			PreparedStatement ps = null;
			ResultSet alertResult=null;
			try{
                ps = AMConnectionPool.getConnection().prepareStatement(getQueryToFindOutLatestEvent());
                ps.setString(1, entity);
                alertResult = ps.executeQuery();

				if(alertResult.next()){
					toReturn = new HashMap<String,String>();
					toReturn.put("SEVERITY",String.valueOf(alertResult.getLong("SEVERITY")));
					toReturn.put("MESSAGE",alertResult.getString("MESSAGE"));
					toReturn.put("CATEGORY",alertResult.getString("CATEGORY"));
					toReturn.put("RESOURCE",alertResult.getString("RESOURCE"));
					toReturn.put("TIME",alertResult.getString("TIME"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
                AMConnectionPool.closeStatement(alertResult);
                AMConnectionPool.closePreparedStatement(ps);
			}
			return toReturn;
		}

		return getEventFromCache(entity, takeOnlyFromCache);
	}


	public static HashMap<String,HashMap<String,String>> getLatestEvent(List<String> listOfResourceIDs, List<String> listOfAttributeIDs,boolean extDevice){

		HashMap<String,HashMap<String,String>> toReturn = new HashMap<String,HashMap<String,String>>();
		try{
			if(!getStatusFromCache()){
				// With the cache off, the SQL is built as literal text, and every id goes through
				// AMSecurityUtil.parseLong before it is quoted in.
				StringBuffer alertQuery = new StringBuffer("select MODTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY " +
						",MMESSAGE MESSAGE, ENTITY from Alert where SOURCE");
				if(listOfResourceIDs.size() == 1){
                    if(extDevice)
                        alertQuery.append(" IN (\'").append(AMSecurityUtil.parseLong(listOfAttributeIDs.get(0))).append("','").append(Integer.parseInt(listOfAttributeIDs.get(0))-1).append("')");
                    else
                        alertQuery.append("=\'").append(AMSecurityUtil.parseLong(listOfResourceIDs.get(0))).append("\'");
                }else{
					alertQuery = alertQuery.append(" IN (");
					for(int i=0;i<listOfResourceIDs.size();i++){
						alertQuery.append("\'").append(AMSecurityUtil.parseLong(listOfResourceIDs.get(i))).append("\'");
						if(i+1 != listOfResourceIDs.size()){
							alertQuery.append(",");
						}
					}alertQuery.append(")");
				}
				alertQuery.append(" AND CATEGORY");

				if(listOfAttributeIDs.size() == 1){
					alertQuery.append("=\'").append(AMSecurityUtil.parseLong(listOfAttributeIDs.get(0))).append("\'");
				}else{
					alertQuery.append(" IN (");
					for(int i=0;i<listOfAttributeIDs.size();i++){
                        if(extDevice)
                            alertQuery.append("\'").append(AMSecurityUtil.parseLong(listOfAttributeIDs.get(i))).append("\'").append(",").append("\'").append(Integer.parseInt(listOfAttributeIDs.get(i))-1).append("\'");
						else
                            alertQuery.append("\'").append(AMSecurityUtil.parseLong(listOfAttributeIDs.get(i))).append("\'");
						if(i+1 != listOfAttributeIDs.size()){
							alertQuery.append(",");
						}
					}
					alertQuery.append(")");
				}
		        ResultSet alertRes =null;
		        try{
			       alertRes = AMConnectionPool.executeQueryStmt(alertQuery.toString());
			       while(alertRes.next()){
				      // Rows are keyed by ENTITY, so a later row with the same entity replaces an
				      // earlier one.
				      toReturn.put(alertRes.getString("ENTITY"), DBUtil.getHashMapfromResultSetRow(alertRes));
			       }
		        }catch(Exception e){
                    e.printStackTrace();
		        }finally{
	                AMConnectionPool.closeStatement(alertRes);
		        }

			}else{
					for(String resId : listOfResourceIDs){
						HashSet<String> allEntitys = getAllEntitys(resId);
						if(allEntitys == null) continue;
						// The set is copied to an array first because getLatestEvent can reach
						// removeEntityFromList, which removes from this same set; iterating the
						// live set while that happens would throw ConcurrentModificationException.
						String[] entityArr = allEntitys.toArray(new String[allEntitys.size()]);
						for(String entity : entityArr){
								try{
									String[] splitEntity = entity.split("_");
									// Entities are "resourceId_attributeId", so index 1 is the
									// attribute id compared against the requested list.
									if(listOfAttributeIDs.contains(splitEntity[1])){
										HashMap<String, String> latestEvent = getLatestEvent(entity);
										toReturn.put(entity, latestEvent);
									}
								}catch(NullPointerException np){
									System.out.println("No Event for----->"+entity);
								}catch(Exception e){
                                    e.printStackTrace();
								}
						}
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return toReturn;
	}

	public static HashSet<String> getAllEntitys(int resId){
		return getAllEntitys(String.valueOf(resId));
	}

	/**
	 * Returns null when nothing was cached for the resource, so callers must check, as
	 * getLatestEvent does.
	 */
	public static HashSet<String> getAllEntitys(String resId){
		new HashSet<String>();
		return AMCacheHandler.entitysAdded.get(resId);
	}

	public static void removeEntityFromList(String entity){
		// The resource id is the text before the first "_". For example, "10000123_7001" gives
		// "10000123".
		String resourceId = entity.split("_")[0];
		if(AMCacheHandler.entitysAdded.isEmpty() || AMCacheHandler.entitysAdded.get(resourceId) == null) return;
		AMCacheHandler.entitysAdded.get(resourceId).remove(entity);
	}

	public static HashMap getEventFromCache(String entity){
		return getEventFromCache(entity, false);
	}

	public static HashMap getEventFromCache(String entity, boolean takeOnlyFromCache){
		if(entity == null) {
			return null;
		}else if(AMCacheHandler.events.get(entity) == null && takeOnlyFromCache == false){
            PreparedStatement ps = null;
            ResultSet result = null;
            try{
                ps = AMConnectionPool.getConnection().prepareStatement(getQueryToFindOutLatestEvent());
                ps.setString(1, entity);
                result = ps.executeQuery();
                if(result.next()){
                    int previousSeverity = result.getInt("PREVIOUSSEVERITY");
                    int severity = result.getInt("SEVERITY");
                    HashMap<String,String> eventInfo = new HashMap<String,String>();
                    eventInfo.put("RESOURCE",result.getString("RESOURCE"));
                    eventInfo.put("MESSAGE",result.getString("MESSAGE"));
                    eventInfo.put("SEVERITY",severity+"");
                    eventInfo.put("CATEGORY",result.getString("CATEGORY"));
                    eventInfo.put("TIME",result.getString("TIME"));
                    // The relation handler's alert cache is updated with both the previous and
                    // current severity before the event map is stored.
                    AMEventRelationHandler.setAlertCache(entity,previousSeverity,severity);
                    setEventtoCache(entity,eventInfo);
                }else{
                    // With no Alert row, the entity is dropped from its resource's set so that
                    // later getAllEntitys walks skip it.
                    removeEntityFromList(entity);
                }

            }catch(Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(result);
                AMConnectionPool.closePreparedStatement(ps);
            }
		}
		// The result is read back from the cache, so a value just loaded above is what is
		// returned.
		return AMCacheHandler.events.get(entity);
	}

	public static void deleteEventFromCache(String entity){
		// The argument is either an entity (containing "_") or a bare resource id. The latter must
		// parse as an int, otherwise NumberFormatException reaches the caller.
		boolean isEntity = entity.indexOf("_") != -1;
		if(isEntity){
			AMCacheHandler.events.remove(entity);
			AMEventRelationHandler.removeAlertCache(entity);
		}else{
			String query = "SELECT ENTITY FROM Alert WHERE SOURCE='"+Integer.parseInt(entity)+"'";
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					String entityKey = rs.getString(1);
					AMEventRelationHandler.removeAlertCache(entityKey);
					AMCacheHandler.events.remove(entityKey);
				}
			}catch(SQLException sqe){
				sqe.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}

		}
	}

    public static HashMap getLatestEvent(List<String> allEntity){
        return getLatestEvent(allEntity,false);
    }

    /**
     * The caller's list is changed: "-1" is added when it is empty, and every entity found in
     * Alert is removed. It must therefore be modifiable, and afterwards it holds only the entities
     * that had no Alert row.
     */
    public static HashMap<String,HashMap<String,String>> getLatestEvent(List<String> allEntity,boolean extDevice){

        HashMap<String,HashMap<String,String>> toReturn = new HashMap<String,HashMap<String,String>>();
        if(!getStatusFromCache()) {
            PreparedStatement ps = null;
            StringBuffer alertQuery = new StringBuffer("select MODTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY SEVERITY," +
                "MMESSAGE MESSAGE,ENTITY  from Alert where Entity ");
            StringBuffer eventQuery = new StringBuffer("select TTIME,SOURCE RESOURCE,CATEGORY ,SEVERITY SEVERITY," +
                "TEXT MESSAGE,ENTITY  from Event where entity ");
            try {
                if(allEntity.size() == 1) {
                    if(extDevice)
                        alertQuery.append("IN (?)");
                    else
                        alertQuery.append("=?");
                    ps = AMConnectionPool.getPreparedStatement(alertQuery.toString());
                    ps.setString(1, allEntity.get(0));
                    } else {
                        // An empty list would produce an IN clause with no parameters, so "-1" is
                        // added to keep the statement valid.
                        if(allEntity.size() == 0)
                            allEntity.add("-1");
                        alertQuery.append(DBQueryUtil.getInPreparedStmt(allEntity.size()));
                        ps = AMConnectionPool.getPreparedStatement(alertQuery.toString());
                        for(int i=0;i<allEntity.size();i++){
                            ps.setString((i+1), allEntity.get(i));
                        }
                }
                ResultSet alertRes =null;
                try{
                    alertRes = ps.executeQuery();
                        while(alertRes.next()) {
                            toReturn.put(alertRes.getString("ENTITY"), DBUtil.getHashMapfromResultSetRow(alertRes));
                            allEntity.remove(alertRes.getString("ENTITY"));
                        }
                   }catch(SQLException e1){
                        e1.printStackTrace();
                    }finally{
                        AMConnectionPool.closeResultSetandPrepStmt(alertRes,ps);
                    }
                    if(allEntity.size() > 0){
                        if(allEntity.size() == 1) {
                            if(extDevice)
                                eventQuery.append("IN (?)");
                            else
                                eventQuery.append("=?");
                            ps = AMConnectionPool.getPreparedStatement(eventQuery.toString());
                            ps.setString(1, allEntity.get(0));
                        }else{
                            eventQuery.append(DBQueryUtil.getInPreparedStmt(allEntity.size()));
                            eventQuery.append(" ORDER BY ID DESC,TTIME DESC");
                            ps = AMConnectionPool.getPreparedStatement(eventQuery.toString());
                            for(int i=0;i<allEntity.size();i++){
                                ps.setString((i+1), allEntity.get(i));
                            }
                        }
                    ResultSet eventRes =null;
                    try{
                        eventRes = ps.executeQuery();
                            while(eventRes.next()) {
                                // Rows are keyed by ENTITY but checked as RESOURCE_CATEGORY. With
                                // ORDER BY ID DESC, the first row for an entity such as
                                // "10000123_7001" wins and older rows for it are not put again.
                                String key = eventRes.getString("RESOURCE") + "_" + eventRes.getString("CATEGORY");
                                if(toReturn.get(key) == null)
                                    toReturn.put(eventRes.getString("ENTITY"), DBUtil.getHashMapfromResultSetRow(eventRes));
                            }
                    }catch(SQLException e){
                        e.printStackTrace();
                    }finally{
                        AMConnectionPool.closeResultSetandPrepStmt(eventRes,ps);
                    }
                }
             }catch(Exception e){
                    e.printStackTrace();
                }
        }else{
            // In cache mode each entity is looked up alone. An entity with no event is still put,
            // with a null value.
            for(String entity : allEntity){
                try{
                    HashMap<String,String> latestEvent = getLatestEvent(entity);
                    toReturn.put(entity, latestEvent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
            return toReturn;
    }


	/**
	 * True means events are served from AMCacheHandler rather than read from the Alert table.
	 */
	private static boolean getStatusFromCache(){
		return AMCacheHandler.isCache;
	}

	/**
	 * Keys have "_" turned into "#". For example, "10000123_7001" gives "10000123#7001" for the
	 * severity and "10000123#7001#MESSAGE" for the decoded message. Each value map must be
	 * non-null and hold SEVERITY, since Properties rejects null values.
	 */
	public static Properties formatHashMapData(HashMap<String,HashMap<String,String>> allEntitysEventInfo){
		Properties toReturn = new Properties();
		Set<String> entitys = allEntitysEventInfo.keySet();

		for(Iterator<String> iterator = entitys.iterator();iterator.hasNext();){
			String key = iterator.next();
			HashMap<String, String> entityEventInfo = allEntitysEventInfo.get(key);
			key =key.replace("_","#");
			toReturn.setProperty(key,entityEventInfo.get("SEVERITY"));
			toReturn.setProperty(key+"#"+"MESSAGE",EnterpriseUtil.decodeString(entityEventInfo.get("MESSAGE")));
		}
		return toReturn;
	}


}
