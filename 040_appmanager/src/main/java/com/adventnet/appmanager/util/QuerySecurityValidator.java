package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

public final class QuerySecurityValidator {

    private QuerySecurityValidator(){}

    public enum QueryType {
        CREATE,
        SELECT
    }

    private static final String CREATE_QUERY_REGEX = "(?i)^create table (?!.*(?:drop |ALTER |TRUNCATE |delete |update |--|\\*\\*|\\/\\*|\\*\\/|\\/\\/|\\\\\\\\|!!|show\\s+databases|mysql\\.|\\\\l|\\\\g|pgp_|information_schema\\.)).*\\)$";
    private static final String SELECT_QUERY_REGEX = "(?i)^select (?!.*(?:drop |ALTER |TRUNCATE |delete |update |--|\\*\\*|\\/\\*|\\*\\/|\\/\\/|\\\\\\\\|!!|show\\s+databases|mysql\\.|\\\\l|\\\\g|pgp_|information_schema\\.)).*\\)$";

    // Queries matching any of these patterns are permanently blocked
    private static final Pattern COPY_PROGRAM_PATTERN = Pattern.compile("\\bcopy\\b[^;]*\\b(?:to|from)\\s+(?:program\\b|'[^']*'|\"[^\"]*\")", Pattern.CASE_INSENSITIVE);
    private static final Pattern REPEAT_PATTERN = Pattern.compile("\\brepeat\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern HAS_PRIVILEGE_PATTERN = Pattern.compile("\\bhas_\\w+_privilege\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHR_PATTERN = Pattern.compile("\\bchr\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONCAT_PATTERN = Pattern.compile("\\bconcat(?:_ws)?\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern SET_CONFIG_PATTERN = Pattern.compile("\\bset_config\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\bu&\\s*['\"]", Pattern.CASE_INSENSITIVE);

    private static final String[] PERMANENTLY_RESTRICTED_FUNCTIONS = { "$$", "||", "execute ", "dblink", "_to_xml",
            "gen_random_", "generate_series", "waitfor", "postgres_fdw", "mysql_fdw", "oracle_fdw", "lo_", "pg_largeobject",
            "pg_read_", "pg_write_file", "pg_stat_file", "pg_ls_dir", "pg_sleep", "pg_delay", "pg_backend_",
            "pg_terminate_backend", "current_query", "pg_cancel_backend", "pg_relation_", "_advisory_", "lpad", "rpad",
            "pg_has_role", "_is_visible", "pg_get_", "pg_reload_conf", "pg_file_",
            // SQL Server
            "xp_cmdshell", "sp_oacreate", "sp_oamethod", "openrowset", "opendatasource", "bulk insert",
            "xp_dirtree", "xp_fileexist", "xp_regread", "sp_configure"
    };

    private static final Pattern[] PERMANENTLY_RESTRICTED_PATTERNS = {
            COPY_PROGRAM_PATTERN,
            REPEAT_PATTERN,
            HAS_PRIVILEGE_PATTERN,
            CHR_PATTERN,
            CONCAT_PATTERN,
            SET_CONFIG_PATTERN,
            UNICODE_ESCAPE_PATTERN
    };

    private static final String[] PERMANENTLY_RESTRICTED_PATTERN_NAMES = {
            "COPY ... TO/FROM PROGRAM or file",
            "repeat()",
            "has_*_privilege()",
            "chr()",
            "concat()",
            "set_config()",
            "U&'...' Unicode escape literal"
    };

    private static final int MAX_RESTRICTED_FUNCTIONS_IN_MESSAGE = 5;

    private static final String[] RESTRICTED_STRINGS = { "--", "**", "/*", "*/", "//", "\\", "!!", "show databases", "mysql.", "\\l", "\\g", "pgp_", "information_schema.",
            "am_sap_config", "am_scripthostdetails", "am_plugin_authkey", "am_usertokendetails", "servicedesk_restapi", "am_integratedproducts", "am_mypage_publishkeys", "am_myfields_location", "am_userpasswordhistory", "am_domaincontrollers", "am_userpasswordtable", "am_mas_server_ext", "swdetails",
            "am_proxyserverconfig", "am_url", "restapisequence_child_details", "am_wsm_config", "am_saml_adfs_details", "am_oauthprovider", "am_oauth_authcodegrant", "am_oauth_clientcredgrant",
            "am_oauth_resownergrant", "am_web_token_details", "am_apache_config", "hostdetails", "am_ovm_args", "am_rhev_args", "am_vcenter_args", "am_vmhorizon_args", "am_args_", "am_resourceconfig", "am_exportinfo",
            "dbpoll", "usmtable", "am_snmp_ext_info", "am_hostinfo", "am_v1_trapaction", "am_v2_trapaction", "am_v3_trapaction", "am_mailsettings", "am_smsgateway", "am_restapi_action", "am_action_execution_audit",
            "am_execprogram_action_execution", "am_slack_action_execution", "am_ticket_action_execution", "am_email_action_execution"
    };

    private static final Pattern READ_ONLY_QUERY_PATTERN = Pattern.compile(
            "(?i);?\\s*\\(*\\s*(CREATE|ALTER|DROP|TRUNCATE|RENAME|INSERT|UPDATE|DELETE|MERGE|LOCK TABLE|CALL|EXPLAIN PLAN|EXPLAIN ANALYZE|GRANT|REVOKE|ANALYZE|AUDIT|COMMENT|COMMIT|ROLLBACK|SAVEPOINT|SET TRANSACTION|SET ROLE|SHOW|USE|DESCRIBE|COPY)\\b"
    );

    /*
     * Returns true when the given query contains a statement that is not read-only
     * (create, alter, insert, update, delete and the like).
     */
    public static boolean validateReadOnlyQuery(String query) {
        boolean isReadOnlyQuery = false;
        try {
            Matcher matcher = READ_ONLY_QUERY_PATTERN.matcher(query);
            isReadOnlyQuery = matcher.find();
        }
        catch (Exception e) {
            AMLog.debug("QuerySecurityValidator :: validateReadOnlyQuery() :: Exception when validating the given query for read-only operations. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return isReadOnlyQuery;
    }

     /*
     * While executing a query, we can use the below method to find whether
     * the given query contains the restricted strings or not.
     * The restricted string found is written to the audit log.
     */
    public static boolean isValidQuery(String query) {
        if(query ==null){
            return false;
        }
        query = query.toLowerCase();

        // Check restricted values
        for (String checkString : RESTRICTED_STRINGS) {
            if (query.contains(checkString)) {
                AMLog.audit("QuerySecurityValidator :: isValidQuery() :: Restricted Value: "+ checkString + " :: "+"Query contains restricted symbol or keyword");
                return false;
            }
        }
        return true;
    }

    /*
     * Checks whether the given query contains any PERMANENTLY restricted function.
     */
    public static boolean containsPermanentlyRestrictedFunction(String query) {
        return !getPermanentlyRestrictedFunctions(query).isEmpty();
    }

    /*
     * Returns the list of permanently restricted functions/keywords found in the given query.
     * Substring functions are reported with a "*" wildcard on a leading or trailing underscore (e.g. "pg_backend_*"),
     * while regex pattern matches are reported by a human-readable name (e.g. "COPY ... TO/FROM PROGRAM or file").
     */
    public static List<String> getPermanentlyRestrictedFunctions(String query) {
        List<String> restrictedFunctions = new ArrayList<>();
        if (query == null || query.isEmpty()) {
            return restrictedFunctions;
        }
        String lowerQuery = query.toLowerCase();
        for (String restricted : PERMANENTLY_RESTRICTED_FUNCTIONS) {
            if (lowerQuery.contains(restricted)) {
                AMLog.audit("QuerySecurityValidator :: getPermanentlyRestrictedFunctions() :: Restricted Value: " + restricted + " :: Query contains permanently restricted symbol or keyword");
                String displayName = restricted.trim();
                displayName = displayName.startsWith("_") ? "*" + displayName : displayName;
                displayName = displayName.endsWith("_") ? displayName + "*" : displayName;
                restrictedFunctions.add(displayName);
            }
        }
        for (int i = 0; i < PERMANENTLY_RESTRICTED_PATTERNS.length; i++) {
            if (PERMANENTLY_RESTRICTED_PATTERNS[i].matcher(query).find()) {
                AMLog.audit("QuerySecurityValidator :: getPermanentlyRestrictedFunctions() :: Restricted Pattern: " + PERMANENTLY_RESTRICTED_PATTERNS[i].pattern() + " :: Query matches permanently restricted pattern");
                restrictedFunctions.add(PERMANENTLY_RESTRICTED_PATTERN_NAMES[i]);
            }
        }
        return restrictedFunctions;
    }

    /*
     * Builds the exception message for a list of permanently restricted functions.
     * Lists up to MAX_RESTRICTED_FUNCTIONS_IN_MESSAGE functions comma-separated, and
     * appends a notice when more were found in the query.
     */
    public static String getRestrictedFunctionErrorMessage(List<String> restrictedFunctions) {
        int listedCount = Math.min(restrictedFunctions.size(), MAX_RESTRICTED_FUNCTIONS_IN_MESSAGE);
        String functionNames = String.join(", ", restrictedFunctions.subList(0, listedCount));
        if (restrictedFunctions.size() > listedCount) {
            functionNames = FormatUtil.getString("am.query.tool.restricted.functions.more", new String[]{functionNames, String.valueOf(restrictedFunctions.size() - listedCount)});
        }
        return FormatUtil.getString("am.query.tool.restricted.function.exception", new String[]{functionNames});
    }

     /*
     * While executing a query, we can use the below method to find whether
     * the provided query is matching with the pre-defined query pattern or not
     * 
     */
    public static String validateQuery(QueryType queryType, String query){
        switch(queryType){
            case CREATE:
             if(AMSecurityUtil.matchPattern(query, CREATE_QUERY_REGEX)){
                return query;
             }
             break;
            case SELECT:
             if(AMSecurityUtil.matchPattern(query, SELECT_QUERY_REGEX)){
                return query;
             }
             break;
            default:
             break;
        }
        return null;
    }

    /*
     * Validates the Query and returns a Property object which contains the Query and it's details.
     * 1. Checks whether the Query contains restricted functions/symbols.
     * 2. Checks whether the Query is READ-ONLY only when the read-only DB connection is enabled.
     * 3. Checks whether the Query is empty or not and it's type - select/create/alter/etc.
     * 4. When enabled by configuration, CTE (Common Table Expression) based queries are treated as Select queries.
     * 
     * @return Properties - 
             "Status", isValidQuery,
			 "StateChangeQuery", isStateChangeQuery,
			 "ErrorMessage", errorMessage,
			 "ValidQuery", queryDetails,
			 "MethodCall", methodCall,
			 "ResponseStatus", responseStatus
     */
    public static Properties validDBQuery(String queryDetails) {
		
		Boolean isValidQuery = false, isStateChangeQuery = false;
		String errorMessage = FormatUtil.getString("am.query.tool.unknown.exception");
		Properties toReturn = new Properties();	
		String methodCall = "P";
		Response.Status responseStatus = Response.Status.BAD_REQUEST;
		try {
			if(!SecurityUtil.isValid(queryDetails)) {
				queryDetails = "";
				errorMessage = FormatUtil.getString("am.query.tool.noquery.exception");
			}
			else {
				int noOfQueries = 0;
				StringTokenizer tokens = new StringTokenizer(queryDetails, "\n");
				while(tokens.hasMoreTokens()) {
					try {
						String query = tokens.nextToken().trim();
						if(SecurityUtil.isValid(query) && (query.indexOf("#") != 0) && (query.indexOf("--") != 0)) {
							queryDetails = query;
							noOfQueries ++;
						}
					}
					catch (Exception ex) {
						AMLog.debug("QuerySecurityValidator :: validDBQuery() :: Exception when tokenizing the given query. Error Message: " + ex.getMessage());
						ex.printStackTrace();
					}
				}
				if(noOfQueries == 0) {
					errorMessage = FormatUtil.getString("am.query.tool.noquery.exception");
				}
				else if(noOfQueries > 1) {
					errorMessage = FormatUtil.getString("am.query.tool.morequery.exception");
				}
				else {
					String query = queryDetails.toLowerCase();
					List<String> restrictedFunctions = getPermanentlyRestrictedFunctions(queryDetails);
					if (!restrictedFunctions.isEmpty()){
						errorMessage = getRestrictedFunctionErrorMessage(restrictedFunctions);
						// There will be separate message appears based on each of the exception branches, hence sending FORBIDDEN status code always.
						responseStatus = Response.Status.FORBIDDEN;
					}
					else if (DBUtil.getServerConfigValueasBoolean("am.dbconnection.readonly.enabled") && (validateReadOnlyQuery(queryDetails) || !isValidQuery(queryDetails))){
						errorMessage = FormatUtil.getString("am.query.tool.readonly.exception");
						responseStatus = Response.Status.FORBIDDEN;
					}
					else if(query.startsWith("use")){ // Not allowing "use dbName".
						errorMessage = FormatUtil.getString("am.query.tool.usecmd.exception");
						responseStatus = Response.Status.FORBIDDEN;
					}
					else {
						errorMessage = "NoError";
						isValidQuery = true;
						if(query.startsWith("select")) {
							methodCall="G";
						}
						else if(query.startsWith("insert")) {
							methodCall="P";
							isStateChangeQuery = true;
						}
						else if(query.startsWith("update")) {
							methodCall="U";
							isStateChangeQuery = true;
						}
						else if(query.startsWith("delete")) {
							methodCall="D";
							isStateChangeQuery = true;
						}
						else if((DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup") || DBUtil.getGlobalConfigValueasBoolean("am.db.allow.cte.query")) && query.startsWith("with ")) {
							methodCall="G";
						}
						else {	// for queries like create, alter, truncate, call, show, and others.
							methodCall="P";
							isStateChangeQuery = true;
						}
					}
				}
			}
		} 
		catch (Exception ex) {
			responseStatus = Response.Status.INTERNAL_SERVER_ERROR;
			AMLog.debug("QuerySecurityValidator :: validDBQuery() :: Exception when validating the given query. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			toReturn.setProperty("Status", String.valueOf(isValidQuery));
			toReturn.setProperty("StateChangeQuery", String.valueOf(isStateChangeQuery));
			toReturn.setProperty("ErrorMessage", errorMessage);
			toReturn.setProperty("ValidQuery", queryDetails);
			toReturn.setProperty("MethodCall", methodCall);
			toReturn.put("ResponseStatus", responseStatus);
		}
		return toReturn;
	}
}
