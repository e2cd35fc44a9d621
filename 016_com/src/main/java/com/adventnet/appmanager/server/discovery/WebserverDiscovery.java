package com.adventnet.appmanager.server.discovery;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

/** <code>WebserverDiscovery</code> is used to decide
* whether the applications 
* url resource type exists in the specified target address of
* the specified discovered resource
* only if it can, the the type is assigned to that 
* discovered resource. Returns true if found else false.<BR>
*/
public class WebserverDiscovery implements ResourceTypeIfc
{
	/** Socket used to try connection */
	transient Socket sock=null;
	/** Integer - Port Number of target host on which this resource type is expected */
	int portNo=-1;
	/** Time out */
	int tout =-1;
	
	/**
	 * Host probed by the thread. It and portNo are set by checkResourceType before the thread
	 * starts, so an instance runs one check at a time.
	 */
	String target="";

    class DiscoveryThread extends Thread
    {
		boolean result = false;
		public void run()
		{
			long time = System.currentTimeMillis();
			
			HTTPResponse rsp=null;
				
			try {
				String urls = "http://"+target + ":"+portNo;
					URL url = new URL("http://"+target + ":"+portNo );
					HTTPConnection con = new HTTPConnection( url );
					con.setTimeout(tout);
					rsp = con.Get(url.getFile() , "");
										
					// Any HTTP answer counts as a web server. The Server header is used only to
					// rule out Apache and IIS.
					String text = rsp.getHeader("Server");
					
					if (text != null) {
						// A banner naming neither Apache nor IIS gives true. A banner containing
						// either token gives false.
						if (text.indexOf("Apache") == -1 && text.indexOf("IIS") == -1) {
							result=true;
						}
					else{ 
						 result = false;
						}	
					}
					else{	
						// A response with no Server header is accepted as found.
						result = true;
					}
				
			}catch (UnknownHostException uhe){
	            result=false;
			}catch (NoRouteToHostException nrth) {
				result=false;
			}catch (ConnectException c) {
				result=false;
			}catch (SocketException sock) {
				result=false;
			}catch (IOException ioe) {
				result = false;
			}catch (ModuleException meexc){
				// A ModuleException leaves result at its default of false.
				meexc.printStackTrace();
            }
		}//run
		
		//close
		public void close(){
			try{
				if (sock != null){
					sock.close();
				}
				
			}catch(Exception e){}
		}//close
		
    }//DiscoveryThread
	
    /** Determines whether discovered resource type can be assigned valid or not for a target.
	* @param discInfo DiscoveryInfo object of the resource to which type has to be assigned 
	* @param timeout Time out in seconds
	* @return boolean 
	*/
    public boolean checkResourceType(DiscoveryInfo discInfo,int timeout)
    {
	boolean discoveredOrNot = false;//default value
	
	target = discInfo.getTargetAddress();
	portNo = discInfo.getPortNo();//this should be URL port
	DiscoveryThread thread = new DiscoveryThread();
   	ApplnLogManager.APPLNOUT.log(ApplnMonitorUtil.getString("Discovering in portnumber ")+portNo+" "+ target, 1 );
					
	// Seconds to milliseconds, e.g. a timeout of 5 gives 5000.
	tout = timeout * 1000;
				
	thread.setName("URLDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
	thread.start();
	
	long time = System.currentTimeMillis();
				
	// Waits about timeout seconds for the probe. The nanosecond argument adds at most one
	// millisecond.
	try{thread.join(timeout * 1000,1);}catch(Exception e){}
			
	//check for timeout
	if (thread.isAlive() || ( System.currentTimeMillis() - time) > (timeout * 1000)){
		try{
			// A probe still running after the wait is first closed, then interrupted if it is
			// still alive.
			if (thread.isAlive())
				thread.close();
			if (thread.isAlive())
				thread.interrupt();
		}catch(Exception e){
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("URLDISC Exception in thread closing for ")+ discInfo.getTargetAddress()+":",e);
    		}
	}//if
	if (thread.isAlive()){
		ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("URL DISC QUITTING:")+ discInfo.getTargetAddress(),null);
	}
   	
	if (thread.result){
	   	discoveredOrNot = true;
		// The checked port is stored back on the DiscoveryInfo when the probe accepted the
		// response.
		discInfo.setPortNo(portNo);		
	}
	    		
	thread = null;

	return discoveredOrNot;
    }//checkResourceType
    
    //TEST main method only
    public static void main(String[] args){
    	
    	if (args.length < 3){
    		System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
    		return;
    	}
    	
    	WebserverDiscovery udisc = new WebserverDiscovery();
    	DiscoveryInfo d = new DiscoveryInfo();
    	d.setTargetAddress(args[0]);
    	d.setPortNo(Integer.parseInt(args[1]));
    	boolean result = udisc.checkResourceType(d,Integer.parseInt(args[2]));
    	System.out.println("RESULT ="+ result);
    }//main
    
}//WebserverDiscovery
