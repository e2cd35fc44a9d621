/*
 * Helps script monitors with database lookups and WMI output. It looks up script table ids, row
 * ids and previous stored samples, turns two raw readings into a per-second rate, and splits WMI
 * command output into rows. It also maps numeric state codes to words and reads a monitor's login
 * arguments. The rate path runs calculatePerformattedValue, then the four-argument getRowId, then
 * getPreviousTabularNumericValue, then calculatePerformattedValues and Delta. Each lookup reads
 * only the first row through AMConnectionPool and closes the statement in finally; most failures
 * are printed and become defaults.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HyperVUtil {
    
    /**
     * Returns SCRIPTID of the first matching row. Gives -1 when there is no row or the query
     * fails.
     */
    public int getScriptTableId(final String TableName) {
        AMConnectionPool.getInstance();
        int Scriptid = -1;
        final String moQuery1 = "select SCRIPTID from AM_SCRIPT_TABLES where TABLENAME='" + escapeSql(TableName) + "'";
        ResultSet rs1 = null;
        try {
            rs1 = AMConnectionPool.executeQueryStmt(moQuery1);
            if (rs1.next()) {
                Scriptid = rs1.getInt("SCRIPTID");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
            return Scriptid;
        }
        finally {
        	AMConnectionPool.closeStatement(rs1);
        }
        return Scriptid;
    }
    
    public Properties getPreviousTabularNumericValue(final int ScriptID, final int attributeID, final int rowID) {
    	AMConnectionPool.getInstance();
    	// The script id is part of the table name. Rows are ordered newest first and the first row
    	// read is used, so this is the latest sample for the attribute and row.
    	final String Query = "select VALUE,COLLECTIONTIME from AM_SCRIPT_TABULAR_NUMERIC_DATA_"+ScriptID+" where ATTRIBUTEID="+attributeID+" and RESID="+rowID+" order by COLLECTIONTIME desc";
    	String query1 = DBQueryUtil.getTopNValues(Query, 1);
        AMLog.debug("query1=="+query1);
    	String value = "";
    	String collectiontime = "";
    	final Properties valueProps = new Properties();
        ResultSet rs2 = null;
        try {
            rs2 = AMConnectionPool.executeQueryStmt(query1);
            if (rs2.next()) {
            	value = rs2.getString("value");
            	collectiontime = rs2.getString("COLLECTIONTIME");
            }
        }
        catch (final Exception exc) {
            exc.printStackTrace();
        }
        finally {
           	AMConnectionPool.closeStatement(rs2);
        }
        // With no row or a failed query, both properties are empty strings. That makes the parse
        // in calculatePerformattedValues fail, so its result is 0.
        valueProps.setProperty("value",""+value);
        valueProps.setProperty("collectiontime",""+collectiontime);
        return valueProps;
    }

    /**
     * Per-second rate between the previous sample and the current raw value, with both times taken
     * in milliseconds. Example: previous 1000 at 60000 and current 4000 at dcStartTime 120000 give
     * an interval of 60 s, a delta of 3000 and a result of 50. A lower current value, unparseable
     * input or a negative result gives 0. Math.round makes the result whole.
     */
    public double calculatePerformattedValues(final Properties props,final String currentValues,final Long dcStartTime) {
    	double perfValue = -1;
    	try {
    		final double PreviousValue = Double.parseDouble(props.getProperty("value"));
    		final double CurrentValue = Double.parseDouble(currentValues);
    		final double PreviousCollectionTime = Double.parseDouble(props.getProperty("collectiontime"));
    		final double timeinterval = (dcStartTime-PreviousCollectionTime)/1000D;
    		final double deltaValue = Delta(CurrentValue,PreviousValue);
			 if(deltaValue <= 0) {
				 perfValue = 0D;
			 }
			 else {
				 perfValue = Math.round(deltaValue/timeinterval);
			 }
    	}
    	catch(final Exception e) {
    		e.printStackTrace();
    	}
    	if(perfValue < 0) {
    		perfValue = 0D;
    	}
    	return perfValue;
    }

    /**
     * Newest ROWID whose VALUE matches, searched across the script's whole columnar table. Gives
     * -1 when nothing matches or the query fails.
     */
    public int getRowId(final int scriptID, final String value) {
    	AMConnectionPool.getInstance();
        int rowid = -1;
        final String moQuery2 = "select ROWID FROM  am_cam_columnar_data_"+scriptID+" where VALUE='"+escapeSql(value)+"' order by COLLECTIONTIME desc ";
        final String moQuery = DBQueryUtil.getTopNValues(moQuery2,1);
        ResultSet rs2 = null;
    	
        try {
        	rs2 = AMConnectionPool.executeQueryStmt(moQuery);
            if (rs2.next()) {
                rowid = rs2.getInt("ROWID");
            }
        }
        catch (final Exception exc) {
            exc.printStackTrace();
            return rowid;
        }
        finally {
           	AMConnectionPool.closeStatement(rs2);
        }
        return rowid;
    }
    
    /**
     * Same lookup, limited to rows that are children of resid and carry attributeID. Both ids are
     * parsed as longs first, so a null or non-numeric id returns -1 without a query.
     */
    public int getRowId(final int scriptID, final String value,final String resid, final String attributeID) {
    	AMConnectionPool.getInstance();
        int rowid = -1;
        final long parentId;
        final long attrId;
        try {
            parentId = Long.parseLong(resid.trim());
            attrId = Long.parseLong(attributeID.trim());
        }
        catch (final Exception exc) {
            exc.printStackTrace();
            return rowid;
        }
        final String moQuery1 = "select ROWID FROM  AM_CAM_COLUMNAR_DATA_"+scriptID+" m1,AM_PARENTCHILDMAPPER pm where pm.PARENTID="+parentId+" and m1.ROWID=pm.CHILDID and m1.ATTRIBUTEID="+attrId+" AND  m1.VALUE='"+escapeSql(value)+"' order by  m1.COLLECTIONTIME desc";
        final String moQuery = DBQueryUtil.getTopNValues(moQuery1,1);
        ResultSet rs2 = null;
    	
        try {
        	rs2 = AMConnectionPool.executeQueryStmt(moQuery);
            if (rs2.next()) {
                rowid = rs2.getInt("ROWID");
            }
        }
        catch (final Exception exc) {
            exc.printStackTrace();
            return rowid;
        }
        finally {
           	AMConnectionPool.closeStatement(rs2);
        }
        return rowid;
    }

    // Doubles single quotes so the text stays inside its SQL string literal
    private static String escapeSql(final String text) {
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * Latest value and collection time of a numeric attribute. No row gives 0 and 0, and a null
     * VALUE becomes 0. A null COLLECTIONTIME makes setProperty throw; that throw is caught, and
     * props then hold only value.
     */
    public Properties givePreviousValues(final int attributeid,final int typeId,final int resid) {
        double PreviousValue = 0D;
        double DatacollectionTime = 0D;
        final Properties props = new Properties();
        final String query = "select  VALUE,COLLECTIONTIME from AM_Script_Numeric_Data_"+typeId+" where  ATTRIBUTEID="+attributeid+" and RESOURCEID="+resid+" order by COLLECTIONTIME desc";
        final String query1 = DBQueryUtil.getTopNValues(query,1);
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
        	rs = AMConnectionPool.executeQueryStmt(query1);
            if (rs.next()) {
                final String val = rs.getString(1);
                String dataCollectiontime = rs.getString(2);
                if (val != null) {
                	props.setProperty("value", val);
                } else {
                	props.setProperty("value", "0");
                }               
                props.setProperty("collectiontime", dataCollectiontime);
            } else {
            	props.setProperty("value", "0");
            	props.setProperty("collectiontime", "0");
            }
        }
        catch (final Exception exc) {
            exc.printStackTrace();
            return props;
        }
        finally {
           	AMConnectionPool.closeStatement(rs);
        }
        return props;
    }
    
    /**
     * Runs the command property over WMI and returns rows keyed from 1. Each row is a Properties
     * built from the header line and that row's line, and an ErrorMsg from the run is stored under
     * Error. Output element 2 is the header and elements from 3 on are the rows, so element 3
     * becomes key 1.
     */
    public HashMap returnHash(final Properties props) {
        final String Hostname = props.getProperty("HostName");
        final String Username = props.getProperty("UserName");
        final String Password = props.getProperty("Password");
        final String Command = props.getProperty("command");
        final Hashtable services = new Hashtable();
        services.put(Command, "1");
        final WMIDataCollector wl = new WMIDataCollector();
        final Hashtable runningservices = wl.executeCommands(Hostname, Username, Password, services, new Vector(), props.getProperty("scriptfile"));//No I18N
        final HashMap tabledetails = new HashMap();
        String errorMessage = "";
        if (runningservices.get("ErrorMsg") != null) {
            errorMessage = (String) runningservices.get("ErrorMsg");//No I18N
            tabledetails.put("Error", errorMessage);
        }
        try {
            // A missing output vector, or one with fewer than three elements, throws. The throw is
            // caught, leaving at most the Error entry.
            final Vector OutputVector = (Vector) runningservices.get(Command);
            StringTokenizer st = new StringTokenizer((String) OutputVector.get(2));
            final ArrayList Header = new ArrayList();
            while (st.hasMoreTokens()) {
                Header.add(st.nextToken());
            }
            final String HeaderString = (String) OutputVector.get(2);
            for (int i = 3; i < OutputVector.size(); ++i) {
                final String element1 = (String) OutputVector.get(i);
                final Properties prop1 = wl.convertToPropsWithTab(HeaderString, element1);
                tabledetails.put(i - 2, prop1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return tabledetails;
    }
    /**
     * Difference clamped at 0, so a lower current value counts as no change. The long and int
     * overloads do the same.
     */
    public double Delta(double current,double pre){
    	current=current-pre;
    	if(current<0){
    		current=0;
    	}
    	return current;
    }
    public long Delta(long current,long pre){
    	current=current-pre;
    	if(current<0){
    		current=0;
    	}
    	return current;
    }
    public int Delta(int current,int pre){
    	current=current-pre;
    	if(current<0){
    		current=0;
    	}
    	return current;
    }

	/**
	 * Rate for one table cell. It finds the newest row with value ColumnID under resID for
	 * attribute ColumnID_name, reads that row's previous sample of attributeIDTemp, and turns it
	 * and rawValue into a rate. When no row is found it returns -1 directly, skipping the clamp
	 * below; other paths return 0 or more.
	 */
	public double calculatePerformattedValue(final int scriptID,final String ColumnID,final int attributeIDTemp,String rawValue,final String resID,final String ColumnID_name,final long dcStartTime) {
		double perfomattedValue = -1;
		try {
			final int rowID = getRowId(scriptID, ColumnID, resID, ""+ColumnID_name);
			 if(rowID == -1) {
				 final String returnvalue = "0";
				 return perfomattedValue;
			 }
			final Properties rawValue_Previous = getPreviousTabularNumericValue(scriptID, attributeIDTemp, rowID);
			perfomattedValue = calculatePerformattedValues(rawValue_Previous, rawValue, dcStartTime);
		}
		catch(final Exception e) {
			e.printStackTrace();
		}
		if(perfomattedValue < 0){
			perfomattedValue = 0;
		}
		return perfomattedValue;
	}
	
	/**
	 * Exact text match of a numeric code. Any other code gives Code not recognized, and a null
	 * code throws. The codes are distinct, so at most one branch matches.
	 */
	public String returnHealthState(final String args) {
        String state = "Code not recognized";
        if (args.equals("5")) {
            state = "OK";
        }
        if (args.equals("20")) {
            state = "Major Failure";
        }
        if (args.equals("25")) {
            state = "Critical Failure";
        }
        if (args.equals("0")) {
            state = "Unknown";
        }
        if (args.equals("2")) {
            state = "Running";
        }
        if (args.equals("3")) {
            state = "Turned Off";
        }
        if (args.equals("32768")) {
            state = "Paused";
        }
        if (args.equals("32769")) {
            state = "Suspended";
        }
        if (args.equals("32770")) {
            state = "Starting";
        }
        if (args.equals("32771")) {
            state = "Snapshotting";
        }
        if (args.equals("32773")) {
            state = "Saving";
        }
        if (args.equals("32774")) {
            state = "Stopping";
        }
        if (args.equals("32776")) {
            state = "Pausing";
        }
        if (args.equals("32777")) {
            state = "Resuming";
        }
        return state;
    }

	/**
	 * The ColumnID entry becomes value and maxCollectionTime becomes collectiontime. A null table
	 * gives empty props. A missing ColumnID entry or a non-Long time throws, and either one sets
	 * both properties to -1. A missing time prints as the text null.
	 */
	public Properties getPreviousValueProps(final HashMap dataTable, final String ColumnID) {
		final Properties previousProps = new Properties();
		try {
			if(dataTable != null) {
				final String value = (String) dataTable.get(ColumnID);
				final String collectionTime = ""+(Long) dataTable.get("maxCollectionTime");
				previousProps.setProperty("value", value);
				previousProps.setProperty("collectiontime", collectionTime);
			}
		}
		catch(final Exception e) {
			e.printStackTrace();
			previousProps.setProperty("value", "-1");
			previousProps.setProperty("collectiontime", "-1");
		}
		return previousProps;
	}

	/**
	 * Returns HostName, UserName and the decoded Password for the resource. Props are empty when
	 * resourceid is not numeric, no row exists or the query fails. A null column is left out.
	 */
	public static Properties getHyperVLoginProps(final String resourceid, final String type) {
		final Properties returnProperties = new Properties();
		AMConnectionPool.getInstance();
		// The type's base id picks which am_args table is read.
		final int baseid=NewMonitorUtil.getBaseId(type);
		final long resId;
		try {
			resId = Long.parseLong(resourceid.trim());
		}
		catch (final Exception ee) {
			ee.printStackTrace();
			return returnProperties;
		}
		// Only the parsed long id goes into the query text; the Password column is read through
		// DBQueryUtil.decode.
		final String query = "select HostName, UserName ," + DBQueryUtil.decode("Password") + " as Password from am_args_"+baseid+" where RESOURCEID=" + resId +"";

		ResultSet rs1 = null;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query);
			if (rs1.next()) {
				final String hostName = rs1.getString("HostName");
				final String userName = rs1.getString("UserName");
				final String passWord = rs1.getString("Password");
				if (hostName != null) returnProperties.setProperty("HostName", hostName);
				if (userName != null) returnProperties.setProperty("UserName", userName);
				if (passWord != null) returnProperties.setProperty("Password", passWord);
			}
		}
		catch (final Exception ee) {
			ee.printStackTrace();
			return returnProperties;
		}
		finally {
			AMConnectionPool.closeStatement(rs1);
		}
		return returnProperties;
	}

    /**
     * Returns returnHash's map, or null only when returnHash throws past its own catch.
     */
    public static HashMap executeHyperVActions(final Properties loginProps) {
        new Properties();
        final HyperVUtil util = new HyperVUtil();
        HashMap rawDetail = null;
        try {
        	rawDetail = util.returnHash(loginProps);
        }
        catch(final Exception e) {
        	e.printStackTrace();
        }
        return rawDetail;
    }

}
