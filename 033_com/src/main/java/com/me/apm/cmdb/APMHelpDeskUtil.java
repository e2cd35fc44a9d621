/*
 * Connects monitored resources, alerts and settings to an external help desk (SDP, SDPOD, an MSP
 * desk or ServiceNow) through the HelpDesk object returned by HelpDeskConfParser. Connection
 * settings are built from stored configuration and cached in static fields, and the configured
 * integration decides which URLs, operations and record keys each method uses. For CI sync, a
 * resource id becomes a ConfigurationItem built from database rows and is sent to the help desk;
 * on success the AM_CMDB_CI mapping row is rewritten, and later lookups, links and deletes depend
 * on that row. Admin lookups page through help desk lists and return sorted label/value Properties
 * for forms, each headed by a "Choose a Value" entry. Recovery methods replay ticket actions and
 * CI syncs for the time the help desk was down, and status-change mails are queued on a scheduler.
 */
package com.me.apm.cmdb;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.customfields.SingleMyField;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotification;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationThread;
import com.adventnet.appmanager.server.framework.extprod.notification.AddOnsNotificationUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.appmanager.util.SDPODIntegUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.customfields.TPIRequestCustomFields;
import com.adventnet.me.opmanager.service.tpiservice.service.ServiceNowService;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.cmdb.cisync.CISyncHandler;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;
import com.me.apm.cmdb.cisync.ServiceNow.ServiceNowCISyncUtil;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.HttpHelpDeskConnectionSettings;
import com.me.helpdesk.conf.SDPODConnectionSettings;
import com.me.helpdesk.conf.ServiceNowConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.interfaces.HelpDesk;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;
import com.me.helpdesk.util.HelpDeskUtil;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the constants of HelpDeskFields and HelpDeskConstants by implementing those interfaces.
 * Every method and field is static. The inner SdpVersionChecker is non-static, so creating it
 * needs an instance of this class.
 */
public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

	/**
	 * This "CMDB" logger name is also handed to the TPI service model in
	 * getIncidentFieldsForServiceNow.
	 */
	private static Logger logger = Logger.getLogger("CMDB");

	/**
	 * Relationship type used both when adding and when deleting dependent-device CI relationships.
	 */
	private static final String DEPENDSON_RELATIONSHIP = "Depends on";
	/**
	 * Path suffixes are appended to getHelpDeskUrl() or getServiceNowUrl(). Each one ends at the
	 * point where an id or sys id is appended.
	 */
	private static final String CI_RL_MAP_URL = "/RelationshipMapD3.do?operation=showRelD3&ciId=";
	private static final String CI_RL_MAP_URL_WITH_LIST_VIEW = "/AssetListViewForWS.do?ciId=";
	private static final String CI_INFO_URL = "/RelationshipMap.do?action=showRelMap&showCIInfoInDialog=true&ciId=";
	private static final String CI_INFO_SNOW_URL = "/now/cmdb/home/sub/record/";
	private static final String TICKET_INFO_URL = "/WorkOrder.do?woMode=viewWO&woID=";
	private static final String TICKET_READONLY_INFO_URL = "/workorder/WOPrintPreview.jsp?isPreview=true&trimmed_details=request_details,resolution&woID=";
	private static final String TICKET_READONLY_INFO_URL_SDPOD = "/WorkOrder.do?woMode=printWO&woID=";
	private static final String SERVICENOW_INCIDENT_URL = "/incident.do?sys_id=";

	// Keys for Request scope
	public static final String TICKETING_ENABLED = "TICKETING_ENABLED";
	public static final String ENABLE_DYNAMIC_TICKETING = "ENABLE_DYNAMIC_TICKETING";
	public static final String SHOW_TICKET_LINK = "SHOW_TICKET_LINK";
	public static final String CI_SYNC_ENABLED = "CI_SYNC_ENABLED";
	public static final String SHOW_CI_LINKS = "SHOW_CI_LINKS";

	/**
	 * A null value means no help desk is configured, and isHDEnabled reports that as disabled.
	 * hdChanged sets it back to null, and the next getHelpDeskConnectionSettings call rebuilds it.
	 */
	public static HelpDeskConnectionSettings hdConnectionSettings = null;
	static {
		getHelpDeskConnectionSettings();
	}

	/**
	 * Maps a status name to the help desk status id. getStatusListFromHelpDesk fills it lazily and
	 * hdChanged clears it.
	 */
	private static HashMap<String, String> statusMapForHelpDesk = null;
	/**
	 * Becomes true only once at least one status has come from the help desk. While it is false,
	 * getStatusListFromHelpDesk fetches again even if a default map is cached.
	 */
	private static boolean isStatusMapFromHelpDesk = false;

	/**
	 * Holds the id and name of the technician behind the API key. It is fetched once through the
	 * V3 API and cleared by hdChanged.
	 */
	private static HashMap<String, String> loggedInTech = null;

	/**
	 * The notification object most recently scheduled. stopMailerTask flags this object to stop
	 * mailing.
	 */
	private static AddOnsNotification addOnsNotifObject = new AddOnsNotification();
	/**
	 * Set after a down mail is queued. Further status mails are skipped until stopMailerTask
	 * clears it.
	 */
	private static boolean mailTriggered = false;

	/**
	 * Keys of the map returned by getCILinks: the CI details page and the relationship map page.
	 */
	public enum CIUrl {
		CI_INFO_URL, CI_RL_URL
	};
	/**
	 * Incident fields the ticket form already offers. getIncidentFieldsForServiceNow leaves these
	 * out of its suggestions.
	 */
	private static List<String> serviceNowPreBuiltIncidentFields = new ArrayList<>(Arrays.asList(
			new String[]{"category", "subcategory", "urgency", "assignment_group", "assigned_to"}));

	
	
	/**
	 * Sets the three ticketing attributes first, then the two CI attributes, on the same request.
	 */
	public static void setCMDBAttributes(HttpServletRequest request) {
		setTicketingAttributes(request);
		setCIAttributes(request);
	}

	public static void setCIAttributes(HttpServletRequest request) {
		// SHOW_CI_LINKS implies CI_SYNC_ENABLED, because isCILinksToBeShown repeats the sync
		// check.
		request.setAttribute(CI_SYNC_ENABLED, isCIsyncEnabled(request));
		request.setAttribute(SHOW_CI_LINKS, isCILinksToBeShown(request));
	}

	/**
	 * All three checks must pass. isPrivileged accepts every request, so in practice the
	 * connection settings and the CI settings cache decide.
	 */
	public static boolean isCIsyncEnabled(HttpServletRequest request) {
		return isHDEnabled() && isPrivileged(request) && APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled();
	}

	/**
	 * Adds the CI-links display option on top of every condition of isCIsyncEnabled.
	 */
	public static boolean isCILinksToBeShown(HttpServletRequest request) {
		return isCIsyncEnabled(request) && APMHDSettingsUtil.getCiSettingsCache().isCiLinksToBeShown();
	}

	/**
	 * Takes no request because no user check applies here. It needs a connection, ticketing
	 * enabled, and notes enabled in the ticket settings cache.
	 */
	public static boolean isTicketingNotesEnabled() {
		return isHDEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isNotesToBeAddedForTicket();
	}

	/**
	 * The ticket link needs a connection, ticketing enabled and the link display option; the user
	 * check always passes.
	 */
	public static boolean isTicketLinkToBeShown(HttpServletRequest request) {
		return isHDEnabled() && isPrivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketLinkToBeShown();
	}

	/**
	 * Needs an admin-type user (see isAdminprivileged) and at least one of the two dynamic
	 * ticketing modes, by action or by form.
	 */
	public static boolean isDynamicTicketingEnabled(HttpServletRequest request) {
		return isHDEnabled() && isAdminprivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled() && (APMHDSettingsUtil.getTicketSettingsCache().isDynamicTicketingUsingAction() || APMHDSettingsUtil.getTicketSettingsCache().isDynamicTicketingUsingForm());
	}

	/**
	 * Computes the three flags in order and stores them under the request-scope keys declared
	 * above.
	 */
	public static void setTicketingAttributes(HttpServletRequest request) {
		request.setAttribute(TICKETING_ENABLED, isTicketingEnabled(request));
		request.setAttribute(ENABLE_DYNAMIC_TICKETING, isDynamicTicketingEnabled(request));
		request.setAttribute(SHOW_TICKET_LINK, isTicketLinkToBeShown(request));
	}

	/**
	 * Unlike the other checks, this one does not consult isHDEnabled. It can therefore be true
	 * while no connection settings are cached.
	 */
	public static boolean isTicketingEnabled(HttpServletRequest request) {
		return isPrivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled();
	}

	/**
	 * Method to get Ticket URL For ResourceId and attributeId
	 * @param resourceId
	 * @param attributeId
	 * @return String
	 */
	public static String getTicketUrl(long resourceId, long attributeId) {
		String toReturn = null;
		// Both ids must be positive; otherwise no query runs and null is returned. Example:
		// resource 10 with attribute 400 reads its SDP_WORKORDERID row. A WORKORDERID of 55 gives
		// the work-order URL ending in 55. A WORKORDERID of 0 (also what getLong returns for SQL
		// null) with a SYSID set uses the sys-id URL instead.
		if (resourceId > 0 && attributeId > 0) {
			String workOrderIdQuery = new StringBuilder("select WORKORDERID,SYSID from SDP_WORKORDERID ").append(" where SOURCE=").append(resourceId).append(" and ATTRIBUTEID=").append(attributeId).toString();
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(workOrderIdQuery);
				long workOrderId = -1;
				String sysId = "";
				// Only the first matching row is used. Both URL builders return null when no help
				// desk connection exists.
				if (rs.next()) {
					workOrderId = rs.getLong("WORKORDERID");
					sysId = rs.getString("SYSID");
					if (workOrderId > 0) {
						toReturn = APMHelpDeskUtil.getTicketUrl(workOrderId);
					}
					else if (sysId != null) {
						toReturn = APMHelpDeskUtil.getTicketUrl(sysId);
					}
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally {
				// The result set is closed in every case, including when the query or a URL
				// builder throws.
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}

	/**
	 * Method to get ticket url with workorder
	 * @param workOrderId
	 * @return String
	 */
	public static String getTicketUrl(long workOrderId) {
		String toReturn = null;
		// Returns null when no connection settings exist. Otherwise the URL is the base URL, then
		// the read-only or full work-order path, then the id.
		if (APMHelpDeskUtil.isHDEnabled()) {
			toReturn = getSDPTicketUrl().append(workOrderId).toString();
		}
		return toReturn;
	}

	private static StringBuilder getSDPTicketUrl() {
		StringBuilder toReturn = null;
		// The read-only setting picks the print-preview page instead of the editable work-order
		// page.
		if (APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()) {
			toReturn = new StringBuilder(getHelpDeskUrl()).append(TICKET_READONLY_INFO_URL);
		}
		else {
			toReturn = new StringBuilder(getHelpDeskUrl()).append(TICKET_INFO_URL);
		}
		return toReturn;
	}

	/**
	 * Get the url of the ticket for the given id (SDPOD request id or ServiceNow incident sys id)
	 * @param sysId
	 * @return url of the ticket
	 */
	public static String getTicketUrl(String sysId) {
		String toReturn = null;
		if (APMHelpDeskUtil.isHDEnabled()) {
			if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
				StringBuilder ticketURL = getSDPTicketUrl();
				if (APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()) {
					ticketURL = new StringBuilder(getHelpDeskUrl()).append(TICKET_READONLY_INFO_URL_SDPOD);
				}
				toReturn = ticketURL.append(sysId).toString();
			}
			else {
				if (APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()) {
					toReturn = new StringBuilder(getServiceNowUrl()).append(SERVICENOW_INCIDENT_URL).append(sysId).append("&sysparm_media=print").toString();
				}
				else {
					toReturn = new StringBuilder(getServiceNowUrl()).append(SERVICENOW_INCIDENT_URL).append(sysId).toString();
				}
			}
		}

		return toReturn;
	}

	/**
	 * Method to get the HelpDesk Integration enabled/disabled status
	 * @return true if HelpDesk connection settings are available
	 */
	public static boolean isHDEnabled() {
		// "Enabled" means connection settings could be built. Calling this can rebuild the cached
		// settings, and for SDPOD it always rebuilds them.
		return getHelpDeskConnectionSettings() == null ? false : true;
	}

	/**
	 * Method to get the HelpDesk Integration enabled/disabled status
	 * @return true if SDP/SDPOD/ServiceNow integration is configured -- It doesn't depend on HC / CMDB
	 */
	public static boolean isHDIntegrated() {
		// Reads the three integration configs directly. It can be true even while no connection
		// settings are built.
		return SDPIntegConfig.getInstance().isSDPConfigured() || SDPODIntegConfig.getInstance().isSdpOdConfigured() || ServiceNowIntegConfig.getInstance().isServiceNowConfigured();
	}

	/**
	 * Method to get CI links for resource--> request scope resourceid param is used
	 * @param request
	 * @return Map<CIUrl,String>
	 */
	public static Map<CIUrl, String> getCILinks(HttpServletRequest request) {
		// Stays DEFAULT unless the id came from haid on the showApplication page, which switches
		// the display mode to MG_ACTION_LINKS.
		String ciLinksDisplay = "DEFAULT";
		Map<CIUrl, String> toReturn = null;
		if (isCILinksToBeShown(request)) {
			// Looks for the resource id in this order: resourceid, mgId, haid, then the part of
			// entity before its first underscore. Example: entity 10000123_400 yields 10000123.
			String resourceId = request.getParameter("resourceid");
			if (resourceId == null) {
				resourceId = request.getParameter("mgId");
			}
			if (resourceId == null) {
				resourceId = request.getParameter("haid");
				String method = request.getParameter("method");
				ciLinksDisplay = "showApplication".equalsIgnoreCase(method) ? "MG_ACTION_LINKS" : ciLinksDisplay;
			}
			if (resourceId == null) {
				String entity = request.getParameter("entity");
				if (entity != null && entity.indexOf("_") != -1) {
					StringTokenizer strToken = new StringTokenizer(entity, "_");
					resourceId = strToken.nextToken();
				}
			}
			// Empty values and the selectmg value are skipped. A non-numeric id makes parseLong
			// throw; the exception is caught, null is returned and CI_LINKS_DISPLAY is not set.
			if (resourceId != null && !"".equals(resourceId) && !resourceId.equalsIgnoreCase("selectmg")) {
				try {
					toReturn = APMHelpDeskUtil.getCILinks(Long.parseLong(resourceId));
					request.setAttribute("CI_LINKS_DISPLAY", ciLinksDisplay);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return toReturn;
	}

	/**
	 * All users are currently treated as privileged for ticketing / CI
	 */
	private static boolean isPrivileged(HttpServletRequest request) {
		boolean toReturn = true;
		return toReturn;
	}

	private static boolean isAdminprivileged(HttpServletRequest request) {
		boolean toReturn = false;
		if (request != null) {
			// && binds tighter than ||. ADMIN and ENTERPRISEADMIN pass outright, while OPERATOR
			// passes only when the allowOperatorExecuteAction global setting is true. A null
			// request never counts as admin.
			toReturn = request.isUserInRole("ADMIN") || request.isUserInRole("ENTERPRISEADMIN") || request.isUserInRole("OPERATOR") && DBUtil.getGlobalConfigValueasBoolean("allowOperatorExecuteAction");
		}
		return toReturn;
	}

	/**
	 * Method to get CI links for resource--> Generic request for all type of users resourceid param is used
	 * @param resourceId
	 * @return Map<CIUrl,String>
	 */
	public static Map<CIUrl, String> getCILinks(long resourceId) {
		// ServiceNow is checked first and has its own builder; SDPOD returns null. For SDP, a
		// positive id gives a map that is empty when the resource has no AM_CMDB_CI row, and
		// otherwise holds both links built from its CIID.
		if(ServiceNowIntegConfig.getInstance().isServiceNowConfigured()){
			return getCILinksForServiceNow(resourceId);
		}
		Map<CIUrl, String> toReturn = null;
		if(SDPODIntegConfig.getInstance().isSdpOdConfigured()){
			return toReturn;
		}
		if (resourceId > 0) {
			// A resource id of 0 or less returns null, not an empty map.
			toReturn = new HashMap<>(2);
			String ciIdQuery = new StringBuilder("select CIID from AM_CMDB_CI ").append(" where RESOURCEID=").append(resourceId).toString();
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(ciIdQuery);
				if (rs.next()) {
					long ciId = rs.getLong("CIID");

					String ciRLMapUrl = new StringBuilder(getHelpDeskUrl()).append(CI_RL_MAP_URL).append(ciId).toString();
					String ciInfoMapUrl = new StringBuilder(getHelpDeskUrl()).append(CI_INFO_URL).append(ciId).toString();

					// With the list-view option, the relationship link opens the asset list page
					// for the CI instead of the D3 relationship map.
					if (APMHDSettingsUtil.getCiSettingsCache().isCiRlMapalongWithListView()) {
						ciRLMapUrl = new StringBuilder(getHelpDeskUrl()).append(CI_RL_MAP_URL_WITH_LIST_VIEW).append(ciId).toString();
					}
					toReturn.put(CIUrl.CI_INFO_URL, ciInfoMapUrl);
					toReturn.put(CIUrl.CI_RL_URL, ciRLMapUrl);
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}

	/**
	 * Returns an empty map, not null, when the sync query finds no row or the row has no SYSID.
	 * Only CI_INFO_URL is ever set on this path.
	 */
	private static Map<CIUrl, String> getCILinksForServiceNow(long resourceId) {

		Map<CIUrl, String> toReturn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {

			toReturn = new HashMap<>(2);

			ps = SDPODCISyncUtil.getQuery(0, resourceId);
			rs = AMConnectionPool.executeQuery(ps);

			if (rs.next()) {
				String hdType = rs.getString("HD_TYPE");

				String sysid = rs.getString("SYSID");

				if (sysid != null) {
					// Both path parts pass through AMSecurityUtil.encodeJavaScript before joining,
					// giving <base>/now/cmdb/home/sub/record/<type>/<sysid>.
					StringBuilder ciInfoMapUrl = new StringBuilder(getServiceNowUrl()).append(CI_INFO_SNOW_URL).append(AMSecurityUtil.encodeJavaScript(hdType)).append("/").append(AMSecurityUtil.encodeJavaScript(sysid));
					toReturn.put(CIUrl.CI_INFO_URL, ciInfoMapUrl.toString());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * Adds the CI type to HelpDesk, adding its parent type first when the parent is missing
	 * @return HelpDeskResponse
	 *
	 */

	public static HelpDeskResponse addAsCIType(String resourceType) throws HelpDeskException {
		// Example: adding type X returns status 3001. If X's Parent field names Y, Y is added
		// first, recursing the same way. A 200 for Y triggers one more attempt for X, and that
		// response is returned. Any other outcome returns X's first response.
		ConfigurationItemType ciType = CITypeUtil.getConfigurationItemType(resourceType);
		HelpDeskResponse response = HelpDeskConfParser.getHelpDesk().addCIType(ciType);
		if (response.getStatusCode() == 3001) {
			String parentType = (String) ciType.getCiTypeFields().get(HelpDeskConstants.SDPCITypeField.Parent);
			if (parentType != null) {
				HelpDeskResponse response1 = addAsCIType(parentType);
				if (response1.getStatusCode() == 200) {
					response = addAsCIType(resourceType);
				}
			}
		}
		return response;
	}

	/**
	 * Holds the class lock while delegating to addAsCI. addAsCI, the deleteCI methods and
	 * syncCIsDuringHDDown take the same lock.
	 */
	public static synchronized void updateCI(int resourceId) throws HelpDeskException {
		APMHelpDeskUtil.addAsCI(resourceId);
	}

	/**
	 * Returns [CIID as Long, CINAME] from the first AM_CMDB_CI row of the resource, or an empty
	 * list when there is none. Callers cast element 0 to long and element 1 to String. A failure
	 * reading CINAME still adds an empty name, so the list keeps two entries.
	 */
	public static ArrayList getCiidAndNameForResource(int resourceId) {
		ArrayList ciidVsCIName = new ArrayList<>();
		long ciid = -1L;
		String ciName = "";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select * from AM_CMDB_CI where RESOURCEID=?");
			ps.setInt(1, resourceId);
			rs = ps.executeQuery();
			if (rs.next()) {
				ciid = rs.getLong("CIID");
				ciidVsCIName.add(ciid);
				try {
					ciName = rs.getString("CINAME");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				ciidVsCIName.add(ciName);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return ciidVsCIName;
	}

	/**
	 * Adds or updates the CI of the resource in HelpDesk
	 */

	public static synchronized void addAsCI(int resourceId) throws HelpDeskException {

		// Does nothing unless CI sync is enabled. ServiceNow takes its own path. SDPOD builds its
		// CI from sync-query rows. SDP first reads the stored CIID and name so the CI it sends
		// carries them.
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()) {
			boolean isServiceNow = ServiceNowIntegConfig.getInstance().isServiceNowConfigured();
			if (isServiceNow) {
				addConfigurationItemInServiceNow(resourceId);
				return;
			}

			boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();

			// Here we will check whether there already exists a CI in help desk for the corresponding resource
			// to avoid ci already exists exception
			long ciid = -1L;
			String ciName = "";
			if (!isSdpOd) {
				ArrayList ciidVsCIName = new ArrayList<>();
				ciidVsCIName = getCiidAndNameForResource(resourceId);
				if (ciidVsCIName.size() > 0) {
					// The unboxing cast works because getCiidAndNameForResource stores the CIID as
					// a Long.
					ciid = (long) ciidVsCIName.get(0);
					ciName = (String) ciidVsCIName.get(1);
				}
				AMLog.debug("inside addAsCI: ciid " + ciid + " for resourceid:" + resourceId + " ciName:" + ciName);
			}
			
			// A null CI means nothing is sent. For SDP this happens when the monitor type is not
			// allowed in CMDB; for SDPOD, when no sync row exists or the lookup failed.
			ConfigurationItem ci = isSdpOd ? APMHelpDeskUtil.getCIForSDPOD(resourceId) : APMHelpDeskUtil.getCI(resourceId, ciid, ciName);
			if (ci == null) {
				return;
			}
			// The composite is keyed by the CI's "CI Type" field. It always uses the add
			// operation, which this method also uses for updates.
			com.me.helpdesk.object.ConfigurationItemComposite ciComposite = new com.me.helpdesk.object.ConfigurationItemComposite((String) ci.getMandatoryFields().get("CI Type"), com.me.helpdesk.constants.HelpDeskConstants.Operation.add);
			ciComposite.add(ci);

			// SDP also needs the monitor type, group, HA type and level on the composite. SDPOD
			// does not take them.
			if (!isSdpOd) {
				ciComposite.setAttribute("MONITORTYPE", ci.getAttribute("MONITORTYPE"));
				if (ci.getAttribute("RESOURCEGROUP") != null) {
					ciComposite.setAttribute("RESOURCEGROUP", ci.getAttribute("RESOURCEGROUP"));
				}
				if (ci.getAttribute("HATYPEID") != null) {
					ciComposite.setAttribute("HATYPEID", ci.getAttribute("HATYPEID"));
				}
				ciComposite.setAttribute("LEVEL", ci.getAttribute("LEVEL"));
			}
			HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addCI(ciComposite);

			if(isSdpOd){
				// SDPOD accepts 200 or 201. The created CI sits in the first record under a key
				// equal to the composite's CI type, and that record's id becomes the stored CIID.
				if (hdResponse != null && (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode()==201)) {
					// SDPOD RESPONSE HANDLING
					Record rec = (Record) ((Record) hdResponse.getRecords().get(0)).getAttribute(ciComposite.getCiType());
					PreparedStatement ps = null;
					PreparedStatement ps1 = null;
					try {
						// Deletes old CI Mapping row for this resourceid from db and adds new one - imp for update
						String deleteQuery = new StringBuilder("delete from AM_CMDB_CI ").append(" where RESOURCEID=").append(resourceId).append(";").toString();
						AMConnectionPool.executeUpdateStmt(deleteQuery);
						ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, LASTUPDATEDTIME)  VALUES(?,?,?)");
						// The returned id must parse as a long. If it does not, the exception is
						// printed, and since the old row was already deleted no mapping remains.
						long ciId = Long.parseLong( rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString()).toString());
						ps.setLong(1, resourceId);
						ps.setLong(2, ciId);
						ps.setLong(3, System.currentTimeMillis());
						AMConnectionPool.executeUpdateStmt(ps);
						// Clears the resource's pending entry in AM_CMDB_TOSYNC_IDS once the new
						// mapping is stored.
						ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
						ps1.setLong(1, resourceId);
						AMConnectionPool.executeUpdateStmt(ps1);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						AMConnectionPool.closePreparedStatement(ps);
						AMConnectionPool.closePreparedStatement(ps1);
					}
				}
				else {
					// On failure, the resource id is persisted for a later retry only when this
					// thread was marked by the update-args flow. The mark is removed first so it
					// does not carry over to the next call on the same thread.
					logger.log(Level.WARNING, "Unable to add/update CI from APMHelpDeskUtil.addAsCi() |  Resource id : " + resourceId + "" + " | hdResponse : " + (hdResponse == null ? "null" : hdResponse.toString()));
					if(Boolean.TRUE.equals(MyThreadLocal.getIsFromUpdateArgsForConf())) {
						AMLog.logCiSync("Inside check for IsFromUpdateArgsForConf MyThreadLocal :"+MyThreadLocal.getIsFromUpdateArgsForConf()+" ResourceId: "+resourceId);
						MyThreadLocal.removeIsFromUpdateArgsForConf();
						APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
					}
				}
			
			}else{
				// SDP success needs status 200, at least one record and a non-empty ci attribute.
				// The returned name is stored with the id and later read back as CINAME.
				if (hdResponse.getStatusCode() == 200 && hdResponse.getRecords() != null && hdResponse.getRecords().size() > 0) {
					Record r = (Record) hdResponse.getRecords().get(0);
					if (r.getAttribute("ci") != null && !"".equals(r.getAttribute("ci").toString())) {
						PreparedStatement ps = null;
						PreparedStatement ps1 = null;
						try {
							String deleteQuery = new StringBuilder("delete from AM_CMDB_CI ").append(" where RESOURCEID=").append(resourceId).append(";").toString();
							AMConnectionPool.executeUpdateStmt(deleteQuery);
							ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, CIID, CINAME ,LASTUPDATEDTIME) VALUES (?, ?, ?, ?)");
							ps.setLong(1, resourceId);
							// Replacing the row by delete-then-insert keeps a single mapping row
							// per resource, whether the CI was new or updated.
							ps.setLong(2, Long.parseLong(String.valueOf(r.getAttribute("ci"))));
							ps.setString(3, String.valueOf(r.getAttribute("name")));
							ps.setLong(4, System.currentTimeMillis());
							AMConnectionPool.executeUpdateStmt(ps);
							ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
							ps1.setLong(1, resourceId);
							AMConnectionPool.executeUpdateStmt(ps1);
						}
						catch (Exception e) {
							logger.log(Level.WARNING, "Exception occured {0}", e);
						}
						finally {
							AMConnectionPool.closePreparedStatement(ps);
							AMConnectionPool.closePreparedStatement(ps1);
						}
					}
				}
				else {
					// On failure the additional map holds the name of the task that triggered addAsCI
					Map<String, String> additionalMap = HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().getAdditionalMap();
					if(additionalMap!=null) {
						String taskName = additionalMap.get("taskName");
						if(Boolean.TRUE.equals(MyThreadLocal.getIsFromUpdateArgsForConf())) {
							AMLog.logCiSync("Inside check for IsFromUpdateArgsForConf MyThreadLocal :"+MyThreadLocal.getIsFromUpdateArgsForConf()+" taskName -"+taskName+" ResourceId: "+resourceId);
							MyThreadLocal.removeIsFromUpdateArgsForConf();
							APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
						}
					}
				}
			}
		}
	}

	private static void addConfigurationItemInServiceNow(int resourceId) throws HelpDeskException {

		// ServiceNowCISyncUtil builds the CI; a null result means there is nothing to sync.
		ConfigurationItem ci = ServiceNowCISyncUtil.getConfigurationItem(resourceId);
		if (ci != null) {
			com.me.helpdesk.object.ConfigurationItemComposite ciComposite = new com.me.helpdesk.object.ConfigurationItemComposite((String) ci.getMandatoryFields().get("CI Type"), com.me.helpdesk.constants.HelpDeskConstants.Operation.add);
			ciComposite.add(ci);

			HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().addCI(ciComposite);

			// On 200 or 201 with a non-empty sys_id, the sys_id replaces any previous mapping row.
			// It is stored in SYSID, not CIID, and getCILinksForServiceNow and
			// deleteCIinServiceNow read it from there.
			if (hdResponse != null && (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 201)) {
				Record rec = (Record) hdResponse.getRecords().get(0);
				if (rec.getAttribute("sys_id") != null && !"".equals(rec.getAttribute("sys_id").toString())) {

					PreparedStatement ps = null;
					PreparedStatement ps1 = null;

					try {
						String deleteQuery = new StringBuilder("delete from AM_CMDB_CI ").append(" where RESOURCEID=").append(resourceId).toString();
						AMConnectionPool.executeUpdateStmt(deleteQuery);
						ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CMDB_CI (RESOURCEID, SYSID, LASTUPDATEDTIME)  VALUES(?,?,?)");
						ps.setLong(1, resourceId);
						ps.setString(2, String.valueOf(rec.getAttribute("sys_id")));
						ps.setLong(3, System.currentTimeMillis());
						AMConnectionPool.executeUpdateStmt(ps);
						ps1 = AMConnectionPool.getPreparedStatement("delete from AM_CMDB_TOSYNC_IDS where RESOURCEID=?");
						ps1.setLong(1, resourceId);
						AMConnectionPool.executeUpdateStmt(ps1);
					}
					catch (Exception e) {
						e.printStackTrace();
						AMLog.logCiSync("APMHelpDeskUtil.addConfigurationItemInServiceNow() | Exception occured : " + e.getMessage());
					}
					finally {
						AMConnectionPool.closePreparedStatement(ps);
						AMConnectionPool.closePreparedStatement(ps1);
					}
				}
			}
			else {
				// Failure follows the same retry rule as addAsCI: persist the id only when the
				// update-args flag is set, clearing the flag first.
				AMLog.logCiSync("Unable to add/update CI from APMHelpDeskUtil.addConfigurationItemInServiceNow() |  Resource id : " + resourceId + "" + " | hdResponse : " + (hdResponse == null ? "null" : hdResponse.toString()));
				if(Boolean.TRUE.equals(MyThreadLocal.getIsFromUpdateArgsForConf())) {
					AMLog.logCiSync("Inside check for IsFromUpdateArgsForConf MyThreadLocal :"+MyThreadLocal.getIsFromUpdateArgsForConf()+" ResourceId: "+resourceId);
					MyThreadLocal.removeIsFromUpdateArgsForConf();
					APMHDSettingsUtil.persistResIdForArgsUpdateDuringHDDown(resourceId);
				}
			}
		}
	}

	/**
	 * Method used to delete CIs from help desk
	 * @param resourceids
	 *
	 */

	public static void deleteCIs(List<String> resourceids) throws HelpDeskException {
		// Runs only when sync and CI deletion are both enabled. SDPOD deletes every id in one
		// request. Otherwise each id, which must parse as an int, goes to
		// DBUtil.deleteCIUsingScheduler with its resource type.
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
			if(SDPODIntegConfig.getInstance().isSdpOdConfigured()){
				deleteCIsInSDPOD(resourceids);
			}
			else{
				for (String resourceid : resourceids) {
					DBUtil.deleteCIUsingScheduler(Integer.parseInt(resourceid), DBUtil.getResourceType(resourceid));
				}
			}
		}
	}

	/**
	 * Method used to delete CI from help desk
	 * @param resourceId
	 *
	 */

	public static synchronized void deleteCI(int resourceId) throws HelpDeskException {

		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
			// Only SDP with the REST API enabled and SDPOD are handled here. Other integrations
			// make no call.
			if (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) {
				ArrayList ciidVsCIName = new ArrayList<>();
				long ciid = -1L;
				String ciName = "";
				ciidVsCIName = APMHelpDeskUtil.getCiidAndNameForResource(resourceId);
				if (ciidVsCIName.size() > 0) {
					ciid = (long) ciidVsCIName.get(0);
					ciName = (String) ciidVsCIName.get(1);
				}
				AMLog.debug("inside deleteCI: ciid " + ciid + " for resourceid:" + resourceId + " ciName:" + ciName);
				// getCI returns null for monitor types not allowed in CMDB; nothing is deleted
				// then. Because the CI was built with add, deleteCI(ConfigurationItem) wraps it in
				// a delete composite.
				ConfigurationItem ci = APMHelpDeskUtil.getCI(resourceId, ciid, ciName);
				if (ci == null) {
					return;
				}
				APMHelpDeskUtil.deleteCI(ci);
			}else if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
				deleteCIsInSDPOD(String.valueOf(resourceId));
			}
		}
		else {
			AMLog.debug("APMHelpDeskUtil : CMDB CI - delete CI skipped for Resourceid : " + resourceId + " since HelpDesk is not configured / CMDB is disabled");
		}

	}

	/**
	 * Method used to delete CI of the given resource type from help desk
	 * @param resourceId
	 * @param resType
	 *
	 */

	public static synchronized void deleteCI(int resourceId, String resType) throws HelpDeskException {

		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {

			// Unlike the one-argument overload, this one also covers ServiceNow, and it takes the
			// resource type from the caller.
			if (SDPIntegConfig.getInstance().isSDPConfigured() && SDPIntegConfig.getInstance().isRestApiEnabled()) {
				ArrayList ciidVsCIName = new ArrayList<>();
				long ciid = -1L;
				String ciName = "";
				ciidVsCIName = APMHelpDeskUtil.getCiidAndNameForResource(resourceId);
				if (ciidVsCIName.size() > 0) {
					ciid = (long) ciidVsCIName.get(0);
					ciName = (String) ciidVsCIName.get(1);
				}

				// getCIForDeletion reads no managed-object row. It builds the CI from the stored
				// id, the stored name and the given type.
				ConfigurationItem ci = APMHelpDeskUtil.getCIForDeletion(resourceId, ciid, ciName, resType);
				if (ci == null) {
					return;
				}
				AMLog.debug("inside deleteCI for resType:" + resType + " ConfigurationItem " + ci);
				APMHelpDeskUtil.deleteCI(ci);
			}else if (SDPODIntegConfig.getInstance().isSdpOdConfigured() ) {
				deleteCIsInSDPOD(String.valueOf(resourceId));
			}
			else if (ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
				deleteCIinServiceNow(resourceId, resType);
			}
		}
		else {
			AMLog.debug("APMHelpDeskUtil : CMDB CI - delete CI skipped for Resourceid : " + resourceId + " since HelpDesk is not configured / CMDB is disabled");
		}

	}

	/**
	 * Needs two lookups: the help desk type for resType, and the resource's SYSID. If either is
	 * missing, no request is sent. The mapping row is removed only when the response status is
	 * 204.
	 */
	private static void deleteCIinServiceNow(long resourceId, String resType) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// The join uses the resource type itself for the VirtualMachine subgroup and the
			// subgroup for every other type, and matches that against CMDB_TYPE_DETAILS.APM_TYPE.
			ps = AMConnectionPool.getPreparedStatement("SELECT TYPE_INTERNAL_NAME FROM CMDB_TYPE_DETAILS join AM_ManagedResourceType on CMDB_TYPE_DETAILS.APM_TYPE = (CASE WHEN AM_ManagedResourceType.SUBGROUP='VirtualMachine' THEN AM_ManagedResourceType.RESOURCETYPE ELSE AM_ManagedResourceType.SUBGROUP END) where " + "AM_ManagedResourceType.resourcetype = ?");
			ps.setString(1, resType);
			rs = AMConnectionPool.executeQuery(ps);

			String hdType = null;
			if (rs.next()) {
				hdType = rs.getString(1);
			}
			// Closed here because ps and rs are reused for the SYSID query; the finally block
			// closes the second pair.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

			if (hdType != null) {

				ps = AMConnectionPool.getPreparedStatement("SELECT SYSID FROM AM_CMDB_CI WHERE RESOURCEID = ?");
				ps.setLong(1, resourceId);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					String sysid = rs.getString("SYSID");
					if (sysid != null) {

						ConfigurationItem ci = ServiceNowCISyncUtil.getConfigurationItem("", resType, hdType, resourceId, sysid);
						// The CI is built with an empty name and then switched to the delete
						// operation, matching the composite below.
						ci.setOperation(HelpDeskConstants.Operation.delete);

						com.me.helpdesk.object.ConfigurationItemComposite ciComposite = new ConfigurationItemComposite((String) ci.getMandatoryFields().get("CI Type"), HelpDeskConstants.Operation.delete);
						ciComposite.add(ci);

						HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().deleteCI(ciComposite);

						if (hdResponse.getStatusCode() == 204) {
							String deleteQuery = new StringBuilder("delete from AM_CMDB_CI ").append(" where RESOURCEID=").append(resourceId).toString();
							try {
								AMConnectionPool.executeUpdateStmt(deleteQuery);
							}
							catch (SQLException e) {
								logger.log(Level.WARNING, "SQLException occured in deleteCIinServiceNow for resource id : "+resourceId+ " | Details : {0} ", e);
							}
						}
					}
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Wraps one id in a list so both callers share the batch path.
	 */
	private static void deleteCIsInSDPOD(String resid) {
		deleteCIsInSDPOD(new ArrayList<String>() {
			{			
				add(resid);			
			}});
	}

	private static void deleteCIsInSDPOD(List<String> resids) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// One placeholder per id; each id must parse as a long.
			ps = AMConnectionPool.getPreparedStatement("SELECT CIID FROM AM_CMDB_CI WHERE RESOURCEID "+DBQueryUtil.getInPreparedStmt(resids.size()));
			int i=1;
			for(String resid:resids){
				ps.setLong(i++, Long.parseLong(resid));
			}
			rs = AMConnectionPool.executeQuery(ps);

			StringBuffer ids= new StringBuffer();
			// Builds a comma list of CIIDs. Example: rows 11 and 12 give "11,12" once the trailing
			// comma is dropped. If no CI is mapped, no request is sent.
			while(rs.next())
				ids.append(rs.getLong("CIID")).append(",");


			if (ids.length()<=0) {
				return;
			}
			ids.deleteCharAt(ids.length()-1);

			// The composite carries no CI type; the ids attribute alone names what to delete.
			ConfigurationItemComposite ciComp = new ConfigurationItemComposite("",HelpDeskConstants.Operation.delete);
			ciComp.setAttribute(HelpDeskConstants.SDPODCIJsonKeys.ids.toString(), ids.toString());
			HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().deleteCI(ciComp);
			List<Long> deletedCIs = new ArrayList<>();
			// SDPOD Success - 200
			if (hdResponse.getStatusCode() == 200 || hdResponse.getStatusCode() == 400) {
				// A 400 response is also read record by record. CIs whose record reports
				// status_code 2000 are collected as deleted, and every other record is logged.
				for(Record rec:hdResponse.getRecords()){
					if((int)rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.status_code.toString())==2000){
						deletedCIs.add(Long.parseLong((String)rec.getAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString())));
					}
					else
						logger.log(Level.WARNING, "Failed to to delete a CI, Detailed response: "+rec.toString());
				}
			}

			// Only CIs the help desk reported as deleted lose their mapping rows. The first
			// statement pair is closed before ps is reassigned.
			if(deletedCIs.size()>0){
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CMDB_CI WHERE CIID "+DBQueryUtil.getInPreparedStmt(deletedCIs.size()));
				i=1;
				for(long ciId:deletedCIs){
					ps.setLong(i++,ciId);
				}			
				ps.executeUpdate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Method to form a CI from resourceId
	 * @param resourceid
	 * @return ConfigurationItem
	 *
	 */

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ConfigurationItem getCI(int resourceId) {
		// Shorthand for getCI with no stored CIID (-1) and, through the next overload, an empty CI
		// name.
		return APMHelpDeskUtil.getCI(resourceId, -1);
	}

	public static ConfigurationItem getCI(int resourceId, int ciid) {
		return APMHelpDeskUtil.getCI(resourceId, ciid, "");
	}

	/**
	 * Builds a delete-operation CI from the CI type of resType without reading the resource. The
	 * ids and name are copied as attributes, and deleteCI(ConfigurationItem) uses them.
	 */
	public static ConfigurationItem getCIForDeletion(int resourceId, long ciid, String ciName, String resType) {

		logger.log(Level.INFO, "getCIForDeletion - resType: " + resType);

		ConfigurationItemType ciType = CITypeUtil.getConfigurationItemType(resType);
		ConfigurationItem ci = new ConfigurationItem(ciName, ciType.getCiType(), HelpDeskConstants.Operation.delete);

		ci.setAttribute("CIID", ciid);
		ci.setAttribute("CINAME", ciName);
		ci.setAttribute("MONITORTYPE", resType);
		ci.setAttribute("RESOURCEID", resourceId);
		return ci;
	}

	public static ConfigurationItem getCI(int resourceId, long ciid, String ciName) {

		// getCIMandatoryFields returns an empty map when the resource row is missing, so
		// MONITORTYPE is null when it is checked here.
		Map<String, String> mandatoryFields = getCIMandatoryFields(resourceId);

		if (! CITypeUtil.isMonitorTypeAllowedInCMDB(mandatoryFields.get("MONITORTYPE"))) {
			return null;
		}

		ConfigurationItem ci = null;

		ci = new ConfigurationItem(mandatoryFields.get("Name"), mandatoryFields.get("CI Type"), com.me.helpdesk.constants.HelpDeskConstants.Operation.add);
		// MONITORTYPE, RESOURCEGROUP, SUBGROUP and HATYPEID are removed from the map as they
		// become attributes, so they are not sent as mandatory fields.
		ci.setAttribute("MONITORTYPE", (String) mandatoryFields.remove("MONITORTYPE"));
		ci.setAttribute("RESOURCEID", resourceId);

		AMLog.debug("inside getCI: resourceId:" + resourceId + " ciid: " + ciid + " ciName:" + ciName);

		ci.setAttribute("CIID", ciid);
		ci.setAttribute("CINAME", ciName);

		boolean isHAI = false;

		// LEVEL is "1" when the resource type has a RESOURCEGROUP and "2" otherwise. addAsCI
		// copies it onto the composite.
		if (mandatoryFields.containsKey("RESOURCEGROUP")) {
			ci.setAttribute("RESOURCEGROUP", (String) mandatoryFields.remove("RESOURCEGROUP"));
			ci.setAttribute("LEVEL", "1");
		}
		else {
			ci.setAttribute("LEVEL", "2");
		}

		if (mandatoryFields.containsKey("SUBGROUP")) {
			ci.setAttribute("SUBGROUP", (String) mandatoryFields.remove("SUBGROUP"));
		}

		// A non-empty HATYPEID marks a monitor group. This decides below whether MGDISPLAYNAME or
		// CIDISPLAYNAME may be set.
		if (mandatoryFields.containsKey("HATYPEID")) {
			String haTypeIdStr = (String) mandatoryFields.remove("HATYPEID");
			if (haTypeIdStr != null && !haTypeIdStr.isEmpty()) {
				isHAI = true;
			}
			ci.setAttribute("HATYPEID", haTypeIdStr);
		}
		// Adds the fields mapped for the resource's APM and help desk types through
		// SDPODCISyncUtil, the same mapping getCIForSDPOD applies.
		setCIAdditionalFields(resourceId, ci);
		// Custom fields and the display name are sent only when attribute sync is on. Otherwise
		// "Display Name" stays among the mandatory fields.
		if (APMHDSettingsUtil.getCiSettingsCache().isCiAttributesToBeSynced()) {
			setAPMMyFields(ci);
			Map<String, String> fields = ci.getFields() != null ? ci.getFields() : new HashMap<String, String>();

			// Display name is sent as a field and, when enabled, as the MG / CI display name
			String displayName = (String) mandatoryFields.remove("Display Name");
			logger.log(Level.INFO, " CI Name addition - displayName: " + displayName);
			fields.put(FormatUtil.getString("am.webclient.common.displayname.text"), SDPIntegUtil.replaceXMLSpecialChars(displayName));
			// Each global flag applies to one kind of resource only: setMGDisplayName to monitor
			// groups, setDisplayName to all other resources.
			if (DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.ciname.setMGDisplayName") && isHAI) {
				logger.log(Level.INFO, "MGDISPLAYNAME set - {0}", displayName);
				fields.put("MGDISPLAYNAME", displayName);
			}
			if (DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.ciname.setDisplayName") && !isHAI) {
				logger.log(Level.INFO, "CIDISPLAYNAME set - {0}", displayName);
				fields.put("CIDISPLAYNAME", displayName);
			}

		}
		ci.setMandatoryFields(mandatoryFields);
		// Both multi-valued maps come from helpers that always return empty maps.
		ci.setMandatorymultiValuedFields(getCIMandatoryMultiValuedFields(resourceId));
		ci.setmultiValuedFields(getCIAdditionalMultiValuedFields(resourceId));
		return ci;
	}

	/**
	 * Method to get CI details from resource
	 * @param resourceid
	 * @return resource Details
	 */
	public static Map<String, String> getCIMandatoryFields(int resourceId) {
		// Runs one query that joins the managed object with its resource type, monitor-group data
		// and any stored CI name. The map is empty when the resource does not exist. For HAI
		// objects, TYPE is 'HAI' when ha.TYPE is 0 and GROUPTYPE is 1. It is 'HAI_SUB' when
		// ha.TYPE is not 0 and the group type is HAI. Otherwise it is the monitor-group type.
		// CITYPE follows the same branches with display names.
		Map<String, String> toReturn = new HashMap<>();
		String query = new StringBuilder("select mo.RESOURCEID,mo.RESOURCENAME, cmdb.CINAME, mgt.TYPEID AS HATYPEID,mo.DISPLAYNAME,")
				.append("case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else ")
				.append("mgt.TYPE END)else (case mgt.TYPE when 'HAI' then 'HAI_SUB' else mgt.TYPE end) END) ELSE mo.TYPE END as TYPE,")
				.append("case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(mrt.DISPLAYNAME,mo.TYPE) else ")
				.append("mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(mrt.DISPLAYNAME,mo.TYPE) END as CITYPE,")
				.append("mrt.RESOURCEGROUP,mrt.SUBGROUP from ")
				.append("AM_ManagedObject mo left join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE ")
				.append("left join AM_HOLISTICAPPLICATION ha on ha.HAID=mo.RESOURCEID left join ")
				.append("AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE ")
				.append("left join AM_CMDB_CI cmdb on cmdb.resourceid=mo.resourceid ")
				.append("where mo.RESOURCEID=").append(resourceId).toString();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String resId = rs.getString("RESOURCEID");
				// Names are passed through replaceXMLSpecialChars before use.
				String resName = SDPIntegUtil.replaceXMLSpecialChars(rs.getString("RESOURCENAME"));
				String dispName = SDPIntegUtil.replaceXMLSpecialChars(rs.getString("DISPLAYNAME"));
				String resourceType = rs.getString("TYPE");
				String ciType = rs.getString("CITYPE");
				String resGroup = rs.getString("RESOURCEGROUP");
				String subGrp = rs.getString("SUBGROUP");
				CIManagedObject ciMo = new CIManagedObject(resName, dispName, resourceId, resourceType);
				ciMo.setResTypeDisplayName(ciType);
				// Group and subgroup are recorded only when both are present. getCI uses the
				// presence of RESOURCEGROUP to choose LEVEL.
				if (resGroup != null && subGrp != null) {

					toReturn.put("RESOURCEGROUP", resGroup);
					toReturn.put("SUBGROUP", subGrp);

					ciMo.setResGrp(resGroup);
					ciMo.setResSubGrp(subGrp);
				}
				if (ciMo.getProductName() != null) {
					toReturn.put("Product Name", ciMo.getProductName());
				}
				String ciName = rs.getString("CINAME");
				// A stored CINAME takes precedence over the name CIManagedObject derives, so a CI
				// keeps the name saved at its last sync.
				toReturn.put("Name", ciName == null ? ciMo.getCIResName() : ciName);
				toReturn.put("CI Type", ciMo.getCItype());
				toReturn.put("MONITORTYPE", ciMo.getResType());
				if (rs.getString("HATYPEID") != null) {
					toReturn.put("HATYPEID", rs.getString("HATYPEID"));
				}
				toReturn.put("Display Name", dispName);
				// Business Impact is always sent as Low.
				toReturn.put("Business Impact", "Low");
			}
		}
		catch (SQLException e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	/**
	 * Method to get SDPOD CI for source id;
	 * 
	 * @param resourceId
	 * @return ConfigurationItem
	 */
	public static ConfigurationItem getCIForSDPOD(long resourceId) {
		// Returns null when the sync query finds no row or anything fails. The CI carries the
		// stored CIID, so addAsCI can send it as an update.
		ConfigurationItem ci = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = SDPODCISyncUtil.getQuery(0, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				String hdType = rs.getString("HD_TYPE");
				String apmType = rs.getString("APM_TYPE");

				// The single-entry map lets the batch helper addFieldsData fill the fields of this
				// one CI.
				ci = SDPODCISyncUtil.getCI(rs.getString("CINAME"), rs.getString("MOTYPE"), hdType, resourceId, rs.getLong("CIID"));
				Map<Long, ConfigurationItem> resIdCIMap = new HashMap<>();
				resIdCIMap.put(resourceId, ci);
				/**
				 * Adds the field values mapped for the APM resource type and the help desk type
				 */
				SDPODCISyncUtil.addFieldsData(SDPODCISyncUtil.getFieldsMetaInfo(apmType, hdType), resIdCIMap);

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return ci;
	}

	private static Map<String, Map<String, String>> getCIMandatoryMultiValuedFields(int resourceId) {
		Map<String, Map<String, String>> toReturn = new HashMap<>();
		return toReturn;
	}

	private static Map<String, Map<String, String>> getCIAdditionalMultiValuedFields(int resourceId) {
		Map<String, Map<String, String>> toReturn = new HashMap<>();
		return toReturn;
	}
	
	/**
	 * Applies the same field mapping as getCIForSDPOD to an SDP CI that is already built. If no
	 * row is found, no extra fields are added and failures are only printed.
	 */
	private static void setCIAdditionalFields(int resourceId, ConfigurationItem ci) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = SDPODCISyncUtil.getQuery(0, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				String hdType = rs.getString("HD_TYPE");
				String apmType = rs.getString("APM_TYPE");
				Map<Long, ConfigurationItem> resIdCIMap = new HashMap<>();
				resIdCIMap.put((long)resourceId, ci);
				/**
				 * Adds the field values mapped for the APM resource type and the help desk type
				 */
				SDPODCISyncUtil.addFieldsData(SDPODCISyncUtil.getFieldsMetaInfo(apmType, hdType), resIdCIMap);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * @param resourceId
	 * @return custom fields of the resource
	 */
	public static List<SingleMyField> getCustomFields(String resourceId) {
		// Walks MyFields.myfieldDataTables in order. Tables other than list and text data may take
		// values from a parent when empty, sharing moList across tables. The first list or text
		// table met also receives MyFieldUtil's user-defined fields; the second does not.
		List<SingleMyField> toReturn = new ArrayList<>();
		boolean userDefinedFieldsAdded = false;

		List<MyFields> fieldGroups = new ArrayList<>();
		String[] dataTables = MyFields.myfieldDataTables;

		Vector<String> moList = new Vector<>();

		for (int i = 0; i < dataTables.length; i++) {
			MyFields eachFieldGroup = new MyFields();
			eachFieldGroup.setResourceid(resourceId);
			eachFieldGroup.setDataTable(dataTables[i]);

			boolean fromParent = false;
			if (!dataTables[i].equals("AM_MYFIELDS_LISTDATA") && !dataTables[i].equals("AM_MYFIELDS_TEXTDATA")) {
				fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList);
			}

			eachFieldGroup.setFromParent(fromParent);
			fieldGroups.add(eachFieldGroup);

			List<SingleMyField> fieldsList = eachFieldGroup.getFieldList();
			if (dataTables[i].equals("AM_MYFIELDS_LISTDATA") || dataTables[i].equals("AM_MYFIELDS_TEXTDATA")) {
				if (!userDefinedFieldsAdded) {
					eachFieldGroup.getFieldList().addAll(MyFieldUtil.getMyFields(Integer.parseInt(resourceId)));
					userDefinedFieldsAdded = true;
				}
			}
			else if ("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(dataTables[i]) && fieldsList.size() == 1 && fieldGroups.size() == 1) {
				// When the label table is the only group so far and has exactly one field, that
				// field's value becomes the associated-label list without brackets. Example: [a,
				// b] becomes "a, b".
				fieldsList.get(0).setValue(fieldGroups.get(0).getAssociatedLabelList().toString().substring(1, fieldGroups.get(0).getAssociatedLabelList().toString().length() - 1));
			}
			toReturn.addAll(fieldsList);
		}

		// Always appended with an empty value, after all table fields.
		SingleMyField smf = new SingleMyField();
		smf.setDisplayName("Display Name");
		smf.setValue("");
		toReturn.add(smf);
		return toReturn;
	}

	private static void setAPMMyFields(ConfigurationItem ci) {
		// RESOURCEID must be an Integer attribute, as getCI sets it; a Long would fail this cast.
		String resourceid = Integer.toString((Integer) ci.getAttribute("RESOURCEID"));
		Map<String, String> ciFields = ci.getFields();
		if (ciFields == null) {
			ciFields = new HashMap<>();
			ci.setFields(ciFields);
		}

		for (SingleMyField myField : getCustomFields(resourceid)) {
			String fieldName = FormatUtil.getString(myField.getDisplayName());
			String fieldValue = myField.getValue();
			// For field types 2, 0 and 5, except the field whose id is "1", the localized combo
			// value replaces the raw value. If the lookup throws, the raw value is kept.
			if ((myField.getFieldType() == 2 || myField.getFieldType() == 0 || myField.getFieldType() == 5) && !"1".equals(myField.getFieldid())) {
				try {
					fieldValue = FormatUtil.getString(myField.getComboValue());
				}
				catch (Exception e) {

				}
			}
			// A field is kept only when stringValidate accepts both its name and its value. Later
			// fields with the same name overwrite earlier ones.
			if (HelpDeskUtil.stringValidate(new String[] { fieldName, fieldValue })) {
				ciFields.put(fieldName, fieldValue);
			}
		}

	}

	public static HelpDesk getHelpDesk() throws HelpDeskException {
		return HelpDeskConfParser.getHelpDesk();
	}

	private static String getServiceNowUrl() {
		Map<String, String> hdconnectionProps = getHelpDeskConnectionSettings().getConnectionProps();
		return new StringBuilder(hdconnectionProps.get("PROTOCOL")).append("://").append(hdconnectionProps.get("INSTANCE")).toString();
	}

	private static String getHelpDeskUrl() {
		Map<String, String> hdconnectionProps = getHelpDeskConnectionSettings().getConnectionProps();

		// With PROTOCOL and HOST_NAME set, the URL is <protocol>://<host>:<port>. Otherwise the
		// INSTANCE property alone is the base URL.
		if ((hdconnectionProps.get("PROTOCOL") != null) && (hdconnectionProps.get("HOST_NAME") != null)) {
			return new StringBuilder(hdconnectionProps.get("PROTOCOL")).append("://").append(hdconnectionProps.get("HOST_NAME")).append(":").append(hdconnectionProps.get("PORT_NO")).toString();
		}
		return new StringBuilder(hdconnectionProps.get("INSTANCE")).toString();
	}

	// Clears the cached connection settings and help desk data
	public static void hdChanged() {
		// After a change of integration, the next calls for connection settings, statuses and the
		// logged-in technician fetch fresh data. For SDP or MSP desks, the build-version flag is
		// also reset to false in the global config and in the mediator's additional map, so
		// sdpIntegVersionCheck will test again.
		logger.log(Level.INFO, " hdConnection settings in changed hence removing from cache ");
		hdConnectionSettings = null;
		statusMapForHelpDesk = null;
		isStatusMapFromHelpDesk = false;
		loggedInTech = null;
		try {
			if (SDPIntegConfig.getInstance().isSDPConfigured() || APMHDSettingsUtil.isMSPDesk()) {
				DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegVer147AndAbove", "false");
				// The cast expects the mediator to hold a ConcurrentHashMap. Any exception here is
				// printed, and the cache reset above still stands.
				ConcurrentHashMap<String, String> additionalMap = (ConcurrentHashMap <String, String>)HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().getAdditionalMap();
				if(additionalMap!=null) {
					additionalMap.put("isSdpIntegVer147AndAbove", DBUtil.getGlobalConfigValue("isSdpIntegVer147AndAbove"));
					HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().setAdditionalMap(additionalMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Method to get SDPV3, ServiceNow and SDPOD HD Connection Settings
	 * 
	 * @return HelpDeskConnectionSettings
	 */
	public static HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
		// Non-SDPOD settings are returned from the cache once built. SDPOD settings are rebuilt on
		// every call, so SDPOD config changes take effect at once.
		if (hdConnectionSettings != null && !SDPODIntegUtil.getInstance().isSdpOd()) {
			return hdConnectionSettings;
		}
		else {
			// ServiceNow uses the OAuth access token when isOAuth is "true", and the user name and
			// password otherwise.
			if (ServiceNowIntegUtil.getInstance().isServiceNow()) {
				Properties prop = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
				boolean isOAuth = Boolean.valueOf(prop.getProperty("isOAuth"));
				if (isOAuth) {
					hdConnectionSettings = new ServiceNowConnectionSettings(prop.getProperty("protocol"), prop.getProperty("instance"), prop.getProperty("accessToken"));
				}
				else {
					hdConnectionSettings = new ServiceNowConnectionSettings(prop.getProperty("protocol"), prop.getProperty("instance"), prop.getProperty("username"), prop.getProperty("password"));
				}
				logger.log(Level.INFO, " HD Connection Settings - Servicenow -", new Object[] { hdConnectionSettings.getConnectionProps() });
				return hdConnectionSettings;
			}
			else if(SDPODIntegUtil.getInstance().isSdpOd()){
				Properties sdpodProps = SDPODIntegConfig.getInstance().getSdpOdConfig();
				String url = sdpodProps.getProperty("url");
				boolean isOAuth = Boolean.valueOf(sdpodProps.getProperty("isOAuth"));
				if (isOAuth) {
					// SDPOD uses the OAuth access token when isOAuth is "true", and the technician
					// key otherwise.
					hdConnectionSettings = new SDPODConnectionSettings(url, (String)sdpodProps.getProperty("accessToken"),true);
				}
				else {
					hdConnectionSettings = new SDPODConnectionSettings(url, (String)sdpodProps.getProperty("technKey"));
				}
				logger.log(Level.INFO, " HD Connection Settings - SDPOD", new Object[] {hdConnectionSettings.getConnectionProps()});
				return hdConnectionSettings;
			}
			else {

				Map<String, String> sdInfo = new HashMap<>(4);
				// The APIKEY column is decoded in SQL through DBQueryUtil.decodeToString. Only the
				// first row is read.
				String query = "select PROTOCOL, HOST, PORT ," + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from SERVICEDESK_RESTAPI";
				ResultSet rs = null;
				try {
					rs = AMConnectionPool.executeQueryStmt(query);
					if (rs.next()) {
						sdInfo.put("protocol", rs.getString("PROTOCOL"));
						sdInfo.put("host", rs.getString("HOST"));
						sdInfo.put("port", rs.getString("PORT"));
						sdInfo.put("apiKey", rs.getString("APIKEY"));
					}
				}
				catch (Exception exp) {
					AMLog.debug("Exceptions while retrieving service desk params");
					exp.printStackTrace();
				}
				finally {
					AMConnectionPool.closeResultSet(rs);
				}
				// No row leaves the cached value unchanged. After class load or hdChanged that
				// value is null, so isHDEnabled reports false.
				if (!sdInfo.isEmpty()) {
					hdConnectionSettings = new HttpHelpDeskConnectionSettings(sdInfo.get("host"), sdInfo.get("port"), sdInfo.get("protocol"), sdInfo.get("apiKey"));
					setProxyPropsInConnectionSettings(hdConnectionSettings, sdInfo.get("host"));
					// The API key is left out of the logged settings
					Map<String, String> loggedProps = new HashMap<>();
					if (hdConnectionSettings.getConnectionProps() != null) {
						loggedProps.putAll(hdConnectionSettings.getConnectionProps());
						loggedProps.remove("REST_API_KEY");
					}
					logger.log(Level.INFO, " HD Connection Settings {0}", new Object[] { loggedProps });
				}
				logger.log(Level.INFO, "getTicketSettingsCache: " + APMHDSettingsUtil.getTicketSettingsCache());
			}
		}
		return hdConnectionSettings;
	}

	// Applies the proxy settings when the help desk host is not excluded from proxy
	public static void setProxyPropsInConnectionSettings(HelpDeskConnectionSettings hdConnectionSettings,String host){
		// The host is resolved to its canonical name so the no-proxy list can match either form.
		// If the lookup fails, the given host is used for both.
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		String fqdnHostName = host;
		try {
			fqdnHostName = InetAddress.getByName(fqdnHostName).getCanonicalHostName();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// The proxy is applied only when useproxy is on and neither name matches HTTPConnection's
		// no-proxy list.
		if(isProxyRequired && !(HTTPConnection.matchNonProxy(host.trim().toLowerCase()) || HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase()))) {
			Properties proxyprop  = ProxyUtil.getProxyProps(true);
			if(hdConnectionSettings!=null){
				hdConnectionSettings.setProxyProperties(isProxyRequired,proxyprop);
			}
		}
	}
	public static ArrayList getCategories() {
		// MSP desks use the plural operation name.
		AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.categories : HelpDeskConstants.AdminOperation.category);
		return getArrayList(getRecords(obj));
	}

	public static ArrayList getRequesters() {
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.requester);
		return getArrayList(getRecords(obj));
	}

	public static ArrayList getTechnicians() {
		return getTechnicians(null);
	}

	/**
	 * Returns Properties whose label is the name and whose value is id_name. Example: technician 7
	 * named Tech1 gives value 7_Tech1. The list starts with the placeholder entry.
	 */
	public static ArrayList getTechnicians(String groupId) {

		ArrayList<Properties> toReturn = null;
		boolean useSDPV3 = SDPIntegConfig.isUseV3Api();
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.technician);
		// With the V3 API and a group id other than the placeholder, the technician_group
		// operation is used. Any non-blank group id other than the placeholder is also set as
		// SUPPORTGROUPID.
		if (useSDPV3 && groupId != null && !"Choose a Value".equalsIgnoreCase(groupId)) {
			obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.technician_group);
		}
		if ((groupId != null) && (!"".equals(groupId.trim())) && (!(groupId.equalsIgnoreCase("Choose a Value")))) {
			obj.setAttribute("SUPPORTGROUPID", groupId);
		}

		List<Record> records;

		records = getRecords(obj);
		toReturn = new ArrayList<>(records == null ? 1 : records.size() + 1);

		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);

		// SDPOD and MSP records use the id and name keys; others use technicianid and
		// technicianname. Each record falls back to id and name when its preferred key is missing.
		boolean useV3Key = (SDPODIntegConfig.getInstance().isSdpOdConfigured() || APMHDSettingsUtil.isMSPDesk());
		String technicianidkey = useV3Key ? "id" : "technicianid";
		String technicianNameKey = useV3Key ? "name" : "technicianname";

		if (records != null) {
			for (Record record : records) {
				Properties props = new Properties();
				String id = record.getAttribute(technicianidkey) != null ? (String) record.getAttribute(technicianidkey) : (String) record.getAttribute("id");
				String name = record.getAttribute(technicianNameKey) != null ? (String) record.getAttribute(technicianNameKey) : (String) record.getAttribute("name");
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
				toReturn.add(props);
			}
		}
		// Sorting by label leaves the placeholder comparing equal to every entry (see CustomSort).
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	public static ArrayList getAssignToTechnicians() {
		return getAssignToTechnicians(null);
	}

	/**
	 * With a group, entries come from techgroup records, and both label and value are the
	 * user.name. Without a group, they come from technician records, with the name used for both.
	 * If the group lookup returns null, only the placeholder entry is returned.
	 */
	public static ArrayList getAssignToTechnicians(String groupId) {
		ArrayList toReturn = null;
		AdminOperationObject obj = null;
		List<Record> records = null;
		if ((groupId != null) && (!"".equals(groupId.trim())) && (!(groupId.equalsIgnoreCase("Choose a Value")))) {
			obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.techgroup);
			obj.setAttribute("SUPPORTGROUPID", groupId);
			records = getRecords(obj);
			if (records != null) {
				toReturn = new ArrayList<>(records == null ? 1 : records.size() + 1);
				Properties p = new Properties();
				p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
				p.setProperty("value", "Choose a Value");
				toReturn.add(p);
				for (Record record : records) {
					p = new Properties();
					String user = (String) record.getAttribute("user.name");
					p.setProperty("label", FormatUtil.getString(user));
					p.setProperty("value", FormatUtil.getString(user));
					toReturn.add(p);
				}
			}
		}
		else {
			obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.technician);
			records = getRecords(obj);
			toReturn = new ArrayList<>(records == null ? 1 : records.size() + 1);
			Properties p = new Properties();
			p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
			p.setProperty("value", "Choose a Value");
			toReturn.add(p);
			if (records != null) {
				for (Record record : records) {
					Properties props = new Properties();
					String name = (String) record.getAttribute("name");
					props.setProperty("label", FormatUtil.getString(name));
					props.setProperty("value", FormatUtil.getString(name));
					toReturn.add(props);
				}
			}
		}
		if (toReturn == null) {
			toReturn = getArrayList(null);
		}
		else {
			Collections.sort(toReturn, new CustomSort("label"));
		}
		return toReturn;
	}

	public static ArrayList getPriority() {
		AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.priorities : HelpDeskConstants.AdminOperation.priority);
		return getArrayList(getRecords(obj));
	}

	public static ArrayList getUrgency() {
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.urgency);
		List<Record> recordList = getRecords(obj);
		// The task-table operation is used only when the urgency list comes back empty rather than
		// null. The list is then fetched with whichever operation obj now holds.
		if (recordList != null && recordList.isEmpty()) {
			obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.urgencyFromTaskTable);
		}
		recordList = getRecords(obj);
		return getArrayList(recordList);
	}

	public static ArrayList getSupportgroups() {

		// MSP desks get only the placeholder entry.
		ArrayList<Properties> toReturn = new ArrayList<>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);

		if(APMHDSettingsUtil.isMSPDesk()) {
			return toReturn;
		}
		boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		boolean isSdpV3 = SDPIntegConfig.isUseV3Api();
		// The operation depends on the integration. SDPOD uses groups. V3 uses group, or
		// groups_default_settings when am.cmdb.groups.getdefault is set. Others use supportgroup.
		// SDPOD and V3 records use the id and name keys; the rest use groupid and groupname.
		AdminOperationObject obj = isSdpOd ? new AdminOperationObject(HelpDeskConstants.AdminOperation.groups) : (isSdpV3 ? new AdminOperationObject(HelpDeskConstants.AdminOperation.group) : new AdminOperationObject(HelpDeskConstants.AdminOperation.supportgroup));
		//add config parameter and send appropriate operation
		if (DBUtil.getGlobalConfigValueasBoolean("am.cmdb.groups.getdefault") && isSdpV3){
			obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.groups_default_settings);
		}
		String groupid = isSdpOd || isSdpV3 ? "id":"groupid";
		String groupname = isSdpOd || isSdpV3 ? "name":"groupname";
		List<Record> records = getRecords(obj);
		if (records != null) {
			for (Record record : records) {
				Properties props = new Properties();
				String id = (String) record.getAttribute(groupid);
				String name = (String) record.getAttribute(groupname);
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}
	
	public static ArrayList getAssignmentGroups() {

		ArrayList<Properties> toReturn = null;
			
		// Reads ServiceNow-style records. The value is the group's sys_id alone, not an id_name
		// pair.
		AdminOperationObject obj = new AdminOperationObject(	HelpDeskConstants.AdminOperation.supportgroup);

		List<Record> records = getRecords(obj);
		toReturn = new ArrayList<>(records == null ? 1 : records.size() + 1);

		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);

		if (records != null) {
			for (Record record : records) {
				Properties props = new Properties();
				String id = (String) record.getAttribute("sys_id");
				String name = (String) record.getAttribute("name");
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value", FormatUtil.getString(id));
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	
	}
	
	public static Record getRequestTemplateInformation(String templateId) {
		Record toReturn = null;
		boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		// get template information irrespective of the account and site
		AdminOperationObject obj = isSdpOd ? new AdminOperationObject(HelpDeskConstants.AdminOperation.template) : new AdminOperationObject(HelpDeskConstants.AdminOperation.request_template);
		// Returns the first record as the template, or null when none is found or the fetch fails.
		obj.setAttribute("REQUEST_TEMPLATE_ID", templateId);
		List<Record> records = getRecords(obj);
		if (records != null && !records.isEmpty()) {
			toReturn = records.get(0);
		}
		return toReturn;
	}

	/**
	 * Always queries ServiceNow, whatever integration is configured.
	 */
	public static List<String> getIncidentFields() {
		return getIncidentFieldsForServiceNow();
	}

	private static List<String> getIncidentFieldsForServiceNow() {
		List<String> fieldsToSuggest = new ArrayList<>();
		try {
			// Returns an empty list when no ServiceNow URL is configured. The TPI service
			// authenticates with the OAuth access token or with the stored user name and password.
			String url = ServiceNowIntegConfig.getInstance().getServiceNowUrl();
			if (url != null) {
				url = url + "/";
				TPISettings settings = new TPISettings("SERVICENOW");
				settings.setServerURL(url);
				if (ServiceNowIntegUtil.getInstance().isOAuthModel()) {
					settings.setApikey(ServiceNowIntegUtil.getInstance().getAccessToken(ServiceNowIntegUtil.getInstance().getOauthProviderId()));
				}
				else {
					Properties creds = ServiceNowIntegConfig.getInstance().getServiceNowConfig();
					settings.setUserName(creds.getProperty("username"));
					settings.setPassword(creds.getProperty("password"));
				}
				TPIServiceFactoryModel model = new TPIServiceFactoryModel();
				model.setTpilogerr(Logger.getLogger("CMDB"));
				model.setTpiSettings(settings);
				ServiceNowService service = new ServiceNowService(model);
				// With useproxy on, host, port and credentials come from ProxyUtil. The
				// semicolon-separated dontProxyList becomes the excluded hosts, and the port must
				// be numeric.
				boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				if (isProxyRequired == true) {
					Properties proxyData = ProxyUtil.getProxyProps(true);
					ProxyProps proxyProps = new ProxyProps(proxyData.getProperty("host"), Integer.parseInt(proxyData.getProperty("port")), proxyData.getProperty("username"), proxyData.getProperty("password"));
					if (proxyData.getProperty("dontProxyList") != null && !proxyData.getProperty("dontProxyList").isEmpty()) {
						List<String> excludeHost = Arrays.asList(proxyData.getProperty("dontProxyList").split(";"));
						proxyProps.setExcludedHosts(excludeHost);
					}
					service.initializeHTTPClient(proxyProps);
				}
				TPIModelList<TPIRequestCustomFields> fieldsModelList;
				// The OAuth model passes the token to the field call as well as setting it on the
				// settings.
				fieldsModelList = ServiceNowIntegUtil.getInstance().isOAuthModel() ? service.getIncidentCustomFields(settings.getApikey()) : service.getIncidentCustomFields();
	
				AMLog.logCiSync("fieldsModelList : " + fieldsModelList.toJSONArray().toString());
	
				if (fieldsModelList != null) {
	
					JSONArray fields = fieldsModelList.toJSONArray();
	
					// Each suggestion is a JSON-like string. Example: element u_env with label Env
					// gives { "display": "Env", "internal": "u_env" }. Elements listed in
					// serviceNowPreBuiltIncidentFields are skipped. Any exception returns what was
					// collected so far.
					for (int i = 0; i < fields.length(); i++) {
						JSONObject field = fields.getJSONObject(i);
						String element = field.getString("element");
						if (element != null && !serviceNowPreBuiltIncidentFields.contains(element)) {
							fieldsToSuggest.add("{ \"display\": \"" + field.getString("column_label") + "\", \"internal\": \"" + element + "\" }");
						}
					}
	
				}
	
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return fieldsToSuggest;
	}

	public static ArrayList getAccountNames() {
		HelpDeskConstants.AdminOperation operation = APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.accounts : HelpDeskConstants.AdminOperation.account;
		ArrayList<Properties> toReturn = null;

		List<Record> records = null;
		AdminOperationObject obj = new AdminOperationObject(operation);
		// Records are fetched only when the V3 API is off. With it on, only the placeholder entry
		// is returned.
		if (!SDPIntegConfig.isUseV3Api()) {
			records = getRecords(obj);
		}
		boolean isV3 = true;
		// On an MSP desk, a single failed record whose message reports the V3 accounts path as
		// restricted triggers a retry with the V1 account operation. That retry reads the
		// AccountId and AccountName keys. Any other single failure yields no accounts.
		if (APMHDSettingsUtil.isMSPDesk() && records != null && records.size() == 1 && !records.get(0).isRecordSuccess()) {
			String errorMessage = (String) records.get(0).getAttribute("message");
			if (errorMessage != null && errorMessage.contains("V3API restricted for Path:/api/v3/accounts")) {
				AMLog.logAddOnIntegration("V3 API not supported for Accounts | Hence proceeding to try V1 API");
				isV3 = false;
				records = getRecords(new AdminOperationObject(HelpDeskConstants.AdminOperation.account));
			} else {
				records = null;
			}
		}
		toReturn = new ArrayList<Properties>(records == null ? 1 : records.size() + 1);

		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);

		if (records != null) {

			for (Record record : records) {
				Properties props = new Properties();
				String id = isV3 ? (String) record.getAttribute("id") : (String) record.getAttribute("AccountId");
				String name = isV3 ? (String) record.getAttribute("name") : (String) record.getAttribute("AccountName");
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	public static ArrayList getSiteNames(String accountName) {
		ArrayList<Properties> toReturn = null;

		List<Record> records = null;
		// A null or placeholder account sends no request and returns only the placeholder.
		if ((accountName != null) && (!(accountName.equalsIgnoreCase("Choose a Value")))) {
			AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.sites);
			obj.setAttribute("ACCOUNTID", accountName);
			records = getRecords(obj);
		}
		toReturn = new ArrayList<Properties>(records == null ? 1 : records.size() + 1);

		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);

		if (records != null) {
			String id = null;
			String siteName = null;
			for (Record record : records) {
				Properties props = new Properties();
				id = (String) record.getAttribute("id");
				siteName = (String) record.getAttribute("name");
				if (accountName != null) {
					// Site names that start with the account name, the separator character and a
					// space lose that prefix. Example: for account A1, "A1", the separator and
					// "Site1" become Site1.
					if (siteName.startsWith(accountName + " \u00bb ")) {
						siteName = siteName.replace(accountName + " \u00bb ", "").trim();
					}
				}
				props.setProperty("label", FormatUtil.getString(siteName));
				props.setProperty("value", new StringBuilder(id).append("_").append(siteName).toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	public static ArrayList getRequestTemplates() {

		ArrayList<Properties> toReturn = new ArrayList<>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if(APMHDSettingsUtil.isMSPDesk()) {
			return toReturn;
		}
		boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		boolean isSDPV3 = SDPIntegConfig.isUseV3Api();
		boolean isMsp = APMHDSettingsUtil.isMSPDesk();
		// SDPOD and V3 use the template operation with the id and name keys. The remaining SDP
		// case uses request_template with templateid and templatename.
		String templateid = (isMsp || isSdpOd || isSDPV3) ? "id" : "templateid";
		String templatename = (isMsp || isSdpOd || isSDPV3) ? "name" : "templatename";
		AdminOperationObject obj = isSdpOd || isSDPV3 ? new AdminOperationObject(HelpDeskConstants.AdminOperation.template) : (isMsp ? new AdminOperationObject(HelpDeskConstants.AdminOperation.request_templates) : new AdminOperationObject(HelpDeskConstants.AdminOperation.request_template));
		List<Record> records = getRecords(obj);
		if (records != null) {
			for (Record record : records) {
				Properties props = new Properties();
				String id = (String) record.getAttribute(templateid);
				String name = (String) record.getAttribute(templatename);
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	public static ArrayList getSubCategories() {
		List<Record> records = null;

		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.subcategory);
		records = getRecords(obj);
		return getArrayList(records);
	}

	public static ArrayList getSubCategories(String categoryId) {
		List<Record> records = null;
		// A null or placeholder category returns only the placeholder entry.
		if ((categoryId != null) && (!(categoryId.equalsIgnoreCase("Choose a Value")))) {
			AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.subcategories : HelpDeskConstants.AdminOperation.subcategory);
			obj.setAttribute("CATEGORYID", categoryId);
			records = getRecords(obj);
		}
		return getArrayList(records);
	}

	/**
	 * Returns the id of the first site matching SITENAME. It returns null for a null or empty
	 * name, for no match, or when the fetch fails.
	 */
	public static String getSiteIDForSiteName(String siteName) {
		List<Record> records = null;
		if ((siteName != null) && (!("".equals(siteName)))) {
			AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.sites);
			obj.setAttribute("SITENAME", siteName);
			records = getRecords(obj);
		}
		if (records != null && records.size() > 0) {
			return (String) records.get(0).getAttribute("id");
		}
		return null;
	}

	public static ArrayList getItems(String subCategoryId) {
		List<Record> records = null;

		if ((subCategoryId != null) && (!(subCategoryId.equalsIgnoreCase("Choose a Value")))) {
			// MSP desks use the plural items operation; both filter by SUBCATEGORYID.
			AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.items : HelpDeskConstants.AdminOperation.item);
			obj.setAttribute("SUBCATEGORYID", subCategoryId);
			records = getRecords(obj);
		}
		return getArrayList(records);

	}

	/**
	 * Fetches statuses only while no help desk map is cached, and only for SDPOD, ServiceNow, V3
	 * or MSP. Names lose their spaces, and any letter case of onhold becomes OnHold. Example: "On
	 * Hold" with id 4 is stored as OnHold -> 4. ServiceNow entries come from label and value; V3
	 * reads internalname or internal_name.
	 */
	public static HashMap<String, String> getStatusListFromHelpDesk() {
		boolean isSDPOD = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		boolean isServiceNow = ServiceNowIntegConfig.getInstance().isServiceNowConfigured();
		AMLog.debug("inside statusMapForSDP: static map: " + statusMapForHelpDesk + ", isStatusMapFromHelpDesk: " + isStatusMapFromHelpDesk); 
		if ((statusMapForHelpDesk == null || isStatusMapFromHelpDesk == false)
				&& (isSDPOD || isServiceNow || SDPIntegConfig.isUseV3Api() || APMHDSettingsUtil.isMSPDesk())) {
			AdminOperationObject obj = new AdminOperationObject(APMHDSettingsUtil.isMSPDesk() ? HelpDeskConstants.AdminOperation.statuses :  HelpDeskConstants.AdminOperation.status);
			List<Record> records = getRecords(obj);
			if (records != null && records.isEmpty() == false) {
				statusMapForHelpDesk = new HashMap<String, String>();
				for (int i = 0; i < records.size(); i++) {
					Record record = records.get(i);
					String id = isServiceNow ? (String) record.getAttribute("value") : (String) record.getAttribute("id");
					String name = isServiceNow ? (String) record.getAttribute("label") : SDPIntegConfig.isUseV3Api() ? ((record.getAttribute("internalname") != null) ? (String) record.getAttribute("internalname") : (String) record.getAttribute("internal_name")) : (String) record.getAttribute("name");
					if (name != null && id != null) {
						name = name.replace(" ", "");
						name = name.equalsIgnoreCase("OnHold") ? "OnHold" : name;
						statusMapForHelpDesk.put(name, id);
						if (isStatusMapFromHelpDesk == false) {
							isStatusMapFromHelpDesk = true;
						}

					}
				}
			}
			AMLog.debug("inside statusMap for SDPOD / ServiceNow / SDPV3: static map: " + statusMapForHelpDesk);
		}
		// Falls back to four fixed entries: ServiceNow state values, or the names themselves for
		// other help desks. isStatusMapFromHelpDesk stays false, so the next call tries the help
		// desk again.
		if ((statusMapForHelpDesk == null || (statusMapForHelpDesk != null && statusMapForHelpDesk.isEmpty()))) {
			statusMapForHelpDesk = new HashMap<String, String>();
			if (isServiceNow) {
				statusMapForHelpDesk.put("OnHold", "3");
				statusMapForHelpDesk.put("Open", "2");
				statusMapForHelpDesk.put("Closed", "7");
				statusMapForHelpDesk.put("Resolved", "6");
			}
			else {
				statusMapForHelpDesk.put("OnHold", "OnHold");
				statusMapForHelpDesk.put("Open", "Open");
				statusMapForHelpDesk.put("Closed", "Closed");
				statusMapForHelpDesk.put("Resolved", "Resolved");
			}
		}
		return statusMapForHelpDesk;
	}

	/**
	 * Returns the map containing all the string udf fields present in the ticket. Key will be field label and value will be field name
	 */
	public static HashMap<String, String> getUdfFieldsFromSDP() {
		// The first record holds the field metadata under fields#udf_fields. Only string-type
		// fields are returned, keyed by display_name (name on SDPOD) with the field key as value.
		// A JSON error returns the entries read so far.
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.udf_fields);
		List<Record> records = getRecords(obj);
		HashMap<String, String> udfFieldsMap = new HashMap<String, String>();
		if (records != null && records.isEmpty() == false) {
			Record record = records.get(0);
			JSONObject udfFields = (JSONObject) record.getAttribute("fields#udf_fields");
			try {
				JSONObject udfInnerFields = udfFields.getJSONObject("fields");
				Iterator keySet = udfInnerFields.keys();
				while (keySet.hasNext()) {
					String udfKey = (String) keySet.next();
					JSONObject udfFieldDetails = udfInnerFields.getJSONObject(udfKey);
					String type = udfFieldDetails.getString("type");
					if ("string".equalsIgnoreCase(type)) {
						String udfName = "display_name";
						if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
							udfName = "name";
						}
						String customFieldDisplayName = udfFieldDetails.getString(udfName);
						udfFieldsMap.put(customFieldDisplayName, udfKey);
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return udfFieldsMap;
	}

	/**
	 * Returns the map containing all the string udf fields present in the ticket of SDPOD. Key will be field label and value will be field id
	 */
	public static HashMap<String, String> getUdfFieldsFromSDPOD() {
		// Walks the fields the same way as getUdfFieldsFromSDP, but keys each entry by name with
		// the field id as value.
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.udf_fields);
		List<Record> records = getRecords(obj);
		HashMap<String, String> udfFieldsMap = new HashMap<String, String>();
		if (records != null && records.isEmpty() == false) {
			Record record = records.get(0);
			JSONObject udfFields = (JSONObject) record.getAttribute("fields#udf_fields");
			try {
				JSONObject udfInnerFields = udfFields.getJSONObject("fields");
				Iterator keySet = udfInnerFields.keys();
				while (keySet.hasNext()) {
					String udfKey = (String) keySet.next();
					JSONObject udfFieldDetails = udfInnerFields.getJSONObject(udfKey);
					String type = udfFieldDetails.getString("type");
					if ("string".equalsIgnoreCase(type)) {
						String customFieldDisplayName = udfFieldDetails.getString("name");
						String id = udfFieldDetails.getString("id");
						udfFieldsMap.put(customFieldDisplayName, id);
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return udfFieldsMap;
	}
	
	/**
	 * Gets the Assetid for the Asset name passed.
	 * @param resourceName
	 * @return String
	 */
	public static String getAssetIdForName(String resourceName) {
		// When several assets match, the id of the last record is returned. Returns null when none
		// match or the fetch fails.
		String id = null;
		AdminOperationObject adminOperationObject = new  AdminOperationObject(HelpDeskConstants.AdminOperation.assets);
		adminOperationObject.setAttribute("ASSET_NAME", resourceName);
		List<Record> records = getRecords(adminOperationObject);
			if (records != null) {
				
				for (int i = 0; i < records.size(); i++) {
					Record record = records.get(i);
					 id = (String) record.getAttribute("id");
				}
			}
		return id;
	}
	
	/**
	 * Returns the details of resources present in the help desk, following further pages when there are more rows
	 * 
	 * @param obj
	 * @return records
	 */
	private static List<Record> getRecords(AdminOperationObject obj) {
		// For SDPOD, V3 and MSP, the first record holds list_info, with the rows under a key named
		// after the operation. technician_group is read as technician, MSP technician as
		// technicians, and groups_default_settings or MSP support_group as group. While
		// has_more_rows is true, further pages are fetched with start_index 101, 201 and so on,
		// and obj keeps the last start_index. Any exception returns null.
		List<Record> list;
		try {
			list = HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(obj).getRecords();
			if (SDPODIntegConfig.getInstance().isSdpOdConfigured() || SDPIntegConfig.isUseV3Api() || APMHDSettingsUtil.isMSPDesk()) {
				boolean hasMoreRows = false;
				Record listInfo = list != null && list.size() > 0 ? (Record) (list.get(0).getAttribute("list_info")) : null;
				// Responses without list_info, such as a single error record, are returned
				// unchanged.
				if (listInfo == null) {
					return list;
				}
				String operationKey = HelpDeskConstants.AdminOperation.technician_group.toString().equals(obj.getAdminOperation().toString()) ? HelpDeskConstants.AdminOperation.technician.toString() : (APMHDSettingsUtil.isMSPDesk() && HelpDeskConstants.AdminOperation.technician.toString().equals(obj.getAdminOperation().toString())) ? "technicians" : (HelpDeskConstants.AdminOperation.groups_default_settings.toString().equals(obj.getAdminOperation().toString()) || (APMHDSettingsUtil.isMSPDesk() && HelpDeskConstants.AdminOperation.support_group.toString().equals(obj.getAdminOperation().toString()))) ? HelpDeskConstants.AdminOperation.group.toString() : obj.getAdminOperation().toString();
				List<Record> toReturn = new ArrayList<>();
				hasMoreRows = (boolean) listInfo.getAttribute("has_more_rows");
				toReturn.addAll((List<Record>) list.get(0).getAttribute(operationKey));
				int startIndex = 1;
				while (hasMoreRows) {
					startIndex = startIndex + 100;
					obj.setAttribute("start_index", startIndex);
					List<Record> nextSet = HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(obj).getRecords();
					hasMoreRows = (boolean) ((Record) (nextSet.get(0).getAttribute("list_info"))).getAttribute("has_more_rows");
					toReturn.addAll((List<Record>) nextSet.get(0).getAttribute(operationKey));
				}
				return toReturn;
			}
			return list;
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
			return null;
		}
	}

	/**
	 * Returns the raw response, or null on any failure.
	 */
	public static HelpDeskResponse getResponse(AdminOperationObject obj) {
		try {
			return HelpDeskConfParser.getHelpDesk().getAdminOperationResponse(obj);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
			return null;
		}
	}

	/**
	 * Every list starts with the localized placeholder entry; a null record list yields only that
	 * entry.
	 */
	private static ArrayList getArrayList(List<Record> records) {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			for (Record record : records) {
				toReturn.add(getProps(record));
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	/**
	 * For ServiceNow records, a label such as "1 - High" becomes High. When neither value nor
	 * sys_id exists, the part before the dash, 1, becomes the value. A missing label falls back to
	 * name, and a missing value to the label. dependent_value, when set, is copied as category.
	 */
	private static Properties getProps(Record record) {
		Properties toReturn = null;
		if (record != null) {
			toReturn = new Properties();
			if (ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
				String label = (String) record.getAttribute("label");
				String value = (String) record.getAttribute("value");
				if (value == null) {
					value = (String) record.getAttribute("sys_id");
				}
				if (label != null && label.indexOf(" - ") != -1) {
					label = label.substring(label.indexOf(" - ") + 3);
					if (value == null) {
						String labelFromResponse = (String) record.getAttribute("label");
						value = labelFromResponse.substring(0, labelFromResponse.indexOf(" - "));
					}
				}
				if (label == null) {
					label = (String) record.getAttribute("name");
				}
				if (value == null) {
					value = label;
				}
				String category = (String) record.getAttribute("dependent_value");
				if (category != null && !"".equals(category)) {
					toReturn.setProperty("category", category);
				}
				toReturn.setProperty("label", label);
				toReturn.setProperty("value", value);
			}
			else {
				// SDP
				String id = new String(""), name = new String("Choose a Value");
				if (record.getAttribute("id") != null) {
					id = (String) record.getAttribute("id");
				}
				else if (record.getAttribute("itemid") != null) {
					id = (String) record.getAttribute("itemid");
				}
				else if (record.getAttribute("priorityid") != null) {
					id = (String) record.getAttribute("priorityid");
				}
				else if (record.getAttribute("subcategoryid") != null) {
					id = (String) record.getAttribute("subcategoryid");
				}
				else if (record.getAttribute("categoryid") != null) {
					id = (String) record.getAttribute("categoryid");
				}
				else if (record.getAttribute("groupid") != null) {
					id = (String) record.getAttribute("groupid");
				}
				else if (record.getAttribute("technicianid") != null) {
					id = (String) record.getAttribute("technicianid");
				}

				if (record.getAttribute("name") != null) {
					name = (String) record.getAttribute("name");
				}
				else if (record.getAttribute("itemname") != null) {
					name = (String) record.getAttribute("itemname");
				}
				else if (record.getAttribute("priorityname") != null) {
					name = (String) record.getAttribute("priorityname");
				}
				else if (record.getAttribute("categoryname") != null) {
					name = (String) record.getAttribute("categoryname");
				}
				else if (record.getAttribute("groupname") != null) {
					name = (String) record.getAttribute("groupname");
				}
				toReturn.setProperty("label", FormatUtil.getString(name));
				toReturn.setProperty("value", new StringBuilder(id).append("_").append(name).toString());

			}
		}
		return toReturn;
	}

	/**
	 * The entities are joined by List.toString and the brackets cut off, then
	 * DBQueryUtil.splitCacheValues splits them for the IN list. Returns null for a null or empty
	 * list; only entities with a ticket row appear in the map.
	 */
	public static Map<String, Long> getEntitiesVsTicketsMap(List<String> entities) {
		Map<String, Long> toReturn = null;
		if (entities != null && entities.size() > 0) {
			toReturn = new HashMap<String, Long>(entities.size());
			String temp = entities.toString();
			temp = temp.substring(1, temp.length() - 1);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {

				String[] entityArray = DBQueryUtil.splitCacheValues(temp);
				String query = new StringBuilder("select ENTITY,WORKORDERID from SDP_WORKORDERID ").append(" where ENTITY ").append(DBQueryUtil.getInPreparedStmt(entityArray.length)).toString();
				ps = AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setCacheValuesInPrepStmt(ps, entityArray, 1);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					toReturn.put(rs.getString("ENTITY"), rs.getLong("WORKORDERID"));
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return toReturn;
	}

	/**
	 * Works like getEntitiesVsTicketsMap but maps each entity to its SYSID, which ServiceNow and
	 * SDPOD tickets use.
	 */
	public static Map<String, String> getEntitiesVsTicketsMapSNow(List<String> entities) {
		Map<String, String> toReturn = null;
		if (entities != null && entities.size() > 0) {
			toReturn = new HashMap<String, String>(entities.size());
			String temp = entities.toString();
			temp = temp.substring(1, temp.length() - 1);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String[] entityArray = DBQueryUtil.splitCacheValues(temp);
				String query = new StringBuilder("select ENTITY, SYSID from SDP_WORKORDERID ").append(" where ENTITY ").append(DBQueryUtil.getInPreparedStmt(entityArray.length)).toString();

				ps = AMConnectionPool.getPreparedStatement(query);
				DBQueryUtil.setCacheValuesInPrepStmt(ps, entityArray, 1);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					toReturn.put(rs.getString("ENTITY"), rs.getString("SYSID"));
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return toReturn;
	}

	/**
	 * Wraps each item in single quotes without escaping. Example: [a, b] gives ('a','b'). Returns
	 * null for a null or empty list.
	 */
	public static String getQueryString(List<String> list) {
		String toReturn = null;

		if (list != null && list.isEmpty() == false) {
			StringBuilder temp = new StringBuilder("(");
			for (int i = 0; i < list.size(); i++) {
				temp.append("'").append(list.get(i)).append("'");
				if (i < list.size() - 1) {
					temp.append(",");
				}
			}
			temp.append(")");
			toReturn = temp.toString();
		}
		return toReturn;
	}

	/**
	 * Select values arrive as id_name, and only the second underscore-separated token is kept.
	 * Example: 12_Default gives Default, and 12_A_B gives A. RESOURCEID must be numeric. The
	 * ticket is logged through ExecuteSDPTicketAction with action id -1, and the returned table
	 * holds the replace values it used.
	 */
	public static Hashtable raiseATicket(HttpServletRequest request) {
		String requestTemplate = request.getParameter("reqTemplate") != null ? request.getParameter("reqTemplate") : "";
		String subject = request.getParameter("subject");
		String message = request.getParameter("message");
		String resourceId = request.getParameter("RESOURCEID");
		String attrId = request.getParameter("ATTRIBUTEID");
		String severity = request.getParameter("SEVERITY");

		String accountName = request.getParameter("accName") != null ? request.getParameter("accName") : "";
		String siteName = request.getParameter("siteName") != null ? request.getParameter("siteName") : "";
		String requesterName = request.getParameter("reqName") != null ? request.getParameter("reqName") : "";

		if (requestTemplate.indexOf("_") != -1) {
			StringTokenizer strToken = new StringTokenizer(requestTemplate, "_");
			strToken.nextToken();
			requestTemplate = strToken.nextToken();
		}
		if (accountName.indexOf("_") != -1) {
			StringTokenizer strToken = new StringTokenizer(accountName, "_");
			strToken.nextToken();
			accountName = strToken.nextToken();

		}
		if (siteName.indexOf("_") != -1) {
			StringTokenizer strToken = new StringTokenizer(siteName, "_");
			strToken.nextToken();
			siteName = strToken.nextToken();
		}
		Properties postprops = new Properties();
		postprops.put("description", message);
		postprops.put("subject", subject);
		postprops.put("ticketTemplate", requestTemplate);
		postprops.put("ticketAccount", accountName);
		postprops.put("ticketSite", siteName);
		postprops.put("ticketRequester", requesterName);

		Hashtable hashtable = new Hashtable();
		HashMap hashmap = new HashMap();
		hashtable.put("replacevalues", hashmap);
		hashmap.put("attributeID", attrId);
		hashmap.put("SEVERITYASNUMBER", severity);
		ExecuteSDPTicketAction.logTicketUsingRestApi(-1, hashtable, Integer.parseInt(resourceId), postprops);	 
		return hashtable;
	}

	public static void raiseATicket(String requestTemplate, String requestTitle, String requestDescription) {

		try {
			// Any failure, including a missing help desk, is logged, not thrown.
			Ticket t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
			// Only the part after the first '_' of the template value is used
			if (requestTemplate.indexOf("_") != -1) {
				StringTokenizer strToken = new StringTokenizer(requestTemplate, "_");
				strToken.nextToken();
				requestTemplate = strToken.nextToken();
			}

			t.setRequesttemplate(requestTemplate);
			t.setSubject(requestTitle);
			t.setDescription(requestDescription);
			HelpDeskConfParser.getHelpDesk().addTicket(t);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
	}

	/**
	 * parentId must be wrapped in brackets, e.g. (5,7). getRelationshipObject strips those
	 * brackets in place.
	 */
	public static void deleteDependentDeviceCIRelationShips(int childId, StringBuilder parentId) {
		if (isHDEnabled()) {
			CIRelationShip relationShip = null;
			relationShip = getRelationshipObject(childId, parentId, DEPENDSON_RELATIONSHIP, "delete");
			try {
				HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationShip);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	public static void deleteDependentDeviceCIRelationShips(int childResId) {

		if (isHDEnabled()) {
			StringBuilder parentID = new StringBuilder();
			// Starting with -1 keeps the list from being empty. No parents gives (-1); parents 5
			// and 7 give (-1,5,7).
			parentID.append("(-1,");
			ResultSet rs = null;
			CIRelationShip relationShip = null;
			String query = "select PARENTID from AM_DEPENDENTMONITOR where CHILDID = " + childResId;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					parentID.append(rs.getString("PARENTID"));
					parentID.append(",");
				}

			}
			catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally {
				AMConnectionPool.closeStatement(rs);
			}
			parentID.deleteCharAt(parentID.length() - 1).append(")");
			relationShip = getRelationshipObject(childResId, parentID, DEPENDSON_RELATIONSHIP, "delete");
			try {
				if (relationShip != null) {
					HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(relationShip);
				}
			}
			catch (HelpDeskException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			catch (Exception e) {
				AMLog.debug("Exceptions(Other than HelpDeskException)" + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Expects parentID as (id1,id2,...) and removes its brackets in place. The child and its
	 * parents are read in one query joined to AM_CMDB_CI, so only resources with a CI row count. A
	 * relationship is built only when at least one parent row returns besides the child. Parents
	 * are grouped into RelatedCIs by CI type and named by their CINAME.
	 */
	private static CIRelationShip getRelationshipObject(int childResId, StringBuilder parentID, String relationShipType, String operation) {
		CIRelationShip relationShip = null;
		Map<Integer, Map<String, String>> resourceDetails = new HashMap<Integer, Map<String, String>>();
		ResultSet nrs1 = null;
		RelatedCIs rci = null;
		PreparedStatement ps = null;
		try {
			// parentID comes as "(id1,id2,...)"; strip the brackets and bind each id

			parentID.deleteCharAt(0);
			parentID.deleteCharAt(parentID.length() - 1);
			String[] parentIdArray = parentID.toString().split(",");
			int parentIdCount = parentIdArray.length;
			ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCEID, mo.RESOURCENAME, cmdb.CINAME,mo.DISPLAYNAME,case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else " + "mgt.TYPE END)else mgt.TYPE END) ELSE mo.TYPE END as TYPE, case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(mrt.DISPLAYNAME,mo.TYPE) else " + "mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(mrt.DISPLAYNAME,mo.TYPE) END as CITYPE,mrt.RESOURCEGROUP,mrt.SUBGROUP from " + "AM_ManagedObject mo left join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE " + "left join AM_HOLISTICAPPLICATION ha on ha.HAID=mo.RESOURCEID left join " + "AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE " + "join AM_CMDB_CI cmdb ON cmdb.RESOURCEID=mo.RESOURCEID  " + "where mo.RESOURCEID= ? or mo.RESOURCEID " + DBQueryUtil.getInPreparedStmt(parentIdCount));
			// The child is parameter 1, and the parents follow from parameter 2.
			ps.setLong(1, new Integer(childResId).longValue());
			for (int i = 1; i <= parentIdCount; i++) {
				ps.setLong(i + 1, Long.parseLong(parentIdArray[i - 1]));
			}
			nrs1 = AMConnectionPool.executeQuery(ps);
			while (nrs1.next()) {
				Map<String, String> resourceInfo = new HashMap<String, String>();
				String resName = nrs1.getString("CINAME");
				String resDispName = nrs1.getString("DISPLAYNAME");
				String resId = nrs1.getString("RESOURCEID");
				String resourceType = nrs1.getString("TYPE");
				String resGroup = nrs1.getString("RESOURCEGROUP");
				String confItemType = nrs1.getString("CITYPE");
				CIManagedObject ciMo = new CIManagedObject(resName, resDispName, Integer.parseInt(resId), resourceType);
				ciMo.setResTypeDisplayName(confItemType);
				ciMo.setResGrp(resGroup);
				ciMo.setResSubGrp(nrs1.getString("SUBGROUP"));
				confItemType = ciMo.getCItype();
				resourceInfo.put("RESOURCENAME", resName);
				resourceInfo.put("TYPE", resourceType);
				resourceInfo.put("RESOURCEGROUP", resGroup);
				resourceInfo.put("SUBGROUP", nrs1.getString("SUBGROUP"));
				resourceInfo.put("CITYPE", confItemType);
				resourceDetails.put(nrs1.getInt("RESOURCEID"), resourceInfo);
			}

			// resourceDetails is keyed by resource id, so removing the child leaves only parents.
			if (resourceDetails != null && resourceDetails.size() > 1) {
				Map<String, String> childMap = resourceDetails.get(childResId);
				resourceDetails.remove(childResId);
				if (operation.equalsIgnoreCase("delete")) {
					relationShip = new CIRelationShip(childMap.get("RESOURCENAME"), relationShipType, HelpDeskConstants.Operation.delete);
				}
				else {
					relationShip = new CIRelationShip(childMap.get("RESOURCENAME"), relationShipType, HelpDeskConstants.Operation.add);
				}
				for (Map<String, String> parentDetails : resourceDetails.values()) {
					String ciType = parentDetails.get("CITYPE");
					rci = relationShip.getRelatedCIs(ciType);
					if (rci == null) {
						rci = new RelatedCIs(ciType);
						relationShip.setRelatedCIs(ciType, rci);
					}
					rci.addRelatedCI(parentDetails.get("RESOURCENAME"), null);
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		finally {
			AMConnectionPool.closeResultSet(nrs1);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return relationShip;
	}

	/**
	 * Returns null when sync is off, when the child has no rows in AM_DEPENDENTMONITOR, or when
	 * fewer than two of the resources have CI rows.
	 */
	public static CIRelationShip getDependentDeviceCIRelationShipObject(int childResId) {
		CIRelationShip relationShip = null;
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()) {
			StringBuilder parentID = null;
			ResultSet rs = null;
			String query = "select PARENTID from AM_DEPENDENTMONITOR where CHILDID = " + childResId;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					if (parentID == null) {
						parentID = new StringBuilder("(");
					}
					parentID.append(rs.getString("PARENTID"));
					parentID.append(",");
				}
				if (parentID != null) {
					// Drops the trailing comma and closes the bracket. Example: parents 5 and 7
					// give (5,7).
					parentID.deleteCharAt(parentID.length() - 1);
					parentID.append(")");
					relationShip = getRelationshipObject(childResId, parentID, DEPENDSON_RELATIONSHIP, "add");
				}
			}
			catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return relationShip;
	}

	/**
	 * The relationship is built with the add operation, and nothing is sent when
	 * getDependentDeviceCIRelationShipObject returns null.
	 */
	public static void addDependentDeviceCIRelationShips(int childResId) {
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()) {
			try {
				CIRelationShip ciRelationShip = getDependentDeviceCIRelationShipObject(childResId);
				if (ciRelationShip != null) {
					HelpDeskConfParser.getHelpDesk().addCIRelationShip(ciRelationShip);
				}
			}
			catch (HelpDeskException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	/**
	 * method to delete CI in Help Desk
	 * @param ci
	 */
	public static synchronized void deleteCI(ConfigurationItem ci) {

		// When a stored CINAME exists, it becomes both the CI name and the Name field, so the
		// delete names the CI as stored at sync time. The mapping row is removed only on status
		// 200 with at least one record.
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled() && APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
			ConfigurationItemComposite ciComposite = new ConfigurationItemComposite((String) ci.getMandatoryFields().get("CI Type"), com.me.helpdesk.constants.HelpDeskConstants.Operation.delete);
			ciComposite.setAttribute("MONITORTYPE", ci.getAttribute("MONITORTYPE"));
			try {
				String ciNameInProduct = ci.getAttribute("CINAME") == null ? "" : (String) ci.getAttribute("CINAME");
				if (!"".equals(ciNameInProduct)) {
					ci.setCiName(ciNameInProduct);
					ci.addMandatoryField("Name", ciNameInProduct);
				}
				AMLog.debug("inside deleteCI for ConfigurationItem - " + ci + " and CIComposite - " + ciComposite);
				ciComposite.add(ci);
				HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk().deleteCI(ciComposite);
				if (hdResponse.getStatusCode() == 200 && hdResponse.getRecords() != null && hdResponse.getRecords().size() > 0) {
					if (ci.getAttribute("RESOURCEID") != null) {
						String resourceId = String.valueOf(ci.getAttribute("RESOURCEID"));
						if (!"".equals(resourceId)) {
							String query = new StringBuilder("delete from AM_CMDB_CI ").append(" where RESOURCEID=").append(resourceId).toString();
							try {
								AMConnectionPool.executeUpdateStmt(query);
							}
							catch (SQLException e) {
								logger.log(Level.WARNING, "Exception occured {0}", e);
							}
						}
					}
				}
			}
			catch (HelpDeskException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Method to get the properties required to show in RAT Form
	 * @param entity
	 * @param request
	 * @return properties fetched from latest alert / event for given entity
	 */
	public static Map<String, String> getLatestEventPropsToShowInRATForm(String entity, HttpServletRequest request) {

		// The entity has the form resourceId_attributeId. For a template id like 12_Name, only the
		// part before the first underscore is looked up. The template's Subject and Description
		// then replace the defaults, and missing or "undefined" values count as empty. Without a
		// template subject, a product-named alert subject is used. The final subject is <subject>
		// - <short message>.
		Map<String, String> eventMap = getLatestAlertDetails(entity);
		if (eventMap != null && eventMap.containsKey("SEVERITY")) {
			String shortMessage = AMActionExecuter.getShortMessage(eventMap.get("DISPLAYNAME"), eventMap.get("ATTRIBUTE"), Integer.parseInt(eventMap.get("ATTRIBUTETYPE")), Integer.parseInt(eventMap.get("SEVERITY")));
			String description = eventMap.get("MESSAGE");
			try {
				// Fills in the default mail template, then removes the monitor URL marker text.
				// Any failure here keeps the raw alert message.
				description = AMActionExecuter.getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(eventMap.get("RESOURCENAME")), eventMap.get("DISPLAYNAME"), eventMap.get("ATTRIBUTE"), AMActionExecuter.replaceBr(description), 1);
				description = FormatUtil.findReplace(description, "-> ~monitorurlvalue~", "");
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			String templateSubject = "";
			String templateDescription = "";

			// Get the template Subject and Description from the selected template
			if (request != null) {
				String templateId = request.getParameter("reqTemplateId");
				if (templateId != null && templateId.indexOf("_") != -1) {
					StringTokenizer strtoken = new StringTokenizer(templateId, "_");
					Record record = APMHelpDeskUtil.getRequestTemplateInformation(strtoken.nextToken());
					if (record != null) {

						if (record.getAttribute("Subject") == null || "undefined".equalsIgnoreCase(record.getAttribute("Subject").toString())) {
							record.setAttribute("Subject", "");
						}
						if (record.getAttribute("Description") == null || "undefined".equalsIgnoreCase(record.getAttribute("Description").toString())) {
							record.setAttribute("Description", "");
						}
						templateSubject = record.getAttribute("Subject").toString();
						templateDescription = record.getAttribute("Description").toString();
					}
				}
			}

			if ("".equals(templateSubject)) {
				if (Constants.isIt360 && (OEMUtil.getOEMString("isRebranded") != null) && (OEMUtil.getOEMString("isRebranded").equals("true"))) {
					templateSubject = FormatUtil.getString("am.webclient.managermail.bsm.alertfrommessage.text", new String[] { OEMUtil.getOEMString("rebrand.product.name") });
				}
				else {
					templateSubject = FormatUtil.getString("am.webclient.managermail.bsm.alertfrommessage.text", new String[] { OEMUtil.getOEMString("product.name") });
				}
			}
			String subject = new StringBuilder(templateSubject).append( " - ").append(shortMessage).toString();
			// ~userinfo~ in the description is replaced by the template description, which is
			// empty when no template was found.
			description = FormatUtil.findReplace(description, "~userinfo~", templateDescription);
			eventMap.put("SUBJECT", subject);
			eventMap.put("MESSAGE", description);
		}
		return eventMap;

	}

	/**
	 * Reads the newest Event row for the resource and attribute, and falls back to the newest
	 * Alert row. Both ids are parsed while the query is built, outside the try, so a non-numeric
	 * part throws to the caller. Returns null when entity has no underscore, and a map with only
	 * the two ids when no row is found.
	 */
	private static Map<String, String> getLatestAlertDetails(String entity) {
		Map<String, String> toReturn = null;
		if (entity != null && entity.indexOf("_") != -1) {
			toReturn = new HashMap<String, String>();
			StringTokenizer strToken = new StringTokenizer(entity, "_");
			String resourceId = strToken.nextToken();
			String attrId = strToken.nextToken();
			toReturn.put("RESOURCEID", resourceId);
			toReturn.put("ATTRIBUTEID", attrId);
			String query = new StringBuilder("select mo.RESOURCENAME as name,mo.DISPLAYNAME as displayname ,attr.DISPLAYNAME as attribute,attr.TYPE as attributetype,SEVERITY severity,TEXT as text,TTIME as time,CATEGORY,SOURCE  from Event event join AM_ManagedObject mo on mo.RESOURCEID=event.SOURCE join AM_ATTRIBUTES attr on ").append(DBQueryUtil.castasVarchar("attr.ATTRIBUTEID")).append("=event.CATEGORY where event.SOURCE='").append(Long.parseLong( resourceId)).append("' and attr.ATTRIBUTEID='").append(Long.parseLong(attrId)).append("' ORDER BY ID DESC,TTIME DESC").toString();

			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					toReturn.put("SEVERITY", rs.getString("severity"));
					toReturn.put("MESSAGE", rs.getString("text"));
					toReturn.put("CATEGORY", rs.getString("CATEGORY"));
					toReturn.put("RESOURCE", rs.getString("SOURCE"));
					toReturn.put("TIME", rs.getString("time"));
					toReturn.put("RESOURCENAME", rs.getString("name"));
					toReturn.put("DISPLAYNAME", rs.getString("displayname"));
					toReturn.put("ATTRIBUTE", rs.getString("attribute"));
					toReturn.put("ATTRIBUTETYPE", rs.getString("attributetype"));
				}
				else {
					query = new StringBuilder("select mo.RESOURCENAME as name,mo.DISPLAYNAME as displayname ,attr.DISPLAYNAME as attribute,attr.TYPE as attributetype,SEVERITY severity,MMESSAGE as text,MODTIME  as time,CATEGORY,SOURCE  from Alert alert join AM_ManagedObject mo on mo.RESOURCEID=alert.SOURCE join AM_ATTRIBUTES attr on ").append(DBQueryUtil.castasVarchar("attr.ATTRIBUTEID")).append("=alert.CATEGORY where alert.SOURCE='").append(Long.parseLong( resourceId)).append("' and attr.ATTRIBUTEID='").append(Long.parseLong(attrId)).append("' ORDER BY ID DESC,MODTIME DESC").toString();
					AMConnectionPool.closeStatement(rs);
					rs = null;
					rs = AMConnectionPool.executeQueryStmt(query);
					if (rs.next()) {
						toReturn.put("SEVERITY", rs.getString("severity"));
						toReturn.put("MESSAGE", rs.getString("text"));
						toReturn.put("CATEGORY", rs.getString("CATEGORY"));
						toReturn.put("RESOURCE", rs.getString("SOURCE"));
						toReturn.put("TIME", rs.getString("time"));
						toReturn.put("RESOURCENAME", rs.getString("name"));
						toReturn.put("DISPLAYNAME", rs.getString("displayname"));
						toReturn.put("ATTRIBUTE", rs.getString("attribute"));
						toReturn.put("ATTRIBUTETYPE", rs.getString("attributetype"));
					}
				}

			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}

	/**
	 * Deletes the ticket mappings for this resource and attribute that no longer match any row in
	 * AM_ATTRIBUTEACTIONMAPPER. With the status-only update setting, rows of the given severity
	 * are kept. On MySQL the subquery is wrapped in a derived table named temp, because MySQL
	 * rejects a subquery on the table being deleted from.
	 */
	public static void deleteTicketMappingForInvalidTickets(int resID, int attributeID, int severity) {
		if (resID > 0 && attributeID > 0 && severity >= 0) {
			StringBuilder deleteQuery = new StringBuilder("delete from SDP_WORKORDERID where ID in ");
			if (DBQueryUtil.isMysql()) {
				deleteQuery.append(" (select * from  ");
			}
			deleteQuery.append("(select wo.ID from SDP_WORKORDERID wo left join AM_ATTRIBUTEACTIONMAPPER aam on wo.SOURCE=aam.ID and wo.ATTRIBUTEID=aam.ATTRIBUTE and wo.ACTIONID=aam.ACTIONID where aam.ATTRIBUTE is null and wo.SOURCE='").append(resID).append("' and wo.ATTRIBUTEID='").append(attributeID).append("'");
			if (APMHDSettingsUtil.getTicketSettingsCache().isUpdateTicketForchangeInStatusAlone()) {
				deleteQuery.append(" and wo.WOSEVERITY!=").append(severity);
			}
			deleteQuery.append(")").toString();
			if (DBQueryUtil.isMysql()) {
				deleteQuery.append(" as temp ) ");
			}
			try {
				AMConnectionPool.executeUpdateStmt(deleteQuery.toString());
			}
			catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	/**
	 * For each MAS id returned by the alert query, alerts newer than a cutoff are replayed through
	 * their ticket actions. The cutoff is that MAS id's first time in hdDownMap minus 5000 ms; for
	 * example, 100000 gives 95000. MAS ids absent from the map use 10001. A failing action is
	 * logged and the loop continues.
	 */
	public static void raiseTicketsForAlertsRaisedDuringHDDown(Map<Integer, List<String>> hdDownMap) {
		if (hdDownMap != null && !hdDownMap.isEmpty()) {
			String query = APMHelpDeskUtil.getMasVsAlertMaxModTimeQuery();
			ResultSet rs = null;
			ResultSet rs1 = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					int masId = Integer.parseInt(rs.getString("MASID"));
					long maxModTime = 10001L;
					if (hdDownMap.containsKey(masId)) {
						maxModTime = Long.parseLong((hdDownMap.get(masId)).get(0));
						maxModTime = maxModTime - 5000L;
					}
					String query1 = getExecuteTicketActionForAlertsGreaterThanTheModTimeQuery(masId, maxModTime);
					// rs1 is closed before it is reused for the next MAS id.
					AMConnectionPool.closeStatement(rs1);
					rs1 = null;
					rs1 = AMConnectionPool.executeQueryStmt(query1);
					while (rs1.next()) {
						int source = Integer.parseInt(rs1.getString("SOURCE"));
						int severity = Integer.parseInt(rs1.getString("SEVERITY"));
						int attrId = Integer.parseInt(rs1.getString("CATEGORY"));
						String message = rs1.getString("MMESSAGE");
						long modTime = Long.parseLong(rs1.getString("MODTIME"));
						int actionId = Integer.parseInt(rs1.getString("ACTIONID"));
						List<Integer> actions = new ArrayList<Integer>(1);
						actions.add(actionId);
						try {
							AMActionExecuter.executeAction(source, attrId, severity, message, modTime, actions);
						}
						catch (Exception e) {
							logger.log(Level.WARNING, "Exception occured {0}", e);
						}

					}
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally {
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closeStatement(rs1);
			}
		}
	}

	public static void syncCIsDuringHDDown(Map<Integer, List<String>> hdDownMap) {
		syncCIsDuringHDDown(hdDownMap, false);
	}

	/**
	 * Only MAS ids present in hdDownMap get a cutoff, again their first time minus 5000 ms. The
	 * resync thread starts only when it is not already in progress. It runs in smart fields mode
	 * when isSendUpdate is true and in smart CI sync mode otherwise, and never as a full sync.
	 */
	public static synchronized void syncCIsDuringHDDown(Map<Integer, List<String>> hdDownMap, boolean isSendUpdate) { 
		String query = null;

		if (hdDownMap != null && !hdDownMap.isEmpty()) {
			if (isSendUpdate) {
				query = APMHelpDeskUtil.getMasVsCILastUpdatedTimeQuery();
			}
			else {
				query = APMHelpDeskUtil.getMasVsMOMaxCreationTimeQuery();
			}
			ResultSet rs = null;
			ResultSet rs1 = null;
			long maxModTime = 0L;

			HashMap<Integer, Long> masIdVsModTime = new HashMap<Integer, Long>();

			try {

				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					int masId = Integer.parseInt(rs.getString("MASID"));
					maxModTime = 10001L;
					if (hdDownMap.containsKey(masId)) {
						maxModTime = Long.parseLong((hdDownMap.get(masId)).get(0));
						maxModTime = maxModTime - 5000L;
						masIdVsModTime.put(masId, maxModTime);
					}
				}
				CMDBResyncThread thread = CMDBResyncThread.getInstance();
				if (thread.getSyncState() != CMDBResyncThread.SyncState.INPROGRESS) {
					try {
						CISyncHandler syncHandler = thread.getCISyncHandler();

						if (isSendUpdate) {
							syncHandler.setSmartFieldsMode();
						}
						else {
							syncHandler.setSmartCISyncMode();
						}
						thread.setMasIdVsModTime(masIdVsModTime);
						thread.setResyncObject(syncHandler);
						thread.setFullSync(false);
						thread.start();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			finally {
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closeStatement(rs1);
			}
		}
	}

	/**
	 * Groups CIs by MAS id, which is RESOURCEID divided by EnterpriseUtil.RANGE. On MySQL, /
	 * returns a decimal, so round() turns it into a whole id.
	 */
	public static String getMasVsCILastUpdatedTimeQuery() {

		StringBuilder toReturn = new StringBuilder("");

		if (DBQueryUtil.isMysql()) {
			toReturn.append("select MAX(LASTUPDATEDTIME) as MAX_MODTIME , round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(") as MASID from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID group by round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(")");
		}
		else {
			toReturn.append("select MAX(LASTUPDATEDTIME) as MAX_MODTIME , ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(" as MASID from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID group by ci.RESOURCEID/").append(EnterpriseUtil.RANGE);
		}
		String returnQuery = toReturn.toString();

		logger.log(Level.INFO, "getMasVsCILastUpdatedTimeQuery - toReturn:{0}", new String[] { returnQuery });
		return toReturn.toString();
	}

	/**
	 * Uses Event and TTIME instead of Alert and MODTIME when the
	 * am.cmdb.hd.downtoup.raise.tickets.using.event setting is on. Rows of category 10000000 are
	 * left out.
	 */
	public static String getMasVsAlertMaxModTimeQuery() {
		StringBuilder toReturn = new StringBuilder("");

		boolean event = false;
		try {
			event = DBUtil.getGlobalConfigValueasBoolean("am.cmdb.hd.downtoup.raise.tickets.using.event");
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		String tableName = event ? "Event" : "Alert";
		String modtimeColumnName = event ? "TTIME" : "MODTIME";

		if (DBQueryUtil.isMysql()) {
			toReturn.append("select round(SOURCE/").append(EnterpriseUtil.RANGE).append(")as MASID,max(").append(modtimeColumnName).append(") MAX_MODTIME from ").append(tableName).append(" where CATEGORY!='10000000' group by round(SOURCE/").append(EnterpriseUtil.RANGE).append(") ");
		}
		else {
			toReturn.append("select SOURCE/").append(EnterpriseUtil.RANGE).append(" as MASID,max(").append(modtimeColumnName).append(") MAX_MODTIME from ").append(tableName).append(" where CATEGORY!='10000000' group by SOURCE/").append(EnterpriseUtil.RANGE);
		}
		return toReturn.toString();
	}

	/**
	 * Same grouping as getMasVsCILastUpdatedTimeQuery, but over the managed object's CREATIONTIME.
	 * The non-send-update branch of syncCIsDuringHDDown uses it.
	 */
	public static String getMasVsMOMaxCreationTimeQuery() {

		StringBuilder toReturn = new StringBuilder();

		if (DBQueryUtil.isMysql()) {
			toReturn.append("select MAX(CREATIONTIME) as MAX_MODTIME , round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(") as MASID from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID group by round(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(")");
		}
		else {
			toReturn.append("select MAX(CREATIONTIME) as MAX_MODTIME , ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(" as MASID from AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID group by ci.RESOURCEID/").append(EnterpriseUtil.RANGE);
		}
		String returnQuery = toReturn.toString();
		logger.log(Level.INFO, "toReturn:{0}", new String[] { returnQuery });
		return returnQuery;
	}

	/**
	 * Event rows are aliased as Alert so the shared where and order clauses apply to both tables.
	 * On PostgreSQL the attribute id is cast to varchar to compare with CATEGORY.
	 */
	private static String getExecuteTicketActionForAlertsGreaterThanTheModTimeQuery(int masId, long maxModTime) {
		StringBuilder toReturn = new StringBuilder("");
		boolean event = false;
		try {
			event = DBUtil.getGlobalConfigValueasBoolean("am.cmdb.hd.downtoup.raise.tickets.using.event");
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		if (DBQueryUtil.isPgsql()) {
			if (event) {
				toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.TEXT as MMESSAGE,Alert.TTIME as MODTIME " + "from Event Alert " + "join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE " + "and aa.SEVERITY=Alert.SEVERITY " + "and cast(aa.ATTRIBUTE as varchar)=Alert.CATEGORY " + "join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
			else {
				toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.MMESSAGE,Alert.MODTIME " + "from Alert " + "join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE " + "and aa.SEVERITY=Alert.SEVERITY " + "and cast(aa.ATTRIBUTE as varchar)=Alert.CATEGORY " + "join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
		}
		else {
			if (event) {
				toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.TEXT as MMESSAGE,Alert.TTIME as MODTIME " + "from Event Alert " + "join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE " + "and aa.SEVERITY=Alert.SEVERITY " + "and aa.ATTRIBUTE=Alert.CATEGORY " + "join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
			else {
				toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.MMESSAGE,Alert.MODTIME " + "from Alert " + "join AM_ATTRIBUTEACTIONMAPPER aa on aa.ID=Alert.SOURCE " + "and aa.SEVERITY=Alert.SEVERITY " + "and aa.ATTRIBUTE=Alert.CATEGORY " + "join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
		}
		if (!"".equalsIgnoreCase(toReturn.toString())) {
			// For masId 2 the filter is Alert.ID > RANGE and 2*RANGE < SOURCE < 3*RANGE; masId 0
			// uses ID < RANGE and 0 < SOURCE < RANGE. Only action profiles of types 17, 19 and 28
			// are joined. Rows come oldest first, so actions replay in alert order.
			if (masId > 0) {
				toReturn.append(" where Alert.ID>").append(EnterpriseUtil.RANGE).append(" and Alert.SOURCE>").append(masId * EnterpriseUtil.RANGE).append(" and Alert.SOURCE< ").append((masId + 1) * EnterpriseUtil.RANGE);
				if (event) {
					toReturn.append(" and Alert.TTIME>=");
				}
				else {
					toReturn.append(" and Alert.MODTIME>=");
				}
				toReturn.append(maxModTime);
			}
			else {
				toReturn.append(" where Alert.ID<").append(EnterpriseUtil.RANGE).append(" and Alert.SOURCE> 0 and Alert.SOURCE< ").append(EnterpriseUtil.RANGE);
				if (event) {
					toReturn.append(" and Alert.TTIME>=");
				}
				else {
					toReturn.append(" and Alert.MODTIME>=");
				}
				toReturn.append(maxModTime);
			}

			toReturn.append(" and  ap.TYPE in (").append(17).append(",").append(19).append(",").append(28).append(") ");
			if (event) {
				toReturn.append(" order by Alert.TTIME asc");
			}
			else {
				toReturn.append(" order by Alert.MODTIME asc");
			}
		}

		return toReturn.toString();
	}

	/**
	 * Returns the categories of one account; a null or placeholder account sends no ACCOUNTID.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList getCategories(String accountId) {
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.categories);
		if ((accountId != null) && (!(accountId.equalsIgnoreCase("Choose a Value")))) {
			obj.setAttribute("ACCOUNTID", accountId);
		}
		return getArrayList(getRecords(obj));

	}

	/**
	 * A null or placeholder site returns only the placeholder. siteId -1 uses the techgroup
	 * operation with account and site names, reading the groupid and groupname keys. Any other
	 * siteId uses support_group with only the site id. That call is retried as techgroup when the
	 * help desk reports the V3 group path as restricted, and any other single failure yields no
	 * groups.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList getSupportgroups(String accountName, String siteName, int siteId) {
		if ((siteName != null) && (!(siteName.equalsIgnoreCase("Choose a Value")))) {
			List<Record> records = null;
			boolean isv3 = true;
			if (siteId == -1) {
				AdminOperationObject obj = getAdminOperationObject(HelpDeskConstants.AdminOperation.techgroup, accountName, siteName);
				records = getRecords(obj);
				isv3 = false;
			}
			else {
				// The account is not passed for the v3 support group lookup
				AdminOperationObject obj = getAdminOperationObject(HelpDeskConstants.AdminOperation.support_group, null, String.valueOf(siteId));
				records = getRecords(obj);
				if (records != null && records.size() == 1 && !records.get(0).isRecordSuccess()) {
					String errorMessage = (String) records.get(0).getAttribute("message");
					if (errorMessage != null && errorMessage.contains("V3API restricted for Path:/api/v3/requests/group")) {
						AMLog.logAddOnIntegration("V3 API not supported for Support group | Hence proceeding to try V1 API");
						isv3 = false;
						obj = getAdminOperationObject(HelpDeskConstants.AdminOperation.techgroup, accountName, siteName);
						records = getRecords(obj);
					}
					else {
						records = null;
					}
				}
			}
			ArrayList<Properties> toReturn = new ArrayList<Properties>(records == null ? 1 : records.size() + 1);
			Properties p = new Properties();
			p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
			p.setProperty("value", "Choose a Value");
			toReturn.add(p);
			if (records != null) {
				for (Record record : records) {
					Properties props = new Properties();
					String id = isv3 ? (String) record.getAttribute("id") : (String) record.getAttribute("groupid");
					String name = isv3 ? (String) record.getAttribute("name") : (String) record.getAttribute("groupname");
					props.setProperty("label", FormatUtil.getString(name));
					props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
					toReturn.add(props);
				}
			}
			Collections.sort(toReturn, new CustomSort("label"));
			return toReturn;
		}
		else {
			ArrayList<Properties> toReturn = new ArrayList<Properties>(1);
			Properties p = new Properties();
			p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
			p.setProperty("value", "Choose a Value");
			toReturn.add(p);
			return toReturn;
		}
	}

	/**
	 * Sets ACCOUNTID and SITEID only for values other than null and the placeholder. SITEID
	 * receives whatever siteName holds, a name or an id.
	 */
	private static AdminOperationObject getAdminOperationObject(HelpDeskConstants.AdminOperation operation, String accountName, String siteName) {
		AdminOperationObject obj = new AdminOperationObject(operation);
		if ((accountName != null) && (!(accountName.equalsIgnoreCase("Choose a Value")))) {
			obj.setAttribute("ACCOUNTID", accountName);
		}
		if ((siteName != null) && (!(siteName.equalsIgnoreCase("Choose a Value")))) {
			obj.setAttribute("SITEID", siteName);
		}
		return obj;
	}

	/**
	 * Cached after the first V3 lookup, including an empty map when nothing is found. Stays null
	 * while the V3 API is off, and hdChanged clears it.
	 */
	public static HashMap<String, String> getLoggedInTechnicianDetails() {
		if (loggedInTech == null) {
			if (SDPIntegConfig.isUseV3Api()) {
				AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.logged_in_tech);
				List<Record> records = getRecords(obj);
				if (records != null && records.isEmpty() == false && records.get(0) != null) {
					loggedInTech = new HashMap<String, String>();
					String id = (String) records.get(0).getAttribute("id");
					String name = (String) records.get(0).getAttribute("name");
					loggedInTech.put("id", id);
					loggedInTech.put("name", name);
				}
				else {
					loggedInTech = new HashMap<String, String>();
				}
			}
		}
		logger.log(Level.INFO, "loggedInTech details - " + loggedInTech);
		return loggedInTech;
	}

	public static HelpDeskResponse getIntegrationStatus() {
		
			AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.get_integrations);
			return getResponse(obj);
		
	
	}
	
	/**
	 * Passes the integration id under the SDPOD id key. Returns null on failure, as getResponse
	 * does.
	 */
	public static HelpDeskResponse enableIntegrationInSDPCloud(long id) {
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.enable_integration);
		obj.setAttribute(HelpDeskConstants.SDPODJsonKeys.id.toString(), id);
		return getResponse(obj);
	}
	
	
	/**
	 * Returns true when AM_HD_SETTINGS holds any row of TYPE 3, 4 or 5, and false otherwise or on
	 * error.
	 */
	public static boolean isHdDown() {
		String query = new StringBuilder().append("select * from AM_HD_SETTINGS where TYPE IN (").append(3).append(",").append(4).append(",").append(5).append(")").toString();
		ResultSet rs=null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}
	/**
	 * Orders Properties by the given key, trimmed and lowercased. Entries missing the key, and the
	 * localized placeholder, compare equal to anything.
	 */
	static class CustomSort implements Comparator<Properties> {
		private final String key;

		public CustomSort(String key) {
			this.key = key;
		}

		public int compare(Properties p1, Properties p2) {
			if ((p1 != null && p1.getProperty(key) != null) && (p2 != null && p2.getProperty(key) != null)) {
				if (FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p1.getProperty(key)) || FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p2.getProperty(key))) {
					return 0;
				}
				else {
					return p1.getProperty(key).trim().toLowerCase().compareTo(p2.getProperty(key).trim().toLowerCase());
				}
			}
			else
				return 0;
		}

	}

	/**
	 * Nothing is sent while mailTriggered is set, and that includes up mails. An up mail goes out
	 * only when the last recorded status is neither null nor UP; it turns repeat off. A down mail
	 * records DOWN and sets mailTriggered. Keys follow
	 * am.addons.notifications.mail.<product>.<up|down>.subject, and the task runs at once on the
	 * AddOnsNotification scheduler.
	 */
	public synchronized static void sendMailForHdStatusChange(AddOnsNotificationUtil.NotificationType statusType, boolean fromHdDown) {
		logger.log(Level.INFO, "APMHelpDeskUtil - inside sendMailForHdStatusChange statusType: {0}, hdDown {1}", new String[] { statusType.toString(), String.valueOf(fromHdDown) });
		try {
			if (!isMailTriggered()) {
				logger.log(Level.INFO, "Sending mail for {0} mailTriggered:", new String[] {statusType.toString(),String.valueOf(mailTriggered) });
				String helpdeskProduct = Constants.getHelpDeskProduct().toUpperCase();
				logger.log(Level.INFO, "HelpdeskProduct - {0}", helpdeskProduct);
				addOnsNotifObject = AddOnsNotificationUtil.getAddOnsNotificationObject(helpdeskProduct, statusType.toString());
				if (addOnsNotifObject != null) {
					addOnsNotifObject.setStopMail(false);
					addOnsNotifObject.setNotificationType(statusType.toString());
					StringBuilder i18nPdt = new StringBuilder("am.addons.notifications.mail.").append(helpdeskProduct.toLowerCase());
					if (!fromHdDown) {
						// A null status means no down mail was ever recorded for this product, so
						// there is nothing to report as recovered.
						if (addOnsNotifObject.getProductStatus() == null || AddOnsNotificationUtil.ProductStatus.UP.toString().equalsIgnoreCase(addOnsNotifObject.getProductStatus())) {
							logger.log(Level.INFO, "Do not send mail for hdUp since the previous status was: " + addOnsNotifObject.getProductStatus());
							return;
						}
						i18nPdt.append(".").append(AddOnsNotificationUtil.ProductStatus.UP.toString().toLowerCase());
						addOnsNotifObject.setRepeat(false);
						addOnsNotifObject.setProductStatus(AddOnsNotificationUtil.ProductStatus.UP.toString());
					}
					else{
						i18nPdt.append(".").append(AddOnsNotificationUtil.ProductStatus.DOWN.toString().toLowerCase());
						addOnsNotifObject.setProductStatus(AddOnsNotificationUtil.ProductStatus.DOWN.toString());
					}
					addOnsNotifObject.setSubject(FormatUtil.getString(i18nPdt.append(".subject").toString()));
					// The message key is the subject key with .subject replaced by .message.
					addOnsNotifObject.setDescription(FormatUtil.getString(new StringBuilder(i18nPdt.substring(0, i18nPdt.indexOf(".subject"))).append(".message").toString()));
					logger.log(Level.INFO, "addOnsNotifObject - " + addOnsNotifObject);
					Scheduler schedule = Scheduler.getScheduler("AddOnsNotification");
					schedule.scheduleTask(new AddOnsNotificationThread(addOnsNotifObject), System.currentTimeMillis());
					if (fromHdDown) {
						setMailTriggered(true);
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the trigger flag and tells the last notification object to stop mailing, so a later
	 * down status can send again.
	 */
	public synchronized static void stopMailerTask() {
		mailTriggered = false;
		if (addOnsNotifObject != null) {
			addOnsNotifObject.setStopMail(true);
		}
	}
	
	public synchronized static boolean isMailTriggered() {
		AMLog.debug("Calling isMailTriggered - " + mailTriggered);
		return mailTriggered;
	}
	
	public synchronized static void setMailTriggered(boolean mailTriggered) {
		APMHelpDeskUtil.mailTriggered = mailTriggered;
		AMLog.debug("Setting mailTriggered - setMailTriggered - " + APMHelpDeskUtil.mailTriggered);
	}
	
	/**
	 * Runs only while the isSdpIntegVer147AndAbove flag is false and an SDP or MSP desk is
	 * configured. It calls the build_info endpoint with the REST API key as Authtoken, through a
	 * proxy only when ProxyUtil.proxyCheck returns properties. A 200 response with status_code
	 * 2000 and build_number 14700 or more stores the flag as true. Any other outcome, parse errors
	 * included, schedules another check.
	 */
	public static void sdpIntegVersionCheck() {
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove")) {
				if (SDPIntegConfig.getInstance().isSDPConfigured() || APMHDSettingsUtil.isMSPDesk()) {
					Map<String, String> connectionProps = APMHelpDeskUtil.getHelpDeskConnectionSettings().getConnectionProps();
					ConcurrentHashMap<String, String> additionalMap = ((ConcurrentHashMap <String, String>)HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().getAdditionalMap());
					String sdpv3Url="/api/v3/app_resources/build_info";
					String technKey = (String)connectionProps.get("REST_API_KEY");
					String protocol = (String)connectionProps.get("PROTOCOL");
					String host = (String)connectionProps.get("HOST_NAME");
					String port = (String)connectionProps.get("PORT_NO");
					Properties proxyprop = null;
					boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
					proxyprop = ProxyUtil.proxyCheck(host);
					if ((proxyprop == null) || (proxyprop.isEmpty())) {
						isProxyRequired = false;
					}
					AMLog.logAddOnIntegration("APMHelpDeskUtil.SdpIntegVersionCheck() - isProxyRequired?: " + isProxyRequired);
					boolean isSslEnabled = protocol != null && protocol.indexOf("https") != -1;
					URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
					HashMap<String,String> headers = new HashMap();
					headers.put("Authtoken", technKey);
					urlUtil.setHeaders(headers);
					
					// The port must be numeric, and responsecode comes back as a string that is
					// parsed.
					HashMap<String, Object> responseMap = urlUtil.getData(host, Integer.parseInt(port), isSslEnabled, "", "", sdpv3Url, isProxyRequired, proxyprop);
					int respCode = Integer.parseInt((String) responseMap.get("responsecode"));
					String responseString = (String) responseMap.get("htmlresponse");
					JSONObject responseData = null;
					int respStatusCode = 4000;
					try {
						AMLog.logAddOnIntegration("APMHelpDeskUtil.SdpIntegVersionCheck() : SDPV3Config - respCode:" + respCode + " responseString get app_resources/build_info: " + responseString);
						responseData = new JSONObject(responseString);
						JSONObject responseStatusObj = responseData.getJSONObject("response_status");
						respStatusCode = responseStatusObj.getInt("status_code");
	
						if ((respCode == 200) && (respStatusCode == 2000)) {
							JSONObject productInfo = responseData.getJSONObject("result");
							int buildNumber = Integer.parseInt(productInfo.getString("build_number"));
							// Example: build 14650 leaves the flag false in the additional map,
							// and a new check is scheduled below.
							if (buildNumber >= 14700) {
								DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegVer147AndAbove", "true");
								if(additionalMap!=null) {
									additionalMap.put("isSdpIntegVer147AndAbove", "true");
								}
							} 
							
							else {
								if(additionalMap!=null) {
									additionalMap.put("isSdpIntegVer147AndAbove", "false");
								}
							}
						}
						if(additionalMap!=null) {
							HelpDeskConfParser.getHelpDesk().getHelpDeskFactory().getMediator().setAdditionalMap(additionalMap);
						}
						if (!DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove")) {
							scheduleSdpIntegVersionCheck();
						}
					} 
					catch (Exception e) {
						e.printStackTrace();
						if (!DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove")) {
							scheduleSdpIntegVersionCheck();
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
	 * Non-static inner class, so it needs an enclosing instance; scheduleSdpIntegVersionCheck
	 * creates one with new APMHelpDeskUtil().
	 */
	public class SdpVersionChecker extends Thread {
		public void run() {
			AMLog.logAddOnIntegration("[DEBUG] SdpVersionChecker thread started running to check the version of SDP integrated.");
			sdpIntegVersionCheck();
		}
	}
	
	/**
	 * Returns the next 18:00 in milliseconds. At 17:30 that is 18:00 today; at 18:05 or 19:10 it
	 * is 18:00 tomorrow. Seconds and milliseconds keep their current values, and 0 is returned if
	 * the calendar work fails.
	 */
	public static long getNextScheduleTimeForSdpIntegVersionCheck() {
		long nextScheduleTime = 0;
		Date date = null;
		try {
			Calendar cal = Calendar.getInstance();

			if (cal.get(Calendar.HOUR_OF_DAY) > 18 || (cal.get(Calendar.HOUR_OF_DAY) == 18 && cal.get(Calendar.MINUTE) >= 0)) {
				// next day
				cal.add(Calendar.DATE, 1);
			}

			cal.set(Calendar.HOUR_OF_DAY, 18);
			cal.set(Calendar.MINUTE, 00);
			nextScheduleTime = cal.getTimeInMillis();
			date = cal.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		AMLog.logAddOnIntegration("APMHelpDeskUtil.getNextScheduleTimeForSdpIntegVersionCheck | scheduled time for SDP version check task: " + date);
		return nextScheduleTime;
	}

	/**
	 * Creates and starts the SdpIntegVersionCheck scheduler on first use, then queues one
	 * SdpVersionChecker run at the next 18:00. Each failed check queues the next run this way.
	 */
	public static void scheduleSdpIntegVersionCheck() {
		Scheduler scheduler = null;
		try {
			scheduler = Scheduler.getScheduler("SdpIntegVersionCheck");
			if (scheduler == null) {
				scheduler = Scheduler.createScheduler("SdpIntegVersionCheck");
				scheduler.start();
			}
			scheduler.scheduleTask(new APMHelpDeskUtil().new SdpVersionChecker(), getNextScheduleTimeForSdpIntegVersionCheck());
			AMLog.logAddOnIntegration("APMHelpDeskUtil.scheduleSdpIntegVersionCheck() : The task of SDP integration version check is scheduled.");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
