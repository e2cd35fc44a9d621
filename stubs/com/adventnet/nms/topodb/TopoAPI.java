// Stand-in for the vendor framework's topology module (API name "TopoAPI"): the nodes,
// interfaces and services of the monitored network, kept in memory and stored in the
// ManagedObject, TopoObject, Node, IpAddress and InetService tables, and the listeners told
// about their changes. A node is named after its IP address's host name (or the address when
// name lookups are off) and gets an interface object "IF-<address>".
package com.adventnet.nms.topodb;

import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonTopoToRelational;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.WatchUtil;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class TopoAPI
{
    /**
     * The relational store of the topology.
     */
    public final CommonTopoToRelational comtorel = new CommonTopoToRelational(new String[] {"name"}, "classname", ManagedObject.class.getName());

    private final Hashtable objects = new Hashtable();
    private final Vector listeners = new Vector();
    private final Properties discoveryParameters = new Properties();

    public TopoAPI()
    {
        // No SNMP discovery is done by this server.
        discoveryParameters.setProperty("ENABLE_SNMP_DISCOVERY", "false");
        DBServer.comapi = this;
    }

    public boolean register(TopoActionListener listener)
    {
        if (listener == null)
        {
            return false;
        }
        if (!listeners.contains(listener))
        {
            listeners.addElement(listener);
        }
        return true;
    }

    public Properties getDiscoveryParameters()
    {
        return discoveryParameters;
    }

    /**
     * Turns the discovery of the network (or node) on or off.
     */
    public void setDiscover(String name, boolean discover)
    {
        if (name != null)
        {
            discoveryParameters.setProperty("DISCOVER_" + name, String.valueOf(discover));
        }
    }

    public String addNode(Node node, boolean a, boolean b, boolean c) throws NmsStorageException, RemoteException
    {
        return addNode(node, a, b, c, false);
    }

    /**
     * Adds the node and its interface.
     * @param addInterfaceOnly when the node exists already, only add the interface
     * @return null when added, otherwise a message starting "Cannot Add This Node"
     */
    public String addNode(Node node, boolean a, boolean b, boolean c, boolean addInterfaceOnly) throws NmsStorageException, RemoteException
    {
        String ip = node.getIpAddress();
        if (ip == null && node.getName() == null)
        {
            return "Cannot Add This Node : no address given";
        }
        if (ip == null)
        {
            ip = WatchUtil.getIP(node.getName());
            node.setIpAddress(ip);
        }
        if (node.getName() == null)
        {
            node.setName(nodeName(ip));
        }
        if (node.getDisplayName() == null)
        {
            node.setDisplayName(node.getName());
        }
        if (node.getNetmask() == null)
        {
            node.setNetmask("255.255.255.0");
        }
        Node existing = getNode(node.getName());
        if (existing == null)
        {
            comtorel.addObject(node);
            objects.put(node.getName(), node);
            notify("Added", node);
        }
        else if (!addInterfaceOnly)
        {
            return "Cannot Add This Node : " + node.getName() + " exists already";
        }
        else
        {
            node = existing;
        }
        String ifName = "IF-" + ip;
        if (getByName(ifName) == null)
        {
            IpAddress ifc = new IpAddress();
            ifc.setName(ifName);
            ifc.setDisplayName(ifName);
            ifc.setIpAddress(ip);
            ifc.setNetmask(node.getNetmask());
            ifc.setParentNode(node.getName());
            comtorel.addObject(ifc);
            objects.put(ifName, ifc);
            if (!node.getIpaddrs().contains(ip))
            {
                node.getIpaddrs().addElement(ip);
            }
            notify("Added", ifc);
        }
        try
        {
            comtorel.getIpAddressToNodeNameCache().remove(ip + "true");
            comtorel.getIpAddressToNodeNameCache().add(ip + "true", node.getName());
        }
        catch (Exception e)
        {
            NmsLogMgr.TOPOERR.fail("Could not cache the node name of " + ip, e);
        }
        return null;
    }

    private static String nodeName(String ip)
    {
        if (!WatchUtil.isDNSEnabled())
        {
            return ip;
        }
        try
        {
            String name = InetAddress.getByName(ip).getCanonicalHostName();
            return (name != null && name.length() > 0) ? name : ip;
        }
        catch (Exception e)
        {
            return ip;
        }
    }

    /**
     * @return true when added, false when an object of that name exists
     */
    public boolean addObject(InetService service) throws NmsStorageException, RemoteException
    {
        if (service.getName() == null || getByName(service.getName()) != null)
        {
            return false;
        }
        comtorel.addObject(service);
        objects.put(service.getName(), service);
        notify("Added", service);
        return true;
    }

    public void updateObject(ManagedObject obj, boolean a, boolean b) throws NmsStorageException, RemoteException
    {
        update(obj);
    }

    public void updateObject(Node node) throws NmsStorageException, RemoteException
    {
        update(node);
    }

    public void updateObject(InetService service) throws NmsStorageException, RemoteException
    {
        update(service);
    }

    private void update(ManagedObject obj) throws NmsStorageException
    {
        comtorel.updateObject(obj);
        objects.put(obj.getName(), obj);
        notify("Modified", obj);
    }

    /**
     * Deletes the node with its interfaces.
     * @return true once deleted
     */
    public boolean deleteObject(Node node, boolean a, boolean b) throws NmsStorageException, RemoteException
    {
        Vector ips = new Vector(node.getIpaddrs());
        if (node.getIpAddress() != null && !ips.contains(node.getIpAddress()))
        {
            ips.addElement(node.getIpAddress());
        }
        for (int i = 0; i < ips.size(); i++)
        {
            String ip = (String) ips.elementAt(i);
            ManagedObject ifc = getByName("IF-" + ip);
            if (ifc != null)
            {
                delete(ifc);
            }
            try
            {
                comtorel.getIpAddressToNodeNameCache().remove(ip + "true");
            }
            catch (Exception e)
            {
            }
        }
        delete(node);
        return true;
    }

    public void deleteObject(InetService service, boolean a, boolean b) throws NmsStorageException, RemoteException
    {
        delete(service);
    }

    private void delete(ManagedObject obj) throws NmsStorageException
    {
        comtorel.deleteObject(obj);
        objects.remove(obj.getName());
        notify("Deleted", obj);
    }

    /**
     * @return the object of that name, null when there is none
     */
    public ManagedObject getByName(String name) throws NmsStorageException, RemoteException
    {
        if (name == null)
        {
            return null;
        }
        ManagedObject obj = (ManagedObject) objects.get(name);
        if (obj == null)
        {
            obj = (ManagedObject) comtorel.getObject("ManagedObject", new String[] {name});
            if (obj != null)
            {
                if (obj instanceof Node)
                {
                    Vector names = comtorel.getKeys("IpAddress", "parentNode", name);
                    for (int i = 0; i < names.size(); i++)
                    {
                        ManagedObject ifc = getByName(((String[]) names.elementAt(i))[0]);
                        if (ifc instanceof IpAddress && ((IpAddress) ifc).getIpAddress() != null)
                        {
                            ((Node) obj).getIpaddrs().addElement(((IpAddress) ifc).getIpAddress());
                        }
                    }
                }
                objects.put(name, obj);
            }
        }
        return obj;
    }

    public Node getNode(String name) throws NmsStorageException, RemoteException
    {
        ManagedObject obj = getByName(name);
        return (obj instanceof Node) ? (Node) obj : null;
    }

    /**
     * @return the name of the node with the address, null when there is none
     */
    public String getNodeNameByIP(String ip) throws NmsStorageException, RemoteException
    {
        if (ip == null)
        {
            return null;
        }
        String name;
        try
        {
            name = comtorel.getIpAddressToNodeNameCache().get(ip + "true");
        }
        catch (Exception e)
        {
            name = null;
        }
        if (name != null)
        {
            return name;
        }
        IpAddress ifc = getInterface(ip);
        return (ifc != null) ? ifc.getParentNode() : null;
    }

    /**
     * @return the interface object of the address, null when there is none
     */
    public IpAddress getInterface(String ip) throws NmsStorageException, RemoteException
    {
        if (ip == null)
        {
            return null;
        }
        ManagedObject obj = getByName("IF-" + ip);
        if (obj instanceof IpAddress)
        {
            return (IpAddress) obj;
        }
        Vector names = comtorel.getKeys("TopoObject", "ipAddress", ip);
        for (int i = 0; i < names.size(); i++)
        {
            ManagedObject o = getByName(((String[]) names.elementAt(i))[0]);
            if (o instanceof IpAddress)
            {
                return (IpAddress) o;
            }
        }
        return null;
    }

    /**
     * @return the objects of the class (its simple name, e.g. "IpAddress") whose properties have
     *         all the given values; empty when none
     */
    public Vector getObjects(String className, Properties criteria) throws NmsStorageException, RemoteException
    {
        Vector result = new Vector();
        Enumeration keys = criteria.propertyNames();
        if (!keys.hasMoreElements())
        {
            return result;
        }
        String first = (String) keys.nextElement();
        Vector names = comtorel.getKeys("TopoObject", first, criteria.getProperty(first));
        for (int i = 0; i < names.size(); i++)
        {
            ManagedObject o = getByName(((String[]) names.elementAt(i))[0]);
            if (o == null || !o.getClass().getSimpleName().equals(className))
            {
                continue;
            }
            Properties p = o.getProperties();
            boolean matches = true;
            for (Enumeration e = criteria.propertyNames(); e.hasMoreElements();)
            {
                String key = (String) e.nextElement();
                if (!criteria.getProperty(key).equals(p.getProperty(key)))
                {
                    matches = false;
                }
            }
            if (matches)
            {
                result.addElement(o);
            }
        }
        return result;
    }

    private void notify(String type, ManagedObject obj)
    {
        TopoNotificationEvent event = new TopoNotificationEvent(type, obj);
        Vector copy = (Vector) listeners.clone();
        for (Enumeration e = copy.elements(); e.hasMoreElements();)
        {
            try
            {
                ((TopoActionListener) e.nextElement()).update(event);
            }
            catch (Throwable t)
            {
                NmsLogMgr.TOPOERR.fail("Topology listener failed for " + type + " " + obj, t);
            }
        }
    }
}
