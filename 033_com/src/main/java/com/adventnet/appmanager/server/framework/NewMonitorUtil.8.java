package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class NewMonitorUtil {
	public static int getHealthforTable(int tableid){
		// Returns -1 when the group has no type 2 attribute or the query fails. Only the first
		// matching row is used.
		int toret=-1;
		AMConnectionPool.getInstance();
		try{
			java.sql.ResultSet rs = AMConnectionPool.executeQueryStmt("select attributeid from AM_CAM_DC_ATTRIBUTES where groupid="+ tableid+" and type=2");
			if(rs.next()){
				toret = rs.getInt(1);
			}
			rs.close();
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		return toret;
	}
	
	public static void addAttribute(String name, String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor)
	{
		addAttribute(name,  att_type, tableid, attributeId, archivalTable, resourceType,displayName,isConfMonitor,null,null);
	}
	public static void addAttribute(String name, String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor,ArrayList<Integer> newAttrList)
	{
		addAttribute(name,  att_type, tableid, attributeId, archivalTable, resourceType,displayName,isConfMonitor,null,newAttrList);
	}
	public static void addAttribute(String name, String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor,java.util.Properties attIdDetails,ArrayList<Integer> newAttrList) 
	{
		PreparedStatement ps = null,ps1 = null,ps2 = null,ps3 = null;
		try
		{
			int temp_attid = getAttributeId();
			if(attributeId != null)
			{
				try
				{
					// An unparseable explicit id aborts the call with nothing written.
					temp_attid = Integer.parseInt(attributeId);
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
					return;
				}
			}
			String expression = "",tableName = "AM_CAM_COLUMNAR_DATA",residCol = "ROWID",attidCol = "ATTRIBUTEID",valCol = "VALUE";
			String am_attributes_arch_entry=null;
			int healthid = getHealthforTable(tableid);
			// 2 = column attribute, 1 = row attribute
			int attributeLevel = 2;
			// Apostrophes are stripped because name is also used as a column name and as stored
			// text.
			if(name.trim().contains("'"))
			{
				name=name.replaceAll("'", "");
			} 
			if(displayName != null && displayName.contains("'"))
			{
				displayName = displayName.replaceAll("'", "");
			} 
			if(isConfMonitor)
			{
				// resourceType needs at least two "_"-separated tokens, e.g. "A_B" gives monType
				// "A" and tname "B". With fewer, the outer catch ends the call before anything is
				// inserted.
				StringTokenizer rowType=new StringTokenizer(resourceType,"_");
				String monType=rowType.nextToken();
				String tname=rowType.nextToken();
				// When rows get no managed objects of their own, the attribute becomes row level.
				// Its health parent becomes the type 2 attribute of monType, and it is stored
				// under monType instead of the full resourceType.
				attributeLevel = ConfMonitorConfiguration.getInstance().createNewMOForRows(monType,tname)?attributeLevel:1;
				if(attributeLevel == 1)
				{
					ResultSet rs = null;
					try
					{
						ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE=? and TYPE=2");
						ps.setString(1,monType);
						rs = AMConnectionPool.executeQuery(ps);
						if(rs.next())
						{
							healthid = rs.getInt("ATTRIBUTEID");
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					finally{
						AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					}
				}
				resourceType = attributeLevel == 2?resourceType:monType;
				// 1 = regular archiving, 2 = daily archiving
				int period = 1;
				if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(monType))
				{
					period = 2;
				}
				tableName =  ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tname,period);
				residCol="RESOURCEID";
				// Types 5 and 6 live in the shared conf info table. Every other type is read from
				// a column named after the attribute, with no attribute id column.
				if(!att_type.equals("5") && !att_type.equals("6"))
				{
					attidCol="-1";
					valCol= name;
				}
				else
				{
					valCol = "CONFVALUE";
					tableName = "AM_CONFIGURATION_INFO";//conf info table is static 
				}
				// Only prepared here; it runs after the main inserts succeed.
				ps3 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_ARCHIVAL(ATTRIBUTEID,ARCHIVETABLE_PREFIX,PERIODICITY) VALUES (?,?,?)");
				ps3.setInt(1,temp_attid);
				ps3.setString(2,ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tname));
				ps3.setInt(3,period);
			}

			int enableThreshold = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(temp_attid)) == true ? 1 : 0;
			
			ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values(?,?,?,?,?,?)");
			ps.setInt(1,temp_attid);
			ps.setString(2,resourceType);
			ps.setString(3,name);
			// A non-numeric att_type throws before any insert runs, so nothing is written.
			ps.setInt(4,Integer.parseInt(att_type));
			ps.setString(5,displayName);
			ps.setString(6,attIdDetails != null ? attIdDetails.getProperty("UNITS") : null);
			String temp_archivalTable = archivalTable;
			// A map with more than one entry must also hold ATTIDVSARCHIVALTABLE, ARCHIVALTABLES,
			// COUNT, CLEANUPID and TYPE; COUNT and CLEANUPID must be Integers.
			if(attIdDetails != null && attIdDetails.size() > 1){
				java.util.Properties attIdVsArchivalTableName =  (java.util.Properties)attIdDetails.get("ATTIDVSARCHIVALTABLE");
				java.util.ArrayList archivalTablesList = ( java.util.ArrayList )attIdDetails.get("ARCHIVALTABLES");
				int archivalTableCount = ( ( Integer )attIdDetails.get("COUNT") ).intValue();
				int cleanUpId = ( ( Integer )attIdDetails.get("CLEANUPID") ).intValue();
				String type = ( String )attIdDetails.get("TYPE");
				// Every key in ATTIDVSARCHIVALTABLE is read as the attribute id; an id with no
				// entry throws here and the outer catch skips the whole attribute.
				if(attIdVsArchivalTableName != null && ! attIdVsArchivalTableName.getProperty(temp_attid+"").trim().equals("") && ! archivalTable.equals(attIdVsArchivalTableName.getProperty(temp_attid+"")))
				{
					temp_archivalTable = attIdVsArchivalTableName.getProperty(temp_attid+"");
					if(!archivalTablesList.contains(temp_archivalTable)){
						// Post-increment builds the key from the current count, so TYPE "X" with
						// COUNT 3 gives "X#3" and stores COUNT 4. attIdDetails is changed in
						// place, so later calls sharing it carry the new count and cleanup id.
						cleanUpId = NewMonitorUtil.getArchivalTableEntries(type+"#"+(archivalTableCount++),temp_archivalTable,null, cleanUpId, true);  // No I18N
						archivalTablesList.add(temp_archivalTable);
						attIdDetails.put("CLEANUPID", new Integer(cleanUpId));  // No I18N
						attIdDetails.put("COUNT", new Integer(archivalTableCount));  // No I18N
					}
				}
			}
			ps1 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS,ENABLE_THRESHOLD) VALUES (?,?,?,?,?,'COLLECTIONTIME',?,'',?,?,'',?)");
			ps1.setInt(1,temp_attid);
			ps1.setString(2,tableName);
			ps1.setString(3,residCol);
			ps1.setString(4,attidCol);
			ps1.setString(5,valCol);
			ps1.setInt(6, attributeLevel);
			ps1.setString(7, temp_archivalTable);
			ps1.setString(8, name);
			ps1.setInt(9,enableThreshold);
			
			ps2 = AMConnectionPool.getPreparedStatement("insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values(?,?,?,?,?,0,?,0)");
			ps2.setInt(1,temp_attid);
			ps2.setString(2,name);
			ps2.setString(3, displayName);
			ps2.setInt(4,Integer.parseInt(att_type));
			ps2.setInt(5,tableid);
			ps2.setString(6,expression);
			// The dependency row goes in first and the archival row last. The new id reaches
			// newAttrList only when every insert succeeds.
			AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")");
			AMConnectionPool.executeUpdateStmt(ps);
			AMConnectionPool.executeUpdateStmt(ps1);
			AMConnectionPool.executeUpdateStmt(ps2);
			if(ps3 != null && isConfMonitor)
			{
				AMConnectionPool.executeUpdateStmt(ps3);
			}
			if(newAttrList !=null){
				newAttrList.add(temp_attid);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
			AMConnectionPool.closePreparedStatement(ps3);
		}
	}	

	/**
	 * Splits on newlines, trims each line and drops blank ones; null gives an empty list.
	 */
	public static ArrayList getAttributes(String attribute)
	{
		ArrayList al = new ArrayList();
		if(attribute != null)
		{
			StringTokenizer newliner = new StringTokenizer(attribute,"\n");
			while(newliner.hasMoreTokens())
			{
				String att = newliner.nextToken();
				if(att != null && !att.trim().equals(""))
					al.add(att.trim());
			}
		}
		return al;
	}
	/**
	 * tname, stratts, numatts and uncol must be present. The other keys may be missing or empty.
	 */
	public static void updateTable(java.util.Properties props) 
	{
		// Lists go into a copy, so props keeps its strings. tnum_id and tarch come out under the
		// new keys "tnumid" and "tarc_id".
		java.util.HashMap targetmap = new java.util.HashMap(props);
		String tname = props.getProperty("tname").trim();
		String stratts=props.getProperty("stratts");
		String numatts=props.getProperty("numatts");
		String ColumnDelimeter = props.getProperty("coldelimiter");
		String pr_col = props.getProperty("uncol");
		String tableid=props.getProperty("tableid");
		String tnum_id = props.getProperty("tnum_id");
		String tstr_id = props.getProperty("tstr_id");
		String t_num_arc_list = props.getProperty("tarch");
		String archivalTable = props.getProperty("archivalTable");
		String monitorName = props.getProperty("monitorname");

		ArrayList stringattributes_table = new ArrayList();
		ArrayList numericattributes_table = new ArrayList();
		ArrayList primaryattributes_table = new ArrayList();
		ArrayList tstr_id_list = new ArrayList();
		ArrayList tnum_id_list = new ArrayList();
		ArrayList t_num_arcid_list = new ArrayList();

		if(!stratts.equals(""))
		{
			stringattributes_table=getAttributes(stratts);
		}
		targetmap.put("stratts",stringattributes_table);
		if(!numatts.equals(""))
		{
			numericattributes_table=getAttributes(numatts);
		}
		targetmap.put("numatts",numericattributes_table);
		if(!pr_col.equals(""))
		{
			primaryattributes_table=getAttributes(pr_col);
		}
		targetmap.put("uncol",primaryattributes_table);
		if(tnum_id != null && !tnum_id.equals(""))
		{
			tnum_id_list=getAttributes(tnum_id);
		}
		targetmap.put("tnumid",tnum_id_list);
		if(tstr_id != null && !tstr_id.equals(""))
		{
			tstr_id_list=getAttributes(tstr_id);
		}
		targetmap.put("tstr_id",tstr_id_list);
		if(t_num_arc_list != null && !t_num_arc_list.equals(""))
		{
			t_num_arcid_list=getAttributes(t_num_arc_list);
		}
		targetmap.put("tarc_id",t_num_arcid_list);
		updateTable(targetmap);
		return ;
	}

}
