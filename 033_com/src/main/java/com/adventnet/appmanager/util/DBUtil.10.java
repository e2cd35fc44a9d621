package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public final class DBUtil {

    public static String getCountQuery(String query)
    {
    	if(query==null){
    		return null;
    	}

        String cloneQuery = query;
        cloneQuery = cloneQuery.toLowerCase();
        String countQuery = "";

        int fromIndex = cloneQuery.indexOf("from");
        int orderIndex  = cloneQuery.indexOf("order by");
        int lastIndex = (orderIndex!=-1)?orderIndex:query.length();
        query = query.substring(fromIndex,lastIndex);

        cloneQuery = query;
        cloneQuery = cloneQuery.toLowerCase();
        int groupIndex  = cloneQuery.indexOf("group by");
        lastIndex = (groupIndex!=-1)?groupIndex:query.length();
        query = query.substring(0,lastIndex);

        countQuery = "select count(*) "+ query;

        return countQuery;
    }

    @SuppressWarnings("all")
    public static void getChildIDs(Vector toreturn,String resourceid){
 		getChildIDs(toreturn, resourceid, false);
    }

    @SuppressWarnings("all")
    public static void getChildIDs(Vector toreturn,String resourceid, boolean includeBSG){
 		getChildIDs(toreturn, resourceid, includeBSG, false);
    }

    @SuppressWarnings("resource")
   	public static ArrayList getResourceidanddspNameForIP(HashMap<String,String> map){
   	    ArrayList<String> details = new ArrayList<String>();  	    
   	    ResultSet rs  = null;;
   	    PreparedStatement ps = null;
   	    String query = null;
   	    String conPort="";
   	    String inetPort="";
   	    String serverCond = "";
   	    try
   	    {
   	    	String montype = map.get("type");
   	    	String os = map.get("os");
   	    	String host = map.get("host");
   	    	String port = map.get("port");
   	    	String type ="";

   	    	host = InetAddress.getByName(host).getHostAddress();

   	    	List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
   	        if(montype.equalsIgnoreCase("Service Monitoring")){
   	        	montype = "Port-Test";
   	        }

   	    	if(montype !=null) {

   	    		if(montype.equalsIgnoreCase("Java Runtime")){
   	    			type = "JDK1.5";
   	    		}else if(montype.equalsIgnoreCase("mysql")){
   	    			type = "MYSQL";
   	    		}else if(montype.equalsIgnoreCase("servers") && "Linux".equals(map.get("os"))){
   	    			type = "HOST";
   	    			serverCond = " and TYPE='Linux'";
   	    		}else{
   	    			if(!confTypesList.contains(montype) && !montype.equalsIgnoreCase("UrlMonitor")){
   	    				return details;
   	    			}
   	    			String resName = map.get("host");
   	    			if(montype.equalsIgnoreCase("UrlMonitor")){
   	    				resName = map.get("url");
   	    			}
   					query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where TYPE=? and "+
   							"RESOURCENAME=?";
   					 ps = AMConnectionPool.getPreparedStatement(query);
   					 ps.setString(1, montype);
   					 ps.setString(2, resName);
   					 rs = ps.executeQuery();
   					if(rs.next()){
   						details.add(rs.getString(1));
   						details.add(rs.getString(2));
   					}
   					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
   					rs = null;
   					ps = null;
                    if(!EnterpriseUtil.isAdminServer()){
    					//For Configurable Monitor
    					if(map.get("port") !=null && (montype.equalsIgnoreCase("Ingres") || montype.equalsIgnoreCase("PostgreSQL") || montype.equalsIgnoreCase("Memcached") ||  montype.equalsIgnoreCase("MongoDB") || montype.equalsIgnoreCase("Redis") || montype.equalsIgnoreCase("Cassandra") || montype.equalsIgnoreCase("Port-Test"))){
    						String typeId = Constants.getTypeId(montype);
    						try{
    							String confHost = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
    							if(montype.equalsIgnoreCase("Redis") || montype.equalsIgnoreCase("Cassandra") || montype.equalsIgnoreCase("MongoDB")){
    								query = "select * from AM_ARGS_"+typeId+" where "+DBQueryUtil.getSpecialCharToAppend()+"port"+DBQueryUtil.getSpecialCharToAppend()+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    							}else if(montype.equalsIgnoreCase("Port-Test")){
    								query = "select * from AM_ARGS_"+typeId+" where "+"PORT"+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    					    	}
    							else{
    								query = "select * from AM_ARGS_"+typeId+" where "+DBQueryUtil.getSpecialCharToAppend()+"Port"+DBQueryUtil.getSpecialCharToAppend()+"=? and "+DBQueryUtil.getSpecialCharToAppend()+confHost+DBQueryUtil.getSpecialCharToAppend()+"=?";
    							}
    							ps = AMConnectionPool.getPreparedStatement(query);
    							ps.setString(1, map.get("port"));
    							ps.setString(2, map.get("host"));
    							rs = ps.executeQuery();
    							if(rs.next()){
    								details.remove(0);
    								details.add(0, rs.getString(1));
    							}else
    								details = new ArrayList<String>();
    						}catch(Exception e){
    							e.printStackTrace();
    						}
    					}
                    }
   					return details;
   				}

   	    		if(montype.equalsIgnoreCase("Java Runtime") || montype.equalsIgnoreCase("mysql") ){
   		    		long portNo = Long.parseLong(port.trim());
   		    		conPort =" and APPLNDISCPORT="+portNo;
   		    		inetPort = " and PORTNO="+portNo;
   		    	}

   	    		query = "select RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject, CollectData where " +
   	    		"TARGETADDRESS='"+host+"'  and COMPONENTNAME='"+type+"' and " +
   	    		"AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME"+conPort + serverCond;

   	    		 rs = AMConnectionPool.executeQueryStmt(query);
   	    		if(rs.next()){
   	    			details.add(rs.getString(1));
   	    			details.add(rs.getString(2));
   	    		}
   	    		AMConnectionPool.closeStatement(rs);


   				if(details.isEmpty()){
   					try{
   						if(montype.equalsIgnoreCase("mysql")){
   							type = "MYSQL-DB-server";
   						}else if(montype.equalsIgnoreCase("Service Monitoring")){
   				        	 type = "Port-Test";
   				         }
   	   					 query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject " +
   	   					",InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME " +
   	   					"and  InetService.TARGETADDRESS='"+host+"' and AM_ManagedObject.RESOURCENAME=InetService.NAME " +
   	   							"and TYPE='"+type+"'"+inetPort;
   	   					 rs = AMConnectionPool.executeQueryStmt(query);
   	   					 if(rs.next()){
   	   						 details.add(rs.getString(1));
   	   						 details.add(rs.getString(2));
   	   					}
   	   					AMConnectionPool.closeStatement(rs);
   					}catch(Exception ie){
   						ie.printStackTrace();
   					}
   				}
   			}

   	    } catch(Exception e) {

   	    	e.getMessage();
   	    }finally {
   			  if(rs!=null){
   				AMConnectionPool.closeStatement(rs);
   			 }
   			  if(ps!=null){
   				AMConnectionPool.closePreparedStatement(ps);
   			 }
   	    }
   	    return details;
   	}

       public static ArrayList getconfResourceidanddspNameForIP(String host,String port,String type){
       	    ArrayList<String> details = new ArrayList<String>();
       	    ResultSet rs  = null;;
       	    String query = null;

       	    Integer typeId = null;
       	    PreparedStatement ps = null;
       	    try
       	    {
       	    	 query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME=?";
       	    	  ps = AMConnectionPool.getPreparedStatement(query);
       	    	  ps.setString(1, type);
       	    	  rs = ps.executeQuery();
       	    	if(rs.next()){
       	    		typeId = rs.getInt("TYPEID");
       	    	}
       	    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
       	    ps = null;
       	    query = "select arg.RESOURCEID,arg."+DBQueryUtil.getSpecialCharToAppend()+"HostName"+DBQueryUtil.getSpecialCharToAppend()+",arg."+DBQueryUtil.getSpecialCharToAppend()+"Port"+DBQueryUtil.getSpecialCharToAppend()+",mo.DISPLAYNAME " +
       	    		"from AM_ARGS_"+typeId+" arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
       	    rs = AMConnectionPool.executeQueryStmt(query);

       	    while(rs.next()){
       	    	   if( InetAddress.getByName(rs.getString("HostName")).getHostAddress().equals(host) && rs.getString("Port").equals(port)){
       	    	       details.add(rs.getString("RESOURCEID"));
   				       details.add(rs.getString("DISPLAYNAME"));
   				   }
       	    }
       	    } catch(Exception e) {
       	    	e.getMessage();
       	    }finally{
				  AMConnectionPool.closeStatement(rs);
				  if(ps != null){
					  AMConnectionPool.closePreparedStatement(ps);
				  }
       	    }
       	    return details;
       	}


    public static String getHaid(String name,String uri){
        ResultSet rs  = null;;
        String haid = "1";
        String type ="0";
        PreparedStatement ps = null;
        try{
         if(uri.contains("subgroup/delete")){
             type ="1";
         }
         String sqlHa = "select HAID from AM_HOLISTICAPPLICATION Ha,AM_ManagedObject Mo where Ha.HAID=Mo.RESOURCEID and Ha.TYPE="+type+" and Mo.RESOURCENAME=?  order by HAID asc";
         ps = AMConnectionPool.getConnection().prepareStatement(sqlHa);
         ps.setString(1, name);
         rs   = ps.executeQuery();  
         if(rs.next()){
            haid = rs.getString("HAID");
         }
         AMConnectionPool.closeStatement(rs);
        }catch(Exception e){
        	e.printStackTrace();
        }finally {  
        	try{
        		AMConnectionPool.closeStatement(rs);
        		if (ps != null ) {
        			ps.close();
        		}
        	}catch (Exception ep) {
        		ep.printStackTrace();
        	} 
        }
        return haid;
    }


	/**
	 * toRet -- attributeID -->> attributename
	 */
	public static Properties getAttributeDetailsForResourceType(String resourceType, int type, boolean isAllAttribute) {
		Properties toRet = new Properties();
		String query = "SELECT ATTRIBUTEID, ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE='"+resourceType+"'";
		if(!isAllAttribute) {
			query = query +" AND TYPE='"+type+"'";
		}
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				String attributeID = rs.getString(1);
				String attributeName = rs.getString(2);
				toRet.setProperty(attributeID, attributeName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if(rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}

	public static void enableProxySettings() {
		//Enable the proxy settings if exists
		Hashtable<String,String> prop = getProxyProperties(null);
		if(prop.containsKey("http.proxyHost")) {
			System.setProperty("http.proxyHost", prop.get("http.proxyHost"));
			System.setProperty("http.proxyPort", prop.get("http.proxyPort"));
			System.setProperty("http.proxyUser", prop.get("http.proxyUser"));
			System.setProperty("http.proxyPassword", prop.get("http.proxyPassword"));
			System.setProperty("http.proxyDomain", prop.get("http.proxyDomain"));
		}
	}

	public static Hashtable<String,String> getProxyProperties(String user) {
		Hashtable<String,String> toRet = new Hashtable<String,String>();
		String query = "select PROXYHOST, PROXYPORT,PROXYUSERNAME,"+DBQueryUtil.decodeBytes("PROXYPASSWORD")+" from AM_ProxyServerConfig";
		if(!(user == null || user.equals(""))) {
			query = query+" WHERE AMUSERNAME='"+user+"'";
		}
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				String host = rs.getString(1);
				String port = rs.getString(2);
				String userNameWithDomainName = rs.getString(3);
				int length = userNameWithDomainName.length();
				String userName = "";
				String domainName = "";
				int index = -1;
				if((index = userNameWithDomainName.indexOf("\\")) != -1) {
					domainName = userNameWithDomainName.substring(0,index);
					userName = userNameWithDomainName.substring(index+1,length);
				}
				String password = new String(rs.getBytes(4));
				toRet.put("http.proxyHost",host);
				toRet.put("http.proxyPort",port);
				toRet.put("http.proxyUser",userName);
				toRet.put("http.proxyPassword",password);
				toRet.put("http.proxyDomain",domainName);
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if(rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}

	  public static String getResourceIdForResourceName(String resourceName){
	    	// 1. Retrieve the resourceid for the given resource name.
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	String toRet = null;
	    	String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
	    	try{
	    		ps = AMConnectionPool.getPreparedStatement(query);
	    		ps.setString(1, resourceName);
	    		rs = ps.executeQuery();
	    		if(rs.next()){
	    			toRet = String.valueOf(rs.getLong(1));
	    		}
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}finally{
	    		AMConnectionPool.closeResultSet(rs);
	    		AMConnectionPool.closePreparedStatement(ps);
	    	}
	    	// 2. Return the resourceid.
	    	return toRet;
	    }

	  public static String getResourceIdForResourceNameAndType(String resourceName,String type){
	    	// 1. Retrieve the resourceid for the given resource name.
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	String toRet = null;
	    	String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?";
	    	try{
	    		ps = AMConnectionPool.getPreparedStatement(query);
	    		ps.setString(1, resourceName);
	    		ps.setString(2, type);
	    		rs = ps.executeQuery();
	    		if(rs.next()){
	    			toRet = rs.getString(1);
	    		}
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}finally{
	    		AMConnectionPool.closeResultSet(rs);
	    		AMConnectionPool.closePreparedStatement(ps);
	    	}
	    	// 2. Return the resourceid.
	    	return toRet;
	    }

	    public static String getResourceIdForResourceName(String resourceName,boolean isCaseSensitive){
	    	// 1. Retrieve the resourceid for the given resource name.
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	String toRet = null;
	    	String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
	    	if(isCaseSensitive){
	    		query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE LOWER(RESOURCENAME)=LOWER(?)";
	    	}
	    	try{
	    		ps = AMConnectionPool.getPreparedStatement(query);
	    		ps.setString(1, resourceName);
	    		rs = AMConnectionPool.executeQuery(ps);
	    		if(rs.next()){
	    			toRet = rs.getString(1);
	    		}
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}finally{
	    		AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
	    	}
	    	// 2. Return the resourceid.
	    	return toRet;
	    }

	@SuppressWarnings("unchecked")
	public static Hashtable getResourceNamesAndType(Hashtable<String, ArrayList<String>> parentChildResourceEntry) {
		Hashtable toRet = new Hashtable();
		Properties nameVsIDMapper = new Properties();
		ArrayList<String> grpList = new ArrayList<String>();
		ResultSet rs = null;
		if (parentChildResourceEntry.isEmpty()) {
			return toRet;
		}
		HashMap<String, HashMap<String, String>> resourceMap = new HashMap<String, HashMap<String, String>>();
		ArrayList<String> resourceList = new ArrayList<String>();
		Enumeration<String> enu = parentChildResourceEntry.keys();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement();
			if (!resourceList.contains(key)) {
				resourceList.add(key);
			}
			ArrayList<String> list = parentChildResourceEntry.get(key);
			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i);
				if (!resourceList.contains(id)) {
					resourceList.add(id);
				}
			}
		}
		String resourceIds = convertArrayToString(resourceList);
		resourceList = null;
		if (resourceIds != null) {
			String query = "SELECT RESOURCEID, RESOURCENAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (" + resourceIds + ")";
			try {
				AMConnectionPool.getInstance();
				rs = AMConnectionPool.executeQueryStmt(query);
				ArrayList<HashMap<String, String>> list = null;
				while (rs.next()) {
					String resourceID = rs.getString(1);
					String resourceName = rs.getString(2);
					String type = rs.getString(3);
					if (!resourceMap.containsKey(resourceID)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Name", resourceName);
						map.put("Type", type);
						resourceMap.put(resourceID, map);
					}
					if (!nameVsIDMapper.contains(resourceName)) {
						nameVsIDMapper.setProperty(resourceName, resourceID);
					}

					if (!grpList.contains(resourceName)) {
						if (type.equals("HAI")) {
							grpList.add(resourceName);
						}
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			}
		}
		Enumeration<String> enu1 = parentChildResourceEntry.keys();
		while (enu1.hasMoreElements()) {
			String key = enu1.nextElement();
			ArrayList<String> resList = parentChildResourceEntry.get(key);
			String resourceName = resourceMap.get(key).get("Name");
			for (int i = 0; i < resList.size(); i++) {
				String resId = resList.get(i);
				ArrayList<HashMap<String, String>> list = (ArrayList)toRet.get(resourceName);
				if (list == null) {
					list = new ArrayList<HashMap<String, String>>();
					toRet.put(resourceName, list);
				}
				list.add(resourceMap.get(resId));
			}
		}
		toRet.put("NameVsResourceID", nameVsIDMapper);
		toRet.put("MonitorGrpAndSubGroupList", grpList);
		AMLog.debug("toRet =============== " + toRet);
		return toRet;
	}

	public static String convertArrayToString(ArrayList<String> resourceList) {
		String toRet = null;
		Iterator<String> iterator = resourceList.iterator();
		while (iterator.hasNext()) {
			String resourceID = iterator.next();
			if (toRet == null) {
				toRet = resourceID;
			} else {
				toRet = toRet + "," + resourceID;
			}
		}
		return toRet;
	}

	public static String getMongoDBFlashViewID(String resourceid) {
		String bvresID = null;
		String q1 = "select RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPE='MongoDB'";
		int resTypeId = -1;
		AMConnectionPool.getInstance();
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(q1);
			if (rs1.next()) {
				resTypeId = rs1.getInt(1);
			}

			if (resTypeId != -1) {
				String q2 = "select bvresourceid from AM_ARGS_" + resTypeId + " where RESOURCEID = " + AMSecurityUtil.parseLong(resourceid);
				AMLog.debug("query 2 = " + q2);
				rs2 = AMConnectionPool.executeQueryStmt(q2);
				if (rs2.next()) {
					bvresID = rs2.getString(1);
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			try {
				if (rs1 != null) {
					rs1.close();
				}
				if (rs2 != null) {
					rs2.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AMLog.debug("bvresid = " + bvresID);
		return bvresID;
	}
	
	public static String getResourceId(String host, String port, String type) {
		String resId = null;
		ResultSet rs = null;
		String query = null;
		Integer typeId = null;
		PreparedStatement ps = null;
		try {
			query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, type);
			rs = ps.executeQuery();
			if (rs.next()) {
				typeId = rs.getInt("TYPEID");
			}
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			ps = null;
			query = "select arg.RESOURCEID,arg.hostname,arg.port from " + "AM_ARGS_" + typeId + " arg,AM_ManagedObject mo where mo.RESOURCEID=arg.RESOURCEID";
			rs = AMConnectionPool.executeQueryStmt(query);

			while (rs.next()) {
				if (rs.getString("hostname").equals(host) && rs.getString("port").equals(port)) {
						resId = rs.getString("RESOURCEID");
				}
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			AMConnectionPool.closeStatement(rs);
			if (ps != null) {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		return resId;
	}
}
