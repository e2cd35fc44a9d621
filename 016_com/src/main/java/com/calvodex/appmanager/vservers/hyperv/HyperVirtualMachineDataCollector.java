/*
 * Collects state, CPU and memory metrics for one Hyper-V virtual machine over WMI and returns them
 * as newline-separated key=value text. callMain first checks the credentials with a processor
 * query, then reads the VM's display name and GUID from AM_ManagedObject and queries
 * MSVM_ComputerSystem by that GUID. It gathers processor count, CPU utilization and memory
 * counters only when that state leaves availablity at "0". The fields guid, vmName, availablity,
 * resid and typeid carry values from one step to the next, so the call order in callMain matters,
 * and one instance holds the state of one collection at a time.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HyperVirtualMachineDataCollector implements CustomDCInf {

	/**
	 * Shared WMI client used by the VM-state, memory and CPU queries; CheckAuthentication creates
	 * its own instance instead.
	 */
	WMIDataCollector wl = new WMIDataCollector();
	HyperVHostDataCollector hl = new HyperVHostDataCollector();

	/**
	 * WMI Name of the VM, first taken from RESOURCENAME in getDisplayNameResourceName and then
	 * replaced by the Name returned in getVMDetails; it keys the MSVM_ComputerSystem and
	 * Msvm_Memory queries.
	 */
	String guid = "";
	/**
	 * ElementName from getVMDetails; the partition counter queries match on it, and
	 * editDisplayName writes it back as the display name.
	 */
	String vmName = "";
	/**
	 * "0" means the VM is up; getVMDetails sets "1" for Turned Off, Suspended or Paused, and
	 * callMain collects the remaining metrics only on "0".
	 */
	String availablity = "0";
	/**
	 * resid and typeid, together with an attribute id, select the previous stored sample used for
	 * per-second values in getHyperVMemoryDetails.
	 */
	int resid;
	int typeid;

	HyperVUtil util = new HyperVUtil();	

	public static void main(String[] args) {

		Properties props = new Properties();
		props.setProperty("HostName", args[0]);
		props.setProperty("UserName", args[1]);
		props.setProperty("Password", args[2]);		
		props.setProperty("resourceid", "10000051");
		new HyperVirtualMachineDataCollector();

	}


	/**
	 * Builds the full result text; on failed authentication it returns only the error lines, plus
	 * script_availability when CheckAuthentication set it (1 for an unreachable RPC server, 0 for
	 * access denied).
	 */
	@Override
	public String callMain(Properties props) {
		AMLog.debug("Inside VM Call Main");

		int scriptid = -1;
		String vmresID = "";
		String displayName = "";
		long dcStartTime = System.currentTimeMillis();
		StringBuffer toReturn = new StringBuffer();
		StringBuffer VMDetails = new StringBuffer();

		// The credential probe runs first, so an unreachable host or rejected login returns before
		// any database or VM query.
		Properties authProps = CheckAuthentication(props);
		if(authProps.getProperty("authentication")!=null && authProps.getProperty("authentication").equalsIgnoreCase("failed")){
			if (authProps.getProperty("availablity") != null) {
				toReturn.append("script_availability="+authProps.getProperty("availablity")+"\n");
			}
			toReturn.append("script_message="+authProps.getProperty("error")+"\n");
			toReturn.append("script_code=error"+"\n");
			toReturn.append("custom_dc_error_message="+authProps.getProperty("error")+"\n");
			toReturn.append("custom_dc_error_code=error"+"\n");
			return toReturn.toString();
		}
		// A non-numeric resourceid throws here; the exception is printed and collection goes on
		// with the earlier field values.
		try{
			vmresID = props.getProperty("resourceid");
			resid = Integer.parseInt(vmresID);
			AMLog.debug(" HyperVMDataCollector :  vmresID ====================> "+vmresID);
			typeid = NewMonitorUtil.getBaseId("HyperVVirtualMachine");

			Properties displayProps = getDisplayNameResourceName(vmresID);
			displayName = displayProps.getProperty("displayname");			
			guid = displayProps.getProperty("resourcename");


		}catch(Exception e){e.printStackTrace();}

		// Calculating VM Health Params			

		try {
			// getVMDetails sets vmName, guid and availablity, which the availability check and
			// every later query depend on, so it must run before them.
			VMDetails = getVMDetails(props);
			toReturn.append(VMDetails + "\n");
			toReturn.append("script_availability=" + availablity + "\n");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// if VM is up and running
		if (availablity.equals("0")) {	

			// Number of virtual processors
			try {
				// The processor query matches on vmName, so it only finds the VM after
				// getVMDetails has set that field.
				HashMap VMDetails2 = getHyperVVMDetails(props);
				String NoOfVps2 = (String) VMDetails2.get("toappend");
				toReturn.append(NoOfVps2 + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// getHyperVMemoryDetails parses dcStartTime with Long.parseLong, so it has to be set
			// before that call.
			props.setProperty("dcStartTime", "" + dcStartTime);

			// Reading display name and resource name (Guid) from DB
			vmresID = props.getProperty("resourceid");
			// Unlike the first read, this parse sits outside any try, so a non-numeric resourceid
			// throws out of callMain.
			resid = Integer.parseInt(vmresID);
			AMLog.debug(" HyperVMDataCollector :  vmresID ====================> "+vmresID);
			typeid = NewMonitorUtil.getBaseId("HyperVVirtualMachine");

			// Re-reading resets guid to the stored RESOURCENAME that the Msvm_Memory query uses;
			// if no row matches, guid becomes null.
			Properties displayProps = getDisplayNameResourceName(vmresID);
			displayProps.getProperty("displayname");			
			guid = displayProps.getProperty("resourcename");		


			// replacing Display Name
			vmName = editDisplayName(vmresID);
			props.setProperty("command", vmName);


			// Calculating CPU Utilization
			try {
				String CpuDetails = getVMCPUData(props);
				toReturn.append(CpuDetails + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Calculating Memory Params Utilization 
			try {
				HashMap MemoryDetails2 = getHyperVMemoryDetails(props);
				String Memory = (String) MemoryDetails2.get("toappend");
				// No newline is added here because every memory line already ends with one.
				toReturn.append(Memory);

			} catch (Exception e) {
				e.printStackTrace();
			}

			toReturn.append("" );
		}
		return toReturn.toString();
	}


	//To get guid from DB using VM name
	public HashMap getGuid(Properties props) {

		// Resolves the script id of the 'VM Details' table, then the newest row whose VALUE equals
		// VMName, then that row's ATTRIBUTEID 9586 value, which it stores in the guid field and
		// returns as "Guid=<value>\n" under "toappend". If a lookup finds nothing, scriptid stays
		// -1 or rowid stays 0, and guid keeps its earlier value.
		int scriptid = -1;
		String vmName = props.getProperty("VMName");
		new AMConnectionPool();
		String moQuery1="select SCRIPTID from AM_SCRIPT_TABLES where TABLENAME='VM Details'";
		ResultSet rs1=null;	    
		try
		{
			rs1=AMConnectionPool.executeQueryStmt(moQuery1);	       

			if (rs1.next())
			{
				scriptid = rs1.getInt("SCRIPTID");
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		finally{					    	
			AMConnectionPool.closeStatement(rs1);
		}

		int rowid = 0;
		// quotes in the VM name are doubled so they stay inside the SQL literal
		String escapedVmName = vmName == null ? null : vmName.replace("'", "''");
		// The table name comes from the script id, e.g. scriptid 123 gives
		// am_cam_columnar_data_123; a VM name a'b is sent as a''b.
		String moQuery2 = "select ROWID FROM  am_cam_columnar_data_"+scriptid+" where VALUE='"+escapedVmName+"' order by COLLECTIONTIME desc limit 1";
		ResultSet rs2=null;

		try
		{
			rs2=AMConnectionPool.executeQueryStmt(moQuery2);	
			if (rs2.next())
			{
				rowid = rs2.getInt("ROWID");

			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally{					    	
			AMConnectionPool.closeStatement(rs2);
		}

		String moQuery3 = "select VALUE FROM  am_cam_columnar_data_"+scriptid+" WHERE ROWID="+rowid+" and ATTRIBUTEID=9586  order by COLLECTIONTIME desc ";
		DBQueryUtil.getTopNValues(moQuery3, 1);
		ResultSet rs3=null;
		try
		{
			rs3=AMConnectionPool.executeQueryStmt(moQuery3);	
			if (rs3.next())
			{
				// This assigns the guid field, so later queries on this instance use the value
				// found here.
				guid = rs3.getString("VALUE");
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs3);
		}

		HashMap guidMap = new HashMap();
		guidMap.put("toappend", "Guid=" + guid + "\n");

		return guidMap;

	}

	// Calculating Memory Params Utilization
	// Calculating GPA Params Utilization
	public HashMap getHyperVMemoryDetails(Properties props) {

		// Combines three WMI queries: Msvm_Memory by guid for the configured maximum, hypervisor
		// partition counters matched by a vmName prefix, and the VID partition matched by exact
		// vmName. It needs dcStartTime in props and resid/typeid already set; an exception outside
		// the inner try blocks leaves the map without "toappend".
		HashMap toReturn = new HashMap();
		StringBuffer MemoryDetails = new StringBuffer();

		try {
			String Hostname = props.getProperty("HostName");
			String Username = props.getProperty("UserName");
			String Password = props.getProperty("Password");
			// Counters missing from the WMI output keep these defaults, 0.0 or "-", in the output.
			double Value1GGPApages = 0.0;
			double Value2MGPApages = 0.0;
			double Value4KGPApages = 0.0;
			double DepositedPages = 0.0;
			double VirtualTLBPages = 0.0;
			long DataCollectionTime = Long.parseLong(props.getProperty("dcStartTime"));
			String AddressSpaces = "-";
			String GPAPages = "-";
			String PhysicalPagesAllocated = "-";
			String PreferredNUMANodeIndex = "-";
			String RemotePhysicalPages = "-";
			double GPASpaceModificationsPersec_rw = 0.0;
			String RecommendedVirtualTLBSize = "-";
			double VirtualTLBFlushEntiresPersec_rw = 0.0;
			// Maximum Memory Allocated
		
			String wmiquery = "namespace select NumberOfBlocks,BlockSize from Msvm_Memory where Name ='"
					+ escapeWql(guid) + "'  ";
			String filename = "wmiget.vbs";

			double numberOfBlocks ;
			double BlockSize;
			// MaxMemory stays -1 in the output when the query or the parse fails.
			double MaxMemory =-1;

			try {
				Properties output = wl.getData(Hostname, Username, Password,
						wmiquery, new Vector(), filename, true);
				numberOfBlocks = Double.parseDouble(output.getProperty("NumberOfBlocks"));
				BlockSize = Double.parseDouble(output.getProperty("BlockSize"));
				// The product is divided by 1024 twice, e.g. 2048 blocks of size 1048576 give
				// 2048.
				MaxMemory = (numberOfBlocks * BlockSize) / 1024 / 1024; // convert to MB
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			String MaxMemoryallocated = "MaxMemory=" + MaxMemory + "\n";

			MemoryDetails.append(MaxMemoryallocated);

			// Memory Used
			

			wmiquery = "select  GPASpaceModificationsPersec,VirtualTLBFlushEntiresPersec,AddressSpaces,GPAPages,GPASpaceModificationsPersec,RecommendedVirtualTLBSize,VirtualTLBFlushEntiresPersec,VirtualTLBPages,Value1GGPApages,Value2MGPApages,Value4KGPApages,DepositedPages from Win32_PerfRawData_HvStats_HyperVHypervisorPartition where name like '"
					+ escapeWqlLike(vmName) + ":%'";
			// The LIKE pattern matches partitions named "<vmName>:..."; a name such as vm_1
			// becomes vm[_]1:% so the underscore matches only itself.
			Properties output1 = wl.getData(Hostname, Username, Password,
					wmiquery, new Vector(), filename, true);

			try {
				if (output1.getProperty("Value1GGPApages") != null) {
					Value1GGPApages = Double.parseDouble(output1.getProperty("Value1GGPApages"));
				}
				if (output1.getProperty("Value2MGPApages") != null) {
					Value2MGPApages = Double.parseDouble(output1.getProperty("Value2MGPApages"));
				}
				if (output1.getProperty("Value4KGPApages") != null) {
					Value4KGPApages = Double.parseDouble(output1.getProperty("Value4KGPApages"));
				}
				if (output1.getProperty("DepositedPages") != null) {
					DepositedPages = Double.parseDouble(output1.getProperty("DepositedPages"));
				}
				if (output1.getProperty("AddressSpaces") != null) {
					AddressSpaces = output1.getProperty("AddressSpaces");
				}
				if (output1.getProperty("GPAPages") != null) {
					GPAPages = output1.getProperty("GPAPages");
				}
				if (output1.getProperty("RecommendedVirtualTLBSize") != null) {
					RecommendedVirtualTLBSize = output1.getProperty("RecommendedVirtualTLBSize");
				}
				if (output1.getProperty("VirtualTLBPages") != null) {
					VirtualTLBPages = Double.parseDouble(output1.getProperty("VirtualTLBPages"));
				}
				if (output1.getProperty("GPASpaceModificationsPersec") != null) {
					GPASpaceModificationsPersec_rw = Double.parseDouble(output1.getProperty("GPASpaceModificationsPersec"));
				}
				if (output1.getProperty("VirtualTLBFlushEntiresPersec") != null) {
					VirtualTLBFlushEntiresPersec_rw = Double.parseDouble(output1.getProperty("VirtualTLBFlushEntiresPersec"));
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
			double Memused = 0.0;
			// Pages are turned into MB: each 1 GB page counts 1024, each 2 MB page counts 2, and 4
			// KB pages plus deposited pages count 1/256 each. For example, 1, 10 and 512 pages
			// with 0 deposited give 1024 + 20 + 2 = 1046.
			Memused = Math.round(((Value1GGPApages * 1024) + (Value2MGPApages * 2) + ((Value4KGPApages + DepositedPages) / 256)));
			String MemoryUsed = "MemoryUsed=" + Memused + "\n";
			MemoryDetails.append(MemoryUsed);

			// GPAPages 
			MemoryDetails.append("DepositedPages=" + DepositedPages + "\n");
			MemoryDetails.append("AddressSpaces=" + AddressSpaces + "\n");
			MemoryDetails.append("GPAPages=" + GPAPages +"\n");
			MemoryDetails.append("RecommendedVirtualTLBSize=" + RecommendedVirtualTLBSize +"\n");
			MemoryDetails.append("VirtualTLBPages=" + VirtualTLBPages+"\n");
			MemoryDetails.append("GPASpaceModificationsPersec_rw=" + GPASpaceModificationsPersec_rw+"\n");

			// Performing for "GPA Space Modifications Persec" 

			Properties GPAProps = util.givePreviousValues(4227, typeid, resid);

			// If no previous sample carries "collectiontime", Long.parseLong throws and the outer
			// catch drops the whole memory section.
			long PreviousDCTime = Long.parseLong(GPAProps.getProperty("collectiontime"));

			long timeinterval = (DataCollectionTime - PreviousDCTime) / 1000;

			double GPASpaceModificationsPersec = util.calculatePerformattedValues(GPAProps,""+GPASpaceModificationsPersec_rw,DataCollectionTime);
			MemoryDetails.append("GPASpaceModificationsPersec=" + GPASpaceModificationsPersec+"\n");

			//Performing for Virtual TLB Flush Entries Persec 

			MemoryDetails.append("VirtualTLBFlushEntiresPersec_rw="+VirtualTLBFlushEntiresPersec_rw+"\n");

			Properties MemProps = util.givePreviousValues(4228, typeid,resid);

			double VirtualTLBFlushEntiresPersec = util.calculatePerformattedValues(MemProps,""+VirtualTLBFlushEntiresPersec_rw,DataCollectionTime);

			// A negative computed rate is reported as "-" instead of a number.
			if (VirtualTLBFlushEntiresPersec < 0 ) {
				MemoryDetails.append("VirtualTLBFlushEntiresPersec=-\n");
			} else {
				MemoryDetails.append("VirtualTLBFlushEntiresPersec=" + VirtualTLBFlushEntiresPersec+"\n");

			}  	

			// PhysicalPages Allocated
			wmiquery = "select PhysicalPagesAllocated,PreferredNUMANodeIndex,RemotePhysicalPages from Win32_PerfRawData_VidPerfProvider_HyperVVMVidPartition where name = '"
					+ escapeWql(vmName) + "'";
			// This query matches the exact VM name, unlike the prefix match used for the
			// hypervisor counters above.
			Properties output2 = wl.getData(Hostname, Username, Password,
					wmiquery, new Vector(), filename, true);

			// These three keys are emitted only when present, whereas the earlier keys always
			// appear with defaults.
			if (output2.getProperty("PhysicalPagesAllocated") != null) {
				PhysicalPagesAllocated = output2
						.getProperty("PhysicalPagesAllocated");
				MemoryDetails.append("PhysicalPagesAllocated="
						+ PhysicalPagesAllocated + "\n");
			}

			// Preferred NUMA Node Index
			if (output2.getProperty("PreferredNUMANodeIndex") != null) {
				PreferredNUMANodeIndex = output2.getProperty("PreferredNUMANodeIndex");
				MemoryDetails.append("PreferredNUMANodeIndex="
						+ PreferredNUMANodeIndex + "\n");
			}

			// Remote physical pages
			if (output2.getProperty("RemotePhysicalPages") != null) {
				RemotePhysicalPages = output2.getProperty("RemotePhysicalPages");
				MemoryDetails.append("RemotePhysicalPages="
						+ RemotePhysicalPages + "\n");
			}

			toReturn.put("toappend", MemoryDetails.toString());

		} catch (Exception e) {
			e.printStackTrace();

		}
		return toReturn;

	}


	// Number of virtual processors of the VM
	public HashMap getHyperVVMDetails(Properties props) {
		// The table maps the WMI column VirtualProcessors to the output key NumofVPs passed to
		// hl.getValuesForList; callMain reads the returned map's "toappend" entry.
		Hashtable attributes = new Hashtable();
		attributes.put("VirtualProcessors", "NumofVPs");

		String query = "select VirtualProcessors from Win32_PerfRawData_HvStats_HyperVHypervisorPartition where name like '"
				+ escapeWqlLike(vmName) + ":%'";

		new WMIDataCollector();
		HashMap HyperVMDetail = hl.getValuesForList(query, props, attributes,
				"wmiget.vbs");
		return HyperVMDetail;
	}

	// To get authentication
	public Properties CheckAuthentication(Properties props) {
		// Any ErrorMsg from the probe marks authentication failed. An RPC-unavailable message sets
		// availablity to 1, access denied sets it to 0, and any other message is passed through
		// without an availability. An exception from getData is only printed, so the result still
		// reports passed.
		Properties authresult = new Properties();
		String availmess = "Authentication Passed";
		String authentication = "passed";
		try {
			String host = props.getProperty("HostName");
			String username = props.getProperty("UserName");
			String password = props.getProperty("Password");
			String wmiquery = "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
			WMIDataCollector wl = new WMIDataCollector();
			Properties output = wl.getData(host, username, password, wmiquery,
					new Vector(), "wmiget.vbs");
			if ((output.get("ErrorMsg") != null)) {
				authentication = "failed";

				if (((String) output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1) {

					availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text",
							new String[] {OEMUtil
									.getOEMString("company.troubleshoot.link") });
					authresult.setProperty("availablity", "1");

				} else if (((String) output.get("ErrorMsg")).indexOf("Access is denied") != -1) {

					availmess = FormatUtil.getString("am.webclient.hyperv.accessdenied.text",
							new String[] {OEMUtil
									.getOEMString("company.troubleshoot.link") });
					authresult.setProperty("availablity", "0");
				} else {
					availmess = (String) output.get("ErrorMsg");
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		return authresult;
	}




	/**
	 * Runs hypervvmcpu.vbs with the VM name as the command, takes the third element of that
	 * command's output vector, splits it on "=" and keeps the last token, e.g. "CPU=12.5" gives
	 * "CPUUtilization=12.5\n". An empty element leaves the bare "-"; a missing element throws to
	 * callMain's catch.
	 */
	public String getVMCPUData(Properties props) {
		String Hostname = props.getProperty("HostName");
		String Username = props.getProperty("UserName");
		String Password = props.getProperty("Password");
		String Command = props.getProperty("command");
		Hashtable services = new Hashtable();
		services.put(Command, "1");

		// This overwrites the scriptfile value that getVMDetails stored in the same props.
		props.setProperty("scriptfile", "hypervvmcpu.vbs");

		Hashtable runningservices = wl.executeCommands(Hostname, Username,
				Password, services, new Vector(), props.getProperty("scriptfile"));

		Vector OutputVector = (Vector) runningservices.get(Command);
		StringTokenizer st = new StringTokenizer((String) OutputVector
				.get(2), "=");
		String CpuUtilization = "-";

		while (st.hasMoreElements()) {
			CpuUtilization = "CPUUtilization=" + st.nextToken() + "\n";
			AMLog.debug(Hostname + "cpuutil==" + CpuUtilization);
		}

		return CpuUtilization;
	}


	/**
	 * Fills "resourcename" and "displayName", using "-" for null columns, and also assigns the
	 * guid field. With no matching row the returned Properties is empty, and on a query failure
	 * the current guid and name are used instead.
	 */
	public Properties getDisplayNameResourceName(String vmresID) {

		Properties editDisplay =  new Properties();
		// Reading DisplayName and ResourceName
		try {
			AMConnectionPool.getInstance();
			String moQuery = "select DISPLAYNAME,RESOURCENAME from AM_ManagedObject where RESOURCEID="+vmresID;
			String vmNamestr = "";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(moQuery);

				if (rs.next()) {
					vmNamestr = rs.getString("DISPLAYNAME");
					if(rs.getString("RESOURCENAME") != null)
					{
						guid = rs.getString("RESOURCENAME");
						editDisplay.setProperty("resourcename", guid);
					}
					else
					{
						editDisplay.setProperty("resourcename", "-");
					}

					if (rs.getString("DISPLAYNAME") != null) {
						editDisplay.setProperty("displayName", vmNamestr);
					} else {
						editDisplay.setProperty("displayName", "-");
					}

				}

			} catch (Exception ee) {
				ee.printStackTrace();
				editDisplay.setProperty("resourcename", guid);
				editDisplay.setProperty("displayName", vmNamestr);
			} finally {
				AMConnectionPool.closeStatement(rs);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		return editDisplay;
	}


	// Stores the current VM name as the display name of the resource
	public String editDisplayName(String vmresID) {
		// The DISPLAYNAME is taken from the vmName field, not the parameter, and vmName is
		// returned unchanged whether or not the update succeeds.
		try {
			AMConnectionPool.getInstance();
			// quotes in the VM name are doubled so they stay inside the SQL literal
			String escapedVmName = vmName == null ? null : vmName.replace("'", "''");
			String query = "update AM_ManagedObject set DISPLAYNAME='"+ escapedVmName + "' where RESOURCEID="+vmresID;
			try {
				AMConnectionPool.executeUpdateStmt(query);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vmName;

	}




	/**
	 * availablity is reset first so a down state from an earlier run does not carry over. A null
	 * WMI result returns an empty buffer with availability "0"; otherwise vmName and guid are
	 * replaced by the returned ElementName and Name. Both EnabledState and HealthState are
	 * translated through util.returnHealthState.
	 */
	public StringBuffer getVMDetails(Properties props) {
		StringBuffer VMDetails = new StringBuffer();
		availablity = "0";
		String wmiquery = "namespace select ElementName,Caption,Description,EnabledState,HealthState from MSVM_ComputerSystem where  Name='"
				+ escapeWql(guid) + "'";

		String filename = "wmiget.vbs";
		String Hostname = props.getProperty("HostName");
		String Username = props.getProperty("UserName");
		String Password = props.getProperty("Password");
		props.setProperty("scriptfile", filename);
		// callMain later replaces this command with vmName before the CPU script runs.
		props.setProperty("command", wmiquery);

		Properties output = wl.getData(Hostname, Username, Password, wmiquery,
				new Vector(), filename, true);

		if (output != null) {
			String VMDisplayName = output.getProperty("ElementName");
			vmName = VMDisplayName;
			String HealthState = util.returnHealthState(output.getProperty("HealthState"));
			String EnabledState = util.returnHealthState(output.getProperty("EnabledState"));
			if (EnabledState.equalsIgnoreCase("Turned Off")
					|| EnabledState.equalsIgnoreCase("Suspended")
					|| EnabledState.equalsIgnoreCase("Paused")) {
				// Turned Off marks the VM down without a script_message; Suspended and Paused also
				// add a message naming the VM.
				availablity = "1";
				if (EnabledState.equalsIgnoreCase("Suspended")) {
					String scriptmessage = vmName + " is in Suspended State";
					VMDetails.append("script_message=" + scriptmessage + "\n");
				}
				if (EnabledState.equalsIgnoreCase("Paused")) {
					String scriptmessage = vmName + " is in Paused State";
					VMDetails.append("script_message=" + scriptmessage + "\n");
				}
			}

			String guidstr = output.getProperty("Name");
			guid = guidstr;
			VMDetails.append("VMName=" + VMDisplayName + "\n");
			VMDetails.append("VMHealth=" + HealthState + "\n");
			VMDetails.append("VMState=" + EnabledState + "\n");
			VMDetails.append("Guid=" + guidstr + "\n");

		}
		return VMDetails;
	}

	// Escapes backslashes and single quotes for a WQL string literal
	private static String escapeWql(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added before a quote
		// is not doubled again, e.g. a'b\c becomes a\'b\\c.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	// Escapes a value for use as literal text inside a WQL LIKE pattern
	private static String escapeWqlLike(String value) {
		// "[" is bracketed first so the brackets added around % and _ are not escaped again, e.g.
		// 50%_vm becomes 50[%][_]vm before WQL literal escaping.
		if (value == null) {
			return null;
		}
		return escapeWql(value.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]"));
	}




}
