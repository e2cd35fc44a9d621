/*
 * Polls a PHP page over HTTP or HTTPS for one monitored resource and records its availability,
 * response time and health, plus figures parsed from the page. getCollectedData builds the URL
 * from the host, the port and a stored path, then fetches it. It hands a 200 reply body to
 * collectandInsertData, which checks the reply, applies thresholds to up to three name=value
 * figures and stores them. Before writing one AM_ManagedObjectData row, it uses getApacheID to
 * find an Apache-server resource on the same interface and port; if that resource's latest status
 * row is enabled, it adds thresholds and replaces the health and the row. Every return is null, so
 * all results go to the database.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class PhpDataCollector implements ApplnDataCollectionInf{

    static AMConnectionPool cp=AMConnectionPool.getInstance();
    /**
     * Nothing is prepared here and xmlName is ignored.
     */
    public void initialize(String xmlName)
    {

    }

    public ApplnData[] getCollectedData(CollectData coldata)
    {
        ResourceConfig obj=null;
        try
        {
            obj = (ResourceConfig)coldata;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Unmanaged resources and those inside a maintenance window for 2300 are not polled and
        // get no row.
        if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID())))
        {
            return null;
        }
        if(DataCollectionControllerUtil.underMaintenance(obj.getresourceID(),2300, System.currentTimeMillis()))
        {
            return null;
        }

        // The starting health of 5 is never stored, because each path that writes a row first
        // replaces it with the RCA result.
        int resID=-1,portNo=-1,health=5;
        long responseTime=0;
        String host=obj.getHostName();
        resID=obj.getresourceID();
        portNo = obj.getApplnDiscPort();
        // startTime is taken before the path and SSL lookups, so responseTime includes those
        // database reads; the same startTime stamps every threshold and row of this poll.
        long startTime=System.currentTimeMillis();
        int responsecode=-1;
        int available=0;
        AMThresholdApplier thresholdobj=new AMThresholdApplier();
        String query=null;
        int tempexc=0;
        ResultSet rs = null;
        HTTPResponse rsp = null;
        try
        {
            //Geting the url from DB for resoureid
             query="select PATH from AM_PHPPATH where RESOURCEID="+resID;
             rs = AMConnectionPool.executeQueryStmt(query);
            // Without an AM_PHPPATH row the path is /test.php; the stored path is appended right
            // after the port, so it has to begin with a slash.
            String phpPath="/test.php";
            if(rs.next())
            phpPath = rs.getString(1);
            String sslenabled="false";
            sslenabled=ApacheDataCollector.getsslstatus(resID);
            String http="http";

            if(sslenabled.equals("true"))http="https";
            String urlcon=http+"://"+host+":"+portNo+phpPath;
            AMLog.debug("PHP DATACOLLECTOR : URL for connection is "+urlcon);
            URL url= new URL(urlcon);
            HTTPConnection con = new HTTPConnection(url);
            // The constant is multiplied by 60*1000, so a value of 2 gives a timeout of 120000 ms.
            con.setTimeout(PingTestConstants.TOMCAT_TIMEOUT*60*1000);
            rsp = con.Get(url.getFile(),"");
            long endTime=System.currentTimeMillis();
            responseTime = endTime-startTime;
            responsecode=rsp.getStatusCode();
            String response=rsp.getText();

            // A 200 reply that fails the check in collectandInsertData is recorded like a non-200
            // status: 2300 gets 0, 2302 gets -1, and the row stores availability 0 and response
            // time -1.
            if(responsecode==200){
                boolean bo=collectandInsertData(resID,response,thresholdobj,startTime);
            if(!bo){
                thresholdobj.applyThreshold(resID,2300,0L,startTime);
                thresholdobj.applyThreshold(resID,2302,-1L,startTime);
                health = new AMRCAnalyser().applyRCA(resID,2301,startTime);
                query = "insert into AM_ManagedObjectData values("+resID+",0,"+health+",-1,"+startTime+")";
            }
            else{
                // available is kept so that the Apache block below can rebuild the same row.
                available=1;
                thresholdobj.applyThreshold(resID,2300,1L,startTime);
                thresholdobj.applyThreshold(resID,2302,responseTime,startTime);
                health = new AMRCAnalyser().applyRCA(resID,2301,startTime);
                query = "insert into AM_ManagedObjectData values("+resID+",1,"+health+","+responseTime+","+startTime+")";
            }
            }else{
                thresholdobj.applyThreshold(resID,2300,0L,startTime);
                thresholdobj.applyThreshold(resID,2302,-1L,startTime);
                health = new AMRCAnalyser().applyRCA(resID,2301,startTime);
                query = "insert into AM_ManagedObjectData values("+resID+",0,"+health+",-1,"+startTime+")";
            }
                  // A failure anywhere in this block is only printed, and the query chosen above
                  // is still executed.
                  ResultSet resname_rs=null,apachedata_rs=null;
                   try {
                      String resname_query="select RESOURCENAME from AM_ManagedObject where resourceid="+resID;
                      resname_rs=AMConnectionPool.executeQueryStmt(resname_query);
                      String resourcename_php=null;
                      if(resname_rs.next()){
                           resourcename_php=resname_rs.getString("RESOURCENAME");
                          }
                      String apache_resourceid=getApacheID(resourcename_php);
                      // getTopNValues with "1" limits the read to the newest AM_ApacheDetails row
                      // by collectiontime.
                      String apachedata_query=DBQueryUtil.getTopNValues("select * from AM_ApacheDetails where resID="+apache_resourceid+" order by collectiontime desc","1");
                      apachedata_rs=AMConnectionPool.executeQueryStmt(apachedata_query);
                      int busyservers=-1;int idleservers=-1;int bytespersec=-1;

                      if(apachedata_rs.next()){
                      // The Apache figures are used only when ENABLESTATUS is "1". Each of the
                      // three thresholds is skipped when its column holds -1, and health is
                      // computed again afterwards so that it takes them into account.
                      if((apachedata_rs.getString("ENABLESTATUS")).equals("1")){
                       busyservers=apachedata_rs.getInt("BUSYSERVERS");
                       idleservers=apachedata_rs.getInt("IDLESERVERS");
                       bytespersec=apachedata_rs.getInt("BYTESPERSEC");
                       if(busyservers!=-1)
                       thresholdobj.applyThreshold(resID,2306,busyservers,startTime);
                       if(idleservers!=-1)
                       thresholdobj.applyThreshold(resID,2307,idleservers,startTime);
                       if(bytespersec!=-1)
                       thresholdobj.applyThreshold(resID,2308,bytespersec,startTime);
                       health = new AMRCAnalyser().applyRCA(resID,2301,startTime); //applies the RCA for PHPHealth attribute
                       query = "insert into AM_ManagedObjectData values("+resID+","+available+","+health+","+(available==1?responseTime:-1)+","+startTime+")";
                        }
                      }
                  }
                  catch(Exception apache1){
                      apache1.printStackTrace();
                  }
                  finally{
                      try{
                          resname_rs.close();
                          apachedata_rs.close();
                          }
                      catch(Exception nx)
                      {
                          resname_rs=null;
                          apachedata_rs=null;
                      }
                  }
            // Exactly one row is inserted, built from whichever branch set query last.
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch(Exception e)
        {

            String message="";
            // ConnectException and NoRouteToHostException are SocketException subclasses, and
            // InterruptedIOException and UnknownHostException are IOException subclasses, so they
            // have to be tested before the general branch or their messages would be lost.
            if(e instanceof ConnectException)
                message="Resource is down";
            else if(e instanceof UnknownHostException)
                message="Host Cannot be identified";
            else if(e instanceof NoRouteToHostException)
                message="Host cannot be reached";
            else if(e instanceof InterruptedIOException)
                message="Connection Timed Out. Check whether the server is reachable";
            else if ((e instanceof SocketException) || (e instanceof IOException)){
            }
            else{
                // Any other exception, for example an SQLException from the insert above, sets
                // tempexc, and nothing is recorded for this poll.
                tempexc=1;
                e.printStackTrace();
                }

            // Network failures record the resource as down, with the message passed to the 2300
            // threshold; plain socket or IO errors pass an empty message.
            if(tempexc==0){
                thresholdobj.applyThreshold(resID,2300,0L,startTime,message);
                health = new AMRCAnalyser().applyRCA(resID,2301,startTime);
                query = "insert into AM_ManagedObjectData values("+resID+",0,"+health+",-1,"+startTime+")";
                try
                {
                    AMConnectionPool.executeUpdateStmt(query);
                }
                catch(SQLException sqlexc)
                {
                    sqlexc.printStackTrace();
                }
            }
        }
        finally
        {
                try
                {
                    rs.close();
                    if(rsp!=null){
                     rsp.getInputStream().close();
                    }
                    
                }
                catch(Exception exc)
                {
                    rs=null;
                    rsp=null;
                }
        }
        return null;
    }

    /**
     * Returns false when the reply is not recognised, and true otherwise after writing one
     * AM_PHPDETAILS row.
     */
    private static boolean collectandInsertData(int resID,String response,AMThresholdApplier thresholdobj,long startTime){
        if(response!=null){
        StringTokenizer st=new StringTokenizer(response, "\n");
        int i=0;
        String attribute[]=new String[4];
        String value[]=new String[4];
        // The first four lines are consumed. Fewer than four lines, or a first line other than
        // "Discovering php", gives false; lines two to four are not read.
        for(;i<4;i++){
        if(!st.hasMoreTokens()){
            return false;
        }
        String temp=st.nextToken();
        if(!temp.equals("Discovering php")&&(i==0)){
            return false;
        }
        }
        i=0;
        // Each remaining line is split on "=" and gets attribute ids from 2303 upwards, and only
        // the first three get thresholds. A value that does not parse as a long keeps its text but
        // is skipped for its threshold. A line without "=" leaves its value null, because the
        // second nextToken throws and the exception is swallowed.
        int att_id=2303;
        while(st.hasMoreTokens()){
        StringTokenizer st1=new StringTokenizer(st.nextToken(), "=");
        try{
        attribute[i]=st1.nextToken();
        value[i]=st1.nextToken();
        if(i<3)
        thresholdobj.applyThreshold(resID,att_id,Long.parseLong(value[i]),startTime);
        }catch(Exception exc){
        }
        i++;att_id++;
        }
        try{
        // Values that are missing are stored as -1.
        if(value[0] == null)
        {
            value[0] = "-1";
        }
        if(value[1] == null)
        {
            value[1] = "-1";
        }
        if(value[2] == null)
        {
            value[2] = "-1";
        }
        // For example, a third line "Z=1.5" fails Long.parseLong, so no threshold is applied, but
        // it matches the pattern and is stored as 1.5; "Z=abc" is stored as -1.
        String numericValue = value[2].trim();
        if(!numericValue.matches("-?\\d+(\\.\\d+)?"))
        {
            numericValue = "-1";
        }
        // The first two values go in as quoted text and the third as a bare number, with
        // collection time startTime.
        String query="insert into AM_PHPDETAILS values("+resID+",'"+toLiteralText(value[0])+"','"+toLiteralText(value[1])+"',"+numericValue+","+startTime+")";
        AMConnectionPool.executeUpdateStmt(query);
        }
        catch(SQLException se){
        se.printStackTrace();
        }
        }
        return true;
        }

        /**
         * Removes every single quote and backslash so the text can sit between the quotes of the
         * insert statement.
         */
        private static String toLiteralText(String text){
            return text.replace("'", "").replace("\\", "");
        }

            /**
             * Returns the resourceid of the Apache-server InetService entry that shares the
             * interface and port of the first entry whose NAME contains resourcename. Only the
             * first row of each lookup is used.
             */
            public static String getApacheID(String resourcename){
             String resname_query="select INTERFACENAME,PORTNO from InetService where NAME like ?";
             String ifcname=null,port=null,apache_php_name=null,apache_resourceid=null;
             ResultSet rs=null;
             PreparedStatement ps=null;
             String res_query=null;
             try{
                 ps=AMConnectionPool.getPreparedStatement(resname_query);
                 ps.setString(1,"%"+resourcename+"%");
                 rs=ps.executeQuery();
                 if(rs.next()){
                    ifcname=rs.getString("INTERFACENAME");
                    port=rs.getString("PORTNO");
                    // The second lookup matches the same INTERFACENAME and PORTNO with a NAME
                    // containing "Apache-server".
                    res_query="select NAME from InetService where INTERFACENAME like '"+ifcname+"' and NAME like '%Apache-server%' and PORTNO like '"+port+"'";
                    rs=AMConnectionPool.executeQueryStmt(res_query);
                    if(rs.next()){
                      apache_php_name=rs.getString("NAME");
                      // The first prepared statement is closed before ps is reused, and the
                      // finally block closes the second one.
                      AMConnectionPool.closePreparedStatement(ps);
                      ps=AMConnectionPool.getPreparedStatement("select resourceid from AM_ManagedObject where RESOURCENAME like ?");
                      ps.setString(1,apache_php_name);
                      rs=ps.executeQuery();
                       if(rs.next()){
                         apache_resourceid= rs.getString("resourceid");
                         System.out.println("The apacheresoruceid="+apache_resourceid);
                        }
                    }
                 }
             }catch(Exception exc){
                exc.printStackTrace();
              }
              finally{
              try{
                  rs.close();
                  }
                  catch(Exception e){
                      rs=null;
                      }
              AMConnectionPool.closePreparedStatement(ps);
              }
            // Null when any lookup finds no row or throws.
            return apache_resourceid;
            }
}
