/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients): an
 * MBeanServer over the remote adaptor object that an application server's naming service hands
 * out (an object with the MBeanServer methods, called by name). What the adaptor throws is
 * thrown on unchanged.
 */
package com.adventnet.adaptors.clients;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.loading.ClassLoaderRepository;
import java.io.ObjectInputStream;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class ProxyMBeanServer implements MBeanServer {
    private Object adaptor;

    public ProxyMBeanServer(Object adaptor) {
        this.adaptor = adaptor;
    }

    protected ProxyMBeanServer() {
    }

    /** The object the calls go to. */
    protected Object target() {
        return adaptor;
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        Object t = target();
        if (t == null) {
            return sneaky(new IOException("Not connected"));
        }
        try {
            Method m;
            try {
                m = (t instanceof MBeanServerConnection ? MBeanServerConnection.class : t.getClass()).getMethod(name, types);
            } catch (NoSuchMethodException e) {
                m = t.getClass().getMethod(name, types);
            }
            m.setAccessible(true);
            return m.invoke(t, args);
        } catch (InvocationTargetException e) {
            return sneaky(translate(e.getTargetException()));
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new ClientRuntimeException(name, e);
        }
    }

    /** What a client throws for an exception of the server or transport (by default the exception itself). */
    protected Throwable translate(Throwable t) {
        return t;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> Object sneaky(Throwable e) throws E {
        throw (E) e;
    }

    private static Class<?>[] types(Class<?>... c) {
        return c;
    }

    public ObjectInstance createMBean(String className, ObjectName name) {
        return (ObjectInstance) call("createMBean", types(String.class, ObjectName.class), className, name);
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) {
        return (ObjectInstance) call("createMBean", types(String.class, ObjectName.class, ObjectName.class), className, name, loaderName);
    }

    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature) {
        return (ObjectInstance) call("createMBean", types(String.class, ObjectName.class, Object[].class, String[].class), className, name, params, signature);
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature) {
        return (ObjectInstance) call("createMBean", types(String.class, ObjectName.class, ObjectName.class, Object[].class, String[].class), className, name, loaderName, params, signature);
    }

    public void unregisterMBean(ObjectName name) {
        call("unregisterMBean", types(ObjectName.class), name);
    }

    public ObjectInstance getObjectInstance(ObjectName name) {
        return (ObjectInstance) call("getObjectInstance", types(ObjectName.class), name);
    }

    @SuppressWarnings("unchecked")
    public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) {
        return (Set<ObjectInstance>) call("queryMBeans", types(ObjectName.class, QueryExp.class), name, query);
    }

    @SuppressWarnings("unchecked")
    public Set<ObjectName> queryNames(ObjectName name, QueryExp query) {
        return (Set<ObjectName>) call("queryNames", types(ObjectName.class, QueryExp.class), name, query);
    }

    public boolean isRegistered(ObjectName name) {
        return (Boolean) call("isRegistered", types(ObjectName.class), name);
    }

    public Integer getMBeanCount() {
        return (Integer) call("getMBeanCount", types());
    }

    public Object getAttribute(ObjectName name, String attribute) {
        return call("getAttribute", types(ObjectName.class, String.class), name, attribute);
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes) {
        return (AttributeList) call("getAttributes", types(ObjectName.class, String[].class), name, attributes);
    }

    public void setAttribute(ObjectName name, Attribute attribute) {
        call("setAttribute", types(ObjectName.class, Attribute.class), name, attribute);
    }

    public AttributeList setAttributes(ObjectName name, AttributeList attributes) {
        return (AttributeList) call("setAttributes", types(ObjectName.class, AttributeList.class), name, attributes);
    }

    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature) {
        return call("invoke", types(ObjectName.class, String.class, Object[].class, String[].class), name, operationName, params, signature);
    }

    public String getDefaultDomain() {
        return (String) call("getDefaultDomain", types());
    }

    public String[] getDomains() {
        return (String[]) call("getDomains", types());
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) {
        call("addNotificationListener", types(ObjectName.class, NotificationListener.class, NotificationFilter.class, Object.class), name, listener, filter, handback);
    }

    public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) {
        call("addNotificationListener", types(ObjectName.class, ObjectName.class, NotificationFilter.class, Object.class), name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener) {
        call("removeNotificationListener", types(ObjectName.class, ObjectName.class), name, listener);
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) {
        call("removeNotificationListener", types(ObjectName.class, ObjectName.class, NotificationFilter.class, Object.class), name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener) {
        call("removeNotificationListener", types(ObjectName.class, NotificationListener.class), name, listener);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) {
        call("removeNotificationListener", types(ObjectName.class, NotificationListener.class, NotificationFilter.class, Object.class), name, listener, filter, handback);
    }

    public MBeanInfo getMBeanInfo(ObjectName name) {
        return (MBeanInfo) call("getMBeanInfo", types(ObjectName.class), name);
    }

    public boolean isInstanceOf(ObjectName name, String className) {
        return (Boolean) call("isInstanceOf", types(ObjectName.class, String.class), name, className);
    }

    public ObjectInstance registerMBean(Object object, ObjectName name) throws javax.management.InstanceAlreadyExistsException, javax.management.MBeanRegistrationException, javax.management.NotCompliantMBeanException {
        return (ObjectInstance) call("registerMBean", types(Object.class, ObjectName.class), object, name);
    }

    public Object instantiate(String className) {
        return call("instantiate", types(String.class), className);
    }

    public Object instantiate(String className, ObjectName loaderName) {
        return call("instantiate", types(String.class, ObjectName.class), className, loaderName);
    }

    public Object instantiate(String className, Object[] params, String[] signature) {
        return call("instantiate", types(String.class, Object[].class, String[].class), className, params, signature);
    }

    public Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature) {
        return call("instantiate", types(String.class, ObjectName.class, Object[].class, String[].class), className, loaderName, params, signature);
    }

    @SuppressWarnings("deprecation")
    public ObjectInputStream deserialize(ObjectName name, byte[] data) {
        return (ObjectInputStream) call("deserialize", types(ObjectName.class, byte[].class), name, data);
    }

    @SuppressWarnings("deprecation")
    public ObjectInputStream deserialize(String className, byte[] data) {
        return (ObjectInputStream) call("deserialize", types(String.class, byte[].class), className, data);
    }

    @SuppressWarnings("deprecation")
    public ObjectInputStream deserialize(String className, ObjectName loaderName, byte[] data) {
        return (ObjectInputStream) call("deserialize", types(String.class, ObjectName.class, byte[].class), className, loaderName, data);
    }

    public ClassLoader getClassLoaderFor(ObjectName mbeanName) {
        return (ClassLoader) call("getClassLoaderFor", types(ObjectName.class), mbeanName);
    }

    public ClassLoader getClassLoader(ObjectName loaderName) {
        return (ClassLoader) call("getClassLoader", types(ObjectName.class), loaderName);
    }

    public ClassLoaderRepository getClassLoaderRepository() {
        return (ClassLoaderRepository) call("getClassLoaderRepository", types());
    }
}
