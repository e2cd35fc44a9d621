package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.securitytoken.model.GetCallerIdentityRequest;
import com.amazonaws.services.securitytoken.model.GetCallerIdentityResult;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class AWSUtil {

	public static AWSUtil getInstance() {
		return new AWSUtil();
	}

	/**
	 * Checks the access key (accessKey) and secret key (Password) with STS GetCallerIdentity in
	 * the account's default region; on success the account id is put in props as AwsAccountId.
	 */
	public Properties CheckAuthentication(Properties props) {
		Properties authresult = new Properties();
		String authentication = "failed"; // No I18N
		try {
			String accessKey = props.getProperty("accessKey");
			String secretKey = props.getProperty("Password");
			if (StringUtils.isBlank(accessKey) || StringUtils.isBlank(secretKey)) {
				authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.msg"));
			} else {
				GetCallerIdentityResult identity = ServicesRequests.getSTSClientBuilder(new BasicAWSCredentials(accessKey, secretKey))
						.withRegion(getDefaultRegion(props)).build().getCallerIdentity(new GetCallerIdentityRequest());
				if (identity != null && identity.getAccount() != null) {
					props.setProperty("AwsAccountId", identity.getAccount());
					authentication = "passed"; // No I18N
				}
			}
		} catch (AmazonServiceException e) {
			AMLog.debug("AWSUtil::CheckAuthentication()::" + props.getProperty("resourceid") + "::" + e.getErrorCode() + "::" + e.getErrorMessage()); // No I18N
			authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.msg"));
		} catch (AmazonClientException e) {
			AMLog.debug("AWSUtil::CheckAuthentication()::" + props.getProperty("resourceid") + "::" + e.getMessage()); // No I18N
			authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.proxymsg"));
		} catch (Exception e) {
			authresult.setProperty("error", String.valueOf(e.getMessage()));
		}
		authresult.setProperty("authentication", authentication);
		return authresult;
	}

	/** The region that account-wide calls go to: by AccountType (global, GovCloud, China). */
	public static String getDefaultRegion(Properties props) {
		String accountType = props != null ? props.getProperty("AccountType") : null;
		if ("AwsGovCloud".equalsIgnoreCase(accountType)) { // No I18N
			return "us-gov-west-1"; // No I18N
		} else if ("AwsChina".equalsIgnoreCase(accountType)) { // No I18N
			return "cn-north-1"; // No I18N
		}
		return "us-east-1"; // No I18N
	}

	/**
	 * The regions of the account: those given in the monitor's Regions argument (comma
	 * separated), else the regions EC2 DescribeRegions lists for it.
	 */
	public String[] getAccountBasedRegions(Properties props) {
		String configured = props.getProperty("Regions");
		if (StringUtils.isNotBlank(configured) && !"all".equalsIgnoreCase(configured.trim())) { // No I18N
			return StringUtils.stripAll(configured.split(","));
		}
		try {
			List<String> regions = new ArrayList<>();
			for (Region region : ServicesRequests.getEC2ClientBuilder(new BasicAWSCredentials(props.getProperty("accessKey"), props.getProperty("Password")))
					.withRegion(getDefaultRegion(props)).build().describeRegions().getRegions()) {
				regions.add(region.getRegionName());
			}
			return regions.toArray(new String[0]);
		} catch (Exception e) {
			AMLog.debug("AWSUtil::getAccountBasedRegions()::" + props.getProperty("resourceid") + "::" + e.getMessage()); // No I18N
			return new String[] {getDefaultRegion(props)};
		}
	}

	/** The region code of an ARN (arn:aws:service:region:account:resource). */
	public static String parseRegionCodeFromARN(String arn) {
		if (arn == null) {
			return null;
		}
		String[] parts = arn.split(":");
		return parts.length > 3 ? parts[3] : null;
	}

	/**
	 * Whether a name passes the name filter: always for a service outside servicesToFilter or
	 * without a filter; else the name must match the regular expression.
	 */
	public static boolean checkMonitorNameWithRegex(String regex, String name, String service, String servicesToFilter) {
		if (StringUtils.isBlank(regex) || servicesToFilter == null || !servicesToFilter.contains(service)) {
			return true;
		}
		try {
			return name != null && name.matches(regex);
		} catch (Exception e) {
			return true;
		}
	}

	public static <T> List<T> nullSafe(List<T> list) {
		return list != null ? list : Collections.<T>emptyList();
	}

	public static <T> java.util.Set<T> nullSafe(java.util.Set<T> set) {
		return set != null ? set : Collections.<T>emptySet();
	}

	public static String getMonitorErrorMessage(int monitorError, String message) {
		return CloudUtility.getMonitorErrorMessage(monitorError, message);
	}

	public static boolean isDcComponentEnabled(Properties props, String component, int resourceId) {
		return CloudUtility.isDcComponentEnabled(props, component, resourceId, "Amazon"); // No I18N
	}

	/** The day after date (both in format). */
	public static String getNextDayDate(String date, String format) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat(format);
		Calendar c = Calendar.getInstance();
		c.setTime(f.parse(date));
		c.add(Calendar.DATE, 1);
		return f.format(c.getTime());
	}

	/** The first day of next month, yyyy-MM-dd. */
	public static String getNextMonthStartDate() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()); // No I18N
	}

	/**
	 * The child monitors of an AWS account of one type (or several): RESOURCEID, RESOURCENAME and
	 * TYPE; with includeUnmanaged false the unmanaged ones are left out.
	 */
	public static ResultSet getResultSetForQuery(PreparedStatement ps, String monitorType, boolean includeUnmanaged, int parentId) throws Exception {
		List<String> types = new ArrayList<>();
		types.add(monitorType);
		return getResultSetForQuery(ps, types, includeUnmanaged, parentId);
	}

	public static ResultSet getResultSetForQuery(PreparedStatement ps, List<String> monitorTypes, boolean includeUnmanaged, int parentId) throws Exception {
		StringBuilder query = new StringBuilder("select mo.RESOURCEID, mo.RESOURCENAME, mo.DISPLAYNAME, mo.TYPE from AM_ManagedObject mo inner join AM_PARENTCHILDMAPPER pcm on mo.RESOURCEID=pcm.CHILDID where pcm.PARENTID=? and mo.TYPE in ("); // No I18N
		for (int i = 0; i < monitorTypes.size(); i++) {
			query.append(i == 0 ? "?" : ",?");
		}
		query.append(")");
		if (!includeUnmanaged) {
			query.append(" and mo.RESOURCEID not in (select RESID from AM_UnManagedNodes)"); // No I18N
		}
		ps = AMConnectionPool.getConnection().prepareStatement(query.toString());
		ps.closeOnCompletion();
		ps.setLong(1, parentId);
		for (int i = 0; i < monitorTypes.size(); i++) {
			ps.setString(i + 2, monitorTypes.get(i));
		}
		return ps.executeQuery();
	}

	/** The instance ids of the account's EC2 instance monitors before this poll. */
	public static List<String> getPreviouslypolledInstances(int parentId) {
		List<String> ids = new ArrayList<>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String typeId = DBUtil.getBaseId("EC2Instance"); // No I18N
			ps = AMConnectionPool.getPreparedStatement("select args.INSTANCEID from AM_ARGS_" + Integer.parseInt(typeId) + " args inner join AM_PARENTCHILDMAPPER pcm on args.RESOURCEID=pcm.CHILDID where pcm.PARENTID=?"); // No I18N
			ps.setLong(1, parentId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (Exception e) {
			AMLog.debug("AWSUtil::getPreviouslypolledInstances()::" + parentId + "::" + e.getMessage()); // No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return ids;
	}

	/** Whether the account asks for no alert on a deleted resource (DeletedResourceAction StopAlert). */
	public static boolean checkIfAlertStoppedForDeletedResource(Properties props) {
		return "StopAlert".equalsIgnoreCase(props.getProperty("DeletedResourceAction")); // No I18N
	}

	/**
	 * Whether the error answer of a GET API says the resource is gone: the constants class of the
	 * type names its not-found error codes (getResourceNotFoundErrorCodes), else any code ending
	 * in NotFound or a 404.
	 */
	public static boolean checkIfResourceDeleted(String monitorType, Properties apiResponse) {
		if (apiResponse == null) {
			return false;
		}
		String code = apiResponse.getProperty("Code");
		Object codes = CloudUtility.invokeReflectionMethod(String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType), "getResourceNotFoundErrorCodes", false); // No I18N
		if (codes instanceof String[] && code != null) {
			for (String c : (String[]) codes) {
				if (c.equals(code)) {
					return true;
				}
			}
			return false;
		}
		return (code != null && code.endsWith("NotFound")) || "404".equals(apiResponse.getProperty("errorCode")); // No I18N
	}

	/** The error of a failed API call: its Code and Message, else the HTTP error. */
	public static String parseErrorMessage(Properties apiResponse) {
		if (apiResponse == null) {
			return FormatUtil.getString("am.webclient.amazon.api.noresponse"); // No I18N
		}
		if (apiResponse.getProperty("Code") == null && StringUtils.isNotBlank(apiResponse.getProperty("errorResponse"))) {
			new APIRequests().parseErrorMessage(apiResponse);
			String body = apiResponse.getProperty("errorResponse");
			if (apiResponse.getProperty("Code") == null && body.trim().startsWith("{")) {
				try {
					org.json.JSONObject json = new org.json.JSONObject(body);
					String type = json.optString("__type", json.optString("code")); // No I18N
					apiResponse.setProperty("Code", type.substring(type.indexOf('#') + 1));
					apiResponse.setProperty("Message", json.optString("message", json.optString("Message"))); // No I18N
				} catch (Exception e) {
					AMLog.debug("AWSUtil::parseErrorMessage()::" + e.getMessage()); // No I18N
				}
			}
		}
		String code = apiResponse.getProperty("Code");
		String message = apiResponse.getProperty("Message");
		if (code != null || message != null) {
			return (code != null ? code : "") + (message != null ? ": " + message : ""); // No I18N
		}
		return apiResponse.getProperty("error");
	}

	/**
	 * Sends a signed API call with the account's keys in region; the result holds "response"
	 * (2xx body), "isXMLResponse", and the error properties otherwise.
	 */
	public static Properties getResponseForAPI(APIRequests request, String region, String accessKey, String secretKey) {
		request.setRegion(region);
		request.setAWSCredentials(accessKey, secretKey);
		request.getResponse();
		Properties response = request.getApiResponse();
		return response != null ? response : new Properties();
	}

	/** Calls the GET API of a monitor type's constants class with the replaced parameters. */
	public static Properties getPropsForGETAPI(Properties props, String monitorType, String region, Object[] params) {
		try {
			Object constants = CloudUtility.getClassObject(String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType)); // No I18N
			APIRequests request = ((com.calvodex.appmanager.amazon.constants.AmazonAPIConstants) constants).getAPIRequestObjectForGetAPI(params);
			return getResponseForAPI(request, region, props.getProperty("accessKey"), props.getProperty("Password"));
		} catch (Exception e) {
			AMLog.debug("AWSUtil::getPropsForGETAPI()::" + monitorType + "::" + e); // No I18N
			Properties failed = new Properties();
			failed.setProperty("error", String.valueOf(e.getMessage()));
			return failed;
		}
	}

	/**
	 * The GET API parameters of a resource: each parameter names what goes in its place,
	 * "ResourceName", "ResourceID", "Region", or an argument of the monitor (props); the types
	 * RESOURCE_NAME_FROM_ARN and ARN take the resource's name from its ARN or the ARN itself.
	 */
	public static Object[] getReplacedParams(String monitorType, String resourceId, Object[] params, String resourceName, String region, Properties props) {
		if (params == null) {
			return new Object[0];
		}
		Object[] replaced = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			String p = String.valueOf(params[i]);
			if (params[i] == com.calvodex.appmanager.amazon.constants.AmazonCustomTypes.RESOURCE_NAME_FROM_ARN && resourceName != null) {
				// the last part of the ARN: fs-1 of arn:aws:elasticfilesystem:us-east-1:1:file-system/fs-1
				replaced[i] = resourceName.substring(Math.max(resourceName.lastIndexOf('/'), resourceName.lastIndexOf(':')) + 1);
			} else if (params[i] == com.calvodex.appmanager.amazon.constants.AmazonCustomTypes.ARN) {
				replaced[i] = resourceName;
			} else if ("ResourceName".equalsIgnoreCase(p)) { // No I18N
				replaced[i] = resourceName;
			} else if ("ResourceID".equalsIgnoreCase(p)) { // No I18N
				replaced[i] = resourceId;
			} else if ("Region".equalsIgnoreCase(p)) { // No I18N
				replaced[i] = region;
			} else if (props != null && props.getProperty(p) != null) {
				replaced[i] = props.getProperty(p);
			} else {
				replaced[i] = params[i];
			}
		}
		return replaced;
	}

	/** Checks the arguments the framework collector needs: keys, REGION and resource name. */
	public static void validateAndSetMonitorArguments(Properties props, Properties authProps) {
		if (StringUtils.isBlank(props.getProperty("accessKey")) || StringUtils.isBlank(props.getProperty("Password"))) {
			authProps.setProperty("error", FormatUtil.getString("am.amazon.authfailed.msg")); // No I18N
		} else if (StringUtils.isBlank(props.getProperty("REGION"))) {
			props.setProperty("REGION", getDefaultRegion(props));
		}
	}

	/** The CloudWatch period (seconds) of a poll interval in minutes: at least 60. */
	public static String getPeriod(Long intervalInMinutes) {
		long minutes = intervalInMinutes == null || intervalInMinutes < 1 ? 1 : intervalInMinutes;
		return String.valueOf(minutes * 60);
	}

	public static String getValueForXMLPath(Object node, String path) {
		Object value = getValueForXMLPath(node, path, XPathConstants.STRING);
		return value != null ? value.toString() : null;
	}

	/**
	 * An XPath value of a document or element; a path without "/" names the first element of
	 * that name anywhere below. XML text is read first when node is a String.
	 */
	public static Object getValueForXMLPath(Object node, String path, QName type) {
		try {
			Object source = node;
			if (node instanceof String) {
				source = AMSecurityUtil.getDocumentBuilder(false, false, false, false).parse(new InputSource(new StringReader((String) node)));
			}
			String expression = path.contains("/") ? path : ".//*[local-name()='" + path + "']"; // No I18N
			if (source instanceof Document && !path.contains("/")) {
				expression = "//*[local-name()='" + path + "']"; // No I18N
			}
			XPath xpath = XPathFactory.newInstance().newXPath();
			return xpath.evaluate(expression, source, type);
		} catch (Exception e) {
			AMLog.debug("AWSUtil::getValueForXMLPath()::" + path + "::" + e.getMessage()); // No I18N
			return null;
		}
	}

	/** "name=value" lines of the metric values. */
	public String parseAndConvertToConfFormat(Map<String, ? extends Object> values) {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, ? extends Object> e : values.entrySet()) {
			out.append(e.getKey()).append("=").append(e.getValue()).append("\n");
		}
		return out.toString();
	}

	/**
	 * Runs call for every region on a pool of threads and joins the results. A region whose call
	 * is refused for lack of permission (AccessDenied, UnauthorizedOperation, AuthorizationError)
	 * sets accessDenied[0]; any other failure of a region is logged and the region skipped.
	 */
	public static <T> List<T> fromEachRegion(String[] regions, String service, int resourceId, java.util.function.Function<String, List<T>> call, boolean[] accessDenied) {
		List<T> all = new ArrayList<>();
		if (regions == null || regions.length == 0) {
			return all;
		}
		java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(Math.min(regions.length, 8));
		try {
			List<java.util.concurrent.Future<List<T>>> futures = new ArrayList<>();
			for (String region : regions) {
				futures.add(pool.submit(() -> call.apply(region)));
			}
			for (int i = 0; i < futures.size(); i++) {
				try {
					all.addAll(nullSafe(futures.get(i).get()));
				} catch (java.util.concurrent.ExecutionException e) {
					Throwable cause = e.getCause();
					if (cause instanceof AmazonServiceException && isAccessDeniedCode(((AmazonServiceException) cause).getErrorCode())) {
						accessDenied[0] = true;
					}
					AMLog.debug("AmazonMonitor::" + service + "::[" + resourceId + "]::Region=" + regions[i] + "::" + cause); // No I18N
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			pool.shutdown();
		}
		return all;
	}

	public static boolean isAccessDeniedCode(String code) {
		return code != null && (code.startsWith("AccessDenied") || "UnauthorizedOperation".equals(code) || "AuthorizationError".equals(code) || "UnauthorizedAccess".equals(code)); // No I18N
	}

	/** An ISO-8601 UTC time as local date text; the value as given when it can't be read. */
	public String convertZuluToLocalDate(String value) {
		Date date = CloudUtility.convertZuluToLocalDate(value);
		return date != null ? date.toString() : value;
	}

	private Date startTime = null;
	private Date endTime = null;
	private long offsetInMilliseconds = 10*60*1000;

	public Date getEndTime() {
		getTime();
		return endTime;
	}

	public Date getStartTime() {		
		getTime();
		this.startTime = new Date(endTime.getTime() - offsetInMilliseconds);
		return startTime;
	}

	public void setOffSet(final long offset){
		this.offsetInMilliseconds = offset;
	}

	/**
	 * endTime is renewed only after getStartTime has derived startTime from it with the current
	 * offset. This way a getEndTime/getStartTime pair shares one window.
	 */
	private void getTime() {
		if(this.endTime == null){
			this.endTime = new Date();
		}
		else if (new Date(endTime.getTime() - offsetInMilliseconds).equals(startTime)){
			this.endTime = new Date();
		} 
	}

}
