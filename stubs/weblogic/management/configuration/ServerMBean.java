// Stand-in for WebLogic's server configuration MBean (weblogic.management.configuration): one
// configured server.
package weblogic.management.configuration;

public interface ServerMBean {
    String getName();
}
