package com.adventnet.appmanager.server.confmonitor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;

/**
 * Helpers that build the attribute parts of monitor queries, run them, and turn the results into
 * graph series or per-row value maps.
 */
public class ConfMonitorUtil {
                           
  private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##", new DecimalFormatSymbols(Locale.ENGLISH));//Locale.ENGLISH uses '.' as the decimal separator, so formatted values do not clash with comma separated lists

  /**
   * Passes no DC maps, so every attribute goes into commaSeparatedAtts and groupByAtts.
   */
  public static void appendAttribute(int resourceid,ArrayList attList,String attributename,
                               StringBuffer commaSeparatedAtts,String periodicity,String granularity,String tablePrefix,String specialChar,String aggregateFunction,StringBuffer groupByAtts )
  {
      appendAttribute(resourceid, attList, attributename , commaSeparatedAtts , periodicity , granularity , tablePrefix , specialChar , aggregateFunction , groupByAtts , null , null);
  }
  /**
   * Adds attributename to the select list only when attList contains it. It goes either to
   * commaSeparatedAtts/groupByAtts or, for an attribute with differential polling, to that
   * component's entry in queryForAttrWithDC.
   */
  public static void appendAttribute(int resourceid,ArrayList attList,String attributename,
                               StringBuffer commaSeparatedAtts,String periodicity,String granularity,String tablePrefix,String specialChar,String aggregateFunction,StringBuffer groupByAtts,HashMap<String,String> attrWithDC,HashMap<String, String> queryForAttrWithDC )
  {
	  
    if (attList!=null && attList.size()>0 && attList.contains(attributename)) 
    {
    	 String[] dcComponentName = null;
    	 boolean dcAttr = false;           
    	if(attrWithDC != null && !attrWithDC.isEmpty()) {
    		Iterator iterator = attrWithDC.keySet().iterator();
    	      while(iterator.hasNext()) {
    	    		String key = (String)iterator.next();
                    // Each value is read as "component,attribute": index 0 is the component and
                    // index 1 the attribute. After the break, dcComponentName keeps the matching
                    // entry.
                    dcComponentName = attrWithDC.get(key).toString().split(",");
                    if(dcComponentName[1].equalsIgnoreCase(attributename)) {
                    	 dcAttr = true;
                       	 break;
                    }
    	      }
    	}
             
       // The per-component fragment is used only when that component has a positive polling
       // interval for this resource. Otherwise the attribute falls through to the shared buffers.
       // This branch never touches groupByAtts.
       if (dcAttr && (DifferentialPollingUtil.getPollingIntervalForId(""+resourceid, dcComponentName[0]) > 0)) {       
        	  String tempBuffer = "";
        	  // With periodicity "0" and PolledData the raw column is selected under an upper-case
        	  // alias. Every other case is aggregated.
        	  if (periodicity.equals("0") && granularity.equals("PolledData"))//NO I18N
        	  {
        	      
              tempBuffer = tempBuffer.concat(tablePrefix+"."+specialChar+attributename+specialChar+" as "+specialChar+(attributename.toUpperCase())+specialChar);//NO I18N
        	  }
        	  else
        	  {
        	    
              tempBuffer = tempBuffer.concat(aggregateFunction+"("+tablePrefix+"."+specialChar+attributename+specialChar+") "+specialChar+(attributename.toUpperCase())+specialChar);//NO I18N
        	    // A Sum is paired with a "COUNT(ATTR)" column so getRowdata can later divide
        	    // summed totals by summed counts.
        	    if(aggregateFunction.equals("Sum"))
        	    {
        	      tempBuffer = tempBuffer.concat(",Count("+tablePrefix+"."+specialChar+attributename+specialChar+") \"COUNT("+(attributename.toUpperCase())+")\"");//NO I18N
        	    }
        	  }
              // Fragments for the same component are joined with commas into one select list.
              if(queryForAttrWithDC.get(dcComponentName[0]) != null) {
            	  String temp = queryForAttrWithDC.get(dcComponentName[0]);
            	  temp = temp.concat(",").concat(tempBuffer);
            	  queryForAttrWithDC.put(dcComponentName[0], temp);
              }
              else {
            	  queryForAttrWithDC.put(dcComponentName[0], tempBuffer);
              }
        	  
        }
        else {
        // Both buffers get the separator together, so their entries stay in step.
        if(commaSeparatedAtts.length()>0)
        {
          commaSeparatedAtts.append(",");
          groupByAtts.append(",");
        } 
        if (periodicity.equals("0") && granularity.equals("PolledData"))//NO I18N
        {
          commaSeparatedAtts.append(tablePrefix+"."+specialChar+attributename+specialChar+" as "+specialChar+(attributename.toUpperCase())+specialChar);//NO I18N
        }
        else
        {
          commaSeparatedAtts.append(aggregateFunction+"("+tablePrefix+"."+specialChar+attributename+specialChar+") "+specialChar+(attributename.toUpperCase())+specialChar);//NO I18N
          if(aggregateFunction.equals("Sum"))
          {
            commaSeparatedAtts.append(",Count("+tablePrefix+"."+specialChar+attributename+specialChar+") \"COUNT("+(attributename.toUpperCase())+")\"");                 		                                  //NO I18N
          }
        }
        groupByAtts.append(tablePrefix+"."+specialChar+attributename+specialChar);//NO I18N
    }
    }
  }
  /**
   * Joins the queries with UNION in list order. A null or empty list gives "", which callers treat
   * as nothing to run.
   */
  public static String getConsolidatedQuery(ArrayList queryList){
		if(queryList != null && !queryList.isEmpty()){
			StringBuffer query = new StringBuffer();
			for(Iterator it = queryList.iterator();it.hasNext();){
				if(query.length() > 0) query.append(" UNION ");
				query.append(it.next());
			}
			return query.toString();
		}
		return "";
  }
  
  /**
   * Line and stack-area graphs become TimeSeries objects in graphValues. Other graph types are
   * filled as table rows through getRowdata.
   */
  public static void getGraphValues(ArrayList queryList,HashMap graphValues,String resourceType,HashMap tableDetails,boolean isunionAvailable){
	  String query = getConsolidatedQuery(queryList);
	  AMLog.debug("graph Query::"+query);//NO I18N
	  if(!query.trim().equals("")){
		  ResultSetMetaData metaData = null;
		  ResultSet rs = null;
		  String graphType = "LINE",primaryColumnName = "DISPLAYNAME";	//NO I18N
		  boolean createNewMOsForRows = true;
		  if(tableDetails != null){
			  graphType = (String)tableDetails.get("GRAPHTYPE");
			  if(tableDetails.get("CREATE-MO") != null){
				  // Only the exact value "NO" turns off one managed object per row.
				  createNewMOsForRows = tableDetails.get("CREATE-MO") != null && ((String)tableDetails.get("CREATE-MO")).equals("NO") ? false : createNewMOsForRows;
			  }
			  if(tableDetails.get("ATTRIBUTES") != null){
				  String primaryKeyId = (String)((HashMap)((ArrayList)tableDetails.get("ATTRIBUTES")).get(0)).get("PRIMARYID");
				  // Without per-row objects, rows are keyed by the column named for the first
				  // attribute's PRIMARYID instead of DISPLAYNAME.
				  primaryColumnName = createNewMOsForRows ? primaryColumnName : ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, primaryKeyId);
			  }
		  }
		  if(graphType.equals("LINE") || graphType.equals("STACKAREA")){ //Generating graph //NO I18N
		       
	          GetTimeSeriesClass timeSeriesContainer = new GetTimeSeriesClass(resourceType); 
	          try{
		    	  rs = AMConnectionPool.executeQueryStmt(query);
		          metaData = rs.getMetaData();
		          while(rs.next()){
		              long ctime=rs.getLong("COLLECTIONTIME");//NO I18N
		              String displayName = "",colName = "";
		              if(tableDetails != null){
		            	  displayName = rs.getString(primaryColumnName);
		            	  // Series are keyed by RESOURCEID when each row is its own object,
		            	  // otherwise by the primary column's value.
		            	  colName = createNewMOsForRows ? rs.getString("RESOURCEID") : displayName;
		              }
		              for(int i=1;i<=metaData.getColumnCount();i++){
		            	  if(tableDetails == null){
		            		  colName = metaData.getColumnName(i);
		            		  if (("RESPONSETIME").equals(colName.toUpperCase().trim())){	//NO I18N
		                           displayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(resourceType, "RESPONSETIMEID");
		                          }
		                      else{
		                          displayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(resourceType, colName.toUpperCase());
		                      }
		            		  if(displayName == null) displayName = colName;
		            	  }
		            	  // Identifier and timestamp columns are not plotted. Only value columns
		            	  // become points.
		            	  if(!metaData.getColumnName(i).equals("RESOURCEID") && !metaData.getColumnName(i).equals(primaryColumnName) && !metaData.getColumnName(i).equals("DCSTARTED") && !metaData.getColumnName(i).equals("COLLECTIONTIME")){//NO I18N
		    	        	Date d= new Date(ctime);
		    	        	String value = rs.getString(metaData.getColumnName(i));
		                      	if(value != null && !value.trim().equals("") && !value.equals("null")){//NO I18N
		                      		TimeSeries timeSeries = timeSeriesContainer.getTimeSeriesObject(colName,FormatUtil.getString(displayName));
		                      		// Points are bucketed per Minute, so a later row in the same
		                      		// minute replaces the earlier value.
		                      		timeSeries.addOrUpdate(new Minute(d), Double.parseDouble(value));
		                      	}
		              	}
		             }
		              
		          }    
		          graphValues.putAll(timeSeriesContainer.gettimeSeriesObjectMap()); //multiple timeseries in graph
		      }
		   catch(Exception e){
		    	  e.printStackTrace(); 
		      }
		   finally{
			   AMConnectionPool.closeStatement(rs);
		   }
		  }
		  else{
			  getRowdata(query,graphValues,tableDetails,isunionAvailable,false,resourceType);
		  }
	  }
	  
  }
  
  /**
   * Sets IsDisabled to true on the value map of each given row id found in AM_UnManagedNodes. Ids
   * with no entry in rowidVsValues are ignored.
   */
  public static void getUnManagedRows(HashMap rowidVsValues,String rowidsWithComma){
		if(rowidsWithComma != null && rowidsWithComma.length() > 0){
			ResultSet rs = null;
			try{
				// The id list goes through AMSecurityUtil.getLongArrayasString before it is placed
				// in the IN clause.
				String qry= "select resid from AM_UnManagedNodes where resid in ("+AMSecurityUtil.getLongArrayasString(rowidsWithComma)+")";//NO I18N
				rs = AMConnectionPool.executeQueryStmt(qry);
				while(rs.next()){
					String rowid = rs.getString("resid");//NO I18N
					if(rowidVsValues.containsKey(rowid)){
						HashMap attValues= (HashMap) rowidVsValues.get(rowid);
			        	attValues.put("IsDisabled", true);
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
  
  /**
   * Returns a comma-separated list of display names of child resources of resourceType that have
   * no collected data yet. The result is "" when there are none.
   */
  public static String getFirstDCNotCompleteMsg(String resourceType,String resourceId,long pollInterval){
		String col_qry = "select RESOURCEID,max(COLLECTIONTIME) as COLLECTIONTIME,DISPLAYNAME,CREATIONTIME from AM_PARENTCHILDMAPPER,AM_ManagedObject left outer join AM_ManagedObjectData on resourceid=resid where parentid=? and  resourceid=childid and type=? group by resourceid,DISPLAYNAME,CREATIONTIME";//NO I18N
		String strMsg = "";
		String sep ="";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
		 ps = AMConnectionPool.getPreparedStatement(col_qry);
		 ps.setLong(1, Long.parseLong(resourceId));
		 ps.setString(2, resourceType);
		 rs = AMConnectionPool.executeQuery(ps);
		 while(rs.next()){
		     // skips resources that already have collected data
		     if(rs.getString("COLLECTIONTIME")!= null && !rs.getString("COLLECTIONTIME").equals("null")){
		    	    continue;
		     }
		     long curTime = System.currentTimeMillis();
		     // A child is listed only while it is younger than pollInterval, in milliseconds. For
		     // example, one created 60000 ms ago with pollInterval 300000 is listed.
		     if((curTime - Long.parseLong(""+rs.getString("CREATIONTIME"))) < pollInterval){
		    	strMsg += sep + rs.getString("DISPLAYNAME");
		    	sep=",";
		       }
		 	   }
		  
		  }catch(Exception e){
		  e.printStackTrace();
		  }  
		  finally{
			  AMConnectionPool.closeResultSetandPrepStmt(rs, ps); 
		  }
			  return strMsg; 
  		}
		
  /**
   * Fills rowidVsValues with one value map per row. With isunionAvailable, numeric results from
   * UNION branches sharing a row id are merged into averages. Ordered results also go into the
   * ORDERBY-VALUES map.
   */
  public static void getRowdata(String query,HashMap rowidVsValues,HashMap tableDetails,boolean isunionAvailable,boolean isConf,String resourceType){
	LinkedHashMap returnRowsInOrder= null;
	ResultSetMetaData metaData = null;
        ResultSet rs = null;
        String primaryColId = tableDetails.get("PRIMARYCOLUMN") != null ? (String)tableDetails.get("PRIMARYCOLUMN") : "DisplayName";//NO I18N
        String resIdColumnName = "RESOURCEID";//NO I18N
        boolean isLimitClauseUsedInQry = tableDetails.get("LIMIT") != null;
        boolean createMOForEachRows = tableDetails.get("CREATE-MO") == null || !((String)tableDetails.get("CREATE-MO")).equalsIgnoreCase("NO");
        HashMap unionAttMap = null, unionCountMap = null,unionRowCountMap = null,unionRowMap = null ;
        ArrayList stringList = null;
        StringBuffer resIds_Limit = null;
        String childType = (String)tableDetails.get("CHILD-TYPE");
        int rowCount = rowidVsValues != null && rowidVsValues.containsKey("moCount") ? Integer.parseInt(String.valueOf(rowidVsValues.get("moCount"))) : -1;
        if(!tableDetails.containsKey("showAllRows")){
        	if(!rowidVsValues.isEmpty() && tableDetails.containsKey("primarySorting") && rowidVsValues.containsKey("ORDERBYPRIMARY") && rowidVsValues.get("ORDERBYPRIMARY") != null){
        		returnRowsInOrder = (LinkedHashMap)rowidVsValues.get("ORDERBYPRIMARY");
        		// Removed so the ordering map is not later treated as a row.
        		rowidVsValues.remove("ORDERBYPRIMARY");
        	}
        	else if(tableDetails.get("ORDERBY")!= null){
        		// An ORDERBY-VALUES map left by an earlier call is reused and extended.
        		returnRowsInOrder = rowidVsValues.containsKey("ORDERBY-VALUES") && rowidVsValues.get("ORDERBY-VALUES") != null ? 
        							(LinkedHashMap)rowidVsValues.get("ORDERBY-VALUES") : new LinkedHashMap();
        	}
        }
        if(isunionAvailable){
        	unionRowCountMap = new HashMap();
        	unionRowMap = new HashMap();
        	stringList = new ArrayList();
        	if(childType != null && !childType.trim().equals("")){
        		stringList = ConfMonitorConfiguration.getInstance().getScalarStringAttributeNames(childType);
        	}
        	else{
        		stringList = (ArrayList)tableDetails.get("S-ATTRIBUTELIST");
        	}
        }
        // From here on, attribute names are looked up under the child type when one is set.
        resourceType = (childType != null && !childType.trim().equals("")) ? childType : resourceType;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
	        metaData = rs.getMetaData();
	        int dummyID = 0;
	        HashMap<String,String> replaceableColumns = new HashMap<String,String>();
	        int replacableTagColumnIndex = -1;
	        ArrayList<String> attIds = (ArrayList<String>)tableDetails.get("ATTRIBUTEIDLIST");
         	ArrayList<String> attributes = (ArrayList<String>)tableDetails.get("ATTRIBUTELIST");
         	// ATTRIBUTEIDLIST and ATTRIBUTELIST are read as parallel lists: the id at position n
         	// belongs to the attribute at position n. Column names are matched in lower case.
         	if(attIds!=null && attributes!=null) {
         		for(String id : attIds){
         			replacableTagColumnIndex++;
            			if(ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(id)!=null){
            				replaceableColumns.put(attributes.get(replacableTagColumnIndex).toLowerCase(), id);		
            			}
         		}
         	}
	        while(rs.next()){
	        	// Without per-row objects, a counter keeps rows of the same resource apart.
	        	// Resource 123 yields "123_0", "123_1", and so on.
	        	String rowid = createMOForEachRows ? rs.getString(resIdColumnName) : rs.getString(resIdColumnName) +"_"+ dummyID++;
	        	if(rowidVsValues.get("isRows") == null){
            		rowidVsValues.put("IsRows", true);
            	}
	           	HashMap attValues = null;
	        	if(isunionAvailable){
	        		if(unionRowMap.containsKey(rowid)){
	        			unionAttMap = (HashMap) unionRowMap.get(rowid);
	        			unionCountMap = (HashMap)unionRowCountMap.get(rowid);
	        		}
	        		else{
	        			unionAttMap = new HashMap();
	        			unionCountMap = new HashMap();
	        		}	
	        	}
	           	if(rowidVsValues.containsKey(rowid)){
	           		attValues = (HashMap)rowidVsValues.get(rowid);
	           	}
	           	else{
	           		attValues = new HashMap();
	           	}
	           	if(primaryColId.equals("DisplayName") && createMOForEachRows){//NO I18N
	        		attValues.put(primaryColId, rs.getString("DISPLAYNAME"));//NO I18N
	        	}
	            for(int i=1;i<=metaData.getColumnCount();i++){
		               String colName = metaData.getColumnName(i);
		               int columntype = metaData.getColumnType(i);
		               if(colName.equals(resIdColumnName) && isLimitClauseUsedInQry){
		            	   if(resIds_Limit == null){
		            		   resIds_Limit = new StringBuffer();
		            	   }
		            	   if(resIds_Limit.length() > 0){
		            		   resIds_Limit.append(",");
		            	   }
		            	   resIds_Limit.append(rs.getString(colName));
		               }
		               if(!colName.equals(resIdColumnName) && !colName.equals("DISPLAYNAME") && !colName.equals("DCSTARTED") && !colName.equals("ATTRIBUTEID") && !colName.equals("COLLECTIONTIME") && (!primaryColId.equals(colName) || !createMOForEachRows)){//NO IN18N
		            	   // Non-string union columns are summed per row id here. They are written
		            	   // to attValues only in the averaging pass after the loop.
		            	   if(isunionAvailable && !stringList.contains(colName) && !isConf){
		            		 
		            		   String value = rs.getString(colName);
		            		   if(value != null && !value.trim().equals("") && !value.equals("null")){//NO I18N
		            			   // COUNT companions are summed apart from their value columns.
		            			   if(colName.indexOf("COUNT(") != -1){
		            				   if(unionCountMap.containsKey(colName)){
		            					   value = ""+(Double.parseDouble((String)unionCountMap.get(colName)) + rs.getDouble(colName));
		            				   }
		            				   unionCountMap.put(colName, value);
		            			   }
		            			   else{
		            				   if(unionAttMap.containsKey(colName)){
		            					   value = ""+(Double.parseDouble((String)unionAttMap.get(colName)) + rs.getDouble(colName));
		            				   }
		            				   unionAttMap.put(colName, value);
		            			   }
		               		   }
		            	   }
		            	   else{	
		            		   String data = rs.getString(colName);
		            		   if(data != null && !data.trim().equals("") && !data.equals("null")){//NO I18N
		            			   if(DBUtil.isNumericColumn(columntype) && !isConf){
		            				   // Numeric values get at most two decimals and English
		            				   // grouping: 1234.567 becomes "1,234.57".
		            				   data = twoDecPer.format(Double.parseDouble(data)); 
		            			   }
		            			   else{	
			            			   // Values that have a replacement mapping for their
			            			   // attribute skip the FormatUtil.getString lookup.
			            			   if(!replaceableColumns.containsKey(colName.toLowerCase()) || (ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(replaceableColumns.get(colName.toLowerCase()))==null) || (((HashMap)ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(replaceableColumns.get(colName.toLowerCase()))).get(data)==null)){
			            				   data=FormatUtil.getString(data);
			            			   }
			            			   // Angle brackets are escaped so stored text is not read as
			            			   // markup.
			            			   data=StrUtil.findReplace(data,"<", "&lt;");
			                                   data=StrUtil.findReplace(data,">", "&gt;");
			            		   }
		            			   if(isConf){
		                                       String attId = rs.getString("ATTRIBUTEID");//NO I18N
		                                       attValues.put( ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, attId).toUpperCase(), data);
		                                   }
		            			   else{
		            				   attValues.put(colName,data);	         
		            			   }
		            		   }
		            		   else{
		            			   // Empty, blank or "null" values are shown as "-".
		            			   attValues.put(colName,"-");	         
		            		   }
		            	   }
		               }
		            }
	          rowidVsValues.put(rowid,attValues);
	             if(returnRowsInOrder != null){
	            	 returnRowsInOrder.put(rowid,attValues);
	             }
	             if(isunionAvailable){
            	   unionRowCountMap.put(rowid,unionCountMap);	
            	   unionRowMap.put(rowid,unionAttMap);
	             }
	       }
	        // When moCount exceeds the ordered rows, the ordered map is topped up with further
	        // rows.
	        if(returnRowsInOrder != null && rowCount != -1){
	        	if(rowCount > returnRowsInOrder.size()){
	        		 if(!isLimitClauseUsedInQry){ //order By and Primary Ordering.
	        			 	returnRowsInOrder.putAll(rowidVsValues);
		        			// putAll also copied the map's own ORDERBY-VALUES entry, so it is
		        			// taken out again.
		        			returnRowsInOrder.remove("ORDERBY-VALUES");
		        	 }
	        		 else if(isLimitClauseUsedInQry){
	        			 int limitCount = Integer.parseInt(String.valueOf(tableDetails.get("LIMIT")));
		        			// Rows are added only up to LIMIT. With LIMIT 10 and 7 ordered rows, 3
		        			// more are taken in the HashMap's iteration order.
		        			int rowsToUpdate = returnRowsInOrder.size() < limitCount ? limitCount-returnRowsInOrder.size() : 0;
		        			if(rowsToUpdate > 0){
		        				for(Object key : rowidVsValues.keySet()) {
		   	        			 	 if(!returnRowsInOrder.containsKey(key) && rowsToUpdate != 0) {
		   	        			 		returnRowsInOrder.put(key, rowidVsValues.get(key));
		   	        			 		rowsToUpdate--;
		   	        			 	 }
		   	        			}
		        			}
	        		 }
	        	}
	        } 
	        if(isunionAvailable && unionRowMap != null){
	        	for (Iterator it = unionRowMap.keySet().iterator(); it.hasNext();)
	            {
	        	String rowid = (String)it.next();
	        	unionAttMap =(HashMap)unionRowMap.get(rowid);
	        	unionCountMap = (HashMap)unionRowCountMap.get(rowid);
	        	Iterator colIterate = unionAttMap.keySet().iterator();
	        	HashMap attValues = (HashMap)rowidVsValues.get(rowid);
	        	while(colIterate.hasNext())
		            {
		          String colName = (String)colIterate.next();
		          // Average over all UNION branches. Sums 10 and 20 with counts 2 and 3 give 30 /
		          // 5, stored as "6".
		          double totcount = Double.parseDouble((String)unionCountMap.get("COUNT("+colName+")"));//NO I18N
		          String value = twoDecPer.format(Double.parseDouble((String)unionAttMap.get(colName))/totcount);
		          attValues.put(colName , value);
		           }
		     rowidVsValues.put(rowid,attValues);
	         if(returnRowsInOrder != null){
	        	 returnRowsInOrder.put(rowid,attValues);
	         }
	         }
	        }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		if(returnRowsInOrder != null && returnRowsInOrder.size( ) > 0){
    		rowidVsValues.put("ORDERBY-VALUES", returnRowsInOrder);
    	}
		// Resource ids of the LIMIT query, in result order, are returned to the caller through
		// tableDetails.
		if(isLimitClauseUsedInQry && resIds_Limit != null && resIds_Limit.length() > 0){
			tableDetails.put("ROWIDS", resIds_Limit);
		}
  	}
}
