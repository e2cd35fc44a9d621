package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import org.w3c.dom.Element;

/**
 * Utility methods for conf monitors: building attribute links, resolving host
 * names and columns, printing configuration properties, checking edit
 * permissions, and working with report and query settings.
 */
public class ConfMonitorUtil {

	/**
	 * Maps a normalized monitor type name (symbols and whitespace stripped, lower-cased) back to
	 * the original type name. It is filled per instance by
	 * getConfRawDataTablesSansScalarAttsQuery.
	 */
	HashMap<String, String> mType = new HashMap<>();
	
	public static void setAttributeLinks(String attId, HashMap toreturn) {
		String link = "";
		HashMap toolTipValues = (HashMap) toreturn.get("TOOLTIP");
		HashMap aLinkValues = (HashMap) toreturn.get("A-LINK");

		// The first element of the attribute details is the attribute type code that picks the
		// link below.
		String attType = DBUtil.getAttributeDetails(Integer.parseInt(attId))[0];

		if (attType.equals("5") || attType.equals("6")) {
			link = "fnOpenNewWindow('../showConfigurationData.do?method=getConfigurationData&resourceid="
					+ (String) toreturn.get("RESID")
					+ "&attributeid="
					+ attId
					+ "&period=-7',740,550)";
		} else if (attType.equals("0") || attType.equals("8")) {
			String reportURL = "../showHistoryData.do?method=getData&reporttype=html&businessPeriod=oni&resourceid="
					+ (String) toreturn.get("RESID")
					+ "&period=20&childid=null&resourcename="
					+ (String) toreturn.get("RESNAME")
					+ "&attributeid="
					+ attId
					+ "&todaytime="
					+ System.currentTimeMillis()
					+ "&confStartTime="
					+ (Long) toreturn.get("STARTTIME")
					+ "&confEndTime="
					+ (Long) toreturn.get("ENDTIME");
			if(!(Boolean) toreturn.get("IsEEAdmin")){
				reportURL = "../showHistoryData.do?method=getData&reporttype=html&businessPeriod=oni&resourceid="
					+ (String) toreturn.get("RESID")
					+ "&period=20&childid=null&resourcename="
					+ (String) toreturn.get("RESNAME")
					+ "&attributeid="
					+ attId
					+ "&todaytime="
					+ System.currentTimeMillis()
					+ "&confStartTime="
					+ (Long) toreturn.get("STARTTIME")
					+ "&confEndTime="
					+ (Long) toreturn.get("ENDTIME");
			}
			link = "fnOpenNewWindowWithHeightWidth('" + reportURL
					+ "',900,550)";

			if (toolTipValues.get(attId) != null) {
				aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick="
						+ link
						+ "  style=\"cursor:pointer\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'"
						+ FormatUtil.getString((String) toolTipValues.get(attId))
						+ "',false,true,'#000000',150,'lightyellow')\" onmouseout=\"hideddrivetip()\">");
			} else {
				aLinkValues
						.put(
								attId,
								"<a href=\"javascript:void();\" onClick="
										+ link
										+ "  style=\"cursor:pointer\" class=\"tooltip\">");
			}
		}

		// This block runs for every attribute type and replaces any anchor stored above. For types
		// other than 5, 6, 0 and 8, link stays empty, so the anchor gets an empty onClick.
		if (toolTipValues.get(attId) != null) {
			aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick="
					+ link
					+ "  style=\"cursor:pointer\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'"
					+ FormatUtil.getString((String) toolTipValues.get(attId))
					+ "',false,true,'#000000',150,'lightyellow')\" onmouseout=\"hideddrivetip()\">");
		} else {
			aLinkValues.put(attId,
					"<a href=\"javascript:void();\" onClick=" + link
							+ "  style=\"cursor:pointer\" class=\"tooltip\">");
		}

	}

	/**
	 * Closes the cached prepared statement for this archive table prefix and resets its id to -1,
	 * the value that marks no cached statement.
	 */
	public void updatePrepStmtCache(String tablePrefix) {

		int psid = ConfMonitorConfiguration.getInstance().getPsid(tablePrefix);

		if (psid != -1) {
			try {
				PreparedStatement oldPS = AMConnectionPool
						.fetchPreparedStatement(psid).getPreparedStatement();
				oldPS.close();
				// The id is reset only after a successful close, so when close throws, the old id
				// stays registered.
				ConfMonitorConfiguration.getInstance().updatePsid(tablePrefix,
						-1);
			} catch (SQLException ex) {
				AMLog
						.debug("Problem with closing Prepared Statement : Conf Tables Archival");
			}
		}
	}

	/*
	 * This method takes care of multiple instance monitors as well as single
	 * instance monitors. It first tries to get the host details from the child
	 * monitor. If host details are not found, it tries to find the host
	 * details from its parent monitor.
	 */

	public static String getHostName(String resourceType, String resourceId) {
		return getHostName(resourceType, resourceId, true);
	}

	/**
	 * Looks up the host column of the monitor itself first, then falls back to the host column of
	 * its parent monitor. Returns "" when nothing is found and there is no parent type, and null
	 * when the parent type has no host column.
	 */
	public static String getHostName(String resourceType, String resourceId,
			boolean fetchIp) {
		String typeId = Constants.getTypeId(resourceType);
		String hostName = "";
		String column = getHostColumnIsAvailable(resourceType);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The id is parsed as a long before it is concatenated into the SQL strings below.
			resourceId = AMSecurityUtil.parseLongtoStr(resourceId, false);
			if (column != null && !"".equals(column.trim())) {
				hostName = DBUtil.getSingleDataFromDB("select " + column
						+ " as host from AM_ARGS_" + typeId
						+ " where RESOURCEID=" + resourceId);
			}
			if (hostName == null || hostName.equals("")) {
				String parentType_query = "select PARENTTYPE from AM_MONITOR_TYPES where TYPENAME like ?";
				ps = AMConnectionPool.getPreparedStatement(parentType_query);
				ps.setString(1, resourceType);
				rs = AMConnectionPool.executeQuery(ps);
				String parentType = null;
				if (rs.next()) {
					parentType = rs.getString(1);
				}

				if (parentType == null || "".equals(parentType)) {
					return hostName;
				}

				column = getHostColumnIsAvailable(parentType);
				if (column == null) {
					return null;
				}
				String parentResourceId_query = "select PARENTID from AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo where amo.RESOURCEID=apc.PARENTID and CHILDID="
						+ resourceId + " and TYPE=?";
				ps = AMConnectionPool.getPreparedStatement(parentResourceId_query);
				ps.setString(1, parentType);
				rs = AMConnectionPool.executeQuery(ps);

				Long parentResourceId = null;
				if (rs.next()) {
					parentResourceId = rs.getLong(1);
				}

				String parentTypeId_query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME like ?";
				ps = AMConnectionPool.getPreparedStatement(parentTypeId_query);
				ps.setString(1, parentType);
				rs = AMConnectionPool.executeQuery(ps);
				
				// Stays 0 when the parent type name has no row, so the lookup then goes to
				// AM_ARGS_0.
				int parentTypeId = 0;
				if (rs.next()) {
					parentTypeId = rs.getInt(1);
				}
				
				hostName = DBUtil.getSingleDataFromDB("select " + column
						+ " as host from AM_ARGS_" + parentTypeId
						+ " where RESOURCEID=" + parentResourceId);

			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		try {
			if (hostName != null && !hostName.equals("")) {

				// "localhost", and any id flagged as loopback when fetchIp is set, are replaced by
				// the local IP address of this server.
				if (hostName.equals("localhost")
						|| (fetchIp && AppManagerInetAddress.getInstance()
								.isLoopbackAddressforId(
										Long.parseLong(resourceId)))) {
					hostName = AppManagerInetAddress.getInstance()
							.getLocalIpAddress();

				} else if (fetchIp) {
					// A host name cached for the resource id is preferred over a DNS lookup of the
					// stored value.
					if (AppManagerInetAddress.getInstance().getHostNameforId(
							Long.parseLong(resourceId)) != null) {
						hostName = AppManagerInetAddress.getInstance()
								.getHostNameforId(Long.parseLong(resourceId));
					} else {
						hostName = InetAddress.getByName(hostName)
								.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hostName;
	}

	/**
	 * Returns the escaped host column name only when Value is "YES". It returns null when there
	 * are no host details, when Value is "NO" or any other value, or when Value is missing,
	 * because the resulting exception is caught.
	 */
	public static String getHostColumnIsAvailable(String resourceType) {
		String column = null;
		try {
			Properties hostAvailability = ConfMonitorConfiguration
					.getInstance().getHostDetails(resourceType);
			if (hostAvailability != null) {
				if (hostAvailability.getProperty("Value").equals("YES")) {
					column = hostAvailability.getProperty("Name");
					column = DBQueryUtil.escapeDBColumn(column);
				} else if (hostAvailability.getProperty("Value").equals("NO")) {
					column = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return column;
	}

	public static boolean showHostDetails(String resourceType) {
		// Host details are shown unless the type explicitly sets ShowHostDetails to "NO".
		boolean showHostDetails = true;
		try {
			Properties hostAvailability = ConfMonitorConfiguration.getInstance().getHostDetails(resourceType);
			if (hostAvailability != null && hostAvailability.containsKey("ShowHostDetails") && hostAvailability.getProperty("ShowHostDetails").equals("NO")) {
				showHostDetails = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showHostDetails;
	}

	/**
	 * Builds the URL fragment only when tabId is present. TimeUnit 15 adds the custom date, and
	 * TimeUnit 16 adds the month and week units.
	 */
	public static String getHashValueOfURL(HttpServletRequest request){
		String appendHash="";
		if(request.getParameter("tabId")!=null){
			appendHash="#tabId-"+encodeHashValue(request.getParameter("tabId"))+"&periodicity-"+encodeHashValue(request.getParameter("TimeUnit"))+"&granularity-"+encodeHashValue(request.getParameter("granularity"));
			if("15".equals(request.getParameter("TimeUnit"))){
				appendHash+="&TimeValue-"+encodeHashValue(request.getParameter("customDate"));
			}else if("16".equals(request.getParameter("TimeUnit"))){
				appendHash+="&month-"+encodeHashValue(request.getParameter("monthUnit"))+"&week-"+encodeHashValue(request.getParameter("weekUnit"));
			}
		}
		return appendHash;
	}

	private static String encodeHashValue(String value) {
		try {
			// String.valueOf turns a missing parameter into the text "null" rather than failing.
			// UTF-8 is supported by every Java runtime, so the empty fallback is not reached in
			// practice.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	
	
	 public static String getHashValueOfURL() {
	        return "";
	    }


	public static void printConfprops(Properties props) {
		printConfprops(props,null);
	}

	/**
	 * Nested Map values are flattened and printed recursively with the same pwdArgs. When pwdArgs
	 * is null or empty, every key except "password" (any case) is logged. Otherwise keys listed in
	 * pwdArgs are skipped as well.
	 */
	public static void printConfprops(Properties props , ArrayList pwdArgs) {
		try {
			Enumeration keys = props.keys();
			while (keys.hasMoreElements()) {
				// A non-String key throws here, and the catch below stops printing the remaining
				// keys.
				String key = (String) keys.nextElement();
				Object value = props.get(key);
				if (value instanceof Map) {
					Properties localProps = new Properties();
					Map map = (Map) value;
					localProps.putAll(map);
					printConfprops(localProps,pwdArgs);
				} else {
					if (pwdArgs != null && !pwdArgs.isEmpty() && !pwdArgs.contains(key) && !key.toLowerCase().equals("password")) {
						AMLog.debug("ConfMonitorUtil -> printConfprops "+key + " : "	+ props.get(key));
					} else {
						if(pwdArgs != null && !pwdArgs.isEmpty() || key.toLowerCase().equals("password"))
							continue;
						AMLog.debug("ConfMonitorUtil -> printConfprops "+key + " : "	+ props.get(key));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean showEditLink(String resourceid) {
		String baseid = "-1";
		String resourceType = "";
		ResultSet rs = null;
		try {
			// If the lookup fails, baseid stays "-1" and the type stays "", so the default below
			// decides.
			rs = AMConnectionPool.executeQueryStmt("select TYPEID,TYPENAME  from AM_MONITOR_TYPES where TYPENAME=(select TYPE from AM_ManagedObject where RESOURCEID="+Long.parseLong(resourceid) +")");
			if (rs.next()) {
				baseid = rs.getString("TYPEID");
				resourceType = rs.getString("TYPENAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return showEditLink(resourceid, baseid, resourceType);
	}

	/**
	 * Dependent monitors, plus the RHEV Host and OracleVM Server types, default to not editable.
	 * When the type has an allowEdit column, that value overrides the default, and only the
	 * literal "true" allows editing. If there is no row or the query fails, the default is kept.
	 */
	public boolean showEditLink(String resourceid , String baseid , String resourceType) {
		boolean isDependent = ConfMonitorConfiguration.getInstance().isDependentMonitor(resourceType);
		if ("RHEV Host".equals(resourceType) || "OracleVM Server".equals(resourceType)) {
			isDependent = true;
		}
		boolean allowEdit = !isDependent ;
		ResultSet rs = null;
		try {
			boolean isallowEditColAvailable = ConfMonitorConfiguration.getInstance().getAllowEditLinkVsMonTypes(resourceType);
			if(isallowEditColAvailable){
				rs = AMConnectionPool.executeQueryStmt("select "+DBQueryUtil.getSpecialCharToAppend()+"allowEdit"+DBQueryUtil.getSpecialCharToAppend()+" from AM_ARGS_"+Long.parseLong(baseid)+" where RESOURCEID="+Long.parseLong(resourceid));
				if (rs.next()) {
					allowEdit = (rs.getString("allowEdit") != null && rs.getString("allowEdit").equals("true")) ? true : false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return allowEdit;
	}

	public void addIfAvailable(HashMap map, String key, Element elm,
			String attr) {
		try {
			// Only non-blank attribute values are stored. The value is stored untrimmed.
			if (elm.getAttribute(attr) != null
					&& !elm.getAttribute(attr).trim().equals(""))
				map.put(key, (String) elm.getAttribute(attr));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * This api is used to get the interval for bulk collection (in milli
	 * seconds). It is 1000 milliseconds by default and is scaled for the
	 * HOUR and MIN rate units.
	 */
	public int getRateUnitInterval(String rateUnit) {
		// Example: HOUR gives 1000 * 3600 = 3,600,000 ms, and MIN gives 60,000 ms. Any other unit,
		// or null (the exception is caught), gives 1000 ms.
		int interval = 1000;
		try {

			if (rateUnit.equals("HOUR")) {
				interval = interval * 3600;
			} else if (rateUnit.equals("MIN")) {
				interval = interval * 60;
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interval;
	}

	/**
	 * This method returns all monitor types which don't have any archived
	 * polling attribute.
	 * 
	 * @return list of monitor-type names.
	 */
	public static ArrayList<String> getMonitorTypesWithoutAttributes() {
		ResultSet rs = null;
		ArrayList<String> monitorTypes = new ArrayList<String>();
		try {
			// In LIKE, '_' matches any single character, so '%_ROW' drops any resource type ending
			// in ROW after at least one other character. QueryMonitor and types whose AMCREATED is
			// not 'YES' are never returned.
			String query = "select typename from AM_MONITOR_TYPES where typename not in (select distinct(resourcetype) from AM_ATTRIBUTES_ARCHIVAL,AM_ATTRIBUTES where AM_ATTRIBUTES.attributeid=AM_ATTRIBUTES_ARCHIVAL.attributeid and resourcetype not like '%_ROW') and  typename !='QueryMonitor' and AMCREATED='YES'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String monitorType = rs.getString("typename");
				monitorTypes.add(monitorType);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return monitorTypes;
	}


	public String getConfRawdataTablesQuery() throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		return getConfRawdataTablesQuery("");
	}
	
	public String getConfRawdataTablesQuery(String databaseName) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		
		String dbName = "";
		if (null != databaseName && !databaseName.trim().equals("")){
			dbName = databaseName;
		}else{
			// getDatabaseName is looked up by name at run time. It is static, so the object passed
			// to invoke is ignored.
			dbName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[] {});
		}
		
		String query = null;
		// A table matches when its upper-cased name contains an archive table prefix. Tables
		// ending in minmaxavgdata and the EC2 instance mapping table are excluded. PostgreSQL also
		// restricts to the public schema. The query stays null for any other database.
		if (DBQueryUtil.isPgsql()) {
			query = "select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='"+dbName.toLowerCase()+"')  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like CONCAT('%', AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX ,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by SCHEMATABLES.TABLE_NAME";
		} else if (DBQueryUtil.isMssql()) {
			query = "select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_CATALOG)='"+dbName.toLowerCase()+"' )  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like '%'+AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX+'%' and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by TABLE_NAME";
		} else if (DBQueryUtil.isMysql()) {
			query = "SELECT TABLE_NAME,PERIODICITY FROM (SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_SCHEMA)='"+dbName.toLowerCase()+"' ) as SCHEMATABLES inner join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME) LIKE CONCAT('%',AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME";
		}
		return query;
	}

	/**
	 * This method returns the raw-data tables of conf monitors that hold
	 * scalar attributes.
	 * 
	 * @return map of table name to periodicity
	 */
	public HashMap<String, Integer> getConfRawdataTablesWithScalarAtts() throws SQLException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		ResultSet rs1 = null;
		String query = getConfRawdataTablesQuery();

		AMLog.debug("ConfMonitorUtil:getConfRawdataTablesWithScalarAtts:" + query);
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs1);
		}
		/* Store in Hash Map to avoid duplication */
		HashMap<String, Integer> tables = new HashMap<String, Integer>();
		String tName = null;
		while (rs1.next()) {
			tName = rs1.getString(1);
			int periodicity = rs1.getInt(2);
			tables.put(tName, periodicity);
		}
		return tables;
	}

	/**
	 * This method is used to get the query to return raw-data tables of
	 * confMonitors which don't contain scalar attributes.
	 * 
	 * @param monitorTypes monitor types to look up; when empty, the types without attributes are used
	 * @return query with one LIKE placeholder per monitor type
	 */
	public String getConfRawDataTablesSansScalarAttsQuery(
			ArrayList<String> monitorTypes) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		String dataBaseName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[] {});
		StringBuilder queryBuilder = new StringBuilder();
		StringBuilder whereCondn = new StringBuilder(" (");
		if (monitorTypes.isEmpty()) {
			monitorTypes = getMonitorTypesWithoutAttributes();
		}

		for (String monType : monitorTypes) {
			// Table names carry no spaces or symbols, so the same characters are stripped here and
			// the name is lower-cased before the mapping is recorded.
			String type = monType.replaceAll("[\\/\\s\\-!@#$%^&*()]", "")
					.toLowerCase();
			addtoTypemapping(type, monType);
			whereCondn.append("TABLE_NAME like  ");
			// One placeholder is added per monitor type. The caller binds a LIKE pattern for each,
			// in list order.
			whereCondn.append("?").append(" OR ");
		}
		// Drops the trailing "OR ". Example: two types give " (TABLE_NAME like  ? OR TABLE_NAME
		// like  ? ) ".
		whereCondn.delete(whereCondn.length() - 3, whereCondn.length());
		whereCondn.append(") ");

		queryBuilder.append("select TABLE_NAME FROM information_schema.tables where ");
		queryBuilder.append(whereCondn);
		if (DBQueryUtil.isPgsql()) {
			queryBuilder.append("and TABLE_SCHEMA='public' ");
		}
		queryBuilder.append(" and lower");
		// MySQL exposes the database as TABLE_SCHEMA, while the other databases expose it as
		// TABLE_CATALOG.
		queryBuilder.append(DBQueryUtil.isMysql() ? "(TABLE_SCHEMA)=" : "(TABLE_CATALOG)=");
		queryBuilder.append("'").append(dataBaseName.toLowerCase()).append("'");
		return queryBuilder.toString();
	}
    public void addtoTypemapping(String type , String monType){
    	mType.put(type, monType);
    }





	/**
	 * How to Add the Key to Map  
	 * 	checkAndAddListInMap(map , key , value)
	 *  map =   {
	 *  			Key1 = ["Value1"] ,
	 *  		 }
	 *  when we call checkAndAddListInMap(map , key2 , V1)
	 *  map = {
	 *  			Key1 = ["Value1"],
	 *              Key2 = ["V1"]
	 *            }
	 *            
	 *  Again we call checkAndAddListInMap(map , key1 , Value2) map ,
	 *  map = {
	 *  			Key1 = ["Value1","Value2"],
	 *              Key2 = ["V1"]
	 *            }
	 *            
	 * @param map
	 * @param key
	 * @param value
	 */
	public static void checkAndAddListInMap(HashMap map, String key, String value) {
		// An existing entry must already hold an ArrayList. A value already in the list is not
		// added again.
		ArrayList list = null ;
		if(map.containsKey(key)) {
			list = ((ArrayList) map.get(key));
		} else {
			list   = new ArrayList();
			map.put(key, list);
		}
		if(!list.contains(value)) {
			list.add(value);
		}
	}
	
	/**
	 * This api is used to disable the reports of attributes which are marked as not reportable for the monitor type.
   	 * @param monitorType 
	 */
	public void hideReports(String monitorType)
	{
		hideReports(monitorType,false, false);
	}
	/**
	 * Attributes marked "NO" get REPORTS_ENABLED=2, and with disableReports their archiving is
	 * also turned off. On upgrade, attributes marked "YES" copy REPORTS_ENABLED from ISARCHIVEING.
	 * Any other value is left untouched.
	 */
	public void hideReports(String monitorType,boolean isUpgrade,boolean disableReports) {
		try {
			HashMap reportDetails = ConfMonitorConfiguration.getInstance().getReportDetails(monitorType);
			Statement toinsert = null;
			try {
				toinsert = AMConnectionPool.getInstance().getConnection()
						.createStatement();
				if (reportDetails != null && reportDetails.size() > 0) {
					Set dataset = reportDetails.keySet();
					Iterator it = dataset.iterator();
					while (it.hasNext()) {
						String attid = (String) it.next();
						String isReportable = (String) reportDetails.get(attid);
						if (isReportable.equals("NO")) {
							String updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=2 where attributeid="
									+ attid + "";
							if(disableReports){
								 updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=2,ISARCHIVEING=0 where attributeid="
									+ attid + "";
							}
							toinsert.addBatch(updateqry);
						}else if (isReportable.equals("YES") && isUpgrade) { // on upgrade, report availability follows the archiving flag
							String updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=ISARCHIVEING where attributeid="+ attid;
							toinsert.addBatch(updateqry);
						}
						
					}
				}
				// All updates run as one batch on one statement. The batch is executed even when
				// nothing was added.
				toinsert.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				toinsert.close();
			}
		}catch(SQLException e) {
			e.printStackTrace();
		}
	}

	
}
