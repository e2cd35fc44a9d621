/*
 * Static entry points for application dashboards: three calls delegate to a fresh
 * ApplicationDashboard each time, so no state is kept between calls, while profile info is read
 * straight from ApplicationDashboardDAO.
 */
package com.me.apm.dashboard.server.service;

import com.me.apm.dashboard.server.ApplicationDashboard;
import com.me.apm.dashboard.server.DashboardException;
import com.me.apm.dashboard.server.dao.ApplicationDashboardDAO;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;

public class DashboardService {
	
	public static int createAppDashboard(ApplicationDashboardModel appDashboard) throws DashboardException {
		return (new ApplicationDashboard()).createDashboard(appDashboard); 
	}
	
	public static void updateAppDashboard(ApplicationDashboardModel appDashboard){
		new ApplicationDashboard().updateDashboard(appDashboard);
	}
	
	public static ApplicationDashboardModel getAppDashboard(int dashboardID, long userID){
		return new ApplicationDashboard().getDashboard(dashboardID,userID);
	}
	
	/**
	 * Unlike getAppDashboard, this skips the user and widget loading and the exception handling
	 * done in ApplicationDashboard.
	 */
	public static ApplicationDashboardModel getApplicationDashboardInfo(int dashboardID) {	
		return ApplicationDashboardDAO.getAppDashboardProfile(dashboardID);
				
	}
}
