/*
 * Gives each added event an id one above the last, seeded once from the highest ID in the Event
 * table, and queues it. A single daemon worker thread, started by the first add, takes events off
 * the queue in order and hands each one to the relation handler and then to every registered
 * observer. Before each event, the handler registers any alert listeners that the AlertAPI has
 * gained since earlier events. Separately, the class reads one event by id, deletes every event,
 * or deletes those older than a time, using statements on the relational API.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The event module of the server (API name "EventAPI"). Added events get an id and are handed,
 * in the order added and on a thread of their own, to the event observers and to the
 * application's event handler (AMEventRelationHandler), which records the event and its alert
 * and tells the alert listeners registered with the AlertAPI.
 */
public class EventAPI
{
    private final LinkedList queue = new LinkedList();
    private final Vector observers = new Vector();
    private final Vector listenersRegistered = new Vector();
    private AMEventRelationHandler handler = null;
    /**
     * -1 means the table has not been read yet; after that it holds the last id given out.
     */
    private int lastId = -1;
    private Thread worker = null;

    public EventAPI()
    {
    }

    /**
     * Adds the event; it is processed after the events added before it.
     */
    public void addEvent(Event event) throws NmsStorageException, FaultException, RemoteException
    {
        if (event == null)
        {
            return;
        }
        // Ids are assigned under the instance lock so two callers never get the same id; with a
        // table maximum of 41, the next two events get 42 and 43. If readLastId throws, lastId
        // stays -1, the event is not queued, and the next add reads the table again.
        synchronized (this)
        {
            if (lastId < 0)
            {
                lastId = readLastId();
            }
            event.setId(++lastId);
        }
        // The queue's own monitor guards it; notifyAll wakes the worker waiting in run.
        synchronized (queue)
        {
            queue.addLast(event);
            queue.notifyAll();
        }
        // Called on every add, but it returns at once once the worker exists.
        startWorker();
    }

    /**
     * Registers an observer told about each event.
     */
    public void addEventObserver(EventObserver observer)
    {
        // Null observers and ones already present are ignored.
        if (observer != null && !observers.contains(observer))
        {
            observers.addElement(observer);
        }
    }

    /**
     * Registers an observer told about each event.
     * @return true when the observer was registered by this call, false when it was null or registered already
     */
    public boolean registerForEvents(EventObserver observer)
    {
        if (observer == null || observers.contains(observer))
        {
            return false;
        }
        addEventObserver(observer);
        return true;
    }

    /**
     * @return the highest event id of the Event table, 0 when there is none
     */
    private int readLastId() throws NmsStorageException
    {
        Statement st = null;
        try
        {
            // On an empty table max(ID) gives one row holding SQL NULL, which getInt reads as 0,
            // so the first id is 1.
            st = NmsUtil.relapi.query("select max(ID) from Event", false);
            ResultSet rs = st.getResultSet();
            int id = rs.next() ? rs.getInt(1) : 0;
            rs.close();
            return id;
        }
        catch (Exception e)
        {
            // Every failure reaches the caller as NmsStorageException, and addEvent passes it on.
            throw new NmsStorageException("Could not read the event ids : " + e.getMessage(), e);
        }
        finally
        {
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Synchronized so that simultaneous first adds create only one worker.
     */
    private synchronized void startWorker()
    {
        if (worker != null)
        {
            return;
        }
        worker = new Thread("EventProcessor")
        {
            public void run()
            {
                while (true)
                {
                    Event event;
                    synchronized (queue)
                    {
                        // The loop re-checks the queue after each wake-up; an interrupt ends the
                        // thread.
                        while (queue.isEmpty())
                        {
                            try
                            {
                                queue.wait();
                            }
                            catch (InterruptedException e)
                            {
                                return;
                            }
                        }
                        event = (Event) queue.removeFirst();
                    }
                    // Processing runs outside the queue lock, so adders are not blocked while an
                    // event is handled.
                    process(event);
                }
            }
        };
        // As a daemon the worker does not keep the JVM running.
        worker.setDaemon(true);
        worker.start();
    }

    private void process(Event event)
    {
        // Created lazily on the worker thread, the only thread that calls process.
        if (handler == null)
        {
            handler = new AMEventRelationHandler();
        }
        AlertAPI alertApi = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        if (alertApi != null)
        {
            Vector listeners = alertApi.getAlertListeners();
            for (int i = 0; i < listeners.size(); i++)
            {
                Object l = listeners.elementAt(i);
                // listenersRegistered remembers the listeners already handed over, so each is
                // registered once even though the list is checked for every event.
                if (!listenersRegistered.contains(l))
                {
                    handler.regiesterAlertListener((AlertListener) l);
                    listenersRegistered.addElement(l);
                }
            }
        }
        // Throwable is caught so a failing handler neither stops the worker nor keeps the
        // observers from being told.
        try
        {
            handler.triggerEventActions(event);
        }
        catch (Throwable t)
        {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error while processing the event ") + event, t);
        }
        // Each observer is guarded separately, so one failure does not skip the rest.
        for (int i = 0; i < observers.size(); i++)
        {
            try
            {
                ((EventObserver) observers.elementAt(i)).update(event);
            }
            catch (Throwable t)
            {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error in an event observer for ") + event, t);
            }
        }
    }

    /**
     * @return the event of the id from the Event table, null when there is none
     */
    public Event getObject(String id) throws NmsStorageException
    {
        try
        {
            java.sql.PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("select ID,TEXT,CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME from Event where ID=?");
            try
            {
                // A null or non-numeric id raises an exception that is wrapped as
                // NmsStorageException below.
                ps.setInt(1, Integer.parseInt(id.trim()));
                ResultSet rs = ps.executeQuery();
                if (!rs.next())
                {
                    return null;
                }
                Event e = new Event();
                e.setId(rs.getInt(1));
                e.setText(rs.getString(2));
                e.setCategory(rs.getString(3));
                e.setNode(rs.getString(4));
                e.setEntity(rs.getString(5));
                e.setSeverity(rs.getInt(6));
                e.setTime(rs.getLong(7));
                e.setSource(rs.getString(8));
                e.setGroupName(rs.getString(9));
                e.setOwnerName(rs.getString(10));
                return e;
            }
            finally
            {
                // Closing the statement also closes its result set, per JDBC.
                ps.close();
            }
        }
        catch (Exception e)
        {
            throw new NmsStorageException("Could not read the event " + id + " : " + e.getMessage(), e);
        }
    }

    /**
     * Deletes every event of the Event table.
     */
    public void deleteAllEvents() throws NmsStorageException
    {
        deleteEvents("delete from Event", null);
    }

    /**
     * Deletes the events older than the time (ms).
     */
    public void bulkDeleteOfEvents(long before) throws NmsStorageException
    {
        // The comparison is strict, so an event whose TTIME equals before is kept.
        deleteEvents("delete from Event where TTIME<?", Long.valueOf(before));
    }

    private static void deleteEvents(String sql, Long time) throws NmsStorageException
    {
        try
        {
            java.sql.PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement(sql);
            try
            {
                // A null time means the statement has no parameter to bind, as in deleteAllEvents.
                if (time != null)
                {
                    ps.setLong(1, time.longValue());
                }
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (java.sql.SQLException e)
        {
            // Only SQLException is wrapped; runtime exceptions pass through unchanged.
            throw new NmsStorageException("Could not delete events : " + e.getMessage(), e);
        }
    }
}
