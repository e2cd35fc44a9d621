/*
 * Base RequestProcessor that builds an HTTPClient POST connection to a remote server's command
 * servlet. request picks the servlet from the request type, handleRequest opens the output stream
 * and closes it without writing a body, and postRequest disconnects. Subclasses can override any
 * of these, including the empty preRequest.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Base request processor that opens a POST connection to the server command servlet.
 */
public abstract class AbstractRequestProcessor implements RequestProcessor
{
    /**
     * Holds the last URL that request built. It is overwritten on every call on the same
     * processor.
     */
    private URL server = null;

    public AbstractRequestProcessor()
    {
    }

    public void preRequest(Communication comm) throws CommException, IOException
    {
    }

    /**
     * A request type of "TOMAS" selects mas_servercmd, and any other type selects aam_servercmd.
     * The URL is the HTTP string, then the servlet path, then the query string formatted by
     * HClient.
     */
    public HttpURLConnection request(Communication comm)throws CommException , IOException
    {
        String getQueryString = HClient.getQueryString(comm.getQueryString()) ;
        String servlet = "/servlet/aam_servercmd";
        if (comm.getRequestType().equals("TOMAS")) {
        	servlet = "/servlet/mas_servercmd";
        }
        String url = comm.getHttpString() + servlet +getQueryString;
        
        HttpURLConnection con=null;
        try {
        	
            System.out.println("url " + url);
            server = new URL(url);
            con = new HttpURLConnection(server);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type",  "text/plain");
			
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Error in connecting URL " + comm);
            // A failure to build the URL or connection, such as a malformed URL, is wrapped in a
            // CommException.
            throw new CommException("Error in connecting URL" + comm, e);
        } //try-catch block ends
        
        return con;
    }
    
    public void handleRequest(Communication comm, HttpURLConnection con) throws CommException, IOException {
		// No bytes are written; the stream is only flushed and closed.
		BufferedOutputStream request = new BufferedOutputStream( con.getOutputStream() );
        request.flush();
        
        request.close();
	}
    
	public void postRequest (Communication comm, HttpURLConnection con) throws CommException,  IOException
    {
        // A failure to disconnect is logged and swallowed, so postRequest does not throw it.
        try {
        	con.disconnect(); 
        }
	    catch (Exception e) {
	    	AMLog.fatal("Error disconnecting. Can be ignored") ;
	        e.printStackTrace();
	    }
    }
    
}
