/*
 * Stand-in for the JMX 1.0 open MBean types of the vendor's JMX agent (javax.jmx.openmbean):
 * the description of a TabularData's columns.
 */
package javax.jmx.openmbean;

public interface TabularParameterInfo {
    OpenMBeanParameterInfo[] getParameterInfo();
}
