/*
 * Maps a metric name and an operating-system type string to a numeric attribute id. It asks
 * AMAttributesCache first and falls back to fixed per-type tables, so a caller gets -1 only when
 * neither source knows the pair. The cache and the tables share nothing but the local id: any
 * parsed cache value other than -1 is returned at once, and anything else (null, empty, unparsable
 * or exactly -1) drops into the tables. Two private helpers sit beside it: one wraps a Properties
 * set in a new Event, and one picks the n-th whitespace-separated token from the n-th line of a
 * Vector of output lines, logging and returning null when the line or token is missing. No fields
 * are kept, so calls need no particular order.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.eventdb.Event;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Attribute id lookup for host resource entities by operating system type, building an
 * event from properties, and reading a token from a line of command output.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Resolves the id for entityid under type. entityid must not be null, because it is
     * dereferenced before anything else. type is compared with equals in every table block below,
     * so a null type fails there if the cache gave no usable id. Example: entityid
     * "CPUUtilization" with type "Linux" and no cache entry passes the generic disk checks and the
     * AIX, HP-UX and HP-TRU64 blocks without a match; the Linux block then sets 708, which is
     * returned.
     */
    public int getAttributeId(String entityid, String type) {
        // -1 is the not-found sentinel. It is both the starting value and the value returned when
        // no later branch assigns.
        int id = -1;
        
        String strId = null;
        // Health and Availability have their own cache accessors keyed only by type, while every
        // other entity is looked up by the entityid and type pair.
        if ( entityid.equals("Health"))
        {
        	strId = AMAttributesCache.getHealthId(type);
        	
        }
        else if ( entityid.equals("Availability"))
        {
        	strId = AMAttributesCache.getAvailabilityId(type);
        	
        }
        else
        {
        	strId = AMAttributesCache.getAttributeId(entityid, type);
        	
        }
        // A null or empty cache answer skips parsing and goes straight to the fixed tables.
        if ( strId != null && strId.length() > 0)
        {
        	
        	// A non-numeric string makes parseInt throw. The trace is printed and id stays -1, so
        	// the lookup carries on into the tables instead of failing.
        	try
        	{
        		id = Integer.parseInt(strId);
        		
        		
        	}catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        	// Only -1 counts as missing here, so a cached "0" or any negative other than -1 is
        	// returned as is, while a cached "-1" behaves like no entry.
        	if ( id != -1)
        	{
        		// Returning before the tables means a usable cached id always wins over the fixed
        		// values below.
        		return id;
        	}
        }
        
        // Fallback ids when the attribute cache has no entry
        if(entityid.equals("DiskUtil")) {
            // This check runs for every type, so DiskUtil resolves to 711 even when type matches
            // none of the blocks below.
            id = 711;
        }
        // These checks are separate ifs rather than an else-if chain, so a later matching
        // assignment wins. The type blocks below reassign only DiskUtil among these four, and
        // always to the same 711, so these four results stand for every type.
        if(entityid.equals("DiskUtilMB")) {
            id = 712;
        }
        if(entityid.equals("FreeDiskUtil")) {
            id = 736;
        }
        if(entityid.equals("FreeDiskUtilMB")) {
            id = 737;
        }
        // Type strings are matched exactly and case-sensitively, so "aix" matches no block. Within
        // a block a later matching check overwrites id. For example, entityid
        // "ReadsPerSecond_hdisk0" under "AIX" fails every equals test but passes the startsWith
        // test and ends as 713.
        if(type.equals("AIX")) {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1362;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1363;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1364;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1365;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1352;
            }
            if(entityid.equals("SwapMemUtilization")) {
                id = 1353;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1357;
            }
            if(entityid.equals("Availability")) {
                id = 1350;
            }
            if(entityid.equals("Health")) {
                id = 1351;
            }
            if(entityid.equals("Response Time")) {
                id = 1358;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1359;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1360;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1361;
            }
            // The per-second disk counters are matched by prefix, so any suffix after the prefix
            // maps to the same id.
            if(entityid.startsWith("ReadsPerSecond"))
            {
                id = 713;
            }
            if(entityid.startsWith("WritesPerSecond")){
                id = 714;
            }
            if(entityid.startsWith("TransfersPerSecond")){
                id = 720;
            }
            // Pused is recognized only under AIX. Under every other type it stays -1 unless the
            // cache supplies it.
            if(entityid.equals("Pused")) {
                id = 1426;
            }
        }
        // HP-UX has the same entities as AIX minus the prefix-matched disk counters and Pused, so
        // a ReadsPerSecond entity under this type returns -1 when the cache has nothing.
        if(type.equals("HP-UX"))
        {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1459;                }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1460;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1461;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1462;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1452;
            }
            if(entityid.equals("SwapMemUtilization")) {
                id = 1453;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1457;
            }
            if(entityid.equals("Availability")) {
                id = 1450;
            }
            if(entityid.equals("Health")) {
                id = 1451;
            }
            if(entityid.equals("Response Time")) {
                id = 1458;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1454;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1455;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1456;
            }
        }

        // Only ten entities are listed here, with no swap-memory or job-load entries.
        // SwapMemUtilization or jobsPerMin under this type therefore resolve to -1 unless the
        // cache supplies them.
        if(type.equals("HP-TRU64"))
        {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1476;                }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1477;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1478;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1479;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1472;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1473;
            }
            if(entityid.equals("Availability")) {
                id = 1470;
            }
            if(entityid.equals("Health")) {
                id = 1471;
            }
            if(entityid.equals("Response Time")) {
                id = 1474;
            }
        }

        // Linux covers the fourteen common Unix-style entities plus the three prefix-matched disk
        // counters. The job-load checks appear in 1, 15, 5 minute order, which does not matter
        // because each tests a different literal.
        if(type.equals("Linux"))
        {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 760;                }
            if(entityid.equals("TotalDiskUtil")) {
                id = 761;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 762;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 763;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 702;
            }
            if(entityid.equals("SwapMemUtilization")) {
                id = 703;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            
            if(entityid.equals("jobsPerMin")) {
                id = 705;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 706;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 707;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 708;
            }
            if(entityid.equals("Availability")) {
                id = 700;
            }
            if(entityid.equals("Health")) {
                id = 701;
            }
            if(entityid.equals("Response Time")) {
                id = 709;
            }
            // As under AIX, a name such as "ReadsPerSecond_sda" with type "Linux" yields 713
            // whatever follows the prefix.
            if ( entityid.startsWith("ReadsPerSecond"))
            {
                id = 713;
            }
            if(entityid.startsWith("WritesPerSecond")){

                id = 714;
            }
            if(entityid.startsWith("TransfersPerSecond")){

                id = 720;
            }
        }


        // Novell is the one block keyed on "DiskUtilization" rather than "DiskUtil". A "DiskUtil"
        // entity under Novell still gets 711 from the generic check near the top.
        if(type.equals("Novell")) 
        {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 9210;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 9211;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 9212;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 9213;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 9202;
            }
            if(entityid.equals("SwapMemUtilization")) {
                id = 9203;
            }
            if(entityid.equals("DiskUtilization")) {
                id = 711;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 9204;
            }
            if(entityid.equals("Availability")) {
                id = 9200;
            }
            if(entityid.equals("Health")) {
                id = 9201;
            }
            if(entityid.equals("Response Time")) {
                id = 9205;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 9207;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 9208;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 9209;
            }
        }

        // FreeBSD uses the same fourteen entities as HP-UX, with its own ids. For example,
        // "Response Time" with no cache entry returns 1378.
        if(type.equals("FreeBSD"))
        { 
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1382;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1383;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1384;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1385;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1372;
            }
            if(entityid.equals("SwapMemUtilization")) {
                id = 1373;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1379;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1380;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1381;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1377;
            }
            if(entityid.equals("Availability")) {
                id = 1370;
            }
            if(entityid.equals("Health")) {
                id = 1371;
            }
            if(entityid.equals("Response Time")) {
                id = 1378;
            } 
        } 

        // "Mac OS" must match with its space, and it carries the same fourteen entities as
        // FreeBSD.
        if(type.equals("Mac OS")) 
        {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1386;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1387;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1388;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1389;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1392;
            }
            if(entityid.equals("SwapMemUtilization")) {
                id = 1393;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1396;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1397;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1398;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1394;
            }
            if(entityid.equals("Availability")) {
                id = 1390;
            }
            if(entityid.equals("Health")) {
                id = 1391;
            }
            if(entityid.equals("Response Time")) {
                id = 1395;
            }
        }

        // SUN adds prefix matches for reads and writes per second but not for transfers. A
        // TransfersPerSecond entity under SUN therefore stays -1 without a cache entry.
        if(type.equals("SUN")) 
        {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1112;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1113;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1114;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1115;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1102;
            }
            if(entityid.equals("SwapMemUtilization")) {
                 id = 1103;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1107;
            }
            if(entityid.equals("Availability")) {
                id = 1100;
            }
            if(entityid.equals("Health")) {
                id = 1101;
            }
            if(entityid.equals("Response Time")) {
                id = 1108;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1109;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1110;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1111;
            }
            
            if(entityid.equals("jobsPer15Min")) {
                id = 1111;
            }
            if ( entityid.startsWith("ReadsPerSecond"))
            {
                id = 713;
            }
            if(entityid.startsWith("WritesPerSecond")){
                id = 714;
            }

        }

        // The Windows blocks use VirtualMemUtilization in place of SwapMemUtilization and add
        // "Free Physical Memory", which the Unix-style blocks lack. They have no prefix-matched
        // disk counters.
        if(type.equals("Windows 2000")) {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1210;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1211;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1212;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1213;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1202;
            }
            if(entityid.equals("VirtualMemUtilization")) {
                id = 1203;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1204;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1205;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1206;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1207;
            }
            if(entityid.equals("Availability")) {
                id = 1200;
            }
            if(entityid.equals("Health")) {
                id = 1201;
            }
            if(entityid.equals("Response Time")) {
                id = 1208;
            }
            if(entityid.equals("Free Physical Memory")) {
                id = 1209;
            }
        }

        // This block lists the same entities as Windows 2000; only the ids differ. For example,
        // "Health" here returns 1301 only when the cache's health lookup gave nothing usable.
        if(type.equals("Windows 2003")) {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1310;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1311;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1312;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1313;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1302;
            }
            if(entityid.equals("VirtualMemUtilization")) {
                id = 1303;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1304;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1305;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1306;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1307;
            }
            if(entityid.equals("Availability")) {
                id = 1300;
            }
            if(entityid.equals("Health")) {
                id = 1301;
            }
            if(entityid.equals("Response Time")) {
                id = 1308;
            }
            if(entityid.equals("Free Physical Memory")) {
                id = 1309;
            }
        }

        // For example, entityid "Free Physical Memory" with type "Windows XP" and no cache entry
        // reaches this block and returns 1659.
        if(type.equals("Windows XP")) {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1660;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1661;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1662;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1663;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1652;
            }
            if(entityid.equals("VirtualMemUtilization")) {
                id = 1653;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1654;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1655;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1656;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1657;
            }
            if(entityid.equals("Availability")) {
                id = 1650;
            }
            if(entityid.equals("Health")) {
                id = 1651;
            }
            if(entityid.equals("Response Time")) {
                id = 1658;
            }
            if(entityid.equals("Free Physical Memory")) {
                id = 1659;
            }
        }
        
        // For example, "VirtualMemUtilization" under "Windows 2008" with no cache entry returns
        // 1973.
        if(type.equals("Windows 2008")) {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1980;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1981;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1982;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1983;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1972;
            }
            if(entityid.equals("VirtualMemUtilization")) {
                id = 1973;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1974;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1975;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1976;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1977;
            }
            if(entityid.equals("Availability")) {
                id = 1970;
            }
            if(entityid.equals("Health")) {
                id = 1971;
            }
            if(entityid.equals("Response Time")) {
                id = 1978;
            }
            if(entityid.equals("Free Physical Memory")) {
                id = 1979;
            }
        }
        
        // "Windows 7" and "Windows Vista" follow the same entity layout as Windows 2000, each with
        // its own id range.
        if(type.equals("Windows 7")) {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1940;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1941;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1942;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1943;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1932;
            }
            if(entityid.equals("VirtualMemUtilization")) {
                id = 1933;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1934;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1935;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1936;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1937;
            }
            if(entityid.equals("Availability")) {
                id = 1930;
            }
            if(entityid.equals("Health")) {
                id = 1931;
            }
            if(entityid.equals("Response Time")) {
                id = 1938;
            }
            if(entityid.equals("Free Physical Memory")) {
                id = 1939;
            }
        }
        
        if(type.equals("Windows Vista")) {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 1960;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 1961;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 1962;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 1963;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 1952;
            }
            if(entityid.equals("VirtualMemUtilization")) {
                id = 1953;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 1954;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 1955;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 1956;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 1957;
            }
            if(entityid.equals("Availability")) {
                id = 1950;
            }
            if(entityid.equals("Health")) {
                id = 1951;
            }
            if(entityid.equals("Response Time")) {
                id = 1958;
            }
            if(entityid.equals("Free Physical Memory")) {
                id = 1959;
            }
        }
        
        

        // The type literal is "WindowsNT" with no space, unlike the other Windows types, so
        // "Windows NT" matches nothing here.
        if(type.equals("WindowsNT")) 
        {
            if(entityid.equals("TotalDiskUtilMB")) {
                id = 809;
            }
            if(entityid.equals("TotalDiskUtil")) {
                id = 810;
            }
            if(entityid.equals("TotalFreeDiskUtilMB")) {
                id = 811;
            }
            if(entityid.equals("TotalFreeDiskUtil")) {
                id = 812;
            }
            if(entityid.equals("PhysicalMemUtilization")) {
                id = 803;
            }
            if(entityid.equals("VirtualMemUtilization")) {
                id = 804;
            }
            if(entityid.equals("DiskUtil")) {
                id = 711;
            }
            if(entityid.equals("jobsPerMin")) {
                id = 804;
            }
            if(entityid.equals("jobsPer15Min")) {
                id = 805;
            }
            if(entityid.equals("jobsPer5Min")) {
                id = 806;
            }
            if(entityid.equals("CPUUtilization")) {
                id = 807;
            }
            if(entityid.equals("Availability")) {
                id = 800;
            }
            if(entityid.equals("Health")) {
                id = 801;
            }
            if(entityid.equals("Response Time")) {
                id = 805;
            }
            if(entityid.equals("Free Physical Memory")) {
                id = 808;
            }
        }

        // Node and SnmpNode carry only the availability, health and response-time entities. Any
        // other entityid, apart from the four generic disk ones, returns -1 for them.
        if(type.equals("Node")) {
            if(entityid.equals("Availability")) {
                id = 750;
            }
            if(entityid.equals("Health")) {
                id = 751;
            }
            if(entityid.equals("Response Time")) {
                id = 752;
            }
        }

        if(type.equals("SnmpNode")) {
            if(entityid.equals("Availability")) {
                id = 1600;
            }
            if(entityid.equals("Health")) {
                id = 1601;
            }
            if(entityid.equals("Response Time")) {
                id = 1602;
            }
        }
        // Execution reaches here with -1 whenever neither the cache nor any table matched, for
        // example entityid "Uptime" with type "Linux".
        return id;
    }

    /**
     * Creates a fresh Event on each call and hands it the given Properties. No other state is
     * touched.
     */
    private Event generateEvent(Properties eventProps) {
        Event ev = new Event();
        ev.setProperties(eventProps);
        return ev;
    }

    /**
     * Returns token tokenNumber (counting from 1) of line lineNumber (counting from 1) in stream.
     * Lines are split on StringTokenizer's default delimiters: space, tab, newline, carriage
     * return and form feed. Example: stream ["Filesystem Size Used", "/dev/sda1 100 40"] with
     * lineNumber 2 and tokenNumber 3 gives "40".
     */
    private String getValueForLineToken(int lineNumber, int tokenNumber, Vector stream)
    {
        String fromOutput = null;

        // lineNumber must lie in 1..size. Zero, a negative value or one past the last line takes
        // the else branch, which logs the shortfall and yields null.
        if ( stream.size() >= lineNumber && lineNumber > 0) {
            // Each element is cast to String, so the Vector is expected to hold only strings.
            fromOutput = (String)stream.elementAt(lineNumber - 1);
            StringTokenizer outTok = new StringTokenizer(fromOutput);
            // Too few tokens is logged with the actual count, the wanted count and the whole line,
            // then null is returned. For example, the line "a b" with tokenNumber 3 logs 2 < 3.
            if ( outTok.countTokens() < tokenNumber) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 Tokens less ")+ ( outTok.countTokens() + " < " + tokenNumber + ApplnMonitorUtil.getString(". Output line ==") + fromOutput + "==") , null);
                return null;
            }
            // The loop skips tokenNumber-1 tokens so the next call yields the wanted one. A
            // tokenNumber of 0 or below runs no skips and returns the first token of a non-empty
            // line.
            for(int j=0;j< (tokenNumber-1); j++) {
                outTok.nextToken();
            }
            String value = outTok.nextToken();
            return value;
        } //No need to print the output line as output could be NULL
        else {
            // Only the line count and the requested line number go into this message, not the
            // output itself.
            ApplnLogManager.APPLNERR.fail( ApplnMonitorUtil.getString("HR Line less  ")+ stream.size() + " < " + lineNumber + ApplnMonitorUtil.getString(" for ") , null);
            return null;
        }    
    }
}
