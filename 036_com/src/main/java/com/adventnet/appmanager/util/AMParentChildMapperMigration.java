/*
 * Moves the AM_PARENTCHILDMAPPER table onto BIGINT ids and renumbers it, once per database, and
 * records completion in AM_GLOBALCONFIG. Loading the class creates the log file and reads the
 * completion flag into isUpgrade. startMigrationProcess then runs, in order, the MySQL column
 * alter, a copy of the table into AM_TEMP_PARENTCHILDMAPPER, a truncate, a renumbered copy back of
 * rows with PARENTID below 10000000, and the flag update. Each step writes progress into the
 * shared sbuf and reports failure through the shared stepFailed, and the run appends sbuf to the
 * log file at the end. migrateManagedServerParentChildTable is a separate path that moves
 * relationship ids into a range for each server.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class AMParentChildMapperMigration {


    private static boolean isLocalMysql = true;
    private static boolean isUpgrade = false;
    /**
     * Set by a failing step and reset to false at the start of each migration run;
     * startMigrationProcess reads it between steps so it can stop before rows are lost.
     */
    private static boolean stepFailed = false;
    private static String root_dir = System.getProperty("user.dir");

    private static Vector migratedAttributeIDS = new Vector();

    /**
     * The log directory is the part of user.dir before the first "working"; when the path has no
     * such part, split returns the whole path and the log goes into user.dir itself.
     */
    private static String[] dirs1 = root_dir.split("working");
    private static String work_dir1 = dirs1[0];
    private static String path1 = work_dir1 + "ParentChildMapperMigration";
    
    /**
     * Collects progress text from every step and is never cleared, so each startMigrationProcess
     * call writes everything gathered since the class was loaded.
     */
    public static StringBuffer sbuf = new StringBuffer();
    
    private static String outputfile = work_dir1+File.separator+"MigrationLogs.txt";

    private static File f = new File(outputfile);
    

    static {

    	
        // Runs once when the class loads: it creates the log file if absent, then reads the
        // completion flag, so isUpgrade reflects the database as it was when the class was first
        // used.
        try {

            if(!f.exists()){
                f.createNewFile();
            }

        }
        catch (Exception ex) {

            ex.printStackTrace();
        }

        needUpgrade();
    }

    /**
     * isUpgrade becomes true only when the ParentChildMapperMigration row exists and its Value
     * equals "true", ignoring case; a missing row, any other value or a query error leaves it
     * false, and the migration then runs.
     */
    public static void needUpgrade() {

        ResultSet rs = null;
        try {

        	rs = AMConnectionPool.executeQueryStmt("Select Value from AM_GLOBALCONFIG where Name='ParentChildMapperMigration'");
            if ((rs.next()) && ("true".equalsIgnoreCase(rs.getString("Value")))) {
                isUpgrade = true;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally{
        	if(rs != null){
        		try{
        			AMConnectionPool.closeStatement(rs);
        		}catch(Exception e){}
        	}
        }
        
    }


    /**
     * MySQL-only step that widens the three id columns to BIGINT in place; a failure sets
     * stepFailed, and the check after the dump step catches that too.
     */
    public static void alterParentChildMapper(){
    	
    	try {
    		sbuf.append("\n");
    		sbuf.append("Altering the parentchild mapper table.");
            
    		AMConnectionPool.executeUpdateStmt("Alter table AM_PARENTCHILDMAPPER Modify RELATIONSHIPID BIGINT,Modify PARENTID BIGINT,Modify CHILDID BIGINT");
            
    		sbuf.append("\n");
            sbuf.append("Finished Altering the parentchild mapper table.");
            sbuf.append("\n");
            
         }catch(Exception ex){
        	sbuf.append("\n");
            sbuf.append("Problem in Altering the  parentchild mapper table.");
            stepFailed = true;
            ex.printStackTrace();
        }
        
    }
    public static void createTempParentChildMapper(){
    	
    	
        try {
        	sbuf.append("\n");
        	sbuf.append("Creating the temp parentchild mapper table.");
        	String query = "create table AM_TEMP_PARENTCHILDMAPPER (RELATIONSHIPID BIGINT,PARENTID BIGINT,CHILDID BIGINT,PRIMARY KEY (RELATIONSHIPID),UNIQUE (PARENTID,CHILDID) )";
        	AMConnectionPool.executeUpdateStmt(query);
            sbuf.append("\n");
            sbuf.append("Finished Creating the temp parentchild mapper table.");
             
         }catch(Exception ex){
        	
            sbuf.append("\n");
            sbuf.append("Problem in  Creating the temp parentchild mapper table.");
            ex.printStackTrace();
     
    
        }
        
    }
    
    /**
     * Copies the live table into AM_TEMP_PARENTCHILDMAPPER, using CREATE TABLE ... SELECT on MySQL
     * and SELECT ... INTO elsewhere; both forms create the table, so the step fails if a table of
     * that name already exists.
     */
    public static void dumpParentChildMapper(){
    	
        try {
        	sbuf.append("\n");
        	sbuf.append("Dump the  parentchild mapper table.");
        	
    		sbuf.append("\n");
    		sbuf.append("Taking the Admin server rows from the  parentchild mapper table.");
            
    		String query = null;
    		if ((System.getProperty("am.dbserver.type") != null) && (System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql"))) {

    			query = "Create Table AM_TEMP_PARENTCHILDMAPPER select * from AM_PARENTCHILDMAPPER";
            }else{
      
            	query = "Select * into AM_TEMP_PARENTCHILDMAPPER from AM_PARENTCHILDMAPPER";
            }
    		AMConnectionPool.executeUpdateStmt(query);
            
    		sbuf.append("\n");
            sbuf.append("Finished Taking the Admin server rows from the  parentchild mapper table.");
            sbuf.append("\n");
            sbuf.append("Finished Dump the  parentchild mapper table.");
            
        }catch(Exception ex){
        	
            sbuf.append("\n");
            sbuf.append("Problem in  Dump the  parentchild mapper table.");
            stepFailed = true;
            ex.printStackTrace();
     
    
        }
        
    }

    /**
     * Empties the live table; this runs only after a successful dump, because the temp table is
     * then the only copy of the rows.
     */
    public static void truncateParentChildMapper(){
    	
        try {
        	sbuf.append("\n");
        	sbuf.append("Truncate the  parentchild mapper table.");
    		AMConnectionPool.executeUpdateStmt("Truncate table AM_PARENTCHILDMAPPER");
            sbuf.append("\n");
            sbuf.append("Finished Truncating the  parentchild mapper table.");
              
         }catch(Exception ex){
        	
            sbuf.append("\n");
            sbuf.append("Problem in Truncating the  parentchild mapper table.");
            stepFailed = true;
            ex.printStackTrace();
     
    
        }
        
    }
    
    public static void copyDataFromTempTable(){
    	
    	ResultSet rs = null;
        try {
        	sbuf.append("\n");
        	sbuf.append("Started copying from the temp table to the  parentchild mapper table.");
    		sbuf.append("\n");
    		sbuf.append("Taking the Admin server rows from the  temp table ");
            
    		// Only rows with PARENTID below 10000000 are brought back; the rest remain only in the
    		// temp table.
    		String query = "select * from AM_TEMP_PARENTCHILDMAPPER where PARENTID<10000000";
    		rs = AMConnectionPool.executeQueryStmt(query);
    		
    		sbuf.append("\n");
    		sbuf.append("Finished Taking the Admin server rows from the temp table  ");
    		
    		sbuf.append("\n");
    		sbuf.append("Started inserting the Admin server rows to the   parentchild mapper table.");
    		
    		// RELATIONSHIPID is renumbered from 1 in result order, so old ids are not kept; three
    		// matching rows, for example, come back with ids 1, 2 and 3 whatever ids they had
    		// before.
    		int i = 1;
    		while(rs.next()){
    		
    			// Each row is inserted by its own statement, with the PARENTID and CHILDID text
    			// spliced in as read; a failure partway through keeps the rows inserted so far and
    			// sets stepFailed.
    			AMConnectionPool.executeUpdateStmt("insert into AM_PARENTCHILDMAPPER values("+i+","+rs.getString("PARENTID")+","+rs.getString("CHILDID")+")");
    			i++;
    			
    		}
    		
    		sbuf.append("\n");
    		sbuf.append("Finished inserting the Admin server rows to the   parentchild mapper table.");
    		
    		sbuf.append("\n");
    		sbuf.append("Finshed copying from the temp table to the  parentchild mapper table.");
    		
        }catch(Exception ex){
        	sbuf.append("\n");
            sbuf.append("Problem in copying from the temp table to the  parentchild mapper table.");
            stepFailed = true;
            ex.printStackTrace();
    
        }finally{
        	if(rs != null){
        		try{AMConnectionPool.closeStatement(rs);}catch(Exception e){}
        	}
        }
        
    }
    
    /**
     * A failure here is logged to sbuf but does not set stepFailed.
     */
    public static void dropTempTable(){
    	
        try {
        	sbuf.append("\n");
        	sbuf.append("Started droping  the temp table .");
        	
    		AMConnectionPool.executeUpdateStmt("Drop table AM_TEMP_PARENTCHILDMAPPER");
            sbuf.append("\n");
            sbuf.append("Finished droping  the temp table .");
        }catch(Exception ex){
        	sbuf.append("\n");
            sbuf.append("Problem in droping  the temp table .");
            ex.printStackTrace();
    
        }
        
    }
   
    /**
     * Upserts the completion flag by checking for an existing row and then updating or inserting;
     * a failure is logged but does not set stepFailed, so the run still reports completion while
     * the flag stays unset.
     */
    public static void updateMigrationStatusInDB(){
    	
    	ResultSet rs = null;
        try {
        	sbuf.append("\n");
        	sbuf.append("Started updating  the globalconfig  table about migration .");
        	
        	rs = AMConnectionPool.executeQueryStmt("Select Value from AM_GLOBALCONFIG where Name='ParentChildMapperMigration'");
        	if(rs.next()){
        	AMConnectionPool.executeUpdateStmt("update AM_GLOBALCONFIG SET value='true' " +
    				"where Name='ParentChildMapperMigration'");
        	}else{
        		AMConnectionPool.executeUpdateStmt("Insert into AM_GLOBALCONFIG values('ParentChildMapperMigration','true')");
        	}
        	sbuf.append("\n");
        	sbuf.append("Finished updating  the globalconfig  table about migration  .");
        }catch(Exception ex){
        	
            sbuf.append("\n");
            sbuf.append("Problem in updating  the globalconfig  table about migration  .");
            ex.printStackTrace();
     
    
        }finally{
        	if(rs != null){
        		try{AMConnectionPool.closeStatement(rs);}catch(Exception e){}
        	}
        }
        
    }
     
    
    /**
     * Raises every RELATIONSHIPID below 50000000 by the managed server index times 50000000, which
     * gives each server its own id range; index 3, for example, turns id 42 into 150000042.
     * Progress goes to standard output, not to sbuf.
     */
    public static void migrateManagedServerParentChildTable(){
    	
    	System.out.println("Started Migration Process of Parentchildmapper table in Managed server.");
    	ResultSet rs = null;
    	
        try {
        	int serverid = EnterpriseUtil.getManagedServerIndex();
    		// The product is computed in int arithmetic, so it stays exact only for indexes up to
    		// 42.
    		int minserverid = serverid*50000000;
    		AMConnectionPool.executeUpdateStmt("update AM_PARENTCHILDMAPPER SET RELATIONSHIPID=(RELATIONSHIPID+"+minserverid+") where RELATIONSHIPID<50000000");
    		// Only server index 1 checks for ids at or above 100000000 after the shift and folds
    		// them back below that bound.
    		if(serverid==1&&isInvalidEntryExist()){
    			removeInvalidEntries();
    		}
            System.out.println("Finished Migration Process of Parentchildmapper table in Managed server.");
             
         }catch(Exception ex){
        	
            System.out.println("Problem in Migration Process of Parentchildmapper table in Managed server.");
            ex.printStackTrace();
     
    
        }finally{
        	if(rs != null){
        		try{AMConnectionPool.closeStatement(rs);}catch(Exception e){}
        	}
        }
        
    }
    

	private static void removeInvalidEntries() {
		int maxId = -1;
		ResultSet maxIDset = null;
		try {
			// MAX over ids below 100000000; with no such row it yields SQL NULL, which getInt
			// reads as 0, so the -1 early return happens only when the query fails.
			maxIDset = AMConnectionPool.executeQueryStmt("select max(RELATIONSHIPID) as RELATIONSHIPID from AM_PARENTCHILDMAPPER where RELATIONSHIPID < 100000000");
			while (maxIDset.next()) {
				maxId = maxIDset.getInt("RELATIONSHIPID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(maxIDset);
		}
		
		if(maxId==-1){
			return;
		}
		maxId++;
		// Ids at or above 100000000 keep their remainder below 100000000 and are placed after the
		// current maximum; a maximum of 60000000 gives maxId 60000001, so id 100000005 becomes
		// 60000006.
		String removeInvalidEntryQuery = "Update AM_PARENTCHILDMAPPER SET RELATIONSHIPID=(RELATIONSHIPID%100000000+"+maxId+") where RELATIONSHIPID>=100000000";
		AMLog.debug("Migration Query=====>"+removeInvalidEntryQuery);
		try {
			AMConnectionPool.executeUpdateStmt(removeInvalidEntryQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports whether any row has RELATIONSHIPID at or above 100000000, fetching at most one row
	 * with LIMIT on MySQL or TOP otherwise; a query error counts as no such row.
	 */
	private static boolean isInvalidEntryExist() {
		ResultSet checkInvalidEntries = null;
		try{
			String query = "";
			if(System.getProperty("am.dbserver.type")!=null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql")){
				query = "select * from AM_PARENTCHILDMAPPER where RELATIONSHIPID>=100000000 limit 1";
			} else {
				query = "select TOP 1 * from AM_PARENTCHILDMAPPER where RELATIONSHIPID>=100000000";
			}
			checkInvalidEntries = AMConnectionPool.executeQueryStmt(query);
			if(checkInvalidEntries.next())
				return true;
			else
				return false;
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		} finally{
			AMConnectionPool.closeStatement(checkInvalidEntries);
		}
	}

	/**
	 * Runs the whole migration unless isUpgrade is set, and in either case the finally block
	 * appends sbuf to the log file, so failed runs are recorded too.
	 */
	public static void startMigrationProcess(){
    	     
         
		sbuf.append("\n");
		sbuf.append("Started Migration Process of Parentchildmapper table in Admin server.");
    
		
        try {

        	// Each step catches its own exceptions and sets stepFailed. A failure stops the run
        	// before the truncate and before the status update.
        	if(isUpgrade == false){
        		stepFailed = false;
        		
        		sbuf.append("\n");
				sbuf.append("Process started ........");
				
        		if((System.getProperty("am.dbserver.type") != null) && 
        				(System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql"))){
					sbuf.append("\n");
        			sbuf.append("1. Its Mysql so changing the column data type ........");
        			alterParentChildMapper();
        		}
        		
				sbuf.append("\n");
        		sbuf.append("2. Creating & dump entries to Temp Table ");
        		dumpParentChildMapper();
        		// Stops before the truncate when the alter or the dump failed, which leaves the
        		// live table untouched.
        		if(stepFailed){
        			throw new Exception("Dump of the parentchild mapper table did not complete.");
        		}
        		
				sbuf.append("\n");
				sbuf.append("3. Truncate ParentChild mapper table");
        		truncateParentChildMapper();
        		
				sbuf.append("\n");
				sbuf.append("4. Copy the admin server rows to the parentchildmapper table from the temp table");
        		copyDataFromTempTable();
        		
				sbuf.append("\n");
				sbuf.append("5. Update the globalconfig table about the migration.");
        		// Runs last and records the migration as done only when no earlier step failed.
        		// After this, needUpgrade at the next class load skips the migration.
        		if(stepFailed){
        			throw new Exception("A migration step did not complete.");
        		}
        		updateMigrationStatusInDB();
				sbuf.append("\n");
				sbuf.append("Process Completed ........");
        		
	
        		               			
        	}else{
     		sbuf.append("\n");
			sbuf.append("As the DB entry is true MIGRATION completed. Hence NO MIGRATION FOR AM_PRENTCHILDMAPPER TABLE");
        	}
        	
       		sbuf.append("\n");
    		sbuf.append("Finshed Migration Process of Parentchildmapper table in Admin server.");
    		
         }catch(Exception ex){
        	
        	    sbuf.append("\n");
                sbuf.append("Problem Migration Process of Parentchildmapper table in Admin server.");
                ex.printStackTrace();
         
		}finally{
			FileOutputStream fos = null;
		    try{
		    	// Appends to the log file instead of replacing it; the bytes use the platform
		    	// default charset.
		    	byte[] b = sbuf.toString().getBytes();
		    	fos = new FileOutputStream(f,true);
			    fos.write(b);
		    	
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    	
		    }finally{
		    	if(fos != null){
		    		try{
		    		fos.close();	
		    		}catch(Exception e){}
		    	}
		    }
		}
        
    }
    

    
    }
