/*
 * Loads one resource's data collection configuration and its threshold mappings from the database
 * into an AMAdvancedResourceConfig. init registers three prepared statements once, under static
 * IDs shared by every instance. getObject binds them through getStatementsForGet in a fixed order
 * and runs them with getResultSet, which gives three lists of string rows. formProperties and
 * processThresholdProps turn those rows into two Properties, the statements go back through
 * returnPreparedStatement, and fillPropertiesForObject passes both Properties to the object. While
 * building the properties, WEBAPP configuration rows whose parent-child link is gone are deleted.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMAdvancedResourceConfig;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RelationalAMAdvancedResourceConfig extends RelationalCollectData
{

    private ResultSet thresholdResultSet=null;
    /**
     * The statement IDs are static, so all instances share the statements registered by the first
     * init call, and initialized keeps that registration to one time.
     */
    static int psIDForGet;
    static boolean initialized=false;
    static int psIDForThreshold;
    static int psIDForThreshold1;
    /**
     * This method will initialize certains variables that are would be set earlier.
     * This method should be implemented and should be called at the time of startup.
     * @param  relapi   RelationalAPI   The reference of RelationalAPI for using it.
     * The reference can be used for handling connection pooling getting connection etc.
     */
    public void init (RelationalAPI relapi)
    {
        // This call sits before the guard, so it runs on every init call, while the statement
        // registration below runs once per class load.
        super.init(relapi);
        if(initialized)
            return;
        // The literal query is only handed to printQueryChange next to the query looked up by key,
        // and only the looked-up query is prepared.
        String oldprepareSqlStringForGet="select CollectData.*,InetService.TARGETNAME,AM_ManagedObject.RESOURCEID,AM_DataCollectionConfig.COMPONENTID,AM_DataCollectionConfig.IDENTIFIER,AM_DataCollectionConfig.TYPE,AM_ManagedObject.DCSTARTED from AM_ManagedObject,InetService,CollectData left outer join AM_DataCollectionConfig on  AM_ManagedObject.resourceid=AM_DataCollectionConfig.RESOURCEID where AM_ManagedObject.resourcename=CollectData.RESOURCENAME and CollectData.RESOURCENAME= ? and CollectData.COMPONENTNAME=? and InetService.NAME=AM_ManagedObject.RESOURCENAME";
        String prepareSqlStringForGet = DBQueryUtil.getDBQuery("am.relresourceconfig.select");
        FormatUtil.printQueryChange("RelationalAMAdvancedResourceConfig.java",oldprepareSqlStringForGet,prepareSqlStringForGet);
        psIDForGet=relapi.getPreparedStatementID(prepareSqlStringForGet);
        // Both threshold queries bind only the resource name and order by mapper ID. The first
        // reaches mappings through AM_PARENTCHILDMAPPER, with the resource as either parent or
        // child. The second goes through the EAR, WAR and servlet chain. Both put ATTRIBUTENAME
        // and ATTRIBUTEID after the mapper's own columns.
        String prepareSqlStringForThreshold="select AM_ATTRIBUTETHRESHOLDMAPPER.*,AM_ATTRIBUTES.ATTRIBUTE as ATTRIBUTENAME,AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTETHRESHOLDMAPPER,AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ATTRIBUTES where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE and  AM_PARENTCHILDMAPPER.CHILDID=AM_ATTRIBUTETHRESHOLDMAPPER.ID AND (AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID OR AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID) and AM_ManagedObject.RESOURCENAME=? order by AM_ATTRIBUTETHRESHOLDMAPPER.ID";
        String prepareSqlStringForThreshold1="select AM_ATTRIBUTETHRESHOLDMAPPER.*,AM_ATTRIBUTES.ATTRIBUTE as ATTRIBUTENAME,AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTETHRESHOLDMAPPER,AM_ManagedObject,AM_EAR,AM_WAR,AM_Servlet,AM_ATTRIBUTES where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE and  AM_Servlet.ID=AM_ATTRIBUTETHRESHOLDMAPPER.ID AND (AM_ManagedObject.RESOURCEID=AM_EAR.PARENTID and AM_WAR.WARID=AM_Servlet.parentid and AM_WAR.parentid=AM_EAR.earid) and AM_ManagedObject.RESOURCENAME=? order by AM_ATTRIBUTETHRESHOLDMAPPER.ID";
        psIDForThreshold=relapi.getPreparedStatementID(prepareSqlStringForThreshold);
	psIDForThreshold1=relapi.getPreparedStatementID(prepareSqlStringForThreshold1);
		
        // The flag is set only after all three IDs are registered.
        initialized=true;
    }


    /**
     *Looks up the data collection configuration for the resource name in args[0] and the component name in args[1],
     *together with the threshold mappings of the resource, and fills them into the given object.
     *Returns null if nothing could be read.
     */

    public DBInterface getObject(DBInterface inf,String[] args) throws NmsStorageException,UserTransactionException
    {
        Properties prop[]=null;
        Object to_return=null;
	Vector result = null;
	AMLog.debug("DataCollection :  Get Object called");
        try {
            // The vector holds the statements in the order get, threshold, threshold1, and
            // getResultSet and formProperties depend on that order.
            result = getStatementsForGet(args);
        }catch (TransactionException txe) {
	    throw new UserTransactionException(txe.getMessage(),txe);
	}
	try {
            // Each element of list is the rows of one statement, kept at the same index as its
            // statement.
            ArrayList list = getResultSet(result); 
            if( list == null)
		return null;
            System.out.println(list.get(1));
            prop = formProperties(list);
	    System.out.println("properties in getObject==="+prop);
            if(prop == null)
                {
                    return null;
                }
        }
	finally{
	    // This block runs on every exit from the try, including the early null returns, so all
	    // three wrappers are handed back before the object is filled.
	    PreparedStatementWrapper prstmt1 = (PreparedStatementWrapper) (result.elementAt(0));
	    relapi.returnPreparedStatement(prstmt1);
	    
	    PreparedStatementWrapper prstmt2 = (PreparedStatementWrapper) (result.elementAt(1));
	    relapi.returnPreparedStatement(prstmt2);

	    PreparedStatementWrapper prstmt3 = (PreparedStatementWrapper) (result.elementAt(2));
	    relapi.returnPreparedStatement(prstmt3);
	}
	
        // The object is filled only after the statements are returned, using the two Properties
        // built above.
        to_return = fillPropertiesForObject(inf,prop);
	return (DBInterface) to_return;
    } 

    /**
     * Runs the three bound statements and copies every row into a list of column strings, giving
     * one row list per statement. A statement that fails still adds an empty list, so indexes 0, 1
     * and 2 always line up with the statements.
     */
    private ArrayList getResultSet(Vector result) throws NmsStorageException,UserTransactionException
    {
	ResultSet rs = null;
	ArrayList rsList = new ArrayList();
	for(int i = 0 ; i < 3 ; i++)
	{
	    PreparedStatementWrapper prstmt1 = (PreparedStatementWrapper) (result.elementAt(i));
	    try {
		rs = relapi.query(prstmt1.getPreparedStatement());
		ArrayList list = new ArrayList();
		int columnCount = 0;
		  try{
			ResultSetMetaData rsmd = rs.getMetaData();
			// If the metadata can't be read, columnCount stays 0 and each row becomes an empty
			// list.
			columnCount = rsmd.getColumnCount();
		    }catch(Exception e)
		    {
			e.printStackTrace();
		    }
		while(rs.next())
		{
		    ArrayList tempList = new ArrayList();
		    for(int j = 0 ; j<columnCount ; j++)
		    {
			// Columns are read by 1-based position, so each row list starts at index 0 with the
			// first selected column.
			tempList.add(rs.getString(j+1));/*cant use columName as it might be duplicate*/
		    }
		    list.add(tempList);
		}
		rsList.add(list);
	    }
	    catch(Exception e)
	    {
		e.printStackTrace();
		// The empty list keeps the later results at their expected index.
		rsList.add(new ArrayList());
	    }
	    finally{
		// The result set is closed after each statement, whether it succeeded or not.
		if (rs != null)
		try {
		    rs.close();
		} catch (SQLException e) {
		    e.printStackTrace();
		}
	    }
	}
	return rsList;
    }
    /**
     * Merges the rows of both threshold queries into one map. Column 0 is the owning ID, and
     * column 4 maps to column 3 in a Hashtable per ID. "MO" holds the distinct IDs in first-seen
     * order and "MOPROPS" maps each ID to its Hashtable.
     */
    private final Properties processThresholdProps(ArrayList list1 ,
						   ArrayList list2)
    {
        ArrayList arr = new ArrayList();
        Properties moIDProps = new Properties();
        Hashtable tempHash=null;
	try{
	    for(int k=0;k<2;k++)
		{
		    // The second pass reuses the same loop on list2, so an ID found in both lists shares
		    // one Hashtable.
		    if(k==1)
			list1=list2;
		    for(int i=0;i<list1.size();i++)
			{
			    ArrayList records=(ArrayList)list1.get(i);
			    String moID=(String)records.get(0);
			    // arr both records first-seen order and detects repeats, and a repeated ID picks
			    // up its existing Hashtable.
			    if(!arr.contains(moID))
				{
				    arr.add(moID);
				    tempHash=new Hashtable();

				}
			    else
				tempHash=(Hashtable)moIDProps.get(moID);
			    String attributeid=(String)records.get(4);
			    String attributename=(String)records.get(3);
			    // A repeated attributeid overwrites the earlier name. A null id or name makes
			    // Hashtable.put throw, which ends both passes.
			    tempHash.put(attributeid,attributename);
			    moIDProps.put(moID,tempHash);
			}

		}

	}
	catch(Exception exp)
	    {
		// After a failure, the IDs and entries gathered so far are still returned.
		AMLog.fatal("DataCollection : Exception in ProcessThresholdProps",exp);
                exp.printStackTrace();
	    }
        // For example, list1 rows ("5",..,"Health","101") and ("5",..,"Avail","102") plus list2
        // row ("7",..,"Resp","103") give MO [5,7] and MOPROPS
        // {5={101=Health,102=Avail},7={103=Resp}}.
        Properties retProps = new Properties();
        retProps.put("MO",arr);
        retProps.put("MOPROPS",moIDProps);
        return retProps;
    }

    /**
     * Builds prop[0] from the configuration rows and prop[1] from the threshold rows. With no
     * configuration rows, prop[0] is empty.
     */
    private Properties[] formProperties(ArrayList list)
    {
        Properties[] prop = new Properties[2];
	Properties dbprops = new Properties();
	Properties innerprops=new Properties();
	boolean first = false;
	String previousRowType = null;
	ArrayList records = (ArrayList) list.get(0);
        for (int i=0;i<records.size();i++)
	{
	    ArrayList record = (ArrayList) records.get(i);
	    String resid="";
            // Only the first row fills the resource-level keys, since those columns repeat on
            // every joined row.
            if (!first)
	    {

		dbprops.setProperty("resourceName", (String) record.get(0));
		dbprops.setProperty("componentName", (String) record.get(1));
		dbprops.setProperty("displayName", (String) record.get(2));
                dbprops.setProperty("targetAddress", (String) record.get(3));
		dbprops.setProperty("resourceType", (String) record.get(4));
                dbprops.setProperty("configClass", (String) record.get(5));
                dbprops.setProperty("dcClass", (String) record.get(6));
                dbprops.setProperty("dcXmlName", (String) record.get(7));
                dbprops.setProperty("dcDtdName", (String) record.get(8));
                dbprops.setProperty("active", (String) record.get(9));
                dbprops.setProperty("storeData", (String) record.get(10));
                dbprops.setProperty("configured", (String) record.get(11));
                dbprops.setProperty("pollInterval", (String) record.get(12));
                dbprops.setProperty("applnDiscPort", (String) record.get(13));
		// Columns 20, 16 and 15 hold the started flag, resource ID and host, and column 14
		// (webNMS) is optional.
		dbprops.setProperty("DCSTARTED",(String) record.get(20));
		dbprops.setProperty("RESOURCEID",(String) record.get(16));
                dbprops.setProperty("HOST",(String) record.get(15));                
		resid=(String) record.get(16);
		String restype=(String) record.get(4);
		
                // Properties rejects null values, so webNMS is set only when present.
                if(record.get(14)!=null)
                    dbprops.setProperty("webNMS",(String)record.get(14));
        	Properties temp = new Properties();
		temp.setProperty(resid, "");
		// The resource itself is listed under its resource type, with its ID as key and an empty
		// value.
		dbprops.put((String) record.get(4), temp);
		// A WEBLOGIC-server resource also gets a CLUSTER entry holding its own ID.
		if(restype.equals("WEBLOGIC-server"))
		{
		    Properties cluster = new Properties();
		    cluster.setProperty(resid, "");
		    dbprops.put("CLUSTER", cluster);
		}
		first=true;
	    }
	    // Rows with no configuration type fall back to the resource type.
	    String type = (String) record.get(19);
	    if( type == null)
	    {
		type = (String) record.get(4);
	    }
	    // Consecutive rows of one type fill innerprops. On a type change the finished group is
	    // stored, and the new type resumes any Properties already stored for it. For types
	    // A,A,B,A, the A entries are stored when B starts and reopened for the last row.
	    if(previousRowType != null && !previousRowType.equals(type))
	    {
		dbprops.put(previousRowType,innerprops);
		innerprops = (Properties) dbprops.get(type);
		if (innerprops == null)
		    innerprops = new Properties();
	    }
	    // With no component ID the resource ID is used, so the resource maps to its own
	    // identifier.
	    String componentid = (String) record.get(17);
	    if( componentid == null)
	    {
		componentid = (String) record.get(16);
	    }
	    String identifier = (String) record.get(18);
	    if( identifier == null)
		identifier = "";

	    //A WebApp entry in AM_DataCollectionConfig that is no longer mapped to this resource
            //in AM_PARENTCHILDMAPPER is deleted
	    
	    if(type.equals("WEBAPP"))
            {
                String RESOURCEID=(String) record.get(16);    
                // This query checks whether componentid is still a child of this resource.
                String query="select PARENTID from AM_PARENTCHILDMAPPER where CHILDID="+componentid+" AND PARENTID="+RESOURCEID;
                System.out.println("query in relational class" +query);
                ResultSet resultset=null;
                try
		{
                    AMConnectionPool.getInstance();
                    resultset=AMConnectionPool.executeQueryStmt(query);
                    // When no row is found, the configuration row is deleted, but the current row
                    // is still added to innerprops in this call.
                    if (!((ResultSet) resultset).next())
                    {
                        System.out.println(" multiple entries for parentid==="+resid+"webappid"+componentid);
                        String query1="delete from  AM_DataCollectionConfig where COMPONENTID="+componentid+" and RESOURCEID="+RESOURCEID;
                        System.out.println("query1=="+query1);
                        AMConnectionPool.executeUpdateStmt(query1);
                        System.out.println("query1 executed");
                    }
		}
                catch(Exception e)
		{
                    // Errors are printed and the loop carries on with the next row.
                    e.printStackTrace();
		}
                finally
		{
                    try
                    {
                        if(resultset!=null)
                            resultset.close();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                
            }

	    // componentid maps to its identifier, so a repeated componentid within a type keeps the
	    // last identifier.
	    innerprops.setProperty(String.valueOf(componentid), identifier);
	    previousRowType = type;
	}
	    // The last group isn't stored inside the loop, so it is stored here.
	    if (previousRowType!=null)
	    {
		dbprops.put(previousRowType,innerprops);
	    }				
			    AMLog.debug("Form Properties===+" +dbprops);	     
		    prop[0] = dbprops;

                    
                    
         // Indexes 1 and 2 are the two threshold results, kept in that order by getResultSet.
         ArrayList list1 = (ArrayList) list.get(1);
		    ArrayList list2 = (ArrayList) list.get(2);
		    System.out.println("list1==="+list1);
        System.out.println("list2===="+list2);
        prop[1] = processThresholdProps(list1,list2);
        System.out.println(prop[1]);
        return prop;
    }

    /**
     * The cast throws ClassCastException for any other DBInterface type. The properties are set
     * first, then category configurations are created, then the threshold props are set.
     */
    public Object fillPropertiesForObject(DBInterface obj,Properties [] prop)
    {
        AMAdvancedResourceConfig myobj = (AMAdvancedResourceConfig)obj;
        myobj.setProperties(prop[0]);
        myobj.createCategoryConfigurations();
        myobj.setThresholdProps(prop[1]);
        AMLog.fatal("DataCollection : Threshold Props ="+prop[1]);
        return myobj;
    }

    /**
     *This method should return the vector of PreparedStatement objects.
     *These statements maybe one or more which are needed to be fired to any table(ResourceCollectData).
     * This method should be implemented and its implementation will depend on String[] provided in getObject function.
     */

    public Vector getStatementsForGet (String[] args)
    {
        // args needs at least two entries: args[0] is the resource name for all three statements
        // and args[1] is the component name.
        Vector result = new Vector();
	PreparedStatementWrapper prstmt = relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement prst = prstmt.getPreparedStatement();
        if(prst != null){
            try {
		prst.setString(1,args[0]);
		prst.setString(2,args[1]);
                result.addElement(prstmt);
            }
            catch (SQLException sqle) {
                AMLog.fatal("DataCollection : Exception setting prepared statement for  RelationalAMAdvancedResourceConfig "+args[0]+","+args[1]+":"+sqle);
                sqle.printStackTrace();
            }
        }
	// the following code for threshold profile assignment
	PreparedStatementWrapper prstmtThreshold = relapi.fetchPreparedStatement(psIDForThreshold);
        PreparedStatement prstThreshold = prstmtThreshold.getPreparedStatement();
	PreparedStatementWrapper prstmtThreshold1 = relapi.fetchPreparedStatement(psIDForThreshold1);
        PreparedStatement prstThreshold1 = prstmtThreshold1.getPreparedStatement();
        // Both threshold statements bind the same resource name, and both are added after the get
        // statement.
        if(prstThreshold != null){
            try {
                prstThreshold.setString(1,args[0]);
		result.addElement(prstmtThreshold);
		prstThreshold1.setString(1,args[0]);
		result.addElement(prstmtThreshold1);
            }
            catch (SQLException sqle) {
                AMLog.fatal("DataCollection : Exception setting prepared statement for  RelationalAMAdvancedResourceConfig "+args[0]+","+args[1]+":"+sqle);
                sqle.printStackTrace();
            }
        }
        return result;
    }


    /**
     * This method should be implemented in case of if need to add the entry for the object in database
     * otherwise left blank. Its implementation would change according to the namespace that came .
     * The function should be filled such that it returns the PreparedStatement object in vector format.
     *
     * If it does not need to be implemented then return empty Vector.*/

    public Vector getStatementsForAdd (DBInterface dbObj){
        // Adding is left to the superclass.
        return super.getStatementsForAdd(dbObj);
    }

    /**
     * This method should be implemented in case of if need to delete the entry for the object from database
     * otherwise left blank. Its implementation would change according to the namespace that came .
     * If it does not need to be implemented then return empty Vector.
     *
     * */

    public Vector getStatementsForDelete(DBInterface dbObj)
    {
        // Delete supplies no statements, so no rows are removed.
        Vector v=new Vector();
        return v;
    }

    /**
     * Update supplies no statements either.
     */
    public Vector getStatementsForUpdate(DBInterface dbObj)
    {
        Vector v=new Vector();
        return v;
    }

    public void fillCustomProperties(DBInterface dbObj,ResultSet rs,int id){};

    /**
     * Always returns false without reading prop.
     */
    public boolean fillProperties(DBInterface dbObj,Properties prop){	return false;}


    public void fillCustomProperties(DBInterface dbObj,ResultSet rs,PreparedStatement prstmt){};

    public void fillCustomProperties(DBInterface dbObj,ResultSet rs,String query){};

    /**
     * No custom statements are supplied for any args.
     */
    public Vector getCustomStatements (DBInterface dbObj,String[] args)
    {
        Vector result=new Vector();
        return result;
    }
}
