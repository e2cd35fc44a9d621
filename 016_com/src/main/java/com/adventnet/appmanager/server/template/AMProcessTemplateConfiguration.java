/*
 * Builds the data a template editor uses to choose SYS-group monitors: attribute details, monitors
 * grouped by SUBGROUP, and the list of server types, all read through AMConnectionPool.
 * getAllServerList returns two maps, the available monitors by group and the monitors already tied
 * to the template, and its two public overloads differ only in whether monitors with a cached
 * severity other than "5" are dropped. The inherited templateid and getMonitorChooser() switch the
 * queries to template-aware forms, and templateid -1 always keeps the plain ones. Query failures
 * are printed and the maps built so far are returned.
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

public class AMProcessTemplateConfiguration extends AMTemplateConfiguration {

      /**
       * Static, so every instance shares one attribute map that is loaded once; null means it has
       * not been loaded yet.
       */
      private static Map attributeDetails=null;

      @Override
      public Map getAttributeDetails(){
          // The first call fills the cache from the superclass with argument 0, and later calls
          // return that same map without another lookup.
          if(attributeDetails!=null)
              return attributeDetails;
          attributeDetails=super.getAttributeDetails(0);
          return attributeDetails;
      }

      /**
       * Delegates with onlyUpServers true, so monitors whose cached severity is not "5" are left
       * out.
       */
      @Override
      public List getAllAvailableServerList(String resourcetype){
          return getAllServerList(resourcetype,true);
      }
      
      /**
       * Delegates with onlyUpServers false, so every monitor the query finds is kept.
       */
      @Override
      public List getAllServerList(String resourcetype){
        return getAllServerList(resourcetype,false);
      }
      /**
  	 * This method is to get the available process monitors and the selected monitors
  	 * If onlyUpServers is true then return only the Up resources 
  	 * else return all the resources. 
  	 * 
  	 * 
  	 * */
      public List getAllServerList(String resourcetype,boolean onlyUpServers){
          // The result always holds exactly two maps in this order: index 0 maps SUBGROUP to
          // (RESOURCEID to display name), and index 1 maps the template's server type to its
          // associated monitors. Both maps are added first and filled in place, so a failed query
          // still returns both.
          List returnlist=new ArrayList();
          ResultSet serverResult=null;
          Map<String,Map>availableserverlist=new LinkedHashMap<String,Map>();
          Map<String,Map>selectedserverlist=new LinkedHashMap<String,Map>();
          returnlist.add(availableserverlist);
          returnlist.add(selectedserverlist);
          // This flat map collects every monitor the loop keeps and becomes the "All-Monitors"
          // group.
          Map allserverlist=new LinkedHashMap();

          try{
              String allserverquery="select SUBGROUP,RESOURCEID,amo.DISPLAYNAME DISPNAME,amo.TYPE RESTYPE from AM_ManagedObject amo, AM_ManagedResourceType amrt " +
                      "where amo.TYPE=amrt.RESOURCETYPE and amrt.RESOURCEGROUP='SYS' " +
                      " and SUBGROUP NOT IN ( 'Unknown','AS400/iSeries') and SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES) order by amo.DISPLAYNAME";
              // With a template and chooser value 1, the left join plus "atm.MONITORID is NULL"
              // keeps only monitors not yet associated with this template. The associated ones are
              // added back further down.
              if(templateid!=-1 && getMonitorChooser()==1){
                  allserverquery="select DISTINCT SUBGROUP,RESOURCEID,amo.DISPLAYNAME DISPNAME,atm.MONITORID,amo.TYPE RESTYPE from AM_ManagedObject amo LEFT " +
                          "OUTER JOIN AM_TEMPLATE_MONITOR_ASSOCIATION atm on atm.MONITORID=amo.RESOURCEID and templateid="+templateid+" JOIN  " +
                          "AM_ManagedResourceType amrt on amo.TYPE=amrt.RESOURCETYPE and amrt.RESOURCEGROUP='SYS' " +
                          " and SUBGROUP NOT IN ( 'Unknown','AS400/iSeries') and SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES) " +
                          "where atm.MONITORID is NULL order by amo.DISPLAYNAME";
              }
              // For example, resourcetype "Linux" turns the tail into " and amo.TYPE='Linux' order
              // by amo.DISPLAYNAME". Both queries already have a where clause, so the added "and"
              // fits, and any single quote in the type is doubled. A null or empty type, or
              // "All-Monitors", leaves the query unfiltered.
              if(resourcetype!=null && resourcetype.length()>0 && !resourcetype.equalsIgnoreCase("All-Monitors")){
                  // the type filter belongs in the where clause, ahead of the ordering
                  allserverquery=allserverquery.replace(" order by amo.DISPLAYNAME"," and amo.TYPE='"+resourcetype.replace("'","''")+"' order by amo.DISPLAYNAME");
              }
              serverResult=AMConnectionPool.executeQueryStmt(allserverquery);
              while(serverResult.next()){
                  String subgroup=serverResult.getString("SUBGROUP");
                  String resid=serverResult.getString("RESOURCEID");
                  String displayname=serverResult.getString("DISPNAME");
                  String restype=serverResult.getString("RESTYPE");
                  Map serverdetail=availableserverlist.get(subgroup);
                  String availId = AMAttributesCache.getAvailabilityId(restype);
                  // The cache key joins the resource id and the type's availability id with "_".
                  // For example, resid "10001" and availId "700" give "10001_700".
                  HashMap eventInfo = FaultUtil.getEventFromCache(resid+"_"+availId);   // getting the event details from the cache
                  String severity = eventInfo != null ? (String) eventInfo.get("SEVERITY") : null;
                  // A monitor is dropped only when up-only mode is on and a severity is cached
                  // that differs from "5". A monitor with no cached event, or no SEVERITY, is
                  // kept.
                  if (onlyUpServers && severity!=null && !severity.equals("5"))
                  {
                	  continue;
                  }
                  allserverlist.put(resid,displayname);
                  // Each group is created on its first monitor, so groups keep the order in which
                  // their first monitor appears in the display-name ordering.
                  if(serverdetail!=null)
                      serverdetail.put(resid,displayname);
                  else{
                      serverdetail=new LinkedHashMap();
                      serverdetail.put(resid,displayname);
                      availableserverlist.put(subgroup,serverdetail);
                  }
              }
              // "All-Monitors" is added after the loop, so it comes last, and it is left out when
              // no monitor passed.
              if(availableserverlist.size()>0){
                  availableserverlist.put("All-Monitors",allserverlist);
              }
              if(templateid!=-1 && getMonitorChooser()==1){
                  LinkedHashMap selectedservers=new LinkedHashMap();
                  String selectedtypequery="select SERVERTYPE from AM_TEMPLATE_SERVERTYPE_ASSOCIATION where templateid="+templateid;
                  ResultSet selectedtypeset=null;
                  // This stays "" when the template has no server-type row, and the selected map
                  // is then keyed by the empty string.
                  String selectedtype="";
                  try{
                      selectedtypeset=AMConnectionPool.executeQueryStmt(selectedtypequery);
                      if(selectedtypeset.next())
                          selectedtype=selectedtypeset.getString(1);
                      // selectedservers is registered before it is filled, and the loop below adds
                      // to this same map.
                      selectedserverlist.put(selectedtype,selectedservers);
                      // Ensures the selected type has a group in the available map, even an empty
                      // one when no monitor of that type passed.
                      if(availableserverlist.get(selectedtype)==null)
                          availableserverlist.put(selectedtype,new LinkedHashMap());
                  }catch(Exception exc){
                      exc.printStackTrace();
                  }finally{
                      AMConnectionPool.closeStatement(selectedtypeset);
                  }
                  // Reads every monitor associated with the template, along with its SUBGROUP. The
                  // up-only filter is not applied to these rows.
                  String selectedserverquery="select DISTINCT MONITORID,amo.DISPLAYNAME,SUBGROUP from AM_TEMPLATE_MONITOR_ASSOCIATION atm ," +
                          "AM_ManagedObject amo, AM_ManagedResourceType amrt where amrt.RESOURCETYPE=amo.TYPE and atm.MONITORID=amo.RESOURCEID and TEMPLATEID="+templateid;
                  ResultSet selectedserverset=null;
                  try{
                      selectedserverset=AMConnectionPool.executeQueryStmt(selectedserverquery);
                      while(selectedserverset.next()){
                          selectedservers.put(selectedserverset.getString(1),selectedserverset.getString(2));
                          String servertype=selectedserverset.getString(3);
                          Map availabledetails;
                          // When the template's type is "All-Monitors" (in any case), the monitor
                          // goes back into its own subgroup's group. Otherwise it goes into
                          // "All-Monitors", which is created here if the first query left it out.
                          if(selectedtype.equalsIgnoreCase("All-Monitors")){
                              availabledetails=(Map)availableserverlist.get(servertype);
                              if(availabledetails==null){
                                  availabledetails=new LinkedHashMap();
                                  availableserverlist.put(servertype,availabledetails);
                              }
                              availabledetails.put(selectedserverset.getString(1),selectedserverset.getString(2));
                          }else{
                              Map allmonitorprops=(Map)availableserverlist.get("All-Monitors");
                              if(allmonitorprops==null){
                                  allmonitorprops=new LinkedHashMap();
                                  availableserverlist.put("All-Monitors",allmonitorprops );
                              }
                              allmonitorprops.put(selectedserverset.getString(1),selectedserverset.getString(2));
                          }
                      }
                  }catch(Exception exc){
                      exc.printStackTrace();
                  }finally{
                      AMConnectionPool.closeStatement(selectedserverset);
                  }
              }
          }catch(Exception exc){
              // The inner blocks catch their own errors, so a failure in the template queries
              // still keeps the groups from the first query.
              exc.printStackTrace();
          }finally{
              AMConnectionPool.closeStatement(serverResult);
          }
          return returnlist;
      }
      @Override
      public HashMap getAllServerTypeList(){
          // A LinkedHashMap keeps the query's SUBGROUP order, even though the declared type is
          // HashMap.
          HashMap servertypemap=new LinkedHashMap();

          // The second column is always NULL here, so every subgroup maps to null.
          String servertypeqry="select DISTINCT SUBGROUP,NULL from AM_ManagedResourceType where RESOURCEGROUP='SYS' and " +
                  "SUBGROUP NOT IN ( 'Unknown','AS400/iSeries') and SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES) order by SUBGROUP";
          // With a template and chooser value 0, the left join makes the value the associated
          // SERVERTYPE for subgroups linked to the template and null for the rest, for example
          // {"Linux"="Linux", "Windows"=null}.
          if(templateid!=-1 && getMonitorChooser()==0){
              servertypeqry="select DISTINCT SUBGROUP,SERVERTYPE from AM_ManagedResourceType amt LEFT OUTER JOIN AM_TEMPLATE_SERVERTYPE_ASSOCIATION ats" +
                      " on amt.SUBGROUP=ats.SERVERTYPE and TEMPLATEID="+templateid+" where RESOURCEGROUP='SYS' and " +
                      "SUBGROUP NOT IN ( 'Unknown','AS400/iSeries') and SUBGROUP NOT IN (select TYPENAME from AM_MONITOR_TYPES) order by SUBGROUP";
          }

          ResultSet servertypeset=null;
          try{
              servertypeset=AMConnectionPool.executeQueryStmt(servertypeqry);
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
  }
