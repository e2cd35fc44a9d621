/*
 * Defines the fetch, create, update and delete operations, keyed by integer ID, that a dashboard
 * implementation provides.
 */
package com.me.apm.dashboard.server;

import com.me.apm.dashboard.server.model.DashboardModelDTO;

public interface IDashboard {
	DashboardModelDTO getDashboard(int dashboardID, long userID);
	void updateDashboard(DashboardModelDTO dashboardModel);
	void deleteDashboard(int dasboardID);
	int createDashboard(DashboardModelDTO dashboardmodel);
}
