package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ParentChildRelationalUtil
{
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
		Hashtable<String, ArrayList<String>> v = new Hashtable<String, ArrayList<String>>();
		try
		{ 
			String querysubgroup = "SELECT t1.CHILDID,t1.PARENTID AS lev1, t2.PARENTID as lev2, t3.PARENTID as lev3, t4.PARENTID as lev4,t5.PARENTID as lev5, t6.PARENTID as lev6, t7.PARENTID as lev7 "+
			"FROM AM_PARENTCHILDMAPPER AS t1 "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t2 ON t2.CHILDID = t1.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t3 ON t3.CHILDID = t2.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t4 ON t4.CHILDID = t3.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t5 ON t5.CHILDID = t4.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t6 ON t6.CHILDID = t5.PARENTID "+
			"LEFT JOIN AM_PARENTCHILDMAPPER AS t7 ON t7.CHILDID = t6.PARENTID "+
			"WHERE t1.CHILDID in "+haids+" ;";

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
					for(int i=columncount;i>=2;i--)
					{ 
						if(rs.getString(i)!=null)
						{
							v1.add(rs.getString(i)); 										
						}
					}
					if(v1.size()>0)
					{                          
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

	
}
