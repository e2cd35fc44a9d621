/*
 * Reads and writes monitored-resource rows in AM_ManagedObjectData, keyed by RESID, plus
 * per-collection rows in AM_URLData, using UrlData as the carrier both ways. The single shared
 * instance registers its SQL texts once and keeps the returned ids. Each operation fetches a
 * statement by id from cp, binds fields from the UrlData, and hands the wrapper back in a finally
 * block. create writes both tables; save, delete and load touch only AM_ManagedObjectData, and
 * reads map four columns back through singleQuery or listQuery.
 */
package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * UrlDataDao is a Data Access Object.
 * The objects of this class are responsible for creating/updating/deleting
 * datas in the AM_ManagedObjectData and AM_URLData tables.
 */

public class UrlDataDao extends BaseDao
{
    /**
     * Ids returned by cp.getPreparedStatementID for the SQL texts set in the constructor; each is
     * later passed to cp.fetchPreparedStatement to get a statement for that text.
     */
    private int wnInsertStmt;
	private int wnUpdate;
	private int wnSelect;
	private int wnSelectAll;
    private int wndelete;
	private int wninserturldetails;
	/**getting the reference of the DAO object*/
	private static UrlDataDao dao = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UrlDataDao getUrlDataDao()
    {
		if( dao == null )
		    {
			dao = new UrlDataDao();
		    }	
		return dao;
    }

    private UrlDataDao()
	{
		String sql="INSERT INTO AM_ManagedObjectData (RESID,AVAILABILITY,HEALTH,RESPONSETIME,COLLECTIONTIME) VALUES (?,?,?,?,?)";  
		this.wnInsertStmt = this.cp.getPreparedStatementID( sql );
		
		String updatesql="UPDATE AM_ManagedObjectData SET AVAILABILITY=?,HEALTH=?,RESPONSETIME=?,COLLECTIONTIME=? WHERE (RESID=?) ";  
		this.wnUpdate = this.cp.getPreparedStatementID( updatesql );
		
		String selectsql="SELECT * FROM AM_ManagedObjectData WHERE (RESID=? ) ";
		this.wnSelect = this.cp.getPreparedStatementID( selectsql );
	    
		String selectallsql="SELECT * FROM AM_ManagedObjectData ORDER BY RESID ASC ";  
		this.wnSelectAll = this.cp.getPreparedStatementID( selectallsql );
        
		String deletesql="DELETE FROM AM_ManagedObjectData WHERE (RESID=? ) ";  
		this.wndelete = this.cp.getPreparedStatementID( deletesql );

		String urldetailscreate="insert into AM_URLData (URLID,RESPONSECODE,REASON,COLLECTIONTIME,CONTENTLENGTH) values (?,?,?,?,?)";
		this.wninserturldetails = this.cp.getPreparedStatementID( urldetailscreate );
	}

    /**
     * Fills valueObject from the row whose RESID equals its URLID; a missing row surfaces as
     * DaoException from singleQuery. Only the four columns singleQuery reads are copied, so health
     * keeps its prior value.
     */
    public void load( UrlData valueObject ) throws DaoException, SQLException, UserTransactionException 
    {

		PreparedStatementWrapper psw = null;
		PreparedStatement stmt = null;
		try
		{
			psw = this.cp.fetchPreparedStatement( this.wnSelect ); 
	    	stmt = psw.getPreparedStatement();
			
			stmt.setInt( 1, valueObject.getURLID() );                           
			singleQuery( stmt, valueObject );
		}
		finally
		{
			this.cp.returnPreparedStatement( psw );
		}
    }
    /**
     * Inserts the AM_ManagedObjectData row and requires exactly one affected row before adding the
     * AM_URLData row with response code, reason, time and length, both keyed by URLID.
     */
    public void create( UrlData valueObject ) throws SQLException, UserTransactionException 
    {
    
    	String sql ="";
		PreparedStatement stmt = null;
		PreparedStatementWrapper psw = null;
		ResultSet result = null;
		try
		{
			psw = this.cp.fetchPreparedStatement( this.wnInsertStmt ); 
	    	stmt = psw.getPreparedStatement();
			stmt.setInt( 1, valueObject.getURLID() );
			stmt.setInt( 2, valueObject.getAVAILABILITY() );
			stmt.setInt( 3, valueObject.getHealth() );
			stmt.setInt( 4, valueObject.getRESPONSETIME() );
			// COLLECTIONTIME is held as text but bound as a number, so "1500" binds as 1500L, and
			// a non-numeric or null value throws NumberFormatException before any insert.
			stmt.setLong( 5, Long.parseLong( valueObject.getCOLLECTIONTIME()) );
			
			int rowcount = this.databaseUpdate( stmt );
  			if( rowcount != 1 )
			{
				throw new SQLException("PrimaryKey Error when updating DB!");
	    	}	
			// The first wrapper is handed back and psw cleared before the second fetch, so the
			// finally block returns only the statement still held.
			this.cp.returnPreparedStatement( psw );
			psw = null;
			psw = this.cp.fetchPreparedStatement( this.wninserturldetails ); 
	    	stmt = psw.getPreparedStatement();
			stmt.setInt( 1, valueObject.getURLID() );
			stmt.setInt( 2, valueObject.getResponseCode()  );
			stmt.setString( 3, valueObject.getReason()  );
			stmt.setLong( 4, Long.parseLong( valueObject.getCOLLECTIONTIME()) );
			stmt.setLong( 5, valueObject.getLength() );
		    rowcount = this.databaseUpdate( stmt );
			
		}
		finally
		{
			this.cp.returnPreparedStatement( psw ); 
		}
    }
    /**
     * Parameters follow the UPDATE text: the four SET columns in order, then URLID for the WHERE.
     * Zero rows updated means no such RESID and raises DaoException; more than one raises
     * SQLException.
     */
    public void save( UrlData valueObject ) throws DaoException, SQLException, UserTransactionException 
    {
		PreparedStatement stmt = null;
		PreparedStatementWrapper psw = null;
	
		try
		{
	    	psw = this.cp.fetchPreparedStatement( this.wnUpdate ); 
	    	stmt = psw.getPreparedStatement();
	    	
			stmt.setInt( 1, valueObject.getAVAILABILITY() );
			stmt.setInt( 2, valueObject.getHealth() );
			stmt.setInt( 3, valueObject.getRESPONSETIME() );
			stmt.setString( 4, valueObject.getCOLLECTIONTIME() );
		    stmt.setInt( 5, valueObject.getURLID() );
			int rowcount = this.databaseUpdate( stmt );
		    if( rowcount == 0 )
			{
				throw new DaoException("Object could not be saved! (PrimaryKey not found)");
			}
		    if( rowcount > 1 )
			{
				throw new SQLException("PrimaryKey Error when updating DB! (Many objects were affected!)");
			}
		}
		finally
		{
			this.cp.returnPreparedStatement( psw );
		}
    }
    
    /**
     * Zero rows deleted raises DaoException; more than one raises SQLException.
     */
    public void delete( UrlData valueObject ) throws DaoException, SQLException, UserTransactionException
    {
    
		PreparedStatementWrapper psw = null;
		PreparedStatement stmt = null;
		try
		{
	    	psw = this.cp.fetchPreparedStatement( this.wndelete ); 
	    	stmt = psw.getPreparedStatement();
			
			stmt.setInt( 1, valueObject.getURLID() );
			int rowcount = this.databaseUpdate( stmt );
			if( rowcount == 0 )
			{
		    	throw new DaoException("Object could not be deleted! (PrimaryKey not found)");
			}
			if( rowcount > 1 )
		  	{
				throw new SQLException("PrimaryKey Error when updating DB! (Many objects were deleted!)");
			}
		}
		finally
		{
			this.cp.returnPreparedStatement( psw );
		}
    }
		
    /**
     * Builds a query from the fields that are set, where zero ints and a null COLLECTIONTIME mean
     * "any". Each set field adds a prefix LIKE test, and first stays true only if none was added.
     */
    public List searchMatching( UrlData valueObject ) throws SQLException, NmsStorageException, UserTransactionException 
    {
   		boolean first = true;
		StringBuffer sql = new StringBuffer("SELECT * FROM AM_ManagedObjectData WHERE 1=1 ");

		if( valueObject.getURLID() != 0  )
		{
		    if( first )
			{
				first = false;
		    }
			// Prefix match on the number's text: URLID 12 yields RESID LIKE '12%', which also
			// matches 120 and 1234.
			sql.append("AND RESID LIKE '").append(valueObject.getURLID() ).append("%' ");
		}
		if( valueObject.getAVAILABILITY() != 0 )
		{
		    if( first )
			{
				first = false;
		    }
			sql.append("AND AVAILABILITY LIKE '").append(valueObject.getAVAILABILITY() ).append("%' ");
		}
        
		if( valueObject.getRESPONSETIME() != 0 )
		{
		    if( first )
			{
				first = false;
		    }
			sql.append("AND RESPONSETIME LIKE '").append(valueObject.getRESPONSETIME() ).append("%' ");
		}
		if( valueObject.getCOLLECTIONTIME() != null )
		{
		    if( first )
			{
				first = false;
		    }
			// bound as a parameter below
			sql.append("AND COLLECTIONTIME LIKE ? ");
		}
		
		
		sql.append(" ");
		List searchResults;
		// With no criteria no query runs and an empty list is returned rather than every row.
		if(first)
		    {
				searchResults = new Vector();
		    }
		else
		    {
				PreparedStatement stmt = this.cp.getPreparedStatement( sql.toString() );
				if( valueObject.getCOLLECTIONTIME() != null )
				{
					// COLLECTIONTIME is the only placeholder, so it is parameter 1; "170" binds as
					// "170%".
					stmt.setString( 1, valueObject.getCOLLECTIONTIME() + "%" );
				}
				searchResults = listQuery( stmt );
		    }
		return searchResults;

	}	
	        
    /**
     * Executes stmt and copies the first row onto valueObject, throwing DaoException when there is
     * none; later rows are ignored. The finally block closes the result set and then the
     * statement.
     */
    protected void singleQuery( PreparedStatement stmt, UrlData valueObject ) throws DaoException, SQLException
    {
    	ResultSet result = null;
		try
		{
			result = stmt.executeQuery();
			if(!result.next())
			{
	    		throw new DaoException("UrlData Object Not Found!");
			}
			valueObject.setURLID(result.getInt("RESID"));
			valueObject.setAVAILABILITY(result.getInt("AVAILABILITY"));
			valueObject.setRESPONSETIME(result.getInt("RESPONSETIME"));
			valueObject.setCOLLECTIONTIME(result.getString("COLLECTIONTIME"));
		}
        finally
        {
            if( result != null)
			{
				result.close();
			}
            if(stmt!=null)
			{
				stmt.close();
			}
        }	
	}

    /**
     * Executes stmt and turns each row into a new UrlData in row order; an empty result gives an
     * empty Vector. Result set and statement are closed in the finally block.
     */
    protected List listQuery( PreparedStatement stmt ) throws SQLException
    {
		Vector searchResults = new Vector();
		ResultSet result = null;
		try
		{
			result = stmt.executeQuery();
			while(result.next())
			{
			    UrlData temp = new UrlData();
			    temp.setURLID(result.getInt("RESID"));
			    temp.setAVAILABILITY(result.getInt("AVAILABILITY"));
			    temp.setRESPONSETIME(result.getInt("RESPONSETIME"));
				temp.setCOLLECTIONTIME(result.getString("COLLECTIONTIME"));
				searchResults.add( temp );
			}
		}
        finally
        {
            if( result != null)
			{
				result.close();
			}
            if(stmt!=null)
			{
				stmt.close();
			}
        }	
	return searchResults;
	}
	
}
