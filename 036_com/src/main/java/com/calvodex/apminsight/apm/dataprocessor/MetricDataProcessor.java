/*
 * Routes a batch of metric entries to the data inserter. run walks the list, where each entry is a
 * two-element list: a map with namespace "ns" and name "name", then the metric values. An empty
 * namespace marks an instance-level metric, and a namespace starting with "transaction/http/"
 * marks a web-transaction metric, whose transaction id is looked up or created from the rest of
 * the namespace. Entries of any other kind are skipped. At either level, an "apdex" name or a
 * "db/..." name builds a header of ids and the context end time, merges it with the values and
 * inserts it into a table chosen by resource and metric kind.
 */
package com.calvodex.apminsight.apm.dataprocessor;

import com.calvodex.apminsight.ApmInsightDataRetriver;
import com.calvodex.apminsight.apm.DataTableType;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.apm.datamodel.ApmInsightDataInserter;
import com.calvodex.apminsight.collector.operation.OperationContext;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.common.util.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class MetricDataProcessor implements Runnable {

	/**
	 * Namespace prefix for web-transaction metrics; its length is also cut off the namespace to
	 * get the transaction name.
	 */
	private static final String HTTP_TRANSACTION = "transaction/http/";

	private final long applicationId;
	private final long instanceId;
	/**
	 * Each element is cast without checks to a List of [name map, value list], so an entry of a
	 * different shape throws ClassCastException and the remaining entries are not processed.
	 */
	private final List metricDataList;
	private final OperationContext context;

	public MetricDataProcessor(long applicationId, long instanceId, List metricDataList,
			OperationContext context) {
		this.applicationId = applicationId;
		this.instanceId    = instanceId;
		this.metricDataList         = metricDataList;
		this.context       = context;
	}

	public void run() {
		for (Iterator itr = metricDataList.iterator(); itr.hasNext();) {
			List mInfo = (List)itr.next();
			Map metricNameInfo = (Map)mInfo.get(0);
			List metricData = (List)mInfo.get(1);
			String metricNameSpace = (String)metricNameInfo.get("ns");
			String metricName = (String)metricNameInfo.get("name");
			processMetricData(metricName, metricNameSpace, metricData);
		}
	}

	private void processMetricData(String metricName, String metricNameSpace, List metricData) {
		// Entries that match neither test, and names other than "apdex" or "db/..." further down,
		// are dropped without logging.
		if (isInstanceMetric(metricNameSpace, metricName)) {
			handleInstanceMetric(metricName, metricNameSpace, metricData);
		}
		else if (isWebTransactionMetric(metricNameSpace, metricName)) {
			handleWebTransactionMetric(metricName, metricNameSpace, metricData);
		}
	}

	private void handleInstanceMetric(String metricName, String metricNameSpace, List metricData){
		//Instance Level Metrics
		APMInsightLogger.getLogger().log(Level.FINE, "Handling instance level metric");
		if (metricName.equals("apdex")) {
			handleApdexMetric(instanceId, applicationId, ResourceType.INSTANCE, metricData);
		}
		else if (isDBOperationMetric(metricNameSpace, metricName)){
			handleDBOperationMetric(instanceId, 0, applicationId, ResourceType.INSTANCE, metricName, metricNameSpace, metricData);
		}
	}

	private void handleWebTransactionMetric(String metricName, String metricNameSpace, List metricData){
		//Transaction Level  Metrics
		APMInsightLogger.getLogger().log(Level.FINE, "Handling transaction level metric");
		// Example: namespace "transaction/http/login" gives the transaction name "login".
		String transactionName = metricNameSpace.substring(HTTP_TRANSACTION.length());
		long transactionId = ApmInsightDataRetriver.getOrCreateWebTransactionId(applicationId, instanceId, transactionName);//NO I18N
		if (metricName.equals("apdex")) {
			// For a transaction the apdex parent is the instance, whereas instance apdex rows use
			// the application as parent.
			handleApdexMetric(transactionId, instanceId, ResourceType.TRANSACTION, metricData);
		}
		else if (isDBOperationMetric(metricNameSpace, metricName)){
			// The instance is the parent here and the transaction id is passed on; the instance
			// path passes 0 as transaction id.
			handleDBOperationMetric(instanceId, transactionId, applicationId, ResourceType.TRANSACTION, metricName, metricNameSpace, metricData);
		}
	}

	private void handleApdexMetric(long resourceId, long parentId, ResourceType rType, List metricData){
		APMInsightLogger.getLogger().log(Level.FINE, "Handling apdex metric");
		// Header order is resource id, parent id, end time; mergeArrays combines it with the
		// metric values into the single row handed to the inserter.
		Object[] idAndTimeInfo = {resourceId, parentId, context.getEndTime()};
		Object[] metricDataArray = metricData.toArray();
		Object[] rtData = Utils.mergeArrays(idAndTimeInfo, metricDataArray);
		// Any type other than INSTANCE, including TRANSACTION, goes to WT_APDEX_DATA.
		DataTableType dtType = rType.equals(ResourceType.INSTANCE) ? DataTableType.INS_APDEX_DATA : DataTableType.WT_APDEX_DATA;
		ApmInsightDataInserter.insertData(rType, dtType, applicationId, rtData);
	}

	private void handleDBOperationMetric(long parentId, long transactionId, long applicationId, ResourceType rType, String metricName, String metricNameSpace, List metricData){
		APMInsightLogger.getLogger().log(Level.FINE, "Handling dboperation metric");
		DataTableType dtType = DataTableType.DBO_TIME_DATA;
		// Example: "db/select/users" gives {"select", "users"} and "db/all/all" gives {"all",
		// "all"}; at least two parts after "db/" are required, or index 1 throws.
		String[] dbOperationInfo = getDBOperationInfo(metricName);
		long operationId = 0;
		Object[] idAndTimeInfo = null;
		//All DBOperation Level  Metric Data
		if (dbOperationInfo[1].equals("all")) {
			dtType = DataTableType.INS_DB_TIME_DATA;
			if(!dbOperationInfo[0].equals("all")) {
				operationId = ApmInsightDataRetriver.getOrCreateDBOperationId(applicationId, dbOperationInfo[0], dbOperationInfo[1]);
			}
			// Aggregate header order is parent, application, operation, end time.
			idAndTimeInfo = new Object[]{parentId, applicationId, operationId, context.getEndTime()};
		}
		//Individual DBOperation Metric Data
		else {
			operationId = ApmInsightDataRetriver.getOrCreateDBOperationId(applicationId, dbOperationInfo[0], dbOperationInfo[1]);
			// Per-operation header order is operation, parent, transaction, end time, stored in
			// DBO_TIME_DATA.
			idAndTimeInfo = new Object[]{operationId, parentId, transactionId, context.getEndTime()};
		}
		Object[] metricDataArray = metricData.toArray();
		Object[] dbTimeData = Utils.mergeArrays(idAndTimeInfo, metricDataArray);
		ApmInsightDataInserter.insertData(rType, dtType, applicationId, dbTimeData);
	}
	
	private boolean isInstanceMetric(String nameSpace, String name) {
		return StringUtils.isEmptyString(nameSpace);
	}

	private boolean isWebTransactionMetric(String nameSpace, String name) {
		return nameSpace.startsWith(HTTP_TRANSACTION);
	}

	private boolean isDBOperationMetric(String nameSpace, String name) {
		return name.startsWith("db/");
	}

	private String[] getDBOperationInfo(String metricName){
			// Cuts the 3-character "db/" prefix that isDBOperationMetric checked; String.split
			// drops trailing empty parts, so "db/select/" yields one part.
			String chippedName = metricName.substring(3);
			String[] dbOperationInfo = chippedName.split("/");
			return (dbOperationInfo);
	}

}
