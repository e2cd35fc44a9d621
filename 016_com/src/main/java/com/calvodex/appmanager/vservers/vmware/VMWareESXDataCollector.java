/*
 * Collects monitoring data from a VMware ESX/ESXi host through the vSphere API and renders it as
 * the line-based text that callMain returns. callMain opens a session and reads inventory
 * properties of the virtual machines, the host and the datastores. It resolves counter names to
 * ids with getPerfCounters, queries recent realtime samples for each entity through
 * getPerfQuerySpec, and reduces each series by its rollup type. It then formats key=value lines
 * and "\t|"-separated tables. handleVMMigration and updateParent then move, in the database, VMs
 * that this host reports but that are stored under another ESX host. CheckAuthentication tests the
 * credentials on its own.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.util.MathUtil;
import com.calvodex.appmanager.vservers.util.VICounterInfo;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.vmware.vim25.ArrayOfPerfCounterInfo;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PerfCounterInfo;
import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.PerfSampleInfo;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.PropertyCollector;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * This is the custom monitors data collector for VMWare ESX Server.
 */

public class VMWareESXDataCollector implements CustomDCInf
{
    /**
     * Reads HostName, Port, UserName, Password and resourceid from props and returns one block of
     * text. The block holds host key=value lines, then the datastore, network and disk tables,
     * then the VM name list and the script_availability and script_responsetime lines. Inventory
     * properties are fetched first and performance data second. A failure in either still yields
     * output, with whatever was gathered before it.
     */
    @Override
    public String callMain (Properties props)
    {
        StringBuffer toReturn =  new StringBuffer();
        StringBuffer hostDetails = new StringBuffer();
        int numOfVM = 0;
        int availabilty = 0;

        String esx_host_address = props.getProperty("HostName");
        String port = props.getProperty("Port");
        String userName = props.getProperty("UserName");
        String password = props.getProperty("Password");
        String esxRESID = props.getProperty("resourceid");

        // This map drives both the traversal spec and the per-type property and counter lists read
        // below, under keys such as "VirtualMachine_Child" and "HostSystem_ChildPerf".
        Map vmwareEntityProps = VMMonitorDBUtil.getEnityPropsForDiscovery();

        Map<String,ManagedEntity> entityInfoMap = new HashMap<String,ManagedEntity>();
        VimPortType vimService = null;
        
	/*  Create the VIM service instance. */
        try
        {
            // If no session can be made, the host is reported unavailable and nothing else is
            // collected.
            vimService = VMWareSessionHandler.getInstance().getVimService(esx_host_address,port,userName,password,false);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            return toReturn.append("script_availability=1\n").toString();
          
        }
        
        
	// The traversal starts at this host's root folder, so every object the spec reaches is
	// returned in one retrieveProperties call below.
	TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(vmwareEntityProps);
	tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address));
        PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec(); 
        
	//To Get PropertyCollector from serviceContent instance
        
        ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(esx_host_address);
	
	ObjectContent[] oc = null;
	try
        {
          // When this call throws, oc stays null and availability is set to 1. The inventory block
          // is then skipped entirely, so no VM names and no datastore table are written, and the
          // performance loop runs over an empty entity list.
          oc = vimService.retrieveProperties(propCollectorRef,new PropertyFilterSpec[] {pfSpec});
        }
        catch(Exception e)
        {
          e.printStackTrace();
          availabilty = 1;
        }
        
        StringBuffer datastore = new StringBuffer();
        StringBuffer nics = new StringBuffer();
        StringBuffer diskUtilization = new StringBuffer();
        StringBuffer vmDetails = new StringBuffer();
        
        // Keyed by VM UUID with the VM name as value, and handed to handleVMMigration at the end.
        Map<String,String> vmNameUUIDMap = new HashMap<String,String>();
        // Only VirtualMachine and HostSystem names go into this list, so datastores never get a
        // performance query.
        List<String> entityNameList = new ArrayList<String>();
        Map<String,String> entityNameVsType = new HashMap<String,String>();
        Map<String,List> entityTypeVsProp = new HashMap<String,List>();
        Map<String,List> entityTypeVsPerfProp = new HashMap<String,List>();
        
        // These lists are the same objects held in vmwareEntityProps, so updateMORNameProp later
        // changes them in place. The Perf lists hold full counter names such as
        // "cpu.usage.average", which match the name keys built by getPerfCounters.
        entityTypeVsProp.put("VirtualMachine",(List) vmwareEntityProps.get("VirtualMachine_Child"));
        entityTypeVsProp.put("HostSystem",(List)vmwareEntityProps.get("HostSystem_Child"));
        entityTypeVsPerfProp.put("VirtualMachine",(List)vmwareEntityProps.get("VirtualMachine_ChildPerf"));
        entityTypeVsPerfProp.put("HostSystem",(List)vmwareEntityProps.get("HostSystem_ChildPerf"));
        
        //To Get VM related details from MORs
        try
        {
          if (oc != null)
          {
            // The VM names appended to toReturn sit between these childresource markers, one name
            // per line.
            toReturn.append("<--childresource VirtualMachine starts-->\n");
            vmDetails.append("<--table VM Utilization Details starts-->\n");
            vmDetails.append("VM Name\t|CPU Utilization\t|Memory Utilization\t|Disk Usage\t|Network Usage\n");
            datastore.append("<--table DataStore Details starts-->\n");
            datastore.append("DataStore\t|Capacity\t|Used\t|Free\t|Type\n");
            
            int size = oc.length;
            // Each ObjectContent is one managed object. Its properties are stored under the
            // lowercased type, a dot and the property path, e.g.
            // "hostsystem.summary.hardware.cpuMhz", and the branches below look them up by those
            // keys.
            for(int i=0;i < size ;i++ )
            {
              Object[] propSet = oc[i].getPropSet();
              int len =  propSet.length;
              String objectType = oc[i].getObj().getType();
              Map objectProps = new HashMap();
              String entityName = objectType.toLowerCase() + ".";
              for(int j=0;j<len;j++)
              {
                String propName = oc[i].propSet[j].name;
                Object val = oc[i].propSet[j].val;
                propName =  entityName +propName;
                objectProps.put(propName,val);
              }//end of iteration over different propSet
              if ("VirtualMachine".equals(objectType))
              {
                  numOfVM++;
                  // A VM without a name property throws here. The catch below then ends the walk
                  // over all remaining objects, not just this one.
                  toReturn.append(objectProps.get("virtualmachine.name").toString());
                  toReturn.append("\n");
                  entityNameList.add(objectProps.get("virtualmachine.name").toString());
                  entityNameVsType.put(objectProps.get("virtualmachine.name").toString(),objectType);
                  // The UUID is optional: a VM without one is still listed, but it takes no part
                  // in the migration check.
                  if (objectProps.get("virtualmachine.summary.config.uuid") != null)
                  {
                      vmNameUUIDMap.put(objectProps.get("virtualmachine.summary.config.uuid").toString(),objectProps.get("virtualmachine.name").toString());
                  }
              }
              else if ("HostSystem".equals(objectType))
              {
                  // Every one of these host properties is read with toString, so a missing one
                  // throws and is handled like the missing VM name above.
                  hostDetails.append("HostName="+objectProps.get("hostsystem.name").toString() + "\n");
                  hostDetails.append("Power="+objectProps.get("hostsystem.runtime.powerState").toString() + "\n");
                  hostDetails.append("VendorName="+objectProps.get("hostsystem.summary.config.product.vendor").toString() + "\n");
                  hostDetails.append("Version="+objectProps.get("hostsystem.summary.config.product.version").toString() + "\n");
                  hostDetails.append("HardwareVendorName="+objectProps.get("hostsystem.summary.hardware.vendor").toString() + "\n");
                  hostDetails.append("HardwareModel="+objectProps.get("hostsystem.summary.hardware.model").toString() + "\n");
                  hostDetails.append("CPUModel="+objectProps.get("hostsystem.summary.hardware.cpuModel").toString() + "\n");
                  hostDetails.append("CPUCapa="+ objectProps.get("hostsystem.summary.hardware.cpuMhz").toString() + "\n"); 
                  hostDetails.append("CPUCores="+objectProps.get("hostsystem.summary.hardware.numCpuCores").toString() + "\n");
                  entityNameList.add(objectProps.get("hostsystem.name").toString());
                  entityNameVsType.put(objectProps.get("hostsystem.name").toString(),objectType);
              }
              else if ("Datastore".equals(objectType))
              {
                // A datastore lacking capacity or free space is left out of the table, not written
                // with blanks.
                if(objectProps.get("datastore.summary.capacity") != null && objectProps.get("datastore.summary.freeSpace") != null)
                {
                  // Bytes are turned into GiB rounded to two places. For example, 1610612736 bytes
                  // / 1073741824 gives 1.5, times 100 gives 150, and 150 / 100 gives 1.5.
                  float capacity = Math.round(((Long)objectProps.get("datastore.summary.capacity")).doubleValue()/(1024*1024*1024)*100.0)/100.0f;
                  float free = Math.round(((Long)objectProps.get("datastore.summary.freeSpace")).doubleValue()/(1024*1024*1024)*100.0)/100.0f;
                  float usage = capacity - free;
                  // The float subtraction can leave stray digits, e.g. 500.0 - 123.45, so the
                  // difference is rounded to two places again.
                  usage = Math.round((usage)*100.0f)/100.0f;
                  
                  datastore.append(objectProps.get("datastore.summary.name").toString() + "\t|" + capacity + "\t|" + usage + "\t|" + free +"\t|" + objectProps.get("datastore.summary.type").toString() + "\n");
                }
              }
            }// end of iteration over different MORs
            // Counts every VirtualMachine object the traversal returned, whatever its power state.
            hostDetails.append("NumofVMs="+numOfVM+"\n");
            toReturn.append("<--childresource VirtualMachine ends-->\n");
            datastore.append("<--table DataStore Details ends-->\n");
          } //end of if oc != null
          
        }//end of try
        catch(Exception ee)
        {
          ee.printStackTrace();
        }

        ManagedObjectReference propCollector = VMWareAPIUtil.getPropCollectorRef(esx_host_address);
        ManagedObjectReference perfManager = VMWareAPIUtil.getPerfMgr(esx_host_address);
        // The returned map is keyed both by full counter name and by numeric counter id as a
        // string. getPerfQuerySpec uses the names to find ids, and the loop below uses the ids to
        // find names and rollup types.
        Map counterInfoMap = getPerfCounters(vimService,propCollector,perfManager);
        // This must run before getMORByName so that the lists passed to it include "name", and
        // "summary.config.uuid" for VMs.
        updateMORNameProp(entityTypeVsProp);
        Map<String,Map> entityMap = VMWareAPIUtil.getMORByName(esx_host_address,entityNameList,entityTypeVsProp);
        
        Map perfRetData = new Hashtable();
        PerfEntityMetricBase[] retVal = null;
        try
        {
          // The query window is measured on the server's clock rather than the local one, so it
          // lines up with the sample timestamps the server keeps.
          Calendar serverCurrenttime = vimService.currentTime(VMWareSessionHandler.SERVICE_INSTANCE_MOR);
          int noOfEntities = entityNameList.size();
          List perfQuerySpecList = new ArrayList();
          Map dataHash = new HashMap();
          for(int k=0;k<noOfEntities;k++)
          {
            // Each entity has its own try block, so a failure for one VM or host is logged and the
            // loop moves on to the next entity.
            try
            {
              String entityName = entityNameList.get(k);
              String entityType = entityNameVsType.get(entityName);
              List perfPropList = entityTypeVsPerfProp.get(entityType);
              // A fresh list for each entity means each queryPerf call carries exactly one spec,
              // and every result in retVal belongs to entityName.
              perfQuerySpecList = new ArrayList();
              if (perfPropList != null)
              {
                String[] entityPropPathArr = (String[])perfPropList.toArray(new String[perfPropList.size()]);
                
                // Removing "mor" takes the reference out of the entity's property map, so the
                // later putAll copies only real properties into the performance data.
                ManagedObjectReference entityRef = (ManagedObjectReference)entityMap.get(entityName).remove("mor");
                // 300 selects a five-minute window ending at the server's current time.
                perfQuerySpecList.add(getPerfQuerySpec(entityRef,entityPropPathArr,serverCurrenttime,counterInfoMap,300));
              }
              PerfQuerySpec[] perfQuerySpecArr = (PerfQuerySpec[])perfQuerySpecList.toArray(new PerfQuerySpec[1]);
              
              retVal = vimService.queryPerf(perfManager, perfQuerySpecArr);
              long collectiontime = System.currentTimeMillis();
              int resultSize = 0;
              if (retVal != null)
              {
                resultSize =  retVal.length;
                
              }
              for(int i =0 ;i< resultSize; i++)
              {
                // Each query covers only this entity, so the result is filed under the loop's
                // entity name rather than a name read from the result.
                String morName = entityName;
                String objectType = retVal[i].getEntity().getType();
                String objTypeLowerCase = objectType.toLowerCase()+".";
                
                PerfEntityMetricBase perfEntity = retVal[i];
                PerfMetricSeries[] vals = ((PerfEntityMetric)perfEntity).value;
                PerfSampleInfo[] infos = ((PerfEntityMetric)perfEntity).sampleInfo;
                
                // An entity with no samples in the window gets no entry in perfRetData for this
                // series.
                if(infos == null || infos.length == 0)
                {
                  System.out.println("Error [vmmonitor]: no samples found. val -> "+vals);
                  continue;
                }
                
                Map entityPerfPropMap = new HashMap(19);
                
                int metricSize = vals.length;
                for(int vi=0; vi <metricSize; vi++)
                {
                  // The id is turned into a string because getPerfCounters stored the id keys as
                  // strings.
                  String counterId = vals[vi].getId().getCounterId()+"";
                  VICounterInfo cinfo = (VICounterInfo) counterInfoMap.get(counterId);
                  String counterName = cinfo.name;
                  String instanceLabel = counterName + ".instances";
                  String instanceName = vals[vi].id.instance;
                  // Stays -1 for any series that is not an integer series, and -1 is stored as
                  // that instance's value.
                  long val = -1;
                  if(vals[vi] instanceof PerfMetricIntSeries)
                  {
                    PerfMetricIntSeries metricInt = (PerfMetricIntSeries)vals[vi];
                    long[] longs = metricInt.value;
                    String metricRollupType = cinfo.rollupType;
                    int valSize = longs.length;
                    long devideWith = 1;
                    // The cpu.usage and mem.usage counters are in hundredths of a percent, so 4523
                    // becomes 45 after integer division. Because this test comes first,
                    // mem.usage.average is divided by 100 and not by 1024.
                    if ("cpu.usage.average".equals(counterName) || "mem.usage.average".equals(counterName))
                    {
                      devideWith =100L;
                    }
                    else if (counterName.startsWith("mem.") && !"mem.reservedCapacity.average".equals(counterName)) {
                      devideWith =1024L;
                    }
                    // The series is reduced according to the counter's rollup type. For samples
                    // [10, 20, 30], average gives 20, summation 60, maximum 30 and minimum 10. Any
                    // other rollup type takes the last sample, 30.
                    if(metricRollupType.equals("average"))
                    {
                      val = (long)MathUtil.average(longs);
                    }
                    else if(metricRollupType.equals("summation"))
                    {
                      val = MathUtil.sum(longs);
                    }
                    else if(metricRollupType.equals("maximum"))
                    {
                      val = MathUtil.max(longs);
                    }
                    else if(metricRollupType.equals("minimum"))
                    {
                      val = MathUtil.min(longs);
                    }
                    else if(valSize > 0)
                    {
                      val = longs[valSize-1];
                    }
                    // The division comes after the reduction and truncates, so an average of 4599
                    // hundredths gives 45, not 46.
                    val /= devideWith;
                  }
                  
                  // The instance list and the value list for a counter grow in step, so index k of
                  // one pairs with index k of the other. getMetricWithInstanceName and
                  // getAggregateOfInstances both rely on this pairing.
                  List counterInstanceList = (List) entityPerfPropMap.get(instanceLabel);
                  if(counterInstanceList == null)
                  {
                    counterInstanceList = new ArrayList();
                    entityPerfPropMap.put(instanceLabel, counterInstanceList);
                  }
                  // With instance "*" in the query, the host's own aggregate normally comes back
                  // under an empty instance name next to the per-core, per-NIC or per-LUN ones.
                  counterInstanceList.add(instanceName);
                  
                  List counterValList = (List) entityPerfPropMap.get(counterName);
                  if(counterValList == null)
                  {
                    counterValList = new ArrayList();
                    entityPerfPropMap.put(counterName,counterValList);
                  }
                  counterValList.add(new Long(val));
                  
                }//end of for iterate over counters 
                // The static properties fetched by getMORByName are merged into the same map as
                // the counter lists, next to two timestamps: local collection time and server
                // time.
                Map objectProps = (Map)entityMap.get(morName);
                if(objectProps != null)
                {
                  entityPerfPropMap.putAll(objectProps);
                }
                entityPerfPropMap.put(objTypeLowerCase + "collectiontime",new Timestamp(collectiontime));
                entityPerfPropMap.put(objTypeLowerCase + "servertime",new Timestamp(serverCurrenttime.getTimeInMillis()));
                
                Map instanceNameMap = new HashMap();
                
                perfRetData.put(morName,entityPerfPropMap);
              }//end of iterate over metric series
              
              // This reads the map just stored for this entity. If no series had samples there is
              // no entry, and the host lines below then throw into the per-entity catch.
              dataHash = (HashMap)perfRetData.get(entityName);
              if ("HostSystem".equals(entityType))
              {
                // Each memory figure is the first value collected for its counter, which is
                // whichever instance the server listed first.
                hostDetails.append("MemUtil="+((List)dataHash.get("mem.usage.average")).get(0).toString() + "\n");
                hostDetails.append("MemConsumed="+((List)dataHash.get("mem.consumed.average")).get(0).toString() + "\n");
                hostDetails.append("MemActive="+((List)dataHash.get("mem.active.average")).get(0).toString() + "\n");
                hostDetails.append("MemOvrHead="+((List)dataHash.get("mem.overhead.average")).get(0).toString() + "\n");
                hostDetails.append("MemReserved="+((List)dataHash.get("mem.reservedCapacity.average")).get(0).toString() + "\n");
                hostDetails.append("MemShared="+((List)dataHash.get("mem.shared.average")).get(0).toString() + "\n");
                hostDetails.append("MemGranted="+((List)dataHash.get("mem.granted.average")).get(0).toString() + "\n");
                hostDetails.append("MemSwapped="+((List)dataHash.get("mem.swapused.average")).get(0).toString() + "\n");
                hostDetails.append("MemHeap="+((List)dataHash.get("mem.heap.average")).get(0).toString() + "\n");
                hostDetails.append("MemVMKernel="+((List)dataHash.get("mem.sysUsage.average")).get(0).toString() + "\n");
                // These figures take the counter's aggregate (the host's own value) when it came
                // back, else they average every value of the counter. A missing counter gives 0
                // and an empty one gives -1.
                hostDetails.append("CPUUtil="+getAggregateOfInstances(dataHash,"cpu.usage.average")+"\n");
                hostDetails.append("CPUUtilMHz="+getAggregateOfInstances(dataHash,"cpu.usagemhz.average")+"\n");
                hostDetails.append("DiskUsage="+getAggregateOfInstances(dataHash,"disk.usage.average")+"\n");
                hostDetails.append("NetUsage="+getAggregateOfInstances(dataHash,"net.usage.average")+"\n");
                
                /* CPU utilisation*/
                List cpuInstanceMetricList = new ArrayList();
                List cpumetricList = new ArrayList();
                
                // Only one counter is passed here, so the core table has a single value column.
                // The "CPU" prefix turns instance "0" into a row such as "CPU0\t|45".
                cpuInstanceMetricList.add((List)dataHash.get("cpu.usage.average.instances"));
                
                cpumetricList.add((List)dataHash.get("cpu.usage.average"));
                hostDetails.append("<--table CPU Utilization of Cores starts-->\n");
                hostDetails.append("Core Name\t|CPU Utilization\n");
                hostDetails.append(getMetricWithInstanceName(cpuInstanceMetricList,cpumetricList,"CPU"));
                hostDetails.append("<--table CPU Utilization of Cores ends-->\n");
                
                /* Network utilisation*/
                List instanceMetricList = new ArrayList();
                List metricList = new ArrayList();
                // Position i in both lists is one column of the table: the instance names and
                // values of the same counter, in the header's column order.
                instanceMetricList.add((List)dataHash.get("net.received.average.instances"));
                instanceMetricList.add((List)dataHash.get("net.transmitted.average.instances"));
                instanceMetricList.add((List)dataHash.get("net.packetsRx.summation.instances"));
                instanceMetricList.add((List)dataHash.get("net.packetsTx.summation.instances"));
                metricList.add((List)dataHash.get("net.received.average"));
                metricList.add((List)dataHash.get("net.transmitted.average"));
                metricList.add((List)dataHash.get("net.packetsRx.summation"));
                metricList.add((List)dataHash.get("net.packetsTx.summation"));
                nics.append("<--table Network Utilization starts-->\n");
                nics.append("Name\t|Data Receive Rate\t|Data Transmit Rate\t|Packets Received\t|Packets Transmitted\n");
                nics.append(getMetricWithInstanceName(instanceMetricList,metricList,null));
                nics.append("<--table Network Utilization ends-->\n");
                
                /* Disk utilisation*/
                List diskinstanceMetricList = new ArrayList();
                List diskmetricList = new ArrayList();
                // The same pairing as for the network table: four counters give four value columns
                // per LUN row.
                diskinstanceMetricList.add((List)dataHash.get("disk.read.average.instances"));
                diskinstanceMetricList.add((List)dataHash.get("disk.write.average.instances"));
                diskinstanceMetricList.add((List)dataHash.get("disk.numberRead.summation.instances"));
                diskinstanceMetricList.add((List)dataHash.get("disk.numberWrite.summation.instances"));

                diskmetricList.add((List)dataHash.get("disk.read.average"));
                diskmetricList.add((List)dataHash.get("disk.write.average"));
                diskmetricList.add((List)dataHash.get("disk.numberRead.summation"));
                diskmetricList.add((List)dataHash.get("disk.numberWrite.summation"));

                diskUtilization.append("<--table Disk I/O Utilization starts-->\n");
                diskUtilization.append("LUN\t|Disk Read Rate\t|Disk Write Rate\t|Disk Reads\t|Disk Writes\n");
                diskUtilization.append(getMetricWithInstanceName(diskinstanceMetricList,diskmetricList,null));
                diskUtilization.append("<--table Disk I/O Utilization ends-->\n");
              } // end of $objectType == HostSystem

            }//end of try for a single entity
            catch (Exception ee)
            {
              ee.printStackTrace();
              System.out.println("=========== Exception =======> " + ee.toString());
            }
          }//end of for iteration over resources
          System.out.println("VMWareDataCollector : Child Entities : perfRetData  ###### ================> "+perfRetData);
        }
        catch (Exception e)
        {
          // Reached only for failures outside the per-entity try, such as the server time call. It
          // marks the host unavailable.
          System.out.println("Error: [vmmonitor] while collect data for ==> "+entityNameList);
          System.out.println("Error: [vmmonitor] while collect data ==> "+entityTypeVsPerfProp);
          e.printStackTrace();
          availabilty = 1;
        }
        vmDetails.append("<--table VM Utilization Details ends-->\n");
        toReturn.append("script_availability=" + availabilty + "\n");
        // No response time is measured, so -1 is always reported.
        toReturn.append("script_responsetime=-1" + "\n");
        
        // Runs even when collection failed. With an empty UUID map it finds no VM to move, though
        // its database queries still run.
        handleVMMigration(esxRESID,vmNameUUIDMap);
        
        // The order of these parts fixes the layout of the returned text: host lines first, and
        // the VM list with the availability lines last.
        String stringRet = hostDetails.toString() + datastore.toString() + nics.toString() + diskUtilization.toString() + toReturn.toString();
        return stringRet;
    }
    
    /**
     * Returns a Properties object with "authentication" set to "passed" or "failed" and "error"
     * set to a localized message. The exception type picks the message: an invalid login, a remote
     * failure and a malformed URL each get their own. Any other exception, or a null service,
     * keeps the generic authentication-failure text.
     */
    public Properties CheckAuthentication(Properties props) 
    {
      Properties authresult = new Properties();
      String availmess = FormatUtil.getString("am.vm.discovery.errormsg.authfail");
      String authentication = "failed";
      
      String esx_host_address = props.getProperty("HostName");
      String port = props.getProperty("Port");
      String userName = props.getProperty("UserName");
      String password = props.getProperty("Password");
      try
      {
          VimPortType vimService = VMWareSessionHandler.getInstance().getVimService(esx_host_address,port,userName,password,true);
          if(vimService != null)
          {
            availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
            authentication = "passed";
          }
      }
      catch (InvalidLogin ee)
      {
        availmess = FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername");
        ee.printStackTrace();
      }
      catch (RemoteException ee)
      {
        availmess = FormatUtil.getString("am.vm.discovery.errormsg.hostissue");
        ee.printStackTrace();
      }
      catch(MalformedURLException ee)
      {
        availmess = FormatUtil.getString("am.vm.discovery.errormsg.inavalidport");
        ee.printStackTrace();
      }
      catch(Exception ee)
      {
        System.out.println("Exception ==========> "+ee.toString());
        ee.printStackTrace();
      }
      authresult.setProperty("authentication",authentication);
      authresult.setProperty("error",availmess);
      return authresult;
    }
        
    /**
    * Populate performance counters with counterId
    *
    *
    */

    public static Map getPerfCounters(VimPortType vimService,ManagedObjectReference propCollector, ManagedObjectReference perfManager)
    {
      Map countersMap = null;
      
      try
      {
        countersMap = new HashMap();
        // Create Property Spec
        PropertySpec propertySpec = new PropertySpec();
        propertySpec.setAll(false);
        propertySpec.setPathSet(new String[] {"perfCounter"});
        propertySpec.setType("PerformanceManager");

        PropertySpec[] propertySpecs = {propertySpec};

        // Now create Object Spec
        ObjectSpec objectSpec = new ObjectSpec();
        objectSpec.setObj(perfManager);

        ObjectSpec[] objectSpecs = {objectSpec};

        // Create PropertyFilterSpec using the PropertySpec and ObjectPec created above.
        PropertyFilterSpec propertyFilterSpec = new PropertyFilterSpec();
        propertyFilterSpec.setPropSet(propertySpecs);
        propertyFilterSpec.setObjectSet(objectSpecs);

        PropertyFilterSpec[] propertyFilterSpecs = { propertyFilterSpec };
        ObjectContent[] oCont = vimService.retrieveProperties(propCollector, propertyFilterSpecs);

        if(oCont != null)
        {
          int length = oCont.length;
          for(int i=0; i< length; i++)
          {
            DynamicProperty[] dps = oCont[i].getPropSet();
            if( dps!=null ) 
            {
              int dpsLength = dps.length;
              for(int j=0; j<dpsLength; j++)
              {
                // Every property here is assumed to be an ArrayOfPerfCounterInfo, which holds as
                // long as the spec asks only for "perfCounter".
                PerfCounterInfo[] pciArr = ((ArrayOfPerfCounterInfo)dps[j].getVal()).getPerfCounterInfo();
                int pciLen = pciArr.length;
                for(int k=0; k< pciLen; k++)
                {
                  String rollupType = pciArr[k].getRollupType().toString();
                  String fullCounter = pciArr[k].getGroupInfo().getKey()+"."+pciArr[k].getNameInfo().getKey()+"."+rollupType;
                  VICounterInfo cinfo = new VICounterInfo();
                  cinfo.name = fullCounter;
                  cinfo.id = pciArr[k].getKey();
                  cinfo.rollupType = rollupType;
                  
                  countersMap.put(fullCounter,cinfo);
                  countersMap.put(pciArr[k].getKey()+"",cinfo);
                }
              }//end of iteration over dps
            }
          }
        }//end of valid counter check
      }
      catch(Exception e)
      {
        countersMap = null;
        e.printStackTrace();
      }
      return countersMap;
    }//end of getPerfCounters

    /**
     * Builds one query for entityMor covering every counter in perfCounterArr that counterIdMap
     * knows, across all instances. The time window ends at serverCurrtime. Unknown counters are
     * logged and left out. Any exception returns null.
     */
    private static PerfQuerySpec getPerfQuerySpec(ManagedObjectReference entityMor, String[] perfCounterArr,Calendar serverCurrtime, Map counterIdMap, int interval)
    {
      PerfQuerySpec retVal = null;
      try
      {
        
        int counterId = -1;
        int numOfCounters = perfCounterArr.length;
        PerfMetricId[] perfMetricIdArr = new PerfMetricId[numOfCounters];
        
        for(int j=0;j< numOfCounters;j++)
        {
          String perfCounter = perfCounterArr[j];
          if(counterIdMap.containsKey(perfCounter))
          {
            VICounterInfo cinfo = (VICounterInfo)counterIdMap.get(perfCounter);
            counterId = cinfo.id;
            PerfMetricId pmid = new PerfMetricId();
            // "*" asks for every instance, including the aggregate, which the server returns with
            // an empty instance name.
            pmid.setInstance("*");
            pmid.setCounterId(counterId);
            perfMetricIdArr[j] = pmid;
          }
          else
          {
            System.out.println("\nError[vmmonitor]: counter id is not present for "+perfCounter+"\n");
          }
        }
        
        Calendar sTime = null;
        Calendar eTime = null;
        // The clone keeps the caller's Calendar unchanged. callMain passes the same Calendar for
        // every entity, so changing it would shift each later window back further.
        Calendar five_min_early = (Calendar)serverCurrtime.clone();
        // 300 gives a five-minute window and any other value a one-minute window.
        if(interval == 300)
        {
          five_min_early.add(Calendar.MINUTE,-5);
        }
        else
        {
          five_min_early.add(Calendar.MINUTE,-1);
        }
        eTime = serverCurrtime;
        sTime = five_min_early;
        
        PerfQuerySpec pqSpec = new PerfQuerySpec();
        pqSpec.setEntity(entityMor);
        List metricIdList = new ArrayList(Arrays.asList(perfMetricIdArr));
        // Unknown counters left null slots in the array. Those are dropped here, so the spec lists
        // only resolved ids and may be empty.
        metricIdList.removeAll(Collections.singleton(null));
        pqSpec.setMetricId((PerfMetricId[])metricIdList.toArray(new PerfMetricId[metricIdList.size()]));
        pqSpec.setStartTime(sTime);
        pqSpec.setEndTime(eTime);
        // 20 selects the 20-second realtime samples, so a five-minute window gives up to 15
        // samples per instance.
        pqSpec.setIntervalId(new Integer(20));
        
        retVal = pqSpec;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return retVal;
    }//end of getPerfQuerySpec

	/**
	 * Adds "name" to every type's property list, and "summary.config.uuid" to the VirtualMachine
	 * list, only when missing, so repeated calls add nothing twice. The lists are changed in
	 * place, so the change also shows in every map that holds them.
	 */
	private static void updateMORNameProp(Map entityTypeVsProp)
	{
		Iterator typeIterator = entityTypeVsProp.keySet().iterator();
		while(typeIterator.hasNext())
		{
           String entityTypeStr = (String)typeIterator.next(); 
           List propList = (List)entityTypeVsProp.get(entityTypeStr);
           if(!propList.contains("name"))
           {
             propList.add("name");
           }
           if (entityTypeStr.equals("VirtualMachine") && !propList.contains("summary.config.uuid")) {
             propList.add("summary.config.uuid");            
           } 
		}//end of while iterating over type
	}
    /**
     * Builds one text row per instance: the name, then one value column per counter, in the order
     * of the lists. instanceMetricList and metricList are parallel, with each position holding one
     * counter's instance names and values. For example, vmnic0 with values 120 and 80 for the
     * first two counters gives a row beginning "vmnic0\t|120\t|80". An exception stops the build
     * and returns the rows completed so far.
     */
    private static StringBuffer getMetricWithInstanceName(List instanceMetricList,List metricList,String instanceNameAppend) {
        StringBuffer retBuffer = new StringBuffer();
        Hashtable instancesValueMap = new Hashtable();
        try {
            for (int i = 0; i < instanceMetricList.size(); i++) {
                List instanceNameList = (ArrayList) instanceMetricList.get(i);
                List metricValueList = (ArrayList) metricList.get(i);
                for (int k = 0; k < instanceNameList.size(); k++) {
                    // Null or empty names, the aggregate instance, are skipped, so tables show
                    // only real cores, NICs or LUNs.
                    if (instanceNameList.get(k) != null && ((String) instanceNameList.get(k)).length() > 0) {
                        String instanceName = (String) instanceNameList.get(k);
                        long metricValue = ((Long) metricValueList.get(k)).longValue();
                        StringBuffer singleInstanceData = (StringBuffer) instancesValueMap.get(instanceName);
                        if (instanceNameAppend != null) {
                            instanceName = instanceNameAppend + instanceName;
                        }
                        if (singleInstanceData == null) {
                            singleInstanceData = new StringBuffer();
                            instancesValueMap.put(instanceName, singleInstanceData);
                            singleInstanceData.append(instanceName + "\t|" + metricValue);
                        } else {
                            singleInstanceData.append("\t|" + metricValue);
                        }
                    }
                }
            }
            // Rows come out in Hashtable key order, not in the order the instances were received.
            Iterator entityNameIterator = instancesValueMap.keySet().iterator();
            while (entityNameIterator.hasNext()) {
                String entityName = (String) entityNameIterator.next();
                retBuffer.append((StringBuffer) instancesValueMap.get(entityName) + "\n");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return retBuffer;
    }

    /**
     * Returns the counter's value for the aggregate instance (an empty or null name), or the mean
     * of all its values when no aggregate came back.
     */
    private static long getAggregateOfInstances(Map dataHash, String counterName) {
        List instanceNameList = (List) dataHash.get(counterName + ".instances");
        List metricValueList = (List) dataHash.get(counterName);
        for (int k = 0; instanceNameList != null && k < instanceNameList.size(); k++) {
            if (instanceNameList.get(k) == null || ((String) instanceNameList.get(k)).length() == 0) {
                return ((Long) metricValueList.get(k)).longValue();
            }
        }
        return getAverageOfInstances(metricValueList);
    }

    /**
     * Integer mean of the values, e.g. [10, 15] gives 25 / 2 = 12. A null list gives 0 and an
     * empty list gives -1.
     */
    private static long getAverageOfInstances(List instanceValueList) {
        long retVal = 0L;
        try {
            if (instanceValueList == null) {
                return retVal;
            } else {
                Long[] instanceValues = (Long[]) instanceValueList.toArray(new Long[instanceValueList.size()]);
                long sum = 0;
                int len = instanceValues.length;
                for (int i = 0; i < len; i++) {
                    sum += instanceValues[i].longValue();
                }
                if (len != 0) {
                    retVal = sum / len;
                    return retVal;
                }
                return -1;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return retVal;
    }
	
	/**
	 * The three arguments are index-aligned: mos[i] is queried with the type morTypeArr[i] and the
	 * property paths in morPropPaths.get(i). A null array throws, and an empty array or a null
	 * first element returns an empty list at once. The property collector is taken from the first
	 * object's server connection.
	 */
	public List getPropertyForMORArray(ManagedEntity[] mos, String[] morTypeArr, List morPropPaths)
    {
    	List templateObjList = new ArrayList(30);
    	Map templateHash = new HashMap(39);
    	if (mos == null)
            throw new IllegalArgumentException("Managed object array cannot be null.");
         if((mos.length == 0) || (mos[0] == null))
         {
             return new ArrayList(2);
         }
         
        int numMOS = mos.length;
    	PropertyCollector pc = mos[0].getServerConnection().getServiceInstance().getPropertyCollector();
    	ObjectSpec []oss = new ObjectSpec[numMOS];
    	PropertySpec []pSpec = new PropertySpec[numMOS];
    	for(int i =0;i < numMOS ;i++)
    	{
    		oss[i] = new ObjectSpec();
    		oss[i].setObj(mos[i].getMOR());
    		pSpec[i] = new PropertySpec();
    		pSpec[i].setType(morTypeArr[i]);
    		pSpec[i].setAll(false);
    		pSpec[i].setPathSet((String[])morPropPaths.get(i));
    	}
    	PropertyFilterSpec pfs = new PropertyFilterSpec();
    	pfs.setObjectSet(oss);
    	pfs.setPropSet(pSpec);
    	
    	ObjectContent[] oc = null;
    	try{
    		oc = pc.retrieveProperties(new PropertyFilterSpec[]{pfs});
    	}catch(Exception e){e.printStackTrace();}
    	
    	Hashtable[] pTables = new Hashtable[mos.length];
    	// The walk stops at the first null entry in oc. Properties are keyed with the same
    	// "lowercased type." prefix as in callMain, and each one is printed with its class.
    	for(int i=0;oc != null && i<oc.length &&(oc[i] != null);i++){
    		Object[] propSet = oc[i].getPropSet();
    		int len =  propSet.length;
    		String objectType = oc[i].getObj().getType();
    		
    		Map objectProps = new HashMap(30);
    		String entityName = objectType.toLowerCase() + ".";
    		for(int j=0;j<len;j++)
    		{
    			String propName = oc[i].propSet[j].name;
    			Object val = oc[i].propSet[j].val;
    			propName =  entityName +propName;
    			objectProps.put(propName,val);
    			System.out.println(i+"."+j+" "+propName+" ["+val.getClass()+" ]"+" --> "+val);
    			
    		}
    	}
    	return templateObjList;
    }

    /**
     * Finds VMs that this host reports by UUID but that are stored under another parent, and hands
     * them to updateParent. For example, suppose the host reports U1 and U2, the stored UUIDs map
     * U1 to 101 and U2 to 205, and this host's children are {101}. Then only 205 is passed on.
     * UUIDs with no stored resource are ignored. Any database error is logged and stops the check
     * before updateParent is reached.
     */
    public void handleVMMigration(String esxRESID,Map<String,String> vmUUIDNameMap)
    {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        String dataTableName = null,vmResid = null;
        Set uuidSet = vmUUIDNameMap.keySet();
        Hashtable residNameHash = new Hashtable();
        Hashtable uuidRESIDHash = new Hashtable();
        Vector vmresidVect = new Vector(),newVMList = new Vector();
        // Finds the name of the table that holds this attribute's values, which the UUID query
        // below reads from.
        String dataTableQuery = "select DATATABLE from AM_ATTRIBUTES_EXT where ATTRIBUTEID=7611";
        // Lists the VirtualMachine children this ESX resource already has, by resource id.
        String childQuery = "select mo.RESOURCEID,mo.RESOURCENAME from AM_ManagedObject as mo,AM_PARENTCHILDMAPPER as pcm  where pcm.PARENTID="+esxRESID+" and mo.RESOURCEID=pcm.CHILDID and mo.TYPE='VirtualMachine' order by RESOURCENAME";
        try
        {
            rs = AMConnectionPool.executeQueryStmt(dataTableQuery);
            if(rs.next())
            {
                dataTableName = rs.getString(1);
            }
            AMConnectionPool.closeStatement(rs);
            // Get the VM's resource id from AM_PARENTCHILDMAPPER
            rs = AMConnectionPool.executeQueryStmt(childQuery);
            while(rs.next())
            {
                vmresidVect.add(rs.getString(1));
                residNameHash.put(rs.getString(1),rs.getString(2));
            }
            AMConnectionPool.closeStatement(rs);
            // Map each stored VM UUID to its resource id
            if(vmresidVect != null)
            {
                // The UUID values live in the data table named by the first query, so that query
                // has to run first. The UUID is a configuration attribute of the VirtualMachine type,
                // so that table is AM_CONFIGURATION_INFO, which keeps the value as CONFVALUE.
                String uuidQuery = "select DISTINCT RESOURCEID,CONFVALUE from "+dataTableName+" where ATTRIBUTEID=7611 ";
                rs = AMConnectionPool.executeQueryStmt(uuidQuery);
                while(rs.next())
                {
                    if(rs.getString(2) != null)
                    {
                        uuidRESIDHash.put(rs.getString(2),rs.getString(1));
                    }
                }
            }
            // To get vm's yet to be get updated in PCM
            if(uuidSet != null)
            {
                Iterator itr = uuidSet.iterator();
                while(itr.hasNext())
                {
                    String uuid = (String)itr.next();
                    vmResid = (String)uuidRESIDHash.get(uuid);
                    if(vmResid != null && !vmresidVect.contains(vmResid))
                    {
                        newVMList.add(uuidRESIDHash.get(uuid));
                    }                    
                }
            }
        }
        catch(Exception ee)
        {
             ee.printStackTrace();
        }
        finally {
          AMConnectionPool.closeStatement(rs);
        }
        
        // updateParent runs only when at least one VM has to move, so an unchanged inventory
        // issues no updates.
        if(newVMList != null && newVMList.size() > 0)
        {
            updateParent(newVMList,esxRESID);
        }
    }
       /**
        * Reparents the given VMs from their ESX host (their monitor groups' rows stay) in
        * AM_PARENTCHILDMAPPER and AM_RCAMAPPER, then reruns RCA
        * for each previous parent.
        */
       public void updateParent(Vector vmRESIDList,String esxRESID)
        {
            ResultSet rs = null;
            AMConnectionPool.getInstance();
            boolean isUpdate = false;
            ArrayList updateESXList = new ArrayList();
            // Only the VMs' rows under an ESX host: a VM's rows under its monitor groups stay.
            String esxParents = " and PARENTID in (select RESOURCEID from AM_ManagedObject where TYPE='VMWare ESX/ESXi')";
            String curParentQuery = "select DISTINCT PARENTID from AM_PARENTCHILDMAPPER where "+DBUtil.getCondition("CHILDID",vmRESIDList)+esxParents;
            try
            {
                // The current ESX parents are read before the update, because afterwards every
                // matching row points at esxRESID and the previous parents can no longer be found.
                rs = AMConnectionPool.executeQueryStmt(curParentQuery);
                while(rs.next())
                {
                    isUpdate = true;
                    updateESXList.add(rs.getString(1));
                }
                // When none of the VMs has a row under an ESX host, nothing is updated and no RCA
                // runs.
                if(isUpdate)
                {
                    String pcmUpdateQuery = "update AM_PARENTCHILDMAPPER set PARENTID="+esxRESID+" where "+DBUtil.getCondition("CHILDID",vmRESIDList)+esxParents;
                    AMConnectionPool.executeUpdateStmt(pcmUpdateQuery);
                    AMLog.debug(" VMWare : Updated PARENTID in AM_PARENTCHILDMAPPER for following VMs "+vmRESIDList+" with ESX resid "+esxRESID);
                    // Only the RCA rows with these two attribute ids are repointed to the new
                    // host.
                    String rcmUpdateQuery = "update AM_RCAMAPPER set PARENTRESOURCEID="+esxRESID+" where "+DBUtil.getCondition("CHILDRESOURCEID",vmRESIDList)+" and CHILD_RESOURCEATTRIBUTEMAPPERID = 7601 and PARENT_RESOURCEATTRIBUTEMAPPERID = 7501";
                    AMConnectionPool.executeUpdateStmt(rcmUpdateQuery);
                    AMLog.debug(" VMWare : Updated PARENTRESOURCEID in AM_RCAMAPPER for following VMs "+vmRESIDList+" with ESX resid "+esxRESID);
                    long currentTime = System.currentTimeMillis();
                    // RCA is rerun for each previous parent, all with the same timestamp, so the
                    // hosts that lost VMs are evaluated again.
                    for (int i = 0; i < updateESXList.size(); i++) {
                        String updateESX = (String) updateESXList.get(i);
                        new AMRCAnalyser().applyRCA(Integer.parseInt(updateESX), 7501, currentTime);
                    }
                }
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
            finally {
              AMConnectionPool.closeStatement(rs);
            }
        }
}//end of class VMWareESXDataCollector
