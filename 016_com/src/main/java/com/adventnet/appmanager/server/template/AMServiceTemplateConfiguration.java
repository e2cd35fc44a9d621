/*
 * Builds the same kind of template selection data for monitors whose resource type is in the
 * Windows subgroup, excluding Windows95 and WindowsNT_Server. This covers attribute details,
 * available and associated monitors grouped by RESOURCETYPE, server types, and the monitor groups
 * tied to the template. getAllServerList returns two Properties maps, and its public overloads
 * differ only in whether monitors with a cached severity other than "5" are dropped. The inherited
 * templateid and getMonitorChooser() switch to template-aware queries, and templateid -1 always
 * keeps the plain ones. Query failures are printed, or silently ended in getSelectedGroups, and
 * partial results are returned.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AMServiceTemplateConfiguration extends AMTemplateConfiguration {
      /**
       * Static, so every instance of this class shares it; it is separate from the cache in the
       * process class and stays null until first use.
       */
      private static Map attributeDetails=null;

      @Override
      public Map getAttributeDetails(){
          // Loaded once from the superclass with argument 1, then returned as the same map on
          // every later call.
          if(attributeDetails!=null)
              return attributeDetails;
          attributeDetails=super.getAttributeDetails(1);
          return attributeDetails;
      }
      /**
       * Delegates with onlyUpServers true, dropping monitors whose cached severity is not "5".
       */
      @Override
      public List getAllAvailableServerList(String resourcetype){
          return getAllServerList(resourcetype,true);
      }
      
      /**
       * Delegates with onlyUpServers false, keeping every monitor found.
       */
      @Override
      public List getAllServerList(String resourcetype){
        return getAllServerList(resourcetype,false);
      }
            /**
  	 * This method is to get the available service monitors and the selected service monitors
  	 * If onlyUpServers is true then return only the Up resources 
  	 * else return all the resources. 
  	 * 
  	 * */
      public List getAllServerList(String resourcetype,boolean onlyUpServers){
          // Index 0 holds the available monitors keyed by RESOURCETYPE, and index 1 holds the
          // template's type with its associated monitors. Both maps are added before any query
          // runs, so a failure still returns two maps.
          List returnlist=new ArrayList();
          ResultSet serverResult=null;
          Map<String,Properties>availableserverlist=new LinkedHashMap<String,Properties>();
          Map<String,Properties>selectedserverlist=new LinkedHashMap<String,Properties>();
          returnlist.add(availableserverlist);
          returnlist.add(selectedserverlist);
          Properties allserverlist=new Properties();
          // Added before the query, so "All-Monitors" is always the first group and is present
          // even when empty, unlike groups created in the loop.
          availableserverlist.put("All-Monitors",allserverlist);
          try{
              // The plain query also requires an AM_HOSTINFO row in WMI mode. The template query
              // below joins no AM_HOSTINFO, so it has no such condition.
              String allserverquery="select RESOURCETYPE,ami.RESOURCEID,amo.DISPLAYNAME DISPNAME,amo.TYPE RESTYPE from AM_ManagedObject amo," +
                      " AM_ManagedResourceType amrt,AM_HOSTINFO ami where ami.RESOURCEID=amo.RESOURCEID and " +
                      "amo.TYPE=amrt.RESOURCETYPE and amrt.SUBGROUP='Windows'  and amrt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') and ami.MODE='WMI'";
              // With a template and chooser value 1, only monitors not yet associated with the
              // template are kept; the associated ones are restored further down.
              if(templateid!=-1 && getMonitorChooser()==1){
                  allserverquery="select DISTINCT RESOURCETYPE,RESOURCEID,amo.DISPLAYNAME DISPNAME,amo.TYPE RESTYPE from AM_ManagedObject amo LEFT" +
                          " OUTER JOIN AM_TEMPLATE_MONITOR_ASSOCIATION atm on atm.MONITORID=amo.RESOURCEID and templateid="+templateid+" JOIN  " +
                          "AM_ManagedResourceType amrt on amo.TYPE=amrt.RESOURCETYPE where amrt.SUBGROUP='Windows'  and amrt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') and atm.MONITORID is NULL";
              }
              serverResult=AMConnectionPool.executeQueryStmt(allserverquery);
              while(serverResult.next()){
                  String subgroup=serverResult.getString("RESOURCETYPE");
                  String resid=serverResult.getString("RESOURCEID");
            	  String displayname=serverResult.getString("DISPNAME");
            	  String restype=serverResult.getString("RESTYPE");
                  Properties serverdetail=availableserverlist.get(subgroup);
            	  String availId = AMAttributesCache.getAvailabilityId(restype);
            	  // The key is the resource id and the availability id joined by "_". For example,
            	  // "10001" and "700" give "10001_700".
            	  HashMap eventInfo = FaultUtil.getEventFromCache(resid+"_"+availId);// getting the event details from the cache 
            	  String severity = eventInfo != null ? (String) eventInfo.get("SEVERITY") : null;
            	  // A monitor is skipped only in up-only mode when a cached severity exists and is
            	  // not "5". A missing event or severity keeps it.
            	  if (onlyUpServers && severity!=null && !severity.equals("5"))
                  {
                	  continue;
                  }
                  // Properties rejects null keys and values, so a null id or display name throws
                  // here. The outer catch then ends the scan, keeping the groups built so far.
                  allserverlist.setProperty(resid,displayname);
                  if(serverdetail!=null)
                      serverdetail.setProperty(resid,displayname);
                  else{
                      serverdetail=new Properties();
                      serverdetail.setProperty(resid,displayname);
                      availableserverlist.put(subgroup,serverdetail);
                  }
              }
              if(templateid!=-1 && getMonitorChooser()==1){
                  Properties selectedservers=new Properties();
                  String selectedtypequery="select SERVERTYPE from AM_TEMPLATE_SERVERTYPE_ASSOCIATION where templateid="+templateid;
                  ResultSet selectedtypeset=null;
                  // This stays "" when the template has no server-type row; only the first row is
                  // read.
                  String selectedtype="";
                  try{
                      selectedtypeset=AMConnectionPool.executeQueryStmt(selectedtypequery);
                      if(selectedtypeset.next())
                          selectedtype=selectedtypeset.getString(1);
                      // The map is registered before it is filled, and the loop below adds to this
                      // same instance.
                      selectedserverlist.put(selectedtype,selectedservers);
                      if(availableserverlist.get(selectedtype)==null)
                          availableserverlist.put(selectedtype,new Properties());
                  }catch(Exception exc){
                      exc.printStackTrace();
                  }finally{
                      AMConnectionPool.closeStatement(selectedtypeset);
                  }
                  // Selects RESOURCETYPE rather than SUBGROUP, matching how the available monitors
                  // are grouped above.
                  String selectedserverquery="select DISTINCT MONITORID,amo.DISPLAYNAME,RESOURCETYPE from AM_TEMPLATE_MONITOR_ASSOCIATION atm ," +
                          "AM_ManagedObject amo, AM_ManagedResourceType amrt where amrt.RESOURCETYPE=amo.TYPE and atm.MONITORID=amo.RESOURCEID and TEMPLATEID="+templateid;
                  ResultSet selectedserverset=null;
                  try{
                      selectedserverset=AMConnectionPool.executeQueryStmt(selectedserverquery);
                      while(selectedserverset.next()){
                          selectedservers.put(selectedserverset.getString(1),selectedserverset.getString(2));
                          String servertype=selectedserverset.getString(3);
                          Properties availabledetails;
                          // When the template's type is "All-Monitors", the monitor returns to its
                          // own resource-type group. Otherwise it goes into "All-Monitors", which
                          // always exists from the earlier put, so no null check is needed.
                          if(selectedtype.equalsIgnoreCase("All-Monitors")){
                              availabledetails=(Properties)availableserverlist.get(servertype);
                              if(availabledetails==null){
                                  availabledetails=new Properties();
                                  availableserverlist.put(servertype,availabledetails);
                              }
                              availabledetails.setProperty(selectedserverset.getString(1),selectedserverset.getString(2));
                          }else{
                              Properties allmonitorprops=(Properties)availableserverlist.get("All-Monitors");
                              allmonitorprops.setProperty(selectedserverset.getString(1),selectedserverset.getString(2));
                          }
                      }
                  }catch(Exception exc){
                      exc.printStackTrace();
                  }finally{
                      AMConnectionPool.closeStatement(selectedserverset);
                  }
              }
          }catch(Exception exc){
              // The inner blocks catch their own errors, so results from the first query survive a
              // failure in the template queries.
              exc.printStackTrace();
          }finally{
              AMConnectionPool.closeStatement(serverResult);
          }
          return returnlist;
      }
      @Override
      public HashMap getAllServerTypeList(){
          // A LinkedHashMap keeps the DISPLAYNAME order of the query.
          HashMap servertypemap=new LinkedHashMap();

          // Server types are keyed by RESOURCETYPE, as getAllServerList groups the monitors, and
          // the association below also matches SERVERTYPE against RESOURCETYPE.
          String servertypeqry="select RESOURCETYPE, NULL from AM_ManagedResourceType where SUBGROUP='Windows' and RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') order by DISPLAYNAME";
          if(templateid!=-1 && getMonitorChooser()==0){
              // The third column is not read; it is selected for the order by. Only resource type
              // and associated type go into the map.
              servertypeqry="select DISTINCT RESOURCETYPE,SERVERTYPE,DISPLAYNAME from AM_ManagedResourceType amt LEFT " +
                      "OUTER JOIN AM_TEMPLATE_SERVERTYPE_ASSOCIATION ats on amt.RESOURCETYPE=ats.SERVERTYPE and TEMPLATEID="+templateid+" where SUBGROUP='Windows' and amt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') order by DISPLAYNAME";
          }

          ResultSet servertypeset=null;
          try{
              servertypeset=AMConnectionPool.executeQueryStmt(servertypeqry);
              // Each row maps RESOURCETYPE to the associated SERVERTYPE, or to null when the type
              // is not linked or no template is in use.
              while(servertypeset.next()){
                  String availabletype =servertypeset.getString(1);
                  String selectedtype =servertypeset.getString(2);
                  servertypemap.put(availabletype ,selectedtype);
              }
          }catch(Exception exc){
                exc.printStackTrace();
          }finally{
              AMConnectionPool.closeStatement(servertypeset);
          }
          return servertypemap;
      }

      @Override
      public List<Properties> getSelectedGroups() {
          // Each entry is a Properties with "label" set to RESOURCENAME and "value" set to
          // RESOURCEID, one per object linked to the template in AM_TEMPLATE_MG_ASSOCIATION. The
          // entries follow result order, since the query has no ORDER BY.
          List selectedgrouplist=new ArrayList();
          String mgselectedquery="select RESOURCEID,RESOURCENAME from AM_ManagedObject , AM_TEMPLATE_MG_ASSOCIATION" +
                  " where RESOURCEID=MONITORID and TEMPLATEID="+templateid;
          ResultSet mgselectedset=null;
          try{
              mgselectedset=AMConnectionPool.executeQueryStmt(mgselectedquery);
              while(mgselectedset.next()){
                  Properties mgnameidprop=new Properties();
                  mgnameidprop.setProperty("label",mgselectedset.getString(2));
                  mgnameidprop.setProperty("value",mgselectedset.getString(1));
                  selectedgrouplist.add(mgnameidprop);
              }
          }catch(Exception exc){
              // On any failure the entries read so far are returned, and the finally block still
              // closes the statement.
              return selectedgrouplist;
          }finally{
              AMConnectionPool.closeStatement(mgselectedset);
          }
          return selectedgrouplist;
      }
  }
