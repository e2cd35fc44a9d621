/*
 * Probes one resource's TCP port on a worker thread and records its availability, health and
 * response time. getCollectedData skips unmanaged or under-maintenance resources and hands host,
 * port and, for "Port-Test", a command and search string to a PortThread. It waits up to the
 * socket timeout, and if the thread is still alive it closes the socket, interrupts the thread and
 * polls until it ends. Only after that does it read the thread's result, responsetime and message
 * fields, which choose the threshold, RCA and insert calls for "Port-Test" or "TELNET".
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PortTester implements ApplnDataCollectionInf {

	public void initialize(String xmlName) {
	}

	public ApplnData[] getCollectedData(CollectData coldata) {

		// Taken before the checks so that the maintenance test, every threshold call and the
		// stored sample share one timestamp.
		long collectionTime = System.currentTimeMillis();
		AMThresholdApplier apply = new AMThresholdApplier();
		// coldata must be a PortConfig, otherwise the cast throws ClassCastException.
		PortConfig po = (PortConfig) coldata;
		if(DataCollectionControllerUtil.isUnManaged(String.valueOf(po.getresourceID())))
		{
			return null;
		}
		if (DataCollectionControllerUtil.underMaintenance(po.getresourceID(),
				152, collectionTime)) {
			return null;
		}
		// Results are written through AMDataCollectionHandler, so this empty array is all a
		// completed collection returns, while skipped resources return null.
		ApplnData applnData[] = new ApplnData[0];

		String type = po.getResourceType();
		PortThread thread = new PortThread();
		thread.settype(type);
		String resourceName = po.getHostName();
		int port = coldata.getApplnDiscPort();
		String command = "";
		// Only "Port-Test" sends a command; any other type gets a connect-only check, and only
		// "Port-Test" and "TELNET" have anything recorded below.
		if (type.equals("Port-Test")) {
			command = po.getcommand();
		}

		thread.setName("PortTester-" + resourceName + "-Time-"
				+ System.currentTimeMillis());
		thread.target = resourceName;
		thread.port = port;
		if (type.equals("Port-Test")) {
			thread.command = command;
			thread.search = po.getsearch();
		}

		thread.start();
		// An interrupted join retries with a fresh full timeout, so the total wait can exceed
		// socketTimeOut seconds.
		while (true) {
			try {
				thread.join( Constants.socketTimeOut*1000);
			} catch (Exception e) {
				continue;
			}
			break;
		}
		// still running after the socket timeout: force the connection closed and wait for it to finish
		if (thread.isAlive()) {
			try {
				// Closing the socket makes a connect or read blocked in run throw, which sends run
				// to its catch and sets result false.
				thread.close();
				if (thread.isAlive()) {
					thread.interrupt();
				}
			} catch (Exception e) {
			}
		}
		// No time limit applies here, so the fields read below are final; if the thread never
		// ends, this method does not return.
		while(thread.isAlive())
		{
			try {
				Thread.sleep(1000);
			} catch (Exception exp) {
			}
			
		}
		// On success, availability 1 and the response time are thresholded; for example, a 120 ms
		// connect passes 120 to id 151 for "Port-Test" or 161 for "TELNET".
		if (thread.result) {
			if (type.equals("Port-Test")) {
				int avail = apply.applyThreshold(po.getresourceID(), 152, 1,
						collectionTime);
				apply.applyThreshold(po.getresourceID(), 151,
						thread.responsetime, collectionTime);
				int health = new AMRCAnalyser().applyRCA(po.getresourceID(),
						153, collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(
						po.getresourceID(), 1, health, thread.responsetime,
						collectionTime);
				// On success the error text is stored only when applyThreshold returns 5, and it
				// is the default message unless run changed it.
				if (avail == 5) {
					AMDataCollectionHandler.getInstance().updateError(
							po.getresourceID(), thread.message);
				}
			} else if (type.equals("TELNET")) {
				int avail = apply.applyThreshold(po.getresourceID(), 162, 1,
						collectionTime);
				apply.applyThreshold(po.getresourceID(), 161,
						thread.responsetime, collectionTime);
				int health = new AMRCAnalyser().applyRCA(po.getresourceID(),
						163, collectionTime);
				AMDataCollectionHandler.getInstance().insertAvailandHealth(
						po.getresourceID(), 1, health, thread.responsetime,
						collectionTime);
				if (avail == 5) {
					AMDataCollectionHandler.getInstance().updateError(
							po.getresourceID(), thread.message);
				}
			}
		} else {
			// On failure no response-time threshold runs, and the stored responsetime stays -1 if
			// run threw before measuring it; a missed search string still carries a measured time.
			if (type.equals("Port-Test")) {
				int avail = apply.applyThreshold(po.getresourceID(), 152, 0,
						collectionTime);
				int health = new AMRCAnalyser().applyRCA(po.getresourceID(),
						153, collectionTime);

				AMDataCollectionHandler.getInstance().insertAvailandHealth(
						po.getresourceID(), 0, health, thread.responsetime,
						collectionTime);
				// On failure the message is stored only when applyThreshold returns 1.
				if (avail == 1) {
					AMDataCollectionHandler.getInstance().updateError(
							po.getresourceID(), thread.message);
				}

			} else if (type.equals("TELNET")) {
				int avail = apply.applyThreshold(po.getresourceID(), 162, 0,
						collectionTime);
				int health = new AMRCAnalyser().applyRCA(po.getresourceID(),
						163, collectionTime);

				AMDataCollectionHandler.getInstance().insertAvailandHealth(
						po.getresourceID(), 0, health, thread.responsetime,
						collectionTime);
				if (avail == 1) {
					AMDataCollectionHandler.getInstance().updateError(
							po.getresourceID(), thread.message);
				}
			}
		}
		thread = null;
		long dcEndTime = System.currentTimeMillis();
		AMLog.debug("Service Monitoring : DataCollection for "
				+ po.getResourceName() + " in port " + port + " for command "
				+ command + " started @ "
				+ FormatUtil.formatDT("" + collectionTime) + " completed @ "
				+ FormatUtil.formatDT("" + dcEndTime) + " and took "
				+ (dcEndTime - collectionTime) + " ms");
		return applnData;
	}

	/**
	 * Fields are set by getCollectedData before start and read after the thread ends, so no
	 * locking is used.
	 */
	class PortThread extends Thread {
		private String type;

		public void settype(String type) {
			this.type = type;
		}

		Socket socketObject = null;
		boolean result = false;
		String target = null;
		int port = 0;
		/**
		 * Stays -1 unless run reaches the end of its try block.
		 */
		long responsetime = -1;
		boolean searchstring = false;
		String message = "Data Collection Sucessful";
		String command = null;
		String search = null;
		/**
		 * Computed when the thread object is built, from the value of Constants.socketTimeOut at
		 * that time.
		 */
		int timeout = Constants.socketTimeOut*1000;

		public void run() {
			long start = System.currentTimeMillis();

			try {
				
				socketObject = new Socket();
				InetSocketAddress isa = new InetSocketAddress(target,
						port);
				socketObject.connect(isa, timeout);
				// Set as soon as the connect succeeds, so "TELNET" and a "Port-Test" without a
				// command succeed on the connect alone.
				result = true;
				if (type.equals("Port-Test")) {
					// A command of "NULL" or "" counts as none.
					if (command != null && !command.equals("NULL")
							&& !command.equals("")) {
						// If the server neither closes nor sends a matching line within 4000 ms,
						// readLine throws, and the catch reports the port as unavailable instead
						// of the search message.
						socketObject.setSoTimeout(4000);
						InputStream is = socketObject.getInputStream();
						OutputStream os = socketObject.getOutputStream();
						os.write(new String(command + "\n\n").getBytes());
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));
						String s = br.readLine();
						while (s != null) {
							// The match is a substring test on each line; search "Apache" matches
							// the line "Server: Apache/2".
							if (s.indexOf(search) > -1) {
								result = true;
								searchstring = true;
								break;
							}
							s = br.readLine();
						}

						if (!searchstring) {
							message = "The Search String " + search
									+ " is not available after executing the command "+command+"";
							result = false;
						}

						is.close();
						br.close();
					}
				}

				long end = System.currentTimeMillis();
				// Covers the connect plus any command exchange and search.
				responsetime = end - start;
				socketObject.close();
			} catch (Exception e) {
				// Any Exception or Error marks the probe failed, with the localized unavailable
				// message naming the port, and closes the socket.
				long endTime = System.currentTimeMillis();
				message = FormatUtil.getString("discovery.service.unavailable",
						new String[] { Integer.toString(port) });
				e.printStackTrace();
				result = false;
				close();
			} catch (Error er) {
				er.printStackTrace();
				message = FormatUtil.getString("discovery.service.unavailable",
						new String[] { Integer.toString(port) });
				result = false;
				close();
			}
		}

		/**
		 * Called from run's catch and from getCollectedData's timeout path; closing an already
		 * closed Socket does nothing.
		 */
		public void close() {

			try {
				if (socketObject != null) {
					socketObject.close();
				}
			} catch (Exception e) {
				if (socketObject != null) {
					socketObject = null;
				}
			}
		}
	}

	/**
	 * Probes the port given by the system property webserver.port, where a missing or non-numeric
	 * value makes parseInt throw; it waits 5 seconds per join and never reads the result.
	 */
	public void test() {

		PortThread t = new PortThread();
		t.target = "testhost.example";
		t.port = Integer.parseInt(System.getProperty("webserver.port"));
		t.command = "GET / HTTP/1.0\n\n";
		t.search = "Apache";
		t.start();
		while (true) {
			try {
				t.join(5000);
			} catch (Exception e) {
				continue;
			}
			break;
		}

		t = null;

	}

	public static void main(String args[]) {
		// Runs test as a standalone entry point.
		PortTester t = new PortTester();
		t.test();
	}
}
