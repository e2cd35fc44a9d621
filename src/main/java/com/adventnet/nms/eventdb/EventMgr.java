package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The event module, a process of NmsProcessesBE.conf (the program's AMEventProcess extends it).
 * It keeps the event log (EventLog) of the events added through the EventAPI and runs the alert
 * filter actions of conf/AlertFilters.xml on each alert raised or changed.
 *
 * The program's event handler (AMEventRelationHandler, called by the EventAPI) writes each event
 * to the Event table, so the event log does not write them again (isEventPersistence).
 */
public class EventMgr implements RunProcessInterface
{
    /** The event store of the server: the EventAPI. */
    public static EventAPI comapi = null;

    private EventLog eventLog = null;
    private final Vector filterActions = new Vector();
    private volatile boolean initialized = false;

    public void callMain(String[] args)
    {
        comapi = (EventAPI) NmsUtil.getAPI("EventAPI");
        if (comapi == null)
        {
            comapi = new EventAPI();
            NmsUtil.setAPI("EventAPI", comapi);
        }
        eventLog = new EventLog(this);
        eventLog.setTranscationAPI(new TransactionAPI(ConnectionPool.getInstance()));
        eventLog.endId = eventLog.getIdFromDB("select max(ID) from Event");
        eventLog.setIdFromDB(eventLog.getIdFromDB("select min(ID) from Event"));
        comapi.addEventObserver(new EventObserver()
        {
            public void update(Event event)
            {
                eventLog.update(null, event);
            }
        });
        loadFilterActions(new File(PureUtils.rootDir, "conf" + File.separator + "AlertFilters.xml"));
        AlertAPI alertApi = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        if (alertApi != null && !filterActions.isEmpty())
        {
            alertApi.addAlertListener(new AlertListener()
            {
                public void listenAlert(AlertActionInformer informer)
                {
                    runFilterActions(informer);
                }
            });
        }
        initialized = true;
        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Event manager started with ") + filterActions.size() + NmsUtil.GetString(" alert filter actions"), 1);
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void shutDown()
    {
        initialized = false;
    }

    /** Whether the event log writes events to the Event table (the program's handler does). */
    public boolean isEventPersistence()
    {
        return false;
    }

    public boolean isBatchUpdate()
    {
        return NmsUtil.isBatchUpdateSupported();
    }

    /** @return the events of the log: the window of the last event ids */
    public EventLog getEventLog()
    {
        return eventLog;
    }

    public Statement query(String sql, boolean scrollable) throws NmsStorageException
    {
        return NmsUtil.relapi.query(sql, scrollable);
    }

    /**
     * Reads the filter actions: FILTER_ACTION elements with the class of the action and its
     * PROPERTY name/value pairs. A missing file means no actions.
     */
    void loadFilterActions(File conf)
    {
        filterActions.removeAllElements();
        if (!conf.isFile())
        {
            return;
        }
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(conf);
            NodeList actions = doc.getElementsByTagName("FILTER_ACTION");
            for (int i = 0; i < actions.getLength(); i++)
            {
                Element a = (Element) actions.item(i);
                Properties p = new Properties();
                NodeList props = a.getElementsByTagName("PROPERTY");
                for (int j = 0; j < props.getLength(); j++)
                {
                    Element prop = (Element) props.item(j);
                    p.setProperty(prop.getAttribute("name"), prop.getAttribute("value"));
                }
                try
                {
                    FilterAction action = (FilterAction) Class.forName(a.getAttribute("class")).getDeclaredConstructor().newInstance();
                    action.setProperties(p);
                    filterActions.addElement(action);
                }
                catch (Exception e)
                {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Could not set up the alert filter action ") + a.getAttribute("class"), e);
                }
            }
        }
        catch (Exception e)
        {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Could not read the alert filters ") + conf, e);
        }
    }

    /**
     * Runs each filter action on each alert of the notification; a message an action changed is
     * stored with the alert.
     */
    void runFilterActions(AlertActionInformer informer)
    {
        Vector alerts = new Vector();
        if (informer.getAlert() != null)
        {
            alerts.addElement(informer.getAlert());
        }
        if (informer.getAlertList() != null)
        {
            alerts.addAll(informer.getAlertList());
        }
        for (int i = 0; i < alerts.size(); i++)
        {
            Alert alert = (Alert) alerts.elementAt(i);
            String message = alert.getMessage();
            for (int j = 0; j < filterActions.size(); j++)
            {
                FilterAction action = (FilterAction) filterActions.elementAt(j);
                try
                {
                    Alert result = action.runAction(alert);
                    if (result != null)
                    {
                        alert = result;
                    }
                }
                catch (Throwable t)
                {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error in the alert filter action ") + action.getName(), t);
                }
            }
            if (alert.getMessage() != null && !alert.getMessage().equals(message))
            {
                try
                {
                    PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("update Alert set MMESSAGE=? where ENTITY=?");
                    try
                    {
                        ps.setString(1, alert.getMessage());
                        ps.setString(2, alert.getEntity());
                        ps.executeUpdate();
                    }
                    finally
                    {
                        ps.close();
                    }
                }
                catch (Exception e)
                {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Could not store the alert message of ") + alert.getEntity(), e);
                }
            }
        }
    }
}
