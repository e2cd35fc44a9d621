/*
 * Splits one WMI select query into up to three smaller queries by how each requested counter must
 * be read, runs each through WMIDataCollector, and returns the results keyed by group. getData
 * calls getParsedQuery, which cuts the attribute list and the class out of the query.
 * getAttributesByType then sorts the attributes with getType and joins each group with
 * addToString. Each group becomes its own "Select ... from ..." query under the key "final",
 * "perMin" or "cooked", and only the "cooked" query goes to the cookwmiget.vbs script. The class
 * keeps no state, so the methods can be called in any order.
 */
package com.adventnet.appmanager.server.exchange.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExchangeUtil {

	/**
	 * Only the values matter: 1 puts an attribute in the "final" group, 2 in "perMin" and 3 in
	 * "cooked". Constants that share a value are treated the same; getType returns only 1, 2 or 3.
	 */
	private static final int PERF_COUNTER_LARGE_RAWCOUNT = 1;
	private static final int PERF_COUNTER_BULK_COUNT     = 2;
	private static final int PERF_COUNTER_COUNTER        = 2;
	private static final int PERF_COUNTER_RAWCOUNT       = 1;
	private static final int PERF_AVERAGE_TIMER          = 3;

	/**
	 * Returns a Hashtable from group key to the Properties that WMIDataCollector gives back for
	 * that group's query. It is empty if parsing yields nothing; a "win32_perfformatteddata" query
	 * gives a single "final" entry.
	 */
	public Hashtable getData(String key, String host, String username, String password, String wmiquery) {

		// Trimming first lets getParsedQuery cut fixed offsets from the front, such as the seven
		// characters of "Select ".
		Hashtable parsedQueries = getParsedQuery(key, wmiquery.trim());
		AMLog.info("EXchangeUtil: Parsed Queries:"+parsedQueries);
		Hashtable output = new Hashtable();
		WMIDataCollector wl = new WMIDataCollector();
		try{
			// Hashtable enumeration order is unspecified, so the groups may run in any order; each
			// query is independent.
			Enumeration e = parsedQueries.keys();
			while (e.hasMoreElements()) {
				String attrsType = (String)e.nextElement();
				String cmdStr = (String) parsedQueries.get(attrsType);
				Properties props = new Properties();
				if(attrsType.equals("cooked")) {
					// Drops the first six characters, the "Select" that getParsedQuery put in
					// front of the cooked query, so the script gets " A,B from ..." rather than
					// the full statement.
					cmdStr  = cmdStr.substring(6);
					props = wl.getData(host, username, password, cmdStr, new Vector(), "cookwmiget.vbs", true);
					AMLog.info("type:"+attrsType+"  data:"+props);
				} else {
					props = wl.getData(host, username, password, cmdStr, new Vector(), "wmiget.vbs", true);
					AMLog.info("type:"+attrsType+"  data:"+props);
				}		
				output.put(attrsType, props);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Returns group key to rebuilt query; an unparseable query is logged and gives whatever was
	 * built before the failure, possibly an empty table.
	 */
	public Hashtable getParsedQuery(String key, String wmiquery) {

		Hashtable returnQrys = new Hashtable();
		String wmiqueryLC = wmiquery.toLowerCase();
		// Formatted performance data needs no splitting, so the whole query is returned unchanged
		// as "final".
		if(wmiqueryLC.indexOf("win32_perfformatteddata") > 0 ) {
			returnQrys.put("final", wmiquery);
			return returnQrys;
		}

		try {

			// Positions are found in the lower-cased copy but cut from the original, so keywords
			// match in any case while attribute names keep their case. Example: "Select A,B from
			// Win32_X where Name='y'" gives attrStr "A,B " and classWithCond "Win32_X where
			// Name='y'".
			String attrStr = wmiquery.substring(7, wmiqueryLC.indexOf("from") );
			String classWithCond = wmiquery.substring( wmiqueryLC.indexOf("from") + 4 ).trim();

			AMLog.info("attrStr: "+ attrStr +" classWithCond: "+ classWithCond);

			String wmiclass = classWithCond;
			// With a where clause only the text between "from" and "where" is the class name;
			// classWithCond still keeps the condition so every rebuilt query carries it.
			if(wmiqueryLC.indexOf("where") > 0) {
				wmiclass = wmiquery.substring( (wmiqueryLC.indexOf("from") + 4) , wmiqueryLC.indexOf("where") ).trim();
			}


			Properties attrListbyTypes = getAttributesByType(attrStr, wmiclass);

			// Each group that has at least one attribute becomes its own query over the same class
			// and condition.
			if(attrListbyTypes.getProperty("final") != null) {
				String finalquery = "Select "+ attrListbyTypes.getProperty("final") +" from " + classWithCond;
				returnQrys.put("final", finalquery);
			}

			if(attrListbyTypes.getProperty("perMin") != null) {
				String perMinquery = "Select "+ attrListbyTypes.getProperty("perMin") +" from " + classWithCond;
				returnQrys.put("perMin", perMinquery);
			}

			if(attrListbyTypes.getProperty("cooked") != null) {
				String cookedquery = "Select "+ attrListbyTypes.getProperty("cooked") +" from " + classWithCond;
				returnQrys.put("cooked", cookedquery);
			}
		}catch (Exception e) {
			AMLog.debug("ExchangeUtil: Error in parsing the wmiquery:"+e.getMessage()+"\n"+wmiquery);
			e.printStackTrace();
		}
		AMLog.info("ExchangeUtil: Parsed queries for key:"+key+" is "+returnQrys);
		return returnQrys;
	}

	/**
	 * Splits the comma-separated attribute list and returns one comma-joined list per group.
	 * Groups with no attributes are left out, so callers test for null rather than an empty
	 * string.
	 */
	public Properties getAttributesByType(String attrbs, String wmiclass){
		Properties props = new Properties();
		String finalStr = "";
		String perMinStr = "";
		String cookedStr = "";
		try {

			StringTokenizer stokenizer = new StringTokenizer(attrbs, ",");

			while(stokenizer.hasMoreElements()){

				// Tokens are trimmed, so the trailing space that getParsedQuery leaves before
				// "from" does not reach getType.
				String attr = stokenizer.nextToken().trim();
				int type = getType(attr, wmiclass);
				if(type == PERF_COUNTER_RAWCOUNT) {
					finalStr = addToString(finalStr, attr);
				} else if(type == PERF_COUNTER_BULK_COUNT) {
					perMinStr = addToString(perMinStr, attr);
				} else if(type == PERF_AVERAGE_TIMER) {
					cookedStr = addToString(cookedStr, attr);
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		if(!finalStr.equals("")) {
			props.setProperty("final", finalStr);
		}
		if(!perMinStr.equals("")) {
			props.setProperty("perMin", perMinStr);
		}
		if(!cookedStr.equals("")) {
			props.setProperty("cooked", cookedStr);
		}
		return props;
	}

	/**
	 * Appends with a comma only when the target already has content: ("", "A") gives "A", then
	 * ("A", "B") gives "A,B".
	 */
	public String addToString(String targetString, String stringToAdd) {

		if( !targetString.equals("") ) {
			targetString = targetString + ",";
		}
		targetString = targetString + stringToAdd;
		return targetString;
	}

	/**
	 * Maps an attribute of a WMI class to a group value, trying an early check on the class name
	 * first and then fixed per-class tables.
	 */
	public int getType(String attr, String wmiclass) {

		// Anything not matched below stays in the "cooked" group.
		int type = PERF_AVERAGE_TIMER;

		// The test is greater than zero, so a class name that begins with "Win32_PerfRawData" is
		// not caught here and moves on to the per-class tables; only a name with that text further
		// in returns 1 at once.
		if(wmiclass.indexOf("Win32_PerfRawData") > 0 ) {
			return PERF_COUNTER_RAWCOUNT;
		}

		// Class and attribute names are compared without regard to case. An attribute not listed
		// for its class, or a class not listed at all, falls through to the default 3.
		if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_PerfDisk_LogicalDisk")) {

			if( attr.equalsIgnoreCase("AvgDisksecPerRead") )              return PERF_AVERAGE_TIMER;
			else if( attr.equalsIgnoreCase("AvgDisksecPerWrite") )        return PERF_AVERAGE_TIMER; 
			else if( attr.equalsIgnoreCase("PercentFreeSpace") )          return PERF_AVERAGE_TIMER;
		} else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeADAccess_MSExchangeADAccessCaches")) {

			if( attr.equalsIgnoreCase("CacheHitsPerSec") )                return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("CacheMissesPerSec") )         return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("LDAPSearchesPerSec") )      	 return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("OutstandingAsyncReads") )     return PERF_COUNTER_RAWCOUNT; 

		} else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeIS_MSExchangeIS")) {

			if( attr.equalsIgnoreCase("ClientRPCsFailedServerTooBusy") )      return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("ClientRPCsFailedServerTooBusyPersec") )   return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("RPCAveragedLatency") )            return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("RPCClientBackoffPersec") )    return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("RPCOperationsPersec") )          return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("RPCRequests") )                   return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("SlowQPThreads") )             return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("SlowSearchThreads") )             return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("UserCount") )             	  return PERF_COUNTER_RAWCOUNT;
		} else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeIS_MSExchangeISClient")) {

			if( attr.equalsIgnoreCase("DirectoryAccessLDAPReadsPersec") )             return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("DirectoryAccessLDAPSearchesPersec") )             return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("JETLogRecordsPersec") )                   return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("JETPagesReadPersec") )                    return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("RPCAverageLatency") )                     return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("RPCOperationsPersec") )                   return PERF_COUNTER_BULK_COUNT;

		} else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox") ) {

			if( attr.equalsIgnoreCase("MessagesDeliveredPersec") )                return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("MessagesQueuedForSubmission") )               return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("MessagesSentPersec") )                        return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("MessagesSubmittedPersec") )                   return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("SearchTaskRate") )                            return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("SlowFindRowRate") )                           return PERF_COUNTER_BULK_COUNT;

		} else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic") ) {

			if( attr.equalsIgnoreCase("MessagesQueuedForSubmission") )        return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("ReplicationReceiveQueueSize") )   return PERF_COUNTER_RAWCOUNT;

		} else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeTransportDumpster_MSExchangeTransportDumpster") ) {

			if( attr.equalsIgnoreCase("DumpsterDeletesPersec") )      return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("DumpsterInsertsPersec") ) return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("DumpsterItemCount") )     return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("DumpsterSize") )          return PERF_COUNTER_RAWCOUNT;

		} else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeOWA_MSExchangeOWA") ) {

			if( attr.equalsIgnoreCase("AverageSearchTime") )      return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("CurrentUniqueUsers") ) return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("FailedRequestsPersec") )     return PERF_COUNTER_BULK_COUNT;

		} else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_ASPNET_64_ASPNET") ) {

			if( attr.equalsIgnoreCase("ApplicationRestarts") )      return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("RequestWaitTime") )      return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("WorkerProcessRestarts") )      return PERF_COUNTER_RAWCOUNT;
			
		} else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeAvailabilityService_MSExchangeAvailabilityService") ) {

			if( attr.equalsIgnoreCase("AvailabilityRequestssec") )      return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("AverageTimetoProcessaFreeBusyRequest") )      return PERF_AVERAGE_TIMER;
			
		}else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_W3SVC_WebService") ) {

			if( attr.equalsIgnoreCase("ConnectionAttemptsPersec") )      return PERF_COUNTER_BULK_COUNT;
			else if( attr.equalsIgnoreCase("CurrentConnections") )      return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("CurrentISAPIExtensionRequests") )      return PERF_COUNTER_RAWCOUNT;
			else if( attr.equalsIgnoreCase("OtherRequestMethodsPersec") )      return PERF_COUNTER_BULK_COUNT;
			
		}else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeAutodiscover_MSExchangeAutodiscover") ) {

			AMLog.info("Inside autodiscover..");
			if( attr.equalsIgnoreCase("RequestsPersec") )      return PERF_COUNTER_BULK_COUNT;
			
		}

		return type;
	}


}
