/*
 * Fetches a URL through URLDatacollectorUtil, applying ProxyUtil's proxy settings when ProxyUtil
 * says the host needs them. It turns a 200 body into either a Properties set or a JSON object.
 * getUrlResponse does the fetch and returns the collector's map. The two public readers take the
 * "responsecode" and "htmlresponse" entries from that map. Each method catches its own exceptions
 * and returns an empty result, so callers see a failure the same way as an empty answer.
 */
package com.calvodex.appmanager.download;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ExternalDownload {
    
    /**
     * Loads a 200 body as properties text of key=value lines. Any other code, an empty map or a
     * parse error yields an empty Properties.
     */
    public static Properties getDownloadLinksFromME(String meLink){
        Properties externalAPIs =  new Properties();
        try{
            HashMap<String,Object> urlResponse = getUrlResponse(meLink);
            if(urlResponse.isEmpty()){
                AMLog.debug("[ExternalDownload] :: getDownloadLinksFromME() :: No response from the target site");
                return externalAPIs;
            }
            // The code is stored as a String in the map. A missing entry makes parseInt throw,
            // which lands in the catch block.
            int responseCode = Integer.parseInt((String)urlResponse.get("responsecode"));
            if(responseCode == 200){
                String htmlResponse = (String)urlResponse.get("htmlresponse");
                externalAPIs.load(new StringReader(htmlResponse));
            }else{
                AMLog.debug("[ExternalDownload] :: getDownloadLinksFromME() :: Failed to fetch the external download links :: "+
                        "Response code :: "+responseCode);
            }
        }catch(Exception e){
            AMLog.rumDebug("[ExternalDownload] :: getDownloadLinksFromME() :: Exception while getting the download link :: Message :: "+e.getMessage());
            e.printStackTrace();
        }
        return externalAPIs;
    }

    /**
     * Replaces each keys[i] in creatorAPI with values[i] before fetching, so values needs at least
     * as many entries as keys. replaceAll reads each key as a regular expression and each value as
     * a replacement string, which means '$' and '\' in a value are interpreted.
     */
    public static JSONObject getDownloadLinkFromCreator(String creatorAPI, String[] keys, String[] values){
        JSONObject toReturn = new JSONObject();
        try{
            for (int i = 0; i < keys.length; i++) {
                creatorAPI = creatorAPI.replaceAll(keys[i], values[i]);
            }
            HashMap<String,Object> urlResponse = getUrlResponse(creatorAPI);
            if(urlResponse.isEmpty()){
                AMLog.debug("[ExternalDownload] :: getDownloadLinkFromCreator() :: No response from the target site");
                return toReturn;
            }
            int responseCode = Integer.parseInt((String)urlResponse.get("responsecode"));
            if(responseCode == 200){
                String htmlResponse = (String)urlResponse.get("htmlresponse");
                JSONObject jsonResponse = new JSONObject(htmlResponse);
                // Only a JSON body whose code is 3000 counts as a success; the first element of
                // its data array is then returned. An empty data array throws into the catch,
                // which leaves the empty object.
                if(jsonResponse.has("code") && jsonResponse.getInt("code") == 3000){
                    toReturn = jsonResponse.getJSONArray("data").getJSONObject(0);
                }else{
                    AMLog.debug("[ExternalDownload] :: getDownloadLinkFromCreator() :: Invalid response from creator :: "+jsonResponse);
                }
            }
        }catch(Exception ex){
            AMLog.debug("[ExternalDownload] :: getDownloadLinkFromCreator() :: Exception occurred while getting the details :: "+ex.getMessage());
            ex.printStackTrace();
        }
        return toReturn;
    }
    
    public static HashMap<String, Object> getUrlResponse(String link) {

        HashMap<String,Object> urlResponse = new HashMap<>();
        try {
            URL url = new URL(link);
            String host = url.getHost();
            int port = url.getPort();
            boolean isSslEnabled = link.startsWith("https");
            String path = StringUtils.isNotEmpty(url.getPath()) ? url.getPath() : null;
            String query = url.getQuery();
            if (path != null && !StringUtils.isEmpty(query)) {
                path += "?" + query;
            }
            boolean isProxyRequired = ProxyUtil.isProxyRequired(host);
            Properties proxyProps = new Properties();
            if (isProxyRequired) {
                proxyProps = ProxyUtil.getProxyProps();
            }
            // The flag is stored as a string even when no proxy is needed, so the collector always
            // finds it in the properties.
            proxyProps.put("isProxyRequired",String.valueOf(isProxyRequired));
            URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
            urlUtil.setFormSubmissionData("G");
            urlResponse = urlUtil.getData(host, port, isSslEnabled, null, null, path, isProxyRequired,proxyProps);
        } catch (Exception e) {
            AMLog.rumDebug("[ExternalDownload] :: getUrlResponse() :: Exception while getting the URL response :: "+e.getMessage());
            e.printStackTrace();
        }
        return urlResponse;
    }
}
