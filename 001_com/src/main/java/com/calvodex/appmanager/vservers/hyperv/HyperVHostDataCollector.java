/*
 * Gathers metrics from a Hyper-V host over WMI and renders them as one text payload of key=value
 * lines, tab-and-pipe tables and a child-resource block for the host's virtual machines. callMain
 * is the entry point: it first probes credentials through CheckAuthentication, then calls a fixed
 * sequence of section builders, each inside its own try block, and appends whatever each one
 * returns to a single buffer. Most builders reuse the caller's Properties and overwrite its
 * "command" and "scriptfile" keys before handing it to HyperVUtil.returnHash, so each one must set
 * both keys itself. Instance fields carry state between steps: logicalProcessors is set while
 * hypervisor data is read and then used for the CPU query, and hardwareManufacturer is set by the
 * configuration step and then read by the hardware tables. Rates come from the static
 * lastCollectionData map, keyed by resource id, which keeps one poll's values so the next poll can
 * use them as its baseline.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.ExpressionEvaluator;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WMIUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serves both the periodic collection contract (callMain) and discovery (discover), and both begin
 * with the same CheckAuthentication probe. One instance keeps per-host state in its fields between
 * calls, while lastCollectionData is shared by every instance.
 */
public class HyperVHostDataCollector implements CustomDCInf, DiscoveryInterface {
	
	/**
	 * hostname, username and password are copied from props at the start of each successful
	 * callMain, and main sets them directly. getHyperVMemoryDetails reads them for its direct
	 * PagesPersec query instead of reading props.
	 */
	String hostname="";
	String username="";
	String password="";
	/**
	 * Holds the LogicalProcessors value as a string. getValuesForList overwrites it when it reads
	 * hypervisor data, and returnCPUDetails sends it as the script command, so getHyperVisorData
	 * has to run before returnCPUDetails in callMain.
	 */
	String logicalProcessors="0";
	/**
	 * Starts as "False". callMain sets it to "True" only when AddVMS is "2", and returnVMDetails
	 * reads it to choose the VM row format and writes it into the Monitor VMS column.
	 */
	String isVMMonitoringSupported = "False";
	/**
	 * The default "2008" stays until callMain finds a "Version" property. getHyperVServerServices
	 * uses it to pick the expected service list, and getVirtualIDEControllerDetails uses it to
	 * pick the WMI class.
	 */
	String version = "2008";
	/**
	 * This shared collector serves getHostDetails, the PagesPersec query, getValuesForList and
	 * getHostConfigurationDetails.
	 */
	WMIDataCollector wmiDataCollector=new WMIDataCollector();
	/**
	 * Evaluates arithmetic strings over the attributes of a WMI class. getHyperVMemoryDetails uses
	 * it for its derived memory figures.
	 */
	public ExpressionEvaluator ee=new ExpressionEvaluator();
	HyperVUtil util = new HyperVUtil();
	/**
	 * Shared across every instance and keyed by the Integer resource id. Each value is the
	 * previous_value map of the last poll for that resource, holding maxCollectionTime and
	 * PagesPersec_rw. A poll that fails authentication stores null, which removes the baseline.
	 */
	public static HashMap lastCollectionData = new HashMap();
	
	/**
	 * Collects raw values during the current poll so the next poll can compute rates. callMain
	 * replaces it with a fresh map on each successful poll and publishes it into
	 * lastCollectionData at the end.
	 */
	HashMap previous_value = new HashMap();
	/**
	 * Holds the previous poll's map, loaded from lastCollectionData by callMain. It is null when
	 * no earlier successful poll exists for the resource.
	 */
	HashMap oldData = new HashMap();

	/**
	 * Stays empty until getHostConfigurationDetails fills it from
	 * Win32_ComputerSystem.Manufacturer. The power, fan and temperature tables test it with
	 * contains(HP_HARDWARE), so an empty value keeps them on the standard Win32 classes.
	 */
	private String hardwareManufacturer = "";

	/**
	 * A substring matched against the manufacturer name. On a match the hardware tables switch to
	 * vendor classes in the root\hpq namespace.
	 */
	private static final String HP_HARDWARE = "HP";
	
	/**
	 * A command-line harness that needs exactly six arguments: host, user, password, action,
	 * vmName and version. It only builds the services table, and it prints that table nowhere, so
	 * the call simply exercises the WMI path. The service list comes from the version field, which
	 * keeps its default here, because the "version" property is not read by
	 * getHyperVServerServices.
	 */
	public static void main(String[] args)
	{
		try{
			Properties properties=new Properties();
			// With any other argument count the harness does nothing and prints nothing.
			if(args.length==6)
			{
				properties.setProperty("HostName", args[0]);
				properties.setProperty("UserName", args[1]);
				properties.setProperty("Password", args[2]);
				HyperVHostDataCollector collector = new HyperVHostDataCollector();
				collector.hostname = args[0];
				collector.username = args[1];
				collector.password = args[2];

				properties.setProperty("action", args[3]);
				properties.setProperty("vmName", args[4]);
				properties.setProperty("version",args[5]);
				collector.getHyperVServerServices(properties);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Queries MSVM_ComputerSystem for the entry whose Name equals the host name. It returns
	 * script_responsetime, plus HostName and HostDescription when WMI supplies ElementName and
	 * Description.
	 */
	public StringBuffer getHostDetails(Properties props) {
		StringBuffer HostDetails = new StringBuffer();
		String filename="wmiget.vbs";

		String Hostname = props.getProperty("HostName");
		String Username = props.getProperty("UserName");
		String Password = props.getProperty("Password");
		// Reads "Version" with a capital V. That is the key callMain also reads, not the
		// lower-case "version" key that main sets.
		String version=props.getProperty("Version");
		
		String namespace= "Root\\virtualization";
		// For example, Version "2016" selects Root\virtualization\v2, while a null version or
		// "2008" keeps Root\virtualization.
		if (version!=null && (version.equals("2012") || version.equals("2016") || version.equals("2019"))) {
			namespace = "Root\\virtualization\\v2";
		}
		Vector args = new Vector();
		args.add(namespace);

		// The query text begins with the word "namespace" and the namespace travels as the first
		// element of args. The vendor hardware queries further down use the same pairing with
		// root\hpq.
		String wmiquery = "namespace select ElementName,Caption,Description,EnabledState,HealthState from MSVM_ComputerSystem where  Name='"+Hostname+"'";
		// Records the script and query in props. Later builders overwrite both keys, so nothing
		// after this point depends on these values.
		props.setProperty("scriptfile",filename);
		props.setProperty("command",wmiquery);

		// The response time in milliseconds covers only this one getData call, and it is written
		// even when output is null.
		long initTime = System.currentTimeMillis();
		Properties output = wmiDataCollector.getData(Hostname, Username,  Password, wmiquery,args, filename,true);
		long respTime = System.currentTimeMillis() - initTime;		
		HostDetails.append("script_responsetime="+respTime+"\n");
		if (output != null) {
			// ElementName replaces the configured host name, but only for the HostName line
			// written here; props keeps the original.
			if (output.getProperty("ElementName") !=null) {
				Hostname = output.getProperty("ElementName");
				HostDetails.append("HostName="+Hostname+"\n");
			}
			if (output.getProperty("Description")!=null) {
				String HostType = output.getProperty("Description");
				HostDetails.append("HostDescription="+HostType+"\n");
			}
		}
		return HostDetails;
	}
	
	
	/**
	 * Maps the single Version attribute to an OSVersion key through
	 * WMIDataCollector.getValuesForList. This is the collector's own method, not the four-argument
	 * one in this class.
	 */
	public HashMap getRootOSVersion(Properties props){
		Hashtable attributes = new Hashtable();
		attributes.put("version", "OSVersion");

		String query="select Version from Win32_OperatingSystem";
		HashMap OSVersion = wmiDataCollector.getValuesForList(query, props, attributes);
		return OSVersion;
	}
	
	/**
	 * Maps Win32_Processor.Name to ProcessorType through the collector's getValuesForList.
	 */
	public HashMap getProcessorType(Properties props){
		Hashtable attributes = new Hashtable();
		attributes.put("name", "ProcessorType");

		String query="select Name from Win32_Processor";
		HashMap ProcessorType = wmiDataCollector.getValuesForList(query, props, attributes);
		return ProcessorType;
	}
	
	/**
	 * Builds memory and paging lines and returns them under the single key "toappend". It is split
	 * into three try blocks, so a failure in a later block keeps the lines already appended.
	 * Example with TotalVisibleMemorySize 8388608 KB and FreePhysicalMemory 2097152 KB:
	 * MemoryUtilization is 6291456/8388608*100 = 75.0 and MemoryUsed is 6291456/1024 = 6144.0 MB.
	 */
	public HashMap getHyperVMemoryDetails(Properties props){
		HashMap toAppendExpression = new HashMap();
		StringBuffer toappend = new StringBuffer();
		try {
			String wmiClass = "Win32_OperatingSystem";
			String wmiCond = null;
			String expression = "(((TotalVisibleMemorySize-FreePhysicalMemory)/TotalVisibleMemorySize)*100)";
			double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			expression = "((TotalVisibleMemorySize-FreePhysicalMemory)/1024)";
			double UsedMemory = ee.EvaluateExp(expression, wmiClass, wmiCond,props);

			toappend.append("MemoryUtilization="+ExpValue+"\n");
			toappend.append("MemoryUsed="+UsedMemory+"\n");
		}catch(Exception e) {
			AMLog.debug("<--- this exception in datacollection of FreeSpace--->");
			e.printStackTrace();
		}
		
		try
		{
			String wmiClass="Win32_OperatingSystem";
			// Dividing by 1024 turns the kilobyte figure from Win32_OperatingSystem into
			// megabytes.
			String expression = "((TotalVirtualMemorySize)/1024)";
			String wmiCond=null;
			double TotalSwapMemory = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			toappend.append("TotalSwapMemoryHyperVHost="+TotalSwapMemory+"\n");
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		try
		{
			String expression = "((TotalVirtualMemorySize-FreeVirtualMemory)/1024)";
			String wmiClass="Win32_OperatingSystem";
			String wmiCond=null;
			double SwapMemory = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			// Swap utilization uses the same used-over-total times 100 pattern as physical memory.
			// For example, 4096 MB used of 16384 MB total gives 25.0.
			expression = "(((TotalVirtualMemorySize-FreeVirtualMemory)/TotalVirtualMemorySize)*100)";
			double SwapMemoryUtilization = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			
			toappend.append("SwapMemoryUtilization="+SwapMemoryUtilization+"\n");
			toappend.append("SwapMemoryUsed="+SwapMemory+"\n");
			
			// AvailableMBytes is already in megabytes, so the expression applies no scaling.
			wmiClass = "Win32_PerfRawData_PerfOS_Memory";
			expression = "(AvailableMBytes)";
			double FreePhysicalMemory = ee.EvaluateExp(expression, wmiClass, wmiCond,props);
			
			toappend.append("FreePhysicalMemory="+FreePhysicalMemory+"\n");
			
			String wmiquery = "select PagesPersec from Win32_PerfRawData_PerfOS_Memory";
			// Runs with the hostname, username and password fields, not with props. It relies on
			// callMain having copied the credentials before this method runs.
			Properties output = wmiDataCollector.getData(hostname, username, password, wmiquery, new Vector(), "wmiget.vbs",true);
			// Saves the raw counter under PagesPersec_rw in previous_value. The next poll then
			// finds it in oldData as its baseline.
			if(output.getProperty("PagesPersec")!=null){
				previous_value.put("PagesPersec_rw", output.getProperty("PagesPersec"));
			}
			// The rate comes from the previous raw properties, the current raw counter and
			// dcStartTime. Without a dcStartTime property, parseLong throws, and this block ends
			// after FreePhysicalMemory has been appended.
			if(oldData!=null){
				Properties oldValueProps = util.getPreviousValueProps(oldData, "PagesPersec_rw");
				long dcStartTime=Long.parseLong(props.getProperty("dcStartTime"));
				String pagesPerSec=""+util.calculatePerformattedValues(oldValueProps, output.getProperty("PagesPersec"), dcStartTime);
				toappend.append("PagesPersec="+pagesPerSec+"\n");
			}
			int typeid=Integer.parseInt(props.getProperty("typeid"));
			int resourceid=Integer.parseInt(props.getProperty("resourceid"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Always stores a string, possibly empty, so callers that read "toappend" here never get
		// null.
		toAppendExpression.put("toappend",toappend.toString());
		return toAppendExpression;
	}
	
	/**
	 * Reads the _total instance of the VID partition page counters. The result holds "toappend",
	 * or "ErrorMsg" when WMI reports an error, or nothing when the call throws. callMain only
	 * appends it when "toappend" is present.
	 */
	public HashMap getHyperVPageDetails(Properties props){
		HashMap HyperVPageDetails=new HashMap();
		try{
			Hashtable attributes = new Hashtable();
			attributes.put("RemotePhysicalPages", "TotalRemotePhysicalPages");
			attributes.put("PhysicalPagesAllocated", "TotalPhysicalPagesAllocated");

			String query="select RemotePhysicalPages,PhysicalPagesAllocated from Win32_PerfRawData_VidPerfProvider_HyperVVMVidPartition where name='_total'";
			HyperVPageDetails = wmiDataCollector.getValuesForList(query, props, attributes);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return HyperVPageDetails;
	}
	
	/**
	 * Reads the _total instance of the hypervisor root-partition counters. Each attribute keeps
	 * its own name as the output key.
	 */
	public HashMap getHyperVRootPartitionPageDetails(Properties props){
		HashMap HyperVRootPartitionPageDetails=new HashMap();
		try {
			Hashtable attributes = new Hashtable();
			attributes.put("VirtualTLBPages", "VirtualTLBPages");
			attributes.put("DepositedPages", "DepositedPages");

			String query="select VirtualTLBPages,DepositedPages from Win32_PerfRawData_HvStats_HyperVHypervisorRootPartition where name='_total'";
			HyperVRootPartitionPageDetails = wmiDataCollector.getValuesForList(query, props, attributes);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return HyperVRootPartitionPageDetails;
	}
	
	
	/**
	 * Reports the critical and healthy VM counts from the health summary counter class as
	 * CRITICALVMS and OKVMS lines.
	 */
	public HashMap getHyperVHealth(Properties props)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("HealthCritical", "CRITICALVMS");
		attributes.put("HealthOk","OKVMS");
		
		String query="select HealthCritical,HealthOk from Win32_PerfRawData_VmmsVirtualMachineStats_HyperVVirtualMachineHealthSummary";
		HashMap HealthSummary=wmiDataCollector.getValuesForList(query, props, attributes);
		return HealthSummary;
	}
	
	/**
	 * Goes through this class's four-argument getValuesForList. That method also updates
	 * logicalProcessors and adds a NumberOfVMs line derived from Partitions.
	 */
	public HashMap getHyperVisorData(Properties props)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("LogicalProcessors","NoOfLogicalProcessors");
		attributes.put("VirtualProcessors","NoOfVirtualProcessors");
		attributes.put("Partitions","NoOfVMS");
		attributes.put("TotalPages","TotalPages");
		String query="select LogicalProcessors,VirtualProcessors,Partitions ,TotalPages from Win32_PerfRawData_HvStats_HyperVHypervisor";

		WMIDataCollector wmiDataCollector=new WMIDataCollector();
		HashMap HyperVisorData=getValuesForList(query, props, attributes,"wmiget.vbs");
		return HyperVisorData;
	}
	
	
	/**
	 * The TotalPhysicalMemory value is converted by FormatUtil.formatBytesToGB inside
	 * getValuesForList, because its key contains that name.
	 */
	public HashMap getPhyscialHostData(Properties props)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("TotalPhysicalMemory","TotalPhysicalMemoryHyperVHost");
		attributes.put("NumberOfProcessors","PhysicalProcessors");
		
		String query="select TotalPhysicalMemory,NumberOfProcessors from Win32_ComputerSystem";
		HashMap PhysicalData=getValuesForList(query, props, attributes,"wmiget.vbs");
		return PhysicalData;
	}
	
	
	
	/**
	 * Maps each VM's id to its display name. returnVMDetails fills it, and callMain passes it to
	 * HyperVUtil.handleVMMigration after all sections are built.
	 */
	HashMap<String, String> vmNameUUIDMap = new HashMap<String, String>();
	public static Hashtable missingVMsHash = new Hashtable();

	/**
	 * Returns the full payload for one poll. It fails fast on authentication, then records
	 * dcStartTime and the credentials, loads the previous baseline, runs each section in its own
	 * try block so a failing section only loses its own output, and finally publishes
	 * previous_value as the new baseline.
	 */
	@Override
	public String callMain(Properties props) {
		// collectionTime is taken at entry and stored as maxCollectionTime at the end. diffTime
		// stays -1 unless an earlier poll left a maxCollectionTime.
		long maxCollectionTime = -1;
		long collectionTime = System.currentTimeMillis();

		StringBuffer HyperVHostData =new StringBuffer();

		long diffTime  = -1L;
		String avaialability = "0";
		// Parsed outside any try block, so a missing or non-numeric resourceid makes callMain
		// throw before anything is collected.
		int resID=Integer.parseInt(props.getProperty("resourceid"));
		// A failed probe short-circuits the poll: it emits error, message and availability lines
		// and returns no metrics.
		Properties authProps = CheckAuthentication(props);
		if (authProps.getProperty("authentication")!=null && authProps.getProperty("authentication").equalsIgnoreCase("failed")) {
			if (authProps.getProperty("availability")!=null) {
				HyperVHostData.append("script_availability="+authProps.getProperty("availability")+"\n");
			}
			HyperVHostData.append("script_message="+authProps.getProperty("error")+"\n");
			HyperVHostData.append("script_code=error\n");
			HyperVHostData.append("custom_dc_error_message="+authProps.getProperty("error")+"\n");
			HyperVHostData.append("custom_dc_error_code=error\n");
			// Health lines are written for every authentication failure except a script timeout.
			// The error property is always set by CheckAuthentication, so contains never sees null
			// here.
			if(!authProps.getProperty("error").contains("Script execution time was exceeded")){
				HyperVHostData.append("script_health=1").append("\n");
				HyperVHostData.append("script_health_message=").append(authProps.getProperty("error")).append("\n");
			}
			// Storing null for this resource makes the next successful poll behave like a first
			// poll, with no oldData and no time difference.
			previous_value=null;
			lastCollectionData.put(resID, previous_value);
			return HyperVHostData.toString();
		}
		String availmess = "HyperV Host is Running";
		previous_value = new HashMap();
		// Every rate calculation below reads dcStartTime back from props, so it must be set before
		// any section runs.
		long dcStartTime=System.currentTimeMillis();
		props.setProperty("dcStartTime",""+dcStartTime);
		hostname=props.getProperty("HostName");
		username =props.getProperty("UserName");
		password=props.getProperty("Password");
		// Only the value "2" (case-insensitive) switches VM monitoring on. Any other value, or no
		// AddVMS at all, leaves the field as it was.
		if(props.getProperty("AddVMS")!=null)
		{
			String AddVMs=props.getProperty("AddVMS");
			if(AddVMs.equalsIgnoreCase("2"))
			{
				isVMMonitoringSupported = "True";
			}
		}
		if(props.getProperty("Version")!=null)
		{
			version = props.getProperty("Version");
		}
		String HostType="";
		// This is only a starting value; each section overwrites "command" with its own query
		// before using props.
		props.setProperty("command",hostname);
		try
		{
			// oldData is null when this resource has no stored map or when its last poll failed
			// authentication.
			oldData=(HashMap)lastCollectionData.get(resID);
		}catch (NullPointerException e) {
			AMLog.debug("Last collected data is null for Hyper-V ResourceID :"+resID);
		} catch (Exception e) {
			AMLog.debug("Exception while getting Last collected data for Hyper-V ResourceID :"+resID);
			
		}
		
		// For example, a stored maxCollectionTime of 1000000 and a collectionTime of 1300000 give
		// a diffTime of 300000 ms. The value is stored as a Long and parsed back through toString.
		try{
			if(oldData!=null){
				if(oldData.get("maxCollectionTime")!=null){
					maxCollectionTime=Long.parseLong(oldData.get("maxCollectionTime").toString());
					diffTime = collectionTime-maxCollectionTime;
				}else{
					AMLog.debug("No previous data found as it is the first time. So couldnt calculate the difference in time for Hyper-V ResourceID "+resID);
				}
			}else{
				AMLog.debug("No previous data found as it is the first time. So couldnt calculate the difference in time for Hyper-V ResourceID "+resID);
			}
			
		}catch (Exception e) {
			AMLog.debug("No previous data found as it is the first time. So couldnt calculate the difference in time for Hyper-V ResourceID "+resID);
		}
		// Stores the base type id of the Hyper-V-Server monitor in props as the "typeid" property.
		int Typeid = NewMonitorUtil.getBaseId("Hyper-V-Server");
		props.setProperty("typeid",""+Typeid);

		//getHostDetails append
		try
		{
			StringBuffer hostDetails=getHostDetails(props);
			HyperVHostData.append(hostDetails);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		try
		{
			// This step must come before getHostHardwareDetails, because it sets
			// hardwareManufacturer, which selects the vendor or standard hardware classes.
			StringBuffer hostConfigDetails=getHostConfigurationDetails(props);
			HyperVHostData.append(hostConfigDetails);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		//getHyperVHealth append
		try
		{
			HashMap HealthMap=getHyperVHealth(props);
			String HealthSummary=(String)HealthMap.get("toappend");
			if (HealthSummary!=null) {
				HyperVHostData.append(HealthSummary);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		//getHyperVisorData Append
		try
		{
			// This step runs before returnCPUDetails because it refreshes logicalProcessors, which
			// that method sends as its command.
			HashMap HypervisorData=getHyperVisorData(props);
			String HypervisorDataAppend=(String)HypervisorData.get("toappend");
			if (HypervisorDataAppend!=null) {
				HyperVHostData.append(HypervisorDataAppend);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		//getPhysicalHostData Append
		try
		{
			HashMap Physicaldata=getPhyscialHostData(props);
			if (Physicaldata.get("toappend")!=null) {
				HyperVHostData.append((String)Physicaldata.get("toappend"));
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		try
		{
			// The VM script name goes into props here because returnVMDetails passes props
			// straight to util.returnHash without setting scriptfile itself.
			props.setProperty("scriptfile", "hypervvmdetails.vbs"); 
			StringBuffer vmDetails=returnVMDetails(props);
			HyperVHostData.append(vmDetails);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		try
		{
			StringBuffer cpuDetails=returnCPUDetails(props);
			HyperVHostData.append(cpuDetails);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		try
		{
			HashMap MemProps=getHyperVMemoryDetails(props);
			String MemValues=(String)MemProps.get("toappend");
			// getHyperVMemoryDetails always stores a string under "toappend", so no null check is
			// needed. The extra newline adds a blank line after the memory section.
			HyperVHostData.append(MemValues+"\n");
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		try
		{
			HashMap PageDetails=getHyperVPageDetails(props);
			String PageDetailsStr=(String)PageDetails.get("toappend");
			if (PageDetailsStr!=null) {
				HyperVHostData.append(PageDetailsStr+"\n");
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		try
		{
			HashMap RootPartitionPageDetails=getHyperVRootPartitionPageDetails(props);
			String RootPartitionStr=(String)RootPartitionPageDetails.get("toappend");
			if (RootPartitionStr!=null) {
				HyperVHostData.append(RootPartitionStr+"\n");
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		// On this path availability is always "0" and the message is the fixed running text. The
		// auth-failure branch above is the only place that writes any other values.
		HyperVHostData.append("script_availability="+avaialability+"\n");
		HyperVHostData.append("script_message="+availmess+"\n");

		//NetworkInformation Append
		try
		{
			StringBuffer networkDetails = returnNetworkDetails(props);
			HyperVHostData.append(networkDetails);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		try
		{
			// Both disk tables share one try block, so an exception in getDiskDetails also skips
			// the disk space table.
			StringBuffer diskDetails = getDiskDetails(props);
			HyperVHostData.append(diskDetails);
			
			StringBuffer diskSpaceDetails = getDiskSpaceDetails(props);
			HyperVHostData.append(diskSpaceDetails);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		//getVirtualSwitchDetails
		try
		{
			StringBuffer switchDetails = getVirtualSwitchDetails(props);
			HyperVHostData.append(switchDetails);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		//getVirtualStorageDetails 
		try
		{
			StringBuffer storageDetails = getVirtualStorageDetails(props);
			HyperVHostData.append(storageDetails);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		//LegacyNetworkAdapter Append
		
		try 
		{
			StringBuffer legacyNetworkDetails = this.getLegacyNetworkAdapterDetails(props);
			HyperVHostData.append(legacyNetworkDetails);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		//GetNetWorkInterface Append
		
		try 
		{
			StringBuffer InterfaceDetailsinTable = GetNetWorkInterface(props);
			HyperVHostData.append(InterfaceDetailsinTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try
		{
			StringBuffer VirtualIDEControllerDetails = getVirtualIDEControllerDetails(props);
			HyperVHostData.append(VirtualIDEControllerDetails);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			HyperVHostData.append(getHyperVServerServices(props));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			StringBuffer cpuCoreDetails = getHyperVCpuCoreDetails(props);
			HyperVHostData.append(cpuCoreDetails);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			StringBuffer hostHardwareDetails = getHostHardwareDetails(props);
			HyperVHostData.append(hostHardwareDetails);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// Passes the VM id-to-name map, the resource id, the child type name and two fixed
			// numeric arguments to the migration handler. A failure there is printed and does not
			// affect the returned text.
			HyperVUtil.handleVMMigration(vmNameUUIDMap, resID, "HyperVVirtualMachine",
					4101,4215);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Only a poll that reaches this point replaces the stored baseline, which then holds the
		// entry time and any raw values recorded during this call.
		previous_value.put("maxCollectionTime",collectionTime);
		lastCollectionData.put(resID, previous_value);
		return HyperVHostData.toString();
	}
	

	/**
	 * Builds the HyperVSystemServices table by comparing an expected service list against the
	 * names of running services. The version field selects the list: ten services for "2016", the
	 * same ten plus HvHost for "2019", seven for "2012", and three for anything else. Rows follow
	 * Hashtable key order, which is not fixed.
	 */
	private StringBuffer getHyperVServerServices(Properties props) {
		
		StringBuffer serviceTable = new StringBuffer();
		WMIDataCollector wmiDataCollector = new WMIDataCollector();
		try {	
			serviceTable.append("<--table HyperVSystemServices starts-->\n");
			serviceTable.append("ServiceName\t|ServiceStatus\t|custom_row_availability\t|custom_row_message\n");
			
			final String host = props.getProperty("HostName");
			final String username = props.getProperty("UserName");
			final String password = props.getProperty("Password");
			
			Hashtable serviceslist = new Hashtable();
			// Written as "2016".equals(version), so a null version falls through to the
			// three-service default list.
			if("2016".equals(version) || "2019".equals(version)){
				serviceslist.put("vmicheartbeat", FormatUtil.getString("Hyper-V Heartbeat Service"));
				serviceslist.put("vmickvpexchange", FormatUtil.getString("Hyper-V Data Exchange Service"));
				serviceslist.put("vmicrdv", FormatUtil.getString("Hyper-V Remote Desktop Virtualization Service"));
				serviceslist.put("vmicshutdown", FormatUtil.getString("Hyper-V Guest Shutdown Service"));
				serviceslist.put("vmictimesync", FormatUtil.getString("Hyper-V Time Synchronization Service"));
				serviceslist.put("vmicvss", FormatUtil.getString("Hyper-V Volume Shadow Copy Requestor"));
				serviceslist.put("vmms", FormatUtil.getString("Hyper-V Virtual Machine Management"));
				serviceslist.put("vmcompute", FormatUtil.getString("Hyper-V Host Compute Service"));
				serviceslist.put("vmicguestinterface", FormatUtil.getString("Hyper-V Guest Service Interface"));
				serviceslist.put("vmicvmsession", FormatUtil.getString("Hyper-V PowerShell Direct Service"));
				if("2019".equals(version)) {
					serviceslist.put("HvHost", FormatUtil.getString("HV Host Service"));
				}
			}
			else if ("2012".equals(version)) {
				serviceslist.put("vmicheartbeat", FormatUtil.getString("Hyper-V Heartbeat Service"));
				serviceslist.put("vmickvpexchange", FormatUtil.getString("Hyper-V Data Exchange Service"));
				serviceslist.put("vmicrdv", FormatUtil.getString("Hyper-V Remote Desktop Virtualization Service"));
				serviceslist.put("vmicshutdown", FormatUtil.getString("Hyper-V Guest Shutdown Service"));
				serviceslist.put("vmictimesync", FormatUtil.getString("Hyper-V Time Synchronization Service"));
				serviceslist.put("vmicvss", FormatUtil.getString("Hyper-V Volume Shadow Copy Requestor"));
				serviceslist.put("vmms", FormatUtil.getString("Hyper-V Virtual Machine Management"));
			}
			else {
				serviceslist.put("vhdsvc", FormatUtil.getString("Hyper-V Image Management Service"));
				serviceslist.put("nvspwmi", FormatUtil.getString("Hyper-V Networking Management Service"));
				serviceslist.put("vmms", FormatUtil.getString("Hyper-V Virtual Machine Management"));
			}			
			Hashtable services = new Hashtable();
			// The query string is both the key sent to executeCommands and the key used to read
			// the result vector back. Both occurrences must stay identical.
			services.put("Select Name from Win32_Service WHERE State = 'Running'", new Vector());
			Hashtable runningservices = wmiDataCollector.executeCommands(host, username,  password, services, new Vector(), "wmiget.vbs");
			
			System.out.println("runningService=="+runningservices);
			
			String error = (String)runningservices.get("ErrorMsg");
			
			// When WMI reports an error, only the start marker, header and end marker are
			// returned, with no service rows.
			if (error != null) {
			
				System.out.println("Error in getting services for Active Directory running in "+host+" is "+ error);
				
				Properties errorProps = new Properties();
				errorProps.setProperty("availability", "1");
				errorProps.setProperty("error", error);
				serviceTable.append("<--table HyperVSystemServices ends-->\n");
				return serviceTable;
			}
			
			Vector servicesvector = (Vector)runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
			Enumeration serviceKeys = serviceslist.keys();
			
			while(serviceKeys.hasMoreElements()) {
				String servicename = (String)serviceKeys.nextElement();
				boolean servicerunning = false;
				
				// A case-insensitive, trimmed linear scan. For example, " VMMS " in the running
				// list matches the key "vmms".
				for (int i=0; i<servicesvector.size(); i++) {
					String servicename_fromhost = (String)servicesvector.get(i);
					if (servicename_fromhost.trim().equalsIgnoreCase(servicename)) {
						servicerunning = true;
						break;
					}
				}
				
				// A running service gets status Running with row availability 1, and a service not
				// found gets Stopped with 0. Both rows carry the display name from serviceslist.
				if (servicerunning) {
					serviceTable.append(serviceslist.get(servicename)+"\t");
					serviceTable.append("|Running\t|1\t|");
					serviceTable.append("Serivce "+serviceslist.get(servicename)+" is available as it is in Started state.");
					serviceTable.append("\n");
				}
				else {
					serviceTable.append(serviceslist.get(servicename)+"\t");
					serviceTable.append("|Stopped\t|0\t|");
					serviceTable.append("Serivce "+serviceslist.get(servicename)+" is not available as it is in Stopped state.");
					serviceTable.append("\n");
				}
			}
			serviceTable.append("<--table HyperVSystemServices ends-->\n");
			
		}	
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return serviceTable;
	}


	


	/**
	 * Runs hypervhostcpu.vbs with the logical processor count as its command and reads the
	 * counters from the entry under Integer key 1. Only counters present in that entry produce
	 * lines, so a null entry yields an empty buffer.
	 */
	private StringBuffer returnCPUDetails(Properties props) {
		props.setProperty("scriptfile","hypervhostcpu.vbs");
		props.setProperty("command",""+logicalProcessors);
		StringBuffer HyperVHostData = new StringBuffer();
		HashMap CpuNames = util.returnHash(props);
		Properties CpuProps=(Properties)CpuNames.get(1);
		if(CpuProps!=null)
		{
			if(CpuProps.getProperty("%TotalProcessorTime")!=null)
				HyperVHostData.append("PercentTotalProcessorRunTime="+CpuProps.getProperty("%TotalProcessorTime")+"\n");
				
			if(CpuProps.getProperty("%GuestProcessorTime")!=null)
				HyperVHostData.append("GuestProcessorRunTime="+CpuProps.getProperty("%GuestProcessorTime")+"\n");
			
			if(CpuProps.getProperty("%IdleProcessorTime")!=null)
				HyperVHostData.append("IdleRuntime="+CpuProps.getProperty("%IdleProcessorTime")+"\n");
		
			if(CpuProps.getProperty("%HyperVisorRunTime")!=null)
				HyperVHostData.append("HyperVisorRuntime="+CpuProps.getProperty("%HyperVisorRunTime")+"\n");
		}
		return HyperVHostData;
	}


	/**
	 * Lists the host's VMs, first from Root\virtualization and, when that returns nothing, from
	 * Root\virtualization\v2. Each VM gets a sequential index from 0 in childMonitors, and its
	 * id-to-name pair is recorded for migration handling. Rows are written only when AddVMS is
	 * present and not "0"; otherwise the block holds just its start and end markers.
	 */
	private StringBuffer returnVMDetails(Properties props) {
		ArrayList argsList = new ArrayList();
		String Hostname = props.getProperty("HostName");
		props.setProperty("command", Hostname);
		Vector argsl = new Vector();
		argsl.add("Root\\virtualization");
		HashMap VMNames = util.returnHash(props, argsl);
		AMLog.debug("Version of Hyper  V server::"+version+"::VMNames::"+ VMNames);
		// If the v2 attempt also returns null, the keySet call below throws. callMain's catch then
		// drops the whole VM block.
		if(VMNames == null || VMNames.isEmpty()){
			AMLog.debug("VMNames are null, so going to call it the next time");
			argsl = new Vector();
			argsl.add("Root\\virtualization\\v2");
			VMNames = util.returnHash(props, argsl);
		}
		AMLog.debug("VMName=="+VMNames);
		Iterator hyperIter = VMNames.keySet().iterator();
		int i = 0;
		HashMap childMonitors = new HashMap();
		while(hyperIter.hasNext())
		{
			int Key=(Integer)hyperIter.next();
			Properties VMProps=(Properties)VMNames.get(Key);
			String VMName = VMProps.getProperty("VMDisplayName");
			String VMID = VMProps.getProperty("VMID");		
			String VMState = VMProps.getProperty("VMState");
			Properties vmProps = new Properties();
			vmProps.setProperty("resourceName", VMID);
			vmProps.setProperty("displayName", VMName);
			vmProps.setProperty("VMState", VMState);
			//vmNameUUIDMap is used for handling VM migration
			vmNameUUIDMap.put(VMID,VMName);
			
			childMonitors.put(i, vmProps);
			i++;
		}
		StringBuffer HyperVVMDetails = new StringBuffer();
		Iterator innerVMs = childMonitors.keySet().iterator();
		HyperVVMDetails.append("<--childresource HyperVVirtualMachine starts-->\n");
		if(!"0".equals(props.getProperty("AddVMS","0"))){
			// When monitoring is off, each row carries availability, state and an RCA message.
			// When it is on, only the id, the name and the flag are written, each followed by an
			// extra blank line.
			if(isVMMonitoringSupported.equalsIgnoreCase("false"))
			{
				HyperVVMDetails.append("Resource Name|Display Name|Monitor VMS"
						+ "|Availability|@Attribute-4236|RCA Message\n");
				String vmState="Running";
				while (innerVMs.hasNext())
				{
					Properties childProps=(Properties)childMonitors.get(innerVMs.next());
					if(childProps.getProperty("VMState")!=null){
						vmState = childProps.getProperty("VMState");
					}
					int availstaus=0;
					String rcaMessage = "";
					// Suspended, Paused and Turned Off mark a VM unavailable (1) with a message.
					// For example, VMState "Paused" gives availability 1 and "<name> is in Paused
					// state", while "Running" gives 0 and an empty message.
					if(vmState.equalsIgnoreCase("Suspended") || vmState.equalsIgnoreCase("Paused") || vmState.equalsIgnoreCase("Turned Off")){
						availstaus=1;
						rcaMessage = childProps.getProperty("displayName")+" is in "+vmState+" state";
					}
					HyperVVMDetails.append(childProps.getProperty("resourceName")+"|"+
							childProps.getProperty("displayName")+"|"+isVMMonitoringSupported+"|"+availstaus+"|"+vmState+"|"+rcaMessage+"\n");
				}
			}
			else
			{
				HyperVVMDetails.append("Resource Name|Display Name|Monitor VMS\n");
				while (innerVMs.hasNext())
				{
					Properties childProps=(Properties)childMonitors.get(innerVMs.next());
					HyperVVMDetails.append(childProps.getProperty("resourceName")+"|"+
							childProps.getProperty("displayName")+"|"+isVMMonitoringSupported+"\n");
					HyperVVMDetails.append("\n");
				}
			}			
		}
		HyperVVMDetails.append("<--childresource HyperVVirtualMachine ends-->\n");
		return HyperVVMDetails;
	}
	
	
	/**
	 * Writes one row per network interface with raw byte counters, per-second rates, traffic in
	 * kbit/s, utilization in percent, error counters and packet figures. A rate of -1 from
	 * calculatePerformattedValues, or an exception, becomes "-". The header lists fifteen columns,
	 * and each row fills them in the same order.
	 */
	private StringBuffer returnNetworkDetails(Properties props){
		StringBuffer networkDetails = new StringBuffer();
        props.setProperty("command","Select * from Win32_PerfRawData_Tcpip_NetworkInterface");
        props.setProperty("scriptfile","wmiget.vbs");
        String resourceid= props.getProperty("resourceid");
        HashMap rawDetail = null;
        try {	
        	rawDetail = util.returnHash(props);
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		networkDetails.append("<--table Network Details starts-->\n");
        networkDetails.append("NetworkAdapterName");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("Speed");
        networkDetails.append("\t");
        networkDetails.append("|");
        
        networkDetails.append("BytesReceivedPersec_rw");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("BytesReceivedPersec");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("InputTraffic");
        networkDetails.append("\t");
        networkDetails.append("|");
        
        networkDetails.append("BytesSentPersec_rw");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("BytesSentPersec");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("OutputTraffic");
        networkDetails.append("\t");
        networkDetails.append("|");
        
        networkDetails.append("OffloadedConnections");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("PacketsOutboundDiscarded");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("PacketsOutboundErrors");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("PacketsSentPersec_rw");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("PacketsReceivedperSec_rw");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("PacketsSentPersec");
        networkDetails.append("\t");
        networkDetails.append("|");
        networkDetails.append("PacketsReceivedperSec");
        networkDetails.append("\n");
        // rawDetail is not checked here. If returnHash failed, the resulting exception leaves
        // callMain without any network table.
        Iterator it = rawDetail.keySet().iterator();
        int scriptID=util.getScriptTableId("Network Details");
        Long dcStartTime=Long.parseLong(props.getProperty("dcStartTime"));
        while(it.hasNext())
        {
        	int Key=(Integer) it.next();
            Properties VMProps=(Properties)rawDetail.get(Key);
            String Name = VMProps.getProperty("Name");
            networkDetails.append(VMProps.getProperty("Name"));
            networkDetails.append("\t");
            networkDetails.append("|");
            
            //currentBandwidth
            double speed_raw = Double.parseDouble(VMProps.getProperty("CurrentBandwidth"));
            // CurrentBandwidth is parsed as a long and divided by 1000000. For example, 1000000000
            // is written as 1000, and a non-integer string throws, dropping the whole table.
            long currentBandwidth = Long.parseLong(VMProps.getProperty("CurrentBandwidth"))/1000000;
            networkDetails.append(currentBandwidth);
            String BytesReceivedPersec_rw = VMProps.getProperty("BytesReceivedPersec");
            String BytesSentPerSec_rw = VMProps.getProperty("BytesSentPersec");
            //bytesReceivedPerSec
            networkDetails.append("\t");
            networkDetails.append("|");
            networkDetails.append(""+BytesReceivedPersec_rw);
            networkDetails.append("\t");
            networkDetails.append("|");
            //inputTraffic
            double BytesReceivedPersec =-1;
            try {
    			// The rate uses the table's script id, the interface name as the row key, the
    			// resource id and dcStartTime. The numeric arguments are passed through unchanged.
    			BytesReceivedPersec = util.calculatePerformattedValues(scriptID, Name, 4137, BytesReceivedPersec_rw, resourceid, "4147", dcStartTime, "Hyper-V-Server", "Network Details");
                if(BytesReceivedPersec==-1)
                {
                	networkDetails.append("-");
                }
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			networkDetails.append("-");
    		}
            // A negative rate is written as "0". Otherwise bytes per second times 8 divided by
            // 1024 is truncated to a long: 1250000 B/s becomes 10000000/1024 = 9765.
            if(BytesReceivedPersec!=-1){
            	if(BytesReceivedPersec < 0){
            		networkDetails.append("0");	
            	}else{
            		long inputtraffic = (long) ( (BytesReceivedPersec*8)/ 1024);
            	    networkDetails.append(inputtraffic);
            	}
            }
            networkDetails.append("\t");
            networkDetails.append("|");
            //rx_utilization(receivedPercent)
            double rx_utilization = -1;
            try {
    			if(BytesReceivedPersec!=-1)
                {
    				// A zero bandwidth gives utilization 0 and avoids a division by zero. For
    				// example, 1250000 B/s on 1000000000 bit/s gives 10000000*100/1000000000 =
    				// 1.0. Results outside 0 to 100 are forced to 0 and then rounded to two
    				// decimals.
    				if(speed_raw == 0){
    					rx_utilization = 0;
    		    	}else{
    		    		rx_utilization = (BytesReceivedPersec*8*100)/speed_raw;
    		    		if(rx_utilization > 100 || rx_utilization < 0){
    		    			rx_utilization=0;
    		    		}
    		    		rx_utilization = Math.round(rx_utilization * 100.0) / 100.0;
    		    	}
    				if(rx_utilization!=-1){
    					networkDetails.append(rx_utilization);
    				}
                }
                else {
                	networkDetails.append("-");
                }
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
        	
            //bytesSentPerSec_rw in Bytes
            networkDetails.append("\t");
            networkDetails.append("|");
            networkDetails.append(BytesSentPerSec_rw);
            networkDetails.append("\t");
            networkDetails.append("|");
            double BytesSentPersec =-1;
            try
    		{
    			BytesSentPersec = util.calculatePerformattedValues(scriptID, Name, 4140, BytesSentPerSec_rw, resourceid, "4147", dcStartTime, "Hyper-V-Server", "Network Details");
                if(BytesSentPersec==-1)
                {
                	networkDetails.append("-");
                }
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			networkDetails.append("-");
    		}
            //outputTraffic
            if(BytesSentPersec!=-1){
            	if(BytesSentPersec < 0){
            		networkDetails.append("0");	
            	}else{
            		long outputtraffic = (long) ( (BytesSentPersec*8)/ 1024);
            	    networkDetails.append(outputtraffic);
            	}
            }
            
            networkDetails.append("\t");
            networkDetails.append("|");
            //tx_utilization(sentPercent)
            double tx_utilization = -1;
            try {
    			if(BytesSentPersec!=-1)
                {
    				if(speed_raw == 0){
    					tx_utilization = 0;
    		    	}else{
    		    		// Sent utilization follows the same rule as received: bytes times 8 times
    		    		// 100 over bandwidth, forced to 0 outside 0 to 100, then rounded to two
    		    		// decimals.
    		    		tx_utilization = (BytesSentPersec*8*100)/speed_raw;
    		    		if(tx_utilization > 100 || tx_utilization < 0){
    		    			tx_utilization=0;
    		    		}
    		    		tx_utilization = Math.round(tx_utilization * 100.0) / 100.0;
    		    	}
    				if(tx_utilization!=-1){
    					networkDetails.append(tx_utilization);
    				}
                }else{
                	networkDetails.append("-");
                }
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}
            
            networkDetails.append("\t");
            networkDetails.append("|");
            String offLoadedConnections="-";
            try
    		{
            	offLoadedConnections = VMProps.getProperty("OffloadedConnections");
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
            networkDetails.append(offLoadedConnections);
            networkDetails.append("\t");
            networkDetails.append("|");
            String PacketsOutboundDiscarded = VMProps.getProperty("PacketsOutboundDiscarded");
            networkDetails.append(PacketsOutboundDiscarded);
            networkDetails.append("\t");
            networkDetails.append("|");
            String packetsOutboundErrors = VMProps.getProperty("PacketsOutboundErrors");
            networkDetails.append(packetsOutboundErrors);
            networkDetails.append("\t");
            networkDetails.append("|");
            // Packet totals add the unicast and non-unicast counters as doubles. For example, 100
            // and 20 are written as 120.0. If any of the four counters fails to parse, both cells
            // become "-".
            double packetsReceived_rw = -1, packetsSent_rw = -1;
            try
    		{
            	 double packetsReceivedUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsReceivedUnicastPersec"));
                 double packetsReceivedNonUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsReceivedNonUnicastPersec"));
                 double packetsSentUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsSentUnicastPersec"));
                 double packetsSentNonUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsSentNonUnicastPersec"));
                 packetsReceived_rw = packetsReceivedUnicastPersec + packetsReceivedNonUnicastPersec;
                 packetsSent_rw = packetsSentUnicastPersec + packetsSentNonUnicastPersec;
                 if(packetsSent_rw!=-1){
                 	networkDetails.append(packetsSent_rw);
                 }
                 networkDetails.append("\t");
                 networkDetails.append("|");
                 if(packetsReceived_rw!=-1){
                 	networkDetails.append(packetsReceived_rw);
                 }
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			 networkDetails.append("-");
                 networkDetails.append("\t");
                 networkDetails.append("|");
                 networkDetails.append("-");
    		}
            networkDetails.append("\t");
            networkDetails.append("|");
            double packetsSentPersec =-1;
            try
    		{
            	// The packet total reaches the rate calculation as Double.toString text, for
            	// example "120.0", keyed by the same interface name.
            	packetsSentPersec = util.calculatePerformattedValues(scriptID, Name, 4144, ""+packetsSent_rw, resourceid, "4147", dcStartTime, "Hyper-V-Server", "Network Details");
                if(packetsSentPersec==-1)
                {
                	networkDetails.append("-");
                }
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			networkDetails.append("-");
    		}
            if(packetsSentPersec!=-1){
            	networkDetails.append(packetsSentPersec);
            }
            networkDetails.append("\t");
            networkDetails.append("|");
            double packetsReceivedPersec =-1;
            try
    		{
            	packetsReceivedPersec = util.calculatePerformattedValues(scriptID, Name, 4145, ""+packetsReceived_rw, resourceid, "4147", dcStartTime, "Hyper-V-Server", "Network Details");
                if(packetsReceivedPersec==-1)
                {
                	networkDetails.append("-");
                }
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			networkDetails.append("-");
    		}
           if(packetsReceivedPersec!=-1){
            	networkDetails.append(packetsReceivedPersec);
            }
            networkDetails.append("\n");
        }
        
		networkDetails.append("<--table Network Details ends-->\n");		
		return networkDetails;
	}
	
	/**
	 * Discovery returns the CheckAuthentication result unchanged, so it reports the same
	 * authentication, error and availability keys.
	 */
	@Override
	public Properties discover(Properties config)
	{
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	/**
	 * Tests credentials with one query against the _Total processor counters. An "RPC server is
	 * unavailable" error gets a single retry after 1000 ms. The result always contains
	 * authentication ("passed" or "failed") and error (a message). Availability is "1" for an RPC
	 * error, "0" for access denied or a script timeout, and absent for any other error. An
	 * exception is only printed, so the result keeps the passed defaults.
	 */
	@Override
	public Properties CheckAuthentication(Properties props)
	{
		Properties authresult=new Properties();
		String availmess = "Authentication Passed";
		String authentication="passed";
		try
		{
			String host=props.getProperty("HostName");
			String username=props.getProperty("UserName");
			String password=props.getProperty("Password");
			String wmiquery="select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
			WMIDataCollector wmiDataCollector2 = new WMIDataCollector();
			// This collector call uses the six-argument getData, without the trailing true flag
			// the other calls pass.
			Properties output = wmiDataCollector2.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
			if (output.get("ErrorMsg")!=null &&  ((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1) {
				Thread.sleep(1000);
				output=new Properties();
				output = wmiDataCollector2.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
				AMLog.debug("HyperVHostDataCollector::CheckAuthentication::host="+host+"::Retried once for RPC Server available error. Retried output="+output);
			}
			if(output.get("ErrorMsg")!=null)
			{
				authentication="failed";
				if (((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1) {
					availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
					authresult.setProperty("availability","1");
				} else if (((String)output.get("ErrorMsg")).indexOf("Access is denied")!=-1) {
					availmess = FormatUtil.getString("am.webclient.hyperv.accessdenied.text");
					authresult.setProperty("availability","0");
				}else if (((String)output.get("ErrorMsg")).indexOf("Script execution time was exceeded")!=-1){
					availmess = (String)output.get("ErrorMsg");
					authresult.setProperty("availability","0");
				}
				else{
					availmess = (String)output.get("ErrorMsg");
				}
			}
		}

		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		authresult.setProperty("authentication",authentication);
		authresult.setProperty("error",availmess);
		return authresult;
	}
	
	/**
	 * Runs one query with the shared collector and turns the chosen attributes into
	 * "mappedName=value" lines, writing "-" when an attribute is missing. An error returns only
	 * "ErrorMsg". Substring checks on the key add side effects: TotalPhysicalMemory is converted
	 * to GB, LogicalProcessors updates the field, and Partitions adds a NumberOfVMs line. Key
	 * order follows the Hashtable.
	 */
	public HashMap getValuesForList(String wmiquery,Properties props,Hashtable attributes,String filename){
		HashMap toreturn = new HashMap();
		StringBuffer toappend = new StringBuffer();
		String host=props.getProperty("HostName");
		String username=props.getProperty("UserName");
		String password=props.getProperty("Password");
		Properties output = wmiDataCollector.getData(host, username, password, wmiquery, new Vector(), filename, true);
		int VMS=0;
		if(output.get("ErrorMsg") != null)
		{
			toreturn.put("ErrorMsg",output.get("ErrorMsg"));
			return toreturn;
		}
		Enumeration e = attributes.keys();
		while(e.hasMoreElements()){
			try
			{
				String key = (String)e.nextElement();
				String value = (output.getProperty(key)!=null?output.getProperty(key):"-");
				if(key.indexOf("TotalPhysicalMemory") != -1){
					value = FormatUtil.formatBytesToGB(value);
				}
				if(key.indexOf("LogicalProcessors") != -1){
					logicalProcessors=value;
				}
				// NumberOfVMs is Partitions minus one; for example, Partitions "4" gives
				// "NumberOfVMs=3" ahead of "NoOfVMS=4". A non-numeric value throws inside this
				// key's try block, which removes both lines for this key only.
				if(key.indexOf("Partitions")!=-1 && !value.equals("-")){
					VMS=Integer.parseInt(value)-1;
					toappend.append("NumberOfVMs="+VMS);
					toappend.append("\n");
				}
				toappend.append(attributes.get(key)+"="+value+"\n");
			}
			catch(Exception exc){
				exc.printStackTrace();
			}
		}
		toreturn.put("toappend", toappend.toString());
		return toreturn;
	}
	
	/**
	 * Writes one row per physical disk instance with the current queue length, raw byte, transfer
	 * and average-queue counters, and the rates derived from them. If returnHash failed, only the
	 * header and markers are written.
	 */
	public StringBuffer getDiskDetails(Properties props)
	{
		StringBuffer diskDetails = new StringBuffer();
		props.setProperty("command","select Name,DiskBytesPersec,DiskTransfersPersec,CurrentDiskQueueLength,AvgDiskQueueLength from Win32_PerfRawData_PerfDisk_PhysicalDisk");
		props.setProperty("scriptfile","wmiget.vbs");
		String resourceid= props.getProperty("resourceid");
		HashMap rawDetail = null;
		try
		{
			rawDetail = util.returnHash(props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		diskDetails.append("<--table Disk Details starts-->\n");
		diskDetails.append("DiskName");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("CurrentDiskQueueLength");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("DiskBytesPersec_rw");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("DiskTransfersPersec_rw");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("DiskBytesPersec");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("DiskTransfersPersec");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("AverageDiskQueueLength_rw");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("AverageDiskQueueLength");
		diskDetails.append("\n");
		// Rows are written only when the query returned a map.
		if(rawDetail!=null)
		{
			Iterator it = rawDetail.keySet().iterator();
			int scriptID=util.getScriptTableId("Disk Details");
			long dcStartTime=Long.parseLong(props.getProperty("dcStartTime"));
			while(it.hasNext())
			{
				
				int Key=(Integer) it.next();
				Properties VMProps=(Properties)rawDetail.get(Key);
				String Name = VMProps.getProperty("Name");
				StringTokenizer stnizer=new StringTokenizer(Name);
				// An instance name containing "Total" is replaced by a localized label before it
				// is written. The label, not the raw name, then serves as the row key in the rate
				// calculations.
				if(Name.contains("Total"))
				{
					Name = FormatUtil.getString("am.webclient.hyperv.host.totaldiskusage");
				}
				diskDetails.append(Name);
				diskDetails.append("\t");
				diskDetails.append("|");
				try
				{
					String CurrentDiskQueueLength = VMProps.getProperty("CurrentDiskQueueLength");
					diskDetails.append(CurrentDiskQueueLength);
				}
				catch(Exception e)
				{
					diskDetails.append("-");
				}
				
				diskDetails.append("\t");
				diskDetails.append("|");
				double diskBytesPersec_rw = -1;
				try
				{
					// Raw counters are written as doubles. Large values use Double.toString
					// notation, so 123456789 appears as 1.23456789E8 in the table and in the
					// string passed to the rate calculation.
					diskBytesPersec_rw = Double.parseDouble(VMProps.getProperty("DiskBytesPersec"));
					diskDetails.append(diskBytesPersec_rw);
				}
				catch(Exception e)
				{
					diskDetails.append("-");
				}
				
				diskDetails.append("\t");
				diskDetails.append("|");
				double diskTransfersPersec_rw = -1;
				try
				{
					diskTransfersPersec_rw = Double.parseDouble(VMProps.getProperty("DiskTransfersPersec"));
					diskDetails.append(diskTransfersPersec_rw);
				}
				catch(Exception e)
				{
					diskDetails.append("-");
				}
				
				diskDetails.append("\t");
				diskDetails.append("|");
				double diskBytesPersec = -1;
				try
				{
					// A -1 result becomes "-". Any other value, including negatives, is written as
					// returned.
					diskBytesPersec = util.calculatePerformattedValues(scriptID, Name, 4150,""+diskBytesPersec_rw, resourceid, "4156", dcStartTime, "Hyper-V-Server", "Disk Details");
					if (diskBytesPersec==-1) {
						diskDetails.append("-");
					} else {
						diskDetails.append(diskBytesPersec);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					diskDetails.append("-");
				}
				
				diskDetails.append("\t");
				diskDetails.append("|");
				double diskTransfersPersec = -1;
				try
				{
					diskTransfersPersec = util.calculatePerformattedValues(scriptID, Name, 4151,""+diskTransfersPersec_rw, resourceid, "4156", dcStartTime, "Hyper-V-Server", "Disk Details");
					if(diskTransfersPersec==-1)
					{
						diskDetails.append("-");
					}
					else
					{
						diskDetails.append(diskTransfersPersec);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					diskDetails.append("-");
				}
				
				diskDetails.append("\t");
				diskDetails.append("|");
				double AvgDiskQueueLength_rw = -1;
			    try
			    {
			    	AvgDiskQueueLength_rw = Double.parseDouble(VMProps.getProperty("AvgDiskQueueLength"));
			    	diskDetails.append(AvgDiskQueueLength_rw);
			    }
			    catch(Exception e)
			    {
			    	diskDetails.append("-");
				}
			    diskDetails.append("\t");
				diskDetails.append("|");
				double AvgDiskQueueLength = -1;
				try
				{
					AvgDiskQueueLength = util.calculatePerformattedValues(scriptID, Name, 4154, ""+AvgDiskQueueLength_rw, resourceid, "4156", dcStartTime, "Hyper-V-Server", "Disk Details");
					if(AvgDiskQueueLength==-1)
					{
						diskDetails.append("-");
					}
					else
					{
						diskDetails.append(AvgDiskQueueLength);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					diskDetails.append("-");
				}
				diskDetails.append("\n");
			}
		}
		diskDetails.append("<--table Disk Details ends-->\n");
		return diskDetails;
	}
	
	/**
	 * Writes one row per local fixed disk (DriveType=3) with free and used megabytes and the
	 * percentages, then a Total row. For example, Size 107374182400 and FreeSpace 32212254720 give
	 * 102400.0 and 30720.0 MB, used 71680.0, free 30.0% and used 70.0%.
	 */
	public StringBuffer getDiskSpaceDetails(Properties props)
	{
		String wmiquery = "select Name,Size,FreeSpace from Win32_LogicalDisk where DriveType=3";
		HashMap rawDetail=null;
		StringBuffer diskDetails = new StringBuffer();
		props.setProperty("command", wmiquery);
		props.setProperty("scriptfile", "wmiget.vbs");
		
		try
		{
			rawDetail = util.returnHash(props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		diskDetails.append("<--table Disk Space Details starts-->\n");
		diskDetails.append("DiskSpaceName");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("FreeSpace");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("UsedSpace");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("PercentFreeSpace");
		diskDetails.append("\t");
		diskDetails.append("|");
		
		diskDetails.append("PercentUsedSpace");
		diskDetails.append("\n");
		if(rawDetail!=null)
		{
			Iterator it = rawDetail.keySet().iterator();
			double totalusedSpace = 0; 
			double totalFreeSpace = 0; 
			double totalDiskSpace = 0;
			while(it.hasNext())
			{
				int key=(Integer) it.next();
				Properties VMProps=(Properties)rawDetail.get(key);
				String Name = VMProps.getProperty("Name");
				// Only an instance named exactly "total", ignoring case, is relabeled. Ordinary
				// drive letters pass through as they are.
				if(Name.equalsIgnoreCase("total")){
					Name = FormatUtil.getString("am.webclient.hyperv.host.totaldiskspace");
				}
				diskDetails.append(Name);
				diskDetails.append("\t");
				diskDetails.append("|");
				double diskSize = -1;
				double freeSize = -1;
				double usedSize = -1;
				try
				{
					// Each size is divided by 1048576 and rounded to whole megabytes before it is
					// added to the running total. The totals are therefore sums of rounded values.
					diskSize  =  Math.round(Double.parseDouble(VMProps.getProperty("Size"))/(1024*1024));//in MB
					totalDiskSpace = (totalDiskSpace + diskSize);
					freeSize  = Math.round(Double.parseDouble(VMProps.getProperty("FreeSpace"))/(1024*1024));//in MB
					totalFreeSpace = (freeSize + totalFreeSpace);
					diskDetails.append(freeSize);
					
					diskDetails.append("\t");
					diskDetails.append("|");
					usedSize  = (diskSize-freeSize);
					
					diskDetails.append(usedSize);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					diskDetails.append("-");
					diskDetails.append("\t");
					diskDetails.append("|");
					diskDetails.append("-");
				}
				diskDetails.append("\t");
				diskDetails.append("|");
				// The percentages are written only when both sizes parsed. If Size parsed but
				// FreeSpace did not, the disk's size is still in totalDiskSpace while both
				// percentage cells show "-".
				if(freeSize != -1 & diskSize != -1){
					double percentFreeSpace = Math.round(freeSize*100.0/diskSize);//in percent
					diskDetails.append(percentFreeSpace);
					double percentUsedSpace = Math.round((diskSize-freeSize)*100.0/diskSize);//in percent
					diskDetails.append("\t");
					diskDetails.append("|");
					diskDetails.append(percentUsedSpace);
				}else{
					diskDetails.append("-");
					diskDetails.append("\t");
					diskDetails.append("|");
					diskDetails.append("-");
				}
				diskDetails.append("\n");
			}
			// The Total row carries numbers only when both sums are non-zero. A host whose disks
			// report zero free space in total gets a dashed Total row instead.
			if(totalDiskSpace != 0 && totalFreeSpace != 0){
				double totalUsed = (totalDiskSpace - totalFreeSpace); 
				double percentTotalUsed= Math.round(totalUsed*100.0/totalDiskSpace);
				double percentTotalFree= Math.round(totalFreeSpace*100.0/totalDiskSpace);
				diskDetails.append("Total");
				diskDetails.append("\t");
				diskDetails.append("|");
				diskDetails.append(totalFreeSpace);
				diskDetails.append("\t");
				diskDetails.append("|");
				diskDetails.append(totalUsed);
				diskDetails.append("\t");
				diskDetails.append("|");
				diskDetails.append(percentTotalFree);
				diskDetails.append("\t");
				diskDetails.append("|");
				diskDetails.append(percentTotalUsed);
				diskDetails.append("\n");
			}else{
				diskDetails.append("Total");
				diskDetails.append("\t");
				diskDetails.append("|");
				diskDetails.append("-");
				diskDetails.append("\t");
				diskDetails.append("|");
				diskDetails.append("-");
				diskDetails.append("\t");
				diskDetails.append("|");
				diskDetails.append("-");
				diskDetails.append("\t");
				diskDetails.append("|");
				diskDetails.append("-");
				diskDetails.append("\n");
			}
		}
		diskDetails.append("<--table Disk Space Details ends-->\n");
		return diskDetails;
	}
	
	/**
	 * Writes one row per virtual switch with its raw byte and packet counters and their per-second
	 * rates. The switch name is the row key for the rate calculation, and a -1 result or an
	 * exception becomes "-".
	 */
	public StringBuffer getVirtualSwitchDetails(Properties props)
	{
		StringBuffer VirtualSwitchDetails = new StringBuffer();
		props.setProperty("scriptfile","wmiget.vbs");
		String resourceid= props.getProperty("resourceid");
		String wmiquery = "select Name,BytesPersec,PacketsPersec from Win32_PerfRawData_NvspSwitchStats_HyperVVirtualSwitch";
		props.setProperty("command", wmiquery);
		HashMap rawDetail=null;
		try
		{
			rawDetail = util.returnHash(props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		int scriptID=util.getScriptTableId("Virtual Switch Details");
		// Parsed outside any try block, so a missing dcStartTime makes this method throw before
		// the table starts.
		Long dcStartTime=Long.parseLong(props.getProperty("dcStartTime"));

		VirtualSwitchDetails.append("<--table Virtual Switch Details starts-->\n");
		VirtualSwitchDetails.append("SwitchName");
		VirtualSwitchDetails.append("\t");
		VirtualSwitchDetails.append("|");
		
		VirtualSwitchDetails.append("BytesPerSec_rw");
		VirtualSwitchDetails.append("\t");
		VirtualSwitchDetails.append("|");
		
		VirtualSwitchDetails.append("PacketsPerSec_rw");
		VirtualSwitchDetails.append("\t");
		VirtualSwitchDetails.append("|");
		
		VirtualSwitchDetails.append("BytesPerSec");
		VirtualSwitchDetails.append("\t");
		VirtualSwitchDetails.append("|");
		
		VirtualSwitchDetails.append("PacketsPerSec");
		VirtualSwitchDetails.append("\n");
		if(rawDetail!=null)
		{
			Iterator it = rawDetail.keySet().iterator();
			while(it.hasNext())
			{
				int Key=(Integer) it.next();
				Properties VMProps=(Properties)rawDetail.get(Key);
				String Name = VMProps.getProperty("Name");
				String bytesPersec_rw = VMProps.getProperty("BytesPersec");
				String packetsPersec_rw = VMProps.getProperty("PacketsPersec");
				
				VirtualSwitchDetails.append(Name);
				VirtualSwitchDetails.append("\t");
				VirtualSwitchDetails.append("|");
				
				VirtualSwitchDetails.append(bytesPersec_rw);
				VirtualSwitchDetails.append("\t");
				VirtualSwitchDetails.append("|");
				
				VirtualSwitchDetails.append(packetsPersec_rw);
				VirtualSwitchDetails.append("\t");
				VirtualSwitchDetails.append("|");
				
				double bytesPersec=-1;
				try
				{
					bytesPersec = util.calculatePerformattedValues(scriptID, Name, 4166,""+bytesPersec_rw, resourceid, "4170", dcStartTime, "Hyper-V-Server", "Virtual Switch Details");
					if(bytesPersec==-1)
					{
						VirtualSwitchDetails.append("-");
					}
					else
					{
						VirtualSwitchDetails.append(bytesPersec);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					VirtualSwitchDetails.append("-");
				}
				
				VirtualSwitchDetails.append("\t");
				VirtualSwitchDetails.append("|");
				double packetsPersec=-1;
				try
				{
					packetsPersec = util.calculatePerformattedValues(scriptID, Name, 4167,""+packetsPersec_rw, resourceid, "4170", dcStartTime, "Hyper-V-Server", "Virtual Switch Details");
					if(packetsPersec==-1)
					{
						VirtualSwitchDetails.append("-");
					}
					else
					{
						VirtualSwitchDetails.append(packetsPersec);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					VirtualSwitchDetails.append("-");
				}
				
				VirtualSwitchDetails.append("\n");
			}
		}
		VirtualSwitchDetails.append("<--table Virtual Switch Details ends-->\n");
		return VirtualSwitchDetails;
	}
	
	/**
	 * Writes virtual storage device counters. The WMI class depends on the "Version" property read
	 * into a local variable, not on the version field: "2008" selects the StorageStats class, and
	 * any other or missing value selects the Counters class.
	 */
	public StringBuffer getVirtualStorageDetails(Properties props)
	{
		StringBuffer VirtualStorageDetails = new StringBuffer();
		props.setProperty("scriptfile","wmiget.vbs");
		String resourceid= props.getProperty("resourceid");
		String version=props.getProperty("Version");
		String className = "Win32_PerfRawData_Counters_HyperVVirtualStorageDevice";
		if(version!=null && version.equals("2008")){
			className = "Win32_PerfRawData_StorageStats_HyperVVirtualStorageDevice";	
		}
		String wmiquery = "select Name,ErrorCount,FlushCount,WriteCount,ReadCount,WriteBytesPersec,ReadBytesPersec from "+className;
		props.setProperty("command", wmiquery);
		HashMap rawDetail=null;
		try
		{
			rawDetail = util.returnHash(props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		int scriptID=util.getScriptTableId("VirtualStorageDevice");
		Long dcStartTime=Long.parseLong(props.getProperty("dcStartTime"));

		VirtualStorageDetails.append("<--table VirtualStorageDevice starts-->\n");
		VirtualStorageDetails.append("VirtualStorageDevice");
		VirtualStorageDetails.append("\t");
		VirtualStorageDetails.append("|");
		
		VirtualStorageDetails.append("ErrorCount");
		VirtualStorageDetails.append("\t");
		VirtualStorageDetails.append("|");

		VirtualStorageDetails.append("FlushCount");
		VirtualStorageDetails.append("\t");
		VirtualStorageDetails.append("|");

		VirtualStorageDetails.append("ReadCount");
		VirtualStorageDetails.append("\t");
		VirtualStorageDetails.append("|");

		VirtualStorageDetails.append("WriteCount");
		VirtualStorageDetails.append("\t");
		VirtualStorageDetails.append("|");
		
		VirtualStorageDetails.append("ReadBytesPersec_rws");
		VirtualStorageDetails.append("\t");
		VirtualStorageDetails.append("|");
		
		VirtualStorageDetails.append("WriteBytesPersec_rws");
		VirtualStorageDetails.append("\t");
		VirtualStorageDetails.append("|");
		
		VirtualStorageDetails.append("ReadBytesPersecs");
		VirtualStorageDetails.append("\t");
		VirtualStorageDetails.append("|");
		
		VirtualStorageDetails.append("WriteBytesPersecs");
		VirtualStorageDetails.append("\n");
		if(rawDetail!=null)
		{
			Iterator it = rawDetail.keySet().iterator();
			while(it.hasNext())
			{
				int Key=(Integer) it.next();
				Properties VMProps=(Properties)rawDetail.get(Key);
				
				String Name = VMProps.getProperty("Name");
				String ErrorCount = VMProps.getProperty("ErrorCount");
				String ReadCount = VMProps.getProperty("ReadCount");
				String FlushCount = VMProps.getProperty("FlushCount");
				String WriteCount = VMProps.getProperty("WriteCount");
				String ReadBytesPersecs_rw = VMProps.getProperty("ReadBytesPersec");
				String WriteBytesPersecs_rw = VMProps.getProperty("WriteBytesPersec");
				
				VirtualStorageDetails.append(Name);
				VirtualStorageDetails.append("\t");
				VirtualStorageDetails.append("|");
				
				VirtualStorageDetails.append(ErrorCount);
				VirtualStorageDetails.append("\t");
				VirtualStorageDetails.append("|");
				
				VirtualStorageDetails.append(FlushCount);
				VirtualStorageDetails.append("\t");
				VirtualStorageDetails.append("|");
				
				VirtualStorageDetails.append(ReadCount);
				VirtualStorageDetails.append("\t");
				VirtualStorageDetails.append("|");
				
				VirtualStorageDetails.append(WriteCount);
				VirtualStorageDetails.append("\t");
				VirtualStorageDetails.append("|");
				
				VirtualStorageDetails.append(ReadBytesPersecs_rw);
				VirtualStorageDetails.append("\t");
				VirtualStorageDetails.append("|");
				
				VirtualStorageDetails.append(WriteBytesPersecs_rw);
				VirtualStorageDetails.append("\t");
				VirtualStorageDetails.append("|");
				
				double ReadBytesPersecs =-1;
				try
				{
					// For read and write rates, -1 writes "-". When the call throws, "-" is
					// written and the value stays -1, so nothing else is appended to that cell.
					ReadBytesPersecs = util.calculatePerformattedValues(scriptID, Name, 4176,ReadBytesPersecs_rw, resourceid, "4179", dcStartTime, "Hyper-V-Server", "VirtualStorageDevice");
					if(ReadBytesPersecs==-1)
					{
						VirtualStorageDetails.append("-");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					VirtualStorageDetails.append("-");
				}
				if(ReadBytesPersecs!=-1){
					VirtualStorageDetails.append(ReadBytesPersecs);
				}
				
				VirtualStorageDetails.append("\t");
				VirtualStorageDetails.append("|");
				double WriteBytesPersecs=-1;
				try
				{
					WriteBytesPersecs = util.calculatePerformattedValues(scriptID, Name, 4177,WriteBytesPersecs_rw, resourceid, "4179", dcStartTime, "Hyper-V-Server", "VirtualStorageDevice");
					if(WriteBytesPersecs==-1)
					{
						VirtualStorageDetails.append("-");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					VirtualStorageDetails.append("-");
				}
				if(WriteBytesPersecs!=-1){
					VirtualStorageDetails.append(WriteBytesPersecs);
				}
				VirtualStorageDetails.append("\n");
			}
		}
		VirtualStorageDetails.append("<--table VirtualStorageDevice ends-->\n");
		return VirtualStorageDetails;
	}
	
	/**
	 * Writes virtual IDE controller counters. The class is chosen from the version field, which is
	 * "2008" unless callMain saw a Version property, so the Emulated class is used only when a
	 * different version was supplied.
	 */
	public StringBuffer getVirtualIDEControllerDetails(Properties props)
	{
		StringBuffer VirtualIDEController = new StringBuffer();
		props.setProperty("scriptfile", "wmiget.vbs");
		String resourceid= props.getProperty("resourceid");
		String className = "Win32_PerfRawData_IdePerfProvider_HyperVVirtualIDEControllerEmulated";
		if(version!=null && version.equals("2008")){
			className = "Win32_PerfRawData_IdePerfProvider_HyperVVirtualIDEController";
		}
		String wmiquery = "select Name,ReadBytesPersec,ReadSectorsPersec,WriteBytesPersec,WrittenSectorsPersec from "+className;
		props.setProperty("command", wmiquery);
		
		HashMap rawDetail=null;
		try
		{
			rawDetail = util.returnHash(props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Long dcStartTime=Long.parseLong(props.getProperty("dcStartTime"));
		VirtualIDEController.append("<--table Virtual IDE Controller Details starts-->\n");
		VirtualIDEController.append("IDEControllerName");
		VirtualIDEController.append("\t");
		VirtualIDEController.append("|");
		
		VirtualIDEController.append("ReadBytesPersec_rw");
		VirtualIDEController.append("\t");
		VirtualIDEController.append("|");
		
		VirtualIDEController.append("ReadSectorsPersec_rw");
		VirtualIDEController.append("\t");
		VirtualIDEController.append("|");
		
		VirtualIDEController.append("WriteBytesPersec_rw");
		VirtualIDEController.append("\t");
		VirtualIDEController.append("|");
		
		VirtualIDEController.append("WrittenSectorsPersec_rw");
		VirtualIDEController.append("\t");
		VirtualIDEController.append("|");
		
		VirtualIDEController.append("ReadBytesPersec");
		VirtualIDEController.append("\t");
		VirtualIDEController.append("|");
		
		VirtualIDEController.append("ReadSectorsPersec");
		VirtualIDEController.append("\t");
		VirtualIDEController.append("|");
		
		VirtualIDEController.append("WriteBytesPersec");
		VirtualIDEController.append("\t");
		VirtualIDEController.append("|");
		
		VirtualIDEController.append("WrittenSectorsPersec");
		VirtualIDEController.append("\n");
		if(rawDetail!=null)
		{
			Iterator it = rawDetail.keySet().iterator();
			while(it.hasNext())
			{
				int Key=(Integer) it.next();
				Properties VMProps=(Properties)rawDetail.get(Key);
				
				String IDEControllerName = VMProps.getProperty("Name");
				String ReadBytesPersec_rw = VMProps.getProperty("ReadBytesPersec");
				String ReadSectorsPersec_rw = VMProps.getProperty("ReadSectorsPersec");
				String WriteBytesPersec_rw = VMProps.getProperty("WriteBytesPersec");
				String WrittenSectorsPersec_rw = VMProps.getProperty("WrittenSectorsPersec");
				
				VirtualIDEController.append(IDEControllerName);
				VirtualIDEController.append("\t");
				VirtualIDEController.append("|");
				
				VirtualIDEController.append(ReadBytesPersec_rw);
				VirtualIDEController.append("\t");
				VirtualIDEController.append("|");
				
				VirtualIDEController.append(ReadSectorsPersec_rw);
				VirtualIDEController.append("\t");
				VirtualIDEController.append("|");
				
				VirtualIDEController.append(WriteBytesPersec_rw);
				VirtualIDEController.append("\t");
				VirtualIDEController.append("|");
				
				VirtualIDEController.append(WrittenSectorsPersec_rw);
				VirtualIDEController.append("\t");
				VirtualIDEController.append("|");
				
				// The script id is looked up inside the loop, once per controller. All four rate
				// calls in the row share it.
				int scriptID=util.getScriptTableId("Virtual IDE Controller Details");
				double ReadBytesPersec=-1;
				try
				{
					// Each rate call follows one pattern: -1 writes "-", an exception writes "-",
					// and any other value is appended.
					ReadBytesPersec = util.calculatePerformattedValues(scriptID, IDEControllerName, 4197,ReadBytesPersec_rw, resourceid, "4205", dcStartTime, "Hyper-V-Server", "Virtual IDE Controller Details");
					if(ReadBytesPersec==-1)
					{
						VirtualIDEController.append("-");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					VirtualIDEController.append("-");
				}
				if(ReadBytesPersec!=-1){
					VirtualIDEController.append(ReadBytesPersec);
				}
				
				VirtualIDEController.append("\t");
				VirtualIDEController.append("|");
				double ReadSectorsPersec=-1;
				try
				{
					ReadSectorsPersec = util.calculatePerformattedValues(scriptID, IDEControllerName, 4198,ReadSectorsPersec_rw, resourceid, "4205", dcStartTime, "Hyper-V-Server", "Virtual IDE Controller Details");
					if(ReadSectorsPersec==-1)
					{
						VirtualIDEController.append("-");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					VirtualIDEController.append("-");
				}
				if(ReadSectorsPersec!=-1){
					VirtualIDEController.append(ReadSectorsPersec);
				}
				
				VirtualIDEController.append("\t");
				VirtualIDEController.append("|");
				double WriteBytesPersec=-1;
				try
				{
					WriteBytesPersec = util.calculatePerformattedValues(scriptID, IDEControllerName, 4199,WriteBytesPersec_rw, resourceid, "4205", dcStartTime, "Hyper-V-Server", "Virtual IDE Controller Details");
					if(WriteBytesPersec==-1)
					{
						VirtualIDEController.append("-");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					VirtualIDEController.append("-");
				}
				if(WriteBytesPersec!=-1){
					VirtualIDEController.append(WriteBytesPersec);
				}
				
				
				VirtualIDEController.append("\t");
				VirtualIDEController.append("|");
				double WrittenSectorsPersec=-1;
				try
				{
					WrittenSectorsPersec = util.calculatePerformattedValues(scriptID, IDEControllerName, 4200,WrittenSectorsPersec_rw, resourceid, "4205", dcStartTime, "Hyper-V-Server", "Virtual IDE Controller Details");
					if(WrittenSectorsPersec==-1)
					{
						VirtualIDEController.append("-");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					VirtualIDEController.append("-");
				}
				if(WrittenSectorsPersec!=-1){
					VirtualIDEController.append(WrittenSectorsPersec);
				}
				VirtualIDEController.append("\n");
				
			}
		}
		VirtualIDEController.append("<--table  Virtual IDE Controller Details ends-->\n");
		return VirtualIDEController;
	}
	
	/**
	 * Writes legacy virtual network adapter rows with raw and per-second byte counters and
	 * BytesDropped. When a rate call returns -1 without throwing, nothing is written, so that cell
	 * stays empty; only an exception writes "-".
	 */
	public StringBuffer getLegacyNetworkAdapterDetails(Properties props){
		StringBuffer LegacyNetworkInterface = new StringBuffer();
		props.setProperty("scriptfile", "wmiget.vbs");
		String resourceid= props.getProperty("resourceid");
		String wmiquery = "select Name,BytesSentPersec,BytesReceivedPersec,BytesDropped from  Win32_PerfRawData_EthernetPerfProvider_HyperVLegacyNetworkAdapter";
		props.setProperty("command", wmiquery);
		HashMap rawDetail=null;
		try
		{
			rawDetail = util.returnHash(props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Long dcStartTime=Long.parseLong(props.getProperty("dcStartTime"));
		LegacyNetworkInterface.append("<--table Legacy Virtual NetworkAdapter Details starts-->\n");
		LegacyNetworkInterface.append("LegacyNetWorkInterFaceName");
		LegacyNetworkInterface.append("\t");
		LegacyNetworkInterface.append("|");
		
		LegacyNetworkInterface.append("BytesReceivedPersec_rw");
		LegacyNetworkInterface.append("\t");
		LegacyNetworkInterface.append("|");
		
		LegacyNetworkInterface.append("BytesSentPersec_rw");
		LegacyNetworkInterface.append("\t");
		LegacyNetworkInterface.append("|");
		
		LegacyNetworkInterface.append("BytesReceivedPersec");
		LegacyNetworkInterface.append("\t");
		LegacyNetworkInterface.append("|");
		
		LegacyNetworkInterface.append("BytesSentPersec");
		LegacyNetworkInterface.append("\t");
		LegacyNetworkInterface.append("|");
		
		LegacyNetworkInterface.append("BytesDropped");
		LegacyNetworkInterface.append("\n");
		if(rawDetail!=null)
		{
			Iterator it = rawDetail.keySet().iterator();
			while(it.hasNext())
			{
				int Key=(Integer) it.next();
				Properties VMProps=(Properties)rawDetail.get(Key);
				
				String legacyNetworkInterfaceName = VMProps.getProperty("Name");
				
				String bytesReceivedPerSec_Raw=VMProps.getProperty("BytesReceivedPersec");
				LegacyNetworkInterface.append(legacyNetworkInterfaceName);
				LegacyNetworkInterface.append("\t");
				LegacyNetworkInterface.append("|");
				LegacyNetworkInterface.append(bytesReceivedPerSec_Raw);
				LegacyNetworkInterface.append("\t");
				LegacyNetworkInterface.append("|");
				
				String bytesSentPerSec_Raw=VMProps.getProperty("BytesSentPersec");
				LegacyNetworkInterface.append(bytesSentPerSec_Raw);
				LegacyNetworkInterface.append("\t");
				LegacyNetworkInterface.append("|");
				
				int scriptID=util.getScriptTableId("Legacy Virtual NetworkAdapter Details");
				double bytesReceivedPerSec=-1;
				try
				{
					bytesReceivedPerSec = util.calculatePerformattedValues(scriptID, legacyNetworkInterfaceName, 4190,bytesReceivedPerSec_Raw, resourceid, "4194", dcStartTime, "Hyper-V-Server", "Legacy Virtual NetworkAdapter Details");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					LegacyNetworkInterface.append("-");
				}
				if(bytesReceivedPerSec!=-1){
					LegacyNetworkInterface.append(bytesReceivedPerSec);
				}
				LegacyNetworkInterface.append("\t");
				LegacyNetworkInterface.append("|");
				
				
				double bytesSentPersec=-1;
				try
				{
					bytesSentPersec = util.calculatePerformattedValues(scriptID, legacyNetworkInterfaceName, 4191,bytesSentPerSec_Raw, resourceid, "4194", dcStartTime, "Hyper-V-Server", "Legacy Virtual NetworkAdapter Details");
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
					LegacyNetworkInterface.append("-");
				}
				if(bytesSentPersec!=-1){
					LegacyNetworkInterface.append(bytesSentPersec);
				}
				
				LegacyNetworkInterface.append("\t");
				LegacyNetworkInterface.append("|");
				
				
				String bytesDropped=VMProps.getProperty("BytesDropped");
				LegacyNetworkInterface.append(bytesDropped);
				LegacyNetworkInterface.append("\n");
			}
		}
		LegacyNetworkInterface.append("<--table Legacy Virtual NetworkAdapter Details ends-->\n");
		return LegacyNetworkInterface;
	}
	
	
	/**
	 * Writes per-adapter byte and packet counters with their rates for virtual network adapters.
	 * The header ends with an extra separator before the newline, and each row has five values.
	 * rawDetails is used without a null check, so a failed query throws and callMain drops the
	 * table.
	 */
	public StringBuffer GetNetWorkInterface(Properties props)
	{
		StringBuffer HyperVMNetworkInterface = new StringBuffer();
		props.setProperty("scriptfile", "wmiget.vbs");
		String wmiQuery= "Select Name,BytesPersec,BytesReceivedPersec,BytesSentPersec,PacketsPersec "
				+ ",PacketsReceivedPersec ,PacketsSentPerSec from Win32_PerfRawData_NvspNicStats_HyperVVirtualNetworkAdapter ";
		props.setProperty("command", wmiQuery);
		
		HashMap rawDetails=util.returnHash(props);
		String resourceid= props.getProperty("resourceid");
		Long dcStartTime=Long.parseLong(props.getProperty("dcStartTime"));
		HyperVMNetworkInterface.append("<--table VirtualNetworkAdapterDetails starts-->\n");
		HyperVMNetworkInterface.append("NetWorkInterFaceName");
		HyperVMNetworkInterface.append("\t");
		HyperVMNetworkInterface.append("|");
		
		HyperVMNetworkInterface.append("BytesPersec_rw");
		HyperVMNetworkInterface.append("\t");
		HyperVMNetworkInterface.append("|");
		
		HyperVMNetworkInterface.append("BytesPersec");
		HyperVMNetworkInterface.append("\t");
		HyperVMNetworkInterface.append("|");
		
		HyperVMNetworkInterface.append("PacketsPersec_rw");
		HyperVMNetworkInterface.append("\t");
		HyperVMNetworkInterface.append("|");
		
		HyperVMNetworkInterface.append("PacketsPersec");
		HyperVMNetworkInterface.append("\t");
		HyperVMNetworkInterface.append("|");
		HyperVMNetworkInterface.append("\n");
		Iterator it = rawDetails.keySet().iterator();
		while(it.hasNext())
		{
			int Key=(Integer) it.next();
			Properties VMProps=(Properties)rawDetails.get(Key);
			
			String networkInterfaceName = VMProps.getProperty("Name");
			String BytesPerSec_Raw=VMProps.getProperty("BytesPersec");
			
			HyperVMNetworkInterface.append(VMProps.getProperty("Name"));
			HyperVMNetworkInterface.append("\t");
			HyperVMNetworkInterface.append("|");
	
			HyperVMNetworkInterface.append(VMProps.getProperty("BytesPersec"));
			HyperVMNetworkInterface.append("\t");
			HyperVMNetworkInterface.append("|");
			int scriptID=util.getScriptTableId("VirtualNetworkAdapterDetails");
			
			double bytesPerSec=-1;
			try
			{
				// An exception here writes "-" without printing a trace, while the packet rate
				// below does print one.
				bytesPerSec = util.calculatePerformattedValues(scriptID, networkInterfaceName, 4183,BytesPerSec_Raw, resourceid, "4186", dcStartTime, "Hyper-V-Server", "VirtualNetworkAdapterDetails");
				if(bytesPerSec==-1)
				{
					HyperVMNetworkInterface.append("-");
				}
			}
			catch(Exception e)
			{
				HyperVMNetworkInterface.append("-");
			}
			if(bytesPerSec!=-1){
				HyperVMNetworkInterface.append(bytesPerSec);
			}
			
			HyperVMNetworkInterface.append("\t");
			HyperVMNetworkInterface.append("|");
			String packetsPerSec_rw=VMProps.getProperty("PacketsPersec");
			HyperVMNetworkInterface.append(packetsPerSec_rw);
			HyperVMNetworkInterface.append("\t");
			HyperVMNetworkInterface.append("|");
			
			double packetsPerSec=-1;
			try
			{
				packetsPerSec = util.calculatePerformattedValues(scriptID, networkInterfaceName, 4184,packetsPerSec_rw, resourceid, "4186", dcStartTime, "Hyper-V-Server", "VirtualNetworkAdapterDetails");
				if(packetsPerSec==-1)
				{
					HyperVMNetworkInterface.append("-");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				HyperVMNetworkInterface.append("-");
			}
			if(packetsPerSec!=-1){
				HyperVMNetworkInterface.append(packetsPerSec);
			}
			
			HyperVMNetworkInterface.append("\n");
		}	
		HyperVMNetworkInterface.append("<--table  VirtualNetworkAdapterDetails ends-->\n");
		return HyperVMNetworkInterface;
	}
	
	/**
	 * Runs cpucore.vbs with no query and parses its text output. The first three lines are
	 * skipped, and each later line is split on "^" into seven fields. For example,
	 * "0^12^5^7^0^88^1500" becomes "0\t|12\t|5\t|7\t|0\t|88\t|1500". A line with fewer than seven
	 * fields throws, and callMain then loses the whole CPU table.
	 */
	private StringBuffer  getHyperVCpuCoreDetails(Properties props){
		StringBuffer cpuCoreDetails = new StringBuffer();
		String hostName = props.getProperty("HostName");
		String userName = props.getProperty("UserName");
		String password = props.getProperty("Password");
		String fileName = "cpucore.vbs";

		WMIUtil wmiUtil = new WMIUtil();
		String coreDetails = wmiUtil.execute(hostName, userName, password, null, new Vector(), fileName);

		cpuCoreDetails.append("<--table CPU starts-->\n");
		cpuCoreDetails.append("CoreName\t|CpuUtil\t|UserTime\t|SystemTime\t|IOWaitTime\t|IdleTime\t|InterruptsPerSec\n");
		String[] coreList = coreDetails.split("\n");
		for (int i = 3; i < coreList.length; i++) {
			String[] coreInfo = coreList[i].split("\\^");
			cpuCoreDetails.append(String.format("%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\n", coreInfo[0], coreInfo[1], coreInfo[2], coreInfo[3], coreInfo[4], coreInfo[5], coreInfo[6]));
		}
		cpuCoreDetails.append("<--table CPU ends-->\n");
		
		return cpuCoreDetails;
	}

	/**
	 * Reads the manufacturer and the first processor properties returned by getData and writes
	 * them as key=value lines, using "" for any missing value. Storing hardwareManufacturer here
	 * is what lets the later hardware tables choose vendor or standard classes.
	 */
	private StringBuffer getHostConfigurationDetails(Properties props){
		StringBuffer hostConfiguration = new StringBuffer();
		String hostName = props.getProperty("HostName");
		String userName = props.getProperty("UserName");
		String password = props.getProperty("Password");
		String fileName = "wmiget.vbs";

		String wmiQuery = "select Manufacturer from Win32_ComputerSystem";
		Properties motherBoardDetails = wmiDataCollector.getData(hostName, userName, password, wmiQuery, new Vector(), fileName, true);

		this.hardwareManufacturer = motherBoardDetails.getProperty("Manufacturer", "");
		hostConfiguration.append("Manufacturer=" + this.hardwareManufacturer + "\n");

		wmiQuery = "select Name,MaxClockSpeed,Manufacturer,Caption from Win32_Processor";
		Properties processorDetails = wmiDataCollector.getData(hostName, userName, password, wmiQuery, new Vector(), fileName, true);
		hostConfiguration.append("CPUName=" + processorDetails.getProperty("Name", "") + "\n");
		hostConfiguration.append("MaxClockSpeed=" + processorDetails.getProperty("MaxClockSpeed", "") + "\n");
		hostConfiguration.append("CPUManufacturer=" + processorDetails.getProperty("Manufacturer", "") + "\n");
		hostConfiguration.append("CPUCaption=" + processorDetails.getProperty("Caption", "") + "\n");

		return hostConfiguration;
	}

	/**
	 * Builds a separate Properties object holding only the credentials and scriptfile, so the
	 * hardware queries do not touch the caller's props. It then appends six tables in a fixed
	 * order: Power, Fan, Temperature, Processor, Memory and Disk. A null host, user or password
	 * makes setProperty throw, since Properties rejects null values.
	 */
	private StringBuffer getHostHardwareDetails(Properties props){
		StringBuffer hostHardwareDetails = new StringBuffer();
		String hostName = props.getProperty("HostName");
		String userName = props.getProperty("UserName");
		String password = props.getProperty("Password");
		String fileName = "wmiget.vbs";

		Properties hostProps = new Properties();
		hostProps.setProperty("HostName", hostName);
		hostProps.setProperty("UserName", userName);
		hostProps.setProperty("Password", password);
		hostProps.setProperty("scriptfile", fileName);
		
		// Translates numeric status codes into labels for the power, fan and temperature tables.
		// Codes not in the map pass through unchanged: "3" becomes "Degraded", while "5" or a text
		// status such as "OK" stays as it is.
		HashMap operationalStatus = new HashMap();
		operationalStatus.put("0", "Unknown");
		operationalStatus.put("2", "OK");
		operationalStatus.put("3", "Degraded");
		operationalStatus.put("6", "Error");

		StringBuffer powerDetails = getHostHardwarePowerDetails(hostProps, operationalStatus);
		hostHardwareDetails.append(powerDetails);

		StringBuffer fanDetails = getHostHardwareFanDetails(hostProps, operationalStatus);
		hostHardwareDetails.append(fanDetails);

		StringBuffer tempDetails = getHostHardwareTempDetails(hostProps, operationalStatus);
		hostHardwareDetails.append(tempDetails);

		StringBuffer processorDetails = getHostHardwareProcessorDetails(hostProps);
		hostHardwareDetails.append(processorDetails);

		StringBuffer memoryDetails = getHostHardwareMemoryDetails(hostProps);
		hostHardwareDetails.append(memoryDetails);

		StringBuffer diskDetails = getHostHardwareDiskDetails(hostProps);
		hostHardwareDetails.append(diskDetails);

		return hostHardwareDetails;
	}

	/**
	 * Reads Win32_Battery by default. When the manufacturer contains HP_HARDWARE, it reads the
	 * vendor power-supply class in root\hpq instead and maps DeviceID, TotalOutputPower and
	 * OperationalStatus into the same three output columns.
	 */
	private StringBuffer getHostHardwarePowerDetails(Properties hostProps, HashMap operationalStatus){
		StringBuffer hostHardwarePowerDetails = new StringBuffer();

		Vector v = new Vector();
		String PowerName = "Name";
		String PowerVolt = "DesignVoltage";
		String PowerStatus = "Status";
		String wmiQuery = "select Name,DesignVoltage,Status from Win32_Battery";
	
		if(this.hardwareManufacturer.contains(HP_HARDWARE)){
			PowerName = "DeviceID";
			PowerVolt = "TotalOutputPower";
			PowerStatus = "OperationalStatus";
			// The "namespace" prefix works together with root\hpq in the vector given to
			// returnHash, the same convention getHostDetails uses.
			wmiQuery = "namespace select DeviceID,TotalOutputPower,OperationalStatus from HP_PowerSupply";
			v.add("root\\hpq");
		}
		
		HashMap powerDetails = null;

		hostProps.setProperty("command", wmiQuery);
		try
		{
			// A failed query leaves powerDetails null, so the table is written with its header
			// only.
			powerDetails = util.returnHash(hostProps, v);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		hostHardwarePowerDetails.append("<--table Power starts-->\n");
		hostHardwarePowerDetails.append("Name" + "\t|" + "DesignVoltage" + "\t|" + "Status\n");
		
		if (powerDetails != null) {
			Iterator it = powerDetails.keySet().iterator();
			while(it.hasNext()){
				int key = (Integer) it.next();
				Properties hardProps = (Properties) powerDetails.get(key);
				String name = hardProps.getProperty(PowerName, "");
				String designVoltage = hardProps.getProperty(PowerVolt, "");
				String status = hardProps.getProperty(PowerStatus, "");
				status = (String) operationalStatus.getOrDefault(status, status);

				hostHardwarePowerDetails.append(String.format("%s\t|%s\t|%s\n", name, designVoltage, status));
			}
		}
		hostHardwarePowerDetails.append("<--table Power ends-->\n");

		return hostHardwarePowerDetails;
	}

	/**
	 * Uses the same vendor switch as the power table. Win32_Fan Name and Status become DeviceID
	 * and OperationalStatus from the vendor fan class, and either status is translated through
	 * operationalStatus.
	 */
	private StringBuffer getHostHardwareFanDetails(Properties hostProps, HashMap operationalStatus){
		StringBuffer hostHardwareFanDetails = new StringBuffer();

		Vector v = new Vector();
		String FanName = "Name";
		String FanStatus = "Status";
		String wmiQuery = "select Name,Status from Win32_Fan";

		if(this.hardwareManufacturer.contains(HP_HARDWARE)){
			FanName = "DeviceID";
			FanStatus = "OperationalStatus";
			wmiQuery = "namespace select DeviceID,OperationalStatus from HP_Fan";
			v.add("root\\hpq");
		}
		
		HashMap fanDetails = null;

		hostProps.setProperty("command", wmiQuery);
		try
		{
			fanDetails = util.returnHash(hostProps, v);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		hostHardwareFanDetails.append("<--table Fan starts-->\n");
		hostHardwareFanDetails.append("Name" + "\t|" + "Status\n");
		
		if (fanDetails != null) {
			Iterator it = fanDetails.keySet().iterator();
			while(it.hasNext()){
				int key = (Integer) it.next();
				Properties hardProps = (Properties) fanDetails.get(key);
				String name = hardProps.getProperty(FanName, "");
				String status = hardProps.getProperty(FanStatus, "");
				status = (String) operationalStatus.getOrDefault(status, status);

				hostHardwareFanDetails.append(String.format("%s\t|%s\n", name, status));
			}
		}
		hostHardwareFanDetails.append("<--table Fan ends-->\n");

		return hostHardwareFanDetails;
	}

	/**
	 * Uses the same vendor switch again. Win32_TemperatureProbe Description and Status become
	 * DeviceID and OperationalStatus from the vendor numeric sensor class.
	 */
	private StringBuffer getHostHardwareTempDetails(Properties hostProps, HashMap operationalStatus){
		StringBuffer hostHardwareTempDetails = new StringBuffer();

		Vector v = new Vector();
		String TempName = "Description";
		String TempStatus = "Status";
		String wmiQuery = "select Description,Status from Win32_TemperatureProbe";

		if(this.hardwareManufacturer.contains(HP_HARDWARE)){
			TempName = "DeviceID";
			TempStatus = "OperationalStatus";
			wmiQuery = "namespace select DeviceID,OperationalStatus from HP_NumericSensor";
			v.add("root\\hpq");
		}
	
		HashMap tempDetails = null;

		hostProps.setProperty("command", wmiQuery);
		try
		{
			tempDetails = util.returnHash(hostProps, v);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		hostHardwareTempDetails.append("<--table Temperature starts-->\n");
		hostHardwareTempDetails.append("Description" + "\t|" + "Status\n");
		
		if (tempDetails != null) {
			Iterator it = tempDetails.keySet().iterator();
			while(it.hasNext()){
				int key = (Integer) it.next();
				Properties hardProps = (Properties) tempDetails.get(key);
				String description = hardProps.getProperty(TempName, "");
				String status = hardProps.getProperty(TempStatus, "");
				status = (String) operationalStatus.getOrDefault(status, status);

				hostHardwareTempDetails.append(String.format("%s\t|%s\n", description, status));
			}
		}
		hostHardwareTempDetails.append("<--table Temperature ends-->\n");

		return hostHardwareTempDetails;
	}

	/**
	 * Writes one row per Win32_Processor instance with seven attributes, using "" for any missing
	 * value. There is no vendor variant and no status translation.
	 */
	private StringBuffer getHostHardwareProcessorDetails(Properties hostProps){
		StringBuffer hostHardwareProcessorDetails = new StringBuffer();
		String wmiQuery = "select Name,CurrentClockSpeed,CurrentVoltage,NumberOfCores,Status,NumberOfLogicalProcessors,SocketDesignation from Win32_Processor";
		
		HashMap processorDetails = null;

		hostProps.setProperty("command", wmiQuery);
		try
		{
			processorDetails = util.returnHash(hostProps);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		hostHardwareProcessorDetails.append("<--table Processor starts-->\n");
		hostHardwareProcessorDetails.append("Name" + "\t|" + "CurrentClockSpeed" + "\t|" + "CurrentVoltage" + "\t|" + "NumberOfCores" + "\t|" + "NumberOfLogicalProcessors" + "\t|" + "Status" + "\t|" + "SocketDesignation\n");
		
		if (processorDetails != null) {
			Iterator it = processorDetails.keySet().iterator();
			while(it.hasNext()){
				int key = (Integer) it.next();
				Properties hardProps = (Properties) processorDetails.get(key);
				String name = hardProps.getProperty("Name", "");
				String currentClockSpeed = hardProps.getProperty("CurrentClockSpeed", "");
				String currentVoltage = hardProps.getProperty("CurrentVoltage", "");
				String numberOfCores = hardProps.getProperty("NumberOfCores", "");
				String numberOfLogicalProcessors = hardProps.getProperty("NumberOfLogicalProcessors", "");
				String status = hardProps.getProperty("Status", "");
				String socketDesignation = hardProps.getProperty("SocketDesignation", "");

				hostHardwareProcessorDetails.append(String.format("%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\n", name, currentClockSpeed, currentVoltage, numberOfCores, numberOfLogicalProcessors, status, socketDesignation));
			}
		}
		hostHardwareProcessorDetails.append("<--table Processor ends-->\n");

		return hostHardwareProcessorDetails;
	}

	/**
	 * Writes each memory module's tag, capacity and speed.
	 */
	private StringBuffer getHostHardwareMemoryDetails(Properties hostProps){
		StringBuffer hostHardwareMemoryDetails = new StringBuffer();
		String wmiQuery = "select Tag,Capacity,Speed from Win32_PhysicalMemory";
		
		HashMap memoryDetails = null;

		hostProps.setProperty("command", wmiQuery);
		try
		{
			memoryDetails = util.returnHash(hostProps);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		hostHardwareMemoryDetails.append("<--table Memory starts-->\n");
		hostHardwareMemoryDetails.append("Tag" + "\t|" + "Capacity" + "\t|" + "Speed\n");
		
		if (memoryDetails != null) {
			Iterator it = memoryDetails.keySet().iterator();
			double bytesTogb = 1073741824.0;
			while(it.hasNext()){
				int key = (Integer) it.next();
				Properties hardProps = (Properties) memoryDetails.get(key);
				String tag = hardProps.getProperty("Tag", "");
				// Capacity is converted from bytes to GiB and written through %s. For example,
				// 17179869184 becomes 16.0, and a missing Capacity becomes 0.0.
				double capacity = Double.parseDouble(hardProps.getProperty("Capacity", "0.0"))/bytesTogb;
				String speed = hardProps.getProperty("Speed", "");

				hostHardwareMemoryDetails.append(String.format("%s\t|%s\t|%s\n", tag, capacity, speed));
			}
		}
		hostHardwareMemoryDetails.append("<--table Memory ends-->\n");

		return hostHardwareMemoryDetails;
	}

	/**
	 * Writes each disk drive as DeviceID and Model joined by a backslash, with its size in GiB and
	 * its status. For example, DeviceID "D0" and Model "M" give "D0\M".
	 */
	private StringBuffer getHostHardwareDiskDetails(Properties hostProps){
		StringBuffer hostHardwareDiskDetails = new StringBuffer();
		String wmiQuery = "select DeviceID,Model,Size,Status from Win32_DiskDrive";
		
		HashMap diskDetails = null;

		hostProps.setProperty("command", wmiQuery);
		try
		{
			diskDetails = util.returnHash(hostProps);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		hostHardwareDiskDetails.append("<--table Disk starts-->\n");
		hostHardwareDiskDetails.append("Model" + "\t|" + "Size" + "\t|" + "Status\n");
		
		if (diskDetails != null) {
			Iterator it = diskDetails.keySet().iterator();
			double bytesTogb = 1073741824.0;
			while(it.hasNext()){
				int key = (Integer) it.next();
				Properties hardProps = (Properties) diskDetails.get(key);
				String model = hardProps.getProperty("Model", "");
				String deviceID = hardProps.getProperty("DeviceID", "");
				model = deviceID + "\\" + model;

				// Size is converted from bytes to GiB. For example, 536870912000 becomes 500.0,
				// and a missing Size becomes 0.0.
				double size = Double.parseDouble(hardProps.getProperty("Size", "0.0"))/bytesTogb;
				String status = hardProps.getProperty("Status", "");

				hostHardwareDiskDetails.append(String.format("%s\t|%s\t|%s\n", model, size, status));
			}
		}
		hostHardwareDiskDetails.append("<--table Disk ends-->\n");

		return hostHardwareDiskDetails;
	}

}
