package com.calvodex.eum.adm.discovery;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A data collector that can tell which other applications the monitored one talks to, for
 * application dependency mapping (ADM) discovery.
 */
public interface ApplicationProtocolListener {

    /**
     * The connections of the application: "CONNECTION_DETAILS" -&gt; protocol (e.g. "JDBC") -&gt;
     * one map per connection (sourceIp, sourcePort, destinationIp, destinationPort, DB_TYPE ...).
     */
    Map<String, Map<String, List<Map<String, String>>>> getConnectionDetails(Properties props);
}
