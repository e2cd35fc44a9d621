/*
 * Decides whether a host runs DB2 only by whether a TCP connection to the given port succeeds in
 * time. No protocol bytes are sent. checkResourceType copies the address and port from the
 * DiscoveryInfo, and the timeout, into fields. performDB2Discovery then reads them back through
 * the getters, so the fields must be set before the probe runs. The socket is closed on both the
 * success and failure paths.
 */
package com.adventnet.appmanager.server.db2.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

public class DB2Discovery implements ResourceTypeIfc
{
	
	/**
	 * Default port until a caller sets one; checkResourceType always overwrites it with the
	 * DiscoveryInfo port.
	 */
	private int portNo=50000;

	private String targetAddress;

	/**
	 * Timeout in seconds; every use multiplies it by 1000.
	 */
	private int timeout;

	public int getPortNo()
    {
        return portNo;
    }

    public void setPortNo(int port)
    {
        this.portNo = port;
    }

    public void setTargetAddress(String tarAddr)
    {
        targetAddress = tarAddr;
    }

    public String getTargetAddress()
    {
        return targetAddress;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int time)
    {
        timeout = time;
    }	

	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
    {
		setTargetAddress(discInfo.getTargetAddress());
		setPortNo(discInfo.getPortNo());
		setTimeout(timeout);
		// The connection attempt is the whole test, so its boolean is returned unchanged.
		boolean response=performDB2Discovery();
	    return response;
    }

    transient Socket socket;

    /**
     * Connect timeout is seconds times 1000, e.g. 10 becomes 10000 ms; with 0, java.net.Socket
     * waits without a limit. A completed connect returns true, while any exception (unresolved
     * host, refused, timed out) leaves false.
     */
    private boolean performDB2Discovery()
    {
   		boolean returnVal = false;
        try
        {
            socket = new Socket();
            socket.connect(new InetSocketAddress(getTargetAddress(), getPortNo()), getTimeout() * 1000);
            // The read timeout follows the same value, falling back to 5000 ms when the timeout is
            // 0.
            if (getTimeout() != 0)
            {
                socket.setSoTimeout((getTimeout()) * 1000);
            }
            else
            {
                socket.setSoTimeout(5000);
            }
           
            return true;

       }
       catch(Exception ex)
       {
       	returnVal = false;
       
       }
       finally
       {
           // The finally block runs before the true return takes effect, so a successful probe
           // also closes its socket.
           try
           {
               if (socket != null)
               {
                   socket.close();
               }
           }
           catch(Exception e)
           {
           }
       }
       		
        return returnVal;     
    }
    
    // Unsigned value of a byte
    static final int ub(byte b) {
    	return (b < 0 ? 256 + b : (int)b);
    	}
    
   
    /**
     * Takes the host as args[0] and the port as args[1]; a port that does not parse prints the
     * trace and exits. main never sets the timeout, so it stays 0.
     */
    public static void main(String[] args)
    {
    	DB2Discovery discObj = new DB2Discovery();
    	discObj.setTargetAddress(args[0]);
    	try
    	{discObj.setPortNo(Integer.parseInt(args[1]));
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		return;
    	}
    	boolean flag=discObj.performDB2Discovery();
    	if(flag)
    	{
    		System.out.println(discObj.getTargetAddress()+" is found to support Resource type DB2");
    	}
    	else
    	{
    		System.out.println(discObj.getTargetAddress()+"  does not support Resource type DB2");
    	}
    }
}
