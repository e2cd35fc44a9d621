/*
 * Reads the parent-child links stored in AM_PARENTCHILDMAPPER (PARENTID, CHILDID) to collect
 * parents or children of a resource. Most methods add ids to a caller-owned Vector or set and
 * recurse, running one query for each node they visit. Some of them skip ids already collected,
 * which stops repeats and cycles, while getParentMGs and getAllChildMOs add every row they find.
 * getAllParentMGforChildMG fetches a fixed number of ancestor levels in one self-joined query
 * instead. Errors are printed, and callers keep whatever had been gathered before the failure.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ParentChildRelationalUtil
{
    /**
     * Adds the monitor-group (TYPE 'HAI') parents of resourceid depth first, so each parent is
     * followed by its own ancestors. Rows are added without a contains check, so a parent reached
     * by two paths appears twice. resourceid is placed directly into the SQL text and must be a
     * numeric id string.
     */
    public static void getParentMGs(Vector<String> molist, String resourceid)
    {
		    ResultSet hasChildrenRes = null;      
		    try
		    {         
			   hasChildrenRes = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+
	    		" where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+resourceid); 

			   while(hasChildrenRes.next())
               {
					   String chResId = hasChildrenRes.getString(1);
					   molist.add(chResId);
		       		   getParentMGs(molist,chResId);				
			    }
		    }//end of try
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }  
			finally{
		    	if(hasChildrenRes != null){
		    		AMConnectionPool.closeStatement(hasChildrenRes);
		    	}
		    }
    }
	public static void getChildwithParentMonitors(Vector resids){
        ResultSet rs = null;
        try
          {
             // One query fetches the direct children of every id already in resids, through
             // DBUtil.getCondition, and appends them to the same vector. This is not recursive, so
             // only one level is added.
             rs = AMConnectionPool.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER where "+DBUtil.getCondition("PARENTID",resids));
             while(rs.next()){
				 resids.add(rs.getString("CHILDID"));			 
             }            
          }catch (Exception ex)
         {
            ex.printStackTrace();
         }
        finally{
        	if(rs != null){
        		AMConnectionPool.closeStatement(rs);
        	}
        }  		
	}
	/**
	 * Same walk as getParentMGs but for parents of any type. The contains check adds a shared
	 * ancestor once and ends a loop in the mapping. For example, child 5 with parent 3, whose
	 * parent is 1, gives molist [3, 1].
	 */
	public static void getAllParentIds(Vector<String> molist, String resourceid)
    {
		    ResultSet hasChildrenRes = null;      
		    try
		    {         
			   hasChildrenRes = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+
	    		" where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID"+
			   " and AM_PARENTCHILDMAPPER.CHILDID="+resourceid); 

			   while(hasChildrenRes.next())
               {
				   String chResId = hasChildrenRes.getString(1);
				    if(!molist.contains(chResId))
					{
					   molist.add(chResId);
		       		   getAllParentIds(molist,chResId);	
					}
			    }
		    }//end of try
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }  
			finally
			{
		    	if(hasChildrenRes != null)
				{
		    		AMConnectionPool.closeStatement(hasChildrenRes);
		    	}
		    }
    }

 //Function to get allparent for any AppType-MG
 public static Hashtable<String, ArrayList<String>> getAllParentMGforChildMG(ArrayList<String> haids,int subGroupLevels){
    try{	
		// Joins the ids into a comma list that the overload wraps in parentheses for the SQL IN
		// clause, e.g. ["10","20"] becomes "(10,20)"; an empty list gives "()".
		String haidsasString = "";
		for(int i = 0; i < haids.size(); i++){
			if(i == 0){
				haidsasString = haidsasString+haids.get(i);
			}else{
				haidsasString = haidsasString+","+haids.get(i);
			}
		}
		return getAllParentMGforChildMG("("+haidsasString+")",subGroupLevels);
    }catch(Exception ex){
		ex.printStackTrace();
    }
    return null;
}
	//Function to get allparent for any AppType-MG
	public static Hashtable<String, ArrayList<String>> getAllParentMGforChildMG(String haids,int subGroupLevels){
		String rootDir = (String)System.getProperty("webnms.rootdir");
		ResultSet rs = null;
		// Maps each child id to its ancestor chain, ordered from the highest level found down to
		// the direct parent.
		Hashtable<String, ArrayList<String>> v = new Hashtable<String, ArrayList<String>>();
		try
		{ 
			// The base query joins the mapping to itself seven times: t1 gives the child, and lev1
			// to lev7 give its parent chain. Levels that do not exist come back NULL because of
			// the LEFT JOINs. haids must already be a parenthesised list.
			String querysubgroup = "SELECT t1.CHILDID,t1.PARENTID AS lev1, t2.PARENTID as lev2, t3.PARENTID as lev3, t4.PARENTID as lev4,t5.PARENTID as lev5, t6.PARENTID as lev6, t7.PARENTID as lev7 "+
			"FROM AM_PARENTCHILDMAPPER AS t1 "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t2 ON t2.CHILDID = t1.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t3 ON t3.CHILDID = t2.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t4 ON t4.CHILDID = t3.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t5 ON t5.CHILDID = t4.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t6 ON t6.CHILDID = t5.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t7 ON t7.CHILDID = t6.PARENTID "+
			"WHERE t1.CHILDID in "+haids+" ;";

			// Above six sub-group levels, joins for levels 8 through subGroupLevels+1 are
			// appended. For example, subGroupLevels 9 adds t8, t9 and t10 as lev8 to lev10; a
			// value of six or less keeps the seven-level query.
			if(subGroupLevels > 6){																		
				String applev = "";
				String appjoint = "";
				for(int i = 8; i <= (subGroupLevels + 1); i++) 
				{
					applev = applev+", t"+i+".PARENTID as lev"+i+"";
					appjoint = appjoint+" LEFT JOIN AM_PARENTCHILDMAPPER AS t"+i+" ON t"+i+".CHILDID = t"+(i-1)+".PARENTID";
				}
                                querysubgroup = "SELECT  t1.CHILDID,t1.PARENTID AS lev1, t2.PARENTID as lev2, t3.PARENTID as lev3, t4.PARENTID as lev4,t5.PARENTID as lev5,t6.PARENTID as lev6, t7.PARENTID as lev7 "+applev+" "+
				"FROM AM_PARENTCHILDMAPPER AS t1 "+
				"LEFT JOIN AM_PARENTCHILDMAPPER AS t2 ON t2.CHILDID = t1.PARENTID "+
				"LEFT JOIN AM_PARENTCHILDMAPPER AS t3 ON t3.CHILDID = t2.PARENTID "+
				"LEFT JOIN AM_PARENTCHILDMAPPER AS t4 ON t4.CHILDID = t3.PARENTID "+
				"LEFT JOIN AM_PARENTCHILDMAPPER AS t5 ON t5.CHILDID = t4.PARENTID "+
				"LEFT JOIN AM_PARENTCHILDMAPPER AS t6 ON t6.CHILDID = t5.PARENTID "+
				"LEFT JOIN AM_PARENTCHILDMAPPER AS t7 ON t7.CHILDID = t6.PARENTID "+
				appjoint+" "+
				"WHERE t1.CHILDID in "+haids+" ;"; 
			}
			AMLog.debug("The querysubgroup finally ===>"+querysubgroup);
			try
			{
				rs = AMConnectionPool.executeQueryStmt(querysubgroup);
				ResultSetMetaData metadata = rs.getMetaData();
				int columncount = metadata.getColumnCount();
				while(rs.next())
				{ 
					ArrayList<String> v1 =new ArrayList<String>();  
					// Columns are read from the last one back to column 2, skipping NULLs, so the
					// list starts at the topmost ancestor; column 1 is the child id used as the
					// key. For example, the row (12, 7, 3, NULL...) stores 12 -> [3, 7].
					for(int i=columncount;i>=2;i--)
					{ 
						if(rs.getString(i)!=null)
						{
							v1.add(rs.getString(i)); 										
						}
					}
					if(v1.size()>0)
					{                          
						// A child with several parents produces several rows. put keeps the last
						// chain read, so only one chain per child is returned.
						v.put(rs.getString(1),v1);                             
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(rs != null)
				{
					AMConnectionPool.closeStatement(rs);
				}
			}
    	}//end of try
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Recursively adds children of resourceid whose type is one of the listed monitor types. When
	 * Constants.isIt360 is set, it instead adds children whose AM_HOLISTICAPPLICATION_EXT.APP_TYPE
	 * is 'BSG0', and resourceid goes inside IN (...), so it may be a comma list. Any failure sends
	 * the segmentation error page.
	 */
	public static void getAllChildMOs(Vector<String> resIdVector, String resourceid)
    {
	    ResultSet hasChildrenRes = null;      
	    try
	    {         
    		String query="select AM_PARENTCHILDMAPPER.CHILDID "+
			" from AM_PARENTCHILDMAPPER "+
			" left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID"+
			" left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID "+
			" where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE in ('Ping Monitor','DNSMonitor','MAIL-server','LDAP Server','RBM','HAI')";    
			if(Constants.isIt360)    
			{    
				query = "select AM_PARENTCHILDMAPPER.CHILDID " +
		" from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID" +
		" left outer join AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID " +
		" where AM_HOLISTICAPPLICATION_EXT.APP_TYPE='BSG0' and AM_PARENTCHILDMAPPER.PARENTID in ("+resourceid+")";    
			}    
		    hasChildrenRes = AMConnectionPool.executeQueryStmt(query); 
			while(hasChildrenRes.next())
            {
			   String chResId = hasChildrenRes.getString(1);
			   resIdVector.add(chResId);
	       	   getAllChildMOs(resIdVector,chResId);	
	        }
	    }//end of try
	    catch(Exception ex)
	    {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
	    	ex.printStackTrace();
	    }  
		finally
		{
	    	AMConnectionPool.closeStatement(hasChildrenRes);
	    }
    }

	

	/**
	 * Adds the sub groups of the monitor group to toreturn, level by level. In IT360 these are the
	 * BSG0 groups (with includeBSG1, the BSG1 groups too).
	 * @param fromDTSchedule the caller is a downtime schedule, not a web request: no error page is sent
	 */
	public static void getChildIDs(Vector toreturn, String resourceid, boolean includeBSG1, boolean fromDTSchedule)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			String query = "select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID where AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1";
			if(Constants.isIt360)
			{
				query = "select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID where AM_PARENTCHILDMAPPER.PARENTID=? and AM_HOLISTICAPPLICATION_EXT.APP_TYPE" + (includeBSG1 ? " in ('BSG0','BSG1')" : "='BSG0'");
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			// A blank-padded id is trimmed first. A non-numeric id throws NumberFormatException,
			// which is caught below and sends the error page unless fromDTSchedule is set.
			ps.setLong(1, Long.parseLong(resourceid.trim()));
			rs = ps.executeQuery();
			// Children are collected and the statement closed before recursing, so no result set
			// stays open while descending. rs and ps are then nulled so the finally block is not
			// handed the objects that were already closed.
			ArrayList<String> children = new ArrayList<String>();
			while(rs.next())
			{
				children.add(rs.getString(1));
			}
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			rs = null;
			ps = null;
			for(String chResId : children)
			{
				// The contains check keeps a group reached by two paths, or through a cycle, from
				// being added or walked again.
				if(!toreturn.contains(chResId))
				{
					toreturn.add(chResId);
					getChildIDs(toreturn, chResId, includeBSG1, fromDTSchedule);
				}
			}
		}
		catch(Exception ex)
		{
			if(!fromDTSchedule)
			{
				EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			}
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Adds the children of the resource (AM_PARENTCHILDMAPPER), and their children, to resids.
	 */
	public static void getAllChildMapper(Vector<String> resids, String resourceid)
	{
		getAllChildMapper(resids, resourceid, true);
	}

	/**
	 * @param isRecursive false adds the direct children only
	 */
	public static void getAllChildMapper(Vector<String> resids, String resourceid, boolean isRecursive)
	{
		// With type null, getChildren returns all direct children. Ids already in resids are
		// neither added again nor descended into. A non-numeric resourceid throws
		// NumberFormatException out of this method, because nothing here catches it.
		for(String childId : getChildren(Long.parseLong(resourceid.trim()), null))
		{
			if(!resids.contains(childId))
			{
				resids.add(childId);
				if(isRecursive)
				{
					getAllChildMapper(resids, childId, true);
				}
			}
		}
	}

	/**
	 * Adds the child monitors of the parent (those with an availability attribute, or of type
	 * Process or Service), and their children, to resids.
	 */
	public static void getAllChildwithParentMonitors(Vector<String> resids, String parentId)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		ArrayList<String> children = new ArrayList<String>();
		try
		{
			// The join to AM_ATTRIBUTES gives one row per matching attribute (TYPE 2 or
			// ATTRIBUTEID 731), so the same child can come back more than once; the contains check
			// below adds it once.
			String query = "select PARENTID ,RESOURCEID , AM_ManagedObject.TYPE,  AM_MANAGEDRESOURCETYPE.RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID left join AM_MANAGEDRESOURCETYPE on AM_ManagedObject.TYPE = AM_MANAGEDRESOURCETYPE.RESOURCETYPE " +
					"  where AM_PARENTCHILDMAPPER.PARENTID= ? and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(parentId.trim()));
			rs = ps.executeQuery();
			while(rs.next())
			{
				String resId = rs.getString("RESOURCEID");
				// Skips rows with a null id, and rows whose type has no AM_MANAGEDRESOURCETYPE
				// entry unless that type is Process or Service.
				if((rs.getString("RESOURCETYPE") == null && !"Process".equals(rs.getString("TYPE")) && !"Service".equals(rs.getString("TYPE"))) || resId == null)
				{
					continue;
				}
				children.add(resId);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Recursion starts only after the statement is closed, so each level holds just its
		// collected list.
		for(String resId : children)
		{
			if(!resids.contains(resId))
			{
				resids.add(resId);
				getAllChildwithParentMonitors(resids, resId);
			}
		}
	}

	/**
	 * @return the children of the resource of that type (AM_ManagedObject.TYPE); all children when type is null
	 */
	public static ArrayList<String> getListOfChildMonitors(int resourceid, String type)
	{
		return getChildren(resourceid, type);
	}

	/**
	 * Adds the monitors of the monitor group and of all its sub groups to monitors: those of the
	 * given types, or of any type when types is null.
	 */
	public static void getMonitorbyTypeinAllSubGroup(String haid, java.util.HashSet<String> monitors, ArrayList<String> types)
	{
		// Breadth-first walk: groups acts as a queue that grows while the loop reads it by index,
		// so each sub-group found is queried later in the same loop. Group children are queued and
		// never added to monitors. Only non-HAI children are matched against types, and the
		// HashSet merges repeats. For example, group 1 with children 2 (HAI) and 5 adds 5 (if its
		// type matches), then queries group 2.
		Vector<String> groups = new Vector<String>();
		groups.add(haid.trim());
		for(int i = 0; i < groups.size(); i++)
		{
			PreparedStatement ps = null;
			ResultSet rs = null;
			try
			{
				ps = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID=?");
				// Only the starting id is trimmed; the other ids come from the database. A failure
				// on one group is printed and the loop moves on to the next group.
				ps.setLong(1, Long.parseLong(groups.get(i)));
				rs = ps.executeQuery();
				while(rs.next())
				{
					String childId = rs.getString(1);
					String type = rs.getString(2);
					if("HAI".equals(type))
					{
						if(!groups.contains(childId))
						{
							groups.add(childId);
						}
					}
					else if(types == null || types.contains(type))
					{
						monitors.add(childId);
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}

	private static ArrayList<String> getChildren(long resourceid, String type)
	{
		ArrayList<String> children = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// With a type, the query joins AM_ManagedObject and binds type at index 1 and the
			// parent at index 2; without one, the parent binds at index 1. A query error leaves
			// the list empty or partly filled.
			String query = "select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER" + (type != null ? ", AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE=? and" : " where") + " AM_PARENTCHILDMAPPER.PARENTID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			int index = 1;
			if(type != null)
			{
				ps.setString(index++, type);
			}
			ps.setLong(index, resourceid);
			rs = ps.executeQuery();
			while(rs.next())
			{
				children.add(rs.getString(1));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return children;
	}

	public static int getParentResourceID(int childId)
	{
		return getParentResourceID(childId, false);
	}

	/**
	 * @param excludeMonitorGroups true skips parents that are monitor groups
	 * @return the parent of the resource, -1 when it has none
	 */
	public static int getParentResourceID(int childId, boolean excludeMonitorGroups)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// Only the first row is used, so a child with several parents gets whichever one the
			// database returns first. -1 is also returned when the query fails.
			String query = excludeMonitorGroups ? "select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE<>'HAI' and AM_PARENTCHILDMAPPER.CHILDID=?" : "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, childId);
			rs = ps.executeQuery();
			if(rs.next())
			{
				return rs.getInt(1);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}

	/**
	 * True only when this exact parent-child row exists. A missing row, a database error or a null
	 * argument (which fails when unboxed inside the try) all give false.
	 */
	public static boolean checkParentVsChildExists(Integer parentId, Integer childId)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?");
			ps.setInt(1, parentId);
			ps.setInt(2, childId);
			rs = ps.executeQuery();
			return rs.next();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}
}
