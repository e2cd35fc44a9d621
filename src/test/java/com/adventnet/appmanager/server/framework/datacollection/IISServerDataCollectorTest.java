package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * The IIS collector's check of a new monitor (the 011 copy), against a closed port: the name of
 * the host is looked up only when the resolveDNS option asks for it.
 */
class IISServerDataCollectorTest {

    static Properties props(String resolveDNS) {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", "1");
        props.setProperty("username", "");
        props.setProperty("password", "");
        if (resolveDNS != null) {
            props.setProperty("resolveDNS", resolveDNS);
        }
        return props;
    }

    @Test
    void theHostNameIsLookedUpOnlyWhenResolveDNSIsSet() throws Exception {
        Properties plain = props(null);
        new IISServerDataCollector().CheckAuthentication(plain);
        assertEquals("127.0.0.1", plain.getProperty("host"));

        Properties resolved = props("true");
        new IISServerDataCollector().CheckAuthentication(resolved);
        assertEquals(InetAddress.getByName("127.0.0.1").getHostName(), resolved.getProperty("host"));
    }
}
