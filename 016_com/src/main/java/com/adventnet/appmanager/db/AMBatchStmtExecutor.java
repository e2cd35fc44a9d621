/*
 * Runs lists of SQL statements as JDBC batches, with a rotating file logger set up once in the
 * static initializer. executeBatch runs a batch on a pooled connection. After a
 * BatchUpdateException on one database type, it asks filterFailedQueries which statements to retry
 * and runs that shorter list recursively. executeBatchWithAutocommitFalse instead runs the batch
 * as one transaction on a connection the caller supplies. Errors are printed or logged rather than
 * thrown, apart from the boolean result of the transactional method.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.OEMUtil;

import java.io.File;
import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class AMBatchStmtExecutor
{
    /**
     * If the FileHandler cannot be created, the logger still exists but keeps its parent handlers,
     * so messages go to the default console output.
     */
    private static Logger logger = null;
    static
    {
        initialise();        
    }
    private static void initialise()
    {
        try
        {
            logger = Logger.getLogger(AMBatchStmtExecutor.class.getName());
            // The default is the logs directory beside the working directory, i.e.
            // user.dir/../logs/.
            String logDir = System.getProperty("user.dir")+File.separator+".."+File.separator+"logs"+File.separator;
            if(OEMUtil.getOEMString("product.name")!= null && OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360"))
    	    {
    	       logDir = Constants.logsDirectory;
    	    }
            // Keeps up to 10 rotating files of about 1,000,000 bytes each and appends on restart;
            // %u avoids clashes between processes and %g numbers the generations.
            FileHandler fh = new FileHandler(logDir+"batchsql%u%g.log",1000000,10,true);
            fh.setFormatter(new SimpleFormatter());
            logger.addHandler(fh);
            // Stops propagation, so batch messages are written only to this file.
            logger.setUseParentHandlers(false);
        }
        catch(IOException e)
        {
            e.printStackTrace();            
        }

    }

    /**
     * Returns nothing and throws nothing; callers cannot tell whether the batch succeeded.
     */
    public static void executeBatch(List<String> queries)
    {         
         Connection con=null;
	 Statement ps = null;	    
        try
        {
            con = AMConnectionPool.getConnection();
            ps = con.createStatement();
            // An empty list still executes an empty batch.
            for(int i=0;i<queries.size();i++)
	    {
		ps.addBatch(queries.get(i));            
	    }
            ps.executeBatch();
        }
        catch (BatchUpdateException ex) 
        {
            ex.printStackTrace();
            // Failed statements are retried only when the configured database type is "mssql"; for
            // other types the first failure ends the call.
            if(DBQueryUtil.getDBType().equalsIgnoreCase("mssql"))
            {
                List<String> notexecutedqueries = filterFailedQueries(queries, ex);
                if(notexecutedqueries.size()>0)
                {
                    // Each retry list holds only the failed statements after the first, so it is
                    // shorter than the list before it and the recursion ends; e.g. failures at
                    // positions 0 and 3 of four statements retry only statement 3.
                    executeBatch(notexecutedqueries);
                } 
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        finally
        {
            if (ps!=null)
            {
                try
                {
                    ps.close();  
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the statements as one batch in one transaction on the given connection: all of them
     * are committed, or, when one fails, none (rolled back, the failure logged). The connection's
     * auto-commit mode is put back afterwards.
     * @return true when the batch was committed
     */
    public static boolean executeBatchWithAutocommitFalse(List<String> queries, Connection con)
    {
        Statement stmt = null;
        boolean autoCommit = true;
        try
        {
            // Captured before being changed so the finally can restore it; if this call throws,
            // the default true is restored.
            autoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            stmt = con.createStatement();
            for(int i=0;i<queries.size();i++)
            {
                stmt.addBatch(queries.get(i));
            }
            stmt.executeBatch();
            con.commit();
            return true;
        }
        catch (Exception exc)
        {
            logger.log(Level.SEVERE,"Batch of "+queries.size()+" queries rolled back",exc);
            // Many drivers chain the underlying cause as the next exception, so it is logged as
            // well.
            if (exc instanceof BatchUpdateException && ((BatchUpdateException)exc).getNextException() != null)
            {
                logger.log(Level.SEVERE,"Cause",((BatchUpdateException)exc).getNextException());
            }
            try
            {
                con.rollback();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            return false;
        }
        finally
        {
            try
            {
                if (stmt!=null)
                {
                    stmt.close();
                }
                // Runs after the commit or rollback, so the caller's connection returns in its
                // original auto-commit mode.
                con.setAutoCommit(autoCommit);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the statements with EXECUTE_FAILED update counts, except the first one, which is logged.
     * With counts [1,-3,-3,2], index 1 is logged and dropped and only index 2 is returned.
     * Positions beyond the returned counts are never considered.
     */
    public static List<String> filterFailedQueries(List<String> queries,BatchUpdateException bue)
    {
        boolean removedfirstfailed = false; 
        String failedquery = null;
        List filteredlist = new ArrayList();
        try
        {                      
            // A null array throws here; the catch then returns the empty list, so nothing is
            // retried.
            int[] updateCount = bue.getUpdateCounts();
            // Both sizes are logged on every call, because positions are matched by index between
            // the counts and the statements.
            logger.log(Level.SEVERE,"Size of UpdateCount and input QueryList must be equal. UpdateCount="+updateCount.length+" QueryListSize="+queries.size());
            for(int i=0;i<updateCount.length;i++)
            {   
                // Successful counts and SUCCESS_NO_INFO (-2) are not retried; only EXECUTE_FAILED
                // (-3) entries are.
                if(updateCount[i]==Statement.EXECUTE_FAILED)
                {
                    if(removedfirstfailed)
                    {
                        // An index beyond the statement list throws, and the statements gathered
                        // up to that point are returned.
                        filteredlist.add(queries.get(i));
                    }
                    else
                    {
                        failedquery = queries.get(i);
                        logger.log(Level.SEVERE,"Failed Query "+failedquery+" at position "+i);
                        removedfirstfailed = true;
                    }
                }
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();        
        }
        logger.log(Level.SEVERE,"Total Queries failed/Not executed "+filteredlist.size());
        return filteredlist;
    }


    public static void main(String args[])
    {
    }

}
