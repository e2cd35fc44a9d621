/*
 * Translates dashboard widget REST operations into calls on WidgetService. Each request DTO
 * becomes a WidgetDTO context through the WidgetContextBuilderFactory singleton, gets stamped with
 * the dashboard id, and the result is wrapped in a response DTO. Create, edit and delete also pass
 * their contexts to DashboardAuditService, which catches and logs its own exceptions. Widget-layer
 * errors are logged and rethrown as APMAPIException carrying the error code's i18n message, and
 * any other exception becomes a generic internal-server-error APMAPIException. Every method is
 * static and no state is kept between calls.
 */
package com.me.apm.dashboard.client.api.v3.service;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.dashboard.client.api.v3.context.WidgetContextBuilderFactory;
import com.me.apm.dashboard.client.api.v3.model.WidgetCreateRequestDTO;
import com.me.apm.dashboard.client.api.v3.model.WidgetCreateResponseDTO;
import com.me.apm.dashboard.client.api.v3.model.WidgetRequestDTO;
import com.me.apm.dashboard.client.api.v3.model.WidgetResponseDTO;
import com.me.apm.dashboard.client.service.DashboardAuditService;
import com.me.apm.dashboard.server.constants.ViewMode;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.exception.WidgetBuilderException;
import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.DrilldownResponse;
import com.me.apm.dashboard.server.model.WidgetDTO;
import com.me.apm.dashboard.server.service.WidgetService;
import com.me.apm.usermanagement.model.APMUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

public class WidgetsAPIService {
	
	/**
	 * Builds one context per requested widget, then creates them all in a single WidgetService
	 * call. The audit pairs createdWidgetIds.get(i) with contexts.get(i), so the returned ids are
	 * expected in request order.
	 */
	public static WidgetCreateResponseDTO createWidgets(int dashboardId, WidgetCreateRequestDTO request, APMUser user, HttpServletRequest httpRequest) throws APMAPIException {
		try {
			List<WidgetRequestDTO> widgetReqs = request.getWidgets();
		
			List<WidgetDTO> contexts = new ArrayList<>();
			// Keyed by a request's position in the list and filled only for requests that ask for
			// a size change; three requests where only the second is resized to width 6 give
			// {1=6}.
			Map<Integer, Integer> widthByIndex = new HashMap<>();
			for( int i = 0; i < widgetReqs.size(); i++ ) {
				WidgetRequestDTO widgetReq = widgetReqs.get(i);
				// buildContext is not given the dashboard id, so it is set on each context right
				// after building.
				WidgetDTO context = WidgetContextBuilderFactory.getInstance().buildContext(widgetReq, user);
				context.setDashboardId(dashboardId);
				contexts.add(context);
				if( widgetReq.requiresWidgetSizeChange() ) {
					widthByIndex.put(i, widgetReq.getPositionWidth());
				}
			}
			
			// The user id is narrowed to int with intValue before it is passed on.
			List<Integer> createdWidgetIds = WidgetService.createWidgets(dashboardId, user.getUserID().intValue(), contexts, widthByIndex);
			
			WidgetCreateResponseDTO createResponse = new WidgetCreateResponseDTO();
			createResponse.setDashboardId(dashboardId);
			createResponse.setWidgetIds(createdWidgetIds);
			// Auditing runs only after creation succeeds, because the entries need the new widget
			// ids.
			DashboardAuditService.auditWidgetOperation(httpRequest, dashboardId, createdWidgetIds, contexts, "add");
			 
			return createResponse;
		} catch(WidgetBuilderException e) {
			e.logException();
			throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
		} catch (WidgetException e) {
			e.logException();
			throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Renders data for a config that is not saved: no dashboard id is set, no audit is written,
	 * and getWidgetData is used instead of getWidget.
	 */
	public static WidgetResponseDTO fetchPreviewConfig(WidgetRequestDTO config, APMUser user) throws APMAPIException {
		try {
			WidgetDTO context = WidgetContextBuilderFactory.getInstance().buildContext(config, user);
			Object data = WidgetService.getWidgetData(context);
			
			WidgetResponseDTO response = new WidgetResponseDTO();
			response.setData(data);
			response.setViewMode(ViewMode.NORMAL);
			
			return response;
		} catch(WidgetException e) {
			e.logException();
			throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
	}

	
	/**
	 * Optional runtime parameters are added only when non-null, so an absent timestamp or
	 * queryfilter is a missing key rather than a null value.
	 */
	public static WidgetResponseDTO getWidget(int dashboardId, int widgetId, APMUser user, String timestamp, String queryfilter, Long serverId, int widgetTypeId) throws APMAPIException {
		try {
			Map<String, String> runtimeParams = new HashMap<>();
			if(timestamp != null) {
				runtimeParams.put("timestamp", timestamp);
			}
			if(queryfilter != null) {
				runtimeParams.put("queryfilter", queryfilter);
			}

			// On the admin server with serverId 5 and the applog type id, the type is taken
			// directly without resolveWidgetType; a null or 0 serverId always goes through the
			// lookup.
			boolean remoteApplog = EnterpriseUtil.isAdminServer() && serverId != null && serverId > 0 &&
					widgetTypeId == WidgetTypes.APPLOG_QUERY_WIDGET.getType();
			WidgetTypes widgetType = remoteApplog ? WidgetTypes.APPLOG_QUERY_WIDGET
					: WidgetService.resolveWidgetType(widgetId, widgetTypeId);
			WidgetDTO context = WidgetContextBuilderFactory.getInstance().buildRenderContext(dashboardId, widgetType.getType(), widgetId, user, runtimeParams);
			context.setDashboardId(dashboardId);
			context.setWidgetType(widgetType);
			// The server id is set only when it is positive, matching the check above.
			if (serverId != null && serverId > 0) {
				context.setServerId(serverId);
			}
			Object data = WidgetService.getWidget(context);
			
			WidgetResponseDTO response = new WidgetResponseDTO();
			response.setData(data);
			response.setViewMode(ViewMode.NORMAL);
			
			return response;
		} catch(WidgetException e) {
			e.logException();
			// Only WIDGET_CONFIG_NOT_FOUND, compared by its code string, maps to 404; every other
			// WidgetException maps to 500. This status and the raw code are passed to the
			// exception.
			Response.Status status = WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND.getErrorCode().equals(e.getErrorCode().getErrorCode()) ? Response.Status.NOT_FOUND : Response.Status.INTERNAL_SERVER_ERROR;
			throw new APMAPIException(status, e.getErrorCode().getErrorCode(), e.getErrorCode().getI18nErrorMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * The context is built from the stored widget, with its type resolved from widgetId alone. The
	 * edited context is then turned back into a response object by the factory.
	 */
	public static Object getEditConfig(int dashboardId, int widgetId, APMUser user) throws APMAPIException {
		try {
			WidgetDTO context = buildRenderContext(widgetId, user);
			context.setDashboardId(dashboardId);
			WidgetDTO ctx = WidgetService.getEditConfig(context);
			
			return WidgetContextBuilderFactory.getInstance().buildResponse(ctx);
		} catch(WidgetException e) {
			// WidgetException is rethrown unchanged, so its own error and code reach the caller
			// instead of the generic 500.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
	}
	
	public static void updateWidgetConfig(int dashboardId, int widgetId, WidgetRequestDTO config, APMUser user, HttpServletRequest httpRequest) throws APMAPIException {
		try {
			// The path's widgetId overwrites any id in the body before the context is built.
			config.setWidgetId(widgetId);
			WidgetDTO context = WidgetContextBuilderFactory.getInstance().buildContext(config, user);
			context.setDashboardId(dashboardId);
			
			// Because the audit runs before updateWidget, the stored time period it reads from the
			// database is still the one in place before this edit, and that is the value compared
			// with the new one.
			DashboardAuditService.auditWidgetOperation(httpRequest, dashboardId, widgetId, context, "edit");
			WidgetService.updateWidget(context);
		} catch (WidgetException e) {
			e.logException();
			throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Delegates directly, and WidgetException propagates untranslated.
	 */
	public static DrilldownResponse getDrilldownData(int widgetId, String timePeriodOverride, APMUser user) throws WidgetException {
		return WidgetService.getDrilldownData(widgetId, timePeriodOverride, user);
	}
	
	public static void deleteWidgetBuilderData(int dashboardId, int widgetId, APMUser user, HttpServletRequest httpRequest) throws APMAPIException {
		try {
			// The context is built before deletion and reused by the audit after it.
			WidgetDTO context = buildRenderContext(widgetId, user);
			context.setDashboardId(dashboardId);
			WidgetService.deleteWidget(dashboardId, context);
			DashboardAuditService.auditWidgetOperation(httpRequest, dashboardId, widgetId, context, "widgetDelete");
		} catch (WidgetException e) {
			e.logException();
			throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Passes 0 as the type-id argument, unlike getWidget, which forwards the caller's value.
	 */
	private static WidgetDTO buildRenderContext(int widgetId, APMUser user) throws WidgetException {
		WidgetTypes widgetType = WidgetService.resolveWidgetType(widgetId, 0);
		WidgetDTO context = WidgetContextBuilderFactory.getInstance().buildRenderContext(widgetType.getType(), widgetId, user);
		context.setWidgetType(widgetType);
		return context;
	}
	
}
