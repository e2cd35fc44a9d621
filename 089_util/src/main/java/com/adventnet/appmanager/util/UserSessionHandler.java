/*
 * Keeps logged-in HTTP sessions in static in-memory tables, counts failed logins per lowercased
 * user name, and stores account lock state, password history and per-session login and logout
 * records in database tables. On login, setSessionValueForUserId registers the session and,
 * through insertUserSessionDetails, writes an AM_UserSession row and maps the session to that
 * row's numeric id in userSessionMap. closeUserSession later drops the session from the tables,
 * has updateLogoutSessionDetails stamp the logout time on the row found through that id, and then
 * invalidates the session. Failed logins go through updateLoginFailure, lockAccount and
 * isUnlockTimeArrived, which compare the stored lock time with a timeout that defaults to five
 * minutes, and unlockAccount deletes the lock row. The remaining helpers check new passwords
 * against a pattern, the user name, earlier hashes, an empty value and an expiry age; most of them
 * catch every exception and return a default value.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

/**
 * All shared state lives in static fields, so every instance, including the one handed out by
 * getInstance, reads and writes the same session and failure tables.
 */
public class UserSessionHandler {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UserSessionHandler ush = null;
    /**
     * Holds two kinds of entries: the user name maps to that user's most recently registered
     * HttpSession, and the user id plus "_list" maps to a synchronized Set of all sessions
     * registered for that id; values are typed Object, so readers cast them.
     */
    public static Hashtable<String, Object> sessMap = new Hashtable<>();
    /**
     * Maps each registered session to the SESSIONID of its AM_UserSession row; filled by
     * insertUserSessionDetails, read by getUserSessionData, and emptied entry by entry by
     * updateLogoutSessionDetails.
     */
    public static Hashtable<HttpSession, Long> userSessionMap = new Hashtable<>();
    /**
     * Next SESSIONID to hand out; 0 means it has not yet been seeded from the table, and it is
     * advanced only after a successful insert.
     */
    public static long sessionId = 0;
    /**
     * Keys are always lowercased user names, so "Admin" and "admin" share one counter.
     */
    private static Hashtable<String, Integer> loginFailCount = new Hashtable<>();
    public static final String LOCKED = "Locked";

    /**
     * Lazy creation with no locking; the instance carries no fields of its own, so any instance
     * works on the same static tables.
     */
    public static UserSessionHandler getInstance() {
        if (ush == null) {
            ush = new UserSessionHandler();
        }
        return ush;
    }

    /**
     * Looks up whatever key it is given; setSessionValueForUserId stores the single session under
     * the user name, so that is the key that finds it. A "_list" key yields a Set, the cast
     * throws, and the caught exception leaves the result null.
     */
    public HttpSession checkSessionForUserId(String userId) {
        HttpSession hp = null;
        try {
            hp = (HttpSession) sessMap.get(userId);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return hp;
    }

    /**
     * Does nothing when the user name or session is null. Otherwise the name always maps to this
     * session, replacing any earlier one. With a user id, the session also joins that id's set,
     * and a database row is written only when the session was not already in the set.
     */
    public void setSessionValueForUserId(String username, HttpSession sess, String userid, Properties sessionDetails) {

        if (username == null || sess == null) {
            return;
        }
        sessMap.put(username, sess);
        try {


            if (userid != null) {
                // The contains check means a session registered twice gets only one AM_UserSession
                // row and one SESSIONID.
                if (sessMap.get(userid + "_list") != null) {
                    Set<HttpSession> st = (Set)sessMap.get(userid + "_list");
                    if (!st.contains(sess)) {
                        st.add(sess);
                        insertUserSessionDetails(sess, sessionDetails);
                        AMLog.debug("UserSessionHandler::setSessionValueForUserId New Session Created for :" + userid + "," + username);
                    }

                } else {
                    // The set is wrapped as synchronized because closeUserSession removes from it
                    // while other logins may add to it.
                    Set<HttpSession> st = new HashSet<>();
                    st = Collections.synchronizedSet(st);
                    st.add(sess);
                    insertUserSessionDetails(sess, sessionDetails);
                    AMLog.debug("UserSessionHandler::setSessionValueForUserId New Session Created for :" + userid + "," + username);
                    // If another thread stored a set for this id after the earlier get, this
                    // session is added to that set instead; its row has already been inserted
                    // above.
                    Object existing = sessMap.putIfAbsent(userid + "_list", st);
                    if (existing != null) {
                        ((Set<HttpSession>) existing).add(sess);
                    }
                }
            } else {
                AMLog.info("UserSessionHandler::setSessionValueForUserId Userid is null!!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes only the given key; the "_list" set and userSessionMap are not touched.
     */
    public void removeSessionForUser(String userId) {
        sessMap.remove(userId);
    }

    /**
     * Lowercased to match how counts are stored; a null name throws NullPointerException to the
     * caller.
     */
    public void removeFailureCount(String userName) {
        loginFailCount.remove(userName.toLowerCase());
    }

    /**
     * Clears both the name entries and the "_list" sets, while userSessionMap and the failure
     * counts stay as they are.
     */
    public void removeSessionAll() {
        if (!sessMap.isEmpty()) {
            sessMap.clear();
        }
    }

    /**
     * The numeric id is resolved to a user name through the database before storing; a non-numeric
     * id throws NumberFormatException to the caller.
     */
    public void setLoginFailCount(String userId, int count) {
        String userName = DBUtil.getUserName(Integer.parseInt(userId));
        loginFailCount.put(userName.toLowerCase(), count);
    }


    /**
     * Unknown names count as 0; the key is lowercased here as well as in the callers.
     */
    private int getLoginFailCount(String userName) {
        int count = 0;
        userName = userName.toLowerCase();
        if (loginFailCount.containsKey(userName)) {
            count = (loginFailCount.get(userName));
        }
        return count;
    }


    /**
     * Returns the new count, so the first failure for a name returns 1. The synchronized block
     * keeps the read and the put together against other calls of this method. If an exception
     * occurs, for example on a null name, 1 is returned and nothing is stored.
     */
    public int updateLoginFailure(String userName) {
        int count = 1;
        try {
            userName = userName.toLowerCase();
            synchronized (loginFailCount) {
                count = getLoginFailCount(userName) + 1;
                loginFailCount.put(userName, count);
            }
        } catch (Exception ex) {
            AMLog.debug("Exception while setting the login failure count for user id " + userName);
        }
        return count;
    }

    /**
     * Three outcomes: no lock row inserts one with status Locked and the current time; a Locked
     * row whose timeout has passed gets its TIME moved to now, restarting the lock; a Locked row
     * still inside the timeout is left alone. Returns the update count, which is 0 when nothing
     * was written or an error occurred.
     */
    public int lockAccount(String userId, String userName) {
        PreparedStatement ps = null;
        int toReturn = 0;
        try {
            String status = getLockStatus(userId);
            long time = System.currentTimeMillis();
            // getLockStatus returns an empty string when the user has no row, so both empty and
            // null are treated as not locked.
            if (status == null || "".equals(status)) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserStatus VALUES (?,?,?)");
                ps.setInt(1, Integer.parseInt(userId));
                ps.setString(2, LOCKED);
                ps.setLong(3, time);
                toReturn = AMConnectionPool.executeUpdateStmt(ps);
                AMLog.debug("UserSessionHandler :: unlockAccount() :: Locked the " + userName + " user account at " + time);
            } else if (status.equals(LOCKED)) {
                // Besides returning the decision, this call resets the stored failure count to 0
                // when the timeout has passed.
                if (isUnlockTimeArrived(userId)) {
                    ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserStatus SET TIME=? WHERE USERID=?");
                    ps.setLong(1, time);
                    ps.setInt(2, Integer.parseInt(userId));
                    toReturn = AMConnectionPool.executeUpdateStmt(ps);
                    AMLog.debug("UserSessionHandler :: unlockAccount() :: Updated the account Locked for user " + userId + " to " + time);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("Exception while updating the Locked status in DB for user id " + userId);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toReturn;
    }

    /**
     * With forcible set, the timeout check is skipped. The lock row is deleted and the failure
     * count cleared only when the stored status is exactly "Locked"; true is returned once those
     * steps run, without checking how many rows the delete affected.
     */
    public boolean unlockAccount(String userId, String userName, boolean forcible) {
        boolean isUserUnlocked = false;
        PreparedStatement ps = null;
        try {
            String status = getLockStatus(userId);
            if (status != null && !"".equals(status) && status.equals("Locked")) {
                if (forcible || isUnlockTimeArrived(userId)) {
                    ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_UserStatus WHERE USERID=?");
                    ps.setInt(1, Integer.parseInt(userId));
                    AMConnectionPool.executeUpdateStmt(ps);
                    // Clearing the count here means the next failed login after unlocking starts
                    // again from 1.
                    loginFailCount.remove(userName.toLowerCase());
                    isUserUnlocked = true;
                    AMLog.debug("UserSessionHandler :: unlockAccount() :: Unlocked the user account for userName: " + userName + " :: UserId: " + userId);
                }
            }
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: unlockAccount() :: Exception occurred while unlocking the user account for UserId: " + userId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return isUserUnlocked;
    }

    /**
     * Example with the default timeout: a setting of 0 becomes 5 minutes, 300,000 ms. Locked at
     * 1,000,000 and checked at 1,300,001 gives a difference of 300,001, which is greater, so true;
     * at exactly 1,300,000 the strict comparison gives false. A stored time of -1 means no row or
     * a failed query and gives false.
     */
    public boolean isUnlockTimeArrived(String userId) {
        try {
            long lckdTime = getLockedTime(userId);
            if (lckdTime == -1) {
                return false;
            }
            long current = System.currentTimeMillis();
            int maxLockTime = getAccLockTimeoutValue();
            // A timeout of 0 or below, which getAccLockTimeoutValue returns for a missing or
            // non-numeric setting, is replaced by 5 minutes.
            maxLockTime = maxLockTime > 0 ? maxLockTime : 5;
            long max = maxLockTime * 60 * 1000;
            long diff = current - lckdTime;
            if (diff > max) {
                // Resets the in-memory failure count by looking up the user name for this id;
                // lockAccount and unlockAccount both rely on this side effect.
                setLoginFailCount(userId, 0);
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: isUnlockTimeArrived() :: Exception occurred while checking the User unlock time has arrived for UserId: " + userId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }


    }

    /**
     * Returns an empty string when there is no row or the query fails; null comes back only when
     * the STATUS column itself is null.
     */
    public String getLockStatus(String userId) {
        String status = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT STATUS FROM AM_UserStatus WHERE USERID=?");
            ps.setInt(1, Integer.parseInt(userId));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                status = rs.getString("STATUS");
            }

        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: getLockStatus() :: Exception occurred while fetching the User locked status for UserId: " + userId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return status;
    }

    /**
     * Returns -1 when there is no row or the query fails, which isUnlockTimeArrived reads as "not
     * locked".
     */
    public long getLockedTime(String userId) {
        long time = -1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT TIME FROM AM_UserStatus WHERE USERID=?");
            ps.setInt(1, Integer.parseInt(userId));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                time = rs.getLong("TIME");
            }
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: getLockedTime() :: Exception occurred while fetching the account locked time for UserId: " + userId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return time;
    }

    /**
     * Gives the absolute time in milliseconds when the lock ends. Example: locked at 10,000,000
     * with a 15-minute timeout gives 10,000,000 + 900,000 = 10,900,000. With no row, or a stored
     * time of 0 or below, the current time is used, so the result is now plus the timeout.
     */
    public long getUnLockTime(String userId) {
        int lockTimeOutValue = getAccLockTimeoutValue();
        long lockedTime = getLockedTime(userId);

        lockTimeOutValue = lockTimeOutValue > 0 ? lockTimeOutValue : 5;
        lockedTime = lockedTime > 0 ? lockedTime : System.currentTimeMillis();

        long max = lockTimeOutValue * 60 * 1000;
        lockedTime += max;
        return lockedTime;
    }

    /**
     * Reads the lockout switch from global configuration; the other two boolean getters below read
     * their own keys the same way.
     */
    public boolean getAccLockEnabledStatus() {
        return DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.accountlockout.enabled");
    }

    public boolean getSingleUserSessionEnabledStatus() {
        return DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.singleusersession.enabled");
    }

    /**
     * Returns 0 when the setting is missing or not a number.
     */
    public int getAccLockCountValue() {
        int count = 0;
        try {
            count = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.count"));
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: getAccLockCountValue() :: Exception occurred while fetching the maximum account lock count value . Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return count;
    }

    public int getAccLockTimeoutValue() {
        int timeout = 0;
        try {
            // Returns 0 when the setting is missing or not a number. getUnLockTime and
            // isUnlockTimeArrived treat that 0 as 5 minutes.
            timeout = (int) Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout"));
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: getAccLockTimeoutValue() :: Exception occurred while fetching account lock timeout value. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return timeout;
    }

    public boolean getPwdPolicyEnabledStatus() {
        return DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.pwdpolicy.enabled");
    }

    /**
     * The whole password must match: the lookaheads require at least 8 characters, a digit, a
     * lowercase letter, an uppercase letter and one of the listed punctuation characters. Example:
     * "Abcdef1!" passes, while "abcdef1!" fails for lack of an uppercase letter. If matching
     * throws, for example on a null password, the result stays true.
     */
    public boolean checkwithRegEx(String userName, String password) {
        String regex = "^.*(?=.{8,})(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[({|,`~.})'\"!@#$%^&+=_\\-\\?\\[\\]\\*\\><]).*$";
        boolean state = true;
        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(password);
            state = matcher.matches();
        } catch (Exception e) {
            AMLog.debug("UserSessionHandler :: checkwithRegEx() :: Exception occurred while checking given password matches with our regex for  " + userName + " user. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

        return state;
    }

    public boolean checkUserNameAsPwd(String userName, String newPassword) {
        //return true , if userName is not present in the password (case-insensitive)
        int userNameLen = userName.length();
        int userPassLen = newPassword.length();
        int diff = 0;
        boolean state = true;
        try {
            if (userPassLen >= userNameLen) {
                diff = userPassLen - userNameLen;
                // Slides a window the length of the user name across the password and compares
                // case-insensitively. Example: "bob" and "xBoB12" give windows "xBo", "BoB", ...;
                // the second matches, so false. A password shorter than the name skips the loop
                // and returns true; an empty name matches the first empty window and returns
                // false.
                for (int i = 0; i <= diff; i++) {
                    String str = newPassword.substring(i, userNameLen + i);
                    String lstrUserName = userName.toLowerCase();
                    String lstr = str.toLowerCase();
                    if (lstrUserName.equals(lstr)) {
                        state = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("UserSessionHandler :: checkUserNameAsPwd() :: Exception occurred while checking Username as password for  " + userName + " user. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Stores the new password as a BCrypt hash with the current time, then trims the history.
     * Example: with four rows already present, the insert makes five, the count exceeds 4, and the
     * row with the smallest TIME is deleted, leaving four. Rows that share that smallest TIME are
     * all deleted.
     */
    public void updatePwdHistoryTable(int userID, String userName, String password) {
        long count = 0;
        long minTimeValue = 0;
        long time = System.currentTimeMillis();
        String deleteHistoryPwdQuery = null;
        String countPwdQuery = null;
        String minTimeQuery = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserPasswordHistory VALUES(?,?,?)");

            ps.setLong(1, userID);
            ps.setString(2, UserCreationUtil.getBCryptHashPassword(password));
            ps.setLong(3, time);
            AMConnectionPool.executeUpdateStmt(ps);

            countPwdQuery = "SELECT count(*) FROM AM_UserPasswordHistory WHERE USERID=" + userID;
            count = DBQueryUtil.getCountValue(countPwdQuery);
            if (count > 4) {
                minTimeQuery = "SELECT min(TIME) FROM AM_UserPasswordHistory WHERE USERID=" + userID;
                // getCountValue reads the first column as a number, which is how min(TIME) is
                // fetched here.
                minTimeValue = DBQueryUtil.getCountValue(minTimeQuery);
                deleteHistoryPwdQuery = "DELETE FROM AM_UserPasswordHistory WHERE USERID=" + userID + " AND TIME=" + minTimeValue;
                AMConnectionPool.executeUpdateStmt(deleteHistoryPwdQuery);
            }
        } catch (Exception e) {
            AMLog.debug("UserSessionHandler :: updatePwdHistoryTable() :: Exception occurred while Updating a password in history table for  " + userName + " user. Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    /**
     * Rows are found by joining the history to the password table on user id and filtering by user
     * name. Returns false as soon as the candidate validates against any stored hash; returns true
     * when nothing matches, when there is no history, or when the query fails.
     */
    public boolean checkForPwdHistory(String userName, String password) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean state = true;
        String hashedHistoryPassword = null;
        try {
            /*History passwords are stored hashed, so they are validated against the hash*/
            ps = AMConnectionPool.getPreparedStatement("SELECT UPH.PASSWORD FROM AM_UserPasswordHistory UPH INNER JOIN AM_UserPasswordTable UPT ON UPT.USERID = UPH.USERID WHERE UPT.USERNAME=?");
            ps.setString(1, userName);
            rs = ps.executeQuery();
            while (rs.next()) {
                hashedHistoryPassword = rs.getString("PASSWORD");
                try {
                    if (UserCreationUtil.validateUserPassword(password, hashedHistoryPassword)) {
                        state = false;
                        break;
                    }
                } catch (Exception e) {
                    AMLog.debug("UserSessionHandler :: checkForPwdHistory() :: Exception occurred while validating password history for  " + userName + " user. Error Message: " + e.getMessage());
                }
            }
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: checkForPwdHistory() :: Exception occurred while checking password history for  " + userName + " user. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return state;
    }


    /**
     * True only when the stored hash validates against an empty string; a missing user or an error
     * gives false.
     */
    public boolean checkForEmptyPassword(String userName) {

        boolean isEmpty = false;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String getUserIDQuery = null;
        try {

            getUserIDQuery = "select PASSWORD from AM_UserPasswordTable where USERNAME=?";
            ps = AMConnectionPool.getPreparedStatement(getUserIDQuery);
            ps.setString(1, userName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String hashedPassword = rs.getString("PASSWORD");
                isEmpty = UserCreationUtil.validateBCryptHashPassword("", hashedPassword);

            }
        } catch (Exception e) {
            AMLog.debug("UserSessionHandler :: checkForEmptyPassword() :: Problem while checking whether " + userName + " user is having empty password. Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isEmpty;
    }
    /* User Session monitoring Page begins at this point */

    /**
     * @param userName : getting the this user active session count value
     * @return : return the active session count of userName
     */
    public static String getUserActiveSessionsCount(String userName) {
        // Counts open sessions, those with LOGOUTTIME 0, for this user. Admins also get the total
        // of all open sessions, and the result reads "3 out of 10" when the total is larger.
        // Otherwise, including for every non-admin whose total stays 0, it is just the user's own
        // count. Errors before the first assignment leave "0".
        ResultSet rs = null;
        PreparedStatement ps = null;
        String toReturn = "0";
        long userSessionCount = 0;
        long totalSessionCount = 0;
        try {
            boolean isAdminRole = DBUtil.isAdminRole(userName);
            String activeSessionquery = "SELECT COUNT(*) FROM AM_UserSession WHERE LOGOUTTIME = 0  AND USERNAME = ?";
            ps = AMConnectionPool.getPreparedStatement(activeSessionquery);
            ps.setString(1, userName);
            rs = ps.executeQuery();
            if (rs.next()) {
                userSessionCount = rs.getLong(1);
            }
            if (isAdminRole) {
                totalSessionCount = DBQueryUtil.getCountValue("SELECT COUNT(*) FROM AM_UserSession WHERE LOGOUTTIME = 0");
            }
            if (totalSessionCount > userSessionCount) {
                toReturn = userSessionCount + " out of " + totalSessionCount;
            } else {
                toReturn = String.valueOf(userSessionCount);
            }

        } catch (Exception e) {
            AMLog.debug("UserSessionHandler :: getUserActiveSessionsCount :: Exception while getting active User Sessions Count :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }

    /**
     * Inserting the User Session Details in AM_UserSession table
     *
     * @param session        : HttpSession which is associated with the User session
     * @param sessionDetails : contains OS, BROWSER, HOSTNAME of the User session Details
     */
    public static synchronized void insertUserSessionDetails(HttpSession session, Properties sessionDetails) {
        // The method is static synchronized, so seeding, using and incrementing sessionId happen
        // one caller at a time for this method. On first use the counter starts at
        // MAX(SESSIONID)+1 from the table, and a result of 0 is turned into 1.
        PreparedStatement ps = null;
        try {
            if (sessionId == 0) {
                sessionId = DBQueryUtil.getCountValue("SELECT MAX(SESSIONID)+1 FROM AM_UserSession");
                sessionId = sessionId == 0 ? 1 : sessionId;
            }
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserSession(SESSIONID,USERNAME,HOSTNAME,LOGINTIME,OS,BROWSER) VALUES(?,?,?,?,?,?)");
            ps.setLong(1, sessionId);
            // sessionDetails must provide USERNAME, HOSTNAME, OS and BROWSER; a null Properties
            // throws, the exception is caught, and no row or mapping is made.
            ps.setString(2, sessionDetails.getProperty("USERNAME"));
            ps.setString(3, sessionDetails.getProperty("HOSTNAME"));
            ps.setLong(4, System.currentTimeMillis());
            ps.setString(5, sessionDetails.getProperty("OS"));
            ps.setString(6, sessionDetails.getProperty("BROWSER"));
            ps.executeUpdate();
            // The mapping and the post-increment run only after the insert succeeds, so a failed
            // insert neither consumes an id nor leaves the session mapped.
            userSessionMap.put(session, sessionId++);
        } catch (Exception e) {
            AMLog.debug("UserSessionHandler :: insertUserSessionDetails :: Exception while inserting User Sessions Details :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * @param userName : login username
     * @param userId   : login userid
     * @param session  : user session details
     */
    public static void closeUserSession(String userName, String userId, String detailMsg, HttpSession session) {
        // Session table cleanup and the logout stamp may fail and are logged, but the session is
        // invalidated in the finally block either way, after its row has been updated.
        try {
            // The name entry is removed by name alone, without comparing it to the session
            // argument.
            sessMap.remove(userName);
            if (sessMap.get(userId + "_list") != null) {
                Set<HttpSession> st = (Set)sessMap.get(userId + "_list");
                if (st.contains(session)) {
                    st.remove(session);
                }
            }
            updateLogoutSessionDetails(detailMsg, session);
        } catch (Exception e) {
            AMLog.debug("UserSessionHandler :: closeUserSession :: Exception while getting closing User Sessions :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (session != null) {
                    session.invalidate();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * @param detailMsg : Details of the User Session (Logout or Logout Force)
     * @param session   : Details of the particular user session
     */
    public static void updateLogoutSessionDetails(String detailMsg, HttpSession session) {
        // Sessions without a mapped id are ignored. The row gets the current logout time and the
        // given detail text, and the mapping is removed afterwards, so a second call for the same
        // session does nothing.
        PreparedStatement ps = null;
        try {
            if (userSessionMap.containsKey(session)) {
                long currentSessionId = userSessionMap.get(session);
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserSession SET LOGOUTTIME = ?, DETAILS = ? WHERE SESSIONID = ?");
                ps.setLong(1, System.currentTimeMillis());
                ps.setString(2, detailMsg);
                ps.setLong(3, currentSessionId);
                ps.executeUpdate();
                userSessionMap.remove(session);
            }
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: updateLogoutSessionDetails :: Exception while getting updating logout Sessions details :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * @param userName : login username user
     * @param type     : it may be active or history page
     * @return the session details e.g. SESSIONID, USERNAME, HOSTNAME, OS, BROWSER, LOGINTIME
     */
    public static JsonArray getUserSessionData(String userName, String type, HttpSession session) {
        JsonArray toReturn = new JsonArray();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            boolean isAdminRole = DBUtil.isAdminRole(userName);
            // Unboxing a missing mapping throws, which is caught, and the method then returns an
            // empty array.
            long currentSessionId = userSessionMap.get(session);
            StringBuffer query = new StringBuffer();
            // "active" selects open sessions (LOGOUTTIME 0); any other type selects closed ones.
            // The name 'systemadmin_enterprise' is excluded in both, and non-admins are limited to
            // their own rows through the bound parameter.
            if ("active".equals(type)) {
                query.append("SELECT SESSIONID, USERNAME, HOSTNAME, OS, BROWSER, LOGINTIME FROM AM_UserSession WHERE USERNAME NOT IN ('systemadmin_enterprise') AND LOGOUTTIME=0");
            } else {
                query.append("SELECT SESSIONID, USERNAME, HOSTNAME, OS, BROWSER, LOGINTIME, LOGOUTTIME, DETAILS FROM AM_UserSession  WHERE USERNAME NOT IN ('systemadmin_enterprise') AND LOGOUTTIME!=0");
            }
            if (!isAdminRole) {
                query.append(" AND USERNAME = ?");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            if (!isAdminRole) {
                ps.setString(1, userName);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                JsonObject userSessionsDetails = new JsonObject();
                try {
                    long sessionId = rs.getLong("SESSIONID");
                    // In the active list, the caller's own session is reported with SESSIONID 0;
                    // for example, with a current id of 42, the row with 42 is shown as 0.
                    sessionId = sessionId == currentSessionId && ("active".equals(type)) ? 0 : sessionId;
                    userSessionsDetails.addProperty("SESSIONID", sessionId);
                    userSessionsDetails.addProperty("USERNAME", rs.getString("USERNAME"));
                    userSessionsDetails.addProperty("HOSTNAME", rs.getString("HOSTNAME"));
                    userSessionsDetails.addProperty("OS", rs.getString("OS"));
                    userSessionsDetails.addProperty("BROWSER", rs.getString("BROWSER"));
                    long loginTimeInMilliseconds = rs.getLong("LOGINTIME");
                    Date resultdate = new Date(loginTimeInMilliseconds);
                    String loginTime = AuditUtil.AUDITTIME.format(resultdate);
                    userSessionsDetails.addProperty("LOGINTIME", loginTime);
                    // Logout fields are added only for the exact type "history", even though any
                    // type other than "active" runs the closed-session query.
                    if ("history".equals(type)) {
                        long logoutTimeInMilliseconds = rs.getLong("LOGOUTTIME");
                        resultdate = new Date(logoutTimeInMilliseconds);
                        String logoutTime = AuditUtil.AUDITTIME.format(resultdate);
                        userSessionsDetails.addProperty("LOGOUTTIME", logoutTime);
                        String logoutDetails = FormatUtil.getString(rs.getString("DETAILS"), new String[]{logoutTime});
                        userSessionsDetails.addProperty("LOGOUTDETAILS", logoutDetails);
                        // Example: a difference of 90,061,000 ms gives 1 day, 1 hour, 1 minute and
                        // 1 second, so the text is "1 day(s), 1 hour(s), 1 minute(s), 1
                        // second(s)." Zero parts are left out.
                        long difference = logoutTimeInMilliseconds - loginTimeInMilliseconds;
                        long differenceSeconds = difference / 1000 % 60;
                        long differenceMinutes = difference / (60 * 1000) % 60;
                        long differenceHours = difference / (60 * 60 * 1000) % 24;
                        long differenceDays = difference / (24 * 60 * 60 * 1000);
                        StringBuffer str = new StringBuffer();
                        if (differenceDays > 0) {
                            str.append(differenceDays + " day(s), ");
                        }
                        if (differenceHours > 0) {
                            str.append(differenceHours + " hour(s), ");
                        }
                        if (differenceMinutes > 0) {
                            str.append(differenceMinutes + " minute(s), ");
                        }
                        if (differenceSeconds > 0) {
                            str.append(differenceSeconds + " second(s). ");
                        }
                        // After trimming, the text ends in "," or "."; dropping that last
                        // character and appending "." turns "5 minute(s)," into "5 minute(s).". A
                        // session shorter than one second yields an empty duration.
                        String duration = str.toString().trim();
                        int strLength = duration.length();
                        if (strLength > 0) {
                            duration = str.substring(0, strLength - 1) + ".";
                        }
                        userSessionsDetails.addProperty("DURATION", duration);
                    }
                } catch (Exception ex) {
                    // A failure on one row still adds its partly filled object, and the loop
                    // continues.
                    ex.printStackTrace();
                }
                toReturn.add(userSessionsDetails);
            }

        } catch (Exception e) {
            AMLog.debug("UserSessionHandler :: getUserSessionData :: Exception while getting User Session Data. UserName: " + userName + " :: User Type: " + type + " :: Error Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toReturn;
    }

    /**
     * @param userName : UserName of the user
     * @param userId   : details of the user
     * @return : true if force change password enabled for this user else false
     */
    public Boolean getForceChangePasswordStatus(String userId, String userName) {
        // Plugin mode and domain users always get false. Otherwise true only when
        // FORCECHANGEPASSWORD holds "1"; the id is parsed to a number before it is placed into the
        // query text.
        ResultSet rs = null;
        boolean toReturn = false;
        try {
            if (PluginUtil.isPlugin() || UserUtil.isDomainUser(userName)) {
                return toReturn;
            }
            String query = "SELECT FORCECHANGEPASSWORD FROM AM_UserPasswordTable WHERE USERID=" + AMSecurityUtil.parseLong(userId);
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                String forceChangePassword = rs.getString("FORCECHANGEPASSWORD");
                toReturn = forceChangePassword != null && "1".equals(forceChangePassword) ? true : false;
            }
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: getForceChangePasswordStatus() :: Problem while getting the Force Change Password value for user id: " + userId + " :: Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }

    /**
     * False when in plugin mode, for domain users, when expiry is disabled, when there is no
     * history row (max TIME reads as 0), or when the days setting is absent or 0. Otherwise whole
     * days since the newest history entry are compared. Example: 90 days configured; a change 90
     * days and 5 hours ago gives 90 and true, while 89 days and 23 hours gives 89 and false.
     */
    public Boolean isPasswordExpired(String userId, String userName) {
        boolean toReturn = false;
        try {
            if (PluginUtil.isPlugin() || UserUtil.isDomainUser(userName)) {
                return toReturn;
            }
            if (!DBUtil.getGlobalConfigValueasBoolean("am.admin.usermgmt.pwdExpiry.enabled")) {
                return toReturn;
            }
            String query = "SELECT max(TIME) FROM AM_UserPasswordHistory WHERE USERID=" + AMSecurityUtil.parseLong(userId);
            long lastUpdatedTime = DBQueryUtil.getCountValue(query);
            String PasswordExpiredValue = DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdExpiry.Days");
            // A non-numeric days setting throws here, and the caught exception makes the method
            // return false.
            long PasswordExpiredDays = PasswordExpiredValue != null ? Long.parseLong(PasswordExpiredValue) : 0;
            if (lastUpdatedTime > 0 && PasswordExpiredDays > 0) {
                long currentTime = System.currentTimeMillis();
                long difference = currentTime - lastUpdatedTime;
                long differenceDays = difference / (24 * 60 * 60 * 1000);
                toReturn = differenceDays >= PasswordExpiredDays ? true : false;
            }
        } catch (Exception ex) {
            AMLog.debug("UserSessionHandler :: isPasswordExpired() :: Problem while checking whether Password is expired user: " + userName + " :: Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return toReturn;
    }
}
