package com.adventnet.nms.store.relational;

import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This data structure contains the MetaData information (column names, SQL
 * Types and primary keys) of a table present in the database.
 */

public class MetaDataInfo 
{
    private Integer[] dataTypes         =   null;

    private String[]  columnNames	=   null;

    private String    tableName	        =   null;
  
    private String[]  primaryKeys       =   null;
     
    private Integer[] dataTypesForPK    =   null;

    private String[]  nonPKKeys 	=   null;
    
    private Integer[] nonPKKeysDataTypes=   null;

    /**
     * The datatypes must be in the same order as the column names from RelationalUtil. Types are
     * matched to columns by position only, and the primary-key and non-key type arrays are picked
     * out by that position.
     */
    private MetaDataInfo(String tableName, Vector datatypes)
    {
	try
	{
	    this.tableName  =   tableName;
	    dataTypes       =   new Integer[datatypes.size()];
	    datatypes.copyInto (dataTypes);
       
	    Vector colNames =   RelationalUtil.getColumnNamesOfTable(tableName);
       
	    columnNames     =   new String[colNames.size()];

	    for (int i=0; i < colNames.size();i++)
	    {
		String colName  =   (String) colNames.elementAt(i);
		columnNames[i]  =   RelationalUtil.getAntiAlias(colName);
	    }
       
	    Vector pkCols   =   RelationalUtil.getPrimaryKeysOfTable(tableName);
     
	    primaryKeys     =   new String[pkCols.size()];
      
	    for (int i=0; i < pkCols.size(); i++)
	    {
		String pkcol    =   (String) pkCols.elementAt(i);
		primaryKeys[i]  =   RelationalUtil.getAntiAlias(pkcol);
	    }


	    dataTypesForPK  =   new Integer[pkCols.size()];
	    for(int i = 0; i < pkCols.size(); i++)
	    {
		// Names are stored anti-aliased, so they are converted back with getAlias to find them in
		// the raw column list. A key that is not in the list gives index -1 and an exception,
		// which is reported and rethrown below.
		int index       =   colNames.indexOf(RelationalUtil.getAlias(primaryKeys[i]));
		dataTypesForPK[i] = dataTypes[index];
	    }

	    Vector nonPKKeysVector = new Vector();
	    for(int i=0; i<colNames.size();i++)
	    {
		String colName = (String) colNames.elementAt(i);
		if(pkCols.contains(colName) == false)
		{
		    nonPKKeysVector.addElement(RelationalUtil.getAntiAlias(colName));
		}
	    }

	    nonPKKeys    =       new String[nonPKKeysVector.size()];
	    nonPKKeysVector.copyInto(nonPKKeys);

	    nonPKKeysDataTypes  = new Integer[nonPKKeysVector.size()];
	    for(int i = 0; i < nonPKKeysVector.size(); i++)
	    {
		int index              =   colNames.indexOf(RelationalUtil.getAlias((String)nonPKKeysVector.elementAt(i)));
		nonPKKeysDataTypes[i]  =   dataTypes[index];
	    }
	}
	catch(RuntimeException e)
	{
	    System.err.println(" Exception while constructing MetaDataInfo for the Table : "+tableName+" : "+e+"\n Possible Causes are : \n 1. Schema for Table :"+tableName+" defined in DatabaseSchema.conf  is not consistent with the one defined in Database "+"\n 2. In a distributed server setup, DatabaseSchema.conf present in Front End Server is not same as the one present in the Back End Server");
	    throw e;
	}
	catch(Exception e)
	{
	    System.err.println(" Exception while constructing MetaDataInfo for the Table : "+tableName+" : "+e+"\n Possible Causes are : \n 1. Schema for Table :"+tableName+" defined in DatabaseSchema.conf  is not consistent with the one defined in Database "+"\n 2. In a distributed server setup, DatabaseSchema.conf present in Front End Server is not same as the one present in the Back End Server");
	    e.printStackTrace(); 
	}
    }

  /**
   * Gets the Primary Key Column Names of the table.
   *
   * @return the Primary Key Column Names of the table.
   */

  public String[] getPrimaryKeys()
  { 
    return primaryKeys;
  }

  /**
   * Gets the Column Names of the table whose MetaDataInfo is in this instance.
   *
   * @return the Column Names of the table.
   */

    public  String[]       getColumnNames() 
    {
	return  columnNames;
    }

  /**
   * Gets the Data Types of the columns of the table.
   *
   * @return the Data Types of the columns of the table.
   */

    public  Integer[]      getDataTypes()
    {
	return  dataTypes;
    }
 
  /**
   * Gets the Data Types of the Primary Key.
   *
   * @return the Data Types of the Primary Key Column.
   */

    public  Integer[]      getDataTypesForPK()
    {
	return  dataTypesForPK;
    }

  /**
   * Gets the table name whose MetaDataInfo is in this instance.
   *
   * @return the table Name 
   */
     
    public  String         getTableName()
    {
	return  tableName;
    }

    public  boolean        containsColumn(String columnName)
    {
	for(int i=0; i< columnNames.length; i++)
	{
	    // The comparison is exact and case-sensitive, against the anti-aliased names.
	    if (columnNames[i].equals(columnName))
	    {
		return true;
	    }
	}
	return false;
    }

  /**
   * Gets the names of columns whose values are not part of the primary key.
   *
   * @return names of columns whose values are not part of the primary key.
   */
    public  String[]       getNonPrimaryKeys()
    {
	return  nonPKKeys;
    }

  /**
   * Gets the SQL Types of the columns whose values are not part of the primary key.
   *
   * @return the SQL Types of the columns whose values are not part of the primary key.
   */
    public  Integer[]      getDataTypesForNonPK()
    {
	return  nonPKKeysDataTypes;
    }

    public static Vector getTables(Connection con)
    {
	Vector tableVector=new Vector();
	ResultSet resultSet = null;
	try 
        {
	    DatabaseMetaData databaseMetaData = con.getMetaData();
	    
	    // For MSSQL, tables from all schemas are listed. Other databases are filtered to the
	    // schema named after the connection user.
	    if(getDatabaseName(databaseMetaData).equalsIgnoreCase("Microsoft SQL Server") || getDatabaseName(databaseMetaData).equalsIgnoreCase("MSSQL")) 
	    {
		resultSet=databaseMetaData.getTables(null,null,null,null);
	    }
	    else
	    {
		resultSet=databaseMetaData.getTables(null,getUserName(con),null,null);
	    }
	    while(resultSet.next())
	    {
		// Table names are trimmed and lower-cased, so callers must compare in lower case.
		tableVector.addElement(resultSet.getString(3).trim().toLowerCase());
	    }
	} 
	catch (SQLException sqlException) 
	{
	    sqlException.printStackTrace();
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	finally 
	{
	    try 
	    {
		if(resultSet != null ) 
		{
		    resultSet.close();
		}
	    }
	    catch(Exception exception) 
	    {
	    
	    }
	    resultSet=null;
	}
	return tableVector;
    }


    private static String userName=null;
    
    /**
     * @param connection The connection whose user name is read; if null, the cached user name is returned.
     * @return the user name of that connection instance, or "dbo" for an MSSQL sysadmin.
     */
    
    public static String getUserName(Connection connection)
    {
	if(connection == null) 
	{
	    return userName;
	}

	// The user name is cached in a static field after the first successful lookup and is never
	// refreshed. If the lookup fails, it stays null and the next call tries again.
	if(userName == null)
	{
	    DatabaseMetaData databaseMetaData = null;
	    try 
	    {
		databaseMetaData = connection.getMetaData();		
		if(isSysAdminUser(databaseMetaData)) 
		{
		    userName = "dbo";
		}
		else 
		{
		    userName = databaseMetaData.getUserName();
		}
	    }
	    catch(Exception exception) 
	    {
		System.err.println("Exception while getting userName "+exception);
		exception.printStackTrace();
	    }
	}
	return userName;
    }


    // True only for MSSQL when the connected user is a member of the sysadmin role
    private static boolean isSysAdminUser(DatabaseMetaData databaseMetaData) throws SQLException
    {
	String userName =databaseMetaData.getUserName();
	String databaseName=null;
	try {
	   DBParamsParser dbParamsParser=DBParamsParser.getInstance(new File(PureUtils.rootDir+"conf"+File.separator+"database_params.conf"));
	   databaseName = dbParamsParser.getDatabaseName();
	} catch(Exception ioe) {
	    ioe.printStackTrace(); 
	}
	// The name in database_params.conf takes priority, and the driver's product name is used only
	// when it is absent.
	if(databaseName == null)
	{
	    databaseName = databaseMetaData.getDatabaseProductName().trim();
	}
	if(!(databaseName.equalsIgnoreCase("Microsoft SQL Server") || databaseName.equalsIgnoreCase("MSSQL")))
	{
	    return false;
	}
	Statement  sysUsersStatement=null;
	ResultSet  sysUsersResultSet=null;
	try 
	{
	    sysUsersStatement = databaseMetaData.getConnection().createStatement();
	    sysUsersResultSet = sysUsersStatement.executeQuery("sp_helpsrvrolemember sysadmin");
	    while(sysUsersResultSet.next())
	    {
		// Column 2 of the sysadmin role listing holds the login name, compared here without regard
		// to case.
		if(sysUsersResultSet.getString(2).equalsIgnoreCase(userName))
		{
		    return true;
		}
	    }
	    return false;
	} 
	finally
	{
	    try 
	    {
		if(sysUsersStatement != null) 
		{
		    sysUsersStatement.close();
		}
		if(sysUsersResultSet != null) 
		{
		    sysUsersResultSet.close();
		}
	    }
	    catch(Exception exception) 
	    {
		exception.printStackTrace();
	    }
	}
    }

    public static Hashtable getMetaDataInfo(String[] tables, Connection con)
    {
	ResultSet      rs   =   null;
	Statement      stmt2 =  null;
	Statement      stmt  =  null;

	Hashtable tableColumns = new Hashtable();
	
	try 
        {
	    DatabaseMetaData databaseMetaData = con.getMetaData();
	    boolean pgsql = getDatabaseName(databaseMetaData).equalsIgnoreCase("pgsql") || getDatabaseName(databaseMetaData).equalsIgnoreCase("PostgreSQL");
	    if(pgsql || getDatabaseName(databaseMetaData).equalsIgnoreCase("Microsoft SQL Server") || getDatabaseName(databaseMetaData).equalsIgnoreCase("MSSQL")) 
	    {
		// Column 3 is TABLE_NAME and column 5 is DATA_TYPE. The types are appended in result
		// order, which is expected to follow the column order of each table. PostgreSQL lists
		// the tables of the connection's schema only.
		rs   =   databaseMetaData.getColumns(null,pgsql ? con.getSchema() : null,null,null);

		while(rs.next())
		{
		    String tableStr=null;
		    // Keys take the caller's spelling from tables, not the database's. A requested table
		    // that is not found gets no entry at all.
		    if((tableStr=inList(rs.getString(3),tables))!=null) 
		    {
			if (tableColumns.get(tableStr)!=null)
			{
			    Vector datatypes = (Vector)tableColumns.get(tableStr);
			    int typeInt=rs.getInt(5);
			    datatypes.addElement(new Integer(typeInt));
			}
			else
			{
			    Vector datatypes = new Vector();
			    int typeInt=rs.getInt(5);
			    datatypes.addElement(new Integer(typeInt));
			    tableColumns.put(tableStr,datatypes);
			}
		    }
		}
	    } 
	    else 
	    {	    
		// Maps each lower-cased TYPE_NAME (column 1) to its DATA_TYPE (column 2) for the SHOW
		// COLUMNS path below.
		ResultSet resultSet = con.getMetaData().getTypeInfo();
		HashMap hashMap=new HashMap();
		while(resultSet.next()) 
		{
		    String typeName = resultSet.getString(1);
		    int  sqlType = resultSet.getInt(2);		    
		    hashMap.put(typeName.toLowerCase(),new Integer(sqlType));
		}
		resultSet.close();		
		stmt2 =  con.createStatement();
    	        stmt  =  con.createStatement();
		rs   =   stmt2.executeQuery("show tables");
	
		while (rs.next())
		{
		    String tableName = rs.getString(1); 
		    String tableStr=null;
		    if((tableStr=inList(tableName,tables))!=null) 
		    {
			Vector   dataType = new Vector();
			ResultSet rsTemp = stmt.executeQuery("show columns from "+tableName);
			while(rsTemp.next()) 
			{
			    String type = rsTemp.getString(2);
			    int typeIndex=type.indexOf('(');
			    if(typeIndex!=-1)
			    {
				type=type.substring(0,type.indexOf('('));
			    }
			    // Type names lose their size suffix before lookup, so "varchar(50)" becomes
			    // "varchar". A type with no match is entered as Types.OTHER, so the list keeps one
			    // entry per column.
			    Integer typeInt = (Integer)hashMap.get(type.toLowerCase());
			    if(typeInt!=null) 
			    {
				dataType.add(typeInt);			       		    
			    }
			    else 
			    {
				System.err.println("MetaDataInfo : Could not find SQLTYPE for "+type);
				dataType.add(new Integer(Types.OTHER));
			    }
			}
			tableColumns.put(tableStr,dataType);
			rsTemp.close();
		    }
		}		
	    }
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
	finally
	{
	    try 
	    {
		if(rs != null ) 
		{
		    rs.close();
		}
	    }
	    catch(Exception exception) 
	    {
		exception.printStackTrace();
	    }
	    rs=null;
	    try
	    {
		if(stmt != null)
		{
		    stmt.close();
		}
		if(stmt2 != null)
		{
		    stmt2.close();
		}
	    }
	    catch(Exception exception)
	    {
		exception.printStackTrace();
	    }
	}
	
	// Runs even after a failure above, so only the tables gathered before the error get a
	// MetaDataInfo.
	Hashtable metaDataInfo =   new Hashtable();
	Enumeration tableEnum = tableColumns.keys();
	while(tableEnum.hasMoreElements())
	{
	    String tabName = (String)tableEnum.nextElement();     
	    Vector sqlTypes = (Vector)tableColumns.get(tabName);
	    MetaDataInfo meta = new MetaDataInfo(tabName,sqlTypes);
	    metaDataInfo.put(tabName,meta);
	}
	return metaDataInfo;
    }

    /**
     * Matches without regard to case and returns the list's own spelling of the first match, or
     * null if nothing matches.
     */
    private static String inList(String word,String[] list) 
    {
	for(int i=0;i<list.length;i++) 
	{
	    if(word.equalsIgnoreCase(list[i])) 
	    {
		return list[i];
	    }
	}
	return null;
    }

    /**
     * Falls back to the driver's product name when the config file gives no name; returns null
     * only when neither is available.
     */
    private static String getDatabaseName(DatabaseMetaData databaseMetaData) 
    {
	String  databaseName = null;
	DBParamsParser dbParamsParser =   null;
	try
	{
	    dbParamsParser =   DBParamsParser.getInstance(new File(PureUtils.rootDir+"conf"+File.separator+"database_params.conf"));
	    databaseName = dbParamsParser.getDatabaseName();
	}
	catch (Exception exp)
	{
	    System.err.println("Exception while getting the database name: "+exp.getMessage());
	    exp.printStackTrace();
	}
	if (databaseName == null)
	{
	    try
	    {
		databaseName = databaseMetaData.getDatabaseProductName().trim();
	    }
	    catch (Exception exp)
	    {
		exp.printStackTrace();
	    }
	}
	return databaseName;
    }
}
