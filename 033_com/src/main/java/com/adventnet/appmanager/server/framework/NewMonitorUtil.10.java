package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.Constants;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletContext;

public class NewMonitorUtil {

    /**
     * Holds the direction worked out for the attribute currently being processed.
     */
    static TypeConversion typeConversion;

    public enum TypeConversion {
        CONFIGSTRING_TO_PERFSTRING,
        CONFIGNUMERIC_TO_PERFNUMERIC,
        PERFSTRING_TO_CONFIGSTRING,
        PERFNUMERIC_TO_CONFIGNUMERIC,
        NO_CHANGE;
    }

    /**
     * Passes an empty table name, which selects the scalar-table path.
     */
    public static void changeAttributeType(HashMap<String, Properties> attrVsTypeChangeProps, java.util.Properties typeChanges, String type) {
        changeAttributeType(attrVsTypeChangeProps, typeChanges, type, "");
    }

    /**
     * Each entry of attrVsTypeChangeProps holds TYPECHANGE_FROM and TYPECHANGE_TO for one
     * attribute id. Errors are logged and never rethrown, so callers cannot tell whether anything
     * changed.
     */
    public static void changeAttributeType(HashMap<String, Properties> attrVsTypeChangeProps, java.util.Properties typeChanges, String type, String tableName) {

        try {
            Iterator<String> attrIdItr = attrVsTypeChangeProps.keySet().iterator();
            ArrayList stringattributes = new ArrayList();
            ArrayList numericattributes = new ArrayList();

            while(attrIdItr.hasNext()) {
                String attrId = attrIdItr.next();
                Properties oldVsNewTypeProps = attrVsTypeChangeProps.get(attrId);

                String oldType = oldVsNewTypeProps.getProperty("TYPECHANGE_FROM");
                String newType = oldVsNewTypeProps.getProperty("TYPECHANGE_TO");

                // Codes compare as exact strings, so only these four from/to pairs are recognised
                // and every other pair becomes NO_CHANGE. A missing TYPECHANGE_FROM throws, which
                // ends the whole method through the outer catch.
                if (oldType.equals("5") && newType.equals("3")) {
                   typeConversion = TypeConversion.CONFIGSTRING_TO_PERFSTRING;
                }
                else if(oldType.equals("6") && newType.equals("0")) {
                    typeConversion = TypeConversion.CONFIGNUMERIC_TO_PERFNUMERIC;
                }
                else if(oldType.equals("3") && newType.equals("5")) {
                    typeConversion = TypeConversion.PERFSTRING_TO_CONFIGSTRING;
                }
                else if(oldType.equals("0") && newType.equals("6")) {
                    typeConversion = TypeConversion.PERFNUMERIC_TO_CONFIGNUMERIC;
                }
                else {
                    typeConversion = TypeConversion.NO_CHANGE;
                }

                // Only the two conf-to-perf directions collect column names and register the
                // attribute id. NO_CHANGE matches no case and is skipped.
                switch(typeConversion) {
                    case CONFIGSTRING_TO_PERFSTRING:
                        stringattributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(type, attrId));
                        ConfMonitorUtil.addAttListConvertedFromConfToPerf(attrId);
                    break;
                    case CONFIGNUMERIC_TO_PERFNUMERIC:
                        numericattributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(type, attrId));
                        ConfMonitorUtil.addAttListConvertedFromConfToPerf(attrId);
                    break;
                    case PERFSTRING_TO_CONFIGSTRING://currently we are not doing anything.
                        AMLog.debug("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes : PERFSTRING_TO_CONFIGSTRING called");
                    break;
                    case PERFNUMERIC_TO_CONFIGNUMERIC://currently we are not doing anything.
                        AMLog.debug("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes : PERFNUMERIC_TO_CONFIGNUMERIC called");
                    break;
                }
            }//end of while loop

            // Tables are altered once, after all attributes are classified, and only when at least
            // one conf-to-perf conversion was found.
            if (!stringattributes.isEmpty() || !numericattributes.isEmpty()) {
                // A blank table name selects the scalar path. tableName must not be null, or trim
                // throws.
                if (tableName.trim().equals("")) { //for scalar table
                    ArrayList parentList = new ArrayList();
                    // The lists are passed by position: string attributes at index 0, numeric
                    // attributes at index 1.
                    parentList.add(stringattributes);
                    parentList.add(numericattributes);
                    AMLog.debug("Change Attribute type from CONFIGSTRING_TO_PERFSTRING with parentList : "+parentList);
                    ConfMonitorUtil.alterDataTables(type, parentList);
                }
                else { //for tabular table
                    AMLog.debug("Change Attribute type CONFIGSTRING_TO_PERFSTRING with stringattributes : "+stringattributes+
                            "\n numberic Attributes: "+numericattributes);
                    ConfMonitorUtil.alterTabularDataTables(type, tableName, stringattributes, numericattributes);
                }
            }

            String ele; // The Loop variable used
            // Keys of typeChanges are attribute ids and values are the new type codes, and both go
            // through Integer.parseInt. One non-numeric entry stops the loop before any batch
            // runs.
            Enumeration enu = typeChanges.propertyNames();

            ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(type);
            PreparedStatement changeTypes     = null;
            PreparedStatement changeCAMTypes     = null;
            PreparedStatement changeEXTTypes     = null;
            try {

                changeTypes = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES SET TYPE=? WHERE ATTRIBUTEID=?");
                changeCAMTypes = AMConnectionPool.getPreparedStatement("update AM_CAM_DC_ATTRIBUTES SET TYPE=? WHERE ATTRIBUTEID=?");
                changeEXTTypes = AMConnectionPool.getPreparedStatement("update AM_ATTRIBUTES_EXT SET DATATABLE=?,ATTID_COL=?,VALUE_COL=? WHERE ATTRIBUTEID=?");

                while (enu.hasMoreElements()) {
                    ele = (String)enu.nextElement();
                    String colName = ConfMonitorConfiguration.getInstance().getAttributeName(type,ele);
                    // Monitor types in the daily list use period 2 and all others use period 1.
                    // The period selects which current data table name is returned.
                    int period = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(type)? 2 : 1;
                    String dataTableName = null;
                    if("".equals(tableName.trim())){

                      dataTableName = ConfMonitorUtil.getInstance().getCurrentScalarTableName(type, period);
                    }
                    else{
                       dataTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(type, tableName, period);
                    }
                    String attributeColumn = "-1";
                    String valueColumn = colName;
                    // Attributes in the type's config id list live in AM_CONFIGURATION_INFO, keyed
                    // by ATTRIBUTEID with the value in CONFVALUE. Otherwise ATTID_COL stays "-1"
                    // and the value column is the attribute's own column.
                    if(config_id_list != null && config_id_list.contains(ele)) {
                        dataTableName = "AM_CONFIGURATION_INFO";
                        attributeColumn = "ATTRIBUTEID";
                        valueColumn = "CONFVALUE";
                    }

                    int attributeType = Integer.parseInt(typeChanges.getProperty(ele));
                    changeTypes.setInt(1, attributeType);
                    changeTypes.setInt(2, Integer.parseInt(ele));
                    changeTypes.addBatch();

                    changeEXTTypes.setString(1, dataTableName);
                    changeEXTTypes.setString(2, attributeColumn);
                    changeEXTTypes.setString(3, valueColumn);
                    changeEXTTypes.setInt(4, Integer.parseInt(ele));
                    changeEXTTypes.addBatch();

                    changeCAMTypes.setInt(1, attributeType);
                    changeCAMTypes.setInt(2, Integer.parseInt(ele));
                    changeCAMTypes.addBatch();

                }

                // The batches run in this order once every row is queued. A failure in one skips
                // the batches after it, and the finally still closes all three statements.
                changeTypes.executeBatch();
                changeTypes.clearBatch();

                AMConnectionPool.executeBatch(changeEXTTypes);
                changeEXTTypes.clearBatch();

                AMConnectionPool.executeBatch(changeCAMTypes);
                changeCAMTypes.clearBatch();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(changeTypes);
                AMConnectionPool.closePreparedStatement(changeEXTTypes);
                AMConnectionPool.closePreparedStatement(changeCAMTypes);
            }
        } catch(Exception e){
            e.printStackTrace();
            AMLog.debug("ConfMonitors : Something went wrong while adding columns : " + e.getMessage());
        }
    }

    public static void updateAttDisplayName(String displayname, String attributeid){
        updateAttDisplayName(displayname, attributeid,"");
    }
    public static void updateAttDisplayName(String displayname, String attributeid, String unit) {
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        try{
            String updateAttQry = "update AM_ATTRIBUTES set DISPLAYNAME=?";
            // UNITS and its second parameter are added only for a non-blank unit, so this check
            // and the one below must stay in step. The two-argument overload passes "" and leaves
            // UNITS unchanged.
            if (!unit.trim().equals("")) {
                updateAttQry += ",UNITS=?";
            }
            // The id is parsed to int before it is joined into the SQL. A non-numeric id throws
            // here, and neither table is updated.
            updateAttQry += " WHERE ATTRIBUTEID=" + Integer.parseInt(attributeid);

            String updateCamQry = "update AM_CAM_DC_ATTRIBUTES set DISPLAYNAME=? WHERE ATTRIBUTEID=" + Integer.parseInt(attributeid);
            ps = AMConnectionPool.getPreparedStatement(updateAttQry);
            ps.setString(1, displayname);
            if (!unit.trim().equals("")) {
                ps.setString(2, unit);
            }
            ps1 = AMConnectionPool.getPreparedStatement(updateCamQry);
            ps1.setString(1, displayname);

            // AM_ATTRIBUTES is updated first. If that fails, AM_CAM_DC_ATTRIBUTES is not touched.
            ps.executeUpdate();
            ps1.executeUpdate();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    public static int getResourceTypeId(String resourcetype,String displayname) {

        // Matches on either the type name or the display name, and the first returned row wins.
        // Both no match and any error give -1.
        String qry_typecheck = "select RESOURCETYPEID,RESOURCETYPE from AM_ManagedResourceType where RESOURCETYPE=? or RESOURCETYPE=?";
        ResultSet rs = null;
        PreparedStatement ps = null;

        try{
            ps = AMConnectionPool.getPreparedStatement(qry_typecheck);
            ps.setString(1,resourcetype);
            ps.setString(2,displayname);
            rs = ps.executeQuery();
            if(rs.next()){
                return rs.getInt("RESOURCETYPEID");
            }else{
                return -1;
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
            return -1;
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static int createNewType(String resourcetype,String resourcegroup, String baseType,String displayname, ServletContext sct, String shortname,String description,String image) {
        return createNewType(resourcetype, resourcegroup, baseType, displayname, sct, shortname, description, image, null, null);
    }


    /**
     * Synchronized so the existence check and the insert run under the class lock for all callers
     * of this method. Returns the existing id, the new id, or -2 when creation fails.
     */
    public static synchronized int createNewType(String resourcetype,String resourcegroup, String baseType,String displayname, ServletContext sct, String shortname,String description,String image, ArrayList idList, String subgroup) {

        int typeid = getResourceTypeId(resourcetype,displayname);

        if(typeid != -1) {
            AMLog.debug("Already the MonitorType is present");
            return typeid;
        }else {

            PreparedStatement ps = null;
            try {
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammo = new AMManagedObject();
                ammo.setRESOURCENAME(resourcetype+"-TEMPLATE");
                ammo.setType(resourcetype+"-TEMPLATE");
                ammo.setDISPLAYNAME(resourcetype+"-TEMPLATE");
                ammo.setDESCRIPTION("Dummy Monitor for "+resourcetype+"-TEMPLATE");
                // The template object is created first so its generated RESOURCEID can serve as
                // the new RESOURCETYPEID. The type id and the template resource id are therefore
                // the same number. If a later step fails, -2 is returned and the template object
                // is not removed here.
                dao.create(ammo);
                int resourceid = ammo.getRESOURCEID();

                String qry = "insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH, SHORTNAME) values (?,?,?,?,?,?,?,?)";
                ps = AMConnectionPool.getPreparedStatement(qry);
                ps.setLong(1, resourceid);
                ps.setString(2, resourcetype);
                ps.setString(3, resourcegroup);
                // SUBGROUP falls back to the resource type when it is null or equal to it.
                if (subgroup != null && !subgroup.equals(resourcetype)) {
                    ps.setString(4,subgroup);
                }
                else {
                    ps.setString(4,resourcetype);
                }
                ps.setString(5,displayname);
                ps.setString(6, description);
                ps.setString(7, image);
                ps.setString(8, shortname);
                ps.executeUpdate();

                typeid = resourceid;

                if(sct != null){
                    // If the context has no "motypedisplaynames" table, put throws and the method
                    // returns -2 even though the type row was already inserted.
                    Hashtable moTypes = (Hashtable)sct.getAttribute("motypedisplaynames");
                    moTypes.put(resourcetype,displayname);
                }
                createHealthAndAvailIds(typeid, resourcetype, resourcegroup, sct, idList);
                Constants.addNewTypeinSet(resourcetype);
            }catch(Exception exc){
                AMLog.debug("Exception while trying to create the ResourceType.So contact AppManager Support");
                exc.printStackTrace();
                typeid = -2;
            }finally{
                AMConnectionPool.closePreparedStatement(ps);
            }
            return typeid;
        }
    }

    /**
     * Returns -1 when no AM_MONITOR_TYPES row has this TYPENAME or the query fails.
     */
    public static int getBaseId(String monType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int baseId = -1;
        try{
            ps = AMConnectionPool.getPreparedStatement("select TYPEID from AM_MONITOR_TYPES where TYPENAME=?");
            ps.setString(1, monType);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()){
                baseId = rs.getInt("TYPEID");
            }
            AMLog.debug("the baseid in new method:"+baseId);
        }
        catch(Exception ex){
            AMLog.debug("NewMonitorUtil : getBaseId : Exception occur in getting baseid of the monitor type "+ex.getMessage());
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return baseId;
    }

    /**
     * Returns "" when no row matches or the query fails. A null SCHEDULECLASS comes back as null.
     */
    public static String getSchedulerClass(int baseid) {

        AMConnectionPool.getInstance();
        String schedulerClass="";

        try {
         String qry = "select SCHEDULECLASS from AM_MONITOR_TYPES WHERE TYPEID="+baseid;
         ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
         if(rs.next()){
             schedulerClass = rs.getString("SCHEDULECLASS");
         }
         rs.close();

        }
        catch(Exception exc) {
            exc.printStackTrace();
        }
        return schedulerClass;
    }


    public static void createHealthAndAvailIds(int resourceid, String type, String grouptype, ServletContext sct, ArrayList idList){

       int temp_attid = NewMonitorUtil.getAttributeId();
       int availabilityid = 2200;
       int healthid = 2201;
       int responsetimeid = 2202;
        // Ids are taken from the next free attribute id unless three ids are supplied
        availabilityid = temp_attid;
        // With temp_attid 5000, availability is 5000, health is 5001 and response time is 5002.
        healthid = availabilityid + 1;
        responsetimeid = healthid + 1;
        if (idList != null && idList.size() == 3) {
           // A supplied list must hold integer strings in the order availability, health, response
           // time. Any size other than three keeps the derived ids.
           availabilityid = Integer.parseInt((String)idList.get(0));
           healthid = Integer.parseInt((String)idList.get(1));
           responsetimeid = Integer.parseInt((String)idList.get(2));
        }
        healthAvailabilityEntry(type,availabilityid,healthid,responsetimeid,grouptype);
        try {
           if(sct != null) {
             Hashtable availabilitykeys = (Hashtable)sct.getAttribute("availabilitykeys");
             availabilitykeys.put(type,String.valueOf(availabilityid));

             Hashtable healthkeys = (Hashtable)sct.getAttribute("healthkeys");
             healthkeys.put(type,String.valueOf(healthid));
           }
        }catch(Exception exc){
            exc.printStackTrace();
        }

        FaultUtil.singleHealthandAvailId(String.valueOf(availabilityid),String.valueOf(healthid));

        try
        {
            AMConnectionPool.getInstance();
            Connection con= AMConnectionPool.getConnection();
            Statement toinsert = con.createStatement();
            String rulesmapperentry = "insert into AM_RCARULESMAPPER values ("+resourceid+","+healthid+",1)";

            // Rules mapper rows are queued only for "Script Monitor". The two RCA mapper rows,
            // linking health to availability and to response time, also require RCA to be enabled.
            if(type!= null && type.equals("Script Monitor")){
              toinsert.addBatch(rulesmapperentry);
              if(FaultUtil.isRCAEnabled()){
                    String rcamapperentry_avail = "insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+availabilityid+")";
                    String rcamapperentry_health =  "insert into AM_RCAMAPPER values ("+resourceid+","+healthid+","+resourceid+","+responsetimeid+")";

                    toinsert.addBatch(rcamapperentry_avail);
                    toinsert.addBatch(rcamapperentry_health);
              }
            }

    }catch(Exception exc){
        exc.printStackTrace();
    }
 }

    /**
     * For each entry whose Type is "Argument", reads the Identity column of AM_ARGS_<baseid> and
     * stores the first row's value under Parameter. Other types are skipped, and an empty table
     * leaves the key absent. A failure on one argument does not stop the rest, and a repeated
     * Parameter keeps the later value.
     */
    public static HashMap getArgumentValues(int baseid, int resourceid, ArrayList argumentlist){
        HashMap argvaluemap = new HashMap();

        for(int i=0;i<argumentlist.size();i++){
            HashMap argumentdetail = (HashMap)argumentlist.get(i);
            String argumenttype = (String)argumentdetail.get("Type");
            String identity = (String)argumentdetail.get("Identity");
            String parameter = (String)argumentdetail.get("Parameter");

            if(argumenttype != null && argumenttype.equals("Argument")){
                String argvalueqry = "select "+identity+" from AM_ARGS_"+baseid;
                ResultSet argvalueset = null;
                try{
                    argvalueset = AMConnectionPool.executeQueryStmt(argvalueqry);
                    if(argvalueset.next()){
                        String argvalue = argvalueset.getString(identity);
                        argvaluemap.put(parameter,argvalue);
                    }
                }catch(Exception exc){
                    exc.printStackTrace();
                }finally{
                    AMConnectionPool.closeStatement(argvalueset);
                }
            }
        }
     return argvaluemap;
    }

}
