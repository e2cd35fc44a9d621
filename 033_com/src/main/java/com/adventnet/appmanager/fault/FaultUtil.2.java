package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public final class FaultUtil {

    static AMConnectionPool cp;

    public static Hashtable severityVsPollsCount;
    public static boolean ACTIONS_ENABLED;
    public static boolean pluginActionsEnabled;
    public static boolean rcaEnabled;
    public static boolean APPEND_FULL_INFO_TO_SMS;
    protected static Vector allMonitorHealthIDs;
    protected static Vector allMonitorAvaIDs;

    private static String defaultMailTpl;
    private static String htmlMailTpl;

    // Contains the settings for the REPEAT ACTIONS Option
    public static boolean REPEAT_ACTIONS_FOR_AVAILABILITY;
    public static boolean REPEAT_ACTIONS_FOR_HEALTH;
    public static boolean repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED;
    public static int repeat_ACTIONS_FOR_HEALTH_COUNT;
    public static boolean repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH;
    public static boolean REPEAT_ACTIONS_FOR_ATTRIBUTES;
    public static boolean ADVANCED_USER;
    public static String trapHostResolve;

    /***Will return the state of Trap Host Resolve like enabled/disabled of
     * Global config param.*/
    public static String resolveHostForTrap(){
        // Stays "true" only when the lookup throws. Otherwise the value is whatever the global
        // config lookup returns.
        String value = "true";
        try{
            value = DBUtil.getGlobalConfigValue(trapHostResolve);
        }catch(Exception ex){
            AMLog.warning("Exception in getting the value for key "+trapHostResolve);
        }
        return value;
    }


    /**
     * Faults generated corresponding to a particular resource will be cleared
     */
    public static boolean clearAlert(String entity)
    {
    	return clearAlert(entity,true,"","");
    }
    public static boolean clearAlert(String entity, boolean fromAlert)
    {
    	return clearAlert(entity,fromAlert,"","");
    }
    public static boolean clearAlert(String entity, String username)
    {
    	return clearAlert(entity,true,username,"");
    }
    public static boolean clearAlert(String entity, boolean fromAlert, String username,String message)
    {
    	java.sql.PreparedStatement ps = null;
    	ResultSet result = null;
    	try
    	{
	    	// Severity 5 is the clear level, matching the clear-count key stored under 5 below. If
	    	// no Alert row exists for the entity, the default of 5 makes the method return true
	    	// without raising an event or touching any table.
	    	int previousSeverity = 5;
	    	String groupname = "AppManager";
	    	String query = "select SEVERITY,GROUPNAME from Alert where entity=?";
	     	Connection con = AMConnectionPool.getConnection();
	    	ps = con.prepareStatement(query);
	    	ps.setString(1,entity);
	        result = ps.executeQuery();
	    	if(result.next())
	    	{
	    		previousSeverity = result.getInt(1);
	    		groupname = result.getString(2);
	    	}
	    	if(previousSeverity == 5)
	    	{
	    		return true;
	    	}
    	    // update monitor action count
    	    long dataCollectionTime = System.currentTimeMillis();
    	    // The entity must have the form resourceID_attributeID, for example 10000045_3200. A
    	    // missing second token or a non-numeric part throws, and the catch below turns that
    	    // into a false return.
    	    StringTokenizer tokens = new StringTokenizer(entity,"_");
    	    String resourceID = tokens.nextToken();
    	    String attributeID = tokens.nextToken();
    	    DBUtil.updateActionCount(Integer.parseInt(resourceID),Integer.parseInt(attributeID),previousSeverity,0,true);
			Properties eventProp = new Properties();
	    	Event event = new Event();
	    	eventProp.put("node","");
	    	// Trap alerts on attribute 3200 in the AppManager_Trap group get source -1 instead of
	    	// their resource ID. Every other alert uses the resource ID as the source.
	    	if(attributeID.equals("3200") && (groupname.equals("AppManager_Trap")))
			{
	    		eventProp.put("source","-1");
	    	}
	    	else
	    	{
	    		eventProp.put("source",""+resourceID);
	    	}
	    	eventProp.put("category",""+attributeID);
	    	eventProp.put("groupName", groupname);
			eventProp.put("entity",entity);
			eventProp.put("time", String.valueOf(dataCollectionTime));
			eventProp.put("severity", String.valueOf(5));
			if(fromAlert)
	   		{
				// A non-empty message takes priority over the user name. A user name that is null,
				// empty or the literal text "null" falls back to the Administrator label.
				if(message!=null && !"".equals(message)){
					eventProp.put("text", FormatUtil.getString(message));
				}else if(username!=null && !"".equals(username) && !"null".equals(username)){
						eventProp.put("text",getString("am.fault.alertcleared.message",new String[]{username}));
				}else
	   			{
					eventProp.put("text",getString("am.fault.alertcleared.message",new String[]{FormatUtil.getString("am.webclient.user.Administrator.text")}));
				}
			}
			else
			{	
				eventProp.put("text",getString("am.fault.maintenance.alertcleared.text"));	
			}
			event.setProperties(eventProp);
			addEvent(event,-1,null,false,true);
    	    
    	    // After the clear event is added, the consecutive-poll row is reset to one completed
    	    // poll at clear severity.
    	    String updatequery  = "update AM_CONSECUTIVE_POLLSDATA set SEVERITY="+5+", POLLSCOMPLETED="+1+" where RESOURCEID='"+AMSecurityUtil.parseLong(resourceID)+"' and ATTRIBUTEID='"+AMSecurityUtil.parseLong(attributeID)+"'";
    	    cp.executeUpdateStmt(updatequery);
    	    
    		return true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
    	finally
    	{
    		com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(result);
    		com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
    	}
    }

    public static void refreshAllowedConsecutivePollsCount()
    {
        try
        {
            String criticalKey = "meam.critical.polls.count";
            String warningKey = "meam.warning.polls.count";
            String clearKey = "meam.clear.polls.count";
            String min_criticalKey = "meam.min_critical.polls.count";
            String min_warningKey = "meam.min_warning.polls.count";
            String min_clearKey = "meam.min_clear.polls.count";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+criticalKey+"' OR NAME='"+warningKey+"' OR NAME='"+clearKey+"' OR NAME='"+min_criticalKey+"' OR NAME='"+min_warningKey+"' OR NAME='"+min_clearKey+"'";
            ResultSet countsSet = cp.executeQueryStmt(query);
            boolean entriesPresent=false;
            while(countsSet.next())
            {
                entriesPresent=true;
                String key = countsSet.getString("NAME");
                if(key.equals(criticalKey))
                {
                    severityVsPollsCount.put(""+1,countsSet.getString("VALUE"));
                }
                else if(key.equals(warningKey))
                {
                    severityVsPollsCount.put(""+4,countsSet.getString("VALUE"));
                }
                else if(key.equals(clearKey))
                {
                    severityVsPollsCount.put(""+5,countsSet.getString("VALUE"));
                }
                
                else if(key.equals(min_criticalKey))
                {
                    severityVsPollsCount.put("min_1",countsSet.getString("VALUE"));
                }
                else if(key.equals(min_warningKey))
                {
                    severityVsPollsCount.put("min_4",countsSet.getString("VALUE"));
                }
                else if(key.equals(min_clearKey))
                {
                    severityVsPollsCount.put("min_5",countsSet.getString("VALUE"));
                }
            }
             AMConnectionPool.closeStatement(countsSet);
            // Defaults are written only when none of the six keys exist. If some keys are present
            // and others are not, the missing ones are never inserted. Each insert reads the
            // in-memory value, so a key absent from severityVsPollsCount throws. The catch then
            // skips the remaining inserts.
            if(!entriesPresent)
            {		cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+criticalKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity(1)+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+warningKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity(4)+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+clearKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity(5)+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+min_criticalKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity("min_1")+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+min_warningKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity("min_4")+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+min_clearKey+"','"+FaultUtil.getConsecutivePollsAllowedForSeverity("min_5")+"')");		
            }
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    public static int getConsecutivePollsAllowedForSeverity(int severity)
    {
        return getConsecutivePollsAllowedForSeverity(""+severity);
    }

    /**
     * Keys are the severity as text ("1", "4", "5") or "min_" plus that text, so
     * getConsecutivePollsAllowedForSeverity(4) looks up "4". A missing key or non-numeric value
     * throws NumberFormatException.
     */
    public static int getConsecutivePollsAllowedForSeverity(String severity)
    {
    	return  Integer.parseInt((String)severityVsPollsCount.get(severity));
       
    }

  

    public static boolean isRCAEnabled()
    {
        return rcaEnabled;
    }


    /**
     * Both IDs go through parseLong before being concatenated, so only numeric literals reach the
     * delete statement.
     */
    private static void removeConsecutivePollsData(String resourceID,String attributeID)throws Exception{
    	
    	String deletequery = "delete from AM_CONSECUTIVE_POLLSDATA where "
							+ "RESOURCEID"
							+ "=" + AMSecurityUtil.parseLong(resourceID) +
							" AND "+ "ATTRIBUTEID" +"="+AMSecurityUtil.parseLong(attributeID);
	cp.executeUpdateStmt(deletequery);
    }
    
        public static void appendHealthandAvailIds()
        {
          try 
          {
           cp.getInstance();
           // TYPE 1 rows are availability attributes and TYPE 2 rows are health attributes.
           String qry =  "select ATTRIBUTEID,TYPE from AM_ATTRIBUTES,AM_MONITOR_TYPES where AM_MONITOR_TYPES.TYPENAME =RESOURCETYPE and (TYPE=2 OR TYPE=1)";
           ResultSet rs = cp.executeQueryStmt(qry);
           // Rows are appended to the existing vectors without clearing them or checking for
           // duplicates. Calling this twice lists each ID twice.
           while(rs.next())
           {
        	   if(rs.getString("TYPE").equals("1"))
        	   {
        		   allMonitorAvaIDs.add(rs.getString("ATTRIBUTEID"));
        	   }
        	   else
        	   {
        		   allMonitorHealthIDs.add(rs.getString("ATTRIBUTEID"));	
        	   }
           }
           AMConnectionPool.closeStatement(rs);
          }
          catch(Exception exc)  { 
          exc.printStackTrace();
          }
       }

    /**
     * Adds one availability ID and one health ID with no duplicate check.
     */
    public static void singleHealthandAvailId(String availid,String healthid)
    {
        try{
        	allMonitorAvaIDs.add(availid);
        	allMonitorHealthIDs.add(healthid);
        }catch(Exception e){
        	 e.printStackTrace();
        }
    }
    
    public static boolean isMonitorLevelResource(String resourceType)
	{
    	return DBUtil.isMonitorLevelResource(resourceType);
	}
    public static String getEventGroup(String resourceType, int attributeType)
    {
        // The thread-local marker is read and then cleared on every call. A DEVICE_ADDED marker
        // therefore affects only the next lookup on this thread.
        String eventType=MyThreadLocal.get();
        MyThreadLocal.set("");
        if(eventType!=null){
            if(eventType.equals("DEVICE_ADDED")){
                return "AppManager_Component";
            }
        }
        // Health attributes (type 2) of HAI and monitor-level resources belong to AppManager. Trap
        // resources belong there for any attribute type, and everything else goes to
        // AppManager_Component. resourceType must not be null.
        if(resourceType.equals("HAI") && attributeType == 2)
        {
            return "AppManager";
        }
        else if( isMonitorLevelResource(resourceType) && attributeType == 2)
        {
			return "AppManager";
        }
		else
		{
			if(resourceType.equals("Trap"))
			{
				return "AppManager";
			}
			return "AppManager_Component";
		}
    }
   
    
    public static String getEventGroup(int resourceID, int attributeType) throws Exception
    {
        // If the resource has no AM_ManagedObject row, the ignored next() leaves no current row.
        // getString then throws, and the exception reaches the caller.
        ResultSet source = cp.executeQueryStmt("select TYPE from AM_ManagedObject where RESOURCEID="+resourceID);
        source.next();
        String resourceType = source.getString(1);
        AMConnectionPool.closeStatement(source);
        return getEventGroup(resourceType,attributeType);
    }
    
    public static void refreshActionsEnabledStatus()
    {
        try
        {
            String key = "actions.enabled";
            String pluginKey="PluginActionsEnabled";
            // When the key is absent, the current in-memory flag is stored as the default instead
            // of being overwritten. The plugin key is read or seeded only when running as a
            // plugin.
            if(DBUtil.hasGlobalConfigValue(key)){
                ACTIONS_ENABLED =  DBUtil.getGlobalConfigValueasBoolean(key);
            }else{
                DBUtil.insertIntoGlobalConfig(key, Boolean.toString(ACTIONS_ENABLED));
            }
            if(PluginUtil.isPlugin())
            {
                if(DBUtil.hasGlobalConfigValue(pluginKey)){
                   pluginActionsEnabled =  DBUtil.getGlobalConfigValueasBoolean(pluginKey);
                }else{
                    DBUtil.insertIntoGlobalConfig(pluginKey, Boolean.toString(pluginActionsEnabled));
                }
            }
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }

    }

    public static void refreshAdvancedUserStatus()
    {
        try
        {
            String key = "fault.advanceduser";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet =  cp.executeQueryStmt(query);
            if(countsSet.next())
            {
                // new Boolean(String) yields true only for "true", ignoring case. Any other stored
                // text, including null, gives false.
                ADVANCED_USER= new Boolean(countsSet.getString("VALUE"));
            }
            else
            {
                // A missing key is seeded with the current in-memory value.
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+key+"','"+FaultUtil.ADVANCED_USER+"')");
            }
             AMConnectionPool.closeStatement(countsSet);
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }

    }

    public static void refreshRCAEnabledStatus()
    {
        try
        {
            String key = "RCAENABLED";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet =  cp.executeQueryStmt(query);
            // If the key is absent, rcaEnabled keeps its current value and nothing is inserted.
            if(countsSet.next())
            {
                rcaEnabled= new Boolean(countsSet.getString("VALUE"));
            }
            AMConnectionPool.closeStatement(countsSet);
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    public static void refreshAppendFullInfoToSMSStatus()
    {
        try
        {
            String key = "append.complete.info.to.sms";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+key+"'";
            ResultSet countsSet =  cp.executeQueryStmt(query);
            // If the key is absent, the flag keeps its current value and nothing is inserted.
            if(countsSet.next())
            {
                APPEND_FULL_INFO_TO_SMS= new Boolean(countsSet.getString("VALUE"));
            }
            AMConnectionPool.closeStatement(countsSet);
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    public static void refreshRepeatActionsStatus()
    {
        // Health repeat actions default to true, so a missing health key leaves them enabled. That
        // true value is also what gets persisted when no keys exist.
        REPEAT_ACTIONS_FOR_HEALTH =true;
        try
        {
            String avaKey = "meam.repeat.availability.actions";
            String heaKey = "meam.repeat.health.actions";
            String heaKeyPicked = "meam.repeat.health.picked.actions";
            String attKey= "meam.repeat.attribute.actions";
            String healthActionCountKey ="meam.repeat.health.action.count";
            String query = "select NAME,VALUE from AM_GLOBALCONFIG where NAME='"+avaKey+"' OR NAME='"+heaKey+"' OR NAME='"+attKey+"' OR NAME='"+heaKeyPicked+"' OR NAME='"+healthActionCountKey+"'";
            ResultSet countsSet = cp.executeQueryStmt(query);
            boolean entriesPresent=false;
            while(countsSet.next())
            {
                entriesPresent=true;
                String key = countsSet.getString("NAME");
                if(key.equals(avaKey))
                {
                    REPEAT_ACTIONS_FOR_AVAILABILITY= new Boolean(countsSet.getString("VALUE"));
                }
                else if(key.equals(heaKey))
                {
                    REPEAT_ACTIONS_FOR_HEALTH= new Boolean(countsSet.getString("VALUE"));
                }
                 else if(key.equals(attKey))
                {
                    REPEAT_ACTIONS_FOR_ATTRIBUTES= new Boolean(countsSet.getString("VALUE"));
                }
                else if(key.equals(heaKeyPicked)) {
                    // These two rows are converted by the JDBC driver's getBoolean and getInt, not
                    // by new Boolean.
                    repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED=countsSet.getBoolean("VALUE");
                }
                else if(key.equals(healthActionCountKey)){

                    // A stored count of -1 switches on unrestricted repeat actions for health.
                    repeat_ACTIONS_FOR_HEALTH_COUNT=countsSet.getInt("VALUE");
                    if ( repeat_ACTIONS_FOR_HEALTH_COUNT == -1)
                    {
                        repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH = true;
                    }
                }
            }
            AMConnectionPool.closeStatement(countsSet);
            // As with the poll counts, defaults are inserted only when none of the five keys
            // exist, using the current in-memory values.
            if(!entriesPresent)
            {
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+avaKey+"','"+FaultUtil.REPEAT_ACTIONS_FOR_AVAILABILITY+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+heaKey+"','"+FaultUtil.REPEAT_ACTIONS_FOR_HEALTH+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+attKey+"','"+FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+heaKeyPicked+"','"+FaultUtil.repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED+"')");
                cp.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME,VALUE) VALUES('"+healthActionCountKey+"','"+FaultUtil.repeat_ACTIONS_FOR_HEALTH_COUNT+"')");
            }
        }
        catch(Exception sql)
        {
            sql.printStackTrace();
        }
    }

    /**
     * Returns the cached HTML template, which is null until the field is assigned.
     */
    public static String getHTMLMailTemplate()
    {
        return htmlMailTpl;
    }

    private static String getHTMLMailTpl()
    {
        try
        {
            // The path is relative to the working directory. custom_mail.html overrides mail.html
            // whenever it exists.
            String filePath = "."+File.separator+"conf"+File.separator+"custom_mail.html";
            File file = new File(filePath);
            if(!file.exists())
            {
                filePath = "."+File.separator+"conf"+File.separator+"mail.html";
            }
            return FormatUtil.getContentsAsString(filePath);
        }
        catch(IOException io)
        {
            AMLog.fatal("FAULT : Problem encountered when trying to form the HTML Mail template");
            return getDefaultMailTemplate() ;
        }
    }


    /**
     * Returns the cached plain-text template, which is null until the field is assigned.
     */
    public static String getDefaultMailTemplate()
    {
        return defaultMailTpl ;
    }

    private static String getDefaultMailTpl()
    {
      
        StringBuffer defaultInfo = new StringBuffer();
        // Lines here end with a fixed "\n", unlike getDefaultMessageTemplate, which uses the
        // platform line separator.
        defaultInfo.append( "\n *************************************************\n ");
        defaultInfo.append(getString("am.fault.email.plaintext.heading",new String[]{OEMUtil.getOEMString("product.name")})) ;
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.firstline"));
        defaultInfo.append("\n\n");
        defaultInfo.append(getString("am.fault.email.plaintext.secondline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.thirdline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.fourthline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.fifthline"));
        defaultInfo.append("\n");
        defaultInfo.append(getString("am.fault.email.plaintext.sixthline"));
        defaultInfo.append("\n");
        return defaultInfo.toString();
    }
    /**
     * Holds only the second to fifth body lines, with no banner, heading or first line, each
     * ending in the platform line separator.
     */
    public static String getDefaultMessageTemplate()
    {
      
        StringBuffer defaultInfo = new StringBuffer();
        defaultInfo.append(getString("am.fault.email.plaintext.secondline"));
        defaultInfo.append(System.getProperty("line.separator"));
        defaultInfo.append(getString("am.fault.email.plaintext.thirdline"));
        defaultInfo.append(System.getProperty("line.separator"));
        defaultInfo.append(getString("am.fault.email.plaintext.fourthline"));
        defaultInfo.append(System.getProperty("line.separator"));
        defaultInfo.append(getString("am.fault.email.plaintext.fifthline"));
        defaultInfo.append(System.getProperty("line.separator"));
        return defaultInfo.toString();
    }

}
