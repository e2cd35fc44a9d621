/*
 * Splits a WMI select query into up to three queries according to how each attribute is handled:
 * "final" values taken as they are, "perMin" counters turned into rates, and "cooked" values. It
 * then runs each query through a VBScript-driven WMI collector and post-processes the
 * newline-separated name=value text that comes back. getData calls getParsedQuery, which asks
 * getAttributesByType and getType to classify each attribute. The static helpers work on that
 * text: formatRawValues turns counters listed in EXConstants.PERMINARGS into rates from
 * per-resource cached raw values, CalculatevalueforCounters derives memory figures, and
 * getConfFormattedOutput renames attributes per query key. getPreviousData reads a resource's last
 * stored collection back as doubles.
 */
package com.me.apm.server.exchange.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.me.apm.server.exchange.constants.EXConstants;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExchangeMonitorVBSUtil {
	 /**
	  * These values line up with the codes getType returns: 1 for a value taken as it is, 2 for a
	  * per-interval counter and 3 for a cooked value.
	  */
	 private static final int PERF_COUNTER_LARGE_RAWCOUNT = 1;
	 private static final int PERF_COUNTER_BULK_COUNT = 2;
	 private static final int PERF_COUNTER_COUNTER = 2;
	 private static final int PERF_COUNTER_RAWCOUNT = 1;
	 private static final int PERF_AVERAGE_TIMER = 3;

     /**
      * Runs each typed query from getParsedQuery through WMIDataCollector and returns the results
      * keyed by type ("final", "perMin" or "cooked"), so the map has at most three entries.
      */
     public Hashtable<String, Properties> getData(String key, String host, String username, String password, String wmiquery){
    	 // The query is trimmed first because getParsedQuery cuts the attribute list at a fixed
    	 // offset from the start of the string.
    	 Hashtable<String, String> parsedQueries = getParsedQuery(key, wmiquery.trim());
    	 AMLog.info("ExchangeMonitorVBSUtil :: getData :: parsedQueries :"+parsedQueries);
    	 Hashtable<String, Properties> output = new Hashtable<>();
    	 WMIDataCollector wl = new WMIDataCollector();
    	 try{
    		 // Hashtable enumeration order is unspecified, so the types may be collected in any
    		 // order. A type absent from parsedQueries never reaches the collector.
    		 Enumeration<String> e = parsedQueries.keys();
    		 while(e.hasMoreElements()){
    			 String attrsType = e.nextElement();
    			 String cmdStr = parsedQueries.get(attrsType);
    			 Properties props = new Properties();
    			 // Cooked queries go to cookwmiget.vbs and every other type goes to wmiget.vbs.
    			 if(attrsType.equals("cooked")){
     				// Drops the leading six-character "Select" word, so the cooked script receives
     				// the query starting from the space before the attribute list.
     				cmdStr = cmdStr.substring(6);
    				props = wl.getData(host, username, password, cmdStr, new Vector(), "cookwmiget.vbs", true);
    			} else{
        			props = wl.getData(host, username, password, cmdStr, new Vector(), "wmiget.vbs", true);	
        		}
    			 // The try wraps the whole loop, so an exception in one collection skips the types
    			 // not yet collected. The map is still returned with whatever was stored before
    			 // the failure.
    			 output.put(attrsType, props);
    		 }
    	 }
    	 catch(Exception e){
    		 e.printStackTrace();
    	 }
    	 AMLog.debug("ExchangeMonitorVBSUtil :: getData :: output :"+output);
    	 return output;
     }
    
	 /**
	  * Rebuilds the query once per attribute type, keeping the full FROM clause, including any
	  * WHERE, after each attribute subset. Example: "Select A,B from X where N='1'" with A final
	  * and B cooked gives final "Select A from X where N='1'" and cooked "Select B from X where
	  * N='1'". On a parse error the map comes back partly filled or empty.
	  */
	 public Hashtable<String, String> getParsedQuery(String key, String wmiquery){
		 Hashtable<String, String> returnQrys = new Hashtable<>();
		 String wmiqueryLC = wmiquery.toLowerCase();
		 // A query that already names a formatted-data class is passed through unchanged as a
		 // single "final" query. The check is > 0 because the class name can only appear after the
		 // select keyword.
		 if(wmiqueryLC.indexOf("win32_perfformatteddata") > 0){
			 returnQrys.put("final", wmiquery);
			 return returnQrys;
		 }
		 try{
			// Assumes the query starts with "Select " (seven characters) and takes everything up
			// to the first "from", searched case-insensitively through the lower-cased copy. The
			// trailing space left before "from" is removed later when each attribute is trimmed.
			String attrStr = wmiquery.substring(7, wmiqueryLC.indexOf("from"));
			// classWithCond keeps the class and any WHERE condition, so every rebuilt query
			// filters the same instances as the original.
			String classWithCond = wmiquery.substring(wmiqueryLC.indexOf("from")+4).trim();
			AMLog.info("attrStr: "+attrStr+" classWithCond: "+classWithCond);
		    String wmiclass = classWithCond;
			// The bare class name, without the condition, is what getType matches against.
			if(wmiqueryLC.indexOf("where") > 0){
				wmiclass = wmiquery.substring(wmiqueryLC.indexOf("from")+4, wmiqueryLC.indexOf("where")).trim();
			}
			// Only the types that received at least one attribute come back as properties, so each
			// check below adds a query only for a non-empty group.
			Properties attrListbyTypes = getAttributesByType(attrStr, wmiclass);
		    if(attrListbyTypes.getProperty("final") != null){
		    	String finalquery = "Select "+attrListbyTypes.getProperty("final")+" from "+classWithCond;
				returnQrys.put("final", finalquery);
		    }
			if(attrListbyTypes.getProperty("perMin") != null){
		    	String perMinquery = "Select "+attrListbyTypes.getProperty("perMin")+" from "+classWithCond;
				returnQrys.put("perMin",perMinquery);
		    }
			if(attrListbyTypes.getProperty("cooked") != null){
		    	String cookedquery = "Select "+attrListbyTypes.getProperty("cooked")+" from "+classWithCond;
				returnQrys.put("cooked",cookedquery);
		    }
		 }
		 catch(Exception e){
			 // Parse failures, such as a query shorter than seven characters or one lacking
			 // "from", are logged here. They leave returnQrys with the entries added so far.
			 AMLog.debug("ExchangeMonitorVBSUtil: Error in parsing the wmiquery:"+e.getMessage()+"\n"+wmiquery);
			 e.printStackTrace();
		 }
		 AMLog.info("ExchangeMonitorVBSUtil: Parsed queries for key:"+key+" is "+returnQrys);
		 return returnQrys;
	 }
	
	 /**
	  * Tokenizes the comma-separated attribute list, classifies each trimmed name with getType and
	  * joins the names of each type back into a comma list. Example: "CacheHitsPerSec,
	  * OutstandingAsyncReads, Foo" on the ADAccess caches class gives perMin "CacheHitsPerSec",
	  * final "OutstandingAsyncReads" and cooked "Foo".
	  */
	 public Properties getAttributesByType(String attrbs, String wmiclass){
		 Properties props = new Properties();
		 String finalStr = "", perMinStr = "", cookedStr = "";
		 try{
			 StringTokenizer stokenizer = new StringTokenizer(attrbs, ",");
			 while(stokenizer.hasMoreElements()){
				 String attr = stokenizer.nextToken().trim();
				 // getType only returns 1, 2 or 3, so every attribute lands in exactly one group.
				 // Duplicate names are kept twice.
				 int type = getType(attr, wmiclass);
				 if(type == 1){
					 finalStr = addToString(finalStr, attr);
				 } 
				 else if(type == 2){
					 perMinStr = addToString(perMinStr, attr);
				 }
				 else if(type == 3){
					 cookedStr = addToString(cookedStr, attr);
				 }
			 }
		 }
		 catch(Exception e){
			e.printStackTrace(); 
		 }
		 // An empty string marks a group with no attributes; such groups are left out of props, so
		 // callers test for null rather than for "".
		 if(! finalStr.equals("")){
			 props.setProperty("final", finalStr);
		 }
		 if(! perMinStr.equals("")){
			 props.setProperty("perMin", perMinStr);
		 }
		 if(! cookedStr.equals("")){
			 props.setProperty("cooked", cookedStr);
		 }
		 return props; 
	 }
	
	 /**
	  * Adds a comma only when the target already holds something, so the result has no leading or
	  * trailing separator. For example, "" plus "A" gives "A", and "A" plus "B" gives "A,B".
	  */
	 public String addToString(String targetString, String stringToAdd){
		 if(! targetString.equals(""))
			 targetString = targetString+",";
		 targetString = targetString+stringToAdd;
		 return targetString;
	 }
	
     /**
      * Anything not matched below, whether an unknown class or an unlisted attribute of a listed
      * class, falls through to the default 3 and is collected cooked. Class names are compared
      * case-insensitively, while the check against Win32_PerfRawData is case-sensitive.
      */
     public int getType(String attr, String wmiclass){
    	 //return 1 for values taken as they are
    	 //return 2 for the per sec counters
    	 //return 3 for values that are collected cooked
    	 int type = 3;
    	 // This returns 1 only when "Win32_PerfRawData" occurs after the first character of the
    	 // class. A class name that begins with it yields index 0 and goes on to the per-class
    	 // checks below.
    	 if(wmiclass.indexOf("Win32_PerfRawData") > 0)
    		return 1;
    	 // Every attribute of Win32_OperatingSystem is taken as it is.
    	 if(wmiclass.equalsIgnoreCase("Win32_OperatingSystem"))
    		 return 1;
    	 // The three disk attributes named here return 3, which is the same result as the default.
    	 if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_PerfDisk_LogicalDisk")){
    		 if(attr.equalsIgnoreCase("AvgDisksecPerRead"))
    			 return 3;
    		 if(attr.equalsIgnoreCase("AvgDisksecPerWrite"))
    			 return 3;
    		 if(attr.equalsIgnoreCase("PercentFreeSpace"))
    			 return 3;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeADAccess_MSExchangeADAccessCaches")){
    		 // Within each class branch, names ending in PerSec/Persec are per-interval counters
    		 // (2) and gauge-like values are taken as they are (1).
    		 if(attr.equalsIgnoreCase("CacheHitsPerSec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("CacheMissesPerSec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("LDAPSearchesPerSec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("OutstandingAsyncReads"))
    			 return 1;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeIS_MSExchangeIS")){
    		 if(attr.equalsIgnoreCase("ClientRPCsFailedServerTooBusy"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("ClientRPCsFailedServerTooBusyPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("RPCAveragedLatency"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("RPCClientBackoffPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("RPCOperationsPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("RPCRequests"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("SlowQPThreads"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("SlowSearchThreads"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("UserCount"))
    			 return 1;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeIS_MSExchangeISClient")){
    		 if(attr.equalsIgnoreCase("DirectoryAccessLDAPReadsPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("DirectoryAccessLDAPSearchesPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("JETLogRecordsPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("JETPagesReadPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("RPCAverageLatency"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("RPCOperationsPersec"))
    			 return 2;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox")){
    		 if(attr.equalsIgnoreCase("MessagesDeliveredPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("MessagesQueuedForSubmission"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("MessagesSentPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("MessagesSubmittedPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("SearchTaskRate"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("SlowFindRowRate"))
    			 return 2;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic")){
    		 if(attr.equalsIgnoreCase("MessagesQueuedForSubmission"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("ReplicationReceiveQueueSize"))
    			 return 1;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeTransportDumpster_MSExchangeTransportDumpster")){
    		 if(attr.equalsIgnoreCase("DumpsterDeletesPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("DumpsterInsertsPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("DumpsterItemCount"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("DumpsterSize"))
    			 return 1;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeOWA_MSExchangeOWA")){
    		 if(attr.equalsIgnoreCase("AverageSearchTime"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("CurrentUniqueUsers"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("FailedRequestsPersec"))
    			 return 2;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_ASPNET_64_ASPNET")){
    		 if(attr.equalsIgnoreCase("ApplicationRestarts"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("RequestWaitTime"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("WorkerProcessRestarts"))
    			 return 1;
    	 }			 else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeAvailabilityService_MSExchangeAvailabilityService")){
    		 if(attr.equalsIgnoreCase("AvailabilityRequestssec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("AverageTimetoProcessaFreeBusyRequest"))
    			 return 3;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_W3SVC_WebService")){
    		 if(attr.equalsIgnoreCase("ConnectionAttemptsPersec"))
    			 return 2;
    		 if(attr.equalsIgnoreCase("CurrentConnections"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("CurrentISAPIExtensionRequests"))
    			 return 1;
    		 if(attr.equalsIgnoreCase("OtherRequestMethodsPersec"))
    			 return 2;
    	 } else if(wmiclass.equalsIgnoreCase("Win32_PerfRawData_MSExchangeAutodiscover_MSExchangeAutodiscover")){
    		 if(attr.equalsIgnoreCase("RequestsPersec"))
    			 return 2;
    	 }
    	 // The default also covers an empty attribute name.
    	 return type;
     }
     
   /**
    * Writes one "name=value" line per property, each ending with a newline. Line order follows
    * Properties enumeration, which is unspecified.
    */
   public static String getConfOutput(Properties outputAsProps){
    	StringBuffer confop = new StringBuffer();
    	 // propertyNames also includes keys from any defaults of the Properties object, and
    	 // getProperty resolves them the same way.
    	 Enumeration<?> e = outputAsProps.propertyNames();
    	 while(e.hasMoreElements()){
         	String key = (String)e.nextElement();
         	confop.append(key+"="+outputAsProps.getProperty(key)+"\n");
         }
    	 return confop.toString();
     }
     /**
      * Returns the attribute columns of the resource's most recent stored collection as a
      * column-name-to-double map. On any failure it returns an empty or partly filled map, not
      * null.
      */
     public static HashMap<String,Double> getPreviousData(String resId){
    	 ConfMonitorUtil c = new ConfMonitorUtil();
         // The row is picked by its exact collection time, so only the data written at the last
         // data-collection time is read.
         long lastdctime = c.getLastDCTime(resId);
         String tablename = c.getCurrentScalarTableName("Exchange-server");
         HashMap<String, Double> attmap = new HashMap<>();
         ResultSet rs = null;
         try{
            String qry = "select * from "+tablename+" where COLLECTIONTIME="+lastdctime+" and RESOURCEID="+AMSecurityUtil.parseLongtoStr(resId);
            rs = AMConnectionPool.executeQueryStmt(qry);
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columns = rsMetaData.getColumnCount();
	        while(rs.next()){
	        	// Columns are numbered from 1, and the first three are skipped, so only columns
	        	// four onward are treated as attribute values.
	        	for(int i=4; i<=columns; i++){
	        	    String colname = rsMetaData.getColumnName(i);
	        		// getDouble returns 0 for SQL NULL, so a missing value and a stored zero look
	        		// the same. If several rows match, later rows overwrite earlier ones under the
	        		// same column name.
	        		attmap.put(colname, rs.getDouble(colname));
	        	}
	        }
	     }catch(Exception exc){
	    	 // The exception itself is not logged, only this message.
	    	 AMLog.debug("ExchangeMonitorVBSUtil :: Error in formatting values ::");
	     } finally{
	         // The result set is released here on both the normal and the failing path.
	         AMConnectionPool.closeStatement(rs);
	     } 
         return attmap;
     }
     
     /**
      * Rewrites raw "name=value" lines: attributes listed in EXConstants.PERMINARGS become rates
      * computed against the cached previous raw value, and all others are copied. Lines without a
      * value are dropped. Only the "resourceid" property is read from props.
      */
     public static String formatRawValues(String output, Properties props, String key, Boolean isfirstDC){ 
    	 StringBuffer formattedop = new StringBuffer();
    	 DataCollectionDBUtil dbutil=new DataCollectionDBUtil();
    	 ConfMonitorUtil c=new ConfMonitorUtil();
    	 HashMap<String,String> newattmap = new HashMap<>();
         try {
        	
             String resId=props.getProperty("resourceid");
             // The cached raw values are keyed by upper-cased attribute name, which is why
             // attrName is upper-cased before lookups and updates.
             HashMap<String, String> rateValMap = AMAttributesCache.getExchangeRateRawValuesfromCache(resId);
             long coltime = System.currentTimeMillis();
             long lastdctime = c.getLastDCTime(resId);
             // diff is the time in milliseconds since the last data collection, raised to at least
             // one minute. For example, a collection 30000 ms after the previous one still uses
             // 60000.
             long diff= coltime - lastdctime;
             if(diff<60000){
            	 diff=60000;
             }
         	 // Expects newline-separated "name=value" lines, the format getConfOutput produces.
         	 String[] pairs = output.split("\n");
        	 for (int i=0;i<pairs.length;i++) {
        	        String pair = pairs[i];
        	        // Only the text between the first and second '=' is kept as the value. A line
        	        // without '=' leaves keyValue with a single element, so currentvalue is null.
        	        String[] keyValue = pair.split("=");
        	        String attrName = keyValue[0].toUpperCase();
                    String currentatt = keyValue[0];
        	        String currentvalue = keyValue.length > 1 ? keyValue[1] : null;
        	        // Empty and missing values are skipped entirely, so those attributes are
        	        // absent from the output rather than blank.
        	        if(currentvalue!=null && !currentvalue.isEmpty()){
	        	        if(EXConstants.PERMINARGS.contains(attrName)){
	        	        	long rate=-1;
	        	        	// A rate needs a previous sample, so on the first collection the value
	        	        	// stays -1 and only the raw value is cached.
	        	        	if(!isfirstDC){
	        	        	String oldvalue =rateValMap.get(attrName);
	        	        	   // A cached "-1" marks that no usable previous raw value exists, and
	        	        	   // the rate stays -1. A name missing from the cache gives null here,
	        	        	   // which throws and ends in the catch below.
	        	        	   if(!oldvalue.equals("-1")){
	        	        	   // calculateRateInLong receives the interval, the old raw value and
	        	        	   // the new raw value. The inputs are logged so that odd rates can be
	        	        	   // traced.
	        	        	   rate=dbutil.calculateRateInLong(diff, oldvalue, currentvalue);
	        	        	   AMLog.info("ExchangeMonitorVBSUtil :: formatRawValues() :: ResourceID ::"+resId+" Attribute :: "+currentatt+" OLDVALUE :: "+oldvalue+" CURRENTVALUE :: "+currentvalue+" TIMEDIFF ::"+diff);
	        	        	   }
	        	        	}
	        	        	// The current raw value is stored even when no rate was produced, so
	        	        	// the next collection has a baseline.
	        	        	rateValMap.put(attrName, currentvalue);
	        	        	// The output keeps the attribute's original case, while the cache uses
	        	        	// upper case.
	        	        	newattmap.put(keyValue[0], String.valueOf(rate));
	        	            
	        	        }else{
	        	        	newattmap.put(keyValue[0], String.valueOf(keyValue[1]));
	        	      
	        	        }
        	        }
        	    
        	    }
        	
        	 // Output is written only after every line has been parsed, so an exception in the
        	 // loop returns an empty string. Line order follows HashMap iteration and is
        	 // unspecified.
        	 for(Map.Entry<String,String> entry : newattmap.entrySet()){
        		 formattedop.append(entry.getKey()+"="+entry.getValue()+"\n");
                }
             
         
         } catch (Exception e) {
        	AMLog.debug("ExchangeMonitorVBSUtil :: formatRawValues() :: Exception occured while formatting raw values..");
        	e.printStackTrace();
         }
         return formattedop.toString();
     }
     
     /**
      * Parses "name=value" lines, requires FreePhysicalMemory and TotalVisibleMemorySize, and
      * replaces them with derived memory figures. It also adds UsedMemorySpace and
      * UsedMemoryPercent. Null input, a missing key or a line without '=' gives an empty string.
      */
     public static String CalculatevalueforCounters(String output){
    	 StringBuffer formattedop = new StringBuffer();
    	 HashMap<String, String> attmap = new HashMap<>();
    	 if(output!=null)
  	 {
     try {
     	         String[] pairs = output.split("\n");
     	        for (int i=0;i<pairs.length;i++) {
     	        String pair = pairs[i];
     	        String[] keyValue = pair.split("=");
     	        // A repeated name keeps its last value.
     	        attmap.put(keyValue[0], String.valueOf(keyValue[1]));
     	        }
     	        // Double.parseDouble throws when a key is absent. The catch below then returns an
     	        // empty string, because nothing has been appended yet.
     	        double FreePhysicalMemory=Double.parseDouble(attmap.get("FreePhysicalMemory"));
     	        double TotalVisibleMemorySize=Double.parseDouble(attmap.get("TotalVisibleMemorySize"));
     	        // For example, total 8388608 and free 2097152 give round(6291456 / 8388608 * 100)
     	        // = 75.
     	        long UsedMemoryPercent=Math.round(((TotalVisibleMemorySize- FreePhysicalMemory)/ TotalVisibleMemorySize)* 100);
     	        // The used amount is divided by 1048576 and rounded to two decimals by scaling by
     	        // 100. With the numbers above, that is round(6.0 * 100) / 100 = 6.0.
     	        double UsedMemorySpace=Math.round(((TotalVisibleMemorySize- FreePhysicalMemory)/ (1024*1024))* 100);
     	        UsedMemorySpace=UsedMemorySpace /100;
     	        // FreePhysicalMemory is reused to hold the free percentage: 25.0 with the example,
     	        // rounded to two decimals next.
     	        FreePhysicalMemory=(FreePhysicalMemory/TotalVisibleMemorySize)*100 ;
     	        
     	        FreePhysicalMemory=Math.round(FreePhysicalMemory * 100);
     	        FreePhysicalMemory= FreePhysicalMemory/100;
     	        // TotalVisibleMemorySize becomes 8388608 / 1048576 = 8.0, also rounded to two
     	        // decimals.
     	        TotalVisibleMemorySize=(TotalVisibleMemorySize/(1024*1024));
     	       TotalVisibleMemorySize=Math.round(TotalVisibleMemorySize * 100);
     	       TotalVisibleMemorySize=TotalVisibleMemorySize/100;
     	      // The free percentage is finally rounded to a whole number, so the example writes
     	      // FreePhysicalMemory=25, while the total keeps its decimal form as "8.0".
     	      long FreePhysicalMemorypercent=Math.round(FreePhysicalMemory);
     	     attmap.put("FreePhysicalMemory", String.valueOf(FreePhysicalMemorypercent));
     	     attmap.put("TotalVisibleMemorySize", String.valueOf(TotalVisibleMemorySize));
     	     attmap.put("UsedMemorySpace", String.valueOf(UsedMemorySpace));
     	     attmap.put("UsedMemoryPercent",String.valueOf(UsedMemoryPercent));
     	     // Untouched input attributes are written back along with the four derived ones. Line
     	     // order is unspecified.
     	     for(Map.Entry<String,String> entry : attmap.entrySet()){
        		 formattedop.append(entry.getKey()+"="+entry.getValue()+"\n");
                }
     }
     catch (Exception e) {
     	// Any failure during parsing or arithmetic lands here and yields an empty string.
     	AMLog.debug("ExchangeMonitorVBSUtil :: CalculatevalueforCounters() Exception in calculating value for counters..");
    	e.printStackTrace();
         }
    	 }
     return formattedop.toString();
     }
     
     /**
      * Renames attribute names inside the output text according to the query key, and returns the
      * text unchanged when no branch applies. key must not be null. String.replace changes every
      * literal occurrence, including one inside a longer name. Only the first matching branch of
      * the chain runs.
      */
     public static String getConfFormattedOutput(String tempoutput , String key){
  	    // For example, "MessagesQueuedForSubmission=4" under MESSAGEQUEUE#1 becomes
  	    // "MBXMessagesQueuedForSubmission=4".
  	    if(key.equals("MESSAGEQUEUE#1")){                                               
  	    		   tempoutput = tempoutput.replace("MessagesQueuedForSubmission","MBXMessagesQueuedForSubmission");
  	   }
  	else if(key.equals("MESSAGEQUEUE#2")){
  			 tempoutput = tempoutput.replace("MessagesQueuedForSubmission","PFMessagesQueuedForSubmission");}
  	else if(key.equals("RESOURCEBOOKING")){
  			 tempoutput = tempoutput.replace("RequestsFailed","ResourceBookingRequestsFailed");}
  	else if(key.equals("CALENDARATTENDANT")){
  			 tempoutput = tempoutput.replace("RequestsFailed","CalendarAttendantRequestsFailed");}
  	else if(key.equals("OWA")){
  			 // Because replace matches substrings, any other name here containing "RequestsPersec"
  			 // is rewritten too. For example, "FailedRequestsPersec" would become
  			 // "FailedOutlookRequestsPersec".
  			 tempoutput = tempoutput.replace("RequestsPersec","OutlookRequestsPersec");
  			 tempoutput = tempoutput.replace("AverageResponseTime","CAS_OWA_average response time");
  			 tempoutput = tempoutput.replace("SearchesTimedOut","CAS_OWA_searches timed out");}
  	else if(key.equals("ActiveSync#1")||key.equals("ActiveSync#2")){
  			 tempoutput = tempoutput.replace("RequestsPersec","ActiveSyncRequestsPersec");}
  	else if(key.equals("Autodiscover")){
  			 tempoutput = tempoutput.replace("RequestsPersec","AutodiscoverRequestsPersec");}
  	else if(key.equals("DISK")){
  			 tempoutput = tempoutput.replace("AvgDisksecPerRead","DiskReadsPersec");
  			 tempoutput = tempoutput.replace("AvgDisksecPerWrite","DiskWritesPersec");}
  	else if(key.equals("MAILDATABASE#2")){
  			 tempoutput = tempoutput.replace("IODatabaseReadsAverageLatency","DBInstanceIODatabaseReadsAverageLatency");
  			 tempoutput = tempoutput.replace("IODatabaseWritesAverageLatency","DBInstanceIODatabaseWritesAverageLatency");}
  	else if(key.equals("CONTENTINDEX#1")){
  			 tempoutput = tempoutput.replace("PercentProcessorTime","IndexingPercentProcessorTime");}
  	else if(key.equals("CONTENTINDEX2016#1")){
			 tempoutput = tempoutput.replace("PercentProcessorTime","IndexingPercentProcessorTime");}        
  	else if(key.equals("MAILBOXASSISTANT#1")){
  			 tempoutput = tempoutput.replace("PercentProcessorTime","MailboxAssistPercentProcessorTime");}
  	else if(key.equals("INFOSTORE#1")){
  			 // The case-sensitive match leaves "JETLogRecordsPersec" untouched and changes only
  			 // the "Jet..." spelling.
  			 tempoutput = tempoutput.replace("RPCOperationsPersec","ClientRPCOperationsPersec");
  			 tempoutput = tempoutput.replace("JetLogRecordsPersec","JETLogRecordsPersec");
  			 tempoutput = tempoutput.replace("JetPagesReadPersec","JETPagesReadPersec");}
  	else if(key.equals("TRANSLOAD#4")){
  			 tempoutput = tempoutput.replace("MessagesSentPersec","TDMessagesSentPerSec");}
  	else if(key.equals("TD")){
  			 tempoutput = tempoutput.replace("MessagesSentPersec","ISTDMessagesSentPersec");
  			 tempoutput = tempoutput.replace("MessagesReceivedPersec","ISTDMessagesReceivedPersec");}
  	else if(key.equals("POP3")){
            tempoutput = tempoutput.replace("ConnectionsCurrent","POPConnectionsCurrent");}
  	else if(key.equals("IMAP4")){
            tempoutput = tempoutput.replace("CurrentConnections","IMAPConnectionsCurrent");}
  	else if(key.equals("SMTPSEND")){
            tempoutput = tempoutput.replace("ConnectionsCurrent","OutboundConnectionsCurrent");
            tempoutput = tempoutput.replace("MessagesSentPersec","TDMessagesSentPersec");}
  	else if(key.equals("SMTPRECIEVE")){
            tempoutput = tempoutput.replace("ConnectionsCurrent","InboundConnectionsCurrent");}
  	else if(key.equals("SENDERFILTERAGENT")){
            tempoutput = tempoutput.replace("MessagesFilteredbySenderFilterPersec","EDGE_Agent_messages filtered by sender filter/sec");}
  	else if(key.equals("SENDERIDAGENT")){
            tempoutput = tempoutput.replace("DNSQueriesPersec","EDGE_Agent_dns queries/sec");}
  	else if(key.equals("RECPTFILTERAGENT")){
            tempoutput = tempoutput.replace("RecipientsRejectedbyBlockListPersec","EDGE_Agent_recipients rejected by block list/sec");
            tempoutput = tempoutput.replace("RecipientsRejectedbyRecipientValidationPersec","EDGE_Agent_recipients rejected by recipient validation/sec");}
  	else if(key.equals("CONTENTFILTERAGENT")){
            tempoutput = tempoutput.replace("MessagesDeleted","EDGE_Agent_messages deleted");
            tempoutput = tempoutput.replace("MessagesQuarantined","EDGE_Agent_messages quarantined");
            tempoutput = tempoutput.replace("MessagesRejected","EDGE_Agent_messages rejected");
            tempoutput = tempoutput.replace("MessagesScannedPerSecond","EDGE_Agent_messages scanned per second");
            tempoutput = tempoutput.replace("MessagesthatBypassedScanning","EDGE_Agent_messages that bypassed scanning");}
  	else if(key.equals("TRANSQUEUE#2013")){
            // Each replacement removes the "External" prefix from the queue-length names.
            tempoutput = tempoutput.replace("ExternalAggregateDeliveryQueueLengthAllExternalQueues","AggregateDeliveryQueueLengthAllQueues");
            tempoutput = tempoutput.replace("ExternalActiveRemoteDeliveryQueueLength","ActiveRemoteDeliveryQueueLength");
            tempoutput = tempoutput.replace("ExternalRetryRemoteDeliveryQueueLength","RetryRemoteDeliveryQueueLength");
            tempoutput = tempoutput.replace("ExternalLargestDeliveryQueueLength","LargestDeliveryQueueLength");}
  	else if(key.equals("EDGESYNC")){
            tempoutput = tempoutput.replace("EdgeServersleasedtotal","E2013EDGE_EdgeSync_edge servers leased total");
            tempoutput = tempoutput.replace("EdgeServerstotal","E2013EDGE_EdgeSync_edge servers total");
            tempoutput = tempoutput.replace("ExchangeServerstotal","E2013EDGE_EdgeSync_exchange servers total");
            tempoutput = tempoutput.replace("HubTransportServerstotal","E2013EDGE_EdgeSync_hub transport servers total");}
  	else if(key.equals("CLIENTACTIVITY#2")){
            tempoutput = tempoutput.replace("RPCAveragedLatency","RPCAverageLatency");
            tempoutput = tempoutput.replace("ClientRPCsFailed","ClientRPCsFailedServerTooBusy");}
  	else if(key.equals("INFOSTORE#2")){
            tempoutput = tempoutput.replace("RPCAverageLatency","RPCAveragedLatency");}
  	else if(key.equals("MAILBOXASSISTANT#6")){
            tempoutput = tempoutput.replace("EventsinQueue","Eventsinqueue");
            tempoutput = tempoutput.replace("AverageEventProcessingTimeInSeconds",
                    "AverageEventProcessingTimeInseconds");}
  	else if(key.equals("ECP")){
            // The longer name is replaced first. Reversing these two lines would let the
            // "RequestsAverageResponseTime" rule rewrite the tail of the outbound-proxy name.
            tempoutput = tempoutput.replace("OutboundProxyRequestsAverageResponseTime","CAS_ECP_explicit sign-on outbound proxy requests");
            tempoutput = tempoutput.replace("RequestsAverageResponseTime","CAS_ECP_requests - average response time");}
  	else if(key.equals("UM#1")){
            tempoutput = tempoutput.replace("PercentofFailedMailboxConnectionAttemptsOvertheLastHour","UM_% of failed mailbox connection attempts over the last hour");
            tempoutput = tempoutput.replace("PercentofInboundCallsRejectedbytheUMServiceOvertheLastHour","UM_% of inbound calls rejected by the um service");
            tempoutput = tempoutput.replace("PercentofInboundCallsRejectedbytheUMWorkerProcessOvertheLastHour","UM_% of inbound calls rejected by the um worker");
            tempoutput = tempoutput.replace("PercentofMessagesSuccessfullyProcessedOvertheLastHour","UM_% of messages successfully processed over the last hour");
            tempoutput = tempoutput.replace("PercentofPartnerVoiceMessageTranscriptionFailuresOvertheLastHour","UM_% of partner voice message transcription failures");
            tempoutput = tempoutput.replace("CallsDisconnectedonIrrecoverableInternalError","UM_calls disconnected on irrecoverable internal error");}
  	else if(key.equals("UM#2")){
            tempoutput = tempoutput.replace("CallsDisconnectedbyUserFailure","UM_calls disconnected by user failure");
            tempoutput = tempoutput.replace("CurrentCalls","UM_current calls");
            tempoutput = tempoutput.replace("TotalCallsperSecond","UM_total calls per second");
            tempoutput = tempoutput.replace("UserResponseLatency","UM_user response latency");}
  	else if(key.equals("WS")){
            // "CompletedrequestsPersec" has a lower-case "r", so the first case-sensitive replace
            // does not touch it. It is renamed only by the next line.
            tempoutput = tempoutput.replace("RequestsPersec","CAS_WS_requests/sec");
            tempoutput = tempoutput.replace("CompletedrequestsPersec","CAS_WS_completed requests/sec");}
  	else if(key.equals("RPCCLIENT")){
            tempoutput = tempoutput.replace("RPCAveragedLatency","RPCAverageLatency");}
  	else if(key.equals("AVAILSERVICES#2")){
            tempoutput = tempoutput.replace("CurrentRequests","CAS_Avail_current requests");}
  	else if(tempoutput.contains("Versionbucketsallocated")){
            tempoutput = tempoutput.replace("Versionbucketsallocated","VersionBucketsAllocated");}
  	else if(tempoutput.contains("CacheHitsPersec")){
            tempoutput = tempoutput.replace("CacheHitsPersec","CacheHitsPerSec");}
  	else if(tempoutput.contains("CacheMissesPersec")){
            tempoutput = tempoutput.replace("CacheMissesPersec","CacheMissesPerSec");}
  	else if(tempoutput.contains("LDAPSearchesPersec")){
            tempoutput = tempoutput.replace("LDAPSearchesPersec","LDAPSearchesPerSec");}
  	else if (key.equals("CLIENTRPCMBX")) {
            tempoutput = tempoutput.replace("RPCAverageLatency","RPCAverageLatencyMBX");
        }
        else if (key.equals("EDGESYNC2016")) {
            tempoutput = tempoutput.replace("Totaltopologyupdates","E2013EDGE_EdgeSync_total topology updates");
        }
        else if (key.equals("SMTPSEND2016")) {
            tempoutput = tempoutput.replace("MessagesSentPersec","TDMessagesSentPersec");
        }
        // Text whose key and contents match no branch is returned exactly as given.
        return tempoutput;
  }
}
