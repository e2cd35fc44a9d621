/*
 * Handles manage, unmanage and delete requests for APM Insight monitors that arrive over HTTP.
 * Each handler gets its target ids from getIdsToProcess, which checks operator permission. When
 * the request is flagged as an application request, it also expands each application id into that
 * id plus its instance ids. Manage and unmanage change the monitor state first and then queue the
 * matching agent response. Delete runs the insight-side deletion first and passes the resulting,
 * possibly larger, id list to the generic monitor deletion. The application variants only set the
 * isApplication request attribute and then delegate.
 */
package com.calvodex.apminsight.apm.datamodel;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.calvodex.apminsight.AgentResponseQueue;
import com.calvodex.apminsight.ApmInsightAgentManager;
import com.calvodex.apminsight.apm.ApplicationInfo;
import com.calvodex.apminsight.apm.db.APMInsightDBUtil;
import com.calvodex.apminsight.apm.util.InsightUtilApi;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.common.util.Utils;

import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class ApmInsightMOManager implements ApmInsightAgentManager{

    /**
     * Returns false only when getIdsToProcess yields null, which happens without operator
     * permission or when neither id parameter is given; because an array length is never negative,
     * an empty array still goes ahead.
     */
    public boolean manageAgents(HttpServletRequest request) throws Exception {
        APMInsightLogger.getClientLogger().log(Level.FINE, "request query string = " + request.getQueryString());
        String[] resourceIds = getIdsToProcess(request);
        if(resourceIds != null && resourceIds.length>= 0) {
            DataCollectionControllerUtil.updateManageMonitors(resourceIds, null);
            updateApmInsightMOState(resourceIds, ResponseCode.MANAGE_AGENT);
            return true;
        } else {
            return false;
        }
    }

    public boolean unManageAgents(HttpServletRequest request) throws Exception {
        APMInsightLogger.getClientLogger().log(Level.FINE, "request query string = " + request.getQueryString());
        String[] resourceIds = getIdsToProcess(request);
        if (resourceIds != null && resourceIds.length >= 0) {
            DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
            updateApmInsightMOState(resourceIds, ResponseCode.UNMANAGE_AGENT);
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteAgents(HttpServletRequest request) throws Exception  {
        APMInsightLogger.getClientLogger().log(Level.FINE, "request query string = "+request.getQueryString());
        String[] resourceIds = getIdsToProcess(request);
        if(resourceIds != null && resourceIds.length >=0) {
            // The state update has to run first: it deletes the insight data and returns the input
            // ids plus any application and instance ids it removed, and the monitor deletion
            // receives that wider list.
            String[] updatedresIds = updateApmInsightMOState(resourceIds, ResponseCode.DELETE_AGENT);

            DataCollectionDBUtil.deleteMonitor(updatedresIds,new Properties(),"APM-Insight-Instance");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setting this attribute makes getIdsToProcess treat the given ids as application ids and
     * expand each one into the application plus its instances.
     */
    public boolean manageApplications(HttpServletRequest request) throws Exception {
        request.setAttribute("isApplication",true);
        return manageAgents(request);
    }
    public boolean unManageApplications(HttpServletRequest request) throws Exception {
        request.setAttribute("isApplication",true);
        return unManageAgents(request);
    }
    public boolean deleteApplications(HttpServletRequest request) throws Exception {
        request.setAttribute("isApplication",true);
        return deleteAgents(request);
    }

    /**
     * Acts only on ids of APM Insight instance or application type; if none match, or anything
     * throws, the input ids are returned unchanged. For manage and unmanage, the input is also
     * returned after the response is queued and the unmanaged nodes are refreshed.
     */
    public static String[] updateApmInsightMOState(String[] resourceIds, ResponseCode responseCode) {
        try{
            String[] resourceTypes = new String[]{"APM-Insight-Instance", "APM-Insight-Application"};
            Long[] apmInsightIds = DBUtil.getResourceIdForType(resourceTypes, StringUtils.getAsCSV(resourceIds, false));
            if (apmInsightIds == null || apmInsightIds.length <=0) {
                return resourceIds;
            }
            if(!responseCode.equals(ResponseCode.DELETE_AGENT)) {
                AgentResponseQueue.add(apmInsightIds, responseCode);
                InsightUtilApi.getInstance().updateUnManagedNodes();
            } else {
                Long[] moIdsDeleted = ApmInsightMODeletor.deleteInstance(apmInsightIds);
                String resIdsString = StringUtils.getAsCSV(resourceIds, false);
                for(Long insightId : moIdsDeleted){
                    // Ids returned by the deletion that are not already in the list get appended.
                    // For example, input "5,6" whose instances make up all of application 9 gets
                    // deleted ids 9,5,6, giving "5,6,9".
                    if (!Arrays.asList(StringUtils.getAsArrayFromCSV(resIdsString)).contains(insightId.toString())) {
                        resIdsString = resIdsString +","+ insightId.toString();
                    }
                }
                return StringUtils.getAsArrayFromCSV(resIdsString);
            }
        }catch (Exception e){
            APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to update ApmInsight MO State.", e);
        }
        return resourceIds;
    }
    /**
     * Returns null without operator permission. When both parameters are present, the single
     * resourceId parameter takes precedence over resourceIds.
     */
    private String[] getIdsToProcess(HttpServletRequest request) throws Exception {
        if(!UserUtil.checkOperatorPermission(request)){
            return null;
        }
        String resourceId = request.getParameter("resourceId");
        String resourceIds = request.getParameter("resourceIds");
        String[] resourceIdsList = null;
        if(!StringUtils.isEmptyString(resourceId)) {
            if(request.getAttribute("isApplication") != null && (Boolean) request.getAttribute("isApplication")){
                resourceIdsList = getInstanceIdsAsArray(StringUtils.getAsLong(resourceId));
            }
            else{
                resourceIdsList = new String[]{resourceId};
            }
        } else if(!StringUtils.isEmptyString(resourceIds)) {
            String[] ids = StringUtils.getAsArrayFromCSV(resourceIds);

            if(request.getAttribute("isApplication") != null && (Boolean) request.getAttribute("isApplication")){
                //get all resources of application
                for(String id: ids){
                    String[] insids = getInstanceIdsAsArray(StringUtils.getAsLong(id));
                    // Each application adds its own expanded list, so the result is the
                    // concatenation of the lists for all the given applications.
                    resourceIdsList = (String[]) Utils.mergeArrays(resourceIdsList, insids);
                }
            }
            else{
                resourceIdsList = ids;
            }
        }
        return resourceIdsList;
    }
    /**
     * Builds a list of the application id followed by its instance ids; for example, application 7
     * with instances 21 and 22 gives ["7","21","22"]. It expects getInstanceIds to hold at least
     * getInstanceCount entries, otherwise the array copy throws.
     */
    private String[] getInstanceIdsAsArray(long applicationId){
        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(applicationId);
        String[] idsList = new String[appInfo.getInstanceCount()+1];
        idsList[0] = Long.toString(appInfo.getApplicationId());
        String[] instanceIds = StringUtils.convertToStringArray(appInfo.getInstanceIds());
        System.arraycopy(instanceIds, 0, idsList,1,appInfo.getInstanceCount());
        return idsList;
    }

}
