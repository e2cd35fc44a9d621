/*
 * Stores integration records in AM_LAMA_DETAILS and mirrors each one in AM_INTEGRATEDPRODUCTS
 * under the same ID. It also keeps one polling task per record in step with those rows. create,
 * update, delete and toggleLamaStatus write the rows and add an audit entry. They also add or
 * remove a LamaIntegrationSchedulerThread in both the "main" scheduler and the AMCacheHandler
 * cache, keyed by the record ID, and that cache is how later calls find the task to cancel. find
 * and findAll read records back, and fill the password, secret key, URL, retry, timeout and delay
 * only when asked for internal use. parseXML rebuilds the exchange and skip-poll tables from an
 * XML file, and on an admin server create and delete also start or remove sync of four apm tables.
 */
package com.me.apm.common.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.EnterpriseSyncUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;
import com.me.apm.integrations.lama.ExchangeDetailsPojo;
import com.me.apm.integrations.lama.LamaIntegrationSchedulerThread;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Has no fields: the state these methods share lives in the database tables, the AMCacheHandler
 * task cache and the "main" scheduler, so they must be changed together.
 */
public class ApmLamaIntegrationDAO
{
    /**
     * Adds filled lamaintegration Details
     * @param apm LamaIntegrationmodel data.
     * @return The Add lamaintegration Details object.
     */
    public APMLamaIntegrationModel create(APMLamaIntegrationModel apm) throws Exception
    {
        // Declared before the try so the finally block can close it even when preparing or
        // executing the statement throws.
        PreparedStatement ps = null;
        try
        {
            // The new ID is taken from the ID column of AM_INTEGRATEDPRODUCTS, not
            // AM_LAMA_DETAILS, so one value identifies the record in both tables.
            int maxId = DBQueryUtil.getIncrementedID("ID","AM_INTEGRATEDPRODUCTS");
            // The password and secret key placeholders are wrapped by DBQueryUtil.encode, and find
            // and findAll undo this with decodeToString. The fifteen placeholders must stay in the
            // same order as the fifteen setters below.
            String query = "Insert into AM_LAMA_DETAILS (ID, MEMBERID, USERNAME, PASSWORD, DISPLAYNAME, POLLINGINTERVAL, TRADINGAPI, " 
                + "AUTHENTICATIONAPI, RETRY, MAILIDS, BUSINESSID, SECRETKEY, URL, TIMEOUT , DELAYTIME) values("
                 +"?,?,?,"+DBQueryUtil.encode("?")+",?,?,?,?,?,?,?,"+DBQueryUtil.encode("?")+",?,?,?)"  ;
            ps  =  AMConnectionPool.getPreparedStatement(query);
            // The ID goes into the model before binding because this insert,
            // insertAmIntegratedProductsTable and the final find all read it from apm.
            apm.setId(maxId);
            ps.setLong(1, apm.getId());
            ps.setString(2, apm.getMemberId());
            ps.setString(3, apm.getUserName());
            ps.setString(4, apm.getPassword());      
            ps.setString(5, apm.getDisplayName());
            ps.setInt(6, apm.getPollingInterval());
            ps.setString(7, apm.getTradingApi());
            ps.setString(8, apm.getClientAuthenticationApi());
            ps.setInt(9, apm.getRetry());
            ps.setString(10, apm.getMailTo());
            ps.setLong(11, apm.getBusinessId());
            ps.setString(12, apm.getSecretKey());
            ps.setString(13, apm.getUrl());
            ps.setInt(14, apm.getTimeout());
            ps.setInt(15, apm.getDelayTime());
            AMConnectionPool.executeUpdateStmt(ps);
            // Runs only after the AM_LAMA_DETAILS insert has executed. If this second insert
            // throws, the exception reaches the caller with the first row already written.
            insertAmIntegratedProductsTable(apm);
            AuditUtil  auditUtil = new AuditUtil();
            String[] params={String.valueOf(apm.getId()),apm.getDisplayName()};
            auditUtil.addChangestoAudit(288, 0,"am.auditlog.operation.lama.creation", params,System.currentTimeMillis());
            // The first run is one polling interval from now. For example, an interval of 5 gives
            // 5*60*1000 = 300000 ms after the current time, so the interval is taken as minutes.
            long nextInterval=System.currentTimeMillis()+apm.getPollingInterval()*60*1000;
            LamaIntegrationSchedulerThread lama = new LamaIntegrationSchedulerThread();
            lama.setProductId(maxId);
            // Caching the task under its ID lets delete and toggleLamaStatus find this exact task
            // instance to remove from the scheduler.
            AMCacheHandler.setLamaIntegrationCache(maxId, lama);
            Scheduler.getScheduler("main").scheduleTask(lama, nextInterval);

            // Has an effect only on an admin server, and it swallows its own errors, so it cannot
            // fail the create.
            updateLamaTablesToSyncFromMASToAdmin();
            
        }
        catch(Exception e)
        {
            // The error is printed and then rethrown unchanged, so the caller still sees the
            // original exception type.
            e.printStackTrace();
           throw e;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Rereads the row with internal set to false, so the returned model has no password,
        // secret key, URL, retry, timeout or delay, even though the caller supplied them.
        return find(apm.getId(), false);
    }

    /**
     * AM_INTEGRATEDPRODUCTS Dao method.Adds integrated lama products details.
     * @param apm LamaIntegrationmodel data.
     * @return void.
    */
    public void insertAmIntegratedProductsTable(APMLamaIntegrationModel apm) throws Exception
    {
        PreparedStatement ps = null;
        try
        {
            // PRODUCT_NAME is fixed to 'LAMA' because the update and delete of this table filter
            // on that name. The password is encoded the same way as in AM_LAMA_DETAILS.
            ps  =  AMConnectionPool.getPreparedStatement("INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, USERNAME, PASSWORD, POLLINGINTERVAL) "
             + "VALUES (?, 'LAMA', ?,  "+DBQueryUtil.encode("?")+", ?)");
            ps.setLong(1, apm.getId());
            ps.setString(2, apm.getUserName());
            ps.setString(3, apm.getPassword());   
            ps.setInt(4, apm.getPollingInterval());
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch(Exception e)
        {
           e.printStackTrace();
           throw e;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    /**
     * Updates AM_LAMA_DETAILS and AM_INTEGRATEDPRODUCTS of particular product.
     * @param apm LamaIntegrationmodel data.
     * @param updateId ID of product data to be updated.
     * @return The updated lamaintegration Details object.
    */
    public APMLamaIntegrationModel update(APMLamaIntegrationModel apm,long updateId) throws Exception
    {
        PreparedStatement ps = null;
        try
        {
            // Overwrites every column, including PASSWORD and SECRETKEY, with whatever the model
            // holds. This differs from updateAmIntegratedProductsTable, which leaves out the
            // password when it is null.
            String query = "UPDATE AM_LAMA_DETAILS SET MEMBERID=?, USERNAME=?, PASSWORD=" + DBQueryUtil.encode("?")+", " 
                +" DISPLAYNAME=?, POLLINGINTERVAL=?, \tTRADINGAPI=?, AUTHENTICATIONAPI=?, RETRY=?, MAILIDS=?, BUSINESSID=?, SECRETKEY="
                 +DBQueryUtil.encode("?") +" , URL=? , TIMEOUT=?, DELAYTIME=?  WHERE ID = ? ";

            ps  =  AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, apm.getMemberId());
            ps.setString(2, apm.getUserName());
            ps.setString(3, apm.getPassword());
            ps.setString(4, apm.getDisplayName());
            ps.setInt(5, apm.getPollingInterval());
            ps.setString(6, apm.getTradingApi());
            ps.setString(7, apm.getClientAuthenticationApi());
            ps.setInt(8, apm.getRetry());
            ps.setString(9, apm.getMailTo());
            ps.setLong(10, apm.getBusinessId());
            ps.setString(11, apm.getSecretKey());
            ps.setString(12, apm.getUrl());
            ps.setInt(13, apm.getTimeout());
            ps.setInt(14, apm.getDelayTime());
            // The row to change is chosen by updateId, not by apm.getId().
            ps.setLong(15, updateId);
            AMConnectionPool.executeUpdateStmt(ps);
            // This call keys its WHERE clause on apm.getId(), so the model's ID must equal
            // updateId or the two tables will change different records.
            updateAmIntegratedProductsTable(apm);
            AuditUtil  auditUtil = new AuditUtil();
            String[] params={String.valueOf(updateId),apm.getDisplayName()};
            auditUtil.addChangestoAudit(288, 0,"am.auditlog.operation.lama.updation", params,System.currentTimeMillis());
            // Rereads the stored status and reschedules with isInternal set to true. A running
            // task is replaced so a changed polling interval takes effect, and no toggle audit
            // entry is written.
            toggleLamaStatus(updateId);
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
           throw e;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // The returned model is read back without the internal-only fields, as in create.
        return find(updateId, false);
    }

    /**
     * AM_INTEGRATEDPRODUCTS Dao method.Updates lama Details, including the password only when it is not null.
     * @param apm LamaIntegrationmodel data.
     * @return void.
    */
    public void updateAmIntegratedProductsTable(APMLamaIntegrationModel apm) throws Exception
    {
        PreparedStatement ps = null;
        // Placeholder positions are counted at run time because the password placeholder is
        // present only when a password is given.
        int paramIndex = 1;
        try
        {
            String query = "UPDATE AM_INTEGRATEDPRODUCTS SET ";
            String whereConditionStr = " WHERE ID = ? AND PRODUCT_NAME = 'LAMA'";
            StringBuilder columns = new StringBuilder("POLLINGINTERVAL = ?, USERNAME = ?");
            // With a null password the PASSWORD column is left out and keeps its stored value. The
            // placeholders are then interval 1, username 2 and ID 3; with a password, the ID moves
            // to 4.
            if(apm.getPassword() != null)
            {
                columns.append(", PASSWORD = "+DBQueryUtil.encode("?"));
            }
            ps  =  AMConnectionPool.getPreparedStatement(query+columns.toString()+whereConditionStr );
            ps.setLong(paramIndex++, apm.getPollingInterval());
            ps.setString(paramIndex++, apm.getUserName());
            if(apm.getPassword() != null)
            {
                ps.setString(paramIndex++, apm.getPassword());
            }
            // The row is matched on the model's ID together with PRODUCT_NAME 'LAMA'.
            ps.setLong(paramIndex++, apm.getId());
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch(Exception e)
        {
            e.printStackTrace();
           throw e;
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * To retrieve the single constraint lamaIntegration Data.
     * @param id id of lama Details to be retrieved
     * @param internal values which needs to used only by lama service
     * @return an object if lama details for the specified id
     */
    public APMLamaIntegrationModel find(long id,boolean internal) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        APMLamaIntegrationModel apm = null;
        try
        {
            // PASSWORD and SECRETKEY are decoded inside the SQL by decodeToString and aliased back
            // to their column names, so the getters below read the decoded text.
            String query = "select MEMBERID,USERNAME," + DBQueryUtil.decodeToString("PASSWORD")
             +" as PASSWORD ,DISPLAYNAME,POLLINGINTERVAL,TRADINGAPI,AUTHENTICATIONAPI,RETRY ,MAILIDS,BUSINESSID," 
              + DBQueryUtil.decodeToString("SECRETKEY") + "as SECRETKEY, STATUS, URL, TIMEOUT,DELAYTIME from AM_LAMA_DETAILS where ID=?";  
            ps  =  AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, id);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read. When no row has this ID, the method returns
            // null rather than an empty model.
            if(rs.next())
            {
                apm = new APMLamaIntegrationModel(); 
                    apm.setId(id);
                    apm.setMemberId(rs.getString("MEMBERID"));
					apm.setUserName(rs.getString("USERNAME"));
					apm.setDisplayName(rs.getString("DISPLAYNAME"));
					apm.setPollingInterval(rs.getInt("POLLINGINTERVAL"));
                    apm.setTradingApi(rs.getString("TRADINGAPI"));
                    apm.setClientAuthenticationApi(rs.getString("AUTHENTICATIONAPI"));
                    apm.setMailTo(rs.getString("MAILIDS"));
                    apm.setBusinessId(rs.getLong("BUSINESSID"));
                    // Credentials and connection settings are copied only for internal callers;
                    // other callers get these fields unset.
                    if(internal){
                        apm.setRetry(rs.getInt("RETRY"));
                        apm.setPassword(rs.getString("PASSWORD"));
                        apm.setSecretKey(rs.getString("SECRETKEY"));
                        apm.setUrl(rs.getString("URL"));
                        apm.setTimeout(rs.getInt("TIMEOUT"));
                        apm.setDelayTime(rs.getInt("DELAYTIME"));
                    }
                    // Status is filled for every caller, because toggleLamaStatus compares against
                    // it.
                    apm.setStatus(rs.getInt("STATUS"));
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
         }
        return apm;
    }

    /**
     * To retrieve if memberId already exist.
     * @param memberId entered member id
     * @return true if memeber Id exist false if not
     */
    public boolean findDataBasedOnMemberId(String memberId) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            String query = "select ID  from AM_LAMA_DETAILS where MEMBERID=?";
            ps  =  AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, memberId);
            rs = AMConnectionPool.executeQuery(ps);
            // Any matching row means the member ID is taken. Returning from inside the try still
            // runs the finally block that closes the result set and statement.
            if(rs.next())
            {
               return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }

    /**
     * To retrieve if DisplayName already exist
     * @param name entered display name.
     * @param currentId integration id editing.
     * @return true if displayid exist false if not
     */
    public static boolean verifyDisplayNameAlreadyExist(String name,long currentId)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;      
        try
        {
            // Skips the row whose ID is currentId, so a record being edited that keeps its own
            // display name does not count as a clash.
            String query = "select ID  from AM_LAMA_DETAILS where DISPLAYNAME=? AND ID != ? ";
            ps  =  AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, name);
            ps.setLong(2, currentId);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
               return true;   
            }
        }
        catch(Exception e)
        {
            // Errors are printed and swallowed, so a failed query is reported as "name not taken"
            // (false).
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
         }
        return false;
    }

    /**
     * To retrieve the Integration Lama Details.
     * @return The list of lama details.
     */
    
    public List<APMLamaIntegrationModel> findAll(boolean internal) throws Exception
    { 
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Starts empty, so a table with no rows yields an empty list rather than null.
        List<APMLamaIntegrationModel> apm =  new ArrayList<APMLamaIntegrationModel>();
        try
        {
            String query = "select ID, MEMBERID,USERNAME,"+DBQueryUtil.decodeToString("PASSWORD")
            +" as PASSWORD ,DISPLAYNAME,POLLINGINTERVAL,TRADINGAPI,AUTHENTICATIONAPI,RETRY ,MAILIDS,BUSINESSID," 
            +DBQueryUtil.decodeToString("SECRETKEY")+"AS SECRETKEY, STATUS , URL , "
            + "TIMEOUT , DELAYTIME from AM_LAMA_DETAILS";
            ps  =  AMConnectionPool.getPreparedStatement(query);
            rs  = AMConnectionPool.executeQuery(ps);
            while(rs.next())
            {
                APMLamaIntegrationModel lamaData = new APMLamaIntegrationModel();
                lamaData.setId(rs.getInt("ID"));
                lamaData.setMemberId(rs.getString("MEMBERID"));
                lamaData.setUserName(rs.getString("USERNAME"));
                lamaData.setDisplayName(rs.getString("DISPLAYNAME"));
                lamaData.setPollingInterval(rs.getInt("POLLINGINTERVAL"));
                lamaData.setTradingApi(rs.getString("TRADINGAPI"));
                lamaData.setClientAuthenticationApi(rs.getString("AUTHENTICATIONAPI"));
                lamaData.setMailTo(rs.getString("MAILIDS"));
                lamaData.setBusinessId(rs.getLong("BUSINESSID"));
                // Same rule as find: the credentials and connection settings are copied only when
                // internal is true.
                if(internal){
                        lamaData.setRetry(rs.getInt("RETRY"));
                        lamaData.setPassword(rs.getString("PASSWORD"));
                        lamaData.setSecretKey(rs.getString("SECRETKEY"));
                        lamaData.setUrl(rs.getString("URL"));
                        lamaData.setTimeout(rs.getInt("TIMEOUT"));
                        lamaData.setDelayTime(rs.getInt("DELAYTIME"));
                    }
                   
                    lamaData.setStatus(rs.getInt("STATUS"));
                apm.add(lamaData);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return apm;
    }


    /**
     * To delete the lama Integration Details
     * @param id ID of lama data to be deleted
     * @return an int based on the deletion of lama details(1 - Deleted Successfully,0 - Deletion Failed)
     */
    public int delete(long id) throws Exception
    {
       PreparedStatement ps = null;
       int update = 0;
       // The display name is read before the delete because the audit entry written afterwards
       // needs it and the row will be gone by then.
       String[] params={String.valueOf(id),getLamaDisplayName(id)};
       try
       {
           // AM_LAMA_DETAILS is deleted first, then the matching AM_INTEGRATEDPRODUCTS row. The
           // loop relies on this order.
           String[] deleteLamaQueries = {
               "delete from AM_LAMA_DETAILS where ID=?",
               "DELETE FROM AM_INTEGRATEDPRODUCTS WHERE ID = ? AND PRODUCT_NAME = 'LAMA'"
           };
           for (String query : deleteLamaQueries) {
               // Closes the statement from the previous pass before the variable is reused; the
               // finally block closes the last one.
               AMConnectionPool.closePreparedStatement(ps);
               ps = AMConnectionPool.getPreparedStatement(query);
               ps.setLong(1, id);
               update = AMConnectionPool.executeUpdateStmt(ps);
               // A delete that matches nothing ends the loop. For example, an unknown ID makes the
               // first delete return 0, the second never runs, and 0 is returned. The audit entry,
               // task removal and sync removal below still run in that case.
               if (update == 0){
                   break;
               }
           }
            AuditUtil  auditUtil = new AuditUtil();
            auditUtil.addChangestoAudit(288, 0,"am.auditlog.operation.lama.deletion", params,System.currentTimeMillis());
            // Looks up the cached task by record ID. Removing it from both the scheduler and the
            // cache stops further polling for this record.
            LamaIntegrationSchedulerThread lama = (LamaIntegrationSchedulerThread)AMCacheHandler.getLamaIntegrationCache().get(id);
            if(lama!=null)
            {
                Scheduler.getScheduler("main").removeTask(lama);
                AMCacheHandler.getLamaIntegrationCache().remove(id);
            }

            // On an admin server this removes the four apm tables from sync. It does so after
            // every successful deletion, whether or not other records remain.
            deleteLamaRelatedTablesForSync();

        }
       catch(Exception e)
       {
        	e.printStackTrace();
           throw e ;
       }
       finally
       {
      	 AMConnectionPool.closePreparedStatement(ps);
       }
       // Holds the count from the last delete that ran. That is 1 when the AM_INTEGRATEDPRODUCTS
       // row was removed, and 0 when either delete matched nothing.
       return update;
    }

    /**
     * Retrieve DisplayNmae for the id.
     * @param id ID of lama data
     * @return displayname based on the id
     */
    
    public static String getLamaDisplayName(long id) throws Exception
    {
    	// Stays null when no row has this ID.
    	String value = null;
        	PreparedStatement ps = null;
        	ResultSet rs = null;
        	try
        	{
               ps  =  AMConnectionPool.getPreparedStatement("SELECT DISPLAYNAME FROM AM_LAMA_DETAILS WHERE ID = ?");
               ps.setLong(1, id);
               rs = AMConnectionPool.executeQuery(ps);
               if(rs.next())
                {
            	    value = rs.getString("DISPLAYNAME");           	
            	}
            }
            catch (Exception e)
            {
            	e.printStackTrace(); 
                throw e;
            }
            finally 
            {
            	AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }
            return value;
    }

    /**
     *To insert or update lama exchange details fetched from XML.
     *@return void
     */
    public static void insertExchangeDetails(int exhangeId,int applicatioId,String applnGrpName,String monitorGroupName)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        PreparedStatement update = null;
        PreparedStatement toInsert = null;
        try
        {
            // Checks for the exchange ID first so that each EXCHANGEID has at most one row: an
            // existing row is updated, otherwise a new one is inserted.
            ps  =  AMConnectionPool.getPreparedStatement("select EXCHANGEID from AM_LAMA_EXCHANGEDETAILS where EXCHANGEID=?");
            ps.setInt(1,exhangeId);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
            	update  =  AMConnectionPool.getPreparedStatement("update AM_LAMA_EXCHANGEDETAILS set APPLICATIONID=? ,APPLICATIONGROUPNAME=? , DATABASEGROUPNAME=? where EXCHANGEID=? ");
                update.setInt(1,applicatioId);
                update.setString(2,applnGrpName);
                update.setString(3,monitorGroupName);
                update.setInt(4,exhangeId);
                AMConnectionPool.executeUpdateStmt(update);
            }
            else
            {
                    // The insert has no column list, so the four values must follow the column
                    // order the table declares: exchange ID, application ID, then the two group
                    // names.
                    toInsert  =  AMConnectionPool.getPreparedStatement("INSERT INTO AM_LAMA_EXCHANGEDETAILS VALUES (? ,? , ? , ? ) ");
                    toInsert.setInt(1,exhangeId);
                    toInsert.setInt(2,applicatioId);
                    toInsert.setString(3,applnGrpName);
                    toInsert.setString(4,monitorGroupName);
                    AMConnectionPool.executeUpdateStmt(toInsert);
            }
        }
        catch(Exception e)
        {
            // Errors are printed and swallowed, so parseXML goes on to the segment's days even
            // when this write fails.
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            AMConnectionPool.closePreparedStatement(toInsert);
            AMConnectionPool.closePreparedStatement(update);
        }
    }
    
    
    /**
     *To fetch the list of  exchange details.
     *@return List<ExchangeDetailsPojo> 
     */
    public List<ExchangeDetailsPojo> getExchangeList()
    {
        // Because errors are swallowed below, both an empty table and a failed query return an
        // empty list.
        List<ExchangeDetailsPojo> exchangeList = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        { 
            
            ps  =  AMConnectionPool.getPreparedStatement("select * from AM_LAMA_EXCHANGEDETAILS");           
            rs  = AMConnectionPool.executeQuery(ps);
            while(rs.next())
            {
                ExchangeDetailsPojo exch = new ExchangeDetailsPojo();
                exch.setExchangeId(rs.getInt("EXCHANGEID"));
                exch.setApplicationId(rs.getInt("APPLICATIONID"));
                exch.setApplicationGroupName(rs.getString("APPLICATIONGROUPNAME"));
                exch.setDatabaseGroupName(rs.getString("DATABASEGROUPNAME"));
                exchangeList.add(exch);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return exchangeList;
	}
   
    /**
     *To update the last sync time  
     *@return void 
     */
    public static void updateLAMAStatusAndTime(long id,long lastDC,String status){
        PreparedStatement ps = null;
        try
        {
            // Writes LASTDC and a text STATUS in AM_INTEGRATEDPRODUCTS. This is separate from the
            // integer STATUS in AM_LAMA_DETAILS that toggling uses, and the row is matched on ID
            // alone.
            String query = "update AM_INTEGRATEDPRODUCTS set LASTDC=? , STATUS = ?  where ID =?";
            ps  =  AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, lastDC);
            ps.setString(2, status);
            ps.setLong(3, id);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception exp) {
            // Failures are only printed; the caller is not told that the time was not saved.
            exp.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     *To get the last sync time 
     *@return long 
     */
    public static long getLastSyncTime(long id){
        PreparedStatement ps = null;
        // Defaults to the current time, which is returned when no row exists or the query fails.
        long lastSyncTime = System.currentTimeMillis();
        ResultSet rs = null;
        try
        {
            String query = "select LASTDC from AM_INTEGRATEDPRODUCTS where ID=?";
            ps  =  AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, id);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
                lastSyncTime = rs.getLong("LASTDC");
            }
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

        // Clamps the stored value. A time in the future, or a value of 0 or less, is replaced by
        // the current time, so a stored 0 yields "now" rather than the epoch.
        if(lastSyncTime>System.currentTimeMillis() || lastSyncTime<=0)
            lastSyncTime = System.currentTimeMillis();
        return lastSyncTime;
    }


    /**
     * Both the exchange and skip-poll tables are truncated first. Then each Segment element writes
     * one exchange row and one skip-poll row for each combination of month, date and time
     * interval. Any parse or insert failure is rethrown after the truncation has already run. The
     * method returns true only when the whole file was processed.
     */
    public static boolean  parseXML(File xmlFile) throws Exception 
    {
        try{
            // These initial values are replaced for every segment; each missing attribute falls
            // back to 1 or to an empty string.
            int exchangeId = 1 , applnId = 1 ; String applicationGrpName = "" , databaseGrpName = "";
            // Truncating before parsing means a file that fails to parse leaves both tables empty
            // or partly filled.
            AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_LAMA_SKIP_POLL_INFO ");
            AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_LAMA_EXCHANGEDETAILS");
            
            
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            Document doc = builder.parse(xmlFile);
            Element root = doc.getDocumentElement();
            // getElementsByTagName matches Segment elements at any depth below the root, not only
            // direct children.
            NodeList exchangeList = root.getElementsByTagName("Segment");
            
            for (int i = 0; i < exchangeList.getLength(); i++) 
            {
                Element exchangeElement = (Element) exchangeList.item(i);
                // Attribute values are trimmed before Integer.parseInt, so surrounding spaces are
                // accepted; text that is not a number throws and aborts the parse.
                exchangeId = exchangeElement.hasAttribute("exchangeId") ? Integer.parseInt(exchangeElement.getAttribute("exchangeId").trim()) : 1 ;
                applnId = exchangeElement.hasAttribute("applicationId") ? Integer.parseInt(exchangeElement.getAttribute("applicationId").trim()) : 1;
                applicationGrpName = exchangeElement.hasAttribute("applicationGroupName") ? exchangeElement.getAttribute("applicationGroupName").trim() : "" ;
                databaseGrpName = exchangeElement.hasAttribute("databaseGroupName") ? exchangeElement.getAttribute("databaseGroupName").trim() : "" ;
                // The exchange row is written before its special days and holidays, and is
                // upserted by insertExchangeDetails.
                insertExchangeDetails(exchangeId, applnId, applicationGrpName, databaseGrpName);

                NodeList specialDayList = exchangeElement.getElementsByTagName("SpecialDay");

                for (int j = 0; j < specialDayList.getLength(); j++)
                {
                    Element specialDayElement = (Element) specialDayList.item(j);

                    // month and dates are comma-separated lists. A missing attribute gives a
                    // one-element array whose single entry is null.
                    String[] month = specialDayElement.hasAttribute("month") ? specialDayElement.getAttribute("month").split(",") : new String[1];
                    String[] dates = specialDayElement.hasAttribute("dates") ? specialDayElement.getAttribute("dates").split(",") : new String[1];
                    // Every month is paired with every date and every time interval. For example,
                    // month "Jan,Feb", dates "1,15" and two TimeInterval elements give 2*2*2 = 8
                    // rows.
                    for (int l = 0; l < month.length; l++)
                    {
                        for (int m = 0; m < dates.length; m++)
                        {
                            // The same TimeInterval elements are fetched again on each month and
                            // date pass, so every pair gets all intervals of this SpecialDay.
                            NodeList timeSlotList = specialDayElement.getElementsByTagName("TimeInterval");

                            for (int k = 0; k < timeSlotList.getLength(); k++) 
                            {
                                Element timeSlotElement = (Element) timeSlotList.item(k);

                                // A time is split at the colon into hour and minute, so "09:30"
                                // gives 9 and 30. A missing start or end falls back to 10:00 or
                                // 17:00.
                                String[] startTime = timeSlotElement.hasAttribute("startTime") ? timeSlotElement.getAttribute("startTime").split(":") : "10:00".split(":");//Default Time Start
                                String[] endTime = timeSlotElement.hasAttribute("endTime") ? timeSlotElement.getAttribute("endTime").split(":") : "17:00".split(":");//Default End Time


                                int startHour = Integer.parseInt(startTime[0]);
                                int startMinute = Integer.parseInt(startTime[1]);
                                int endHour = Integer.parseInt(endTime[0]);
                                int endMinute = Integer.parseInt(endTime[1]);
                                // Month names are resolved in English. Date entries are passed to
                                // Integer.parseInt untrimmed, so "1, 15" fails on " 15".
                                int mon=getNumberFromMonthName(month[l],Locale.ENGLISH);
                                insertLamaSkipPolltable(exchangeId, "SpecialDay", mon, Integer.parseInt(dates[m]), startHour, startMinute, endHour, endMinute);
                            }
                        }
                    }
                }
                // Holidays use the same month and date pairing but have no time intervals, so all
                // four time fields are stored as 0.
                NodeList holidayList=exchangeElement.getElementsByTagName("Holiday");
                for(int j=0,l;j<holidayList.getLength();j++)
                {
                    Element holidayElement = (Element) holidayList.item(j);
                    String[] month = holidayElement.hasAttribute("month") ?  holidayElement.getAttribute("month").split(",") : new String[1];
                    String[] dates = holidayElement.hasAttribute("dates") ?  holidayElement.getAttribute("dates").split(",") : new String[1];
                    for (l = 0; l < month.length; l++) 
                    {
                        for (int m = 0; m < dates.length; m++)
                        {
                            int mon=getNumberFromMonthName(month[l],Locale.ENGLISH);
                            insertLamaSkipPolltable(exchangeId, "Holiday", mon, Integer.parseInt(dates[m]), 0, 0, 0, 0);
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Rethrown so the caller learns that the tables may now be only partly rebuilt.
            throw e;
        }
        return true;
    }   
    
    /** Function to get the month int value from n=the month name
     *  @returns int value of the month.
     */
    
    public static int getNumberFromMonthName(String monthName,Locale locale) throws Exception
    {
        // Only the month field of this calendar is read after the parsed date is set.
        Calendar cal = Calendar.getInstance();
        try {
            // With the MMM pattern the month is parsed as text, such as "Mar" or "March"; a name
            // not valid in the locale throws a ParseException, which is rethrown.
            Date date = new SimpleDateFormat("MMM", locale).parse(monthName);
            cal.setTime(date);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // Calendar.MONTH counts from 0, so one is added. For example, "Mar" gives 2 and the method
        // returns 3.
        return cal.get(Calendar.MONTH) + 1;
    }

    /** Dao method to Insert the details of exchange polling time details to AM_LAMA_SKIP_POLL_INFO
     * Table
     * @param exchangeId Exchange Id
     * @param type Type of day
     * @param month month
     * @param day day
     * @param startHour start hour
     * @param startMinute start minute
     * @param endHour
     * @param endMinute
     */
    public static void insertLamaSkipPolltable(int exchangeid, String type, int month, int day, 
    int startHour, int startMinute, int endHour, int endMinute) throws Exception {
        PreparedStatement ps = null;
        try {
            // Every row is inserted with STATUS 'active'. Holidays pass zeros for all four time
            // fields.
            String query = "Insert into AM_LAMA_SKIP_POLL_INFO (EXCHANGEID, TYPE, MONTH, DATE, STARTHOUR, STARTMINUTE, ENDHOUR, ENDMINUTE, STATUS) "
                    + "values(?,?,?,?,?,?,?,?,'active')";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, exchangeid);
            ps.setString(2, type);
            ps.setInt(3, month);
            ps.setInt(4, day);
            ps.setInt(5, startHour);
            ps.setInt(6, startMinute);
            ps.setInt(7, endHour);
            ps.setInt(8, endMinute);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * To pause and resume LAMA Monitor.
     * @param lamaid ID of lama data to be toggled.
     * @return String to the frontend.
     */
    public String toggleLamaStatus(long lamaid) throws Exception
    {
        // Reads the record without its internal fields; only the ID, polling interval, status and
        // display name are used by the toggle.
        APMLamaIntegrationModel apm= find(lamaid,false);
        // Passes the stored status with isInternal set to true, so the task is rebuilt for the
        // current state and no audit entry or same-state message is produced.
        return toggleLamaStatus(apm,lamaid,apm.getStatus(),true);
    }
    /**
     * toggleStatus 1 starts polling and 0 pauses it. For an outside caller asking for the state
     * already stored, nothing changes and a same-state message is returned. Otherwise any cached
     * task is removed from the scheduler; for 1 a new task is scheduled and cached, then the
     * status is saved. An audit entry is written only for outside callers.
     */
    public String toggleLamaStatus(APMLamaIntegrationModel apm,long lamaid,int toggleStatus,boolean isInternal) throws Exception
    {
        String status="";
         String message="";
        try{
        // Worked out from the model's polling interval, so a restart waits a full interval before
        // the first run; an interval of 10 gives 600000 ms.
        long nextInterval=System.currentTimeMillis()+apm.getPollingInterval()*60*1000;
        int oldStatus=apm.getStatus();
        LamaIntegrationSchedulerThread lama = (LamaIntegrationSchedulerThread)AMCacheHandler.getLamaIntegrationCache().get(apm.getId());
        // The same-state short cut applies only to outside callers. Internal calls always go
        // through the reschedule branch.
        if((!isInternal) && (toggleStatus==oldStatus))
        {
            message = FormatUtil.getString("am.lama.toggle.status.message.same.state."+(toggleStatus == 1 ? "start" : "pause"));
        }
        else
        {
            Scheduler scheduler = Scheduler.getScheduler("main");
            if (lama != null) 
            {
                scheduler.removeTask(lama);
                // On pause the cache entry is dropped as well. On start it is replaced by the new
                // task below.
                if(toggleStatus == 0){
                    AMCacheHandler.getLamaIntegrationCache().remove(lamaid);
                }
            }
            // A new task object is created instead of reusing the removed one, and the cache is
            // pointed at it so a later toggle or delete removes the right instance.
            if(toggleStatus==1){
                lama = new LamaIntegrationSchedulerThread();
                lama.setProductId(apm.getId());
                scheduler.scheduleTask(lama,nextInterval);    
                AMCacheHandler.setLamaIntegrationCache(apm.getId(), lama);
            }
            message = FormatUtil.getString("am.lama.toggle.status.message."+(toggleStatus == 1 ? "start" : "pause"));
            // Saves the requested status to AM_LAMA_DETAILS, which find reports and the next
            // toggle compares against.
            updateLamaStatus(lamaid,toggleStatus);
            if(!isInternal){
                status=toggleStatus==1?"started":"paused";
                AuditUtil  auditUtil = new AuditUtil();
                String[] params={String.valueOf(apm.getId()),apm.getDisplayName(),status};
                auditUtil.addChangestoAudit(288, 0,"am.auditlog.operation.lama.toggle", params,System.currentTimeMillis());
            }
        }
        }catch(Exception exp){
            exp.printStackTrace();
            // Wrapped in a new Exception, so callers receive the original as its cause.
            throw new Exception(exp);
        }
        return message;
    }
    /**
     * Method to update the status of LAMA Service.
     * @param id integration of the lama.
     * @param status status of the integration.
     * @return void.
     */
    public static void updateLamaStatus(long id,int status){
        PreparedStatement ps = null;
        try
        {
            // This is the STATUS that find and toggleLamaStatus read; toggling writes 1 for
            // started and 0 for paused. Errors are printed and swallowed.
            String query = "update AM_LAMA_DETAILS set STATUS = ?  where ID =?";
            ps  =  AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, status);
            ps.setLong(2, id);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
        /**
     * Method to retrieve the status of LAMA Service.
     * @param id integration id of the lama.
     * @return status of the LAMA.
     */
    public static int getLamaStatus(long id){
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Returns 0 when the ID has no row or the query fails, which is the same value toggling
        // uses for paused.
        int status = 0;
        try
        {
            String query = "select STATUS from AM_LAMA_DETAILS  where ID =?";
            ps  =  AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, id);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
                status = rs.getInt("STATUS");
            }
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return status;
    }
    /**
     * Acts only on an admin server. It starts quick syncs for four apm tables, with a limit of
     * 10000 for applications and instances and 50000 for the other two, and sets a start ID of 0
     * only for apm_partitioninfo. Errors are printed so create still succeeds.
     */
    private void updateLamaTablesToSyncFromMASToAdmin() {

        try {
            if (EnterpriseUtil.isAdminServer) {

                EnterpriseSyncUtil.initializeSync("", "apm_applications", "RESOURCEID", "RESOURCEID", true).setLimit(10000L).setQuickSyncMode().start();
                EnterpriseSyncUtil.initializeSync("", "apm_instances", "RESOURCEID", "RESOURCEID", true).setLimit(10000L).setQuickSyncMode().start();
                EnterpriseSyncUtil.initializeSync("", "apm_webtransactions", "TRANSACTIONID", "APPLICATIONID", true).setLimit(50000L).setQuickSyncMode().start();
                EnterpriseSyncUtil.initializeSync("", "apm_partitioninfo", "ID", "APPLICATIONID", true).setLimit(50000L).setQuickSyncMode().setStartID(0L).start();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The reverse of the sync setup in create: on an admin server it removes the same four tables
     * from sync, printing but not rethrowing any error.
     */
    private void deleteLamaRelatedTablesForSync() {

        try {
            if (EnterpriseUtil.isAdminServer) {

                EnterpriseSyncUtil.removeTableFromSync("apm_applications");
                EnterpriseSyncUtil.removeTableFromSync("apm_instances");
                EnterpriseSyncUtil.removeTableFromSync("apm_webtransactions");
                EnterpriseSyncUtil.removeTableFromSync("apm_partitioninfo");

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
