/*
 * Assigns grid positions to newly created widgets on a 12-column layout and saves them for every
 * user who has a stored layout on the dashboard. Both public methods call computePositions once
 * per user, save the result through DashboardUtil, then record the width groups with WidgetDAO.
 * The plain variant logs and swallows failures. The provisioning variant also covers the
 * requesting user when they have no layout yet, and throws on any failure or incomplete result.
 */
package com.me.apm.dashboard.server.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DashboardUtil;
import com.me.apm.dashboard.server.dao.WidgetDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Centralizes widget grid layout finalization so newly created widgets are placed
 * for every user that has a saved layout on the dashboard.
 */
public class WidgetBuilderService {

    public static void finalizeWidgetPositions(int dashboardId, int userId, List<Integer> createdWidgetIds, Map<Integer, List<Integer>> widthGroups) {
        try {
            List<Map<String, Integer>> widgetsPositionList = computePositions(dashboardId, userId, createdWidgetIds, widthGroups);

            DashboardUtil.saveWidgetPosition(widgetsPositionList, dashboardId, userId);

            List<Integer> userIds = DashboardUtil.getUserIdsForWidgetsPosition(dashboardId);
            for (Integer otherUserId : userIds) {
                // The Integer is unboxed for this comparison, so it compares by value. The
                // requesting user was saved just above and is skipped here.
                if (otherUserId != userId) {
                    List<Map<String, Integer>> perUserPositions = computePositions(dashboardId, otherUserId, createdWidgetIds, widthGroups);
                    DashboardUtil.saveWidgetPosition(perUserPositions, dashboardId, otherUserId);
                }
            }

            if (widthGroups != null && !widthGroups.isEmpty()) {
                WidgetDAO.updateWidgetsPosition(widthGroups);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logClientWidgetErr("Failed to save widget positions: " + e.getMessage());
        }
    }

    public static void finalizeWidgetPositionsForProvisioning(int dashboardId, int userId, List<Integer> createdWidgetIds, Map<Integer, List<Integer>> widthGroups) throws Exception {
        List<Integer> userIds = DashboardUtil.getUserIdsForWidgetsPosition(dashboardId);
        if (!userIds.contains(userId)) {
            userIds.add(userId);
        }

        for (Integer targetUserId : userIds) {
            List<Map<String, Integer>> layoutPositions = computePositions(dashboardId, targetUserId, createdWidgetIds, widthGroups);
            // Each created widget must get exactly one position; a shorter result would leave
            // provisioned widgets unplaced for that user.
            if (layoutPositions == null || layoutPositions.size() != createdWidgetIds.size()) {
                throw new IllegalStateException("Unable to compute all provisioned widget positions for dashboardId=" + dashboardId);
            }
            DashboardUtil.saveWidgetPositionOrThrow(layoutPositions, dashboardId, targetUserId);
        }

        if (widthGroups != null && !widthGroups.isEmpty()) {
            WidgetDAO.updateWidgetsPosition(widthGroups);
        }
    }

    private static List<Map<String, Integer>> computePositions(int dashboardId, int userId, List<Integer> widgetIds, Map<Integer, List<Integer>> widthGroups) throws Exception {
        // Without a width-3 group the layout is left to DashboardUtil, so the packing below runs
        // only when some widget asks for width 3.
        if (widthGroups == null || !widthGroups.containsKey(3)) {
            return DashboardUtil.computeLayoutPositionForNewWidgets(dashboardId, userId, widgetIds);
        }

        // Reverses the groups into a map from widget id to width; for example, {3:[5], 6:[7]}
        // gives 5→3 and 7→6.
        Map<Integer, Integer> width6WidgetMap = new HashMap<>();
        for (Map.Entry<Integer, List<Integer>> entry : widthGroups.entrySet()) {
            for (int id : entry.getValue()) {
                width6WidgetMap.put(id, entry.getKey());
            }
        }

        // Each array holds x, y, width and height. New placements are appended to this list so
        // that later widgets in the same call avoid them.
        List<int[]> existingPositions = WidgetDAO.getWidgetPositions(dashboardId, userId);
        int gridColumns = 12;
        int currentRow = 0;
        int rowHeight = 14;

        // Starts at the highest existing top edge rather than bottom edge, so new widgets may fill
        // gaps beside the last row.
        for (int[] row : existingPositions) {
            currentRow = Math.max(currentRow, row[1]);
        }

        List<Map<String, Integer>> positions = new ArrayList<>();

        for (int widgetId : widgetIds) {
            // Widgets that appear in no group default to width 6.
            int width = width6WidgetMap.getOrDefault(widgetId, 6);

            if (width < 1 || width > gridColumns) {
                throw new IllegalArgumentException("Invalid widget width: " + width);
            }

            int placedX = -1;
            int targetRow = currentRow;

            // Tries every column at targetRow, leftmost first, for a slot of this width and height
            // 14 that overlaps no rectangle. If none fits, it jumps to the nearest bottom edge
            // below targetRow and tries again. For example, with [0,0,6,14] present, a width-6
            // widget fits at x=6, y=0; a second one finds no slot at row 0, moves to row 14, and
            // lands at x=0.
            while (true) {
                for (int x = 0; x <= gridColumns - width; x++) {
                    boolean fits = true;
                    for (int[] occupied : existingPositions) {
                        int ox = occupied[0];
                        int oy = occupied[1];
                        int ow = occupied[2];
                        int oh = occupied[3];

                        boolean overlap = (x < ox + ow) && (x + width > ox) && (targetRow < oy + oh) && (targetRow + rowHeight > oy);
                        if (overlap) {
                            fits = false;
                            break;
                        }
                    }
                    if (fits) {
                        placedX = x;
                        break;
                    }
                }

                if (placedX != -1) {
                    break;
                }

                int nextRow = Integer.MAX_VALUE;
                for (int[] occupied : existingPositions) {
                    int oy = occupied[1];
                    int oh = occupied[3];
                    if (oy + oh > targetRow) {
                        nextRow = Math.min(nextRow, oy + oh);
                    }
                }

                if (nextRow == Integer.MAX_VALUE) {
                    throw new IllegalStateException("Unable to place widget " + widgetId);
                }

                targetRow = nextRow;
            }

            // Following widgets continue from the row this one was placed in
            currentRow = targetRow;

            Map<String, Integer> position = new HashMap<>();
            position.put("id", widgetId);
            position.put("x", placedX);
            position.put("y", targetRow);
            position.put("width", width);
            position.put("height", rowHeight);

            positions.add(position);
            existingPositions.add(new int[]{placedX, targetRow, width, rowHeight});
        }

        return positions;
    }
}
