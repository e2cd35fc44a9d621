/*
 * Holds one resource's host, database name, credentials, error text and collection-started flag on
 * top of the base collect-data record, and converts them to and from a Properties map.
 * getProperties adds these fields to the base class's map. setProperties lets the base class read
 * the map first and then takes the same keys back out, so the two rely on matching key names.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.Properties;

public class ResourceConfig extends CollectData{

    /**
     * Stays -1 until setresourceID or setProperties assigns it; getProperties writes it anyway, so
     * an unset record yields RESOURCEID "-1".
     */
    private int resourceID = -1;
    private String hostname;
    private String instance;
    private String UserName;
    private String Password;
    private String ErrorMsg;
    private int dcStarted;
    
   
	       
    public int getresourceID () {
            return this.resourceID;
    }
    public void setresourceID ( int id ) {
            this.resourceID = id;
    }
    public String getHostName () {
            return this.hostname;
    }
    public void setHostName(String name) {
            this.hostname = name;
    }
    public String getDatabaseName() {
            return this.instance;
    }
    public void setDatabaseName(String arg0) {
            this.instance = arg0;
    }
    public String getUserName() {
            return this.UserName;
    }
    public void setUserName(String arg0) {
            this.UserName = arg0;
    }
    public String getPassword() {
            return this.Password;
    }
    public void setPassword(String arg0) {
            this.Password = arg0;
    }
    public String getErrorMsg() {
            return this.ErrorMsg;
    }
    public void setErrorMsg(String arg0) {
            this.ErrorMsg = arg0;
    }
    public int getDcStarted() {
    	return dcStarted;
    }
    public void setDcStarted(int started) {
    	dcStarted = started;
    }
    @Override
    public Properties getProperties() {
            // Only non-null string fields are added, so a null field leaves any same-named key
            // from the base map as it was; RESOURCEID and DCSTARTED are written unconditionally as
            // decimal text, e.g. dcStarted 2 becomes "2".
            Properties p = super.getProperties();
            if(this.UserName != null) {
                    p.put("USERNAME", UserName);
            }
            if(this.Password != null) {
                    p.put("PASSWORD", Password);
            }
            p.put("RESOURCEID", String.valueOf(resourceID));
            if(this.instance != null) {
                    p.put("DATABASENAME", instance);
            }
            if(this.ErrorMsg != null) {
                    p.put("ERRORMSG", ErrorMsg);
            }
            if(this.hostname != null) {
            		p.put("HOST",hostname);
            }
            p.put("DCSTARTED", dcStarted+"");
            return p;
    }
    @Override
    public void setProperties(Properties p) {
            // The base class reads p first; each key found afterwards is taken out of the caller's
            // map, and a missing key keeps the field's current value. Non-numeric DCSTARTED or
            // RESOURCEID text throws NumberFormatException.
            super.setProperties(p);
            String s = null;
            if( (s = (String) p.remove("USERNAME"))!= null) {
                    this.UserName = s;
            }
            if( (s = (String) p.remove("PASSWORD"))!= null) {
                    this.Password = s;
            }
            if( (s = (String) p.remove("DATABASENAME"))!= null) {
                    this.instance = s;
            }
            // Read with get rather than remove, so RESOURCEID stays in the caller's map.
            if( (s = (String) p.get("RESOURCEID")) != null) {
                    this.resourceID = Integer.parseInt(s);
            }
            if((s = (String) p.remove("ERRORMSG")) !=null) {
                    this.ErrorMsg = s;
            }
            if((s = (String) p.remove("HOST")) !=null) {
            		this.hostname = s;
            }
            if((s = (String) p.remove("DCSTARTED")) !=null) {
            		this.dcStarted = Integer.parseInt(s);
            }
            
    }

   }
