/*
 * Stand-in for the JMX 1.0 open MBean types of the vendor's JMX agent (javax.jmx.openmbean):
 * the name and type (a Java class name) of one column.
 */
package javax.jmx.openmbean;

public interface OpenMBeanParameterInfo {
    String getName();

    String getType();
}
