package com.adventnet.appmanager.util;

import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jdbc.CreateWebNmsDB;

public class RestoreBackup
{
	/**
	 * True when TablesToRestore.conf lists tables (LISTED); doRestore then replays only those
	 * tables' blocks instead of the whole dump.
	 */
	private static boolean  custom = false;
	private RestoreBackup restore = null;
	/**
	 * Database URL per module key, replaced in main by the DBParamsParser table; the user name,
	 * password and driver tables below share the same keys.
	 */
	private static Hashtable urlTable=new Hashtable();
	private static Hashtable driverNameTable=new Hashtable();
	private static Hashtable passwordTable=new Hashtable();
	private static Hashtable userNameTable=new Hashtable();
	/**
	 * Tables to drop and restore, in file order, with dynamic tables appended last; dropTables
	 * walks this list backwards.
	 */
	private static Vector restoretables =new Vector();
	private static String  rootDir=null; 
	/**
	 * Full "create table <name> <fields>" statements for dynamic tables, built from the backup's
	 * XML description.
	 */
	private static Vector createSch = new Vector();
	/**
	 * Set once all statements have run; PrintAnimate polls it to stop spinning and print the
	 * success message.
	 */
	private boolean restoreDone = false;
	private static boolean dynTab = false;
	private static String backupHome = null;
	private PrintStream logout=null;
	private File logfile=null;
	private String logfilename=null;
	private static String oldDatabase = null;
	private String curDatabase = null;

	/**
	 * Prints the progress label, then starts the spinner thread that runs until restoreDone
	 * becomes true.
	 */
	private void startAnimate(){

		System.out.print("\n\n"+FormatUtil.getString("am.product.restoredb.progressmessage.text")+".....................  ");

		PrintAnimate pran = new PrintAnimate();
		Thread t = new Thread(pran);
		t.start();
	}

	


	private void setLogFileName(String name){

		logfilename=name;
	}
	/**
	 * Uses the first URL whose text contains "mysql" after its first character, and passes
	 * NMS_HOME, that URL and CREATE_DB=true to CreateWebNmsDB.main; other URLs are ignored.
	 */
	private void startDemon(){
		Enumeration e=urlTable.elements();
		String[] arg = null;
		while(e.hasMoreElements()){
			String str = (String)e.nextElement();
			if(str.indexOf("mysql") > 0 ) {
				arg = new String[6];
				arg[0] = "NMS_HOME";
				arg[1] = rootDir;
				arg[2] = "URL";
				arg[3] = str;
				arg[4] = "CREATE_DB";
				arg[5] = "true";
				jdbc.CreateWebNmsDB.main(arg);
				break;
			} 
		}
	}

	private boolean isStartMysql = false;
	/**
	 * Opens the restore error log, connects with the configured driver, and exits if a server is
	 * still using the database. It then drops the target tables, recreates the schema and replays
	 * the dump in backupFile. Statements that fail are written to the log and do not stop the run;
	 * connection or file errors end the process.
	 */
	private void doRestore(String backupFile ) {
     
	com.adventnet.nms.store.relational.RelationalUtil.init(null);
		String modules=null;
		String drivername=null;
		String urlstr=null;
		String username=null;
		String password=null;
		Statement stmt=null;	
		String destinationDir=rootDir+"/backup";
		File backupDir = new File(destinationDir);
		// Log name is the backup name plus "_restore.log", e.g. "data.zip" gives
		// rootDir/backup/data.zip_restore.log.
		logfile = new File(rootDir+"/"+"backup"+"/"+logfilename+"_restore.log"); 
		try{
		if(!backupDir.exists())
			backupDir.mkdir();
		
		 logfile.createNewFile();
		 logout = new PrintStream(new FileOutputStream(logfile));

		} catch(Exception e)
		{
			System.out.println(FormatUtil.getString("am.product.restoredb.exceptionlog.text"));
				e.printStackTrace();
				System.exit(1);
		}
		logout.println("********************************************************************");
		logout.println("            Restore Error Log Messages ");
		logout.println("\n   Date  : "+Calendar.getInstance().getTime());
		logout.println("\n********************************************************************");

		try{
			com.adventnet.appmanager.util.RestoreBackup restore = this.restore;
			// Keeps no per-module data: after the loop the driver, URL and credentials come from
			// whichever key was enumerated last.
			Enumeration e=driverNameTable.keys();
			while(e.hasMoreElements()){
				modules=(String)e.nextElement();
				drivername=(String)driverNameTable.get(modules.trim());
				urlstr=(String)urlTable.get(modules);
				username=(String)userNameTable.get(modules);
				password=(String)passwordTable.get(modules);
				
			}
			startDemon();
			try{
				Class.forName(drivername) ;
			} catch(Exception dex){
				System.err.println("RestoreBackup exception"+dex);
				dex.printStackTrace();
			}
			Connection con=DriverManager.getConnection(urlstr,username,password);
			
            com.adventnet.nms.util.NmsUtil.setAIM_ROOT(rootDir);
			Properties interfaces = com.adventnet.nms.util.NmsUtil.loadInterfacesList();
			String authInterfaceName = interfaces.getProperty("ConnectionAuthInterface");
			stmt=con.createStatement();
			// The authentication hook is optional; if it cannot be loaded or fails, this only
			// prints the error and the restore continues on the plain connection.
			if (authInterfaceName != null ) {
				try{
					Class c = Class.forName(authInterfaceName);  
					com.adventnet.nms.store.relational.ConnectionAuthenticationInterface cai = (com.adventnet.nms.store.relational.ConnectionAuthenticationInterface)
					(com.adventnet.nms.store.relational.ConnectionAuthenticationInterface)c.newInstance();
					cai.authenticateConnection(con);
				}catch(Exception aex)	{
					System.err.println("Exception in executing Connection Authentication Interface "+aex);
				}
			}
			con.setAutoCommit(true);
			curDatabase = con.getMetaData().getDatabaseProductName();
			// The restore must not run against a live server; the extracted dump is deleted before
			// exiting so no plain-text copy is left behind.
			if(isServerRunning(con))
			{
				new File(backupFile).delete();
				System.out.println(FormatUtil.getString("am.product.restoredb.message.text",new String[]{OEMUtil.getOEMString("product.name")}));
				logout.println("Applications Manager is running. Kindly restore the database after the Applications Manager is Shutdown.");
				System.exit(1);

			}
		}catch(SQLException ex) {
			System.err.println("SQLException: While getting database connection"+ex.getMessage());
			ex.printStackTrace();
			System.exit(1);
		}

			File file=null;
			String str="";
			String line=null;
			try{
				file=new File(backupFile);
			}catch(Exception ex){
				System.err.println("FileReader Exception"+ex);
			}
		try{
			// Both branches drop and recreate tables the same way; they differ only in whether
			// every statement is replayed or only those inside each listed table's block.
			if(!custom){
				System.out.print("\n\n\n "+FormatUtil.getString("am.product.restoredb.dropmessage.text")+".....\n\n\n");
				dropTables(stmt);
				System.out.println("\n\n\n "+FormatUtil.getString("am.product.restoredb.createmessage.text")+".....\n\n\n");
                jdbc.CreateSchema.main( new String[]{ "NMS_HOME",PureUtils.rootDir });
				if(dynTab)
					createDynamicTab(stmt);
				startAnimate();
				restoreAllRecords(file,stmt);
			} else {
				System.out.print("\n\n\n "+FormatUtil.getString("am.product.restoredb.dropconfigure.text")+".....\n\n\n");
				dropTables(stmt);
				System.out.println("\n\n\n "+FormatUtil.getString("am.product.restoredb.createconfigure.text")+".....\n\n\n");
                jdbc.CreateSchema.main( new String[]{ "NMS_HOME",PureUtils.rootDir });
				if(dynTab)
					createDynamicTab(stmt);
				startAnimate();
				// Re-reads the whole dump once per listed table and runs only the <STMT> bodies
				// between that table's start and end tags. Lines inside a statement are joined
				// without separators.
				Enumeration en=restoretables.elements();
				while(en.hasMoreElements()){
					String table=(String)en.nextElement();
					String starttag="<"+table+">";
					String endtag="</"+table+">";
					FileInputStream fin=new FileInputStream(file);
					BufferedReader din = new BufferedReader(new InputStreamReader(fin));
					try{
					while((line=din.readLine())!=null){
						if (line.trim().equals("")||line.startsWith("#")) continue;
						if (line.startsWith("<BACKUP-DATA>")){
							continue;
						} else if (line.startsWith("</BACKUP-DATA>")){
							continue;
						} else {
							if (line.startsWith(starttag)){

								while(!(line = din.readLine()).equals(endtag)){
									line=line.trim();
									if(line.equals("<STMT>")){ 
										str="";
										while(!(line=din.readLine()).equals("</STMT>"))
											str+=line;
										try{
											stmt.execute(str);
										}catch(Exception ex){
											putLog(ex.getMessage(),str); 
										}
									}
								}
							}
						}
					}
					}finally{
					din.close();
					}
				} // End of while(tables)
			} 
			// Set only after every statement has been attempted, so the spinner keeps running for
			// the whole replay.
			restoreDone = true;
			logout.close();
		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}

		try{
			if(stmt != null)
				stmt.close();
		}catch(Exception e){
		}
	} // End of doRestore();

	/**
	 *This method checks for the presence of BEFailOver table in the database
	 *@return boolean true if the table is present, false if not
	 **/
	private boolean checkForBEFailOverTablePresent(Connection conn){
		// Any failure to query the table counts as absent, including a failure to close the
		// statement or result set.
		String dummyQuery = "select * from BEFailOver";
		PreparedStatement ps=null;ResultSet rs=null;
		boolean queryOk = false;
		try{
			ps =  conn.prepareStatement(dummyQuery);
			rs = ps.executeQuery();
			queryOk = true;
		}catch(Exception e){
			queryOk = false;	
		}finally{
			try{
				if(ps!= null)
					ps.close();
				if(rs != null)
					rs.close();
			}catch(Exception e){
				queryOk = false;
			}
		}
		return queryOk;
	}

	/**
	 *This method is used check for the service status (if already running it returns true)
	 *@param conn the connection to access the database server
	 *@return boolean true if the service is running, false if not
	 **/
	private boolean isServerRunning(Connection conn){

		if(!checkForBEFailOverTablePresent(conn)){
			return false;
		}
		String queryForPrimary = "select HOSTADDRESS,NMSBEPORT from BEFailOver where "+com.adventnet.nms.store.relational.RelationalUtil.getAlias("SERVERROLE")+" = 'PRIMARY'";
		String queryForStandBy = "select HOSTADDRESS,NMSBEPORT from BEFailOver where "+com.adventnet.nms.store.relational.RelationalUtil.getAlias("SERVERROLE")+" = 'STANDBY'";
		PreparedStatement ps = null;;
		ResultSet rs = null;
		String priServerHostName=null;
		int priServerBEPort=0;
		try{
			ps = conn.prepareStatement(queryForPrimary);
			rs = ps.executeQuery();
			while(rs.next()){
				priServerHostName = rs.getString(1);
				priServerBEPort = rs.getInt(2);

			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try{
				if(ps != null)
					ps.close();
				if(rs != null)
					rs.close();
			}catch(Exception e){
			}
		}
		//till now we got the hostname, BEport of primary BE server from the BEFailOver table and we are checking if the service already running...
		boolean primaryServerStatus = checkForRunning(priServerHostName,priServerBEPort);
		if(primaryServerStatus)
			return true;
		//if the primary is not running, the result depends on whether the standby server is running

		String staServerHostName=null;
		int staServerBEPort=0;
		try{
			ps = conn.prepareStatement(queryForStandBy);
			rs = ps.executeQuery();
			while(rs.next()){
				staServerHostName = rs.getString(1);
				staServerBEPort = rs.getInt(2);

			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try{
				if(ps != null)
					ps.close();
				if(rs != null)
					rs.close();
			}catch(Exception e){
			}
		}
		return checkForRunning(staServerHostName,staServerBEPort);
	}

	/**
	 *This method sets up a connection with the server
	 *@param hostName  the BE host name 
	 *@param port the BE port number
	 *@return boolean as true if the service is running 
	 **/
	private boolean checkForRunning(String hostName, int port){
		Socket sock = null;
		ByteArrayOutputStream byteOut = null;
		DataOutputStream dataOut = null;
		try{
			byteOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOut);
			dataOut.writeInt(804); //request id sent to the server
			NmsPDU nmsPdu = new NmsPDU("GENERIC_ID","1",byteOut.toByteArray());
			sock = new Socket(hostName,port);
			sendPdu(sock,nmsPdu);
			String response = receiveDataFromServer(sock);
			if(response.equals("BE"))
				return true;
			else return false;
		}catch(Exception e){
			return false;
		}finally{
			try{
				if(sock != null)
					sock.close();
				if(byteOut != null)
					byteOut.close();
				if(dataOut != null)
					dataOut.close();
			}catch(Exception e){
			}
		}
	}
	/**Send the data in nmsPdu to the server via the Socket handle
	 *@param sock the Socket instance of the already established connection
	 *@param nmspdu the NmsPDU to be serialized
	 *@throws Exception any exception is thrown
	 */
	private void sendPdu(Socket sock ,NmsPDU nmspdu)throws Exception{
		// Frames the serialized PDU as a 4-byte length followed by the bytes; an empty
		// serialization sends nothing.
		byte bytes[] = NmsPDU.serializeNmsPDU(nmspdu);
		DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
		int len = bytes.length;
		if(len>0){
			dos.writeInt(len);
			dos.write(bytes,0,len);
			dos.flush();
		}
	}
	/** Receives the NmsPDU from the server via the Socket handle
	 *@param sock the Socket instance of the already established connection
	 *@throws Exception any exception is thrown
	 */
	private String receiveDataFromServer(Socket sock)throws Exception{
		// Spins until at least one byte is available, then reads the length-prefixed PDU written
		// the same way as sendPdu.
		DataInputStream dis = new DataInputStream(sock.getInputStream());
		ByteArrayInputStream bais = null;
		DataInputStream pduData = null;
		int avail;
		do{
			avail = dis.available();
		}while(avail<=0);
		int len = dis.readInt();
		byte bytes[] = new byte[len];
		dis.readFully(bytes);
		NmsPDU pdu = NmsPDU.deSerializeNmsPDU(bytes);
		bais = new ByteArrayInputStream(pdu.data);
		pduData = new DataInputStream(bais);
		// The payload starts with an int state, which is read only to skip past it; the UTF string
		// after it is the result.
		int state = pduData.readInt();
		String res = pduData.readUTF();
		return res;
	}


	

	/**
	 * Runs each stored create statement, taking the table name from its third token, e.g. "create
	 * table T1 (a int)" gives T1. On failure, statements mentioning STATSDATA or STRINGDATA are
	 * retried with the column list from the STATS or STRING block of DatabaseSchema.conf under the
	 * same table name. Other failures, and failed retries, are only reported through
	 * getAndCreateDynamicTables.
	 */
	private void createDynamicTab(Statement stmt){

		String tmp=null,tblName=null;
		Enumeration e=createSch.elements();
		while(e.hasMoreElements()){

			tmp=(String)e.nextElement();
			try{

				StringTokenizer tokenizer = new StringTokenizer(tmp);
				tokenizer.nextElement();
				tokenizer.nextElement();
				tblName = (String)tokenizer.nextElement();
				stmt.executeUpdate(tmp);
				System.out.println(FormatUtil.getString("am.product.restoredb.createdtable.text",new String[]{tblName}));
			}catch(Exception x){

				if (tmp.indexOf("STATSDATA") != -1) {
					String crTmp = null;
					try{
						crTmp = parseAndGetCreateStringForDynTable("STATS");
						crTmp = "create table "+tblName+" "+crTmp.substring(crTmp.indexOf("("));
						stmt.executeUpdate(crTmp);
						System.out.println(FormatUtil.getString("am.product.restoredb.createdtable.text",new String[]{tblName}));
					}catch(Exception ex){
						getAndCreateDynamicTables(tblName,crTmp,stmt);
					}
					continue;
				}
				if (tmp.indexOf("STRINGDATA") != -1) {
					String crTmp = null;
					try{
						crTmp = parseAndGetCreateStringForDynTable("STRING");
						crTmp = "create table "+tblName+" "+crTmp.substring(crTmp.indexOf("("));
						stmt.executeUpdate(crTmp);
						System.out.println(FormatUtil.getString("am.product.restoredb.createdtable.text",new String[]{tblName}));
					}catch(Exception ex){
						getAndCreateDynamicTables(tblName,crTmp,stmt);
					}
					continue;
				}

				getAndCreateDynamicTables(tblName,tmp,stmt);

			} // End of catch(Exception)
		} // End of while(elements)
	} // End of createDynamicTab();


	/**
	 * Reports the table it could not create and does nothing else, so the restore continues
	 * without that table.
	 */
	private void getAndCreateDynamicTables(String tblName,String tblSch,Statement stmt){

		System.err.println("Restore across the database detected. Unable to create the table "+tblName+".");
	}

	/**
	 * Joins the lines between <tag> and </tag> in DatabaseSchema.conf with no separators and
	 * returns the text from the first "(". If the tag is missing, the substring call throws, and
	 * the caller's catch treats that as a failed retry.
	 */
	private String parseAndGetCreateStringForDynTable(String tag){

		String filename = "";
		String stTag = "<"+tag+">";
		String endTag = "</"+tag+">";
		String line = "";
		String createString = "";

		try{

			filename = rootDir+"/conf/DatabaseSchema.conf";
			BufferedReader br = new BufferedReader(new FileReader(filename));
			try{
			line = "";
			createString = "";
			while((line = br.readLine())!= null){
				if(line.equals(stTag)){
					while(!(line = br.readLine()).equals(endTag))
						createString += line;
				}
			}
			createString = createString.substring(createString.indexOf("("));
			return createString;
			}finally{
				br.close();
			}

		}catch (java.io.IOException ioe) {
			NmsLogMgr.POLLERR.fail("IOException while reading the file "+filename, ioe);
			return null;
		}

	}

	/**
	 * Drops in reverse list order, so dynamic tables (appended last) go first. Any SQLException is
	 * reported as the table not existing.
	 */
	private void dropTables(Statement stmt){

		String sql=null;
		String tableName=null;
		try{
			int size=restoretables.size();
			for(int i=size-1;i>=0;i--){

				tableName = (String)restoretables.elementAt(i);
				sql="drop table "+tableName;
				try{
					stmt.executeUpdate(sql);
					System.out.println(FormatUtil.getString("am.product.restoredb.accompolish.text",new String[]{sql}));
				}catch(SQLException e){
					System.out.println(FormatUtil.getString("am.product.restoredb.doesntexist.text",new String[]{tableName}));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Replays every statement in the dump regardless of table. Only a line that is exactly
	 * "<STMT>", without surrounding spaces, opens a statement. Its lines are concatenated up to
	 * "</STMT>" and executed, with failures logged through putLog; blank and '#' lines between
	 * statements are skipped.
	 */
	private void restoreAllRecords(File file,Statement stmt)throws java.io.IOException{

		FileInputStream fin=null;
		BufferedReader din=null;
		String line=null;
		String insertSql=null;
		try{
			fin=new FileInputStream(file);
			din = new BufferedReader(new InputStreamReader(fin));
			int i=0;
			while((line=din.readLine())!=null){
				if(line.trim().equals("")||line.startsWith("#"))
					continue;
				if(line.equals("<STMT>")) {
					insertSql="";
					while(!(line=din.readLine()).equals("</STMT>")){
						insertSql+=line;
					}
					try{
						stmt.execute(insertSql);
					}catch(Exception ex){
						putLog(ex.getMessage(),insertSql); 
					}
				} 
			}
		}catch(Exception e){
			System.out.println("\n");
			e.printStackTrace();
			System.exit(1);
		}finally{

			if(din!=null)din.close();
			if(fin!=null)fin.close();
		}
	} // End of restoreAllRecords

	/**
	 * Writes one failed statement and its error to the restore log, flushing at once so the entry
	 * survives a later System.exit.
	 */
	private void putLog(String reason,String insertdata){

		logout.println("\n\nException While inserting data.");
		logout.println("\n\nReason : "+reason);
		logout.println("\n\nInsertString : "+insertdata+"\n\n");
		logout.println("-----------------------------------------------------------------------");
		logout.flush();
	}

	class PrintAnimate extends Thread {
    	public void run(){
        	int i=0;
        	char [] frames={'|','/','-','\\'};
        	// Each pass backspaces over the previous frame and draws the next, cycling through
        	// four characters every 75 ms until restoreDone is seen.
        	for(;;){
            		System.out.print("\b"+frames[i]);
            		i++;
            		if(i>3) i = 0;
            			try{
				if(!restoreDone) Thread.sleep(75);
				else {
					System.out.println("\b O.K. \n\n"+FormatUtil.getString("am.product.restoredb.sucess.text")+"\n");
					return;
				}    // End of else
			}catch(InterruptedException e) {}
                	catch(Exception ee) {}
             	}
        } // end of the run
    }
private static void usage() {
System.out.println(" Usage : java RestoreBackup  [Backup File]");
System.exit(1);
}

/**
 * Reads backupHome/TablesToRestore.conf to decide which tables to restore. LISTED nodes add their
 * comma-separated TABLE_NAMES and set custom. An ALL node clears custom, turns on dynamic tables
 * and stops the scan, so it overrides earlier LISTED nodes. Any other TABLES value exits. The
 * backup's .xml file is deleted at the end, so this must run after deCompressData and before
 * nothing else needs it.
 */
private static void readTableNamesFromConfFile(String fileName){

String url=backupHome+"/"+"TablesToRestore.conf";

XMLDataReader xmlreader = new XMLDataReader(url,false);
XMLNode node=null;
Vector children=xmlreader.getRootChildNodes();
String tablenames = null;
String tables  = null;

boolean first = true;
for(Enumeration en=children.elements();en.hasMoreElements();){
node=(XMLNode)en.nextElement();
// Skips nodes of type 4 so that only element nodes are read for attributes.
if(node.getNodeType() == 4)
	continue;
String dynamic = (String) node.getAttribute("DYNAMIC_TABLES");
if(dynamic != null){
	if(dynamic.trim().equalsIgnoreCase("true"))
	dynTab = true;
}

tables = (String) node.getAttribute("TABLES");
if(tables.equalsIgnoreCase("LISTED") )
{
if(first)
	tablenames=(String) node.getAttribute("TABLE_NAMES");
else {
	tablenames+=","+(String) node.getAttribute("TABLE_NAMES");
}
custom = true;

} else if(tables.equalsIgnoreCase("ALL")){
custom = false;
dynTab = true;
break;
} else
{ System.err.println(" TablesToRestore.conf contains invalid entry for TABLES  --> "+tables +". Please correct this and try again.");
System.exit(1);}
first = false;
}

if(custom){
StringTokenizer tokenizer = null;
try{
tokenizer=new StringTokenizer(tablenames,",");
// countTokens counts only the tokens still left, so with i fixed at 0 the loop runs until all
// names are taken; "A, B" adds "A" then "B".
for(int i=0;i<(tokenizer.countTokens());){
restoretables.addElement(tokenizer.nextToken().trim());
}
}catch(Exception ex){
// With dynamic tables enabled, a bad or missing TABLE_NAMES is tolerated, since the dynamic tables
// still give something to restore.
if(!dynTab){
	System.err.println("Exception while reading Listed table Names. Please verify the TablesToRestore.conf file. Exception : "+ex.getMessage());
	new File(fileName+".xml").delete();
	new File(fileName+".tmp").delete();
	System.exit(1);
}
}
} else {
restoretables=getAllTableNamesFromDatabaseSchema();
}

if(dynTab)
	getDynamicTableNameAndSchema(fileName);

new File(fileName+".xml").delete();
}
/**
 * Walks the backup's XML description. The DATABASE node records the source database name, and
 * DB-TYPES is skipped. Every other node becomes a restored table, with a create statement built
 * from its Name and Fields attributes.
 */
private static void getDynamicTableNameAndSchema(String fileName){

String url;

url=fileName+".xml";

XMLDataReader xmlreader = new XMLDataReader(url,false);
XMLNode ipnode=null;
Vector children=xmlreader.getRootChildNodes();
for(Enumeration en=children.elements();en.hasMoreElements();){
ipnode=(XMLNode)en.nextElement();
if(ipnode.getNodeName().equalsIgnoreCase("DATABASE")){
oldDatabase = (String) ipnode.getAttribute("Name");
continue;
}
if(ipnode.getNodeName().equals("DB-TYPES"))
	continue;
String tableName=(String)ipnode.getAttribute("Name");
restoretables.addElement(tableName);
String createTab = "create table "+tableName+" "+ipnode.getAttribute("Fields");
createSch.addElement(createTab);
}
}

/**
 * Collects the third token of every "drop table" line in DatabaseSchema.conf, e.g. "drop table
 * ALERTS" gives ALERTS, keeping file order.
 */
private static Vector getAllTableNamesFromDatabaseSchema(){

Vector tmpvect=new Vector();
FileInputStream fin=null;
BufferedReader din=null;
try{
File file=new File(rootDir+"/"+"conf"+"/"+"DatabaseSchema.conf");
fin=new FileInputStream(file);
din = new BufferedReader(new InputStreamReader(fin));
String line=null;
while((line=din.readLine())!=null){
line=line.trim();
if(line.startsWith("drop table")) {
StringTokenizer tmpstr=new StringTokenizer(line);
tmpstr.nextToken();
tmpstr.nextToken();
tmpvect.addElement(tmpstr.nextToken());
}
}
}catch(Exception e){
System.err.println("Exception while reading DatabaseSchema.conf. Exception : "+e.getMessage());
System.exit(1);
}finally{
try{
	fin.close();
	din.close();
}catch(Exception ex){
}
}
return tmpvect;
}

/**
 * Extracts the two entries of the backup archive next to it. For "/x/backup/data.zip" the base
 * name up to the first dot is "data", so entry "data" goes to "/x/backup/data.zip.tmp" and entry
 * "data.xml" goes to "/x/backup/data.zip.xml". A path that is not a regular file ends the process.
 */
private void deCompressData(String filename )
{
try {
File zipfile = new File(filename);
if(!zipfile.isFile()) {
System.out.println(FormatUtil.getString("am.product.restoredb.nobackupfile.text"));
System.exit(1);
}
ZipEntry mainEntry,xmlEntry;
File tmpfile=new File(filename+".tmp");
tmpfile.createNewFile();
File xmlFile = new File(filename+".xml");
xmlFile.createNewFile();
int index=filename.lastIndexOf("/");
String entryname=filename.substring(index+1).trim();
StringTokenizer nameParts=new StringTokenizer(entryname,".");
entryname=nameParts.nextToken();
mainEntry=new ZipEntry(entryname);
xmlEntry=new ZipEntry(entryname+".xml");
unZip(mainEntry,zipfile,tmpfile);
unZip(xmlEntry,zipfile,xmlFile);

} catch(Exception e) {e.printStackTrace(); System.exit(1); }
}

/**
 * Copies one entry of the archive into tmpfile. On an I/O error it deletes the partial output and
 * exits, so later steps never read a half-written file.
 */
public void unZip(ZipEntry entry, File archive, File tmpfile) {
try  {
ZipFile zipFile = new ZipFile(archive);
try{
byte [] buff = null;
BufferedInputStream entryStream = null;
if (! entry.isDirectory() ) {

	entryStream = new BufferedInputStream(zipFile.getInputStream(entry));
	try{
	readZipAndUnzip(entryStream, tmpfile);
	}finally{
	entryStream.close();
	}
}
}finally{
zipFile.close();
}
} catch (IOException  e) {
System.out.println(FormatUtil.getString("am.product.restoredb.unabletodecompress.text"));
e.printStackTrace();
tmpfile.delete();
System.exit(1);
}
}

/**
 * Copies the stream to tmpfile in 1024-byte chunks until read reports end of stream.
 */
private void  readZipAndUnzip(BufferedInputStream in,File tmpfile) throws IOException{

FileOutputStream out = new FileOutputStream(tmpfile);

while(true) {
byte[] buffer = new byte[1024];
int len = in.read(buffer);
if(len<0)
	break;
out.write(buffer, 0, len);
}
out.close();
}


/**
 * Expects arguments "FILE <backup>" and exits through usage when given one argument or fewer. A
 * name without "/" is resolved against rootDir/backup, and the bare name also becomes the log
 * name. It exits with status 2 when checkMySql reports false. The order of decompress, table
 * selection, restore, .tmp deletion and database stop matters, since each step reads files the one
 * before it created.
 */
public static void main(String args[]){
try{
NmsUtil.readServerParams();
com.adventnet.nms.util.FrameworkAPI.initializeResourceBundle();
}catch(Exception ex){
System.out.println("Error occured while reading server parameters  :"+ex);
ex.printStackTrace();
}
rootDir=System.getProperty("webnms.rootdir");
backupHome = System.getProperty("backupHome");
boolean mysqlrunning = BackUpImpl.checkMySql();

if (!mysqlrunning) {
System.exit(2);
}

if(mysqlrunning){

int argCount = args.length;
if(argCount<=1){
usage();
}
RestoreBackup restore = new RestoreBackup();
String str = "";
String line = null;
File file = null;
DBParamsParser dbparser=null;
try{
file = new File(rootDir+"/"+"conf"+"/"+"database_params.conf");
dbparser=DBParamsParser.getInstance(file);
}catch(Exception ex){
System.err.println("FileReader Exception" + ex);
System.exit(1);
}
// These tables replace the empty static defaults, and doRestore reads its connection settings from
// them.
urlTable=dbparser.getURLTable();
userNameTable=dbparser.getUserNameTable();
passwordTable=dbparser.getPasswordTable();
driverNameTable=dbparser.getDriverNameTable();
String filename=null;
String path = null;

for(int argIndex =0;argIndex<argCount;argIndex++){
// Only the value after a FILE keyword is used, matched case-insensitively; a later FILE pair
// overrides an earlier one.
if(args[argIndex].equalsIgnoreCase("FILE")&&(argIndex+1)<argCount){
argIndex++;
filename=args[argIndex];
}
}

if(filename==null)
	usage();
if(filename.indexOf("/")<0){
restore.setLogFileName(filename);
filename=rootDir+"/"+"backup"+"/"+filename;
} else {
restore.setLogFileName(filename.substring(filename.lastIndexOf("/")+1));
}
restore.deCompressData(filename);
readTableNamesFromConfFile(filename);
restore.doRestore(filename+".tmp");
try{
File rmfile = new File(filename+".tmp");
rmfile.delete();
}catch(Exception ex){
ex.printStackTrace();
}

CreateWebNmsDB.stopMysqld();
}
// End of main()
}
}
