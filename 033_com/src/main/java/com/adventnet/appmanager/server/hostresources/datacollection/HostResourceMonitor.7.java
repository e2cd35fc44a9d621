package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants {

          /**
           * The status argument becomes the current value: 1 when the process was found, 0 when it
           * was not.
           */
          private ApplnData formApplnDataForProcess(SearchObject so , Properties objProps,int status){

            HostDataCollected processObject = new HostDataCollected();
            String processName = so.getSearchId();
            String resName =objProps.getProperty("resourceName");
            String compName = objProps.getProperty("componentName");
            // Throws NumberFormatException if dcTime is missing or not a number.
            long dcTime = Long.parseLong(objProps.getProperty("dcTime"));
            processObject.setCollectionTime(dcTime);
            processObject.setComponentName(compName);
            // The category comes from the process id and the entity from the search id.
            processObject.setCategory(so.getProcessId());
            processObject.setEntity(processName);
            processObject.setResourceName(resName);
            processObject.setCurValue(status);
            return processObject;
      }

       private ApplnData getApplnForProcess(SearchObject so ,Vector output,Properties objProps){

            String value;
            // match criteria: 0 equals, 4 equals ignoring case, 2 starts with, 1 contains, 3 ends with
            int    matchCriteria = so.getMatchCriteria();
            String matchValue = so.getMatchValue();
            int    token = so.getToken();

	    // The first output line that matches wins and reports status 1. With empty output, no
	    // match, or a match criterion other than 0 to 4, the process counts as down with status 0.
	    for(int i=0; i<output.size(); i++) {
                // Trimmed so whitespace around the token does not affect the match.
                value = getStringAtToken(token, i, output).trim();
                if ( matchCriteria == 0 ) {
                  if ( value.equals(matchValue) ){
                     if(so.getGenerateEvent()){
                       generateEventForProcess( so, "running", objProps);
                     }
                    return formApplnDataForProcess(so,objProps,1);
                  }
                } else if ( matchCriteria == 4 ) {
                  if( value.equalsIgnoreCase(matchValue)){
                    if(so.getGenerateEvent()){
                       generateEventForProcess( so, "running", objProps);
                    }

                   return formApplnDataForProcess(so,objProps,1);
                  }
                } else if ( matchCriteria == 2 ) {
                 if( value.startsWith(matchValue) ){
                  if(so.getGenerateEvent()){
                    generateEventForProcess( so, "running", objProps);
                   }

                  return formApplnDataForProcess(so,objProps,1);
                 }
                } else if ( matchCriteria == 1 ) {
                  if( (value.indexOf(matchValue)) != -1 ){
                     if(so.getGenerateEvent()){
                         generateEventForProcess( so, "running", objProps);
                     }
                     return formApplnDataForProcess(so,objProps,1);
                   }
                } else if ( matchCriteria == 3 ) {
                  if( value.endsWith(matchValue) ){
                    if(so.getGenerateEvent()){
                      generateEventForProcess( so, "running", objProps);
                     }
                    return formApplnDataForProcess(so,objProps,1);
                  }
                }
	     }
            if(so.getGenerateEvent()){
               generateEventForProcess( so, "down", objProps);
            }
          return formApplnDataForProcess(so,objProps,0);
       }

      private void generateEventForProcess(SearchObject so , String proStatus , Properties objProps){
         Properties eventProps = new Properties();
         try{
            String resourceName = objProps.getProperty("resourceName");
            boolean isDown = proStatus.equals("down");
            int clearSev = (NmsWrapperUtil.getSeverityInfo()).getClear();
            int currSeverity =  isDown ? so.getSeverity() : clearSev;
            // The lookup key is resourceName:processId:searchId, the same form written to the
            // event entity below, so the previous severity matches this process's earlier event.
            int previousSeverity = NmsWrapperUtil.getSeverityForEntity(resourceName+":"+so.getProcessId()+":"+so.getSearchId());

            // A process found running whose last severity is already clear needs no event.
            if(previousSeverity == clearSev && !isDown){
               return;
            }
            // Also skip when the severity is unchanged, when the current severity is -1, or when
            // there is no previous severity (-1) and the current one is 5.
            if(previousSeverity == currSeverity || currSeverity == -1 ||
            (previousSeverity == -1 && currSeverity == 5) ){
               return;
            }
            String errorMsg = null;
            if(isDown){
               String procString = "Process \""+so.getSearchId()+"\" is not running.";
               errorMsg=(procString);
              eventProps.setProperty("severity",Integer.toString(currSeverity));
            }else{
               String procString = "Process \""+so.getSearchId()+"\" is running";
               errorMsg=(procString);
              eventProps.setProperty("severity",Integer.toString(clearSev));
            }
            eventProps.setProperty("source",resourceName);
            eventProps.setProperty("entity",resourceName+":"+so.getProcessId()+":"
            +so.getSearchId());
            eventProps.setProperty("category",so.getProcessId());
            eventProps.setProperty("time",new Long(System.currentTimeMillis()).toString());
            eventProps.setProperty("text",errorMsg);
           String resourceType = objProps.getProperty("resourceType");
           if(resourceType!=null)
              eventProps.setProperty("domain",resourceType);
           String targetAddress = objProps.getProperty("targetAddress");
           if(targetAddress!=null)
             eventProps.setProperty("node",targetAddress);

         }catch(Exception e){
           ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception in setting props of HR Event :"),e);
       }
    }

    private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj, Vector output, Properties confProps,
            int id, Vector processVector) {
        // Delegates to the full overload with null and -1L for the last two arguments.
        return processOutputAndGetApplnDataForEntity(entityobj, output, confProps, id, processVector, null, -1L);
    }
}
