/*
 * Collects inventory and performance data from a Windows Hyper-V host over WMI and renders it as
 * one text report of key=value lines and tab-and-pipe tables. callMain drives it: a probe query
 * checks credentials, the previous cycle's counters for the resource ID come from the static
 * lastCollectionData map, and dcStartTime and typeid go into the shared Properties. The collectors
 * then run in a fixed order and their text is appended. Collectors overwrite the command and
 * scriptfile keys before querying, so those keys only serve the call that last set them. At the
 * end previous_value is stored under the resource ID for the next cycle.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.ExpressionEvaluator;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instance fields carry values from one collector to another within a single callMain run. For
 * example, logicalProcessors is written by getValuesForList while getHyperVisorData runs, and read
 * later by returnCPUDetails, so that call order matters.
 */
public class HyperVHostDataCollector implements CustomDCInf {
    /**
     * The three connection fields are filled from the HostName, UserName and Password properties
     * in callMain. The direct PagesPersec query in getHyperVMemoryDetails reads these fields
     * rather than the Properties, so they must be set before that method runs.
     */
    String hostname = "";
    String username = "";
    String password = "";
    /**
     * Starts at "0" and is replaced by the LogicalProcessors value of the hypervisor query, which
     * may be "-" when WMI omits it. returnCPUDetails passes it as the command to the CPU script.
     */
    String logicalProcessors = "0";
    /**
     * callMain only ever sets this to "True", when AddVMS is "yes", so once set it keeps that
     * value for later calls on the same instance. returnVMDetails picks its VM table layout from
     * it.
     */
    String isVMMonitoringSupported = "False";
    /**
     * Shared WMI client used by getHostDetails, the list helpers and getValuesForList. Some
     * methods create their own local WMIDataCollector instead.
     */
    WMIDataCollector wl = new WMIDataCollector();
    /**
     * Evaluates arithmetic expressions over properties of a WMI class; getHyperVMemoryDetails uses
     * it for derived memory figures.
     */
    public ExpressionEvaluator ee = new ExpressionEvaluator();
    HyperVUtil util = new HyperVUtil();
    /**
     * Static, so it is shared by every instance. It is keyed by the Integer resource ID and holds
     * that resource's previous_value map from its last run, or null after a failed authentication.
     * It is the only state that survives from one collection cycle to the next.
     */
    public static HashMap lastCollectionData = new HashMap();
    /**
     * Raw counter values gathered during the current run, plus maxCollectionTime. callMain
     * replaces it with a new map at the start of each authenticated run and publishes it to
     * lastCollectionData at the end.
     */
    HashMap previous_value = new HashMap();
    /**
     * The previous run's map for this resource, loaded by callMain. It is null on the first cycle
     * or after a failed authentication, and getHyperVMemoryDetails then skips its rate figure.
     */
    HashMap oldData = new HashMap();


    /**
     * Command-line runner that needs exactly five arguments: host, user, password, an action and a
     * VM name. Any other argument count does nothing. It only builds the services table, so the
     * action and vmName properties are set but never read by that method.
     */
    public static void main(String[] args) {
        try {
            Properties props = new Properties();
            if (args.length == 5) {
                props.setProperty("HostName", args[0]);
                props.setProperty("UserName", args[1]);
                props.setProperty("Password", args[2]);
                HyperVHostDataCollector instance = new HyperVHostDataCollector();
                instance.hostname = args[0];
                instance.username = args[1];
                instance.password = args[2];
                props.setProperty("action", args[3]);
                props.setProperty("vmName", args[4]);
                // The returned table is not printed. Only the console lines that
                // getHyperVServerServices writes itself appear.
                instance.getHyperVServerServices(props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Looks up the MSVM_ComputerSystem entry whose Name matches the configured host and returns a
     * HostName line and a HostDescription line, each only when WMI supplies that property. A null
     * result gives an empty buffer. It also leaves scriptfile and command in props, and later
     * collectors overwrite them.
     */
    public StringBuffer getHostDetails(Properties props) {
        StringBuffer HostDetails = new StringBuffer();
        String filename = "wmiget.vbs";
        String Hostname = props.getProperty("HostName");
        String Username = props.getProperty("UserName");
        String Password = props.getProperty("Password");
        String wmiquery = "namespace select ElementName,Caption,Description,EnabledState,HealthState from MSVM_ComputerSystem where  Name='" + Hostname + "'";
        props.setProperty("scriptfile", filename);
        props.setProperty("command", wmiquery);
        Properties output = wl.getData(Hostname, Username, Password, wmiquery, new Vector(), filename, true);
        if (output != null) {
            if (output.getProperty("ElementName") != null) {
                // The reported HostName is the ElementName WMI returns, not the configured host
                // name used in the query.
                Hostname = output.getProperty("ElementName");
                HostDetails.append("HostName=" + Hostname + "\n");
            }
            if (output.getProperty("Description") != null) {
                String HostType = output.getProperty("Description");
                HostDetails.append("HostDescription=" + HostType + "\n");
            }
        }

        return HostDetails;

    }

    /**
     * The attributes table maps a WMI property name (key) to the label used in the output (value).
     * The query and mapping are handed to the shared collector's list helper, and its map is
     * returned unchanged.
     */
    public HashMap getRootOSVersion(Properties props) {
        Hashtable attributes = new Hashtable();
        attributes.put("version",
                "OSVersion");
        String query = "select Version from Win32_OperatingSystem";
        HashMap OSVersion = wl.getValuesForList(query, props, attributes);
        return OSVersion;

    }

    /**
     * Same pattern as getRootOSVersion: the Name of Win32_Processor is requested and labelled
     * ProcessorType by the shared collector's list helper.
     */
    public HashMap getProcessorType(Properties props) {
        Hashtable attributes = new Hashtable();
        attributes.put("name",
                "ProcessorType");
        String query = "select Name from Win32_Processor";
        HashMap ProcessorType = wl.getValuesForList(query, props, attributes);
        return ProcessorType;
    }


    /**
     * Builds memory lines and returns them under the key "toappend". It uses three independent try
     * blocks, so a failure in one group does not drop lines already produced by the others. It
     * also records the raw PagesPersec counter in previous_value so the next cycle can turn it
     * into a rate.
     */
    public HashMap getHyperVMemoryDetails(Properties props) {
        HashMap toAppendExpression = new HashMap();
        StringBuffer toappend = new StringBuffer();
        String resourceid = props.getProperty("resourceid");
        try {
            String wmiClass = "Win32_OperatingSystem";
            String wmiCond = null;
            // Win32_OperatingSystem reports these sizes in kilobytes. With TotalVisibleMemorySize
            // 8,000,000 and FreePhysicalMemory 2,000,000, utilization is (6,000,000/8,000,000)*100
            // = 75.0 and the used figure below is 6,000,000/1024 ≈ 5859.4 MB.
            String expression = "(((TotalVisibleMemorySize-FreePhysicalMemory)/TotalVisibleMemorySize)*100)";
            double ExpValue = ee.EvaluateExp(expression, wmiClass, wmiCond, props);
            expression = "((TotalVisibleMemorySize-FreePhysicalMemory)/1024)";
            double UsedMemory = ee.EvaluateExp(expression, wmiClass, wmiCond, props);
            toappend.append("MemoryUtilization=" + ExpValue + "\n");
            toappend.append("MemoryUsed=" + UsedMemory + "\n");
        } catch (Exception e) {
            AMLog.debug("<--- this exception in datacollection of FreeSpace--->");
            e.printStackTrace();
        }

        try {
            String wmiClass = "Win32_OperatingSystem";
            // Dividing by 1024 turns the kilobyte total of virtual memory into megabytes; it is
            // reported as the host's total swap.
            String expression = "((TotalVirtualMemorySize)/1024)";
            String wmiCond = null;
            double TotalSwapMemory = ee.EvaluateExp(expression, wmiClass, wmiCond, props);
            toappend.append("TotalSwapMemoryHyperVHost=" + TotalSwapMemory + "\n");
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            // Used swap is total minus free virtual memory, in MB. With 16,000,000 KB total and
            // 12,000,000 KB free, this gives 3906.25 MB, and the percentage expression below gives
            // 25.0.
            String expression = "((TotalVirtualMemorySize-FreeVirtualMemory)/1024)";
            String wmiClass = "Win32_OperatingSystem";
            String wmiCond = null;
            double SwapMemory = ee.EvaluateExp(expression, wmiClass, wmiCond, props);
            expression = "(((TotalVirtualMemorySize-FreeVirtualMemory)/TotalVirtualMemorySize)*100)";
            double SwapMemoryUtilization = ee.EvaluateExp(expression, wmiClass, wmiCond, props);
            toappend.append("SwapMemoryUtilization=" + SwapMemoryUtilization + "\n");
            toappend.append("SwapMemoryUsed=" + SwapMemory + "\n");
            // The perf-counter class already reports AvailableMBytes in megabytes, so no division
            // is applied.
            wmiClass = "Win32_PerfRawData_PerfOS_Memory";
            expression = "(AvailableMBytes)";
            double FreePhysicalMemory = ee.EvaluateExp(expression, wmiClass, wmiCond, props);
            toappend.append("FreePhysicalMemory=" + FreePhysicalMemory + "\n");
            String wmiquery = "select PagesPersec from Win32_PerfRawData_PerfOS_Memory";
            // The raw PagesPersec counter is read directly with the connection fields, not through
            // the expression evaluator, because the raw value must be kept for the next cycle.
            Properties output = wl.getData(hostname, username, password, wmiquery, new Vector(), "wmiget.vbs", true);
            if (output.getProperty("PagesPersec") != null) {
                // Stored under "PagesPersec_rw" so the next cycle's oldData holds the previous raw
                // count.
                this.previous_value.put("PagesPersec_rw", output.getProperty("PagesPersec"));
            }
            // On the first cycle oldData is null, so no PagesPersec line is written until a
            // previous raw value exists.
            if (oldData != null) {
                Properties oldValueProps = this.util.getPreviousValueProps(oldData, "PagesPersec_rw");
                // dcStartTime is written into props by callMain; when it is missing, parseLong
                // throws and the rest of this block is skipped.
                long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
                // The previous cycle's props for the counter, the current raw reading and this
                // cycle's start time are combined by HyperVUtil into the reported per-second
                // value.
                String pagesPerSec = "" + this.util.calculatePerformattedValues(oldValueProps, output.getProperty("PagesPersec"), Long.valueOf(dcStartTime));
                toappend.append("PagesPersec=" + pagesPerSec + "\n");
            }
            // typeid and resourceid must both be numeric properties; callMain sets typeid before
            // calling this method. A parse failure lands in the catch below after the earlier
            // lines were already appended.
            int typeid = Integer.parseInt(props.getProperty("typeid"));
            int resID = Integer.parseInt(props.getProperty("resourceid"));
            this.util.givePreviousValues(4125, typeid, resID);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key is always present, even as an empty string when every block failed, so callMain
        // can append it without a null check.
        toAppendExpression.put("toappend", toappend.toString());
        return toAppendExpression;
    }

    /**
     * Requests the _total instance of the VID partition counters, so the values cover all
     * partitions together. An exception leaves the map empty, and callMain's null check on
     * "toappend" then skips this section.
     */
    public HashMap getHyperVPageDetails(Properties props) {
        HashMap HyperVPageDetails = new HashMap();
        try {
            Hashtable attributes = new Hashtable();
            attributes.put("RemotePhysicalPages",
                    "TotalRemotePhysicalPages");
            attributes.put("PhysicalPagesAllocated",
                    "TotalPhysicalPagesAllocated");
            String query = "select RemotePhysicalPages,PhysicalPagesAllocated from Win32_PerfRawData_VidPerfProvider_HyperVVMVidPartition where name='_total'";
            HyperVPageDetails = wl.getValuesForList(query, props, attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HyperVPageDetails;
    }

    /**
     * Reads the _total instance of the hypervisor root-partition counters, with the same error
     * handling as getHyperVPageDetails.
     */
    public HashMap getHyperVRootPartitionPageDetails(Properties props) {
        HashMap HyperVRootPartitionPageDetails = new HashMap();
        try {
            Hashtable attributes = new Hashtable();
            attributes.put("VirtualTLBPages",
                    "VirtualTLBPages");
            attributes.put("DepositedPages", "DepositedPages");
            String query = "select VirtualTLBPages,DepositedPages from Win32_PerfRawData_HvStats_HyperVHypervisorRootPartition where name='_total'";
            HyperVRootPartitionPageDetails = wl.getValuesForList(query, props, attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HyperVRootPartitionPageDetails;
    }

    /**
     * Counts of VMs in critical and in OK health from the health summary counter class, labelled
     * CRITICALVMS and OKVMS. It has no try block, so a failure propagates to callMain's handler
     * for this section.
     */
    public HashMap getHyperVHealth(Properties props) {
        Hashtable attributes = new Hashtable();
        attributes.put("HealthCritical",
                "CRITICALVMS");
        attributes.put("HealthOk", "OKVMS");
        String query =
                "select HealthCritical,HealthOk from Win32_PerfRawData_VmmsVirtualMachineStats_HyperVVirtualMachineHealthSummary";
        HashMap HealthSummary = wl.getValuesForList(query, props, attributes);
        return HealthSummary;
    }

    /**
     * Goes through this class's own getValuesForList rather than the shared collector's. That is
     * what sets the logicalProcessors field and adds the NumberOfVMs line derived from Partitions.
     */
    public HashMap getHyperVisorData(Properties props) {
        Hashtable attributes = new Hashtable();
        attributes.put("LogicalProcessors",
                "NoOfLogicalProcessors");
        attributes.put("VirtualProcessors",
                "NoOfVirtualProcessors");
        attributes.put("Partitions",
                "NoOfVMS");
        attributes.put("TotalPages",
                "TotalPages");
        String query =
                "select LogicalProcessors,VirtualProcessors,Partitions ,TotalPages from Win32_PerfRawData_HvStats_HyperVHypervisor";
        WMIDataCollector wl = new WMIDataCollector();
        HashMap HyperVisorData = getValuesForList(query, props, attributes, "wmiget.vbs");
        return HyperVisorData;
    }

    /**
     * Uses this class's getValuesForList, which converts TotalPhysicalMemory with
     * FormatUtil.formatBytesToGB because the key contains that name.
     */
    public HashMap getPhyscialHostData(Properties props) {
        Hashtable attributes = new Hashtable();
        attributes.put("TotalPhysicalMemory",
                "TotalPhysicalMemoryHyperVHost");
        attributes.put("NumberOfProcessors",
                "PhysicalProcessors");
        String query =
                "select TotalPhysicalMemory,NumberOfProcessors from Win32_ComputerSystem";
        HashMap PhysicalData = getValuesForList(query, props, attributes, "wmiget.vbs");
        return PhysicalData;
    }


    /**
     * Builds the whole report for one resource and returns it as a string. An authentication
     * failure returns only error lines and stops there. Otherwise the sections are appended in a
     * fixed order, and the run's raw values are saved under the resource ID at the end.
     */
    public String callMain(Properties props) {
        long maxCollectionTime = -1;
        // Taken before anything else runs; the same value is saved as maxCollectionTime at the end
        // of a successful run.
        long collectionTime = System.currentTimeMillis();
        StringBuffer HyperVHostData = new StringBuffer();
        long diffTime = -1;
        String avaialability = "0";
        // resourceid must be a numeric property. This parse is outside any try, so a bad value
        // throws out of callMain before any query runs.
        int resID = Integer.parseInt(props.getProperty("resourceid"));
        Properties authProps = CheckAuthentication(props);
        // Only a probe result of "failed" takes this path. CheckAuthentication sets availability
        // to 1 for an unreachable RPC server and to 0 for access denied, and leaves it unset for
        // other errors.
        if ((authProps.getProperty("authentication") != null) && (authProps.getProperty("authentication").equalsIgnoreCase("failed"))) {
            if (authProps.getProperty("availability") != null) {
                HyperVHostData.append("script_availability=" + authProps.getProperty("availability") + "\n");
            }
            HyperVHostData.append("script_message=" + authProps.getProperty("error") + "\n");
            HyperVHostData.append("script_code=error\n");
            HyperVHostData.append("custom_dc_error_message=" + authProps.getProperty("error") + "\n");
            HyperVHostData.append("custom_dc_error_code=error\n");
            // Recording null for the resource means the next run finds no previous counters and
            // starts its rate calculations afresh.
            this.previous_value = null;
            this.lastCollectionData.put(Integer.valueOf(resID), this.previous_value);
            return HyperVHostData.toString();
        }
        String availmess = "HyperV Host is Running";
        // A fresh map per run, so raw values from an earlier cycle never leak into what is saved
        // this time.
        this.previous_value = new HashMap();


        long dcStartTime = System.currentTimeMillis();
        // Stored as a string because Properties holds only strings. The collectors read it back
        // with Long.parseLong, so it must be set before any of them runs.
        props.setProperty("dcStartTime", ""+dcStartTime);
        this.hostname = props.getProperty("HostName");
        this.username = props.getProperty("UserName");
        this.password = props.getProperty("Password");

        if (props.getProperty("AddVMS") != null) {
            String AddVMs = props.getProperty("AddVMS");
            // Case-insensitive, so "YES" or "Yes" also switch returnVMDetails to its layout
            // without per-VM availability columns.
            if (AddVMs.equalsIgnoreCase("yes")) {
                isVMMonitoringSupported = "True";
            }
        }
        String HostType = "";
        props.setProperty("command", this.hostname);

        try {
            // HashMap.get returns null for a resource with no earlier entry, so on the first cycle
            // oldData simply becomes null.
            this.oldData = ((HashMap) this.lastCollectionData.get(Integer.valueOf(resID)));
        } catch (NullPointerException e) {
            AMLog.debug("Last collected data is null for Hyper-V ResourceID :" + resID);
        } catch (Exception e) {
            AMLog.debug("Exception while getting Last collected data for Hyper-V ResourceID :" + resID);
        }
        try {
            if ((this.oldData != null) && (this.oldData.get("maxCollectionTime") != null)) {
                maxCollectionTime = Long.parseLong(this.oldData.get("maxCollectionTime").toString());
                // Elapsed milliseconds since the last saved run. For example, a collectionTime of
                // 1,000,060,000 and a stored 1,000,000,000 give 60,000.
                diffTime = collectionTime - maxCollectionTime;
            } else {
                AMLog.debug("No previous data found as it is the first time. So couldnt calculate the difference in time for Hyper-V ResourceID " + resID);
            }
        } catch (Exception e) {
            AMLog.debug("No previous data found as it is the first time. So couldnt calculate the difference in time for Hyper-V ResourceID " + resID);
        }
        int Typeid = NewMonitorUtil.getBaseId("Hyper-V-Server");
        // typeid is stored as a string for getHyperVMemoryDetails, which parses it back to an int.
        props.setProperty("typeid", "" + Typeid);

        // Each section has its own try, so a failing query drops only that section and the
        // remaining collectors still run.
        try {
            StringBuffer hostDetails = this.getHostDetails(props);
            HyperVHostData.append(hostDetails);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            HashMap HealthMap = this.getHyperVHealth(props);
            // The map has no "toappend" when the list helper reported an error, and the section is
            // then left out.
            String HealthSummary = (String) HealthMap.get("toappend");
            if (HealthSummary != null) {
                HyperVHostData.append(HealthSummary);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            // This must run before returnCPUDetails, because it fills the logicalProcessors field
            // that the CPU script receives.
            HashMap HypervisorData = getHyperVisorData(props);
            String HypervisorDataAppend = (String) HypervisorData.get("toappend");
            if (HypervisorDataAppend != null) {
                HyperVHostData.append(HypervisorDataAppend);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            HashMap Physicaldata = getPhyscialHostData(props);
            if (Physicaldata.get("toappend") != null) {
                HyperVHostData.append((String) Physicaldata.get("toappend"));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            // returnVMDetails sets only command, so the script name for the VM listing has to be
            // placed here first.
            props.setProperty("scriptfile", "hypervvmdetails.vbs");
            StringBuffer vmDetails = returnVMDetails(props);
            HyperVHostData.append(vmDetails);

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            StringBuffer cpuDetails = returnCPUDetails(props);
            HyperVHostData.append(cpuDetails);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            HashMap MemProps = getHyperVMemoryDetails(props);
            String MemValues = (String) MemProps.get("toappend");
            // getHyperVMemoryDetails always supplies "toappend", so no null check is needed here.
            HyperVHostData.append(MemValues + "\n");
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {

            HashMap PageDetails = getHyperVPageDetails(props);
            String PageDetailsStr = (String) PageDetails.get("toappend");
            if (PageDetailsStr != null) {
                HyperVHostData.append(PageDetailsStr + "\n");
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }


        try {

            HashMap RootPartitionPageDetails = getHyperVRootPartitionPageDetails(props);
            String RootPartitionStr = (String) RootPartitionPageDetails.get("toappend");
            if (RootPartitionStr != null) {
                HyperVHostData.append(RootPartitionStr + "\n");
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Once authentication has passed, availability 0 and the running message are always
        // reported, whatever happened in the sections around them.
        HyperVHostData.append("script_availability" + "=" + avaialability + "\n");
        HyperVHostData.append("script_message" + "=" + availmess + "\n");

        try {
            StringBuffer networkDetails = returnNetworkDetails(props);
            HyperVHostData.append(networkDetails);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            // Disk details and disk space share one try, so an exception in the first also skips
            // the second.
            StringBuffer diskDetails = getDiskDetails(props);
            HyperVHostData.append(diskDetails);

            StringBuffer diskSpaceDetails = getDiskSpaceDetails(props);
            HyperVHostData.append(diskSpaceDetails);

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            StringBuffer switchDetails = getVirtualSwitchDetails(props);
            HyperVHostData.append(switchDetails);
        } catch (Exception exc) {
            exc.printStackTrace();
        }


        try {
            StringBuffer storageDetails = getVirtualStorageDetails(props);
            HyperVHostData.append(storageDetails);
        } catch (Exception exc) {
            exc.printStackTrace();
        }


        try {
            StringBuffer legacyNetworkDetails = getLegacyNetworkAdapterDetails(props);
            HyperVHostData.append(legacyNetworkDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            StringBuffer InterfaceDetailsinTable = GetNetWorkInterface(props);
            HyperVHostData.append(InterfaceDetailsinTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringBuffer VirtualIDEControllerDetails = getVirtualIDEControllerDetails(props);
            HyperVHostData.append(VirtualIDEControllerDetails);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            HyperVHostData.append(getHyperVServerServices(props));

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Saved with the run's raw values so the next cycle can measure elapsed time. Every
        // section above is wrapped in a try, so this point is reached once authentication passes.
        this.previous_value.put("maxCollectionTime", Long.valueOf(collectionTime));
        this.lastCollectionData.put(Integer.valueOf(resID), this.previous_value);
        return HyperVHostData.toString();
    }

    /**
     * Builds the HyperVSystemServices table with one row for each of three service short names. A
     * service counts as running, with row availability 1, when its name matches an entry returned
     * by the running-services query; otherwise the row shows Stopped and 0. Hashtable key order is
     * unspecified, so row order is not fixed.
     */
    private StringBuffer getHyperVServerServices(Properties props) {
            StringBuffer serviceTable = new StringBuffer();
            WMIDataCollector wl = new WMIDataCollector();
        try {

                    serviceTable.append("<--table HyperVSystemServices starts-->\n");
                    serviceTable.append("ServiceName\t|ServiceStatus\t|custom_row_availability\t|table_avaial_mesg\n");
                    String host = props.getProperty("HostName");
                    String username = props.getProperty("UserName");
                    String password = props.getProperty("Password");
                    Hashtable serviceslist = new Hashtable();
                    // Short service names map to display names passed through
                    // FormatUtil.getString; the display name fills the first column and the
                    // message.
                    serviceslist.put("vhdsvc", FormatUtil.getString("Hyper-V Image Management Service"));
                    serviceslist.put("nvspwmi", FormatUtil.getString("Hyper-V Networking Management Service"));
                    serviceslist.put("vmms", FormatUtil.getString("Hyper-V Virtual Machine Management"));
                    Hashtable services = new Hashtable();
                    // The query text is both the command sent and the key under which
                    // executeCommands returns its result vector.
                    services.put("Select Name from Win32_Service WHERE State = 'Running'", new Vector());
                    Hashtable runningservices = wl.executeCommands(host, username, password, services, new Vector(), "wmiget.vbs");
                    System.out.println("runningService==" + runningservices);
                    String error = (String) runningservices.get("ErrorMsg");
                    // On a WMI error the table is closed straight away, so it has a header and no
                    // rows.
                    if (error != null) {
                        System.out.println("Error in getting services for Active Directory running in " + host + " is " + error);
                        Properties p = new Properties();
                        p.setProperty("availability", "1");
                        p.setProperty("error", error);
                        serviceTable.append("<--table HyperVSystemServices ends-->\n");
                        return serviceTable;
                    }
                    Vector servicesvector = (Vector) runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");


                    Enumeration serviceNames = serviceslist.keys();
                    while (serviceNames.hasMoreElements()) {
                        String servicename = (String) serviceNames.nextElement();
                        boolean servicerunning = false;
                        for (int i = 0; i < servicesvector.size(); i++) {
                            String servicename_fromhost = (String) servicesvector.get(i);
                            // Host names are trimmed and compared without case, so " VMMS" still
                            // matches the key "vmms".
                            if (servicename_fromhost.trim().equalsIgnoreCase(servicename)) {
                                servicerunning = true;
                                break;
                            }
                        }
                        if (servicerunning == true) {
                            serviceTable.append(serviceslist.get(servicename)+"\t");
                            serviceTable.append("|Running" + "\t");
                            serviceTable.append("|1" + "\t");
                            serviceTable.append("|");
                            serviceTable.append("Serivce " + serviceslist.get(servicename) + " is available as it is in " + "Started" + " state.");
                            serviceTable.append("\n");
                        } else {
                            serviceTable.append(serviceslist.get(servicename)+"\t");
                            serviceTable.append("|Stopped" + "\t");
                            serviceTable.append("|0" + "\t");
                            serviceTable.append("|");
                            serviceTable.append("Serivce " + serviceslist.get(servicename) + " is not available as it is in " + "Stopped" + " state.");
                            serviceTable.append("\n");
                        }
                    }


                serviceTable.append("<--table HyperVSystemServices ends-->\n");

        }catch (Exception ex) {
            ex.printStackTrace();
        } return serviceTable;



    }


    /**
     * Runs the CPU script with the logical processor count as its argument and reads the result
     * row stored under Integer key 1. Each of the four percentage lines is written only when the
     * script supplied that value, and a missing row gives an empty buffer.
     */
    private StringBuffer returnCPUDetails(Properties props) {
        props.setProperty("scriptfile", "hypervhostcpu.vbs");
        props.setProperty("command", "" + this.logicalProcessors);
        StringBuffer HyperVHostData = new StringBuffer();
        HashMap CpuNames = util.returnHash(props);
        // get(1) autoboxes to Integer 1, which matches the Integer row keys used by returnHash
        // results throughout this class.
        Properties CpuProps = (Properties) CpuNames.get(1);
        if (CpuProps != null) {
            if (CpuProps.getProperty("%TotalProcessorTime") != null) {
                HyperVHostData.append("PercentTotalProcessorRunTime=" + CpuProps.getProperty("%TotalProcessorTime") + "\n");
            }
            if (CpuProps.getProperty("%GuestProcessorTime") != null) {
                HyperVHostData.append("GuestProcessorRunTime=" + CpuProps.getProperty("%GuestProcessorTime") + "\n");
            }
            if (CpuProps.getProperty("%IdleProcessorTime") != null) {
                HyperVHostData.append("IdleRuntime=" + CpuProps.getProperty("%IdleProcessorTime") + "\n");
            }
            if (CpuProps.getProperty("%HyperVisorRunTime") != null) {
                HyperVHostData.append("HyperVisorRuntime=" + CpuProps.getProperty("%HyperVisorRunTime") + "\n");
            }
        }
        return HyperVHostData;
    }

    /**
     * Lists the host's VMs as a child-resource section. A first pass copies each script row into
     * childMonitors under sequential Integer keys and renames its fields; a second pass writes one
     * row per VM. When isVMMonitoringSupported is "false", each row also carries availability, the
     * VM state and an RCA message.
     */
    private StringBuffer returnVMDetails(Properties props) {
        ArrayList childMonitors_av = new ArrayList();
        String Hostname = props.getProperty("HostName");
        props.setProperty("command", Hostname);

        HashMap VMNames = util.returnHash(props);
        System.out.println("VMName==" + VMNames);
        Iterator hyperIter = VMNames.keySet().iterator();
        int i = 0;
        HashMap childMonitors = new HashMap();
        while (hyperIter.hasNext()) {
            int Key = ((Integer) hyperIter.next()).intValue();
            Properties VMProps = (Properties) VMNames.get(Key);
            String VMName = VMProps.getProperty("VMDisplayName");
            String VMID = VMProps.getProperty("VMID");
            String VMState = VMProps.getProperty("VMState");
            // Properties.setProperty throws NullPointerException for a null value, so a VM row
            // missing VMID, VMDisplayName or VMState aborts this method and callMain drops the
            // section.
            Properties vmProps = new Properties();
            vmProps.setProperty("resourceName", VMID);
            vmProps.setProperty("displayName", VMName);
            vmProps.setProperty("VMState", VMState);
            childMonitors.put(Integer.valueOf(i), vmProps);
            i++;
        }
        StringBuffer HyperVVMDetails = new StringBuffer();
        Iterator innerVMs = childMonitors.keySet().iterator();
        HyperVVMDetails.append("<--childresource HyperVVirtualMachine starts-->\n");

        if (this.isVMMonitoringSupported.equalsIgnoreCase("false")) {
            // In this layout the fifth column carries the VM state under a fixed attribute header.
            HyperVVMDetails.append("Resource Name|Display Name|Monitor VMS|Availability|@Attribute-4236|RCA Message\n");
        } else {
            HyperVVMDetails.append("Resource Name|Display Name|Monitor VMS\n");
        }

        // Starts as "Running" and is replaced only when a row has VMState, so a row without it
        // reuses the previous row's state.
        String vmState = "Running";
        while (innerVMs.hasNext()) {
            Properties childProps = (Properties) childMonitors.get(innerVMs.next());
            if (childProps.getProperty("VMState") != null) {
                vmState = childProps.getProperty("VMState");
            }
            if (this.isVMMonitoringSupported.equalsIgnoreCase("false")) {
                int availstaus = 0;
                String rcaMessage = "";
                // Suspended, Paused and Turned Off (any case) give availability 1 and a message;
                // other states give 0 and an empty message. For example, a VM named "web01" in
                // "Paused" produces "web01 is in Paused state".
                if ((vmState.equalsIgnoreCase("Suspended")) || (vmState.equalsIgnoreCase("Paused")) || (vmState.equalsIgnoreCase("Turned Off"))) {
                    availstaus = 1;
                    rcaMessage = childProps.getProperty("displayName") + " is in " + vmState + " state";
                }
                HyperVVMDetails.append(childProps.getProperty("resourceName") + "|" + childProps.getProperty("displayName") + "|" + this.isVMMonitoringSupported + "|" + availstaus + "|" + vmState + "|" + rcaMessage + "\n");
            } else {
                HyperVVMDetails.append(childProps.getProperty("resourceName") + "|" + childProps.getProperty("displayName") + "|" + this.isVMMonitoringSupported + "\n");
                // An extra blank line follows each row in this layout.
                HyperVVMDetails.append("\n");
            }
        }

        HyperVVMDetails.append("<--childresource HyperVVirtualMachine ends-->\n");
        return HyperVVMDetails;
    }


    /**
     * Builds the Network Details table for the host's physical interfaces from raw TCP/IP
     * counters. Each row gives bandwidth in Mbps, raw and per-second bytes with traffic in
     * kilobits and utilization percent for both directions, error and discard counts, and raw and
     * per-second packet totals. Per-second values come from HyperVUtil and are keyed by table ID,
     * interface name and numeric constants.
     */
    private StringBuffer returnNetworkDetails(Properties props) {
        StringBuffer networkDetails = new StringBuffer();
        props.setProperty("command", "Select Name,OffloadedConnections,PacketsOutboundErrors,CurrentBandwidth,BytesReceivedPersec,PacketsReceivedUnicastPersec,PacketsReceivedNonUnicastPersec,PacketsReceivedErrors,PacketsReceivedDiscarded,BytesSentPersec,PacketsSentUnicastPersec ,PacketsSentNonUnicastPersec,PacketsOutboundDiscarded,PacketsOutboundErrors ,PacketsReceivedUnicastPersec ,PacketsReceivedNonUnicastPersec,PacketsSentUnicastPersec ,PacketsSentNonUnicastPersec from Win32_PerfRawData_Tcpip_NetworkInterface");
        props.setProperty("scriptfile", "wmiget.vbs");
        String resourceid = props.getProperty("resourceid");
        HashMap rawDetail = null;
        try {
            // If returnHash throws, rawDetail stays null, the iteration below throws, and
            // callMain's catch leaves this whole table out.
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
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

        Iterator it = rawDetail.keySet().iterator();
        // The table ID and the row name are passed to every rate calculation so each interface's
        // counters are paired with their own earlier readings.
        int scriptID = this.util.getScriptTableId("Network Details");
        Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));

        while (it.hasNext()) {
            int Key = ((Integer) it.next()).intValue();
            Properties VMProps = (Properties) rawDetail.get(Key);
            String Name = VMProps.getProperty("Name");
            networkDetails.append(VMProps.getProperty("Name"));
            networkDetails.append("\t");
            networkDetails.append("|");
            double speed_raw = Double.parseDouble(VMProps.getProperty("CurrentBandwidth"));
            // CurrentBandwidth is in bits per second; integer division by 1,000,000 gives Mbps, so
            // 1,000,000,000 becomes 1000. A non-integer value makes parseLong throw and ends the
            // method.
            long currentBandwidth = Long.parseLong(VMProps.getProperty("CurrentBandwidth")) / 1000000;
            networkDetails.append(currentBandwidth);
            String BytesReceivedPersec_rw = VMProps.getProperty("BytesReceivedPersec");
            String BytesSentPerSec_rw = VMProps.getProperty("BytesSentPersec");
            networkDetails.append("\t");
            networkDetails.append("|");
            networkDetails.append("" + BytesReceivedPersec_rw);
            networkDetails.append("\t");
            networkDetails.append("|");
            double BytesReceivedPersec = -1.0D;
            try {
                BytesReceivedPersec = this.util.calculatePerformattedValue(scriptID, Name, 4137, BytesReceivedPersec_rw, resourceid, "4147", dcStartTime);
                // -1.0 is the "no value" result and is shown as "-"; the traffic cell below is
                // then left empty.
                if (BytesReceivedPersec == -1.0D) {
                    networkDetails.append("-");
                }
            } catch (Exception e) {
                e.printStackTrace();
                networkDetails.append("-");
            }

            if (BytesReceivedPersec != -1.0D) {
                if (BytesReceivedPersec < 0.0D) {
                    networkDetails.append("0");
                } else {
                    // Bytes per second times 8 gives bits, and the cast comes before the division,
                    // so the result is whole kilobits per second. For example, 12,800 B/s →
                    // 102,400 bits → 100.
                    long inputtraffic = (long) (BytesReceivedPersec * 8.0D) / 1024;
                    networkDetails.append(inputtraffic);
                }
            }
            networkDetails.append("\t");
            networkDetails.append("|");
            double rx_utilization = -1.0D;
            try {
                if (BytesReceivedPersec != -1.0D) {
                    // Zero bandwidth gives 0% instead of dividing by zero.
                    if (speed_raw == 0.0D) {
                        rx_utilization = 0.0D;
                    } else {
                        // Percent of link capacity; 1,250,000 B/s on 100,000,000 bps gives 10.0.
                        // Values outside 0–100 are reset to 0, then rounded to two decimals.
                        rx_utilization = BytesReceivedPersec * 8.0D * 100.0D / speed_raw;
                        if ((rx_utilization > 100.0D) || (rx_utilization < 0.0D)) {
                            rx_utilization = 0.0D;
                        }
                        rx_utilization = Math.round(rx_utilization * 100.0D) / 100.0D;
                    }
                    if (rx_utilization != -1.0D) {
                        networkDetails.append(rx_utilization);
                    }
                } else {
                    networkDetails.append("-");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            networkDetails.append("\t");
            networkDetails.append("|");
            networkDetails.append(BytesSentPerSec_rw);
            networkDetails.append("\t");
            networkDetails.append("|");
            double BytesSentPersec = -1.0D;
            try {
                // The sent side repeats the received-side steps: rate, kilobit traffic and
                // utilization.
                BytesSentPersec = this.util.calculatePerformattedValue(scriptID, Name, 4140, BytesSentPerSec_rw, resourceid, "4147", dcStartTime);
                if (BytesSentPersec == -1.0D) {
                    networkDetails.append("-");
                }
            } catch (Exception e) {
                e.printStackTrace();
                networkDetails.append("-");
            }
            if (BytesSentPersec != -1.0D) {
                if (BytesSentPersec < 0.0D) {
                    networkDetails.append("0");
                } else {
                    long outputtraffic = (long) (BytesSentPersec * 8.0D) / 1024;
                    networkDetails.append(outputtraffic);
                }
            }
            networkDetails.append("\t");
            networkDetails.append("|");
            double tx_utilization = -1.0D;
            try {
                if (BytesSentPersec != -1.0D) {
                    if (speed_raw == 0.0D) {
                        tx_utilization = 0.0D;
                    } else {
                        tx_utilization = BytesSentPersec * 8.0D * 100.0D / speed_raw;
                        if ((tx_utilization > 100.0D) || (tx_utilization < 0.0D)) {
                            tx_utilization = 0.0D;
                        }
                        tx_utilization = Math.round(tx_utilization * 100.0D) / 100.0D;
                    }
                    if (tx_utilization != -1.0D) {
                        networkDetails.append(tx_utilization);
                    }
                } else {
                    networkDetails.append("-");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            networkDetails.append("\t");
            networkDetails.append("|");
            String offLoadedConnections = VMProps.getProperty("OffloadedConnections");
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
            double packetsReceived_rw = -1.0D;
            double packetsSent_rw = -1.0D;
            try {
                double packetsReceivedUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsReceivedUnicastPersec"));
                double packetsReceivedNonUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsReceivedNonUnicastPersec"));
                double packetsSentUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsSentUnicastPersec"));
                double packetsSentNonUnicastPersec = Double.parseDouble(VMProps.getProperty("PacketsSentNonUnicastPersec"));
                // Raw packet totals add unicast and non-unicast counts. When any of the four fails
                // to parse, both cells show "-" and both totals stay -1.0. The sent total is
                // written before the received one to match the header.
                packetsReceived_rw = packetsReceivedUnicastPersec + packetsReceivedNonUnicastPersec;
                packetsSent_rw = packetsSentUnicastPersec + packetsSentNonUnicastPersec;
                if (packetsSent_rw != -1.0D) {
                    networkDetails.append(packetsSent_rw);
                }
                networkDetails.append("\t");
                networkDetails.append("|");
                if (packetsReceived_rw != -1.0D) {
                    networkDetails.append(packetsReceived_rw);
                }
            } catch (Exception e) {
                e.printStackTrace();
                networkDetails.append("-");
                networkDetails.append("\t");
                networkDetails.append("|");
                networkDetails.append("-");
            }
            networkDetails.append("\t");
            networkDetails.append("|");
            double packetsSentPersec = -1.0D;
            try {
                // The raw total goes in as the text of a double, such as "1234.0", or "-1.0" after
                // a parse failure.
                packetsSentPersec = this.util.calculatePerformattedValue(scriptID, Name, 4144, ""+packetsSent_rw, resourceid, "4147", dcStartTime);
                if (packetsSentPersec == -1.0D) {
                    networkDetails.append("-");
                }
            } catch (Exception e) {
                e.printStackTrace();
                networkDetails.append("-");
            }
            if (packetsSentPersec != -1.0D) {
                networkDetails.append(packetsSentPersec);
            }
            networkDetails.append("\t");
            networkDetails.append("|");
            double packetsReceivedPersec = -1.0D;
            try {
                packetsReceivedPersec = this.util.calculatePerformattedValue(scriptID, Name, 4145, ""+packetsReceived_rw, resourceid, "4147", dcStartTime);
                if (packetsReceivedPersec == -1.0D) {
                    networkDetails.append("-");
                }
            } catch (Exception e) {
                e.printStackTrace();
                networkDetails.append("-");
            }
            if (packetsReceivedPersec != -1.0D) {
                networkDetails.append(packetsReceivedPersec);
            }
            networkDetails.append("\n");
        }

        networkDetails.append("<--table Network Details ends-->\n");
        return networkDetails;
    }

    /**
     * Runs a probe query for the processor _Total counter and turns any ErrorMsg into a failed
     * result. A message containing "The RPC server is unavailable" or "Access is denied" is
     * replaced by a localized text and given availability 1 or 0. Any other message is passed on
     * as is. An exception during the probe leaves the result as passed, and both "authentication"
     * and "error" are always set.
     */
    public Properties CheckAuthentication(Properties props) {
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
            if (output.get("ErrorMsg") != null) {
                authentication = "failed";
                if (((String) output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1) {
                    availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text" , new String[] {OEMUtil.getOEMString("company.troubleshoot.link")});
                    authresult.setProperty("availability", "1");
                } else if (((String) output.get("ErrorMsg")).indexOf("Access is denied") != -1) {
                    availmess = FormatUtil.getString("am.webclient.hyperv.accessdenied.text" ,  new String[] {OEMUtil.getOEMString("company.troubleshoot.link")});
                    authresult.setProperty("availability", "0");
                } else
                    availmess = (String) output.get("ErrorMsg");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        return authresult;
    }

    /**
     * Runs one WMI query and turns each attribute key into a "label=value" line, using "-" when
     * WMI lacks the property. A WMI error returns a map holding only ErrorMsg, with no "toappend".
     * Lines follow Hashtable enumeration order, and each key is handled in its own try so one bad
     * value drops only its own lines.
     */
    public HashMap getValuesForList(String wmiquery, Properties props, Hashtable attributes, String filename) {
        HashMap toreturn = new HashMap();
        StringBuffer toappend = new StringBuffer();
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        Properties output = this.wl.getData(host, username, password, wmiquery, new Vector(), filename, true);
        int VMS = 0;
        if (output.get("ErrorMsg") != null) {
            toreturn.put("ErrorMsg", output.get("ErrorMsg"));
            return toreturn;
        }
        Enumeration e = attributes.keys();
        while (e.hasMoreElements()) {
            try {
                String key = (String) e.nextElement();
                String value = "-";
                value = output.getProperty(key) != null ? output.getProperty(key) : "-";
                // Any key containing "TotalPhysicalMemory" is converted from bytes with
                // FormatUtil.formatBytesToGB before it is written.
                if (key.indexOf("TotalPhysicalMemory") != -1) {
                    value = FormatUtil.formatBytesToGB(value);
                }
                if (key.indexOf("LogicalProcessors") != -1) {
                    // This side effect is how the CPU collector learns the processor count.
                    this.logicalProcessors = value;
                }
                // the partition count includes the root partition, so it is left out of the VM count
                if (key.indexOf("Partitions") != -1) {
                    // With Partitions 4 this writes NumberOfVMs=3, and the labelled line NoOfVMS=4
                    // follows. A value of "-" makes parseInt throw, so neither line is written for
                    // that key.
                    VMS = Integer.parseInt(value) - 1;
                    toappend.append("NumberOfVMs=" + VMS);
                    toappend.append("\n");
                }
                toappend.append(attributes.get(key) + "=" + value + "\n");
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        toreturn.put("toappend", toappend.toString());
        return toreturn;
    }

    /**
     * Builds the Disk Details table from raw physical-disk counters. Each row shows the current
     * queue length, the raw byte, transfer and average-queue counters, and per-second values from
     * HyperVUtil. A null result from returnHash gives only the header and the end marker.
     */
    public StringBuffer getDiskDetails(Properties props) {
        StringBuffer diskDetails = new StringBuffer();
        props.setProperty("command", "select Name,DiskBytesPersec,DiskTransfersPersec,CurrentDiskQueueLength,AvgDiskQueueLength from Win32_PerfRawData_PerfDisk_PhysicalDisk");
        props.setProperty("scriptfile", "wmiget.vbs");
        String resourceid = props.getProperty("resourceid");
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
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
        if (rawDetail != null) {
            Iterator it = rawDetail.keySet().iterator();
            int scriptID = this.util.getScriptTableId("Disk Details");
            long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
            while (it.hasNext()) {
                int Key = ((Integer) it.next()).intValue();
                Properties VMProps = (Properties) rawDetail.get(Key);
                String Name = VMProps.getProperty("Name");
                StringTokenizer token1 = new StringTokenizer(Name);
                // Any name containing "Total" is replaced by a localized label before it is used
                // both as the cell text and as the key for rate history.
                if (Name.contains("Total")) {
                    Name = FormatUtil.getString("am.webclient.hyperv.host.totaldiskusage");
                }
                diskDetails.append(Name);
                diskDetails.append("\t");
                diskDetails.append("|");
                try {
                    String CurrentDiskQueueLength = VMProps.getProperty("CurrentDiskQueueLength");
                    diskDetails.append(CurrentDiskQueueLength);
                } catch (Exception e) {
                    diskDetails.append("-");
                }
                diskDetails.append("\t");
                diskDetails.append("|");
                double diskBytesPersec_rw = -1.0D;
                try {
                    // Raw counters are written as parsed doubles, for example "1024.0". On a parse
                    // failure the cell shows "-", the value stays -1.0, and "-1.0" is what the
                    // rate call receives.
                    diskBytesPersec_rw = Double.parseDouble(VMProps.getProperty("DiskBytesPersec"));
                    diskDetails.append(diskBytesPersec_rw);
                } catch (Exception e) {
                    diskDetails.append("-");
                }
                diskDetails.append("\t");
                diskDetails.append("|");

                double diskTransfersPersec_rw = -1.0D;
                try {
                    diskTransfersPersec_rw = Double.parseDouble(VMProps.getProperty("DiskTransfersPersec"));
                    diskDetails.append(diskTransfersPersec_rw);
                } catch (Exception e) {
                    diskDetails.append("-");
                }
                diskDetails.append("\t");
                diskDetails.append("|");
                double diskBytesPersec = -1.0D;
                try {
                    diskBytesPersec = this.util.calculatePerformattedValue(scriptID, Name, 4150, "" + diskBytesPersec_rw, resourceid, "4156", dcStartTime);
                    if (diskBytesPersec == -1.0D) {
                        diskDetails.append("-");
                    } else {
                        diskDetails.append(diskBytesPersec);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    diskDetails.append("-");
                }
                diskDetails.append("\t");
                diskDetails.append("|");
                double diskTransfersPersec = -1.0D;
                try {
                    diskTransfersPersec = this.util.calculatePerformattedValue(scriptID, Name, 4151, "" + diskTransfersPersec_rw, resourceid, "4156", dcStartTime);
                    if (diskTransfersPersec == -1.0D) {
                        diskDetails.append("-");
                    } else {
                        diskDetails.append(diskTransfersPersec);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    diskDetails.append("-");
                }
                diskDetails.append("\t");
                diskDetails.append("|");
                double AvgDiskQueueLength_rw = -1.0D;
                try {
                    AvgDiskQueueLength_rw = Double.parseDouble(VMProps.getProperty("AvgDiskQueueLength"));
                    diskDetails.append(AvgDiskQueueLength_rw);
                } catch (Exception e) {
                    diskDetails.append("-");
                }
                diskDetails.append("\t");
                diskDetails.append("|");
                double AvgDiskQueueLength = -1.0D;
                try {
                    AvgDiskQueueLength = this.util.calculatePerformattedValue(scriptID, Name, 4154, "" + AvgDiskQueueLength_rw, resourceid, "4156", dcStartTime);
                    if (AvgDiskQueueLength == -1.0D) {
                        diskDetails.append("-");
                    } else {
                        diskDetails.append(AvgDiskQueueLength);
                    }
                } catch (Exception e) {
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
     * Lists local fixed disks (DriveType 3) with free and used space in MB and their percentages,
     * then adds a Total row built from the per-disk sums. A null result from returnHash gives only
     * the header and the end marker.
     */
    public StringBuffer getDiskSpaceDetails(Properties props) {
        String wmiquery = "select Name,Size,FreeSpace from Win32_LogicalDisk where DriveType=3";
        HashMap rawDetail = null;
        StringBuffer diskDetails = new StringBuffer();
        props.setProperty("command", wmiquery);
        props.setProperty("scriptfile", "wmiget.vbs");

        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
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
        if (rawDetail != null) {
            Iterator it = rawDetail.keySet().iterator();
            double totalusedSpace = 0.0D;
            double totalFreeSpace = 0.0D;
            double totalDiskSpace = 0.0D;

            while (it.hasNext()) {
                int key = ((Integer) it.next()).intValue();
                Properties VMProps = (Properties) rawDetail.get(key);
                String Name = VMProps.getProperty("Name");
                // Only a name exactly equal to "total", in any case, is replaced with the
                // localized label.
                if (Name.equalsIgnoreCase("total")) {
                    Name = FormatUtil.getString("am.webclient.hyperv.host.totaldiskspace");
                }
                diskDetails.append(Name);
                diskDetails.append("\t");
                diskDetails.append("|");
                double diskSize = -1.0D;
                double freeSize = -1.0D;
                double usedSize = -1.0D;
                try {
                    // Bytes are divided by 1,048,576 and rounded to whole MB. For example,
                    // 107,374,182,400 bytes → 102,400 MB; with 53,687,091,200 free → 51,200 free
                    // and 51,200 used.
                    diskSize = Math.round(Double.parseDouble(VMProps.getProperty("Size")) / 1048576.0D);
                    // The size is added to the total before FreeSpace is parsed, so a disk whose
                    // free space fails still counts toward total size but not toward total free.
                    totalDiskSpace += diskSize;
                    freeSize = Math.round(Double.parseDouble(VMProps.getProperty("FreeSpace")) / 1048576.0D);
                    totalFreeSpace = freeSize + totalFreeSpace;
                    diskDetails.append(freeSize);
                    diskDetails.append("\t");
                    diskDetails.append("|");
                    usedSize = diskSize - freeSize;
                    diskDetails.append(usedSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    diskDetails.append("-");
                    diskDetails.append("\t");
                    diskDetails.append("|");
                    diskDetails.append("-");
                }
                diskDetails.append("\t");
                diskDetails.append("|");
                // Percentages are computed only when both sizes parsed: 51,200 free of 102,400
                // gives 50 free and 50 used, each rounded to a whole number.
                boolean ok = (freeSize != -1.0D) & (diskSize != -1.0D);
                if (ok) {
                    double percentFreeSpace = Math.round(freeSize * 100.0D / diskSize);
                    diskDetails.append(percentFreeSpace);
                    double percentUsedSpace = Math.round((diskSize - freeSize) * 100.0D / diskSize);
                    diskDetails.append("\t");
                    diskDetails.append("|");
                    diskDetails.append(percentUsedSpace);
                } else {
                    diskDetails.append("-");
                    diskDetails.append("\t");
                    diskDetails.append("|");
                    diskDetails.append("-");
                }
                diskDetails.append("\n");
            }
            // The Total row gets numbers only when both sums are non-zero; otherwise it shows four
            // dashes.
            if ((totalDiskSpace != 0.0D) && (totalFreeSpace != 0.0D)) {
                double totalUsed = totalDiskSpace - totalFreeSpace;
                double percentTotalUsed = Math.round(totalUsed * 100.0D / totalDiskSpace);
                double percentTotalFree = Math.round(totalFreeSpace * 100.0D / totalDiskSpace);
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
            } else {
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
     * Builds the Virtual Switch Details table with the raw byte and packet counters of each
     * virtual switch as WMI returned them, followed by their per-second values. The table ID and
     * dcStartTime are read before the null check, so a missing dcStartTime throws even when no
     * rows came back.
     */
    public StringBuffer getVirtualSwitchDetails(Properties props) {
        StringBuffer VirtualSwitchDetails = new StringBuffer();
        props.setProperty("scriptfile", "wmiget.vbs");
        String resourceid = props.getProperty("resourceid");
        String wmiquery = "select Name,BytesPersec,PacketsPersec from Win32_PerfRawData_NvspSwitchStats_HyperVVirtualSwitch";
        props.setProperty("command", wmiquery);
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int scriptID = this.util.getScriptTableId("Virtual Switch Details");
        Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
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
        if (rawDetail != null) {
            Iterator it = rawDetail.keySet().iterator();
            while (it.hasNext()) {
                int Key = ((Integer) it.next()).intValue();
                Properties VMProps = (Properties) rawDetail.get(Key);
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
                double bytesPersec = -1.0D;
                try {
                    // A -1.0 result prints "-" in place of a number, just as an exception does.
                    bytesPersec = this.util.calculatePerformattedValue(scriptID, Name, 4166, "" + bytesPersec_rw, resourceid, "4170", dcStartTime);
                    if (bytesPersec == -1.0D) {
                        VirtualSwitchDetails.append("-");
                    } else {
                        VirtualSwitchDetails.append(bytesPersec);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    VirtualSwitchDetails.append("-");
                }
                VirtualSwitchDetails.append("\t");
                VirtualSwitchDetails.append("|");
                double packetsPersec = -1.0D;
                try {
                    packetsPersec = this.util.calculatePerformattedValue(scriptID, Name, 4167, "" + packetsPersec_rw, resourceid, "4170", dcStartTime);
                    if (packetsPersec == -1.0D) {
                        VirtualSwitchDetails.append("-");
                    } else {
                        VirtualSwitchDetails.append(packetsPersec);
                    }
                } catch (Exception e) {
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
     * Builds the VirtualStorageDevice table with each virtual storage device's error, flush, read
     * and write counts, its raw read and write byte counters, and their per-second values. Cells
     * follow the header order, with FlushCount before ReadCount.
     */
    public StringBuffer getVirtualStorageDetails(Properties props) {
        StringBuffer VirtualStorageDetails = new StringBuffer();
        props.setProperty("scriptfile", "wmiget.vbs");
        String resourceid = props.getProperty("resourceid");
        String wmiquery = "select Name,ErrorCount,FlushCount,WriteCount,ReadCount,WriteBytesPersec,ReadBytesPersec from   \tWin32_PerfRawData_StorageStats_HyperVVirtualStorageDevice";
        props.setProperty("command", wmiquery);
        HashMap rawDetail = null;
        try {
            rawDetail = util.returnHash(props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int scriptID = util.getScriptTableId("VirtualStorageDevice");
        Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));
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
        if (rawDetail != null) {
            Iterator it = rawDetail.keySet().iterator();
            while (it.hasNext()) {
                int Key = ((Integer) it.next()).intValue();
                Properties VMProps = (Properties) rawDetail.get(Key);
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
                double ReadBytesPersecs = -1.0D;
                try {
                    // The raw counter string goes straight to the rate calculation; a -1.0 result
                    // or an exception prints "-".
                    ReadBytesPersecs = util.
                            calculatePerformattedValue(scriptID, Name, 4176, ReadBytesPersecs_rw, resourceid, "4179", dcStartTime);
                    if (ReadBytesPersecs == -1.0D)
                    VirtualStorageDetails.
                                append("-");
                } catch (Exception e) {
                    e.printStackTrace();
                    VirtualStorageDetails.
                            append("-");
                }
                if (ReadBytesPersecs != -1.0D)
                {
                    VirtualStorageDetails.
                            append(ReadBytesPersecs);
                }
                VirtualStorageDetails.append("\t");
                VirtualStorageDetails.
                        append("|");
                double WriteBytesPersecs = -1.0D;
                try {
                    WriteBytesPersecs = util.
                            calculatePerformattedValue(scriptID, Name, 4177, WriteBytesPersecs_rw, resourceid, "4179", dcStartTime);
                    if (WriteBytesPersecs == -1.0D)
                     {
                    VirtualStorageDetails.
                            append("-");
                }

                } catch (Exception e) {
                    e.printStackTrace();
                    VirtualStorageDetails.
                            append("-");
                }
                if (WriteBytesPersecs != -1.0D)
                {
                    VirtualStorageDetails.append(WriteBytesPersecs);
                  }
                VirtualStorageDetails.
                        append("\n");
            }
        }
        VirtualStorageDetails.append("<--table VirtualStorageDevice ends-->\n");

        return VirtualStorageDetails;
    }

    /**
     * Builds the Virtual IDE Controller Details table from four raw counters of each controller
     * (read and written bytes and sectors) and their per-second values. The rates share one table
     * ID and a numeric constant, and differ by a per-counter constant.
     */
    public StringBuffer getVirtualIDEControllerDetails(Properties props) {
        StringBuffer VirtualIDEController = new StringBuffer();
        props.setProperty("scriptfile", "wmiget.vbs");
        String resourceid = props.getProperty("resourceid");
        String wmiquery = "select Name,ReadBytesPersec,ReadSectorsPersec,WriteBytesPersec,WrittenSectorsPersec from   \tWin32_PerfRawData_IdePerfProvider_HyperVVirtualIDEController";
        props.setProperty("command", wmiquery);
        HashMap rawDetail = null;
        try { rawDetail = util.returnHash(props); } catch (Exception e) {
            e.printStackTrace();
        }
        Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));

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

        if (rawDetail != null) {
            Iterator it = rawDetail.keySet().iterator();
            while (it.hasNext()) {
                int Key = ((Integer) it.next()).intValue();
                Properties VMProps = (Properties) rawDetail.get(Key);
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
                // Looked up again for every row; the result depends only on the table name.
                int scriptID = this.util.getScriptTableId("Virtual IDE Controller Details");
                double ReadBytesPersec = -1.0D;
                try {
                    ReadBytesPersec = this.util.calculatePerformattedValue(scriptID, IDEControllerName, 4197, ReadBytesPersec_rw, resourceid, "4205", dcStartTime);
                    if (ReadBytesPersec == -1.0D)
                         VirtualIDEController.append("-");
                } catch (Exception e) {
                    e.printStackTrace();
                    VirtualIDEController.append("-");
                }
                if (ReadBytesPersec != -1.0D) {
                    VirtualIDEController.append(ReadBytesPersec);
                }
                VirtualIDEController.append("\t");
                VirtualIDEController.append("|");
                double ReadSectorsPersec = -1.0D;
                try {
                    ReadSectorsPersec = this.util.calculatePerformattedValue(scriptID, IDEControllerName, 4198, ReadSectorsPersec_rw, resourceid, "4205", dcStartTime);
                    if (ReadSectorsPersec == -1.0D)
                         VirtualIDEController.append("-");
                } catch (Exception e) {
                    e.printStackTrace();
                    VirtualIDEController.append("-");
                }
                if (ReadSectorsPersec != -1.0D) {
                    VirtualIDEController.append(ReadSectorsPersec);
                }
                VirtualIDEController.append("\t");
                VirtualIDEController.append("|");

                double WriteBytesPersec = -1.0D;
                try {
                    WriteBytesPersec = this.util.calculatePerformattedValue(scriptID, IDEControllerName, 4199, WriteBytesPersec_rw, resourceid, "4205", dcStartTime);
                    if (WriteBytesPersec == -1.0D)
                         VirtualIDEController.append("-");
                } catch (Exception e) {
                    e.printStackTrace();
                    VirtualIDEController.append("-");
                }
                if (WriteBytesPersec != -1.0D) {
                    VirtualIDEController.append(WriteBytesPersec);
                }
                VirtualIDEController.append("\t");
                VirtualIDEController.append("|");
                double WrittenSectorsPersec = -1.0D;
                try {
                    WrittenSectorsPersec = this.util.calculatePerformattedValue(scriptID, IDEControllerName, 4200, WrittenSectorsPersec_rw, resourceid, "4205", dcStartTime);
                    if (WrittenSectorsPersec == -1.0D)
                         VirtualIDEController.append("-");
                } catch (Exception e) {
                    e.printStackTrace();
                    VirtualIDEController.append("-");
                }
                if (WrittenSectorsPersec != -1.0D) {
                    VirtualIDEController.append(WrittenSectorsPersec);
                }
                VirtualIDEController.append("\n");
            }
        }
        VirtualIDEController.append("<--table  Virtual IDE Controller Details ends-->\n");
        return VirtualIDEController;
    }
 /**
  * Builds the Legacy Virtual NetworkAdapter Details table with the raw received and sent byte
  * counters of each legacy adapter, their per-second values, and the raw dropped-byte count. An
  * exception during a rate calculation writes "-" in that cell.
  */
 public StringBuffer getLegacyNetworkAdapterDetails(Properties props)
  {
    StringBuffer LegacyNetworkInterface = new StringBuffer();
    props.setProperty("scriptfile", "wmiget.vbs");
    String resourceid = props.getProperty("resourceid");
    String wmiquery = "select Name,BytesSentPersec,BytesReceivedPersec,BytesDropped from  Win32_PerfRawData_EthernetPerfProvider_HyperVLegacyNetworkAdapter";
    props.setProperty("command", wmiquery);
    HashMap rawDetail = null;
    try {
      rawDetail = util.returnHash(props);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));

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
    if (rawDetail != null) {
      Iterator it = rawDetail.keySet().iterator();
      while (it.hasNext()) {
        int Key = ((Integer)it.next()).intValue();
        Properties VMProps = (Properties)rawDetail.get(Key);
        String legacyNetworkInterfaceName = VMProps.getProperty("Name");
        String bytesReceivedPerSec_Raw = VMProps.getProperty("BytesReceivedPersec");
        LegacyNetworkInterface.append(legacyNetworkInterfaceName);
        LegacyNetworkInterface.append("\t");
        LegacyNetworkInterface.append("|");
        LegacyNetworkInterface.append(bytesReceivedPerSec_Raw);
        LegacyNetworkInterface.append("\t");
        LegacyNetworkInterface.append("|");
        String bytesSentPerSec_Raw = VMProps.getProperty("BytesSentPersec");
        LegacyNetworkInterface.append(bytesSentPerSec_Raw);
        LegacyNetworkInterface.append("\t");
        LegacyNetworkInterface.append("|");
        int scriptID = util.getScriptTableId("Legacy Virtual NetworkAdapter Details");
        double bytesReceivedPerSec = -1.0D;
        try {
          // The raw string read from WMI is handed over as is, together with the adapter name and
          // this table's ID.
          bytesReceivedPerSec = util.calculatePerformattedValue(scriptID, legacyNetworkInterfaceName, 4190, bytesReceivedPerSec_Raw, resourceid, "4194", dcStartTime);
        }catch (Exception e) {
          e.printStackTrace();
          LegacyNetworkInterface.append("-");
        }
        if (bytesReceivedPerSec != -1.0D)
        {
          LegacyNetworkInterface.append(bytesReceivedPerSec);
        }

        LegacyNetworkInterface.append("\t"); //BytesSentPersec

        LegacyNetworkInterface.append("|");
        double bytesSentPersec = -1.0D;
        try {
          bytesSentPersec = util.calculatePerformattedValue(scriptID, legacyNetworkInterfaceName, 4191, bytesSentPerSec_Raw, resourceid, "4194", dcStartTime);

        }catch (Exception exc) {
          exc.printStackTrace();
          LegacyNetworkInterface.append("-");
        }
        if (bytesSentPersec != -1.0D)
        {
          LegacyNetworkInterface.append(bytesSentPersec);
        }  LegacyNetworkInterface.append("\t");
        LegacyNetworkInterface.append("|");
        String bytesDropped = VMProps.getProperty("BytesDropped");
        LegacyNetworkInterface.append(bytesDropped);
        LegacyNetworkInterface.append("\n");
      }
    }
    LegacyNetworkInterface.append("<--table Legacy Virtual NetworkAdapter Details ends-->\n");
    return LegacyNetworkInterface;
  }

   /**
    * Builds the VirtualNetworkAdapterDetails table with each virtual adapter's raw total byte and
    * packet counters and their per-second values. returnHash is not wrapped in a try here, so a
    * failure propagates and callMain's catch leaves out the whole table.
    */
   public StringBuffer GetNetWorkInterface(Properties props) {
    StringBuffer HyperVMNetworkInterface = new StringBuffer();
    props.setProperty("scriptfile", "wmiget.vbs");

    String wmiQuery = "Select Name,BytesPersec,BytesReceivedPersec,BytesSentPersec,PacketsPersec ,PacketsReceivedPersec ,PacketsSentPerSec from Win32_PerfRawData_NvspNicStats_HyperVVirtualNetworkAdapter ";
    props.setProperty("command", wmiQuery);

    HashMap rawDetails = util.returnHash(props);
    String resourceid = props.getProperty("resourceid");

    Long dcStartTime = Long.parseLong(props.getProperty("dcStartTime"));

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

    // The header line ends with a separator before the newline, one more than the number of data
    // columns.
    HyperVMNetworkInterface.append("\n");


    Iterator it = rawDetails.keySet().iterator();
    while (it.hasNext()) {
      int Key = ((Integer)it.next()).intValue();
      Properties VMProps = (Properties)rawDetails.get(Key);
      String networkInterfaceName = VMProps.getProperty("Name");
      String BytesPerSec_Raw = VMProps.getProperty("BytesPersec");
      HyperVMNetworkInterface.append(VMProps.getProperty("Name"));
      HyperVMNetworkInterface.append("\t");
      HyperVMNetworkInterface.append("|");
      HyperVMNetworkInterface.append(VMProps.getProperty("BytesPersec"));
      HyperVMNetworkInterface.append("\t");
      HyperVMNetworkInterface.append("|");


      int scriptID = util.getScriptTableId("VirtualNetworkAdapterDetails");
      double bytesPerSec = -1.0D;
      try {
        // The total byte counter is turned into a rate; -1.0 or an exception writes "-" in that
        // cell.
        bytesPerSec = util.calculatePerformattedValue(scriptID, networkInterfaceName, 4183, BytesPerSec_Raw, resourceid, "4186", dcStartTime);
        if (bytesPerSec == -1.0D)
        {
          HyperVMNetworkInterface.append("-");
        }
      } catch (Exception e) {
        HyperVMNetworkInterface.append("-");
      }
      if (bytesPerSec != -1.0D)
      {
        HyperVMNetworkInterface.append(bytesPerSec);
      }
      HyperVMNetworkInterface.append("\t");
      HyperVMNetworkInterface.append("|");
      String packetsPerSec_rw = VMProps.getProperty("PacketsPersec");

      HyperVMNetworkInterface.append(packetsPerSec_rw);
      HyperVMNetworkInterface.append("\t");
      HyperVMNetworkInterface.append("|");
      double packetsPerSec = -1.0D;
      try {
        // Same rate step for the total packet counter, using the same table ID and adapter name.
        packetsPerSec = util.calculatePerformattedValue(scriptID, networkInterfaceName, 4184, packetsPerSec_rw, resourceid, "4186", dcStartTime);
        if (packetsPerSec == -1.0D)
        {
          HyperVMNetworkInterface.append("-");
        }

      }
      catch (Exception e) {
        e.printStackTrace();
        HyperVMNetworkInterface.append("-");
      }
      if (packetsPerSec != -1.0D)
      {
        HyperVMNetworkInterface.append(packetsPerSec);
      }

      HyperVMNetworkInterface.append("\n");
    }


    HyperVMNetworkInterface.append("<--table  VirtualNetworkAdapterDetails ends-->\n");
    return HyperVMNetworkInterface;
  }



}
