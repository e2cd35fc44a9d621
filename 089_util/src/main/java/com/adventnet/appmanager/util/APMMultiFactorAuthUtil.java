/*
 * Manages two-factor authentication settings and per-user one-time-password state. The TFA type
 * and the trust-cookie validity live in global config, and configureTFA switches between them.
 * Per-user records sit in a static concurrent map that mirrors the TOTP table. TOTP secrets are
 * random bytes Base32-encoded, inserted into that table and cached. Email codes are six digits
 * with a 15-minute expiry, kept in the same map and not written to the TOTP table here. Browser
 * trust tokens are rows checked against their creation time and the configured validity in days,
 * and disableTFA clears config, TOTP rows, all trust tokens and the cache together.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.server.audit.AuditUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base32;

public class APMMultiFactorAuthUtil {
    public static final String COOKIE_PREFIX="APM-TFA-";
	/**
	 * Secret size in bytes; 10 bytes are 80 bits, which Base32 turns into exactly 16 characters
	 * with no padding.
	 */
	private static final int TOTP_SECRET_LENGTH = 10;
	private static final int MAIL_OTP_VALIDITY = (15*60*1000); // 15 mins
	private static final int EMAIL_OTP_LENGTH = 6;
	private static final int BROWSER_TRUST_TOKEN_LENGTH = 48;
	/**
	 * Base first-factor timeout in milliseconds; getFirstFactorTimeout triples it for email TFA.
	 */
	private static final long DEFAULT_FIRSTFACTOR_TIMEOUT = 600000L; //10 mins
    /**
     * Shared by every request: TOTP records loaded from the table and email OTP records created on
     * send, keyed by user id.
     */
    private static Map<Long, TFAOTPInfo> userTOTPMap = new ConcurrentHashMap<Long, TFAOTPInfo>();
    private static final String TFA_TYPE_GLOBALKEY = "TFAConfig.TFA_TYPE";
    private static final String TFA_COOKIE_TRUST_GLOBALKEY = "TFAConfig.COOKIE_VALIDITY";
    
    /**
     * Reads the TFA type from config on each call; email mode gives 600000 * 3 = 1,800,000 ms (30
     * minutes), any other state 10 minutes.
     */
    public static long getFirstFactorTimeout(){
    	if(isMailTFAType()){
    		return DEFAULT_FIRSTFACTOR_TIMEOUT*3;
    	}
		return DEFAULT_FIRSTFACTOR_TIMEOUT;
	}
    
    public static int getTFABrowserCookieValidity(){
        // -1 when the key is absent, which isValidTFATrustToken treats as trust disabled; a stored
        // value that is not an integer makes parseInt throw.
        int days = -1; 
        if(DBUtil.hasGlobalConfigValue(TFA_COOKIE_TRUST_GLOBALKEY)){
            days = Integer.parseInt(DBUtil.getGlobalConfigValue(TFA_COOKIE_TRUST_GLOBALKEY));
        }
        return days;
    }
    
    public static int getTFABrowserCookieValidityInSeconds(){
        // Days to seconds, e.g. 30 days gives 2,592,000; the -1 default stays negative (-86,400),
        // so the "disabled" meaning survives the conversion.
        return getTFABrowserCookieValidity()*24*60*60;
    }
    
    /**
     * Each constant pairs the name stored in global config with the i18n key used when the type is
     * shown or audited.
     */
    public enum TFA_TYPE {
        TOTP("TOTP_AUTHENTICATOR", "am.tfa.authentication.apps"),
        EMAIL("EMAIL", "am.tfa.email");
        private final String tfaName;
        private final String tfaI18nKey;
        
        private TFA_TYPE(String tfa_name, String i18nKey){
            this.tfaName = tfa_name;
            this.tfaI18nKey = i18nKey;
        }
        
        public String toString(){
            return tfaName;
        }
        
        public String getI18nKey(){
        	return tfaI18nKey;
        }
        
        /**
         * Overload, not an override of Object.equals; it compares against the stored config name,
         * so a null or unknown name gives false.
         */
        public boolean equals(String tfa_name){
            return tfaName.equals(tfa_name);
        }
        
        /**
         * Compares by stored name via toString, so the argument must not be null.
         */
        public boolean equals(TFA_TYPE tfa){
            return equals(tfa.toString());
        }
        
        /**
         * i18n keys returned as the status of generateAndSendEmailOTPinMail, for the caller to
         * localize.
         */
        public static final String INVALID_USER_MAILID = "am.webclient.twofactor.invalid.usermail";
        public static final String INVALID_FROM_MAILID = "am.webclient.twofactor.invalid.frommail";
        public static final String EXPIRED_MAIL_OTP = "am.webclient.twofactor.expired.mailotp";
        public static final String MAIL_OTP_SENT_SUCCESS = "am.webclient.twofactor.mail.status.success";
        public static final String MAIL_OTP_SENT_FAILURE = "am.webclient.twofactor.mail.status.failure";
        public static final String MAIL_OTP_RESEND_LOCKED = "am.webclient.tfa.mailotp.resend.locked";
        
    }
    
    private static String generateTOTPSecretKey(){
        byte[] buffer = new byte[TOTP_SECRET_LENGTH];
        new SecureRandom().nextBytes(buffer);
        // The copy has the same length as the buffer, so it holds the same random bytes.
        byte[] secretKey = Arrays.copyOf(buffer, TOTP_SECRET_LENGTH);
        String encodedKey = new Base32().encodeAsString(secretKey);
        return encodedKey;
    }
    
    public static BufferedImage getQRImage(String uri, int size1, int size2){
        try{
            Writer writer = new QRCodeWriter();
            Map<EncodeHintType,Object> options = new HashMap<EncodeHintType,Object>(1);
            // A zero margin lets the symbol fill the requested width and height without a quiet
            // zone.
            options.put(EncodeHintType.MARGIN, 0);
            // Any encoding failure lands in the catch, and the method then returns null.
            BitMatrix matrix = writer.encode(uri, BarcodeFormat.QR_CODE, size1, size2, options);
            BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
            return bufferedImage;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    
    public static String getImageBase64(BufferedImage image){
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG bytes are written to memory only; a null image makes ImageIO throw, which is
            // caught and gives null.
            ImageIO.write(image, "png", baos);
            String encodedImage = new String(Base64.getEncoder().encodeToString(baos.toByteArray()));
            // Prefixed as a data URI so the result can be placed straight into an image source.
            return encodedImage == null ? null : "data:image/png;base64," + encodedImage;
        }catch(Exception e){
            AMLog.debug("APMMultiFactorAuthUtil.getImageBase64:: Error in encoding image : " + e.getMessage()); //No I18N
            e.printStackTrace();
        }
        return null;
    }
    
    public static boolean isTfaEnabled(){
        // True only when the stored name matches one of the two enum names; absent or unrecognized
        // values give false.
        return getTFAType(DBUtil.getGlobalConfigValue(TFA_TYPE_GLOBALKEY)) != null;
    }
    
    public static boolean isTFAPermitted(boolean tfaDisabledInProps){
    	// SSO wins over every TFA setting, whether it comes from constants or from the global
    	// flag.
    	if(Constants.isSsoEnabled() || DBUtil.getGlobalConfigValueasBoolean("am.sso.enabled")){ //No I18N
    		AMLog.debug("APMMultiFactorAuthUtil.isTFAPermitted():: is SSO enabled : " + true + ". TFA is not permitted."); //No I18N
            return false;
    	}
    	boolean tfaEnabledInSettings = isTfaEnabled();
        AMLog.debug("APMMultiFactorAuthUtil.isTFAPermitted():: isTFAEnabled in settings: " + tfaEnabledInSettings + ", isTFADisabled in Props : " + tfaDisabledInProps );//No I18N
    	
    	// A permission check can change state here: TFA is wiped from the DB, audited and
    	// reported, so later calls see it disabled even without the props flag.
    	if(tfaEnabledInSettings && tfaDisabledInProps){ //Disable TFA in DB in case the TFA is enabled via DB and disabled via Props locally
    		AMLog.debug("APMMultiFactorAuthUtil.isTFAPermitted():: Disabling TFA in DB since TFA is disabled in properties locally. TFA is not permitted."); //No I18N
    		disableTFA();
    		new AuditUtil().addChangestoAudit(243, 0, "am.auditlog.message.tfa.disabled.props", new String[]{}, System.currentTimeMillis());
    		TrackerUtil.insertOrUpdateDataforMetrack("TwoFactorAuthentication", "Disabled"); // No I18n
			return false;
    	}
    	return tfaEnabledInSettings;
    }
    
    public static void disableTFA(){
    	// The type key goes first; once it is gone getUserTFAOTPInfo no longer reloads from the
    	// table after the cache is cleared.
    	DBUtil.deleteGlobalConfigValue(TFA_TYPE_GLOBALKEY);
    	deleteUserTOTPConfig();
    	// A limit of 0 deletes tokens created before now, which is every existing trust token.
    	deleteTwoFactorTokens(0L); // removing all trust tokens
    	clearTFACache();
    	AMLog.debug("APMMultiFactorAuthUtil.disableTFA TFA disabled."); //No I18N
    }
    
    private static void clearTFACache(){
    	userTOTPMap.clear();
    }
    
    public static TFA_TYPE getTFAType(){
        String tfa_type_name =  DBUtil.getGlobalConfigValue(TFA_TYPE_GLOBALKEY);
        return getTFAType(tfa_type_name);
    }
    
    public static boolean isMailTFAType(){
    	TFA_TYPE type = getTFAType();
    	return type!=null && type.equals(TFA_TYPE.EMAIL);
    }
    
    public static boolean isTOTPTFAType(){
    	TFA_TYPE type = getTFAType();
    	return type!=null && type.equals(TFA_TYPE.TOTP);
    }
    
    /**
     * Returns null for a null or unrecognized name, which isTfaEnabled relies on.
     */
    public static TFA_TYPE getTFAType(String type_name){
        if(TFA_TYPE.TOTP.equals(type_name)){
            return TFA_TYPE.TOTP;
        }else if(TFA_TYPE.EMAIL.equals(type_name)){
        	return TFA_TYPE.EMAIL;
        }
        return null;
    }
    
    public static boolean configureTFA(TFA_TYPE tfaType, int newTFACookieValidity){
        try{
        	//TFA Cookie Trust validity update
        	boolean auditCookieUpdate = false;
        	// Cookie validity is handled before the type, so a type change that calls disableTFA
        	// keeps the new validity key but still removes all trust tokens.
        	int existingCookieValidity = getTFABrowserCookieValidity();
        	if(existingCookieValidity != newTFACookieValidity){
        		AMLog.debug("APMMultiFactorAuthUtil.configureTFA:: TFA trust cookie updated. existingCookieValidity:" + existingCookieValidity + ", newTFACookieValidity:" + newTFACookieValidity); //No I18N
        		DBUtil.insertOrUpdateGlobalConfigValue(TFA_COOKIE_TRUST_GLOBALKEY, String.valueOf(newTFACookieValidity));
        		auditCookieUpdate = true;
        		// Keeps only tokens inside the new window, e.g. 7 days gives 604,800,000 ms,
        		// dropping tokens created before now minus a week; zero or a negative value puts
        		// the cutoff at or after now, removing them all.
        		deleteTwoFactorTokens(newTFACookieValidity*24*60*60*1000L); // removing all cookie tokens older than new cookie validity
        	}
            
        	//TFA Type Update or Insertion
            boolean updateOrInsertTFAtype = true;
            TFA_TYPE currentTFAtype = null;
            // Same type keeps the existing secrets and tokens; a different or unreadable type
            // wipes everything through disableTFA before the new type is stored.
            if(DBUtil.hasGlobalConfigValue(TFA_TYPE_GLOBALKEY)){
                currentTFAtype = APMMultiFactorAuthUtil.getTFAType();
                if(currentTFAtype!=null && currentTFAtype.equals(tfaType)){
                    AMLog.debug("APMMultiFactorAuthUtil.configureTFA:: TFA type is not changed : " + tfaType.toString());
                	updateOrInsertTFAtype = false;
                }else{
                	disableTFA();
                }
            }
            	
            if(updateOrInsertTFAtype){
                DBUtil.insertOrUpdateGlobalConfigValue(TFA_TYPE_GLOBALKEY, tfaType.toString());
                if(TFA_TYPE.TOTP.equals(tfaType)){ // clear and store newly generated TOTP secret keys in db only when the TFA type is changed. Secret keys are not regenerated for the same TFA type
                	generateUserTOTPConfig();
                }
                AMLog.debug("APMMultiFactorAuthUtil.configureTFA:: TFA configured.");
                // The audit shows the localized name of the new type, not its stored name.
                new AuditUtil().addChangestoAudit(243, 0, "am.auditlog.message.tfa.enabled", new String[]{FormatUtil.getString(tfaType.getI18nKey())}, System.currentTimeMillis());
                TrackerUtil.insertOrUpdateDataforMetrack("TwoFactorAuthentication", 
                		TFA_TYPE.TOTP.equals(tfaType)?"TOTP":"MailOTP"); //No I18N
            }
            
            if(auditCookieUpdate){
            	// Written after the type audit and only when the validity actually changed.
            	new AuditUtil().addChangestoAudit(243, 0, "am.auditlog.message.tfa.cookievalidity.status", new String[]{String.valueOf(newTFACookieValidity)}, System.currentTimeMillis());
            }
            return true;
        }catch(Exception e){
            AMLog.debug("APMMultiFactorAuthUtil.configureTFA::Error in configureTFA. isTfaEnabled:" + isTfaEnabled() + ", New TFAType:" + tfaType + ", Cookie Validity:" + newTFACookieValidity ); //No I18N
            e.printStackTrace();
        }
        return false;
    }
    
    public static String addTwoFactorToken(Long userId) throws Exception {
        try{
            // The plain 48-character token goes back to the caller for the cookie, while the row
            // holds its encoded form with the user id and creation time.
            String tfaToken = AMSecurityUtil.getAlphaNumericValue(BROWSER_TRUST_TOKEN_LENGTH);
            AMConnectionPool.executeUpdateStmt("INSERT into AM_BROWSERCOOKIE_TOKENDETAILS values("+userId+","+"'TWOFACTOR_TRUST',"+System.currentTimeMillis()+","+DBQueryUtil.encode(tfaToken)+")");
            return tfaToken;
        }catch(Exception e){
            AMLog.debug("TFA token creation error : " +e.getMessage());
        }
        // Failures are logged and give null rather than reaching the declared exception.
        return null;
    }
    
    private static void deleteTwoFactorTokens(long validityLimit){
		try{
			// Removes trust tokens created before now minus the given milliseconds, for every
			// user.
			AMConnectionPool.executeUpdateStmt("DELETE from AM_BROWSERCOOKIE_TOKENDETAILS WHERE TOKEN_TYPE = 'TWOFACTOR_TRUST' AND CREATED_TIME < "+(System.currentTimeMillis() - validityLimit));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    public static boolean isValidTFATrustToken(Long userId, String token){
    	ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            int validity = getTFABrowserCookieValidityInSeconds();
            // Trust is off when validity is missing or non-positive, so no token is ever accepted
            // then.
            if(validity<=0){
            	return false; // cookie trust is not enabled 
            }
            // The long multiplier keeps the product in long, e.g. 1 day: 86,400 * 1000 =
            // 86,400,000 ms back from now; a row must be created strictly after that instant.
            long validTimeRange = System.currentTimeMillis() - validity*1000L;
            // The stored column is decoded in SQL and compared with the token bound as a
            // parameter.
            ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_BROWSERCOOKIE_TOKENDETAILS WHERE TOKEN_TYPE = 'TWOFACTOR_TRUST' AND USER_ID = "+userId+" AND CREATED_TIME > "+validTimeRange+" AND "+DBQueryUtil.decodeToString("TOKEN")+" = ?");
            ps.setString(1, token);
            rs = ps.executeQuery();
            if (rs.next()) {
            	AMLog.debug("APMMultiFactorAuthUtil.isValidTFATrustToken::Valid trust token found. Validity:"+validity+" secs, CREATED_TIME:" + rs.getLong("CREATED_TIME") + ", validTimeRange" + validTimeRange + ", Valid for : " + ((rs.getLong("CREATED_TIME") - validTimeRange) ) + " millisecs." );
                return true;
            }
        } catch (Exception ex) {
            AMLog.debug("Exception while checking two factor token available "+ex.getMessage());
        }finally{
        	AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }
    
    private static void deleteUserTOTPConfig(){
    	try{
			// Clears the secrets of all users, not only one.
			AMConnectionPool.executeUpdateStmt("DELETE from AM_USERTWOFACTOR_TOTPDETAILS");
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    public static boolean deleteUsersTOTPConfig(List<Long> user_ids){
    	try{
        	if(userTOTPMap!=null){
        		// Cache entries go first; a null list makes the key-set removeAll throw, which is
        		// caught and returns false.
        		userTOTPMap.keySet().removeAll(user_ids);
        	}
        	
    		if(user_ids!=null && !user_ids.isEmpty()){
        		// List.toString gives "[1, 2, 3]"; dropping the brackets leaves "1, 2, 3" for the
        		// IN clause.
        		String user_ids_string = user_ids.toString();
        		user_ids_string = user_ids_string.substring(1, user_ids_string.length()-1);
    			AMConnectionPool.executeUpdateStmt("DELETE from AM_USERTWOFACTOR_TOTPDETAILS WHERE USER_ID IN ("+user_ids_string+")");						
    			// These users' trust tokens are removed as well, so their trusted browsers must
    			// pass TFA again.
    			AMConnectionPool.executeUpdateStmt("DELETE from AM_BROWSERCOOKIE_TOKENDETAILS WHERE TOKEN_TYPE = 'TWOFACTOR_TRUST' AND USER_ID IN ("+user_ids_string+")");
    		}
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return false;
    }
    
    private static void generateUserTOTPConfig(){
        ArrayList<Long> allUsers = UserUtil.getAllUserIDs();
        for(int i=0;i<allUsers.size();i++){
 		   // Each user has its own try, so one failed insert does not stop secrets for the rest.
 		   try{
                generateUserTOTPConfig(allUsers.get(i));
 	    	}catch(Exception e){
 	    		e.printStackTrace();
 	    	}
 	   }
    }
    
    /**
     * The record starts unconfigured; if the insert throws, nothing is cached for the user.
     */
    private static TFAOTPInfo generateUserTOTPConfig(Long userId) throws Exception{
        String secret = generateTOTPSecretKey();
        if(DBQueryUtil.isMssql()){
        	//For MSSQL, the BIT column takes 0 instead of false
        	AMConnectionPool.executeUpdateStmt("INSERT into AM_USERTWOFACTOR_TOTPDETAILS values("+userId+","+DBQueryUtil.encode(secret)+","+0+")");
        }else{
        	AMConnectionPool.executeUpdateStmt("INSERT into AM_USERTWOFACTOR_TOTPDETAILS values("+userId+","+DBQueryUtil.encode(secret)+","+false+")");
        }
        TFAOTPInfo newOTPInfo = new TFAOTPInfo(TFA_TYPE.TOTP, secret, false);
        userTOTPMap.put(userId, newOTPInfo);
        return newOTPInfo;
    }
    
    
    private static void loadTFAOTPInfo(){
    	ResultSet rs = null;
    	try {
			// A reload refills from the TOTP table and then drops every cached entry not in it,
			// including EMAIL OTP entries.
			Map<Long, TFAOTPInfo> loaded = new HashMap<Long, TFAOTPInfo>();
    		AMLog.debug("APMMultiFactorAuthUtil.loadTFAOTPInfo:: Loading TFATOTP from DB"); //No I18N
			rs = AMConnectionPool.executeQueryStmt("SELECT USER_ID,"+DBQueryUtil.decodeToString("TOTP_SECRET_KEY")+",CONFIGURED from AM_USERTWOFACTOR_TOTPDETAILS");
			while (rs.next()) {
				loaded.put(rs.getLong(1), new TFAOTPInfo(TFA_TYPE.TOTP, rs.getString(2),rs.getBoolean(3)));
			}
			// Filling then trimming, instead of clearing first, means concurrent readers never see
			// an empty map during a reload.
			userTOTPMap.putAll(loaded);
			userTOTPMap.keySet().retainAll(loaded.keySet());
    		AMLog.debug("APMMultiFactorAuthUtil.loadTFAOTPInfo:: Loaded :" + userTOTPMap.size() + " TFATOTP from DB"); //No I18N
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
    }
    
    public static TFAOTPInfo getUserTFAOTPInfo(Long user_id){
    	// Reloads only in TOTP mode; in email mode a missing user just gets null, and each miss in
    	// TOTP mode rereads the whole table.
    	if((userTOTPMap.isEmpty() || !userTOTPMap.containsKey(user_id)) && isTOTPTFAType()){
    		loadTFAOTPInfo();
    	}
    	return userTOTPMap.get(user_id);
    }
    
    public static void removeUserTFAOTPInfo(Long user_id){
    	if(userTOTPMap!=null){
    		userTOTPMap.remove(user_id);
    	}
    }
    
    /**
     * Returns null when TFA is off, the type is not TOTP, the id is null or the insert fails;
     * otherwise the new unconfigured record.
     */
    public static TFAOTPInfo handleNewUserTOTP(Long userId){
        TFAOTPInfo newOTPInfo = null;
        try{
        	if(!isTfaEnabled()){
                AMLog.debug("APMMultiFactorAuthUtil.handleNewUserTOTP:: TFA not enabled, skipping TOTP entry for userID:"+userId); //No I18N
                return null;
        	}
        	if(!isTOTPTFAType() || userId == null){
        		AMLog.debug("APMMultiFactorAuthUtil.handleNewUserTOTP:: Invalid type : " + getTFAType() + ", isTfaEnabled: " + isTfaEnabled() + ", userID:" + userId); //No I18N
        		return null;
        	}
        	newOTPInfo = generateUserTOTPConfig(userId);
        }catch (Exception e) {
            AMLog.debug("APMMultiFactorAuthUtil.handleNewUserTOTP Exception : "+e.getMessage());
            e.printStackTrace();
        }
        AMLog.debug("APMMultiFactorAuthUtil.handleNewUserTOTP New TOTP generated status for userId:"+userId+ " - " + (newOTPInfo!=null));
        return newOTPInfo;

    }
    
    /** The same for several users; the users that got a new TOTP secret, with it. */
    public static Map<Long, TFAOTPInfo> handleNewUsersTOTP(List<Long> userIds){
        // Users for whom handleNewUserTOTP returned null are simply absent; a null list throws.
        Map<Long, TFAOTPInfo> generated = new HashMap<Long, TFAOTPInfo>();
        for (Long userId : userIds) {
            TFAOTPInfo info = handleNewUserTOTP(userId);
            if (info != null) {
                generated.put(userId, info);
            }
        }
        return generated;
    }

    public static String generateAndSendEmailOTPinMail(Long userId, String userName){ // returns the i18n key of the send status
    	TFAOTPInfo otp = getUserTFAOTPInfo(userId);
    	// A positive lock value blocks sending; nothing is generated or mailed on this path.
    	if(otp!=null && otp.isResendMailOTPAttemptLocked()>0){
    		otp.recordMailOTPSentAttempt(); // Added to reset the lock even in case of failure scenario, since the method does not reach success scenario if locked
    		AMLog.debug("APMMultiFactorAuthUtil.generateAndSendEmailOTPinMail:: ResendOTP - attempt locked : " + otp.isResendMailOTPAttemptLocked());
			return TFA_TYPE.MAIL_OTP_RESEND_LOCKED;
    	}
    	String mail_otp = AMSecurityUtil.getRandomNumber(EMAIL_OTP_LENGTH);
        // An existing record is reused so its attempt history carries over; its code is replaced
        // before the mail checks below, even if they then fail.
        if(otp!=null){
        	otp.setSecret(mail_otp);
        }else{
        	otp = new TFAOTPInfo(TFA_TYPE.EMAIL, mail_otp);
        }
        // Valid until now plus 900,000 ms, e.g. sent at time T it expires at T + 15 minutes.
        otp.setValidity(System.currentTimeMillis() + MAIL_OTP_VALIDITY);

        String smtpMailId = Constants.EMAIL_ADDRESS;
        String toMailId = UserUtil.getUserMailId(userId);
        
        // The sender address and mail server are checked before the recipient, so a missing server
        // config is reported first.
        if(!SecurityUtil.isValid(smtpMailId) || !DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured") ) { //No I18N
        	AMLog.debug("TFAOTPInfo.sendOTPInMail::Invalid From User mailId : "+smtpMailId + ", or Mail server not configured : "+ !DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")); //No I18N
        	return TFA_TYPE.INVALID_FROM_MAILID;
        }
        if(!SecurityUtil.isValid(toMailId)){
        	AMLog.debug("TFAOTPInfo.sendOTPInMail::Invalid To User mailId : "+toMailId); //No I18N
        	return TFA_TYPE.INVALID_USER_MAILID;
        }


        // Only a successful send counts an attempt and caches the record; a newly built record is
        // dropped on failure.
        if(otp.sendOTPInMail(userId, userName, smtpMailId, toMailId)){
        	AMLog.debug("APMMultiFactorAuthUtil.generateAndSendEmailOTPinMail:: OTP sent successfully in mail.");
        	otp.recordMailOTPSentAttempt();
        	userTOTPMap.put(userId, otp);
			return TFA_TYPE.MAIL_OTP_SENT_SUCCESS;
        }else{
        	AMLog.debug("APMMultiFactorAuthUtil.generateAndSendEmailOTPinMail:: Error in sending OTP via mail");
			return TFA_TYPE.MAIL_OTP_SENT_FAILURE;
        }
    }
    
    public static boolean updateTOTPAppConfiguration(boolean isAppConfigured, Long userId){
		try{
			// MSSQL gets 1 or 0 for the BIT column, other databases the boolean literal; the
			// cached record's flag is not updated here.
			if(DBQueryUtil.isMssql()){
				AMConnectionPool.executeUpdateStmt("UPDATE AM_USERTWOFACTOR_TOTPDETAILS set CONFIGURED = "+(isAppConfigured?1:0)+" WHERE USER_ID = "+userId);	
			}else{
				AMConnectionPool.executeUpdateStmt("UPDATE AM_USERTWOFACTOR_TOTPDETAILS set CONFIGURED = "+isAppConfigured+" WHERE USER_ID = "+userId);
			}
			return true;
		}catch(Exception e){
			AMLog.debug("APMMultiFactorAuthUtil.updateTOTPAppConfiguration:: Error in update :" + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
}
