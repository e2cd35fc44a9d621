/*
 * Detects a WebSphere server on one of several ports by requesting the /wasPerfTool/ path over
 * HTTP or HTTPS and, on the first port that matches, records the port and any server version
 * found. checkResourceType fills the shared target, port and timeout fields, copies the SSL flag
 * and a starting version into a new DiscoveryThread for each port, starts it and waits up to the
 * timeout. The thread first fetches the page with an HTTPConnection and looks for the path name in
 * the body. If that fails, it sends a raw HTTP/1.0 request on a socket and inspects the status
 * line and Server header. main runs one check from the command line.
 */
package com.adventnet.appmanager.server.discovery.websphere;

import HTTPClient.AuthSchemeNotImplException;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

public class WebSphereDiscovery implements ResourceTypeIfc {
    
    private String target = null;
    private String username = "test";
    private String password = "test";
    private String ndhost = "";
    private String ndport = "";
    private String mode = "BASE";
    private int portNo = -1;
    private int soapPort = 8880;
    private boolean sslenabled = false;
    private String portList;
    private int tout = -1;
    
    /**
     * Holds its own sslenabled and serverVersion, which checkResourceType sets before start;
     * target, portNo and tout are read from the outer instance.
     */
    class DiscoveryThread extends Thread {
        boolean result = false;
        boolean sslenabled=false;
        String serverVersion = "";
        String username = "test";
        String password = "test";
        String ndport = "";
        String ndhost = "";

        Socket sock = null;
        
        public void run() {
            HTTPResponse rsp = null;
            String http = "http";
            // The scheme follows the thread's own sslenabled copy, not the outer field.
            if(sslenabled) {
                http = "https";
            }
            try {

                URL url = new URL(http+"://"+target+":"+portNo+"/");
                HTTPConnection con = new HTTPConnection(url);
                // tout is the caller's seconds multiplied by 1000, so the connection timeout is in
                // milliseconds.
                con.setTimeout(tout);
                rsp = con.Get("/wasPerfTool/");
                // The whole body is decoded with the platform charset and scanned line by line.
                // The first line containing "wasPerfTool" sets result and stops the scan.
                BufferedReader br = new BufferedReader(new StringReader(new String(rsp.getData())));
                try {
                    String text = br.readLine();
                    int i=0;

                    while(text!= null)
                    {
                        AMLog.debug("#"+i+"-"+text);

                        if (text != null && text.indexOf("wasPerfTool")!=-1)
                        {
                            result = true;
                            AMLog.debug("WAS Discovery: Discovered successfully and websphere is up. ");

                            break;
                        }
                        text = br.readLine();
                        i++;
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    br.close();
                }
            } catch(AuthSchemeNotImplException hae)
            {
                // An unsupported authentication scheme in the reply is still counted as
                // discovered.
                AMLog.debug("WAS discovery: Error :"+hae.getMessage());
                result = true;
            } catch(java.net.UnknownHostException uhe){
                // The remaining exceptions each log their message and leave result false, which
                // sends control to the raw-socket check.
                AMLog.debug("WAS discovery: UnknownHostException :"+uhe.getMessage());
                result = false;
            } catch(java.net.NoRouteToHostException nrth){
                AMLog.debug("WAS discovery: NoRouteToHostException :"+nrth.getMessage());
                result = false;
            } catch(java.net.ConnectException c){
                AMLog.debug("WAS discovery: ConnectException :"+c.getMessage());
                result = false;
            } catch(java.net.SocketException so){
                AMLog.debug("WAS discovery: SocketException :"+so.getMessage());
                result = false;
            }catch(IOException ioe){
                AMLog.debug("WAS discovery: IOException :"+ioe.getMessage());
                result = false;
            } catch(Exception e){
                AMLog.debug("WAS discovery: Error :"+e.getMessage());
                result = false;
            }

            // The fallback runs after any failure of the first request, including a page that
            // arrives but lacks the marker text.
            if(!result){
                // Fall back to a raw HTTP request and inspect the response headers
                try {
                    sock = new Socket(target, portNo);
                    // Fixed 3000 ms read timeout, independent of the caller's timeout. A read that
                    // times out throws, is printed by the catch, and ends the loop with whatever
                    // result was already reached.
                    sock.setSoTimeout(3000);
                    InputStream is = sock.getInputStream();
                    OutputStream os = sock.getOutputStream();
                    // HTTP/1.0 means the server closes the connection after responding, which ends
                    // the read loop at end of stream.
                    os.write(new String("GET "+"/wasPerfTool/"+" HTTP/1.0\n\n").getBytes());
                    os.flush();
                    boolean check=true;
                    boolean isWebServer = false;
                    boolean isWebSphere = false;
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String s = null;
                    // Example: "HTTP/1.1 200 OK" marks a web server, and "Server: WebSphere
                    // Application Server/8.5" sets serverVersion to "8.5" and result to true. A
                    // Server line without '/' gives the whole line as the version, since
                    // lastIndexOf returns -1.
                    while((s = br.readLine()) != null){
                        if(s.startsWith("HTTP")) {
                            isWebServer = true;
                        }
                        if(s.startsWith("Server:") && s.indexOf("WebSphere") != -1) {
                            isWebSphere = true;
                            serverVersion = s.substring(s.lastIndexOf("/") + 1);
                        }

                        if(isWebServer && isWebSphere) {
                            result = true;
                        }

                        // serverVersion starts as the protocolVersion property, so when that
                        // property is non-empty an HTTP status line alone sets result.
                        if(isWebServer && !serverVersion.equals(""))
                            result = true;

                    }
                    sock.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    // close() runs again here, so the socket is released even when reading throws.
                    close();
                }

            }
        }
        public void close() {

            try {
                if (sock != null) {
                    sock.close();
                }
            } catch (Exception e) {
            }
        }



    }
    
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout/*timeout is in sec*/) {
        boolean discoveredOrNot = false;
        String appServerVersion = "";
        
        Properties discProps = discInfo.getProperties();
        this.target = discInfo.getTargetAddress();
        this.portNo = discInfo.getPortNo();
        // Empty when the property is absent. The value becomes the thread's starting
        // serverVersion and is written back as protocolVersion on success.
        appServerVersion = discProps.getProperty("protocolVersion", "");
        // Only the exact string "true" enables HTTPS; a missing property means plain HTTP.
        this.sslenabled = "true".equals(discInfo.getUserProperty("sslenabled"));
        this.portList = discProps.getProperty("listOfPorts");
        if(this.portList == null){
            this.portList = this.portNo+"";
        }

        StringTokenizer tokenizer = new StringTokenizer(portList, ",");

        while(tokenizer.hasMoreTokens()) {
            DiscoveryThread thread = new DiscoveryThread();

            String portNumber = tokenizer.nextToken();
            if (portNumber != null) {
                portNumber = portNumber.trim();
            }

            try {
                this.portNo = Integer.parseInt(portNumber);
            } catch (Exception e) {
                continue;
            }
            tout = (timeout * 1000);
            thread.setName("WebSphereDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
            // Each new thread starts from the configured version, so a version parsed on a failed
            // port does not carry over to the next port.
            thread.serverVersion = appServerVersion;
            thread.sslenabled = sslenabled;

            thread.start();
            long time = System.currentTimeMillis();
            try {
                thread.join((timeout * 1000),1);
            } catch (Exception e) {
            }
            // Closing the socket of a thread that is still running makes a blocked raw-socket read
            // throw; the thread is then interrupted, and its result is read regardless.
            if (thread.isAlive() || (System.currentTimeMillis()-time) > (timeout * 1000)) {
                try {
                    if (thread.isAlive()) {
                        thread.close();
                    }
                    if (thread.isAlive()) {
                        thread.interrupt();
                    }
                } catch (Exception e) {
                }
            }
            if (thread.isAlive()) {
            }
            try {

                // A failed port moves on to the next token; the first success ends the loop.
                if(!thread.result) {
                    thread = null;
                    continue;
                }

                boolean isOkay = true;

                if (isOkay == false) {
                    discoveredOrNot = false;
                } else {
                    discoveredOrNot = true;
                    discInfo.setPortNo(this.portNo);
                    discInfo.setUserProperty("PortNumber", this.portNo + "");
                    // On success, protocolVersion holds the Server header version, the configured
                    // starting value, or an empty string.
                    discInfo.setUserProperty("protocolVersion", thread.serverVersion);
                }

            }catch(Exception ex){
                AMLog.fatal("WebSphere : Exception caught in Discovery", ex);
                continue;
            }
            break;
        }
        return discoveredOrNot;
    }
    
    public static void main(String[] args) {
        if (args.length < 3) {
            System.out.println("Usage: java WebSphereDiscovery <targetAddress> <portNo> <timeout>");
            return;
        }
        
        WebSphereDiscovery udisc = new WebSphereDiscovery();
        DiscoveryInfo d = new DiscoveryInfo();
        
        d.setTargetAddress(args[0]);
        d.setPortNo(Integer.parseInt(args[1]));
        
        // The timeout argument is in seconds. A non-numeric port or timeout makes Integer.parseInt
        // throw NumberFormatException.
        boolean result = udisc.checkResourceType(d, (Integer.parseInt(args[2])));
        System.out.println("RESULT ="+result);
    }
}
