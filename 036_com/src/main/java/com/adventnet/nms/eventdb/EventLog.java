/*
 * Records incoming events and tracks which event ids are available to clients. When an Observable
 * reports an Event or a Vector of Events, update starts a transaction through the TransactionAPI
 * given to setTranscationAPI. If persistence is on, it writes each event to the Event table
 * through one shared static insert statement, then moves the startId..endId window forward. After
 * commit it queues an "Added" entry that CustomViewUpdater drains every 200 ms or more and hands
 * to CvcMaintainer. Bulk deletes reset startId from the smallest id left in the table.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.startnms.CvcMaintainer;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

/**
 * Adds the logged events into the table and also create event list for the client.
 */
class EventLog implements Observer {
    /**
     * Largest number of ids the startId..endId window holds; addToEvents and setIdFromDB both keep
     * the range within 500 ids.
     */
    int EVENT_WINDOW_SIZE = 500;
    /**
     * Inclusive range of event ids treated as present; both stay 0 until the first event is
     * counted.
     */
    public int startId = 0, endId = 0;
    transient EventMgr emgr = null;
    private transient TransactionAPI transapi = null;
    /**
     * Queue of Object[3] entries {action, id strings, Properties list}, filled by
     * addInCustomVector and swapped out by CustomViewUpdater.run, both under the lock on this
     * EventLog.
     */
    Vector cvUpdateVector = new Vector();
    private static int psId = -1;
    /**
     * Static, so all instances share one insert statement; the connection-loss handling in
     * addEventToDB and addEventVectorToDB replaces it with a newly prepared one.
     */
    private static PreparedStatement eventPs = null;
    static {

        try {
            // The ten placeholders are bound by position in the column order listed here.
            eventPs = ConnectionPool.getInstance().prepareStatement("insert into Event (ID,TEXT,CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) values (?,?,?,?,?,?,?,?,?,?)");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Constructor for EventLog.
     * @param    em    the Event manager.
     */
    public EventLog(EventMgr em) {
        emgr = em;
        // Under hot standby the updater is not started here; postFailOverNotification starts it
        // later.
        if (!NmsUtil.isHotStandbyEnabled()) {
            new CustomViewUpdater().schedule();
        }
    }

    void setTranscationAPI(TransactionAPI tapi) {
        transapi = tapi;
    }

    /**
     * Any exception from begin is discarded, so callers go on with their work either way.
     */
    private void begin() {
        try {
            transapi.begin();
        } catch (Exception s) {
        }
    }

    /**
     * The bulk paths pass -1 as the timeout.
     */
    private void begin(int timeout) {
        try {
            transapi.begin(timeout);
        } catch (Exception s) {
        }
    }

    /**
     * A null message selects the no-argument rollback.
     */
    private void rollback(String msg) {
        try {
            if (msg == null) {
                transapi.rollback();
            } else {
                transapi.rollback(msg);
            }
        } catch (Exception t) {
        }
    }

    /**
     * A commit that throws is turned into a rollback that carries the failure message.
     */
    private void commit() {
        try {
            transapi.commit();
        }
        catch (Exception e) {
            rollback(e.getMessage());
        }
    }

    /**
     * Get the Event instance for the givrn Id from the DB.
     * @return  The Event object.
     * @param   id  The Identifier of the log.
     */
    public Event getEvent(String id) {
        // A non-numeric id gives -1, which is rejected by the checks below. With startId 0 and
        // endId 0, "0" passes the first two checks and is rejected by idd <= 0; with a window of
        // 701..1200, "650" returns null before any store lookup.
        int idd = getIntVal(id); //No i18N
        if (idd < startId) {
            return null;
        } else if (idd > endId) {
            return null;
        } else if (idd <= 0) {
            return null;
        } else {
            Event ev = null;
            try {
                // Only ids inside the window reach the store.
                ev = (Event) EventMgr.comapi.getObject(id);
                return ev;
            } catch (com.adventnet.nms.store.NmsStorageException ne) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException in getting event with id ") + id + " : " + ne, null);
            } catch (Exception e) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error getting event with id ") + id, e);
            }
            return null;
        }
    }

    /**
     * Update the Custom Views that are binded with events.
     * @param   ids VEctor  containing identifiers of the events to be updated.
     */
    private void updateTheCvc(String actionJustTaken, Vector ids, Vector idLists) {
        try {
            // An empty property list skips the CvcMaintainer call.
            if (idLists.size() == 0) {
                return;
            }
            CvcMaintainer.update("event", actionJustTaken, ids, idLists);//No i18N
        } catch (Exception e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error updating customViewController for events ") + e, 2);
        }
    }

    /**
     * Public variant: it builds the id list itself from each Properties entry's "id" value, then
     * makes the same CvcMaintainer call as the private one.
     */
    public void updateTheCvc(String actionJustTaken, Vector idLists) {
        Enumeration idLs = null;
        Vector tmpIds = null;
        try {
            if (idLists.size() == 0) {
                return;
            }
            tmpIds = new Vector();
            idLs = idLists.elements();
            Properties tmpProp = null;
            while (idLs.hasMoreElements()) {
                tmpProp = (Properties) idLs.nextElement();
                tmpIds.addElement(tmpProp.getProperty("id"));//No i18N
            }
            CvcMaintainer.update("event", actionJustTaken, tmpIds, idLists);//No i18N
        } catch (Exception e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error updating customViewController for events ") + e, 2);
        }
        idLs = null;
        tmpIds = null;
    }

    /**
     * Update the InMemory data structures with the new events.
     * @param   o   The Observable class.
     * @param   ev  The Event object (or) a Vector of Events to be added.
     */
    public void update(Observable o, Object ev) {
        // Collects each added event's Properties and its id as a string, so that one queue entry
        // describes the whole call.
        Properties tmpProp = null;
        Vector prop = new Vector();
        Vector tmpIds = new Vector();
        if (ev instanceof Event) {
            Event event = ((Event) ev);
            // A single event gets its own transaction. On failure it is rolled back and the method
            // returns before anything is queued for the custom views.
            begin();
            try {
                if (emgr.isEventPersistence()) // if event persistence is enabled in server log the event to DB.
                {
                    addEventToDB(event);
                }
                addToEvents(event);
                tmpProp = event.getProperties();
                prop.addElement(tmpProp);
                tmpIds.addElement(event.getId() + "");//No i18N
                tmpProp = null;
            } catch (Exception e) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error while adding events  - update(Observable,Object), single Event with key") + event.getKey() + e, e);
                rollback(e.getMessage());
                return;
            }
            commit();
        } else if (ev instanceof Vector) {
            // All events in the Vector share one transaction with timeout -1.
            begin(-1);
            // Batch path: every event is inserted by one JDBC batch first, then each is counted in
            // the window and collected.
            if (emgr.isBatchUpdate() && NmsUtil.isBatchUpdateSupported()) {
                try {
                    if (emgr.isEventPersistence()) {
                        addEventVectorToDB((Vector) ev);
                    }
                    Enumeration e = ((Vector) ev).elements();
                    Event evnt;
                    while (e.hasMoreElements()) {
                        evnt = ((Event) e.nextElement());
                        addToEvents(evnt);
                        tmpProp = evnt.getProperties();
                        prop.addElement(tmpProp);
                        tmpIds.addElement(evnt.getId() + "");//No i18N
                        tmpProp = null;
                    }
                    e = null;
                    evnt = null;
                } catch (Throwable e) {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error while adding bulk events in BATCHUPDATE mode - update(Observable,Object)"), e);
                    rollback(e.getMessage());
                    return;
                }
            } else {
                // Per-event path: a failure on any event rolls back the whole transaction,
                // including events written earlier in this call, and returns without queuing.
                Enumeration e = ((Vector) ev).elements();
                Event evnt = null;
                while (e.hasMoreElements()) {
                    evnt = ((Event) e.nextElement());
                    try {
                        if (emgr.isEventPersistence()) // if event persistence is enabled in server log the event to DB.
                        {
                            addEventToDB(evnt);
                        }
                        addToEvents(evnt);
                        tmpProp = evnt.getProperties();
                        prop.addElement(tmpProp);
                        tmpIds.addElement(evnt.getId() + "");//No i18N
                        tmpProp = null;
                    } catch (Throwable ls) {
                        NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error while adding events  - update(Observable,Object), bulk Events with key ") + evnt.getKey() + ls, ls);
                        rollback(ls.getMessage());
                        return;
                    }
                }
                e = null;
                evnt = null;
            }
            commit();
        } else {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid event log object."), 3);
            return;
        }
        // Queued only after a successful commit; every failure branch above has already returned.
        addInCustomVector("Added", tmpIds, prop);//No i18N
        tmpIds = null;
    }

    /**
     * Locks this EventLog, the same monitor run holds while it swaps the vector, so no entry is
     * added to a vector that is being replaced.
     */
    private void addInCustomVector(String actionJustTaken, Vector ids, Vector idLists) {
        Object[] events = new Object[3];
        events[0] = actionJustTaken;
        events[1] = ids;
        events[2] = idLists;
        synchronized (this) {
            cvUpdateVector.addElement(events);
        }
        events = null;
    }

    //Inner class for modifying the Custom Views that are binded with events.
    //Scheduled thru Scheduler
    class CustomViewUpdater implements Runnable {

        /**
         * Each run schedules the next one, so after the first schedule the updater keeps running
         * at intervals of at least 200 ms.
         */
        public void run() {

            // Read without the lock; an entry added just after this check is handled on the next
            // run.
            if (cvUpdateVector.size() == 0) {
                schedule(200); // Schedule for updating the CV after 200 msecs
                return;
            }
            Vector tmpVector;
            // Swapping in a fresh vector lets producers keep appending while the old entries are
            // processed outside the lock.
            synchronized (EventLog.this) {
                tmpVector = cvUpdateVector;
                cvUpdateVector = new Vector();
            }
            int size = tmpVector.size();
            Object[] tmp = null;
            String ac = null;
            Vector idList = null, tmpIds = null;
            for (int i = 0; i < size; i++) { //iterate and get the events that are added.
                tmp = (Object[]) tmpVector.elementAt(i);
                ac = (String) tmp[0];
                idList = (Vector) tmp[1];
                tmpIds = (Vector) tmp[2];
                // Each entry goes to the private updateTheCvc, which skips entries with an empty
                // property list.
                updateTheCvc(ac, idList, tmpIds);
            }
            tmp = null;
            ac = null;
            idList = null;
            tmpIds = null;
            tmpVector = null;
            schedule(200); // schedule to update the CV w/o any adds.
        }

        void schedule() {
            schedule(200); //Schedule for updating CV after 200 msecs
        }

        /**
         * The delay is raised to at least 200 ms: schedule(50) runs after 200 ms, schedule(1000)
         * after 1000 ms. The scheduler receives an absolute time in milliseconds.
         */
        void schedule(long delay) {
            long time = 200; //Schedule for updating CV after 200 msecs
            if (delay > time) {
                time = delay;
            }
            NmsUtil.scheduler.scheduleTask(this, System.currentTimeMillis() + time);
        }
    }

    /**
     * Remove all the logs.
     */
    void removeAllLogs() throws NmsStorageException, UserTransactionException {
        // This calls transapi directly rather than begin(), so a SystemException reaches the
        // caller while a NotSupportedException is ignored.
        try {
            transapi.begin(-1);
        } catch (SystemException sr) {
            throw new UserTransactionException(sr.getMessage(), sr);
        } catch (NotSupportedException sr) {
        }

        try {
            EventMgr.comapi.deleteAllEvents();

        } catch (NmsStorageException ne) {
            // A failed delete is rolled back and the storage exception is rethrown, so the window
            // and custom views stay as they were.
            transapi.rollback(ne.getMessage());
            throw ne;
        }
        // With the table emptied, the MIN query normally yields 0, so setIdFromDB sets startId to
        // endId + 1 and getTotalEventCount returns 0.
        setIdFromDB(getIdFromDB("select min(" + RelationalUtil.getAlias("id") + ") from Event"));//No i18N

        try {
            transapi.commit();
        } catch (Exception sr) {
            throw new UserTransactionException(sr.getMessage(), sr);
        }
        // Custom views are told about the bulk delete only after the commit succeeds.
        CvcMaintainer.update("event", "BulkDelete", "AllDeleted", new Properties());//No i18N
    }

    /**
     * Sets startId to the larger of the DB minimum and endId - EVENT_WINDOW_SIZE + 1. With endId
     * 1200 the floor is 701: a minimum of 650 gives 701 and one of 900 gives 900. A minimum of 0
     * empties the window with startId = endId + 1.
     */
    public void setIdFromDB(int fromDBId) {
        if (fromDBId != 0) {
            startId = (fromDBId >= ((endId - EVENT_WINDOW_SIZE) + 1)) ? fromDBId : (endId - EVENT_WINDOW_SIZE) + 1;
        } else {
            startId = endId + 1;
        }
    }

    /**
     * Returns the first column of the first row, or 0 when there is no row or the query fails;
     * JDBC getInt also returns 0 for an SQL NULL, such as MIN over an empty table.
     */
    public int getIdFromDB(String sql) {
        Statement stm = null;
        ResultSet rs = null;
        int fromDBId = 0;
        try {
            stm = emgr.query(sql, true);
            if (stm != null) {
                rs = stm.getResultSet();
            }
            if (rs != null) {
                if (rs.next()) {
                    fromDBId = rs.getInt(1);
                }
            }
        } catch (NmsStorageException nse) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in fetching the minimum id from event in setIdFromDB "), nse);
        } catch (SQLException se) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in fetching the minimum id from event in setIdFromDB "), se);
        } finally {
            try {
                // The result set is closed before its statement; any close error is only logged.
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
            } catch (SQLException se) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in fetching the minimum id from event in setIdFromDB "), se);
            }
        }
        return fromDBId;
    }

    /**
     * Clean the InMemory logs based on the interval.
     * @param interval  The timeinterval in milliseconds.
     */
    void cleanLogs(long interval) {
        // The cutoff passed to bulkDeleteOfEvents is the current time minus interval in
        // milliseconds; for example, an interval of 3600000 gives now minus one hour.
        try {
            begin(-1);
            Date d = new Date();
            long timeinMs = d.getTime();
            timeinMs = timeinMs - interval;
            EventMgr.comapi.bulkDeleteOfEvents(timeinMs);
            setIdFromDB(getIdFromDB("select min(" + RelationalUtil.getAlias("id") + ") from Event"));//No i18N
        } catch (NmsStorageException ne) {
            NmsLogMgr.EVENTERR.fail(" Exception while clearing Events for CLEAN_EVENT_INTERVAL ", ne);
            // On a storage error the transaction is rolled back and custom views are not notified.
            rollback(ne.getMessage());
            return;
        }
        commit();
        CvcMaintainer.update("event", "BulkDelete", "cleanEventInterval", new Properties());//No i18N
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so both null and malformed text
     * return -1.
     */
    int getIntVal(String val) {
        try {
            int tempVal = Integer.parseInt(val);
            return tempVal;
        } catch (NumberFormatException e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid format for integer val in Log File:") + val, 2);
            return -1;
        }
    }

    /**
     * Same rule as getIntVal: null or malformed text gives -1 after logging.
     */
    long getLongVal(String val) {
        try {
            long tempVal = Long.parseLong(val);
            return tempVal;
        } catch (NumberFormatException e) {
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid format for long val in Log File:") + val, 2);
            return -1;
        }
    }

    /**
     * The literal text "null" is turned into a real null; any other value, null included, is
     * returned as given.
     */
    String getStringVal(String val) {
        if ((val != null) && val.equals("null")) {//No i18N
            return null;
        }
        return val;
    }

    void err(String proc) {
        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid Event in Log File:") + proc, 2);
    }

    /**
     * A null event is ignored; otherwise only its id is passed on.
     */
    void addToEvents(Event event) {
        if (event == null) {
            return;
        }
        addToEvents(event.getId());
    }

    /**
     * Only counts: endId rises by one on each call whatever eventId is, and startId follows once
     * the span reaches the window size. The first call sets startId 1 and endId 1. With 1..500,
     * the next call gives endId 501; 501 - 1 >= 500, so startId becomes 2 and 500 ids remain.
     */
    void addToEvents(int eventId) {
        if (startId == 0) {
            startId = 1;
        }
        endId++;
        if (EVENT_WINDOW_SIZE <= (endId - startId)) {
            startId++;
        }
    }

    /**
     * Inclusive count: startId 2 and endId 501 give 500, and 0 is returned before any event is
     * counted.
     */
    public int getTotalEventCount() {
        if (endId != 0) {
            return (endId - startId) + 1;
        }
        return 0;
    }

    /**
     * Starts another self-rescheduling updater; the constructor skips this under hot standby.
     */
    void postFailOverNotification() {
        new CustomViewUpdater().schedule();
    }

    /**
     * Binds every column as a string from the event's Properties. A missing ownerName is stored as
     * the literal text "NULL", not as SQL NULL.
     */
    private void addEventToDB(Event event) {
        try {
            Properties props = event.getProperties();
            eventPs.setString(1, props.getProperty("id"));//No i18N
            eventPs.setString(2, props.getProperty("text"));//No i18N
            eventPs.setString(3, props.getProperty("category"));//No i18N
            eventPs.setString(4, props.getProperty("node"));//No i18N
            eventPs.setString(5, props.getProperty("entity"));//No i18N
            eventPs.setString(6, props.getProperty("severity"));//No i18N
            eventPs.setString(7, props.getProperty("time"));//No i18N
            eventPs.setString(8, props.getProperty("source"));//No i18N
            eventPs.setString(9, props.getProperty("groupName"));//No i18N
            if (props.getProperty("ownerName")==null) {
                eventPs.setString(10, "NULL");
            }//No i18N
            else {
                eventPs.setString(10, props.getProperty("ownerName"));
            }//No i18N
            eventPs.execute();
        } catch (SQLException ex) {
            String msg = ex.getMessage();
            // Connection loss is detected from the message text. The pool's break handler is
            // notified and the shared statement is prepared again, and the method returns without
            // writing this event.
            if (msg != null && (msg.indexOf("Communication link failure") != -1 || msg.indexOf("Invalid state") != -1 || msg.indexOf("Connection.close() has already been called") != -1)) {//No i18N
                try {
                    NmsUtil.relapi.getConnectionPool().getConnectionBreakHandler().handleConnectionFail();
                    eventPs = ConnectionPool.getInstance().prepareStatement("insert into Event (ID,TEXT,CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) values (?,?,?,?,?,?,?,?,?,?)");
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                return;
            } else {
                // For any other SQL error the Event and Alert tables are checked and repaired. The
                // insert is run again once, with the same bound values, if Event is not among the
                // tables that failed repair.
                ArrayList failedTable = checkAndRepairAlertEventTable();
                if (failedTable != null) {
                    if (!failedTable.contains("Event")) {
                        try {
                            eventPs.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The original exception is printed after any retry attempt, whatever its outcome.
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs MySQL's CHECK TABLE on Event and Alert and reads its Table, Msg_type and Msg_text
     * columns. Tables reporting errors about missing or bad files are repaired with USE_FRM, other
     * errors with a plain repair. The list holds the tables whose repair reported an error; it is
     * empty, never null, when none did.
     */
    private ArrayList checkAndRepairAlertEventTable() {
        Statement stm = null;
        ResultSet rs = null;
        ArrayList arr = new ArrayList();
        try {
            stm = emgr.query("check table Event,Alert", true);//No i18N
            if (stm != null) {
                rs = stm.getResultSet();
            }
            if (rs != null) {
                while (rs.next()) {
                    if (rs.getString("Msg_type").equalsIgnoreCase("error")) {
                        if ((rs.getString("Msg_text").indexOf("Incorrect information in file") != -1) || rs.getString("Msg_text").indexOf("Can't find file:") != -1) {//No i18N
                            if (!repairTable(rs.getString("Table"), true)) {
                                arr.add(rs.getString("Table"));
                            }//No i18N
                        } else {
                            if (!repairTable(rs.getString("Table"))) {
                                arr.add(rs.getString("Table"));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
            } catch (SQLException se) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while repairing Alert and Event table"), se);
            }
        }
        return arr;
    }

    private boolean repairTable(String tableName) {
        return repairTable(tableName, false);
    }

    /**
     * Returns false only when a result row of the repair has Msg_type error; useFrm adds the
     * USE_FRM option to the statement.
     */
    private boolean repairTable(String tableName, boolean useFrm) {
        Statement stm = null;
        ResultSet rs = null;
        boolean success = true;
        String sql = "repair table " + tableName;//No i18N
        if (useFrm) {
            sql = "repair table " + tableName + " USE_FRM";//No i18N
        }
        try {
            stm = emgr.query(sql, true);
            if (stm != null) {
                rs = stm.getResultSet();
            }
            if (rs != null) {
                while (rs.next()) {
                    if (rs.getString("Msg_type").equalsIgnoreCase("error")) {
                        System.out.println("Repair Table fails for " + rs.getString("Table") + "****" + rs.getString("Msg_text"));
                        success = false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
            } catch (SQLException se) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while repairing Alert and Event table"), se);
            }
        }
        return success;
    }

/**
 * Each event is bound and added to one batch. A failure while binding one event is printed and
 * that event is skipped, so the batch holds the rest.
 */
private void addEventVectorToDB(Vector events) {
        try
        {
         Enumeration e=events.elements();

         while(e.hasMoreElements())
          {
          try
          {
          Event event=(Event)e.nextElement();
          Properties props=event.getProperties();
                eventPs.setString(1,props.getProperty("id"));//No i18N
                eventPs.setString(2,props.getProperty("text"));//No i18N
                eventPs.setString(3,props.getProperty("category"));//No i18N
                eventPs.setString(4,props.getProperty("node"));//No i18N
                eventPs.setString(5,props.getProperty("entity"));//No i18N
                eventPs.setString(6,props.getProperty("severity"));//No i18N
                eventPs.setString(7,props.getProperty("time"));//No i18N
                eventPs.setString(8,props.getProperty("source"));//No i18N
                eventPs.setString(9,props.getProperty("groupName"));//No i18N
                // OWNERNAME is bound as in addEventToDB.
                if (props.getProperty("ownerName")==null) {
                    eventPs.setString(10, "NULL");
                }//No i18N
                else {
                    eventPs.setString(10, props.getProperty("ownerName"));
                }//No i18N
                eventPs.addBatch();
              } catch(Exception ex){ex.printStackTrace();}
           }
           // The whole batch is sent in one call, inside the caller's transaction.
           eventPs.executeBatch();
        }catch (SQLException ex)
        {
            String msg=ex.getMessage();
            // Same connection-loss rule as addEventToDB: the statement is prepared again and no
            // event in this batch is retried.
            if(msg !=null && (msg.indexOf("Communication link failure")!=-1 || msg.indexOf("Invalid state") != -1 || msg.indexOf("Connection.close() has already been called")!=-1))//No i18N
            {
                try
                {
                    com.adventnet.management.transaction.ConnectionPool pool=NmsUtil.relapi.getConnectionPool();
                    com.adventnet.management.transaction.ConnectionBreakHandler handler=pool.getConnectionBreakHandler();
                    handler.handleConnectionFail();
                    eventPs=ConnectionPool.getInstance().prepareStatement("insert into Event (ID,TEXT,CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) values (?,?,?,?,?,?,?,?,?,?)");      //No i18N
                }
                catch(Exception ee)
                {
                    ee.printStackTrace();
                }
                return;
            }
                else
                {
                    // After the repair, if Event is not among the failed tables, each event is
                    // inserted again one at a time through addEventToDB, which applies its own
                    // error handling to each.
                    ArrayList failedTable = checkAndRepairAlertEventTable();
                    if(failedTable != null)
                    {
                        if(!failedTable.contains("Event")){
                            try{
                                Enumeration en=events.elements();
                                while(en.hasMoreElements()){
                                    addEventToDB((Event)en.nextElement());
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            ex.printStackTrace();
       }catch(Exception e){e.printStackTrace();}
    }
}
