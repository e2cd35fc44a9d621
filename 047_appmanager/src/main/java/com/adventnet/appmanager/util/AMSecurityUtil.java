/*
 * Static helpers for web requests: output encoding through the ESAPI encoder, and HTML sanitising
 * with AntiSamy and a policy loaded once at class load. Regex checks cover IPv4 addresses, URLs,
 * data-changing SQL keywords and path traversal. Lenient Long parsing, lookup of uploaded files
 * stored on the request, and a lazily cached keystore password read from the DBPOLL table are also
 * included. Many methods catch exceptions, print the stack trace and return the input unchanged or
 * a null or false default instead of throwing. Two fixed lists of resource-type names decide where
 * HTML encoding is skipped and which types isNoConf reports.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.UploadedFileItem;

import java.io.File;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomStringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;

public class AMSecurityUtil {
    
    public static final String ENCODEFORHTML = "encodeForHTML";
    public static final String ENCODEFORHTMLATTRIBUTE = "encodeForHTMLAttribute";
    public static final String ENCODEFORCSS = "encodeForCSS";
    public static final String ENCODEFORJAVASCRIPT = "encodeForJavaScript";
    public static final String ENCODEFORURL = "encodeForURL";
    /**
     * Accepts http, https, ftp or ftps followed by ://, then a host made of word characters, dots
     * and hyphens, then an optional path of the listed characters. Because the pattern is
     * anchored, a space anywhere fails the match.
     */
    public static final String URLREGEX="^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&;%\\$#_@]*)?$"; //NO I18N
    public static final String IP_ADDRESS_REGEX = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";//NO I18N
    public static final String APM_TABLENAME_REGEX="^[0-9a-zA-Z\\_]+$"; //NO I18N
    
    
    private static AntiSamy as = new AntiSamy();
    /**
     * Stays null if the policy file fails to load, and filterHTMLcontent then falls back to plain
     * encoding.
     */
    private static Policy p = null;
    /**
     * A null result from the database is not cached, so each later call queries again until a
     * value is found or set.
     */
    private static String apmKeyStorePassword = null;
    static Encoder esapi = ESAPI.encoder();
    /**
     * Resource types for which encodeHTML(text, resType) returns text unchanged, matched exactly
     * and case-sensitively; noConfList below is matched the same way by isNoConf.
     */
    private static ArrayList<String> notEncodeList;
    private static ArrayList<String> noConfList;
    
    static{
        try {
        	notEncodeList = new ArrayList<String>();
        	notEncodeList.addAll(Arrays.asList("SAP-CCMS","PHP","Windows Perf","SAP","VCENTER","RHV","HORIZON",
        			"JMX1.2-MX4J-RMI","Service","Generic WMI","Custom-Application","SAP CCMS",
        			"JMX/SNMP Dashboard","IIS","Oracle AS","Web Server","Oracle Application Server",
        			"JMX Applications","IIS Server","IIS-server","ORACLE-APP-server","WEBLOGIC-Integration"));

        	noConfList = new ArrayList<String>();
        	noConfList.addAll(Arrays.asList("SAP-CCMS","PHP","SAP","JMX1.2-MX4J-RMI","Custom-Application","SAP CCMS",
        			"JMX/SNMP Dashboard","IIS","Oracle AS","Web Server"));
        	
            // The policy path is built from the canonical working directory. On failure the stack
            // trace is printed and p stays null, while both lists are already filled.
            String antisamyPolicyFile = new File(".").getCanonicalPath() + File.separator + "conf" + File.separator + "antisamy-myspace-1.4.4.xml";
            p = Policy.getInstance(antisamyPolicyFile);
            AMLog.debug("AMSecurityUtil.java:: Loaded Policy Object from File location:"+antisamyPolicyFile);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public static String getApmKeyStorePassword(){
        if (apmKeyStorePassword == null) {
            apmKeyStorePassword = getKeyStorePasswordFromDBPoll();
        }
        return apmKeyStorePassword;
    }
    
    public static void setApmKeyStorePassword(String password) {
        apmKeyStorePassword = password;
    }        
    
    public static java.util.ArrayList<UploadedFileItem> getUploadedFilesList(HttpServletRequest request){
        String errormsg = "AMSecurityUtil.java::getUploadedFilesList ";
        ArrayList<UploadedFileItem> filesList = null;
        try{
            // A missing attribute yields null. A value that is not an ArrayList makes the cast
            // throw, which is caught and also yields null.
            if(request.getAttribute("MULTIPART_FORM_REQUEST") != null){
            	filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
            	AMLog.info(errormsg+"filesList size: "+filesList.size() );
            }
        }catch(Exception e){
            errormsg = errormsg+e.getMessage() ;
            AMLog.debug(errormsg, e);
            e.printStackTrace();
        }
        AMLog.info(errormsg + "filesList size: " + (filesList != null ? filesList.size() : 0) + "is returned.");
        return filesList;
    }
    
    public static UploadedFileItem getFirstUploadedFile(HttpServletRequest request){
        String errormsg = "AMSecurityUtil.java::getUploadedFile ";
        UploadedFileItem fileItem = null;
        ArrayList<UploadedFileItem> filesList = null;
        try{
            filesList = getUploadedFilesList(request);
        }catch(Exception e){
            errormsg = errormsg+e.getMessage() ;
            AMLog.debug(errormsg, e);
            e.printStackTrace();
        }
        if(filesList!= null && filesList.size() > 0){
            AMLog.info(errormsg+"filesList.get(0) returned");
            return filesList.get(0);
        }
        return fileItem;
    }
    
    /**
     * Returns true when the query contains, anywhere and in any case, a data-changing, DDL,
     * transaction or similar keyword directly followed by a space, optionally preceded by a
     * semicolon and opening parentheses. For example "select * from t" gives false, while "select
     * 1; delete from t" matches "; delete " and gives true. Nothing requires a word boundary
     * before the keyword. A null query throws inside the try, giving false.
     */
    public static boolean validateReadOnlyQuery(String query){
        boolean b = false;
        try{
            String regex = "(?i);?\\s*\\(*\\s*(CREATE|ALTER|DROP|TRUNCATE|RENAME"
                    + "|INSERT|UPDATE|DELETE|MERGE|LOCK TABLE"
                    + "|CALL|EXPLAIN PLAN"
                    + "|GRANT|REVOKE"
                    + "|ANALYZE|AUDIT|COMMENT"
                    + "|COMMIT|ROLLBACK|SAVEPOINT|SET TRANSACTION|SET ROLE"
                    + "|SHOW|USE|DESC|DESCRIBE|COPY)\\ ";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(query);
            b = m.find();
        }catch(Exception e){
            e.printStackTrace();
        }
        return b;
    }
    
    /**
     * Null gives an empty string. With a policy, the SAX scan's cleaned HTML is returned. When
     * there is no policy, or the scan throws or returns null, the whole input is HTML-encoded
     * instead, so markup shows as text.
     */
    public static String filterHTMLcontent(String htmlContent){
        if(htmlContent == null ){
            return "";
        }else if(p != null){
            try{
                CleanResults cr = as.scan(htmlContent, p, AntiSamy.SAX);
                if(cr == null){
                    // Avoid null pointer
                    return encodeHTML(htmlContent);
                }else{
                    return cr.getCleanHTML();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return encodeHTML(htmlContent);
        }else{
            return encodeHTML(htmlContent);
        }
    }
    
    public static boolean validateIPAddress(String ipAddress){
        // The whole input must be a dotted IPv4 address with each octet from 0 to 255.
        Pattern pattern = Pattern.compile(IP_ADDRESS_REGEX);
        Matcher matcher = pattern.matcher(ipAddress);
        // Because the pattern is anchored, the whole string must match; an octet of 255 matches
        // 25[0-5] while 256 matches no branch. A null address throws NullPointerException, which
        // is not caught here.
        boolean toReturn = matcher.find();
        return toReturn;
    }
    
    public static boolean isValidUrl(String url){
        try{
        	Pattern pattern = Pattern.compile(URLREGEX);
        	Matcher m = pattern.matcher(url);
        	if(!m.find()){
        		return false;
        	}else{
        		return true;
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }
    }
    		
    /**
     * Selects the VALUESTRING expression built by DBQueryUtil.decodeToString, aliased PASSWORD,
     * from the DBPOLL row whose KEYSTRING is apmKeystorePassword. Returns null when there is no
     * row or the query fails.
     */
    private static String getKeyStorePasswordFromDBPoll(){
        String password = null;
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt("SELECT "+DBQueryUtil.decodeToString("VALUESTRING")+" AS PASSWORD FROM DBPOLL WHERE KEYSTRING='apmKeystorePassword'");
            if(rs.next()){
                password = rs.getString("PASSWORD");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        
        return password;
    }
    
    /**
     * This and the following encoders return the input unchanged if the encoder throws, so a
     * failure leaves text unencoded rather than raising.
     */
    public static String encodeHTML(String text){
    	try{
    		text = esapi.encodeForHTML(text);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return text;
    }
    
    public static String decodeHTML(String text){
    	try{
    		text = esapi.decodeForHTML(text);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return text;
    }
    
    public static String encodeURL(String text){
    	try{
    		text = esapi.encodeForURL(text);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return text;
    }
    
    public static String encodeJavaScript(String text){
    	try{
    		text = esapi.encodeForJavaScript(text);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return text;
    }
    
    public static String encodeHTMLAttribute(String text){
    	try{
    		text = esapi.encodeForHTMLAttribute(text);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return text;
    }
    
    public static String encodeCSS(String text){
    	try{
    		text = esapi.encodeForCSS(text);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return text;
    }
    
    /**
     * Null, "null" in any case, and blank input give null. Otherwise the trimmed text is parsed,
     * so " 42 " gives 42 and "4x" throws NumberFormatException to the caller.
     */
    public static Long parseLong(String s){
    	Long temp = null;
    	if(s!=null&&!("null".equalsIgnoreCase(s))&&!("".equals(s.trim()))){
    		temp = Long.parseLong(s.trim());
    	}
    	return temp;
    }
    
    /**
     * The delimiter is a regular expression for split and defaults to a comma when null or empty.
     * Each piece goes through parseLong and the values are discarded, so the method's only effect
     * is to throw at the first bad piece; for "1,,x" the empty piece passes and "x" throws.
     */
    public static void parseLongArray(String s,String delimiter){
    	if(delimiter == null || "".equals(delimiter)){
    		delimiter = ",";
    	}
    	if(s!=null&&!("null".equalsIgnoreCase(s))&&!("".equals(s.trim()))){
    		for(String str:s.split(delimiter)){
    			parseLong(str);
    		}
    	}
    }
    
    public static void parseLongArray(String s){
    	parseLongArray(s,",");
    }
    
    /**
     * A resType found in notEncodeList returns text unchanged; any other value, including null, is
     * HTML-encoded.
     */
    public static String encodeHTML(String text,String resType){
    	try{
    		if(!notEncodeList.contains(resType)){
    			text = encodeHTML(text);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return text;
    }
    
    /**
     * Null gives null. Entries are parsed without trimming, and a failure only leaves that slot
     * null, so ("5", " 6", "x") gives [5, null, null].
     */
    public static Long[] parseLongMultiple(String... str){
    	if(str==null){
    		return null;
    	}
    	Long[] toreturn= new Long[str.length];
    	for(int i=0;i<toreturn.length;i++){
    		try{
    			toreturn[i] = Long.parseLong(str[i]);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	return toreturn;
    }
    
    /**
     * Blank pieces become null and a bad piece throws, through parseLong. split drops trailing
     * empty pieces, so "1,2," gives a two-element array.
     */
    public static Long[] getLongArray(String s){
    	if(s==null||"null".equalsIgnoreCase(s)||"".equals(s.trim())){
    		return null;
    	}
    	String str[] = s.split(",");
    	int length = str.length;
    	Long[] toreturn = new Long[length];
    	for(int i=0;i<length;i++){
    		toreturn[i] = parseLong(str[i]);
    	}
     	return toreturn;
    }
    
    public static boolean isNoConf(String resourceType){
    	if(noConfList.contains(resourceType)){
    		return true;
    	}else{
    		return false;
    	}
    }
		/**
		 * Unlike parseLong, the text is not trimmed, so " 7" fails. On failure the client is
		 * redirected to the error page and null is still returned, with the response already
		 * committed by the redirect.
		 */
		public static Long parseLongtoErr(String s,HttpServletResponse response){
			Long temp = null;
		    try{
		    	if(s!=null&&!("null".equalsIgnoreCase(s))&&!("".equals(s.trim()))){
		    		temp = Long.parseLong(s);
		    	}
		    }catch(Exception e){
		    	e.printStackTrace();
		    	try{
		    		response.sendRedirect("/jsp/ErrorPage.jsp");
		    	}catch(Exception e1){
		    		e1.printStackTrace();
		    	}
		    }
		    return temp;
		}
		
		public static String getAlphaNumericValue(int length){
			// With start and end both 0 and the letter and number flags set, RandomStringUtils
			// draws only letters and digits, using a new SecureRandom on each call.
			return RandomStringUtils.random(length,0,0,true,true,null,new SecureRandom());
		}
		
		/**
		 * Returns true when the path is relative, when its canonical and absolute forms differ (as
		 * with . or .. segments or symbolic links), when it contains ../ or ..\, or when it cannot
		 * be resolved. The relative-path flag does not stop the later checks. A null path makes
		 * the File constructor throw before the try.
		 */
		public static boolean checkPathTraversal(String path){
			boolean toreturn = false;
			File file = new File(path);
			if(!file.isAbsolute()){
				toreturn = true;
				AMLog.debug(AMSecurityUtil.class.getSimpleName()+"::"+"checkPathTraversal Path is not absolute!");
			}
			String pathUsingCanonical = null;
			String pathUsingAbsolute = null;
			try {
				pathUsingCanonical = file.getCanonicalPath();
				pathUsingAbsolute = file.getAbsolutePath();
				if(pathUsingCanonical==null||pathUsingAbsolute==null||!pathUsingCanonical.equals(pathUsingAbsolute)){
					toreturn = true;
					AMLog.debug(AMSecurityUtil.class.getSimpleName()+"::"+"checkPathTraversal Canonical and Absolute path are not equal!");
				}else if(path.contains("../")||path.contains("..\\")){
					toreturn = true;
					AMLog.debug(AMSecurityUtil.class.getSimpleName()+"::"+"checkPathTraversal Path containe either ..\\ or ../");
				}
			} catch (Exception e) {
				toreturn = true;
				AMLog.debug(AMSecurityUtil.class.getSimpleName()+"::"+"checkPathTraversal path cannot be resolved! :: Error Message"+e.getMessage());
				e.printStackTrace();
			}
			AMLog.debug(AMSecurityUtil.class.getSimpleName()+"::"+"checkPathTraversal Path: "+path+", "+toreturn);
			return toreturn;
		}
}
