/*
 * Forwards a customer/site synch task to a remote server. It takes the host and SSL port from the
 * masDetails map in taskProps and posts the PARAMETERS string as form field parameterss, with
 * fixed form fields, over HTTPS to the CustomerSiteHandler path. Success is reported only for HTTP
 * status 200.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Map;
import java.util.Properties;

public class SynchMonitorTaskImpl implements SynchTask {
    
    public boolean executeTask(Properties taskProps){
	boolean toReturn = true;

        AMLog.debug("[SynchMonitorTaskImpl] : Inside SynchMonitorTaskImpl#############"+taskProps);
	// masDetails must be a Map holding HOST and SSLPORT. A missing map throws here, before the
	// try, and escapes executeTask.
	Map masInfo=(Map) taskProps.get("masDetails");
        AMLog.debug(" ##############"+masInfo);
	String host=(String) masInfo.get("HOST");
	String port=(String) masInfo.get("PORT");
        String sslport=(String) masInfo.get("SSLPORT");
	String parameterss=(String)taskProps.get("PARAMETERS");
	//Executing task
        try{
	String urlToContact="https://"+host+":"+sslport+"/AppManager/xml/CustomerSiteHandler";
        AMLog.debug("[SynchMonitorTaskImpl] : urlToContact################"+urlToContact);
        URI uri = new URI(urlToContact);

        HTTPConnection conn = new HTTPConnection(uri);
        
        NVPair nvpair1 = new NVPair("Pragma","no-cache");
        NVPair headers[] = {nvpair1};
        
        NVPair nvpair2 = new NVPair("username","admin");
        NVPair nvpair3 = new NVPair("password","admin");
        NVPair nvpair4 = new NVPair("parameterss",parameterss);
        NVPair nvpair5 = new NVPair("module","CustomerManagement");
        NVPair formelements[] = {nvpair2,nvpair3,nvpair4,nvpair5};

        HTTPResponse rsp=null;
        try{
        // A failed Post is only printed and leaves rsp null; reading the status below then throws,
        // and the outer catch returns false.
        rsp = conn.Post(SynchMonitorTaskImpl.getURI(urlToContact),formelements,headers);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        int responseCode=rsp.getStatusCode();
        AMLog.debug("[SynchMonitorTaskImpl] : responseCode###############"+responseCode);
        // Any status other than 200, redirects included, yields false.
        if(responseCode!=200){
            toReturn=false;
            }
     }catch(Exception ex){
        ex.printStackTrace();
        toReturn=false;
    }
        return toReturn;
    }


    // Returns the path part of the URL, skipping the scheme and host:port tokens
    private static String getURI(String url){
          java.util.StringTokenizer tokens = new java.util.StringTokenizer(url,"/");
          StringBuffer uri = new StringBuffer();
          int i=0;
          for(i=0;tokens.hasMoreTokens();i++){
              if(i<2){
              tokens.nextToken();
              }else{
                 uri.append("/");
                 uri.append(tokens.nextToken());
              }
          }

          
          if(i==0){
               uri = new StringBuffer("/");
          }

          return uri.toString();

      }
}
