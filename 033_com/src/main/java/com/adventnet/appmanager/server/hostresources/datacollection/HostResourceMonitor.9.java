package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants
{
	private void cacheAttributeData(int resId, int attributeId, String data)
	{
		String attrDisplayName = null;
		String unitName =  null;
		// Only these attribute ids get a display name and a "%" unit, and every other id passes
		// nulls to the cache.
		if((attributeId == 1932) || (attributeId == 1972) || (attributeId == 702) || (attributeId == 40603) || (attributeId == 1202) || (attributeId == 1302) || (attributeId == 1652))
		{
			attrDisplayName = "Physical Memory Utilization";
			unitName = "%";
		}
		AMAttributesCache.setcustomMsgAttrValues(resId, attributeId, data, attrDisplayName, unitName);
	}
	private Properties getMacMemory(String meminfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (meminfo);
		// The presence of "wired)," selects the used/unused layout; any other text, including
		// null, goes to the active/inactive/wired/free layout.
		if((meminfo != null) && (meminfo.indexOf("wired),") != -1))
		{
			long used = 0;
			int usedColumn = getColumnForParsing (1, "used", v);
			if(usedColumn != -1)
			{
				// In this output the number comes before its label, so the value sits one column
				// to the left, e.g. "100M used, 400M unused." gives 100M used, 400M unused and 20%
				// usage.
				used = convertToBytes (getValueForLineToken (1, usedColumn - 1, v));
			}
			long unused = 0;
			int unusedCol = getColumnForParsing (1, "unused.", v);
			if(unusedCol != -1)
			{
				unused = convertToBytes (getValueForLineToken (1, unusedCol - 1, v));
			}
			if((used+unused) != 0)
			{
				long usePercentage = (used*100)/(used+unused);
				// Clamped so the stored percentage never exceeds 100.
				if(usePercentage > 100) {
					usePercentage = 100;
				}
				toreturn.setProperty("used", String.valueOf(usePercentage));
			}
			long usedmb = used / (1024*1024);
			toreturn.setProperty ("usedmb", String.valueOf(usedmb));
			AMLog.serverOut("Class : HostResourceMonitor || method : getMacMemory || used : "+used+" unused : "+unused+" meminfo : "+meminfo);
		}
		else
		{
				long wired =0;
				int wiredcolumn = getColumnForParsing(1,"wired,",v);
				if (wiredcolumn != -1)
				{
					wired = convertToBytes (getValueForLineToken (1, wiredcolumn - 1, v));
				}
				long active = 0;
				int activecolumn =  getColumnForParsing (1,"active,", v);
				if (activecolumn != -1)
				{
					active = convertToBytes (getValueForLineToken (1, activecolumn - 1, v));
				}
				long inactive = 0;
				int inactivecol = getColumnForParsing (1,"inactive,", v);
				if (inactivecol != -1)
				{
					inactive = convertToBytes (getValueForLineToken (1, inactivecol - 1, v));
				}
				long free = 0;
				int freecol = getColumnForParsing (1,"free", v);
				if (freecol != -1)
				{
					free = convertToBytes (getValueForLineToken (1, freecol - 1, v));
				}
				// Wired memory is counted as free here, so active 300M, inactive 100M, wired 100M
				// and free 500M give 400 of 1000, which is 40%.
				long used = active + inactive;
				free = free + wired;
				
				if((used+free) != 0)
				{
					long use = (used*100)/(used+free);
					toreturn.setProperty("used", String.valueOf(use));
				}
				long usedmb = used / (1024*1024);
				toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		}
		return toreturn;
	}
	
	private Properties getOpenBSDMemory(String meminfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (meminfo);
		long free = 0;
		String used = "";
		long usedLong = 0;
		int totColumn = getColumnForParsing (1, "Free:", v);
		int totColumn1 = getColumnForParsing (1, "Real:", v);

		if(totColumn != -1)
		{
			// Here the value follows its label, so the next column is read, which is the reverse
			// of the Mac and FreeBSD parsers.
			free = convertToBytes (getValueForLineToken (1,totColumn + 1, v));
		}
		if(totColumn1 != -1)
		{
			used = getValueForLineToken(1,totColumn1 + 1, v);
			if(used.indexOf("/") != -1)
			{
				// Only the part after the "/" in the "Real:" value is used as the byte count.
				used = used.substring(used.indexOf("/")+1);
				usedLong = convertToBytes(used);
			}
		}
		long use = (100*usedLong)/(usedLong+free);
		long usedmb = use / (1024*1024);
		toreturn.setProperty ("used", String.valueOf(use));
		toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		return toreturn;
	}
	private Properties getFreeBSDMemory(String meminfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (meminfo);
		long active = 0;
		int activecolumn = getColumnForParsing (1,"Active,", v);
		if (activecolumn != -1)
		{
			active = convertToBytes (getValueForLineToken (1, activecolumn - 1, v));
		}
		long inactive = 0;
		int inactivecol = getColumnForParsing (1,"Inact,", v);
		if (inactivecol != -1)
		{
			inactive = convertToBytes (getValueForLineToken (1, inactivecol - 1, v));
		}
		long wired = 0;
		int wiredcol = getColumnForParsing (1,"Wired,", v);
		if (wiredcol != -1)
		{
			wired = convertToBytes (getValueForLineToken (1, wiredcol - 1, v));
		}
		long cache = 0;
		int cachcol = getColumnForParsing (1,"Cache,", v);
		if (cachcol != -1)
		{
			cache = convertToBytes (getValueForLineToken (1, cachcol - 1, v));
		}
		long buffer = 0;
		int buffercol = getColumnForParsing (1,"Buf,", v);
		if (buffercol != -1)
		{
			buffer = convertToBytes (getValueForLineToken (1, buffercol - 1, v));
		}
		long free = 0;
		// "Free" is tried before "Free," so the label is found with or without a trailing comma.
		int freecol = getColumnForParsing (1,"Free", v);
		if(freecol == -1)
		{
			freecol = getColumnForParsing (1,"Free,", v);
		}
		if (freecol != -1)
		{
			free = convertToBytes (getValueForLineToken (1, freecol - 1, v));
		}
		long used = 0;
		// This global setting decides whether wired memory counts as used or as free, which
		// changes the reported percentage.
		if(DBUtil.getGlobalConfigValueasBoolean("am.freebsd.memory.used.with.wired"))
		{
			used = active + inactive + wired;
		}
		else
		{
			used = active + inactive;
			free = free + wired;
		}
		long use = (used*100)/(used+free);
		toreturn.setProperty ("used", String.valueOf(use));
		long usedmb = used / (1024*1024);
		toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		AMLog.serverOut("HostResourceMonitor : getFreeBSDMemory() toreturn ==> "+toreturn);
		return toreturn;
	}
	private Properties getFreeBSDSwap(String swapinfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (swapinfo);
		long total = 0;
		int totalcol = getColumnForParsing (1,"Total,", v);
		if (totalcol != -1)
		{
			total = convertToBytes (getValueForLineToken (1, totalcol - 1, v));
		}
		long free = 0;
		int freecol = getColumnForParsing (1,"Free", v);
		if(freecol == -1)
		{
			freecol = getColumnForParsing (1,"Free,", v);
		}
		if (freecol != -1)
		{
			free = convertToBytes (getValueForLineToken (1, freecol - 1, v));
		}
		// A percentage is computed only when both the Total and Free labels are present. Otherwise
		// the value after the "/" of the "Swap:" token is stored as a byte count under "used", and
		// 0 is stored when it is absent.
		if((totalcol!= -1) && (freecol!= -1))
		{
			long use = (((total - free)*100)/total);
			toreturn.setProperty ("used", String.valueOf(use));
			long usedmb = use / (1024*1024);
			toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		}
		else
		{
			int swapCol = getColumnForParsing(1,"Swap:", v);
			long swapVal = 0;
			long swapValmb = 0;
			if(swapCol != -1)
			{
				String swap = getValueForLineToken(1,swapCol+1,v);
				if(swap.indexOf("/") != -1)
				{
					swap = swap.substring(swap.indexOf("/")+1);
					swapVal = convertToBytes(swap);
					swapValmb = swapVal / (1024*1024);
				}
			}
			toreturn.setProperty ("used", String.valueOf(swapVal));
			toreturn.setProperty ("usedmb", String.valueOf(swapValmb));
		}
		return toreturn;
	}
private Properties getTru64Memory(String meminfo)
	{
		Properties toreturn = new Properties ();
		Vector v = new Vector ();
		v.add (meminfo);
		long used = 0;
		long usedmb = 0;
		int realcolumn = getColumnForParsing (1, "Real:", v);

		if(realcolumn != -1)
		{
			String mem = "";
			String act = "";
			String tot = "";
			mem = getValueForLineToken(1,realcolumn + 1,v);
			// The "Real:" value is expected as "active/total". Any other shape leaves both parts
			// empty.
			StringTokenizer st = new StringTokenizer(mem,"/");
			if(st.countTokens() == 2)
			{
				act = st.nextToken(); // active memory.
				tot = st.nextToken(); // total memory.
			}
			usedmb = (convertToBytes(act))/(1024 * 1024);
			used = (100*(convertToBytes(act)))/convertToBytes(tot);
		}
		toreturn.setProperty ("used", String.valueOf(used));
		toreturn.setProperty ("usedmb", String.valueOf(usedmb));
		return toreturn;
	}
	/**
	 * Parses a size that is either a plain byte count or a number with a G, K or M suffix in
	 * powers of 1024, e.g. "2G" gives 2147483648 and "512K" gives 524288. A suffixed value that
	 * still fails to parse gives -1, and a value with no recognised suffix gives 0.
	 */
	private long convertToBytes(String value)
	{
		long toreturn = 0;
		try
		{
			toreturn = Long.parseLong (value);
			return toreturn;
		}
		catch(Exception e)
		{
			// not a plain number, check for a unit suffix
			if(value.endsWith("G"))
			{
				String temp = value.substring(0, value.indexOf("G"));
				try
				{
					toreturn = Long.parseLong (temp);
					toreturn = toreturn * 1024 * 1024 * 1024;
					return toreturn;
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
					return -1;
				}
			}
			else if(value.endsWith("K"))
			{
				String temp = value.substring(0, value.indexOf("K"));
				try
				{
					toreturn = Long.parseLong (temp);
					toreturn = toreturn * 1024 ;
					return toreturn;
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
					return -1;
				}
			}
			else if(value.endsWith("M"))
			{
				String temp = value.substring(0, value.indexOf("M"));
				try
				{
					try
					{
						toreturn = Long.parseLong (temp);
					}
					catch(Exception e2)
					{
						// For M only, a decimal value such as "1.5M" keeps just the integer part
						// before the dot, so it counts as 1M, which is 1048576 bytes.
						temp = value.substring(0, value.indexOf("."));
						toreturn = Long.parseLong (temp);
					}
					toreturn = toreturn * 1024 * 1024;
					return toreturn;
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
					return -1;
				}
			}
			else
			{
				// no recognised unit, so return 0
				return toreturn;
			}
		}
	}
	/**
	 * Returns the 1-based number of the first line whose first token equals match, or -1.
	 */
	private int getLineNumber(Vector stream, String match)
	{
		int linenumber = -1;
		int size = stream.size();
		if(stream.size() == 0)
		{
			return linenumber;
		}
		for (int i = 0; i < size; i++)
		{
			String fromOutput = (String) stream.elementAt (i);
			StringTokenizer outTok = new StringTokenizer (fromOutput);
			int tokens = outTok.countTokens(); 
			if(tokens > 0)
			{
				String temp = outTok.nextToken();
				if(temp.equals(match))
				{
					return (i+1);
				}
			}
		}
		return linenumber;
	}
	/**
	 * Returns true only when the first line does not contain match. An empty or null output, or
	 * any exception, gives false.
	 */
	private boolean isLatestLinuxVersion(Vector output, String match)
	{
		try
		{
			if (output == null || output.size() == 0)
			{
				AMLog.serverOut("isLatestLinuxVersion :: setting output is zero ");
				return false;
			}
			String fromOutput = (String) output.elementAt(0);

			if (fromOutput.indexOf(match) != -1)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			AMLog.serverErr("Exception while setting latestLinuxVersion "+ex);
			ex.printStackTrace();
		}
		return false;
	}
	
	// Returns the 1-based number of the first line containing match anywhere, or -1
	private int getLineNumber1(Vector stream, String match)
	{
		int linenumber = -1;
		int size = stream.size();
		if(stream.size() == 0)
		{
			return linenumber;
		}
		for (int i = 0; i < size; i++)
		{
			String fromOutput = (String) stream.elementAt (i);
			if(fromOutput.indexOf(match) != -1)
			{
				return (i+1);
			}
		}
		return linenumber;
	}
	/**
	 * Returns the 1-based number of the first line holding a whitespace token equal to field, or
	 * -1 for a null or empty stream.
	 */
	private int getFieldLineNumber(Vector stream, String field)
	{
		int linenumber = -1;
		if(stream == null || stream.size()==0){
				return linenumber;				
		}
	    boolean flag = false;
		for (int i = 0; i < stream.size(); i++)
		{
			String fromOutput = (String) stream.elementAt (i);
		    StringTokenizer outTok = new StringTokenizer (fromOutput);
			while(outTok.hasMoreTokens())
			{
			    String temp = outTok.nextToken();
			    if(temp.equals(field))
				{
				    linenumber=(i+1);
					flag=true;
					break;
				}
			}
			if(flag)
				break;
		}
		return linenumber;
	}
	private int getColumnForParsing (int lineNumber, String colname, Vector stream){
		
		return getColumnForParsing (lineNumber, colname, stream, null, 1);
	}
	
	private int getColumnForParsing (int lineNumber, String colname, Vector stream, int matchingCount){
		
		return getColumnForParsing (lineNumber, colname, stream, null, matchingCount);
	}
	
	private int getColumnForParsing (int lineNumber, String colname, Vector stream, String appendStr)
	{

		return getColumnForParsing(lineNumber, colname, stream, appendStr, 1);
	}
	
	/**
	 * Both lineNumber and the returned column are 1-based. Returns the column of the
	 * matchingCount-th whitespace token equal to colname, or to colname+appendStr when appendStr
	 * is set. Returns -1 if the line is absent or there are too few matches.
	 */
	private int getColumnForParsing (int lineNumber, String colname, Vector stream, String appendStr, int matchingCount)
	{
		String fromOutput = null;
		int noOfTimesMatched = 0;
		if (stream.size () >= lineNumber && lineNumber >= 0)
		{
			fromOutput = (String) stream.elementAt (lineNumber - 1);	//(lineNumber - 1); since the Vector contains the lines from 0 to <number of lines - 1>
		}
		else
		{
			ApplnLogManager.APPLNERR.fail (ApplnMonitorUtil.getString ("HR Line less  ") + stream.size () + " < " + lineNumber + ApplnMonitorUtil.getString (" for "), null);
			return -1;
		}
		StringTokenizer outTok = new StringTokenizer (fromOutput);
		boolean columnexists = false;
		int i = 0, tokens = outTok.countTokens ();
		for (i = 1; i <= tokens; i++)							//i<=tokens since the columns start from 1
		{
			String temp = outTok.nextToken ();
			if (temp.equals (colname)){
				++noOfTimesMatched;
				if(noOfTimesMatched == matchingCount){
					columnexists = true;
					break;
				}
			}
			if (appendStr != null)
			{
				if (temp.equals (colname + appendStr))
				{
					++noOfTimesMatched;
					if(noOfTimesMatched == matchingCount){
						columnexists = true;
						break;
					}
				}
			}
		}

		if (columnexists)
		{
			return i;
		}
		else
		{
			return -1;
		}
	}
// Overloaded method with default value 1 for driveType
	public int insertAMMO(String moname, int resourceId)
	{
		return insertAMMO(moname,resourceId,1);
	}
	public int insertAMMO (String moname, int resourceId, int driveType)
	{
		int id = -1;
		try
		{
			// A name already present in HostUtil returns its stored id without touching the
			// database.
			if((id = HostUtil.getResourceId(moname)) != -1)
				return id;
			// The entity is the text after the last ':', or the whole name when there is none.
			String entity = moname.substring(moname.lastIndexOf(":")+ 1);
			AMLog.serverOut("HOSTRESOURCES : insertAMMO Method : the expression values is ================>" + "For moname is ====>" + moname + "=========> entity====>" + entity);
			if (entity.startsWith("NetInterface") || (moname.indexOf(":NetInterface ") != -1))
			{
				id =  DataCollectionDBUtil.CheckandinsertAMMO (moname, "NetInterface", moname, resourceId, true, true);
			}
			else
			{
				if (entity.startsWith("Page Space"))
				{
					id =  DataCollectionDBUtil.CheckandinsertAMMO (moname, "Page Space", moname, resourceId, true, true);
				}
				else if( entity.startsWith("Disk IO Stats"))
				{
					id =  DataCollectionDBUtil.CheckandinsertAMMO (moname, "Disk IO Stats", moname, resourceId, true, true);
				}
				else
				{
					// Any name not matched as a net interface, page space or disk IO entry is
					// looked up and created as a Disk resource under resourceId.
					String qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE='Disk'";
					if (DBQueryUtil.getDBType ().equals ("mysql"))
					{
						// On MySQL the extra BINARY comparison makes the name match
						// case-sensitive, and the same name is bound to both placeholders.
						qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and binary AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE='Disk'";
					}
					PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
					ResultSet rs = null;
					try
					{
						ps.setString(1, moname);
						if (DBQueryUtil.getDBType ().equals ("mysql"))
						{
							ps.setString(2, moname);
						}
						rs = AMConnectionPool.executeQuery(ps);
						if(rs.next())
						{
							id = Integer.parseInt(rs.getString(1));
						}
						else
						{
							AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
							AMManagedObject ammo = new AMManagedObject();
							ammo.setRESOURCENAME(moname);
							ammo.setType("Disk");
							try{
								// For disk utilization names carrying a label, the display name
								// drops "Label:" and the two characters before it.
								if(moname.contains(":DiskUtilization-") && moname.contains("Label:")){
									moname = moname.substring(0,moname.indexOf("Label:")-2);
								}
							}
							catch(Exception e){
								e.printStackTrace();
							}
							ammo.setDISPLAYNAME(moname);
							ammo.setDESCRIPTION("Disk partition for Node is added");
							dao.create(ammo);
							id = ammo.getRESOURCEID();
							AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
							String resType = DBUtil.getResourceType(String.valueOf(resourceId));
							attributesAdder.addInterDependentAttributes(id, false, resType);
							DBUtil.insertParentChildMapper(resourceId,id);
							attributesAdder.addDependentAttributes(resourceId, id);

							// Record drive types 2 and 3 in AM_HOST_DRIVETYPE
							if(driveType == 2 || driveType == 3)
							{
								PreparedStatement ps1 = null;
								qry = "insert into AM_HOST_DRIVETYPE(HOSTID,DRIVEID,DRIVETYPE) values(?,?,?)";
								try
								{
									ps1 = AMConnectionPool.getPreparedStatement(qry);
									ps1.setInt(1,resourceId);
									ps1.setInt(2,id);
									ps1.setInt(3,driveType);
									AMConnectionPool.executeUpdateStmt(ps1);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
								finally
								{
									try
									{
										AMConnectionPool.closePreparedStatement(ps1);
									}
									catch(Exception ex)
									{
										ex.printStackTrace();
									}
								}
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
						}
						catch(Exception rsexc)
						{
							rsexc.printStackTrace();
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// An id of -1 from any failure is returned to the caller and never cached.
		if(id != -1)
		{
			HostUtil.setResourceId(moname,id);
		}
		return id;
	}
}
