/*
 * Keeps an in-memory registry of logged-in HTTP sessions and uses the database for account
 * lockout, password policy checks and the session audit table. sessMap holds, for each user name
 * key, that user's most recent session, and for each user id plus "_list" key, a synchronized set
 * of all that user's sessions. userSessionMap ties each recorded session to its AM_UserSession row
 * id. A login goes through setSessionValueForUserId, which registers the session and inserts an
 * audit row via insertUserSessionDetails, while closeUserSession, closeAllUserSessions and the
 * timer-driven removeUnusedSession drop sessions and stamp logout time through
 * updateLogoutSessionDetails. Failed logins are counted in memory by lowercased name; lock status
 * and time live in AM_UserStatus.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.server.audit.AuditUtil;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

/**
 * All state is held in static fields, so every instance, including the one from getInstance, works
 * on the same maps and counters.
 */
public class UserSessionHandler
{
	
	/**
	 * Created lazily by getInstance; because the state is static, it only gives callers an object
	 * on which to call the non-static methods.
	 */
	private static UserSessionHandler ush 				=null;;
	
	/**
	 * Values are of mixed type: a plain user-name key maps to one HttpSession, and a user id plus
	 * "_list" key maps to a Set of HttpSession, so callers cast according to the key form.
	 * Hashtable rejects null keys and values.
	 */
	public static Hashtable <String,Object> sessMap		=new Hashtable <String,Object>();
	/**
	 * Records, for each session that received an audit row, that row's SESSIONID so logout can
	 * update the right row; the entry is dropped once its logout time is written.
	 */
	public static Hashtable<HttpSession,Long> userSessionMap =new Hashtable<HttpSession,Long>();
	/**
	 * The next SESSIONID to hand out, where 0 means not yet seeded from the table; it is read and
	 * advanced in insertUserSessionDetails, which holds the class lock.
	 */
	public static long sessionId = 0;
	
	/**
	 * Keyed by lowercased user name and kept only in memory, so counts start again from zero when
	 * the process restarts.
	 */
	private static Hashtable <String,Integer> loginFailCount =new Hashtable <String,Integer>();
	
	public static final String LOCKED = "Locked";
	public static final String USER_AVAILABLE = "Available";
	
	/**
	 * The idle limit in minutes used by the timer sweep; it starts at 20, is set once by
	 * scheduleInActiveSessionRemove, and becomes -1 when a non-positive timeout is given.
	 */
	private static Long userSessionTimeout = 20l; //In minutes
	/**
	 * Makes scheduleInActiveSessionRemove act only on its first call, so only one timer is
	 * created.
	 */
	public static boolean userSessionTimeoutUpdated = false;
	
	/**
	 * singleton method to init only one object for UserSessionHandler Class
	 * do not change this
	 */
	public static UserSessionHandler getInstance()
	{
		if(ush==null)
			ush = new UserSessionHandler();
		return ush;
	}
	/**
	 * check's if User with given Id has already have an existing Session.
	 * @param userId
	 * @return HttpSession-Session of existing user
	 */
	public HttpSession checkSessionForUserId(String userId){
		HttpSession hp= null;
		try{
			boolean isValidUserId = false;
			// A key containing "_list" has the text before it parsed as a numeric id and checked;
			// for "42_list" the value 42 goes to UserUtil.isValidUserId. Keys without "_list",
			// such as user names, skip this check.
			if(userId.indexOf("_list") != -1){
				isValidUserId = UserUtil.isValidUserId(Long.parseLong(userId.substring(0, userId.indexOf("_list"))));
			}
			
			if(isValidUserId){
				// The result is whichever element the set's iterator yields first, which HashSet
				// does not order; it is null when the set is missing or empty.
				Set<HttpSession> st = (Set<HttpSession>)sessMap.get(userId);
				if(st != null && !st.isEmpty() && st.iterator().hasNext()){
					hp = (HttpSession)st.iterator().next();
				}
			} else{
				hp = (HttpSession)sessMap.get(userId);
			}
		}	catch(Exception exc){
			exc.printStackTrace();
		}
		return hp;
	}	

	/*
	 * HttpSession  
	 * @param String->Username, HttpSession
	 * 
	 */
	public void setSessionValueForUserId(String username ,HttpSession sess,String userid, Properties sessionDetails){
		// Both values are checked first because Hashtable.put throws on a null key or value.
		if(username == null || sess == null){
			return;
		}
		// This overwrites any earlier session for the name, so the name key always holds the
		// latest login.
		sessMap.put(username,sess);
		try{
			if(userid != null){
				if((sessMap.get(userid+"_list")) != null){
					Set<HttpSession> st = (Set<HttpSession>)sessMap.get(userid+"_list");
					// The audit row is written only the first time a given session joins the
					// user's set, so registering the same session again adds nothing.
					if(!st.contains(sess)){
						st.add(sess);
						insertUserSessionDetails(sess,sessionDetails);
						AMLog.debug("UserSessionHandler::setSessionValueForUserId New Session Created for :"+userid+","+username);
					}
				}
				else{
					Set<HttpSession> st = new HashSet<HttpSession>();
					// The set is wrapped because request threads add to it while
					// closeAllUserSessions and removeUnusedSessionForUserId iterate it under its
					// own lock.
					st = Collections.synchronizedSet(st); 
					st.add(sess);
					insertUserSessionDetails(sess,sessionDetails);
					AMLog.debug("UserSessionHandler::setSessionValueForUserId New Session Created for :"+userid+","+username);
					// putIfAbsent settles the case where two logins for the same id both found no
					// set: the thread that loses adds its session to the winner's set, so neither
					// session is lost.
					Object existing = sessMap.putIfAbsent(userid+"_list", st);
					if(existing != null){
						((Set<HttpSession>)existing).add(sess);
					}
				}
			}
			else{//USERID IS NULL
				// With no id, the name key is still set, but there is no per-id set and no audit
				// row.
				AMLog.info("UserSessionHandler::setSessionValueForUserId Userid is null!!");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void removeSessionForUser(String userId){
		// Only the given key is removed; for a user-name key, the user's "_list" set,
		// userSessionMap and the audit rows stay as they are.
		sessMap.remove(userId);
	}
	
	public void removeFailureCount(String userName)
	{
		// The name is lowercased to match the key form used by updateLoginFailure.
		loginFailCount.remove(userName.toLowerCase());
	}
	
	public void removeSessionAll(){
		if(!sessMap.isEmpty()){
			// This empties both name keys and "_list" sets, but leaves userSessionMap and the
			// database rows untouched.
			sessMap.clear();
		}
	}
	
	public void setLoginFailCount(String userId,int count){
		// The id is turned into a user name because failure counts are keyed by name; a
		// non-numeric id throws NumberFormatException to the caller.
		String userName = DBUtil.getUserName(Integer.parseInt(userId));
		loginFailCount.put(userName.toLowerCase(),count);
	}
	
	private int getLoginFailCount(String userName)
	{
		// A user with no recorded failure counts as 0.
		int count = 0;
		userName=userName.toLowerCase();
		if(loginFailCount.containsKey(userName))
		{
			count=((Integer)loginFailCount.get(userName)).intValue();
		}
		return count;
	}
	
	public int updateLoginFailure(String userName)
	{
		// If anything fails, for example a null name throwing on toLowerCase, the method returns
		// 1.
		int count=1;
		try{	
			userName=userName.toLowerCase();
			// The read and the put run under the map's own monitor, so two failures at the same
			// moment cannot both read the same count; three failures in a row yield 1, 2 and 3.
			synchronized(loginFailCount){
			count=getLoginFailCount(userName)+1;
			loginFailCount.put(userName,count);
			}
		}
		catch(Exception ex){
			AMLog.debug("Exception while setting the login failure count for user id "+userName);
		}
		return count;
	}
	
	//AccountLockUP
	
	public int lockAccount(String userId,String userName){
		// Uses the current time as the lock time.
		return lockAccount(userId,userName,System.currentTimeMillis());
	}
	public int lockAccount(String userId,String userName,long time){//NO I18N
		PreparedStatement ps = null;
		// Holds the number of rows written, or 0 when neither branch ran or the write failed.
		int toReturn = 0;
		try{
			Properties userLockDetails = getUserLockDetails(userId);
			String accountLockStatus = userLockDetails.getProperty("STATUS","");//NO I18N
			Long accountLockTime = Long.valueOf(userLockDetails.getProperty("TIME","-1"));//NO I18N
			// An empty status means the user has no row, so a fresh row with status Locked and the
			// given time is inserted.
			if(!SecurityUtil.isValid(accountLockStatus)){
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserStatus VALUES (?,?,?)");//NO I18N
				ps.setInt(1,Integer.parseInt(userId));
				ps.setString(2,LOCKED);
				ps.setLong(3,time);
				toReturn = AMConnectionPool.executeUpdateStmt(ps);
				AMLog.debug("UserSessionHandler :: unlockAccount() :: Locked the "+userName+"("+userId+") user account at "+time);
			}else if(accountLockStatus.equals(LOCKED) && isUnlockTimeArrived(userId, accountLockTime)){
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserStatus SET TIME=? WHERE USERID=?");//NO I18N
				ps.setLong(1, time);
				ps.setInt(2,Integer.parseInt(userId));
				toReturn = AMConnectionPool.executeUpdateStmt(ps);
				AMLog.debug("UserSessionHandler :: unlockAccount() :: Updated the account Locked time for "+userName+"("+userId+") to "+time);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("UserSessionHandler :: lockAccount() :: Exception while updating the Locked status in DB for "+userId+" user id. Error Message: "+ex.getMessage());
		}finally{
			// The statement is released whether the insert, the update or neither ran.
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}

	public boolean unlockAccount(String userId,String userName,boolean forcible){
		boolean isUserUnlocked = false;
		try{
			// A forcible unlock deletes the lock row whatever its status or time.
			if(forcible){
				isUserUnlocked = unLockUserAccount(userId, userName);
			}else{
				Properties userLockDetails = getUserLockDetails(userId);
				String accountLockStatus = userLockDetails.getProperty("STATUS","");//NO I18N
				Long accountLockTime = Long.valueOf(userLockDetails.getProperty("TIME","-1"));//NO I18N
				// Otherwise only a Locked row whose lock period has passed is deleted; a row whose
				// time is -1 never qualifies, because isUnlockTimeArrived returns false for it.
				if(SecurityUtil.isValid(accountLockStatus) && accountLockStatus.equals(LOCKED) && isUnlockTimeArrived(userId, accountLockTime)){
					isUserUnlocked = unLockUserAccount(userId, userName);
				}
			}
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: unlockAccount() :: Exception occurred while unlocking the user account for userName: "+userName+" :: UserId: "+userId+". Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return isUserUnlocked;
	}

	private boolean unLockUserAccount(String userId, String userName){
		boolean isUserUnlocked = false;PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_UserStatus WHERE USERID=?");//NO I18N
			ps.setInt(1, Integer.parseInt(userId));
			AMConnectionPool.executeUpdateStmt(ps);
			// The in-memory failure count is cleared too, so the next failed login starts again at
			// 1.
			removeFailureCount(userName.toLowerCase());
			// Reports true once the delete has run, even if no row matched.
			isUserUnlocked = true;
			AMLog.debug("UserSessionHandler :: unLockUserAccount() :: Unlocked the user account for userName: "+userName+" :: UserId: "+userId);
		}
		catch(Exception ex){
			AMLog.debug("UserSessionHandler :: unLockUserAccount() :: Exception occurred while unlocking the user account for userName: "+userName+" :: UserId: "+userId+". Error Message: "+ex.getMessage());
			ex.printStackTrace();
			return isUserUnlocked;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isUserUnlocked;
	}

	public boolean isUnlockTimeArrived(String userId){
		// Reads the stored lock time first; with no row, getLockedTime yields -1, so the answer is
		// false.
		return isUnlockTimeArrived(userId, Long.valueOf(getLockedTime(userId)));
	}
	
	/**
	 * 
	 * @param userId
	 * @return true if auto unlock time arrived for given user otherwise false.
	 */
	public boolean isUnlockTimeArrived(String userId, Long accountLockedTime){
		try{
			// The value -1 means no lock time is recorded; a null time fails to unbox, and the
			// catch turns that into false.
			if(accountLockedTime == -1){
				return false;
			}
			long current = System.currentTimeMillis();
			int maxLockTime = getAccLockTimeoutValue();
			// A missing, unparsable or non-positive timeout setting falls back to 5 minutes.
			maxLockTime = (maxLockTime>0)?maxLockTime:5;
			// The minutes are multiplied as ints and then widened; a 30-minute timeout gives
			// 1,800,000 ms.
			long max = maxLockTime*60000;
			long diff = current - accountLockedTime;
			// A lock exactly at the limit still counts: for a lock at T with a 5-minute limit, the
			// result becomes true only after T plus 300,000 ms.
			if(diff <= max){
				return false;
			}
			// As a side effect, once the period is over the user's failure count is set to 0
			// through an id-to-name lookup; if that lookup throws, false is returned instead of
			// true.
			setLoginFailCount(userId,0);		
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: isUnlockTimeArrived() :: Exception occurred while checking the User unlock time has arrived for UserId: "+userId+". Error Message: "+ex.getMessage());
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public Properties getUserLockDetails(String userId){
		String status = "";
		String accountLockTime = "-1";
		ResultSet rs = null;
		PreparedStatement ps = null;
		// A Properties object is always returned. With no row, STATUS is an empty string and TIME
		// is "-1"; if the query fails, neither key is set, so the callers' getProperty defaults
		// apply.
		Properties userLogDetails = new Properties();
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT STATUS, TIME FROM AM_UserStatus WHERE USERID=?");//NO I18N
			ps.setInt(1, Integer.parseInt(userId));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				status = rs.getString("STATUS");//NO I18N
				accountLockTime = rs.getString("TIME");//NO I18N
			}
			userLogDetails.setProperty("STATUS", status);
			userLogDetails.setProperty("TIME", accountLockTime);
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: getUserLockDetails() :: Exception occurred while fetching the User locked details for UserId: "+userId+". Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);		
		}
		return userLogDetails;
	}

	public long getLockedTime(String userId){
		// The result stays -1 when the user has no row or the query fails.
		long time = -1;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT TIME FROM AM_UserStatus WHERE USERID=?");//NO I18N
			ps.setInt(1, Integer.parseInt(userId));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				time = rs.getLong("TIME");//NO I18N
			}
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: getLockedTime() :: Exception occurred while fetching the account locked time for UserId: "+userId+". Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return time;
	}
	
	public long getUnLockTime(String userId){
		int lockTimeOutValue = getAccLockTimeoutValue();
		long lockedTime = getLockedTime(userId);
		// Uses the same 5-minute fallback as isUnlockTimeArrived, so both agree on when the lock
		// ends.
		lockTimeOutValue = (lockTimeOutValue>0)?lockTimeOutValue:5;
		// A non-positive lock time, including -1 for no row, is replaced by the current time, so
		// the result is now plus the timeout.
		lockedTime = (lockedTime>0)?lockedTime:System.currentTimeMillis();
		long max = lockTimeOutValue*60000;
		// The unlock instant is the lock time plus the timeout; a lock at 1,000,000 ms with a
		// 10-minute timeout gives 1,600,000 ms.
		lockedTime += max;
		return lockedTime;
	}
	
	public boolean getAccLockEnabledStatus(){
		return DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.accountlockout.enabled");
	}
	
	public boolean getSingleUserSessionEnabledStatus(){
        return DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.singleusersession.enabled");
	}

    public String getSingleUserSessionBehavior(){
		return DBUtil.getGlobalConfigValue("am.admin.usermgmt.singleusersession.behavior");
		}
	
	public int getAccLockCountValue(){
		int count = 0;
		try{
			// Returns 0 when the setting is missing or not a number, because parseInt throws and
			// the catch keeps the default.
			count = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.count"));
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: getAccLockCountValue() :: Exception occurred while fetching the maximum account lock count value . Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return count;
	}
	
	public int getAccLockTimeoutValue(){
		int timeout = 0;
		try{
			// Returns 0 on a missing or unparsable value, which the lock-time callers turn into 5
			// minutes.
			timeout = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout"));
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: getAccLockTimeoutValue() :: Exception occurred while fetching account lock timeout value. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return timeout;
	}
	
	public Boolean isUserLoginRestricted(String userName,Long userId) {
		Properties lockOutInfo =fetchUserAccountLockoutInfo(userName, userId);
		// The result is true only when the status property reads Locked; a missing key defaults to
		// Available.
		return (lockOutInfo !=null && lockOutInfo.getProperty("status", USER_AVAILABLE).equals(LOCKED));
	}
	
    public Properties fetchUserAccountLockoutInfo(String username,Long userId) {
		Properties errorDetails =  new Properties();
		// Without an id, the id is looked up from the name; this runs outside the try, so its
		// failures reach the caller.
		userId=(userId !=null)?userId:Long.valueOf(DBUtil.getUserID(username));
		try{
			String userStatus = USER_AVAILABLE;
			// For an invalid name or a non-positive id, no lock check is made and the status stays
			// Available.
			if (SecurityUtil.isValid(username) && SecurityUtil.isValid(userId) && userId>0) {
				Properties userLockDetails = getUserLockDetails(String.valueOf(userId));
				String accountLockStatus = userLockDetails.getProperty("STATUS",USER_AVAILABLE);//NO I18N
				Long accountLockTime = Long.valueOf(userLockDetails.getProperty("TIME","-1"));//NO I18N
				Long accountUnLockTime = 0l;
				String message = "";
				if(SecurityUtil.isValid(accountLockStatus) && accountLockStatus.equals(LOCKED)){
					// Case one: a positive lock time, lockout enabled and a period not yet over
					// mean a temporary lock, and the message carries the unlock time from
					// getUnLockTime.
					if(accountLockTime > 0 && getAccLockEnabledStatus() && !isUnlockTimeArrived(String.valueOf(userId), accountLockTime)){
						accountUnLockTime = getUnLockTime(String.valueOf(userId));
						// The formatter uses the JVM's default locale and time zone.
						java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
						String unlockTime = sdf.format(new Date(accountUnLockTime));
						message = FormatUtil.getString("am.webclient.login.err.accountlock.text",new String[]{username})+ " "+FormatUtil.getString("am.webclient.tooltip.accountunlocktime.text",new String[]{unlockTime});
						AMLog.debug("UserSessionHandler :: fetchUserAccountLockoutInfo() :: The user Account is Locked due to max incorrect login attempts. ");
						userStatus = LOCKED;
					}else if (accountLockTime < 0){
						message = FormatUtil.getString("am.webclient.login.err.loginRestricted.msg.text",new String[]{username});
						AMLog.debug("UserSessionHandler :: fetchUserAccountLockoutInfo() :: Login is restricted for the \""+username+"\" user account by the Super Admin");
						userStatus = LOCKED;
					}
					else if (username != null) {
						unlockAccount(String.valueOf(userId),username,true);
						removeFailureCount(username);
					}
				}
				// The error fields are filled only when one of the two locked cases built a
				// message; status is set in every path that does not throw.
				if (SecurityUtil.isValid(message)) {
					errorDetails.setProperty("errorCode", "4009");
					errorDetails.setProperty("errorDesc", message);
					errorDetails.setProperty("accountLockTime", String.valueOf(accountLockTime));
					// Only the temporary lock has an unlock time, so the restriction case leaves
					// this key out.
					if(accountLockTime > 0){
						errorDetails.setProperty("accountUnLockTime", String.valueOf(accountUnLockTime));
					}
				}
			}
			errorDetails.setProperty("status",userStatus);
		}
		catch(Exception ex){
			AMLog.debug("UserSessionHandler :: fetchUserAccountLockoutInfo() :: Exception while checking whether User Login is restricted for "+username+" userName. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return errorDetails;
    }
	
	public boolean getPwdPolicyEnabledStatus(){
		return DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.pwdpolicy.enabled");
	}
	
	public boolean checkwithRegEx(String userName,String password){
		// The lookaheads require at least 8 characters, a digit, a lowercase letter, an uppercase
		// letter and one character from the listed punctuation set; "Abcdef1!" matches, while
		// "abcdef12" fails for lack of an uppercase letter and a symbol.
		String regex="^.*(?=.{8,})(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[({|,`~.})'\"!@#$%^&+=_\\-\\?\\[\\]\\*\\><]).*$";
		boolean state=true;
		try{
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(password);
			state=matcher.matches();
		}
		catch(Exception e){
			AMLog.debug("UserSessionHandler :: checkwithRegEx() :: Exception occurred while checking given password matches with our regex for  "+userName+" user. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		return state;
	}
	
	public boolean checkUserNameAsPwd(String userName,String newPassword){
		int userNameLen=userName.length();
		int userPassLen=newPassword.length();
		int diff=0;
		boolean state=true;
		try{
			// Returns false when the user name appears anywhere in the password, ignoring case, by
			// sliding a window of the name's length over every start position. For the name "bob"
			// and the password "xBoB9", it checks "xBo", then "BoB", and stops there; a password
			// shorter than the name always passes.
			if(userPassLen >= userNameLen){
				diff=userPassLen-userNameLen;
				for(int i=0;i<=diff;i++){
					String str=newPassword.substring(i, userNameLen+i);
					String lstrUserName=userName.toLowerCase();
					String lstr=str.toLowerCase();
					if(lstrUserName.equals(lstr)){
						state=false;
						break;
					}
				}
			}
		}
		catch(Exception e){
			AMLog.debug("UserSessionHandler :: checkUserNameAsPwd() :: Exception occurred while checking Username as password for  "+userName+" user. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		return state;
	}
	
	public void updatePwdHistoryTable(int userID,String userName,String password){
		long count=0;
		long minTimeValue=0l;
		long time = System.currentTimeMillis();
		PreparedStatement ps = null;
		try{
			String passwordHashingAlgorithm = DefaultAuthenticationUtil.getPasswordHashingAlgorithm();
			// A bcrypt hash carries its own salt, so its rows leave out the SALT column; other
			// algorithms store the generated salt in that column.
			Boolean isBCrypt = ("bcrypt").equalsIgnoreCase(passwordHashingAlgorithm);
			String passwordHashingSalt = DefaultAuthenticationUtil.generateSalt(passwordHashingAlgorithm);
			String hashedPassword = DefaultAuthenticationUtil.getHashedPassword(password, passwordHashingSalt, passwordHashingAlgorithm);
			// For salted rows the SALT placeholder is wrapped by DBQueryUtil.encode;
			// checkForPwdHistory reads it back through DBQueryUtil.decodeToString.
			String userPasswordQuery =  isBCrypt ? "INSERT INTO AM_UserPasswordHistory(USERID,PASSWORD,TIME,ALGORITHM) VALUES(?,?,?,?)" : "INSERT INTO AM_UserPasswordHistory(USERID,PASSWORD,TIME,ALGORITHM,SALT) VALUES(?,?,?,?,"+DBQueryUtil.encode("?")+")";//NO I18N

			ps = AMConnectionPool.getPreparedStatement(userPasswordQuery);
			ps.setLong(1,userID);
			ps.setString(2,hashedPassword);
			ps.setLong(3,time);
			ps.setString(4, passwordHashingAlgorithm);
			if(!isBCrypt){//No I18N
				ps.setString(5,passwordHashingSalt);
			}
			AMConnectionPool.executeUpdateStmt(ps);
			// After each insert, once more than four rows exist, the rows with the oldest TIME are
			// deleted; after the fifth change the count is 5, the oldest goes, and 4 remain.
			String countPwdQuery="SELECT count(*) FROM AM_UserPasswordHistory WHERE USERID="+userID;
			count=DBQueryUtil.getCountValue(countPwdQuery);
			if(count > 4){
				String minTimeQuery="SELECT min(TIME) FROM AM_UserPasswordHistory WHERE USERID="+userID;
				// getCountValue is used here to read the single min(TIME) value.
				minTimeValue =DBQueryUtil.getCountValue(minTimeQuery);
				String deleteHistoryPwdQuery="DELETE FROM AM_UserPasswordHistory WHERE USERID="+userID+" AND TIME="+minTimeValue;
				AMConnectionPool.executeUpdateStmt(deleteHistoryPwdQuery);
			}
		}
		catch(Exception e){
			AMLog.debug("UserSessionHandler :: updatePwdHistoryTable() :: Exception occurred while Updating a password in history table for  "+userName+" user. Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public boolean checkForPwdHistory(String userName,String password){
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Stays true when the user has no history or the query fails, and becomes false once the
		// new password matches any stored hash.
		boolean state=true;
		String hashedHistoryPassword = null;
		String passwordAlgorithm = null;
		String passwordSalt = null;

		try{
			ps =  AMConnectionPool.getPreparedStatement("SELECT UPH.PASSWORD,UPH.ALGORITHM,"+DBQueryUtil.decodeToString("UPH.SALT")+" FROM AM_UserPasswordHistory UPH INNER JOIN AM_UserPasswordTable UPT ON UPT.USERID = UPH.USERID WHERE UPT.USERNAME=?");//No I18N
			ps.setString(1, userName);
			rs = ps.executeQuery();
			while(rs.next()){
				hashedHistoryPassword = rs.getString("PASSWORD");//No I18N
				passwordAlgorithm = rs.getString(2);
				// The salt column is read only for rows whose algorithm is not bcrypt.
				if(!("bcrypt").equalsIgnoreCase(passwordAlgorithm)){
					passwordSalt = rs.getString(3);
				}
				// A failure validating one row is logged, and the loop goes on to the next row.
				try{
					if(DefaultAuthenticationUtil.validateUserPassword(password,hashedHistoryPassword, passwordSalt, passwordAlgorithm)){
						state=false;
						break;
					}
				}catch (Exception e) {
					AMLog.debug("UserSessionHandler :: checkForPwdHistory() :: Exception occurred while validating password history for  "+userName+" user. Error Message: "+e.getMessage());
				}
			}
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: checkForPwdHistory() :: Exception occurred while checking password history for  "+userName+" user. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return state;
	}
	/**
	 *Returns true if password of given user is empty otherwise false
	 */
	public boolean checkForEmptyPassword(String userName){
		boolean isEmpty = false;
		try{
			// The check works by trying to authenticate the user with an empty password; any error
			// leaves the result false.
			isEmpty = UserCreationUtil.authenticateUserPassword(userName,"");
		}catch(Exception e){
			AMLog.debug("UserSessionHandler :: checkForEmptyPassword() :: Problem while checking whether "+userName+" user is having empty password. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		return isEmpty;
	}

	
	public static String getUserActiveSessionsCount(String userName){
		ResultSet rs = null;
		PreparedStatement ps = null;
		String toReturn = "0";//NO I18N
		long userSessionCount = 0;
		long totalSessionCount = 0;
		try{
			boolean isAdminRole = DBUtil.isAdminRole(userName);
			// A session counts as active while its LOGOUTTIME is still 0.
			String activeSessionquery = "SELECT COUNT(*) FROM AM_UserSession WHERE LOGOUTTIME = 0  AND USERNAME = ?";//NO I18N
			ps=AMConnectionPool.getPreparedStatement(activeSessionquery);
			ps.setString(1, userName);
			rs=ps.executeQuery();
			if(rs.next()){
				userSessionCount = rs.getLong(1);
			}
			// Admins also get the total: 2 of their own sessions out of 7 gives "2 out of 7",
			// while equal counts or a non-admin user give just "2"; on failure the result stays
			// "0".
			if(isAdminRole){
				totalSessionCount=DBQueryUtil.getCountValue("SELECT COUNT(*) FROM AM_UserSession WHERE LOGOUTTIME = 0");//NO I18N
			}
			if(totalSessionCount >userSessionCount){
				toReturn = userSessionCount+" out of "+totalSessionCount;//NO I18N
			}else{
				toReturn = String.valueOf(userSessionCount);
			}
		}catch(Exception e){
			AMLog.debug("UserSessionHandler :: getUserActiveSessionsCount :: Exception while getting active User Sessions Count :: "+e.getMessage());
			e.printStackTrace();
		}finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);		
		}
		return toReturn;		
	}
	
	public synchronized static void insertUserSessionDetails(HttpSession session,Properties sessionDetails)
	{
		PreparedStatement ps=null;
		try
		{
			// On first use the counter is seeded from MAX(SESSIONID)+1, and a result of 0 becomes
			// 1, so ids start at 1.
			if(sessionId==0)
			{
				sessionId=DBQueryUtil.getCountValue("SELECT MAX(SESSIONID)+1 FROM AM_UserSession");//NO I18N
				sessionId =(sessionId==0)?1:sessionId;
			} 
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserSession(SESSIONID,USERNAME,HOSTNAME,LOGINTIME,OS,BROWSER) VALUES(?,?,?,?,?,?)");//NO I18N
			ps.setLong(1,sessionId);
			ps.setString(2,sessionDetails.getProperty("USERNAME"));
			ps.setString(3, sessionDetails.getProperty("HOSTNAME"));
			ps.setLong(4,System.currentTimeMillis());
			ps.setString(5, sessionDetails.getProperty("OS"));
			ps.setString(6, sessionDetails.getProperty("BROWSER"));
			ps.executeUpdate();
			// The counter advances only after the insert succeeds; a failed insert leaves the
			// session without a map entry, so its later logout update does nothing.
			userSessionMap.put(session, sessionId++);
		}
		catch(Exception e)
		{
			AMLog.debug("UserSessionHandler :: insertUserSessionDetails :: Exception while inserting User Sessions Details :: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public static void closeUserSession(String userName,String userId,String detailMsg,HttpSession session)
	{ 
		 try
		 {
			 sessMap.remove(userName);
			 // Only the given session leaves the user's set; the user's other sessions stay
			 // registered.
			 if((sessMap.get(userId+"_list"))!=null)
			 {
				 Set<HttpSession> st = (Set<HttpSession>)sessMap.get(userId+"_list");
				 if(st.contains(session))
					 st.remove(session);
			 }
			 // The logout time is written before the session is invalidated, while its
			 // userSessionMap entry still exists.
			 updateLogoutSessionDetails(detailMsg,session); 
		 }
		 catch(Exception e)
		 {
			 AMLog.debug("UserSessionHandler :: closeUserSession :: Exception while getting closing User Sessions :: "+e.getMessage());
			 e.printStackTrace();
		 }
		 finally
		 {
			 // Invalidation runs even if the bookkeeping failed; an error with no message, or one
			 // saying the session is already invalidated, is not logged.
			 try{
				if(session != null){ 
			 		session.invalidate();
			 	}
			 }
			 catch(Exception ex){
            	String errorMessage = ex.getMessage();
            	if(SecurityUtil.isValid(errorMessage) && !errorMessage.trim().toLowerCase().contains("session already invalidated")){
					ex.printStackTrace();
					AMLog.debug("UserSessionHandler :: closeUserSession() :: Exception occured while removing the unused session for userId: "+userId+" Error Message:: "+errorMessage);
				}
			}
		 }
	}

	public static synchronized void closeAllUserSessions(String userName, String userId, String detailMsg)
	{
		try
		{
			sessMap.remove(userName);
			HttpSession session = null;
			if((sessMap.get(userId+"_list"))!=null)
			{
				Set<HttpSession> st = (Set<HttpSession>)sessMap.get(userId+"_list");
				if(st != null)
				{
				// The set is locked for the whole loop, as iterating a Collections.synchronizedSet
				// requires, and removing through the iterator avoids
				// ConcurrentModificationException.
				synchronized (st) {
					for(Iterator<HttpSession> iterator = st.iterator(); iterator.hasNext();)
					{
						try{
							session = iterator.next();
							// Each session leaves the set and has its audit row closed before
							// invalidation; a failure on one session does not stop the loop.
							iterator.remove();
							updateLogoutSessionDetails(detailMsg,session);
						}
						catch(Exception e)
						{
							AMLog.debug("UserSessionHandler :: closeAllUserSessions :: Exception while removing User Sessions :: "+e.getMessage());
							e.printStackTrace();
						}
						finally{
							 try 
							 {
								 if(session != null){ 
									 session.invalidate();
								 }
							 }
							 catch(Exception ex){
							 	String errorMessage = ex.getMessage();
							 	if(SecurityUtil.isValid(errorMessage) && !errorMessage.trim().toLowerCase().contains("session already invalidated")){
									ex.printStackTrace();
									AMLog.debug("UserSessionHandler :: closeAllUserSessions() :: Exception occured while removing the unused session for userId: "+userId+" Error Message:: "+errorMessage);
								}
							 }
						}
					}
				}
			}
			}
		}
		catch(Exception exc)
		{
			AMLog.debug("UserSessionHandler :: closeAllUserSessions :: Exception while closing User Sessions :: "+exc.getMessage());
			exc.printStackTrace();
		}
	}
	
	public static void updateLogoutSessionDetails(String detailMsg,HttpSession session)
	{
		PreparedStatement ps = null;
		try
		{
			// Does nothing for a session without an audit row. Otherwise it stamps LOGOUTTIME and
			// stores the message key in DETAILS, then drops the mapping so the row cannot be
			// updated a second time.
			if(userSessionMap.containsKey(session))
			{
				long currentSessionId=userSessionMap.get(session);
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserSession SET LOGOUTTIME = ?, DETAILS = ? WHERE SESSIONID = ?");//NO I18N
				ps.setLong(1,System.currentTimeMillis());
				ps.setString(2, detailMsg);
				ps.setLong(3,currentSessionId);
				ps.executeUpdate();
				userSessionMap.remove(session);
			}
		}
		catch(Exception ex)
		{
			AMLog.debug("UserSessionHandler :: updateLogoutSessionDetails :: Exception while getting updating logout Sessions details :: "+ex.getMessage());
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public static JsonArray getUserSessionData(String userName,String type,HttpSession session)
	{
		JsonArray toReturn = new JsonArray();
		ResultSet rs=null;
		PreparedStatement ps = null;
		try{
			boolean isAdminRole = DBUtil.isAdminRole(userName);
			// Unboxing throws NullPointerException when the caller's session has no audit row; the
			// outer catch then returns an empty array.
			long currentSessionId=userSessionMap.get(session);
			StringBuffer query = new StringBuffer();
			// The type "active" lists open sessions; any other value lists closed ones, though
			// only "history" adds logout time and duration.
			if("active".equals(type)) {//NO I18N
				query.append("SELECT SESSIONID, USERNAME, HOSTNAME, OS, BROWSER, LOGINTIME FROM AM_UserSession WHERE USERNAME NOT IN ('systemadmin_enterprise') AND LOGOUTTIME=0");//NO I18N
			}else {
				query.append("SELECT SESSIONID, USERNAME, HOSTNAME, OS, BROWSER, LOGINTIME, LOGOUTTIME, DETAILS FROM AM_UserSession  WHERE USERNAME NOT IN ('systemadmin_enterprise') AND LOGOUTTIME!=0");//NO I18N
			}
			// Non-admins see only their own rows, while admins see those of every user.
			if(!isAdminRole)
			{
				query.append(" AND USERNAME = ?");//NO I18N
			}
			ps=AMConnectionPool.getPreparedStatement(query.toString());
			if(!isAdminRole)
			{
				ps.setString(1, userName);
			}
			rs=ps.executeQuery();
			while(rs.next())
			{
				JsonObject userSessionsDetails = new JsonObject();
				try{
					long sessionId=rs.getLong("SESSIONID");//NO I18N
					// The caller's own active session is reported with SESSIONID 0, which sets it
					// apart from the others.
					sessionId = (sessionId==currentSessionId && "active".equals(type))?0l:sessionId;//NO I18N
					userSessionsDetails.addProperty("SESSIONID", sessionId);//NO I18N
					userSessionsDetails.addProperty("USERNAME",rs.getString("USERNAME"));//NO I18N
					userSessionsDetails.addProperty("HOSTNAME",rs.getString("HOSTNAME"));//NO I18N
					userSessionsDetails.addProperty("OS",rs.getString("OS"));//NO I18N
					userSessionsDetails.addProperty("BROWSER",rs.getString("BROWSER"));//NO I18N
					long loginTimeInMilliseconds = rs.getLong("LOGINTIME");//NO I18N
					Date resultdate = new Date(loginTimeInMilliseconds);
					String loginTime = AuditUtil.AUDITTIME.format(resultdate);
					userSessionsDetails.addProperty("LOGINTIME",loginTime);//NO I18N
					if("history".equals(type))//NO I18N
					{
						long logoutTimeInMilliseconds = rs.getLong("LOGOUTTIME");
						resultdate = new Date(logoutTimeInMilliseconds);
						String logoutTime = AuditUtil.AUDITTIME.format(resultdate);
						userSessionsDetails.addProperty("LOGOUTTIME",logoutTime);//NO I18N
						// DETAILS holds a message key, resolved here with the logout time as its
						// argument.
						String logoutDetails = FormatUtil.getString(rs.getString("DETAILS"),new String[]{logoutTime});//NO I18N
						userSessionsDetails.addProperty("LOGOUTDETAILS",logoutDetails);//NO I18N
						// The span is broken into days, hours, minutes and seconds, and zero parts
						// are dropped; 90,061,000 ms gives "1 day(s), 1 hour(s), 1 minute(s), 1
						// second(s)."
						long difference = logoutTimeInMilliseconds - loginTimeInMilliseconds;
						long differenceSeconds = (difference / 1000) % 60;
						long differenceMinutes = (difference / (60*1000)) % 60;
						long differenceHours = (difference / (60*60*1000)) % 24;
						long differenceDays = (difference / (24*60*60*1000));
						StringBuffer str = new StringBuffer();
						if(differenceDays > 0 ) {str.append(differenceDays+" day(s), ");}
						if(differenceHours > 0) {str.append(differenceHours+" hour(s), ");}
						if(differenceMinutes > 0) {str.append(differenceMinutes+" minute(s), ");}
						if(differenceSeconds > 0) {str.append(differenceSeconds+" second(s). ");}
						String duration = str.toString().trim();
						int strLength = duration.length();
						// trim removes the trailing space, then the last character, a comma or a
						// period, is replaced by a single period; a span under one second gives an
						// empty string.
						duration = (strLength>0)?str.substring(0,strLength-1)+".":duration;
						userSessionsDetails.addProperty("DURATION",duration);//NO I18N
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				toReturn.add(userSessionsDetails);
			}	
		}	catch(Exception e)	{
			AMLog.debug("UserSessionHandler :: getUserSessionData :: Exception while getting User Session Data. UserName: "+userName+" :: User Type: "+type+" :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);		
		}
		return toReturn;
	}
	
	public Boolean getForceChangePasswordStatus(String userId,String userName){
		ResultSet rs = null;
		boolean toReturn = false;
		try{
			// Plugin mode and domain users never get a forced change.
			if(PluginUtil.isPlugin() || UserUtil.isDomainUser(userName)){
				return toReturn;
			}
			String query = "SELECT FORCECHANGEPASSWORD FROM AM_UserPasswordTable WHERE USERID="+AMSecurityUtil.parseLong(userId);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				String forceChangePassword = rs.getString("FORCECHANGEPASSWORD");
				// Only the stored string "1" means a change is forced.
				toReturn = (forceChangePassword != null && "1".equals(forceChangePassword));
			}
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: getForceChangePasswordStatus() :: Problem while getting the Force Change Password value for user id: "+userId+" :: Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	public Boolean isPasswordExpired(String userId,String userName){
		boolean toReturn = false;
		try{
			// Plugin mode, domain users and a disabled expiry setting all report the password as
			// not expired.
			if(PluginUtil.isPlugin() || UserUtil.isDomainUser(userName) || !DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.pwdExpiry.enabled")){
				return toReturn;
			}
			String query = "SELECT max(TIME) FROM AM_UserPasswordHistory WHERE USERID="+AMSecurityUtil.parseLong(userId);
			// The newest history entry counts as the last password change; when this is not
			// positive, no expiry applies.
			long lastUpdatedTime = DBQueryUtil.getCountValue(query);
			// Super admins use their own day count when that setting exists; everyone else uses
			// the general one.
			String PasswordExpiredValue = DBUtil.isSuperAdmin(userName) && DBUtil.hasGlobalConfigValue("am.admin.usermgmt.superadmin.pwdExpiry.Days") ? DBUtil.getGlobalConfigValue("am.admin.usermgmt.superadmin.pwdExpiry.Days") :  DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdExpiry.Days");
			long PasswordExpiredDays = PasswordExpiredValue != null ? Long.parseLong(PasswordExpiredValue) : 0;

			if(lastUpdatedTime > 0 && PasswordExpiredDays > 0){
				long currentTime = System.currentTimeMillis();
				long difference = currentTime - lastUpdatedTime;
				// Days are whole and rounded down, so with a 90-day limit a change 89.9 days ago
				// has not expired and one 90.0 days ago has.
				long differenceDays = (difference / (24*60*60*1000));
				toReturn = (differenceDays >= PasswordExpiredDays);
			}
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: isPasswordExpired() :: Problem while checking whether Password is expired user: "+userName+" :: Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Schedules the removal of inactive sessions.
	 * @param sessionTimeout session timeout in seconds
	 */
	public void scheduleInActiveSessionRemove(Integer sessionTimeout) {
		try {
			// Only the first call takes effect; later calls, even with another timeout, are
			// ignored.
			if (!userSessionTimeoutUpdated) {
				if (sessionTimeout > 0) {
					// Seconds become whole minutes, rounded down: 1800 s gives 30 minutes and a
					// sweep every 1,800,000 ms, and 90 s gives 1 minute.
					userSessionTimeout = (long) (sessionTimeout / 60);
					long schedulerTime = userSessionTimeout * 60 * 1000;//Converts Minutes to Millis 
					// The Timer runs its sweep first after one period and then every period on its
					// own thread, which is not a daemon.
					Timer time = new Timer();
					time.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							UserSessionHandler.getInstance().removeUnusedSession();
						}
					}, schedulerTime, schedulerTime);
				} else {
					// A non-positive timeout schedules no sweep.
					userSessionTimeout = -1L;
				}
				userSessionTimeoutUpdated = true;
			}
		} catch (Exception ex) {
			AMLog.debug("UserSessionHandler :: scheduleInActiveSessionRemove() :: Exception occured while scheduling the InActive Session Remove. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes the unused active sessions of all users<br>
	 */
	public Boolean removeUnusedSession() {
		Boolean isSessionRemoved = false;
		try {
			ArrayList<Long> userIds = UserUtil.getAllUserIDs();
			// Every known user id is checked against the same idle limit in minutes.
			for (Long userId : userIds) {
				// Terminate inactive sessions.
				removeUnusedSessionForUserId(userId, userSessionTimeout);
			}
		}catch(Exception ex){
			AMLog.debug("UserSessionHandler :: removeUnusedSession() :: Exception occured while removing the unused session. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return isSessionRemoved;
	}
	
	/**
	 * Removes the unused active sessions of the given user<br>
	 */
	public synchronized Boolean removeUnusedSessionForUserId(Long userId,Long sessionTimout) {
		Boolean isSessionRemoved = false;
		String sessionTerminateMessage = "am.webclient.UM.session.logout.timeout.msg";//No I18N
		try {
			// Users with no registered session set are skipped.
			if(!SecurityUtil.isValid(userId) || !sessMap.containsKey(userId + "_list")){ //No I18N
				return isSessionRemoved;
			}
						
			Set<HttpSession> st = (Set<HttpSession>) sessMap.get(userId + "_list"); //No I18N
			long lastAccessTime = 0;
			long currentTime = 0;
			// A 30-minute limit gives 1,800,000 ms, and a session idle longer than that is
			// invalidated.
			long sessionTimeoutMillis = sessionTimout * 60 * 1000;//Convert Mins to Millis
			
			// The set is locked while iterating, as in closeAllUserSessions, so logins and logouts
			// for this user wait until the sweep finishes.
			synchronized (st) {
			for (Iterator<HttpSession> iterator = st.iterator(); iterator.hasNext();) {
				HttpSession session = iterator.next();
				Boolean isCurrentSessionTerminated = false;
				try {
					lastAccessTime = session.getLastAccessedTime();
					currentTime = System.currentTimeMillis();					
					if ((currentTime - lastAccessTime) > sessionTimeoutMillis) {
						session.invalidate();
						isCurrentSessionTerminated = true;
					}
				} catch (Exception ex) {
					String errorMessage = ex.getMessage();
					// An exception saying the session is already invalidated counts as terminated,
					// so sessions ended elsewhere are also removed from the set and have their
					// audit rows closed.
					if (SecurityUtil.isValid(errorMessage) && errorMessage.trim().toLowerCase().contains("session already invalidated")) {
						isCurrentSessionTerminated = true;
					} else {
						ex.printStackTrace();
						AMLog.debug("UserSessionHandler :: removeUnusedSessionForUserId() :: Exception occured while removing the unused session for userId: " + userId + " Error Message:: " + errorMessage);
					}
				}
				
				//Remove and update logout session details of session which is terminated
				if (isCurrentSessionTerminated) {
					// Removing through the iterator keeps the loop valid, and the logout row is
					// then stamped with the timeout message key.
					iterator.remove();
					updateLogoutSessionDetails(sessionTerminateMessage, session);
					isSessionRemoved = true;
				}
			}
			}
		} catch (Exception ex) {
			AMLog.debug("UserSessionHandler :: removeUnusedSessionForUserId() :: Exception occured while removing the unused session for userId: " + userId + " Error Message:: " + ex.getMessage());
			ex.printStackTrace();
		}

		return isSessionRemoved;
	}

}
