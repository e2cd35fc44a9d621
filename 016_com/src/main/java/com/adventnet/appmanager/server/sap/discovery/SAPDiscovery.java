/*
 * Decides whether a target is an SAP system by trying a connection and logon on a separate thread,
 * bounded by a timeout in seconds. checkResourceType copies the discovery properties into the key
 * names the CCMS query handler expects and starts DiscoveryThread. It waits for the thread,
 * interrupts it if it is still running, and then reads the result and error_message fields the
 * thread left behind. A failed attempt stores a message on the discovery info under
 * "error_message".
 */
package com.adventnet.appmanager.server.sap.discovery;

import com.adventnet.appmanager.server.sap.datacollection.CCMSQueryHandler;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.util.Properties;

public class SAPDiscovery implements ResourceTypeIfc
{
	public boolean checkResourceType(DiscoveryInfo discoveryInfo, int timeout)
	{
		boolean discoveredOrNot = false;
		String target = discoveryInfo.getTargetAddress();
		Properties props = discoveryInfo.getProperties();
		// The returned user properties are not used.
		discoveryInfo.getUserProperties();
		System.out.println("SAPDiscovery : Discovery started for Host ==> "+target+" Logon Client : "+props.getProperty("logonClient")+" System Number : "+props.getProperty("systemNumber")+" Language : "+props.getProperty("language")+" & Username : "+props.getProperty("username"));
		Properties conProps = new Properties();
		conProps.setProperty("client",props.getProperty("logonClient"));
		conProps.setProperty("systemnumber",props.getProperty("systemNumber"));
		conProps.setProperty("language",props.getProperty("language"));
		conProps.setProperty("username",props.getProperty("username"));
		conProps.setProperty("password",props.getProperty("password"));
		// The host comes from the "targetAddress" property, not from getTargetAddress().
		conProps.setProperty("host",props.getProperty("targetAddress"));
		DiscoveryThread thread = new DiscoveryThread(conProps);
		thread.setName("SAPDiscovery["+target+"]"+System.currentTimeMillis());
		thread.start();
		long time = System.currentTimeMillis();
		try{
			// Waits timeout seconds plus one nanosecond; for example, a timeout of 10 gives
			// join(10000, 1).
			thread.join(timeout*1000,1);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Only a live thread is interrupted; the elapsed-time check alone never triggers an
		// interrupt.
		if (thread.isAlive() || (System.currentTimeMillis() - time > (timeout*1000))) {
			try {
				if (thread.isAlive()) {
					thread.interrupt();
				}
			} catch (Exception e) {
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("WTADISC Exception in thread closing for ")+ discoveryInfo.getTargetAddress() + ":", e);
				}
			}
		if (thread.isAlive()) {
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("ORACLEAS DISC QUITTING:")+ discoveryInfo.getTargetAddress(), null);
		}
		// A thread still running keeps result at its initial false, so discovery fails and
		// error_message may still be null.
		if (thread.result) {
			discoveredOrNot = true;
		}
		else
			discoveryInfo.setUserProperty("error_message",thread.error_message);
		thread = null;
		return discoveredOrNot;
	}

	class DiscoveryThread extends Thread 
    {
		/**
		 * Set by run and read by checkResourceType after the join.
		 */
		Properties conProps = null;
		boolean result = false;
		String error_message = null;
		public DiscoveryThread(Properties conProps) 
        {
			this.conProps=conProps;
		}
		public void run()
		{	

			CCMSQueryHandler handler = null;
			try
			{
				handler = new CCMSQueryHandler(conProps);
				handler.connect();
				handler.logon();
				handler.close();
				result = true;
			}
			catch(Exception e)
			{
				// The error code is 0 when the handler could not be constructed. Only codes 1 and
				// 2 produce a message, and any other code leaves error_message null.
				int error = handler != null ? handler.getError() : 0;
				if(handler != null)
				{
					try { handler.close(); } catch(Exception ce) { }
				}
				if(error==1)
				{
					error_message = FormatUtil.getString("am.webclient.sap.disc.error2") + " <br>"+ FormatUtil.getString("Error Message")+ ":<br> "+e.getMessage();
				}
				else if(error==2)
				{									
					error_message = FormatUtil.getString("am.webclient.sap.disc.error3") + " <br>"+ FormatUtil.getString("Error Message")+ ":<br> "+e.getMessage();
				}	
				result = false;
			}
			// raised when the SAP connector classes cannot be loaded
			catch(Throwable t)
			{
				t.printStackTrace();
				// Throwables other than NoClassDefFoundError leave result false and error_message
				// null.
				if(t instanceof java.lang.NoClassDefFoundError)
				{				
					error_message = FormatUtil.getString("am.webclient.sap.disc.error1");
					result = false;
				}
			}
		}
	}
}
