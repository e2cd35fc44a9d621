/*
 * Collects one monitoring poll of a Hyper-V host over WMI and renders it as newline-separated text
 * made of key=value lines plus marker-delimited table and child-resource blocks. callMain first
 * runs CheckAuthentication and returns only error lines if it fails. Otherwise it stores the
 * credentials and version in fields and calls the host, configuration, VM, CPU, memory, network,
 * disk, switch, storage, adapter, IDE, service, core and hardware collectors in turn, each
 * appending to one StringBuffer. Instance fields carry state between these steps: credentials,
 * version, logicalProcessors and hardwareManufacturer. previous_value and oldData carry raw
 * counters between polls, kept per resource id in the static lastCollectionData.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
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
import java.util.Vector;

/**
 * One instance serves both the discovery contract (discover) and the collection contract
 * (callMain). Several collectors read fields that earlier collectors write, so the call order
 * inside callMain matters.
 */
public class HyperVHostDataCollector implements CustomDCInf, DiscoveryInterface {
    
    /**
     * Held as text. getHostConfigurationDetails or getValuesForList overwrites it, and
     * getCPUDetails passes it as the command to the CPU script. It stays "0" if the configuration
     * step fails before reaching the hypervisor query.
     */
    String logicalProcessors= "0";
    
    /**
     * Set to "True" only when the AddVMS property equals "2". It chooses between the two
     * child-resource layouts in returnVMDetails. Nothing in this class sets it back, so it stays
     * "True" for the rest of this instance's life.
     */
    String isVMMonitoringSupported = "False";
    /**
     * Replaced by the Version property on each poll. The values "2012", "2016" and "2019" select
     * the v2 namespace in getHostDetails, and the version also selects which service list
     * getHyperVServerServices checks.
     */
    String version = "2008";
    /**
     * Shared collector used by getHostDetails, the memory query, getHostConfigurationDetails and
     * getValuesForList. CheckAuthentication and getHyperVServerServices create their own
     * instances.
     */
    WMIDataCollector wl = new WMIDataCollector();
    
    /**
     * Evaluates arithmetic over properties of a WMI class; the memory figures are built through
     * it.
     */
    public ExpressionEvaluator ee = new ExpressionEvaluator();
    HyperVUtil util = new HyperVUtil();
    
    /**
     * Static, so it is shared by every instance. It maps the resource id, boxed from an int, to
     * the raw-counter map of that resource's last poll, or to null after a failed authentication.
     */
    public static HashMap lastCollectionData = new HashMap();
    /**
     * Raw counters gathered during the current poll. callMain replaces it with a fresh map at the
     * start of each authenticated poll and stores it into lastCollectionData at the end, where it
     * becomes the next poll's oldData.
     */
    HashMap previous_value=new HashMap();
    
    /**
     * The map the previous poll stored for this resource, loaded before any collector runs. It is
     * null on the first poll and after a failed one, and then rate lines that depend on it are
     * skipped.
     */
    HashMap oldData=new HashMap();
    /**
     * Filled by getHostConfigurationDetails. The power, fan and temperature steps read it later in
     * the same poll to choose their query.
     */
    private String hardwareManufacturer = "";
    /**
     * Substring looked for in the manufacturer. When it is present, the hardware steps query
     * classes in the root\hpq namespace instead of the standard Win32 classes.
     */
    private static final String HP_HARDWARE = "HP";
    /**
     * Runs one WMI query for the MSVM_ComputerSystem entry whose Name equals the hostname field,
     * so callMain must set that field first. It appends the timing line and, when present, the
     * HostName and HostDescription lines. Any exception is printed and swallowed, so callMain
     * carries on with the next collector.
     */
    public void getHostDetails(Properties props, StringBuffer hostDetails) {

        try {
          String wmiClass = "MSVM_ComputerSystem";
          String filename = "wmiget.vbs";
          String namespace = "Root\\virtualization";
          // Only these three versions use the v2 namespace. Every other value, including the
          // default "2008", keeps the original namespace.
          if(version!= null && (version.equals("2012") || version.equals("2016") || version.equals("2019") )){
              namespace = "Root\\virtualization\\v2";
          }
          Vector args=new Vector();
          args.add(namespace);
          // The query text begins with the word namespace, and the namespace itself travels in
          // args; the root\hpq hardware queries use the same pattern.
          String wmiquery="namespace select ElementName,Caption,Description,EnabledState,HealthState from "+wmiClass+" where  Name='"+hostname+"'";

          // props is the same object every later collector writes to, so these keys are
          // overwritten by the next step.
          props.setProperty("scriptfile",filename);
          props.setProperty("command",wmiquery);
          long initTime = System.currentTimeMillis();
          Properties output=wl.getData(hostname,username,password,wmiquery,args,filename,true);
          // Round-trip time of the WMI call in milliseconds; for example, a start of 1000 and an
          // end of 1350 gives script_responsetime=350.
          long respTime = System.currentTimeMillis()-initTime;
          hostDetails.append("script_responsetime="+respTime+"\n");
          if(output!=null){
              if(output.getProperty("ElementName") != null){
                  hostDetails.append("HostName="+output.getProperty("ElementName")+"\n");
              }
              if(output.getProperty("Description") != null){
                  hostDetails.append("HostDescription="+output.getProperty("Description")+"\n");
              }
          }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
      
    }
    
    /**
     * Builds the memory lines in three independent try blocks, so a failure in one block loses
     * only its own lines. The text is returned under the single key "toappend". The expressions
     * divide kilobyte values from Win32_OperatingSystem by 1024 to get megabytes. For example,
     * TotalVisibleMemorySize 8388608 and FreePhysicalMemory 2097152 give MemoryUtilization 75.0
     * and MemoryUsed 6144.0.
     */
    public HashMap getHyperVMemoryDetails(Properties props) {
        HashMap toAppendExpression=new HashMap();
        StringBuffer toappend=new StringBuffer();
         try{
             double ExpValue = 0;
             String wmiClass = "Win32_OperatingSystem";
             String wmiCond = null;
             // Percentage of visible memory in use: (total - free) / total * 100.
             String expression = "(((TotalVisibleMemorySize-FreePhysicalMemory)/TotalVisibleMemorySize)*100)";
             ExpValue = ee.EvaluateExp(expression,wmiClass,wmiCond, props);
             double UsedMemory = 0;
             expression ="((TotalVisibleMemorySize-FreePhysicalMemory)/1024)";
             UsedMemory = ee.EvaluateExp(expression,wmiClass,wmiCond, props);
             toappend.append("MemoryUtilization="+ExpValue+"\n");  
             toappend.append("MemoryUsed="+UsedMemory+"\n");
            }
            catch(Exception e){
                AMLog.debug("<--- this exception in datacollection of FreeSpace--->");
                e.printStackTrace();
            }
            try {
                String wmiClass = "Win32_OperatingSystem";
                String expression = "((TotalVirtualMemorySize)/1024)";
                String wmiCond = null;
                // Total virtual memory in megabytes; for example, 10240000 KB gives 10000.0.
                double TotalSwapMemory = ee.EvaluateExp(expression,wmiClass,wmiCond, props);
                toappend.append("TotalSwapMemoryHyperVHost="+TotalSwapMemory+"\n");
            }
            catch(Exception exc) {
               exc.printStackTrace();
            }
            try {
                String expression= "((TotalVirtualMemorySize-FreeVirtualMemory)/1024)";
                String wmiClass="Win32_OperatingSystem";
                String wmiCond=null;
                double SwapMemory=ee.EvaluateExp(expression,wmiClass,wmiCond, props);	
                // For example, a total of 10000000 and free virtual memory of 4000000 give
                // SwapMemoryUtilization 60.0.
                expression= "(((TotalVirtualMemorySize-FreeVirtualMemory)/TotalVirtualMemorySize)*100)";
                double SwapMemoryUtilization = ee.EvaluateExp(expression,wmiClass,wmiCond, props);
                toappend.append("SwapMemoryUtilization="+SwapMemoryUtilization+"\n");
                toappend.append("SwapMemoryUsed="+SwapMemory+"\n");
                
                wmiClass = "Win32_PerfRawData_PerfOS_Memory";
                expression= "(AvailableMBytes)";
                // AvailableMBytes is already in megabytes, so no division is applied.
                double FreePhysicalMemory = ee.EvaluateExp(expression,wmiClass,wmiCond, props);
                toappend.append("FreePhysicalMemory="+FreePhysicalMemory+"\n");
                String wmiquery    ="select PagesPersec from Win32_PerfRawData_PerfOS_Memory";
                String filename    ="wmiget.vbs";
                // PagesPersec is fetched raw because its rate can only be derived by comparing
                // with the value from the previous poll.
                Properties output  =wl.getData(hostname,username,password,wmiquery,new Vector(),filename,true);
                if(output.getProperty("PagesPersec") != null){
                    // Saved under "PagesPersec_rw" so the next poll can find it through oldData.
                    this.previous_value.put("PagesPersec_rw",output.getProperty("PagesPersec"));
                }
                // On the first poll oldData is null and no PagesPersec line is written.
                if(oldData != null){
                    Properties oldValueProps = util.getPreviousValueProps(oldData,"PagesPersec_rw");
                    // dcStartTime must already be in props; callMain sets it before calling this
                    // method. Without it, parseLong throws and the catch below drops the
                    // PagesPersec line.
                    long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
                    // Combines the previous raw value, the current raw value and this poll's start
                    // time into the per-second figure.
                    String pagesPerSec = util.calculatePerformattedValues(oldValueProps,output.getProperty("PagesPersec"),Long.valueOf(dcStartTime))+"";
                    toappend.append("PagesPersec="+pagesPerSec+"\n");
                } 
            }
            catch(Exception e) {
              e.printStackTrace();
            }
            toAppendExpression.put("toappend",toappend.toString());
            return toAppendExpression;
    }
      
    
    /**
     * Maps VMID to display name. returnVMDetails fills it and handleVMMigration receives it at the
     * end of callMain. Entries added by earlier polls of this instance remain in it.
     */
    HashMap<String, String> vmNameUUIDMap = new HashMap<String, String>();
    public static Hashtable missingVMsHash = new Hashtable();
    /**
     * Entry point for one poll. It authenticates and, on failure, returns error lines and stores
     * null as this resource's baseline. On success it stamps dcStartTime, resets previous_value,
     * copies credentials, version and the VM flag into fields, and loads oldData. It then runs the
     * collectors in an order that satisfies their field dependencies and saves previous_value for
     * the next poll.
     */
    @Override
    public String callMain(Properties props) {

        // Taken before authentication. It ends up as maxCollectionTime in the stored baseline.
        long collectionTime = System.currentTimeMillis();
       StringBuffer HyperVHostData = new StringBuffer();
       String avaialability = "0";
       // resourceid must be numeric. This parse sits outside any try, so a bad value makes
       // callMain throw.
       int resID = Integer.parseInt(props.getProperty("resourceid"));
       // The result always carries an authentication property; only the value "failed" takes the
       // early-return branch.
       Properties authProps = CheckAuthentication(props);
       if (authProps.getProperty("authentication") != null) {
           if(authProps.getProperty("authentication").equalsIgnoreCase("failed")) {
               // The availability property is present only for the error kinds CheckAuthentication
               // classifies, so generic errors emit no script_availability line.
               if(authProps.getProperty("availability") != null){
                   HyperVHostData.append("script_availability="+authProps.getProperty("availability")+"\n");
               }
               HyperVHostData.append("script_message="+authProps.getProperty("error")+"\n");
               HyperVHostData.append("script_code=error"+"\n");
               HyperVHostData.append("custom_dc_error_message="+authProps.getProperty("error")+"\n");
               HyperVHostData.append("custom_dc_error_code=error"+"\n");
               // Timeouts skip the health lines. Any other failure marks script_health=1 with the
               // error text.
               if(!(authProps.getProperty("error").contains("Script execution time was exceeded"))){
                   HyperVHostData.append("script_health=1").append("\n");
                   HyperVHostData.append("script_health_message=").append(authProps.getProperty("error")).append("\n");
               }
               // Storing null makes the next poll start with no baseline, so no rate is computed
               // across the failed interval.
               previous_value = null;
               lastCollectionData.put(resID,previous_value);
               return HyperVHostData.toString();
               
           }
       }
       String availmess = "HyperV Host is Running";
       // Collectors such as getNetworkDetails and getDiskDetails parse this value with
       // Long.parseLong, so it must be set before they run.
       long dcStartTime = System.currentTimeMillis();
       props.setProperty("dcStartTime", dcStartTime+"");
       // A fresh map keeps this poll's raw counters separate from the baseline read into oldData.
       previous_value = new HashMap();
       // getHostDetails and the PagesPersec query in getHyperVMemoryDetails read these fields, so
       // they must be assigned before those calls.
       this.hostname = props.getProperty("HostName");
       this.username = props.getProperty("UserName");
       this.password = props.getProperty("Password");
      
       if(props.getProperty("AddVMS")!=null) {
           String  AddVMs = props.getProperty("AddVMS");
           if(AddVMs.equalsIgnoreCase("2")){
               isVMMonitoringSupported = "True";
           }
       }
       if(props.getProperty("Version")!=null) {
           version = props.getProperty("Version");
       }
        // Looked up with the same boxed resID used when storing, so this finds the previous poll's
        // map.
        oldData = (HashMap)lastCollectionData.get(resID);        
       getHostDetails(props,HyperVHostData);
       // Must run before getCPUDetails, which needs logicalProcessors, and before
       // getHostHardwareDetails, which needs hardwareManufacturer.
       getHostConfigurationDetails(props, HyperVHostData);
       try
       {
      // returnVMDetails passes props to util.returnHash, which takes its script name from this
      // key.
      props.setProperty("scriptfile", "hypervvmdetails.vbs");
      StringBuffer vmDetails = returnVMDetails(props);
      HyperVHostData.append(vmDetails);
       }
       catch(Exception exc)
       {
      exc.printStackTrace();
       }
       getCPUDetails(props,HyperVHostData);
       HashMap MemProps = getHyperVMemoryDetails(props);
       String MemValues = (String)MemProps.get("toappend");
       HyperVHostData.append(MemValues+"\n");
       // An authenticated poll always reports script_availability=0 with the running message.
       HyperVHostData.append("script_availability="+avaialability+"\n");
       HyperVHostData.append("script_message="+availmess+"\n");
       getNetworkDetails(props, HyperVHostData);
       getDiskDetails(props, HyperVHostData);
       getDiskSpaceDetails(props, HyperVHostData);
       getVirtualSwitchDetails(props,HyperVHostData);
       getVirtualStorageDetails(props, HyperVHostData);
       getLegacyNetworkAdapterDetails(props,HyperVHostData);
       GetNetWorkInterface(props,HyperVHostData);
       getVirtualIDEControllerDetails(props,HyperVHostData);
	   // The services, cores and hardware sections each have their own try, so an exception in one
	   // still leaves the others' tables in the output.
	   try{
       HyperVHostData.append(getHyperVServerServices(props));
	   }catch(Exception e){e.printStackTrace();}
	   
       try {
    	   StringBuffer cpuCoreDetails = this.getHyperVCpuCoreDetails(props);
           HyperVHostData.append(cpuCoreDetails);
       }
       catch(Exception e) { e.printStackTrace(); }
       
       try {
    	   StringBuffer hostHardwareDetails = this.getHostHardwareDetails(props);
           HyperVHostData.append(hostHardwareDetails);
       }
       catch(Exception e) { e.printStackTrace(); }
       
       try{
        // Runs after returnVMDetails has filled vmNameUUIDMap for this poll. A failure here is
        // printed and does not stop the return.
        HyperVUtil.handleVMMigration(vmNameUUIDMap, resID, "HyperVVirtualMachine", 4101, 4215);
       }catch(Exception exc)
       {
       	exc.printStackTrace();
       }
      // Stored inside the baseline so the next poll's oldData also carries this poll's start time.
      previous_value.put("maxCollectionTime", collectionTime);
      lastCollectionData.put(resID, previous_value);
      return HyperVHostData.toString();
    }
    /**
     * Builds a table of the services expected for the current version. It queries the host's
     * running services once and marks each expected service Running with availability 1, or
     * Stopped with 0. If the query reports an error, only the header and end marker are returned.
     */
    private StringBuffer getHyperVServerServices(Properties props){
    	StringBuffer serviceTable = new StringBuffer();
        WMIDataCollector wl = new WMIDataCollector();
        try {
            serviceTable.append("<--table HyperVSystemServices starts-->\n");
            serviceTable.append("ServiceName\t|ServiceStatus\t|custom_row_availability\t|custom_row_message\n");
            String host=props.getProperty("HostName");
            String username=props.getProperty("UserName");
            String password=props.getProperty("Password");
            Hashtable serviceslist = new Hashtable();
             
            // 2016 and 2019 share a ten-service list, and 2019 adds HvHost for eleven. 2012 checks
            // seven services, and any other version checks three.
            if ("2016".equals(version) || "2019".equals(version)) {

                serviceslist.put("vmicheartbeat", FormatUtil.getString("Hyper-V Heartbeat Service"));
                serviceslist.put("vmickvpexchange",FormatUtil.getString("Hyper-V Data Exchange Service"));
                serviceslist.put("vmicrdv", FormatUtil.getString("Hyper-V Remote Desktop Virtualization Service"));
                serviceslist.put("vmicshutdown",FormatUtil.getString("Hyper-V Guest Shutdown Service"));
                serviceslist.put("vmictimesync",FormatUtil.getString("Hyper-V Time Synchronization Service"));
                serviceslist.put("vmicvss", FormatUtil.getString("Hyper-V Volume Shadow Copy Requestor"));
                serviceslist.put("vmms", FormatUtil.getString("Hyper-V Virtual Machine Management"));
                serviceslist.put("vmcompute", FormatUtil.getString("Hyper-V Host Compute Service"));
                serviceslist.put("vmicguestinterface", FormatUtil.getString("Hyper-V Guest Service Interface"));
                serviceslist.put("vmicvmsession", FormatUtil.getString("Hyper-V PowerShell Direct Service"));               
                if ("2019".equals(version)) {
                	 serviceslist.put("HvHost", FormatUtil.getString("HV Host Service"));
				}
            }
            else if("2012".equals(version)){
                serviceslist.put("vmicheartbeat", FormatUtil.getString("Hyper-V Heartbeat Service"));
                serviceslist.put("vmickvpexchange",FormatUtil.getString("Hyper-V Data Exchange Service"));
                serviceslist.put("vmicrdv", FormatUtil.getString("Hyper-V Remote Desktop Virtualization Service"));
                serviceslist.put("vmicshutdown",FormatUtil.getString("Hyper-V Guest Shutdown Service"));
                serviceslist.put("vmictimesync",FormatUtil.getString("Hyper-V Time Synchronization Service"));
                serviceslist.put("vmicvss", FormatUtil.getString("Hyper-V Volume Shadow Copy Requestor"));
                serviceslist.put("vmms", FormatUtil.getString("Hyper-V Virtual Machine Management"));
            }else{
                 serviceslist.put("vhdsvc",FormatUtil.getString("Hyper-V Image Management Service"));
                 serviceslist.put("nvspwmi", FormatUtil.getString("Hyper-V Networking Management Service"));
                 serviceslist.put("vmms", FormatUtil.getString("Hyper-V Virtual Machine Management"));
            }
            
            Hashtable services = new Hashtable();
            // The query string is both the command key and the lookup key for the result vector
            // read below, so the two strings must match exactly.
            services.put("Select Name from Win32_Service WHERE State = 'Running'", new Vector());
            Hashtable runningservices = wl.executeCommands(host,username,password,services,new Vector(),"wmiget.vbs");
            System.out.println("runningService=="+runningservices);
           String error=(String)runningservices.get("ErrorMsg");
        	// When the query reports an error, the table is closed with no rows.
        	if (error !=null){
              System.out.println("Error in getting services for Active Directory running in "+host+" is "+error);
              Properties p = new Properties();
              p.setProperty("availability", "1");
              p.setProperty("error", error);
              serviceTable.append("<--table HyperVSystemServices ends-->\n");
              return serviceTable;
            }
          Vector servicesvector = (Vector)runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
            // Hashtable key order is unspecified, so the row order can differ between polls.
            Enumeration enum1 = serviceslist.keys();
            while(enum1.hasMoreElements())
            {
              String servicename = (String)enum1.nextElement();
              boolean servicerunning = false;
              for(int i=0;i<servicesvector.size();i++)
              {
                String servicename_fromhost = (String)servicesvector.get(i);
                // The comparison trims the host's value and ignores case; for example, " VMMS "
                // matches the key vmms.
                if(servicename_fromhost.trim().equalsIgnoreCase(servicename))
                {
                  servicerunning = true;
                  break;
                }
              }
              if(servicerunning)
{
    	  // The row shows the label produced by FormatUtil, not the short service key.
    	  serviceTable.append(serviceslist.get(servicename)+"\t");
    	  serviceTable.append("|Running\t|1\t|");
    	  serviceTable.append("Serivce "+serviceslist.get(servicename)+" is available as it is in Started state.");
    	  serviceTable.append("\n");
}

              else
              {
            	  serviceTable.append(serviceslist.get(servicename)+"\t");
            	  serviceTable.append("|Stopped\t|0\t|");
            	  serviceTable.append("Serivce "+serviceslist.get(servicename)+" is not available as it is in Stopped state.");
                  serviceTable.append("\n");
              }
            }
            
            serviceTable.append("<--table HyperVSystemServices ends-->\n");
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        }
        return serviceTable;
    
  }  
    /**
     * Runs hypervhostcpu.vbs with the logical processor count as its command and reads only the
     * entry keyed 1 of the result. Each of the four counters is appended only when the script
     * returned it.
     */
    private void getCPUDetails(Properties props, StringBuffer hyperVHostData) {
        
        props.setProperty("scriptfile", "hypervhostcpu.vbs");
        props.setProperty("command", ""+this.logicalProcessors);
        HashMap CpuNames = util.returnHash(props);
        

        // The lookup uses an Integer key, matching the key type the other returnHash results are
        // cast to.
        Properties CpuProps = CpuNames != null ? (Properties)CpuNames.get(1) : null;
       
        if (CpuProps != null) {
            if(CpuProps.getProperty("%TotalProcessorTime") != null) {
                hyperVHostData.append("PercentTotalProcessorRunTime="+CpuProps.getProperty("%TotalProcessorTime")+"\n");
            }
            if(CpuProps.getProperty("%GuestProcessorTime") != null) {
                hyperVHostData.append("GuestProcessorRunTime="+CpuProps.getProperty("%GuestProcessorTime")+"\n");
            }
            if(CpuProps.getProperty("%IdleProcessorTime") != null) {
                hyperVHostData.append("IdleRuntime="+CpuProps.getProperty("%IdleProcessorTime")+"\n");
            }
            if(CpuProps.getProperty("%HyperVisorRunTime") != null) {
                hyperVHostData.append("HyperVisorRuntime="+CpuProps.getProperty("%HyperVisorRunTime")+"\n");
            }
        }
    }

    /**
     * Lists the VMs by calling the VM script through util.returnHash, first with
     * Root\virtualization and then with the v2 namespace if that returns null or nothing. Each VM
     * is recorded in vmNameUUIDMap and in childMonitors, keyed 0 to n-1. The child-resource block
     * has rows only when AddVMS is present and not "0"; otherwise only its start and end markers
     * are written.
     */
    private StringBuffer returnVMDetails(Properties props){

        ArrayList VMMatchCondition = new ArrayList();
        String Hostname = props.getProperty("HostName");      
        props.setProperty("command", Hostname);
        Vector argsList = new Vector();
        argsList.add("Root\\virtualization");
        // The version field plays no part here; the namespaces are simply tried in order.
        HashMap VMNames = util.returnHash(props, argsList);
        AMLog.debug("Version of Hyper  V server::"+version+"::VMNames::"+VMNames);
        if(VMNames==null || VMNames.isEmpty())
        {
            AMLog.debug("VMNames are null, so going to call it the next time");
        argsList = new Vector();
        argsList.add("Root\\virtualization\\v2");
        VMNames = util.returnHash(props, argsList);
        }
        AMLog.debug("VMName=="+VMNames);
       // If the fallback also returns null, this line throws NullPointerException, and callMain's
       // catch drops the whole VM block.
       Iterator hyperIter = VMNames.keySet().iterator();
       int i = 0;
       HashMap childMonitors = new HashMap();
       while(hyperIter.hasNext()) {
            // Keys are cast to Integer, so returnHash must key its rows by Integer.
            int Key = ((Integer)hyperIter.next()).intValue();
            Properties VMProps = (Properties)VMNames.get(Key);
            String VMName = VMProps.getProperty("VMDisplayName");
            String VMID = VMProps.getProperty("VMID");
            String VMState = VMProps.getProperty("VMState");
            Properties vmProps = new Properties();
            vmProps.setProperty("resourceName", VMID);
            vmProps.setProperty("displayName", VMName);
            vmProps.setProperty("VMState", VMState);
            vmNameUUIDMap.put(VMID, VMName);
            childMonitors.put(i, vmProps);
            i++;
        } 
       StringBuffer HyperVVMDetails =new StringBuffer();
       Iterator innerVMs=childMonitors.keySet().iterator();
       HyperVVMDetails.append("<--childresource HyperVVirtualMachine starts-->\n");
       if(!("0").equals(props.getProperty("AddVMS", "0"))){
           if(isVMMonitoringSupported.equalsIgnoreCase("false")){
               HyperVVMDetails.append("Resource Name|Display Name|Monitor VMS|Availability|@Attribute-4236|RCA Message\n");
               // The state carries over from row to row: a VM without VMState reuses the previous
               // row's state, or Running for the first row.
               String vmState = "Running";
               while(innerVMs.hasNext()) {
                   Properties childProps = (Properties)childMonitors.get(innerVMs.next());
                   if(childProps.getProperty("VMState") != null)
                      vmState = childProps.getProperty("VMState");
                   int availstaus = 0;
                   String rcaMessage = "";
                   // For example, a VM named web01 with VMState Paused gets availability 1 and the
                   // message "web01 is in Paused state". A Running VM gets availability 0 and an
                   // empty message.
                   if(vmState.equalsIgnoreCase("Suspended") || vmState.equalsIgnoreCase("Paused") || vmState.equalsIgnoreCase("Turned Off")){
                       availstaus = 1;
                       rcaMessage = childProps.getProperty("displayName")+" is in "+vmState+" state";
                   }
                   HyperVVMDetails.append(childProps.getProperty("resourceName")+"|"+childProps.getProperty("displayName")+"|"+isVMMonitoringSupported+"|"+availstaus+"|"+vmState+"|"+rcaMessage+"\n");
               }
           }else{
           // When VM monitoring is enabled, only the three identity columns are written, each row
           // followed by an empty line.
           HyperVVMDetails.append("Resource Name|Display Name|Monitor VMS\n");
           while(innerVMs.hasNext()) {
               
               Properties childProps = (Properties)childMonitors.get(innerVMs.next());
               HyperVVMDetails.append(childProps.getProperty("resourceName")+"|"+childProps.getProperty("displayName")+"|"+isVMMonitoringSupported+"\n");
               HyperVVMDetails.append("\n");
           }
           }
       }
       HyperVVMDetails.append("<--childresource HyperVVirtualMachine ends-->\n");
       return HyperVVMDetails;
    }
    
    /**
     * Writes one row per adapter from the raw TCP/IP interface counters. The table keeps its
     * header even when the result is null, empty or contains an "Error" key, in which case no rows
     * are added.
     */
    private void getNetworkDetails(Properties props, StringBuffer networkDetails) {
       String resID = props.getProperty("resourceid");
       Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
       props.setProperty("command","Select * from Win32_PerfRawData_Tcpip_NetworkInterface");
        props.setProperty("scriptfile", "wmiget.vbs");
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
    }
        networkDetails.append("<--table Network Details starts-->\n");
        networkDetails.append("NetworkAdapterName|Speed|BytesReceivedPersec_rw|BytesReceivedPersec|InputTraffic|BytesSentPersec_rw|BytesSentPersec|OutputTraffic|OffloadedConnections|PacketsOutboundDiscarded|PacketsOutboundErrors|PacketsSentPersec_rw|PacketsReceivedperSec_rw|PacketsSentPersec|PacketsReceivedperSec\n");
        if(rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
            Iterator it = rawDetail.values().iterator();
            while(it.hasNext()){
                Properties VMProps = (Properties)it.next();
                String Name = VMProps.getProperty("Name");
                Double.parseDouble(VMProps.getProperty("CurrentBandwidth"));
                // Integer division turns bits per second into whole megabits per second; for
                // example, 1000000000 gives 1000 and 54500000 gives 54.
                Long currentBandwidth =  Long.parseLong(VMProps.getProperty("CurrentBandwidth"))/1000000;
                String offLoadedConnections = VMProps.getProperty("OffloadedConnections");
                String PacketsOutboundDiscarded = VMProps.getProperty("PacketsOutboundDiscarded");
                String packetsOutboundErrors = VMProps.getProperty("PacketsOutboundErrors");
                String bytesReceivedPersec_rw = VMProps.getProperty("BytesReceivedPersec");
                String bytesSentPerSec_rw = VMProps.getProperty("BytesSentPersec");
                String packetsSent_rw ="";
                String packetsReceived_rw ="";
              
                double packetsReceivedUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsReceivedUnicastPersec"));
                double packetsReceivedNonUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsReceivedNonUnicastPersec"));
                double packetsSentUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsSentUnicastPersec"));
                double packetsSentNonUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsSentNonUnicastPersec"));
                
                // Packet totals add the unicast and non-unicast counters as doubles; for example,
                // 120 and 30 give "150.0".
                packetsReceived_rw = (packetsReceivedUnicastPersec+packetsReceivedNonUnicastPersec)+"";
                packetsSent_rw = (packetsSentUnicastPersec+packetsSentNonUnicastPersec)+"";
                
                 Double bytesReceivedPersec = 0.0;
                 Double bytesSentPersec = 0.0;
                 Double packetsSentPersec = 0.0;
                 Double packetsReceivedPersec = 0.0;

                 Long inputTraffic = Long.valueOf(0);
                 Long outputTraffic = Long.valueOf(0);
                networkDetails.append(Name+"|"+currentBandwidth+"|"+bytesReceivedPersec_rw+"|"+(bytesReceivedPersec != null ?bytesReceivedPersec.toString():Integer.valueOf(0))+"|"+(inputTraffic != null ?inputTraffic.toString():Integer.valueOf(0))+"|"+bytesSentPerSec_rw+"|"+(bytesSentPersec != null ?bytesSentPersec.toString():Integer.valueOf(0))+"|"+(outputTraffic != null?outputTraffic.toString():Integer.valueOf(0))+"|"+offLoadedConnections+"|"+PacketsOutboundDiscarded+"|"+packetsOutboundErrors+"|"+packetsSent_rw+"|"+packetsReceived_rw+"|"+(packetsSentPersec != null ?packetsSentPersec.toString():Integer.valueOf(0))+"|"+(packetsReceivedPersec != null ?packetsReceivedPersec.toString():Integer.valueOf(0))+"\n");
            }
        }
        networkDetails.append("<--table Network Details ends-->\n");
    }
    
    
    /**
     * Filled by callMain on each authenticated poll; they remain empty strings until then.
     */
    String hostname="";
    String username="";
    String password="";
    
    /**
     * Discovery uses the same authentication probe and returns its result unchanged.
     */
    @Override
    public Properties discover(Properties config) {
        
        Properties toreturn=CheckAuthentication(config);
        return toreturn;
    }
    
    /**
     * Probes the host with a processor counter query. When the probe fails, it records "failed"
     * and sets the error text from the failure message. "RPC server is unavailable" gets one retry
     * after a second and then availability 1 with a localized message. "Access is denied" gets
     * availability 0 with a localized message. A script timeout gets availability 0 with the raw
     * text, and any other error gets the raw text and no availability. If the probe throws before
     * an error is recorded, the result still reads passed.
     */
    @Override
    public Properties CheckAuthentication(Properties props){
        Properties authresult=new Properties();
           String availmess="Authentication Passed";
           String authentication="passed";

           try{
             String host=props.getProperty("HostName");
             String username=props.getProperty("UserName");
            String password=props.getProperty("Password");
             String wmiquery = "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'" ;
             WMIDataCollector wl=new WMIDataCollector();
            Properties output=wl.getData(host,username,password,wmiquery,new Vector(),"wmiget.vbs");
            // retry once when the RPC server is reported unavailable
            if(output.get("ErrorMsg") != null && ((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1){
                // A one-second pause before the single retry; if the retry fails again, the error
                // is classified like any other.
                Thread.sleep(1000);
                output = new Properties();
                output =wl.getData(host,username,password,wmiquery,new Vector(),"wmiget.vbs");
                AMLog.debug("HyperVHostDataCollector::CheckAuthentication::host="+host+"::Retried once for RPC Server available error. Retried output="+output);
            }
            if(output.get("ErrorMsg") !=null){
                authentication="failed";
                if(((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1){
                    availmess=FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
                    authresult.setProperty("availability", "1");
                }else if(((String)output.get("ErrorMsg")).indexOf("Access is denied")!=-1){
                    availmess=FormatUtil.getString("am.webclient.hyperv.accessdenied.text");
                    authresult.setProperty("availability", "0");
                 }else if(((String)output.get("ErrorMsg")).indexOf("Script execution time was exceeded")!=-1){
                        availmess=(String)output.get("ErrorMsg");
                        authresult.setProperty("availability", "0");
                 }else{
                    availmess=(String)output.get("ErrorMsg");
                }  
            }
          
        }
         
         catch(Exception ex){
          ex.printStackTrace();
        } 
        
           
        authresult.setProperty("authentication", authentication);
           authresult.setProperty("error", availmess);
        
        return authresult;
    }
    
    /**
     * Reads raw physical-disk counters and writes one row per disk, with the raw values parsed to
     * doubles. A missing counter makes parseDouble throw, and nothing in this method catches that.
     */
    public void getDiskDetails(Properties props, StringBuffer diskDetails)
    {
        String resID = props.getProperty("resourceid");
       	Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
        props.setProperty("scriptfile","wmiget.vbs");
        props.setProperty("command", "select Name,DiskBytesPersec,DiskTransfersPersec,CurrentDiskQueueLength,AvgDiskQueueLength from Win32_PerfRawData_PerfDisk_PhysicalDisk");
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
    }
        diskDetails.append("<--table Disk Details starts-->\n");
        diskDetails.append("DiskName|CurrentDiskQueueLength|DiskBytesPersec_rw|DiskTransfersPersec_rw|DiskBytesPersec|DiskTransfersPersec|AverageDiskQueueLength_rw|AverageDiskQueueLength\n");
        if(rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
            Iterator it = rawDetail.values().iterator();
            while(it.hasNext()){
                Properties dataProp = (Properties)it.next();
                String name = dataProp.getProperty("Name");
                // The match is case-sensitive, so an instance named _Total is shown under the
                // localized total label.
                if(name.contains("Total")){
                    name = FormatUtil.getString("am.webclient.hyperv.host.totaldiskusage");
                }
                String currentDiskQueueLength = dataProp.getProperty("CurrentDiskQueueLength");
                double diskBytesPersec_rw = Double.parseDouble(dataProp.getProperty("DiskBytesPersec"));
                double diskTransfersPersec_rw = Double.parseDouble(dataProp.getProperty("DiskTransfersPersec"));
                double avgDiskQueueLength_rw = Double.parseDouble(dataProp.getProperty("AvgDiskQueueLength"));
                
               Double diskBytesPersec = null;
               Double avgDiskQueueLength = null;
                Double diskTransfersPersec = null;

                    diskDetails.append(name+"|"+currentDiskQueueLength+"|"+diskBytesPersec_rw+"|"+diskTransfersPersec_rw+"|"+(diskBytesPersec!=null?diskBytesPersec.toString():"0")+"|"+(diskTransfersPersec!=null?diskTransfersPersec.toString():"0")+"|"+avgDiskQueueLength_rw+"|"+(avgDiskQueueLength != null?avgDiskQueueLength.toString():"0")+"\n");
            }
        }
        diskDetails.append("<--table Disk Details ends-->\n");
    }
    
    
    /**
     * Reports local fixed disks (DriveType=3) in megabytes, rounded from bytes divided by 1048576,
     * then adds a total row. For example, a Size of 107374182400 and FreeSpace of 32212254720 give
     * 102400.0 and 30720.0, used 71680.0, 30.0% free and 70.0% used.
     */
    public void getDiskSpaceDetails(Properties props, StringBuffer diskDetails) {
        String wmiquery    = "select Name,Size,FreeSpace from "+
                                          "Win32_LogicalDisk where DriveType=3";
        props.setProperty("command", wmiquery);
        props.setProperty("scriptfile","wmiget.vbs");
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
    }
        diskDetails.append("<--table Disk Space Details starts-->\n");
        diskDetails.append("DiskSpaceName|FreeSpace|UsedSpace|PercentFreeSpace|PercentUsedSpace\n");
        if(rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
            Iterator it = rawDetail.values().iterator();
            
            double totalFreeSpace = 0.0;
            double totalDiskSpace = 0.0;
            double totalUsed = 0.0;
            while(it.hasNext()){
                Properties dataProp = (Properties)it.next();
                String name = dataProp.getProperty("Name");
                if(name.equalsIgnoreCase("total")){
                    name = FormatUtil.getString("am.webclient.hyperv.host.totaldiskspace");
                }
                // A missing Size or FreeSpace defaults to "0", so that disk adds nothing to the
                // totals.
                double diskSize = (Math.round((Double.parseDouble(dataProp.getProperty("Size","0")))/1048576.0));
                totalDiskSpace = totalDiskSpace + diskSize;
                double freeSize = (Math.round((Double.parseDouble(dataProp.getProperty("FreeSpace","0")))/1048576.0));
                totalFreeSpace = totalFreeSpace + freeSize;
                double usedSize = diskSize - freeSize;
                Double percentFreeSpace = null;
                Double percentUsedSpace = null;
                if ((freeSize != -1)&(diskSize != -1)) {
                    percentFreeSpace = (double) Math.round((freeSize * 100 / diskSize));
                    percentUsedSpace = (double) Math.round(((diskSize - freeSize) * 100 / diskSize));
                }
                
                diskDetails.append(name+"|"+freeSize+"|"+usedSize+"|"+(percentFreeSpace != null ? percentFreeSpace:"")+"|"+(percentUsedSpace != null?percentUsedSpace:"")+"\n");
            }
            // The total row appears only when both summed size and summed free space are non-zero.
            // For example, disks of 102400/30720 and 51200/10240 give 153600 total, 40960 free and
            // 112640 used, which is 27% free and 73% used.
            if (totalDiskSpace != 0.0 && totalFreeSpace !=0.0) {
                totalUsed = totalDiskSpace - totalFreeSpace;
                double percentTotalUsed = Math.round(((totalUsed * 100)/totalDiskSpace));
                double percentTotalFree = Math.round(((totalFreeSpace * 100)/totalDiskSpace));
                diskDetails.append(FormatUtil.getString("am.webclient.hyperv.host.totaldiskspace")+"|"+totalFreeSpace+"|"+totalUsed+"|"+percentTotalFree+"|"+percentTotalUsed+"\n");
            }
        }
        diskDetails.append("<--table Disk Space Details ends-->\n");
    }
    
    /**
     * Writes one row per virtual switch with its raw BytesPersec and PacketsPersec text.
     */
    public void getVirtualSwitchDetails(Properties props, StringBuffer virtualSwitchDetails) {
        String resID = props.getProperty("resourceid");
       	Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
        props.setProperty("scriptfile","wmiget.vbs");
        props.setProperty("command", "select Name,BytesPersec,PacketsPersec from Win32_PerfRawData_NvspSwitchStats_HyperVVirtualSwitch");
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
    }
        virtualSwitchDetails.append("<--table Virtual Switch Details starts-->\n");
        virtualSwitchDetails.append("SwitchName|BytesPerSec_rw|PacketsPerSec_rw|BytesPerSec|PacketsPerSec\n");
        if(rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
	          Iterator it = rawDetail.values().iterator();
	          while(it.hasNext()){
                Properties dataProp = (Properties)it.next();
                String name = dataProp.getProperty("Name");
                String bytesPersec_rw = dataProp.getProperty("BytesPersec");
                String packetsPersec_rw = dataProp.getProperty("PacketsPersec");
               
                Double bytesPersec = null;
                Double packetsPersec = null;
	            
                virtualSwitchDetails.append(name+"|"+bytesPersec_rw+"|"+packetsPersec_rw+"|"+(bytesPersec != null?bytesPersec.toString():(Integer) 0)+"|"+(packetsPersec != null?packetsPersec.toString():(Integer) 0)+"\n");
            }
        }
        virtualSwitchDetails.append("<--table Virtual Switch Details ends-->\n");
    }
    
    /**
     * Chooses the StorageStats class for version 2008 and the Counters class for everything else,
     * using the Version property rather than the field. It does not set scriptfile, so it relies
     * on the value left in props by getVirtualSwitchDetails, which runs just before it in
     * callMain.
     */
    public void getVirtualStorageDetails(Properties props, StringBuffer virtualStorageDetails) {
        String resID = props.getProperty("resourceid");
       	Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
       	String version = props.getProperty("Version");
        String className = "Win32_PerfRawData_Counters_HyperVVirtualStorageDevice";
        if (version != null && (version.equals("2008"))) {
			className = "Win32_PerfRawData_StorageStats_HyperVVirtualStorageDevice";
		} 
        String wmiquery = "select Name,ErrorCount,FlushCount,WriteCount,ReadCount,WriteBytesPersec,ReadBytesPersec from "+className;
        props.setProperty("command", wmiquery);
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
    }
        virtualStorageDetails.append("<--table VirtualStorageDevice starts-->\n");
        virtualStorageDetails.append("VirtualStorageDevice|ErrorCount|FlushCount|ReadCount|WriteCount|ReadBytesPersec_rws|WriteBytesPersec_rws|ReadBytesPersecs|WriteBytesPersecs\n");
        if(rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
	          Iterator it = rawDetail.values().iterator();
	          while(it.hasNext()){
                Properties dataProp = (Properties)it.next();
                String name = dataProp.getProperty("Name");
                String errorCount = dataProp.getProperty("ErrorCount");
                String readCount = dataProp.getProperty("ReadCount");
                String flushCount = dataProp.getProperty("FlushCount");
                String writeCount = dataProp.getProperty("WriteCount");
                String readBytesPersecs_rw = dataProp.getProperty("ReadBytesPersec");
                String writeBytesPersecs_rw = dataProp.getProperty("WriteBytesPersec");
                Double readBytesPersecs = 0.0;
                Double writeBytesPersecs = 0.0;
                // The values are written in the header's order (error, flush, read, write),
                // separated by a tab and a pipe.
                virtualStorageDetails.append(name+"\t|"+errorCount+"\t|"+flushCount+"\t|"+readCount+"\t|"+writeCount+"\t|"+readBytesPersecs_rw+"\t|"+writeBytesPersecs_rw+"\t|"+readBytesPersecs+"\t|"+writeBytesPersecs+"\n");
            }
        }
        virtualStorageDetails.append("<--table VirtualStorageDevice ends-->\n");
    }
    
    /**
     * Version 2008 reads HyperVVirtualIDEController; every other version reads the emulated
     * controller class. There is one row per controller with its raw read and write counters.
     */
    public void getVirtualIDEControllerDetails(Properties props, StringBuffer virtualIDEController) {
        String resID = props.getProperty("resourceid");
       	Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
       	String version = props.getProperty("Version");
        props.setProperty("scriptfile","wmiget.vbs");
        String className = "Win32_PerfRawData_IdePerfProvider_HyperVVirtualIDEControllerEmulated";
        if (version != null && (version.equals("2008"))) {
			className = "Win32_PerfRawData_IdePerfProvider_HyperVVirtualIDEController";
		} 
        String wmiquery = "select Name,ReadBytesPersec,ReadSectorsPersec,WriteBytesPersec,WrittenSectorsPersec from "+className;
        props.setProperty("command", wmiquery);
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        virtualIDEController.append("<--table Virtual IDE Controller Details starts-->\n");
        virtualIDEController.append("IDEControllerName|ReadBytesPersec_rw|ReadSectorsPersec_rw|WriteBytesPersec_rw|WrittenSectorsPersec_rw|ReadBytesPersec|ReadSectorsPersec|WriteBytesPersec|WrittenSectorsPersec\n");
        if(rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
	        Iterator it = rawDetail.values().iterator();
	        while(it.hasNext()){
	            Properties dataProp = (Properties)it.next();
                String name = dataProp.getProperty("Name");
                String ideControllerName =dataProp.getProperty("Name");
                String readBytesPersec_rw = dataProp.getProperty("ReadBytesPersec");
                String readSectorsPersec_rw = dataProp.getProperty("ReadSectorsPersec");
                String writeBytesPersec_rw = dataProp.getProperty("WriteBytesPersec");
                String writtenSectorsPersec_rw = dataProp.getProperty("WrittenSectorsPersec");
                Double writtenSectorsPersec = 0.0;
                Double readBytesPersec = 0.0;
                Double readSectorsPersec = 0.0;
                Double writeBytesPersec = 0.0;
                virtualIDEController.append(ideControllerName+"|"+readBytesPersec_rw+"|"+readSectorsPersec_rw+"|"+writeBytesPersec_rw+"|"+writtenSectorsPersec_rw+"|");
                virtualIDEController.append((readBytesPersec != null ?readBytesPersec.toString():(Integer) 0)+"|");
                virtualIDEController.append((readSectorsPersec != null ?readSectorsPersec.toString():(Integer) 0)+"|");
                virtualIDEController.append((writeBytesPersec != null ? writeBytesPersec.toString():(Integer) 0)+"|");
                virtualIDEController.append((writtenSectorsPersec != null ? writtenSectorsPersec.toString() :(Integer) 0 )+"\n");
            }
        }
        virtualIDEController.append("<--table  Virtual IDE Controller Details ends-->\n");
    }
    
    /**
     * Writes one row per legacy network adapter with its raw byte counters and BytesDropped. The
     * two rate columns are empty strings.
     */
    public void getLegacyNetworkAdapterDetails(Properties props, StringBuffer legacyNetworkInterface) {
        String resID = props.getProperty("resourceid");
        Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
        props.setProperty("scriptfile","wmiget.vbs");
        props.setProperty("command", "select Name,BytesSentPersec,BytesReceivedPersec,BytesDropped from  Win32_PerfRawData_EthernetPerfProvider_HyperVLegacyNetworkAdapter");
        HashMap rawDetail = null;
        try {
              rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        legacyNetworkInterface.append("<--table Legacy Virtual NetworkAdapter Details starts-->\n");
        legacyNetworkInterface.append("LegacyNetWorkInterFaceName\t|BytesReceivedPersec_rw\t|BytesSentPersec_rw\t|BytesReceivedPersec\t|BytesSentPersec\t|BytesDropped\n");
        if(rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
            Iterator it = rawDetail.values().iterator();
            while(it.hasNext()){
            Properties dataProp = (Properties)it.next();
            String legacyNetworkInterfaceName = dataProp.getProperty("Name");
            String bytesReceivedPerSec_Raw = dataProp.getProperty("BytesReceivedPersec");
            String bytesSentPerSec_Raw = dataProp.getProperty("BytesSentPersec");
            String bytesDropped = dataProp.getProperty("BytesDropped");
            Double bytesReceivedPerSec = null;
            Double bytesSentPersec = null;
            
            legacyNetworkInterface.append(legacyNetworkInterfaceName+"\t|"+bytesReceivedPerSec_Raw+"\t|"+bytesSentPerSec_Raw+"\t|"+(bytesReceivedPerSec != null?bytesReceivedPerSec.toString():"")+"\t|"+(bytesSentPersec != null?bytesSentPersec.toString():"")+"\t|"+bytesDropped+"\n");
            }
        }
        legacyNetworkInterface.append("<--table Legacy Virtual NetworkAdapter Details ends-->\n");
    }
    
    /**
     * Writes one row per virtual network adapter. Missing values default to an empty name and "0d"
     * counters. Only BytesPersec and PacketsPersec of the selected counters reach the table.
     */
    public void GetNetWorkInterface(Properties props, StringBuffer hyperVMNetworkInterface) {
        String resID = props.getProperty("resourceid");
        Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
        props.setProperty("scriptfile","wmiget.vbs");
        String wmiQuery = "Select Name,BytesPersec,BytesReceivedPersec,BytesSentPersec,PacketsPersec ,PacketsReceivedPersec ,PacketsSentPerSec from Win32_PerfRawData_NvspNicStats_HyperVVirtualNetworkAdapter ";
        props.setProperty("command", wmiQuery);
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hyperVMNetworkInterface.append("<--table VirtualNetworkAdapterDetails starts-->\n");
        hyperVMNetworkInterface.append("NetWorkInterFaceName|BytesPersec_rw|BytesPersec|PacketsPersec_rw|PacketsPersec\n");
        if(rawDetail != null && !rawDetail.isEmpty() && !rawDetail.containsKey("Error")){
            Iterator it = rawDetail.values().iterator();
              while(it.hasNext()){
                  Properties dataProp = (Properties)it.next();
                  String networkInterfaceName = dataProp.getProperty("Name", "");
                  String bytesPerSec_Raw = dataProp.getProperty("BytesPersec", "0d");
                  String packetsPerSec_rw = dataProp.getProperty("PacketsPersec", "0d");
                  Double bytesPerSec = 0.0;
                  Double packetsPerSec = 0.0;
                  hyperVMNetworkInterface.append(networkInterfaceName+"|"+bytesPerSec_Raw+"|"+bytesPerSec+"|"+packetsPerSec_rw+"|" +packetsPerSec+"\n");
            }
        }
        hyperVMNetworkInterface.append("<--table  VirtualNetworkAdapterDetails ends-->\n");
    }

    /**
     * Runs cpucore.vbs through WMIUtil with no query and turns its text output into the CPU table.
     * Lines from the fourth onward are split on '^' into seven fields; for example,
     * "Core0^12^5^7^0^88^300" becomes one row. A line with fewer fields throws, and callMain's
     * catch then drops the whole table.
     */
    private StringBuffer getHyperVCpuCoreDetails(Properties props) {
    	StringBuffer cpuCoreDetails = new StringBuffer();
    	String hostName = props.getProperty("HostName");
    	String userName = props.getProperty("UserName");
    	String password = props.getProperty("Password");
    	String fileName = "cpucore.vbs";
    	WMIUtil wmiUtil = new WMIUtil();
    	String coreDetails = wmiUtil.execute(hostName, userName, password, null, new Vector(), fileName);
    	cpuCoreDetails.append("<--table CPU starts-->\n");
    	cpuCoreDetails.append("CoreName\t|CpuUtil\t|UserTime\t|SystemTime\t|IOWaitTime\t|IdleTime\t|InterruptsPerSec\n");
    	
    	// A null script result throws here, and that exception is also absorbed by callMain.
    	String[] coreList = coreDetails.split("\n");
    	for (int i = 3; i < coreList.length; i++) {
    		String[] coreInfo = coreList[i].split("\\^");
    		cpuCoreDetails.append(String.format("%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\n", coreInfo[0], coreInfo[1], coreInfo[2], coreInfo[3], coreInfo[4], coreInfo[5], coreInfo[6]));
		}
    	
		cpuCoreDetails.append("<--table CPU ends-->\n");
        
    	return cpuCoreDetails;
    }
    
    /**
     * Runs a series of single-row WMI queries and appends key=value lines, with a missing property
     * becoming an empty value. One try covers all of them, so a failure stops the remaining
     * queries but keeps the lines already appended. It also sets hardwareManufacturer and
     * logicalProcessors for later steps.
     */
    private void getHostConfigurationDetails(Properties props, StringBuffer hostConfiguration) {
		
    	try {
    		
    		String hostName = props.getProperty("HostName");
        	String userName = props.getProperty("UserName");
        	String password = props.getProperty("Password");
        	String fileName = "wmiget.vbs";
        	String wmiQuery = "select Manufacturer from Win32_ComputerSystem";
        	Properties motherBoardDetails = wl.getData(hostName, userName, password, wmiQuery, new Vector(), fileName, true);
        	// Stored for the power, fan and temperature steps, which choose their query from it.
        	hardwareManufacturer = motherBoardDetails.getProperty("Manufacturer", "");
        	hostConfiguration.append("Manufacturer="+hardwareManufacturer+"\n");
        	
			wmiQuery = "select Name,MaxClockSpeed,Manufacturer,Caption from Win32_Processor";
    		Properties processorDetails = wl.getData(hostName, userName, password, wmiQuery, new Vector(), fileName, true);
    		hostConfiguration.append("CPUName="+processorDetails.getProperty("Name", "")+"\n");
    		hostConfiguration.append("MaxClockSpeed="+processorDetails.getProperty("MaxClockSpeed", "")+"\n");
    		hostConfiguration.append("CPUManufacturer="+processorDetails.getProperty("Manufacturer", "")+"\n");
    		hostConfiguration.append("CPUCaption="+processorDetails.getProperty("Caption", "")+"\n");
    		
    		wmiQuery = "select HealthCritical,HealthOk from Win32_PerfRawData_VmmsVirtualMachineStats_HyperVVirtualMachineHealthSummary";
    		processorDetails = wl.getData(hostName, userName, password, wmiQuery, new Vector(), fileName, true);
    		hostConfiguration.append("CRITICALVMS="+processorDetails.getProperty("HealthCritical", "")+"\n");
    		hostConfiguration.append("OKVMS="+processorDetails.getProperty("HealthOk", "")+"\n");
    		
    		wmiQuery = "select LogicalProcessors,VirtualProcessors,Partitions ,TotalPages from Win32_PerfRawData_HvStats_HyperVHypervisor";
    		processorDetails = wl.getData(hostName, userName, password, wmiQuery, new Vector(), fileName, true);
    		hostConfiguration.append("NoOfLogicalProcessors="+processorDetails.getProperty("LogicalProcessors", "")+"\n");
    		hostConfiguration.append("NoOfVirtualProcessors="+processorDetails.getProperty("VirtualProcessors", "")+"\n");
    		hostConfiguration.append("TotalPages="+processorDetails.getProperty("TotalPages", "")+"\n");
    		// One partition is subtracted before reporting NoOfVMS; for example, Partitions 5
    		// gives 4. A missing value defaults to "1", which gives 0.
    		int numberOfVMS = Integer.parseInt(processorDetails.getProperty("Partitions", "1"));
    		hostConfiguration.append("NoOfVMS="+(numberOfVMS-1)+"\n");
    		this.logicalProcessors = processorDetails.getProperty("LogicalProcessors", "0");
    		
    		wmiQuery = "select TotalPhysicalMemory,NumberOfProcessors from Win32_ComputerSystem";
    		processorDetails = wl.getData(hostName, userName, password, wmiQuery, new Vector(), fileName, true);
    		// A missing TotalPhysicalMemory defaults to -1 and produces an empty value instead of
    		// a gigabyte figure.
    		Long totalPhysicalMemoryInGB = Long.parseLong(processorDetails.getProperty("TotalPhysicalMemory", "-1"));
    		hostConfiguration.append("TotalPhysicalMemoryHyperVHost="+(totalPhysicalMemoryInGB != -1 ? FormatUtil.formatBytesToGB(totalPhysicalMemoryInGB.toString()) : "")+"\n");
    		hostConfiguration.append("PhysicalProcessors="+processorDetails.getProperty("NumberOfProcessors", "")+"\n");
    		
    		wmiQuery = "select RemotePhysicalPages,PhysicalPagesAllocated from Win32_PerfRawData_VidPerfProvider_HyperVVMVidPartition where name='_total'";
    		processorDetails = wl.getData(hostName, userName, password, wmiQuery, new Vector(), fileName, true);
    		hostConfiguration.append("TotalRemotePhysicalPages="+processorDetails.getProperty("RemotePhysicalPages", "")+"\n");
    		hostConfiguration.append("TotalPhysicalPagesAllocated="+processorDetails.getProperty("PhysicalPagesAllocated", "")+"\n");
    		
    		wmiQuery = "select VirtualTLBPages,DepositedPages from Win32_PerfRawData_HvStats_HyperVHypervisorRootPartition where name='_total'";
    		processorDetails = wl.getData(hostName, userName, password, wmiQuery, new Vector(), fileName, true);
    		hostConfiguration.append("VirtualTLBPages="+processorDetails.getProperty("VirtualTLBPages", "")+"\n");
    		hostConfiguration.append("DepositedPages="+processorDetails.getProperty("DepositedPages", "")+"\n");
    		
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

    /**
     * Builds its own Properties for the hardware queries, so their command overwrites leave
     * callMain's props untouched. It then appends six tables in order: power, fan, temperature,
     * processor, memory and disk.
     */
    private StringBuffer getHostHardwareDetails(Properties props) {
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
    	
        // Translates numeric status codes into labels. getOrDefault leaves any other value as it
        // is, so "2" becomes OK while a text status such as "OK" passes through unchanged.
        HashMap operationalStatus = new HashMap();
        operationalStatus.put("0", "Unknown");
        operationalStatus.put("2", "OK");
        operationalStatus.put("3", "Degraded");
        operationalStatus.put("6", "Error");
    	
		StringBuffer powerDetails = this.getHostHardwarePowerDetails(hostProps, operationalStatus);
		hostHardwareDetails.append(powerDetails);
		
		StringBuffer fanDetails = this.getHostHardwareFanDetails(hostProps, operationalStatus);
		hostHardwareDetails.append(fanDetails);
		
		StringBuffer tempDetails = this.getHostHardwareTempDetails(hostProps, operationalStatus);
		hostHardwareDetails.append(tempDetails);
		
		StringBuffer processorDetails = this.getHostHardwareProcessorDetails(hostProps);
		hostHardwareDetails.append(processorDetails);
		
		StringBuffer memoryDetails = this.getHostHardwareMemoryDetails(hostProps);
		hostHardwareDetails.append(memoryDetails);

		StringBuffer diskDetails = this.getHostHardwareDiskDetails(hostProps);
		hostHardwareDetails.append(diskDetails);
		
    	return hostHardwareDetails;
    }
    
    /**
     * Uses Win32_Battery by default with an empty namespace vector. On matching hardware it
     * switches to the vendor power-supply class in root\hpq and reads DeviceID, TotalOutputPower
     * and OperationalStatus into the same three columns.
     */
    private StringBuffer getHostHardwarePowerDetails(Properties hostProps, HashMap operationalStatus) {
    	StringBuffer hostHardwarePowerDetails = new StringBuffer();
    	
    	Vector v = new Vector();
    	String PowerName = "Name";
    	String PowerVolt = "DesignVoltage";
    	String PowerStatus = "Status";
    	String wmiQuery = "select Name,DesignVoltage,Status from Win32_Battery";
    	
    	if (this.hardwareManufacturer.contains(HyperVHostDataCollector.HP_HARDWARE)) {
    		PowerName = "DeviceID";
    		PowerVolt = "TotalOutputPower";
    		PowerStatus = "OperationalStatus";
    		wmiQuery = "namespace select DeviceID,TotalOutputPower,OperationalStatus from HP_PowerSupply";
    		v.add("root\\hpq");
		}
    	 
    	HashMap powerDetails = null;
    	hostProps.setProperty("command", wmiQuery);
        try {
            powerDetails = util.returnHash(hostProps, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
		hostHardwarePowerDetails.append("<--table Power starts-->\n");
		hostHardwarePowerDetails.append("Name\t|DesignVoltage\t|Status\n");
		if (powerDetails != null) {
			Iterator it = powerDetails.keySet().iterator();
			while (it.hasNext()) {
				// Rows are keyed by Integer, as in the other returnHash results.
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
     * Same pattern as the power table: Win32_Fan by default, or the vendor fan class in root\hpq
     * on matching hardware, with the status run through the code map.
     */
    private StringBuffer getHostHardwareFanDetails(Properties hostProps, HashMap operationalStatus) {
    	StringBuffer hostHardwareFanDetails = new StringBuffer();
    	
    	Vector v = new Vector();
    	String FanName = "Name";
    	String FanStatus = "Status";
    	String wmiQuery = "select Name,Status from Win32_Fan";
    	
    	if (this.hardwareManufacturer.contains(HyperVHostDataCollector.HP_HARDWARE)) {
    		FanName = "DeviceID";
    		FanStatus = "OperationalStatus";
    		wmiQuery = "namespace select DeviceID,OperationalStatus from HP_Fan";
    		v.add("root\\hpq");
		}
    	 
    	HashMap fanDetails = null;
    	hostProps.setProperty("command", wmiQuery);
        try {
        	fanDetails = util.returnHash(hostProps, v);
        } 
        catch (Exception e) {
        	e.printStackTrace();
        }
        
		hostHardwareFanDetails.append("<--table Fan starts-->\n");
		hostHardwareFanDetails.append("Name\t|Status\n");
		if (fanDetails != null) {
			Iterator it = fanDetails.keySet().iterator();
			while (it.hasNext()) {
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
 * Same pattern for temperature: the probe Description and Status by default, or the vendor numeric
 * sensor DeviceID and OperationalStatus on matching hardware.
 */
private StringBuffer getHostHardwareTempDetails(Properties hostProps, HashMap operationalStatus) {
    	StringBuffer hostHardwareTempDetails = new StringBuffer();
    	
    	Vector v = new Vector();
    	String TempName = "Description";
    	String TempStatus = "Status";
    	String wmiQuery = "select Description,Status from Win32_TemperatureProbe";
    	
    	if (this.hardwareManufacturer.contains(HyperVHostDataCollector.HP_HARDWARE)) {
    		TempName = "DeviceID";
    		TempStatus = "OperationalStatus";
    		wmiQuery = "namespace select DeviceID,OperationalStatus from HP_NumericSensor";
    		v.add("root\\hpq");
		}
    	 
    	HashMap tempDetails = null;
    	hostProps.setProperty("command", wmiQuery);
        try {
        	tempDetails = util.returnHash(hostProps, v);
        } 
        catch (Exception e) {
        	e.printStackTrace();
        }
        
		hostHardwareTempDetails.append("<--table Temperature starts-->\n");
		hostHardwareTempDetails.append("Description\t|Status\n");
		if (tempDetails != null) {
			Iterator it = tempDetails.keySet().iterator();
			while (it.hasNext()) {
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
     * One row per Win32_Processor instance. Status is written as returned, without the code map.
     */
    private StringBuffer getHostHardwareProcessorDetails(Properties hostProps) {
    	StringBuffer hostHardwareProcessorDetails = new StringBuffer();
    	
    	String wmiQuery = "select Name,CurrentClockSpeed,CurrentVoltage,NumberOfCores,Status,NumberOfLogicalProcessors,SocketDesignation from Win32_Processor";
    	HashMap processorDetails = null;
    	hostProps.setProperty("command", wmiQuery);
        try {
            processorDetails = util.returnHash(hostProps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        hostHardwareProcessorDetails.append("<--table Processor starts-->\n");
        hostHardwareProcessorDetails.append("Name\t|CurrentClockSpeed\t|CurrentVoltage\t|NumberOfCores\t|NumberOfLogicalProcessors\t|Status\t|SocketDesignation\n");
		if (processorDetails != null) {
			Iterator it = processorDetails.keySet().iterator();
			while (it.hasNext()) {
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

    private StringBuffer getHostHardwareMemoryDetails(Properties hostProps) {
    	StringBuffer hostHardwareMemoryDetails = new StringBuffer();
    	
    	String wmiQuery = "select Tag,Capacity,Speed from Win32_PhysicalMemory";
    	HashMap memoryDetails = null;
    	hostProps.setProperty("command", wmiQuery);
        try {
        	memoryDetails = util.returnHash(hostProps);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        hostHardwareMemoryDetails.append("<--table Memory starts-->\n");
        hostHardwareMemoryDetails.append("Tag\t|Capacity\t|Speed\n");
		if (memoryDetails != null) {
			Iterator it = memoryDetails.keySet().iterator();
			double bytesTogb = 1073741824.0;
			while (it.hasNext()) {
				int key = (Integer) it.next();
				Properties hardProps = (Properties) memoryDetails.get(key);
				String tag = hardProps.getProperty("Tag", "");
				// Capacity in bytes divided by 2^30 gives gibibytes as a double; for example,
				// 17179869184 prints as 16.0.
				double capacity = Double.parseDouble(hardProps.getProperty("Capacity", "0.0")) / bytesTogb;
				String speed = hardProps.getProperty("Speed", "");
				hostHardwareMemoryDetails.append(String.format("%s\t|%s\t|%s\n", tag, capacity, speed));
			}
		}
        hostHardwareMemoryDetails.append("<--table Memory ends-->\n");
    	
    	return hostHardwareMemoryDetails;
    }

    private StringBuffer getHostHardwareDiskDetails(Properties hostProps) {
    	StringBuffer hostHardwareDiskDetails = new StringBuffer();
    	
    	String wmiQuery = "select DeviceID,Model,Size,Status from Win32_DiskDrive";
    	HashMap diskDetails = null;
    	hostProps.setProperty("command", wmiQuery);
        try {
        	diskDetails = util.returnHash(hostProps);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        hostHardwareDiskDetails.append("<--table Disk starts-->\n");
        hostHardwareDiskDetails.append("Model\t|Size\t|Status\n");
        if (diskDetails != null) {
        	Iterator it = diskDetails.keySet().iterator();
        	double bytesTogb = 1073741824.0;
        	while (it.hasNext()) {
        		int key = (Integer) it.next();
        		Properties hardProps = (Properties) diskDetails.get(key);
        		String model = hardProps.getProperty("Model", "");
        		String deviceID = hardProps.getProperty("DeviceID", "");
        		// For example, DeviceID \\.\PHYSICALDRIVE0 and model X become
        		// \\.\PHYSICALDRIVE0\X.
        		model = deviceID + "\\" + model;  // prefix the model name with the device ID
        		// Size is converted the same way; for example, 500107862016 bytes gives about
        		// 465.76.
        		double size = Double.parseDouble(hardProps.getProperty("Size", "0.0")) / bytesTogb;
        		String status = hardProps.getProperty("Status", "");
        		hostHardwareDiskDetails.append(String.format("%s\t|%s\t|%s\n", model, size, status));
    		}
        }
        hostHardwareDiskDetails.append("<--table Disk ends-->\n");
    	
    	return hostHardwareDiskDetails;
    }
    
    /**
     * Runs one query and writes a label=value line for each key of attributes. The key is the WMI
     * property name and its mapped value is the output label. A missing property becomes "-", and
     * on a reported ErrorMsg only that message is returned. Each key has its own try, so a bad
     * value loses only its line.
     */
    public HashMap getValuesForList(String wmiquery, Properties props, Hashtable attributes, String filename)
    {
    	HashMap toreturn = new HashMap();
    	StringBuffer toappend=new StringBuffer();
    	String host=props.getProperty("HostName");
        String username=props.getProperty("UserName");
        String password=props.getProperty("Password");
        Properties output=wl.getData(host,username,password,wmiquery,new Vector(),filename,true);
        int VMS = 0;
        if(output.get("ErrorMsg") !=null){
            toreturn.put("ErrorMsg", output.get("ErrorMsg"));
            return toreturn;
        }
		Enumeration e=attributes.keys();
        while(e.hasMoreElements())
        {
          try
          {
            String key =(String)e.nextElement();
              String value=output.getProperty(key)!=null?output.getProperty(key):"-";
              // Memory keys are turned into gigabytes by FormatUtil before output.
              if(key.indexOf("TotalPhysicalMemory")!=-1){
                value = FormatUtil.formatBytesToGB(value);
              }
              if(key.indexOf("LogicalProcessors")!=-1){
                  // Updates the same field getCPUDetails reads, so a later CPU step uses this
                  // count.
                  this.logicalProcessors = value;
              }
              // The "-" check keeps parseInt from failing on a missing value; Partitions "3" adds
              // NumberOfVMs=2 before the Partitions line itself.
              if(key.indexOf("Partitions")!=-1 && !value.equals("-")){
                  VMS = Integer.parseInt(value) -1;
                  toappend.append("NumberOfVMs="+VMS);
                  toappend.append("\n");
              }
              toappend.append(attributes.get(key)+"="+value+"\n");
          }
          catch(Exception exc)
          {
            exc.printStackTrace();
          }
        }
        toreturn.put("toappend",toappend.toString());
        return toreturn;
    }
   
}
