package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

/**
 * The data-collection settings of a Tomcat server: a CollectData with the manager login (user
 * name, password) and the Tomcat version, kept in the CollectData and TomcatCollectData tables.
 */
public class TomcatCollectData extends CollectData {

    private static final String[] FIELDS = {"userName", "password", "RESOURCEID", "VERSION", "RESOURCENAME"}; //No I18N

    public TomcatCollectData() {
        super();
    }

    @Override
    protected boolean isField(String key) {
        return canonical(FIELDS, key) != null || super.isField(key);
    }

    @Override
    protected String fieldName(String key) {
        String name = canonical(FIELDS, key);
        return (name != null) ? name : super.fieldName(key);
    }

    public String getUserName() {
        return get("userName"); //No I18N
    }

    public void setUserName(String userName) {
        set("userName", userName); //No I18N
    }

    public String getPassword() {
        return get("password"); //No I18N
    }

    public void setPassword(String password) {
        set("password", password); //No I18N
    }

    public String getVersion() {
        return get("VERSION"); //No I18N
    }
}
