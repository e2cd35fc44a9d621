package com.calvodex.apminsight.apm.attribute;

import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;
import com.calvodex.apminsight.server.dao.ResourceType;

import java.util.List;

/**
 * Which attributes the health of an APM Insight monitor is derived from.
 */
public class APMAttrAndThresholdManager {

    private APMAttrAndThresholdManager() {
    }

    /**
     * Returns the health attribute id of the type and appends the ids its health depends on: the
     * type's availability, then each of its attributes. A type without availability and health of
     * its own gives -1 and adds nothing. The list is appended to, never cleared.
     */
    public static long getHealthDependentAttrIds(ResourceType resourceType, List<Long> dependentAttrIds) throws Exception {
        if (!resourceType.hasBaseAttributes()) {
            return -1;
        }
        long healthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, resourceType);
        dependentAttrIds.add(AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, resourceType));
        for (Attribute attribute : resourceType.getAttributes()) {
            dependentAttrIds.add(AttributeAndThresholdAPI.getAttributeResId(attribute, resourceType));
        }
        return healthAttrId;
    }
}
