package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import org.json.JSONObject;

/**
 * Static helpers for the action-to-business-hour mapping, business-hour lookups, per-attribute
 * action counts and user-role checks. The int fields are keys passed to
 * AMPreparedStatementHandler, not statements. Database errors are logged or printed and turned
 * into a default return value rather than thrown.
 */
public final class DBUtil {

	private static int preparedStmtForInsertTimeForAction;
	private static int preparedStmtForUpdateTimeForAction;
	private static int preparedStmtForDeleteTime;
	private static int preparedStmtForDeleteTimeBasedOnAction;
	private static int preparedStmtForInsertAttributeActionStatus;
	private static int preparedStmtForDeleteAction;
	private static PreparedStatement stmt;

	/**
	 * Binds actionID, businessID and executeDuringBH in that order. Returns true whenever
	 * executeUpdate raises no SQLException, even if no row was inserted.
	 */
	public static boolean insertBusinessTimeToActionMapper(int actionID, int businessID, int executeDuringBH) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertTimeForAction);
			stmt.setInt(1, actionID);
			stmt.setInt(2, businessID);
			stmt.setInt(3, executeDuringBH);
			stmt.executeUpdate();
			toRet = true;
		}
		catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
		}
		return toRet;
	}

	/**
	 * A null or non-numeric businessID throws NumberFormatException from parseInt. That is not an
	 * SQLException, so it reaches the caller instead of returning false.
	 */
	public static boolean deleteTimeFromActionTimeMapper(String businessID) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTime);
			stmt.setInt(1, Integer.parseInt(businessID));
			stmt.executeUpdate();
			toRet = true;
		}
		catch(SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}
		return toRet;
	}
	/**
	 * The bind order is actionID first, then businessID, which is the reverse of the parameter
	 * order. A non-numeric id throws to the caller.
	 */
	public static boolean deleteActionAssociatedBusinessHour(String businessID,String actionID) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTimeBasedOnAction);
			stmt.setInt(1, Integer.parseInt(actionID));
			stmt.setInt(2, Integer.parseInt(businessID));
			stmt.executeUpdate();
			toRet = true;
		}
		catch(SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:"+businessID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}
		return toRet;
	}

	/**
	 * A null or non-numeric actionID throws NumberFormatException to the caller, not false.
	 */
	public static boolean deleteActionFromActionTimeMapper(String actionID) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteAction);
			stmt.setInt(1, Integer.parseInt(actionID));
			stmt.executeUpdate();
			toRet = true;
		}
		catch(SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting acion with actionID:"+actionID+"from ActionTimeMapper table \n Error Message:"+e.getMessage());
		}
		return toRet;
	}

	/**
	 * Binds businessID and executeDuringBH first and actionID last, unlike the insert. The
	 * statement's placeholders must keep this order.
	 */
	public static boolean updateBusinessTimeToActionMapper(int actionID, int businessID, int executeDuringBH) {
		boolean toRet = false;
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateTimeForAction);
			stmt.setInt(1, businessID);
			stmt.setInt(2, executeDuringBH);
			stmt.setInt(3, actionID);
			stmt.executeUpdate();
			toRet = true;
		}
		catch (SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:"+e.getMessage());
		}
		return toRet;
	}

	
	/**
	 * Returns -1 when no row matches or the query fails. If several rows share the name, the first
	 * row returned wins.
	 */
	public static int getBusinessHourID(String name){
		int businessid=-1;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			ps=AMConnectionPool.getPreparedStatement("select ID from AM_BUSINESSHOURSDETAILS where name = ?");
			ps.setString(1, name);
			rs=ps.executeQuery();
			if(rs.next()){
				businessid=rs.getInt("ID");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
		return businessid;
	}
	
	/**
	 * Returns null when no row matches. A null businessHourId fails while unboxing inside the try,
	 * so it is caught and also yields null.
	 */
	public static String getBusinessHourName(Long businessHourId){
		
		String toReturn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			ps=AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_BUSINESSHOURSDETAILS WHERE ID=?");
			ps.setLong(1, businessHourId);
			rs=AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				toReturn=rs.getString("NAME");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}
	
	
	 
	/**
	 * With isBusinessHour true, actionID is treated as a business-hour ID and the mapper table is
	 * not joined. In that form TYPE is absent, so only 33 columns exist. Only the first row is
	 * read. Returns null when nothing matches or on error.
	 */
	public static JSONObject getBusinessHoursDetail(String actionID,boolean isBusinessHour) {
		String businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+AMSecurityUtil.parseLong(actionID)+"'"; 
		if(isBusinessHour){
			businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS from AM_BUSINESSHOURSDETAILS where ID='"+AMSecurityUtil.parseLong(actionID)+"'"; 
		}
		ResultSet rs = null;
		JSONObject list = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
			if(rs.next()){
				list= new JSONObject();
				list.put("ID",rs.getString(1));
				list.put("name",rs.getString(2));
				// Column 3 (STATUS) is selected but not copied. The description is read from
				// column 4.
				list.put("description",rs.getString(4));
				list.put("sundayStartHour", rs.getString(5));
				list.put("sundayEndHour", rs.getString(6));
				list.put("mondayStartHour", rs.getString(7));
				list.put("mondayEndHour", rs.getString(8));
				list.put("tuesdayStartHour", rs.getString(9));
				list.put("tuesdayEndHour", rs.getString(10));
				list.put("wednesdayStartHour", rs.getString(11));
				list.put("wednesdayEndHour", rs.getString(12));
				list.put("thursdayStartHour", rs.getString(13));
				list.put("thursdayEndHour", rs.getString(14));
				list.put("fridayStartHour", rs.getString(15));
				list.put("fridayEndHour", rs.getString(16));
				list.put("saturdayStartHour", rs.getString(17));
				list.put("saturdayEndHour", rs.getString(18));
				list.put("sundayStartMinute", rs.getString(19));
				list.put("sundayEndMinute", rs.getString(20));
				list.put("mondayStartMinute", rs.getString(21));
				list.put("mondayEndMinute", rs.getString(22));
				list.put("tuesdayStartMinute", rs.getString(23));
				list.put("tuesdayEndMinute", rs.getString(24));
				list.put("wednesdayStartMinute", rs.getString(25));
				list.put("wednesdayEndMinute", rs.getString(26));
				list.put("thursdayStartMinute", rs.getString(27));
				list.put("thursdayEndMinute", rs.getString(28));
				list.put("fridayStartMinute", rs.getString(29));
				list.put("fridayEndMinute", rs.getString(30));
				list.put("saturdayStartMinute", rs.getString(31));
				list.put("saturdayEndMinute", rs.getString(32));
				list.put("selectedDays",rs.getString(33));
				// Column 34 exists only in the mapper join query. Reading it in the business-hour
				// form would throw.
				if(!isBusinessHour){
					list.put("type",rs.getString(34));
				}
			}
		}catch(Exception e){
			AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+e.getMessage());
		}finally{
			// Only the ResultSet is passed here, because the query was run through
			// executeQueryStmt.
			AMConnectionPool.closeStatement(rs);
		}		
		return list;
	}


  /**
   * Same lookup as getBusinessHoursDetail, but it returns a Hashtable. Hashtable rejects null
   * values, so a NULL column makes put throw. The exception is logged and the partly filled table
   * is returned.
   */
  public static Hashtable getBusinessHoursDetailHashTable(String actionID,boolean isBusinessHour) {
		String businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+AMSecurityUtil.parseLong(actionID)+"'"; 
		if(isBusinessHour){
			businessHourMappingQuery="SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS from AM_BUSINESSHOURSDETAILS where ID='"+AMSecurityUtil.parseLong(actionID)+"'";
		}
		ResultSet rs = null;
		Hashtable list = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(businessHourMappingQuery);
			if(rs.next()){
				list= new Hashtable();
				list.put("ID",rs.getString(1));
				list.put("name",rs.getString(2));
				list.put("description",rs.getString(4));
				list.put("sundayStartHour", rs.getString(5));
				list.put("sundayEndHour", rs.getString(6));
				list.put("mondayStartHour", rs.getString(7));
				list.put("mondayEndHour", rs.getString(8));
				list.put("tuesdayStartHour", rs.getString(9));
				list.put("tuesdayEndHour", rs.getString(10));
				list.put("wednesdayStartHour", rs.getString(11));
				list.put("wednesdayEndHour", rs.getString(12));
				list.put("thursdayStartHour", rs.getString(13));
				list.put("thursdayEndHour", rs.getString(14));
				list.put("fridayStartHour", rs.getString(15));
				list.put("fridayEndHour", rs.getString(16));
				list.put("saturdayStartHour", rs.getString(17));
				list.put("saturdayEndHour", rs.getString(18));
				list.put("sundayStartMinute", rs.getString(19));
				list.put("sundayEndMinute", rs.getString(20));
				list.put("mondayStartMinute", rs.getString(21));
				list.put("mondayEndMinute", rs.getString(22));
				list.put("tuesdayStartMinute", rs.getString(23));
				list.put("tuesdayEndMinute", rs.getString(24));
				list.put("wednesdayStartMinute", rs.getString(25));
				list.put("wednesdayEndMinute", rs.getString(26));
				list.put("thursdayStartMinute", rs.getString(27));
				list.put("thursdayEndMinute", rs.getString(28));
				list.put("fridayStartMinute", rs.getString(29));
				list.put("fridayEndMinute", rs.getString(30));
				list.put("saturdayStartMinute", rs.getString(31));
				list.put("saturdayEndMinute", rs.getString(32));
				list.put("selectedDays",rs.getString(33));
				if(!isBusinessHour){
					list.put("type",rs.getString(34));
				}
			}
		}catch(Exception e){
			AMLog.debug("Error while getting the businesshour details for the actionID"+actionID+"\n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closeStatement(rs);
		}		
		return list;
	}

	/**
	 * Defaults to the action-mapping lookup, so the result includes "type".
	 */
	public static JSONObject getBusinessHoursDetail(String actionID) {
		return getBusinessHoursDetail(actionID,false);
	}
	
	/**
	 * Returns 1, not 0, when no row exists or the query fails. Callers therefore see one triggered
	 * action by default.
	 */
	public static  int getActionCountForEntity(int resourceID, int attributeID, int severity){
		String query="SELECT ACTIONTRIGGEREDCOUNT FROM AM_ATTRIBUTEACTIONSTATUS where RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"' and SEVERITY='"+severity+"'";
		ResultSet rs=null;
		int toRet=1;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				toRet=rs.getInt(1);
			}
		} catch (Exception e) {
			AMLog.debug("Error while getting the count for the action to be executed for the attributeID:"+attributeID+" and resourceID:"+resourceID+" and severity:"+severity+"\n Error Message:"+e.getMessage());
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
	/**
	 * With resetCount true, every severity for the resource and attribute is updated, regardless
	 * of actions.enabled. With resetCount false, only the given severity is updated, and the
	 * update is skipped when actions.enabled is false.
	 */
	public static void updateActionCount(int resourceID, int attributeID,int severity,int count,boolean resetCount){
		boolean isUpdate =true;
		String query="UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='"+count+"' WHERE RESOURCEID='"+resourceID+"' and ATTRIBUTEID='"+attributeID+"'"; 
		if(!resetCount){
			if(!DBUtil.getGlobalConfigValueasBoolean("actions.enabled")){
				isUpdate =false;
			}
			// The severity clause is appended only when not resetting.
			query+="AND SEVERITY='"+severity+"'";
		}
		try {
				if(isUpdate){
					AMConnectionPool.executeUpdateStmt(query);
				}else{
					// This branch is reached only when resetCount is false and actions.enabled is
					// false.
					AMLog.debug("Update Action Count ByePassed : resourceID="+resourceID+" ,attributeID="+attributeID+"and severity="+severity);
				}
		} catch (Exception e) {
			AMLog.debug("Error while updating the count for the resourceID="+resourceID+" ,attributeID="+attributeID+"and severity="+severity);
		}
	}
	
	/**
	 * Only rows with SEVERITY 1 or 4 are set back to 0. Other severities keep their counts.
	 */
	public static void updateActionCountForChangeInRepeatAction(){
		String query="UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='0' WHERE SEVERITY='1' OR SEVERITY='4'";
		try {
					AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception e) {
			AMLog.debug("Error while updating the count after changing the repeat action settings. \n Error Message:"+e.getMessage());
		}
	}
	
	
	/**
	 * Binds resourceID, attributeID, severity and count in that order. Failures are only logged,
	 * and the caller gets no indication.
	 */
	public static void insertValuesForAttributeActionStatus(int resourceID,int attributeID, int severity, int count){
		try {
			PreparedStatement stmt= AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertAttributeActionStatus);
			stmt.setInt(1, resourceID);
			stmt.setInt(2, attributeID);
			stmt.setInt(3, severity);
			stmt.setInt(4, count);
		   stmt.executeUpdate();
		}
		catch(SQLException e) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertValuesForAttributeActionStatus()] Error while inserting table AM_ATTRIBUTEACTIONSTATUS with resourceID:"+resourceID+"\n Error Message:"+e.getMessage());
		}
	}
	
	/**
	 * Returns an empty string, not null, when the type has no row or the query fails.
	 */
	public static String getImagePath(String restype){
		String imagePath="";
		PreparedStatement ps=null;
		ResultSet set=null;
		try{
			ps=AMConnectionPool.getPreparedStatement("select IMAGEPATH  from AM_ManagedResourceType where RESOURCETYPE=?");
			ps.setString(1, restype);
			set=ps.executeQuery();
			if(set.next())
				imagePath=set.getString("IMAGEPATH");
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return imagePath;
	}

	/**
	 * Calls equals on the role itself. If getUserRole returns null, this throws, whereas
	 * isUserRole and isAdminRole return false.
	 */
	public static boolean isOperatorRole(String userName) {
		String userRole=getUserRole(userName);
		return userRole.equals("OPERATOR"); 
	}

	public static boolean isUserRole(String userName){
		String userRole=getUserRole(userName);
		return "USERS".equals(userRole);
	}

	public static boolean isDelegatedAdmin(String userName){
		String userRole=getUserRole(userName);
		return userRole.equals("DELEGATEDADMIN");
	}

	public static boolean isAdminRole(String userName) {
		String userRole=getUserRole(userName);
		// Both ADMIN and ENTERPRISEADMIN count as admin.
		return "ADMIN".equals(userRole) || "ENTERPRISEADMIN".equals(userRole);
	}

	/**
	 * Requires the exact user name "admin" as well as an admin role. For any other name the role
	 * is not looked up.
	 */
	public static boolean isSuperAdmin(String userName){
		if("admin".equals(userName)){
		String userRole=getUserRole(userName);	
		return "ADMIN".equals(userRole) || "ENTERPRISEADMIN".equals(userRole);
		}
		else{
		  return false; 
		}
	}

	/**
	 * Returns false for users without the DELEGATEDADMIN role and on query errors. Otherwise it
	 * returns true only when no AM_CONFIGTOUSER_MAPPING row links the user to credentialID.
	 */
	public static boolean isDelegatedAdminCredential(String userName,int credentialID){
		if(!getUserRole(userName).equals("DELEGATEDADMIN")){ //No i18n
			return false;
		}
		// A missing or non-numeric USERID throws NumberFormatException before the try, so it
		// reaches the caller.
		long userID = Integer.parseInt(getUserInfo(userName).getProperty("USERID"));
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select * from AM_CONFIGTOUSER_MAPPING where USERID =?  and CONFIGID =?");
			ps.setLong(1, userID);
			ps.setInt(2, credentialID);
			rs = ps.executeQuery();
			if(!rs.next()){
				return true;
			}	
			return false;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	
	}

	/**
	 * Enabled unless the global flag disableRestrictedAdmin is true.
	 */
	public static boolean isDelegatedAdminEnabled() {
	return !getGlobalConfigValueasBoolean("disableRestrictedAdmin"); //No i18n
	}

	/**
	 * Loads the user's properties and asks for the role with exactRole false.
	 */
	public static String getUserRole(String userName){
		Properties userProps= getUserInfo(userName);
		return getUserRole(userName,userProps,false);
	}

	public static String getUserRole(String userName, Properties userProps) {
		return getUserRole(userName,userProps,false);
	}

	public static String getUserRole(String userName,Boolean exactRole) {
		Properties userProps= getUserInfo(userName);
		return getUserRole(userName,userProps,exactRole);
	}

}
