/*
 * Turns slow-transaction traces into one JSON file per trace plus a row in the slow-transaction
 * table. run treats each entry as [details map, trace list]; it removes "t_name" from the map and
 * strips the http prefix to get the transaction name. processTraceData resolves the transaction id
 * and skips the entry if it stays -1. It then builds the trace JSON from "s_time" and "r_time" and
 * writes it under a per-instance, date-formatted directory, named by a hash of id and start time.
 * Only after that does it insert the row. The details map is changed along the way, and what is
 * left in it is stored as escaped JSON.
 */
package com.calvodex.apminsight.apm.dataprocessor;

import com.calvodex.apminsight.APMInsightConstants;
import com.calvodex.apminsight.apm.datamodel.TransactionTraceDataCreator;
import com.calvodex.apminsight.apm.util.APMInsightUtil;
import com.calvodex.apminsight.collector.operation.OperationContext;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.HashCodeUtil;
import com.calvodex.apminsight.framework.conversion.EscapeUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.simple.JSONObject;

public class TransactionTraceProcessor implements Runnable, APMInsightConstants {

	private static final String HTTP_TRANSACTION = "transaction/http/";

	private final long applicationId;
	private final long instanceId;
	private final List traceList;
	private final OperationContext context;

	public TransactionTraceProcessor(long applicationId, long instanceId, List metricDataList, OperationContext context) {
		this.applicationId = applicationId;
		this.instanceId    = instanceId;
		traceList          = metricDataList;
		this.context       = context;
	}

	public void run() {
		for (Iterator itr = traceList.iterator(); itr.hasNext();) {
			List transactionTrace = (List)itr.next();
			Map transactionDetails = (Map)transactionTrace.get(0);
			// Uses remove rather than get, so the name does not reappear in the details JSON
			// stored later.
			String transactionName = (String)transactionDetails.remove("t_name");
			transactionName = transactionName.substring(HTTP_TRANSACTION.length());
			List trace = (List)transactionTrace.get(1);
			processTraceData(transactionName, transactionDetails, trace);
		}
	}

	private void processTraceData(String transactionName, Map transactionDetails, List trace) {
		// -1 means not found; if the lookup throws, the stack trace is printed, the id stays -1
		// and the trace is skipped.
		long transactionId = -1;
		try {
			transactionId = APMInsightUtil.getTransactionIdByName(transactionName, applicationId);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		if(transactionId == -1) {
			return;
		}
		long duration = (Long)transactionDetails.get("r_time");
		long startTime = (Long)transactionDetails.get("s_time");
		TransactionTraceDataCreator ttDataCreator = new TransactionTraceDataCreator(trace, startTime, duration);
		// Read with get first because the creator needs it; removed here so s_time is left out of
		// the stored details JSON.
		long timeInMillis = (Long)transactionDetails.remove("s_time");
		// The same hash names the trace file and is stored in the row, linking the two.
		long traceInfo = HashCodeUtil.generateHashCode(transactionId, timeInMillis);
		try {
			String traceJson = ttDataCreator.getTraceAsJSON();
			writeTraceDataIntoFile(timeInMillis, traceInfo, traceJson);
			APMInsightLogger.getLogger().log(Level.FINE, "Trace json generated= " + traceJson);
		}
		catch(Exception ex) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Exception while generating trace json and writing it to a file.", ex); //No I18N
			// A failed JSON build or file write returns before the insert, so a row is added only
			// after its trace file has been written.
			return;
		}
		long rs = (Long)transactionDetails.remove("r_time");
		// After removing t_name, s_time and r_time, the map holds only the remaining details,
		// which are serialized and SQL-escaped.
		Object[] data = { transactionId, instanceId, timeInMillis, rs, EscapeUtil.escSplCharsAsSQL(JSONObject.toJSONString(transactionDetails)), traceInfo};
		try {
			SQLQueryAPI.executeUpdate("add.slow.transaction", data, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
		}
		catch(Exception ex) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Exception while adding an entry to slow transactions table.", ex); //No I18N
		}
	}

	private void writeTraceDataIntoFile(long startTimeInMillis, long traceInfoKey,String traceAsJSON) throws Exception{
		Date date = new Date(startTimeInMillis);
		String in = INS_TRACE_HOME_PREFIX + instanceId;
		// Falls back to the default prefix if the configured directory cannot be created; the date
		// subdirectory has no such fallback, and its exception reaches processTraceData.
		try {
			FileUtil.getInstance().createDirectory(in);
		}
		catch(Exception e) {
			APMInsightLogger.getLogger().log(Level.WARNING, "Unable to use user specifed directory, Using default trace directory" + e);
			in = DEFAULT_INS_TRACE_HOME_PREFIX + instanceId;
		}
		String dt = in + File.separatorChar + TRACE_DIR_FMT.format(date);
		FileUtil.getInstance().createDirectory(dt);
		// Example: instance 5 and hash 123 give <prefix>5/<formatted date>/123.json.
		String traceFileName = dt + File.separatorChar + traceInfoKey + ".json";
		FileUtil.getInstance().writeCharacterFile(traceFileName, traceAsJSON);
	}
	
}
