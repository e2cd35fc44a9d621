/*
 * Checks whether a host accepts a TCP connection on a given port and reports success as true.
 * checkResourceType copies the target address and port from the DiscoveryInfo and the timeout from
 * its argument into fields, then runs the probe. The probe opens a socket, sets its read timeout,
 * and always closes it in a finally block. main runs the same probe from the command line.
 */
package com.adventnet.appmanager.server.sybase.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.Socket;

public class SybaseDiscovery implements ResourceTypeIfc
{
	/**
	 * Start value only; checkResourceType and main both replace it before probing.
	 */
	private int portNo = 5000;
	private String targetAddress;
	/**
	 * Read timeout in seconds; zero means a fixed 5000 ms.
	 */
	private int timeout;
	/**
     * @return the portNo
     */
    public int getPortNo() 
	{
        return portNo;
    }

    /**
     * @param port the portNo to set
     */
    public void setPortNo(int port) 
	{
        this.portNo = port;
    }

	public void setTargetAddress(String tarAddr)
	{
		targetAddress =  tarAddr;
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
	

	public boolean checkResourceType(DiscoveryInfo discInfo,int timeout)
	{
		this.setTargetAddress(discInfo.getTargetAddress());
		this.setPortNo(discInfo.getPortNo());
        this.setTimeout(timeout);
		boolean response = this.performSybaseDiscovery();
		return response;
	}

	transient Socket socket;
	private boolean performSybaseDiscovery()
	{
		boolean returnVal = false;
		try
		{
			// The Socket constructor makes the connection, so reaching the next line means the
			// port accepted it; any failure, such as refusal or an unknown host, lands in the
			// catch and yields false.
			socket = new Socket(this.getTargetAddress(), this.getPortNo());
            if (this.getTimeout() != 0) {
            // Seconds become milliseconds, e.g. 3 gives 3000.
            socket.setSoTimeout(this.getTimeout()*1000);
            }
            else
            {
				socket.setSoTimeout(5000);
            }
            returnVal = true;
        }
		catch(Exception ex)
		{
			returnVal = false;
        } 
		finally
		{
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch(Exception ex)
				{
				}
			}
		}
		return returnVal;
    }

	/**
	 * Converts a byte to an int treating the byte as an unsigned value.
	 *
	 * @param b -
     *           Byte number to convert to an int.
	 * @return int - value 0-255.
	 */
	static final int ub(byte b)
	{
		// Adds 256 to negative bytes, e.g. -1 gives 255 and 127 stays 127.
		return b < 0 ? 256 + (int) b : (int) b;
	}
    
    public static void main(String args[])
    {
        SybaseDiscovery discObj =  new SybaseDiscovery();
	// args[0] is the host and args[1] the port; a non-numeric port prints the trace and returns
	// before probing, and the timeout stays 0, so 5000 ms applies.
	discObj.setTargetAddress(args[0]);
	try
	{
        discObj.setPortNo(Integer.parseInt(args[1]));
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
		return;
	}
    boolean flag = discObj.performSybaseDiscovery();
    if(flag)
    {
 	System.out.println(discObj.getTargetAddress() + " is found to support Resource type Sybase" );
    }
    else
    {
	System.out.println(discObj.getTargetAddress() + "  does not support Resource type Sybase" );
    }

    }
	
}
