/*
 * Resolves a monitored entity name and a host type string to a numeric attribute id. The
 * attributes cache is asked first: Health and Availability have their own lookups, and every other
 * name may first be renamed to the cache's naming style. If the cache gives a usable number, that
 * number is returned. Otherwise a chain of independent checks keyed by the exact type string
 * assigns fixed ids, and -1 is returned when nothing matches. The method reads and writes no
 * fields, so calls can come in any order.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;

/**
 * getAttributeId is the only method defined here, and it uses only its two arguments and the
 * static cache.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf , HostResourceConstants
{


        // Looks up the numeric attribute id for an entity name and host type pair.
        // The attributes cache is asked first; the fixed ids below are the fallback.
        public int getAttributeId(String entityid, String type)
        {
                // -1 means not found. It is returned unchanged when neither the cache nor any
                // fixed table gives an id.
                int id = -1;

                // Every branch below assigns this from the cache. A null or empty result sends the
                // lookup on to the fixed tables.
                String strId = null;

                // Both equals here and the type checks below are case-sensitive. A null entityid
                // throws NullPointerException at this first comparison.
                if(entityid.equals("Health"))
                {
                        strId = AMAttributesCache.getHealthId(type);
                }
                else if(entityid.equals("Availability"))
                {
                        strId = AMAttributesCache.getAvailabilityId(type);
                }
                else
                {
                        // The rename goes into a copy, so the later fixed-table checks still match
                        // the caller's original name. For example, "CPUUtilization" is sent to the
                        // cache as "CPU Utilization", but the fallback still compares against
                        // "CPUUtilization".
                        String localEntityId = entityid;

                        // These renames match case-insensitively, but the fallback tables use
                        // exact equals. A caller passing "cpuutilization" gets the cache entry for
                        // "CPU Utilization", yet on a cache miss no table entry matches and -1
                        // comes back.
                        if(localEntityId.equalsIgnoreCase("PhysicalMemUtilization"))
                        {
                                localEntityId = "Physical Memory Utilization";
                        }
                        else if(localEntityId.equalsIgnoreCase("VirtualMemUtilization") || localEntityId.equalsIgnoreCase("SwapMemUtilization"))
                        {
                                localEntityId = "Swap Memory Utilization";
                        }
                        else if(localEntityId.equalsIgnoreCase("CPUUtilization"))
                        {
                                localEntityId = "CPU Utilization";
                        }
                        else if (localEntityId.equalsIgnoreCase("Free Physical Memory"))
                        {
                        	localEntityId = "Free Physical Memory (MB)";
                        }
                        else if (localEntityId.equalsIgnoreCase("TotalDiskUtilMB"))
                        {
                        	localEntityId = "Total DiskUtilizationMB";
                        }
                        else if (localEntityId.equalsIgnoreCase("TotalDiskUtil"))
                        {
                        	localEntityId = "Total DiskUtilization";
                        }
                        else if (localEntityId.equalsIgnoreCase("TotalFreeDiskUtilMB"))
                        {
                        	localEntityId = "Total FreeDiskSpaceMB";
                        }
                        else if (localEntityId.equalsIgnoreCase("TotalFreeDiskUtil"))
                        {
                        	localEntityId = "Total FreeDiskSpace";
                        }


                        // The host type is passed through as is, so the cache lookup is per type
                        // as well as per name.
                        strId = AMAttributesCache.getAttributeId(localEntityId, type);
                }

                // An empty string counts as a cache miss, just like null.
                if(strId != null && strId.length() > 0)
                {
                        // A non-numeric cached value makes parseInt throw. The stack trace is
                        // printed, id stays -1, and the fixed tables are used instead.
                        try
                        {
                                id = Integer.parseInt(strId);
                        }
                        catch (Exception ex) {
                                ex.printStackTrace();
                        }

                        // A cached value of "-1" parses but still counts as a miss, because -1 is
                        // the not-found value.
                        if(id != -1)
                        {
                                return id;
                        }
                }

                // These four disk ids are set before any type check, whatever the host type. For
                // example, type "Linux" with "FreeDiskUtil" returns 736, since the Linux block
                // never reassigns that name. A type with no block also keeps these values.
                if(entityid.equals("DiskUtil")) id = 711;

                if(entityid.equals("DiskUtilMB")) id = 712;

                if(entityid.equals("FreeDiskUtil")) id = 736;

                if(entityid.equals("FreeDiskUtilMB")) id = 737;

                // Each type block is a separate if, not else-if, but the type strings differ, so
                // at most one block runs. Inside a block every check runs, and the last match
                // wins. A name the block does not list keeps the id it already had. AIX uses ids
                // 1350 to 1368, plus the shared 711, 713, 714, 720 and 1426.
                if(type.equals("AIX"))
                {
                        if(entityid.equals("TOTALINODEUSAGE")) id = 1354;
                        if(entityid.equals("TOTALUSEDUSAGE")) id = 1355;
                        if(entityid.equals("TOTALFREEUSAGE")) id = 1356;
                        if(entityid.equals("TOTALPERCENTUSED")) id = 1367;
                        if(entityid.equals("TOTALPERCENTFREE")) id = 1368;

                        if(entityid.equals("TotalDiskUtilMB")) id = 1362;
                        if(entityid.equals("TotalDiskUtil")) id = 1363;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 1364;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 1365;

                        if(entityid.equals("PhysicalMemUtilization")) id = 1352;
                        if(entityid.equals("SwapMemUtilization")) id = 1353;
                        // Gives the same 711 that the generic DiskUtil check already set, so the
                        // result for DiskUtil is unchanged.
                        if(entityid.equals("DiskUtil")) id = 711;
                        if(entityid.equals("CPUUtilization")) id = 1357;

                        // The Availability and Health checks here and in the other blocks are
                        // reached only when the dedicated cache lookups above missed.
                        if(entityid.equals("Availability")) id = 1350;
                        if(entityid.equals("Health")) id = 1351;
                        if(entityid.equals("Response Time")) id = 1358;
                        if(entityid.equals("jobsPerMin")) id = 1359;
                        if(entityid.equals("jobsPer5Min")) id = 1360;
                        if(entityid.equals("jobsPer15Min")) id = 1361;

                        // startsWith matches any name that begins with this prefix and has further
                        // text after it. Any such per-device name, for example, gets 713. Only the
                        // AIX, Linux and SUN blocks have these rate prefixes.
                        if(entityid.startsWith("ReadsPerSecond")) id = 713;
                        if(entityid.startsWith("WritesPerSecond")) id = 714;
                        if(entityid.startsWith("TransfersPerSecond")) id = 720;
                        if(entityid.equals("Pused")) id =1426;

                }
                // HP-UX lists no inode totals and no per-device rates, so those names return -1
                // here unless the cache answered.
                if(type.equals("HP-UX"))
                {
                        if(entityid.equals("TotalDiskUtilMB")) id = 1459;
                        if(entityid.equals("TotalDiskUtil")) id = 1460;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 1461;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 1462;

                        if(entityid.equals("PhysicalMemUtilization")) id = 1452;
                        if(entityid.equals("SwapMemUtilization")) id = 1453;
                        if(entityid.equals("DiskUtil")) id = 711;
                        if(entityid.equals("CPUUtilization")) id = 1457;

                        if(entityid.equals("Availability")) id = 1450;
                        if(entityid.equals("Health")) id = 1451;
                        if(entityid.equals("Response Time")) id = 1458;
                        if(entityid.equals("jobsPerMin")) id = 1454;
                        if(entityid.equals("jobsPer5Min")) id = 1455;
                        if(entityid.equals("jobsPer15Min")) id = 1456;
                }
                // HP-TRU64 has no swap memory or job-rate entries. Asking for SwapMemUtilization
                // or jobsPerMin with this type gives -1 when the cache misses.
                if(type.equals("HP-TRU64"))
                {
                        if(entityid.equals("TotalDiskUtilMB")) id = 1476;
                        if(entityid.equals("TotalDiskUtil")) id = 1477;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 1478;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 1479;

                        if(entityid.equals("PhysicalMemUtilization")) id = 1472;
                        if(entityid.equals("DiskUtil")) id = 711;
                        if(entityid.equals("CPUUtilization")) id = 1473;

                        if(entityid.equals("Availability")) id = 1470;
                        if(entityid.equals("Health")) id = 1471;
                        if(entityid.equals("Response Time")) id = 1474;
                }
                // Linux is the only type besides AIX that maps the upper-case TOTAL usage names,
                // using ids 778 to 782 instead of AIX's 1354 to 1368.
                if(type.equals("Linux"))
                {

                	if(entityid.equals("TOTALINODEUSAGE")) id = 778;
                    if(entityid.equals("TOTALUSEDUSAGE")) id = 779;
                    if(entityid.equals("TOTALFREEUSAGE")) id = 780;
                    if(entityid.equals("TOTALPERCENTUSED")) id = 781;
                    if(entityid.equals("TOTALPERCENTFREE")) id = 782;

                        if(entityid.equals("TotalDiskUtilMB")) id = 760;
                        if(entityid.equals("TotalDiskUtil")) id = 761;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 762;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 763;

                        if(entityid.equals("PhysicalMemUtilization")) id = 702;
                        if(entityid.equals("SwapMemUtilization")) id = 703;
                        if(entityid.equals("DiskUtil")) id = 711;
                        // In this block the ids run 705, 706, 707 in the order 1 minute, 15
                        // minutes, 5 minutes, not by ascending interval.
                        if(entityid.equals("jobsPerMin")) id = 705;
                        if(entityid.equals("jobsPer15Min")) id = 706;
                        if(entityid.equals("jobsPer5Min")) id = 707;

                        if(entityid.equals("CPUUtilization")) id = 708;

                        if(entityid.equals("Availability")) id = 700;
                        if(entityid.equals("Health")) id = 701;
                        if(entityid.equals("Response Time")) id = 709;

                        if(entityid.startsWith("ReadsPerSecond")) id = 713;
                        if(entityid.startsWith("WritesPerSecond")) id = 714;
                        if(entityid.startsWith("TransfersPerSecond")) id = 720;

                }
                // Novell checks "DiskUtilization" rather than "DiskUtil". A Novell caller passing
                // "DiskUtil" still gets 711 from the generic check before the type blocks.
                if(type.equals("Novell"))
                {
		    		if(entityid.equals("TotalDiskUtilMB")) id = 9210;
                        if(entityid.equals("TotalDiskUtil")) id = 9211;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 9212;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 9213;

                        if(entityid.equals("PhysicalMemUtilization")) id = 9202;
                        if(entityid.equals("SwapMemUtilization")) id = 9203;
                        if(entityid.equals("DiskUtilization")) id = 711;
                        if(entityid.equals("CPUUtilization")) id = 9204;

                        if(entityid.equals("Availability")) id = 9200;
                        if(entityid.equals("Health")) id = 9201;
                        if(entityid.equals("Response Time")) id = 9205;
                        if(entityid.equals("jobsPerMin")) id = 9207;
                        if(entityid.equals("jobsPer15Min")) id = 9208;
                        if(entityid.equals("jobsPer5Min")) id = 9209;
                }
                // FreeBSD uses ids 1370 to 1385. Mac OS continues directly after, with 1386 to
                // 1398.
                if(type.equals("FreeBSD"))
                {

                		if(entityid.equals("TotalDiskUtilMB")) id = 1382;
                        if(entityid.equals("TotalDiskUtil")) id = 1383;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 1384;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 1385;

                        if(entityid.equals("PhysicalMemUtilization")) id = 1372;
                        if(entityid.equals("SwapMemUtilization")) id = 1373;
                        if(entityid.equals("DiskUtil")) id = 711;
                        if(entityid.equals("jobsPerMin")) id = 1379;
                        if(entityid.equals("jobsPer15Min")) id = 1380;
                        if(entityid.equals("jobsPer5Min")) id = 1381;

                        if(entityid.equals("CPUUtilization")) id = 1377;

                        if(entityid.equals("Availability")) id = 1370;
                        if(entityid.equals("Health")) id = 1371;
                        if(entityid.equals("Response Time")) id = 1378;
                }
                // In Mac OS the disk totals 1386 to 1389 come before the base ids 1390 to 1398,
                // not after them as in most other blocks.
                if(type.equals("Mac OS"))
                {

                		if(entityid.equals("TotalDiskUtilMB")) id = 1386;
                        if(entityid.equals("TotalDiskUtil")) id = 1387;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 1388;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 1389;

                        if(entityid.equals("PhysicalMemUtilization")) id = 1392;
                        if(entityid.equals("SwapMemUtilization")) id = 1393;
                        if(entityid.equals("DiskUtil")) id = 711;
                        if(entityid.equals("jobsPerMin")) id = 1396;
                        if(entityid.equals("jobsPer15Min")) id = 1397;
                        if(entityid.equals("jobsPer5Min")) id = 1398;

                        if(entityid.equals("CPUUtilization")) id = 1394;

                        if(entityid.equals("Availability")) id = 1390;
                        if(entityid.equals("Health")) id = 1391;
                        if(entityid.equals("Response Time")) id = 1395;
                }
                // SUN maps read and write rates but not TransfersPerSecond. A SUN caller asking
                // for a transfer rate gets -1 on a cache miss.
                if(type.equals("SUN"))
                {
                	    if(entityid.equals("TotalDiskUtilMB")) id = 1112;
                        if(entityid.equals("TotalDiskUtil")) id = 1113;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 1114;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 1115;

                        if(entityid.equals("PhysicalMemUtilization")) id = 1102;
                        if(entityid.equals("SwapMemUtilization")) id = 1103;
                        if(entityid.equals("DiskUtil")) id = 711;
                        if(entityid.equals("CPUUtilization")) id = 1107;

                        if(entityid.equals("Availability")) id = 1100;
                        if(entityid.equals("Health")) id = 1101;
                        if(entityid.equals("Response Time")) id = 1108;
                        if(entityid.equals("jobsPerMin")) id = 1109;
                        if(entityid.equals("jobsPer5Min")) id = 1110;
                        if(entityid.equals("jobsPer15Min")) id = 1111;
                        if(entityid.equals("jobsPer15Min")) id = 1111;

                        if(entityid.startsWith("ReadsPerSecond")) id = 713;
                        if(entityid.startsWith("WritesPerSecond")) id = 714;
                        // Zone physical memory shares id 1102 with PhysicalMemUtilization, so both
                        // names resolve to the same attribute for SUN.
                        if(entityid.equals("ZonesPhysicalMemUtil")) id = 1102;
                }
                // The Windows blocks use VirtualMemUtilization where the Unix blocks use
                // SwapMemUtilization, and add "Free Physical Memory". A Windows caller passing
                // SwapMemUtilization therefore gets -1 from these tables.
                if(type.equals("Windows 2000"))
                {
                	    if(entityid.equals("TotalDiskUtilMB")) id = 1210;
                        if(entityid.equals("TotalDiskUtil")) id = 1211;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 1212;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 1213;

                        if(entityid.equals("PhysicalMemUtilization")) id = 1202;
                        if(entityid.equals("VirtualMemUtilization")) id = 1203;
                        if(entityid.equals("DiskUtil")) id = 711;
                        if(entityid.equals("jobsPerMin")) id = 1204;
                        if(entityid.equals("jobsPer15Min")) id = 1205;
                        if(entityid.equals("jobsPer5Min")) id = 1206;

                        if(entityid.equals("CPUUtilization")) id = 1207;

                        if(entityid.equals("Availability")) id = 1200;
                        if(entityid.equals("Health")) id = 1201;
                        if(entityid.equals("Response Time")) id = 1208;
                        if(entityid.equals("Free Physical Memory")) id = 1209;
                }
                // Same names and layout as Windows 2000, with ids in 1300 to 1313 instead of 1200
                // to 1213.
                if(type.equals("Windows 2003"))
                {
                	    if(entityid.equals("TotalDiskUtilMB")) id = 1310;
                        if(entityid.equals("TotalDiskUtil")) id = 1311;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 1312;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 1313;

                        if(entityid.equals("PhysicalMemUtilization")) id = 1302;
                        if(entityid.equals("VirtualMemUtilization")) id = 1303;
                        if(entityid.equals("DiskUtil")) id = 711;
                        if(entityid.equals("jobsPerMin")) id = 1304;
                        if(entityid.equals("jobsPer15Min")) id = 1305;
                        if(entityid.equals("jobsPer5Min")) id = 1306;

                        if(entityid.equals("CPUUtilization")) id = 1307;

                        if(entityid.equals("Availability")) id = 1300;
                        if(entityid.equals("Health")) id = 1301;
                        if(entityid.equals("Response Time")) id = 1308;
                        if(entityid.equals("Free Physical Memory")) id = 1309;
                }
                // Same layout as the other Windows blocks, with ids in 1650 to 1663.
                if(type.equals("Windows XP"))
                {
                		if(entityid.equals("TotalDiskUtilMB")) id = 1660;
	                    if(entityid.equals("TotalDiskUtil")) id = 1661;
	                    if(entityid.equals("TotalFreeDiskUtilMB")) id = 1662;
	                    if(entityid.equals("TotalFreeDiskUtil")) id = 1663;

	                    if(entityid.equals("PhysicalMemUtilization")) id = 1652;
	                    if(entityid.equals("VirtualMemUtilization")) id = 1653;
	                    if(entityid.equals("DiskUtil")) id = 711;
	                    if(entityid.equals("jobsPerMin")) id = 1654;
	                    if(entityid.equals("jobsPer15Min")) id = 1655;
	                    if(entityid.equals("jobsPer5Min")) id = 1656;

	                    if(entityid.equals("CPUUtilization")) id = 1657;

	                    if(entityid.equals("Availability")) id = 1650;
	                    if(entityid.equals("Health")) id = 1651;
	                    if(entityid.equals("Response Time")) id = 1658;
	                    if(entityid.equals("Free Physical Memory")) id = 1659;
                }
                // Same layout again, with ids in 1970 to 1983.
                if(type.equals("Windows 2008"))
                {
                		if(entityid.equals("TotalDiskUtilMB")) id = 1980;
	                    if(entityid.equals("TotalDiskUtil")) id = 1981;
	                    if(entityid.equals("TotalFreeDiskUtilMB")) id = 1982;
	                    if(entityid.equals("TotalFreeDiskUtil")) id = 1983;

	                    if(entityid.equals("PhysicalMemUtilization")) id = 1972;
	                    if(entityid.equals("VirtualMemUtilization")) id = 1973;
	                    if(entityid.equals("DiskUtil")) id = 711;
	                    if(entityid.equals("jobsPerMin")) id = 1974;
	                    if(entityid.equals("jobsPer15Min")) id = 1975;
	                    if(entityid.equals("jobsPer5Min")) id = 1976;

	                    if(entityid.equals("CPUUtilization")) id = 1977;

	                    if(entityid.equals("Availability")) id = 1970;
	                    if(entityid.equals("Health")) id = 1971;
	                    if(entityid.equals("Response Time")) id = 1978;
	                    if(entityid.equals("Free Physical Memory")) id = 1979;
                }
                // Same layout, with ids in 1930 to 1943.
                if(type.equals("Windows 7"))
                {
                		if(entityid.equals("TotalDiskUtilMB")) id = 1940;
	                    if(entityid.equals("TotalDiskUtil")) id = 1941;
	                    if(entityid.equals("TotalFreeDiskUtilMB")) id = 1942;
	                    if(entityid.equals("TotalFreeDiskUtil")) id = 1943;

	                    if(entityid.equals("PhysicalMemUtilization")) id = 1932;
	                    if(entityid.equals("VirtualMemUtilization")) id = 1933;
	                    if(entityid.equals("DiskUtil")) id = 711;
	                    if(entityid.equals("jobsPerMin")) id = 1934;
	                    if(entityid.equals("jobsPer15Min")) id = 1935;
	                    if(entityid.equals("jobsPer5Min")) id = 1936;

	                    if(entityid.equals("CPUUtilization")) id = 1937;

	                    if(entityid.equals("Availability")) id = 1930;
	                    if(entityid.equals("Health")) id = 1931;
	                    if(entityid.equals("Response Time")) id = 1938;
	                    if(entityid.equals("Free Physical Memory")) id = 1939;
                }
                // Same layout, with ids in 1950 to 1963.
                if(type.equals("Windows Vista"))
                {
                		if(entityid.equals("TotalDiskUtilMB")) id = 1960;
	                    if(entityid.equals("TotalDiskUtil")) id = 1961;
	                    if(entityid.equals("TotalFreeDiskUtilMB")) id = 1962;
	                    if(entityid.equals("TotalFreeDiskUtil")) id = 1963;

	                    if(entityid.equals("PhysicalMemUtilization")) id = 1952;
	                    if(entityid.equals("VirtualMemUtilization")) id = 1953;
	                    if(entityid.equals("DiskUtil")) id = 711;
	                    if(entityid.equals("jobsPerMin")) id = 1954;
	                    if(entityid.equals("jobsPer15Min")) id = 1955;
	                    if(entityid.equals("jobsPer5Min")) id = 1956;

	                    if(entityid.equals("CPUUtilization")) id = 1957;

	                    if(entityid.equals("Availability")) id = 1950;
	                    if(entityid.equals("Health")) id = 1951;
	                    if(entityid.equals("Response Time")) id = 1958;
	                    if(entityid.equals("Free Physical Memory")) id = 1959;
                }
                // The WindowsNT type string has no space, unlike the other Windows types, so it
                // must be passed exactly as "WindowsNT". Its ids lie in 800 to 812.
                if(type.equals("WindowsNT"))
                {
                		if(entityid.equals("TotalDiskUtilMB")) id = 809;
                        if(entityid.equals("TotalDiskUtil")) id = 810;
                        if(entityid.equals("TotalFreeDiskUtilMB")) id = 811;
                        if(entityid.equals("TotalFreeDiskUtil")) id = 812;

                        if(entityid.equals("PhysicalMemUtilization")) id = 803;
                        if(entityid.equals("VirtualMemUtilization")) id = 804;
                        if(entityid.equals("DiskUtil")) id = 711;
                        if(entityid.equals("jobsPerMin")) id = 804;
                        if(entityid.equals("jobsPer15Min")) id = 805;
                        if(entityid.equals("jobsPer5Min")) id = 806;

                        if(entityid.equals("CPUUtilization")) id = 807;

                        if(entityid.equals("Availability")) id = 800;
                        if(entityid.equals("Health")) id = 801;
                        if(entityid.equals("Response Time")) id = 805;
                        if(entityid.equals("Free Physical Memory")) id = 808;
                }
                // A plain node has only Availability, Health and Response Time. Other names return
                // -1 unless they are one of the four generic disk names set before the type
                // checks.
                if(type.equals("Node"))
                {
                        if(entityid.equals("Availability")) id = 750;
                        if(entityid.equals("Health")) id = 751;
                        if(entityid.equals("Response Time")) id = 752;
                }
                // The SnmpNode block has the same three names as Node, with ids 1600 to 1602.
                if(type.equals("SnmpNode"))
                {

                        if(entityid.equals("Availability")) id = 1600;
                        if(entityid.equals("Health")) id = 1601;
                        if(entityid.equals("Response Time")) id = 1602;
                }


                // At this point id holds the last table value that matched, or -1. A cache hit
                // never reaches here, because it returned earlier.
                return id;
        }


}
