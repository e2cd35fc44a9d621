package com.adventnet.appmanager.db;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**This class is a wrapper for the ConnectionPool. The reason why the connection pool factory is wrapped is to override the functions so that 
 * It will be called as AMCONNECTION.executeQueryStmt(sql_string) Only one additional call to get the connection pool is needed. This 
 * 	is inline with the NMS connection pool. 
 */
public class AMConnectionPool {

	private static ConnectionPool cp = null;
	private static int qryindex = 0;
	private static boolean repairinProgress = false;
	private static ConnectionPool cp1 = null;
	private static ConnectionPool cp2 = null;
	private static ConnectionPool servicecp = null;
	private static ConnectionPool trafficcp = null;
	private static ConnectionPool it360cp = null;
	private static ConnectionPool networkscp = null;
	private static final ThreadLocal<String> product = ThreadLocal.withInitial(() -> "apm");
	private static String dbserver ="mysql";
    private static Logger logger = null;
    private static int trackcount=0;
    private static volatile boolean refreshInProgress = false;
	
	static
	{
	   
		try
		{
			getInstance();
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	    
		
	}
	private static AMConnectionPool instance = new AMConnectionPool();
	/** Static function to get an instance. Used to get the instance for the singleton class.
	 **/
	public static AMConnectionPool getInstance()
	{
		try
		{
			// Returns at once only when all three base pools exist. Otherwise the config is read
			// again and only the pools that are still null are built.
			if(cp != null && cp1 != null && cp2 != null)
			{
				return instance;
			}
			
			// The path is relative to the working directory, so the process must be started from
			// the directory that contains conf.
			String databaseparamasconf = 
				System.getProperty("user.dir") + File.separator
				+ "conf" + File.separator + "database_params.conf";
			DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
			String mysqlurl = dbpp.getURL();
			String username = dbpp.getUserName();
			String password = dbpp.getPassword();
			String drivername = dbpp.getDriverName();
			dbserver = dbpp.getDatabaseName();
			// A literal "null" string in the config counts as no user name, the same as a missing
			// value. The password below follows the same rule.
			if(username == null || username.equalsIgnoreCase("null"))
			{
				username = "";
			}
			if(password == null || password.equalsIgnoreCase("null"))
			{
				password = "";
			}
			if (cp1 == null) {

				// cp1 serves queries from http threads for the default product. The same pool is
				// also built by getInstance(dataconf, module) for unknown module names.
				cp1 = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 5, null);

			}
			if (cp2 == null) {

				// cp2 serves only threads whose name starts with "Archiving".
				cp2 = new ConnectionPool(mysqlurl, username, password, drivername, false, 0, 2, null);
			}
			if(cp == null)
			{
			
				// cp comes from the NMS relational API. The query log handler is attached only
				// here, the first time cp is assigned, so it is added once.
				cp = NmsUtil.relapi.getConnectionPool();
				try{
		                  logger = Logger.getLogger(AMConnectionPool.class.getName());
		  			 
		 			String logDir = System.getProperty("user.dir")+File.separator+ ".."+File.separator+"logs"+File.separator;
		 			if(OEMUtil.getOEMString("product.name")!= null && OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
		 				logDir =  Constants.logsDirectory;
		 				}
		 			// This writes up to 10 rotating files of about 1,000,000 bytes each, appending
		 			// across restarts. %u keeps concurrent processes apart and %g numbers the
		 			// generations.
		 			FileHandler fh = new FileHandler(logDir+"swissql%u%g.log", 1000000,10, true);
		 			fh.setFormatter(new SimpleFormatter());
		 			logger.addHandler(fh);
		 			// This keeps query log lines out of the root handlers and the console.
		 			logger.setUseParentHandlers(false);

		 		}
		 		
		 		catch(IOException e){
		 			e.printStackTrace();
		 		}
 			
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return instance;
	}
	/** executeQueryStmt function To call the executeQueryStmt of the connection pool. This call returns a result set. Use this function to get values 
	 * from the database. Note that the function does not return the connection to the connection pool. This has to be done by the 
	 * caller by calling the closeStatment() in the AMConnectionPool. 
	 */
	public static ResultSet executeQueryStmt(String qry, boolean swissql) throws SQLException
	{
		return executeQueryStmt(qry);
	}

	public static int executeUpdateStmt(String qry, boolean swissql) throws SQLException
	{
		return executeUpdateStmt(qry);
	}
	/**This function process the sql query using connection pool 
	 *     @param Database query
	 */
	public static  ResultSet executeQueryStmt(String qry) throws SQLException
	{

		// The pool is chosen by thread name. "http" threads use a module pool or cp1, "Archiving"
		// threads use cp2, and all others use cp.
		String name = Thread.currentThread().getName(); 		
		Connection con=null;
		Connection con1=null;
		Connection con2=null;
		long start=System.currentTimeMillis();
		ResultSet rs=null;
		try
	    	{ 		if(name.startsWith("http"))
			{     long starttime=System.currentTimeMillis();
				
					if(Constants.trackQuery == true) {
						trackcount++;
						logger.log(Level.SEVERE,"[ URI  "+name + " ] [ COUNT  "+trackcount+ " ]\n  "+qry);
						
					}
					// On MySQL the statement is created directly on a pooled connection. Other
					// servers go through the pool's own executeQueryStmt.
					if(dbserver.equalsIgnoreCase("mysql"))
					{
						if(product.get().equals("servicedesk")) {
							con=servicecp.getConnection();
						}
						else if(product.get().equals("console")){
							con=it360cp.getConnection();
						}
						else if(product.get().equals("networks")){
							con=networkscp.getConnection();
						}
						else if(product.get().equals("netflow")){
							con=trafficcp.getConnection();
						}
						else {
							con=cp1.getConnection();
						}
						rs=con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(qry);
					}else
					{ if(product.get().equals("servicedesk")) {
							rs=servicecp.executeQueryStmt(qry);
					}
					else if(product.get().equals("console")){
						rs=it360cp.executeQueryStmt(qry);
					}
					else if(product.get().equals("networks")){
						rs=networkscp.executeQueryStmt(qry);
					}
					else if(product.get().equals("netflow")){
						rs=trafficcp.executeQueryStmt(qry);
					}
					else {
						rs=cp1.executeQueryStmt(qry);
					}
					}	
					// The module chosen through getInstance(dataconf, module) applies only to the calling
					// thread, to its next query here. After that the choice falls back to "apm".
					product.set("apm");
					if(Constants.trackQuery == true) {
						logger.log(Level.SEVERE,"[Query End TimeTaken ]  "+ (System.currentTimeMillis()-starttime)+"\n");
						
					}							
			}
			else if(name.startsWith("Archiving"))	{
				if(dbserver.equalsIgnoreCase("mysql"))
				{
					con2 = cp2.getConnection();
					rs = con2.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,	ResultSet.CONCUR_READ_ONLY).executeQuery(qry);	
				}else
				{	rs = cp2.executeQueryStmt(qry);	
				}
			}else
			{
			if(dbserver.equalsIgnoreCase("mysql"))
			{
				con1 = cp.getConnection();
				rs = con1.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,	ResultSet.CONCUR_READ_ONLY).executeQuery(qry);	
			}else
			{	rs = cp.executeQueryStmt(qry);	
			}
			}
		try {
		   long qrytime=System.currentTimeMillis() - start;
		    // Queries slower than 60000 ms (one minute) go to the diagnostic log. A failure while
		    // logging never affects the returned result.
		    if(qrytime >60000){
		        Constants.logDiagnosticInfo(new Date()+" "+qry+" TimeTaken "+qrytime);
		    }	
		

		 }catch(Exception exc){
		     System.out.println("Unable to log slow query "+exc.getMessage());
			}
		 return rs;
		}
		catch(SQLException s)
		{
			product.set("apm");
			String message = s.getMessage();
			System.out.println(" Query "+qry);
			
			// Duplicate-key errors are not logged, but they still go through handleErrors.
			if ((message != null) && ((message.indexOf("Cannot insert duplicate key") != -1) ||
					(message.indexOf("Duplicate key") != -1))) {
			} else {

				logger.log(Level.SEVERE,"[SQL ERROR] "+qry,s);
			}
			// A non-null result is a successful retry from handleErrors. Without one, the original
			// SQLException is rethrown.
			ResultSet result=handleErrors(qry, message,false);
			if (result!=null) return  result;
			throw s;
		}
		   catch(NmsStorageException ex){
			product.set("apm");
		   String msg= ex.getMessage();
		    System.out.println("NMS Storage exception  Query in AMConnection pool"+qry) ;
		    
		   logger.log(Level.SEVERE,"[NMS STORAGE : SQL ERROR] "+qry,ex);
		   ex.printStackTrace();
		   // The storage exception is rethrown as an SQLException that keeps only the message.
		   throw new SQLException(ex.getMessage());
		  }
		   
		catch(Throwable exc)
		{
			product.set("apm");
			exc.printStackTrace();
			String message = exc.getMessage();
			if ((message!=null) && ((message.indexOf("Cannot insert duplicate key") != -1) ||
					(message.indexOf("Duplicate key") != -1))) {
			} else {
				logger.log(Level.SEVERE,"[SQL ERROR] "+qry,exc);
			}
			handleErrors(qry, message,false);	
		// For failures other than SQLException, callers get an SQLException with the same message.
		throw new SQLException(message);
			
		}
	
	}
	/** executeUpdate function Used to call the JDBC exedeUpdateStmt function in the ConnectionPool. Use this
	 *function to insert and update values in the database. Use this function when no result set needs to be returned.
	 */
	public static int executeUpdateStmt(String qry) throws SQLException
	{
		
		String name = Thread.currentThread().getName(); 
		int i=0;
	    try {
 		long start=System.currentTimeMillis();
		// For updates, threads that are neither archiving nor module-selected use cp, not cp1.
		if(name.startsWith("Archiving"))
		{
				if(dbserver.equalsIgnoreCase("mysql"))
				{  i=runUpdate(cp2.getConnection(), qry);
					
				}
				else
				{
					i=cp2.executeUpdateStmt(qry);
				}
			}
			else
			{
				// On MySQL every module has its own pool. On other servers only servicedesk is
				// routed, and every other module goes to cp.
				if(dbserver.equalsIgnoreCase("mysql"))
				{
					if(product.get().equals("servicedesk")) {
						i=runUpdate(servicecp.getConnection(), qry);
					}
					else if(product.get().equals("console")){
						i=runUpdate(it360cp.getConnection(), qry);
					}
					else if(product.get().equals("networks")){
						i=runUpdate(networkscp.getConnection(), qry);
					}
					else if(product.get().equals("netflow")){
						i=runUpdate(trafficcp.getConnection(), qry);
					}
					else {
						i=runUpdate(cp.getConnection(), qry);
					}
				}
				else
				{	if(product.get().equals("servicedesk")) {
							i=servicecp.executeUpdateStmt(qry);
						}	
					else
					{	i=cp.executeUpdateStmt(qry);

					}
				}
			// The product selection is reset only on the non-archiving path.
			product.set("apm");
			}	
			
	    try {
		long qrytime=System.currentTimeMillis() - start;
		   if(qrytime >60000){
		      Constants.logDiagnosticInfo(new Date()+" "+qry+" TimeTaken "+qrytime);
		   }	
		} catch(Exception exc){
		       System.out.println("Unable to log slow query "+exc.getMessage());
			
		}
	    return  i;
		}
	catch(SQLException s)
	{
		product.set("apm");
		String message = s.getMessage();
		if ((message != null) && ((message.indexOf("Cannot insert duplicate key") != -1) ||
				(message.indexOf("Duplicate key") != -1))) {
		} else {
			s.printStackTrace();
		logger.log(Level.SEVERE,"[SQL ERROR ] "+qry,s);
		}
		// After an EOFException the update is re-run once on cp and its count is returned.
		if(message != null && message.indexOf("java.io.EOFException") != -1){
			return runUpdate(cp.getConnection(), qry);
		}
		// handleErrors may re-run the update on cp. The original exception is still thrown
		// afterwards.
		handleErrors(qry, message,true);
		throw s;
	  }
	catch(Throwable exc)
	{     
		product.set("apm");
	   	exc.printStackTrace();
		String message = exc.getMessage();
		if ((message!= null) && ((message.indexOf("Cannot insert duplicate key") != -1) ||
				(message.indexOf("Duplicate key") != -1))) {
		} else {
		 logger.log(Level.SEVERE,"[SQL ERROR] "+qry,exc);
		}
		handleErrors(qry, message,true);
	}
	// -1 is returned only when a non-SQL throwable was caught.
	return -1;
	
	}


	private static int runUpdate(Connection con, String qry) throws SQLException {
		Statement st = con.createStatement();
		try {
			return st.executeUpdate(qry);
		} finally {
			st.close();
		}
	}

	public static Connection getConnection(){
		return cp.getConnection();
	}


	
	
	/**executeBatch is a wrapper for the executeBatch on the PrepparedStatement in the connection Pool
	 * \param pt is the preparedStatement
	 *\return array of the ints
	 *\sa executeQuery
	 **/
	public static int[] executeBatch( PreparedStatement pt)
   	throws NmsStorageException,UserTransactionException
    	{
		return cp.executeBatch(pt);
    	}
  /**getPreparedStatement is a wrapper for the prepared statements in teh connection pool
   *\param qry the sql 
   *\return a prepared statement from the connection Pool
   *\sa getPreparedStatementID
   **/
	public static PreparedStatement getPreparedStatement( String qry) 
	throws NmsStorageException, UserTransactionException 
	{
		return cp.getPreparedStatement(qry);
	
	}
  /**executeQuery is wrapper for the executeQuery in the ConnectionPool
   *\param preparedStatement 
   *\return resultset
   *\sa getPreparedStatement
   **/
	public static ResultSet executeQuery( PreparedStatement ps)
    	throws NmsStorageException,UserTransactionException
	{
		return cp.executeQuery(ps);
	}
/**query is iwrapper that calls the query method in the ConnectionPool
 *\sa query
 **/
	public static Statement query( String qry, boolean isQuery) 
	throws NmsStorageException, UserTransactionException
	{
		return cp.query(qry, isQuery);
	}
/**
.getPreparedStatementID iswrapper that calls teh getPreparedStatementID inteh connection pool
*\param qry
*\return pool index
*\sa fetchPreparedStatement
*\sa returnPreparedStatement
**/
  public static int getPreparedStatementID( String qry)
	{
		return cp.getPreparedStatementID(qry);
	}
/**
.fetchPreparedStatement is wrapper that call fetchPreparedStatement in the ConnectionPool
i*\sa getPreparedStatementID
 **/
	public static PreparedStatementWrapper fetchPreparedStatement(int pos)
   	 {
		return cp.fetchPreparedStatement(pos);
	}
 /**returnPreparedStatement is wrapper that call  the returnPreparedStatement in the ConnectionPool
 /*\sa getPreparedStatementID
  *\sa returnPreparedStatement 
  **/
	public static void returnPreparedStatement(PreparedStatementWrapper psw)
	{
		cp.returnPreparedStatement(psw);
	}

  /** getMetaData is wrapper that call metadata in the ConnectionPool to get metadata about the database
  */
  	public static DatabaseMetaData getMetaData()
   	throws SQLException, UserTransactionException
   	{
		return cp.getMetaData();
	}

    /**
     * This method has to be called, when AppManager finds it 
     * self running without NMS. This can be used to create a connectionPool.
     * If ConnectionPool is already created, then the old connectionPool will be used.
     */
    public static AMConnectionPool getNewConnectionPool( String url, String username, 
                                                                  String password, String drivername) 
    throws NmsStorageException
    {
		// A pool is created only when none exists. A second call keeps the existing cp and just
		// prints a notice.
		if (cp == null) {
			cp = new ConnectionPool(url, username, password, drivername);
			cp.createConnection(0,1);
			// The maintainer uses this query to keep connections alive, so the ManagedObject table
			// must exist.
			cp.startConnectionMaintainer("select count(*) from ManagedObject");
			return getInstance();
		}

        System.out.println("AMConnectionPool : New connection Called. Should be called only if not inside NMS.");
        return getInstance();
    }
    /**
     * This method will be called when connection fails for the first time
     */
		
		public static void refreshConnectionPool()
		{
			try{
	      // Calls made while a refresh is running return at once without refreshing.
	      synchronized (AMConnectionPool.class){
		  if (refreshInProgress){
		      return;
		  }
		  refreshInProgress = true;
	      }
		  System.out.println("REFRESHING CONNECTIONS ");
		  if(cp != null)
		  cp.refreshConnectionPool();
		  if (cp1 != null)
		  cp1.refreshConnectionPool();
		  if (cp2 != null)
		  cp2.refreshConnectionPool();
	    //Adding additional delay for cp1,cp,cp2 connection to be refresh.
		  Thread.sleep(5000);
		  refreshInProgress = false;
		  System.out.println("REFRESHING CONNECTIONS end s");
		}
		catch(Exception exc)
		{
			refreshInProgress = false;
			exc.printStackTrace();
		}
	}
	/**
	 * Exits the JVM on Windows when the database server has terminated, so that the application gets restarted.
	 */


	private static void restartAM(){
		synchronized (AMConnectionPool.class) {
			   final String osName = System.getProperty("os.name");
			   // The JVM exits with status 1 only on Windows. On other systems this method does
			   // nothing.
			   final boolean isWindows = (osName.startsWith("Windows") || osName.startsWith("windows"));
			try {
				if(isWindows){
					System.out.println("Invoking System exit");
					Constants.logDiagnosticInfo(new Date() + "Mysql Server is terminated. Hence restarting Applications Manager");
					System.exit(1);
				}
			 } catch(Exception exc){
				exc.printStackTrace();
			}
		}
	}


	/**
	 * This method will check whether mysql is stable or not by creating a local connection.
	 * 
	 */
	private static synchronized boolean isMysqlStable(){
		  // This opens and closes a fresh connection with the configured URL and credentials. Any
		  // exception, including a failure to load the driver, yields false.
		  boolean convalid=true;
			   try{
				String databaseparamasconf = 
					System.getProperty("user.dir") + File.separator
						+ "conf" + File.separator + "database_params.conf";
				DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
				String mysqlurl = dbpp.getURL();
				String username = dbpp.getUserName();
				String password = dbpp.getPassword();
				Class.forName("org.gjt.mm.mysql.Driver");
				Connection con = DriverManager.getConnection(mysqlurl,username,password);
				try {
					if (con !=null) con.close();
				}catch(Exception exc){}
                            }catch(Exception exc){
				exc.printStackTrace();
				convalid=false;
			    }
			 
			 return convalid;
				    }


	/**
			 * To repair the corrupted tables data.		 
	 *    @param App Manager sql query and error message
	 */

	private static ResultSet handleErrors(String qry, String message, boolean isDML){
			try {
				// For "Can't open file" or .MYI errors, the tables named in the message are
				// repaired first. The query is then retried once on cp.
				if(message != null && (message.indexOf("Can't open file") != -1 ||   message.indexOf(".MYI") != -1)){
					RepairTables.RepairTable(message,false);
					if(isDML){
						runUpdate(cp.getConnection(), qry);
						return null;
					}
					return cp.getConnection().createStatement().executeQuery(qry);
				}
				else
				if(!isDML && message != null && message.indexOf("java.io.EOFException") != -1){
					// On EOFException a query is retried once on cp; executeUpdateStmt re-runs an
					// update itself.
 					return cp.getConnection().createStatement().executeQuery(qry);
				}
			else 
				{
				String tempfilefailmsg = "Can't create/write to file ";
				if(message != null && message.indexOf(tempfilefailmsg) != -1)
				{
					List matchList = new ArrayList();
					// This splits the message into bare words, "double-quoted" strings or
					// 'single-quoted' strings. The third match is taken as the temp file name.
					Pattern errpattern = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'"); 
					Matcher match = errpattern.matcher(message);
					boolean result = match.find();
					while (result) {
						 matchList.add(match.group());
					 result = match.find();
					}

					 //fetching the temp file name here
					String filename = null ;
					if (matchList.size() >2){
						 filename = (String)matchList.get(2);	
					}

					String apmhome = System.getProperty("webnms.rootdir");
					// The file name is resolved under the mysql/bin directory of webnms.rootdir.
					File deltempfile = new File(apmhome + File.separator +"mysql"+ File.separator +"bin"+File.separator +filename);
					logger.log(Level.SEVERE, " The temp file "+apmhome+File.separator+"mysql"+File.separator+"bin"+filename+" is deleted");
					deltempfile.delete();
				}
			}
			// repairinProgress keeps a second error 134 from starting another sweep over all
			// corrupted tables while one is running.
			if((message!=null) && (repairinProgress==false) && message.indexOf("Got error 134 from storage engine")!=-1){
					repairinProgress =true;
					try {
					Vector corruptedtables =   RepairTables.getCorruptedTables();
					if(corruptedtables.size()>0){
									for(int k=0; k<corruptedtables.size(); k++){
										String table = (String)corruptedtables.get(k);
										RepairTables.RepairTable(table,true);
									}
								}
					} finally {
					repairinProgress = false;
					}
					}

				// This check runs after the branches above, whatever they did.
				if(Constants.isDBRefreshEnabled)
					{
					 // When a link failure is reported and a fresh connection also fails, the
					 // process exits (on Windows). Otherwise all pools are refreshed.
					 if(message != null && message.indexOf("Communication link failure") != -1)
							{
							    if(isMysqlStable() == false){
								   restartAM();
								}
								refreshConnectionPool();
							}
						else if(message != null && (message.indexOf("Connection object is closed") == -1) && (message.indexOf("Connection reset") != -1))
							{
							}
						

					 if ((message !=null)	&& (message.indexOf("Attempted reconnect 3 times") !=-1)) 
					     if(isMysqlStable() == false)
					     {
					         restartAM();
					     }
					}
				}
			 catch (Exception exc){
				exc.printStackTrace();
			}
		return null;
	}

	public static void closeStatement(ResultSet rs){
		try {
			
			if(rs != null)
			{
				// On mssql only the result set is closed. Elsewhere its statement is closed, which
				// under JDBC also closes the result set.
				if((System.getProperty("am.dbserver.type") != null) && System.getProperty("am.dbserver.type").equalsIgnoreCase("mssql")){
					rs.close();	
				}
				else{
					rs.getStatement().close();
				}
				
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void startTracking()
	{
		trackcount = 0;
	}
	
	public static void stopTracking()
	{
		trackcount = 0;
	}
	
	public static String getQueryCount()
	{   int tempCount = trackcount;
	    trackcount = 0 ;
		return tempCount+"";
	}

	 public static AMConnectionPool getInstance(String dataconf,String module) {
		 try{
			 // product is set for the calling thread before the file is checked, so it stays set
			 // even when null is returned.
			 product.set(module);
			 	 	 
			 	 String confpath = dataconf;
				 Properties CP = new Properties();
				 
				 if(new File(confpath).exists() )
				 {
					 
						 FileInputStream confin = new FileInputStream(confpath);
						 try {
							 CP.load(confin);
						 } finally {
							 confin.close();
						 }
						 // The pool URL comes from the "url" property of this file. User, password
						 // and driver come from DBParamsParser reading the same file.
						 String mysqlurl = CP.getProperty("url");
						 
						 File databaseparamconf = new File(confpath);
						 
						 DBParamsParser dbpp = DBParamsParser.getInstance(databaseparamconf);
						 logger.log(Level.INFO,"The path of dbparamparser########## "+databaseparamconf);
							logger.log(Level.INFO,"The path of dbparamparser########## "+dbpp.getURL());
						
						 String username = dbpp.getUserName();
						 String password = dbpp.getPassword();
						 String drivername = dbpp.getDriverName();
						  dbserver = dbpp.getDatabaseName();
				
					if(username == null || username.equalsIgnoreCase("null"))
					{
						username = "";
					}
					if(password == null || password.equalsIgnoreCase("null"))
					{
						password = "";
					}
				
					
					// Each module pool is built once. Later calls with the same module just return
					// the instance.
					if(product.get().equals("servicedesk")) {
						if(servicecp != null){
							return instance;
						}
						servicecp = new ConnectionPool(mysqlurl, username, password, drivername,false,0,5,null);
						
					}
					else if(product.get().equals("console")) {
						if(it360cp != null){
							return instance;
						}
						it360cp = new ConnectionPool(mysqlurl, username, password, drivername,false,0,5,null);
						
					}
					else if(product.get().equals("networks")) {
						if(networkscp != null){
							return instance;
						}
						networkscp = new ConnectionPool(mysqlurl, username, password, drivername,false,0,5,null);
						
					}
					else if(product.get().equals("netflow")) {
						if(trafficcp != null){
							return instance;
						}
						trafficcp = new ConnectionPool(mysqlurl, username, password, drivername,false,0,5,null);
						
					}
					else {
						if(cp1 != null){
						return instance;
						}
					cp1 = new ConnectionPool(mysqlurl, username, password, drivername,false,0,5,null);
					}
					
					
			
				 
				 }else {
					 logger.log(Level.SEVERE,"Attention : File not found : "+dataconf);
					 // Callers must handle null when the config file does not exist.
					 return null;
				 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
    	return instance;
	
	    }
}
