/*
 * Pulls transaction traces from a remote agent over a socket and stores them in the AM_WTA tables.
 * getCollectedData blocks overlapping runs and seeds in-memory ID counters from the current table
 * maxima. getDataFromAgent then checks the agent's version, sends the resource's configuration and
 * reads Hashtable batches keyed by URL, handing each to storeData. storeData first resolves or
 * creates keyword, argument, URL and method-identifier IDs, because the transaction,
 * method-instance, argument-value and call-tree rows inserted afterwards refer to them. The max-ID
 * fields and the batch counters are instance state shared by all of these steps.
 */
package com.adventnet.appmanager.server.wta.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.wta.agent.MethodIdentifier;
import com.adventnet.appmanager.wta.agent.TransactionStats;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Implements the collection interface; each instance keeps per-run state in its fields, and
 * isRunning makes a call that arrives during a run return null at once.
 */
public class WTADataCollector implements ApplnDataCollectionInf {
    /**
     * Set near the top of getCollectedData and cleared before each of that method's return
     * statements.
     */
    private boolean isRunning = false;

    
    String selectUrlStr;
    String selectMethodSQL;
    int selectClass;
    /**
     * Highest IDs known per table, reloaded from the database at the start of each run and
     * pre-incremented before each insert, so a new row gets max+1. Example: if the largest
     * TRANSACTIONID is 41, the first transaction stored in this run gets 42.
     */
    private long maxkeywordid = 0;
    private long maxtransid = 0;
    private long maxmethodid = 0;
    private long maxmethinsid = 0;
    private long maxargid = 0;
    /**
     * Pool IDs for the prepared inserts registered in the constructor; later code passes them to
     * fetchPreparedStatement and returns the wrapper afterwards.
     */
    private int pcmapid;
    private int atmid;
    private int minsid;
    private int argvalid;
    private int mtreeid;
    /**
     * Maps each TYPE text in AM_WTA_ClassType to its ID, loaded once in the constructor;
     * getMethodIdentifierID uses it to turn a stat's type text into the value stored for a package
     * and class pair.
     */
    HashMap classTypes = new HashMap();
    /**
     * Number of names per IN list in getKeyWordFromDB; 120 keywords are looked up in three queries
     * of 50, 50 and 20 names.
     */
    private static final int MAX_WHERE = 50;
    /**
     * Rows that may pile up in a createBatch batch before it is executed in the middle of a tree
     * walk.
     */
    private static final int MAX_BATCH = 1000;
	/**
	 * Holds the last version string the agent returned to getVersion.
	 */
	String version = null;

    /**
     * Registers the insert statements with the pool, then loads the class types and the
     * threshold-mapper statement; each lookup catches its own exception, so a failure leaves
     * classTypes empty or atmid at its default and construction still finishes.
     */
    public WTADataCollector() {
    	pcmapid = AMConnectionPool.getPreparedStatementID("insert into AM_PARENTCHILDMAPPER (PARENTID,CHILDID) values (?,?)");
    	minsid = AMConnectionPool.getPreparedStatementID("insert into AM_WTA_MethodInstance (ID,TRANSACTIONID,INVOCATIONTIME,METHODIDENTIFIERID,THREADID,INCLUSIVETIME,EXCLUSIVETIME,STATUS,EXCEPTIONMESSAGE) values (?,?,?,?,?,?,?,?,?)");
    	argvalid = AMConnectionPool.getPreparedStatementID("insert into AM_WTA_ArgumentValue (METHODINSTANCEID,INVOCATIONTIME,ARG_INDEX,VALUE) values (?,?,?,?)");
    	mtreeid = AMConnectionPool.getPreparedStatementID("insert into AM_WTA_MethodTree (PARENTID,CHILDID,INVOCATIONTIME) values (?,?,?)");
    	PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
    		ps = AMConnectionPool.getPreparedStatement("select * from AM_WTA_ClassType");
    		rs = ps.executeQuery();
    		while(rs.next())
    		{
    			classTypes.put(rs.getString("TYPE"),rs.getString("ID"));
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		closeSet(rs);
    		closeStatement(ps);
    	}
    	try
        {
    		// Each matching row registers a statement with its THRESHOLDCONFIGURATIONID written
    		// into the SQL text, so getURLID binds only the ID; with several rows atmid ends up
    		// holding the statement for the last one.
    		ps = AMConnectionPool.getPreparedStatement("select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=8008");
    		rs = ps.executeQuery();
    		while(rs.next())
    		{
    			atmid = AMConnectionPool.getPreparedStatementID("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (?,8008,"+rs.getString("THRESHOLDCONFIGURATIONID")+")");
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		closeSet(rs);
    		closeStatement(ps);
    	}
    }

    /**
     * Does nothing; fixed setup happens in the constructor, and per-run state is reset in
     * getCollectedData.
     */
    @Override
	public void initialize(String resId) {
    }
    
    /**
     * Always returns null: the collected data is written to the database instead of being returned
     * to the framework.
     */
    public ApplnData[] getCollectedData(CollectData collectData) {
        
        // A call made while an earlier run is still in progress is skipped rather than queued.
        if (isRunning) return null;
        isRunning = true;

        // Reloaded on each run so new IDs continue after rows written by earlier runs; this
        // happens before the unmanaged and maintenance checks.
        maxtransid = getMaxID("TRANSACTIONID","AM_WTA_Transaction");
        maxmethodid = getMaxID("ID","AM_WTA_MethodIdentifier");
        maxmethinsid = getMaxID("ID","AM_WTA_MethodInstance");
        maxkeywordid = getMaxID("ID","AM_WTA_KeyWord");
        maxargid = getMaxID("ARGID","AM_WTA_Argument");
        ResourceConfig obj = null;
		try
		{
			// If collectData is not a ResourceConfig, the cast exception is printed and obj stays
			// null.
			obj = (ResourceConfig)collectData;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// An unmanaged resource, or one under maintenance for attribute 8000 at this moment, is
		// skipped without contacting the agent.
		if (DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))) 
		{
            isRunning = false;
            return null;
        }
        if(DataCollectionControllerUtil.underMaintenance(obj.getresourceID(),8000, System.currentTimeMillis()))
		{
			isRunning = false;
			return null;
		}
        int resID = obj.getresourceID();
        System.out.println("Memory Start -> Total "+Runtime.getRuntime().totalMemory()+" Free "+Runtime.getRuntime().freeMemory());
        long start = System.currentTimeMillis();
        try
        {
			long t2 = System.currentTimeMillis();
			// getDataFromAgent both talks to the agent and stores each batch; any exception it
			// throws, including the one raised when no agent answers, is printed here and not
			// passed to the caller.
			getDataFromAgent(resID,start);
			System.out.println("Memory End -> Total "+Runtime.getRuntime().totalMemory()+" Free "+Runtime.getRuntime().freeMemory());
			System.out.println("WTADataCollector: Total time for data collection = " + (System.currentTimeMillis()-t2));
        }
        catch (Exception e) 
		{
        	System.out.println("WTADataCollector : Error collecting data "+e);
			e.printStackTrace();
		} 
		
		isRunning = false;    
		return null;
    }

    
    /**
     * hash maps each URL to the root TransactionStats of its call tree. The steps follow the
     * foreign-key order: keyword IDs, then argument IDs (which need keyword IDs), URL IDs, method
     * identifiers (which need both), transactions (which need URL IDs) and last the method
     * instances. An empty table returns before any database work or RCA.
     */
    private void storeData(int resID, Hashtable hash, long start) {
   	int len = hash.keySet().size();
   	if(len == 0) {
   	    return;
   	}
   	ArrayList plist = new ArrayList();
   	ArrayList clist = new ArrayList();
   	ArrayList mlist = new ArrayList();
   	ArrayList alist = new ArrayList();
   	ArrayList urllist = new ArrayList();
   	Enumeration iter = hash.keys();
   	while(iter.hasMoreElements()) {
   	    String url = (String)iter.nextElement();
   	    urllist.add(url);
   	    TransactionStats stats = (TransactionStats)hash.get(url);
   	    // Walks each tree and collects the distinct package, class and method names, plus each
   	    // distinct parameter signature, into alist.
   	    getKeyWords(stats,plist,clist,mlist,alist);
   	}
   	// Keyword lookups are by NAME alone, so the package, class and method lists are merged for a
   	// single query pass.
   	ArrayList allkeywords = new ArrayList();
   	allkeywords.addAll(plist);
   	allkeywords.addAll(clist);
   	allkeywords.addAll(mlist);
   	long t2 = System.currentTimeMillis();
   	HashMap kwid = getKeyWordID(allkeywords,plist,clist,mlist);
   	t2 = System.currentTimeMillis();
   	HashMap argid = getArgumentID(alist,kwid);
	
   	t2 = System.currentTimeMillis();
   	HashMap urlid = getURLID(urllist,resID);
	
   	t2 = System.currentTimeMillis();
   	HashMap midid = getMethodIdentifierID(hash,kwid,argid);
	
   	t2 = System.currentTimeMillis();
   	// Gives each URL a new transaction ID and returns a map from URL to that ID as a string, which
   	// addMethodDetails uses as the TRANSACTIONID.
   	HashMap urlTotid = addTransactionDetails(hash,urlid);
	try
	{
   	t2 = System.currentTimeMillis();
	// A failure while storing method details is printed, and RCA below still runs for this batch.
	addMethodDetails(hash,urlTotid,kwid,argid,midid);
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	// RCA runs for attribute 8001 at the collection start time after every batch; getDataFromAgent
	// also runs it once after all batches.
	AMRCAnalyser rca = new AMRCAnalyser();
	rca.applyRCA(resID,8001,start);
   }
   
   /**
    * Builds two OR-joined lookups from every node of every tree through formQuery: one for
    * existing method identifiers and one for existing package and class type rows. Rows found in
    * the database are removed from ctypeMap and from methods, and what remains is inserted in a
    * single Statement batch. Returns a map from the key "pid,cid,mid,aid" to the identifier ID
    * string.
    */
   private HashMap getMethodIdentifierID(Hashtable hash,HashMap kwid,HashMap argid) {
   	    HashMap midid = new HashMap();
   		ArrayList methods = new ArrayList();
   		Enumeration enumer = hash.keys();
   		HashMap ctypeMap = new HashMap();
   		HashMap sqlMap = new HashMap();
   		StringBuffer midquery = new StringBuffer("select ID,PACKAGEID,CLASSID,METHODID,ARGID from AM_WTA_MethodIdentifier where ");
   		StringBuffer ctypequery = new StringBuffer("select PACKAGEID,CLASSID from AM_WTA_ClassToClassType where ");
   		while(enumer.hasMoreElements()) 
		{
   			String url = (String)enumer.nextElement();
   			TransactionStats stat = (TransactionStats)hash.get(url);
   			formQuery(methods,midquery,ctypequery,stat,kwid,argid,ctypeMap,sqlMap);
   		}
   		String queryStr = midquery.toString();
   		// formQuery appends " or " after every term. storeData never calls this with an empty
   		// table, so the first root always adds a term, and trimming the last separator leaves
   		// valid SQL.
   		if(queryStr.endsWith(" or ")) 
		{
   			queryStr = queryStr.substring(0,queryStr.lastIndexOf(" or "));
   		}
   		String ctypequerystr = ctypequery.toString();
   		if(ctypequerystr.endsWith(" or ")) 
		{
   			ctypequerystr = ctypequerystr.substring(0,ctypequerystr.lastIndexOf(" or "));
   		}
   		PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
   		ps = AMConnectionPool.getPreparedStatement(ctypequerystr);
        rs = ps.executeQuery();
   		while(rs.next()) 
		{
   		    String pid = rs.getString("PACKAGEID");
   		    String cid = rs.getString("CLASSID");
   		    // The key uses the same "pid,cid" form that formQuery used when filling ctypeMap, so
   		    // pairs already in the table are dropped from the insert list.
   		    ctypeMap.remove(pid+","+cid);
   		}
   		}
   		catch(Exception e) {
   		    e.printStackTrace();
   		}
   		finally{
   		closeSet(rs);
   		closeStatement(ps);
   		}
   		
   		try
   		{
   		    ps = AMConnectionPool.getPreparedStatement(queryStr);
   		    rs = ps.executeQuery();
   		    while(rs.next()) 
			{
   		        String id = rs.getString("ID");
   		        String pid = rs.getString("PACKAGEID");
   		        String cid = rs.getString("CLASSID");
   		        String mid = rs.getString("METHODID");
   		        String aid = rs.getString("ARGID");
   		        // Built in the same field order as in formQuery and createBatch, so all three
   		        // produce the same key for the same method.
   		        String rep = new StringBuffer(pid).append(",").append(cid).append(",").append(mid).append(",").append(aid).toString();
   		        midid.put(rep,id);
   		        methods.remove(rep); // to remove the methodidentifier if it already inserted into database
   		    }
   		}
   		catch(Exception e) {
   		    e.printStackTrace();
   		}
   		finally{
   		    closeSet(rs);
   		    closeStatement(ps);
   		}
   		Statement ps1 = null;
   		try
   		{
   		    // Without a Statement only the identifiers already in the database are returned; new
   		    // ones are not created.
   		    ps1 = AMConnectionPool.getConnection().createStatement();
   		}
   		catch(Exception e)
   		{
   			return midid;   		    
   		}
   		try 
		{
   		// Splits each remaining "pid,cid" key back into its parts; the stored TYPE is the
   		// classTypes ID for the stat type text recorded first for that pair.
   		Iterator iter = ctypeMap.keySet().iterator();
   		while(iter.hasNext()) 
		{
   		    String key = (String)iter.next();
   		    StringTokenizer tok = new StringTokenizer(key,",");
   		    String pid = tok.nextToken();
   		    String cid = tok.nextToken();
   		    ps1.addBatch(new StringBuffer("insert into AM_WTA_ClassToClassType (PACKAGEID,CLASSID,TYPE) values (").append(pid).append(",").append(cid).append(",").append(classTypes.get(ctypeMap.get(key))).append(")").toString());
   		}
   		}
   		catch (Exception e) 
		{
			e.printStackTrace();
		}
   		try 
   		{
   		 int size = methods.size();
   			for(int i=0; i<size ;i++) 
			{
   			String method = (String)methods.get(i);
   			StringTokenizer tok = new StringTokenizer(method,",");
   			String pid = tok.nextToken();
   			String cid = tok.nextToken();
   			
   			// New identifiers take IDs from the shared counter and go into midid at once, so
   			// createBatch can find them without reading them back.
   			long id = ++maxmethodid;
   			ps1.addBatch(new StringBuffer("insert into AM_WTA_MethodIdentifier (ID,PACKAGEID,CLASSID,METHODID,ARGID) values (")
   			        .append(id).append(",").append(pid).append(",").append(cid).append(",").append(tok.nextToken())
   			        .append(",").append(tok.nextToken()).append(")")
   			        .toString());
   			
   			// For JDBC execute calls, an extra row records which argument holds the SQL text;
   			// getSQLMethod only ever gives 1.
   			if(sqlMap.containsKey(method)) {
   			    ps1.addBatch("insert into AM_WTA_MethodIdentifierToSQL (METHODIDENTIFIERID,ARG_INDEX) values ("+id+","+sqlMap.get(method)+")");
   			}
   			midid.put(method,String.valueOf(id));
   			}
   		// Class-type rows and method-identifier rows go in one batch and are sent in one
   		// executeBatch call.
   		ps1.executeBatch();
   		ps1.close();
   		}
   		catch (Exception e) 
		{

			e.printStackTrace();
		}
		return midid;
   }
   
   /**
    * Recursively turns each node into a key of keyword IDs. Example: package, class and method
    * keyword IDs 3, 7 and 9 with no parameters give "3,7,9,0". A query term is added only the
    * first time a key is seen, so a method called many times in one tree adds one term.
    */
   private void formQuery(ArrayList list,StringBuffer query,StringBuffer ctypequery,TransactionStats stat,HashMap kwid,HashMap argid,HashMap ctypeMap,HashMap sqlMap) {
   	MethodIdentifier mi = stat.getMethodIdentifier();
   	String pack = mi.getPackageName();
   	// A null package maps to 0; getKeyWords never adds a null package to the keyword list, so it
   	// has no keyword ID.
   	String pid = pack == null ? "0":(String)kwid.get(pack);
   	String cid = (String)kwid.get(mi.getClassName());
   	// Only the first type seen for a package and class pair is kept.
   	if(!ctypeMap.containsKey(pid+","+cid)) {
   	    ctypeMap.put(pid+","+cid,stat.getType());
   	}
   	String mid = (String)kwid.get(mi.getMethodName());
   	String[] params = mi.getParamTypes();
   	String aid;
   	if(params.length == 0) 
	{
   			aid = "0"; // no arguments is equal to 0
   	}
   	else 
	{
   			// The key is the comma-joined parameter type list, the same string getKeyWords stored
   			// as the first element of each alist entry, which getArgumentID then uses as its map
   			// key.
   			aid = (String)argid.get(getStringRepresentation(params));
   	}
   	String rep = new StringBuffer(pid).append(",").append(cid).append(",").append(mid).append(",").append(aid).toString(); 
   	if(!list.contains(rep)) 
	{
   		list.add(rep);
   		query.append(new StringBuffer("(PACKAGEID=").append(pid)
   				.append(" and CLASSID=").append(cid).append(" and METHODID=")
   				.append(mid).append(" and ARGID=").append(aid).append(")"));
   		query.append(" or ");
   		ctypequery.append(new StringBuffer("(PACKAGEID=").append(pid).append(" and CLASSID=").append(cid).append(")"));
   		ctypequery.append(" or ");
   		// SQL-argument rows are only recorded for nodes whose type is exactly "JDBC".
   		if(stat.getType().equals("JDBC")) 
		{
   		    int argindex = getSQLMethod(mi.getMethodName(),params);
   		    if(argindex != -1) 
			{
   		        sqlMap.put(rep,String.valueOf(argindex));
   		    }
   		}
   	}

   	ArrayList children = (ArrayList)stat.getChildStats();
   	int size = children.size();
   	for(int i=0; i<size; i++) 
	{
   		formQuery(list,query,ctypequery,(TransactionStats)children.get(i),kwid,argid,ctypeMap,sqlMap);
   	}
   }
   
   /**
    * For each URL, fills three pooled statements (method instances, argument values, call-tree
    * edges) for the whole tree in createBatch, then sends whatever is still pending. Each
    * executeBatch sits in its own try, so a failure in one table does not stop the other two. The
    * finally block returns all three statements to the pool.
    */
   private void addMethodDetails(Hashtable hash,HashMap urlTotid,HashMap kwid,HashMap argid,HashMap midid) throws Exception {
       PreparedStatementWrapper psw= AMConnectionPool.fetchPreparedStatement(minsid);
       PreparedStatementWrapper psw1= AMConnectionPool.fetchPreparedStatement(argvalid);
       PreparedStatementWrapper psw2= AMConnectionPool.fetchPreparedStatement(mtreeid);
       PreparedStatement ps = psw.getPreparedStatement();
       PreparedStatement ps1  = psw1.getPreparedStatement();
       PreparedStatement ps2 = psw2.getPreparedStatement();
       Enumeration enumer = hash.keys();
       try {
           while(enumer.hasMoreElements()) 
		   {
           String url = (String)enumer.nextElement();
           String tid = (String)urlTotid.get(url);
           TransactionStats stat = (TransactionStats)hash.get(url);
           // A parent of -1 marks the root, so no edge row is written for it; every node in the
           // tree uses the root's start time as INVOCATIONTIME.
           createBatch(ps,ps1,ps2, stat,tid,kwid,argid,midid,-1,stat.getStartTime());

           try 
		   {
               // The counters track rows added since the last flush, and all pending rows are sent
               // just below, so they restart at zero for the next tree.
               counter2=0;
               counter1=0;
               counter = 0;
               ps.executeBatch();
               ps.clearParameters();
               ps.clearBatch();
           }
           catch (Exception e) 
		   {
              
               e.printStackTrace();
           }
           
           try
           {
               ps1.executeBatch();
               ps1.clearParameters();
               ps1.clearBatch();
           }
           catch(Exception e)
           {
               e.printStackTrace();
           }
           try {
               ps2.executeBatch();
               ps2.clearParameters();
               ps2.clearBatch();
           }
           catch(Exception e) {
               e.printStackTrace();
           }
           }
       }
       finally 
	   {
           AMConnectionPool.returnPreparedStatement(psw);
           AMConnectionPool.returnPreparedStatement(psw1);
           AMConnectionPool.returnPreparedStatement(psw2);
       }
   }
   /**
    * Counts of rows pending in the method-instance, argument-value and call-tree batches; they are
    * fields so recursive createBatch calls share them.
    */
   int counter;
   int counter1;
   int counter2;
   /**
    * Walks the tree depth first. Each node takes the next method-instance ID and adds its own row
    * and argument rows, then recurses into its children with its ID as their parent, and after
    * that adds its own parent edge. Example: root R with child C gets IDs n+1 and n+2 and one edge
    * (n+1, n+2).
    */
   private void createBatch(PreparedStatement s,PreparedStatement s1,PreparedStatement s2,TransactionStats stat,String tid,HashMap kwid,HashMap argid,HashMap mididMap,long parent,long start) throws Exception
   {
   	// This local shadows the field of the same name that holds the statement ID; here it is this
   	// node's new instance ID.
   	long minsid = ++maxmethinsid;
   	MethodIdentifier mi = stat.getMethodIdentifier();
   	String pack = mi.getPackageName();
   	String pid = pack == null ? "0":(String)kwid.get(pack);
   	String cid = (String)kwid.get(mi.getClassName());
   	String mid = (String)kwid.get(mi.getMethodName());
   	String[] params = mi.getParamTypes();
   	String aid;
   	if(params.length == 0) 
	{
   		aid = "0"; // no arguments is equal to 0
   	}
   	else 
	{
   		aid = (String)argid.get(getStringRepresentation(params));
   	}
    
   	// Looks up the identifier with the same key getMethodIdentifierID stored. If the key is
   	// missing, Long.parseLong(null) below throws NumberFormatException, which ends the walk for
   	// this tree and leaves addMethodDetails.
   	String midid = (String)mididMap.get(pid+","+cid+","+mid+","+aid);
   	String threadid = stat.getThreadName();
   	long incTime = stat.getExecutionTime();
   	long excTime = stat.getExclusiveTime();
   	int status = stat.getStatus();
   	String ex = stat.getException();
   	if(ex == null) {
   	    ex = "";
   	}

    s.setLong(1,minsid);
    s.setLong(2,Long.parseLong(tid));
    s.setLong(3,start);
    s.setLong(4,Long.parseLong(midid));
    s.setString(5,threadid);
    s.setLong(6,incTime);
    s.setLong(7,excTime);
    s.setInt(8,status);
    // Single quotes in the exception text are replaced with backslash-quote before binding.
    s.setString(9,FormatUtil.findReplace(ex,"'","\\'"));
   	s.addBatch();	
   	counter++;
   	// Sends the batch once 1000 rows are pending, so a large tree does not keep every row in one
   	// batch.
   	if(counter == MAX_BATCH)
	{
        System.out.println("COUNTER REACHED");
   		counter = 0;
   		s.executeBatch();
                s.clearBatch();
                s.clearParameters();
   	}
   	
   		// One value per parameter position. "Unknown" entries are skipped, but the index still
   		// follows the position, so {"a","Unknown","c"} gives rows with ARG_INDEX 1 and 3.
   		String[] paramval = (String[])stat.getProperties().get("paramValues");
   		if(paramval != null) {
   		int len = paramval.length;
   			for(int i=0;i<len;i++) 
			{
                if(paramval[i].equals("Unknown")){
                    continue;
                }
                	// maxmethinsid still equals this node's ID here, because the counter only
                	// moves again when the children are processed below.
                	s1.setLong(1,maxmethinsid);
                	s1.setLong(2,start);
                    s1.setInt(3,i+1);
                    s1.setString(4,paramval[i]);
                    s1.addBatch();
                    counter1++;
                    if(counter1 == MAX_BATCH)
		    		{
		    		    counter1 = 0;
		    		    s1.executeBatch();
                        s1.clearBatch();
		    		    s1.clearParameters();
		    		}
            }
   		}
   		
   	// Recursion comes before this node's edge row, so edges deeper in the tree are batched before
   	// the edges above them.
   	ArrayList children = (ArrayList)stat.getChildStats();
   	int size = children.size();
   	for(int i=0; i<size ;i++) 
	{
   		createBatch(s,s1,s2,(TransactionStats)children.get(i),tid,kwid,argid,mididMap,minsid,start);
   	}
   	if(parent != -1)
	{
        
        s2.setLong(1,parent);
        s2.setLong(2,minsid);
        s2.setLong(3,start);
        s2.addBatch();
           if(counter2 == MAX_BATCH)
		    {
		        counter2 = 0;
		        s2.executeBatch();
                s2.clearBatch();
		        s2.clearParameters();
		    }
   	}
   	
   }
   
   /**
    * Uses one Statement batch for all URLs. Each URL gets a new transaction ID and two rows: the
    * transaction and its per-component times. Thresholds for attributes 8003 to 8007 and the
    * pattern check for 8008 are applied against the URL's resource ID. The batch runs once after
    * the loop, and if no Statement can be created the returned map is empty.
    */
   private HashMap addTransactionDetails(Hashtable hash,HashMap urlidMap) {
   Statement batch = null ;
   	Enumeration keys = hash.keys();
   	HashMap urlTotid = new HashMap();
   	while(keys.hasMoreElements()) 
	{
   	    // The Statement is created inside the loop, so none is opened when the table is empty.
   	    if(batch == null)
		{
   	    try
   	    {
   	    batch = AMConnectionPool.getConnection().createStatement();
   	    }
   	    catch(Exception e)
   	    {
   	    	e.printStackTrace();
   	    	return urlTotid;
   	    }
   	    }
   	    String url = (String)keys.nextElement();
   	    TransactionStats stat = (TransactionStats)hash.get(url);
   	    // The ID is recorded in urlTotid before the insert is attempted, and it stays there even
   	    // if the threshold calls below fail.
   	    long tid = ++maxtransid;
   	    urlTotid.put(url,String.valueOf(tid));
   	    String urlid = (String)urlidMap.get(url);
   	    long invocationTime = stat.getStartTime();
   	    HashMap props = (HashMap)stat.getProperties();
   	    String remoteHost = (String)props.get("remoteHost");
   	    String formmethod = (String)props.get("method");
   	    long totTime = stat.getExecutionTime();
        long servletTime,ejbTime,javaTime,jdbcTime;
        Hashtable times = getComponentSplitUpTimes(stat);
        servletTime = ((Long)times.get("servlet")).longValue();
        ejbTime = ((Long)times.get("ejb")).longValue();
        javaTime = ((Long)times.get("java")).longValue();
        jdbcTime = ((Long)times.get("jdbc")).longValue();
        try {
        // remoteHost and method are quoted into the SQL; when a property is absent, string
        // concatenation writes the text null inside the quotes.
        batch.addBatch("insert into AM_WTA_Transaction (TRANSACTIONID,URLID,INVOCATIONTIME,FORMMETHOD,REMOTEHOST) values ("+tid+","+urlid+","+invocationTime+",'"+formmethod+"','"+remoteHost+"')");
   	    batch.addBatch("insert into AM_WTA_TransactionStats (TRANSACTIONID,INVOCATIONTIME,TOTALEXECUTIONTIME,WEBEXECUTIONTIME,EJBEXECUTIONTIME,JAVAEXECUTIONTIME,JDBCEXECUTIONTIME,STATUS) values ("+tid+","+invocationTime+","+totTime+","+servletTime+","+ejbTime+","+javaTime+","+jdbcTime+","+stat.getStatus()+")");
	    AMThresholdApplier apply = new AMThresholdApplier();
        apply.applyThreshold(Integer.parseInt(urlid),8003,totTime,invocationTime);
        apply.applyThreshold(Integer.parseInt(urlid),8004,servletTime,invocationTime);
        apply.applyThreshold(Integer.parseInt(urlid),8005,ejbTime,invocationTime);
        apply.applyThreshold(Integer.parseInt(urlid),8006,javaTime,invocationTime);
        apply.applyThreshold(Integer.parseInt(urlid),8007,jdbcTime,invocationTime);
   	    // A status of 2 sends "true" to the pattern check for attribute 8008; any other status
   	    // sends "false".
   	    if(stat.getStatus() == 2)
        {
            apply.applyPatternMatcher(Integer.parseInt(urlid),8008,"true",invocationTime,"");
        }
        else
        {
            apply.applyPatternMatcher(Integer.parseInt(urlid),8008,"false",invocationTime,"");
        }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
   	}
   	if(batch != null)
	{
   	try
   	{
   	    batch.executeBatch();
   	    batch.close();
   	}
   	catch(Exception e)
	{
   		e.printStackTrace();
   	}
   	}
   	return urlTotid;
   }
   
   /**
    * Returns a map from URL to resource ID string. URLs not yet in AM_ManagedObject are created as
    * WTA-URL resources, linked to resID as children, given a threshold mapping for 8008 and a
    * cache entry, and wired for dependent attributes. Their IDs are then read back from the
    * database and merged into the map.
    */
   private HashMap getURLID(ArrayList urllist,int resID) {
   	    HashMap exisURLs =  getURLIDFromDB(urllist);
   	    AMManagedObjectDao ammo= AMManagedObjectDao.getAMManagedObjectDao();
   		ArrayList temp = new ArrayList();
   		int len = urllist.size();
   		for(int i=0; i<len; i++) 
		{
   		    String url = (String)urllist.get(i);
   		    if(exisURLs.get(url) == null)
   		        temp.add(url);
   		}
   		  // The array length equals the number of new URLs; when it is zero, every loop below does
   		  // nothing.
   		  AMManagedObject[] mos = new AMManagedObject[temp.size()];
          
          int size = temp.size();
          for(int i=0;i<size;i++)
          {
              AMManagedObject mo = new AMManagedObject();
      		  String url = (String)temp.get(i);
              mo.setRESOURCENAME(url);
              mo.setDISPLAYNAME(url);
              mo.setDESCRIPTION("WTA URLs");
              mo.setType("WTA-URL");
              mos[i] = mo;
          }

     if(mos.length > 0)
    {
		try
		{
        // An exception from create is ignored, and the objects are still used below.
        ammo.create(mos);
		} 
		catch(Exception e)
		{
		}
       
    }
         PreparedStatementWrapper psw = null;
         try {int len1 = mos.length;
         for(int i=0;i<len1;i++)
         {
		          AMManagedObject mo = mos[i];
			  // Relies on create having filled in RESOURCEID for each object.
			  int childid = Integer.valueOf(mo.getRESOURCEID());
        	 DBUtil.insertParentChildMapper(resID, childid);
         }
         }
         catch(Exception e)
         {
        	 e.printStackTrace();
         }
         finally{
        	 AMConnectionPool.returnPreparedStatement(psw);
         }
         
         PreparedStatementWrapper psw1 = null;
         try
         {
        	 // Binds only the new URL's resource ID; the attribute and the threshold configuration
        	 // are already fixed in the statement text from the constructor.
        	 psw1 = AMConnectionPool.fetchPreparedStatement(atmid);
        	 PreparedStatement ps = psw1.getPreparedStatement();
        	 int len1 = mos.length;
        	 for(int i=0;i<len1;i++)
             {
        		 AMManagedObject mo = mos[i];
        		 ps.setInt(1,mo.getRESOURCEID());
        		 ps.addBatch();
             }
        	 if(mos.length > 0)
             {
        	 ps.executeBatch();
             }
         }
         catch(Exception e)
         {
        	 e.printStackTrace();
         }
         finally{
        	 AMConnectionPool.returnPreparedStatement(psw1);
         }
         int len1 = mos.length;
         for(int i=0;i<len1;i++)
         {
         AMManagedObject mo = mos[i];
         // The cache key is the resource ID joined to "_8008", for example "1234_8008".
         AMCacheHandler.setThresholdconfiguration((mo.getRESOURCEID())+"_8008");
         }
         AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
         int len2 = mos.length;
         for(int i=0;i<len2;i++)
         {
          AMManagedObject mo = mos[i];
          adder.addDependentAttributes(resID,(mo.getRESOURCEID()));
          adder.addInterDependentAttributes(mo.getRESOURCEID());
         }
     // IDs for the new URLs are read back from the database by name rather than taken from the
     // objects in mos.
     exisURLs.putAll(getURLIDFromDB(temp)); 
        return exisURLs;
   }
   
   /**
    * Looks up resource IDs for URLs in one IN list, for example ('/a','/b'); an empty list returns
    * an empty map without a query.
    */
   private HashMap getURLIDFromDB(ArrayList urllist) {
   	    HashMap map = new HashMap();
   		if(urllist.size() > 0) 
		{
   		StringBuffer buf = new StringBuffer("select RESOURCEID as URLID, RESOURCENAME as URL from AM_ManagedObject where TYPE='WTA-URL' and RESOURCENAME IN (");
   		int len = urllist.size();
   		for(int i=0; i<len ; i++) 
		{
   			String url = (String)urllist.get(i);
   			buf.append("'"+url+"'");
   			if(i!=len-1) {
   			    buf.append(",");
   			}
   		}
   		buf.append(")");
   		PreparedStatement ps = null;
        ResultSet rs = null;
      	try {
   		ps = AMConnectionPool.getPreparedStatement(buf.toString());
        rs = ps.executeQuery();
   		while(rs.next()) {
   		    map.put(rs.getString("URL"),rs.getString("URLID"));
   		}
   		}
   		catch(Exception e) {
   		    e.printStackTrace();
   		}
   		finally{
   		    if(rs != null)
   		    {
   		        try
   		        {
   		            rs.close();
   		        }
   		        catch(Exception e){}
   		    }
   		    if(ps != null)
   		    {
   		        try
   		        {
   		            ps.close();
   		        }
   		        catch(SQLException e){}
   		    }
   		}
   	}
   	return map;
   }
   
   /**
    * Each alist entry is the signature string followed by one map per parameter. The lookup
    * self-joins AM_WTA_Argument with one alias per parameter, all sharing ARGID, and each alias is
    * limited to its package, class and 1-based ARG_INDEX. For two parameters: a1.ARGID=a2.ARGID
    * and (a1 … ARG_INDEX=1) and (a2 … ARG_INDEX=2). Without a match, a new ARGID is taken and one
    * row per parameter is inserted.
    */
   private HashMap getArgumentID(ArrayList args,HashMap kwids) {
   	    HashMap argidMap = new HashMap();
   		int size = args.size();
   		for(int i=0;i<size;i++) 
		{
   		    StringBuffer query = new StringBuffer("select a1.ARGID from ");
   		    ArrayList miarg = (ArrayList)args.get(i);
   		    // remove(0) takes the signature off the shared list, so afterwards the entry holds
   		    // only the parameter maps.
   		    String rep = (String)miarg.remove(0); 
   		    int size1 = miarg.size();
   		    for(int j=1; j<=size1; j++) 
			{
   		        query.append("AM_WTA_Argument a"+j);
   		        if(j != size1) 
				{
   		            query.append(",");
   		        }
   		    }
   		    query.append(" where ");
   		    int size11 = miarg.size();
   		    for(int j=1;j<size11;j++) 
			{
   		        query.append("a"+j+".ARGID=a"+(j+1)+".ARGID");
   		        query.append(" and ");
   		    }
   		    int len = miarg.size();
   		    for(int j=1; j<=len; j++) 
			{
   		        HashMap map = (HashMap)miarg.get(j-1);
   		        String packageStr = (String)map.get("package");
   		        String classStr = (String)map.get("class");
   		        String pid;
   		        // getKeyWords gives a parameter type without a dot an empty package; such types
   		        // use package ID 0, like a null package in formQuery.
   		        if(packageStr.equals("")) 
				{
   		            pid = "0";
   		        }
   		        else 
				{
   		            pid = (String)kwids.get(packageStr);
   		        }
   		        String cid = (String)kwids.get(classStr);
   		        query.append("(a"+j+".PACKAGEID="+pid+" and a"+j+".CLASSID="+cid+" and a"+j+".ARG_INDEX="+j+")");
   		        if(j != len) 
				{
   		            query.append(" and ");
   		        }
   		    }
   		    PreparedStatement ps = null;
            ResultSet rs = null;
   		    try
   		    {
   		    ps = AMConnectionPool.getPreparedStatement(query.toString());
            rs = ps.executeQuery();
   		    if(rs.next())
   		        argidMap.put(rep,rs.getString("ARGID"));
   		    else {
   		        {
   		            int len1 = miarg.size();
   		            for(int j=1; j<=len1; j++) 
					{
   		                HashMap map = (HashMap)miarg.get(j-1);
   		                String packageStr = (String)map.get("package");
   		                String classStr = (String)map.get("class");
   		                String pid;
   		                if(packageStr.equals("")) 
						{
   		                    pid = "0";
   		                }
   		                else 
						{
   		                    pid = (String)kwids.get(packageStr);
   		                }
   		                String cid = (String)kwids.get(classStr);
   		                
   		                if(j == 1) 
						{
   		                    maxargid = ++maxargid;	// max id will increase only for j=1;
   		                }
   		                
   		                // Every parameter row of a signature shares the ARGID allocated at j == 1
   		                // and is inserted at once, one statement per row.
   		                String query1 = "insert into AM_WTA_Argument (ARGID,ARG_INDEX,PACKAGEID,CLASSID) values ("+maxargid+","+j+","+pid+","+cid+")";
   		                AMConnectionPool.executeUpdateStmt(query1);
   		            }
   		            argidMap.put(rep,String.valueOf(maxargid));
   		        }
   		    }
   		    }
   		    catch(Exception e) {
   		        e.printStackTrace();
   		    }
   		    finally{
   		        if(rs != null)
				{
   		            try
				{
   		                rs.close();
   		            }
   		            catch(Exception e){}
   		        }
   		        if(ps != null)
				{
   		            try
				{
   		                ps.close();
   		            }
   		            catch(Exception e){}
   		        }
   		    }
   		}
   		return argidMap;
   }
   
   
   /**
    * Looks up every name, then inserts each missing package, class and method as a keyword row
    * plus a row in AM_WTA_Package, AM_WTA_Class or AM_WTA_Method with the same ID, using one batch
    * per kind. Names that were missing are then read back, so the map holds the stored IDs. An
    * SQLException in any batch is printed, and the read-back still runs.
    */
   private HashMap getKeyWordID(ArrayList all,ArrayList plist,ArrayList clist,ArrayList mlist) {
   	    HashMap map = getKeyWordFromDB(all);
	try
	{
   	    Statement batch = null;
   	    int len = plist.size();
   	    for( int i=0; i<len;i++)
		{
   	        if(map.get(plist.get(i)) == null) 
			{
   	        	if(batch == null) 
				{
   	        		batch = AMConnectionPool.getConnection().createStatement();
   	        	}
   	        	// The keyword ID is pre-incremented in the first insert and reused unchanged in
   	        	// the second, so both rows share it.
   	        	batch.addBatch("insert into AM_WTA_KeyWord (ID,NAME) values ("+(++maxkeywordid)+",'"+plist.get(i)+"')");
   	        	batch.addBatch("insert into AM_WTA_Package (PACKAGEID) values ("+maxkeywordid+")");
   	        }
   	    }
   	    if(batch != null)
		{
   	        batch.executeBatch();
   	        batch.close();
   	    }
   	
   	batch = null;
   	    int len1 = clist.size();
   	    for( int i=0; i<len1;i++)
		{
   	        if(map.get(clist.get(i)) == null) 
			{
   	        	if(batch == null) 
				{
   	        		batch = AMConnectionPool.getConnection().createStatement();
   	        	}
   	        	batch.addBatch("insert into AM_WTA_KeyWord (ID,NAME) values ("+(++maxkeywordid)+",'"+clist.get(i)+"')");
   	        	batch.addBatch("insert into AM_WTA_Class (CLASSID) values ("+maxkeywordid+")");
   	        }
   	    }
   	    if(batch != null)
		{
   	        batch.executeBatch();
   	        batch.close();
   	    }
   	
   		batch = null;
   	    int len2 = mlist.size();
   	    for(int i=0; i<len2; i++)
		{
   	        if(map.get(mlist.get(i)) == null) 
			{
   	        	if(batch == null)
				{
   	        		batch = AMConnectionPool.getConnection().createStatement();
   	        	}
   	        	batch.addBatch("insert into AM_WTA_KeyWord (ID,NAME) values ("+(++maxkeywordid)+",'"+mlist.get(i)+"')");
   	        	batch.addBatch("insert into AM_WTA_Method (METHODID) values ("+maxkeywordid+")");
   	        }
   	    }
   	    if(batch != null)
		{
   	        batch.executeBatch();
   	        batch.close();
   	    }
   	}
    catch(SQLException e)
   	{
   		e.printStackTrace();
   	}
   	ArrayList temp = new ArrayList();
   	int len = all.size();
   	for(int i=0;i<len;i++)
	{
   		String kw = (String)all.get(i);
   		if(map.get(kw) == null)
   			temp.add(kw);
   	}
   	map.putAll(getKeyWordFromDB(temp));
   	return map;
   }
   
   /**
    * Splits the names into IN lists of at most MAX_WHERE. Example with 120 names: at i=50 the list
    * closes with no trailing comma, runs and is reset, then again at i=100, and the last 20 run at
    * i=120. The result maps NAME to ID.
    */
   private HashMap getKeyWordFromDB(ArrayList all) {
   	HashMap map = new HashMap();
   		if(all.size() > 0) 
		{
            StringBuffer sql = new StringBuffer("select ID,NAME from AM_WTA_KeyWord where NAME IN (");
    		int len = all.size();
    		for(int i=1; i<=len; i++) {
    			String keyword = (String)all.get(i-1);
    			sql.append("'"+keyword+"'");
    			if(i!=len) 
				{
    			    if(i % MAX_WHERE != 0)
                        sql.append(",");
    			}
    			if(i==len || i% MAX_WHERE ==0) 
				{
    			    sql.append(")");
    			    PreparedStatement ps = null;
                    ResultSet rs = null;
    			    try {
    			    ps = AMConnectionPool.getPreparedStatement(sql.toString());
                    rs = ps.executeQuery();
    			    while(rs.next()) 
		    		{
    			        map.put(rs.getString("NAME"),rs.getString("ID"));
    			    }
    			    }
    			    catch(Exception e)
		    		{
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(rs != null)
                        {
                            try
                            {
                                rs.close();
                            }
                            catch(Exception e){}
                        }
                        if(ps != null)
                        {
                            try
                            {
                                ps.close();
                            }
                            catch(SQLException e){}
                        }
                    }
                    sql = new StringBuffer("select ID,NAME from AM_WTA_KeyWord where NAME IN (");
    			}
    		}
   		}
   		return map;
   }
   
   
  /**
   * Collects names across the whole tree; contains() keeps each list free of duplicates. A
   * parameter type with a dot is split at the last dot, so "java.lang.String" adds package
   * "java.lang" and class "String"; a type without a dot, such as "int", adds only a class.
   */
  private void getKeyWords(TransactionStats stat,ArrayList plist,ArrayList clist,ArrayList mlist,ArrayList alist ) {
   		MethodIdentifier mi = stat.getMethodIdentifier();
   		String packageStr = mi.getPackageName();
   		if(packageStr != null && !plist.contains(packageStr))
   		    plist.add(packageStr);
   		String classStr = mi.getClassName();
   		if(!clist.contains(classStr))
   		    clist.add(classStr);
   		String methodName = mi.getMethodName();
   		if(!mlist.contains(methodName)) 
		{
   		    mlist.add(methodName);
   		}
   		String[] params = mi.getParamTypes();
   		// Each distinct signature is added once; its first element is the signature string that
   		// isPresent and getArgumentID key on.
   		if(params.length > 0 && !isPresent(alist,getStringRepresentation(params))) 
		{
   		    ArrayList args = new ArrayList();
   		    args.add(getStringRepresentation(params));
   		    
		    	int len = params.length;
   		    	for(int i=0; i<len ; i++) 
				{
   		        	HashMap map = new HashMap();
   		        	String param = params[i];
   		        	
   		        	if(param.indexOf(".") != -1) 
					{
   		        	    String ppack = param.substring(0,param.lastIndexOf("."));
   		        	    if(!plist.contains(ppack))
   		        	        plist.add(ppack);
   		        		String pclass = param.substring(param.lastIndexOf(".")+1);
   		        		if(!clist.contains(pclass))
   		        		    clist.add(pclass);
   		        		map.put("package",ppack);
   		        		map.put("class",pclass);
   		        	}
   		        	else 
					{
   		        	    if(!clist.contains(param))
   		        	        clist.add(param);
   		        	    map.put("package","");
   		        	    map.put("class",param);
   		        	}
   		        	args.add(map);
		    	}
   		    
   		    alist.add(args);
   		}
   			ArrayList children = (ArrayList)stat.getChildStats();
   			int size = children.size();
   			for(int i=0; i<size; i++) 
			{
   			    TransactionStats child = (TransactionStats)children.get(i);
   			    getKeyWords(child,plist,clist,mlist,alist);
   			}
}


   /**
    * Returns 1 for execute, executeQuery and executeUpdate with at least one parameter, meaning
    * the SQL text is the first argument; otherwise returns -1.
    */
   private int getSQLMethod(String methName,String[] params) 
   {
   	if( (methName.equals("execute") || methName.equals("executeQuery") || methName.equals("executeUpdate")) && params.length > 0) 
	{
   	    return 1;
   	}
   	return -1;
   }
   
   /**
    * Compares only the first element of each entry, which is still the signature because
    * getArgumentID has not yet removed it.
    */
   private boolean isPresent(ArrayList parent,String mi) {
   	int size = parent.size();
   	for(int i=0;i<size;i++)
	{
   	    ArrayList exisarg = (ArrayList)parent.get(i);
   	    String id = (String)exisarg.get(0);
   	    if(id.equals(mi)) 
		{
   	        return true;
   	    }
   	}
   	return false;
   }

   /**
    * Finds the agent's host and port through InetService rows whose NAME matches the resource
    * name; with no row the target is empty and the port is 55555. The version check runs on its
    * own socket, and only major version 2 is accepted. A second socket then sends the
    * configuration with command "tmdata" and reads rounds of data until the agent has no more or
    * maxurl rounds with data have been stored.
    */
   private void getDataFromAgent(int resourceid,long coltime) throws Exception {
        String target = "";
		int port = 55555;
		ResultSet source = AMConnectionPool.executeQueryStmt("select InetService.TARGETNAME,InetService.PORTNO from InetService,AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceid+" and AM_ManagedObject.RESOURCENAME=InetService.NAME");
		if(source.first())
		{	
			target = source.getString("TARGETNAME");
	        port = source.getInt("PORTNO");
		}
		source.close();
		Hashtable configProps = getConfigProps(resourceid);
		configProps.put("command","tmdata");
		// With no AM_WTA_Config row, "maxurl" is absent, and parseInt(null) throws
		// NumberFormatException before any socket is opened.
		int maxurl = Integer.parseInt((String)configProps.get("maxurl"));
	
		Socket soc = null;
		AMThresholdApplier apply = new AMThresholdApplier();
		try {
	        
			soc = new Socket(target,port);
			// TOMCAT_TIMEOUT is read as minutes and turned into milliseconds; a value of 2 would
			// give 120000.
			soc.setSoTimeout(PingTestConstants.TOMCAT_TIMEOUT*60*1000);

			String ver = getVersion(soc);
			if(ver == null)
			{
				// A null version, which getVersion returns on any failure, is raised as a
				// ConnectException so the catch block below marks the resource unreachable.
				throw (new ConnectException());
			}

			// Only the whole part is compared, so "2.5" is accepted and "3.0" is rejected with an
			// error message.
			double dep_ver = Double.parseDouble(ver);
			int depend_ver = (int)dep_ver;
			if(depend_ver != 2)
			{
				AMDataCollectionHandler.getInstance().updateError(resourceid,"Version incompatible");
				return;
			}
	        int i=0;
	        long start = System.currentTimeMillis();
			// A fresh socket is needed because getVersion closes the one it used.
			soc = new Socket(target,port);
			soc.setSoTimeout(PingTestConstants.TOMCAT_TIMEOUT*60*1000);
	        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(soc.getOutputStream()));
	        oos.writeObject(configProps);
	        oos.flush();
	        ObjectInputStream ois = new ObjectInputStream(soc.getInputStream());
	        boolean hasMore= false;
	        String errormessage = "";
            do 
			{
                    // Each round reads two booleans in this order, then, when hasData is true, the
                    // table and a message string.
                    boolean hasData = ois.readBoolean();
                    hasMore = ois.readBoolean();
                    AMLog.debug("hasMore from " + target + " in port " + port + "==" + hasMore);
                    AMLog.debug("hasData from " + target + " in port " + port + "==" + hasData);
                    if(hasData)
					{
                        Hashtable hash = (Hashtable) ois.readObject();
                        AMLog.debug("HashTable received from Agent in " + target + " ==============" + hash);
                        storeData(resourceid,hash,coltime);
						// The message is overwritten each round, so only the last one is kept.
						errormessage = ois.readUTF();
                        i++;
                    }
                    if(hasMore) 
					{
	                    // Sending the configuration again asks the agent for the next round.
	                    oos.writeObject(configProps);
		                oos.flush();
					}
					else
					{
						// When the agent has neither data nor more to send, it still sends a
						// message string, which must be read here.
						if(!hasData)
						{
							errormessage = ois.readUTF();
						}
					}
		    } while(i < maxurl && hasMore);
	        // A non-empty message is recorded as data-collection info for this run.
	        if(!errormessage.equals("")){
	        	DataCollectionDBUtil.insertDataCollectionInfo(resourceid,coltime,System.currentTimeMillis(),0,errormessage);
			}

            oos.close();
            ois.close();
			// The success path applies a value of 1 for attribute 8000, where the
			// connection-failure path below applies 0.
			apply.applyThreshold(resourceid,8000,1,coltime);
			AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,1,5,1,coltime);
			AMDataCollectionHandler.getInstance().updateError(resourceid,"WTA Data Collection Successful");
			AMRCAnalyser rca = new AMRCAnalyser();
            rca.applyRCA(resourceid,8001,coltime);
			long end = System.currentTimeMillis();
			System.out.println("WTADataCollector: Time for data collection = "+(end-start));
            return;
	    }
		catch (Exception e) 
		{
            // Only connection failures and timeouts update availability and are rethrown; other
            // exceptions are caught here and not passed on, so the method returns normally.
            if(e instanceof ConnectException || e instanceof SocketTimeoutException)
			{	
				apply.applyThreshold(resourceid,8000,0,coltime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid,1,5,1,coltime);
				AMDataCollectionHandler.getInstance().updateError(resourceid,FormatUtil.getString("am.webclient.wta.connecterror.text"));
				AMRCAnalyser rca = new AMRCAnalyser();
                rca.applyRCA(resourceid, 8001, coltime);
                throw new Exception("No transaction agent found at " + target + ". To view the transaction statistics please deploy this agent.");           
			}
		}
        finally 
		{
            // Closes whichever socket was opened last; the first one is already closed by
            // getVersion on its success path.
            if(soc != null)
            	soc.close();
        }
	}
	
	/**
	 * Sends a table with command "version", reads one table back, stores its "version" value in
	 * the field and closes the streams and the socket. Any exception gives null, which the caller
	 * treats as no agent.
	 */
	private String getVersion(Socket soc)
	{
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(soc.getOutputStream()));
			Hashtable comhash = new Hashtable();
			comhash.put("command","version");
			oos.writeObject(comhash);
			oos.flush();
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(soc.getInputStream()));
			Hashtable hash = (Hashtable)ois.readObject();
			version = (String)hash.get("version");
			oos.close();
			ois.close();
			soc.close();
			return version;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	/**
	 * Turns the resource's AM_WTA_Config row into string properties for the agent; ENABLED and
	 * TRACEENABLED become "true" only when 1. If there are several rows the last one wins, and
	 * with none the table is empty.
	 */
	private Hashtable getConfigProps(int resourceid) {

		Hashtable configProps = new Hashtable();
		ResultSet rs2 = null;
		boolean enabled;
		
	    try {
            
            String query = "select * from AM_WTA_Config where RESOURCEID="+resourceid;
            rs2 = AMConnectionPool.executeQueryStmt(query);

				while (rs2.next() ) 
				{
					enabled = (rs2.getInt("ENABLED") == 1)? true : false;
					configProps.put("tmenabled", String.valueOf(enabled));
					configProps.put("samplingFactor", String.valueOf(rs2.getInt("SAMPLINGFACTOR")));
					configProps.put("maxurl", String.valueOf(rs2.getInt("MAXURL")));
					configProps.put("maxchildren", String.valueOf(rs2.getInt("MAXCHILDREN")));
					configProps.put("maxdepth", String.valueOf(rs2.getInt("MAXDEPTH")));
					configProps.put("fulltracecount", String.valueOf(rs2.getInt("FULLTRACECOUNT")));
					boolean traceenabled = (rs2.getInt("TRACEENABLED") == 1)? true : false;
					configProps.put("traceenabled", String.valueOf(traceenabled));    

				}
				rs2.close();
			
		}
	    catch (Exception e) {
	            e.printStackTrace();

	    }

		return configProps;
	}
    /**
     * SQL max over an empty table gives NULL, which getLong reads as 0, so the first new ID
     * becomes 1; on an error 0 is returned as well.
     */
    private long getMaxID(String colName,String tableName) {
   	    long ret = 0;
   	    String sql = "select max("+colName+") from "+tableName;
   	    try {
   	    final ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
   	    
   	    while(rs.next()) 
		{
   	        ret = rs.getLong(1);
   	    }
   	    }
   	    catch(Exception e) {
   	        e.printStackTrace();
   	    }
   	    return ret;
    }
	/**
	 * Closes the result set if it is not null and prints any SQLException instead of throwing it.
	 */
	private void closeSet(ResultSet set)
    {
        if(set != null)
		{
            try
            {
                set.close();
            }
            catch(SQLException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Closes the statement if it is not null and prints any SQLException instead of throwing it.
     */
    private void closeStatement(Statement set)
    {
        if(set != null)
		{
            try
            {
                set.close();
            }
            catch(SQLException e)
            {
                e.printStackTrace();
            }
        }
    }
     /**
      * Adds up exclusive time per component over the whole tree. All four keys start at 0, so
      * callers can unbox any of them. Example: a Servlet root with exclusive time 10, a JDBC child
      * with 5 and another child with 3 gives servlet 10, jdbc 5, java 3 and ejb 0.
      */
     public Hashtable getComponentSplitUpTimes(TransactionStats data) {
       
        Hashtable times = new Hashtable();
        times.put("servlet",new Long(0));
        times.put("ejb",new Long(0));
        times.put("java",new Long(0));
        times.put("jdbc",new Long(0));
        getSplitUpForStats(data,times);
        
        return times;
    }
	private  void getSplitUpForStats(TransactionStats stats,Hashtable times) {
		long exactTime = stats.getExclusiveTime();

		// Servlet, JSP and Servlet Filter all count as servlet time; any type not listed here
		// falls into java.
		if(stats.getType().equals("Servlet")||stats.getType().equals("JSP")||stats.getType().equals("Servlet Filter"))
		{
			long servlet = ((Long)times.get("servlet")).longValue();
			servlet += exactTime;
			times.put("servlet",new Long(servlet));
		}
		else if(stats.getType().equals("EJB"))
		{
			long ejb = ((Long)times.get("ejb")).longValue();
			ejb += exactTime;
			times.put("ejb",new Long(ejb));
		}
		else if(stats.getType().equals("JDBC"))
		{
			long jdbc = ((Long)times.get("jdbc")).longValue();
			jdbc += exactTime;
			times.put("jdbc",new Long(jdbc));
		}
		else
		{
			long java = ((Long)times.get("java")).longValue();
			java += exactTime;
			times.put("java",new Long(java));
		}
		ArrayList children = (ArrayList)stats.getChildStats();
		int len = children.size();
		for(int i=0;i<len;i++)
			getSplitUpForStats((TransactionStats)children.get(i),times);
	}
	
	/**
	 * Joins the parameter types with commas and no spaces, so {"int","java.lang.String"} gives
	 * "int,java.lang.String"; callers pass only non-empty arrays.
	 */
	private String getStringRepresentation(String[] params) {
		StringBuffer toret = new StringBuffer();
		int len = params.length;
		for(int i=0;i<len;i++) {
		    toret.append(params[i]);
		    if(i!=len-1) {
		        toret.append(",");
		    }
		}
		return toret.toString();
	}
}
