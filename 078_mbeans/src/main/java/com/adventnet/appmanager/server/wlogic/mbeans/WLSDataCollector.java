/*
 * Collects WebLogic runtime data over JMX for a monitoring agent. Discovery methods list clusters,
 * servers, EJBs, web apps, servlets, JDBC and thread pools and JMS servers as Properties records.
 * Most collection methods take a config holding a "collectionTime" string and a "param" Properties
 * of id-to-ObjectName entries, and return ApplnData records tagged with those ids. The constructor
 * resolves the MBeanServer and MBeanHome once through JNDI, and the query methods then read
 * through those shared fields. Most methods catch exceptions per item and per call, and return
 * whatever they gathered so far instead of failing.
 */
package com.adventnet.appmanager.server.wlogic.mbeans;

import com.adventnet.appmanager.server.wlogic.data.EJBCacheData;
import com.adventnet.appmanager.server.wlogic.data.EJBPoolData;
import com.adventnet.appmanager.server.wlogic.data.EJBTxData;
import com.adventnet.appmanager.server.wlogic.data.WLSClusterData;
import com.adventnet.appmanager.server.wlogic.data.WLSGCData;
import com.adventnet.appmanager.server.wlogic.data.WLSGCImpact;
import com.adventnet.appmanager.server.wlogic.data.WLSJDBCData;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.server.wlogic.data.WLSMemPoolData;
import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;
import javax.naming.InitialContext;

import weblogic.management.MBeanHome;
import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * Keeps only the server, home and logger set in the constructor as instance state, so once
 * construction has run the public calls can be made in any order and repeatedly.
 */
public class WLSDataCollector implements WLSDataCollectorMBean {

  /**
   * Platform MBean server that nearly every query method reads from; if every constructor lookup
   * failed it stays null, and those methods then fall into their catch blocks and return empty
   * results.
   */
  MBeanServer server = null;

  /**
   * Local MBeanHome from JNDI; the business-process, integration and message-broker methods use it
   * to find beans by type name.
   */
  MBeanHome home = null;

  static String version = null;

  Logger logger = null;

  /**
   * Reported unchanged by getAgentVersion so the caller can tell which set of collection methods
   * this agent offers.
   */
  static final int AGENT_VERSION = 2;

  Map healthStateMap = null;

  /**
   * Cache of this class's Class object, filled on first construction through loadClass and reused
   * after that to name the logger.
   */
  static Class mbeanClass;

  /**
   * Builds the logger first so that any lookup failure below can be logged, then tries up to four
   * JNDI routes to an MBeanServer, stopping at the first one that yields a non-null server.
   */
  public WLSDataCollector() {
    try {
      healthStateMap = new HashMap();
      healthStateMap.put("2","HEALTH_CRITICAL");
      healthStateMap.put("3","HEALTH_FAILED");
      healthStateMap.put("0","HEALTH_OK");
      healthStateMap.put("4","HEALTH_OVERLOADED");
      healthStateMap.put("1","HEALTH_WARN");
      healthStateMap.put("server is low on memory","LOW_MEMORY_REASON");
      if (logger == null) {
        // The conditional loads the class only when the static cache is still null, so later
        // instances reuse the same Class; a missing class surfaces as NoClassDefFoundError, which
        // the catch below does not intercept.
        logger = Logger.getLogger((mbeanClass == null ? ( mbeanClass =loadClass("com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollector")) :
                                   mbeanClass).getName());
      }
      InitialContext context = new InitialContext();
      // This lookup and the getMBeanServer call come first; if either throws, the catch is reached
      // and none of the fallback routes below are tried.
      home = (MBeanHome) context.lookup("weblogic.management.home.localhome");
      server = home.getMBeanServer();

      if (server == null) {
        // Second route: the same JNDI name is looked up again and used directly when the bound
        // object is itself an MBeanServer rather than a home that hands one out.
        Object localHome = context.lookup("weblogic.management.home.localhome");
        if (localHome instanceof MBeanServer) {
          server = (MBeanServer) localHome;
        }
      }

      if (server == null) {
        // Third and fourth routes use the component-environment JMX runtime names; each runs only
        // if every earlier route left server null.
        server = (MBeanServer) context.lookup("java:comp/jmx/runtime");
      }

      if (server == null) {
        server = (MBeanServer) context.lookup("java:comp/env/jmx/runtime");
      }

    } catch (Exception e) {
      // The guard keeps a failure from turning into a NullPointerException if the logger was never
      // set; the error is only logged, so the object is still built with whatever fields were set
      // before the failure.
      if (logger != null) {
        logger.log(Level.INFO,"WLSDataCollector :: Error while getting server reference : "+e.getMessage());
      }
    }
  }

  /**
   * Returns a two-element list: index 0 holds one list per cluster, and index 1 holds a Properties
   * record for each running server outside any cluster. It reads through the admin home rather
   * than the local home field, so it sees the domain's configuration and runtime beans; on any
   * failure the list comes back with only the parts finished so far, possibly empty.
   */
  public ArrayList getAssociatedServerDetails() {

      ArrayList toReturn = new ArrayList();
      ArrayList clusterdata = new ArrayList();
      ArrayList managedserverdetails = new ArrayList();
      try {
          InitialContext context = new InitialContext();
          MBeanHome temphome = (MBeanHome)context.lookup("weblogic.management.adminhome");

          Set clustermbeans = temphome.getMBeansByType("Cluster");
 
          logger.log(Level.INFO,"Number of clusters "+clustermbeans.size());
          
          // The ServerRuntime beans are the running servers; a server that is configured but not
          // running has no entry here and is left out of both result lists.
          Set servermbeans = temphome.getMBeansByType("ServerRuntime");
          logger.log(Level.INFO,"Number of servers "+servermbeans.size());
          ArrayList managedservers = new ArrayList();

          // Copies the runtime beans into a list so that clustered ones can be removed below,
          // leaving only standalone servers for the second pass.
          Iterator iterated = servermbeans.iterator();
          int serverCount = 0;
          while(iterated.hasNext()) {
              managedservers.add(iterated.next());
              serverCount++;
          }
          iterated = clustermbeans.iterator();
          int clusterCount = 0;
          while(iterated.hasNext()) {
              ArrayList singleclusterdetails = new ArrayList();
              ClusterMBean cluster = (ClusterMBean) iterated.next();
              cluster.getName();
              Properties clusterstaticprops = new Properties();
              clusterstaticprops.setProperty("name",cluster.getName());
              // Each nullable string is replaced with "" because Properties, being a Hashtable,
              // throws NullPointerException when given a null value.
              String clustername = cluster.getClusterAddress();
              if(clustername == null) clustername="";
              clusterstaticprops.setProperty("clusteraddress",clustername);
              String loadalgorithm = cluster.getDefaultLoadAlgorithm();
              if(loadalgorithm == null) loadalgorithm = "";
              clusterstaticprops.setProperty("loadalgorithm",loadalgorithm);
              String multicasetaddress = cluster.getMulticastAddress();
              if(multicasetaddress == null) multicasetaddress="";
              clusterstaticprops.setProperty("multicastaddress",multicasetaddress);
              clusterstaticprops.setProperty("multicastport",String.valueOf(cluster.getMulticastPort()));
              clusterstaticprops.setProperty("multicastbuffersize",String.valueOf(cluster.getMulticastBufferSize()));

              //Server list for a cluster
              ServerMBean[] servers = cluster.getServers(); 
              for(int j = 0; j < servers.length; j++) {
                  // Keys and values for a server in a cluster
                  String servername = servers[j].getName();

                  // Get the server runtime object for this server for this cluster;
                  ServerRuntimeMBean serverruntime = getRuntimeMBeanFor(servermbeans,servername);
                  if( serverruntime != null) {
                      Properties serverprops = new Properties();
                      String version = serverruntime.getWeblogicVersion();
                      
                      // Collapses the reported version string to a short code by the first match
                      // in the order 6.1, 7.0, 8.1; for example a string containing "8.1" becomes
                      // "WLS_8_1", and a string with none of the three is stored unchanged.
                      if(version.indexOf("6.1") != -1) {
                          version="WLS_6_1";
                      }
                      else if(version.indexOf("7.0") != -1){
                          version = "WLS_7_0";
                      }
                      else if(version.indexOf("8.1") != -1){
                          version ="WLS_8_1";
                      }

                      serverprops.setProperty("version",version);
                      
                      serverprops.setProperty("servername",servername);
                      serverprops.setProperty("host",serverruntime.getListenAddress());
                      serverprops.setProperty("port",String.valueOf(serverruntime.getListenPort()));
                      singleclusterdetails.add(serverprops);
                      // Removing the matched runtime bean here is what keeps a clustered server
                      // out of the standalone list built after this loop.
                      managedservers.remove(serverruntime);
                  }
              }
              // The cluster's own record is put at index 0 only when the cluster has configured
              // members; for a cluster with two running members the list reads [clusterProps,
              // server1, server2], while a cluster with no members contributes an empty list.
              if( servers.length != 0 ) {
                  singleclusterdetails.add(0,clusterstaticprops);
              }
              clusterdata.add(singleclusterdetails);
              clusterCount++;
          }
          logger.log(Level.INFO,"Cluster data "+clusterdata);
          toReturn.add(clusterdata);

          // Servers that belong to a cluster were removed from managedservers above
          // The following code runs only for the servers which are not part of cluster
          int size = managedservers.size();
          // Runs over whatever is left in managedservers, which by now holds only servers that
          // matched no cluster member; these records use the same keys and version mapping as the
          // clustered ones.
          for(int index = 0; index < size; index++) {
              
              ServerRuntimeMBean serverruntime = (ServerRuntimeMBean) managedservers.get(index);
              Properties serverprops = new Properties();
              String version = serverruntime.getWeblogicVersion();
              
              if(version.indexOf("6.1") != -1) {
                  version="WLS_6_1";
              }
              else if(version.indexOf("7.0") != -1){
                  version = "WLS_7_0";
              }
              else if(version.indexOf("8.1") != -1){
                  version ="WLS_8_1";
              }
              
              serverprops.setProperty("version",version);
              
              serverprops.setProperty("servername",serverruntime.getName());
              serverprops.setProperty("host",serverruntime.getListenAddress());
              serverprops.setProperty("port",String.valueOf(serverruntime.getListenPort()));
              managedserverdetails.add(serverprops);
          }
          logger.log(Level.INFO,"managed server data "+managedserverdetails);
          toReturn.add(managedserverdetails);
          
          return toReturn;
      } 
      catch(Exception ex) {
          //Just ignore the exception
      }
      return toReturn;
  }
  
  /**
   * Linear scan that returns the first runtime bean whose name equals serverName, or null when no
   * bean matches; an empty set also gives null.
   */
  static ServerRuntimeMBean getRuntimeMBeanFor(Set runmbeans,String serverName) {
      Iterator iter = runmbeans.iterator();
      while(iter.hasNext()) {
          ServerRuntimeMBean runmbean = (ServerRuntimeMBean) iter.next();
          if( runmbean.getName().equals(serverName)) return runmbean;
      }
      return null;
  }
  

  /**
   * Gathers every EJB runtime into one list by running the same lookup four times, once per bean
   * kind; each record's "ejbType" tells the kinds apart, and a failure in one kind does not stop
   * the others.
   */
  public ArrayList getEJBApps() {
    ArrayList global = new ArrayList();
    long start = System.currentTimeMillis();
    prepareDataForEJB(global,"ENTITY","EntityEJBRuntime");
    prepareDataForEJB(global,"STATELESS_SESSION","StatelessEJBRuntime");
    prepareDataForEJB(global,"STATEFUL_SESSION","StatefulEJBRuntime");
    prepareDataForEJB(global,"MESSAGE_DRIVEN","MessageDrivenEJBRuntime");
    logger.log(Level.INFO,"EJB's "+global.size());
    return global;
  }

  /**
   * For each runtime bean of the given Type, follows Parent to the EJB component, then its
   * EJBComponent attribute to the jar, then the jar's Parent to the enclosing application,
   * collecting names along the way into one Properties record.
   */
  private void prepareDataForEJB(ArrayList global, String type, String ejbRuntime) {
    try {
      String[] ejbParam = {"EJBName","Parent"};
      String[] ejbJarParam = {"EJBComponent"};
      // Matches on the value of the Type attribute, so ejbRuntime must be a WebLogic runtime type
      // name such as "EntityEJBRuntime".
      QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value(ejbRuntime));
      Set set = server.queryNames(null, queryExp);
      ObjectName name = null;
      Iterator iterator = set.iterator();
      while(iterator.hasNext()) {
        Properties props = new Properties();
        name = (ObjectName) iterator.next();
        AttributeList attList = server.getAttributes(name,ejbParam);
        // Reads by position: index 0 is EJBName and index 1 is Parent, which holds only when
        // getAttributes returns both, since JMX leaves out attributes it cannot read.
        Attribute at = (Attribute) attList.get(0);
        String ejbName = (String) at.getValue();
        props.setProperty("ejbName",ejbName);
        props.setProperty("ejbType",type);
        at = (Attribute) attList.get(1);
        ObjectName ejbComponent = (ObjectName) at.getValue();
        props.setProperty("ObjectName",name.toString());

        attList = server.getAttributes(ejbComponent,ejbJarParam);
        at = (Attribute) attList.get(0);
        ObjectName ejbJar = (ObjectName) at.getValue();

        String[] params = {"URI","Parent"};

        // The jar and application lookup has its own try so that a bean whose URI or Parent cannot
        // be read is still added, just without the "jarName" and "earName" keys.
        try {
          attList = server.getAttributes(ejbJar,params);
          at = (Attribute) attList.get(0);
          String jarName = (String) at.getValue();
          at = (Attribute) attList.get(1);
          ObjectName ejbear = (ObjectName) at.getValue();
          // The application's name comes from the "Name" key of its ObjectName rather than from an
          // attribute read.
          String earName = ejbear.getKeyProperty("Name");
          props.setProperty("jarName",jarName);
          props.setProperty("earName",earName);
        }
        catch(Exception exc) {
          logger.log(Level.INFO,"Agent Error: prepareDataForEJB ObjectName="+name+"ErrMsg="+exc.getMessage());
        }
        global.add(props);
      }
    }
    catch(Exception exp) {
      // A failure outside the inner try ends the loop for this bean kind; records already added to
      // global stay.
      logger.log(Level.INFO,"Agent Error: prepareDataForEJB "+exp.getMessage());
    }
  }

  /**
   * Lists web applications by walking from each WebAppComponentConfig bean to its runtime bean and
   * its parent application; each record carries the app name, runtime ObjectName, its servlets and
   * a nested "parent" Properties with the application's file name, deployed state and component
   * count.
   */
  public ArrayList getWebApps() {
    ArrayList global = new ArrayList();
    long start = System.currentTimeMillis();

    try {
      String[] configParam = {"Name","WebAppComponentRuntime","Application"};
      // This array is created once outside the loop, so the "FullPath" to "Name" swap below also
      // applies to every web app read after it.
      String[] earParam = {"FullPath","Deployed","Components","InternalApp"};
      QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("WebAppComponentConfig"));
      Set set = server.queryNames(null, queryExp);
      ObjectName name = null;
      Iterator iterator = set.iterator();
      while(iterator.hasNext()) {

        try {
          Properties props = new Properties();
          name = (ObjectName) iterator.next();
          AttributeList attList = server.getAttributes(name,configParam);
          Attribute at = (Attribute) attList.get(0);
          String webAppName = (String) at.getValue();
          props.setProperty("webAppName",webAppName);
          at = (Attribute) attList.get(1);

          String webAppObjectName = "";
          // A null runtime attribute makes the cast and toString throw, and continue then skips
          // this app, since a config bean with no runtime component has nothing to monitor.
          try{
            webAppObjectName = ((ObjectName)at.getValue()).toString();
          }catch(NullPointerException expe){
            // no runtime component for this web app
            continue;
          }

          props.setProperty("ObjectName",webAppObjectName);
          // The servlet list is stored with put as an ArrayList value, so readers must use get
          // rather than getProperty to retrieve it.
          props.put("Servlets",getServletObjectNames(new ObjectName(webAppObjectName)));

          at = (Attribute) attList.get(2);
          ObjectName objName =  (ObjectName) at.getValue();

            attList = server.getAttributes(objName,earParam);
            Properties earProps = new Properties();
            // Fewer than four attributes means "FullPath" could not be read; the request is
            // repeated with "Name" in its place so that the positions 0 to 3 still line up.
            if(attList.size() < 4) {
              // "FullPath" not available, retry with "Name"
              earParam[0] = "Name";
              attList = server.getAttributes(objName,earParam);
            }
            at = (Attribute) attList.get(3);
            String internalApp = ((Boolean) at.getValue()).toString();
            // Only applications whose InternalApp flag is false are added; internal ones are
            // dropped after their servlets have already been looked up.
            if(internalApp.equals("false")) {

            at = (Attribute) attList.get(0);
            String earName = (String) at.getValue();
            // Keeps only the part after the last path separator, so on a system whose separator is
            // "/" a value of "/apps/shop.ear" becomes "shop.ear"; a value with no separator is
            // kept whole.
            earName = earName.substring(earName.lastIndexOf(File.separator)+1);
            earProps.setProperty("parentName",earName);
            at = (Attribute) attList.get(1);
            String status = ((Boolean) at.getValue()).toString();
            earProps.setProperty("status",status);
            at = (Attribute) attList.get(2);
            ObjectName[] components = (ObjectName[]) at.getValue();
            earProps.setProperty("components",components.length+"");
            props.put("parent",earProps);
            global.add(props);
            }

        }
        catch(Exception exc) {
        }
      }
    }
    catch(Exception exp) {
      logger.log(Level.INFO,"Agent Error: getWebApps "+exp.getMessage());
    }
    logger.log(Level.INFO,"webapp's "+global.size());
    return global;
  }

  /**
   * Reads the Servlets array from a web-app runtime bean and returns one Properties per servlet
   * with its ObjectName, "Name" key property, context path and servlet name; a null array gives an
   * empty list, and a servlet that fails is logged and left out.
   */
  final ArrayList getServletObjectNames(ObjectName webapp)throws Exception{
    ArrayList toReturn = new ArrayList();
    String[] webappParam = {"Servlets"};
    String[] servletParam = {"Name"};
    AttributeList attList = server.getAttributes(webapp,webappParam);
    Attribute at = (Attribute) attList.get(0);
    ObjectName[] dataArray = (ObjectName[]) at.getValue();

    if(dataArray != null) {
      int servletLen = dataArray.length;
      for(int k=0;k < servletLen; k++){
        try {
          Properties servletProps = new Properties();
          ObjectName servletRuntime = (ObjectName)dataArray[k];
          servletProps.put ("ObjectName",servletRuntime.toString());
          servletProps.put("Name",servletRuntime.getKeyProperty("Name"));
          String contextroot = (String) server.getAttribute(servletRuntime,"ContextPath");
          String servletname = (String) server.getAttribute(servletRuntime,"ServletName");
          servletProps.put("contextroot",contextroot);
          servletProps.put("servletname",servletname);
          toReturn.add(servletProps);
        }
        catch(Exception exc) {
          logger.log(Level.INFO,"Agent Error:getServlet "+exc.getMessage());
        }
      }
    }
    logger.log(Level.INFO,"servlets's "+toReturn.size());
    return toReturn;
  }


  /**
   * Builds records from the query result alone, taking the pool name from the "Name" key of each
   * ObjectName; no attribute of the pool is read.
   */
  public ArrayList getJDBCPools() {
    ArrayList global = new ArrayList();
    long start = System.currentTimeMillis();

    try {

      QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JDBCConnectionPoolRuntime"));
      Set set = server.queryNames(null, queryExp);
      String[] param = {"ObjectName"};
      ObjectName name = null;
      ObjectName poolObjName = null;
      Iterator iterator = set.iterator();

      while(iterator.hasNext()) {
        try {
          Properties props = new Properties();
          name = (ObjectName) iterator.next();
          poolObjName = name;
          String poolName =poolObjName.getKeyProperty("Name");
          props.put("poolName",poolName);
          props.put("poolObjectName",poolObjName.toString());
          global.add(props);
        }
        catch(Exception exc) {

          logger.log(Level.INFO,"Agent Error:getJDBCPools-Object "+exc.getMessage());
        }
      }
    }
    catch(Exception exp) {
      logger.log(Level.INFO,"Agent Error:getJDBCPools "+exp.getMessage());
    }
    logger.log(Level.INFO,"JDBC's "+global.size());
    return global;
  }


  /**
   * Builds one record per execute-queue runtime bean, keyed by the "Name" key of its ObjectName.
   */
  public ArrayList getThreadPools() {

    ArrayList global = new ArrayList();
    long start = System.currentTimeMillis();

    try {

      QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ExecuteQueueRuntime"));
      Set set = server.queryNames(null, queryExp);
      String[] param = {"ObjectName"};
      ObjectName name = null;
      ObjectName poolObjName = null;
      Iterator iterator = set.iterator();

      while(iterator.hasNext()) {
        try {
          Properties props = new Properties();
          name = (ObjectName)iterator.next();
          // The result of this read is not used; it acts only as a check, because if it throws the
          // queue is skipped by the catch below.
          AttributeList list = server.getAttributes(name,param);
          poolObjName = name;
          String poolName = poolObjName.getKeyProperty("Name");
          props.put("poolName",poolName);
          props.put("poolObjectName",poolObjName.toString());
          global.add(props);
        }
        catch(Exception exc) {
          logger.log(Level.INFO,"Agent Error: getThreadPools-Object "+exc.getMessage());
        }
      }
    }
    catch(Exception exp) {
      logger.log(Level.INFO,"Agent Error: getThreadPools "+exp.getMessage());
    }
    logger.log(Level.INFO,"Thread's "+global.size());
    return global;
  }

  /**
   * Produces one WLSWebAppData per entry of config's "param", whose keys are ids and whose values
   * are ObjectName strings; web apps that no longer exist are skipped, and any other failure
   * returns the records built so far.
   */
  public Vector getWebAppData(Properties config) {
    Properties objectNames = (Properties) config.get("param");
    // This parse runs before any try block, so a missing or non-numeric "collectionTime" throws
    // NumberFormatException to the caller instead of returning an empty Vector.
    long collectionTime =   Long.parseLong(config.getProperty("collectionTime"));

    long start = System.currentTimeMillis();
    String[] param = {"OpenSessionsCurrentCount","OpenSessionsHighCount" ,"SessionsOpenedTotalCount","Servlets"};

    Vector global = new Vector();

    try {
      Enumeration enumer = objectNames.keys();
      while(enumer.hasMoreElements()) {
        String objID = (String) enumer.nextElement();
        String objName = objectNames.getProperty(objID);

        ObjectName name = new ObjectName(objName);
        AttributeList attList = null;
        try{
            attList = server.getAttributes(name,param);
        }catch(InstanceNotFoundException ie){
          continue;
        }

        ApplnData resultObject = (ApplnData) new WLSWebAppData();
        resultObject.setCollectionTime(collectionTime);
        Properties props = new Properties();
        props.setProperty("WebAppId",objID);

        Attribute at = null;

        int len = attList.size();
        for(int i= 0;i < len;i++) {
          at = (Attribute) attList.get(i);
          Object data = null;
          Object[] dataArray = null;
          if(at != null) {
            // The last position holds the Servlets ObjectName array, and only its length is
            // stored, so a web app with three servlets gets "Servlets" set to "3"; every other
            // attribute is stored as its string form.
            if(i == (len-1)) {
              dataArray = (Object[]) at.getValue();
              if(dataArray != null ) {
                int servletLen = dataArray.length;
                props.put(param[i],String.valueOf(servletLen));
              }
            }
            else {
              data = at.getValue();
              if(data != null)
              props.put(param[i],data.toString());
            }
          }
        }
        resultObject.setProperties(props);
        global.add(resultObject);
        props = null;
        resultObject = null;
      }

      return global;
    }catch(Exception exp) {
    }
    return global;
  }


  /**
   * Matches every servlet runtime on the server against the configured ids by context path and
   * servlet name instead of by ObjectName, so the match still works when the servlet's ObjectName
   * differs from the one given in config.
   */
  public Vector getServletData(Properties config) {
    Properties objectNames = (Properties) config.get("param");
    long collectionTime =   Long.parseLong(config.getProperty("collectionTime"));
    Vector global = new Vector();

    // After inversion the "param" Properties maps each value to its id, so the values supplied by
    // the caller must be strings of the form ":contextPath:servletName"; this changes the caller's
    // own Properties object.
    inverseProps(objectNames);

    String[] param = {"ServletName","InvocationTotalCount","ExecutionTimeTotal","ExecutionTimeHigh","ExecutionTimeLow","ExecutionTimeAverage","URL"};
    try {
      Set s = server.queryMBeans(new ObjectName("*:Type=ServletRuntime,*"),null);
      Iterator it = s.iterator();
      while(it.hasNext()){
          ApplnData resultObject = null;
          ObjectInstance o =(ObjectInstance)it.next();
          ObjectName name=o.getObjectName();
  
          String servletname = (String) server.getAttribute(o.getObjectName(),"ServletName");
          String contextpath = (String) server.getAttribute(o.getObjectName(),"ContextPath");
          // For example, context path "/shop" and servlet name "Cart" give the lookup key
          // ":/shop:Cart"; a servlet with no matching id is skipped.
          String objID = objectNames.getProperty(":"+contextpath+":"+servletname);
          if(objID == null) continue;
          resultObject = (ApplnData) new WLSServletData();
          resultObject.setCollectionTime(collectionTime);
          Properties props = new Properties();
          props.setProperty("id",objID);
          AttributeList attList = server.getAttributes(name,param);
          Attribute at = null;
          int len = attList.size();
          for(int i= 0;i < len;i++) {
              at = (Attribute) attList.get(i);
              Object data = null;
              if (at != null) {
                  data = at.getValue();
              }
              if (data != null) {
                  // Attributes that come back null or missing are simply left out, so each
                  // Properties holds only the values that could be read.
                  props.put(param[i], data.toString());
              }
          }
          resultObject.setProperties(props);
          global.add(resultObject);
          props = null;
          resultObject = null;
      }
      return global;
    }
    catch(Exception exp) {
    }
    return global;
  }


  /**
   * Produces one WLSJDBCData per configured pool id with capacity, leak, waiting,
   * active-connection and state figures; a pool whose attributes cannot be read is skipped without
   * logging.
   */
  public Vector getJDBCData(Properties config) {
    long collectionTime =   Long.parseLong(config.getProperty("collectionTime"));
    long start = System.currentTimeMillis();
    Vector global = new Vector();

    String[] param    =  {"CurrCapacity","LeakedConnectionCount","WaitingForConnectionCurrentCount",
                          "ActiveConnectionsCurrentCount","PoolState"};
    try {
      Properties objectNames = (Properties) config.get("param");
      Enumeration enumer = objectNames.keys();
      while(enumer.hasMoreElements()) {
        String objID = (String) enumer.nextElement();
        String objName = objectNames.getProperty(objID);
        ApplnData resultObject = (ApplnData) new WLSJDBCData();
        resultObject.setCollectionTime(collectionTime);
        Properties props = new Properties();
        props.setProperty("id",objID);
        ObjectName name = new ObjectName(objName);
        try
        {
          AttributeList attList = server.getAttributes(name,param);
          Attribute at = null;

          int len = attList.size();
          for(int i= 0;i < len;i++) {
            at = (Attribute) attList.get(i);
            Object data = null;
            if(at != null) {
              data = at.getValue();
            }
            if(data != null) {
              // Two figures are renamed on the way out: CurrCapacity is stored under
              // "ConnectionsTotalCount" and LeakedConnectionCount under
              // "ConnectionLeakProfileCount".
              if(param[i].equalsIgnoreCase("CurrCapacity"))
                props.put("ConnectionsTotalCount",data.toString());
              if(param[i].equalsIgnoreCase("LeakedConnectionCount"))
                props.put("ConnectionLeakProfileCount",data.toString());
              else
                props.put(param[i],data.toString());
            }
          }
          resultObject.setProperties(props);
          global.add(resultObject);
          props = null;
          resultObject = null;
        }catch(Exception exc) {
        }
      }

      return global;
    }catch(Exception exp) {
    }
    return global;
  }


  /**
   * For each configured EJB id, emits up to three records chosen by the "Type" key of its
   * ObjectName: entity beans get cache, pool and transaction data; stateful session beans get
   * cache and transaction data; stateless session and message-driven beans get pool and
   * transaction data.
   */
  public Vector getEJBData(Properties config){
    Vector global = new Vector();
    long start = System.currentTimeMillis();
    Properties objectNames = (Properties) config.get("param");
    long collectionTime =   Long.parseLong(config.getProperty("collectionTime"));
    // Each of these single-name arrays names an attribute that holds the ObjectName of a nested
    // runtime bean; the matching *Param array lists the counters read from that nested bean.
    String[] cache = {"CacheRuntime"};
    String[] pool = {"PoolRuntime"};
    String[] tx = {"TransactionRuntime"};
    String[] cacheParam = {"CacheAccessCount","CacheHitCount","CachedBeansCurrentCount","ActivationCount","PassivationCount"};
    String[] poolParam = {"WaiterTotalCount","TimeoutTotalCount","BeansInUseCount","IdleBeansCount"};
    String[] txParam = {"TransactionsRolledBackTotalCount","TransactionsTimedOutTotalCount","TransactionsCommittedTotalCount"};

    Enumeration enumer = objectNames.keys();
    while(enumer.hasMoreElements()) {
      String objID = (String) enumer.nextElement();
      String objName = objectNames.getProperty(objID);
      try {
          ObjectName name = new ObjectName(objName);

          //Prepare data for ejb cache
          String type = name.getKeyProperty("Type");
          if(type.equals("EntityEJBRuntime") || type.equals("StatefulEJBRuntime")) {
              ApplnData cacheData = new EJBCacheData();
              cacheData.setCollectionTime(collectionTime);
              AttributeList attList = server.getAttributes(name,cache);
              Attribute at = (Attribute) attList.get(0);
              Properties resultProps = populateDataFromAttributeList(at,cacheParam);
              resultProps.setProperty("ejbID",objID);
              cacheData.setProperties(resultProps);
              global.add(cacheData);
          }

          //Prepare data for ejb pool
          if(type.equals("EntityEJBRuntime") || type.equals("StatelessEJBRuntime") || type.equals("MessageDrivenEJBRuntime")) {
              ApplnData poolData = new EJBPoolData();
              poolData.setCollectionTime(collectionTime);
              AttributeList attList = server.getAttributes(name,pool);
              Attribute at = (Attribute) attList.get(0);
              Properties resultProps = populateDataFromAttributeList(at,poolParam);
              resultProps.setProperty("ejbID",objID);
              poolData.setProperties(resultProps);
              global.add(poolData);
          }

          //Prepare data for ejb transaction
              ApplnData txData = new EJBTxData();
              txData.setCollectionTime(collectionTime);
              AttributeList attList = server.getAttributes(name,tx);
              Attribute at = (Attribute) attList.get(0);
              Properties resultProps = populateDataFromAttributeList(at,txParam);
              resultProps.setProperty("ejbID",objID);
              txData.setProperties(resultProps);
              global.add(txData);

      }
      catch(Exception exp) {
      }
    }
    return global;
  }

  /**
   * Treats the attribute's value as the ObjectName of a nested runtime bean and reads the named
   * counters from that bean into Properties, keyed by the names in param.
   */
  private final Properties populateDataFromAttributeList(Attribute at,String[] param) throws Exception {

    ObjectName objectName = null;
    AttributeList attList = null;
    Properties props = new Properties();

    if(at != null) {
      objectName = (ObjectName)at.getValue();
    }
    // When the attribute or its value is null, attList stays null and the size call below throws,
    // which passes the failure up to getEJBData.
    if(objectName != null)
      attList = server.getAttributes(objectName,param);

    int len = attList.size();
    for(int i= 0;i < len;i++) {
      Attribute att = (Attribute) attList.get(i);
      Object data = null;
      if(att != null) {
        data = att.getValue();
      }
      if(data != null) {
        props.put(param[i],data.toString());
      }
    }
    return props;
  }


  /**
   * Reads version, state, restart count, listen ports and activation time from the ServerRuntime
   * bean into one Properties; any failure returns whatever was read before it.
   */
  public Properties getServerStaticDetails() {

      String[] serverParam ={"WeblogicVersion","State","RestartsTotalCount","ListenPort",
      "SSLListenPort","ActivationTime"};
      Properties props = new Properties();
      try {
          QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ServerRuntime"));
          Set set = server.queryNames(null, queryExp);
          ObjectName name = null;
          Iterator iterator = set.iterator();

          // All matching beans write into the same Properties, so if the server exposes more than
          // one ServerRuntime bean, the values of the last one read win.
          while(iterator.hasNext()) {
              name = (ObjectName)iterator.next();
              AttributeList attList = server.getAttributes(name,serverParam);
              int len = attList.size();
              for(int i= 0;i < len;i++) {
                  Attribute att = (Attribute) attList.get(i);
                  Object data = null;
                  if(att != null) {
                      data = att.getValue();
                  }
                  if(data != null) {
                      props.put(serverParam[i],data.toString());
                  }
              }
          }

      }
      catch(Exception exp) {}

      return props;
  }

  /**
   * Produces one WLSClusterData per cluster runtime bean with its five multicast and fragment
   * counters; every record carries the same id, taken from config.
   */
  public Vector getClusterData(Properties config) {
    Vector global = new Vector();
    Properties objectNames = (Properties) config.get("param");
    try {
      String id = null;
      Enumeration enumer = objectNames.keys();
      // Only the first key of "param" is used as the id; its ObjectName value is ignored, and the
      // cluster beans are found by query instead.
      if(enumer.hasMoreElements()) {
        id = (String) enumer.nextElement();
      }
      long collectionTime =   Long.parseLong(config.getProperty("collectionTime"));
      String[] clusterParam  = {"ForeignFragmentsDroppedCount","FragmentsReceivedCount","FragmentsSentCount","MulticastMessagesLostCount","ResendRequestsCount"};

      QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("ClusterRuntime"));
      Set set = server.queryNames(null, queryExp);
      ObjectName name = null;
      Iterator iterator = set.iterator();

      while(iterator.hasNext()) {

        name = (ObjectName) iterator.next();
        ApplnData clusterData = (ApplnData) new WLSClusterData();
        clusterData.setCollectionTime(collectionTime);
        Properties props = new Properties();
        props.setProperty("name",name.getKeyProperty("Name"));
        props.setProperty("id",id);
        AttributeList attList = server.getAttributes(name,clusterParam);
        Attribute at = (Attribute) attList.get(0);
        // Each counter is read by position and cast to Long; a missing or non-Long value throws,
        // and the catch then returns the records built so far.
        props.setProperty(clusterParam[0],((Long)at.getValue()).longValue()+"");
        at = (Attribute) attList.get(1);
        props.setProperty(clusterParam[1],((Long)at.getValue()).longValue()+"");
        at = (Attribute) attList.get(2);
        props.setProperty(clusterParam[2],((Long)at.getValue()).longValue()+"");
        at = (Attribute) attList.get(3);
        props.setProperty(clusterParam[3],((Long)at.getValue()).longValue()+"");
        at = (Attribute) attList.get(4);
        props.setProperty(clusterParam[4],((Long)at.getValue()).longValue()+"");
        clusterData.setProperties(props);
        global.add(clusterData);

      }

      return global;
    }catch(Exception exp) {
      logger.log(Level.INFO,"Agent Error : getClusterData "+exp.getMessage());
      exp.printStackTrace();
    }
    return global;
  }


  /**
   * Produces one WLSThreadData per configured execute-queue id with idle-thread and
   * pending-request counts, the queue name and the thread count; a queue that fails is skipped
   * silently.
   */
  public Vector getThreadData(Properties config) {
    Vector global = new Vector();
    Properties objectNames = (Properties) config.get("param");
    long collectionTime =   Long.parseLong(config.getProperty("collectionTime"));
    String[] threadParam  = {"ExecuteThreadCurrentIdleCount","PendingRequestCurrentCount","Name","ExecuteThreads"};

    try{
      Enumeration enumer = objectNames.keys();
      while(enumer.hasMoreElements()) {
        String objID = (String) enumer.nextElement();
        String objName = objectNames.getProperty(objID);
        ApplnData threadData = (ApplnData) new WLSThreadData();
        threadData.setCollectionTime(collectionTime);
        Properties props = new Properties();
        props.setProperty("id",objID);
        ObjectName name = new ObjectName(objName);

        try
        {
          AttributeList attList = server.getAttributes(name,threadParam);
          Attribute at = (Attribute) attList.get(0);
          props.setProperty(threadParam[0],((Integer)at.getValue()).intValue()+"");
          at = (Attribute) attList.get(1);
          props.setProperty(threadParam[1],((Integer)at.getValue()).intValue()+"");
          at = (Attribute) attList.get(2);
          props.setProperty(threadParam[2],(String)at.getValue());
          at = (Attribute) attList.get(3);
          // ExecuteThreads is an array, so only its length is stored; a queue with 15 threads
          // records "15".
          props.setProperty(threadParam[3],((Object[])at.getValue()).length+"");
          threadData.setProperties(props);
          global.add(threadData);
        }catch(Exception exc) {
        }
      }
      return global;
    }
    catch(Exception exp) {
    }
    return global;
  }


  /**
   * Produces heap figures for the configured id, from each JVMRuntime bean if any exists, or
   * otherwise from the JVM this code runs in.
   */
  public Vector getServerPerformanceData(Properties config) {
    Vector global = new Vector();
    long start = System.currentTimeMillis();

    Properties objectNames = (Properties) config.get("param");

    String id = null;
    Enumeration enumer = objectNames.keys();
    // Only the first key of "param" is used as the id; with an empty "param" the id stays null and
    // setProperty then throws, which the code reaches outside the try.
    if(enumer.hasMoreElements()) {
      id = (String) enumer.nextElement();
    }
    long collectionTime =   Long.parseLong(config.getProperty("collectionTime"));

    String[] jvmParam = {"HeapFreeCurrent","HeapSizeCurrent"};

    try {
        QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JVMRuntime"));
        Set set = server.queryNames(null, queryExp);
        // With no JVMRuntime bean, this JVM's own Runtime is used; for example 512 MB total and
        // 200 MB free give HeapFreeCurrent 200 MB and HeapSizeCurrent 312 MB, the memory in use.
        if(set.size()==0){
          // no JVMRuntime MBean, fall back to this JVM's own memory figures
          ApplnData jvmData = (ApplnData) new WLSJVMData();
          Runtime r = Runtime.getRuntime();
          jvmData.setCollectionTime(collectionTime);
          long free = r.freeMemory();
          long total = r.totalMemory();
          long current = total - free;
          Properties props = new Properties();
          props.setProperty("id",id);
          props.put(jvmParam[0],String.valueOf(free));
          props.put(jvmParam[1],String.valueOf(current));
          jvmData.setProperties(props);
          global.add(jvmData);


        }
        ObjectName name = null;
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
          ApplnData jvmData = (ApplnData) new WLSJVMData();
          jvmData.setCollectionTime(collectionTime);
          Properties props = new Properties();
          props.setProperty("id",id);
          name = (ObjectName) iterator.next();
          try
          {
              AttributeList attList = server.getAttributes(name, jvmParam);
              Attribute at = (Attribute) attList.get(0);
              int len = attList.size();
              Object data = null;
              Attribute att=(Attribute)attList.get(0);
              if(att != null) {
                  data = att.getValue();
                  props.put(jvmParam[0], data.toString());
              }
              Attribute att1 = (Attribute) attList.get(1);
              if(att1 != null) {
                  data = att.getValue();
                  // Stores size minus free under the HeapSizeCurrent key, so it matches the
                  // fallback above: HeapSizeCurrent 1,073,741,824 and HeapFreeCurrent 400,000,000
                  // give 673,741,824.
                  long temp = Long.parseLong(String.valueOf(att1.getValue()))-Long.parseLong(String.valueOf(data));
                  data = String.valueOf(temp);
                  props.put(jvmParam[1], data);
              }
              jvmData.setProperties(props);
              global.add(jvmData);
          }catch(Exception exc) {
          }
        }
        return global;
    }catch(Exception exp) {
    }
    return global;
  }

  /**
   * Returns the Name attribute of each JMS server runtime bean; a server whose name cannot be read
   * is left out.
   */
  public ArrayList getJMSServers(){
    ArrayList toreturn = new ArrayList();
    try {
        QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JMSServerRuntime"));
        Set set = server.queryNames(null, queryExp);
        String[] param = {"Name"};
        ObjectName name = null;
        Iterator iterator = set.iterator();

        while(iterator.hasNext()) {
            try {
                name = (ObjectName) iterator.next();
                AttributeList attList = server.getAttributes(name,param);
                Object servername = ((Attribute) attList.get(0)).getValue();
                toreturn.add(servername);
            }
            catch(Exception exc) {
            }
        }
    }catch(Exception exc) {
    }
    logger.log(Level.INFO,"JMSServer's "+toreturn.size());
    return toreturn;
  }

  /**
   * Returns a two-element list: index 0 is the list of JMS server names, and index 1 is a
   * Hashtable from each name to its byte and message counters. The config argument is not read.
   */
  public ArrayList getJMSServerData(Properties config){
      ArrayList toreturn = new ArrayList();
      try {
          QueryExp queryExp = Query.eq(Query.attr("Type"), Query.value("JMSServerRuntime"));
          Set set = server.queryNames(null, queryExp);
          String[] param = {"Name","BytesCurrentCount","BytesPendingCount","BytesReceivedCount","MessagesCurrentCount","MessagesPendingCount","MessagesReceivedCount"};
          ObjectName name = null;
          Iterator iterator = set.iterator();
          ArrayList servers = new ArrayList();
          Hashtable name_data = new Hashtable();
          while(iterator.hasNext()) {
              try {
                  Properties details = new Properties();
                  name = (ObjectName) iterator.next();
                  AttributeList attList = server.getAttributes(name,param);
                  Object servername = ((Attribute) attList.get(0)).getValue();
                  Object BytesCurrentCount = ((Attribute) attList.get(1)).getValue();
                  Object BytesPendingCount = ((Attribute) attList.get(2)).getValue();
                  Object BytesReceivedCount = ((Attribute) attList.get(3)).getValue();
                  Object MessagesCurrentCount = ((Attribute) attList.get(4)).getValue();
                  Object MessagesPendingCount = ((Attribute) attList.get(5)).getValue();
                  Object MessagesReceivedCount = ((Attribute) attList.get(6)).getValue();
                  details.setProperty("servername",(String)servername);
                  // String.valueOf turns a missing counter into the text "null" instead of
                  // throwing, so a server's record is kept even when some counters are absent.
                  details.setProperty("BytesCurrentCount",String.valueOf(BytesCurrentCount));
                  details.setProperty("BytesPendingCount",String.valueOf(BytesPendingCount));
                  details.setProperty("BytesReceivedCount",String.valueOf(BytesReceivedCount));
                  details.setProperty("MessagesCurrentCount",String.valueOf(MessagesCurrentCount));
                  details.setProperty("MessagesPendingCount",String.valueOf(MessagesPendingCount));
                  details.setProperty("MessagesReceivedCount",String.valueOf(MessagesReceivedCount));

                  servers.add(servername);
                  // A duplicate server name appears twice in the list but only once in the table,
                  // holding the details read last.
                  name_data.put(servername,details);
              }
              catch(Exception exc) {
              }
          }
          toreturn.add(servers);
          toreturn.add(name_data);
      }catch(Exception exc) {
      }
      return toreturn;
  }

  /**
   * Returns a one-element list holding only a fixed marker string rather than any agent data.
   */
  public ArrayList getSAFAgents(){
    ArrayList toreturn = new ArrayList();
    toreturn.add("This is not WLS 9.X");
    return toreturn;
  }


  /**
   * Returns the same one-element marker list as getSAFAgents; the config argument is not read.
   */
  public ArrayList getSAFServerData(Properties config){
    ArrayList toreturn = new ArrayList();
    toreturn.add("This is not WLS 9.X");
    return toreturn;
  }

  // swaps keys and values in place
  private void inverseProps(Properties props) {
    // propertyNames works from its own copy of the keys, so removing entries inside the loop does
    // not disturb the enumeration; if two keys share a value, only one of their ids survives.
    Enumeration enumer = props.propertyNames();
    while(enumer.hasMoreElements()) {
      String key = (String) enumer.nextElement();
      props.setProperty(props.getProperty(key),key);
      props.remove(key);
    }
  }


  public static String getVersion() {
    return version;
  }

  public static void setVersion(String version) {
  }

  /**
   * For each process configuration bean, merges the run statistics from getPerProcessStatus with
   * the bean's display, application, module and webapp names and its stateless and SLA flags into
   * one Properties.
   */
  public ArrayList  getBusinessProcessStatistics(){
    ArrayList businessProcList = new ArrayList();

    try {
          Set s = home.getMBeansByType("ProcessConfiguration");
          Iterator it = s.iterator();
          String serviceURI = null;
          while(it.hasNext()) {
              try {
                  DynamicMBean bean = (DynamicMBean) it.next();
                  serviceURI = (String) bean.getAttribute("ServiceURI");
                  Properties processProp = getPerProcessStatus(serviceURI);
                  String displayName = (String) bean.getAttribute("DisplayName");
                  String applicationName = (String) bean.getAttribute("AppName");
                  String ejbModName = (String) bean.getAttribute("EjbModuleName");
                  String webName = (String) bean.getAttribute("WebappName");
                  Boolean state = (Boolean) bean.getAttribute("Stateless");
                  String isStateless="";
                  // A stateless process is recorded as "0" and any other as "1".
                  if(state.booleanValue())
                      isStateless = "0";
                  else
                     isStateless = "1";
                  String SLAstate = (bean.getAttribute("SLA")).toString();
                  processProp.setProperty("ApplicationName", applicationName);
                  processProp.setProperty("ProcessName", displayName);
                  processProp.setProperty("EJBModuleName", ejbModName);
                  processProp.setProperty("WebAppName", webName);
                  processProp.setProperty("isStateless",isStateless);
                  processProp.setProperty("isSLASet",SLAstate);

                 businessProcList.add(processProp);
             }
             catch(Exception exc) {
             }
          }//while
          return businessProcList;
     }//try
     catch(Exception exc) {
     }
     return businessProcList;
  }

  /**
   * Looks up statistics for one process by its service URI through reflection on a process runtime
   * bean; any failure returns the Properties as filled so far, possibly empty.
   */
  private Properties getPerProcessStatus(String serviceURI) {
      Properties businessProcProp = new Properties();
      try {

      Set s = home.getMBeansByType("ProcessRuntime");
      Iterator it = s.iterator();
      while (it.hasNext()) {
      DynamicMBean processMBean = (DynamicMBean) it.next();
      // The arguments ask for the whole time range, from 0 to Long.MAX_VALUE, for this service
      // URI, with false as the final flag.
      Object[] params = { serviceURI, new Long(0L), new Long(Long.MAX_VALUE), new Boolean(false)};

              Class procMBeanClass = processMBean.getClass();
              Method procMBeanMethods[] = procMBeanClass.getMethods();
              // Scans for a getStatistics method that takes parameters and calls it by reflection,
              // so that no compile-time link to that bean type is needed; if several such
              // overloads exist, each is called and the later one's values overwrite the earlier
              // ones.
              for(int i =0; i<procMBeanMethods.length; i++ ) {
                  if(procMBeanMethods[i].getName().equals("getStatistics")) {
                      Class parameterTypes[] = procMBeanMethods[i].getParameterTypes();
                      if(parameterTypes.length >0 ) {
                        Method getStatMethod =procMBeanClass.getMethod("getStatistics",parameterTypes);
                        Object procStatObj = getStatMethod.invoke(processMBean,params);

                        Class procStatClass = procStatObj.getClass();
                        // Each getter is looked up and called with a null argument array, which
                        // reflection treats as no arguments; the results are stored through
                        // toString, so a null result throws and ends the lookup.
                        Method avgTimeMeth = procStatClass.getMethod("getAvgExecTime",null);
                        Object avgTimeObj = avgTimeMeth.invoke(procStatObj,null);

                        Method numAllMeth = procStatClass.getMethod("getNumAll",null);
                        Object numAllObj = numAllMeth.invoke(procStatObj,null);

                        Method numCompletedMeth = procStatClass.getMethod("getNumCompleted",null);
                        Object numCompletedObj = numCompletedMeth.invoke(procStatObj,null);

                        Method numExcSLAMeth = procStatClass.getMethod("getNumExceededSLA",null);
                        Object numExcSLAObj = numExcSLAMeth.invoke(procStatObj,null);

                        Method numRunningMeth = procStatClass.getMethod("getNumRunning",null);
                        Object numRunningObj = numRunningMeth.invoke(procStatObj,null);

                        Method numAbortedMeth = procStatClass.getMethod("getNumAborted",null);
                        Object numAbortedObj = numAbortedMeth.invoke(procStatObj,null);

                        Method numTerminatedMeth = procStatClass.getMethod("getNumTerminated",null);
                        Object numTerminatedObj = numTerminatedMeth.invoke(procStatObj,null);

                        Method numFrozenMeth = procStatClass.getMethod("getNumFrozen",null);
                        Object numFrozenObj = numFrozenMeth.invoke(procStatObj,null);

                        Method numSuspendedMeth = procStatClass.getMethod("getNumSuspended",null);
                        Object numSuspendedObj = numSuspendedMeth.invoke(procStatObj,null);

                        businessProcProp.setProperty("Avg Exec Time", avgTimeObj.toString());
                        businessProcProp.setProperty("Total Instances", numAllObj.toString());
                        businessProcProp.setProperty("Completed", numCompletedObj.toString());
                        businessProcProp.setProperty("Exceed SLA", numExcSLAObj.toString());
                        businessProcProp.setProperty("Running", numRunningObj.toString());
                        businessProcProp.setProperty("Frozen", numFrozenObj.toString());
                        businessProcProp.setProperty("Suspended", numSuspendedObj.toString());
                        businessProcProp.setProperty("Aborted", numAbortedObj.toString());
                        businessProcProp.setProperty("Terminated", numTerminatedObj.toString());
                      }
                  }
              }
          // Returning inside the while loop means only the first process runtime bean the set
          // yields is consulted.
          return businessProcProp;
      }
      }
      catch(Exception exc) {
      }
      return businessProcProp;
  }


  /**
   * For each application-view runtime bean, calls seven count and timing operations by name and
   * stores their string forms with the view's id; a view where any call fails is left out.
   */
  public ArrayList getAIStatistics() {
      ArrayList adapterList = new ArrayList();
      try {
        Set s = home.getMBeansByType("AppViewRuntime");
        Iterator adapterItr = s.iterator();
        String appViewId =null;
        while(adapterItr.hasNext()) {
            try {
                DynamicMBean appViewMBean = (DynamicMBean) adapterItr.next();
                Properties appViewProp = new Properties();
                appViewId = (String) appViewMBean.getAttribute("AppViewID");
                appViewProp.setProperty("ApplicationViewName", appViewId);
                // Each operation is called with one String argument set to null, matching the
                // java.lang.String signature given beside it.
                Object[] eventCountParam = {null};
                String[] eventCountSig = {"java.lang.String"};
                Object eventCount = appViewMBean.invoke("getEventCount",eventCountParam,eventCountSig);

                Object[] eventErrCountParam = {null};
                String[] eventErrCountSig = {"java.lang.String"};
                Object eventErrCount = appViewMBean.invoke("getEventErrorCount",eventErrCountParam,eventErrCountSig);

                Object[] elapseTimeParam = {null};
                String[] elapseTimeSig = {"java.lang.String"};
                Object elapseTime = appViewMBean.invoke("getServiceAverageElapsedTime",elapseTimeParam,elapseTimeSig);

                Object[] asyncSrvCountParam = {null};
                String[] asyncSrvCountSig = {"java.lang.String"};
                Object asyncSrvCount = appViewMBean.invoke("getAsyncServiceCount",asyncSrvCountParam,asyncSrvCountSig);

                Object[] asyncSrvErrCountParam = {null};
                String[] asyncSrvErrCountSig = {"java.lang.String"};
                Object asyncSrvErrCount = appViewMBean.invoke("getAsyncServiceErrorCount",asyncSrvErrCountParam,asyncSrvErrCountSig);

                Object[] syncSrvCountParam = {null};
                String[] syncSrvCountSig = {"java.lang.String"};
                Object syncSrvCount = appViewMBean.invoke("getSyncServiceCount",syncSrvCountParam,syncSrvCountSig);

                Object[] syncSrvErrCountParam = {null};
                String[] syncSrvErrCountSig = {"java.lang.String"};
                Object syncSrvErrCount = appViewMBean.invoke("getSyncServiceErrorCount",syncSrvErrCountParam,syncSrvErrCountSig);

                appViewProp.setProperty("EventCount",eventCount.toString());
                appViewProp.setProperty("EventErrorCount",eventErrCount.toString());
                appViewProp.setProperty("AvgServiceElapsedTime",elapseTime.toString());
                appViewProp.setProperty("AsyncServiceCount",asyncSrvCount.toString());
                appViewProp.setProperty("AsyncServiceErrorCount",asyncSrvErrCount.toString());
                appViewProp.setProperty("SyncServiceCount",syncSrvCount.toString());
                appViewProp.setProperty("SyncServiceErrorCount",syncSrvErrCount.toString());
                adapterList.add(appViewProp);
            }
            catch(Exception exc) {
            }
        }//while
        return adapterList;
      }//try
      catch(Exception exc) {
      }
      return adapterList;
  }



  /**
   * For each message broker runtime bean, walks its channel array and records each channel's name,
   * message counts and number of subscriptions.
   */
  public ArrayList getMessageBrokerStatistics() {
      ArrayList messageBrokerList = new ArrayList();

      // get messagebroker
      Set s = home.getMBeansByType("MsgBrokerRuntime");
      Iterator it = s.iterator();
      try {
          while (it.hasNext()) {
              DynamicMBean msgBrokerMBean = (DynamicMBean) it.next();
              Object msgBrokerChannel = (Object) msgBrokerMBean.getAttribute("ChannelInfo");

              Class cls = msgBrokerChannel.getClass();

              // ChannelInfo is handled as an array through java.lang.reflect.Array, so its element
              // type need not be known here; a failing channel is skipped and the others are still
              // read.
              for (int i = 0; i < Array.getLength(msgBrokerChannel); i++) {
                  try {
                      Properties channelInfo = new Properties();
                      Object msgBrokerArrObj = Array.get(msgBrokerChannel, i);

                      Class msgBrokerArrClass = msgBrokerArrObj.getClass();
                      Method channelNameMeth = msgBrokerArrClass.getMethod("getChannelName", null);
                      String channelName = (String) channelNameMeth.invoke(msgBrokerArrObj, null);

                      Method messageCountMeth = msgBrokerArrClass.getMethod("getMessageCount", null);
                      Object messageCount = messageCountMeth.invoke(msgBrokerArrObj, null);

                      Method deadMsgCountMeth = msgBrokerArrClass.getMethod("getDeadMessageCount", null);
                      Object deadMsgCount = deadMsgCountMeth.invoke(msgBrokerArrObj, null);

                      channelInfo.setProperty("ChannelName", channelName);
                      channelInfo.setProperty("MessageCount", messageCount.toString());
                      channelInfo.setProperty("DeadMessageCount", deadMsgCount.toString());

                      // get Subscribers Info
                      Object subscriberList =
                          msgBrokerMBean.invoke("getSubscriptionInfoByChannelName",
                                                new Object[] { channelName }, new String[] { "java.lang.String" });
                      // The subscription count is the length of the array returned for this
                      // channel name.
                      channelInfo.setProperty("SubscriptionCount", String.valueOf(Array.getLength(subscriberList)));

                      messageBrokerList.add(channelInfo);
                  } catch (Exception exc) {
                      // no exception msg will be fired for any missing stats for this MBean
                  }
              } //for
          } //while
          return messageBrokerList;
      } //try
      catch (Exception exc) {
      }
      return messageBrokerList;

  }

  /**
   * Finds the beans matching the given ObjectName pattern and maps each one's unwrapped ObjectName
   * string to its Name attribute; the loop stops at the first exception and returns what it has.
   */
  public Map getGCandMemPoolMOData(String objDomain) {
    Map toReturn = new HashMap();
    try {
      ObjectName objectName = new ObjectName(objDomain);
      Set mbeanNames = server.queryNames(objectName,null);
      Iterator iterator = mbeanNames.iterator();
      ObjectName obj = null;
      while(iterator.hasNext()) {
        obj = (ObjectName)iterator.next();
        // Names of the form "prefix[inner]" are replaced by the inner name before attributes are
        // read; other names are used as they are.
        ObjectName name = getObjectName(obj);
        if(name != null){
          Map attributesMap = getAttributesAsMap(server, name, new String[] {"Name"});
          if(attributesMap.get("Name") != null)
            toReturn.put(name.toString(), (String)attributesMap.get("Name"));
        }
      }
      logger.log(Level.INFO, "WLSDataCollector :: getGCMOData() :: GC - "+toReturn);
    } catch(Exception exception) {
      logger.log(Level.INFO, "WLSDataCollector :: getGCMOData() :: " +
          "Exception occured while getting individual MOs from the server :: Error message - "+exception.getMessage());
    }
    return toReturn;

  }



  /**
   * For each configured garbage-collector id, adds one WLSGCImpact record per memory pool with
   * usage before and after the last collection, followed by one WLSGCData record with the
   * collection count and time and the last collection's timing and thread count.
   */
  public List getGCData(Properties configData) {
    List toReturn = new ArrayList();
    try {
      ObjectName runtimeObjectName = new ObjectName("java.lang:type=Runtime");
      Map runtimeObj = getAttributesAsMap(server, runtimeObjectName, new String[] {"StartTime"});
      // The JVM start time in milliseconds; the last collection's start and end times are offsets
      // from it and are added to it below.
      Long vmUpTime = (Long)runtimeObj.get("StartTime");
      String[]param = {"CollectionCount","CollectionTime","LastGcInfo","MemoryPoolNames"};
      long collectionTime =   Long.parseLong(configData.getProperty("collectionTime"));

      Properties objectNames = (Properties) configData.get("param");
      Enumeration enumer = objectNames.keys();
      while(enumer.hasMoreElements()) {
        String objID = (String) enumer.nextElement();
        String objName = objectNames.getProperty(objID);
        ApplnData resultObject = (ApplnData) new WLSGCData();
        resultObject.setCollectionTime(collectionTime);
        Properties props = new Properties();
        props.setProperty("id",objID);
        ObjectName name = new ObjectName(objName);
        try
        {
          Map attributeMap = getAttributesAsMap(server,name,param);
          // A collector whose attributes cannot be read is skipped with no record.
          if(attributeMap == null) continue;
          CompositeData lastGCInfo = (attributeMap.get("LastGcInfo") != null) ? (CompositeData)attributeMap.get("LastGcInfo") : null;
          // Defaults apply when no collection has happened yet: the start and end times fall back
          // to the JVM start time, and the duration and thread count stay at 0 and -1.
          long startTime = 0;long endTime = 0;long lastCollectionStartTime = vmUpTime;long lastCollectionEndTime = vmUpTime;long lastGCDurtaion =0;int lastDCThreadCount = -1;
          TabularDataSupport usageBeforeGc = null;TabularDataSupport usageAfterGc = null;

          if(lastGCInfo != null){
            startTime = (lastGCInfo.get("startTime") != null)? (Long)lastGCInfo.get("startTime") : -1;
            endTime = (lastGCInfo.get("endTime") != null) ? (Long)lastGCInfo.get("endTime") : -1;
            // Turns offsets into wall-clock times: a JVM start of 1,000,000 and a startTime of
            // 5,000 give a LastCollectionStartTime of 1,005,000.
            lastCollectionStartTime+=startTime; lastCollectionEndTime+=endTime;
            lastGCDurtaion = (lastGCInfo.get("duration") != null) ? (Long)lastGCInfo.get("duration") : -1;
            lastDCThreadCount = (lastGCInfo.get("GcThreadCount") != null) ? (Integer)lastGCInfo.get("GcThreadCount") : -1;
            usageBeforeGc = (lastGCInfo.get("memoryUsageBeforeGc") != null) ? (TabularDataSupport)lastGCInfo.get("memoryUsageBeforeGc") : null;
            usageAfterGc = (lastGCInfo.get("memoryUsageAfterGc") != null) ? (TabularDataSupport)lastGCInfo.get("memoryUsageAfterGc") : null;
          }
          String[] memPoolNames = (String[])attributeMap.get("MemoryPoolNames");
          for(int namePointer = 0; namePointer < memPoolNames.length; namePointer++){
            String memPoolName = memPoolNames[namePointer];
            String beforeGC = "-1", afterGC = "-1";
            if(usageBeforeGc != null){
              try{
                // The usage table is indexed by pool name, and the "used" field comes from the
                // "value" composite of that row; a pool missing from the table keeps "-1" and the
                // error is logged.
                beforeGC = String.valueOf(((CompositeDataSupport)usageBeforeGc.get(new Object [] {memPoolName}).get("value")).get("used"));
              } catch(Exception exception){
                logger.log(Level.INFO, "WLSDataCollector :: getGCData :: Error - " + exception.getMessage());
              }
            }

            if(usageAfterGc != null){
              try{
                afterGC = String.valueOf(((CompositeDataSupport)usageAfterGc.get(new Object [] {memPoolName}).get("value")).get("used"));
              } catch(Exception exception){
                logger.log(Level.INFO, "WLSDataCollector :: getGCData :: Error - " + exception.getMessage());
              }
            }

            Properties impactData = new Properties();
            impactData.setProperty("id",objID);
            impactData.put("MemPoolName",memPoolName);
            impactData.put("UsageBeforeGC",beforeGC);
            impactData.put("UsageAfterGC",afterGC);

            ApplnData wlsImpactData = (ApplnData) new WLSGCImpact();
            wlsImpactData.setProperties(impactData);
            wlsImpactData.setCollectionTime(collectionTime);
            // Impact records go into the list before the collector's own record, so one collector
            // with three pools adds four entries in that order.
            toReturn.add(wlsImpactData);
          }

          String collectionCount = (attributeMap.get("CollectionCount") != null) ? String.valueOf(attributeMap.get("CollectionCount")) : "-1";
          String gcCollectionTime = (attributeMap.get("CollectionTime") != null) ? String.valueOf(attributeMap.get("CollectionTime")) : "-1";
          props.put(param[0],collectionCount);
          // CollectionTime is stored under "GCCollectionTime" so that it is not confused with the
          // collection timestamp the record already carries.
          props.put("GCCollectionTime",gcCollectionTime);
          props.put("LastCollectionStartTime", String.valueOf(lastCollectionStartTime));
          props.put("LastCollectionEndTime", String.valueOf(lastCollectionEndTime));
          props.put("LastGCDuration", String.valueOf(lastGCDurtaion));
          props.put("TotalThreadCount", String.valueOf(lastDCThreadCount));
          resultObject.setProperties(props);
          toReturn.add(resultObject);
        }catch(Exception exc) {
          logger.log(Level.INFO, "WLSDataCollector :: getGCData() :: Exception while MO data :: Error Message - "+exc.getMessage());
          exc.printStackTrace();
        }
      }
    } catch(Exception exception) {
      logger.log(Level.INFO, "WLSDataCollector :: getGCData() :: " +
          "Exception occured while getting individual MOs from the server :: Error message - "+exception.getMessage());
    }
    return toReturn;
  }


  /**
   * For each configured memory-pool id, reads Type, Usage and PeakUsage and records the committed,
   * initial, maximum, used and peak-used values; a pool whose attributes cannot be read is
   * skipped.
   */
  public List getMemPoolData(Properties configData) {
    List toReturn = new ArrayList();
    try {
      String []param = {"Type","Usage","PeakUsage"};
      long collectionTime =   Long.parseLong(configData.getProperty("collectionTime"));
      long start = System.currentTimeMillis();
      Properties objectNames = (Properties) configData.get("param");
      Enumeration enumer = objectNames.keys();
      while(enumer.hasMoreElements()) {
        String objID = (String) enumer.nextElement();
        String objName = objectNames.getProperty(objID);
        ApplnData resultObject = (ApplnData)new WLSMemPoolData();
        resultObject.setCollectionTime(collectionTime);
        Properties props = new Properties();
        props.setProperty("id",objID);
        ObjectName name = new ObjectName(objName);
        try
        {
          Map attributeMap = getAttributesAsMap(server,name,param);
          if(attributeMap == null || attributeMap.isEmpty()) continue;
          String type = (String)attributeMap.get("Type");
          CompositeDataSupport usage = (CompositeDataSupport)attributeMap.get("Usage");
          CompositeDataSupport peakUsage = (CompositeDataSupport)attributeMap.get("PeakUsage");

          props.put("Type",type);
          // These values are put as the composite's Long objects, not strings, so readers must use
          // get rather than getProperty, which returns null for non-String values.
          props.put("Commited",usage.get("committed"));
          props.put("Init",usage.get("init"));
          props.put("Max",usage.get("max"));
          props.put("Usage",usage.get("used"));
          props.put("PeakUsage",peakUsage.get("used"));

          resultObject.setProperties(props);
          toReturn.add(resultObject);
        }
        catch(Exception exc) {
          logger.log(Level.INFO, "WLSDataCollector :: getMemPoolData() :: Exception while MO data :: Error Message - "+exc.getMessage());
        }
      }
    } catch(Exception exception) {
      logger.log(Level.INFO, "WLSDataCollector :: getMemPoolData() :: " +
          "Exception occured while getting individual MOs from the server :: Error message - "+exception.getMessage());
    }
    return toReturn;
  }


  public int getAgentVersion() {
    return AGENT_VERSION;
  }



  /**
   * Returns attributes keyed by their own names instead of by position, so an attribute the server
   * leaves out is simply absent; it returns null when the read itself throws.
   */
  protected Map getAttributesAsMap(MBeanServerConnection server, ObjectName objectName, String[] params) {
    try {
      AttributeList list = server.getAttributes(objectName,params);
      Map values = new HashMap();
      int size = list.size();
      for(int i=0; i<size; i++){
        Attribute attribute = (Attribute)list.get(i);
        values.put(attribute.getName(), attribute.getValue());
      }
      return values;
    } catch(Exception e) {
      logger.log(Level.INFO, "WLSDataCollector :: getAttributesAsMap() :: " +
          "Exception while fetching attribute :: Error message - "+e);
      return null;
    }
  }

  // returns the object name enclosed in [...] if present, otherwise the given one
  protected ObjectName getObjectName(ObjectName objectName) {
    try {
      if(objectName == null)
        return objectName;
      // For example, "x[java.lang:type=GarbageCollector,name=Copy]" becomes
      // "java.lang:type=GarbageCollector,name=Copy"; if the inner text is not a valid ObjectName,
      // the original name is returned.
      String name = objectName.toString();
      String newName = null;
      if(name != null &&(name.indexOf("[") != -1) && (name.indexOf("]") != -1)) {
        newName = name.substring(name.indexOf('[')+1, name.indexOf(']'));
      } else
        return objectName;
      return new ObjectName(newName);
    } catch (Exception ex) {}
    return objectName;
  }

  /**
   * Turns a checked ClassNotFoundException into NoClassDefFoundError so that callers need not
   * declare it.
   */
  static Class loadClass(String className) {
    try {
      return (Class.forName(className));
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
