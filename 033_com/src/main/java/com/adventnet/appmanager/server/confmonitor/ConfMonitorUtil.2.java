package com.adventnet.appmanager.server.confmonitor;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class ConfMonitorUtil
{	

	public static void dropTabularTableColumns(String monitorType,String tName, ArrayList columns){
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		int dcTablePeriod = 1;
		// Daily monitor types use periodicity 2 and walk timeunits 0 through 7; all others use
		// periodicity 1 and timeunits 0 and 1.
		if(monTypesDaily!=null && monTypesDaily.contains(monitorType)){
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		
		// Non-mysql databases take one DROP COLUMN followed by a comma list, while on mysql the
		// keyword is repeated before each column inside the loop.
		if(!DBQueryUtil.getDBType().equals("mysql")){
			query.append(" DROP COLUMN ");
		}
		int size = columns.size();
		Object col1;
		for (int j=0;j<size;j++)
		{
			col1=columns.get(j);
		
				if(DBQueryUtil.getDBType().equals("mysql")){
					query.append(" DROP COLUMN ");
				}
				query.append(getSpecialCharToAppend());
				query.append(col1);
				query.append(getSpecialCharToAppend());
				query.append(",");
		}
		
		// Removes the comma left after the final column. At least one column is expected, since
		// the last character is assumed to be that comma.
		int len = query.length();
		query.delete(len-1, len);
		
		
		//drop each table
		String scalartable = null;
		
		String finalTable = getInstance().getFinalTableForDayOrWeek(periodicity, monitorType, true, tName);
		/*
		 * 1st loop: For daily/weekly
		 * 2nd loop:1st if: For daily tables with split week
		 *2nd if:If finalTable is reached break out of loop
		 */
		for (long timeunit=0; timeunit <= dcTablePeriod; timeunit++) {
	  		scalartable = getInstance().getTabularTableName(timeunit, monitorType, tName, periodicity);
	  		executeTableQueries(new StringBuffer("ALTER TABLE ").append(scalartable).append(query));
	  		// With periodicity 1, a split week timeunit has a second table, named by the overload
	  		// without periodicity, which gets the same columns dropped.
	  		if((periodicity == 1) && isSplitWeek(timeunit)) { // for daily monitors whose table is split by week
		  		executeTableQueries(new StringBuffer("ALTER TABLE ").append(getInstance().getTabularTableName(timeunit, monitorType, tName)).append(query));
	  		}
	  		// The loop ends at the final table even if timeunits remain; if it is never matched,
	  		// every timeunit up to dcTablePeriod is altered.
	  		if(scalartable.equals(finalTable)) { // break at final Table
	  			break;
	  		}
	  	}
		
	}
	
	
	
	
	
	public static void dropColumns(String monitorType, ArrayList columns){

		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		int dcTablePeriod = 1;
		if(monTypesDaily!=null && monTypesDaily.contains(monitorType)){
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		
		if(!DBQueryUtil.getDBType().equals("mysql")){
			query.append(" DROP COLUMN ");
		}
		int size = columns.size();
		Object col1;
		for (int j=0;j<size;j++)
		{
			col1=columns.get(j);
		
				if(DBQueryUtil.getDBType().equals("mysql") || DBQueryUtil.getDBType().equals("pgsql")){
					query.append(" DROP COLUMN ");
				}
				query.append(getSpecialCharToAppend());
				query.append(col1);
				query.append(getSpecialCharToAppend());
				query.append(",");
		}
		
		// Same rule as above: the last character must be the comma after the final column, so
		// columns must not be empty.
		int len = query.length();
		query.delete(len-1, len);
		
		
		//drop each table
		String scalartable = null;
		
		String finalTable = getInstance().getFinalTableForDayOrWeek(periodicity, monitorType, false, null);
		/*
		 * 1st loop: For daily/weekly
		 * 2nd loop:1st if: For daily tables with split week
		 *2nd if:If finalTable is reached break out of loop
		 */
		for (long timeunit=0; timeunit <= dcTablePeriod; timeunit++) {
	  		scalartable = getInstance().getScalarTableName(timeunit, monitorType, periodicity);
	  		executeTableQueries(new StringBuffer("ALTER TABLE ").append(scalartable).append(query));
	  		if((periodicity == 1) && isSplitWeek(timeunit)) { // for daily monitors whose table is split by week
		  		executeTableQueries(new StringBuffer("ALTER TABLE ").append(getInstance().getScalarTableName(timeunit, monitorType)).append(query));
	  		}
	  		if(scalartable.equals(finalTable)) { // break at final Table
	  			break;
	  		}
	  	}
		
	}

	
	
	public static StringBuffer getScalarCreateQuery(String monitorType, ArrayList scalarnumericNames, ArrayList scalarstringNames, ArrayList configids)
	{
		StringBuffer scalarQuery= new StringBuffer();
		// $table is left as a placeholder; this method never fills in a table name.
		scalarQuery.append("CREATE TABLE $table");
		scalarQuery.append(" (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");
		if((scalarnumericNames!=null) && !scalarnumericNames.isEmpty()) {
			// Every column from getColumns ends with a comma, so the PRIMARY KEY clause can follow
			// directly.
			scalarQuery.append(getColumns(getNumericDataType(), scalarnumericNames, configids, monitorType, null));
		}
		
		if((scalarstringNames!=null) && !scalarstringNames.isEmpty()) {
		
			scalarQuery.append(getColumns(getStringDataType(), scalarstringNames, configids, monitorType, null));
		}
		scalarQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");
	
		return scalarQuery;
	}
	
	
	public static StringBuffer getTabularCreateQuery(String monitorType, HashMap table, ArrayList configids)
	{
		StringBuffer tabularQuery = new StringBuffer();
		
		tabularQuery.append("CREATE TABLE $table");
		tabularQuery.append(" (RESOURCEID BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");
		
		// Unlike the scalar builder, the name lists are not null-checked here, and getColumns
		// needs non-null lists. A missing NAME becomes the string "null" through concatenation.
		tabularQuery.append(getColumns(getNumericDataType(), (ArrayList) table.get("NUMERICNAMES"), configids, monitorType, table.get("NAME")+""));
		tabularQuery.append(getColumns(getStringDataType(), (ArrayList)table.get("STRINGNAMES"), configids, monitorType, table.get("NAME")+""));

		boolean addPrimaryKeyConstraint = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType,(String)table.get("NAME"));
		if(addPrimaryKeyConstraint)
		{	
			tabularQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");
		}
		else
		{
			// Without a primary key, the trailing comma of the last column gives way to the
			// closing parenthesis. If no column was emitted, this removes the comma after
			// COLLECTIONTIME, still leaving a complete column list.
			tabularQuery.deleteCharAt(tabularQuery.length()-1);
			tabularQuery.append(")");
		}
		
		if(!addPrimaryKeyConstraint)
		{
			AMLog.debug("This table does not have primary column::"+table.get("NAME")+"");
		}
	
		
		return tabularQuery;
	}
	
	private static StringBuffer getColumns(String dataType, ArrayList columns, ArrayList configIDs, String monitorType, String tableName)
	{
		StringBuffer query = new StringBuffer();
		
		int size = columns.size();
		Object columnName;
		for (int j=0;j<size;j++)
		{
			columnName=columns.get(j);

			// Columns whose attribute id is among configIDs are left out of the table; a null or
			// empty configIDs keeps every column.
			if(configIDs!=null && !configIDs.isEmpty() && configIDs.contains(getInstance().getAttributeID(monitorType, columnName+"",tableName)))
			{
				continue;
			}
			query.append(getSpecialCharToAppend());
			query.append(columnName);
			query.append(getSpecialCharToAppend()).append(" ");
			query.append(dataType);
			query.append(",");
		}
		return query;
	}
	
	
	public static String getNumericDataType()
	{
		if (DBQueryUtil.getDBType().equals("mysql")) {
			return "DOUBLE";
		}
		// float(53) gives the same 53-bit mantissa precision as mysql's DOUBLE.
		return "float(53)";
	}
	public static String getStringDataType()
	{
		return "VARCHAR(255)";
	}

    public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType,String tabId, String uiTableDisplayName, HashMap parameterList,Properties timeProp){

        // Delegates with rowId -1L; the next overload then adds isTableGraph false.
        return  getDataforResource(resourceid,collectiontime,resourceType,tabId,uiTableDisplayName,parameterList,timeProp,-1L);

    }
	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType,String tabId, String uiTableDisplayName, HashMap parameterList,Properties timeProp,long rowId){
		return getDataforResource(resourceid,collectiontime,resourceType,tabId,uiTableDisplayName,parameterList,timeProp,false,rowId);
	}

	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType,String tabId, String uiTableDisplayName, HashMap parameterList,Properties timeProp,boolean isTableGraph,long rowId)
	{
		String periodicity = (String)parameterList.get("Periodicity");
		String granularity = (String)parameterList.get("Granularity");

		ArrayList attributesinTab            = new ArrayList();
		ArrayList graphAttributes            = new ArrayList();
		ArrayList stringAttributesList       = new ArrayList();
		ArrayList configAttributesList       = new ArrayList();
		HashMap<String,String> attrIDWithDC = new HashMap<String,String>();
		HashMap tableDetails                 = null;
		HashMap toreturn                     = new HashMap();
		HashMap attributeValues              = new HashMap();
		HashMap graphValues                  = new HashMap();
		HashMap toolTipValues                = new HashMap();
		HashMap aLinkValues                  = new HashMap();
		HashMap<String,String> queryForAttrWithDC=new HashMap<String,String>();
		HashMap graphProperties = null;
		String ui_tableName = "";
		String childType             = "";
        toreturn.put("RESID",resourceid);
		boolean showAllRows = false;
		String showEUMLocationTable = null;
		// A blank display name selects the tab view; otherwise isTableGraph selects graph
		// properties, and anything else a UI table.
		if(uiTableDisplayName.trim().equals(""))
		{

			attributesinTab = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType,tabId,"NUMERIC");
			stringAttributesList = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "STRING");
			configAttributesList = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "CONFIG");
			if(ConfMonitorConfiguration.getInstance().getTabVsAttributeWithDC(resourceType, tabId, "ATTR_WITH_DC")!=null){
				attrIDWithDC=ConfMonitorConfiguration.getInstance().getTabVsAttributeWithDC(resourceType, tabId, "ATTR_WITH_DC");
			}
			graphAttributes            = ConfMonitorConfiguration.getInstance().getAttributesForGraph(resourceType,tabId);

			toreturn.put("VALUES",attributeValues);
			toreturn.put("GRAPH",graphValues);
			toreturn.put("TOOLTIP",toolTipValues);
			toreturn.put("A-LINK",aLinkValues);
			toreturn.put("RESNAME",(String)parameterList.get("Resourcename"));
			toreturn.put("IsEEAdmin",(Boolean)parameterList.get("IsEEAdmin"));
			toreturn.put("ATT-DIS-NAME",new HashMap());
			toreturn.putAll(timeProp);

			// The config list is not part of this check, so config-only tabs fall through. A
			// return here still carries RESID, the empty result maps and the timeProp entries.
			if(attributesinTab == null && stringAttributesList == null && graphAttributes == null ){
				return toreturn;
			}
			setDisplayNameOfAttributes(attributesinTab,toreturn,1,resourceType);
			setDisplayNameOfAttributes(stringAttributesList,toreturn,0,resourceType);
			setDisplayNameOfAttributes(configAttributesList,toreturn,2,resourceType);
		}
		else if(isTableGraph)
		{

			tableDetails = new HashMap();
			graphProperties = new HashMap();
			graphProperties = ConfMonitorConfiguration.getInstance().getUIGraphProperties(resourceType+"_"+uiTableDisplayName);
			tableDetails.putAll(graphProperties);
			// A missing CREATE-MO counts as true, and only the exact value "NO" turns it off. In
			// that case each attribute's PRIMARYID is graphed along with it.
			boolean createNewMO = graphProperties.get("CREATE-MO") == null ? true : !((String)graphProperties.get("CREATE-MO")).equals("NO");
			ArrayList<HashMap<String,String>> attrList = (ArrayList<HashMap<String,String>>)tableDetails.get("ATTRIBUTES");
			for(HashMap attr : attrList){
				graphAttributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, (String)attr.get("ATTRIBUTEID")));
				if(!createNewMO){
					graphAttributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,(String)attr.get("PRIMARYID")));
				}

			}
			ui_tableName = (String)tableDetails.get("TABLENAME");
			toreturn.put("GRAPH",graphValues);
		}else{
			tableDetails = new HashMap();
			HashMap tableData= ConfMonitorConfiguration.getInstance().getUITableDetails(resourceType+"_"+uiTableDisplayName);
			showEUMLocationTable = tableData.get("ShowEUMLocationTable") != null  ? (String)tableData.get("ShowEUMLocationTable") : null;
			tableDetails.putAll(tableData);
			ui_tableName=(String)tableDetails.get("NAME");

			// The attribute lists read below come from tableDetails. For a child type they are
			// built by cacheTabAttributes unless the NUMERIC list is already present.
			if(tableDetails.get("CHILD-TYPE")!=null &&  !((String)tableDetails.get("CHILD-TYPE")).trim().equals("") && tableDetails.get("Tab-"+uiTableDisplayName+"-NUMERIC") == null)
			{
				ArrayList attList = (ArrayList)tableDetails.get("ATTRIBUTELIST");
				ArrayList attIdList = (ArrayList)tableDetails.get("ATTRIBUTEIDLIST");
				ConfMonitorConfiguration.getInstance().cacheTabAttributes((String)tableDetails.get("CHILD-TYPE"),attList,tableDetails,uiTableDisplayName,null,null,attIdList);
			}
			attributesinTab = (ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-NUMERIC");
			stringAttributesList =(ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-STRING");
			configAttributesList =(ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-CONFIG");
			toreturn.put("TABLES",attributeValues);
		}
		if(tableDetails != null)
		{
			childType = (String)tableDetails.get("CHILD-TYPE");
			// showAllRows is placed in tableDetails only for this call and is removed before
			// returning.
			showAllRows = parameterList.get("showAllRows") !=null ? (Boolean) parameterList.get("showAllRows") :false;
			if(showAllRows){
				tableDetails.put("showAllRows",showAllRows);
			}
			// For a child type, resourceType is replaced and ui_tableName cleared, so the later
			// table lookup and value collection use the child type's tables in "MO" mode.
			if(childType!=null && !childType.trim().equals("")){
				resourceType=childType;
				ui_tableName = "";
				setTableDetailValues(resourceType,attributeValues,resourceid,tableDetails,isTableGraph,"MO",resourceType,rowId);
			}
			else {
				setTableDetailValues(ui_tableName,attributeValues,resourceid,tableDetails,isTableGraph,"RAW",resourceType,rowId);
			}
		}
		HashMap prefixVsTableListMap = getInstance().getTables(resourceType, ui_tableName, (Long)timeProp.get("STARTTIME"),(Long)timeProp.get("ENDTIME"));
        Iterator prefixes = prefixVsTableListMap.keySet().iterator();
        // EUM location tables return a separate map holding only TABLES. RESID, the time
        // properties and the other result maps are not included.
        if("YES".equals(showEUMLocationTable)){
        	HashMap<String, HashMap> toReturn = new HashMap<String, HashMap>();
			toReturn.put("TABLES", getAgentLocationTableData(resourceid,resourceType,tableDetails,timeProp,prefixVsTableListMap,periodicity));
			return toReturn;
        }

		ArrayList queryList = new ArrayList();
		ArrayList gqueryList = new ArrayList();
		ArrayList stringqueryList = new ArrayList();
		ArrayList dcQueryList=new ArrayList();
		String query = null;

		while(prefixes.hasNext())
		{
			String tablePrefix = (String)prefixes.next();
			ArrayList dbtables = (ArrayList)prefixVsTableListMap.get(tablePrefix);
			// The last entry is taken as the latest table, and string values are read only from
			// it. A prefix with an empty table list would throw here.
			String latestTable = (String)dbtables.get(dbtables.size() - 1);
			ArrayList attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);

			int noOfdbTables = dbtables.size();

			if((uiTableDisplayName.trim().equals("")) || (childType!=null && !childType.trim().equals("")))
			{
				if(attListInPrefixTables == null)
				{
					HashMap scalarAttrMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(resourceType);
					if(scalarAttrMap!=null && !scalarAttrMap.isEmpty())
					{
						ArrayList<String> scalarids = (ArrayList)scalarAttrMap.get("SCALARNUMERICIDS");
						if(scalarids!=null && !scalarids.isEmpty())
						{
							attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
						}
					}
					else
					{
						// A type with no scalar attributes gets an empty list, so only
						// responsetime is queried.
						attListInPrefixTables = new ArrayList();
					}

				}
				// The tab and child views always query responsetime, even when the prefix tables
				// do not list it.
				if(!attListInPrefixTables.contains("responsetime"))
				{
					attListInPrefixTables.add("responsetime");
				}
			}
			else
			{
				if(attListInPrefixTables == null)
				{
					ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(resourceType);
					if(tablesList!=null && !tablesList.isEmpty())
					{
						attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
					}
				}

			}

			String aggregateFunction = "Avg";
			// A single table aggregates with Avg; a range spanning two or more tables uses Sum.
			if(noOfdbTables>1)
			{
				aggregateFunction = "Sum";
			}

			Properties attListAvailable = new Properties();

			if(uiTableDisplayName.trim().equals("") && attrIDWithDC!=null && !attrIDWithDC.isEmpty())
			{
				// Only the tab view with ATTR_WITH_DC entries takes this overload, passing
				// queryForAttrWithDC along. A non-numeric resourceid throws NumberFormatException
				// here and in the call below.
				attListAvailable =getAttributeListAvailable(Integer.parseInt(resourceid),attListInPrefixTables,attributesinTab,stringAttributesList,graphAttributes,periodicity,granularity,graphProperties,tablePrefix,false,aggregateFunction,attrIDWithDC,queryForAttrWithDC);
			}
			else
			{
				attListAvailable =getAttributeListAvailable(Integer.parseInt(resourceid),attListInPrefixTables,attributesinTab,stringAttributesList,graphAttributes,periodicity,granularity,graphProperties,tablePrefix,false,aggregateFunction);
			}



            Iterator dbtablesList = dbtables.iterator();

			while(dbtablesList.hasNext())
			{
				String dbtableName = (String)dbtablesList.next();
				query = null;

				Properties finalAttListAvailable = new Properties();
				HashMap queryAttr = new HashMap();
				// queryForAttrWithDC starts empty and is only passed to the call above, so DC
				// queries are built only if that call filled it.
				if(uiTableDisplayName.trim().equals("") && attrIDWithDC!=null && !attrIDWithDC.isEmpty() &&
						queryForAttrWithDC!=null && !queryForAttrWithDC.isEmpty())
				{
					finalAttListAvailable = appendTableName(attListAvailable,dbtableName,tablePrefix,queryForAttrWithDC);
					
					queryAttr=(HashMap) finalAttListAvailable.get("ATTR_WITH_DC");
				}
				else
				{
					finalAttListAvailable = appendTableName(attListAvailable,dbtableName,tablePrefix);
				}

				// A single table with periodicity "0" and PolledData granularity reads numeric and
				// string attributes in one query. Otherwise numeric values come from every table
				// and string values only from the latest table.
				if(noOfdbTables == 1 && periodicity.equals("0") && granularity.equals("PolledData")) {
		 			HashMap numericAndStringAtts = new HashMap();
					if(finalAttListAvailable.get("NUMERIC")!=null){
					numericAndStringAtts.putAll((HashMap)finalAttListAvailable.get("NUMERIC"));
					}
					if(finalAttListAvailable.get("STRING")!=null)
					{
						numericAndStringAtts.putAll((HashMap)finalAttListAvailable.get("STRING"));
					}
					if(queryAttr != null && !queryAttr.isEmpty()){
						dcQueryList.add(getQueryforDCAttr(resourceid,dbtableName,timeProp,periodicity,granularity,collectiontime,queryAttr));	
					}
					query = getQueries(resourceid,dbtableName,numericAndStringAtts,timeProp,periodicity,granularity,collectiontime,false,false,tableDetails);
		 			if(query != null && !query.trim().equals("")){
		 			queryList.add(query);
		 			}
		 		} else {
			 		if(queryAttr != null && !queryAttr.isEmpty()){
			 			dcQueryList.add(getQueryforDCAttr(resourceid,dbtableName,timeProp,periodicity,granularity,collectiontime,queryAttr));	
			 		}
			 		query = getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("NUMERIC"),timeProp,periodicity,granularity,collectiontime,false,false,tableDetails);
			 		if(query != null && !query.trim().equals(""))
					{
						queryList.add(query);
					}
			 		if(dbtableName.equals(latestTable)) {
			 			stringqueryList.add(getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("STRING"),timeProp,periodicity,"",collectiontime,true,false,tableDetails));
			 		}
		 		}
				// A graph query is built for every table, whichever branch ran above.
				gqueryList.add(getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("GRAPH"),timeProp,periodicity,granularity,collectiontime,false,true,tableDetails));
			}

			// For periodicity "6", "-7" or "16" spanning more than one table, both value
			// collectors get the flag set to true; every other case passes false. The query lists
			// are never cleared between prefixes, so each call here receives the queries of every
			// prefix handled so far.
			if(noOfdbTables>1 && (periodicity.equals("6") || periodicity.equals("-7")||periodicity.equals("16")))
			{
				if(dcQueryList!=null && !dcQueryList.isEmpty()){
						getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, false, tableDetails,true,toreturn,dcQueryList);
				}
				else{
					getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, false, tableDetails,true,toreturn);		
				}
		 		getGraphValues(gqueryList, graphValues,resourceType, tableDetails,true);
			}
			else
			{
				if(dcQueryList!=null && !dcQueryList.isEmpty()){
					getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, false, tableDetails,false,toreturn,dcQueryList);
			}
				else
				{
					getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, false, tableDetails,false,toreturn);
				}
				getGraphValues(gqueryList, graphValues,resourceType, tableDetails,false);
			}
		}
		if(configAttributesList!=null && !configAttributesList.isEmpty())
		{
			// Config attributes are read once, after all prefixes, from AM_CONFIGURATION_INFO,
			// with the config flag set and no string queries.
			Properties confAttList = getAttributeListAvailable(Integer.parseInt(resourceid),null,configAttributesList,null,null,periodicity,granularity,null,null,true,"");
			HashMap  confAttMap = new HashMap();
			confAttMap.put("CONFIG", confAttList.getProperty("CONFIG"));
			ArrayList confQueryList = new ArrayList();
			confQueryList.add(getQueries(resourceid,"AM_CONFIGURATION_INFO",confAttMap,timeProp,periodicity,"",collectiontime,false,false,tableDetails));
			getAttributeValues(resourceType, confQueryList, null, attributeValues, true, tableDetails,false,toreturn);
		}
		if(tableDetails != null && showAllRows){
			tableDetails.remove("showAllRows");
		}
		// moCount is removed so it never appears among the returned values.
		if(attributeValues!=null && attributeValues.containsKey("moCount")){
			attributeValues.remove("moCount");
		}
		return toreturn;
	}



}
