/*
 * Discovery checks for an Exchange Server target. checkResourceType copies the target address and
 * port from DiscoveryInfo into the shared fields. It returns true whenever the protocolVersion
 * user property is present, and prints a message and returns false otherwise. DiscoveryThread, a
 * Thread subclass, connects to that target and port with a read timeout of tout seconds, and sets
 * result once a line containing 220 arrives. main builds a DiscoveryInfo from command-line
 * arguments and prints the check's result.
 */
package com.adventnet.appmanager.server.exchange.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/** The <code>ExchangeDiscovery</code> class checks whether an Exchange Server
 resource can be discovered from the target address, port and protocol version
 given in the <code>DiscoveryInfo</code>.
 */
public class ExchangeDiscovery implements ResourceTypeIfc {

        /**
         * State shared with DiscoveryThread: target and portNo are set by checkResourceType and
         * read by run, and sock is opened by run and closed by close. Closing sock from another
         * thread makes a blocked readLine throw SocketException, which run treats as not found.
         */
        transient Socket sock;
        String target = "";//NO I18N
        int portNo = -1;
        String portList;
        /**
         * Timeout in seconds; run multiplies it by 1000 for setSoTimeout.
         */
        int tout = -1;

    public ExchangeDiscovery() {
	}    

    //DiscoveryThread class
    class DiscoveryThread extends Thread {
        
        boolean result = false;
        String serverVersion = "";

        public void run() {
            long t1 = System.currentTimeMillis();

            try {
            sock = new Socket(target, portNo);          
            sock.setSoTimeout(tout*1000);
            InputStream is = sock.getInputStream();
            OutputStream os = sock.getOutputStream();
        
            boolean check = true;
            boolean isWebServer = false;
            boolean isWebLogic = false;
            
            String s = "";
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            s = br.readLine();
            // the server is found once a line carries the 220 greeting code
            while ( s != null )
            {
            	// indexOf matches 220 anywhere in the line, not only as its leading code. A read
            	// that outlasts the timeout throws SocketTimeoutException, an IOException, so
            	// result stays false, as it does when the stream ends first.
            	if (s.indexOf("220") > -1 ) {
            		result = true;
            		return;
            	}
                    s = br.readLine();
            }

       } //END try block
       catch ( UnknownHostException uhe ){   
        result = false;
       } //END catch
       catch(NoRouteToHostException nrth){
        result = false;	
       } 
       catch(ConnectException  c ){
        result = false;	
       }
       catch( SocketException sock )
       {
        result = false;	
       }
       catch( IOException ioe ) {
          result = false;
        } //END catch
      }// END run()

		/**
		 * Does nothing until run has opened a socket; errors from closing are ignored.
		 */
		public void close(){
			try{
				if(sock != null){
					sock.close();
				}
			}catch(Exception ignore){
			}
		}
	}//END DiscoveryThread
  
    
    /**
     * Returns true whenever protocolVersion is set, without contacting the target.
     */
    public boolean checkResourceType(DiscoveryInfo discInfo,
                                     int timeout) {
        boolean discoveredOrNot = false;
        String  appServerVersion="";

        target = discInfo.getTargetAddress();
        
        //Get the port from DiscoveryInfo
        portNo = discInfo.getPortNo();
        appServerVersion = discInfo.getUserProperty("protocolVersion");
		if( appServerVersion == null ) {
			System.out.println("Exchange Server version is not mentioned.Hence returning false");
			return false;
		}
		discInfo.setUserProperty("protocolVersion",appServerVersion);
		System.out.println("App Server version is " + appServerVersion);
        discInfo.getProperties();

        return true;
        } //END checkResourceType 
        
        

			/** Main method for <code>ExchangeDiscovery</code>.
			 *
			 */

			public static void main(String[] args)
			{
			        // Needs four arguments; port and timeout go through parseInt, so non-numeric
			        // values throw NumberFormatException.
			        if (args.length < 4 ) {
			            System.out.println(
			                "Usage: java class <targetAddress> <portNo> <version> <timeout>");
					    return;
		            } //END if

                    ExchangeDiscovery udisc = new ExchangeDiscovery();
           			// specify the DiscoveryInfo object
					DiscoveryInfo d =  new DiscoveryInfo();
					
                    d.setTargetAddress( args[0]);
                    d.setPortNo(Integer.parseInt(args[1]) );
                    d.setUserProperty("protocolVersion", args[2]);
                    
                    // print the result
                    boolean result= udisc.checkResourceType(  d, Integer.parseInt(args[3]));       
                    System.out.println("RESULT =" + result);
			} //END main 
}// END ExchangeDiscovery
