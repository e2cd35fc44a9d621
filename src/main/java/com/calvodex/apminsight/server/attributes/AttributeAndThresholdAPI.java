package com.calvodex.apminsight.server.attributes;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.calvodex.apminsight.ApmInsightDataRetriver;
import com.calvodex.apminsight.server.dao.ResourceType;

/**
 * Attribute ids of the APM Insight monitor types and the thresholds associated with them, as the
 * product's attribute and threshold caches hold them.
 */
public class AttributeAndThresholdAPI {

    private AttributeAndThresholdAPI() {
    }

    /**
     * The id of the attribute of the monitor type, from the attribute cache or else the database;
     * -1 when the type has no such attribute.
     */
    public static Long getAttributeResId(Attribute attribute, ResourceType resourceType) throws Exception {
        return ApmInsightDataRetriver.getAttributeResId(attribute.getName(), resourceType.getName()).longValue();
    }

    /**
     * The threshold associated with the attribute of the resource, or null when there is none.
     */
    public static Long getThresholdId(String resourceId, String attributeId) {
        String thresholdId = AMCacheHandler.getThresholdId(resourceId, attributeId);
        if (thresholdId == null || thresholdId.trim().isEmpty()) {
            return null;
        }
        return Long.valueOf(thresholdId.trim());
    }

    /**
     * Records in the threshold cache that the entity ("<resourceId>_<attributeId>") uses the
     * threshold.
     */
    public static void setThresholdconfiguration(String entity, Long thresholdId) {
        AMCacheHandler.setThresholdconfiguration(entity, String.valueOf(thresholdId));
    }
}
