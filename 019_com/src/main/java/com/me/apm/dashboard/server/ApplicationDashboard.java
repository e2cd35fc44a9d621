/*
 * Implements IDashboard for application dashboards by handing storage to ApplicationDashboardDAO
 * and WidgetDAO, writing audit entries, and reporting failures as DashboardException. getDashboard
 * builds its model from several DAO reads: the stored properties, the user and group data, the
 * saved widget selection, and a catalog of available widgets derived from AppWidgetType.
 * createDashboard persists the dashboard first, because the generated ID keys the widget mappings,
 * user selections and audit entry that follow. createDefaultApplicationDashboardForInsightApp
 * checks a global config flag so that later calls skip creation once a default dashboard has been
 * made.
 */
package com.me.apm.dashboard.server;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.constants.AppWidgetCategory;
import com.me.apm.dashboard.server.constants.AppWidgetType;
import com.me.apm.dashboard.server.dao.ApplicationDashboardDAO;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.DashboardErrorCode;
import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.ApplicationDashboardModelDTO;
import com.me.apm.dashboard.server.model.DashboardModelDTO;
import com.me.apm.dashboard.server.model.DashboardUserModelDTO;
import com.me.apm.dashboard.server.model.DashboardWidgetModelDTO;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplicationDashboard implements IDashboard {

	@Override
	public ApplicationDashboardModelDTO getDashboard(int dashboardID, long userID) {
		ApplicationDashboardModelDTO dashboardModel = null;
		Map<String, DashboardUserModelDTO> userData = new HashMap<>();
		try {
			dashboardModel = ApplicationDashboardDAO.getApplicationDashboard(dashboardID);
			// The requested ID, including 0, is written onto the model, so the returned object
			// always carries the ID the caller asked for.
			dashboardModel.setId(dashboardID);

			// ID 0 uses the overload that also takes the calling user. Otherwise,
			// userSelectionType 1 loads every associated user, and any other value loads the
			// stored selection.
			if (dashboardID == 0) {
				userData = ApplicationDashboardDAO.getUsersForDashboard(dashboardModel, userID);
			} else if (dashboardModel.getUserSelectionType() == 1) {
				// all users selected
				userData = ApplicationDashboardDAO.getAssociatedUsersForDashboardIfAllUsersSelected();
			} else {
				userData = ApplicationDashboardDAO.getUsersForDashboard(dashboardModel);
			}
			List<DashboardUserModelDTO> userDetails = new ArrayList<>();
			// Each map key is a user group name and is copied into its DTO, so the flat list still
			// tells which group each entry came from.
			for (Map.Entry<String, DashboardUserModelDTO> entry : userData.entrySet()) {
				entry.getValue().setUserGroup(entry.getKey());
				userDetails.add(entry.getValue());
			}
			dashboardModel.setUserDetails(userDetails);
			dashboardModel.setSelectedWidgets(ApplicationDashboardDAO.getSelectedWidgets(dashboardID));

			// The ID list read here only sets the associated flag in the widget catalog,
			// separately from the selection stored on the model just above.
			List<Integer> selectedWidgets = ApplicationDashboardDAO.getSelectedWidgetsForApplicationDashboard(dashboardID);
			dashboardModel.setWidgets(getWidgetsForApplicationDashboard(selectedWidgets));
			return dashboardModel;
		} catch (DashboardException de) {
			de.logException();
			throw de;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, e);
		}
	}

	@Override
	public void updateDashboard(DashboardModelDTO model) {
		try {
			// The cast requires an ApplicationDashboardModelDTO; a ClassCastException here is not
			// caught, because only DashboardException is handled.
			ApplicationDashboardModelDTO data = (ApplicationDashboardModelDTO) model;
			// The stored user selection is removed before the new properties are written.
			ApplicationDashboardDAO.deleteSelectedUsersForDashboard(data.getId());
			ApplicationDashboardDAO.updateApplicationDashboardProperties(data);
			new AuditUtil().addChangestoAudit(297, data.getUserID(), "am.audit.mypage.edit",
					new String[] { String.valueOf(data.getId()) }, System.currentTimeMillis());
		} catch (DashboardException de) {
			de.logException();
			// Unlike getDashboard, this method wraps the caught exception in a new one carrying
			// the internal-server-error code.
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, de);
		}

	}

	@Override
	public void deleteDashboard(int dashboardID) throws DashboardException {
		try {
			// The application-dashboard record is deleted first, then the generic dashboard row
			// and its mappings.
			ApplicationDashboardDAO.deleteApplicationDashboard(dashboardID);
			ApplicationDashboardDAO.deleteDashboardAndMappings(dashboardID);
		} catch (DashboardException de) {
			de.logException();
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, de);
		}
	}

	@Override
	public int createDashboard(DashboardModelDTO dashboardModel) throws DashboardException {
		int dashboardID = -1;
		try {
			ApplicationDashboardModelDTO appDashboardModel = (ApplicationDashboardModelDTO) dashboardModel;
			dashboardID = ApplicationDashboardDAO.persistApplicationDashboard(appDashboardModel);
			// The generated ID is written back onto the caller's model as well as returned.
			dashboardModel.setId(dashboardID);
			List<Integer> selectedWidgets = appDashboardModel.getSelectedWidgets();
			// Each selected widget type gets a newly created widget, which is mapped only when
			// createWidget returns an ID other than -1. A null selection list fails here and is
			// wrapped by the generic catch.
			for (int i = 0; i < selectedWidgets.size(); i++) {
				int widgetID = WidgetDAO.createWidget(selectedWidgets.get(i));
				if (widgetID != -1) {
					WidgetDAO.mapWidgets(dashboardID, widgetID);
				}
			}
			// Users and user groups are saved after the widgets, all keyed by the new dashboard
			// ID.
			ApplicationDashboardDAO.saveSelectedUsersForDashboard(dashboardID, appDashboardModel.getSelectedUsers());
			ApplicationDashboardDAO.saveSelectedUserRolesForDashboard(dashboardID,
					appDashboardModel.getSelectedUserGroups());
			new AuditUtil().addChangestoAudit(314, appDashboardModel.getUserID(),
					"am.audit.mypage.new", new String[] { String.valueOf(dashboardID) }, System.currentTimeMillis());
			return dashboardID;
		} catch (DashboardException de) {
			de.logException();
			throw de;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_SERVER_ERROR, e);
		}

	}

	/**
	 * Groups TOPBAND and OTHER widget types by category, marking those in selectedWidgets as
	 * associated. Groups follow the order their first widget type is declared in the enum.
	 */
	private static List<DashboardWidgetModelDTO> getWidgetsForApplicationDashboard(List<Integer> selectedWidgets) {
		List<DashboardWidgetModelDTO> dashboardWidgets = new ArrayList<>();
		Map<AppWidgetCategory, DashboardWidgetModelDTO> temp = new LinkedHashMap<AppWidgetCategory, DashboardWidgetModelDTO>();
		for (AppWidgetType widgetType : AppWidgetType.values()) {
			if (widgetType.getCategory() == AppWidgetCategory.APPDASHBOARD_TOPBAND
					|| widgetType.getCategory() == AppWidgetCategory.APPDASHBOARD_OTHER) {
				DashboardWidgetModelDTO.Widget widget = new DashboardWidgetModelDTO.Widget();
				widget.setName(FormatUtil.getString(widgetType.getDisplayName()));
				widget.setTypeID(widgetType.getId());
				widget.setAssociated(selectedWidgets.contains(widgetType.getId()));
				// The first widget of a category creates its group under the localized category
				// name, and later ones are appended. For example, types A (TOPBAND), B (OTHER), C
				// (TOPBAND) yield [TOPBAND: A, C] then [OTHER: B].
				if (temp.get(widgetType.getCategory()) != null) {
					temp.get(widgetType.getCategory()).getWidgets().add(widget);
				} else {
					DashboardWidgetModelDTO widgetModel = new DashboardWidgetModelDTO();
					widgetModel.setName(FormatUtil.getString(widgetType.getCategory().getDisplayName()));
					widgetModel.getWidgets().add(widget);
					temp.put(widgetType.getCategory(), widgetModel);
				}
			}
		}
		for (Map.Entry<AppWidgetCategory, DashboardWidgetModelDTO> entry : temp.entrySet()) {
			dashboardWidgets.add(entry.getValue());
		}
		return dashboardWidgets;
	}
	
	public void createDefaultApplicationDashboardForInsightApp(long appID) {
		try{
			// Once the flag exists, later calls return without creating anything.
			if(DBUtil.hasGlobalConfigValue("am.dashboard.default.appdashboard.created")) {
				return;
			}
			ApplicationDashboardModelDTO appDashboardModel = new ApplicationDashboardModelDTO();
			appDashboardModel.setName("APM Dashboard");
			
			List<Integer> widgets=new ArrayList<>();
			// Every AppWidgetType except these three is selected, including types outside the
			// TOPBAND and OTHER categories.
			List<AppWidgetType> skipRumWidgets=Arrays.asList(AppWidgetType.INCOMING_USERS,
					AppWidgetType.PROBLEMATIC_PLATFORM, AppWidgetType.GEO_MAP_APDEX);
			for(AppWidgetType entry : AppWidgetType.values()) {
				if(!skipRumWidgets.contains(entry)) {
					widgets.add(entry.getId());
				}
			}
			appDashboardModel.setSelectedWidgets(widgets);
			appDashboardModel.setAppID(appID);
			// rumID -1 is passed with user selection type 1, the same value getDashboard treats as
			// all users, and user 1 is recorded in the audit entry.
			appDashboardModel.setRumID(-1L);
			appDashboardModel.setUserSelectionType(1);
			appDashboardModel.setUserID(1L);
			int dashboardID = createDashboard(appDashboardModel);
			if(dashboardID != -1) {
				// The flag is written only after createDashboard returns an ID.
				DBUtil.insertIntoGlobalConfig("am.dashboard.default.appdashboard.created", "true");
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("DashboardServer::createDefaultApplicationDashboardForInsightApp::Something went wrong create default application dashboard::"+ e.getMessage());
		}
	}

}
