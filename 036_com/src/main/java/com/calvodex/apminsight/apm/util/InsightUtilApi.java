/*
 * Exposes one lazily created instance that forwards monitor operations to an ApmReferencedUtil
 * through the InsightUtil interface, and adds a bulk rename of instance display names. The rename
 * reads ids and names from request parameters, keeps only APM-Insight-Instance ids, builds a
 * WHEN/THEN fragment for the update.instance.names template, runs the update, then clears the
 * cached application info map so readers see the new names.
 */
package com.calvodex.apminsight.apm.util;

import com.calvodex.apminsight.APMInsightCacheAPI;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class InsightUtilApi {

    private static InsightUtilApi insightUtilApi;
    private InsightUtil insightUtil = new ApmReferencedUtil();

    public static InsightUtilApi getInstance(){
        if(insightUtilApi == null){
            insightUtilApi = new InsightUtilApi();
        }
        return insightUtilApi;
    }

    public boolean checkOperatorPermission(HttpServletRequest request) throws Exception {
        return insightUtil.checkOperatorPermission(request);
    }

    public Long[] getResourceIdsForTypes(String[] rTypes,String resourceIds) throws Exception {
        return insightUtil.getResourceIdsForTypes(rTypes,resourceIds);
    }

    public void updateManageMonitors(String[] resourceIds) throws Exception{
        insightUtil.updateManageMonitors(resourceIds);
    }

    public void updateUnManageMonitors(String[] resourceIds) throws Exception{
        insightUtil.updateUnManageMonitors(resourceIds);
    }

    public void deleteMonitor(String[] resourceIds, Properties properties, String rType) {
        insightUtil.deleteMonitor(resourceIds, properties, rType);
    }

    public boolean isUnManaged(Long resourceId) {
        return insightUtil.isUnManaged(resourceId);
    }

    public void updateUnManagedNodes() {
        insightUtil.updateUnManagedNodes();
    }

    public boolean isUnderMaintenance(Long resourceId) {
        return insightUtil.isUnderMaintenance(resourceId);
    }

    public void editDisplayNames(HttpServletRequest request) throws Exception{
        String resIds = request.getParameter("resids");
        String[] resIdArray = StringUtils.getAsArrayFromCSV(resIds);
        for (int i = 0; i < resIdArray.length; i++) {
            // Parsing each id as a long rejects non-numeric input with NumberFormatException and
            // normalizes forms such as " 007" to "7" before the ids reach SQL.
            resIdArray[i] = String.valueOf(Long.parseLong(resIdArray[i].trim()));
        }
        String resIdsString = StringUtils.getAsCSV(resIdArray,false);
        // Only ids the lookup confirms as APM-Insight-Instance resources get a WHEN branch; other
        // ids are still passed along in resIdsString.
        Long[] apmInsightIds = getResourceIdsForTypes(new String[]{"APM-Insight-Instance"}, resIdsString);
        StringBuffer queryParam = new StringBuffer();
        for (Long insightId : apmInsightIds) {
            // Quotes are doubled so the display name stays inside the SQL string literal
            String displayName = request.getParameter(insightId.toString());
            // Example: id 12 with the name a'b appends " WHEN 12 THEN 'a''b'".
            queryParam.append(" WHEN ").append(insightId).append(" THEN '").append(displayName == null ? null : displayName.replace("'", "''")).append("'");
        }
        // Appended even when no id matched, which leaves the fragment as just " END".
        queryParam.append(" END");
        String query = SQLQueryAPI.getSQLString("update.instance.names", new Object[]{queryParam, resIdsString});
        SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        // Cleared after the update so cached instance names are reloaded.
        APMInsightCacheAPI.removeFromCache("APPLICATION_INFO_MAP");
    }
}
