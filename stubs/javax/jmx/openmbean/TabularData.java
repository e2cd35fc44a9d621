/*
 * Stand-in for the JMX 1.0 open MBean types of the vendor's JMX agent (javax.jmx.openmbean):
 * a table of CompositeData rows, addressed by index values.
 */
package javax.jmx.openmbean;

import java.util.Enumeration;

public interface TabularData {
    /**
     * The index of every row, each an Object[] of index values.
     */
    Enumeration enumerate();

    /**
     * The row with these index values, or null.
     */
    CompositeData getRow(Object[] index);

    /**
     * The description of the table's columns.
     */
    TabularParameterInfo getTabularParameterInfo();
}
