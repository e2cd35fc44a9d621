package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.util.UserScopeUtil;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.adm.discovery.ApplicationProtocolListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds data-collection properties for discovered applications, checks their credentials and
 * queues deep discovery. The WMI, CLI and SNMP credential lists belong to the instance and are
 * only ever appended to, so repeated lookups on one instance pile up entries.
 */
public class DiscoveryUtil
{
    CredentialManagerUtil credUtil = new CredentialManagerUtil();
    ADMUtil admUtil = new ADMUtil();
    AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
    HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
    ArrayList<Properties> wmiCredListWithProperties = new ArrayList<Properties>();
    ArrayList<Properties> cliCredListWithProperties = new ArrayList<Properties>();
    ArrayList<Properties> snmpCredListWithProperties = new ArrayList<Properties>();
    
        
    /**
     * Returns dcProps with credentialPassed "false" unless the collector's CheckAuthentication
     * reports passed. Any exception is printed and the partly filled dcProps is returned.
     */
    public Properties getDcPropsForApplicationsWithoutCredentialManager(Properties props,String credentialListAsString,Map<String, String> hostCredentials){
        String type = props.getProperty("TYPE");
        String port = props.getProperty("PORT");
        String ipAddress = props.getProperty("IPADDRESS");
        boolean isPreConfMon = false;
        Properties authResult=new Properties();
        Properties dcProps = new Properties();
        dcProps.setProperty("credentialPassed", "false");
        try{
            String typeAsPerCredentialDetails = admUtil.getResourceTypeForPreConf(type);
            isPreConfMon = preConfMap.containsKey(typeAsPerCredentialDetails);
            long resID=-1;
            String monitorResourceId = props.getProperty("monitorResourceId");
                
            if (monitorResourceId != null) {
               resID=Long.parseLong(monitorResourceId); 
            }
            // -1 means no monitorResourceId was given, so the caller gets only
            // credentialPassed=false and nothing is authenticated.
            if(resID == -1){
              return dcProps;  
            }
            dcProps.put("resID",resID+"");
            dcProps.put("id",resID+"");
            // Copied after resID and id are set, so same-named keys from props replace them. The
            // keys set after this line replace their counterparts from props.
            dcProps.putAll(props);
            dcProps.put("CREDENTIALTYPE",type);
            dcProps.put("resourceType",type);
            // The same port is stored under three casings so that a lookup by any of these keys
            // finds it.
            dcProps.put("Port", props.getProperty("PORT"));
            dcProps.put("port", props.getProperty("PORT"));
            dcProps.put("PORT", props.getProperty("PORT"));
            dcProps.put("typeAsPerCredentialDetails",typeAsPerCredentialDetails);
            dcProps.setProperty("HOST",ipAddress);
            dcProps.setProperty("IPADDRESS",ipAddress);
            dcProps.setProperty("isFromDiscovery","true");
            // Stored as a Long, not a String, so getProperty returns null for it. Read it with
            // get().
            dcProps.put("sourceHostResID",resID);
            dcProps.put("username",hostCredentials.get("username"));
            dcProps.put("UserName",hostCredentials.get("username"));
            String password = UserScopeUtil.decrypteUserToken(hostCredentials.get("password"),UserScopeUtil.SERVICE_DETAILS.OPM);
            // Password keys are set only when decryption yields a value.
            if (password != null) {
                dcProps.put("password",password);
                dcProps.put("Password",password);
            }
            if(isPreConfMon){
                // Adds dcClassName, names, poll interval and host taken from the
                // preconfigured-monitor mapping. Keys already present, such as displayName, are
                // overwritten.
                dcProps.putAll(getDCPropsForPreConfMoniter(dcProps));
                String dcClassName = (String) dcProps.getProperty("dcClassName");
                AMDCInf dcClass = (AMDCInf)Class.forName(dcClassName).newInstance();
                authResult = dcClass.CheckAuthentication(dcProps);
                AMLog.logDiscoveryInfo("ResourceId:"+resID+" preConf:: authResult ::"+ authResult);
                String result = authResult.getProperty("authentication");
                if( "passed".equalsIgnoreCase(result)){
                    boolean isInstanceOfApplicationProtocolListener = dcClass instanceof ApplicationProtocolListener;
                    // Must be set before the call below, which casts it back to boolean.
                    dcProps.put("isInstanceOfApplicationProtocolListener",isInstanceOfApplicationProtocolListener);
                    updateCredentialAndStartDeepDiscovery(dcProps,authResult,dcClassName);
                    dcProps.setProperty("credentialPassed", "true");
                }
            }else{
                // Non-preconfigured monitors take their properties from the topology node for this
                // IP, and their collector class from the DCClass of the type description.
                Node node = getNodeObjectFromIP(props.getProperty("IPADDRESS"));
                dcProps.putAll(getMonitorPropertiesFromNode((node)));
                dcProps.put("isConfMon","true");
                Properties confProps = ConfMonitorConfiguration.getInstance().getTypeDescription(type);
                String dcClassName = (String)confProps.getProperty("DCClass");
                AMLog.logDiscoveryInfo("dcClass for ipAddress "+ipAddress+" resourceType: "+ type +" is: "+dcClassName);
                CustomDCInf amdc = (CustomDCInf)Class.forName(dcClassName).newInstance();
                authResult = amdc.CheckAuthentication(dcProps);
                AMLog.logDiscoveryInfo("ResourceId:"+resID+" ConfMon:: authResult ::"+ authResult);
                if(authResult.getProperty("authentication").equals("passed")){
                    boolean isInstanceOfApplicationProtocolListener = amdc instanceof ApplicationProtocolListener;
                    dcProps.put("isInstanceOfApplicationProtocolListener",isInstanceOfApplicationProtocolListener);
                    updateCredentialAndStartDeepDiscovery(dcProps,authResult,dcClassName);
                    dcProps.setProperty("credentialPassed", "true");
                }
            }
        
            }
        catch (Exception e) {
            e.printStackTrace();
        }
        return dcProps;
    }
    
    /**
     * Maps the credential to the resource. If the auth result carries DeepDiscoveryProps, or the
     * collector is an ApplicationProtocolListener, it collects connection details and queues them
     * for ADM discovery. Expects "resID" as a numeric string.
     */
    public void updateCredentialAndStartDeepDiscovery(Properties dcProps,Properties authResult,String dcClassName){
        try {
            dcProps.setProperty("credentialPassed", "true");
            int resID = Integer.parseInt(dcProps.getProperty("resID"));
            // A missing CREDENTIALID becomes -1 and is still mapped to the resource.
            long cID = new Long(dcProps.getProperty("CREDENTIALID","-1")).longValue();
            long discoveryId=-1;
            if(dcProps.containsKey("discoveryID")){
                // discoveryID must be stored as a Long object. A String value throws
                // ClassCastException, which lands in the outer catch and skips the credential
                // mapping and all deep discovery below.
                discoveryId=(Long)dcProps.get("discoveryID");
            }
            credUtil.addToCredentialToResourceMap(cID,resID);
            ArrayList rID= new ArrayList();
            rID.add(resID);
            AMLog.logDiscoveryInfo("update credential >>Id" + cID + "of type " + dcProps.getProperty("typeAsPerCredentialDetails") + " for resource >>" + resID);
            // The caller must have put this flag as a Boolean. If it is absent, unboxing throws
            // and nothing below runs.
            boolean isInstanceOfApplicationProtocolListener = (boolean)dcProps.get("isInstanceOfApplicationProtocolListener");
            // if it returns the deep discovery props, then it should start the deep discovery
            if(authResult.containsKey("DeepDiscoveryProps") || isInstanceOfApplicationProtocolListener){
                Map<String, Map<String, List<Map<String, String>>>> connDetails = null;
                // DeepDiscoveryProps from the auth result wins over the listener path. Within it,
                // JDBCConnectionUrl is checked before JDBCConnectionDetails.
                if(authResult.containsKey("DeepDiscoveryProps")){
                Properties deepDisc = (Properties) authResult.get("DeepDiscoveryProps");
                dcProps.put("DeepDiscoveryProps",deepDisc);
                    if(deepDisc.containsKey("JDBCConnectionUrl")){
                     connDetails = getJDBCConnectionDetailsFromUrl(dcProps);
                 }else if(deepDisc.containsKey("JDBCConnectionDetails")){
                     connDetails = getJDBCConnectionDetailsAsRequiredFormat(dcProps);
                 }
                    
                } else if(isInstanceOfApplicationProtocolListener) {
                    boolean isConfMon = Boolean.valueOf(dcProps.getProperty("isConfMon", "false"));
                    
                    try {
                        // isConfMon picks which collector interface to cast to, matching how the
                        // class was loaded during authentication. A fresh instance is created
                        // here.
                        if (isConfMon) {
                            CustomDCInf dcClass = (CustomDCInf) Class.forName(dcClassName).newInstance();
                            connDetails = ((ApplicationProtocolListener) dcClass).getConnectionDetails(dcProps);
                        }else{
                            AMDCInf dcClass = (AMDCInf) Class.forName(dcClassName).newInstance();
                            connDetails = ((ApplicationProtocolListener) dcClass).getConnectionDetails(dcProps);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                    
                }
                    AMLog.logDiscoveryInfo("discoveryId:"+discoveryId+" connection details received from datacollector:" + connDetails);
                    // Only a non-empty set of connections is queued.
                    if(!connDetails.isEmpty()){
                        Map argsMap = new HashMap();
                        argsMap.put("connections",connDetails);
                        argsMap.put("sourceHostResourceId",dcProps.get("sourceHostResID"));
                        argsMap.put("sourceIp",dcProps.getProperty("IPADDRESS"));
                        argsMap.put("sourcePort",dcProps.getProperty("PORT"));
                        argsMap.put("sourceType",dcProps.getProperty("CREDENTIALTYPE"));
                        argsMap.put("sourceAppId",resID);
                        argsMap.put("discoveryID",discoveryId);
                        synctable.addToADMDiscoveryInfo(argsMap);
                    }
                
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Builds the extra properties a preconfigured monitor needs. Names stay "" when the resource
     * row is missing. Authentication is off and the poll interval is fixed at 300. On failure the
     * result may be empty or only partly filled.
     */
    public Properties getDCPropsForPreConfMoniter(Properties propstoGetPreConfMonDcProps){
        Properties credProps = new Properties();
        try {
            String type = propstoGetPreConfMonDcProps.getProperty("CREDENTIALTYPE");
                // resID must be held as a String here, as the caller stores it.
                int resID =Integer.parseInt((String)propstoGetPreConfMonDcProps.get("resID"));
                String resName = "";
                String dispName = "";
                String pretype = admUtil.getResourceTypeForPreConf(type);
                String dcClassName=credUtil.populateClassMap().get(pretype).toString();
                Properties nameProps = getResNameAndDispName(resID);
                if(nameProps.get("DISPLAYNAME")!=null){
                    dispName = nameProps.get("DISPLAYNAME").toString();
                }
                if(nameProps.get("RESOURCENAME")!=null){
                    resName = nameProps.get("RESOURCENAME").toString();
                }
                credProps.put("dcClassName",dcClassName);
                credProps.put("id",resID);
                credProps.put("authEnabled","false");
                credProps.put("pollinterval","300");
                credProps.put("displayname",dispName);
                credProps.put("displayName",dispName);
                credProps.put("DISPLAYNAME",dispName);
                credProps.put("givenhost",propstoGetPreConfMonDcProps.getProperty("HOST"));
                credProps.put("name",resName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return credProps;
    }
    
    /**
     * type is split on "','", so "SSH','TELNET" gives SSH and TELNET. A null type becomes the
     * single value "null". Credential IDs are comma separated and trimmed. If any ID is not
     * numeric, the whole query fails and an empty list is returned.
     */
    public ArrayList getNonDeviceCredentials(String type, String credentialListAsString){
        ArrayList nonDeviceCredentials = new ArrayList();
        String[] types = String.valueOf(type).split("','", -1);
        String[] credentialIds = credentialListAsString != null ? credentialListAsString.split(",") : new String[0];
        String nonDeviceCredentialQuery = "select CM.CREDENTIALID, NAME, TYPE, CREDENTIALVALUES from CREDENTIALMANAGER CM left join CREDENTIALDETAILS CD on CM.CREDENTIALID=CD.CREDENTIALID where type in ("+getPlaceholders(types.length)+") and CM.CREDENTIALID in ("+getPlaceholders(credentialIds.length)+")";
        AMLog.logDiscoveryInfo("Getting nonDeviceCredentials query::"+nonDeviceCredentialQuery+" type::"+type+" credentialIds::"+credentialListAsString);
        // With no credential IDs the query is never run and the list stays empty.
        if(credentialListAsString!= null && !credentialListAsString.equals("")){
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
                ps = AMConnectionPool.getPreparedStatement(nonDeviceCredentialQuery);
                int index = 1;
                // Binding order must match the query: all types first, then all IDs.
                for (String credType : types) {
                    ps.setString(index++, credType);
                }
                for (String credentialId : credentialIds) {
                    ps.setLong(index++, Long.parseLong(credentialId.trim()));
                }
                rs = AMConnectionPool.executeQuery(ps);
                // Also fills the per-type credential lists of this instance.
                addCredentialDetails(rs, nonDeviceCredentials);
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return nonDeviceCredentials;
    }
    
    /**
     * Returns empty Properties when no row matches or the query fails.
     */
    public Properties getResNameAndDispName(long resID){
        ResultSet rs =null;
        Properties props = new Properties();
        try{
                String query = "select RESOURCENAME,DISPLAYNAME from AM_ManagedObject where RESOURCEID="+resID;
                rs = AMConnectionPool.executeQueryStmt(query);
                if(rs.next()){
                    props.put("RESOURCENAME",rs.getString("RESOURCENAME"));
                    props.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }finally{
                if (rs != null) {
                    try{
                        rs.close();
                    }catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        return props;
    }
    
    /**
     * Only resources in the SYS group match. Returns "" when none does.
     */
    public String getResourceTypeForDeviceName(String deviceName){
        PreparedStatement ps = null;
        String query="";
        String type = "";
        ResultSet rs = null;
        try{
            query = "select TYPE from AM_ManagedObject mo join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE where RESOURCENAME= ? and RESOURCEGROUP ='SYS'";
            
            ps=AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, deviceName);
            rs= AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                type = rs.getString("TYPE");
            }
        }catch(Exception e){
           e.printStackTrace(); 
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return type;
    }
    
    /**
     * A count of 3 gives "?,?,?". A count of 0 gives "".
     */
    private static String getPlaceholders(int count){
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }
        return placeholders.toString();
    }
    
    public ArrayList getCredentialDetailsAsListOfProperties(String query){
        ArrayList credentialListWithProperties = new ArrayList();
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            addCredentialDetails(rs, credentialListWithProperties);
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return credentialListWithProperties;
    }
    
    /**
     * Each row becomes one Properties built from its CREDENTIALVALUES JSON array. It goes into the
     * given list and into at most one per-type list. SNMP credentials get PORT 161, which replaces
     * any PORT from their values.
     */
    private void addCredentialDetails(ResultSet rs, ArrayList credentialListWithProperties) throws Exception{
            while(rs.next()){
                String credentialName = rs.getString("NAME");
                Properties credentialProperties = getJSONArrayAsProperties(new JSONArray(rs.getString("CREDENTIALVALUES")));
                String credentialID = rs.getLong("CREDENTIALID") + "";
                credentialProperties.setProperty("CREDENTIALNAME", credentialName);
                credentialProperties.setProperty("CREDENTIALID", credentialID);
                String credType = rs.getString("TYPE");
                credentialProperties.setProperty("CREDENTIALTYPE", credType);
                if("WMI".equalsIgnoreCase(credType)){
                    wmiCredListWithProperties.add(credentialProperties);
                }
                if("TELNET".equalsIgnoreCase(credType) || "SSH".equalsIgnoreCase(credType)){
                    cliCredListWithProperties.add(credentialProperties);
                }
                if("SNMP v1v2".equalsIgnoreCase(credType) || "SNMP v3".equalsIgnoreCase(credType)){
                    credentialProperties.setProperty("PORT", "161");
                    snmpCredListWithProperties.add(credentialProperties);
                }
                credentialListWithProperties.add(credentialProperties);
            }  
    }
    
    /**
     * Returns the instance's own list, which later lookups keep appending to.
     */
    public ArrayList getSnmpCredListWithProperties() {
        return snmpCredListWithProperties;
        }
            
    /**
     * A row that fails to parse is printed and skipped, and later rows are still read. A later row
     * with the same rowName overwrites an earlier one. Password rows are decrypted. A checkbox is
     * "true" only when checked equals "checked", ignoring case.
     */
    public Properties getJSONArrayAsProperties(JSONArray credentialValues){
        Properties credentialProps = new Properties();
        for (int i = 0; i < credentialValues.length(); i++) {
            try{
                JSONObject jsonObjectValue = credentialValues.getJSONObject(i);
                String rowType = jsonObjectValue.getString("rowType");
                String rowName = "";
                String rowValue = "";
                if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("valueToShow");
                    if ("password".equalsIgnoreCase(rowType)) {
                        rowValue = CredentialManagerUtil.decryptString(rowValue);
                    }
                }
                if ("checkbox".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked") ? "true" : "false";
                }
                if ("radio".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("radioSelected");
                }
                if ("dropdown".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("dropDownSelected");
                }
                if ("textarea".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("valueToShow");
                }
                credentialProps.setProperty(rowName, rowValue);
                
            }catch(Exception ex){
                   ex.printStackTrace(); 
            }
        }
        return credentialProps;
    }
     
    /**
     * Each value is split on commas, so {"SSH":"22,2222"} maps SSH to ["22","2222"]. Entries stay
     * strings and are not trimmed. If one type fails, the types already read are kept.
     */
    public Map<String,ArrayList> storePortsInMapAndGetMap(JSONObject portsList){
        Map<String,ArrayList> portsMap= new HashMap<String,ArrayList>();
        try{
            Iterator individualPorts = portsList.keys();
            while(individualPorts.hasNext()){
                String typeName = (String) individualPorts.next();
                Object portsValue= portsList.get(typeName);
                ArrayList portListForType = new ArrayList( Arrays.asList(portsValue.toString().split(",")));
                portsMap.put(typeName, portListForType);
            } 
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        return portsMap;
    }

    /**
     * Inserts an interface row with id "IF-" plus the IP and the literal string "NULL" in the last
     * column. Returns false only for an SQLException while binding or executing.
     */
    public boolean addDefaultInterface(String deviceName, String ipAddress,String netMask)
    {
        String psForIPAddress = new String("insert into IpAddress  values (?,?,?,?)");
        PreparedStatement ps=null;
        boolean retValue = true;
        try {
            ps=AMConnectionPool.getPreparedStatement(psForIPAddress);
            
            try
            {
                ps.setString(1,"IF-"+ipAddress);
                ps.setString(2,ipAddress);
                ps.setString(3,getParentNetwork(ipAddress,netMask));
                ps.setString(4,"NULL");
                ps.executeUpdate();
            }
            catch(SQLException sqle)
            {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for IpAddress:") + sqle,sqle);
                retValue = false;
            }
            finally
                {
                    try{
                        if(ps!=null)
                            ps.close();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return retValue;
    }
    
    public String getParentNetwork(String ipAddress, String netmask)
    {
        String []ipBits = ipAddress.split("\\.");
        String []netmaskBits = netmask.split("\\.");
        int []parentNetBits = new int[4];
        for(int i=0;i<4;i++)
        {
            parentNetBits[i] = Integer.parseInt(ipBits[i]) & Integer.parseInt(netmaskBits[i]);
        }
        return (parentNetBits[0] +"."+ parentNetBits[1] +"."+ parentNetBits[2] +"."+parentNetBits[3]);
    }
    
    public Properties getDcProps(Node addedNode,String deviceName){
        Properties dcProps = new Properties();
        String displayName = ((addedNode).getDisplayName());
        return getDcProps(displayName,deviceName);
    }
    
    /**
     * Properties for host data collection through ScheduleHostDataCollection. A null displayName
     * or deviceName makes setProperty throw. That is caught, and the properties set up to that
     * point are returned.
     */
    public Properties getDcProps(String displayName,String deviceName){
        Properties dcProps = new Properties();
        try {
            dcProps.setProperty("DISPLAYNAME", displayName);
            dcProps.setProperty("displayname", displayName);
            dcProps.setProperty("displayName", displayName);
            dcProps.setProperty("HOST", deviceName);
            dcProps.setProperty("name", deviceName);
            dcProps.setProperty("givenhost", deviceName);
            dcProps.setProperty("dcClassName", "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dcProps;
    }
    
    /**
     * SNMP version defaults to v2 and community to public. v3 is normalised to "V3" and uses
     * userName and contextName instead of a community. A null name, snmpport, userName or
     * contextName makes setProperty throw, and this method does not catch that.
     */
    public Properties getPropertiesAsRequiredForHostDataCollection(Node node, long resourceID) {
        Properties nodeProperties = node.getProperties();
        Properties dcProps = new Properties();
        String name = nodeProperties.getProperty("name");
        String type = nodeProperties.getProperty("type");
        String displayName = nodeProperties.getProperty("displayName", name);
        dcProps.setProperty("name", name);
        dcProps.setProperty("DISPLAYNAME", displayName);
        String snmpVersion = nodeProperties.getProperty("version","v2");
        dcProps.setProperty("id", resourceID+"");
        dcProps.setProperty("MODE", "SNMP");
        dcProps.setProperty("SNMPVERSION",snmpVersion);
        dcProps.setProperty("SNMPPORT", nodeProperties.getProperty("snmpport"));
        dcProps.setProperty("os", type);
        if(!"v3".equalsIgnoreCase(snmpVersion)) {
        dcProps.setProperty("SNMPCOMMUNITY", nodeProperties.getProperty("community","public"));
        }
        else
        {
            dcProps.setProperty("SNMPVERSION", "V3");
            dcProps.setProperty("SNMPUserName", nodeProperties.getProperty("userName"));
            dcProps.setProperty("contextName", nodeProperties.getProperty("contextName"));
            dcProps.putAll(dcProps);
        }
        return dcProps;
    }
    
    /**
     * Returns "" when there is no row or discoveryID is not numeric.
     */
    public String getMessageForThisDiscoveryID(String discoveryID){
        String msg ="";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select SCANSUMMARY from discoveryscandetails where discoveryid=?");
            ps.setLong(1, Long.parseLong(discoveryID));
            rs = ps.executeQuery();
            if(rs.next()){
                msg = rs.getString("SCANSUMMARY");
            }            
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);        
        }
        return msg;
    }
    
    /**
     * Returns "" when there is no row or discoveryId is not numeric.
     */
    public String getDiscoveryNameForDiscId(String discoveryId){
        String discoveryName ="";
            String query =null;
            ResultSet rs = null;
            PreparedStatement ps = null;
        try {
                
            ps = AMConnectionPool.getPreparedStatement("select DISCOVERYNAME from DISCOVERYINFO where DISCOVERYID=?");
            ps.setLong(1,Long.parseLong(discoveryId));
            rs = ps.executeQuery();
            if(rs.next()){
                discoveryName=rs.getString("DISCOVERYNAME");
            }           
        } catch (Exception e1) {
            e1.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return discoveryName;
    }

}
