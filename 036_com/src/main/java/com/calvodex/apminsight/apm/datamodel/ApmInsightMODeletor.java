/*
 * Deletes APM Insight instance monitors, and deletes a whole application instead when every one of
 * its instances is selected. deleteInstance groups the selected instances by application and sends
 * fully selected applications to deleteApplication. It hands the remaining instances to
 * ApmInsightDataDeletor together with every affected application id, then queues a DELETE_AGENT
 * response for each selected instance. removeInstanceIdsOfDeletedApp edits the comma-separated
 * instance list so that instances covered by an application deletion are not deleted again.
 */
package com.calvodex.apminsight.apm.datamodel;

import com.calvodex.apminsight.AgentResponseQueue;
import com.calvodex.apminsight.ApmInsightDataDeletor;
import com.calvodex.apminsight.apm.ApplicationInfo;
import com.calvodex.apminsight.apm.db.APMInsightDBUtil;
import com.calvodex.apminsight.apm.util.APMInsightUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ApmInsightMODeletor {

    /**
     * Returns the ids it deleted, with deleted application ids first and then all selected
     * instance ids; if any step throws, it logs and returns the input array unchanged.
     */
    public static Long[] deleteInstance(Long[] instanceIds){
        try {
            HashMap<Long, Number> appIdsSelctedInsCount = APMInsightUtil.getApplicationIdsForInsIds(instanceIds); // Get distinct applicationIds for selected instanceIds
            String applicationIdsToDelete = "";
            String instanceIdsToDelete = StringUtils.getAsCSV(instanceIds, false);
            String finalMOidsToDelete = instanceIdsToDelete;
            Long[] applicationIds = new Long[appIdsSelctedInsCount.size()];
            int appIdsCount =0;
            for(Map.Entry<Long, Number> entry : appIdsSelctedInsCount.entrySet()){
                long applicationId = entry.getKey();
                applicationIds[appIdsCount++] = applicationId;
                int instancesCount = entry.getValue().intValue();
                ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(applicationId);
                // The application itself is deleted only when the selection covers all of its
                // instances: an application with 3 instances qualifies when 3 are selected, but
                // not when 2 are.
                if(appInfo.getInstanceCount() == instancesCount){
                    applicationIdsToDelete = !StringUtils.isEmptyString(applicationIdsToDelete) ? applicationIdsToDelete+ "," : applicationIdsToDelete;
                    applicationIdsToDelete = applicationIdsToDelete + String.valueOf(applicationId);
                    instanceIdsToDelete = removeInstanceIdsOfDeletedApp(appInfo.getInstanceIds(), instanceIdsToDelete);
                }
            }
            if (!StringUtils.isEmptyString(applicationIdsToDelete)) {
                APMInsightLogger.getClientLogger().log(Level.INFO, "Application ids to delete is " + applicationIdsToDelete);
                deleteApplication(StringUtils.getAsLongArrayFromCSV(applicationIdsToDelete));
                // The application ids are put in front of the original full instance list, not the
                // pruned one, so the caller sees every id that went away.
                finalMOidsToDelete = applicationIdsToDelete+","+finalMOidsToDelete;
            }
            if(!StringUtils.isEmptyString(instanceIdsToDelete)) {
                // applicationIds holds every application touched by the selection, including the
                // ones already deleted above.
                ApmInsightDataDeletor apmInsightDataDltr = new ApmInsightDataDeletor(StringUtils.getAsLongArrayFromCSV(instanceIdsToDelete),applicationIds);
                apmInsightDataDltr.delete();
            }
            // This runs for every selected instance, whether it was deleted on its own or along
            // with its application.
            AgentResponseQueue.add(instanceIds, ResponseCode.DELETE_AGENT); // queue the delete response for the agents

            APMInsightLogger.getClientLogger().info("[ApmInsightMODeletor]: InstanceMOs("+StringUtils.getAsCSV(instanceIds, false) + ") deleted. AgentResponseQueue updated.");
            return StringUtils.getAsLongArrayFromCSV(finalMOidsToDelete);
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE,"Exception occured while deleting instanceMOs(" + StringUtils.getAsCSV(instanceIds, false)+")" ,e);
        }
        return instanceIds;
    }

    public static void deleteApplication(Long[] applicationIds){
        try{
            ApmInsightDataDeletor apmInsightDataDltr = new ApmInsightDataDeletor(applicationIds);
            apmInsightDataDltr.delete();

            APMInsightLogger.getClientLogger().info("ApplicationMOs("+StringUtils.getAsCSV(applicationIds, false) + ") deleted.");
        }catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE,"Exception occured while deleting applicationMOs("+StringUtils.getAsCSV(applicationIds, false)+ ")",e);
        }
    }
    /**
     * Works on the CSV text itself: an id followed by a comma is cut out together with its comma,
     * and any other match (the last entry) is replaced by 0. For example, "11,12,13" with
     * application instances 12 and 13 becomes "11,13" and then "11,0".
     */
    private static String removeInstanceIdsOfDeletedApp(Long[] instanceIds,String instanceIdsToDelete) {
        for(long instanceId : instanceIds){
            if(instanceIdsToDelete.contains(Long.toString(instanceId)+",")){
                instanceIdsToDelete = instanceIdsToDelete.replace(Long.toString(instanceId)+",","");
            }
            else{
                instanceIdsToDelete = instanceIdsToDelete.replace(Long.toString(instanceId), String.valueOf(0));
            }
        }
        return instanceIdsToDelete;
    }
}
