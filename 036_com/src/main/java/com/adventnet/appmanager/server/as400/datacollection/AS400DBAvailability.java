/*
 * Collects disk-unit and problem-log data from an IBM i system over JDBC using the IBM Toolbox
 * driver, and returns it as a map. The single static method registers the driver once, opens one
 * connection and one Statement, then runs disk queries and a problem query, each only when its
 * component is enabled for the resource id. Disk collection falls back through three query
 * variants when a query fails. Connection or query failures are logged and swallowed, so callers
 * always get a map, which is empty if the connection cannot be made.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DataCollectionComponent;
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
import java.util.Map;
import java.util.Properties;

public class AS400DBAvailability {
	/**
	 * Shared across all calls and guarded by the class lock; it stays false if registration
	 * throws, so the next call tries again.
	 */
	private static boolean driverRegistered = false;

	/**
	 * Result keys are "disk" (list of per-unit maps), "problem" (list of problem maps) and the
	 * three "p...cnt" counters. A key is missing when its component is disabled or its query block
	 * fails.
	 */
	public static Map executeQuery(String hostname, String username, String password, long collectionTime1, int resourceid, String dataLibrary) {
		long collectionTime;
		Map resultant = null;
		int resid = 0;
		collectionTime = System.currentTimeMillis();
		AMThresholdApplier amThreshold = new AMThresholdApplier();
		resultant = new HashMap();
		List datalist = new ArrayList();
		List datalist1 = new ArrayList();
		List datalist2 = new ArrayList();
		Connection con = null;
		Statement select = null;
		ResultSet l_oRsSys= null, rs = null, rs3 = null;
		DataCollectionComponent dcc = new DataCollectionComponent();
		Driver driver = null;

		Properties props = new Properties();
		try {
			// The lock keeps concurrent collectors from registering the driver more than once.
			synchronized (AS400DBAvailability.class) {
				if (!driverRegistered) {
					DriverManager.registerDriver(new AS400JDBCDriver());
					driverRegistered = true;
				}
			}
		} catch (Exception exc1) {
			AMLog.debug("AS400 DataCollector : Unable to load IBM Toolbox for Java JDBC driver");
		}

		// prompt=false stops the driver from showing a sign-on dialog when credentials are wrong,
		// so the failure surfaces as an SQLException instead.
		String con_url = "jdbc:as400://" + hostname + ";prompt=false;errors=full;";


		try {
			con = null;
			List diskList=new ArrayList();
			List problemList=new ArrayList();
			HashMap rsMap=new HashMap();
			try {
				System.out.println("AS400 DB2 Data start :");
				con = DriverManager.getConnection(con_url, username, password);
				AMLog.debug("AS400 DataCollector :  Connection successfully established while using the  user:" + username + " while trying to connect using Ip.");
				select = con.createStatement();

				// for Disk Monitoring details

				if (dcc.getStatusforComponent(String.valueOf(resourceid), "DISKMONITORING")) {
					try {
						// The subquery picks the highest INTNUM, so only rows from the most recent
						// collection interval are read.
						rs = select.executeQuery("SELECT INTNUM,cast(DSARM as varChar(4) CCSID 37) ,cast(DSTYPE as varChar(4) CCSID 37),DSBLKR,DSBLKW,DSCAP,DSAVL,cast(DSASP as varChar(5) CCSID 37),DMSTS,DSWT FROM "+dataLibrary+".QAPMDISK where INTNUM=int((select max(INTNUM) from "+dataLibrary+".QAPMDISK))");
						while (rs.next()) {
							rsMap = new HashMap();
							long drivrcap = 0L;
							long drivavilsp = 0L;
							double driper = 0.0;
							double tmp = 0.0;
							rsMap.put("DISK_ARM_NUMBER", rs.getString(2));
							rsMap.put("DISK_DRIVE_TYPE", rs.getString(3));
							rsMap.put("BLOCKS_READ", rs.getString(4));
							rsMap.put("BLOCKS_WRITE", rs.getString(5));
							drivrcap = Long.parseLong(rs.getString(6));
							// Integer division truncates, e.g. a raw value of 2050 becomes 2.
							drivrcap = drivrcap / 1024L;
							rsMap.put("DRIVE_CAPACITY", drivrcap);
							drivavilsp = Long.parseLong(rs.getString(7));
							drivavilsp = drivavilsp / 1024L;
							rsMap.put("DRIVE_AVAILABLE_SPACE", drivavilsp);
							tmp = drivrcap - drivavilsp;
							// Used percentage of the unit, e.g. capacity 2000 and available 500
							// give (2000 - 500) / 2000 * 100 = 75.0. A raw capacity under 1024
							// truncates to 0, and the double division then yields NaN or Infinity
							// rather than throwing.
							driper = tmp / drivrcap * 100.0;
							rsMap.put("DRIVE_PER", driper);
							rsMap.put("ASP_NUMBER", rs.getString(8));
							rsMap.put("UNIT_STATUS", rs.getString(9));
							rsMap.put("DISK_WAIT_TIME", rs.getString(10));
							diskList.add(rsMap);
						}
						resultant.put("disk", diskList);
						if (rs != null) {
							rs.close();
						}
					} catch (Exception ex) {
						AMLog.debug("AS400DBAvailability : Unable to Retrive disk information from AS400 server while using the user:" + username + " while trying to connect using Ip" + hostname + ". It gave the following exceptions..." + ex.getMessage());
						// Rows added before the failure are dropped, so the retry does not mix
						// partial results with its own.
						diskList.clear();
						try {
							// Same query without the DSWT column. DISK_WAIT_TIME is then reported
							// as "0".
							rs = select.executeQuery("SELECT INTNUM,cast(DSARM as varChar(4) CCSID 37) ,cast(DSTYPE as varChar(4) CCSID 37),DSBLKR,DSBLKW,DSCAP,DSAVL,cast(DSASP as varChar(5) CCSID 37),DMSTS FROM "+dataLibrary+".QAPMDISK where INTNUM=int((select max(INTNUM) from "+dataLibrary+".QAPMDISK))");
							while (rs.next()) {
								rsMap = new HashMap();
								long drivrcap = 0L;
								long drivavilsp = 0L;
								double driper = 0.0;
								double tmp = 0.0;
								rsMap.put("DISK_ARM_NUMBER", rs.getString(2));
								rsMap.put("DISK_DRIVE_TYPE", rs.getString(3));
								rsMap.put("BLOCKS_READ", rs.getString(4));
								rsMap.put("BLOCKS_WRITE", rs.getString(5));
								drivrcap = Long.parseLong(rs.getString(6));
								drivrcap = drivrcap / 1024L;
								rsMap.put("DRIVE_CAPACITY", drivrcap);
								drivavilsp = Long.parseLong(rs.getString(7));
								drivavilsp = drivavilsp / 1024L;
								rsMap.put("DRIVE_AVAILABLE_SPACE", drivavilsp);
								tmp = drivrcap - drivavilsp;
								driper = tmp / drivrcap * 100.0;
								rsMap.put("DRIVE_PER", driper);
								rsMap.put("ASP_NUMBER", rs.getString(8));
								rsMap.put("UNIT_STATUS", rs.getString(9));
								rsMap.put("DISK_WAIT_TIME", "0");
								diskList.add(rsMap);
							}
							resultant.put("disk", diskList);
							if (rs != null) {
								rs.close();
							}
						} catch (Exception innerex) {
							AMLog.debug("AS400DBAvailability : Unable to Retrive disk information(Diskwaittime) from AS400 server while using the user:" + username + " while trying to connect using Ip" + hostname + ". It gave the following exceptions..." + innerex.getMessage());
							diskList.clear();
							try {
								int id=0;
								// Last fallback, which avoids the max() subquery. It reads the
								// newest INTNUM from the first row of a descending sort and then
								// queries that interval directly.
								rs = select.executeQuery("SELECT INTNUM,cast(DSARM as varChar(4) CCSID 37) ,cast(DSTYPE as varChar(4) CCSID 37),DSBLKR,DSBLKW,DSCAP,DSAVL,cast(DSASP as varChar(5) CCSID 37),DMSTS FROM "+dataLibrary+".QAPMDISK order by INTNUM desc ");
								if(rs.next()) {
									id=Integer.parseInt(rs.getString("INTNUM"));
									// Running a new query on the same Statement closes rs under
									// JDBC rules, so only the id already read from it is used
									// afterwards.
									rs3 = select.executeQuery("SELECT INTNUM,cast(DSARM as varChar(4) CCSID 37) ,cast(DSTYPE as varChar(4) CCSID 37),DSBLKR,DSBLKW,DSCAP,DSAVL,cast(DSASP as varChar(5) CCSID 37),DMSTS FROM "+dataLibrary+".QAPMDISK where INTNUM="+id);

									while (rs3.next()) {
										rsMap = new HashMap();
										long drivrcap = 0L;
										long drivavilsp = 0L;
										double driper = 0.0;
										double tmp = 0.0;
										rsMap.put("DISK_ARM_NUMBER", rs3.getString(2));
										rsMap.put("DISK_DRIVE_TYPE", rs3.getString(3));
										rsMap.put("BLOCKS_READ", rs3.getString(4));
										rsMap.put("BLOCKS_WRITE", rs3.getString(5));
										drivrcap = Long.parseLong(rs3.getString(6));
										drivrcap = drivrcap / 1024L;
										rsMap.put("DRIVE_CAPACITY", drivrcap);
										drivavilsp = Long.parseLong(rs3.getString(7));
										drivavilsp = drivavilsp / 1024L;
										rsMap.put("DRIVE_AVAILABLE_SPACE", drivavilsp);
										tmp = drivrcap - drivavilsp;
										driper = tmp / drivrcap * 100.0;
										rsMap.put("DRIVE_PER", driper);
										rsMap.put("ASP_NUMBER", rs3.getString(8));
										rsMap.put("UNIT_STATUS", rs3.getString(9));
										rsMap.put("DISK_WAIT_TIME", "0");
										diskList.add(rsMap);
									}
									resultant.put("disk", diskList);
									if (rs3 != null) {
										rs3.close();
									}
								}
								if(rs!=null) {
									rs.close();
								}
							} catch (Exception exe) {
								AMLog.debug("AS400DBAvailability : Unable to Retrive disk information(Diskwaittime) from AS400 server while using the user:" + username + " while trying to connect using Ip" + hostname + ". It gave the following exceptions..." + exe.getMessage());
								exe.printStackTrace();
							}
						}
					}
				}

				// for Problem Monitoring details
				if (dcc.getStatusforComponent(String.valueOf(resourceid), "PROBLEMMONITORING")) {
					try {
						// Reads at most 100 problem-log entries from qgpl.qprb, ordered by PBDATO.
						l_oRsSys = select.executeQuery("select cast(PBID as varChar(10) CCSID 37),cast(PBSEV as varChar(10) CCSID 37),cast(PBTYPE as varChar(10) CCSID 37),cast(PBSTAT as varChar(10) CCSID 37),cast(PBDATO as varChar(10) CCSID 37),cast(PBTIMO as varChar(10) CCSID 37),cast(PBUSRP as varChar(10) CCSID 37) from qgpl.qprb order by PBDATO fetch first 100 rows only");
						System.out.println("DDDISK TEST :");
						while (l_oRsSys.next()) {
							rsMap = new HashMap();
							String pid= "";
							String psev = "";
							pid =l_oRsSys.getString(1);
							psev = l_oRsSys.getString(2);
							// A single-space id or severity is stored as "0" rather than as a
							// blank string.
							if(pid.equals(" ")) {
								rsMap.put("PROBLEM_ID", "0");
							}else {
								rsMap.put("PROBLEM_ID", pid);
							}
							if(psev.equals(" ")) {
								rsMap.put("PROBLEM_SEVERITY", "0");
							}else {
								rsMap.put("PROBLEM_SEVERITY", psev);
							}
							rsMap.put("PROBLEM_TYPE", l_oRsSys.getString(3));
							rsMap.put("PROBLEM_STATUS", l_oRsSys.getString(4));
							rsMap.put("DATE_OPENED", l_oRsSys.getString(5));
							rsMap.put("TIME_OPENED", l_oRsSys.getString(6));
							rsMap.put("USER_PREPARED", l_oRsSys.getString(7));
							problemList.add(rsMap);
						}
						// If any row throws, for example on a null id, control skips to the catch
						// and the "problem" key is never set.
						resultant.put("problem", problemList);
						if (l_oRsSys != null) {
							l_oRsSys.close();
						}
					} catch (Exception ex) {
						AMLog.debug("AS400DBAvailability : Unable to Retrive problem information from AS400 server while using the user:" + username + " while trying to connect using Ip" + hostname + ". It gave the following exceptions..." + ex.getMessage());
						ex.printStackTrace();
					}

				}

				// These counters are always zero here. They are set only when the connection and
				// Statement were created, because a failure there jumps past this point.
				resultant.put("pclearcnt", Integer.valueOf(0));
				resultant.put("pwarningcnt", Integer.valueOf(0));
				resultant.put("pcriticalcnt", Integer.valueOf(0));
				// The Statement is closed only on this success path, and the outer finally closes
				// it again. After this call select is still non-null.
				select.close();
			} catch (Exception exception) {
				// Reached when the connection, the Statement or a component-status check fails.
				// The map keeps whatever was added before the failure.
				AMLog.debug("AS400DBAvailability : Unable to connect to AS400-DB2  server while using the user:" + username + " while trying to connect using Ip" + hostname + ". It gave the following exceptions...");
				exception.printStackTrace();
			} finally {
				// The connection is closed on both success and failure. Close errors are ignored
				// because the result map is already built.
				try {
					if (con != null) {
						con.close();
					}
				} catch (SQLException e) {
				}
			}
		} catch (Exception e) {
			AMLog.debug("An unexpected exception occured while trying to connect to AS400 DB2 server" + hostname);
			e.printStackTrace();
		} finally {
			try {
				// Runs after the connection is already closed. It closes the Statement if the
				// success path did not, and clears the reference.
				if (select != null) {

					select.close();
					select = null;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		System.out.println("AS400 DB2 Data :"+resultant);
		// The same map instance is returned even when nothing was collected, so callers need to
		// check for keys rather than for null.
		return resultant;
	}
}
