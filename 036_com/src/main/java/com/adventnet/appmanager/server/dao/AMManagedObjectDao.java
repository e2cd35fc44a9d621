package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.extprod.SDPAssetManagementHandler;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * This class implements the generic Data Access Object Abstract class BaseDao.
 */

public class AMManagedObjectDao  extends BaseDao {
	private static AMManagedObjectDao dao = null;
	// Prepared statements
	private int wnInsertStmt;
	private int wnUpdate;
	private int wnSelect;
	private int wnSelectAll;
	private int wnresourceid=0;
	private int wnfieldid=0;
	private int wnLocationid=0;

	// Constructor for the DAO object. Should always be private.

	private AMManagedObjectDao(){
		// Insert into [tablename] values(?,....?)
		String sql = "INSERT INTO AM_ManagedObject ( RESOURCEID, RESOURCENAME, Type, DISPLAYNAME, DESCRIPTION , DCSTARTED,CREATIONTIME ) VALUES (?,?, ?, ?, ?,?,?) ";
		wnInsertStmt = AMConnectionPool.getPreparedStatementID(sql);

		// Update [tablename] set (field1 = ?,....fieldn = ? where (RESOURCEID  = ?)
		String updatesql = "UPDATE AM_ManagedObject SET RESOURCENAME = ?, Type = ?, DISPLAYNAME = ?, DESCRIPTION = ? WHERE (RESOURCEID = ? ) ";
		wnUpdate = AMConnectionPool.getPreparedStatementID(updatesql);

		// Select * from [tablename] where (RESOURCEID  = ?)
		String selectsql = "SELECT * FROM AM_ManagedObject WHERE (RESOURCEID = ? ) ";
		wnSelect = AMConnectionPool.getPreparedStatementID(selectsql);
		wnSelectAll = AMConnectionPool.getPreparedStatementID("SELECT * FROM AM_ManagedObject");
		
		String resourceidquery="";
		
		String customFieldidquery="select max(FIELDID) from AM_MYFIELDS_METADATA";
		String customlocidquery="select max(LOCATIONID) from AM_MYFIELDS_LOCATION";
		
		if(EnterpriseUtil.isAdminServer()){
			// The admin server only counts ids below EnterpriseUtil.RANGE, and its counter starts
			// at no less than 10000. For example, a highest id of 42 seeds 10000, so the next
			// created id is 10001. An empty range gives a null max, which also seeds 10000.
			resourceidquery="SELECT (case when max(RESOURCEID) is null or max(RESOURCEID) <10000 then 10000 ELSE max(RESOURCEID) END) FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID<"+EnterpriseUtil.RANGE;	
		}else{
			// Other servers seed from the highest id in the whole table.
			resourceidquery="SELECT max(RESOURCEID) FROM AM_ManagedObject";
		}
			
	    ResultSet rs=null;
		try{
			rs = AMConnectionPool.executeQueryStmt(resourceidquery);
			while(rs.next()){
				String resourceid=rs.getString(1);
				// A null max means no matching rows, so the counter starts at 0 and the first
				// created id is 1.
				if(resourceid==null){
					wnresourceid = 0;
				}else{
					wnresourceid = Integer.parseInt(resourceid);	
				}
				
			}
		}catch(Exception ee){
			// If the query or the parse fails, the exception is printed and construction fails, so
			// no ids are handed out.
			ee.printStackTrace();
			throw new RuntimeException(ee);
		}finally{
			try{
			rs.close();
			}catch(Exception rsexc){
				rsexc.printStackTrace();
			}
		}
		
		

		
		   // Custom field ids and location ids are seeded the same way, from their own tables.
		   wnfieldid = getMaxId(customFieldidquery);
		
		   wnLocationid = getMaxId(customlocidquery);
		
		}

	//Static method to create the DAO object

	public static synchronized AMManagedObjectDao getAMManagedObjectDao(){
		if( dao == null ){
			dao = new AMManagedObjectDao();
		}
		return dao;
	}


	// Returns the maximum id read by the given query, or 0 if none; a failed query throws

	public static int getMaxId(String maxQuery){
		int id=0;
		ResultSet rs=null;
		try{
			rs = AMConnectionPool.executeQueryStmt(maxQuery);
			while(rs.next()){
				String tempId = rs.getString(1);
				if(tempId==null){
					id=0;
				}else{
				id= Integer.parseInt(tempId);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			
			try{
			rs.close();
			}catch(Exception rsexc){
				rsexc.printStackTrace();
			}
		}
		return id;
	}
	/**
	 * Ids come from an in-memory counter seeded once in the constructor. Rows added to the table
	 * by other means after that are not seen by it.
	 */
	private int getAutoGenId(){
		return ++wnresourceid;
	}
	
	public synchronized int getAutoGenFieldId(){
		return ++wnfieldid;
	}
	public synchronized int getAutoLocationId(){
		return ++wnLocationid;
	}

	/**
	 * Loads a single object from the persistent storage
	 * @param valueObject The object whose RESOURCEID is searched and
	 		which is filled with the retrieved data
	 * @throws DaoException if the object was not found
	 * @throws SQLException if there is an error accessing the database
	 */
	public void load(AMManagedObject valueObject) throws DaoException, SQLException {

		// SQL statement Object
		PreparedStatement stmt = null;

		PreparedStatementWrapper psw = null;
		try {
			psw = AMConnectionPool.fetchPreparedStatement( wnSelect );
			stmt = psw.getPreparedStatement();
			stmt.setInt(1, valueObject.getRESOURCEID());
			singleQuery(stmt, valueObject );
		}finally{
			AMConnectionPool.returnPreparedStatement( psw );
		}
	}


	/**
	 * Loads all the objects from the persistent storage
	 * @return Collection Collection of the objects returned
			 by the query
	 * @throws SQLException Data Access error
	 */
	public List loadAll() throws SQLException {
		PreparedStatementWrapper psw = null;
		try {
			psw = AMConnectionPool.fetchPreparedStatement( wnSelectAll );
			PreparedStatement stmt = psw.getPreparedStatement();
			List searchResults = this.listQuery(stmt);
			return searchResults;
		}finally{
			AMConnectionPool.returnPreparedStatement( psw );
		}
	}

	
	/**
	 * Responsible for inserting a new data into the persistent store.
	 * @param valueObject Data needed to be inserted as value object of
		the table entry
	 * @throws SQLException If there is an insertion error into the database
	 */
	public synchronized void create(AMManagedObject valueObject) throws SQLException, UserTransactionException {

		PreparedStatement stmt = null;
		PreparedStatementWrapper psw = null;
		try {
			psw = AMConnectionPool.fetchPreparedStatement(wnInsertStmt);
			stmt = psw.getPreparedStatement();
			// The id is taken before the insert runs. If the insert fails, that id is used up and
			// the value object keeps it.
			valueObject.setRESOURCEID(getAutoGenId());
			stmt.setInt(1, valueObject.getRESOURCEID());
			stmt.setString(2, valueObject.getRESOURCENAME());
			stmt.setString(3, valueObject.getType());
			stmt.setString(4, valueObject.getDISPLAYNAME());
			stmt.setString(5, valueObject.getDESCRIPTION());
			stmt.setInt(6, valueObject.getDCSTARTED());
			// CREATIONTIME is stored as epoch milliseconds.
			stmt.setLong(7, System.currentTimeMillis());
			int rowcount = databaseUpdate(stmt);
			// Exactly one inserted row is expected.
			if (rowcount != 1) {
				throw new SQLException("PrimaryKey Error when updating DB!");
			}
		}finally{
			AMConnectionPool.returnPreparedStatement( psw );
		}
        
		// The notification runs only after a successful insert, once the statement is returned. A
		// failure here is printed and does not undo the insert.
		try{
			if(OEMUtil.isRemove("it360.integ.assets.withSDP"))
			{
				HashMap toNotifier=null;
				toNotifier=new HashMap();
				toNotifier.put("AMMObjectName",valueObject.getRESOURCENAME());
				toNotifier.put("AMMObjectID",Integer.toString(valueObject.getRESOURCEID()));
				toNotifier.put("EventType","Added");
				SDPAssetManagementHandler sdpam=new SDPAssetManagementHandler();
				sdpam.handle(toNotifier);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Each object gets the next consecutive id and is written in one batch. Batch row counts are
	 * not checked, and no notification is sent.
	 */
	public synchronized void create(AMManagedObject[] valueObjects) throws SQLException, UserTransactionException {

		PreparedStatement stmt = null;
		PreparedStatementWrapper psw = null;
		try {
			psw = AMConnectionPool.fetchPreparedStatement(wnInsertStmt);
			stmt = psw.getPreparedStatement();
			int len = valueObjects.length;
			for(int i=0;i< len; i++){
				AMManagedObject valueObject=valueObjects[i];
				valueObject.setRESOURCEID(getAutoGenId());
				stmt.setInt(1, valueObject.getRESOURCEID());
					stmt.setString(2, valueObject.getRESOURCENAME());
					stmt.setString(3, valueObject.getType());
					stmt.setString(4, valueObject.getDISPLAYNAME());
					stmt.setString(5, valueObject.getDESCRIPTION());
					stmt.setInt(6, valueObject.getDCSTARTED());
					// The time is read per row, so rows in one batch may get different creation
					// times.
					stmt.setLong(7, System.currentTimeMillis());
				stmt.addBatch();
			}
			stmt.executeBatch();
		}finally{
			AMConnectionPool.returnPreparedStatement( psw );
		}

	}
	/**
	 * Updates a single object in the persistent storage
	 * @param valueObject The value object containing the data which 
	 		should be used to update the persistent store
	 * @throws DaoException If no rows are getting affected by the operation
	 * @throws SQLException If there is an error in accessing the 
			database or more than one row is affected
	 */
	public void save(AMManagedObject valueObject) throws DaoException, SQLException {

		//SQL Statement Object
		PreparedStatement stmt = null;
		PreparedStatementWrapper psw = null; 
		try {
			psw = AMConnectionPool.fetchPreparedStatement(wnUpdate);
			stmt = psw.getPreparedStatement();
		    stmt.setString(1, valueObject.getRESOURCENAME());
		    stmt.setString(2, valueObject.getType());
		    stmt.setString(3, valueObject.getDISPLAYNAME());
		    stmt.setString(4, valueObject.getDESCRIPTION());
		    stmt.setInt(5, valueObject.getRESOURCEID());
			int rowcount = databaseUpdate(stmt);
			// Zero rows means the id does not exist, and more than one means the key is not
			// unique.
			if (rowcount == 0) {
				throw new DaoException("Object could not be saved! (PrimaryKey not found)");
			}
			if (rowcount > 1) {
				throw new SQLException("PrimaryKey Error when updating DB! (Many objects were affected!)");
			}
		}finally{
			AMConnectionPool.returnPreparedStatement( psw );
		}
	}


	/**
	 * Deletes the object from the persistent data store for the key specified
	 * @param valueObject The object whose RESOURCEID is deleted
	 * @throws DaoException If no row was found to delete
	 * @throws SQLException If there is an error in deleting the data
			from the data store
	 */
	public void delete(AMManagedObject valueObject) throws DaoException, SQLException {

		// Delete prepares its own statement instead of using a pooled one, and closes only that
		// statement.
		Connection conn = AMConnectionPool.getConnection();
		// SQL Statement
		String sql = "DELETE FROM AM_ManagedObject WHERE (RESOURCEID = ? ) ";

		// SQL Statement Object
		PreparedStatement stmt = null;
		try {
			// Prepare a SQL statement
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, valueObject.getRESOURCEID());
			int rowcount = databaseUpdate(stmt);
			if (rowcount == 0) {
				throw new DaoException("Object could not be deleted! (PrimaryKey not found)");
			}
			if (rowcount > 1) {
				throw new SQLException("PrimaryKey Error when updating DB! (Many objects were deleted!)");
			}
		} finally {
			if( stmt != null ) {
				stmt.close();
			}
		}
	}

	public void deleteAll() throws SQLException {

		Connection conn = AMConnectionPool.getConnection();

		// SQL Statement
		String sql = "DELETE FROM AM_ManagedObject";


		// SQL Statement Object
		PreparedStatement stmt = null;
		try {
			// Prepare a SQL statement
			stmt = conn.prepareStatement(sql);
			databaseUpdate(stmt);
		} finally {
			if( stmt != null ) {
				stmt.close();
			}
		}
	}

	public int countAll() throws NmsStorageException, SQLException, UserTransactionException {

		// SQL Statement
		String sql = "SELECT count(*) FROM AM_ManagedObject";
		ResultSet result = null;
		int allRows = 0;
		try {
			// Execute and read the result from db
			result = AMConnectionPool.executeQueryStmt(sql);
			// With no row, the count stays 0.
			if (result.next()) {
				allRows = result.getInt(1);
			}
		} finally {
			if( result != null ) {
				result.close();
			}
		}
		return allRows;
	}

	public List searchMatching(AMManagedObject valueObject) throws NmsStorageException, SQLException, UserTransactionException  {

		List searchResults = new Vector();
        
		boolean first = true;
        
		// The "1=1" lets every criterion be appended as "AND ...". If no criterion is set, an
		// empty list is returned without querying, not all rows.
		StringBuffer sql = new StringBuffer("SELECT * FROM AM_ManagedObject WHERE 1=1 ");
		PreparedStatement searchQuery = null;
		try {
			boolean resourceid  = false;
			boolean resourcename  = false;
			boolean type  = false;
			boolean displayname  = false;
			boolean description  = false;
			
				// A RESOURCEID of 0 counts as "not set". Name is matched exactly, while Type,
				// DISPLAYNAME and DESCRIPTION are prefix matches through the "%" added below.
				if (valueObject.getRESOURCEID() != 0 )
				{
					if (first) 
					{
	                   	first = false;
					}
					resourceid = true;
					sql.append("AND RESOURCEID = ? ");
				}
				if (valueObject.getRESOURCENAME() != null )
				{
					if (first) 
					{
	                   	first = false;
					}
					resourcename = true;
					sql.append("AND RESOURCENAME = ? ");
				}
				if (valueObject.getType() != null )
				{
					if (first) 
					{
	                   	first = false;
					}
					type = true;
					sql.append("AND Type LIKE ? ");
				}
				if (valueObject.getDISPLAYNAME() != null )
				{
					if (first) 
					{
	                   	first = false;
					}
					displayname = true;
					sql.append("AND DISPLAYNAME LIKE ? ");
				}
				if (valueObject.getDESCRIPTION() != null )
				{
					if (first) 
					{
	                   	first = false;
					}
					description = true;
					sql.append("AND DESCRIPTION LIKE ? ");
				}

			sql.append("ORDER BY RESOURCEID DESC");
			// If no search criteria was entered
			if (first) {
				searchResults = new Vector();
			} else {
				// Execute the search query
				int i =1;
				searchQuery = AMConnectionPool.getConnection().prepareStatement(sql.toString());
				if (resourceid)
				{
					searchQuery.setInt(i, valueObject.getRESOURCEID());
					i++;
				}
				if (resourcename)
				{
					searchQuery.setString(i, valueObject.getRESOURCENAME());
					i++;
				}
				if (type)
				{
					searchQuery.setString(i, valueObject.getType()+"%");
					i++;
				}
				if (displayname)
				{
					searchQuery.setString(i, valueObject.getDISPLAYNAME()+"%");
					i++;
				}
				if (description)
				{
					searchQuery.setString(i, valueObject.getDESCRIPTION()+"%");
					i++;
				}
				searchResults = this.listQuery(searchQuery);
			}
		}
		catch(Exception exp)
		{
			// Any failure is printed, and whatever list is held so far is returned, normally an
			// empty one.
			exp.printStackTrace();
		}
		finally {
			try
			{
				if( searchQuery != null )
				{
					searchQuery.close();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return searchResults;

	}

	/**
	 * This closes the result set; the given statement stays with its owner.
	 */
	protected void singleQuery(PreparedStatement stmt, AMManagedObject valueObject) throws DaoException, SQLException {
		ResultSet result = null;
		try {
			result = stmt.executeQuery();

			// If record found then fill the paramters of the DTO else throw Exception
			if (result.next()) {
				// Only these five columns are copied. DCSTARTED and CREATIONTIME are not read
				// back.
				valueObject.setRESOURCEID(result.getInt("RESOURCEID"));
				valueObject.setRESOURCENAME(result.getString("RESOURCENAME"));
				valueObject.setType(result.getString("Type"));
				valueObject.setDISPLAYNAME(result.getString("DISPLAYNAME"));
				valueObject.setDESCRIPTION(result.getString("DESCRIPTION"));
			} else {
				throw new DaoException("AMManagedObject Object Not Found!");
			}
		} finally {
			if( result != null ) {
				result.close();
			}
		}
	}

	// Fetch multiple valued query resultset
	protected List listQuery(PreparedStatement stmt) throws SQLException {

        Vector searchResults = new Vector();
		ResultSet result = null;
		try {
			result = stmt.executeQuery();

			while (result.next()) {
				AMManagedObject temp = new AMManagedObject();
				temp.setRESOURCEID(result.getInt("RESOURCEID"));
				temp.setRESOURCENAME(result.getString("RESOURCENAME"));
				temp.setType(result.getString("Type"));
				temp.setDISPLAYNAME(result.getString("DISPLAYNAME"));
				temp.setDESCRIPTION(result.getString("DESCRIPTION"));
				searchResults.add(temp);
			}
		} finally {
			if( result != null ) {
				result.close();
			}
		}
		return searchResults;
	}

}
