/*
 * Static data-access helpers that read and write dashboard widget data through AMConnectionPool
 * prepared statements: the base widget row, its dashboard mapping and grid positions, linked
 * monitors and monitor types, the metric widget builder config with its search criteria, and
 * threshold settings. No fields are kept, and every method that opens a statement closes it in its
 * own finally block; getWidgetID is synchronized on the class so ID allocation calls run one at a
 * time. Lifecycle flows chain methods together: updateWidgetMapping replaces a dashboard's widgets
 * via deleteWidgets, createWidget and mapWidgets. deleteWidgets calls cleanupWidgetBuilderData,
 * which needs readExistingCriteriaId before deleteWidgetBuilderConfig and
 * isCriteriaReferencedByOtherWidgets after it. Some methods log or print errors and return a
 * sentinel value, while others let the exception reach the caller.
 */
package com.me.apm.dashboard.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.advancedsearch.dao.SearchCriteriaDAO;
import com.me.apm.dashboard.server.constants.AppWidgetType;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.dashboard.server.exception.WidgetBuilderErrorCode;
import com.me.apm.dashboard.server.exception.WidgetBuilderErrorContext;
import com.me.apm.dashboard.server.exception.WidgetBuilderException;
import com.me.apm.dashboard.server.model.DashboardModelDTO;
import com.me.apm.dashboard.server.model.MetricVizWidgetDTO;
import com.me.apm.dashboard.server.model.ThresholdConfigDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetDAO {

	/**
	 * Returns the next widget ID from DBQueryUtil's counter for AM_MYPAGE_WIDGETS; synchronized so
	 * two callers in this JVM never run the lookup-and-adjust sequence at the same time.
	 */
	public static synchronized int getWidgetID() {

		int widgetid = DBQueryUtil.getIncrementedID("WIDGETID", "AM_MYPAGE_WIDGETS");
		// A result of 1 is treated as the table's first ID. When EnterpriseUtil.isAdminServer() is
		// false, the ID starts just past the distributed start resource ID instead, e.g. a start
		// value of 100 yields 101; on an admin server it stays 1.
		if (widgetid == 1) {
			if (!EnterpriseUtil.isAdminServer()) {
				try {
					widgetid = Integer.parseInt(EnterpriseUtil
							.getDistributedStartResourceId()) + 1;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return widgetid;
	}

	/**
	 * Inserts a minimal widget row for the given type and returns the new ID. If the insert
	 * fails, the error is printed and -1 is returned.
	 */
	public static int createWidget(int widgetType) {
		// The ID is drawn before the insert, so a failed insert still consumes it, and the method
		// reports -1 instead.
		int widgetID = getWidgetID();
		PreparedStatement ps = null;
		try {

			// The display name comes from AppWidgetType first. Only an empty name falls back to
			// the WidgetTypes entry for the same type ID, and if that has no entry or no name, the
			// empty string is stored.
			String displayName = AppWidgetType.getDisplayNameByID(widgetType);
			
			if (displayName.isEmpty()) {
				WidgetTypes wt = WidgetTypes.fromTypeId(widgetType);
	            if (wt != null && wt.getDisplayName() != null) {
	                displayName = wt.getDisplayName();
	            }
	        }

			String query = "INSERT INTO AM_MYPAGE_WIDGETS (WIDGETID, DISPLAYNAME, WIDGETTYPE) VALUES( ?, ?, ? )";

			ps = AMConnectionPool.getPreparedStatement(query);

			ps.setInt(1, widgetID);
			ps.setString(2, displayName);
			ps.setInt(3, widgetType);

			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
			widgetID = -1;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

		return widgetID;

	}

	/**
	 * Links a widget to a dashboard page by inserting one mapping row. Failures are printed and
	 * swallowed, so callers get no signal that the link was not written.
	 */
	public static void mapWidgets(int dashboardID, int widgetID) {

		PreparedStatement ps = null;

		try {

			String query = "INSERT INTO AM_MYPAGE_WIDGET_MAPPING (PAGEID, WIDGETID) VALUES( ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, dashboardID);
			ps.setInt(2, widgetID);

			AMConnectionPool.executeUpdateStmt(ps);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** True if the given widget is currently mapped to the given dashboard. */
	public static boolean isWidgetMappedToDashboard(int dashboardId, int widgetId) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			String query = "SELECT 1 FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ? AND WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, dashboardId);
			ps.setInt(2, widgetId);
			// The query selects a constant, so only whether a row exists is read.
			rs = AMConnectionPool.executeQuery(ps);
			return rs.next();

		} catch (Exception e) {

			// A query failure is logged and reported as false, which looks the same as no mapping.
			AMLog.logClientWidgetErr("WidgetDAO::isWidgetMappedToDashboard::" + "Failed for dashboard " + dashboardId
					+ " widget " + widgetId + ": " + e.getMessage());

			return false;

		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** Removes only the widget→dashboard mapping for one dashboard row. */
	public static void unmapWidget(
		int dashboardId,
		int widgetId
	) {
	
		PreparedStatement ps = null;
	
		try {
			String query = "DELETE FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ? AND WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, dashboardId);
			ps.setInt(2, widgetId);

			// Only the mapping row is removed; the widget row, its positions and its builder data
			// stay in place.
			AMConnectionPool.executeUpdateStmt(ps);
	
		} catch (Exception e) {

			AMLog.logClientWidgetErr("unmapWidget::Failed for widget " + widgetId
				+ " dashboard " + dashboardId + ": " + e.getMessage());

		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** Deletes position rows first, then the widget definition row. */
	public static void deleteWidgetRow(int widgetId) {
	
		PreparedStatement ps = null;
	
		try {
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_WIDGETS_POSITION WHERE WIDGETID = ?");

			ps.setInt(1, widgetId);

			// Position rows go first. If this delete throws, the catch skips the widget-row
			// delete, so the widget row is never removed while its positions remain.
			AMConnectionPool.executeUpdateStmt(ps);

			// The first statement is closed here before ps is reassigned, because the finally
			// block closes only the statement ps holds at the end.
			AMConnectionPool.closePreparedStatement(ps);
			ps = AMConnectionPool
					.getPreparedStatement("DELETE FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ?");

			ps.setInt(1, widgetId);

			AMConnectionPool.executeUpdateStmt(ps);
	
		} catch (Exception e) {

			AMLog.logClientWidgetErr("deleteWidgetRow::Failed for widget " + widgetId
				+ ": " + e.getMessage());
		}

		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Deletes the widget rows for the given IDs in one IN-list statement, then removes builder
	 * data for those whose WIDGETTYPE is 5. Mapping and position rows are not touched here;
	 * updateWidgetMapping deletes the mapping rows before calling this.
	 */
	public static void deleteWidgets(List<Integer> widgetIDsTobeDeleted) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			List<Integer> metricVizWidgetIds = new ArrayList<>();

			// Collect VizWidget IDs before deleting the widget row
			ps = AMConnectionPool.getPreparedStatement(
					"SELECT WIDGETID FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE = ? AND WIDGETID "
							+ DBQueryUtil.getInPreparedStmt(widgetIDsTobeDeleted.size()));
			// Parameter 1 is the type value 5, and the IN-list placeholders follow from index 2 in
			// list order; e.g. IDs [7, 9] bind as 5, 7, 9.
			int paramIdx = 1;
			ps.setInt(paramIdx++, 5);
            for (int wid : widgetIDsTobeDeleted) {
				ps.setInt(paramIdx++, wid);
            }

			rs = AMConnectionPool.executeQuery(ps);

			while(rs.next()) {
				metricVizWidgetIds.add(rs.getInt("WIDGETID"));
			}
			 // The result set is closed and nulled so that the finally block, which receives rs
			 // and the later ps, does not close it again.
			 AMConnectionPool.closeResultSet(rs);
			rs = null;
			AMConnectionPool.closePreparedStatement(ps);

			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_WIDGETS WHERE WIDGETID "
					+ DBQueryUtil.getInPreparedStmt(widgetIDsTobeDeleted.size()));
            // Placeholders start at 1 here because this statement has no type parameter ahead of
            // the IN list.
            int idCounter = 1;
            for (int i = 0; i < widgetIDsTobeDeleted.size(); i++) {
				ps.setInt(idCounter++, widgetIDsTobeDeleted.get(i));
            }

			AMConnectionPool.executeUpdateStmt(ps);

			// Deleting the configs from VizWidget table
			for(int widgetId : metricVizWidgetIds) {
				// Each call catches and logs its own failures, so one widget's cleanup error does
				// not stop the cleanup of the rest.
				cleanupWidgetBuilderData(widgetId);
			}

		} catch (Exception e) {
			// Any failure is printed and swallowed; rows already deleted by earlier statements
			// stay deleted.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Replaces every widget on a dashboard with newly created ones for the type IDs in
	 * getSelectedWidgets(). Old widgets are unmapped and deleted and new rows with new IDs are
	 * inserted, so widget IDs do not survive this call even when the same type is selected again.
	 */
	public static void updateWidgetMapping(DashboardModelDTO dashboardModel) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = AMConnectionPool
					.getPreparedStatement("SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ? ");

			ps.setInt(1, dashboardModel.getId());

			rs = AMConnectionPool.executeQuery(ps);

			List<Integer> widgetIDsTobeDeleted = new ArrayList<>();

			// IDs are collected before the mapping delete, since afterwards the page's widget set
			// can no longer be found through the mapping table.
			while (rs.next()) {
				widgetIDsTobeDeleted.add(rs.getInt("WIDGETID"));
			}

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

			ps = AMConnectionPool
					.getPreparedStatement("DELETE FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ? ");
			ps.setInt(1, dashboardModel.getId());
			// Deleting the page's mapping rows here leaves deleteWidgets to remove only widget
			// rows and builder data.
			AMConnectionPool.executeUpdateStmt(ps);

			deleteWidgets(widgetIDsTobeDeleted);

				// Each selected entry is a widget type ID and gets its own widget, so a type
				// listed twice yields two widgets.
				for (int i = 0; i < dashboardModel.getSelectedWidgets().size(); i++) {

					// createWidget returns -1 when its insert failed, and no mapping is written
					// for it.
					int widgetID = WidgetDAO.createWidget(dashboardModel.getSelectedWidgets().get(i));

					if (widgetID != -1) {
						WidgetDAO.mapWidgets(dashboardModel.getId(), widgetID);
					}

				}
		} catch (Exception e) {
			// Failures are printed, not rethrown; steps that already ran, such as the mapping
			// delete, are not undone.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Clears the previously persisted selected monitor types for the given widget.
	 *
	 * @param widgetId The unique identifier of the widget whose monitor type
	 *                 selections should be deleted.
	 * @return true if the deletion succeeded.
	 */
	public static boolean clearSelectedMonitorTypes(int widgetId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "DELETE FROM AM_WIDGETS_ASSOCIATEDTYPES WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			// Every associated-type row for the widget is removed; a widget that had none still
			// returns true.
			AMConnectionPool.executeUpdateStmt(ps);
			return true;
		} catch (Exception ex) {
			AMLog.logClientWidgetErr(
					"WidgetDAO::rrorsWidget::clearSelectedMonitorTypes()::Error occurred: " + ex.getMessage());
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Persists the selected monitor group for a widget.
	 *
	 * @param widgetId        The ID of the widget.
	 * @param selectedMgId The ID of the selected monitor group.
	 */
	public static boolean persistSelectedMonitorGroupResource(int widgetId, int selectedMgId) {
		PreparedStatement ps = null;
		try {
			String insertQuery = "INSERT INTO AM_MYPAGE_WIDGET_MONITORS(WIDGETID,RESOURCEID) VALUES (?,?)";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setInt(1, widgetId);
			ps.setInt(2, selectedMgId);
			// Adds one row to AM_MYPAGE_WIDGET_MONITORS, the same table persistWidgetMonitors
			// fills, and returns false instead of throwing on failure.
			AMConnectionPool.executeUpdateStmt(ps);
			return true;
		} catch (Exception ex) {
			AMLog.logClientWidgetErr(
					"WidgetDAO::persistSelectedMonitorGroupResource()::Error occurred: " + ex.getMessage());
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Persists the selected monitor types for a widget.
	 *
	 * @param widgetId             The ID of the widget.
	 * @param selectedMonitorTypes The selected monitor types to be persisted.
	 * @return True if the monitor types are successfully persisted; False
	 * 	otherwise.
	 */
	public static boolean persistSelectedMonitorTypes(int widgetId, List<String> selectedMonitorTypes) {
		PreparedStatement ps = null;
		try {
			// A null list returns false without touching the database; an empty list binds nothing
			// and returns true.
			if (selectedMonitorTypes == null) {
				return false;
			}
			String insertQuery = "INSERT INTO AM_WIDGETS_ASSOCIATEDTYPES(WIDGETID,ASSOCIATEDTYPES) VALUES (?,?)";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			// Rows are appended for the widget and existing rows are not removed here, so
			// replacing a selection needs clearSelectedMonitorTypes first.
			for (int i = 0; i < selectedMonitorTypes.size(); i++) {
				ps.setInt(1, widgetId);
				ps.setString(2, selectedMonitorTypes.get(i));
				ps.addBatch();
			}
			ps.executeBatch();
			ps.clearBatch();
			return true;
		} catch (Exception ex) {
			AMLog.logClientWidgetErr(
					"WidgetDAO::persistSelectedMonitorTypes()::Error occurred: " + ex.getMessage());
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Inserts base widget row with default values.
	 */
	public static void persistWidget(int widgetId, String displayName, String description, int widgetType)
			throws Exception {

		PreparedStatement ps = null;
		try {

			// Columns not passed in get fixed values: empty resource type and URL, report period
			// "1", and the other constants bound below. A null description is stored as empty,
			// displayName is stored as given, and errors propagate to the caller.
			String query = "INSERT INTO AM_MYPAGE_WIDGETS(WIDGETID, DISPLAYNAME, WIDGETTYPE, RESOURCETYPE, SELECTMONITORTYPE, REPORTPERIOD, LIMITTYPE, LIMIT_N, WIDGETURL, DESCRIPTION, UTILCOLUMN1) "
					+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);

			ps.setInt(1, widgetId);
			ps.setString(2, displayName);
			ps.setInt(3, widgetType);
			ps.setString(4, "");
			ps.setString(5, "-1");
			ps.setString(6, "1");
			ps.setString(7, "-1");
			ps.setInt(8, 5000);
			ps.setString(9, "");
			ps.setString(10, description != null ? description : "");
			ps.setInt(11, 0);

			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Updates width in AM_MYPAGE_WIDGETS_POSITION for a list of widget IDs.
	 */
	public static void updateWidgetsPosition(List<Integer> widgetIds, int width) throws Exception {

		PreparedStatement ps = null;
		try {

			// The row is matched by WIDGETID alone, so every position row of each widget, across
			// all pages and users, gets the same width; all updates run in one batch.
			String query = "UPDATE AM_MYPAGE_WIDGETS_POSITION SET WIDTH = ? WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);

			for (int widgetId : widgetIds) {
				ps.setInt(1, width);
				ps.setInt(2, widgetId);
				ps.addBatch();
			}

			AMConnectionPool.executeBatch(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** Each entry maps a width value to the widget IDs that should receive it. */
	public static void updateWidgetsPosition(Map<Integer, List<Integer>> widthGroups) throws Exception {
		PreparedStatement ps = null;
		try {

			String query = "UPDATE AM_MYPAGE_WIDGETS_POSITION SET WIDTH = ? WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			// Each widget ID in a group adds one batched update; e.g. {3: [11, 12], 6: [13]} sets
			// widgets 11 and 12 to width 3 and widget 13 to width 6 in a single batch. A widget
			// listed under two widths ends with whichever comes later in the map's iteration
			// order.
			for (Map.Entry<Integer, List<Integer>> entry : widthGroups.entrySet()) {
				int width = entry.getKey();
				for (int widgetId : entry.getValue()) {
					ps.setInt(1, width);
					ps.setInt(2, widgetId);
					ps.addBatch();
				}
			}
			AMConnectionPool.executeBatch(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** All position rows for one dashboard/user (column, row, width, height). */
	public static List<int[]> getWidgetPositions(int dashboardId, int userId) throws Exception {

		List<int[]> positions = new java.util.ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"SELECT COLUMN_POSITION, ROW_POSITION, WIDTH, HEIGHT FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID = ? AND USERID = ?");
			ps.setInt(1, dashboardId);
			ps.setInt(2, userId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// Each array holds column, row, width and height in that order. The widget ID is
				// not included, so entries cannot be matched back to widgets.
				positions.add(new int[] { rs.getInt("COLUMN_POSITION"), rs.getInt("ROW_POSITION"), rs.getInt("WIDTH"),
						rs.getInt("HEIGHT") });
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return positions;
	}

	/**
	 * Updates widget width based on chartType, moving the widget to the bottom if the resized widget would overlap another.
	 */
	public static void updateApplogWidgetWidth(int dashboardId, int widgetId, String chartType) throws Exception {

		// Any chartType other than "number" (compared ignoring case), including null, gives width
		// 6.
		int width = "number".equalsIgnoreCase(chartType) ? 3 : 6;

		// Positions are grouped by user because each user keeps a separate layout of the same
		// page; each array is widget ID, column, row, width, height.
		Map<Integer, List<int[]>> positionsByUser = new java.util.HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(
					"SELECT WIDGETID, USERID, COLUMN_POSITION, ROW_POSITION, WIDTH, HEIGHT FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID = ?");
			ps.setInt(1, dashboardId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				int[] position = {
					rs.getInt("WIDGETID"),
					rs.getInt("COLUMN_POSITION"),
					rs.getInt("ROW_POSITION"),
					rs.getInt("WIDTH"),
					rs.getInt("HEIGHT")
				};
				// computeIfAbsent creates a user's list the first time that user is seen, so each
				// key ends up holding all of that user's rows on this page.
				positionsByUser.computeIfAbsent(rs.getInt("USERID"), id -> new java.util.ArrayList<>())
						.add(position);
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		// The read above finishes and its statement is closed before the update statement is
		// opened.
		ps = null;

		try {
			ps = AMConnectionPool.getPreparedStatement(
					"UPDATE AM_MYPAGE_WIDGETS_POSITION SET COLUMN_POSITION = ?, ROW_POSITION = ?, WIDTH = ? "
							+ "WHERE PAGEID = ? AND USERID = ? AND WIDGETID = ?");
			boolean changed = false;
			// The layout is a 12-column grid, and column plus width must stay within it.
			final int gridColumns = 12;

			for (Map.Entry<Integer, List<int[]>> entry : positionsByUser.entrySet()) {
				int[] target = null;
				// bottom ends as the lowest edge (row plus height) among the user's other widgets,
				// or 0 when there are none.
				int bottom = 0;
				for (int[] position : entry.getValue()) {
					if (position[0] == widgetId) {
						target = position;
					} else {
						bottom = Math.max(bottom, position[2] + position[4]);
					}
				}
				// Users whose layout lacks the widget, or where it already has the new width, get
				// no update.
				if (target == null || target[3] == width) {
					continue;
				}

				// The column moves left only as far as the new width needs: a widget at column 8
				// widened to 6 moves to column 6 (12 - 6), while at width 3 it stays at 8.
				int x = Math.min(target[1], gridColumns - width);
				int y = target[2];
				for (int[] position : entry.getValue()) {
					if (position[0] == widgetId) {
						continue;
					}
					// Rectangle-overlap test using the new width and the widget's current height.
					// Example: the target at x=6, y=0, width 6, height 2 against a widget at
					// column 4, row 0, width 3, height 2 gives 6 < 7, 12 > 4, 0 < 2 and 2 > 0, so
					// they overlap and y becomes bottom.
					if (x < position[1] + position[3] && x + width > position[1]
							&& y < position[2] + position[4] && y + target[4] > position[2]) {
						// On the first overlap the widget drops to bottom, below all of the user's
						// other widgets, where nothing can overlap it; its column stays at x.
						y = bottom;
						break;
					}
				}

				// Column and row are written together with the new width even when neither
				// changed.
				ps.setInt(1, x);
				ps.setInt(2, y);
				ps.setInt(3, width);
				ps.setInt(4, dashboardId);
				ps.setInt(5, entry.getKey());
				ps.setInt(6, widgetId);
				ps.addBatch();
				changed = true;
			}

			// The batch runs only when at least one user's row was queued.
			if (changed) {
				AMConnectionPool.executeBatch(ps);
			}
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** Updates resource type and report period on the base widget row. */
	public static void updateWidgetTypeColumns(int widgetId, String resourceType, String timePeriod) throws Exception {

		PreparedStatement ps = null;
		try {

			String query = "UPDATE AM_MYPAGE_WIDGETS SET RESOURCETYPE = ?, REPORTPERIOD = ? WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			// A null resource type is stored as empty and a null time period as "1".
			ps.setString(1, resourceType != null ? resourceType : "");
			ps.setString(2, timePeriod != null ? timePeriod : "1");
			ps.setInt(3, widgetId);
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Inserts widget builder config row.
	 */
	public static void insertWidgetBuilderConfig(
		int widgetId,
		String chartType,
		String resourceType,
		String graphType,
		String aggregation,
		String timePeriod,
		Long criteriaId,
		long metricId,
		String metricType,
		int fontSize
	) throws Exception {

		PreparedStatement ps = null;
		try {

			String query = "INSERT INTO AM_METRIC_WIDGET_BUILDER_CONFIG(WIDGET_ID, CHART_TYPE, RESOURCE_TYPE, GRAPH_TYPE, AGGREGATION, TIME_PERIOD, CRITERIA_ID, METRIC, METRIC_TYPE, FONT_SIZE) "
					+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);

			ps.setInt(1, widgetId);
			// Null chart type, resource type, aggregation and time period default to "LINE",
			// empty, "AVERAGE" and "H"; graphType and metricType are stored as given.
			ps.setString(2, chartType != null ? chartType : "LINE");
			ps.setString(3, resourceType != null ? resourceType : "");
			ps.setString(4, graphType);
			ps.setString(5, aggregation != null ? aggregation : "AVERAGE");
			ps.setString(6, timePeriod != null ? timePeriod : "H");

			// CRITERIA_ID — set to NULL when criteriaId is null
			if (criteriaId != null) {
				ps.setLong(7, criteriaId);
			} else {
				// SQL NULL here is the value that readExistingCriteriaId and
				// fetchWidgetBuilderConfig treat as having no criteria.
				ps.setNull(7, java.sql.Types.BIGINT);
			}

			ps.setLong(8, metricId);

			ps.setString(9, metricType);

			ps.setInt(10, fontSize);

			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Updates the widget builder config row.
	 */
	public static void updateWidgetBuilderConfig(
		int widgetId,
		String chartType,
		String resourceType,
		String graphType,
		String aggregation,
		String timePeriod,
		Long criteriaId,
		long metricId,
		String metricType,
		int fontSize
	) throws Exception {

		PreparedStatement ps = null;
		try {

			// The null defaults match insertWidgetBuilderConfig.
			String query = "UPDATE AM_METRIC_WIDGET_BUILDER_CONFIG SET "
				+ "CHART_TYPE = ?, RESOURCE_TYPE = ?, GRAPH_TYPE = ?, AGGREGATION = ?, TIME_PERIOD = ?, "
				+ "METRIC = ?, METRIC_TYPE = ?, FONT_SIZE = ?, CRITERIA_ID = ? "
				+ "WHERE WIDGET_ID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, chartType != null ? chartType : "LINE");
            ps.setString(2, resourceType != null ? resourceType : "");
            ps.setString(3, graphType);
            ps.setString(4, aggregation != null ? aggregation : "AVERAGE");
            ps.setString(5, timePeriod != null ? timePeriod : "H");

			// Parameters follow the SET list, not the insert's column order, so CRITERIA_ID is
			// bound ninth and WIDGET_ID last.
			ps.setLong(6, metricId);
			ps.setString(7, metricType);
			ps.setInt(8, fontSize);
			if (criteriaId != null) {
				ps.setLong(9, criteriaId);
			} else {
				ps.setNull(9, java.sql.Types.BIGINT);
			}
			ps.setInt(10, widgetId);

			AMConnectionPool.executeUpdateStmt(ps);

		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}


	/**
	 * Rewrites name, description, resource type and report period on the base widget row. A null
	 * description or resource type becomes empty and a null time period becomes "H"; displayName
	 * is bound as given.
	 */
	public static void updateWidgetRow(
		int widgetId,
		String displayName,
		String description,
		String resourceType,
		String timePeriod
	) throws Exception {
		PreparedStatement ps = null;
	
		try {
			String query = "UPDATE AM_MYPAGE_WIDGETS SET DISPLAYNAME = ?, DESCRIPTION = ?, RESOURCETYPE = ?, REPORTPERIOD = ? "
					+ "WHERE WIDGETID = ?";
	
			ps = AMConnectionPool.getPreparedStatement(query);
		
			ps.setString(1, displayName);
			ps.setString(2, description != null ? description : "");
			ps.setString(3, resourceType != null ? resourceType : "");
			ps.setString(4, timePeriod != null ? timePeriod : "H");
			ps.setInt(5, widgetId);

			AMConnectionPool.executeUpdateStmt(ps);
	
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Fetches the widget builder configuration for a given widget from the database into a new DTO.
	 *
	 * This method executes a SELECT query on the AM_METRIC_WIDGET_BUILDER_CONFIG table using the given widgetId.
	 * It retrieves all relevant configuration fields such as chart type, graph type, aggregation, time period,
	 * metric id, metric type, font size, and criteria id, and then maps them to the MetricVizWidgetDTO.
	 *
	 * If no configuration row is found for the widgetId, a WidgetBuilderException is thrown.
	 *
	 * @param widgetId The ID of the widget for which the configuration should be fetched
	 * @return A MetricVizWidgetDTO object populated with the widget builder configuration
	 * @throws WidgetBuilderException If no configuration is found for the given widgetId
	 * @throws Exception        If any database access error occurs
	 */
	public static MetricVizWidgetDTO fetchWidgetBuilderConfig(int widgetId) throws Exception {

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			String query = "SELECT WIDGET_ID, CHART_TYPE, RESOURCE_TYPE, GRAPH_TYPE, AGGREGATION, TIME_PERIOD, CRITERIA_ID, METRIC, METRIC_TYPE, FONT_SIZE "
					+ "FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE WIDGET_ID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			rs = AMConnectionPool.executeQuery(ps);

			// A missing row throws WIDGET_CONFIG_NOT_FOUND instead of returning null, unlike
			// readExistingCriteriaId, which returns 0 for the same case.
			if (!rs.next()) {
				throw new WidgetBuilderException(new WidgetBuilderErrorContext(WidgetBuilderErrorCode.WIDGET_CONFIG_NOT_FOUND)
						.setInfo("className",       "WidgetDAO")
						.setInfo("widgetId",        widgetId)
						.setInfo("reason",          "No config found for widget " + widgetId));
			}

			MetricVizWidgetDTO config = new MetricVizWidgetDTO();
			config.setChartType(rs.getString("CHART_TYPE"));
			config.setResourceType(rs.getString("RESOURCE_TYPE"));
			config.setGraphType(rs.getString("GRAPH_TYPE"));
			config.setAggregation(rs.getString("AGGREGATION"));
			config.setTimePeriod(rs.getString("TIME_PERIOD"));
			config.setMetricType(rs.getString("METRIC_TYPE"));
			config.setFontSize(rs.getInt("FONT_SIZE"));

			// Metric
			long metricId = rs.getLong("METRIC");
			List<Long> metricIds = new ArrayList<>();
			metricIds.add(metricId);
			config.setMetricIds(metricIds);

			// Criteria id
			long criteriaId = rs.getLong("CRITERIA_ID");
			// wasNull keeps the DTO's criteria ID unset when the column is NULL, rather than
			// storing 0.
			if (!rs.wasNull()) {
				config.setCriteriaId(criteriaId);
			}

			return config;

		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * @param widgetId The ID of the widget
	 * @return The CRITERIA_ID of the existing config, or 0 if no config row exists yet in AM_METRIC_WIDGET_BUILDER_CONFIG
	 */
	public static long readExistingCriteriaId(int widgetId) throws Exception {

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			String query = "SELECT CRITERIA_ID FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE WIDGET_ID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			rs = AMConnectionPool.executeQuery(ps);

			if (!rs.next()) {
				return 0L; // config row does not exist yet
			}

			// A NULL criteria ID also maps to 0, so callers cannot tell a missing row from a row
			// without criteria.
			long id = rs.getLong("CRITERIA_ID");
			return rs.wasNull() ? 0L : id;

		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns display name and description keyed by column name. The map is empty if the widget is
	 * missing or the query fails, and a present key may hold null.
	 */
	public static Map<String, String> readWidgetMeta(int widgetId) {

		Map<String, String> properties = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			String query = "SELECT DISPLAYNAME, DESCRIPTION FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ?";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);

			rs = AMConnectionPool.executeQuery(ps);

			if(rs.next()) {
				properties.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
				properties.put("DESCRIPTION",rs.getString("DESCRIPTION"));
			}

		} catch (Exception e) {

			AMLog.logClientWidgetErr("WidgetDAO::readWidgetMeta::Failed for widget " + widgetId
					+ ": " + e.getMessage());

		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return properties;
	}

	/**
	 * @param widgetId The ID of the widget
	 * @return The REPORTPERIOD value, or null if not found
	 */
	public static String readWidgetReportPeriod(int widgetId) {

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			String query = "SELECT REPORTPERIOD FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			rs = AMConnectionPool.executeQuery(ps);

			// Null is returned when the row is missing, when the column itself is NULL and when
			// the query fails.
			if (!rs.next()) {
				return null;
			}
			return rs.getString("REPORTPERIOD");

		} catch (Exception e) {
			AMLog.logClientWidgetErr("WidgetDAO::readWidgetReportPeriod::Failed for widget "
					+ widgetId + ": " + e.getMessage());
			return null;

		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Updates DISPLAYNAME and DESCRIPTION for the widget.
	 */
	public static void updateWidgetMeta(int widgetId, String displayName, String description) throws Exception {

		PreparedStatement ps = null;
		try {
			String query = "UPDATE AM_MYPAGE_WIDGETS SET DISPLAYNAME = ?, DESCRIPTION = ? WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, displayName != null ? displayName : "");
			ps.setString(2, description != null ? description : "");
			ps.setInt(3, widgetId);
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Updates REPORTPERIOD for the widget.
	 */
	public static void updateWidgetReportPeriod(int widgetId, String reportPeriod) throws Exception {

		PreparedStatement ps = null;
		try {
			String query = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = ? WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			// A null period is stored as "D".
			ps.setString(1, reportPeriod != null ? reportPeriod : "D");
			ps.setInt(2, widgetId);
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Inserts one row per resource ID into AM_MYPAGE_WIDGET_MONITORS, linking the
	 * given widget to all selected monitor IDs.
	 *
	 * @param widgetId    The widget ID
	 * @param resourceIds List of selected resource IDs
	 */
	public static void persistWidgetMonitors(int widgetId, List<Long> resourceIds) throws Exception {

		PreparedStatement ps = null;
		try {
			String query = "INSERT INTO AM_MYPAGE_WIDGET_MONITORS(WIDGETID, RESOURCEID) VALUES(?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			// One batched insert per ID; rows are added alongside any links the widget already
			// has, and an empty list adds no rows.
			for (Long resourceId : resourceIds) {
				ps.setInt(1, widgetId);
				ps.setLong(2, resourceId);
				ps.addBatch();
			}
			AMConnectionPool.executeBatch(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Reads all resource IDs linked to the widget in AM_MYPAGE_WIDGET_MONITORS.
	 *
	 * @param widgetId The widget ID
	 * @return List of resource IDs, empty if none found
	 */
	public static List<Long> readWidgetMonitors(int widgetId) throws Exception {

		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Long> resourceIds = new ArrayList<>();

		try {
			String query = "SELECT RESOURCEID FROM AM_MYPAGE_WIDGET_MONITORS WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			rs = AMConnectionPool.executeQuery(ps);
			// Order follows the database's result order, since no ORDER BY is applied.
			while (rs.next()) {
				resourceIds.add(rs.getLong("RESOURCEID"));
			}
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return resourceIds;
	}

	/**
	 * Deletes all monitor rows for the given widget from AM_MYPAGE_WIDGET_MONITORS.
	 *
	 * @param widgetId The widget ID
	 */
	public static void deleteWidgetMonitors(int widgetId) throws Exception {

		PreparedStatement ps = null;
		try {
			String query = "DELETE FROM AM_MYPAGE_WIDGET_MONITORS WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Deletes the widget builder config row from AM_METRIC_WIDGET_BUILDER_CONFIG.
	 *
	 * @param widgetId The widget ID
	 */
	public static void deleteWidgetBuilderConfig(int widgetId) throws Exception {

		PreparedStatement ps = null;
		try {
			String query = "DELETE FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE WIDGET_ID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Removes the builder config row of a metric widget and its filter criteria
	 * (when not shared with another widget).
	 *
	 * @param widgetId The metric widget ID
	 */
	public static void cleanupWidgetBuilderData(int widgetId) {

		try {
			// The criteria ID must be read before the config row is deleted, because that row is
			// where the ID is stored.
			long criteriaId = readExistingCriteriaId(widgetId);
			deleteWidgetBuilderConfig(widgetId);

			// This widget's config row is already gone, so the count sees only other widgets. E.g.
			// if two widgets share criteria 42 and one is removed, the count is 1 and the criteria
			// stays; removing the last one gives 0 and deletes it.
			if (criteriaId > 0 && !isCriteriaReferencedByOtherWidgets(criteriaId)) {
				// A criteria delete failure is logged on its own, so it is reported apart from the
				// config delete that already succeeded.
				try {
					SearchCriteriaDAO.deleteCriteria(criteriaId);
				} catch (Exception e) {
					AMLog.logClientWidgetErr("cleanupWidgetBuilderData::Failed to delete criteria "
							+ criteriaId + " for widget " + widgetId + ": " + e.getMessage());
				}
			}

			AMLog.logClientWidgetInfo("cleanupWidgetBuilderData::Cleaned config + criteria for widget " + widgetId);

		} catch (Exception e) {
			AMLog.logClientWidgetErr("cleanupWidgetBuilderData::Failed for widget " + widgetId
					+ ": " + e.getMessage());
		}
	}


	/**
	 * Counts builder config rows still pointing at the criteria. An empty result or a query error
	 * answers true, so the criteria is kept rather than deleted.
	 */
	private static boolean isCriteriaReferencedByOtherWidgets(long criteriaId) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String query = "SELECT COUNT(*) FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE CRITERIA_ID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, criteriaId);
			rs = AMConnectionPool.executeQuery(ps);
			if (!rs.next()) {
			return true;
			}
			return rs.getInt(1) > 0;

		} catch (Exception e) {
			AMLog.logClientWidgetErr("isCriteriaReferencedByOtherWidgets::Check failed for criteria "
			+ criteriaId + ": " + e.getMessage());
			return true;
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * @return WIDGETTYPE value, or -1 if the widget is not found
	 */
	public static int getWidgetType(int widgetId) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = AMConnectionPool
					.getPreparedStatement("SELECT WIDGETTYPE FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ?");

			ps.setInt(1, widgetId);
			rs = AMConnectionPool.executeQuery(ps);

			if(!rs.next()) {
				// -1 covers both a missing widget and, in the catch below, a failed query.
				return -1;
			}

			return rs.getInt("WIDGETTYPE");

		} catch (Exception e) {

			AMLog.logClientWidgetErr("WidgetDAO::getWidgetType::Failed for widget " + widgetId
					+ ": " + e.getMessage());

			return -1;

		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * @return CHART_TYPE value, or null if no builder config row exists
	 */
	public static String getWidgetChartType(int widgetId) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = AMConnectionPool.getPreparedStatement(
					"SELECT CHART_TYPE FROM AM_METRIC_WIDGET_BUILDER_CONFIG WHERE WIDGET_ID = ?");

			ps.setInt(1, widgetId);
			rs = AMConnectionPool.executeQuery(ps);

			// Null means no builder config row; a NULL column value or a failed query also gives
			// null.
			if (!rs.next()) {
				return null;
			}

			return rs.getString("CHART_TYPE");

		} catch (Exception e) {

			AMLog.logClientWidgetErr("WidgetDAO::getWidgetChartType::Failed for widget " + widgetId
					+ ": " + e.getMessage());

			return null;

		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	// ==================== UTILCOLUMN4 ====================

	/**
	 * Updates UTILCOLUMN4 with the given JSON string.
	 */
	public static void updateWidgetUtilColumn4(int widgetId, String json) throws Exception {
		PreparedStatement ps = null;
		try {
			String query = "UPDATE AM_MYPAGE_WIDGETS SET UTILCOLUMN4 = ? WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			// A null JSON string is stored as empty, matching what readWidgetUtilColumn4 returns
			// for a missing value.
			ps.setString(1, json != null ? json : "");
			ps.setInt(2, widgetId);
			AMConnectionPool.executeUpdateStmt(ps);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Reads and returns UTILCOLUMN4 from the widget table.
	 * Returns empty string if not found.
	 */
	public static String readWidgetUtilColumn4(int widgetId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT UTILCOLUMN4 FROM AM_MYPAGE_WIDGETS WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			rs = AMConnectionPool.executeQuery(ps);
			// A missing row, a NULL column and a failed query all come back as the empty string.
			if (!rs.next()) return "";
			String val = rs.getString("UTILCOLUMN4");
			return val != null ? val : "";
		} catch (Exception e) {
			AMLog.logClientWidgetErr("WidgetDAO::readWidgetUtilColumn4::Failed for widget " + widgetId + ": " + e.getMessage());
			return "";
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	// ==================== Threshold Config ====================

	public static void insertThresholdConfigDTO(int widgetId, ThresholdConfigDTO threshold) throws Exception {
		PreparedStatement ps = null;

		try {
			String query = "INSERT INTO AM_MYPAGE_THRESHOLD_CONFIG" +
						"(WIDGETID, CRITICAL_OPERATOR, CRITICAL_VALUE, WARNING_OPERATOR, WARNING_VALUE) " +
						"VALUES(?, ?, ?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			ps.setString(2, threshold.getCriticalOperator());
			ps.setObject(3, threshold.getCriticalValue());
			ps.setString(4, threshold.getWarningOperator());
			ps.setObject(5, threshold.getWarningValue());

			AMConnectionPool.executeUpdateStmt(ps);

			AMLog.logClientWidgetInfo("WidgetDAO::insertThresholdConfigDTO::Inserted threshold for widget " + widgetId);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Updates only an existing row for the widget; hasThresholdConfigDTO reports whether such a
	 * row exists.
	 */
	public static void updateThresholdConfigDTO(int widgetId, ThresholdConfigDTO threshold) throws Exception {
		PreparedStatement ps = null;

		try {
			String query = "UPDATE AM_MYPAGE_THRESHOLD_CONFIG SET " +
						"CRITICAL_OPERATOR = ?, CRITICAL_VALUE = ?, WARNING_OPERATOR = ?, WARNING_VALUE = ? " +
						"WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, threshold.getCriticalOperator());
			ps.setObject(2, threshold.getCriticalValue());
			ps.setString(3, threshold.getWarningOperator());
			ps.setObject(4, threshold.getWarningValue());
			ps.setInt(5, widgetId);

			AMConnectionPool.executeUpdateStmt(ps);

			AMLog.logClientWidgetInfo("WidgetDAO::updateThresholdConfigDTO::Updated threshold for widget " + widgetId);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Failures are logged and swallowed, so a missing threshold row or a failed delete goes
	 * unnoticed by the caller.
	 */
	public static void deleteThresholdConfigDTO(int widgetId) {
        PreparedStatement ps = null;
        try {
			String query = "DELETE FROM AM_MYPAGE_THRESHOLD_CONFIG WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);

        } catch (Exception e) {
            AMLog.logClientWidgetErr("WidgetDAO::deleteThresholdConfigDTO::Failed for widget " 
                + widgetId + ": " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

	/**
	 * Fetches the threshold configuration for a widget if it exists.
	 *
	 * @param widgetId The widget ID
	 * @return The ThresholdConfigDTO if exists, null otherwise
	 */
	public static ThresholdConfigDTO fetchThresholdConfigDTO(int widgetId) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
			String query = "SELECT CRITICAL_OPERATOR, CRITICAL_VALUE, WARNING_OPERATOR, WARNING_VALUE " +
                        "FROM AM_MYPAGE_THRESHOLD_CONFIG WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);

            if(!rs.next()) return null;

            ThresholdConfigDTO threshold = new ThresholdConfigDTO();
            threshold.setCriticalOperator(rs.getString("CRITICAL_OPERATOR"));
            // getDouble returns 0 for NULL, so wasNull is checked right after each read to keep a
            // NULL value as null rather than 0.0.
            double critVal = rs.getDouble("CRITICAL_VALUE");
            threshold.setCriticalValue(rs.wasNull() ? null : critVal);
            threshold.setWarningOperator(rs.getString("WARNING_OPERATOR"));
            double warnVal = rs.getDouble("WARNING_VALUE");
            threshold.setWarningValue(rs.wasNull() ? null : warnVal);

            return threshold;

        } catch (Exception e) {
            AMLog.logClientWidgetErr("WidgetDAO::fetchThresholdConfigDTO::Failed for widget "
                + widgetId + ": " + e.getMessage());
            // A failed query returns null, the same as a widget with no threshold row.
            return null;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

	/**
	 * Returns a map of widget type IDs to their count for the given dashboard.
	 * Fetches all records in a single DB query.
	 *
	 * The returned map has format:
	 *   {widgetTypeID: count}
	 *
	 * @param dashboardId The unique identifier for the dashboard
	 * @return Map where key is widget type ID and value is count of that widget type
	 */
	public static Map<Integer, Integer> getWidgetTypeCountsByDashboard(int dashboardId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<Integer, Integer> counts = new HashMap<>();

		try {
			// The inner join counts only mappings whose widget row still exists; types with no
			// widgets on the page are absent from the map rather than mapped to 0.
			String query =
				"SELECT W.WIDGETTYPE, COUNT(*) AS WIDGET_COUNT " +
				"FROM AM_MYPAGE_WIDGET_MAPPING M " +
				"INNER JOIN AM_MYPAGE_WIDGETS W ON W.WIDGETID = M.WIDGETID " +
				"WHERE M.PAGEID = ? " +
				"GROUP BY W.WIDGETTYPE";

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, dashboardId);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				counts.put(
					rs.getInt("WIDGETTYPE"),
					rs.getInt("WIDGET_COUNT")
				);
			}

		} catch (Exception e) {
			// On error the map holds whatever rows were read before the failure, possibly none.
			AMLog.logClientWidgetErr("WidgetDAO::getWidgetTypeCountsByDashboard::Failed for dashboard "
				+ dashboardId + ": " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return counts;
	}

	/**
	 * Checks if a threshold configuration exists for the given widget ID.
	 *
	 * @param widgetId The unique identifier for the widget
	 * @return true if threshold config exists, false otherwise
	 */
	public static boolean hasThresholdConfigDTO(int widgetId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT 1 FROM AM_MYPAGE_THRESHOLD_CONFIG WHERE WIDGETID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, widgetId);
			rs = AMConnectionPool.executeQuery(ps);
			// Any matching row means a threshold exists; only existence is read.
			return rs.next();
		} catch (Exception e) {
			AMLog.logClientWidgetErr("WidgetDAO::hasThresholdConfigDTO::Failed for widget "
				+ widgetId + ": " + e.getMessage());
			// A failed query reports false, the same as no threshold row.
			return false;
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
