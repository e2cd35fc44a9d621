/*
 * Polls one SAP CCMS monitor as a Runnable run by the "URLMonitor" scheduler. Each collectData
 * call reads connection properties and skips the poll for unmanaged or maintenance resources.
 * Otherwise it connects and logs on through CCMSQueryHandler, stores the custom attribute values
 * mapped to the resource, and applies thresholds to them. It then records connection time,
 * availability and health. The finally block closes the handler and reschedules this same object
 * pollinterval minutes ahead, so polling continues after every outcome, including the early
 * returns.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SAPCCMSDataCollector implements Runnable{
    private int resourceid = -1;
    /**
     * Minutes between polls. It keeps its previous value, starting at 5, when pollInterval cannot
     * be parsed, and the finally block still reschedules with it.
     */
    private int pollinterval = 5;
    
    public SAPCCMSDataCollector(int resourceid) {
        this.resourceid = resourceid;
    }
    
    /**
     * Runs one poll; later polls come from the task that collectData registers again each time.
     */
    public void run(){
        collectData();
    }
    
    /**
     * One threshold applier is shared by every poll of this collector.
     */
    AMThresholdApplier apply = new AMThresholdApplier();
    public void collectData(){
        // Every value, error entry and health row written in this poll is stamped with colTime.
        long colTime = System.currentTimeMillis();
        // Stays 0 when connect fails or is never reached.
        long connectionTime=0;
        Properties conProps = new Properties();
        CCMSQueryHandler handler = null;
        try{            
            conProps = SAPDataCollector.getConnProps(resourceid);
            // pollInterval is in minutes. A missing or non-numeric property makes parseInt throw
            // and ends the poll in the outer catch.
            pollinterval=Integer.parseInt(conProps.getProperty("pollInterval"));
            // For example, pollInterval 5 gives nextpoll = colTime + 300000 ms, the time written
            // into the error records.
            long nextpoll = colTime + (pollinterval*60*1000);
            System.out.println("SAP_CCMS DataCollection : DataCollection started for CCMS monitor with resource id "+this.resourceid+". CCMS monitor details -> SAP host: "+conProps.getProperty("host")+" client: "+conProps.getProperty("client")+" system number: "+conProps.getProperty("systemnumber")+" user name: "+conProps.getProperty("username")+" & monitor set: "+conProps.getProperty("monitorset"));
            // The unmanaged and maintenance checks come after nextpoll is known because both
            // record an information entry with it. Their returns still pass through the finally
            // block that reschedules.
            boolean unmanaged = DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid));
            if(unmanaged)
            {
				Constants.updateErrors(this.resourceid, "information", "am.datacollection.unmanaged", colTime, nextpoll, -1, colTime);
				return; 
            }
            if(DataCollectionControllerUtil.underMaintenance(this.resourceid, 4000, System.currentTimeMillis()))
            {
            	Constants.updateErrors(this.resourceid, "information", "am.datacollection.maintenance", colTime, nextpoll, -1, colTime);
				return;
            }
           
            try{
				// handler is assigned before connect so that the finally block can close it even
				// when connect fails.
				handler = new CCMSQueryHandler(conProps);
                long l1 = System.currentTimeMillis();
                handler.connect();
                // Measures only the connect call, in milliseconds; the value is later applied to
                // 4002 and passed along with availability and health.
                connectionTime=System.currentTimeMillis()-l1;
                System.out.println("SAP_CCMS DataCollection : Successfully connected with CCMS monitor - resource id "+this.resourceid+" after "+connectionTime+" ms. CCMS monitor details -> SAP host: "+conProps.getProperty("host")+" client: "+conProps.getProperty("client")+" system number: "+conProps.getProperty("systemnumber")+" user name: "+conProps.getProperty("username")+" & monitor set: "+conProps.getProperty("monitorset"));
            }
            catch(Exception e){
                System.out.println("SAP_CCMS DataCollection : Error occured while connecting with CCMS monitor - resource id "+this.resourceid+". CCMS monitor details -> SAP host: "+conProps.getProperty("host")+" client: "+conProps.getProperty("client")+" system number: "+conProps.getProperty("systemnumber")+" user name: "+conProps.getProperty("username")+" & monitor set: "+conProps.getProperty("monitorset")+". Error Message : "+e.getMessage());
                // getError distinguishes failure kinds. Codes 1 and 2 each apply the threshold for
                // 4000 with value 0 and write availability and health, differing in the second
                // argument to insertAvailandHealth and in the error key. Any other code records
                // nothing but the RCA below.
                int error = handler.getError();
                if(error==1){
                    int sev = apply.applyThreshold(this.resourceid,4000,0,colTime);
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(this.resourceid,0,sev,1,colTime);
                    // Severity 1 is reported as an error entry; any other severity is recorded as
                    // a successful collection.
                    if(sev==1){
                       Constants.updateErrors(this.resourceid, "error", "am.webclient.sap.disc.error2", colTime, nextpoll, -1, colTime);
                    }
                    else{
                        Constants.updateErrors(this.resourceid, "information","am.datacollection.success", colTime, nextpoll, -1, colTime);
                    }
                }
                else if(error==2){
                    int sev = apply.applyThreshold(this.resourceid,4000,0,colTime);
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(this.resourceid,1,sev,1,colTime);
                    if(sev==1){
                        Constants.updateErrors(this.resourceid, "error", "am.webclient.sap.disc.error3", colTime, nextpoll, -1, colTime);
                    }
                    else{
                        Constants.updateErrors(this.resourceid, "information", "am.datacollection.success", colTime, nextpoll, -1, colTime);
                    }
                }
                // Root cause analysis for 4001 runs after every connection failure, before
                // returning.
                new AMRCAnalyser().applyRCA(this.resourceid,4001,colTime);
                return;
            }
            try{
                // If logon returns false, no attribute data is collected and logoff is not called,
                // but availability and health are still recorded below.
                if(handler.logon()){
                    // collect and store custom attributes
                    boolean customattributes = false;
                    String query = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME, AM_CAM_DC_GROUPS.GROUPNAME from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER, AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID="+resourceid;
                    // m maps each group name to a map of attribute name to attribute id, the shape
                    // passed to getCustomPerfValue; two rows in group G give {G={a1=id1, a2=id2}}.
                    Map<String,Map> m = new HashMap<String,Map>();
                    ResultSet rs = null;
                    try{
                        rs = AMConnectionPool.executeQueryStmt(query);
                        while(rs.next()){
                            // Set when any mapped attribute row exists, so no statements are
                            // prepared when nothing is mapped.
                            customattributes = true;
                            String attributeid = rs.getString("ATTRIBUTEID");
                            String attributename = rs.getString("ATTRIBUTENAME");
                            String groupname = rs.getString("GROUPNAME");
                                                        
                            Map<String,String> ele = new HashMap<String,String>();
                            // Reuses the group's existing map so attributes of the same group
                            // accumulate; otherwise a new map is used.
                            if(m.containsKey(groupname)){
                                ele = (Map)m.get(groupname); 
                            }                            
                            ele.put(attributename,attributeid);
                            m.put(groupname,ele); 
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    finally{
                        closeResultSet(rs);
                    }
                                    
                    if(customattributes){
                        PreparedStatement numericInsertQuery = AMConnectionPool.getConnection().prepareStatement("insert into AM_CAM_NUMERIC_DATA values (?,?,?,?)");
                        PreparedStatement stringInsertQuery;
                        try{
                            stringInsertQuery = AMConnectionPool.getConnection().prepareStatement("insert into AM_CAM_STRING_DATA values (?,?,?)");
                        }
                        catch(Exception e){
                            numericInsertQuery.close();
                            throw e;
                        }
                        // Insert the values into AM_CAM_NUMERIC_DATA and AM_CAM_STRING_DATA tables
                        try{
                            boolean numericAttributes=false,stringAttributes = false;
                            List numericAttributesList = new ArrayList();
                            List stringAttributesList = new ArrayList();
                           
                            // Only attribute ids listed in AM_ATTRIBUTETHRESHOLDMAPPER for this
                            // resource get threshold or pattern checks.
                            List<String> attrs = getThresholdAttributeIDs(resourceid);
                            List<Map<String,String>> values = handler.getCustomPerfValue(conProps.getProperty("monitorset"),m);
                            for(int i=0;i<values.size();i++){
                                Map<String,String> outputvalues = values.get(i);
                                // Class "100" marks a numeric value; any other class is stored as
                                // a string.
                                if(((String)outputvalues.get("class")).equals("100")){
                                    numericAttributes = true;
                                    // The per-type lists keep each attribute id to at most one
                                    // batched row per poll, and later duplicates are logged and
                                    // skipped.
                                    if(numericAttributesList.contains(outputvalues.get("attributeid"))){
                                        System.out.println("SAP_CCMS DataCollection : Numeric attribute value not inserted for CCMS monitor with resource id "+resourceid+" SAP host: "+conProps.getProperty("host")+" client: "+conProps.getProperty("client")+" system number: "+conProps.getProperty("systemnumber")+" user name: "+conProps.getProperty("username")+" & monitor set: "+conProps.getProperty("monitorset")+" for the attribute "+outputvalues.get("name")+" with attributeid: "+outputvalues.get("attributeid")+" & value: "+outputvalues.get("value")+" due duplicate attribute id error");
                                    }
                                    else{
                                        numericAttributesList.add(outputvalues.get("attributeid"));
                                        numericInsertQuery.setInt(1,Integer.parseInt((String)outputvalues.get("attributeid")));
                                        numericInsertQuery.setLong(2,colTime);
                                        // The same parsed value fills the third and fourth
                                        // columns. A value that is not a whole number makes
                                        // parseLong throw, which ends the loop before either batch
                                        // runs.
                                        numericInsertQuery.setLong(3,Long.parseLong((String)outputvalues.get("value")));
                                        numericInsertQuery.setLong(4,Long.parseLong((String)outputvalues.get("value")));
                                        numericInsertQuery.addBatch();
                                        if(attrs.contains(outputvalues.get("attributeid"))){
                                            // A threshold failure is printed and does not stop the
                                            // remaining attributes.
                                            try{
                                                if(outputvalues.get("value") != null && !outputvalues.get("value").trim().equals("")){//No I18N
                                                    apply.applyThreshold(resourceid,Integer.parseInt((String)outputvalues.get("attributeid")),Long.parseLong(outputvalues.get("value")),colTime);
                                                }
                                                else{
                                                    System.out.println("SAP_CCMS DataCollection : Apply threshold method not called for numeric attribute with attributeid "+outputvalues.get("attributeid")+" in resourceid "+resourceid+" . The value returned for the attribute: "+outputvalues.get("value"));
                                                }
                                            }
                                            catch(Exception expec){
                                                System.out.println("SAP_CCMS DataCollection : Error occured in apply threshold method for numeric attribute with attributeid "+outputvalues.get("attributeid")+" ( value for attribute is "+outputvalues.get("value")+" ) in resourceid "+resourceid+" . The Error Message : "+expec.getMessage());
                                                expec.printStackTrace();
                                            }
                                        }
                                    }
				}
				else{
                                    stringAttributes = true;
                                    if(stringAttributesList.contains(outputvalues.get("attributeid"))){
                                        System.out.println("SAP_CCMS DataCollection : String attribute value not inserted for CCMS monitor with resource id "+resourceid+" SAP host: "+conProps.getProperty("host")+" client: "+conProps.getProperty("client")+" system number: "+conProps.getProperty("systemnumber")+" user name: "+conProps.getProperty("username")+" & monitor set: "+conProps.getProperty("monitorset")+" for the attribute "+outputvalues.get("name")+" with attributeid: "+outputvalues.get("attributeid")+" & value: "+outputvalues.get("value")+" due duplicate attribute id error");
                                    }
                                    else{    
                                        stringAttributesList.add(outputvalues.get("attributeid"));
                                        stringInsertQuery.setInt(1,Integer.parseInt((String)outputvalues.get("attributeid")));
                                        stringInsertQuery.setLong(2,colTime);
                                        stringInsertQuery.setString(3,(String)outputvalues.get("value"));
                                        
                                        stringInsertQuery.addBatch();
                                        if(attrs.contains(outputvalues.get("attributeid"))){
                                            try{
                                                // The value is trimmed for pattern matching, while
                                                // the stored row keeps it as received.
                                                apply.applyPatternMatcher(resourceid,Integer.parseInt((String)outputvalues.get("attributeid")),((String)outputvalues.get("value")).trim(),colTime,"");
                                            }
                                            catch(Exception expec){
                                                System.out.println("SAP_CCMS DataCollection : Error occured in apply threshold method for string attribute with attributeid "+outputvalues.get("attributeid")+" ( value for attribute is "+outputvalues.get("value")+" ) in resourceid "+resourceid+" . The Error Message : "+expec.getMessage());
                                                expec.printStackTrace();
                                            }
                                        }
                                    }	    
				}
                            }
                            // Each batch runs only when a value of its type was seen in this poll.
                            if(numericAttributes==true){
                                numericInsertQuery.executeBatch();
                            }
                            if(stringAttributes==true){
                                stringInsertQuery.executeBatch();
                            }
                        }
                        catch(Exception exp){
                            System.out.println("SAP_CCMS DataCollection : Error occured while collecting custom attributes data for CCMS monitor - resource id "+this.resourceid+". CCMS monitor details -> SAP host: "+conProps.getProperty("host")+" client: "+conProps.getProperty("client")+" system number: "+conProps.getProperty("systemnumber")+" user name: "+conProps.getProperty("username")+" & monitor set: "+conProps.getProperty("monitorset")+". Error Message : "+exp.getMessage());
                            exp.printStackTrace();
                        }
                        finally{
                            // Each statement is closed in its own try so that a failure closing
                            // one still lets the other close.
                            try{
                                numericInsertQuery.close();
                            }
                            catch(Exception exp){
                                exp.printStackTrace();
                            }
                            try{
                                stringInsertQuery.close();
                            }
                            catch(Exception exp){
                                exp.printStackTrace();
                            }
                        }                      
                    }
                    // Reached only after a successful logon; an exception above skips it, leaving
                    // only handler.close in the finally block.
                    handler.logoff();
                }
            }
            catch(Exception ex){
                System.out.println("SAP_CCMS DataCollection : Error occured in data collection after connection has been established with CCMS monitor - resource id "+this.resourceid+". CCMS monitor details -> SAP host: "+conProps.getProperty("host")+" client: "+conProps.getProperty("client")+" system number: "+conProps.getProperty("systemnumber")+" user name: "+conProps.getProperty("username")+" & monitor set: "+conProps.getProperty("monitorset")+". Error Message : "+ex.getMessage());
                ex.printStackTrace();
            }
	    // Applies connectionTime to 4002, then value 1 to 4000 and RCA to 4001, and passes the
	    // last two severities with connectionTime to insertAvailandHealth.
	    apply.applyThreshold(this.resourceid,4002,connectionTime,colTime);
		int sev =  apply.applyThreshold(this.resourceid,4000,1,colTime);
	    int sev1 = new AMRCAnalyser().applyRCA(this.resourceid,4001,colTime);
        AMDataCollectionHandler.getInstance().insertAvailandHealth(this.resourceid,sev,sev1,connectionTime,colTime);
        Constants.updateErrors(this.resourceid, "information", "am.datacollection.success", colTime, nextpoll, -1, colTime);
        }
        catch(Exception e){
           System.out.println("SAP_CCMS DataCollection : Error occured during CCMS monitor data collecting - resource id "+this.resourceid+". CCMS monitor details -> SAP host: "+conProps.getProperty("host")+" client: "+conProps.getProperty("client")+" system number: "+conProps.getProperty("systemnumber")+" user name: "+conProps.getProperty("username")+" & monitor set: "+conProps.getProperty("monitorset")+". Error Message : "+e.getMessage());
           e.printStackTrace();
        }
        finally{
            // handler is still null if the poll returned before connecting or getConnProps failed.
            if(handler != null){
                handler.close();
                handler = null;
            }
            Scheduler schedular = Scheduler.getScheduler("URLMonitor");
            // Rescheduling this same instance keeps the cycle going. The delay counts from now,
            // not from colTime, so a slow poll pushes the next one later.
            schedular.scheduleTask(this,System.currentTimeMillis()+(pollinterval*60*1000));
            System.out.println("SAP_CCMS DataCollection : DataCollection completed for CCMS monitor with resource id "+this.resourceid+". Next polling will happen @ "+(new Date(System.currentTimeMillis()+(pollinterval*60*1000))).toString());
        }
    }
    
    /**
     * Returns, as strings, the distinct attribute ids that have thresholds configured for resid,
     * for comparison with the ids in the collected values. A query error is printed and yields the
     * ids read so far, possibly none.
     */
    private List<String> getThresholdAttributeIDs(int resid) {
		List<String> toret = new ArrayList<String>();
		ResultSet rs = null;
		try {
			String query = "select DISTINCT(ATTRIBUTE) as ATTRIBUTEID from AM_ATTRIBUTETHRESHOLDMAPPER where ID = "+resid;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					toret.add(rs.getString("ATTRIBUTEID"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				closeResultSet(rs);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return toret;
	}
    
    /**
     * Hands the result set to AMConnectionPool.closeStatement; used after both queries in this
     * class.
     */
    private void closeResultSet(ResultSet rs) {
	 	AMConnectionPool.closeStatement(rs);
    }
}
