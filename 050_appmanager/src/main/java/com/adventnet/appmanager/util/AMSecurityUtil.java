/*
 * Static helpers that the web tier uses to check and encode input, read secrets, and shape HTTP
 * responses. Validation goes through regex constants, a BlackListCommands.properties file reread
 * on each lookup, and named rules that SecurityUtil resolves under appWebContext; matchPattern
 * ties the last two together. Output encoding goes through one ESAPI encoder created on first use,
 * and the numeric parsers turn id strings into Longs or canonical digit strings before they reach
 * SQL text. Keystore, probe, failover and publish keys are read from the server XML file, an
 * instance config file or the DBPOLL table and kept in static fields, filled on the first
 * successful read and reused until a setter or update method replaces them. setResponseHeaders
 * loads header settings once and keeps them until setHeaders_initialized(false) forces a reload,
 * and the static block must have filled the lists that encodeHTML(text, resType), isNoConf and the
 * publish-key methods read.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.security.constants.CSPHeaders;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.DummyEntityResolver;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AMSecurityUtil {

	/**
	 * Names of the five ESAPI encoding contexts, one per encoder method that encodeHTML,
	 * encodeHTMLAttribute, encodeCSS, encodeJavaScript and encodeURL call.
	 */
	public static final String ENCODEFORHTML = "encodeForHTML";
	public static final String ENCODEFORHTMLATTRIBUTE = "encodeForHTMLAttribute";
	public static final String ENCODEFORCSS = "encodeForCSS";
	public static final String ENCODEFORJAVASCRIPT = "encodeForJavaScript";
	public static final String ENCODEFORURL = "encodeForURL";

	public static final String URLREGEX = "^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&;%\\$#_@]*)?$";

	public static final String IP_ADDRESS_REGEX = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
	/**
	 * Letters, digits, hyphen, underscore and space; "AM_Host Data-1" passes, "a.b" fails on the
	 * dot.
	 */
	public static final String APM_TABLENAME_REGEX = "^[0-9a-zA-Z\\-_ ]+$";
	/**
	 * The table-name set plus the double quote, so a quoted identifier passes.
	 */
	public static final String APM_COLUMNNAME_REGEX = "^[0-9a-zA-Z\\-_ \"]+$";
	/**
	 * Table-name characters plus comma, for lists such as "NAME, ID".
	 */
	public static final String COLUMNSLIST_REGEX = "^[0-9a-zA-Z\\-_, ]+$";
	/**
	 * Digits, underscore, hyphen, parentheses, slash and space, with no letters and no other
	 * operators; "(1001_2)/3" passes, "1001*2" fails.
	 */
	public static final String APM_EXPRESSION_REGEX = "^[0-9\\_\\-\\(\\)\\/\\ ]+$";
	/**
	 * A name, then = or !=, an optional single space and an unsigned integer: "type != 3" and
	 * "STATUS=0" pass, "a = -1" fails on the sign.
	 */
	public static final String APM_CONDITION_REGEX = "^[a-zA-Z0-9_\\- ]+(!=|=) ?[0-9]+$";
	/**
	 * Whole-string match against one of the listed labels, case-sensitive, so "linux" fails while
	 * "Linux" passes.
	 */
	public static final String OSNAMES="^(AIX|AS400\\/iSeries|Centos|Linux|Mac OS|Novell|Red Hat|Sun Solaris|Ubuntu|Unknown)$";
	/**
	 * The same page that validateActionForward returns when no distinct error path is supplied;
	 * that method writes the literal out rather than reading this constant.
	 */
	public static final String ACCESS_RESTRICTED_PAGE = "/jsp/formpages/AccessRestricted.jsp";
	/**
	 * Case-insensitive; the text must begin "create table " and end with ")", and the negative
	 * lookahead placed right after that prefix rejects the query when the rest contains drop,
	 * alter, truncate, delete or update followed by a space, a comment marker, doubled slashes or
	 * backslashes, "!!", or one of the listed name prefixes. "CREATE TABLE t (id int)" passes;
	 * "create table t (id int) -- x" fails. Since . does not cross line breaks, a definition
	 * spread over lines fails the trailing part.
	 */
	private static final String CREATEQUERY_REGEX="(?i)^create table (?!.*(?:drop |ALTER |TRUNCATE |delete |update |--|\\*\\*|\\/\\*|\\*\\/|\\/\\/|\\\\\\\\|!!|show\\s+databases|mysql\\.|\\\\l|\\\\g|pgp_|information_schema\\.)).*\\)$";
	/**
	 * The same screen for SELECT statements; the trailing \) means the text must end with a
	 * parenthesis, so "select count(*) from t where id in (1,2)" passes while "select * from t"
	 * does not.
	 */
	private static final String SELECTQUERY_REGEX="(?i)^select (?!.*(?:drop |ALTER |TRUNCATE |delete |update |--|\\*\\*|\\/\\*|\\*\\/|\\/\\/|\\\\\\\\|!!|show\\s+databases|mysql\\.|\\\\l|\\\\g|pgp_|information_schema\\.)).*\\)$";
	
	
	/**
	 * Selectors for validateQuery; the switch compares them with equals, so lowercase "select"
	 * matches neither.
	 */
	public static final String CREATE = "CREATE";
	public static final String SELECT = "SELECT";
	
	/**
	 * One AntiSamy scanner shared by every filterHTMLcontent call; policy stays null until the
	 * first call loads it, and after a failed load it stays null so loading is tried again.
	 */
	private static AntiSamy antiSamy = new AntiSamy();
	private static Policy policy = null;
	/**
	 * Cached passwords: the first two fill on the first get from DBPOLL or the instance config
	 * file, the third from the server XML file; a null result is not cached, so the next get reads
	 * again.
	 */
	private static String apmKeyStorePassword = null;
	private static String apmTrustStorePassword = null;
	private static String appmanagerKeyStorePassword = null;
	/**
	 * Set by initESAPIEncoder on first use by an encode or decode method.
	 */
	private static Encoder esapi = null;
	/**
	 * Filled by the static block below; encodeHTML(text, resType) reads notEncodeList and isNoConf
	 * reads noConfList.
	 */
	private static ArrayList<String> notEncodeList; 
	private static ArrayList<String> noConfList;
	/**
	 * Null means the connectors have not been inspected yet; isHTTPEnabled stores a definite value
	 * on its first call.
	 */
	private static Boolean httpPortConnectorPresent = null;
	/**
	 * Cached by getsslEnabledProtocols, and by getProbeKey or insertOrUpdateProbekey, once
	 * non-null.
	 */
	private static String sslEnabledProtocols = null;
	private static String probeKey = null;
	
	/**
	 * In-memory copies of publish keys by key name; setPublishKey stores only names found in
	 * publishKeyStringList, and the map is public so other code can read or clear it.
	 */
	public static HashMap<String, String> publishKeys = new HashMap<String, String>();
	public static ArrayList<String> publishKeyStringList;
	
	/**
	 * Fixed at class load from the webnms.rootdir property; getProp reopens this file on every
	 * lookup, so edits take effect without a restart.
	 */
	private static String blackListFilePath = System.getProperty("webnms.rootdir") +File.separator+".."+File.separator+ "conf" +File.separator+"BlackListCommands.properties";
			
	/** AM_DISPLAYNAME_REGEXKEY is the key of the display name regex in BlackListCommands.properties;
	 *	default_AM_DISPLAYNAME_REGEXVALUE is used when the key is not configured there
 	 */
	public static final String AM_DISPLAYNAME_REGEXKEY = "am.monitor.displayname.regex";
	/**
	 * Unicode letters and digits of any script plus dot, hyphen, underscore and space; "Web-01
	 * prod" passes, "a/b" fails. Public and not final, so it can be replaced at run time.
	 */
	public static String default_AM_DISPLAYNAME_REGEXVALUE = "^[\\p{L}\\p{N}\\.\\-\\_\\ ]+$"; 
	
	
	/**
	 * ASCII letters and digits plus colon, dot, slash, parentheses, hyphen, underscore and space;
	 * matchResourceTypeNamePattern applies it to a whole value and getValidResourceTypeName to
	 * single characters.
	 */
	private static final String AM_RESOURCETYPE_REGEXVALUE = "^[A-Za-z0-9\\:\\.\\/\\(\\)\\-\\_ ]+$";
	
	/**
	 * Web root with a trailing separator, passed to SecurityUtil and SecurityFilterProperties so
	 * they find their regex rules; setAppWebContext can replace it.
	 */
	private static String appWebContext = System.getProperty("webnms.rootdir")+File.separator;
	
	/**
	 * URI prefixes tested by isAPIV3, isRestAPIV3URL, isRestAPIV2URL and isRestAPIClientV3URL;
	 * "/client/api/v3/" does not start with "/api/v3/", which is why isAPIV3 checks both.
	 */
	public static final String REST_API_CLIENT_V3_BASEURI="/api/v3/";
	public static final String API_CLIENT_V2_BASEURI="/api/v2/";
	public static final String REST_API_EMBER_CLIENT_V3_BASEURI="/client/api/v3/";
	
	/**
	 * True once setResponseHeaders has loaded the header settings; setting it false makes the next
	 * call reload them.
	 */
	private static boolean headers_initialized =false;
	
	/**
	 * Lowercase hex alphabet indexed by getRandomHexString.
	 */
	private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();
	
	/**
	 * One to 1024 letters, digits, hyphens, dots, underscores, colons and square brackets, which
	 * also admits a bracketed IPv6 literal such as [::1].
	 */
	public static final String DB_HOST_REGEX = "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]]{1,1024}$";
	/**
	 * Decimal 0 to 65535 split into ranges: 1-4 digits, 10000-59999, 60000-64999, 65000-65499,
	 * 65500-65529 and 65530-65535. "65535" passes, "65536" fails, and leading zeros such as "0080"
	 * pass through the first branch.
	 */
	public static final String DB_PORT_REGEX = "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$"; 
	/**
	 * A letter or underscore, then up to 128 letters, digits, @, $, # or underscores, so 1 to 129
	 * characters; "_inst1" passes, "1inst" fails.
	 */
	public static final String DB_INSTANCE_REGEX = "^[\\p{L}\\_][\\p{L}\\p{N}@$#\\_]{0,128}$";
	/**
	 * One to 1024 letters, digits, spaces and the listed punctuation; ampersand and semicolon are
	 * not in the set, so a value containing them fails.
	 */
	public static final String DB_USERNAME_REGEX = "^[\\p{L}\\p{N}\\`\\~\\!\\@\\#\\$\\%\\^\\*\\(\\)\\-\\_\\=\\+\\ \\{\\[\\}\\]\\|\\\\\\:\\'\\\"\\<\\,\\>\\.\\?\\/]{1,1024}$";
	public static final String DB_PASSWORD_REGEX = "^[\\p{L}\\p{N}\\`\\~\\!\\@\\#\\$\\%\\^\\*\\(\\)\\-\\_\\=\\+\\ \\{\\[\\}\\]\\|\\\\\\:\\'\\\"\\<\\,\\>\\.\\?\\/]{1,1024}$";
	/**
	 * Complement of the display-name character set; replaceSpecialCharsInDisplayName uses the same
	 * class to swap such characters for underscores.
	 */
	public static final String SPECIALCHARS_REGEX = "[^\\p{L}\\p{N}\\.\\-\\_\\ ]";
	public static final String DB_LOCALE_REGEX = "^[\\p{L}\\p{N}\\-\\.\\_]{1,1024}";
	public static final String REPORT_TO_HEADER_NAME = "Report-To";
	private static final String HSTS_HEADER_NAME = "Strict-Transport-Security";
	/**
	 * Header settings loaded by the first setResponseHeaders call and reused until
	 * headers_initialized is reset.
	 */
	private static String hsts_HEADER_VALUE = null;
	private static boolean hsts_HEADER_STATUS = false;
	private static String custom_HEADER_VALUE = null;
	private static String[] custom_headersArr = null;
	public static final String API_V3_AUTH_HEADER_NAME="Authorization";
	/**
	 * Filled by getFailoverKey from DBPOLL on the first successful read.
	 */
	private static String failoverKey=null;
	
	/**
	 * Reads the default instance config path on first use; if that read fails, the null result
	 * leaves the cache empty and the next call tries again.
	 */
	public static String getAPMTrustStorePassword()
	{
		if(apmTrustStorePassword == null)
		{
			apmTrustStorePassword = getKeyStorePasswordFromFile();
		}
		return apmTrustStorePassword;
	}
	
	/**
	 * Replaces the cached trust store password; later gets return this value without reading the
	 * file.
	 */
	public static void setAPMTrustStorePassword(String password)
	{
		apmTrustStorePassword = password;
	}
	
	public static String getAppmanagerKeyStorePassword()
	{
		return getAppmanagerKeyStorePassword(false);
	}
	
	/**
	 * The first successful call fixes the cached value, so a later call with a different
	 * readFromBackup still returns it. keystorePass from the live file is decrypted, from the
	 * backup file it is returned as stored; without it, encryptedKeystorePass is decrypted, and
	 * with neither the literal default is cached. An exception leaves the cache null for a retry.
	 */
	public static String getAppmanagerKeyStorePassword(boolean readFromBackup)
	{
		if(appmanagerKeyStorePassword == null)
		{
			try
			{
				String keyStorePassword = getAttributeValueFromServerxml("Connector", "keystorePass",readFromBackup);
				
				if(!SecurityUtil.isValid(keyStorePassword))
				{
					// Reached when keystorePass is absent or rejected by SecurityUtil.isValid; the
					// encrypted attribute is tried next.
					keyStorePassword = getAttributeValueFromServerxml("Connector", "encryptedKeystorePass",readFromBackup);
					if (SecurityUtil.isValid(keyStorePassword)) {
						appmanagerKeyStorePassword = AMEncryption.decrypt(keyStorePassword);
					} else {
						appmanagerKeyStorePassword = "appmanager";
					}
				}
				else {
					appmanagerKeyStorePassword = readFromBackup?keyStorePassword:AMEncryption.decrypt(keyStorePassword);
				}
			}
			catch (Exception e) {
	   			e.printStackTrace();
			}
		} 
		return appmanagerKeyStorePassword;
	}

	public static void setAppmanagerKeyStorePassword(
			String appmanagerKeyStorePassword) {
		AMSecurityUtil.appmanagerKeyStorePassword = appmanagerKeyStorePassword;
	}

	public static String getAttributeValueFromServerxml(String tagName, String attributeName)
	{
		return getAttributeValueFromServerxml(tagName, attributeName, false);
	}
	
	/**
	 * Parses the chosen server XML file on every call and returns the attribute from the first
	 * element, in document order, that carries it; null when no element of that tag has the
	 * attribute or when parsing fails.
	 */
	public static String getAttributeValueFromServerxml(String tagName, String attributeName,boolean readFromBackupFile)
	{
		try
		{
		 File file = new File(readFromBackupFile?RequestUtil.APM_BACKUP_SERVER_XML_FILE:RequestUtil.APM_SERVER_XML_FILE);
				Document document = SecurityUtil.getDocumentBuilder().parse(file);
			Element rootElement=document.getDocumentElement();
			
			NodeList nlist  = rootElement.getElementsByTagName(tagName);
			int connSize = nlist.getLength();
			if(connSize > 0)
			{
				for (int i = 0; i < connSize; i++)
				{
					Element connEle = (Element) nlist.item(i);
					if(connEle.hasAttribute(attributeName))
					{
						return connEle.getAttribute(attributeName);
					}
				}
				return null;
			}
			return null;
		}
		catch (Exception e) {
   			e.printStackTrace();
   			return null;
		}
	}
	
    /**
     * Fixed-size list from Arrays.asList; the getter returns this same instance, so set works but
     * add or remove throws UnsupportedOperationException.
     */
    private static List<String> supportedCustomAttr = Arrays.asList("roles","deny-operation","redirect-url","deny-del-admin","privilege-identifier", "auth-keytype", "priv-delim", "priv-split", "status-on-sso", "sync-admin","systemadmin_enterprise","reportadmin","allow-only-superadmin","redirect-url-template","user-scope");

	      public static List<String> getSupportedCustomAttr() {
	          return supportedCustomAttr;
	      }

	/**
	 * Lazy creation of the shared ESAPI encoder; each encode and decode method below calls this
	 * before using esapi.
	 */
	private static void initESAPIEncoder()
	{
		if(esapi == null)
		{
			esapi = ESAPI.encoder();
		}
	}

	/**
	 * An unchanged name is accepted without the pattern test, so a name saved before the current
	 * regex can be stored again; a changed name must match the display-name rule, and an invalid
	 * newName fails.
	 */
	public static boolean validDisplayNameUpdate(String newName, String oldName)
	{
		if(SecurityUtil.isValid(newName))
		{
			if(newName.equals(oldName))
			{
				return true;
			}
			else
			{
				boolean matchPattern = matchDisplayNamePattern(newName);
				return matchPattern;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the list stored under the MULTIPART_FORM_REQUEST request attribute, or null, not an
	 * empty list, when it is absent; an attribute of another type causes a ClassCastException that
	 * is logged and also yields null.
	 */
	public static ArrayList<UploadedFileItem> getUploadedFilesList(HttpServletRequest request)
	{
		String errormsg = "AMSecurityUtil.java::getUploadedFilesList ";
		ArrayList<UploadedFileItem> filesList = null;
		try
		{
			if(request.getAttribute("MULTIPART_FORM_REQUEST") != null)
			{
				filesList = (ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
				AMLog.info(errormsg + "filesList size: " + filesList.size());
			}	
		}
		catch (Exception e)
		{
			errormsg += e.getMessage();
			AMLog.debug(errormsg,e);
			e.printStackTrace();
		}
		AMLog.info(errormsg + "filesList size: " + (filesList != null ? filesList.size() : 0) + "is returned.");
		return filesList;
	}
	
	/**
	 * First uploaded item, or null when there is no list or it is empty.
	 */
	public static UploadedFileItem getFirstUploadedFile(HttpServletRequest request)
	{
		String errormsg = "AMSecurityUtil.java::getUploadedFile ";
		UploadedFileItem fileItem = null;
		ArrayList<UploadedFileItem> filesList = null;
		try
		{
			filesList = getUploadedFilesList(request);
		}
		catch (Exception e)
		{
			errormsg += e.getMessage();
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
	 * Returns true when one of the listed write, DDL or session keywords, followed by a space,
	 * occurs anywhere in the text, optionally after a semicolon, whitespace or opening
	 * parentheses; validDBQuery rejects the query in read-only mode when this is true. Matching is
	 * by substring, so "select a from t; delete from t" and "select reuse from t" both return
	 * true, the latter through "use ".
	 */
	public static boolean validateReadOnlyQuery(String query){
				boolean isReadOnly=false;
				try{
				String regex="(?i);?\\s*\\(*\\s*(CREATE|ALTER|DROP|TRUNCATE|RENAME|INSERT|UPDATE|DELETE|MERGE|LOCK TABLE|CALL|EXPLAIN PLAN|GRANT|REVOKE|ANALYZE|AUDIT|COMMENT|COMMIT|ROLLBACK|SAVEPOINT|SET TRANSACTION|SET ROLE|SHOW|USE|DESCRIBE|COPY)\\ ";
				Pattern p=Pattern.compile("(?i);?\\s*\\(*\\s*(CREATE|ALTER|DROP|TRUNCATE|RENAME|INSERT|UPDATE|DELETE|MERGE|LOCK TABLE|CALL|EXPLAIN PLAN|GRANT|REVOKE|ANALYZE|AUDIT|COMMENT|COMMIT|ROLLBACK|SAVEPOINT|SET TRANSACTION|SET ROLE|SHOW|USE|DESCRIBE|COPY)\\ ");
			  	Matcher m=p.matcher(query);
			  	isReadOnly=m.find();
				}catch(Exception e){
					e.printStackTrace();
				}
			  	return isReadOnly;
	}
	
	/**
	 * False as soon as one restricted string appears anywhere, compared case-insensitively as
	 * literal text through Pattern.quote. The list holds comment markers, a single backslash,
	 * schema prefixes such as information_schema. and application table names, so a query naming
	 * AM_URLFOO fails through the substring "AM_URL".
	 */
	public static boolean isValidQuery(String query){
		String[] restrictedStrings = new String[] {"--", "**", "/*", "*/", "//", "\\", "!!", "show databases", "mysql.", "\\l", "\\g", "pgp_", "information_schema.",
													"AM_SAP_CONFIG", "AM_SCRIPTHOSTDETAILS", "AM_PLUGIN_AUTHKEY", "AM_UserTokenDetails", "SERVICEDESK_RESTAPI", "AM_INTEGRATEDPRODUCTS", "AM_MYPAGE_PUBLISHKEYS", "AM_MYFIELDS_LOCATION", "AM_UserPasswordHistory", "AM_DOMAINCONTROLLERS", "AM_UserPasswordTable", "AM_MAS_SERVER", "AM_MAS_SERVER_EXT", "SWDETAILS", "AM_ProxyServerConfig", "AM_URL", "RESTAPISEQUENCE_CHILD_DETAILS", "AM_WSM_Config", "AM_SAML_ADFS_DETAILS", 
													"AM_OAUTHPROVIDER", "AM_OAUTH_AUTHCODEGRANT", "AM_OAUTH_CLIENTCREDGRANT", "AM_OAUTH_RESOWNERGRANT", "AM_WEB_TOKEN_DETAILS",
													"AM_APACHE_CONFIG", "HostDetails", "AM_OVM_ARGS", "AM_RHEV_ARGS", "AM_VCENTER_ARGS", "AM_VMHORIZON_ARGS", "AM_ARGS_", "AM_RESOURCECONFIG", "AM_EXPORTINFO", "DBPoll", "USMTABLE", "AM_SNMP_EXT_INFO",
													"AM_HOSTINFO", "AM_V1_TRAPACTION", "AM_V2_TRAPACTION", "AM_V3_TRAPACTION", "AM_MAILSETTINGS", "AM_SMSGATEWAY", "AM_RESTAPI_ACTION"};
		for(String checkString : restrictedStrings) {
			if (Pattern.compile(Pattern.quote(checkString), Pattern.CASE_INSENSITIVE).matcher(query).find()) {
			    return false;
			}
		}
		return true;
	}
	/**
	 * Null input gives an empty string. The AntiSamy result is returned when the scan succeeds; if
	 * the policy cannot be loaded or the scan throws, the whole input is HTML-encoded instead, so
	 * markup appears as text, e.g. "<b>x</b>" becomes "&lt;b&gt;x&lt;/b&gt;".
	 */
	public static String filterHTMLcontent(String htmlContent)
	{
		AMLog.info("AMSecurityUtil::filterHTMLcontent htmlContent :\n"+htmlContent);
		if(htmlContent==null)
		{
			return "";
		}

		String cleanHtmlContent = htmlContent; 
		try {
			if(policy==null)
			{
				// Resolved against the process working directory, not webnms.rootdir.
				String antisamyPolicyFile = new File(
						".").getCanonicalPath()
						+ File.separator + "classes" + File.separator + "conf"
						+ File.separator
						+ "antisamy-myspace-1.4.4.xml";		
				
				policy =Policy.getInstance(antisamyPolicyFile);
				// cloneWithDirective returns a new Policy, so each result must be reassigned;
				// these directives keep the input's whitespace and leave the output unformatted.
				policy=policy.cloneWithDirective("preserveSpace", "true");
				policy=policy.cloneWithDirective("formatOutput", "false");
				AMLog.debug("AMSecurityUtil.java:: Loaded Policy Object from File location:"+antisamyPolicyFile);
			}
			if(policy!=null)
			{
				CleanResults cr = antiSamy.scan(htmlContent,policy,AntiSamy.SAX);
				if(cr!=null)
				{
					cleanHtmlContent =cr.getCleanHTML();
					AMLog.info("AMSecurityUtil::filterHTMLcontent cleanHtmlContent :\n"+cleanHtmlContent);
					return cleanHtmlContent;
				}
			}

		} catch (Exception e) {		
			e.printStackTrace();
		} 

		AMLog.info("AMSecurityUtil::filterHTMLcontent return htmlContent :\n"+htmlContent);
		return encodeHTML(htmlContent);
	}


	/**
	 * A null argument throws NullPointerException from matcher, so callers must pass a non-null
	 * string.
	 */
	public static boolean validateIPAddress(final String ipAddress){
		Pattern pattern =  Pattern.compile(IP_ADDRESS_REGEX);
		Matcher matcher =  pattern.matcher(ipAddress);
		boolean toReturn=matcher.find();
		return toReturn;
	}
	
	/**
	 * Filter form of validateIPAddress: the input itself when it is a dotted IPv4 address, null
	 * otherwise.
	 */
	public static String validateIP(final String ipAddress){
		Pattern pattern =  Pattern.compile(IP_ADDRESS_REGEX);
		Matcher matcher =  pattern.matcher(ipAddress);
		if(matcher.find()){
			return ipAddress;
		}
		return null;
	}
	
	/**
	 * A null url throws inside the try and is reported as false.
	 */
	public static boolean isValidUrl(String url){
		try{
		Pattern pattern =  Pattern.compile(URLREGEX);
		Matcher m = pattern.matcher(url);
		if(!m.find())
		{
			return false;
		}
		else
		{
			return true;
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Cached after the first non-null read from the DBPOLL table.
	 */
	public static String getApmKeyStorePassword()
	{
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

	/**
	 * decodeToString wraps VALUESTRING in the database-specific decode expression; the value comes
	 * from the first row for the apmKeystorePassword key, and no row or a failure gives null.
	 */
	public static String getKeyStorePasswordFromDBPoll()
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
	
	public static String getKeyStorePasswordFromFile()
	{
		return getKeyStorePasswordFromFile(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH);
	}
	
	/**
	 * Reads the keystore password from the instance config at the given path, creating that file
	 * first if it does not exist; failures give null.
	 */
	public static String getKeyStorePasswordFromFile(String instanceConfigPath)
	{
		try	{
			return getInstanceConfig(instanceConfigPath).getKeyStorePassword();
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return null;
	}
	
	/**
	 * When the file is missing, a new InstanceConfig is written there first, so later calls read
	 * the same values back instead of creating new ones.
	 */
	private static InstanceConfig getInstanceConfig(String instanceConfigPath) throws Exception
	{
		InstanceConfig instanceConfig = null;				
		if(!new File(instanceConfigPath).exists()) {
			instanceConfig = InstanceConfig.getNewInstance();
			InstanceConfig.write(instanceConfigPath,instanceConfig);
		}
		else {
			instanceConfig = InstanceConfig.read(instanceConfigPath);	
		} 
		
		return instanceConfig;
	}
	
	/**
	 * Encodes for HTML element content, e.g. "<b>" to "&lt;b&gt;"; if the encoder throws, the
	 * input is returned unencoded. The other encode and decode wrappers below follow the same
	 * fallback.
	 */
	public static String encodeHTML(String text)
	{
		try
		{
			initESAPIEncoder();
			text = esapi.encodeForHTML(text);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * Reverses entity encoding, e.g. "&lt;b&gt;" back to "<b>".
	 */
	public static String decodeHTML(String text)
	{
		try
		{
			initESAPIEncoder();
			text = esapi.decodeForHTML(text);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * Encodes for a URL parameter value, e.g. "a&b" to "a%26b".
	 */
	public static String encodeURL(String text)
	{
		try
		{
			initESAPIEncoder();
			text = esapi.encodeForURL(text);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * For text placed inside a JavaScript string literal; ESAPI escapes non-alphanumeric
	 * characters, so a single quote becomes \x27.
	 */
	public static String encodeJavaScript(String text)
	{
		try
		{
			initESAPIEncoder();
			text = esapi.encodeForJavaScript(text);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * Text for a spreadsheet cell that a spreadsheet will not take as a formula: text starting with
	 * =, +, -, @, a tab or a carriage return gets a leading apostrophe, unless it is a number or a
	 * lone "-".
	 */
	public static String encodeExcelCell(String text)
	{
		// Worked cases: "=SUM(A1)" and "@user" gain the apostrophe, "-5.2" and "+12" stay as they
		// are because they read as numbers, and any single character, "=" included, is returned
		// unchanged because of the length check.
		if(text != null && text.length() > 1 && "=+-@\t\r".indexOf(text.charAt(0)) != -1 && !text.matches("[+-]?\\d+(\\.\\d+)?"))
		{
			return "'" + text;
		}
		return text;
	}

	/**
	 * For values inside HTML attributes; ESAPI's attribute encoding also escapes spaces, which
	 * encodeHTML leaves alone.
	 */
	public static String encodeHTMLAttribute(String text)
	{
		try
		{
			initESAPIEncoder();
			text = esapi.encodeForHTMLAttribute(text);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * For values placed in CSS; ESAPI writes characters as backslash hex escapes.
	 */
	public static String encodeCSS(String text)
	{
		try
		{
			initESAPIEncoder();
			text = esapi.encodeForCSS(text);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * A resource id given as a number or as text; null when it is null or not a whole number.
	 */
	public static Long parseToLong(Object value)
	{
		// Integral boxed numbers convert directly; anything else goes through its string form
		// without throwing, so Double 3.0 becomes "3.0" and yields null, while " 12 " yields 12.
		if(value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
		{
			return ((Number)value).longValue();
		}
		return value == null ? null : parseLong(String.valueOf(value), false);
	}
	
	/**
	 * Null, blank text and "null" in any case give null whichever flag is set; a malformed or
	 * out-of-range value such as "4.2" or "9223372036854775808" is rethrown as
	 * NumberFormatException only when throwEx is true. The try block can raise unchecked
	 * exceptions alone, which lets the catch rethrow without a throws clause.
	 */
	public static Long parseLong(String s,boolean throwEx)
	{
		Long temp=null;
		try
		{
			if((s!=null)&&(!("null".equalsIgnoreCase(s.trim())))&&(!("").equals(s.trim())))
			{
				temp=Long.parseLong(s.trim());
			}
		}
		catch(Exception e)
		{
			if(throwEx)
				throw e;
		}
		return temp;
	}
	
	/**
	 * Same rules as parseLong for int; "2147483648" overflows and gives null or a rethrown
	 * exception.
	 */
	public static Integer parseInt(String s,boolean throwEx)
	{
		Integer temp=null;
		try
		{
			if((s!=null)&&(!("null".equalsIgnoreCase(s.trim())))&&(!("").equals(s.trim())))
			{
				temp=Integer.parseInt(s.trim());
			}
		}
		catch(Exception e)
		{
			if(throwEx)
				throw e;
		}
		return temp;
	}
	
	/**
	 * Default: throw on malformed input, and keep "null" and blank strings as they are.
	 */
	public static String parseLongtoStr(String s)
	{
		return parseLongtoStr(s, true);
	}
	
	public static String parseLongtoStr(String s,boolean throwex)
	{
		return parseLongtoStr(s, throwex, false);
	}
	
	/**
	 * With onlyNull false, the exact text "null" and blank strings come back unchanged; otherwise
	 * the number is parsed and rewritten in canonical form, so "007" gives "7". A failed parse
	 * without throwing yields a null Long, which String.valueOf renders as the text "null", so
	 * "abc" gives "null"; with onlyNull true the same case gives a real null. Exceptions are
	 * printed and rethrown when throwex is set.
	 */
	public static String parseLongtoStr(String s,boolean throwex, boolean onlyNull)
	{
		try
		{
			if(s==null)
			{
				return null;
			}
			
			// Case-sensitive here, unlike parseLong; "NULL" skips this check and ends as the text
			// "null" through parseLong.
			if(!onlyNull && "null".equals(s)){
				return "null";
			}
			
			if(!onlyNull && "".equals(s.trim())){
				return "";
			}
			
			Long ret = parseLong(s, throwex);
			
			if(onlyNull && ret==null){
				return null;
			}
			return String.valueOf(ret);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(throwex){
				throw e;
			}
		}
		return null;
	}
	
	
	
	/**
	 * Throwing variant; parseLongArray and getLongArray rely on it to reject a malformed element.
	 */
	public static Long parseLong(String s)
	{
		return parseLong(s,true);
	}
	
	/**
	 * Validation only: nothing is returned, and a malformed element throws NumberFormatException.
	 * The delimiter goes to String.split as a regex, so "|" would split between every character.
	 * Empty elements, as in "1,,2", parse to null without throwing, and trailing empty elements
	 * are dropped by split.
	 */
	@Deprecated
	public static void parseLongArray(String s,String delimiter)
	{
		if (delimiter== null || "".equals(delimiter)) {
			delimiter = ",";
		}
		if (s != null  && !("null".equalsIgnoreCase(s)) && !("").equals(s.trim())) {
			String[] str = s.split(delimiter);
			for (String s_id : str) {
				parseLong(s_id);
			}
		} 
	}

	@Deprecated
	public static void parseLongArray(String s){
		parseLongArray(s, ",");
	}

	/**
	 * Calls with one or two String arguments bind to the fixed-arity overloads above, so
	 * parseLongArray("1", "2") treats "2" as the delimiter; three or more strings, or an array,
	 * reach this one. Arrays.toString yields "[1, 2, 3]", the brackets are cut, and the spaces
	 * after commas are removed by parseLong's trim. A null element becomes the text "null" and
	 * passes.
	 */
	@Deprecated
	public static void parseLongArray(String... s){
		if(s == null || s.length == 0){
			return;
		}
		String str = Arrays.toString(s);
		parseLongArray(str.substring(1,str.length()-1),",");
	}
	
	/**
	 * Skips encoding when resType equals one of notEncodeList's entries; a null or unlisted type
	 * is encoded.
	 */
	public static String encodeHTML(String text,String resType)
	{
		try {
			if(!notEncodeList.contains(resType)) {
				text = encodeHTML(text);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Parses without trimming, so " 5" and null elements leave null in their slot after printing
	 * the exception; the result has the input's length, or is null for a null array.
	 */
	public static Long[] parseLongMultiple(String... str){
		if(str == null){
			return null;
		}
		Long[] toreturn = new Long[str.length];

		for(int i = 0 ; i< toreturn.length ; i++){
			try{
				toreturn[i] = Long.parseLong(str[i]);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return toreturn;
	}
	
	/**
	 * Splits on commas and parses each element with the throwing parseLong, so "1,x" throws; "1,
	 * 2" works through trimming, "1,,2" gives a null middle slot and "1,2," gives two elements.
	 */
	public static Long[] getLongArray(String s)
	{
		if (s != null  && !("null".equalsIgnoreCase(s)) && !("").equals(s.trim())) {
			String[] str = s.split(",");
			int length=str.length;
			Long[] toreturn=new Long[length];
			for (int i =0;i<length;i++) {
				toreturn[i]=parseLong(str[i]);
			}
			return toreturn;
		} 
		else
		{
			return null;
		}
	}
	
	
	/**
	 * Default: malformed elements turn into the text "null" instead of throwing.
	 */
	public static String[] getParsedStringArray(String[] s)
	{
		return getParsedStringArray(s, false);
	}
	
	public static String[] getParsedStringArray(String[] s, boolean throwex)
	{
		if(s == null)
		{
			return null;
		}
		int length=s.length;
		String[] toreturn=new String[length];
		for (int i =0;i<length;i++) {
			toreturn[i]=parseLongtoStr(s[i], throwex);
		}
		return toreturn;
	}
	
	/**
	 * Malformed elements are dropped, e.g. "1,x,007" gives "1,7", and null is returned when none
	 * parse. Quotes become NUL characters that trim removes at the ends, so "'5'" parses as 5,
	 * while a quote inside a number still makes it fail.
	 */
	public static String getLongArrayasString(String s)
	{
		if (s != null  && !("null".equalsIgnoreCase(s)) && !("").equals(s.trim())) {
			String[] str = s.split(",");
			int length=str.length;
			StringBuffer sb=new StringBuffer();
			for (int i =0;i<length;i++) {
				try {
					str[i] = str[i].replace('\'', (char)0);
					long l = Long.parseLong(str[i].trim());
					sb.append(l+",");	
				} catch (Exception e) {}
			}
			if(sb.length()==0)
				return null;
			return sb.substring(0, sb.length() - 1);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Copies the vector as canonical digit strings. Elements are turned into text first, so a null
	 * element becomes "null"; "null" in any case is kept as "null" when includeNull is true and
	 * skipped otherwise, and unparsable elements are skipped. ["'7'", "x", null] with includeNull
	 * true gives ["7", "null"].
	 */
	public static Vector getParsedVector(Vector original, boolean includeNull){
		if (original == null){
			return null;
		}

		Vector copy = new Vector();
		try{
			for(int i = 0; i<original.size(); i++){
				try{
					String elem = String.valueOf(original.get(i));

					// Same quote-to-NUL step as getLongArrayasString, so trim strips quotes at the
					// ends.
					elem = elem.replace('\'', (char)0).trim();
					String copy_elem;

					if("null".equalsIgnoreCase(elem)){
						if(includeNull){
							copy_elem = "null";
						} else{
							continue;
						}
					}else{
						Long l = parseLong(elem,false);
						if(l == null){ // invalid element
							continue;
						}
						copy_elem = String.valueOf(l);
					}
					copy.add(copy_elem);
				}catch(Exception e){
				}
			}
		}catch(Exception e){
		}
		return copy;
	}
	
	/**
	 * Builds SQL text such as "ID in (1,2)". A null or empty vector yields "ID in (-10)" so the
	 * statement stays syntactically valid; unparsable elements are written as null, e.g. [1, "x",
	 * 3] gives "ID in (1,null,3)", and SQL IN never matches a null entry.
	 */
	public static String getINConditionForLongVector(String column, Vector v){
		StringBuffer sb = new StringBuffer(column+" in (");

		if(v == null || v.size() <= 0){
			sb.append("-10)");
		}else{
			for(int i=0; i<v.size(); i++){
				String elem = v.get(i)+"";
				String parsed = getValidatedLongAsString(elem, false, true);
				if((i+1) == v.size()){
					sb.append(parsed+")");
				}else{
					sb.append(parsed+",");
				}
			}// end of for loop
		}//end of else

		return sb.toString();
	}//end of function
	
	/**
	 * Strips quotes like the methods above, then delegates to parseLongtoStr; each exception is
	 * swallowed here, so a throwex request ends in null rather than an exception.
	 */
	public static String getValidatedLongAsString(String s, boolean throwex, boolean onlyNull){
		if(s == null){
			return null;
		}

		String ret = null;
		try{
			s = s.replace('\'', (char)0).trim();
			ret = parseLongtoStr(s, throwex, onlyNull);
		}catch(Exception e){
		}
		return ret;
	}

	/**
	 * Shows the characters from startIndex up to endIndex, then five asterisks: ("abcdef", 0, 2)
	 * gives "ab*****". Null or a string shorter than endIndex gives "***"; startIndex must not
	 * exceed endIndex or substring throws.
	 */
	public static String getMaskedString(String toMask,int startIndex, int endIndex){
		if(toMask ==null || toMask.length()<endIndex){
			return "***";
		}
		return  toMask.substring(startIndex,endIndex)+"*****";
	}

	/**
	 * Entity ids join numbers with underscores: "12_34" stays "12_34", while "12_x" gives
	 * "12_null" when throwex is false.
	 */
	public static String parseEntityIdasLong(String s, boolean throwex){
		return splitAndParseAsLong(s,"_", throwex);
	}
	
	/**
	 * The delimiter, comma by default, is a String.split regex and is re-inserted between parts.
	 * Each part goes through parseLongtoStr, so empty parts stay empty and "1__2" returns "1__2".
	 * Exceptions are rethrown when throwex is set and otherwise end in null.
	 */
	public static String splitAndParseAsLong(String s,String delim,boolean throwex){
		try{
			if(delim == null){
				delim = ",";
			}
			
			if(s==null)
			{
				return null;
			}
			
			if("null".equals(s)){
				return "null";
			}
			
			if("".equals(s.trim())){
				return "";
			}
			String[] parts = s.split(delim);
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<parts.length; i++){
				sb.append(parseLongtoStr(parts[i],throwex));
				if(i!=parts.length-1){
					sb.append(delim);
				}
			}
			return sb.toString();
		}catch(Exception e){
			if(throwex){
				throw e;
			}
			e.printStackTrace();
		}
		return null;
	}//end of function
	
	/**
	 * Exact, case-sensitive lookup in noConfList.
	 */
	public static boolean isNoConf(String resourceType) {
		if(noConfList.contains(resourceType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Runs once at class load, after the field initializers above it. Matches against these lists
	 * are exact, so variants such as "SAP CCMS" and "SAP-CCMS" are listed separately. An exception
	 * here is printed and leaves the later lists null.
	 */
	static
	{
		try
		{
			publishKeyStringList = new ArrayList<String>();
			publishKeyStringList.addAll(Arrays.asList("Dashboard","BusinessView","JSONFeed","Widget") );
			notEncodeList = new ArrayList<String>();
			notEncodeList.addAll(Arrays.asList("SAP-CCMS","PHP","Windows Perf","SAP","OVM","VCENTER","RHV","HORIZON","JMX1.2-MX4J-RMI","Generic WMI", "Custom-Application", "SAP CCMS", "JMX/SNMP Dashboard", "Oracle AS", "Web Server", "Oracle Application Server", "JMX Applications", "ORACLE-APP-server", "WEBLOGIC-Integration") );
			noConfList = new ArrayList<String>();
			noConfList.addAll(Arrays.asList("SAP-CCMS","PHP","SAP","JMX1.2-MX4J-RMI","Custom-Application", "SAP CCMS", "JMX/SNMP Dashboard", "Oracle AS", "Web Server") );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With start and end both 0 and letters and numbers enabled, commons-lang draws from ASCII
	 * letters and digits, 62 symbols, so 32 characters carry about 190 bits. A negative length
	 * throws IllegalArgumentException.
	 */
	public static String getAlphaNumericValue(int length)
	{
		String random = RandomStringUtils.random(length, 0, 0, true, true, null, new SecureRandom());
		return random;
	}

	/**
	 * size lowercase hex characters of 4 bits each, so 32 gives 128 bits; a new SecureRandom is
	 * made per call.
	 */
	public static String getRandomHexString(int size) {
		StringBuffer sb = new StringBuffer();	
		SecureRandom secureRandom = new SecureRandom();
		for (int i = 0; i < size; i++) { 
			char rand = HEXDIGITS[secureRandom.nextInt(HEXDIGITS.length)];		
			sb.append(rand);
		} 
		return sb.toString();

	}

	/**
	 * Decimal digits with possible leading zeros, e.g. "0042", which is why the result is text
	 * rather than a number.
	 */
	public static String getRandomNumber(int length) {
		StringBuffer sb = new StringBuffer();
		SecureRandom secureRandom = new SecureRandom();
		for(int i = 0; i < length; i++) {	
			sb.append(secureRandom.nextInt(10));

		}
		return sb.toString();
	}
	
	/**
	 * Returns true when the path is relative, when its canonical and absolute forms differ, when
	 * it contains "../" or "..\", or when it cannot be resolved. "/opt/a/../b" differs after
	 * canonicalization and gives true, and a symbolic link on the path also makes the two forms
	 * differ.
	 */
	@Deprecated
	public static boolean checkPathTraversal(String path)
	{
		boolean toreturn = false;
		File file = new File(path);
		if(!file.isAbsolute())
		{
			toreturn = true;
			AMLog.debug("AMSecurityUtil::checkPathTraversal Path is not absolute!");
		}
		String pathUsingCanonical = null;
		String pathUsingAbsolute = null;
		try {
			pathUsingCanonical = file.getCanonicalPath();
			pathUsingAbsolute = file.getAbsolutePath();
			if(pathUsingCanonical == null || pathUsingAbsolute == null || !pathUsingCanonical.equals(pathUsingAbsolute))
			{
				toreturn = true;
				AMLog.debug("AMSecurityUtil::checkPathTraversal Canonical and Absolute path are not equal!");
			}
			else
			{
					if(path.contains("../") || path.contains("..\\"))
					{
						toreturn = true;
						AMLog.debug("AMSecurityUtil::checkPathTraversal Path containe either ..\\ or ../");
					}
			}
		} catch (Exception e) {
			toreturn = true;
			AMLog.debug("AMSecurityUtil::checkPathTraversal path cannot be resolved! :: Error Message"+e.getMessage());
			e.printStackTrace();
		}
		AMLog.debug("AMSecurityUtil::checkPathTraversal Path: "+path+", "+toreturn);
		return toreturn;
	}
	
	/**
	 * Generates a 32-character key, inserting the PROBEKEY row when getProbeKey finds none and
	 * updating it otherwise. The key is encrypted by AMEncryption and then by the database AES
	 * function with ENCODEKEY, the reverse of the two decrypt steps in getProbeKey. The cache
	 * takes the new key only after the SQL succeeds; on failure the previous cached key, possibly
	 * null, is returned. fromSystemCall adds an audit record.
	 */
	public static String insertOrUpdateProbekey(boolean fromSystemCall)
	{
		try
		{
			String randomKey = getAlphaNumericValue(32);
			if(getProbeKey() == null)
			{
				AMConnectionPool.executeUpdateStmt("insert into DBPOLL  values ('PROBEKEY',"+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(randomKey)+"'", "'"+Constants.ENCODEKEY+"'")+")");
				AMLog.debug("AMSecurityUtil::insertOrUpdateProbekey probeKey inserted!");
			}
			else
			{
				AMConnectionPool.executeUpdateStmt("UPDATE DBPOLL SET VALUESTRING = "+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(randomKey)+"'", "'"+Constants.ENCODEKEY+"'")+" where KEYSTRING='PROBEKEY'");
				AMLog.debug("AMSecurityUtil::insertOrUpdateProbekey probeKey updated!");
			}
			probeKey = randomKey;
			if(fromSystemCall) 
				{
					AuditUtil auditUtil=new AuditUtil();
					auditUtil.addChangestoAudit(256, 0L, "am.webclient.probregistrationkey.success.msg", new String[] {}, System.currentTimeMillis());
				}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return probeKey;
	}
	
	/**
	 * Cached after the first successful read; decrypts in SQL with ENCODEKEY, then with
	 * AMEncryption. No row gives null and the next call queries again.
	 */
	public static String getProbeKey()
	{
		if(probeKey != null)
		{
			return probeKey;
		}
		String query = "select "+DBQueryUtil.AES_DECRYPT("VALUESTRING", "'"+Constants.ENCODEKEY+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='PROBEKEY'";
		try
		{
			ResultSet res = AMConnectionPool.executeQueryStmt(query);
			try {
				if(res.next())
				{
					probeKey = AMEncryption.decrypt(res.getString("VALUE"));
				}
			} finally {
				if(res != null) res.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return probeKey;
	}

	/**
	 * Returns returnPath as given, not its canonical form, when that form starts with the first
	 * whitelist entry it matches and holds no dot-dot segment; the loop stops at that first
	 * matching entry. Otherwise it returns errorPath when set and different from returnPath, else
	 * the access-restricted page. With whitelist "/jsp/", "/jsp/../admin/x" canonicalizes to
	 * "/admin/x" and is refused, and "/jsp/a.jsp?next=../x" keeps its query and is refused for
	 * "../". A null returnPath or whitelist yields errorPath or null.
	 */
	public static String validateActionForward(String returnPath, String errorPath, String... whiteListurls) {

		String uri = null;
		if (returnPath != null && whiteListurls != null) {
			try {
				uri = geCanonicalizedURI(returnPath);
				for (int i = 0; i < whiteListurls.length; i++) {
					if (uri.startsWith(whiteListurls[i])) {
						if(uri.contains("../") ||  uri.contains("/..") || uri.contains("\\..") || uri.contains("..\\")) {
							AMLog.debug("ERROR : AMSecurityUtil::validateActionForward : [ReturnPath contains vulnerable characters!]");
						}else{
							return returnPath;
						}
						break;
					}
				}
				
				String error_path = "/jsp/formpages/AccessRestricted.jsp";
				if(errorPath != null && !errorPath.equals(returnPath)){
					error_path = errorPath;
				}
				AMLog.logFilterDebug("ERROR : AMSecurityUtil::validateActionForward : [Return Path is not allowed or safe!]"
						+"\nreturn_path    : "+returnPath+"\nvalidated_path : "+uri+"\nwhitelist      : "+Arrays.toString(whiteListurls)+"\nerror_path     : "+error_path+"\n");
				return error_path;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when canonicalization throws, e.g. URLDecoder on a malformed escape such as
			// "%zz"; errorPath may be null here.
			return errorPath;
		} else {
			if (errorPath != null) {
				return errorPath;
			}
		}
		return null;
	}
	
	/**
	 * Splits at the first '?', decodes and normalizes the path part once, and re-appends the query
	 * string untouched. URLDecoder turns "%2e%2e" into ".." and '+' into a space before normalize
	 * runs. When normalize returns null for a path above the root, such as "/../x", the
	 * concatenation yields the text "null".
	 */
	public static String geCanonicalizedURI(String returnPath) throws Exception
	{
		String queryParam = "";
		String toReturn;
		int pos = returnPath.indexOf('?');
		if (pos>= 0) {
			toReturn = returnPath.substring(0,pos); //No I18N
			queryParam = returnPath.substring(pos);
		} else {
			toReturn = returnPath;
		}
		toReturn = URLDecoder.decode(toReturn , StandardCharsets.UTF_8.toString()); //No I18N
		toReturn = normalize(toReturn, true,false); //No I18N
		toReturn += queryParam;
		return toReturn;
	}

	public static String validateActionForward(String returnPath, String... whiteListurls) {
		return validateActionForward(returnPath, null, whiteListurls);
	}

	/**
	 * Keeps the leading slash that normalize adds.
	 */
	public static String normalize(String path, boolean replaceBackSlash)
    {
        return normalize(path, replaceBackSlash, true);
    }

    /**
     * Normalize relative path.
     * @param path Relative path to normalize
     * @param replaceBackSlash Should '\\' be replaced with '/'
     * @param addLeadingSlash should a leading slash be added if missing
     * @return normalized path, or null if the path goes above its root
     */
    public static String normalize(String path, boolean replaceBackSlash, boolean addLeadingSlash) {

        if (path == null) {
            return null;
        }

        // Create a place for the normalized path
        String normalized = path;

        if (replaceBackSlash && normalized.indexOf('\\') >= 0) {
            normalized = normalized.replace('\\', '/');
        }

        // Work on a path with a leading slash; it is removed again at the end if not wanted
        boolean leadingSlashAdded = false;
        // Working with a leading slash lets "/../" at index 0 mark an escape above the root and
        // guarantees the parent search below finds a slash.
        if (!normalized.startsWith("/")) { // NOI18N
            normalized = "/" + normalized;  // NOI18N
            leadingSlashAdded = true;
        }

        // Add a trailing slash if the path ends with "/." or "/.."
        boolean addedTrailingSlash = false;
        // A final "." or ".." segment gets a slash so the loops below see it: "/a/b/.." becomes
        // "/a/b/../", then "/a/", and the slash is removed again at the end, giving "/a".
        if (normalized.endsWith("/.") || normalized.endsWith("/..")) {  // NOI18N
            normalized = normalized + "/";  // NOI18N
            addedTrailingSlash = true;
        }

        // Deal with '//'
        while (true) {
            // Collapses one duplicate slash per pass: "/a///b" becomes "/a/b".
            int index = normalized.indexOf("//"); // NOI18N
            if (index < 0) {
                break;
            }
            normalized = normalized.substring(0, index)
                + normalized.substring(index + 1);
        }

        // Deal with '/./' NOI18N
        while (true) {
            // Drops the "/." of each "/./": "/a/./b" becomes "/a/b".
            int index = normalized.indexOf("/./"); // NOI18N
            if (index < 0) {
                break;
            }
            normalized = normalized.substring(0, index)
                + normalized.substring(index + 2);
        }

        // Deal with '/../'
        while (true) {
            // Removes a segment and its following "/..": in "/a/b/../c" the match is at 4, the
            // previous slash at 2, and "/a" + "/c" gives "/a/c".
            int index = normalized.indexOf("/../"); // NOI18N
            if (index < 0) {
                break;
            }
            if (index == 0) {
                // Reached for inputs such as "/../x" or "a/../.." once the steps above reduce them
                // to a leading "/../".
                return (null);  // Trying to go outside our context
            }
            // get the start of the parent path
            int index2 = normalized.lastIndexOf('/', index - 1);
            normalized = normalized.substring(0, index2)
                + normalized.substring(index + 3);
        }

        // Remove the trailing slash added above
        if (normalized.length() > 1 && addedTrailingSlash) {
            // The length test keeps "/" from becoming empty: "/a/.." reduces to "/" and stays "/".
            normalized = normalized.substring(0, normalized.length() -1);
        }

        // A slash is removed here only when it was added above, so "a/b" returns "a/b" while
        // "/a/b" keeps its slash.
        if (!addLeadingSlash && leadingSlashAdded) {
            // strip off leading '/'
            normalized = normalized.substring(1);
        }

        return normalized;
    }

    /**
     * Reads one object from the given stream, allowing only arrays, the given
     * type, String, Number subclasses and the classes in 'safeClasses' to be
     * deserialized, and limiting the number of bytes read from the stream.
     *
     * @param <T> object type being read
     * @param type type of object being read
     * @param safeClasses list of classes which are allowed
     * @param maxObjects maximum number of objects to resolve, -1 for no limit
     * @param maxBytes maximum number of bytes to read from the stream
     * @param in the input stream to be read from
     *
     * @return object read from in, or null if reading failed
     *
     * @throws IOException
     *
     * @throws ClassNotFoundException
     */
    public static<T> T safeReadObject(final Class<?> type,final List<Class<?>> safeClasses,final long maxObjects, final long maxBytes,
            final InputStream in) throws IOException,
        ClassNotFoundException
    {
        // Counts bytes as they are read and throws SecurityException once more than maxBytes have
        // come through; exactly maxBytes is allowed. The check runs after the read, so the bytes
        // that cross the limit have already been consumed.
        final FilterInputStream limitedIn
            = new FilterInputStream(in)
        {
            private long len = 0;
            
            @Override
            public int read() throws IOException{
                // End of stream (-1) is not counted.
                int val = super.read();
                if(val != -1) {
                    ++len;
                    checkLength();
                } 
                return val;
            }

            @Override
            public int read(byte[] b, int off, int length) throws IOException {
                // A zero or negative result adds nothing.
                int val = super.read(b, off, length);
                if(val > 0) {
                    len += val;
                    checkLength();
                }
                return val;
            }

            private void checkLength() throws IOException
            {
                if(len > maxBytes)
                {
                    throw new SecurityException(
                            "Security violation: " // NOI18N
                            + "attempt to deserialize too many bytes from " // NOI18N
                            + "stream. Limit is " + maxBytes); // NOI18N
                }
            }
        };

        // ObjectInputStream reads the stream header in its constructor, outside the try below, so
        // a missing or corrupt header, or a header beyond maxBytes, propagates to the caller
        // instead of yielding null.
        final ObjectInputStream ois = new ObjectInputStream(limitedIn)
        {
            private int objCount = 0;
            // Must be enabled for resolveObject to be called; this field initializer runs during
            // construction, after the header read.
            boolean resolveEnabled = enableResolveObject(true);
            @Override
            protected Object resolveObject(Object obj) throws IOException {
                // The comparison uses the count before this object, so maxObjects 2 lets three
                // objects through and the fourth throws; -1 disables the limit.
                if(maxObjects == -1 || (objCount++) <= maxObjects) {
                    Object object = super.resolveObject(obj);
                    
                    return object;
                } else {
                    throw new SecurityException(
                        "Security violation: " // NOI18N
                        + "attempt to deserialize too many objects from " // NOI18N
                        + "stream. Limit is " + maxObjects); // NOI18N
                }                    
            }

            @Override
            protected Class<?> resolveClass(ObjectStreamClass osc) throws IOException,
                ClassNotFoundException
            {
                // Allowed: any array class, exactly type and not its subclasses, String, any
                // subclass of Number, and classes listed in safeClasses by equality. Boolean and
                // Character are not Numbers, so they must be listed; any other class throws
                // SecurityException before an instance is built.
                Class<?> clazz = super.resolveClass(osc);
                if(!(clazz.isArray()
                        || clazz.equals(type)
                        || clazz.equals(String.class)
                        || Number.class.isAssignableFrom(clazz)
                        || safeClasses.contains(clazz)))
                    throw new SecurityException(
                            "Security violation: attempt to deserialize " +
                            "unauthorized " + clazz);
                return clazz;
            }
        };

        // Every exception from readObject, including the SecurityExceptions above, is printed and
        // turned into null, the same result as a stream holding a null. The cast is unchecked, so
        // a wrong type surfaces as ClassCastException at the caller's assignment.
        try
        {
            return (T) ois.readObject();
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        finally
        {
            // Closing ois closes limitedIn and through it the caller's stream.
            try
            {
                if(ois != null)
                {
                	ois.close();
                }
            }
            catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        return null;
    }

    /**
     * Rereads AM_WhitelistedCommands.conf on every call and compares the command against the
     * property values, not the keys, by exact string equality; a line "k=cmd a" admits exactly
     * "cmd a". A missing file or a null command gives false.
     */
    public static boolean isWhitelistedCommand(String command)
    {
    	try {
    		Properties whitelistedCommands = new Properties();
    		String filePath = System.getProperty("webnms.rootdir") + File.separator + "conf"+ File.separator + "AM_WhitelistedCommands.conf";
    		try (FileInputStream fis = new FileInputStream(new File(filePath))) {
    			whitelistedCommands.load(fis);
    		}
    		if(!whitelistedCommands.containsValue(command)){
				return false;
			}
    	}
    	catch (Exception e) {
			AMLog.debug("Exception while checking for the whiteisted commands. Command received= "+command+" | Exception= "+e.getMessage());
			e.printStackTrace();
			return false;
		}
    	return true;
    }
    
      /**
      * This method is used to check whether insecure connector is enabled or not and cache it
      * @return boolean,variable 
      * if it is true, insecure connector is present. otherwise, insecure connector is not present. 
      */
     public static boolean isHTTPEnabled(){
    	
    	 if(httpPortConnectorPresent != null){
    		 return httpPortConnectorPresent;
    	 }
    	 
   		 // Cached as false before the lookup, so if the MBean query fails the false stays cached
   		 // and later calls do not retry.
   		 httpPortConnectorPresent = false;
    	 try{
    		        // Uses the first registered MBeanServer and the Catalina Service MBean's
    		        // connector list; a connector whose secure attribute reads false marks plain
    		        // HTTP as present.
    		        MBeanServer mBeanServer = (MBeanServer)MBeanServerFactory.findMBeanServer(null).get(0);
    	            ObjectName[] objNames = (ObjectName[])mBeanServer.getAttribute(new ObjectName("Catalina" + ":" + "type"+ "=" + "Service"), "connectorNames");
    	            for(ObjectName on : objNames){
    	            	Object secure = mBeanServer.getAttribute(on, "secure");	            
    	            	if(!Boolean.valueOf(secure.toString())){
    	            		httpPortConnectorPresent = true;              		
    	            	}
    	            }
    	 }
    	 catch(Exception e){
    		 e.printStackTrace();
    	 }
    	 
    	  return httpPortConnectorPresent;
    	  
     }
    
     
     /**
     * This method is used to get sslEnabledProtocols for sslConnector and cache it
     * @return String
     */
    public static String getsslEnabledProtocols(){
    
        // Cached once non-null; when several connectors report protocols, the last one in
        // connectorNames order wins, and a null result is not cached.
        if(sslEnabledProtocols != null){
           return sslEnabledProtocols;
         }
        try{
                MBeanServer mBeanServer = (MBeanServer)MBeanServerFactory.findMBeanServer(null).get(0);
                ObjectName[] objNames = (ObjectName[])mBeanServer.getAttribute(new ObjectName("Catalina" + ":" + "type"+ "=" + "Service"), "connectorNames");
                for(ObjectName on : objNames){
                    
                    Object protocols = mBeanServer.getAttribute(on, "sslEnabledProtocols");
                    if(protocols != null){
                           sslEnabledProtocols = String.valueOf(protocols);
                           }
                }
        }
         catch(Exception e){
             e.printStackTrace();
         }

       return sslEnabledProtocols;
    
    }
    
    /**
     * A name must be non-empty, match the regex as a whole, contain no backslash, "--" or "$$",
     * and not start or end with a space. In the default regex "\\:" escapes the colon rather than
     * excluding a backslash, which is why backslash is rejected separately.
     * am.name.validation.regex in the blacklist file overrides the regex. "Web Server 1" passes;
     * "a--b" and " x" fail.
     */
    public static Boolean isValidName(String name){
    	Boolean toReturn = false;
    	String nameValidationRegex="[^/\\:;|\\[\\]=,*?<>\"`%'^]+";
    	
    	if (name == null) {
    		return toReturn;
    	}
		try {
			nameValidationRegex = getBlackListCommandProp("am.name.validation.regex",nameValidationRegex); //No I18N
	    	if(name.matches(nameValidationRegex) && 
	    			(!name.contains("\\")) && (!name.contains("--")) && (!name.contains("$$")) && //No I18N
	    			(!name.startsWith(" ")) && (!name.endsWith(" "))) { //No I18N
				toReturn = true;
			}
		} catch (Exception e) {
			AMLog.debug("AMSecurityUtil :: isValidName() :: Exception occured while validating the name :: "+name+" :: Error Message  :: "+e.getMessage()); //No I18N
			e.printStackTrace();
		}
		return toReturn;
    }

	/**
	 * Value for key from BlackListCommands.properties, or defaultValue when the file or key is
	 * missing.
	 */
	public static String getBlackListCommandProp(String key, String defaultValue) {
		return getProp(blackListFilePath, key, defaultValue);
	}
	
	/**
	 * Loads the file on every call; a missing or unreadable file, or a null key, gives
	 * defaultValue.
	 */
	public static String getProp(String filePath, String key, String defaultValue){
		String value=defaultValue;
		try 
		{
	    		Properties blackListedCommands = new Properties();
	    		
				try (FileInputStream fis = new FileInputStream(filePath)) {
					blackListedCommands.load(fis);
				}
				value = blackListedCommands.getProperty(key, defaultValue);
		} 
		catch (Exception e) 
		{
			AMLog.debug("AMSecurityUtil :: getBlackListCommandProp() : "+filePath+"|"+key+"|"+defaultValue);
			e.printStackTrace();
		}
		return value;
	}
    
	/**
	 * 
	 * @param value
	 * @param regexKey --> key to fetch the regex value 
	 * @param security_regex_xml --> if true, use the regex rule defined in security-regex-rules.xml otherwise use BlackListCommands.properties
	 */
	public static boolean matchPattern(String value, String regexKey, boolean security_regex_xml)
	{
		boolean isMatch = false;
		
		if(value != null && regexKey != null){
			String regexValue = "";
			try 
			{
				// Rule mode: SecurityUtil resolves regexKey as a rule name under appWebContext; on
				// a miss the rule's regex is fetched just for the log line.
				if(security_regex_xml){
					isMatch= SecurityUtil.matchPattern(value, regexKey,appWebContext);
					if(!isMatch){
						regexValue = SecurityFilterProperties.getInstance(appWebContext).getRegexRule(regexKey).getValue();	
					}
				}
				else{
					// Properties mode: the key itself is the fallback, so when the file has no
					// such entry the key text is used as the regex; validateQuery and the origin
					// checks below rely on this by passing a regex as regexKey. For the
					// display-name key the built-in default regex is used instead.
					regexValue = getBlackListCommandProp(regexKey, regexKey);
					
					if(regexValue==null || regexValue.isEmpty() || regexValue.equals(regexKey))
					{
						AMLog.debug("AMSecurityUtil::matchPattern : "+regexKey+". Regex value is invalid/same : "+regexValue);
						if(regexKey.equals(AMSecurityUtil.AM_DISPLAYNAME_REGEXKEY))
						{
							regexValue = AMSecurityUtil.default_AM_DISPLAYNAME_REGEXVALUE;
						}
					}
					isMatch = SecurityUtil.matchPattern(value, regexValue);	
				}
			} catch (Exception e) {
				AMLog.debug("AMSecurityUtil.matchPattern Not Matches! : Value:["+value+"], RegexKey:["+regexKey+"], RegexValue:["+regexValue+"], Security_regex_xml:["+security_regex_xml+"].");
				isMatch = false;
				e.printStackTrace();
			}

			if(!isMatch){
				AMLog.debug("AMSecurityUtil.matchPattern Not Matches! : Value:["+value+"], RegexKey:["+regexKey+"], RegexValue:["+regexValue+"], Security_regex_xml:["+security_regex_xml+"].");
			}
			return isMatch;
		}else{
			AMLog.debug("AMSecurityUtil.matchPattern Invalid values! : Value:["+value+"], RegexKey:["+regexKey+"], Security_regex_xml:["+security_regex_xml+"].");
			isMatch = false;
		}
		
		return isMatch;
	}
	
	/**
	 * Properties-file mode of the method above.
	 */
	public static boolean matchPattern(String value, String regexKey)
	{
		return matchPattern(value, regexKey,false);
	}
	
  //AM_DISPLAYNAME_REGEXKEY is used as key for fetching the regular expression from BlackListCommands.properties
  //default_AM_DISPLAYNAME_REGEXVALUE is used when no valid expression is configured there
	
	public static boolean matchDisplayNamePattern(String value) {
		return matchPattern(value, AMSecurityUtil.AM_DISPLAYNAME_REGEXKEY);
	}
	
	/**
	 * Returns the value unchanged when it satisfies the am.query.orderby.list rule; a mismatch or
	 * an exception gives null.
	 */
	public static String matchOrderByPattern(String value){
		
		try {
			
			boolean isMatch= matchPattern(value, "am.query.orderby.list",true);
			if(isMatch){
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.debug("AMSecurityUtil.matchOrderByPattern Not Matches! : Value:["+value+"], Regex:[am.query.orderby.list]");
		return null;
	}
	
	public static String getPublishKey(String keyString)
	{
		return getPublishKey(keyString,true);
	}

	/**
	 * Value or null, tested with SecurityUtil.isValidPattern against the table-name regex.
	 */
	public static String matchTableNamePattern(String value){
		
		try {
			boolean isMatch= SecurityUtil.isValidPattern(value, AMSecurityUtil.APM_TABLENAME_REGEX);
			if(isMatch){
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.debug("AMSecurityUtil.matchTableNamePattern Not Matches! : Value:["+value+"], Regex:["+AMSecurityUtil.APM_TABLENAME_REGEX+"]");
		return null;
	}
	
	/**
	 * Accepts comma-separated column lists such as "NAME, ID"; a mismatch returns null.
	 */
	public static String matchColumnNamesPattern(String value){
        
        try {
            boolean isMatch = SecurityUtil.isValidPattern(value, AMSecurityUtil.COLUMNSLIST_REGEX);
            if(isMatch){
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMLog.debug("AMSecurityUtil.matchTableNamePattern Not Matches! : Value:["+value+"], Regex:["+AMSecurityUtil.APM_TABLENAME_REGEX+"]");
        return null;
    }
	
	/**
	 * Same test through java.util.regex matches, logging with StartUtil.printStr instead of AMLog;
	 * a null value throws inside the try and returns null.
	 */
	public static String matchTableNamePatternUsedinScripts(String value)
	{
		try
		{
			Pattern p = Pattern.compile(AMSecurityUtil.APM_TABLENAME_REGEX);
			Matcher m = p.matcher(value);
			if(m.matches())
			{
				return value;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		StartUtil.printStr("AMSecurityUtil.matchTableNamePatternUsedinScripts Not Matches! : Value:["+value+"], Regex:["+AMSecurityUtil.APM_TABLENAME_REGEX+"]");
		return null;
	}
	
	/**
	 * The regex is passed directly to SecurityUtil.matchPattern, not looked up as a key.
	 */
	public static String matchResourceTypeNamePattern(String value) {
		try {
			boolean isMatch = SecurityUtil.matchPattern(value, AM_RESOURCETYPE_REGEXVALUE);
			if (isMatch) {
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		StartUtil.printStr("AMSecurityUtil.matchResourceTypeNamePattern Not Matches! : Value:[" + value + "], Regex:["
				+ AM_RESOURCETYPE_REGEXVALUE + "]");
		return null;
	}

	/**
	 * Keeps characters of the resource-type set one at a time: "Oracle#DB(1)" gives "OracleDB(1)",
	 * and non-ASCII letters are dropped. A null input throws inside the try and returns an empty
	 * string.
	 */
	public static String getValidResourceTypeName(String valueWithSplChar){
		String finalstr = "";
		try {
			char[] typeArray = valueWithSplChar.toCharArray();
			Pattern typePattern = Pattern.compile(AM_RESOURCETYPE_REGEXVALUE);
			for (int i = 0; i < typeArray.length; i++) {
				Matcher m = typePattern.matcher("" + typeArray[i]);
				if (m.find()) {
					finalstr = finalstr.concat("" + typeArray[i]);
				}
			}
			StartUtil.printStr("AMSecurityUtil.getValidResourceTypeName valid value to return " + finalstr
					+ ", Regex:[" + AM_RESOURCETYPE_REGEXVALUE + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalstr;
	}
	/**
	 * Unlike its sibling methods, a mismatch returns an empty string rather than null.
	 */
	public static String matchAttributesExpressionPattern(String value){
		
		try {
			boolean isMatch= SecurityUtil.isValidPattern(value, AMSecurityUtil.APM_EXPRESSION_REGEX);
			if(isMatch){
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.debug("AMSecurityUtil.matchTableNamePattern Not Matches! : Value:["+value+"], Regex:["+AMSecurityUtil.APM_EXPRESSION_REGEX+"]");
		return "";
	}
	
	/**
	 * Value or null against the am.querymonitor.Database rule.
	 */
	public static String matchDatabaseNamesInQuerymonitor(String value)
	{
		try
		{
			boolean isMatch= matchPattern(value, "am.querymonitor.Database",true);
			if(isMatch)
			{
				return value;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AMLog.debug("AMSecurityUtil.matchDatabaseNamesInQuerymonitor Not Matches! : Value:["+value+"], Regex:["+"am.querymonitor.Database"+"]");
		return null;
	}

	/**
	 * 
	 * @param keyString - Key String to be retrieved form DBPoll table
	 * @param generateKeyIfNotAvailable - true if it is allowed to generate a new Key if unavailable or false if not
	 * @return the publish key, or null if keyString is not a publish key
	 */
	public static String getPublishKey(String keyString, boolean generateKeyIfNotAvailable) {
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		ResultSet rs = null;
		String publishKey = null;
		
		try{
			// Names outside publishKeyStringList return null without touching the cache or the
			// database; a cached null counts as missing, so the database is read again.
			boolean isValid = publishKeyStringList.contains(keyString);
			if (!isValid) {
				return null;
			}
			else if (publishKeys != null && publishKeys.containsKey(keyString) && publishKeys.get(keyString) != null) {
				publishKey = publishKeys.get(keyString);
			}
			else {
				String qry = "SELECT " + DBQueryUtil.decodeToString("VALUESTRING") + " as PUBLISHKEY from DBPOLL WHERE KEYSTRING=?";
				ps= AMConnectionPool.getPreparedStatement(qry);
				ps.setString(1, keyString);
				
				rs = ps.executeQuery();
				if (rs.next()) {
					publishKey = rs.getString("PUBLISHKEY");
				} 
				else if (generateKeyIfNotAvailable) {//No I18N
					// The new 32-character key is written with the key name bound as a parameter
					// and the encoded value placed in the SQL text.
					publishKey = getAlphaNumericValue(32);
					qry = "INSERT INTO DBPOLL VALUES (?, " + DBQueryUtil.encode(publishKey) +")";
					ps1= AMConnectionPool.getPreparedStatement(qry);
					ps1.setString(1, keyString);
					ps1.execute();					
				}
				// Caching happens only when generation is allowed, so lookups with false, as in
				// isValidPublishKey, read the database each time until a generating call stores
				// the key.
				if(generateKeyIfNotAvailable) {
					setPublishKey(keyString, publishKey);
				}
			}
		}
		catch (Exception ex) {
			AMLog.debug("Error while executing AMSecurityUtil - getPublishKey() : " + ex.getMessage()); //No I18N
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
		return publishKey;
	}

	/**
	 * Silently ignores names outside publishKeyStringList.
	 */
	public static void setPublishKey(String keyString, String valueString) {
		try {
			boolean isValid = publishKeyStringList.contains(keyString);
			if (isValid) {
				publishKeys.put(keyString, valueString);
			}
		} catch (Exception ex) {
			AMLog.debug("Error while executing AMSecurityUtil - setPublishKey() : " + ex.getMessage()); //No I18N
			ex.printStackTrace();
		}
	}
	
	/**
	 * Regenerates a key: a new 32-character value replaces the stored one through UPDATE and then
	 * the cache; unknown names return null.
	 */
	public static String updatePublishKey(String keyString) {
		PreparedStatement ps = null;
		String publishKey = null;
		try {
			boolean isValid = publishKeyStringList.contains(keyString);
			if (!isValid) {
				return null;
			}
			publishKey = getAlphaNumericValue(32);
			String qry = "UPDATE DBPOLL SET VALUESTRING = " + DBQueryUtil.encode(publishKey)+ "WHERE KEYSTRING=?";
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, keyString);
			ps.execute();
			setPublishKey(keyString, publishKey);
		} catch (Exception ex) {
			AMLog.debug("Error while executing AMSecurityUtil - regeneratePublishKey() : " + ex.getMessage()); //No I18N
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return publishKey;
	}
	
	/**
	 * True when keyString is a known name and valueString equals the stored key exactly; an empty
	 * or missing stored key gives false, and no key is generated.
	 */
	public static boolean isValidPublishKey(String keyString, String valueString) {
		try {
			boolean isValidKeyString = publishKeyStringList.contains(keyString);
			if(!isValidKeyString) {
				return false;
			}
			String publishKey = AMSecurityUtil.getPublishKey(keyString,false);
			if(StringUtils.isEmpty(publishKey)) {
				return false;
			}
			
			if(!publishKey.equals(valueString)){
				return false;
			}
		} catch (Exception ex) {
			AMLog.debug("Error while executing AMSecurityUtil - isValidPublishKey() : " + ex.getMessage()); //No I18N
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Covers both the REST and client v3 prefixes; a null argument throws NullPointerException.
	 */
	public static boolean isAPIV3(String normalizedReqURI)
	{
		return normalizedReqURI.startsWith(REST_API_CLIENT_V3_BASEURI) || normalizedReqURI.startsWith(REST_API_EMBER_CLIENT_V3_BASEURI);
	}
	
	public static boolean isRestAPIV3URL(String normalizedReqURI)
	{
		return normalizedReqURI.startsWith(REST_API_CLIENT_V3_BASEURI);
	}
	
	public static boolean isRestAPIV2URL(String normalizedReqURI)
	{
		return normalizedReqURI.startsWith(API_CLIENT_V2_BASEURI);
	}
	
	public static boolean isRestAPIClientV3URL(String normalizedReqURI)
	{
		return normalizedReqURI.startsWith(REST_API_EMBER_CLIENT_V3_BASEURI);
	}	
	
	/**
	 * Paths under "/apm/".
	 */
	public static boolean isEmberURL(String normalizedReqURI)
	{
		return normalizedReqURI.startsWith("/apm/"); //NO I18N
	}
	
	/**
	 * External general and parameter entities are switched off through factory features only when
	 * allowExternalEntity is false; otherwise no features are passed.
	 */
	public static DocumentBuilder getDocumentBuilder(boolean allowInlineEntityExpansion, boolean allowExternalEntity, boolean nameSpaceAware, boolean validating){
		Properties dbfFeatures = null;
		if(!allowExternalEntity){
			dbfFeatures = new Properties();
			dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false); //No I18N
			dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false); //No I18N
		}
		return createDocumentBuilder(allowInlineEntityExpansion,allowExternalEntity,dbfFeatures,nameSpaceAware,validating);
	}

	/**
	 * 
	 * @param allowInlineEntityExpansion : if false, the Xerces entity expansion limit is set to 0, otherwise to 1000
	 * @param allowExternalEntity : if false, external entities are resolved by a DummyEntityResolver
	 * @param dbfFeatures : Document builder features set on the factory
	 * @return DocumentBuilder, or null if it could not be created
	 */
	public static DocumentBuilder createDocumentBuilder(boolean allowInlineEntityExpansion, boolean allowExternalEntity,
			Properties dbfFeatures, boolean nameSpaceAware, boolean validating)
	{
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(nameSpaceAware);
			factory.setValidating(validating);

			// 0 means no entity may be expanded; with allowInlineEntityExpansion the limit is
			// 1000.
			int inlineEntityExpansionCount = 0; // 0 disables entity expansion
			if(allowInlineEntityExpansion)
			{
				inlineEntityExpansionCount = 1000;
			}
			org.apache.xerces.util.SecurityManager manager = new org.apache.xerces.util.SecurityManager();// Xerces specific property
			manager.setEntityExpansionLimit(inlineEntityExpansionCount);
			// Xerces-specific; if the factory rejects this attribute or a feature below, the
			// exception is printed and null is returned.
			factory.setAttribute("http://apache.org/xml/properties/security-manager", manager);
			
			if(dbfFeatures != null)
			{
				for (Object featureName : dbfFeatures.keySet())
				{
					String name = featureName.toString();
					// Values are read through toString and parseBoolean, so Boolean false and the
					// text "false" both work.
					String val = dbfFeatures.get(name).toString();
					boolean value = Boolean.parseBoolean(val);
					factory.setFeature(name, value);
				}
			}

			DocumentBuilder builder= factory.newDocumentBuilder();

			// if external N/W entity expansion should be blocked
			if(!allowExternalEntity)
			{
				// External entities go through DummyEntityResolver rather than the default
				// resolver.
				builder.setEntityResolver(new DummyEntityResolver());
			}
			return builder;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Creates a SAX parser with secure processing on, external entities and external DTD loading off
	 * and entity expansion disabled.
	 * @return javax.xml.parsers.SAXParser instance
	 * @throws Exception
	 */
	public static SAXParser getSecureSAXParser() throws Exception
	{
		// Unsupported features throw out of this method, since it does not catch. The Xerces
		// security manager, with an expansion limit of 0, is set on the parser rather than the
		// factory.
		SAXParserFactory factory = SAXParserFactory.newInstance();

		factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);//No I18N
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);//No I18N
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//No I18N
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);//No I18N

		org.apache.xerces.util.SecurityManager manager = new org.apache.xerces.util.SecurityManager();// Xerces specific property
		manager.setEntityExpansionLimit(0);// Disabling complete entity handling

		SAXParser saxParser= factory.newSAXParser();
		saxParser.setProperty("http://apache.org/xml/properties/security-manager", manager);
		return saxParser;
	}	
	
	/**
	 * Returns the SAX XMLReader from SecurityUtil with the given handler set as content, error and DTD handler.
	 *  
	 * @param handler : handler to set on the reader; may be null.
	 * @return xml reader
	 * @throws Exception
	 */
	public static XMLReader getXMLReader(DefaultHandler handler) throws Exception
	{
		// Only the three handler roles are set; the entity resolver is left as SecurityUtil
		// configured it.
		XMLReader xmlReader = SecurityUtil.getSAXXMLReader();
		if(handler != null)
		{
			xmlReader.setContentHandler(handler);
			xmlReader.setErrorHandler(handler);
			xmlReader.setDTDHandler(handler);
		}

		return xmlReader;
	}

	/**
	 * Each constant's path is built once, when the enum is first used, from webnms.rootdir or
	 * user.dir; getSecureFile compares against its canonical form. Some constants share a path,
	 * e.g. REPORT_BOOK_FOLDER and REPORTBOOK_CONFIG, or RBM_WEBSCRIPTS_TEST and
	 * RBM_TESTSCRIPT_FOLDER.
	 */
	public static enum AMFolders
	{

	APM_HOME_FOLDER(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator ),//No I18N
	APM_LOGS_FOLDER(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "logs" + File.separator ),//No I18N
	APM_LOGS_DEBUG_FOLDER(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "logs" + File.separator + "debug" + File.separator ),//No I18N
	APM_WORKING_FOLDER(System.getProperty("webnms.rootdir") + File.separator ),//No I18N
	APM_BACKUP_FOLDER(System.getProperty("webnms.rootdir") + File.separator +"backup"),//No I18N
	DEBUG_INFO_URL(System.getProperty("webnms.rootdir") + File.separator + "Debug-Info" + File.separator + "URL" + File.separator),//No I18N
	RBM_SCREENSHOTS(System.getProperty("webnms.rootdir") + File.separator + "projects" + File.separator + "webscripts" + File.separator +"ScreenShots"), //No I18N
	RBM_WEBSCRIPTS(System.getProperty("webnms.rootdir") + File.separator + "projects" + File.separator + "webscripts"), //No I18N
	RBM_WEBSCRIPTS_TEST(System.getProperty("webnms.rootdir") + File.separator + "projects" + File.separator + "webscripts" + File.separator +"test"), //No I18N	
	WT_CERTFOLDER(Constants.WT_CERTFOLDER),
	SUPPORT_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "support" + File.separator ),//No I18N
	WIDGETS_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "Widgets" + File.separator ),//No I18N
	WEBCLIENT_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "webclient" + File.separator ),//No I18N
	APIDOCUMENTATION_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "webclient" + File.separator + "APIDocumentation" + File.separator ),//No I18N
	INPRODAD_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "images" + File.separator + "inProdAd" + File.separator ),//No I18N
	TEMP_SS_FOLDER(Constants.SCREENSHOT_TEMP_PATH),
	BULK_DISCOVERY(System.getProperty("webnms.rootdir") + File.separator + "bulkadd"),
	BULK_DISCOVERY_DATA(System.getProperty("webnms.rootdir") + File.separator + "bulkadd" + File.separator + "data" + File.separator),
	USERS_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "users" + File.separator ),//No I18N
	MIBS_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "mibs" + File.separator ),//No I18N
	HOTFIXES_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "hotfixes" + File.separator ),//No I18N
	PATCHES_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "patches" + File.separator ),//No I18N
	IMAGES_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "images" + File.separator ),//No I18N
	IMAGES_MAPS_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "images" + File.separator + "maps"),//No I18N
	CLASSES_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "classes" + File.separator ),//No I18N
	RBM_TESTSCRIPT_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "projects" + File.separator + "webscripts" + File.separator +"test"), //No I18N
	DEBUG_INFO_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "Debug-Info" + File.separator),//No I18N
	DEBUG_INFO_WEBSPHERE(System.getProperty("webnms.rootdir") + File.separator + "Debug-Info" + File.separator + "WebSphere" + File.separator),//No I18N
	HTML_DATA(System.getProperty("webnms.rootdir") + File.separator + "html" + File.separator + "Data" + File.separator),//No I18N
	URL_CERT_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "Cert" + File.separator + "URL" + File.separator),//No I18N
	REPORT_FOLDER(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "Reports" + File.separator),//No I18N
	REPORT_FILES_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "ReportFiles" + File.separator),//No I18N		
	REPORT_BOOK_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "reportbook" + File.separator),//No I18N
	REPORTBOOK_CONFIG(System.getProperty("webnms.rootdir") + File.separator + "reportbook" + File.separator),//No I18N
	DEBUG_INFO_WEBSERVICE(System.getProperty("webnms.rootdir") + File.separator + "Debug-Info" + File.separator + "WebService" + File.separator),//No I18N
	JREMONITOR_THREADUMP_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "html" + File.separator + "Data" + File.separator + "JREMonitor" + File.separator + "ThreadDump" + File.separator),//No I18N
	JBOSSMONITOR_THREADUMP_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "html" + File.separator + "Data" + File.separator + "JBOSSMonitor" + File.separator + "ThreadDump" + File.separator),//No I18N
	USER_UPLOAD_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "userUploads" + File.separator),//No I18N		
	EKS_CONFIG_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "AmazonEKSConfigurations" + File.separator),//No I18N
	AKS_CONFIG_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "AKSConfigurations" + File.separator),//No I18N
	QUICKFIXES_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "quickfixes" + File.separator),//No I18N
	APPLIED_QUICKFIXES_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "appliedQuickFixes" + File.separator),//No I18N
	CONF_QUICKFIX_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "QuickFix" + File.separator),//No I18N
	PATCH_FOLDER(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "Patch" + File.separator),//No I18N
	EXT_AUTO_DOWNLOAD_FSO_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "resources" + File.separator + "FSO" + File.separator),//No I18N
	MIGRATION_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "migration" + File.separator ),//No I18N
	AD_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "images" + File.separator + "inProdAd" + File.separator ),//No I18N
	REBRANDING_IMAGES_SOURCE_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "Rebranding" + File.separator + "images" + File.separator),//No I18N
	REBRANDING_IMAGES_DEST_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "images" + File.separator + "rebranding" + File.separator),//No I18N
	REBRANDING_PRODUCT_IMAGES_DEST_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "images" + File.separator + "integration" + File.separator),//No I18N
	MS365_CONFIG_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "Microsoft365Configurations" + File.separator),//No I18N
	ML_MODELS_FAILOVER_BACKUP_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "mldata" + File.separator + "models" + File.separator + "backUp"),
	ML_MODELS_FAILOVER_OUTPUT_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "mldata" + File.separator + "models" + File.separator + "output"),
	APMINSIGHT_SCREENSHOT(System.getProperty("user.dir") + File.separator + "apminsight" + File.separator + "screenshots" + File.separator),
        APM_CONF(System.getProperty("webnms.rootdir") + File.separator +"conf"),//No I18N
        AM_HOME_CONF(System.getProperty("webnms.rootdir") + File.separator +".."+File.separator + "conf" + File.separator),//No I18N
        USER_CONF(System.getProperty("user.dir")+File.separator+"conf"),//No I18N
        USER_HOME_CONF(System.getProperty("user.dir")+File.separator+".."+File.separator+"conf"+File.separator),//No I18N
	AZURE_FRAMEWORK_XML_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "conf"+ File.separator +"MicrosoftAzureConfigurations"+File.separator),//No I18N
	WPA_FILE_PATH(System.getProperty("webnms.rootdir") + File.separator +"wpa"+File.separator+"Resources"+File.separator),
	OCI_FRAMEWORK_XML_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "conf"+ File.separator +"OracleCloudConfigurations"+File.separator),//NO OI18N
	PROMETHEUS_FRAMEWORK_XML_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "conf"+ File.separator +"Prometheus"+File.separator),//No I18N
	APM_UM_CERTIFICATES(System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+File.separator),//No I18N
	WDM_FOLDER(System.getProperty("user.dir") + File.separator + "WDM" + File.separator),//No I18N
	INSIGHT_RESOURCES(System.getProperty("user.dir") + File.separator + "resources" + File.separator + "apminsight" + File.separator), //No I18N
	INSIGHT_RESOURCES_JAVA(System.getProperty("user.dir") + File.separator + "resources" + File.separator + "apminsight" + File.separator + "java" + File.separator), //No I18N
	INSIGHT_RESOURCES_DOTNET(System.getProperty("user.dir") + File.separator + "resources" + File.separator + "apminsight" + File.separator + "dotnet" + File.separator), //No I18N
	MYSQL_DRIVER_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "lib" + File.separator),//No I18N
	MYSQLPROCESS_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "html" + File.separator + "Data" + File.separator + "MySQLMonitor" + File.separator + "MySqlProcess" + File.separator),//No I18N
	RUM_SCRIPT_FOLDER(System.getProperty("user.dir") + File.separator + "RUM" + File.separator + "script-files" + File.separator + "temp" + File.separator),//No I18N
	AMAZON_CONFIGURATIONS(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "AmazonConfigurations" + File.separator),//No I18N
	DISCOVERY_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "discovery" + File.separator + "ADDM" + File.separator),//No I18N
	URL_DISCOVERY_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "discovery" + File.separator + "URL"),//No I18N
	SAP_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "SAP_JobsTrace"+File.separator),
	GENAI_FOLDER(System.getProperty("webnms.rootdir") + File.separator),//No I18N
	HTML_DIRECTORY(System.getProperty("webnms.rootdir") + File.separator + "html" + File.separator), //No I18N
	
	APMINSIGHT_TEMPLATE_SCRIPTFILES_FOLDER(System.getProperty("user.dir") + File.separator + "apminsight" + File.separator + "script-files" + File.separator), //No I18N
	APMINSIGHT_RESOURCE_SCRIPTFILES_FOLDER(System.getProperty("user.dir") + File.separator + "resources" + File.separator + "insight-script-files" + File.separator), //No I18N
	
	APM_TOMCAT_FOLDER(System.getProperty("webnms.rootdir") + File.separator +"apache"+ File.separator+"tomcat"+File.separator), //No I18N
        UPDATE_QUERY_FOLDER(System.getProperty("webnms.rootdir") + File.separator +"conf"+ File.separator+"updatequeries"+File.separator), //No I18N
        APM_BACKUP_CONFIG_FOLDER(System.getProperty("webnms.rootdir") + File.separator +"backup"+ File.separator+"configfiles"+File.separator),//NO OI18NN
        USER_BACKUP_CONFIG_FOLDER(System.getProperty("user.dir") + File.separator +"backup"+ File.separator+"configfiles"+File.separator),//NO OI18NN
	WINDOWS_AGENT_UPGRADE(System.getProperty("user.dir") + File.separator + "resources" + File.separator + "ServerAgent" + File.separator + "upgrade" + File.separator + "windows"+ File.separator), //No I18N
	LINUX_AGENT_UPGRADE(System.getProperty("user.dir") + File.separator + "resources" + File.separator + "ServerAgent" + File.separator + "upgrade" + File.separator + "linux"+ File.separator), //No I18N
	LOG_MONITORING_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "LogMonitoring" + File.separator), //No I18N
	CLOUD_CONFIGURATIONS_FOLDER(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "cloud" + File.separator); //No I18N

	/**
	 * java.io.File drops the trailing separator of the location.
	 */
	File folderPath = null;
	AMFolders(String location)
	{
		folderPath = new File(location);
	}

	/**
	 * Resolved on each call, so a symbolic link changed on disk is followed at the next call.
	 */
	public String getCanonicalPath() throws IOException{
		return folderPath.getCanonicalPath();
	}

	/** The folder's path as built, not resolved. */
	public String getLocation() {
		return folderPath.getPath();
	}
	}

	/**
	 * With regexKey false the regex field is the pattern itself; with true it names a rule that
	 * SecurityUtil looks up under appWebContext.
	 */
	public static enum AMSafeRegex 
	{
		/**
		 * Letters, digits, hyphen, underscore, comma, space and line breaks.
		 */
		ATTRIBUTE_VALUE("^[A-Za-z0-9\\-_, \\r\\n]+$", false),
		/**
		 * Exactly one of four comparison codes, case-sensitive.
		 */
		CAPACITY_PLANNING_THRESHOLD_CONDITION("^(LT|GT|LE|GE)$", false);
		String regex=null;
		boolean regexKey=false;
		AMSafeRegex(String regex, boolean regexKey)
		{
			this.regex = regex;
			this.regexKey = regexKey;
		}
		public String getRegex()
		{
			return regex;
		}
		public boolean getRegexKey()
		{
			return regexKey;
		}

	}

	/**
	 * Returns the value itself on a match and null otherwise, including for null arguments, unlike
	 * the boolean matchPattern overloads.
	 */
	public static String matchPattern(String value, AMSafeRegex safeRegex)
	{
		boolean isMatch = false;

		if(value != null && safeRegex != null){
			String regexValue = "";
			String regex = safeRegex.getRegex();
			boolean security_regex_xml = safeRegex.getRegexKey();
			try 
			{
				if(security_regex_xml){
					isMatch= SecurityUtil.matchPattern(value, regex,appWebContext);
					if(!isMatch){
						regexValue = SecurityFilterProperties.getInstance(appWebContext).getRegexRule(regex).getValue();	
					}
				}
				else{
					regexValue = regex;
					isMatch = SecurityUtil.isValidPattern(value, regex);	
				}
			} catch (Exception e) {
				AMLog.debug("AMSecurityUtil.matchPattern Safe Regex Not Matches! : Value:["+value+"], RegexKey:["+regex+"], RegexValue:["+regexValue+"], Security_regex_xml:["+security_regex_xml+"].");

				e.printStackTrace();
			}

			if(!isMatch){
				AMLog.debug("AMSecurityUtil.matchPattern Safe Regex Not Matches! : Value:["+value+"], RegexKey:["+regex+"], RegexValue:["+regexValue+"], Security_regex_xml:["+security_regex_xml+"].");

				return null;
			}
			else
			{
				return value;
			}

		}else{
			AMLog.debug("AMSecurityUtil.matchPattern Invalid values! : Value:["+value+"], safeRegex :"+ (safeRegex == null ));
			isMatch = false;
		}
		return null;
	}

	public static File getSecureFile(AMFolders folder, String filename) throws Exception
	{
		return getSecureFile(folder, filename, false);
	}

	/**
	 * With fullpath true, filename is taken as a complete path; otherwise it is resolved under the
	 * folder. Either way its canonical path must lie within the folder's canonical path. Otherwise
	 * IOException is thrown, which catches ".." segments and symlinks leading elsewhere.
	 */
	public static File getSecureFile(AMFolders folder, String filename,boolean fullpath) throws Exception
	{
		File temp = null;
		if(fullpath)
		{
			temp = new File(filename);
		}
		else
		{
			temp = new File(folder.getCanonicalPath(), filename);
		}
		// Path.startsWith compares whole name elements, so "/opt/app/logs2/x" is not within
		// "/opt/app/logs". The File returned is the uncanonicalized one, so "a/../a/x.txt" is
		// accepted and returned in that form.
		if(temp!= null && temp.getCanonicalPath() != null && temp.getCanonicalFile().toPath().startsWith(folder.getCanonicalPath()))
		{
			return temp;
		}
		else
		{
			throw new IOException("AMSecurityUtil.getSecureFile:: File location not as expected. \nFilename  : "+filename+"\nFolder    : "+folder.getCanonicalPath()+"\nFilepath  : "+temp);
		}
	}

	/**
	 * As getSecureFile(AMFolders, String, boolean), for a folder given by its path.
	 */
	public static File getSecureFile(String folderPath, String filename,boolean fullpath) throws Exception
	{
		// A relative folderPath is resolved against the working directory by getCanonicalPath; the
		// same element-wise prefix test applies.
		File folder = new File(folderPath);
		File temp = fullpath ? new File(filename) : new File(folder, filename);
		if(temp.getCanonicalFile().toPath().startsWith(folder.getCanonicalPath()))
		{
			return temp;
		}
		throw new IOException("AMSecurityUtil.getSecureFile:: File location not as expected. \nFilename  : "+filename+"\nFolder    : "+folder.getCanonicalPath()+"\nFilepath  : "+temp);
	}

	public static String maskEmail(String email) {

		if(!SecurityUtil.isValid(email)) {
			return email;
		}

		int start = 1;
		int end = email.indexOf('@') - 1;
		int maskLength = end - start; 

		if (maskLength == 0) {
			maskLength++;
			end++;
		}

		String mask = StringUtils.repeat('*', maskLength);

		return StringUtils.overlay(email, mask, start, end);

	}

	public static String getAppWebContext() {
		return appWebContext;
	}

	public static void setAppWebContext(String appWebContext) {
		AMSecurityUtil.appWebContext = appWebContext;
	}

	/**
	 * Exact, case-sensitive comparison against two built-in account names.
	 */
	public static boolean isInternalUsername(String username)
	{
		return "reportadmin".equals(username) || "systemadmin_enterprise".equals(username);
	}
	
	public static String getNormalizedRequestPath (HttpServletRequest request)
	{
		return SecurityUtil.getRequestPath(request);
	}

	public static boolean isRestAPIServletURL(HttpServletRequest request)
	{
		// The prefix is tested on the normalized path from SecurityUtil, not the raw request URI.
		return getNormalizedRequestPath(request).startsWith("/AppManager/");
	}

	/**
	 * Order matters: the path is normalized, handed to SecurityUtil.handleNullURI, then trimmed of
	 * one trailing slash and one configured prefix before rule lookup.
	 */
	public static String getRequestURIForURLRuleLookup(HttpServletRequest request, SecurityFilterProperties filterProps) 
	{
		String uri = getNormalizedRequestPath(request);
		SecurityUtil.handleNullURI(uri, request);
		uri = ignoreURIPrefixAndTrailingSlash(uri, filterProps);
		return uri;
	}
	
	static String ignoreURIPrefixAndTrailingSlash(String uri, SecurityFilterProperties filterProps)
	{
		if(filterProps.ignoreTrailingSlash())
		{
			// Removes one trailing slash and leaves "/" alone: "/a/b/" becomes "/a/b".
			uri = !"/".equals(uri) && uri.endsWith("/")?uri.substring(0,uri.length()-1):uri;
		}
		uri = getPrefixIgnoredURI(uri, filterProps.getURIPrefixToRemove());
		return uri;
	}

	/**
	 * The first listed prefix that matches is removed, by characters rather than path segments,
	 * and a leading slash is restored: with prefix "/app", "/app/x" gives "/x" and "/apple" gives
	 * "/le". A null list returns the URI unchanged.
	 */
	static String getPrefixIgnoredURI(String uri, List<String> ignoreURIPrefixList)
	{
		if(ignoreURIPrefixList!=null)
		{
			for (String ignoreURIPrefix : ignoreURIPrefixList)
			{
				if(uri.startsWith(ignoreURIPrefix))
				{
					uri = uri.substring(ignoreURIPrefix.length(), uri.length());
					break;
				}
			}
			if(!uri.startsWith("/"))
			{
				uri = "/"+uri;
			}
			return uri;
		}
		return uri;
	}

	/**
	 * Stores an IAMSecurityException under its class name as a request attribute, then redirects
	 * to the action rule's redirect-url when one is set, else sends 403. Both calls need an
	 * uncommitted response.
	 */
	public static void redirectUnAuthorizedReq(HttpServletRequest req, HttpServletResponse res, ActionRule actionRule) throws IOException
	{
		req.setAttribute(IAMSecurityException.class.getName(), new IAMSecurityException("UNAUTHORISED"));
		AMLog.logFilterDebug("AMSecurityUtil.redirectUnAuthorizedReq::Operation failed due to deny-operation configuration!");

		if(actionRule != null && actionRule.getCustomAttribute("redirect-url")!=null)
		{
			AMLog.logFilterDebug("AMSecurityUtil.redirectUnAuthorizedReq::Redirecting to : "+actionRule.getCustomAttribute("redirect-url"));
			res.sendRedirect(actionRule.getCustomAttribute("redirect-url"));
		}
		else
		{
			res.sendError(HttpServletResponse.SC_FORBIDDEN,"Unauthorized"); //No I18N
		}
	}

	public static boolean isHeaders_initialized() {
		return headers_initialized;
	}

	public static void setHeaders_initialized(boolean headers_initialized) {
		AMSecurityUtil.headers_initialized = headers_initialized;
	}
	
	/**
	 * Removes PII info from given JSONObject
	 * @param original : original JSONObject
	 * @param regex : key as regex, values with these keys will be excluded.
	 * @return
	 */
	public static JSONObject removePIIfromObject(JSONObject original, String regex)
	{
		JSONObject cleanObj = new JSONObject();
		try {
			Pattern p = Pattern.compile(regex);
			Iterator<String> it = original.keys();
			while(it.hasNext())
			{
				String key = it.next();
				Matcher m = p.matcher(key);
				if(!m.find())
				{
					cleanObj.put(key, original.get(key));
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMSecurityUtil | removePIIfromObject | Exception while removing values. Exception= "+e.getMessage());
			e.printStackTrace();
		}
		return cleanObj;
	}
	
	/**
	 * Removes PII info from array of given JSONObject - created clean array with objects
	 * @param original : original JSONObject
	 * @param regex : key as regex, values in objects with these keys will be excluded.
	 * @return
	 */
	public static JSONArray removePIIfromArray(JSONArray original, String regex)
	{
		JSONArray cleanArr = new JSONArray();
		try {
			JSONObject cleanObj = new JSONObject();
			for(int i=0; i<original.length(); i++)
			{
				cleanObj = removePIIfromObject(original.getJSONObject(i), regex);
				cleanArr.put(cleanObj);
			}
		} catch (Exception e) {
			AMLog.debug("AMSecurityUtil | removePIIfromObject | Exception while removing values. Exception= "+e.getMessage());
			e.printStackTrace();
		}
		return cleanArr;
	}

	/**
	 * Replaces disallowed characters in input
	 * @param original
	 * @return replaced string
	 */
	public static String replaceSpecialCharsInDisplayName(String original) {
		original = FormatUtil.decodeSplCharacters(original);
		original = original.replaceAll("[^\\p{L}\\p{N}\\.\\-\\_\\ ]", "_");
		return original;
	}
	
	/**
	 * Boolean form of the pattern check; exceptions count as no match.
	 */
	public static boolean isPatternMatched(String value, String regex)
	{
		try
		{
			boolean isMatch= SecurityUtil.isValidPattern(value, regex);
			if(isMatch){
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AMLog.debug("AMSecurityUtil.isPatternMatched Not Matches! : Value:["+value+"], Regex:["+regex+"]");
		return false;
	}
	
	public static void setResponseHeaders(HttpServletRequest request, HttpServletResponse response)
	{
		try {
        	// On the first call, or the first after headers_initialized is reset, the common CSP
        	// policy is refreshed and HSTS and custom header settings are loaded from global
        	// config. The flag is set last, so a failure before it leads to another attempt on the
        	// next request.
        	if(!isHeaders_initialized())
        	{
        		CSPHeaders.refreshCommonCSPPolicy();
        		hsts_HEADER_STATUS= DBUtil.getGlobalConfigValueasBoolean("am.admin.security.HSTS.header");
        		hsts_HEADER_VALUE = DBUtil.getGlobalConfigValue("am.admin.security.HSTS.value");
        		
        		custom_HEADER_VALUE = DBUtil.getGlobalConfigValue("am.admin.security.custom-headers.value");
        		if(SecurityUtil.isValid(custom_HEADER_VALUE))
        		{
        			AMLog.logFilterDebug("[Initialization] TaintFilterValve.setResponseHeaders : \nCustom headers : "+custom_HEADER_VALUE);
        			// The custom header setting alternates names and values joined by "_del_":
        			// "X-A_del_1_del_X-B_del_2" gives X-A: 1 and X-B: 2.
        			custom_headersArr = custom_HEADER_VALUE.split("_del_");
				}

        		AMLog.logFilterDebug("[Initialization] TaintFilterValve.setResponseHeaders : \nStrict-Transport-Security - "+hsts_HEADER_STATUS+" | "+hsts_HEADER_VALUE);
        		setHeaders_initialized(true);
        	}
        	
        	// If response already committed , don't try to set any header
        	if(!response.isCommitted())
        	{
        		CSPHeaders.setCSPHeader(request, response);        		
        		// HSTS is sent on secure requests that have a configured value; when the HSTS
        		// switch is off, max-age=0 is sent instead of that value.
        		if(request.isSecure() && SecurityUtil.isValid(hsts_HEADER_VALUE))
        		{
        			if(hsts_HEADER_STATUS)
        			{
        				response.setHeader(HSTS_HEADER_NAME, hsts_HEADER_VALUE);
        			}
        			else
        			{
        				response.setHeader(HSTS_HEADER_NAME, "max-age=0");
        			}
        		}
        		
				if(custom_headersArr != null && custom_headersArr.length != 0) {
					// The bound length - 2 ignores a trailing name without a value, and names
					// starting with "access-control" in any case are skipped, leaving CORS headers
					// to the methods below.
					for (int i = 0; i <= custom_headersArr.length - 2; i = i + 2) {
						if (custom_headersArr[i] != null && custom_headersArr[i + 1] != null && !(custom_headersArr[i].toLowerCase().startsWith("access-control"))) {
							response.setHeader(custom_headersArr[i], custom_headersArr[i + 1]);
						}
					}
				}
        	}
        }
        catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Sets CORS policy headers for REST api servlet requests whose Origin is in the configured allowed origins
	 * @param resp : Http response object
	 * @param req : Http request object
	 */
	public static void setCorsPolicyHeaders(HttpServletResponse resp, HttpServletRequest req) {
		try {

			// Applies to paths under the REST servlet prefix only; the Origin must equal one
			// comma-separated entry of am.cors.policy.origin exactly, without trimming, so an
			// entry written after ", " keeps its leading space and will not match an Origin sent
			// without it. A missing Origin matches nothing.
			if (AMSecurityUtil.isRestAPIServletURL(req)) {
				HttpServletResponse hresp = resp;
				String crossdomainUrl = DBUtil.getServerConfigValue("am.cors.policy.origin");
				String origin = req.getHeader("Origin");
				if (crossdomainUrl != null && !crossdomainUrl.equals("")) {

					List<String> allowedOrigins = Arrays.asList(crossdomainUrl.split(","));
					if (allowedOrigins.contains(origin)) {
						hresp.setHeader("Access-Control-Allow-Origin", origin);
						hresp.setHeader("Access-Control-Allow-Methods", "GET,OPTIONS,POST");
						hresp.setHeader("Access-Control-Max-Age", "60");
						AMLog.debug("CORS HEADER SET for URI  " + req.getRequestURI() + " Access Allowed to " + crossdomainUrl);
					}
				}
			}

		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Both the Origin and "service" headers must be present and accepted as a pair; addHeader
	 * appends to existing values, while Max-Age is set with setHeader.
	 */
	public static void enableSite24x7CORS(HttpServletRequest request, HttpServletResponse response) {
		try {
			
			String serviceHeaderKey = "service";
			
			String originHeader = request.getHeader("Origin");
			String serviceHeader = request.getHeader(serviceHeaderKey);
			
			
			if (originHeader != null && serviceHeader != null && isValidSite24x7Origin(serviceHeader,originHeader)) {
				response.addHeader("Access-Control-Allow-Origin", originHeader);
				response.addHeader("Access-Control-Allow-Methods", "GET,OPTIONS");
				response.addHeader("Access-Control-Allow-Headers", serviceHeaderKey+",Site24x7UserToken");
				response.setHeader("Access-Control-Max-Age", "60");
				
				AMLog.debug("AMSecurityUtil :: enableSite24x7CORS() :: CORS HEADER SET for v3 URI  " + request.getRequestURI() + " Access Allowed to " + originHeader);
			}
		} catch (Exception e) {
			AMLog.debug("AMSecurityUtil :: enableSite24x7CORS() :: error while enabling CORS for the endpoint: " + request.getRequestURI()+", error: "+e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The service header picks the accepted origin: an exact string for two values and a
	 * word-character subdomain pattern for the local value, the latter passed through
	 * matchPattern, which uses the key text as the regex when no property matches. Unknown
	 * services give false.
	 */
	private static boolean isValidSite24x7Origin(String service,String origin)
	{
		
		boolean isValid = false;
		switch (service) {
		case "site24x7-IN":
			isValid = origin.equals("https://site24x7.in");
			break;
		case "site24x7-LOCAL":
			String regex = "https://(\\w+)\\.devmonitor\\.example";
			isValid = matchPattern(origin, regex);
			break;
		case "site24x7-HDFC":
			isValid = origin.equals("https://tenant.monitor.example");
			break;
		default:
			return false;
		}
		
		return isValid;
	}
	
	/**
	 * Accepts any of the three origins without regard to the service header.
	 */
	public static boolean isValidSite24x7Origin(String origin) {
		String regex = "https://(\\w+)\\.devmonitor\\.example";
		return "https://site24x7.in".equals(origin) || matchPattern(origin, regex) || "https://tenant.monitor.example".equals(origin);
	}

	/**
	 * Loads, sets one key and rewrites the whole file; Properties.store drops comments and
	 * ordering and writes a date comment line. If loading fails, the exception is printed and the
	 * file is rewritten holding only this key.
	 */
	public static void updatePropertyInFile(String filePath, String key, String value) {
		
		Properties properties = new Properties();
		try (FileInputStream inputStream = new FileInputStream(filePath)) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

		properties.setProperty(key, value);

        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            properties.store(outputStream, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
		
	}

	public static void overWriteSSLConfigurationInServer_xml(String key,String value)
	{
		try
		{
			// Edits the backup server XML file, not the live one.
			Document document = SecurityUtil.getDocumentBuilder().parse(new File(RequestUtil.APM_BACKUP_SERVER_XML_FILE));
				Element rootElement=document.getDocumentElement();
				
				NodeList nlist  = rootElement.getElementsByTagName("Connector");		
				int connSize = nlist.getLength();
				if(connSize > 0)
				{
					for (int i = 0; i < connSize; i++)
					{
						Element connEle = (Element) nlist.item(i);
						// Every Connector that names a keystoreFile gets the attribute, so several
						// such connectors are updated together.
						if(connEle.hasAttribute("keystoreFile"))
						{
							connEle.setAttribute(key, value);
						}
					}
				}
				
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				// Serializing the root element alone leaves out anything outside it, such as
				// comments before the root.
				DOMSource source = new DOMSource(rootElement);
				StreamResult result = new StreamResult(new File(RequestUtil.APM_BACKUP_SERVER_XML_FILE).toURI().getPath());
				transformer.transform(source, result);

			}
			catch (Exception e) {
				e.printStackTrace();
			}
	
	}
	
    /**
     * validate must not be null, since a string switch throws NullPointerException; other selector
     * values and failed matches return null. The regex constant goes through matchPattern's key
     * fallback and is used as the pattern itself.
     */
    public static String validateQuery(String validate, String query) {
        switch (validate) {
            case CREATE:
                if (AMSecurityUtil.matchPattern(query, CREATEQUERY_REGEX)) {
                    return query;
                }
                break;
            case SELECT:
                if (AMSecurityUtil.matchPattern(query, SELECTQUERY_REGEX)) {
                    return query;
                }
        }
        return null;
    }

    public static Properties validDBQuery(String queryDetails) {
        // Defaults describe an unknown failure: invalid, method code "P", BAD_REQUEST.
        Boolean isValidQuery = false, isStateChangeQuery = false;
        String errorMessage = FormatUtil.getString("am.query.tool.unknown.exception");
        Properties toReturn = new Properties();
        String methodCall = "P";
        Response.Status responseStatus = Response.Status.BAD_REQUEST;
        try {
            if (!SecurityUtil.isValid(queryDetails)) {
                queryDetails = "";
                errorMessage = FormatUtil.getString("am.query.tool.noquery.exception");
            } else {
                int noOfQueries = 0;
                // Lines beginning with "#" or "--" are skipped and the last remaining line is
                // kept: "-- note\nselect 1" leaves the single query "select 1", while two real
                // lines give the more-than-one error. trim also removes the "\r" of CRLF line
                // ends.
                StringTokenizer tokens = new StringTokenizer(queryDetails, "\n");
                while (tokens.hasMoreTokens()) {
                    try {
                        String query = tokens.nextToken().trim();
                        if (SecurityUtil.isValid(query) && query.indexOf("#") != 0 && query.indexOf("--") != 0) {
                            queryDetails = query;
                            noOfQueries++;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (noOfQueries == 0) {
                    errorMessage = FormatUtil.getString("am.query.tool.noquery.exception");
                } else if (noOfQueries > 1) {
                    errorMessage = FormatUtil.getString("am.query.tool.morequery.exception");
                } else {
                    // Checks run in order: sleep or wait calls are refused first, then in
                    // read-only mode a listed keyword or restricted string, then a "use" prefix.
                    // An accepted query's leading verb picks the method code: select G, insert P,
                    // update U, delete D, and other verbs P with StateChangeQuery true.
                    String query = queryDetails.toLowerCase();
                    if (query.contains("pg_sleep") || query.contains("waitfor")) { //No I18N
                        errorMessage = FormatUtil.getString("am.query.tool.validdefault.exception");
                        responseStatus = Response.Status.FORBIDDEN;
                    } else if (DBUtil.getServerConfigValueasBoolean("am.dbconnection.readonly.enabled") && (validateReadOnlyQuery(queryDetails) || !isValidQuery(queryDetails))) {
                        errorMessage = FormatUtil.getString("am.query.tool.readonly.exception");
                        responseStatus = Response.Status.FORBIDDEN;
                    } else if (query.startsWith("use")) { //No I18N
                        errorMessage = FormatUtil.getString("am.query.tool.usecmd.exception");
                        responseStatus = Response.Status.FORBIDDEN;
                    } else {
                        errorMessage = "NoError";
                        isValidQuery = true;
                        if (query.startsWith("select")) {
                            methodCall = "G";
                        } else if (query.startsWith("insert")) {
                            methodCall = "P";
                            isStateChangeQuery = true;
                        } else if (query.startsWith("update")) {
                            methodCall = "U";
                            isStateChangeQuery = true;
                        } else if (query.startsWith("delete")) {
                            methodCall = "D";
                            isStateChangeQuery = true;
                        }else if(DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup") && query.startsWith("with ")) { //No OI18N  // WITH queries are treated as reads when this setup flag is on
                        	methodCall = "G";
                        }else {
                            methodCall = "P";
                            isStateChangeQuery = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            responseStatus = Response.Status.INTERNAL_SERVER_ERROR;
            AMLog.debug("AMSecurityUtil :: validDBQuery() :: Exception while Wether given query is valid. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Runs on every path. The other values are strings, but ResponseStatus is stored with
            // put as a Response.Status object, which getProperty does not return, so it must be
            // read with get; it keeps BAD_REQUEST when the query is accepted.
            toReturn.setProperty("Status", String.valueOf(isValidQuery));
            toReturn.setProperty("StateChangeQuery", String.valueOf(isStateChangeQuery));
            toReturn.setProperty("ErrorMessage", errorMessage);
            toReturn.setProperty("ValidQuery", queryDetails);
            toReturn.setProperty("MethodCall", methodCall);
            toReturn.put("ResponseStatus", responseStatus);
        }
        return toReturn;
    }
	
	/**
	 * Lookup order: parameter key, parameter in lowercase, header key, header in lowercase; the
	 * first value SecurityUtil.isValid accepts wins. Key "apiKey" checks parameters "apiKey" and
	 * "apikey" before headers.
	 */
	public static String getValidParameterValue(HttpServletRequest request, String key) {
		
		String value = request.getParameter(key);
		if (SecurityUtil.isValid(value)) {
			return value;
		}
		value = request.getParameter(key.toLowerCase());
		if (SecurityUtil.isValid(value)) {
			return value;
		}
		value = request.getHeader(key);
		if (SecurityUtil.isValid(value)) {
			return value;
		}
		value = request.getHeader(key.toLowerCase());
		if (SecurityUtil.isValid(value)) {
			return value;
		}

		return null;
	}
	/**
	 * Same two-step decryption as getProbeKey for the FAILOVERKEY row; cached once non-null.
	 */
	public static String getFailoverKey()
	{
		if(failoverKey != null)
		{
			return failoverKey;
		}
		String query = "select "+DBQueryUtil.AES_DECRYPT("VALUESTRING", "'"+Constants.ENCODEKEY+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='FAILOVERKEY'";
		try
		{
			ResultSet res = AMConnectionPool.executeQueryStmt(query);
			try {
				if(res.next())
				{
					failoverKey = AMEncryption.decrypt(res.getString("VALUE"));
				}
			} finally {
				if(res != null) res.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return failoverKey;
	}
	
	/**
	 * If the factory rejects either access attribute or cannot create a transformer, the exception
	 * is printed and null is returned.
	 */
	public static Transformer getSecureTransformer()
	{
		Transformer trans = null;
		try {
		TransformerFactory fac = TransformerFactory.newInstance();
		fac.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
		fac.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
		trans = fac.newTransformer();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return trans;
	}
	
	/**
	 * Column names may include double quotes for quoted identifiers; a mismatch returns null.
	 */
	public static String matchColumnNamePattern(String value){
		
		try {
			boolean isMatch= SecurityUtil.isValidPattern(value, AMSecurityUtil.APM_COLUMNNAME_REGEX);
			if(isMatch){
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.debug("AMSecurityUtil.matchColumnNamePattern Not Matches! : Value:["+value+"], Regex:["+AMSecurityUtil.APM_COLUMNNAME_REGEX+"]");
		return null;
	}
	
	/**
	 * Value or null against the condition regex, e.g. "STATUS != 1" passes.
	 */
	public static String matchColumnConditionPattern(String value){
		
		try {
			boolean isMatch= SecurityUtil.isValidPattern(value, AMSecurityUtil.APM_CONDITION_REGEX);
			if(isMatch){
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.debug("AMSecurityUtil.matchColumnConditionPattern Not Matches! : Value:["+value+"], Regex:["+AMSecurityUtil.APM_CONDITION_REGEX+"]");
		return null;
	}

	/**
	 * 35 characters: the prefix "RBM" and 32 letters and digits.
	 */
	public static String generateRBMKey() {
		String rbmKey = "";
		try {
			rbmKey = "RBM".concat(getAlphaNumericValue(32));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rbmKey;
	}


}
