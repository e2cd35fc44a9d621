/*
 * Starts the QEngine web-test server and then schedules one RBMMonitor task for each row of
 * AM_RBMDATA on a scheduler named "RBM_Monitor". The server is started by reflection from a jar
 * that is first added to JarAndClassFileLoader, and a failure there is printed but does not stop
 * the scheduling. Before scheduling, every agent and every monitor status is reset to 0. Each
 * monitor gets its URL ids and URLs from AM_URLSequence joined with AM_URL, and it is kept in
 * RBMMonitor.rIdVsScheduler under its resource id. isInitialized turns true once the scheduling
 * pass ends, even if the query pass failed.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.server.wsm.util.JarAndClassFileLoader;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.zip.ZipFile;

public class AMRBMProcess implements RunProcessInterface
{
    private boolean initialized = false;

    public void callMain(String[] args) {
        try
        {
            try
            {
                // Fixed arguments handed to the QEngine main: the mode "RBM" and the flag "true".
                String[] arg = new String[2];
                arg[0] = "RBM";
                arg[1] = "true";
                System.setProperty("java.library.path", ".\\lib");
                System.setProperty("test.dir", ".");
                System.setProperty("python.path", ".\\classes");
                JarAndClassFileLoader jfl = JarAndClassFileLoader.getLoaderInstance();
                // The jar must be added to the loader before loadClass, or MainServer cannot be
                // found.
                ZipFile f = new ZipFile("." + File.separator + "classes" + File.separator + "QEngineWTFramework.jar");
                JarAndClassFileLoader.addPathFile(f);
                Class c = jfl.loadClass("com.adventnet.qengine.serverfwk.jsp.core.MainServer");
                Class[] parameters = new Class[]{String[].class};
                Method invokeMethod = c.getDeclaredMethod("main", parameters);
                invokeMethod.setAccessible(true);
                // main is static, so the class object passed as receiver is ignored, and the
                // String array is wrapped in an Object array so it arrives as one argument.
                invokeMethod.invoke(c, new Object[]{arg});
            }
            catch(Exception em)
            {
                String msg = em.getMessage();
                // A message containing "already" after its first character is taken as the server
                // running already and is reported without a stack trace.
                if (msg != null && msg.toLowerCase().indexOf("already") > 0)
                System.out.println("Server Already Started ");
                else 
                {
                    em.printStackTrace();
                    System.out.println("EXCEPTION FOUND WHILE STARTING THE QENGINE SERVER");
                }

            }

            // The scheduler is started before any task is added, so tasks queued below become due
            // at their given times.
            Scheduler schedular = Scheduler.createScheduler("RBM_Monitor");
            schedular.start();
            Vector schedules = new Vector();
            ResultSet rs = null;


            try
            {

                AMConnectionPool.getInstance();
                // Every agent status is cleared at startup, before the monitors are loaded.
                AMConnectionPool.executeUpdateStmt("update AM_RBMAGENTDATA set STATUS=0");

                rs = AMConnectionPool.executeQueryStmt("select RESOURCEID,SCRIPT,TIMEOUT,CURRENTSTATUS,POLLINTERVAL from AM_RBMDATA");
                int i =0;
                while(rs.next())
                {
                    {

                        try
                        {


                            int resid = rs.getInt(1);
                            String script = rs.getString(2);
                            long timeout = rs.getLong(3);
                            // Concatenating with "" turns an SQL NULL into the text "null", so a
                            // missing status is also reset to 0 below.
                            String status = "" + rs.getObject(4);
                            if(status == null || !status.equals("0"))
                            AMConnectionPool.executeUpdateStmt("update AM_RBMDATA set CURRENTSTATUS=0 where RESOURCEID="+resid+" ");

                            long pollInterval = rs.getLong(5);


                            // The resource id is used as the URL sequence id, so each monitor's
                            // URLs are the rows of its own sequence.
                            ResultSet rst = AMConnectionPool.executeQueryStmt("select a.URLID,b.URL from AM_URLSequence a , AM_URL b where a.URLID=b.URLID and a.URLSEQID="+resid + "  ");
                            Vector urls = new Vector();
                            Vector urlIds = new Vector();
                            int urlId = 0;
                            String url ="";
                            try
                            {
                            while(rst.next())
                            {
                                urlId = rst.getInt(1);
                                url = rst.getString(2);
                                urls.addElement(url);
                                // urlIds and urls are filled in the same order, so index n of one
                                // matches index n of the other.
                                urlIds.addElement(urlId);
                            }
                            }
                            finally
                            {
                                rst.close();
                            }
                            RBMMonitor r = new RBMMonitor(false);

                            r.setMonitorDetails(resid,urlIds,urls,script,pollInterval,timeout);
                            // Later lookups of a monitor by its resource id go through this map,
                            // keyed by the id as text.
                            RBMMonitor.rIdVsScheduler.put(""+ resid ,r);
                            long datacollectiontime = 0;
                            try
                            {

                                // pollInterval is added to the current time as it is, with no unit
                                // conversion, so the first run comes one poll interval after
                                // startup.
                                datacollectiontime = System.currentTimeMillis() + pollInterval;
                            }
                            catch (Exception exc)
                            {
                                datacollectiontime = System.currentTimeMillis() + 300000;
                            }
                            System.out.println("[ Start up Scheduling : "+resid+"  ] ");

                            schedular.scheduleTask(r,datacollectiontime);
                        }
                        catch(Exception exp)
                        {
                            // A failure on one row is printed and the loop goes on with the next
                            // monitor.
                            exp.printStackTrace();
                        }
                    }
                }
            }
            catch(Exception ex){}
            finally
            {
                if(rs != null)
                {
                    try { rs.close(); } catch(Exception ce) {}
                }
            }
            // Reached after the query pass whatever its result, because errors in it are swallowed
            // above.
            initialized = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isInitialized()
    {
        return initialized;
    }


    public void shutDown()
    {
        //Server Shuitdown Activity should be done here
    }
}
