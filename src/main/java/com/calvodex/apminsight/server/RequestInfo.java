package com.calvodex.apminsight.server;

import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.PartitionContext;

import java.util.HashMap;
import java.util.Map;

/**
 * A request for APM Insight data: the page or API it came from, the scope it is asked in (an
 * application, an instance ...), the resource whose data is wanted, the time range and the
 * interval the data is grouped by. Custom values carry options of single requests.
 */
public class RequestInfo {

    /**
     * Put in place of an id list to mean "no restriction": the query then compares the id column
     * with itself.
     */
    public static final String VALUE_AS_VARIABLENAME = "#VALUE_AS_VARIABLENAME#";

    private final String requestUrl;
    private final ResourceType scope;
    private final long scopeId;
    private final ResourceType resourceType;
    private final long resourceId;
    private final long applicationId;
    private final Long[] timePair;
    private final long renderInterval;
    private final PartitionContext partitionContext;
    private final Map<String, Object> custom = new HashMap<String, Object>();
    private String subResourceIds;

    /**
     * timePair holds the start and end of the range in epoch milliseconds; renderInterval is the
     * grouping interval in milliseconds.
     */
    public RequestInfo(String requestUrl, ResourceType scope, long scopeId, ResourceType resourceType, long resourceId,
            long applicationId, Long[] timePair, long renderInterval) {
        this.requestUrl = requestUrl == null ? "" : requestUrl;
        this.scope = scope;
        this.scopeId = scopeId;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.applicationId = applicationId;
        this.timePair = timePair;
        this.renderInterval = renderInterval;
        this.partitionContext = new PartitionContext(applicationId);
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public ResourceType getScope() {
        return scope;
    }

    public long getScopeId() {
        return scopeId;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public long getResourceId() {
        return resourceId;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public Long[] getTimePair() {
        return timePair;
    }

    /**
     * The time range moved back by the given milliseconds, to compare with an earlier period.
     */
    public Long[] getDaysDiffTimePair(long dayDiffMillis) {
        return new Long[]{timePair[0] - dayDiffMillis, timePair[1] - dayDiffMillis};
    }

    public long getRenderInterval() {
        return renderInterval;
    }

    public PartitionContext getPartitionContext() {
        return partitionContext;
    }

    /**
     * Null when the option is not set.
     */
    public Object getCustom(String key) {
        return custom.get(key);
    }

    public void setCustom(String key, Object value) {
        custom.put(key, value);
    }

    /**
     * Restricts an application-scope request to some of its instances, given as CSV of ids.
     */
    public void setSubResourceIds(String subResourceIds) {
        this.subResourceIds = subResourceIds;
    }

    /**
     * The instances an application-scope request is restricted to, as CSV of ids. Without a
     * restriction this is VALUE_AS_VARIABLENAME when allowVariableName is set, otherwise the ids of
     * all instances of the application (the scope id itself when it has none).
     */
    public String checkAndGetSubResourceParam(boolean allowVariableName) {
        if (!StringUtils.isEmptyString(subResourceIds)) {
            return subResourceIds;
        }
        if (allowVariableName) {
            return VALUE_AS_VARIABLENAME;
        }
        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(applicationId);
        if (appInfo != null && appInfo.getInstanceCount() > 0) {
            return StringUtils.getAsCSV(appInfo.getInstanceIds(), false);
        }
        return String.valueOf(scopeId);
    }

    public String checkAndGetSubResourceParam() {
        return checkAndGetSubResourceParam(false);
    }
}
