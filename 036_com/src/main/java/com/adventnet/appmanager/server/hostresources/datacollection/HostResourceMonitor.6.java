package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Expects the value to come just before its label, as in "512M wired,", so each lookup passes
     * the label's position minus one. A label that is not found leaves its figure at 0.
     */
    private Properties getMacMemory(String meminfo) {
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long wired  = 0;
        int wiredcolumn = getColumnForParsing(1,"wired,",v);
        if(wiredcolumn != -1) {
            String value = getValueForLineToken(1,wiredcolumn-1,v);
            wired = convertToBytes(value);
        }
        long active = 0;
        int activecolumn = getColumnForParsing(1,"active,",v);
        if(activecolumn != -1) {
            String value = getValueForLineToken(1,activecolumn-1,v);
            active = convertToBytes(value);
        }
        long inactive = 0;
        int inactivecol = getColumnForParsing(1,"inactive,",v);
        if(inactivecol != -1) {
            String value = getValueForLineToken(1,inactivecol-1,v);
            inactive  = convertToBytes(value);
        }
        long free = 0;
        int freecol = getColumnForParsing(1,"free",v);
        if(freecol != -1) {
            String value = getValueForLineToken(1,freecol-1,v);
            free = convertToBytes(value);
        }
        // Wired memory counts as free here. Example: active 1G, inactive 1G, free 1G, wired 1G
        // gives used 2G and free 2G, so "used" is 50 and "usedmb" is 2048. If used and free both
        // end up 0 the division throws ArithmeticException.
        long used = active + inactive;
        free = free + wired;
        long use = ((used * 100)/(used+free));
        toreturn.setProperty("used",String.valueOf(use));
        long usedmb = used/1048576L;
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }

    /**
     * Unlike the other parsers, here the value comes after its label, so lookups pass the label's
     * position plus one.
     */
    private Properties getOpenBSDMemory(String meminfo) {
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long free = 0, usedLong = 0;
        String used = "";
        int totColumn = getColumnForParsing(1,"Free:",v);
        int totColumn1 = getColumnForParsing(1,"Real:",v);
        if(totColumn != -1) {
            String value = getValueForLineToken(1,totColumn+1,v);
            free = convertToBytes(value);
        }
        // The token after "Real:" is expected as two figures joined by a slash; only the part
        // after the slash is taken as used memory. Without a slash, used stays 0.
        if(totColumn1 != -1) {
            used = getValueForLineToken(1,totColumn1+1,v);
            if(used.indexOf("/") != -1) {
                used = used.substring(used.indexOf("/")+1);
                usedLong = convertToBytes(used);
            }
        }
        // Throws ArithmeticException when both used and free are 0, for example when neither label
        // is on the line.
        long use = ((usedLong * 100)/(usedLong + free));
        long usedmb = use/1048576L;
        toreturn.setProperty("used",String.valueOf(use));
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }

    /**
     * Same value-before-label layout as getMacMemory, with capitalised labels.
     */
    private Properties getFreeBSDMemory(String meminfo) {
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long active = 0;
        int activecolumn = getColumnForParsing(1,"Active,",v);
        if(activecolumn != -1) {
            String value = getValueForLineToken(1,activecolumn-1,v); 
            active = convertToBytes(value);
        }
        long inactive = 0;
        int inactivecol = getColumnForParsing(1,"Inact,",v);
        if(inactivecol != -1) {
            String value = getValueForLineToken(1,inactivecol-1,v);
            inactive  = convertToBytes(value);
        }
        long wired = 0;
        int wiredcol = getColumnForParsing(1,"Wired,",v);
        if(wiredcol != -1) {
            String value = getValueForLineToken(1,wiredcol-1,v);
            wired = convertToBytes(value);
        }
        long cache = 0;
        int cachcol = getColumnForParsing(1,"Cache,",v);
        if(cachcol != -1) {
            String value = getValueForLineToken(1,cachcol-1,v);
            cache  = convertToBytes(value);
        }
        long buffer = 0;
        int buffercol = getColumnForParsing(1,"Buf,",v);
        if(buffercol != -1) {
            String value = getValueForLineToken(1,buffercol-1,v);
            buffer  = convertToBytes(value);
        }
        long free = 0;
        // The bare "Free" token is tried first, then "Free,", so either spelling of the label is
        // found.
        int freecol = getColumnForParsing(1,"Free",v);
        if(freecol == -1)
            freecol = getColumnForParsing(1,"Free,",v);
        if(freecol != -1) {
            String value = getValueForLineToken(1,freecol-1,v);
            free = convertToBytes(value);
        }
        // Example: Active 300M, Inact 100M, Free 500M, Wired 100M gives used 400M and free 600M,
        // so "used" is 40 and "usedmb" is 400.
        long used = active + inactive;
        free = free + wired;
        long use = ((used * 100)/(used+free));
        toreturn.setProperty("used",String.valueOf(use));
        long usedmb = used/1048576L;
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }

    /**
     * Reads either a "Total," and "Free" pair or, when either is missing, a "Swap:" token that
     * holds two figures joined by a slash.
     */
    private Properties getFreeBSDSwap(String swapinfo) {

        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(swapinfo);
        long total = 0;
        int totalcol = getColumnForParsing(1,"Total,",v);
        if(totalcol != -1) {
            String value = getValueForLineToken(1,totalcol-1,v);
            total = convertToBytes(value);
        }
        long free = 0;
        int freecol = getColumnForParsing(1,"Free",v);
        if(freecol == -1)
            freecol = getColumnForParsing(1,"Free,",v);
        if(freecol != -1) {
            String value = getValueForLineToken(1,freecol-1,v);
            free = convertToBytes(value);
        }
        // In this fallback "used" holds the byte count after the slash, not a percentage, and both
        // properties stay 0 when "Swap:" or the slash is absent.
        if(totalcol == -1 || freecol == -1) {
            int swapCol = getColumnForParsing(1,"Swap:",v);
            long swapVal = 0, swapValmb = 0;
            if(swapCol != -1) {
                String swap = getValueForLineToken(1,swapCol+1,v);
                if(swap.indexOf("/") != -1) {
                    swap = swap.substring(swap.indexOf("/")+1);
                    swapVal = convertToBytes(swap);
                    swapValmb = swapVal / 1048576L;
                }
            }
            toreturn.setProperty("used",String.valueOf(swapVal));
            toreturn.setProperty("usedmb",String.valueOf(swapValmb));
        }
        else {
            // Example: total 2G and free 1.5G give (512M*100)/2G = 25.
            long use = ((((total - free) * 100))/total);
            toreturn.setProperty("used",String.valueOf(use));
            long usedmb = use/1048576L;
            toreturn.setProperty("usedmb",String.valueOf(usedmb));
        }
        return toreturn;
    }

    /**
     * The token after "Real:" is split on "/" into an active part and a total part. Example:
     * "256M/1024M" gives "usedmb" 256 and "used" 25.
     */
    private Properties getTru64Memory(String meminfo) {
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long used = 0;
        long usedmb = 0;
        int realcolumn = getColumnForParsing(1,"Real:",v);
        if(realcolumn != -1) {
            String mem = "",act = "",tot = "";
            mem = getValueForLineToken(1,realcolumn+1,v);
            java.util.StringTokenizer st = new java.util.StringTokenizer(mem,"/");
            // With any token count other than two, act and tot stay empty, convertToBytes returns
            // 0 for both and the percentage division throws ArithmeticException.
            if(st.countTokens() == 2) {
                act = st.nextToken();
                tot = st.nextToken();
            }
            usedmb = (convertToBytes(act)/1048576L);
            used = ((convertToBytes(act) * 100)/convertToBytes(tot));
        }
        // Both properties stay 0 when "Real:" is not on the line.
        toreturn.setProperty("used",String.valueOf(used));
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }

    /**
     * Parses a plain number first; if that fails, a trailing G, K or M is read as a binary
     * multiple. A value with none of these suffixes returns 0, and a suffixed value whose number
     * cannot be parsed returns -1.
     */
    private long convertToBytes(String value) {
        long toreturn = 0;
        try {
            toreturn = Long.parseLong(value);
        }
        catch(Exception e) {
            String temp = "";
            // Example: "2G" becomes 2 * 1024^3 = 2147483648.
            if(value.endsWith("G")) {
                temp = value.substring(0,value.indexOf("G"));
                try {
                    toreturn = Long.parseLong(temp);
                    toreturn = toreturn * 1024 * 1024 * 1024;
                }
                catch(Exception e1) {
                    e1.printStackTrace();
                    return toreturn = -1;
                }
            }
            else if(value.endsWith("K")) {
                // Example: "512K" becomes 512 * 1024 = 524288.
                temp = value.substring(0,value.indexOf("K"));
                try {
                    toreturn = Long.parseLong(temp);
                    toreturn = toreturn * 1024;
                }
                catch(Exception e2) {
                    e2.printStackTrace();
                    return toreturn = -1;
                }
            }
            else if(value.endsWith("M")) {
                temp = value.substring(0,value.indexOf("M"));
                try {
                    // A decimal such as "1.5M" fails the first parse and is cut at the dot, so it
                    // becomes 1 * 1048576; any fraction is dropped. If there is no dot, substring
                    // gets -1 and throws, and the outer catch returns -1.
                    try {
                        toreturn = Long.parseLong(temp);
                    } catch (Exception e1) {
                        temp = value.substring(0,value.indexOf("."));
                        toreturn = Long.parseLong(temp);
                    }
                }
                catch(Exception e3) {
                    e3.printStackTrace();
                    return toreturn = -1;
                }
                toreturn = toreturn * 1024 * 1024;
            }
        }
        return toreturn;
    }

    /**
     * Returns the 1-based number of the first line whose first whitespace-separated token equals
     * match exactly, or -1 if no line matches or the Vector is empty.
     */
    private int getLineNumber(Vector stream,String match) {
        int linenumber = -1;
        int size = stream.size();
        if(stream.size() == 0)
            return linenumber;
        for(int i = 0;i < size;i++) {
            String fromOutput = (String)stream.elementAt(i);
            StringTokenizer outTok = new StringTokenizer(fromOutput);
            int tokens = outTok.countTokens();
            if(tokens > 0) {
                String temp = outTok.nextToken();
                if(temp.equals(match)) {
                    linenumber = i+1;
                    break;
                }
            }
        }
        return linenumber;
    }

    /**
     * Like getLineNumber, but a line matches when match appears anywhere in it as a substring, so
     * "Mem" also matches "Memory:".
     */
    private int getLineNumber1(Vector stream,String match) {
        int linenumber = -1;
        int size = stream.size();
        if(stream.size() == 0)
            return linenumber;
        for(int i = 0;i < size;i++) {
            String fromOutput = (String)stream.elementAt(i);
            if(fromOutput.indexOf(match) != -1) {
                linenumber = i+1;
                break;
            }
        }
        return linenumber;
    }

    /**
     * Returns the 1-based number of the first line that has any whitespace-separated token equal
     * to field. A null or empty Vector gives -1.
     */
    private int getFieldLineNumber(Vector stream,String field) {
        int linenumber = -1;
        if(stream == null || stream.size() == 0)
            return linenumber;
        boolean flag = false;
        for(int i = 0;i < stream.size();i++) {
            String fromOutput = (String)stream.elementAt(i);
            StringTokenizer outTok = new StringTokenizer(fromOutput);
            while(outTok.hasMoreTokens()) {
                String temp = outTok.nextToken();
                if(temp.equals(field)) {
                    linenumber = i+1;
                    flag = true;
                    break;
                }
            }
            // The flag takes the search out of both loops as soon as the inner token loop finds a
            // match.
            if(flag)
                return linenumber;
        }
        return linenumber;
    }

    /**
     * Finds the first occurrence of colname, with no alternative spelling.
     */
    private int getColumnForParsing(int lineNumber, String colname, Vector stream){
        return getColumnForParsing(lineNumber,colname,stream,null,1);
    }

    /**
     * Finds the matchingCount-th occurrence of colname, with no alternative spelling.
     */
    private int getColumnForParsing(int lineNumber, String colname, Vector stream,int matchingCount){
        return getColumnForParsing(lineNumber,colname,stream,null,matchingCount);
    }
    /**
     * Also accepts colname+appendStr as a match, and stops at the first match.
     */
    private int getColumnForParsing(int lineNumber, String colname, Vector stream,String appendStr){
        return getColumnForParsing(lineNumber,colname,stream,appendStr,1);
    }

    /**
     *   Method to get the column of an element in the given line of the Given Stream when we pass the line no of the stream and the name of the column in that line.
     *   Mainly designed for parsing of tabular values in the stream
     */


    private int getColumnForParsing(int lineNumber, String colname, Vector stream,String appendStr,int matchingCount) {
        // Returns the 1-based token position of the matchingCount-th token on the line that equals
        // colname, or colname+appendStr when appendStr is given; otherwise -1. Example: on "Mem:
        // 10K Active, 5K Inact," the label "Active," is at position 3, so the value before it is
        // at 2.
        String fromOutput = null;
        // A lineNumber beyond the Vector's size is logged and gives -1 before any element is read.
        if(stream.size() < lineNumber || lineNumber < 0){
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Line less"+"  ")+stream.size()+" < " + lineNumber + ApplnMonitorUtil.getString(" for "),null);
            return -1;
        }
        int noOfTimesMatched = 0;
        fromOutput = (String)stream.elementAt(lineNumber-1);
        StringTokenizer outTok = new StringTokenizer(fromOutput);
        boolean columnexists = false;
        int tokens = outTok.countTokens();
        int j = 0;
        for(j = 1;j<=tokens;j++) {
            String temp = outTok.nextToken();
            if(temp.equals(colname)){
                // Only exact token matches count. Because of matchingCount, a label that appears
                // twice on one line can be chosen by its second occurrence.
                if((++noOfTimesMatched) == matchingCount){
                    columnexists = true;
                    break;
                }
            }
            if(appendStr!=null && temp.equals(colname+appendStr)){
                if((++noOfTimesMatched) == matchingCount){
                    columnexists = true;
                    break;
                }
            }
        }
        if(columnexists)
            return j;
        return -1;
    }



    /**
     * The branch is chosen by the prefix of the text after the last colon, or of the whole name
     * when it has no colon. Each branch creates the object only when no matching row exists, then
     * reads the new id and adds its attributes and parent-child link. Exceptions are printed and
     * not rethrown.
     */
    public void insertAMMO(String moname,int resourceid) {
        try{
            String entity = moname.substring(moname.lastIndexOf(":")+1);
            AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ===="+">"+moname+"=========>"+"inside page space  entity===="+">"+entity);
            AMAttributesDependencyAdder attributesAdder  = new AMAttributesDependencyAdder();
            if(entity.startsWith("NetInterface")){

                // The lookup is scoped to children of resourceid and compares the resource name
                // with entity.
                String checkquery =  "SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedObject.RESOURCEID =AM_PARENTCHILDMAPPER.CHILDID and TYPE='NetInterface' and AM_ManagedObject.RESOURCENAME=?";

                java.sql.PreparedStatement ps = null;
                ResultSet rs=null;
                try{
                    AMConnectionPool.getInstance();
                    // getInstance is called before getConnection, presumably so that the pool
                    // exists first.
                    ps = AMConnectionPool.getConnection().prepareStatement(checkquery);
                    ps.setInt(1,resourceid);
                    ps.setString(2,entity);
                    rs=ps.executeQuery();
                    if(!rs.next()){
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo  = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setType("NetInterface");
                        ammo.setDISPLAYNAME(moname);
                        ammo.setDESCRIPTION("Network Interface of "+moname);
                        dao.create(ammo);
                        // The id is read after create, and the attribute and mapper calls use it,
                        // so the order of these steps must stay as is.
                        int id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid,id);
                        attributesAdder.addDependentAttributes(resourceid,id);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    try{
                        AMConnectionPool.closeStatement(rs);
                        if(ps!=null){
                            ps.close();
                        }
                    } catch(Exception rsexc){
                        rsexc.printStackTrace();
                    }
                }
            }
            else if (entity.startsWith("Page Space")){

                // This statement is prepared outside the inner try, so a failure here is handled
                // by the outermost catch.
                java.sql.PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.RESOURCENAME like ?");

                AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ===="+">"+moname+"=========>"+"inside page space  check for entity===="+">"+entity);
                ResultSet rs=null;
                try{
                    AMConnectionPool.getInstance();
                    ps.setString(1,moname);
                    ps.setString(2,"%"+moname+"%");
                    rs=ps.executeQuery();
                    if(rs.next()){
                     AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ===="+">"+moname+"=========>"+"Already Inserted ");
                        System.out.println("Already Inserted");
                    }
                    else {
                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ===="+">"+moname+"=========>"+"inserting herer");
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo  = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setType("Page Space");
                        ammo.setDISPLAYNAME(moname);
                        ammo.setDESCRIPTION("Page Space of System "+moname);
                        dao.create(ammo);
                        int id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid,id);
                        attributesAdder.addDependentAttributes(resourceid,id);
                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ===="+">"+moname+"=========>"+"inserting finished");
                    }
                }catch(Exception e){
                    AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>"+"For moname is ===="+">"+moname+"=========>"+"inside exception+"+e.getMessage());
                    e.printStackTrace();
                }
                finally{
                    // Statement and result set are closed only when the query ran and set rs.
                    try{
                        if(rs!=null){
                            AMConnectionPool.closeStatement(rs);
                            ps.close();
                        }
                    } catch(Exception rsexc){
                        rsexc.printStackTrace();
                        AMLog.fatal("HostResource : Error in Inserting the data for PageSpace into the parentchildmapper table",rsexc);
                    }
                }
            } else if(entity.startsWith("Disk IO Stats")){

                // Looks up the name exactly. A new object gets as its display name the text after
                // the first colon, when the colon is not the first character.
                java.sql.PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.RESOURCENAME like ?");

                ResultSet rs=null;
                try{
                    AMConnectionPool.getInstance();
                    ps.setString(1,moname);
                    ps.setString(2,"%"+moname+"%");
                    rs = ps.executeQuery();
                    if(!rs.next()){
                        String displayName = moname;
                        int idx = displayName.indexOf(":");
                        if(idx > 0){
                            displayName = displayName.substring(idx+1);
                        }
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo  = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setDISPLAYNAME(displayName);
                        ammo.setType("Disk IO Stats");
                        ammo.setDESCRIPTION("Disk partition for Node is added");
                        dao.create(ammo);
                        int id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid,id);
                        attributesAdder.addDependentAttributes(resourceid,id);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    try{
                        AMConnectionPool.closeStatement(rs);
                        ps.close();
                    } catch(Exception rsexc){
                        rsexc.printStackTrace();
                    }
                }
            }
            else{
                // On MySQL a second, binary comparison is added so that names differing only in
                // letter case count as different. That query has two placeholders, which is why
                // the second parameter is bound only for MySQL.
                String qry="select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE='Disk'";
                if(DBQueryUtil.getDBType().equals("mysql")){
                    qry ="select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and binary AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE='Disk'";
                }
                java.sql.PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
                ResultSet rs = null;
                try{
                    AMConnectionPool.getInstance();
                    ps.setString(1,moname);
                    if(DBQueryUtil.getDBType().equals("mysql")){
                        ps.setString(2, moname);
                    }
                    rs = ps.executeQuery();
                    if(!rs.next()){
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo  = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setType("Disk");
                        try {
                            // moname is rewritten only after it has been stored as the resource
                            // name, so the stored name stays in full while the display name gets
                            // the localised form.
                            if (moname.contains(":DiskUtilization-")) {
                                if (moname.contains("Label:")) {
                                    // Cuts off everything from two characters before "Label:".
                                    // Example: "h:DiskUtilization-C (Label:x)" becomes
                                    // "h:DiskUtilization-C".
                                    moname = moname.substring(0, moname.indexOf("Label:") - 2);
                                }
                                // Keeps the text up to and including the colon, puts the localised
                                // "DiskUtilization" text in place of the literal word and appends
                                // the rest. Example: "h:DiskUtilization-C" becomes "h:" +
                                // localised text + "-C".
                                moname = moname.substring(0, moname.indexOf(":DiskUtilization") + 1) +
                                    FormatUtil.getString("DiskUtilization") + moname.substring(moname.indexOf(
                                        ":DiskUtilization") + ":DiskUtilization".length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ammo.setDISPLAYNAME(moname);
                        ammo.setDESCRIPTION("Disk partition for Node is added");
                        dao.create(ammo);
                        int id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid,id);
                        attributesAdder.addDependentAttributes(resourceid,id);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    try{
                        AMConnectionPool.closeStatement(rs);
                        ps.close();
                    } catch(Exception rsexc){
                        rsexc.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Calls the six-argument overload with a new, empty StringBuffer as its last argument.
     */
    public void getNetworkInterface(Vector NetworkInterface,int resourceid,Properties hostProps,HostDetails hostDls,long coltime){
        getNetworkInterface(NetworkInterface,resourceid,hostProps,hostDls,coltime, new StringBuffer());
    }

}
