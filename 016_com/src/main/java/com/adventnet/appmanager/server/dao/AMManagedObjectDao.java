package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * This class is a data acess object (DAO) for AMManagedObject.
 */
public class AMManagedObjectDao extends BaseDao
{
  private int wnInsertStmt;
  private int wnUpdate;
  private int wnSelect;
  private int wnSelectAll;
  private static AMManagedObjectDao dao = null;
  private int wnresourceid=0;

  /**
   * Constructor. Prepares the statements and reads the highest RESOURCEID in use.
   */
  private AMManagedObjectDao()
  {
    // The constructor prepares each statement once and keeps only the pool ids; every later call
    // fetches the statement by id and must return it to the pool.
    String sql = "INSERT INTO AM_ManagedObject ( RESOURCEID, RESOURCENAME, Type, DISPLAYNAME, DESCRIPTION , DCSTARTED,CREATIONTIME ) VALUES (?,?, ?, ?, ?,?,?) ";
    wnInsertStmt = AMConnectionPool.getPreparedStatementID(sql);

    String updatesql = "UPDATE AM_ManagedObject SET RESOURCENAME = ?, Type = ?, DISPLAYNAME = ?, DESCRIPTION = ? WHERE (RESOURCEID = ? ) ";
    wnUpdate = AMConnectionPool.getPreparedStatementID(updatesql);

    String selectsql = "SELECT * FROM AM_ManagedObject WHERE (RESOURCEID = ? ) ";
    wnSelect = AMConnectionPool.getPreparedStatementID(selectsql);
    wnSelectAll = AMConnectionPool.getPreparedStatementID("SELECT * FROM AM_ManagedObject");
    String resourceidquery="";
    if(EnterpriseUtil.isAdminServer()){
      // On the admin server only ids below EnterpriseUtil.RANGE are counted, and the start never
      // falls under 10000: a highest id of 250 yields 10000, so the first create gets 10001; a
      // highest id of 12000 yields 12000, so it gets 12001.
      resourceidquery="SELECT (case when max(RESOURCEID) is null or max(RESOURCEID) <10000 then 10000 ELSE max(RESOURCEID) END) FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID<"+EnterpriseUtil.RANGE;
    }else{
      // Elsewhere the highest id in the whole table is taken, so on an empty table the first
      // create gets 1.
      resourceidquery="SELECT max(RESOURCEID) FROM AM_ManagedObject";
    }
    ResultSet rs=null;
    try {
        rs =AMConnectionPool.executeQueryStmt(resourceidquery);
        while(rs.next()) {
        	String resourceid = rs.getString(1);
        	// max() over no rows gives SQL NULL, so the count starts at 0.
        	if(resourceid==null){
        		wnresourceid = 0;	
        	}else{
        		wnresourceid=Integer.parseInt(resourceid);
        	}
        }
      }catch(Exception ee) {
    	// On a failed query the error is printed and construction fails, so no ids are handed out.
    	ee.printStackTrace();  
    	throw new RuntimeException(ee);
      }finally{
       try{
       rs.close();
       }catch(Exception rsexc){rsexc.printStackTrace();}
      }
  }

  /**
   * Returns the singleton instance of this class.
   *
   * @return the singleton instance.
   */
  public static synchronized AMManagedObjectDao getAMManagedObjectDao()
  {
    // Built on first call; that first call also runs the starting-id query.
    if(dao == null)
    {
      dao = new AMManagedObjectDao();
    }
    return dao;
  }

    /**
     * Returns the next RESOURCEID by pre-incrementing the count. The table is read only once, in
     * the constructor; after that, ids come only from this in-memory count. Both create methods
     * are synchronized, so their calls never interleave here.
     */
    private int getAutoGenId()
    {
      ++wnresourceid;
      return wnresourceid;
    }

 /**
  * Loads the AMManagedObject instance matching the primary-key specified by valueObject.
  */
  public void load( AMManagedObject valueObject)
       throws DaoException,SQLException 
   {
       PreparedStatement stmt = null;
       PreparedStatementWrapper psw = null;
       try 
       {
           psw = AMConnectionPool.fetchPreparedStatement(wnSelect);
           stmt = psw.getPreparedStatement();
           stmt.setInt(1, valueObject.getRESOURCEID());
           // Fills valueObject from the first row with this id, or throws DaoException when there
           // is none.
           singleQuery(stmt,valueObject);
        }
        finally {
           AMConnectionPool.returnPreparedStatement(psw);
        }
   }

  /**
   * Returns all fetched rows as a list.
   *
   * @return List with all values.
   */
  public List loadAll()
      throws SQLException
  {
      PreparedStatementWrapper psw = null;
      try{
             psw = AMConnectionPool.fetchPreparedStatement(wnSelectAll);
             PreparedStatement stmt = psw.getPreparedStatement();
             List searchResults = listQuery(stmt);
             return searchResults;
      }
      finally {
           AMConnectionPool.returnPreparedStatement(psw);
      }

  }

    /**
 * Inserts the values of valueObject as a new row into the database. <BR>
 * A new RESOURCEID is always generated and stored in valueObject.
 */
  public synchronized void create( AMManagedObject valueObject)
      throws SQLException, UserTransactionException
  {
      PreparedStatement stmt = null;
      PreparedStatementWrapper psw = null;
      try{
      psw = AMConnectionPool.fetchPreparedStatement(wnInsertStmt);
            stmt = psw.getPreparedStatement();
      
	    // The id is taken before the insert runs, so a failed insert still uses up the id, and
	    // valueObject keeps it.
	    valueObject.setRESOURCEID(getAutoGenId());
	    stmt.setInt(1, valueObject.getRESOURCEID());
	    String str= valueObject.getRESOURCENAME();
	    stmt.setString(2,str);
	    stmt.setString(3, valueObject.getType());
	    stmt.setString(4, valueObject.getDISPLAYNAME());
	    stmt.setString(5, valueObject.getDESCRIPTION());
	    stmt.setInt(6, valueObject.getDCSTARTED());
            // CREATIONTIME is stored as epoch milliseconds at the moment of the insert.
            stmt.setLong(7,System.currentTimeMillis());

            int rowcount = databaseUpdate(stmt);
            // A new row must affect exactly one row; any other count is reported as an
            // SQLException.
            if(rowcount != 1)
            {
                throw new SQLException("PrimaryKey Error when updating DB!");
            }
        }
        finally {
           AMConnectionPool.returnPreparedStatement(psw);
        }
  }

//insterts the batch of valueObjects at a time
  public synchronized void create( AMManagedObject[] valueObjects)
      throws SQLException, UserTransactionException
  {
      PreparedStatement stmt = null;
      PreparedStatementWrapper psw = null;
      try{
      psw = AMConnectionPool.fetchPreparedStatement(wnInsertStmt);
            stmt = psw.getPreparedStatement();
          int len = valueObjects.length;
          for( int i =0; i<len ; i++) {
            AMManagedObject valueObject = valueObjects[i];
      
	    // Ids are handed out in array order before anything is sent, so every object has its id
	    // even if the batch then fails. An empty array takes no ids.
	    valueObject.setRESOURCEID(getAutoGenId());
	    stmt.setInt(1, valueObject.getRESOURCEID());
	    stmt.setString(2,valueObject.getRESOURCENAME());
	    stmt.setString(3, valueObject.getType());
	    stmt.setString(4, valueObject.getDISPLAYNAME());
	    stmt.setString(5, valueObject.getDESCRIPTION());
	    stmt.setInt(6, valueObject.getDCSTARTED());
            stmt.setLong(7,System.currentTimeMillis());
            stmt.addBatch();
          }
          stmt.executeBatch();
        }
        finally {
           AMConnectionPool.returnPreparedStatement(psw);
        }
  }
  
 /**
 * Updates a row in database according to the primary key in valueObject<BR>. Note: all columns will be updated!
 */
  public void save( AMManagedObject valueObject)
         throws DaoException,SQLException
  {
     PreparedStatement stmt = null;
     PreparedStatementWrapper psw = null;
     try {
        psw = AMConnectionPool.fetchPreparedStatement(wnUpdate);
        stmt = psw.getPreparedStatement();

		// Only these four columns are written; DCSTARTED and CREATIONTIME keep their stored
		// values.
		stmt.setString(1, valueObject.getRESOURCENAME());
	    stmt.setString(2, valueObject.getType());
	    stmt.setString(3, valueObject.getDISPLAYNAME());
	    stmt.setString(4, valueObject.getDESCRIPTION());
    	stmt.setInt(5, valueObject.getRESOURCEID());

        int rowcount = databaseUpdate(stmt);
        // No matching row raises DaoException; more than one raises SQLException.
        if(rowcount == 0)
        {
            throw new DaoException("Object could not be saved! (PrimaryKey not found)");
        }
        if(rowcount > 1)
        {
            throw new SQLException("PrimaryKey Error when updating DB! (Many objects were affected!)");
        }
   }
    finally {
           AMConnectionPool.returnPreparedStatement(psw);
    }
  }

  /**
 * Deletes a single row in the database.
 */
  public void delete( AMManagedObject valueObject)
        throws DaoException, SQLException
  {
     // The DELETE is prepared fresh on a pool connection instead of using a pooled statement id,
     // and is closed in the finally block.
     Connection conn = AMConnectionPool.getConnection();
     String sql = "DELETE FROM AM_ManagedObject WHERE (RESOURCEID = ? ) ";

     PreparedStatement stmt = null;
     try
     {
         stmt = conn.prepareStatement( sql );
         stmt.setInt(1, valueObject.getRESOURCEID());
         int rowcount = databaseUpdate(stmt);
         if(rowcount == 0)
         {
             throw new DaoException("Object could not be deleted! (PrimaryKey not found)");
         }
         if(rowcount > 1)
         {
             throw new SQLException("PrimaryKey Error when updating DB! (Many objects were deleted!)");
         }
      }
      finally
      {
        if(stmt != null)
        {
          stmt.close();
        }
      }
  }

  /**
 * Deletes all rows in the database.
 */
  public void deleteAll()
      throws SQLException
  {
    Connection conn = AMConnectionPool.getConnection();
    String sql = "DELETE FROM AM_ManagedObject";
    PreparedStatement stmt = null;
     try
     {
         stmt = conn.prepareStatement( sql );

         databaseUpdate(stmt);
      }
      finally
      {
        if(stmt != null)
          stmt.close();
      }
  }

  /**
   * Returns the number of all AMManagedObject instances in the database.
   * @return The number of all AMManagedObject instances in the database.
   */
  public int countAll()
      throws NmsStorageException, SQLException,UserTransactionException
  {
      String sql = "SELECT count(*) FROM AM_ManagedObject";
      ResultSet result = null;
      int allRows = 0;
      try
      {
       result = AMConnectionPool.executeQueryStmt(sql);
        if(result.next())
        {
          allRows = result.getInt(1);
         }
       }
       finally {
         if(result != null)
         {
            result.close();
         }
       }
      return allRows;
  }

  /**
 * Returns a list of AMManagedObject -instances matching the search criteria given by valueObject.<br>
 * RESOURCEID is used when != 0, the string members when != null. The search criteria is ANDed.
 * RESOURCEID and RESOURCENAME are matched exactly, the other string members by the pattern "LIKE VALUE%".
 * If no criteria is given, an empty list is returned.
 * @return List containing resulting valueObjects.
 */
public List searchMatching( AMManagedObject valueObject)
  throws NmsStorageException, SQLException,UserTransactionException
  {
    List searchResults = new Vector();
    boolean first = true;
    // "1=1" lets every criterion below start with AND, whichever one comes first.
    StringBuffer sql = new StringBuffer("SELECT * FROM AM_ManagedObject WHERE 1=1 ");

    PreparedStatement searchQuery=null;
    try {
    
			boolean resourceid = false;
			boolean resourcename = false;
			boolean type = false;
			boolean displayname = false;
			boolean description = false;
			
			// A RESOURCEID of 0 means "no criterion", so id 0 itself cannot be searched for.
			if(valueObject.getRESOURCEID() != 0)
			{
			  if(first)
			  {
			    first = false;
			  }
			  resourceid = true;
			  sql.append("AND RESOURCEID = ? ");
			}
			if(valueObject.getRESOURCENAME() != null)
			{
			  if(first)
			  {
			    first = false;
			  }
			  resourcename = true;
			  sql.append("AND RESOURCENAME = ? ");
			}
			if(valueObject.getType() != null)
			{
			  if(first)
			  {
			    first = false;
			  }
			  type = true;
			  sql.append("AND Type LIKE ? ");
			}
			if(valueObject.getDISPLAYNAME() != null)
			{
			  if(first)
			  {
			    first = false;
			  }
			  displayname = true;
			  sql.append("AND DISPLAYNAME LIKE ? ");
			}
			if(valueObject.getDESCRIPTION() != null)
			{
			  if(first)
			  {
			    first = false;
			  }
			  description = true;
			  sql.append("AND DESCRIPTION LIKE ? ");
			}
			// Newest ids first.
			sql.append("ORDER BY RESOURCEID DESC");
			// first still true means no member was set: an empty list is returned and no query is
			// run.
			if(first)
			{
			  searchResults = new Vector();
			}
			else
			{
			  int i = 1;
			  searchQuery = AMConnectionPool.getConnection().prepareStatement(sql.toString());
			  
			  // Values are bound in the same order the clauses were appended, with i counting
			  // placeholders: if only Type and DESCRIPTION are set, Type binds to 1 and
			  // DESCRIPTION to 2.
			  if(resourceid)
			  {
			    searchQuery.setInt(i, valueObject.getRESOURCEID());
			    i=i+1;
			  }
			  if(resourcename)
			  {
			    searchQuery.setString(i, valueObject.getRESOURCENAME());
			    i=i+1;
			  }
			  if(type)
			  {
			    // Prefix match: a Type of "Win" becomes "Win%". A % or _ inside the value keeps
			    // its LIKE meaning.
			    searchQuery.setString(i, valueObject.getType()+"%");
			    i=i+1;
			  }
			  if(displayname)
			  {
			    searchQuery.setString(i, valueObject.getDISPLAYNAME()+"%");
			    i=i+1;
			  }
			  if(description)
			  {
			    searchQuery.setString(i, valueObject.getDESCRIPTION()+"%");
			    i=i+1;
			  }
			  searchResults = listQuery(searchQuery);
			}
    }
    catch(Exception exp)
    {
    	// Any failure is only printed; the caller gets an empty list.
    	exp.printStackTrace();
    }
    finally {
         try
         {
          if(searchQuery != null)
          {
            searchQuery.close();
          }
         }catch( Exception ex){
          ex.printStackTrace();
         }
      }
      return searchResults;
  }

  /**
   * Executes the PreparedStatement represented by stmt.
   * @param stmt The PreparedStatement to be executed. This statement must return one
   * row, representing one object.
   * @param valueObject In this AMManagedObject instance the result is stored.
   * If no result could be achieved from query, valueObject is not altered!
   @throws DaoException in case if the object is not found in the database.
   */
  protected void singleQuery( PreparedStatement stmt,  AMManagedObject valueObject)
      throws DaoException, SQLException
  {
      ResultSet result = null;
      try
      {
          result = stmt.executeQuery();
          if(result.next())
          {
              // DCSTARTED and CREATIONTIME are not copied into valueObject.
              valueObject.setRESOURCEID(result.getInt("RESOURCEID"));
		      valueObject.setRESOURCENAME(result.getString("RESOURCENAME"));
		      valueObject.setType(result.getString("Type"));
		      valueObject.setDISPLAYNAME(result.getString("DISPLAYNAME"));
		      valueObject.setDESCRIPTION(result.getString("DESCRIPTION"));
          }
          else
          {
              throw new DaoException("AMManagedObject Object Not Found!");
          }
      }
      finally
      {
        if(result != null)
        {
          result.close();
         }
      }
  }

  /**
   * Executes the PreparedStatement represented by stmt.
   * @param stmt The PreparedStatement to be executed.
   * @return List of valueObjects generated from query-result.
   * If no result was achieved from query, the returned list is empty!
   */
  protected List listQuery( PreparedStatement stmt)
      throws SQLException
  {
      Vector searchResults = new Vector();
      ResultSet result = null;
      try
      {
        result = stmt.executeQuery();
        while(result.next())
        {
            AMManagedObject temp = new AMManagedObject();
            temp.setRESOURCEID(result.getInt("RESOURCEID"));
		    temp.setRESOURCENAME(result.getString("RESOURCENAME"));
		    temp.setType(result.getString("Type"));
		    temp.setDISPLAYNAME(result.getString("DISPLAYNAME"));
		    temp.setDESCRIPTION(result.getString("DESCRIPTION"));
            searchResults.add(temp);
         }
      }
      finally
      {
        if(result != null)
        {
          result.close();
         }
      }
      return searchResults;
  }
}
