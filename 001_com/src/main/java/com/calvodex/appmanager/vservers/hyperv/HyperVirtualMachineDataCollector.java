/*
 * Collects health, availability, CPU, memory, disk and network figures for one Hyper-V virtual
 * machine over WMI and returns them as newline-separated key=value lines plus tab-delimited table
 * blocks. callMain drives the whole poll: it checks WMI access, reads the VM's row from
 * AM_ManagedObject and queries MSVM_ComputerSystem. Only when the VM is available does it go on to
 * processor count, CPU, memory, disk and network queries. The fields guid, VMDisplayName,
 * availablity, resid and vmHardDiskPaths carry state from step to step, so the methods depend on
 * running in callMain's order on one instance. Host name, user name, password, Version and
 * resourceid arrive in the Properties argument.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.poll.VMDataFetcher;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Implements both the data collection and the discovery interface; discover only reruns the WMI
 * access check. State from one callMain run stays in the fields until the next run overwrites it.
 */
public class HyperVirtualMachineDataCollector implements CustomDCInf, DiscoveryInterface{
    
     /**
      * Shared WMI client used by the data queries and script runs; CheckAuthentication creates its
      * own client instead.
      */
     WMIDataCollector wl = new WMIDataCollector();
    /**
     * Host collector whose getValuesForList supplies the virtual processor line in
     * getHyperVVMDetails.
     */
    HyperVHostDataCollector hl = new HyperVHostDataCollector();
    /**
     * VM identifier used in the Name, InstanceID and adapter-name filters of the WMI queries. It
     * starts empty. getDisplayNameResourceName overwrites it from RESOURCENAME, and getVMDetails
     * overwrites it again from the Name that WMI returns, so it must be set before any query
     * method runs.
     */
    String guid = "";
    /**
     * Name that WMI reports as ElementName, set by getVMDetails. The hypervisor, VID and dynamic
     * memory counter queries filter on it, callMain passes it as the CPU script command, and
     * editDisplayName writes it back to the database.
     */
    String VMDisplayName = "";
    /**
     * "0" means available and "1" means unavailable. getVMDetails resets it to "0" and sets it to
     * "1" for an unavailable VM.
     */
    String availablity ="0";
    /**
     * resid is parsed from the resourceid property and keys both the previous-value lookups in the
     * memory rate calculation and the log lines; typeid is assigned from the HyperVVirtualMachine
     * base id.
     */
    int resid,typeid;
 
    /**
     * Host paths of the VM's hard disk image files. getConfigurationDetails refills the list on
     * each poll of an available VM, and getHyperVVMDiskDetails writes one table row per entry.
     */
    private ArrayList<String> vmHardDiskPaths = new ArrayList<>();
    /**
     * Helper used for health-state text, multi-row WMI results and the previous-value rate
     * calculations.
     */
    HyperVUtil util = new HyperVUtil();
    
    /**
     * Builds connection properties from three command-line arguments; with fewer than three
     * arguments it throws ArrayIndexOutOfBoundsException before the collector is created.
     */
    public static void main(String ar[]) {
        Properties props = new Properties();
        props.setProperty("HostName", ar[0]);
        props.setProperty("UserName", ar[1]);
        props.setProperty("Password", ar[2]);
        props.setProperty("resourceid", "10000051");
        new HyperVirtualMachineDataCollector();
       
        
    }

    // Doubles single quotes so values can be embedded in SQL string literals.
    private static String escapeSql(String value) {
        // Null passes through unchanged; for example it's becomes it''s, so the quote stays inside
        // the literal.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Entry point for one poll, returning the collector's text output. Each later stage sits in
     * its own try, so one failing query drops only its own lines.
     */
    public String callMain(Properties props) {
        AMLog.debug("Inside VM Call Main");
    	
    	int scriptid = -1;
    	String displayName="";
  
    	long dcStartTime = System.currentTimeMillis();
    	StringBuffer toReturn = new StringBuffer();
    	// Authentication runs first; on failure the method returns only error lines and runs no
    	// WMI data queries.
    	Properties authProps = CheckAuthentication(props);
    	String version = props.getProperty("Version","");
        if (authProps.getProperty("authentication") != null && authProps.getProperty("authentication").equalsIgnoreCase("failed")) {

            // CheckAuthentication sets availablity only for RPC, access-denied and timeout errors,
            // so any other error returns no availability line.
            if (authProps.getProperty("availablity") != null) {
                toReturn.append("script_availability="+ authProps.getProperty("availablity")+"\n");
            }
            toReturn.append("script_message="+ authProps.getProperty("error")+"\n");
            toReturn.append("script_code=error\n");
            toReturn.append("custom_dc_error_message="+authProps.getProperty("error") +"\n");
            toReturn.append("custom_dc_error_code=error\n");
            // Timeout errors report the message but leave health untouched; every other failure
            // also sets health to 1 with the same message.
            if(!authProps.getProperty("error").contains("Script execution time was exceeded")){
            toReturn.append("script_health=1").append("\n");
    		toReturn.append("script_health_message=").append(authProps.getProperty("error")).append("\n");
            }
            return (toReturn.toString());
        }
        try{
    	// A missing or non-numeric resourceid makes parseInt throw here; the catch keeps the poll
    	// going with resid and guid as they were.
    	String vmresID = props.getProperty("resourceid");
    	 resid = Integer.parseInt(vmresID);
    	AMLog.debug(" HyperVMDataCollector :  vmresID ====================> "+ vmresID);
    	 typeid = NewMonitorUtil.getBaseId("HyperVVirtualMachine");
    	 // getDisplayNameResourceName already assigns the guid field from RESOURCENAME, so guid is
    	 // set before getVMDetails builds its MSVM_ComputerSystem filter.
    	 Properties displayProps =  getDisplayNameResourceName(vmresID);
    		 displayName =displayProps.getProperty("displayname");
    		 guid = displayProps.getProperty("resourcename");
        }
        catch(Exception e){
        e.printStackTrace();
        }
        
        try{ 
    	// getVMDetails resets availablity first, so the value appended next reflects this poll's
    	// enabled state, not a previous one.
    	StringBuffer VMDetails = getVMDetails(props);
    	toReturn.append(VMDetails+"\n");
    	 toReturn.append("script_availability="+ availablity+"\n");
        }
        catch(Exception e){
        e.printStackTrace();    
        }
        // Metrics are collected only for an available VM; a turned-off, paused or saved VM yields
        // just the detail lines and availability 1.
        if(availablity.equals("0"))
            {
                try{
                // The toappend entry of the map carries the virtual processor count line. Its
                // counter-name filter is built from VMDisplayName, which getVMDetails set.
                HashMap VMDetails = getHyperVVMDetails(props);
                  String NoOfVps =(String) VMDetails.get("toappend");
                  toReturn.append(NoOfVps+"\n");
                  
                }
                catch(Exception e){
                e.printStackTrace();  
                }

            // getHyperVMemoryDetails parses dcStartTime as a long and uses it as the current
            // sample time for its rates, so it must be set before that call.
            props.setProperty("dcStartTime", dcStartTime +"");

            String vmresID = props.getProperty("resourceid");
            resid = Integer.parseInt(vmresID);
            AMLog.debug(" HyperVMDataCollector :  vmresID ====================> "+ vmresID);
             typeid = NewMonitorUtil.getBaseId("HyperVVirtualMachine");

            Properties displayProps =  getDisplayNameResourceName(vmresID);
                 displayProps.getProperty("displayname");
                 guid = displayProps.getProperty("resourcename");
            // editDisplayName stores the WMI ElementName as the resource's display name and
            // returns it, so a VM renamed on the host is renamed here on each poll.
            if (VMDisplayName !=null)
               VMDisplayName =  editDisplayName(vmresID);

             // getVMCPUData reads the VM name from the command property; this overwrites the WMI
             // query that getVMDetails stored there.
             props.setProperty("command", VMDisplayName);
             try{
        	String CpuDetails = getVMCPUData(props);
        	toReturn.append( CpuDetails+"\n");
                }
                catch(Exception e){
                e.printStackTrace();
                }
                try{
                HashMap MemoryDetails =  getHyperVMemoryDetails(props);
                 String Memory =(String) MemoryDetails.get("toappend");
                 toReturn.append(Memory+"\n");
                }
                catch(Exception e){
                e.printStackTrace();   
                }
                // Disk details are skipped for version 2008. For any other version the rows come
                // from vmHardDiskPaths, which is filled during getVMDetails.
                if(!version.equals("2008")){
                    try{
                        StringBuffer diskDetails = getHyperVVMDiskDetails(props);
                        toReturn.append(diskDetails);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                    // Network figures are gathered for every available VM, whatever the version.
                    try{
                        StringBuffer networkDetails = getHyperVVMNetworkDetails(props);
                        toReturn.append(networkDetails);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    
                    toReturn.append("");
   
                       }
    	return (toReturn.toString());
    }

    /**
     * Looks up the latest guid stored for the VMName property through three queries: the script id
     * of the VM Details table, then the newest ROWID in that script's columnar table whose VALUE
     * equals the name, then the value of attribute 9586 at that row. Each query's failure is
     * printed and leaves the earlier default, so a miss gives script id -1 or row 0. The result
     * also overwrites the guid field.
     */
    public HashMap getGuid(Properties props)
    {
    	int scriptid = -1;
    	String VMName = props.getProperty("VMName");
    	AMConnectionPool dbc = new AMConnectionPool();
    	String moQuery = "select SCRIPTID from AM_SCRIPT_TABLES where TABLENAME='"+"VM Details"+"'";;
    	ResultSet rs = null;
    	     try{
    	    	 rs = dbc.executeQueryStmt(moQuery);
    	    	 if(rs.next()){
    	    	    scriptid = rs.getInt("SCRIPTID");
    	    	 }
    	     }
    	     catch(Exception ee){
    	         ee.printStackTrace();
    	     }
    	     finally{
    	         dbc.closeStatement(rs);
    	     }
        int rowid= 0;
        // The table name is built from the script id, and the single-row limit keeps only the
        // newest match by COLLECTIONTIME.
        String moQuery1 = "select ROWID FROM  am_cam_columnar_data_"+scriptid+" where VALUE='"+escapeSql(VMName)+"' order by COLLECTIONTIME desc limit 1";

    	rs = null;
    	     try{
    	    	 rs = dbc.executeQueryStmt(moQuery1);
    	    	 if(rs.next()){
    	    	     rowid = rs.getInt("ROWID");
    	    	 }
    	     }
    	     catch(Exception exc){
    	         exc.printStackTrace();
    	     }
    	     finally{
    	         dbc.closeStatement(rs);
    	     }

        // Of the rows for this ROWID, the first one read supplies the guid; the descending order
        // makes it the newest.
        String moQuery2 = "select VALUE FROM  am_cam_columnar_data_"+scriptid+" WHERE ROWID="+rowid+" and ATTRIBUTEID=9586  order by COLLECTIONTIME desc ";

        String Query= DBQueryUtil.getTopNValues(moQuery2,1);



   	rs = null;
    	     try{
    	    	 rs = dbc.executeQueryStmt(moQuery2);
    	    	 if(rs.next()){
    	    	     guid= rs.getString("VALUE");
                          }


    	     }
    	     catch(Exception ee){
    	         ee.printStackTrace();
    	     }
    	     finally{
    	         dbc.closeStatement(rs);
    	     }

           // Returns the guid as a Guid= line under toappend, the same map shape that
           // getHyperVMemoryDetails and getHyperVVMDetails return.
           HashMap guidMap = new HashMap();
           guidMap.put("toappend", "Guid="+guid+"\n");
           return guidMap;
    }
    
   /**
    * Builds the memory lines from four WMI sources. Msvm_Memory gives the configured size,
    * hypervisor partition counters give page usage and two per-second rates, VID partition
    * counters give physical page placement, and dynamic memory balancer counters give demand. The
    * lines are returned under toappend. An exception in the outer try, such as a missing
    * dcStartTime or previous collection time, discards every line built so far and returns an
    * empty map.
    */
   public HashMap getHyperVMemoryDetails(Properties props)
    {
          HashMap toReturn = new HashMap();
           StringBuffer MemoryDetails = new StringBuffer();
         try {

                String Hostname = props.getProperty("HostName");
        	String Username = props.getProperty("UserName");
        	String Password = props.getProperty("Password");
                String version = props.getProperty("Version");
                String namespace = "Root\\virtualization";
                // Versions 2012, 2016 and 2019 use the v2 virtualization namespace; any other
                // value, including null or 2008, uses the original one.
                if(version != null && (version.equals("2012") || version.equals("2016") || version.equals("2019"))){
                    namespace = "Root\\virtualization\\v2";
                }
                double Value1GGPApages = 0;
                double Value2MGPApages = 0;
                double Value4KGPApages = 0;
                double DepositedPages = 0;
                double VirtualTLBPages = 0;
                long DataCollectionTime = Long.parseLong(props.getProperty("dcStartTime"));
                String AddressSpaces = "-";
                String GPAPages = "-";
                String PhysicalPagesAllocated = "-";
                String PreferredNUMANodeIndex = "-";
                String RemotePhysicalPages = "-";
                double GPASpaceModificationsPersec_rw= 0;
                String RecommendedVirtualTLBSize = "-";
                double VirtualTLBFlushEntiresPersec_rw=0;

                
                // The leading namespace word pairs with the namespace passed in args below; the
                // later counter queries omit it and pass an empty Vector.
                String wmiquery = "namespace select NumberOfBlocks,BlockSize from Msvm_Memory where Name ='"+ guid +"'  ";
                String filename = "wmiget.vbs";
                     double MaxMemory = -1;
                     try
                     {
                          Vector args = new Vector();
                          args.add(namespace);
                          Properties output = wl.getData(Hostname, Username, Password, wmiquery, args,filename, true);
                          // MaxMemory is blocks times block size divided by 1048576; for example,
                          // 1048576 blocks of 4096 give 4096.0. If the query or the parsing fails,
                          // the -1 default is reported.
                          double numberOfBlocks = Double.parseDouble(output.getProperty("NumberOfBlocks"));
                          double BlockSize = Double.parseDouble(output.getProperty("BlockSize"));
                          MaxMemory = ((numberOfBlocks * BlockSize)/(1024.0 * 1024.0));
                     }
                     catch(Exception e)
                     {
                       e.printStackTrace();
                     }
                   String MaxMemoryallocated ="MaxMemory="+MaxMemory+"\n";
                   MemoryDetails.append(MaxMemoryallocated);
              

              // The like filter matches counter instances whose names begin with the VM name
              // followed by a colon. Each counter keeps its default when absent. A value that
              // fails to parse stops the remaining assignments, leaving the later variables at
              // their defaults.
              wmiquery = "select  GPASpaceModificationsPersec,VirtualTLBFlushEntiresPersec,AddressSpaces,GPAPages,GPASpaceModificationsPersec,RecommendedVirtualTLBSize,VirtualTLBFlushEntiresPersec,VirtualTLBPages,Value1GGPApages,Value2MGPApages,Value4KGPApages,DepositedPages from Win32_PerfRawData_HvStats_HyperVHypervisorPartition where name like '"+VMDisplayName+":%'";
               Properties output1 = wl.getData(Hostname, Username, Password, wmiquery, new Vector(), filename, true);
              try
              {
                  if(output1.getProperty("Value1GGPApages") != null)
                      Value1GGPApages =  Double.parseDouble(output1.getProperty("Value1GGPApages"));
                 if(output1.getProperty("Value2MGPApages") != null)
                    Value2MGPApages = Double.parseDouble(output1.getProperty("Value2MGPApages"));
                 if(output1.getProperty("Value4KGPApages") != null)
                     Value4KGPApages = Double.parseDouble(output1.getProperty("Value4KGPApages"));
                 if(output1.getProperty("DepositedPages") != null)
                     DepositedPages =  Double.parseDouble(output1.getProperty("DepositedPages"));
                 if(output1.getProperty("AddressSpaces") != null)
                      AddressSpaces = output1.getProperty("AddressSpaces");
                  if(output1.getProperty("GPAPages") != null)
                      GPAPages = output1.getProperty("GPAPages");
                  if(output1.getProperty("RecommendedVirtualTLBSize") != null)
                      RecommendedVirtualTLBSize = output1.getProperty("RecommendedVirtualTLBSize");
                  if(output1.getProperty("VirtualTLBPages") != null)
                      VirtualTLBPages = Double.parseDouble(output1.getProperty("VirtualTLBPages"));
                 if(output1.getProperty("GPASpaceModificationsPersec") != null){
                 GPASpaceModificationsPersec_rw = Double.parseDouble(output1.getProperty("GPASpaceModificationsPersec"));
                 }
                 if(output1.getProperty("VirtualTLBFlushEntiresPersec") != null){
                  VirtualTLBFlushEntiresPersec_rw = Double.parseDouble(output1.getProperty("VirtualTLBFlushEntiresPersec"));
                 }
              }
              catch(Exception e)
              {
              e.printStackTrace();
              }

                double Memused = 0;
                // Weights 1G pages by 1024 and 2M pages by 2, divides the sum of 4K and deposited
                // pages by 256, then rounds the total. For example, 2, 10 and 512 pages with none
                // deposited give 2048 + 20 + 2 = 2070.
                Memused =  Math.round((Value1GGPApages*1024) + (Value2MGPApages*2)+((Value4KGPApages+DepositedPages)/256));
               String MemoryUsed ="MemoryUsed="+Memused+"\n";
               MemoryDetails.append(MemoryUsed);
                           MemoryDetails.append("DepositedPages="+DepositedPages+"\n");
                           MemoryDetails.append("AddressSpaces="+AddressSpaces+"\n");
                           MemoryDetails.append("GPAPages="+GPAPages+"\n");
                           MemoryDetails.append("RecommendedVirtualTLBSize="+RecommendedVirtualTLBSize+"\n");
                           MemoryDetails.append("VirtualTLBPages="+VirtualTLBPages+"\n");
                           // The raw counter is reported with an _rw suffix next to the per-second
                           // value derived from it below.
                           MemoryDetails.append("GPASpaceModificationsPersec_rw="+GPASpaceModificationsPersec_rw+"\n");



                           // givePreviousValues fetches the previous sample for attribute id 4227
                           // of this resource. Its collectiontime must be present, or parseLong
                           // throws and the whole memory result is lost.
                           Properties GPAProps = util.givePreviousValues(4227,"HyperVVirtualMachine" , resid);
                           long PreviousDCTime = Long.parseLong(GPAProps.getProperty("collectiontime"));
                           long timeinterval = ((DataCollectionTime-PreviousDCTime)/1000);

                            // The helper computes the per-second value from the previous sample,
                            // the new raw value and DataCollectionTime.
                            double GPASpaceModificationsPersec = util.calculatePerformattedValues(GPAProps, GPASpaceModificationsPersec_rw+"",DataCollectionTime);
                            MemoryDetails.append("GPASpaceModificationsPersec="+GPASpaceModificationsPersec+"\n");
                            MemoryDetails.append("VirtualTLBFlushEntiresPersec_rw="+VirtualTLBFlushEntiresPersec_rw+"\n");

                           Properties MemProps = util.givePreviousValues(4228,"HyperVVirtualMachine" , resid);
                           double VirtualTLBFlushEntiresPersec = util.calculatePerformattedValues(MemProps, VirtualTLBFlushEntiresPersec_rw+"",DataCollectionTime);
                   // A negative rate is reported as - rather than as a number.
                   if(VirtualTLBFlushEntiresPersec < 0)
                     MemoryDetails.append("VirtualTLBFlushEntiresPersec=-\n");
                   else
                         MemoryDetails.append("VirtualTLBFlushEntiresPersec="+VirtualTLBFlushEntiresPersec+"\n");



           // Matches the VM name exactly. Each VID counter line is emitted only when WMI returned
           // that counter, unlike the hypervisor counters above, whose lines always appear.
           wmiquery = "select PhysicalPagesAllocated,PreferredNUMANodeIndex,RemotePhysicalPages from Win32_PerfRawData_VidPerfProvider_HyperVVMVidPartition where name = '"+VMDisplayName+"'";
           Properties output2 = wl.getData(Hostname, Username, Password, wmiquery, new Vector(), filename, true);

             if(output2.getProperty("PhysicalPagesAllocated") != null){
                 PhysicalPagesAllocated = output2.getProperty("PhysicalPagesAllocated");
                 MemoryDetails.append("PhysicalPagesAllocated="+PhysicalPagesAllocated+"\n");
             }
             if(output2.getProperty("PreferredNUMANodeIndex") != null){
                PreferredNUMANodeIndex = output2.getProperty("PreferredNUMANodeIndex");
                 MemoryDetails.append("PreferredNUMANodeIndex="+PreferredNUMANodeIndex+"\n");
             }
             if(output2.getProperty("RemotePhysicalPages") != null){
             RemotePhysicalPages = output2.getProperty("RemotePhysicalPages");
                 MemoryDetails.append("RemotePhysicalPages="+RemotePhysicalPages +"\n");
             }    
             
         // Absent dynamic memory counters default to 0, so a VM without them reports zero demand;
         // a non-numeric value would throw and lose the whole result.
         wmiquery = "select GuestVisiblePhysicalMemory,CurrentPressure,AveragePressure,PhysicalMemory from Win32_PerfRawData_BalancerStats_HyperVDynamicMemoryVM where Name = '"+VMDisplayName+"'";
         Properties dynamicMemoryDetails = wl.getData(Hostname, Username, Password, wmiquery, new Vector(), filename, true);
         String guestVisibleMem = dynamicMemoryDetails.getProperty("GuestVisiblePhysicalMemory", "0");
         long phyMemAlloc = Long.parseLong(dynamicMemoryDetails.getProperty("PhysicalMemory", "0"));
         long curPressure = Long.parseLong(dynamicMemoryDetails.getProperty("CurrentPressure", "0"));
         long avgPressure = Long.parseLong(dynamicMemoryDetails.getProperty("AveragePressure", "0"));
         // The multiply runs before the integer division. A PhysicalMemory of 4096 at pressure 80
         // gives 327680 / 100 = 3276.
         long demandMem = (phyMemAlloc*curPressure)/100;
         // Average demand applies the same formula to AveragePressure.
         long avgDemandMem = (phyMemAlloc*avgPressure)/100;
         
         MemoryDetails.append("GuestVisiblePhysicalMemory="+guestVisibleMem +"\n");
         MemoryDetails.append("DemandMemory="+demandMem +"\n");
         MemoryDetails.append("AverageDemandMemory="+avgDemandMem +"\n");
         
         
          toReturn.put("toappend", MemoryDetails.toString());

         }
         catch(Exception e)
         {
     	   e.printStackTrace();

         }

         return toReturn;

   }
    
   /**
    * Reads the VirtualProcessors counter for the VM and has the host collector map it to the
    * NumofVPs key; the filter needs VMDisplayName from getVMDetails.
    */
   public HashMap getHyperVVMDetails(Properties props)
    {

           Hashtable attributes = new Hashtable();
           attributes.put("VirtualProcessors", "NumofVPs");
          String query = "select VirtualProcessors from Win32_PerfRawData_HvStats_HyperVHypervisorPartition where name like '"+VMDisplayName+":%'";
          WMIDataCollector wl = new WMIDataCollector();
          HashMap HyperVMDetail = hl.getValuesForList(query,props,attributes,"wmiget.vbs");
          return HyperVMDetail;
    }


    /**
     * Discovery only validates WMI access and returns CheckAuthentication's authentication, error
     * and optional availablity properties.
     */
    public Properties discover(Properties config) {
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }


/* (non-Javadoc)
	 * @see com.adventnet.appmanager.server.framework.CustomDCInf#CheckAuthentication(java.util.Properties)
	 */
   public Properties CheckAuthentication(Properties props) {
        // The result holds authentication as passed or failed, error as the success message or the
        // error text, and availablity only for the three recognised errors. An exception before
        // ErrorMsg is inspected leaves the passed defaults in place.
        Properties authresult = new Properties();
        String availmess = "Authentication Passed";
        String authentication = "passed";
        try {
	                String host = props.getProperty("HostName");
	                String username = props.getProperty("UserName");
	                String password = props.getProperty("Password");
                       String wmiquery = "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
                       WMIDataCollector wl = new WMIDataCollector();
                       Properties output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");

                       //Ensure WMI is up for the host and try once again.
                       if(output.get("ErrorMsg") != null && ((String) output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1){
                          // An RPC-unavailable error gets one retry after one second; the retried
                          // result replaces the first and is classified below.
                          Thread.sleep(1000);
                          output = new Properties();
                          output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
                          AMLog.debug("HyperVirtualMachineDataCollector::CheckAuthentication::host="+host+"::Retried once for RPC Server available error. Retried output="+output);
                       }

                if(output.get("ErrorMsg") != null)
                {

                    authentication = "failed";
                    // RPC unavailable sets availablity to 1, access denied and timeouts set it to
                    // 0, and any other error leaves it unset.
                    if( ((String) output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1)
                    {
                        availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
                        authresult.setProperty("availablity", "1");
                    }
                    else if(((String) output.get("ErrorMsg")).indexOf("Access is denied") != -1)
                    {
                        availmess = FormatUtil.getString("am.webclient.hyperv.accessdenied.text");
                        authresult.setProperty("availablity", "0");
                    }
                    else if ( ((String) output.get("ErrorMsg")).indexOf("Script execution time was exceeded") != -1)
                    {
                     availmess = (String) output.get("ErrorMsg");
                     authresult.setProperty("availablity", "0");
                    }
                    else
                    {
                        availmess = (String) output.get("ErrorMsg");
                    }
                }

	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
        
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
       
        return authresult;
    }




   /**
    * Runs hypervvmcpu.vbs with the VM name as its single command and turns the third element of
    * that command's output Vector into a CPUUtilization line. The element is split on = and the
    * loop keeps only the last token, so CPU=12 and a bare 12 both give CPUUtilization=12. An empty
    * element returns just -, with no key. A missing command result throws, and callMain catches
    * it.
    */
   public String getVMCPUData(Properties props)
   {
         String  Hostname = props.getProperty("HostName");
        String Username = props.getProperty("UserName");
        String Password = props.getProperty("Password");
        String Command    = props.getProperty("command");

        Hashtable services = new Hashtable();
        services.put(Command,"1");
        // This overwrites scriptfile in props, so later readers of that property see the CPU
        // script name.
        props.setProperty("scriptfile", "hypervvmcpu.vbs");
        Hashtable runningservices = wl.executeCommands(Hostname,Username,Password,services,new Vector(),
                                                       props.getProperty("scriptfile"));
        Vector OutputVector = (Vector) runningservices.get(Command);
        StringTokenizer st = new StringTokenizer((String)OutputVector.get(2),"=");
         String CpuUtilization = "-";
         while(st.hasMoreElements())
         {
             CpuUtilization="CPUUtilization="+st.nextToken()+"\n";
             AMLog.debug(Hostname +"cpuutil=="+CpuUtilization);
         }

               return CpuUtilization;
    }
  
   
    /**
     * Reads DISPLAYNAME and RESOURCENAME for the resource id. A null column becomes -, and a
     * non-null RESOURCENAME is also written to the guid field. No row leaves the Properties empty;
     * a query failure fills them from the current guid and whatever name had been read.
     */
    public Properties getDisplayNameResourceName(String vmresID)
   {
   Properties editDisplay = new Properties();
   try{

       AMConnectionPool dbc= AMConnectionPool.getInstance();
       // vmresID goes into the query unquoted, so it must be a numeric id.
       String moQuery = "select DISPLAYNAME,RESOURCENAME from AM_ManagedObject where RESOURCEID="+vmresID;

        String vmNamestr="";
       ResultSet rs = null;
       try{
            rs = dbc.executeQueryStmt(moQuery);
            if(rs.next())
            {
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
              if(rs.getString("DISPLAYNAME") !=null)
              {
                    editDisplay.setProperty("displayName", vmNamestr);
              }
              else
              {
                  editDisplay.setProperty("displayName", "-");
              }
            }
           }
       
           catch(Exception ee){
           ee.printStackTrace();
           editDisplay.setProperty("resourcename", guid);
           editDisplay.setProperty("displayName", vmNamestr);
           }
          finally{
              dbc.closeStatement(rs);
        }
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }
       return editDisplay;
   }

    /**
     * Writes VMDisplayName, quote-escaped, as the display name of the resource and returns it;
     * update failures are printed and the name is still returned.
     */
    public String editDisplayName(String vmresID)
     {

         try{
         AMConnectionPool dbc= AMConnectionPool.getInstance();
         String query ="update AM_ManagedObject set DISPLAYNAME='"+escapeSql(VMDisplayName)+"' where RESOURCEID="+vmresID;
          try {
             dbc.executeUpdateStmt(query);
         } catch (Exception e) {
               e.printStackTrace();
         }
          }
          catch(Exception e){
         e.printStackTrace(); 
         }
         return VMDisplayName;
     }

   /**
    * Queries MSVM_ComputerSystem for the VM by guid, reports its name, health, state and version,
    * and decides availability from the enabled state. For an available VM it adds configuration
    * lines and updates the guest OS mapping. When an IP address is known and GuestConfig is set,
    * it also fetches guest services, processes, event logs and disks. Both VMDisplayName and guid
    * are replaced with WMI's values here.
    */
   public StringBuffer getVMDetails(Properties props)
   {

       StringBuffer VMDetails = new StringBuffer();
       availablity = "0";
       String filename = "wmiget.vbs";
        String Hostname = props.getProperty("HostName");
        String Username = props.getProperty("UserName");
        String Password = props.getProperty("Password");
        String version = props.getProperty("Version");
        String vmresID = props.getProperty("resourceid");
        String namespace = "Root\\virtualization";
        if(version != null && (version.equals("2012") || version.equals("2016") || version.equals("2019"))){
            namespace = "Root\\virtualization\\v2";
        }

        Vector args = new Vector();
        args.add(namespace);
        // Filters on the guid read from RESOURCENAME in callMain; the Name returned is written
        // back to guid below.
        String wmiquery = "namespace select ElementName,Caption,Description,EnabledState,HealthState from MSVM_ComputerSystem where  Name='" + guid + "'";
        props.setProperty("scriptfile", filename);
        props.setProperty("command", wmiquery);
        // script_responsetime measures only this one WMI call, in milliseconds.
        long initTime = System.currentTimeMillis();
        Properties output = wl.getData(Hostname, Username, Password,wmiquery, args, filename,true);
        long respTime = System.currentTimeMillis() - initTime;
        VMDetails.append("script_responsetime="+ respTime + "\n");
        if (output != null)
        {

            // The local shadows the field; the next line copies it into the field, which the
            // counter queries in callMain use.
            String VMDisplayName = output.getProperty("ElementName");
         	         	 
          this.VMDisplayName = VMDisplayName;
          	
          // returnHealthState maps both the health code and the enabled code to text; the enabled
          // text is compared against fixed strings below.
          String HealthState = util.returnHealthState(output.getProperty("HealthState"));
          String EnabledState = util.returnHealthState(output.getProperty("EnabledState"));
          
          // These four states, including an unrecognised code, mark the VM unavailable and add a
          // localized message naming the VM and its state.
          if(EnabledState.equalsIgnoreCase("Turned Off") || EnabledState.equalsIgnoreCase("Paused")  || 
        		  EnabledState.equalsIgnoreCase("Saved")  || EnabledState.equalsIgnoreCase("Code not recognized")){
          availablity = "1";
           VMDetails.append("script_message="+FormatUtil.getString("am.webclient.hyperv.enalestate.text",new String[]{VMDisplayName,EnabledState})+ "\n");
        
          }
           String guidstr = output.getProperty("Name");
           guid = guidstr;
          VMDetails.append("Guid="+guidstr+ "\n");
          VMDetails.append("VMName="+VMDisplayName+ "\n");
          VMDetails.append("VMHealth="+HealthState+ "\n");
          VMDetails.append("VMState="+EnabledState+ "\n");
          VMDetails.append("VMVersion="+version+ "\n");

          // Unavailable VMs return here with empty boot and uptime values. Configuration, guest OS
          // mapping and guest fetches are skipped, and vmHardDiskPaths keeps its previous
          // contents.
          if (availablity.equals("1"))
            {
                VMDetails.append("VMBootTime="+ "\n");
                VMDetails.append("VMUpTime="+ "\n");
                return VMDetails;
            }

            Properties configData = getConfigurationDetails(Hostname, Username, Password,filename, args);
              Enumeration configKeys = configData.keys();
              while(configKeys.hasMoreElements()){
                String key = (String) configKeys.nextElement();
                String value = configData.getProperty(key,"");
                // Empty values are dropped, so for example an unresolved VMHostName or a missing
                // uptime produces no line.
                if(!value.isEmpty()){
                    VMDetails.append(key+"="+value+"\n");
                }
              }
              
              
              String osName = configData.getProperty("OSName","");
              String ipAddress = configData.getProperty("IPAddress","");
                       
          if(osName != null)  
              addinVMGuestOSMapper(vmresID,osName);
          
          boolean isGuestOSConfigured = props.getProperty("GuestConfig") != null;
          
          // Guest data fetching needs both a reported IP address and a GuestConfig property;
          // failures are logged under the resource id and do not affect the returned lines.
          if(!ipAddress.isEmpty() && isGuestOSConfigured){
              VMDataFetcher hyperVVMDataFetcher = null;
              try{                
                  hyperVVMDataFetcher = new VMDataFetcher(vmresID,guidstr);
                  hyperVVMDataFetcher.fetchServiceData();
                  hyperVVMDataFetcher.fetchProcessData();
                  hyperVVMDataFetcher.fetchEventLogData();    
                  hyperVVMDataFetcher.fetchDiskDetails();
            }catch(Exception e) {
                AMLog.debug("[HyperVVMDataCollector] resourceID : " + resid + "\n"+e);
            }
          }
           
        }
        return VMDetails;
    }


    /**
     * Gathers disk paths, guest OS, uptime, IP address, host name and configuration file path for
     * the current guid. vmHardDiskPaths is cleared and the disk paths are appended to it.
     */
    private Properties getConfigurationDetails(String hostName, String userName, String password,String filename,Vector args) {
        Properties toRet = new Properties();
        vmHardDiskPaths.clear();
        
        String configurationDataRoot = "";
        String configurationFile = "";
        
        String osName = "";
        String ipAddress = "";
        String vmHostName = "";
        long upTime;
        String upTimeStr = "";
        String bootTimeStr = "-";
        /*
        Return the Guest OS and uptime of the VM
        */
        String wmiquery_osDetails = "namespace select GuestOperatingSystem,UpTime from Msvm_SummaryInformation where  Name='" + guid + "'";
        
        /*
        Return the IP addresses of the VM
        */
        String wmiquery_ipAddress = "namespace select IPAddresses from Msvm_GuestNetworkAdapterConfiguration where InstanceID like 'Microsoft:GuestNetwork\\\\"+ guid +"\\\\%'";
        
        /*
        Return the vm Configuration details
        */
        String wmiquery_vmPathName = "namespace select ConfigurationDataRoot,ConfigurationFile from Msvm_VirtualSystemSettingData where InstanceID = 'Microsoft:"+guid+"'";
        // Each \\\\ in the Java literal yields two backslashes in the query text, the escaped form
        // WQL needs for one literal backslash between the guid and the wildcard.
        String wmiquery_vmHardDiskPath = "namespace select HostResource from Msvm_StorageAllocationSettingData where Caption = 'Hard Disk Image' and InstanceID like 'Microsoft:"+guid+"\\\\%'";
        
        Properties hostProps=new Properties();
		hostProps.setProperty("HostName",hostName);
		hostProps.setProperty("UserName",userName);
		hostProps.setProperty("Password",password);
		hostProps.setProperty("scriptfile",filename);
		hostProps.setProperty("command",wmiquery_vmHardDiskPath);
                try
                 {
                     // returnHash yields a map from Integer row keys to Properties, one per disk
                     // image row; an Error entry means the query failed, and no paths are added.
                     HashMap vmHardDiskPath = util.returnHash(hostProps, args);
                     if (vmHardDiskPath.get("Error") != null)
                      {
                          AMLog.info("[HyperVVMDataCollector] [getConfigurationDetails] Problem occured while executing wmiquery_vmHardDiskPath "+vmHardDiskPath.get("Error"));
                      }
                      else
                      {
                      Iterator it = vmHardDiskPath.keySet().iterator();

                        while (it.hasNext())
                         {
                              int key = (Integer) it.next();
                              Properties vmHardDiskPathProps = (Properties) vmHardDiskPath.get(key);
                              vmHardDiskPaths.add((String)vmHardDiskPathProps.get("HostResource"));
                            }
                      }
                  }
          catch(Exception e)
             {
               e.printStackTrace();
             }
         
        
        // The remaining three queries each go through getData, so each yields a single Properties
        // of column values.
        Properties ipAddressDetails = wl.getData(hostName, userName, password, wmiquery_ipAddress, args, filename,true);              
        Properties configurationDetails = wl.getData(hostName, userName, password, wmiquery_vmPathName, args, filename,true);
        Properties guestOSDetails = wl.getData(hostName, userName, password, wmiquery_osDetails, args, filename,true);
        
        
        osName = guestOSDetails.getProperty("GuestOperatingSystem", "");
        // UpTime is treated as milliseconds. For 9000000 the VM booted 2.5 hours before now and
        // the uptime reads 02 Hrs 30 Mins, the minutes being total minutes less whole hours times
        // 60. A zero or missing value leaves boot time as - and uptime empty.
        upTime = Long.parseLong(guestOSDetails.getProperty("UpTime","0"));
        if(upTime!=0){
            long bootTime = System.currentTimeMillis() - upTime;  
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            bootTimeStr = sdf.format(new Date(bootTime));
            upTimeStr = (String.format("%02d Hrs %02d Mins",  
            TimeUnit.MILLISECONDS.toHours(upTime),  
            TimeUnit.MILLISECONDS.toMinutes(upTime) -  
            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(upTime))));
        }
        
        ipAddress = ipAddressDetails.getProperty("IPAddresses", "");
        try{
            if(!ipAddress.isEmpty()){
                // A reverse lookup that finds no name returns the address text itself; that result
                // is blanked, so only a real host name is reported. An unresolvable address is
                // logged.
                InetAddress addr = InetAddress.getByName(ipAddress);
                vmHostName = addr.getCanonicalHostName();
                if(vmHostName.equals(ipAddress)){
                    vmHostName = "";
                }
            }
        }catch(UnknownHostException e){
            AMLog.info("[HyperVVMDataCollector] resourceID : "+ resid + " unable to get hostname");
        }
        
        configurationDataRoot = configurationDetails.getProperty("ConfigurationDataRoot", "");
        configurationFile = configurationDetails.getProperty("ConfigurationFile", "");
        // Root and file are joined with a backslash; when both are empty the result is a lone
        // backslash, and the path is omitted.
        String configurationFilePath = configurationDataRoot+"\\"+configurationFile;
        if(!configurationFilePath.equals("\\")){
            toRet.setProperty("ConfigurationFilePath",configurationFilePath);
        }
        
        toRet.setProperty("OSName",osName );
        toRet.setProperty("IPAddress",ipAddress );
        toRet.setProperty("VMHostName",vmHostName );
        toRet.setProperty("VMBootTime",bootTimeStr );
        toRet.setProperty("VMUpTime",upTimeStr );
      
        return toRet;
    }

    /**
     * Keeps AM_VM_GUESTOSMAPPING and the in-memory DBUtil.vmOSMapping cache in step. An unchanged
     * OS does nothing, a changed one is updated, and an uncached resource gets a new row. The
     * database write comes before the cache put, so a failed write leaves the cache unchanged and
     * is attempted again on the next call.
     */
    private void addinVMGuestOSMapper(String resID, String osname) {
        AMConnectionPool dbc= AMConnectionPool.getInstance();
        try {
            if(DBUtil.vmOSMapping.get(resID)!=null){
                String storedOS = DBUtil.vmOSMapping.get(resID).toString();
                if(!osname.equals(storedOS)){
                    String updateQuery = "update AM_VM_GUESTOSMAPPING set GUESTOS='"+escapeSql(osname)+"' where RESID="+resID;
                    dbc.executeUpdateStmt(updateQuery);
                    DBUtil.vmOSMapping.put(resID, osname);
                }
            }else{
                dbc.executeUpdateStmt("insert into AM_VM_GUESTOSMAPPING values ("+resID+",'"+escapeSql(osname)+"')");
                DBUtil.vmOSMapping.put(resID, osname);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Builds the VM Disk Details table with one row per image path. I/O counters come from the
     * virtual storage device counters matched on the file name, and size details come from
     * HyperVVmHardDisk.vbs given the full path. An empty path list yields just the header and the
     * start and end markers.
     */
    private StringBuffer getHyperVVMDiskDetails(Properties props) {
        StringBuffer toReturn = new StringBuffer();
                
        String Hostname = props.getProperty("HostName");
        String Username = props.getProperty("UserName");
        String Password = props.getProperty("Password");
        
        String vmresID = props.getProperty("resourceid");
        
        toReturn.append("<--table VM Disk Details starts-->\n");
        toReturn.append("HardDiskName\t|ReadBytesPersec\t|ReadCount\t|WriteBytesPersec\t|WriteCount\t|DifferencingHardDisk\t|HardDiskSize\t|FileSize\t|FragmentationPercentage\n");
        
        for(int i=0;i<vmHardDiskPaths.size(); i++){
            // Get ReadBytes,WriteBytes,ReadCount,WriteCount.
            String virtualHardDiskPath = vmHardDiskPaths.get(i);
            // Keeps the text after the last backslash, so C:\VMs\disk.vhdx gives disk.vhdx. The
            // like pattern then matches device names ending in a dash followed by that name, and
            // each counter defaults to 0 when absent.
            String vhdxFileName = virtualHardDiskPath.substring(virtualHardDiskPath.lastIndexOf("\\")+1);
            String diskIOQuery = "select ReadBytesPersec,ReadCount,WriteBytesPersec,WriteCount from Win32_PerfFormattedData_Counters_HyperVVirtualStorageDevice Where Name like '%-"+vhdxFileName+"'";
            
            String filename = "wmiget.vbs";
            Properties diskIOQueryRes = wl.getData(Hostname, Username, Password,diskIOQuery, new Vector(), filename,true);
            String readBytesPerSec = diskIOQueryRes.getProperty("ReadBytesPersec", "0");
            String readCount = diskIOQueryRes.getProperty("ReadCount", "0");
            String writeBytesPerSec = diskIOQueryRes.getProperty("WriteBytesPersec", "0");
            String writeCount = diskIOQueryRes.getProperty("WriteCount", "0");
            
            // Get ParentPath, MaxInternalSize, FileSize and FragmentationPercentage of the disk file.
            
            filename = "HyperVVmHardDisk.vbs";             
            Properties vhdxDetailsProps = wl.getData(Hostname, Username, Password,virtualHardDiskPath, new Vector(), filename,true);
            if(vhdxDetailsProps.getProperty("ErrorMsg") != null) { 
                AMLog.debug("[HyperVirtualMachineDataCollector] [getHyperVVMDiskDetails] ResId: " + vmresID + " HardDiskPath: " + virtualHardDiskPath + " Error Msg: " + vhdxDetailsProps.getProperty("ErrorMsg"));
            }
            String avhdxFileName = "";
            String parentPath = "";
            double bytesTogb = 1073741824.00;
            Double diskSize = null;
            Double fileSize = null;
            // For a differencing disk the row is named after the parent file, and the child's file
            // name moves into the DifferencingHardDisk column; for example, child a.avhdx with
            // parent C:\VMs\base.vhdx yields base.vhdx and a.avhdx.
            if(vhdxDetailsProps.getProperty("ParentPath") != null){
                avhdxFileName = vhdxFileName;
                parentPath = vhdxDetailsProps.getProperty("ParentPath");
                vhdxFileName = parentPath.substring(parentPath.lastIndexOf("\\")+1);
            }
            if(vhdxDetailsProps.getProperty("MaxInternalSize") != null){
                // Byte sizes are divided by 1073741824 to give GB, so 42949672960 gives 40.0; a
                // missing size stays null, and %s prints it as null.
                diskSize =  Double.parseDouble(vhdxDetailsProps.getProperty("MaxInternalSize"))/bytesTogb;
            }
            if(vhdxDetailsProps.getProperty("FileSize") != null){
                fileSize =  Double.parseDouble(vhdxDetailsProps.getProperty("FileSize"))/bytesTogb;
            }
            // A script error is only logged; the row is still written with whatever values came
            // back, and fragmentation defaults to -.
            String fragmentedPercentage = vhdxDetailsProps.getProperty("FragmentationPercentage","-");
            toReturn.append(String.format("%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\t|%s\n", vhdxFileName, readBytesPerSec,readCount, writeBytesPerSec, writeCount,avhdxFileName,diskSize,fileSize,fragmentedPercentage));
           
        }
        toReturn.append("<--table VM Disk Details ends-->\n");
        
        return toReturn;
    }

    /**
     * Builds the Network Interface Utilization table with a single row from the virtual network
     * adapter counters. In the like pattern _ matches any one character, so the name must contain
     * at least one character, then the guid, then two dashes. Missing counters default to 0 and a
     * missing name to an empty string.
     */
    private StringBuffer getHyperVVMNetworkDetails(Properties props) {
        StringBuffer toReturn = new StringBuffer();
        
        String vmresID = props.getProperty("resourceid");
       
        String Hostname = props.getProperty("HostName");
        String Username = props.getProperty("UserName");
        String Password = props.getProperty("Password");
        
        String filename = "wmiget.vbs";
        // The - defaults are overwritten by the getProperty calls below, whose own defaults apply
        // instead.
        String name = "-";
        String dataReceivedPerSec = "-";
        String dataSendPerSec = "-";
        String packetReceivedPerSec = "-";
        String packetSendPerSec = "-";
        String networkInfUtilQuery = "select Name,BytesReceivedPersec,BytesSentPersec,PacketsReceivedPersec,PacketsSentPersec from Win32_PerfFormattedData_NvspNicStats_HyperVVirtualNetworkAdapter where name like '%_"+ guid +"--%'";
        
        Properties networkInfUtilQueryRes = wl.getData(Hostname, Username, Password,networkInfUtilQuery, new Vector(), filename,true);
        name = networkInfUtilQueryRes.getProperty("Name", "");
        dataReceivedPerSec = networkInfUtilQueryRes.getProperty("BytesReceivedPersec", "0");
        dataSendPerSec = networkInfUtilQueryRes.getProperty("BytesSentPersec", "0");
        packetReceivedPerSec = networkInfUtilQueryRes.getProperty("PacketsReceivedPersec", "0");
        packetSendPerSec = networkInfUtilQueryRes.getProperty("PacketsSentPersec", "0");
        
        toReturn.append("<--table Network Interface Utilization starts-->\n");
        toReturn.append("Name\t|NetworkDataReceiveRate\t|NetworkDataTransmitRate\t|NetworkPacketsReceived\t|NetworkPacketsTransmitted\n");
        toReturn.append(String.format("%s\t|%s\t|%s\t|%s\t|%s\n", name,dataReceivedPerSec,dataSendPerSec,packetReceivedPerSec,packetSendPerSec));
        toReturn.append("<--table Network Interface Utilization ends-->\n");
        return toReturn;
    }

}
