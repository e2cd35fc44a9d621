/*
 * Implements AMDCInf for Tomcat resources with three entry points: scheduling data collection,
 * checking connection and credentials, and deleting a monitored resource with its child rows.
 * Scheduling waits for the collect data registered under the name and type TOMCAT. It then writes
 * the SSL flag, credentials and manager path to the database, marks the row DCSTARTED=2 and hands
 * the collect data to AMDataCollectionHandler. The authentication check runs TomcatDiscovery
 * first, then issues an HTTP GET to either the manager status page (versions 5 and 6) or the
 * deployed agent servlet, and maps the outcome to an "authentication"/"error" pair. The UserName
 * and PassWord fields are shared between CheckAuthentication, which writes them, and the inner
 * MyAuthenticator, which reads them.
 */
package com.adventnet.appmanager.server.tomcat.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.tomcat.discovery.TomcatDiscovery;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.SocketException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class ScheduleTomcatDataCollection implements AMDCInf {
    /**
     * Credentials written by each CheckAuthentication call and read by MyAuthenticator; they stay
     * null until CheckAuthentication has run on this instance.
     */
    private String UserName = null;
    private String PassWord = null;//No I18N

    // doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: it's becomes it''s. A null input is returned as null, and string concatenation
        // then writes the four letters null into the SQL text.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns true only after every step has succeeded: the SSL-flag upsert, the topology lookup,
     * the credential update for versions 5 and 6, the collect-data update and the scheduling. Each
     * of these failures logs and returns false, except the manager URL update, which only prints
     * its error. pollinterval must parse as an int, or parseInt throws before any database work
     * happens.
     */
    public boolean ScheduleDataCollection(Properties props){
        int poll = Integer.parseInt(props.getProperty("pollinterval"));//No I18N
        String username = props.getProperty("username");//No I18N
        String password = props.getProperty("password");//No I18N
        String name = props.getProperty("name");//No I18N
        String sslenabled = props.getProperty("sslenabled");//No I18N
        // A missing or empty tomcatmanagerurl property keeps the default /manager path.
        String tomcatmanagerurl = "/manager";//No I18N
        if( props.getProperty("tomcatmanagerurl") != null && !props.getProperty("tomcatmanagerurl").equals("")) {
        	tomcatmanagerurl = props.getProperty("tomcatmanagerurl") ;
        }
        // Defaulting to the text false means the SSLENABLED column written below never receives
        // the literal null from this method.
        if (sslenabled == null){
           sslenabled="false";//No I18N
        }
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");//NO I18N
        ResourceConfig col = null;
        // Waits until collect data for this name and type TOMCAT can be read. A throwing call is
        // logged and retried, and each attempt pauses 300 ms. There is no retry limit, but an
        // interrupt ends the wait and returns false.
        while (col==null){
            try{
                Thread.sleep(300);
                col = (ResourceConfig)(api.getCollectData(name, "TOMCAT"));//No I18N
            }catch(InterruptedException ie){
                // Restores the interrupt flag that the caught InterruptedException cleared, so
                // callers further up can still see the interrupt.
                Thread.currentThread().interrupt();
                AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name,ie);
                return false;
            }catch(Exception e){
                AMLog.fatal("Tomcat : Collect Data is not added for this resource:"+name,e);
            }
        }
        int id = col.getresourceID();
        ResultSet rs = null;
        try {
          AMConnectionPool.getInstance();
          // The select decides between an update and an insert, so exactly one AM_TOMCATINFO row
          // per resource id carries the SSL flag after this block.
          String selQuery = "select RESOURCEID from AM_TOMCATINFO where RESOURCEID="+id;//No I18N
          rs = AMConnectionPool.executeQueryStmt(selQuery);
          if (rs.next()) {
            AMConnectionPool.getInstance();
            // rs.getInt("RESOURCEID") equals id here, because the select matched on it.
            AMConnectionPool.executeUpdateStmt("update AM_TOMCATINFO set SSLENABLED='"+escapeSql(sslenabled)+"' where RESOURCEID = "+rs.getInt("RESOURCEID"));//No I18N
          }else {
              AMConnectionPool.getInstance();
              AMConnectionPool.executeUpdateStmt("insert into AM_TOMCATINFO (RESOURCEID,SSLENABLED) values("+id+",'"+escapeSql(sslenabled)+"')");//No I18N
          }
          // The result set is closed on the success path here and on the SQLException path in the
          // catch, so no branch leaves the statement open.
          if (rs != null) {
            AMConnectionPool.closeStatement(rs);
          }
        }catch (SQLException se){
          se.printStackTrace();
          if (rs != null) {
            AMConnectionPool.closeStatement(rs);
          }
          AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name,se);
          return false;
        }

        TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");//No I18N
        InetService tomcatobject = null;
        try {
          // The topology object is looked up by the name stored in the collect data. A null result
          // is not an error; it leaves version null, and the credential update below is then
          // skipped.
          tomcatobject = (InetService)tapi.getByName(col.getResourceName());
        }
        catch (Exception e) {
          AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name,e);
          e.printStackTrace();
          return false;
        }

        String updatequery="";
        String version=null;
        if(tomcatobject != null) {
          version=tomcatobject.getProtocolVersion();
        }
        AMConnectionPool.getInstance();
        // Only protocol version "5" or "6" uses the manager-application login, so only those
        // versions store username, password and manager path. Other versions go straight to
        // scheduling.
        if("5".equals(version) ||"6".equals(version)){//No I18N
          // The username is escaped and quoted, whereas the output of DBQueryUtil.encode is placed
          // into the SQL with no surrounding quotes. RESOURCEID is compared with a quoted number.
          updatequery="update AM_RESOURCECONFIG set USERNAME='"+escapeSql(username)+"' , PASSWORD="+DBQueryUtil.encode(password)+" where RESOURCEID='"+col.getresourceID()+"'"; //No I18N
          try{
            AMConnectionPool.executeUpdateStmt(updatequery);
          }
          catch(Exception e){
            AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name,e);
            e.printStackTrace();
            return false;
          }
          try {
            AMConnectionPool.getInstance();
            // A failure here is only printed and does not stop scheduling, unlike the credential
            // update just above.
            AMConnectionPool.executeUpdateStmt("update AM_TOMCATINFO set URL='"+escapeSql(tomcatmanagerurl)+"' where RESOURCEID = "+col.getresourceID());//No I18N
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Updates the stored collect data for this name and type TOMCAT with the poll interval
        // taken from props.
        AMDataCollectionHandler.getInstance().updateCollectData(name, "TOMCAT", poll, true);
        try {
	        // to change the status of the DCSTARTED in the AM_ManagedObject. SO that it is scheduled in the controller.
	        AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");

	        // The collect data is read again after updateCollectData, so scheduling works on the
	        // object as it stands after that update rather than on the earlier col.
	        CollectData col1 = (CollectData)api.getCollectData(name, "TOMCAT");
	        // Records the scheduling time, in milliseconds as a string, under the resource name in
	        // TomcatDataCollector's shared contexttable.
	        TomcatDataCollector.contexttable.put ( col1.getResourceName(), String.valueOf ( System.currentTimeMillis() ));
	        AMDataCollectionHandler.getInstance().scheduleDataCollection(col1, true);
        }

        catch (Exception e) {
          e.printStackTrace();
          AMLog.fatal("Tomcat : Datacollection scheduling failed for " + name,e);
          return false;
        }
        AMLog.debug("Tomcat : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Always returns a Properties holding "authentication" (passed or failed) and "error". On
     * success, "error" carries the plain text Authentication Details are correct. HOST, PORT and
     * version are read from props, and PORT must parse as an int. The discovery check runs first;
     * the HTTP probe is chosen by version after that.
     */
    public Properties CheckAuthentication(Properties props) {
        Properties toreturn = new Properties();
        String host = props.getProperty("HOST");//No I18N
        String port = props.getProperty("PORT");//No I18N
        // Stored in fields rather than locals so MyAuthenticator can return the same credentials.
        UserName = props.getProperty("username");//No I18N
        PassWord = props.getProperty("password");//No I18N
        String version = props.getProperty("version");//No I18N
        String sslenabled = props.getProperty("sslenabled");//No I18N
        String tomcatmanagerurl = "/manager";//No I18N
        if( props.getProperty("tomcatmanagerurl") != null && !props.getProperty("tomcatmanagerurl").equals("")) {
        	tomcatmanagerurl = props.getProperty("tomcatmanagerurl") ;
        }
        if (sslenabled == null){
           System.out.println("SSL Enabled is false.");//No I18N
           sslenabled="false";//No I18N
        }else{
            System.out.println("SSL Enabled is "+sslenabled);//No I18N
        }
        AMLog.debug("Tomcat : Version is " + version + " for tomcat in " + host + " : " + port);
        // TomcatDiscovery receives the target, the port and, as user properties, the version, the
        // SSL flag and the manager path. It may write sslError_message back into the same object,
        // which is read below.
        DiscoveryInfo discInfo =new DiscoveryInfo();
        discInfo.setTargetAddress(host);
        discInfo.setPortNo(Integer.parseInt(port));
        discInfo.setUserProperty("protocolVersion",version);//No I18N
        discInfo.setUserProperty("sslenabled",sslenabled);//No I18N
        discInfo.setUserProperty("tomcatmanagerurl",tomcatmanagerurl);//No I18N
        TomcatDiscovery td = new TomcatDiscovery();
        // Any discovery failure, including a wrong version, ends the check here with
        // authentication failed, before any request to the manager or the agent is made.
        boolean result = td.checkResourceType(discInfo,Constants.socketTimeOut);
        if(!result){//when the version given is wrong or any other default Exception
            toreturn.setProperty("authentication","failed");//No I18N
            // The JSSE text Unrecognized SSL message, plaintext connection appears when an https
            // client reaches a plain HTTP port, so that case gets its own message about the chosen
            // protocol.
            if(discInfo.getUserProperty("sslError_message")!=null && (discInfo.getUserProperty("sslError_message")).indexOf("Unrecognized SSL message, plaintext connection")!=-1){
                toreturn.setProperty("error",FormatUtil.getString("Cannot update the configurations as the chosen protocol is wrong."));//No I18N
            }else{
                toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.protocolincorrect.text"));//No I18N
            }
            return toreturn;
        }

        String error=null;
        HTTPResponse rsp = null;
        HTTPConnection conn = null;
        URI uri = null;
        if(version.equals("5")||version.equals("6")){//No I18N
            Properties auth = new Properties();
            auth.setProperty("username", UserName); //NO I18N
            auth.setProperty("password", PassWord); //NO I18N
            int response = -1;
            // Credentials are published in AMAuthorizationPrompter.authinfo under a host#port key,
            // for example localhost#8080. The success path and each catch remove the key again, so
            // the entry exists only while this request is in flight.
            AMAuthorizationPrompter.authinfo.put(host + "#" + port, auth);//NO I18N
            try {
            	// equals is case-sensitive, so only the exact text true selects https. TRUE or any
            	// other value uses http.
            	if(sslenabled.equals("true")){
            		uri = new URI("https://"+host+":"+port+tomcatmanagerurl+"/status");//No I18N
            	}else{
            		uri = new URI("http://"+host+":"+port+tomcatmanagerurl+"/status");//No I18N
            	}
                conn = new HTTPConnection(uri);

                // Set a unique context for this connection
                conn.setContext( String.valueOf ( System.currentTimeMillis() ));
                // Only the path and query part of the URI is sent, because the connection already
                // carries the host, port and scheme.
                rsp = conn.Get(uri.getPathAndQuery());
                response = rsp.getStatusCode();
                AMAuthorizationPrompter.authinfo.remove(host + "#" + port);
                System.out.println("Response Code of Tomcat Manager Application is "+response+" when querying the url "+host+" port "+port);
            }catch ( ProtocolException po ) {
                AMAuthorizationPrompter.authinfo.remove(host + "#" + port);
                toreturn.setProperty("authentication","failed");//No I18N
                toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));//No I18N
                po.printStackTrace();
                return toreturn;
            }catch (SocketException soc) {
                AMAuthorizationPrompter.authinfo.remove(host + "#" + port);
                toreturn.setProperty("authentication","failed");//No I18N
                if(sslenabled.equals("true")){
                   toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));//No I18N
                }else{
                   toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));//No I18N
                }
                soc.printStackTrace();
                return toreturn;
            }  catch (Exception e) {
                AMAuthorizationPrompter.authinfo.remove(host + "#" + port);
                String message = e.getMessage();
                if ( message != null ) {
                    if ( message.indexOf("Bug in authorization handling") != -1 ) {//No I18N
                        toreturn.setProperty("authentication","failed");//No I18N
                        toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));//No I18N
                        e.printStackTrace();
                        return toreturn;
                    }
                }
                e.printStackTrace();
                toreturn.setProperty("authentication","failed");//No I18N
                if(sslenabled.equals("true")){
                   toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));//No I18N
                }else{
                   toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));//No I18N
                }
                return toreturn;
            }
            // Status mapping: 200 passes; 401 means bad credentials; 403 has its own message; 400
            // and 404 say the manager application is not running at the uri, whose text goes into
            // the message; 500 means busy. Any other code, for example 302, is counted as passed.
            if(response == 200){//when authentication is correct and tomcatmanager is running
                toreturn.setProperty("authentication","passed");//No I18N
                toreturn.setProperty("error","Authentication Details are correct");//No I18N
            }else if (response == 401){//when authentication is failed
                toreturn.setProperty("authentication","failed");//No I18N
                toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));//No I18N
            }else if (response == 403 ){
                toreturn.setProperty("authentication","failed");
                toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.managerusername.text"));//No I18N
            }else if (response == 400 || response == 404 ){
                toreturn.setProperty("authentication","failed");//No I18N
                toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.managerapplciation.notrunning.text", new String[]{ String.valueOf ( uri ) }));//No I18N
            }else if(response == 500){
                toreturn.setProperty("authentication","failed");//No I18N
                toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.tomcatbusy.text"));//No I18N
            }else{//when authentiacation is passed .but the TomcatManager is not running in the tomcat server.
                toreturn.setProperty("authentication","passed");//No I18N
                toreturn.setProperty("error","Authentication Details are correct");//No I18N
            }
        }else{// for the other versions, check the deployed agent
            int response = -1;
            try {

                if(sslenabled.equals("true")){
                    uri = new URI("https://"+host+":"+port+"/adventnet/DataServlet");//No I18N
                }else{
                    uri = new URI("http://"+host+":"+port+"/adventnet/DataServlet");//No I18N
                }
                conn = new HTTPConnection(uri);
                rsp = conn.Get(uri.getPathAndQuery());
                response = rsp.getStatusCode();
            }catch (SocketException soc) {
                toreturn.setProperty("authentication","failed");//No I18N
                if(sslenabled.equals("true")){
                   toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));//No I18N
                }else{
                   toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));//No I18N
                }
                soc.printStackTrace();
                return toreturn;
            }  catch (Exception e) {
                    e.printStackTrace();
                    toreturn.setProperty("authentication","failed");//No I18N
                    if(sslenabled.equals("true")){
                       toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkssl.text"));//No I18N
                    }else{
                       toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkhttp.text"));//No I18N
                    }
                    return toreturn;
            }
            // The body is read line by line. The text after the AgentVersion: prefix must be
            // exactly 6003, so AgentVersion:6003 passes this step. An empty body, where the first
            // line is null, counts as passed. The prefix itself is not checked: a line shorter
            // than the prefix makes substring throw, and the catch below reports the agent-deploy
            // message.
            if(response==200){ // response is 200 and check the version
                BufferedReader bin = null;
                try{
                    bin = new BufferedReader(new InputStreamReader(rsp.getInputStream()));
                    String s= bin.readLine();
                    if(s!=null){
                        String agentversion= s.substring("AgentVersion:".length());//No I18N
                        if(agentversion.equals("6003")){//No I18N
                            toreturn.setProperty("authentication","passed");//No I18N
                            toreturn.setProperty("error","Authentication Details are correct");//No I18N
                        }else{
                            toreturn.setProperty("authentication","failed");//No I18N
                            toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.updatelatestversion.text"));//No I18N
                            return toreturn;
                        }
                    }else{
                        toreturn.setProperty("authentication","passed");//No I18N
                        toreturn.setProperty("error","Authentication Details are correct");//No I18N
                        return toreturn;
                    }
                //Verifying the version in the deployed agent with that of the provided version
                    String deployedversion=null;
                    // A second line such as TomcatVersion:5 yields "5", which must equal the
                    // requested version. A mismatch reports both values, and a missing second line
                    // reports the agent-deploy message. Every outcome of this 200 branch returns
                    // before the final log.
                    s= bin.readLine();
                    if(s!=null){
                    deployedversion= s.substring("TomcatVersion:".length());//No I18N
                    }
                    if(deployedversion!=null){
                        if(deployedversion.equals(version)){
                            toreturn.setProperty("authentication","passed");//No I18N
                            toreturn.setProperty("error","Authentication Details are correct");//No I18N
                            return toreturn;
                        }else{
                            toreturn.setProperty("authentication","failed");//No I18N
                            String errorstring=FormatUtil.getString("am.webclient.discovery.tomcat.differentversions.text", new String[]{deployedversion,version});//No I18N
                            toreturn.setProperty("error",errorstring);//No I18N
                            return toreturn;
                        }
                    }else{
                        toreturn.setProperty("authentication","failed");//No I18N
                        toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkagendeploy.text"));//No I18N
                        return toreturn;
                    }
                }catch (Exception e){
                        e.printStackTrace();
                        toreturn.setProperty("authentication","failed");//No I18N
                        toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkagendeploy.text"));//No I18N
                        return toreturn;
                }finally{
                    try{
                        if(bin!=null){
                            bin.close();
                        }
                    }catch(Exception ce){
                        ce.printStackTrace();
                    }
                    conn.stop();
                }
            }else if(response == 401){
                toreturn.setProperty("authentication","failed");//No I18N
                toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.checkauthentication.text"));//No I18N
            }else if(response == 400 || response == 403 || response == 404){
                toreturn.setProperty("authentication","failed");//No I18N
                toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.deploytheagent.text"));//No I18N
            }else if(response == 500){
                toreturn.setProperty("authentication","failed");//No I18N
                toreturn.setProperty("error",FormatUtil.getString("am.webclient.discovery.tomcat.tomcatbusy.text"));//No I18N
            }else{//when authentication is passed .but the agent is not deployed in the tomcat server.
                toreturn.setProperty("authentication","passed");//No I18N
                toreturn.setProperty("error","Authentication Details are correct");//No I18N
            }
        }
        // Reached only when no earlier return was taken: after the status mapping on the manager
        // path, and for non-200 codes on the agent path.
        AMLog.debug("Tomcat : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for " + host + " : " + port);
        return toreturn;
    }

    /**
     * Takes the resource name from AM_ManagedObject, overwriting the value from props, and returns
     * false if that row is missing or the lookup fails. It then gathers into v the resource id
     * plus the WAR, thread and URL ids, deletes child and statistics rows and stops collection.
     * The result of DataCollectionControllerUtil.deleteMO with v is returned, or true if that
     * final step throws.
     */
    public boolean deleteDataCollection(int resourceid,Properties props) {
        TopoAPI tapi = null;
        AMConnectionPool.getInstance();
        String resourcename = props.getProperty("RESOURCENAME");
        String type = props.getProperty("RESOURCETYPE");
        String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;
        try {
          ResultSet rs  = AMConnectionPool.executeQueryStmt(resourcedetails);
          if(rs.next()) {
            resourcename = rs.getString("RESOURCENAME");
            type = rs.getString("TYPE");
          } else {
            AMConnectionPool.closeStatement(rs);
            return false;
          }
          if(rs!=null)AMConnectionPool.closeStatement(rs);
        }catch (Exception e) {
          e.printStackTrace();
          return false;
        }
        try{
          tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");//No I18N
        }catch (Exception e) {
          e.printStackTrace();
          return false;
        }


        // v starts with the resource id and then gathers every child id, so the conditions built
        // from v below and the final deleteMO cover the parent and its children together.
        String warquery = "select WARID from AM_TC_WAR where AM_TC_WAR.PARENTID='"+resourceid+"'";
        java.util.Vector v = new Vector();
        v.add(String.valueOf(resourceid));
        try{
          ResultSet rs = AMConnectionPool.executeQueryStmt(warquery);
          while (rs.next()) {
            v.add(String.valueOf(rs.getInt(1)));
          }
          AMConnectionPool.closeStatement(rs);
        }
        catch (Exception e) {
          e.printStackTrace();
          return false;
        }
        // query to get the thread ids
        String threadquery = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject , AM_Thread  where AM_Thread.PARENTID='"+resourceid+"' and AM_ManagedObject.RESOURCEID=AM_Thread.ID";
        try{
          ResultSet rs = AMConnectionPool.executeQueryStmt(threadquery);
          while (rs.next()) {
            v.add(String.valueOf(rs.getInt(1)));
          }
          AMConnectionPool.closeStatement(rs);
          // The AM_Thread rows are deleted only after their ids have been copied into v. Reversing
          // the order would leave those ids out of the later deletions.
          AMConnectionPool.executeUpdateStmt("delete from AM_Thread where AM_Thread.PARENTID="+resourceid+"");
        }catch (Exception e) {
          e.printStackTrace();
          return false;
        }
        //Query to collect the war ids used to remove the data from AM_TOMCATSESSIONDETAILS
        String sesquery="select WARID from AM_TC_WAR where PARENTID="+resourceid;
        String appids="";
        ResultSet rsses=null;
   	  	try{
   	  		rsses=AMConnectionPool.executeQueryStmt(sesquery);
   	  		while(rsses.next()){
   	  			appids = appids + rsses.getString("WARID") + ",";
   	  		}
   	  		AMConnectionPool.closeStatement(rsses);
   	  		// Drops the trailing comma, so 11,12, becomes 11,12. When there are no WARs, appids
   	  		// stays empty, and the session delete below is skipped.
   	  		appids = (appids.lastIndexOf(",")!=-1)?appids.substring(0,appids.lastIndexOf(",")):appids;//No I18N
   	  		System.out.println("the appids:"+appids);
   	  	}catch(Exception sesex){
   	  		sesex.printStackTrace();
   	  	}

        // The URL ids are found through a join on AM_TC_WAR, so this query and the WAR queries
        // above must run before the AM_TC_WAR rows are deleted further down.
        String urlquery = "select AM_TC_URL.URLID from  AM_TC_WAR , AM_TC_URL where AM_TC_URL.WARID=AM_TC_WAR.WARID and  AM_TC_WAR.PARENTID='"+resourceid+"'";
        try{
          ResultSet rs = AMConnectionPool.executeQueryStmt(urlquery);
          while (rs.next()) {
            v.add(String.valueOf(rs.getInt(1)));
          }
          AMConnectionPool.closeStatement(rs);
          // The condition is built by getCondition from the URLID column and the ids collected in
          // v so far.
          AMConnectionPool.executeUpdateStmt("delete from AM_TC_URL where "+DataCollectionControllerUtil.getCondition("URLID",v));
        }catch (Exception e) {
          e.printStackTrace();
          return false;
        }
        try{
          if(resourcename!=null) {
            // Stops collection for this name and type TOMCAT. A failure is only printed, and the
            // deletions continue.
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"TOMCAT");//No I18N
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        try{
          // These statements run in order. An exception stops the rest of this block, but the
          // method still goes on to remove the topology object and the managed object.
          AMConnectionPool.executeUpdateStmt("delete from AM_TC_WAR where AM_TC_WAR.PARENTID="+resourceid+"");
          AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATPERFORMANCESTATS where RESOURCEID="+resourceid+"");
          AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATRESPONSESTATS where RESOURCEID="+resourceid+"");
          AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATSERVLETSTATS where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v));
          AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATWEBAPPSTATS where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v));
          AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATTHREADSTATS where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v));
          AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATDETAILS where RESOURCEID="+resourceid+"");
          AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATINFO where RESOURCEID="+resourceid+"");
          AMConnectionPool.executeUpdateStmt("delete from AM_JVMData where ID="+resourceid+"");
          if(!"".equals(appids)){//No I18N
        	  	// Session rows are keyed by the WAR ids gathered in appids, not by the Tomcat
        	  	// resource id.
        	  	AMConnectionPool.executeUpdateStmt("delete from AM_TOMCATSESSIONDETAILS where RESOURCEID in ("+appids+")");//No I18N
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        try{
          // The topology object is removed only if it exists. The return value then comes from
          // deleteMO, and an exception in either call falls through to return true.
          InetService mo = (InetService)tapi.getByName(resourcename);
          if(mo!=null)
        	  tapi.deleteObject(mo,false,false);
          return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        return true;
   }

   /**
    * As an inner class, it reads the enclosing instance's UserName and PassWord at the moment it
    * is asked, so it returns whatever the latest CheckAuthentication call stored.
    */
   class MyAuthenticator extends Authenticator {

   protected PasswordAuthentication getPasswordAuthentication() {
	      // Needs PassWord to be non-null, which holds once CheckAuthentication has run with a
	      // password property set.
	      return new PasswordAuthentication(UserName,PassWord.toCharArray());

   	}
   }

}
