/*
 * Adds and removes custom attribute ids in the archiver config table and sets or clears the
 * archiving and reports flags in AM_ATTRIBUTES_EXT. Each method first passes its ids to an
 * AMSecurityUtil parse call; if that call throws, the SQL, which concatenates the ids, is not run.
 * Changes to the ext table are also passed to EnterpriseUtil.addUpdateQueryToFile. Errors are
 * printed and never thrown.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.util.List;

public class ReportCustomAttributeUtil {
 
	public static void addToArchiverConfig(String attributeid){
		try{
			// The parse result is discarded. An exception from it skips the insert, and its trace
			// is printed.
			AMSecurityUtil.parseLongArray(attributeid);
			AMConnectionPool.executeUpdateStmt("insert into AM_ArchiverCAMConfig values ("+attributeid+")");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void addToArchiverConfig(List<String> attributeidsList){
		try{
			String attributeids = ReportDataUtilities.getCommaSeparatedIds(attributeidsList);
			// The whole list is checked first, so one failing id stops every insert; each id is
			// then inserted with its own statement.
			AMSecurityUtil.parseLongArray(attributeids);
			for(String attributeid:attributeidsList){
				addToArchiverConfig(attributeid);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void removeFromArchiverConfig(String attributeid){
		try{
			AMSecurityUtil.parseLong(attributeid);
			AMConnectionPool.executeUpdateStmt("delete from AM_ArchiverCAMConfig where ATTRIBUTEID = "+attributeid);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void removeFromArchiverConfig(List<String> attributeidsList){
		try{
			// Every id is checked before the single delete covering all of them.
			for(String attributeid:attributeidsList){
				AMSecurityUtil.parseLong(attributeid);
			}
			String attributeids = ReportDataUtilities.getCommaSeparatedIds(attributeidsList);
			AMConnectionPool.executeUpdateStmt("delete from AM_ArchiverCAMConfig where ATTRIBUTEID in "+attributeids);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void enableReportsInAttributesExt(String attributeids){
		try{
			AMSecurityUtil.parseLongArray(attributeids);
			String query = "update AM_ATTRIBUTES_EXT set ISARCHIVEING=1, REPORTS_ENABLED=1 where ATTRIBUTEID in ("+attributeids+")";
			AMConnectionPool.executeUpdateStmt(query);
			EnterpriseUtil.addUpdateQueryToFile(query);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * There is no check up front; each id is updated separately, so one failure does not stop the
	 * others.
	 */
	public static void enableReportsInAttributesExt(List<String> attributeidsList){
		for(String attributeid:attributeidsList){
			enableReportsInAttributesExt(attributeid);
		}
	}
	
	public static void disableReportsInAttributesExt(String attributeid){
		try{
			AMSecurityUtil.parseLong(attributeid);
			String query = "update AM_ATTRIBUTES_EXT set ISARCHIVEING=0, REPORTS_ENABLED=0 where ATTRIBUTEID = "+attributeid;
			AMConnectionPool.executeUpdateStmt(query);
			EnterpriseUtil.addUpdateQueryToFile(query);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void disableReportsInAttributesExt(List<String> attributeidsList){
		// Each id is checked and updated on its own, so a failing id is skipped while the rest are
		// still cleared.
		for(String attributeid:attributeidsList){
			disableReportsInAttributesExt(attributeid);
		}
	}
}
