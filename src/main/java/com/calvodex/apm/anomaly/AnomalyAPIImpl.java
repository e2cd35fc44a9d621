package com.calvodex.apm.anomaly;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Univariate anomaly models of resource attributes.
 *
 * A model is a row of AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER (ID is the model id, RESOURCEID,
 * ATTRIBUTEID). The rows are cached by entity ("resourceid_attributeid" -> model id). Each model
 * learns the attribute's baseline (mean and spread) from the values it is given; once it has
 * seen enough values, a value far outside the baseline is an anomaly.
 */
public class AnomalyAPIImpl implements AnomalyAPI {

    private static final String TABLE = "AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER"; // No I18N

    /** Values a model must have seen before it judges one. */
    static final int MIN_TRAINING_SAMPLES = 30;

    /** Distance from the mean, in standard deviations, that makes a value critical / warning. */
    static final double CRITICAL_DEVIATIONS = 3.0;
    static final double WARNING_DEVIATIONS = 2.0;

    static final int SEVERITY_CRITICAL = 1;
    static final int SEVERITY_WARNING = 4;
    static final int SEVERITY_CLEAR = 5;

    private static final AnomalyAPIImpl INSTANCE = new AnomalyAPIImpl();

    /** entity ("resourceid_attributeid") -> model id */
    private static final Map<String, String> univariateCache = new ConcurrentHashMap<String, String>();

    /** model id -> what the model has learnt */
    private static final Map<String, Baseline> baselines = new ConcurrentHashMap<String, Baseline>();

    private AnomalyAPIImpl() {
    }

    public static AnomalyAPIImpl getInstance() {
        return INSTANCE;
    }

    private static String getEntity(long resourceId, long attributeId) {
        return resourceId + "_" + attributeId;
    }

    /**
     * Loads every model row into the cache. Called once at start-up.
     */
    @Override
    public void cacheAnomalyData() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ID, RESOURCEID, ATTRIBUTEID FROM " + TABLE); // No I18N
            rs = AMConnectionPool.executeQuery(ps);
            Map<String, String> loaded = new HashMap<String, String>();
            while (rs.next()) {
                loaded.put(getEntity(rs.getLong("RESOURCEID"), rs.getLong("ATTRIBUTEID")), String.valueOf(rs.getLong("ID")));
            }
            univariateCache.clear();
            univariateCache.putAll(loaded);
            AMLog.debug("AnomalyAPIImpl :: cacheAnomalyData :: models cached : " + loaded.size());
        } catch (Exception e) {
            AMLog.debug("AnomalyAPIImpl :: cacheAnomalyData :: Exception : " + e.getMessage());
            throw new AnomalyRuntimeException(AnomalyErrorCode.DATABASE_ERROR, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * True when a model exists for the attribute of the resource: looked up in the cache, and
     * with checkDB in the database as well (a row found there is cached).
     */
    @Override
    public boolean isModelExistForResource(long resourceId, long attributeId, boolean checkDB) {
        String entity = getEntity(resourceId, attributeId);
        if (univariateCache.containsKey(entity)) {
            return true;
        }
        if (!checkDB) {
            return false;
        }
        String modelId = getModelIdFromDB(resourceId, attributeId);
        if (modelId != null) {
            univariateCache.put(entity, modelId);
            return true;
        }
        return false;
    }

    private String getModelIdFromDB(long resourceId, long attributeId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM " + TABLE + " WHERE RESOURCEID=? AND ATTRIBUTEID=?"); // No I18N
            ps.setLong(1, resourceId);
            ps.setLong(2, attributeId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return String.valueOf(rs.getLong(1));
            }
        } catch (Exception e) {
            AMLog.debug("AnomalyAPIImpl :: getModelIdFromDB :: " + resourceId + "_" + attributeId + " : Exception : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * Creates the model of the attribute of the resource. A model id of "-1" (or none) takes the
     * next free id in this server's id range.
     */
    @Override
    public synchronized void addAnomalyDetailsForUnivariate(long resourceId, long attributeId, String modelId) {
        if (isModelExistForResource(resourceId, attributeId, true)) {
            return;
        }
        long id = -1;
        try {
            if (modelId != null && modelId.trim().length() > 0) {
                id = Long.parseLong(modelId.trim());
            }
        } catch (NumberFormatException e) {
            throw new AnomalyRuntimeException(AnomalyErrorCode.INVALID_VALUE, "model id " + modelId);
        }
        PreparedStatement ps = null;
        try {
            if (id < 0) {
                id = getNextModelId();
            }
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO " + TABLE + " (ID, RESOURCEID, ATTRIBUTEID) VALUES (?,?,?)"); // No I18N
            ps.setLong(1, id);
            ps.setLong(2, resourceId);
            ps.setLong(3, attributeId);
            AMConnectionPool.executeUpdateStmt(ps);
            univariateCache.put(getEntity(resourceId, attributeId), String.valueOf(id));
            AMLog.debug("AnomalyAPIImpl :: addAnomalyDetailsForUnivariate :: model " + id + " added for " + resourceId + "_" + attributeId);
        } catch (AnomalyRuntimeException e) {
            throw e;
        } catch (Exception e) {
            AMLog.debug("AnomalyAPIImpl :: addAnomalyDetailsForUnivariate :: " + resourceId + "_" + attributeId + " : Exception : " + e.getMessage());
            throw new AnomalyRuntimeException(AnomalyErrorCode.DATABASE_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private long getNextModelId() throws Exception {
        long start = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
        long end = start + EnterpriseUtil.RANGE;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT MAX(ID) FROM " + TABLE + " WHERE ID >= ? AND ID < ?"); // No I18N
            ps.setLong(1, start);
            ps.setLong(2, end);
            rs = AMConnectionPool.executeQuery(ps);
            long max = 0;
            if (rs.next()) {
                max = rs.getLong(1);
            }
            return max >= start ? max + 1 : start;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Deletes the model of one attribute of the resource.
     */
    @Override
    public void deleteAnomaly(long resourceId, long attributeId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM " + TABLE + " WHERE RESOURCEID=? AND ATTRIBUTEID=?"); // No I18N
            ps.setLong(1, resourceId);
            ps.setLong(2, attributeId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.debug("AnomalyAPIImpl :: deleteAnomaly :: " + resourceId + "_" + attributeId + " : Exception : " + e.getMessage());
            throw new AnomalyRuntimeException(AnomalyErrorCode.DATABASE_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        removeUniVariateCache(resourceId, attributeId);
    }

    /**
     * Deletes every model of the resource: from the cache, and with deleteFromDB from the database too.
     */
    @Override
    public void deleteAnomaly(long resourceId, boolean deleteFromDB) {
        if (deleteFromDB) {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("DELETE FROM " + TABLE + " WHERE RESOURCEID=?"); // No I18N
                ps.setLong(1, resourceId);
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                AMLog.debug("AnomalyAPIImpl :: deleteAnomaly :: " + resourceId + " : Exception : " + e.getMessage());
                throw new AnomalyRuntimeException(AnomalyErrorCode.DATABASE_ERROR, e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        String prefix = resourceId + "_";
        List<String> entities = new ArrayList<String>();
        for (String entity : univariateCache.keySet()) {
            if (entity.startsWith(prefix)) {
                entities.add(entity);
            }
        }
        for (String entity : entities) {
            String modelId = univariateCache.remove(entity);
            if (modelId != null) {
                baselines.remove(modelId);
            }
        }
    }

    @Override
    public void deleteAnomaly(Long resourceId) {
        deleteAnomaly(resourceId.longValue(), true);
    }

    /**
     * Judges a collected value with the attribute's model, raises the resulting severity as the
     * attribute's event and returns it; -1 while the model is still learning.
     *
     * @throws AnomalyRuntimeException MODEL_DOES_NOT_EXISTS when the attribute has no model
     */
    @Override
    public int applyThreshold(Long resourceId, Long attributeId, Number value, HashMap<String, Object> resourceInfo) {
        String modelId = getModelFromCache(getEntity(resourceId, attributeId));
        if (modelId == null) {
            throw new AnomalyRuntimeException(AnomalyErrorCode.MODEL_DOES_NOT_EXISTS, resourceId + "_" + attributeId);
        }
        if (value == null) {
            throw new AnomalyRuntimeException(AnomalyErrorCode.INVALID_VALUE, resourceId + "_" + attributeId);
        }
        Baseline baseline = baselines.computeIfAbsent(modelId, k -> new Baseline());
        int severity = baseline.judgeAndLearn(value.doubleValue());
        if (severity == -1) {
            return -1;
        }
        long collectionTime = System.currentTimeMillis();
        String monitorName = "";
        if (resourceInfo != null) {
            Object time = resourceInfo.get("DATACOLLECTIONTIME");
            if (time instanceof Number) {
                collectionTime = ((Number) time).longValue();
            }
            Object name = resourceInfo.get("MONITORNAME");
            if (name != null) {
                monitorName = name.toString();
            }
        }
        return new AMThresholdApplier().applyThresholdForAnomaly(resourceId.intValue(), attributeId.intValue(), severity, collectionTime, monitorName);
    }

    @Override
    public String getModelFromCache(String entity) {
        return entity == null ? null : univariateCache.get(entity);
    }

    @Override
    public void updateUniVariateCache(long resourceId, long attributeId, String modelId) {
        if (modelId != null) {
            univariateCache.put(getEntity(resourceId, attributeId), modelId);
        }
    }

    @Override
    public void removeUniVariateCache(long resourceId, long attributeId) {
        String modelId = univariateCache.remove(getEntity(resourceId, attributeId));
        if (modelId != null && !univariateCache.containsValue(modelId)) {
            baselines.remove(modelId);
        }
    }

    /**
     * Moves the cached models of a resource whose id changed.
     */
    public static void updateMoIDsInMLCache(long oldMo, long newMo) {
        String prefix = oldMo + "_";
        List<String> entities = new ArrayList<String>();
        for (String entity : univariateCache.keySet()) {
            if (entity.startsWith(prefix)) {
                entities.add(entity);
            }
        }
        for (String entity : entities) {
            String modelId = univariateCache.remove(entity);
            if (modelId != null) {
                univariateCache.put(newMo + "_" + entity.substring(prefix.length()), modelId);
            }
        }
    }

    /**
     * Running mean and variance (Welford) of the values a model has seen.
     */
    static final class Baseline {
        private long count;
        private double mean;
        private double m2;

        synchronized int judgeAndLearn(double value) {
            int severity = -1;
            if (count >= MIN_TRAINING_SAMPLES) {
                double deviation = Math.sqrt(m2 / (count - 1));
                double distance = Math.abs(value - mean);
                if (deviation == 0) {
                    severity = distance == 0 ? SEVERITY_CLEAR : SEVERITY_CRITICAL;
                } else if (distance >= CRITICAL_DEVIATIONS * deviation) {
                    severity = SEVERITY_CRITICAL;
                } else if (distance >= WARNING_DEVIATIONS * deviation) {
                    severity = SEVERITY_WARNING;
                } else {
                    severity = SEVERITY_CLEAR;
                }
            }
            count++;
            double delta = value - mean;
            mean += delta / count;
            m2 += delta * (value - mean);
            return severity;
        }
    }
}
