package com.calvodex.apm.anomaly;

import java.util.HashMap;

/**
 * Machine-learning (anomaly) thresholds of resource attributes: one univariate model per
 * resource id and attribute id, kept in AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER.
 */
public interface AnomalyAPI {

    void cacheAnomalyData();

    boolean isModelExistForResource(long resourceId, long attributeId, boolean checkDB);

    void addAnomalyDetailsForUnivariate(long resourceId, long attributeId, String modelId);

    void deleteAnomaly(long resourceId, long attributeId);

    void deleteAnomaly(long resourceId, boolean deleteFromDB);

    void deleteAnomaly(Long resourceId);

    int applyThreshold(Long resourceId, Long attributeId, Number value, HashMap<String, Object> resourceInfo);

    String getModelFromCache(String entity);

    void updateUniVariateCache(long resourceId, long attributeId, String modelId);

    void removeUniVariateCache(long resourceId, long attributeId);
}
