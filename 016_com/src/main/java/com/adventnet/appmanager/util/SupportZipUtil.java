/*
 * Collects diagnostic material for support into one compressed archive. createSupportZip first has
 * getMonitorsDetails write monitor and database statistics to a text file. It then copies
 * configuration, database error logs and server logs into a debug folder under the logs directory,
 * and gathers OS and database status through getSystemInformation and getMysqlInfo. Finally it
 * zips the whole logs directory with zipRecursively and gzips that zip into a support folder
 * beside it. Database queries go either through the connection pool or through a direct JDBC
 * connection; getMonitorsDetails makes that choice and keeps it in static fields that getMysqlInfo
 * later reads, so it must run first. main runs the same path from the command line, and the rest
 * are standalone helpers for reachability, size, naming and IP-address conversion.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.utilities.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Has only static members, so every field below is shared by all callers; createSupportZip is
 * synchronized on the class, so two archive runs through it do not interleave.
 */
public class SupportZipUtil 
{
    public static long dcMaxTime = -1;			//Holds Max Data collection time includes Avaiablity poll & AIX poll,this variable is for statistics
    public static int maxTimeResource = -1;		//Holds Max Data collection time includes Avaiablity poll & AIX poll Resoure Id,this variable is for statistics
    public static long cleanupTimetaken =-1;	//Holds Archive Clean up time for each week,this variable is for statistics
    public static long archiveTimetaken =-1;	//Holds Archived time for each week,this variable is for statistics
    /**
     * Set by getFileName to the last base name it built, without any extension.
     */
    public static String latestFileName ="";
    
    
    /**
     * Database state shared between getMonitorsDetails, which sets it, and getMysqlInfo, which
     * reads it. When amConnection is true, queries use the pool's static query method; when false,
     * they run on stmt over con, a direct connection opened from the database params file.
     */
    private static AMConnectionPool cp = null;
    private static boolean amConnection = true;
    private static Connection con = null;
    private static Statement stmt = null;
    /**
     * Holds bare file names, not paths, which zipRecursively leaves out wherever they occur in the
     * log tree; createSupportZip adds its entries on each call.
     */
    private static ArrayList excludeList= new ArrayList();
    /**
     * Root of the archived tree. Paths are built by appending names straight onto it, so the value
     * needs a trailing separator, as the default ../logs/ has; the debug and diagnostics folders
     * are created inside it.
     */
    private static String logsDirectory = Constants.logsDirectory;
    /**
     * When false, createSupportZip still fills the debug and diagnostics folders but builds no
     * archive, and main prints no location.
     */
    private static boolean createSupportZipFile=true;
    
    
    /** 
     * This method is used to create the diagnostics information folder. 
     * This method is invoked only when executed AppManager Utility from command prompt. 
     * @param args String[] - Command line arguments. 
     * @throws Exception Exception - If exception occurs. 
     */ 
    public static void main(String[] args) throws Exception
    {
    	FileInputStream amfis = null;
        Properties amprops = new Properties();
        try
        {
        
            // Home is resolved as the parent of the current working directory, so the tool must be
            // launched one level below it; the canonical form removes the .. from the printed
            // path.
            String AM_HOME = "..";
        	AM_HOME +=File.separator;
        	AM_HOME = new File(AM_HOME).getCanonicalPath()+File.separator;
       	    amfis = new FileInputStream(AM_HOME+"conf"+File.separator+"AMServer.properties");
       	    amprops.load(amfis);
       	    // Falls back to ../logs/ when the property is absent; every later path in the class is
       	    // built from this value.
       	    logsDirectory = amprops.getProperty("am.log.dir","../logs/");
       	    createSupportZipFile = Boolean.parseBoolean(amprops.getProperty("am.createSupportZipFile","true"));
       	    // Walks the log tree adding up file sizes; the returned total is not used here.
       	    SupportZipUtil.getFileSize(new File(logsDirectory),0);
       	    System.out.println(""+'\n'+" Zipping the log files. Please wait for some time...") ;
			// The name is computed once and passed on, so the printed location matches the archive
			// that createSupportZip actually writes.
			String filename = getFileName();   
            String file = SupportZipUtil.createSupportZip("Creating support from command prompt. ",filename);
            // A null return means an IOException stopped the run; a non-null return with the
            // switch off means only the debug files were gathered.
            if(file != null && createSupportZipFile){
    		    System.out.println(""+'\n'+" A support information file has been created and is located in "+AM_HOME+"support" + File.separator + filename+".zip.gz") ;
    	    }
        }
        catch(Exception e) 
        {
        	// Any failure, including a missing properties file, ends with this one message; the
        	// exception itself is not printed.
        	System.out.println("Error occured while creating support zip file");
        }
        finally{
        		if(amfis != null){
        			try {
								amfis.close();
        				}
        			catch(Exception ex)
        			{}
        		}
        	}
    }
    
    /** 
     * This method is used to verify whether the internet access is available in AppManager Server. 
     * @return boolean boolean - true if internet access is available, false otherwise. 
     */ 
    public static boolean checkProxyConfigured()
    {
    	boolean configured = false;
    	try
    	{
    		// Any HTTP response counts as reachable, whatever its status code; only a null
    		// response or an exception, such as a timeout or a refused connection, gives false.
    		URI uri = new URI("http://support-upload.example/upload/index.jsp");
    		HTTPConnection connection = new HTTPConnection(uri);
    		// Bounds the wait at 7000 ms so the check cannot block its caller for long.
    		connection.setTimeout(7000);
    		HTTPResponse rsp = connection.Get(uri.getPathAndQuery());
    		if (rsp == null)
    			return false;
    		rsp.getStatusCode();
    		return true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /** 
     * This method is used to create the support zip folder. 
     * @param messageToSupport String - The error messages. 
     * @param fileName String - The name of the file. 
     * @return File path of the zipped file created. 
     * @throws Exception - If IO problem occurs. 
     */
    
    public static synchronized String createSupportZip(String messageToSupport,String fileName) throws Exception 
    {
    	// The result is a web-relative path: for base name N it becomes /support/N.zip.gz. It is
    	// set to null only when an IOException reaches the catch below.
    	String downLoadLink="/support/";
    	FileInputStream in =null;
    	try{
    		excludeList.add("nativeping_logs.txt");
        	excludeList.add("database_params.conf");
        	// Must come before getSystemInformation. It picks between pool and direct connection,
        	// opens the static statement that the later queries reuse, and starts the text file
        	// debug/<fileName>.txt.
        	getMonitorsDetails(fileName);
        	String AM_HOME = "..";
        	AM_HOME +=File.separator;
        	AM_HOME = new File(AM_HOME).getCanonicalPath()+File.separator;
        	if(Constants.isIt360){
        	        // Writes each configured command's output into the debug folder before that
        	        // folder is zipped.
        	        executeCommand();
        	}
        	// Everything copied below lands in logs/debug, which lies inside the zipped tree, so
        	// it ends up in the archive.
        	String debug = logsDirectory+"debug"+File.separator;
        	File debugF = new File(debug);
        	debugF.mkdirs();
        	try
        	{
        	    // Copy failures are swallowed throughout this method, so one missing source does
        	    // not stop the archive.
        	    FileUtils.copyDirectory(AM_HOME+"conf",debug);
        	}catch(Exception e){}
        	String working = AM_HOME+"working"+File.separator;
       	    if(Constants.isIt360){
                // In this mode the database error logs are searched one level above home; list()
                // returns null for a missing folder, which the check below handles.
                File mysqllog = new File(AM_HOME+".."+File.separator+"mysql"+File.separator+"data");
                AMLog.debug(" MysqlLog file path ****** "+mysqllog);
                String[] mysqlFiles = mysqllog.list();
                if(mysqlFiles != null)
                {
                    for(int m=0;m<mysqlFiles.length;m++){
                        String myFile = mysqlFiles[m];
                        AMLog.debug("File Name == "+myFile);
                        if(myFile.endsWith(".err"))
                        {
                            FileUtils.copyFile(new File(AM_HOME+".."+File.separator+"mysql"+File.separator+"data"+File.separator+myFile),debugF);
                        }
                    }
                }
            }
        	// Kept because fileName is reassigned further down; the message file must use the same
        	// base name that getMonitorsDetails wrote to.
        	String uniqueStr = fileName;
        	try
        	{
        	    // Each optional file is copied only if it exists, but one failing copy abandons
        	    // the rest of this block.
        	    if(new File(working+"conf"+File.separator+"database_params.conf").exists())
            		FileUtils.copyFile(new File(working+"conf"+File.separator+"database_params.conf"),debugF);
        	    if(new File(working+"conf"+File.separator+"update_conf.xml").exists())
            		FileUtils.copyFile(new File(working+"conf"+File.separator+"update_conf.xml"),debugF);
        	    if(new File(working+"ipconfig.txt").exists())
            		FileUtils.copyFile(new File(working+"ipconfig.txt"),debugF);
        	    if(new File(working+"nohup.out").exists())
            		FileUtils.copyFile(new File(working+"nohup.out"),debugF);
        	}catch(Exception e){}
        	try{
    		    	// Failures here are printed and do not stop the archive.
    		    	getSystemInformation();
    		    }catch(Exception exc){
    		    	exc.printStackTrace();
    		    }
    		    try{
        	    // When this folder is missing, list() gives null, and the resulting exception in
        	    // the loop is swallowed by the catch.
        	    String[] temp = new File(working+"mysql"+File.separator+"data"+File.separator).list();
        	    for(int i=0;i<temp.length;i++){
        	    if(temp[i].endsWith(".err"))
        		FileUtils.copyFile(new File(working+"mysql"+File.separator+"data"+File.separator+temp[i]),debugF);
        	    }
        	}catch(Exception e){}
        	try{
        	    String[] temp = new File(working+"mysql"+File.separator).list();
        	    for(int i=0;i<temp.length;i++){
        	    if(temp[i].endsWith(".log"))
        		FileUtils.copyFile(new File(working+"mysql"+File.separator+temp[i]),debugF);
        	    }
        	}catch(Exception e){}
    		try{
        		// Server logs go to debug/working and debug/apache so their names do not clash
        		// with the files copied into debug itself.
        		FileUtils.copyDirectory(working+"logs",debug+"working");
    		}catch(Exception e){}
    		
    		try{
        		FileUtils.copyDirectory(working+"apache"+File.separator+"logs",debug+"apache");
    		}catch(Exception e){}
    		
    		try {
    		    //Copy all the url debug information to SIF
    		    File urlDebugFile = new File(working + "Debug-Info");
    		    // Debug-Info contents are merged straight into the debug folder, not into a
    		    // subfolder.
    		    if(urlDebugFile.isDirectory()){
    		        try {
    		            FileUtils.copyDirectory(working + "Debug-Info", debug);
    		        }
    		        catch(Exception e){
    		            System.out.println("error in copying folder to the SIF"+e.getMessage());
    		        }
    		    }
    		} catch(Exception e){
                System.out.println("Error in uploading url debug file"+e.getMessage());
            }
    		
    		// For base name N, the temporary plain archive is N.zip and the delivered file is
    		// N.zip.gz.
    		String outFilename = fileName +".zip.gz";
    		fileName+=".zip";
    		PrintWriter pw=null;
    		// Appends the caller's message to the file getMonitorsDetails just wrote; append mode
    		// keeps the statistics ahead of it.
    		if(!Constants.isIt360){
    	        try{
                    File ff = new File(debugF.getAbsolutePath()+File.separator+uniqueStr+".txt");
                    pw = new PrintWriter (new BufferedOutputStream(new FileOutputStream(ff,true)), true);
                    pw.println(messageToSupport);
            	}
    	        catch(Exception e)
            	{ 
            	}
                finally
                {
                    if(pw != null)
                    	pw.close();
                }
            }
            if(createSupportZipFile)
            {
            	// The support folder is a sibling of the logs directory, so the archive is never
            	// placed inside the tree being zipped.
            	File supportDir = new File(logsDirectory+".."+File.separator+"support");
            	supportDir.mkdirs();
    	    	// The plain zip is built in a temporary folder under working, outside the logs
    	    	// tree; after this, fileName holds its full path.
    	    	String directoryName ="temp_"+fileName;
    	    	File tempDir = new File(working+directoryName);
    	    	tempDir.mkdirs();
    	    	fileName = tempDir+File.separator+fileName;
    		    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(fileName));
    		    // Zips the whole logs directory, which by now includes the debug and diagnostics
    		    // folders filled above.
    		    zipRecursively(out, logsDirectory);//zip all the files in the folder 
    		    // The zip must be closed before it is read back, so that its central directory is
    		    // written into the file being gzipped.
    		    out.close();
    		    GZIPOutputStream out1 = new GZIPOutputStream(new FileOutputStream(supportDir+File.separator+outFilename));
    		    in = new FileInputStream(fileName);
    		    byte[] buf = new byte[1024];
    		    int len;
    		    // Copies the finished zip into the gzip stream in 1 KB chunks; finish() then
    		    // writes the gzip trailer before close().
    		    while ((len = in.read(buf)) > 0) {
    		        out1.write(buf, 0, len);
    		    }
    		    in.close();
    		    out1.finish();
    		    out1.close();
    		    // The zip is removed first; the folder delete only succeeds because the folder is
    		    // empty by then.
    		    new File(fileName).delete();
    		    tempDir.delete();
            }
    		downLoadLink+=outFilename;
    	}
    	catch(IOException ioe)
    	{
    		// Only IOException is caught here; other exceptions reach the caller, as the throws
    		// clause allows.
    		System.out.println("There was a problem in creating the support file. Please zip it manually.");
    		downLoadLink=null;
    	 }
    	finally
    	{
    		if(in != null)
    			try{in.close();}catch(Exception e){}
    		}	
		return downLoadLink ;
    }
    
    /** 
     * This method is used for file zipping. 
     * @param jos ZipOutputStream -  ZipOutputStream to be used for file zipping. 
     * @param directory - Directory of the file. 
     */ 
    public static void zipRecursively(ZipOutputStream jos, String directory) {
		// The directory must exist and be readable: listFiles returns null otherwise, and the loop
		// needs an array.
		File dir = new File(directory);
		File[] files = dir.listFiles();
		ZipEntry je = null;
		String fi = null;
		File file = null;
		for(int i=0; i < files.length; i++) {
		    file = files[i];
		    fi = file.getAbsolutePath();
		    if(file.isDirectory()) 
		    {
				// Entry names are absolute source paths, so the archive mirrors the full path on
				// disk; the trailing separator marks the entry as a directory.
				je = new ZipEntry(fi +File.separator);
				try {
			    	// A failed entry is printed and the walk carries on with the next file.
			    	jos.putNextEntry(je); 
				} catch(IOException ioe) {
				    System.out.println(ioe);
				}
				// Depth-first: each directory's entry is written before its contents.
				zipRecursively(jos, file.getAbsolutePath());
		    } 
		    else 
		    {
				String fileName = files[i].getName();
				// Exclusion applies only to files; directories are always added.
				if(!excludeList.contains(fileName))
				{
					je = new ZipEntry(fi);
					try {
					    jos.putNextEntry(je); 
					} catch(IOException ioe) {
				    	System.out.println(ioe);
					}
					// The entry is not closed here; the next putNextEntry or the stream's close
					// ends it.
					getFileContents(file.getAbsolutePath(), jos);
				}
		    }
		}
    }
    
    /** 
     * This method is used to get file contents. 
     * @param fileName String - Name of the file whose content needs to be fetched. 
     * @param ous OutputStream - OutputStream to be used. 
     */ 
    public static boolean getFileContents(String fileName, OutputStream ous) {
    	// Copies one file into ous without closing ous, so the zip stream stays open for further
    	// entries. Returns false if the file cannot be opened or a read or write fails, and true
    	// otherwise.
    	File fi = new File(fileName);
    	FileInputStream fis = null;
    	BufferedInputStream bis = null;
    	try {
    	    fis = new FileInputStream(fi);
    	    bis = new BufferedInputStream(fis);
    	} catch(FileNotFoundException fnfe) {
        	System.out.println(fnfe);
        	return false;
    	}
    	try {
    	    int i;
        	// Byte-at-a-time copy; the buffered stream keeps each read from going to disk.
        	while((i = bis.read()) != -1) 
        	{
    		    ous.write(i);
        	}
        }
    	catch(IOException ioe) 
    	{
        		return false;
    	}
    	finally
    	{
    		if(fis != null)
    			try
    			{
    				fis.close();
    			}catch(Exception e){}
    		if(bis != null)
    			try
    			{
    				bis.close();
    			}catch(Exception e){}
    	}
    	
    	return true;
    }
    
    /** 
     * This method is used to get file size. 
     * @param file File - File whose size needs to be calculated. 
     * @param totalsize long - The total size of the whole directory. 
     */ 
	public static long getFileSize(File file, long totalsize){
      	// Recursive sum with an early stop. The running total is passed through every call, and no
      	// further entries are visited once it exceeds 50 MB (52,428,800 bytes). Example: files of
      	// 30 MB, 30 MB and 10 MB return 60 MB, because the check fails after the second file.
      	if (file.isDirectory()) {
		    String[] entries = file.list();
	        // An unreadable directory, for which list() gives null, is counted as empty.
	        int maxlen = (entries == null) ? 0 : entries.length;
          	for(int i=0; i < maxlen && totalsize <= 50*1024*1024; i++) {
            	totalsize = getFileSize(new File(file, entries[i]), totalsize);
          	}
       	} else if (file.isFile()) {
        	// A path that is neither a file nor a directory, such as a missing one, adds nothing.
        	totalsize += file.length();
      	}
      	return totalsize;
	}
    
    /** 
     * This method is used to get the unique file name based on time. 
     * @return String - The unique file name based on time. 
     */ 
	public static String getFileName(){
		// Builds meam_logs_ followed by month abbreviation, day, year, hour, minute and second
		// from the local clock, joined by underscores. There is no zero padding, so 9:05:07 ends
		// in _9_5_7, and two calls in the same second produce the same name.
		String[] Months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        Calendar rightNow = Calendar.getInstance();
        String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DATE) + "_" +  rightNow.get(Calendar.YEAR) + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_"  + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(Calendar.SECOND); 
       	String fileName = "meam_logs_" + uniqueTimeStr ;
       	// Remembered so other code can find the most recent archive name.
       	latestFileName = fileName;
       	return fileName;
	}
	
	/** 
     * This method is used to get the details of the monitors. 
     * @param fileName String - The unique file name based on time. 
     */ 
	public static void getMonitorsDetails(String fileName)
	{
	    PrintWriter pw = null;
	    try
	    {
	        String AM_HOME = "..";
	        AM_HOME +=File.separator;
	        // Creates the debug folder on demand, because this method runs before createSupportZip
	        // makes it.
	        String debug = logsDirectory+"debug";
	        File f1 = new File(debug);
		    if (!f1.exists())
			    f1.mkdirs();
		    File f2 = new File(debug+File.separator+fileName+".txt");
		    boolean success = true;
		    // Appends to debug/<fileName>.txt; if that file cannot be created, the report goes to
		    // standard output instead.
		    if(!f2.exists())
		    	success = f2.createNewFile();
		    if(success)
		    {
		       pw = new PrintWriter (new BufferedOutputStream(new FileOutputStream(f2,true)), true);
		    }
		    else
		    {
		       pw = new PrintWriter(System.out);
		    }
	        String query = "";
	        // Running sums for the TOTAL section, filled only by the resource-count query.
	        long conf=0, unconf=0,total=0;
		    long datalength=0, indexlength=0;
		    int nooftables=0;
		    
	        ResultSet rs = null;
	        try
	        {
	        	// Any Throwable from getting the pool switches to a direct JDBC connection.
	        	// amConnection is static and is set back to true whenever the pool is obtained.
	        	cp = AMConnectionPool.getInstance();
	        	amConnection = true;
	        }catch(Throwable e){
	        	// The fallback reads the JDBC url from the params file and cuts it at the first ?,
	        	// dropping connection options. A url without ? makes substring throw, and the
	        	// method then returns without writing any statistics.
	        	amConnection = false;
	        	Properties amprops = new Properties();
	        	FileInputStream amfis = null;
	        	try{
	        		amfis = new FileInputStream(AM_HOME+"working"+File.separator+"conf"+File.separator+"database_params.conf");
        			amprops.load(amfis);
        			String url =amprops.getProperty("url");
        			String dbUrl = url.substring(0,url.indexOf("?"));
        			// Loads the MySQL driver class so that DriverManager can find it.
        			Class.forName("org.gjt.mm.mysql.Driver");
        			String password = "";
        			if((amprops.getProperty("password")) != null)
        				password = "<DB_PASSWORD>";
        			// The previous direct statement and connection are closed before being
        			// replaced, since both are static and survive between calls.
        			if(stmt != null)
        				try{stmt.close();}catch(Exception ex){}
        			if(con != null)
        				try{con.close();}catch(Exception ex){}
        			con = DriverManager.getConnection(dbUrl, "root", password);//connects with mysql
        			stmt = con.createStatement();
	        	}
        		catch(Exception exc){
        			return;
        		}
	        	finally{
	        		if(amfis != null)
	        			try{amfis.close();}catch(Exception ex){}
	        		}
	        	}

	        //Server Details
	        String serquery ="select TYPE,count(TYPE),avg(POLLINTERVAL) from AM_ManagedObject left outer join CollectData on AM_ManagedObject.ResourceName=CollectData.ResourceName group by TYPE";
	        try
	        {
	        	if(amConnection){
		        	rs = AMConnectionPool.executeQueryStmt(serquery);
	        	}else{
		        	rs = stmt.executeQuery(serquery);
		        	}
				// Each query below uses the same pool-or-direct switch and has its own catch, so a
				// failed query skips only its own section.
				while(rs.next()){
					String server = (String)rs.getObject("TYPE");
					int count = rs.getInt("count(TYPE)");
					int avgPoll = rs.getInt("avg(POLLINTERVAL)");
					pw.println(server+":"+count+":"+avgPoll);
				}
				rs.close();
			}
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
			
	        //Even Count Details
			query = "select AM_ManagedObject.RESOURCENAME,AM_ATTRIBUTES.DISPLAYNAME,count(*) as count from Event,AM_ManagedObject,AM_ATTRIBUTES where Event.SOURCE=AM_ManagedObject.RESOURCEID and Event.CATEGORY=AM_ATTRIBUTES.ATTRIBUTEID group by entity,AM_ManagedObject.RESOURCENAME,AM_ATTRIBUTES.DISPLAYNAME";
			pw.println();
	        pw.println("========= Event Count Details ========");
			try
			{
				if(amConnection){
						rs = AMConnectionPool.executeQueryStmt(query);
				}else{
					rs = stmt.executeQuery(query);
				}
				while(rs.next())
				{
					pw.println(rs.getString("RESOURCENAME") +"==>"+ rs.getString("DISPLAYNAME") +"==>"+rs.getInt("count"));
				} 
				rs.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			//Resource Count details
			query="select  TYPE,COUNT(CASE WHEN DCSTARTED = 2  THEN DCSTARTED ELSE null END) as CONFIGURED, COUNT(CASE WHEN DCSTARTED = 1  THEN DCSTARTED ELSE null END) as UNCONFIGURED,COUNT(DCSTARTED) as TOTAL from AM_ManagedObject where TYPE in "+Constants.resourceTypes+" group by TYPE order by TYPE";
	
		    try
		    {
		    	if(amConnection){
					rs = AMConnectionPool.executeQueryStmt(query);
				}else{
					rs = stmt.executeQuery(query);
					}
			    while(rs.next())
			    {
				    pw.println("--------------------------");
				    pw.println(rs.getString("TYPE"));
				    // Listed types print all three counts and add each to its sum. For example, a
				    // row of 3 configured, 2 unconfigured and 6 total adds 3, 2 and 6.
				    if(rs.getString("TYPE").equals("JBOSS-server") || rs.getString("TYPE").equals("Tomcat-server") ||
				    		rs.getString("TYPE").equals("WEBLOGIC-server") || rs.getString("TYPE").equals("DB2-server") ||
				    		rs.getString("TYPE").equals("MYSQL-DB-server") || rs.getString("TYPE").equals("ORACLE-DB-server") ||
				    		rs.getString("TYPE").equals("MSSQL-DB-server") || rs.getString("TYPE").equals("SYBASE-DB-server") ||
				    		rs.getString("TYPE").equals("Linux") || rs.getString("TYPE").equals("SUN") ||
				    		rs.getString("TYPE").equals("SUN PC") || rs.getString("TYPE").equals("Windows 2000") ||
				    		rs.getString("TYPE").equals("Windows 2003") || rs.getString("TYPE").equals("Windows XP") ||
				    		rs.getString("TYPE").equals("Windows Vista") || rs.getString("TYPE").equals("Windows Vista") ||
				    		rs.getString("TYPE").equals("Windows95") || rs.getString("TYPE").equals("WindowsNT") ||
				    		rs.getString("TYPE").equals("WindowsNT_Server")
				    )
				    {				    	
				    	pw.println("Configured   : "+rs.getLong("CONFIGURED"));
				    	pw.println("UnConfigured : "+rs.getLong("UNCONFIGURED"));
				    	pw.println("Total        : "+rs.getLong("TOTAL"));
				    	conf+=rs.getLong("CONFIGURED");
				    	unconf+=rs.getLong("UNCONFIGURED");
				    	total+=rs.getLong("TOTAL");
				    }
				    else if(rs.getString("TYPE").equals("HAI"))
				    {
				    		// This type prints only its unconfigured count, labelled Total BA, and
				    		// adds nothing to the sums.
				    		pw.println("Total BA     : "+rs.getLong("UNCONFIGURED"));
				    }
				    else
				    {
				    	// Other types merge unconfigured into configured. The row 3, 2, 6 prints
				    	// Configured 5 and adds 5 to conf, 6 to total and nothing to unconf.
				    	pw.println("Configured   : "+(rs.getLong("CONFIGURED")+rs.getLong("UNCONFIGURED")));
					    pw.println("Total        : "+rs.getLong("TOTAL"));
					    conf+=rs.getLong("CONFIGURED")+rs.getLong("UNCONFIGURED");
				    	total+=rs.getLong("TOTAL");
				    }
			    }
			    rs.close();
		    }catch(Exception e)
		    {rs = null;
		    e.printStackTrace();
		    }
	      
		    //Total Resources Details
		    pw.println("--------------------------");
		    pw.println("TOTAL");
		    pw.println("Data Collecting : "+conf);
		    pw.println("Status Polling  : "+unconf);
		    pw.println("Total           : "+total);
		    
		    //Data Length and Size Details
		    query="show table status";
		    try
		    {
		    	if(amConnection){
					rs = AMConnectionPool.executeQueryStmt(query);
				}else{
					rs = stmt.executeQuery(query);
					}
			    while(rs.next())
			    {
			    	nooftables++;
				    datalength+=rs.getLong("Data_length");
				    indexlength+=rs.getLong("Index_length");
			    }
			    rs.close();
		    }catch(Exception e)
		    {rs =null;e.printStackTrace();}
		    pw.println("--------------------------");
		    pw.println("DB Details");
		    pw.println("Number of Tables  : "+nooftables);
		    // Byte sums are shown in MB by dividing by 1,048,576; for example, 5,242,880 data
		    // bytes prints 5.0.
		    pw.println("Total Data Length : "+(double)datalength/(1024*1024)+" (MB)");
		    pw.println("Index Data Length : "+((double)indexlength/(1024*1024))+" (MB)");
		    pw.println("Total Size        : "+((double)(indexlength+datalength)/(1024*1024))+" (MB)");
	         
	        //Threshold created value
	        try
	        {
	        	// Counts thresholds that have no predefined-threshold link, leaving out those
	        	// whose description contains the URL marker text.
	        	String threshQuery = "select count(ID ) from AM_THRESHOLDCONFIG left outer join AM_PredefinedThreshold on AM_THRESHOLDCONFIG.ID = AM_PredefinedThreshold.THRESHOLDCONFIGURATIONID where THRESHOLDCONFIGURATIONID is null and AM_THRESHOLDCONFIG.DESCRIPTION not like '%##Threshod for URL##%'";
	            if(amConnection)
	                rs = AMConnectionPool.executeQueryStmt(threshQuery);
	            else
	                rs = stmt.executeQuery(threshQuery);
	            if(rs.next())
	            {
	                pw.println("================Thresholds Created :"+rs.getInt(1)+"==========");
	                rs.close();
	            }
	        }catch(Exception e)
	        {
	            rs =null;e.printStackTrace();
	        }
	        
	        try
	        {
	        	// Maps numeric action type codes to labels; a code not listed below gets no line.
	        	String actionQuery = "select AM_ACTIONPROFILE.TYPE , count(*) from AM_ACTIONPROFILE group by TYPE";
	            if(amConnection)
	                rs = AMConnectionPool.executeQueryStmt(actionQuery);
	            else
	                rs = stmt.executeQuery(actionQuery);
	            while(rs.next())
	            {
	                if(rs.getInt("TYPE") == 1)
	                {
	                    pw.println("================Email Actions :"+rs.getInt(2)+"==========");
	                }
	                if(rs.getInt("TYPE") == 2)
	                {
	                    pw.println("================ SMS Actions :"+rs.getInt(2)+"==========");
	                }
	                if(rs.getInt("TYPE") == 3)
	                {
	                    pw.println("================ Execute Program Actions :"+rs.getInt(2)+"==========");
	                }
	                if(rs.getInt("TYPE") == 11)
	                {
	                    pw.println("================V1 Trap Actions :"+rs.getInt(2)+"==========");
	                }
	                if(rs.getInt("TYPE") == 12)
	                {
	                    pw.println("================V2 Trap Actions :"+rs.getInt(2)+"==========");
	                }
	                if(rs.getInt("TYPE") == 13)
	                {
	                    pw.println("================V3 Trap Actions :"+rs.getInt(2)+"==========");
	                }
	                if(rs.getInt("TYPE") == 4)
	                {
	                	pw.println("================MBean Operation Actions :"+rs.getInt(2)+"==========");
	                }
	            }
	            rs.close();
	        }catch(Exception e)
	        {
	            rs =null;e.printStackTrace();
	        }
	      
	 		//Product installed and started date values
	 		File f = new File(AM_HOME+"working"+File.separator+"classes"+File.separator+"ManagementServer.jar");
	 		if(f.exists())
	 			pw.println("=======Product Installed Date ===" + new Date(f.lastModified())+"=============");
			f = new File(AM_HOME+"working"+File.separator+"mysql"+File.separator+"data"+File.separator+"mysql"+File.separator+"user.MYI");
			if(f.exists())
				pw.println("=======Product Started On ===" + new Date(f.lastModified())+"=============");
	    }
	    catch(Exception exc)
	    {
	    	exc.printStackTrace();
	    }
	    finally
	    {
		    if(pw != null)
			    pw.close();
	    }
	}
	
	/** 
     * This method is used to get the address long. 
     * @param ipaddress String - IPAddress whose address values needs to be fetched. 
     * @return long - The address long. 
     */ 
     public static long getAddrLong(String ipaddress)
 	 {                                       
      	// Packs the four octets big-endian into the low 32 bits. For octets 1, 2, 3, 4: 16,777,216
      	// + 131,072 + 768 + 4 = 16,909,060. For an IPv6 input, only the first four of the sixteen
      	// bytes are used.
      	int[] addr = getAddrArray(ipaddress);
         if (addr == null)
         {                                
             // Invalid input gives 0, the same value four zero octets produce.
             return 0;
         }
         long laddr = 0;
         for (int i = 0;i < 4;i++)           
         {                                
             laddr |= ((long)addr[i]) << (8 * (3 - i));
         }                                
         return laddr;                    
     }                                       

    /** 
     * This method is used to get the address array. 
     * @param address String - IPAddress whose address values needs to be fetched. 
     * @return int[] - The address array. 
     */ 
     public static int[] getAddrArray(String address)
     {                                       
        if (address == null)
        {                                
            return null;
        }
        // Any colon routes the text to IPv6 parsing, which returns sixteen bytes instead of four.
        if(address.indexOf(":") != -1)	//IPv6
		{
		    return getIPV6AddrArray(address);
		}

        // Exactly four dot-separated tokens are required; StringTokenizer skips empty tokens, so
        // doubled dots do not add to the count.
        StringTokenizer st = new StringTokenizer(address, ".");
        if (st.countTokens() != 4)
        {                                
            return null;
        }                                
        int[] addr = new int[4];         
        try
        {                                
            for(int i = 0; i < 4; i++)   
            {                            
                addr[i] = Integer.parseInt(st.nextToken());
            }                            
        }                                
        catch (NumberFormatException ne)
        {                                
            return null;
        }                                
        for (int i = 0;i < 4;i++)        
        {                                
            // Each octet must lie in 0 to 255; for example, 256 or a negative value rejects the
            // whole address.
            if (addr[i] < 0 || addr[i] > 255)
            {                            
                return null;
            }                            
        }                                
        return addr;
    }                                   
    
    /** 
     * This method is used to get the IPv6 address array. 
     * @param address String - IPAddress whose address values needs to be fetched. 
     * @return int[] - The IPv6 address array. 
     */ 
    private static int[] getIPV6AddrArray(String address) {
	    try {
		    // Resolving rewrites the text in the resolver's own form, which can expand compressed
		    // groups; if resolving fails, the text is split as given.
		    InetAddress inet = InetAddress.getByName(address);
		    address = inet.getHostAddress();
	    }catch (UnknownHostException e) {
    	}
        StringTokenizer st = new StringTokenizer(address, ":");
        // Exactly eight colon-separated groups are required; any other count gives null.
        if (st.countTokens() != 8) {                                
            return null;
        }                                
        String str[] = new String[8];
        for(int i = 0; i < 8; i++) {                            
	        str[i] = st.nextToken();
        }
        int addr[] = new int[16];
        int k = 0;
        for(int i = 0; i < str.length; i++) {
            // Each group is left-padded to four hex digits and split into two bytes, so db8
            // becomes 0db8, giving 0x0d = 13 and 0xb8 = 184.
            for(int j = str[i].length();j < 4;j++) {
                str[i] = "0" + str[i];
            }
		    String s1 = str[i].substring(0, 2);
		    String s2 = str[i].substring(2);
		    try {
		        addr[k++] = Integer.parseInt(s1, 16);
		        addr[k++] = Integer.parseInt(s2, 16);
		    }catch (NumberFormatException ne)  {  
        		return null;
            }                            
        }
        for(int i = 0; i < 16; i++) {
            if (addr[i] < 0 || addr[i] > 255) {                            
        		return null;
      	    }                            
  	}                                
  	return addr;    	
    }
    
    /** 
     * This method is used to get the System information with the help of operating specific scripts. 
     * The result of this method would be stored in system information file. This method executes commands 
     * to store the information about  memory information,Get all Win32 Process,Win32 Processor information. 
     *  
     * @return void. 
     */ 
    private static void getSystemInformation()
    {
    		String osName = System.getProperty("os.name");
    		String AM_HOME = ".."+File.separator;
    		// Output goes to logs/diagnostics/systeminfo.txt; the old file is deleted first
    		// because every command below appends to it.
    		String logDir = logsDirectory+"diagnostics";
    		StringBuffer sysinfobuf = null;
    		BufferedReader reader = null;
    		FileWriter fw = null;
    		File diagnoseDir = new File(logDir);
    		if(!diagnoseDir.exists()){
    		    diagnoseDir.mkdirs();
    		}
    		try{
    		    File sysinfoFile = new File(logDir+File.separator+"systeminfo.txt");
    		    if(sysinfoFile.exists()){
    		        sysinfoFile.delete();
    		    }
    		}catch(Exception exc){
    		    System.out.println("Unable to delete sysinfo file");
    		}
    		// The OS is chosen by its os.name prefix; other systems write no command output but
    		// still run the steps after this branch.
    		if(osName.startsWith("Linux")){
    		    String[] cmdarr = {"cat /proc/meminfo","cat /proc/cpuinfo","/usr/bin/top -b -n 1"};
    		    for(int i=0; i< cmdarr.length; i++){
    		        try{
    		            sysinfobuf = new StringBuffer();
    		            String cmd = cmdarr[i];
    		            // Each command gets a fresh append writer; only its standard output is
    		            // read, up to end of stream, and written in one piece.
    		            fw = new FileWriter(logDir+File.separator+"systeminfo.txt",true);
    		            Process p = Runtime.getRuntime().exec(cmd);
    		            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		            String sysinfoStr = "";
    		            while((sysinfoStr = reader.readLine()) != null){
    		                sysinfobuf.append(sysinfoStr+"\n");
    		            }
    		            fw.write(sysinfobuf.toString());
    		        }catch(Exception exc){
    		            exc.printStackTrace();
    		        }finally{
    		            try{
    		                if(fw != null)
    		                    fw.close();
    		                if(reader != null)
    		                    reader.close();
    		            }catch(Exception exc){}
    		        }
    		    }
    		}else if(osName.startsWith("Windows")){
    		    // On Windows the same three kinds of information come from script files run
    		    // through cscript.
    		    String scriptdir = AM_HOME + File.separator + "working" + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator;
		    	String[] cmdarr = {"cscript " + scriptdir + "memory.vbs localhost","cscript " + scriptdir + "wmiget.vbs localhost \"Select * from Win32_Processor\"","cscript " + scriptdir + "wmiget.vbs localhost \"Select * from Win32_Process\""};
		    	for(int i=0; i< cmdarr.length; i++){
		    	    try{
		    	        sysinfobuf = new StringBuffer();
    		            String cmd = cmdarr[i];
    		            fw = new FileWriter(logDir+File.separator+"systeminfo.txt",true);
    		            Process p = Runtime.getRuntime().exec(cmd);
    		            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		            String sysinfoStr = "";
    		            while((sysinfoStr = reader.readLine()) != null){
    		                sysinfobuf.append(sysinfoStr+"\n");
    		            }
    		            fw.write(sysinfobuf.toString());
    		       }catch(Exception exc){
    		            exc.printStackTrace();
    		       }finally{
    		            try{
    		                if(fw != null)
    		                    fw.close();
    		                if(reader != null)
    		                    reader.close();
    		            }catch(Exception exc){
    		                System.out.println("Error while closing stream "+exc.getMessage());
    		            }
    		       }
		    	}
    		}
    		File mysqlFile =null;
    		try{
    		    // This path is relative to the current working directory, not to home.
    		    mysqlFile = new File("mysql"+File.separator+"my.ini");
    		    if(mysqlFile.exists()){
    		        FileUtils.copyFile(mysqlFile,diagnoseDir);
    		    }
    		}catch(Exception exc){
    		    exc.printStackTrace();
    		}
    		// Records the static statistics fields, which stay -1 if no other code has set them.
    		String msg = "Archived TimeTaken "+archiveTimetaken+" CleanUp TimeTaken "+
    		    cleanupTimetaken+" MaxDCTime "+dcMaxTime + " Resource "+maxTimeResource;
    		Constants.logDiagnosticInfo(msg);
    		// Reuses the mode and static statement chosen earlier by getMonitorsDetails.
    		getMysqlInfo(amConnection);
    		ThreadDumpBean dump = new ThreadDumpBean();
    		// A pool connection leads to the regular thread dump; the direct-connection case uses
    		// the URL-based dump.
    		if(amConnection){
    		    dump.printStackTrace();
    		}else{
    		    //For URL Thread Dump	
    		    dump.generateUrlThreadDump();
    		}
    }
    
    /** 
     * This method is used to fetch and store the Mysql Information. This method stores the result in 
     * mysqlstatus file. It also stores the recent event details in a separate file. 
     * @param amConnection boolean - Boolean value indicating whether the AppManager is up or not. 
     * @return void. 
     */ 
    private static void getMysqlInfo(boolean amConnection){
        // Writes two files into the diagnostics folder: mysqlstatus.txt, holding table status
        // followed by server status, and event.txt with recent events.
        String logDir = logsDirectory+"diagnostics";
        ResultSet rs =null;
        FileWriter fw = null;
        try{
            try{
                // Old copies are removed so this run's output replaces them.
                File mysqlFile = new File(logDir+File.separator+"mysqlstatus.txt");
                if(mysqlFile.exists()){
                    mysqlFile.delete();
                }
                File eventFile = new File(logDir+File.separator+"event.txt");
                if(eventFile.exists()){
                    eventFile.delete();
                }
            }catch(Exception exc){
                System.out.println("Unable to delete mysql status file");
            }
            fw = new FileWriter(logDir + File.separator + "mysqlstatus.txt");
            String tblStatus ="show table status";
            if(amConnection){
                rs = AMConnectionPool.executeQueryStmt(tblStatus);
            }else{
                rs = stmt.executeQuery(tblStatus);
            }
            String name = "Name";
	    	String rows = "Rows";
	    	String avglength = "Avg_Length";
	    	String datalength = "Data_Length";
	    	String indexlength = "Index_Length";
	    	String comment = "Comment";
	    	// Header and rows use the same right-aligned fixed widths: 40, 15, 10, 20, 10 and 20
	    	// characters.
	    	fw.write(new StringBuilder().append(String.format("%40s", name)).append(String.format("%15s", rows)).append(String.format("%10s", avglength)).append(String.format("%20s", datalength)).append(String.format("%10s", indexlength)).append(String.format("%20s", comment)).append("\n").toString());
	    	while(rs.next()){
	    	    name = rs.getString("Name");
	    	    name = String.format("%40s", name);
	    	    rows = rs.getString("Rows");
	    	    rows = String.format("%15s", rows);
	    	    avglength = rs.getString("Avg_row_length");
	    	    avglength = String.format("%10s", avglength);
	    	    datalength = rs.getString("Data_length");
	    	    datalength = String.format("%20s", datalength);
	    	    indexlength = rs.getString("Index_length");
	    	    indexlength = String.format("%10s", indexlength);
	    	    comment = rs.getString("Comment");
	    	    comment = String.format("%20s", comment);
	    	    fw.write(name);
	    	    fw.write(rows);
	    	    fw.write(avglength);
	    	    fw.write(datalength);
	    	    fw.write(indexlength);
	    	    fw.write(comment);
	    	    fw.write("\n");
	    	}
        }catch(Exception exc){
            // Messages are printed only when the exception has one; nothing is rethrown.
            if(exc.getMessage() != null){
                System.out.println("Unable to get Table status "+exc.getMessage());
            }
        }finally{
            try{
                if(fw != null)
                    fw.close();
                if(rs != null)
                    rs.close();
            }catch(Exception exc){}
        }
	    try{
	        // Reopened in append mode so the server status lines follow the table listing.
	        fw = new FileWriter(logDir + File.separator + "mysqlstatus.txt",true);
	        String tblStatus ="show status";
	        if(amConnection){
	            rs = AMConnectionPool.executeQueryStmt(tblStatus);
	        }else{
	            rs = stmt.executeQuery(tblStatus);
	        }
	        String varname ="";
	        String value="";
	        while(rs.next()){
	            varname = rs.getString("Variable_name");
	            varname = String.format("%30s", varname);
	            value = rs.getString("Value");
	            value = String.format("%10s", value);
	            fw.write(varname);
	            fw.write(value);
	            fw.write("\n");
	        }
	    }catch(Exception exc){
	        if(exc.getMessage() != null){
                System.out.println("Unable to get mysql status "+exc.getMessage());
            }
        }finally{
            try{
                if(fw != null)
                    fw.close();
                if(rs != null)
                    rs.close();
            }catch(Exception exc){}
        }
	    try{
		    fw = new FileWriter(logDir + File.separator + "event.txt");
	        // Selects the events of the last two days: UNIX_TIMESTAMP() is in seconds, 2*24*60*60
	        // = 172,800 seconds back, and multiplying by 1000 matches TTIME in milliseconds.
	        String eventqry = "select * from Event where TTIME > (UNIX_TIMESTAMP()-(2*24*60*60))*1000";
	        if(amConnection){
	            rs = AMConnectionPool.executeQueryStmt(eventqry);
	        }else{
	            rs = stmt.executeQuery(eventqry);
	        }
	        while(rs.next()){
	            String id = rs.getString("ID");
	            id = String.format("%10s", id);
	            String text = rs.getString("TEXT");
	            // Short text is padded to 100 characters; longer text is written in full, so rows
	            // can differ in width.
	            text = String.format("%100s", text);
	            String entity = rs.getString("ENTITY");
	            entity = String.format("%15s", entity);
	            String severity = rs.getString("SEVERITY");
	            severity = String.format("%10s", severity);
	            String ttime = rs.getString("TTIME");
	            ttime = String.format("%15s", ttime);
	            fw.write(id+text+entity+severity+ttime+"\n");
	        }
	    }catch(Exception exc){
	        if(exc.getMessage() != null){
                System.out.println("Unable to log event details "+exc.getMessage());
            }
        }finally{
            try{
                if(fw != null)
                    fw.close();
                if(rs != null)
                    rs.close();
            }catch(Exception exc){}
        }
    }
    
    
    /** 
     * This method is used to execute the specified command. This method is executed if the product is IT360.
     * The name of the file in which the output must be logged and the command must be specified in the file 
     * working/conf/command.properties. 
     * @return void. 
     */ 
	    public static void executeCommand(){
	try{
            String AM_HOME = "..";
        	AM_HOME +=File.separator;
	    Properties commandProps = new Properties();
	    AMLog.debug("AM_HOME "+AM_HOME);
	    // Each property key names an output file, debug/<key>.txt, and its value is the command
	    // line to run.
	    FileInputStream cmdfis = new FileInputStream(AM_HOME+"working"+File.separator+"conf"+File.separator+"command.properties");
	    try{
	        commandProps.load(cmdfis);
	    }finally{
	        cmdfis.close();
	    }
	    AMLog.debug("The content of command.properties is : "+commandProps);
	    Enumeration e = commandProps.propertyNames();
	    while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
		String value = commandProps.getProperty(key);
		AMLog.debug("The command to be executed is : "+value);
		// Runtime.exec(String) splits the command on whitespace, so quoted arguments are not kept
		// together.
		Process p = Runtime.getRuntime().exec(value);
		if(p != null){
		    InputStreamReader tst = new InputStreamReader(p.getInputStream());
		    File file = new File(logsDirectory+"debug"+File.separator+key+".txt");
		    FileOutputStream fo = new FileOutputStream(file);
		    try{
		         int c;
		         // The first read blocks until the process writes something or closes its output.
		         c = tst.read();
		         if(c != -1) {
		            fo.write(c);          
		        }
		        // Polling loop. When no input is ready, exitValue throws while the process still
		        // runs, so the loop sleeps 100 ms and retries; once the process has exited with
		        // nothing ready, reading stops.
		        while(c!=-1){
			    if (!tst.ready()) {
	                        try {
	                            p.exitValue();
		                    break;
	                        }catch (IllegalThreadStateException itse) {
	                            try
	                            {
                                    Thread.sleep(100);
	                            }
	                            catch (InterruptedException ex)
	                            {
	                            }
	                        }
	                    }else {
	                        // Reads one character and writes it to the file as a single byte.
	                        c = tst.read();
	                        fo.write(c);
	                    }
			}
		    }catch(IOException ex){
		        // On a read or write error the process is killed before the streams are closed.
		        p.destroy();
	                try {
	                    tst.close();
	                    fo.close();
	               }catch (IOException ie) { }
		    }finally{
	                tst.close();
                        fo.close();
	      	    }
                }
            }
        }catch(Exception exep){
            exep.printStackTrace();
        }
    }
}
