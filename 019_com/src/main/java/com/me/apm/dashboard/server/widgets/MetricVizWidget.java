package com.me.apm.dashboard.server.widgets;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.advancedsearch.model.AdditionalFilterContext;
import com.me.apm.advancedsearch.model.FilterRequest;
import com.me.apm.advancedsearch.service.SearchOperationService;
import com.me.apm.advancedsearch.util.SearchOperationUtil;
import com.me.apm.common.api.constants.TimePeriod;
import com.me.apm.common.model.Resource;
import com.me.apm.dashboard.server.dao.DashboardDAO;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetErrorContext;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.ChartDataPayloadDTO;
import com.me.apm.dashboard.server.model.DrilldownResourceEntry;
import com.me.apm.dashboard.server.model.DrilldownResponse;
import com.me.apm.dashboard.server.model.MetricVizWidgetDTO;
import com.me.apm.dashboard.server.model.ThresholdConfigDTO;
import com.me.apm.dashboard.server.model.WidgetDTO;
import com.me.apm.dashboard.server.model.WidgetMetricResponseDTO;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/**
 * The DTO lives in the inherited context, and resource resolution and access filtering read the
 * inherited widgetId and user. Most helpers are static and take the config explicitly, so they can
 * be shared by the instance read paths and the static persistence paths.
 */
public class MetricVizWidget extends Widget {

    /**
     * Has the same value as METRIC_VIZ_WIDGET_TYPE. That private constant is the one compared in
     * isMetricVizWidget and passed when decoding stored options.
     */
    public static final int TYPE_ID = 5;

    private static final int METRIC_VIZ_WIDGET_TYPE       = 5;
    /**
     * Set on the FilterRequest and used to build SearchOperationService. "APM-Insight-Transaction"
     * resources use TRANSACTION_MODULE_ID and every other resource type uses this value.
     */
    private static final int RESOURCE_MODULE_ID           = 3;
    private static final int TRANSACTION_MODULE_ID        = 2;

    /**
     * Graph type names; every comparison against them in this class is case-insensitive.
     */
    private static final String GRAPH_TYPE_INDIVIDUAL    = "INDIVIDUAL";
    private static final String GRAPH_TYPE_STACKED       = "STACKED";
    private static final String GRAPH_TYPE_CONSOLIDATED  = "CONSOLIDATED";

    /**
     * Resource caps applied by validateResourceLimit. CONSOLIDATED (or TEXT with no graph type)
     * allows 2000 and STACKED allows 100; INDIVIDUAL is not capped there. pivotTimeSeries also
     * reuses the stacked cap as its maximum series count.
     */
    private static final int MAX_RESOURCES_CONSOLIDATED = 2000;
    private static final int MAX_RESOURCES_STACKED = 100;
    /**
     * Passed as the chunk size to buildChunkedInCondition when the transaction-to-application
     * lookup builds its IN condition.
     */
    private static final int SQL_IN_CHUNK_SIZE = 1000;

    /**
     * Series colors are taken by a running series index modulo the palette length, so with ten
     * colors the eleventh series reuses the first color.
     */
    private static final String[] COLOR_PALETTE = {
            "#27A965",  "#13C2C2",  "#2f54eb",  "#faad14", "#f5222d",
            "#722ed1",  "#eb2f96",  "#1890ff",  "#52c41a", "#fa541c"
    };

    /**
     * Resource key looked up with FormatUtil.getString when an update arrives with a null or empty
     * display name.
     */
    private static final String DEFAULT_DISPLAY_NAME_KEY = "am.mypage.widgettypes.metricviz.text";
    private static final String COUNT_UNIT = "Count";
    /**
     * Used when the stored percentile is missing, unreadable or not positive. Anything other than
     * 98 or 99 is reported in the percentile_95 slot of the chart payload.
     */
    private static final int DEFAULT_PERCENTILE = 95;

    public MetricVizWidget(MetricVizWidgetDTO context) {
        super(context);
    }

    /**
     * Returns the inherited context when it is a MetricVizWidgetDTO, otherwise null. Callers share
     * this one object, so changes made by one read path stay visible to later calls on the same
     * instance.
     */
    private MetricVizWidgetDTO getMetricVizContext(){
        if(context instanceof MetricVizWidgetDTO) {
            return (MetricVizWidgetDTO)context;
        } else {
            return null;
        }
    }

    /**
     * A context that already carries a config (hasConfig) is rendered as is, without a database
     * load or the dashboard time period. Otherwise the stored config is loaded and the page period
     * applied first. WidgetException passes through unchanged and any other failure is wrapped as
     * WIDGET_GENERIC_ERROR with the widget ID.
     */
    @Override
    public WidgetMetricResponseDTO getData(WidgetDTO context) throws WidgetException {
        try {
			MetricVizWidgetDTO ctx = getMetricVizContext();
			if (ctx != null && ctx.hasConfig()) {
				return fetchWidgetData(ctx);
			}
			MetricVizWidgetDTO config = readAndNormalizeConfig();
			applyDashboardTimePeriodIfEnabled(widgetId, config);
			return fetchWidgetData(config);
		} catch (WidgetException e) {
			throw e;
		} catch (Exception e) {
			throw new WidgetException(WidgetErrorCode.WIDGET_GENERIC_ERROR
					.setInfo("className", "MetricVizWidget")
					.setInfo("operation", "getData")
					.setInfo("widgetId", widgetId)
					.setInfo("reason", e.getMessage()), e);
		}
    }

    /**
     * Base creation runs first, then the type-specific rows, all keyed on widgetId, are written by
     * persistMetricVizConfig.
     */
    @Override
    public void create() throws WidgetException {
        super.create();
        MetricVizWidget.persistMetricVizConfig(widgetId, getMetricVizContext());
    }

    /**
     * Delegates to the static updater; only non-WidgetException failures are wrapped, so
     * validation errors from the updater keep their own codes.
     */
    @Override
    public void updateConfig() throws WidgetException {
        try {
            MetricVizWidget.updateWidgetConfig(widgetId, getMetricVizContext());
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(WidgetErrorCode.WIDGET_GENERIC_ERROR
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "updateConfig")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * A failure to delete monitor bindings is only logged, so cleanupWidgetBuilderData still runs
     * for the builder rows.
     */
    @Override
    public void deleteConfig() {
        try {
            WidgetDAO.deleteWidgetMonitors(widgetId);
        } catch (Exception e) {
            AMLog.logClientWidgetErr("MetricVizWidget::deleteConfig::Failed to delete widget monitors for " + widgetId + ": " + e.getMessage());
        }
        WidgetDAO.cleanupWidgetBuilderData(widgetId);
    }

    /**
     * Validate, resolve resources, check limits, then answer COUNT locally or query the engine and
     * convert its response. A MetricEngineException becomes WIDGET_METRIC_PROCESS_ERROR carrying
     * the engine's own error code, and other unexpected exceptions become WIDGET_GENERIC_ERROR.
     */
    public WidgetMetricResponseDTO fetchWidgetData(MetricVizWidgetDTO config) throws WidgetException {
        AMLog.logClientWidgetInfo("fetchWidgetData::START widgetId =" + config.getWidgetId());
        try {
            validateConfig(config);

            // Resolve resources
            List<Long> resourceIds;
            // Explicit resource IDs win over search criteria. They pass through
            // filterByUserAccess, while the criteria path runs a search as the inherited user and
            // requires criteria to be present.
            if (config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
                resourceIds = filterByUserAccess(config.getResourceIds(), config.getResourceType());
                AMLog.logClientWidgetInfo("fetchWidgetData::using " + resourceIds.size() + " client-supplied resourceIds (after privilege filter)");
            } else {
                resourceIds = resolveResourceIds(config.getAdvancedCriteria(), config.getResourceType(), config.getTimePeriod());
            }
            AMLog.logClientWidgetInfo("fetchWidgetData::resolved " + resourceIds.size() + " resources");

            // The empty check comes before the limit check and the COUNT shortcut, so no resources
            // always yields the empty payload, including for COUNT, which then carries the "Count"
            // unit.
            if (resourceIds.isEmpty()) {
                AMLog.logClientWidgetInfo("fetchWidgetData::No resources resolved, returning empty response for widgetId="
                        + config.getWidgetId());
                return buildEmptyResponse(config);
            }

            // Runs before the COUNT shortcut, so COUNT is capped as well: a CONSOLIDATED widget
            // resolving 2001 resources throws WIDGET_RESOURCE_LIMIT_EXCEEDED instead of reporting
            // 2001.
            validateResourceLimit(resourceIds.size(), config.getGraphType(), config.getChartType());

            // COUNT aggregation: skip MetricEngine, return resource count directly
            if ("COUNT".equalsIgnoreCase(config.getAggregation())) {
                AMLog.logClientWidgetInfo("fetchWidgetData::COUNT aggregation, returning resource count=" + resourceIds.size() + " without MetricEngine call");
                return buildResourceCountResponse(config, resourceIds.size());
            }

            // Build MetricSeriesRequest and call engine
            MetricSeriesRequest engineRequest = toEngineRequest(config, resourceIds);
            AMLog.logClientWidgetInfo("fetchWidgetData::engineRequest=" + engineRequest);
            // A new engine service is created for each fetch; no engine state is kept on the
            // widget.
            MetricEngineService metricEngineService = new MetricEngineService();
            MetricSeriesResponse engineResponse = metricEngineService.fetchSeries(engineRequest);
            AMLog.logClientWidgetInfo("fetchWidgetData::engine responded with " + (engineResponse.getData() != null ? engineResponse.getData().size() : 0) + " metric data entries");

            // Transform engine response to consumer response
            WidgetMetricResponseDTO result = toConsumerResponse(engineResponse, config);
            AMLog.logClientWidgetInfo("fetchWidgetData::COMPLETE widgetId=" + result.getWidgetId() + ", mode=" + result.getMode());
            return result;

        } catch (WidgetException e) {
            throw e;
        } catch (MetricEngineException e) {
            // Keeps the engine's error code next to the message so the widget error can be traced
            // back to the engine failure.
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_METRIC_PROCESS_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "fetchSeries")
                    .setInfo("engineErrorCode", e.getErrorCode().getErrorCode())
                    .setInfo("reason", e.getMessage()), e);
        } catch (Exception e) {
            AMLog.logClientWidgetErr("fetchWidgetData::Exception for widgetId " + config.getWidgetId() + ": " + e.getMessage());
            throw new WidgetException(WidgetErrorCode.WIDGET_GENERIC_ERROR
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "fetchWidgetData")
                    .setInfo("widgetId", config.getWidgetId())
                    .setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * Loads the stored config into the shared context, then overlays the display name and
     * description from the widget row, defaulting to "Metric Visualization" and an empty string.
     */
    public MetricVizWidgetDTO getEditConfig() throws WidgetException {
        try {
            MetricVizWidgetDTO config = readAndNormalizeConfig();
			config.setWidgetId(widgetId);
			config.setWidgetId(widgetId);
			Map<String, String> widgetMeta = WidgetDAO.readWidgetMeta(widgetId);
			config.setDisplayName(widgetMeta.getOrDefault("DISPLAYNAME", "Metric Visualization"));
			config.setDescription(widgetMeta.getOrDefault("DESCRIPTION", ""));
            return config;
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "getEditConfig")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * The base class obtains the type-specific config through this hook, which gives it the
     * database-loaded and normalized context.
     */
    @Override
    protected MetricVizWidgetDTO resolveTypeConfig() throws Exception {
		return readAndNormalizeConfig();
    }

    /**
     * The stored config is loaded first, then the dashboard page period, then a non-empty
     * override, so the override always wins. Validation runs only after all three have been
     * applied.
     */
    public DrilldownResponse fetchDrilldownData(String timePeriodOverride) throws WidgetException {
        try {
            MetricVizWidgetDTO config = readAndNormalizeConfig();
            config.setWidgetId(widgetId);
			applyDashboardTimePeriodIfEnabled(widgetId, config);
            if (timePeriodOverride != null && !timePeriodOverride.isEmpty()) {
                config.setTimePeriod(timePeriodOverride);
            }

            validateConfig(config);

            // COUNT aggregation: ignore stored resourceIds so resources are resolved via the criteria
            boolean isCountDrilldown = ("COUNT".equalsIgnoreCase(config.getAggregation()));
            if (isCountDrilldown) {
                // Clearing the stored IDs forces criteria-based resolution, so a COUNT widget
                // without stored criteria fails with WIDGET_CRITERIA_REQUIRED. The change is made
                // on the shared context until the next load resets it.
                config.setResourceIds(null);
            }

            // Resolve resources together with their display names
            Map<Long, String> resourceNameMap = new HashMap<>();
            List<Long> resourceIds;
            // Names for explicit IDs come from a database lookup. The criteria path fills
            // resourceNameMap from the search results instead.
            if (config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
                resourceIds = filterByUserAccess(config.getResourceIds(), config.getResourceType());
                resourceNameMap.putAll(DBUtil.getResourceIdsAndDisplayNameForIds(resourceIds));
            } else {
                resourceIds = resolveResourceIdsWithNames(
                        config.getAdvancedCriteria(), config.getResourceType(), config.getTimePeriod(), resourceNameMap);
            }

            // Even an empty result reports the query window. An unparseable time period therefore
            // still raises WIDGET_INVALID_TIME_PERIOD here.
            if (resourceIds.isEmpty()) {
                // Compute time range even when empty so the caller knows the query window
                long[] timeRange = resolveTimeRange(config.getTimePeriod());
                DrilldownResponse empty = new DrilldownResponse();
                empty.setWidgetId(widgetId);
                empty.setWidgetName(config.getDisplayName());
                empty.setResourceType(config.getResourceType());
                empty.setGraphType(config.getGraphType());
                empty.setAggregationType(config.getAggregation());
                empty.setTimePeriod(config.getTimePeriod());
                empty.setStartTimeMs(timeRange[0]);
                empty.setEndTimeMs(timeRange[1]);
                empty.setResources(new ArrayList<>());
                return empty;
            }

            // Uses the same caps as the chart path. A STACKED widget resolving 101 resources is
            // rejected before any engine call.
            validateResourceLimit(resourceIds.size(), config.getGraphType(), config.getChartType());

            // COUNT aggregation: override to use response time metric with AVERAGE aggregation
            if (isCountDrilldown) {
                // COUNT has no metric of its own, so the drill-down lists per-resource average
                // response time. The metric ID depends only on the resource type, and
                // validateConfig has already passed with COUNT rules, so no stored metric is
                // needed.
                config.setMetricIds(Collections.singletonList(resolveResponseTimeMetricId(config.getResourceType())));
                config.setAggregation("AVERAGE");
            }

            DrilldownResponse response;
            // Only transactions query the engine. Every other resource type gets names with null
            // values and no metric call.
            if ("APM-Insight-Transaction".equals(config.getResourceType())) {
                MetricSeriesRequest engineRequest = toEngineRequest(config, resourceIds);
                // The fetch mode and grouping are forced whatever the chart type, so each
                // transaction gets exactly one aggregated value rather than a series or a
                // consolidated total.
                engineRequest.setFetchMode(FetchMode.AGGREGATED_VALUE);
                engineRequest.setResourceGrouping(ResourceGrouping.PER_RESOURCE);
                AMLog.logClientWidgetInfo("fetchDrilldownData::engineRequest=" + engineRequest);

                MetricEngineService metricEngineService = new MetricEngineService();
                MetricSeriesResponse engineResponse = metricEngineService.fetchSeries(engineRequest);
                response = toDrilldownResponse(engineResponse, config, resourceIds, resourceNameMap);
                // toDrilldownResponse lacks the engine request context, so populate the
                // actual epoch-ms time range here while the engine request is still in scope
                response.setStartTimeMs(engineRequest.getStartTime());
                response.setEndTimeMs(engineRequest.getEndTime());
            } else {
				// The window is computed here only for the response; no metric data is read for
				// these resource types.
				long[] timeRange = resolveTimeRange(config.getTimePeriod());
                response = toDrilldownResponseWithoutMetrics(config, resourceIds, resourceNameMap);
                response.setStartTimeMs(timeRange[0]);
                response.setEndTimeMs(timeRange[1]);
            }
            // For COUNT aggregation: always report STACKED with the COUNT aggregation label
            if (isCountDrilldown) {
                response.setGraphType(GRAPH_TYPE_STACKED);
                response.setAggregationType("COUNT");
            }
            return response;

        } catch (WidgetException e) {
            throw e;
        } catch (MetricEngineException e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_METRIC_PROCESS_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "fetchDrilldownData")
                    .setInfo("engineErrorCode", e.getErrorCode().getErrorCode())
                    .setInfo("reason", e.getMessage()), e);
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_GENERIC_ERROR)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "fetchDrilldownData")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * Database failures surface as WIDGET_DB_ERROR, unlike the generic wrapping used by the other
     * instance methods.
     */
    public String getChartType() throws WidgetException {
        try {
            return WidgetDAO.getWidgetChartType(widgetId);
        } catch (Exception e) {
            throw new WidgetException(WidgetErrorCode.WIDGET_DB_ERROR
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "getChartType")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * Compares the stored widget type with this class's type number.
     */
    public static boolean isMetricVizWidget(int widgetId) {
        return WidgetDAO.getWidgetType(widgetId) == METRIC_VIZ_WIDGET_TYPE;
    }

    /**
     * Writes the widget-type columns, checks the metric, stores the criteria, inserts the builder
     * row, stores monitor bindings, then options and thresholds. Later steps are skipped when an
     * earlier one throws.
     */
    private static void persistMetricVizConfig(int widgetId, MetricVizWidgetDTO config) throws WidgetException {
        // Update resourceType and timePeriod columns
        try {
            WidgetDAO.updateWidgetTypeColumns(widgetId, config.getResourceType(), config.getTimePeriod());
        } catch (Exception e) {
            throw new WidgetException(WidgetErrorCode.WIDGET_PERSIST_FAILED
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "updateWidgetTypeColumns")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()), e);
        }

        // Validate and extract metricId (single metric per widget)
        boolean isCount = "COUNT".equalsIgnoreCase(config.getAggregation());
        // Only the first selected metric is stored; extra metrics are logged and dropped. A COUNT
        // widget without a metric stores 0 in the metric column.
        Long metricId = null;
        if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
            metricId = config.getMetricIds().get(0);
            if (config.getMetricIds().size() > 1) {
                AMLog.logClientWidgetInfo(
                    "Multiple metrics selected for widget " + widgetId + ", persisting only the first one: " + metricId);
            }
        }
        if (!isCount && metricId == null) {
            throw new WidgetException(WidgetErrorCode.WIDGET_FIELD_REQUIRED
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "metricIds")
                    .setInfo("reason", "MetricViz widget must have at least one metric selected"));
        }

        // Persist advanced criteria (optional — failures are only logged)
        Long criteriaId = null;
        FilterRequest advancedCriteria = config.getAdvancedCriteria();
        try {
            // A positive return is taken as the new criteria ID. Zero or less, or any failure,
            // leaves criteriaId null and creation continues.
            long persisted = SearchOperationService.persistCriteria(advancedCriteria);
            if (persisted > 0) {
                criteriaId = persisted;
                AMLog.logClientWidgetInfo("Persisted search criteria " + criteriaId + " for widget " + widgetId);
            }
        } catch (Exception e) {
            AMLog.logClientWidgetErr("Failed to persist criteria for widget " + widgetId + ": " + e.getMessage());
        }

        // Insert the builder config
        try {
            // A missing font size is stored as 0.
            WidgetDAO.insertWidgetBuilderConfig(
                    widgetId, config.getChartType(), config.getResourceType(),
                    config.getGraphType(), config.getAggregation(),
                    config.getTimePeriod(), criteriaId, metricId != null ? metricId : 0L,
                    config.getMetricType(), config.getFontSize() != null ? config.getFontSize() : 0);
        } catch (Exception e) {
            throw new WidgetException(WidgetErrorCode.WIDGET_PERSIST_FAILED
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "insertWidgetBuilderConfig")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", e.getMessage()), e);
        }

        // Persist widget monitors for per-resource bindings (INDIVIDUAL or TEXT/STACKED)
        if (isPerResourceBinding(config)
                && config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
            // Bindings are written only for INDIVIDUAL, or TEXT with STACKED, and only when IDs
            // were supplied; other graph types rely on criteria alone.
            try {
                WidgetDAO.persistWidgetMonitors(widgetId, config.getResourceIds());
            } catch (Exception e) {
                throw new WidgetException(WidgetErrorCode.WIDGET_PERSIST_FAILED
                        .setInfo("className", "MetricVizWidget")
                        .setInfo("operation", "persistWidgetMonitors")
                        .setInfo("widgetId", widgetId)
                        .setInfo("reason", e.getMessage()), e);
            }
        }

		// Options failures are only logged, while threshold validation or insert failures abort
		// with an exception.
		persistAdditionalOptions(widgetId, config);
		persistThresholdConfigDTO(widgetId, config);
    }

    /**
     * Applies the same metric rule as creation. Unlike creation, failures from criteria storage or
     * the DAO propagate, and the thresholds are upserted or deleted rather than only inserted.
     */
    private static void updateWidgetConfig(int widgetId, MetricVizWidgetDTO config) throws WidgetException, Exception {
        AMLog.logClientWidgetInfo("updateWidgetConfig::widgetId=" + widgetId + ", config=" + config);

        // The stored config is read before any write, so a widget whose config cannot be loaded
        // fails before anything changes.
        MetricVizWidgetDTO existingConfig = fetchSavedConfigSnapshot(widgetId);
        if (existingConfig == null) {
            throw new WidgetException(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("widgetId", widgetId)
                    .setInfo("reason", "No config found for widget " + widgetId));
        }

        // Validate single metric
        boolean isCount = "COUNT".equalsIgnoreCase(config.getAggregation());
        Long metricId = null;
        if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
            metricId = config.getMetricIds().get(0);
        }
        if (!isCount && metricId == null) {
            throw new WidgetException(WidgetErrorCode.WIDGET_FIELD_REQUIRED
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "metricIds")
                    .setInfo("reason", "At least one metric must be selected"));
        }

        // A non-positive result stores a null criteria ID in the builder row.
        long persisted = SearchOperationService.persistCriteria(config.getAdvancedCriteria());

        // Update the builder config
        WidgetDAO.updateWidgetBuilderConfig(
                widgetId, config.getChartType(), config.getResourceType(),
                config.getGraphType(), config.getAggregation(),
                config.getTimePeriod(), persisted > 0 ? Long.valueOf(persisted) : null, metricId != null ? metricId : 0L,
                config.getMetricType(), config.getFontSize() != null ? config.getFontSize() : 0);

        // Bindings are always deleted first, then re-inserted when needed. Switching to a graph
        // type without per-resource bindings therefore leaves none stored.
        WidgetDAO.deleteWidgetMonitors(widgetId);
        if (isPerResourceBinding(config)
                && config.getResourceIds() != null && !config.getResourceIds().isEmpty()) {
            WidgetDAO.persistWidgetMonitors(widgetId, config.getResourceIds());
        }

        // A blank name falls back to the localized default string; a null description is stored as
        // empty.
        String displayName = (config.getDisplayName() != null && !config.getDisplayName().isEmpty())
                ? config.getDisplayName() : FormatUtil.getString(DEFAULT_DISPLAY_NAME_KEY);
        String description = config.getDescription() != null ? config.getDescription() : "";

        WidgetDAO.updateWidgetRow(
                widgetId,
                displayName,
                description,
                config.getResourceType(),
                config.getTimePeriod()
        );

        // Unlike creation, a config without thresholds deletes any stored threshold row.
        persistAdditionalOptions(widgetId, config);
		upsertThresholdConfigDTO(widgetId, config);
        AMLog.logClientWidgetInfo("updateWidgetConfig::Updated widget " + widgetId + " successfully");
    }

	/**
	 * Fills the shared instance context in place. Every read path starts from stored values,
	 * overwriting what an earlier call on the same instance changed.
	 */
	private MetricVizWidgetDTO readAndNormalizeConfig() throws Exception {
		MetricVizWidgetDTO config = getMetricVizContext();
		populateFromDb(config, widgetId);
		return config;
	}

	/**
	 * Uses a fresh DTO so that reading the saved state for comparison leaves the instance's
	 * context untouched.
	 */
	private static MetricVizWidgetDTO fetchSavedConfigSnapshot(int widgetId) throws Exception {
		MetricVizWidgetDTO config = new MetricVizWidgetDTO();
		config.setWidgetId(widgetId);
		populateFromDb(config, widgetId);
		return config;
	}

	/**
	 * Copies every builder column onto the target DTO, then layers on criteria, monitor bindings,
	 * extra options and thresholds. The later steps can replace earlier values, such as the
	 * resource IDs.
	 */
	private static void populateFromDb(MetricVizWidgetDTO config, int widgetId) throws Exception {
		MetricVizWidgetDTO dbResult = WidgetDAO.fetchWidgetBuilderConfig(widgetId);

		config.setChartType(dbResult.getChartType());
		config.setResourceType(dbResult.getResourceType());
		config.setGraphType(dbResult.getGraphType());
		config.setAggregation(dbResult.getAggregation());
		config.setTimePeriod(dbResult.getTimePeriod());
		config.setMetricIds(dbResult.getMetricIds());
		config.setMetricType(dbResult.getMetricType());
		config.setFontSize(dbResult.getFontSize());
		config.setCriteriaId(dbResult.getCriteriaId());
		config.setPercentile(dbResult.getPercentile());
		config.setResourceIds(dbResult.getResourceIds());
		config.setDisplayNameAutoGenerated(dbResult.isDisplayNameAutoGenerated());

		// Load criteria if available
		long criteriaId = config.getCriteriaId();
		// Only a positive ID is loaded. If loading fails it is logged and advancedCriteria keeps
		// whatever value the DTO already had.
		if (criteriaId > 0) {
			try {
				FilterRequest filterRequest = SearchOperationService.fetchCriteria(criteriaId);
				// Set moduleId based on resourceType for proper criteria execution
				if ("APM-Insight-Transaction".equals(config.getResourceType())) {
					filterRequest.setModuleId(TRANSACTION_MODULE_ID);
				} else {
					filterRequest.setModuleId(RESOURCE_MODULE_ID);
				}
				config.setAdvancedCriteria(filterRequest);
			} catch (Exception e) {
				AMLog.logClientWidgetErr("Failed to load criteria " + criteriaId + " for widget " + widgetId + ": " + e.getMessage());
			}
		}

		// Per-resource bindings read their selected monitors
		if (isPerResourceBinding(config)) {
			// For bound graph types the monitor table overrides the builder row's resource IDs,
			// even when it returns an empty list.
			config.setResourceIds(WidgetDAO.readWidgetMonitors(widgetId));
		}

		readAdditionalOptions(widgetId, config);

		// A stored threshold replaces the DTO's value; when none is stored, the DTO keeps its
		// current threshold object.
		ThresholdConfigDTO threshold = WidgetDAO.fetchThresholdConfigDTO(widgetId);
		if (threshold != null) {
			config.setThresholdConfigDTO(threshold);
		}
	}

	/**
	 * Reads the TIMEPERIOD JSON of the dashboard page holding the widget. "WP" or an empty period
	 * keeps the widget's own period. "CR" with both bounds becomes, for example, "CR/1000/2000",
	 * which parseCustomRange later splits into three parts. Any other value replaces the widget
	 * period directly. Every failure is logged and leaves the config unchanged.
	 */
	private static void applyDashboardTimePeriodIfEnabled(int widgetId, MetricVizWidgetDTO config) {
		try {
			int pageId = DashboardDAO.getPageIdByWidgetId(widgetId);
			// A non-positive page ID is treated as the widget not sitting on any dashboard page.
			if (pageId <= 0) {
				return;
			}

			HashMap<String, String> pageDetails = DashboardDAO.getMyPageDetails(pageId);
			String tpJson = pageDetails.get("TIMEPERIOD");
			if (tpJson == null || tpJson.isEmpty()) {
				return;
			}

			HashMap<String, Object> tpConfig = DashboardUtil.getDashboardTimePeriodConfig(tpJson);
			String dashboardPeriod = (String) tpConfig.getOrDefault("period", "");

			if (dashboardPeriod.isEmpty() || "WP".equals(dashboardPeriod)) {
				return; // WP or no dashboard period — keep stored widget timePeriod
			}

			if ("CR".equals(dashboardPeriod)) {
				String startMs = (String) tpConfig.getOrDefault("customStartTime", "");
				String endMs = (String) tpConfig.getOrDefault("customEndTime", "");
				// If either custom bound is missing, the widget keeps its stored period instead of
				// getting a half-filled range.
				if (!startMs.isEmpty() && !endMs.isEmpty()) {
					config.setTimePeriod("CR/" + startMs + "/" + endMs);
				}
			} else {
				// Predefined period
				config.setTimePeriod(dashboardPeriod);
			}

			AMLog.logClientWidgetInfo("applyDashboardTimePeriodIfEnabled :: widgetId=" + widgetId
					+ ", dashboardTP=" + dashboardPeriod + ", resolvedTP=" + config.getTimePeriod());
		} catch (Exception e) {
			AMLog.logClientWidgetErr(
					"applyDashboardTimePeriodIfEnabled :: Failed for widgetId=" + widgetId + ": " + e.getMessage());
		}
	}

    /**
     * Decides which widgets keep their own monitor list; the same test gates writes in create and
     * update and reads in populateFromDb.
     */
    private static boolean isPerResourceBinding(MetricVizWidgetDTO config) {
        // INDIVIDUAL always stores its selected monitors
        // TEXT/STACKED stores the selected resource as a widget monitor
        // TEXT/CONSOLIDATED does NOT use monitors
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
     * Throws on the first missing field, in this order: the config itself, chartType,
     * resourceType, aggregation, then metrics and time period unless COUNT, then graphType unless
     * TEXT. WidgetException is thrown without a throws clause, so it is unchecked.
     */
    private static void validateConfig(MetricVizWidgetDTO config) {
        if (config == null) {
            throw new WidgetException(WidgetErrorCode.WIDGET_CONFIG_NULL
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("reason", "Widget configuration must not be null"));
        }
        if (config.getChartType() == null || config.getChartType().isEmpty()) {
            throw new WidgetException(WidgetErrorCode.WIDGET_FIELD_REQUIRED
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "chartType")
                    .setInfo("reason", "chartType is required"));
        }
        if (config.getResourceType() == null || config.getResourceType().isEmpty()) {
            throw new WidgetException(WidgetErrorCode.WIDGET_FIELD_REQUIRED
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "resourceType")
                    .setInfo("reason", "resourceType is required"));
        }
        if (config.getAggregation() == null || config.getAggregation().isEmpty()) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED)
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "aggregation")
                    .setInfo("reason", "aggregation is required"));
        }

        // For COUNT aggregation, metrics and timePeriod are not required
        boolean isCount = "COUNT".equalsIgnoreCase(config.getAggregation());

        if (!isCount) {
            if (config.getMetricIds() == null || config.getMetricIds().isEmpty()) {
                throw new WidgetException(WidgetErrorCode.WIDGET_FIELD_REQUIRED
                        .setInfo("className", "MetricVizWidget")
                        .setInfo("field", "metricIds")
                        .setInfo("reason", "At least one metricId is required"));
            }
            if (config.getTimePeriod() == null || config.getTimePeriod().isEmpty()) {
                throw new WidgetException(WidgetErrorCode.WIDGET_FIELD_REQUIRED
                        .setInfo("className", "MetricVizWidget")
                        .setInfo("field", "timePeriod")
                        .setInfo("reason", "timePeriod is required"));
            }
        }

        // TEXT type doesn't need graphType — it always uses AGGREGATED_VALUE
        if (!"TEXT".equalsIgnoreCase(config.getChartType())
                && (config.getGraphType() == null || config.getGraphType().isEmpty())) {
            throw new WidgetException(WidgetErrorCode.WIDGET_FIELD_REQUIRED
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("field", "graphType")
                    .setInfo("reason", "graphType is required for chart types (LINE, AREA, BAR)"));
        }

        AMLog.logClientWidgetInfo("validateConfig::passed for config=" + config);
    }

	/**
	 * A TEXT chart with no graph type counts as consolidated, matching resolveGrouping. For
	 * example, 150 resources pass for CONSOLIDATED but fail for STACKED; any other graph type
	 * returns without a check.
	 */
	private static void validateResourceLimit(int resourceCount, String graphType, String chartType) {
		int limit;
		if (GRAPH_TYPE_CONSOLIDATED.equalsIgnoreCase(graphType)
				|| ("TEXT".equalsIgnoreCase(chartType) && (graphType == null || graphType.isEmpty()))) {
			limit = MAX_RESOURCES_CONSOLIDATED;
		} else if (GRAPH_TYPE_STACKED.equalsIgnoreCase(graphType)) {
			limit = MAX_RESOURCES_STACKED;
		} else {
			return;
		}
		if (resourceCount > limit) {
			throw new WidgetException(WidgetErrorCode.WIDGET_RESOURCE_LIMIT_EXCEEDED
					.setInfo("className", "MetricVizWidget")
					.setInfo("graphType", graphType)
					.setInfo("resourceCount", resourceCount)
					.setInfo("maxAllowed", limit)
					.setInfo("reason", "Resolved resource count (" + resourceCount
					+ ") exceeds the maximum (" + limit + ") for graph type '" + graphType + "'"));
		}
	}

    /**
     * Same resolution, with the collected display names thrown away.
     */
    private List<Long> resolveResourceIds(FilterRequest criteria, String resourceType, String timePeriod) throws Exception {
        Map<Long, String> nameMap = new HashMap<>();
        return resolveResourceIdsWithNames(criteria, resourceType, timePeriod, nameMap);
    }

    /**
     * Requires stored criteria and the inherited user. The criteria object is changed in place:
     * the show-only value is set, and the time period is put into its additional filters.
     */
    private List<Long> resolveResourceIdsWithNames(FilterRequest criteria, String resourceType, String timePeriod, Map<Long, String> outNameMap) throws Exception {
        if (criteria == null) {
            throw new WidgetException(WidgetErrorCode.WIDGET_CRITERIA_REQUIRED
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("resourceType", resourceType)
                    .setInfo("reason", "advancedCriteria is required; 'all resources' mode not yet supported"));
        }
        if (user == null) {
            throw new WidgetException(WidgetErrorCode.WIDGET_GENERIC_ERROR
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("operation", "resolveResourceIds")
                    .setInfo("reason", "APMUser is required for resource resolution"));
        }

        // Determine the correct module ID based on resource type
        int moduleId = "APM-Insight-Transaction".equals(resourceType) ? TRANSACTION_MODULE_ID : RESOURCE_MODULE_ID;

        criteria.setShowOnly("monitors");

        // The widget's period goes into the search filters, creating the filter context when the
        // criteria had none. The search is thus evaluated over the same window as the metrics.
        if (timePeriod != null && !timePeriod.isEmpty()) {
            AdditionalFilterContext ctx = criteria.getAdditionalFilters();
            if (ctx == null) {
                ctx = new AdditionalFilterContext();
            }
            ctx.setTimePeriod(timePeriod);
            criteria.setAdditionalFilters(ctx);
        }

        SearchOperationService searchService = new SearchOperationService(moduleId);
        Set<?> results = searchService.processSearchRequest(criteria, user);

        // No matches gives an empty list, which the callers turn into an empty response instead of
        // an error.
        if (results == null || results.isEmpty()) {
            AMLog.logClientWidgetInfo("resolveResourceIds::No resources matched the stored search criteria for resourceType=" + resourceType);
            return new ArrayList<>();
        }

        // Extract resource IDs from the search results
        @SuppressWarnings("unchecked")
        Set<Resource> resourceResults = (Set<Resource>) results;
        // The search result is cast to Resource entries. Entries without an ID are skipped, and
        // names are recorded only when both the map and the name are non-null.
        List<Long> resourceIds = new ArrayList<>(resourceResults.size());
        for (Resource resource : resourceResults) {
            Long id = resource.getResourceId();
            if (id != null) {
                resourceIds.add(id);
                if (outNameMap != null && resource.getDisplayName() != null) {
                    outNameMap.put(id, resource.getDisplayName());
                }
            }
        }

        // Catches the case where every result lacked an ID, so an empty list is returned and not
        // an error.
        if (resourceIds.isEmpty()) {
            AMLog.logClientWidgetInfo("resolveResourceIds::Search returned results but no valid resource IDs could be extracted for resourceType=" + resourceType);
            return new ArrayList<>();
        }

        AMLog.logClientWidgetInfo("resolveResourceIds::Dynamically resolved " + resourceIds.size() + " resources for resourceType=" + resourceType);
        return resourceIds;
    }

	/**
	 * A user for whom isPrivilegedUser is false gets the list back unchanged. Otherwise only IDs
	 * in the user's resource identity list are kept, compared as decimal strings, so 10001L
	 * matches "10001". An empty identity list or any exception yields an empty list.
	 */
	private List<Long> filterByUserAccess(List<Long> resourceIds, String resourceType) {
		try {
			if (!Constants.isPrivilegedUser(user.getName())) {
				return resourceIds;
			}
			Vector accessibleResources = Constants.getResourceIdentity(user.getName());
			if (accessibleResources == null || accessibleResources.isEmpty()) {
				return new ArrayList<>();
			}
			Set<String> accessibleSet = new HashSet<>(accessibleResources);

			// Transactions are matched through their parent application's ID, not their own.
			if ("APM-Insight-Transaction".equals(resourceType)) {
				return filterTransactionsByAppAccess(resourceIds, accessibleSet);
			}

			List<Long> filtered = resourceIds.stream().filter((id) -> {
			return accessibleSet.contains(String.valueOf(id));
			}).collect(Collectors.toList());
			return filtered;
		} catch (Exception e) {
			AMLog.logClientWidgetErr(
					"filterByUserAccess::Exception while filtering resources for user " + (user != null ? user.getName() : "null") + ": " + e.getMessage());
			return new ArrayList<>();
		}
	}

    /**
     * Map transactionIds to their parent applicationIds
     *
     * @param transactionIds list of transaction IDs
     * @param accessibleSet  set of accessible application IDs (strings)
     * @return filtered transactionIds where the parent application is in accessibleSet
     */
	private List<Long> filterTransactionsByAppAccess(List<Long> transactionIds, Set<String> accessibleSet) {
		try {
			// The input order is kept. A transaction without a mapping row, or whose application
			// is outside the allowed set, is dropped.
			Map<Long, Long> txnToAppMap = fetchTxnToAppIdMap(transactionIds);

			// Filter based on parent application access
			List<Long> filtered = new ArrayList<>();
			for (Long txnId : transactionIds) {
				Long appId = txnToAppMap.get(txnId);
				if (appId != null && accessibleSet.contains(String.valueOf(appId))) {
					filtered.add(txnId);
				}
			}
			AMLog.logClientWidgetInfo("filterTransactionsByAppAccess::Filtered " + filtered.size() + " transactions from " + transactionIds.size() + " based on application access");
			return filtered;
		} catch (Exception e) {
			AMLog.logClientWidgetErr("filterTransactionsByAppAccess::Exception: " + e.getMessage());
			return new ArrayList<>();
		}
	}

	/**
	 * Maps transaction IDs to application IDs with one query. The IDs are de-duplicated in input
	 * order and passed with the chunk size to build the IN condition. Query errors are logged and
	 * whatever was read so far is returned, and the statement and result set are closed in every
	 * case.
	 */
	private static Map<Long, Long> fetchTxnToAppIdMap(List<Long> txnIds) {
		Map<Long, Long> txnToAppMap = new HashMap<>();
		if (txnIds == null || txnIds.isEmpty()) {
			return txnToAppMap;
		}

        PreparedStatement ps = null;
        ResultSet rs = null;
		try {
			String inCondition = SearchOperationUtil.buildChunkedInCondition(
					"transaction_id", new LinkedHashSet<>(txnIds), SQL_IN_CHUNK_SIZE);
            String query = "SELECT transaction_id, application_id FROM apm_keytransactions WHERE " + inCondition;

			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                txnToAppMap.put(rs.getLong("transaction_id"), rs.getLong("application_id"));
            }
        } catch (Exception e) {
            AMLog.logClientWidgetErr("fetchTxnToAppIdMap::Exception: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return txnToAppMap;
    }

	/**
	 * Sets parentId on each drill-down entry whose transaction has a mapping row; unmapped entries
	 * keep their current parentId.
	 */
	private static void populateParentIds(List<DrilldownResourceEntry> entries) {
		if (entries == null || entries.isEmpty()) {
			return;
		}
		List<Long> txnIds = entries.stream().map(DrilldownResourceEntry::getResourceId).collect(Collectors.toList());
		Map<Long, Long> txnToAppMap = fetchTxnToAppIdMap(txnIds);
		for (DrilldownResourceEntry entry : entries) {
			Long appId = txnToAppMap.get(entry.getResourceId());
			if (appId != null) {
				entry.setParentId(appId);
			}
		}
		AMLog.logClientWidgetInfo("populateParentIds::Mapped " + txnToAppMap.size() + " transactions to their parent applications");
	}

	/**
	 * The returned list lines up index for index with the input, with null where a transaction has
	 * no mapping. parentIds[i] therefore pairs with resourceIds[i] in the chart response. An empty
	 * or null input returns null rather than an empty list.
	 */
	private static List<Long> fetchTransactionParentIds(List<Long> txnResourceIds) {
		if (txnResourceIds == null || txnResourceIds.isEmpty()) {
			return null;
		}
		Map<Long, Long> txnToAppMap = fetchTxnToAppIdMap(txnResourceIds);
		List<Long> parentIds = new ArrayList<>(txnResourceIds.size());
		for (Long txnId : txnResourceIds) {
			parentIds.add(txnToAppMap.get(txnId));
		}
		return parentIds;
	}

    /**
     * Translates the widget config and resolved IDs into one engine request. Fetch mode,
     * aggregation, grouping and time window are each derived by a helper below, and the bucket
     * interval is left null.
     */
    private static MetricSeriesRequest toEngineRequest(MetricVizWidgetDTO config, List<Long> resolvedResourceIds) {
        MetricSeriesRequest request = new MetricSeriesRequest();
        request.setResourceType(config.getResourceType());
        request.setMetricIds(config.getMetricIds());
        request.setResourceIds(resolvedResourceIds);

        // Fetch mode: AGGREGATED_VALUE for TEXT, TIME_SERIES for all other types
        request.setFetchMode(resolveFetchMode(config.getChartType()));

        // Aggregation
        request.setAggregation(parseAggregation(config.getAggregation()));

        // Resource grouping
        request.setResourceGrouping(resolveGrouping(config.getGraphType(), config.getChartType()));

        // Time range
		long[] timeRange = resolveTimeRange(config.getTimePeriod());
        request.setStartTime(timeRange[0]);
        request.setEndTime(timeRange[1]);
        request.setBucketInterval(null);
		AMLog.debug("toEngineRequest::" + request);
        return request;
    }

	/**
	 * TEXT → AGGREGATED_VALUE (single number); all other types → TIME_SERIES.
	 */
	private static FetchMode resolveFetchMode(String chartType) {
		return "TEXT".equalsIgnoreCase(chartType) ? FetchMode.AGGREGATED_VALUE : FetchMode.TIME_SERIES;
	}

    /**
     * Matches the enum constant after upper-casing, so "average" works and an unknown name raises
     * WIDGET_UNSUPPORTED_AGGREGATION. It relies on validateConfig having already rejected a null
     * aggregation.
     */
    private static AggregationType parseAggregation(String aggregation) {
        try {
            return AggregationType.valueOf(aggregation.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new WidgetException(WidgetErrorCode.WIDGET_UNSUPPORTED_AGGREGATION
                    .setInfo("className", "MetricVizWidget")
                    .setInfo("aggregation", aggregation)
                    .setInfo("supported", "AVERAGE, MAXIMUM, MINIMUM, SUM, COUNT")
                    .setInfo("reason", "Unsupported aggregation: '" + aggregation + "'. Supported values: AVERAGE, MAXIMUM, MINIMUM, SUM, COUNT"));
        }
    }

    /**
     * Determines the resource grouping for the engine request.
     *
     * <ul>
     *   <li>CONSOLIDATED, or TEXT without a graph type → {@code CONSOLIDATED}</li>
     *   <li>everything else → {@code PER_RESOURCE}</li>
     * </ul>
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
     * Returns the response time metric ID for the given resource type
     */
    private static long resolveResponseTimeMetricId(String resourceType) {
        // Only the two named types get their own IDs; every other resource type gets the last one.
        if ("APM-Insight-Transaction".equals(resourceType)) {
            return 20102L;
        } else if ("APM-Insight-Instance".equals(resourceType)) {
            return 20007L;
        } else {
            return 20003L;
        }
    }

    /**
     * Resolves the time period string (predefined period or "CR/<start>/<end>") to an epoch millis range.
     * Handles custom range format before delegating to TimePeriod.getTimeRangeInMillis().
     */
    private static long[] resolveTimeRange(String timePeriod) {
		// The "CR/" prefix is checked before the bare "CR" value, so only the incomplete form is
		// rejected with a message about the expected format.
		if (timePeriod != null && timePeriod.startsWith("CR/")) {
			return parseCustomRange(timePeriod);
		}
		if ("CR".equals(timePeriod)) {
			throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD
					.setInfo("className", "MetricVizWidget")
					.setInfo("timePeriod", "CR")
					.setInfo("reason", "Custom range must use format CR/<startTimeMs>/<endTimeMs>"));
		}
		try {
			// Failures from TimePeriod become WIDGET_INVALID_TIME_PERIOD with the library message
			// as the reason.
			return TimePeriod.getTimeRangeInMillis(timePeriod);
		} catch (IllegalArgumentException e) {
			throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD
					.setInfo("className", "MetricVizWidget")
					.setInfo("timePeriod", timePeriod)
					.setInfo("reason", e.getMessage()));
		}
    }

	/**
	 * Accepts three parts (epoch milliseconds) or five parts (date and time pairs in "dd.MM.yyyy"
	 * and "HH.mm" form, read in the server's default zone). For example, "CR/1000/2000" gives
	 * [1000, 2000], while "CR/5000/3000" fails because the end is not after the start.
	 */
	private static long[] parseCustomRange(String timePeriod) {
		String[] parts = timePeriod.split("/");
		try {
			long startTime;
			long endTime;
			if (parts.length == 3) {
				// Canonical format: CR/<startTimeMs>/<endTimeMs>
				startTime = Long.parseLong(parts[1]);
				endTime = Long.parseLong(parts[2]);
			} else if (parts.length == 5) {
				// Split date format: CR/dd.MM.yyyy/HH.mm/dd.MM.yyyy/HH.mm
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH.mm");
				// Date parts are read as the server's local time, so the same string maps to
				// different epoch values on servers in different zones.
				ZoneId zone = ZoneId.systemDefault();
				LocalDateTime start = LocalDateTime.parse(parts[1] + " " + parts[2], formatter);
				LocalDateTime end = LocalDateTime.parse(parts[3] + " " + parts[4], formatter);
				startTime = start.atZone(zone).toInstant().toEpochMilli();
				endTime = end.atZone(zone).toInstant().toEpochMilli();
			} else {
				throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD
						.setInfo("className", "MetricVizWidget")
						.setInfo("timePeriod", timePeriod)
						.setInfo("reason", "Invalid custom range format. Expected: CR/<startTimeMs>/<endTimeMs>"));
			}
			if (endTime <= startTime) {
				throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD
						.setInfo("className", "MetricVizWidget")
						.setInfo("timePeriod", timePeriod)
						.setInfo("reason", "End time must be after start time"));
			}
			return new long[]{ startTime, endTime };
		} catch (WidgetException e) {
			throw e;
		} catch (Exception e) {
			throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD
					.setInfo("className", "MetricVizWidget")
					.setInfo("timePeriod", timePeriod)
					.setInfo("reason", "Failed to parse custom range: " + e.getMessage()));
		}
	}

    /**
     * Mode follows the chart type as in toConsumerResponse, and the lists are non-null but empty
     * so the client can render "no data". Only COUNT gets a unit.
     */
    private static WidgetMetricResponseDTO buildEmptyResponse(MetricVizWidgetDTO config) {
        WidgetMetricResponseDTO response = new WidgetMetricResponseDTO();
        response.setWidgetId(config.getWidgetId());
        response.setWidgetName(config.getDisplayName());
        response.setChartType(config.getChartType());
        response.setGraphType(config.getGraphType());
        response.setAggregationType(config.getAggregation());
        boolean isAggregate = "TEXT".equalsIgnoreCase(config.getChartType());
        response.setMode(isAggregate ? "aggregate" : "timeseries");
        response.setMetaInfo(new HashMap<>());
        response.setLegends(new ArrayList<>());
		if ("COUNT".equalsIgnoreCase(config.getAggregation())) {
			response.setUnits(Collections.singletonList(COUNT_UNIT));
		} else {
			response.setUnits(new ArrayList<>());
		}
        response.setColorCodes(new ArrayList<>());
        response.setChartData(null);
        return response;
    }

    /**
     * Builds a response for COUNT aggregation where MetricEngine is not needed.
     * Returns the resolved resource count as the aggregated value.
     */
	private static WidgetMetricResponseDTO buildResourceCountResponse(MetricVizWidgetDTO config, int resourceCount) {
		WidgetMetricResponseDTO response = new WidgetMetricResponseDTO();
		response.setWidgetId(config.getWidgetId());
		response.setWidgetName(config.getDisplayName());
		response.setChartType(config.getChartType());
		response.setGraphType(config.getGraphType());
		response.setAggregationType(config.getAggregation());
		response.setMode("aggregate"); // COUNT is always aggregate
		response.setMetaInfo(new HashMap<>());
        response.setLegends(new ArrayList<>());
		response.setUnits(Collections.singletonList(COUNT_UNIT));
        response.setColorCodes(new ArrayList<>());
        response.setChartData(null);
		// The resource count itself is the value, for example 12 resources gives 12.0.
		response.setAggregatedValue((double) resourceCount);

		// Apply threshold if configured
		if (config.getThresholdConfigDTO().hasThresholdConfigDTO()) {
			String thresholdStatus = evaluateThresholdStatus((double) resourceCount, config);
			response.setThresholdStatus(thresholdStatus);
			response.setCriticalOperator(config.getThresholdConfigDTO().getCriticalOperator());
			response.setCriticalValue(config.getThresholdConfigDTO().getCriticalValue());
			response.setWarningOperator(config.getThresholdConfigDTO().getWarningOperator());
			response.setWarningValue(config.getThresholdConfigDTO().getWarningValue());
		}

		// Font size if configured
		if (config.getFontSize() != null) {
			response.setFontSize(config.getFontSize());
		}

        return response;
    }

    // ======================= Response Transformation =======================

    private static WidgetMetricResponseDTO toConsumerResponse(MetricSeriesResponse engineResponse, MetricVizWidgetDTO config) {
        WidgetMetricResponseDTO response = new WidgetMetricResponseDTO();
        response.setWidgetId(config.getWidgetId());
        response.setWidgetName(resolveWidgetName(config, engineResponse));
        response.setChartType(config.getChartType());
        response.setGraphType(config.getGraphType());
        response.setAggregationType(config.getAggregation());

        // Mode: TEXT chart type maps to "aggregate", all others to "timeseries"
        boolean isAggregate = "TEXT".equalsIgnoreCase(config.getChartType());
        response.setMode(isAggregate ? "aggregate" : "timeseries");

        // Build meta info from engine metadata
        response.setMetaInfo(buildMetricsMeta(engineResponse.getMetadata()));

        // Transform based on mode
        if (isAggregate) {
            transformAggregateResponse(engineResponse, config, response);
        } else {
            transformTimeSeriesResponse(engineResponse, config, response);
        }

		// Thresholds — always at top-level
		if (config.getThresholdConfigDTO().hasThresholdConfigDTO()) {
			response.setCriticalOperator(config.getThresholdConfigDTO().getCriticalOperator());
			response.setCriticalValue(config.getThresholdConfigDTO().getCriticalValue());
			response.setWarningOperator(config.getThresholdConfigDTO().getWarningOperator());
			response.setWarningValue(config.getThresholdConfigDTO().getWarningValue());
		}

		// Font size for TEXT chart type
		if (isAggregate && config.getFontSize() != null) {
			response.setFontSize(config.getFontSize());
		}

		// Metric ID — first (only) metric in the list
		if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
			response.setMetricId(config.getMetricIds().get(0));
		}

		// Widget-level context
		response.setTimePeriod(config.getTimePeriod());
		response.setResourceType(config.getResourceType());

		AMLog.debug("toConsumerResponse::widgetId=" + response.getWidgetId() + ", mode=" + response.getMode() + ", legends=" + (response.getLegends() != null
					? response.getLegends().size()
					: 0));
		return response;
	}

	/**
	 * Transforms a time-series engine response into chart data.
	 * <ul>
	 *   <li>Metrics loop OUTER, resources loop INNER (grouped by metric)</li>
	 *   <li>Legend: "metricName - resourceName" when multiple metrics, else just resourceName</li>
	 *   <li>Per-series resourceIds are set unless the graph type is CONSOLIDATED</li>
	 * </ul>
	 */
	private static void transformTimeSeriesResponse(MetricSeriesResponse engineResponse, MetricVizWidgetDTO config, WidgetMetricResponseDTO response) {
		SeriesMetadata meta = engineResponse.getMetadata();
		List<MetricDataEntry> dataList = engineResponse.getData();

		List<String> legends = new ArrayList<>();
		List<String> units = new ArrayList<>();
		List<String> colorCodes = new ArrayList<>();
		List<Long> seriesResourceIds = new ArrayList<>();
		List<List<double[]>> allSeriesPoints = new ArrayList<>();
		int colorIdx = 0;
		// The metric count comes from the config, not the engine response, and decides whether
		// legends carry a metric prefix.
		int metricCount = config.getMetricIds() != null ? config.getMetricIds().size() : 0;

		if (dataList != null) {
			for (MetricDataEntry entry : dataList) {
				MetricInfo metricInfo = findMetricInfo(meta, entry.getMetricId());
				String metricName = (metricInfo != null && metricInfo.getDisplayName() != null)
						? metricInfo.getDisplayName() : "Metric " + entry.getMetricId();
				String unit = (metricInfo != null && metricInfo.getUnit() != null)
						? metricInfo.getUnit() : "";

				if (entry.getResources() != null) {
					int seriesIdx = 0;
					for (ResourceDataEntry rde : entry.getResources()) {
						String legendLabel = buildLegendLabel(rde, meta, metricName, metricCount, seriesIdx);
						legends.add(legendLabel);
						units.add(unit);
						// The color index runs across all metrics and resources, so colors do not
						// restart for the second metric.
						colorCodes.add(COLOR_PALETTE[colorIdx % COLOR_PALETTE.length]);
						seriesResourceIds.add(rde.getResourceId());
						colorIdx++;
						// legends, units, colorCodes, seriesResourceIds and allSeriesPoints are
						// filled in lockstep, so index i describes the same series in each list.
						allSeriesPoints.add(toDoubleArrayPoints(rde.getPoints()));
						seriesIdx++;
					}
				}
			}
		}
		response.setLegends(legends);
		response.setUnits(units);
		response.setColorCodes(colorCodes);
		// CONSOLIDATED series cannot be mapped back to a single resource, so no resourceIds are set.
		// For all other graph types the per-series resourceIds allow drill-through.
        if (!GRAPH_TYPE_CONSOLIDATED.equalsIgnoreCase(config.getGraphType())) {
			response.setResourceIds(seriesResourceIds);
			if ("APM-Insight-Transaction".equals(config.getResourceType())) {
				// Parent application IDs are added only for transactions, aligned with the
				// per-series resource IDs.
				response.setParentIds(fetchTransactionParentIds(seriesResourceIds));
			}
        }

		// Resolve percentile: config override or default 95
		int percentile = resolvePercentile(config);

		// Build time-series chart data
		ChartDataPayloadDTO chartData = pivotTimeSeries(allSeriesPoints, legends.size(), percentile);

		// Consolidated percentile for STACKED: merge all values from every series
		// into one array and compute a single percentile value
        if (GRAPH_TYPE_STACKED.equalsIgnoreCase(config.getGraphType()) && legends.size() > 1) {
			// Column 0 of each row is the timestamp, so pooling starts at column 1. Nulls mark
			// missing points. The pooled values were already rounded to two places by
			// pivotTimeSeries, so the single percentile is computed from rounded numbers.
			List<List<Object>> rows = chartData.getChart_data();
			if (rows != null && !rows.isEmpty()) {
				List<Double> allValues = new ArrayList<>();
				for (List<Object> row : rows) {
					for (int col = 1; col < row.size(); col++) {
						Object val = row.get(col);
						if (val != null) allValues.add(((Number) val).doubleValue());
					}
				}
				if (!allValues.isEmpty()) {
					double[] pooledArr = allValues.stream().mapToDouble(Double::doubleValue).toArray();
					Percentile percentileCalc = new Percentile();
					double consolidatedP = roundTwo(percentileCalc.evaluate(pooledArr, percentile));

					List<Double> consolidated = Collections.singletonList(consolidatedP);
					// Only the percentile list is replaced by the one pooled value; min, max and
					// average stay per series. For example, rows [t1, 1.0, 3.0] and [t2, 2.0,
					// null] pool to 1, 3, 2.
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
		// A time-series response carries no single value.
		response.setAggregatedValue(null);
	}

	/**
	 * Builds the legend label for a resource data point.
	 * Shows "metricName - resourceName" when multiple metrics are selected, else just "resourceName".
	 * Falls back to the metric name (or "Consolidated") if no resource name can be resolved.
	 */
	private static String buildLegendLabel(ResourceDataEntry rde, SeriesMetadata meta, String metricName, int metricCount, int seriesIdx) {
		Long effectiveResId = rde.getResourceId();

		// Resolve resource name via resourceId lookup in metadata
		String resName = null;
		if (effectiveResId != null && meta != null && meta.getResources() != null) {
			ResourceInfo resInfo = findResourceInfo(meta, effectiveResId);
			// A resource missing from the metadata is shown by its ID. For example, resource 42
			// with two metrics and no metric display name reads "Metric 7 - 42" for metric 7.
			resName = (resInfo != null) ? resInfo.getName() : String.valueOf(effectiveResId);
		}

		if (resName != null) {
			return (metricCount > 1) ? (metricName + " - " + resName) : resName;
		}

		// Fallback: if resourceId could not be resolved to a name, use metric name as legend
		return (metricCount > 1) ? metricName : "Consolidated";
	}

    /**
     * Pivots time-series data from per-series point lists into the frontend chart format:
     * { chart_data: [[ts, v1, v2, ...]], min:[], max:[], average:[], percentile_NN:[] }
     */
    private static ChartDataPayloadDTO pivotTimeSeries(List<List<double[]>> allSeriesPoints, int seriesCount, int percentile) {
        ChartDataPayloadDTO payload = new ChartDataPayloadDTO();

        // With more than 100 series, or none, an empty payload is returned. INDIVIDUAL widgets,
        // whose resource count is not capped, can therefore get an empty chart.
        final int MAX_ALLOWED_SERIES = MAX_RESOURCES_STACKED;
        final int MAX_ALLOWED_TIMESTAMPS = 10000;

        if (seriesCount <= 0 || seriesCount > MAX_ALLOWED_SERIES || allSeriesPoints.isEmpty()) {
            payload.setChart_data(new ArrayList<>());
            payload.setMin(new ArrayList<>());
            payload.setMax(new ArrayList<>());
            payload.setAverage(new ArrayList<>());
            if (percentile == 98) {
                payload.setPercentile_98(new ArrayList<>());
            } else if (percentile == 99) {
                payload.setPercentile_99(new ArrayList<>());
            } else {
                payload.setPercentile_95(new ArrayList<>());
            }
            return payload;
        }

        // Key = timestamp; value array is indexed by series.
        TreeMap<Long, double[]> pivotMap = new TreeMap<>();

        for (int seriesIdx = 0; seriesIdx < allSeriesPoints.size(); seriesIdx++) {
            for (double[] point : allSeriesPoints.get(seriesIdx)) {
                // Timestamps come back from the double pair by a cast, and the TreeMap keeps rows
                // in ascending time order.
                long ts = (long) point[0];
                if (!pivotMap.containsKey(ts)) {
                    // At most 10000 distinct timestamps are kept. Once full, new timestamps are
                    // skipped but points at already-known timestamps are still filled, so the
                    // earlier series decide which timestamps survive.
                    if (pivotMap.size() >= MAX_ALLOWED_TIMESTAMPS) {
                        continue;
                    }
                    double[] row = new double[seriesCount];
                    // NaN marks a missing point and later becomes null, so a real NaN value from
                    // the engine is also shown as missing.
                    Arrays.fill(row, Double.NaN);
                    pivotMap.put(ts, row);
                }
                // If one series has two points at the same timestamp, the later one overwrites the
                // earlier.
                pivotMap.get(ts)[seriesIdx] = point[1];
            }
        }

        // Build parallel rows: time-series entry + raw values for statistics
        List<List<Object>> chartDataRows = new ArrayList<>();
        List<List<Double>> seriesValues = new ArrayList<>();
        for (int i = 0; i < seriesCount; i++) {
            seriesValues.add(new ArrayList<Double>());
        }

        for (Map.Entry<Long, double[]> entry : pivotMap.entrySet()) {
            List<Object> row = new ArrayList<>();
            row.add(entry.getKey());
            double[] vals = entry.getValue();
            for (int seriesIdx = 0; seriesIdx < seriesCount; seriesIdx++) {
                if (Double.isNaN(vals[seriesIdx])) {
                    row.add(null);
                } else {
                    // Chart cells are rounded, but the statistics below use the unrounded values.
                    row.add(roundTwo(vals[seriesIdx]));
                    seriesValues.get(seriesIdx).add(vals[seriesIdx]);
                }
            }
            chartDataRows.add(row);
        }
        payload.setChart_data(chartDataRows);

        // Compute per-series statistics
        List<Double> mins = new ArrayList<>();
        List<Double> maxs = new ArrayList<>();
        List<Double> avgs = new ArrayList<>();
        List<Double> pVals = new ArrayList<>();

        for (int seriesIdx = 0; seriesIdx < seriesCount; seriesIdx++) {
            List<Double> vals = seriesValues.get(seriesIdx);
            // A series with no points reports 0.0 for every statistic so the lists stay aligned
            // with the legends.
            if (vals.isEmpty()) {
                mins.add(0.0); maxs.add(0.0); avgs.add(0.0); pVals.add(0.0);
            } else {
                double[] arr = vals.stream().mapToDouble(d -> d).toArray();
                DoubleSummaryStatistics stats = DoubleStream.of(arr).summaryStatistics();
                double min = stats.getMin();
                double max = stats.getMax();
                double avg = stats.getAverage();

                Percentile percentileCalc = new Percentile();
                // Computed with the Apache Commons Math Percentile estimator using its default
                // method.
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
        if (percentile == 98) {
            payload.setPercentile_98(pVals);
        } else if (percentile == 99) {
            payload.setPercentile_99(pVals);
        } else {
            payload.setPercentile_95(pVals);
        }

        return payload;
    }

    /**
     * Transforms an aggregate-mode response (TEXT chartType).
     *
	 * <ul>
	 *   <li>{@code resourceIds} set → use the entry matching {@code resourceIds[0]};
	 *       fall back to the first entry if it is missing.</li>
	 *   <li>{@code resourceIds} unset → take the first resource entry.</li>
	 * </ul>
	 *
	 * <p>Only the first metric entry of {@code getData()} is evaluated.
     */
    private static void transformAggregateResponse(MetricSeriesResponse engineResponse,
                                                    MetricVizWidgetDTO config,
                                                    WidgetMetricResponseDTO response) {
        Double aggregatedValue = null;

		// 1. Primary: strict single-metric lookup — only the first entry is evaluated.
		if (engineResponse.getData() != null && !engineResponse.getData().isEmpty()) {
			MetricDataEntry firstEntry = engineResponse.getData().get(0);
			if (firstEntry.getResources() != null && !firstEntry.getResources().isEmpty()) {
				List<ResourceDataEntry> resources = firstEntry.getResources();
				// The first configured resource ID is looked for. If the engine returned no entry
				// for it, the first entry is used instead, so some value is shown whenever any
				// resource has data.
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

		// 2. Threshold — evaluate before clearing structural fields
		if (aggregatedValue != null && config.getThresholdConfigDTO().hasThresholdConfigDTO()) {
			String thresholdStatus = evaluateThresholdStatus(aggregatedValue, config);
			response.setThresholdStatus(thresholdStatus);
		}

        // 3. Unit from engine metadata
        SeriesMetadata meta = engineResponse.getMetadata();
        // The unit is taken from the first metric's metadata; when it is absent the units field is
        // left unset.
        if (meta != null && meta.getMetrics() != null && !meta.getMetrics().isEmpty()) {
            MetricInfo firstMetric = meta.getMetrics().get(0);
            if (firstMetric != null && firstMetric.getUnit() != null) {
                List<String> unitList = new ArrayList<>();
                unitList.add(firstMetric.getUnit());
                response.setUnits(unitList);
            }
        }

		// 4. Clear structural fields — not populated for TEXT single-value response
        response.setLegends(null);
        response.setColorCodes(null);
        response.setChartData(null);
    }

    // ======================= Drill-Down Transformation =======================

    private static DrilldownResponse toDrilldownResponse(MetricSeriesResponse engineResponse,
                                                          MetricVizWidgetDTO config,
                                                          List<Long> resolvedResourceIds,
                                                          Map<Long, String> resourceNameMap) {
        DrilldownResponse response = new DrilldownResponse();
        response.setWidgetId(config.getWidgetId());
        response.setWidgetName(resolveWidgetName(config, engineResponse));
        response.setAggregationType(config.getAggregation());
        response.setTimePeriod(config.getTimePeriod());
        response.setResourceType(config.getResourceType());
        response.setGraphType(config.getGraphType());

        // Extract metric info
        SeriesMetadata meta = engineResponse.getMetadata();
        List<MetricDataEntry> dataList = engineResponse.getData();

        if (meta != null && meta.getMetrics() != null && !meta.getMetrics().isEmpty()) {
            MetricInfo firstMetric = meta.getMetrics().get(0);
            // The metric display name is preferred, with the internal name as fallback.
            response.setMetricName(firstMetric.getDisplayName() != null ? firstMetric.getDisplayName() : firstMetric.getName());
            response.setMetricId(firstMetric.getMetricId());
        }

        // Determine unit from metric metadata
        String unit = "";
        if (meta != null && meta.getMetrics() != null && !meta.getMetrics().isEmpty()) {
            MetricInfo mi = meta.getMetrics().get(0);
            if (mi.getUnit() != null) {
                unit = mi.getUnit();
            }
        }

        // Build drilldown resource entries from engine response
        Set<Long> engineReturnedIds = new HashSet<>();
        List<DrilldownResourceEntry> entries = new ArrayList<>();
        if (dataList != null) {
            for (MetricDataEntry mde : dataList) {
                if (mde.getResources() == null) continue;
                for (ResourceDataEntry rde : mde.getResources()) {
                    Long resId = rde.getResourceId();
                    engineReturnedIds.add(resId);
                    String resName = resolveResourceName(resId, meta, resourceNameMap);
                    Double value = rde.getAggregatedValue();
					// Only non-null values are rounded; resources without a value keep null and
					// sort last.
					if (value != null) value = roundTwo(value);
                    entries.add(new DrilldownResourceEntry(resId, resName, value, unit));
                }
            }
        }

        // Include resolved resources that the engine did not return data for
        if (resolvedResourceIds != null) {
            for (Long resId : resolvedResourceIds) {
                if (!engineReturnedIds.contains(resId)) {
                    String resName = resolveResourceName(resId, meta, resourceNameMap);
                    entries.add(new DrilldownResourceEntry(resId, resName, null, unit));
                }
            }
        }

        // Sort descending by value (null values last)
        entries.sort((a, b) -> {
            if (a.getValue() == null && b.getValue() == null) return 0;
            if (a.getValue() == null) return 1;
            if (b.getValue() == null) return -1;
            return Double.compare(b.getValue(), a.getValue());
        });

        if ("APM-Insight-Transaction".equals(config.getResourceType())) {
            populateParentIds(entries);
        }

        response.setResources(entries);
        AMLog.logClientWidgetInfo("toDrilldownResponse::widgetId=" + response.getWidgetId()
                + ", resources=" + entries.size()
                + " (engine returned " + engineReturnedIds.size()
                + ", resolved " + (resolvedResourceIds != null ? resolvedResourceIds.size() : 0) + ")");
        return response;
    }

    /**
     * Builds a DrilldownResponse without calling MetricEngine.
     * Used for resource types other than transactions.
     */
    private static DrilldownResponse toDrilldownResponseWithoutMetrics(MetricVizWidgetDTO config,
                                                                        List<Long> resolvedResourceIds,
                                                                        Map<Long, String> resourceNameMap) {
        DrilldownResponse response = new DrilldownResponse();
        response.setWidgetId(config.getWidgetId());
        response.setWidgetName(config.getDisplayName());
        response.setAggregationType(config.getAggregation());
        response.setTimePeriod(config.getTimePeriod());
        response.setResourceType(config.getResourceType());
        response.setGraphType(config.getGraphType());

        // Single metricId is provided directly from config
        if (config.getMetricIds() != null && !config.getMetricIds().isEmpty()) {
            response.setMetricId(config.getMetricIds().get(0));
        }

        // Build resource entries with null values (no metric data available)
        List<DrilldownResourceEntry> entries = new ArrayList<>();
        if (resolvedResourceIds != null) {
            for (Long resId : resolvedResourceIds) {
                // Falls back to the ID text when no name was collected for the resource.
                String resName = (resourceNameMap != null && resourceNameMap.containsKey(resId))
                        ? resourceNameMap.get(resId) : String.valueOf(resId);
                entries.add(new DrilldownResourceEntry(resId, resName, null, ""));
            }
        }
        response.setResources(entries);
        AMLog.logClientWidgetInfo("toDrilldownResponseWithoutMetrics::widgetId=" + response.getWidgetId()
                + ", resources=" + entries.size());
        return response;
    }

    /**
     * Prefers the name collected during resolution, then the engine's metadata, then the ID as a
     * string.
     */
    private static String resolveResourceName(Long resId, SeriesMetadata meta, Map<Long, String> resourceNameMap) {
        if (resourceNameMap != null && resourceNameMap.containsKey(resId)) {
            return resourceNameMap.get(resId);
        }
        ResourceInfo ri = findResourceInfo(meta, resId);
        if (ri != null && ri.getName() != null) {
            return ri.getName();
        }
        return String.valueOf(resId);
    }

    // ======================= Helpers =======================

    private static String resolveWidgetName(MetricVizWidgetDTO config, MetricSeriesResponse engineResponse) {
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

    /**
     * Linear scan that returns the first metadata entry with the ID, or null when metadata or its
     * list is absent.
     */
    private static MetricInfo findMetricInfo(SeriesMetadata meta, long metricId) {
        if (meta == null || meta.getMetrics() == null) {
            return null;
        }
        for (MetricInfo mi : meta.getMetrics()) {
            if (mi.getMetricId() == metricId) {
                return mi;
            }
        }
        return null;
    }

    /**
     * Same linear lookup for resources; a missing entry makes callers fall back to the ID text.
     */
    private static ResourceInfo findResourceInfo(SeriesMetadata meta, long resourceId) {
        if (meta == null || meta.getResources() == null) {
            return null;
        }
        for (ResourceInfo ri : meta.getResources()) {
            if (ri.getResourceId() == resourceId) {
                return ri;
            }
        }
        return null;
    }

    /**
     * Always returns a map with a "metrics" key, holding an empty list when the engine sent no
     * metadata, so the client can read it without null checks.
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
     * Converts List&lt;DataPoint&gt; to List&lt;double[]&gt; where [0]=timestamp, [1]=value.
     */
    private static List<double[]> toDoubleArrayPoints(List<DataPoint> points) {
        if (points == null || points.isEmpty()) {
            return new ArrayList<>();
        }
        List<double[]> result = new ArrayList<>(points.size());
        for (DataPoint dp : points) {
            result.add(new double[]{ dp.getTimestamp(), dp.getValue() });
        }
        return result;
    }

	/**
	 * Rounds half up to two decimals through Math.round. For example, 3.14159 becomes 3.14, but
	 * 1.005 becomes 1.0 because 1.005 times 100 is slightly below 100.5 in binary.
	 */
	private static double roundTwo(double value) {
		return Math.round(value * 100.0) / 100.0;
	}

    /** @return percentile from config, or DEFAULT_PERCENTILE (95) if unset/invalid */
    private static int resolvePercentile(MetricVizWidgetDTO config) {
        int p = config.getPercentile();
        return p > 0 ? p : DEFAULT_PERCENTILE;
    }

// ============ Additional Options Persistence (percentile + displayNameAutoGenerated) ============

    private static void persistAdditionalOptions(int widgetId, MetricVizWidgetDTO config) {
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
     * A missing percentile key, or any read or cast failure, sets 95. The auto-name flag is
     * changed only when the stored JSON contains it.
     */
    private static void readAdditionalOptions(int widgetId, MetricVizWidgetDTO config) {
        try {
            String utilColumn4 = WidgetDAO.readWidgetUtilColumn4(widgetId);
            HashMap<String, Object> configMap = DashboardUtil.getWidgetConfigValues(utilColumn4, String.valueOf(METRIC_VIZ_WIDGET_TYPE));
            if (configMap.containsKey("percentile")) {
                config.setPercentile((Integer) configMap.get("percentile"));
            } else {
                config.setPercentile(DEFAULT_PERCENTILE);
            }
            if (configMap.containsKey("displayNameAutoGenerated")) {
                config.setDisplayNameAutoGenerated((Boolean) configMap.get("displayNameAutoGenerated"));
            }
        } catch (Exception e) {
            AMLog.debug("readAdditionalOptions::Failed for widget " + widgetId + ", defaulting to " + DEFAULT_PERCENTILE + ": " + e.getMessage());
            config.setPercentile(DEFAULT_PERCENTILE);
        }
    }

    // ======================= Threshold Persistence & Evaluation =======================

	private static void persistThresholdConfigDTO(int widgetId, MetricVizWidgetDTO config) throws WidgetException {
		if (!config.getThresholdConfigDTO().hasThresholdConfigDTO()) {
			return;
		}
		validateThresholdConfigDTO(config);
		try {
			WidgetDAO.insertThresholdConfigDTO(widgetId, config.getThresholdConfigDTO());
		} catch (Exception e) {
			throw new WidgetException(WidgetErrorCode.WIDGET_PERSIST_FAILED
					.setInfo("className", "MetricVizWidget")
					.setInfo("operation", "insertThresholdConfigDTO")
					.setInfo("widgetId", widgetId)
					.setInfo("reason", e.getMessage()), e);
		}
	}

	/**
	 * Updates an existing threshold row or inserts a new one. When the config has no threshold the
	 * stored row is deleted, so clearing thresholds in the editor takes effect.
	 */
	private static void upsertThresholdConfigDTO(int widgetId, MetricVizWidgetDTO config) throws WidgetException {
		if (config.getThresholdConfigDTO().hasThresholdConfigDTO()) {
			validateThresholdConfigDTO(config);
			try {
				if (WidgetDAO.hasThresholdConfigDTO(widgetId)) {
					WidgetDAO.updateThresholdConfigDTO(widgetId, config.getThresholdConfigDTO());
				} else {
					WidgetDAO.insertThresholdConfigDTO(widgetId, config.getThresholdConfigDTO());
				}
			} catch (Exception e) {
				throw new WidgetException(WidgetErrorCode.WIDGET_PERSIST_FAILED
						.setInfo("className", "MetricVizWidget")
						.setInfo("operation", "upsertThresholdConfigDTO")
						.setInfo("widgetId", widgetId)
						.setInfo("reason", e.getMessage()), e);
			}
		} else {
			WidgetDAO.deleteThresholdConfigDTO(widgetId);
		}
	}

	/**
	 * Each operator must come with its value and each value with its operator, both values must be
	 * finite, and with the same operator on both they must be ordered. For example, "ge" critical
	 * 50 with "ge" warning 80 is rejected. Pairs with different operators are not compared.
	 */
	private static void validateThresholdConfigDTO(MetricVizWidgetDTO config) {
		String critOp = config.getThresholdConfigDTO().getCriticalOperator();
		Double critVal = config.getThresholdConfigDTO().getCriticalValue();
		String warnOp = config.getThresholdConfigDTO().getWarningOperator();
		Double warnVal = config.getThresholdConfigDTO().getWarningValue();

		// Both-or-none validation
		if (SecurityUtil.isValid(critOp) != (critVal != null)) {
			throw new WidgetException(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE
					.setInfo("className", "MetricVizWidget")
					.setInfo("field", "criticalOperator/criticalValue")
					.setInfo("reason", "criticalOperator and criticalValue must both be provided or both absent"));
		}
		if (SecurityUtil.isValid(warnOp) != (warnVal != null)) {
			throw new WidgetException(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE
					.setInfo("className", "MetricVizWidget")
					.setInfo("field", "warningOperator/warningValue")
					.setInfo("reason", "warningOperator and warningValue must both be provided or both absent"));
		}

		// Reject NaN / Infinite threshold values
		if (critVal != null && !Double.isFinite(critVal)) {
			throw new WidgetException(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE
					.setInfo("className", "MetricVizWidget")
					.setInfo("field", "criticalValue")
					.setInfo("reason", "criticalValue must be a finite number"));
		}
		if (warnVal != null && !Double.isFinite(warnVal)) {
			throw new WidgetException(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE
					.setInfo("className", "MetricVizWidget")
					.setInfo("field", "warningValue")
					.setInfo("reason", "warningValue must be a finite number"));
		}

		// Same operator: critical must not be in the wrong direction
		if (SecurityUtil.isValid(critOp) && SecurityUtil.isValid(warnOp) && critVal != null && warnVal != null
				&& critOp.equals(warnOp)) {
			if ("ge".equals(critOp) && critVal < warnVal) {
				throw new WidgetException(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE
						.setInfo("className", "MetricVizWidget")
						.setInfo("field", "criticalValue")
						.setInfo("reason", "For ge operator: criticalValue must be >= warningValue"));
			}
			if ("le".equals(critOp) && critVal > warnVal) {
				throw new WidgetException(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE
						.setInfo("className", "MetricVizWidget")
						.setInfo("field", "criticalValue")
						.setInfo("reason", "For le operator: criticalValue must be <= warningValue"));
			}
		}
	}

	/**
	 * Critical is checked before warning. For example, with "ge" critical 90 and warning 70, a
	 * value of 95 is CRITICAL, 75 is WARNING and 50 is NORMAL.
	 */
	private static String evaluateThresholdStatus(double metricValue, MetricVizWidgetDTO config) {
		if (SecurityUtil.isValid(config.getThresholdConfigDTO().getCriticalOperator()) && config.getThresholdConfigDTO().getCriticalValue() != null) {
			if (breachesThreshold(metricValue, config.getThresholdConfigDTO().getCriticalOperator(), config.getThresholdConfigDTO().getCriticalValue())) {
				return "CRITICAL";
			}
		}
		if (SecurityUtil.isValid(config.getThresholdConfigDTO().getWarningOperator()) && config.getThresholdConfigDTO().getWarningValue() != null) {
			if (breachesThreshold(metricValue, config.getThresholdConfigDTO().getWarningOperator(), config.getThresholdConfigDTO().getWarningValue())) {
				return "WARNING";
			}
		}
        return "NORMAL";
    }

    /**
     * Returns true if {@code value} breaches the threshold defined by {@code operator} and {@code threshold}.
     * <ul>
     *   <li>ge → breach when value >= threshold</li>
     *   <li>le → breach when value <= threshold</li>
     * </ul>
     */
    private static boolean breachesThreshold(double value, String operator, double threshold) {
        if ("ge".equals(operator)) {
            return value >= threshold;
        }
        if ("le".equals(operator)) {
            return value <= threshold;
        }
        return false;
    }
}
