/*
 * Reads disk-unit statistics and problem-log records from an IBM i database over JDBC and returns
 * them in one map for a caller to use. The single static method registers the IBM Toolbox JDBC
 * driver once per class load, opens one connection, and shares one Statement across every query.
 * The disk query falls back step by step, while the problem query runs on its own, so a failure in
 * one does not stop the other. The connection is closed in an inner finally block and the
 * statement in an outer one, so both are released on every path.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.ibm.as400.access.AS400JDBCDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class AS400DBAvailability 
{
	/**
	 * Shared by all callers and guarded by the class lock. It is set only after registerDriver
	 * returns, so a failed registration is tried again on the next call.
	 */
	private static boolean driverRegistered = false;

	/**
	 * Returns a map holding "disk" and "problem" lists plus pclearcnt/pwarningcnt/pcriticalcnt,
	 * each set to 0. If a query fails, its key is left out. If the connection fails, the map is
	 * empty. At most prbLimit problems are read.
	 */
	public static Map executeQuery(String hostname,String username,String password,long collectionTime1,int resourceid,String dataLibrary,int prbLimit)
	{


		int resid=0;
		long collectionTime=System.currentTimeMillis();	        
		StringBuilder s1=new StringBuilder();
		StringBuilder s2=new StringBuilder();
		Map data=new HashMap();
		List collectionlist=new ArrayList();
		List replicationlist=new ArrayList();
		List problemlist=new ArrayList();
		AMThresholdApplier am=new AMThresholdApplier();
		Connection con = null;
		Statement select=null;
		try
		{
			ResultSet rs= null;
			ResultSet rs1= null;
			ResultSet rs2= null;
			Driver d=null;
			Properties p=new Properties();
			try
			{
				// A failed registration is only logged. Without the driver, getConnection below
				// throws, and the inner catch handles that. The driver is registered once.
				synchronized (AS400DBAvailability.class)
				{
					if (!driverRegistered)
					{
						DriverManager.registerDriver(new AS400JDBCDriver());
						driverRegistered = true;
					}
				}
			}
			catch (Exception e)
			{
				AMLog.debug("AS400 DataCollector : Unable to load IBM Toolbox for Java JDBC driver");
			}

			// prompt=false stops the Toolbox from showing a sign-on dialog when the credentials
			// are rejected, so a bad login throws instead. errors=full asks the driver for
			// detailed error text.
			String url = "jdbc:as400://"+hostname+";prompt=false;errors=full;";
			Connection connection = null;

			List diskList=new ArrayList();
			List problemList=new ArrayList();
			Map problemMap=new HashMap();
			try
			{ 
				System.out.println("AS400 DB2 Data start :");
				connection = DriverManager.getConnection(url, username, password);
				AMLog.debug("AS400 DataCollector :  Connection successfully established while using the  user:"+username+" while trying to connect using Ip.");       
				select=connection.createStatement();
				// The library name is inserted into every disk query as a delimited identifier, so
				// it is matched exactly as uppercased and cannot end the identifier early. A null
				// dataLibrary throws here and is handled by the catch at the connection level,
				// which leaves the map empty.
				String library=quoteLibrary(dataLibrary);
				try
				{
					// Each fallback query runs only if the one before it threw. The first fallback
					// leaves out DSWT and stores DISK_WAIT_TIME as "0". The second looks up the
					// newest INTNUM separately. Rows added before a failure are removed from
					// diskList before the next query runs.
					rs= select.executeQuery("SELECT INTNUM,cast(DSARM as varChar(4) CCSID 37) ,cast(DSTYPE as varChar(4) CCSID 37),DSBLKR,DSBLKW,DSCAP,DSAVL,cast(DSASP as varChar(5) CCSID 37),DMSTS,DSWT FROM "+library+".QAPMDISK where INTNUM=int((select max(INTNUM) from "+library+".QAPMDISK))");
					while(rs.next())
					{
						Map p1=new HashMap();
						long drivrcap=0;
						long drivavilsp=0;
						double driper =0.0;  
						double tmp=0.0;
						p1.put("DISK_ARM_NUMBER",rs.getString(2));
						p1.put("DISK_DRIVE_TYPE",rs.getString(3));
						p1.put("BLOCKS_READ",rs.getString(4));
						p1.put("BLOCKS_WRITE",rs.getString(5));
						// parseLong throws on a null or non-numeric value. That throw ends this
						// query and starts the fallback, even when the cause is the data and not
						// the column list.
						drivrcap=Long.parseLong(rs.getString(6));
						// Integer division truncates. For example, a DSCAP of 10485760 gives 10240
						// and a DSAVL of 2621440 gives 2560, so DRIVE_PER is (10240 - 2560) /
						// 10240 * 100 = 75.0. A raw capacity below 1024 becomes 0, and the double
						// division then yields NaN or an infinity instead of throwing.
						drivrcap=drivrcap/1024;
						p1.put("DRIVE_CAPACITY",drivrcap);
						drivavilsp=Long.parseLong(rs.getString(7));
						drivavilsp=drivavilsp/1024;
						p1.put("DRIVE_AVAILABLE_SPACE",drivavilsp);
						tmp=drivrcap-drivavilsp;
						driper=(tmp/drivrcap)*100;
						p1.put("DRIVE_PER",driper);
						p1.put("ASP_NUMBER",rs.getString(8));
						p1.put("UNIT_STATUS",rs.getString(9));
						p1.put("DISK_WAIT_TIME",rs.getString(10));
						diskList.add(p1);
					}// end of disk while
					// The key is set only after every row has been read, so a failure partway
					// through leaves "disk" unset until a fallback succeeds.
					data.put("disk",diskList);
					rs.close();
				}
				catch(Exception e)
				{
					AMLog.debug("AS400DBAvailability : Unable to Retrive disk information from AS400 server while using the user:"+username+" while trying to connect using Ip"+hostname+". It gave the following exceptions...");
					e.printStackTrace(); 
					diskList.clear();
					try
					{
						rs= select.executeQuery("SELECT INTNUM,cast(DSARM as varChar(4) CCSID 37) ,cast(DSTYPE as varChar(4) CCSID 37),DSBLKR,DSBLKW,DSCAP,DSAVL,cast(DSASP as varChar(5) CCSID 37),DMSTS FROM "+library+".QAPMDISK where INTNUM=int((select max(INTNUM) from "+library+".QAPMDISK))");
						while(rs.next())
						{
							Map p1=new HashMap();
							long drivrcap=0;
							long drivavilsp=0;
							double driper =0.0;  
							double tmp=0.0;	
							p1.put("DISK_ARM_NUMBER",rs.getString(2));
							p1.put("DISK_DRIVE_TYPE",rs.getString(3));
							p1.put("BLOCKS_READ",rs.getString(4));
							p1.put("BLOCKS_WRITE",rs.getString(5));
							drivrcap=Long.parseLong(rs.getString(6));
							drivrcap=drivrcap/1024;
							p1.put("DRIVE_CAPACITY",drivrcap);
							drivavilsp=Long.parseLong(rs.getString(7));
							drivavilsp=drivavilsp/1024;
							p1.put("DRIVE_AVAILABLE_SPACE",drivavilsp);
							tmp=drivrcap-drivavilsp;
							driper=(tmp/drivrcap)*100;
							p1.put("DRIVE_PER",driper);
							p1.put("ASP_NUMBER",rs.getString(8));
							p1.put("UNIT_STATUS",rs.getString(9));
							p1.put("DISK_WAIT_TIME","0");
							diskList.add(p1);
						}// end of disk while
						data.put("disk",diskList);
						rs.close();
					}
					catch(Exception ed){
						AMLog.debug("AS400DBAvailability : Unable to Retrive disk information(Diskwaittime) from AS400 server while using the user:"+username+" while trying to connect using Ip"+hostname+". It gave the following exceptions...");
						ed.printStackTrace();
						diskList.clear();
						try
						{
							int id=0;
							// Every interval is read in descending order, but only the first row
							// is used, to find the newest INTNUM without the scalar subquery used
							// above.
							rs2=select.executeQuery("SELECT INTNUM,cast(DSARM as varChar(4) CCSID 37) ,cast(DSTYPE as varChar(4) CCSID 37),DSBLKR,DSBLKW,DSCAP,DSAVL,cast(DSASP as varChar(5) CCSID 37),DMSTS FROM "+library+".QAPMDISK order by INTNUM desc ");

							// When QAPMDISK has no rows, "disk" is never put, and the caller gets
							// a map without that key.
							if(rs2.next()){

								id=Integer.parseInt(rs2.getString("INTNUM"));	

								rs= select.executeQuery("SELECT INTNUM,cast(DSARM as varChar(4) CCSID 37) ,cast(DSTYPE as varChar(4) CCSID 37),DSBLKR,DSBLKW,DSCAP,DSAVL,cast(DSASP as varChar(5) CCSID 37),DMSTS FROM "+library+".QAPMDISK where INTNUM="+id);
								while(rs.next())
								{
									Map p1=new HashMap();
									long drivrcap=0;
									long drivavilsp=0;
									double driper =0.0;  
									double tmp=0.0;	
									p1.put("DISK_ARM_NUMBER",rs.getString(2));
									p1.put("DISK_DRIVE_TYPE",rs.getString(3));
									p1.put("BLOCKS_READ",rs.getString(4));
									p1.put("BLOCKS_WRITE",rs.getString(5));
									drivrcap=Long.parseLong(rs.getString(6));
									drivrcap=drivrcap/1024;
									p1.put("DRIVE_CAPACITY",drivrcap);
									drivavilsp=Long.parseLong(rs.getString(7));
									drivavilsp=drivavilsp/1024;
									p1.put("DRIVE_AVAILABLE_SPACE",drivavilsp);
									tmp=drivrcap-drivavilsp;
									driper=(tmp/drivrcap)*100;
									p1.put("DRIVE_PER",driper);
									p1.put("ASP_NUMBER",rs.getString(8));
									p1.put("UNIT_STATUS",rs.getString(9));
									p1.put("DISK_WAIT_TIME","0");
									diskList.add(p1);
								}// end of disk while
								data.put("disk",diskList);
								rs.close();
							}
							rs2.close();
						}
						catch(Exception ed1)
						{
							AMLog.debug("AS400DBAvailability : Unable to Retrive disk information(Diskwaittime) from AS400 server while using the user:"+username+" while trying to connect using Ip"+hostname+". It gave the following exceptions...");
							ed1.printStackTrace(); 
						}
					}
				}

				try
				{
					// Rows are taken in ascending PBDATO order and cut off after prbLimit rows.
					// The cast columns are read by position below.
					rs1= select.executeQuery("select cast(PBID as varChar(10) CCSID 37),cast(PBSEV as varChar(10) CCSID 37),cast(PBTYPE as varChar(10) CCSID 37),cast(PBSTAT as varChar(10) CCSID 37),cast(PBDATO as varChar(10) CCSID 37),cast(PBTIMO as varChar(10) CCSID 37),cast(PBUSRP as varChar(10) CCSID 37) from qgpl.qprb order by PBDATO fetch first "+prbLimit+" rows only");
					System.out.println("DDDISK TEST :");
					while(rs1.next()){
						Map p2=new HashMap();
						String pid="";
						String psev="";
						pid=rs1.getString(1);
						psev=rs1.getString(2);
						// Only a value of exactly one space is replaced with "0". A null value
						// throws at equals, which drops the whole problem list, because the key is
						// put only after the loop ends.
						if(pid.equals(" ")){
							p2.put("PROBLEM_ID","0");
						}else{
							p2.put("PROBLEM_ID",pid);
						}	
						if(psev.equals(" ")){
							p2.put("PROBLEM_SEVERITY","0");
						}else{
							p2.put("PROBLEM_SEVERITY",psev);
						}	
						p2.put("PROBLEM_TYPE",rs1.getString(3));
						p2.put("PROBLEM_STATUS",rs1.getString(4));
						p2.put("DATE_OPENED",rs1.getString(5));
						p2.put("TIME_OPENED",rs1.getString(6));
						p2.put("USER_PREPARED",rs1.getString(7));
						problemList.add(p2);
					}// end of problem while
					data.put("problem",problemList);
					rs1.close();
				}
				catch(Exception ew){
					AMLog.debug("AS400DBAvailability : Unable to Retrive problem information from AS400 server while using the user:"+username+" while trying to connect using Ip"+hostname+". It gave the following exceptions...");
					ew.printStackTrace(); 
				}
				// These three counters are put as 0 once the statement has been created, even if
				// both queries failed. They are absent only when connecting or creating the
				// statement failed.
				data.put("pclearcnt",0);
				data.put("pwarningcnt",0);
				data.put("pcriticalcnt",0);
				// The statement is closed again in the outer finally block. Closing a JDBC
				// Statement that is already closed has no effect, so the second call is harmless.
				select.close();
			}//end of inner try
			catch(Exception ea){
				AMLog.debug("AS400DBAvailability : Unable to connect to AS400-DB2  server while using the user:"+username+" while trying to connect using Ip"+hostname+". It gave the following exceptions...");
				ea.printStackTrace();
			}
			finally
			{	  
				// Runs whether the queries succeeded or not. A failure while closing is ignored,
				// so it cannot replace the map that was already built.
				try { if (connection != null) connection.close(); } catch (SQLException ex) { }	  }  
		}//end of outter try
		catch(Exception ex){
			AMLog.debug("An unexpected exception occured while trying to connect to AS400 DB2 server"+hostname);
			ex.printStackTrace();
		}
		finally{
			try
			{
				if(select != null){
					select.close();
					select = null;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		System.out.println("AS400 DB2 Data :"+data);
		return data;
	}

	/**
	 * Builds an SQL delimited identifier. For example, " qpfrdata " becomes "QPFRDATA" with double
	 * quotes, and a"b becomes "A""B". Locale.ROOT keeps uppercasing the same under every default
	 * locale.
	 */
	private static String quoteLibrary(String name)
	{
		String upper=name.trim().toUpperCase(Locale.ROOT);
		return "\""+upper.replace("\"","\"\"")+"\"";
	}

}
