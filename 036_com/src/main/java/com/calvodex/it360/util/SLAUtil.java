/*
 * Builds the option lists and request attributes used by SLA forms, and reads and writes SLA
 * definitions in the database. The read side gathers business service groups and monitored
 * resources into ordered maps, marked "checked" when their id is in a comma-separated selection.
 * It also rebuilds a stored SLA into a Properties object for the form. The write side starts at
 * addNewSLA, which inserts the AM_SLA row, an optional email action, the SLASITEINFO link and an
 * optional internal monitor group, then calls addSlo for resource mappings and objective rows.
 * updateSLA ends by calling removeSLA and then addNewSLA, and removeSLA uses deleteSlo for the
 * objective rows.
 */
package com.calvodex.it360.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no fields, so the instance methods share no state and an instance made with the public
 * constructor is interchangeable with any other.
 */
public class SLAUtil {

    public SLAUtil() {
    }
    
    /**
     * Returns a new list on each call with three entries, in the order greater than, equal to,
     * greater-or-equal. Each entry holds a "value" key with the worded operator and a "label" key
     * with its symbol.
     */
    public static List getAvailabilityOperators(){
            List operators = new ArrayList();
           Properties operator = null;
           try{
               operator = new Properties();
               operator.setProperty("value", "greater than");
               operator.setProperty("label", ">");
               operators.add(operator);
               operator = new Properties();
               operator.setProperty("value", "equal to");
               operator.setProperty("label", "=");
               operators.add(operator);
               operator = new Properties();
               operator.setProperty("value", "greater equal to");
               operator.setProperty("label", ">=");
               operators.add(operator);
           }catch(Exception e){
               e.printStackTrace();
           }
           return operators;
       }
       
       /**
        * Mirrors getAvailabilityOperators with the "less" operators, in the order less than, equal
        * to, less-or-equal. A new list is built on each call.
        */
       public static List getEventVolumeOperators(){
           List operators = new ArrayList();
           Properties operator = null;
           try{
               operator = new Properties();
               operator.setProperty("value", "less than");
               operator.setProperty("label", "<");
               operators.add(operator);
               operator = new Properties();
               operator.setProperty("value", "equal to");
               operator.setProperty("label", "=");
               operators.add(operator);
               operator = new Properties();
               operator.setProperty("value", "less equal to");
               operator.setProperty("label", "<=");
               operators.add(operator);
           }catch(Exception e){
               e.printStackTrace();
           }
           return operators;
       }
       
       /**
        * Puts three ordered maps on the request as "weekDays", "hours" and "minutes", for building
        * day and time pickers.
        */
       public void setWeekdaysHoursMinsAttrib(HttpServletRequest request){
        String []wDays={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
        String []hrs={"00","01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
        // Runs in five-minute steps from "00" to "55", then ends with "59", so the list has 13
        // entries and the last step is four minutes.
        String []mins={"00","05","10","15","20","25","30","35","40","45","50","55","59"};
        // A LinkedHashMap keeps insertion order, so iterating over the attribute gives the days in
        // Sunday-first order rather than hash order.
        HashMap weekDays= new LinkedHashMap();
        // The loop is 1-based so that Sunday gets key "1" and Saturday gets key "7", with the
        // string form of the index used as the key.
        for(int i=1; i<=wDays.length; i++)
        {
            weekDays.put(i+"",wDays[i-1]);
        }
        request.setAttribute("weekDays", weekDays);
        
        // Each hour and minute maps to itself, so the key and the shown label are the same
        // two-digit string, for example "07" to "07".
        HashMap hours= new LinkedHashMap();
        for(int i=0; i<hrs.length; i++)
        {
            hours.put(hrs[i],hrs[i]);
        }
        request .setAttribute("hours", hours);
        HashMap minutes= new LinkedHashMap();
        for(int i=0; i<mins.length; i++)
        {
            minutes.put(mins[i],mins[i]);
        }
        request .setAttribute("minutes", minutes);        
    }

    
    /**
     * Returns BSGs keyed by resource id, each a Properties object with resId, name, a fixed icon,
     * the caller's type and a checked flag. A null custId returns an empty map and runs no query.
     * The first query lists the customer's BSG0 groups. When slaId is set, the resources already
     * mapped to that SLA are added as well. An id found by both queries keeps its first position,
     * but its Properties come from the second query.
     */
    public LinkedHashMap getBSGs(String slaId, String type, String selectedResIds, String custId){
        AMLog.debug("selectedResIds in getBSGs: "+selectedResIds+";;; custId: "+custId);
        LinkedHashMap bsgsToConfigure = new LinkedHashMap();
        if(custId == null){
            return bsgsToConfigure;
        }
        
        HashMap filterprop = new HashMap();
        filterprop.put("custId", custId);
        // Builds a condition from the customer's resource ids, prefixed with " and " so it can be
        // added to a WHERE clause. Only the second query, the SLA mapping query, uses it.
        String siteFilterCondn =  " and " + CustomerManagementAPI.getCondition("AM_ManagedObject.RESOURCEID", CustomerManagementAPI.filterResourceIds(filterprop));

        // Selects managed objects that are children of the customer in AM_PARENTCHILDMAPPER and
        // that have an AM_HOLISTICAPPLICATION_EXT row of type 'BSG0'. The customer id is placed in
        // the SQL text as a number.
        String bsgQuery = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER on AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID JOIN CUSTOMERINFO on CUSTOMERINFO.CUSTOMERID=AM_PARENTCHILDMAPPER.PARENTID JOIN AM_HOLISTICAPPLICATION_EXT on AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOLISTICAPPLICATION_EXT.APP_TYPE='BSG0' and CUSTOMERINFO.CUSTOMERID="+custId;

        AMLog.debug("bsgQuery::::::::::::::::"+bsgQuery);
        // The selection is split once, before the loop. Each row then checks its id against the
        // array with hasResId to set "checked".
        String selResIds[] = getResIdsArray(selectedResIds);
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(bsgQuery);
            while(rs.next()){
                Properties resProps = new Properties();
                resProps.setProperty("resId", rs.getString("RESOURCEID"));
                resProps.setProperty("name", rs.getString("DISPLAYNAME"));
                resProps.setProperty("image", "/images/it360/icon_bsg.gif");
                resProps.setProperty("type", type);
                resProps.setProperty("checked",hasResId(rs.getString("RESOURCEID"), selResIds));
                AMLog.debug("BSG resProps : "+resProps);
                bsgsToConfigure.put(rs.getString("RESOURCEID"), resProps);
            }
            // An empty string and the literal "undefined" are treated like a missing id, so a new
            // SLA form shows only the customer's BSGs.
            if(slaId != null && (!slaId.equals("")) && (!slaId.equals("undefined")) ){
                String selMGS="SELECT AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject, AM_SLA_RESID_MAPPER where AM_SLA_RESID_MAPPER.RESID=AM_ManagedObject.RESOURCEID and AM_SLA_RESID_MAPPER.SLA_ID='"+slaId+"'"+siteFilterCondn;
                // The first result set is closed here before rs is reassigned, because the finally
                // block closes only the result set held last.
                AMConnectionPool.closeStatement(rs);
                rs = AMConnectionPool.executeQueryStmt(selMGS);
                while(rs.next()){
                    Properties resProps = new Properties();
                    resProps.setProperty("resId", rs.getString("RESOURCEID"));
                    resProps.setProperty("name", rs.getString("DISPLAYNAME"));
                    resProps.setProperty("image", "/images/it360/icon_bsg.gif");
                    resProps.setProperty("type", type);
                    resProps.setProperty("checked",hasResId(rs.getString("RESOURCEID"), selResIds));
                    AMLog.debug("selected BSG resProps : "+resProps);
                    bsgsToConfigure.put(rs.getString("RESOURCEID"), resProps);
                }
            }            
         }catch(Exception ex){
         	 // On any failure the customer error page is sent and the map is returned with
         	 // whatever rows were loaded before the error.
         	 EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            AMLog.debug("Exception in getting resources for network devices.."+ex);
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return bsgsToConfigure;
    }
    
    /**
     * Walks the BSG tree below parentId depth-first. Each child group of holistic TYPE 1 is
     * followed at once by all of its descendants, and everything goes into one flat map keyed by
     * resource id. Every entry has type "BSG" and the same checked logic as getBSGs. Errors are
     * only logged, so a failed level returns the entries gathered up to that point.
     */
    public LinkedHashMap getSubBSGs(String parentId,String selectedResIds){
        LinkedHashMap subBSGsToConfigure = new LinkedHashMap();
        
        String subBsgQuery = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.PARENTID="+parentId+" and AM_PARENTCHILDMAPPER.CHILDID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.TYPE=1";
        String selResIds[] = getResIdsArray(selectedResIds);
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(subBsgQuery);
            while(rs.next()){
                Properties resProps = new Properties();
                resProps.setProperty("resId", rs.getString("RESOURCEID"));
                resProps.setProperty("name", rs.getString("DISPLAYNAME"));
                resProps.setProperty("image", "/images/it360/icon_bsg.gif");
                resProps.setProperty("type", "BSG");
                resProps.setProperty("checked",hasResId(rs.getString("RESOURCEID"), selResIds));
                subBSGsToConfigure.put(rs.getString("RESOURCEID"), resProps);                
                // The recursive call runs while this level's result set is still open, so each
                // level of depth holds one open statement until it finishes.
                LinkedHashMap subSubBSGs = getSubBSGs(rs.getString("RESOURCEID"),selectedResIds);
                if((subSubBSGs == null) || (subSubBSGs.size() == 0)) {
                    continue;
                }
                // Copies the descendants in after their parent. Putting a key again into a
                // LinkedHashMap does not move it, so the first position found is kept.
                Iterator itr = subSubBSGs.keySet().iterator();
                while(itr.hasNext()) {
                    String key = (String)itr.next();
                    Properties propVal = (Properties) subSubBSGs.get(key);
                    subBSGsToConfigure.put(key,propVal);
                }
            }
         }catch(Exception ex){
            AMLog.debug("Exception in getting resources for network devices.."+ex);
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return subBSGsToConfigure;        
    }
   
       
    /**
     * Returns resources grouped by site name, as a map from site name to a list of Properties with
     * siteName, resId, resName, name, image and checked. The queries are chosen from the
     * arguments, and all of them are limited to the site's resources through siteFilterCondn. Rows
     * from every chosen query are merged into the same site lists.
     */
    public LinkedHashMap getResources(String devName, String type, String selectedResIdsString, String siteId){
        AMLog.debug("getResources called : type= "+type+"; devName= "+devName+"; siteId= "+siteId+"; selectedResIdsString= "+selectedResIdsString);
        String selResIds[] = getResIdsArray(selectedResIdsString);
        LinkedHashMap lhm = new LinkedHashMap();
        HashMap filterprop = new HashMap();
        filterprop.put("siteId", siteId);
        String siteFilterCondn =  " and " + CustomerManagementAPI.getCondition("AM_ManagedObject.RESOURCEID", CustomerManagementAPI.filterResourceIds(filterprop));
        
        ArrayList<String> qArrayList = new ArrayList<String>();
        // A device name that is present and not the text "null" selects one query by SUBGROUP =
        // type. The name "Windows", in any case, skips the match on resource type display name, so
        // it returns the whole subgroup.
        if((devName != null) && (!devName.equals("null"))){
            if(devName.equalsIgnoreCase("Windows")){
                qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedResourceType.IMAGEPATH, SiteInfo.SITENAME from AM_ManagedObject,AM_ManagedResourceType, SiteInfo, AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=SiteInfo.SITEID and AM_ManagedResourceType.SUBGROUP='"+type+"' "+siteFilterCondn);
            }else{
                qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedResourceType.IMAGEPATH, SiteInfo.SITENAME from AM_ManagedObject,AM_ManagedResourceType, SiteInfo, AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=SiteInfo.SITEID and AM_ManagedResourceType.SUBGROUP='"+type+"' and AM_ManagedResourceType.DISPLAYNAME='"+devName+"'"+siteFilterCondn);
            }
                
        } else if((type != null) && (!type.equals("null")) && (!type.equals("All"))) {
            qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, ExternalDeviceDetails.DISPLAYNAME, ExternalDeviceDetails.CATEGORY, AM_ManagedResourceType.IMAGEPATH, SiteInfo.SITENAME from AM_ManagedObject, AM_ManagedResourceType, ExternalDeviceDetails, SiteInfo, AM_PARENTCHILDMAPPER where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=SiteInfo.SITEID and ExternalDeviceDetails.CATEGORY = '"+type+"'"+siteFilterCondn);
            qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedResourceType.IMAGEPATH,SiteInfo.SITENAME from AM_ManagedObject,AM_ManagedResourceType, SiteInfo, AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=SiteInfo.SITEID and AM_ManagedResourceType.RESOURCEGROUP='"+type+"'" +siteFilterCondn);
        } else {
            qArrayList.add("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, ExternalDeviceDetails.DISPLAYNAME, ExternalDeviceDetails.CATEGORY, AM_ManagedResourceType.IMAGEPATH, SiteInfo.SITENAME from AM_ManagedObject, AM_ManagedResourceType, ExternalDeviceDetails, SiteInfo, AM_PARENTCHILDMAPPER where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and ExternalDeviceDetails.CATEGORY NOT in ('OpManager-Interface')  and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=SiteInfo.SITEID"+siteFilterCondn);
            qArrayList.add("select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME," +
                    " AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, " +
                    "AM_ManagedResourceType.IMAGEPATH, SiteInfo.SITENAME from AM_ManagedObject,AM_ATTRIBUTES,AM_ManagedResourceType, SiteInfo, AM_PARENTCHILDMAPPER where AM_ManagedObject.Type=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type=AM_ATTRIBUTES.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP='SYS' and AM_ATTRIBUTES.TYPE=1  and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=SiteInfo.SITEID "+siteFilterCondn);
            qArrayList.add("select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedResourceType.RESOURCEGROUP, AM_ManagedResourceType.IMAGEPATH, SiteInfo.SITENAME from AM_ManagedResourceType JOIN AM_ManagedObject on TYPE=RESOURCETYPE LEFT OUTER JOIN InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME  JOIN AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID JOIN SiteInfo on SITEID=AM_PARENTCHILDMAPPER.PARENTID where Inetservice.TARGETNAME is null and AM_ManagedResourceType.RESOURCEGROUP NOT IN ('SYS','NET','HAI') and AM_ManagedObject.TYPE NOT LIKE 'OpManager-%' "+siteFilterCondn);
        }
        String diffColumn = "CATEGORY";
        int alSize = qArrayList.size();
        ArrayList tempAl = new ArrayList();
       
        // Each query has its own try block, so a failing query is logged and skipped while the
        // results of the others are still merged.
        for(int i=0;i<alSize;i++){
            ResultSet rs = null;
         try{
            if(i>0){
                diffColumn= "RESOURCEGROUP";
            }
            rs = AMConnectionPool.executeQueryStmt( qArrayList.get(i));
            while(rs.next()){
                // A fresh list is made for each row, but when the site already has a list that
                // list is fetched and appended to instead. Example: rows for sites A, B and A give
                // {A=[row1,row3], B=[row2]}, with the sites in order of first appearance.
                tempAl = new ArrayList();
                
                Properties resProps = new Properties();
                String siteName = rs.getString("SITENAME");
                resProps.setProperty("siteName", siteName);
                resProps.setProperty("resId", rs.getString("RESOURCEID"));
                resProps.setProperty("resName", rs.getString("RESOURCENAME"));
                resProps.setProperty("name", rs.getString("DISPLAYNAME"));
                resProps.setProperty("image", rs.getString("IMAGEPATH"));
                resProps.setProperty("checked",hasResId(rs.getString("RESOURCEID"), selResIds));
                AMLog.debug("getResources for i="+i+": resProps: "+resProps);
                if(lhm.containsKey(siteName)){
                    tempAl = (ArrayList) lhm.get(siteName);
                    tempAl.add(resProps);
                }else{
                    tempAl.add(resProps);
                }
                // Putting the same list back for an existing site does not change its position in
                // the LinkedHashMap.
                lhm.put(siteName, tempAl);
            }   
          }catch(Exception ex){
                AMLog.debug("Exception in getting resources for index:"+i+"; "+ex);
            }finally{
                AMConnectionPool.closeStatement(rs);
            }
        }
        AMLog.debug("getResources lhm: "+lhm);
        return lhm;
    }
    
    /**
     * Turns a comma-separated id list into an array, giving an empty array for null or "".
     * Example: "3,8" gives ["3","8"]. String.split drops trailing empty parts, so "3,8," gives the
     * same result, but spaces are not trimmed, so "3, 8" gives " 8".
     */
    public static String[] getResIdsArray(String resIdsString){
        String[] resIds = new String[0];
        if((resIdsString!= null) && !(resIdsString.equals(""))){
            resIds = resIdsString.split(",");
        }
        return resIds;
    }
    
    /**
     * Returns "checked" when resId exactly equals one of the selected ids, otherwise "". The
     * result is stored as the "checked" property. An empty array or a null resId always gives "".
     */
    public static String hasResId(String resId, String selResIds[]){
        for(String selResId : selResIds){
            if(selResId.equals(resId)){
                return "checked";
            }
        }
        return "";
    }
    
    /**
     * Reads row i of serversList, which must be a list whose first three elements are the resource
     * id, name and image strings. Returns them in that order, with the name used as the display
     * name.
     */
    public String[] getServValues(int i, ArrayList serversList){
        ArrayList servRow = (ArrayList) serversList.get(i);
        String servResId = (String) servRow.get(0);
        String servName = (String) servRow.get(1);
        String servImage = (String)servRow.get(2);
        String servDispName = servName;
        String values[] = new String[3];
        values[0]=servResId;
        values[1]=servDispName;
        values[2]=servImage;
        return values;
    }
    
    /**
     * Returns a table from each OpManager category (other than OpManager-Interface) to its device
     * subcategory counts. Categories with no matching devices are left out. The site filter comes
     * from the request's customer: "-1" when there is no customer, otherwise all of that
     * customer's site ids joined as CSV.
     */
    public Hashtable getAddedNetworkDevices(String owner, String role, String type, HttpServletRequest request){
        Hashtable rethash = new Hashtable();
        ResultSet set=null;
        String siteId = "-1";
        String custId = CustomerManagementAPI.getCustomerIdFromRequest(request);
        if(!(custId.equals("-1"))){
            Vector siteIdVec = CustomerManagementAPI.getInstance().getAllSiteIdForCustomer(custId, request);
            siteId = Constants.convertVectorToCSV(siteIdVec);
        }
        String qry = "select CATEGORY from ExternalDeviceDetails where CATEGORY like 'OpManager-%' and CATEGORY NOT in ('OpManager-Interface') group by CATEGORY"; 
        try{
            set = AMConnectionPool.executeQueryStmt(qry);
            while(set.next()){
                    String category=set.getString("CATEGORY");
                    // Runs one subcategory query for each distinct category while the outer result
                    // set stays open.
                    ArrayList subCategList =  getsubCategList(category,siteId);
                    if((subCategList != null) && (subCategList.size() != 0)){
                        rethash.put(category, subCategList);
                    }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }        
       return rethash;
    }   
    

    /**
     * Counts managed objects per resource-type display name within the NWD group and the given
     * SUBGROUP, limited to the resources of siteId. Rows are ordered by display name. Each element
     * is a Hashtable with "subCategory" and "count", where count is read as a string.
     */
    public ArrayList getsubCategList(String category,String siteId){
        HashMap filterprop = new HashMap();
        filterprop.put("siteId", siteId);
        ArrayList subCatgegAList =  new ArrayList();
        ResultSet set=null;
        String qry = "select ab.DISPLAYNAME, count(*) as count from AM_ManagedResourceType as ab,AM_ManagedObject as bd where ab.RESOURCETYPE=bd.TYPE and ab.RESOURCEGROUP in ('NWD') and ab.SUBGROUP='"+category+"' and "+CustomerManagementAPI.getCondition("bd.RESOURCEID", CustomerManagementAPI.filterResourceIds(filterprop))+" group by ab.DISPLAYNAME,ab.RESOURCEGROUP,ab.SUBGROUP order by ab.DISPLAYNAME";
        try{
            set = AMConnectionPool.executeQueryStmt(qry);
            while(set.next()){
                Hashtable devHash  = new Hashtable();
                String subCategoryDispName  =  set.getString("DISPLAYNAME");
                String count = set.getString("count");
                devHash.put("subCategory", subCategoryDispName);
                devHash.put("count", count);
                subCatgegAList.add(devHash);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }
        return subCatgegAList;
    }
    
    /**
     * Rebuilds an SLA for editing. The main query joins the SLA to each of its SLOs, and a left
     * join plus COALESCE gives '-1' for an objective kind that is absent. The first row fills in
     * id, name, type, description and mail settings. Every row can add availability or event
     * volume, so an SLA with one SLO of each kind, returned as two rows, ends up with both. The
     * selected resource ids are then resolved in two steps.
     */
    public Properties getSLADetails(String slaId){
        Properties slaProps = new Properties();
        ResultSet set=null;
        String q1 = "select distinct AM_SLA.ID,AM_SLA.NAME,AM_SLA.DESCRIPTION,AM_SLA.MAILOPTION,COALESCE(AM_SLO_APPLICATIONAVAILABLITY.OPERATOR,'-1') AS APPOP,COALESCE(AM_SLO_APPLICATIONAVAILABLITY.PERCENTAVAIL,'-1') AS APPVAL,COALESCE(AM_SLO_TROUBLETICKETVOLUME.OPERATOR,'-1') AS TICKOP, COALESCE(AM_SLO_TROUBLETICKETVOLUME.TICKETVALUE,'-1')  AS TICKVAL FROM AM_SLA,AM_SLO left outer join AM_SLO_APPLICATIONAVAILABLITY on AM_SLO.ID=AM_SLO_APPLICATIONAVAILABLITY.SLO_ID left outer join AM_SLO_TROUBLETICKETVOLUME on AM_SLO.ID=AM_SLO_TROUBLETICKETVOLUME.SLO_ID WHERE AM_SLA.ID=AM_SLO.SLA_ID and AM_SLA.ID="+slaId;
        try{
            set = AMConnectionPool.executeQueryStmt(q1);
            // Used as a first-row flag so that the per-SLA fields and the mail lookup happen only
            // once, however many SLO rows the join returns.
            boolean temp=true;
            while(set.next()){
                if(temp){
                    temp = false;
                    String sId=set.getString("ID");
                    slaProps.setProperty("slaId", sId);
                    // trim() needs a non-null NAME and DESCRIPTION. A null sends control to the
                    // catch, which skips the remaining rows but still lets the resource lookup
                    // below run.
                    slaProps.setProperty("slaName", (set.getString("NAME")).trim());
                    slaProps.setProperty("slaType", getSLAType(slaId));
                    slaProps.setProperty("slaDescription",( set.getString("DESCRIPTION")).trim());
                
                    String mailOption=set.getString("MAILOPTION");
                    slaProps.setProperty("mailOption",mailOption);
                    if("true".equals(mailOption)){
                        slaProps.setProperty("sendMail", "checked");
                        // Mail fields are added to the same slaProps object only when MAILOPTION
                        // is the text "true"; in that case "sendMail" is "checked".
                        getMailDetails(slaId, slaProps);
                    }
                 }
                String appOp=set.getString("APPOP");                
                
                // The '-1' sentinel from COALESCE means this row has no availability objective.
                // Otherwise the form gets "availability" set to "checked" plus the operator and
                // percentage.
                if(!"-1".equals(appOp)){
                    slaProps.setProperty("availability", "checked");
                    slaProps.setProperty("appOp", appOp);
                    slaProps.setProperty("appVal", set.getString("APPVAL"));
                }                
                String tickOp=set.getString("TICKOP");                
                if(!"-1".equals(tickOp))
                {
                    slaProps.setProperty("eventVolume", "checked");
                    slaProps.setProperty("tickOp", tickOp);
                    slaProps.setProperty("tickVal", set.getString("TICKVAL"));                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }
         // Step one finds the SLA's mapped ids that have an AM_HOLISTICAPPLICATION_EXT row, which
         // addNewSLA writes for the internal monitor group. No Properties are passed, so this call
         // only joins the ids.
         String q4="select RESID from AM_SLA_RESID_MAPPER, AM_HOLISTICAPPLICATION_EXT where AM_SLA_RESID_MAPPER.RESID=AM_HOLISTICAPPLICATION_EXT.RESOURCEID and  AM_SLA_RESID_MAPPER.SLA_ID='"+slaId+"'";
         String selectedResIdsString = getSelectedResIdsString(q4, null);
         // Step two treats the joined string from step one as a single parent id and lists its
         // children. Passing slaProps this time lets each child of type HAI set "isBSGAssociated".
         String individualResQry = "select CHILDID as RESID from AM_PARENTCHILDMAPPER where PARENTID='"+selectedResIdsString+"'";
         selectedResIdsString = getSelectedResIdsString(individualResQry, slaProps);
         AMLog.debug("selectedResIdsString2 : "+selectedResIdsString);
         // "isIndividualMonitorGroup" is set to "true" whatever the queries returned.
         slaProps.setProperty("isIndividualMonitorGroup", "true");
         slaProps.setProperty("selectedResIdsString", selectedResIdsString);
        AMLog.debug("[SLA getSLADetails] slaProps:::::::::::::::::"+slaProps);
        return slaProps;
    }
    
    /**
     * Copies the sender, recipient, subject and message of the SLA's type-25 email action into
     * slaProps and returns that same object. When several rows match, the last row's values win,
     * and when none match the object is left unchanged.
     */
    public Properties getMailDetails(String slaId,Properties slaProps){
        ResultSet set=null;
        AMLog.debug("slaProps b4 getMailDetails : "+slaProps);
        String mailDetails = "select FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE from AM_EMAILACTION,AM_SLA_ACTION_MAPPER,AM_ACTIONPROFILE where AM_EMAILACTION.ID=AM_SLA_ACTION_MAPPER.ACTION_ID and AM_ACTIONPROFILE.ID=AM_SLA_ACTION_MAPPER.ACTION_ID and AM_ACTIONPROFILE.TYPE=25 and AM_SLA_ACTION_MAPPER.SLA_ID='"+slaId+"'";        
        try{
            set = AMConnectionPool.executeQueryStmt(mailDetails);
            while(set.next()){
                AMLog.debug("inside getMailDetails while");
                slaProps.setProperty("mailFrom", set.getString("FROMADDRESS"));
                slaProps.setProperty("mailTo", set.getString("TOADDRESS"));
                slaProps.setProperty("mailSubject", set.getString("SUBJECT"));
                slaProps.setProperty("mailMessage", set.getString("MESSAGE"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }
        AMLog.debug("slaProps after getMailDetails : "+slaProps);
        return slaProps;
    }
   
    /**
     * Runs a query that must return a RESID column and joins the ids with commas. Example: rows 5
     * and 7 give "5,7", and no rows give "". With a non-null slaProps, each id's resource type is
     * looked up, and any HAI id sets "isBSGAssociated" to "true". Errors are printed and the ids
     * joined so far are returned.
     */
    public String getSelectedResIdsString(String query, Properties slaProps){
        ResultSet set=null;
        String resIdsString = new String();
        try{
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                 String resId=set.getString("RESID"); 
                 if(slaProps != null){
                    String resType=com.adventnet.appmanager.util.DBUtil.getResourceType(resId);
                    if(resType != null && resType.equals("HAI")){
                        slaProps.setProperty("isBSGAssociated", "true");
                    }
                 }
                 // The first id is stored without a leading comma, and each later id is added
                 // after one.
                 resIdsString = ("".equals(resIdsString))?resId:resIdsString+","+resId;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }
        return resIdsString;
    }
    
    /**
     * Returns the SLA's mapped resource that has both an AM_HOLISTICAPPLICATION and an
     * AM_HOLISTICAPPLICATION_EXT row. If several match, the last row read is returned, and null is
     * returned when none match or the query fails.
     */
    public static String getInternallyCreatedBSGId(String slaId){
        AMLog.debug("[SLA getInternallyCreatedBSGId] slaId: "+slaId);
        String internalBSGId = null;
        ResultSet set=null;        
        try{            
            String query ="select RESID from AM_SLA_RESID_MAPPER,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_EXT where AM_HOLISTICAPPLICATION.HAID=AM_SLA_RESID_MAPPER.RESID and AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_SLA_RESID_MAPPER.RESID and AM_SLA_RESID_MAPPER.SLA_ID='"+slaId+"'";
            AMLog.debug("[SLA getInternallyCreatedBSGId] query: "+query);
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                internalBSGId=set.getString("RESID");
                AMLog.debug("[SLA getInternallyCreatedBSGId] internalBSGId:"+internalBSGId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }
        return internalBSGId;
    }
    
    /**
     * Returns the first SITE_ID stored for the SLA in SLASITEINFO, or "-1" when there is none.
     */
    public static String getSiteId(String slaId){
        String siteIdQry = "select SITE_ID from SLASITEINFO where SLA_ID='"+slaId+"'";
        ArrayList al = CustomerManagementAPI.getRowsInArrayList("SITE_ID", siteIdQry);
        String siteId = "-1";
        if((al!=null) && al.size() != 0){
            siteId = (String) al.get(0);
        }
    	return siteId;
    }
        
    /**
     * Reads the same SITE_ID column as getSiteId and so returns the same value. addNewSLA stores
     * the customer id in that column, which is why the value can be used as a customer id.
     */
    public static String getCustId(String slaId){
        String siteIdQry = "select SITE_ID from SLASITEINFO where SLA_ID='"+slaId+"'";
        ArrayList al = CustomerManagementAPI.getRowsInArrayList("SITE_ID", siteIdQry);
        String custId = "-1";
        if((al!=null) && al.size() != 0){
            custId = (String) al.get(0);
        }
    	return custId;
    }
    
    /**
     * Lists every SLA id whose SLASITEINFO SITE_ID equals the given id, the reverse of getCustId.
     * The list is passed on exactly as getRowsInArrayList returns it.
     */
    public static ArrayList getSLAIds(String custId){
         String slaIdsQry = "select SLA_ID from SLASITEINFO where SITE_ID='"+custId+"'";
         ArrayList al = CustomerManagementAPI.getRowsInArrayList("SLA_ID", slaIdsQry);       
    	 return al;
    }
    
    /**
     * Looks up an SLA by exact name and returns the first id found, or "-1" when none matches.
     * isSLASetForSite relies on the "-1" value.
     */
    public static String getSLAIdWithName(String slaName){
         String slaIdsQry = "select ID from AM_SLA where NAME='"+slaName+"'";
         ArrayList al = CustomerManagementAPI.getRowsInArrayList("ID", slaIdsQry);  
         String slaId = "-1";
         if((al!=null) && al.size() != 0){
            slaId = (String) al.get(0);
         }
    	 return slaId;
    }
    
    /**
     * Writes every request attribute and then every parameter to the debug log, between start and
     * end lines tagged with identifyString. getParameter gives only the first value of a parameter
     * that has several values.
     */
    public static void printRequest(HttpServletRequest request, String identifyString){
        AMLog.debug("printRequest start: "+identifyString);
    	Enumeration en = request.getAttributeNames();
    	while(en.hasMoreElements()){
    		String attribName = (String) en.nextElement();
    		AMLog.debug("attribName : "+attribName+";  attribValue : "+request.getAttribute(attribName));
    	}
    	Enumeration en1 = request.getParameterNames();
    	while(en1.hasMoreElements()){
    		String paramName = (String) en1.nextElement();
    		AMLog.debug("paramName : "+paramName+";  paramValue : "+request.getParameter(paramName));
    	}
        AMLog.debug("printRequest end: "+identifyString);      
    }
      
    /**
     * Creates an SLA from form properties. It reads slaName, slaDesc, mailOption, from, to,
     * subject, message, custId, isIndividualMonitorGroup, slaType and selResIds, and it writes
     * "slaid" and may rewrite "selResIds" in the same object. Any exception, including one from
     * addSlo, is logged and printed and never rethrown, so callers cannot see a failure.
     */
    public static void addNewSLA(Properties slaProp){
        AMLog.debug("addNewSLA --> slaProp : "+slaProp);
        Statement toinsert = null;
        ResultSet rs = null;
        try{
             Connection c = AMConnectionPool.getConnection();
            // The plain statement is closed once the prepared statement exists, and toinsert is
            // pointed at the prepared statement so the finally block closes that one.
            toinsert = c.createStatement();
            toinsert.setQueryTimeout(600);
            String slaid = "";
            
            String sname= slaProp.getProperty("slaName");
            String sdesc= slaProp.getProperty("slaDesc");
            String mailOption = slaProp.getProperty("mailOption");
            String from= slaProp.getProperty("from");
            String to= slaProp.getProperty("to");
            String subject= slaProp.getProperty("subject");
            String message= slaProp.getProperty("message");
            String isIndividualMonitorGroup= slaProp.getProperty("isIndividualMonitorGroup");
            
            String actname = "SLA_"+sname+"Action";
            // The id is the current maximum plus one. Example: a maximum of 41 gives 42, and an
            // empty table gives 1. This same number becomes "slaid", so the generated keys read
            // below do not affect it.
            int tableid = getNextTableId( "AM_SLA", "ID" );

            String query1 = "INSERT INTO AM_SLA(ID,NAME,DESCRIPTION,MAILOPTION) VALUES ("+tableid+",? ,? , ?)";
            PreparedStatement pins = c.prepareStatement(query1, Statement.RETURN_GENERATED_KEYS);
            toinsert.close();
            toinsert = pins;
            pins.setQueryTimeout(600);
            // String.valueOf turns a missing property into the text "null", so a null name or
            // description is stored as that word rather than as SQL NULL.
            pins.setString(1, String.valueOf(sname));
            pins.setString(2, String.valueOf(sdesc));
            pins.setString(3, String.valueOf(mailOption));
            pins.executeUpdate();
            rs= toinsert.getGeneratedKeys();
            slaid = Integer.toString(tableid);
            slaProp.setProperty("slaid", slaid);
            // The email action is created only when mailOption is exactly "true", which matches
            // the checks in getSLADetails and updateSLA.
            if (mailOption != null && mailOption.equals("true")) {
                insertAction(slaid,from,to,subject,message,actname);
            }
            
            // Generating the site info entry
            String custId = slaProp.getProperty("custId");
            // The customer id is written into the SITE_ID column. getCustId and getSLAIds read it
            // back from there.
            String slaSiteInfoQ = " INSERT INTO SLASITEINFO(SLA_ID, SITE_ID) VALUES ("+slaid+", "+custId+")";
            AMConnectionPool.executeUpdateStmt(slaSiteInfoQ);
            
            // For an SLA on individual monitors, a monitor group named after the SLA is created
            // and tagged in AM_HOLISTICAPPLICATION_EXT with slaType, which defaults to "SLA". The
            // chosen monitors are moved to "individualMonitors" and "selResIds" is replaced by the
            // group id. This swap must happen before addSlo, which maps the SLA to the group and
            // attaches the monitors as its children.
            if(isIndividualMonitorGroup != null && isIndividualMonitorGroup.equals("true")){
                String applicationName = sname;
                String description = "Internal Monitor Group created for individual monitor's SLA";
                String username = null;
                int haid = -1;
                AMManagedObject ammo = CustomerManagementAPI.getInstance().addMonitorGroup(applicationName, description, "-1", username, null, null);
                haid = ammo.getRESOURCEID();
                String slaType = slaProp.getProperty("slaType","SLA");
                String act1 = " INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID, APP_TYPE) VALUES ("+haid+",'"+slaType+"')";
                AMConnectionPool.executeUpdateStmt(act1);
                slaProp.setProperty("individualMonitors", slaProp.getProperty("selResIds"));
                slaProp.setProperty("selResIds", Integer.toString(haid));
            }
            // addSlo reads "slaid" and the possibly rewritten "selResIds" from the same object, so
            // it must run last.
            addSlo(slaProp); 
         }catch(Exception e){
              AMLog.debug("Error while creating SLA with props as : "+slaProp);
               e.printStackTrace(); 
          } finally{
            try{
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
            }catch (Exception e){}
            try {
                if (toinsert != null){
                    toinsert.close();
                }
            } catch (Exception e){}
            
        }   
        
            
    }
    /**
     * Updates an SLA in three stages. It updates the AM_SLA row and the email action, then calls
     * removeSLA with removeChild true, then calls addNewSLA with the same properties. addNewSLA
     * inserts a new AM_SLA row whose id comes from getNextTableId and rebuilds the mappings, so
     * the stored end state is what addNewSLA writes.
     */
    public static void updateSLA(Properties slaProp){
          AMLog.debug("UPDATE SLA PROPS: "+slaProp);
           ResultSet rs = null;
        try{
            AMConnectionPool.getInstance();
            String slaId =slaProp.getProperty("slaid");
            String sname= slaProp.getProperty("slaName");
            String sdesc= slaProp.getProperty("slaDesc");
            String mailOption = slaProp.getProperty("mailOption");
            String from= slaProp.getProperty("from");
            String to= slaProp.getProperty("to");
            String subject= slaProp.getProperty("subject");
            String message= slaProp.getProperty("message");
            String isIndividualMonitorGroup= slaProp.getProperty("isIndividualMonitorGroup");
            
            String actname = "SLA_"+sname+"Action";
            String query = "UPDATE AM_SLA SET NAME= ? , DESCRIPTION= ? , MAILOPTION= ? WHERE ID= "+slaId;
            // The name is bound with a space appended to it, while description and mail option are
            // bound as given.
            executePrepared(query, sname+" ", sdesc, mailOption);
            boolean isupdate=false;
            if("true".equals(mailOption)){
                 String getid ="SELECT ACTION_ID FROM AM_SLA_ACTION_MAPPER where SLA_ID= "+slaId;
                 rs = AMConnectionPool.executeQueryStmt(getid);
                 String actid="";
                // Only the first action mapping is read. When one exists, the email action with
                // that id is updated in place.
                if(rs.next()){                
                    actid = rs.getString("ACTION_ID");
                    isupdate=true;
                }
                if(isupdate){
                    String act2 = "update  AM_EMAILACTION set  FROMADDRESS= ?, TOADDRESS =?, SUBJECT= ? , MESSAGE= ? where ID= '"+actid+"'";
                    executePrepared(act2, from, to, subject, message);
                }
                else{
                    // Any leftover profile with this name and type 25 is removed first, because
                    // insertAction finds its new profile by name and type and takes the first row
                    // it gets.
                    String act1 = " DELETE FROM AM_ACTIONPROFILE WHERE NAME= ? and TYPE='25'";
                    executePrepared(act1, actname);
                    insertAction(slaId,from,to,subject,message,actname);
               }
            }else{
                // When mail is off, only the SLA-to-action mapping rows are deleted here.
                String del ="DELETE FROM AM_SLA_ACTION_MAPPER WHERE SLA_ID = '"+slaId+"'";
                 AMConnectionPool.executeUpdateStmt(del);
            }
            // removeSLA runs before addNewSLA, which reads "slaid" from the properties as a
            // string.
            removeSLA(new String[]{slaId}, true);
            addNewSLA(slaProp);
        }catch(Exception e){
              e.printStackTrace(); 
        } finally{
            try {
                if (rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e){}
            
        }
    }
    
    
    /**
     * Returns the maximum of the column plus one. Example: a maximum ID of 9 gives 10. A SQL NULL
     * maximum, as in an empty table, or the text "NULL" gives 1. A failed query, or a result with
     * no row, leaves the value at -1.
     */
    public static int getNextTableId(String tablename,String columnName) {
        int tableid = -1;
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        try{
            String qry = "select max("+columnName+")+1 as tableid from "+ tablename;
            rs = AMConnectionPool.executeQueryStmt(qry);
            if(rs.next()){
                String val = rs.getString(1);
                if(val == null || val.equals("NULL")){
                    tableid = 1;
                }
                else{
                    tableid = Integer.parseInt(val);
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        } finally {
            try {
                if (rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e){}

        }
        return tableid;
    }
    
    /**
     * Binds each parameter as a string, in the order given, to placeholders 1..n and runs the
     * update. String.valueOf turns a null argument into the text "null". The statement is closed
     * even when the update fails, and the exception is passed on to the caller.
     */
    private static void executePrepared(String query, String... params) throws Exception {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, String.valueOf(params[i]));
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Maps the SLA to its resources and inserts its objectives. An availability or ticket-volume
     * SLO is added only when the matching flag is "on", in any case. It needs "slaid" to be set
     * already, as addNewSLA does. Failures in the objective inserts are logged and rethrown.
     */
    public static void addSlo( Properties slaProp)throws Exception {
        AMLog.debug("addSlo : incoming slaProp : "+slaProp);
    String slaid= slaProp.getProperty("slaid");
    String availability= slaProp.getProperty("availability");
    String availabilityOperator= slaProp.getProperty("availabilityOperator");
    String availabilityValue= slaProp.getProperty("availabilityValue");
    String eventVolume= slaProp.getProperty("eventVolume");
    String eventVolumeOperator= slaProp.getProperty("eventVolumeOperator");
    String eventVolumeValue= slaProp.getProperty("eventVolumeValue");
    
    String isIndividualMonitorGroup= slaProp.getProperty("isIndividualMonitorGroup");
    String resIds[] = null;
    // A missing flag or "false" splits "selResIds" into separate ids. Any other value, such as
    // "true", keeps the whole string as one id, which addNewSLA has set to the internal group id.
    if(isIndividualMonitorGroup == null){
        resIds = new String[1];
        String resIdsString= slaProp.getProperty("selResIds");
        resIds = getResIdsArray(resIdsString);
    }else if(isIndividualMonitorGroup != null && isIndividualMonitorGroup.equals("false")){
        String resIdsString= slaProp.getProperty("selResIds");
        resIds = getResIdsArray(resIdsString);
    }else{
        resIds = new String[1];
        resIds[0] =  slaProp.getProperty("selResIds");
    }
    
    AMConnectionPool.getInstance();
    // Every ticket-volume objective is stored with the duration "month".
    String duration ="month";
    for(int i=0; i<resIds.length; i++){
        String resid = resIds[i];
        // Each resource becomes one AM_SLA_RESID_MAPPER row. For an internal group, the mapped
        // resource is the group itself.
        String query1 = "INSERT INTO AM_SLA_RESID_MAPPER VALUES( '"+ slaid +"' , '"+ resid +"')";
        AMLog.debug("[SLA addSlo] query1"+query1);
        AMConnectionPool.executeUpdateStmt(query1);
        
        // For an internal group, each chosen monitor is added as a child of the group along with
        // its dependent attributes. applyRCA is then called on the group twice with the arguments
        // shown, so n monitors lead to 2n calls. A non-numeric id makes parseInt throw out of
        // addSlo.
        if((isIndividualMonitorGroup != null) && (isIndividualMonitorGroup.equals("true"))){
          String individualMonitors = slaProp.getProperty("individualMonitors");
          int pId = Integer.parseInt(resid);
          AMLog.debug("true:individualMonitors: "+individualMonitors);
          String[] resourceids = getResIdsArray(individualMonitors);
          for( int j=0; j<resourceids.length; j++){
              int cId=Integer.parseInt(resourceids[j]);
              AMLog.debug("pId: "+pId+";;;; cId: "+cId);
              DBUtil.insertParentChildMapper(pId, cId);
              
              AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
              adder.addDependentAttributes(pId, cId);
              
              new AMRCAnalyser().applyRCA(Integer.parseInt(resid),17,System.currentTimeMillis(),true, true, 1);
              new AMRCAnalyser().applyRCA(Integer.parseInt(resid),18,System.currentTimeMillis(),true, false, 2);
          }
        }
    }
    // One statement serves both objective kinds and is closed in the finally block.
    Connection con = AMConnectionPool.getConnection();
    Statement stmt = con.createStatement();
    try{
        if(availability != null && availability.equalsIgnoreCase("on")){
         // Each objective asks for its own id after the earlier insert has run. Example: with a
         // maximum AM_SLO ID of 9, availability gets 10 and ticket volume gets 11.
         int tableid = getNextTableId("AM_SLO", "ID");
        String query2 = "INSERT INTO AM_SLO(ID,NAME,SLO_TYPE_ID,SLA_ID) VALUES ("+tableid+",'application availablity',1,'"+slaid+"')";
            stmt.executeUpdate(query2);
        // The operator and percentage are inserted as quoted strings, and they are the values
        // getSLADetails later reads back as APPOP and APPVAL.
        String query3 = "INSERT INTO AM_SLO_APPLICATIONAVAILABLITY(SLO_ID,OPERATOR,PERCENTAVAIL) VALUES("+tableid + ",'" + availabilityOperator + "' ,'" + availabilityValue + "')";
        stmt.executeUpdate(query3);
       }

        if (eventVolume != null && eventVolume.equalsIgnoreCase("on")) {
             int tableid2 = getNextTableId("AM_SLO", "ID");
            String query6 = "INSERT INTO AM_SLO(ID,NAME,SLO_TYPE_ID,SLA_ID) VALUES (" + tableid2 + ",'trouble ticket volume',3,'" + slaid + "')";
            stmt.executeUpdate(query6);
            // The ticket value is placed in the SQL without quotes, so it goes in as a numeric
            // literal.
            String query7 = "INSERT INTO AM_SLO_TROUBLETICKETVOLUME (SLO_ID,OPERATOR,TICKETVALUE,DURATION) VALUES(" + tableid2 + ",'" + eventVolumeOperator + "' ," + eventVolumeValue + " ,'" + duration + "')";
            stmt.executeUpdate(query7);
        }
    }catch(Exception exe){
        exe.printStackTrace();
        AMLog.debug("Error while creating SLA with props as : "+slaProp);
        throw exe;
    }finally{
        try{
            if(stmt!=null){
                stmt.close();
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }       

       
    }
    /**
     * Creates the SLA's email action in four steps. It inserts a type-25 profile named actname
     * with the next profile id, reads that id back by name and type, inserts the email action
     * under the same id, and links it to the SLA. Errors are printed and not rethrown.
     */
    public static void insertAction(String slaid,String from,String to,String subject,String message,String actname ){
       AMConnectionPool.getInstance();
       ResultSet rs = null;
       PreparedStatement ps = null;
       try{
           int nextId = DBQueryUtil.getIncrementedID("ID", "AM_ACTIONPROFILE");
           String act1 = " INSERT INTO AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES ("+nextId+",?,'25')";
           AMLog.debug("act1:::::::::::::"+act1);
           executePrepared(act1, actname);
           String getid ="SELECT ID FROM AM_ACTIONPROFILE WHERE NAME= ? AND TYPE = 25";
           AMLog.debug("getid:::::::::::::"+getid);
           ps = AMConnectionPool.getConnection().prepareStatement(getid);
           ps.setString(1, actname);
           rs = ps.executeQuery();
           String actid="";
           // If several profiles share the name, the first row returned decides the id. updateSLA
           // deletes duplicates beforehand to keep this lookup unambiguous.
           if(rs.next()){
               actid =rs.getString("ID");
           }
           
           String act2 = "insert into AM_EMAILACTION (ID, FROMADDRESS, TOADDRESS, SUBJECT, MESSAGE) values ("+actid+",?,?,?,? )";
           AMLog.debug("act2:::::::::::::"+act2);
           executePrepared(act2, from, to, subject, message);

           // The mapping row is inserted with values in the order SLA id then action id, the same
           // order removeSLA and updateSLA use when they read ACTION_ID by SLA_ID.
           String queryact = "INSERT INTO AM_SLA_ACTION_MAPPER VALUES( '"+ slaid +"' , '"+ actid +"')";
           AMLog.debug("queryact:::::::::::::"+queryact);
           AMConnectionPool.executeUpdateStmt(queryact);
           rs.close();
       }catch(Exception e){
           e.printStackTrace();
       }finally{
           try {
               if (ps != null){
                   ps.close();
               }
           } catch (Exception e){}
           try {
               if (rs != null){
                   AMConnectionPool.closeStatement(rs);
               }
           } catch (Exception e){}

       }
       
    }
    
    /**
     * Deletes each listed SLA with its site link, action profile, action mappings, disable-mail
     * rows and objectives. On the MSP admin server with removeChild set, the internal monitor
     * groups mapped to the SLA are deleted through deleteApplications first. An exception in any
     * step stops the remaining ids.
     */
    public static void removeSLA(String slaid[], boolean removeChild){
       try{
            AMConnectionPool.getInstance();
            for(int i = 0; i < slaid.length; i++)
            {
                String sid = slaid[i];
                if(EnterpriseUtil.isIt360MSPAdminServer){
                    ResultSet rs=null;
                    try{
                        // The internal group lookup must run before deleteSlo, because deleteSlo
                        // removes the AM_SLA_RESID_MAPPER rows this query depends on.
                        if(removeChild){
                            String getInternalMGId = "select RESID from AM_SLA_RESID_MAPPER,AM_HOLISTICAPPLICATION_EXT where AM_SLA_RESID_MAPPER.RESID=AM_HOLISTICAPPLICATION_EXT.RESOURCEID and AM_SLA_RESID_MAPPER.SLA_ID='"+sid+"'";
                            AMLog.debug("removeSla: DELETE INTERNAL BSG QRY::::"+getInternalMGId);
                            rs = AMConnectionPool.executeQueryStmt(getInternalMGId);
                            while(rs.next()){
                                AMLog.debug("removeSla: DELETE INTERNAL BSG Id::::RS: "+getInternalMGId);
                                CustomerManagementAPI.deleteApplications(new String[]{rs.getString("RESID")});
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        try {
                            if (rs != null){
                                AMConnectionPool.closeStatement(rs);
                            }
                        } catch (Exception e){}

                    }
                     
                    String deleteSlaSiteInfo = "delete from SLASITEINFO where SLA_ID = '"+sid+"'";
                    AMConnectionPool.executeUpdateStmt(deleteSlaSiteInfo);
                    AMLog.debug("[SLA removeSla] deleteSlaSiteInfo  completed.");
                }

                String query = "DELETE FROM AM_SLA WHERE ID=" + sid;
                AMConnectionPool.executeUpdateStmt(query);

                // Profiles are deleted through a join on the action mapper, so this must run
                // before the mapper rows are deleted on the next line.
                String query6 = "DELETE AM_ACTIONPROFILE FROM  AM_ACTIONPROFILE,AM_SLA_ACTION_MAPPER  WHERE AM_ACTIONPROFILE.ID=AM_SLA_ACTION_MAPPER.ACTION_ID AND AM_SLA_ACTION_MAPPER.SLA_ID=" + sid;
                AMConnectionPool.executeUpdateStmt(query6);
                String query5 = "DELETE FROM AM_SLA_ACTION_MAPPER WHERE SLA_ID=" + sid;
                AMConnectionPool.executeUpdateStmt(query5);
                String query7 = "DELETE FROM AM_SLA_DISABLEMAIL WHERE SLAID=" + sid;
                AMConnectionPool.executeUpdateStmt(query7);
                deleteSlo(sid);
            }
       }catch(Exception e){
           e.printStackTrace();
           AMLog.debug("Exception while removing SLA");
       }
   }

    /**
     * Removes the SLA's resource mappings and objectives. On MSSQL only the AM_SLO rows are
     * deleted. On other databases, each multi-table DELETE ... USING removes an SLO together with
     * its detail row of one kind, so an SLO with no detail row of any of the three kinds is not
     * matched. Errors are logged and not rethrown.
     */
    public static void deleteSlo(String sid) {
        try {
            AMConnectionPool.getInstance();
            String query4 = "DELETE FROM AM_SLA_RESID_MAPPER WHERE SLA_ID=" + sid;
            AMConnectionPool.executeUpdateStmt(query4);
           if(DBQueryUtil.getDBType().equals("mssql")){
                String query5 = "DELETE FROM AM_SLO WHERE SLA_ID= " + sid;
                AMConnectionPool.executeUpdateStmt(query5); 
            } else{
            String query1 = "DELETE FROM AM_SLO, AM_SLO_APPLICATIONAVAILABLITY USING AM_SLO, AM_SLO_APPLICATIONAVAILABLITY WHERE AM_SLO_APPLICATIONAVAILABLITY.SLO_ID=AM_SLO.ID AND AM_SLO.SLA_ID= " + sid;
            AMConnectionPool.executeUpdateStmt(query1);
            String query2 = "DELETE FROM AM_SLO, AM_SLO_SYSTEMAVAILABLITY USING AM_SLO, AM_SLO_SYSTEMAVAILABLITY WHERE AM_SLO_SYSTEMAVAILABLITY.SLO_ID=AM_SLO.ID AND AM_SLO.SLA_ID= " + sid;
            AMConnectionPool.executeUpdateStmt(query2);
            String query3 = "DELETE FROM AM_SLO, AM_SLO_TROUBLETICKETVOLUME USING AM_SLO, AM_SLO_TROUBLETICKETVOLUME WHERE AM_SLO_TROUBLETICKETVOLUME.SLO_ID=AM_SLO.ID AND AM_SLO.SLA_ID= " + sid;
            AMConnectionPool.executeUpdateStmt(query3);
            }
        }catch(Exception eee){
            AMLog.debug("exception in businessaction delete slo method"+eee);
            eee.printStackTrace();
        }
    }
    /**
     * Returns true when any availability objective of the SLA has an operator that is not null,
     * not the text "null" and not blank. Ticket-volume objectives are not checked, and errors give
     * false.
     */
    public static boolean isSLASet(String slaId){
        boolean isSLASet=false; 
        ResultSet rs=null;
        try{
            AMConnectionPool.getInstance();
            String query ="select AM_SLO_APPLICATIONAVAILABLITY.OPERATOR from AM_SLO_APPLICATIONAVAILABLITY,AM_SLO,AM_SLA where AM_SLO_APPLICATIONAVAILABLITY.SLO_ID=AM_SLO.ID and AM_SLO.SLA_ID=AM_SLA.ID and AM_SLA.ID="+slaId;
            rs =AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                String status = rs.getString("OPERATOR");
                if(status != null && !status.trim().equals("null") && !status.trim().equals("")){
                        isSLASet = true;
                }
            }
            rs.close();
        }catch(Exception exe){
            AMLog.debug("Exception while getting SLA set details");
            exe.printStackTrace();
        } finally {
            try {
                if (rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e){}

        }
        return isSLASet;
    }
    
    /**
     * Site SLAs are found by name, following the pattern siteName plus "_SITE_SLA". Example: site
     * "S1" looks for "S1_SITE_SLA". An unknown name gives "-1", and then false is returned without
     * checking objectives.
     */
    public static boolean isSLASetForSite(String siteName){
        boolean isSLASetForSite = false;
        String slaNameForSite = siteName+"_SITE_SLA";
        String slaId = getSLAIdWithName(slaNameForSite);
        if((slaId != null) && (!slaId.equals("-1"))){
            isSLASetForSite = isSLASet(slaId);
        }
        return isSLASetForSite;
    }
    
     /**
      * Passes the SLA's mapped resource ids, joined with commas, to isSiteId. An empty or blank
      * result gives false without that call.
      */
     public static boolean isSLAForSite(String slaId){
        boolean isSiteSLA =false;
        String resourceId = getResourceForSLA(slaId);
        if(resourceId != null && !resourceId.trim().equals("") && CustomerManagementAPI.isSiteId(resourceId)){
            isSiteSLA = true;
        }
        return isSiteSLA;
    }
     
    /**
     * Joins the mapped ids by adding a comma after each one and then cutting at the last comma.
     * Example: 4 and 9 give "4,9," and then "4,9". With no rows, lastIndexOf returns -1, substring
     * throws, and the catch leaves the empty string as the result.
     */
    public static String getResourceForSLA(String slaId){
        StringBuffer resourceIdBuf=new StringBuffer();
        String resourceId=new String();
        ResultSet rs=null;
        try{
            AMConnectionPool.getInstance();
            String query ="select RESID from AM_SLA_RESID_MAPPER where SLA_ID="+slaId;
            rs =AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){                
                resourceIdBuf.append(rs.getString("RESID")+",");
            }
            rs.close();
            resourceId=resourceIdBuf.toString();
            resourceId=resourceId.substring(0,resourceId.lastIndexOf(","));
        }catch(Exception exe){
            AMLog.debug("Exception while getting SLA set details");
            exe.printStackTrace();
        } finally {
            try {
                if (rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e){}

        }
        return resourceId;
    }
    
    /**
     * Returns the APP_TYPE of the SLA's mapped resource from AM_HOLISTICAPPLICATION_EXT. The last
     * row wins when several match. "SLA" is returned when none match or the query fails.
     */
    public String getSLAType(String slaId){
        ResultSet set=null;
        String slaType = "SLA";
        String query="select APP_TYPE from AM_HOLISTICAPPLICATION_EXT,AM_SLA_RESID_MAPPER where AM_HOLISTICAPPLICATION_EXT.RESOURCEID=AM_SLA_RESID_MAPPER.resid and AM_SLA_RESID_MAPPER.SLA_ID="+slaId;
        try{
            set = AMConnectionPool.executeQueryStmt(query);
            while(set.next()){
                slaType = set.getString("APP_TYPE");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }
        return slaType;
    }
    
    /**
     * Splits the name on underscores and uses it only when it has exactly four parts, the first
     * being the site name and the second the customer name. Example: "S1_C1_SITE_SLA" gives site
     * "S1" and customer "C1". Any other shape returns null. The numeric result of getSiteID is
     * turned into a string by adding "".
     */
    public static String getSiteIdFromSLAName(String slaName){
        String siteId = null;
        String[] tempArr = slaName.split("_");
        if(tempArr.length == 4){
            String siteName = tempArr[0];
            String custName = tempArr[1];
         
            siteId = CustomerManagementAPI.getInstance().getSiteID(custName, siteName)+"";
            
        }
        return siteId;
    }
    
    /**
     * True when the resource has an AM_HOLISTICAPPLICATION_EXT row of type SLA, SLA-SITE or
     * SLA-BSG. "SLA" is the type addNewSLA uses by default for internal monitor groups.
     */
    public static boolean isSLA(String resourceId){
        String isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='"+resourceId+"' and APP_TYPE IN ('SLA','SLA-SITE','SLA-BSG')";
        CustomerManagementAPI.getInstance();
        ArrayList<String> al = CustomerManagementAPI.getRowsInArrayList("RESOURCEID", isSiteIdQuery);
        if((al != null) && (al.size() != 0)){
            return true;
        }
        return false;
    }
       

}
