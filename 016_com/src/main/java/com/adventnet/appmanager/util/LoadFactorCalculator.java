/*
 * Estimates a load factor as a float from two inputs. The first is a polling value set from
 * outside through setLoadFactorByPollInt. The second is a 0 to 9 score derived from the latest
 * MySQL request rate of the resource set through setMysqlResourceID. Both are static fields shared
 * by all callers with no synchronization. The connection pool is taken once when the class loads,
 * and MySQL is queried only after a resource ID other than -1 has been set.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;

public class LoadFactorCalculator
  {

    static AMConnectionPool pool = null;
    private static int mysqlResourceID = -1;

    private LoadFactorCalculator(){
    }

    static {

    	 pool = AMConnectionPool.getInstance();
         }

    /**
     * The result is the polling value plus 0.10 times the MySQL score. For example, polling 3 and
     * 180 requests per second (score 5) gives 3.5. If the query throws, the message is printed and
     * the 0.1 default is returned, so the polling value is dropped too.
     */
    public static float getLoadFactor(){
            // Initialise variables
            double loadFactor = 0.1D;
            try{
                int loadFactorByMySql = getLoadOnMysql();
                loadFactor = getLoadFactorByPollingInt() + (0.10*loadFactorByMySql);
            }catch (Exception ee){
                System.out.println(" Caught Exception when finding the Load Factor ..");
            }

            return (float)loadFactor;

    }

    private static int loadFactorByPollingInt = 0;

    public static void setLoadFactorByPollInt(int loadFactorArg){
        loadFactorByPollingInt = loadFactorArg;
    }

    public static int getLoadFactorByPollingInt(){
        return loadFactorByPollingInt;
    }

    /**
     * Gives used heap as a fraction of the heap currently allocated, not of the maximum. For
     * example, 256 MB total with 64 MB free gives 0.75. The MB conversion cancels out in the
     * ratio.
     */
    private static double getHeapMemoryLoad(){
        Runtime currentRuntime = Runtime.getRuntime();
        double total   = (double) currentRuntime.totalMemory();
        total = total/(1024.0D * 1024.0D);
        double free    = (double) currentRuntime.freeMemory();
        free = free/(1024.0D * 1024.0D);

        double used    = total-free;

        double loadForHeap= (double)used/(double)total;
        System.out.println(" Load for Heap "+loadForHeap);
        return loadForHeap;
    }

    /**
     * Only the newest row by COLLECTIONTIME for the resource is read, and no row leaves the score
     * at 0. rs.first() works only on a scrollable result set; otherwise it throws and
     * getLoadFactor falls back to 0.1.
     */
    private static int getLoadOnMysql() throws Exception{

      int mysqlLoad = 0;
      if (mysqlResourceID != -1){
        int mysqlReqPerSec = 0;
        String query = "select RESOURCEID,REQUESTRATE,COLLECTIONTIME from AM_MYSQLPERFORMANCE where RESOURCEID="+mysqlResourceID+ " ORDER BY RESOURCEID,COLLECTIONTIME DESC limit 1";
        ResultSet rs = pool.executeQueryStmt(query);
        try{
        if(rs.first()){
            mysqlReqPerSec = rs.getInt("REQUESTRATE");
            // The bands are: below 10 gives 0, 10 to 30 gives 1, 31 to 70 gives 2, 71 to 150 gives
            // 4 (there is no 3), up to 200 gives 5, up to 250 gives 6, up to 300 gives 7, up to
            // 400 gives 8, and above 400 gives 9.
            if(mysqlReqPerSec < 10 )
                mysqlLoad = 0;
            else if((mysqlReqPerSec  >= 10) && (mysqlReqPerSec <= 30))
                mysqlLoad = 1;
            else if ((mysqlReqPerSec > 30) &&  (mysqlReqPerSec <= 70))
                mysqlLoad = 2;
            else if ((mysqlReqPerSec > 70) &&  (mysqlReqPerSec <= 150))
                mysqlLoad = 4;
            else if ((mysqlReqPerSec > 150) &&  (mysqlReqPerSec <= 200))
                mysqlLoad = 5;
            else if ((mysqlReqPerSec > 200) &&  (mysqlReqPerSec <= 250))
                mysqlLoad = 6;
            else if ((mysqlReqPerSec > 250) &&  (mysqlReqPerSec <= 300))
                mysqlLoad = 7;
            else if ((mysqlReqPerSec > 300) &&  (mysqlReqPerSec <= 400))
                mysqlLoad = 8;
            else if (mysqlReqPerSec > 400)
                mysqlLoad = 9;
         }
        }finally{
         // Closes the result set even when reading the row throws.
         rs.close();
        }
        }
   return mysqlLoad;
}

    public static void setMysqlResourceID(int mysqlResourceIDArg){
        mysqlResourceID = mysqlResourceIDArg;
    }

    public static void main(String args[])
    {
       try{
       // Exits without work unless exactly one argument, the MySQL resource ID, is given. The pool
       // is pointed at a local database before the factor is read.
       if (args.length != 1 ){
           System.out.println(" Usage : java LoadFactorCalculator <Resource ID of default MySQL monitor from AM_GLOBALCONFIG table>");
           System.exit(0);
       }
       pool.getNewConnectionPool("jdbc:mysql://localhost:13326/AMDB","root","<db-password>","org.gjt.mm.mysql.Driver");
       setMysqlResourceID(Integer.parseInt(args[0]));
       System.out.println( " Total Load Factor output is "+ getLoadFactor());
       System.exit(0);
       }catch (Exception ee){
           ee.printStackTrace();
       }
   }
}
