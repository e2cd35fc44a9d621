/*
 * Cleans up and repairs rows in AM_MO_DowntimeData, where each row holds a resource's DOWNTIME and
 * UPTIME and a zero UPTIME is treated as a downtime still open. The public methods are independent
 * and each works directly on the table through AMConnectionPool. The delete-based methods read
 * rows with a query, queue one delete per bad row on a separate batch statement, and run the batch
 * once. checkFalseDowntime instead closes the latest open downtime using the newest matching Event
 * time, and reads the availability attribute through a static per-resource cache. Failures are
 * printed and never thrown to the caller.
 */
package com.adventnet.appmanager.server.datacorrection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class AMDataCorrectionUtil {
    
    /**
     * Cache from resource id (as text) to its availability attribute id, filled by
     * getAvailabilityAttribute and shared by all callers for the life of the class.
     */
    private static Properties availabilityMap = new Properties();
    
    /**
     * Keeps only the newest row per resource among open rows and per-group maxima, and deletes
     * every other open row. Example: resource 7 with open rows at 500 and 300 and a closed row
     * 400-450 yields (7,500,0), (7,500,-1), (7,300,0); the first is kept, the marker skipped, and
     * the 300 open row deleted.
     */
    public static void correctAllResourcesForAvailability() {
        AMLog.fatal("DataCorrection : In correctAllResourcesForAvailability");
        ResultSet resultSet = null;
        Statement batchStmt = null;
        try {
            AMConnectionPool.getInstance();
            try {
                // The batch statement is made before the query runs, so if it fails the early
                // return leaves no result set to close.
                batchStmt = AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            }
            catch (Exception excep) {
                excep.printStackTrace();
                return;
            }
            // The second half of the union adds one marker row per RESID, TYPE and REASONID with
            // the largest DOWNTIME and UPTIME -1. Sorting by DOWNTIME and then UPTIME descending
            // puts a resource's newest row first, with an open row ahead of a marker at the same
            // DOWNTIME.
            String query = "select * from AM_MO_DowntimeData where UPTIME=0 " +
                           " union select RESID, max(DOWNTIME), -1, TYPE, REASONID from AM_MO_DowntimeData group by RESID, TYPE, REASONID order by RESID, DOWNTIME desc, UPTIME desc";
            resultSet = AMConnectionPool.executeQueryStmt(query);
            int resId = -1, tempResId = -1;
            long downTime = 0l;
            int upTime = 0;
            while (resultSet.next()) {
                tempResId = resultSet.getInt(1);
                downTime = resultSet.getLong(2);
                upTime = resultSet.getInt(3);
                // The first row seen for each resource is the one kept, so it only records the new
                // resource id.
                if (tempResId != resId) {
                    resId = tempResId;
                    continue;
                }//end if
                else {
                    // Marker rows come from the grouping query and have no table row of their own
                    // to delete.
                    if (upTime == -1) {
                        continue;
                    }//end if
                }//end else
                // Deletes every open row of this resource at that DOWNTIME, so duplicate open rows
                // at one time all go together.
                String cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME = "+downTime+" and UPTIME=0 and RESID="+tempResId;
                AMLog.debug("Entry : "+tempResId+"\t"+downTime+"\t"+upTime);
                AMLog.debug("DataCorrection : Query : "+cleanupQuery+" - for resource id "+resId);
                try {
                    batchStmt.addBatch(cleanupQuery);
                }
                catch ( Exception e ){
                    e.printStackTrace();
                }
            }//end while
            
            try {
                // All queued deletes run in one call, after the result set has been fully read.
                batchStmt.executeBatch();
            }
            catch ( Exception ex ){
                ex.printStackTrace();
            }
            finally {
                try {
                    if (batchStmt != null) {
                        batchStmt.close();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (resultSet != null) {
                    AMConnectionPool.closeStatement(resultSet);
                }
                if (batchStmt != null) {
                    batchStmt.close();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }//end function
    
    
    
    
    /**
     * Single-resource form of correctAllResourcesForAvailability: after the newest row, each
     * further open row of the resource is deleted.
     */
    public static void correctResourceForAvailability(int resourceId) {
        AMLog.fatal("DataCorrection : Correcting resource id "+resourceId);
        ResultSet resultSet = null;
        Statement batchStmt = null;
        try {
            AMConnectionPool.getInstance();
            String query = "select * from AM_MO_DowntimeData where UPTIME=0 and RESID='"+resourceId+"'" +
                           " union select RESID,max(DOWNTIME),-1,TYPE,REASONID from AM_MO_DowntimeData where RESID='"+resourceId+"' group by RESID, TYPE, REASONID order by DOWNTIME desc, UPTIME desc";
            resultSet = AMConnectionPool.executeQueryStmt(query);
            try {
                batchStmt = AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            }
            catch (Exception excep) {
                excep.printStackTrace();
                // The outer finally still runs on this return and closes the result set already
                // opened.
                return;
            }
            String cleanupQuery = null;
            boolean firstTime = true;
            while (resultSet.next()) {
                // The first row sorts as the newest entry and is the one left in place.
                if (firstTime) {
                    firstTime = false;
                    continue;
                }
                else {
                    if (resultSet.getInt(3) == -1) {
                        continue;
                    }
                }
                cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME = "+resultSet.getLong(2)+" and UPTIME=0 and RESID='"+resourceId+"'";
                AMLog.debug("DataCorrection : correctResourceForAvailability : "+cleanupQuery);
                try {
                    batchStmt.addBatch(cleanupQuery);    
                }catch ( Exception e ){
                    e.printStackTrace();
                }
                
            }
            try {
                batchStmt.executeBatch();
            }
            catch ( Exception ex ){
                ex.printStackTrace();
            }
            finally {
                try {
                    if (batchStmt != null) {
                        batchStmt.close();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (resultSet != null) {
                    AMConnectionPool.closeStatement(resultSet);
                }
                if (batchStmt != null) {
                    batchStmt.close();
                }
            }
            catch( Exception e ) {
                e.printStackTrace(); 
            }
        }
    }//end function
    
    
    
    
    /**
     * Deletes an entry when the next entry, in DOWNTIME then UPTIME order, starts before it ends.
     * Example: rows (100,200) then (150,300) give 150 < 200, so the row with DOWNTIME 100 and
     * UPTIME 200 is deleted and (150,300) is kept.
     */
    public static void correctOverlappingEntriesForAvailability(int resourceId) {
        AMLog.fatal("DataCorrection : correctOverlappingEntriesForAvailability resource id "+resourceId);
        ResultSet resultSet = null;
        Statement batchStmt = null;
        try {
        AMConnectionPool.getInstance();
        String query = "select * from AM_MO_DowntimeData where RESID='"+resourceId+"' order by DOWNTIME, UPTIME";
        resultSet = AMConnectionPool.executeQueryStmt(query);
        try {
            batchStmt = AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        }
        catch (Exception excep) {
            excep.printStackTrace();
            return;
        }
        String cleanupQuery = null;
        // Starting at -1 means the first row never matches the overlap test.
        long previousDownTime = -1;
        long previousUpTime = -1;
        long downTime;
        long upTime;
        while(resultSet.next()) {
            downTime = resultSet.getLong(2);
            upTime = resultSet.getLong(3);
            // An open previous row has UPTIME 0, so a later row with a non-negative DOWNTIME never
            // counts as overlapping it.
            if ( downTime < previousUpTime ) {
                cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME = "+previousDownTime+
                                   " AND UPTIME = "+previousUpTime+" AND RESID='"+resourceId+"'";
                AMLog.debug("DataCorrection : correctOverlappingEntriesForAvailability : "+cleanupQuery);
                try {
                    batchStmt.addBatch(cleanupQuery);    
                }catch ( Exception e ){
                    e.printStackTrace();
                }
            }
            previousDownTime = downTime;
            previousUpTime = upTime;
        }
        try {
            batchStmt.executeBatch();
        }
        catch ( Exception ex ){
            ex.printStackTrace();
        }
        finally {
            try {
                if (batchStmt != null) {
                    batchStmt.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            try{
                if(resultSet!=null){
                    AMConnectionPool.closeStatement(resultSet);
                }
                if(batchStmt!=null){
                    batchStmt.close();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }//end function
    
    
    
    
    /**
     * Runs two independent deletes for one resource, each in its own try so a failure in the first
     * does not stop the second.
     */
    public static void correctInconsistentDataForAvailability(int resourceId) {
        AMLog.fatal("DataCorrection : correctInconsistentDataForAvailability resource id "+resourceId);
        AMConnectionPool.getInstance();
        try {
                long delayTime = 300000L; //5 Minutes delay time is allowed for time change.
                // Removes closed rows whose end comes before their start; open rows (UPTIME 0) are
                // excluded from this test.
                String cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME>UPTIME and UPTIME<>0 "+" and RESID='"+resourceId+"'";
                AMLog.debug("DataCorrection : correctInconsistentDataForAvailability : "+cleanupQuery);
                try {
                    AMConnectionPool.executeUpdateStmt(cleanupQuery);    
                }catch ( Exception e ){
                    e.printStackTrace();
                }
                // Removes rows with a start or end more than delayTime past the current clock; the
                // clock is read once for each bound.
                cleanupQuery = "delete from AM_MO_DowntimeData where (uptime > "+(System.currentTimeMillis()+delayTime)+" OR downtime > "+(System.currentTimeMillis()+delayTime)+")" +
                		" and RESID IN ("+resourceId+")";
                
                try {
                    AMConnectionPool.executeUpdateStmt(cleanupQuery);    
                }catch ( Exception e ){
                    e.printStackTrace();
                }
        }
        catch (Exception e) {
            e.printStackTrace();
        }                                                                                                               
    }//end function
    
    /**
     * Closes the resource's latest downtime when it is still open, setting its UPTIME to the
     * newest Event time for the resource's availability attribute that comes after that downtime
     * and has severity 5.
     */
    public static void checkFalseDowntime(int resourceId,String resourceType ){
    	
    	ResultSet uptimeResult= null;
    	ResultSet alertResult = null;
    	String downtimeQuery = "select downtime,uptime from AM_MO_DowntimeData where resId="+resourceId+" order by downtime desc";
    	// Limiting to one row leaves only the entry with the largest downtime.
    	downtimeQuery = DBQueryUtil.getTopNValues(downtimeQuery, 1);
    	try {
    		long downtime =0,uptime=0;
    		AMConnectionPool.getInstance();
    		uptimeResult = AMConnectionPool.executeQueryStmt(downtimeQuery);
    		if(uptimeResult.next()){
    			downtime = uptimeResult.getLong(1);
    			uptime = uptimeResult.getLong(2);
    		}
    		// With no rows both values stay 0 and nothing is changed. Example: latest row (1000,
    		// 0) and an event at 1500 sets UPTIME to 1500 for DOWNTIME 1000.
    		if(uptime ==0 && downtime !=0){
    			long alerttime=0;
    			String entity = getAvailabilityAttribute(String.valueOf(resourceId));
    			// Event entities are built as the resource id, an underscore and the attribute id;
    			// only events after the open downtime are considered, newest first.
    			String alertQuery = "select ttime from Event  where entity='"+resourceId+"_"+entity+"' and ttime > "+downtime+" and severity=5 order by ttime desc"; //NO I18N
    			alertQuery = DBQueryUtil.getTopNValues(alertQuery, 1);
    			alertResult = AMConnectionPool.executeQueryStmt(alertQuery);
    			if(alertResult.next()){
    				alerttime = alertResult.getLong(1);
    				// The row is picked by resource and its exact DOWNTIME, so any other rows of
    				// the resource are left untouched.
    				String downtimeCorrection = "update AM_MO_DowntimeData set uptime="+alerttime+" where RESID="+resourceId+" and downtime="+downtime;
    				AMConnectionPool.executeUpdateStmt(downtimeCorrection);
    				// The same update text is also passed to EnterpriseUtil.addUpdateQueryToFile
    				// after it has run here.
    				EnterpriseUtil.addUpdateQueryToFile(downtimeCorrection);
    				AMLog.debug("AMDataCorrectionUtil : Availability Correction "+downtimeCorrection);
    			}
    		}
    	}
    	catch(Exception exc){
    		exc.printStackTrace();
    	}
    	finally{
    		try{
    		if(uptimeResult!=null){
    			AMConnectionPool.closeStatement(uptimeResult);
    		}
    		if(alertResult!=null){
    			AMConnectionPool.closeStatement(alertResult);
    		}
    		}catch(Exception exc){
    		}
    	}
    }
    
    /**
     * Returns the attribute id of TYPE 1 defined for the resource's type, found by joining
     * AM_ATTRIBUTES to AM_ManagedObject on type, and serves it from availabilityMap when already
     * cached.
     */
    private static String getAvailabilityAttribute( String resourceId ){
    	String availabilityAttribute = availabilityMap.getProperty(resourceId);
    	if(availabilityAttribute!=null){
    		return availabilityAttribute;
    	}
    	String attribQuery = "select ATTRIBUTEID from AM_ATTRIBUTES,AM_ManagedObject where AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=1 and resourceid="+resourceId;
    	AMConnectionPool.getInstance();
    	ResultSet attribSet = null;
    	try{
    		attribSet = AMConnectionPool.executeQueryStmt(attribQuery);
    		if(attribSet.next()){
    			// Only found ids are stored, so a resource with no match is queried again on every
    			// call.
    			availabilityMap.put(resourceId,attribSet.getString(1));
    		}
    	}
    	catch(Exception exc){
    		exc.printStackTrace();
    	}finally{
    		try{
    		if(attribSet!=null){
    			AMConnectionPool.closeStatement(attribSet);
    		}	
    		}catch(Exception exc){
    		}
    	}
    	// Reads from the cache again, giving null when the query found nothing or failed.
    	return availabilityMap.getProperty(resourceId);
    }    
} //EOF AMDataCorrectionUtil
