package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

// Builds and runs the database statements that register a monitor's tables, rows and attributes.
public class NewMonitorUtil {

	public static synchronized boolean insertTableAttributes (ArrayList tableAttributes, String tablename, int resourceid, String delimiter, int mon_healthid, String toappend, Properties att_name_id_mapper, String t_availId, String t_hthId, String monType,String archivalTable,boolean isMigrationNeeded,String parentTableName){
		ArrayList sattributes = (ArrayList) tableAttributes.get(0);
		ArrayList nattributes = (ArrayList) tableAttributes.get(1);
		ArrayList pattributes = (ArrayList) tableAttributes.get(2);
		ArrayList<String> qList = new ArrayList<String>();
		ArrayList sattributes_ids = null;
		ArrayList nattributes_ids = null;
		tablename = tablename.trim();
		monType = monType.trim();
		if(tableAttributes.size() > 4){
			sattributes_ids = (ArrayList)tableAttributes.get(3);
			nattributes_ids = (ArrayList)tableAttributes.get(4);
		}
		
		Properties attIdVsArchivalTableName = ConfMonitorConfiguration.getInstance().getAttributeIdVsArchivalTableName(monType+"#"+tablename);
		Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(monType);
		// the existing custom attribute level archival tables list
		ArrayList archivalTablesList = getExistingArchivalTableList(monType+"#"+tablename);
		int archivalTableCount = (archivalTablesList != null && !archivalTablesList.isEmpty()) ? archivalTablesList.size() +1  : 1 ;
		
		ArrayList nattDisplay = null;
		ArrayList sattDisplay = null;
		ArrayList nattUnits   = null;
		ArrayList sattUnits   = null;
		
		ArrayList nshortNames   = null;
		ArrayList sshortNames   = null;	
		ArrayList configids= ConfMonitorConfiguration.getInstance().getConfigidsList(monType);
		if(tableAttributes.size() > 6){
			nattDisplay = (ArrayList) tableAttributes.get(5);
			sattDisplay = (ArrayList) tableAttributes.get(6);
			nattUnits	= (ArrayList) tableAttributes.get(7);
			sattUnits	= (ArrayList) tableAttributes.get(8);
			nshortNames	        = (ArrayList) tableAttributes.get(9);
			sshortNames	        = (ArrayList) tableAttributes.get(10);
		}
		ArrayList<String> existingTableAttrList = new ArrayList<String>();
		if(isMigrationNeeded){
			existingTableAttrList = DBUtil.getRowsForSingleColumn("Select CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+t_hthId);
		}
		
		if(sattributes.size()==0 && nattributes.size()==0) {
			AMLog.debug("Either Primary Attributes or the combination of the String and Numeric Attributes size is 0 ->Insertion");
			return false;
		}
		String primary_column="";
		for(int i=0;i<pattributes.size();i++){
			primary_column=primary_column+pattributes.get(i);
			if(i!=pattributes.size()-1){
				primary_column=primary_column+"#";
			}		
		}
		
		int att_type=3;
		AMConnectionPool.getInstance();
		String type = "Script Monitor";

		boolean isSame = true;
		if(toappend != null && !toappend.equals("")) {
			try {
				if(toappend.startsWith("_")) {
					int toappend_id = Integer.parseInt(toappend.substring(1));
					if(toappend_id != resourceid) {
						isSame = false;
					}
				}
			}
			catch(Exception exc) {
				exc.printStackTrace();
			}
		}
		ArrayList<String> toinsert = null;
		ArrayList<String>depList=null;
		PreparedStatement ps = null;
		try {
			toinsert=new ArrayList<String>();
			depList=new ArrayList<String>();
			
			String key = monType;
			
			key=getKeyValue(monType,tablename);
				
			String error_message = "";
			int tableid = getNextTableId("AM_SCRIPT_TABLES", "TABLEID");
			if(tableid == -1) {
				return false;
			}
			String createNewMO = (ConfMonitorConfiguration.getInstance().createNewMOForRows(monType,tablename))?"YES":"NO";
			
			String table_insert = "insert into AM_SCRIPT_TABLES(SCRIPTID,TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER,ERROR,CREATEMO_FOR_ROWS,PARENT_TABLENAME) values(?,?,?,?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(table_insert);
			ps.setInt(1,resourceid);
			ps.setString(2,tablename);
			ps.setInt(3,tableid);
			ps.setString(4,primary_column);
			ps.setString(5,delimiter);
			ps.setString(6,error_message);
			ps.setString(7, createNewMO);
			ps.setString(8, parentTableName);
			ps.executeUpdate();

			String am_attributes_entry = "";
			String am_cam_attributes_entry = "";

			int displaytype = 0;
			String expression = "";
			int graphtype = 0;

			int temp_attid = NewMonitorUtil.getAttributeId();
			long idToUpdateCache = temp_attid;
			int availabilityid =  temp_attid;
			if(t_availId != null){
				availabilityid = Integer.parseInt(t_availId);
			}

			temp_attid = temp_attid+1;
			int healthid = temp_attid;
			if(t_hthId != null){
				healthid = Integer.parseInt(t_hthId);
			}
			// 1 - monitor level, 2 - row level, 3 - nested row level
			int attributeLevel = 2;
			if(healthid==mon_healthid){
				attributeLevel = 1;
			}else if(parentTableName != null && !"".equals(parentTableName)){
				attributeLevel = 3;
			}

			String rowresourcetype="SCRIPT_ROW";
			if(monType != null && monType.equals("QueryMonitor")){
				rowresourcetype = "QueryMonitor_"+tablename+"_ROW";
			}else if(monType != null && monType.equals("Script Monitor")){
				rowresourcetype = "SCRIPT_"+tablename+"_ROW";
			}else {
				if(attributeLevel == 2 || attributeLevel == 3){	
			         rowresourcetype = monType + "_"+tablename+"_ROW";
				}else{
					rowresourcetype = monType;
				}
			}
			
			Constants.addNewTypeinSet(rowresourcetype);
			String table_avail = "Custom_Row_Availability";
			table_avail = "Availability";
			boolean createTable=true;
			if((ConfMonitorConfiguration.getInstance().isConfMonitor(monType)) && "NO".equals(createNewMO)){
				createTable=false;
			}
			
			String arch_tname="AM_"+resourceid+"_MinMaxAvgData";
			
			if(archivalTable != null){
				arch_tname = archivalTable;
			}
			if(archivalTable!=null &&  archivalTable.equals("usebaseidandtableid")){
				arch_tname="AM_"+resourceid+"_"+tableid+"_MinMaxAvgData";
			}
			arch_tname = AMSecurityUtil.matchTableNamePattern(arch_tname);
			if(arch_tname == null)
				arch_tname="AM_"+resourceid+"_MinMaxAvgData";
			int cleanUpId = NewMonitorUtil.getNextTableId("AM_DataCleanupInfo","ID");
			if(monType != null && !monType.equals("QueryMonitor")  && !monType.equals("Script Monitor") && createTable){
				String archivalMappingQry="insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values('"+key+"','"+arch_tname+"')";
				toinsert.add(archivalMappingQry);
				
				String archival_table = "create table "+arch_tname+"(ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
				
				String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
				
				String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+cleanUpId++ +",'"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
				if(!isMigrationNeeded || !DBUtil.isTableExists(arch_tname) ){
					toinsert.add(archival_table);
				}
				toinsert.add(archival_table_cl_dur1);
				toinsert.add(archival_table_cl_dur2);
			}
			temp_attid = temp_attid+1;
			boolean isConfMonitor = false;
			int period = 1;
			Properties amProps = NewMonitorUtil.getClass(monType);
		    if((amProps != null && amProps.getProperty("amcreated").equals("YES")) && !monType.equals("QueryMonitor")){
		    	isConfMonitor = true;
		    	if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType)){
		    		period = 2;
		    	}
		    }
			if((attributeLevel == 2 || attributeLevel == 3)){	
				int parentTableHealthID = -1;
				if(isConfMonitor && "YES".equals(createNewMO) && attributeLevel == 3){
					String parentTable = ConfMonitorConfiguration.getInstance().getParentTable(monType, tablename);
					if(!"".equals(parentTable)){
						parentTableHealthID = Integer.parseInt(AMAttributesCache.getHealthId(monType+"_"+parentTable+"_ROW"));	
					}
				}
		        ArrayList availAndHealthInsertQueries = getInsertQueriesForHealthAndAvailability(availabilityid, healthid, rowresourcetype, resourceid, tableid,mon_healthid,isMigrationNeeded,parentTableHealthID);
		        qList.addAll(availAndHealthInsertQueries);
      		}

			ArrayList al = getResourceIds(monType);

			//Inserting String attributes belonging to this Table in AM_attributes

			for(int i=0;i<sattributes.size();i++){
				String attributename = (String)sattributes.get(i);
				String displayName = attributename;
				if( sattDisplay != null){
					displayName = (String)sattDisplay.get(i);
				}

				String unit=null;
				String shortName=null;
				if(sattUnits != null){
					unit = (String)sattUnits.get(i);
				}

				if(unit == null || unit.trim().equals("-")){
					unit = "";
				}
				if(sshortNames!= null){
					shortName = (String)sshortNames.get(i);
					if(shortName != null && shortName.equals("")) {
						shortName = attributename;
					}
				}

				if(sattributes_ids != null){
					temp_attid = Integer.parseInt((String)sattributes_ids.get(i));
				}
				att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
				String residCol = "ROWID";
				String attidCol = "ATTRIBUTEID";
				String valCol = "VALUE";
				if(isConfMonitor){
					residCol = "RESOURCEID";
					if(configids != null && configids.contains(temp_attid+"")){
						att_type = 5;
						valCol = "CONFVALUE";
					}else {
						attidCol = "-1";
						valCol = attributename;
						att_type = 3;
					}
				}
				String enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? "1" : "0";
				String dataTable = (att_type != 5) ? ((isConfMonitor) ? ((attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")) ? attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"") : ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tablename, period))  : "AM_CAM_COLUMNAR_DATA"+toappend) : "AM_CONFIGURATION_INFO";
				am_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values("+temp_attid+",'"+rowresourcetype+"','"+escapeSqlLiteral(attributename)+"',"+att_type+",'"+escapeSqlLiteral(displayName)+"','"+escapeSqlLiteral(unit)+"')";

				String am_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES ("+temp_attid+",'"+dataTable+"','"+residCol+"','"+attidCol+"','"+escapeSqlLiteral(valCol)+"','COLLECTIONTIME','"+attributeLevel+"','','"+escapeSqlLiteral(shortName)+"','','"+enableThreshold+"')";
				
				am_cam_attributes_entry  = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+temp_attid+",'"+escapeSqlLiteral(attributename)+"','"+escapeSqlLiteral(displayName)+"',"+att_type+","+tableid+","+displaytype+",'"+expression+"',"+graphtype+")";
				String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
				String am_attributes_arch_entry = null;
				if(isConfMonitor && ((attWithNoUnlimitedDataVsDTable == null) || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")))){
					am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getTabularTablePrefix(monType,tablename)+"',"+period+")";
					qList.add(am_attributes_arch_entry);
				}
				if(isMigrationNeeded && existingTableAttrList.contains(String.valueOf(temp_attid))){
					am_attributes_entry = ("update AM_ATTRIBUTES set RESOURCETYPE='"+rowresourcetype+"', ATTRIBUTE='"+escapeSqlLiteral(attributename)+"', TYPE="+att_type+", DISPLAYNAME='"+escapeSqlLiteral(displayName)+"', UNITS='"+escapeSqlLiteral(unit)+"'  where ATTRIBUTEID="+temp_attid);
					String[] extDetails = DBUtil.getAttributeExtDetails(String.valueOf(temp_attid));
					if(extDetails != null && extDetails.length > 0){
						am_attributes_ext_entry = "update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='"+arch_tname+"',DATATABLE='"+dataTable+"',RESID_COL='"+residCol+"',ATTID_COL='"+attidCol+"',VALUE_COL='"+escapeSqlLiteral(valCol)+"',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='"+attributeLevel+"',EXPRESSION='',ATTRIBUTE_SHORTNAME='"+escapeSqlLiteral(shortName)+"',CONDITIONS='',ENABLE_THRESHOLD='"+enableThreshold+"' where ATTRIBUTEID="+temp_attid;
					}
				}
				
				qList.add(am_attributes_entry);
				qList.add(am_cam_attributes_entry);				
				qList.add(am_attributes_ext_entry);
				qList.add(att_tab_entry);
				if(!isMigrationNeeded || (isMigrationNeeded && !existingTableAttrList.contains(String.valueOf(temp_attid)))){
					String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
					depList.add(qry);
				}
				if((isConfMonitor)&& createNewMO.equals("NO")) {
					for(int j=0;j<al.size();j++) {
						String rcamapperentry_att = "insert into AM_RCAMAPPER values ("+al.get(j)+","+healthid+","+al.get(j)+","+temp_attid+")";
						qList.add(rcamapperentry_att);
					}
				}
				temp_attid = temp_attid+1;
			}

			//Inserting Numeric attributes belonging to this Table in AM_attributes if nattributes if available
			att_type = 0;
			for(int i=0;i<nattributes.size();i++){
				String attributename = (String)nattributes.get(i);
				String displayName = attributename;
				if( nattDisplay != null){
					displayName = (String)nattDisplay.get(i);
				}
				String unit=null;
				String shortName = null;
				if(nattUnits != null){
					unit = (String)nattUnits.get(i);
				}
				if(unit == null || unit.trim().equals("-")){
					unit = "";
				}
				if(nshortNames!= null){
					shortName = (String)nshortNames.get(i);
					if(shortName != null && shortName.equals("")) {
						shortName = attributename;
					}
				}
				if(nattributes_ids != null){
					temp_attid = Integer.parseInt((String)nattributes_ids.get(i));

					// attributes listed as tabular raw attributes get type 8
					HashMap dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
					ArrayList tabularrawattlist = null;
					if(dataMap != null && dataMap.containsKey("TABULARRAWATTRIBUTELIST") ){
						tabularrawattlist = (ArrayList)dataMap.get("TABULARRAWATTRIBUTELIST");
					}
					if(tabularrawattlist!= null && tabularrawattlist.contains(temp_attid+"")){
						att_type = 8;
					}else{
						att_type = 0;
					}
				}

				att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
				String dataTable = "AM_SCRIPT_TABULAR_NUMERIC_DATA"+ toappend;
				String resid = "RESID";
				String attId = "ATTRIBUTEID";
				String value="VALUE";
				if(isConfMonitor){
					if(attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")){
						dataTable = attWithNoUnlimitedDataVsDTable.getProperty(temp_attid+"");
					}else {
						dataTable = tablename;
					}	
					resid = "RESOURCEID";
					attId="-1";
					value=attributename;
				} 
				if(configids != null && configids.contains(temp_attid+"")){
					att_type = 6;
					resid = "RESOURCEID";
					attId="ATTRIBUTEID";
					value="CONFVALUE";
					dataTable = "AM_CONFIGURATION_INFO";
				}
				String temp_ArchivalTable = arch_tname;
				String enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) ? "1" : "0";
				if(attIdVsArchivalTableName != null && !attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid)).trim().equals("") && !arch_tname.equals(attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid))) ){
					temp_ArchivalTable = attIdVsArchivalTableName.getProperty(String.valueOf(temp_attid));
					if(!archivalTablesList.contains(temp_ArchivalTable)){
						cleanUpId =   getArchivalTableEntries(monType+"#"+tablename+"#"+(archivalTableCount++), temp_ArchivalTable,qList, cleanUpId);
						archivalTablesList.add(temp_ArchivalTable);
					}
				}
				am_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values("+temp_attid+",'"+rowresourcetype+"','"+escapeSqlLiteral(attributename)+"',"+att_type+",'"+escapeSqlLiteral(displayName)+"','"+escapeSqlLiteral(unit)+"')";
				am_cam_attributes_entry  = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+temp_attid+",'"+escapeSqlLiteral(attributename)+"','"+escapeSqlLiteral(displayName)+"',"+att_type+","+tableid+","+displaytype+",'"+expression+"',"+graphtype+")";
				String am_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES ("+temp_attid+",'"+dataTable+"','"+resid+"','"+attId+"','"+escapeSqlLiteral(value)+"','COLLECTIONTIME','"+attributeLevel+"','','"+temp_ArchivalTable+"','"+escapeSqlLiteral(attributename)+"','','"+enableThreshold+"')";
				String am_attributes_arch_entry = null;
				String att_tab_entry = "insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
				
				if(isMigrationNeeded && existingTableAttrList.contains(String.valueOf(temp_attid))){
					am_attributes_entry = ("update AM_ATTRIBUTES set RESOURCETYPE='"+rowresourcetype+"', ATTRIBUTE='"+escapeSqlLiteral(attributename)+"', TYPE="+att_type+", DISPLAYNAME='"+escapeSqlLiteral(displayName)+"', UNITS='"+escapeSqlLiteral(unit)+"'  where ATTRIBUTEID="+temp_attid);
					String[] extDetails = DBUtil.getAttributeExtDetails(String.valueOf(temp_attid));
					if(extDetails != null && extDetails.length > 0){
						am_attributes_ext_entry = "update AM_ATTRIBUTES_EXT set ARCHIVEDDATA_TABLENAME='"+temp_ArchivalTable+"',DATATABLE='"+dataTable+"',RESID_COL='"+resid+"',ATTID_COL='"+attId+"',VALUE_COL='"+escapeSqlLiteral(value)+"',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='"+attributeLevel+"',EXPRESSION='',ATTRIBUTE_SHORTNAME='"+escapeSqlLiteral(attributename)+"',CONDITIONS='',ENABLE_THRESHOLD='"+enableThreshold+"' where ATTRIBUTEID="+temp_attid;
					}
				}

				qList.add(am_attributes_entry);
				qList.add(am_cam_attributes_entry);
				qList.add(am_attributes_ext_entry);
				if( isConfMonitor && ((attWithNoUnlimitedDataVsDTable == null) || (attWithNoUnlimitedDataVsDTable != null && !attWithNoUnlimitedDataVsDTable.containsKey(temp_attid+"")))){
					am_attributes_arch_entry = "INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES ("+temp_attid+",'"+ConfMonitorUtil.getInstance().getTabularTablePrefix(monType,tablename)+"',"+period+")";
					qList.add(am_attributes_arch_entry);
				}
				
				qList.add(att_tab_entry);
				if(!isMigrationNeeded || (isMigrationNeeded && !existingTableAttrList.contains(String.valueOf(temp_attid)))){
					String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
					depList.add(qry);
				}
				if((isConfMonitor)&& createNewMO.equals("NO")) {
					for(int j=0;j<al.size();j++) {
						String rcamapperentry_att = "insert into AM_RCAMAPPER values ("+al.get(j)+","+healthid+","+al.get(j)+","+temp_attid+")";
						qList.add(rcamapperentry_att);
					}
				}
				temp_attid = temp_attid+1;
			}
			AMBatchStmtExecutor.executeBatch(toinsert);
			AMBatchStmtExecutor.executeBatch(qList);
			AMBatchStmtExecutor.executeBatch(depList);
			if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
				AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
			}
		}
		catch(Exception exc) {
			exc.printStackTrace();
			return true;
		} finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return true;

}

	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
