/*
 * Syncs this server with an Admin Server over HTTP. The outgoing request carries an
 * "archiving-tables" header listing the local MinMaxAvgData tables. In postRequest, the SQL the
 * Admin Server sends back is read one line at a time. Each line is filtered by table name and by
 * the resource-id range allotted to this server, some lines are rewritten, and the kept ones are
 * written to a file that is then executed as a batch. Monitor and BA deletion lines are acted on
 * directly instead of being written. After the file runs, attribute details and resource types are
 * refreshed when the matching tables were touched.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/*
 * Request Processor for the Enterprise. This processor takes the responsibilty of
 * all the cleaning/processing of the data which is got from the Admin Server.
 *
 * All the sql's given by the Admin Server are verified and sql's of no interest
 * are not executed.
 */

public class AAMSynchRP extends AbstractRequestProcessor
{
	private URL server=null;

	public void preRequest(Communication comm) throws CommException,IOException
	{
		super.preRequest(comm);
	}

	public HttpURLConnection request(Communication comm) throws CommException,IOException
	{

		HttpURLConnection con = super.request(comm);
		// getArchivingTables returns a comma-separated list of lowercased names, or an empty
		// string if its query failed, so the header is always set.
		String archiveTables = getArchivingTables();
		con.setRequestProperty("archiving-tables",archiveTables);
		return con;
	}

	public void handleRequest(Communication comm, HttpURLConnection con) throws CommException,IOException
	{
		super.handleRequest(comm,con);
	}

	public void postRequest(Communication comm, HttpURLConnection con) throws CommException,IOException
	{
		BufferedWriter bw = null;
		PrintWriter pw = null;
		BufferedReader br = null;
		try
		{
			Map qryStr = comm.getQueryString();
			// The allotted range is half-open, [start, start + RANGE). For example, with start
			// 5000 and a RANGE of 1000, ids 5000 to 5999 belong to this server. A missing or
			// non-numeric parameter throws here, which lands in the outer catch, so nothing is
			// written or executed.
			int masStartResId = Integer.parseInt((String)qryStr.get("alottedRangeForMas"));
			int masEndResId = masStartResId + EnterpriseUtil.RANGE;

			ArrayList tableList = getTableList();
			ArrayList deleteList = getDeleteTableList();

			// The path is relative to the working directory, and each response gets its own
			// uniquely named file.
			File file = new File("mysql"+File.separator+"mas_sql"+File.separator+EnterpriseUtil.getUniqueFileName());
			bw = new BufferedWriter(new FileWriter(file));
			pw = new PrintWriter(bw);
			System.out.println("Enterprise : Going to write into SqlFile");
			boolean isAttributesExtUpdate = false;
			br = new BufferedReader(new InputStreamReader(con.getInputStream()));

			String line = null;
			boolean isRefreshtypesNeeded = false;
			// Stays at the range end unless an AM_MONITOR_TYPES insert triggers the max TYPEID
			// lookup below.
			int maxtypeid = masEndResId;
			while ((line = br.readLine()) != null)
			{
				 String tableName ="";
				 boolean isInsert =false;
				 // indexOf matches anywhere in the line, not only at the start. The table is taken
				 // as the third whitespace token, so "insert into AM_X (a)" gives AM_X. Too few
				 // tokens fall back to "test", which matches none of the table-specific checks
				 // below.
				 if(line.indexOf("insert into")!=-1 || line.indexOf("replace into")!=-1)
				 {
					 try
					 {
						 StringTokenizer tableNametokens = new StringTokenizer(line);
						 tableNametokens.nextToken();
						 tableNametokens.nextToken();
						 tableName = tableNametokens.nextToken();
						 tableName = tableName.trim();

					 }
					 catch(Exception e)
					 {
						 tableName = "test";

					 }

					 isInsert = true;
				 }
				 else if(line.indexOf("update")!=-1 || line.indexOf("UPDATE")!=-1)
				 {
					 int startIndex = line.indexOf("update");
					 if(startIndex == -1)
					 {
						 startIndex = line.indexOf("UPDATE");
					 }

					 int endIndex = line.indexOf("set");
					 if(endIndex == -1)
					 {
						 endIndex = line.indexOf("SET");
					 }
					
					 try
					 {
						 // The offset 7 skips "update " and the end stops before the space ahead
						 // of "set". For "update AM_X set a=1", that is substring(7, 11), which
						 // gives "AM_X".
						 tableName = line.substring(startIndex+7, endIndex-1);
						 tableName = tableName.trim();
					 }
					 catch(Exception e)
					 {
						 tableName = "test";
					 }
				 }

				 else if(line.indexOf("delete from")!=-1 || line.indexOf("DELETE")!=-1)
				 {
					 int startIndex = line.indexOf("where");
					 if(startIndex == -1)
					 {
						 startIndex = line.indexOf("WHERE");
					 }

					 try
					 {
						 // The offset 12 is the length of "delete from ". For "delete from Alert
						 // where ID=1", "where" is at 18, so substring(12, 17) gives "Alert". A
						 // line with no where clause makes substring throw, and the catch falls
						 // back to getStatementTable.
						 tableName = line.substring(12, startIndex-1);
						 tableName = tableName.trim();
						 if(!deleteList.contains(tableName))
						 {
							 // A delete on a table outside getDeleteTableList is dropped entirely:
							 // it is neither written nor checked further.
							 continue;
						 }
					 }
					 catch(Exception e)
					 {
						 tableName = getStatementTable(line);
						 if(!deleteList.contains(tableName))
						 {
							 continue;
						 }
					 }
				 }
				 else if(line.indexOf("create table")!=-1 || line.indexOf("CREATE")!=-1)
				 {
					 tableName = "ReportsArchivedTable";
				 }


				if(tableName.equals("AM_ManagedObject"))
				 {
				 try
					{
						// When only "values(" is present, subtracting 1 makes the +8 below land
						// just after the parenthesis. The text up to the first comma is read as
						// the resource id, and rows outside the allotted range are skipped. If
						// parsing fails, the line carries on to the normal filtering.
						int ammoStartIndex = line.indexOf("values (");
						if(ammoStartIndex==-1)
						{
							ammoStartIndex = line.indexOf("values(") - 1;
						}
						int endIndex = line.indexOf(",");
						try{
							String resId = line.substring(ammoStartIndex+8, endIndex);
							if (Integer.parseInt(resId)< masStartResId ||  Integer.parseInt(resId)>=masEndResId)
							{
								continue;
							}
						 }
						catch(Exception e)

						{
//	 					        We need to handle for monitor groups
						}
					}
					catch(Exception e)
					{
					}
				}
				// Rewrites the fixed group ids 7, 8 and 9 to the locally configured group ids.
				// Only the first matching pattern is applied, but every occurrence of it is
				// replaced. For example, "(7,7070," becomes "(" + mailServerGroupId + ",7070,".
				if(tableName.equals("AM_RCAMAPPER")){
					if(line.indexOf("(7,7070,")!=-1){
					String toReplace = "("+ EnterpriseUtil.mailServerGroupId +",7070,";
					line = findAndReplaceAll(line, "(7,7070,", toReplace);
					}
					else if(line.indexOf("(7,7071,")!=-1){
					String toReplace = "("+ EnterpriseUtil.mailServerGroupId +",7071,";
					line = findAndReplaceAll(line, "(7,7071,", toReplace);
					}
					else if(line.indexOf("(8,7080,")!=-1){
					String toReplace = "("+ EnterpriseUtil.transMonGroupId +",7080,";
					line = findAndReplaceAll(line, "(8,7080,", toReplace);
					}
					else if(line.indexOf("(8,7081")!=-1){
					String toReplace = "("+ EnterpriseUtil.transMonGroupId +",7081,";
					line = findAndReplaceAll(line, "(8,7081,", toReplace);
					}
					else if(line.indexOf("(9,3700,")!=-1){
					String toReplace = "("+ EnterpriseUtil.erpMonGroupId +",3700,";
					line = findAndReplaceAll(line, "(9,3700,", toReplace);
					}
					else if(line.indexOf("(9,3701,")!=-1){
					String toReplace = "("+ EnterpriseUtil.erpMonGroupId +",3701,";
					line = findAndReplaceAll(line, "(9,3701,", toReplace);
					}
				}
				// Rebuilds the statement with a fixed column list, keeping everything from the
				// values clause onward. On mssql the substring still starts with the "values"
				// keyword, and the row is inserted with RESOURCETYPEID. Elsewhere, "values (" is
				// stripped and re-added, and replace into is used without RESOURCETYPEID. If
				// am.dbserver.type is unset, trim throws, the catch prints it, and the line is
				// left unchanged.
				if(tableName.equals("AM_ManagedResourceType")) {
					try
					{
						if(!line.startsWith("delete from")){
							int resTypeStartIndex = -1;
							String values = "";
							if(System.getProperty("am.dbserver.type").trim().equals("mssql")){
								resTypeStartIndex = line.indexOf("values (");
								if(resTypeStartIndex==-1){
									resTypeStartIndex = line.indexOf("values(");
								}
								int endIndex = line.indexOf(",");
								values = line.substring(resTypeStartIndex, line.length());
							}
							else{
								resTypeStartIndex = line.indexOf("values (");
								if (resTypeStartIndex == -1) {
									resTypeStartIndex = line.indexOf("values(") - 1;
								}
								int endIndex = line.indexOf(",");
								values = line.substring(resTypeStartIndex + 8, line.length());
							}

							if(System.getProperty("am.dbserver.type").trim().equals("mssql")){
								line = "insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) "+ values;
							}
							else{
								line = "replace into AM_ManagedResourceType (RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) values(" + values;
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				if(line.startsWith(EnterpriseUtil.deleteMonitorsKey))
				{
					// Ids follow the last '='. An id outside the allotted range leaves a null at
					// its own index in the array. A non-numeric id throws out to the outer catch,
					// which ends processing of the whole response.
					StringTokenizer st =new StringTokenizer(line.substring(line.lastIndexOf("=")+1),",");
					int i=0;
					String delete[]=new String[st.countTokens()];
					while(st.hasMoreTokens())
					{
						String idToDelete = st.nextToken();
						if(Integer.parseInt(idToDelete) >= masStartResId && Integer.parseInt(idToDelete) < masEndResId)
						{
							delete[i]=idToDelete;
							System.out.println("Monitor ResourceId to delete ==>> "+delete[i]);
						}
						i=i+1;
					}
					DataCollectionDBUtil.deleteMonitor(delete,new Properties(),"All");
				}
				else if(line.startsWith(EnterpriseUtil.deleteBAKey))
				{
					StringTokenizer st =new StringTokenizer(line.substring(line.lastIndexOf("=")+1),",");
					int i=0;
					String delete[]=new String[st.countTokens()];
					while(st.hasMoreTokens())
					{
						String idToDelete = st.nextToken();
						if(Integer.parseInt(idToDelete) >= masStartResId && Integer.parseInt(idToDelete) < masEndResId)
						{
							delete[i]=idToDelete;
						}
						i=i+1;
					}
					// Only a result of 1 is logged. Other results pass silently.
					int result = CommDBUtil.deleteApplications(delete);
					if(result == 1 )
					{
						AMLog.debug("Successfully deleted the BA(s)");
					}

				}
				else
				{
					// Create statements are written unconditionally. DML is written only when it
					// starts with a listed verb and getStatementTable names a table in tableList,
					// so statements matched mid-line above are dropped here.
					if(line.startsWith("create"))
					{
						pw.println(line);
					}
					else if((line.startsWith("insert") || line.startsWith("update") || line.startsWith("replace") || line.startsWith("delete from") || line.startsWith("UPDATE")) && isListedTable(tableList, getStatementTable(line)))
					{
						pw.println(line);
					}
				}


				if("am_attributes_ext".equalsIgnoreCase(tableName)){
					isAttributesExtUpdate = true;
				}

				// The max TYPEID inside the range is looked up once, on the first insert. If no
				// row matches, MAX yields SQL NULL and getInt returns 0.
				if(("am_monitor_types").equalsIgnoreCase(tableName) && isInsert){
					System.out.println("AM_MONITOR_TYPES "+isRefreshtypesNeeded);
					if(!isRefreshtypesNeeded){

						String maxtypeidquery = "select max(TYPEID) from AM_MONITOR_TYPES where TYPEID > "+masStartResId+" and TYPEID < "+masEndResId;
						ResultSet maxtypeidset = AMConnectionPool.executeQueryStmt(maxtypeidquery);
						if(maxtypeidset.next()){
							maxtypeid = maxtypeidset.getInt(1);
						}
						isRefreshtypesNeeded = true;
						AMConnectionPool.closeStatement(maxtypeidset);
					}
				}

			}

			// Closing flushes the buffered statements to disk before execQueries reads the file.
			bw.close();
			pw.close();
			br.close();
			String filePath = file.getAbsolutePath();
			AMLog.debug("Enterprise : Going into execute sql file  "+filePath);
			CommDBUtil.execQueries(filePath);

			// When deletion is not allowed, the executed file stays under mysql/mas_sql.
			if(EnterpriseUtil.canDeleteSQLFileAfterExecution()){
			file.delete();
			}
			// These refreshes run only after the SQL file has executed. Their failures are printed
			// and do not affect the call below.
			try{

			 if(isAttributesExtUpdate){
			 	ReportUtil.loadAllAttributeDetails();
			 }

			 if(isRefreshtypesNeeded){
			 	com.adventnet.appmanager.util.Constants.updateResourcetypesAdminServer(maxtypeid, masEndResId);
			 }
			}
			catch(Exception ee){
				ee.printStackTrace();
			}

		}
		catch(Exception e)
		{
			AMLog.fatal("Error getting return value from Admin Server. Cannot continue");
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closing the PrintWriter also closes the BufferedWriter it wraps, which is why
				// the two are an if/else.
				if(pw != null)
				{
					pw.close();
				}
				else if(bw != null)
				{
					bw.close();
				}
				if(br != null)
				{
					br.close();
				}
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}

		// Runs whether or not the response was processed successfully.
		super.postRequest(comm,con);
	}

	/**
	 * Delete statements are kept only for these tables. The check uses contains, so the match is
	 * exact and case-sensitive.
	 */
	private ArrayList getDeleteTableList()
	{
		ArrayList list = new ArrayList();
		list.add("AM_GMapCountryResourceRel");
		list.add("AM_GMapCountryCoord");
		list.add("AM_UnManagedNodes");
		list.add("AM_PARENTCHILDMAPPER");
		list.add("Alert");
		list.add("Event");
		list.add("AM_RCAMAPPER");
		list.add("AM_ManagedResourceType");
		list.add("AM_ArchiverCAMConfig");
		list.add("AM_INTEGRATEDPRODUCTS");
		list.add("AM_Script_Resource_Attributes_Mapper");
		list.add("AM_MONITOR_TYPES");
		list.add("AM_ManagedResourceType");
		list.add("AM_ATTRIBUTES");
		list.add("AM_ArchiverConfig");
		list.add("AM_ATTRIBUTES_EXT");
		list.add("AM_HEALTH_ALERTDATA");
		list.add("AM_MO_DowntimeData");
		list.add("AM_ATTRIBUTESDEPENDENCY");
		return list;
	}

	/**
	 * Splits on space, tab, parentheses, backticks and brackets. It skips the verb and, unless the
	 * verb is update, one more word such as "into" or "from". So "insert into `AM_X`(a)" gives
	 * AM_X and "UPDATE [AM_Y] set" gives AM_Y. It returns an empty string when the tokens run out.
	 */
	private static String getStatementTable(String line)
	{
		StringTokenizer st = new StringTokenizer(line, " \t(`[]");
		if(!st.hasMoreTokens())
		{
			return "";
		}
		String verb = st.nextToken();
		if(!verb.equalsIgnoreCase("update") && st.hasMoreTokens())
		{
			st.nextToken();
		}
		return st.hasMoreTokens() ? st.nextToken().trim() : "";
	}

	/**
	 * Compares the name with each trimmed entry, ignoring case. Null or empty names never match.
	 */
	private static boolean isListedTable(ArrayList tableList, String name)
	{
		if(name == null || name.length() == 0)
		{
			return false;
		}
		for(int i = 0; i < tableList.size(); i++)
		{
			Object entry = tableList.get(i);
			if(entry != null && name.equalsIgnoreCase(entry.toString().trim()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces non-overlapping matches from left to right. For example, ("a(7,7070,b(7,7070,",
	 * "(7,7070,", "(12,7070,") returns "a(12,7070,b(12,7070,".
	 */
	public static String findAndReplaceAll(String str, String find, String replace) {
	  StringBuffer des = new StringBuffer("");
	  while (str.indexOf(find) != -1) {
	       des.append(str.substring(0, str.indexOf(find)));
	       des.append(replace);
	       str = str.substring(str.indexOf(find) + find.length());
	  }
	       des.append(str);
	       return des.toString();
	}



	/**
	 * Builds the whitelist for the final write check. It holds the fixed names, every
	 * archived-data table named in AM_ATTRIBUTES_EXT, and one AM_<TYPEID>_MinMaxAvgData per
	 * monitor type; for example, TYPEID 5 adds AM_5_MinMaxAvgData. If either query fails, the
	 * error is printed and the list keeps whatever was added before it.
	 */
	private ArrayList getTableList()
	{
		ArrayList list = new ArrayList();
		list.add("AM_MAS_SERVER");
		list.add("AM_ManagedObject");
		list.add("AM_HOLISTICAPPLICATION");
		list.add("ManagedObject");
		list.add("IpAddress");
		list.add("InetService");
		list.add("SnmpNode");
		list.add("SnmpInterface");
		list.add("TopoObject");
		list.add("CollectData");
		list.add("Network");
		list.add("AM_GMapCountryResourceRel");
		list.add("AM_PARENTCHILDMAPPER (PARENTID,CHILDID)");
		list.add("AM_PARENTCHILDMAPPER");
		list.add("AM_RCAMAPPER");
		list.add("AM_ManagedObjectData");
		list.add("AM_MO_DowntimeData");
		list.add("AM_ManagedObjectHistoryData");
		list.add("AM_EventHistoryData");
		list.add("Event");
		list.add("Alert");

		list.add("AM_CAM_DC_ATTRIBUTES");
		list.add("AM_ATTRIBUTES");
		list.add("AM_CAM_DC_GROUPS");
		list.add("AM_CAM_SCREEN");
		list.add("AM_CAM_SCREEN_ATTRIBUTE_MAPPING");
		list.add("AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");
		list.add("AM_CAM_TABLE_COLUMN_MAPPER");
		list.add("AM_ArchiverCAMConfig");

		list.add("AM_MinMaxAvgData");
		list.add("Node");
		list.add("AM_RCARULESMAPPER");
		list.add("AM_ATTRIBUTEACTIONMAPPER");
		list.add("AM_UnManagedNodes");
		list.add("AM_HOST_PROCESS_INFO");
		list.add("AM_MONITOR_TYPES");
		list.add("AM_AssociatedExtDevices");
		list.add("AM_ManagedResourceType");
		list.add("AM_INTEGRATEDPRODUCTS");
		list.add("AM_Script_Resource_Attributes_Mapper");
		list.add("AM_ArchiverConfig");
		list.add("AM_ATTRIBUTES_EXT");
		list.add("AM_HEALTH_ALERTDATA");
		list.add("test");




		try
		{
			String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT";
			ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
			while(rs.next())
			{
				list.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
			}
			rs.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		try
		{
			String sql = "select TYPEID from AM_MONITOR_TYPES";
			ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
			while(rs.next())
			{
				String typeId = rs.getString("TYPEID");
				String tableName = "AM_"+ typeId +"_MinMaxAvgData";
				list.add(tableName);
			}
			rs.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		list.add("ReportsArchivedTable");

		return list;
	}

	/**
	 * On mssql this reads user tables from sysobjects; otherwise it uses show tables. Each name is
	 * lowercased and prepended, so rows a then b give "b,a". Any failure is printed, and the names
	 * gathered so far are returned.
	 */
	private String getArchivingTables() {
		ResultSet tableRes =null;
		String tablelist=""; //NO I18N
		try
		{
			String sql= " ";
			if(System.getProperty("am.dbserver.type").trim().equals("mssql")){
				sql = "select * from sysobjects where type='u' and name like '%MinMaxAvgData'";
			}
			else{

				sql = "show tables like '%MinMaxAvgData'";
			}
			tableRes = AMConnectionPool.executeQueryStmt(sql);
			while(tableRes.next()){
				if(tablelist.length()==0)
					tablelist = tableRes.getString(1).toLowerCase();
				else
					tablelist = tableRes.getString(1).toLowerCase()+","+tablelist;
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}

		finally {
			try {
				if(tableRes != null){
				  tableRes.close();
				}
			}
			catch(Exception exc){
				exc.printStackTrace();
			}
		}
		return tablelist;
	}
}
