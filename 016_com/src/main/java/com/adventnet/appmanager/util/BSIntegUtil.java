package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Class is used for Mapping APM Business services with
 * BS_INTEG_INFO Table. APMID is used as BS_ID,Opmanager BV Name's used as BV_NAME
 * Netflow InterfaceGroup is used as IG_ID to map each other and store the mapping information in BS_INTEG_INFO table.
 *
 */


public class BSIntegUtil {

    public static HashMap getQueryResultInHashMap(String query, String key_column, String value_column)
    {
        ResultSet rs = null;
        HashMap hmap = new HashMap();
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);

            while(rs.next())
            {
                String key = rs.getString(key_column);
                String value = rs.getString(value_column);
                if(key!=null && value!=null) {
                    hmap.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return hmap;
        }finally {
        	AMConnectionPool.closeStatement(rs);
        }
        return hmap;
    }

    /**
     * This method checks whether Business Service exists in BS_Integ_Info table or not.
     *
     * @param mgId
     * @return boolean
     */
    public static boolean isBVExists(String mgId){
        ResultSet rs = null;
        try{
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select BV_NAME from BS_Integ_Info where BS_ID="+mgId);
            if (!rs.next()) {
                return false;
            }
            else{
                return true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }finally {
        	AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * This method returns the Business Service Name for the corresponding mgid.
     *
     * @param mgId
     * @return String
     */
    public static String getBVName(String mgId){
        ResultSet rs = null;
        try{
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select BV_NAME from BS_Integ_Info where BS_ID="+mgId);
            if(!rs.next()){
                return "";
            }
            else{
                return rs.getString(1);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return "";
        }finally {
        	AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * This method returns the Business Service id (BS_ID) for the given BV_NAME or IG_ID.
     * @param bsInfoName value could be either BV_NAME or IG_ID
     * @param bsInfoValue value could be either of BV_Name or IG_ID
     * @return
     */
    public static String getBSId(String bsInfoName, String bsInfoValue){
        ResultSet rs = null;
        try{

            if(bsInfoName.equalsIgnoreCase("BV_NAME")) {
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt("select BS_ID from BS_Integ_Info where BV_NAME='"+bsInfoValue.replace("'", "''")+"'");
            }
            if(bsInfoName.equalsIgnoreCase("IG_ID")) {
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt("select BS_ID from BS_Integ_Info where IG_ID="+bsInfoValue);
            }

            if(!rs.next()){
                return "";
            }
            else{
                return rs.getString(1);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return "";
        }finally {
        	AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * This method will be called to get the hierarchy of the Business services from APM
     * and insert / update to the BS_Integ_Info table.
     *
     * @param viewName
     * @param mgId
     */
    public static void insertBSIntegInfoHierarchy(String viewName, String mgId){
        if(isBVExists(mgId)){
            updateBSIntegInfo(mgId,viewName,null,"Networks");
        }
        else{
            insertBSIntegInfo(mgId,viewName,null,"Networks");
        }

        ResultSet getParentDetails = null;
        try{
            String query1 = "select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+mgId;
            AMConnectionPool.getInstance();
            getParentDetails = AMConnectionPool.executeQueryStmt(query1);
            if(getParentDetails.next()){
                String parentId = getParentDetails.getString(1);

                if(!parentId.equals("-1")){
                    if(viewName.indexOf("-")!=-1){
                        String parentViewName = viewName.substring(viewName.indexOf("-")+1);
                        insertBSIntegInfoHierarchy(parentViewName,parentId);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }finally {
        	AMConnectionPool.closeStatement(getParentDetails);
        }
    }

    /**
     * This method will be called to insert the Business services from APM to the BS_Integ_Info table.
     *
     * @param mgId
     * @param opmBVName
     * @param nfaGrpId
     * @param productName
     */
    public static void insertBSIntegInfo(String mgId, String opmBVName, String nfaGrpId, String productName){
        try{
            if(productName.equals("Networks")){
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("insert into BS_Integ_Info (BS_ID, BV_NAME) values (" + mgId + ",'" + opmBVName.replace("'", "''") + "')");
            }
            if(productName.equals("Traffic")){
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("insert into BS_Integ_Info (BS_ID, IG_ID) values (" + mgId + ", " + nfaGrpId + ")");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * This method will be called to update the Business services from APM to the BS_Integ_Info table.
     *
     * @param mgId
     * @param opmBVName
     * @param nfaGrpId
     * @param productName
     */
    public static void updateBSIntegInfo(String mgId, String opmBVName, String nfaGrpId, String productName){
        try{
            if(productName.equals("Networks")){
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("update BS_Integ_Info set BV_NAME = '" +  opmBVName.replace("'", "''") + "' where BS_ID = " + mgId);
            }
            if(productName.equals("Traffic")){
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("update BS_Integ_Info set IG_ID = " +  nfaGrpId + " where BS_ID = " + mgId);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * This method will be called to delete the Business services from APM to the BS_Integ_Info table.
     *
     * @param mgId
     * @param productName
     */
    public static void deleteBSIntegInfo(String mgId, String productName) {
        try{
            if(productName.equals("Networks")){
                if(isBSAvailInProduct(mgId,"Traffic")){
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("update BS_Integ_Info set BV_NAME = 'null' where BS_ID = " + mgId);
                }
                else{
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("delete from BS_Integ_Info where BS_ID = "+ mgId);
                }
            }
            if(productName.equals("Traffic")){
                if(isBSAvailInProduct(mgId,"Networks")){
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("update BS_Integ_Info set IG_ID = 0" + " where BS_ID = " + mgId);
                }
                else{
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("delete from BS_Integ_Info where BS_ID = "+ mgId);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * This Method will be used to check group id availability in opmanager and netflow.
     *
     * @param mgId
     * @param productName
     * @return true if group is available in opmanager or netflow. false group is not available in opmanager or netflow.
     */
    public static boolean isBSAvailInProduct(String mgId, String productName){
        ResultSet rs = null;
        try{
            if(productName.equalsIgnoreCase("Networks")) {
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt("Select BV_NAME from BS_Integ_Info where BS_ID = " + mgId);
                if(rs.next()){
                    if(rs.getString(1)!=null && !(rs.getString(1).equalsIgnoreCase("null"))) {
                        return true;
                    }
                }
            }
            if(productName.equalsIgnoreCase("Traffic")) {
                AMConnectionPool.getInstance();
                rs = AMConnectionPool.executeQueryStmt("Select IG_ID from BS_Integ_Info where BS_ID = "+ mgId);
                if(rs.next()){
                    if(!(rs.getString(1)==null)&& !(rs.getInt(1) == 0)){
                        return true;
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
        	AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    /**
     * This method will be used to get the Business Service names in APM Formatted with '-'.
     * @param mgNamesString
     * @param subGroupId
     * @return
     */
    public static String getTOPLevelAPMMGsNames(String mgNamesString, String subGroupId){
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID, AM_ManagedObject.RESOURCENAME from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+subGroupId);
            if (rs.next()) {

                String immPGId = rs.getString(1);
                String immPGName = rs.getString(2);
                mgNamesString = mgNamesString + immPGName+"-";
                mgNamesString = getTOPLevelAPMMGsNames(mgNamesString,immPGId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return mgNamesString;
        }finally {
        	AMConnectionPool.closeStatement(rs);
        }
        return mgNamesString;
    }


    /**
     * This method will be used to get the Business Service names in Immediate Parent formatted with '-'.
     * @param mgNamesString
     * @param subGroupId
     * @return
     */
    public static String getTOPLevelIntegMGsNames(String mgNamesString, String subGroupId){
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject  where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+subGroupId);
            if(rs.next()){

                String immPGId = rs.getString(1);
                if(immPGId!=null && !immPGId.equals("")) {
                    String immPGName = "";
                    immPGName = getBVName(rs.getString(1));
                    if(!immPGName.equals("")){
                        if(immPGName.contains("-")){
                            immPGName = immPGName.substring(0,immPGName.indexOf("-"));
                        }
                    }
                    else{
                        immPGName = ExtProdUtil.getResName(immPGId);
                    }

                    mgNamesString = mgNamesString + immPGName+"-";
                    mgNamesString = getTOPLevelIntegMGsNames(mgNamesString,immPGId);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return mgNamesString;
        }finally {
        	AMConnectionPool.closeStatement(rs);
        }
        return mgNamesString;
    }

    /**
     * This method will be used to get parent path of the business service formatted based on each level parents with ','.
     * @param subGroupId
     * @return
     */
     public static String getPathOfSubGroup(String subGroupId){

        String path = "";
        String immediateParent = getTOPLevelIntegMGsNames("", subGroupId);
        try{
            if(immediateParent==null || immediateParent.equals("")){
                return path;
            }

            String[] parentGpNamesArr = immediateParent.split("-");
            Vector parentGpList = new Vector();
            int noOfPGs = parentGpNamesArr.length;

            int m=0;
            for(int k=noOfPGs-1; k >= 0;k--){

                String parentName = "";
                for(int i=m;i <= (k+m); i++){
                    parentName = parentName + parentGpNamesArr[i]+"-";
                }
                m++;
                parentGpList.add(parentName.substring(0,parentName.length()-1));
            }

            for(int k=0; k < parentGpList.size();k++){
                path = path+ (String)parentGpList.get(k) + ",";
            }
            return path.substring(0, path.length()-1);
        }
        catch(Exception ex){
            ex.printStackTrace();
            return path;
        }
    }

    /**
     * This method will be used to get the interfaces and devices associated with business service mapped with opmanager.
     * @param haid
     * @return
     */
    public static Properties getOPMResources(String haid) {
        Properties opmDevicesDetails = new Properties();
        try{
            String query = "select AM_ManagedObject.RESOURCENAME, AM_ManagedObject.TYPE from AM_ManagedObject inner join AM_PARENTCHILDMAPPER on "+
                    "AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID="+haid+
                    " and AM_ManagedObject.RESOURCENAME IN (select ExternalDeviceDetails.NAME from ExternalDeviceDetails)";

            HashMap opmDeviceAndTypeMap = BSIntegUtil.getQueryResultInHashMap(query,"resourcename","type");
            AMLog.debug("BSIntegUtil method : opmDevicesAndTypeMap - "+opmDeviceAndTypeMap);
            String deviceNames = "", interfacesNames = "";
            ArrayList interfacesList = new ArrayList();

            if(!opmDeviceAndTypeMap.isEmpty()){
                for(Object ob : opmDeviceAndTypeMap.entrySet()){
                    Map.Entry<String,String> entry = (Map.Entry<String,String>) ob;
                    String resName = entry.getKey();
                    String resType = entry.getValue();
                    if(resType.startsWith("OpManager-Interface")){
                        String routerName = ExtProdUtil.getRouterNameOfInterface(resName);
                        if(!("," + deviceNames).contains("," + routerName + ",")){
                            deviceNames = deviceNames + routerName + ",";
                        }
                        interfacesList.add(resName);
                    }
                    else{
                        if(!("," + deviceNames).contains("," + resName + ",")){
                            deviceNames = deviceNames + resName + ",";
                        }
                    }
                }
                if(deviceNames!=null && !deviceNames.equals("")) {
                    opmDevicesDetails.setProperty("DEVICES_LIST", deviceNames);
                }
            }
            if(!interfacesList.isEmpty()){
                for(int i=0; i < interfacesList.size(); i++){
                    interfacesNames = interfacesNames + interfacesList.get(i) + ",";
                }
                if(interfacesNames!=null && !interfacesNames.equals("")) {
                    opmDevicesDetails.setProperty("INTERFACES_LIST", interfacesNames);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return opmDevicesDetails;
    }

    /**
     * This method will be used to get the interface group id (IG_ID) associated with business service mapped with netflow.
     * @param mgId
     * @return
     */
    public static String getIFGroupId(String mgId){
        ResultSet rs = null;
        try{
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select IG_ID from BS_Integ_Info where BS_ID="+ mgId);
            if(!rs.next() || rs.getString(1)==null ||  rs.getInt(1) == 0){
                return "";
            }
            else{
                return rs.getString(1);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return "";
        }finally {
        	AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * This method will be used to get interfaces details api from netflow.
     * @param mgId
     * @param grpName
     * @param nfaUrl
     * @return
     * @throws Exception
     */

    public static Map getIntfDetails(String mgId,String grpName,String nfaUrl) throws Exception {
    	String url = nfaUrl + "/itms/jspui/getInterfaceDetails.jsp?group=true&grpName=" + URLEncoder.encode(grpName, "UTF-8");
    	GetMethod get = new GetMethod(url);
    	ConcurrentHttpClient.getHttpClient().executeMethod(get);
        String result = get.getResponseBodyAsString();
        JSONObject infDetails = new JSONObject(result);
        JSONArray infList = infDetails.optJSONArray("INTERFACE_DETAILS");
        Map paramValues = new HashMap();
        if(infList == null){
           return paramValues;
        }
        for(int i=0;i<infList.length();i++){
           JSONObject infData = infList.getJSONObject(i);
           String rIp = (String)infData.get("ROUTER_IP");
           String rName = (String)infData.get("ROUTER_NAME");
           String ifIdx = (String)infData.get("INTERFACE_INDEX");
           String speed = (String)infData.get("SPEED");
           StringBuffer paramValue = new StringBuffer();
           paramValue.append("&");
           paramValue.append("mgId=").append(mgId);
           paramValue.append("&");
           paramValue.append("rIp=").append(rIp);
           paramValue.append("&");
           paramValue.append("iI=").append(ifIdx);
           paramValue.append("&");
           paramValue.append("speed=").append(speed);
           paramValue.append("&");
           paramValue.append("rName=").append(rName);
           String snmpDesc = (String)infData.get("SNMP_DESCRIPTION");
           String linkName = (String)infData.get("LINK_NAME");
           String key = null;
           if(snmpDesc.equals(linkName)){
               key = rName+" - "+snmpDesc;
           }else{
               key = linkName; 
           }
           paramValues.put(key, paramValue.toString()); //populating interface details in a Map
        }
        return paramValues; 
    }
}
