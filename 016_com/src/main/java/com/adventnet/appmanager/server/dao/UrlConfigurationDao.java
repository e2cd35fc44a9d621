/*
 * Reads and writes UrlConfiguration rows of the AM_URL table through one shared instance. The
 * private constructor registers five SQL statements with the pool cp and keeps their ids. Each of
 * load, create, save and delete fetches its statement by id, binds the object's fields, runs it
 * and hands the wrapper back in a finally block. Passwords go through DBQueryUtil.encode on the
 * way in and DBQueryUtil.decode on the way out, inside the SQL itself. searchMatching instead
 * builds its SQL at run time, and singleQuery and listQuery turn rows back into objects.
 */
package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class UrlConfigurationDao extends BaseDao
{
	/**
	 * Ids of the pooled statements prepared in the constructor; a method fetches by id and must
	 * hand the wrapper back to cp.
	 */
	private int wnInsertStmt;
	private int wnUpdate;
	private int wnSelect;
	private int wnSelectAll;
	private int wndelete;
	private int wnurlid=1;

	private static UrlConfigurationDao dao=null;
	
	/**
	 * The first call builds the instance, which prepares all five statements; later calls return
	 * that same object.
	 */
	public static UrlConfigurationDao getUrlConfigurationDao()
	{
		if(dao==null)
		{
			dao=new UrlConfigurationDao();
		}
		return dao;
	}
	
	private UrlConfigurationDao()
	{
		// The password placeholder sits inside the DBQueryUtil.encode expression, so the database
		// encodes the bound value as it stores it. The other ten values are bound unchanged, in
		// the column order listed.
		String sql = "INSERT INTO AM_URL (URLID,URL,USERID,PASSWORD,QUERYSTRING,METHOD,AVAILABILITYSTRING,PollInterval,UNAVAILABILITYSTRING,TIMEOUT,VERIFY) VALUES (?,?,?,"+DBQueryUtil.encode("?")+",?,?,?,?,?,?,?)";
		this.wnInsertStmt = cp.getPreparedStatementID(sql);

		// URLID is placeholder 11 because it is in the WHERE clause, so save binds in a different
		// order from create.
		String updatesql = "UPDATE AM_URL SET URL=?,USERID=?,PASSWORD="+DBQueryUtil.encode("?")+",QUERYSTRING=?,METHOD=?,AVAILABILITYSTRING=?,PollInterval=?,UNAVAILABILITYSTRING=?,TIMEOUT=?,VERIFY=? WHERE (URLID=?)";
		this.wnUpdate = cp.getPreparedStatementID(updatesql);
		
		// The decoded password is aliased back to PASSWORD so the row readers can fetch it by that
		// column name.
		String selectsql = "SELECT URLID,URL,USERID,"+DBQueryUtil.decode("PASSWORD")+" AS PASSWORD,QUERYSTRING,METHOD,AVAILABILITYSTRING,PollInterval,UNAVAILABILITYSTRING,TIMEOUT,VERIFY FROM AM_URL WHERE (URLID=? ) ";
		this.wnSelect = cp.getPreparedStatementID(selectsql);
		
		String selectallsql = "SELECT URLID,URL,USERID,"+DBQueryUtil.decode("PASSWORD")+" AS PASSWORD,QUERYSTRING,METHOD,AVAILABILITYSTRING,PollInterval,UNAVAILABILITYSTRING,TIMEOUT,VERIFY FROM AM_URL ORDER BY URLID ASC ";
		this.wnSelectAll = cp.getPreparedStatementID(selectallsql);
		
		String deletesql = "DELETE FROM AM_URL WHERE (URLID=? ) ";
		this.wndelete = cp.getPreparedStatementID(deletesql);
	}

	/**
	 * Fills valueObject in place from the row whose URLID matches its id, and throws DaoException
	 * through singleQuery when there is no such row. Fields outside the eight copied columns keep
	 * the values the object already had.
	 */
	public void load(UrlConfiguration valueObject) throws DaoException, SQLException, UserTransactionException
	{
		PreparedStatementWrapper psw=null;
		PreparedStatement stmt=null;
		try
		{
			psw= cp.fetchPreparedStatement(wnSelect);
			stmt=psw.getPreparedStatement();

			stmt.setInt(1,valueObject.getURLID());
			singleQuery(stmt, valueObject);
		}
		finally
		{
			// Runs whether or not the query threw, so the pooled statement goes back to cp.
			this.cp.returnPreparedStatement(psw);
		}
	}

	/**
	 * Inserts the object as a new row under the id it already carries, without generating one, and
	 * returns the same object.
	 */
	public UrlConfiguration create(UrlConfiguration valueObject) throws SQLException,UserTransactionException
	{
		String sql = "";
		PreparedStatement stmt = null;
		PreparedStatementWrapper psw= null;
		ResultSet result = null;
		try
		{
			psw=cp.fetchPreparedStatement(wnInsertStmt);
			stmt=psw.getPreparedStatement();

			stmt.setInt(1, valueObject.getURLID());
			stmt.setString(2, valueObject.getURL());
			stmt.setString(3, valueObject.getUSERID());
			// A null password is stored as an empty one. It is bound as text, the argument type of
			// the encode function (PostgreSQL's pgp_sym_encrypt takes no bytes).
			String password = "";
			if(valueObject.getPASSWORD()!=null)
			{
				password = valueObject.getPASSWORD();
			}
			stmt.setString(4, password);
			stmt.setString(5, valueObject.getQUERYSTRING());
			stmt.setString(6, valueObject.getMETHOD());
			stmt.setString(7, valueObject.getAVAILABILITYSTRING());
			stmt.setInt(8, valueObject.getPollInterval());
			stmt.setString(9, valueObject.getUnAvailabilityString());
			stmt.setInt(10, valueObject.getTimeout());
			stmt.setBoolean(11, valueObject.getVerifyerror());

			int rowcount = databaseUpdate(stmt);
			// Exactly one row must be inserted; any other count throws SQLException before the
			// threshold step runs.
			if (rowcount != 1)
			{
				 throw new SQLException("PrimaryKey Error when updating DB!");
			}
			
			// Runs only after a successful insert, passing the new row's id.
			AMPredefinedThresholdConfiguration.updateThreshold(valueObject.getURLID());
		
		}
		finally
		{
			this.cp.returnPreparedStatement(psw);
		}
		return valueObject;
	}

	/**
	 * Overwrites every stored column of the row with the object's id, including unavailability
	 * string, timeout and verify flag.
	 */
	public void save(UrlConfiguration valueObject) throws DaoException, SQLException,UserTransactionException
	{
		PreparedStatement stmt= null;
		PreparedStatementWrapper psw= null;

		try
		{
			psw=cp.fetchPreparedStatement(wnUpdate);
			stmt=psw.getPreparedStatement();

			stmt.setString(1, valueObject.getURL());
			stmt.setString(2, valueObject.getUSERID());
			// A null password is turned into "", the same rule as in create.
			String password = "";
			if(valueObject.getPASSWORD()!=null)
			{
				password = valueObject.getPASSWORD();
			}
			stmt.setString(3, password);
			stmt.setString(4, valueObject.getQUERYSTRING());
			stmt.setString(5, valueObject.getMETHOD());
			stmt.setString(6, valueObject.getAVAILABILITYSTRING());
			stmt.setInt(7, valueObject.getPollInterval());
			stmt.setString(8, valueObject.getUnAvailabilityString());
			stmt.setInt(9, valueObject.getTimeout());
			stmt.setBoolean(10, valueObject.getVerifyerror());
			stmt.setInt(11, valueObject.getURLID());

			int rowcount = databaseUpdate(stmt);
			// Zero rows means the id does not exist and gives DaoException; more than one means
			// the id was not unique and gives SQLException. For example, id 42 with no row gives
			// the DaoException.
			if (rowcount == 0)
			{
				 throw new DaoException("Object could not be saved! (PrimaryKey not found)");
			}
			if (rowcount > 1)
			{
				  throw new SQLException("PrimaryKey Error when updating DB! (Many objects were affected!)");
			}
		}
		finally
		{
			this.cp.returnPreparedStatement(psw);
		}
	}

	/**
	 * Reads only the id from the object. Zero rows deleted gives DaoException and more than one
	 * gives SQLException, the same rule as save.
	 */
	public void delete(UrlConfiguration valueObject) throws DaoException, SQLException,UserTransactionException
	{
		PreparedStatementWrapper psw= null;
		PreparedStatement stmt= null;
		try
		{
			psw=cp.fetchPreparedStatement(wndelete);
			stmt=psw.getPreparedStatement();

			stmt.setInt(1,valueObject.getURLID());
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
			this.cp.returnPreparedStatement(psw);
		}
	}
	
	public List searchMatching(UrlConfiguration valueObject) throws SQLException,NmsStorageException,UserTransactionException
	{
		// Records only whether any criterion was added; it stays true when no field of the object
		// is usable.
		boolean first = true;
		// WHERE 1=1 lets each criterion be appended with a leading AND, whichever fields are set.
		StringBuffer sql = new StringBuffer("SELECT URLID,URL,USERID,"+DBQueryUtil.decode("PASSWORD")+" AS PASSWORD,QUERYSTRING,METHOD,AVAILABILITYSTRING,PollInterval,UNAVAILABILITYSTRING,TIMEOUT,VERIFY FROM AM_URL WHERE 1=1 ");
		// values bound to the LIKE placeholders, in order
		List<String> params = new ArrayList<String>();
		if(valueObject.getURLID() != 0)
		{
			if(first)
			{
				first=false;
			}
			sql.append("AND URLID LIKE ? ");
			// The int id becomes text, so id 12 binds "12%", a prefix pattern rather than an exact
			// id.
			params.add(valueObject.getURLID() + "%");
		}
		if(valueObject.getURL() != null)
		{
			if(first)
			{
				first=false;
			}
			sql.append("AND URL LIKE ? ");
			params.add(valueObject.getURL() + "%");
		}
		if(valueObject.getUSERID() != null)
		{
			if(first)
			{
				first=false;
			}
			sql.append("AND USERID LIKE ? ");
			params.add(valueObject.getUSERID() + "%");
		}
		if(valueObject.getPASSWORD() != null)
		{
			if(first)
			{
				first=false;
			}
			// The stored password is decoded in SQL before the LIKE, so the plain value given can
			// be matched against it.
			sql.append("AND "+DBQueryUtil.decode("PASSWORD")+" LIKE ? ");
			params.add(valueObject.getPASSWORD() + "%");
		}
		if(valueObject.getQUERYSTRING() != null)
		{
			if(first)
			{
				first=false;
			}
			sql.append("AND QUERYSTRING LIKE ? ");
			params.add(valueObject.getQUERYSTRING() + "%");
		}
		if(valueObject.getMETHOD() != null)
		{
			if(first)
			{
				first=false;
			}
			sql.append("AND METHOD LIKE ? ");
			params.add(valueObject.getMETHOD() + "%");
		}
		if(valueObject.getAVAILABILITYSTRING() != null)
		{
			if(first)
			{
				first=false;
			}
			sql.append("AND AVAILABILITYSTRING LIKE ? ");
			params.add(valueObject.getAVAILABILITYSTRING() + "%");
		}
		if(valueObject.getPollInterval() != 0)
		{
			if(first)
			{
				first=false;
			}
			sql.append("AND PollInterval LIKE ? ");
			params.add(valueObject.getPollInterval() + "%");
		}
		sql.append(" ");
		List searchResults;
		// With no criterion the result is an empty list and no query runs, rather than every row
		// being returned.
		if(first)
		{
			searchResults = new Vector();
		}
		else
		{
			// Prepared from the built text rather than taken by a pooled id; listQuery closes it.
			PreparedStatement stmt = cp.getPreparedStatement(sql.toString());
			// Placeholders are numbered from 1 in the order the conditions were appended, which is
			// the order of params.
			for(int i = 0; i < params.size(); i++)
			{
				stmt.setString(i + 1, params.get(i));
			}
			searchResults = listQuery(stmt);
		}
		return searchResults;
	}

	/**
	 * Copies the first result row into valueObject: id, URL, user id, decoded password, query
	 * string, method, availability string and poll interval. The UNAVAILABILITYSTRING, TIMEOUT and
	 * VERIFY columns are selected but not copied. An empty result throws DaoException, and rows
	 * after the first are ignored.
	 */
	protected void singleQuery(PreparedStatement stmt, UrlConfiguration valueObject) throws DaoException, SQLException
	{
		ResultSet result = null;
		try
		{
			result = stmt.executeQuery();
			if (result.next())
			{
				valueObject.setURLID(result.getInt("URLID"));
				valueObject.setURL(result.getString("URL"));
				valueObject.setUSERID(result.getString("USERID"));
				valueObject.setPASSWORD(result.getString("PASSWORD"));
				valueObject.setQUERYSTRING(result.getString("QUERYSTRING"));
				valueObject.setMETHOD(result.getString("METHOD"));
				valueObject.setAVAILABILITYSTRING(result.getString("AVAILABILITYSTRING"));
				valueObject.setPollInterval(result.getInt("PollInterval"));
			}
			else
			{
				throw new DaoException("UrlConfiguration Object Not Found!");
			}
		}
		finally
		{
			// The result set and the statement are closed even when reading a row throws.
			if (result != null)
			{
				result.close();
			}
			if (stmt != null)
			{
				stmt.close();
			}
		}
	}

	/**
	 * Builds a new UrlConfiguration for each row, in query order. The uncopied columns leave each
	 * object with its field defaults, such as timeout 60 and verify true. An empty result gives an
	 * empty Vector, not null.
	 */
	protected List listQuery(PreparedStatement stmt)throws SQLException
	{
		Vector searchResults = new Vector();
		ResultSet result = null;
		try
		{
			result = stmt.executeQuery();
			while (result.next())
			{
			   UrlConfiguration temp = new UrlConfiguration();
				temp.setURLID(result.getInt("URLID"));
				temp.setURL(result.getString("URL"));
				temp.setUSERID(result.getString("USERID"));
				temp.setPASSWORD(result.getString("PASSWORD"));
				temp.setQUERYSTRING(result.getString("QUERYSTRING"));
				temp.setMETHOD(result.getString("METHOD"));
				temp.setAVAILABILITYSTRING(result.getString("AVAILABILITYSTRING"));
				temp.setPollInterval(result.getInt("PollInterval"));
				searchResults.add(temp);
			}
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}
			if (stmt != null)
			{
				stmt.close();
			}
		}
		return searchResults;
	}
}
