/*
 * Collects one VMware virtual machine's configuration and recent performance figures from a host's
 * vSphere API and returns them as text for the custom data collection framework. callMain looks up
 * the VM's display name by resource id and opens a session. It reads inventory properties through
 * a traversal from the root folder, keeps the VM whose name matches, and writes key=value lines
 * plus datastore and NIC tables. It then loads the counter catalog with getPerfCounters, builds a
 * query with getPerfQuerySpec, reduces each returned series by its rollup type, and adds
 * utilization lines and per-instance tables through getAverageOfInstances and
 * getMetricWithInstanceName. CheckAuthentication tests credentials on its own, and the guest OS
 * name is cached in DBUtil.vmOSMapping and kept in AM_VM_GUESTOSMAPPING.
 */
package com.calvodex.appmanager.vservers.vmware;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.util.MathUtil;
import com.calvodex.appmanager.vservers.util.VICounterInfo;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import com.vmware.vim25.ArrayOfGuestNicInfo;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.ArrayOfPerfCounterInfo;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.GuestNicInfo;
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
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Declares no fields, so each call builds its own buffers and lookups; state that outlives a call
 * sits in the session handler, DBUtil.vmOSMapping and the database.
 */
public class VMWareVMDataCollector implements CustomDCInf{

  /**
   * Collects one VM's configuration and recent performance as "Key=value" lines, followed by
   * pipe-separated tables. If no session can be obtained, only the unavailability is reported.
   */
  public String callMain(Properties props){

    // Holds only key=value lines; tables go into separate buffers that are appended at the end, so
    // every key=value line comes before the tables.
    StringBuffer toReturn=new StringBuffer();
    // 0 means available; it becomes 1 when the matched VM is not powered on or when no VM matched.
    int availability=0;


    String esx_host_address,userName,port,password;

    esx_host_address=props.getProperty("HostName");
    userName=props.getProperty("UserName");
    port=props.getProperty("Port");
    password=props.getProperty("Password");

    String vmresID=props.getProperty("resourceid");
    System.out.println(" VMWareVMDataCollector :  vmresID ====================> "+vmresID);
 
    // Stays in use when the query finds no row or throws, for example on a null or non-numeric
    // resourceid.
    String vmName="CENTOS1";
    AMConnectionPool.getInstance();
    
    ResultSet rs=null;
    
    try{
        String moQuery="select DISPLAYNAME from AM_ManagedObject where RESOURCEID="+Long.parseLong(vmresID.trim());
        rs=AMConnectionPool.executeQueryStmt(moQuery);
        if(rs.next()){
            vmName=rs.getString("DISPLAYNAME");
        }
        System.out.println(" VMWareVMDataCollector :  vmName ====================> "+vmName);
    }catch(Exception ee){
        ee.printStackTrace();
    }finally{
        // Runs in finally so the statement is released even when rs.next() or getString throws.
        AMConnectionPool.closeStatement(rs);
    }

    // Supplies the per-type property lists under keys such as "VirtualMachine_Child" and
    // "VirtualMachine_ChildPerf", read below.
    Map vmwareEntityProps=VMMonitorDBUtil.getEnityPropsForDiscovery();
    VimPortType vimService=null;
    
    try{
        // A session failure returns at once with only script_availability=1, skipping the response
        // time line and all tables.
        vimService=VMWareSessionHandler.getInstance().getVimService(esx_host_address,port, userName,password, false);
    }catch(Exception ee){
        ee.printStackTrace();
        return toReturn.append("script_availability=1\n").toString();
    }

    TraversalSpecBuilder tSpecBuilder=new TraversalSpecBuilder(vmwareEntityProps);
    // Starting at the root folder lets the traversal reach every VM and host in the inventory, so
    // the matching VM is picked out below rather than asked for by reference.
    tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address));

    PropertyFilterSpec pfSpec=tSpecBuilder.constructPropFilterSpec();
    ManagedObjectReference propCollectorRef=VMWareAPIUtil.getPropCollectorRef(esx_host_address);

    ObjectContent[] oc=null;
    try{
        // If retrieval fails, oc stays null, the scan is skipped, entityNameList stays empty,
        // availability becomes 1 and the performance loop runs zero times.
        oc=vimService.retrieveProperties(propCollectorRef,new PropertyFilterSpec[]{pfSpec});
    }catch(Exception e){
        e.printStackTrace();
    }
   
    StringBuffer datastore=new StringBuffer();
    StringBuffer nics=new StringBuffer();
    StringBuffer nicsUtilization=new StringBuffer();
    StringBuffer diskUtilization=new StringBuffer();
    
    StringBuffer vmDetails=new StringBuffer();
    
    // Names of the matched VMs; they drive the performance loop, and several VMs with the same
    // name would each be added.
    List<String> entityNameList=new ArrayList<String>();
    Map<String,String> entityNameVsType=new HashMap<String,String>();
    // These lists are later extended in place by updateMORNameProp before getMORByName uses them.
    Map<String,List> entityTypeVsProp=new HashMap<String,List>();
    Map<String,List> entityTypeVsPerfProp=new HashMap<String,List>();
    
    entityTypeVsProp.put("VirtualMachine",(List)vmwareEntityProps.get("VirtualMachine_Child"));
    entityTypeVsProp.put("HostSystem",(List)vmwareEntityProps.get("HostSystem_Child"));
    entityTypeVsPerfProp.put("VirtualMachine",(List)vmwareEntityProps.get("VirtualMachine_ChildPerf"));
    entityTypeVsPerfProp.put("HostSystem",(List)vmwareEntityProps.get("HostSystem_ChildPerf"));
    
    

    if(oc!=null){

      int size=oc.length;

      for(int i=0;i<size ;i++){

        Object[] propSet=oc[i].getPropSet();

        int len=propSet.length;
        String objectType=((ObjectContent)oc[i]).getObj().getType();
        Map objectProps=new HashMap();
        // Prefixes every property with the lowercased type, e.g. type "VirtualMachine" and
        // property "summary.config.uuid" give the key "virtualmachine.summary.config.uuid".
        String entityName=objectType.toLowerCase()+".";
        for(int j=0;j<len;j++){
          String propName=((ObjectContent)oc[i]).propSet[j].name;
          Object val=((ObjectContent)oc[i]).propSet[j].val;
          propName =  entityName+propName;
          objectProps.put(propName,val); 
        }
        // Matching is by exact name equality against the display name read from the database.
        if("VirtualMachine".equals(objectType) && vmName.equals(objectProps.get("virtualmachine.name").toString())){
         
          if(objectProps.get("virtualmachine.summary.config.uuid")!=null){
            toReturn.append("UUID="+objectProps.get("virtualmachine.summary.config.uuid").toString()+"\n");
          }
          
          if(objectProps.get("virtualmachine.config.guestFullName")!=null){
            toReturn.append("OSName="+objectProps.get("virtualmachine.config.guestFullName").toString()+"\n");
            // Persists the guest OS name for this resource whenever the property is present.
            addinVMGuestOSMapper(vmresID, objectProps.get("virtualmachine.config.guestFullName").toString());
          }
          
          toReturn.append("Power="+objectProps.get("virtualmachine.summary.runtime.powerState").toString()+"\n");
          
          // Any state other than poweredOn, such as poweredOff or suspended, marks the VM
          // unavailable, but it is still added for performance collection below.
          if(objectProps.get("virtualmachine.summary.runtime.powerState")!=null && !"poweredOn".equalsIgnoreCase(objectProps.get("virtualmachine.summary.runtime.powerState").toString())){
              availability=1;
          }
          
          toReturn.append("VMPathName="+objectProps.get("virtualmachine.summary.config.vmPathName").toString()+"\n");
          if(objectProps.get("virtualmachine.summary.guest.ipAddress")!=null)
          toReturn.append("IPAddress="+objectProps.get("virtualmachine.summary.guest.ipAddress").toString()+"\n");
          if(objectProps.get("virtualmachine.summary.guest.hostName")!=null)
          toReturn.append("HostName="+objectProps.get("virtualmachine.summary.guest.hostName").toString()+"\n");
          if(objectProps.get("virtualmachine.summary.runtime.bootTime")!=null)
          toReturn.append("BootTime="+((GregorianCalendar)objectProps.get("virtualmachine.summary.runtime.bootTime")).getTime().toString()+"\n");
          if(objectProps.get("virtualmachine.guest.toolsVersion")!=null)
          toReturn.append("ToolsVersion="+objectProps.get("virtualmachine.guest.toolsVersion").toString()+"\n");
          
          if(objectProps.get("virtualmachine.summary.config.numCpu")!=null)
          toReturn.append("NumofCPUs="+objectProps.get("virtualmachine.summary.config.numCpu").toString()+"\n");
          
          if(objectProps.get("virtualmachine.summary.config.memorySizeMB")!=null)
          toReturn.append("ConfMem="+objectProps.get("virtualmachine.summary.config.memorySizeMB").toString()+"\n");
          
          if(objectProps.get("virtualmachine.summary.config.numVirtualDisks")!=null)
          toReturn.append("NumOfVD="+objectProps.get("virtualmachine.summary.config.numVirtualDisks").toString()+"\n");
          
          // Adding the name both keeps the empty-list check from marking the VM unavailable and
          // makes it the entity whose performance is queried.
          entityNameList.add(objectProps.get("virtualmachine.name").toString());
          entityNameVsType.put(objectProps.get("virtualmachine.name").toString(),objectType);
          if(objectProps.get("virtualmachine.guest.net")!=null){
              ArrayOfGuestNicInfo aoNICInfo=(ArrayOfGuestNicInfo)objectProps.get("virtualmachine.guest.net");
              GuestNicInfo[] nicInfo=aoNICInfo.getGuestNicInfo();
              if(nicInfo!=null){
              int countNicInfo=nicInfo.length;
              nics.append("<--table Network Interface starts-->\n");
              nics.append("Name\t|IP Address\t|MAC Address\t|Network\n");
              for(int n=0;n<countNicInfo;n++){
                  String[] ipAddressArray=nicInfo[n].getIpAddress();
                  String ipAddress="";
                  if(ipAddressArray!=null) {
                  for(int p=0;p<ipAddressArray.length;p++){
                      ipAddress+=" "+ipAddressArray[p];
                  }
                  
                  nics.append(nicInfo[n].getDeviceConfigId()+"\t|"+ipAddress+"\t|"+nicInfo[n].getMacAddress()+"\t|"+nicInfo[n].getNetwork()+"\n");
                  }
              }
              nics.append("<--table Network Interface ends-->\n");
              }
          }
          
          if(objectProps.get("virtualmachine.datastore")!=null){
              ArrayOfManagedObjectReference aoMOR=(ArrayOfManagedObjectReference)objectProps.get("virtualmachine.datastore");
              ManagedObjectReference[] morArray=aoMOR.getManagedObjectReference();
              // Any exception here is only printed; one raised after the start marker has been
              // written leaves the table without its end marker.
              try{
                  ServerConnection sc = VMWareSessionHandler.getInstance().getServerConnection(esx_host_address);
                  ManagedEntity[] mos = MorUtil.createManagedEntities(sc, morArray);
                  // The first reference's type is used for all entries; the returned tables key
                  // their values with the lowercased type, hence the "datastore." prefix read
                  // below.
                  List datastoreList=getPropertyForMORArray(mos,morArray[0].getType(),new String[]{"summary.name","summary.accessible","summary.type","summary.capacity","summary.freeSpace"});
                  datastore.append("<--table DataStore Details starts-->\n");
                  datastore.append("DataStore\t|Capacity\t|Used\t|Free\t|Type\n");
                  for(int c=0;c<datastoreList.size();c++){
                      if(datastoreList.get(c)!=null){
                      Hashtable datastoreDetails=(Hashtable)datastoreList.get(c);
                      // Bytes are turned into GiB rounded to two decimals: 123456789012 bytes /
                      // 1073741824 is 114.978..., times 100 rounds to 11498, giving 114.98.
                      float capacity=Math.round(((((Long)datastoreDetails.get("datastore.summary.capacity")).doubleValue())/(1024*1024*1024))*100)/100F;
                      float free=Math.round(((((Long)datastoreDetails.get("datastore.summary.freeSpace")).doubleValue())/(1024*1024*1024))*100)/100F;
                      // Used space is derived from the already rounded figures and rounded again
                      // to drop float noise, e.g. 500.0 - 114.98 gives 385.02.
                      float usage=capacity-free;usage=Math.round(usage*100F)/100F;
                      datastore.append(datastoreDetails.get("datastore.summary.name").toString()+"\t|"+capacity+"\t|"+usage+"\t|"+free+"\t|"+datastoreDetails.get("datastore.summary.type").toString()+"\n");
                  }
                  }
                  datastore.append("<--table DataStore Details ends-->\n");
              }catch(Exception ee){
                  ee.printStackTrace();
              }
          }
          
        }

      }
    }



    // No matching virtual machine was found, so it is reported as unavailable.
    if(entityNameList.isEmpty()){
      availability=1;
    }

    ManagedObjectReference propCollector=VMWareAPIUtil.getPropCollectorRef(esx_host_address);
    ManagedObjectReference perfManager=VMWareAPIUtil.getPerfMgr(esx_host_address);
    // The returned map holds each counter twice, under its full name such as "cpu.usage.average"
    // and under its numeric id as a string.
    Map counterInfoMap=getPerfCounters(vimService,propCollector,perfManager);
    
    // Guarantees "name" (and for VMs "summary.config.uuid") is among the properties fetched, so
    // getMORByName can key entities by name.
    updateMORNameProp(entityTypeVsProp);
    // Maps each entity name to its property map, which also carries the reference under "mor".
    Map<String,Map> entityMap=VMWareAPIUtil.getMORByName(esx_host_address,entityNameList, entityTypeVsProp);
    Map perfRetData=new Hashtable();

    PerfEntityMetricBase[] retVal=null;
    try{

      // The server's clock sets the end of the query window, so a difference between local and
      // server time does not shift the samples asked for.
      Calendar serverCurrenttime=vimService.currentTime(VMWareSessionHandler.SERVICE_INSTANCE_MOR);
      int noOfEntities=entityNameList.size();
      List perfQuerySpecList=new ArrayList();
      
      for(int k=0;k<noOfEntities;k++){

        // Each entity has its own try, so a failure for one entity is printed and the loop goes on
        // to the next.
        try{
        String entityName=entityNameList.get(k);
        String entityType=entityNameVsType.get(entityName);
        List perfPropList=entityTypeVsPerfProp.get(entityType);
        // A fresh list per entity means each queryPerf call carries only this entity's spec.
        perfQuerySpecList=new ArrayList();
         
        if(perfPropList!=null){
          String[] entityPropPathArr=(String[])perfPropList.toArray(new String[perfPropList.size()]);
          // remove rather than get takes the reference out of the property map, so it is not
          // copied into the performance data when the maps are merged below.
          ManagedObjectReference entityRef=(ManagedObjectReference)entityMap.get(entityName).remove("mor");
          perfQuerySpecList.add(getPerfQuerySpec(entityRef,entityPropPathArr,serverCurrenttime,counterInfoMap,300));
        }

        PerfQuerySpec[] perfQuerySpecArr =(PerfQuerySpec[]) perfQuerySpecList.toArray(new PerfQuerySpec[1]);
        retVal = vimService.queryPerf(perfManager, perfQuerySpecArr);


        // Local time of collection, stored next to the server time taken above.
        long collectiontime=System.currentTimeMillis();
        int resultSize=0;
        if(retVal!=null){

          resultSize=retVal.length;

        }

        for(int i=0;i<resultSize;i++){
          // One spec per query means every returned metric belongs to the entity of this
          // iteration.
          String morName=entityName;
          String objectType=((PerfEntityMetric)retVal[i]).getEntity().getType();
          String objTypeLowerCase=objectType.toLowerCase()+".";
          PerfEntityMetricBase perfEntity=retVal[i];
          PerfMetricSeries[] vals=((PerfEntityMetric)retVal[i]).value;
          PerfSampleInfo[] infos=((PerfEntityMetric)retVal[i]).sampleInfo;

          // An entity with no samples stores no data, so the output below falls back to the null
          // values.
          if(infos==null || infos.length==0){
            System.out.println("Error [vmmonitor]: no samples found. val -> "+vals);
            continue;
          }

          Map entityPerfPropMap=new HashMap(19);
          int metricSize=vals.length;

          for(int vi=0;vi<metricSize;vi++){

            // The string form of the id matches the id-keyed entries added by getPerfCounters.
            String counterId=vals[vi].getId().getCounterId()+"";

            VICounterInfo cinfo=(VICounterInfo)counterInfoMap.get(counterId);
            String counterName=cinfo.name;

            // Instance names and values are kept in two parallel lists, e.g.
            // "net.received.average.instances" and "net.received.average", whose positions pair
            // up; getMetricWithInstanceName relies on that order.
            String instanceLabel=counterName+".instances";
          
            // Because the query asks for instance "*", the series include the aggregate, whose
            // instance is the empty string, alongside named instances such as a NIC or disk.
            String instanceName=vals[vi].id.instance;
            // Stays -1 for series that are not integer series, and that -1 is stored as the value.
            long val=-1;
            if(vals[vi] instanceof PerfMetricIntSeries){

              PerfMetricIntSeries metricInt=(PerfMetricIntSeries)vals[vi];
              long[] longs=metricInt.value;
              String metricRollupType=cinfo.rollupType;

              int valSize=longs.length;
              long devideWith=1;

              // scale the usage percentages and the memory counters
              if("cpu.usage.average".equals(counterName) || "mem.usage.average".equals(counterName)){
                devideWith=100l;
              }else if(counterName.startsWith("mem.")){
                devideWith=1024l;
              }

              // Reduces the series according to the counter's rollup type; any other type takes
              // the last sample, and an empty series leaves -1.
              if(metricRollupType.equals("average")){
                val=MathUtil.average(longs);
              }else if(metricRollupType.equals("summation")){
                val=MathUtil.sum(longs);
              }else if(metricRollupType.equals("maximum")){
                val=MathUtil.max(longs);
              }else if(metricRollupType.equals("minimum")){
                val=MathUtil.min(longs);
              }else{
                if(valSize>0){
                  val=longs[valSize-1];
                }
              }
              // Integer division truncates toward zero, so an unscaled -1 stays -1 while a scaled
              // -1 becomes 0.
              val=val/devideWith;
            }
            List counterInstanceList=(List)entityPerfPropMap.get(instanceLabel);
            if(counterInstanceList==null){
              counterInstanceList=new ArrayList();
              entityPerfPropMap.put(instanceLabel,counterInstanceList);
            }
            counterInstanceList.add(instanceName);

            List counterValList=(List)entityPerfPropMap.get(counterName);
              
            if(counterValList==null){
              counterValList=new ArrayList();
              entityPerfPropMap.put(counterName,counterValList);
            }
              
            counterValList.add(new Long(val));
          }
          // Merging after the counters means a configuration key with the same name as a counter
          // overwrites the counter's list.
          Map objectProps=entityMap.get(morName);
          if(objectProps!=null){
            entityPerfPropMap.putAll(objectProps);
          }

          // Gives keys such as "virtualmachine.collectiontime" and "virtualmachine.servertime".
          entityPerfPropMap.put(objTypeLowerCase+"collectiontime",new Timestamp(collectiontime));
          entityPerfPropMap.put(objTypeLowerCase+"servertime",new Timestamp(serverCurrenttime.getTimeInMillis()));

          perfRetData.put(morName,entityPerfPropMap);

        }

        HashMap dataHash=(HashMap)perfRetData.get(entityName);
        
        //processing vm utilization data
        if(perfRetData.get(entityName)!=null && "VirtualMachine".equals(entityType)){
            // Takes the value of the first series returned for the counter.
            toReturn.append("AvgCPUUtil="+((List)dataHash.get("cpu.usage.average")).get(0).toString()+"\n");
            toReturn.append("AvgCPUUtilMHz="+232+"\n");
            toReturn.append("MemUtil="+((List)dataHash.get("mem.usage.average")).get(0).toString()+"\n");
            toReturn.append("MemUtil="+((List)dataHash.get("mem.usage.average")).get(0).toString()+"\n");
            // Averages over every instance, the aggregate included, e.g. values [30, 10, 20] give
            // 20.
            toReturn.append("AvgDiskUtil="+getAverageOfInstances(((List)dataHash.get("disk.usage.average")))+"\n");
            // Network usage is optional; when absent, the AvgNetUtil line is left out entirely.
            if(dataHash.get("net.usage.average")!=null){
               toReturn.append("AvgNetUtil="+getAverageOfInstances(((List)dataHash.get("net.usage.average")))+"\n");
            }
            toReturn.append("MemActive="+getAverageOfInstances(((List)dataHash.get("mem.active.average")))+"\n");
            toReturn.append("MemOvrHead="+getAverageOfInstances(((List)dataHash.get("mem.overhead.average")))+"\n");
            toReturn.append("MemSwap="+getAverageOfInstances(((List)dataHash.get("mem.swapped.average")))+"\n");
            toReturn.append("MemShared="+getAverageOfInstances(((List)dataHash.get("mem.shared.average")))+"\n");
            toReturn.append("MemBaloon="+getAverageOfInstances(((List)dataHash.get("mem.vmmemctl.average")))+"\n");
            toReturn.append("MemGranted="+getAverageOfInstances(((List)dataHash.get("mem.granted.average")))+"\n");
            
            
            
            
            
            // Position i of the instance list pairs with position i of the value list, and the
            // order of the four metrics matches the column order of the header below.
            List instanceMetricList=new ArrayList();
            List metricList=new ArrayList();
            instanceMetricList.add((List)dataHash.get("net.received.average.instances"));
            instanceMetricList.add((List)dataHash.get("net.transmitted.average.instances"));
            instanceMetricList.add((List)dataHash.get("net.packetsRx.summation.instances"));
            instanceMetricList.add((List)dataHash.get("net.packetsTx.summation.instances"));
            metricList.add((List)dataHash.get("net.received.average"));
            metricList.add((List)dataHash.get("net.transmitted.average"));
            metricList.add((List)dataHash.get("net.packetsRx.summation"));
            metricList.add((List)dataHash.get("net.packetsTx.summation"));
            
            nicsUtilization.append("<--table Network Interface Utilization starts-->\n");
            nicsUtilization.append("Name\t|Network Data Receive Rate\t|Network Data Transmit Rate\t|Network Packets Received\t|Network Packets Transmitted\n");
            if(instanceMetricList!=null && metricList!=null){
                nicsUtilization.append(getMetricWithInstanceName(instanceMetricList,metricList,null));
            }
            nicsUtilization.append("<--table Network Interface Utilization ends-->\n");
 
            // Same pairing as the NIC table, with disk counters and the LUN as the row name.
            List diskinstanceMetricList=new ArrayList();
            List diskmetricList=new ArrayList();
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
            if(diskinstanceMetricList!=null && diskmetricList!=null){
                diskUtilization.append(getMetricWithInstanceName(diskinstanceMetricList,diskmetricList,null));
            }
            diskUtilization.append("<--table Disk I/O Utilization ends-->\n");
        }else{
            // Without performance data, a VM still reports each key, with the literal value null.
            if("VirtualMachine".equals(entityType)){
                toReturn.append("AvgCPUUtil=null\n");
                toReturn.append("AvgCPUUtilMHz=null\n");
                toReturn.append("MemUtil=null\n");
                toReturn.append("MemUtil=null\n");
                toReturn.append("AvgDiskUtil=null\n");
                toReturn.append("AvgNetUtil=null\n");
                toReturn.append("MemActive=null\n");
                toReturn.append("MemOvrHead=null\n");
                toReturn.append("MemSwap=null\n");
                toReturn.append("MemShared=null\n");
                toReturn.append("MemBaloon=null\n");
            }
        }
        
        }catch(Exception ee){
            ee.printStackTrace();
            System.out.println("=========== Exception =======> "+ ee.toString());
        }
      }

    }catch(Exception e){
      // Reached when the server time cannot be read, since the per-entity errors are caught inside
      // the loop.
      System.out.println("Error: [vmmonitor] while collect data for ==> "+entityNameList);
      System.out.println("Error: [vmmonitor] while collect data ==> "+entityTypeVsPerfProp);
      e.printStackTrace();
    }
    vmDetails.append("<--table VM Utilization Details ends-->\n");
    toReturn.append("script_availability="+availability+"\n");
    toReturn.append("script_responsetime="+-1+"\n");
    // Output order is the key=value lines, then the datastore, NIC, NIC utilization and disk I/O
    // tables.
    String stringRet=toReturn.toString()+datastore.toString()+nics.toString()+nicsUtilization.toString()+diskUtilization.toString();

    return stringRet;

  }

    /**
     * @param props - Properties
     * @return Properties - authentication, message(error)
     */
    public Properties CheckAuthentication(Properties props){
        // Starts as failed with the auth-fail message; only a non-null session from the handler
        // switches it to passed.
        Properties authresult=new Properties();
        String availmess=FormatUtil.getString("am.vm.discovery.errormsg.authfail");
        String authentication="failed";
        String esx_host_address,port,userName,password;
        esx_host_address=props.getProperty("HostName");
        port=props.getProperty("Port");
        userName=props.getProperty("UserName");
        password=props.getProperty("Password");
        
        
        
        
        VimPortType vimService=null;        
        try{
            vimService=VMWareSessionHandler.getInstance().getVimService(esx_host_address,port, userName,password, false);

            if(vimService!=null){
                availmess=FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                authentication="passed";
            }

        }catch(InvalidLogin ee){
            availmess=FormatUtil.getString("am.vm.discovery.errormsg.inavalidusername");
            ee.printStackTrace();
        }catch(RemoteException ee ){
            availmess=FormatUtil.getString("am.vm.discovery.errormsg.hostissue");
            ee.printStackTrace();
        }catch(MalformedURLException ee){
            availmess=FormatUtil.getString("am.vm.discovery.errormsg.inavalidport");
            ee.printStackTrace();
        }catch(Exception ee){
            System.out.println("Exception ==========> " +ee.toString());
            ee.printStackTrace();
        }
        
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        return authresult;
    }

  /**
   * Loads the host's whole counter catalog through a single property read of the performance
   * manager's "perfCounter" property, with no traversal. Any exception makes it return null
   * instead of a partial map.
   */
  public static Map getPerfCounters(VimPortType vimService,ManagedObjectReference propCollector,ManagedObjectReference perfManager){ 
    Map countersMap=null;
    try{
    countersMap=new HashMap(); 

    PropertySpec propertySpec = new PropertySpec();
    // Asks only for the named path rather than all properties of the performance manager.
    propertySpec.all=false;
    propertySpec.pathSet = new String[]{"perfCounter"};
    propertySpec.type = "PerformanceManager";

    PropertySpec[] propertySpecs = new PropertySpec[] {propertySpec};

    ObjectSpec objectSpec =new ObjectSpec();
    objectSpec.obj= perfManager;

    ObjectSpec[] objectSpecs = new ObjectSpec[] {objectSpec};
    PropertyFilterSpec propertyFilterSpec = new  PropertyFilterSpec();
    propertyFilterSpec.propSet=propertySpecs;
    propertyFilterSpec.objectSet=objectSpecs;

    PropertyFilterSpec[] propertyFilterSpecs = new PropertyFilterSpec[] {propertyFilterSpec};
    


     ObjectContent[] oCont =vimService.retrieveProperties(propCollector,propertyFilterSpecs);
     if(oCont!=null){

       for(int i=0; i<oCont.length; ++i){

         DynamicProperty[] dps = oCont[i].propSet;
         
         if(dps!=null){
           for(int j=0; j<dps.length; ++j){
             PerfCounterInfo pcis[]= ((ArrayOfPerfCounterInfo)dps[j].val).getPerfCounterInfo();

             for(int k=0; k<pcis.length; ++k){

               String rollupType=pcis[k].rollupType.toString(); 
               // Builds names such as group "cpu", name "usage" and rollup "average" into
               // "cpu.usage.average", the form used in the entity property lists.
               String fullCounter=pcis[k].groupInfo.key+"."+pcis[k].nameInfo.key+"."+rollupType;
               VICounterInfo cinfo=new VICounterInfo();
               cinfo.name=fullCounter;
               cinfo.id=pcis[k].key;
               cinfo.rollupType=rollupType;
               countersMap.put(fullCounter,cinfo);
               // The second key lets query results, which carry only numeric counter ids, be
               // mapped back to names and rollup types.
               countersMap.put(pcis[k].key+"", cinfo);
             }
           } 
       }
       }
     }
    }
  catch(Exception e){
    countersMap=null;
    e.printStackTrace();
  }
  return countersMap;
 }

   
  /**
   * Builds a query for every instance ("*") of the named counters over the last 5 minutes when
   * interval is 300, or the last minute otherwise, at the 20-second real-time sample period. A
   * counter name missing from the map is left out of the metric ids. Returns null if
   * building fails.
   */
  private static PerfQuerySpec getPerfQuerySpec(ManagedObjectReference entityMor,String[] perfCounterArr,Calendar serverCurrtime,Map counterIdMap,int interval){
     PerfQuerySpec retVal= null;
     try{
       int counterId=-1;
       int numOfCounters=perfCounterArr.length;
       PerfMetricId[] perfMetricIdArr=new PerfMetricId[numOfCounters];
 
       for(int j=0;j<numOfCounters;j++){
         String perfCounter=perfCounterArr[j];
         // A missing name leaves a null slot in the array; those slots are dropped before the spec
         // is built.
         if(counterIdMap.containsKey(perfCounter)){
            VICounterInfo cinfo=(VICounterInfo)counterIdMap.get(perfCounter);
             counterId=cinfo.id;
            PerfMetricId  pmid=new PerfMetricId();
            pmid.setInstance("*");
            pmid.setCounterId(counterId);
            perfMetricIdArr[j]=pmid;
         }else{
           System.out.println("\nError[vmmonitor]: counter id is not present for "+perfCounter+"\n");
         }
       }

       Calendar sTime=null;
       Calendar eTime=null;

       // Cloning keeps the server time itself unchanged, since it is also used as the end time.
       Calendar five_min_early=(Calendar)serverCurrtime.clone();

       if(interval==300){
         five_min_early.add(Calendar.MINUTE,-5);
       }else{
         five_min_early.add(Calendar.MINUTE,-1);
       }

       eTime=serverCurrtime;
       sTime=five_min_early;

       PerfQuerySpec pqSpec=new PerfQuerySpec();
       pqSpec.setEntity(entityMor);
       List metricIdList=new ArrayList(Arrays.asList(perfMetricIdArr));
       // Removes every null slot, so the spec lists only counters found in the map.
       metricIdList.removeAll(Collections.singleton(null));
       pqSpec.setMetricId((PerfMetricId[])metricIdList.toArray(new PerfMetricId[metricIdList.size()]));
       pqSpec.setStartTime(sTime);
       pqSpec.setEndTime(eTime);
       // 20 is the real-time sample interval in seconds, so a five-minute window holds up to 15
       // samples per series.
       pqSpec.setIntervalId(new Integer(20));
       retVal=pqSpec;
     }catch(Exception e){
        e.printStackTrace();
     }

     return retVal;
  }

  /**
   * Adds "name" to every type's list and "summary.config.uuid" to the VirtualMachine list,
   * changing the lists in place; each list must be non-null and modifiable, and the contains
   * checks keep repeated calls from adding duplicates.
   */
  private static void updateMORNameProp(Map entityTypeVsProp){

    Iterator typeIterator=entityTypeVsProp.keySet().iterator();
    while(typeIterator.hasNext()){
      String entityTypeStr=(String)typeIterator.next();
      List propList=(List)entityTypeVsProp.get(entityTypeStr);
      if(!propList.contains("name")){
        propList.add("name");
      }
      if(entityTypeStr.equals("VirtualMachine") && !propList.contains(("summary.config.uuid"))){
        propList.add("summary.config.uuid");
      }

    }

  }

  /**
   * Builds one row per named instance, with a column for each metric in list order. For example,
   * received [("4000",120),("",130)] and transmitted [("4000",80)] give the row "4000\t|120\t|80".
   * Rows follow Hashtable iteration order.
   */
  private static StringBuffer getMetricWithInstanceName(List instanceMetricList,List metricList,String instanceNameAppend){
  
  
    StringBuffer retBuffer=new StringBuffer();
    Hashtable instancesValueMap=new Hashtable();
    try{
    for(int i=0;i<instanceMetricList.size();i++){
        List instanceNameList=(ArrayList)instanceMetricList.get(i);
        List metricValueList=(ArrayList)metricList.get(i);
        // A metric whose instance or value list is null adds no column to any row.
        if(instanceNameList!=null && metricValueList!=null){
        for(int k=0;k<instanceNameList.size();k++){
            // Skips the empty-named aggregate so that only named instances get rows.
            if(instanceNameList.get(k)!=null && ((String)instanceNameList.get(k)).length()>0){
                String instanceName=(String)instanceNameList.get(k);
                // A value list shorter than its name list throws here; since rows are copied out
                // only after all metrics are processed, the result is then empty.
                long metricValue=(Long)metricValueList.get(k);
                StringBuffer singleInstanceData=(StringBuffer)instancesValueMap.get(instanceName);
                if(instanceNameAppend!=null){
                    instanceName=instanceNameAppend+instanceName;
                }
                if(singleInstanceData==null){
                    singleInstanceData=new StringBuffer();
                    instancesValueMap.put(instanceName,singleInstanceData);
                    singleInstanceData.append(instanceName+"\t|"+metricValue);
                }else{
                    singleInstanceData.append("\t|"+metricValue);
                }
                
            }
        }
        }
    }
    Iterator entityNameIterator=instancesValueMap.keySet().iterator();
    while(entityNameIterator.hasNext()){
        String entityName=(String)entityNameIterator.next();
        retBuffer.append(((StringBuffer)instancesValueMap.get(entityName)+"\n"));
    }
    }catch(Exception ee){
       ee.printStackTrace();
    }
    return retBuffer;
  }
  
  /**
   * Returns the truncated integer mean, e.g. [7, 8] gives 7; a null list gives 0, an empty list
   * gives -1, and a null element makes unboxing throw, which returns 0.
   */
  private static long getAverageOfInstances(List instanceValueList){
  
    long retVal=0;
    try{
        if(instanceValueList==null){
            return retVal;
        }
        Long[] instanceValues=(Long[])instanceValueList.toArray(new Long[instanceValueList.size()]);
        long sum = 0 ;
        int len = instanceValues.length;
        for (int i = 0 ; i < len ; i++){
            sum +=  instanceValues[i];
        } 
        if(len!=0){
            retVal=sum / len;
        return retVal;
        }else{
            return -1;
        }
    }catch(Exception ee){
        ee.printStackTrace();
    }
    return retVal;
  }

    /**
     * Collects properties for each managedentity object from given entity object array and type of entity
     * @param mos - array of ManagedEntity object
     * @param morType - type of the mortype.
     * @param morPropPaths - type of property references to retrieve.
     * @return - list of tables, one per entity, holding its properties and their values.
     */
    public List getPropertyForMORArray(ManagedEntity[] mos,String morType,String[] morPropPaths){
        
    List retList=new ArrayList(30);
    Map morPropMap=new HashMap(39);

    // A null array is rejected, while an empty array or a null first element yields an empty list.
    if (mos==null) {
      throw new IllegalArgumentException("Managed object array cannot be null.");
    }
    if(mos.length==0 || mos[0]==null){
      return new ArrayList(2);
    }
    
    int numMOS=mos.length;
    // The property collector comes from the first entity's connection, so all entities are read
    // through that one connection.
    PropertyCollector pc = mos[0].getServerConnection().getServiceInstance().getPropertyCollector();
    
    ObjectSpec[] oss = new ObjectSpec[numMOS];
    PropertySpec pSpec[] = new PropertySpec[numMOS];

    // Each entity gets an identical PropertySpec with the same type and paths, and its own
    // ObjectSpec.
    for(int i=0;i<numMOS;i++){
        oss[i] = new ObjectSpec();
        oss[i].setObj(mos[i].getMOR());
        pSpec[i] = new PropertySpec();
        pSpec[i].setType(morType);
        pSpec[i].setAll(false);
        pSpec[i].setPathSet(morPropPaths);
    }
    // set the following properties like ObjectSpec [], and pathSet, to PropertyCollector

    PropertyFilterSpec pfs = new PropertyFilterSpec();
    pfs.setObjectSet(oss);
    pfs.setPropSet(pSpec);
    // to retrieve all the properties of a mor, do not set pathSet property

    ObjectContent[] oc = null;
    try{
        // A failed retrieval leaves oc null, and the method returns an empty list.
        oc=pc.retrieveProperties(new PropertyFilterSpec[]{pfs});
    }catch(Exception e){
        e.printStackTrace();
    }

    Hashtable[] pTables = new Hashtable[mos.length];

    // Stops at the first null entry; the list follows the order of the returned contents, not the
    // order of mos.
    for (int i=0; oc!=null && i < oc.length&&oc[i]!=null; i++) {
        

        Object[] propSet=oc[i].getPropSet();
        
        int len=propSet.length;
        String objectType=((ObjectContent)oc[i]).getObj().getType();
        Map objectProps=new HashMap(30);
        String entityName=objectType.toLowerCase()+".";
        Hashtable dataHash = new Hashtable ();
        for(int j=0;j<len;j++){
            String propName=((ObjectContent)oc[i]).propSet[j].name;
            Object val=((ObjectContent)oc[i]).propSet[j].val;
            // Keys carry the lowercased type prefix, e.g. "datastore.summary.capacity" for a
            // Datastore.
            propName =  entityName+propName;
            objectProps.put(propName,val);
            dataHash.put(propName, val);
        }
        retList.add(dataHash);

    } 
    return retList;
    
    }
    
    /**
     * Keeps the database row and the in-memory cache in step for one resource: no write when the
     * cached name is unchanged, an update when it differs, and an insert when the id is not
     * cached.
     */
    private void addinVMGuestOSMapper(String resID , String osname){
        AMConnectionPool acpool=AMConnectionPool.getInstance();

        try{
            // quotes in the OS name are doubled so they stay inside the SQL literal
            String escapedOS=osname.replace("'","''");
            long resourceId=Long.parseLong(resID.trim());
            // Only the in-memory map decides between update and insert; an id absent from it
            // always gets an insert.
            if(DBUtil.vmOSMapping.get(resID)!=null){
                String storedOS=DBUtil.vmOSMapping.get(resID).toString();
                if(!osname.equals(storedOS)){
                    String updateQuery="update AM_VM_GUESTOSMAPPING set GUESTOS='"+escapedOS+"' where RESID="+resourceId;
                    // The cache is updated only after the statement succeeds, so after a failure
                    // the next poll tries again.
                    acpool.executeUpdateStmt(updateQuery);
                    DBUtil.vmOSMapping.put(resID,osname);
                }
            }
            else{
                // Relies on the table's column order being resource id, then guest OS name.
                acpool.executeUpdateStmt("insert into AM_VM_GUESTOSMAPPING values ("+resourceId+",'"+escapedOS+"')");
                DBUtil.vmOSMapping.put(resID,osname);
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
    
    }

}
