/*
 * Takes a periodic snapshot of availability and health for resources of type HAI and UrlSeq, based
 * on the severity of their alerts. It inserts one row per resource into AM_ManagedObjectData, in
 * the column order: resource id, availability, health, -1, collection time. A single instance
 * schedules itself on the "main" Scheduler five minutes after creation. Each run of
 * collectStatistics schedules the next one in its finally block, so polling continues after a
 * failed run. After destroy, the next run does no work and schedules no further run, because
 * rescheduling happens only inside collectStatistics.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HADataCollector implements Runnable
{

    private long datacollectiontime = 0;
    /**
     * Five minutes in milliseconds: 5*60*1000 = 300000.
     */
    private long pollinterval = 5*60*1000;
    private boolean isEnabled = true;
    private Scheduler schedular = null;

    private static Hashtable urlmonitors = new Hashtable();
    private static HADataCollector dc = null;

    private HADataCollector()
    {
        datacollectiontime = System.currentTimeMillis() + pollinterval;
        schedular = Scheduler.getScheduler("main");
        schedular.scheduleTask(this, datacollectiontime);
    }

    /**
     * Creates the single instance on first call; that construction also schedules the first run.
     */
    public static HADataCollector getHADataCollector()
    {

        if(dc == null)
        {
            dc = new HADataCollector();
        }
        return dc;
    }

    public void run()
    {
        if(isEnabled)
        {
            System.currentTimeMillis();
            collectStatistics();
        }

    }
    private void collectStatistics()
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            Map  data = new HashMap();
            AMConnectionPool.getInstance();
            con = AMConnectionPool.getConnection();
            stmt = con.createStatement();
            long collectiontime = System.currentTimeMillis();
            int availid = 17;
            int healthid = 18;
            String type = "HAI";
            // On the admin server, rows are built in Java from two queries per type. Elsewhere,
            // one insert-select per type does the joining in SQL.
            if(EnterpriseUtil.isAdminServer){
                // Pass 0 handles HAI with alert categories 17 and 18; pass 1 handles UrlSeq with
                // 404 and 405. Both passes fill the same map.
                for(int i=0;i<2;i++){
                    if(i == 1){
                        availid = 404;
                        healthid = 405;
                        collectiontime += 100;//URL-seq data is stored with a collection time distinct from the HA data
                        type = "UrlSeq";
                    }
                    // A null severity counts as 5, and only 5 maps to availability 1; any other
                    // severity gives 0. The inner join means a resource appears only if it has an
                    // alert in the availability category.
                    String availquery = "select  resourceid,case COALESCE(severity,5) when 5 then 1 ELSE 0 END as availability,"+collectiontime+"  from AM_ManagedObject,Alert where category="+availid+" and source = resourceid and type='"+type+"' order by resourceid";
                    rs = stmt.executeQuery(availquery);
                    while(rs.next())
                    {
                        String rid = rs.getString("resourceid");
                        String aid = rs.getString("availability");
                        List rowValues = new ArrayList();
                        rowValues.add(rid);
                        rowValues.add(aid);
                        rowValues.add(collectiontime+"");
                        // The first row for a resource wins, so an id already seen in the HAI pass
                        // keeps its HAI values. Each list starts as [id, availability, time].
                        if(!data.containsKey(rid))
                        {
                            data.put(rid,rowValues);
                        }
                    }
                    String healthquery = "select  resourceid,COALESCE(severity,5)   as health ,"+collectiontime+"  from AM_ManagedObject,Alert where category="+healthid+" and source = resourceid and type='"+type+"' order by resourceid";
                    rs = stmt.executeQuery(healthquery);
                    while(rs.next())
                    {
                        String rid = rs.getString("resourceid");
                        String hid = rs.getString("health");
                        // Health is appended at index 3 only for resources that already have an
                        // availability row; health rows for other resources are dropped.
                        if(data.containsKey(rid))
                        {
                            List rowValues = (List)(data.get(rid));
                            rowValues.add(hid);
                            data.put(rid,rowValues);
                        }
                    }
                }
                Collection keys = data.keySet();
                Iterator itr = keys.iterator();
                while(itr.hasNext())
                {
                    String resid = itr.next().toString();
                    List rowValues = (List)(data.get(resid));
                    String avail = rowValues.get(1).toString();
                    long ctime =Long.parseLong(rowValues.get(2).toString());
                    int restime = -1;
                    // Health defaults to 5 when there is no health row, and response time is
                    // always written as -1.
                    String heal = rowValues.size() > 3 ? rowValues.get(3).toString() : "5";
                    stmt.executeUpdate("insert into AM_ManagedObjectData values("+resid +","+ avail + ","+ heal +"," +restime+","+ctime+")");
                }
            }else{
                // The left outer joins keep every HAI resource even when it has no alerts, giving
                // availability 1 and health 5 in that case. UrlSeq rows get a collection time 100
                // ms later so the two sets stay distinct.
                String healthinsert ="insert into AM_ManagedObjectData select resourceid,case COALESCE(Alert_Availability.severity,5) when 5 then 1 ELSE 0 END,COALESCE(Alert_Health.severity,5) as HEALTH,-1,"+collectiontime+" from AM_ManagedObject left outer join Alert Alert_Health on Alert_Health.source=resourceid and Alert_Health.category='18' left outer join Alert Alert_Availability on Alert_Availability.source=resourceid and Alert_Availability.category='17' where type='HAI'";
                stmt.executeUpdate(healthinsert);
                String urlseqhealthinsert ="insert into AM_ManagedObjectData select resourceid,case COALESCE(Alert_Availability.severity,5) when 5 then 1 ELSE 0 END,COALESCE(Alert_Health.severity,5) as HEALTH,-1,"+(collectiontime+100)+" from AM_ManagedObject left outer join Alert Alert_Health on Alert_Health.source=resourceid and Alert_Health.category='405' left outer join Alert Alert_Availability on Alert_Availability.source=resourceid and Alert_Availability.category='404' where type='UrlSeq'";
                stmt.executeUpdate(urlseqhealthinsert);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch(Exception e)
            {

            }
            // Rescheduling in finally keeps the five-minute cycle going whatever the outcome of
            // this run.
            schedular.scheduleTask(this, System.currentTimeMillis() + pollinterval);
        }
    }

    /**
     * Only clears the flag: the run already scheduled still fires, but it skips collection and
     * schedules nothing further.
     */
    public void destroy()
    {
        isEnabled = false;
    }

}
