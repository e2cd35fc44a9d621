/*
 * Creates the per-period data tables for monitor types whose AMCREATED flag is YES, and records
 * when the next creation pass is due. The instance createTables lists those types and hands each
 * one to the static createTables. That method builds one CREATE TABLE template with a $table
 * placeholder for scalar data and one for each tabular table, then asks ConfMonitorUtil for a
 * table name per time unit and creates only the tables not yet in the database. getColumns turns
 * attribute lists into column definitions, and createScalarTable and createTabularTable fill in
 * the name and run the statement. The schedule methods read the newest row of AM_CONF_SCHEDULE and
 * append new rows; ConfTablesHandler compares that time with now to decide whether to run a pass.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * This class creates the data tables of Conf monitors
 * 
 */
public class ConfTablesImpl {

    /**
     * Creates the data tables for every AM created monitor type.
     * 
     */
    public void createTables(boolean firstTime) {

        ResultSet rs = null;
        try {
            // QueryMonitor types are left out of the pass.
            String monTypeQuery ="SELECT TYPENAME FROM AM_MONITOR_TYPES WHERE AMCREATED='YES' AND TYPENAME != 'QueryMonitor'";
            if(DBQueryUtil.isPgsql()) {
				// On PostgreSQL, array_position gives Tomcat-server, PostgreSQL and Port-Test
				// positions 1 to 3 and every other type NULL, which sorts last in ascending order,
				// so these three are handled first.
				monTypeQuery ="SELECT TYPENAME FROM AM_MONITOR_TYPES WHERE AMCREATED='YES' AND TYPENAME != 'QueryMonitor' ORDER BY array_position(array['Tomcat-server'::varchar,'PostgreSQL'::varchar,'Port-Test'::varchar], AM_MONITOR_TYPES.TYPENAME)";
            }

            rs = AMConnectionPool.executeQueryStmt(monTypeQuery);

           
            ArrayList typeList = new ArrayList();
            while(rs.next()) {
                typeList.add(rs.getString("TYPENAME"));
            }

            for(int n=0;n<typeList.size();n++){
                createTables((String)typeList.get(n), firstTime);
				// n == 2 is the third type processed; when all three default types exist they fill
				// indexes 0 to 2, so the flag is raised once their tables have been attempted.
				// With fewer than three types the flag is never set here.
				if(DBQueryUtil.isPgsql() && n == 2) {
					Constants.defaultConfMonitorTypesCreated = true;
				}
            }

        } catch (Exception e)
        {
            // Reached only when listing the types fails; errors for a single type are caught
            // inside the static createTables, so one failing type does not stop the others.
            AMLog.debug("Problem in getting monitor types" + e.getMessage());
        } finally {
			AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * For one monitor type, reads its attribute, table and config-id lists from
     * ConfMonitorConfiguration and creates each scalar and tabular table that is missing.
     */
    public static void createTables(String monitorType,  boolean firstTime){

        ResultSet rs = null;
        try {
            HashMap scalarAttributesMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(monitorType);
            ArrayList tablesList =  ConfMonitorConfiguration.getInstance().getTablesList(monitorType);
            ArrayList configids =  ConfMonitorConfiguration.getInstance().getConfigidsList(monitorType);
            HashMap<String,String> ColSizeAttrList = new HashMap<String,String>();
            // Per-attribute data type overrides are used only when present; otherwise the empty
            // map leaves getColumns on the type it is passed.
            if(ConfMonitorConfiguration.getInstance().getDataType(monitorType) != null )
                ColSizeAttrList = ConfMonitorConfiguration.getInstance().getDataType(monitorType);
            ArrayList scalarnumericNames=null,scalarstringNames=null, scalarconfigIDs=null;
			// Lists the tabular tables flagged CREATEMO_FOR_ROWS='NO'; attributes of those tables
			// are looked up with tableWithNoMO set to true.
			String createMOQuery = "SELECT s.TABLENAME from AM_SCRIPT_TABLES s, AM_MONITOR_TYPES m where s.SCRIPTID=m.TYPEID and m.TYPENAME='"+monitorType+"' and s.CREATEMO_FOR_ROWS='NO'";
			rs = AMConnectionPool.executeQueryStmt(createMOQuery);
			
			ArrayList tableWithNoMOList = new ArrayList();
			while (rs.next()) {
				tableWithNoMOList.add(rs.getString("TABLENAME")) ;
			}

            if (scalarAttributesMap != null && !scalarAttributesMap.isEmpty())
            {
                scalarnumericNames = (ArrayList) scalarAttributesMap.get("SCALARNUMERICNAMES");
                scalarstringNames  = (ArrayList) scalarAttributesMap.get("SCALARSTRINGNAMES");
            }


            // Template with one $table placeholder and three fixed leading columns. With one
            // numeric attribute X it reads CREATE TABLE $table (RESOURCEID ..., COLLECTIONTIME
            // BIGINT NOT NULL,<c>X<c> <type>,PRIMARY KEY (RESOURCEID,COLLECTIONTIME)), where <c>
            // is getSpecialCharToAppend; every column ends with a comma, so the key clause follows
            // directly.
            StringBuffer scalarQuery = new StringBuffer("CREATE TABLE $table");
            scalarQuery.append(" (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");
            if (scalarnumericNames != null && !scalarnumericNames.isEmpty())             // Append scalar related numeric attributes
            {
                scalarQuery.append(getColumns(ConfMonitorUtil.getNumericDataType(), scalarnumericNames, configids, monitorType, null, ColSizeAttrList));
            }
            if (scalarstringNames != null && !scalarstringNames.isEmpty())              // Append scalar related string attributes
            {
                scalarQuery.append(getColumns(ConfMonitorUtil.getStringDataType(), scalarstringNames, configids, monitorType, null, ColSizeAttrList));
            }
            scalarQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");                                    // Append primary key columns. Indicates end of create table query

            ArrayList monTypesDaily =  ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
            // Types in the daily list get units up to 7 and periodicity 2; all other types get
            // units up to 1 and periodicity 1. On the first pass unit 0 is added, so a daily type
            // gets eight names at first and seven on later passes, and any other type gets two and
            // then one.
            int dcTablePeriod = 1;int periodicity = 1;
            if (monTypesDaily != null && monTypesDaily.contains(monitorType))
            {
                dcTablePeriod = 7;
                periodicity = 2;
            }
            String tableName;
            for (int timeunit = (firstTime ? 0 : 1); timeunit <= dcTablePeriod; timeunit++)
            {
                tableName = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType, periodicity);        // Create tables for scalar data.
                if(!DBUtil.isTableExists(tableName)){
                	createScalarTable(scalarQuery, tableName);
                	// The split-week name, built by the overload without periodicity, is checked
                	// only right after the main table for that unit was created; if the main table
                	// already existed, it is not checked.
                	if(periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit))
                	{
	                	tableName = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType);        // Create tables for scalar data.
	                    if(!DBUtil.isTableExists(tableName)){
	                    	createScalarTable(scalarQuery, tableName);
	                    }
                	}
                }
            }

            if (tablesList != null && !tablesList.isEmpty())
            {

                for (Object tableMap : tablesList) {
                    HashMap table = (HashMap) tableMap;
                    boolean addPrimaryKeyConstraint = true;
                    boolean tableWithNoMO = false;
					if(tableWithNoMOList.contains(table.get("NAME"))){
						tableWithNoMO = true;
					}
                    StringBuffer tabularQuery = new StringBuffer("CREATE TABLE $table");
                    tabularQuery.append(" (RESOURCEID BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");
                    // table.get("NAME") + "" turns a missing name into the text "null"; numeric
                    // columns come first, then string columns.
                    tabularQuery.append(getColumns(ConfMonitorUtil.getNumericDataType(), (ArrayList) table.get("NUMERICNAMES"), configids, monitorType, table.get("NAME") + "", ColSizeAttrList, tableWithNoMO));
                    tabularQuery.append(getColumns(ConfMonitorUtil.getStringDataType(), (ArrayList) table.get("STRINGNAMES"), configids, monitorType, table.get("NAME") + "", ColSizeAttrList, tableWithNoMO));
					// When rows do not get their own monitor, the table gets no primary key.
					addPrimaryKeyConstraint = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType, (String)table.get("NAME"));
					if(addPrimaryKeyConstraint)
						tabularQuery.append("PRIMARY KEY (COLLECTIONTIME,RESOURCEID))");
					else // drop the trailing "," after the last column
					{
						// If every attribute was skipped, the character removed is the comma after
						// COLLECTIONTIME, so the statement still closes correctly.
						tabularQuery.deleteCharAt(tabularQuery.length()-1);
						tabularQuery.append(")");
					}
					if(!addPrimaryKeyConstraint){
						AMLog.debug("This table does not have primary column::" + table.get("NAME") + "");
					}
                    for (int timeunit = (firstTime ? 0 : 1); timeunit <= dcTablePeriod; timeunit++)
                    {
                        tableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, table.get("NAME") + "", periodicity);        // Create tables for tabular data.
                        if(!DBUtil.isTableExists(tableName)){
                        	createTabularTable(tabularQuery, tableName);
							// Indexes from the table's INDEX-LIST are added only inside the branch
							// for tables found missing, so tables that already existed are not
							// re-indexed.
							DBQueryUtil.createIndex(tableName,(ArrayList)table.get("INDEX-LIST"));

	                        	if(periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit))
	                        	{
	                        		tableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, table.get("NAME") + "");        // Create tables for tabular data.
	                        		if(!DBUtil.isTableExists(tableName)){
	                        			createTabularTable(tabularQuery, tableName);
										DBQueryUtil.createIndex(tableName, (ArrayList) table.get("INDEX-LIST"));
	                        		}
	                        	}
                        }
                    }

                }
            }


        } catch (Exception e) {
            // Any failure skips the rest of this monitor type's tables.
            AMLog.debug("[ConfMonitors] Problem with creating data tables for conf monitors of type " + monitorType + " : " + e.getMessage());
        }finally {
			AMConnectionPool.closeStatement(rs);
        }

    }


    public void cleanupTables(){

    }

        private static StringBuffer getColumns(String dataType, ArrayList columns, ArrayList configIDs, String monitorType, String tableName, HashMap<String,String> colSizeAttrList){
          return getColumns(dataType,columns,configIDs,monitorType,tableName,colSizeAttrList,false);
        }
    
    /**
     * columns must not be null, since the for-each loop dereferences it. dataType is reset at the
     * top of each loop so an override for one attribute does not carry over; e.g. if attribute A
     * has an override and the next attribute B has none, B gets the type passed in.
     */
    private static StringBuffer getColumns(String dataType, ArrayList columns, ArrayList configIDs, String monitorType, String tableName, HashMap<String,String> colSizeAttrList, boolean tableWithNoMO){  // No I18N

        String temp_datatype = dataType;
        StringBuffer query = new StringBuffer();
        for (Object columnName : columns) {                                             // For each attribute
            dataType = temp_datatype;
            String attributeId = ConfMonitorUtil.getInstance().getAttributeID(monitorType, columnName+"", tableName, tableWithNoMO); // No I18N

            if(colSizeAttrList != null && !colSizeAttrList.isEmpty() && colSizeAttrList.containsKey(attributeId))
            {
                dataType = colSizeAttrList.get(attributeId).toString();
            }

            Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(monitorType);

            // Attributes that are config ids, or that are listed in the type's no-unlimited-data
            // properties, get no column in these data tables.
            if((configIDs != null && !configIDs.isEmpty() && configIDs.contains(attributeId)) || (attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(attributeId)))
            {
                continue;
            }
            query.append(ConfMonitorUtil.getSpecialCharToAppend());
            query.append(columnName);                                                   // Create a column for the attribute within the data table
            query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(" ");
            query.append(dataType);                                                     // Get the data type
            query.append(",");
        }
        return query;   // Return query after appending all scalar/tabular attributes

    }

    private StringBuffer getColumns(String dataType, ArrayList columns){     // No I18N

        StringBuffer query = new StringBuffer();
        for (Object columnName : columns) {                                             // For each attribute
            query.append("`");
            query.append(columnName);
            query.append("` ");
            query.append(dataType);                                                     // Get the data type
            query.append(",");
        }
        return query;   // Return query after appending all scalar/tabular attributes

    }

    /**
     * gets the next conf table creation trigger time
     *
     */
    public long getNextConfTableCreationSchedule() {
        // Returns -1 when the table has no rows or the query fails; because -1 is below any
        // current time, the handler then runs a pass at once.
        ResultSet rs = null;
        long time = -1;
        try{
            // Rows are only ever appended by the method below, so the highest ID holds the latest
            // schedule, and only that first row is read.
            String scheduleQuery = "SELECT SCHEDULEDTIME FROM  AM_CONF_SCHEDULE ORDER BY ID DESC";
            rs = AMConnectionPool.executeQueryStmt(scheduleQuery);

            if(rs.next()){
                time = rs.getLong("SCHEDULEDTIME");
            }

        }catch (Exception e) {
            AMLog.debug("Problem in getting monitor types" + e.getMessage());
        } finally {
			AMConnectionPool.closeStatement(rs);
        }
        return time;
    }

    /**
     * Adds a new row rather than updating an existing one, then caches the time in
     * ConfMonitorConstants; if the insert call throws, the cache is not updated and the error is
     * only printed.
     */
    public void updateNextConfTableCreationSchedule(long time) {

        try {

            StringBuffer insertConfScheduleQry = new StringBuffer("INSERT INTO AM_CONF_SCHEDULE (SCHEDULEDTIME) VALUES (");
            insertConfScheduleQry.append(time);
            insertConfScheduleQry.append(")");

            AMConnectionPool.executeUpdateStmt(insertConfScheduleQry.toString());

            ConfMonitorConstants.setLatestConfSchedule(time);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Copies the template so the shared buffer keeps its $table placeholder for the next name;
     * only the first $table is replaced, and the template holds exactly one.
     */
    public static void  createScalarTable(StringBuffer scalarQuery, String tableName)
    {
        StringBuffer scalarQueryToExec = new StringBuffer(scalarQuery);
        AMLog.debug("[ConfMonitors] TableName ::" + tableName + " being created");
        scalarQueryToExec.replace(scalarQueryToExec.indexOf("$table"), scalarQueryToExec.indexOf("$table") + "$table".length(), tableName);
        try{
            AMConnectionPool.executeUpdateStmt(scalarQueryToExec.toString());            // Execute the complete query.
        }catch (Exception e)
        {
            // The failure is only logged, so the caller carries on with the next table or time
            // unit.
            AMLog.debug("[ConfMonitors] Problem with creating scalar tables" + e.getMessage());
        }
    }

    /**
     * Works like createScalarTable; a failure is only logged, and the caller continues, including
     * to its index step.
     */
    public static void  createTabularTable(StringBuffer tabularQuery, String tableName)
    {
        StringBuffer tabularQueryToExec = new StringBuffer(tabularQuery);
        AMLog.debug("[ConfMonitors] TableName ::" + tableName + " being created");
        tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"), tabularQueryToExec.indexOf("$table") + "$table".length(), tableName);
        try{
            AMConnectionPool.executeUpdateStmt(tabularQueryToExec.toString());            // Execute the complete query.
        }catch(Exception e)
        {
            AMLog.debug("[ConfMonitors]  Problem with creating tabular table" + e.getMessage());
        }
    }

}
