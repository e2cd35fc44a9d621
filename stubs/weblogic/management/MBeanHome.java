// Stand-in for WebLogic's management home (weblogic.management): the entry to a WebLogic
// server's MBean server and to its MBeans by type, found in the server's JNDI tree.
package weblogic.management;

import java.util.Set;

import javax.management.MBeanServer;

public interface MBeanHome {
    MBeanServer getMBeanServer();

    /** The MBeans of one type ("Cluster", "ServerRuntime", ...). */
    Set getMBeansByType(String type);
}
