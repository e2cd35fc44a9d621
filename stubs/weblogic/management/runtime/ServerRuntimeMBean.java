// Stand-in for WebLogic's server runtime MBean (weblogic.management.runtime): a running server,
// where it listens and its version text.
package weblogic.management.runtime;

public interface ServerRuntimeMBean {
    String getName();

    String getListenAddress();

    int getListenPort();

    String getWeblogicVersion();
}
