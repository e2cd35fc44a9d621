/*
 * Implements the monitor API on three DAOs made in the constructor, passing most calls straight
 * through. The set of monitor-level types is rebuilt on each call from the cached resource types
 * plus custom types. Both isMonitorLevelResource and the parent walk use that set to decide where
 * the climb from a child resource stops. The table view joins a DAO page of rows with a page count
 * from a separate total-record query. createMonitor reads settings from request parameters and
 * attributes and creates the monitor through a reflectively loaded ConfCreateMoInf.
 */
package com.me.apm.core.common.monitors;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.me.apm.core.common.monitors.dao.MonitorGroupsDAO;
import com.me.apm.core.common.monitors.dao.MonitorTypesDAO;
import com.me.apm.core.common.monitors.dao.MonitorsDAO;
import com.me.apm.core.common.monitors.model.DonutViewDTO;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.common.monitors.model.MonitorGroup;
import com.me.apm.core.common.monitors.model.MonitorType;
import com.me.apm.core.common.monitors.model.MonitorsTreeView;
import com.me.apm.core.common.monitors.request.MonitorsTableViewRequestParams;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class MonitorManagerAPIImpl implements MonitorManagerAPI {

	private MonitorsDAO monitorsDAO;
	private MonitorGroupsDAO monitorGroupsDAO;
	private MonitorTypesDAO monitorTypesDAO;

	public MonitorManagerAPIImpl() {
		this.monitorsDAO = new MonitorsDAO();
		this.monitorGroupsDAO = new MonitorGroupsDAO();
		this.monitorTypesDAO = new MonitorTypesDAO();
	}

	@Override
	public List<Monitor> getAllMonitorsBasicDetails() {
		return this.monitorsDAO.getAllMonitorsBasicDetails();
	}

	@Override
	public Map<String, Object> getAllMonitorsTableViewDetails(MonitorsTableViewRequestParams filterParams, APMUser apmUser) {
		Map<String, Object> monitorstableview = new HashMap<>();
		Map<String, Object> metaData = new HashMap<>();
		List<Monitor> monitorsData = new ArrayList<>();
		ResultSet rs = null;
		try {
			int page = filterParams.getPage();
			int limit = filterParams.getRows();
			Map<String, Object> monitorDetails = monitorsDAO.getAllMonitorsTableViewDetails(filterParams,apmUser);
			// The DAO result map is expected to carry the row list under the monitorsData key, and
			// that list is returned as data.
			monitorsData = (List) monitorDetails.get("monitorsData");
			int totalMonitorViewRecords = this.monitorsDAO.getMonitorTableViewTotalRecords(filterParams,apmUser);
			// Page count is a ceiling division of records by rows per page: 25 records with 10
			// rows gives 25/10 = 2, plus 1 for the remainder 5, so 3 pages. With a limit of zero
			// or less it falls back to one page when any record exists and zero otherwise, which
			// also keeps the division from running with a zero divisor.
			int totalPages = totalMonitorViewRecords > 0 ? 1 : 0;
			if (limit > 0) {
				totalPages = Math.round(totalMonitorViewRecords / limit) + (totalMonitorViewRecords % limit != 0 ? 1 : 0);
			}
			metaData.put("page", page);
			metaData.put("total", totalPages);
			metaData.put("records", totalMonitorViewRecords);
			monitorstableview.put("data", monitorsData);
			monitorstableview.put("metadata", metaData);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("Error occurred while fetching data from MonitorManagerAPIImpl::getAllMonitorsTableViewDetails - " + ex.getMessage());
			// Failures are logged and rethrown unchecked, so callers get an IllegalStateException
			// wrapping the cause instead of a partial map.
			throw new IllegalStateException(ex);
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	return monitorstableview;
}

	@Override
	public List<MonitorsTreeView> getMonitorTypesTreeViewDetails(String sortByType,String groupBy,APMUser apmUser) {
		return this.monitorsDAO.getMonitorTypesRecords(sortByType,groupBy,apmUser);
	}

	@Override
	public List<MonitorGroup> getAllMonitorGroupsBasicDetails(boolean isParentOnly) {
		return this.monitorGroupsDAO.getAllMonitorGroupsWithDisplayName(isParentOnly);
	}

	@Override
	public List<MonitorType> getAllMonitorTypesDetails() {
		Set<String> resourceTypes = getAllMonitorTypes();
		return this.monitorTypesDAO.getMonitorTypesFromResourceTypes(resourceTypes);
	}

	@Override
	public List<Monitor> getMonitorsDetails(List<Long> resourceIds) {
		return this.monitorsDAO.getFromAMManagedObject(resourceIds);
	}
	
	@Override
	public Monitor getMonitorDetails(long resourceId) {
		return (Monitor) this.monitorsDAO.getFromAMManagedObject(resourceId);
	}

	@Override
	public Monitor getParentMonitor(long resourceId) {
		// A null lookup skips the first check and goes to getParentMonitorDetails, which returns
		// null for it.
		Monitor monitor = this.monitorsDAO.getFromAMManagedObject(resourceId);
		if (monitor != null && isMonitorLevelResource(monitor.getType())) {
			return null;
		} else {
			return getParentMonitorDetails(monitor);
		}
	}
	
	@Override
	public boolean isMonitorLevelResource(String resType) {
		return getAllMonitorTypes().contains(resType);
	}

	/**
	 * Climbs one parent at a time through the DAO until it meets a parent whose type is
	 * monitor-level, and returns that parent; a missing parent ends the climb with null. Example:
	 * an attribute row under a child row under a monitor-level row takes two lookups and returns
	 * the monitor-level row.
	 */
	protected Monitor getParentMonitorDetails(Monitor monitor) {
		if (monitor == null) {
			return null;
		}

		Monitor parentMonitor = this.monitorsDAO.getParentFromAMManagedObject(monitor.getResourceId());
		if (parentMonitor != null && isMonitorLevelResource(parentMonitor.getType())) {
			return parentMonitor;
		} else {
			return getParentMonitorDetails(parentMonitor);
		}
	}

	@Override
	public List<MonitorType> getMonitorTypesDetails(List<Long> resourceTypeIds) {
		return this.monitorTypesDAO.getMonitorTypesFromID(resourceTypeIds);
	}

	@Override
	public List<MonitorType> getMonitorTypesFromTypeNames(List<String> resourceTypes) {
		// Names go into a HashSet, so duplicates are dropped and the input order is not kept.
		return this.monitorTypesDAO.getMonitorTypesFromResourceTypes(new HashSet(resourceTypes));
	}

	@Override
	public Set<String> getAllMonitorTypes() {
		// Resource types are stored as one cached value that is split into an array; custom types
		// are appended when present, and the final set merges any name that appears in both.
		final String[] resTypes = DBQueryUtil.splitCacheValues(Constants.resourceTypes);
		final String[] customTypes = Constants.getCustomTypes(true);
		List<String> resourceTypes = new ArrayList(Arrays.asList(resTypes));
		if (customTypes != null) {
			resourceTypes.addAll(new ArrayList(Arrays.asList(customTypes)));
		}
		return new HashSet(resourceTypes);
	}
	
	@Override
	public List<?> getAddNewMonitorTypes(String sortBy) {
		return this.monitorTypesDAO.getMonitorTypesForNewMonitor(sortBy);
	}

	@Override
	public DonutViewDTO getMonitorTypesDonutViewDetails(String types, APMUser apmUser) {
	    // All three DAO queries take the same types string and user, so the overall, category and
	    // per-type figures cover the same selection.
	    DonutViewDTO dto =  new DonutViewDTO();
	    dto.setOverallStatus(this.monitorTypesDAO.getOverallStatus(types,apmUser)); 
	    dto.setStatusByCategory(this.monitorTypesDAO.getStatusByCategory(types,apmUser));
	    dto.setStatusByMonitorType(this.monitorTypesDAO.getStatusByMonitorType(types,apmUser));
		return dto;
	}
	
	@Override
	public Map<String,Object> createMonitor(HttpServletRequest request) {
		Map<String,Object> response = new HashMap<>();
		
		// These defaults describe a script monitor and apply whenever NewMonitorUtil has no
		// properties for the requested type.
		String basetype = "Script Monitor";
		String[] selMonitorGroups = request.getParameterValues("haid");
		String addtoapplication = request.getParameter("addtoha");
		String montype = request.getParameter("monitorType");
		String displayname = request.getParameter("displayname");
		// A blank or missing display name falls back to the monitor type.
		if (displayname == null || "".equals(displayname.trim())) {
			displayname = montype;
		}
		String amcreated = "YES";
		String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
		String dctype = "JAVACLASS";
		Properties props = NewMonitorUtil.getClass(montype);
		// When properties exist, all three values are read from them, so a key absent there yields
		// null rather than the default.
		if (props != null) {
			amcreated = props.getProperty("amcreated");
			dcclass = props.getProperty("dcclass");
			dctype = props.getProperty("dctype");
		}
		int baseid = new ADMUtil().getBaseTypeID(montype);
		// The request gives minutes, and multiplying by 60 converts them to seconds before
		// clamping, so 5 becomes 300. A missing or non-numeric pollInterval throws
		// NumberFormatException to the caller, because this parse sits outside the try.
		int poll_interval = (Integer.parseInt(request.getParameter("pollInterval"))) * 60;
		poll_interval = NewMonitorUtil.getValidAndLimitedPollInterval(poll_interval);
		
		try {
			ArrayList args = NewMonitorUtil.getArgsforConfMon(montype);
			// The dcsucess, argsprops and authresult attributes must already be set on the
			// request; a missing dcsucess fails on unboxing and is caught below.
			boolean dcsucess = (Boolean) request.getAttribute("dcsucess");
			Properties argsprops = (Properties) request.getAttribute("argsprops");
			Properties authresult = (Properties) request.getAttribute("authresult");
			ConfCreateMoInf inf = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
			int resourceid = inf.createMo(displayname, montype, poll_interval, baseid, basetype, amcreated, dcclass, dctype, dcsucess, argsprops, authresult, addtoapplication, selMonitorGroups, args, false, -1, -1);
			response.put("resourceid", resourceid);
			response.put("displayname", displayname);
		} catch (Exception e) {
			AMLog.debug("MonitorManagerAPIImpl :: creatreMonitor :: Monitor creation failed :: Message :: "+e.getMessage());
			e.printStackTrace();
		}
		return response;
	}
	
}
