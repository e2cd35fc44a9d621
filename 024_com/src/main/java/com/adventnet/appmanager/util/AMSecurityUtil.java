package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.UploadedFileItem;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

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
	public static final String ENCODEFORJAVASCRIPT ="encodeForJavaScript";
	public static final String ENCODEFORURL ="encodeForURL";
	public static final String URLREGEX = "^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&;%\\$#_@]*)?$";
	public static final String IP_ADDRESS_REGEX = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
	public static final String APM_TABLENAME_REGEX = "^[0-9a-zA-Z\\_]+$";
	public static final String OSNAMES="^(AIX|AS400\\/iSeries|Centos|Linux|Mac OS|Novell|Red Hat|Sun Solaris|Ubuntu|Unknown)$";
	private static AntiSamy as = new AntiSamy();
	private static Policy policy = null;
	private static String apmKeyStorePassword = null;
	static Encoder esapi = ESAPI.encoder();
	private static ArrayList<String> notEncodeList=null;
	private static ArrayList<String> noConfList=null;
	private static Boolean httpPortConnectorPresent = null;
	private static String probeKey = null;
	static
	{
		try{
			// The lists are filled before the policy is loaded, so a policy failure does not leave
			// them null.
			notEncodeList = new ArrayList<String>();
			notEncodeList.addAll(Arrays.asList("SAP-CCMS","PHP","Windows Perf","SAP","OVM","VCENTER","RHV","HORIZON","JMX1.2-MX4J-RMI","Service","Generic WMI","Custom-Application","SAP CCMS","JMX/SNMP Dashboard","IIS","Oracle AS","Web Server","Oracle Application Server","JMX Applications","IIS Server","IIS-server","ORACLE-APP-server","WEBLOGIC-Integration"));
			noConfList = new ArrayList<String>();
			noConfList.addAll(Arrays.asList("SAP-CCMS","PHP","SAP","JMX1.2-MX4J-RMI","Custom-Application","SAP CCMS","JMX/SNMP Dashboard","IIS","Oracle AS","Web Server"));

			// The path depends on the process working directory. If loading fails the error is
			// printed and policy can remain null.
			String antisamyPolicyFile =  new File(".").getCanonicalPath()+File.separator+"conf"+File.separator+"antisamy-myspace-1.4.4.xml";

			policy = Policy.getInstance(antisamyPolicyFile);
			// Keeps whitespace and skips reformatting so the cleaned HTML keeps the input's
			// layout.
			policy = policy.cloneWithDirective("preserveSpace", "true");
			policy = policy.cloneWithDirective("formatOutput", "false");
			AMLog.debug("AMSecurityUtil.java:: Loaded Policy Object from File location:"+antisamyPolicyFile);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getApmKeyStorePassword()
	{
		// A null from the database is not cached, so each call retries the query until a value is
		// found.
		if(apmKeyStorePassword == null)
		{
			apmKeyStorePassword = getKeyStorePasswordFromDBPoll();
		}
		
		return apmKeyStorePassword;
	}
	
	public static void setApmKeyStorePassword(String password)
	{
		apmKeyStorePassword = password;
	}

	public static ArrayList<UploadedFileItem>  getUploadedFilesList(HttpServletRequest request)
	{
		String errormsg = "AMSecurityUtil.java::getUploadedFilesList ";
		ArrayList<UploadedFileItem> filesList=null;
		try 
		{
			// Returns null, not an empty list, when the attribute is absent.
			if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null){
				filesList = (ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
				AMLog.info(errormsg + "filesList size: " + filesList.size());
			}	
			
		}catch (Exception e) 
		{
			errormsg = errormsg + e.getMessage();
			AMLog.debug(errormsg,e);
			e.printStackTrace();
		}

		AMLog.info(errormsg + "filesList size: " + (filesList != null ? filesList.size() : 0) +"is returned.");
		return filesList;

		
	}

	
	public static UploadedFileItem  getFirstUploadedFile(HttpServletRequest request)
	{
		String errormsg = "AMSecurityUtil.java::getUploadedFile ";
		UploadedFileItem fileItem = null;
		ArrayList<UploadedFileItem> filesList=null;
		try 
		{
			 filesList = getUploadedFilesList( request);	
			
		}catch (Exception e) 
		{
			errormsg = errormsg + e.getMessage();
			AMLog.debug(errormsg,e);
			e.printStackTrace();
		}
		
		if(filesList != null && filesList.size() > 0)
		{
			AMLog.info(errormsg + "filesList.get(0) returned");
			return filesList.get(0);
		}
		return fileItem;
	}
	


	/**
	 * To validate the query whether it is read only or not
	 */
	public static boolean validateReadOnlyQuery(String query) {
		boolean matched = false;
		try {

			// find() searches anywhere and ignores case, so true means a listed keyword followed
			// by a space appears somewhere, even inside a literal: "SELECT 'USE ME'" returns true.
			// A null query ends in the catch and returns false.
			String regex = "(?i);?\\s*\\(*\\s*(CREATE|ALTER|DROP|TRUNCATE|RENAME|INSERT|UPDATE|DELETE|MERGE|LOCK TABLE|"
					+ "CALL|EXPLAIN PLAN|GRANT|REVOKE|ANALYZE|AUDIT|COMMENT|COMMIT|ROLLBACK|SAVEPOINT|"
					+ "SET TRANSACTION|SET ROLE|SHOW|USE|DESC|DESCRIBE|COPY)\\ ";

			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(query);
			matched = matcher.find();
		} catch (Exception e) {

			e.printStackTrace();

		}
		return matched;
	}
	
	
	/**
	 * By passing the html content which is required to be filtered
	 * will give the filtered content removing all dangerous tags and attributes
	 * @param htmlContent
	 * @return
	 */
	public static String filterHTMLcontent(String htmlContent){
		AMLog.info("AMSecurityUtil::filterHTMLcontent htmlContent :\n"+htmlContent);
		// A null input yields an empty string, not null.
		if(htmlContent == null){
			return "";
		}
		// Without a policy, or when the scan throws, the input is returned HTML-encoded.
		if(policy!=null)
		{
			try{
				
			
					CleanResults cr = as.scan(htmlContent, policy, AntiSamy.SAX);
					if(cr!=null)
					{
						String cleanHtmlContent = cr.getCleanHTML();
						AMLog.info("AMSecurityUtil::filterHTMLcontent cleanHtmlContent :\n"+cleanHtmlContent);
						return cleanHtmlContent;
					}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		AMLog.info("AMSecurityUtil::filterHTMLcontent return htmlContent :\n"+htmlContent);
		return encodeHTML(htmlContent);
	}
	
	
	/**
	 * By passing the string which is required validation for IPv4
	 * @param ipAddress
	 * @return
	 */
	public static boolean validateIPAddress(String ipAddress){
		Pattern pattern = Pattern.compile(IP_ADDRESS_REGEX);
		Matcher matcher = pattern.matcher(ipAddress);
		boolean toReturn = matcher.find();
		return toReturn;
	}
	
	public static boolean isValidUrl(String url){
		try{
			// Accepts the http, https, ftp and ftps schemes; a null url is caught and returns
			// false.
			Pattern pattern = Pattern.compile(URLREGEX);
			Matcher matcher = pattern.matcher(url);
			boolean toReturn = matcher.find();
			if(toReturn == false){
				return false;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static String getKeyStorePasswordFromDBPoll()
	{
		String password = null;
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT "+DBQueryUtil.decodeToString("VALUESTRING")+" AS PASSWORD FROM DBPOLL WHERE KEYSTRING='apmKeystorePassword'");
			if(rs.next())
			{
				password = rs.getString("PASSWORD");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		
		return password;
	}
	
	public static String encodeHTML(String text)
	{
		try{
			text = esapi.encodeForHTML(text);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	public static String decodeHTML(String text)
	{
		try{
			text = esapi.decodeForHTML(text);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	public static String encodeURL(String text)
	{
		try{
			text = esapi.encodeForURL(text);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}

	public static String encodeJavaScript(String text)
	{
		try{
			text = esapi.encodeForJavaScript(text);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	public static String encodeHTMLAttribute(String text)
	{
		try{
			text = esapi.encodeForHTMLAttribute(text);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	public static String encodeCSS(String text)
	{
		try{
			text = esapi.encodeForCSS(text);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	public static Long parseLong(String s)
	{
		Long temp = null;
		
		// Null, blank or "null" in any case yields null; other text that is not a long throws
		// NumberFormatException.
		if((s!=null) && !("null".equalsIgnoreCase(s.trim())) && (!"".equals(s.trim())))
		{
				temp = Long.parseLong(s.trim());
		}
		
		return temp;
	}
	
	/**
	 * Results are discarded: this only throws NumberFormatException when some token is not a long.
	 * The delimiter is a regular expression, as String.split uses it.
	 */
	public static void parseLongArray(String s,String delimiter)
	{
		if(delimiter == null || "".equals(delimiter))
		{
			delimiter = ",";
		}
		
		if((s!=null) && !("null".equalsIgnoreCase(s)) && (!"".equals(s.trim())))
		{
			for(String token : s.split(delimiter))
			{
				parseLong(token);
			}
		}
	}
	
	public static void parseLongArray(String s)
	{
		parseLongArray(s,",");
	}
	
	/**
	 * Only three or more Strings, or a String[], bind here; one or two Strings go to the
	 * fixed-arity overloads, where a second String is the delimiter.
	 */
	public static void parseLongArray(String ...s)
	{
		if(s == null || s.length == 0)
		{
			return;
		}
		
		// Arrays.toString gives "[1, 2, 3]"; stripping the brackets leaves "1, 2, 3", and
		// parseLong trims each token.
		String joined = Arrays.toString(s);
		parseLongArray(joined.substring(1,joined.length()-1),",");
	}
	
	public static String encodeHTML(String text,String resType)
	{
		try{
			// A resType in notEncodeList skips encoding and returns text unchanged.
			if(!(notEncodeList.contains(resType)))
			{
				text = encodeHTML(text);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return text;
	}
	
	public static Long[] parseLongMultiple(String ...values){
		
		if(values == null){
			return null;
		}
		
		Long[] toreturn = new Long[values.length];
		
		for(int i=0;i<toreturn.length;i++){
			try{
			// No trim here, so " 5" and null entries leave null at that index; the array length
			// always equals the argument count.
			toreturn[i] = Long.parseLong(values[i]);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return toreturn;
	}
	
	public static Long[] getLongArray(String s){
		if((s!=null) && !"null".equalsIgnoreCase(s) && (!"".equals(s.trim())))
		{
			String parts[] = s.split(",");
			
			int length = parts.length;
			
			Long toreturn[] = new Long[length];
			
			for(int i=0;i<length;i++){
				// Tokens are trimmed and empty ones become null: "1, ,3" gives [1, null, 3].
				// Non-numeric tokens throw.
				toreturn[i] = parseLong(parts[i]);
			}
			
			return toreturn;
		}
		
		return null;
	}
	
	public static String getLongArrayasString(String s){
		if((s!=null) && !"null".equalsIgnoreCase(s) && (!"".equals(s.trim())))
		{
			String parts[] = s.split(",");
			
			int length = parts.length;
		
			StringBuffer sb= new StringBuffer();
			for(int i=0;i<length;i++){
				try{
					// Unparseable tokens are dropped: "1,x, 3" gives "1,3". When none parse, sb is
					// empty and substring(0, -1) throws StringIndexOutOfBoundsException.
					long l = Long.parseLong(parts[i].trim());
					sb.append(l + ",");
				}catch(Exception ex){
				
				}
			}
			return sb.substring(0, sb.length()-1);
		}
		return null;
	}
	
	public static boolean isNoConf(String resourceType)
	{
		if(noConfList.contains(resourceType))
		{
			return true;
		}
		
		return false;
	}
	
	public static String getAlphaNumericValue(int length){
		// ASCII letters and digits from a SecureRandom; length 0 gives "" and a negative length
		// throws.
		return RandomStringUtils.random( length, 0, 0, true, true, null, new SecureRandom() );
		
	}
	
	public static boolean checkPathTraversal(String path)
	{
		boolean toreturn =false;
		// A null path throws NullPointerException here, outside the try.
		File file = new File(path);

		// A relative path is flagged but still checked below; true from this method means the path
		// is rejected.
		if(!file.isAbsolute())
		{
			toreturn=true;
			AMLog.debug("AMSecurityUtil::checkPathTraversal Path is not absolute!");
		}
		
		// check if canonical path matches absolute path
		String pathUsingCanonical = null;
		String pathUsingAbsolute = null;
		try {
			pathUsingCanonical = file.getCanonicalPath();
			pathUsingAbsolute = file.getAbsolutePath();
			// These differ when the path holds "." or ".." segments or resolves through a symbolic
			// link: "/opt/app/../x" has canonical path "/opt/x".
			if(!(pathUsingCanonical != null && pathUsingAbsolute != null && pathUsingCanonical.equals(pathUsingAbsolute)))
			{
				toreturn=true;
				AMLog.debug("AMSecurityUtil::checkPathTraversal Canonical and Absolute path are not equal!");
			}
			else
			{
				if(path.contains("../")|| path.contains("..\\"))//Double Check
				{
					toreturn=true;
					AMLog.debug("AMSecurityUtil::checkPathTraversal Path containe either ..\\ or ../");
				}
			}
		} catch (Exception e) {
			toreturn=true;
			AMLog.debug("AMSecurityUtil::checkPathTraversal path cannot be resolved! :: Error Message"+e.getMessage());
			e.printStackTrace();
		}
		
		AMLog.debug("AMSecurityUtil::checkPathTraversal Path: "+path+", "+toreturn);
		return toreturn;
	}

	
	public static String insertOrUpdateProbekey(boolean fromSystemCall){
		try{
			String randomKey = AMSecurityUtil.getAlphaNumericValue(16);
			
			// The existing row decides between insert and update; a new 16-character key replaces
			// the old one either way.
			if(getProbeKey() == null){
				AMConnectionPool.executeUpdateStmt("insert into DBPOLL  values ('PROBEKEY',"+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(randomKey)+"'", "'"+Constants.ENCODEKEY+"'")+")");
				AMLog.debug("AMSecurityUtil::insertOrUpdateProbekey probeKey inserted!");
			}
			else{
				AMConnectionPool.executeUpdateStmt("UPDATE DBPOLL SET VALUESTRING = "+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(randomKey)+"'", "'"+Constants.ENCODEKEY+"'")+" where KEYSTRING='PROBEKEY'");
				AMLog.debug("AMSecurityUtil::insertOrUpdateProbekey probeKey updated!");
			}
			// The cache changes only after the statement succeeds; on failure the previous key, if
			// any, is returned.
			probeKey = randomKey;
			if(fromSystemCall){
				AuditUtil auditUtil = new AuditUtil();
				auditUtil.addChangestoAudit(256, 0L, "am.webclient.probregistrationkey.success.msg",new String[0], System.currentTimeMillis());	
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return probeKey;
	}
	
	
	public static String getProbeKey(){
		// A missing row is not cached, so the database is asked again on the next call.
		if(probeKey!=null){
			return probeKey;
		}
		else{
			// Reverses the storage order used by insertOrUpdateProbekey: database-side AES first,
			// then AMEncryption.decrypt.
			String query = "select "+DBQueryUtil.AES_DECRYPT("VALUESTRING","'"+Constants.ENCODEKEY+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='PROBEKEY'";
			try(ResultSet res = AMConnectionPool.executeQueryStmt(query)){
				if(res.next()){
					probeKey = AMEncryption.decrypt(res.getString("VALUE"));
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return probeKey;
	}
	/**
	 * Validates if the code is vulnerable to open redirect and returns the return path passed as a parameter.
	 * On failure, reverts to the error path passed as a parameter or the default error page to deny access.
	 * @param returnPath
	 * @param errorPath
	 * @param whiteListurls
	 * @return validated return path
	 */
	public static String validateActionForward(String returnPath, String errorPath, String... whiteListurls){
		String uri = null;
		if(returnPath != null && whiteListurls != null) {
			try {
				uri = AMSecurityUtil.geCanonicalizedURI(returnPath);
				for(int i=0; i<whiteListurls.length; i++) {
					// The first whitelist prefix that matches decides; a traversal sequence there
					// ends the loop without trying later entries. Matching uses the canonical uri,
					// but the caller's returnPath is what comes back.
					if(uri.startsWith(whiteListurls[i])){
						if(!uri.contains("../") && !uri.contains("/..") && !uri.contains("\\..") && !uri.contains("..\\")) {	//To check vulnerability to directory/path traversal attacks
							return returnPath;
						}
						else {
							AMLog.debug("ERROR : AMSecurityUtil::validateActionForward : [ReturnPath contains vulnerable characters!]");
							break;
						}
					}	
				}
				// The default page replaces a null errorPath, and one equal to returnPath, so a
				// rejected path is not handed back as its own error target.
				if(errorPath == null || errorPath.equals(returnPath))
				{
					errorPath= "/jsp/formpages/AccessRestricted.jsp";
				}
				AMLog.debug("ERROR : AMSecurityUtil::validateActionForward : [Return Path is not allowed or safe!]\n"+
							"return_path    : "+returnPath+"\n"+
							"validated_path : "+uri+"\n"+
							"whitelist      : "+Arrays.toString(whiteListurls)+"\n"+
							"error_path     : "+errorPath+"\n");
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			// If canonicalizing throws, errorPath is returned as passed, possibly null, since the
			// default above was not reached.
			return errorPath;
		}
		else{
			// With a null returnPath or whitelist, the given errorPath comes back without the
			// default page.
			if(errorPath != null) {
				return errorPath;
			}
		}
		return null;
	}

	/**
	 * Decodes and normalizes the input path and returns a canonicalized URI
	 * @param returnPath
	 * @return canonicalized return path
	 */
	public static String geCanonicalizedURI(String returnPath) throws Exception{
		String toReturn="";
		String queryParam="";
		int pos = returnPath.indexOf('?');
		if(pos>=0) {
			toReturn = returnPath.substring(0, pos);
			// The query string keeps its original encoding; only the part before the first "?" is
			// decoded and normalized.
			queryParam = returnPath.substring(pos);		// save query param string & attach after path normalization as it is.
		}
		else {
			toReturn=returnPath;
		}
		
		// URLDecoder also turns "+" into a space and throws IllegalArgumentException on a
		// malformed "%" escape.
		toReturn = URLDecoder.decode(toReturn, StandardCharsets.UTF_8.toString());	// decoding and normalization needed as comparison is string based. /./, /../, /.../../, ./ and their
																					// encoded equivalents should be thoroughly cleaned
		toReturn = normalize(toReturn, true, false);
		toReturn += queryParam;
		
		return toReturn;
	}
	
	/**
	 * Validates if the code is vulnerable to open redirect and returns the return path passed as a parameter.
	 * On failure, reverts to the default error page to deny access.
	 * @param returnPath
	 * @param whiteListurls
	 * @return validated return path
	 */
	public static String validateActionForward(String returnPath, String... whiteListurls){
		return validateActionForward(returnPath,null,whiteListurls);
	}
	
	/**
	 * Normalize a relative URI path that may have relative values ("/./", "/../", and so on ) it it.
	 *	WARNING - This method is useful only for normalizing application-generated paths. It
	 *	does not try to perform security checks for malicious input.
	 * Normally, you should use normalize(path, true) 
	 * @param path Relative path to be normalized
	 * @param replaceBackSlash If true convert "\" to "/"
	 *
	 * @return normalized path
	 */
	public static String normalize(String path, boolean replaceBackSlash)
	{
		return normalize(path,replaceBackSlash,true);
	}
	
	/**
	 * Normalize a relative URI path that may have relative values ("/./", "/../", and so on ) it it.
	 *	WARNING - This method is useful only for normalizing application-generated paths. It
	 *	does not try to perform security checks for malicious input.
	 * Normally, you should use normalize(path, true) 
	 * @param path Relative path to be normalized
	 * @param replaceBackSlash If true convert "\" to "/"
	 * @param addLeadingSlash If true add leading "/" character
	 *
	 * @return normalized path
	 */
	public static String normalize(String path, boolean replaceBackSlash, boolean addLeadingSlash)
	{
		if (path == null){
			return null;
		}

		String 		normalized = path;

		// Default separator is fwd slashes
		if(replaceBackSlash &&  normalized.indexOf('\\') >= 0){
			normalized = normalized.replace('\\', '/');
		}

		// Add leading slash if it's missing,
		boolean leadingSlashAdded = false;
		if (!normalized.startsWith("/")) {
			normalized = "/" + normalized;
			leadingSlashAdded = true;
		}

		// Resolve occurrences of "/." or "/.." in the normalized path
		boolean addedTrailingSlash = false;
		// A trailing "/." or "/.." gets a slash so the loops below treat it as an inner segment;
		// "/a/.." becomes "/a/../" and then "/".
		if (normalized.endsWith("/.") || normalized.endsWith("/..")) {
			normalized = normalized + "/";
			addedTrailingSlash = true;
		}
		
		//Replace all occurrences of //
		int index= 0;
		// Drops one slash per pass until no "//" is left, so "a///b" ends as "a/b".
		while ((index = normalized.indexOf("//")) >= 0){
			normalized = normalized.substring(0, index) + normalized.substring(index + 1);
		}
		
		// Replace all occurences of /./
		while ((index = normalized.indexOf("/./")) >= 0)
		{
			// Keeps the slash after the dot, so "/a/./b" becomes "/a/b".
			normalized = normalized.substring(0, index) + normalized.substring(index + 2);
		}

		// Replace all occurrences of /../foo
		int index2Remove;
		while ((index = normalized.indexOf("/../")) >= 0)
		{
			// A leading "/../" cannot be resolved, so the path is rejected
			if (index == 0)
				return (null);

			// Cuts the segment before "/../": for "/a/b/../c" index is 4, index2Remove is 2, and
			// the result is "/a" + "/c" = "/a/c".
			index2Remove = normalized.lastIndexOf('/', index - 1);
			
			normalized = normalized.substring(0, index2Remove) + normalized.substring(index + 3);
		}

		// Remove the trailing slash added above
		if(normalized.length()>1 && addedTrailingSlash){
			normalized = normalized.substring(0, normalized.length()-1);
		}

		// Remove leading slash
		if(!addLeadingSlash && leadingSlashAdded){
			normalized = normalized.substring(1);
		}

		return normalized;
	}

	/**
	 * Sanitises object input stream serialized objects and triggers a SecurityException if the actual class is not the expected class,
	 * an array, a String, a Number or one of the given safe classes.
	 * Also triggers SecurityException if more than maxObjects or maxBytes is unserialized.
	 * @param type					Expected deserializable object class
	 * @param safeClasses			List of further classes allowed to be deserialized
	 * @param maxObjects			maximum number of serializable objects expected in that level of serialization. Use "-1" is no constraint for same.
	 * @param maxBytes				maximum size of payload expected during deserialization in bytes
	 * @param in					Input stream data which is to be unserialized and the return object
	 */
	public static <T> T safeReadObject(Class<?> type, List<Class<?>> safeClasses, long maxObjects, long maxBytes, InputStream in) throws IOException, ClassNotFoundException {

        InputStream limitedStream = new FilterInputStream(in) {
            private long len = 0;

            @Override
            public int read() throws IOException {
            	int val = super.read();
                if ( val != -1 ) {
                    len += 1;
                    checkLength();
                }
                return val;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
            	int val = super.read(b, off, len);
            	// The count is checked after the bytes are read, so one read can pass maxBytes
            	// before the exception.
            	if( val > 0) {
	            	this.len += val;
	                checkLength();
            	}
                return val;
            }

            private void checkLength() throws IOException {
                if(len > maxBytes) {
                    throw new SecurityException("Security violation: attempt to deserialize too many bytes from stream. Limit is " + maxBytes);
            	}
            }
        };
        
		// The constructor reads the stream header through limitedStream, so those bytes count
		// toward maxBytes; a bad header throws from here, outside the try, to the caller.
		ObjectInputStream ois = new ObjectInputStream(limitedStream) {
			
			private int objCount = 0;
			boolean resolveObjectEnabled = enableResolveObject(true);

			@Override
            protected Object resolveObject(Object obj) throws IOException {
            	if(maxObjects!=-1) {
	            	if( objCount++ > maxObjects )
	        			throw new SecurityException("Security violation: attempt to deserialize too many objects from stream. Limit is "+maxObjects);
            	}
        		Object object = super.resolveObject(obj);
        		return object;
            }
			
			@Override
			protected Class<?> resolveClass(ObjectStreamClass d) throws IOException, ClassNotFoundException {
				Class<?> clazz = super.resolveClass(d);
				// allowed classes
				if(clazz.isArray() || clazz.equals(type) || clazz.equals(String.class) || Number.class.isAssignableFrom(clazz) || safeClasses.contains(clazz)) {
					return clazz;
				}
				throw new SecurityException("Security violation: attempt to deserialize unauthorized "+clazz);
			}
		};
		// Every failure while reading, the SecurityExceptions above included, is printed and ends
		// in a null return; closing ois also closes in.
		try {
			return (T) ois.readObject();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Returns true if the command passed as the arguments is whitelisted in the AM_WhitelistedCommands.conf file
	 * else returns false
	 * @param command
	 * @return
	 */
	public static boolean isWhitelistedCommand(String command) {
		try {
			Properties whitelistedCommands = new Properties();
			String filePath=System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"AM_WhitelistedCommands.conf";
			try (FileInputStream fis = new FileInputStream(new File(filePath))) {
				whitelistedCommands.load(fis);
			}
			// Compares against property values, not keys, by exact string equality; the file is
			// reloaded on every call.
			if(whitelistedCommands.containsValue(command)) {	
				return true;
			}
		} catch (Exception e) {
			AMLog.debug("Exception while checking for the whiteisted commands. Command received= "+command+" | Exception= "+e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isHTTPEnabled(){
		
		if(httpPortConnectorPresent != null)
		{
			return httpPortConnectorPresent;
		}
		// Set before the lookup so a failure caches false and later calls skip the JMX query.
		httpPortConnectorPresent = false;
		try
		{
			 //Get MBeanServer object
			MBeanServer mBeanServer = (MBeanServer) MBeanServerFactory.findMBeanServer(null).get(0);

			 //Get connectors objects
			 ObjectName[] objNames = (ObjectName[]) mBeanServer.getAttribute( 
								new ObjectName("Catalina", "type" , "Service"), 
								"connectorNames");
			
			 //For each connector, check if it is secure
			 for (ObjectName on : objNames) 
			 {
				    Object secure = mBeanServer.getAttribute(on, "secure");
				    // Any one connector whose secure attribute is false marks HTTP as enabled.
				    if (!Boolean.valueOf(secure.toString()))
				     {
				    	httpPortConnectorPresent = true; //HTTP connector present means HTTP is enabled
					 }
			  }

		}
		catch (Exception exp){
			exp.printStackTrace();
		}
		
		return httpPortConnectorPresent;
	}
	
	
	/**
	 * This will validate the name with the regex passed in the conf file; By default <Allow All, Except Forward Slash(/), Back slash(\), 
	 * colon(:), semicolon(;)>.
	 * @param name
	 * @return boolean
	 */
	public static Boolean isValidName(String name) {
		Boolean toReturn = false;
		// In this default, "\\:" is an escaped colon, so a backslash is not excluded by the
		// pattern; the contains check below rejects it.
		String nameValidationRegex = "[^/\\:;|\\[\\]=,*?<>\"`%'^]+";
		if (name == null) {
			return toReturn;
		}
		try {
			// The file sits one directory above webnms.rootdir and is reread on each call; if it
			// cannot be loaded the default pattern stays.
			String confFilePath=System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+File.separator+"BlackListCommands.properties";
			Properties blackListedCommands = new Properties();
			try (FileInputStream fis = new FileInputStream(confFilePath)) {
				blackListedCommands.load(fis);
			}
			nameValidationRegex = blackListedCommands.getProperty("am.name.validation.regex", "[^/\\:;|\\[\\]=,*?<>\"`%'^]+");
		} catch (Exception e) {
			AMLog.debug("AMSecurityUtil :: isValidName() :: Exception occured while loading the BlackListCommands.properties :: Error message :: " + e.getMessage());
			e.printStackTrace();
		}
		try {
			// matches() needs the whole name to fit, so an empty name fails the default pattern. A
			// malformed configured pattern throws here and leaves false.
			if (name.matches(nameValidationRegex)) {
				// Additional checks independent of the configured regex
				if (!name.contains("\\") && !name.contains("--") && !name.contains("$$")) {
					toReturn = true;
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMSecurityUtil :: isValidName() :: Exception occured while validating the name :: " + name + " :: Error Message  :: " + e.getMessage());
			e.printStackTrace();
		}
		return toReturn;

	}
	 
}
