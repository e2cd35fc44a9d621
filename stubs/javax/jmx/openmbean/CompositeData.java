/*
 * Stand-in for the JMX 1.0 open MBean types of the vendor's JMX agent (javax.jmx.openmbean,
 * not part of the JDK, which has javax.management.openmbean): one row of data, read item by
 * item. Values of these types only come from remote agents.
 */
package javax.jmx.openmbean;

public interface CompositeData {
    /**
     * The value of the named item.
     */
    Object getDataItem(String name);
}
