/*
 * Contract for the four steps HClient.sendRequest drives: preRequest, then request returning the
 * connection, then handleRequest and postRequest with that connection.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import java.io.IOException;

public interface RequestProcessor {

    public void preRequest(Communication c) throws CommException,IOException;
    public HttpURLConnection request(Communication c) throws CommException,IOException;
    public void handleRequest(Communication c,HttpURLConnection con) throws CommException,IOException;
    public void postRequest(Communication c,HttpURLConnection con) throws CommException,IOException;
    
}
