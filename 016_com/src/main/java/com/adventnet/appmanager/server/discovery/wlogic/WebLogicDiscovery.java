/*
 * Probes ports on a target host for a WebLogic server. For each candidate port it tries a plain
 * TCP connect in a worker thread that the caller waits on for a set time. checkResourceType writes
 * the shared fields target and portNo, and the inner DiscoveryThread reads them when it runs, so
 * one instance should run only one check at a time. The first port that accepts a connection ends
 * the search, and that port and a protocol version are written back into the DiscoveryInfo. main
 * runs a single probe from command-line arguments.
 */
package com.adventnet.appmanager.server.discovery.wlogic;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.tools.prevalent.Wield;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

public class WebLogicDiscovery implements ResourceTypeIfc
{
	transient Socket sock;
	/**
	 * Set by checkResourceType before each thread starts and read by DiscoveryThread.run; after
	 * the loop portNo holds the last port tried.
	 */
	String target = "";
	int portNo = -1;
	String portList;
	int tout = -1;
	private boolean isWLSPresent = true;
	private Properties moduleProps = null;
	private Wield wield = null;

	/**
	 * Default protocol version: reported when the caller supplied none, and always stored as
	 * foundedversion on success.
	 */
	private String version = "WLS_7_0"; // NO I18N

	private String passed_Version = null;

	public WebLogicDiscovery()
	{
	}

	/**
	 * One connection attempt per instance. result becomes true only if connect returns without an
	 * exception, and the socket is closed in finally either way, so success means only that the
	 * port accepted a TCP connection.
	 */
	class DiscoveryThread extends Thread
	{
		boolean result = false;
		/**
		 * Volatile so that close(), called from the waiting thread, sees the socket that run()
		 * created.
		 */
		volatile Socket wlsSock = null;

		public void run()
		{
			long gethostTime = System.currentTimeMillis();
			try
			{
				wlsSock = new Socket();
				// No connect timeout is given here; the wait is bounded by the caller's join
				// followed by close and interrupt.
				wlsSock.connect(new InetSocketAddress(target, portNo));
				result = true;
			}
			catch (UnknownHostException uhe)
			{
				uhe.printStackTrace();
				result = false;
			}
			catch (NoRouteToHostException nrth)
			{
				nrth.printStackTrace();
				result = false;
			}
			catch (ConnectException c)
			{
				c.printStackTrace();
				result = false;
			}
			catch (SocketException sock)
			{
				sock.printStackTrace();
				result = false;
			}
			catch (InterruptedIOException ine)
			{
				ine.printStackTrace();
				result = false;
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				result = false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result = false;
			}
			finally 
			{
				try 
				{
					if (wlsSock != null)
						wlsSock.close();
				} 
				catch (Exception exc) 
				{
					AMLog.fatal("WebLogicDiscovery: Close socket failed "+exc.getMessage());
				}
			}
		}

		/**
		 * Called by checkResourceType when the join times out; closing the socket makes a blocked
		 * connect throw, so run ends with result false.
		 */
		public void close()
		{
			try
			{
				if (wlsSock != null)
					wlsSock.close();
			}
			catch (Exception e)
			{
				// ignored
			}
		}
	}

	/**
	 * Invoked from the Discovery Server to detect the presence of a WebLogic
	 * server on the target's ports.
	 * 
	 * @param discInfo DiscoveryInfo object containing
	 *       information about the target which needs to be checked.
	 * @param timeout time in seconds to wait for each port check
	 * @return <code>boolean</code> if weblogic is present returns true else
	 *         returns false.
	 */
	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
	{
		boolean discoveredOrNot = false;
		String appServerVersion = "";

		target = discInfo.getTargetAddress();
		portNo = discInfo.getPortNo();
		
		String serverVersion = discInfo.getUserProperty("protocolVersion"); //NO I18N
		if ((serverVersion != null) && (!serverVersion.equals(""))) //NO I18N
		{
			passed_Version = serverVersion;
		}
		// Clears protocolVersion before probing, so on failure the caller sees an empty value; a
		// success overwrites it below.
		discInfo.setUserProperty("protocolVersion", appServerVersion); //NO I18N
		Properties discProps = discInfo.getProperties();
		// Comma-separated ports, e.g. "7001, 7002" tries 7001 and then 7002; without this property
		// only the DiscoveryInfo port is tried.
		portList = discProps.getProperty("listOfPorts"); //NO I18N
		if (portList == null)
		{
			portList = portNo+"";
		}
		StringTokenizer tokenizer = new StringTokenizer(portList, ","); //NO I18N
		while (tokenizer.hasMoreTokens())
		{
			DiscoveryThread thread = new DiscoveryThread();
			String portNumber = tokenizer.nextToken();
			if (portNumber != null)
			{
				portNumber = portNumber.trim();
			}
			try
			{
				// Tokens that do not parse, such as "abc" or a blank between two commas, are
				// skipped.
				portNo = Integer.parseInt(portNumber);
			}
			catch (Exception e)
			{
				continue;
			}
			// Timeout is given in seconds, e.g. 5 becomes 5000 ms.
			tout=timeout*1000;
			thread.setName("WebLogicDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
			thread.start();
			long timePeriod = timeout * 1000;
			long time = System.currentTimeMillis();
			try
			{
				thread.join(timePeriod,1);
			}
			catch (Exception e)
			{
			}
			// When the wait ran out, the socket is closed first and the thread is interrupted only
			// if it is still running after that.
			if (thread.isAlive() || (System.currentTimeMillis() - time > timeout * 1000))
			{
				System.out.println("Thread is alive for " + discoveredOrNot + " for " + target + ":" + portNo); // NO I18N
				try
				{
					if (thread.isAlive())
					{
						thread.close();
					}
					if (thread.isAlive())
					{
						thread.interrupt();
					}
				}
				catch (Exception e)
				{
				}
			}
			if (thread.isAlive())
			{
			}
			try
			{
				// A thread cut short by close leaves result false, and the next port is tried.
				if (!thread.result)
				{
					System.out.println("#############Thread.result is false for " + discoveredOrNot + " for " + target + ":" + portNo); // NO I18N
					thread = null;
					continue;
				}
				
				System.out.println("Thread completed for " + discoveredOrNot + " for " + target + ":" + portNo); // NO I18N
				
				//here we are not validating with licence.
				boolean isOkay=true;
				if (!isOkay)
				{
					discoveredOrNot = false;
				}
				else
				{
					// First success wins: the port is recorded, protocolVersion becomes the
					// caller's value or the default, and the loop stops.
					discoveredOrNot = true;
					discInfo.setPortNo(portNo);
					discInfo.setUserProperty("PortNumber", portNo+"");// NO I18N
					System.out.println("Setting out the server version"); // No I18N
					if(serverVersion == null || serverVersion.equals(""))
					{
						serverVersion=version;
					}
					discInfo.setUserProperty("protocolVersion", serverVersion); //NO I18N
					discInfo.setUserProperty("foundedversion", version); //NO I18N
					break;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		System.out.println("Result of weblogic server discovery is " + discoveredOrNot + " for " + target + ":" + portNo); // NO I18N
		return discoveredOrNot;
	}

	/**
	 * Configured count is always 0 here, which feeds the limit check in checkLicense.
	 */
	public int getResourceDetails()
	{
		int wlsCnt = 0;
		return wlsCnt;
	}

	/**
	 * Invoked to check license before continuing with Discovery
	 */
	private boolean isLicenseOkay() throws NmsStorageException,
			UserTransactionException
	{

		boolean isLicense = checkLicense();
		return isLicense;
	}

	/**
	 * Limit comes from the user type: "T" gives 5, "R" reads NumberOfWLS from the module
	 * properties, and any other type leaves 0. The method returns false once the configured count
	 * reaches the limit, e.g. a limit of 0 gives 0 >= 0 and so false, while "T" gives 0 >= 5 and
	 * so true.
	 */
	private boolean checkLicense() throws NmsStorageException,
			UserTransactionException
	{
		int count = 0;

		wield = Wield.getInstance();

		if (wield == null)
		{
			isWLSPresent = false;
		}

		if (!wield.isModulePresent("WLServers"))
		{ // NO I18N
			isWLSPresent = false;
		}

		moduleProps = wield.getModuleProperties("WLServers"); // NO I18N

		if (moduleProps == null)
		{
			// NO I18N
			System.out.println("No Module Properties Specified");
		}

		String userType = wield.getUserType();
		if (userType.equals("T"))
		{
			count = 5;
		}
		else if (userType.equals("R"))
		{
			System.out.println("Inside Register"); // NO I18N
			String totWLS = moduleProps.getProperty("NumberOfWLS"); // NO I18N
			count = Integer.parseInt(totWLS);
		}

		int configuredCnt = getResourceDetails();
		if (configuredCnt >= count)
		{
			System.out.println("You have license only for " + count
					+ "Weblogic Servers");
			return false;
		}
		return true;
	}

	/**
	 * Expects target, port and timeout in seconds; non-numeric port or timeout throws
	 * NumberFormatException.
	 */
	public static void main(String args[])
	{
		if (args.length < 3)
		{
			System.out.println("Usage: java class <targetAddress> <portNo> <timeout>"); // NO I18N
			return;
		}
		WebLogicDiscovery udisc = new WebLogicDiscovery();
		DiscoveryInfo d = new DiscoveryInfo();
		d.setTargetAddress(args[0]);
		d.setPortNo(Integer.parseInt(args[1]));
		boolean result = udisc.checkResourceType(d, Integer.parseInt(args[2]));
		System.out.println("RESULT =" + result); // NO I18N
	}
}
