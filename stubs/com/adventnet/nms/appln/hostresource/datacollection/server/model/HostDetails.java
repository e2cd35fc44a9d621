// Stand-in for the vendor framework's host data collection settings: a CollectData with the
// login to the host, stored in the CollectData and HostDetails tables.
package com.adventnet.nms.appln.hostresource.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

public class HostDetails extends CollectData
{
    private static final String[] FIELDS = {"userName", "password", "prompt", "category", "errorMsg", "loginPrompt", "passwordPrompt"};

    public HostDetails()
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
    public String getCategory() { return get("category"); }
    public void setCategory(String category) { set("category", category); }
    public String getErrorMsg() { return get("errorMsg"); }
    public void setErrorMsg(String errorMsg) { set("errorMsg", errorMsg); }
}
