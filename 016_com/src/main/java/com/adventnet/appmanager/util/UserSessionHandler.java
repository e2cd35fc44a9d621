/*
 * Tracks per-user login state: an in-memory map from user id to HttpSession, an in-memory count of
 * failed logins, and a lock row per user in AM_UserStatus whose TIME column drives timed
 * unlocking. Lockout count and timeout, the single-session flag and the password-policy flag are
 * read from AM_GLOBALCONFIG on every call rather than cached. The password helpers compare a new
 * password with the old one, a complexity pattern, the user name and the stored history, and
 * updatePwdHistoryTable trims that history. Database errors are caught and turned into default
 * return values instead of being thrown.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

public class UserSessionHandler
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static UserSessionHandler ush = null;
	/**
	 * User id to HttpSession; public and static, so other code can change it directly. Hashtable
	 * rejects null keys and values with a NullPointerException.
	 */
	public static Hashtable sessMap = new Hashtable();
	public static boolean accLockoutStatus = false;
	public static boolean singleUserStatus = false;
	
	/**
	 * User id to Integer failure count, held only in memory, so it starts empty on each JVM start
	 * while lock rows persist in the database.
	 */
	private static Hashtable loginFailCount = new Hashtable();
	/**
	 * Value written to and compared with AM_UserStatus.STATUS.
	 */
	public static final String LOCKED  = "Locked";

	
	/**
	 * Normalises the id before it is placed unquoted in SQL, e.g. " 0042 " becomes "42"; a
	 * non-numeric id throws NumberFormatException, which each caller's catch turns into its
	 * default result.
	 */
	private static String toUserIdValue(String userId)
	{
		return String.valueOf(Long.parseLong(userId.trim()));
	}
	
	public static UserSessionHandler getInstance()
	{
		if(ush == null)
		{
			ush = new UserSessionHandler();
		}
		return ush;
	}
	
	/**
	 * Null when no session is stored for the id.
	 */
	public HttpSession checkSessionForUserId(String userId)
	{
		return (HttpSession)sessMap.get(userId);
	}
	
	public void setSessionValueForUserId(String userId, HttpSession sess)
	{
		sessMap.put(userId, sess);
		System.out.println("Session for "+ userId+" is "+sessMap.get(userId));
	}

	public void removeSessionForUser(String userId)
	{
	
			sessMap.remove(userId);
	
	}
	
	/**
	 * Removes only the cached login failure count of the user;
	 * the session map and the lock entry in the DB are left untouched.
	 **/
	public void removeFailureCount(String userId)
	{
		loginFailCount.remove(userId);
	}
	/**
	 * removeSessionAll(). Clears the complete session hash table
	 * 
	 */
	public void removeSessionAll()
	{	
		if(!sessMap.isEmpty())
		{
			sessMap.clear();
		}
	}
	
	public  void setLoginFailCount(String userId, int count)
	{
		loginFailCount.put(userId, new Integer(count));
	}
	
	/**
	 * An id with no entry reports 1, not 0.
	 */
	public  int getLoginFailCount(String userId)
	{
		Object cnt = loginFailCount.get(userId);
		int count = 1;
		if(cnt != null)
		{
			count = ((Integer)cnt).intValue();
		}
		return count;
	}
	
	/**
	 * Check for Unlock Time reached
	 * @param userId
	 * @return true if unlock time arrived
	 */
	public boolean getUnlockTimeArrived(String userId)
	{
		return isUnlockTimeArrived(userId);
	}
	
	/**
	 * Update the LockFailure count
	 * @param userId
	 * @return the failure count
	 */
	public int updateLoginFailure(String userId)
	{
		try
		{
			// Hashtable methods lock on the same object, so holding it makes read, increment and
			// write one step against all other map access; the first failure records 1, the next
			// 2, and so on.
			synchronized(loginFailCount)
			{
			int count = 1;
			Object cnt = loginFailCount.get(userId);
			if(cnt != null)
			{
				count = ((Integer)cnt).intValue();
				count++;
			}
			System.out.println("Failed count for user "+userId+" "+count);
			loginFailCount.put(userId, new Integer(count));
			return count;
			}
		}
		catch(Exception ex)
		{
			System.err.println("Exception while setting the login failure count for user id "+userId);
		}
		// Reached only if the block above throws.
		return 1;
	}
	
	/**
	 * lock the account if not locked or if need to change the lockTime
	 * @param userId
	 */
	public int lockAccount(String userId)
	{
		try
		{
			// No row inserts a fresh lock; a Locked row whose timeout has passed gets a new lock
			// time; any other case, including a lock still running, changes nothing and returns 0.
			String status = getLockStatus(userId);
			if(status == null || status.equals("")) // If not locked
			{
				long currtime = System.currentTimeMillis();
				// Values are user id, status and lock time in epoch milliseconds, in the table's
				// column order.
				String lockQuery = "Insert into AM_UserStatus values("+toUserIdValue(userId)+",'"+LOCKED+"',"+currtime+")";
				System.out.println("Insert query  "+lockQuery);
				AMConnectionPool.getInstance();
				int cnt = AMConnectionPool.executeUpdateStmt(lockQuery);
				System.out.println("Updated locked status for user "+userId+". Update count "+cnt);
				return cnt;
			}
			else if(status.equals(LOCKED) && isUnlockTimeArrived(userId)) // If LOckTime elapsed because of another login failure
			{
				long currtime = System.currentTimeMillis();
				String lockQuery = "update AM_UserStatus set TIME="+currtime+" where USERID="+toUserIdValue(userId) +"";
				System.out.println("Update query "+lockQuery);
				AMConnectionPool.getInstance();
				int cnt = AMConnectionPool.executeUpdateStmt(lockQuery);
				// isUnlockTimeArrived already set the count to 0; removing it makes
				// getLoginFailCount report its default of 1.
				loginFailCount.remove(userId);
				System.out.println("updated locked status for user "+userId+". Update count "+cnt);
				return cnt;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.err.println("Exception while updating the Locked status in DB for user id "+userId);
		}
		return 0;
		
	}
	
	/**
	 * unlockAccount. Unlocks the account by removing its entry from
	*  the status table using the user id.
	 * @param userId
	 */
	public boolean unlockAccount(String userId ,boolean forcible)
	{
		try
		{
			String status = getLockStatus(userId);
			if(status == null || status.equals(""))
			{
				return false; // not an locked entry
			}
			else if(status.equals(LOCKED) &&(isUnlockTimeArrived(userId) || forcible)) 
			{
				String delQuery="Delete from AM_UserStatus where USERID="+toUserIdValue(userId);
				AMConnectionPool.getInstance();
				int cnt = AMConnectionPool.executeUpdateStmt(delQuery);
				System.out.println("Updated locked status for user id "+userId+". Update count "+cnt);
				loginFailCount.remove(userId);
				System.out.println("Removed total failure count for user id "+userId+ " from cache as unlock time arrived."); 
				return true;
			}
		}
		catch(Exception ex)
		{
			System.err.println("Problem while removed the locked entry from db for user id "+userId);
		}
		return false;
	}
	
	/**
	 * isUnlockTimeArrived. Checks for lockout has been timedout.
	 * @return true if the lockout timeout has elapsed; the failure count is then reset
	 */
	private boolean isUnlockTimeArrived(String userId)
	{
		try
		{
			long lckdTime = getLockedTime(userId);
			long current = System.currentTimeMillis();
			
			// getLockedTime gives -1 when there is no lock row or the lookup fails.
			if (lckdTime == -1)
			{
				return false;
			}					 
			int maxLockTime = getAccLockTimeoutValue();
			System.out.println("maxLockTime"+maxLockTime);
            // The setting is in minutes and is multiplied in int arithmetic before widening; with
            // 30 the limit is 1,800,000 ms, so a lock taken 1,900,000 ms ago has expired. A
            // missing or non-numeric setting gives 0, so any lock older than 0 ms counts as
            // expired.
            long max = maxLockTime * 60 *1000;
			long diff = current - lckdTime;
			System.out.println("Diff between loked and current time "+diff);
            if(diff > max) {
                // Expiry resets the cached failure count to 0 as a side effect of this check.
                setLoginFailCount (userId , 0);
                return true;
            }
			
		}
		catch(Exception ex)
		{
			System.err.println("Problem in finiding isUnlockTimeArrived for user id "+userId);
		}

		return false;
	}
	
	public String getLockStatus(String userId)
	{
		ResultSet rs = null;
		try
		{
			// Stays empty when there is no row or the query fails; a SQL NULL in STATUS yields
			// null, so callers test for both.
			String status = "";
			String statusQuery = "select STATUS from AM_UserStatus where USERID="+toUserIdValue(userId);
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(statusQuery);
			if(rs.next())
			{
				status = rs.getString("STATUS");
			}
			System.out.println("Lock status "+status); 
			return status;
		}
		catch(Exception ex)
		{
			System.err.println("Problem while getting the user lock status for user id "+userId);
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return "";
	}
	
	public long getLockedTime(String userId)
	{
		// -1 marks a missing row and is also returned when the query fails.
		long time = -1;
		ResultSet rs = null;
		try
		{
			String statusQuery = "select TIME from AM_UserStatus where USERID="+toUserIdValue(userId);
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(statusQuery);
			if(rs.next())
			{
				time = rs.getLong("TIME");
			}
			System.out.println("Locked time "+new Date(time)); 
			return time;
		}
		catch(Exception ex)
		{
			System.err.println("Problem while getting the lock time for user id "+userId);
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return time;
	}
	
	public boolean getAccLockEnabledStatus()
	{
		ResultSet rs = null;
		String enabledStatus = "false";
		boolean status = false;
		try
		{
			String statusQuery = "select VALUE from AM_GLOBALCONFIG where NAME='am.admin.usermgmt.accountlockout.enabled'";
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(statusQuery);
			if(rs.next())
			{
				enabledStatus = rs.getString("VALUE");
				// Boolean.parseBoolean accepts "true" in any letter case and treats every other
				// value as false; no row or a failed query also gives false.
				status = Boolean.parseBoolean(enabledStatus);
			}
			System.out.println("Lock enabled status "+status); 
			return status;
		}
		catch(Exception ex)
		{
			System.err.println("Problem while getting the user lock enabled status");
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return status;
	}
	
	public boolean getSingleUserSessionEnabledStatus()
	{
		ResultSet rs = null;
		String enabledStatus = "false";
		boolean status = false;
		try
		{
			String statusQuery = "select VALUE from AM_GLOBALCONFIG where NAME='am.admin.usermgmt.singleusersession.enabled'";
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(statusQuery);
			if(rs.next())
			{
				enabledStatus = rs.getString("VALUE");
				status = Boolean.parseBoolean(enabledStatus);
			}
			System.out.println("Single User session enabled status "+status); 
			return status;
		}
		catch(Exception ex)
		{
			System.err.println("Problem while getting the Single user session enabled status");
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return status;
	}
	
	public int getAccLockCountValue()
	{
		ResultSet rs = null;
		int count =0;
		try
		{
			String status = "";
			String countQuery = "select VALUE from AM_GLOBALCONFIG where NAME='am.admin.usermgmt.accountlockout.count'";
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(countQuery);
			if(rs.next())
			{
				status = rs.getString("VALUE");
				
			}
			System.out.println("Single User session enabled status "+status); 
			// With no config row status is still empty, so parseInt throws and the catch path
			// returns 0; a non-numeric value does the same.
			count = Integer.parseInt(status);
			return count;
		}
		catch(Exception ex)
		{
			System.err.println("Problem while getting the Single user session enabled status");
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return count;
	}
	
	public int getAccLockTimeoutValue()
	{
		ResultSet rs = null;
		int timeout =0;
		try
		{
			String status = "";
			String countQuery = "select VALUE from AM_GLOBALCONFIG where NAME='am.admin.usermgmt.accountlockout.timeout'";
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(countQuery);
			if(rs.next())
			{
				status = rs.getString("VALUE");
				
			}
			System.out.println("Single User session enabled status "+status); 
			// Minutes, as isUnlockTimeArrived uses it; missing or non-numeric settings give 0.
			timeout = Integer.parseInt(status);
			return timeout;
		}
		catch(Exception ex)
		{
			System.err.println("Problem while getting the Single user session enabled status");
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return timeout;
	}
	
	public int getMaxLoginFailCount()
	{
		int count = 0;
		count =getAccLockCountValue();
		System.out.println("getMaxLoginFailCount"+count);
		return count;
	}
	
	// password policy methods
	
	public boolean getPwdPolicyEnabledStatus()
	{
		AMConnectionPool.getInstance();
		ResultSet pwdPolicySet=null;
		String policyStatus = "false";
		boolean status = false;
	
		try{
			String pwdPolicyQuery ="select VALUE from AM_GLOBALCONFIG where NAME='am.admin.usermgmt.pwdpolicy.enabled'"; 
			pwdPolicySet = AMConnectionPool.executeQueryStmt(pwdPolicyQuery);
			if(pwdPolicySet.next() ) {
				
				// Reads the first column by position rather than by name.
				policyStatus = pwdPolicySet.getString(1);
				status = Boolean.parseBoolean(policyStatus);
				}  				 
			}
			catch(Exception e)
			{
			System.out.println("Exception"+e);
			}
			finally
			{
				AMConnectionPool.closeStatement(pwdPolicySet);
			}
			return (status);
			}
		
		
		public boolean passwordToCheck(String oldpwd, String newpwd)
		{
			// Lengths are taken outside the try, so a null argument throws to the caller instead
			// of being caught.
			int oldpwdLen = oldpwd.length();
			int newpwdLen = newpwd.length();
			String strToCmpOld,strToCmpNew; 
			boolean checkStatus = true;
			try
			{	int k=0,m=0;
				// Compares every three-character window of the old password with every window of
				// the new one, ignoring case; one shared window gives false. Old Secret12 and new
				// MySecRet share sec, so the check fails; a password shorter than three characters
				// has no windows and passes.
				for(int i=0;i<oldpwdLen-2;i++){
					k=i+3;
					strToCmpOld = oldpwd.substring(i,k);
			
					for(int j=0;j<newpwdLen-2;j++){
						m=j+3;
						strToCmpNew = newpwd.substring(j,m);
		
						if(strToCmpOld.equalsIgnoreCase(strToCmpNew)){
						  checkStatus = false;
						}
					}
				}
			}
			catch(Exception e)
			{
			System.out.println("Exception"+e);
			}  
			return checkStatus;
		}
	
		public boolean checkwithRegEx(String password)
		{
			// Lookaheads require at least eight characters, a digit, a lowercase letter, an
			// uppercase letter and one of the listed punctuation characters; matches needs the
			// whole input and . excludes line terminators, so a password with a line break fails.
			// Abcdefg1! passes; abcdefg1! fails for lack of an uppercase letter.
			String re = "^.*(?=.{8,})(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[({|,`~.})'\"!@#$%^&+=_\\-\\?\\[\\]\\*\\><]).*$";
			boolean state = true;
			Pattern pattern = Pattern.compile(re);

			Matcher matcher = pattern.matcher(password); 
			if (matcher.matches())   {
				state=true;
			}
			else {
				state = false;
			}
			return state;
		}
		
		public boolean checkUserNameAsPwd(String userName, String newPassword)
		{
			String lstrUserName;
			int userNameLen = userName.length();
			int userPassLen = newPassword.length();
			int diff=0;
			int i=0;
			String errType = "";
			boolean state = true;
			try{

				// Slides a window the length of the user name across the password and compares
				// case-insensitively: for admin and MyAdmin#1 the window at offset 2 reads Admin
				// and the result is false. A password shorter than the name passes unchecked,
				// while an empty name matches the first empty window and fails.
				if(userPassLen >= userNameLen) {	
					String str;
					diff = userPassLen - userNameLen;
					for(i=0;i<=diff;i++){

						str = newPassword.substring(i,userNameLen+i);
						lstrUserName=userName.toLowerCase();
						String lstr = str.toLowerCase();
						if(lstrUserName.equals(lstr)) {
							state =false;
							return state;
						}
					}
				}
			}
			catch(Exception e)
			{
			System.out.println("Exception"+e);
			}   
			return state;
		}	
		
		public void updatePwdHistoryTable(int userID, String userName, String password)
		{   
			AMConnectionPool.getInstance();
			ResultSet historyPwdCountSet = null;
			ResultSet minTimeSet=null;
			long time =System.currentTimeMillis();
			int count=0;
			long minTimeValue=0;
		
		try	{	
				// Stores the value DBQueryUtil.MD5 returns, unquoted, with the current time, which
				// later decides which row is oldest.
				String newPwdQuery = "insert into AM_UserPasswordHistory values(" + userID + "," + DBQueryUtil.MD5(password) + "," + time + ")" ;
				AMConnectionPool.executeUpdateStmt(newPwdQuery);
				String countPwdQuery = "select count(*) from AM_UserPasswordHistory where USERID=" + userID + ""; 
				historyPwdCountSet = AMConnectionPool.executeQueryStmt(countPwdQuery);  
				if(historyPwdCountSet.next() ) 
				{
					count = historyPwdCountSet.getInt(1); 
					// The new row is counted, so reaching five rows deletes the oldest and leaves
					// the four newest; rows sharing that oldest TIME are all deleted together.
					if(count > 4) 
					 {   // we need to delete a password from the table
						String minTimeQuery = "select min(time) from AM_UserPasswordHistory where USERID=" + userID + "";  
						System.out.println("Minimum Time Query : " + minTimeQuery);
						minTimeSet  = AMConnectionPool.executeQueryStmt(minTimeQuery); 
						if(minTimeSet.next() ){
												minTimeValue = minTimeSet.getLong(1);
						}
						String deleteHistoryPwdQuery = "delete from AM_UserPasswordHistory where USERID="+userID+ " and TIME="+ minTimeValue + "";  
						AMConnectionPool.executeUpdateStmt(deleteHistoryPwdQuery); 	  
						System.out.println("DeleteHistoryPwdQuery" + deleteHistoryPwdQuery);
					 }
				}
		}
		catch(Exception e)
		{
			System.out.println("Problem while Updating a password in history Table");
		}
		finally
		{
			AMConnectionPool.closeStatement(historyPwdCountSet);
			AMConnectionPool.closeStatement(minTimeSet);	
		 } 
	  }
	
		public boolean checkForPwdHistory(String userName, String password)
		{
			AMConnectionPool.getInstance();
			boolean state = true;
			int userID=0; 
			ResultSet historyPwdSet = null;
			ResultSet userIDSet=null;
		
			try
			{

				String getUserIDQuery = "select USERID, USERNAME from AM_UserPasswordTable"; 
				userIDSet= AMConnectionPool.executeQueryStmt(getUserIDQuery);
				// Exact, case-sensitive name comparison over every row; only the first match is
				// used.
				while(userIDSet.next() ) {
					String name = userIDSet.getString("USERNAME");
					if(name != null && name.equals(userName)) {
						userID = userIDSet.getInt("USERID");
						break;
					}
				}
				// An id of 0 means no user was found, and the password is then accepted.
				if(userID != 0 )
				{
					String checkHistoryQuery = "select *from AM_UserPasswordHistory where USERID="+ userID + " and PASSWORD="+DBQueryUtil.MD5(password) +" ";
					historyPwdSet = AMConnectionPool.executeQueryStmt(checkHistoryQuery);
					// Any history row with the same hashed value rejects the password; a failed
					// query leaves the result true.
					if(historyPwdSet.next() ) {
						state = false;
					}
				}
			}
			catch(Exception e)
			{
				System.out.println("Problem while checking the password in history table");
			}
			finally
			{
				AMConnectionPool.closeStatement(historyPwdSet);
				AMConnectionPool.closeStatement(userIDSet);
			}
			return state;
	    }        
	
}
