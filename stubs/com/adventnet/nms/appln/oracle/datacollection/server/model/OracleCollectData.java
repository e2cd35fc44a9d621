// Stand-in for the vendor framework's Oracle data collection settings: a CollectData with the
// database login, stored in the CollectData and OracleCollectData tables.
package com.adventnet.nms.appln.oracle.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

public class OracleCollectData extends CollectData
{
    private static final String[] FIELDS = {"userName", "password", "instanceName", "driverName", "errorMsg"};

    public OracleCollectData()
    {
        super();
    }

    protected boolean isField(String key)
    {
        return canonical(FIELDS, key) != null || super.isField(key);
    }

    protected String fieldName(String key)
    {
        String name = canonical(FIELDS, key);
        return (name != null) ? name : super.fieldName(key);
    }

    public String getUserName() { return get("userName"); }
    public void setUserName(String userName) { set("userName", userName); }
    public String getPassword() { return get("password"); }
    public void setPassword(String password) { set("password", password); }
    public String getInstanceName() { return get("instanceName"); }
    public void setInstanceName(String instanceName) { set("instanceName", instanceName); }
    public String getDriverName() { return get("driverName"); }
    public void setDriverName(String driverName) { set("driverName", driverName); }
    public String getErrorMsg() { return get("errorMsg"); }
    public void setErrorMsg(String errorMsg) { set("errorMsg", errorMsg); }
}
