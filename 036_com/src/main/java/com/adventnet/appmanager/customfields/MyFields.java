/*
 * Loads, saves and queries custom field values attached to resources identified by RESOURCEID. The
 * values live in the AM_MYFIELDS_* tables and, for users, in AM_UserPasswordTable. An instance
 * works on one data table and one resource at a time. getFieldsFromParentIfEmpty reads the field
 * metadata into SingleMyField objects, then calls getFieldListFromDB for the resource and, when
 * needed, its parents, filling field values, the label list or the user list; setFieldListToDB and
 * the entity methods write values back with update-or-insert statements. Flat tables keep values
 * against RESOURCEID, while entity tables such as locations are linked to resources through
 * AM_MYFIELDS_ENTITYDATA. Static helpers build SQL fragments for column$value filters, gather
 * alarm and action tag values, and, within this class only on an admin server, queue rows in
 * AM_CUSTOMFIELDS_MASSYNCH_DETAILS before starting CustomFieldsSynchThread.
 */
package com.adventnet.appmanager.customfields;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Callers set dataTable and resourceid, then load or save, and the instance keeps what it loaded
 * in its lists. Apart from setFieldList, nothing here clears those lists, so a second load on the
 * same instance appends to what the first one gathered.
 */
public class MyFields {

    /**
     * Tables whose values are stored directly against RESOURCEID; the strings match the DATATABLE
     * values queried in AM_MYFIELDS_METADATA.
     */
    public static String[] flatFieldTables = {"AM_MYFIELDS_LABELDATA", "AM_MYFIELDS_SYSTEMDATA", "AM_MYFIELDS_USERDATA"};
    /**
     * Tables whose rows are entities with their own key column, linked to resources through
     * AM_MYFIELDS_ENTITYDATA rather than stored per resource.
     */
    public static String[] entityFieldTables = {"AM_UserPasswordTable", "AM_MYFIELDS_LOCATION"};

    /**
     * Set by getEntityRelatedDetails: true when the data table has a metadata field of type
     * entitySelect (5). It switches loading and saving to the AM_MYFIELDS_ENTITYDATA link queries.
     */
    private boolean entity = false;
    private String resourceid;
    /**
     * Passed through FormatUtil.getString by getSelectedFieldsFromParentIfEmpty to build the
     * single myfield_ key of an entity table.
     */
    private String entityName;
    /**
     * Concatenated into every query of the instance, so it must hold one of the table names used
     * by this class.
     */
    private String dataTable;
    /**
     * Fields in metadata FIELDID order. getFieldListFromDB selects their columns in this same
     * order and writes column i back into element i-1, so the two orders must stay aligned.
     */
    private ArrayList<SingleMyField> fieldList = new ArrayList<SingleMyField>();
    /**
     * Each entry holds username, email, user id, group name, an inherit marker at index 4
     * ("monitor" for the resource's own link, "hai" for a parent's) and the application host name.
     * Only the first row of a query also carries an admin server flag as a seventh entry.
     */
    private ArrayList<ArrayList<String>> userList = new ArrayList<ArrayList<String>>();
    /**
     * Localized label texts for the resource, each added once; labels reached through a parent
     * carry a trailing " *".
     */
    private ArrayList<String> associatedLabelList = new ArrayList<String>();
    /**
     * Key value of the entity row linked to the resource. It is null until a load or a caller sets
     * it, and it decides which query shape getFieldListFromDB uses.
     */
    private String entityValueId;
    /**
     * Key column of the entity table, read from IDCOLUMN in AM_MYFIELDS_ENTITY_METADATA; it
     * replaces the alias of the entitySelect field when loading.
     */
    private String entityPrimaryKey;
    /**
     * Set true by the first value query that returns a row. Nothing in this class resets it, and
     * that is what stops the parent walk for single-valued tables.
     */
    private boolean gotFields; //To check whether fields are assigned in same table or in parent
    /**
     * Changed only through setFromParent; getFieldsFromParentIfEmpty reports inheritance through
     * its return value instead of this field.
     */
    private boolean fromParent;
    /**
     * Codes stored in the FIELDTYPE column of AM_MYFIELDS_METADATA. Several queries in this class
     * use the literal numbers 0, 2 and 5 instead of these names, so both must change together.
     */
    public static int multipleSelect = 0;
    public static int textbox = 1;
    public static int listbox = 2;
    public static int textarea = 3;
    public static int entityValues = 4;
    public static int entitySelect = 5;
    /**
     * Walked in this order by getSelectedFieldsFromParentIfEmpty, which shares one parent id list
     * across all five tables.
     */
    public static String[] customFieldDataTables = {"AM_MYFIELDS_LABELDATA", "AM_MYFIELDS_SYSTEMDATA", "AM_MYFIELDS_USERDATA", "AM_MYFIELDS_LOCATION", "AM_UserPasswordTable"};
    public static String[] myfieldDataTables = {"AM_MYFIELDS_LABELDATA", "AM_MYFIELDS_SYSTEMDATA", "AM_MYFIELDS_USERDATA", "AM_MYFIELDS_LOCATION"};
    public static String[] userDataTables = {"AM_UserPasswordTable"};
    /**
     * Held as text, starting as "false", not as a boolean.
     */
    private String allowML = "false";

    /**
     * @return the allowML
     */
    public String getAllowML() {
        return allowML;
    }

    /**
     * @param allowML the allowML to set
     */
    public void setAllowML(String allowML) {
        this.allowML = allowML;
    }
    
    public boolean isFromParent() {
        return fromParent;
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

    /**
     * Returns the live list rather than a copy, so a caller's changes affect later saves and
     * loads.
     */
    public ArrayList<SingleMyField> getFieldList() {
        return fieldList;
    }

    public void setFieldList(ArrayList<SingleMyField> fieldList) {
        this.fieldList = fieldList;
    }

    /**
     * Appends at the end; the position decides which result column getFieldListFromDB writes into
     * this field.
     */
    public void addField(SingleMyField field) {
        fieldList.add(field);
    }

    /**
     * Merges a user entry by username (index 0), so a name already present is not added again. An
     * existing "monitor" marker at index 4 is kept; otherwise index 4 takes the new entry's
     * marker. For example, an existing "bob" marked "hai" followed by "bob" marked "monitor" ends
     * as one entry marked "monitor". The reverse order also ends as "monitor", so a direct link
     * outranks an inherited one.
     */
    public void addUserList(ArrayList<String> user) {
        // An empty list and a name not yet present both end in a plain add.
        if (userList.size() > 0) {
            for (int i = 0; i < userList.size(); i++) {
                ArrayList<String> list = (ArrayList) userList.get(i);
                if (list.get(0).equals(user.get(0))) {
                    String inherit = (String) list.get(4);
                    if (inherit.equals("monitor")) {
                        return;
                    } else {
                        list.set(4, user.get(4));
                    }
                    return;
                }
            }
            userList.add(user);
        } else {
            userList.add(user);
        }
    }

    /**
     * Appends a single label to the list; it does not replace the list.
     */
    public void setAssociatedLabelList(String label) {
        associatedLabelList.add(label);
    }

    public ArrayList<String> getAssociatedLabelList() {
        return associatedLabelList;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<ArrayList<String>> getUserList() {
        return userList;
    }

    /**
     * Looks up the entitySelect (type 5) field of the current data table. When one exists, its
     * IDCOLUMN becomes entityPrimaryKey and entity is set; otherwise entity is cleared. It then
     * sets entityName from the table name. dataTable must be set first. The result is true in
     * every path, including a failed query, so callers cannot use it to detect errors.
     */
    public boolean getEntityRelatedDetails() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select IDCOLUMN from AM_MYFIELDS_ENTITY_METADATA inner join AM_MYFIELDS_METADATA on AM_MYFIELDS_ENTITY_METADATA.FIELDID=AM_MYFIELDS_METADATA.FIELDID where DATATABLE ='" + this.getDataTable() + "'  and AM_MYFIELDS_METADATA.FIELDTYPE=5");
            if (rs.next()) {
                setEntityPrimaryKey(rs.getString("IDCOLUMN"));
                setEntity(true);
            } else {
                setEntity(false);
            }
            // Reached only after the query succeeded; an exception skips this and leaves
            // entityName unchanged.
            if (this.getDataTable().equals("AM_MYFIELDS_LOCATION")) {
                this.setEntityName("am.myfield.location.entity");
            } else if (this.getDataTable().equals("AM_UserPasswordTable")) {
                this.setEntityName("am.myfield.user.entity");
            } else {
                this.setEntityName("Field Group");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return true;
    }

    //used in alarms
    public static ArrayList<Properties> getCustomFieldforAlarms() {
        ResultSet rs = null;
        ArrayList<Properties> alarmFilter = new ArrayList<Properties>();
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_MYFIELDS_METADATA.DISPLAYNAME,AM_MYFIELDS_METADATA.ALIASNAME,AM_MYFIELDS_TEMPLATEDATA.FIELDID,AM_MYFIELDS_TEMPLATEDATA.VALUEID,AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_METADATA left outer join AM_MYFIELDS_TEMPLATEDATA on AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID where DATATABLE='AM_MYFIELDS_SYSTEMDATA' and FIELDTYPE=2 and ENABLED=1");
            while (rs.next()) {
                Properties prop = new Properties();
                prop.setProperty("label", rs.getString("ALIASNAME"));
                prop.setProperty("value", FormatUtil.getString(rs.getString("VALUE")));
                prop.setProperty("fieldid", rs.getString("FIELDID"));
                prop.setProperty("valueid", rs.getString("VALUEID"));
                prop.setProperty("displayname", FormatUtil.getString(rs.getString("DISPLAYNAME")));
                alarmFilter.add(prop);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return alarmFilter;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return alarmFilter;
    }

    /**
     * All POSSIBLE $TAGS FOR ACTIONS
     */
    public static String dollarTagMessage() {
        ArrayList<Properties> tags = MyFields.getDollarTags(true);
        StringBuilder dollar = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            Properties prop = (Properties) tags.get(i);
            dollar.append(" $" + prop.getProperty("label"));
        }
        return dollar.toString();
    }

    /**
     * Builds the tag list from enabled flat-table fields in FIELDID order. Each entry holds the
     * localized display name as both label and value, its fieldid, and its column alias as
     * labelalias. Two entity tags, location and user, are appended after the query with fixed
     * fieldids and aliases.
     */
    public static ArrayList<Properties> getDollarTags(boolean executeactions) {
        String flatfieldQuery = "select FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_USERDATA') and FIELDTYPE in (2,0) and ENABLED = 1 order by FIELDID";
        // With executeactions false only multiple select (0) and listbox (2) fields are listed;
        // true lists every enabled field type.
        if (executeactions) {
            flatfieldQuery = "select FIELDID,DISPLAYNAME,ALIASNAME from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_LABELDATA','AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_USERDATA') and ENABLED = 1 order by FIELDID";
        }
        ResultSet rs = null;
        ArrayList<Properties> availTags = new ArrayList<Properties>();
        try {
            rs = AMConnectionPool.executeQueryStmt(flatfieldQuery);
            while (rs.next()) {
                Properties dataProps = new Properties();
                String name = FormatUtil.getString(rs.getString("DISPLAYNAME"));
                dataProps.setProperty("label", name);
                dataProps.setProperty("value", name);
                dataProps.setProperty("fieldid", rs.getString("FIELDID"));
                dataProps.setProperty("labelalias", rs.getString("ALIASNAME"));
                availTags.add(dataProps);
            }
            //adding entity tags below
            Properties dataProps = new Properties();
            // The entity tags are added only after the query loop finishes. An exception returns
            // before this point, so the list then holds flat fields only.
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
        } catch (Exception ex) {
            ex.printStackTrace();
            return availTags;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return availTags;
    }

    /**
     * Fills dollarValues with myfield_<display name> entries for the resource, loading each table
     * of customFieldDataTables in turn and falling back to parent resources where the resource has
     * no values. Flat tables give one entry per field; each entity table gives one entry keyed by
     * its localized entity name. The result is true when at least one table took its values from
     * beyond the resource itself.
     */
    public static boolean getSelectedFieldsFromParentIfEmpty(HashMap<String, String> dollarValues, String resourceid) {
        boolean fromParent = false;
        try {
            String[] dataTables = MyFields.customFieldDataTables;
            // Shared across tables: the first getFieldsFromParentIfEmpty call fills it with the
            // resource and its parents, and later calls reuse it without another lookup.
            Vector<String> moList = new Vector<String>();
            for (int i = 0; i < dataTables.length; i++) {
                MyFields eachFieldGroup = new MyFields();
                eachFieldGroup.setResourceid(resourceid);
                eachFieldGroup.setDataTable(dataTables[i]);
                // The call sits before || so it runs for every table, even after an earlier table
                // already returned true.
                fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList) || fromParent;
                ArrayList<SingleMyField> fieldList = eachFieldGroup.getFieldList();
                StringBuilder entityDetails = new StringBuilder();
                for (int j = 0; j < fieldList.size(); j++) {
                    SingleMyField singleField = fieldList.get(j);
                    String name = FormatUtil.getString(singleField.getDisplayName());
                    String value = singleField.getValue();
                    // Listbox (2) and entitySelect (5) fields show the chosen option text from
                    // getComboValue; multiple select (0) fields show all associated labels joined
                    // by ", ".
                    if ((singleField.getFieldType() == 2) || (singleField.getFieldType() == 5)) {
                        value = singleField.getComboValue();
                    } else if (singleField.getFieldType() == 0) {
                        ArrayList<String> labelValues = eachFieldGroup.getAssociatedLabelList();
                        StringBuilder label = new StringBuilder();
                        for (int k = 0; k < labelValues.size(); k++) {
                            label.append(labelValues.get(k) + ", ");
                        }
                        // Drops the final ", ": labels X and Y give "X, Y". With no labels the
                        // builder stays empty and the value becomes "".
                        if (label.length() > 0) {
                            label.delete(label.length() - 2, label.length());
                        }
                        value = label.toString();
                    }
                    value = FormatUtil.getString(value);
                    // For entity tables the fields are gathered into entityDetails instead of
                    // being stored under separate keys.
                    if (eachFieldGroup.isEntity()) {
                        // The user list already holds every linked user, so the names are appended
                        // once and the field loop stops after its first field.
                        if (eachFieldGroup.getDataTable().equals("AM_UserPasswordTable")) {
                            ArrayList<ArrayList<String>> user = eachFieldGroup.getUserList();
                            for (int a = 0; a < user.size(); a++) {
                                ArrayList<String> list = (ArrayList) user.get(a);
                                entityDetails.append(list.get(0) + ", ");
                            }
                            break;
                        } else {
                            // An empty Location Name field means no location is linked, so the
                            // loop stops there. Any other field, or a filled name, appends a "name
                            // : value , " part.
                            if ((!name.equals("Location Name")) || (!(value == null || value.equals("")))) {
                                entityDetails.append(name + " : " + value + " , ");
                            } else {
                                break;
                            }
                        }
                    } else {
                        dollarValues.put("myfield_" + name, value);
                    }
                }
                // Each entity table gets exactly one key, set to null when nothing was gathered.
                if (eachFieldGroup.isEntity()) {
                    if (entityDetails.length() > 0) {
                        // Removes the last two characters. Users "alice, bob, " become "alice,
                        // bob", while location parts ending in " , " keep their final space:
                        // "Location Name : HQ , " becomes "Location Name : HQ ".
                        entityDetails.delete(entityDetails.length() - 2, entityDetails.length());
                        dollarValues.put("myfield_" + FormatUtil.getString(eachFieldGroup.getEntityName()), entityDetails.toString());
                    } else {
                        dollarValues.put("myfield_" + FormatUtil.getString(eachFieldGroup.getEntityName()), null);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return fromParent;
        }
        return fromParent;
    }

    /**
     * Loads the enabled field metadata of the current data table into fieldList, then reads values
     * for the resource and, where needed, its parents. moList supplies the ids to try; when it is
     * empty it is first filled with the current resource followed by its parent ids. resourceid is
     * restored before returning, on success and on failure. The result is false after an
     * exception.
     */
    public boolean getFieldsFromParentIfEmpty(Vector<String> moList) {
        String actualResourceid = this.getResourceid();
        ResultSet rs = null;
        boolean fromParent = false;
        // FIELDID order here fixes the column order that getFieldListFromDB selects and maps back.
        String columnsMetaQuery = "select FIELDID,ALIASNAME,DISPLAYNAME,FIELDTYPE,DATATYPE,DESCRIPTION from AM_MYFIELDS_METADATA where DATATABLE='" + getDataTable() + "' and ENABLED=1 order by FIELDID";
        try {
            // Sets entity and entityPrimaryKey before the field loop reads them.
            getEntityRelatedDetails();
            rs = AMConnectionPool.executeQueryStmt(columnsMetaQuery);
            while (rs.next()) {
                String aliasName = rs.getString("ALIASNAME");
                SingleMyField eachField = new SingleMyField();
                eachField.setFieldType(rs.getInt("FIELDTYPE"));
                eachField.setDisplayName(rs.getString("DISPLAYNAME"));
                eachField.setDataType(rs.getString("DATATYPE"));
                eachField.setFieldid(rs.getString("FIELDID"));
                eachField.setDescription(rs.getString("DESCRIPTION"));
                eachField.setDataTable(getDataTable());
                // Each field keeps the original resource id. getFieldListFromDB later compares it
                // with the current id to mark inherited values.
                eachField.setResourceid(getResourceid());
                // For entity tables other than users, the select field maps to the entity key
                // column. The value query then returns the linked key, which getFieldListFromDB
                // reads from column 1 as the entity value id.
                if ((eachField.getFieldType() == MyFields.entitySelect) && (!getDataTable().equals("AM_UserPasswordTable"))) {
                    aliasName = getEntityPrimaryKey();
                }
                eachField.setAliasName(aliasName);
                this.addField(eachField);
            }
            if (moList.isEmpty()) {
                moList.add(this.getResourceid());
                MyFields.getParentIDs(moList, this.getResourceid());
            }
            // User and label tables collect from the resource and from every parent, because
            // several users or labels can apply at once.
            if (getDataTable().equals("AM_UserPasswordTable") || getDataTable().equals("AM_MYFIELDS_LABELDATA")) {
                for (int i = 0; i < moList.size(); i++) {
                    // Temporarily points the instance at this id; getFieldListFromDB builds its
                    // WHERE clause from it.
                    setResourceid((String) moList.get(i));
                    getFieldListFromDB();
                }
            } else {
                // Other tables stop at the first id whose query returns a row. fromParent becomes
                // true as soon as an id past index 0 is queried, even if that query finds nothing:
                // with ids [5, 9, 12] and no rows anywhere, all three are queried and the result
                // is true.
                for (int i = 0; i < moList.size(); i++) {
                    if (isGotFields()) {
                        break;
                    } else {
                        setResourceid((String) moList.get(i));
                        getFieldListFromDB();
                        if (i != 0) {
                            fromParent = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The original id is restored before the failure is reported, so the instance still
            // describes the resource it was set up for.
            setResourceid(actualResourceid);
            ex.printStackTrace();
            return false;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        setResourceid(actualResourceid);
        return fromParent;
    }

    /**
     * Finds the first parent that has a row in dataTable and returns that row as the inside of an
     * INSERT VALUES list, with resourceid placed first instead of the parent's id. Column 1 is
     * skipped, so the table's first column must be the resource id. Strings are quoted and
     * escaped, and nulls become the word null: a parent row (9, 'Lab', NULL) for resource 5 gives
     * "5,'Lab',null". When no parent has a row the result is "".
     */
    public static String getCustomFieldFromParent(String resourceid, String dataTable) {
        ResultSet rs = null;
        StringBuilder insertValues = new StringBuilder();
        try {
            Vector<String> parentIds = new Vector<String>();
            // Only ancestors are tried; the resource itself is not put in the list.
            MyFields.getParentIDs(parentIds, resourceid);
            for (int i = 0; i < parentIds.size(); i++) {
                // Closes the previous iteration's result set before the variable is reused for the
                // next parent.
                AMConnectionPool.closeStatement(rs);
                rs = AMConnectionPool.executeQueryStmt("select * from " + dataTable + " where RESOURCEID=" + parentIds.get(i));
                if (rs.next()) {
                    int count = rs.getMetaData().getColumnCount();
                    insertValues.append(resourceid + ",");
                    for (int j = 2; j <= count; j++) {
                        String value = rs.getString(j);
                        if (value != null) {
                            insertValues.append("'" + checkForSpecialChar(value) + "',");
                        } else {
                            insertValues.append(null + ",");
                        }
                    }
                    // Removes the comma after the last value, then stops at the first parent that
                    // had a row.
                    insertValues.deleteCharAt(insertValues.length() - 1);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return insertValues.toString();
    }

    /**
     * Runs one value query for the current resourceid and stores the result by table: user rows go
     * to userList, label value ids become associatedLabelList texts, entity tables also capture
     * the key value, and other tables write column values into fieldList. An empty fieldList skips
     * the query. Only an exception gives false; finding no row still returns true and leaves
     * gotFields unchanged.
     */
    private boolean getFieldListFromDB() {
        ResultSet rs1 = null;
        StringBuilder columnsToQuery = new StringBuilder();
        String userCondition = "";
        String valueQuery = "";
        String userIdColumn = "";
        String roleTable = "";
        String actualResourceid = null;
        // For users the query also joins AM_UserGroupTable and groups by user id, taking min of
        // every column, so each user appears once with one group name even when the user is in
        // several groups.
        if (getDataTable().equals("AM_UserPasswordTable")) {
            userIdColumn = ",min(USERID)USERID,min(GROUPNAME)GROUPNAME";
            roleTable = ",AM_UserGroupTable";
            userCondition = "and AM_UserGroupTable.USERNAME=" + getDataTable() + ".USERNAME group by AM_UserPasswordTable.USERID";
        }
        try {
            if (fieldList.size() > 0) {
                if (getDataTable().equals("AM_UserPasswordTable")) {
                    for (int i = 0; i < fieldList.size(); i++) {
                        SingleMyField field = fieldList.get(i);
                        // actualResourceid ends as the last field's resource id, which
                        // getFieldsFromParentIfEmpty set to the original resource before switching
                        // to parents.
                        columnsToQuery.append("min(" + getDataTable() + "." + field.getAliasName() + ")" + field.getAliasName() + ",");
                        actualResourceid = field.getResourceid();
                    }
                } else {
                    for (int i = 0; i < fieldList.size(); i++) {
                        SingleMyField field = fieldList.get(i);
                        columnsToQuery.append(getDataTable() + "." + field.getAliasName() + ",");
                        actualResourceid = field.getResourceid();
                    }
                }
                // Drops the trailing comma of the column list.
                columnsToQuery.deleteCharAt(columnsToQuery.length() - 1);
                // Default shape: the flat table's own row for this resource.
                valueQuery = "select " + columnsToQuery.toString() + " from " + getDataTable() + " where RESOURCEID=" + getResourceid();
                // Entity tables read through AM_MYFIELDS_ENTITYDATA while the key value is
                // unknown, and directly by key once entityValueId is set.
                if (this.isEntity()) {
                    if (this.getEntityValueId() == null) {
                        valueQuery = "select " + columnsToQuery.toString() + userIdColumn + " from  AM_MYFIELDS_ENTITYDATA ," + getDataTable() + roleTable + " where  AM_MYFIELDS_ENTITYDATA.VALUEID=" + getDataTable() + "." + getEntityPrimaryKey() + " and AM_MYFIELDS_ENTITYDATA.RESOURCEID=" + getResourceid() + " and AM_MYFIELDS_ENTITYDATA.DATATABLE='" + getDataTable() + "' " + userCondition + "";
                    } else {
                        valueQuery = "select " + columnsToQuery.toString() + " from " + getDataTable() + " where " + getDataTable() + "." + getEntityPrimaryKey() + "=" + getEntityValueId();
                    }
                }
                rs1 = AMConnectionPool.executeQueryStmt(valueQuery);
                // Only a returned row marks the load as found; the parent walk in
                // getFieldsFromParentIfEmpty checks this flag.
                if (rs1.next()) {
                    this.setGotFields(true);
                    ResultSetMetaData metaData = rs1.getMetaData();
                    if (isEntity() && (!getDataTable().equals("AM_UserPasswordTable"))) {
                        // Stores column 1 as the entity value id; this is the key only while the
                        // entitySelect field comes first in FIELDID order.
                        setEntityValueId(rs1.getString(1));
                    }
                    if (getDataTable().equalsIgnoreCase("AM_UserPasswordTable")) {
                        String inherit = "monitor";
                        // A row found while resourceid points at a parent is marked "hai" rather
                        // than "monitor", so addUserList can tell inherited users from direct
                        // ones.
                        if (actualResourceid != null && (!actualResourceid.equals(getResourceid()))) {
                            inherit = "hai";
                        }
                        ArrayList<String> user = new ArrayList<String>();
                        String username = rs1.getString("USERNAME");
                        String email = rs1.getString("EMAILID");
                        String userid = rs1.getString("USERID");
                        String role = rs1.getString("GROUPNAME");
                        // Only this first row gets the seventh entry; rows read in the loop below
                        // carry six entries, so readers must not assume index 6 exists.
                        String adminServer="no";
                        if(EnterpriseUtil.isAdminServer()){
                            adminServer="yes";
                        }
                        user.add(username);
                        user.add(email);
                        user.add(userid);
                        user.add(role);
                        user.add(inherit);
                        user.add(Constants.getAppHostName());
                        user.add(adminServer);
                        // Later rows also go through addUserList, which merges duplicates by
                        // username.
                        addUserList(user);
                        while (rs1.next()) {
                            ArrayList<String> users = new ArrayList<String>();
                            username = rs1.getString("USERNAME");
                            email = rs1.getString("EMAILID");
                            userid = rs1.getString("USERID");
                            role = rs1.getString("GROUPNAME");
                            users.add(username);
                            users.add(email);
                            users.add(userid);
                            users.add(role);
                            users.add(inherit);
                            users.add(Constants.getAppHostName());
                            addUserList(users);
                        }
                    } else if (getDataTable().equalsIgnoreCase("AM_MYFIELDS_LABELDATA")) {
                        ArrayList<String> arr = new ArrayList<String>();
                        String id = "";
                        id = rs1.getString(1);
                        arr.add(id);
                        while (rs1.next()) {
                            id = rs1.getString(1);
                            arr.add(id);
                        }
                        SingleMyField eachField = fieldList.get(0);
                        ArrayList<HashMap<String, String>> labelList = eachField.getOptionsList();
                        for (int i = 0; i < labelList.size(); i++) {
                            HashMap<String, String> map = labelList.get(i);
                            String valueid = map.get("value");
                            if (arr.contains(valueid)) {
                                String labelvalue = map.get("label");
                                labelvalue = FormatUtil.getString(labelvalue);
                                if (!this.associatedLabelList.contains(labelvalue)) {
                                    // Labels reached through a parent get " *" appended.
                                    if (actualResourceid != null && (!actualResourceid.equals(getResourceid()))) {
                                        labelvalue = labelvalue + " *";
                                    }
                                    setAssociatedLabelList(labelvalue);
                                }
                            }
                        }
                    } else {
                        // Result column i goes to field i-1, which relies on the column list
                        // having been built from fieldList in the same order.
                        for (int i = 1; i <= metaData.getColumnCount(); i++) {
                            String fieldValue = rs1.getString(i);
                            SingleMyField eachField = fieldList.get(i - 1);
                            eachField.setValue(fieldValue);
                        }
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
     * Builds the SET list "alias='value',..." from fieldList. For mssql a quote is doubled;
     * otherwise backslashes are doubled first and quotes then get a backslash, an order that keeps
     * the added backslashes from being doubled again. For example, a'b\ becomes a''b\ for mssql
     * and a\'b\\ elsewhere. fieldList must not be empty, because deleteCharAt(-1) on an empty
     * builder throws.
     */
    private String updateFieldListQuery() {
        StringBuilder updateQuery = new StringBuilder();
        if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
            for (int i = 0; i < fieldList.size(); i++) {
                SingleMyField field = fieldList.get(i);
                updateQuery.append(field.getAliasName() + "='" + field.getValue().replaceAll("'", "''") + "',");
            }
        } else {
            for (int i = 0; i < fieldList.size(); i++) {
                SingleMyField field = fieldList.get(i);
                String val = field.getValue();
                val = StrUtil.findReplace(val, "\\", "\\\\");
                val = StrUtil.findReplace(val, "'", "\\'");
                updateQuery.append(field.getAliasName() + "='" + val + "',");
            }
        }
        updateQuery.deleteCharAt(updateQuery.length() - 1);
        return updateQuery.toString();
    }

    /**
     * Returns the column list under "column" and the matching quoted values under "value". Both
     * are in fieldList order and escaped as in updateFieldListQuery, so the two strings line up
     * position by position.
     */
    private HashMap<String, String> insertFieldListQuery() {
        HashMap<String, String> insertQuery = new HashMap<String, String>();
        StringBuilder columnName = new StringBuilder();
        StringBuilder values = new StringBuilder();
        if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
            for (int i = 0; i < fieldList.size(); i++) {
                SingleMyField field = fieldList.get(i);
                columnName.append(field.getAliasName() + ",");
                values.append("'" + field.getValue().replaceAll("'", "''") + "',");
            }
        } else {
            for (int i = 0; i < fieldList.size(); i++) {
                SingleMyField field = fieldList.get(i);
                columnName.append(field.getAliasName() + ",");
                String val = field.getValue();
                val = StrUtil.findReplace(val, "\\", "\\\\");
                val = StrUtil.findReplace(val, "'", "\\'");
                values.append("'" + val + "',");
            }
        }
        columnName.deleteCharAt(columnName.length() - 1);
        values.deleteCharAt(values.length() - 1);
        insertQuery.put("column", columnName.toString());
        insertQuery.put("value", values.toString());
        return insertQuery;
    }

    /**
     * Saves field values for the current resource. Entity tables store only the resource's link,
     * while other tables update the existing RESOURCEID row or insert one. Each executed statement
     * is also passed to EnterpriseUtil.addUpdateQueryToFile. Returns false when a query throws.
     */
    public boolean setFieldListToDB() {
        if (this.isEntity()) {
            return this.setEntityFieldListToDB();
        }
        ResultSet rs1 = null;
        String updateStmt, insertQuery, columns;
        // The existence check decides between update and insert, so a resource that already has a
        // row is updated rather than given a second one.
        String existingEntryQuery = "select RESOURCEID from " + getDataTable() + " where RESOURCEID=" + getResourceid();
        try {
            rs1 = AMConnectionPool.executeQueryStmt(existingEntryQuery);
            if (rs1.next()) {
                updateStmt = "update " + getDataTable() + " set " + updateFieldListQuery() + " where RESOURCEID=" + getResourceid();
                AMConnectionPool.executeUpdateStmt(updateStmt);
                EnterpriseUtil.addUpdateQueryToFile(updateStmt);
            } else {
                HashMap<String, String> queryDetails = insertFieldListQuery();
                columns = queryDetails.get("column");
                String values = queryDetails.get("value");
                insertQuery = "insert into " + getDataTable() + "(RESOURCEID," + columns + " ) values (" + getResourceid() + "," + values + ")";
                AMConnectionPool.executeUpdateStmt(insertQuery);
                EnterpriseUtil.addUpdateQueryToFile(insertQuery);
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
     * Links the current resource to entityValueId in AM_MYFIELDS_ENTITYDATA. An existing link for
     * this data table is updated; otherwise one is inserted with a new RELATIONID. A null
     * entityValueId ends up as the word null in the statement.
     */
    public boolean setEntityFieldListToDB() {
        ResultSet rs1 = null;
        String updateStmt, insertQuery;
        String existingEntryQuery = "select RESOURCEID from  AM_MYFIELDS_ENTITYDATA where RESOURCEID=" + getResourceid() + " and DATATABLE='" + getDataTable() + "'";
        try {
            rs1 = AMConnectionPool.executeQueryStmt(existingEntryQuery);
            if (rs1.next()) {
                updateStmt = "update AM_MYFIELDS_ENTITYDATA set VALUEID=" + getEntityValueId() + " where RESOURCEID=" + getResourceid() + " and DATATABLE='" + getDataTable() + "'";
                AMConnectionPool.executeUpdateStmt(updateStmt);
                // Updates are passed on for every entity table except users, while inserts below
                // are passed on only for locations.
                if (!getDataTable().equals("AM_UserPasswordTable")) {
                    EnterpriseUtil.addUpdateQueryToFile(updateStmt);
                }
            } else {
                // RELATIONID is the current maximum plus one, as computed by getIncrementedID.
                int relationid = getIncrementedID("RELATIONID", "AM_MYFIELDS_ENTITYDATA");
                insertQuery = "insert into AM_MYFIELDS_ENTITYDATA (RELATIONID,RESOURCEID,DATATABLE,VALUEID) values(" + relationid + "," + getResourceid() + ",'" + getDataTable() + "'," + getEntityValueId() + ")";
                AMConnectionPool.executeUpdateStmt(insertQuery);
                //copy should work only for location so no need to add user table to file.
                if (getDataTable().equals("AM_MYFIELDS_LOCATION")) {
                    EnterpriseUtil.addUpdateQueryToFile(insertQuery);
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
     * Creates or updates the entity's own row, where entityPrimaryKey equals entityValueId, from
     * fieldList. The user table is refused with false. On an admin server the change is recorded
     * for sync, with the entity value id as the id and CREATE_LOCATION or EDIT_LOCATION as the
     * action. A sync failure is printed but does not change the true result.
     */
    public boolean setEntityRowToDB() {
        if (getDataTable().equals("AM_UserPasswordTable")) {
            return false;
        }
        ResultSet rs1 = null;
        String updateStmt, insertQuery, columns;
        String actionType = "CREATE_LOCATION";
        String existingEntryQuery = "select " + getEntityPrimaryKey() + " from " + getDataTable() + " where " + getEntityPrimaryKey() + "=" + getEntityValueId();
        try {
            rs1 = AMConnectionPool.executeQueryStmt(existingEntryQuery);
            if (rs1.next()) {
                updateStmt = "update " + getDataTable() + " set " + updateFieldListQuery() + " where " + getEntityPrimaryKey() + "=" + getEntityValueId();
                AMConnectionPool.executeUpdateStmt(updateStmt);
                actionType = "EDIT_LOCATION";
            } else {
                HashMap<String, String> queryDetails = insertFieldListQuery();
                columns = queryDetails.get("column");
                String values = queryDetails.get("value");
                // The key must be numeric here; a non-numeric value throws, and the method returns
                // false before inserting.
                int locationId = Integer.parseInt(getEntityValueId());
                insertQuery = "insert into " + getDataTable() + "(" + getEntityPrimaryKey() + "," + columns + " ) values (" + locationId + "," + values + ")";
                AMConnectionPool.executeUpdateStmt(insertQuery);
            }
            // handleMASSYNCHDETAILS keeps actions containing LOCATION apart, so a location id and
            // a field id with the same number do not overwrite each other's pending rows.
            if (!getDataTable().equals("AM_UserPasswordTable") && EnterpriseUtil.isAdminServer()) {
                try {
                    handleMASSYNCHDETAILS(Integer.parseInt(getEntityValueId()), actionType);
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Removes the entity row and every resource link to it for this table, then records
     * DELETE_LOCATION for sync on an admin server. For the user table nothing is deleted and the
     * result is still true.
     */
    public boolean deleteEntity() {
        try {
            if (!getDataTable().equals("AM_UserPasswordTable")) {
                // The entity row goes first and the links second; if the second statement fails,
                // the method returns false with the row already gone.
                AMConnectionPool.executeUpdateStmt("delete from " + getDataTable() + " where " + getEntityPrimaryKey() + "=" + getEntityValueId());
                AMConnectionPool.executeUpdateStmt("delete from  AM_MYFIELDS_ENTITYDATA   where  VALUEID=" + getEntityValueId() + " and DATATABLE='" + getDataTable() + "'");
                if (EnterpriseUtil.isAdminServer()) {
                    try {
                        handleMASSYNCHDETAILS(Integer.parseInt(getEntityValueId()), "DELETE_LOCATION");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Inserts each text of the field's enumeration list into AM_MYFIELDS_TEMPLATEDATA as one
     * batch, escaping quotes as in checkForSpecialChar. Locally created values get consecutive new
     * VALUEIDs. Values from an admin server take the ids of enumValueIdList by position, so that
     * list must be at least as long. On an admin server, fieldid and actionType are then recorded
     * for sync, even when the list was empty.
     */
    public static boolean addToEnumeration(SingleMyField singleField, boolean fromAdminServer, String actionType) {
        Statement enumst = null;
        try {
            // Starts one below the next id so that the first increment in the loop yields it: if
            // DBQueryUtil.getIncrementedID returns 13, the values get 13, 14, 15 and so on.
            int valueid = DBQueryUtil.getIncrementedID("VALUEID", "AM_MYFIELDS_TEMPLATEDATA") - 1;
            String fieldid = singleField.getFieldid();
            ArrayList<String> enumList = singleField.getEnumerationList();
            ArrayList<String> enumValueIdList = singleField.getEnumerationValueIdList();
            if (enumList.size() > 0) {
                enumst = AMConnectionPool.getConnection().createStatement();
                for (int i = 0; i < enumList.size(); i++) {
                    if (!fromAdminServer) {
                        valueid++;
                    } else if (!enumValueIdList.isEmpty()) {
                        valueid = Integer.parseInt(enumValueIdList.get(i));
                    }
                    String enumvalue = enumList.get(i);
                    if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
                        enumvalue = enumvalue.replaceAll("'", "''");
                    } else {
                        enumvalue = StrUtil.findReplace(enumvalue, "\\", "\\\\");
                        enumvalue = StrUtil.findReplace(enumvalue, "'", "\\'");
                    }
                    enumst.addBatch("insert into AM_MYFIELDS_TEMPLATEDATA (VALUEID,FIELDID,VALUE) values(" + valueid + "," + fieldid + ",'" + enumvalue + "')");
                }
                // All inserts run together; an exception from any of them makes the method return
                // false.
                enumst.executeBatch();
            }
            if (EnterpriseUtil.isAdminServer()) {
                try {
                    handleMASSYNCHDETAILS(Integer.parseInt(fieldid), actionType); // NO I 18N
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // The statement is cleared and closed even when the batch fails; a close error is only
            // printed.
            try {
                if (enumst != null) {
                    enumst.clearBatch();
                    enumst.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Creates a field from the first SingleMyField of newField. It inserts the metadata row, adds
     * a column to AM_MYFIELDS_USERDATA, then adds the listbox values or records the creation for
     * sync. Despite the throws clause, every exception is caught and becomes a false result. An
     * empty field list returns true without doing anything.
     */
    public static boolean addNewField(MyFields newField) throws Exception {
        boolean status = true;
        try {
            int fieldid = -1;
            ArrayList<SingleMyField> fieldlist = newField.getFieldList();
            if (fieldlist.size() > 0) {
                SingleMyField singlefield = fieldlist.get(0);
                // The field id must be numeric and supplied by the caller; it also forms the
                // default alias.
                fieldid = Integer.parseInt(singlefield.getFieldid());
                String displayname = singlefield.getDisplayName();
                String dataType = singlefield.getDataType();
                int fieldType = singlefield.getFieldType();
                String description = singlefield.getDescription();
                // For mssql, replaceAll throws on a null display name or description, which ends
                // in a false result.
                if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) {
                    displayname = displayname.replaceAll("'", "''");
                    description = description.replaceAll("'", "''");
                } else {
                    displayname = StrUtil.findReplace(displayname, "\\", "\\\\");
                    displayname = StrUtil.findReplace(displayname, "'", "\\'");
                    description = StrUtil.findReplace(description, "\\", "\\\\");
                    description = StrUtil.findReplace(description, "'", "\\'");
                }
                // The default alias is USERDATA_ plus the id, e.g. USERDATA_42 for field 42; a
                // non-null alias on the field overrides it.
                String aliasname = "USERDATA_" + fieldid;
                if (singlefield.getAliasName() != null) {
                    aliasname = singlefield.getAliasName();
                }
                String dataTable = "AM_MYFIELDS_USERDATA";
                if (singlefield.getDataTable() != null) {
                    dataTable = singlefield.getDataTable();
                }
                try {
                    // The values are positional, so their order must match the column order of
                    // AM_MYFIELDS_METADATA.
                    AMConnectionPool.executeUpdateStmt("insert into AM_MYFIELDS_METADATA values(" + fieldid + ",'" + aliasname + "','" + displayname + "','" + description + "','" + dataType + "'," + fieldType + ",'" + dataTable + "',1)");
                    // The column type is the field's dataType text as given. A failure here or in
                    // the metadata insert sets status false, but the steps below still run.
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MYFIELDS_USERDATA ADD " + aliasname + " " + dataType);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = false;
                }
                if (fieldType == MyFields.listbox) {
                    // addToEnumeration comes first in the expression, so it runs even when status
                    // is already false; it records the sync itself.
                    status = MyFields.addToEnumeration(singlefield, false, "CREATE") && status; // NO I 18N
                } else {
                    if (EnterpriseUtil.isAdminServer()) {
                        MyFields.handleMASSYNCHDETAILS(fieldid, "CREATE"); // NO I 18N
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * methed used in custom fields across admin serevr and managed server
     * @param fieldId Field Id of the field which needs to be added to AM_CUSTOMFIELDS_MASSYNCH_DETAILS table
     */
    public static void handleMASSYNCHDETAILS(int fieldId, String actionType) throws SQLException {
        final Vector masIDs = DowntimeScheduleUtil.getMASIDs();
        final int size = masIDs.size();
        PreparedStatement ps = null;
        final ArrayList masIdWithFieldsList = new ArrayList();
        final Properties masIdVsfieldIdVsAction = new Properties();
        // Fills masIdWithFieldsList and masIdVsfieldIdVsAction from the existing rows before the
        // loop reads them.
        boolean isAlreadyPresent = isAlreadyPresent(fieldId, masIdWithFieldsList, actionType, masIdVsfieldIdVsAction);
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_CUSTOMFIELDS_MASSYNCH_DETAILS values(?,?,?,?,?)"); // NO I 18N
            for (int i = 0; i < size; i++) {
                String masId = masIDs.get(i).toString();
                // The list holds ids written as text from Long values, so masId must match as the
                // same decimal text.
                if (isAlreadyPresent && masIdWithFieldsList.contains(masId)) {
                    String updateactionType = masIdVsfieldIdVsAction.getProperty(masId);
                    String updateQuery = "update AM_CUSTOMFIELDS_MASSYNCH_DETAILS set STATUS='TOSYNCH', TASKACTION='" + updateactionType + "' where FIELDID=" + fieldId + " and MASID=?"; // NO I 18N
                    // Uses the same LOCATION split as isAlreadyPresent, so only the row of the
                    // same kind is updated.
                    if (actionType.indexOf("LOCATION") != -1) { // NO I 18N
                        updateQuery = updateQuery + " and TASKACTION LIKE '%LOCATION'"; // NO I 18N
                    } else {
                        updateQuery = updateQuery + " and TASKACTION NOT LIKE '%LOCATION'"; // NO I 18N
                    }
                    try (PreparedStatement updatePs = AMConnectionPool.getConnection().prepareStatement(updateQuery)) {
                        updatePs.setLong(1, Long.parseLong(masId));
                        updatePs.executeUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // New rows take the five positional values: server id, field id, action, -1
                    // and status TOSYNCH.
                    ps.clearParameters();
                    ps.setLong(1, Long.parseLong(masId));
                    ps.setInt(2, fieldId);
                    ps.setString(3, actionType);
                    ps.setLong(4, -1);
                    ps.setString(5, "TOSYNCH"); // NO I 18N
                    ps.addBatch();
                }
            }
            try {
                // A failing batch is only printed; the sync thread below is still started.
                ps.executeBatch();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closePreparedStatement(ps);
        }
        try {
            CustomFieldsSynchThread customFieldsSched = new CustomFieldsSynchThread(true);
            customFieldsSched.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method used in custom fields, to check if the details are already present in table or not in AM_CUSTOMFIELDS_MASSYNCH_DETAILS.
     * @param fieldId Field Id of the field present in the AM_CUSTOMFIELDS_MASSYNCH_DETAILS
     * @param masIdWithFieldsList List which contains masId and with fieldIds.
     * @param actionType action type of the particular sub table
     * @param masIdVsfieldIdVsAction Properties which contains the fieldids and their corresponding action.
     * @return true/false value based on whether the fieldId is present or not in the AM_CUSTOMFIELDS_MASSYNCH_DETAILS table
     */
    public static boolean isAlreadyPresent(int fieldId, ArrayList masIdWithFieldsList, String actionType, Properties masIdVsfieldIdVsAction) {
        boolean isExists = false;
        ResultSet rs = null;
        String getAllFieldEntries = "select MASID,STATUS,TASKACTION from AM_CUSTOMFIELDS_MASSYNCH_DETAILS where FIELDID=" + fieldId; // NO I 18N
        if (actionType.indexOf("LOCATION") != -1) { // NO I 18N
            getAllFieldEntries = getAllFieldEntries + " and TASKACTION LIKE '%LOCATION'"; // // NO I 18N
        } else {
            getAllFieldEntries = getAllFieldEntries + " and TASKACTION NOT LIKE '%LOCATION'"; // // NO I 18N
        }
        try {
            rs = AMConnectionPool.executeQueryStmt(getAllFieldEntries);
            while (rs.next()) {
                isExists = true;
                if (!(actionType.equals("DELETE")) && !(actionType.equals("DELETE_LOCATION")) && rs.getString("STATUS").equals("TOSYNCH")) { // NO I 18N
                    actionType = rs.getString("TASKACTION"); // NO I 18N
                }
                masIdVsfieldIdVsAction.setProperty(Long.toString(rs.getLong("MASID")), actionType); // NO I 18N
                masIdWithFieldsList.add(Long.toString(rs.getLong("MASID")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return isExists;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return isExists;
    }

    //getting list for particular field id
    //arg @fieldid of the field for which list needs to be obtained
    public static ArrayList<ArrayList<String>> getEntryForEnumeration(String fieldid) throws SQLException {
        ResultSet rs = null;
        ArrayList<ArrayList<String>> enumValues = new ArrayList<ArrayList<String>>();
        try {
            rs = AMConnectionPool.executeQueryStmt("select VALUE,VALUEID from AM_MYFIELDS_TEMPLATEDATA where FIELDID=" + fieldid);
            while (rs.next()) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(rs.getString("VALUEID"));
                list.add(FormatUtil.getString(rs.getString("VALUE")));
                enumValues.add(list);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return enumValues;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return enumValues;
    }

    /**
     * Appends the parent ids of resourceid to molist; callers add the resource itself when they
     * need it.
     */
    public static void getParentIDs(Vector<String> molist, String resourceid) {
        ParentChildRelationalUtil.getAllParentIds(molist, resourceid);
    }

    /**
     * Escapes text for use inside a single-quoted SQL literal. For mssql quotes are doubled;
     * otherwise backslashes are doubled and then quotes are backslash-escaped. For mssql a null
     * temp throws.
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

    //builds the alarm table header ("field - value") for the given list value id
    public static String customFieldAlarmHeader(String valueid) {
        ResultSet rs = null;
        String header = "";
        try {
            rs = AMConnectionPool.executeQueryStmt("select VALUE,DISPLAYNAME from AM_MYFIELDS_TEMPLATEDATA, AM_MYFIELDS_METADATA where VALUEID=" + valueid + " and AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID");
            if (rs.next()) {
                header = FormatUtil.getString(rs.getString("DISPLAYNAME")) + " - " + FormatUtil.getString(rs.getString("VALUE"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return header;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return header;
    }

    /**
     * Maps a field alias and a chosen value to SQL fragments for queries over AM_ManagedObject.
     * The branch is picked by text: aliases containing SYSTEMDATA or USERDATA, the exact names
     * LOCATION_NAME and USERNAME, then any alias containing VALUEID. The keys cover the join
     * (dataTable), the filters (groupQuery, qryCon), the conditions for resources with no value
     * (groupalerts, groupmonitors) and a query for the resource's own value (customvalue). An
     * alias matching no branch yields only fieldtype and fieldid, so callers test groupTable for
     * null.
     */
    public static HashMap<String, String> customCondition(String customValue, String customID, String resourceid) {
        HashMap<String, String> customFieldConMap = new HashMap<String, String>();
        try {
            if (customID != null) {
                // Only the value is escaped; customValue goes into the fragments as a column name
                // as it stands.
                customID = checkForSpecialChar(customID);
            }
            // An unknown alias gives an empty map. The unboxing below then throws, and the catch
            // returns an empty map.
            HashMap<String, Integer> fieldValues = MyFields.getFieldType(customValue);
            int fieldtype = fieldValues.get("fieldType");
            int fieldId = fieldValues.get("fieldId");
            customFieldConMap.put("fieldtype", String.valueOf(fieldtype));
            customFieldConMap.put("fieldid", String.valueOf(fieldId));
            // SYSTEMDATA is tested before USERDATA, so an alias containing both takes the system
            // branch.
            if (customValue.indexOf("SYSTEMDATA") != -1) {
                customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_SYSTEMDATA");
                customFieldConMap.put("groupTable", "AM_MYFIELDS_SYSTEMDATA");
                customFieldConMap.put("groupQuery", " and AM_MYFIELDS_SYSTEMDATA." + customValue + "='" + customID + "' and AM_MYFIELDS_SYSTEMDATA.RESOURCEID=AM_ManagedObject.RESOURCEID");
                customFieldConMap.put("dataTable", "left outer join AM_MYFIELDS_SYSTEMDATA on  AM_MYFIELDS_SYSTEMDATA.RESOURCEID=AM_ManagedObject.RESOURCEID");
                customFieldConMap.put("qryCon", "and AM_MYFIELDS_SYSTEMDATA." + customValue + "='" + customID + "'");
                customFieldConMap.put("groupalerts", "AND AM_MYFIELDS_SYSTEMDATA.RESOURCEID IS NULL");
                customFieldConMap.put("groupmonitors", "and AM_MYFIELDS_SYSTEMDATA.RESOURCEID IS NULL");
                customFieldConMap.put("customvalue", "select " + customValue + " from AM_MYFIELDS_SYSTEMDATA where AM_MYFIELDS_SYSTEMDATA.RESOURCEID=" + resourceid);
            } else if (customValue.indexOf("USERDATA") != -1) {
                customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_USERDATA");
                customFieldConMap.put("groupTable", "AM_MYFIELDS_USERDATA");
                customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_USERDATA.RESOURCEID and AM_MYFIELDS_USERDATA." + customValue + " = '" + customID + "'");
                customFieldConMap.put("dataTable", "left outer join AM_MYFIELDS_USERDATA on  AM_MYFIELDS_USERDATA.RESOURCEID=AM_ManagedObject.RESOURCEID");
                customFieldConMap.put("qryCon", "and AM_MYFIELDS_USERDATA." + customValue + "='" + customID + "' ");
                customFieldConMap.put("groupalerts", "AND AM_MYFIELDS_USERDATA.RESOURCEID IS NULL");
                customFieldConMap.put("groupmonitors", "and AM_MYFIELDS_USERDATA.RESOURCEID IS NULL");
                customFieldConMap.put("customvalue", "select " + customValue + " from AM_MYFIELDS_USERDATA where AM_MYFIELDS_USERDATA.RESOURCEID=" + resourceid);
            } else if (customValue.equals("LOCATION_NAME")) {
                customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_LOCATION");
                customFieldConMap.put("groupTable", "AM_MYFIELDS_ENTITYDATA");
                customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION'  and AM_MYFIELDS_ENTITYDATA.VALUEID='" + customID + "'");
                // For locations the value filter sits inside the join, which is why qryCon is
                // empty for this branch and for the user branch.
                customFieldConMap.put("dataTable", "join AM_MYFIELDS_ENTITYDATA  on  AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' join AM_MYFIELDS_LOCATION on AM_MYFIELDS_ENTITYDATA.VALUEID=AM_MYFIELDS_LOCATION.LOCATIONID and AM_MYFIELDS_LOCATION.LOCATIONID = '" + customID + "'");
                customFieldConMap.put("qryCon", "");
                customFieldConMap.put("groupalerts", "AND AM_ManagedObject.RESOURCEID not in (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION')");
                customFieldConMap.put("groupmonitors", "and AM_ManagedObject.RESOURCEID NOT IN (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION')");
                customFieldConMap.put("customvalue", "select VALUEID from AM_MYFIELDS_ENTITYDATA where AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_MYFIELDS_LOCATION' and AM_MYFIELDS_ENTITYDATA.RESOURCEID=" + resourceid);
            } else if (customValue.equals("USERNAME")) {
                customFieldConMap.put("fieldsDataTable", "AM_UserPasswordTable");
                customFieldConMap.put("groupTable", "AM_MYFIELDS_ENTITYDATA");
                customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_ENTITYDATA.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable'  and AM_MYFIELDS_ENTITYDATA.VALUEID='" + customID + "'");
                customFieldConMap.put("dataTable", "join AM_MYFIELDS_ENTITYDATA  on  AM_MYFIELDS_ENTITYDATA.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' join AM_UserPasswordTable on AM_MYFIELDS_ENTITYDATA.VALUEID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERID = '" + customID + "'");
                customFieldConMap.put("qryCon", "");
                customFieldConMap.put("groupalerts", "AND AM_ManagedObject.RESOURCEID not in (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_UserPasswordTable')");
                customFieldConMap.put("groupmonitors", "and AM_ManagedObject.RESOURCEID NOT IN (select RESOURCEID from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_UserPasswordTable')");
                customFieldConMap.put("customvalue", "select VALUEID from AM_MYFIELDS_ENTITYDATA where AM_MYFIELDS_ENTITYDATA.DATATABLE='AM_UserPasswordTable' and AM_MYFIELDS_ENTITYDATA.RESOURCEID=" + resourceid);
            } else if (customValue.indexOf("VALUEID") != -1) {
                customFieldConMap.put("fieldsDataTable", "AM_MYFIELDS_LABELDATA");
                customFieldConMap.put("groupTable", "AM_MYFIELDS_LABELDATA");
                customFieldConMap.put("groupQuery", "and AM_ManagedObject.RESOURCEID=AM_MYFIELDS_LABELDATA.RESOURCEID and AM_MYFIELDS_LABELDATA." + customValue + " = '" + customID + "'");
                customFieldConMap.put("dataTable", "left outer join AM_MYFIELDS_LABELDATA on  AM_MYFIELDS_LABELDATA.RESOURCEID=AM_ManagedObject.RESOURCEID");
                // Unlike the other branches, this qryCon ends in "and ", so the caller must follow
                // it with another condition.
                customFieldConMap.put("qryCon", "and AM_MYFIELDS_LABELDATA." + customValue + "='" + customID + "' and ");
                customFieldConMap.put("groupalerts", "AND AM_MYFIELDS_LABELDATA.RESOURCEID IS NULL");
                customFieldConMap.put("groupmonitors", "and AM_MYFIELDS_LABELDATA.RESOURCEID IS NULL");
                customFieldConMap.put("customvalue", "select " + customValue + " from AM_MYFIELDS_LABELDATA where AM_MYFIELDS_LABELDATA.RESOURCEID=" + resourceid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return customFieldConMap;
    }

    /**
     * Returns fieldType and fieldId for the alias using a bound parameter. With several matching
     * rows the last one wins; with none the map is empty.
     */
    public static HashMap<String, Integer> getFieldType(String aliasName) {
        HashMap<String, Integer> returnType = new HashMap<String, Integer>();
        String typeQuery = "select FIELDTYPE,FIELDID from AM_MYFIELDS_METADATA where ALIASNAME=?";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(typeQuery);
            ps.setString(1, aliasName);
            rs = ps.executeQuery();
            while (rs.next()) {
                returnType.put("fieldType", rs.getInt("FIELDTYPE"));
                returnType.put("fieldId", rs.getInt("FIELDID"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return returnType;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
            closePreparedStatement(ps);
        }
        return returnType;
    }

    /**
     * A null statement is ignored and a close error is only printed.
     */
    private static void closePreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Collects into resids the children of resourceid that have no AM_MYFIELDS_SYSTEMDATA row. A
     * child of type HAI is not added but searched in turn, so the result holds the non-HAI
     * descendants reached through such groups, each added once. A child with its own system data
     * row is skipped along with everything below it.
     */
    public static void getAllChildforMyFields(Vector<String> resids, String resourceid) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID  where AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_PARENTCHILDMAPPER.CHILDID NOT IN (select RESOURCEID from AM_MYFIELDS_SYSTEMDATA)");
            while (rs.next()) {
                // TYPE comes from a left outer join and may be null. equals then throws, and the
                // catch ends this level of the search, keeping what was collected.
                String type = rs.getString("TYPE");
                if (type.equals("HAI")) {
                    getAllChildforMyFields(resids, rs.getString("CHILDID"));
                } else {
                    String rid=rs.getString("CHILDID");
                    if(!resids.contains(rid))
                        resids.add(rid);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * Returns the FIELDTYPE of the field, or -1 when no row exists or the query fails.
     */
    public static int getCustomFieldType(String fieldid) {
        int fieldType = -1;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select FIELDTYPE from AM_MYFIELDS_METADATA where FIELDID=" + fieldid);
            if (rs.next()) {
                fieldType = rs.getInt("FIELDTYPE");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return fieldType;
    }

    /**
     * Prepares an HTTPS POST to MyFieldServlet on the admin server host and port, with output
     * enabled, caching off and an octet-stream body. Returns null if the URL or connection cannot
     * be built.
     */
    private HttpURLConnection getConnectionForAdminServer() {
        HttpURLConnection con = null;
        try {
            String url = "https://" + EnterpriseUtil.getAdminServerHost() + ":" + EnterpriseUtil.getAdminServerPort() + "/servlet/MyFieldServlet";
            URL server = new URL(url);
            con = new HttpURLConnection(server);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setRequestProperty("Content-type", "application/octet-stream"); //NO I18N

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return con;
    }

    /**
     * Sends myField to the admin server and reads its reply. The reply is discarded, and every
     * failure, including a null connection, is only printed. The send must finish before the reply
     * is read.
     */
    public void addToAdminAndManaged(Hashtable<String, String> myField) {
        try {
            HttpURLConnection con = getConnectionForAdminServer();
            this.sendMyFieldToAdminServer(con, myField);
            this.getResponseFromAdminServer(con);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes myField as one serialized object and closes the stream, which ends the request body;
     * a null map sends only the stream header.
     */
    private void sendMyFieldToAdminServer(HttpURLConnection connection, Hashtable myField) throws IOException {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(connection.getOutputStream());
            if (myField != null) {
                out.writeObject(myField);
            }
            out.flush();
        } catch (IOException io) {
            throw io;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Reads one serialized object from the reply and casts it to a Hashtable; any failure is
     * rethrown after the stream is closed.
     */
    private Hashtable<String, String> getResponseFromAdminServer(HttpURLConnection connection) throws Exception {
        ObjectInputStream in = null;
        Hashtable<String, String> result = null;
        try {
            in = new ObjectInputStream(connection.getInputStream());
            result = (Hashtable<String, String>) in.readObject();
        } catch (Exception e) {
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return result;
    }

//method for getting user image
    public static String getUserImage(String userName) {
        ResultSet res = null;
        String userRole = "";
        try {
            // The user name is escaped before it goes into the quoted literal.
            res = AMConnectionPool.executeQueryStmt("select GROUPNAME from AM_UserGroupTable where USERNAME='" + checkForSpecialChar(userName) + "'");
            if (res.next()) {
                userRole = res.getString("GROUPNAME");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (res != null) {
                    AMConnectionPool.closeStatement(res);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return MyFields.defaultUserImage(userRole);
    }

    //method for getting default image as per role
    public static String defaultUserImage(String user) {
        String imagePath = "";
        if (user.indexOf("ADMIN") != -1 && user.indexOf("ENTERPRISEADMIN") == -1) {
            imagePath = "/images/icon_user.gif";
        } else if (user.indexOf("USERS") != -1) {
            imagePath = "/images/customfields/user.png";
        } else if (user.indexOf("OPERATOR") != -1) {
            imagePath = "/images/customfields/operator.png";
        } else if (user.indexOf("ENTERPRISEADMIN") != -1) {
            imagePath = "/images/customfields/enterpriseadmin.png";
        } else if (user.indexOf("MANAGER") != -1) {
            imagePath = "/images/customfields/manager.png";
        }
        return imagePath;
    }

    //method for getting urgency and impact values of a resource
    private static HashMap<String, String> customFieldexecute(String resourceid) {
        ResultSet rs = null;
        HashMap<String, String> returnFields = new HashMap<String, String>();
        try {
            String query = "select AM_MYFIELDS_TEMPLATEDATA.VALUE, AM_MYFIELDS_TEMPLATEDATA.VALUEID , AM_MYFIELDS_TEMPLATEDATA.FIELDID from AM_MYFIELDS_METADATA, AM_MYFIELDS_SYSTEMDATA,AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and (AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_URGENCY or AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_SYSTEMDATA.SYSTEMDATA_IMPACT ) and AM_MYFIELDS_SYSTEMDATA.RESOURCEID=" + resourceid;
            int fieldid = -1;
            int valueid = -1;
            // Both default to the localized not-assigned text, which stays when no row sets them.
            String urgency = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
            String impact = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
            String hasValue = "no";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                hasValue = "yes";
                fieldid = rs.getInt("FIELDID");
                valueid = rs.getInt("VALUEID");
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
            return returnFields;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return returnFields;
    }

    //method for getting values based on field settings
    public static HashMap<String, String> customFieldforAlarms(String resid) {
        HashMap<String, String> values = new HashMap<String, String>();
        String urgency = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
        String impact = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
        String label = FormatUtil.getString("am.myfield.alarmdetails.notassigned.text");
        String hasLabel = "false";
        String hasImpact = "false";
        String hasUrgency = "false";
        ResultSet rs = null;
        StringBuilder labelValue = new StringBuilder();
        try {
            rs = AMConnectionPool.executeQueryStmt("select FIELDID from AM_MYFIELDS_METADATA where FIELDID in (1,2,3) and enabled = 1");
            while (rs.next()) {
                // Field 1 sets the label flag and field 2 the impact flag; any other returned id,
                // which the query limits to 3, sets the urgency flag.
                int fieldId = rs.getInt("FIELDID");
                if (fieldId == 1) {
                    hasLabel = "true";
                } else if (fieldId == 2) {
                    hasImpact = "true";
                } else {
                    hasUrgency = "true";
                }
            }
            // Closed here because rs is reused for the label query; the finally block closes only
            // the last one.
            AMConnectionPool.closeStatement(rs);
            Vector<String> parentIds = new Vector<String>();
            MyFields.getParentIDs(parentIds, resid);
            // The flags are compared with ==, which works only because they always hold the string
            // literals "true" and "false"; assigning a built string would break these checks.
            if (hasUrgency == "true" || hasImpact == "true") {
                HashMap<String, String> returnedValue = MyFields.customFieldexecute(resid);
                String hasValue = (String) returnedValue.get("isparent");
                if (hasValue != null && hasValue.equals("no")) {
                    // Parents are tried in getParentIDs order and the first with a value wins; if
                    // none has one, the defaults stay.
                    for (int i = 0; i < parentIds.size(); i++) {
                        returnedValue = MyFields.customFieldexecute(parentIds.get(i));
                        if ((returnedValue.get("isparent") == null) || (returnedValue.get("isparent").equals("no"))) {
                            continue;
                        } else {
                            urgency = (String) returnedValue.get("urgency");
                            impact = (String) returnedValue.get("impact");
                            break;
                        }
                    }
                } else {
                    urgency = (String) returnedValue.get("urgency");
                    impact = (String) returnedValue.get("impact");
                }
            }
            // Added after the urgency lookup so that the label query below also covers the
            // resource itself.
            parentIds.add(resid);
            if (hasLabel == "true") {
                StringBuilder parentResourceId = new StringBuilder();
                for (int j = 0; j < parentIds.size(); j++) {
                    parentResourceId.append(parentIds.get(j) + ",");
                }
                if (parentResourceId.length() > 0) {
                    parentResourceId.deleteCharAt(parentResourceId.length() - 1);
                }
                // Labels of all these ids are gathered into one text, e.g. "Web, Prod" when the
                // resource has Web and a parent has Prod.
                rs = AMConnectionPool.executeQueryStmt("select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_METADATA, AM_MYFIELDS_LABELDATA, AM_MYFIELDS_TEMPLATEDATA where AM_MYFIELDS_METADATA.FIELDID=AM_MYFIELDS_TEMPLATEDATA.FIELDID and AM_MYFIELDS_LABELDATA.VALUEID=AM_MYFIELDS_TEMPLATEDATA.VALUEID  and AM_MYFIELDS_LABELDATA.RESOURCEID in (" + parentResourceId.toString() + ")");
                while (rs.next()) {
                    labelValue.append(FormatUtil.getString(rs.getString("VALUE")) + ", ");
                }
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
            return values;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return values;
    }

    //filters the given resourceids by a "column$value" custom field condition
    public static Vector<String> customFieldParentResIDs(Vector<String> resids,String customFieldValue){
        List<String> parentids=new ArrayList<String>();
        Iterator<String> it=resids.iterator();
        while(it.hasNext()){
            parentids.add(it.next());
        }
        parentids=MyFields.customFieldResourceIDs(parentids, customFieldValue);
        resids=new Vector<String>();
        Iterator<String> iterateparentids=parentids.iterator();
        while(iterateparentids.hasNext()){
            resids.add(iterateparentids.next());
        }
        return resids;
    }
    
    //method for to get resourceids matching the custom field condition
    public static List<String> customFieldResourceIDs(List<String> resourceids,String customFieldValue){
        String columnName=null;
        String columnValue=null;
        ResultSet rs=null;
        PreparedStatement ps=null;
        List<String> cfresourceids=new ArrayList<String>();
        try{
            StringBuilder resid=new StringBuilder();
            for(int i=0;i<resourceids.size();i++){
                resid.append(resourceids.get(i)+",");
            }
            resid.deleteCharAt(resid.length()-1);
            columnName=customFieldValue.substring(0, customFieldValue.indexOf("$"));
            columnValue=customFieldValue.substring(customFieldValue.indexOf("$")+1);
            // Called with a null resource id because only groupTable is needed from the map.
            HashMap<String,String> cfcondition=customCondition(columnName,columnValue,null);
            String dataTable=cfcondition.get("groupTable");
            if(dataTable==null){
                return cfresourceids;
            }
            String query="select RESOURCEID from "+dataTable+" where "+columnName+"=? and RESOURCEID in ("+resid.toString()+")";
            ps=AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, columnValue);
            rs=ps.executeQuery();
            while(rs.next()){
                cfresourceids.add(rs.getString("RESOURCEID"));
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return cfresourceids;
        }finally{
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
            closePreparedStatement(ps);
        }
        return cfresourceids;
    }
    
    //checks whether the monitor group matches the custom field condition
    public static boolean isCustomFieldforMG(String haid,String customfieldvalue) {
        ArrayList<String> monitorgroup=new ArrayList<String>();
        monitorgroup.add(haid);
        monitorgroup=customFieldsMGs(monitorgroup,customfieldvalue);
        if(monitorgroup!=null && monitorgroup.size()==1 && monitorgroup.contains(haid)){
           return true; 
        }else{
            return false;
        }
    }
    
    //method for custom field monitors of a monitor group
    public static ArrayList<String> customFieldMonitorforHAID(String haid,ArrayList<String> resourceids,String columnValue){
        StringBuilder resids=new StringBuilder();
        for(int i=0;i<resourceids.size();i++){
            resids.append(resourceids.get(i)+",");
        }
        resids.deleteCharAt(resids.length()-1);
        String mgresids=MyFields.getResourceIDsforCFReports(haid,resids.toString(),columnValue);
        ArrayList<String> res=new ArrayList<String>();
        String[] mgresource=mgresids.split(",");
        for(int j=0;j<mgresource.length;j++){
            res.add(mgresource[j]);
        }
        return res;
    }
    
    //method for to get resourceIds
    public static String getResourceIDsforCFReports(String haid,String resourceids,String colValue){
        String columnName=null;
        String columnValue=null;
        StringBuilder resids=new StringBuilder();
        if(colValue.contains("$")){
            columnName=colValue.substring(0,colValue.indexOf("$"));
            columnValue=colValue.substring(colValue.indexOf("$")+1);
            ResultSet rs=null;
            PreparedStatement ps=null;
            try{
                ArrayList<String> monitorids=new ArrayList<String>();
                HashMap<String,String> condition=customCondition(columnName, columnValue, haid);
                // customvalue selects haid's own value, and the bound condition added below
                // narrows it to the wanted value, so a returned row means the group matches.
                String query=condition.get("customvalue");
                String dataTable=condition.get("groupTable");
                if(query==null || dataTable==null){
                    return resids.toString();
                }
                query=query+" and "+columnName+"=?";
                ps=AMConnectionPool.getConnection().prepareStatement(query);
                ps.setString(1, columnValue);
                rs=ps.executeQuery();
                if(rs.next()){
                    query="select RESOURCEID,"+columnName+" from "+dataTable+" where RESOURCEID IN ("+resourceids+")";
                    rs=AMConnectionPool.executeQueryStmt(query);
                    while(rs.next()){
                        String resourceid=rs.getString("RESOURCEID");
                        String value =rs.getString(2);
                        // A null stored value throws here; the catch then returns resids, which is
                        // still empty at this point.
                        if(!value.equals(columnValue)){
                            monitorids.add(resourceid);
                        }
                        
                    }
                    String[] splitresourceids=resourceids.split(",");
                    for(int i=0;i<splitresourceids.length;i++){
                        String singleresid=splitresourceids[i];
                        if(!monitorids.contains(singleresid)){
                            resids.append(singleresid+",");
                        }
                    }
                    // If every id was removed the builder is empty, deleteCharAt throws, and the
                    // catch leaves the result as "".
                    resids.deleteCharAt(resids.length()-1);
                }else{
                    resourceids="";
                    return resourceids;
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                if(rs!=null){
                    AMConnectionPool.closeStatement(rs);
                }
                closePreparedStatement(ps);
            }
        return resids.toString();
        }else{
            return resourceids;
        }
    }
    
    //method for getting custom field based monitor group
    public static ArrayList<String> customFieldsMGs(ArrayList<String> haids,String customValue) {
        ArrayList<String> MGhaids=new ArrayList<String>();
        String columnName = null;
        String columnValue = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            if(!customValue.contains("$")){
                return haids;
            }
            columnName = customValue.substring(0, customValue.indexOf("$"));
            columnValue = customValue.substring(customValue.indexOf("$") + 1);
            StringBuilder allhaids = new StringBuilder();
            for (int i = 0; i < haids.size(); i++) {
                allhaids.append(haids.get(i) + ",");
            }
            allhaids.deleteCharAt(allhaids.length() - 1);
            HashMap<String, String> condition = customCondition(columnName, columnValue, null);
            String dataTable = condition.get("groupTable");
            if (dataTable == null) {
                return MGhaids;
            }
            ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from " + dataTable + " where RESOURCEID in (" + allhaids.toString() + ") and " + columnName + "=?");
            ps.setString(1, columnValue);
            rs = ps.executeQuery();
            while (rs.next()) {
                MGhaids.add(rs.getString("RESOURCEID"));
            }
        } catch (Exception exe) {
            exe.printStackTrace();
            return MGhaids;
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
            closePreparedStatement(ps);
        }
      return MGhaids;  
    }
    
    /**
     * method for getting the next id of a column
     * @param columnName column name which belongs to particular table
     * @param tablename tablename from where the data needs to be picked up
     * @return max value of the column plus one, 1 for an empty table, -1 on error
     */
    public static int getIncrementedID(String columnName,String tablename){
        int tableid=-1;
        ResultSet rs = null;
        try{
            // On an admin server only values below 10000000 are considered, so ids at or above
            // that bound do not raise the next id.
            String query="select max("+columnName+")+1 as tableid from "+tablename;
            if(EnterpriseUtil.isAdminServer()){
                query=query+" where "+columnName+" < "+10000000;
            }
            rs=AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                String val=rs.getString(1);
                // max over an empty table is NULL, so NULL+1 stays null; that case and the text
                // "NULL" both give 1.
                if(val!=null && !val.equals("NULL")){
                    tableid=Integer.parseInt(val);
                }else{
                    tableid=1;
                }
            }   
        }catch(Exception exc){
           exc.printStackTrace(); 
           return tableid;
        }finally{
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return tableid;
    }
}
