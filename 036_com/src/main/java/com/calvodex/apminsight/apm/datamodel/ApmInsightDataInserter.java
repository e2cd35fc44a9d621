/*
 * Inserts metric rows in the background on a shared pool of ten worker threads, so the caller
 * returns at once. insertData wraps its arguments in a MetricDataInserter task and hands it to the
 * pool. The task looks up the application's current raw-data partition table for the given data
 * table type. It puts that table name in front of the metric values and runs the type's named
 * insert query. Failures are logged with the query name and the assembled data but not rethrown,
 * so callers never see them.
 */
package com.calvodex.apminsight.apm.datamodel;

import com.calvodex.apminsight.apm.DataTableType;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.apm.db.PartitionContext;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.thread.WorkerThreadFactory;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionHandler;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class ApmInsightDataInserter {
	
	/**
	 * One pool shared by all callers; newFixedThreadPool queues tasks without bound once all ten
	 * threads are busy.
	 */
	private static ExecutorService dataInserter= Executors.newFixedThreadPool(10, new WorkerThreadFactory("datainserter"));
		
	public static void insertData(ResourceType rType, DataTableType dtType, long applicationId, Object[] metricData){
		dataInserter.execute(new MetricDataInserter(rType, dtType, applicationId, metricData));
	}

	/**
	 * Holds one insert request until a worker runs it; metricData is stored by reference, not
	 * copied.
	 */
	static class MetricDataInserter implements Runnable{
		
		protected final ResourceType rType;
		protected final DataTableType dtType;
		protected final long applicationId;
		protected final Object[] metricData;
		
		public MetricDataInserter(ResourceType rType, DataTableType dtType, long applicationId, Object[] metricData){
			this.rType=rType;
			this.dtType=dtType;
			this.applicationId=applicationId;
			this.metricData=metricData;
		}
		
		public void run() {
			// Declared before the try so the catch block can name the query even when the lookup
			// fails first.
			String queryName="";
			// One extra slot because the table name goes at index 0 and the metrics follow, e.g. 3
			// metric values give {table, m0, m1, m2}; if an error comes before it is filled, the
			// logged array shows nulls.
			Object[] data= new Object[metricData.length+1];
			try {
				APMInsightLogger.getLogger().finer("Metrics insertion started");
				String lookupInfo=dtType.getLookupInfo(DataType.RAW, applicationId);
				queryName=dtType.getInsertQueryName();
				// Uses the same raw lookup key under which a partitioner is registered for each
				// data table type when an application is created.
				String tableName=PartitionHandler.getInstance().getCurrentPartitionTable(lookupInfo, new PartitionContext(applicationId));
				data[0]=tableName;
				System.arraycopy(metricData, 0, data, 1, metricData.length);
				SQLQueryAPI.executeUpdate(queryName,data,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				APMInsightLogger.getLogger().log(Level.FINE, "Metrics inserted = {"+StringUtils.getAsCSV(metricData, false)+"}");
			}
			catch (Exception ex) {
				APMInsightLogger.getLogger().log(Level.WARNING, "Exception while inserting metric data for the query name "+queryName+" with the data "+Arrays.asList(data), ex);
				ex.printStackTrace();
			}
		}
		
	}
}
