package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class AMScriptDataCollector implements AMMonitorInf
{
    protected long collectiontime=-1L;
    protected AMThresholdApplier thresholdobj=null;

    protected String message="";

    protected String tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA";
    protected String tabular_string="AM_CAM_COLUMNAR_DATA";

    private ArrayList<String> errorTableNames = new ArrayList<String>();
    protected String amcreated = "NO";
    protected String custom_error_message = "am.datacollection.success";
    public ExpressionParser eParser = new ExpressionParser();
    public HashMap dataMap = null;
    public ArrayList tabularrawattlist = null;
    private String healthseverity = "none";

    /**
     * Reads one table from the token stream: a header line, then rows until this table's "<--table
     * ... ends-->" marker or the end of the tokens. The marker sets tableerror to COMPLETED.
     * String columns are batched into tabular_string and numeric columns into tabular_numeric.
     * Exceptions are printed and not rethrown.
     */
    private void parseTable(StringTokenizer newliner,
            ArrayList monitoredattributes,
            String tablename,
            int scriptid,
            HashMap atnameid,
            int healthid,
            int tableid,
            String availabilityid,
            String coldelimiter,
            Properties tableerror,
            Properties oldmos,
            String monType,
            int baseid, 
            boolean hackForDataStoreDisk, 
            Hashtable<String, ArrayList<String>> newDSvsDiskMap)
    {
        String line=null;
        ArrayList<HashMap<String, String>> thresAttrsList = new ArrayList<HashMap<String,String>>();
        try
        {
            // A blank delimiter or "s" means a space, and "t" means a tab. Any other value is used
            // as given.
            if(coldelimiter == null || coldelimiter.trim().equals("") || coldelimiter.equals("s"))
            {
                coldelimiter=" ";
            }
            else if(coldelimiter != null && coldelimiter.equals("t"))
            {
                coldelimiter="\t";
            }

            Hashtable total_mo = new Hashtable();
            Hashtable column_count_mapper = new Hashtable();
            Hashtable currentRawValues = new Hashtable();

            int counter=0;
            int colCount=0;
            int rowValCount=0;
            StringTokenizer st=null;

            // monitoredattributes holds the primary column names joined by '#' at index 0, the
            // string headers at index 1 and the numeric headers at index 2.
            String primary = (String)monitoredattributes.get(0);
            ArrayList string_container;
            ArrayList numeric_container;
            ArrayList primary_container;
            ArrayList primary_counter_container;
            ArrayList string_headers = (ArrayList)monitoredattributes.get(1);
            ArrayList numeric_headers = (ArrayList)monitoredattributes.get(2);
            string_container = new ArrayList();
            numeric_container = new ArrayList();
            primary_container = new ArrayList();
            primary_counter_container = new ArrayList();
            int avail_counter=0, msg_counter=0;
            //added for tablehealth
            boolean isHealthStatus = false;
            int healthStatus_counter = 0;
            int healthStatusID = 0;
            int healthStatus_value = 5;


            // The first token must be the header row. If it is already the end marker for this
            // table, the table has no rows and is marked COMPLETED. If no token is left at all,
            // the exception goes to the outer catch and the table is not marked.
            line=newliner.nextToken();
            //check to detect missing table(s) in the middle of multiple table data
            if((line.indexOf("<--table")!=-1) && (line.indexOf("ends-->")!=-1) && (line.indexOf(tablename)!=-1)){
                    tableerror.setProperty(tablename,"COMPLETED");
                    return;
            }
            try{
                // The ESX datastore/disk path reads this table's tokens itself and returns here.
                // If it throws, the header is parsed in the normal way.
                if(hackForDataStoreDisk && monType.equals("VMWare ESX/ESXi")){
                    findNewDataStoreVsDiskRelation(line,tablename,newliner, tableerror, newDSvsDiskMap);
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            StringTokenizer primary_parser = new StringTokenizer(primary,"#");
            while(primary_parser.hasMoreTokens()){
                    String token = primary_parser.nextToken();
                    primary_container.add(token);
            }

            // Column positions are 1-based, so an avail_counter or msg_counter of 0 means that
            // column is absent. Those two columns are kept out of the type and name maps.
            StringTokenizer st_header = new StringTokenizer(line,coldelimiter);
            while(st_header.hasMoreTokens())
            {
                counter++;
                String column_name = st_header.nextToken().trim();
                if(monType.equals("QueryMonitor")) column_name = column_name.replace("$!##pIpESymbol##$","|");// NO I18N
                if(column_name.equals("custom_row_availability")){
                    avail_counter = counter;
                }else if(column_name.equals("custom_row_message")){
                    msg_counter = counter;
                }
                else{
                    if(checkWhetherColumnNameExists(primary_container,column_name))
                        primary_counter_container.add(new Integer(counter));

                    if(checkWhetherColumnNameExists(string_headers,column_name))
                        string_container.add(new Integer(counter));
                    else if(checkWhetherColumnNameExists(numeric_headers,column_name))
                        numeric_container.add(new Integer(counter));
                    
                    column_count_mapper.put(new Integer(counter),column_name);
                }
                //added for tablehealth
                if("VMWare ESX/ESXi".equals(monType)&& column_name.equals("Status")){//No i18n
                	isHealthStatus = true;
                	healthStatus_counter = counter;
                }
            }
            colCount=counter;
            // QueryMonitor uses per-monitor tables, suffixed with baseid for "Execution Time" and
            // with scriptid otherwise. These are instance fields, so the suffixed names stay set
            // for later calls on this object.
            if(monType != null && monType.equals("QueryMonitor") && tablename != null && tablename.equals("Execution Time")){//No i18n
                tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
                tabular_string="AM_CAM_COLUMNAR_DATA_"+baseid;
            }else if(monType != null && monType.equals("QueryMonitor")){//No i18n
                tabular_numeric="AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
                tabular_string="AM_CAM_COLUMNAR_DATA_"+scriptid;
            }
            PreparedStatement ps=null, ps1=null, ps2=null;
            ps=AMConnectionPool.getConnection().prepareStatement("insert into "+tabular_string+" values (?,?,?,?)");//No I18N
            ps1=AMConnectionPool.getConnection().prepareStatement("insert into "+tabular_numeric+" values (?,?,?,?,?)");//No I18N
            while(true)
            {
                if(newliner.hasMoreTokens())
                {
                    try{
                        line=newliner.nextToken();
                        if((line.indexOf("<--table")!=-1) && (line.indexOf("ends-->")!=-1) && (line.indexOf(tablename)!=-1))
                        {
                            tableerror.setProperty(tablename,"COMPLETED");
                            break;
                        }
                        // A literal "||" inside a value is swapped for a placeholder so the
                        // tokenizer cannot split on it when the delimiter includes '|'. It is
                        // restored for each column value in the second pass.
                        if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
                        {
                            line = StrUtil.findReplace(line,"||","174174");//No i18n
                        }

                        st=new StringTokenizer(line,coldelimiter);
                        int primary_counter=0;
                        counter=0;
                        StringBuffer mocontainer = new StringBuffer();
                        while(st.hasMoreTokens())
                        {
                            counter++;
                            String column_value = st.nextToken().trim();
                            if(primary_counter_container.contains(counter))
                            {
                                    mocontainer.append(column_value).append("_");// NO I18N
                                    if(checkWhetherColumnNameExists(primary_container,column_value))
                                      primary_counter++;
                            }
                        }
                        // The count of tokens in this row. String, numeric and availability values
                        // are stored only when it equals the header's column count, so short or
                        // long rows write nothing but still get thresholds applied.
                        rowValCount = counter;
                        if(mocontainer != null && !mocontainer.equals(""))
                        {
                            // The primary column values are joined with "_", and the trailing "_"
                            // is removed. For example, "vm1" and "disk0" give "vm1_disk0". A row
                            // with no primary values is skipped.
                            if((mocontainer.indexOf("_") != -1) && (mocontainer.charAt(mocontainer.length() -1) == '_'))// No I18N
                            {
                                String mocontainer_temp = mocontainer.substring(0,mocontainer.length()-1);// no i18n
                                mocontainer = new StringBuffer(mocontainer_temp);
                            }

                            if(!(mocontainer.length() !=0))
                                continue;
                            counter=0;
                            String mocontainer_string = mocontainer.toString().substring(0,mocontainer.toString().length()-1);// no i18n
                            Collection attributeValues = atnameid.values();
                            // A row id of -2 means this row is skipped.
                            int row_resid = getRowResid(mocontainer.toString(),tablename,scriptid,attributeValues,healthid,tableid,oldmos,monType);
                            if(row_resid == -2)
                            {
                                continue;
                            }

                            mocontainer_string =  tablename+"_"+mocontainer_string+"_"+scriptid;// No i18n
                            st=new StringTokenizer(line,coldelimiter);
                            String row_up = "1";
                            String row_msg = "";
                            while(st.hasMoreTokens())
                            {
                                String column_value = st.nextToken().trim();
                                if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
                                    column_value = StrUtil.findReplace(column_value,"174174","||");// no i18n
                                boolean isPresent=false;
                                boolean isString=false;
                                double value=0;
                                counter++;

                                String column_name = (String)column_count_mapper.get(new Integer(counter));
                                column_name = getColumnName(atnameid,column_name);
                                // The availability column accepts only "1" or "0" in a full-length
                                // row. It is written at once through its own statement, not
                                // batched. row_up stays "1" when there is no such column.
                                if(counter == avail_counter){
                                    try{
                                        if(!availabilityid.equals("-1") && (column_value != null) && (column_value.equals("1") || (column_value.equals("0"))) && (colCount==rowValCount)){// No I18N
                                            if(ps2 != null){
                                                ps2.close();
                                            }
                                            ps2 = AMConnectionPool.getConnection().prepareStatement("insert into "+tabular_string+" values(?,?,?,?)");// No I18N
                                            ps2.setInt(1,Integer.valueOf(availabilityid));
                                            ps2.setInt(2,row_resid);
                                            ps2.setLong(3,this.collectiontime);
                                            ps2.setString(4,column_value);
                                            ps2.executeUpdate();
                                            row_up = column_value;
                                        }
                                    }catch(Exception exc){
                                        exc.printStackTrace();
                                    }
                                }else if(counter == msg_counter){
                                    row_msg = column_value;
                                }else{
                                    boolean noData = false;
                                    // "N.D", blank and "-" mean no data, and the column is
                                    // skipped.
                                    if(column_value != null && (column_value.trim().equalsIgnoreCase("N.D") || "".equals(column_value.trim()) || "-".equals(column_value.trim()))){
                                        noData = true;
                                    }
                                    if(!noData){
                                        if(string_container.contains(new Integer(counter)))
                                        {
                                             isPresent=true;
                                             isString=true;
                                        }
                                        else if(numeric_container.contains(new Integer(counter)))
                                        {
                                                double diff_value=0.0;
                                                try{
                                                        // NumberFormat follows the default locale and parses
                                                        // from the start of the text. For example, "1,234"
                                                        // gives 1234.0 where ',' is the grouping separator.
                                                        // The value is rewritten as a plain double string so
                                                        // Double.parseDouble can read it later.
                                                        NumberFormat nf = NumberFormat.getInstance();
                                                        Number n1 = nf.parse(column_value);
                                                        value=n1.doubleValue();
                                                        column_value = String.valueOf(value);
                                                        isPresent=true;
                                                }catch(ParseException pe){
                                                    AMLog.debug(pe.getMessage());
                                                }catch(NumberFormatException nfe){
                                                    AMLog.debug(nfe.getMessage());
                                                }

                                        }

                                        if(isPresent && isString && (colCount==rowValCount)){
                                           if (monType.equals("QueryMonitor"))
                                              column_value = column_value.replace("$!##pIpESymbol##$","|");// NO I18N

                                           int attributeid=Integer.parseInt((String) atnameid.get(column_name));
                                           ps.setInt(1,attributeid);
                                           ps.setInt(2,row_resid);
                                           ps.setLong(3,this.collectiontime);
                                           ps.setString(4,column_value);
                                           ps.addBatch();

                                            String message = "";
                                            // For attribute 6050, severity is 5 when the value
                                            // contains the localized "Success" text and 1
                                            // otherwise. The threshold is applied at once instead
                                            // of being queued.
                                            if(attributeid == 6050){
                                            	int statusSeverity = column_value.indexOf(FormatUtil.getString("Success")) != -1 ? 5 : 1;
                                            	thresholdobj.applyThreshold(row_resid, attributeid, statusSeverity, this.collectiontime, column_value);
                                            }
                                            else if(Constants.isThresholdPresent(String.valueOf(attributeid),
                                                    String.valueOf(row_resid))){
                                                //thresAttrsList will be used later to apply threshold
                                                thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),column_value,"3",message));
                                            }
                                        }else if(isPresent && (colCount==rowValCount)){

                                                int attributeid = Integer.parseInt((String) atnameid.get(column_name));
                                                double val = 0.0;
                                                // For attributes derived through dataMap, the raw
                                                // value is recorded under "attrId_rowResid" before
                                                // computing, because getProcessedValue reads it by
                                                // that key.
                                                if(dataMap != null && dataMap.containsKey(atnameid.get(column_name))){

                                                    HashMap attrdatamap = (HashMap)dataMap.get(atnameid.get(column_name));
                                                    if(column_value != null){
                                                        currentRawValues.put(atnameid.get(column_name)+"_"+row_resid,column_value);
                                                    }
                                                    val = getProcessedValue(attrdatamap, currentRawValues, baseid, row_resid,false);
                                                }else{
                                                    val = Double.parseDouble(column_value);
                                                }

                                                // The processed value is stored under
                                                // "attrId_rowResid" so that expression columns later
                                                // in the same row can use it. An expression
                                                // therefore sees only values from columns to its
                                                // left, plus values still held from earlier rows of
                                                // this table.
                                                if(tabularrawattlist != null &&  tabularrawattlist.contains(atnameid.get(column_name))){//No I18N
                                                    StringBuffer key=new StringBuffer();
                                                    key.append(atnameid.get(column_name));
                                                    key.append("_");
                                                    key.append(row_resid);
                                                    currentRawValues.put(key.toString(),val);
                                                }

                                                boolean proceed = true;
                                                // Once amcreated is anything but "NO", a value of -1
                                                // (not computable) is not stored. Attribute 5004 and
                                                // QueryMonitor tables other than "Execution Time"
                                                // are stored anyway.
                                                if(!amcreated.equalsIgnoreCase("NO" ) && val==-1)
                                                    proceed = false;

                                                if(proceed || attributeid==5004 || (monType != null && monType.equals("QueryMonitor") && tablename != null && !tablename.equals("Execution Time"))){// NO i18N
                                                   ps1.setInt(1,row_resid);
                                                   ps1.setInt(2,attributeid);
                                                   ps1.setDouble(3,val);
                                                   // The same value is written to both value columns.
                                                   ps1.setDouble(4,val);
                                                   ps1.setLong(5,this.collectiontime);
                                                   ps1.addBatch();

                                                     try{
                                                    // int_value truncates the parsed column value, not
                                                    // val, so for attributes computed through dataMap
                                                    // the integer threshold input is the raw number.
                                                    int int_value=(int) value;
                                                    if(Constants.isThresholdPresent(String.valueOf(attributeid),
                                                            String.valueOf(row_resid)))
                                                    {
                                                        String attribiute[] = DBUtil.getAttributeDetails(attributeid);
                                                        int attributeType = attribiute!=null ?Integer.parseInt(attribiute[0]) : 0;
                                                        if(attributeType == 0){
                                                            //thresAttrsList will be used later to apply threshold
                                                            thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),String.valueOf(int_value),"0"));
                                                        }else{
                                                            //thresAttrsList will be used later to apply threshold
                                                            thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),String.valueOf(val),"3", this.message));
                                                        }
                                                    }
                                                    //added for tablehealth
                                                    if(isHealthStatus && (counter == healthStatus_counter)){
                                                    	healthStatusID = attributeid;
                                                    	healthStatus_value = int_value;
                                                    }
                                                     }
                                                     catch(Exception exc){
                                                         exc.printStackTrace();
                                                     }
                                                  }
                                        }
                                    }
                                }
                            }
                            try{
                                // Availability is applied for every row that got this far, using
                                // "1" when the row had no availability value.
                                if(!availabilityid.equals("-1")){
                                    thresholdobj.applyThreshold(row_resid, Integer.parseInt(availabilityid), Integer.parseInt(row_up), this.collectiontime, row_msg);// No I18N
                                }
                                //Apply tablehealth
                                if(isHealthStatus){

                                    // A table-health event is raised only when the Status severity
                                    // differs from the stored one. A previous value of "-1" means
                                    // no earlier severity and counts as 0.
                                    String attribiute[] = DBUtil.getAttributeDetails(healthStatusID);
                                    int constant =Integer.parseInt(attribiute[0]);
                                    String[] prevVal = getPreviousSeverityAndMessage(row_resid,healthStatusID);
                                    int previousSeverity = 0; 
                                    if(!prevVal[0].equals("-1")){
                                    	previousSeverity = Integer.parseInt(prevVal[0]);
                                    }
                                    
                                    Event event = null;
                                    Properties eventProp = new Properties();
                                    event = new Event();

                                    eventProp.put("node","");// No i18n
                                    eventProp.put("source",""+row_resid);// No i18n
                                    eventProp.put("category",""+healthStatusID);// No i18n
                                    eventProp.put("groupName","AppManager_Component");// No i18n
                                    eventProp.put("entity",row_resid+"_"+healthStatusID);// No i18n
                                    eventProp.put("time",String.valueOf(this.collectiontime));// No i18n
                                    eventProp.put("severity",String.valueOf(healthStatus_value));// No i18n
                                    eventProp.put("text",row_msg);// No i18n

                                    event.setProperties(eventProp);
                                    if(previousSeverity != healthStatus_value){
                                        FaultUtil.addEvent(event, constant, "VMWare ESX/ESXi_"+tablename+"_ROW");// no i18n
                                    }
                                }


                            }catch(Exception exc){
                                exc.printStackTrace();
                            }
                        }
                    }
                    catch(Exception exc){
                        exc.printStackTrace();
                    }
                }else{
                    break;
                }
            }

            // A table is listed as an error only when it produced no data row and a health
            // severity other than "none" is set.
            if (rowValCount < 1 && !"none".equals(healthseverity)) {
                errorTableNames.add(tablename);
            }

            // A BatchUpdateException is reported as a duplicate-row message, and any other SQL
            // failure as a table error. Both leave custom_error_message set for this table.
            try{
                ps.executeBatch();
            }catch(SQLException ex){
                if(ex instanceof BatchUpdateException){
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text", new String[]{tablename});
                }
                else{
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text", new String[]{tablename});
                }
            }catch(Exception exc){
                exc.printStackTrace();
            }
            try{
                ps1.executeBatch();
            }catch(Exception exc){
                if(exc instanceof BatchUpdateException){
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text", new String[]{tablename});
                }else{
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text", new String[]{tablename});
                }
                exc.printStackTrace();
            }finally{
                try{
                    ps.close();
                    ps1.close();
                    if(ps2 != null){
                        ps2.close();
                    }
                }catch(Exception exp){
                    exp.printStackTrace();
                }
            }
            // Thresholds gathered from both passes are applied only after the batches have run, so
            // they follow the stored rows.
            thresholdobj.applyThresholdForMultipleAttrs(thresAttrsList, collectiontime);

        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Returns -1.0 whenever an input is missing or cannot be computed. DATATYPE "0" is an
     * expression, "3" is a value per poll interval, and other types go through
     * computeDynamicValue, as a rate when the type is "1". Every result that is not returned early
     * is passed through adjustMinMaxValue.
     */
    public double getProcessedValue(HashMap attrdatamap, Hashtable currentRawValues, int baseid, int row_resid, boolean scalar) {
        double val=-1.0;
        String dataType=attrdatamap.get("DATATYPE")+"";
        boolean isJBossReqFailedExpr=false;
        if(dataType.trim().equals("0"))
        {
            String expr=attrdatamap.get("EXPRESSION")+"";
            // With this expression, a 0/0 or x/0 result means no requests failed, so it becomes
            // 0.0 rather than -1. For example, $50063=0 and $50064=0 gives NaN, which becomes 0.0.
            if("($50064*100)/($50063+$50064)".equalsIgnoreCase(expr))
                isJBossReqFailedExpr=true;
            String postfix_expr = eParser.convertToPostFix(expr);
            Hashtable h=eParser.getVariablesHash();

            String[] exprAtts=(String[])(String[])attrdatamap.get("EXPRATTRIBUTES");
            // Each "$id" operand is looked up as "id" for scalar data or "id_rowResid" for tables.
            // If any operand is missing, -1, blank, "-" or "null", the method returns -1 without
            // evaluating.
            for(String att:exprAtts){
                String attID = att.substring(1);
                if(!scalar){
                    StringBuffer key=new StringBuffer();
                    key.append(attID);
                    key.append("_");
                    key.append(row_resid);
                    attID=key.toString();
                }
                if(currentRawValues.get(attID)==null || "-1".equals(String.valueOf(currentRawValues.get(attID))) || "-1.0".equals(String.valueOf(currentRawValues.get(attID)))|| "".equals(String.valueOf(currentRawValues.get(attID))) || "-".equals(String.valueOf(currentRawValues.get(attID))) || "null".equals(String.valueOf(currentRawValues.get(attID)))){
                    return val;
                }else{
                    h.put(att,currentRawValues.get(attID)+"");
                }
            }
            // The parser keeps its variables between calls, so the steps must run in this order:
            // convert, fill the variables, set them, then evaluate.
            eParser.setVariablesHash(h);
            try{
                val=eParser.evaluateExpr(postfix_expr);

                if(Double.isInfinite(val) || Double.isNaN(val)){
                    if(isJBossReqFailedExpr)
                        val=0.0;
                    else
                        val=-1.0;
                }else{
                    val= getRoundedValue(val);
                }
            }catch(Exception exc){
                val=-1.0;
                exc.printStackTrace();
            }
        }
        else if("3".equals(dataType)){//No I18N

            String attID=attrdatamap.get("RAWATTRIBUTID")+"";
            String currVal="";
            if(baseid == -1){
                currVal=String.valueOf(currentRawValues.get(attID));
            }else{
                currVal=String.valueOf(currentRawValues.get(attID+"_"+row_resid));
            }
            if(currVal==null || "-1".equals(String.valueOf(currVal)) || "-1.0".equals(String.valueOf(currVal))|| "".equals(String.valueOf(currVal)) || "-".equals(String.valueOf(currVal)) || "null".equals(String.valueOf(currVal))|| "N.D".equals(currVal)){
                return val;
            }
            // Datatype 3 divides the raw value by the poll interval in seconds, or in minutes when
            // RATEUNIT is "MIN". For example, a raw value of 600 over 300 s gives 2.0, and over 5
            // min gives 120.0.
            int pollInterval = 5 * 60;
			if(baseid == -1) {
				pollInterval = NewMonitorUtil.getPollingIntervalInSec(String.valueOf(row_resid));
			}else{
				pollInterval = NewMonitorUtil.getMonitorPollingIntervalInSec(String.valueOf(row_resid));
			}
            String rateUnit = attrdatamap.get("RATEUNIT").toString();
            if("MIN".equals(rateUnit))//No I18N
            	pollInterval = pollInterval/60;
            double tempValue = Double.parseDouble(String.valueOf(currVal));
            val = tempValue/pollInterval;
        }
        else
        {
            boolean rate=false;
            // The default interval is passed only when the value is not a rate.
            int rateInterval=1000;

            if(dataType.trim().equals("1"))
            {
                rate=true;
                rateInterval=ConfMonitorUtil.getInstance().getRateUnitInterval(attrdatamap.get("RATEUNIT").toString());
            }

            String attID=attrdatamap.get("RAWATTRIBUTID")+"";
            if(!scalar){
                StringBuffer key=new StringBuffer();
                key.append(attID);
                key.append("_");
                key.append(row_resid);
                attID=key.toString();
            }

            // A missing, "-" or "null" raw value becomes "-1" and ends with -1.0.
            String rawVal=(currentRawValues.get(attID)!=null && !"-".equals(currentRawValues.get(attID)) && !"null".equals(currentRawValues.get(attID)))? currentRawValues.get(attID)+"" : "-1";
            if(rawVal.equals("") || rawVal.equals("-1.0") || rawVal.equals("-1")) {
                val=-1.0;
                return val;
            }
            val=computeDynamicValue(attID,rawVal,rate,rateInterval);
        }
        val=adjustMinMaxValue(val,attrdatamap);
        return val;
    }
}
