/*
 * Builds lists of attributes that may be chosen as dependents of a monitored resource's attribute,
 * and reads back configured dependencies, all through AMConnectionPool's static query methods.
 * Each dependent entry is a String array holding a label "attribute(resource)", a key
 * "resourceID:attributeID" and sometimes a display type. getAllPossibleDependentAttributes walks a
 * parent resource and its children, picks attribute sources by resource type, and keeps attributes
 * that AM_ATTRIBUTESDEPENDENCY allows under the parent attribute, caching per-type lists and
 * dependency lookups within one call. The other methods run one query each, print any exception
 * and return what they gathered, or -1 for the count.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Both caches used by getAllPossibleDependentAttributes are local to each call, so an instance
 * keeps no result state between calls.
 */
public class AMDependentAttributesListProvider
{
    /**
     * Fetched once per instance from the pool's getInstance(); the queries below call static
     * methods on AMConnectionPool.
     */
    AMConnectionPool pool =  AMConnectionPool.getInstance();

    /**
     * Returns label/key arrays for every attribute that may depend on parentAttributeID of
     * parentResourceID. For 2501 it lists attributes from the parent's own screens. Otherwise it
     * visits the parent and each of its children and gathers candidate attributes by resource
     * type. It filters the candidates through AM_ATTRIBUTESDEPENDENCY, except for the fixed
     * entries and the server-type attribute list, which are added directly. SQL failures propagate
     * to the caller.
     */
    public Vector getAllPossibleDependentAttributes(int parentResourceID,int parentAttributeID) throws NmsStorageException,UserTransactionException,SQLException{
    // Maps a resource type to a HashMap of attribute ID to display name, so later children of the
    // same type reuse the first child's list instead of querying again.
    HashMap previousEntries = new HashMap();
    // Maps "parentAttributeID_childAttributeID" to the PARENTID read from AM_ATTRIBUTESDEPENDENCY,
    // or to "notpresent" when no row exists; for example parent 1861 and child 5 use key "1861_5".
    HashMap ParentIdMap = new HashMap();
    Vector dataVector   = new Vector();
    Vector childResourceIDs = new Vector();
    // This branch returns early and never consults AM_ATTRIBUTESDEPENDENCY or the per-type caches.
    if(parentAttributeID==2501){
        AMConnectionPool pool = this.pool;
        ResultSet chi=AMConnectionPool.executeQueryStmt("select TYPE,DISPLAYNAME from AM_ManagedObject where RESOURCEID="+parentResourceID);
        // The result of next() is not checked, so the parent must have a row in AM_ManagedObject
        // before column 2 is read.
        chi.next();

        String parentResDisplayName = chi.getString(2);
        chi.close();
        // The two fixed entries come first; with parent 19 they read "Availability(name)" with key
        // "19:2500" and "Response Time(name)" with key "19:2502".
        dataVector.add(new String[]{"Availability("+parentResDisplayName+")",parentResourceID+":"+2500});
        dataVector.add(new String[]{"Response Time("+parentResDisplayName+")",parentResourceID+":"+2502});
        String oldquery = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID FROM "
                +                                 " AM_CAM_SCREEN join AM_CAM_SCREEN_ATTRIBUTE_MAPPING on AM_CAM_SCREEN.SCREENID  = AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID"
                +                                " join AM_CAM_DC_ATTRIBUTES on AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  =  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID"
                +                                " join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID  = AM_CAM_DC_GROUPS.GROUPID join AM_ManagedObject on AM_CAM_DC_GROUPS.RESOURCEID  = AM_ManagedObject.RESOURCEID"
                +                                 " LEFT OUTER JOIN  AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID  = AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID"
                +                                 " WHERE AM_CAM_SCREEN.CAMID = "+parentResourceID+
                                                  " AND\t(AM_CAM_DC_ATTRIBUTES.TYPE  = 0 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 1 "
                +                                 " OR AM_CAM_DC_ATTRIBUTES.TYPE =2 OR AM_CAM_DC_ATTRIBUTES.TYPE =3)"
                +                                 "ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";
        // Takes attributes of TYPE 0 to 3 from every screen of the parent used as CAMID; the left
        // outer join keeps attributes with no table-column mapping, and the ordering follows
        // TABLEATTRIBUTEID.
        String query = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID FROM "
                +                                 " AM_CAM_SCREEN join AM_CAM_SCREEN_ATTRIBUTE_MAPPING on AM_CAM_SCREEN.SCREENID  = AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID"
                +                                " join AM_CAM_DC_ATTRIBUTES on AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  =  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID"
                +                                " join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID  = AM_CAM_DC_GROUPS.GROUPID join AM_ManagedObject on AM_CAM_DC_GROUPS.RESOURCEID  = AM_ManagedObject.RESOURCEID"
                +                                 " LEFT OUTER JOIN  AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID  = AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID"
                +                                 " WHERE AM_CAM_SCREEN.CAMID = "+parentResourceID+
                                                  " AND\t(AM_CAM_DC_ATTRIBUTES.TYPE  = 0 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 1 "
                +                                 " OR AM_CAM_DC_ATTRIBUTES.TYPE =2 OR AM_CAM_DC_ATTRIBUTES.TYPE =3)"
                +                                 "ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";
        // The old and new text go to FormatUtil.printQueryChange; the string that is executed is
        // query.
        FormatUtil.printQueryChange("AMDependentAttributesListProvider.java", oldquery, query);
        AMConnectionPool pool1 = this.pool;
        ResultSet childAttributeIDs=AMConnectionPool.executeQueryStmt(query);
        while(childAttributeIDs.next()){
            int childAttributeID = childAttributeIDs.getInt(1);
            String str=childAttributeIDs.getString(2);
            String childResDispName = childAttributeIDs.getString(3);
            int childResId = childAttributeIDs.getInt(4);
            // The key uses the resource that owns the attribute's group, which may differ from the
            // parent; a row (7, "Heap", "App", 42) gives {"Heap(App)", "42:7"}.
            dataVector.add(new String[]{str+"("+childResDispName+")", childResId+":"+childAttributeID});
        }
        childAttributeIDs.close();
        return dataVector;
   }

    // The parent is visited first, so its own attributes are offered alongside those of its
    // children.
    childResourceIDs.add(new Integer(parentResourceID));
    AMConnectionPool pool = this.pool;
    ResultSet childResourceIDsSet=AMConnectionPool.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+parentResourceID);
    while(childResourceIDsSet.next()){
        int childReID=childResourceIDsSet.getInt(1);
        // Integer equality skips duplicate CHILDIDs, so each resource is visited at most once.
        if(!childResourceIDs.contains(new Integer(childReID))){
            childResourceIDs.add(new Integer(childReID));
        }
    }
    childResourceIDsSet.close();
    for (int i=0;i<childResourceIDs.size();i++ )
    {
        // Reset for each resource; it becomes true only when a resource of the same type already
        // filled previousEntries in this call.
        Boolean previousEntriesPresent = false;
        int childResID = ((Integer)childResourceIDs.get(i)).intValue();
        AMConnectionPool pool1 = this.pool;
        ResultSet chi=AMConnectionPool.executeQueryStmt("select TYPE,DISPLAYNAME from AM_ManagedObject where RESOURCEID="+childResID);
        String childType = "";
        String childResDisplayName = "";
        // A child listed in AM_PARENTCHILDMAPPER but missing from AM_ManagedObject is reported and
        // skipped.
        if(chi.next()){
            childType = chi.getString(1);
            childResDisplayName = chi.getString(2);
            System.out.println("childType==" + childType);
            System.out.println("childResDisplayName==" + childResDisplayName);
            chi.close();
            ArrayList childAttributeIDs= new ArrayList();
            // These rows are read per resource through the script mapper table, so this branch
            // never checks the type cache.
            if(childType.equals("Script Monitor")&&parentAttributeID==2201){
                childAttributeIDs = DBUtil.getRows("select AM_ATTRIBUTES.ATTRIBUTEID,DISPLAYNAME from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where RESOURCETYPE='"+childType+"' and AM_Script_Resource_Attributes_Mapper.resourceid="+childResID+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid");
                dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+2200});
                dataVector.add(new String[]{"Response Time("+childResDisplayName+")",childResID+":"+2202});
            }
            else if(childType.equals("SAP-CCMS")&& parentAttributeID==4001){      //sap CCMS Monitor
                // Only the two fixed entries are added; childAttributeIDs stays empty, so no
                // dependency lookup or caching follows.
                dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+4000});
                dataVector.add(new String[]{"Connection Time("+childResDisplayName+")",childResID+":"+4002});
            }
            else if(childType.equals("JMX1.2-MX4J-RMI")&&parentAttributeID==1861){
                // A cached list for this type makes the cached-path loop below run instead of the
                // query.
                if(previousEntries.get(childType)!=null){
                    previousEntriesPresent = true;
                }
                else{
                    // The CAM screen query filters on parentResourceID, not on the child, so every
                    // child of this type gets the same attribute rows.
                    childAttributeIDs=DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
                }
                dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+1860});
                dataVector.add(new String[]{"Response Time("+childResDisplayName+")",childResID+":"+1862});
            }
            else if(childType.equals("SNMP") && parentAttributeID == 1751)
            {
                if(previousEntries.get(childType)!=null){
                    previousEntriesPresent = true;
                }
                else{
                    childAttributeIDs=DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
                }
                dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+1750});
                dataVector.add(new String[]{"Response Time("+childResDisplayName+")",childResID+":"+1752});
            }
            else if(childType.equals("RMI")&&parentAttributeID==1851){
                if(previousEntries.get(childType)!=null){
                    previousEntriesPresent = true;
                }
                else{
                    childAttributeIDs=DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
                }
                dataVector.add(new String[]{"Availability("+childResDisplayName+")",childResID+":"+1850});
                dataVector.add(new String[]{"Response Time("+childResDisplayName+")",childResID+":"+1852});
            }
            else if(childType.equals("WEBLOGIC-server")&&parentAttributeID==218||
            childType.equals("JBOSS-server")&&parentAttributeID==309||
            childType.equals("WebSphere-server")&&parentAttributeID==527){
                // The condition above groups as three type-and-attribute pairs, because && binds
                // tighter than ||.
                if(previousEntries.get(childType)!=null){
                    previousEntriesPresent = true;
                }
                else{
                    childAttributeIDs=DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
                }
                // All attributes of the server type with ATTRIBUTEID under 10000 and TYPE other
                // than 2 are added straight away, with no dependency check.
                String tmpQuery = "select ATTRIBUTEID,DISPLAYNAME from AM_ATTRIBUTES where RESOURCETYPE='"+childType+"' and "+
                        "ATTRIBUTEID < 10000 and TYPE!=2";
                AMConnectionPool pool2 = this.pool;
                ResultSet set=AMConnectionPool.executeQueryStmt(tmpQuery);
                while(set.next()){
                    int attrID=set.getInt(1);
                    String childAttrStr=set.getString(2);
                    dataVector.add(new String[]{childAttrStr+"("+childResDisplayName+")", childResID+":"+ attrID});
                }
                set.close();
            }
            else
            {
                // Also reached by the listed types when parentAttributeID does not match their
                // pair, e.g. an "SNMP" child under attribute 1861.
                if(previousEntries.get(childType)!=null){
                    previousEntriesPresent = true;
                }
                else{
                    // The only source with a third column; ATTRIBUTE becomes the entry's display
                    // type further down.
                    childAttributeIDs=DBUtil.getRows("select ATTRIBUTEID,DISPLAYNAME,ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE='"+childType+"'");
                }
            }
            // For these operating-system types paired with the matching parent attribute,
            // attribute 721 is offered as an extra entry.
            if(childType.equals("Linux") && parentAttributeID == 701||
            childType.equals("AIX") && parentAttributeID == 1351||
            childType.equals("SUN") && parentAttributeID == 1101||
            childType.equals("HP-UX") && parentAttributeID == 1451||
            childType.equals("HP-Tru64") && parentAttributeID == 1471||
            childType.equals("Mac OS") && parentAttributeID == 1391||
            childType.equals("Windows Vista") && parentAttributeID == 1951||
            childType.equals("Windows 7") && parentAttributeID == 1931||
            childType.equals("Windows XP") && parentAttributeID == 1651||
            childType.equals("Windows 2000") && parentAttributeID == 1201||
            childType.equals("Windows 2003") && parentAttributeID == 1301||
            childType.equals("Windows NT") && parentAttributeID == 801||
             childType.equals("Windows 2008") && parentAttributeID == 1971||
            childType.equals("FreeBSD") && parentAttributeID == 1371)
            {
                try
                {
                    // Element 1 of the returned details is used as the label; a failure is printed
                    // and only this entry is skipped.
                    String[] errDet = DBUtil.getAttributeDetails(721);
                    dataVector.add(new String[]{errDet[1]+"("+childResDisplayName+")", childResID+":"+ 721});
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            // Collects ID-to-name pairs from a fresh query so they can be cached for the next
            // resource of this type.
            HashMap listChildAttributeID = new HashMap();
            // Cached path: reuses the names stored for this type and the dependency answers
            // recorded in ParentIdMap.
            if(previousEntriesPresent){
                HashMap localMap = (HashMap)previousEntries.get(childType);
                Iterator it = localMap.keySet().iterator();
                while(it.hasNext()){
                    Boolean ParentIdPresent = false;
                    String attributedisptype="";
                    // Keys were stored as autoboxed Integers by the fresh path, so the cast and
                    // unboxing yield the attribute ID.
                    int childAttributeID = (Integer)it.next();
                    String str = (String)localMap.get(childAttributeID);
                    String ParentID = (String)ParentIdMap.get(parentAttributeID+"_"+childAttributeID);
                    //If the ParentId value is not present in HashMap, then a DB call is made.
                    if(ParentID!=null){
                        ParentIdPresent = true;
                    }
                    System.out.println(ParentID + "ParentID==" + ParentIdPresent);
                    ResultSet allowedAttibs = null;
                    if(ParentID!=null){
                        ParentIdPresent = true;
                    }
                    else{
                        AMConnectionPool pool2 = this.pool;
                        allowedAttibs=AMConnectionPool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+parentAttributeID+" AND CHILDID="+childAttributeID);
                    }
                    // When ParentIdPresent is true, || short-circuits and allowedAttibs, which is
                    // still null, is never read.
                    if(ParentIdPresent||allowedAttibs.next()){//parent id is present in the hashmap
                        // A recorded "notpresent" means the earlier lookup found no dependency
                        // row, so the attribute is skipped without another query.
                        if(!ParentID.trim().equals("notpresent")){
                            // Attributes 17 and 18 are excluded only on the parent resource
                            // itself; on other resources they are still listed.
                            if(childAttributeID==17 && childResID == parentResourceID){
                                //messageid cannot be dependent for cam attribute of same resource
                            }
                            else if(childAttributeID==18 && childResID == parentResourceID){
                                //error message cannot be dependent for the cam attribute of same resource...
                            }
                            else
                                dataVector.add(new String[]{str+"("+childResDisplayName+")",childResID+":"+childAttributeID,attributedisptype});
                        }
                    }
                    // A result set exists only when the database was queried above.
                    if(allowedAttibs!=null){
                        allowedAttibs.close();
                    }
                }
            }
            // An empty list adds nothing and caches nothing, so the next resource of the same type
            // queries again.
            if(childAttributeIDs.size()>0){
                for(int z=0;z<childAttributeIDs.size();z++){
                    ArrayList childDet = (ArrayList)childAttributeIDs.get(z);
                    // DBUtil.getRows returns each column as a String, so the ID is parsed here.
                    int childAttributeID = Integer.parseInt((String)childDet.get(0));
                    String str = FormatUtil.getString((String)childDet.get(1));
                    listChildAttributeID.put(childAttributeID, str);
                    String attributedisptype = "" ;
                    int colcount = childDet.size();
                    // Only the generic AM_ATTRIBUTES query selects three columns; the other
                    // sources leave the display type empty.
                    if ( colcount >= 3 ) {
                        attributedisptype = (String)childDet.get(2);
                    }
                    AMConnectionPool pool2 = this.pool;
                    ResultSet allowedAttibs=AMConnectionPool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+parentAttributeID+" AND CHILDID="+childAttributeID);
                    if(allowedAttibs.next()){//parent id is present
                                        String ParentID = allowedAttibs.getString(1);
                                        // Recording the answer lets the cached path for later
                                        // resources of this type skip this query.
                                        ParentIdMap.put(parentAttributeID+"_"+childAttributeID, ParentID);
                    if(childAttributeID==17 && childResID == parentResourceID){
                        //messageid cannot be dependent for cam attribute of same resource
                    }
                    else if(childAttributeID==18 && childResID == parentResourceID){
                        //error message cannot be dependent for the cam attribute of same resource...
                    }
                    else
                        dataVector.add(new String[]{str+"("+childResDisplayName+")",childResID+":"+childAttributeID,attributedisptype});
                    }
                    else{//cannot have a parent.
                        // The marker string is what the cached path checks before offering the
                        // attribute.
                        ParentIdMap.put(parentAttributeID+"_"+childAttributeID, "notpresent");
                    }
                    allowedAttibs.close();
                }
                // Replaces any earlier entry for this type; e.g. two "Linux" children store the
                // first one's list, and the second reuses it.
                previousEntries.put(childType, listChildAttributeID);
                System.out.println("previousEntries========="+previousEntries);
            }
        }
        else
        {
            // The result set is closed here as well, because the close above runs only when a row
            // was found.
            System.out.println("******** Unable to get entry in AM_ManagedObject table for id="+childResID+", This entry is present as a child id in the AM_PARENTCHILDMAPPER table for the parent id="+parentResourceID+" ********" );
            chi.close();
        }
    }
    return dataVector;
}

    /**
     * Returns the dependencies already configured in AM_RCAMAPPER for the parent resource and
     * attribute, in the same label/key layout plus the raw attribute display name. Exceptions are
     * printed and the entries read so far are returned.
     */
    public Vector getDependentAttributes(int parentResourceID,int parentAttributeID) throws NmsStorageException,UserTransactionException,SQLException{
        Vector dataVector   = new Vector();
        ResultSet rs=null;
        try {
            // For 4001 only child attributes 4000 and 4002 are read.
            if(parentAttributeID==4001){
                rs=AMConnectionPool.executeQueryStmt("select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID, AM_ManagedObject.DISPLAYNAME  as MANAGEDOBJECT_DISPLAYNAME, AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE_DISPLAYNAME, AM_ATTRIBUTES.ATTRIBUTE from AM_RCAMAPPER left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=CHILDRESOURCEID left outer join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=CHILD_RESOURCEATTRIBUTEMAPPERID where PARENTRESOURCEID="+parentResourceID+" AND PARENT_RESOURCEATTRIBUTEMAPPERID="+"4001"+" AND CHILD_RESOURCEATTRIBUTEMAPPERID in (4000,4002)");
            }
            else{
                rs=AMConnectionPool.executeQueryStmt("select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID, AM_ManagedObject.DISPLAYNAME  as MANAGEDOBJECT_DISPLAYNAME, AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE_DISPLAYNAME, AM_ATTRIBUTES.ATTRIBUTE from AM_RCAMAPPER left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=CHILDRESOURCEID left outer join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=CHILD_RESOURCEATTRIBUTEMAPPERID where PARENTRESOURCEID="+parentResourceID+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttributeID);
            }
            while(rs.next()){
                // The outer joins leave the names null when the child resource or attribute row is
                // missing, and string concatenation then shows "null" in the label.
                dataVector.add(new String[]{FormatUtil.getString(rs.getString("ATTRIBUTE_DISPLAYNAME"))+"("+rs.getString("MANAGEDOBJECT_DISPLAYNAME")+")",
                rs.getInt("CHILDRESOURCEID")+":"+rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID"),
                rs.getString("ATTRIBUTE_DISPLAYNAME")});
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block whether or not the query failed.
        AMConnectionPool.closeStatement(rs);
        return dataVector;
    }

    /**
     * Returns ANYCONDITIONVALUE for the resource and attribute from the first matching
     * AM_RCARULESMAPPER row, or -1 when no row exists or the query fails; a NULL column reads as 0
     * through JDBC getInt.
     */
    public int getAnyConditionCount (int resourceId, int attributeId) {
        int anyConditionValue = -1;
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID="+resourceId+" AND ATTRIBUTE="+attributeId);
            if(result.next()){
                anyConditionValue = result.getInt("ANYCONDITIONVALUE");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(result);
        }
        return anyConditionValue;
    }

    /**
     * Returns the CHILDID values mapped to the given parent in AM_PARENTCHILDMAPPER, as strings. A
     * null or non-numeric id throws inside the try, so the result is then an empty vector.
     */
    public Vector<String> getAllDependentAttributesforMG(String resourceID) {
        Vector<String> toReturn = new Vector<String>();
        ResultSet result = null;
        try {
            // parsed as a number so the id cannot alter the query
            long parentId = Long.parseLong(resourceID.trim());
            result = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+parentId);
            while (result.next()) {
                toReturn.add(result.getString("CHILDID"));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(result);
        }
        return toReturn;
    }
    /**
     * Returns the CHILDRESOURCEID of every AM_RCAMAPPER row configured for the parent resource and
     * attribute, duplicates included. Null or non-numeric input yields an empty vector.
     */
    public Vector<String> getConfiguredDependentAttributesforMG( String resourceID , String attributeID) {
        Vector<String> toReturn = new Vector<String>();
        ResultSet result = null;
        try {
            // parsed as numbers so the ids cannot alter the query
            long parentResourceId = Long.parseLong(resourceID.trim());
            long parentAttributeId = Long.parseLong(attributeID.trim());
            result = AMConnectionPool.executeQueryStmt("SELECT CHILDRESOURCEID FROM AM_RCAMAPPER WHERE PARENTRESOURCEID="+parentResourceId+" AND PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttributeId);
            while (result.next()) {
                toReturn.add(result.getString("CHILDRESOURCEID"));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(result);
        }
        return toReturn;
    }
    /**
     * Sets up a connection pool with a JDBC driver and prints the possible dependents of attribute
     * 1861 on resource 19.
     */
    public static void main(String[] args) throws Exception {
        Class.forName("org.gjt.mm.mysql.Driver");
        AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13306/AMDB", "root", "", "org.gjt.mm.mysql.Driver");
        AMDependentAttributesListProvider ab = new AMDependentAttributesListProvider();
          System.out.println(ab.getAllPossibleDependentAttributes(19, 1861));
    }
}
