/*
 * Abstract Runnable base that leaves to subclasses the processing of a metric list and four save
 * steps, each taking metric data plus zero to three long ids.
 */
package com.calvodex.apminsight.apm.dataprocessor;

import java.util.List;

public abstract class AbstractMetricDataProcessor implements Runnable {

	protected abstract void processMetric(List metricDataList);

	protected abstract void saveInstanceApdexRT(List metricData);

	protected abstract void saveWTApdexRT(long transactionId, List metricData);

	protected abstract void saveDataBaseRT(long resourceId, long parentId, List metricData);

	protected abstract void saveDBOperationRT(long resourceId, long parentId, long transactionId, List metricData);

}
