/*
 * Builds the tab lists a console shows for one user: the user's saved tab order, a role-based
 * default order, the full list of tabs the user may pick from, and which tab URL to open first.
 * Saved orders come from the in-memory DBUtil.taborderList cache. The tab catalogue, groups,
 * dashboards and per-user mappings are read from AM_TABS, AM_HOLISTICAPPLICATION, AM_MYPAGES and
 * AM_TABUSERMAPPING through AMConnectionPool. A static map from user name to role, filled when the
 * class loads and extended on cache misses, decides what OPERATOR and USERS roles see. The public
 * methods catch and print exceptions, then return what they have built so far or a fixed fallback
 * instead of throwing.
 */
package com.adventnet.appmanager.personalize;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class AMPersonalize
{

	/**
	 * Filled during class initialisation and looked up by user name in getUserRole. It is a plain
	 * HashMap, so getUserRole writes to it only while holding the class lock. loadUsernameRoleMap
	 * replaces it as a whole.
	 */
	private static HashMap<String, String>usernamerolemap =  initUserNameRole();
	/**
	 * getAllTabs declares a local map with the same name and returns that, so it never reads or
	 * changes this field.
	 */
	private static ConcurrentHashMap<String,String> globaltabs= new ConcurrentHashMap<String,String>();
	public static String tabtoFocusOnRedirect="";


	/**
	 * Reads the whole group table in one query and maps column 1 to column 2. Because rows arrive
	 * in descending GROUPNAME order and later puts overwrite earlier ones, a key that appears in
	 * several rows keeps the value from the row whose GROUPNAME sorts lowest. If the query fails
	 * partway, the map holds only the rows read before the failure, possibly none.
	 */
	private static HashMap<String, String >initUserNameRole()
	{
		HashMap<String, String> usernamerolemap=new HashMap<String, String>();
		ResultSet res=null;
		try
		{
			res=AMConnectionPool.executeQueryStmt("select * from AM_UserGroupTable order by GROUPNAME desc");
			while(res.next())
			{
				usernamerolemap.put(res.getString(1), res.getString(2));
			}

		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(res);
		}
		return usernamerolemap;
	}
	/**
	 * Loads conf/tabs.conf under PureUtils.rootDir into a concurrent map. A missing or unreadable
	 * file is printed and gives an empty map. The stream is closed in finally whether or not
	 * loading succeeded.
	 */
	private static ConcurrentHashMap<String,String> initGlobalTabs()
	{
		ConcurrentHashMap<String , String> globaltabs = new ConcurrentHashMap<>();
		InputStream loadpropsIO=null;
		try
		{
			loadpropsIO =new FileInputStream(new File(PureUtils.rootDir+File.separator+"conf"+File.separator+"tabs.conf"));
			Properties tabprops=new Properties();
			tabprops.load(loadpropsIO);
			// The double cast is needed because Properties is declared as a map of Object to
			// Object. Properties.load stores only String keys and values, so the entries really
			// are strings.
			globaltabs.putAll((Map<? extends String, ? extends String>) (Map) tabprops);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			if(loadpropsIO !=null)
			{
				try
				{
					loadpropsIO.close();
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
			}
		}

		return globaltabs;
	}

	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal.
	 */
	private static String escapeSql(String value)
	{
		// A null value is returned unchanged, and string concatenation then turns it into the text
		// null. For example, a null user name becomes username='null'.
		return value==null ? null : value.replace("'", "''");
	}


	/**
	 * Method for fetching the UsernTab details from the DBUtil.java
	 */
	public static List<HashMap<String,String>> getOrderedTabIdList(String username,String consoletype)
	{
		// Each entry of the user's cached order is itself a list: position 0 is the name, 1 the
		// id, 2 the stored link, 3 the tab type, and 4 a value that decides which console the
		// entry belongs to. Type "3" and type "4" entries get URLs built from their id. All other
		// types keep the stored link.
		ArrayList<HashMap<String,String>> selectedtaborder=new ArrayList<HashMap<String,String>>();
		ResultSet mgres=null;
		try
		{
			
			if(DBUtil.taborderList.containsKey(username))
			{
				ArrayList tabOrder=DBUtil.taborderList.get(username);
			
				for(int i=0;i<tabOrder.size();i++)
				{	
					
					ArrayList orderList=(ArrayList)tabOrder.get(i);
					// An entry whose position 4 is "2" is kept only for the "sla" console. Any
					// other value is kept only for the other consoles.
					if((consoletype.equals("sla") && ((String)orderList.get(4)).equals("2")) || (!(consoletype.equals("sla")) && !(((String)orderList.get(4)).equals("2"))))
					{
					
					HashMap<String,String> usertabmap=new HashMap<String,String>();
					String tabid=(String)orderList.get(1);
					usertabmap.put("TABID",tabid);
					String tabtype=(String)orderList.get(3);
					usertabmap.put("TABTYPE", tabtype);

					String tablink="";
					// For type "3" the link is built from the id; for example, id 10000055 gives
					// /showapplication.do?&method=showApplication&haid=10000055. The display name
					// is read from AM_ManagedObject, and if no row exists the id itself is used as
					// the name.
					if(tabtype!=null && tabtype.equals("3"))
					{
						String mgtaburl="/showapplication.do?&method=showApplication&haid="+tabid;
						usertabmap.put("TABLINK", mgtaburl);
						String tabname=(String)orderList.get(0);
						String mgDispNameQry="select DISPLAYNAME from AM_ManagedObject where resourceid="+tabid;
						mgres=AMConnectionPool.executeQueryStmt(mgDispNameQry);
						String mgDispName=tabid;
						if(mgres.next())
						{
							mgDispName=mgres.getString("DISPLAYNAME");
						}
						AMConnectionPool.closeStatement(mgres);
						usertabmap.put("TABNAME", mgDispName);
					} 
					else if(tabtype!=null && tabtype.equals("4"))
					{
						// A dashboard tab gets TABNAME only when AM_MYPAGES has a row for the id.
						// Otherwise the map has no TABNAME key at all.
						String dashboardurl="/MyPage.do?method=viewDashBoard&forpage=1&addNewTab=true&fromtab=true&selectedpageid="+tabid ;
						usertabmap.put("TABLINK", dashboardurl);
						String dashboardnameQry="select PAGENAME from AM_MYPAGES where PAGEID="+tabid;
						ResultSet dashres=AMConnectionPool.executeQueryStmt(dashboardnameQry);

						if(dashres.next())
						{
							String dashboardname= dashres.getString("PAGENAME");
							usertabmap.put("TABNAME", dashboardname);
						}
						AMConnectionPool.closeStatement(dashres);
					}
					else 
					{	tablink=(String)orderList.get(2);
					usertabmap.put("TABLINK", tablink);
					String tabname=(String)orderList.get(0);
					usertabmap.put("TABNAME", FormatUtil.getString(tabname));
					}
					selectedtaborder.add(usertabmap);
					}
				}
			}
			// The list is empty when the user has no cache entry or none of the entries match the
			// console type. In both cases the role-based defaults are used instead.
			if(!selectedtaborder.isEmpty())
			{
				return selectedtaborder;
			}
			else
			{
				return getDefaultTabs(username,consoletype);
			}
		}

		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			if(mgres!=null)
			{
				AMConnectionPool.closeStatement(mgres);
			}
		}
		// This line is reached only after an exception. It returns the entries built before the
		// failure, not the defaults.
		return selectedtaborder;
	}



	/**
	 * Builds tabs from the shared "defaultabtorder" cache entry, whose items hold name, id, type
	 * and link at positions 0 to 3. If that entry is missing, the resulting exception is caught
	 * and an empty list is returned.
	 */
	private static List<HashMap<String,String>> getDefaultTabs(String username,String consoletype)
	{
		ArrayList<HashMap<String,String>> selectedtaborder=new ArrayList<HashMap<String,String>>();
		ResultSet res=null;
		try
		{
			ArrayList orderList=DBUtil.taborderList.get("defaultabtorder");

			String userrole=getUserRole(username);
			
			for(int i=0;i<orderList.size();i++)
			{
				ArrayList subOrder=(ArrayList)orderList.get(i);
			
				// Because && binds tighter than ||, an entry passes in three cases. First, on the
				// sla console, any entry of type "20" passes, whatever the role. Second, for
				// OPERATOR or USERS on other consoles, type "1" entries pass unless their id is
				// "6". Third, for any other non-null role, every type "1" entry passes. A null
				// role on a non-sla console gets nothing. For example, an entry with id 6 and type
				// 1 reaches an ADMIN user but not an OPERATOR.
				if((consoletype.equals("sla") && ((String)subOrder.get(2)).equals("20")) || (!(consoletype.equals("sla"))  && !(((String)subOrder.get(1)).equals("6"))&& ((String)subOrder.get(2)).equals("1"))&& userrole!=null && (userrole.equals("OPERATOR") || userrole.equals("USERS")) ||( !(consoletype.equals("sla")) && userrole!=null && (!userrole.equals("OPERATOR")) && (!userrole.equals("USERS")) && (((String)subOrder.get(2)).equals("1"))))
				{
					HashMap<String,String> usertabmap=new HashMap<String,String>();
					String tabname=(String)subOrder.get(0);
					usertabmap.put("TABNAME", FormatUtil.getString(tabname));
					String tabid=(String)subOrder.get(1);
					usertabmap.put("TABID",tabid);
					String tabtype=(String)subOrder.get(2);
					usertabmap.put("TABTYPE", tabtype);

					String tablink="";
					if(tabtype!=null && (tabtype.equals("1")|| tabtype.equals("20")))
					{
						tablink=(String)subOrder.get(3);
						usertabmap.put("TABLINK", tablink);

					}
					
					// Adds an extra entry keyed by the tab id, holding the raw, untranslated name
					// key next to the fixed keys.
					usertabmap.put(tabid, tabname);
					selectedtaborder.add(usertabmap);
				}

			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(res);
		}

		return selectedtaborder;
	}


	/**
	 * Returns groups in insertion order. Each group is keyed by a localised heading and maps
	 * "id_type" strings to display names. For example, tab 5 of type 1 becomes "5_1".
	 */
	public static Map<String, LinkedHashMap<String, String>> getAllTabs(String username,String consoletype)
	{

		Map<String, LinkedHashMap<String, String>> globaltabs=new LinkedHashMap<String, LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> defaulttabs=new LinkedHashMap<String, String> ();
		LinkedHashMap<String, String> monitorviewtabs=new LinkedHashMap<String, String> ();
		LinkedHashMap<String, String> mgtabs=new LinkedHashMap<String, String> ();
		LinkedHashMap<String, String> dashboardtabs=new LinkedHashMap<String, String> ();
		LinkedHashMap<String, String> slatabs=new LinkedHashMap<String, String> ();

		ResultSet res=null;
		try
		{
			String tabquery="select * from AM_TABS";
			String userrole=getUserRole(username);
			// The sla console lists only type 20 rows, without ordering. Other consoles order by
			// TABID, and for OPERATOR and USERS they also drop TABID 7 in the query itself.
			if(consoletype.equals("sla"))
			{
				tabquery+=" where TABTYPE=20";
			}
			else
			{
				if(userrole!=null && (userrole.equals("OPERATOR") || userrole.equals("USERS")))
				{ 
					tabquery+=" where TABID !="+7;
				}
				tabquery+=" order by TABID";
			}
			res=AMConnectionPool.executeQueryStmt(tabquery);
			while(res.next())
			{
				String tabname=res.getString("TABNAME");
				String tabid=res.getString("TABID");
				String tabtype=res.getString("TABTYPE");
				// OPERATOR additionally skips ids 11, 12 and 13 and every type 20 row. Rows of
				// types other than 1, 2 and 20 fall through every branch and are dropped.
				if(userrole!=null && userrole.equals("OPERATOR") && (tabid.equals("11")||tabid.equals("12")||tabid.equals("13") || tabtype.equals("20")))
				{
					continue;
				}
				else if(tabtype.equals("1"))
				{
					defaulttabs.put(tabid+"_"+tabtype, FormatUtil.getString(tabname));
				}
				else if(tabtype.equals("2"))
				{
					monitorviewtabs.put(tabid+"_"+tabtype, FormatUtil.getString(tabname));
				}
				else if(tabtype.equals("20")){
					slatabs.put(tabid+"_"+tabtype, FormatUtil.getString(tabname));					
				}

			}
			AMConnectionPool.closeStatement(res);

			// On the sla console without sqlManager, only the SLA group is returned, under a
			// literal heading that is not localised.
			if(consoletype.equals("sla") && !Constants.sqlManager){
				globaltabs.put("SLA Tabs", slatabs);
				return globaltabs;
			}				
			globaltabs.put(FormatUtil.getString("am.webclient.tabs.defaulttab"), defaulttabs);
			globaltabs.put(FormatUtil.getString("am.webclient.monitors.monitorviewheading.text"), monitorviewtabs);
			
			// The SLA group is added only for roles other than OPERATOR and USERS (including a
			// known role), when the user type is not "F" and sqlManager is off.
			if(userrole!=null && !(userrole.equals("OPERATOR")) && !(userrole.equals("USERS")) && !Constants.getUserType().equals("F")  && !Constants.sqlManager)
			{
				globaltabs.put(FormatUtil.getString("am.webclient.tabs.slatab"), slatabs);
			}

			// Group tabs come from GROUPTYPE 1 or 2, or from 1004 when sqlManager is on. OPERATOR
			// sees only groups listed in AM_HOLISTICAPPLICATION_OWNERS under their own user id.
			String mgQuery="select HAID,DISPLAYNAME from AM_HOLISTICAPPLICATION, AM_ManagedObject where AM_HOLISTICAPPLICATION.GROUPTYPE in(1,2) and HAID=RESOURCEID";
			if(Constants.sqlManager){
				mgQuery="select HAID,DISPLAYNAME from AM_HOLISTICAPPLICATION, AM_ManagedObject where AM_HOLISTICAPPLICATION.GROUPTYPE in(1004) and HAID=RESOURCEID";
			}
			if(userrole!=null && userrole.equals("OPERATOR"))
			{
				String ownerid=DBUtil.getUserID(username);
				mgQuery="select  AM_HOLISTICAPPLICATION.HAID,DISPLAYNAME from AM_HOLISTICAPPLICATION, AM_ManagedObject,AM_HOLISTICAPPLICATION_OWNERS where AM_HOLISTICAPPLICATION.GROUPTYPE in(1,2) and  AM_HOLISTICAPPLICATION.HAID=RESOURCEID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and OWNERID="+ownerid;
				if(Constants.sqlManager){
					mgQuery="select  AM_HOLISTICAPPLICATION.HAID,DISPLAYNAME from AM_HOLISTICAPPLICATION, AM_ManagedObject,AM_HOLISTICAPPLICATION_OWNERS where AM_HOLISTICAPPLICATION.GROUPTYPE in(1004) and  AM_HOLISTICAPPLICATION.HAID=RESOURCEID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and OWNERID="+ownerid;
				}
			}

			res=AMConnectionPool.executeQueryStmt(mgQuery);

			while(res.next())
			{
				String haid=res.getString("HAID");
				String hadispname=res.getString("DISPLAYNAME");
				mgtabs.put(haid+"_3", hadispname);
			}
			// The group heading is added only when at least one group was found. The dashboard
			// heading below is added even when it is empty.
			if(!mgtabs.isEmpty())
			{
				globaltabs.put(FormatUtil.getString("am.webclient.common.util.MGSTRs"), mgtabs);
			}


			AMConnectionPool.closeStatement(res);
			String dashboardQry="select PAGEID,PAGENAME from AM_MYPAGES";

			res=AMConnectionPool.executeQueryStmt(dashboardQry);

			while(res.next())
			{
				String pageid=res.getString("PAGEID");
				String pagename=res.getString("PAGENAME");
				// OPERATOR does not see these two fixed page ids in the dashboard group.
				if(userrole!=null && userrole.equals("OPERATOR")&& (pageid.equals("10000002")|| pageid.equals("10000004")))
				{
					continue;
				}
				dashboardtabs.put(pageid+"_4", pagename);
			}

			globaltabs.put(FormatUtil.getString("am.mypage.dashboards.text"), dashboardtabs);


		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(res);
		}
		return globaltabs;

	}



	/**
	 * Method to fetch userrole from map
	 */
	public static synchronized String getUserRole(String username)
	{
		// On a map miss, only this user's rows are queried and merged into the shared map. A user
		// with no rows stays absent, so every call for that user repeats the query and returns
		// null.
		ResultSet res=null;
		String userrole=usernamerolemap.get(username);
		if(userrole==null)
		{

			try
			{
				String userroleqry="select * from AM_UserGroupTable where username='"+escapeSql(username)+"' order by GROUPNAME desc";
				res=AMConnectionPool.executeQueryStmt(userroleqry);
				while(res.next())
				{
					usernamerolemap.put(res.getString(1), res.getString(2));
				}

			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(res);
			}
		}
		return usernamerolemap.get(username);
	}



	public static String getTabType(String tabid)
	{
		// Checks AM_TABS first, then AM_HOLISTICAPPLICATION, and answers "3" for a group id. "1"
		// is returned when neither table matches and also on any error.
		String tabtypeQuery=null;
		ResultSet res=null;
		try
		{
			// Parsing first means the query contains only a number; for example, " 12 " becomes
			// 12. A non-numeric id throws NumberFormatException, which is caught, so the method
			// returns "1".
			long numericTabId=Long.parseLong(tabid.trim());
			tabtypeQuery="select TABTYPE from AM_TABS where tabid="+numericTabId;
			res=AMConnectionPool.executeQueryStmt(tabtypeQuery);
			if(res.next())
			{
				// Returning here still runs finally, which closes the result set.
				return res.getString("TABTYPE");
			}
			else
			{
				AMConnectionPool.closeStatement(res);
				tabtypeQuery="select HAID from AM_HOLISTICAPPLICATION where haid="+numericTabId;
				res=AMConnectionPool.executeQueryStmt(tabtypeQuery);
				if(res.next())
				{
					return "3";
				}

			}

		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(res);
		}
		return "1";
	}
	
	
	/**
	   * Method to get the TabId for given slatab name 
	   */
	public static String getSLATabID(String tabName)
	{
		// Matches the exact TABNAME value. "14" is returned when no row matches or the query
		// fails. If several rows match, the first one read wins.
		String tabtypeQuery="select TABID from AM_TABS where TABNAME='"+escapeSql(tabName)+"'";
		String tabid="14";
		ResultSet res=null;
		try
		{
			res=AMConnectionPool.executeQueryStmt(tabtypeQuery);
			if(res.next())
			{
				tabid=res.getString("TABID");
			}
		
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(res);
		}
		return tabid;
	}
	
	
	


	/**
	 * This method is used to get the Tab link and id of the Default Tab
	 * @return Properties holding URL and ID
	 */
	public static Properties getHeaderTabToFocus(String username)
	{
		// These defaults, ID "1_1", are used when the user name is null, when no mapping row
		// exists, or when filling tabProp failed.
		String url="/MyPage.do?method=viewDashBoard";
		String tabIdType="1_1";
		Properties tabProp=new Properties();

		if(username!=null)
		{
			String taborderquery="select amtabs.TABLINK,taborder.TABID,taborder.TABTYPE from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and TABORDER=0 and USERNAME='"+ escapeSql(username) +"'";

			// The home tab takes precedence. Only when the user has no home-tab mapping is the
			// entry with TABORDER 0 used.
			boolean isHomeAvailable=isHomeTabAvailable(username,tabProp); //default tab exists, that is set in the Properties and no need to execute the later part of the code
			if(isHomeAvailable==false)
			{
				ResultSet res=null;
				try
				{
					res=AMConnectionPool.executeQueryStmt(taborderquery);
					if(res.next())
					{
						if(res.getString("TABTYPE")!=null && res.getString("TABTYPE").equals("4"))
						{
							url="/MyPage.do?method=viewDashBoard&forpage=1&addNewTab=true&fromtab=true&selectedpageid="+res.getString("TABID");
						}
						else if(res.getString("TABTYPE")!=null && res.getString("TABTYPE").equals("3") )
						{
							url="/showapplication.do?&method=showApplication&haid="+res.getString("TABID");
						}
						
						else
						{
							// A null TABLINK from the LEFT JOIN makes setProperty throw, which is
							// caught, so tabProp stays empty and the defaults below are used.
							url=res.getString("TABLINK");
						}
						tabIdType=res.getString("TABID")+"_"+res.getString("TABTYPE");
						tabProp.setProperty("URL", url);
						tabProp.setProperty("ID", tabIdType);
					}
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
				finally
				{
					if(res!=null)
					{
						AMConnectionPool.closeStatement(res);
					}
				}
			}
		}
		if(tabProp.isEmpty())//tabProp will be Empty when there's no entry in TabUserMapping table
		{
			tabProp.setProperty("URL", url);
			tabProp.setProperty("ID", tabIdType);

		}
		return tabProp;
	}

	public static Properties getDashBoardTabToFocus(String username)
	{
		// Works like getHeaderTabToFocus but always uses the AM_TABS link, with no type-specific
		// URL. A null user name reaches isHomeTabAvailable, which returns true without filling
		// anything, so the defaults are returned.
		String url="/MyPage.do?method=viewDashBoard";
		String tabIdType="1_1";
		Properties tabProp=new Properties();

		String taborderquery="select amtabs.TABLINK,taborder.TABID,taborder.TABTYPE from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and TABORDER=0 and USERNAME='"+ escapeSql(username) +"'";

		boolean isHomeAvailable=isHomeTabAvailable(username,tabProp); //default tab exists, that is set in the Properties and no need to execute the later part of the code
		if(isHomeAvailable==false)
		{
			ResultSet res=null;
			try
			{
				res=AMConnectionPool.executeQueryStmt(taborderquery);

				if(res.next())
				{
					url=res.getString("TABLINK");
					tabIdType=res.getString("TABID")+"_"+res.getString("TABTYPE");
					tabProp.setProperty("URL", url);
					tabProp.setProperty("ID", tabIdType);
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			finally
			{
				if(res!=null)
				{
					AMConnectionPool.closeStatement(res);
				}
			}
		}

		if(tabProp.isEmpty())
		{
			tabProp.setProperty("URL", url);
			tabProp.setProperty("ID", tabIdType);

		}

		return tabProp;
	}


	public static boolean isHomeTabAvailable(String username,Properties tabProp)
	{
		// Starts at true, so a null user name or a failed query reports a home tab without
		// touching tabProp. Only a successful query that finds no row returns false. When a row is
		// found, URL and ID are written into the caller's Properties.
		boolean toreturn=true;
		if(username!=null)
		{
			String taborderquery="select amtabs.TABLINK,taborder.TABID,taborder.TABTYPE from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and amtabs.TABNAME='am.webclient.hometab.text' and USERNAME='"+ escapeSql(username) +"'";
			ResultSet res=null;
			try
			{
				res=AMConnectionPool.executeQueryStmt(taborderquery);
				if(res.next())
				{
					String url=res.getString("TABLINK");
					String tabIdType=res.getString("TABID")+"_"+res.getString("TABTYPE");
					tabProp.setProperty("URL", url);
					tabProp.setProperty("ID", tabIdType);
					toreturn=true;
				}
				else
				{
					toreturn=false;
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			finally
			{
				if(res!=null)
				{
					AMConnectionPool.closeStatement(res);
				}
			}
		}
		return toreturn;
	}

	public static void loadUsernameRoleMap()
	{

		// The new map is built completely before it is assigned. Roles that getUserRole had added
		// one by one are replaced by whatever the table holds now.
		usernamerolemap=initUserNameRole();
	}






}
