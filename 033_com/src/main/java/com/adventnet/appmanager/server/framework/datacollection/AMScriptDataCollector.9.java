package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class AMScriptDataCollector implements AMMonitorInf {

 protected String error_message = "";
 protected int availabilityid = 2200;
 protected int healthid = 2201;
 protected int responsetimeid = 2202;

 protected long collectiontime = -1;

 protected long exit_code = 0;

 protected AMThresholdApplier thresholdobj = null;

 protected long exit_code1 = 0;

 protected String serversite = "1";
 protected String message = "";
 protected String healthmessage = "";
 protected String availaiblityRCAmessage = "";

 protected boolean scriptmessage = false;
 protected boolean scripthealth = false;
 protected double responseTime = 0d;
 protected int availability = 1;
 protected int health = 5;

 protected boolean connectException=false;
 protected boolean isTimedoutOccurs=false;

 protected String scalar_numeric = "AM_Script_Numeric_Data";
 protected String scalar_string = "AM_Script_String_Data";

 protected String amcreated = "NO";

 protected String custom_error_message = "am.datacollection.success";

 protected ArrayList custom_errors = new ArrayList();

 public HashMap dataMap = null;
 public ArrayList configidList = null;

 public String url = "";
 public HashMap<String, Properties> previousRawValues = null;
 public ArrayList scalarrawattlist = null;

 /**
  * Returns one past the highest attribute id at or above 20000. It returns 20001 when none exists,
  * the max is NULL, or the query fails. For example, a max of 20457 gives 20458.
  */
 public static int getAttributeId() {
  ResultSet rs = null;
  String query = "select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000";
  int temp_attid = 20000;

  try {
   rs = AMConnectionPool.executeQueryStmt(query);
   if (rs.next()) {
    if (rs.getString(1) != null) {
     if (!rs.getString(1).equalsIgnoreCase("null")) {
      temp_attid = rs.getInt(1);
      temp_attid += 1;
     } else {
      temp_attid += 1;
     }
    } else {
     temp_attid += 1;
    }
   } else {
    temp_attid += 1;
   }
  } catch (SQLException sqlexc) {
   temp_attid += 1;
   sqlexc.printStackTrace();
   return temp_attid;
  }finally{
   AMConnectionPool.closeResultSet(rs);
  }

  return temp_attid;
 }

 /**
  * Sets availability and the error text from the state left by updateErrorMessage and the connect
  * and timeout flags. It then applies thresholds and stores availability, health and response time
  * rows.
  */
 public void alertGeneration(int resourceid, boolean isScriptexecutionfailed) {
  AMConnectionPool.getInstance();
  if (!isScriptexecutionfailed) {
   if (exit_code == 0) {
    // With exit code 0, availability is only recomputed for serversite "2". Otherwise it keeps its
    // current value.
    if (serversite != null && serversite.equals("2")) {
     if (exit_code1 != 0) {
      availability = 0;
     } else {
      availability = 1;
      error_message = "";
     }
    }
   } else {
    availability = 0;
    // Output that already carries an "Exit code" text is wrapped with the URL. Otherwise a
    // generated exit-code message is used, but only if no message is set.
    if (custom_error_message.indexOf("Exit code")!=-1){
     error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
    }else if (error_message.trim().equals("")) {
    error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text.url", new String[]{String.valueOf(exit_code), url});
    }
   }
  } else if (connectException) {
      availability = 0;
      error_message = FormatUtil.getString("am.scripthost.connectexception.error");
      custom_error_message = error_message;
  } else if (isTimedoutOccurs) {
  	availability = 0;
  	error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
  	custom_error_message = error_message;
  } else {
      availability = 0;
      if (custom_error_message.indexOf("Exit code")!=-1){
      	error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
      	custom_error_message = error_message;
      }
  }

  // For healthid 4301 the response time is stored and threshold-checked under 4303 instead of the
  // default id.
  if (healthid == 4301) {
   responsetimeid = 4303;
  }

  // custom error message supplied by the script overrides the generated one
  if (scriptmessage) {
   error_message = message;
  }

  // calling thresholdobj.applyThreshold() will complete all the tasks related to thresholds if any defined.
  try {
   // Cleared after the script message override, so an available monitor never carries error text
   // into the threshold.
   if (availability == 1) {
    error_message = "";
   }
   thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime, error_message);
   thresholdobj.applyThreshold(resourceid, responsetimeid, responseTime, collectiontime);
  } catch (Exception ex) {
   ex.printStackTrace();
  }

  AMRCAnalyser rcaobj = new AMRCAnalyser();
  // This local shadows the health field, so the health parsed from script_health is not what gets
  // stored. The stored health comes from RCA, with -1 mapped to 5.
  int health = rcaobj.applyRCA(resourceid, healthid, collectiontime);
  if (health == -1) {
   health = 5;
  }
  String query = "insert into AM_ManagedObjectData values(" + resourceid + "," + availability + "," + health + "," + responseTime + "," + collectiontime + ")";
  String query2 = "insert into " + scalar_numeric + " values(" + resourceid + "," + responsetimeid + "," + responseTime + "," + responseTime + "," + collectiontime + ")";

  try {
   AMConnectionPool.executeUpdateStmt(query);
   AMConnectionPool.executeUpdateStmt(query2);
  } catch (Exception exc) {
   exc.printStackTrace();
  }


 }

 public void insertAttributes(int resourceid, char delimiter, HashMap ht) {
  ArrayList attributes = new ArrayList();
  Properties p = new Properties();
  HashMap op_exp = parseAttributes(resourceid, attributes, p);
  tablesEntry(op_exp, ht, attributes, resourceid, p);
 }

 /**
  * Attribute definitions are parsed for baseid, but the rows are stored under resourceid.
  */
 public void insertAttributes(int resourceid, char delimiter, HashMap ht, int baseid) {
  ArrayList attributes = new ArrayList();
  Properties p = new Properties();
  HashMap op_exp = parseAttributes(baseid, attributes, p);
  tablesEntry(op_exp, ht, attributes, resourceid, p);
 }

 /**
  * Stores one row per script attribute, numeric or string, by the type in op_exp. Attribute ids
  * come from att_mapper, and an id that is missing or not a number leaves temp at -1.
  */
 public void tablesEntry(HashMap op_exp, HashMap ht, ArrayList attributes, int resourceid, Properties att_mapper) {
  double scriptresponsetime = 0d;
  updateErrorMessage(op_exp, ht, resourceid);

  Hashtable scalarRawvalues = new Hashtable();
  HashMap configMap = new HashMap();
  ArrayList<HashMap<String, String>> thresAttrsList = new ArrayList<HashMap<String, String>>();

  for (int i = 0; i < attributes.size(); i++) {
   String query = null;
   int temp = -1;
   try {
    String props_val = att_mapper.getProperty((String) attributes.get(i));
    boolean configAtt = false;
    if (props_val != null) {
     try {
      temp = Integer.parseInt(props_val);
     } catch (Exception exc) {
      AMLog.debug("1. There is no required attributeid");
     }
    } else {
     AMLog.debug("2. There is no required attributeid");
    }
    // Configuration attributes are collected into configMap and written through NewMonitorUtil
    // instead of the numeric or string tables.
    if (configidList != null && configidList.contains(props_val)) {
     configAtt = true;
    }

    String attrValue = String.valueOf(ht.get(attributes.get(i)));
    boolean verifyNodata = false;
    
    // The markers "N.D", "-" and blank (case and spaces ignored) mean no data: such attributes are
    // neither stored nor checked against thresholds.
    if ((attrValue != null) && ((attrValue.trim().equalsIgnoreCase("N.D")) || ("".equals(attrValue.trim())) || "-".equals(attrValue.trim()))) {
        verifyNodata = true;
    }
    
    if (!verifyNodata) {

    //Condition added to store integer values in datatable
    if (String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("numeric") || String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float")) {
     AMLog.info("Script DC : [#"+resourceid+"#] Numeric attrbutes");
     String temporary=null;
    double value=-1;
    boolean proceed=true;
    if(ht.get(attributes.get(i))!=null && !ht.get(attributes.get(i)).equals("")){
    try{
    // Attributes with an entry in dataMap get their raw text recorded first, then pass through
    // getProcessedValue. All others must parse as a double.
    if (dataMap != null && dataMap.containsKey(props_val)) {
     HashMap attrdatamap = (HashMap) dataMap.get(props_val);
     if (ht.get(attributes.get(i)) != null) {
      scalarRawvalues.put(props_val, (String) ht.get(attributes.get(i) ));
     }

     value = getProcessedValue(attrdatamap, scalarRawvalues, -1, resourceid, true);
    } else {
     value = Double.parseDouble(String.valueOf(ht.get(attributes.get(i))));
    }
    if (scalarrawattlist != null) {
     if (scalarrawattlist.contains(props_val)) {
      scalarRawvalues.put(props_val, value);
     }
    }

    // Values of attributes named "*.response_time" are summed. The sum replaces responseTime only
    // when healthid is 4301.
    if(((String)attributes.get(i)).endsWith(".response_time")) {
    	scriptresponsetime=scriptresponsetime+value;
    }

     if (configAtt) {
        configMap.put(props_val, value);
    }

    // For monitors not created with amcreated "NO", a value of exactly -1 is dropped rather than
    // stored.
    if(!amcreated.equalsIgnoreCase("NO") && value ==-1){
            proceed=false;
        }

    if(proceed && !configAtt){
    query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + value + "," + value + "," + collectiontime + ")";

    // numeric attributes are queued for threshold checks only when a threshold is associated
    if (Constants.isThresholdPresent(String.valueOf(temp),String.valueOf(resourceid))) {
    	// Float attributes are queued with type "3", other numeric ones with "0".
    	if (String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float")) {
    		thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(resourceid), String.valueOf(temp), String.valueOf(value), "3"));
    	} else {
    		thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(resourceid), String.valueOf(temp), String.valueOf(value), "0"));
    	}
    }
    }
   }catch(NumberFormatException nfe){
    // The variable temporary is never assigned, so a value that does not parse as a number is
    // still stored, with SQL NULL as both values; the insert runs at the shared check below.
    query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + temporary + "," + temporary + "," + collectiontime + ")";
    AMLog.fatal("Script DC :[#"+resourceid+"#]Query Failed:: ===>"+query);
   }
   }else{
     // A key missing from the output reaches here, because String.valueOf turns null into the text
     // "null", which is not one of the no-data markers. It is stored with NULL values.
     query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + temporary + "," + temporary + "," + collectiontime + ")";
   }
    if(proceed && !configAtt){
        AMConnectionPool.executeUpdateStmt(query);
    }
   } else {

    String attribute = String.valueOf(attributes.get(i));
    String value =  String.valueOf(ht.get(attribute));

    query = null;
    if(!configAtt){
    query = "insert into " + scalar_string + " values(?,?,?,?)";
    PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
    String message = "";
    ps.setInt(1, resourceid);
    ps.setInt(2, temp);
    ps.setString(3, value);
    ps.setLong(4, collectiontime);
    try {
     ps.executeUpdate();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    //Threshold check will be performed only when threshold profile associated to that monitor
    if (ht.get(attributes.get(i)) != null && Constants.isThresholdPresent(String.valueOf(temp),String.valueOf(resourceid))) {
    	thresholdobj.applyPatternMatcher(resourceid, temp, (String) ht.get(attributes.get(i)), collectiontime, message);
    }
   }else{
       String val =(String)ht.get(attributes.get(i));
       if(val != null){
        configMap.put(props_val,val);
       }
   }

  }
 }
  }catch (SQLException sqlexc) {
    sqlexc.printStackTrace();
   }

   if(!configMap.isEmpty()){
    NewMonitorUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, false);
   }

  }
  // All numeric threshold checks queued in the loop are applied in one batch, after every row is
  // inserted.
  thresholdobj.applyThresholdForMultipleAttrs(thresAttrsList, collectiontime);
    // alertGeneration reads responseTime, so this sum counts there only if tablesEntry ran before
    // it.
    if(healthid == 4301) {
  	responseTime=scriptresponsetime;
  }
 }

 /**
  * Reads the reserved keys of the script output: availability, health, the RCA and response-time
  * values, and custom errors. If a value fails to parse, the prior field value is kept.
  */
 protected void updateErrorMessage(HashMap op_exp, HashMap ht, int resourceid) {
  if (op_exp.size() == ht.size()) {
   AMLog.warning("Both the expected output and the produced output are same in number for resource " + resourceid);
  } else {
   AMLog.debug("Both the expected output and the produced output are different in number for resource " + resourceid);
  }

  if (ht.get("script_availability") != null) {
   scriptmessage = true;

   try {
    exit_code = Long.parseLong(String.valueOf(ht.get("script_availability")).trim());
    exit_code1 = exit_code;
   } catch (Exception ex) {
    ex.printStackTrace();
   }

   // When amcreated is "YES" the default message is not built, so message stays as before unless
   // script_message is given.
   if (!amcreated.equals("YES")) {
    message = FormatUtil.getString("am.webclient.scriptavail.value") + " " + exit_code1;
   }
   if (ht.get("script_message") != null) {
    // script_message is a resource key. Its arguments come comma-separated in script_message_args.
    if (ht.get("script_message_args")!=null){
     message= FormatUtil.getString((String)ht.get("script_message"),getArgs((String)ht.get("script_message_args")));
    }else{
     message = FormatUtil.getString((String) ht.get("script_message"));
    }
   }

  }

  if (ht.get("script_health") != null) {
   scripthealth = true;
   try {
    health = Integer.parseInt((String) ht.get("script_health"));
   } catch (Exception ex1) {
    ex1.printStackTrace();
   }

   if (ht.get("script_health_message") != null) {
    if (ht.get("script_health_message_args") != null) {
     healthmessage = FormatUtil.getString((String) ht.get("script_health_message"),getArgs((String)ht.get("script_health_message_args")));
    } else {
     healthmessage = FormatUtil.getString((String) ht.get("script_health_message"));
    }
   }
  }

  if (ht.get("script_rca_message") != null) {
	  if(ht.get("script_rca_message_args")!=null){
	      availaiblityRCAmessage = FormatUtil.getString((String)ht.get("script_rca_message"),getArgs((String)ht.get("script_rca_message_args")));
	  }else{
	      availaiblityRCAmessage = FormatUtil.getString((String)ht.get("script_rca_message"));
	  }
	}

  if (ht.get("script_responsetime") != null) {
   try {
    responseTime = Double.parseDouble(String.valueOf(ht.get("script_responsetime")).trim());
   } catch (Exception ex1) {
    ex1.printStackTrace();
   }
  }
  if (ht.get("custom_dc_error_message") != null) {

   custom_errors.add(ht.get("custom_dc_error_message"));
  }
  if (ht.get("custom_dc_error_code") != null) {

   custom_errors.add(ht.get("custom_dc_error_code"));
  }
 }

 /**
  * Plain comma split with no trimming. "a, b," gives ["a", " b"], because String.split drops
  * trailing empty strings.
  */
 private String[] getArgs(String string) {

     return string.split(",");
 }

 /**
  * Fills previousRawValues with the last stored value and collection time of each raw scalar
  * attribute, keyed by attribute id.
  */
 public void getScalarRawValues(String monType, int resourceid) {
  ResultSet rs = null;
  ResultSet rs1 = null;
  try {
	  boolean commonAttrExist = false;
      StringBuffer sb = new StringBuffer();
      LinkedHashMap performanceDataCollectionMap = 
    	  ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monType);
      sb.append("SELECT ");
      if(performanceDataCollectionMap!=null){
    	 StringBuffer sb1 = new StringBuffer();
    	 String query = "select md.COMPONENTNAME,md.LAST_COLLECTION_TIME from " +
    	 		"AM_GLOBAL_DISABLECOLLECTION gd,AM_MONITOR_DISABLECOLLECTION md " +
    	 		"where gd.COMPONENTNAME=md.COMPONENTNAME and gd.COMPONENT_DETAILS like '%AttributeId%' and md.LAST_COLLECTION_TIME>0 and md.resourceid="+resourceid;
		 rs = AMConnectionPool.executeQueryStmt(query);
      	 ArrayList allMappedAttributes = new ArrayList();
      	 boolean componentsExist = false;
	     while(rs.next()){
	      componentsExist = true;
	      sb1 = sb1.delete(0,sb1.length());
	      sb1.append("SELECT ");
	      Properties dcComponentProps = (Properties)performanceDataCollectionMap.get(rs.getString("COMPONENTNAME"));
	      int attrCount = 0;
	      ArrayList mappedAttributes = (ArrayList)dcComponentProps.get("MappedAttributes");
	      for(int i=0;i<mappedAttributes.size();i++){
	       // An attribute is fetched at the component's last collection time only if it is a raw
	       // attribute and not a configuration id. Fetched attributes are remembered so the common
	       // query below skips them.
	       if((configidList == null || configidList.isEmpty() || !configidList.contains(mappedAttributes.get(i))) && scalarrawattlist.contains(mappedAttributes.get(i))){
	        sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
            sb1.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, mappedAttributes.get(i)+""));
            sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
            sb1.append(",");
            allMappedAttributes.add(mappedAttributes.get(i));
            attrCount++;
	       }
	      }
	      if(attrCount>0){
	       // Each column is followed by a comma, and COLLECTIONTIME closes the list, so the last
	       // comma is always used. For example, "SELECT qAq,qBq,COLLECTIONTIME FROM T WHERE
	       // RESOURCEID = 5 AND COLLECTIONTIME = 123", where q is the special character.
	       sb1.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
	       sb1.append(" WHERE RESOURCEID = ").append(resourceid);
	       // A component with disabled collection keeps its last values at LAST_COLLECTION_TIME,
	       // not at the latest row, so its attributes are read at that time.
	       sb1.append(" AND COLLECTIONTIME = "+rs.getLong("LAST_COLLECTION_TIME"));
	       try{
	        rs1 = AMConnectionPool.executeQueryStmt(sb1.toString());
            if(rs1.next()){
               for(int i=0;i<mappedAttributes.size();i++){
                Properties props = new Properties();
                props.setProperty("value", rs1.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType,mappedAttributes.get(i)+""))+"");
                props.setProperty("collectiontime", rs1.getLong("COLLECTIONTIME")+"");
                // previousRawValues must be set before this call. Otherwise the outer catch ends
                // the method after logging.
                previousRawValues.put(mappedAttributes.get(i)+"",props);
               }
            }
	       }catch(Exception e){
	    	AMLog.debug("AMScriptDataCollector : Exception occur in getting the value for attributes with DCComponents : "+e.getMessage());
	       }finally{
	          AMConnectionPool.closeStatement(rs1);
	       }
	      }
	     }
	     AMConnectionPool.closeStatement(rs);
	     for (Object attID : scalarrawattlist) {
		      if ((componentsExist && allMappedAttributes.contains(attID)) || (configidList != null && !configidList.isEmpty() && configidList.contains(attID))) {
		       continue;
		      } else {
			   	commonAttrExist = true;
			    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
				sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + ""));
				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
				sb.append(",");
		      }
	     }
      }else{
       // With no component map, every raw attribute except configuration ids goes into the single
       // newest-row query.
       commonAttrExist = true;
       for (Object attID : scalarrawattlist) {
        if (configidList != null && !configidList.isEmpty() && configidList.contains(attID)) {
         continue;
        } else {
            sb.append(ConfMonitorUtil.getSpecialCharToAppend());
            sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + ""));
            sb.append(ConfMonitorUtil.getSpecialCharToAppend());
            sb.append(",");
        }
       }
      }

	      if(commonAttrExist){
		      sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
		      sb.append(" WHERE RESOURCEID = ").append(resourceid);
		      // The remaining attributes are read from the newest row of this resource. If no row
		      // exists, previousRawValues is left unchanged.
		      sb.append(" AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
		      sb.append(" WHERE RESOURCEID = ").	append(resourceid + ")");

		      AMLog.debug("scalar raw query for all attributes = " + sb.toString());
		      rs = AMConnectionPool.executeQueryStmt(sb.toString());
		      if (rs.next()) {
		       for (Object attID : scalarrawattlist) {
		        if (configidList != null && !configidList.isEmpty() && configidList.contains(attID)) {
		         continue;
		        }else{
		         Properties props = new Properties();
		         props.setProperty("value", rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + "")) + "");
		         props.setProperty("collectiontime", rs.getLong("COLLECTIONTIME") + "");
		         previousRawValues.put(attID + "", props);
		        }
		       }
		      }
	      }
  } catch (Exception exc) {
    AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
    exc.printStackTrace();
    return;
  } finally{
    AMConnectionPool.closeStatement(rs);
  }
}

 /**
  * Tables with attribute-level DC components are queried once per component, using that
  * component's comma-separated attribute ids. Other tables are queried once with all their raw
  * attributes.
  */
 public void getTabularRawValues(String monType, int resourceid){
  HashMap<String, ArrayList> counterTables = ConfMonitorConfiguration.getInstance().getRawattsintablemap(monType);
  ArrayList<String> childTables = ConfMonitorConfiguration.getInstance().getAllSecondaryMOTableName(monType);
  Map<String, String> attrWithDCC = null;
  String query = "";
  for (Map.Entry<String, ArrayList> item : counterTables.entrySet()) {
   boolean isChildTable = (!childTables.isEmpty()) && childTables.contains(item.getKey());
   boolean isTableAttrwithDCC = ConfMonitorConfiguration.getInstance().isMonitorWithTableAttrLevelDCC(monType, item.getKey());
      if (isTableAttrwithDCC) {
    attrWithDCC = ConfMonitorConfiguration.getInstance().getDCComponentinTableAttr(monType, item.getKey());
    for(String key : attrWithDCC.keySet()) {
     ArrayList attrIds = new ArrayList(Arrays.asList(attrWithDCC.get(key).split(",")));
     query = getQueryforRawAttr(monType, item.getKey(), attrIds, isChildTable, resourceid, key);
     executeQueryToGetRawValues(monType, query, attrIds);
    }
   } else {
    query = getQueryforRawAttr(monType, item.getKey(), item.getValue(), isChildTable, resourceid, null);
    executeQueryToGetRawValues(monType, query, item.getValue());
   }
  }
 }
}
