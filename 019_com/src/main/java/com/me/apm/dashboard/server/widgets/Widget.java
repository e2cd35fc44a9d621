package com.me.apm.dashboard.server.widgets;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetErrorContext;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.WidgetDTO;
import com.me.apm.usermanagement.model.APMUser;

import java.util.Map;

/**
 * Base class for the Widget family. Holds the widget's runtime context and supplies the common
 * implementations of the {@link IAPMWidget} contract: persisting and mapping the widget, updating its
 * metadata and report period, and reading its config. The one type-specific step - building the
 * fully-typed {@link WidgetDTO} - is delegated to each concrete subclass via {@link #resolveTypeConfig()}.
 * All failures are wrapped in {@link WidgetException}.
 */
public abstract class Widget implements IAPMWidget {
	/** Runtime context of this widget: id, user, dashboard, display name, description, type and report period. */
	protected final WidgetDTO context;

	/** The widget instance id. */
	protected final int widgetId;

	/** The invoking user (subclass use). */
	protected final APMUser user;

	/**
	 * Builds the widget from an already populated context.
	 *
	 * @param context the widget's {@link WidgetDTO}
	 */
	protected Widget(WidgetDTO context) {
		this.context = context;
		// The id and user are copied once, so later changes to the context's id or user are not
		// seen here.
		this.widgetId = context.getWidgetId();
        this.user = context.getUser();
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>Persists the widget row, maps the widget onto its dashboard and, if the context carries a
	 * time period, stores it as the widget's report period.</p>
	 */
	@Override
	public void create() throws WidgetException {
		// Each step throws with its own error code, so the caller can tell which step failed. No
		// later step runs after a failure, and earlier writes are not undone here.
		try {
			WidgetDAO.persistWidget(widgetId, context.getDisplayName(), context.getDescription(), context.getWidgetType().getType());
		}
		catch (Exception ex) {
			throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
							.setInfo("widgetId", widgetId), ex);
		}
		
		//map the newly created widget with its respective dashboard
		try {
			WidgetDAO.mapWidgets(context.getDashboardId(), widgetId);
		}
		catch (Exception ex) {
			throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_MAP_FAILED)
							.setInfo("widgetId", widgetId)
							.setInfo("dashboardId", context.getDashboardId()), ex);
		}
		
		//add the report period for the newly created widget, if provided
		String timePeriod = context.getTimePeriod();
		if (timePeriod != null && !timePeriod.isEmpty()) {
			try {
				WidgetDAO.updateWidgetReportPeriod(widgetId, timePeriod);
			}
			catch (Exception ex) {
				throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR)
						.setInfo("widgetId", widgetId).setInfo("operation", "updateWidgetReportPeriod"), ex);
			}
		}
	}

	/**
	 * Only the name, description and report period are written; the widget type and dashboard
	 * mapping stay as created.
	 */
	@Override
	public void updateConfig()  throws WidgetException {
		//update the widget metadata - display and description
		try {
			WidgetDAO.updateWidgetMeta(widgetId, context.getDisplayName(), context.getDescription());
		}
		catch (Exception ex) {
			throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR)
						.setInfo("widgetId", widgetId).setInfo("operation", "updateWidgetMeta"), ex);
		}

		//update the report period if provided
		String timePeriod = context.getTimePeriod();
		// A null or empty period skips the write, so an update can never clear a stored report
		// period.
		if (timePeriod != null && !timePeriod.isEmpty()) {
			try {
				WidgetDAO.updateWidgetReportPeriod(widgetId, timePeriod);
			}
			catch (Exception ex) {
				throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR)
						.setInfo("widgetId", widgetId).setInfo("operation", "updateWidgetReportPeriod"), ex);
			}
		}
	}

	@Override
	public void deleteConfig() {
		//no separate config table - override if needed
	}

	/**
	 * Reads this widget's fully-typed {@code DTO} with its type-specific config set. The base
	 * {@link #getConfig()} returns it after adding the common metadata.
	 *
	 * @return the fully-typed {@code DTO}
	 */
	protected abstract WidgetDTO resolveTypeConfig() throws Exception;

	/**
	 * {@inheritDoc}
	 *
	 * <p>Returns this widget's {@link #resolveTypeConfig()} with the widget's stored display name and
	 * description overlaid.</p>
	 *
	 * @return this widget's fully-typed {@code DTO}
	 */
	@Override
	public WidgetDTO getConfig() throws WidgetException {
		try {
			// The type-specific DTO is built first; the stored display name and description then
			// overwrite whatever the subclass set on it.
			WidgetDTO dto = resolveTypeConfig();
			// config-metadata display name / description (common across widget types)
			Map<String, String> meta = WidgetDAO.readWidgetMeta(widgetId);
			// A missing DISPLAYNAME or DESCRIPTION key yields an empty string. Only the display
			// name goes through FormatUtil.getString; the description is set as stored.
			dto.setDisplayName(FormatUtil.getString(meta.getOrDefault("DISPLAYNAME", "")));
			dto.setDescription(meta.getOrDefault("DESCRIPTION", ""));
			return dto;
		}
		catch (WidgetException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR)
						.setInfo("widgetId", widgetId).setInfo("operation", "getConfig"), ex);
		}
	}

	/**
	 * Callers get null unless a subclass overrides this.
	 */
	@Override
	public Object getData(WidgetDTO dto)
	{
		//empty implementation - to be implemented in the child class
		return null;
	}
	
}
