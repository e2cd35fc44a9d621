/*
 * Reads, writes and searches custom field values attached to monitored resources. Values live in
 * flat tables keyed by RESOURCEID (label, text and list data) or in entity tables (users,
 * locations) linked through AM_MYFIELDS_ENTITYDATA. An instance is one field group for one data
 * table: getFieldsFromParentIfEmpty loads the field definitions from AM_MYFIELDS_METADATA, then
 * getFieldListFromDB fills values, users or labels from the resource and, if needed, its parent
 * groups. The save methods choose update or insert after an existence check, write the row, and
 * for some tables and actions record the statement through EnterpriseUtil or start a field sync.
 * Static helpers build $-tag lists for actions and reports, turn "alias$valueid" filters into
 * resource id lists through customCondition, and bind values to placeholders by column type.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * An instance holds mutable load state (resource id, fields, users, labels), so each data table
 * gets its own new instance, as the static loaders here do; the static methods use no instance
 * fields.
 */
public class MyFields {

    /**
     * Tables whose rows carry values directly against a RESOURCEID column rather than through the
     * entity link table.
     */
    public static String[] flatFieldTables = {"AM_MYFIELDS_LABELDATA"};
    /**
     * Entity tables whose rows are referenced from AM_MYFIELDS_ENTITYDATA.VALUEID by their own id
     * column; the same pairs appear in EntityFieldMeta.
     */
    public static String[] entityFieldTables = {
            "AM_UserPasswordTable",
            "AM_MYFIELDS_LOCATION"
    };
    /**
     * Set by getEntityRelatedDetails when metadata has a FIELDTYPE 5 row for this table; it
     * switches both loading and saving to the AM_MYFIELDS_ENTITYDATA path.
     */
    private boolean entity = false;
    /**
     * resourceid is a numeric string; getFieldsFromParentIfEmpty overwrites it while walking
     * parent groups and restores it before returning. dataTable is concatenated into SQL text and
     * is checked against TABLENAME_ALIASNAME_REGEX before loading.
     */
    private String resourceid, entityName, dataTable;
    /**
     * Field definitions in FIELDID order. For entity tables the selected columns follow this
     * order, so result column i is written into element i-1.
     */
    private ArrayList<SingleMyField> fieldList = new ArrayList<>();
    /**
     * Each inner list is positional: 0 user name, 1 email, 2 user id, 3 role, 4 "monitor" or
     * "hai", 5 application host name, 6 "yes"/"no" for admin server, 7 restricted admin flag.
     */
    private ArrayList<ArrayList<String>> userList = new ArrayList<>();
    /**
     * Localized label names attached to the resource; an entry found on a parent group carries a
     * trailing " *".
     */
    private ArrayList<String> associatedLabelList = new ArrayList<>();
    /**
     * gotFields turns true as soon as getFieldListFromDB finds a row; the parent walk for
     * non-accumulating tables stops on it.
     */
    private boolean editable = true, gotFields;
    /**
     * entityValueId is the id of the chosen entity row: while null, loading goes through the link
     * table by resource; once set, loading reads that row by entityPrimaryKey. entityPrimaryKey is
     * the IDCOLUMN from the entity metadata.
     */
    private String entityValueId, entityPrimaryKey;
    /**
     * Tells callers that the values shown came from a parent group rather than the resource
     * itself.
     */
    private boolean fromParent = false;
    /**
     * Codes stored in AM_MYFIELDS_METADATA.FIELDTYPE. Several queries in this class use the
     * literal numbers (0, 2, 5) instead of these names, so a change here must also be made in
     * those SQL strings.
     */
    public static int multipleSelect = 0;
    public static int textbox = 1;
    public static int listbox = 2;
    public static int textarea = 3;
    public static int entityValues = 4;
    public static int entitySelect = 5;
    /**
     * Tables walked one by one by getSelectedFieldsFromParentIfEmpty; one MyFields instance is
     * built per entry, in this order.
     */
    public static String[] customFieldDataTables = {"AM_MYFIELDS_LABELDATA", "AM_MYFIELDS_TEXTDATA",
            "AM_MYFIELDS_LISTDATA", "AM_MYFIELDS_LOCATION", "AM_UserPasswordTable"};
    /**
     * Tables loaded by getCustomFields; the label table must stay first, because getCustomFields
     * only applies its joined-label value while exactly one group has been loaded.
     */
    public static String[] myfieldDataTables = {"AM_MYFIELDS_LABELDATA", "AM_MYFIELDS_LISTDATA", "AM_MYFIELDS_TEXTDATA",
            "AM_MYFIELDS_LOCATION"};
    public static String[] userDataTables = {"AM_UserPasswordTable"};

    /**
     * Maps each entity table to its id column and display column. The values belong to the enum
     * constants, so a setter changes them for every caller in the JVM.
     */
    public enum EntityFieldMeta{
        USER("AM_UserPasswordTable", "USERID", "USERNAME"),
        LOCATION("AM_MYFIELDS_LOCATION", "LOCATIONID", "LOCATION_NAME");
        private String tableName;
        private String idColumn;
        private String valueColumn;

        private EntityFieldMeta(String tableName, String idColumn, String valueColumn) {
            this.tableName = tableName;
            this.idColumn = idColumn;
            this.valueColumn = valueColumn;
        }

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public String getIdColumn() {
            return idColumn;
        }

        public void setIdColumn(String idColumn) {
            this.idColumn = idColumn;
        }

        public String getValueColumn() {
            return valueColumn;
        }

        public void setValueColumn(String valueColumn) {
            this.valueColumn = valueColumn;
        }

        /**
         * Trims the argument and compares it case-sensitively against the two table names; any
         * other name returns null, and a null argument throws from trim.
         */
        public static EntityFieldMeta getFieldMetaByTableName(String tableName){
            if(USER.getTableName().equals(tableName.trim())){
                return USER;
            }else if(LOCATION.getTableName().equals(tableName.trim())){
                return LOCATION;
            }
            return null;
        }
    }

    public String getAllowML() {
        return allowML;
    }

    public void setAllowML(String allowML) {
        this.allowML = allowML;
    }

    /**
     * Kept as a string, "false" by default, and reached only through the accessors above.
     */
    private String allowML="false";

    public boolean isFromParent() {
        return this.fromParent;
    }

    public void setFromParent(boolean parent) {
        this.fromParent = parent;
    }

    public boolean isGotFields() {
        return gotFields;
    }

    public void setGotFields(boolean gotFields) {
        this.gotFields = gotFields;
    }

    public String getEntityPrimaryKey() {
        return entityPrimaryKey;
    }

    public void setEntityPrimaryKey(String entityPrimaryKey) {
        this.entityPrimaryKey = entityPrimaryKey;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getEntityValueId() {
        return entityValueId;
    }

    public void setEntityValueId(String entityValueId) {
        this.entityValueId = entityValueId;
    }

    public String getResourceid() {
        return resourceid;
    }

    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getDataTable() {
        return dataTable;
    }

    public void setDataTable(String dataTable) {
        this.dataTable = dataTable;
    }

    public boolean isEntity() {
        return entity;
    }

    public void setEntity(boolean entity) {
        this.entity = entity;
    }

    public ArrayList<SingleMyField> getFieldList() {
        return fieldList;
    }

    public void setFieldList(ArrayList<SingleMyField> fieldList) {
        this.fieldList = fieldList;
    }

    /**
     * Appends without a duplicate check; getFieldListFromDB builds its column list in this list's
     * order.
     */
    public void addField(SingleMyField field) {
        fieldList.add(field);
    }

    /**
     * Merges by user name (index 0). On a duplicate only the inherit flag (index 4) can change,
     * and "monitor" wins: an existing "monitor" entry is kept, while an existing "hai" entry is
     * overwritten with the new flag. Example: u1 stored as "hai", then u1 arrives as "monitor", so
     * the entry becomes "monitor" and the new email, role and other fields are dropped.
     */
    public void addUserList(ArrayList<String> user) {
        if (userList.size() > 0) {
            for (int i = 0; i < userList.size(); i++) {
                ArrayList<String> list = userList.get(i);
                if (list.get(0).equals(user.get(0))) {
                    String inherit = list.get(4);
                    // A user assigned on the resource itself keeps that status even if a parent
                    // also lists the user.
                    if (inherit.equals("monitor")) {
                        return;
                    }
                    list.set(4, user.get(4));
                    return;
                }
            }
            userList.add(user);
        } else {
            userList.add(user);
        }
    }

    /**
     * Adds one label; it does not replace the list. getFieldListFromDB checks for duplicates
     * before it calls this.
     */
    public void setAssociatedLabelList(String label) {
        associatedLabelList.add(label);
    }

    public ArrayList<String> getAssociatedLabelList() {
        return associatedLabelList;
    }

    public ArrayList<ArrayList<String>> getUserList() {
        return userList;
    }

    /**
     * Looks up the entity id column of this data table and sets entityName to a resource key for
     * the location or user table, or to the literal "Field Group" otherwise. Returns true in every
     * case. If the id column fails validation, the exception skips the entityName step, and entity
     * keeps its earlier value.
     */
    public boolean getEntityRelatedDetails() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            // Joins entity metadata to field metadata so that only the entity-select field
            // (FIELDTYPE 5) of this table is read; only the first row is used.
            ps = AMConnectionPool.getPreparedStatement("select IDCOLUMN from AM_MYFIELDS_ENTITY_METADATA inner join AM_MYFIELDS_METADATA on AM_MYFIELDS_ENTITY_METADATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID where DATATABLE =? and AM_MYFIELDS_METADATA.FIELDTYPE=5");
            ps.setString(1, this.getDataTable());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String idColumn = rs.getString("IDCOLUMN");
                // The id column is later concatenated into SELECT, UPDATE and DELETE text, so it
                // must match the table/alias pattern before it is stored.
                if (SecurityUtil.isValidPattern(idColumn, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                    this.setEntityPrimaryKey(idColumn);
                    this.setEntity(true);
                } else {
                    AMLog.debug("SingleMyField :: Error due to Invalid Column Name: idcolumn: " + idColumn);
                    throw new Exception("SingleMyField :: Error due to Invalid Column Name: " + " idcolumn: " + idColumn);
                }
            } else {
                // Without an entity-select row the group is a flat table, and later queries filter
                // by RESOURCEID.
                this.setEntity(false);
            }
            if (this.getDataTable().equals("AM_MYFIELDS_LOCATION")) {
                this.setEntityName("am.myfield.location.entity");
            } else if (this.getDataTable().equals("AM_UserPasswordTable")) {
                this.setEntityName("am.myfield.user.entity");
            } else {
                this.setEntityName("Field Group");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return true;
    }

    /**
     * Returns one Properties per enumeration value of each enabled label or list field (types 0
     * and 2) in the label or list tables, ordered by field id. Keys: label is the column alias,
     * value and displayname are localized, and fieldid and valueid are kept as strings. On a query
     * error the rows read so far are returned.
     */
    public static ArrayList<Properties> getCustomFieldforAlarms() {
        ResultSet rs = null;
        ArrayList<Properties> alarmFilter = new ArrayList<>();
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_MYFIELDS_METADATA.DISPLAYNAME,AM_MYFIELDS_METADATA.ALIASNAME,AM_MYFIELDS_TEMPLATEDATA.FIELDID,AM_MYFIELDS_TEMPLATEDATA.VALUEID,AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_METADATA left outer join AM_MYFIELDS_TEMPLATEDATA on AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID where (DATATABLE='AM_MYFIELDS_LABELDATA' or DATATABLE='AM_MYFIELDS_LISTDATA') and (FIELDTYPE=2 or FIELDTYPE=0) and ENABLED=1 order by FIELDID");
            while (rs.next()) {
                String fieldID = rs.getString("FIELDID");
                // The left outer join gives a null FIELDID for fields without template values;
                // those rows are skipped.
                if (fieldID != null && !fieldID.trim().isEmpty()) {
                    Properties prop = new Properties();
                    prop.setProperty("label", rs.getString("ALIASNAME"));
                    prop.setProperty("value", FormatUtil.getString(rs.getString("VALUE")));
                    prop.setProperty("fieldid", rs.getString("FIELDID"));
                    prop.setProperty("valueid", rs.getString("VALUEID"));
                    prop.setProperty("displayname", FormatUtil.getString(rs.getString("DISPLAYNAME")));
                    alarmFilter.add(prop);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return alarmFilter;
    }

    /**
     * Builds a space-separated list of $-prefixed tag labels from the action tag list. Example:
     * labels "Owner" and "Site" give " $Owner $Site", with a leading space. Because executeactions
     * is true, the two entity labels are always appended at the end.
     */
    public static String dollarTagMessage() {
        ArrayList<Properties> tags = getDollarTags(true, "All", null, false);
        StringBuilder dollar = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            Properties prop = tags.get(i);
            dollar.append(" $" + prop.getProperty("label"));
        }
        return dollar.toString();
    }

    /**
     * Maps a report attribute name, ignoring case, to a resource category; unknown names give
     * "All". Example: "Mem" gives "SYS" and "throughput" gives "APP".
     */
    public static String getAttributeResource(String attribute) {
        String restype = "All";
        if ("operationExecutionTime".equalsIgnoreCase(attribute)) {
            restype = "URL";
        } else if ("webappthroughput".equalsIgnoreCase(attribute) || "throughput".equalsIgnoreCase(attribute)) {
            restype = "APP";
        } else if ("connectionTime".equalsIgnoreCase(attribute) || "buffer".equalsIgnoreCase(attribute) || "cache".equalsIgnoreCase(attribute)) {
            restype = "DBS";
        } else if ("cpuid".equalsIgnoreCase(attribute) || "mem".equalsIgnoreCase(attribute) || "disk".equalsIgnoreCase(attribute)) {
            restype = "SYS";
        } else if ("jdkcpuid".equalsIgnoreCase(attribute) || "memmb".equalsIgnoreCase(attribute)) {
            restype = "TM";
        } else if ("sapcpu".equalsIgnoreCase(attribute) || "sapmemory".equalsIgnoreCase(attribute) || "sapdisk".equalsIgnoreCase(attribute) || "sappagein".equalsIgnoreCase(attribute) || "sappageout".equalsIgnoreCase(attribute) || "sutilization".equalsIgnoreCase(attribute) || "butilization".equalsIgnoreCase(attribute) || "sapferestime".equalsIgnoreCase(attribute) || "sapenqreq".equalsIgnoreCase(attribute)) {
            restype = "SAP";
        }
        return restype;
    }

    /**
     * Builds the $-tags offered for a resource type. Each tag is a Properties with label, value,
     * fieldid and labelalias. With executeactions, every enabled flat field plus the fixed
     * location and user tags is returned with no per-resource check. Otherwise a flat field is
     * offered only if a resource of the requested type carries one of its values directly, or
     * through a monitor group holding the value. Entity tags are then added the same way: from
     * entity links first, and through groups as a fallback.
     */
    public static ArrayList<Properties> getDollarTags(boolean executeactions, String resourceType, HttpServletRequest request, boolean isscheduleReport, boolean isAttributeReport,String resourceGroup) {
        ResultSet defaultFieldRs = null;
        ArrayList<Properties> availTags = new ArrayList<>();
        // TreeMap keyed by FIELDID, so the per-field loop runs in ascending field id order.
        Map<Integer, String> data = new TreeMap<>();
        // Privileged users are never offered the user entity tag in this method.
        boolean isPrivilegedUser = false;
        // Comma-separated bind values that match the placeholders in resourceTypeCondition; each
        // query below splits it and binds the pieces in order.
        String resourceConditonpsvar = "";

        if (request != null) {
            isPrivilegedUser = Constants.isPrivilegedUser(request);
        }

        try {
	    // Default: only list or label fields (types 2, 0) that have at least one enumeration
	    // value.
	    String flatfieldQuery = "select AM_MYFIELDS_METADATA.FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA  where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_TEXTDATA','AM_MYFIELDS_LISTDATA')  and FIELDTYPE in (2,0) and ENABLED = 1 and AM_MYFIELDS_METADATA.FIELDID in (select distinct FIELDID from AM_MYFIELDS_TEMPLATEDATA) order by FIELDID";
            if (executeactions) {
                // Bulk assignment keeps the type filter but drops the enumeration requirement;
                // plain actions take every enabled flat field of any type.
                if(request != null && "true".equalsIgnoreCase((String) request.getAttribute("bulkassign"))) {
		    flatfieldQuery = "select FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_TEXTDATA','AM_MYFIELDS_LISTDATA') and ENABLED = 1 and FIELDTYPE in (2,0) order by FIELDID";
		} else {
		    flatfieldQuery = "select FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_TEXTDATA','AM_MYFIELDS_LISTDATA') and ENABLED = 1 order by FIELDID";
                }
            }
	    defaultFieldRs = AMConnectionPool.executeQueryStmt(flatfieldQuery);
            // Action tags need no resource filtering, so this branch returns before the resource
            // type conditions are built.
            if (executeactions) {
                try {
                    while (defaultFieldRs.next()) {
                        Properties dataProps = new Properties();
                        String name = FormatUtil.getString(defaultFieldRs.getString("DISPLAYNAME"));
                        dataProps.setProperty("label", name);
                        dataProps.setProperty("value", name);
                        dataProps.setProperty("fieldid", defaultFieldRs.getString("FIELDID"));
                        dataProps.setProperty("labelalias", defaultFieldRs.getString("ALIASNAME"));
                        availTags.add(dataProps);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(defaultFieldRs);
                }
                // The location and user tags are added even if no resource uses them; the fieldid
                // and alias pairs (221/LOCATION_NAME, 201/USERNAME) match the ones added by the
                // fallbacks below.
                Properties dataProps = new Properties();
                dataProps.setProperty("label", FormatUtil.getString("am.myfield.location.entity"));
                dataProps.setProperty("value", FormatUtil.getString("am.myfield.location.entity"));
                dataProps.setProperty("fieldid", "221");
                dataProps.setProperty("labelalias", "LOCATION_NAME");
                availTags.add(dataProps);
                dataProps = new Properties();
                dataProps.setProperty("label", FormatUtil.getString("am.myfield.user.entity"));
                dataProps.setProperty("value", FormatUtil.getString("am.myfield.user.entity"));
                dataProps.setProperty("fieldid", "201");
                dataProps.setProperty("labelalias", "USERNAME");
                availTags.add(dataProps);
                return availTags;
            }

            // Only field id and alias are kept; display names are read again per field from the
            // matching resources.
            while (defaultFieldRs.next()) {
                data.put(defaultFieldRs.getInt("FIELDID"), defaultFieldRs.getString("ALIASNAME"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(defaultFieldRs);
        }
        boolean isUser = false;
        boolean isLocation = false;
        String resourceTypeCondition = "";
        String attributeTable="";

        String datatable = null;
        PreparedStatement locationPs = null;
        ResultSet locationRs = null;
        // Stays {""} (length 1) for a null or empty resourceType, so the placeholder count below
        // is always at least one.
        String [] rt={""};
        if (resourceType != null && !resourceType.isEmpty()) {
            rt = resourceType.split(",");
        }
        // One placeholder per comma-separated type. Example: "DBS,SYS" gives "SUBGROUP IN (?,?)"
        // with bind values "DBS","SYS".
        if (!"All".equalsIgnoreCase(resourceType)) {
            if (resourceType != null && !resourceType.isEmpty()) {
                resourceTypeCondition = " and AM_ManagedResourceType.SUBGROUP " + DBQueryUtil.getInPreparedStmt(rt.length);
            } else {
                resourceTypeCondition = " and AM_ManagedResourceType.SUBGROUP IN ('" + resourceType+"')";
            }
            resourceConditonpsvar = resourceType;
        }
        // Schedule reports filter on RESOURCETYPE instead and overwrite the SUBGROUP condition
        // built above.
        if (isscheduleReport) {
            if (resourceType != null && !resourceType.isEmpty()) {
                resourceTypeCondition = " and AM_ManagedResourceType.RESOURCETYPE " + DBQueryUtil.getInPreparedStmt(rt.length);
            } else {
                resourceTypeCondition = " and AM_ManagedResourceType.RESOURCETYPE IN ('" + resourceType + "')"; 
            }
            resourceConditonpsvar = resourceType;
        }

        Iterator<Integer> it = data.keySet().iterator();
        while (it.hasNext()) {
            int fieldid = it.next();
            // Alias column and data table come from MyFieldUtil per field id; the alias is checked
            // against the pattern before the statement is prepared.
            String aliasname = MyFieldUtil.getFieldValueAliasName(fieldid);
            datatable = MyFieldUtil.getFieldTableName(fieldid);
            // Matches resources whose data table row holds one of this field's enumeration value
            // ids, with their type restricted by the condition.
            String customfieldquery = "select AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, "
                    + datatable + ", AM_MYFIELDS_TEMPLATEDATA,AM_ManagedResourceType"+attributeTable+" where AM_ManagedObject.RESOURCEID=" + datatable + ".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable
                    + "." + aliasname + " and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_MYFIELDS_TEMPLATEDATA.FIELDID=? " + resourceTypeCondition;
            // For attribute reports on a specific resource group, the condition becomes a join
            // from monitor groups holding the value to their children of that RESOURCEGROUP, with
            // one bind value. resourceTypeCondition, resourceConditonpsvar and attributeTable keep
            // these new values for later fields and for the entity query below.
            if (isAttributeReport && !"All".equalsIgnoreCase(resourceGroup)) {
                resourceTypeCondition = " and AM_HOLISTICAPPLICATION.HAID="+datatable+".RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedResourceType.RESOURCEGROUP=?";
                resourceConditonpsvar = resourceGroup;
                attributeTable = ",AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER";
                customfieldquery = "select AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, "
                    + datatable + ", AM_MYFIELDS_TEMPLATEDATA,AM_ManagedResourceType" + attributeTable + " where AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable
                    + "." + aliasname + " and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_MYFIELDS_TEMPLATEDATA.FIELDID=? " + resourceTypeCondition;               
            }
            ResultSet customfieldRs = null;
            PreparedStatement customfieldPs = null;
            // Only one row is fetched, because the query just tests whether any matching resource
            // exists.
            String query = DBQueryUtil.getTopNValues(customfieldquery,1);
            try {
                if (!SecurityUtil.isValidPattern(aliasname, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                    throw new Exception("The columnName value is not valid::" + aliasname);
                }
                customfieldPs = AMConnectionPool.getPreparedStatement(query);
                customfieldPs.setInt(1, fieldid);
                // Type values bind from index 2 because index 1 is the FIELDID placeholder.
                if (resourceConditonpsvar != null && !resourceConditonpsvar.isEmpty()) {
                    String[] resConArr = resourceConditonpsvar.split(",");
                    for (int i=0; i < resConArr.length; i++) {
                        customfieldPs.setString(i+2, resConArr[i]);
                    }
                }
                customfieldRs = AMConnectionPool.executeQuery(customfieldPs);
                // A direct match takes the display name from that row and adds the tag.
                if (customfieldRs.next()) {
                    Properties dataProps = new Properties();
                    String name = FormatUtil.getString(customfieldRs.getString("DISPLAYNAME"));
                    dataProps.setProperty("label", name);
                    dataProps.setProperty("value", name);
                    dataProps.setProperty("fieldid", fieldid + "");
                    dataProps.setProperty("labelalias", aliasname);
                    availTags.add(dataProps);
                } else if (!"ALL".equalsIgnoreCase(resourceType) && !"HAI".equalsIgnoreCase(resourceType)) {
                    // No direct match: look for monitor groups carrying the field and check their children
                    String name = null;
                    // Group ids holding the value are collected first; the name kept is the
                    // DISPLAYNAME of the last group row read.
                    Vector<String> childIds = new Vector<>();
                    ArrayList<String> resIdList = new ArrayList<String>();
                    try {
                        if (!SecurityUtil.isValidPattern(aliasname, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                            throw new Exception("The columnName value is not valid::" + aliasname);
                        }
                        // The first statement is closed before the variables are reused; the outer
                        // finally then closes the second one.
                        AMConnectionPool.closeResultSetandPrepStmt(customfieldRs, customfieldPs);
                        customfieldPs = AMConnectionPool.getPreparedStatement("select AM_ManagedObject.RESOURCEID,AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, "
                                + datatable + ", AM_MYFIELDS_TEMPLATEDATA where AM_ManagedObject.RESOURCEID=" + datatable + ".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable
                                + "." + aliasname + " and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE='HAI' and AM_MYFIELDS_TEMPLATEDATA.FIELDID=?");
                        customfieldPs.setInt(1, fieldid);
                        customfieldRs = AMConnectionPool.executeQuery(customfieldPs);
                        while (customfieldRs.next()) {
                            resIdList.add(customfieldRs.getString("RESOURCEID"));
                            name = FormatUtil.getString(customfieldRs.getString("DISPLAYNAME"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Expands each matching group into all of its descendants, so nested groups
                    // count too.
                    for (String resId : resIdList) {
                        ParentChildRelationalUtil.getAllChildMapper(childIds, resId);
                    }
                    ResultSet moRs = null;
                    PreparedStatement moPs = null;
                    try {
                        // Checks whether any descendant has a requested type. This query has no
                        // FIELDID placeholder, so the type values bind from index 1.
                        moPs=AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBUtil.getCondition("AM_ManagedObject.RESOURCEID", childIds) + " " + resourceTypeCondition);
                        if (resourceConditonpsvar != null && !resourceConditonpsvar.isEmpty()) {
                            String[] resConArr = resourceConditonpsvar.split(",");
                            for (int i=0; i < resConArr.length; i++) {
                                moPs.setString(i+1, resConArr[i]);
                            }
                        }
                        moRs = AMConnectionPool.executeQuery(moPs);
                        if (moRs.next()) {
                            Properties dataProps = new Properties();
                            dataProps.setProperty("label", name);
                            dataProps.setProperty("value", name);
                            dataProps.setProperty("fieldid", fieldid + "");
                            dataProps.setProperty("labelalias", aliasname);
                            availTags.add(dataProps);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
			AMConnectionPool.closeResultSetandPrepStmt(moRs, moPs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
		AMConnectionPool.closeResultSetandPrepStmt(customfieldRs,customfieldPs);
            }
        }

        // Entity phase: collects the distinct entity tables linked to resources that match the
        // condition; the set is used as an IN subquery on field metadata.
        String filterCondition = "select distinct DATATABLE from AM_MYFIELDS_ENTITYDATA, AM_ManagedObject,AM_ManagedResourceType"+attributeTable+" where AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + resourceTypeCondition;
        String locationResource = resourceConditonpsvar;
        // For actions, the two entity table names are used as literals and nothing is bound.
        if(executeactions) {
         filterCondition = "'AM_UserPasswordTable','AM_MYFIELDS_LOCATION'";
         locationResource = "";
        }
        // The attribute-report form joins through monitor groups and binds the resource group as
        // its single value.
        if (isAttributeReport && !"All".equalsIgnoreCase(resourceGroup)) {
           filterCondition = "select distinct DATATABLE from AM_MYFIELDS_ENTITYDATA, AM_ManagedObject,AM_ManagedResourceType" + attributeTable + " where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE  and AM_HOLISTICAPPLICATION.HAID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedResourceType.RESOURCEGROUP=?";
           locationResource = resourceGroup;
        }
        try {
            // The CASE turns the entity table into the resource key of its tag; only entity-select
            // rows (fieldtype 5) qualify.
            locationPs = AMConnectionPool.getPreparedStatement("select FIELDID, case when DATATABLE ='AM_MYFIELDS_LOCATION' then 'am.myfield.location.entity' else 'am.myfield.user.entity' end as DISPLAYNAME ,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in (" + filterCondition + ") and fieldtype=5");
            if(locationResource != null && !locationResource.isEmpty()) {
                String [] locaArr = locationResource.split(",");
                for( int i=0; i < locaArr.length; i++) {
                    locationPs.setString(i+1, locaArr[i]);
                }
            }
            locationRs = AMConnectionPool.executeQuery(locationPs);
            while (locationRs.next()) {
                Properties dataProps = new Properties();
                String name = FormatUtil.getString(locationRs.getString("DISPLAYNAME"));
                // The user tag is skipped for privileged users, and isUser is then left false.
                if ("am.myfield.user.entity".equalsIgnoreCase(locationRs.getString("DISPLAYNAME")) && isPrivilegedUser) {
                    continue;
                }
                dataProps.setProperty("label", name);
                dataProps.setProperty("value", name);
                dataProps.setProperty("fieldid", locationRs.getString("FIELDID"));
                dataProps.setProperty("labelalias", locationRs.getString("ALIASNAME"));
                // Records which entity tags were found, so the group-based fallbacks below do not
                // add them twice.
                if (locationRs.getString("ALIASNAME").equals("USERNAME")) {
                    isUser = true;
                } else {
                    isLocation = true;
                }
                availTags.add(dataProps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
                AMConnectionPool.closeResultSetandPrepStmt(locationRs, locationPs);
        }

        // For specific types, an entity tag can also be inherited: a group linked to a user or
        // location passes it to descendants of the requested type.
        if (!"All".equalsIgnoreCase(resourceType) && !"HAI".equalsIgnoreCase(resourceType)) {

            // Group ids linked to the user table are read first; their descendants are then tested
            // against the type condition.
            if (!isUser) {
                ResultSet userRs = null;
                Vector<String> userresids = new Vector<>();
                ArrayList<String> resIdsList = new ArrayList<String>();
                try {
                    String userquery = "select AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'";
                    userRs = AMConnectionPool.executeQueryStmt(userquery);
                    while (userRs.next()) {
                        resIdsList.add(userRs.getString("RESOURCEID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(userRs);
                }
                for (String resId : resIdsList) {
                    ParentChildRelationalUtil.getAllChildMapper(userresids, resId);
                }
                PreparedStatement resIdPs = null;
                ResultSet resIdRs = null;
                try {
                    // Matches the privileged-user exclusion above, so such users get no user tag
                    // through groups either.
                    if (!isPrivilegedUser) {
                        resIdPs = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBUtil.getCondition("AM_ManagedObject.RESOURCEID", userresids) + " " + resourceTypeCondition);
                        if (resourceConditonpsvar != null && !resourceConditonpsvar.isEmpty()) {
                            String[] resConArr = resourceConditonpsvar.split(",");
                            for (int i=0; i < resConArr.length; i++) {
                                resIdPs.setString(i+1, resConArr[i]);
                            }
                        }
                        resIdRs = AMConnectionPool.executeQuery(resIdPs);
                        if (resIdRs.next()) {
                            Properties dataProps = new Properties();
                            dataProps.setProperty("label", FormatUtil.getString("am.myfield.user.entity"));
                            dataProps.setProperty("value", FormatUtil.getString("am.myfield.user.entity"));
                            dataProps.setProperty("fieldid", "201");
                            dataProps.setProperty("labelalias", "USERNAME");
                            availTags.add(dataProps);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(resIdRs, resIdPs);
                }
            }

            // Same inherited check for locations, through groups linked to the location table.
            if (!isLocation) {
                Vector<String> locatioinresids = new Vector<>();
                String locationquery = "select AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'";
                ResultSet childRs = null;
                ArrayList<String> childResIds = new ArrayList<String>();
                try {
                    childRs = AMConnectionPool.executeQueryStmt(locationquery);
                    while (childRs.next()) {
                       childResIds.add(childRs.getString("RESOURCEID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(childRs);
                }
                for (String childId : childResIds) {
                    ParentChildRelationalUtil.getAllChildMapper(locatioinresids, childId);
                }
                PreparedStatement dummyPs = null;
                ResultSet dummyRs = null;
                try {
                    dummyPs = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBUtil.getCondition("AM_ManagedObject.RESOURCEID", locatioinresids) + " " + resourceTypeCondition);
                    if (resourceConditonpsvar != null && !resourceConditonpsvar.isEmpty()) {
                        String[] resConArr = resourceConditonpsvar.split(",");
                        for (int i=0; i < resConArr.length; i++) {
                            dummyPs.setString(i+1, resConArr[i]);
                        }
                    }
                    dummyRs = AMConnectionPool.executeQuery(dummyPs);
                    if (dummyRs.next()) {
                        Properties dataProps = new Properties();
                        dataProps.setProperty("label", FormatUtil.getString("am.myfield.location.entity"));
                        dataProps.setProperty("value", FormatUtil.getString("am.myfield.location.entity"));
                        dataProps.setProperty("fieldid", "221");
                        dataProps.setProperty("labelalias", "LOCATION_NAME");
                        availTags.add(dataProps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(dummyRs);
                }
            }
        }
        return availTags;
    }

    /**
     * Overload for callers that are not attribute reports; the resource group is null.
     */
    public static ArrayList<Properties> getDollarTags(boolean executeactions, String resourceType, HttpServletRequest request, boolean isscheduleReport) {
        return getDollarTags(executeactions, resourceType, request, isscheduleReport, false, null);
    }

    /**
     * Fills dollarValues with "myfield_<localized name>" entries for every custom field of the
     * resource, taking values from parent groups where the resource has none. Returns true if any
     * group was filled from a parent. An exception stops the remaining tables and returns the flag
     * gathered so far.
     */
    public static boolean getSelectedFieldsFromParentIfEmpty(HashMap<String, String> dollarValues, String resourceid) {
        boolean fromParent = false;
        try {
            String[] dataTables = MyFields.customFieldDataTables;
            // Shared by all groups: the first getFieldsFromParentIfEmpty call fills it with the
            // resource and its parents, and later calls reuse it.
            Vector<String> moList = new Vector<String>();
            for (int i = 0; i < dataTables.length; i++) {
                MyFields eachFieldGroup = new MyFields();
                eachFieldGroup.setResourceid(resourceid);
                eachFieldGroup.setDataTable(dataTables[i]);
                // The call stands on the left of || so it runs for every table even after
                // fromParent is already true.
                fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList) || fromParent;
                ArrayList<SingleMyField> fieldList = eachFieldGroup.getFieldList();
                // fieldList is the same list object, so the extra fields from
                // MyFieldUtil.getMyFields are also walked by the loop below. A non-numeric
                // resourceid throws here.
                if (dataTables[i].equals("AM_MYFIELDS_LISTDATA") || dataTables[i].equals("AM_MYFIELDS_TEXTDATA")) {
                    eachFieldGroup.getFieldList().addAll(MyFieldUtil.getMyFields(Integer.parseInt(String.valueOf(resourceid))));
                }
                StringBuilder entityDetails = new StringBuilder();

                for (int j = 0; j < fieldList.size(); j++) {
                    SingleMyField singleField = fieldList.get(j);
                    String name = FormatUtil.getString(singleField.getDisplayName());
                    String value = singleField.getValue();
                    // List field: the enumeration text for its value id, with the field's own
                    // value appended. Example: template "High" and value "note" give "High, note".
                    // An empty template text gives the raw value alone.
                    if (singleField.getFieldType() == 2) {
                        int valueID = singleField.getValueid();
                        value = MyFieldUtil.getTemplateDataValue(valueID);
                        if (value != null && !value.trim().isEmpty()) {
                            value = value + (singleField.getValue() != null ? (", " + singleField.getValue()) : "");
                        } else {
                            value = singleField.getValue();
                        }
                    } else if (singleField.getFieldType() == 5) {
                        value = singleField.getComboValue();
                    } else if (singleField.getFieldType() == 0) {
                        ArrayList<String> labelValues = eachFieldGroup.getAssociatedLabelList();
                        StringBuilder label = new StringBuilder();
                        for (int k = 0; k < labelValues.size(); k++) {
                            label.append(labelValues.get(k) + ", ");
                        }
                        if (label.length() > 0) {
                            label.delete(label.length() - 2, label.length());
                        }
                        value = label.toString();
                    }

                    // Resource keys are turned into their localized text, and plain strings are
                    // passed through.
                    value = FormatUtil.getString(value);

                    // Entity groups give one combined entry instead of one entry per field. The
                    // user table lists user names and breaks after the first field. The location
                    // table collects "name : value" pairs, and an empty "Location Name" stops the
                    // loop.
                    if (eachFieldGroup.isEntity()) {
                        if (eachFieldGroup.getDataTable().equals("AM_UserPasswordTable")) {
                            ArrayList<ArrayList<String>> users = eachFieldGroup.getUserList();
                            for (int u = 0; u < users.size(); u++) {
                                ArrayList<String> list = users.get(u);
                                entityDetails.append(list.get(0) + ", ");
                            }
                            break;
                        } else {
                            if (name.equals("Location Name")) {
                                if (value == null || value.equals("")) {
                                    break;
                                }
                            }
                            entityDetails.append(name + " : " + value + " , ");
                        }

                    } else {
                        // Flat fields give one entry each; a later field with the same localized
                        // name overwrites an earlier one.
                        dollarValues.put("myfield_" + name, value);
                    }
                }

                if (eachFieldGroup.isEntity()) {
                    if (entityDetails.length() > 0) {
                        // Removes the last two characters of the separator. Example: "Location
                        // Name : Lab , City : X , " becomes "Location Name : Lab , City : X "
                        // (user lists lose their final ", ").
                        entityDetails.delete(entityDetails.length() - 2, entityDetails.length());
                        dollarValues.put("myfield_" + FormatUtil.getString(eachFieldGroup.getEntityName()), entityDetails.toString());
                    } else {
                        // A null value marks an entity group with nothing assigned.
                        dollarValues.put("myfield_" + FormatUtil.getString(eachFieldGroup.getEntityName()), null);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fromParent;
    }

    /**
     * Loads this group's field definitions, then reads values from the resource or its parents,
     * using moList as the ordered candidate ids (the resource first, then its parents). Returns
     * true when an iteration past the first one ran in the stop-at-first-hit mode. On error it
     * returns false with resourceid restored.
     */
    public boolean getFieldsFromParentIfEmpty(Vector<String> moList) {
        String actualResourceid = this.getResourceid();
        ResultSet rs = null;
        boolean fromParent = false;
        // Built from dataTable before the pattern check below; it runs only after that check
        // passes.
        String columnsMetaQuery = "select FIELDID,ALIASNAME,DISPLAYNAME,FIELDTYPE,DATATYPE,DESCRIPTION,ISPII from AM_MYFIELDS_METADATA where DATATABLE='" + this.getDataTable() + "' and ENABLED=1 order by FIELDID";

        try {
            if (!SecurityUtil.isValidPattern(getDataTable(), MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                throw new Exception("The TableName value is not valid::" + getDataTable());
            }
            // Must run before the definitions are built: the entity flag and primary key decide
            // the alias substitution and the query shape used later.
            this.getEntityRelatedDetails();
            rs = AMConnectionPool.executeQueryStmt(columnsMetaQuery);
            while (rs.next()) {
                int fieldType = rs.getInt("FIELDTYPE");
                // Rows for which MyFieldUtil.isDefinedCustomFields returns true are left out of
                // this group.
                if (MyFieldUtil.isDefinedCustomFields(fieldType)) {
                    continue;
                }
                String aliasName = rs.getString("ALIASNAME");
                SingleMyField eachField = new SingleMyField();
                // Each definition records the originally requested resourceid; getFieldListFromDB
                // compares against it to tell own values from inherited ones.
                eachField.setFieldType(rs.getInt("FIELDTYPE"));
                eachField.setDisplayName(rs.getString("DISPLAYNAME"));
                eachField.setDataType(rs.getString("DATATYPE"));
                eachField.setFieldid(rs.getString("FIELDID").trim());
                eachField.setDescription(rs.getString("DESCRIPTION"));
                eachField.setDataTable(this.getDataTable());
                eachField.setResourceid(this.getResourceid());
                eachField.setIsPii("true".equalsIgnoreCase(rs.getString("ISPII")));
                // For an entity-select field outside the user table, the alias is replaced by the
                // entity primary key. The first selected column is then the entity id, and
                // getFieldListFromDB stores it as entityValueId.
                if (eachField.getFieldType() == entitySelect && !this.getDataTable().equals("AM_UserPasswordTable")) {
                    aliasName = this.getEntityPrimaryKey();
                }
                eachField.setAliasName(aliasName);
                this.addField(eachField);
            }

            if (moList.isEmpty()) {
                // Filled only on first use. A list passed in already filled is trusted as the
                // candidate chain even if it was built for another resource.
                moList.add(this.getResourceid());
                getParentIDs(moList, this.getResourceid());
            }
            // Users and labels accumulate over the whole parent chain; other tables stop at the first hit
            if (this.getDataTable().equals("AM_UserPasswordTable") || this.getDataTable().equals("AM_MYFIELDS_LABELDATA")) {
                // Every candidate is queried; users and labels merge across the chain, and
                // addUserList and the label duplicate check resolve overlaps.
                for (int i = 0; i < moList.size(); i++) {
                    this.setResourceid(moList.get(i));
                    this.getFieldListFromDB();
                }
            } else {
                // Stops at the first candidate that returns a row. fromParent turns true once any
                // iteration past the first runs, whether or not that iteration found a row.
                for (int i = 0; i < moList.size() && !this.isGotFields(); i++) {
                    this.setResourceid(moList.get(i));
                    this.getFieldListFromDB();
                    if (i != 0) {
                        fromParent = true;
                    }
                }
            }
        } catch (Exception ex) {
            // resourceid was overwritten by the loop, so it is put back before the early return.
            this.setResourceid(actualResourceid);
            ex.printStackTrace();
            return false;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        this.setResourceid(actualResourceid);
        return fromParent;
    }
    
    /**
     * Builds the VALUES text for copying the nearest parent's row into resourceid: the first
     * parent, in getAllParentIds order, that has a row in dataTable supplies columns 2..n, and
     * column 1 is replaced by resourceid. INTEGER and BIGINT values are left unquoted, other types
     * are quoted, and null becomes the word null. Example: parent row (50,'x',7) with types
     * varchar and int gives "123,'x',7" for resource 123. Returns "" when no parent has a row.
     */
    public static String getCustomFieldFromParent(Long resourceid, String dataTable) {
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	StringBuilder insertValues = new StringBuilder();
    	try {
    		Vector<String> parentIds = new Vector<String>();
    		getParentIDs(parentIds, String.valueOf(resourceid));
    		for(int i=0;i<parentIds.size();i++) {
    			// Closes the previous iteration's statement before preparing the next one; the
    			// finally closes the last one.
    			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    			ps = AMConnectionPool.getPreparedStatement("select * from "+dataTable+" where RESOURCEID=?");
        		ps.setLong(1, AMSecurityUtil.parseLong(parentIds.get(i)));
        		rs = AMConnectionPool.executeQuery(ps);
        		if(rs.next()) {
        			int count = rs.getMetaData().getColumnCount();
        			insertValues.append(resourceid+",");
        			for(int j=2;j<=count;j++) {
        				int columnDataType = rs.getMetaData().getColumnType(j);
        				String value = rs.getString(j);
        				if(value != null) {
        					if (!((columnDataType == Types.INTEGER) || (columnDataType == Types.BIGINT))) {
        						insertValues.append("'"+value+"',");
        					}else {
        						insertValues.append(value+",");
        					}
        				} else {
        					insertValues.append(null+","); 
        				}
            		}
        			insertValues.deleteCharAt(insertValues.length()-1);
        			break;
        		}
    		}
    		
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	} finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	// The result is a bare value list without parentheses; the caller supplies the INSERT
    	// wrapper.
    	return insertValues.toString();
    }

    /**
     * Runs one SELECT for the current resourceid (or entity value id) over this group's fields and
     * stores the result by table kind: users go to userList, label value ids go to
     * associatedLabelList, and entity columns go to the field values. Flat non-label tables only
     * set gotFields. Returns true on success, including an empty field list, and false on an SQL
     * or parse error.
     */
    private boolean getFieldListFromDB() {
        PreparedStatement ps = null;
        ResultSet rs1 = null;
        StringBuilder columnsToQuery = new StringBuilder();
        String userCondition = "";
        String valueQuery = "";
        String userIdColumn = "";
        String roleTable = "";
        String actualResourceid = null;
        // The user table joins AM_UserGroupTable and aggregates with min() grouped by USERID, so
        // each user yields one row with one group name and a 0/1 restricted-admin flag.
        if (this.getDataTable().equals("AM_UserPasswordTable")) {
            userIdColumn = ",min(USERID)USERID,min(GROUPNAME)GROUPNAME,min(case when RESTRICTEDADMIN =1 then 1 else 0 end)RESTRICTEDADMIN";
            roleTable = ",AM_UserGroupTable";
            userCondition = "and AM_UserGroupTable.USERNAME=" + this.getDataTable() + ".USERNAME group by AM_UserPasswordTable.USERID";

        }
        try {
            // Nothing to select; it returns success without a query and leaves gotFields
            // unchanged.
            if (this.fieldList.isEmpty() == true) {
                return true;
            }

            if (this.getDataTable().equals("AM_UserPasswordTable")) {
                for (int i = 0; i < this.fieldList.size(); i++) {
                    SingleMyField eachField = this.fieldList.get(i);
                    // Example: alias EMAILID gives "min(AM_UserPasswordTable.EMAILID)EMAILID," so
                    // the result column keeps the plain name read below.
                    columnsToQuery.append("min(" + getDataTable() + "." + eachField.getAliasName() + ")" + eachField.getAliasName() + ",");
                    // Every definition holds the same requested resource id, so the last one read
                    // is as good as any.
                    actualResourceid = eachField.getResourceid();
                }
            } else {
                for (int i = 0; i < this.fieldList.size(); i++) {
                    SingleMyField eachField = this.fieldList.get(i);
                    // PII columns are wrapped by DBQueryUtil.decodeToString so the SELECT returns
                    // plain text for the stored encoded value.
                    if (eachField.getIsPii()) {
                        String encodedColumn = DBQueryUtil.decodeToString(getDataTable() + "." + eachField.getAliasName(), eachField.getDataType());
                        columnsToQuery.append(encodedColumn).append(",");
                    } else {
                        columnsToQuery.append(getDataTable() + "." + eachField.getAliasName() + ",");
                    }
                    actualResourceid = eachField.getResourceid();
                }
            }
            columnsToQuery.deleteCharAt(columnsToQuery.length() - 1);
            // Flat tables hold one row per resource; resourceid is concatenated as a number.
            valueQuery = "select " + columnsToQuery.toString() + " from " + getDataTable() + " where RESOURCEID=" + getResourceid();

            if (this.isEntity() == true) {
                if (this.getEntityValueId() == null) {
                    // Entity lookup by resource: joins the link row for this resource and table to
                    // the entity row it points to, and for users adds the role table and
                    // aggregates.
                    valueQuery = "select " + columnsToQuery.toString() + "" + userIdColumn + " from  AM_MYFIELDS_ENTITYDATA ," + getDataTable() + "" + roleTable + " where  AM_MYFIELDS_ENTITYDATA.VALUEID=" + this.getDataTable() + "." + this.getEntityPrimaryKey() + " and AM_MYFIELDS_ENTITYDATA.RESOURCEID=" + this.getResourceid() + " and AM_MYFIELDS_ENTITYDATA.DATATABLE='" + getDataTable() + "' " + userCondition + "";
                } else {
                    // Entity lookup by known id: reads the single entity row; the id is bound by
                    // the column's database type.
                    valueQuery = "select " + columnsToQuery.toString() + " from " + getDataTable() + " where " + getDataTable() + "." + this.getEntityPrimaryKey() + "=?";
                }
            }

            ps = AMConnectionPool.getPreparedStatement(valueQuery);
            if (this.isEntity() == true && this.getEntityValueId() != null) {
                preparedStatementDynamicColumnSetter(ps, 1, this.getDataTable(), this.getEntityPrimaryKey(), this.getEntityValueId());
            }
            rs1 = AMConnectionPool.executeQuery(ps);

            if (rs1.next()) {
                setGotFields(true);
                ResultSetMetaData metaData = rs1.getMetaData();
                // The first column is the entity id because of the alias substitution in
                // getFieldsFromParentIfEmpty; once stored, later calls use the by-id query.
                if (isEntity() == true && !this.getDataTable().equals("AM_UserPasswordTable")) {
                    this.setEntityValueId(rs1.getString(1));
                }
                if (this.getDataTable().equalsIgnoreCase("AM_UserPasswordTable")) {
                    String inherit = "monitor";
                    // "hai" marks a user found on a parent group rather than on the requested
                    // resource.
                    if (actualResourceid != null && !actualResourceid.equals(this.getResourceid())) {
                        inherit = "hai";
                    }
                    ArrayList<String> user = new ArrayList<>();
                    String username = rs1.getString("USERNAME");
                    String email = rs1.getString("EMAILID");
                    String userid = rs1.getString("USERID");
                    String role = rs1.getString("GROUPNAME");
                    String restricedAdmin = rs1.getString("RESTRICTEDADMIN");
                    String adminServer = "no";
                    // Stored per user row as "yes" or "no".
                    if (EnterpriseUtil.isAdminServer()) {
                        adminServer = "yes";
                    }
                    user.add(username);
                    user.add(email);
                    user.add(userid);
                    user.add(role);
                    user.add(inherit);
                    user.add(Constants.getAppHostName());
                    user.add(adminServer);
                    // Without delegated administration every user is reported with
                    // restricted-admin "1".
                    if (DBUtil.isDelegatedAdminEnabled()) {
			    user.add(restricedAdmin);
                    } else {
			    user.add("1");
		    }
                    // The first row was already consumed by rs1.next() above, so it is built here
                    // and the loop handles the rest.
                    this.addUserList(user);
                    while (rs1.next()) {
                        ArrayList<String> users = new ArrayList<>();
                        username = rs1.getString("USERNAME");
                        email = rs1.getString("EMAILID");
                        userid = rs1.getString("USERID");
                        role = rs1.getString("GROUPNAME");
                        restricedAdmin = rs1.getString("RESTRICTEDADMIN");
                        if (DBUtil.isDelegatedAdminEnabled()) {
                            restricedAdmin = rs1.getString("RESTRICTEDADMIN");
                        } else {
                            restricedAdmin = "1";
                        }
                        users.add(username);
                        users.add(email);
                        users.add(userid);
                        users.add(role);
                        users.add(inherit);
                        users.add(Constants.getAppHostName());
                        users.add(adminServer);
                        users.add(restricedAdmin);
                        this.addUserList(users);
                    }
                } else if (this.getDataTable().equalsIgnoreCase("AM_MYFIELDS_LABELDATA")) {
                    // Every value id assigned to this resource is collected from column 1 across
                    // all rows.
                    ArrayList<String> arr = new ArrayList<>();
                    String id = "";
                    id = rs1.getString(1);
                    arr.add(id);
                    while (rs1.next()) {
                        id = rs1.getString(1);
                        arr.add(id);
                    }
                    // The first field's option list maps value ids ("value") to label text
                    // ("label"); only options whose id is assigned are added.
                    SingleMyField eachField = this.fieldList.get(0);
                    ArrayList<HashMap<String, String>> labelList = eachField.getOptionsList();
                    for (int i = 0; i < labelList.size(); i++) {
                        HashMap<String, String> map = labelList.get(i);
                        String valueid = map.get("value");
                        if (arr.contains(valueid)) {
                            String labelvalue = map.get("label");
                            labelvalue = FormatUtil.getString(labelvalue);
                            if (this.associatedLabelList.contains(labelvalue) == false) {
                                // A label found while walking a parent gets " *" appended before
                                // it is stored.
                                if (actualResourceid != null && !actualResourceid.equals(this.getResourceid())) {
                                    labelvalue = labelvalue + " *";
                                }
                                this.setAssociatedLabelList(labelvalue);
                            }
                        }
                    }
                } else if (this.isEntity() == true && !this.getDataTable().equals("AM_UserPasswordTable")) {
                    // One column per field in list order, because the SELECT followed fieldList
                    // order.
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        String fieldValue = rs1.getString(i);
                        SingleMyField eachField = this.fieldList.get(i - 1);
                        eachField.setValue(fieldValue);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (rs1 != null) {
                AMConnectionPool.closeStatement(rs1);
            }
        }
        return true;
    }

    /**
     * Builds the pieces of an UPDATE from fieldList. "query" is the SET clause with one
     * placeholder per field, passed through getPIIStringValue so PII columns wrap the placeholder.
     * "enterpriseQuery" is the same clause with quoted literal values. "columns" lists aliases
     * with a trailing comma, and "values" holds one string per field. An empty fieldList throws
     * from deleteCharAt.
     */
    private Map<String, Object> updateFieldListQuery() {
        String datatype = "";
        StringBuilder updateQuery = new StringBuilder();
        StringBuilder enterpriseQuery = new StringBuilder();
        String columns = "";
        List<String> valuesList = new ArrayList<String>();
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < this.fieldList.size(); i++) {
            SingleMyField eachField = this.fieldList.get(i);
            boolean isPii = eachField.getIsPii();
            String fieldValue = eachField.getValue();
            datatype = eachField.getDataType();
            String customFieldValue = eachField.getValue();
            // Example for two plain fields: "COL_A=?,COL_B=?".
            fieldValue = getPIIStringValue(isPii, "?", datatype);
            updateQuery.append(eachField.getAliasName() + "=" + fieldValue + ",");
            // An INTEGER field that is blank or "-" becomes NULL in the recorded text instead of a
            // quoted empty string.
            if(customFieldValue != null && "INTEGER".equals(datatype) && (customFieldValue.trim().isEmpty() || "-".equals(customFieldValue.trim()))) {
                enterpriseQuery.append(eachField.getAliasName() + "= NULL,");
            } else {
                enterpriseQuery.append(eachField.getAliasName() + "= '" + getPIIStringValue(isPii, customFieldValue, datatype) + "',");
            }
            columns = columns + eachField.getAliasName() + ",";
            // Null and empty values are stored as "", which the type-based setter binds as SQL
            // NULL for numeric columns.
            if (customFieldValue != null && !customFieldValue.isEmpty()) {
                valuesList.add(customFieldValue);
            } else {
                valuesList.add("");
            }
        }
        // Drops the trailing commas. "columns" keeps its own, and split(",") discards the
        // resulting empty last element.
        updateQuery.deleteCharAt(updateQuery.length() - 1);
        enterpriseQuery.deleteCharAt(enterpriseQuery.length() - 1);
        map.put("columns", columns);
        map.put("values", valuesList);
        map.put("query", updateQuery.toString());
        map.put("enterpriseQuery", enterpriseQuery.toString());
        return map;
    }

    /**
     * Builds the pieces of an INSERT: "columns" without a trailing comma, "appendQuery" with one
     * placeholder per field (wrapped for PII), "values" with "" for null or empty, and
     * "enterpriseQuery" with quoted literals for the recorded statement.
     */
    private Map<String, Object> insertFieldListQuery() {
        Map<String, Object> insertQuery = new HashMap<String, Object>();
        StringBuilder columnName = new StringBuilder();
        List<String> valueList = new ArrayList<String>();
        StringBuilder values = new StringBuilder();
        StringBuilder enterpriseValues = new StringBuilder();
        String customFieldValues = "";
        String datatype = null;

        for (int i = 0; i < this.fieldList.size(); i++) {
            SingleMyField eachField = this.fieldList.get(i);
            columnName.append(eachField.getAliasName() + ",");
            boolean isPii = eachField.getIsPii();
            String fieldValue = eachField.getValue();
            if (fieldValue != null && !fieldValue.isEmpty()) {
                valueList.add(fieldValue);
            } else {
                valueList.add("");
                fieldValue = "";
            }
            datatype = eachField.getDataType();
            values.append(getPIIStringValue(isPii, "?", datatype)).append(",");
            enterpriseValues.append("'" + getPIIStringValue(isPii, fieldValue, datatype) + "'").append(",");
        }

        columnName.deleteCharAt(columnName.length() - 1);
        enterpriseValues.deleteCharAt(enterpriseValues.length() - 1);
        insertQuery.put("appendQuery", values.deleteCharAt(values.length() - 1).toString());
        insertQuery.put("columns", columnName.toString());
        insertQuery.put("values", valueList);
        insertQuery.put("enterpriseQuery", enterpriseValues.toString());
        return insertQuery;
    }

    /**
     * Writes flat field values for the resource: UPDATE when a row with this RESOURCEID exists,
     * INSERT otherwise. Each placeholder is bound by the column type from the database, and the
     * literal form of the statement is then recorded through EnterpriseUtil. Entity groups are
     * delegated. Returns false on any error.
     */
    public boolean setFieldListToDB() {
        if (this.isEntity()) {
            return setEntityFieldListToDB();
        }
        PreparedStatement ps = null;
        PreparedStatement updatePs = null;
        PreparedStatement insertPs = null;
        ResultSet rs = null;
        String existingEntryQuery = "select RESOURCEID from " + this.getDataTable() + " where RESOURCEID=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(existingEntryQuery);
            ps.setLong(1, AMSecurityUtil.parseLong(this.getResourceid()));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                Map<String, Object> queryDetails = updateFieldListQuery();
                // Placeholder i+1 matches column i and value i. Example: columns "COL_A,COL_B,"
                // split to two names, bound with values "5" and "x".
                String[] columns = ((String) queryDetails.get("columns")).trim().split(",");
                List<String> values = (List<String>) queryDetails.get("values");
                String setQuery = (String) queryDetails.get("query");
                String updateStmt = "update " + this.getDataTable() + " set " + setQuery + " where RESOURCEID=" + this.getResourceid();
                updatePs = AMConnectionPool.getPreparedStatement(updateStmt);
                for (int i = 0; i < columns.length; i++) {
                    preparedStatementDynamicColumnSetter(updatePs, i + 1, this.getDataTable(), columns[i], values.get(i));
                }
                updatePs.executeUpdate();
                // Recorded only after executeUpdate returns; a failed update records nothing.
                EnterpriseUtil.addUpdateQueryToFile("update " + this.getDataTable() + " set " + queryDetails.get("enterpriseQuery") + " where RESOURCEID=" + this.getResourceid());
            } else {
                Map<String, Object> queryDetails = insertFieldListQuery();
                String appendQuery = (String) queryDetails.get("appendQuery");
                String columns = (String) queryDetails.get("columns");
                List<String> values = (List<String>) queryDetails.get("values");
                String enterpriseValues = (String) queryDetails.get("enterpriseQuery");
                String[] columnNames = columns.trim().split(",");
                // RESOURCEID goes in as a literal in front of the placeholders, so the column
                // indexes still start at 1.
                String insertQuery = "insert into " + this.getDataTable() + "(RESOURCEID," + columns + " ) values (" + this.getResourceid() + "," + appendQuery + ")";
                insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
                for (int i = 0; i < columnNames.length; i++) {
                    preparedStatementDynamicColumnSetter(insertPs, i + 1, this.getDataTable(), columnNames[i], values.get(i));
                }
                insertPs.executeUpdate();
                EnterpriseUtil.addUpdateQueryToFile("insert into " + this.getDataTable() + "(RESOURCEID," + columns + " ) values (" + this.getResourceid() + "," + enterpriseValues + ")");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            AMConnectionPool.closePreparedStatement(updatePs);
            AMConnectionPool.closePreparedStatement(insertPs);
        }
        return true;
    }

    /**
     * Points the resource at an entity row through AM_MYFIELDS_ENTITYDATA, with one link per
     * resource and data table. An existing link gets its VALUEID changed; otherwise a new link is
     * inserted with the next RELATIONID. Non-numeric resource or value ids make parseInt throw,
     * and the method returns false.
     */
    public boolean setEntityFieldListToDB() {
        int relationid = -1;
        PreparedStatement ps1 = null;
        PreparedStatement ps = null;
        ResultSet rs1 = null;
        String existingEntryQuery = "select RESOURCEID from  AM_MYFIELDS_ENTITYDATA where RESOURCEID=? and DATATABLE=?";
        try {
            ps1 = AMConnectionPool.getPreparedStatement(existingEntryQuery);
            ps1.setInt(1, Integer.parseInt(this.getResourceid()));
            ps1.setString(2, this.getDataTable());
            rs1 = AMConnectionPool.executeQuery(ps1);
            if (rs1.next()) {
                // Text form used only for the EnterpriseUtil record; the database update below
                // uses bind values.
                String updateStmt = "update AM_MYFIELDS_ENTITYDATA set VALUEID=" + this.getEntityValueId() + " where RESOURCEID=" + this.getResourceid() + " and DATATABLE='" + this.getDataTable() + "'";
                ps = AMConnectionPool.getPreparedStatement("update AM_MYFIELDS_ENTITYDATA set VALUEID=? where RESOURCEID=? and DATATABLE=?");
                ps.setInt(1, Integer.parseInt(this.getEntityValueId()));
                ps.setInt(2, Integer.parseInt(this.getResourceid()));
                ps.setString(3, this.getDataTable());
                ps.executeUpdate();
                // Updates are recorded for every table except the user table, and inserts only for
                // the location table.
                if (!this.getDataTable().equals("AM_UserPasswordTable")) {
                    EnterpriseUtil.addUpdateQueryToFile(updateStmt);
                }
            } else {
                // max(RELATIONID)+1, 1 for an empty table, or -1 if that query failed.
                relationid = getIncrementedID("RELATIONID", "AM_MYFIELDS_ENTITYDATA");
                String insertQuery = "insert into AM_MYFIELDS_ENTITYDATA (RELATIONID,RESOURCEID,DATATABLE,VALUEID) values(" + relationid + "," + this.getResourceid() + ",'" + this.getDataTable() + "'," + this.getEntityValueId() + ")";
                ps = AMConnectionPool.getPreparedStatement("insert into AM_MYFIELDS_ENTITYDATA (RELATIONID,RESOURCEID,DATATABLE,VALUEID) values(?,?,?,?)");
                ps.setInt(1, relationid);
                ps.setInt(2, Integer.parseInt(this.getResourceid()));
                ps.setString(3, this.getDataTable());
                ps.setInt(4, Integer.parseInt(this.getEntityValueId()));
                ps.executeUpdate();
                if (this.getDataTable().equals("AM_MYFIELDS_LOCATION")) {
                    EnterpriseUtil.addUpdateQueryToFile(insertQuery);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }

    /**
     * Writes the entity row itself, for example a location, keyed by entityPrimaryKey and
     * entityValueId. User rows are refused with false. An existing row is updated, otherwise the
     * row is inserted with the id as a literal first column. On an admin server the change is then
     * synced as CREATE_LOCATION or EDIT_LOCATION; a sync failure is printed and does not change
     * the true result.
     */
    public boolean setEntityRowToDB() {
        if (this.getDataTable().equals("AM_UserPasswordTable")) {
            return false;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement updatePs = null;
        PreparedStatement insertPs = null;
        String actionType = "CREATE_LOCATION";
        String updateStmt = null;

        String existingEntryQuery = "select " + this.getEntityPrimaryKey() + " from " + this.getDataTable() + " where " + this.getEntityPrimaryKey() + "=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(existingEntryQuery);
            ps.setInt(1, Integer.parseInt(this.getEntityValueId()));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                Map<String, Object> queryDetails = updateFieldListQuery();
                String[] columns = ((String) queryDetails.get("columns")).trim().split(",");
                List<String> values = (List<String>) queryDetails.get("values");
                String setQuery = (String) queryDetails.get("query");
                updateStmt = "update " + this.getDataTable() + " set " + setQuery + " where " + this.getEntityPrimaryKey() + "=?";
                updatePs = AMConnectionPool.getPreparedStatement(updateStmt);
                for (int i = 0; i < columns.length; i++) {
                    preparedStatementDynamicColumnSetter(updatePs, i + 1, this.getDataTable(), columns[i], values.get(i));
                }
                // The WHERE key is the placeholder after all SET values, at index columns.length +
                // 1.
                preparedStatementDynamicColumnSetter(updatePs, columns.length + 1, this.getDataTable(), this.getEntityPrimaryKey(), this.getEntityValueId());
                updatePs.executeUpdate();
                actionType = "EDIT_LOCATION";
            } else {
                Map<String, Object> queryDetails = insertFieldListQuery();
                String appendQuery = (String) queryDetails.get("appendQuery");
                String columns = (String) queryDetails.get("columns");
                List<String> values = (List<String>) queryDetails.get("values");
                int locationId = Integer.parseInt(this.getEntityValueId());
                String[] coumnNames = columns.trim().split(",");
                String insertQuery = "insert into " + this.getDataTable() + "(" + this.getEntityPrimaryKey() + "," + columns + " ) values (" + locationId + "," + appendQuery + ")";
                insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
                for (int i = 0; i < coumnNames.length; i++) {
                    preparedStatementDynamicColumnSetter(insertPs, i + 1, this.getDataTable(), coumnNames[i], values.get(i));
                }
                insertPs.executeUpdate();
            }
            if (!this.getDataTable().equals("AM_UserPasswordTable") && EnterpriseUtil.isAdminServer()) {
                try {
                    handleMASSYNCHDETAILS(Integer.parseInt(this.getEntityValueId()), actionType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            AMConnectionPool.closePreparedStatement(updatePs);
            AMConnectionPool.closePreparedStatement(insertPs);
        }
        return true;
    }

    /**
     * Deletes the entity row, then every link row that points to it for this table, then syncs
     * DELETE_LOCATION on an admin server. The user table is left alone, but true is still
     * returned; false comes only from an error.
     */
    public boolean deleteEntity() {
        PreparedStatement ps = null;
        PreparedStatement ps1=null;
        try {
            if (!this.getDataTable().equals("AM_UserPasswordTable")) {
                ps=AMConnectionPool.getPreparedStatement("delete from " + this.getDataTable() + " where " + this.getEntityPrimaryKey() + "=?");
                ps.setInt(1, Integer.parseInt(this.getEntityValueId()));
                ps.executeUpdate();
                ps1=AMConnectionPool.getPreparedStatement("delete from  AM_MYFIELDS_ENTITYDATA   where  VALUEID=? and DATATABLE=?");
                ps1.setInt(1, Integer.parseInt(this.getEntityValueId()));
                ps1.setString(2, this.getDataTable());
                ps1.executeUpdate();

                if (EnterpriseUtil.isAdminServer()) {
                    try {
                        handleMASSYNCHDETAILS(Integer.parseInt(this.getEntityValueId()), "DELETE_LOCATION");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
        return true;
    }

    /**
     * Deletes a field's metadata, its enumeration values and its stored values in the text or list
     * table. The SELECT excludes a fixed set of ids, so for those ids, and for unknown ids,
     * nothing is deleted and true is still returned. false comes only from an error part-way,
     * which may leave earlier deletes applied.
     */
    public static boolean deleteField(String fieldid) {
        int fieldType = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean status = true;
        try {
            ps = AMConnectionPool.getPreparedStatement("select FIELDTYPE from AM_MYFIELDS_METADATA where FIELDID=? AND FIELDID NOT IN (1,2,3,4,5,6,201,202,221,222,223,224,225,226,227)");
            ps.setInt(1, Integer.parseInt(fieldid));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                fieldType = rs.getInt("FIELDTYPE");
                // The first statement is closed before reuse; rs still refers to its result and is
                // closed with the last statement in the finally.
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement("delete from AM_MYFIELDS_METADATA  where FIELDID=?");
                ps.setInt(1, Integer.parseInt(fieldid));
                ps.executeUpdate();
                AMConnectionPool.closePreparedStatement(ps);
                ps = AMConnectionPool.getPreparedStatement("delete from AM_MYFIELDS_TEMPLATEDATA where FIELDID=?");
                ps.setInt(1, Integer.parseInt(fieldid));
                ps.executeUpdate();
                AMConnectionPool.closePreparedStatement(ps);
                // List-box fields keep their values in the list table and every other type in the
                // text table; rows are removed by FIELDID.
                String tableName = MyFieldUtil.FieldMETA.TEXT.getTableName();
                if (fieldType == MyFields.listbox) {
                    tableName = MyFieldUtil.FieldMETA.LIST.getTableName();
                }
                ps = AMConnectionPool.getPreparedStatement("DELETE FROM " + tableName + " WHERE FIELDID = ? ");
                ps.setInt(1, Integer.parseInt(fieldid));
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            status = false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return status;
    }

    /**
     * Inserts a list field's enumeration values in one batch and, on an admin server, syncs the
     * field with actionType. Returns false if the insert fails; a sync failure is only printed.
     */
    public static boolean addToEnumeration(SingleMyField singleField, boolean fromAdminServer, String actionType) {
        PreparedStatement enumPs = null;
        try {
            // Starts one below the id from DBQueryUtil.getIncrementedID and is raised before each
            // insert, so values get consecutive ids from that id. Example: 41 returned gives 41,
            // 42, 43.
            int valueid = DBQueryUtil.getIncrementedID("VALUEID", "AM_MYFIELDS_TEMPLATEDATA") - 1;
            int fieldid = Integer.parseInt(singleField.getFieldid());
            ArrayList<String> enumList = singleField.getEnumerationList();
            ArrayList<String> enumValueIdList = singleField.getEnumerationValueIdList();
            if (enumList.size() > 0) {
                String enumQuery = "insert into AM_MYFIELDS_TEMPLATEDATA (VALUEID,FIELDID,VALUE) values(?,?,?)";
                enumPs = AMConnectionPool.getPreparedStatement(enumQuery);
                for (int i = 0; i < enumList.size(); i++) {
                    // Values arriving from the admin server keep the ids listed in
                    // enumValueIdList, matched by index, so ids agree across servers.
                    if (fromAdminServer) {
                        if (!enumValueIdList.isEmpty()) {
                            valueid = Integer.parseInt(enumValueIdList.get(i));
                        }
                    } else {
                        valueid++;
                    }
                    String enumvalue = enumList.get(i);

                    if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
                        enumvalue = enumvalue.replaceAll("'", "''");
                    } else {
                        enumvalue = StrUtil.findReplace(enumvalue, "\\", "\\\\");
                        enumvalue = StrUtil.findReplace(enumvalue, "'", "\\'");
                    }

                    enumPs.setInt(1, valueid);
                    enumPs.setInt(2, fieldid);
                    enumPs.setString(3, enumList.get(i));
                    enumPs.addBatch();

                }
                // Runs only when there are values; the pool executes and closes the statement.
                AMConnectionPool.executeBatchandClose(enumPs);
            }
            if (EnterpriseUtil.isAdminServer()) {
                try {
                    handleMASSYNCHDETAILS(fieldid, actionType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Registers the first field of newField in AM_MYFIELDS_METADATA (enabled, ISPII as
     * "true"/"false") and then either creates its enumeration values or syncs it. Other entries in
     * the list are ignored. Returns false if any step failed; exceptions do not escape.
     */
    public static boolean addNewField(MyFields newField) throws Exception {
        boolean status = true;
        try {
            int fieldid = -1;
            ArrayList<SingleMyField> fieldlist = newField.getFieldList();
            if (fieldlist.size() > 0) {

                SingleMyField singlefield = fieldlist.get(0);
                fieldid = Integer.parseInt(singlefield.getFieldid());
                String displayname = singlefield.getDisplayName();
                String dataType = singlefield.getDataType();
                int fieldType = singlefield.getFieldType();
                String description = singlefield.getDescription();
                String isPii = String.valueOf(singlefield.getIsPii());

                if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
                    displayname = displayname.replaceAll("'", "''");
                    description = description.replaceAll("'", "''");
                } else {
                    displayname = StrUtil.findReplace(displayname, "\\", "\\\\");
                    displayname = StrUtil.findReplace(displayname, "'", "\\'");

                    description = StrUtil.findReplace(description, "\\", "\\\\");
                    description = StrUtil.findReplace(description, "'", "\\'");
                }
                String aliasname = "";
                if (singlefield.getAliasName() != null) {
                    aliasname = singlefield.getAliasName();
                }
                String dataTable = "";
                if (singlefield.getDataTable() != null) {
                    dataTable = singlefield.getDataTable();
                }

                PreparedStatement ps1 = null;
                try {
                    // Positional insert: id, alias, display name, description, data type, field
                    // type, data table, enabled 1, PII flag; the column order of the table must
                    // match.
                    String insertQuery = "insert into AM_MYFIELDS_METADATA values(?,?,?,?,?,?,?,?,?)";
                    ps1 = AMConnectionPool.getPreparedStatement(insertQuery);
                    ps1.setInt(1, fieldid);
                    ps1.setString(2, aliasname);
                    ps1.setString(3, singlefield.getDisplayName());
                    ps1.setString(4, singlefield.getDescription());
                    ps1.setString(5, dataType);
                    ps1.setInt(6, fieldType);
                    ps1.setString(7, dataTable);
                    ps1.setInt(8, 1);
                    ps1.setString(9, isPii);
                    ps1.executeUpdate();

                } catch (Exception e) {
                    e.printStackTrace();
                    status = false;
                } finally {
                    AMConnectionPool.closePreparedStatement(ps1);
                }

                // For list boxes, addToEnumeration performs the sync itself with "CREATE"; other
                // types sync here on an admin server.
                if (fieldType == listbox) {
                    status = MyFields.addToEnumeration(singlefield, false, "CREATE") && status;
                } else if (EnterpriseUtil.isAdminServer()) {
                    handleMASSYNCHDETAILS(fieldid, "CREATE");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Thin delegate to MyFieldSyncUtil; SQL errors pass to the caller.
     */
    public static void handleMASSYNCHDETAILS(int fieldId, String actionType) throws SQLException {
        MyFieldSyncUtil.SyncFieldToManagedServer(fieldId, actionType);
    }

    /**
     * Looks up sync entries for a field and fills masIdWithFieldsList with their server ids and
     * masIdVsfieldIdVsAction with the action per server id. Location actions match only TASKACTION
     * values ending in LOCATION, and other actions only the rest. Returns whether any entry
     * exists.
     */
    public static boolean isAlreadyPresent(int fieldId, ArrayList masIdWithFieldsList, String actionType, Properties masIdVsfieldIdVsAction) {
        boolean isExists = false;
        ResultSet rs = null;
        String getAllFieldEntries = "select MASID,STATUS,TASKACTION from AM_CUSTOMFIELDS_MASSYNCH_DETAILS where FIELDID=" + fieldId;
        if (actionType.indexOf("LOCATION") != -1) {
            getAllFieldEntries = getAllFieldEntries + " and TASKACTION LIKE '%LOCATION'";
        } else {
            getAllFieldEntries = getAllFieldEntries + " and TASKACTION NOT LIKE '%LOCATION'";
        }
        try {
            rs = AMConnectionPool.executeQueryStmt(getAllFieldEntries);
            while (rs.next()) {
                isExists = true;
                // For non-delete actions, a pending (TOSYNCH) entry's stored action replaces
                // actionType, and the replacement carries on to the following rows. Example: EDIT,
                // then a pending CREATE row, then a synced row: both servers get CREATE.
                if (!actionType.equals("DELETE") && !actionType.equals("DELETE_LOCATION")) {
                    if (rs.getString("STATUS").equals("TOSYNCH")) {
                        actionType = rs.getString("TASKACTION");
                    }
                }
                masIdVsfieldIdVsAction.setProperty(Long.toString(rs.getLong("MASID")), actionType);
                masIdWithFieldsList.add(Long.toString(rs.getLong("MASID")));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return isExists;
    }

    /**
     * Returns [VALUEID, localized VALUE] pairs for a field's enumeration values in database order;
     * empty on error.
     */
    public static ArrayList<ArrayList<String>> getEntryForEnumeration(String fieldid) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList<ArrayList<String>> enumValues = new ArrayList<ArrayList<String>>();
        try {
            ps = AMConnectionPool.getPreparedStatement("select VALUE,VALUEID from AM_MYFIELDS_TEMPLATEDATA where FIELDID=?");
            ps.setInt(1, Integer.parseInt(fieldid));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                ArrayList<String> list = new ArrayList<>();
                list.add(rs.getString("VALUEID"));
                list.add(FormatUtil.getString(rs.getString("VALUE")));
                enumValues.add(list);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return enumValues;
    }

    /**
     * Appends the parent ids of resourceid to molist, which is passed through to
     * ParentChildRelationalUtil.
     */
    public static void getParentIDs(Vector<String> molist, String resourceid) {
        ParentChildRelationalUtil.getAllParentIds(molist, resourceid);
    }

    /**
     * Escapes a value for a quoted SQL literal: doubled quotes on mssql, otherwise backslash then
     * quote escaping. Backslashes are escaped first so the backslashes added for quotes are not
     * doubled. Example: a'b\c becomes a\'b\\c.
     */
    public static String checkForSpecialChar(String temp) {
        if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
            temp = temp.replaceAll("'", "''");
        } else {
            temp = StrUtil.findReplace(temp, "\\", "\\\\");
            temp = StrUtil.findReplace(temp, "'", "\\'");
        }
        return temp;
    }

    /**
     * Builds "Display name - Value" for an enumeration value id; returns "" when the id is unknown
     * or not numeric.
     */
    public static String customFieldAlarmHeader(String valueid) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String header = "";
        try {

            ps = AMConnectionPool.getPreparedStatement("select VALUE,DISPLAYNAME from AM_MYFIELDS_TEMPLATEDATA, AM_MYFIELDS_METADATA where VALUEID=? and AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID");
            ps.setInt(1, Integer.parseInt(valueid));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                header = FormatUtil.getString(rs.getString("DISPLAYNAME")) + " - " + FormatUtil.getString(rs.getString("VALUE"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return header;
    }

    /**
     * Turns "ALIAS$ID" into a label and value for a report. For non-entity fields the id is an
     * enumeration value id. For entity fields (type 5) the alias column is read from the entity
     * table at that id. Example: "LOCATION_NAME$3" gives the field's display name and the name
     * stored for location 3. A string without "$" throws from substring before the try.
     */
    public static HashMap<String, String> reportValues(String customfieldvalue) {
        String columnName = customfieldvalue.substring(0, customfieldvalue.indexOf("$"));
        String columnValue = customfieldvalue.substring(customfieldvalue.indexOf("$") + 1);
        HashMap<String, String> hash = new HashMap<>();
        ResultSet rs = null;
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
	try {
         if (SecurityUtil.isValidPattern(columnName, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
	    HashMap<String, Integer> metadatavalues = getFieldType(columnName);
            // An alias unknown to getFieldType gives an empty map, and unboxing null throws, so an
            // empty map is returned.
            int fieldtype = metadatavalues.get("fieldType");
            if (fieldtype != 5) {
                ps = AMConnectionPool.getPreparedStatement("select DISPLAYNAME, VALUE from AM_MYFIELDS_METADATA,AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=?");
                ps.setInt(1, Integer.parseInt(columnValue.trim()));
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    hash.put("label", FormatUtil.getString(rs.getString("DISPLAYNAME")));
                    hash.put("value", FormatUtil.getString(rs.getString("VALUE")));
                }

            } else {
                PreparedStatement entityPs = null;
                ResultSet entityset = null;

                int fieldid = metadatavalues.get("fieldId");
                try {
                    String idcolumn = null;
                    String datatable = null;
                    String displayname = null;
                    // The entity metadata gives the table and id column that the alias is read
                    // from.
                    entityPs = AMConnectionPool.getPreparedStatement("select AM_MYFIELDS_METADATA.DISPLAYNAME,TEMPLATETABLE,IDCOLUMN from AM_MYFIELDS_ENTITY_METADATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_ENTITY_METADATA.FIELDID and AM_MYFIELDS_METADATA.FIELDID=?");
                    entityPs.setInt(1, fieldid);
                    entityset = AMConnectionPool.executeQuery(entityPs);

                    if (entityset.next()) {
                        idcolumn = entityset.getString("IDCOLUMN");
                        datatable = entityset.getString("TEMPLATETABLE");
                        if (!SecurityUtil.isValidPattern(datatable, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                            throw new Exception("The datable value is not valid::" + datatable);
                        }
                        displayname = entityset.getString("DISPLAYNAME");
                    }

                    try {
                        // columnName passed the pattern check above and datatable passed its own
                        // check, so both can go into the SELECT text.
                        ps1 = AMConnectionPool.getPreparedStatement("select " + columnName + " from " + datatable + " where " + idcolumn + "=?");
                        preparedStatementDynamicColumnSetter(ps1, 1, datatable, idcolumn, columnValue);
                        rs1 = AMConnectionPool.executeQuery(ps1);
                        if (rs1.next()) {
                            hash.put("label", FormatUtil.getString(displayname));
                            hash.put("value", FormatUtil.getString(rs1.getString(columnName)));
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    finally {
                        AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
	        } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(entityset, entityPs);
                }
            }
         } else {
            throw new Exception("The columnName value is not valid::" + columnName);
         }
        } catch (Exception ex) {
	    ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return hash;
    }

    /**
     * Delegates with isCondForPS false and no field id, so the field type comes only from the
     * alias lookup.
     */
    public static HashMap<String, String> customCondition(String customValue, String customID, String resourceid,boolean isCondForPS){
       return customCondition(customValue, customID, resourceid, false, -1);
    }

    /**
     * Returns SQL fragments for filtering resources by one custom field value, keyed by role.
     * dataTable is a join clause; groupalerts and groupmonitors select resources without a value;
     * customvalue reads the resource's own value; groupQuery and qryCon hold one value
     * placeholder. customFieldDataType names the column type used to bind it. Location, user and
     * value-id aliases each get their own set. Any other known alias gets only the four base keys,
     * and errors give an empty map.
     */
    public static HashMap<String, String> customCondition(String customValue, String customID, String resourceid, boolean isCondForPS, int fieldID){
        HashMap<String, String> customFieldConMap = new HashMap<>();
        try {
            Long resid = AMSecurityUtil.parseLong(resourceid);
            // The alias must match the table-name pattern, because it is concatenated into several
            // fragments; a null result is treated as invalid.
            customValue = AMSecurityUtil.matchTableNamePattern(customValue);
            if (customValue != null) {
                HashMap<String, Integer> fieldValues = getFieldType(customValue);
                if (!fieldValues.isEmpty()) {
                    int fieldtype = fieldValues.get("fieldType");
                    int fieldId = fieldValues.get("fieldId");
                    customFieldConMap.put("fieldtype" ,String.valueOf(fieldtype));
                    customFieldConMap.put("fieldid", String.valueOf(fieldId));
                    customFieldConMap.put("customFieldColumn", customValue);
                    customFieldConMap.put("customFieldValue", customID);

		    String cfdt = "customFieldDataType";
                    if (customValue.equals("LOCATION_NAME")) {
                        customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_LOCATION");
                        customFieldConMap.put("groupTable", "AM_MYFIELDS_ENTITYDATA");
                        // customID is parsed as a long before it goes into the join, so a
                        // non-numeric id throws and the map stops here.
                        customFieldConMap.put("dataTable", "join AM_MYFIELDS_ENTITYDATA  on  AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' join AM_MYFIELDS_LOCATION on AM_MYFIELDS_ENTITYDATA.VALUEID=AM_MYFIELDS_LOCATION.LOCATIONID and AM_MYFIELDS_LOCATION.LOCATIONID = " + AMSecurityUtil.parseLong(customID));
                        // Selects resources with no location link at all.
                        customFieldConMap.put("groupalerts", "AND AM_ManagedObject.RESOURCEID not in (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION')");
                        customFieldConMap.put("groupmonitors", "and AM_ManagedObject.RESOURCEID NOT IN (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION')");
                        // Reads the location id linked to resourceid.
                        customFieldConMap.put("customvalue", "select VALUEID from AM_MYFIELDS_ENTITYDATA where AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' and AM_MYFIELDS_ENTITYDATA.RESOURCEID=" + resid);
                        customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'  and AM_MYFIELDS_ENTITYDATA.VALUEID=?");
                        customFieldConMap.put("qryCon", "and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' AND AM_MYFIELDS_ENTITYDATA.VALUEID=?");
			// VALUEID's column type, so callers can bind the qryCon placeholder with
			// preparedStatementDynamicColumnSetter.
			customFieldConMap.put(cfdt,DBUtil.getColumnDataType("AM_MYFIELDS_ENTITYDATA","VALUEID"));
                    } else if (customValue.equals("USERNAME")) {
                        customFieldConMap.put("fieldsDataTable", "AM_UserPasswordTable");
                        customFieldConMap.put("groupTable", "AM_MYFIELDS_ENTITYDATA");
                        customFieldConMap.put("dataTable", "join AM_MYFIELDS_ENTITYDATA  on  AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' join AM_UserPasswordTable on AM_MYFIELDS_ENTITYDATA.VALUEID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERID = " + AMSecurityUtil.parseLong(customID));
                        customFieldConMap.put("groupalerts", "AND AM_ManagedObject.RESOURCEID not in (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_UserPasswordTable')");
                        customFieldConMap.put("groupmonitors", "and AM_ManagedObject.RESOURCEID NOT IN (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_UserPasswordTable')");
                        customFieldConMap.put("customvalue", "select VALUEID from AM_MYFIELDS_ENTITYDATA where AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' and AM_MYFIELDS_ENTITYDATA.RESOURCEID=" + resid);
                        customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'  and AM_MYFIELDS_ENTITYDATA.VALUEID=?");
                        customFieldConMap.put("qryCon", "and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' AND AM_MYFIELDS_ENTITYDATA.VALUEID=?");
			customFieldConMap.put(cfdt,DBUtil.getColumnDataType("AM_MYFIELDS_ENTITYDATA","VALUEID"));
                    } else if (customValue.indexOf("VALUEID") != -1) {
                        // A given field id overrides the type found by alias, and the map's
                        // fieldtype and fieldid are rewritten to match.
                        if (fieldID != -1) {
                            fieldtype = MyFieldUtil.getFieldType(fieldID);
                            customFieldConMap.put("fieldtype" ,String.valueOf(fieldtype));
                            customFieldConMap.put("fieldid", String.valueOf(fieldID));
                        }
                        String tableName = "";
                        String aliasName = "";
                        // List-type fields read their own table and alias per field type; every
                        // other type uses the label table and its value column.
                        if( MyFieldUtil.isListTypeField(fieldtype) ){
                            tableName = MyFieldUtil.getTableNameByFieldType(fieldtype);
                            aliasName = MyFieldUtil.getAliasNameByFieldType(fieldtype);
                        } else {
                            tableName = MyFieldUtil.FieldMETA.LABEL.getTableName();
                            aliasName = MyFieldUtil.FieldMETA.LABEL.getValueAliasName();
                        }
                        customFieldConMap.put("customFieldColumn", aliasName);
                        customFieldConMap.put("customFieldValue", customID);
                        customFieldConMap.put("fieldsDataTable", tableName);
                        customFieldConMap.put("groupTable", tableName);
                        // Left outer join, so resources without a row stay in the result with null
                        // columns.
                        customFieldConMap.put("dataTable", "left outer join " + tableName + " on  " + tableName + ".RESOURCEID=AM_ManagedObject.RESOURCEID");
                        // Matches those resources that have no row in the table.
                        customFieldConMap.put("groupalerts", "AND " + tableName + ".RESOURCEID IS NULL");
                        // List-type fields add no extra condition for the monitors view.
                        if( MyFieldUtil.isListTypeField(fieldtype) ){
                            customFieldConMap.put("groupmonitors", "");
                        }else {
                            customFieldConMap.put("groupmonitors", "and " + tableName + ".RESOURCEID IS NULL");
                        }
                        customFieldConMap.put("customvalue", "select " + aliasName + " from " + tableName + " where " + tableName + ".RESOURCEID=" + resid);
                        customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=" + tableName + ".RESOURCEID and " + tableName + "." + aliasName + " = ? ");
                        customFieldConMap.put("qryCon", "and " + tableName + "." + aliasName+"=?");
			customFieldConMap.put(cfdt, DBUtil.getColumnDataType(tableName,aliasName) );
                    }
                }
            } else {
                throw new Exception("The datable value is not valid::" + customValue);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return customFieldConMap;
    }

    private static String checkIfIsPII(String columnName, boolean isPII,String datatype) {
        if(isPII){
            return DBQueryUtil.decodeToString(columnName,datatype);
        } else {
            return columnName;
        }
    }

    /**
     * Reads the type, id, PII flag and text-type flag of the field with the given alias name.
     */
    public static HashMap<String, Integer> getFieldType(String aliasName) {
        HashMap<String, Integer> returnType = new HashMap<>();
        PreparedStatement ps = null;
        String typeQuery = "select FIELDTYPE,FIELDID,ISPII,DATATYPE from AM_MYFIELDS_METADATA where ALIASNAME=?";
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(typeQuery);
            ps.setString(1, aliasName);
            rs = ps.executeQuery();
            // If several metadata rows share the alias, the last one read wins; no row leaves the
            // map empty. isPII is 1 only for the exact string "true", and textType is 1 for
            // DATATYPE "text" in any case.
            while (rs.next()) {
                returnType.put("fieldType", rs.getInt("FIELDTYPE"));
                returnType.put("fieldId", rs.getInt("FIELDID"));
                returnType.put("isPII", "true".equals(rs.getString("ISPII")) ? 1:0);
                returnType.put("textType", "text".equalsIgnoreCase(rs.getString("DATATYPE")) ? 1:0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
          if(rs != null){
            AMConnectionPool.closeStatement(rs);
          }
          AMConnectionPool.closePreparedStatement(ps);
        }
        return returnType;
    }

       /**
        * Adds to resids every non-group descendant of resourceid whose child id is not returned by
        * subQuery. Groups (TYPE HAI) are not added but are walked recursively. Duplicates are
        * skipped.
        */
       public static void getAllChildforMyFields(Vector<String> resids,String resourceid,String subQuery){
    	PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> subgroupIds=new ArrayList<>();
        try {
        // subQuery is inserted as raw SQL text into the NOT IN clause.
        ps=AMConnectionPool.getPreparedStatement("select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID NOT IN ("+subQuery+")");        	
        ps.setLong(1, AMSecurityUtil.parseLong(resourceid));
        rs=AMConnectionPool.executeQuery(ps);
        while(rs.next()) {
        	String type=rs.getString("TYPE");
        	String resId=String.valueOf(rs.getLong("CHILDID"));
        	if(type.equals("HAI")) {
        		subgroupIds.add(rs.getString("CHILDID"));
        	}else if(!resids.contains(resId)){        		
        		resids.add(resId);        		
        	}
        }
       } catch (Exception ex) {
           ex.printStackTrace();
       } finally {
        AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
       }
        // Recursion runs after this level's statement is closed, so nested calls do not hold open
        // cursors.
        for(String haid:subgroupIds) {
            getAllChildforMyFields(resids,haid,subQuery);
        }
    }

    /**
     * Returns the child ids mapped to the given parents in the EUM parent-child table, with the
     * parents themselves first when addParent is true.
     */
    public static ArrayList<String> getEumChildIdsFromParentMonIds(boolean addParent, ArrayList<String> parentIdList) {
        ResultSet eumRs = null;
        ArrayList<String> finalResIdList = new ArrayList<String>();
        if(addParent) {
            finalResIdList.addAll(parentIdList);
        }
        String childQuery = "select CHILDID from AM_EUM_PARENTCHILD_MAPPING where "+ Constants.getCondition("PARENTID", new Vector<String>(parentIdList));

        try {
            eumRs = AMConnectionPool.executeQueryStmt(childQuery);
            while(eumRs.next()) {
                finalResIdList.add(String.valueOf(eumRs.getLong("CHILDID")));
            }
        } catch (Exception childEx) {
            childEx.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(eumRs);
        }
        return finalResIdList;
    }

    /**
     * Returns the FIELDTYPE of a field id, or -1 when it is missing or not numeric.
     */
    public static int getCustomFieldType(String fieldid) {
         int fieldType = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select FIELDTYPE from AM_MYFIELDS_METADATA where FIELDID=?");
            ps.setInt(1, Integer.parseInt(fieldid));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                fieldType = rs.getInt("FIELDTYPE");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return fieldType;
    }

    /**
     * Reads the impact and urgency values stored for a resource. Field 3 fills urgency and field 2
     * fills impact, both defaulting to the localized not-assigned text. "isparent" is "yes" when
     * at least one row matched and "no" otherwise.
     */
    private static HashMap<String, String> customFieldexecute(String resourceid) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, String> returnFields = new HashMap<String, String>();
        try {
            // Each enumeration value is matched against either the urgency or the impact column of
            // the resource's system data row.
            String query = "select AM_MYFIELDS_TEMPLATEDATA.VALUE, AM_MYFIELDS_TEMPLATEDATA.VALUEID , AM_MYFIELDS_TEMPLATEDATA.FIELDID from AM_MYFIELDS_METADATA, AM_MYFIELDS_SYSTEMDATA,AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and (AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_URGENCY or AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_IMPACT ) and AM_MYFIELDS_SYSTEMDATA.RESOURCEID=?";
            int fieldid = -1;
            int valueid = -1;
            String urgency = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
            String impact = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
            String hasValue = "no";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, Integer.parseInt(resourceid));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next() == true) {
                hasValue = "yes";
                fieldid = rs.getInt("FIELDID");
                valueid = rs.getInt("VALUEID");
                // Value ids below 9 are built-in entries whose text is a resource key
                if (fieldid == 3) {
                    if (valueid < 9) {
                        urgency = FormatUtil.getString(rs.getString("VALUE"));
                    } else {
                        urgency = rs.getString("VALUE");
                    }
                } else if (fieldid == 2) {
                    if (valueid < 9) {
                        impact = FormatUtil.getString(rs.getString("VALUE"));
                    } else {
                        impact = rs.getString("VALUE");
                    }
                }
            }
            returnFields.put("impact", impact);
            returnFields.put("urgency", urgency);
            returnFields.put("isparent", hasValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return returnFields;
    }

    /**
     * Collects urgency, impact and labels for an alarm. Urgency and impact come from the resource,
     * or else from the first parent that has any. Labels are merged from the resource and all
     * parents. The has* flags say which of fields 1, 2 and 3 are enabled, as "true"/"false"
     * strings.
     */
    public static HashMap<String, String> customFieldforAlarms(String resid) {
        HashMap<String, String> values = new HashMap<String, String>();
        String urgency = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
        String impact = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
        String label = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
        String hasLabel = "false";
        String hasImpact = "false";
        String hasUrgency = "false";
        ResultSet rs  = null;
        StringBuilder labelValue = new StringBuilder();
        try {
            // Only enabled fields are reported; any id from the IN list other than 1 and 2 is
            // counted as urgency.
            rs = AMConnectionPool.executeQueryStmt("select FIELDID from AM_MYFIELDS_METADATA where FIELDID in (1,2,3) and enabled = 1");
            while (rs.next()) {
                int fieldId = rs.getInt("FIELDID");
                if (fieldId == 1) {
                    hasLabel = "true";
                } else if (fieldId == 2) {
                    hasImpact = "true";
                } else {
                    hasUrgency = "true";
                }
            }
            AMConnectionPool.closeStatement(rs);

            // Filled once and reused for the urgency lookup and the label query.
            Vector<String> parentIds = new Vector<>();
            getParentIDs(parentIds, resid);

            // == works here because both sides are the same interned "true" literal.
            if (hasUrgency == "true" || hasImpact == "true") {
                HashMap<String, String> returnedValue = customFieldexecute(resid);
                String hasValue = returnedValue.get("isparent");
                if (hasValue != null && hasValue.equals("no")) {
                    for (int i = 0; i < parentIds.size(); i++) {
                        returnedValue = customFieldexecute(parentIds.get(i));
                        // Takes the first parent whose result is not "no", which includes a map
                        // without the key.
                        if (returnedValue.get("isparent") == null || !returnedValue.get("isparent").equals("no")) {
                            urgency = returnedValue.get("urgency");
                            impact = returnedValue.get("impact");
                            break;
                        }
                    }
                } else {
                    urgency = returnedValue.get("urgency");
                    impact = returnedValue.get("impact");
                }
            }

            // The resource is appended after its parents so the label query covers all of them.
            parentIds.add(resid);

            if (hasLabel == "true") {
                StringBuilder parentResourceId = new StringBuilder();
                for (int j = 0; j < parentIds.size(); j++) {
                    parentResourceId.append(parentIds.get(j) + ",");
                }
                if (parentResourceId.length() > 0) {
                    parentResourceId.deleteCharAt(parentResourceId.length() - 1);
                }
                // Ids are passed through AMSecurityUtil.getLongArrayasString before they go into
                // the IN list.
                rs = AMConnectionPool.executeQueryStmt("select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_METADATA, AM_MYFIELDS_LABELDATA, AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and AM_MYFIELDS_LABELDATA.VALUEID=AM_MYFIELDS_TEMPLATEDATA.VALUEID  and AM_MYFIELDS_LABELDATA.RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(parentResourceId.toString()) + ")");
                while (rs.next()) {
                    labelValue.append(FormatUtil.getString(rs.getString("VALUE")) + ", ");
                }
                // Labels are joined with ", "; example: "Prod, Web".
                if (labelValue.length() > 0) {
                    labelValue.delete(labelValue.length() - 2, labelValue.length());
                    label = labelValue.toString();
                }

            }
            values.put("label", label);
            values.put("urgency", urgency);
            values.put("impact", impact);
            values.put("haslabel", hasLabel);
            values.put("hasimpact", hasImpact);
            values.put("hasurgency", hasUrgency);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return values;
    }

    /**
     * Array form of customFieldResourceIDs, in the same order.
     */
    public static String[] getcustomFieldResidinArray(String customfieldvalue, String resourcetype) {
        List<String> resids = customFieldResourceIDs(customfieldvalue, resourcetype);
        String[] resourceids = resids.toArray(new String[resids.size()]);
        return resourceids;
    }

    /**
     * Vector copy of customFieldResourceIDs, in the same order.
     */
    public static Vector<String> getcustomFieldResidinVector(String customfieldvalue, String resourcetype) {
        Vector<String> v = new Vector<>();
        List<String> resids = customFieldResourceIDs(customfieldvalue, resourcetype);
        Iterator<String> it = resids.iterator();
        while (it.hasNext()) {
            v.add(it.next());
        }
        return v;
    }

    /**
     * Resolves "ALIAS$VALUEID" to resource ids: resources of the requested types that hold the
     * value directly come first, then descendants of groups holding it that have the requested
     * type and no row in the data table. resourceType is "HAI", "All" or types joined by "','".
     * Errors return whatever was collected.
     */
    public static List<String> customFieldResourceIDs(String customFieldValue, String resourceType) {
        String columnName = null;
        String columnValue = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        List<String> cfresourceids = new ArrayList<String>();
        Vector<String> childresids = new Vector<>();
        Vector<String> resids = new Vector<>();
        // Example: "DBS','SYS" splits into DBS and SYS; "All" and "HAI" give one element.
        String[] resourceTypes = resourceType.split("','");
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        String query = "";
        try {
            // 36 is the character code of '$', the separator between alias and value id.
            columnName = customFieldValue.substring(0, customFieldValue.indexOf(36));
            columnValue = customFieldValue.substring(customFieldValue.indexOf(36) + 1);
            // The field is found from the value id, which selects the right table and alias in
            // customCondition.
            int fieldID = MyFieldUtil.getFieldIDByValueID(Integer.parseInt(columnValue.trim()));
            HashMap<String, String> cfcondition = MyFields.customCondition(columnName, columnValue, null, true, fieldID);
            String dataTable = cfcondition.get("groupTable");
            String qrycon = cfcondition.get("qryCon");
            String customValue = cfcondition.get("customFieldValue");
            String customFieldDataType = cfcondition.get("customFieldDataType");
            String typeCondition="";
	    
            // "HAI" asks for groups only, binding the single element "HAI".
            if (resourceType.equals("HAI")) {
                typeCondition = " and AM_ManagedResourceType.SUBGROUP  " + DBQueryUtil.getInPreparedStmt(resourceTypes.length);
            } else if(resourceType.equals("All")) {
		// "All" becomes "any subgroup except HAI"; the element is replaced so the same binding
		// loop fills the placeholder.
		typeCondition= " and AM_ManagedResourceType.SUBGROUP != ? ";
                resourceTypes[0] = "HAI";
	    } else {
                // Specific types exclude groups even if "HAI" is among them.
                typeCondition = " and AM_ManagedResourceType.SUBGROUP "+DBQueryUtil.getInPreparedStmt(resourceTypes.length)+" and AM_ManagedResourceType.SUBGROUP != 'HAI' ";
            }
            query = "select " + dataTable + ".RESOURCEID from " + dataTable + ",AM_ManagedObject,AM_ManagedResourceType  where AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + typeCondition + qrycon;
            ps = AMConnectionPool.getPreparedStatement(query);
            for(int i=0; i < resourceTypes.length; i++) {
                ps.setString(i+1,resourceTypes[i]);
            }
            // The value placeholder comes from qryCon and follows all type placeholders; it is
            // bound with the column type given by customCondition.
            preparedStatementDynamicColumnSetter(ps, resourceTypes.length+1, customFieldDataType, customValue);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next() == true) {
                cfresourceids.add(String.valueOf(rs.getLong("RESOURCEID")));
                resids.add(String.valueOf(rs.getLong("RESOURCEID")));

            }
            // Groups holding the value regardless of type; their ids feed the descendant
            // expansion.
            ps1=AMConnectionPool.getPreparedStatement("select " + dataTable + ".RESOURCEID from " + dataTable + ", AM_ManagedObject where AM_ManagedObject.type='HAI' and AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID " + qrycon);
            preparedStatementDynamicColumnSetter(ps1, 1, customFieldDataType, customValue);
            rs1 = AMConnectionPool.executeQuery(ps1);
            while (rs1.next() == true) {
                ParentChildRelationalUtil.getAllChildMapper(childresids, rs1.getString("RESOURCEID"));
            }

            // Children of matching groups that do not carry a value of their own
            ps2 = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + typeCondition + " and " + DBUtil.getCondition("RESOURCEID", childresids) + " and RESOURCEID not in (select " + dataTable + ".RESOURCEID from " + dataTable + ",AM_ManagedObject,AM_ManagedResourceType  where AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE " + typeCondition + ")");

            // typeCondition appears twice (outer query and subquery), so the types are bound
            // twice. Example with DBS and SYS: indexes 1-4 get DBS, SYS, DBS, SYS.
            for(int i=0; i < resourceTypes.length*2; i++) {
              ps2.setString(i+1,resourceTypes[i%resourceTypes.length]);
            }
            rs2 = AMConnectionPool.executeQuery(ps2);
            while (rs2.next() == true) {
                cfresourceids.add(String.valueOf(rs2.getLong("RESOURCEID")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);
            AMConnectionPool.closeResultSetandPrepStmt(rs2,ps2);
        }
        return cfresourceids;
    }

    /**
     * Joins the ids with commas, filters them through getResourceIDsforCFReports, and splits the
     * result again. An empty id list throws from deleteCharAt, and an empty result gives a list
     * holding one empty string.
     */
    public static ArrayList<String> customFieldMonitorforHAID(String haid, ArrayList<String> resourceids, String columnValue) {
        StringBuilder resids = new StringBuilder();
        for (int i = 0; i < resourceids.size(); i++) {
            resids.append(resourceids.get(i) + ",");
        }
        resids.deleteCharAt(resids.length() - 1);
        String mgresids = getResourceIDsforCFReports(haid, resids.toString(), columnValue);
        ArrayList<String> res = new ArrayList<String>();
        String[] mgresource = mgresids.split(",");
        for (int j = 0; j < mgresource.length; j++) {
            res.add(mgresource[j]);
        }
        return res;
    }

    /**
     * Filters a comma list of resource ids for reports. If colValue holds "ALIAS$ID" and group
     * haid holds that value, it keeps the ids whose own row has the same value or no row at all.
     * It returns "" when the group lacks the value, and the input unchanged when there is no "$".
     * Example: ids "10,11,12", value 7, rows 10→7 and 11→9 give "10,12".
     */
    public static String getResourceIDsforCFReports(String haid, String resourceids, String colValue) {
        String columnName = null;
        String columnValue = null;
        StringBuilder resids = new StringBuilder();
        if (colValue.contains("$")) {
            columnName = colValue.substring(0, colValue.indexOf("$"));
            columnValue = colValue.substring(colValue.indexOf("$") + 1);
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                ArrayList<String> monitorids = new ArrayList<String>();
                if (!SecurityUtil.isValidPattern(columnName, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                    throw new Exception("The columnName value is not valid::" + columnName);
                }
                // The "customvalue" entry from customCondition reads the group's own value; the
                // alias condition is appended and bound as a string.
                HashMap<String, String> condition = MyFields.customCondition(columnName, columnValue, haid,true);
                String query = condition.get("customvalue");
                String dataTable = condition.get("groupTable");
                query = query + " and " + columnName + "=?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, columnValue);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next() == true) {
                    // Closed and nulled so the finally does not close this statement again; the
                    // next query is a plain statement closed there by closeStatement.
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    rs = null;
                    ps = null;
                    // Ids are passed through AMSecurityUtil.getLongArrayasString before they go
                    // into the IN list.
                    query = "select RESOURCEID," + columnName + " from " + dataTable + " where RESOURCEID IN (" + AMSecurityUtil.getLongArrayasString(resourceids) + ")";
                    rs=AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        String resourceid = rs.getString("RESOURCEID");
                        String value = rs.getString(2);
                        if (!value.equals(columnValue)) {
                            monitorids.add(resourceid);
                        }
                    }
                    String[] splitresourceids = resourceids.split(",");
                    for (int i = 0; i < splitresourceids.length; i++) {
                        String singleresid = splitresourceids[i];
                        if (!monitorids.contains(singleresid)) {
                            resids.append(singleresid + ",");
                        }
                    }
                    // If every id was removed, deleteCharAt throws, the catch prints it, and "" is
                    // returned.
                    resids.deleteCharAt(resids.length() - 1);
                } else {
                    resourceids = "";
                    return resourceids;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (ps != null) {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                } else if(rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return resids.toString();
        }
        return resourceids;
    }

    /**
     * Returns the monitor groups (TYPE 0 in AM_HOLISTICAPPLICATION) that hold the value in
     * "ALIAS$VALUEID"; privileged users see only groups they own, matched by
     * request.getRemoteUser.
     */
    public static ArrayList<String> customFieldsMGs(HttpServletRequest request, String customValue) {
        ArrayList<String> MGhaids = new ArrayList<>();
        String columnName = null;
        String columnValue = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query;
        try {
            columnName = customValue.substring(0, customValue.indexOf(36));
            columnValue = customValue.substring(customValue.indexOf(36) + 1);
            int valueID = Integer.parseInt(columnValue.trim());
            int fieldID = MyFieldUtil.getFieldIDByValueID(valueID);
            HashMap<String, String> condition = MyFields.customCondition(columnName, columnValue, null, true,fieldID);
            String dataTable = condition.get("groupTable");
            String queryCon = condition.get("qryCon");
            String customFieldValue = condition.get("customFieldValue");
            String customFieldDataType = condition.get("customFieldDataType");
            query = null;
            query = "select " + dataTable + ".RESOURCEID from " + dataTable + ",AM_HOLISTICAPPLICATION where AM_HOLISTICAPPLICATION.HAID=" + dataTable + ".RESOURCEID and AM_HOLISTICAPPLICATION.TYPE=0 " + queryCon;
            boolean ownerFilter = Constants.isPrivilegedUser(request);
            String user = null;
            if (ownerFilter) {
                user = request.getRemoteUser();
                query = "select " + dataTable + ".RESOURCEID from AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS," + dataTable + ",AM_UserPasswordTable where " + dataTable + ".RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID  and AM_HOLISTICAPPLICATION.TYPE=0 and AM_UserPasswordTable.USERNAME=? " + queryCon;
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            // The owner name takes placeholder 1 when present, which moves the value placeholder
            // to 2.
            int valueIndex = 1;
            if (ownerFilter) {
                ps.setString(1, user);
                valueIndex = 2;
            }
            preparedStatementDynamicColumnSetter(ps, valueIndex, customFieldDataType, customFieldValue);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                MGhaids.add(rs.getString("RESOURCEID"));
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return MGhaids;
    }

    /**
     * Returns max(columnName)+1, or 1 for an empty table, and -1 if the query fails. On an admin
     * server only ids below the fixed bound are counted. Example: highest RELATIONID 57 gives 58.
     * Table and column names are concatenated, and the callers shown pass literals.
     */
    public static int getIncrementedID(String columnName, String tablename) {
        int tableid = -1;
        ResultSet rs = null;
        try {
            String query = "select max(" + columnName + ")+1 as tableid from " + tablename;
            if(EnterpriseUtil.isAdminServer()) {
                query = query + " where " + columnName + " < " + 10000000;
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                String val = rs.getString(1);
                // A null or the text "NULL" means the table is empty.
                if (val != null && !val.equals("NULL")) {
                    tableid = Integer.parseInt(val);
                } else {
                    tableid = 1;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return tableid;
    }

    /**
     * Runs a caller query with one value placeholder bound by dataType; for each returned group
     * id, JDK15Util.getAllChildsinTree appends that group's descendants into the result.
     */
    public static StringBuilder getCustomFieldMonitorsfromMG(String query, String customValue,String dataType) {
        StringBuilder resids = new StringBuilder();
        ResultSet rs = null;
        PreparedStatement ps =null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            preparedStatementDynamicColumnSetter(ps, 1, dataType, customValue);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                JDK15Util.getAllChildsinTree(resids, rs.getString("RESOURCEID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(rs != null){
              AMConnectionPool.closeStatement(rs);
            }
        }
        return resids;
    }

    /**
     * Collects group ids returned by query (column columnname) and, for each new one, its
     * sub-groups via getCustomFieldSubGroups. condition supplies customValue and customDataType,
     * plus customQuery for the sub-group step. The Vector's contains check keeps ids unique.
     */
    public static Vector<String> listMgSubGroups(String query, String datatable, String columnname, Map<String, String> condition) {
        Vector<String> getsubgroups = new Vector<>();
        List<String> subhaids = new ArrayList<>();
        String customValue = condition.get("customValue");
        String customDataType = condition.get("customDataType");
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            preparedStatementDynamicColumnSetter(ps, 1, customDataType, customValue);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                subhaids.add(String.valueOf(rs.getLong(columnname)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        for (String subhaid : subhaids) {
            if (!getsubgroups.contains(subhaid)) {
                getsubgroups.add(subhaid);
                getCustomFieldSubGroups(getsubgroups, subhaid, datatable, condition);
            }
        }
        return getsubgroups;
    }

    /**
     * Adds child groups of mg that the subquery (mg's rows in datatable filtered by customQuery)
     * does not return, recursing into each new one. The contains check stops repeats, so a loop in
     * the group tree ends.
     */
    public static void getCustomFieldSubGroups(Vector<String> haids, String mg, String datatable, Map<String, String> condition) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> childIds = new ArrayList<String>();
        String customCondition = condition.get("customQuery");
        String customValue = condition.get("customValue");
        String customDataType = condition.get("customDataType");
        try {
            // mg and datatable are concatenated; customQuery carries the only placeholder, so
            // binding happens only when it is present.
            String query = "select AM_PARENTCHILDMAPPER.CHILDID from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE= 'HAI' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + mg + " and AM_PARENTCHILDMAPPER.CHILDID NOT IN (select AM_ManagedObject.RESOURCEID from " + datatable + ", AM_ManagedObject where " + datatable + ".RESOURCEID=" + mg + " " + customCondition + " )";
            ps = AMConnectionPool.getPreparedStatement(query);
            if(customCondition != null){
                preparedStatementDynamicColumnSetter(ps, 1, customDataType, customValue);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childIds.add(String.valueOf(rs.getLong("CHILDID")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        for (String childid : childIds) {
            if (!haids.contains(childid)) {
                haids.add(childid);
                getCustomFieldSubGroups(haids, childid, datatable, condition);
            }
        }
    }

    /**
     * Finds resources whose field, matched by localized display name, has the value matched by
     * localized text. Resources holding the value are returned, together with descendants of
     * matching groups that hold no different value. Returns an empty list when the field or value
     * is not found.
     */
    public static List<String> getMonitorsforCustomField(String customFieldName, String customFieldValue){
        List<String> ids = new ArrayList<String>();
        List<String> haids = new ArrayList<String>();
        try{
            AMLog.info("MyFields : Going to search for resources with Custom Field Name : "+customFieldName+" and Custom Field Value : "+customFieldValue);
            // Defaults only satisfy the pattern checks when no field matches; they are not
            // queried, because fieldPresent stays false.
            String dataTable = "AM_MYFIELDS_LABELDATA";
            String columnName = "VALUEID";
            int valueId = 1, fieldId = 1;
            boolean fieldPresent = false;
            boolean valuePresent = false;
            PreparedStatement ps = null;
            PreparedStatement ps1 = null;
            ResultSet rs = null;
            String query = "select DISPLAYNAME, DATATABLE, ALIASNAME, FIELDID from AM_MYFIELDS_METADATA where (FIELDTYPE=0 or FIELDTYPE=2) and ENABLED=1";
            try{
                rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    // Names stored as resource keys ("am." prefix) are localized before
                    // comparison, so callers pass the text a user sees.
                    String fieldname = rs.getString("DISPLAYNAME").startsWith("am.") ? FormatUtil.getString(rs.getString("DISPLAYNAME")) : rs.getString("DISPLAYNAME");
                    if(customFieldName.equals(fieldname)){
                        dataTable = rs.getString("DATATABLE");
                        columnName = rs.getString("ALIASNAME");
                        fieldId = rs.getInt("FIELDID");
                        fieldPresent = true;
                        AMLog.info("MyFields : Matching data table name found for Custom Field Name : "+customFieldName+" and Custom Field Value : "+customFieldValue+
                                ". Datatable name : "+dataTable+", column name : "+columnName);
                        break;
                    }
                }
            }catch(Exception e){
                AMLog.debug("MyFields : Error occured while searching for matching datatable name for Custom Field Name : "+customFieldName+
                        " and Custom Field Value : "+customFieldValue+". Error Message : "+e.getMessage());
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(rs);
            }
            if (!SecurityUtil.isValidPattern(dataTable, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                throw new Exception("The tableName value is not valid::" + dataTable);
            }
            if (!SecurityUtil.isValidPattern(columnName, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                throw new Exception("The columnName value is not valid::" + columnName);
            }
            if(fieldPresent){
                try{
                    query = "select VALUEID, VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID=?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setInt(1, fieldId);
                    rs = AMConnectionPool.executeQuery(ps);
                    while(rs.next()){
                        String valueName = rs.getString("VALUE").startsWith("am.") ? FormatUtil.getString(rs.getString("VALUE")) : rs.getString("VALUE");
                        if(valueName.equals(customFieldValue)){
                            valueId = rs.getInt("VALUEID");
                            valuePresent = true;
                            AMLog.info("MyFields : Matching value name found for Custom Field Name : "+customFieldName+" and Custom Field Value : "+customFieldValue+
                                    ". Datatable name : "+dataTable+", column name : "+columnName+", valueId : "+valueId);
                            break;
                        }
                    }
                }catch(Exception e){
                    AMLog.debug("MyFields : Error occured while searching for custom field values in datatable : "+dataTable+", column name : "+
                            columnName+" for Custom Field Name : "+customFieldName+" and Custom Field Value : "+customFieldValue+". Error Message : "+e.getMessage());
                    e.printStackTrace();
                }finally{
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
                if(valuePresent){
                    Vector<String> temp = new Vector<>();
                    query = "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE from " + dataTable + ", AM_ManagedObject where " + columnName + "=? and AM_ManagedObject.RESOURCEID=" + dataTable + ".RESOURCEID";
                    try{
                        ps1 = AMConnectionPool.getPreparedStatement(query);
                        ps1.setInt(1, valueId);
                        rs = AMConnectionPool.executeQuery(ps1);
                        while(rs.next()){
                            // Groups holding the value are remembered for expansion and are also
                            // kept in the result.
                            if("HAI".equalsIgnoreCase(rs.getString("TYPE"))){
                                haids.add(String.valueOf(rs.getLong("RESOURCEID")));
                            }
                            temp.add(String.valueOf(rs.getLong("RESOURCEID")));
                        }
                        AMLog.info("MyFields : Matching monitors for Custom Field Name : "+customFieldName+" and Custom Field Value : "+customFieldValue+" are : "+ids+
                                " and matching monitor groups are : "+haids);
                    }catch(Exception e){
                        AMLog.debug("MyFields : Error occured while searching for resources in datatable : "+dataTable+", column name : "+
                                columnName+", valueId : "+valueId+" for Custom Field Name : "+customFieldName+" and Custom Field Value : "+
                                customFieldValue+". Error Message : "+e.getMessage());
                        e.printStackTrace();
                    }finally{
                        AMConnectionPool.closeResultSetandPrepStmt(rs,ps1);
                    }
                    if(haids.size() > 0){
                        for(String haid : haids){
                            // Children whose row holds another value are excluded; children
                            // without a row are included.
                            getAllChildforMyFields(temp, haid, "select RESOURCEID from "+dataTable+" where "+columnName+"!='"+valueId+"'");
                        }
                    }
                    ids = new ArrayList<String>(temp);
                }
            }
        }catch(Exception ex){
            AMLog.debug("MyFields : Error occured while searching resources for Custom Field Name : "+customFieldName+" and Custom Field Value : "+
                    customFieldValue+". Error Message : "+ex.getMessage());
            ex.printStackTrace();
        }
        AMLog.info("MyFields : Matching resources for Custom Field Name : "+customFieldName+" and Custom Field Value : "+customFieldValue+" are : "+ids);
        return ids;
    }

    /**
     * Precomputes everything parseCustomFieldInfo needs, as a six-element list read by position.
     * 0: key to name, fieldid, labelalias and the quoted SUBGROUPs with direct values. 1: key to
     * the same plus childIds of groups holding the value. 2: keys in field id order. 3: quoted
     * SUBGROUP to quoted entity table list. 4: descendants of user-linked groups. 5: descendants
     * of location-linked groups.
     */
    public static ArrayList getDollarTagsforReports() {
        ResultSet rs = null;
        String query = null;
        boolean isUser = false;
        boolean isLocation = false;
        String datatable = null;
        ArrayList overallDetails= new ArrayList();
        try {
            query = "select AM_MYFIELDS_METADATA.FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA  where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_TEXTDATA','AM_MYFIELDS_LISTDATA')  and FIELDTYPE in (2,0) and ENABLED = 1 and AM_MYFIELDS_METADATA.FIELDID in (select distinct FIELDID from AM_MYFIELDS_TEMPLATEDATA) order by FIELDID";
            rs = AMConnectionPool.executeQueryStmt(query);
            Map<Integer, String> data = new TreeMap<Integer, String>();
            while (rs.next()) {
                String columnName = rs.getString("ALIASNAME");
                // An invalid alias aborts the method, and the result is returned still empty.
                if (SecurityUtil.isValidPattern(columnName, MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                    data.put(rs.getInt("FIELDID"), columnName);
                } else {
                    AMConnectionPool.closeStatement(rs);
                    throw new Exception("The columnName value is not valid::" + columnName);
                }
            }
            AMConnectionPool.closeStatement(rs);
            HashMap<String, HashMap> dataInfo = new HashMap<String, HashMap>();
            HashMap<String, HashMap> customFieldDetails = new HashMap<String, HashMap>();
            ArrayList<String> comKey = new ArrayList<String>();
            Iterator<Integer> it = data.keySet().iterator();
            while (it.hasNext()) {
                int fieldid = it.next();
                String aliasname = data.get(fieldid);
                int fieldType = MyFieldUtil.getFieldType(fieldid);

                // List-type fields use their own table; every other type uses the label table.
                if(MyFieldUtil.isListTypeField(fieldType)) {
                    datatable = MyFieldUtil.getTableNameByFieldType(fieldType);
                }else {
                    datatable = "AM_MYFIELDS_LABELDATA";
                }

                query = "select distinct AM_ManagedResourceType.SUBGROUP,AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, " + datatable + ", AM_MYFIELDS_TEMPLATEDATA,AM_ManagedResourceType where AM_ManagedObject.RESOURCEID=" + datatable + ".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable
                        + "." + aliasname + " and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_MYFIELDS_TEMPLATEDATA.FIELDID=" + fieldid;
                rs = AMConnectionPool.executeQueryStmt(query);
                ArrayList subGroup = new ArrayList();
                String dspName = null;
                while (rs.next()) {
                    // Quoted so the values match the quoted items built in parseCustomFieldInfo.
                    subGroup.add("'" + rs.getString("SUBGROUP") + "'");
                    dspName = rs.getString("DISPLAYNAME");
                }
                AMConnectionPool.closeStatement(rs);
                // Key = table + alias + field id, joined without separators; keys 0, 1 and 2 share
                // it.
                String completeKey = datatable + aliasname + fieldid + "";
                comKey.add(completeKey);
                HashMap subAttributes = new HashMap();
                if (subGroup.size() > 0) {
                    subAttributes.put("name", FormatUtil.getString(dspName));
                    subAttributes.put("fieldid", fieldid + "");
                    subAttributes.put("labelalias", aliasname);
                    subAttributes.put("subgroup", subGroup);
                    customFieldDetails.put(completeKey, subAttributes);
                }
                String name = null;
                Vector<String> childIds = new Vector<String>();
                new HashMap();
                ArrayList<String> resIds = new ArrayList<String>();
                // Groups holding the value; their descendants decide inherited availability later.
                query = "select distinct AM_ManagedObject.RESOURCEID,AM_MYFIELDS_METADATA.DISPLAYNAME from AM_ManagedObject,AM_MYFIELDS_METADATA, " + datatable + ", AM_MYFIELDS_TEMPLATEDATA where AM_ManagedObject.RESOURCEID=" + datatable + ".RESOURCEID and AM_MYFIELDS_TEMPLATEDATA.VALUEID=" + datatable
                        + "." + aliasname + " and AM_MYFIELDS_TEMPLATEDATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID and AM_ManagedObject.TYPE='HAI' and AM_MYFIELDS_TEMPLATEDATA.FIELDID=" + fieldid;
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    resIds.add(rs.getString("RESOURCEID"));
                    name = FormatUtil.getString(rs.getString("DISPLAYNAME"));
                }
                AMConnectionPool.closeStatement(rs);
                for (String value : resIds) {
                    ParentChildRelationalUtil.getAllChildMapper(childIds, value);
                }
                if (childIds.size() > 0) {
                    subAttributes = new HashMap();
                    subAttributes.put("name", name);
                    subAttributes.put("fieldid", fieldid + "");
                    subAttributes.put("labelalias", aliasname);
                    subAttributes.put("childIds", childIds);
                    dataInfo.put(completeKey, subAttributes);
                }

            }
            // Added in fixed positions; an exception before the end leaves fewer than six entries,
            // and parseCustomFieldInfo then catches the index failure and returns no tags.
            overallDetails.add(customFieldDetails);
            overallDetails.add(dataInfo);
            overallDetails.add(comKey);
            query = "select distinct DATATABLE,AM_ManagedResourceType.SUBGROUP from AM_MYFIELDS_ENTITYDATA, AM_ManagedObject,AM_ManagedResourceType where AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE";
            HashMap<String, String> dataTableInfo = new HashMap<String, String>();
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // Example: SYS linked to both entity tables gives "'SYS'" →
                // "'AM_MYFIELDS_LOCATION','AM_UserPasswordTable'".
                String key = "'" + rs.getString("SUBGROUP") + "'";
                String value = null;
                if (SecurityUtil.isValidPattern(rs.getString("DATATABLE"), MyFieldUtil.TABLENAME_ALIASNAME_REGEX)) {
                    if (dataTableInfo.containsKey(key)) {
                        value = dataTableInfo.get(key) + ",'" + rs.getString("DATATABLE") + "'";
                    } else {
                        value = "'" + rs.getString("DATATABLE") + "'";
                    }
                    dataTableInfo.put(key, value);
                } else {
                    throw new Exception("The tableName value is not valid::" + rs.getString("DATATABLE"));
                }
            }
            AMConnectionPool.closeStatement(rs);
            overallDetails.add(dataTableInfo);

            // User-linked groups are expanded to all their descendants.
            Vector<String> userresids = new Vector<String>();
            String userquery = "select distinct AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'";
            rs = AMConnectionPool.executeQueryStmt(userquery);
            ArrayList<String> userIds = new ArrayList<String>();
            while (rs.next()) {
                userIds.add(String.valueOf(rs.getInt("RESOURCEID")));
            }
            AMConnectionPool.closeStatement(rs);
            for (String values : userIds) {
                ParentChildRelationalUtil.getAllChildMapper(userresids, values);
            }
            overallDetails.add(userresids);

            Vector<String> locatioinresids = new Vector<String>();
            String locationquery = "select distinct AM_MYFIELDS_ENTITYDATA.RESOURCEID from AM_ManagedObject,AM_MYFIELDS_ENTITYDATA where AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_ManagedObject.TYPE = 'HAI' and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'";
            rs = AMConnectionPool.executeQueryStmt(locationquery);
            ArrayList<String> locationIds = new ArrayList<String>();
            while (rs.next()) {
                locationIds.add(String.valueOf(rs.getInt("RESOURCEID")));
            }
            for (String lvalues : locationIds) {
                ParentChildRelationalUtil.getAllChildMapper(locatioinresids, lvalues);
            }
            overallDetails.add(locatioinresids);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return overallDetails;
    }

    /**
     * Overload for non-privileged users.
     */
    public static ArrayList<Properties> parseCustomFieldInfo(ArrayList customDetails, String resourceType) {
        return parseCustomFieldInfo(customDetails, resourceType, false);
    }

    /**
     * Turns the precomputed report data into tags for comma-separated resource types. A flat field
     * counts when one of its direct subgroups matches, or when a descendant of a group holding it
     * has a requested type. Entity tags come from the linked tables of the requested subgroups, or
     * as a fallback from group descendants.
     */
    public static ArrayList<Properties> parseCustomFieldInfo(ArrayList customDetails, String resourceType, boolean isPrivilegedUser) {
        ArrayList<Properties> availTags = new ArrayList<Properties>();
        String resourceTypeCondition = null;
        String resIdCondn = null;
        String query = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        ResultSet rs4 = null;
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        PreparedStatement ps3 = null;
        PreparedStatement ps4 = null;
        boolean isUser = false;
        boolean isLocation = false;
        try {
            HashMap customFieldDetails = (HashMap) customDetails.get(0);
            HashMap dataInfo = (HashMap) customDetails.get(1);
            ArrayList<String> comKey = (ArrayList) customDetails.get(2);
            HashMap dataTableInfo = (HashMap) customDetails.get(3);
            Vector<String> userresids = (Vector) customDetails.get(4);
            Vector<String> locatioinresids = (Vector) customDetails.get(5);
            // Quoted items for matching precomputed entries; example: "DBS,SYS" gives 'DBS' and
            // 'SYS'.
            List<String> items = Arrays.asList(("'"+resourceType.replace(",", "','")+"'").split(","));
            // Unquoted values for the binds of the type condition.
            String [] rt = resourceType.split(",");
            if(rt.length > 0 ) {
                resourceTypeCondition = " and AM_ManagedResourceType.SUBGROUP "+DBQueryUtil.getInPreparedStmt(rt.length);
            }
            boolean checkHAID = true;
            // Keys are walked in field id order, so tags come out in that order.
            for (String processKey : comKey) {
                checkHAID = true;
                if (customFieldDetails.containsKey(processKey)) {
                    HashMap cfDetails = (HashMap) customFieldDetails.get(processKey);
                    ArrayList resourceTypes = (ArrayList) cfDetails.get("subgroup");
                    for (String item : items) {
                        if (resourceTypes.contains(item)) {
                            checkHAID = false;
                            Properties dataProps = new Properties();
                            dataProps.setProperty("label", (String) cfDetails.get("name"));
                            dataProps.setProperty("value", (String) cfDetails.get("name"));
                            dataProps.setProperty("fieldid", (String) cfDetails.get("fieldid"));
                            dataProps.setProperty("labelalias", (String) cfDetails.get("labelalias"));
                            availTags.add(dataProps);
                            break;

                        }
                    }
                    // The inherited check runs only when no direct subgroup matched and the type
                    // is neither All nor HAI.
                    if (checkHAID && resourceType != "All" && !"HAI".equalsIgnoreCase(resourceType)) {
                        if (dataInfo.containsKey(processKey)) {
                            HashMap dInfo = (HashMap) dataInfo.get(processKey);
                            Vector<String> childids = (Vector)dInfo.get("childIds");
                            if(childids!= null && childids.size() > 0){
                                // One placeholder per child id, bound as ints, followed by the
                                // type placeholders.
                                resIdCondn = " and AM_ManagedObject.RESOURCEID"+ DBQueryUtil.getInPreparedStmt(childids.size());
                            }
                            query = "select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE "+resIdCondn+resourceTypeCondition;
                            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
                            // Only existence matters, so one row is fetched.
                            ps1 = AMConnectionPool.getPreparedStatement(DBQueryUtil.getTopNValues(query, 1));
                            int psCount = 1;
                            if(resIdCondn != null) {
                                for(int i=0; i < childids.size(); i++) {
                                    ps1.setInt(psCount++, Integer.parseInt(childids.get(i)));
                                }
                            }
                            if(resourceTypeCondition != null) {
                                for(int i=0; i < rt.length; i++) {
                                   ps1.setString(psCount++, rt[i]);
                                }
                            }
                            rs1 = AMConnectionPool.executeQuery(ps1);
                            if (rs1.next()) {
                                Properties dataProps = new Properties();
                                dataProps.setProperty("label", ((String) dInfo.get("name")));
                                dataProps.setProperty("value", ((String) dInfo.get("name")));
                                dataProps.setProperty("fieldid", ((String) dInfo.get("fieldid")));
                                dataProps.setProperty("labelalias", ((String) dInfo.get("labelalias")));
                                availTags.add(dataProps);
                            }
                        }
                    }
                }
            }
            String dataTables = null;
            // Entity tables of all requested subgroups are joined into one list, then unquoted and
            // bound as an IN list.
            for (String item : items) {
                if (dataTableInfo.containsKey(item)) {
                    String dataTable = (String) dataTableInfo.get(item);
                    if(dataTables != null){
                        dataTables = dataTables + ","+dataTable;
                    }else {
                        dataTables = dataTable;
                    }
                }
            }
            
            if (dataTables != null) {
                String [] datatableValues = dataTables.replaceAll("'", "").split(",");
                int count = 1;
                query = "select FIELDID, case when DATATABLE ='AM_MYFIELDS_LOCATION' then 'am.myfield.location.entity' else 'am.myfield.user.entity' end as DISPLAYNAME ,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE "+DBQueryUtil.getInPreparedStmt(datatableValues.length)+" and fieldtype=5";
                ps4 = AMConnectionPool.getPreparedStatement(query);
                for(int i=0; i < datatableValues.length; i++) {
                    ps4.setString(count++,datatableValues[i]);
                }
                rs2 = AMConnectionPool.executeQuery(ps4);
                while (rs2.next()) {
                    Properties dataProps = new Properties();
                    String name = FormatUtil.getString(rs2.getString("DISPLAYNAME"));
                    // Privileged users get no user tag, and isUser stays false.
                    if ("am.myfield.user.entity".equalsIgnoreCase(rs2.getString("DISPLAYNAME")) && isPrivilegedUser) {
                        continue;
                    }
                    dataProps.setProperty("label", name);
                    dataProps.setProperty("value", name);
                    dataProps.setProperty("fieldid", rs2.getString("FIELDID"));
                    dataProps.setProperty("labelalias", rs2.getString("ALIASNAME"));
                    if (rs2.getString("ALIASNAME").equals("USERNAME")) {
                        isUser = true;
                    } else {
                        isLocation = true;
                    }
                    availTags.add(dataProps);
                }
            }

            // Fallback user tag through user-linked group descendants; privileged users are
            // excluded here too.
            if (userresids.size() > 0 && !isUser && !isPrivilegedUser) {
                // The id condition comes from DBQueryUtil.getConditionLong, so the type values
                // bind from index 1.
                query="select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBQueryUtil.getConditionLong("AM_ManagedObject.RESOURCEID", Collections.list(userresids.elements())) + " " + resourceTypeCondition;
                ps2 = AMConnectionPool.getPreparedStatement(DBQueryUtil.getTopNValues(query, 1));
                if(resourceTypeCondition != null &&!resourceTypeCondition.isEmpty()) {
                    for(int i=0; i <rt.length; i++) {
                        ps2.setString(i+1,rt[i]);
                    }
                }
                rs3 = AMConnectionPool.executeQuery(ps2);
                if (rs3.next()) {
                    Properties dataProps = new Properties();
                    dataProps.setProperty("label", FormatUtil.getString("am.myfield.user.entity"));
                    dataProps.setProperty("value", FormatUtil.getString("am.myfield.user.entity"));
                    dataProps.setProperty("fieldid", "201");
                    dataProps.setProperty("labelalias", "USERNAME");
                    availTags.add(dataProps);
                }
            }

            // Fallback location tag through location-linked group descendants.
            if (locatioinresids.size() > 0 && !isLocation) {
                query="select RESOURCEID from AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and " + DBQueryUtil.getConditionLong("AM_ManagedObject.RESOURCEID", Collections.list(locatioinresids.elements())) + " " + resourceTypeCondition;
                ps3 = AMConnectionPool.getPreparedStatement(DBQueryUtil.getTopNValues(query, 1));
                if(resourceTypeCondition != null && !resourceTypeCondition.isEmpty()){
                   for(int i=0; i< rt.length; i++) {
                      ps3.setString(i+1,rt[i]);
                   }
                }
                rs4 = AMConnectionPool.executeQuery(ps3);
                if (rs4.next()) {
                    Properties dataProps = new Properties();
                    dataProps.setProperty("label", FormatUtil.getString("am.myfield.location.entity"));
                    dataProps.setProperty("value", FormatUtil.getString("am.myfield.location.entity"));
                    dataProps.setProperty("fieldid", "221");
                    dataProps.setProperty("labelalias", "LOCATION_NAME");
                    availTags.add(dataProps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
            AMConnectionPool.closeResultSet(rs2);
            AMConnectionPool.closeResultSetandPrepStmt(rs3, ps2);
            AMConnectionPool.closeResultSetandPrepStmt(rs4, ps3);
            AMConnectionPool.closePreparedStatement(ps4);
        }
        return availTags;
    }

    /**
     * Returns localized field name to value for a resource, covering the four tables in
     * myfieldDataTables and taking values from parents where missing. Entries with a blank name or
     * value are left out.
     */
    public static Map<String, String> getCustomFields(long resourceid) {
        List<SingleMyField> myFieldsList = new ArrayList<>();
        List<MyFields> fieldGroups = new ArrayList<MyFields>();
        String[] dataTables = MyFields.myfieldDataTables;
        // Shared across the four groups so the parent chain is read once.
        Vector<String> moList = new Vector<String>();
        for (int i = 0; i < dataTables.length; i++) {
            MyFields eachFieldGroup = new MyFields();
            eachFieldGroup.setResourceid(resourceid + "");
            eachFieldGroup.setDataTable(dataTables[i]);
            boolean fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList);
            eachFieldGroup.setFromParent(fromParent);
            fieldGroups.add(eachFieldGroup);
            List<SingleMyField> fieldsList = eachFieldGroup.getFieldList();
            // When the label group has exactly one field, its value becomes the joined labels:
            // "[A, B]" from List.toString loses its brackets and gives "A, B".
            if("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(dataTables[i]) && fieldsList.size() == 1 && fieldGroups.size() == 1){
            	fieldsList.get(0).setValue(fieldGroups.get(0).getAssociatedLabelList().toString().substring(1,fieldGroups.get(0).getAssociatedLabelList().toString().length()-1));
            }
            myFieldsList.addAll(fieldsList);
        }
        Map<String, String> data = new HashMap<>();
        for (SingleMyField myField : myFieldsList) {
            String fieldName = FormatUtil.getString(myField.getDisplayName());
            String fieldValue = myField.getValue();
            // Choice-type fields (2, 0, 5) show their combo text, except field id "1", which keeps
            // the value set above.
            if ((myField.getFieldType() == 2 || myField.getFieldType()== 0 || myField.getFieldType() == 5) && !"1".equals(myField.getFieldid())) {
                try {
                    // If getComboValue throws, the raw value is kept.
                    fieldValue = FormatUtil.getString(myField.getComboValue());
                } catch (Exception e) { }
            }
            if(fieldName != null && !fieldName.trim().equals("") && fieldValue != null && !fieldValue.trim().equals("") ){
                data.put(fieldName, fieldValue);
            }
        }
        return data;
    }

    /**
     * Wraps a value or placeholder with DBQueryUtil.encode and Constants.ENCODEKEY for PII fields;
     * other values are returned unchanged. Passing "?" gives an encoded placeholder expression for
     * prepared SQL.
     */
    public static String getPIIStringValue(boolean isPii, String inputFieldValue,String datatype) {
        String fieldValue = inputFieldValue;
        if (isPii) {
            fieldValue = DBQueryUtil.encode(fieldValue, Constants.ENCODEKEY, null, false,datatype);
        }
        return fieldValue;
    }

    /**
     * Looks up the column's database type and binds by it. If the lookup fails or returns null,
     * the error is printed and the placeholder is left unbound.
     */
    public static void preparedStatementDynamicColumnSetter(PreparedStatement ps, int psIndex, String tableName, String columnName, String setValue ) {
        try{
            String dataType = DBUtil.getColumnDataType(tableName,columnName).toLowerCase().trim();
            preparedStatementDynamicColumnSetter(ps,psIndex,dataType,setValue);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds setValue by type name, checking "big" before "int" because "bigint" contains "int".
     * Long columns strip surrounding quotes and bind NULL for blank input. Int columns bind only a
     * plain digit string and NULL otherwise, so "-5" or "'5'" bind NULL. Var and text types bind
     * the string with quotes removed. Other types, and a null or empty dataType, leave the
     * placeholder unbound.
     */
    public static void preparedStatementDynamicColumnSetter(PreparedStatement ps, int psIndex, String dataType, String setValue ){
        // Digits only: no sign, spaces or quotes.
        final String INT_REGEX = "^([0-9]+)$";
        try {
            if(dataType == null || dataType.isEmpty()){
                return;
            }
            if (dataType.contains("big")){
                if(setValue != null && !setValue.trim().isEmpty()) {
                    ps.setLong(psIndex, Long.parseLong(removeQuotesFromQueryString(setValue.trim())));
                }else {
                    ps.setNull(psIndex,Types.NULL);
                }
            } else if (dataType.contains("int")){
                // Example: "42" binds 42, while " 42" fails the pattern and binds NULL because the
                // check runs before trimming.
                if(setValue != null && !setValue.trim().isEmpty() && SecurityUtil.isValidPattern(setValue, INT_REGEX)){
                    ps.setInt(psIndex, Integer.parseInt(removeQuotesFromQueryString(setValue.trim())));
                }else {
                    ps.setNull(psIndex,Types.NULL);
                }
            }else if( dataType.contains("varchar") || dataType.contains("var") || dataType.contains("text") ){
                // Matches varchar, nvarchar and other names containing "var", plus text types; a
                // null value reaches setString as null.
                ps.setString(psIndex, removeQuotesFromQueryString(setValue));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Strips one pair of surrounding single quotes. Example: "'abc'" gives "abc". A lone "'" or ""
     * makes substring throw, the catch prints it, and the input is returned; null is returned as
     * null.
     */
    public static String removeQuotesFromQueryString(String queryString){
        try{
            if("'".equals(queryString.substring(0,1)) && "'".equals(queryString.substring(queryString.length()-1))){
                return queryString.substring(1,queryString.length()-1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return queryString;
    }
}
