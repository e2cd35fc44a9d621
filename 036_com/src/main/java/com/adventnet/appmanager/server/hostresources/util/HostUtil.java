package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class HostUtil {

    /** Creates a new instance of HostUtil */
    public HostUtil() {
    }

    /**
     * Uses no separate display name and adds dependencies.
     */
    public static int getMOId(String resId, String hostName, String type, String moName, ArrayList aListMOId){
        int resrId =  getMOId(resId,hostName,type,moName,aListMOId,null,true);
        return resrId;
    }
    public static int getMOId(String resId, String hostName, String type, String moName, ArrayList aListMOId,boolean addDependency){
        int resrId =  getMOId(resId,hostName,type,moName,aListMOId,null,addDependency);
        return resrId;
    }
    public static int getMOId(String resId, String hostName, String type, String moName, ArrayList aListMOId, String moDispName){
        int resrId =  getMOId(resId,hostName,type,moName,aListMOId,moDispName,true);
        return resrId;
    }
    public static int getMOId(String resId, String hostName, String type, String moName, ArrayList aListMOId, String moDispName,boolean addDependency){
        int resrId = -1;
        if (aListMOId != null && aListMOId.size() > 0) {
            String matcher = hostName + ":" + type + "-" + moName;
            int index = aListMOId.indexOf(matcher);
            if (index != -1) {
                // The list is flat and alternates id and name, as getMODetails builds it: [id1,
                // name1, id2, name2, ...]. A name is found here, so its id sits just before it.
                resrId = ((Integer)aListMOId.get(index - 1)).intValue();
            }
        }
        // Not found in the list, or no list given, so a new MO and its parent mapping are created.
        if (resrId == -1) {
            resrId = HostUtil.createMOEntry(hostName, type, moName, resId, moDispName, addDependency);
        } else {
            // Two removes at the same index drop the id and then the name that has shifted into
            // its place. Entries left in the list are the ones never matched, still in pairs,
            // which is the layout deleteMODetails reads.
            int index = aListMOId.indexOf( new Integer(resrId) );
            if( index != -1 ) {
                aListMOId.remove(index);
                //removing name
                aListMOId.remove(index); 
            }
        }
        return resrId;
    }

    public static int createMOEntry( String resName, String resType, String attrName, String hostId,String displayName, boolean addDependency) {
        // A hostId that is not a number throws NumberFormatException from here, since this is
        // outside the try.
        int hostresrcId = Integer.parseInt(hostId);
        int id_MO = -1;
        try {
            // Example: resName "web1", resType "Disk", attrName "sda" gives "web1:Disk-sda". This
            // is the same key getMOId looks up.
            String nameOfMO = resName + ":" + resType + "-" + attrName;
            if(displayName == null) {
                displayName = attrName;
            }
            // The display name gets the "host:type-" prefix only when dependencies are added.
            if(addDependency) {
                displayName = resName + ":" + resType + "-" + displayName;
            }
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(nameOfMO);
            ammo.setDISPLAYNAME(displayName);
            ammo.setType( resType );
            ammo.setDESCRIPTION( resType + " info is added");
            dao.create(ammo);
            id_MO = ammo.getRESOURCEID();      
            // Runs after create because the child id is only known once the row exists.
            DBUtil.insertParentChildMapper( hostresrcId, id_MO ); 
            if(addDependency) {
                AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
                attributesAdder.addInterDependentAttributes(id_MO);
                attributesAdder.addDependentAttributes(hostresrcId,id_MO);
            }
        } catch ( Exception ex ) {
            // On any failure this returns -1, or the new id if the failure came after create.
            ex.printStackTrace();
        }
        
        return id_MO;
    }

    public static ArrayList getMODetails( String hostName, String type ) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        ArrayList resultList = null;
        try {
            // Matches names that start with "host:type", the prefix createMOEntry writes.
            hostName = hostName +":"+type;
            String qry = "select RESOURCEID,RESOURCENAME from AM_ManagedObject where TYPE=? and RESOURCENAME like ?";
            ps = AMConnectionPool.getPreparedStatement( qry );
            ps.setString( 1, type );
            ps.setString( 2, hostName + "%" );
            rs = ps.executeQuery();
            while( rs.next() ) {
                // Returns null, not an empty list, when no row matches.
                if ( resultList == null ) {
                    resultList = new ArrayList();
                }
                resultList.add( Integer.valueOf(rs.getInt("RESOURCEID")) );
                resultList.add( rs.getString( "RESOURCENAME") );
            }
        } catch ( Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            try {
                if ( ps != null ) {
                    ps.close();
                }
            } catch ( Exception ex ) {}
        }
        return resultList;
    }
    
    public static void deleteMODetails( String hostId, ArrayList aListMOId ) {
        int id = Integer.parseInt( hostId);
        HostUtil.deleteMODetails( id, aListMOId );
    }
    
    public static void deleteMODetails( int hostId, ArrayList aListMOId ) {
        if ( aListMOId != null && aListMOId.size() != 0) {
            PreparedStatement ps1 = null, ps2 = null;
            try {
                String qry1 = "delete from AM_ManagedObject where RESOURCEID=?";
                // hostId is an int, so concatenating it cannot change the query's shape.
                String qry2 = "delete from AM_PARENTCHILDMAPPER where PARENTID="+hostId+" and CHILDID=?";
                ps1 = AMConnectionPool.getPreparedStatement( qry1 );
                ps2 = AMConnectionPool.getPreparedStatement( qry2 );
                int resId = 0;
                // Even positions hold the ids; the names at odd positions are skipped.
                for( int i=0; i < aListMOId.size(); i+=2 ) {
                    resId = ((Integer) aListMOId.get( i )).intValue();
                    ps1.setInt( 1, resId );
                    ps1.addBatch();
                    ps2.setInt( 1, resId );
                    ps2.addBatch();
                }
                ps1.executeBatch();
                ps2.executeBatch();
            } catch( Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if ( ps1 != null) {
                        ps1.close();
                    }
                    if ( ps2 != null) {
                        ps2.close();
                    }
                    ps1 = ps2 = null;
                } catch ( Exception ex ) {}
            }
        }
    }
    
    public static boolean removeUptimeValue(int hostid) {
        boolean delete = false;
        StringBuffer queryBuf = new StringBuffer();
        ResultSet rs = null;
        try {
            queryBuf.append("SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO where RESOURCEID=");
            queryBuf.append(hostid);
            queryBuf.append(" and ATTRIBUTEID=10008");
            queryBuf.append(" and LATEST=1");
            rs = AMConnectionPool.executeQueryStmt(queryBuf.toString());
            // Deletes only when a latest row exists. The result reports that the row existed, even
            // if the delete below fails.
            if(rs.next()) {
                delete = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        queryBuf.delete(0, queryBuf.length());
        if(delete) {
            queryBuf.append("DELETE FROM AM_HOST_CONFIG_INFO where RESOURCEID=");
            queryBuf.append(hostid);
            queryBuf.append(" and ATTRIBUTEID=10008");
            queryBuf.append(" and LATEST=1");            
            try {
                AMConnectionPool.executeUpdateStmt(queryBuf.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return delete;
    }
    /**
     * Returns the resource id of the named MO, adding a missing parent mapping;
     * duplicate Disk entries are deleted and -2 is returned.
    */
    public static int getResourceId( int hostId, String diskName, String type ){
        int id=-1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            int parentId = -1;
            String qry = "SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE=?";
            // MySQL compares strings case-insensitively by default, so BINARY adds a
            // case-sensitive match on the name.
            if(DBQueryUtil.getDBType().equals("mysql")){
                qry ="SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME=? AND BINARY AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE=?";
            }
            ps = AMConnectionPool.getConnection().prepareStatement( qry );
            ps.setString(1,diskName);
            // The MySQL query has one more placeholder, so the type moves to position 3.
            if(DBQueryUtil.getDBType().equals("mysql")) {
                ps.setString(2,diskName);
                ps.setString(3,type);
            } else {
                ps.setString(2,type);
            }
            rs = ps.executeQuery();
            int rowCount = 0;
            Vector v = new Vector();
            // With several rows, id and parentId keep the values from the last row. No rows leaves
            // id at -1.
            while( rs.next() ) { 
                id = rs.getInt(1);
                // With the LEFT JOIN, a missing mapping gives SQL NULL, which getInt reads as 0.
                parentId = rs.getInt(2);
                v.add(String.valueOf(id));
                rowCount++;
            }
            // Duplicate Disk rows are all removed from the three tables, and -2 is returned even
            // if a delete fails.
            if(type.equals("Disk") && rowCount > 1) {
                try
                {
                   AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));
                   AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDRESOURCEID", v));
                   AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDID", v));
                   return -2;
                }catch(Exception e)
                {
                    e.printStackTrace();
                    return -2;
                }
            }
            // A single MO with no parent is attached to hostId.
            if(rowCount == 1 && parentId <= 0) {
                AMLog.info("HostUtil.getResourceId():  insert missed mapping entry for disk====>"+diskName+"   child id====>"+id+"    parentId=====>"+hostId);
                DBUtil.insertParentChildMapper( hostId, id );
                return id;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                AMConnectionPool.closeStatement(rs);
                ps.close();
            }catch(Exception rsexc){
                rsexc.printStackTrace();                
            }
        }
        return id;
    }
    /**
     * Each rule is a list of strings, with the log type at 0 and the event id at 1. Example:
     * [["1","5"],["1","7"],["2","9"]] gives {1=[5,7], 2=[9]}.
     */
    public static HashMap<Integer,ArrayList<Integer>> groupEventsByLogType(ArrayList allConfiguredRules)
    {
        HashMap<Integer,ArrayList<Integer>>  events = null;
        // Null or empty input returns null, not an empty map.
        if(allConfiguredRules==null || allConfiguredRules.size()==0)
        {
            return events;
        }
       try
        {
            events = new HashMap<Integer,ArrayList<Integer>>();
            for(int i=0;i<allConfiguredRules.size();i++)
            {
                ArrayList al = (ArrayList)allConfiguredRules.get(i);
                if(al==null || al.size()==0)
                {
                    continue;
                }
                // A value that is not a number ends the loop, and the map built so far is
                // returned.
                int logFileType = Integer.parseInt((String)al.get(0));
                ArrayList<Integer> alist = events.get(logFileType);
                if(alist==null)
                {
                    alist = new ArrayList<Integer>();
                    events.put(logFileType,alist);
                }
                alist.add(Integer.parseInt((String)al.get(1)));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return events;
    }
}
