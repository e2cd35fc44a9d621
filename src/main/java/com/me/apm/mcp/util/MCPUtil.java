package com.me.apm.mcp.util;

import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.mcp.dao.MCPDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helpers of the MCP tables: the id range of this server, comma-separated id lists, stored tool
 * parameters and the text shown for a failed message.
 */
public final class MCPUtil {

    private MCPUtil() {
    }

    /** 0 on the admin (or a standalone) server; a managed server's index times the id range. */
    public static long getServerIdRangeStart() {
        if (EnterpriseUtil.isAdminServer()) {
            return 0L;
        }
        return EnterpriseUtil.getManagedServerIndex() * AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE;
    }

    /** "3,5,8" gives [3, 5, 8]; blanks and entries that are not numbers are skipped. */
    public static List<Long> parseIdCsv(String csv) {
        List<Long> ids = new ArrayList<>();
        if (!SecurityUtil.isValid(csv)) {
            return ids;
        }
        for (String part : csv.split(",")) {
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return ids;
    }

    /** The stored JSON of a tool call's parameters as a map; null when empty or not JSON. */
    public static Map<String, Object> parseToolParams(String toolParam) {
        if (!SecurityUtil.isValid(toolParam)) {
            return null;
        }
        try {
            return new JSONObject(toolParam).toMap();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The response text of a failed message: the user sees the stored error text (or a general
     * one); the LLM gets it marked as a failed answer so it is not taken as one.
     */
    public static String failedMessageText(String responseText, MCPDao.MessageTextMode mode) {
        String text = SecurityUtil.isValid(responseText) ? responseText : "The request could not be completed.";
        return mode == MCPDao.MessageTextMode.LLM ? "[This request failed: " + text + "]" : text;
    }
}
