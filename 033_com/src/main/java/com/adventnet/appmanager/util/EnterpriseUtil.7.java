package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.URI;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.appmanager.comm.NVPair;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterpriseUtil {

    /**
     * "N.A" marks an admin host or port that has not been set.
     */
    private static String ADMIN_HOST="N.A";
    private static String ADMIN_PORT="N.A";

    /** To check managed server or not
     *
     */
    public static boolean isManagedServer=false;

    /** To check admin server or not
     *
     */
    public static boolean isAdminServer=false;

    /**
     * Check if key may contain any sensitive data while sending the key to Admin Server
     *
     */
    private static String regex="(token|Token|Key|key|Password|password|pwd)";

    private static List<String> missingAlertMonitorResourceId = new ArrayList<String>();

    private static List<Timer> timerList = new ArrayList<Timer>();

    public static String maxId= START_RESID_RANGE;

    private static List<String> misMatchAlertQueryList=new ArrayList<String>();

    /**
     * A new list is built on every call, so a caller may change it without affecting other
     * callers.
     */
    public static List<String> getQuickSyncTableList()
    {
        List tableList =new ArrayList();


        tableList.add("AM_ManagedObject");
        tableList.add("ExternalDeviceInterfaceDetails");
        tableList.add("ExternalDeviceDetails");
        tableList.add("AM_AssociatedExtDevices");
        tableList.add("AM_ManagedResourceType");
        tableList.add("AM_GMapCountryCoord");
        tableList.add("AM_GMapCountryResourceRel");
        tableList.add("AM_PARENTCHILDMAPPER");
        tableList.add("AM_RBMAGENTDATA");
        tableList.add("AM_RESOURCE_AGENT_MAPPING");

        tableList.add("AM_EUM_PARENTCHILD_MAPPING");

        tableList.add("AM_CAM_DC_ATTRIBUTES");
        tableList.add("AM_CAM_DC_GROUPS");
        tableList.add("AM_CAM_SCREEN");

        tableList.add("AM_ArchiverCAMConfig");

        tableList.add("ANNOTATION");

        //sending alerts via quick sync
        tableList.add("Alert");
        //sending events via quick sync
        tableList.add("Event");

        tableList.add("DISCOVERYINFO");
        tableList.add("DISCOVERYSCANDETAILS");
        tableList.add("ADMDISCOVERYINFO");
        tableList.add("DISCOVERYTOCREDENTIALMAPPING");
        tableList.add("DISCOVEREDDEVICESINFO");
        tableList.add("DISCOVEREDSERVICESINFO");

        tableList.add("DIAGNOSTICSALERT");
        tableList.add("DIAGNOSTICSEVENT");
        tableList.add("DIAGNOSTICSANNOTATION");

        tableList.add("AM_ATTRIBUTES");
        tableList.add("AM_HOLISTICAPPLICATION");
        tableList.add("AM_HOLISTICAPPLICATION_EXT");

        tableList.add("AM_RESOURCEPOOL_ARGS");

        return tableList;
    }

    public static List<String> getNormalSyncTableList()
    {
        List tableList =new ArrayList();


        tableList.add("AM_MO_DowntimeData");
        tableList.add("AM_HEALTH_ALERTDATA");

        tableList.add("AM_HOSTINFO");
        tableList.add("AM_MinMaxAvgData");
        tableList.add("AM_ManagedObjectHistoryData");
        tableList.add("AM_EventHistoryData");
        tableList.add("AM_MONITOR_DEBUG_INFO");

        tableList.add("AM_CONFIGURATION_INFO");

        tableList.add("AM_MYSQL_CONFIGURATION_INFO");

        tableList.add("AM_UnManagedNodes");
        tableList.add("AM_MONITOR_TYPES");
        tableList.add("AM_ArchiverConfig");
        tableList.add("AM_ARCHIVERCONFIG_EXTN");
        tableList.add("AM_RBMDATA");

        tableList.add("AM_EUMAGENT_DOWNTIMEDATA");

        tableList.add("AM_MYFIELDS_LABELDATA");
        tableList.add("AM_MYFIELDS_LISTDATA");
        tableList.add("AM_MYFIELDS_TEXTDATA");
        tableList.add("AM_MYFIELDS_ENTITYDATA");
        tableList.add("AM_VM_GUESTOSMAPPING");
        tableList.add("AM_Amazon_EC2InstanceOSMAPPING");

        return tableList;
    }



    public static List<String> getReportTableList()
    {
        List tableList =new ArrayList();
        ResultSet rs=null;

        try{
           // The configuration-info tables are left out even when archiving or reports are enabled
           // for them.
           String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";
           rs=AMConnectionPool.executeQueryStmt(sql);
           // Any failure returns the names collected so far, possibly an empty list.
           while(rs.next())
             {
                 tableList.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
             }
        }
        catch(Exception e)
        {
            e.printStackTrace();

            AMLog.debug("TableDetailUtil.getReportTableList(): Exception " + e.getMessage());
        }
         finally
        {
            if(rs!=null)
                AMConnectionPool.closeStatement(rs);
        }
        return tableList;
    }


    public static boolean insertAdminSyncKey(String keyString)
    {
        boolean ret = false;
        PreparedStatement preparedStmt=null;
        try
        {
            // A null key returns false without touching the stored key.
            if(keyString != null)
            {
                // ENCODEKEY is loaded from the database on first need and kept in Constants for
                // later calls.
                if(Constants.ENCODEKEY == null) {
                    AMLog.logSyncDebug("EnterpriseUtil :: insertAdminSyncKey() :: Constants.ENCODEKEY key value is null, so fetching value from DB");
                    Constants.ENCODEKEY = com.adventnet.appmanager.util.ReportUtil.getValueForReport("tuc334#$","RESOURCES");
                }

                //deleting the existing auth key in prob and inserting the new one which was received from admin
                AMConnectionPool.executeUpdateStmt("DELETE FROM DBPOLL WHERE KEYSTRING='SYNC'");
                // The key is encrypted with AMEncryption and then wrapped in database AES under
                // ENCODEKEY.
                AMConnectionPool.executeUpdateStmt("INSERT INTO DBPOLL VALUES ('SYNC',"+ DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(keyString)+"'","'"+Constants.ENCODEKEY+"'") +")");

                // The in-memory key is updated only after both statements succeed. Any exception
                // skips this line and returns false.
                Constants.setSyncKey(keyString);

                AMLog.debug("EnterpriseUtil :: insertAdminSyncKey() :: sync key has been synced successfully to the Managed server");
                ret = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: insertAdminSyncKey() :: Exception occured while inserting Admin Synch Key in Manager Server. Error Message "+e.getMessage());
        }

        return ret;
    }


    public static boolean authenticateKey(String key ,boolean isDecodeNeeded, String serverId) {
        boolean ret = false;
        // The admin server holds one key per managed server ID. A managed server holds its single
        // key.
        String sourceKey=isAdminServer()?(Constants.getSyncKeyMap(serverId)):(Constants.getSyncKey());
        if(key != null) {
            if(sourceKey != null) {
                try{
                    String decodedKey=key;
                    if(isDecodeNeeded){
                        decodedKey=decodeString(key,"UTF-8");
                    }//else no need for decoding
                    // The comparison ignores case.
                    if(decodedKey.equalsIgnoreCase(sourceKey)) ret = true;
                } catch(Exception e) {
                    e.printStackTrace();
                    AMLog.debug("EnterpriseUtil : authenticateKey : Exception "+e.getMessage());
                }
            } else {
                AMLog.debug("EnterpriseUtil : authenticateKey : Auth key in target is null");
            }
        } else {
            AMLog.debug("EnterpriseUtil : authenticateKey : Auth key from source is null");
        }
        return ret;
    }

    public static boolean authenticateKey(String key ,boolean isDecodeNeeded) {
        // "-1" is passed as the server ID when the caller has none.
        return authenticateKey(key, isDecodeNeeded, "-1");
    }

    public static String encodeString(String inputString){
        String encodedStr="";
        try{
            // Spaces become "+". A null input throws, and the method returns an empty string.
            encodedStr=URLEncoder.encode(inputString, "UTF-8");
        }catch (Exception e){
            AMLog.debug("EnterpriseUtil : encodedStr : Error while encodedStr the key : "+e.getMessage());
            e.printStackTrace();
        }
        return encodedStr;
    }

    /**
     * find() matches anywhere in the key, so "apiToken" and "monkey" both match. Only the listed
     * capitalizations count, so "KEY" and "PWD" do not. A null key throws inside the try and
     * yields false.
     */
    public static boolean isSensitiveData(String key){
        boolean ret=false;
        try{
            Pattern p = Pattern.compile(regex);
            Matcher m =p.matcher(key);
            if(m.find()){
                ret=true;
            }
        }catch (Exception e){
            AMLog.debug("EnterpriseUtil : isSensitiveData : Error while checking if key may contain sensitive data for : "+key+" Error : "+e.getMessage());
            e.printStackTrace();
            ret=false;
        }
        return ret;
    }

    public static String[] pushAuthKeyToProb(String host, int sslPort, int id){
        String resultMessage[]=new String[2];
        ResultSet rs=null;
        String pass=null;
        int range=-1;

        try {
            String passwordSelectQuery="select "+DBQueryUtil.decode("PASSWORD")+",ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where ID="+id;
            rs = AMConnectionPool.executeQueryStmt(passwordSelectQuery);
            // If several rows match, the last one wins. With no row, pass stays null and range
            // stays -1 when it is passed to getManagedServerIndex.
            while(rs.next()){
                pass=rs.getString(1);
                range=rs.getInt("ALLOTED_GLOBAL_RANGE");
            }

            String servlet = "/servlet/mas_servercmd";
            String serverId=String.valueOf(EnterpriseUtil.getManagedServerIndex(range));
            String authKeyInAdmin=Constants.getSyncKeyMap(serverId);
            Map<String,String> URLProps=new HashMap<String, String>();
            URLProps.put("eeSyncKey",EnterpriseUtil.encodeString((authKeyInAdmin)));
            URLProps.put("command","pushAuthKey");
            URLProps.put("sysEnterprise",AMSecurityUtil.encodeURL(pass));

            // For example, a socketTimeOut of 20 gives 80. Any value of 15 or less gives 60.
            int timeout=Constants.socketTimeOut>15?Constants.socketTimeOut*4:60;
            URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
            urlUtil.setFormSubmissionData("P",URLProps);
            urlUtil.setURLResponseLevel(true);
            urlUtil.enableResponseHeader(true);
            urlUtil.setConnectionTimeout(timeout);
            urlUtil.encodedPostPayload(true);
            urlUtil.setSensitiveParamNames(new String[]{"eeSyncKey", "sysEnterprise"});

            HashMap<String,Object> result =new HashMap<String, Object>(1);
            if(!ProxyUtil.isProxyRequired(host)) {
                result= urlUtil.getData(host, sslPort, true, null, null, servlet, true);
            }
            else {
                result=urlUtil.getData(host, sslPort, true, null, null, servlet, true,ProxyUtil.getProxyProps(),true);
            }

            // A missing or non-numeric response code throws. That is reported as "failedInAdmin",
            // not as a managed-server failure.
            int respCode = Integer.parseInt((String)result.get("responsecode"));
            String responseHeaders=(String)result.get("responseHeaders");
            AMLog.debug("pushAuthKeyToProb: Managed server : "+host+":"+sslPort+" respCode: "+respCode+" htmlresponse : "+result.get("htmlresponse"));
            if(respCode == HttpURLConnection.HTTP_OK && result.get("htmlresponse") != null){
                resultMessage[0]="success";
                resultMessage[1]=host+"_"+sslPort;
                // The key is recorded as inserted for this server only after a 200 response with a
                // body.
                DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.inserted."+serverId,"true");

            } else if(respCode == HttpURLConnection.HTTP_FORBIDDEN) {  //403 : probably due to incorrect authkey
                resultMessage[0]="failed";
                resultMessage[1]=FormatUtil.getString("am.webclient.probregistrationkey.authkeyauthenticationfailed", new String[] {host+"_"+sslPort});

            } else if(respCode == HttpURLConnection.HTTP_BAD_REQUEST){  //400 : probably due to exception at managed server
                resultMessage[0]="failed";
                resultMessage[1]=FormatUtil.getString("am.webclient.probregistrationkey.exceptionatmanangedserver", new String[] {host+"_"+sslPort});

            } else {
                resultMessage[0]="failed";
                resultMessage[1]=FormatUtil.getString("am.webclient.probregistrationkey.erroatconnectingmanagedserver", new String[] {host+"_"+sslPort});
            }
            long endPostCall=System.currentTimeMillis();
        }
        catch (Exception es) {
            es.printStackTrace();
            resultMessage[0]="failedInAdmin";
            resultMessage[1]=FormatUtil.getString("am.webclient.probregistrationkey.erroatadminserver");
            AMLog.debug("pushAuthKeyToProb: Id : "+id+" Error: "+es.getMessage());
            return resultMessage;
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return resultMessage;
    }


    public static void intiateProbKeyRegeneration(boolean isDelayedNeeded) {
        if (!isAdminServer()) {
            return;
        }

        AMLog.debug("intiateProbKeyRegeneration : inside Probe Key generation method  >>>>>"+(new Date()));
        // Cancelling every earlier timer before scheduling keeps a single regeneration schedule
        // alive across repeated calls.
        if(timerList.size()>0){
            for(Timer t: timerList) {
                try{
                    AMLog.debug("intiateProbKeyRegeneration : cancel the timer :"+t);
                    t.cancel();
                }catch(Exception ex){
                    AMLog.debug("intiateProbKeyRegeneration : exception while cancel the existing timer : error :"+ex.getMessage());
                }
            }
        }

        try {
            final String dayInStr = DBUtil.getServerConfigValue("am.restart.proberegenerationkey.timer");
            final int days;
            // A value of zero or less becomes 1 day. A missing or non-numeric value throws here
            // and lands in the catch below. The old timers were already cancelled by then, so no
            // regeneration stays scheduled.
            days =  Integer.parseInt(dayInStr) <=0 ?1:Integer.parseInt(dayInStr);
            // The first run comes 900,000 ms after scheduling, or after 1 s when no delay is
            // wanted. Later runs repeat every timeperiod.
            long delay=60*15*1000l; //15 mins
            if(!isDelayedNeeded)delay=1000l;// 1 Sec

            //actual delay according to days configured aka timeperiod
            final long timeperiod = days*24*60*60*1000L;
            Timer time = new Timer("EnterpriseUtil_RegenrateProbeKey_"+new Date());
            // Clearing before adding keeps the list to the one timer that was just created.
            timerList.clear();
            timerList.add(time);
            // Fixed-rate scheduling runs late executions back to back to catch up with the
            // original timetable.
            time.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        AMLog.debug("intiateProbKeyRegeneration : Probe Key generation is initialized at >>>>>"+(new Date())+" days :"+days+" isDelayedNeeded "+isDelayedNeeded);
                        AMSecurityUtil.insertOrUpdateProbekey(false);
                    } catch (Exception ex) {
                        AMLog.debug("intiateProbKeyRegeneration: Probe Key generation : Exception occurred while scheduling with 15 mins delay at " + new Date() + "; Error: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }, delay, timeperiod);
        }catch (Exception e){
            e.printStackTrace();
            AMLog.debug("intiateProbKeyRegeneration: Probe Key generation : Exception occurred while scheduling : Error: " + e.getMessage());
        }
    }




public static HTTPClient.HTTPResponse getResponseFromAdminUsingPostMethod(String uriStr,Map paramsAndValues) throws Exception {

        String hp = "https://" + getAdminServerHost() + ":" + getAdminServerPort();
        URI uri = new URI(hp);
        HTTPConnection con = null;
        HTTPClient.HTTPResponse rsp = null;
        HTTPClient.NVPair[]  formData=null;

        // For example, a socketTimeOut of 15 gives 30000. A value of zero or less falls back to
        // 30000.
        int connectionTimeout = Constants.socketTimeOut>0?Constants.socketTimeOut*2000:30000;
		try{
			// With an empty map, formData stays null and no sync key or masId is sent. On a
			// managed server the caller's map is changed in place, so it must be mutable.
			if(!paramsAndValues.isEmpty()) {
				if(EnterpriseUtil.isManagedServer()){
                    paramsAndValues.put("eeSyncKey", encodeString(Constants.getSyncKey()));
					paramsAndValues.put("masId", getManagedServerIndex());
				}
				int noOfParams=paramsAndValues.size();
				Iterator iterator=paramsAndValues.entrySet().iterator();
				// The array is sized after the two extra entries are put, so they are included in
				// the form data.
				formData=new HTTPClient.NVPair[noOfParams];
				int i=0;
				while(iterator.hasNext()) {
					Map.Entry mapEntry=(Map.Entry)iterator.next();
					formData[i]= new HTTPClient.NVPair(mapEntry.getKey().toString(),mapEntry.getValue().toString());
					i++;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

    try {
                    con = new HTTPConnection(uri);
                    con.setTimeout(connectionTimeout);
                    rsp = con.Post( uriStr, formData);
            } catch(ConnectException e) {
                    AMLog.debug("Error in connecting with primary server() "+e.getMessage());
                    String standbyAdminServerHost=getStandbyAdminServerHost();
                    String standbyAdminServerPort=getStandbyAdminServerPort();
                            if(!standbyAdminServerHost.equals("N.A")) {
                                hp = "https://" + standbyAdminServerHost + ":" + standbyAdminServerPort;
                                uri = new URI(hp);
                                con = new HTTPConnection(uri);
                                con.setTimeout(connectionTimeout);
                                rsp = con.Post(uriStr, formData);
                            }
            }
    return rsp;
    }

	public static List<String> getMissingAlertMonitorResourceId() {
        return missingAlertMonitorResourceId;
    }

    /**
     * The setter stores the given list itself, so later changes by the caller show through the
     * getter.
     */
    public static void setMissingAlertMonitorResourceId(List<String> missingAlertMonitorResourceId) {
		EnterpriseUtil.missingAlertMonitorResourceId = missingAlertMonitorResourceId;
	}


	public static boolean getAdminServerStatus(){

        boolean isAdminServerUp=false;

        try
        {

            // Only a managed server checks the admin server. On any other server the result is
            // always false.
            if(isManagedServer()){
                URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
                // The one-second timeout keeps this status check short.
                urlUtil.setConnectionTimeout(1000);

                HashMap<String,Object> result =new HashMap<String, Object>(1);
                if(!ProxyUtil.isProxyRequired(ADMIN_HOST)) {
                    // A port still set to "N.A" fails to parse, and the method reports the admin
                    // server as down.
                    result= urlUtil.getData(ADMIN_HOST, Integer.parseInt(ADMIN_PORT), true, null, null, "", false);
                }
                else {
                    result=urlUtil.getData(ADMIN_HOST, Integer.parseInt(ADMIN_PORT), true, null, null, "", true,ProxyUtil.getProxyProps(),false);
                }

                int respCode = Integer.parseInt((String)result.get("responsecode"));
                if(respCode == HttpURLConnection.HTTP_OK && result.get("htmlresponse") != null){
                    isAdminServerUp=true;

                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return isAdminServerUp;


    }

    /**
     * All queries run first as one batch in a single transaction. If the batch fails, it is rolled
     * back and each query is run again on its own, so one bad statement does not stop the others.
     */
    public static void batchExecuteWithAutocommitFalse(ArrayList<String> queryList){
        Connection con = null;
        Statement statement=null;
        try{
            con=AMConnectionPool.getAutoCommitDisabledConnection();
            statement=con.createStatement();
            for(String query:queryList){
                statement.addBatch(query);
            }
            statement.executeBatch();
            con.commit();
        }catch(Exception bue){
            AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [1] ::: batch execute failed  Error : "+ bue.getMessage());
            try {
                con.rollback();
                // Auto-commit is turned back on so each query replayed below commits by itself.
                con.setAutoCommit(true);
            } catch (Exception e) {
                // If rollback or resetting auto-commit fails, the replay runs on a fresh pooled
                // connection.
                con=AMConnectionPool.getConnection();
                AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [2] ::: Error in con.rollback()  Error : "+e.getMessage());
            }finally{
                AMConnectionPool.closeStatement(statement);
            }
            try {
                statement=con.createStatement();
                for ( String query: queryList ) {
                    try {
                        statement.execute( query );
                    } catch ( Exception e ) {
                        AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [3] ::: query "+query+" Error in failedQueries execution  :"+e.getMessage());
                    }
                }
            } catch (SQLException e) {
                AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [4] ::: Error in con.commit() in failedQueries execution  :"+e.getMessage());
            }
        } finally{
            AMConnectionPool.closeStatement(statement);
        }
    }

    /**
     * Using this method we can get more ID range based on the maxId its greater than previous function call.
     */
    public static Map<String,String> GetMinMaxRangeFromAlertTable(String limit) {
        ResultSet rs = null;
        Map<String,String> mapResult = new LinkedHashMap<String, String>();
        int count =0;
        String minId=null;

        try {
            String query = "select ID,SEVERITY from Alert where ID>"+maxId+" order by ID asc";
            query = DBQueryUtil.getTopNValues(query, limit);
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String  id =  String.valueOf(rs.getLong("ID"));
                if(count==0){
                    minId=id;
                }
                mapResult.put(id,rs.getString("SEVERITY"));
                // maxId is a shared static cursor. Each call moves it to the last ID read, so the
                // next call continues after that ID. Calls running at the same time share and
                // overwrite it.
                maxId=id;
                count++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // When no row is newer than maxId, minId stays null and maxId keeps its previous value.
        // The two marker keys go in after the alert IDs, so the LinkedHashMap lists the IDs in
        // ascending order with minId and maxId last.
        mapResult.put("minId",minId);
        mapResult.put("maxId",maxId);
        return mapResult;
    }

    public static List<String> getMisMatchAlertQueryList() {
        return misMatchAlertQueryList;
    }

    /**
     * The setter stores the given list itself, so later changes by the caller show through the
     * getter.
     */
    public static void setMisMatchAlertQueryList(List<String> misMatchAlertQueryList) {
        EnterpriseUtil.misMatchAlertQueryList = misMatchAlertQueryList;
    }


}
