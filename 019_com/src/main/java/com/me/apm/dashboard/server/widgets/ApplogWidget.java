/*
 * Runs an AppLog dashboard widget. It stores which saved search, log type, log profile and chart
 * type a widget uses, and at read time it runs that saved search's query over a time window and
 * shapes the result into an ApplogWidgetDataDTO. create, updateConfig and initializeConfig check
 * the context and save a config row through ApplogWidgetDAO, while display name, description,
 * report period and layout width go through WidgetDAO. getData either forwards the request to a
 * managed server or builds the query locally and chooses a trend or raw search. Report periods
 * always pass through normalizeReportPeriod before they are stored or turned into a millisecond
 * range.
 */
package com.me.apm.dashboard.server.widgets;

import com.adventnet.appmanager.applog.persistence.SavedSearchDBUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMLuceneSearchUtil;
import com.adventnet.appmanager.util.ApplogQueryHelper;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.common.api.constants.TimePeriod;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.dao.ApplogWidgetDAO;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetErrorContext;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.ApplogWidgetConfigDTO;
import com.me.apm.dashboard.server.model.ApplogWidgetDTO;
import com.me.apm.dashboard.server.model.ApplogWidgetDataDTO;
import com.me.apm.dashboard.server.model.WidgetDTO;
import com.talrazo.applog.wrapper.handler.LogTypeHandler;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Semaphore;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplogWidget extends Widget {

    /**
     * Period used when the stored or requested value is null or blank; normalizeReportPeriod
     * returns it as is.
     */
    private static final String DEFAULT_REPORT_PERIOD = "D";
    /**
     * Prefix for custom ranges. The bare value is rejected by resolveTimeRange; only the forms
     * "CR/start/end" or "CR/date/time/date/time" give a range.
     */
    private static final String CUSTOM_REPORT_PERIOD = "CR";

    /**
     * Size of the shared permit pool below, so at most this many local AppLog searches run at the
     * same moment in this JVM.
     */
    private static final int MAX_CONCURRENT_FETCHES = 4;

    // Fair semaphore limiting concurrent AppLog searches across all widgets
    private static final Semaphore FETCH_PERMITS = new Semaphore(MAX_CONCURRENT_FETCHES, true);

    /**
     * getApplogContext casts the inherited context field to ApplogWidgetDTO, and this
     * constructor's parameter type is what keeps that cast valid.
     */
    public ApplogWidget(ApplogWidgetDTO context) {
        super(context);
    }

    private ApplogWidgetDTO getApplogContext() {
        return (ApplogWidgetDTO) context;
    }

    // ----------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------
    @Override
    public void create() throws WidgetException {
        // All checks run before super.create, so a missing field or a chart type the saved search
        // cannot draw throws before anything is saved. The config row is inserted only after the
        // base row exists.
        ApplogWidgetDTO ctx = getApplogContext();
        validate(ctx);
        validateChartTypeForSavedSearch(ctx.getSavedSearchId(), ctx.getChartType());
        // The normalized period is written back onto the context, so later reads of ctx see the
        // same form that resolveTimeRange accepts.
        ctx.setTimePeriod(normalizeReportPeriod(ctx.getTimePeriod()));
        super.create();
        try {
            long now = System.currentTimeMillis();
            ApplogWidgetConfigDTO config = new ApplogWidgetConfigDTO();
            config.setWidgetId(ctx.getWidgetId());
            config.setDashboardId(ctx.getDashboardId());
            config.setLogTypeId(ctx.getLogTypeId());
            config.setLogProfileId(ctx.getLogProfileId());
            config.setSavedSearchId(ctx.getSavedSearchId());
            config.setChartType(ctx.getChartType());
            config.setCreatedTime(now);
            config.setModifiedTime(now);
            ApplogWidgetDAO.insertConfig(config);
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED).setInfo("className", "ApplogWidget").setInfo("operation", "create").setInfo("widgetId", widgetId).setInfo("reason", e.getMessage()), e);
        }
    }

    @Override
    public ApplogWidgetDataDTO getData(WidgetDTO context) throws WidgetException {
        try {
            ApplogWidgetDTO ctx = getApplogContext();
            // On the admin server, a widget with a positive server id is never searched locally.
            // The call goes to that server's own widget endpoint, and its reply is turned back
            // into the same DTO.
            if (EnterpriseUtil.isAdminServer() && ctx.getServerId() != null && ctx.getServerId() > 0) {
                String probeUri = "/api/v3/dashboards/" + ctx.getDashboardId() + "/widgets/" + ctx.getWidgetId();

                HashMap<String, String> probeParams = new HashMap<>();
                if (ctx.getRuntimeTimePeriod() != null) {
                    probeParams.put("timestamp", ctx.getRuntimeTimePeriod());
                }
                // The filter is checked here without log type metadata. If the check returns null,
                // the queryfilter parameter is left out, just as when no filter was given.
                String validatedQueryFilter = validateRuntimeQueryFilter(ctx.getRuntimeQueryFilter());
                if (validatedQueryFilter != null) {
                    probeParams.put("queryfilter", validatedQueryFilter);
                }

                String response = forwardToProbe(ctx.getServerId(), probeUri, "GET", probeParams);
                return parseProbeWidgetResponse(response);
            }
            // resolveTypeConfig may return the context object itself, so the runtime period set on
            // the next lines can also change the context for this call.
            ApplogWidgetDTO typeConfig = resolveTypeConfig();
            if (ctx.getRuntimeTimePeriod() != null) {
                typeConfig.setTimePeriod(ctx.getRuntimeTimePeriod());
            }

            // Throws WIDGET_CONFIG_NOT_FOUND unless a positive saved search id leads to a
            // non-blank SEARCH_QUERY, so no search runs without a stored query.
            String searchQuery = resolveExecutableQuery(typeConfig);
            if (ctx.getRuntimeQueryFilter() != null) {
                // The filter is checked twice: first on its own, and then against the fields of
                // the widget's log type. Only a filter that passes both checks is appended to the
                // saved query.
                String validatedQueryFilter = validateRuntimeQueryFilter(ctx.getRuntimeQueryFilter());
                if (validatedQueryFilter != null) {
                    Properties logType;
                    try {
                        logType = LogTypeHandler.getLogType(typeConfig.getLogTypeId());
                    } catch (Exception e) {
                        // If the log type's field metadata cannot be loaded, the error is reported
                        // as an unsupported queryfilter value and not as a generic error.
                        throw new WidgetException(WidgetErrorCode.WIDGET_UNSUPPORTED_VALUE
                                .setInfo("field", "queryfilter")
                                .setInfo("reason", "AppLog field metadata is unavailable"), e);
                    }
                    validatedQueryFilter = ApplogWidgetQueryFilter.validate(validatedQueryFilter, logType);
                    searchQuery = appendRuntimeQueryFilter(searchQuery, validatedQueryFilter);
                }
            }
            // If the query has no display details, queryType stays null, neither branch below
            // matches, and the widget takes the non-time-series path.
            Map<String, Object> queryDetails = AMLuceneSearchUtil.getQueryDisplayDetails(searchQuery);
            String queryType = queryDetails != null
                    ? (String) queryDetails.get("widgetType")
                    : null;
            // A vTable query is always fetched as a trend. An aggregation query is fetched as a
            // trend only for bar, line or area charts, and only when it has no group-by or it has
            // a timeslice. For example, an aggregation with a group-by and no timeslice drawn as
            // "line" gives false, so it falls through to the raw trend branch below.
            boolean timeSeries = false;
            if ("vTable".equalsIgnoreCase(queryType)) {
                timeSeries = true;
            } else if ("aggregation".equalsIgnoreCase(queryType)) {
                boolean trendChart = isTrendChartType(typeConfig.getChartType());
                timeSeries = trendChart && (!ApplogQueryHelper.hasGroupBy(searchQuery) || ApplogQueryHelper.hasTimeslice(searchQuery));
            }
            // The flag chosen above decides which search runs: getAppTrendData for a trend,
            // getRawAppData otherwise.
            Map<?, ?> searchResult = fetchApplogDataThrottled(searchQuery, typeConfig, timeSeries);
            ApplogWidgetDataDTO responseData = new ApplogWidgetDataDTO();
            responseData.setWidgetId(widgetId);
            responseData.setSavedSearchId(typeConfig.getSavedSearchId());
            responseData.setLogTypeId(typeConfig.getLogTypeId());
            responseData.setLogProfileId(typeConfig.getLogProfileId());
            responseData.setChartType(typeConfig.getChartType());
            responseData.setQueryType(queryType);
            responseData.setTimePeriod(typeConfig.getTimePeriod());
            responseData.setIsDefault(typeConfig.getIsDefault());
            // In a trend result whose "data" is a list, each entry is copied and tagged with the
            // chart type. The copied result map carries these tagged entries so that data and
            // series match, and the search result itself is left unchanged.
            if (timeSeries) {
                List<?> series = extractTrendSeries(searchResult, typeConfig.getChartType());
                if (searchResult.get("data") instanceof List) {
                    Map<Object, Object> trendData = new LinkedHashMap<>(searchResult);
                    trendData.put("data", series);
                    responseData.setData(trendData);
                } else {
                    responseData.setData(searchResult);
                }
                responseData.setSeries(series);
            } else if (isTrendChartType(typeConfig.getChartType())) {
                responseData.setData(searchResult);
                responseData.setSeries(extractRawTrendSeries(searchResult));
            } else {
                // Other charts get the first row of the result, and the series is read from that
                // row's aggregationData.
                Object raw = extractRawPayload(searchResult);
                responseData.setData(raw);
                responseData.setSeries(extractSeries(raw));
            }
            return responseData;
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(WidgetErrorCode.WIDGET_GENERIC_ERROR.setInfo("className", "ApplogWidget").setInfo("operation", "getData").setInfo("widgetId", widgetId).setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * Gives one of three reasons under WIDGET_CONFIG_NOT_FOUND: no positive saved search id, no
     * saved search row, or a row whose SEARCH_QUERY is null or blank. A non-string SEARCH_QUERY is
     * turned into a string, not rejected.
     */
    private String resolveExecutableQuery(ApplogWidgetDTO config) throws Exception {
        Long savedSearchId = config.getSavedSearchId();
        if (savedSearchId != null && savedSearchId > 0) {
            Map<String, Object> savedSearch = SavedSearchDBUtil.getSavedSearch(savedSearchId);
            if (savedSearch != null && !savedSearch.isEmpty()) {
                Object queryObj = savedSearch.get("SEARCH_QUERY");
                if (queryObj != null && !String.valueOf(queryObj).trim().isEmpty()) {
                    return String.valueOf(queryObj);
                }
                throw new WidgetException(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND.setInfo("className", "ApplogWidget").setInfo("operation", "getData").setInfo("widgetId", widgetId).setInfo("reason", "Saved search has no query: " + savedSearchId));
            }
            throw new WidgetException(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND.setInfo("className", "ApplogWidget").setInfo("operation", "getData").setInfo("widgetId", widgetId).setInfo("reason", "Linked saved search not found: " + savedSearchId));
        }
        throw new WidgetException(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND.setInfo("className", "ApplogWidget").setInfo("operation", "getData").setInfo("widgetId", widgetId).setInfo("reason", "Widget has no linked saved search"));
    }

    /**
     * Logs the queue state before blocking, then logs entry and exit with the time taken. The time
     * is measured from when the permit was granted, so waiting is not counted.
     */
    private Map<?, ?> fetchApplogDataThrottled(String searchQuery, ApplogWidgetDTO config, boolean timeSeries) throws Exception {
        String threadName = Thread.currentThread().getName();
        AMLog.logClientWidgetInfo("ApplogWidget :: fetchApplogDataThrottled() :: Waiting for permit. widgetId=" + widgetId + ", thread=" + threadName + ", availablePermits=" + FETCH_PERMITS.availablePermits() + ", queued=" + FETCH_PERMITS.getQueueLength());
        try {
            // Acquired outside the try, so the finally below releases only a permit this thread
            // actually holds. An interrupted wait never releases a permit it did not get.
            FETCH_PERMITS.acquire();
        } catch (InterruptedException e) {
            // Sets the interrupt flag again before throwing, so callers further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new WidgetException(WidgetErrorCode.WIDGET_GENERIC_ERROR.setInfo("className", "ApplogWidget").setInfo("operation", "getData").setInfo("widgetId", widgetId).setInfo("reason", "Interrupted while waiting to fetch AppLog data"), e);
        }
        long start = System.currentTimeMillis();
        AMLog.logClientWidgetInfo("ApplogWidget :: fetchApplogDataThrottled() :: Entry. widgetId=" + widgetId + ", thread=" + threadName + ", timeSeries=" + timeSeries);
        try {
            return fetchApplogData(searchQuery, config, timeSeries);
        } finally {
            FETCH_PERMITS.release();
            AMLog.logClientWidgetInfo("ApplogWidget :: fetchApplogDataThrottled() :: Exit. widgetId=" + widgetId + ", thread=" + threadName + ", timeTakenMs=" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Loads the log type properties and the millisecond range for the config's period, and passes
     * both to the trend search or the raw search.
     */
    private static Map<?, ?> fetchApplogData(String searchQuery, ApplogWidgetDTO config, boolean timeSeries) throws Exception {
        AMLuceneSearchUtil searchUtil = AMLuceneSearchUtil.getInstance();
        java.util.Properties logType = LogTypeHandler.getLogType(config.getLogTypeId());
        // This range covers normalization, custom CR ranges and named periods, and a bad period
        // throws WIDGET_INVALID_TIME_PERIOD before any search starts.
        long[] timeRange = resolveTimeRange(config.getTimePeriod());
        if (timeSeries) {
            return searchUtil.getAppTrendData(searchQuery, timeRange[0], timeRange[1], logType);
        }
        return searchUtil.getRawAppData(searchQuery, 1, 100, Boolean.TRUE, new JSONObject(), timeRange[0], timeRange[1], logType);
    }

    /**
     * Case-insensitive match on bar, line or area. A null chart type gives false.
     */
    private static boolean isTrendChartType(String chartType) {
        return "bar".equalsIgnoreCase(chartType) || "line".equalsIgnoreCase(chartType) || "area".equalsIgnoreCase(chartType);
    }

    /**
     * Null or empty input gives a new empty map. A non-empty "data" list gives only its first
     * element. Any other shape returns the whole map unchanged.
     */
    private static Object extractRawPayload(Map<?, ?> searchResult) {
        if (searchResult == null || searchResult.isEmpty()) {
            return new HashMap<>();
        }
        Object data = searchResult.get("data");
        if (data instanceof List && !((List<?>) data).isEmpty()) {
            return ((List<?>) data).get(0);
        }
        return searchResult;
    }

    /**
     * Normalizes first, so " cr/1000/5000 " becomes "CR/1000/5000" and is parsed as a custom
     * range. Named periods go to TimePeriod, and if it fails for any reason the error becomes
     * WIDGET_INVALID_TIME_PERIOD.
     */
    private static long[] resolveTimeRange(String timePeriod) throws WidgetException {
        String normalizedTimePeriod = normalizeReportPeriod(timePeriod);

        if (normalizedTimePeriod.startsWith(CUSTOM_REPORT_PERIOD + "/")) {
            return parseCustomRange(normalizedTimePeriod);
        }
        if (CUSTOM_REPORT_PERIOD.equals(normalizedTimePeriod)) {
            throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD.setInfo("className", "ApplogWidget").setInfo("timePeriod", timePeriod).setInfo("reason", "Custom range must use format CR/<startTimeMs>/<endTimeMs>"));
        }
        try {
            return TimePeriod.getTimeRangeInMillis(normalizedTimePeriod);
        } catch (Exception e) {
            throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD.setInfo("className", "ApplogWidget").setInfo("timePeriod", timePeriod).setInfo("reason", "Unsupported time period"));
        }
    }

    /**
     * Splitting on "/" gives either three parts (CR, start ms, end ms) or five parts (CR, start
     * date, start time, end date, end time, in dd.MM.yyyy and HH.mm). Five-part times are read in
     * the JVM's default zone. For example, "CR/1000/5000" gives {1000, 5000}.
     */
    private static long[] parseCustomRange(String timePeriod) throws WidgetException {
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
                throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD.setInfo("className", "ApplogWidget").setInfo("timePeriod", timePeriod).setInfo("reason", "Invalid custom range format. Expected: CR/<startTimeMs>/<endTimeMs>"));
            }
            // An empty or backwards range is rejected, so start == end fails as well.
            if (endTime <= startTime) {
                throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD.setInfo("className", "ApplogWidget").setInfo("timePeriod", timePeriod).setInfo("reason", "End time must be after start time"));
            }
            // 90 days is 7,776,000,000 ms. A span exactly this long is accepted, and one
            // millisecond more is rejected.
            long maxRangeMs = 90L * 24 * 60 * 60 * 1000;
            if (endTime - startTime > maxRangeMs) {
                throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD.setInfo("className", "ApplogWidget").setInfo("timePeriod", timePeriod).setInfo("reason", "Custom time range must not exceed 90 days"));
            }
            return new long[]{startTime, endTime};
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_TIME_PERIOD.setInfo("className", "ApplogWidget").setInfo("timePeriod", timePeriod).setInfo("reason", "Failed to parse custom range: " + e.getMessage()));
        }
    }

    @Override
    public void updateConfig() throws WidgetException {
        try {
            ApplogWidgetDTO ctx = getApplogContext();
            // With no stored config, this call becomes a first-time setup. initializeConfig
            // inserts the row, and the early return stops super.updateConfig from running a second
            // time at the end.
            ApplogWidgetConfigDTO existing = ApplogWidgetDAO.getConfig(ctx.getWidgetId());
            if (existing == null) {
                initializeConfig(ctx);
                super.updateConfig();
                return;
            }
            // A partial update is filled in from the stored config. A dashboard id of zero or less
            // counts as unset, and a null for any other field keeps the stored value.
            if (ctx.getDashboardId() <= 0) {
                ctx.setDashboardId(existing.getDashboardId());
            }
            if (ctx.getLogTypeId() == null) {
                ctx.setLogTypeId(existing.getLogTypeId());
            }
            if (ctx.getLogProfileId() == null) {
                ctx.setLogProfileId(existing.getLogProfileId());
            }
            if (ctx.getSavedSearchId() == null) {
                ctx.setSavedSearchId(existing.getSavedSearchId());
            }
            if (ctx.getChartType() == null) {
                ctx.setChartType(existing.getChartType());
            }
            if (ctx.getTimePeriod() == null) {
                // A missing period is read from the widget's stored report period and normalized.
                // If that is blank too, it becomes the default period.
                ctx.setTimePeriod(normalizeReportPeriod(WidgetDAO.readWidgetReportPeriod(ctx.getWidgetId())));
            }
            // Default widgets skip the full check, because only their chart type may change below.
            // For other widgets, a new saved search id causes the log type to be taken again from
            // that search's query before the check runs.
            if (!existing.isDefault()) {
                if (ctx.getSavedSearchId() != null && !ctx.getSavedSearchId().equals(existing.getSavedSearchId())) {
                    resolveSavedSearchLogType(ctx);
                }
                validate(ctx);
                validateChartTypeForSavedSearch(ctx.getSavedSearchId(), ctx.getChartType());
            }
            String displayName = ctx.getDisplayName();
            String description = ctx.getDescription();
            // Only missing names are read from the stored widget row, so a partial update keeps
            // the current display name and description.
            if (displayName == null || description == null) {
                Map<String, String> widgetMeta = WidgetDAO.readWidgetMeta(ctx.getWidgetId());
                if (displayName == null) {
                    displayName = widgetMeta.get("DISPLAYNAME");
                }
                if (description == null) {
                    description = widgetMeta.get("DESCRIPTION");
                }
            }
            WidgetDAO.updateWidgetRow(ctx.getWidgetId(), displayName, description, null, null);
            // Default widgets keep their stored saved search. A new chart type is checked against
            // that search and saved alone, and a null chart type leaves the config unchanged.
            if (existing.isDefault()) {
                String chartType = ctx.getChartType();
                if (chartType != null) {
                    validateChartTypeForSavedSearch(existing.getSavedSearchId(), chartType);
                    ApplogWidgetDAO.updateChartType(ctx.getWidgetId(), chartType);
                    // The width changes only when the chart type moves into or out of "number".
                    // For example, line to number changes the width, and line to bar does not.
                    if ("number".equalsIgnoreCase(existing.getChartType()) != "number".equalsIgnoreCase(chartType)) {
                        WidgetDAO.updateApplogWidgetWidth(existing.getDashboardId(), ctx.getWidgetId(), chartType);
                    }
                }
            } else {
                // For other widgets, the merged log type, profile, saved search and chart type
                // replace the stored values, with a fresh modified time.
                ApplogWidgetConfigDTO config = new ApplogWidgetConfigDTO();
                config.setWidgetId(ctx.getWidgetId());
                config.setLogTypeId(ctx.getLogTypeId());
                config.setLogProfileId(ctx.getLogProfileId());
                config.setSavedSearchId(ctx.getSavedSearchId());
                config.setChartType(ctx.getChartType());
                config.setModifiedTime(System.currentTimeMillis());
                ApplogWidgetDAO.updateConfig(config);
                if ("number".equalsIgnoreCase(existing.getChartType()) != "number".equalsIgnoreCase(ctx.getChartType())) {
                    WidgetDAO.updateApplogWidgetWidth(existing.getDashboardId(), ctx.getWidgetId(), ctx.getChartType());
                }
            }
            // Normalized again so the context leaves in the same form that create stores.
            ctx.setTimePeriod(normalizeReportPeriod(ctx.getTimePeriod()));
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR).setInfo("className", "ApplogWidget").setInfo("operation", "updateConfig").setInfo("widgetId", widgetId).setInfo("reason", e.getMessage()), e);
        }
        // Runs only when the try above completes; any failure has already thrown.
        super.updateConfig();
    }

    /**
     * Before it writes anything, it requires that the widget id is an AppLog query widget and is
     * mapped to the given dashboard. The log type is always taken from the saved search query, not
     * from the caller.
     */
    private void initializeConfig(ApplogWidgetDTO ctx) throws Exception {
        if (WidgetDAO.getWidgetType(ctx.getWidgetId()) != WidgetTypes.APPLOG_QUERY_WIDGET.getType() || !WidgetDAO.isWidgetMappedToDashboard(ctx.getDashboardId(), ctx.getWidgetId())) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND).setInfo("widgetId", ctx.getWidgetId()).setInfo("dashboardId", ctx.getDashboardId()));
        }
        resolveSavedSearchLogType(ctx);
        validate(ctx);
        validateChartTypeForSavedSearch(ctx.getSavedSearchId(), ctx.getChartType());
        ctx.setTimePeriod(normalizeReportPeriod(ctx.getTimePeriod() != null ? ctx.getTimePeriod() : WidgetDAO.readWidgetReportPeriod(ctx.getWidgetId())));
        // Called only for its check. A period that cannot become a range throws
        // WIDGET_INVALID_TIME_PERIOD before the config row is inserted, and the range itself is
        // discarded.
        resolveTimeRange(ctx.getTimePeriod());
        if (ctx.getDisplayName() == null || ctx.getDescription() == null) {
            Map<String, String> widgetMeta = WidgetDAO.readWidgetMeta(ctx.getWidgetId());
            if (ctx.getDisplayName() == null) {
                ctx.setDisplayName(widgetMeta.get("DISPLAYNAME"));
            }
            if (ctx.getDescription() == null) {
                ctx.setDescription(widgetMeta.get("DESCRIPTION"));
            }
        }
        long now = System.currentTimeMillis();
        ApplogWidgetConfigDTO config = new ApplogWidgetConfigDTO();
        config.setWidgetId(ctx.getWidgetId());
        config.setDashboardId(ctx.getDashboardId());
        config.setLogTypeId(ctx.getLogTypeId());
        config.setLogProfileId(ctx.getLogProfileId());
        config.setSavedSearchId(ctx.getSavedSearchId());
        config.setChartType(ctx.getChartType());
        config.setCreatedTime(now);
        config.setModifiedTime(now);
        ApplogWidgetDAO.insertConfig(config);
        // Unlike updateConfig, the width is always set here, because the widget had no config
        // before.
        WidgetDAO.updateApplogWidgetWidth(ctx.getDashboardId(), ctx.getWidgetId(), ctx.getChartType());
    }

    /**
     * The context needs a saved search id first, because resolveExecutableQuery throws without
     * one. The log type id it had before is overwritten by the value found from the query's log
     * type.
     */
    private void resolveSavedSearchLogType(ApplogWidgetDTO ctx) throws Exception {
        String query = resolveExecutableQuery(ctx);
        ctx.setLogTypeId(ApplogWidgetDAO.resolveLogTypeId(ApplogQueryHelper.extractLogTypeValue(query)));
    }

    @Override
    public void deleteConfig() throws WidgetException {
        try {
            // Removes only the AppLog config row for this widget, and any failure is reported as
            // WIDGET_DB_ERROR.
            ApplogWidgetDAO.deleteConfig(widgetId);
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR).setInfo("className", "ApplogWidget").setInfo("operation", "deleteConfig").setInfo("widgetId", widgetId).setInfo("reason", e.getMessage()), e);
        }
    }

    @Override
    protected ApplogWidgetDTO resolveTypeConfig() throws Exception {
        ApplogWidgetDTO ctx = getApplogContext();
        if (ctx.hasConfig()) {
            return ctx;
        }
        try {
            ApplogWidgetConfigDTO stored = ApplogWidgetDAO.getConfig(widgetId);
            if (stored == null) {
                return new ApplogWidgetDTO();
            }
            ApplogWidgetDTO config = new ApplogWidgetDTO();
            config.setWidgetId(widgetId);
            config.setDashboardId(stored.getDashboardId());
            config.setWidgetType(context.getWidgetType());
            config.setUser(context.getUser());
            config.setLogTypeId(stored.getLogTypeId());
            config.setLogProfileId(stored.getLogProfileId());
            config.setSavedSearchId(stored.getSavedSearchId());
            config.setChartType(stored.getChartType());
            config.setIsDefault(stored.isDefault());
            config.setSearchQuery(stored.getSearchQuery());
            config.setTimePeriod(normalizeReportPeriod(WidgetDAO.readWidgetReportPeriod(widgetId)));
            return config;
        } catch (WidgetException e) {
            throw e;
        } catch (Exception e) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR).setInfo("className", "ApplogWidget").setInfo("operation", "resolveTypeConfig").setInfo("widgetId", widgetId).setInfo("reason", e.getMessage()), e);
        }
    }

    /**
     * Public and static so it can run without a widget instance. It loads the saved search, gets
     * the chart types its query supports, and requires a case-insensitive match. A null chart type
     * never matches, so it throws WIDGET_INVALID_CHART_TYPE.
     */
    public static void validateChartTypeForSavedSearch(Long savedSearchId, String chartType) throws WidgetException {
        if (savedSearchId != null && savedSearchId > 0) {
            try {
                Map<String, Object> savedSearch = SavedSearchDBUtil.getSavedSearch(savedSearchId);
                if (savedSearch == null || savedSearch.isEmpty()) {
                    throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND).setInfo("savedSearchId", savedSearchId));
                }
                Object queryValue = savedSearch.get("SEARCH_QUERY");
                if (!(queryValue instanceof String) || ((String) queryValue).trim().isEmpty()) {
                    throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND).setInfo("savedSearchId", savedSearchId));
                }
                String query = (String) queryValue;
                HashMap<String, Object> queryDetails = AMLuceneSearchUtil.getQueryDisplayDetails(query);

                @SuppressWarnings("unchecked")
                List<String> possible = (List<String>) queryDetails.get("possibleChartTypes");

                // A query that lists no possible chart types rejects every chart type, not just
                // the one requested.
                if (possible == null || possible.isEmpty()) {
                    throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_INVALID_CHART_TYPE).setInfo("chartType", chartType));
                }

                boolean valid = possible.stream().anyMatch(p -> p.equalsIgnoreCase(chartType));
                if (!valid) {
                    throw new WidgetException(WidgetErrorCode.WIDGET_INVALID_CHART_TYPE.setInfo("chartType", chartType).setInfo("possibleChartTypes", possible));
                }
            } catch (WidgetException e) {
                throw e;
            } catch (Exception e) {
                throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_DB_ERROR).setInfo("operation", "validateChartTypeForSavedSearch").setInfo("savedSearchId", savedSearchId), e);
            }
        } else {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_CONFIG_NOT_FOUND).setInfo("savedSearchId", savedSearchId));
        }
    }

    /**
     * Requires a positive log type id, a positive saved search id and a non-blank chart type,
     * checked in that order. The first one missing is named in the error's field info.
     */
    private static void validate(ApplogWidgetDTO ctx) throws WidgetException {
        if (ctx.getLogTypeId() == null || ctx.getLogTypeId() <= 0) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED).setInfo("field", "logTypeId"));
        }
        if (ctx.getSavedSearchId() == null || ctx.getSavedSearchId() <= 0) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED).setInfo("field", "savedSearchId"));
        }
        if (ctx.getChartType() == null || ctx.getChartType().trim().isEmpty()) {
            throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_FIELD_REQUIRED).setInfo("field", "chartType"));
        }
    }

    /**
     * Returns the row's aggregationData list exactly as stored, or an empty list when the input is
     * not a map or that key holds no list.
     */
    private static List<Map<String, Object>> extractSeries(Object raw) {
        if (!(raw instanceof Map)) {
            return Collections.emptyList();
        }
        Map<?, ?> resultMap = (Map<?, ?>) raw;
        Object aggregationData = resultMap.get("aggregationData");
        if (aggregationData instanceof List) {
            try {
                return (List<Map<String, Object>>) aggregationData;
            } catch (ClassCastException ex) {
                AMLog.logClientWidgetErr("ApplogWidget::extractSeries::Unexpected aggregationData type: " + ex.getMessage());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Handles two shapes. When "data" is a list of maps, each map is copied and given a "type"
     * key. Otherwise each string key with a list value becomes one series: for example, {"errors":
     * [..]} with chart type "bar" gives [{type: bar, seriesname: errors, data: [..]}]. Any other
     * entry throws IllegalArgumentException.
     */
    private static List<?> extractTrendSeries(Map<?, ?> trendResult, String chartType) {
        if (trendResult == null || trendResult.isEmpty()) {
            return Collections.emptyList();
        }
        Object data = trendResult.get("data");
        if (data instanceof List) {
            List<Map<Object, Object>> series = new ArrayList<>();
            for (Object item : (List<?>) data) {
                if (!(item instanceof Map)) {
                    throw new IllegalArgumentException("Unexpected AppLog trend series format");
                }
                Map<Object, Object> entry = new LinkedHashMap<>((Map<?, ?>) item);
                entry.put("type", chartType);
                series.add(entry);
            }
            return series;
        }

        List<Map<String, Object>> series = new ArrayList<>();
        for (Map.Entry<?, ?> entry : trendResult.entrySet()) {
            if (!(entry.getKey() instanceof String) || !(entry.getValue() instanceof List)) {
                throw new IllegalArgumentException("Unexpected AppLog trend series format");
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", chartType);
            item.put("seriesname", entry.getKey());
            item.put("data", entry.getValue());
            series.add(item);
        }
        return series;
    }

    /**
     * Prefers an "aggregation" list, then a "data" list, and otherwise returns an empty list, so
     * callers never receive null.
     */
    private static Object extractRawTrendSeries(Map<?, ?> result) {
        Object aggregation = result.get("aggregation");
        if (aggregation instanceof List) {
            return aggregation;
        }
        Object data = result.get("data");
        return data instanceof List ? data : Collections.emptyList();
    }

    /**
     * Returns periods TimePeriod already knows unchanged. Otherwise it uppercases and maps
     * aliases: H1 becomes H, D1 and H24 become D, and M1 becomes M. Any other value is returned
     * uppercased and is then rejected by resolveTimeRange. Only the "CR/" prefix has its case
     * fixed, so "cr/1000/5000" becomes "CR/1000/5000".
     */
    private static String normalizeReportPeriod(String reportPeriod) {
        if (reportPeriod == null || reportPeriod.trim().isEmpty()) {
            return DEFAULT_REPORT_PERIOD;
        }
        String rawValue = reportPeriod.trim();
        if (rawValue.regionMatches(true, 0, CUSTOM_REPORT_PERIOD + "/", 0, CUSTOM_REPORT_PERIOD.length() + 1)) {
            return CUSTOM_REPORT_PERIOD + rawValue.substring(CUSTOM_REPORT_PERIOD.length());
        }
        if (TimePeriod.getTimePeriod(rawValue) != null) {
            return rawValue;
        }
        String value = rawValue.toUpperCase();
        if (CUSTOM_REPORT_PERIOD.equals(value)) {
            return CUSTOM_REPORT_PERIOD;
        } else if ("H1".equals(value)) {
            return "H";
        } else if ("D1".equals(value) || "H24".equals(value)) {
            return "D";
        } else if ("M1".equals(value)) {
            return "M";
        }
        return value;
    }

    /**
     * Public so that both paths in getData share one check. The null result it can return means
     * there is no filter to apply.
     */
    public static String validateRuntimeQueryFilter(String filter) throws WidgetException {
        return ApplogWidgetQueryFilter.validate(filter);
    }

    private String appendRuntimeQueryFilter(String searchQuery, String runtimeQueryFilter) throws WidgetException {
        return ApplogWidgetQueryFilter.append(searchQuery, runtimeQueryFilter);
    }

    /**
     * Sends the call to the managed server through EnterpriseUtil. A missing reply, a missing or
     * non-200 response code, or a missing body all throw an APMAPIException with status 500. Only
     * non-200 codes are logged.
     */
    private static String forwardToProbe(Long serverId, String path, String method, HashMap<String, String> params) throws APMAPIException {
        HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(serverId * EnterpriseUtil.RANGE, path, method, params, 60);

        if (apiResponse == null || apiResponse.get("responsecode") == null) {
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }

        // The code is parsed from its string form. A non-numeric value throws
        // NumberFormatException, which getData reports as WIDGET_GENERIC_ERROR.
        int responseCode = Integer.parseInt(String.valueOf(apiResponse.get("responsecode")));
        if (responseCode != 200) {
            AMLog.debug("ApplogWidget :: forwardToProbe() :: Probe returned status " + responseCode + " for " + path);
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }

        Object response = apiResponse.get("htmlresponse");
        if (response == null) {
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
        return response.toString();
    }

    /**
     * Accepts "data" either as an object or as an array with exactly one element. Any other shape,
     * invalid JSON, or a Jackson mapping failure becomes a status 500 APMAPIException.
     */
    private static ApplogWidgetDataDTO parseProbeWidgetResponse(String probeResponse) throws APMAPIException {
        try {
            JSONObject responseJson = new JSONObject(probeResponse);
            JSONObject data = responseJson.optJSONObject("data");
            JSONArray dataArray = responseJson.optJSONArray("data");
            if (data == null && dataArray != null && dataArray.length() == 1) {
                data = dataArray.optJSONObject(0);
            }
            if (data == null) {
                throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
            }
            return new ObjectMapper().readValue(data.toString(), ApplogWidgetDataDTO.class);
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception e) {
            AMLog.debug("ApplogWidget :: parseProbeWidgetResponse() :: Failed to parse probe response.");
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR);
        }
    }
}
