package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfMonitorUtil {

    private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##", new DecimalFormatSymbols(Locale.ENGLISH));

    
    public static void getValues(String resourceType, String query, HashMap attributeValues, boolean isConf, HashMap tableDetails,
            boolean isunionAvailable, HashMap toreturn) {
        ResultSet rs = null;
        try {
            if (tableDetails != null) {
                StringBuffer rowids = (StringBuffer) tableDetails.get("ROWIDS");
                if (rowids.length() > 0) {
                    getRowdata(query, attributeValues, tableDetails, isunionAvailable, isConf, resourceType);
                }
            } else {
                rs = AMConnectionPool.executeQueryStmt(query);

                HashMap toolTipValues = (HashMap) toreturn.get("TOOLTIP");
                HashMap aLinkValues = (HashMap) toreturn.get("A-LINK");
                if (isConf) {
                    while (rs.next()) {
                        String value = rs.getString("CONFVALUE");
                        String attId = rs.getString("ATTRIBUTEID");
                        String toolTip = (String) toolTipValues.get(attId);
                        try {
                            value = getActualValue(attId, value, toolTipValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (toolTip != null && toolTipValues.get(attId) != null) {
                            if (!toolTip.equals((String) toolTipValues.get(attId))) {
                                setAttributeLinks(attId, toreturn);
                            }
                        }
                        attributeValues.put(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, attId).toUpperCase(), value);
                    }
                } else {
                    HashMap valMap = new HashMap();
                    if (isunionAvailable) {
                        ResultSetMetaData metaData = rs.getMetaData();
                        HashMap countMap = new HashMap();
                        String colName = "";
                        while (rs.next()) {
                            for (int i = 1; i <= metaData.getColumnCount(); i++) {//Same column names in the table which we are getting can be merged to get the exact value
                                colName = metaData.getColumnName(i);
                                String value = rs.getString(colName);
                                if (value == null || (value.trim().equals("")) || value.equals("null")) { //No I18N
                                    continue;
                                }
                                if(colName.indexOf("COUNT(") != -1){ //No I18N
                                    if (countMap.containsKey(colName)) {
                                        value = ("" + (Double.parseDouble((String) countMap.get(colName)) + rs.getDouble(colName)));
                                    }
                                    countMap.put(colName, value);
                                }else{
                                    if (valMap.containsKey(colName)) {
                                        value = ("" + (Double.parseDouble((String) valMap.get(colName)) + rs.getDouble(colName)));
                                    }
                                    valMap.put(colName, value);
                                }
                            }
                        }
                        Iterator it = valMap.keySet().iterator();
                        while(it.hasNext()){
                            colName = (String) it.next();
                            double count = Double.parseDouble((String) countMap.get("COUNT(" + colName +")")); //No I18N
                            String value = ConfMonitorUtil.twoDecPer.format(Double.parseDouble((String) valMap.get(colName))/count);
                            valMap.put(colName, value);
                        }
                    } else {
                        ArrayList attrNames = new ArrayList();
                        ArrayList attrIds = ConfMonitorConfiguration.getInstance().getI18NidsList(resourceType);
                        if (attrIds != null && !attrIds.isEmpty()) {
                            String[] stringArrAttrIds = new String[attrIds.size()];
                            attrNames = DBUtil.getAttNamesForAttids(resourceType,(String[]) attrIds.toArray(stringArrAttrIds), true);
                        }
                        if (rs.next()) {
                            valMap = DBUtil.getHashMapfromResultSetRow(rs,new ArrayList<String>(),1,attrNames);
                        }
                    }
                    Iterator it = valMap.keySet().iterator();
                    while (it.hasNext()) {
                        String attName = (String) it.next();
                        String attId = null;
                        HashMap nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                        if(nameidMap != null && !nameidMap.isEmpty()) {
                            attId = (String) nameidMap.get(resourceType+"_"+attName);
                        } else {
                            ArrayList monitor = new ArrayList();
                            monitor.add(resourceType);
                            ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                            nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                            attId = (String) nameidMap.get(resourceType+"_"+attName);
                        }
                        String value = (String) valMap.get(attName);
                        String toolTip = (String) toolTipValues.get(attId);
                        try {
                            value = getActualValue(attId, value, toolTipValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        attributeValues.put(attName, value); 
                        if(toolTip != null && toolTipValues.get(attId) != null) {
                            if(!toolTip.equals((String) toolTipValues.get(attId))){
                                setAttributeLinks(attId, toreturn);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
    
    
    
    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp,
            String periodicity, String granularity, long collectiontime) {
        return getQueries(resourceid, tableName, attMap, timeProp, periodicity, granularity, collectiontime,false);
    }

    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp,
            String periodicity, String granularity, long collectiontime, boolean isString) {
        return getQueries(resourceid, tableName, attMap, timeProp, periodicity, granularity, collectiontime, isString, false, null);
    }

    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp,
            String periodicity, String granularity, long collectiontime, boolean isString, boolean isGraph, HashMap tableDetails) {
        StringBuffer query = new StringBuffer("");
        String attList = "";
        String groupByAttrs = "";
        boolean createNewMo = true;
        boolean isStringAndNumericCombined = attMap.get("STRING") != null && attMap.get("NUMERIC") != null ? true : false; //No I18N
        if (tableName.equals("AM_CONFIGURATION_INFO")) {
            attList = (String) attMap.get("CONFIG");
        } else if (isGraph) {
            attList = (String) attMap.get("GRAPH");
            groupByAttrs = (String) attMap.get("GROUPBY-GRAPH");
        } else if (isString) {
            attList = (String) attMap.get("STRING");
            groupByAttrs = (String) attMap.get("GROUPBY-STRING");
        } else if (isStringAndNumericCombined) {
            if (attMap.get("STRING") != null && !((String) attMap.get("STRING")).trim().equals("")) {
                attList = (String) attMap.get("STRING");
                groupByAttrs = (String) attMap.get("GROUPBY-STRING");
            }
            if (!attList.trim().equals("") && attMap.get("NUMERIC") != null && !((String) attMap.get("NUMERIC")).trim().equals("")) { //No I18N
                attList += ","; //No I18N
                groupByAttrs += ",";
            }
            if (attMap.get("NUMERIC") != null && !((String) attMap.get("NUMERIC")).trim().equals("")) {
                attList += (String) attMap.get("NUMERIC");
                groupByAttrs += (String) attMap.get("GROUPBY-NUMERIC");
            }
        } else {
            attList = (String) attMap.get("NUMERIC");
            groupByAttrs = (String) attMap.get("GROUPBY-NUMERIC");
        }
        if (tableDetails != null) {
            if (((StringBuffer) tableDetails.get("ROWIDS")).length() <= 0) { //No I18N
                return "";
            }
        }
        if (attList != null && !attList.trim().equals("")) { //No I18N
            try {
                String colTimeRange = " COLLECTIONTIME<" + (Long) timeProp.get("ENDTIME") + " and COLLECTIONTIME>" + (Long) timeProp.get("STARTTIME"); //No I18N
                String querysuffix = " RESOURCEID=" + resourceid; //No I18N
                String appendtoQuery = " from "; //No I18N
                String appendAnd = " and "; //No I18N
                String appendgroupBy = " "; //No I18N
                if (tableName.equals("AM_CONFIGURATION_INFO")) { //No I18N
                    if (tableDetails != null) {
                        querysuffix = " RESOURCEID in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ")"; //No I18N
                    }
                    query.append("SELECT AM_CONFIGURATION_INFO.RESOURCEID,AM_CONFIGURATION_INFO.ATTRIBUTEID,AM_CONFIGURATION_INFO.CONFVALUE FROM AM_CONFIGURATION_INFO INNER JOIN");
                    query.append(" (SELECT  RESOURCEID, ATTRIBUTEID, MAX(COLLECTIONTIME) AS COLLECTIONTIME " + //No I18N
                            "FROM AM_CONFIGURATION_INFO where " + //No I18N
                            "COLLECTIONTIME<=" + ((Long) timeProp.get("ENDTIME")) + " and " + querysuffix + //No I18N
                            " and ATTRIBUTEID  in(" + attList + ")" + //No I18N
                            " GROUP BY RESOURCEID, ATTRIBUTEID " + //No I18N
                            " ) AS TEMPTABLE"); //No I18N
                    query.append(" ON "+
				"AM_CONFIGURATION_INFO.RESOURCEID =TEMPTABLE.RESOURCEID AND AM_CONFIGURATION_INFO.ATTRIBUTEID = TEMPTABLE .ATTRIBUTEID AND AM_CONFIGURATION_INFO.COLLECTIONTIME =TEMPTABLE .COLLECTIONTIME"); //No I18N
                } else {
                    String orderByClause = "", limit = ""; //No I18N
                    if (tableDetails != null) {
                        String resourceName = tableDetails.get("NAME") != null ? (String)tableDetails.get("NAME") : (String)tableDetails.get("TABLENAME");//NO i18N
                        createNewMo = tableDetails.get("CREATE-MO") == null || !((String)tableDetails.get("CREATE-MO")).equals("NO");//NO I18N
                        if (createNewMo) {
                            querysuffix = "AM_ManagedObject.RESOURCEID in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ") and AM_ManagedObject.RESOURCEID="+tableName+".RESOURCEID";//No I18N
                            appendgroupBy = " group by AM_ManagedObject.RESOURCEID , AM_ManagedObject.DISPLAYNAME"; //No I18N
                            if ((periodicity.equals("0") && granularity.equals("PolledData")) || isString) { //No I18N
                                appendgroupBy += "," + groupByAttrs;//No I18N
                            }
                            appendtoQuery = ",AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,"; //No I18N
                        } else {
                            appendtoQuery = ",RESOURCEID from "; //No I18N
                        }
                        if (tableDetails.get("showAllRows") == null || !((Boolean) tableDetails.get("showAllRows"))) //No I18N
                        {
                            orderByClause = tableDetails.get("ORDERBY") != null ? " ORDER BY " + (String)tableDetails.get("ORDERBY") : "";//No i18N
                            limit = tableDetails.get("LIMIT") != null ? (String)tableDetails.get("LIMIT") : "";//NO I18N
                        }
                        if (isGraph) {
                            String graphtype = (String) (tableDetails).get("GRAPHTYPE");
                            if (!(graphtype.equals("LINE") || graphtype.equals("STACKAREA"))) { //No I18N
                                isGraph=false;
                            }
                            orderByClause = tableDetails.get("ORDERBY") != null ? (" ORDER BY " + String.valueOf(tableDetails.get("ORDERBY"))) : ""; //No I18N
                            limit = tableDetails.get("LIMIT") != null ? String.valueOf(tableDetails.get("LIMIT")) : ""; //No I18N
                        }
                    }
                    if (isString) {
                        if (tableDetails != null) {
                            if (((String) tableDetails.get("CHILD-TYPE")) != null && !((String) tableDetails.get("CHILD-TYPE")).trim().equals("")) { //No I18N
                                querysuffix = " RESOURCEID in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ") and COLLECTIONTIME in(" + ((StringBuffer) tableDetails.get("QUERY-CONDITION")).toString() + ")"; //No I18N
                                query.append("select " + attList + ",RESOURCEID from " + tableName + " where " + querysuffix + " group by RESOURCEID," + groupByAttrs); //No I18N
                            } else {
                                if (!(periodicity.equals("0"))) //No I18N
                                {
                                    query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME in (select max(COLLECTIONTIME) from " + tableName + " where RESOURCEID  in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ") and  COLLECTIONTIME < " + ((Long) timeProp.get("ENDTIME")) + " group by RESOURCEID)" + appendAnd + querysuffix); //No I18N
                                } else {
                                    query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME=" + collectiontime + appendAnd + querysuffix); //No I18N
                                }
                                query.append(appendgroupBy);
                            }
                        } else {
                            if (!(periodicity.equals("0"))) //No I18N
                            {
                                query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME=(select max(COLLECTIONTIME) from " + tableName + " where RESOURCEID=" + resourceid + " and COLLECTIONTIME < " + ((Long) timeProp.get("ENDTIME")) + ")" + appendAnd + querysuffix); //No I18N

                            } else {
                                query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME=(select max(COLLECTIONTIME) from " + tableName + " where RESOURCEID=" + resourceid + ")" + appendAnd + querysuffix);//No I18N
                            }
                            query.append(appendgroupBy);
                        }
                    } else if (isGraph) {
                        if (!granularity.equals("PolledData")) {
                            String aggregateValue = ("(CEILING(COLLECTIONTIME/(" + Integer.parseInt(granularity) + "*60*1000))*" + (Integer.parseInt(granularity) + "*60*1000" + ")"));//No I18N
                            query.append("select " + attList + "," + aggregateValue + "as COLLECTIONTIME  " + appendtoQuery + tableName + " ");//No I18N
                            query.append("where " + colTimeRange + appendAnd + querysuffix);//No I18N
                            if(tableDetails == null){
                                query.append(" group by " + aggregateValue);//No I18N
                            } else {
                                query.append(appendgroupBy + "," + aggregateValue);//No I18N
                            }
                        } else {
                            query.append("select " + attList + ",COLLECTIONTIME" + appendtoQuery + tableName + " ");//No I18N
                            query.append("where " + colTimeRange + appendAnd + querysuffix);//No I18N
                        }
                    } else if (periodicity.equals("0") && granularity.equals("PolledData")) { //No I18N
                        if (tableDetails != null && (((String) tableDetails.get("CHILD-TYPE")) != null) && !((String) tableDetails.get("CHILD-TYPE")).trim().equals("")) {//No I18N
                            querysuffix = " RESOURCEID in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ") and COLLECTIONTIME in(" + ((StringBuffer) tableDetails.get("QUERY-CONDITION")).toString() + ")";//No I18N
                            appendtoQuery = ",RESOURCEID from ";//No I18N
                            query.append("select " + attList + appendtoQuery + tableName + " where " + querysuffix);//No I18N
                            query.append("group by RESOURCEID," + groupByAttrs);//No I18N
                        } else {
                            query.append("select " + attList + appendtoQuery + tableName + " ");//No I18N
                            query.append("where COLLECTIONTIME=" + collectiontime + appendAnd + querysuffix);//No I18N
                            query.append(appendgroupBy);
                        }
                    } else {
                        query.append("select " + attList + appendtoQuery + tableName + " ");//No I18N
                        query.append("where " + colTimeRange + appendAnd + querysuffix+appendgroupBy);//No I18N
                    }
                    if (DBQueryUtil.getDBType().equals("mssql")) {//NO i18N
                        if (!limit.trim().equals("")) {
                            query.insert(0, "select TOP " + limit + " * from (");//NO I18N
                            query.append(") "+"tmpTable ");//NO I18N
                        }
                        if(!orderByClause.trim().equals("")){//NO I18N
                            query.append(orderByClause);//NO I18N
                        }
                    }
                    else{
                        if(!orderByClause.trim().equals("")){//NO I18N
                            query.append(orderByClause);//NO I18N
                        }
                        if (!limit.trim().equals("")) {
                            query.append(" LIMIT " + limit);//No I18N
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return query.toString();
    }
    
    public static String getQueryforDCAttr(String resourceid, String tableName, Properties timeProp,
            String periodicity, String granularity, long collectiontime, HashMap<String, String> queryforAttr) {
        StringBuffer query = new StringBuffer(""); 
        try {
            String colTimeRange = " COLLECTIONTIME<" + (Long) timeProp.get("ENDTIME") + " and COLLECTIONTIME>" + (Long) timeProp.get("STARTTIME"); //No I18N
            String querysuffix = " RESOURCEID=" + resourceid; //No I18N
            String appendtoQuery = " from "; //No I18N
            String appendAnd = " and ";
            if (queryforAttr != null && !queryforAttr.isEmpty()) {
                for (String key : queryforAttr.keySet()) {
                    if (DifferentialPollingUtil.getLastCollectedTime(resourceid, key) > 0) {
                        collectiontime = DifferentialPollingUtil.getLastCollectedTime(resourceid, key);
                    }
                    if(!(queryforAttr.get(key).trim().equals(""))){
                        if ((periodicity.equals("0") && granularity.equals("PolledData")) || periodicity.equals("0")) { //No I18N
                            query.append("select " + queryforAttr.get(key) + appendtoQuery + tableName + " ");//No I18N
                            query.append("where COLLECTIONTIME=" + collectiontime + appendAnd + querysuffix);//No I18N
                        } else {
                            query.append("select " + queryforAttr.get(key) + appendtoQuery + tableName + " ");//No I18N
                            query.append("where " + colTimeRange + appendAnd + querysuffix);//No I18N
                        }
                    }
                }
            }
        }catch(Exception ex){
            AMLog.debug("ConfMonitorUtil :  exception occur in getting query for DC attriutes: "+ex.getMessage());
        }
        return query.toString();
    }

    public static Properties getAttributeListAvailable(int resourceid, ArrayList attListInpxtables, ArrayList attributesinTab,
            ArrayList stringAttributesList, ArrayList graphAttributesList, String periodicity, String granularity,
            HashMap graphProperties, String tablePrefix, boolean isConfiguration, String aggregateFunction) {
        return getAttributeListAvailable(resourceid, attListInpxtables, attributesinTab, stringAttributesList, graphAttributesList, periodicity, granularity, graphProperties, tablePrefix, isConfiguration, aggregateFunction, null, null);
    }

    public static Properties getAttributeListAvailable(int resourceid, ArrayList attListInpxtables, ArrayList attributesinTab,
            ArrayList stringAttributesList, ArrayList graphAttributesList, String periodicity, String granularity,
            HashMap graphProperties, String tablePrefix, boolean isConfiguration, String aggregateFunction, HashMap<String, String> attrIDWithDC, HashMap<String, String> queryForAttrWithDC) {
        Properties attListAvailable = new Properties();
        StringBuffer nAttributes = new StringBuffer();
        StringBuffer sAttributes = new StringBuffer();
        StringBuffer gAttributes = new StringBuffer();
        StringBuffer groupByNumAtts = new StringBuffer();
        StringBuffer groupByStrAtts = new StringBuffer();
        StringBuffer groupByGraphAtts = new StringBuffer();
        String tempPeriodicity = periodicity;
        List attListInPrefixTables = null;
        if (attListInpxtables != null) {
            attListInPrefixTables = new CopyOnWriteArrayList(attListInpxtables);
        }
        if (!isConfiguration) {
            if (attListInPrefixTables != null) {
                Iterator it = attListInPrefixTables.iterator();
                if (graphProperties != null) {
                    if (((String) graphProperties.get("GRAPHTYPE")).equals("LINE")) {
                        tempPeriodicity = "0";
                    }
                } else {
                    tempPeriodicity = "0";
                }
                if (!granularity.equals("PolledData")) {
                    tempPeriodicity = "-0";
                }
                String specialChar = getSpecialCharToAppend();
                while (it.hasNext()) {
                    try {
                        String attributename = (String) it.next();
                        if(attrIDWithDC != null && !attrIDWithDC.isEmpty()){
                            appendAttribute(resourceid, attributesinTab, attributename, nAttributes, periodicity, granularity, tablePrefix, specialChar, aggregateFunction, groupByNumAtts,attrIDWithDC,queryForAttrWithDC);
                        }else {
                            appendAttribute(resourceid, attributesinTab, attributename, nAttributes, periodicity, granularity, tablePrefix, specialChar, aggregateFunction, groupByNumAtts);
                        }
                        if(attrIDWithDC != null && !attrIDWithDC.isEmpty()){
                            appendAttribute(resourceid, stringAttributesList, attributename, sAttributes, "0", "PolledData", tablePrefix, specialChar, aggregateFunction, groupByStrAtts,attrIDWithDC,queryForAttrWithDC);
                        }else {
                            appendAttribute(resourceid, stringAttributesList, attributename, sAttributes, "0", "PolledData", tablePrefix, specialChar, aggregateFunction, groupByStrAtts);
                        }
                        appendAttribute(resourceid, graphAttributesList, attributename, gAttributes, tempPeriodicity, granularity, tablePrefix, specialChar, aggregateFunction, groupByGraphAtts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                attListAvailable.setProperty("NUMERIC", nAttributes.toString());
                attListAvailable.setProperty("STRING", sAttributes.toString());
                attListAvailable.setProperty("GRAPH", gAttributes.toString());
                attListAvailable.setProperty("GROUPBY-NUMERIC", groupByNumAtts.toString());
                attListAvailable.setProperty("GROUPBY-STRING", groupByStrAtts.toString());
                attListAvailable.setProperty("GROUPBY-GRAPH", groupByGraphAtts.toString());
            }
        } else {
            Iterator it = attributesinTab.iterator();
            while (it.hasNext()) {
                try {
                    String attributename = (String) it.next();
                    if (sAttributes.length() > 0) {
                        sAttributes.append(",");
                    }
                    sAttributes.append(attributename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            attListAvailable.setProperty("CONFIG", sAttributes.toString());
        }
        return attListAvailable;
    }

}
