/*
 * Refreshes the timestamps and dashboard names in a prepopulated database so that shipped rows
 * look as if they were created at first startup, using PostgreSQL functions such as timeofday()
 * and extract(epoch ...). refresh builds a PrepopulationUtil from the supplied map and stops at
 * once if the database is not prepopulated or DB_INITIALIZED is already set. Otherwise it runs six
 * steps in a fixed order on the JDBC Connection stored under the "connection" key. Each step
 * checks its own cold-start key, skips when that key is null or true, runs its updates, and then
 * sets the key to true, so a later run skips steps that have finished. Exceptions are printed and
 * swallowed, and the key is still set afterwards.
 */
package com.calvodex.appmanager.server.startup.dbprepopulation;

import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class RefreshPrepopulatedDB {
	PrepopulationUtil prepopUtil = null;
	/**
	 * Stored by refresh and handed whole to PrepopulationUtil; this class reads only its
	 * "connection" entry, cast to Connection.
	 */
	Map sqlDetails = null;

	public RefreshPrepopulatedDB() {
	}

	public void refresh(Map sqlDetails) {
		this.sqlDetails = sqlDetails;
		prepopUtil = new PrepopulationUtil(this.sqlDetails);
		// Nothing is changed on a database that is not prepopulated.
		if (!this.prepopUtil.isPrepopulatedPgsql()) {
			return;
		}
		// Once the whole refresh has been recorded, no step runs again, whatever its own key
		// holds.
		if (this.prepopUtil.getColdStartStatus("DB_INITIALIZED")) {
			return;
		}
		// The steps share only the connection and the util; each guards itself with its own key,
		// so one failing step does not stop the rest.
		updateGlobalConfigTimeStamps();
		updateAMManagedObjectTimeStamp();
		updateApmAgentConfigInfoTable();
		updateWidgetData();
		updateAuditTablesCreatedTime();
		updateReportsTable();

		// Reached only after every step has been attempted, whether or not its updates succeeded.
		this.prepopUtil.updatePrepopulationRefreshStatus();
	}

	private void updateGlobalConfigTimeStamps() {
		// The null check must come first, because the second call's result is unboxed; a key with
		// no status is treated as nothing to do.
		if ((this.prepopUtil.getColdStartStatus("GLOBAL_CONFIG") == null)
				|| (this.prepopUtil.getColdStartStatus("GLOBAL_CONFIG"))) {
			return;
		}
		PreparedStatement prepStmt = null;
		try {
			prepStmt = ((Connection) this.sqlDetails.get("connection"))
					.prepareStatement(
							"UPDATE AM_GLOBALCONFIG SET VALUE = timeofday() WHERE NAME = ?");
			prepStmt.setString(1, "DBINITIALISED");
			prepStmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				prepStmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		try {
			prepStmt = ((Connection) this.sqlDetails.get("connection"))
					.prepareStatement(
							"UPDATE AM_GLOBALCONFIG SET VALUE = round(extract(epoch from now())) WHERE NAME = ?");
			prepStmt.setString(1, "MANAGERCREATEDATE");
			prepStmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				prepStmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		// Set even when either update above threw, since both exceptions are caught.
		this.prepopUtil.updateColdStartStatus("GLOBAL_CONFIG", true);
	}

	private void updateAMManagedObjectTimeStamp() {
		if ((this.prepopUtil.getColdStartStatus("AM_ManagedObject") == null)
				|| (this.prepopUtil.getColdStartStatus("AM_ManagedObject"))) {
			return;
		}
		PreparedStatement prepStmt = null;
		try {
			prepStmt = ((Connection) this.sqlDetails.get("connection"))
					.prepareStatement(
							"UPDATE AM_ManagedObject SET CREATIONTIME = ? WHERE CREATIONTIME IS NOT NULL");
			prepStmt.setLong(1, System.currentTimeMillis());
			prepStmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				prepStmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		this.prepopUtil.updateColdStartStatus("AM_ManagedObject", true);
	}

	private void updateApmAgentConfigInfoTable() {
		if ((this.prepopUtil.getColdStartStatus("apm_agentconfiginfo") == null)
				|| (this.prepopUtil.getColdStartStatus("apm_agentconfiginfo"))) {
			return;
		}
		PreparedStatement prepStmt = null;
		try {
			prepStmt = ((Connection) this.sqlDetails.get("connection"))
					.prepareStatement(
							"UPDATE apm_agentconfiginfo SET LAST_MODIFIED_TIME = ?");
			prepStmt.setLong(1, System.currentTimeMillis());
			prepStmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				prepStmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		this.prepopUtil.updateColdStartStatus("apm_agentconfiginfo", true);
	}

	private void updateWidgetData() {
		if ((this.prepopUtil.getColdStartStatus("widget") == null)
				|| (this.prepopUtil.getColdStartStatus("widget"))) {
			return;
		}
		// Localize dashboard data only for non-English installations
		if (!"en_US".equals(System.getProperty("locale"))) {
			deleteQosSampleDashboard();

			updateAm_Mypage_Widgets();

			updateAm_Mypages();
		}
		this.prepopUtil.updateColdStartStatus("widget", true);
	}

	/**
	 * Removes the sample QoS dashboard. It first finds its PAGEID and drops the default-dashboard
	 * entry, then deletes the widget, mapping, layout and page rows for the first mapped widget.
	 */
	private void deleteQosSampleDashboard() {
		ResultSet rs = null;
		Statement stmt = null;
		// Zero stands for "page not found" and gates the second phase below.
		int pageId = 0;
		try {
			stmt = ((Connection) this.sqlDetails.get("connection"))
					.createStatement();
			rs = stmt
					.executeQuery("SELECT PAGEID FROM AM_MYPAGES WHERE PAGENAME='QoS Worldwide(sample)'");
			if (rs.next()) {
				pageId = rs.getInt("PAGEID");
				// The same Statement runs the delete while rs is still open; the next phase
				// creates a fresh Statement because this one is closed in finally.
				stmt.executeUpdate("DELETE FROM AM_DEFAULT_DASHBOARDS WHERE DASHBOARDID = " + pageId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			try {
				stmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		if (pageId != 0) {
			ResultSet widgetSet = null;
			try {
				stmt = ((Connection) this.sqlDetails.get("connection"))
						.createStatement();
				widgetSet = stmt
						.executeQuery("SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = "
								+ pageId);
				// The page row is deleted only when at least one widget mapping exists for it.
				if (widgetSet.next()) {
					int widgetId = widgetSet.getInt("WIDGETID");
					stmt.executeUpdate("DELETE FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = "
							+ widgetId);
					stmt.executeUpdate("DELETE FROM AM_MYPAGE_WIDGET_MAPPING WHERE WIDGETID = "
							+ widgetId);
					stmt.executeUpdate("DELETE FROM AM_MYPAGE_LAYOUT WHERE WIDGETID = "
							+ widgetId);
					stmt.executeUpdate("DELETE FROM AM_MYPAGES WHERE PAGENAME='QoS Worldwide(sample)'");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					widgetSet.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				try {
					stmt.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Renames each widget to the display name for its type. It reads every WIDGETTYPE and queues
	 * one parameterized UPDATE per row, then sends them all in one batch after the loop.
	 */
	private void updateAm_Mypage_Widgets() {
		Statement stmt = null;
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		try {
			stmt = ((Connection) this.sqlDetails.get("connection"))
					.createStatement();
			rs = stmt.executeQuery("SELECT WIDGETTYPE FROM AM_MYPAGE_WIDGETS");
			prepStmt = ((Connection) this.sqlDetails.get("connection"))
					.prepareStatement("UPDATE AM_MYPAGE_WIDGETS SET DISPLAYNAME = ? WHERE WIDGETTYPE = ?");
			while (rs.next()) {
				int widgetType = rs.getInt("WIDGETTYPE");
				String widgetName = null;
				// Type 51 takes its name from a fixed resource key; every other type is looked up
				// through DashboardUtil by its number as a string.
				if (widgetType == 51) {
					widgetName = FormatUtil
							.getString("am.homepage.top10.alarms.text");
				} else {
					// The looked-up name is stored as is; the bound parameter handles any quotes.
					widgetName = DashboardUtil.getWidgetTypeName(String.valueOf(widgetType));
				}
				prepStmt.setString(1, widgetName);
				prepStmt.setInt(2, widgetType);
				// Rows that share a type add identical batch entries, which all write the same
				// name.
				prepStmt.addBatch();
			}
			prepStmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			try {
				stmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			try {
				prepStmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Replaces each dashboard's English name with its localized one, batching an UPDATE keyed on
	 * the old name for every row read.
	 */
	private void updateAm_Mypages() {
		Statement stmt = null;
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		try {
			stmt = ((Connection) this.sqlDetails.get("connection"))
					.createStatement();
			rs = stmt.executeQuery("SELECT PAGENAME FROM AM_MYPAGES");
			prepStmt = ((Connection) this.sqlDetails.get("connection"))
					.prepareStatement("UPDATE AM_MYPAGES SET PAGENAME = ? WHERE PAGENAME = ?");
			while (rs.next()) {
				String dashboardName = rs.getString("PAGENAME");
				// Names that getLocalDashboardName does not map come back unchanged, so their
				// update rewrites the same value.
				prepStmt.setString(1, getLocalDashboardName(dashboardName));
				prepStmt.setString(2, dashboardName);
				prepStmt.addBatch();
			}
			prepStmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			try {
				stmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			try {
				prepStmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Maps three known English dashboard names to resource-bundle text through FormatUtil; any
	 * other name is returned as given.
	 */
	private String getLocalDashboardName(String englishName) {
		String dashboardName = englishName;
		switch (englishName) {
		case "Default Dashboard":
			dashboardName = FormatUtil.getString("am.mypage.defaulthome.text");
			break;
		case "Business View":
			dashboardName = FormatUtil
					.getString("am.webclient.flashview.displayname");
			break;
		case "Availability":
			dashboardName = FormatUtil
					.getString("am.webclient.dasboard.availabilitytab.title");
			break;

		default:
			break;
		}
		return dashboardName;
	}

	private void updateAuditTablesCreatedTime() {
		if ((this.prepopUtil
				.getColdStartStatus("AM_AUDIT_CREATEDTABLES_INFO") == null)
				|| (this.prepopUtil
						.getColdStartStatus("AM_AUDIT_CREATEDTABLES_INFO"))) {
			return;
		}
		PreparedStatement prepStmt = null;
		try {
			prepStmt = ((Connection) this.sqlDetails.get("connection"))
					.prepareStatement("UPDATE AM_AUDIT_CREATEDTABLES_INFO SET CREATIONTIME = ?");
			prepStmt.setLong(1, System.currentTimeMillis());
			prepStmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				prepStmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		this.prepopUtil.updateColdStartStatus("AM_AUDIT_CREATEDTABLES_INFO",
				true);
	}

	private void updateReportsTable() {
		if ((this.prepopUtil.getColdStartStatus("REPORTS") == null)
				|| (this.prepopUtil.getColdStartStatus("REPORTS"))) {
			return;
		}
		PreparedStatement prepStmt = null;
		try {
			prepStmt = ((Connection) this.sqlDetails.get("connection"))
					.prepareStatement("UPDATE REPORTS SET TIMEVAL = ?");
			// Midnight at the start of the next day
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// Adding to DAY_OF_MONTH rolls the month and year as needed; for example, the 31st of
			// a 31-day month becomes the 1st of the next month.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			// Hour, minute, second and millisecond are zeroed, so the result is exact local
			// midnight on the next day.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			cal.set(Calendar.MILLISECOND, 0);
			Date d = cal.getTime();
			// TIMEVAL gets epoch milliseconds for that local midnight, shared by every REPORTS
			// row.
			prepStmt.setLong(1, d.getTime());
			prepStmt.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				prepStmt.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		this.prepopUtil.updateColdStartStatus("REPORTS", true);
	}
}
