/*
 * Checks whether a TCP port on a host accepts a connection within a time limit. checkResourceType
 * stores the DiscoveryInfo in a field, starts a PortThread that opens a Socket to the target
 * address and port, and waits for it. The thread writes its outcome into the shared result field,
 * which the method returns. If the wait runs out, the socket is closed to end the pending connect,
 * and the caller polls until the thread exits.
 */
package com.adventnet.appmanager.server.portmonitoring.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

public class  PortDiscovery implements ResourceTypeIfc
{
	DiscoveryInfo discInfo;
	boolean result = false;
	Socket socketObject = null;
    
	private transient PortThread th;
	public  PortDiscovery()
	{
		
	}
	
    
	/**
	 * Attempts to get a connection to the PortAddress and PortNo
	 * @param dsInfo contains the targetAddress and PortNo info.
	 * @param rt time in seconds to wait for the connection attempt.
	 * @see DiscoveryInfo 
	*/	
	    
	 public boolean checkResourceType( DiscoveryInfo dsInfo, int rt)
        {
            	
		this.discInfo = dsInfo;                       
				
        	th = new PortThread();
        	th.setName("PortDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
				          	
        	th.start();
        	
		while(true)
		{
		  try
		  {
			// Waits at most rt seconds, so rt = 5 gives a 5000 ms join. An interrupted wait loops
			// back and waits again.
			th.join(rt*1000);			
		  }
		  catch(Exception verro)
		  {
			continue;
		  }
		  
					
		  if(th.isAlive())
		  {
					
			try
			{
				// Closing the socket from this thread makes a connect still in progress throw, so
				// the thread sets result to false and ends.
				th.close();				
				
				if(th.isAlive())
				{
				  th.interrupt();;
				}
			}
			catch(Exception ech)
			{
					
			}
		  }	
			
		  if(th.isAlive())
		  {		
		 	 // Blocks until the thread has ended so that result holds its final value before it is
		 	 // returned.
		 	 while(th.isAlive()) 
		 	 {
			 	 try
				 {
			 	 	Thread.sleep(1000);
			 	 }
		 		 catch(Exception ex)
		 		 { 
		 		 }
		 	 }
		  }
			
		  th = null;
		  return result;
		}
	}	    

	class  PortThread extends Thread
        {
	      public void run()
              {	
	         
	          try
	          {
	        	socketObject = new Socket();
	        	socketObject.connect(new InetSocketAddress(discInfo.getTargetAddress(),discInfo.getPortNo()));
	     	  
	           	if(socketObject!=null)
	            {
					socketObject.close();
					result = true;
	             	return;
	            }			
					result = false;
				}
				
	       		catch(Exception ioe)
				{  
					ioe.printStackTrace();
					result = false;
				}
				catch(Error er)
				{
					er.printStackTrace();
					result = false;
				}		
		}	
		
		public void close()
		{
			try
			{	
				if(socketObject!=null)
				{
					socketObject.close();
				}
			}
			catch(Exception cse)
			{
		
				if(socketObject!=null)
				{ 
					socketObject = null;
				}
			}
		}
	}	
		
		/**
		 * Command-line use takes the host, the port number and the timeout in seconds as the three
		 * arguments, and discards the outcome.
		 */
		public static void main(String s[])
		{
			PortDiscovery portObj = new PortDiscovery();
			DiscoveryInfo discObject = new DiscoveryInfo();
			int portNo = Integer.parseInt(s[1]); 
			int timeout = Integer.parseInt(s[2]);
			discObject.setTargetAddress(s[0]);
			discObject.setPortNo(portNo);		
			portObj.checkResourceType(discObject,timeout);
		}
	
}
