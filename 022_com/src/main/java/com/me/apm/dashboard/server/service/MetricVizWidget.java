/*
 * Builds the data for a dashboard widget that plots one or more metrics across a set of resources,
 * and saves, edits, reads and deletes that widget's stored settings. Reading goes getWidget →
 * readAndNormalizeConfig → applyDashboardTimePeriodIfEnabled → fetchWidgetData. fetchWidgetData
 * resolves resource ids, checks limits, turns the config into a MetricSeriesRequest for
 * MetricEngineService and reshapes the reply into a WidgetMetricResponse. A TEXT chart yields one
 * aggregated value; every other chart yields time-series rows with per-series min, max, average
 * and a percentile. Save and edit write builder config, search criteria, a monitor list and a JSON
 * options column through WidgetDAO, and isPerResourceBinding decides in each path whether a
 * monitor list is kept.
 */
package com.me.apm.dashboard.server.service;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.advancedsearch.model.FilterRequest;
import com.me.apm.advancedsearch.service.SearchOperationService;
import com.me.apm.common.api.constants.TimePeriod;
import com.me.apm.common.model.Resource;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetErrorContext;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.ChartDataPayload;
import com.me.apm.dashboard.server.model.MetricVizWidgetConfig;
import com.me.apm.dashboard.server.model.WidgetConfig;
import com.me.apm.dashboard.server.model.WidgetMetricResponse;
import com.me.apm.metricengine.MetricEngineService;
import com.me.apm.metricengine.dto.series.DataPoint;
import com.me.apm.metricengine.dto.series.MetricDataEntry;
import com.me.apm.metricengine.dto.series.MetricInfo;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.dto.series.ResourceDataEntry;
import com.me.apm.metricengine.dto.series.ResourceInfo;
import com.me.apm.metricengine.dto.series.SeriesMetadata;
import com.me.apm.metricengine.enums.AggregationType;
import com.me.apm.metricengine.enums.FetchMode;
import com.me.apm.metricengine.enums.ResourceGrouping;
import com.me.apm.metricengine.exception.MetricEngineException;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/**
 * Each instance is bound to one widget id and the user viewing it. The user is needed only for
 * criteria search and access filtering, while the static helpers work on the config passed to
 * them.
 */
public class MetricVizWidget implements IAPMWidget {

	 /**
	  * Key of the widget row in every WidgetDAO and DashboardDAO call made by the instance
	  * methods.
	  */
	 private final int widgetId;
	    /**
	     * Viewer whose access decides which resources a search returns; resolveResourceIds rejects
	     * a null user with a generic widget error.
	     */
	    private final APMUser user;
	    /**
	     * Value WidgetDAO.getWidgetType must return for isMetricVizWidget to accept a widget;
	     * readAdditionalOptions passes the same number as the string "5".
	     */
	    private static final int METRIC_VIZ_WIDGET_TYPE = 5;
	    /**
	     * Module ids handed to SearchOperationService and set on loaded criteria: 2 only when the
	     * resource type is exactly "APM-Insight-Transaction" (case-sensitive), 3 for every other
	     * type.
	     */
	    private static final int RESOURCE_MODULE_ID = 3;
	    private static final int TRANSACTION_MODULE_ID = 2;

	    private static final String GRAPH_TYPE_INDIVIDUAL = "INDIVIDUAL";
	    private static final String GRAPH_TYPE_STACKED = "STACKED";
	    private static final String GRAPH_TYPE_CONSOLIDATED = "CONSOLIDATED";
	    /**
	     * Upper bounds checked by validateResourceLimit before the engine is called. CONSOLIDATED
	     * charts, and TEXT charts with no graph type, allow 2000 resources; STACKED allows 100;
	     * INDIVIDUAL or any other graph type has no bound.
	     */
	    private static final int MAX_RESOURCES_CONSOLIDATED = 2000;
	    private static final int MAX_RESOURCES_STACKED = 100;

	    /**
	     * Ten colors handed out in series order and reused from the start, so the eleventh series
	     * gets the same color as the first.
	     */
	    private static final String[] COLOR_PALETTE = {
	        "#27A965", "#13C2C2", "#2f54eb", "#faad14",
	        "#f5222d", "#722ed1", "#eb2f96", "#1890ff",
	        "#52c41a", "#fa541c"
	    };

	    /**
	     * Resource key resolved through FormatUtil.getString when an edit arrives with a null or
	     * empty display name.
	     */
	    private static final String DEFAULT_DISPLAY_NAME_KEY = "am.mypage.widgettypes.metricviz.text";
	    /**
	     * Used whenever the config holds no positive percentile or the stored options cannot be
	     * read.
	     */
	    private static final int DEFAULT_PERCENTILE = 95;

	    public MetricVizWidget(int widgetId, APMUser user) {
	        this.widgetId = widgetId;
	        this.user = user;
	    }

	    /**
	     * Loads the stored config and stamps the widget id onto it, since the response and log
	     * lines read the id from the config. It then lets the dashboard page's time period replace
	     * the widget's own and fetches data. WidgetExceptions pass through untouched; any other
	     * failure is wrapped as WIDGET_GENERIC_ERROR with the widget id and message.
	     */
	    @Override
	    public Object getWidget() throws WidgetException {
	        try {
	            MetricVizWidgetConfig config = readAndNormalizeConfig(widgetId);
	            config.setWidgetId(widgetId);
	            applyDashboardTimePeriodIfEnabled(widgetId, config);
	            return fetchWidgetData(config);
	        } catch (WidgetException e) {
	            throw e;
	        } catch (Exception e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("operation", "getWidget")
	                    .setInfo("widgetId", widgetId)
	                    .setInfo("reason", e.getMessage()),
	                e
	            );
	        }
	    }

	    @Override
	    public void saveWidget(WidgetConfig config) throws WidgetException {
	        // The cast expects a MetricVizWidgetConfig; any other WidgetConfig subtype raises
	        // ClassCastException here, outside any wrapping.
	        MetricVizWidgetConfig mvConfig = (MetricVizWidgetConfig) config;
	        persistMetricVizConfig(widgetId, mvConfig);
	    }

	    @Override
	    public void editWidget(WidgetConfig config) throws WidgetException {
	        // Edits are applied by updateWidgetConfig, which needs the widget's current config to
	        // load. Non-widget exceptions from the DAO or search layer are wrapped as
	        // WIDGET_GENERIC_ERROR.
	        MetricVizWidgetConfig mvConfig = (MetricVizWidgetConfig) config;
	        try {
	            updateWidgetConfig(widgetId, mvConfig);
	        } catch (WidgetException e) {
	            throw e;
	        } catch (Exception e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("operation", "editWidget")
	                    .setInfo("widgetId", widgetId)
	                    .setInfo("reason", e.getMessage()),
	                e
	            );
	        }
	    }

	    @Override
	    public void deleteWidget() {
	        // Removal of the stored builder data is left entirely to
	        // WidgetDAO.cleanupWidgetBuilderData for this widget id.
	        WidgetDAO.cleanupWidgetBuilderData(widgetId);
	    }

	    /**
	     * Public so a caller can render a config directly; the config must carry its widget id.
	     * Resource ids sent with the config win over the stored search criteria and pass through
	     * filterByUserAccess, while a criteria search already runs as the user. Engine failures
	     * become WIDGET_METRIC_PROCESS_ERROR carrying the engine's own error code; other
	     * unexpected errors become WIDGET_GENERIC_ERROR.
	     */
	    public WidgetMetricResponse fetchWidgetData (MetricVizWidgetConfig config) throws WidgetException {
	        AMLog.debug("fetchWidgetData::START widgetId=" + config.getWidgetId());
	        try {
	            // Must run first, because later steps call toUpperCase on the aggregation and
	            // parse the time period without null checks of their own.
	            validateConfig(config);

	            List<Long> resourceIds;
	            if (config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
	                resourceIds = filterByUserAccess(config.getResourceIds(), config.getResourceType());
	                AMLog.debug("fetchWidgetData::using " + resourceIds.size() + " client-supplied resourceIds (after privilege filter)");
	            } else {
	                resourceIds = resolveResourceIds(config.getAdvancedCriteria(), config.getResourceType());
	            }
	            AMLog.debug("fetchWidgetData::resolved " + resourceIds.size() + " resources");

	            // An empty id list returns buildEmptyResponse before the limit check and the
	            // engine call, so an empty widget never reaches the engine.
	            if (resourceIds.isEmpty()) {
	                AMLog.debug("fetchWidgetData::No resources resolved, returning empty response for widgetId=" + config.getWidgetId());
	                return buildEmptyResponse(config);
	            }

	            // Checked after filtering, so the bound applies to the resources the user can see,
	            // not to the number sent in.
	            validateResourceLimit(resourceIds.size(), config.getGraphType(), config.getChartType());

	            MetricSeriesRequest engineRequest = toEngineRequest(config, resourceIds);
	            AMLog.debug("fetchWidgetData::engineRequest=" + engineRequest);

	            // A fresh engine service per request; nothing from one fetch is kept on this
	            // widget.
	            MetricEngineService metricEngineService = new MetricEngineService();
	            MetricSeriesResponse engineResponse = metricEngineService.fetchSeries(engineRequest);
	            AMLog.debug("fetchWidgetData::engine responded with " + (engineResponse.getData() != null ? engineResponse.getData().size() : 0) + " metric data entries");

	            WidgetMetricResponse result = toConsumerResponse(engineResponse, config);
	            AMLog.debug("fetchWidgetData::COMPLETE widgetId=" + result.getWidgetId() + ", mode=" + result.getMode());
	            return result;
	        } catch (WidgetException e) {
	            throw e;
	        } catch (MetricEngineException e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_METRIC_PROCESS_ERROR)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("operation", "fetchSeries")
	                    .setInfo("engineErrorCode", e.getErrorCode().getErrorCode())
	                    .setInfo("reason", e.getMessage()),
	                e
	            );
	        } catch (Exception e) {
	            e.printStackTrace();
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("operation", "fetchWidgetData")
	                    .setInfo("widgetId", config.getWidgetId())
	                    .setInfo("reason", e.getMessage()),
	                e
	            );
	        }
	    }

	    /**
	     * Feeds the edit form: the same normalized config as getWidget plus the widget row's
	     * display name and description, but without the dashboard time-period override, so the
	     * form shows the widget's own period. Missing meta entries fall back to "Metric
	     * Visualization" and an empty description.
	     */
	    public MetricVizWidgetConfig getEditConfig() throws WidgetException {
	        try {
	            MetricVizWidgetConfig config = readAndNormalizeConfig(widgetId);
	            config.setWidgetId(widgetId);

	            Map<String, String> widgetMeta = WidgetDAO.readWidgetMeta(widgetId);
	            config.setDisplayName(widgetMeta.getOrDefault("DISPLAYNAME", "Metric Visualization"));
	            config.setDescription(widgetMeta.getOrDefault("DESCRIPTION", ""));

	            return config;
	        } catch (WidgetException e) {
	            throw e;
	        } catch (Exception e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("operation", "getEditConfig")
	                    .setInfo("widgetId", widgetId)
	                    .setInfo("reason", e.getMessage()),
	                e
	            );
	        }
	    }

	    /**
	     * Reads only the stored chart type column; any failure is reported as WIDGET_DB_ERROR
	     * rather than the generic code.
	     */
	    public String getChartType() throws WidgetException {
	        try {
	            return WidgetDAO.getWidgetChartType(widgetId);
	        } catch (Exception e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("operation", "getChartType")
	                    .setInfo("widgetId", widgetId)
	                    .setInfo("reason", e.getMessage()),
	                e
	            );
	        }
	    }

	    public static boolean isMetricVizWidget(int widgetId) {
	        return WidgetDAO.getWidgetType(widgetId) == METRIC_VIZ_WIDGET_TYPE;
	    }


	    /**
	     * Save order: type columns on the widget row, the required-metric check, search criteria,
	     * the builder config row, the monitor list for per-resource charts, then the JSON options.
	     * The builder row holds a single metric id, so only the first selected metric is stored.
	     */
	    private static void persistMetricVizConfig(int widgetId, MetricVizWidgetConfig config) throws WidgetException {
	        try {
	            WidgetDAO.updateWidgetTypeColumns(
	                widgetId, 
	                config.getResourceType(), 
	                config.getTimePeriod()
	            );
	        } catch (Exception e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("operation", "updateWidgetTypeColumns")
	                    .setInfo("widgetId", widgetId)
	                    .setInfo("reason", e.getMessage()),
	                e
	            );
	        }

	        // Example: metricIds [42, 7] stores 42 and logs that 7 was dropped; a null or empty
	        // list leaves metricId null and the save fails below, after the type columns have been
	        // written.
	        Long metricId = null;
	        if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
	            metricId = config.getMetricIds().get(0);
	            if (config.getMetricIds().size() > 1) {
	                AMLog.debug("Multiple metrics selected for widget " + widgetId + ", persisting only the first one: " + metricId);
	            }
	        }
	        
	        if (metricId == null) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("field", "metricIds")
	                    .setInfo("reason", "MetricViz widget must have at least one metric selected")
	            );
	        }

	        // Criteria persistence is best effort: an exception, or a returned id of zero or less,
	        // stores the builder row with a null criteria id and the widget is still saved.
	        Long criteriaId = null;
	        FilterRequest advancedCriteria = config.getAdvancedCriteria();
	        try {
	            long persisted = SearchOperationService.persistCriteria(advancedCriteria);
	            if (persisted > 0) {
	                criteriaId = persisted;
	                AMLog.debug("Persisted search criteria " + criteriaId + " for widget " + widgetId);
	            }
	        } catch (Exception e) {
	            AMLog.debug("Failed to persist criteria for widget " + widgetId + ": " + e.getMessage(), e);
	        }

	        try {
	            WidgetDAO.insertWidgetBuilderConfig(
	                widgetId,
	                config.getChartType(),
	                config.getResourceType(),
	                config.getGraphType(),
	                config.getAggregation(),
	                config.getTimePeriod(),
	                criteriaId,
	                metricId,
	                config.getMetricType()
	            );
	        } catch (Exception e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("operation", "insertWidgetBuilderConfig")
	                    .setInfo("widgetId", widgetId)
	                    .setInfo("reason", e.getMessage()),
	                e
	            );
	        }

	        // Only per-resource charts keep an explicit monitor list; other charts find their
	        // resources from the stored criteria when read.
	        if (isPerResourceBinding(config) && config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
	            try {
	                WidgetDAO.persistWidgetMonitors(widgetId, config.getResourceIds());
	            } catch (Exception e) {
	                throw new WidgetException(
	                    new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
	                        .setInfo("className", "MetricVizWidget")
	                        .setInfo("operation", "persistWidgetMonitors")
	                        .setInfo("widgetId", widgetId)
	                        .setInfo("reason", e.getMessage()),
	                    e
	                );
	            }
	        }

	        // Runs last and never throws, so an options write failure does not undo the rows
	        // already written.
	        persistAdditionalOptions(widgetId, config);
	    }

	    /**
	     * Reads the existing config first to confirm the widget has stored builder data. Unlike
	     * the save path, criteria persistence errors here are not caught, so they abort the edit
	     * and surface from editWidget as a generic widget error.
	     */
	    private static void updateWidgetConfig(int widgetId, MetricVizWidgetConfig config) throws WidgetException, Exception {
	        AMLog.debug("updateWidgetConfig::widgetId=" + widgetId + ", config=" + config);

	        MetricVizWidgetConfig existingConfig = readAndNormalizeConfig(widgetId);
	        if (existingConfig == null) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("widgetId", widgetId)
	                    .setInfo("reason", "No config found for widget " + widgetId)
	            );
	        }

	        Long metricId = null;
	        if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
	            metricId = config.getMetricIds().get(0);
	        }

	        if (metricId == null) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("field", "metricIds")
	                    .setInfo("reason", "At least one metric must be selected")
	            );
	        }

	        // A non-positive id from the search service is written as a null criteria id in the
	        // update below.
	        long persisted = SearchOperationService.persistCriteria(config.getAdvancedCriteria());

	        WidgetDAO.updateWidgetBuilderConfig(
	            widgetId,
	            config.getChartType(),
	            config.getResourceType(),
	            config.getGraphType(),
	            config.getAggregation(),
	            config.getTimePeriod(),
	            persisted > 0 ? Long.valueOf(persisted) : null,
	            metricId,
	            config.getMetricType()
	        );

	        // Monitors are cleared first so that switching from a per-resource to a consolidated
	        // chart leaves no old list behind; they are re-added only when the new config binds
	        // per resource and lists ids.
	        WidgetDAO.deleteWidgetMonitors(widgetId);
	        if (isPerResourceBinding(config) && config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
	            WidgetDAO.persistWidgetMonitors(widgetId, config.getResourceIds());
	        }

	        // Example: a null or empty display name stores the localized default text; a null
	        // description stores an empty string.
	        String displayName = (config.getDisplayName() != null && !config.getDisplayName().isEmpty())
	            ? config.getDisplayName()
	            : FormatUtil.getString(DEFAULT_DISPLAY_NAME_KEY);
	        String description = (config.getDescription() != null) ? config.getDescription() : "";

	        WidgetDAO.updateWidgetRow(
	            widgetId,
	            displayName,
	            description,
	            config.getResourceType(),
	            config.getTimePeriod()
	        );

	        persistAdditionalOptions(widgetId, config);

	        AMLog.debug("updateWidgetConfig::Updated widget " + widgetId + " successfully");
	    }

	    /**
	     * Rebuilds a full config from storage: the builder row, then the saved search criteria
	     * with a module id chosen from the resource type, then the monitor list for per-resource
	     * charts, then the JSON options. A criteria load failure is only logged and leaves
	     * advancedCriteria unset; fetchWidgetData then raises WIDGET_CRITERIA_REQUIRED unless
	     * resource ids are present.
	     */
	    private static MetricVizWidgetConfig readAndNormalizeConfig(int widgetId) throws Exception {
	        MetricVizWidgetConfig config = WidgetDAO.fetchWidgetBuilderConfig(widgetId);

	        // A criteria id of zero or less means none was saved, matching the persisted > 0
	        // checks on the save and edit paths.
	        long criteriaId = config.getCriteriaId();
	        if (criteriaId > 0) {
	            try {
	                FilterRequest filterRequest = SearchOperationService.fetchCriteria(criteriaId);
	                if ("APM-Insight-Transaction".equals(config.getResourceType())) {
	                    filterRequest.setModuleId(TRANSACTION_MODULE_ID);
	                } else {
	                    filterRequest.setModuleId(RESOURCE_MODULE_ID);
	                }
	                config.setAdvancedCriteria(filterRequest);
	            } catch (Exception e) {
	                AMLog.debug("Failed to load criteria " + criteriaId + " for widget " + widgetId + ": " + e.getMessage());
	            }
	        }

	        // Loaded only for the same graph and chart combinations that the save path writes
	        // monitors for, so consolidated widgets resolve resources from their criteria.
	        if (isPerResourceBinding(config)) {
	            config.setResourceIds(WidgetDAO.readWidgetMonitors(widgetId));
	        }

	        readAdditionalOptions(widgetId, config);

	        return config;
	    }
	    /**
	     * Replaces the widget's period with the dashboard page's period in memory only; nothing is
	     * saved. Any failure in the lookup, a non-String value in the parsed map, or a parse error
	     * is logged and the widget keeps its own period.
	     */
	    private static void applyDashboardTimePeriodIfEnabled(int widgetId, MetricVizWidgetConfig config) {
	        try {
	            int pageId = DashboardDAO.getPageIdByWidgetId(widgetId);
	            // A widget whose page id is zero or less keeps its own period.
	            if (pageId <= 0) return;

	            HashMap<String, String> pageDetails = DashboardDAO.getMyPageDetails(pageId);
	            // TIMEPERIOD holds the page's period as JSON; a missing or empty value leaves the
	            // widget's own period.
	            String tpJson = pageDetails.get("TIMEPERIOD");
	            if (tpJson == null || tpJson.isEmpty()) return;

	            HashMap<String, Object> tpConfig = DashboardUtil.getDashboardTimePeriodConfig(tpJson);
	            String dashboardPeriod = (String) tpConfig.getOrDefault("period", "");

	            // An empty period or "WP" leaves the widget's own period in effect.
	            if (dashboardPeriod.isEmpty() || "WP".equals(dashboardPeriod)) return;

	            // A custom range needs both bounds and becomes "CR/<start>/<end>". Example: start
	            // "1000" and end "5000" give "CR/1000/5000", which parseCustomRange later splits
	            // into three parts. If either bound is missing, the widget's period is kept.
	            if ("CR".equals(dashboardPeriod)) {
	                String startMs = (String) tpConfig.getOrDefault("customStartTime", "");
	                String endMs = (String) tpConfig.getOrDefault("customEndTime", "");
	                if (!startMs.isEmpty() && !endMs.isEmpty()) {
	                    config.setTimePeriod("CR/" + startMs + "/" + endMs);
	                }
	            } else {
	                // Any other dashboard period code is copied as is and later resolved by
	                // TimePeriod.getTimeRangeInMillis.
	                config.setTimePeriod(dashboardPeriod);
	            }
	            AMLog.debug("applyDashboardTimePeriodIfEnabled :: widgetId=" + widgetId + ", dashboardTP=" + dashboardPeriod + ", resolvedTP=" + config.getTimePeriod());
	        } catch (Exception e) {
	            AMLog.debug("applyDashboardTimePeriodIfEnabled :: Failed for widgetId=" + widgetId + ": " + e.getMessage());
	        }
	    }

	    /**
	     * True for INDIVIDUAL graphs with any chart type, and for TEXT charts with a STACKED graph
	     * type, both compared without case. These are the configs whose resource list is stored
	     * per widget rather than found by criteria.
	     */
	    private static boolean isPerResourceBinding(MetricVizWidgetConfig config) {
	        String graphType = config.getGraphType();
	        if (GRAPH_TYPE_INDIVIDUAL.equalsIgnoreCase(graphType)) {
	            return true;
	        }
	        if ("TEXT".equalsIgnoreCase(config.getChartType()) && GRAPH_TYPE_STACKED.equalsIgnoreCase(graphType)) {
	            return true;
	        }
	        return false;
	    }

	    /**
	     * Checks presence only, in a fixed order, and throws on the first missing field. Values
	     * such as an unknown aggregation or a malformed period are caught later by
	     * parseAggregation and resolveTimeRange.
	     */
	    private static void validateConfig(MetricVizWidgetConfig config) {
	        if (config == null) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_CONFIG_NULL)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("reason", "Widget configuration must not be null")
	            );
	        }
	        if (config.getChartType() == null || config.getChartType().isEmpty()) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("field", "chartType")
	                    .setInfo("reason", "chartType is required")
	            );
	        }
	        if (config.getResourceType() == null || config.getResourceType().isEmpty()) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("field", "resourceType")
	                    .setInfo("reason", "resourceType is required")
	            );
	        }
	        if (config.getMetricIds() == null || config.getMetricIds().isEmpty()) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("field", "metricIds")
	                    .setInfo("reason", "At least one metricId is required")
	            );
	        }
	        if (config.getAggregation() == null || config.getAggregation().isEmpty()) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("field", "aggregation")
	                    .setInfo("reason", "aggregation is required")
	            );
	        }
	        if (config.getTimePeriod() == null || config.getTimePeriod().isEmpty()) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("field", "timePeriod")
	                    .setInfo("reason", "timePeriod is required")
	            );
	        }
	        // For TEXT charts an empty graph type is allowed and means consolidated in both
	        // resolveGrouping and validateResourceLimit.
	        if (!"TEXT".equalsIgnoreCase(config.getChartType())) {
	            if (config.getGraphType() == null || config.getGraphType().isEmpty()) {
	                throw new WidgetException(
	                    new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
	                        .setInfo("className", "MetricVizWidget")
	                        .setInfo("field", "graphType")
	                        .setInfo("reason", "graphType is required for chart types (LINE, AREA, BAR)")
	                );
	            }
	        }

	        AMLog.debug("validateConfig::passed for config=" + config);
	    }

	    /**
	     * Mirrors the grouping rule in resolveGrouping; the two must change together. Example:
	     * 2500 resources on a CONSOLIDATED chart, or 150 on a STACKED one, raise
	     * WIDGET_RESOURCE_LIMIT_EXCEEDED, while 5000 on an INDIVIDUAL chart pass.
	     */
	    private static void validateResourceLimit(int resourceCount, String graphType, String chartType) {
	        int limit;
	        if (GRAPH_TYPE_CONSOLIDATED.equalsIgnoreCase(graphType) || ("TEXT".equalsIgnoreCase(chartType) && (graphType == null || graphType.isEmpty()))) {
	            limit = MAX_RESOURCES_CONSOLIDATED;
	        } else if (GRAPH_TYPE_STACKED.equalsIgnoreCase(graphType)) {
	            limit = MAX_RESOURCES_STACKED;
	        } else {
	            return;
	        }
	        if (resourceCount > limit) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_RESOURCE_LIMIT_EXCEEDED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("graphType", graphType)
	                    .setInfo("resourceCount", resourceCount)
	                    .setInfo("maxAllowed", limit)
	                    .setInfo("reason", "Resolved resource count (" + resourceCount
	                            + ") exceeds the maximum (" + limit
	                            + ") for graph type '" + graphType + "'")
	            );
	        }
	    }

	    /**
	     * Runs the stored advanced search as the current user to find resource ids. It sets
	     * showOnly to "monitors" on the criteria object it is given, so the config's own criteria
	     * object is changed.
	     */
	    private List<Long> resolveResourceIds(FilterRequest criteria, String resourceType) throws Exception {
	        if (criteria == null) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_CRITERIA_REQUIRED)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("resourceType", resourceType)
	                    .setInfo("reason", "advancedCriteria is required; 'all resources' mode not yet supported")
	            );
	        }

	        if (user == null) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("operation", "resolveResourceIds")
	                    .setInfo("reason", "APMUser is required for resource resolution")
	            );
	        }

	        // Same module choice as readAndNormalizeConfig: transactions use module 2, everything
	        // else module 3.
	        int moduleId = "APM-Insight-Transaction".equals(resourceType) ? TRANSACTION_MODULE_ID : RESOURCE_MODULE_ID;

	        criteria.setShowOnly("monitors");

	        SearchOperationService searchService = new SearchOperationService(moduleId);
	        Set<?> results = searchService.processSearchRequest(criteria, user);

	        // No match gives an empty list, which fetchWidgetData turns into an empty response
	        // rather than an error.
	        if (results == null || results.isEmpty()) {
	            AMLog.debug("resolveResourceIds::No resources matched the stored search criteria for resourceType=" + resourceType);
	            return new ArrayList<>();
	        }

	        // The search returns an untyped set that is read as Resource objects; a different
	        // element type fails in the loop below with ClassCastException, which fetchWidgetData
	        // wraps. Ids follow the set's iteration order, and null ids are dropped.
	        @SuppressWarnings("unchecked")
	        Set<Resource> resourceResults = (Set<Resource>) results;

	        List<Long> resourceIds = new ArrayList<>(resourceResults.size());
	        for (Resource resource : resourceResults) {
	            Long id = resource.getResourceId();
	            if (id != null) {
	                resourceIds.add(id);
	            }
	        }

	        // Results whose ids are all null are treated the same as no match.
	        if (resourceIds.isEmpty()) {
	            AMLog.debug("resolveResourceIds::Search returned results but no valid resource IDs could be extracted for resourceType=" + resourceType);
	            return new ArrayList<>();
	        }

	        AMLog.debug("resolveResourceIds::Dynamically resolved " + resourceIds.size()
	                + " resources for resourceType=" + resourceType);

	        return resourceIds;
	    }
	    
	    /**
	     * Past the Constants.isPrivilegedUser check, keeps only ids found among the user's
	     * resource identities, compared as strings. Example: id 101 is kept only if "101" is in
	     * the set. A null or empty identity list, or any exception, yields an empty list, so the
	     * widget renders empty rather than failing.
	     */
	    private List<Long> filterByUserAccess(List<Long> resourceIds, String resourceType) {
	        try {
	            if (!Constants.isPrivilegedUser(user.getName())) {
	            	return resourceIds;
	            }
	            
	            // Get accessible resource identities for the user
	            Vector accessibleResources = Constants.getResourceIdentity(user.getName());
	            if (accessibleResources == null || accessibleResources.isEmpty()) {
	                return new ArrayList<>();
	            }
	            
	            // Convert Vector to Set for lookups
	            Set<String> accessibleSet = new HashSet<>(accessibleResources);
	            
	            // Filter based on resource type
	            if ("APM-Insight-Transaction".equals(resourceType)) {
	                // For transactions, filter based on applications
	                return filterTransactionsByAppAccess(resourceIds, accessibleSet);
	            } else {
	                // For other resource types, filter directly
	                return resourceIds.stream()
	                    .filter(id -> accessibleSet.contains(String.valueOf(id)))
	                    .collect(Collectors.toList());
	            }
	            
	        } catch (Exception e) {
	            AMLog.debug("filterByUserAccess::Exception while filtering resources for user " + 
	                     (user != null ? user.getName() : "null") + ": " + e.getMessage());
	            e.printStackTrace();
	            // On error, return no resources
	            return new ArrayList<>();
	        }
	    }

	    /**
	     * One query with a placeholder per id looks up each transaction's application_id, and a
	     * transaction is kept only when that id, as a string, is in the accessible set. Ids with
	     * no row in the table are dropped. The list is non-empty here, because fetchWidgetData
	     * filters only when ids were supplied.
	     */
	    private List<Long> filterTransactionsByAppAccess(List<Long> transactionIds, Set<String> accessibleSet) {
	        List<Long> filtered = new ArrayList<>();
	        PreparedStatement ps = null;
	        ResultSet rs = null;
	        
	        try {
	            // Query to get application_id for each transaction
	            String inClause = DBQueryUtil.getInPreparedStmt(transactionIds.size());
	            String query = "SELECT transaction_id, application_id FROM apm_keytransactions WHERE transaction_id " + inClause;
	            
	            ps = AMConnectionPool.getPreparedStatement(query);
	            // JDBC parameters are 1-based, so list entry i binds to placeholder i + 1.
	            for (int i = 0; i < transactionIds.size(); i++) {
	                ps.setLong(i + 1, transactionIds.get(i));
	            }
	            
	            rs = ps.executeQuery();
	            while (rs.next()) {
	                long resourceId = rs.getLong("transaction_id");
	                long applicationId = rs.getLong("application_id");
	                
	                // Check if the application is accessible to the user
	                if (accessibleSet.contains(String.valueOf(applicationId))) {
	                    filtered.add(resourceId);
	                }
	            }
	            
	            AMLog.debug("filterTransactionsByAppAccess::Filtered " + filtered.size() + 
	                     " transactions from " + transactionIds.size() + " based on application access");
	            
	        } catch (Exception e) {
	            AMLog.debug("filterTransactionsByAppAccess::Exception: " + e.getMessage());
	            e.printStackTrace();
	            // On error, return no transactions
	            return new ArrayList<>();
	        } finally {
	            // Runs on both paths, so the statement and result set are released even when the
	            // error return is taken.
	            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	        }
	        
	        return filtered;
	    }

	    // ===== Config → Engine request translation =====

	    private static MetricSeriesRequest toEngineRequest(MetricVizWidgetConfig config, List<Long> resolvedResourceIds) {
	        // Copies type, metrics and resolved ids into the engine request and derives fetch
	        // mode, aggregation, grouping and the millisecond time range from the config; no
	        // bucket interval is passed. Any WidgetException from parsing aborts before the engine
	        // is reached.
	        MetricSeriesRequest request = new MetricSeriesRequest();
	        request.setResourceType(config.getResourceType());
	        request.setMetricIds(config.getMetricIds());
	        request.setResourceIds(resolvedResourceIds);
	        request.setFetchMode(resolveFetchMode(config.getChartType()));
	        request.setAggregation(parseAggregation(config.getAggregation()));
	        request.setResourceGrouping(resolveGrouping(config.getGraphType(), config.getChartType()));

	        // Index 0 is the start and index 1 the end, both epoch milliseconds.
	        long[] timeRange = resolveTimeRange(config.getTimePeriod());
	        request.setStartTime(timeRange[0]);
	        request.setEndTime(timeRange[1]);

	        request.setBucketInterval(null);

	        AMLog.debug("toEngineRequest::" + request);
	        return request;
	    }

	    /**
	     * TEXT charts ask for one aggregated value; LINE, AREA, BAR and any other chart type ask
	     * for a time series.
	     */
	    private static FetchMode resolveFetchMode(String chartType) {
	        if ("TEXT".equalsIgnoreCase(chartType)) {
	            return FetchMode.AGGREGATED_VALUE;
	        }
	        return FetchMode.TIME_SERIES;
	    }

	    /**
	     * Case-insensitive, so "average" maps to AVERAGE. Depends on validateConfig having
	     * rejected null, because a null here throws NullPointerException, which this method does
	     * not catch.
	     */
	    private static AggregationType parseAggregation(String aggregation) {
	        try {
	            return AggregationType.valueOf(aggregation.toUpperCase());
	        } catch (IllegalArgumentException e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_UNSUPPORTED_AGGREGATION)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("aggregation", aggregation)
	                    .setInfo("supported", "AVERAGE, MAXIMUM, MINIMUM")
	                    .setInfo("reason", "Unsupported aggregation: '" + aggregation + "'. Supported values: AVERAGE, MAXIMUM, MINIMUM")
	            );
	        }
	    }

	    /**
	     * CONSOLIDATED graphs, and TEXT charts with no graph type, merge all resources; everything
	     * else, including STACKED, returns one series per resource.
	     */
	    private static ResourceGrouping resolveGrouping(String graphType, String chartType) {
	        if (GRAPH_TYPE_CONSOLIDATED.equalsIgnoreCase(graphType)) {
	            return ResourceGrouping.CONSOLIDATED;
	        }

	        if ("TEXT".equalsIgnoreCase(chartType) && (graphType == null || graphType.isEmpty())) {
	            return ResourceGrouping.CONSOLIDATED;
	        }
	        return ResourceGrouping.PER_RESOURCE;
	    }

	    /**
	     * Three forms: "CR/..." is parsed as a custom range, bare "CR" is rejected because it
	     * carries no bounds, and anything else goes to TimePeriod.getTimeRangeInMillis, whose
	     * IllegalArgumentException becomes WIDGET_INVALID_TIME_PERIOD.
	     */
	    private static long[] resolveTimeRange(String timePeriod) {
	        if (timePeriod != null && timePeriod.startsWith("CR/")) {
	            return parseCustomRange(timePeriod);
	        }

	        if ("CR".equals(timePeriod)) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("timePeriod", "CR")
	                    .setInfo("reason", "Custom range must use format CR/<startTimeMs>/<endTimeMs>")
	            );
	        }

	        try {
	            return TimePeriod.getTimeRangeInMillis(timePeriod);
	        } catch (IllegalArgumentException e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("timePeriod", timePeriod)
	                    .setInfo("reason", e.getMessage())
	            );
	        }
	    }

	    /**
	     * Accepts "CR/<startMs>/<endMs>", or five slash-separated parts holding start date, start
	     * time, end date and end time in patterns dd.MM.yyyy and HH.mm, read in the server's
	     * default zone. Example: "CR/1000/5000" gives [1000, 5000], while "CR/5000/5000" fails
	     * because the end must be strictly later. split drops trailing empty parts, so "CR/1000/"
	     * has two parts and is rejected as a bad format.
	     */
	    private static long[] parseCustomRange(String timePeriod) {
	        String[] parts = timePeriod.split("/");
	        try {
	            long startTime;
	            long endTime;

	            if (parts.length == 3) {
	                startTime = Long.parseLong(parts[1]);
	                endTime = Long.parseLong(parts[2]);
	            } else if (parts.length == 5) {
	                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH.mm");
	                ZoneId zone = ZoneId.systemDefault();
	                LocalDateTime start = LocalDateTime.parse(parts[1] + " " + parts[2], formatter);
	                LocalDateTime end = LocalDateTime.parse(parts[3] + " " + parts[4], formatter);
	                startTime = start.atZone(zone).toInstant().toEpochMilli();
	                endTime = end.atZone(zone).toInstant().toEpochMilli();
	            } else {
	                throw new WidgetException(
	                    new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
	                        .setInfo("className", "MetricVizWidget")
	                        .setInfo("timePeriod", timePeriod)
	                        .setInfo("reason", "Invalid custom range format. Expected: CR/<startTimeMs>/<endTimeMs>")
	                );
	            }

	            if (endTime <= startTime) {
	                throw new WidgetException(
	                    new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
	                        .setInfo("className", "MetricVizWidget")
	                        .setInfo("timePeriod", timePeriod)
	                        .setInfo("reason", "End time must be after start time")
	                );
	            }

	            return new long[]{startTime, endTime};
	        } catch (WidgetException e) {
	            throw e;
	        } catch (Exception e) {
	            throw new WidgetException(
	                new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD)
	                    .setInfo("className", "MetricVizWidget")
	                    .setInfo("timePeriod", timePeriod)
	                    .setInfo("reason", "Failed to parse custom range: " + e.getMessage())
	            );
	        }
	    }

	    /**
	     * Same header fields and mode rule as toConsumerResponse, with empty legends, units,
	     * colors and metadata and no chart data, so a client sees the usual shape with nothing to
	     * plot. The widget name comes straight from the config and may be null.
	     */
	    private static WidgetMetricResponse buildEmptyResponse(MetricVizWidgetConfig config) {
	        WidgetMetricResponse response = new WidgetMetricResponse();
	        response.setWidgetId(config.getWidgetId());
	        response.setWidgetName(config.getDisplayName());
	        response.setChartType(config.getChartType());
	        response.setGraphType(config.getGraphType());
	        response.setAggregationType(config.getAggregation());

	        boolean isAggregate = "TEXT".equalsIgnoreCase(config.getChartType());
	        response.setMode(isAggregate ? "aggregate" : "timeseries");
	        response.setMetaInfo(new HashMap<>());
	        response.setLegends(new ArrayList<>());
	        response.setUnits(new ArrayList<>());
	        response.setColorCodes(new ArrayList<>());
	        response.setChartData(null);
	        return response;
	    }

	    // ===== Engine response → Consumer response transformation =====

	    private static WidgetMetricResponse toConsumerResponse(MetricSeriesResponse engineResponse, MetricVizWidgetConfig config) {
	        // Fills the shared header fields and derives mode from the chart type: TEXT gives
	        // "aggregate", anything else "timeseries". It then adds metric metadata and hands off
	        // to one of the two transforms, which fill the mode-specific fields.
	        WidgetMetricResponse response = new WidgetMetricResponse();
	        response.setWidgetId(config.getWidgetId());
	        response.setWidgetName(resolveWidgetName(config, engineResponse));
	        response.setChartType(config.getChartType());
	        response.setGraphType(config.getGraphType());
	        response.setAggregationType(config.getAggregation());

	        boolean isAggregate = "TEXT".equalsIgnoreCase(config.getChartType());
	        response.setMode(isAggregate ? "aggregate" : "timeseries");

	        response.setMetaInfo(buildMetricsMeta(engineResponse.getMetadata()));

	        if (isAggregate) {
	            transformAggregateResponse(engineResponse, config, response);
	        } else {
	            transformTimeSeriesResponse(engineResponse, config, response);
	        }

	        AMLog.debug("toConsumerResponse::widgetId=" + response.getWidgetId() + ", mode=" + response.getMode() + ", legends=" + (response.getLegends() != null ? response.getLegends().size() : 0));
	        return response;
	    }

	    /**
	     * Flattens the engine's metric → resource nesting into series, one per resource entry of
	     * each metric, in engine order. legends, units, colorCodes and allSeriesPoints are
	     * appended together, so index s in each refers to the same series, and pivotTimeSeries
	     * places series s in column s + 1 of each row.
	     */
	    private static void transformTimeSeriesResponse(MetricSeriesResponse engineResponse, MetricVizWidgetConfig config, WidgetMetricResponse response) {
	        SeriesMetadata meta = engineResponse.getMetadata();
	        List<MetricDataEntry> dataList = engineResponse.getData();

	        List<String> legends = new ArrayList<>();
	        List<String> units = new ArrayList<>();
	        List<String> colorCodes = new ArrayList<>();
	        List<List<double[]>> allSeriesPoints = new ArrayList<>();
	        int colorIdx = 0;

	        // The number of configured metrics, not returned ones, decides whether labels carry
	        // the metric name.
	        int metricCount = config.getMetricIds() != null ? config.getMetricIds().size() : 0;

	        if (dataList != null) {
	            for (MetricDataEntry entry : dataList) {
	                MetricInfo metricInfo = findMetricInfo(meta, entry.getMetricId());
	                // Falls back to "Metric <id>" and an empty unit when the metadata has no entry
	                // for the metric.
	                String metricName = metricInfo != null && metricInfo.getDisplayName() != null ? metricInfo.getDisplayName() : "Metric " + entry.getMetricId();
	                String unit = metricInfo != null && metricInfo.getUnit() != null ? metricInfo.getUnit() : "";

	                if (entry.getResources() != null) {
	                    int seriesIdx = 0;
	                    for (ResourceDataEntry rde : entry.getResources()) {
	                        String legendLabel = buildLegendLabel(rde, meta, metricName, metricCount, seriesIdx);

	                        legends.add(legendLabel);
	                        units.add(unit);
	                        // Example: the twelfth series, colorIdx 11, takes palette entry 11 %
	                        // 10 = 1.
	                        colorCodes.add(COLOR_PALETTE[colorIdx % COLOR_PALETTE.length]);
	                        colorIdx++;

	                        allSeriesPoints.add(toDoubleArrayPoints(rde.getPoints()));
	                        seriesIdx++;
	                    }
	                }
	            }
	        }

	        response.setLegends(legends);
	        response.setUnits(units);
	        response.setColorCodes(colorCodes);

	        // The configured percentile is used for each series and, on stacked charts, for the
	        // pooled value below.
	        int percentile = resolvePercentile(config);
	        ChartDataPayload chartData = pivotTimeSeries(allSeriesPoints, legends.size(), percentile);

	        // Stacked charts with more than one series replace the per-series percentile list with
	        // one value over every non-null cell of every row; column 0 is skipped because it
	        // holds the timestamp. Example: rows [t1, 2.0, 4.0] and [t2, null, 6.0] pool [2.0,
	        // 4.0, 6.0]. The pooled cells are already rounded to two places.
	        if (GRAPH_TYPE_STACKED.equalsIgnoreCase(config.getGraphType()) && legends.size() > 1) {
	            List<List<Object>> rows = chartData.getChart_data();
	            if (rows != null && !rows.isEmpty()) {
	                List<Double> allValues = new ArrayList<>();
	                for (List<Object> row : rows) {
	                    for (int col = 1; col < row.size(); col++) {
	                        Object val = row.get(col);
	                        if (val != null) {
	                            allValues.add(((Number) val).doubleValue());
	                        }
	                    }
	                }
	                if (!allValues.isEmpty()) {
	                    double[] pooledArr = allValues.stream().mapToDouble(Double::doubleValue).toArray();
	                    Percentile percentileCalc = new Percentile();
	                    double consolidatedP = roundTwo(percentileCalc.evaluate(pooledArr, percentile));
	                    List<Double> consolidated = Collections.singletonList(consolidatedP);
	                    // Only 98 and 99 have their own fields; every other percentile is written
	                    // through setPercentile_95, the same rule as in pivotTimeSeries.
	                    if (percentile == 98) {
	                        chartData.setPercentile_98(consolidated);
	                    } else if (percentile == 99) {
	                        chartData.setPercentile_99(consolidated);
	                    } else {
	                        chartData.setPercentile_95(consolidated);
	                    }
	                }
	            }
	        }

	        response.setChartData(chartData);
	        response.setAggregatedValue(null);
	    }

	    /**
	     * Labels a series by resource name, prefixed with the metric name when more than one
	     * metric is configured. Example: metric "CPU" on resource "web1" gives "web1" with one
	     * metric and "CPU - web1" with two. A resource missing from metadata becomes "Resource
	     * <id>". With no resource id, or no resource list in the metadata, the label is
	     * "Consolidated" for one metric and the metric name otherwise.
	     */
	    private static String buildLegendLabel(ResourceDataEntry rde, SeriesMetadata meta, String metricName, int metricCount, int seriesIdx) {
	        Long effectiveResId = rde.getResourceId();
	        String resName = null;
	        if (effectiveResId != null && meta != null && meta.getResources() != null) {
	            ResourceInfo resInfo = findResourceInfo(meta, effectiveResId);
	            resName = resInfo != null ? resInfo.getName() : "Resource " + effectiveResId;
	        }

	        if (resName != null) {
	            return metricCount > 1 ? metricName + " - " + resName : resName;
	        } else {
	            return metricCount > 1 ? metricName : "Consolidated";
	        }
	    }

	    /**
	     * Turns per-series point lists into rows in ascending timestamp order, each the timestamp
	     * followed by one value per series, with null where a series has no point. Example: series
	     * 0 with (1000, 5) and (2000, 7) and series 1 with (2000, 3) and (3000, 4) give [1000,
	     * 5.0, null], [2000, 7.0, 3.0] and [3000, null, 4.0]. Series 0 then gets min 5, max 7 and
	     * average 6, computed from unrounded values.
	     */
	    private static ChartDataPayload pivotTimeSeries(List<List<double[]>> allSeriesPoints, int seriesCount, int percentile) {
	        ChartDataPayload payload = new ChartDataPayload();
	        int maxAllowedSeries = 10000;
	        // Zero series, more than 10000, or no point lists give empty lists everywhere,
	        // including the percentile field chosen by the same 98/99/other rule.
	        if (seriesCount <= 0 || seriesCount > maxAllowedSeries || allSeriesPoints.isEmpty()) {
	            payload.setChart_data(new ArrayList<>());
	            payload.setMin(new ArrayList<>());
	            payload.setMax(new ArrayList<>());
	            payload.setAverage(new ArrayList<>());
	            if (percentile == 98) payload.setPercentile_98(new ArrayList<>());
	            else if (percentile == 99) payload.setPercentile_99(new ArrayList<>());
	            else payload.setPercentile_95(new ArrayList<>());
	            return payload;
	        }

	        TreeMap<Long, double[]> pivotMap = new TreeMap<>();

	        for (int s = 0; s < allSeriesPoints.size(); s++) {
	            for (double[] point : allSeriesPoints.get(s)) {
	                // Timestamps travel as doubles and are cast back; millisecond values stay
	                // exact well below 2^53. Points that share a timestamp share a row, and a
	                // second point from the same series at that timestamp overwrites the first.
	                long ts = (long) point[0];
	                if (!pivotMap.containsKey(ts)) {
	                    double[] row = new double[seriesCount];
	                    // NaN marks a cell no series has filled, and it becomes null in the output
	                    // row; a NaN value coming from the engine is treated the same way.
	                    Arrays.fill(row, Double.NaN);
	                    pivotMap.put(ts, row);
	                }
	                pivotMap.get(ts)[s] = point[1];
	            }
	        }

	        List<List<Object>> chartDataRows = new ArrayList<>();
	        List<List<Double>> seriesValues = new ArrayList<>();
	        for (int i = 0; i < seriesCount; i++) {
	            seriesValues.add(new ArrayList<>());
	        }

	        for (Map.Entry<Long, double[]> entry : pivotMap.entrySet()) {
	            List<Object> row = new ArrayList<>();
	            row.add(entry.getKey());
	            double[] vals = entry.getValue();
	            for (int s = 0; s < seriesCount; s++) {
	                if (Double.isNaN(vals[s])) {
	                    row.add(null);
	                } else {
	                    row.add(roundTwo(vals[s]));
	                    seriesValues.get(s).add(vals[s]);
	                }
	            }
	            chartDataRows.add(row);
	        }

	        payload.setChart_data(chartDataRows);

	        List<Double> mins = new ArrayList<>();
	        List<Double> maxs = new ArrayList<>();
	        List<Double> avgs = new ArrayList<>();
	        List<Double> pVals = new ArrayList<>();
	        for (int s = 0; s < seriesCount; s++) {
	            List<Double> vals = seriesValues.get(s);
	            // A series with no points reports 0.0 for min, max, average and percentile, so
	            // each list keeps exactly one entry per series.
	            if (vals.isEmpty()) {
	                mins.add(0.0);
	                maxs.add(0.0);
	                avgs.add(0.0);
	                pVals.add(0.0);
	            } else {
	                double[] arr = vals.stream().mapToDouble(Double::doubleValue).toArray();
	                DoubleSummaryStatistics stats = DoubleStream.of(arr).summaryStatistics();
	                double min = stats.getMin();
	                double max = stats.getMax();
	                double avg = stats.getAverage();
	                // Apache Commons Math Percentile with its default estimation; the argument is
	                // on the 0–100 scale. A configured percentile above 100 makes evaluate throw,
	                // and fetchWidgetData reports that as a generic widget error.
	                Percentile percentileCalc = new Percentile();
	                double pVal = percentileCalc.evaluate(arr, percentile);
	                mins.add(roundTwo(min));
	                maxs.add(roundTwo(max));
	                avgs.add(roundTwo(avg));
	                pVals.add(roundTwo(pVal));
	            }
	        }
	        payload.setMin(mins);
	        payload.setMax(maxs);
	        payload.setAverage(avgs);
	        if (percentile == 98) payload.setPercentile_98(pVals);
	        else if (percentile == 99) payload.setPercentile_99(pVals);
	        else payload.setPercentile_95(pVals);

	        return payload;
	    }

	    /**
	     * TEXT mode shows one number from the first metric only: the aggregated value of the
	     * resource matching the first configured resource id, falling back to the first resource
	     * the engine returned. Example: configured ids [8, 9] with engine resources 3 and 8 give
	     * resource 8's value, while configured [9] gives resource 3's. With no data the value
	     * stays null.
	     */
	    private static void transformAggregateResponse(MetricSeriesResponse engineResponse, MetricVizWidgetConfig config, WidgetMetricResponse response) {
	        Double aggregatedValue = null;
	        if (engineResponse.getData() != null && !engineResponse.getData().isEmpty()) {
	            MetricDataEntry firstEntry = engineResponse.getData().get(0);
	            if (firstEntry.getResources() != null && !firstEntry.getResources().isEmpty()) {
	                List<ResourceDataEntry> resources = firstEntry.getResources();
	                if (config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
	                    Long targetResId = config.getResourceIds().get(0);
	                    for (ResourceDataEntry rde : resources) {
	                        if (targetResId.equals(rde.getResourceId())) {
	                            aggregatedValue = rde.getAggregatedValue();
	                            break;
	                        }
	                    }
	                    if (aggregatedValue == null) {
	                        aggregatedValue = resources.get(0).getAggregatedValue();
	                    }
	                } else {
	                    aggregatedValue = resources.get(0).getAggregatedValue();
	                }
	            }
	        }
	        response.setAggregatedValue(aggregatedValue);

	        // Units carry the first metric's unit only when it is non-null; otherwise units is not
	        // set. Legends, colors and chart data are cleared, because aggregate mode draws no
	        // series.
	        SeriesMetadata meta = engineResponse.getMetadata();
	        if (meta != null && meta.getMetrics() != null && !meta.getMetrics().isEmpty()) {
	            MetricInfo firstMetric = meta.getMetrics().get(0);
	            if (firstMetric != null && firstMetric.getUnit() != null) {
	                List<String> unitList = new ArrayList<>();
	                unitList.add(firstMetric.getUnit());
	                response.setUnits(unitList);
	            }
	        }

	        response.setLegends(null);
	        response.setColorCodes(null);
	        response.setChartData(null);
	    }

	    /**
	     * Picks the first available of the config's non-empty display name, the first metric's
	     * display name, its name, and finally "Widget".
	     */
	    private static String resolveWidgetName(MetricVizWidgetConfig config, MetricSeriesResponse engineResponse) {
	        if (config.getDisplayName() != null && !config.getDisplayName().isEmpty()) {
	            return config.getDisplayName();
	        }
	        SeriesMetadata meta = engineResponse.getMetadata();
	        if (meta != null && meta.getMetrics() != null && !meta.getMetrics().isEmpty()) {
	            MetricInfo firstMetric = meta.getMetrics().get(0);
	            if (firstMetric != null && firstMetric.getDisplayName() != null) {
	                return firstMetric.getDisplayName();
	            }
	            if (firstMetric != null && firstMetric.getName() != null) {
	                return firstMetric.getName();
	            }
	        }
	        return "Widget";
	    }

	    // ===== Helpers =====

	    private static MetricInfo findMetricInfo(SeriesMetadata meta, long metricId) {
	        // Linear search that returns the first match, or null when the metadata or its metric
	        // list is missing; callers then fall back to generic labels.
	        if (meta == null || meta.getMetrics() == null) return null;
	        for (MetricInfo mi : meta.getMetrics()) {
	            if (mi.getMetricId() == metricId) return mi;
	        }
	        return null;
	    }

	    /**
	     * Same first-match search over resource metadata; buildLegendLabel turns a null result
	     * into "Resource <id>".
	     */
	    private static ResourceInfo findResourceInfo(SeriesMetadata meta, long resourceId) {
	        if (meta == null || meta.getResources() == null) return null;
	        for (ResourceInfo ri : meta.getResources()) {
	            if (ri.getResourceId() == resourceId) return ri;
	        }
	        return null;
	    }

	    /**
	     * Always returns a map with a "metrics" key, holding an empty list when there is no
	     * metadata. Each entry copies id, name, display name and unit, any of which may be null.
	     */
	    private static Map<String, Object> buildMetricsMeta(SeriesMetadata meta) {
	        Map<String, Object> metaMap = new HashMap<>();
	        List<Map<String, Object>> metricsList = new ArrayList<>();
	        if (meta != null && meta.getMetrics() != null) {
	            for (MetricInfo mi : meta.getMetrics()) {
	                Map<String, Object> metricEntry = new HashMap<>();
	                metricEntry.put("metricId", mi.getMetricId());
	                metricEntry.put("name", mi.getName());
	                metricEntry.put("displayName", mi.getDisplayName());
	                metricEntry.put("unit", mi.getUnit());
	                metricsList.add(metricEntry);
	            }
	        }
	        metaMap.put("metrics", metricsList);
	        return metaMap;
	    }

	    /**
	     * Packs each point as [timestamp, value] for pivotTimeSeries; null or empty input gives an
	     * empty list, which leaves that series' column all null.
	     */
	    private static List<double[]> toDoubleArrayPoints(List<DataPoint> points) {
	        if (points == null || points.isEmpty()) {
	            return new ArrayList<>();
	        }
	        List<double[]> result = new ArrayList<>(points.size());
	        for (DataPoint dp : points) {
	            result.add(new double[]{dp.getTimestamp(), dp.getValue()});
	        }
	        return result;
	    }

	    /**
	     * Math.round rounds halves toward positive infinity. Example: 12.346 becomes 1234.6, then
	     * 1235, then 12.35. Values that binary doubles cannot hold exactly may round the other
	     * way.
	     */
	    private static double roundTwo(double value) {
	        return Math.round(value * 100.0) / 100.0;
	    }

	    // ===== Percentile & Additional Options =====

	    private static int resolvePercentile(MetricVizWidgetConfig config) {
	        // Zero or negative means unset and gives 95; any positive value is used as is.
	        // Example: 0 gives 95, and 99 stays 99.
	        int percentile = config.getPercentile();
	        return percentile > 0 ? percentile : DEFAULT_PERCENTILE;
	    }

	    private static void persistAdditionalOptions(int widgetId, MetricVizWidgetConfig config) {
	        try {
	            HashMap<String, Object> widgetConfigMap = new HashMap<>();
	            widgetConfigMap.put("percentile", resolvePercentile(config));
	            widgetConfigMap.put("displayNameAutoGenerated", config.isDisplayNameAutoGenerated());
	            String json = DashboardUtil.setWidgetConfigValues(widgetConfigMap);
	            WidgetDAO.updateWidgetUtilColumn4(widgetId, json);
	        } catch (Exception e) {
	            AMLog.debug("persistAdditionalOptions::Failed for widget " + widgetId + ": " + e.getMessage());
	        }
	    }

	    /**
	     * Reverse of persistAdditionalOptions. A missing percentile key gives 95, and a missing
	     * flag leaves the config's current value. The casts expect an Integer and a Boolean; any
	     * other stored type, or a read failure, is logged and resets the percentile to 95, while
	     * the flag keeps whatever was set before the failure.
	     */
	    private static void readAdditionalOptions(int widgetId, MetricVizWidgetConfig config) {
	        try {
	            String utilColumn4 = WidgetDAO.readWidgetUtilColumn4(widgetId);
	            HashMap<String, Object> configMap = DashboardUtil.getWidgetConfigValues(utilColumn4, "5");

	            if (configMap.containsKey("percentile")) {
	                config.setPercentile((Integer) configMap.get("percentile"));
	            } else {
	                config.setPercentile(DEFAULT_PERCENTILE);
	            }

	            if (configMap.containsKey("displayNameAutoGenerated")) {
	                config.setDisplayNameAutoGenerated((Boolean) configMap.get("displayNameAutoGenerated"));
	            }
	        } catch (Exception e) {
	            AMLog.debug("readAdditionalOptions::Failed for widget " + widgetId + ", defaulting to 95: " + e.getMessage());
	            config.setPercentile(DEFAULT_PERCENTILE);
	        }
	    }
}
