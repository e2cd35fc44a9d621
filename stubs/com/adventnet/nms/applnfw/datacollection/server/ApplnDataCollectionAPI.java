// Stand-in for the vendor framework's data collection module (API name
// "ApplnDataCollectionAPI"): the CollectData of the resources, stored in the CollectData table
// (and the table of a subclass's own name, or by the relational store's mapper of its class,
// Relational<class name>), and the observers of their changes. When a service (InetService) is
// (or a node) is added to the topology, it makes the collection settings of the components that
// conf/application/DataCollection.conf names for the service's (or node's) resource type.
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonTopoToRelational;
import com.adventnet.nms.util.NmsLogMgr;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ApplnDataCollectionAPI
{
    static final int ADDED = 1;
    static final int MODIFIED = 2;
    static final int DELETED = 3;

    private final CommonTopoToRelational store = new CommonTopoToRelational(new String[] {"resourceName", "componentName"}, "configClass", CollectData.class.getName());
    private final Vector observers = new Vector();

    /** The file of the collected components per resource type. */
    static final String COMPONENTS_FILE = "conf/application/DataCollection.conf";

    public ApplnDataCollectionAPI()
    {
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (topo != null)
        {
            topo.register(new ServiceListener());
        }
    }

    /**
     * @return the collection settings of the resource's component, null when there are none
     */
    public CollectData getCollectData(String resourceName, String componentName) throws NmsStorageException, RemoteException
    {
        CollectData data = (CollectData) store.getObject("CollectData", new String[] {resourceName, componentName});
        RelationalObject mapper = (data != null) ? PerformDataCollection.mapper(data.getClass()) : null;
        if (mapper == null)
        {
            return data;
        }
        try
        {
            return (CollectData) mapper.getObject((DBInterface) data.getClass().getDeclaredConstructor().newInstance(), new String[] {resourceName, componentName});
        }
        catch (NmsStorageException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    /**
     * Makes and stores the settings of each component that the components file names for the
     * service's resource type (lines: resource type, component, settings class, collector class,
     * and "poll" where the module starts the polling).
     */
    void addServiceComponents(ManagedObject service)
    {
        File file = new File(COMPONENTS_FILE);
        if (!file.exists())
        {
            return;
        }
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(file));
            try
            {
                for (String line = in.readLine(); line != null; line = in.readLine())
                {
                    StringTokenizer st = new StringTokenizer(line);
                    if (line.trim().startsWith("#") || st.countTokens() < 4 || !st.nextToken().equals(service.getType()))
                    {
                        continue;
                    }
                    String component = st.nextToken();
                    CollectData data = (CollectData) Class.forName(st.nextToken()).getDeclaredConstructor().newInstance();
                    data.setDcClass(st.nextToken());
                    data.setResourceName(service.getName());
                    data.setComponentName(component);
                    data.setDisplayName(service.getDisplayName() != null ? service.getDisplayName() : service.getName());
                    data.setTargetAddress(service instanceof InetService ? ((InetService) service).getTargetAddress() : ((TopoObject) service).getIpAddress());
                    data.setResourceType(service.getType());
                    Properties fields = new Properties();
                    fields.setProperty("dcXmlName", "");
                    fields.setProperty("dcDtdName", "");
                    fields.setProperty("storeData", "true");
                    data.setProperties(fields);
                    data.setConfigured(false);
                    data.setPollInterval(service.getPollInterval());
                    if (service instanceof InetService)
                    {
                        data.setApplnDiscPort(((InetService) service).getPortNo());
                    }
                    if (getCollectData(data.getResourceName(), component) == null)
                    {
                        add(data);
                        // "poll" after the collector class: the module polls the component itself
                        // (a type whose scheduler class only sets the poll interval).
                        if (st.hasMoreTokens() && "poll".equals(st.nextToken()))
                        {
                            ApplnDataCollectionHandler.getInstance().scheduleDataCollection(data, true);
                        }
                    }
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            NmsLogMgr.POLLERR.fail("Could not make the data collection settings of " + service.getName(), e);
        }
    }

    private void add(CollectData data) throws NmsStorageException
    {
        RelationalObject mapper = PerformDataCollection.mapper(data.getClass());
        if (mapper == null)
        {
            store.addObject(data);
        }
        else
        {
            Vector statements = mapper.getStatementsForAdd(data);
            try
            {
                for (int i = 0; i < statements.size(); i++)
                {
                    NmsUtil.relapi.executeUpdate(((PreparedStatementWrapper) statements.elementAt(i)).getPreparedStatement());
                }
            }
            catch (Exception e)
            {
                throw new NmsStorageException(e.getMessage(), e);
            }
            finally
            {
                for (int i = 0; i < statements.size(); i++)
                {
                    NmsUtil.relapi.returnPreparedStatement((PreparedStatementWrapper) statements.elementAt(i));
                }
            }
        }
        notifyObservers(ADDED, data);
    }

    /** Makes the collection settings of a service or node added to the topology, on a thread of its own (its stores wait for the service's monitor row). */
    private class ServiceListener implements TopoActionListener
    {
        public void update(TopoNotificationEvent event)
        {
            if (event != null && "Added".equals(event.getUpdateType()) && (event.getNewManagedObject() instanceof InetService || event.getNewManagedObject() instanceof Node))
            {
                final ManagedObject service = event.getNewManagedObject();
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        addServiceComponents(service);
                    }
                }, "CollectData-" + service.getName()).start();
            }
        }
    }

    /**
     * Stores the settings, adding them when the resource has none yet.
     * @return true once stored (a failure throws)
     */
    public boolean updateCollectData(CollectData data) throws NmsStorageException, RemoteException
    {
        if (getCollectData(data.getResourceName(), data.getComponentName()) == null)
        {
            add(data);
        }
        else
        {
            store.updateObject(data);
            notifyObservers(MODIFIED, data);
        }
        return true;
    }

    public void deleteCollectData(CollectData data) throws NmsStorageException, RemoteException
    {
        store.deleteObject(data);
        notifyObservers(DELETED, data);
    }

    public boolean registerCollectDataObserver(CollectDataObserver observer)
    {
        if (observer == null)
        {
            return false;
        }
        if (!observers.contains(observer))
        {
            observers.addElement(observer);
        }
        return true;
    }

    private void notifyObservers(int type, CollectData data)
    {
        for (int i = 0; i < observers.size(); i++)
        {
            try
            {
                ((CollectDataObserver) observers.elementAt(i)).update(type, data);
            }
            catch (Throwable t)
            {
                NmsLogMgr.POLLERR.fail("CollectData observer failed for " + data, t);
            }
        }
    }
}
