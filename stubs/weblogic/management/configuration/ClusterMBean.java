// Stand-in for WebLogic's cluster configuration MBean (weblogic.management.configuration): the
// settings of one cluster and its member servers.
package weblogic.management.configuration;

public interface ClusterMBean {
    String getName();

    String getClusterAddress();

    String getDefaultLoadAlgorithm();

    String getMulticastAddress();

    int getMulticastPort();

    int getMulticastBufferSize();

    ServerMBean[] getServers();
}
