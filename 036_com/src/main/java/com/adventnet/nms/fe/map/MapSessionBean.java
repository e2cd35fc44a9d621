/*
 * Serves a map front end by forwarding map, symbol, container, link and group writes to the
 * ThinMapAPI handle, while running most reads as SQL directly on the shared Connection. The main
 * read, getAllSymbolProps, looks up the view's scope criteria, builds database-specific outer-join
 * queries over the four map object tables with ManagedObject and Network, and merges each row with
 * that object's MAPUSERPROPS user properties into a Properties tagged with a className. Long name
 * lists are split into IN-list chunks of at most maxQuery names. setConnection must run before
 * setJdbcAPI, because it creates the SQLMapUtility that setJdbcAPI configures, and jdbcapi
 * supplies the column aliases every query uses.
 */
package com.adventnet.nms.fe.map;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.db.RelationalIfcImpl;
import com.adventnet.nms.db.SQLMapUtility;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fe.common.SessionNarrowerInterface;
import com.adventnet.nms.fe.common.SeverityFEAPI;
import com.adventnet.nms.fe.log.LogAPI;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.util.CommonAPI;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class MapSessionBean implements SessionNarrowerInterface
{
	protected ThinMapAPI apihandle = null;

	protected LogAPI logapi = null;

	protected JdbcAPI jdbcapi = null;
	
	private String module = "Maps";

	private SQLMapUtility sqlutil;


	private int maxQuery = 999;

	/**
	 * Used directly by the SQL in this class; sqlutil and queryGen are both built on it.
	 */
	protected Connection con;
	protected CustomViewScopeAPI cvScopeAPI = null;
	/**
	 * Created lazily by getScopeCriteria or getObjectList, whichever runs first, and then shared
	 * by both.
	 */
	protected SQLQueryGenerator queryGen = null;

	/**
	 * maxQuery starts at 999; a MapFE.maxQueryExp other than -1 wins, otherwise MYSQL lowers it to
	 * 500 and TIMESTEN to 200.
	 */
	public MapSessionBean() 
	{
		if(MapFE.maxQueryExp != -1)
		{
			maxQuery = MapFE.maxQueryExp;
		}
		else if(NmsFEUtil.MYSQL)
			maxQuery = 500;
		else if (NmsFEUtil.TIMESTEN)
		{
			maxQuery = 200;
		}
	}

	public Object getInstance() { return this;}

	public void setAPI (CommonAPI api)
	{
		// Throws ClassCastException if the given API is not a ThinMapAPI.
		this.apihandle = (ThinMapAPI) api; 
	}




	public void setLogAPI(LogAPI logapi)
	{
		this.logapi = logapi;
	}	

	public void setJdbcAPI(JdbcAPI jdbcapi)
	{
		this.jdbcapi = jdbcapi;
		// sqlutil exists only after setConnection, so calling this first throws
		// NullPointerException.
		sqlutil.setJdbcAPI(jdbcapi);
	}
	




	public Connection getConnection(){
		return  con;
	}

	public void setConnection(Connection conn){
		this.con = conn;
		// A new SQLMapUtility is made for every connection and this class has not handed it a
		// JdbcAPI yet, so setJdbcAPI has to follow.
		sqlutil = new SQLMapUtility(con);
	}

	/**
	 * Ignored; no severity handle is kept.
	 */
	public void setSeverityAPI(SeverityFEAPI feapi) {

	}


	public void log(String msg)
	{
		try
		{
			// Logs under the "Maps" module; a RemoteException from the log service is only
			// printed.
			logapi.out(module, msg);
		}
		catch(RemoteException e) { e.printStackTrace(); }
	}

	public void error(String msg, Throwable e)
	{
		try
		{
			logapi.err(module, msg, e);
		}
		catch(RemoteException e2) { e2.printStackTrace(); }

	}

	public void setCustomViewScopeAPI(CustomViewScopeAPI cvScopeAPI){
		this.cvScopeAPI = cvScopeAPI;
	}

	/**
	 * Write operations like this one only forward to apihandle and return its result.
	 */
	public boolean addMap(String map_owner_name,String map_name,Properties properties) throws RemoteException
	{
		return apihandle.addMap(map_owner_name,map_name,properties);
	}

	public boolean addCustomMap(String map_owner_name,String map_name,Properties properties, Properties configRecord)
		throws RemoteException
	{
		return apihandle.addCustomMap(map_owner_name,map_name,properties,configRecord);	
	}

	public boolean deleteMap(String mapowner_name,String mapName) throws RemoteException
	{
		return apihandle.deleteMap(mapowner_name,mapName);

	}

	public boolean doesTheMapExist( String mapowner_name,String mapName) throws RemoteException
	{
		boolean isSuccess = false;

		try
		{	
			// The owner argument is not used: a match on the map name alone counts, with quotes in
			// the name escaped for the literal.
			String query = "select "+ getAlias("name") +" from MapDB where "+ getAlias("name") +"  = '"+escapeLiteral(mapName) + "'";
			Vector v = sqlutil.executeQuery(query, true,true);
			if( v!= null && v.size() > 0)
				isSuccess = true;

		}
		catch(SQLException e)
		{
			// A failed query gives false, the same answer as a missing map.
			e.printStackTrace();
		}
		return isSuccess;
	}

	public Vector getMapNames(String mapowner_name) throws RemoteException
	{
		try
		{
			// Returns the names of all maps whatever the owner; on SQLException the caller gets
			// null, not an empty Vector.
			String query = "select " + getAlias("name") + " from MapDB";
			return sqlutil.executeQuery(query,true,false);
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
		
	}
	
	public Vector getCustomMapNames(String mapowner_name)throws RemoteException
	{
		try
		{
			// Like getMapNames, the owner is ignored and null is returned on SQLException.
			String query = "select " + getAlias("VALUESTRING") + " from CUSTOMMAPS";
			return sqlutil.executeQuery(query,true,false);
			

		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}

	}

	public Vector getDefaultMapNames(String mapowner_name)throws RemoteException
	{
		try
		{
			String query = "select " + getAlias("VALUESTRING") +" from DEFAULTMAPS";			
			return sqlutil.executeQuery(query,true,false);
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
		
	}

	public boolean addSymbol(String symbOwnerName, String symbMapName, Properties props) throws RemoteException
	{
		return apihandle.addSymbol(symbOwnerName, symbMapName, props);
	}

	public boolean addContainer(String contOwnerName, String contMapName, Properties props) throws RemoteException
	{
		return apihandle.addContainer(contOwnerName, contMapName, props);
	}

	public boolean addLink(String linkOwnerName, String linkMapName, Properties props) throws RemoteException
	{
		return apihandle.addLink(linkOwnerName, linkMapName, props);
	}

	public boolean addGroup(String groOwnerName, String groMapName, Properties props) throws RemoteException
	{
		return apihandle.addGroup(groOwnerName, groMapName, props);
	}

	public boolean updateSymbol(String sym_owner_name, String sym_map_name, Properties tab_map_props) throws RemoteException 
	{
		return apihandle.updateSymbol(sym_owner_name, sym_map_name, tab_map_props);
	}

	public boolean updateContainer(String cont_owner_name,String cont_map_name, Properties tab_cont_props) throws RemoteException 
	{
		return apihandle.updateContainer(cont_owner_name,cont_map_name, tab_cont_props);
	}


	public boolean updateLink(String sym_owner_name, String cont_map_name, Properties tab_cont_props) throws RemoteException 
	{
		return apihandle.updateLink(sym_owner_name, cont_map_name, tab_cont_props);
	}

	public boolean updateGroup(String sym_group_name,String sym_map_name, Properties tab_group_props) throws RemoteException 
	{
		return apihandle.updateGroup(sym_group_name,sym_map_name, tab_group_props);
	}


	public boolean deleteSymbol(String sym_owner_name, String sym_map_name, String obj_name) throws RemoteException 
	{
		return apihandle.deleteSymbol(sym_owner_name, sym_map_name, obj_name);
	}

	public boolean deleteContainer(String sym_owner_name, String sym_map_name, String obj_name) throws RemoteException 
	{
		return apihandle.deleteContainer(sym_owner_name, sym_map_name, obj_name);
	}

	public boolean deleteLink(String sym_owner_name, String sym_map_name, String obj_name) throws RemoteException 
	{
		return apihandle.deleteLink(sym_owner_name, sym_map_name, obj_name);
	}

	public boolean deleteGroup(String obj_name,  String sym_owner_name, String sym_map_name) throws RemoteException 
	{
		return apihandle.deleteGroup(obj_name,sym_owner_name, sym_map_name);
	}

	public Properties getSymbolProperties(String owner_name,String map_name, String name) throws RemoteException 
	{
		String query = null;
		try{
			// If building the SQL fails, query stays null and is still passed to sqlutil.query.
			query = getSQLString("MapSymbol", map_name, name, owner_name, null);
		}catch(Exception e){e.printStackTrace();}
		Properties prop = new Properties();
		Statement stmt = null;
		ResultSet rs = null;
		try{
			stmt = sqlutil.query(query);
			rs = stmt.getResultSet();
			ResultSetMetaData metaData = rs.getMetaData();
			int numCols = metaData.getColumnCount();
			int type=0;
			String attrName = null;
			// Only the first matching row is read; with no row the result is an empty Properties.
			if(rs.next()){
				for (int i = 1; i <= numCols; i++) 
				{				
					type = metaData.getColumnType(i);
					attrName  = metaData.getColumnName(i);
					attrName = getAntiAlias(attrName);
					String value= null;
					// Under TIMESTEN, INTEGER columns go through getInt and wasNull, so a SQL NULL
					// gives no value instead of a number.
					if(NmsFEUtil.TIMESTEN && type == Types.INTEGER)
					{
						int val = rs.getInt(i);
						if(!rs.wasNull())
						{
							value = Integer.toString(val);
						}
					}
					else
					{
						value = rs.getString(i);
					}
					// NULL columns are left out, because Properties cannot hold null values.
					if(value != null)
					{
						prop.setProperty(attrName,value);
					}	
				}	
			}
		}catch(SQLException e){
			// On SQLException whatever was set so far is returned.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
				if(stmt != null)
				{
					stmt.close();
				}
			}
			catch(Exception e)
			{
			}
		}
		return prop;
	}

	public Properties getLinkProperties(String link_owner_name, String link_name, String link_map_name) throws RemoteException 
	{
		return apihandle.getLinkProperties(link_owner_name,link_name, link_map_name);
	}

	public boolean updateMap(String map_owner_name, String map_name, Properties properties) throws RemoteException
	{
		return apihandle.updateMap(map_owner_name, map_name, properties);
	}

	public boolean updateMap(String map_owner_name, String map_name, Properties symbProperties , Properties linkProperties) throws RemoteException
	{
		return apihandle.updateMap(map_owner_name, map_name,symbProperties,linkProperties);
	}

	public Vector getSymbolNamesAssociatedWithObject(String objOwnerName, String sym_map_name, String obj_name) throws RemoteException
	{
		return apihandle.getSymbolNamesAssociatedWithObject(objOwnerName, sym_map_name, obj_name);
	}

	public Object getObject(String mapowner_name, String map_name ) throws RemoteException
	{
		return apihandle.getObject(mapowner_name, map_name);
	}

	public Vector getObjects(String objOwnName,String sym_map_name, Properties properties) throws RemoteException
	{
		return apihandle.getObjects(objOwnName,sym_map_name,  properties);
	}

	public Vector getSymbolNames(String sym_owner_name,String sym_map_name) throws RemoteException
	{
		PreparedStatement stmt = null;
		Vector keyVector = null;
		ResultSet rs = null;
		Vector v =  new Vector();

		try
		{
			// Collects keys from all four map object tables in this order; each key is
			// "name\tmapName" as built by getKeyVectorFromResultSet.
			String table[]={"MapSymbol","MapContainer","MapGroup","MapLink"};
			for(int i=0;i<table.length;i++)
			{
				String query_string ="select "+getAlias("name")+","+getAlias("mapName")+" from "+table[i]+" where "+
								getAlias("mapName")+" = ?";
				// Closing the previous statement also closes its result set under JDBC, before the
				// next table is queried.
				if(stmt != null)
					stmt.close();
				stmt = getConnection().prepareStatement(query_string);
				stmt.setString(1, sym_map_name);
				rs = stmt.executeQuery();
				keyVector = getKeyVectorFromResultSet(rs);
				if(keyVector != null)
					v.addAll(keyVector);
			}
			return v;
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			// Any SQLException discards keys already gathered from earlier tables and returns
			// null.
			return null;
		}
		finally
		{
			try { if(rs != null) rs.close(); } catch(Exception e) { }
			try { if(stmt != null) stmt.close(); } catch(Exception e) { }
		}
	}


	public boolean addMap(String map_owner_name,String map_name,Properties properties, int numOfRows) 
	throws RemoteException
	{
		return apihandle.addMap(map_owner_name,map_name,properties, numOfRows);
	}

	public boolean addCustomMap(String map_owner_name,String map_name,Properties properties, Properties configRecord, int numOfRows)
		throws RemoteException
	{
		return apihandle.addCustomMap(map_owner_name,map_name,properties,configRecord,numOfRows);	
	}

	public Properties getPropertiesOfObject( String map_owner_name, String obj_name ) throws RemoteException
	{
		return apihandle.getPropertiesOfObject( map_owner_name, obj_name);
	}

	public Vector getObjectNamesWithProps( String map_owner_name, Properties properties) throws RemoteException
	{
		return apihandle.getObjectNamesWithProps( map_owner_name, properties);
	}

	public Vector getCompleteList( String map_owner_name ) throws RemoteException
	{
		return apihandle.getCompleteList(map_owner_name);
	}
	
	protected String moduleId = "Maps";

	public String getMapModuleID() {
		return moduleId;
	}

	public void setMapModuleID(String id)
	{
		this.moduleId = id;
	}




	/**
	 * TIMESTEN path: resolves the criteria to map object names per table, then fetches those
	 * objects in chunks of at most maxQuery names.
	 */
	private Vector getPropsByTokenizingNames(Vector vector,String map_name,String ownerName,String scopecri,int more) throws RemoteException,SQLException
	{

		// User properties are read once and shared by every table query below.
		Hashtable hash = executeUserString(map_name);
		if(scopecri != null)
		{
			Vector criVect = null;
			String[] mapDBName = new String[4];
			mapDBName[0] = "MapSymbol";
			mapDBName[1] = "MapLink";
			mapDBName[2] = "MapContainer";
			mapDBName[3] = "MapGroup";
			int numberOfCriteria;
			for(int i = 0; i < mapDBName.length; i++)
			{
				String mapDPClassName=new StringBuffer().append("com.adventnet.nms.mapdb.").append(mapDBName[i]).toString();
				// Gives the names of rows in this map whose objName is matched by the criteria
				// SQL; on SQLException it gives null, which tokonizeQueryResults turns into an
				// empty Vector.
				criVect = getKeysInScope(mapDBName[i], scopecri, map_name);
				criVect = tokonizeQueryResults(criVect);
				if(criVect != null && !criVect.isEmpty())
				{	
					numberOfCriteria = criVect.size();	
					for(int j=0; j< numberOfCriteria; j++)
					{
						String objNames = (String)criVect.elementAt(j);
						// more is j+1, so only the first chunk also picks up rows with a 'null' or
						// empty objName. Example: 2500 names with maxQuery 999 make chunks of 999,
						// 999 and 502, queried with more 1, 2 and 3.
						vector = getPropForMapObjects(vector,mapDBName[i],map_name,hash,ownerName,objNames, (j+1) );
					}
				}
				else
				{
					// The "null" sentinel drops the name list, so only rows with no object, 'null'
					// or '', are fetched.
					String objNames = "null";
					vector = getPropForMapObjects(vector,mapDBName[i],map_name,hash,ownerName,objNames, more );
				}	
			}
			return vector;
		}
		else
		{
			// Without criteria every row of the map from all four tables is returned.
			vector = getPropertiesForMap(vector, map_name,hash,ownerName,null, more);
			return vector;
		}
	}

	private Vector getPropertiesForMap(Vector vector, String map_name,Hashtable hash,String ownerName, String objNames , int more) throws RemoteException,SQLException
	{
		if(hash == null)
			hash = executeUserString(map_name);

		// Rows are appended in table order Symbol, Container, Link, Group, all to the same Vector.
		vector = getPropForMapObjects(vector,"MapSymbol",map_name,hash,ownerName, objNames, more);
		vector = getPropForMapObjects(vector,"MapContainer",map_name,hash,ownerName, objNames, more);
		vector = getPropForMapObjects(vector,"MapLink",map_name,hash,ownerName, objNames, more);
		vector = getPropForMapObjects(vector,"MapGroup",map_name,hash,ownerName, objNames, more);

		return vector;
	}

	private Vector getPropForMapObjects(Vector vector,String table,String map_name,Hashtable hash,String ownerName, String objNames, int more) throws RemoteException,SQLException
	{
		// Each row is tagged with a class name made from the table name, so callers can tell the
		// four kinds apart.
		String className = new StringBuffer().append("com.adventnet.nms.mapdb.").append(table).toString();
		String sqlString =getSQLString(table,map_name,null,ownerName, objNames,more);
		return executeAndfetchMapObjects(vector,hash,sqlString,className, map_name);
	}

	private Vector performScopeCriteria(String  obj_owner_name, String obj_map_name, Vector vector) 	
			throws RemoteException,SQLException
	{
		Vector criVect = null;
		// null criteria means no object filter is applied below.
		String scopecri = getScopeCriteria(obj_map_name);

		if(NmsFEUtil.ORACLE || NmsFEUtil.SOLID || NmsFEUtil.MSSQL || NmsFEUtil.SYBASE || NmsFEUtil.INFORMIX)
		{
			// Here the criteria SQL itself is passed as objNames, so each table needs one query
			// with an IN subquery.
			vector = getPropertiesForMap(vector, obj_map_name,null,obj_owner_name,scopecri, 1);
		}
		// if DB is TIMESTEN	
		else if(NmsFEUtil.TIMESTEN )
		{
			vector = getPropsByTokenizingNames(vector, obj_map_name,obj_owner_name,scopecri, 1);
		}
		// if DB is MYSQL or HSQL
		else if(NmsFEUtil.MYSQL || NmsFEUtil.HSQL)
		{
			int numberOfCriteria;
			if(scopecri != null)
			{
				// MYSQL and HSQL first run the criteria to get the object names, then query in
				// chunks; as in the TIMESTEN path, only chunk 1 (more 1) adds the null-object
				// clause.
				criVect = getObjectList(scopecri);
				criVect = tokonizeQueryResults(criVect);
				if(criVect != null && !criVect.isEmpty())
				{	
					numberOfCriteria = criVect.size();	
					for(int i=0; i< numberOfCriteria; i++)
					{
						String objNames = (String)criVect.elementAt(i);
						vector = getPropertiesForMap(vector, obj_map_name,null, obj_owner_name,objNames, (i+1));
					}
				}
				else
				{
					String objNames = "null";
					vector = getPropertiesForMap(vector, obj_map_name,null, obj_owner_name,objNames, 1);
				}	


			}
			else
			{
				vector = getPropertiesForMap(vector, obj_map_name,null, obj_owner_name,null, 1);
			}
		}
		// If no database flag matches, the Vector comes back unchanged.
		return vector;
	}
	
	// splits the names into quoted, comma separated lists of at most maxQuery entries each
	private Vector tokonizeQueryResults(Vector oldVector)
	{
		int lengthOfVector =0;
		Vector tempVector = new Vector(5);
		// No names yield an empty Vector, which callers treat as the "null" sentinel case.
		if (( oldVector == null || oldVector.isEmpty()))
		{
			return tempVector;
		}
		Enumeration enumeration = oldVector.elements();
		while (enumeration.hasMoreElements())
		{
			// Each chunk starts with the placeholder ' ' so every name can be added with a leading
			// comma. Example: names a and O'Hara give one chunk "' ', 'a', 'O''Hara'".
			String str1 = "' '";
			StringBuffer buff = new StringBuffer();
			buff.append(str1);
			// Takes at most maxQuery names per chunk; the outer loop stops once the enumeration is
			// used up.
			for(int i = 0;i<maxQuery;i++)
			{
				if( enumeration.hasMoreElements())
					buff.append(new StringBuffer().append(", '").append(escapeLiteral((String)enumeration.nextElement())).append("'").toString());
			}
			tempVector.addElement(buff.toString());	
		}
		return tempVector;
	}

	private Vector getObjectList(String scopecri) throws RemoteException,SQLException
	{	
		Vector objectVector = new Vector();
		String field[] = new String[1];
		field[0]="name";
		Properties dummyProps = new Properties();

		// A null or single-space criteria means nothing to resolve.
		if (scopecri == null || scopecri.equals(" ")) {
			return null;
		}

		if(queryGen == null){
			RelationalIfcImpl relIfc = new RelationalIfcImpl(jdbcapi);
			try{
				queryGen = new SQLQueryGenerator(con, "TopoDB", 
					"ManagedObject","TOPOUSERPROPS",relIfc);
			}catch(Exception e){
				System.err.println("Exception in the getting handle to query generator (getObjectList)  in MapSessionBean :"+e.getMessage());
				e.printStackTrace();
				return null;

			}
		}	

		// Runs the criteria against the topology tables and returns the name field of each
		// matching object.
		objectVector = queryGen.executeQuery(scopecri, field, dummyProps, true);

		return objectVector;
	}
	
	private Vector getKeysInScope(String table, String objNames, String mapName)
		throws RemoteException,SQLException
	{
		Vector keysVector = new Vector();
		// objNames is placed inside the IN list as given, here the criteria SQL from
		// getScopeCriteria, so the database evaluates it as a subquery.
		String query = "select NAME from "+table+" where ((" +
				getAlias("mapName")+"= ?) AND ("
				+getAlias("objName") +" in " +"("+objNames+")))";

		PreparedStatement stmt = null;	
		ResultSet rs = null;
		try
		{			
			stmt = getConnection().prepareStatement(query);
			stmt.setString(1, mapName);
			rs = stmt.executeQuery();		
			while(rs.next())
				keysVector.addElement(rs.getString(1));				

			return keysVector;
		}
		catch(SQLException e)
		{
			System.err.println("Exception in the getting keysInScope in MapSessionBean : "+e.getMessage());
			e.printStackTrace();
			return null;
		}
		finally
		{
			// These closes can throw SQLException out of the finally block, replacing the method's
			// result.
			if(rs!=null) rs.close();
			if (stmt != null ) stmt.close();
		}


	}

	private String getScopeCriteria(String mapName)
                 throws RemoteException,SQLException
	{
		String scopecri = null;
		String mapModuleID = getMapModuleID();
		Properties[] criRow = null; 
		try
		{
			// Criteria are looked up by module id, "Maps" unless setMapModuleID changed it, and by
			// map name.
			criRow = cvScopeAPI.getCriteria(mapModuleID, mapName);
		}catch(AuthorizationException authoe)
		{
			System.err.println(" Exception while getting the scope criteria in MapSessionBean "+authoe.getMessage());
			return null;
		}

		// No criteria rows give null, so callers apply no filter.
		if(criRow == null || criRow.length == 0)
		{
			return null;
		}

		if(queryGen == null){
			RelationalIfcImpl relIfc = new RelationalIfcImpl(jdbcapi);
			try{
				queryGen = new SQLQueryGenerator(con, "TopoDB", 
					"ManagedObject","TOPOUSERPROPS",relIfc);
			}catch(Exception e){
				System.err.println("Exception in the getting handle to query generator in MapSessionBean :"+e.getMessage());
				e.printStackTrace();
				return null;

			}
		}	

		String[] dispNames = new String[1];
		dispNames[0] = "name";
		Properties dummyProps = new Properties();

		// Turns the criteria rows into a SQL select of the name column, used later as a subquery
		// or resolved to a list of names.
		scopecri = queryGen.getSqlString(dispNames, (Properties)dummyProps, criRow, null, false);

		return scopecri;
	}

	private String getSQLString(String table, String map_name, String name,String owner_name,String objNames )
				  throws RemoteException,SQLException
	{
		// more 1 includes the null-object clause whenever objNames is given.
		return getSQLString(table,map_name,name,owner_name,objNames,1);
	}
	private String getSQLString(String table, String map_name, String name,String owner_name,String objNames, int more )
				  throws RemoteException,SQLException
	{
		String sqlString  = "";
		String alias_name = getAlias("name");
		String alias_mapName = getAlias("mapName");
		String alias_objName = getAlias("objName");
		// The chunk list is matched on objName, except under TIMESTEN, where chunks hold map
		// object names from getKeysInScope and so match the name column.
		String alias_group = "objName";
		if(NmsFEUtil.TIMESTEN)
			alias_group = "name";

		// if DB is ORACLE or TIMESTEN
		if(NmsFEUtil.ORACLE || NmsFEUtil.TIMESTEN)
		{
			// The (+) marks make ManagedObject and Network optional, so map rows without a
			// matching managed object are still returned.
			sqlString = "select "+table+".*"+", ManagedObject."+getAlias("status")+
				", ManagedObject."+getAlias("type")+
				", ManagedObject."+getAlias("managed")+
						", Network."+getAlias("discover")+
				" from "+table+", ManagedObject, Network"+
				" where ( ( ManagedObject."+alias_name+"(+)"+ "= "+table+"."+alias_objName +
                                " AND ManagedObject."+getAlias("ownerName") + 
					"(+)= "+table+"."+getAlias("ownerName")+" ) AND ( Network."+alias_name+
				"(+)= "+table+"."+alias_objName+
			       " AND Network."+getAlias("ownerName")+"(+)= "+table+"."+
			       getAlias("ownerName")+" ) AND ( "+table+"."+alias_mapName+" = '"+escapeLiteral(map_name)+"'";
		}

		else if(NmsFEUtil.MYSQL || NmsFEUtil.HSQL || NmsFEUtil.SOLID || NmsFEUtil.INFORMIX)
		{
			// LEFT JOINs keep every map row, with NULL status, type, managed and discover when
			// there is no match.
			sqlString = "select "+table+".*"+", ManagedObject."+getAlias("status")+
					", ManagedObject."+getAlias("type")+
					", ManagedObject."+getAlias("managed")+
						", Network."+getAlias("discover")+
			" from "+table+
			" LEFT JOIN ManagedObject on ( "+table+"."+getAlias("objName")+" = "+
                                "ManagedObject."+alias_name+" AND "+table+"."+getAlias("ownerName")+
                                " = ManagedObject."+getAlias("ownerName") +" )"+
			" LEFT JOIN Network on ( "+table+"."+getAlias("objName")+
				" = Network."+alias_name+" AND "+table+"."+getAlias("ownerName")+
				" = Network."+getAlias("ownerName") +" )"+
			" where ( "+table+"."+alias_mapName+" = '"+escapeLiteral(map_name)+"'";
		}
		else if(NmsFEUtil.MSSQL || NmsFEUtil.SYBASE)
		{
			// The =* joins keep every map object row, as the outer joins do in the other branches.
			sqlString = "select "+table+".*"+", ManagedObject."+getAlias("status")+
					", ManagedObject."+getAlias("type")+
					", ManagedObject."+getAlias("managed")+
						", Network."+getAlias("discover")+
			" from "+table+", ManagedObject, Network"+
			" where ( ( ManagedObject."+alias_name+"=* "+table+"."+alias_objName+" AND "+
				"ManagedObject."+getAlias("ownerName")+"=* "+
				table+"."+getAlias("ownerName")+" ) AND ( Network."+alias_name+"=* "+
				table+"."+alias_objName+" AND Network."+getAlias("ownerName")+
				"=* "+table+"."+getAlias("ownerName")+" ) AND ( "+
				table+"."+alias_mapName+" = '"+escapeLiteral(map_name)+"'";
		}
		// Example with objNames "' ', 'a'" and more 1: appends "AND (T.objName in ( ' ', 'a')  OR
		// T.objName in  ('null',''))". With more 2 the OR part is left out.
		if(objNames != null)
		{
			sqlString =sqlString + "AND (";
			if(!objNames.equals("null"))
			{
				sqlString =	sqlString + table+"."+getAlias(alias_group) + " in ( " + objNames + ") ";
				if(more == 1)
					sqlString =sqlString + " OR ";
			}
			if(more == 1)
			{
				sqlString =	sqlString + table+"."+alias_objName + " in  " + "('null','')";
			}
			sqlString =sqlString + ")";
		}
		// With a name, only that one object row of the map is selected.
		if(name != null)
		{
			sqlString=sqlString+" AND "+table+"."+alias_name+" = '"+escapeLiteral(name)+"')";
		}
		else
		{
			sqlString+=")";		// closes the bracket opened after "where"
		}
		// closes the extra bracket around the join conditions of the non LEFT JOIN queries
		if(NmsFEUtil.MSSQL || NmsFEUtil.SYBASE || NmsFEUtil.ORACLE || NmsFEUtil.TIMESTEN)
		{
			sqlString+=")";	
		}
			
		return sqlString;
	}

	/**
	 * Errors are printed and the rows gathered before the failure are still returned.
	 */
	public Vector getAllSymbolProps(String map_name, String map_owner_name)throws RemoteException
	{
		Vector vector = new Vector(10);
		try{
			vector = performScopeCriteria(map_owner_name,map_name,vector);
		}
		catch(Exception e){
			e.printStackTrace();
			System.err.println("Exception in executing the statements in getAllSymbolProps of  MapSessionBean "+e);
		}

		return vector;
	}

	private Vector executeAndfetchMapObjects(Vector vector, Hashtable hash, String query,String className, String map_name) 
	{
		ResultSetMetaData rsmd = null;
		ResultSet finalRs = null;
		Statement stmt  = null;
		try
		{
			stmt = getConnection().createStatement();
			finalRs = stmt.executeQuery(query);
			String objName = "";
			int numCols;
			rsmd  = finalRs.getMetaData();
			numCols = rsmd.getColumnCount();
			// Column types and de-aliased names are worked out once, not for every row.
			boolean[] isInt = new boolean[numCols];
			String[] colNames = new String[numCols];
			for ( int i= 0 ; i < numCols; i++)
			{
				isInt[i] = false;
				if((rsmd.getColumnType(i+1)) == Types.INTEGER)
					isInt[i] = true;
				colNames[i] = getAntiAlias(rsmd.getColumnName(i+1));
			}
			long t1 = 0;
			while (finalRs.next())
                        {
				String value;
				// The first column of the table.* part gives the object name used in the
				// user-property key.
				objName = finalRs.getString(1) ;
				String keyValue = new StringBuffer().append(objName).append("\t").append(map_name).toString();
				// The Properties from executeUserString is reused, so user properties and column
				// values end up in one object, with a column value replacing a user property of
				// the same name.
				Properties props = (Properties)hash.get(keyValue);
				if(props == null)
					props = new Properties();

				if(NmsFEUtil.TIMESTEN)
				{
					for(int j=1; j <= numCols;j++)
					{
						value = null;
						if(isInt[j-1])
						{
							int val = finalRs.getInt(j);
							if(!finalRs.wasNull())
							{
								value = Integer.toString(val);
								
							}
						}
						else
						{
							value = finalRs.getString(j);
						}
						if(value != null)
						{
							// As in getSymbolProperties, TIMESTEN NULL integers and NULL strings
							// are skipped.
							props.put(colNames[j-1],value);
						}		
					}
				}
				else
				{
					for(int j=1; j <= numCols;j++)
					{
						value = finalRs.getString(j);
						if(value != null)
						{
							props.put(colNames[j-1],value);
						}		
					}
				}
				props.put("className",className);
				vector.addElement(props);
			}
			finalRs.close(); finalRs=null;
			stmt.close();stmt=null;
			return vector;
		}
		catch(Exception e)
		{
			System.err.println("Exception in getting symbols for map "+map_name+"The exception is "+e);
			e.printStackTrace();
			// Any failure returns the Vector with the rows added before it.
			return vector;
		}
		finally
                {
                        try { if(finalRs != null) finalRs.close(); } catch(Exception e) { }
                        try { if(stmt != null) stmt.close(); } catch(Exception e) { }
                }
	}

	public Hashtable executeUserString(String map_name)
	{
		Hashtable hash =new Hashtable();
		PreparedStatement stmt  = null;
		ResultSet finalRs = null;
		try
		{
			// Builds a map from "objName\tmapName" to that object's user properties.
			String query = "select * from MAPUSERPROPS where "+ getAlias("mapName") +" = ?";
                        stmt = getConnection().prepareStatement(query);
                        stmt.setString(1, map_name);
                        finalRs = stmt.executeQuery();
			
			
				while(finalRs.next())
                        	{
					   
                                // Column 1 serves as the object name and column 2 as the map name,
                                // matching the key format used by executeAndfetchMapObjects.
                                String ownerName = finalRs.getString(1);
                               
                                String objName = ownerName;
                                String mapName = finalRs.getString(2);
                                String key = new StringBuffer().append(objName).append("\t").append(mapName).toString();

				// Column 3 is read but not used.
				finalRs.getString(3);
                                String propertyName = finalRs.getString(4);
                                propertyName = getAntiAlias(propertyName);
                                String value = finalRs.getString(5);
					
					// Rows with a NULL value add nothing.
					if(value == null)
					{
						continue;
					}
           
				   	if(hash.get(key) != null)
                                	{
                                        	Properties prVal =(Properties)(hash.get(key));
                                        	prVal.put(propertyName,value);
                                	}
                                	else
                                	{
                                        	// The first property for a key creates the entry and
                                        	// also stores the object name under "name".
                                        	Properties properties  = new Properties();
                                        	properties.put("name",objName);

						 if(value.equalsIgnoreCase("NULL"))
						{
							value = "";
							}

                                        	properties.put(propertyName,value);
                                        	hash.put(key,properties);
                                	}
                        	}
                	}
			catch(Exception e)
			{
				// On error the message is printed and the properties gathered so far are returned.
				System.err.println("Exception in getting user properties  "+e);
				
			}
			
			finally
			{
				try { if(finalRs != null) finalRs.close(); } catch(Exception e) { }
				try { if(stmt != null) stmt.close(); } catch(Exception e) { }
			}

        		return hash;

		}
	private String getAlias(String tableName) throws RemoteException{
		// Maps a logical column name to this database's column name; getAntiAlias maps it back.
		return jdbcapi.getAlias(tableName);

	}

	private String escapeLiteral(String value)
	{
		if(value == null)
			return null;
		String escaped = value;
		// MySQL treats backslash as an escape in string literals by default, so it is doubled
		// before quotes are. Example: a'b\c gives a''b\\c on MYSQL and a''b\c elsewhere.
		if(NmsFEUtil.MYSQL)
			escaped = escaped.replace("\\", "\\\\");
		return escaped.replace("'", "''");
	}
	
	private String getAntiAlias(String tableName) throws RemoteException{
		return jdbcapi.getAntiAlias(tableName);

	}
	private Vector getKeyVectorFromResultSet( ResultSet rs) throws SQLException
	{
		Vector keyVector = new Vector();
		String value = null;
		try
		{
			int numColumns = rs.getMetaData().getColumnCount();
			while(rs.next())
			{
				value = rs.getString(1);
				for(int k=2; k <= numColumns; k++)
				{
					// Joins column 1 with each later column by tabs, skipping the literal string
					// "NULL". Example: a row (r1, m1) gives "r1\tm1".
					if(!rs.getString(k).equals("NULL"))
						value = new StringBuffer().append(value).append("\t").append(rs.getString(k)).toString();
				}
				keyVector.addElement(value);
			}
			return keyVector;
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			// On SQLException the keys read so far are returned, not null.
			return keyVector;
		}
	}

}
