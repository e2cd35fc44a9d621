/*
 * Collects one sample for a web page defacement monitor. callMain copies linkURL into urlToConnect
 * and lets WebpageDefacementUtil fetch the page, running startDatacollection only when the
 * connection succeeds. That method may first restore the stored original content, then stores the
 * fetched HTML and compares it with the unescaped original. It appends key=value lines to the
 * util's dataCollected buffer and raises or clears a health threshold depending on whether
 * modificationDetails is non-empty. The temporary comparison file is deleted in finally, and the
 * buffer text is what callMain returns.
 */
package com.adventnet.appmanager.server.framework.websiteDefacement;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;

public class WebpageDefacementDatacollector implements CustomDCInf
{
    /**
     * Authentication is marked passed unconditionally, and the same props object is returned.
     */
    @Override
    public Properties CheckAuthentication(Properties props)
    {
        props.put("authentication","passed");
        return props;
    }

    @Override
    public String callMain(Properties props)
    {
        WebpageDefacementUtil wdmUtil = new WebpageDefacementUtil();
        // The util connects using urlToConnect, so linkURL is copied there first; Properties
        // rejects null values, so a missing linkURL throws NullPointerException here.
        props.setProperty("urlToConnect",props.getProperty("linkURL"));
        if(wdmUtil.getConnection(props))
        {
            startDatacollection(props,wdmUtil);
        }
        // Returns whatever was appended, either the metrics or custom_dc_error_message, as
        // newline-separated key=value text.
        return wdmUtil.dataCollected.toString();
    }

    public void startDatacollection(Properties props, WebpageDefacementUtil wdmUtil){
        AMThresholdApplier apply = new AMThresholdApplier();
        Properties parentProps = new Properties();
        ArrayList<String> paramAutoOverwrite = new ArrayList<String>();
        File fileForCOmparison = null;
        String comparisonContent=null,originalContent=null;
        String resId=null;
        String filepath = null;
        String showScript="No", showText="No", showOther="No";
        try{
            resId = props.getProperty("resourceid"); 
            try {
            	paramAutoOverwrite.add("AutoOverwrite");
                parentProps = DBUtil.getConfArgumentsValuesForID("WebsiteDefacementMonitor", DBUtil.getFirstParentId(resId),paramAutoOverwrite); 
                // Auto-overwrite is on unless the parent's AutoOverwrite is exactly "false" in any
                // case; a missing value counts as on, because equalsIgnoreCase(null) is false.
                if(!"false".equalsIgnoreCase((String)parentProps.get("AutoOverwrite")) && wdmUtil.isDefacedandOneHourElapsed(resId)) {
                	wdmUtil.overwriteOriginalContentWDM(Long.parseLong(resId));
                }
            }catch(Exception e) {
            	AMLog.debug("WebpageDefacementDatacollector | startDatacollection() | inside AutoOverwrite | child resId="+resId+" | parentResId="+DBUtil.getFirstParentId(resId)+" | Exception= " + e.getMessage()+" | parentProps=");
            	ConfMonitorUtil.printConfprops(parentProps);
                e.printStackTrace();
            }
            // hm holds the response read by getConnection, and it is stored before the comparison
            // runs.
            comparisonContent = (String)wdmUtil.hm.get("htmlresponse");
            wdmUtil.insertCollectedData(resId,comparisonContent,System.currentTimeMillis());
            // The stored original is HTML-escaped, so it is unescaped before it is compared with
            // the raw fetched HTML.
            originalContent = StringEscapeUtils.unescapeHtml4(wdmUtil.getContentForResource(resId,"Original"));
            fileForCOmparison = wdmUtil.writeToFile(comparisonContent,AMSecurityUtil.AMFolders.WDM_FOLDER,resId,"forComparison");
            wdmUtil.findWebpageDefacementStatus(comparisonContent,originalContent,props);
            double pageSize=0;
            if(fileForCOmparison.exists() && fileForCOmparison.length()>0)
            {
                // Long division by 1024 truncates to whole KB before widening to double, e.g. 2047
                // bytes gives 1.0.
                pageSize=fileForCOmparison.length()/1024;
            }
            wdmUtil.dataCollected.append("pageSize=").append(pageSize).append("\n");
            wdmUtil.dataCollected.append("scriptPercent=").append(wdmUtil.scriptPercentModified).append("\n");
            wdmUtil.dataCollected.append("textPercent=").append(wdmUtil.textPercentModified).append("\n");
            // A non-empty modificationDetails means the page is treated as defaced; each matching
            // element group adds its label followed by a comma.
            if(wdmUtil.modificationDetails.length()>0)
            {
                String healthMessage =FormatUtil.getString("am.webclient.WDM.defacedMessage").concat(" ");
                if(wdmUtil.modificationDetails.has("scriptElements"))
                {
                    healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.script").concat(","));
                    showScript = "Yes";
                }
                if(wdmUtil.modificationDetails.has("textElements"))
                {
                    healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.text").concat(","));
                    showText = "Yes";
                }
                // Any of the anchor, image, link or iframe groups sets showOther, while each group
                // present still adds its own label.
                if(wdmUtil.modificationDetails.has("anchorElements") || wdmUtil.modificationDetails.has("imgElements") || wdmUtil.modificationDetails.has("linkElements") || wdmUtil.modificationDetails.has("iframeElements"))
                {
                    if(wdmUtil.modificationDetails.has("anchorElements")){ healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.anchor").concat(",")); }
                    if(wdmUtil.modificationDetails.has("imgElements")){ healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.image").concat(",")); }
                    if(wdmUtil.modificationDetails.has("linkElements")){ healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.link").concat(",")); }
                    if(wdmUtil.modificationDetails.has("iframeElements")){ healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.iframe").concat(",")); }
                    showOther = "Yes";
                }
                // substring drops the final character, which is the trailing comma after the last
                // label, or the space after the defaced message if no listed key matched.
                apply.applyThreshold(Integer.parseInt(resId), 73103, 0x01, System.currentTimeMillis(), healthMessage.substring(0,healthMessage.length()-1));
            }
           else{
                // With no modifications, the other severity code is applied without a message.
                apply.applyThreshold(Integer.parseInt(resId), 73103, 0x05, System.currentTimeMillis());
            }
            // These flags are written only on success; on an exception custom_dc_error_message is
            // appended instead.
            wdmUtil.dataCollected.append("showScript=").append(showScript).append("\n");
            wdmUtil.dataCollected.append("showText=").append(showText).append("\n");
            wdmUtil.dataCollected.append("showOther=").append(showOther).append("\n");
        }catch (Exception e)
        {
        	AMLog.debug("WebpageDefacementDatacollector | startDatacollection() | Exception= " + e.getMessage()+" | props=");
        	ConfMonitorUtil.printConfprops(props);
        	AMLog.debug("WebpageDefacementDatacollector | startDatacollection() |  wdmUtil.modificationDetails= " + wdmUtil.modificationDetails.toString());
            e.printStackTrace();
            wdmUtil.dataCollected.append("custom_dc_error_message=").append(e.getMessage()).append("\n");
        }
        finally
        {
            // If the failure happened before writeToFile, the file variable is still null, and the
            // resulting exception lands in the catch below.
            try{
                if(fileForCOmparison.exists()) {
                    fileForCOmparison.delete();
                }
            }catch (Exception e){
            	AMLog.debug("WebpageDefacementDatacollector | startDatacollection()  | Deleting the files inside finallly block | Exception= " + e.getMessage()+" | props=");
            	ConfMonitorUtil.printConfprops(props);
                e.printStackTrace();
            }
        }
    }
}
