/*
 * Contract for looking up monitors, monitor groups and monitor types, building table, tree and
 * donut views filtered for an APMUser, and creating a monitor from an HTTP request. In
 * MonitorManagerAPIImpl most methods hand off to DAOs, while the type set, the parent walk and
 * monitor creation are worked out in that class.
 */
package com.me.apm.core.common.monitors;

import com.me.apm.core.common.monitors.model.DonutViewDTO;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.common.monitors.model.MonitorGroup;
import com.me.apm.core.common.monitors.model.MonitorType;
import com.me.apm.core.common.monitors.model.MonitorsTreeView;
import com.me.apm.core.common.monitors.request.MonitorsTableViewRequestParams;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface MonitorManagerAPI {

    List<Monitor> getAllMonitorsBasicDetails();
    
    List<MonitorGroup> getAllMonitorGroupsBasicDetails(boolean isParentOnly);
    
    List<MonitorType> getAllMonitorTypesDetails();

    List<Monitor> getMonitorsDetails(List<Long> resourceIds);
    
    Monitor getMonitorDetails(long resourceId);

    /**
     * In the implementation, returns null when the resource is itself of a monitor-level type, and
     * otherwise returns the nearest ancestor that is.
     */
    Monitor getParentMonitor(long resourceId);
    
    List<MonitorType> getMonitorTypesDetails(List<Long> resourceTypeIds);

    List<MonitorType> getMonitorTypesFromTypeNames(List<String> resourceTypes);

	boolean isMonitorLevelResource(String resType);

	Set<String> getAllMonitorTypes();

	List<?> getAddNewMonitorTypes(String sortBy);

	Map<String,Object> getAllMonitorsTableViewDetails(MonitorsTableViewRequestParams filterParams,APMUser apmUser);

	List<MonitorsTreeView> getMonitorTypesTreeViewDetails(String sortByType,String groupBy,APMUser apmUser);

	DonutViewDTO getMonitorTypesDonutViewDetails(String typeIds,APMUser apmUser);
	
	Map<String,Object> createMonitor(HttpServletRequest request);
}
