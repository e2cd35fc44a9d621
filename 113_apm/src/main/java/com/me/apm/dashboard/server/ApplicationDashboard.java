/*
 * Loads, creates, updates and deletes application dashboards through ApplicationDashboardDAO,
 * DashboardDAO and WidgetDAO. Reading returns the stored model together with its shared users, its
 * selected widgets and a catalogue of application widget types grouped by category and flagged as
 * selected or not. Creation persists the dashboard first, because widget mapping and saving users
 * need the new ID. Caught DashboardExceptions are logged, then rethrown or wrapped with
 * APP_DASHBOARD_INTERNAL_SERVER_ERROR.
 */
package com.me.apm.dashboard.server;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.constants.AppWidgetCategory;
import com.me.apm.dashboard.server.constants.AppWidgetType;
import com.me.apm.dashboard.server.dao.ApplicationDashboardDAO;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.model.ApplicationDashboardModel;
import com.me.apm.dashboard.server.model.DashboardModel;
import com.me.apm.dashboard.server.model.DashboardUserModel;
import com.me.apm.dashboard.server.model.DashboardWidgetModel;
import com.me.apm.dashboard.server.widget.dao.WidgetDAO;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplicationDashboard implements Dashboard {
	
	@Override
	public ApplicationDashboardModel getDashboard(int dashboardID, long userID) {
		ApplicationDashboardModel dashboardModel = null;
		Map<String, DashboardUserModel> userData = new HashMap<>();
		try {
			dashboardModel = ApplicationDashboardDAO.getApplicationDashboard(dashboardID);
			dashboardModel.setId(dashboardID);

			// ID 0 uses the user lookup that also receives the caller's userID. Other IDs choose
			// by the stored user selection type: type 1 takes the all-users association lookup,
			// and any other type takes the per-dashboard lookup.
			if (dashboardID == 0) {
				userData = DashboardDAO.getUsersForDashboard(dashboardModel, userID);
			} else {
				if (dashboardModel.getUserSelectionType() == 1) {
					userData = DashboardDAO.getAssociatedUsersForDashboardIfAllUsersSelected();
				} else {
					userData = DashboardDAO.getUsersForDashboard(dashboardModel);
				}
			}
			List<DashboardUserModel> userDetails = new ArrayList<DashboardUserModel>();
			// Each user model is stamped with its map key as its user group before it is listed.
			for (Map.Entry<String, DashboardUserModel> entry : userData.entrySet()) {
				entry.getValue().setUserGroup(entry.getKey());
				userDetails.add(entry.getValue());
			}
			dashboardModel.setUserDetails(userDetails);

			// Two lookups are kept: DashboardDAO's selected widgets go onto the model, and the
			// application-dashboard type IDs only drive the selected flags in the catalogue.
			dashboardModel.setSelectedWidgets(DashboardDAO.getSelectedWidgets(dashboardID));
			List<Integer> selectedWidgets = ApplicationDashboardDAO.getSelectedWidgetsForApplicationDashboard(dashboardID);
			dashboardModel.setWidgets(getWidgetsForApplicationDashboard(selectedWidgets));

		} catch (DashboardException de) {
			de.logException();
			throw de;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, e);
		}
		return dashboardModel;
	}

	@Override
	public void updateDashboard(DashboardModel model) {
		try {
			// The cast requires an ApplicationDashboardModel. Stored user selections are deleted
			// before the properties are updated, and the change is then audited with the dashboard
			// ID and the model's user ID.
			ApplicationDashboardModel data = (ApplicationDashboardModel) model;
			DashboardDAO.deleteSelectedUsersForDashboard(data.getId());
			ApplicationDashboardDAO.updateApplicationDashboardProperties(data);
			AuditUtil audit = new AuditUtil();
			audit.addChangestoAudit(297, data.getUserID(), "am.audit.mypage.edit", new String[]{String.valueOf(data.getId())}, System.currentTimeMillis());
		} catch (DashboardException de) {
			de.logException();
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, de);
		}
	}

	@Override
	public void deleteDashboard(int dashboardID) throws DashboardException {
		try {
			// The application-specific record is removed before the shared dashboard rows and
			// their mappings.
			ApplicationDashboardDAO.deleteApplicationDashboard(dashboardID);
			DashboardDAO.deleteDashboardAndMappings(dashboardID);
		} catch (DashboardException de) {
			de.logException();
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, de);
		}
	}

	@Override
	public int createDashboard(DashboardModel dashboardModel) throws DashboardException {
		int dashboardID = -1;
		try {
			ApplicationDashboardModel appDashboardModel = (ApplicationDashboardModel) dashboardModel;
			dashboardID = ApplicationDashboardDAO.persistApplicationDashboard(appDashboardModel);
			dashboardModel.setId(dashboardID);

			List<Integer> selectedWidgets = appDashboardModel.getSelectedWidgets();
			// A null selected-widget list throws a NullPointerException that ends up wrapped
			// below. Each type ID gets its own new widget, and a result of -1 means none was
			// created, so nothing is mapped for it.
			for (int i = 0; i < selectedWidgets.size(); i++) {
				int widgetID = WidgetDAO.createWidget(selectedWidgets.get(i));
				if (widgetID != -1) {
					WidgetDAO.mapWidgets(dashboardID, widgetID);
				}
			}
			DashboardDAO.saveSelectedUsersForDashboard(dashboardID, appDashboardModel.getSelectedUsers());
			DashboardDAO.saveSelectedUserRolesForDashboard(dashboardID, appDashboardModel.getSelectedUserGroups());
		} catch (DashboardException de) {
			de.logException();
			throw de;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, e);
		}
		return dashboardID;
	}
	
	/**
	 * Builds one DashboardWidgetModel per top-band or other category, with localized names. For
	 * example, with types declared A (top band), B (other), C (top band) and selectedWidgets
	 * holding only C's ID, the result is a top-band group [A unselected, C selected] followed by
	 * an other group [B unselected].
	 */
	private static List<DashboardWidgetModel> getWidgetsForApplicationDashboard(List<Integer> selectedWidgets) {
		List<DashboardWidgetModel> dashboardWidgets = new ArrayList<DashboardWidgetModel>();
		Map<AppWidgetCategory, DashboardWidgetModel> temp = new LinkedHashMap<AppWidgetCategory, DashboardWidgetModel>();
		for (AppWidgetType widgetType : AppWidgetType.values()) {
			if (widgetType.getCategory() == AppWidgetCategory.APPDASHBOARD_TOPBAND || widgetType.getCategory() == AppWidgetCategory.APPDASHBOARD_OTHER) {
				DashboardWidgetModel.Widget widget = new DashboardWidgetModel.Widget();
				widget.setName(FormatUtil.getString(widgetType.getDisplayName()));
				widget.setTypeID(widgetType.getId());
				widget.setAssociated(selectedWidgets.contains(widgetType.getId()));
				
				if(temp.get(widgetType.getCategory()) != null){
					temp.get(widgetType.getCategory()).getWidgets().add(widget);
				} else {
					DashboardWidgetModel widgetModel = new DashboardWidgetModel();
					widgetModel.setName(FormatUtil.getString(widgetType.getCategory().getDisplayName()));
					widgetModel.getWidgets().add(widget);
					temp.put(widgetType.getCategory(), widgetModel);
				}
			}
		}
		// Groups come out in the order their first widget type is declared in the enum.
		for (Map.Entry<AppWidgetCategory, DashboardWidgetModel> entry : temp.entrySet()) {
			dashboardWidgets.add(entry.getValue());
		}

		return dashboardWidgets;
	}

}
