/*
 * Maps DataFiles objects to rows of the DataFiles table by building parameterised SQL for get,
 * add, update and delete. init compiles the four statement strings once per class and keeps the
 * IDs that RelationalAPI returns for them. Each getStatementsFor method later checks a statement
 * out by its ID, binds the object's values or the caller's key strings, and returns it in a
 * Vector. Rows are keyed by resource name, component name, file name and collection time. The bind
 * order in each method must follow the placeholder order of the matching SQL string.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.appln.oracle.datacollection.server.model.DataFiles;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalDataFiles extends RelationalObject
{
    /**
     * Static, so this guard and the four statement IDs are shared by every instance. Only the
     * first init call registers SQL, using the RelationalAPI passed to that call.
     */
    static boolean initialized = false;
    static int psIDForGet;
    static int psIDForAdd;
    static int psIDForDelete;
    static int psIDForUpdate;
    /**
     * Column metadata for the table, assigned on every init call. getInsertString reads it, so
     * init must set it before the insert string is built.
     */
    private MetaDataInfo metaDataInfo = null;

    public void init(RelationalAPI relapi)
    {
        super.init(relapi);
        metaData = RelationalUtil.getMetaData("DataFiles");
        metaDataInfo = RelationalUtil.getMetaData("DataFiles");


        if(initialized)
        {
            return;
        }

        // Four key placeholders in this order: resourceName, componentName, file_name,
        // COLLECTIONTIME. The first three column names go through RelationalUtil.getAlias;
        // COLLECTIONTIME is written as is.
        String prepareSqlStringForGet =
        "select * from DataFiles where (( " + RelationalUtil.getAlias("resourceName") + " = ? )" + " and ( " + RelationalUtil.getAlias("componentName") + " = ? )" + " and ( " + RelationalUtil.getAlias("file_name") + " = ? )" + " and COLLECTIONTIME = ?" + ")";
        psIDForGet = relapi.getPreparedStatementID(prepareSqlStringForGet);

        String prepareSqlStringForAdd = getInsertString();
        psIDForAdd = relapi.getPreparedStatementID(prepareSqlStringForAdd);

        // Eight SET placeholders followed by the same four key placeholders as the lookup, twelve
        // in all, which getStatementsForUpdate fills by position.
        String prepareSqlStringForUpdate =
        "update DataFiles set " + RelationalUtil.getAlias("file_name") + " = ?," +
                          RelationalUtil.getAlias("tableSpaceName") + " = ?," +
                          RelationalUtil.getAlias("status") + " = ?," +
                          RelationalUtil.getAlias("createBytes") + " = ?," +
                          RelationalUtil.getAlias("reads") + " = ?," +
                          RelationalUtil.getAlias("writes") + " = ?," +
                          RelationalUtil.getAlias("avgrdTime") + " = ?," +
                          RelationalUtil.getAlias("avgwrTime") + " = ?" +
            " where (" + "( " + RelationalUtil.getAlias("resourceName") + " = ? )" + " and ( " + RelationalUtil.getAlias("componentName") + " = ? )" + " and ( " + RelationalUtil.getAlias("file_name") + " = ? )" + " and COLLECTIONTIME = ? " + ")";
        psIDForUpdate = relapi.getPreparedStatementID(prepareSqlStringForUpdate);

        String prepareSqlStringForDelete =
        "delete from DataFiles where (( " + RelationalUtil.getAlias("resourceName") + " = ? )" + " and ( " + RelationalUtil.getAlias("componentName") + " = ? )" + " and ( " + RelationalUtil.getAlias("file_name") + " = ? )" + " and COLLECTIONTIME = ? " + ")";
        psIDForDelete = relapi.getPreparedStatementID(prepareSqlStringForDelete);

        // Set only after all four IDs are stored, so an exception earlier in init leaves it false
        // and the next init tries again.
        initialized = true;
    }

    /**
     * Returns false and leaves the object untouched when p is null or lacks resourceName or
     * componentName.
     */
    public boolean fillProperties(DBInterface dbObj, Properties p)
    {
        DataFiles obj = (DataFiles)dbObj;

        if((p == null)
        || (p.getProperty("resourceName") == null)
        || (p.getProperty("componentName") == null))
        {
            return false;
        }

        obj.setResourceName(p.getProperty("resourceName"));
        obj.setComponentName(p.getProperty("componentName"));
        obj.setProperties(p);
        return true;
    }

    /**
     * Binds args[0] to args[3] as resource, component, file name and collection time, all as
     * strings, so args needs at least four entries. On success the checked-out wrapper is the
     * single element of the returned Vector. If the statement is null or binding fails, the Vector
     * is empty.
     */
    public Vector getStatementsForGet(String[] args)
    {
        Vector v = new Vector();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForGet);
        PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
        if(preparedStatementForGet != null)
        {
            try
            {
                preparedStatementForGet.setString(1, args[0]);
                preparedStatementForGet.setString(2, args[1]);
                preparedStatementForGet.setString(3, args[2]);
                preparedStatementForGet.setString(4, args[3]);
                v.addElement(ps);
            }
            catch(SQLException sqle)
            {

                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting prepared statement for  DataFiles ") + args, sqle);
            }
        }
        // The wrapper goes back to relapi here only when it was not added; once added, it passes
        // to the caller with the Vector.
        if(!v.contains(ps))
        	relapi.returnPreparedStatement(ps);
        return v;
    }

    /**
     * Removes the type entry from the object's Properties, then binds the remaining entries
     * against the column metadata through setValuesForInsert. Returns a one-element Vector on
     * success.
     */
    public Vector getStatementsForAdd(DBInterface dbObj)
    {
        DataFiles obj = (DataFiles)dbObj;
        Vector v = new Vector();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForAdd);
        PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
        if(preparedStatementForAdd != null)
        {
            Properties p = obj.getProperties();
            String type = (String)p.remove("type");
            try
            {
            	setValuesForInsert(metaDataInfo,preparedStatementForAdd, p);
                v.addElement(ps);
            }
            catch(SQLException sqle)
            {

                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for DataFiles :"), sqle);
                sqle.printStackTrace();
            }
        }
        if(!v.contains(ps))
        	relapi.returnPreparedStatement(ps);
        return v;
    }

    /**
     * Binds only the four key fields. The file name goes through db2str and the collection time is
     * bound as a long.
     */
    public Vector getStatementsForDelete(DBInterface dbObj)
    {
        DataFiles obj = (DataFiles)dbObj;
        Vector v = new Vector();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForDelete);
        PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
        if(preparedStatementForDelete != null)
        {
            try
            {
                preparedStatementForDelete.setString(1, obj.getResourceName());
                preparedStatementForDelete.setString(2, obj.getComponentName());
                preparedStatementForDelete.setString(3, db2str(obj.getFile_name()));
                preparedStatementForDelete.setLong(4, obj.getCollectionTime());
                v.addElement(ps);
            }
            catch(SQLException sqle)
            {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for DataFiles :"), sqle);
            }
        }
        if(!v.contains(ps))
        	relapi.returnPreparedStatement(ps);
        return v;
    }

    /**
     * Positions 1 to 8 fill the SET list and 9 to 12 the key. The file name is bound both as a new
     * value and in the key, so a matched row keeps the file name it was found by.
     */
    public Vector getStatementsForUpdate(DBInterface dbObj)
    {
        DataFiles obj = (DataFiles)dbObj;
        Vector v = new Vector();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(psIDForUpdate);
        PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();
        if(preparedStatementForUpdate != null)
        {
            try
            {
                preparedStatementForUpdate.setString(1, db2str(obj.getFile_name()));
                preparedStatementForUpdate.setString(2, db2str(obj.getTableSpaceName()));
                preparedStatementForUpdate.setString(3, db2str(obj.getStatus()));
                preparedStatementForUpdate.setDouble(4, obj.getCreateBytes());
                preparedStatementForUpdate.setInt(5, obj.getReads());
                preparedStatementForUpdate.setInt(6, obj.getWrites());
                preparedStatementForUpdate.setInt(7, obj.getAvgrdTime());
                preparedStatementForUpdate.setInt(8, obj.getAvgwrTime());
                preparedStatementForUpdate.setString(9, obj.getResourceName());
                preparedStatementForUpdate.setString(10, obj.getComponentName());
                preparedStatementForUpdate.setString(11, db2str(obj.getFile_name()));
                preparedStatementForUpdate.setLong(12, obj.getCollectionTime());
                v.addElement(ps);
            }
            catch(SQLException sqle)
            {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception setting preparedStatement for DataFiles :"), sqle);
                sqle.printStackTrace();
            }
        }
        if(!v.contains(ps))
        	relapi.returnPreparedStatement(ps);
        return v;

    }


    /**
     * Writes one placeholder per metadata column. For 3 columns the loop runs twice, appending
     * "?,?,", and the last step adds "? )", giving INSERT INTO <table> VALUES (?,?,? ). With zero
     * columns the loop never runs, but one placeholder is still written.
     */
    String getInsertString()
    {
        int numOfCols = metaDataInfo.getColumnNames().length;
    	String insertString ="INSERT INTO "+metaDataInfo.getTableName()+" VALUES (";
    	for(int i=0;i<numOfCols-1;i++)
    	{
    		insertString +="?,";
    	}
    	insertString+="? )" ;
    	return insertString;
    }

    /**
     * This table has no custom fields or extra statements: the fillCustomProperties overloads do
     * nothing and getCustomStatements returns an empty Vector.
     */
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){}
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){}
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String str){}
    public Vector getCustomStatements(DBInterface dbObj, String[] args){return new Vector();}
}
