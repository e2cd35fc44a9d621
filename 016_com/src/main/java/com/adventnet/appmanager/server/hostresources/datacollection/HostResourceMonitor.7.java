/*
 * Reports whether a configured process appears in collected host output, as a HostDataCollected
 * record with value 1 (found) or 0 (not found). getApplnForProcess scans the output lines, may
 * raise a running or down event through generateEventForProcess, and then builds the record with
 * formApplnDataForProcess. updateErrorMsg writes collection error text back through the data
 * collection API. That API is fetched lazily and cached in a static field shared by all instances.
 * objProps must supply resourceName, componentName and a numeric dcTime.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf , HostResourceConstants{
    
    /**
     * Cached data collection API, looked up once by updateErrorMsg and then reused by every
     * instance, since the field is static.
     */
    private static ApplnDataCollectionAPI dcApi = null;

    private ApplnData formApplnDataForProcess(SearchObject so, Properties objProps, int status){

        // The record's category is the search object's process id and its entity is the search id,
        // so the record lines up with the event entity key built in generateEventForProcess.
        HostDataCollected processObject = new HostDataCollected();

        String processName = so.getSearchId();
        String resName = objProps.getProperty("resourceName");
        String compName = objProps.getProperty("componentName");
        // Long.parseLong throws NumberFormatException when dcTime is absent or not numeric, so
        // callers must always set it.
        long dcTime = Long.parseLong(objProps.getProperty("dcTime"));

        processObject.setCollectionTime(dcTime);
        processObject.setComponentName(compName);
        processObject.setCategory(so.getProcessId());
        processObject.setEntity(processName);
        processObject.setResourceName(resName);
        processObject.setCurValue(status);

        return processObject;
    }

    /**
     * Searches the output for the process using the match value and match criteria.
     * Generates events for process based on status. Returns ApplnData object
     * with status 1 if the process was found, 0 otherwise.
     */
    private ApplnData getApplnForProcess(SearchObject so, Vector output, Properties objProps){

        int matchCriteria = so.getMatchCriteria();
        String matchValue = so.getMatchValue();
        int token = so.getToken();

        // The first matching line wins and returns at once, so later duplicate matches are
        // ignored; empty output skips the loop and the process is reported down.
        for(int i=0; i< output.size(); i++){

            String value = (getStringAtToken(token, i, output)).trim();
            // Criteria 0 is an exact match, 4 is case-insensitive exact, 2 is prefix, 1 is
            // substring and 3 is suffix. Any other value never matches. For example, with
            // matchValue "java" and a line "javaw", criterion 2 matches but 0 does not.
            if(matchCriteria == 0){
                if(value.equals(matchValue)){
                    if(so.getGenerateEvent()){
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            }
            else if(matchCriteria == 4){
                if(value.equalsIgnoreCase(matchValue)){
                    if(so.getGenerateEvent())
                    {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            }
            else if(matchCriteria == 2){
                if(value.startsWith(matchValue)){
                    if(so.getGenerateEvent()){
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            }
            else if(matchCriteria == 1){
                if(value.indexOf(matchValue) != -1){
                    if(so.getGenerateEvent()){
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            }

            else if(matchCriteria == 3){
                if(value.endsWith(matchValue)){
                    if(so.getGenerateEvent()){
                        generateEventForProcess(so, "running",objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            }
        }

         // Reached only when no output line matched, so the down event and status 0 follow.
         if(so.getGenerateEvent()){
            generateEventForProcess(so, "down", objProps);
         }

        return formApplnDataForProcess(so, objProps, 0);

    }

    /**
     * Builds and raises the event for a process status change, skipping
     * statuses that match the previous severity of the entity.
     */
    private void generateEventForProcess(SearchObject so, String proStatus, Properties objProps){
        Properties eventProps = new Properties();
 
        try {
            String resourceName = objProps.getProperty("resourceName");
            boolean isDown = proStatus.equals("down");
            int clearSev = NmsWrapperUtil.getSeverityInfo().getClear();
            int currSeverity = isDown ? so.getSeverity() : clearSev;
            // The entity key is resourceName:processId:searchId, the same key set on the event
            // below, so the next lookup sees the severity this method raised.
            int previousSeverity = NmsWrapperUtil.getSeverityForEntity(resourceName + ":" + so.getProcessId() + ":" + so.getSearchId());//NO I18N
            
            // A running process whose previous severity is already clear gets no event, so a
            // steady running state does not repeat clear events.
            if((previousSeverity == clearSev) && (!isDown)){
                    return;
            }
            else if((previousSeverity != currSeverity) && (currSeverity != -1) && !((previousSeverity == -1) && (currSeverity == 5))){
                String errorMsg = null;
                if(isDown){
                     errorMsg = "Process \""+so.getSearchId()+"\" is not running.";
                     eventProps.setProperty("severity", Integer.toString(currSeverity)); //NO I18N
                }
                else{
                     errorMsg = "Process \""+so.getSearchId()+"\" is running";
                     eventProps.setProperty("severity", Integer.toString(clearSev)); // NO I18N
                }                
                eventProps.setProperty("source", resourceName); // NO I18N
                eventProps.setProperty("entity", resourceName + ":" + so.getProcessId() + ":" + so.getSearchId());//NO I18N
                eventProps.setProperty("category", so.getProcessId());//NO I18N
                // The event time is the wall clock when the event is raised, not the collection
                // time dcTime.
                eventProps.setProperty("time", new Long(System.currentTimeMillis()).toString());//NO I18N
                eventProps.setProperty("text", errorMsg); //NO I18N
                String  resourceType = objProps.getProperty("resourceType");

                // Domain and node are optional and are set only when objProps carries them.
                if(resourceType != null) {
                    eventProps.setProperty("domain", resourceType);//NO I18N
                }    
                String targetAddress = objProps.getProperty("targetAddress");
                if(targetAddress != null) 
                {
                    eventProps.setProperty("node", targetAddress);//NO I18N
                }
                ((EventAPI) NmsUtil.getAPI("EventAPI")).addEvent(generateEvent(eventProps));//NO I18N
            }       
         
        }
        catch (Exception e) {
            // Failures are logged and swallowed, so the caller still gets its status record even
            // if raising the event fails.
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception in setting props of HR Event :"), e);    
        }

    }

    public void updateErrorMsg(String dcErrors, HostDetails hr){
       try{
            String prevError = hr.getErrorMsg();
            // A null previous message always triggers a write; an identical message skips the
            // database update.
            if(prevError == null || !prevError.equals(dcErrors)){ // To avoid multiple writes into DB
                if(dcApi == null){
                    dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                }
                // The stored record is preferred, so that only its error message changes. The
                // passed-in record is written only when nothing is stored for this resource and
                // component.
                HostDetails hostDet = (HostDetails)dcApi.getCollectData(hr.getResourceName(),hr.getComponentName());
                if(hostDet != null){
                    hostDet.setErrorMsg(dcErrors);
                    dcApi.updateCollectData(hostDet);
                }
                else{
                    hr.setErrorMsg(dcErrors);
                    dcApi.updateCollectData(hr);
                }
            }
        }
        catch(Exception e){
            // Errors are logged, not rethrown, so a failed update never interrupts data
            // collection.
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception occured during update of datacollection error messages"), e);//NO I18N
        }
    }

    /**
     * Process output and returns collected ApplnData objects.
     */
    private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj, Vector output, Properties confProps, int resourceid, Vector processVector){
        // Delegates to the seven-argument overload, passing null and -1L as its last two
        // arguments.
        return processOutputAndGetApplnDataForEntity(entityobj, output, confProps, resourceid, processVector, null, -1L);
    }

}
