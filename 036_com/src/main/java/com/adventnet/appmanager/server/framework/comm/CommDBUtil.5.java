/*
 * Builds SQL select statements that pick rows added or changed after a given id or time, and hands
 * each one, with the caller's Writer, to a writeSQL overload that emits that table's data. Results
 * that may be large are paged at 200000 rows: a count query runs first, then the first page is
 * built with getTopNValues and each later page with getInBetweenValues. Every bound taken from a
 * parameter passes through numericValue before it is concatenated into SQL. The report-table
 * methods also write CREATE TABLE statements for tables missing from the caller's list, ahead of
 * that table's rows. All methods are static and keep no fields, so they share state only through
 * the Writer and the database.
 */
package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class CommDBUtil {

    /**
     * When neither tempSynchReportsNow nor newlyAdded is set, one unpaged query is written for
     * rows whose RELATIONSHIPID exceeds resID, and alottedRangeForThisMAS is ignored; otherwise
     * the paged branch runs. Both paths select only mappings whose parent is a managed object of a
     * type in Constants.resourceTypes or of type HAI.
     */
    public static void synchAMMOParentChildMapper(Writer writer , String resID  , boolean tempSynchReportsNow , String alottedRangeForThisMAS, boolean newlyAdded ) throws Exception{ 
      System.out.println("the resid:"+resID);
      String sql = null;
      if(!tempSynchReportsNow && !newlyAdded){
      // Normalises the id before it goes into the SQL text, e.g. " 0150" becomes "150"; a
      // non-numeric value throws NumberFormatException before any query runs.
      resID = numericValue(resID);
      sql = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>" +resID+" AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+ " or  AM_ManagedObject.TYPE='HAI')";
      System.out.println("the am_parentchildmapper query:"+sql);
      writeSQL(sql,writer,false,false,true,0,"AM_PARENTCHILDMAPPER");
      }else{
    	  try{
    		  resID = numericValue(resID);
    		  // This bound is normalised only in this branch because only this branch uses it; a
    		  // null value fails here through trim().
    		  alottedRangeForThisMAS = numericValue(alottedRangeForThisMAS);
    		  String selectQuery = "select count(*) as COUNT from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>"+resID+" AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+ " or  AM_ManagedObject.TYPE='HAI')";
    		  System.out.println("the selectQuery:"+selectQuery);
    		  int totalCount =0;     
			  ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
			  // If the count query returns no row, totalCount stays 0, the loop below never runs
			  // and nothing is written.
			  if(rs.next())
			   totalCount = rs.getInt("COUNT");                       
    		  AMConnectionPool.closeStatement(rs);
    		  int previousCount=0;
    		  int limitCount=200000;
    		  int temp=0;
    		  System.out.println("the previousCount:"+previousCount);
    		  System.out.println("the totalCount:"+totalCount);
    		  // Same paging scheme as synchAMMOData. The count uses resID, but the row queries
    		  // filter on alottedRangeForThisMAS, so the number of passes follows the first bound.
    		  // Any exception in this branch is printed and then passed on, so the caller is
    		  // told.
    		  while(previousCount<totalCount){
	    			  // Worked trace for totalCount 450000: pass one writes the first page and
	    			  // sets previousCount to 200000; pass two has 250000 left, so it takes the
	    			  // else branch with (200000, 200000); pass three has 50000 left and passes
	    			  // (400000, 450000); previousCount then reaches 600000 and the loop ends.
	    			  if(temp == 0){
	    				  String sql1=null;
	    				  if(totalCount<limitCount){
	      		              sql1= "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>" +alottedRangeForThisMAS+" AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+ " or  AM_ManagedObject.TYPE='HAI')";	
	                          }else{
	      		              sql1= "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>" +alottedRangeForThisMAS+" AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+ " or  AM_ManagedObject.TYPE='HAI')";    		  
	      		              // Below 200000 rows the first query is written with no cap at all;
	      		              // at or above it, the cap is given as the string "200000".
	      		              sql1 = DBQueryUtil.getTopNValues(sql1, "200000");
	                          }
	                          writeSQL(sql1,writer,true,false,true, 0, "AM_PARENTCHILDMAPPER");    
	    				  temp=1;
	    				  previousCount = previousCount + limitCount;
	    				  continue;
	    			  }
	    			  String sql2=null;
	    			  // The third argument differs by branch: the remaining-rows case passes
	    			  // totalCount, the full-page case passes limitCount.
	    			  if(totalCount-previousCount<limitCount){
	    	    		  sql2= "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>" +alottedRangeForThisMAS+" AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+ " or  AM_ManagedObject.TYPE='HAI')";	        				  
	    			      sql2 = DBQueryUtil.getInBetweenValues(sql2, previousCount, totalCount,"AM_PARENTCHILDMAPPER.RELATIONSHIPID");
	    			  }else{
	    	    		  sql2= "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>" +alottedRangeForThisMAS+" AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+ " or  AM_ManagedObject.TYPE='HAI')";	          
	    			      sql2 = DBQueryUtil.getInBetweenValues(sql2, previousCount, limitCount,"AM_PARENTCHILDMAPPER.RELATIONSHIPID");
	    			  }
	    				  writeSQL(sql2,writer,true,false,true, 0, "AM_PARENTCHILDMAPPER");   				  
	    				  previousCount = previousCount + limitCount;
    			  }
    		  } catch(Exception e) {
    		      e.printStackTrace();
    		      throw e;
    		  }
      }

    }

    public static void synchRCA(Writer writer , String resID , boolean tempSynchReportsNow, String alottedRangeForThisMAS,boolean newlyAdded) throws Exception{       
          String sql=null;
          if(tempSynchReportsNow || newlyAdded){
           // In the sync-now or newly-added case the child bound comes from alottedRangeForThisMAS
           // and the flagged writeSQL overload is used; otherwise the bound is resID and the
           // three-argument overload is used.
           sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID < 9 AND CHILDRESOURCEID > "+numericValue(alottedRangeForThisMAS);
           writeSQL(sql,writer,true, false, false, 0 ,"AM_RCAMAPPER");	
           
          }else{
          sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID < 9 AND CHILDRESOURCEID > "+numericValue(resID);
          writeSQL(sql,writer, "AM_RCAMAPPER");
          }
          
          
          // The four fixed queries below run whatever the flags are, each selecting a pair of
          // PARENT_RESOURCEATTRIBUTEMAPPERID values and passing its own integer (8, 7, 9, 10) to
          // writeSQL.
          sql="select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(7080,7081)";
          writeSQL(sql,writer,true, false, false, 8 ,"AM_RCAMAPPER");
          
          sql="select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(7070,7071)";
          writeSQL(sql,writer,true, false, false, 7 ,"AM_RCAMAPPER");  
          
          sql="select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(3700,3701)";
          writeSQL(sql,writer,true, false, false, 9 ,"AM_RCAMAPPER");
          
          sql="select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(7053,7052)";
          writeSQL(sql,writer,true, false, false, 10 ,"AM_RCAMAPPER");
          
    }
    
    /**
     * Unlike the other paged methods, nothing here catches exceptions, so a failing count or page
     * query propagates to the caller and stops the remaining pages.
     */
    public static void synchAMMOData(Writer writer, String latestCollectionTime) throws Exception {      
        latestCollectionTime = numericValue(latestCollectionTime);
        String selectQuery = "select count(*) as COUNT from AM_ManagedObjectData where COLLECTIONTIME >"+ latestCollectionTime;
		int totalCount =0;
		ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
		if (rs.next())
			totalCount = rs.getInt("COUNT");
		AMConnectionPool.closeStatement(rs);

		int previousCount = 0;
		int limitCount = 200000;
		int temp = 0;
		while (previousCount < totalCount) {
			if (temp == 0) {
				String sql = null;
				if (totalCount < limitCount) {
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" +latestCollectionTime;
                    // Under the limit the first page is capped at exactly totalCount through the
                    // int overload, so when totalCount is 0 this line is never reached.
                    sql = DBQueryUtil.getTopNValues(sql, totalCount);
				} else {
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" +latestCollectionTime;
                    sql = DBQueryUtil.getTopNValues(sql, "200000");
				}
				writeSQL(sql, writer, "AM_ManagedObjectData");
				temp = 1;
				previousCount = previousCount + limitCount;
				continue;
			}
			String sql = null;
			// Same paging as synchAMMOParentChildMapper, with COLLECTIONTIME as the column given
			// to getInBetweenValues; e.g. totalCount 200000 gives one capped page, after which
			// previousCount equals totalCount and the loop stops.
			if (totalCount - previousCount < limitCount) {
				sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+ latestCollectionTime;
                sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount,"COLLECTIONTIME");
			} else {
				sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+ latestCollectionTime;
                sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount,"COLLECTIONTIME");
			}
			writeSQL(sql, writer, "AM_ManagedObjectData");
			previousCount = previousCount + limitCount;
		 }
    }

    
    /***
     * This method is used to synch the it360 table DiagnosticsAnnotation
     * @param sw writer in which sql query needs to be written
     * @param time time stamp in UTC
     */
    private static void synchIT360DiagnosticsAnnotation(Writer sw, String time) throws Exception{
      // TIME uses >=, so rows at exactly the given instant are included, unlike the strict >
      // bounds in the other methods; ID is also bounded from below by Constants.RANGE.
      String sql = "select * from DiagnosticsAnnotation where TIME >="+numericValue(time)+" and ID >= "+com.adventnet.appmanager.server.framework.comm.Constants.RANGE;
      writeSQL(sql, sw, true, false, false, 0, "DiagnosticsAnnotation");
    }

    /***
     * This method is used to synch the it360 table DiagnosticsEvent
     * @param sw writer in which sql query needs to be written
     * @param time time stamp in UTC
     */
    private static void synchIT360DiagnosticsEvent(Writer sw, String time) throws Exception{
      // Same inclusive TIME bound and RANGE id bound as the annotation query.
      String sql = "select * from DiagnosticsEvent where TIME >="+numericValue(time)+" and ID >= "+com.adventnet.appmanager.server.framework.comm.Constants.RANGE;
      writeSQL(sql, sw, true, false, false, 0, "DiagnosticsEvent");
    }


    /***
     * This method is used to synch the it360 table DiagnosticsAlert
     * @param sw writer in which sql query needs to be written
     * @param time time stamp in UTC
     */
    private static void synchIT360DiagnosticsAlert(Writer sw, String time) throws Exception{
      // Same inclusive TIME bound and RANGE id bound as the annotation query.
      String sql = "select * from DiagnosticsAlert where TIME >="+numericValue(time)+" and ID >= "+com.adventnet.appmanager.server.framework.comm.Constants.RANGE;
      writeSQL(sql, sw, true, false, false, 0, "DiagnosticsAlert");
    }
    
    /**
     * Works in two phases: first it reads the names of archived tables and counts each one's rows
     * newer than lastArchivedTime, then, after that cursor is closed, it writes optional DDL plus
     * paged rows for each table in the order collected.
     */
    public static void synchReportsTableData(Writer writer, String lastArchivedTime, List admintableList) throws Exception {
    	
        Hashtable table = new Hashtable();
        ArrayList<String> tableList = new ArrayList<String>();
        lastArchivedTime = numericValue(lastArchivedTime);
        String sql ="select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
        ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
        try {
        while(rs.next()){
            String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
            // AM_MinMaxAvgData is never counted or written by this method.
            if(!tableName.equals("AM_MinMaxAvgData")){
             try {  
               String selectQuery = "select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+ lastArchivedTime;
               int totalCount=0;
               ResultSet rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
                
                // With no count row the table gets no map entry, yet it is still added to
                // tableList and later treated as having 0 rows.
                if(rs1.next()){
                 totalCount = rs1.getInt("COUNT");
                 table.put(tableName, totalCount);
            }
                AMConnectionPool.closeStatement(rs1);
                // Reached only if the count query succeeded; a table whose count throws is printed
                // as missing and skipped in the second phase.
                tableList.add(tableName);
            } catch(Exception e){
                System.out.println("Enterprise :  Table "+tableName+" doen't Exist");
            }
        }
        }
        } finally {
            // The name cursor is closed here even when reading it fails, and an exception from it
            // propagates before any table is written.
            AMConnectionPool.closeStatement(rs);
        }
        for(String tableName : tableList){
            int totalCount = 0;
            // The raw Hashtable holds autoboxed Integer counts, so the cast back is needed; a
            // missing entry leaves the count at 0.
            if(table.get(tableName) != null){
                totalCount = ((Integer)table.get(tableName)).intValue();
            }
            try {
                // The name is lowercased before the lookup, so only lowercase entries in
                // admintableList can match.
                if(!admintableList.contains(tableName.toLowerCase())){
                    // The DDL is written to the same writer ahead of this table's rows; a failure
                    // here is logged and the rows are still written.
                    String query = "create table " +tableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
                    writer.write(query);
                    System.out.println("CREATING NEW TABLE "+tableName);
                }
            }catch(Exception exc){
                AMLog.fatal("Table creation failed for table "+tableName+" with msg "+exc.getMessage());
                exc.printStackTrace();
            }
            int previousCount=0;
            int limitCount=200000;
            int temp=0;
            // Same 200000-row paging as synchAMMOData, keyed on ARCHIVEDTIME; exceptions from
            // writeSQL here are not caught and end the whole method.
            while (previousCount<totalCount){
                if(temp == 0){
                    String selectSql = null;
                    if(totalCount<limitCount){
                        selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+ lastArchivedTime;   
                        selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
                    }else{
                        selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+ lastArchivedTime;   
                        selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
                    }
                    writeSQL(selectSql,writer,tableName);
                    temp=1;
                    previousCount = previousCount + limitCount;
                    continue;
                }
                String selectSql = null;
                if(totalCount-previousCount < limitCount){	
                    selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+ lastArchivedTime;
                    selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, totalCount,"ARCHIVEDTIME");                
                }else{
                    selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+ lastArchivedTime;                    
                    selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, limitCount,"ARCHIVEDTIME");
                }                                               
                writeSQL(selectSql,writer,tableName);                                
                previousCount = previousCount + limitCount;
            }
        }
        
    }  
    
    /**
     * Daily variant of synchReportsTableData: the window comes from getOneDayTimeInterval rather
     * than from a parameter, only duration=2 rows are counted and selected, and failures are
     * logged and swallowed rather than thrown.
     */
    private static void sychDailyReportsTableData(Writer sw, String lastArchivedTime,List admintableList){
       	
        Properties oneDayTimeInterval =  getOneDayTimeInterval();
        String startTime = oneDayTimeInterval.getProperty("startTime") ;
        String endTime = oneDayTimeInterval.getProperty("endTime") ;
        // Both properties are parsed as longs for this log line, so a missing or non-numeric value
        // throws NumberFormatException before any query runs.
        AMLog.debug("Inside Synch Daily Report=======>StartTime====>"+new Date(Long.parseLong(startTime))+"EndTime====>"+new Date(Long.parseLong(endTime)));
        Hashtable table = new Hashtable();
        ArrayList<String> tableList = new ArrayList<String>();
        String sql="select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
        ResultSet rs=null;
        try{
        	rs = AMConnectionPool.executeQueryStmt(sql);
        	while(rs.next()){
        		String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
        		if(!tableName.equals("AM_MinMaxAvgData")){
        			ResultSet rs1 = null;
        			try{
        				// Both window bounds are strict, so rows at exactly startTime or endTime
        				// are excluded from the count and from every page.
        				String selectQuery = "select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+ startTime +" and ARCHIVEDTIME <"+ endTime + " and duration=2";
        				int totalCount =0;
        				rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
        				if(rs1.next()){
        					totalCount = rs1.getInt("COUNT");
        					table.put(tableName, totalCount);
        				}
        				tableList.add(tableName);
        			} catch(Exception e){
        				AMLog.debug("Enterprise :  Table "+tableName+" doen't Exist");
        			}finally {
        				// The per-table cursor is closed in finally, so it is released whether the
        				// count succeeds or fails.
        				AMConnectionPool.closeStatement(rs1);
        			}
        		}
        	}
        }catch(SQLException e){
        	e.printStackTrace();
        }finally {
    		AMConnectionPool.closeStatement(rs);
    	}
        
        for(String tableName : tableList){
        	int totalCount = 0;
        	if(table.get(tableName) != null){
        		totalCount = ((Integer)table.get(tableName)).intValue();
        	}
        	try {
        		if(!admintableList.contains(tableName.toLowerCase())){
        			String query = "create table " +tableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
        			sw.write(query);
        			AMLog.debug("CREATING NEW TABLE "+tableName);
        		}
        	}catch(Exception exc){
        		AMLog.fatal("Table creation failed for table "+tableName+" with msg "+exc.getMessage());
        		exc.printStackTrace();
        	}
        	int previousCount=0;
        	int limitCount=200000;
        	int temp=0;
        	while (previousCount<totalCount){
    			String selectSql = null;
    			// Each pass only builds selectSql; the write happens once after the if-else, e.g.
    			// totalCount 250000 gives a capped first page and then one in-between page with
    			// (200000, 250000).
    			if(temp == 0){
    				if(totalCount<limitCount){
    					selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+ startTime +" and ARCHIVEDTIME <"+ endTime + " and duration=2";
    					selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);   
    				}else{
    					selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+ startTime +" and ARCHIVEDTIME <"+ endTime + " and duration=2";
    					selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");       
    				}
    				temp=1;
    				previousCount = previousCount + limitCount;
    			}else{
    				if(totalCount-previousCount < limitCount){	
    					selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+ startTime +" and ARCHIVEDTIME <"+ endTime + " and duration=2";
    					selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, totalCount,"ARCHIVEDTIME");                
    				}else{
    					selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+ startTime +" and ARCHIVEDTIME <"+ endTime + " and duration=2";                    
    					selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, limitCount,"ARCHIVEDTIME");
    				}                                               
    				previousCount = previousCount + limitCount;

    			}
        		if(selectSql!=null){
        			try {
        				AMLog.fatal("Daily Report Synch Query========>"+selectSql);
						// A failed page is printed and the loop moves on, so later pages and
						// tables are still attempted.
						writeSQL(selectSql,sw,tableName);
					} catch (Exception e) {
						e.printStackTrace();
					}
        		}
        	}

        }
        // Runs only after every table's pages have been handled, and the daily-report flag is
        // cleared only after that call returns.
        synchAMManagedObjectHistoryDataDaily(sw);
        EnterpriseUtil.setSynchDailyReport(false);
    }

    /**
     * Returns the decimal form of the parsed long, which drops surrounding spaces, leading zeros
     * and a leading plus sign ("+007" becomes "7"); null throws NullPointerException and
     * non-numeric text throws NumberFormatException.
     */
    private static String numericValue(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

}
