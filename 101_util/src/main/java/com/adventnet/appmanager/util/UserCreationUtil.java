/*
 * Manages local accounts in AM_UserPasswordTable and AM_UserGroupTable. It seeds the default admin
 * account (plus a system enterprise account when not on the admin server) and hashes and checks
 * passwords with BCrypt. When the useBCryptValidationOnly global config is absent, it falls back
 * to a database-computed MD5 hash. It also creates an account on a user's first SAML login by
 * chaining isUserCreationAllowed, getUserMaxId and getSAMLUserRole before inserting rows.
 * authenticateUserPassword reads the stored hash and delegates to validateUserPassword. Most
 * methods log exceptions and return false, null or an empty result instead of throwing.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.usermanagement.util.SAMLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import org.mindrot.jbcrypt.BCrypt;

public class UserCreationUtil {
    public static final String DEFAULT_USERNAME          = "admin";
    public static final String DEFAULT_USER_PASSWORD     = "admin";
    public static final String ADMIN_ROLE                = "ADMIN";
    public static final String USER_ROLE                 = "USERS";
    public static final String OPERATOR_ROLE             = "OPERATOR";
    public static final String ENTERPRISE_ADMIN_ROLE     = "ENTERPRISEADMIN";
    public static final String DELEGATED_ADMIN_ROLE      = "DELEGATEDADMIN";
    /**
     * Evaluates to "systemadmin_enterprise", the same literal used directly in the SQL of
     * createDefaultUserProfile and isUserCreationAllowed, so the two must stay in step.
     */
    public static final String ENTERPRISE_USERNAME       = "systemadmin"+"_"+"enterprise";
    /**
     * Enum names equal the role strings above, so ROLES.ADMIN.toString() matches ADMIN_ROLE when
     * compared against stored GROUPNAME values; MANAGER and DEMO have no String constant.
     */
    public enum ROLES{ADMIN,USERS,OPERATOR,ENTERPRISEADMIN,DELEGATEDADMIN,MANAGER,DEMO};
    
    /**
     * Does nothing unless no 'admin' row is in the ADMIN or ENTERPRISEADMIN group; otherwise it
     * rebuilds both default accounts from scratch. The caller owns con and stm; only the ResultSet
     * is closed here.
     */
    public static void createDefaultUserProfile(Connection con, Statement stm)
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            rs = stm.executeQuery("Select USERNAME from AM_UserGroupTable WHERE USERNAME='admin' AND GROUPNAME IN ('ADMIN','ENTERPRISEADMIN')");
            if(!rs.next())
            {
                // Deleting first clears partial leftovers (for example admin present only in
                // USERS) so the inserts below start from empty rows for both names.
                stm.execute("DELETE FROM AM_UserGroupTable WHERE USERNAME IN ('admin','systemadmin_enterprise')");
                stm.execute("DELETE FROM AM_UserPasswordTable WHERE USERNAME IN ('admin','systemadmin_enterprise')");
                // Once this flag exists, validateUserPassword stops trying MD5 when a stored hash
                // is not BCrypt; an exception here lands in the outer catch and nothing else is
                // seeded.
                stm.executeUpdate("INSERT INTO AM_GLOBALCONFIG (NAME, VALUE) VALUES ('useBCryptValidationOnly', 'true')");
                // One hash is computed and reused for both accounts and the history row, so both
                // accounts store the identical hash string.
                String userPassword = getBCryptHashPassword(UserCreationUtil.DEFAULT_USER_PASSWORD);
                try {
                    ps = con.prepareStatement("INSERT INTO AM_UserPasswordTable(USERID,USERNAME,PASSWORD) VALUES(?,?,?)");
                    ps.setLong(1, 1);
                    ps.setString(2, UserCreationUtil.DEFAULT_USERNAME);
                    ps.setString(3, userPassword);
                    ps.addBatch();

                    if(!EnterpriseUtil.isAdminServer()) {
                        // USERID 10000000 sits at the bound excluded by getUserMaxId, so IDs
                        // handed to new users are counted only from the lower range.
                        ps.setLong(1, 10000000);
                        ps.setString(2, UserCreationUtil.ENTERPRISE_USERNAME);
                        ps.setString(3, userPassword);
                        ps.addBatch();
                    }

                    ps.executeBatch();
                } catch (Exception ex) {
                    // Rethrowing sends a password-insert failure to the outer catch, skipping the
                    // group and history inserts; the later blocks only print and carry on.
                    throw ex;
                } finally {
                    if (ps != null) {
                        ps.close();
                    }
                }

                //ADMIN and USER group for admin user
                try {
                    ps = con.prepareStatement("INSERT INTO AM_UserGroupTable VALUES(?,?)");
                    ps.setString(1, UserCreationUtil.DEFAULT_USERNAME);
                    // On the admin server admin gets ENTERPRISEADMIN instead of ADMIN; elsewhere
                    // the batch becomes (admin,ADMIN), (admin,USERS),
                    // (systemadmin_enterprise,ENTERPRISEADMIN).
                    ps.setString(2, EnterpriseUtil.isAdminServer() ? UserCreationUtil.ENTERPRISE_ADMIN_ROLE : UserCreationUtil.ADMIN_ROLE);
                    ps.addBatch();
                    ps.setString(1, UserCreationUtil.DEFAULT_USERNAME);
                    ps.setString(2, UserCreationUtil.USER_ROLE);
                    ps.addBatch();
                    
                    if(!EnterpriseUtil.isAdminServer()) {
                        ps.setString(1, UserCreationUtil.ENTERPRISE_USERNAME);
                        ps.setString(2, UserCreationUtil.ENTERPRISE_ADMIN_ROLE);
                        ps.addBatch();
                    }

                    ps.executeBatch();
                } catch (Exception ex) {
                    // A group-insert failure is only printed, so the history insert below still
                    // runs.
                    ex.printStackTrace();
                } finally {
                    if (ps != null) {
                        ps.close();
                    }
                }

                //Add user password history
                try
                {
                    ps = con.prepareStatement("INSERT INTO AM_UserPasswordHistory VALUES(?,?,?)");
                    
                    // History is written for USERID 1 only; the enterprise account gets no history
                    // row. The positional VALUES relies on the table's column order.
                    ps.setLong(1, 1);
                    ps.setString(2, userPassword);
                    ps.setLong(3, System.currentTimeMillis());
                                
                    ps.executeUpdate();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    if(ps != null)
                    {
                        ps.close();
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try {
                if(rs != null)
                {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * gensalt() draws a new random salt each call, so hashing the same password twice gives
     * different strings; compare through validateBCryptHashPassword, never with equals.
     */
    public static String getBCryptHashPassword(String plainTextPassword) {
        return BCrypt.hashpw(plainTextPassword, BCrypt.gensalt());
    }
    
    public static boolean validateBCryptHashPassword(String plainTextPassword, String hashedPassword) {
        // validateUserPassword relies on checkpw raising IllegalArgumentException when the stored
        // value is not in BCrypt form, which is how MD5 hashes are detected.
        return BCrypt.checkpw(plainTextPassword, hashedPassword);
    }

    /**
     * Returns true only when one check matches. BCrypt is tried first; an IllegalArgumentException
     * triggers the MD5 path unless the global flag exists. Every other failure leaves the result
     * false.
     */
    public static boolean validateUserPassword(String plainTextPassword, String hashedPassword) {
        boolean isValidated = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            try{
                isValidated = validateBCryptHashPassword(plainTextPassword, hashedPassword);
            }catch (IllegalArgumentException ex){
                // Only the presence of the config row matters; createDefaultUserProfile inserts it
                // with value 'true'.
                if(!DBUtil.hasGlobalConfigValue("useBCryptValidationOnly")){
                    AMLog.debug("UserCreationUtil :: validateUserPassword() :: Exception occurred while validating user Password in BCrypt, Going to try with MD5. Error: " + ex.getMessage());
                    // The database's MD5 function hashes the bound password. Selecting from
                    // AM_UserPasswordTable only supplies rows to evaluate against, and the first
                    // row's value is used. An empty table leaves the result false, and equals
                    // requires the stored hex to match case exactly.
                    String query = "SELECT " + DBQueryUtil.MD5("?") + " FROM AM_UserPasswordTable";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, plainTextPassword);
                    rs = AMConnectionPool.executeQuery(ps);
                    if(rs.next()){
                        String md5Password = rs.getString(1);
                        isValidated = md5Password.equals(hashedPassword);
                    }
                }
                else{
                    AMLog.debug("UserCreationUtil :: validateUserPassword() :: Exception occurred while validating user Password in BCrypt. Error: " + ex.getMessage());
                }
            }catch(Exception ex){
                AMLog.debug("UserCreationUtil :: validateUserPassword() :: Exception occurred while validating user Password in BCrypt. Error: " + ex.getMessage());
                ex.getStackTrace();
            }            
        }catch(Exception e){
            AMLog.debug("UserCreationUtil :: validateUserPassword() :: Exception occurred while validating user Password. Error: " + e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isValidated;
    }
    
    /**
     * True when the plain text password is the stored password of the user.
     */
    public static boolean authenticateUserPassword(String userName, String plainTextPassword) {
        boolean isValidated = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Uses a pooled statement rather than a caller connection. An unknown user returns
            // false, and a null stored or given password returns false without calling
            // validateUserPassword.
            ps = AMConnectionPool.getPreparedStatement("SELECT PASSWORD FROM AM_UserPasswordTable WHERE USERNAME=?");
            ps.setString(1, userName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String hashedPassword = rs.getString("PASSWORD");
                isValidated = hashedPassword != null && plainTextPassword != null && validateUserPassword(plainTextPassword, hashedPassword);
            }
        } catch (Exception e) {
            AMLog.debug("UserCreationUtil :: authenticateUserPassword() :: Exception occurred while authenticating the user " + userName + ". Error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isValidated;
    }

    /**
     * Sets the password of the user (BCrypt hash) over the given connection and adds it to the
     * password history; true when the user's row was updated.
     */
    public static Boolean migrateUserPassword(Connection con, String userName, String plainTextPassword) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String userPassword = getBCryptHashPassword(plainTextPassword);
            ps = con.prepareStatement("UPDATE AM_UserPasswordTable SET PASSWORD=? WHERE USERNAME=?");
            ps.setString(1, userPassword);
            ps.setString(2, userName);
            int updated = ps.executeUpdate();
            ps.close();
            ps = null;
            if (updated <= 0) {
                return false;
            }
            ps = con.prepareStatement("SELECT USERID FROM AM_UserPasswordTable WHERE USERNAME=?");
            ps.setString(1, userName);
            rs = ps.executeQuery();
            // -1 marks a row that vanished between the update and this select; history is then
            // skipped but the method still returns true.
            long userId = rs.next() ? rs.getLong("USERID") : -1;
            rs.close();
            rs = null;
            ps.close();
            ps = null;
            if (userId != -1) {
                ps = con.prepareStatement("INSERT INTO AM_UserPasswordHistory VALUES(?,?,?)");
                ps.setLong(1, userId);
                ps.setString(2, userPassword);
                ps.setLong(3, System.currentTimeMillis());
                ps.executeUpdate();
            }
            return true;
        } catch (Exception e) {
            AMLog.debug("UserCreationUtil :: migrateUserPassword() :: Exception occurred while updating the password of the user " + userName + ". Error: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Returns the next free ID below the 10000000 reserved value, or null on error. For example,
     * IDs 1, 2, 5 and 10000000 give MAX 5, returned as 6. On an empty table MAX is SQL NULL,
     * getLong yields 0, and the result is 1.
     */
    public static Long getUserMaxId(){
        Long userId = null;
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt("SELECT Max(USERID) AS USERID FROM AM_UserPasswordTable WHERE USERID < 10000000");
            if(rs.next()){
                userId = rs.getLong("USERID");
                userId = userId + 1;
            }
        }catch(Exception ex){
            AMLog.debug("UserCreationUtil :: getUserMaxId() :: Exception occurred while getting max User Id. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return userId;
    }
    
    /**
     * The system enterprise account is excluded from the count. am.permitted.Users caps the total,
     * with -1 meaning no cap. For example, a cap of 5 with 4 users gives true, and 5 users gives
     * false. A missing or non-numeric property makes parseInt throw, so the result is false.
     */
    public static Boolean isUserCreationAllowed(){
        Boolean toReturn = false;
        ResultSet rs = null;
        try{
            Long userCount = 0L;
            rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(USERID) AS COUNT FROM AM_UserPasswordTable WHERE USERNAME NOT IN ('systemadmin_enterprise')");
            if(rs.next()){
                userCount = rs.getLong("COUNT");
            }
            int allowedUserCount = Integer.parseInt(System.getProperty("am.permitted.Users"));
            if(allowedUserCount == -1 || userCount < allowedUserCount){
                toReturn = true;
            }
        }catch(Exception ex){
            AMLog.debug("UserCreationUtil :: isUserCreationAllowed() :: Exception occurred while checking whther User creation is allowed. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }
    
    /**
     * Maps the IdP's configured new-user role to a stored role plus an isDelegatedAdmin value
     * written later to the RESTRICTEDADMIN column. DELEGATEDADMIN becomes ADMIN (ENTERPRISEADMIN
     * on the admin server) with 0. ADMIN on the admin server becomes ENTERPRISEADMIN. Any other
     * role passes through with 1.
     */
    public static Properties getSAMLUserRole(){
        Properties props = new Properties();
        try{
            Integer isDelegatedAdmin  = 1;
            
            String idpNewUserRole = SAMLUtil.getIdPNewUserRole(null);
            if(UserCreationUtil.ROLES.DELEGATEDADMIN.toString().equals(idpNewUserRole)){
                isDelegatedAdmin = 0;
                idpNewUserRole = EnterpriseUtil.isAdminServer() ? UserCreationUtil.ROLES.ENTERPRISEADMIN.toString() : UserCreationUtil.ROLES.ADMIN.toString();  
            } else if(EnterpriseUtil.isAdminServer() && UserCreationUtil.ROLES.ADMIN.toString().equals(idpNewUserRole)){
              idpNewUserRole = UserCreationUtil.ROLES.ENTERPRISEADMIN.toString();  
            }
            // If the IdP role is null, Properties rejects the null value with an exception,
            // leaving props empty, and createSAMLUserOnFirstLogin then refuses to create the user.
            props.setProperty("userRole", idpNewUserRole);
            props.setProperty("isDelegatedAdmin", String.valueOf(isDelegatedAdmin));
        }catch(Exception ex){
            AMLog.debug("UserCreationUtil :: getSAMLUserRole() :: Exception occurred while getting SAML User Login Role. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return props;
    }
    
    /**
     * Synchronized so concurrent first logins in this JVM cannot both read the same value from
     * getUserMaxId before either inserts. Returns false when the name is invalid, the user limit
     * is reached, the ID or role lookup fails, or any insert throws.
     */
    public static synchronized Boolean createSAMLUserOnFirstLogin(String userName){
        Boolean isUserCreated = false;
        PreparedStatement user = null, userRole = null, mgMapper = null;
        try{
            if(!UserUtil.isValidUserName(userName)){
                return isUserCreated;
            }
            if(!isUserCreationAllowed()){
                return isUserCreated;
            }
            Long userId = getUserMaxId();
            Properties userRoleProps = getSAMLUserRole();
            // getUserMaxId yields null and getSAMLUserRole an empty Properties on failure; either
            // stops creation here.
            if(!SecurityUtil.isValid(userId) || !SecurityUtil.isValid(userRoleProps) || userRoleProps.isEmpty()){
                return isUserCreated;
            }
            String role = userRoleProps.getProperty("userRole", UserCreationUtil.ROLES.USERS.toString());
            Integer isDelegatedAdmin = Integer.parseInt(userRoleProps.getProperty("isDelegatedAdmin", "1")); 			
            // The account gets a random 15-character password, hashed like any other, and a random
            // 32-hex-digit API key.
            String userPassword = getBCryptHashPassword(AMSecurityUtil.getAlphaNumericValue(15));
            String apiKey = AMSecurityUtil.getRandomHexString(32);
            
            //user table
            user = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserPasswordTable (USERID,USERNAME,PASSWORD,RESTRICTEDADMIN,APIKEY) VALUES (?,?,?,?," + DBQueryUtil.encode("?") + ")");
            user.setLong(1, userId);
            user.setString(2, userName);
            user.setString(3, userPassword);
            user.setInt(4, isDelegatedAdmin);
            user.setString(5, apiKey);
            AMConnectionPool.executeUpdateStmt(user);
            
            //user role mapper table
            userRole = AMConnectionPool.getPreparedStatement("INSERT INTO AM_UserGroupTable VALUES (?,?)");
            userRole.setString(1, userName);
            userRole.setString(2, role);
            userRole.addBatch();
            // Admin roles also get USERS, matching how createDefaultUserProfile sets up the
            // default admin.
            if(UserCreationUtil.ROLES.ADMIN.toString().equals(role) || UserCreationUtil.ROLES.ENTERPRISEADMIN.toString().equals(role)){
                userRole.setString(1, userName);
                userRole.setString(2, UserCreationUtil.ROLES.USERS.toString());
                userRole.addBatch();
            }
            AMConnectionPool.executeBatch(userRole);
            
            //Map user to holistic group
            ArrayList<Long> ownerIds = SAMLUtil.getSAMLUserMGMapping(null);
            if(ownerIds != null && !ownerIds.isEmpty() ){
                mgMapper = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HOLISTICAPPLICATION_OWNERS VALUES (?,?)");
                for(Long haId : ownerIds){
                    mgMapper.setLong(1, haId);
                    mgMapper.setLong(2, userId);
                    mgMapper.addBatch();
                }
                AMConnectionPool.executeBatch(mgMapper);
            }
            // Set only after every insert has run, so any earlier exception returns false.
            isUserCreated = true;
        }catch(Exception e){
            AMLog.debug("UserCreationUtil :: createSAMLUserOnFirstLogin() :: Exception occurred while creating new user. Error Message: " + e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closePreparedStatement(user);
            AMConnectionPool.closePreparedStatement(userRole);
            AMConnectionPool.closePreparedStatement(mgMapper);
        }
        return isUserCreated;
    }
}
