/*
 * Runs as a scheduled job that repairs database tables and checks the license. On MySQL it also
 * probes for a stuck-connection error and can restart the server if auto-restart is on. When the
 * evaluation expiry is not "never", it runs licenseExpiryCheck, which may call moveToFreeLicense.
 * It then sets the shared static flag AMServerFramework.toXtraMonitorsPage whenever the database
 * holds monitors that the current edition does not allow. Each run ends by rescheduling the same
 * instance on AMServerFramework.schedular.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joor.Reflect;

class RepairTablesPeriodically implements Runnable {

	/**
	 * Trial users ("T") get a fixed period counted from the manager creation time; another user
	 * type takes the registered-license branch only when Constants.isIt360 is set.
	 */
	public static void licenseExpiryCheck() {

		ResultSet rs = null;
		try {

			Wield wield = Wield.getInstance();

			if (!wield.getEvaluationExpiryDate().equalsIgnoreCase("never")) {
				String usertype = wield.getUserType();
				if (usertype != null && "T".equalsIgnoreCase(usertype)) {
					long endtrial = 0;
				        // 30 days in milliseconds: 30 × 24 × 3600 × 1000.
				        long thirtydays = 2592000000L;

					rs = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='MANAGERCREATEDATE'");

					if (rs.next()) {
						long value = rs.getLong("VALUE");
						// The stored value is in seconds. For example, 1,000,000 becomes
						// 1,000,000,000 ms, so endtrial is 3,592,000,000.
						long millis = (value * 1000);
						endtrial = millis + thirtydays;
					}
					// If the query returns no row, endtrial stays 0, so the current time is always
					// past it and the trial counts as expired.
					long currentTime = System.currentTimeMillis();

					AMLog.logLicenseRegisterInfo("LICENSE>> EVALUATION EXPIRY DATE : "+new Date(endtrial));
					if (currentTime >= endtrial) {
						AMLog.logLicenseRegisterInfo("LICENSE>> TRIAL LICENSE EXPIRED HENCE MOVING TO FREE LICENSE");
						moveToFreeLicense();
					}
				}else if (Constants.isIt360 && "R".equalsIgnoreCase(usertype)) {
				    long daysToExpire = wield.getEvaluationDays();
				    if(daysToExpire<=0) {
				        AMLog.debug("LICENSE>> WIELD OBJECT DAYS TO EXPIRE is <=1");
				        wield.validateInvoke("License Agreement Title", ".",  false, "classes",  true);
				        // Falls back to the free license only when the license object is not bare
				        // and LUtil's error code contains "519".
				        if ( !wield.isBare() && ( LUtil.getErrorCode().indexOf("519") != -1)) { 
				            AMLog.debug("LICENSE>> REGISTERED LICENSE EXPIRED HENCE MOVING TO FREE LICENSE ");    
				            moveToFreeLicense();
				        }        
				    } else {
				        AMLog.debug("LICENSE>> DAYS TO EXPIRE : "+(daysToExpire+1));
				    }
				}
			} else {
				AMLog.debug("LICENSE>> NEVER EXPIRED");
			}
		} catch (Exception e) {
			AMLog.debug(new StringBuffer("Exception occured in license expiry check ").append(e).toString());
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

	}

	/**
	 * Validates the bundled FreeLicense.xml and then installs it as the active license. If the
	 * file is absent, the whole JVM exits with status 0.
	 */
	public static void moveToFreeLicense() {
		try {
			File freeXmlFile = new File(".".concat(File.separator).concat("classes").concat(File.separator).concat("FreeLicense.xml"));
			if (freeXmlFile.exists()) {
				// Both values resolve to the canonical path of the working directory, which is
				// passed as the home directory for validation.
				String workingdir = new File(".").getCanonicalPath();
				String homedir = new File(workingdir).getCanonicalPath();
				Validation valid = Validation.getInstance();
				boolean success = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false, false);
				if (success) {
					valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
					// After a successful switch, the free edition details are refreshed and the
					// flag is set so the UI can route to the extra-monitors page.
					FreeEditionDetails.getFreeEditionDetails().update();
					AMServerFramework.toXtraMonitorsPage = true;
					if(Constants.isIt360) {
						try {
                                                    Reflect.on("com.adventnet.it360.licensing.IT360LicenseUtil").call("addonActions").get();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else {
				AMLog.logLicenseRegisterErr("The FreeLicense.xml file does not exists and hence Exiting");
				System.exit(0);
			}


		} catch (Exception e) {
			AMLog.logLicenseRegisterErr(new StringBuffer("Exception occured  while moving to free license").append(e).toString());
		}
	}

	/**
	 * Steps run in a fixed order: table repair, the MySQL probe, the license checks, the
	 * unsupported-monitor scan, then rescheduling.
	 */
	@Override
	public void run() {
		System.out.println("INSIDE REPAIR TABLE PERIODICALLY");
		RepairTables.checkAndRepairTables();
		ResultSet rs = null;
		if (DBQueryUtil.isMysql()) {
			try {
				// Fetches one config row only as a probe; the result is never read. A success just
				// closes the statement.
				rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("select * from AM_GLOBALCONFIG", 1));
			} catch (SQLException exp) {
				System.out.println("The Exception Message is the ====>" + exp.getMessage());
				System.out.println("The auto_restart value is set to " + Constants.getAuto_restart() + " globally");
				// Matches the driver's message for a second streaming result set on one
				// connection. Only this case can trigger a restart.
				if (exp.getMessage().indexOf("Only one streaming result set may be open and in use per-connection") != -1) {
					if (Constants.getAuto_restart().equals("true")) {
						System.out.println("BottleNeck situation.Hence about to restart the server.");
						String script = "sh ./../startApplicationsManager.sh sleep_start";
						final String osName = System.getProperty("os.name");
						final boolean iswindows = (osName.startsWith("Windows") || osName.startsWith("windows"));
						if (iswindows) {
							script = "cmd /C .".concat(File.separator).concat("..").concat(File.separator).concat("startApplicationsManager.bat sleep_start");
						}
						try {
							System.out.println("Restart script is being called");
							// Launches the start script with "sleep_start" and waits one second
							// before shutting this server down, so the script is running before
							// the shutdown begins.
							Runtime.getRuntime().exec(script);
							Thread.sleep(1000);
							System.out.println("Applications Manager is about to shutdown for auto-restart");
							ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
						} catch (Exception exc1) {
							exc1.printStackTrace();
						}
					} else {
						System.out.println("Auto restart is false and hence not restarting the server");
					}
				}
				// The stack trace is printed for every SQLException here, whether or not a restart
				// was attempted.
				exp.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}

		try {

			Wield wield = Wield.getInstance();
			if (!wield.getEvaluationExpiryDate().equalsIgnoreCase("never")) {
				licenseExpiryCheck();
				// Fetched after licenseExpiryCheck, so these details reflect any switch to the
				// free license made just above.
				FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();

				// Each of the three type checks counts managed objects of a type the edition
				// disallows. Any count above zero sets the flag. This method only ever sets the
				// flag to true and never clears it.
				if (!fed.isSAPAllowed()) {
					final String query = "select count(*) as count from AM_ManagedObject where type='SAP'";
					final ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
					int count = 0;
					if (rs1.next()) {
						count = rs1.getInt("count");
					}
					AMConnectionPool.closeStatement(rs1);
					if (count > 0) {
						AMServerFramework.toXtraMonitorsPage = true;
					}
				}
				if (!fed.isSAPCCMSAllowed()) {
					final String query = "select count(*) as count from AM_ManagedObject where type='SAP-CCMS'";
					final ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
					int count = 0;
					if (rs1.next()) {
						count = rs1.getInt("count");
					}
					AMConnectionPool.closeStatement(rs1);
					if (count > 0) {
						AMServerFramework.toXtraMonitorsPage = true;
					}
				}
				if (!fed.isAS400Allowed()) {
					final String query = "select count(*) as count from AM_ManagedObject where type='AS400/iSeries'";
					final ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
					int count = 0;
					if (rs1.next()) {
						count = rs1.getInt("count");
					}
					AMConnectionPool.closeStatement(rs1);
					if (count > 0) {
						AMServerFramework.toXtraMonitorsPage = true;
					}
				}
				ArrayList unsupported = new ArrayList();
				new DBUtil();
				String usrtype = fed.getUserType();
				try {
					if (Constants.isMinimizedversion()) {
						PreparedStatement ps = null;
						try {
							// Takes the text between "('" and "')" and splits it on "','". A value
							// such as ('A','B') yields the list [A, B]. If the delimiters are
							// missing, the split throws, and the exception is caught below.
							String s = StringUtils.substringBetween(Constants.getNotSupported(), "('", "')");
							List<String> getNotSupported = Arrays.asList(s.split("','"));
							final String query2 = "select AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.type" + DBQueryUtil.getInPreparedStmt(getNotSupported.size()) + " and AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE order by AM_ManagedResourceType.RESOURCETYPE";
							ps = AMConnectionPool.getPreparedStatement(query2);
							// sets the string dynamically
							for (int i = 0; i < getNotSupported.size(); i++) {
								// JDBC parameter indexes start at 1, so the i-th type fills the
								// i-th placeholder of the IN clause built for the list size.
								ps.setString((i + 1), getNotSupported.get(i));
							}
							unsupported = DBUtil.getRows(ps);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					// Applies to free users and to "R" users who lack the connector. Their
					// monitors for externally associated devices also count as unsupported.
					if (usrtype != null && (usrtype.equals("F") || (usrtype.equals("R") && !fed.isOpmanagerConnectorPresent()))) {
						String opmanidquery = "select ID from AM_INTEGRATEDPRODUCTS  where PRODUCT_NAME='OpManager'";
						ArrayList idlist = DBUtil.getRows(opmanidquery);
						if (idlist.size() > 0) {
							// Uses the first column of the first row as the product ID, which is
							// concatenated directly into the next query.
							String opmanid = (String) ((ArrayList) idlist.get(0)).get(0);
							// Selects the devices linked to that product that have no row in
							// AM_UnManagedNodes. The left joins keep devices that have no matching
							// resource type.
							String extquery = "select AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH  from AM_AssociatedExtDevices inner join AM_ManagedObject on AM_AssociatedExtDevices.RESID =AM_ManagedObject.RESOURCEID and AM_AssociatedExtDevices.PRODUCTID=" + opmanid + "  left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.RESOURCEID left outer join AM_ManagedResourceType on  AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE  where  AM_UnManagedNodes.resid is null ";
							ArrayList unsupported2 = DBUtil.getRows(extquery);
							unsupported.addAll(unsupported2);
						}
						System.out.println("AMServerFramework:unsupported:size :" + unsupported.size());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The list is still empty unless the minimized-version query or the
				// external-device query added rows.
				if (unsupported.size() > 0) {
					System.out.println("AMServerFramework:unsupported monitors present so toXtraMonitorsPage=true");
					AMServerFramework.toXtraMonitorsPage = true;// sends to the unsupported monitors page
				}
				System.out.println("TO XTRA MONITORS PAGE " + AMServerFramework.toXtraMonitorsPage);
			}

		} catch (Exception ex) {
			System.out.println("Exception occurs while converting Evaluation to Free Edition");
			ex.printStackTrace();
		} finally {
			System.out.println("TO XTRA MONITORS PAGE " + AMServerFramework.toXtraMonitorsPage);
			AMConnectionPool.closeStatement(rs);
		}
		// If no scheduler is set, this run is the last one.
		if (AMServerFramework.schedular != null) {
			// run again in 30 minutes
			AMServerFramework.schedular.scheduleTask(this, (System.currentTimeMillis() + 1800000L));
		}
	}
}
