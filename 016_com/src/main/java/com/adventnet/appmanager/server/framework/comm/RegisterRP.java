/*
 * Processes registration requests. The first three steps reuse AbstractRequestProcessor unchanged.
 * postRequest reads the reply body as properties and copies range, mas_servername, status and
 * errorcode into the Communication's response map.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

public class RegisterRP extends AbstractRequestProcessor {
    
    private URL server=null;
    
    
    public void preRequest(Communication comm) throws CommException,IOException{
        super.preRequest(comm);
    }

    
    public HttpURLConnection request(Communication comm) throws CommException,IOException{
       
       return super.request(comm);
    }
    
    public void handleRequest(Communication comm,HttpURLConnection con ) throws CommException,IOException{
         super.handleRequest(comm,con);
    }
    
    public void postRequest(Communication comm,HttpURLConnection con) throws CommException,IOException{
       System.out.println("Enterprise : Register Request Processor (RegisterRP) called");
               
        Properties prop = new Properties();
        try{
       
        // Keys missing from the reply are put into the map as null, since getProperty returns null
        // for them.
        prop.load(con.getInputStream());
        System.out.println("Enterprise : (RegisterRP) received "+prop);
        Map resMap = comm.getResponseMap();
        
        resMap.put("range",prop.getProperty("range"));
        resMap.put("mas_servername",prop.getProperty("mas_servername"));
        resMap.put("status",prop.getProperty("status"));
        resMap.put("errorcode", prop.getProperty("errorcode"));
        
        System.out.println("Enterprise : (RegisterRP) sending"+resMap);
    
        }catch(Exception e){
           // On failure the superclass postRequest still runs before the IOException, which wraps
           // the original cause, is thrown.
           System.out.println("Error getting return value from Admin Server. Cannot continue");
           IOException ioe = new IOException("Error getting return value from Admin Server");
           ioe.initCause(e);
           super.postRequest(comm,con);
           throw ioe;
        }
       
        // On the success path the superclass postRequest runs after the response map has been
        // filled.
        super.postRequest(comm,con);
        
    }
    
    
}
