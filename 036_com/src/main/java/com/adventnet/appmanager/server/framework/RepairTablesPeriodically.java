/*
 * Runs as a self-rescheduling task that repairs database tables, probes the database and, while
 * the license is an evaluation one, decides whether to switch to the free license and whether
 * AMServerFramework.toXtraMonitorsPage must be set. run calls RepairTables.checkAndRepairTables
 * first, then queries AM_GLOBALCONFIG; one specific SQLException can trigger an automatic restart.
 * When the evaluation expiry is not "never", run calls licenseExpiryCheck, which may call
 * moveToFreeLicense, and then looks for monitors the current license does not allow. The flag is
 * only ever set to true here, never back to false.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

class RepairTablesPeriodically implements Runnable {

	/**
	 * Switches an evaluation install to the free license once its trial has run out and does
	 * nothing when the expiry date is "never". Any exception, including one from the query, is
	 * only logged at debug level, so a failed check leaves the license unchanged until the next
	 * run.
	 */
	private void licenseExpiryCheck() {

		ResultSet rs = null;
		try {

			Wield wield = Wield.getInstance();

			if (!wield.getEvaluationExpiryDate().equalsIgnoreCase("never")) {

				// Evaluation license

				String usertype = wield.getUserType();

				if (usertype != null && "T".equalsIgnoreCase(usertype)) {

					long endtrial = 0l;
					// 30 days in milliseconds: 1000*60*60*24*30 = 2,592,000,000, computed in long
					// because that value is larger than the int maximum of 2,147,483,647.
					long thirtydays = 1000l * 60l * 60l * 24l * 30l;

					AMConnectionPool.getInstance();
					rs = AMConnectionPool
							.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='MANAGERCREATEDATE'");
					// With no MANAGERCREATEDATE row endtrial stays 0, so the comparison below is
					// true and the switch happens at once. Example: a stored value of 1,000,000
					// seconds becomes 1,000,000,000 ms, so the trial ends at 3,592,000,000 ms.
					if (rs.next()) {
						long value = rs.getLong("VALUE");

						long millis = value * 1000l; // value in db is seconds

						endtrial = millis + thirtydays;
					}

					long currentTime = System.currentTimeMillis();

					if (currentTime >= endtrial) {
						moveToFreeLicense();
					}
				} else if (Constants.isIt360 && usertype != null && "R".equalsIgnoreCase(usertype)) {

					// For "R" users this branch applies only when Constants.isIt360 is set; the
					// license's remaining evaluation days decide, and zero or fewer triggers the
					// switch.
					long daysToExpire = wield.getEvaluationDays();

					if (daysToExpire <= 0) {
						moveToFreeLicense();
					}

				}

			}

		} catch (Exception e) {
			AMLog.debug(new StringBuffer("Exception occured in license expiry check ").append(e).toString());

		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Validates ./classes/FreeLicense.xml against the working directory as "Evaluation User". On
	 * success it installs the file, refreshes FreeEditionDetails and sets toXtraMonitorsPage. A
	 * failed validation changes nothing.
	 */
	private void moveToFreeLicense() {
		try {

			File freeXmlFile = new File("." + File.separator + "classes" + File.separator + "FreeLicense.xml");

			// When the file is missing, System.exit(0) ends the whole JVM, not just this task.
			if (freeXmlFile.exists()) {
				String workingdir = new File(".").getCanonicalPath();
				// homedir resolves to the same canonical path as workingdir, and both license
				// calls below use it as the install home.
				String homedir = new File(workingdir).getCanonicalPath();

				Validation valid = Validation.getInstance();

				boolean success = valid.doValidation(homedir, "Evaluation User", "./classes/FreeLicense.xml", false,
						false);

				if (success) {

					valid.copyLicenseFile(homedir, "./classes/FreeLicense.xml");
					FreeEditionDetails.getFreeEditionDetails().update();

					AMServerFramework.toXtraMonitorsPage = true;

					if (Constants.isIt360) {
						try {
							// The addon step is looked up by reflection, and only when
							// Constants.isIt360 holds. Any failure there is printed and does not
							// undo the license copy already done.
							Class licenseUtilClass = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
							Method method = licenseUtilClass.getMethod("addonActions");
							method.invoke(new Object[] {});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			} else {
				AMLog.debug("The FreeLicense.xml file does not exists and hence Exiting");

				System.exit(0);
			}
		} catch (Exception e) {
			AMLog.debug(new StringBuffer("Exception occured  while moving to free license").append(e).toString());
		}
	}

	/**
	 * Each pass runs the repair, the probe and the license checks in that order. The probe catches
	 * only SQLException and the license stage catches every exception, so failures in those two
	 * stages still reach the rescheduling at the end.
	 */
	public void run() {
		System.out.println("INSIDE REPAIR TABLE PERIODICALLY");
		ArrayList resultSets = new ArrayList();
		RepairTables.checkAndRepairTables();
		ResultSet rs = null;
		try {
			AMConnectionPool.getInstance();
			// The whole AM_GLOBALCONFIG table is read only as a probe; its rows are not used, and
			// the statement is closed in the finally below.
			rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG");
			resultSets.add(rs);
		} catch (SQLException exp) {
			System.out.println("The Exception Message is the ====>" + exp.getMessage());
			System.out.println("The auto_restart value is set to " + Constants.getAuto_restart() + " globally");
			// Only this one message leads to a restart, and only when Constants.getAuto_restart()
			// returns "true"; any other SQLException is just printed.
			if (exp.getMessage().indexOf("Only one streaming result set may be open and in use per-connection") != -1) {
				if (Constants.getAuto_restart().equals("true")) {
					System.out.println("BottleNeck situation.Hence about to restart the server.");
					// The script gets a sleep_start argument; on Windows the .bat variant runs
					// through cmd /C instead of sh.
					String script = "sh ./../startApplicationsManager.sh sleep_start";
					String osName = System.getProperty("os.name");
					boolean iswindows = false;
					if ((osName.startsWith("Windows")) || (osName.startsWith("windows"))) {
						iswindows = true;
					}
					if (iswindows) {
						script = "cmd /C ." + File.separator + ".." + File.separator
								+ "startApplicationsManager.bat sleep_start";
					}
					try {
						System.out.println("Restart script is being called");
						Runtime.getRuntime().exec(script);
						// The restart script has already been launched; after a one second pause
						// this server shuts itself down through ShutDownAPIImpl.
						Thread.sleep(1000);
						System.out.println("Applications Manager is about to shutdown for auto-restart");
						ShutDownAPIImpl.getInstance().shutDownNMSServer(true); // Shutting down the server for auto
						// restart
					} catch (Exception exc1) {
						exc1.printStackTrace();
					}
				} else {
					System.out.println("Auto restart is false and hence not restarting the server");
				}
			}
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		try {
			Wield wield = Wield.getInstance();

			// When the evaluation expiry date is "never", the license stage is skipped entirely.
			if (!wield.getEvaluationExpiryDate().equalsIgnoreCase("never")) {

				// Check the Eval license

				licenseExpiryCheck();

				// Check whether monitors not allowed by the current license are present

				FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();

				// Each of the three checks runs only when FreeEditionDetails reports that monitor
				// type as not allowed, and any existing monitor of that type sets the flag. A
				// query exception jumps to the outer catch and skips the checks that follow.
				if (!fed.isSAPAllowed()) {
					String query = "select count(*) as count from AM_ManagedObject where type='SAP'";
					ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);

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
					String query = "select count(*) as count from AM_ManagedObject where type='SAP-CCMS'";
					ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);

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
					String query = "select count(*) as count from AM_ManagedObject where type='AS400/iSeries'";
					ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);

					int count = 0;
					if (rs1.next()) {
						count = rs1.getInt("count");
					}

					AMConnectionPool.closeStatement(rs1);

					if (count > 0) {
						AMServerFramework.toXtraMonitorsPage = true;
					}

				}

				// xtra monitors check

				ArrayList unsupported = new ArrayList();
				DataCollectionDBUtil dbUtil = new DataCollectionDBUtil();
				String usrtype = fed.getUserType();

				try {
					// Rows hold resource id, display name, type display name and image path. In
					// the minimized version the list starts with monitors whose type is in
					// Constants.getNotSupported().
					if (Constants.isMinimizedversion()) {

						String query2 = "select AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.type in "
								+ Constants.getNotSupported()
								+ " and AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE order by AM_ManagedResourceType.RESOURCETYPE";

						unsupported = dbUtil.getRows(query2);

					}
					// For "F" users, or "R" users when isOpmanagerConnectorPresent() is false,
					// associated external devices of the integrated product are added, except
					// those listed in AM_UnManagedNodes.
					if (usrtype != null && (usrtype.equals("F")
							|| (usrtype.equals("R") && !fed.isOpmanagerConnectorPresent()))) {

						// check if OpManager associations are there

						String opmanidquery = "select ID from AM_INTEGRATEDPRODUCTS  where PRODUCT_NAME='OpManager'";
						ArrayList idlist = dbUtil.getRows(opmanidquery);
						if (idlist.size() > 0) {

							// Only the first ID row is used; its value is spliced into the join as
							// the PRODUCTID.
							String opmanid = (String) ((ArrayList) idlist.get(0)).get(0);

							String extquery = "select AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME),AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH  from AM_AssociatedExtDevices inner join AM_ManagedObject on AM_AssociatedExtDevices.RESID =AM_ManagedObject.RESOURCEID and AM_AssociatedExtDevices.PRODUCTID="
									+ opmanid
									+ "  left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.RESOURCEID left outer join AM_ManagedResourceType on  AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE  where  AM_UnManagedNodes.resid is null ";

							ArrayList unsupported2 = dbUtil.getRows(extquery);

							unsupported.addAll(unsupported2);
						}

						System.out.println("AMServerFramework:unsupported:size :" + unsupported.size());

					}
				} catch (Exception ex) {
					// Failures are caught here, so the size check below still runs on whatever
					// rows were gathered before the failure.
					ex.printStackTrace();
				}

				if (unsupported.size() > 0) {
					System.out.println("AMServerFramework:unsupported monitors present so toXtraMonitorsPage=true");
					AMServerFramework.toXtraMonitorsPage = true;
				}
				System.out.println("TO XTRA MONITORS PAGE " + AMServerFramework.toXtraMonitorsPage);

			}
		} catch (Exception ex) {
			System.out.println("Exception occurs while converting Evaluation to Free Edition");
			ex.printStackTrace();
		} finally {
			System.out.println("TO XTRA MONITORS PAGE " + AMServerFramework.toXtraMonitorsPage);
			try {
				AMConnectionPool.closeStatement(rs);
			} catch (Exception exc1) {
			}
		}

		// The next run is scheduled 1,800,000 ms (30 minutes) ahead only when the scheduler
		// exists; otherwise this run is a one-off.
		if (AMServerFramework.schedular != null) {
			AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis() + 1800000);
		}

	}

}
